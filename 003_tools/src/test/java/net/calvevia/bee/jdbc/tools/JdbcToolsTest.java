/*
 * Runs the builder, DDL splicing, structure reading, comparison and execution components against a
 * live MariaDB database. Each test drops and recreates its own t003_ tables, so the tests do not
 * depend on one another's order. The helpers run spliced SQL through the execute component and
 * read columns back through StructureUtils, so each DDL step is checked by what the database
 * reports afterwards.
 */
package net.calvevia.bee.jdbc.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import net.calvevia.bee.jdbc.tools.common.exception.ExecuteException;
import net.calvevia.bee.jdbc.tools.common.utils.DataSourceUtils;
import net.calvevia.bee.jdbc.tools.common.utils.SqlUtils;
import net.calvevia.bee.jdbc.tools.common.utils.StructureUtils;
import net.calvevia.bee.jdbc.tools.common.utils.compare.CompareUtils;
import net.calvevia.bee.jdbc.tools.common.utils.compare.dto.CheckStructureResultDto;
import net.calvevia.bee.jdbc.tools.component.execute.ExecuteComponent;
import net.calvevia.bee.jdbc.tools.component.execute.dto.ResultListDto;
import net.calvevia.bee.jdbc.tools.component.splice.SpliceComponent;
import net.calvevia.bee.jdbc.tools.component.structure.dto.ColumnDto;
import net.calvevia.bee.proxy.core.utils.jpa.annotation.ColumnExtra;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

/**
 * 默认方言的任务, 在MariaDB的test库上运行
 */
class JdbcToolsTest {

    /**
     * The URL can be overridden with the t003.url system property; without it a local MariaDB
     * "test" database is used with user root and an empty password.
     */
    private static final DataSource DATA_SOURCE = DataSourceUtils.createDataSource(
            System.getProperty("t003.url", "jdbc:mariadb://127.0.0.1:3306/test"), "root", "");

    /**
     * Execute and splice come from two separate builds on the same data source; both only need to
     * agree on the dialect.
     */
    private final ExecuteComponent execute = JdbcBuilder.create(DATA_SOURCE).build().execute();

    private final SpliceComponent splice = JdbcBuilder.create(DATA_SOURCE).build().splice();

    private void run(String sql) throws SQLException {
        execute.create(sql).changeExecute();
    }

    private long count(String sql) throws SQLException {
        return execute.select(sql).fetchCount();
    }

    /**
     * Keys the table's columns by name. Collectors.toMap throws if two columns share a name, which
     * a single table cannot have.
     */
    private Map<String, ColumnDto> columns(String table) {
        return StructureUtils.loadTableColumn(DATA_SOURCE, table).stream().collect(Collectors.toMap(ColumnDto::getColumnName, c -> c));
    }

    /**
     * Drops the table first so a leftover from an earlier run cannot survive the "not exists"
     * create. The four columns (id, name, price, created) are what the structure test counts and
     * inspects.
     */
    private void createTable(String table) throws SQLException {
        run(splice.dropTable(table).exists().build());
        run(splice.createTable(table).comment("ddl table").notExists()
                .columnName("id").javaType(Long.class).autoIncrement(true).comment("key")
                .columnName("name").javaType(String.class).columnSize(50).nullable(false).comment("it's name")
                .columnName("price").javaType(BigDecimal.class).columnSize(10).decimalDigits(2).nullable(true)
                .columnName("created").javaType(Date.class).now(true).nullable(true)
                .build());
    }

