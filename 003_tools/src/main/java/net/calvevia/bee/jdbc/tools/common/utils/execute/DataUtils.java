/*
 * Executes parameterised SQL on a caller-supplied Connection through MyBatis's scripting layer:
 * optional start and end fragments are joined around the SQL, the result is optionally projected
 * to chosen fields and paged by the driver's dialect, then parsed by XMLLanguageDriver and bound
 * by DefaultParameterHandler. Query rows become maps, a single first-column value for primitive or
 * java.* result types, or beans filled by column label. Counts wrap the projected, unpaged SQL in
 * a subquery. Statements and result sets are closed here, but connections never are.
 */
package net.calvevia.bee.jdbc.tools.common.utils.execute;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.calvevia.bee.jdbc.tools.common.exception.ExecuteException;
import net.calvevia.bee.jdbc.tools.common.utils.ResultSetUtils;
import net.calvevia.bee.jdbc.tools.component.DialectManager;
import net.calvevia.bee.jdbc.tools.component.execute.dto.BasicParameterDto;
import net.calvevia.bee.jdbc.tools.component.execute.dto.ResultListDto;
import net.calvevia.bee.jdbc.tools.component.execute.dto.SelectParameterDto;
import net.calvevia.bee.proxy.core.exception.ConventException;
import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.core.utils.classloader.ClassLoaderUtils;
import net.calvevia.bee.proxy.core.utils.classloader.dto.ClassMethodDto;
import net.calvevia.bee.proxy.core.utils.convert.ValueConvertUtils;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.apache.ibatis.scripting.xmltags.XMLLanguageDriver;
import org.apache.ibatis.session.Configuration;

/**
 * 执行语句: #{name}和foreach标签由MyBatis的XML脚本解析成?并按顺序绑定参数
 */
public class DataUtils {

    /**
     * One shared MyBatis Configuration is passed to every SqlSource and MappedStatement built
     * here.
     */
    private static final Configuration CONFIGURATION = new Configuration();

    private static final XMLLanguageDriver LANGUAGE_DRIVER = new XMLLanguageDriver();

    public static int updateExecute(Connection connection, BasicParameterDto parameter) throws SQLException {
        // The fragments are joined before parsing, so they may hold #{} placeholders of their own.
        try (PreparedStatement ps = prepare(connection, expandSql(parameter), parameter)) {
            return ps.executeUpdate();
        }
    }

    public static Long count(Connection connection, DriverType driverType, SelectParameterDto parameter) throws SQLException {
        // Counts over the projected but unpaged SQL, so limit and offset never change the total;
        // Long.class is a java.* type, so the single row's first column is converted to Long.
        return CastUtils.cast(query(connection, ParameterUtils.packageCountSql(selectSql(parameter)), parameter, Long.class).get(0));
    }

    /**
     * 查询第一行, 未设定结果类型时为第一列的值
     */
    public static <T> T fetchOne(Connection connection, DriverType driverType, SelectParameterDto parameter) throws SQLException {
        // Object.class names a java.* type, so without a result type the first column of the first
        // row is converted to Object.
        Class<?> type = parameter.getResultType() == null ? Object.class : parameter.getResultType();
        // Every row of the possibly paged query is mapped before the first is taken.
        List<Object> list = query(connection, pageSql(driverType, parameter), parameter, type);
        // No rows yields null rather than an exception.
        return list.isEmpty() ? null : CastUtils.cast(list.get(0));
    }

    /**
     * 查询多行, 未设定结果类型时每行为Map
     */
    public static <T> List<T> fetchMany(Connection connection, DriverType driverType, SelectParameterDto parameter) throws SQLException {
        // A null result type passes through to query, where it selects one map per row.
        return CastUtils.cast(query(connection, pageSql(driverType, parameter), parameter, parameter.getResultType()));
    }

    public static <T> ResultListDto<T> fetchManyCount(Connection connection, DriverType driverType, SelectParameterDto parameter) throws SQLException {
        // Runs the paged query and then the unpaged count with the same parameters on the same
        // connection.
        return new ResultListDto<>(fetchMany(connection, driverType, parameter), count(connection, driverType, parameter));
    }

    /**
     * The page clause comes entirely from the dialect registered for this driver type.
     */
    public static String buildPage(String sql, DriverType driverType, int limit, int offset) {
        return DialectManager.getExecuteDialect(driverType).addPage(sql, limit, offset);
    }

