package net.calvevia.bee.proxy.core.utils.convert;

/**
 * 自定义转换器
 *
 * @param <T>
 */
public interface CustomConvent<T> {
    /**
     * 自定义转换器
     *
     * @param value
     * @return
     */
    T convent(Object value);
}
