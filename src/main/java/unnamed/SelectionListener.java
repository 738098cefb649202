package unnamed;

/**
 * Receives a Node's events; Node lists the event codes.
 */
public interface SelectionListener {
    void onSelected(Node node, int event);
}
