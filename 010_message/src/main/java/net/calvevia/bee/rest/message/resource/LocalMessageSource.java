/*
 * Extends Spring's reloadable resource-bundle message source. When the parent's refresh yields no
 * properties for a bundle file, it loads filename.properties, then filename.xml, directly from
 * this class's class loader. It then injects the result into the holder by reflection.
 * getPropertie exposes the merged properties for the current thread's locale.
 */
package net.calvevia.bee.rest.message.resource;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

/**
 * @description 自定义的MessageSource，目前实现了properties和xml格式
 * 
 */
public class LocalMessageSource extends ReloadableResourceBundleMessageSource {

  private static final String PROPERTIES_SUFFIX = ".properties";
  
  private static final String XML_SUFFIX = ".xml";


  @Override
  protected PropertiesHolder refreshProperties(String filename, PropertiesHolder propHolder) {
    PropertiesHolder propertiesHolder = super.refreshProperties(filename, propHolder);
    // The fallback runs only when the parent found nothing, so any non-empty result from the
    // parent is kept unchanged.
    if (propertiesHolder.getProperties() == null || propertiesHolder.getProperties().isEmpty()) {
      Properties properties = getFileProperties(filename + PROPERTIES_SUFFIX);
      // The .properties file takes precedence, and the XML file is read only when the first load
      // gives no entries.
      if (properties.isEmpty()) {
        properties = getFileProperties(filename + XML_SUFFIX);
      }
      if (!properties.isEmpty()) {
        try {
          // PropertiesHolder has no setter, so its private field is written reflectively; on
          // failure the holder is returned still empty.
          Field propertiesField = PropertiesHolder.class.getDeclaredField("properties");
          propertiesField.setAccessible(true);
          propertiesField.set(propertiesHolder, properties);
        } catch (Exception e) {
          logger.info("can not change Properties  ");
        }
      }
    }
    return propertiesHolder;
  }

  private Properties getFileProperties(String filePath) {
    Properties properties = new Properties();
    // A missing resource leaves stream null and yields an empty Properties, and so does any load
    // error.
    try (InputStream stream = this.getClass().getClassLoader().getResourceAsStream(filePath)) {
      if (stream != null) {
        if (filePath.endsWith(XML_SUFFIX)) {
          properties.loadFromXML(stream);
        } else {
          // Plain properties files are always read as UTF-8 here, regardless of the configured
          // defaultEncoding.
          properties.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        }
      }
    } catch (Exception e) {
      logger.debug("can not load Properties for " + filePath);
    }
    return properties;

  }

  public Properties getPropertie() {

    // Merges the properties of all basenames for the locale from LocaleContextHolder.
    return super.getMergedProperties(LocaleContextHolder.getLocale()).getProperties();

  }

}
