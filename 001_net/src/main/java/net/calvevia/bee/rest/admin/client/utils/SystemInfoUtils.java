/*
 * Shares one OSHI SystemInfo, created when the class loads, and hands out its operating system,
 * hardware layer and processor views. Each call uses that single instance rather than building a
 * new one.
 */
package net.calvevia.bee.rest.admin.client.utils;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;

/**
 * 共享的OSHI系统信息
 */
public class SystemInfoUtils {

	private static final SystemInfo SYSTEM_INFO = new SystemInfo();

	public static HardwareAbstractionLayer getHardware() {
		return SYSTEM_INFO.getHardware();
	}

	public static OperatingSystem getOperatingSystem() {
		return SYSTEM_INFO.getOperatingSystem();
	}

	public static CentralProcessor getProcessor() {
		return getHardware().getProcessor();
	}
}