    @Test
    void splicedDdlRunsOnMariaDb() throws SQLException {
        // The data source must be recognised as MariaDB; the default URL starts with the
        // jdbc:mariadb: prefix.
        assertEquals(DriverType.MARIADB, JdbcBuilder.create().getDriverType(DATA_SOURCE));
        createTable("t003_ddl");
        // This single row is what the count after the rename expects to find, proving the rename
        // kept the data.
        run("insert into t003_ddl (name, price) values ('a', 1.5)");
        assertEquals("ddl table", execute.select("select table_comment from information_schema.tables where table_schema = database() and table_name = 't003_ddl'").fetchOne());

        // A splice component built without a data source still produces DDL that MariaDB accepts;
        // after("name") places the new column behind name.
        run(JdbcBuilder.create().build().splice().addColumn("t003_ddl", "note").javaType(String.class).columnSize(20).nullable(true).comment("n").after("name").build());
        assertTrue(columns("t003_ddl").containsKey("note"));
        // Changing the column's Java type to Integer must show up as the INTEGER data type when
        // the columns are read back.
        run(splice.changeColumn("t003_ddl", "note").javaType(Integer.class).nullable(true).build());
        assertEquals("INTEGER", columns("t003_ddl").get("note").getDataType().name());
        run(splice.dropColumn("t003_ddl", "note").build());
        assertFalse(columns("t003_ddl").containsKey("note"));

        // Clears the rename target first so a table left by an earlier failed run cannot make the
        // rename fail.
        run("drop table if exists t003_ddl_renamed");
        run(splice.renameTableName("t003_ddl", "t003_ddl_renamed").build());
        assertEquals(1L, count("select * from t003_ddl_renamed"));
        run(splice.truncateTable("t003_ddl_renamed").build());
        assertEquals(0L, count("select * from t003_ddl_renamed"));
        run(splice.dropTable("t003_ddl_renamed").build());
        // The LIKE pattern covers both the original and the renamed table name, so this checks
        // that neither is left.
        assertEquals(0L, count("select * from information_schema.tables where table_schema = database() and table_name like 't003_ddl%'"));

        run(splice.dropDataBase("t003_db").exists().build());
        run(splice.createDataBase("t003_db").notExists().build());
        assertEquals(1L, count("select * from information_schema.schemata where schema_name = 't003_db'"));
        run(splice.dropDataBase("t003_db").build());
        assertEquals(0L, count("select * from information_schema.schemata where schema_name = 't003_db'"));

        // Builds one SELECT per map, combined into a single statement; the value "it's" checks
        // quote escaping, and the second map has no "name" key, so that row's name comes back
        // null.
        String union = splice.batchSelect(List.of("id", "name"), List.of(Map.of("id", 1, "name", "it's"), Map.of("id", 2))).build();
        List<Map<String, Object>> rows = execute.select(union).fetchMany();
        assertEquals("it's", rows.get(0).get("name"));
        assertNull(rows.get(1).get("name"));
    }

