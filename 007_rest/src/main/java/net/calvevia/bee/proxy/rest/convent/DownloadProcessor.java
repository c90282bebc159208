/*
 * Lets the current thread choose who receives a downloaded file. A handler stored per thread takes
 * the body stream and headers, and when none is set, load returns false so the caller falls back.
 * A handler stays set until it is cleared, so callers should reset it with null in a finally
 * block.
 */
package net.calvevia.bee.proxy.rest.convent;

import java.io.InputStream;
import java.util.function.Consumer;

import net.calvevia.bee.proxy.rest.dto.DownloadData;

import org.springframework.http.HttpHeaders;

/**
 * 被 @Downloader 注解的调用下载文件时,当前线程设置了处理器则由其接收文件,否则写入HttpServletResponse<br/>
 * 处理器须在调用返回前读完输入流
 */
public class DownloadProcessor {

    /**
     * Held per thread, so a handler set on one thread never sees another thread's downloads; a
     * pooled thread keeps the value until it is removed.
     */
    private static final ThreadLocal<Consumer<DownloadData>> HANDLER = new ThreadLocal<>();

    /**
     * 设置当前线程的下载处理器,传入null则移除
     */
    public static void setHandler(Consumer<DownloadData> handler) {
        if (handler == null)
            HANDLER.remove();
        else
            HANDLER.set(handler);
    }

    /**
     * @return 文件已被处理器接收时为true
     */
    public static boolean load(InputStream body, HttpHeaders headers) {
        Consumer<DownloadData> handler = HANDLER.get();
        if (handler == null) return false;
        DownloadData downloadData = new DownloadData();
        downloadData.setInputStream(body);
        downloadData.setHeader(headers);
        handler.accept(downloadData);
        return true;
    }
}
