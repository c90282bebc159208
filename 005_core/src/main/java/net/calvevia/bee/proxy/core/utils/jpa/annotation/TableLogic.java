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
public @interface TableLogic {
    /**
     * 已经删除标识的值
     */
    String delFlag() default "1";
    
    /**
     * 没有删除标识的值
     */
    String noDelFlag() default "0";

}
