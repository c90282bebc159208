/*
 * Collects filter calls into a Criteria. Each call adds a sub condition to the current group, and
 * its value is stored under a column name made unique by a running counter. and() and or() set the
 * connector placed before the next sub conditions. andNew() and orNew() close the current group,
 * so the next filter opens a new one joined by AND or OR. build() hands the groups, fields and
 * values to a new Criteria, or appends them to the one the builder was created from.
 */
package net.calvevia.bee.proxy.mybatis.executor.criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.calvevia.bee.jdbc.tools.common.utils.CollectionUtils;
import net.calvevia.bee.proxy.core.enums.ConnectType;
import net.calvevia.bee.proxy.mybatis.common.enums.FillterType;

import org.apache.commons.lang3.ObjectUtils;

public class CriteriaBuilder {

    /**
     * Separator between a column and its counter value; Criteria.getColumnName strips everything
     * after the last one when it is numeric.
     */
    static String NUM_SPLIT = "_";

    /**
     * Existing criteria to extend, or null when the builder starts from scratch.
     */
    private Criteria criteria;

    private final Set<String> fields = new LinkedHashSet<>();


    /**
     * Values keyed by numbered column, copied into the Criteria map on build.
     */
    private final Map<String, Object> params = new TreeMap<>();

    /**
     * Connector for the next group that is opened; andNew and orNew set it.
     */
    private ConnectType connectType = ConnectType.AND;
    /**
     * Connector stored on each sub condition added. It stays in force until and() or or() changes
     * it, and resets to AND when a new group is opened.
     */
    private ConnectType subConnectType = ConnectType.AND;

    /**
     * Group that receives new sub conditions. It is null until the first filter and after andNew
     * or orNew; the next filter then creates and registers a fresh group.
     */
    private CriteriaCondition condition;

    private List<CriteriaCondition> conditions = new ArrayList<>();

    private final AtomicInteger num;

    private CriteriaBuilder(Criteria criteria) {
        this.criteria = criteria;
        // Counting starts at the number of entries already in the criteria so new keys follow
        // them, e.g. a criteria holding age_0 and name_1 makes the next key end in _2.
        this.num = new AtomicInteger(criteria.size());
    }

    private CriteriaBuilder() {
        this.num = new AtomicInteger(0);
    }


    public static CriteriaBuilder createBuilder() {
        return new CriteriaBuilder();
    }

    public static CriteriaBuilder createBuilder(Criteria criteria) {
        return new CriteriaBuilder(criteria);
    }


    public CriteriaBuilder startWith(String column, String value) {
        // The value is escaped and then given a trailing %, so it matches at the start of the
        // column. The other like methods place % at the end, on both sides or at the start in the
        // same way.
        addParams(FillterType.START_WITH, column, escapeSql(value) + "%");
        return this;
    }

    public CriteriaBuilder notStartWith(String column, String value) {
        addParams(FillterType.NOT_START_WITH, column, escapeSql(value) + "%");
        return this;
    }

    public CriteriaBuilder contain(String column, String value) {
        addParams(FillterType.CONTAIN, column, "%" + escapeSql(value) + "%");
        return this;
    }

    public CriteriaBuilder notContain(String column, String value) {
        addParams(FillterType.NOT_CONTAIN, column, "%" + escapeSql(value) + "%");
        return this;
    }

    public CriteriaBuilder endWith(String column, String value) {
        addParams(FillterType.END_WITH, column, "%" + escapeSql(value));
        return this;
    }

    public CriteriaBuilder notEndWith(String column, String value) {
        addParams(FillterType.NOT_END_WITH, column, "%" + escapeSql(value));
        return this;
    }

    /**
     * Start and end are stored together as a map under one numbered key, which the BETWEEN
     * placeholders address as .start and .end.
     */
    public CriteriaBuilder between(String column, Object start, Object end) {
        addParams(FillterType.BETWEEN, column, start, end);
        return this;
    }

