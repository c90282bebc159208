/*
 * Unchecked exception that wraps a checked exception as its cause.
 */
package net.calvevia.bee.proxy.mybatis.common.exception;

public class SqlException extends RuntimeException {
    public SqlException(Exception e) {
        super(e);
    }
}
