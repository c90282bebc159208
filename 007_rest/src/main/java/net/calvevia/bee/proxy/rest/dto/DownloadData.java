/*
 * Mutable holder pairing a body InputStream with the HttpHeaders that describe it; the accessors
 * store and return the given references with no copying or checks.
 */
package net.calvevia.bee.proxy.rest.dto;

import java.io.InputStream;

import org.springframework.http.HttpHeaders;

public class DownloadData {

    private InputStream inputStream;

    private HttpHeaders header;

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public HttpHeaders getHeader() {
        return header;
    }

    public void setHeader(HttpHeaders header) {
        this.header = header;
    }
}
