package net.calvevia.bee.jdbc.tools.common.enums;

public interface VariableType {

    /**
     * 潜在 - 插入完整SQL语句 - SQL中含有 <insert> 标签
     */
    int CYCLE = 1;

    /**
     * 显性 - 被 {} 变量包裹的参数,需要使用脚本解析
     */
    int REPLACE = 2;

    /**
     * 注入 - 能被正常解析的SQL语句,直接注入使用
     */
    int INJECTION = 3;

}
