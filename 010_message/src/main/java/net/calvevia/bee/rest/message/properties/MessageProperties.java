package net.calvevia.bee.rest.message.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 国际化配置, 开关spring.messages.international.enable由MessageSourceConfig读取
 */
@ConfigurationProperties(prefix = "spring.messages.international")
public class MessageProperties {
}
