/*
 * Rebuilds a page with each row converted to another type.
 */
package net.calvevia.bee.proxy.mybatis.common.utils;

import java.util.ArrayList;
import java.util.List;

import net.calvevia.bee.proxy.mybatis.executor.page.Page;
import net.calvevia.bee.proxy.mybatis.executor.page.Pageable;

public class PageUtils {

    /**
     * Keeps the source page's total, page number and row count, so only the content changes.
     * Converted rows stay in source order, and the converter runs once per row.
     */
    public static <Source, Target> Page<Target> loadNewPage(Page<Source> page, ObjectConverter<Source, Target> objectConverter) {
        List<Target> content = new ArrayList<>();
        for (Source row : page.getContent()) {
            content.add(objectConverter.convert(row));
        }
        int pageSize = page.getRow();
        int position = page.getPage();
        return new Page<>(page.getTotal(), content, Pageable.of(position, pageSize));
    }
}
