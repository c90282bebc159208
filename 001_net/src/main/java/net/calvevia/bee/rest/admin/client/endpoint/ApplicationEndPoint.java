/*
 * Serves a Spring Boot actuator endpoint with id "application". It reports request timing and
 * status counts read from a LocalMeterRegistry, and it manages which handler methods have their
 * call trees recorded. On first need, init scans every RequestMappingHandlerMapping and
 * ServletRegistrationBean in the context, putting eligible handler methods into
 * ConstantUtils.MONITOR_CLASSS and all URI patterns into REGISTRY_URIS. The methodClassName
 * overloads that take a list add selected methods to the static MONITORED_METHODS map. The detail
 * handlers turn each entry's queued call records into nested ResponseMethodTimeDto trees. A daemon
 * scheduler removes entries whose lastTime has aged past EXPIRE.
 */
package net.calvevia.bee.rest.admin.client.endpoint;

import io.micrometer.core.instrument.LocalMeterRegistry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.calvevia.bee.rest.admin.client.aop.DynamicAdvice;
import net.calvevia.bee.rest.admin.client.aop.DynamicPointcut;
import net.calvevia.bee.rest.admin.client.dto.application.MethodMonitorTimeDto;
import net.calvevia.bee.rest.admin.client.dto.application.MethodTimeDto;
import net.calvevia.bee.rest.admin.client.dto.application.MonitorMethodTimeDto;
import net.calvevia.bee.rest.admin.client.dto.application.ResponseMethodTimeDto;
import net.calvevia.bee.rest.admin.client.dto.application.ResponseStatusDto;
import net.calvevia.bee.rest.admin.client.dto.application.ResponseTimeDto;
import net.calvevia.bee.rest.admin.client.utils.ConstantUtils;
import net.calvevia.bee.rest.admin.client.utils.FieldUtils;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.endpoint.web.annotation.RestControllerEndpoint;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Component
@RestControllerEndpoint(id = "application")
public class ApplicationEndPoint {

    /**
     * Holds the methods currently enabled for recording. Keys are the strings accepted by
     * isMonitorMethod. The map is static and concurrent because request threads and the eviction
     * thread both change it.
     */
    private static final Map<String, MonitorMethodTimeDto> MONITORED_METHODS = new ConcurrentHashMap<>();
    /**
     * Filled by init with the handler URI patterns and servlet URL mappings; the sorted skip-list
     * set drops duplicates.
     */
    private static final Set<String> REGISTRY_URIS = new ConcurrentSkipListSet<>();

    /**
     * Age limit in seconds (600, i.e. ten minutes), measured against an entry's lastTime.
     */
    private static final Integer EXPIRE = 600;

    /**
     * BasicThreadFactory formats the %d with a running thread number when it names each thread.
     */
    private static final String CACHE_POOL_KEY = "cache-schedule-pool-%d";

    /**
     * One daemon thread, so the eviction task never keeps the JVM alive on its own.
     */
    private static final ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(
            1, new BasicThreadFactory.Builder()
            .namingPattern(CACHE_POOL_KEY)
            .daemon(true).build());

    // Every minute, evict monitored methods whose last time is older than EXPIRE seconds
    static {
        // The first run happens at once, then every minute. An entry with lastTime t goes at the
        // first run after t + 600 s, so it can live almost eleven minutes. Expired keys are
        // collected first and removed in a second pass.
        executorService.scheduleAtFixedRate(() -> {
            Set<String> expiredKeys = new HashSet<>();
            for (Map.Entry<String, MonitorMethodTimeDto> cacheEntry : MONITORED_METHODS.entrySet()) {
                // The cutoff is recomputed for each entry. lastTime must be non-null; every entry
                // created in this class sets it.
                if (cacheEntry.getValue().getLastTime().before(DateUtils.addSeconds(new Date(), -EXPIRE))) {
                    expiredKeys.add(cacheEntry.getKey());
                }
            }
            for (String expiredKey : expiredKeys) {
                MONITORED_METHODS.remove(expiredKey);
            }
        }, 0, 1, TimeUnit.MINUTES);
    }

    /**
     * Supplies getTimeMap and getStatusMap, the per-URI sources for the timing and status
     * handlers.
     */
    @Autowired
    private LocalMeterRegistry localMeterRegistry;
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private DynamicPointcut dynamicPointcut;

    /**
     * Set only after both scans in init finish, so an exception during init leaves it false and
     * the next call scans again.
     */
    private boolean isInit = false;

