/*
 * Shape of the wrapped JSON reply. Because data is an Object, it can hold any controller result,
 * such as a bean, a string or nothing.
 */
package net.calvevia.bee.rest.convent.converter;

/**
 * 统一返回结构
 */
public class MessageResult {

    /**
     * 返回码
     */
    private String code;

    /**
     * 提示信息
     */
    private String message;

    /**
     * 返回数据
     */
    private Object data;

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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
