/*
 * Base for per-database SQL splicing dialects: subclasses register type text per DataType with
 * addDateType, then javaToDbType picks a DataType and renders it with size and digits.
 * checkSupport lets a subclass switch off whole builders or single methods by name through
 * notSupport. Abstract hooks supply the auto-increment tag, current-time default, column repair
 * and union table name.
 */
package net.calvevia.bee.jdbc.tools.component.splice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.calvevia.bee.jdbc.tools.component.Dialect;
import net.calvevia.bee.jdbc.tools.component.splice.dto.SpliceColumnDto;
import net.calvevia.bee.proxy.core.enums.DataType;

import org.apache.log4j.Logger;

public abstract class BaseSpliceDialect implements Dialect {
    private static final Logger logger = Logger.getLogger(BaseSpliceDialect.class);
    /**
     * Filled by subclasses; a chosen DataType missing here renders as CLOB.
     */
    private final Map<DataType, String> dbTypeMap = new HashMap<>();

    private static final int SPITE_SIZE = 2;
    private static final String JOINER = ".";


    /**
     * 检查方法是否支持
     *
     * @return true:方法支持 false:方法不支持
     */
    protected boolean checkSupport() {
        // Frame 0 is getStackTrace and 1 is this method; reached through
        // SpliceBuilder.checkSupport, frame 3 is the builder method that asked, or <init> for a
        // constructor.
        StackTraceElement stackTrace = Thread.currentThread().getStackTrace()[3];
        List<String> notSupports = Arrays.asList(notSupport());
        // An entry matches the dialect's simple class name (disabling everything), a bare method
        // name, or "DialectName.method".
        if (notSupports.contains(this.getClass().getSimpleName()) || notSupports.contains(stackTrace.getMethodName()) || notSupports.contains(getClass().getSimpleName() + JOINER + stackTrace.getMethodName())) {
            logger.warn("in [" + getClass().getSimpleName() + "] " + stackTrace.getClassName() + "." + stackTrace.getMethodName() + " is not support");
            return false;
        }
        return true;
    }

    /**
     * 获取对应罚罚不支持的构造器
     *
     * @return 构造器不支持的构造器或方法
     */
    protected String[] notSupport() {
        return new String[0];
    }


    public String javaToDbType(Class<?> javaType, int size, int digits, boolean isUnsigned) {
        return getDbType(DataType.getTypeByJavaType(javaType, isUnsigned), size, digits);
    }

    public String javaToDbType(int dataCategory, int size, int digits, boolean isUnsigned) {
        return getDbType(DataType.getTypeByDataCategory(dataCategory, isUnsigned), size, digits);
    }

    /**
     * Chooses in list order: candidates whose hasDigits matches digits != 0, then the first whose
     * max size holds size minus digits; if none fits, the last candidate with its max size.
     */
    private String getDbType(List<DataType> dataTypes, int size, int digits) {
        if (dataTypes.isEmpty()) {
            return dbTypeMap.getOrDefault(DataType.CHARACTER_CLOB, "CLOB");
        }
        final int finalDigits = digits;
        int finalSize = size - digits;

        List<DataType> filters = dataTypes.stream().filter(s -> s.isHasDigits() == (finalDigits != 0)).collect(Collectors.toList());
        if (filters.isEmpty()) {
            // No candidate matched the digits rule, so all are kept and digits drop to 0, leaving
            // no scale in the output.
            digits = 0;
            filters = dataTypes.stream().filter(d -> d.getMaxSize() >= finalSize).collect(Collectors.toList());
        } else {
            dataTypes = filters;
            filters = filters.stream().filter(d -> d.getMaxSize() >= finalSize).collect(Collectors.toList());
        }
        DataType dataType;
        if (filters.isEmpty()) {
            dataType = dataTypes.get(dataTypes.size() - 1);
            size = dataType.getMaxSize();
        } else {
            dataType = filters.get(0);
        }
        if (dataType == null || dbTypeMap.get(dataType) == null) {
            return "CLOB";
        }

        // String-backed types always print length 255, whatever size came in.
        if (dataType.getJavaType().equals(String.class)) {
            size = 255;
        }

        String name = dbTypeMap.get(dataType);
        // Text after the first space is a suffix kept after the size, e.g. mapped "NAME SUFFIX"
        // with size 8 and digits 2 gives "NAME(8,2) SUFFIX"; without a suffix the result ends in a
        // space.
        String[] names = name.split(" ", SPITE_SIZE);
        if (names.length == SPITE_SIZE) {
            name = names[0];
        }
        if (size == 0 && digits == 0) {
            return name + " " + (names.length == SPITE_SIZE ? names[1] : "");
        } else if (digits == 0) {
            return name + "(" + size + ") " + (names.length == SPITE_SIZE ? names[1] : "");
        } else {
            return name + "(" + size + "," + digits + ") " + (names.length == SPITE_SIZE ? names[1] : "");
        }

    }

    protected void addDateType(String dbTypeText, DataType... dataTypes) {
        for (DataType dataType : dataTypes) {
            dbTypeMap.put(dataType, dbTypeText);
        }
    }

    public abstract String autoIncrementTag();

    public abstract void repairColumn(SpliceColumnDto column);

    public abstract String nowDefault();

    public abstract String unionTableName();
}
