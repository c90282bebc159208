/*
 * Carries the pieces of a foreach loop: loop variable, index name, opening and closing text,
 * separator and body. create sets every piece except index, which has no setter here and so stays
 * null.
 */
package net.calvevia.bee.jdbc.tools.component.execute.dto;

/**
 * 批量插入的foreach参数
 */
public class BatchInsertDto {

    /**
     * 循环时的替换标签名
     */
    private String item;

    /**
     * 循环时的序列名, 为空时使用index
     */
    private String index;

    private String open;

    private String separator;

    private String close;

    /**
     * 循环体
     */
    private String content;

    /**
     * Arguments follow the order item, open, separator, close, content.
     */
    public static BatchInsertDto create(String item, String open, String separator, String close, String content) {
        BatchInsertDto dto = new BatchInsertDto();
        dto.item = item;
        dto.open = open;
        dto.separator = separator;
        dto.close = close;
        dto.content = content;
        return dto;
    }

    public String getItem() {
        return item;
    }

    public String getIndex() {
        return index;
    }

    public String getOpen() {
        return open;
    }

    public String getSeparator() {
        return separator;
    }

    public String getClose() {
        return close;
    }

    public String getContent() {
        return content;
    }
}
