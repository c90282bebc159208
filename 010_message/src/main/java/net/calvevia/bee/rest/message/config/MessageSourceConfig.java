/*
 * Registers two bean definitions while the spring.messages.international.enable property is
 * "true": a LocalMessageSource under "messageSource" and a MessageSourceService under
 * "messageSourceService". Any existing definitions with those names are removed first. The message
 * source's basenames merge the comma-separated spring.messages.basename property (default
 * META-INF/i18n/exceptions) with every line of every classpath resource named
 * META-INF/message/net.calvevia.bee.rest.message. The message source is registered before the
 * service.
 */
package net.calvevia.bee.rest.message.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.calvevia.bee.rest.message.component.MessageSourceService;
import net.calvevia.bee.rest.message.properties.MessageProperties;
import net.calvevia.bee.rest.message.resource.LocalMessageSource;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;

@Configuration
@EnableConfigurationProperties(MessageProperties.class)
@ConditionalOnProperty(name = "spring.messages.international.enable", havingValue = "true")
public class MessageSourceConfig implements ImportBeanDefinitionRegistrar {

    private static final String MESSAGE_SOURCE_BEAN_NAME = "messageSource";

    private static final String MESSAGE_SOURCE_SERVICE_BEAN_NAME = "messageSourceService";

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata,
                                        BeanDefinitionRegistry registry) {

        // Imported as a registrar, the class's @ConditionalOnProperty is not evaluated: check the flag here.
        Environment environment = ((DefaultListableBeanFactory) registry).getBean(Environment.class);
        // equalsIgnoreCase returns false for a missing (null) property, so nothing is registered
        // unless the flag is set, and "TRUE" enables it as well as "true".
        if (!"true".equalsIgnoreCase(environment.getProperty("spring.messages.international.enable"))) {
            return;
        }
        registerResourceBundleMessageSource(registry);

        registerMessageSourceService(registry);

    }

    private void registerMessageSourceService(BeanDefinitionRegistry beanDefinitionRegistry) {

        // Removing first lets this definition replace an earlier one even when bean definition
        // overriding is disabled, where registering an existing name would fail.
        if (beanDefinitionRegistry.containsBeanDefinition(MESSAGE_SOURCE_SERVICE_BEAN_NAME)) {
            beanDefinitionRegistry.removeBeanDefinition(MESSAGE_SOURCE_SERVICE_BEAN_NAME);
        }
        BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder
                .genericBeanDefinition(MessageSourceService.class);
        beanDefinitionRegistry.registerBeanDefinition(MESSAGE_SOURCE_SERVICE_BEAN_NAME,
                beanDefinitionBuilder.getBeanDefinition());

    }

    private void registerResourceBundleMessageSource(BeanDefinitionRegistry beanDefinitionRegistry) {
        if (beanDefinitionRegistry.containsBeanDefinition(MESSAGE_SOURCE_BEAN_NAME)) {
            beanDefinitionRegistry.removeBeanDefinition(MESSAGE_SOURCE_BEAN_NAME);
        }
        Environment environment = ((DefaultListableBeanFactory) beanDefinitionRegistry).getBean(Environment.class);
        BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder
                .genericBeanDefinition(LocalMessageSource.class);
        // split does not trim, so "a, b" yields "a" and " b" with a leading space, and those are
        // kept as separate basenames.
        String[] baseNames = environment
                .getProperty("spring.messages.basename", "META-INF/i18n/exceptions").split(",");
        String encoding = environment.getProperty("spring.messages.encoding", "utf-8");
        // The HashSet drops exact duplicates but keeps no order, and the parent message source
        // searches basenames in array order, so which bundle answers a key defined in several is
        // not fixed.
        Set<String> names = new HashSet<>(Arrays.asList(baseNames));
        names.addAll(loadMessage());
        baseNames = names.toArray(new String[0]);

        // These names must match the setters setBasenames and setDefaultEncoding on the message
        // source class.
        beanDefinitionBuilder.addPropertyValue("basenames", baseNames);
        beanDefinitionBuilder.addPropertyValue("defaultEncoding", encoding);
        beanDefinitionRegistry.registerBeanDefinition(MESSAGE_SOURCE_BEAN_NAME,
                beanDefinitionBuilder.getBeanDefinition());
    }

    /**
     * Each line of each matching resource becomes one basename, taken as is. On an IOException the
     * stack trace is printed and the lines read up to that point are still returned.
     */
    private List<String> loadMessage() {
        List<String> strings = new ArrayList<>();
        try {
            Enumeration<URL> en = Thread.currentThread().getContextClassLoader()
                    .getResources("META-INF/message/net.calvevia.bee.rest.message");
            while (en.hasMoreElements()) {
                URL url = en.nextElement();
                InputStream is = url.openStream();
                // Closing the reader also closes the URL stream opened above. InputStreamReader
                // without a charset decodes with the platform default.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        strings.add(line);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strings;
    }

}
