package net.calvevia.bee.proxy.core.utils.jpa.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JPA映射库字段额外的注解
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ColumnExtra {
    /**
     * 字段默认值,默认值由开发人员维护，设置该字段后，全局生成的字段SQL，将会加入该默认值设置。
     */
    String defaultValue() default "";

    /**
     * 字段注释,注释辅助开发人员，仅仅用于说明该字段，设置该字段后，全局生成的字段SQL，将会加入该注释设置。
     */
    String comment() default "";
}
