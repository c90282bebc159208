/*
 * Runs BasicCrudDao operations against a MariaDB database: inserts, upserts, updates, logical
 * deletes, criteria queries, criteria merged into hand-written SQL, paging and error cases. Before
 * each test the table t006_user is recreated with the seed rows a 20, b 30, bc null, d 40 and e
 * 50. Row e is marked deleted, and every count below rests on these rows. One factory also adds an
 * outer interceptor that calls the six-argument Executor.query, checking that the library's
 * interceptors still give correct results on that path.
 */
package net.calvevia.bee.proxy.mybatis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.sql.DataSource;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.binding.BindingException;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.calvevia.bee.proxy.core.utils.jpa.annotation.TableLogic;
import net.calvevia.bee.proxy.mybatis.common.exception.MybatisException;
import net.calvevia.bee.proxy.mybatis.common.utils.PageUtils;
import net.calvevia.bee.proxy.mybatis.dao.BasicCrudDao;
import net.calvevia.bee.proxy.mybatis.executor.criteria.Criteria;
import net.calvevia.bee.proxy.mybatis.executor.criteria.CriteriaBuilder;
import net.calvevia.bee.proxy.mybatis.executor.intercetor.CrudInterceptor;
import net.calvevia.bee.proxy.mybatis.executor.intercetor.PageInterceptor;
import net.calvevia.bee.proxy.mybatis.executor.intercetor.WhereInterceptor;
import net.calvevia.bee.proxy.mybatis.executor.page.Order;
import net.calvevia.bee.proxy.mybatis.executor.page.Page;
import net.calvevia.bee.proxy.mybatis.executor.page.Pageable;

/**
 * 继承BasicCrudDao的mapper在MariaDB的test库上的增删改查与分页
 */
class BasicCrudDaoTest {

    /**
     * One connection pool serves both the mapper sessions and the run and count helpers, which
     * bypass MyBatis to set up and check the table; the URL can be overridden through the t006.url
     * system property.
     */
    private static final DataSource DATA_SOURCE = new PooledDataSource("org.mariadb.jdbc.Driver",
            System.getProperty("t006.url", "jdbc:mariadb://127.0.0.1:3306/test"), "root", "");

    /**
     * Both factories are built once for the class and share the same data source and table.
     */
    private static final SqlSessionFactory FACTORY = createFactory();

    /**
     * Same setup as FACTORY, plus SixArgsInterceptor outermost.
     */
    private static final SqlSessionFactory SIX_ARGS = createFactory(new SixArgsInterceptor());

    private SqlSession session;

    private UserDao dao;

    private static SqlSessionFactory createFactory(Interceptor... outer) {
        // UserDao gets the built-in CRUD statements from this configuration, while PlainDao, which
        // does not extend BasicCrudDao, has no getById statement, as errors() checks.
        ConfigurationProxy configuration = new ConfigurationProxy();
        // Needed because the hand-written select * queries return columns like user_name, which
        // this setting maps onto userName.
        configuration.setMapUnderscoreToCamelCase(true);
        configuration.setEnvironment(new Environment("t006", new JdbcTransactionFactory(), DATA_SOURCE));
        configuration.addMapper(UserDao.class);
        configuration.addMapper(PlainDao.class);
        // MyBatis wraps in the order interceptors are added, and the last one added is outermost,
        // so any outer interceptor sees each call before these three.
        configuration.addInterceptor(new PageInterceptor());
        configuration.addInterceptor(new WhereInterceptor());
        configuration.addInterceptor(new CrudInterceptor());
        Arrays.stream(outer).forEach(configuration::addInterceptor);
        return new SqlSessionFactoryBuilder().build(configuration);
    }

    @BeforeEach
    void createTable() throws SQLException {
        // Recreating the table restarts auto-increment, so each test starts with ids 1 to 5 in
        // seed order.
        run("drop table if exists t006_user");
        run("create table t006_user (user_id bigint auto_increment primary key, user_name varchar(50), age int, deleted int)");
        // Row e has deleted = 1, leaving four rows visible to the BasicCrudDao reads.
        run("insert into t006_user (user_name, age, deleted) values ('a', 20, 0), ('b', 30, 0), ('bc', null, 0), ('d', 40, 0), ('e', 50, 1)");
        // true opens an auto-commit session, so writes are already committed when count() checks
        // them on its own connection.
        session = FACTORY.openSession(true);
        dao = session.getMapper(UserDao.class);
    }

    @AfterEach
    void close() {
        session.close();
    }

