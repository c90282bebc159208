/*
 * Micrometer registry that builds step or cumulative meters in the same way as the simple
 * registry, and adds a filter that accepts meter names starting with "http". Each time the
 * "http.server.requests" timer is looked up, it also records per-URI response statistics. The
 * lookup takes the request's timing context from ClientFilter's thread-local, or else from the
 * current servlet request. It reads the context's start time and clock by reflection, derives the
 * elapsed milliseconds, and passes the URI and the first status digit to two synchronized helpers.
 * Those helpers fill shared maps that callers read through the two getters.
 */
package io.micrometer.core.instrument;

import io.micrometer.core.instrument.config.MeterFilter;
import io.micrometer.core.instrument.cumulative.CumulativeCounter;
import io.micrometer.core.instrument.cumulative.CumulativeDistributionSummary;
import io.micrometer.core.instrument.cumulative.CumulativeFunctionCounter;
import io.micrometer.core.instrument.cumulative.CumulativeFunctionTimer;
import io.micrometer.core.instrument.cumulative.CumulativeTimer;
import io.micrometer.core.instrument.distribution.DistributionStatisticConfig;
import io.micrometer.core.instrument.distribution.HistogramGauges;
import io.micrometer.core.instrument.distribution.pause.PauseDetector;
import io.micrometer.core.instrument.internal.DefaultGauge;
import io.micrometer.core.instrument.internal.DefaultLongTaskTimer;
import io.micrometer.core.instrument.internal.DefaultMeter;
import io.micrometer.core.instrument.simple.SimpleConfig;
import io.micrometer.core.instrument.step.StepCounter;
import io.micrometer.core.instrument.step.StepDistributionSummary;
import io.micrometer.core.instrument.step.StepFunctionCounter;
import io.micrometer.core.instrument.step.StepFunctionTimer;
import io.micrometer.core.instrument.step.StepTimer;
import io.micrometer.core.instrument.util.TimeUtils;
import io.micrometer.core.lang.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.ToDoubleFunction;
import java.util.function.ToLongFunction;

import javax.servlet.http.HttpServletRequest;

