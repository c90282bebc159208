package net.calvevia.bee.proxy.jdbc;

import org.slf4j.Logger;

/**
 * SQL日志: 为当前线程登记打印回调, 并把SQL及其参数打印到指定日志
 */
public final class LoggingProxy {

    private static final ThreadLocal<LogCall> LOG_CALL = new ThreadLocal<>();

    /**
     * 登记当前线程的日志回调, 覆盖之前的回调
     *
     * @param logCall 回调
     */
    public static void addLogCall(LogCall logCall) {
        LOG_CALL.set(logCall);
    }

    /**
     * 打印SQL及其参数
     *
     * @param logger 日志
     * @param text   SQL
     * @param input  参数
     */
    public static void localPrint(Logger logger, String text, Object input) {
        if (logger.isDebugEnabled()) {
            logger.debug("==>  Preparing: {}", text);
            logger.debug("==> Parameters: {}", input);
        }
    }

    private LoggingProxy() {
    }

    public interface LogCall {
        /**
         * 打印回调
         *
         * @param text  SQL
         * @param input 参数
         */
        void call(String text, Object input);
    }
}
