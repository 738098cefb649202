package unnamed;

/**
 * Usage counters kept in the settings: itemWidth counts uploads ("uploads"), itemHeight files
 * saved to the phone ("downloads"). Loaded at start, saved on exit.
 */
public final class Sizes {
    public static int itemWidth;

    public static int itemHeight;
}
