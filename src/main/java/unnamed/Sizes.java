package unnamed;

/**
 * Usage counters kept in the settings: uploads ("uploads") and files saved to the phone
 * ("downloads"). Loaded at start, saved on exit.
 */
public final class Sizes {
    public static int uploadCount;

    public static int downloadCount;
}
