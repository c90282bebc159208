/*
 * Checks the international message switch both ways: with it on, the context's messageSource must
 * be a LocalMessageSource that resolves keys per locale, and a MessageSourceService bean must
 * exist; with it off, an application-defined messageSource stays and no service is registered.
 */
package net.calvevia.bee.rest.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Locale;

import net.calvevia.bee.rest.message.component.MessageSourceService;
import net.calvevia.bee.rest.message.resource.LocalMessageSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.StaticMessageSource;

/**
 * Turning the flag on here is what makes the first test expect LocalMessageSource; the second test
 * starts its own context without it.
 */
@SpringBootTest(properties = "spring.messages.international.enable=true")
class MessageSourceConfigTest {

    @Autowired
    private ApplicationContext context;

    @Test
    void flagOnResolvesTheListedBundlesInEachLocale() {
        MessageSource messageSource = assertInstanceOf(LocalMessageSource.class, context.getBean("messageSource"));
        // Code 0000 is expected to give the Chinese text even when English is requested, while
        // greeting and farewell must differ by locale.
        assertEquals("操作成功", messageSource.getMessage("0000", null, Locale.ENGLISH));
        assertEquals("hello", messageSource.getMessage("greeting", null, Locale.ENGLISH));
        assertEquals("你好", messageSource.getMessage("greeting", null, Locale.CHINESE));
        assertEquals("bye", messageSource.getMessage("farewell", null, Locale.ENGLISH));
        assertEquals("再见", messageSource.getMessage("farewell", null, Locale.CHINESE));
        // The service reads the thread's locale, so the locale is set here instead of passed in.
        LocaleContextHolder.setLocale(Locale.CHINESE);
        try {
            assertEquals("你好", context.getBean(MessageSourceService.class).getMessage("greeting"));
        } finally {
            // Reset in finally so a failed assertion does not leave Chinese bound to the test
            // thread for later tests.
            LocaleContextHolder.resetLocaleContext();
        }
    }

    @Test
    void flagOffKeepsTheApplicationsMessageSource() {
        // A separate context with no properties and no web server; try-with-resources closes it.
        try (ConfigurableApplicationContext off = new SpringApplicationBuilder(TestApplication.class)
                .web(WebApplicationType.NONE).run()) {
            assertInstanceOf(StaticMessageSource.class, off.getBean("messageSource"));
            assertFalse(off.containsBean("messageSourceService"));
        }
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class TestApplication {

        @Bean
        public MessageSource messageSource() {
            return new StaticMessageSource();
        }
    }
}
