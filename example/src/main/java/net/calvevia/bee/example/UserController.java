/*
 * Maps /users requests onto UserService: POST creates a user from the JSON body, GET by id returns
 * one user, and GET without an id returns a page.
 */
package net.calvevia.bee.example;

import net.calvevia.bee.proxy.mybatis.executor.page.Page;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/users")
public class UserController {

    private final UserService userService;

    public UserController(UserService userService) {
        this.userService = userService;
    }

    @PostMapping
    public User create(@RequestBody User user) {
        return userService.create(user);
    }

    @GetMapping("/{id}")
    public User get(@PathVariable Long id) {
        // An unknown id fails inside UserService with error 0002 rather than returning null.
        return userService.get(id);
    }

    /**
     * Paging defaults to page 1 with 10 rows; GET /users?page=3&row=5 asks the service for the
     * third page of five.
     */
    @GetMapping
    public Page<User> page(@RequestParam(defaultValue = "1") int page, @RequestParam(defaultValue = "10") int row) {
        return userService.page(page, row);
    }
}
