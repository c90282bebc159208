/*
 * Handles String response bodies. Each string is put in a MessageResult with code "0000" and the
 * JSON converter writes it, so a controller's plain string still goes out as the JSON envelope.
 * writeInternalOnly is the raw path that the JSON converter uses for ignored URLs.
 */
package net.calvevia.bee.rest.convent.converter;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.StringHttpMessageConverter;

/**
 * 解决返回string时，转换不了Json
 */
public class SimpleStringMessageConverter extends StringHttpMessageConverter {

    /**
     * Lazy injection breaks the cycle, since the JSON converter also injects this converter.
     */
    @Lazy
    @Autowired
    private SimpleJsonMessageConverter jsonMessageConverter;

    /**
     * Calls the parent write directly and skips the wrapping override below, which would route
     * back into the JSON converter.
     */
    protected void writeInternalOnly(String s, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        super.writeInternal(s, outputMessage);
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return super.canWrite(clazz, mediaType);
    }

    @Override
    protected void writeInternal(String s, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        MessageResult returnValue = new MessageResult();
        returnValue.setCode(SimpleJsonMessageConverter.NORMAL_CODE);
        returnValue.setData(s);
        // The length worked out for the raw string would not match the larger JSON envelope, so it
        // is replaced. The content type is switched to JSON.
        outputMessage.getHeaders().setContentLength(-1L);
        outputMessage.getHeaders().setContentType(MediaType.APPLICATION_JSON);
        //用MessageResult包一层 通过
        jsonMessageConverter.writeInternal(returnValue, MessageResult.class, outputMessage);
    }


}
