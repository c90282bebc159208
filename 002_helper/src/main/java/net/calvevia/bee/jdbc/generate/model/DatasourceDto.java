/*
 * Connection URL, username and password for a generator data source, held as plain mutable
 * properties with no validation.
 */
package net.calvevia.bee.jdbc.generate.model;

/**
 * 数据源配置
 */
public class DatasourceDto {

    private String url;

    private String username;

    private String password;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
