/*
 * A snapshot of application and runtime facts: process id, JVM vendor, version and name, OS
 * architecture, name and version, user country and timezone, active profiles, application name and
 * version, uptime, status, and active HTTP session count. Every value is set through setters, and
 * nothing is computed here. Every field except activeHttpSessions is a string, so the text format
 * of each value is chosen by the code that fills it.
 */
package net.calvevia.bee.rest.admin.client.dto.monitor;

/**
 * 应用信息
 */
public class ApplicationDto {

    /**
     * Held as a string, so the value is kept as reported without being parsed to a number.
     */
    private String pid;

    private String javaVendor;

    private String javaVersion;

    private String javaName;

    private String osArch;

    private String osName;

    private String osVersion;

    private String userCountry;

    private String userTimezone;

    /**
     * A single string, so several active profiles must be joined before they are set.
     */
    private String profiles;

    private String name;

    private String version;

    /**
     * Stored as text, so sorting or arithmetic on uptime requires parsing it first.
     */
    private String systemUptime;

    private String status;

    /**
     * Boxed, so null means not set, which is distinct from zero sessions.
     */
    private Integer activeHttpSessions;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getJavaVendor() {
        return javaVendor;
    }

    public void setJavaVendor(String javaVendor) {
        this.javaVendor = javaVendor;
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public void setJavaVersion(String javaVersion) {
        this.javaVersion = javaVersion;
    }

    public String getJavaName() {
        return javaName;
    }

    public void setJavaName(String javaName) {
        this.javaName = javaName;
    }

    public String getOsArch() {
        return osArch;
    }

    public void setOsArch(String osArch) {
        this.osArch = osArch;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public String getUserTimezone() {
        return userTimezone;
    }

    public void setUserTimezone(String userTimezone) {
        this.userTimezone = userTimezone;
    }

    public String getProfiles() {
        return profiles;
    }

    public void setProfiles(String profiles) {
        this.profiles = profiles;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSystemUptime() {
        return systemUptime;
    }

    public void setSystemUptime(String systemUptime) {
        this.systemUptime = systemUptime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getActiveHttpSessions() {
        return activeHttpSessions;
    }

    public void setActiveHttpSessions(Integer activeHttpSessions) {
        this.activeHttpSessions = activeHttpSessions;
    }
}
