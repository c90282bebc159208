/*
 * Boots the example Spring Boot application, which serves the /users endpoints backed by MyBatis.
 */
package net.calvevia.bee.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例应用: 加载各模块并提供用户接口
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
