/*
 * Callback interface for start, progress and finish events of work.
 */
package unnamed;

public interface ResultListener {
    public void onStart(Object source, Object data);

    public void onProgress(Object source, Object data, long value);

    public void onFinish(Object source, Object data);
}
