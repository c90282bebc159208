/*
 * Unchecked exception for failed database or reflective work, with or without the original cause.
 */
package net.calvevia.bee.jdbc.tools.common.exception;

public class ExecuteException extends RuntimeException {

    public ExecuteException(String message) {
        super(message);
    }

    public ExecuteException(String message, Throwable cause) {
        super(message, cause);
    }
}
