/*
 * Exposes a Spring Boot actuator endpoint under the id logback that lets an admin list Logback
 * loggers with their effective levels, change levels by package prefix, and browse, page through,
 * tail and download files under the log directory. At startup init derives that directory from the
 * rolling policies Logback reported, and logBaseDir falls back to LOG_HOME plus /logs. Every file
 * request resolves its path through getFile or list, and both reject anything outside that base.
 * Reads are capped at maxSize kilobytes per call, and the range value returned by loadFile or
 * tailFile is the byte offset the client sends back to continue.
 */
package net.calvevia.bee.rest.admin.client.endpoint;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.status.Status;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import net.calvevia.bee.rest.admin.client.dto.log.FileDto;
import net.calvevia.bee.rest.admin.client.dto.log.FileReadDto;
import net.calvevia.bee.rest.admin.client.dto.log.LoggerDto;
import net.calvevia.bee.rest.admin.client.utils.FieldUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.endpoint.web.annotation.RestControllerEndpoint;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Component
@RestControllerEndpoint(id = "logback")
public class LogbackEndPoint {
    /**
     * 定义全局
     */
    private final static String ROOT = "root";
    /**
     * Turns maxSize, which is in kilobytes, into bytes; with the default maxSize of 100, one read
     * covers 100 * 1024 = 102400 bytes.
     */
    private static final Integer BYTES_PER_KB = 1024;
    /**
     * The placeholder default after the colon is the literal "-.", which logBaseDir turns into
     * ".", so the fallback base becomes ./logs.
     */
    @Value("${LOG_HOME:-.}")
    private String logHome;
    /**
     * Directory of the last active rolling log file that init found; while it is empty, logBaseDir
     * uses logHome instead.
     */
    private String managerDir;
    /**
     * 文件大小
     */
    @Value("${management.logback.maxSize:100}")
    private Integer maxSize =100;
    /**
     * Optional injection; downloadFile writes headers and bytes through this field, so that method
     * depends on a response being injected here.
     */
    @Autowired(required = false)
    private HttpServletResponse response;
    /**
     * Scans Logback's status messages for those raised by a TimeBasedRollingPolicy and keeps the
     * directory part of its active file name, e.g. "logs/app/app.log" gives "logs/app"; with
     * several such policies the last one containing a slash wins, and a bare "app.log" changes
     * nothing.
     */
    @PostConstruct
    public void init() {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        managerDir = "";
        for (Status status : loggerContext.getStatusManager().getCopyOfStatusList()) {
            if (status.getOrigin() instanceof TimeBasedRollingPolicy) {
                TimeBasedRollingPolicy policy = (TimeBasedRollingPolicy) status.getOrigin();
                if (policy.getActiveFileName().contains("/")) {
                    managerDir = policy.getActiveFileName().substring(0, policy.getActiveFileName().lastIndexOf("/"));
                }

            }
        }
    }
    /**
     * 获取logger配置
     *
     * @return
     */
    @GetMapping({"/"})
    public List<LoggerDto> call() {
        // Converts each logger the context knows through conventLogger, so a logger without its
        // own level shows the one it inherits.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        List<LoggerDto> loggerDtos = new ArrayList<>();
        List<Logger> loggers = loggerContext.getLoggerList();
        for (Logger logger : loggers) {
            loggerDtos.add(conventLogger(logger));
        }
        return loggerDtos;
    }

