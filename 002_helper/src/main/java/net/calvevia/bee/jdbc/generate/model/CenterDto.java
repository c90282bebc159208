/*
 * Settings for one center (service) in the generator configuration, including the modules it owns,
 * extra template data and an optional data source of its own. All state passes through plain
 * getters and setters with no checks, so a null handed to a setter is stored as given.
 */
package net.calvevia.bee.jdbc.generate.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 中心(服务)配置
 */
public class CenterDto {

    private String name;

    private String description;

    private String code;

    private Integer port;

    /**
     * 属于该中心的模块, 即去掉前缀后表名的第一段
     */
    private List<String> modules;

    /**
     * 模板的扩展数据
     */
    private Map<String, Object> extend = new HashMap<>();

    /**
     * 数据源, 为空时用全局数据源
     */
    private DatasourceDto datasource;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public List<String> getModules() {
        return modules;
    }

    public void setModules(List<String> modules) {
        this.modules = modules;
    }

    /**
     * extend starts as an empty HashMap, so templates can read it without a null check unless
     * setExtend was given null.
     */
    public Map<String, Object> getExtend() {
        return extend;
    }

    public void setExtend(Map<String, Object> extend) {
        this.extend = extend;
    }

    /**
     * A null data source here means the global one applies, per the field's note.
     */
    public DatasourceDto getDatasource() {
        return datasource;
    }

    public void setDatasource(DatasourceDto datasource) {
        this.datasource = datasource;
    }
}
