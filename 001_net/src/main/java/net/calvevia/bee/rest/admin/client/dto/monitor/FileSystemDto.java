/*
 * Lists every file store the OS reports, with its name, mount point, type, and total and usable
 * space. The private constructor copies one OSFileStore. createFileSystems walks
 * getOperatingSystem().getFileSystem().getFileStores() and returns a new list on each call, empty
 * when no stores are reported. Used space is total minus usable; for example, 500 GB total and 120
 * GB usable gives 380 GB used.
 */
package net.calvevia.bee.rest.admin.client.dto.monitor;

import java.util.ArrayList;
import java.util.List;

import net.calvevia.bee.rest.admin.client.utils.SystemInfoUtils;

import oshi.software.os.OSFileStore;

/**
 * 文件系统：挂载点、类型及空间(字节)
 */
public class FileSystemDto {
    private String name;
    private String mount;
    private String type;
    private Long totalSpace;
    private Long usableSpace;

    private FileSystemDto(OSFileStore fileStore) {
        this.name = fileStore.getName();
        this.mount = fileStore.getMount();
        this.type = fileStore.getType();
        this.totalSpace = fileStore.getTotalSpace();
        this.usableSpace = fileStore.getUsableSpace();
    }

    public static List<FileSystemDto> createFileSystems() {
        List<FileSystemDto> fileSystemDtos = new ArrayList<>();
        for (OSFileStore fileStore : SystemInfoUtils.getOperatingSystem().getFileSystem().getFileStores()) {
            fileSystemDtos.add(new FileSystemDto(fileStore));
        }
        return fileSystemDtos;
    }

    public String getName() {
        return name;
    }

    public String getMount() {
        return mount;
    }

    public String getType() {
        return type;
    }

    public Long getTotalSpace() {
        return totalSpace;
    }

    public Long getUsableSpace() {
        return usableSpace;
    }
}
