/*
 * Pairs a logger name with its level. The level is held as plain text rather than an enum and may
 * be null.
 */
package net.calvevia.bee.rest.admin.client.dto.log;

public class LoggerDto {

    private String name;

    private String level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
