/*
 * Contract for one spliced SQL statement: a numeric type, the built text, and the component whose
 * driver type selects the dialect for support checks.
 */
package net.calvevia.bee.jdbc.tools.component.splice;

import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.jdbc.tools.component.DialectManager;

public interface SpliceBuilder {

    int sqlType();

    String build();

    BaseComponent component();


    default boolean checkSupport() {
        return DialectManager.getSpliceDialect(this.component().getDriverType()).checkSupport();
    }
}
