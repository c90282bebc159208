/*
 * Keeps three registries of dialects (structure, execute and splice) discovered through
 * ServiceLoader when the class is first initialized, and resolves one dialect of each kind for a
 * DriverType. Each kind pairs a list, filled once by loadInitialDialects, with a synchronized map
 * that caches the chosen dialect per driver type. The getters pick the matching dialect with the
 * highest priority, falling back to the first loaded dialect whose driver type is null. All three
 * getters apply the same selection rule, each to its own list and cache.
 */
package net.calvevia.bee.jdbc.tools.component;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

import net.calvevia.bee.jdbc.tools.component.execute.BaseExecuteDialect;
import net.calvevia.bee.jdbc.tools.component.splice.BaseSpliceDialect;
import net.calvevia.bee.jdbc.tools.component.structure.BaseStructureDialect;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

import org.apache.log4j.Logger;

/**
 *Dialect registry class
 *
 */
public class DialectManager {
    private static final Logger logger = Logger.getLogger(DialectManager.class);

    /**
     * Filled only during class initialization, in ServiceLoader order; that order breaks priority
     * ties and decides which null-type dialect becomes the fallback.
     */
    private static final CopyOnWriteArrayList<BaseStructureDialect> REGISTERED_STRUCTURE_DIALECTS = new CopyOnWriteArrayList<>();

    /**
     * Caches the resolved structure dialect per driver type. computeIfAbsent stores nothing when
     * the lookup yields null, so a type with no match is searched again on every call.
     */
    private static final Map<DriverType, BaseStructureDialect> REGISTERED_STRUCTURE_DIALECTS_MAP = Collections.synchronizedMap(new HashMap<>());

    /**
     * Execute and splice dialects use the same list-plus-cache pairing as the structure dialects
     * above.
     */
    private static final CopyOnWriteArrayList<BaseExecuteDialect> REGISTERED_EXECUTE_DIALECTS = new CopyOnWriteArrayList<>();

    private static final Map<DriverType, BaseExecuteDialect> REGISTERED_EXECUTE_DIALECTS_MAP = Collections.synchronizedMap(new HashMap<>());

    private static final CopyOnWriteArrayList<BaseSpliceDialect> REGISTERED_SPLICE_DIALECTS = new CopyOnWriteArrayList<>();

    private static final Map<DriverType, BaseSpliceDialect> REGISTERED_SPLICE_DIALECTS_MAP = Collections.synchronizedMap(new HashMap<>());

    static {
        // Runs once on first use of the class, so the lists are already filled before any static
        // getter runs.
        loadInitialDialects();
        logger.info("JDBC DialectManager initialized");
    }