    @Test
    void writes() throws SQLException {
        User user = user(null, "f", 60);
        assertEquals(1, dao.insert(user));
        assertNotNull(user.getUserId());
        // insert writes 0 into the logical delete field of the entity itself.
        assertEquals(0, user.getDeleted());
        // The key column is the snake-cased name of the Id field userId.
        assertArrayEquals(new String[]{"user_id"}, session.getConfiguration().getMappedStatement(UserDao.class.getName() + ".insert").getKeyColumns());
        assertEquals("f", dao.getById(user.getUserId()).getUserName());

        User selective = user(null, "g", null);
        assertEquals(1, dao.insertSelective(selective));
        assertNotNull(selective.getUserId());
        // insertSelective leaves the null age out, so the column stays NULL, yet it still writes
        // deleted = 0.
        assertEquals(1, count("select count(*) from t006_user where user_name = 'g' and age is null and deleted = 0"));

        List<User> batch = Arrays.asList(user(null, "h", 1), user(null, "i", 2));
        assertEquals(2, dao.insertBatch(batch));
        assertEquals(2, count("select count(*) from t006_user where user_name in ('h', 'i') and deleted = 0"));

        User saved = user(null, "j", 3);
        // Without an id, saveOrUpdateById inserts and sets the generated id; with an id it updates
        // only non-null fields, so age 3 survives a second call whose age is null.
        dao.saveOrUpdateById(saved);
        assertNotNull(saved.getUserId());
        dao.saveOrUpdateById(user(saved.getUserId(), "k", null));
        assertEquals("k", dao.getById(saved.getUserId()).getUserName());
        assertEquals(3, dao.getById(saved.getUserId()).getAge());

        // Matching on userName, a already exists and is updated to 21, while z does not exist and
        // is inserted.
        dao.saveOrUpdateByUniques(user(null, "a", 21), "userName");
        dao.saveOrUpdateByUniques(user(null, "z", 22), "userName");
        assertEquals(21, dao.<Integer>getValue("age", eq("user_name", "a")));
        assertEquals(22, dao.<Integer>getValue("age", eq("user_name", "z")));

        // updateById takes a column-to-value map and an id; row 2, b, gets age 31.
        assertEquals(1, dao.updateById(Collections.singletonMap("age", 31), 2L));
        // contain is a substring match, so b and bc both get age 99.
        assertEquals(2, dao.updateEntity(Collections.singletonMap("age", 99), CriteriaBuilder.createBuilder().contain("user_name", "b").build()));
        assertEquals(99, dao.getById(3L).getAge());
        // updateEntityById also skips null fields, so age stays 40 while the name changes.
        assertEquals(1, dao.updateEntityById(user(4L, "dd", null)));
        assertEquals(40, dao.getById(4L).getAge());
        assertEquals("dd", dao.getById(4L).getUserName());

        // The delete is logical: getById stops finding the row, but the total below still counts
        // it.
        assertEquals(1, dao.deleteById(1L));
        assertNull(dao.getById(1L));
        // Only g, inserted without an age, still has a null age, because bc got 99 above.
        assertEquals(1, dao.deleteEntity(CriteriaBuilder.createBuilder().isNull("age").build()));
        // Six inserts (f, g, h, i, j and z) give 11 rows; with e, a and g deleted, 8 remain
        // visible.
        assertEquals(8, count("select count(*) from t006_user where deleted = 0"));
        assertEquals(11, count("select count(*) from t006_user"));
    }

