/*
 * Counts responses for one URI: a total in all plus one counter per status class. Each counter is
 * an AtomicLong reached through its getter, so concurrent requests increment it in place. Nothing
 * here ties all to the sum of the five buckets, so a caller must increment both.
 */
package net.calvevia.bee.rest.admin.client.dto.application;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 接口响应状态统计，s1..s5为1xx..5xx的次数
 */
public class ResponseStatusDto {

    private String uri;

    private final AtomicLong all = new AtomicLong(0);

    private final AtomicLong s1 = new AtomicLong(0);

    private final AtomicLong s2 = new AtomicLong(0);

    private final AtomicLong s3 = new AtomicLong(0);

    private final AtomicLong s4 = new AtomicLong(0);

    private final AtomicLong s5 = new AtomicLong(0);

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public AtomicLong getAll() {
        return all;
    }

    public AtomicLong getS1() {
        return s1;
    }

    public AtomicLong getS2() {
        return s2;
    }

    public AtomicLong getS3() {
        return s3;
    }

    public AtomicLong getS4() {
        return s4;
    }

    public AtomicLong getS5() {
        return s5;
    }
}
