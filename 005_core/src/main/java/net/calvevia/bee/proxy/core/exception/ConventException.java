/*
 * Checked exception that wraps a cause; PropertiesUtils catches it to fall back to defaults.
 */
package net.calvevia.bee.proxy.core.exception;

public class ConventException extends Exception{

    public ConventException(Exception ex){
        super(ex);
    }

}
