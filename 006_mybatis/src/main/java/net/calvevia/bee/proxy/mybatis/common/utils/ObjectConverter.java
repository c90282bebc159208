/*
 * Converts one value of the source type into the target type.
 */
package net.calvevia.bee.proxy.mybatis.common.utils;

public interface ObjectConverter<Source, Target> {

    Target convert(Source source);
}
