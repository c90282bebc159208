/*
 * Snapshots each physical disk that OSHI reports: name, model, size, and read and write counts and
 * bytes. The constructor is private, so createDiskStores is the only way to build instances. It
 * walks getHardware().getDiskStores() and wraps each disk in order. The counters reflect the
 * moment of the call, so computing rates needs two snapshots and the time between them.
 */
package net.calvevia.bee.rest.admin.client.dto.monitor;

import java.util.ArrayList;
import java.util.List;

import net.calvevia.bee.rest.admin.client.utils.SystemInfoUtils;

import oshi.hardware.HWDiskStore;

/**
 * 物理磁盘：容量及读写
 */
public class DiskStoreDto {
    private String name;
    private String model;
    private Long size;
    private Long reads;
    private Long readBytes;
    private Long writes;
    private Long writeBytes;

    private DiskStoreDto(HWDiskStore diskStore) {
        this.name = diskStore.getName();
        this.model = diskStore.getModel();
        this.size = diskStore.getSize();
        this.reads = diskStore.getReads();
        this.readBytes = diskStore.getReadBytes();
        this.writes = diskStore.getWrites();
        this.writeBytes = diskStore.getWriteBytes();
    }

    public static List<DiskStoreDto> createDiskStores() {
        List<DiskStoreDto> diskStoreDtos = new ArrayList<>();
        for (HWDiskStore diskStore : SystemInfoUtils.getHardware().getDiskStores()) {
            diskStoreDtos.add(new DiskStoreDto(diskStore));
        }
        // Returns an empty list, not null, when no disks are reported.
        return diskStoreDtos;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public Long getSize() {
        return size;
    }

    public Long getReads() {
        return reads;
    }

    public Long getReadBytes() {
        return readBytes;
    }

    public Long getWrites() {
        return writes;
    }

    public Long getWriteBytes() {
        return writeBytes;
    }
}
