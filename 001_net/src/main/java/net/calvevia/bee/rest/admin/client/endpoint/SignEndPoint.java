/*
 * Serves the actuator "sign" endpoint for password login, console sign-in and logout. Both sign-in
 * paths build an ActuatorUserDto and pass it to AdminSecurityFilter.add, and logout calls its
 * remove. verify compares a console token with the configured secret. sign admits only a request
 * whose isConsole attribute is already Boolean.TRUE.
 */
package net.calvevia.bee.rest.admin.client.endpoint;

import javax.servlet.http.HttpServletRequest;

import net.calvevia.bee.rest.admin.client.config.ClientProperties;
import net.calvevia.bee.rest.admin.client.dto.system.ActuatorUserDto;
import net.calvevia.bee.rest.admin.client.interceptor.AdminSecurityFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.endpoint.web.annotation.RestControllerEndpoint;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 登录、登出及控制台登录
 */
@Component
@RestControllerEndpoint(id = "sign")
public class SignEndPoint {

    private static final String CONSOLE_USER = "console";

    private final ClientProperties clientProperties;
    /**
     * The filter bean is resolved on first use rather than when this endpoint is constructed.
     */
    @Lazy
    @Autowired
    private AdminSecurityFilter adminSecurityFilter;

    public SignEndPoint(ClientProperties clientProperties) {
        this.clientProperties = clientProperties;
    }

    /**
     * 校验控制台令牌
     */
    public boolean verify(String consoleToken, HttpServletRequest request) {
        // A null consoleToken throws NullPointerException, while a null configured secret simply
        // gives false.
        return consoleToken.equals(clientProperties.getSecret());
    }

    /**
     * 控制台登录，令牌已由过滤器校验
     */
    @GetMapping
    public ResponseEntity<ActuatorUserDto> sign(HttpServletRequest request) {
        // Boolean.TRUE.equals treats a missing attribute, or any other value, as not console, and
        // the answer is 403 with an empty body.
        if (!Boolean.TRUE.equals(request.getAttribute("isConsole"))) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        ActuatorUserDto actuatorUserDto = new ActuatorUserDto(CONSOLE_USER);
        adminSecurityFilter.add(actuatorUserDto);
        return ResponseEntity.ok(actuatorUserDto);
    }

    @PostMapping("/login")
    public ResponseEntity<ActuatorUserDto> login(@RequestParam String username, @RequestParam String password) {
        // Both username and password must match the configured values exactly. Either mismatch
        // gives 403 with no body.
        if (!username.equals(clientProperties.getUsername()) || !password.equals(clientProperties.getPassword())) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        ActuatorUserDto actuatorUserDto = new ActuatorUserDto(username);
        adminSecurityFilter.add(actuatorUserDto);
        return ResponseEntity.ok(actuatorUserDto);
    }

    @PostMapping("/logout")
    public String logout() {
        adminSecurityFilter.remove();
        return "ok";
    }
}
