/*
 * An exception that keeps its own cause field; when no message was given, getMessage falls back to
 * the cause's class name, or this class's name, followed by ": unknown error.".
 */
package unnamed;

public final class WrappedException extends Exception
{
    public Throwable cause;
    
    public WrappedException(final Throwable cause, final String message) {
        super(message);
        this.cause = cause;
    }
    
    public final String getMessage() {
        if (super.getMessage() == null) {
            if (this.cause == null) {
                return this.getClass().getName() + ": unknown error.";
            }
            return this.cause.getClass().getName() + ": unknown error.";
        }
        else {
            return super.getMessage();
        }
    }
}
