package net.calvevia.bee.proxy.rest.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 被 @Downloader 注解的方法以流的方式返回文件,例如,下载文件,图片等<br/>
 * 形参中若有HttpServletResponse,响应头和内容会直接写入其中<br/>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Downloader {

}
