/*
 * Registers the message converters and Jackson setup for a uniform JSON reply envelope, active
 * only when spring.messages.convent.enable is "true" and ordered before Spring Boot's Jackson and
 * HTTP converter auto-configuration. The ObjectMapper from objectMapper(), or an existing one, is
 * passed into the JSON converter bean. That bean then changes null handling, date format and time
 * zone on the same mapper instance, so the changes reach every other user of that mapper. The
 * string converter bean and the JSON converter bean depend on each other at runtime.
 */
package net.calvevia.bee.rest.convent.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import net.calvevia.bee.rest.convent.converter.SimpleJsonMessageConverter;
import net.calvevia.bee.rest.convent.converter.SimpleStringMessageConverter;
import net.calvevia.bee.rest.convent.properties.ConventProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

@Configuration
@ComponentScan(basePackages = "net.calvevia.bee.rest.convent")
@EnableConfigurationProperties(ConventProperties.class)
@ConditionalOnProperty(name = "spring.messages.convent.enable", havingValue = "true")
@AutoConfigureBefore({JacksonAutoConfiguration.class, HttpMessageConvertersAutoConfiguration.class})
public class ConventConfig {

    // Supplies the nullable and empty flags read while the JSON converter bean is built.
    @Autowired
    private ConventProperties conventProperties;

    // Used as a SimpleDateFormat pattern for java.util.Date and as a DateTimeFormatter pattern for
    // LocalDateTime, so it must be valid in both pattern syntaxes.
    @Value("${spring.jackson.date-format:yyyy-MM-dd HH:mm:ss}")
    private String dateFormat;

    // TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so a misspelt zone
    // gives GMT rather than an error.
    @Value("${spring.jackson.time-zone:GMT+8}")
    private String timeZone;


    @Bean
    public SimpleJsonMessageConverter mappingJackson2HttpMessageConverter(ObjectMapper objectMapper) {
        SimpleJsonMessageConverter simpleJsonMessageConverter = new SimpleJsonMessageConverter();
        simpleJsonMessageConverter.setObjectMapper(objectMapper);
        //null字段忽略，不用返回。
        if (!conventProperties.isNullable()) {
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        }
        // Runs after the nullable check, so with both flags false NON_EMPTY replaces NON_NULL;
        // NON_EMPTY also drops nulls, so nothing is lost.
        if (!conventProperties.isEmpty()) {
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        }
        // Affects java.util.Date values only; LocalDateTime uses the serializers registered in
        // objectMapper().
        objectMapper.setDateFormat(new SimpleDateFormat(dateFormat));
        objectMapper.setTimeZone(TimeZone.getTimeZone(timeZone));
        return simpleJsonMessageConverter;
    }


    // Its wrapping of plain strings sends the result back through the JSON converter bean above.
    @Bean
    public SimpleStringMessageConverter stringHttpMessageConverter() {
        return new SimpleStringMessageConverter();
    }

    /**
     * 代替默认的ObjectMapper装配
     *
     * @return objectMapper
     */
    @Bean
    @ConditionalOnMissingBean(ObjectMapper.class)
    public ObjectMapper objectMapper() {
        // Modules found on the classpath are registered, and LocalDateTime is then written and
        // read as one string in the configured pattern. The pattern is parsed here, so an invalid
        // one makes startup fail.
        return new Jackson2ObjectMapperBuilder()
                .findModulesViaServiceLoader(true)
                .serializerByType(LocalDateTime.class, new LocalDateTimeSerializer(DateTimeFormatter.ofPattern(dateFormat)))
                .deserializerByType(LocalDateTime.class, new LocalDateTimeDeserializer(DateTimeFormatter.ofPattern(dateFormat)))
                .timeZone(timeZone)
                .build();
    }


}
