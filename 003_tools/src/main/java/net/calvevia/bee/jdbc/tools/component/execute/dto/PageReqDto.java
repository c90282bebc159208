/*
 * Immutable paging request built only through the of factories, which fill any omitted value with
 * page 1, 20 rows and no count.
 */
package net.calvevia.bee.jdbc.tools.component.execute.dto;

public class PageReqDto {
    private static final int DEFAULT_PAGE = 1;
    private static final int DEFAULT_ROWS = 20;
    private static final boolean DEFAULT_IS_COUNT = false;
    private final int page;
    private final int rows;
    private final boolean isCount;

    /**
     * Values are stored as given, with no range check, so zero or negative page and rows pass
     * through unchanged.
     */
    private PageReqDto(int page, int rows, boolean isCount) {
        this.page = page;
        this.rows = rows;
        this.isCount = isCount;
    }

    public static PageReqDto of() {
        return new PageReqDto(DEFAULT_PAGE, DEFAULT_ROWS, DEFAULT_IS_COUNT);
    }

    public static PageReqDto of(int page) {
        return new PageReqDto(page, DEFAULT_ROWS, DEFAULT_IS_COUNT);
    }

    public static PageReqDto of(int page, int rows) {
        return new PageReqDto(page, rows, DEFAULT_IS_COUNT);
    }

    public static PageReqDto of(int page, int rows, boolean isCount) {
        return new PageReqDto(page, rows, isCount);
    }

    public int getPage() {
        return page;
    }

    public int getRows() {
        return rows;
    }

    /**
     * Defaults to false unless the three-argument factory sets it.
     */
    public boolean isCount() {
        return isCount;
    }
}
