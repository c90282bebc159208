/*
 * Integration tests that recreate two tables before each test, run TemplateHelper for one named
 * table into a temporary target directory, and then inspect the generated Java with JavaParser and
 * the mapper XML as plain text. All setup statements go through one pooled DataSource built from
 * the datasource section of generator.yml, so every test starts from the same schema even after
 * the append test adds a column. The cases cover table selection, a center with no datasource of
 * its own, append-mode merging that keeps hand-written code and annotations, and the no-argument
 * build that reads generator.yml.
 */
package net.calvevia.bee.jdbc.generate.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.util.FileSystemUtils;

import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;

import net.calvevia.bee.jdbc.generate.model.CenterDto;
import net.calvevia.bee.jdbc.generate.model.DatasourceDto;
import net.calvevia.bee.jdbc.generate.model.GeneratorDto;
import net.calvevia.bee.jdbc.generate.utils.GeneratorUtils;
import net.calvevia.bee.jdbc.tools.common.utils.DataSourceUtils;

/**
 * 从MariaDB的test库生成代码, 数据源见generator.yml
 */
class TemplateHelperTest {

    /**
     * The leading slash lets this be appended to a target path string; Path.resolve needs it
     * without the slash, hence the substring(1) calls.
     */
    private static final String ENTITY = "/src/main/java/net/t002/entity/";

    /**
     * Read once for the class; each test still loads its own copy through config so changing the
     * target does not leak between tests.
     */
    private static final DatasourceDto DB = GeneratorUtils.load().getDatasource();

    /**
     * One pool built from the configured URL and credentials serves every setup statement in this
     * class.
     */
    private static final DataSource DATA_SOURCE = DataSourceUtils.createDataSource(DB.getUrl(), DB.getUsername(), DB.getPassword());

    /**
     * Runs the statements in order on a single statement object; the first failure stops the rest
     * and propagates.
     */
    private static void run(String... sqls) throws SQLException {
        try (Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement()) {
            for (String sql : sqls) {
                statement.execute(sql);
            }
        }
    }

    /**
     * Parses the generated entity source below target and returns its top-level class, failing if
     * either the file or the class is missing.
     */
    private static ClassOrInterfaceDeclaration parse(Path target, String className) throws Exception {
        return StaticJavaParser.parse(target.resolve(ENTITY.substring(1) + className + ".java")).getClassByName(className).orElseThrow();
    }

    /**
     * Redirects output into the test's temporary folder so generated files never mix between
     * tests.
     */
    private static GeneratorDto config(Path target) {
        GeneratorDto dto = GeneratorUtils.load();
        dto.getTemplate().setTarget(target.toString());
        return dto;
    }

    @BeforeEach
    void tables() throws SQLException {
        run("drop table if exists t002_user", "drop table if exists t002_other",
                "create table t002_user (id bigint auto_increment primary key, user_name varchar(50) comment 'name', price decimal(10,2), created datetime) comment 'user'",
                "create table t002_other (id int primary key)");
    }

    @Test
    void generatesEntityAndMapperOfTheNamedTableOnly(@TempDir Path target) throws Exception {
        // bigint must map to Long, varchar to String and datetime to java.util.Date, and user_name
        // must become userName in both the entity and the mapper.
        TemplateHelper.build(config(target)).generateByAllTable("t002_user");

        ClassOrInterfaceDeclaration user = parse(target, "User");
        assertEquals("Long", user.getFieldByName("id").orElseThrow().getElementType().asString());
        assertEquals("String", user.getFieldByName("userName").orElseThrow().getElementType().asString());
        assertEquals("java.util.Date", user.getFieldByName("created").orElseThrow().getElementType().asString());
        String xml = Files.readString(target.resolve("src/main/resources/mapper/UserMapper.xml"));
        assertTrue(xml.contains("values (#{id}, #{userName}, #{price}, #{created})"), xml);
        assertTrue(xml.contains("where id = #{id}"), xml);
        // The missing Other.java shows the table argument filters out every other table.
        assertFalse(new File(target + ENTITY + "Other.java").exists());
    }

