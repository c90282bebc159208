/*
 * Shared base for the MyBatis executor interceptors: it holds one XMLLanguageDriver, used to turn
 * rewritten SQL text back into a SqlSource, and a default method that registers a logging callback
 * for each statement. It also defines an enum of positions in the intercepted argument array, plus
 * the two argument counts.
 */
package net.calvevia.bee.proxy.mybatis.executor.intercetor;

import net.calvevia.bee.proxy.jdbc.LoggingProxy;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.scripting.xmltags.XMLLanguageDriver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName BaseInterceptor
 * @Description 拦截器接口 用于方便编写拦截器
 */
public interface BaseInterceptor extends Interceptor {
    /**
     * 根据xml标签解析sql 生成准确sql
     */
    XMLLanguageDriver LANGUAGE_DRIVER = new XMLLanguageDriver();

    /**
     * @Description 注册打印sql的日志回调
     * @Param [ms]
     **/
    default void callLog(MappedStatement ms) {
        // A callback is added on every call. Its logger is looked up only when the callback runs,
        // and it is named after the statement id, so SQL text is logged under the mapper method's
        // own name.
        LoggingProxy.addLogCall((text, input) -> {
            Logger logger = LoggerFactory.getLogger(ms.getId());
            LoggingProxy.localPrint(logger, text, input);
        });
    }

    /**
     * @ClassName Index
     * @Description Mybatis内置的变量参数不太容易识别 为了使用方便定义了几个通用的下标
     */

    enum Index {
        /**
         * 四参数的
         */
        FOUR_INDEX(4),
        /**
         * 六参数的
         */
        SIX_INDEX(6),

        /**
         * source
         */
        MAPPED_STATEMENT_INDEX(0),
        /**
         * 查询参数
         */
        PARAMETER_INDEX(1),
        /**
         * 分页查询参数
         */
        ROWBOUNDS_INDEX(2),

        RESULT_HANDLER_INDEX(3),

        /**
         * 查询key 六参数
         */
        CACHE_KEY_INDEX(4),
        /**
         * 已经生成的查询 六参数
         */
        BOUND_SQL_INDEX(5);
        /**
         * FOUR_INDEX and SIX_INDEX are argument counts, not positions, which is why
         * CACHE_KEY_INDEX shares the value 4 with FOUR_INDEX.
         */
        private final int index;

        public int getAnInt() {
            return index;
        }

        Index(int index) {
            this.index = index;
        }
    }
}
