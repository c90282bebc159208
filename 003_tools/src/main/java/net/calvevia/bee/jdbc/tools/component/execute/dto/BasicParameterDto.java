/*
 * Mutable holder for one statement: its execute type and SQL, named parameter values, ordered
 * field and primary-key name sets, and optional SQL to put before or after it. Getters hand out
 * the live collections, so callers that change them change this object.
 */
package net.calvevia.bee.jdbc.tools.component.execute.dto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class BasicParameterDto {
    private final String executeType;


    private final String sql;

    /**
     * Keyed by parameter name; adding a name again replaces its earlier value.
     */
    private final Map<String, Object> parameter = new HashMap<>();
    /**
     * LinkedHashSet keeps fields in first-added order and drops repeats, e.g.
     * addFields("a","b","a") leaves [a, b].
     */
    private final Set<String> fields = new LinkedHashSet<>();
    /**
     * Both expand SQL strings stay null until a setter runs.
     */
    private String endExpandSql = null;
    private String startExpandSql = null;
    private final Set<String> pkNames = new LinkedHashSet<>();

    public String getSql() {
        return sql;
    }

    public BasicParameterDto(String executeType, String sql) {
        this.executeType = executeType;
        this.sql = sql;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void addParameter(String name, Object value) {
        this.parameter.put(name, value);
    }

    public void addParameters(Map<String, Object> parameter) {
        this.parameter.putAll(parameter);
    }

    public void addFields(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    public Set<String> getFields() {
        return fields;
    }

    public void addPkNames(String... pkNames) {
        this.pkNames.addAll(Arrays.asList(pkNames));
    }

    public String getExecuteType() {
        return executeType;
    }

    public Set<String> getPkNames() {
        return pkNames;
    }

    public String getEndExpandSql() {
        return endExpandSql;
    }

    public void setEndExpandSql(String endExpandSql) {
        this.endExpandSql = endExpandSql;
    }

    public String getStartExpandSql() {
        return startExpandSql;
    }

    public void setStartExpandSql(String startExpandSql) {
        this.startExpandSql = startExpandSql;
    }
}
