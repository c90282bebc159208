/*
 * Root of the generator settings: naming and packages, table-prefix removal, modules, overwrite
 * and merge switches, extra template data, the data source, template folders and per-center
 * settings. extend and centers start empty, while modules, datasource and template stay null until
 * set. Both switches default to false.
 */
package net.calvevia.bee.jdbc.generate.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代码生成配置, 由generator.yml读入
 */
public class GeneratorDto {

    private String name;

    private String description;

    /**
     * 基础包名
     */
    private String basePackage;

    /**
     * mapper xml的包名
     */
    private String xmlPackage;

    /**
     * 去掉的表名前缀, 逗号分隔
     */
    private String removePrefixs;

    private List<String> modules;

    /**
     * 覆盖已有文件
     */
    private boolean overwrite;

    /**
     * 合并已有的java文件
     */
    private boolean append;

    /**
     * 模板的扩展数据
     */
    private Map<String, Object> extend = new HashMap<>();

    private DatasourceDto datasource;

    private TemplateDto template;

    private List<CenterDto> centers = new ArrayList<>();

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

    /**
     * Bean introspection derives the property name basePackage from this getter's name, the same
     * name it gets from setBasePackage.
     */
    public String getbasePackage() {
        return basePackage;
    }

    public void setBasePackage(String basePackage) {
        this.basePackage = basePackage;
    }

    public String getXmlPackage() {
        return xmlPackage;
    }

    public void setXmlPackage(String xmlPackage) {
        this.xmlPackage = xmlPackage;
    }

    /**
     * The text is a comma-separated list, the same form TableVo.setRemovePrefixs accepts.
     */
    public String getRemovePrefixs() {
        return removePrefixs;
    }

    public void setRemovePrefixs(String removePrefixs) {
        this.removePrefixs = removePrefixs;
    }

    public List<String> getModules() {
        return modules;
    }

    public void setModules(List<String> modules) {
        this.modules = modules;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public Map<String, Object> getExtend() {
        return extend;
    }

    public void setExtend(Map<String, Object> extend) {
        this.extend = extend;
    }

    public DatasourceDto getDatasource() {
        return datasource;
    }

    public void setDatasource(DatasourceDto datasource) {
        this.datasource = datasource;
    }

    public TemplateDto getTemplate() {
        return template;
    }

    public void setTemplate(TemplateDto template) {
        this.template = template;
    }

    /**
     * Starts as an empty list, so reading centers never yields null unless setCenters was given
     * null.
     */
    public List<CenterDto> getCenters() {
        return centers;
    }

    public void setCenters(List<CenterDto> centers) {
        this.centers = centers;
    }
}