    /**
     * Joins with single spaces, e.g. start "with t as (select 1 a)", sql "select a from t" and no
     * end give "with t as (select 1 a) select a from t".
     */
    private static String expandSql(BasicParameterDto parameter) {
        return (parameter.getStartExpandSql() == null ? "" : parameter.getStartExpandSql() + " ") + parameter.getSql()
                + (parameter.getEndExpandSql() == null ? "" : " " + parameter.getEndExpandSql());
    }

    private static String selectSql(SelectParameterDto parameter) {
        String sql = expandSql(parameter);
        // An empty field set keeps the SQL as is; otherwise it becomes a subquery selecting only
        // those fields.
        return parameter.getFields().isEmpty() ? sql : ParameterUtils.packageFieldSql(sql, parameter.getFields());
    }

    private static String pageSql(DriverType driverType, SelectParameterDto parameter) {
        String sql = selectSql(parameter);
        // Paging applies only when a limit is set: limit 10 with offset 20 is paged, while offset
        // 20 without a limit is ignored.
        return parameter.getLimit() == null ? sql : buildPage(sql, driverType, parameter.getLimit(), parameter.getOffset());
    }

    /**
     * Turns #{name} placeholders into ? marks bound in order; any SQL containing "</" is wrapped
     * in a script element so tags are evaluated, and other SQL is parsed as text with
     * placeholders.
     */
    private static PreparedStatement prepare(Connection connection, String sql, BasicParameterDto parameter) throws SQLException {
        // 含有标签(如foreach)时按XML脚本解析
        SqlSource sqlSource = LANGUAGE_DRIVER.createSqlSource(CONFIGURATION, sql.contains("</") ? "<script>" + sql + "</script>" : sql, null);
        // Dynamic parts are resolved against the parameter object here, producing the final SQL
        // and its ordered parameter mappings.
        BoundSql boundSql = sqlSource.getBoundSql(parameter.getParameter());
        // DefaultParameterHandler requires a MappedStatement; the execute type serves as its id
        // and the command type stays UNKNOWN because only parameter binding uses it.
        MappedStatement statement = new MappedStatement.Builder(CONFIGURATION, parameter.getExecuteType(), sqlSource, SqlCommandType.UNKNOWN).build();
        PreparedStatement ps = connection.prepareStatement(boundSql.getSql());
        // Values are bound in placeholder order, including items generated by foreach loops.
        new DefaultParameterHandler(statement, parameter.getParameter(), boundSql).setParameters(ps);
        return ps;
    }

    private static List<Object> query(Connection connection, String sql, BasicParameterDto parameter, Class<?> type) throws SQLException {
        try (PreparedStatement ps = prepare(connection, sql, parameter); ResultSet rs = ps.executeQuery()) {
            // Null or any Map type gives one LinkedHashMap per row keyed by column label.
            if (type == null || Map.class.isAssignableFrom(type)) {
                // Copied only to widen the element type to Object.
                return new ArrayList<>(ResultSetUtils.resultSetToList(rs));
            }
            List<Object> list = new ArrayList<>();
            while (rs.next()) {
                list.add(toObject(rs, type));
            }
            return list;
        }
    }

    /**
     * 行转换成对象: java自带类型取第一列的值, 其他类型按列名写入bean
     */
    private static Object toObject(ResultSet rs, Class<?> type) throws SQLException {
        try {
            // Primitives and java.* classes such as Long or String take column 1 only; every other
            // column is ignored.
            if (type.isPrimitive() || type.getName().startsWith("java.")) {
                return ValueConvertUtils.convert(rs.getObject(1), type);
            }
            // Bean types need an accessible no-argument constructor.
            Object bean = type.getDeclaredConstructor().newInstance();
            ResultSetMetaData metaData = rs.getMetaData();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                ClassMethodDto<?> method = ClassLoaderUtils.getClassMethod(type, metaData.getColumnLabel(i));
                // Labels for which ClassLoaderUtils finds no property are skipped, so SQL aliases
                // decide which property receives each value.
                if (method != null) {
                    // Each value is converted to the field's declared type before the setter runs.
                    method.getWriteMethod().invoke(bean, ValueConvertUtils.convert(rs.getObject(i), method.getField().getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException | ConventException e) {
            throw new ExecuteException("convert row to " + type.getName() + " failed", e);
        }
    }
}