    public CriteriaBuilder notBetween(String column, Object start, Object end) {
        Map<String, Object> objectMap = new HashMap<>(2);
        params.put("start", start);
        params.put("end", end);
        addParams(FillterType.NOT_BETWEEN, column, start, end);
        return this;
    }

    public CriteriaBuilder in(String column, Iterable<?> value) {
        if (ObjectUtils.isEmpty(value)) {
            // A null or empty collection becomes a one-element list holding null, so the IN list
            // is never empty. A comparison with NULL is never true, so no row matches.
            value = Collections.singletonList(null);
        }
        addParams(FillterType.IN, column, value);
        return this;
    }

    public CriteriaBuilder notIn(String column, Iterable<?> value) {
        if (ObjectUtils.isEmpty(value)) {
            // Excluding nothing keeps every row, so an always-true raw condition is added instead
            // and no counter value is used.
            return addConditions("1 = 1");
        }
        addParams(FillterType.NOT_IN, column, value);
        return this;
    }

    public CriteriaBuilder isBlank(String column) {
        // Binds an empty string, which Criteria compares with the column using =.
        addParams(FillterType.IS_BLANK, column, "");
        return this;
    }

    public CriteriaBuilder isNotBlank(String column) {
        addParams(FillterType.IS_NOT_BLANK, column, "");
        return this;
    }

    public CriteriaBuilder equals(String column, Object value) {
        addParams(FillterType.EQUALS, column, value);
        return this;
    }

    public CriteriaBuilder notEquals(String column, Object value) {
        addParams(FillterType.NOT_EQUALS, column, value);
        return this;
    }

    public CriteriaBuilder greater(String column, Object value) {
        addParams(FillterType.GREATER, column, value);
        return this;
    }

    public CriteriaBuilder notGreater(String column, Object value) {
        addParams(FillterType.NOT_GREATER, column, value);
        return this;
    }

    public CriteriaBuilder less(String column, Object value) {
        addParams(FillterType.LESS, column, value);
        return this;
    }

    public CriteriaBuilder notLess(String column, Object value) {
        addParams(FillterType.NOT_LESS, column, value);
        return this;
    }

    public CriteriaBuilder isNull(String column) {
        // The column is stored without a counter suffix or a value and is written as is.
        addParams(FillterType.IS_NULL, column);
        return this;
    }

    public CriteriaBuilder isNotNull(String column) {
        addParams(FillterType.IS_NOT_NULL, column);
        return this;
    }

    public CriteriaBuilder exists(String condition) {
        // The argument is raw SQL placed inside exists (...), with no bound value.
        addParams(FillterType.EXISTS, condition);
        return this;
    }

    public CriteriaBuilder notExists(String condition) {
        addParams(FillterType.NOT_EXISTS, condition);
        return this;
    }


    /**
     * Each string becomes a NONE sub condition whose text is copied into the SQL unchanged; a null
     * array is ignored.
     */
    public CriteriaBuilder addConditions(String... conditions) {
        if (conditions != null) {
            for (String s : conditions) {
                addParams(FillterType.NONE, s);
            }
        }
        return this;
    }


    /**
     * Adds a sub condition to the current group, creating the group with the current group
     * connector when there is none.
     */
    private void addParams(FillterType fillterType, String column) {
        if (condition == null) {
            condition = new CriteriaCondition(connectType, SubCriteriaCondition.of(subConnectType, fillterType, column));
            conditions.add(condition);
        } else {
            condition.getSubs().add(SubCriteriaCondition.of(subConnectType, fillterType, column));
        }
    }

    private void addParams(FillterType fillterType, String column, Object value) {
        // Makes the key unique per builder, e.g. calling equals("age", 5) twice stores age_0 and
        // age_1, so repeated columns don't overwrite each other.
        column = column + NUM_SPLIT + num.getAndIncrement();
        params.put(column, value);
        addParams(fillterType, column);
    }

    private void addParams(FillterType fillterType, String column, Object start, Object end) {
        column = column + NUM_SPLIT + num.getAndIncrement();
        Map<String, Object> data = new HashMap<>(2);
        data.put("start", start);
        data.put("end", end);
        params.put(column, data);
        addParams(fillterType, column);
    }


