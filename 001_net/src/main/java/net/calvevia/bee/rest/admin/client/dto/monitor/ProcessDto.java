/*
 * Describes operating-system processes through OSHI. createProcesseDto asks the OS for up to limit
 * processes in the given sort order and wraps each one. getProcesseDto looks up a single process
 * by its pid string and returns null when none exists. The private constructor copies the fields,
 * while the public no-argument constructor leaves every field null.
 */
package net.calvevia.bee.rest.admin.client.dto.monitor;

import java.util.ArrayList;
import java.util.List;

import net.calvevia.bee.rest.admin.client.utils.SystemInfoUtils;

import oshi.software.os.OSProcess;
import oshi.software.os.OperatingSystem;

/**
 * 进程：用户、状态、线程数及内存
 */
public class ProcessDto {
    private Integer processId;
    private String name;
    private String user;
    private String state;
    private Integer threadCount;
    // 常驻内存(字节)
    private Long residentSetSize;
    private Long virtualSize;
    // 运行时长(毫秒)
    private Long upTime;

    public ProcessDto() {
    }

    private ProcessDto(OSProcess process) {
        this.processId = process.getProcessID();
        this.name = process.getName();
        this.user = process.getUser();
        // The state is stored as the enum constant's name, so it is returned as plain text.
        this.state = process.getState().name();
        this.threadCount = process.getThreadCount();
        this.residentSetSize = process.getResidentSetSize();
        this.virtualSize = process.getVirtualSize();
        this.upTime = process.getUpTime();
    }

    public static List<ProcessDto> createProcesseDto(OperatingSystem.ProcessSort sort, int limit) {
        List<ProcessDto> processDtos = new ArrayList<>();
        for (OSProcess process : SystemInfoUtils.getOperatingSystem().getProcesses(limit, sort)) {
            processDtos.add(new ProcessDto(process));
        }
        return processDtos;
    }

    public static ProcessDto getProcesseDto(String pid) {
        // Integer.parseInt throws NumberFormatException for a pid such as "abc" or one beyond int
        // range, and this method does not catch it.
        OSProcess process = SystemInfoUtils.getOperatingSystem().getProcess(Integer.parseInt(pid));
        return process == null ? null : new ProcessDto(process);
    }

    public Integer getProcessId() {
        return processId;
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return user;
    }

    public String getState() {
        return state;
    }

    public Integer getThreadCount() {
        return threadCount;
    }

    public Long getResidentSetSize() {
        return residentSetSize;
    }

    public Long getVirtualSize() {
        return virtualSize;
    }

    public Long getUpTime() {
        return upTime;
    }
}
