/*
 * Unchecked exception carrying only a message, without a cause.
 */
package net.calvevia.bee.jdbc.tools.common.exception;

public class MethodException extends RuntimeException {

    public MethodException(String message) {
        super(message);
    }
}
