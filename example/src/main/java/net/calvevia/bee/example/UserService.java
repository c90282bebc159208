/*
 * Business layer between UserController and UserDao: inserts users, loads one by id and pages
 * through them.
 */
package net.calvevia.bee.example;

import net.calvevia.bee.proxy.mybatis.executor.page.Order;
import net.calvevia.bee.proxy.mybatis.executor.page.Page;
import net.calvevia.bee.proxy.mybatis.executor.page.Pageable;
import net.calvevia.bee.rest.core.exception.BaseException;

import org.springframework.stereotype.Service;

@Service
public class UserService {

    private final UserDao userDao;

    public UserService(UserDao userDao) {
        this.userDao = userDao;
    }

    public User create(User user) {
        userDao.insert(user);
        // The same instance is returned, so whatever the insert sets on it reaches the caller.
        return user;
    }

    /**
     * 用户不存在时返回0002(404)
     */
    public User get(Long id) {
        User user = userDao.getById(id);
        if (user == null) {
            BaseException.create("0002", null, BaseException.ErrorType.NOT_FOUND).data(id).throwError();
        }
        return user;
    }

    public Page<User> page(int page, int row) {
        // Results are ordered by id descending; page 2 with row 10 asks for the second ten users,
        // highest ids first.
        return userDao.getEntityListForPage(Pageable.of(page, row, Order.desc("id")));
    }
}
