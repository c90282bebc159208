/*
 * FreeMarker helpers for generation, built on one shared Configuration that reads templates as
 * UTF-8. readDir lists template files as sorted paths relative to a folder, each starting with
 * "/". printFileName renders such a path itself as a template to get the output file name.
 * printFile renders a template file's content into a stream.
 */
package net.calvevia.bee.jdbc.generate.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

/**
 * 模板文件工具
 */
public class FileUtils {

    private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_31);

    static {
        CONFIGURATION.setDefaultEncoding(StandardCharsets.UTF_8.name());
    }

    /**
     * 读取目录下的所有文件
     *
     * @param dir    目录
     * @param filter 过滤, 为空时不过滤
     * @return 相对目录的路径, 以/开头
     */
    public static List<String> readDir(String dir, FileFilter filter) throws IOException {
        Path root = Paths.get(dir);
        try (Stream<Path> paths = Files.walk(root)) {
            // Files.walk descends into subfolders and only regular files pass. A folder tpl
            // holding tpl/java/A.ftl yields "/java/A.ftl" on any system, because separators are
            // turned into '/'.
            return paths.filter(Files::isRegularFile).filter(path -> filter == null || filter.accept(path.toFile()))
                    .map(path -> "/" + root.relativize(path).toString().replace(File.separatorChar, '/'))
                    .sorted().collect(Collectors.toList());
        }
    }

    /**
     * 用模板数据输出文件路径
     */
    public static String printFileName(String filePath, Map<String, Object> data) throws IOException, TemplateException {
        StringWriter writer = new StringWriter();
        // The path string is the template source, not a file to read, so any ${...} placeholders
        // in the name are replaced from data.
        new Template(filePath, filePath, CONFIGURATION).process(data, writer);
        return writer.toString();
    }

    /**
     * 用模板数据输出文件内容, 输出后关闭流
     */
    public static void printFile(String filePath, Map<String, Object> data, OutputStream out) throws IOException, TemplateException {
        try (Reader reader = Files.newBufferedReader(Paths.get(filePath), StandardCharsets.UTF_8);
             Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
            new Template(filePath, reader, CONFIGURATION).process(data, writer);
        }
    }
}
