/*
 * Bean for one row of example_user, used both as the JSON body of the /users endpoints and as the
 * entity UserDao handles; id is annotated as the generated key.
 */
package net.calvevia.bee.example;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户
 */
@Table(name = "example_user")
public class User {

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    private Integer age;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
