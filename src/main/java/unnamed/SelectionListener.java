package unnamed;

/**
 * Callback for a chosen menu node and its position.
 */
public interface SelectionListener {
    void onSelected(Node menuItem, int index);
}
