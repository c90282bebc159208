/*
 * Exposes a Spring Boot actuator endpoint under the id monitor that returns host, JVM and
 * application snapshots on request. A GET with one or more comma-separated MonitorType names is
 * mapped by invoke to a freshly built DTO per type, except for the version instance and the cached
 * application record; unknown names are dropped. At startup init scans the classpath for
 * pom.properties and MANIFEST.MF files and groups their entries by jar name. It then adds them to
 * the Spring environment: one java.class.path source that summarises every jar, plus one source
 * per jar whose name matches the configured Ant patterns.
 */
package net.calvevia.bee.rest.admin.client.endpoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.annotation.PostConstruct;

import net.calvevia.bee.rest.admin.client.dto.jar.JarDto;
import net.calvevia.bee.rest.admin.client.dto.jar.ValueDto;
import net.calvevia.bee.rest.admin.client.dto.monitor.ApplicationDto;
import net.calvevia.bee.rest.admin.client.dto.monitor.ComputerSystemDto;
import net.calvevia.bee.rest.admin.client.dto.monitor.CpuDto;
import net.calvevia.bee.rest.admin.client.dto.monitor.DiskStoreDto;
import net.calvevia.bee.rest.admin.client.dto.monitor.FileSystemDto;
import net.calvevia.bee.rest.admin.client.dto.monitor.JvmMemDto;
import net.calvevia.bee.rest.admin.client.dto.monitor.MemoryDto;
import net.calvevia.bee.rest.admin.client.dto.monitor.NetworkDto;
import net.calvevia.bee.rest.admin.client.dto.monitor.ProcessDto;
import net.calvevia.bee.rest.admin.client.dto.monitor.ProcessorDto;
import net.calvevia.bee.rest.admin.client.dto.monitor.VersionDto;
import net.calvevia.bee.rest.admin.client.utils.DateDistanceUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.endpoint.web.annotation.RestControllerEndpoint;
import org.springframework.boot.actuate.health.HealthEndpoint;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

import oshi.software.os.OperatingSystem;

@Component
@RestControllerEndpoint(id = "monitor")
public class MonitorEndPoint {

    /**
     * Ant-style patterns from management.admin.PathMatchers, e.g. "spring-*.jar"; only jars that
     * match one get their own property source in init. The default is empty, and then checkJarName
     * returns false for every jar.
     */
    @Value("${management.admin.PathMatchers:}")
    private List<String> jarPathMatcher;
    /**
     * Built on the first application request and reused; after that only uptime, status and
     * session count are refreshed.
     */
    private ApplicationDto applicationDto;
    /**
     * The constant names are the request names: invoke uses valueOf, so matching is exact and
     * case-sensitive, e.g. "jvmMem" works but "jvmmem" yields null.
     */
    public enum MonitorType {
        /**
         * 操作系统
         */
        computerSystem,
        /**
         * CPU
         */
        cpu,
        /**
         * 磁盘
         */
        fileSystem,
        /**
         * 物理磁盘
         */
        diskStore,
        /**
         * JVM内存
         */
        jvmMem,
        /**
         * 内存
         */
        memory,
        /**
         * 网络
         */
        network,
        /**
         * CPU
         */
        processor,
        /**
         * 版本
         */
        version,
        /**
         * 应用信息
         */
        application,
        /**
         * 进程
         */
        processe
    }

    /**
     * Session count that application reports; the getter exposes it so other code can update it.
     * init replaces it with a new instance, so a reference taken before startup no longer matches
     * what application reads.
     */
    private AtomicInteger activeHttpSessions = new AtomicInteger(0);
    /**
     * JVM start time, read from the runtime MXBean the first time application runs and used to
     * compute uptime.
     */
    private Date startTime;

    @Autowired
    private HealthEndpoint healthEndpoint;
    @Autowired
    private StandardEnvironment environment;




