/*
 * Pairs a jar's name with a list of ValueDto property entries through plain getters and setters.
 * The list reference is stored and returned exactly as passed in.
 */
package net.calvevia.bee.rest.admin.client.dto.jar;

import java.util.List;

public class JarDto {

    private String jarName;

    private List<ValueDto> properties;

    public String getJarName() {
        return jarName;
    }

    public void setJarName(String jarName) {
        this.jarName = jarName;
    }

    public List<ValueDto> getProperties() {
        return properties;
    }

    public void setProperties(List<ValueDto> properties) {
        this.properties = properties;
    }
}
