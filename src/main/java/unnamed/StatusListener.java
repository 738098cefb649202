package unnamed;

/**
 * Told by PreviewScreen to step to the next item (onSuccess) or the previous one (onFailure).
 */
public interface StatusListener {
    public void onSuccess(Object source, Object data);

    public void onFailure(Object source, Object data);
}