    /**
     * Sets the level on every logger whose name starts with packages, or on all loggers when
     * packages is root; Level.toLevel falls back to DEBUG for an unknown name. Matching is a plain
     * string prefix, so "com.foo" also changes "com.foobar".
     */
    @PostMapping({"/{level}"})
    public String level(@PathVariable("level") String level, @RequestParam String packages) {
        try {
            // The value is decoded once more here; if decoding fails, packages stays as received.
            packages = URLDecoder.decode(packages, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        List<Logger> loggers = loggerContext.getLoggerList();
        for (Logger logger : loggers) {
            if (ROOT.equalsIgnoreCase(packages) || logger.getName().startsWith(packages)) {
                logger.setLevel(Level.toLevel(level));
            }
        }
        if (ROOT.equalsIgnoreCase(packages)) {
            return "{'message':'全局日志级别修改为[" + level + "]}'";
        }
        return "'message':'包名[" + packages + "]日志级别修改为[" + level + "]'";
    }

    /**
     * Lists loggers by package and depth: an empty packages returns all, an exact name always
     * matches, and a prefix match is kept only when its dot-separated segment count is at most
     * packageLevel. With packages "com.a" and packageLevel 3, "com.a.b" (3 segments) is listed and
     * "com.a.b.c" (4) is not.
     */
    @PostMapping({"/filter"})
    public List<LoggerDto> filter(@RequestParam Integer packageLevel, @RequestParam String packages) {
        // Zero is treated as no depth limit by substituting 999 segments.
        if (packageLevel == 0) {
            packageLevel = 999;
        }
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        List<Logger> loggers = loggerContext.getLoggerList();
        List<LoggerDto> loggerDtos = new ArrayList<>();
        for (Logger logger : loggers) {
            boolean matches = StringUtils.isEmpty(packages) || logger.getName().equals(packages) || (logger.getName().startsWith(packages) && logger.getName().split("\\.").length < packageLevel + 1);
            if (matches) {
                loggerDtos.add(conventLogger(logger));
            }
        }
        return loggerDtos;
    }

    /**
     * Returns up to about maxSize KB of whole lines, starting at byte offset range, plus the
     * offset to request next. The first line is always taken, even when it is longer than the
     * limit, so each call makes progress; when nothing is read, range is set to the file length to
     * mark the end.
     */
    @PostMapping({"/loadFile"})
    public FileReadDto loadFile(@RequestParam String dir, @RequestParam String fileName, @RequestParam Long fileId, @RequestParam(required = false, defaultValue = "0") Long range) {
        File file = getFile(dir, fileName);
        try (FileInputStream in = new FileInputStream(file); BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
            FileReadDto fileReadDto = new FileReadDto();
            fileReadDto.setFileId(fileId);
            fileReadDto.setSize(file.length());
            StringBuffer sb = new StringBuffer();
            // range是字节偏移，在字节流上跳过
            in.skip(range);
            String str = null;
            Integer bytesRead = 0;
            while ((str = br.readLine()) != null) {
                // Each line counts as its encoded bytes plus one for the newline that readLine
                // removed. With maxSize 100, lines are appended until the running total would pass
                // 102400 bytes; the line that crosses it is subtracted back, so the next call
                // starts on that line.
                bytesRead += str.getBytes().length + 1;
                if (bytesRead > maxSize * BYTES_PER_KB && sb.length() > 0) {
                    bytesRead -= str.getBytes().length + 1;
                    break;
                }
                sb.append(str).append("\r\n");
            }
            fileReadDto.setText(sb.toString());
            if(sb.length()==0){
                fileReadDto.setRange(file.length());
            }else{
                fileReadDto.setRange(range + bytesRead);
            }
            return fileReadDto;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * With range 0 this returns the last maxSize KB of the file and sets range to the file length,
     * so the client can poll for growth; any other range goes to loadFile, which reads onward from
     * that offset.
     */
    @PostMapping({"/tailFile"})
    public FileReadDto tailFile(@RequestParam String dir, @RequestParam String fileName, @RequestParam Long fileId, @RequestParam(required = false, defaultValue = "0") Long range) {
        if (range == 0) {
            File file = getFile(dir, fileName);
            try (FileInputStream in = new FileInputStream(file); BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
                FileReadDto fileReadDto = new FileReadDto();
                fileReadDto.setFileId(fileId);
                fileReadDto.setSize(file.length());
                fileReadDto.setRange(file.length());
                StringBuffer sb = new StringBuffer();
                if (file.length() > maxSize * BYTES_PER_KB) {
                    in.skip(file.length() - (maxSize * BYTES_PER_KB));
                    // The skip usually lands mid-line, so the partial first line is read and
                    // dropped.
                    br.readLine();
                }
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str).append("\r\n");
                }
                fileReadDto.setText(sb.toString());
                return fileReadDto;
            } catch (java.io.IOException e) {
                return null;
            }
        }
            return loadFile(dir, fileName, fileId, range);
    }

    /**
     * Streams the file as an attachment with a UTF-8 encoded filename; a file of length 0, which
     * includes a missing one, sends nothing, and IO errors are only printed.
     */
    @GetMapping({"/downloadFile"})
    public void downloadFile(@RequestParam String dir, @RequestParam String fileName) {
        File file = getFile(dir, fileName);
        if (file.length() > 0L) {
                try {
                    this.response.setContentLength((int) file.length());
                    this.response.setHeader("content-type", "application/octet-stream");
                    this.response.setHeader("content-disposition", "attachment;filename*=utf-8''" + URLEncoder.encode(fileName, "UTF-8"));
                    try (FileInputStream in = new FileInputStream(file)) {
                        StreamUtils.copy(in, this.response.getOutputStream());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Lists the readable, non-hidden entries of dir under the log base, newest first, because the
     * comparator's swapped arguments sort lastModified descending. File type is the text after the
     * last dot, or the whole name when there is no dot; directories get an empty type.
     */
    @PostMapping(value = "/list")
    private List<FileDto> list(@RequestParam String dir) {
        List<FileDto> fileDtos = new ArrayList<>();
        String baseDir = logBaseDir();
        dir = baseDir + dir;
        File file = new File(dir);
        checkInsideBase(baseDir, file);
        if (file.exists()) {
            for (File listFile : file.listFiles()) {
                if (listFile.canRead() && !listFile.isHidden()) {
                    FileDto fileDto = new FileDto();
                    fileDto.setDirectory(listFile.isDirectory());
                    fileDto.setFileName(listFile.getName());
                    fileDto.setLastModified(listFile.lastModified());
                    fileDto.setLength(listFile.length());
                    if (listFile.isFile()) {
                        fileDto.setFileType(listFile.getName().substring(listFile.getName().lastIndexOf(".") + 1));
                    } else {
                        fileDto.setFileType("");
                    }
                    fileDtos.add(fileDto);
                }
            }
        }
        fileDtos.sort((o2, o1) -> o1.getLastModified().compareTo(o2.getLastModified()));
        return fileDtos;
    }

    /**
     * Collects the base names of CSS files under page/static/styles on the classpath, cut at the
     * first dot, so "dark.min.css" yields "dark"; a lookup failure returns whatever was gathered,
     * possibly an empty set.
     */
    @GetMapping(value = "/getCssFile")
    public Set<String> getCssFile() {
        Set<String> baseanmeSet = new HashSet<>();
        PathMatchingResourcePatternResolver pathMatchingResourcePatternResolver = new PathMatchingResourcePatternResolver();
        try {
            Resource[] resources = pathMatchingResourcePatternResolver.getResources("classpath:page/static/styles/*.css");
            for (int i = 0; i < resources.length; i++) {
                Resource resource = resources[i];
                String filePath = resource.getFilename();
                baseanmeSet.add(filePath.substring(0, filePath.indexOf(".")));
            }
        } catch (IOException e) {

        }
        return baseanmeSet;
    }


    /**
     * Appends dir and fileName directly to the base with no separator added, so callers supply the
     * slashes, e.g. dir "/" and "app.log" give "<base>/app.log"; the result is checked against the
     * base before use.
     */
    private File getFile(String dir, String fileName) {
        String baseDir = logBaseDir();
        dir = baseDir + dir;
        File file = new File(dir + fileName);
        checkInsideBase(baseDir, file);
        return file;
    }

    /**
     * Prefers the directory found by init; otherwise it uses LOG_HOME with "-." replaced by "."
     * and "/logs" appended.
     */
    private String logBaseDir() {
        if (!StringUtils.isEmpty(managerDir)) {
            return managerDir;
        }
        return (this.logHome).replace("-.", ".") + "/logs";
    }

    /**
     * Makes both paths absolute and normalized so that ".." segments are resolved before the
     * prefix test; Path.startsWith compares whole path elements, so "logs2" is not inside "logs".
     * Anything outside throws IllegalArgumentException.
     */
    private static void checkInsideBase(String baseDir, File file) {
        Path basePath = Paths.get(baseDir).toAbsolutePath().normalize();
        Path filePath = file.toPath().toAbsolutePath().normalize();
        if (!filePath.startsWith(basePath)) {
            throw new IllegalArgumentException("path outside of log directory");
        }
    }
    /**
     * 转换对象,由于ch.qos.logback.classic.Logger不是bean无法直接返回
     *
     * @param logger
     * @return
     */
    private LoggerDto conventLogger(Logger logger) {
        LoggerDto loggerDto = new LoggerDto();
        loggerDto.setName(logger.getName());
        // A logger without its own level reports the first level set on an ancestor, which is the
        // level Logback applies to it.
        if (logger.getLevel() != null) {
            loggerDto.setLevel(logger.getLevel().levelStr);
        } else {
            loggerDto.setLevel(getParentLevel(logger).levelStr);
        }
        return loggerDto;
    }

    /**
     * Reads the logger's parent through FieldUtils by field name and recurses upward until an
     * ancestor has an explicit level.
     */
    private Level getParentLevel(Logger logger) {
        Logger parent = (Logger) FieldUtils.getFieldValue("parent", logger);
        Level level = parent.getLevel();
        if (level == null) {
            return getParentLevel(parent);
        }
        return level;
    }
}
