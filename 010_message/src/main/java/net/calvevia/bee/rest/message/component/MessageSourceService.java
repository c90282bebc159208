/*
 * Looks up message texts by code and format arguments, using whatever locale is bound to the
 * current thread at call time.
 */
package net.calvevia.bee.rest.message.component;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 按当前语言环境从messageSource中取提示信息
 */
public class MessageSourceService {

    private final MessageSource messageSource;

    public MessageSourceService(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public String getMessage(String code, Object... args) {
        return messageSource.getMessage(code, args, LocaleContextHolder.getLocale());
    }
}