    public void init() {
        List<ServletRegistrationBean> servletRegistrationBeans = new ArrayList<>(applicationContext.getBeansOfType(ServletRegistrationBean.class).values());
        List<RequestMappingHandlerMapping> requestMappingHandlerMappings = new ArrayList<>(applicationContext.getBeansOfType(RequestMappingHandlerMapping.class).values());
        for (RequestMappingHandlerMapping requestMappingHandlerMapping : requestMappingHandlerMappings) {
            for (Map.Entry<RequestMappingInfo, HandlerMethod> entry : requestMappingHandlerMapping.getHandlerMethods().entrySet()) {
                Method method = entry.getValue().getMethod();
                // Only methods whose declaring class passes the package check become enableable,
                // but every mapping's patterns go into REGISTRY_URIS regardless.
                if (dynamicPointcut.checkRequestPackages(method.getDeclaringClass())) {
                    // Key example: method findAll declared on com.example.UserController gives
                    // "com.example.UserController.findAll". Overloads share one key.
                    ConstantUtils.MONITOR_CLASSS.add(method.getDeclaringClass().getCanonicalName() + "." + method.getName());
                }
                REGISTRY_URIS.addAll(entry.getKey().getPatternValues());
            }
        }
        for (ServletRegistrationBean servletRegistrationBean : servletRegistrationBeans) {
            REGISTRY_URIS.addAll(servletRegistrationBean.getUrlMappings());
        }
        isInit = true;
    }

    /**
     * Runs init lazily on first use, so the lookup sees the scanned handler methods.
     */
    private boolean isMonitorMethod(String classMethod) {
        if (!isInit) {
            this.init();
        }
        return ConstantUtils.MONITOR_CLASSS.contains(classMethod);
    }

    /**
     * Both request params are required by default, though either may be empty. classMethod is
     * removed before classMethods is processed. With classMethods="a.B.x" and classMethod="a.B.x",
     * the old entry is dropped and a new one is created, which discards recorded calls and
     * restarts its expiry clock.
     */
    @PostMapping("/methodClassName/{classPath}")
    public Object methodClassName(@PathVariable("classPath") String classPath,
                                  @RequestParam String classMethods,
                                  @RequestParam String classMethod) {
        if (!StringUtils.isEmpty(classMethod)) {
            MONITORED_METHODS.remove(classMethod);
        }
        if (!StringUtils.isEmpty(classMethods)) {
            // Names are not trimmed. In "a.B.x, a.B.y", the second name keeps its leading space,
            // fails isMonitorMethod and is skipped.
            for (String className : classMethods.split(",")) {
                if (!isMonitorMethod(className)) {
                    continue;
                }
                MonitorMethodTimeDto monitorMethodTimeDto = MONITORED_METHODS.get(className);
                // An existing entry is left as is, so enabling it again does not refresh lastTime.
                // putIfAbsent makes the first DTO stored by racing requests win.
                if (monitorMethodTimeDto == null) {
                    monitorMethodTimeDto = new MonitorMethodTimeDto();
                    monitorMethodTimeDto.setFullClassName(className);
                    monitorMethodTimeDto.setLastTime(new Date());
                    MONITORED_METHODS.putIfAbsent(className, monitorMethodTimeDto);
                }
            }
        }
        return "ok";
    }

    /**
     * Returns an empty list when the method is not enabled or was evicted. Each queued list is one
     * call: its first record is the entry, its last is the exit. Time is exit minus entry
     * timestamp in milliseconds; e.g. 1000 and 1250 give 250.
     */
    @GetMapping("/methodClassNameDetail/{classMethod}")
    public List<ResponseMethodTimeDto> methodClassNameDetail(@PathVariable("classMethod") String classMethod) {
        MonitorMethodTimeDto monitorMethodTimeDto = MONITORED_METHODS.get(classMethod);
        if (monitorMethodTimeDto == null) {
            return new ArrayList<>();
        }
        List<ResponseMethodTimeDto> responseMethodTimeDtos = new ArrayList<>();
        // Copies the queue's records into a local list before walking them.
        List<List<MethodTimeDto>> all = new ArrayList<>(monitorMethodTimeDto.getQueue().getAll());
        for (List<MethodTimeDto> methodTimeDtos : all) {
            ResponseMethodTimeDto responseMethodTimeDto = new ResponseMethodTimeDto();
            responseMethodTimeDto.setClassName(methodTimeDtos.get(0).getClassZ().getCanonicalName());
            responseMethodTimeDto.setMethodName(methodTimeDtos.get(0).getMethod().getName());
            responseMethodTimeDto.setLevelType(methodTimeDtos.get(0).getLevel());
            responseMethodTimeDto.setRequestTime(new Date(methodTimeDtos.get(0).getTimestamp()));
            responseMethodTimeDto.setTime(methodTimeDtos.get(methodTimeDtos.size() - 1).getTimestamp() - methodTimeDtos.get(0).getTimestamp());
            responseMethodTimeDto.setType(methodTimeDtos.get(methodTimeDtos.size() - 1).getCallType());
            // With two records or fewer there are no inner calls. Otherwise only the records
            // between the first and last go to the child builder.
            if (methodTimeDtos.size() > 2) {
                this.buildChildResponseMethodTime(methodTimeDtos.subList(1, methodTimeDtos.size() - 1), responseMethodTimeDto);
            }
            responseMethodTimeDtos.add(responseMethodTimeDto);
        }
        return responseMethodTimeDtos;
    }

