/*
 * Plain bean filled from a remote reply body. Its type parameter T is the type of data, and the
 * @Value mark on getData singles out data from code and message.
 */
package net.calvevia.bee.proxy.rest.convent;

import net.calvevia.bee.proxy.rest.annotation.Value;

/**
 * 远程服务的响应体 {code, message, data},调用结果取其data
 */
public class MessageResult<T> {

    private String code;

    private String message;

    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Value
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
