/*
 * Serializable record of a signed-in actuator user. The constructor stamps the login time with the
 * current clock, and setLastLoginTime can move that time later while the name stays fixed.
 */
package net.calvevia.bee.rest.admin.client.dto.system;

import java.io.Serializable;
import java.util.Date;

/**
 * 已登录的actuator用户
 */
public class ActuatorUserDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;

    private Date lastLoginTime;

    public ActuatorUserDto(String username) {
        this.username = username;
        this.lastLoginTime = new Date();
    }

    public String getUsername() {
        return username;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