    // Pairs the enter and exit records of the same method into child nodes, recursing into the records between them
    private void buildChildResponseMethodTime(List<MethodTimeDto> methodTimeDtos, ResponseMethodTimeDto responseMethodTimeDto) {
        Method firstMethod = null;
        int firstIndex = 0;
        // Example trace over methods [A, B, B, A]. Index 0 opens A. B at 1 and 2 differ from A. A
        // at 3 closes the pair, giving child A built from subList(1, 3) = [B, B]. That recursion
        // pairs the two Bs into one grandchild with an empty slice. A record never matched later
        // yields no child.
        for (int i = 0; i < methodTimeDtos.size(); i++) {
            MethodTimeDto methodTimeDto = methodTimeDtos.get(i);
            if (firstMethod == null) {
                firstIndex = i;
                firstMethod = methodTimeDto.getMethod();
            } else {
                // Method.equals compares declaring class, name and parameter types, so overloads
                // are not paired with each other here.
                if (firstMethod.equals(methodTimeDto.getMethod())) {
                    firstMethod = null;
                    ResponseMethodTimeDto responseMethodTimeChildDto = new ResponseMethodTimeDto();
                    responseMethodTimeChildDto.setClassName(methodTimeDtos.get(firstIndex).getClassZ().getCanonicalName());
                    responseMethodTimeChildDto.setMethodName(methodTimeDtos.get(firstIndex).getMethod().getName());
                    responseMethodTimeChildDto.setRequestTime(new Date(methodTimeDtos.get(firstIndex).getTimestamp()));
                    responseMethodTimeChildDto.setTime(methodTimeDtos.get(i).getTimestamp() - methodTimeDtos.get(firstIndex).getTimestamp());
                    responseMethodTimeChildDto.setLevelType(methodTimeDtos.get(firstIndex).getLevel());
                    responseMethodTimeChildDto.setType(methodTimeDtos.get(i).getCallType());
                    // Tests the size of the whole slice, not the sub-slice. An empty or one-record
                    // sub-slice makes the recursive loop add nothing.
                    if (methodTimeDtos.size() > 2) {
                        this.buildChildResponseMethodTime(methodTimeDtos.subList(firstIndex + 1, i), responseMethodTimeChildDto);
                    }
                    responseMethodTimeDto.getChildren().add(responseMethodTimeChildDto);
                }
            }
        }
    }

    @GetMapping("/topFiveTimes")
    public List<ResponseTimeDto> topFiveTimes() {
        Map<String, ResponseTimeDto> responseTimeDtoMap = localMeterRegistry.getTimeMap();
        List<ResponseTimeDto> result = new ArrayList<>(responseTimeDtoMap.values());
        // Sorts a copy, largest first, leaving the registry map unchanged. longValue() drops
        // fractions for floating values, so 3.7 and 3.2 compare equal and keep their map order.
        result.sort((o1, o2) -> Double.compare(o2.getTime().longValue(), o1.getTime().longValue()));
        // Returns at most five entries; fewer when the map is smaller.
        return result.subList(0, Math.min(result.size(), 5));
    }

