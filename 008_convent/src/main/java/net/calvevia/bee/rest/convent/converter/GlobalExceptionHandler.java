/*
 * Turns any exception thrown while handling a request into a MessageResult body with a code and an
 * HTTP status. Only BaseException carries its own code, localized message, data and status. For
 * the other cases the message is left empty, so a converter such as SimpleJsonMessageConverter can
 * fill it from the code.
 */
package net.calvevia.bee.rest.convent.converter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.calvevia.bee.rest.core.exception.BaseException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * 统一异常处理
 */
@ControllerAdvice
@ResponseBody
public class GlobalExceptionHandler {

    /**
     * Resolves BaseException codes as message keys in the request's locale.
     */
    @Autowired
    private MessageSource messageSource;

    @ExceptionHandler(Exception.class)
    public MessageResult exceptionHandler(HttpServletResponse response, HttpServletRequest request, Exception e) {
        MessageResult messageResult = new MessageResult();
        if (e instanceof BaseException) {
            messageResult.setCode(((BaseException) e).getCode());
            // The code is the message key and the parameters are its arguments; the default
            // message is used when the key is not found.
            messageResult.setMessage(messageSource.getMessage(((BaseException) e).getCode(),
                    ((BaseException) e).getParameters(), ((BaseException) e).getDefaultMessage(), request.getLocale()));
            messageResult.setData(((BaseException) e).getData());
            response.setStatus(((BaseException) e).getErrorType().getStatus());
        } else if (e instanceof NoHandlerFoundException) {
            // Fixed codes: 0002 for no handler, 0003 for a missing request parameter, and 0001 for
            // anything else.
            messageResult.setCode("0002");
            response.setStatus(HttpStatus.NOT_FOUND.value());
        } else if (e instanceof MissingServletRequestParameterException) {
            messageResult.setCode("0003");
            response.setStatus(HttpStatus.BAD_REQUEST.value());
        } else {
            messageResult.setCode("0001");
        }
        e.printStackTrace();
        // Any path that left the status at 200, such as a generic exception, is changed to 400, so
        // an error reply never reports 200.
        if (response.getStatus() == HttpStatus.OK.value()) {
            response.setStatus(HttpStatus.BAD_REQUEST.value());
        }
        return messageResult;
    }

}
