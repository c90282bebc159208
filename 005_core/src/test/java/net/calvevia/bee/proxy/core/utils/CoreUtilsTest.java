/*
 * Tests the core utilities in this package together with MapBuilder. They cover typed reads from
 * Properties, field-by-field bean copying, building an unmodifiable map, and ExpireMap dropping
 * entries by age and by count.
 */
package net.calvevia.bee.proxy.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import net.calvevia.bee.proxy.core.utils.map.MapBuilder;

class CoreUtilsTest {

    @Test
    void propertiesAreConvertedToTheAskedType() {
        Properties properties = new Properties();
        properties.put("port", "6379");
        properties.put("enable", "true");
        properties.put("host", "127.0.0.1");
        // The default's type chooses the target, so 0 turns "6379" into an Integer, while
        // Long.class gives 6379L.
        assertEquals(6379, PropertiesUtils.getProperty(properties, "port", 0));
        assertEquals(6379L, PropertiesUtils.getProperty(properties, "port", Long.class));
        assertEquals(true, PropertiesUtils.getProperty(properties, "enable", false));
        assertEquals(7, PropertiesUtils.getProperty(properties, "host", 7));
        assertNull(PropertiesUtils.getProperty(properties, "host", Integer.class));
        assertEquals(9, PropertiesUtils.getProperty(properties, "missing", 9));
    }

    @Test
    void beansAreCopiedBySameNamedFields() {
        Source source = new Source();
        source.name = "bee";
        source.age = 3;
        Target target = new Target();
        // copy takes the target first and the source second and matches private fields by name.
        BeanUtils.copy(target, source);
        assertEquals("bee", target.name);
        assertEquals(3, target.age);

        assertEquals("bee", ObjectConventUtils.copyObject(source, Target.class).name);
        List<Target> targets = ObjectConventUtils.copyObject(List.of(source, source), Target.class);
        assertEquals(2, targets.size());
        assertEquals(3, targets.get(1).age);
        // A null source list yields an empty list rather than null.
        assertTrue(ObjectConventUtils.copyObject((List<Source>) null, Target.class).isEmpty());
    }

    @Test
    void mapBuilderBuildsAnUnmodifiableMap() {
        Map<String, Integer> map = MapBuilder.create().key("a").value(1).key("b").value(2).build();
        assertEquals(Map.of("a", 1, "b", 2), map);
        assertThrows(UnsupportedOperationException.class, () -> map.put("c", 3));
    }

    @Test
    void expireMapDropsExpiredAndEarliestEntries() throws InterruptedException {
        // The assertions below show a third key pushing out the earliest one, and every entry gone
        // after the 1600 ms sleep.
        ExpireMap<String, String> map = new ExpireMap<>(300, 2);
        map.computeIfAbsent("a", k -> "1");
        // The pause gives a an earlier time than b and c, so a is the entry dropped when c
        // arrives.
        Thread.sleep(20);
        map.computeIfAbsent("b", k -> "2");
        map.computeIfAbsent("c", k -> "3");
        assertFalse(map.containsKey("a"));
        assertEquals(2, map.size());
        // put/putAll放入的键同样过期
        map.put("d", "4");
        map.putAll(Map.of("e", "5"));
        assertEquals(2, map.size());
        Thread.sleep(1600);
        assertTrue(map.isEmpty());
    }

    /**
     * Source and Target share field names and types but have no accessors, so copying has to read
     * and write the fields directly.
     */
    public static class Source {
        private String name;
        private int age;
    }

    public static class Target {
        private String name;
        private int age;
    }
}