    public CriteriaBuilder and() {
        subConnectType = ConnectType.AND;
        return this;
    }

    /**
     * Marks only the most recently added sub of the current group. Call it right after the filter
     * it should affect: after andNew or orNew there is no group, and the call does nothing.
     */
    public CriteriaBuilder setExpression(boolean expression) {
        if (condition != null) {
            if (!CollectionUtils.isEmpty(condition.subs)) {
                condition.subs.get(condition.subs.size() - 1).setExpression(expression);
            }
        }
        return this;
    }

    /**
     * Names are collected in insertion order with duplicates dropped, and they are passed to the
     * Criteria on build.
     */
    public CriteriaBuilder fields(String... fields) {
        if (fields != null) {
            this.fields.addAll(Arrays.asList(fields));
        }
        return this;
    }


    public CriteriaBuilder or() {
        // Sub conditions added after this are joined with OR, e.g. equals(a).or().equals(b) gives
        // a = ..., the OR connector, then b = .... The connector stays OR until and() is called.
        subConnectType = ConnectType.OR;
        return this;
    }

    public CriteriaBuilder andNew() {
        connectType = ConnectType.AND;
        subConnectType = ConnectType.AND;
        condition = null;
        return this;
    }

    /**
     * Starts a new group joined to the previous ones by OR, with its inner connector reset to AND.
     */
    public CriteriaBuilder orNew() {
        connectType = ConnectType.OR;
        subConnectType = ConnectType.AND;
        condition = null;
        return this;
    }

    /**
     * One group of sub conditions. It holds at least one sub, because the constructor adds the
     * first.
     */
    static class CriteriaCondition {
        private final ConnectType connectType;
        private final List<SubCriteriaCondition> subs = new ArrayList<>();

        public ConnectType getConnectType() {
            return connectType;
        }

        public List<SubCriteriaCondition> getSubs() {
            return subs;
        }

        private CriteriaCondition(ConnectType connectType, SubCriteriaCondition sub) {
            this.connectType = connectType;
            subs.add(sub);
        }
    }

    /**
     * Puts a backslash before every character of the value, e.g. ab becomes \a\b.
     */
    private String escapeSql(String sql) {
        StringBuilder sb = new StringBuilder();
        for (char c : sql.toCharArray()) {
            sb.append('\\').append(c);
        }
        return sb.toString();
    }

    /**
     * One comparison inside a group: the connector placed before it, the filter type, the numbered
     * or raw column, and whether its value is inlined as an expression.
     */
    static class SubCriteriaCondition {
        private final ConnectType connectType;
        private final FillterType fillterType;

        private boolean isExpression;

        private final String column;


        private SubCriteriaCondition(ConnectType connectType, FillterType fillterType, String column) {
            this.connectType = connectType;
            this.fillterType = fillterType;
            this.column = column;
        }

        public ConnectType getConnectType() {
            return connectType;
        }

        public FillterType getFillterType() {
            return fillterType;
        }

        public String getColumn() {
            return column;
        }

        public static SubCriteriaCondition of(ConnectType connectType, FillterType fillterType, String column) {
            return new SubCriteriaCondition(connectType, fillterType, column);
        }

        public boolean isExpression() {
            return isExpression;
        }

        public void setExpression(boolean expression) {
            isExpression = expression;
        }
    }


    /**
     * A new Criteria receives the given name and the builder's condition list itself. An existing
     * one keeps its own name and has the groups and fields appended. In both cases the values are
     * then put into the map, overwriting equal keys.
     */
    public Criteria build(String name) {
        if (criteria == null) {
            criteria = new Criteria(name, conditions, fields);
        } else {
            criteria.getConditions().addAll(conditions);
            criteria.getFields().addAll(fields);
        }
        criteria.putAll(params);
        return criteria;
    }


    /**
     * Uses "criteria" as the placeholder prefix, e.g. #{criteria.age_0}.
     */
    public Criteria build() {
        return build("criteria");
    }

}
