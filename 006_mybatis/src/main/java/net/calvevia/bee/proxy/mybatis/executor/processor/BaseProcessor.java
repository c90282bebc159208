/*
 * Common base for processors that turn one entity class into a MyBatis SqlSource, using JPA table
 * metadata read once in the constructor. Subclasses must implement createSqlSource and may
 * override rewrite and the key methods, whose defaults do nothing or return null. Shared helpers
 * build the logical-delete where clause and the primary-key predicates bound to pks[i], then wrap
 * the text in a script tag and parse it with one static XMLLanguageDriver. A thread-local list of
 * update expression fields is shared by all processors on the same thread through its static set,
 * get and remove methods.
 */
package net.calvevia.bee.proxy.mybatis.executor.processor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.GenerationType;

import net.calvevia.bee.jdbc.tools.common.utils.CollectionUtils;
import net.calvevia.bee.proxy.core.utils.jpa.JpaModelUtils;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaTableDto;
import net.calvevia.bee.proxy.jdbc.LoggingProxy;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.executor.keygen.Jdbc3KeyGenerator;
import org.apache.ibatis.executor.keygen.KeyGenerator;
import org.apache.ibatis.executor.keygen.NoKeyGenerator;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.scripting.xmltags.XMLLanguageDriver;
import org.apache.ibatis.session.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseProcessor {
    protected Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Template for a foreach tag, filled by String.format with seven values in order: item, index,
     * collection, open, separator, close and body.
     */
    protected static final String FOREACH_DEFAULT = "<foreach item=\"%s\" index=\"%s\" collection=\"%s\" open=\"%s\" separator=\"%s\" close=\"%s\">%s</foreach>";
    protected static final String BATCH_LIST = "list";
    protected final Configuration configuration;
    protected final Class<?> entityClass;
    private static final XMLLanguageDriver LANGUAGE_DRIVER = new XMLLanguageDriver();
    /**
     * Holds a value per thread, and it stays set for that thread until
     * remoteUpdateExpressionFields is called.
     */
    protected static final ThreadLocal<List<String>> UPDATE_EXPRESSION_FIELDS = new ThreadLocal<>();

    public static void setUpdateExpressionFields(String... fields) {
        // Arrays.asList gives a fixed-size list backed by the varargs array; calling with no
        // arguments stores an empty list.
        UPDATE_EXPRESSION_FIELDS.set(Arrays.asList(fields));
    }

    public static List<String> getUpdateExpressionFields() {
        return UPDATE_EXPRESSION_FIELDS.get();
    }

    public static void remoteUpdateExpressionFields() {
        UPDATE_EXPRESSION_FIELDS.remove();
    }

    public JpaTableDto getJpaTableDto() {
        return jpaTableDto;
    }

    /**
     * Builds the filter that keeps only rows not marked deleted. With no columns, or none carrying
     * TableLogic, it returns "where 1=1 " with no leading space. Otherwise it joins one equality
     * per logic column with " and " and puts a space in front; for a column deleted with delFlag
     * "1" and noDelFlag "0" the result is " where deleted=0". Whether the value is quoted depends
     * on delFlag being numeric: delFlag "Y" with noDelFlag "N" gives " where deleted='N'".
     */
    protected String addLogicConditions(List<JpaColumnDto> columns) {
        StringBuilder sb = new StringBuilder("where");
        if (CollectionUtils.isEmpty(columns)) {
            return sb.append(" 1=1 ").toString();
        }
        columns = columns.stream().filter(jpaColumnDto -> jpaColumnDto.getTableLogic() != null).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(columns)) {
            return sb.append(" 1=1 ").toString();
        }
        for (JpaColumnDto column : columns) {
            // The builder still equals "where" only before the first condition, and that is how
            // the first column skips the " and " prefix.
            if ("where".equals(sb.toString())) {
                if (StringUtils.isNumeric(column.getTableLogic().delFlag())) {
                    sb.append(" ").append(column.getName()).append("=").append(column.getTableLogic().noDelFlag()).append("");
                } else {
                    sb.append(" ").append(column.getName()).append("='").append(column.getTableLogic().noDelFlag()).append("'");
                }

            } else {
                if (StringUtils.isNumeric(column.getTableLogic().delFlag())) {
                    sb.append(" and ").append(column.getName()).append("=").append(column.getTableLogic().noDelFlag()).append("");
                } else {
                    sb.append(" and ").append(column.getName()).append("='").append(column.getTableLogic().noDelFlag()).append("'");
                }
            }
        }
        return sb.insert(0, " ").toString();

    }

    /**
     * Assigned once in the constructor from the entity class and read by every SQL builder in the
     * subclasses.
     */
    protected final JpaTableDto jpaTableDto;

    public BaseProcessor(Configuration configuration, Class<?> entityClass) {
        this.configuration = configuration;
        this.entityClass = entityClass;
        jpaTableDto = JpaModelUtils.getJpaTable(entityClass);
    }

    protected KeyGeneratorParameter generatorParameter;

    /**
     * Builds the key settings on the first call and returns the same object after that.
     */
    protected KeyGeneratorParameter getKey() {
        if (generatorParameter == null) {
            generatorParameter = new KeyGeneratorParameter();
        }
        return generatorParameter;
    }

    protected SqlSource createSqlSource(String xmlSql) {
        // The script wrapper makes the XML driver parse dynamic tags such as if and foreach; the
        // null parameter type lets MyBatis work it out at bind time.
        return LANGUAGE_DRIVER.createSqlSource(configuration, "<script>\n\t" + xmlSql + "</script>", null);
    }

    /**
     * Does nothing by default; subclasses override it when they need to act on the intercepted
     * call.
     */
    public void rewrite(Invocation invocation, MappedStatement ms, BoundSql boundSql, Object parameter) throws Exception {

    }

    public abstract SqlSource createSqlSource();

    public KeyGenerator keyGenerator() {
        return null;
    }

    public String keyProperty() {
        return null;
    }

    public String keyColumn() {
        return null;
    }

    /**
     * Adds " and col = #{pks[i]}" for each primary-key column, with i counting only key columns in
     * column order. For key columns id and code this gives " and id = #{pks[0]} and code =
     * #{pks[1]}". A table with no key column gives an empty string. The leading " and" needs a
     * where clause before it.
     */
    protected String createPkSql(List<JpaColumnDto> columns) {
        int i = 0;
        StringBuilder sb = new StringBuilder();
        for (JpaColumnDto column : columns) {
            if (column.isPk()) {
                sb.append(" and ").append(column.getName()).append(" = #{pks[").append(i).append("]}");
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Scans the columns in order and overwrites keyProperty and keyColumn at each one. It stops at
     * the first column whose strategy is GenerationType.AUTO and switches to Jdbc3KeyGenerator. If
     * no column matches, NoKeyGenerator stays and the names are those of the last column scanned.
     */
    class KeyGeneratorParameter {
        private KeyGenerator keyGenerator;
        private String keyProperty;
        private String keyColumn;

        KeyGeneratorParameter() {
            keyGenerator = new NoKeyGenerator();
            for (JpaColumnDto column : jpaTableDto.getColumns()) {
                keyProperty = column.getField().getName();
                keyColumn = column.getName();
                if (column.getStrategy() == null || !column.getStrategy().equals(GenerationType.AUTO)) {
                    continue;
                }
                keyGenerator = new Jdbc3KeyGenerator();
                break;
            }
        }

        public KeyGenerator getKeyGenerator() {
            return keyGenerator;
        }

        public String getKeyProperty() {
            return keyProperty;
        }

        public void setKeyProperty(String keyProperty) {
            this.keyProperty = keyProperty;
        }

        public String getKeyColumn() {
            return keyColumn;
        }

        public void setKeyColumn(String keyColumn) {
            this.keyColumn = keyColumn;
        }
    }

    /**
     * Registers a callback with LoggingProxy that prints the given text and input through a logger
     * named after the statement id, so the output is grouped under that mapper statement.
     */
    protected void callLog(MappedStatement ms) {
        LoggingProxy.addLogCall((text, input) -> {
            Logger statementLogger = LoggerFactory.getLogger(ms.getId());
            LoggingProxy.localPrint(statementLogger, text, input);
        });
    }
}
