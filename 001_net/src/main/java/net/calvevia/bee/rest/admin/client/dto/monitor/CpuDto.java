/*
 * Reports host CPU figures. A class-wide background task samples the cumulative CPU tick counters
 * once a second and turns the change since the previous sample into user, system and idle ratios.
 * Each new instance copies those ratios, plus uptime and load averages. The two static concurrent
 * maps are the only state shared between the sampling thread and constructors. The task starts
 * when the class is first initialized and runs on a daemon thread. Ratios remain null until a
 * second sample shows the tick total rising.
 */
package net.calvevia.bee.rest.admin.client.dto.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.calvevia.bee.rest.admin.client.utils.SystemInfoUtils;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import oshi.hardware.CentralProcessor;
import oshi.hardware.CentralProcessor.TickType;

public class CpuDto {
    private Long uptime;
    // CPU最近1分钟的负载情况
    private Double oneMinute;
    // CPU最近5分钟的负载情况
    private Double fiveMinute;
    // CPU最近15分钟的负载情况
    private Double fifteenMinute;
    // CPU使用率
    private Double usedPrecent;
    // CPU用户空间百分比
    private Double userPrecent;
    // CPU系统空间百分比
    private Double sysPrecent;
    // CPU待机百分比
    private Double idlePrecent;
    /**
     * Holds the previous sample that the next one is compared against: the raw tick count for each
     * of eight TickType names, plus their sum under TOTAL_CPU_KEY.
     */
    private static final Map<String, Long> SYSTEM_CPU_LOAD_TICKS_MAP = new ConcurrentHashMap<>();
    /**
     * Holds the latest user, system and idle ratios, from 0 to 1 and not multiplied by 100. Each
     * entry is overwritten on every successful comparison.
     */
    private static final Map<String, Double> CPU_PRESENT = new ConcurrentHashMap<>();
    private final static String TOTAL_CPU_KEY = "totalCpu";
    /**
     * The thread factory uses this as its naming pattern. It contains no format specifiers, so the
     * sampling thread is named exactly "totalCpu".
     */
    private final static String CPU_SCHEDULE_POOL_KEY = TOTAL_CPU_KEY;
    private final static String USER_PRESENT = "userPrecent";
    private final static String SYS_PRESENT = "sysPrecent";
    private final static String IDLE_PRESENT = "idlePrecent";
    /**
     * Asks for three load averages, which the constructor reads into the 1, 5 and 15 minute fields
     * in that order.
     */
    private final static Integer LOAD_AVERAGE_LENGTH = 3;

