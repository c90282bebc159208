/*
 * FreeMarker template rendering one serializable entity per table, with a commented private field
 * plus a getter and a setter for each column.
 */
package ${basePackage}.entity;

/**
 * ${table.remarks}
 */
public class ${className} implements java.io.Serializable {

    private static final long serialVersionUID = ${uid}L;
<#list table.columns as column>

    /**
     * ${column.remarks}
     */
    private ${column.javaType} ${column.javaName};
</#list>
<#list table.columns as column>

    public ${column.javaType} get${column.javaName?cap_first}() {
        return ${column.javaName};
    }

    // cap_first turns userName into setUserName.
    public void set${column.javaName?cap_first}(${column.javaType} ${column.javaName}) {
        this.${column.javaName} = ${column.javaName};
    }
</#list>
}