    @Test
    void structureReadsBackTableAndComparesColumns() throws SQLException {
        createTable("t003_struct");
        // The true flag is expected to load columns as well, since the match checks that the table
        // carries all 4 of its columns.
        assertTrue(StructureUtils.loadTables(DATA_SOURCE, "table", true).stream()
                .anyMatch(t -> t.getTableName().equals("t003_struct") && t.getRemarks().equals("ddl table") && t.getColumns().size() == 4));
        Map<String, ColumnDto> columns = columns("t003_struct");
        ColumnDto id = columns.get("id");
        // id was never marked non-null when spliced; the auto-increment key is expected to come
        // back as primary key and not nullable.
        assertTrue(id.isPk() && id.isAutoincrement() && !id.isNullable());
        assertEquals("BIGINT", id.getDataType().name());
        ColumnDto name = columns.get("name");
        assertEquals(255, name.getColumnSize());
        assertEquals("it's name", name.getRemarks());
        assertFalse(name.isPk() || name.isNullable());
        ColumnDto price = columns.get("price");
        assertEquals(2, price.getDecimalDigits());
        assertTrue(price.isNullable());
        assertEquals("TIMESTAMP", columns.get("created").getDataType().name());

        run("drop table if exists t003_struct2");
        // The copy keeps id, name and price but leaves out created, and the next statement widens
        // name to varchar(70), so the two tables differ in exactly one missing and one changed
        // column.
        run("create table t003_struct2 as select id, name, price from t003_struct");
        run("alter table t003_struct2 modify name varchar(70) not null");
        CheckStructureResultDto result = CompareUtils.buildStructureResult(DATA_SOURCE, "t003_struct", DATA_SOURCE, "t003_struct2");
        // Comparing t003_struct against the copy must report 3 columns, created as the column to
        // add, name as the changed one and id as the key.
        assertEquals(3, result.getColumns());
        assertEquals(List.of("created"), result.getAddColumns().stream().map(ColumnDto::getColumnName).collect(Collectors.toList()));
        assertFalse(result.isSame());
        assertEquals(List.of("name"), result.getDiffColumns().stream().map(ColumnDto::getColumnName).collect(Collectors.toList()));
        assertEquals(List.of("id"), result.getPks());
        assertEquals(List.of("id", "name"), StructureUtils.loadSqlColumn(DATA_SOURCE, "select id, name from t003_struct").stream()
                .map(ColumnDto::getColumnName).collect(Collectors.toList()));
        // The same query compared against the same data source must report identical structure.
        assertTrue(CompareUtils.buildSqlStructureResult(DATA_SOURCE, "select id, name from t003_struct", DATA_SOURCE).isSame());
        // A query on a table that does not exist must surface as ExecuteException while reading
        // its columns.
        assertThrows(ExecuteException.class, () -> StructureUtils.loadSqlColumn(DATA_SOURCE, "select id from t003_missing"));
    }

    @Test
    void executeRunsNamedParametersPagingAndTransactions() throws SQLException {
        run("drop table if exists t003_exec");
        run("create table t003_exec (id int primary key, user_name varchar(20), age int)");
        // The names passed to addFields are column names; the User property userName fills
        // user_name, which the later lookup of id 2 returning "b" confirms.
        assertEquals(1, execute.insertTable("t003_exec").value(new User(1, "a", 20)).addFields("id", "user_name", "age").updateExecute());
        assertEquals(2, execute.insertBatchTable("t003_exec").values(List.of(new User(2, "b", 30), new User(3, "c", 40)))
                .addFields("id", "user_name", "age").updateExecute());
        // #{name} placeholders are bound from addParameter by name; a null age is accepted and is
        // overwritten by the update on the next line.
        execute.insert("insert into t003_exec (id, user_name, age) values (#{id}, #{name}, #{age})")
                .addParameter("id", 4).addParameter("name", "d").addParameter("age", null).updateExecute();
        assertEquals(1, execute.update("update t003_exec set age = #{age} where id = #{id}").addParameter("age", 50).addParameter("id", 4).updateExecute());
        assertEquals(1, execute.delete("delete from t003_exec where id = #{id}").addParameter("id", 1).updateExecute());

        // After deleting id 1 the rows are (2,b,30), (3,c,40), (4,d,50); age > 25 keeps all three,
        // offset 1 skips b and limit 2 returns c and d.
        List<User> users = execute.select("select id, user_name, age from t003_exec where age > #{age} order by id")
                .addParameter("age", 25).resultType(User.class).limit(2).offset(1).fetchMany();
        assertEquals(List.of("c", "d"), users.stream().map(User::getUserName).collect(Collectors.toList()));
        assertEquals(40, users.get(0).getAge());
        // fetchManyCount returns the limited page (1 row) together with the count of all matching
        // rows (ids 2, 3 and 4, so 3).
        ResultListDto<User> page = execute.select("select id, user_name from t003_exec order by id").resultType(User.class).limit(1).fetchManyCount();
        assertEquals(1, page.getList().size());
        assertEquals(3, page.getCount());
        assertEquals("b", execute.select("select user_name from t003_exec where id = #{id}").addParameter("id", 2).fetchOne());
        // age >= 40 matches id 3 (40) and id 4 (50), giving 2.
        assertEquals(2L, execute.select("select * from t003_exec where age >= #{age}").addParameter("age", 40).fetchCount());

        execute.alter("alter table t003_exec add column note varchar(10)").changeExecute();
        assertTrue(columns("t003_exec").containsKey("note"));

        // This transaction completes normally, so row 10 is committed.
        execute.transactional(() -> execute.insert("insert into t003_exec (id) values (10)").updateExecute());
        // The SQLException thrown after inserting 11 must reach the caller unchanged and roll that
        // insert back, so only row 10 remains for the count below.
        assertThrows(SQLException.class, () -> execute.transactional(() -> {
            execute.insert("insert into t003_exec (id) values (11)").updateExecute();
            throw new SQLException("rollback");
        }));
        assertEquals(1L, count("select * from t003_exec where id >= 10"));
        // addParameter on the component itself returns that same component.
        assertEquals(execute, execute.addParameter("unused", 1));
    }

