/*
 * Recognises the database kind from a JDBC URL. Fixed instances each pair a code with a URL
 * prefix, and a static block collects them into a map keyed by code. getTypeByUrl scans that map's
 * values for the first prefix the URL starts with.
 */
package net.calvevia.bee.proxy.jdbc.common.enums;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库驱动类型, 按JDBC URL前缀识别
 */
public class DriverType {

    public static final DriverType MYSQL = new DriverType("mysql", "jdbc:mysql:");

    public static final DriverType MARIADB = new DriverType("mariadb", "jdbc:mariadb:");

    public static final DriverType POSTGRESQL = new DriverType("postgresql", "jdbc:postgresql:");

    public static final DriverType ORACLE = new DriverType("oracle", "jdbc:oracle:");

    public static final DriverType SQLSERVER = new DriverType("sqlserver", "jdbc:sqlserver:");

    public static final DriverType SQLITE = new DriverType("sqlite", "jdbc:sqlite:");

    private static final Map<String, DriverType> DRIVERS = new HashMap<>();

    static {
        // Collects every public static field of type DriverType by reflection, so a new constant
        // is registered just by being declared. The block must stay below the DRIVERS declaration:
        // static initialisers run in text order, so the map must already exist when this loop
        // fills it.
        for (Field field : DriverType.class.getFields()) {
            if (field.getType().equals(DriverType.class)) {
                try {
                    DriverType driverType = (DriverType) field.get(DriverType.class);
                    DRIVERS.put(driverType.code, driverType);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private final String code;

    private final String urlPrefix;

    /**
     * 根据JDBC URL获取驱动类型
     *
     * @param url JDBC URL
     * @return 驱动类型, 未知时为null
     */
    public static DriverType getTypeByUrl(String url) {
        for (DriverType driverType : values()) {
            if (url != null && url.startsWith(driverType.urlPrefix)) {
                return driverType;
            }
        }
        return null;
    }

    public static Collection<DriverType> values() {
        return DRIVERS.values();
    }

    private DriverType(String code, String urlPrefix) {
        this.code = code;
        this.urlPrefix = urlPrefix;
    }

}
