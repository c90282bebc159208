/*
 * Declares write operations on entity type T, added to the reads inherited from BasicReadDao. A
 * mapper that extends it with a concrete type, such as BasicCrudDao<User>, passes the generic
 * interface check in CrudUtils. Arguments annotated with @Param are bound under the names uniques,
 * data and pks.
 */
package net.calvevia.bee.proxy.mybatis.dao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import net.calvevia.bee.proxy.mybatis.executor.criteria.Criteria;

import org.apache.ibatis.annotations.Param;

public interface BasicCrudDao<T> extends BasicReadDao<T> {

    int insert(T entity);

    int insertSelective(T entity);

    /**
     * @param uniques 唯一字段
     */
    int saveOrUpdateByUniques(T entity, @Param("uniques") Serializable... uniques);

    int saveOrUpdateById(T entity);


    /**
     * @param data 修改数据
     * @param pks  主键
     */
    int updateById(@Param(value = "data") Map<String, Object> data, @Param(value = "pks") Serializable... pks);


    /**
     * @param data 修改数据
     */
    int updateEntity(@Param(value = "data") Map<String, Object> data, Criteria criteria);


    /**
     * @param entity 传入实体的id值(主键)
     */
    int updateEntityById(T entity);


    /**
     * 实体删除
     */
    int deleteById(@Param(value = "pks") Serializable... pks);

    int deleteEntity(Criteria criteria);

    /**
     * 批量插入
     */
    int insertBatch(List<T> entities);

}
