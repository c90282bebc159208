/*
 * Unchecked exception that carries only a message string, with no cause.
 */
package net.calvevia.bee.proxy.core.exception;

public class ClassException extends RuntimeException {

    public ClassException(String message){
        super(message);
    }

}