    /**
     * Adds each bucket across all URIs into a fresh DTO whose other fields stay unset. Two URIs
     * with lessTwoHundred 3 and 5 give 8.
     */
    @GetMapping("/times")
    public ResponseTimeDto times() {
        Map<String, ResponseTimeDto> responseTimeDtoMap = localMeterRegistry.getTimeMap();
        ResponseTimeDto result = new ResponseTimeDto();
        for (ResponseTimeDto value : responseTimeDtoMap.values()) {
            result.getLessTwoHundred().addAndGet(value.getLessTwoHundred().get());
            result.getLessFiveHundred().addAndGet(value.getLessFiveHundred().get());
            result.getLessOneThousand().addAndGet(value.getLessOneThousand().get());
            result.getGreaterOneThousand().addAndGet(value.getGreaterOneThousand().get());
            result.getAll().addAndGet(value.getAll().get());
        }
        return result;
    }

    /**
     * The {className:.*} pattern lets the path variable keep its dots, so "a.B.x" arrives whole.
     * It builds the same trees as methodClassNameDetail and accepts GET and POST.
     */
    @RequestMapping(method = {RequestMethod.GET, RequestMethod.POST}, value = "/method/{className:.*}")
    @ResponseBody
    public Object methodClassName(@PathVariable String className) {
        MonitorMethodTimeDto monitorMethodTimeDto = MONITORED_METHODS.get(className);
        if (monitorMethodTimeDto == null) {
            return new ArrayList<>();
        }
        List<ResponseMethodTimeDto> responseMethodTimeDtos = new ArrayList<>();
        List<List<MethodTimeDto>> all = new ArrayList<>(monitorMethodTimeDto.getQueue().getAll());
        for (List<MethodTimeDto> methodTimeDtos : all) {
            ResponseMethodTimeDto responseMethodTimeDto = new ResponseMethodTimeDto();
            responseMethodTimeDto.setClassName(methodTimeDtos.get(0).getClassZ().getCanonicalName());
            responseMethodTimeDto.setMethodName(methodTimeDtos.get(0).getMethod().getName());
            responseMethodTimeDto.setLevelType(methodTimeDtos.get(0).getLevel());
            responseMethodTimeDto.setRequestTime(new Date(methodTimeDtos.get(0).getTimestamp()));
            responseMethodTimeDto.setTime(methodTimeDtos.get(methodTimeDtos.size() - 1).getTimestamp() - methodTimeDtos.get(0).getTimestamp());
            responseMethodTimeDto.setType(methodTimeDtos.get(methodTimeDtos.size() - 1).getCallType());
            if (methodTimeDtos.size() > 2) {
                this.buildChildResponseMethodTime(methodTimeDtos.subList(1, methodTimeDtos.size() - 1), responseMethodTimeDto);
            }
            responseMethodTimeDtos.add(responseMethodTimeDto);
        }
        return responseMethodTimeDtos;
    }

    /**
     * Returns an empty map when there are no status entries; otherwise it has keys "1xx" to "5xx".
     */
    @GetMapping("/status")
    public Map<String, Long> status() {
        Map<String, Long> map = new HashMap<>();
        for (Map.Entry<String, ResponseStatusDto> entry : localMeterRegistry.getStatusMap().entrySet()) {
            ResponseStatusDto statusDto = entry.getValue();
            // Reads AtomicLong fields s1 to s5 by name through FieldUtils and sums them per class.
            // Two URIs with s2 of 10 and 4 give "2xx" = 14. requireNonNull throws if a lookup
            // yields null.
            for (int i = 1; i < 6; i++) {
                String key = i + "xx";
                Long count = map.get(key);
                if (count == null) {
                    map.put(key, Objects.requireNonNull((AtomicLong) FieldUtils.getFieldValue("s" + i, statusDto)).longValue());
                } else {
                    map.put(key, count + Objects.requireNonNull((AtomicLong) FieldUtils.getFieldValue("s" + i, statusDto)).longValue());
                }
            }
        }
        return map;
    }

    @GetMapping("/topFiveStatus")
    public List<ResponseStatusDto> topFiveStatus() {
        List<ResponseStatusDto> responseStatusDtos = new ArrayList<>(localMeterRegistry.getStatusMap().values());
        // Orders a copy by total count, largest first.
        responseStatusDtos.sort((o1, o2) -> (int) (o2.getAll().get() - o1.getAll().get()));
        return responseStatusDtos.size() > 5 ? responseStatusDtos.subList(0, 5) : responseStatusDtos;
    }

