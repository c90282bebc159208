/*
 * Holds the API document title, description and version bound from swagger.* properties;
 * SwaggerConfigTest expects them to appear as info.title, info.description and info.version in
 * /v3/api-docs. Values that are not set stay null.
 */
package net.calvevia.bee.rest.swagger.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 接口文档信息
 */
@ConfigurationProperties(prefix = "swagger")
public class SwaggerProperties {

  /**
   * 标题
   */
  private String title;

  /**
   * 描述
   */
  private String description;

  /**
   * 版本
   */
  private String version;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }
}
