/*
 * Unchecked exception that wraps another exception as its cause, so callers need not declare it.
 */
package net.calvevia.bee.proxy.core.exception;

public class JsonException  extends RuntimeException{

    public JsonException (Exception ex){
        super(ex);
    }

}