    @Test
    void reads() {
        assertEquals("b", dao.getById(2L).getUserName());
        // Row 5 is e, which is logically deleted, so getById returns null.
        assertNull(dao.getById(5L));
        assertEquals("d", dao.getEntity(eq("age", 40)).getUserName());
        assertEquals(4, dao.getEntityList().size());
        assertEquals(4L, dao.getEntityCount());
        // Above 20 among visible rows are b 30 and d 40; bc's null age never compares true.
        assertEquals(2L, dao.getEntityCount(CriteriaBuilder.createBuilder().greater("age", 20).build()));
        assertEquals(Arrays.asList("b", "bc"), names(dao.getEntityList(CriteriaBuilder.createBuilder().contain("user_name", "b").build())));
        // between includes both bounds, so a 20 and b 30 both match.
        assertEquals(Arrays.asList("a", "b"), names(dao.getEntityList(CriteriaBuilder.createBuilder().between("age", 20, 30).build())));
        assertEquals(Collections.singletonList("bc"), names(dao.getEntityList(CriteriaBuilder.createBuilder().isNull("age").build())));
        // Ids 1, 4 and 5 are requested, but 5 is deleted, which leaves a and d.
        assertEquals(Arrays.asList("a", "d"), dao.getValues("user_name", CriteriaBuilder.createBuilder().in("user_id", Arrays.asList(1, 4, 5)).build()));
        // An empty notIn list still gives valid SQL and excludes nothing, so all four visible rows
        // are counted.
        assertEquals(4L, dao.getEntityCount(CriteriaBuilder.createBuilder().notIn("user_id", Collections.emptyList()).build()));
        // 条件插在mapper语句的大写WHERE之后、order by/limit之前
        assertEquals(Collections.singletonList("d"), names(dao.younger(1, CriteriaBuilder.createBuilder().greater("age", 25).build())));
        // 子查询里的where之外, 条件接在外层的where之后
        assertEquals(Arrays.asList("d", "e"), names(dao.aged(CriteriaBuilder.createBuilder().greater("age", 35).build())));
        // The foreach ids 1 and 4 plus age > 35 leave only d, so the foreach parameters survive
        // the rewrite.
        assertEquals(Collections.singletonList("d"), names(dao.byIds(Arrays.asList(1, 4), CriteriaBuilder.createBuilder().greater("age", 35).build())));
        // or的条件与逻辑删除条件分开, 已删除的e不会查出
        assertEquals(Arrays.asList("a", "d"), names(dao.getEntityList(CriteriaBuilder.createBuilder()
                .equals("user_name", "a").or().equals("user_name", "e").orNew().greater("age", 35).build())));
        // fields limits the select to user_name, so age comes back null even though a has 20.
        User only = dao.getEntityList(CriteriaBuilder.createBuilder().fields("user_name").equals("age", 20).build()).get(0);
        assertEquals("a", only.getUserName());
        assertNull(only.getAge());
    }

    @Test
    void paging() {
        // Descending ids over the four visible rows give d, bc, b on page 1 of size 3, and 1 * 3 <
        // 4 means it is not last.
        Page<User> page = dao.getEntityListForPage(Pageable.of(1, 3, Order.desc("user_id")));
        assertEquals(4, page.getTotal());
        assertEquals(Arrays.asList("d", "bc", "b"), names(page.getContent()));
        assertTrue(page.isFirst());
        assertFalse(page.isLast());
        // loadNewPage maps each row and keeps the size and position, so the converted page is
        // still not last.
        Page<String> converted = PageUtils.loadNewPage(page, User::getUserName);
        assertEquals(3, converted.getRow());
        assertFalse(converted.isLast());

        // Ids 1, 2 and 4 give total 3; page 2 of size 2 holds only d, and 2 * 2 >= 3 makes it
        // last.
        Page<User> last = dao.getEntityListForPage(CriteriaBuilder.createBuilder().in("user_id", Arrays.asList(1, 2, 4)).build(), Pageable.of(2, 2, Order.asc("user_id")));
        assertEquals(3, last.getTotal());
        assertEquals(Collections.singletonList("d"), names(last.getContent()));
        assertTrue(last.isLast());

        // This Pageable skips the count, so total is -1; sorted by name, a, b, bc and d put d
        // alone on page 2 of size 3, and one row short of 3 marks it last.
        Page<String> values = dao.getValuesForPage("user_name", Pageable.ofnc(2, 3, Order.asc("user_name")));
        assertEquals(-1, values.getTotal());
        assertEquals(Collections.singletonList("d"), values.getContent());
        assertTrue(values.isLast());

        // A page without a total maps too; d has length 1.
        Page<Integer> lengths = PageUtils.loadNewPage(values, String::length);
        assertEquals(Collections.singletonList(1), lengths.getContent());
    }

    @Test
    void sixArgumentQueries() {
        // SixArgsInterceptor passes every query inward through the six-argument query, with a
        // cache key computed before criteria or paging are applied.
        try (SqlSession six = SIX_ARGS.openSession(true)) {
            UserDao sixDao = six.getMapper(UserDao.class);
            // 同一会话中条件、总数与页码不同的查询各有自己的缓存key
            assertEquals(Collections.singletonList("a"), names(sixDao.getEntityList(eq("age", 20))));
            assertEquals(Collections.singletonList("b"), names(sixDao.getEntityList(eq("age", 30))));
            assertEquals(Collections.singletonList("a"), names(sixDao.getEntityListForPage(Pageable.of(1, 1, Order.asc("user_id"))).getContent()));
            // Page 3 of size 1 in ascending id order is the third visible row, bc.
            assertEquals(Collections.singletonList("bc"), names(sixDao.getEntityListForPage(Pageable.of(3, 1, Order.asc("user_id"))).getContent()));
            Page<User> older = sixDao.getEntityListForPage(CriteriaBuilder.createBuilder().greater("age", 20).build(), Pageable.of(1, 1));
            // Above 20 are b and d, so the total is 2 even with a page size of 1.
            assertEquals(2, older.getTotal());
        }
    }

