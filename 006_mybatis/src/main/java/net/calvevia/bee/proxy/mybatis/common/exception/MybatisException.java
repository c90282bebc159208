/*
 * Unchecked exception that carries only a message; BasicCrudDaoTest finds it as the cause of
 * MyBatis's PersistenceException.
 */
package net.calvevia.bee.proxy.mybatis.common.exception;

public class MybatisException extends RuntimeException {
    public MybatisException(String message) {
        super(message);
    }
}
