/*
 * Writes JSON response bodies inside a MessageResult envelope with success code "0000" and a
 * message looked up from the code. When the request URI matches an ignore pattern, the payload is
 * written bare instead, and a MessageResult is unwrapped to its data. The injected
 * HttpServletRequest is Spring's request-bound proxy, so the singleton converter sees the current
 * request. Ignored strings go to SimpleStringMessageConverter's plain write. Strings that
 * converter wraps come back here as MessageResult.
 */
package net.calvevia.bee.rest.convent.converter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.calvevia.bee.rest.convent.properties.ConventProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.support.NullValue;
import org.springframework.context.MessageSource;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.ObjectUtils;

public class SimpleJsonMessageConverter extends MappingJackson2HttpMessageConverter {

    private static final String STATUS_KEY = "status";
    /**
     * Success code, shared with SimpleStringMessageConverter.
     */
    protected static final String NORMAL_CODE = "0000";

    @Autowired
    private HttpServletRequest request;

    @Autowired
    private SimpleStringMessageConverter simpleStringMessageConverter;

    @Autowired
    private ConventProperties conventProperties;

    @Value("${server.servlet.context-path:}")
    private String path;

    private final AntPathMatcher antPathMatcher = new AntPathMatcher();

    @Autowired
    private MessageSource messageSource;

    public SimpleJsonMessageConverter() {
        super();
    }

    @Override
    protected Object readInternal(Class<? extends Object> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException {
        return super.readInternal(clazz, inputMessage);
    }

    /**
     * Sends the two-argument form through the typed overload with a null type, so both entry
     * points apply the same envelope logic.
     */
    protected void writeInternal(Object object, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        writeInternal(object, null, outputMessage);
    }

    @Override
    protected void writeInternal(Object object, Type type, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {

        //String的输出调用StringHttpMessageConverter
        //如果在忽视URL中，直接返回原始数据。
        if (checkUrl()) {
            // On ignored URLs an error result from GlobalExceptionHandler also loses its code and
            // message; only its data is written.
            if (object instanceof MessageResult) {
                object = ((MessageResult) object).getData();
            }
            if (object instanceof String) {
                simpleStringMessageConverter.writeInternalOnly((String) object, outputMessage);
            } else {
                // Uses the runtime class when there is a value and the declared type for null.
                super.writeInternal(object, object != null ? object.getClass() : type, outputMessage);
            }
        } else {
            //Object object 有可能是业务对象或MessageResult对象，若是需要进行转换。
            if (!(object instanceof MessageResult)) {
                MessageResult returnValue = new MessageResult();
                returnValue.setCode(NORMAL_CODE);
                //Map中含有status时，用其作为返回码。
                if (object instanceof Map) {
                    Map<?, ?> map = (Map<?, ?>) object;
                    // A Map such as {"status": 404, "x": 1} gets the code "404", and the whole
                    // map, status included, still becomes the data.
                    if (map.get(STATUS_KEY) != null) {
                        returnValue.setCode(map.get(STATUS_KEY).toString());
                    }
                }
                // Spring's cache NullValue placeholder is treated as null, so no data is set.
                if (object instanceof NullValue) {
                    object = null;
                }
                if (object != null) {
                    returnValue.setData(object);
                }

                object = returnValue;
            }
            //处理Msg转换
            MessageResult result = (MessageResult) object;
            // Any failure in the lookup, such as an unknown code, falls back to a fixed success or
            // failure text chosen by the code.
            if (ObjectUtils.isEmpty(result.getMessage())) {
                try {
                    result.setMessage(messageSource.getMessage(result.getCode(), null, request.getLocale()));
                } catch (Exception e) {
                    if (NORMAL_CODE.equals(result.getCode())) {
                        result.setMessage("操作成功");
                    } else {
                        result.setMessage("未知异常");
                    }
                }
            }

            // Codes other than "0000" are logged with the request URL, including ones taken from a
            // Map's status.
            if (!NORMAL_CODE.equals(result.getCode())) {
                logger.error("错误URL=" + request.getRequestURL().toString());
                logger.error("错误信息=[" + result.getMessage() + "]");
            }
            super.writeInternal(object, MessageResult.class, outputMessage);
        }
    }

    /**
     * Matches the full request URI, which includes any context path, against each ignore pattern.
     * It returns true on the first match and false when no patterns are configured.
     */
    boolean checkUrl() {
        String uri = request.getRequestURI();
        List<String> urls = new ArrayList<>();

        if (conventProperties.getIgnoreUrl() != null) {
            urls.addAll(Arrays.asList(conventProperties.getIgnoreUrl()));
        }

        for (String pattern : urls) {
            if (antPathMatcher.match(pattern, uri)) {
                return true;
            }
        }
        return false;
    }

}
