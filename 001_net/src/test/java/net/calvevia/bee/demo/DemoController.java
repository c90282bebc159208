/*
 * Test web controller. GET /demo/hello requires a name parameter and returns DemoService's
 * greeting, which gives the monitor tests real requests and a two-level method call to observe.
 */
package net.calvevia.bee.demo;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DemoController {

    private final DemoService demoService;

    public DemoController(DemoService demoService) {
        this.demoService = demoService;
    }

    @GetMapping("/demo/hello")
    public String hello(@RequestParam String name) {
        return demoService.greet(name);
    }
}
