/*
 * The result of one read of a log file, carrying its id, size, the text read and the range. Every
 * field starts null and is filled through a setter.
 */
package net.calvevia.bee.rest.admin.client.dto.log;

/**
 * 日志文件读取结果，range为下次读取的起点
 */
public class FileReadDto {

    private Long fileId;

    private Long size;

    private Long range;

    private String text;

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getRange() {
        return range;
    }

    public void setRange(Long range) {
        this.range = range;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
