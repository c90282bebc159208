/*
 * Checks how JpaModelUtils.getJpaTable turns an entity class into a JpaTableDto. The table name
 * comes from Table, or else from the snake-cased class name. Columns follow field order with
 * snake-case names and Transient fields left out. The primary key, generation strategy, data type,
 * length, comment and logical delete flag come from annotations and the Java field types. A Table
 * name holding a select statement becomes an aliased sub-query flagged as not a table.
 */
package net.calvevia.bee.proxy.core.utils.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.junit.jupiter.api.Test;

import net.calvevia.bee.proxy.core.enums.DataCategory;
import net.calvevia.bee.proxy.core.enums.DataType;
import net.calvevia.bee.proxy.core.utils.jpa.annotation.ColumnExtra;
import net.calvevia.bee.proxy.core.utils.jpa.annotation.TableLogic;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaTableDto;

class JpaModelUtilsTest {

    @Test
    void readsTableAndColumnsFromAnnotations() {
        JpaTableDto table = JpaModelUtils.getJpaTable(UserInfo.class);
        assertEquals("t_user", table.getName());
        assertTrue(table.isTable());
        List<JpaColumnDto> columns = table.getColumns();
        // nickName is missing because it is Transient, and the remaining columns keep declaration
        // order.
        assertEquals(List.of("id", "user_name", "age", "deleted"), columns.stream().map(JpaColumnDto::getName).collect(Collectors.toList()));

        JpaColumnDto id = columns.get(0);
        assertTrue(id.isPk());
        assertEquals(GenerationType.IDENTITY, id.getStrategy());
        // A Long id maps to INTEGER_LONG, while the primitive int age below maps to INTEGER.
        assertEquals(DataType.INTEGER_LONG, id.getDataType());

        JpaColumnDto userName = columns.get(1);
        assertFalse(userName.isPk());
        assertEquals(50, userName.getLength());
        assertEquals("name of the user", userName.getComment());

        JpaColumnDto age = columns.get(2);
        assertEquals(DataType.INTEGER, age.getDataType());
        // With no Column length, an int field reports DataCategory.MAX_INTEGER_SIZE as its length.
        assertEquals(DataCategory.MAX_INTEGER_SIZE, age.getLength());

        // A bare TableLogic gives delFlag "1"; columns without the annotation hold null.
        assertEquals("1", columns.get(3).getTableLogic().delFlag());
        assertNull(userName.getTableLogic());
    }

    @Test
    void tableNameDefaultsToSnakeCaseAndSelectBecomesSubQuery() {
        // Without Table, the class name UserInfoPlain goes through the camel-to-snake rule and
        // becomes user_info_plain.
        assertEquals("user_info_plain", JpaModelUtils.getJpaTable(UserInfoPlain.class).getName());
        JpaTableDto view = JpaModelUtils.getJpaTable(View.class);
        assertFalse(view.isTable());
        // The select text is wrapped in parentheses and aliased entity; View gets its only column,
        // name, from UserInfoPlain.
        assertEquals("(select id from t_user) entity", view.getName());
    }

    @Table(name = "t_user")
    public static class UserInfo {
        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        private Long id;
        @Column(length = 50)
        @ColumnExtra(comment = "name of the user")
        private String userName;
        /**
         * An unannotated field still becomes a column, named age.
         */
        private int age;
        @Transient
        private String nickName;
        @TableLogic
        private Integer deleted;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public Integer getDeleted() {
            return deleted;
        }

        public void setDeleted(Integer deleted) {
            this.deleted = deleted;
        }
    }

    public static class UserInfoPlain {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The Table name is a query rather than a table name, which is what turns this class into a
     * sub-query.
     */
    @Table(name = "select id from t_user")
    public static class View extends UserInfoPlain {
    }
}
