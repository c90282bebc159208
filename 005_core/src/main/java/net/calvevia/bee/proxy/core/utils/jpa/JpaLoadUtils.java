/*
 * Fills a ClassMethodDto<JpaColumnDto> with column metadata from JPA annotations and the
 * ColumnExtra and TableLogic annotations, searching each annotation on the field, then the getter,
 * then the setter. loadJpaColumn is the entry point, shaped to serve as a ColumnLoader; it drops
 * transient properties and otherwise calls loadColumn first, because the generated-value, extra,
 * primary-key and logical-delete steps all write into the column that loadColumn creates.
 */
package net.calvevia.bee.proxy.core.utils.jpa;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Transient;

import net.calvevia.bee.proxy.core.enums.DataType;
import net.calvevia.bee.proxy.core.utils.ColumnUtils;
import net.calvevia.bee.proxy.core.utils.StringUtils;
import net.calvevia.bee.proxy.core.utils.classloader.dto.ClassMethodDto;
import net.calvevia.bee.proxy.core.utils.jpa.annotation.ColumnExtra;
import net.calvevia.bee.proxy.core.utils.jpa.annotation.TableLogic;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;

/**
 * jpa注解读取
 */
public class JpaLoadUtils {
    /**
     * Transient properties get no column, so JpaModelUtils leaves them out of the table.
     */
    public static void loadJpaColumn(ClassMethodDto<JpaColumnDto> classMethodDto, Method readMethod, Method writeMethod, Field field) {
        //        判断该字段是否是是transient, 如果是则不处理
        if (isNotTransient(readMethod, writeMethod, field)) {
            loadColumn(classMethodDto, readMethod, writeMethod, field);
            if (classMethodDto.getColumn() != null) {
                loadGeneratedValue(classMethodDto, readMethod, writeMethod, field);
                loadColumnExtra(classMethodDto, readMethod, writeMethod, field);
                Id id = getAnnotation(readMethod, writeMethod, field, Id.class);
                if (id != null) {
                    classMethodDto.getColumn().setPk(true);
                }
            }
        } else {
            classMethodDto.setTransient(true);
        }
    }

    /**
     * 判断该字段是否是是transient, 如果是则不处理
     *
     * @param readMethod
     * @param writeMethod
     * @param field
     * @return
     */
    private static boolean isNotTransient(Method readMethod, Method writeMethod, Field field) {
        // Either the Java transient modifier or a @Transient annotation on field or accessor
        // excludes the property.
        return !Modifier.isTransient(field.getModifiers())
                &&
                getAnnotation(readMethod, writeMethod, field, Transient.class) == null;
    }


    /**
     * 读取{@link ColumnExtra}的注解信息, 进行解析赋值
     *
     * @param classMethodDto
     * @param readMethod
     * @param writeMethod
     * @param field
     */
    private static void loadColumnExtra(ClassMethodDto<JpaColumnDto> classMethodDto, Method readMethod, Method writeMethod, Field field) {
        ColumnExtra columnExtra = getAnnotation(readMethod, writeMethod, field, ColumnExtra.class);
        if (columnExtra != null) {
            if (classMethodDto.getColumn() != null) {
                // Empty strings leave the values copied from @Column unchanged.
                if (!StringUtils.isEmpty(columnExtra.defaultValue())) {
                    classMethodDto.getColumn().setDefaultValue(columnExtra.defaultValue());
                }
                if (!StringUtils.isEmpty(columnExtra.comment())) {
                    classMethodDto.getColumn().setComment(columnExtra.comment());
                }

            }
        }
    }

    /**
     * 读取{@link GeneratedValue}的注解信息, 进行解析赋值
     *
     * @param classMethodDto
     * @param readMethod
     * @param writeMethod
     * @param field
     */
    private static void loadGeneratedValue(ClassMethodDto<JpaColumnDto> classMethodDto, Method readMethod, Method writeMethod, Field field) {
        GeneratedValue generatedValue = getAnnotation(readMethod, writeMethod, field, GeneratedValue.class);
        if (generatedValue != null) {
            if (classMethodDto.getColumn() != null) {
                // The strategy is always copied; the generator only when non-empty.
                classMethodDto.getColumn().setStrategy(generatedValue.strategy());
                if (!StringUtils.isEmpty(generatedValue.generator())) {
                    classMethodDto.getColumn().setGenerator(generatedValue.generator());
                }
            }
        }
    }

