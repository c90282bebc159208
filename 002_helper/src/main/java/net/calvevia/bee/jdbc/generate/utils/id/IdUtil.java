/*
 * Issues strictly increasing ids: the current millisecond time, or the previous id plus one when
 * the clock has not moved past it.
 */
package net.calvevia.bee.jdbc.generate.utils.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * id生成, 进程内唯一且递增
 */
public class IdUtil {

    private static final AtomicLong LAST = new AtomicLong();

    public static long getId() {
        return LAST.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }
}
