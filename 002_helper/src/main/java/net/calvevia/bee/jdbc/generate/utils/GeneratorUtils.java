/*
 * Reads generator.yml from the classpath into a new GeneratorDto on every call, using SnakeYAML's
 * type-bound constructor.
 */
package net.calvevia.bee.jdbc.generate.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

import net.calvevia.bee.jdbc.generate.model.GeneratorDto;

/**
 * 生成配置的读取
 */
public class GeneratorUtils {

    private static final String CONFIG = "generator.yml";

    /**
     * 从classpath读入generator.yml
     */
    public static GeneratorDto load() {
        try (InputStream in = GeneratorUtils.class.getClassLoader().getResourceAsStream(CONFIG)) {
            return new Yaml(new Constructor(GeneratorDto.class)).load(in);
        } catch (IOException e) {
            // Only closing the stream can throw a checked IOException here, and it is rethrown
            // unchecked so load declares nothing.
            throw new UncheckedIOException(e);
        }
    }
}
