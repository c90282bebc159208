/*
 * Runs the same splicing, structure and execution path against an SQLite file database. One test
 * creates a table, alters it, reads its columns back, checks that truncation is refused for this
 * dialect, and ends with a deferred foreign key whose failure at commit must roll the transaction
 * back.
 */
package net.calvevia.bee.jdbc.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import net.calvevia.bee.jdbc.tools.common.exception.ExecuteException;
import net.calvevia.bee.jdbc.tools.common.exception.MethodException;
import net.calvevia.bee.jdbc.tools.common.utils.DataSourceUtils;
import net.calvevia.bee.jdbc.tools.common.utils.StructureUtils;
import net.calvevia.bee.jdbc.tools.component.execute.ExecuteComponent;
import net.calvevia.bee.jdbc.tools.component.splice.SpliceComponent;
import net.calvevia.bee.jdbc.tools.component.structure.dto.ColumnDto;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

/**
 * SQLite方言的任务, 使用target下的数据库文件
 */
class SqliteTest {

    /**
     * foreign_keys=on makes SQLite enforce the references clause used by the deferred foreign key
     * check at the end; no user or password is given.
     */
    private static final DataSource DATA_SOURCE = DataSourceUtils.createDataSource("jdbc:sqlite:target/t003.db?foreign_keys=on", null, null);

    @Test
    void splicedDdlRunsOnSqliteAndUnsupportedBuildersThrow() throws SQLException {
        JdbcComponent jdbc = JdbcBuilder.create(DATA_SOURCE).build();
        // The splice component reports the dialect taken from the data source's URL.
        assertEquals(DriverType.SQLITE, jdbc.splice().getDriverType());
        SpliceComponent splice = jdbc.splice();
        ExecuteComponent execute = jdbc.execute();
        execute.drop(splice.dropTable("t003_lite").exists().build()).changeExecute();
        execute.create(splice.createTable("t003_lite").comment("no comment on sqlite").notExists()
                .columnName("id").javaType(Long.class).autoIncrement(true).comment("key")
                .columnName("name").javaType(String.class).columnSize(50).nullable(false)
                .columnName("created").javaType(Date.class).nullable(true)
                .build()).changeExecute();
        // The added column is appended last, which is why the columns read back are ordered id,
        // name, created, note.
        execute.alter(splice.addColumn("t003_lite", "note").javaType(String.class).nullable(true).comment("n").build()).changeExecute();
        execute.insert("insert into t003_lite (name, note) values (#{name}, #{note})").addParameter("name", "a").addParameter("note", "b").updateExecute();
        assertEquals("b", execute.select("select note from t003_lite").fetchOne());

        List<ColumnDto> columns = StructureUtils.loadTableColumn(DATA_SOURCE, "t003_lite");
        assertEquals(List.of("id", "name", "created", "note"), columns.stream().map(ColumnDto::getColumnName).collect(Collectors.toList()));
        // The auto-increment id must be read back as the primary key, and the Date column as
        // TIMESTAMP.
        assertTrue(columns.get(0).isPk());
        assertEquals("TIMESTAMP", columns.get(2).getDataType().name());

        execute.alter(splice.dropColumn("t003_lite", "note").build()).changeExecute();
        // Dropping note must leave exactly the three original columns.
        assertEquals(3, StructureUtils.loadTableColumn(DATA_SOURCE, "t003_lite").size());
        // Asking for a truncate builder on SQLite throws at once, before any SQL is built.
        assertThrows(MethodException.class, () -> splice.truncateTable("t003_lite"));

        // a deferred foreign key fails only at commit, which then rolls back and reaches the caller
        execute.drop("drop table if exists t003_child").changeExecute();
        execute.create("create table t003_child (parent_id integer references t003_lite(id) deferrable initially deferred)").changeExecute();
        // No parent row has id 99, so the insert itself succeeds and only the deferred check
        // fails; the count of 0 then shows nothing was kept.
        assertThrows(ExecuteException.class, () -> execute.transactional(() -> execute.insert("insert into t003_child values (99)").updateExecute()));
        assertEquals(0L, execute.select("select * from t003_child").fetchCount());
    }
}