    // 每秒采样一次CPU ticks，与上次采样比较得出各项百分比
    static {
        // A single daemon thread runs the sampler, so it never blocks JVM shutdown and no two
        // samples touch the tick map at the same time.
        ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1,
                new BasicThreadFactory.Builder().namingPattern(CPU_SCHEDULE_POOL_KEY).daemon(true)
                        .build());
        // The first run happens immediately and later runs follow every second.
        executorService.scheduleAtFixedRate(() -> {
            // Reads ticks counted since boot, indexed by TickType.getIndex(), in one call so all
            // counters come from the same moment.
            long[] ticks = SystemInfoUtils.getProcessor().getSystemCpuLoadTicks();
            Long prevUser = SYSTEM_CPU_LOAD_TICKS_MAP.get(TickType.USER.name());
            // A stored USER entry means an earlier sample exists. On the very first run it is
            // null, and the else branch only records a baseline.
            if (prevUser != null) {
                final Long prevSys = SYSTEM_CPU_LOAD_TICKS_MAP.get(TickType.SYSTEM.name());
                final Long prevIdle = SYSTEM_CPU_LOAD_TICKS_MAP.get(TickType.IDLE.name());
                // All previous values must be read before the puts below overwrite them with the
                // current sample.
                final Long prevTotalCpu = SYSTEM_CPU_LOAD_TICKS_MAP.get(TOTAL_CPU_KEY);
                Long user = ticks[TickType.USER.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.USER.name(), user);
                Long nice = ticks[TickType.NICE.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.NICE.name(), nice);
                Long sys = ticks[TickType.SYSTEM.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.SYSTEM.name(), sys);
                Long idle = ticks[TickType.IDLE.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.IDLE.name(), idle);
                Long iowait = ticks[TickType.IOWAIT.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.IOWAIT.name(), iowait);
                Long irq = ticks[TickType.IRQ.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.IRQ.name(), irq);
                Long softirq = ticks[TickType.SOFTIRQ.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.SOFTIRQ.name(), softirq);
                Long steal = ticks[TickType.STEAL.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.STEAL.name(), steal);
                // The total sums all eight tick types, so the user, system and idle ratios need
                // not add up to 1. Nice, iowait, irq, softirq and steal account for the rest.
                Long totalCpu = user + nice + sys + idle + iowait + irq + softirq + steal;
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TOTAL_CPU_KEY, totalCpu);
                // Skips the update when no ticks have elapsed, which avoids dividing by zero and
                // keeps the old ratios. Example: previous user 1000 and total 5000, now user 1300
                // and total 6000, gives a user ratio of 300 / 1000 = 0.3.
                if (totalCpu > prevTotalCpu) {
                    CPU_PRESENT.put(USER_PRESENT, 1.0 * (user - prevUser) / (totalCpu - prevTotalCpu));
                    CPU_PRESENT.put(SYS_PRESENT, 1.0 * (sys - prevSys) / (totalCpu - prevTotalCpu));
                    CPU_PRESENT.put(IDLE_PRESENT, 1.0 * (idle - prevIdle) / (totalCpu - prevTotalCpu));
                }
            } else {
                // Stores the same counters and total as the branch above to serve as the baseline,
                // but computes no ratios.
                Long user = ticks[TickType.USER.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.USER.name(), user);
                Long nice = ticks[TickType.NICE.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.NICE.name(), nice);
                Long sys = ticks[TickType.SYSTEM.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.SYSTEM.name(), sys);
                Long idle = ticks[TickType.IDLE.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.IDLE.name(), idle);
                Long iowait = ticks[TickType.IOWAIT.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.IOWAIT.name(), iowait);
                Long irq = ticks[TickType.IRQ.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.IRQ.name(), irq);
                Long softirq = ticks[TickType.SOFTIRQ.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.SOFTIRQ.name(), softirq);
                Long steal = ticks[TickType.STEAL.getIndex()];
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TickType.STEAL.name(), steal);
                Long totalCpu = user + nice + sys + idle + iowait + irq + softirq + steal;
                SYSTEM_CPU_LOAD_TICKS_MAP.put(TOTAL_CPU_KEY, totalCpu);
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Takes a snapshot of the sampler's latest ratios and fresh operating-system readings. No tick
     * arithmetic happens here.
     */
    public CpuDto() {
        final CentralProcessor processor = SystemInfoUtils.getProcessor();
        this.uptime = SystemInfoUtils.getOperatingSystem().getSystemUptime();
        // Each of these three may be null if the sampler has not yet produced a ratio.
        this.userPrecent = CPU_PRESENT.get(USER_PRESENT);
        this.sysPrecent = CPU_PRESENT.get(SYS_PRESENT);
        this.idlePrecent = CPU_PRESENT.get(IDLE_PRESENT);
        // The constructor sets this to 0.0 instead of deriving it from the sampled ratios. Only
        // the setter changes it.
        this.usedPrecent = 0.0;
        double[] loadAverage = processor.getSystemLoadAverage(LOAD_AVERAGE_LENGTH);
        // The load fields stay null unless exactly three averages come back. A null or shorter
        // array leaves all three unset.
        if (loadAverage != null && loadAverage.length == LOAD_AVERAGE_LENGTH) {
            this.oneMinute = loadAverage[0];
            this.fiveMinute = loadAverage[1];
            this.fifteenMinute = loadAverage[2];
        }
    }

    public Long getUptime() {
        return uptime;
    }

    public void setUptime(Long uptime) {
        this.uptime = uptime;
    }

    public Double getOneMinute() {
        return oneMinute;
    }

    public void setOneMinute(Double oneMinute) {
        this.oneMinute = oneMinute;
    }

    public Double getFiveMinute() {
        return fiveMinute;
    }

    public void setFiveMinute(Double fiveMinute) {
        this.fiveMinute = fiveMinute;
    }

    public Double getFifteenMinute() {
        return fifteenMinute;
    }

    public void setFifteenMinute(Double fifteenMinute) {
        this.fifteenMinute = fifteenMinute;
    }

    public Double getUsedPrecent() {
        return usedPrecent;
    }

    public void setUsedPrecent(Double usedPrecent) {
        this.usedPrecent = usedPrecent;
    }

    public Double getUserPrecent() {
        return userPrecent;
    }

    public void setUserPrecent(Double userPrecent) {
        this.userPrecent = userPrecent;
    }

    public Double getSysPrecent() {
        return sysPrecent;
    }

    public void setSysPrecent(Double sysPrecent) {
        this.sysPrecent = sysPrecent;
    }

    public Double getIdlePrecent() {
        return idlePrecent;
    }

    public void setIdlePrecent(Double idlePrecent) {
        this.idlePrecent = idlePrecent;
    }
}
