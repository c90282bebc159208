/*
 * Captures the operating system's family, manufacturer, version, code name, build number and
 * bitness once, through the shared OSHI instance. getInstance builds the single object lazily
 * under the class lock, so every later caller sees the values read on the first call. The getters
 * only return those captured values and never query the system again.
 */
package net.calvevia.bee.rest.admin.client.dto.monitor;

import net.calvevia.bee.rest.admin.client.utils.SystemInfoUtils;

import oshi.software.os.OperatingSystem;

/**
 * 操作系统版本
 */
public class VersionDto {
    /**
     * Null until the first getInstance call, and both written and read only inside that
     * synchronized method.
     */
    private static VersionDto instance;
    private String family;
    private String manufacturer;
    private String version;
    private String codeName;
    private String buildNumber;
    // 位数
    private Integer bitness;

    private VersionDto() {
        final OperatingSystem os = SystemInfoUtils.getOperatingSystem();
        this.family = os.getFamily();
        this.manufacturer = os.getManufacturer();
        this.version = os.getVersionInfo().getVersion();
        this.codeName = os.getVersionInfo().getCodeName();
        this.buildNumber = os.getVersionInfo().getBuildNumber();
        this.bitness = os.getBitness();
    }

    public static synchronized VersionDto getInstance() {
        if (instance == null) {
            instance = new VersionDto();
        }
        return instance;
    }

    public String getFamily() {
        return family;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getVersion() {
        return version;
    }

    public String getCodeName() {
        return codeName;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public Integer getBitness() {
        return bitness;
    }
}
