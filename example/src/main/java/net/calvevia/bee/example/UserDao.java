/*
 * Mapper for User; its methods all come from BasicCrudDao.
 */
package net.calvevia.bee.example;

import net.calvevia.bee.proxy.mybatis.dao.BasicCrudDao;

public interface UserDao extends BasicCrudDao<User> {
}
