/*
 * Immutable page of results holding the total, the rows and the Pageable that asked for them; the
 * page number and size are read back through that Pageable.
 */
package net.calvevia.bee.proxy.mybatis.executor.page;

import java.util.List;

/**
 * 分页结果, 不统计总数时total为-1
 */
public class Page<T> {
    private final long total;
    private final List<T> content;
    private final Pageable pageable;

    public Page(long total, List<T> content, Pageable pageable) {
        this.total = total;
        this.content = content;
        this.pageable = pageable;
    }

    public long getTotal() {
        return total;
    }

    public List<T> getContent() {
        return content;
    }

    public int getPage() {
        return pageable.getPage();
    }

    public int getRow() {
        return pageable.getRow();
    }

    public boolean isFirst() {
        // Pages count from 1, and any number at or below 1 counts as first.
        return getPage() <= 1;
    }

    public boolean isLast() {
        // With a total, page 2 of size 2 over 3 rows is last because 4 >= 3, and the long cast
        // keeps the product from overflowing int. With total -1, only a page shorter than its size
        // counts as last, so a page exactly filled by the final rows reports false.
        return total < 0 ? content.size() < getRow() : (long) getPage() * getRow() >= total;
    }
}