    public AtomicInteger getActiveHttpSessions() {
        return activeHttpSessions;
    }
    private PathMatcher pathMatcher = new AntPathMatcher();
    /**
     * A single name returns its DTO, or null when the name is unknown or building the DTO fails.
     * Several names, e.g. "cpu,memory", return a map keyed by type name; unknown or failing
     * entries are skipped, and a repeated name keeps its last result.
     */
    @GetMapping({"{name}"})
    public Object invoke(@PathVariable("name") String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        String[] names = name.split(",");
        if (names.length == 1) {
            try {
                return invoke(MonitorType.valueOf(name));
            } catch (Exception e) {
                return null;
            }
        } else {
            Map<String, Object> map = new HashMap<>(0);
            for (String typeName : names) {
                try {
                    MonitorType monitorType = MonitorType.valueOf(typeName);
                    map.put(monitorType.name(), invoke(monitorType));
                } catch (Exception e) {
                    continue;
                }
            }
            return map;
        }

    }
    /**
     * Looks up one process by id; when ProcessDto finds none, an empty ProcessDto is returned
     * instead of null.
     */
    @GetMapping(value = "/process/{id}")
    public Object process(@PathVariable("id") String pid) {
        ProcessDto dto= ProcessDto.getProcesseDto(pid);
        return dto==null?new ProcessDto():dto;
    }

    /**
     * Builds a new snapshot per call for most types; version comes from VersionDto.getInstance,
     * application from the cached record, and processe lists the top 5 processes sorted by CPU.
     */
    Object invoke(MonitorType monitorType){
        switch (monitorType) {
            case memory:
                return new MemoryDto();
            case network:
                return NetworkDto.createNetDtos();
            case version:
                return VersionDto.getInstance();
            case processe:
                return ProcessDto.createProcesseDto(OperatingSystem.ProcessSort.CPU, 5);
            case processor:
                return new ProcessorDto();
            case cpu:
                return new CpuDto();
            case jvmMem:
                return new JvmMemDto();
            case diskStore:
                return DiskStoreDto.createDiskStores();
            case fileSystem:
                return FileSystemDto.createFileSystems();
            case application:
                return application();
            case computerSystem:
                return new ComputerSystemDto();
            default:
                return null;
        }
    }

    /**
     * Fills the static fields from environment properties only once; spring.profiles.active
     * defaults to "dev" when unset, and other missing properties stay null.
     */
    private ApplicationDto application(){
        if(applicationDto==null) {
            startTime=new Date(ManagementFactory.getRuntimeMXBean().getStartTime());
            applicationDto = new ApplicationDto();
            applicationDto.setPid(this.environment.getProperty("PID"));
            applicationDto.setJavaVendor(this.environment.getProperty("java.vendor"));
            applicationDto.setJavaVersion(this.environment.getProperty("java.version"));
            applicationDto.setJavaName(this.environment.getProperty("java.runtime.name"));
            applicationDto.setOsArch(this.environment.getProperty("os.arch"));
            applicationDto.setOsName(this.environment.getProperty("os.name"));
            applicationDto.setOsVersion(this.environment.getProperty("os.version"));
            applicationDto.setUserCountry(this.environment.getProperty("user.country"));
            applicationDto.setUserTimezone(this.environment.getProperty("user.timezone"));
            applicationDto.setProfiles(this.environment.getProperty("spring.profiles.active", "dev"));
            applicationDto.setName(this.environment.getProperty("spring.application.name"));
            applicationDto.setVersion(this.environment.getProperty("git.build.version"));
        }

        // Uptime is recomputed on every call as the distance from startTime to now.
        applicationDto.setSystemUptime(DateDistanceUtils.getDistanceTime(new Date(), startTime));
        applicationDto.setStatus("运行中");
        applicationDto.setActiveHttpSessions(activeHttpSessions.get());
        return applicationDto;
    }


