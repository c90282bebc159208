/*
 * Pairs a list of rows with a total count; the list reference is stored as given rather than
 * copied.
 */
package net.calvevia.bee.jdbc.tools.component.execute.dto;

import java.util.List;

/**
 * 查询的数据及总数
 */
public class ResultListDto<T> {

    private final List<T> list;

    private final long count;

    public ResultListDto(List<T> list, long count) {
        this.list = list;
        this.count = count;
    }

    public List<T> getList() {
        return list;
    }

    public long getCount() {
        return count;
    }
}
