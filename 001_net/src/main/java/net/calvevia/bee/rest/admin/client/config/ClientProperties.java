/*
 * Holds the management.admin settings for the admin console and its login: console path,
 * login-exempt URI patterns, expiry, credentials and token secret. Spring Boot binds them through
 * the setters. Any setting left unconfigured keeps the default given here, and password and secret
 * stay null.
 */
package net.calvevia.bee.rest.admin.client.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 监控客户端配置
 */
@ConfigurationProperties(prefix = "management.admin")
public class ClientProperties {
    /**
     * 管理界面路径，免登录且不计入统计
     */
    private String name = "/admin-ui";
    /**
     * 免登录的非actuator地址(Ant格式)，为空时全部放行
     */
    private String[] filterUri = new String[0];
    /**
     * 登录过期时间(秒)
     */
    private Integer expire = 7200;
    /**
     * 登录用户名
     */
    private String username = "admin";
    /**
     * 登录密码
     */
    private String password;
    /**
     * 控制台令牌密钥
     */
    private String secret;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getFilterUri() {
        return filterUri;
    }

    /**
     * Binding replaces the whole array; it does not append to the empty default.
     */
    public void setFilterUri(String[] filterUri) {
        this.filterUri = filterUri;
    }

    public Integer getExpire() {
        return expire;
    }

    public void setExpire(Integer expire) {
        this.expire = expire;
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

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
