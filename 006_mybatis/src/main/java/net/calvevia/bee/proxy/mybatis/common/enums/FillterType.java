/*
 * Filter operators for query conditions; apart from NONE they come in positive and NOT pairs, such
 * as IN and NOT_IN or EXISTS and NOT_EXISTS.
 */
package net.calvevia.bee.proxy.mybatis.common.enums;

/**
 * 查询条件的过滤类型, 由{@link net.calvevia.bee.proxy.mybatis.executor.criteria.Criteria}生成对应的sql片段
 */
public enum FillterType {

    NONE,
    IS_BLANK,
    IS_NOT_BLANK,
    EQUALS,
    NOT_EQUALS,
    GREATER,
    NOT_GREATER,
    LESS,
    NOT_LESS,
    START_WITH,
    NOT_START_WITH,
    END_WITH,
    NOT_END_WITH,
    CONTAIN,
    NOT_CONTAIN,
    IS_NULL,
    IS_NOT_NULL,
    BETWEEN,
    NOT_BETWEEN,
    IN,
    NOT_IN,
    EXISTS,
    NOT_EXISTS
}
