/*
 * Defines an unchecked exception that carries a code, a default message, an HTTP-style error type,
 * and optional data and message parameters. The static create methods build an instance. The
 * chainable setters parameter, data and errorType fill in the rest and return the same object, and
 * throwError then throws it, e.g. create(code).data(x).throwError().
 */
package net.calvevia.bee.rest.core.exception;

import java.io.Serializable;

public class BaseException extends RuntimeException implements Serializable {

    /**
     * 异常代码
     */
    private final String code;

    /**
     * 默认的提示信息
     */
    private String message;

    /**
     * 附加数据
     */
    private Object data;

    /**
     * 错误类别
     */
    private ErrorType errorType;

    /**
     * 使用错误提示的替换参数
     **/
    private Object[] parameters;

    public Object[] getParameters() {
        return parameters;
    }

    public Object getData() {
        return data;
    }

    public String getDefaultMessage() {
        return this.message;
    }

    public enum ErrorType {
        //错误请求 参数错误
        BAD_REQUEST(400),
        //请求被拒绝
        FORBIDDEN(403),
        //未认证
        UNAUTHORIZED(401),
        //未找到
        NOT_FOUND(404),
        //服务器内部错误
        INTERNAL_SERVER_ERROR(500);

        /**
         * HTTP status code for the category, e.g. 404 for NOT_FOUND.
         */
        private final int status;

        ErrorType(int status) {
            this.status = status;
        }

        public int getStatus() {
            return this.status;
        }
    }

    /**
     * Stores the given strings as the replacement arguments, replacing any set earlier.
     */
    public BaseException parameter(String... parameters) {

        this.parameters = parameters;

        return this;
    }

    public BaseException data(Object data) {

        this.data = data;

        return this;
    }

    public BaseException errorType(ErrorType errorType) {

        this.errorType = errorType;

        return this;
    }

    public BaseException(final String code, final String message, final ErrorType errorType) {
        this.code = code;
        this.message = message;
        // A null type falls back to BAD_REQUEST (status 400); the errorType setter has no such
        // fallback.
        this.errorType = errorType == null ? ErrorType.BAD_REQUEST : errorType;
    }

    public static BaseException create(String code) {

        return create(code, null, null);
    }

    public static BaseException create(String code, final String message) {

        return create(code, message, null);
    }

    public static BaseException create(String code, final String message, ErrorType errorType) {

        return new BaseException(code, message, errorType);
    }

    public void throwError() {

        throw this;
    }

    public String getCode() {
        return code;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