    /**
     * 读取{@link Column}的注解信息, 进行解析赋值
     *
     * @param classMethodDto
     * @param readMethod
     * @param writeMethod
     * @param field
     */
    private static void loadColumn(ClassMethodDto<JpaColumnDto> classMethodDto, Method readMethod, Method writeMethod, Field field) {
        Column column = getAnnotation(readMethod, writeMethod, field, Column.class);
        if (column != null) {
            classMethodDto.setColumn(loadColumnAttribute(column));
            classMethodDto.getColumn().setField(field);
            // The comparator is reversed, so min picks the candidate with the largest maxSize:
            // with maxSizes 10 and 20, compare(10, 20) is positive, so 20 wins; BLOB is used when
            // no type matches.
            DataType dataType = DataType.getTypeByJavaType(field.getType(), false)
                    .stream()
                    .min((o1, o2) -> o2.getMaxSize() - o1.getMaxSize())
                    .orElse(DataType.BLOB);
            classMethodDto.getColumn().setDataType(dataType);
            classMethodDto.getColumn().setInsertable(column.insertable());
            classMethodDto.getColumn().setUpdatable(column.updatable());
            if (dataType.isHasDigits()) {
                // For types with digits only the integer part counts: length 20, scale 4 and
                // maxSize 10 give 16 > 10, so length becomes 14, keeping 10 integer digits.
                if (classMethodDto.getColumn().getLength() - classMethodDto.getColumn().getScale() > dataType.getMaxSize()) {
                    classMethodDto.getColumn().setLength(dataType.getMaxSize() + classMethodDto.getColumn().getScale());
                }
            } else {
                if (classMethodDto.getColumn().getLength() > dataType.getMaxSize()) {
                    classMethodDto.getColumn().setLength(dataType.getMaxSize());
                }
            }
            // An explicit column name replaces the field name as the property, which then becomes
            // the map key in ClassLoaderUtils.
            if ("".equals(column.name())) {
                classMethodDto.setProperty(field.getName());
            } else {
                classMethodDto.setProperty(column.name());
            }
            // When no name came through the attribute copy, it is the snake case of the property.
            if (StringUtils.isEmpty(classMethodDto.getColumn().getName())) {
                classMethodDto.getColumn().setName(ColumnUtils.toSnakeCase(classMethodDto.getProperty()));
            }
        } else {
            //                判断该字段是否是是transient, 如果是则不处理
            if (isNotTransient(readMethod, writeMethod, field)) {
                // Without @Column a default column is built; types with digits get maxSize + 6
                // length and scale 6, so maxSize 10 gives length 16, keeping 10 integer digits.
                JpaColumnDto jpaColumnDto = new JpaColumnDto();
                jpaColumnDto.setName(ColumnUtils.toSnakeCase(field.getName()));
                DataType dataType = DataType.getDefaultType(field.getType());
                jpaColumnDto.setDataType(dataType);
                jpaColumnDto.setNullable(true);
                jpaColumnDto.setInsertable(true);
                jpaColumnDto.setUpdatable(true);
                jpaColumnDto.setLength(dataType.isHasDigits() ? dataType.getMaxSize() + 6 : dataType.getMaxSize());
                jpaColumnDto.setScale(dataType.isHasDigits() ? 6 : 0);
                jpaColumnDto.setField(field);
                classMethodDto.setColumn(jpaColumnDto);
            }
            classMethodDto.setProperty(field.getName());
        }
        //                  处理逻辑删除字段
        TableLogic tableLogic = getAnnotation(readMethod, writeMethod, field, TableLogic.class);
        // loadJpaColumn calls loadColumn only for non-transient properties, so a column always
        // exists here.
        if (tableLogic != null) {
            classMethodDto.getColumn().setTableLogic(tableLogic);
        }
    }

    /**
     * 分别读取{@code field, readMethod, writeMethod}上某个注解信息, 若存在则返回, 不存在则返回null
     *
     * @param readMethod
     * @param writeMethod
     * @param field
     * @param classZ
     * @return 该注解的自定义对象
     */
    public static <T extends Annotation> T getAnnotation(Method readMethod, Method writeMethod, Field field, Class<T> classZ) {
        // The first match wins in the order field, getter, setter; both methods must be non-null,
        // which loadClassMethod guarantees.
        T annotation = field.getAnnotation(classZ);
        if (annotation == null) {
            annotation = readMethod.getAnnotation(classZ);
            if (annotation == null) {
                annotation = writeMethod.getAnnotation(classZ);
            }
        }
        return annotation;
    }

    /**
     * 通过反射赋值, 将{@link Column}的注解内容, 赋值到jpaColumnDto的属性中
     *
     * @param column
     * @return
     */
    public static JpaColumnDto loadColumnAttribute(Column column) {
        JpaColumnDto jpaColumnDto = new JpaColumnDto();
        // Each JpaColumnDto field takes the value of the @Column attribute with the same name;
        // fields with no matching attribute keep their defaults, and access or invocation failures
        // are ignored.
        for (Field declaredField : JpaColumnDto.class.getDeclaredFields()) {
            declaredField.setAccessible(true);
            for (Method method : Column.class.getMethods()) {
                if (method.getName().equals(declaredField.getName())) {
                    try {
                        declaredField.set(jpaColumnDto, method.invoke(column));
                    } catch (IllegalAccessException | InvocationTargetException e) {
                    }
                }
            }
        }
        // A non-zero precision overrides length: length 255 with precision 10 gives length 10.
        if (column.precision() != 0) {
            jpaColumnDto.setLength(column.precision());
        }
        return jpaColumnDto;
    }
}
