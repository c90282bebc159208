/*
 * Registers a default OpenAPI bean whose title, description and version come from
 * SwaggerProperties. Once the embedded web server has started, it prints a boxed banner with one
 * Swagger UI URL per local IP address. The port comes from the server-initialized event, and the
 * context path and UI path come from properties with defaults. Printing is skipped when no
 * SwaggerUiConfigProperties bean is present.
 */
package net.calvevia.bee.rest.swagger.config;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;

import java.nio.charset.StandardCharsets;

import net.calvevia.bee.rest.swagger.properties.SwaggerProperties;
import net.calvevia.bee.rest.swagger.utils.LocalIpAddressUtils;

import org.springdoc.core.SwaggerUiConfigProperties;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(SwaggerProperties.class)
public class SwaggerConfig implements ApplicationListener<WebServerInitializedEvent> {

  private final SwaggerProperties swaggerProperties;

  /**
   * Assigned in onApplicationEvent just before printSwaggerPath reads it, so it holds 0 until the
   * server has started.
   */
  private int serverPort;

  /**
   * Defaults to empty, so URLs without a context path go straight from port to swaggerPath.
   */
  @Value("${server.servlet.context-path:}")
  private String path;

  @Value("${springdoc.swagger-ui.path:/swagger-ui.html}")
  private String swaggerPath;

  @Autowired(required = false)
  private SwaggerUiConfigProperties swaggerUiConfigProperties;

  public SwaggerConfig(SwaggerProperties swaggerProperties) {
    this.swaggerProperties = swaggerProperties;
  }

  @Bean
  @ConditionalOnMissingBean
  public OpenAPI springShopOpenApi() {
    return new OpenAPI()
        .info(
            new Info()
                .title(swaggerProperties.getTitle())
                .description(swaggerProperties.getDescription())
                .version(swaggerProperties.getVersion()));
  }

  @Override
  public void onApplicationEvent(
      final WebServerInitializedEvent event) {
    // Because injection is optional, a missing springdoc UI properties bean leaves this null and
    // no banner is printed.
    if(swaggerUiConfigProperties == null) {
      return;
    }
    this.serverPort = event.getWebServer().getPort();
    printSwaggerPath();
  }

  private void printSwaggerPath() {
    System.out.println("////////////////////////////////////////////////////////////////////");
    printMessage("");
    printMessage("Swagger URL");
    printMessage("");
    for (String localIp : LocalIpAddressUtils.getLocalIps()) {
      printMessage("http://" + localIp + ":" + serverPort + path + swaggerPath);
    }
    printMessage("");
    printMessage("");
    printMessage("");
    System.out.println("////////////////////////////////////////////////////////////////////");
  }

  private static final int SPLIT_SIZE = 2;

  private void printMessage(final String messgae) {
    // Centre the message in a 64-column box; multi-byte characters are counted as wider
    final int size = 64 - messgae.length() - (messgae.getBytes(StandardCharsets.UTF_8).length - messgae.length())/SPLIT_SIZE;
    final int left = size / SPLIT_SIZE;
    final int right;
    if (size % SPLIT_SIZE == 0) {
      right = left;
    } else {
      right = left + 1;
    }
    System.out.println("//" + space(left) + messgae + space(right) + "//");
  }

  private String space(final int count) {
    final StringBuilder sb = new StringBuilder();
    // A zero or negative count yields an empty string, so messages wider than 64 columns print
    // unpadded.
    for (int i = count; i > 0; i--) {
      sb.append(" ");
    }
    return sb.toString();
  }
}