    @Test
    void generatesNamedTableOfCenterWithoutOwnDatasource(@TempDir Path target) throws Exception {
        // A center with only a port and a module, and no datasource set, must not stop the named
        // table from being generated.
        GeneratorDto dto = config(target);
        CenterDto center = new CenterDto();
        center.setPort(8081);
        center.setModules(List.of("user"));
        dto.getCenters().add(center);
        TemplateHelper.build(dto).generateByAllTable("t002_user");
        assertTrue(parse(target, "User").getFieldByName("userName").isPresent());
        assertFalse(new File(target + ENTITY + "Other.java").exists());
    }

    @Test
    void appendMergesNewColumnAndKeepsHandWrittenMethod(@TempDir Path target) throws Exception {
        GeneratorDto dto = config(target);
        TemplateHelper.build(dto).generateByAllTable("t002_other");
        Path file = target.resolve(ENTITY.substring(1) + "Other.java");
        String text = Files.readString(file);
        // Inserts a hand-written method just before the class's final closing brace, standing for
        // user edits that append mode must keep.
        Files.writeString(file, text.substring(0, text.lastIndexOf('}')) + "public String hand() { return \"kept\"; }\n}\n");
        run("alter table t002_other add column note varchar(20)");

        // With overwrite and append both on, the second run must add the note field while keeping
        // hand().
        dto.setOverwrite(true);
        dto.setAppend(true);
        TemplateHelper.build(dto).generateByAllTable("t002_other");

        ClassOrInterfaceDeclaration other = parse(target, "Other");
        assertEquals("String", other.getFieldByName("note").orElseThrow().getElementType().asString());
        // Counts of exactly one prove the merge neither duplicates generated members nor drops
        // hand-written ones.
        assertEquals(1, other.getMethodsByName("getNote").size());
        assertEquals(1, other.getMethodsByName("hand").size());
    }

    @Test
    void appendKeepsHandWrittenAnnotationsOnce(@TempDir Path target) throws Exception {
        Path dir = Files.createDirectories(target.resolve("tpl"));
        // The file name is itself a template, so rendering yields Other.java at the target root,
        // with one annotation each on class, field and getter.
        Files.writeString(dir.resolve("${className}.java"), "@Deprecated public class ${className} { @Deprecated private Integer id; @Deprecated public Integer getId() { return id; } }");
        GeneratorDto dto = config(target);
        dto.getTemplate().setDir(dir.toString());
        TemplateHelper.build(dto).generateByAllTable("t002_other");
        Path file = target.resolve("Other.java");
        // Adds a second annotation after each @Deprecated, so class, field and getter each carry
        // two.
        Files.writeString(file, Files.readString(file).replace("@Deprecated", "@Deprecated @SuppressWarnings(\"all\")"));

        dto.setOverwrite(true);
        dto.setAppend(true);
        TemplateHelper.build(dto).generateByAllTable("t002_other");
        ClassOrInterfaceDeclaration other = StaticJavaParser.parse(file).getClassByName("Other").orElseThrow();
        // Still two after the merge: the template's annotation is not added again and the
        // hand-added one survives.
        assertEquals(2, other.getAnnotations().size());
        assertEquals(2, other.getFieldByName("id").orElseThrow().getAnnotations().size());
        assertEquals(2, other.getMethodsByName("getId").get(0).getAnnotations().size());
    }

    @Test
    void buildReadsGeneratorYml() throws Exception {
        // The no-argument build takes its target from generator.yml while the check reads
        // target/t002, so the two must agree; deleting first stops stale output from passing.
        Path target = Path.of("target/t002");
        FileSystemUtils.deleteRecursively(target);
        TemplateHelper.build().generateByAllTable("t002_other");
        assertTrue(parse(target, "Other").getFieldByName("id").isPresent());
    }
}
