/*
 * Immutable sort instruction that pairs a property with a direction; it is built only through asc
 * and desc.
 */
package net.calvevia.bee.proxy.mybatis.executor.page;

/**
 * 分页排序, 方向的名称直接拼接到sql中
 */
public class Order {
    private final String property;
    private final Direction direction;

    private Order(String property, Direction direction) {
        this.property = property;
        this.direction = direction;
    }

    public static Order asc(String property) {
        return new Order(property, Direction.ASC);
    }

    public static Order desc(String property) {
        return new Order(property, Direction.DESC);
    }

    /**
     * BasicCrudDaoTest passes column names such as user_id here.
     */
    public String getProperty() {
        return property;
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * The constant names are the SQL keywords themselves, so renaming a constant changes the
     * generated SQL.
     */
    public enum Direction {
        ASC,
        DESC
    }
}
