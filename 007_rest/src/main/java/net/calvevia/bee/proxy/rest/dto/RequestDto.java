/*
 * Carries, as mutable state, everything one remote call needs: the invoked interface method and
 * its arguments, the URI with the variables to expand, the HTTP verb, headers, body and any files
 * to upload, plus the types used to read the reply. It is filled in step by step through setters
 * before the call is sent.
 */
package net.calvevia.bee.proxy.rest.dto;

import java.lang.reflect.Method;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 一次远程调用的请求描述,由RestUtils.getRequest生成,RestUtils.callRest执行
 */
public class RequestDto {

    /**
     * The interface method being called; args holds the values passed to it, as the caller gave
     * them.
     */
    private Method method;

    private Object[] args;

    /**
     * 响应包装类型,如MessageResult
     */
    private Class<?> conventType;

    private Class<?> responseType;

    private String uri;

    private Map<String, Object> uriVariables;

    private RequestMethod requestMethod;

    /**
     * Final and created with each instance, with no setter, so callers add headers through
     * getHttpHeaders instead of replacing the object.
     */
    private final HttpHeaders httpHeaders = new HttpHeaders();

    /**
     * Request payload, as for the create and update calls in the test.
     */
    private Object body;

    /**
     * MultipartFile或MultipartFile数组
     */
    private Object files;

    private String fileName;

    /**
     * Generic reply type for cases a plain Class cannot express, such as List<User>.
     */
    private ParameterizedTypeReference<?> typeReference;

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public Class<?> getConventType() {
        return conventType;
    }

    public void setConventType(Class<?> conventType) {
        this.conventType = conventType;
    }

    public void setResponseType(Class<?> responseType) {
        this.responseType = responseType;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Map<String, Object> getUriVariables() {
        return uriVariables;
    }

    public void setUriVariables(Map<String, Object> uriVariables) {
        this.uriVariables = uriVariables;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public HttpHeaders getHttpHeaders() {
        return httpHeaders;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public Object getFiles() {
        return files;
    }

    public void setFiles(Object files) {
        this.files = files;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public ParameterizedTypeReference<?> getTypeReference() {
        return typeReference;
    }

    public void setTypeReference(ParameterizedTypeReference<?> typeReference) {
        this.typeReference = typeReference;
    }
}
