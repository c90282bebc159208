/*
 * Two folder paths for generation: the root that templates are read from and the root that output
 * is written under.
 */
package net.calvevia.bee.jdbc.generate.model;

/**
 * 模板配置
 */
public class TemplateDto {

    /**
     * 模板根目录
     */
    private String dir;

    /**
     * 生成文件的根目录, 为空时为当前目录
     */
    private String target;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