    @GetMapping("/responseList")
    public List<Map<String, Object>> responseList() {
        Map<String, ResponseTimeDto> responseTimeDtoMap = localMeterRegistry.getTimeMap();
        List<Map<String, Object>> result = new ArrayList<>();
        List<ResponseStatusDto> responseStatusDtos = new ArrayList<>(localMeterRegistry.getStatusMap().values());
        // Joins the time and status entries on equal URI, adding one map per matching pair. A URI
        // present in only one registry map is left out. getUri must be non-null on time entries.
        for (ResponseTimeDto responseTimeDto : responseTimeDtoMap.values()) {
            for (ResponseStatusDto responseStatusDto : responseStatusDtos) {
                if (responseTimeDto.getUri().equals(responseStatusDto.getUri())) {
                    Map<String, Object> map = new HashMap<>(0);
                    result.add(map);
                    map.put("uri", responseTimeDto.getUri());
                    map.put("responseStatusDto", responseStatusDto);
                    map.put("responseTimeDto", responseTimeDto);
                }
            }
        }
        return result;
    }

    @GetMapping("/methods")
    public Object methods(@RequestParam String searchValue) {
        // Runs init first, because this handler reads MONITOR_CLASSS directly instead of going
        // through isMonitorMethod.
        if (!isInit) {
            this.init();
        }
        Map<String, Map<String, Boolean>> methodsByClass = new TreeMap<>();
        for (String method : ConstantUtils.MONITOR_CLASSS) {
            // An empty searchValue lists everything; otherwise the trimmed text must appear in the
            // full key.
            if (StringUtils.isEmpty(searchValue) || method.contains(searchValue.trim())) {
                // Splits at the last dot: "a.B.x" files method "x" under class "a.B". TreeMaps
                // keep classes and methods in alphabetical order.
                int index = method.lastIndexOf(".");
                String className = method.substring(0, index);
                String methodName = method.substring(index + 1);
                Map<String, Boolean> map = methodsByClass.computeIfAbsent(className, k -> new TreeMap<>());
                map.put(methodName, false);
                MonitorMethodTimeDto monitorMethodTimeDto = MONITORED_METHODS.get(method);
                // true marks a method that is currently enabled, i.e. present in
                // MONITORED_METHODS.
                if (monitorMethodTimeDto != null) {
                    map.put(methodName, true);
                }
            }
        }
        return methodsByClass;
    }

    /**
     * Takes the method names as a JSON body list, and classMethod is optional. The remove-then-add
     * order and skip rules match the comma-separated variant.
     */
    @RequestMapping(method = {RequestMethod.GET, RequestMethod.POST}, value = "/method/classNames")
    public Object methodClassName(@RequestBody List<String> classNames,
                                  @RequestParam(required = false) String classMethod) {
        if (!StringUtils.isEmpty(classMethod)) {
            MONITORED_METHODS.remove(classMethod);
        }
        if (!CollectionUtils.isEmpty(classNames)) {
            for (String className : classNames) {
                if (!isMonitorMethod(className)) {
                    continue;
                }
                MonitorMethodTimeDto monitorMethodTimeDto = MONITORED_METHODS.get(className);
                if (monitorMethodTimeDto == null) {
                    monitorMethodTimeDto = new MonitorMethodTimeDto();
                    monitorMethodTimeDto.setFullClassName(className);
                    monitorMethodTimeDto.setLastTime(new Date());
                    MONITORED_METHODS.putIfAbsent(className, monitorMethodTimeDto);
                }
            }
        }
        return "ok";
    }

    @GetMapping("/methodTimes")
    public List<MethodMonitorTimeDto> methodTimes(@RequestParam String searchValue, @RequestParam DynamicAdvice.LevelType selectValue) {
        List<MethodMonitorTimeDto> methodMonitorTimeDtos = new ArrayList<>();
        for (Map.Entry<String, MethodMonitorTimeDto> entry : ConstantUtils.METHOD_MONITOR_CLASSS.entrySet()) {
            // A null selectValue or searchValue turns off that filter. Unlike methods, searchValue
            // is not trimmed here.
            boolean matches = (selectValue == null || entry.getValue().getLevelType().equals(selectValue))
                    && (searchValue == null || entry.getKey().contains(searchValue));
            if (matches) {
                methodMonitorTimeDtos.add(entry.getValue());
            }
        }
        return methodMonitorTimeDtos;
    }

    /**
     * Returns the shared live entry, or null when the method is not enabled or has expired.
     */
    public MonitorMethodTimeDto getMonitorMethodTimeDto(String classFullName) {
        return MONITORED_METHODS.get(classFullName);
    }
}
