/*
 * Hooks into Spring MVC's body-writing step for SimpleJsonMessageConverter only, and swaps a null
 * controller result for the NullValue marker. The swap is skipped when the converter's checkUrl
 * returns true, in which case null passes through unchanged. The /null endpoint in ConventTest
 * shows the effect: the reply still has code 0000 and no data.
 */
package net.calvevia.bee.rest.convent.converter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.support.NullValue;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 控制器返回null时Spring MVC不会调用转换器, 用NullValue交给SimpleJsonMessageConverter包装
 */
@ControllerAdvice
public class NullValueResponseBodyAdvice implements ResponseBodyAdvice<Object> {

    @Autowired
    private SimpleJsonMessageConverter simpleJsonMessageConverter;

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Decided per converter type, so bodies written by other converters never reach
        // beforeBodyWrite.
        return SimpleJsonMessageConverter.class.isAssignableFrom(converterType);
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        return body == null && !simpleJsonMessageConverter.checkUrl() ? NullValue.INSTANCE : body;
    }
}
