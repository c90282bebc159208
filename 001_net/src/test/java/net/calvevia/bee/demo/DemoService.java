/*
 * Test service whose greet returns "hello " followed by the given name.
 */
package net.calvevia.bee.demo;

import org.springframework.stereotype.Service;

@Service
public class DemoService {

    public String greet(String name) {
        return "hello " + name;
    }
}
