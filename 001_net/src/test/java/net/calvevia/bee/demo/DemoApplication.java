/*
 * Empty Spring Boot configuration class that lets the tests start an application context scanning
 * this package.
 */
package net.calvevia.bee.demo;

import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DemoApplication {
}