    @Test
    void createTableKeepsPlainColumnsAndQuotesTableComment() throws SQLException {
        run(splice.dropTable("t003_plain").exists().build());
        // autoIncrement(false) must not turn code into a primary key; num uses an explicit type
        // name with no Java type, and the table comment contains a quote that must be escaped.
        run(splice.createTable("t003_plain").comment("it's plain")
                .columnName("code").javaType(String.class).columnSize(10).autoIncrement(false).nullable(true)
                .columnName("num").typeName("INT").javaType(null).now(true).build());
        assertFalse(columns("t003_plain").get("code").isPk());
        assertEquals("it's plain", execute.select("select table_comment from information_schema.tables where table_schema = database() and table_name = 't003_plain'").fetchOne());
    }

    @Test
    void createTableFromEntityRunsOnMariaDb() throws SQLException {
        // Maps a literal select onto Entity before the table exists, so result mapping needs no
        // backing table.
        execute.select("select 1 as id, 'a' as title").resultType(Entity.class).fetchOne();
        run("drop table if exists t003_entity");
        // The list names fields to leave out, so the created table has only id and title; the
        // MariaDB dialect is given directly instead of being read from a data source.
        run(SqlUtils.createTable(Entity.class, DriverType.MARIADB, null, List.of("skipped")));
        Map<String, ColumnDto> columns = columns("t003_entity");
        assertEquals(Set.of("id", "title"), columns.keySet());
        // The @GeneratedValue id becomes an auto-increment column and the ColumnExtra comment
        // becomes the title column's remark.
        assertTrue(columns.get("id").isAutoincrement());
        assertEquals("the title", columns.get("title").getRemarks());
    }

    @Test
    void calibratorRefusesWrongStatement() {
        // Both statements are rejected when the command is created, before anything runs: a select
        // given an update, and a table name carrying a second statement after a semicolon.
        assertThrows(ExecuteException.class, () -> execute.select("update t003_exec set age = 1"));
        assertThrows(ExecuteException.class, () -> execute.insertTable("t003_exec; drop table x"));
    }

    /**
     * Table name, key generation, column length and comment all come from annotations; the skipped
     * field has no annotation and is excluded only by the exclusion list.
     */
    @Table(name = "t003_entity")
    public static class Entity {
        @Id
        @GeneratedValue(strategy = GenerationType.AUTO)
        private Long id;
        @Column(length = 30)
        @ColumnExtra(comment = "the title")
        private String title;
        private String skipped;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSkipped() {
            return skipped;
        }

        public void setSkipped(String skipped) {
            this.skipped = skipped;
        }
    }

    /**
     * Serves both as the source object for table inserts and as the result type of selects; its
     * userName property pairs with the user_name column.
     */
    public static class User {
        private Integer id;
        private String userName;
        private Integer age;

        public User() {
        }

        User(Integer id, String userName, Integer age) {
            this.id = id;
            this.userName = userName;
            this.age = age;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }
    }
}
