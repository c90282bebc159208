/*
 * Gives each logical connective its keyword text, padded with a space on both sides, such as " and
 * ".
 */
package net.calvevia.bee.proxy.core.enums;

/**
 * 连接类型
 */
public enum ConnectType {

    AND(" and "),
    OR(" or ");

    private final String content;

    ConnectType(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }
}
