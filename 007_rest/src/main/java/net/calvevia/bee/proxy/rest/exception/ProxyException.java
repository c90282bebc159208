/*
 * Unchecked exception whose getMessage is overridden to return its own message field, so the
 * superclass message is not what callers see. The state, code and message are all filled in
 * through setters after construction.
 */
package net.calvevia.bee.proxy.rest.exception;

/**
 * 远程服务以4xx响应时抛出,带有HTTP状态及响应体中的code和message
 */
public class ProxyException extends RuntimeException {

    /**
     * HTTP状态码
     */
    private int state;

    private String code;

    private String message;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
