/*
 * A snapshot of the CPU, taken in the constructor from SystemInfoUtils.getProcessor(): model name,
 * identifier, and logical and physical core counts. The logical count exceeds the physical count
 * when hardware threading is on; for example, 8 physical cores with two threads each give 16
 * logical.
 */
package net.calvevia.bee.rest.admin.client.dto.monitor;

import net.calvevia.bee.rest.admin.client.utils.SystemInfoUtils;

import oshi.hardware.CentralProcessor;

/**
 * 处理器：名称、标识及核数
 */
public class ProcessorDto {
    private String name;
    private String identifier;
    // 逻辑核数
    private Integer logicalProcessorCount;
    // 物理核数
    private Integer physicalProcessorCount;

    public ProcessorDto() {
        final CentralProcessor processor = SystemInfoUtils.getProcessor();
        this.name = processor.getProcessorIdentifier().getName();
        this.identifier = processor.getProcessorIdentifier().getIdentifier();
        this.logicalProcessorCount = processor.getLogicalProcessorCount();
        this.physicalProcessorCount = processor.getPhysicalProcessorCount();
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Integer getLogicalProcessorCount() {
        return logicalProcessorCount;
    }

    public Integer getPhysicalProcessorCount() {
        return physicalProcessorCount;
    }
}
