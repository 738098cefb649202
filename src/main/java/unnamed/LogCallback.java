/*
 * Sends each callback to RemoteLogger tagged with String.valueOf(source), so a null source gets
 * the tag "null"; LoginForm uses it where nothing needs showing.
 */
package unnamed;

/**
 * A ResultListener that only writes what it is told to RemoteLogger.
 */
public final class LogCallback implements ResultListener {
    public void onStart(Object source, Object data) {
        RemoteLogger.instance.logTagged(String.valueOf(source), "start: " + data);
    }

    public void onProgress(Object source, Object data, long value) {
        RemoteLogger.instance.logTagged(String.valueOf(source), "progress " + value + ": " + data);
    }

    public void onFinish(Object source, Object data) {
        RemoteLogger.instance.logTagged(String.valueOf(source), "finish: " + data);
    }
}