    /**
     * Reads every pom.properties first with "=" as the separator, then every manifest with ": ",
     * merging both into one JarDto per jar name. The TreeMap keeps jars sorted by name, which
     * fixes the order in which their property sources are appended.
     */
    @PostConstruct
    public void init() {
        this.activeHttpSessions = new AtomicInteger(0);
        Map<String, JarDto> jarDtoMap = new TreeMap<>();
        try {
            Enumeration<URL> en = Thread.currentThread().getContextClassLoader().getResources("META-INF/MANIFEST.MF");
            ResourcePatternResolver resourceLoader = new PathMatchingResourcePatternResolver();
            Resource[] source = resourceLoader.getResources("classpath*:/META-INF/**/pom.properties");
            for (Resource resource : source) {
                loadProperties(resource.getURL(), jarDtoMap, "=");
            }
            while (en.hasMoreElements()) {
                URL url = en.nextElement();
                loadProperties(url, jarDtoMap, ": ");
            }
            // Summary source named java.class.path, appended last so that earlier sources take
            // precedence over it. It is loaded from classpath:empty.properties; if that fails, the
            // IOException ends init here and is only printed.
            ResourcePropertySource jarPropertySource = new ResourcePropertySource("java.class.path", "classpath:empty.properties");
            this.environment.getPropertySources().addLast(jarPropertySource);

            for (Map.Entry<String, JarDto> stringJarDtoEntry : jarDtoMap.entrySet()) {
                ResourcePropertySource propertySource = new ResourcePropertySource(stringJarDtoEntry.getValue().getJarName(), "classpath:empty.properties");
                for (ValueDto property : stringJarDtoEntry.getValue().getProperties()) {
                    propertySource.getSource().put(property.getKey(), property.getValue());
                }
                // Each jar maps to "【build time】Created-By Build-Jdk", where build time is the
                // lastModifiedTime entry formatted as yyyy-MM-dd HH:mm:ss; a missing entry counts
                // as "0", which formats as the epoch.
                jarPropertySource.getSource().put(stringJarDtoEntry.getValue().getJarName(), "【" + DateFormatUtils.format(Long.parseLong((String)propertySource.getSource().getOrDefault("lastModifiedTime", "0")), "yyyy-MM-dd HH:mm:ss") + "】" + propertySource.getSource().getOrDefault("Created-By", "") + " " + propertySource.getSource().getOrDefault("Build-Jdk", ""));
                // The per-jar source is always built to feed the summary above, but it enters the
                // environment only when checkJarName accepts the name.
                if (this.checkJarName(stringJarDtoEntry.getValue().getJarName())) {
                    this.environment.getPropertySources().addLast(propertySource);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first pattern that matches the whole jar name.
     */
    private boolean checkJarName(String jarName) {
        for (String jarPrefix : this.jarPathMatcher) {
            if (pathMatcher.match(jarPrefix, jarName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A URL file part such as "file:/app/lib/x.jar!/META-INF/MANIFEST.MF" is cut at the last "!"
     * to "file:/app/lib/x.jar". Its path feeds lastModifiedTime, and its last segment "x.jar"
     * becomes the key. Nested entries like "file:/app.jar!/BOOT-INF/lib/x.jar!/META-INF/..." keep
     * one "!" and take the jar-entry branch. A resource outside a jar has no "!", so substring
     * throws and the catch skips it; any other error is also swallowed.
     */
    private void loadProperties(URL url, Map<String, JarDto> jarDtoMap, String splitTag) {
        try {
            String uri = url.getFile();
            uri = uri.substring(0, uri.lastIndexOf("!"));
            Long lastModifiedTime = lastModifiedTime(uri.replace("file:",""));
            uri = uri.substring(uri.lastIndexOf("/") + 1);
            JarDto jarDto = jarDtoMap.get(uri);
            // The first resource for a jar creates its entry with lastModifiedTime as the first
            // property; later resources only append their properties to it.
            if (jarDto == null) {
                jarDto = new JarDto();
                jarDto.setJarName(uri);
                List<ValueDto> properties = new ArrayList<>();
                ValueDto dto = new ValueDto();
                dto.setKey("lastModifiedTime");
                dto.setValue(lastModifiedTime.toString());
                properties.add(dto);
                jarDto.setProperties(properties);
                try (InputStream is = url.openStream(); BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                    loadProperties(br, splitTag, properties);
                }
                jarDtoMap.put(uri, jarDto);
            } else {
                jarDto.setJarName(uri);
                try (InputStream is = url.openStream(); BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                    loadProperties(br, splitTag, jarDto.getProperties());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A plain path gives the file's creation time, or lastModified when the attributes cannot be
     * read. A path with one "!" opens the outer jar and returns the time of the first entry whose
     * name ends the inner path, e.g. "BOOT-INF/lib/x.jar" for "/BOOT-INF/lib/x.jar". No match, a
     * failure to open the jar, or more than one "!" returns 0.
     */
    private Long lastModifiedTime(String filePath){
        if(!filePath.contains("!")) {
            File file=new File(filePath);
            try {
                Path path = Paths.get(filePath);
                BasicFileAttributeView basicview = Files.getFileAttributeView(path,
                        BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
                BasicFileAttributes attr;
                attr = basicview.readAttributes();
                return attr.creationTime().toMillis();
            } catch (Exception e) {
            }
            return file.lastModified();
        }else if(filePath.split("!").length==2){
            String[] filePaths=filePath.split("!");
            try (JarFile file =  new JarFile(filePaths[0])) {
                for (Enumeration<JarEntry> enu = file.entries(); enu.hasMoreElements(); ) {
                    JarEntry element = enu.nextElement();
                    String name = element.getName();
                    if(filePaths[1].endsWith(name)) {
                        return element.getTime();
                    }
                }
            } catch (IOException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * In "=" mode each non-comment line becomes a key and value split at "=", so a value
     * containing "=" keeps only the part before its first "=". A line with no "=", or with nothing
     * after it, throws; the caller's catch then ends that resource and keeps the entries already
     * added.
     */
    private void loadProperties(BufferedReader br, String splitTag, List<ValueDto> properties) throws IOException {
        String line;
        if ("=".equals(splitTag)) {
            while ((line = br.readLine()) != null) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] keyValue = line.split(splitTag);
                ValueDto valueDto = new ValueDto();
                valueDto.setKey(keyValue[0]);
                valueDto.setValue(keyValue[1]);
                properties.add(valueDto);
            }
        } else {
            ValueDto valueDto = null;
            while ((line = br.readLine()) != null) {
                if (org.apache.commons.lang3.StringUtils.isEmpty(line)) {
                    continue;
                }
                // In manifest mode a line containing ": " starts a new entry; a line without it is
                // appended to the previous value as a continuation.
                if (line.contains(splitTag)) {
                    // Export-Package, Import-Package and Include-Resource entries are removed when
                    // the next key starts; one of these that ends the manifest stays in the list.
                    boolean dropPrevious = valueDto != null && ("Export-Package".equals(valueDto.getKey()) || "Import-Package".equals(valueDto.getKey()) || "Include-Resource".equals(valueDto.getKey()));
                    if (dropPrevious) {
                        properties.remove(valueDto);
                    }
                    String[] keyValue = line.split(splitTag);
                    valueDto = new ValueDto();
                    valueDto.setKey(keyValue[0]);
                    if (keyValue.length == 1) {
                        valueDto.setValue("");
                    } else {
                        valueDto.setValue(keyValue[1]);
                    }
                    properties.add(valueDto);
                } else {
                    // A continuation that comes before any key has no entry to extend;
                    // requireNonNull throws, and the caller drops the rest of that resource.
                    valueDto.setValue(Objects.requireNonNull(valueDto).getValue() + line);
                }
            }
        }
    }
}
