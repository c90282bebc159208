/*
 * Registry of built-in CRUD methods, where each constant ties a mapper method code to the SQL
 * command type it issues and the BaseProcessor class that builds its SQL. A static block collects
 * every public BasicMethod field into METHODS by reflection. getMethodByCode searches those
 * entries, which is how ConfigurationProxy recognizes a built-in method from the last segment of a
 * statement id. Several codes share one processor: getEntity, getEntityList and
 * getEntityListForPage all use GetEntityProcessor, and the three value methods use
 * GetValueProcessor.
 */
package net.calvevia.bee.proxy.mybatis.common.enums;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.calvevia.bee.proxy.mybatis.executor.processor.BaseProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.DeleteByIdProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.DeleteEntityProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.GetByIdProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.GetEntityCountProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.GetEntityProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.GetValueProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.InsertBatchProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.InsertProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.InsertSelectiveProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.SaveOrUpdateByIdProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.SaveOrUpdateByUniquesProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.UpdateByIdProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.UpdateEntityByIdProcessor;
import net.calvevia.bee.proxy.mybatis.executor.processor.UpdateEntityProcessor;

import org.apache.ibatis.mapping.SqlCommandType;

@SuppressWarnings({"unused"})
public class BasicMethod {

    // Keyed by code; it is declared before the constants so the map already exists when the static
    // block, which runs after them in textual order, fills it.
    private static final Map<String, BasicMethod> METHODS = new HashMap<>();

    public static final BasicMethod METHOD_INSERT = new BasicMethod("insert", SqlCommandType.INSERT, InsertProcessor.class);
    public static final BasicMethod METHOD_INSERT_BATCH = new BasicMethod("insertBatch", SqlCommandType.INSERT, InsertBatchProcessor.class);
    public static final BasicMethod METHOD_INSERT_SELECTIVE = new BasicMethod("insertSelective", SqlCommandType.INSERT, InsertSelectiveProcessor.class);

    public static final BasicMethod METHOD_UPDATE_ENTITY_BY_ID = new BasicMethod("updateEntityById", SqlCommandType.UPDATE, UpdateEntityByIdProcessor.class);

    // Save-or-update methods are typed INSERT, so ConfigurationProxy gives them the processor's
    // key generator rather than NoKeyGenerator.
    public static final BasicMethod METHOD_SAVE_OR_UPDATE_BY_ID = new BasicMethod("saveOrUpdateById", SqlCommandType.INSERT, SaveOrUpdateByIdProcessor.class);
    public static final BasicMethod METHOD_SAVE_OR_UPDATE_BY_UNIQUES = new BasicMethod("saveOrUpdateByUniques", SqlCommandType.INSERT, SaveOrUpdateByUniquesProcessor.class);

    public static final BasicMethod METHOD_UPDATE_BY_ID = new BasicMethod("updateById", SqlCommandType.UPDATE, UpdateByIdProcessor.class);
    public static final BasicMethod METHOD_UPDATE_ENTITY = new BasicMethod("updateEntity", SqlCommandType.UPDATE, UpdateEntityProcessor.class);

    public static final BasicMethod METHOD_GET_BY_ID = new BasicMethod("getById", SqlCommandType.SELECT, GetByIdProcessor.class);

    public static final BasicMethod METHOD_GET_LIST = new BasicMethod("getEntityList", SqlCommandType.SELECT, GetEntityProcessor.class);
    public static final BasicMethod METHOD_GET_COUNT = new BasicMethod("getEntityCount", SqlCommandType.SELECT, GetEntityCountProcessor.class);

    public static final BasicMethod METHOD_GET = new BasicMethod("getEntity", SqlCommandType.SELECT, GetEntityProcessor.class);
    public static final BasicMethod METHOD_GET_LIST_FOR_PAGE = new BasicMethod("getEntityListForPage", SqlCommandType.SELECT, GetEntityProcessor.class);

    public static final BasicMethod METHOD_DELETE_ENTITY = new BasicMethod("deleteEntity", SqlCommandType.DELETE, DeleteEntityProcessor.class);
    public static final BasicMethod METHOD_DELETE_BY_ID = new BasicMethod("deleteById", SqlCommandType.DELETE, DeleteByIdProcessor.class);

    // All three value codes start with getValue, and ConfigurationProxy relies on that prefix to
    // give them an Object result type instead of the entity.
    public static final BasicMethod METHOD_GET_VALUE = new BasicMethod("getValue", SqlCommandType.SELECT, GetValueProcessor.class);
    public static final BasicMethod METHOD_GET_VALUES = new BasicMethod("getValues", SqlCommandType.SELECT, GetValueProcessor.class);
    public static final BasicMethod METHOD_GET_VALUES_FOR_PAGE = new BasicMethod("getValuesForPage", SqlCommandType.SELECT, GetValueProcessor.class);

    static {
        // getFields returns only public fields, and the type check skips any that are not
        // BasicMethod; field.get ignores its argument for static fields, and a repeated code would
        // overwrite the earlier entry, though the 18 codes here are distinct.
        for (Field field : BasicMethod.class.getFields()) {
            if (field.getType().equals(BasicMethod.class)) {
                try {
                    BasicMethod method = (BasicMethod) field.get(BasicMethod.class);
                    METHODS.put(method.code, method);
                } catch (IllegalAccessException e) {
                    // On failure the error is printed and that constant stays unregistered, so
                    // looking up its code returns null.
                    e.printStackTrace();
                }
            }
        }
    }


    private final String code;

    private final SqlCommandType sqlCommandType;

    private final Class<? extends BaseProcessor> processorClass;

    // Returns the live values view of METHODS, in no fixed order.
    public static Collection<BasicMethod> values() {
        return METHODS.values();
    }

    // Scans every registered method for an exact, case-sensitive match; a null or unknown code
    // returns null, so "GetById" finds nothing.
    public static BasicMethod getMethodByCode(String code) {
        for (BasicMethod method : values()) {
            if (method.code.equals(code)) {
                return method;
            }
        }
        return null;
    }

    // The constructor is public, but instances created elsewhere are never registered, since
    // METHODS is filled only from this class's static fields.
    public BasicMethod(String code, SqlCommandType sqlCommandType, Class<? extends BaseProcessor> processorClass) {
        this.code = code;
        this.sqlCommandType = sqlCommandType;
        this.processorClass = processorClass;
    }

    public String getCode() {
        return code;
    }

    public SqlCommandType getSqlCommandType() {
        return sqlCommandType;
    }

    public Class<? extends BaseProcessor> getProcessorClass() {
        return processorClass;
    }
}
