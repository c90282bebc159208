/*
 * Describes one entry in a log directory listing: whether it is a directory, plus its name,
 * last-modified time, size and type. The fields are boxed, so an unset flag or size is null rather
 * than false or zero.
 */
package net.calvevia.bee.rest.admin.client.dto.log;

/**
 * 日志目录下的文件
 */
public class FileDto {

    private Boolean directory;

    private String fileName;

    private Long lastModified;

    private Long length;

    private String fileType;

    public Boolean getDirectory() {
        return directory;
    }

    public void setDirectory(Boolean directory) {
        this.directory = directory;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
