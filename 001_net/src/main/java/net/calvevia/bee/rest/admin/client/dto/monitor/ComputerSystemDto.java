/*
 * Captures the host's computer-system details once, in the constructor, by reading OSHI's
 * ComputerSystem from SystemInfoUtils.getHardware(). Each new instance queries the hardware again.
 * The fields have getters only, so an instance never changes after construction.
 */
package net.calvevia.bee.rest.admin.client.dto.monitor;

import net.calvevia.bee.rest.admin.client.utils.SystemInfoUtils;

import oshi.hardware.ComputerSystem;

/**
 * 计算机系统：厂商、型号、序列号、固件及主板
 */
public class ComputerSystemDto {
    private String manufacturer;
    private String model;
    private String serialNumber;
    // 固件版本
    private String firmwareVersion;
    // 主板型号
    private String baseboardModel;

    public ComputerSystemDto() {
        final ComputerSystem computerSystem = SystemInfoUtils.getHardware().getComputerSystem();
        this.manufacturer = computerSystem.getManufacturer();
        this.model = computerSystem.getModel();
        this.serialNumber = computerSystem.getSerialNumber();
        // Firmware and baseboard are separate OSHI objects reached through the computer system.
        this.firmwareVersion = computerSystem.getFirmware().getVersion();
        this.baseboardModel = computerSystem.getBaseboard().getModel();
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getBaseboardModel() {
        return baseboardModel;
    }
}
