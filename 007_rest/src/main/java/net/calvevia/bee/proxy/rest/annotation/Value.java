package net.calvevia.bee.proxy.rest.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用Value标注的无参公共方法,调用后以其返回值代替响应体返回<br/>
 * 注意，该方法也可以在父类中<br/>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Value {

}
