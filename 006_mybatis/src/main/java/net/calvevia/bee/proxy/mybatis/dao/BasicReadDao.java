/*
 * Declares the read operations of a basic DAO for entity type T, with filters given as a Criteria
 * and paging as a Pageable. CrudUtils only builds processors for mappers whose first generic
 * interface is this type or extends it, and it takes T from that interface's type argument.
 */
package net.calvevia.bee.proxy.mybatis.dao;

import java.io.Serializable;
import java.util.List;

import net.calvevia.bee.proxy.mybatis.executor.criteria.Criteria;
import net.calvevia.bee.proxy.mybatis.executor.page.Page;
import net.calvevia.bee.proxy.mybatis.executor.page.Pageable;

import org.apache.ibatis.annotations.Param;

public interface BasicReadDao<T> {


    /**
     * 根据主键查询
     */
    T getById(@Param("pks") Serializable... pks);

    /**
     * 根据条件查询实体【小心：如果查询出多条数据，会报错，请使用limit分页查询】
     */
    T getEntity(Criteria criteria);

    /**
     * 查询表中唯一某个属性的值
     */
    <V> V getValue(@Param("fieldName") String fieldName, Criteria criteria);

    /**
     * 根据条件查询指定field的名字(返回字段的数据)
     *
     * @param fieldName 查询列的数据库名
     * @param criteria  查询条件
     */
    <V> List<V> getValues(@Param("fieldName") String fieldName, Criteria criteria);


    /**
     * 根据分页参数查询指定field的名字(返回字段的数据)
     *
     * @param fieldName 查询列的数据库名
     */
    <V> Page<V> getValuesForPage(@Param("fieldName") String fieldName, Pageable pageable);

    /**
     * 根据条件和分页参数查询指定field的名字(返回字段的数据)
     *
     * @param fieldName 查询列的数据库名
     * @param criteria  查询条件
     */
    <V> Page<V> getValuesForPage(@Param("fieldName") String fieldName, Criteria criteria, Pageable pageable);


    /**
     * 查询表中所有记录
     */
    List<T> getEntityList();

    /**
     * 根据条件查询条件查询实体
     */
    List<T> getEntityList(Criteria criteria);

    /**
     * 查询表中多少条记录
     */
    Long getEntityCount();

    /**
     * 根据条件查询表中多少条数据
     */
    Long getEntityCount(Criteria criteria);


    /**
     * 根据pageable查询表中所有记录
     */
    Page<T> getEntityListForPage(Pageable pageable);


    /**
     * 根据条件查询表中所有记录
     *
     * @param criteria 查询条件
     */
    Page<T> getEntityListForPage(Criteria criteria, Pageable pageable);

}
