/*
 * A snapshot of physical memory and swap, taken in the constructor from OSHI's GlobalMemory.
 * Memory in use is total minus available; for example, 16 GB total with 6 GB available means 10 GB
 * in use.
 */
package net.calvevia.bee.rest.admin.client.dto.monitor;

import net.calvevia.bee.rest.admin.client.utils.SystemInfoUtils;

import oshi.hardware.GlobalMemory;

/**
 * 物理内存及交换区(字节)
 */
public class MemoryDto {
    private Long total;
    private Long available;
    private Long swapTotal;
    private Long swapUsed;

    public MemoryDto() {
        final GlobalMemory memory = SystemInfoUtils.getHardware().getMemory();
        this.total = memory.getTotal();
        this.available = memory.getAvailable();
        this.swapTotal = memory.getVirtualMemory().getSwapTotal();
        this.swapUsed = memory.getVirtualMemory().getSwapUsed();
    }

    public Long getTotal() {
        return total;
    }

    public Long getAvailable() {
        return available;
    }

    public Long getSwapTotal() {
        return swapTotal;
    }

    public Long getSwapUsed() {
        return swapUsed;
    }
}