import net.calvevia.bee.rest.admin.client.config.ClientProperties;
import net.calvevia.bee.rest.admin.client.dto.application.ResponseStatusDto;
import net.calvevia.bee.rest.admin.client.dto.application.ResponseTimeDto;
import net.calvevia.bee.rest.admin.client.interceptor.ClientFilter;
import net.calvevia.bee.rest.admin.client.utils.FieldUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class LocalMeterRegistry extends MeterRegistry {

    /**
     * Injected by Spring after construction; its name is used in timer to skip URIs that contain
     * this client's own name.
     */
    @Autowired
    private ClientProperties clientProperties;

    /**
     * Supplies the mode (step or cumulative) and the step length used by every meter factory
     * method below.
     */
    private final SimpleConfig config;


    public LocalMeterRegistry() {
        this(SimpleConfig.DEFAULT, Clock.SYSTEM);
    }

    /**
     * requireValid fails fast on an invalid config, so the factory methods can rely on a usable
     * step and mode.
     */
    private LocalMeterRegistry(SimpleConfig config, Clock clock) {
        super(clock);
        config.requireValid();
        this.config = config;

        // Registers MeterFilter.acceptNameStartsWith("http"), which marks meters whose name begins
        // with "http" as accepted.
        config().meterFilter(MeterFilter.acceptNameStartsWith("http"));
    }

    /**
     * Finds or creates the URI's entry, adds the elapsed ms to its running total and raises its
     * maximum. It then sets the average to total divided by call count, using integer division:
     * 1000 ms over 3 calls gives 333. Finally it counts the call in one of four latency buckets.
     */
    private synchronized void loadResponseTimeDto(String uri, Long thisTime){
        ResponseTimeDto responseTimeDto = timeMap.get(uri);
        if (responseTimeDto == null){
            responseTimeDto = new ResponseTimeDto();
            responseTimeDto.setUri(uri);
            timeMap.put(uri,responseTimeDto);
        }
        Long total = responseTimeDto.getTotal().addAndGet(thisTime);
        Long maxTime = responseTimeDto.getMaxTime();
        if (thisTime > maxTime){
            responseTimeDto.setMaxTime(thisTime);
        }
        Long all = responseTimeDto.getAll().incrementAndGet();
        responseTimeDto.setTime(total/all);
        // Buckets are half-open: 199 ms counts as under 200, exactly 200 ms falls into the
        // under-500 bucket, and 1000 ms or more lands in the last one.
        if (thisTime < 200){
            responseTimeDto.getLessTwoHundred().incrementAndGet();
        }else if(thisTime < 500){
            responseTimeDto.getLessFiveHundred().incrementAndGet();
        }else if(thisTime < 1000){
            responseTimeDto.getLessOneThousand().incrementAndGet();
        }else{
            responseTimeDto.getGreaterOneThousand().incrementAndGet();
        }
    }

    /**
     * Shares the instance lock with loadResponseTimeDto, because both are synchronized. It counts
     * the call toward the URI's total and then toward the bucket for the status class digit.
     */
    private synchronized void loadResponseStatusDto(String uri,String status){
        ResponseStatusDto responseStatusDto = statusMap.get(uri);
        if (responseStatusDto == null){
            responseStatusDto = new ResponseStatusDto();
            responseStatusDto.setUri(uri);
            statusMap.put(uri,responseStatusDto);
        }
        responseStatusDto.getAll().incrementAndGet();

        // status holds only the first character of the status tag, e.g. "4" for 404; any other
        // value is counted in the total but in no digit bucket.
        if ("1".equals(status)){
            responseStatusDto.getS1().incrementAndGet();
        }else if("2".equals(status)){
            responseStatusDto.getS2().incrementAndGet();
        }else if("3".equals(status)){
            responseStatusDto.getS3().incrementAndGet();
        }else if("4".equals(status)){
            responseStatusDto.getS4().incrementAndGet();
        }else if("5".equals(status)){
            responseStatusDto.getS5().incrementAndGet();
        }
    }


    /**
     * Overrides the package-private lookup, which is why this class sits in Micrometer's package.
     * super creates or fetches the meter, which is returned unchanged, so the statistics below are
     * a side effect of each lookup of the request timer.
     */
    @Override
    Timer timer(Meter.Id id, DistributionStatisticConfig distributionStatisticConfig, PauseDetector pauseDetectorOverride) {
        Timer timer = super.timer(id, distributionStatisticConfig, pauseDetectorOverride);
        if ("http.server.requests".equals(id.getName())){
            try {
                // The thread-local is read and removed together, so a later lookup on the same
                // thread does not reuse this request's context.
                Object value = ClientFilter.LOCAL_TIMING_CONTEXT.get();
                ClientFilter.LOCAL_TIMING_CONTEXT.remove();
                // Without a thread-local value, it falls back to the timing context that Spring
                // Boot's WebMvcMetricsFilter stores as a request attribute. Outside a servlet
                // request the cast or getRequest throws, and the catch below ends the work while
                // the timer is still returned.
                if (value == null){
                    RequestAttributes requestAttribute = RequestContextHolder.getRequestAttributes();
                    HttpServletRequest request = ((ServletRequestAttributes)requestAttribute).getRequest();
                    value = request.getAttribute("org.springframework.boot.actuate.metrics.web.servlet.WebMvcMetricsFilter$TimingContext");
                }
                if (value != null){
                    // Field values are read by reflection by name, so the start time and clock are
                    // those of the sample that began timing this request.
                    Timer.Sample timerSample = (Timer.Sample) FieldUtils.getFieldValue("timerSample",value);
                    long startTime = (Long) FieldUtils.getFieldValue("startTime", timerSample);
                    Clock clock = (Clock) FieldUtils.getFieldValue("clock", timerSample);
                    // Elapsed nanoseconds are converted to milliseconds and then truncated:
                    // 1,999,999 ns becomes 1.999999 ms and then 1.
                    Long thisTime = (long) TimeUtils.nanosToUnit(clock.monotonicTime() - startTime, TimeUnit.MILLISECONDS);
                    String statusKey = null;
                    String uri = null;
                    // Takes the first character of the status tag, e.g. "500" gives "5", and the
                    // uri tag as given.
                    for (Tag tag : timer.getId().getTags()) {
                        if ("status".equals(tag.getKey())) {
                            statusKey = tag.getValue().substring(0, 1);
                        }else if("uri".equals(tag.getKey())){
                            uri = tag.getValue();
                        }
                    }
                    if (!StringUtils.isEmpty(uri)
                            && !uri.contains("/actuator")
                            && !uri.contains("/favicon.ico")
                            && !"root".equalsIgnoreCase(uri)
                            && !"/**".equalsIgnoreCase(uri)
                            && !uri.contains("api-docs")
                            && !uri.contains(clientProperties.getName())
                            && !uri.contains("/admin-ui")
                            && !uri.contains("swagger")){
                        // A status is counted only when a status tag was present, while the time
                        // is recorded for every URI that passed the filter.
                        if (!StringUtils.isEmpty(statusKey)){
                            loadResponseStatusDto(uri, statusKey);
                        }
                        loadResponseTimeDto(uri, thisTime);
                    }
                }
            }catch (Exception e){
            }
        }

        return timer;
    }

    /**
     * Per-URI status counts; the synchronized map is handed out live by getStatusMap, so readers
     * see updates as they happen.
     */
    private final Map<String,ResponseStatusDto> statusMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Per-URI latency statistics, handed out live by getTimeMap.
     */
    private final Map<String,ResponseTimeDto> timeMap = Collections.synchronizedMap(new HashMap<>());

    public Map<String, ResponseStatusDto> getStatusMap(){
        return statusMap;
    }

    public Map<String, ResponseTimeDto> getTimeMap(){
        return timeMap;
    }

    /**
     * Sets histogram expiry to the configured step, so percentile data rotates on the same period
     * as step meters. It then picks the cumulative or step implementation, and any other mode is
     * treated as step.
     */
    @Override
    protected DistributionSummary newDistributionSummary(Meter.Id id, DistributionStatisticConfig distributionStatisticConfig, double scale) {
        distributionStatisticConfig = distributionStatisticConfig.merge(DistributionStatisticConfig.builder()
                .expiry(config.step())
                .build());

        DistributionSummary ds;
        switch (config.mode()) {
            case CUMULATIVE:
                ds = new CumulativeDistributionSummary(id, clock, distributionStatisticConfig, scale, false);
                break;
            case STEP:
            default:
                ds = new StepDistributionSummary(id, clock, distributionStatisticConfig, scale, config.step().toMillis(), false);
                break;
        }

        // Registers the summary's percentile and bucket gauges on this registry under the common
        // naming format.
        HistogramGauges.registerWithCommonFormat(ds, this);

        return ds;
    }

    @Override
    protected Meter newMeter(Meter.Id id, Meter.Type type, Iterable<Measurement> measurements) {
        return new DefaultMeter(id, type, measurements);
    }

    /**
     * Built like the summary, with expiry set to the step and totals kept in seconds from
     * getBaseTimeUnit.
     */
    @Override
    protected Timer newTimer(Meter.Id id, DistributionStatisticConfig distributionStatisticConfig, PauseDetector pauseDetector) {
        distributionStatisticConfig = distributionStatisticConfig.merge(DistributionStatisticConfig.builder()
                .expiry(config.step())
                .build());

        Timer timer;
        switch (config.mode()) {
            case CUMULATIVE:
                timer = new CumulativeTimer(id, clock, distributionStatisticConfig, pauseDetector, getBaseTimeUnit(), false);
                break;
            case STEP:
            default:
                timer = new StepTimer(id, clock, distributionStatisticConfig, pauseDetector, getBaseTimeUnit(),
                        this.config.step().toMillis(), false);
                break;
        }

        HistogramGauges.registerWithCommonFormat(timer, this);

        return timer;
    }

    @Override
    protected <T> Gauge newGauge(Meter.Id id, @Nullable T obj, ToDoubleFunction<T> valueFunction) {
        return new DefaultGauge<>(id, obj, valueFunction);
    }

    /**
     * Step counters report the count of the last completed step; cumulative ones report the
     * running total.
     */
    @Override
    protected Counter newCounter(Meter.Id id) {
        switch (config.mode()) {
            case CUMULATIVE:
                return new CumulativeCounter(id);
            case STEP:
            default:
                return new StepCounter(id, clock, config.step().toMillis());
        }
    }

    /**
     * Long task timers have no step variant here, so the mode is not consulted.
     */
    @Override
    protected LongTaskTimer newLongTaskTimer(Meter.Id id, DistributionStatisticConfig distributionStatisticConfig) {
        DefaultLongTaskTimer ltt = new DefaultLongTaskTimer(id, clock, getBaseTimeUnit(), distributionStatisticConfig, false);

        HistogramGauges.registerWithCommonFormat(ltt, this);

        return ltt;
    }

    @Override
    protected <T> FunctionTimer newFunctionTimer(Meter.Id id, T obj, ToLongFunction<T> countFunction,
                                                 ToDoubleFunction<T> totalTimeFunction, TimeUnit totalTimeFunctionUnit) {
        switch (config.mode()) {
            case CUMULATIVE:
                return new CumulativeFunctionTimer<>(id, obj, countFunction, totalTimeFunction, totalTimeFunctionUnit,
                        getBaseTimeUnit());
            case STEP:
            default:
                return new StepFunctionTimer<>(id, clock, config.step().toMillis(), obj, countFunction, totalTimeFunction,
                        totalTimeFunctionUnit, getBaseTimeUnit());
        }
    }

    @Override
    protected <T> FunctionCounter newFunctionCounter(Meter.Id id, T obj, ToDoubleFunction<T> countFunction) {
        switch (config.mode()) {
            case CUMULATIVE:
                return new CumulativeFunctionCounter<>(id, obj, countFunction);
            case STEP:
            default:
                return new StepFunctionCounter<>(id, clock, config.step().toMillis(), obj, countFunction);
        }
    }

    /**
     * Seconds is the unit in which the timers built here report totals and maxima.
     */
    @Override
    protected TimeUnit getBaseTimeUnit() {
        return TimeUnit.SECONDS;
    }

    /**
     * Expiry from the step takes precedence, and merge fills the remaining unset fields from
     * DistributionStatisticConfig.DEFAULT.
     */
    @Override
    protected DistributionStatisticConfig defaultHistogramConfig() {
        return DistributionStatisticConfig.builder()
                .expiry(config.step())
                .build()
                .merge(DistributionStatisticConfig.DEFAULT);
    }

}
