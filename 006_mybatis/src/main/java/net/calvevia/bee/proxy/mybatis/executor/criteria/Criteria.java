/*
 * Holds the bound values of a query filter and turns its groups of conditions into a SQL segment
 * for a MyBatis statement. The map entries are keyed by numbered column names such as age_0, and
 * they are the values the #{name.key} placeholders point at; the conditions and fields come from
 * CriteriaBuilder. Operators are written as XML entities and IN uses a foreach element, so the
 * segment is meant to be parsed as MyBatis XML script.
 */
package net.calvevia.bee.proxy.mybatis.executor.criteria;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.calvevia.bee.proxy.mybatis.common.enums.FillterType;

import org.apache.commons.lang3.math.NumberUtils;

public class Criteria extends HashMap<String, Object> {
    /**
     * Prefix of every placeholder. The Criteria must be reachable under this name in the statement
     * parameters, e.g. "criteria" gives #{criteria.age_0}.
     */
    private final String name;
    private final Set<String> fields = new LinkedHashSet<>();
    /**
     * Shared with the builder that created it, not copied, so appending to that list changes this
     * criteria.
     */
    private final List<CriteriaBuilder.CriteriaCondition> conditions;

    public Criteria(String name, List<CriteriaBuilder.CriteriaCondition> conditions, Set<String> fields) {
        super(0);
        this.name = name;
        this.conditions = conditions;
        // Fields are copied into this criteria's own ordered set, which drops duplicates.
        this.fields.addAll(fields);

    }

    public List<CriteriaBuilder.CriteriaCondition> getConditions() {
        return conditions;
    }

    public Set<String> getFields() {
        return fields;
    }

    /**
     * With exactly one group, its subs are emitted bare. Otherwise each non-empty group is wrapped
     * in parentheses and joined by its own connect type, and the first non-empty group's type is
     * ignored. E.g. groups [a_0 equals] and OR [b_1 greater] give (a = #{criteria.a_0}), then the
     * OR connector, then (b &gt; #{criteria.b_1}). Null or empty conditions yield an empty string.
     */
    public String getSqlSegment() {
        StringBuilder sql = new StringBuilder();
        if (conditions != null) {
            if (conditions.size() == 1) { // 只有一个连接，不加括号
                sql.append(createSubSql(conditions.get(0).getSubs()));
            } else {
                for (CriteriaBuilder.CriteriaCondition condition : conditions) {
                    String subSql = createSubSql(condition.getSubs());
                    if (subSql.length() == 0) {
                        continue;
                    }
                    if (sql.length() == 0) {
                        sql.append("(").append(subSql).append(")");
                    } else {
                        sql.append(condition.getConnectType().getContent()).append("(").append(subSql).append(")");
                    }
                }
            }

        }
        return sql.toString();
    }


    /**
     * Joins sub conditions by the connect type stored on each later one. The connect type of the
     * first non-empty sub is not written, and empty fragments are skipped without a connector.
     */
    private String createSubSql(List<CriteriaBuilder.SubCriteriaCondition> subs) {
        StringBuilder sql = new StringBuilder();
        for (CriteriaBuilder.SubCriteriaCondition sub : subs) {
            String fragment = createFragment(sub.getFillterType(), sub.getColumn(), sub.isExpression());
            if (fragment.length() == 0) {
                continue;
            }

            if (sql.length() == 0) {
                sql.append(fragment);
            } else {
                sql.append(sub.getConnectType().getContent()).append(fragment);
            }
        }
        return sql.toString();
    }

