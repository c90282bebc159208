/*
 * Plain holder for one database session row: id, state, user, client host, time and current
 * database. Every field is a reference type that starts null, so an unfilled column stays null
 * rather than zero.
 */
package net.calvevia.bee.rest.admin.client.dto.db;

/**
 * 数据库会话进程
 */
public class Process {

    private Long id;

    private String state;

    private String user;

    private String host;

    private Integer time;

    private String db;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getDb() {
        return db;
    }

    public void setDb(String db) {
        this.db = db;
    }
}