    @Test
    void errors() {
        assertThrows(BindingException.class, () -> session.getMapper(PlainDao.class).getById(1L));
        // An empty batch is refused during CRUD processing, and MyBatis wraps the
        // MybatisException.
        PersistenceException empty = assertThrows(PersistenceException.class, () -> dao.insertBatch(Collections.emptyList()));
        assertInstanceOf(MybatisException.class, empty.getCause());
        // a now has age 30 like b, so matching on age finds two rows and the upsert refuses to
        // choose one.
        run("update t006_user set age = 30 where user_id = 1");
        PersistenceException many = assertThrows(PersistenceException.class, () -> dao.saveOrUpdateByUniques(user(null, "x", 30), "age"));
        assertInstanceOf(MybatisException.class, many.getCause());
        assertEquals("Operation more than 1 data is not allowed", many.getCause().getMessage());
    }

    private static Criteria eq(String column, Object value) {
        return CriteriaBuilder.createBuilder().equals(column, value).build();
    }

    private static List<String> names(List<User> users) {
        return users.stream().map(User::getUserName).collect(Collectors.toList());
    }

    private static User user(Long id, String name, Integer age) {
        User user = new User();
        user.setUserId(id);
        user.setUserName(name);
        user.setAge(age);
        return user;
    }

    /**
     * Runs SQL on its own connection outside MyBatis; SQLException is rethrown unchecked, so
     * errors() can call it without a throws clause.
     */
    private static void run(String sql) {
        try (Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the first column of the first row, which fits count(*) queries.
     */
    private static long count(String sql) throws SQLException {
        try (Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    public interface UserDao extends BasicCrudDao<User> {
        /**
         * The upper-case WHERE and the trailing order by and limit show where the criteria text
         * gets inserted.
         */
        @Select("select * from t006_user WHERE age < 45 order by user_id desc limit #{limit}")
        List<User> younger(@Param("limit") int limit, Criteria criteria);

        /**
         * The inner sub-query has its own where, so the criteria must attach to the outer one.
         */
        @Select("select * from t006_user where user_id in (select user_id from t006_user where age > 0)")
        List<User> aged(Criteria criteria);

        /**
         * Dynamic foreach SQL, which checks that the rewrite keeps the generated parameters.
         */
        @Select("<script>select * from t006_user where user_id in <foreach collection='ids' item='id' open='(' separator=',' close=')'>#{id}</foreach></script>")
        List<User> byIds(@Param("ids") List<Integer> ids, Criteria criteria);
    }

    public interface PlainDao {
        User getById(Long id);
    }

    /** 像常见的分页插件那样以六参数的query调用下层 */
    @Intercepts(@Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}))
    public static class SixArgsInterceptor implements Interceptor {
        @Override
        public Object intercept(Invocation invocation) throws Throwable {
            Object[] args = invocation.getArgs();
            MappedStatement ms = (MappedStatement) args[0];
            // The BoundSql and cache key are computed from the statement as mapped, with no
            // criteria or paging applied, and passed inward with the call.
            BoundSql boundSql = ms.getBoundSql(args[1]);
            // getTarget is the next executor in the plugin chain, so the six-argument call still
            // reaches the inner interceptors.
            Executor executor = (Executor) invocation.getTarget();
            return executor.query(ms, args[1], (RowBounds) args[2], (ResultHandler<?>) args[3],
                    executor.createCacheKey(ms, args[1], (RowBounds) args[2], boundSql), boundSql);
        }
    }

    /**
     * Maps to t006_user: the Id field userId becomes the key column user_id, and deleted holds the
     * logical delete flag.
     */
    @Table(name = "t006_user")
    public static class User {
        /**
         * GeneratedValue without a strategy still lets insert read back the auto-increment id, as
         * writes() checks.
         */
        @Id
        @GeneratedValue
        private Long userId;
        private String userName;
        private Integer age;
        @TableLogic
        private Integer deleted;

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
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

        public Integer getDeleted() {
            return deleted;
        }

        public void setDeleted(Integer deleted) {
            this.deleted = deleted;
        }
    }
}
