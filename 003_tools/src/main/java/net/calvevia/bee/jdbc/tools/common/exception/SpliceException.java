/*
 * Unchecked exception with message-only, message-and-cause, and cause-only constructors.
 */
package net.calvevia.bee.jdbc.tools.common.exception;

public class SpliceException extends RuntimeException {

    public SpliceException(String message) {
        super(message);
    }

    public SpliceException(String message, Throwable cause) {
        super(message, cause);
    }

    public SpliceException(Throwable cause) {
        super(cause);
    }
}
