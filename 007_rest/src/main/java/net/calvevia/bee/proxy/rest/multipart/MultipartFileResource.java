/*
 * Adapts an uploaded MultipartFile to Spring's Resource so it can be written as a form file part.
 * The filename, length and stream are read from the wrapped file on each call rather than copied.
 */
package net.calvevia.bee.proxy.rest.multipart;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.AbstractResource;
import org.springframework.web.multipart.MultipartFile;

/**
 * 以MultipartFile的内容和原文件名作为表单中的文件上传
 */
public class MultipartFileResource extends AbstractResource {

    private final MultipartFile multipartFile;

    public MultipartFileResource(MultipartFile multipartFile) {
        this.multipartFile = multipartFile;
    }

    @Override
    public String getFilename() {
        // Supplies the part's filename; the test expects the receiver to see a.txt here.
        return multipartFile.getOriginalFilename();
    }

    @Override
    public long contentLength() {
        return multipartFile.getSize();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return multipartFile.getInputStream();
    }

    @Override
    public String getDescription() {
        return "MultipartFile [" + multipartFile.getOriginalFilename() + "]";
    }
}
