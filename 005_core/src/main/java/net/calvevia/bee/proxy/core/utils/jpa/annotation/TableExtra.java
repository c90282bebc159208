package net.calvevia.bee.proxy.core.utils.jpa.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JPA映射库表额外的注解
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TableExtra {
    /**
     * 表注释,注释辅助开发人员，仅仅用于说明该表，设置该字段后，全局生成的表SQL，将会加入该注释设置。
     */
    String comment() default "";
}