    /**
     * Scanning registration specifies the registration of dialects
     */
    private static void loadInitialDialects() {
        AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
            // ServiceLoader.load uses the thread context class loader, so providers must be
            // declared in META-INF/services entries visible to that loader.
            ServiceLoader<BaseStructureDialect> structureDialects = ServiceLoader
                    .load(BaseStructureDialect.class);
            Iterator<BaseStructureDialect> structureDialectIterator = structureDialects
                    .iterator();
            // Each kind has its own try block: a provider that fails to load is logged, dialects
            // added before it stay registered, and the later kinds are still loaded.
            try {
                while (structureDialectIterator.hasNext()) {
                    BaseStructureDialect baseStructureDialect = structureDialectIterator
                            .next();
                    REGISTERED_STRUCTURE_DIALECTS.add(baseStructureDialect);
                }
            } catch (Throwable t) {
                logger.error("load structure dialects failed", t);
            }

            ServiceLoader<BaseExecuteDialect> executeDialects = ServiceLoader
                    .load(BaseExecuteDialect.class);
            Iterator<BaseExecuteDialect> executeDialectIterator = executeDialects
                    .iterator();
            try {
                while (executeDialectIterator.hasNext()) {
                    BaseExecuteDialect baseExecuteDialect = executeDialectIterator
                            .next();
                    REGISTERED_EXECUTE_DIALECTS.add(baseExecuteDialect);
                }
            } catch (Throwable t) {
                logger.error("load execute dialects failed", t);
            }

            ServiceLoader<BaseSpliceDialect> spliceDialects = ServiceLoader
                    .load(BaseSpliceDialect.class);
            Iterator<BaseSpliceDialect> spliceDialectIterator = spliceDialects
                    .iterator();
            try {
                while (spliceDialectIterator.hasNext()) {
                    BaseSpliceDialect spliceDialect = spliceDialectIterator
                            .next();
                    REGISTERED_SPLICE_DIALECTS.add(spliceDialect);
                }
            } catch (Throwable t) {
                logger.error("load splice dialects failed", t);
            }
            return null;
        });
    }

    /**
     * Query the structure class dialect that needs to be used according to the database connected by the driver
     *
     * @param driverType driver type
     * @return Return to structure class dialect
     */
    public static BaseStructureDialect getStructureDialect(DriverType driverType) {
        // Example with load order A (type null), B (type X, priority 1), C (type X, priority 5).
        // For X, A is taken as the fallback, B replaces it because 1 > -1, and C replaces B
        // because 5 > 1, so C is cached. For a type Y with no match, A is returned.
        return REGISTERED_STRUCTURE_DIALECTS_MAP.computeIfAbsent(driverType, v -> {
            BaseStructureDialect matchBaseStructureDialect = null;
            int priority = -1;
            for (BaseStructureDialect baseStructureDialect : REGISTERED_STRUCTURE_DIALECTS) {
                // Only the first null-type dialect is kept as the fallback, and only if nothing
                // matched before it. It leaves priority at -1, so any later matching dialect with
                // priority 0 or more replaces it.
                if (baseStructureDialect.driverType() == null && matchBaseStructureDialect == null) {
                    matchBaseStructureDialect = baseStructureDialect;
                    continue;
                }
                // The comparison is strict, so among equal priorities the earlier-loaded dialect
                // stays, and a priority below 0 never wins. When driverType is null, null-type
                // dialects after the first also compete here.
                if (Objects.equals(driverType, baseStructureDialect.driverType()) && baseStructureDialect.priority() > priority) {
                    matchBaseStructureDialect = baseStructureDialect;
                    priority = baseStructureDialect.priority();
                }
            }
            return matchBaseStructureDialect;
        });
    }

    /**
     * Query the execution class dialect that needs to be used according to
     * the database connected by the driver
     *
     * @param driverType driver type
     * @return dialect
     */
    public static BaseExecuteDialect getExecuteDialect(DriverType driverType) {
        // Same selection as getStructureDialect, applied to the execute dialects.
        return REGISTERED_EXECUTE_DIALECTS_MAP.computeIfAbsent(driverType, v -> {
            BaseExecuteDialect matchExecuteDialect = null;
            int priority = -1;
            for (BaseExecuteDialect baseExecuteDialect : REGISTERED_EXECUTE_DIALECTS) {
                if (baseExecuteDialect.driverType() == null && matchExecuteDialect == null) {
                    matchExecuteDialect = baseExecuteDialect;
                    continue;
                }
                if (Objects.equals(driverType, baseExecuteDialect.driverType()) && baseExecuteDialect.priority() > priority) {
                    matchExecuteDialect = baseExecuteDialect;
                    priority = baseExecuteDialect.priority();
                }
            }
            return matchExecuteDialect;
        });
    }

    /**
     * Query the splicing dialect that needs to be used according to the
     * database connected by the driver
     *
     * @param driverType driver type
     * @return dialect
     */
    public static BaseSpliceDialect getSpliceDialect(DriverType driverType) {
        // Same selection over the splice dialects. When nothing matches and there is no fallback,
        // null is returned to the caller.
        return REGISTERED_SPLICE_DIALECTS_MAP.computeIfAbsent(driverType, v -> {
            BaseSpliceDialect matchSpliceDialect = null;
            int priority = -1;
            for (BaseSpliceDialect spliceDialect : REGISTERED_SPLICE_DIALECTS) {
                if (spliceDialect.driverType() == null && matchSpliceDialect == null) {
                    matchSpliceDialect = spliceDialect;
                    continue;
                }
                if (Objects.equals(driverType, spliceDialect.driverType()) && spliceDialect.priority() > priority) {
                    matchSpliceDialect = spliceDialect;
                    priority = spliceDialect.priority();
                }
            }
            return matchSpliceDialect;
        });
    }

    /**
     * No instances are made; all state and methods are static.
     */
    private DialectManager() {
    }
}