    /**
     * NONE, IS_NULL, IS_NOT_NULL, EXISTS and NOT_EXISTS write the column text as given; for those
     * types the builder adds no number suffix. The other types strip the suffix for the column
     * name but keep it in the placeholder.
     */
    private String createFragment(FillterType fillterType, String column, boolean expression) {
        StringBuilder sql = new StringBuilder();
        switch (fillterType) {
            case NONE:
                sql.append(column);
                break;
            case IS_BLANK:
            case EQUALS:
                // IS_BLANK shares equality with EQUALS because the builder binds an empty string
                // as its value; IS_NOT_BLANK shares inequality with NOT_EQUALS the same way.
                sql.append(getColumnName(column)).append(" = ").append(buildExpressionField(expression, column));
                break;
            case IS_NOT_BLANK:
            case NOT_EQUALS:
                sql.append(getColumnName(column)).append(" &lt;&gt; ").append(buildExpressionField(expression, column));
                break;
            case GREATER:
                sql.append(getColumnName(column)).append(" &gt; ").append(buildExpressionField(expression, column));
                break;
            case NOT_GREATER:
                sql.append(getColumnName(column)).append(" &lt;= ").append(buildExpressionField(expression, column));
                break;
            case LESS:
                sql.append(getColumnName(column)).append(" &lt; ").append(buildExpressionField(expression, column));
                break;
            case NOT_LESS:
                sql.append(getColumnName(column)).append(" &gt;= ").append(buildExpressionField(expression, column));
                break;
            case START_WITH:
            case END_WITH:
            case CONTAIN:
                // The like patterns, with their % signs, are built in CriteriaBuilder; here only
                // the bound value is referenced.
                sql.append(getColumnName(column)).append(" like ").append(buildExpressionField(expression, column));
                break;
            case NOT_START_WITH:
            case NOT_CONTAIN:
            case NOT_END_WITH:
                sql.append(getColumnName(column)).append(" not like ").append(buildExpressionField(expression, column));
                break;
            case IS_NULL:
                sql.append(column).append(" is null ");
                break;
            case IS_NOT_NULL:
                sql.append(column).append(" is not null ");
                break;
            case BETWEEN:
                // Points at the start and end entries of the nested map stored under the numbered
                // key, e.g. #{criteria.age_1.start} and #{criteria.age_1.end}.
                sql.append(getColumnName(column)).append(" between ").append("#{").append(name).append(".").append(column).append(".start} and ").
                        append("#{").append(name).append(".").append(column).append(".end}");
                break;
            case NOT_BETWEEN:
                sql.append(getColumnName(column)).append(" not between ").append("#{").append(name).append(".").append(column).append(".start} and ").
                        append("#{").append(name).append(".").append(column).append(".end}");
                break;
            case IN:
                // The bound value must be iterable. foreach expands it into a parenthesised,
                // comma-separated list of placeholders.
                sql.append(getColumnName(column)).append(" in <foreach item=\"item\" collection=\"").append(name).append(".").append(column).append("\" separator=\",\" open=\"(\" close=\")\" >" +
                        "#{item}</foreach>");
                break;
            case NOT_IN:
                sql.append(getColumnName(column)).append(" not in <foreach item=\"item\" collection=\"").append(name).append(".").append(column).append("\" separator=\",\" open=\"(\" close=\")\" >" +
                        "#{item}</foreach>");
                break;
            case EXISTS:
                sql.append(" exists (").append(column).append(")");
                break;
            case NOT_EXISTS:
                sql.append(" not exists (").append(column).append(")");
                break;
            default:
                // Any filter type not handled above fails here instead of producing partial SQL.
                throw new IllegalStateException("Unexpected value: " + fillterType);
        }
        return sql.toString();
    }

    /**
     * Removes a numeric suffix after the last underscore, e.g. user_name_3 becomes user_name.
     * user_name stays as is, since "name" is not a number.
     */
    private String getColumnName(String column) {
        if (column.contains(CriteriaBuilder.NUM_SPLIT)) {
            String num = column.substring(column.lastIndexOf(CriteriaBuilder.NUM_SPLIT) + 1);
            if (NumberUtils.isCreatable(num)) {
                column = column.substring(0, column.lastIndexOf(CriteriaBuilder.NUM_SPLIT));
            }
        }
        return column;
    }

    private String buildExpressionField(boolean expression, String column) {
        // When marked as an expression, the stored value is written into the SQL text itself, or
        // "null" if the key is absent. Otherwise a placeholder such as #{criteria.age_0} binds it.
        return expression ? String.valueOf(this.getOrDefault(column, "null")) : "#{" + name + "." + column + "}";
    }

}
