/*
 * Names the three LIKE wildcard placements, each with a lookup string and a description.
 */
package net.calvevia.bee.proxy.mybatis.common.enums;

public enum SqlLike {

    DEFAULT("default", "两边%"),
    LEFT("left", "左边%"),
    RIGHT("right", "右边%");

    SqlLike(final String type, final String desc) {
        this.type = type;
        this.desc = desc;
    }

    private final String type;

    private final String desc;

    /**
     * Exact match on the type string; an unmatched or null argument returns null.
     */
    public static SqlLike getTypeByCode(String type) {
        for (SqlLike element : values()) {
            if (element.getType().equals(type)) {
                return element;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
