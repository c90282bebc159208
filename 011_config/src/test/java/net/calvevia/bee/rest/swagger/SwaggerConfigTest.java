/*
 * Starts the whole application on a random port and checks two things: the swagger.* settings
 * reach the OpenAPI document, and the Swagger UI address is written to standard output for every
 * local IP.
 */
package net.calvevia.bee.rest.swagger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import net.calvevia.bee.rest.swagger.utils.LocalIpAddressUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;

/**
 * Because the port is random, the expected UI link can only be built from the injected port value.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"swagger.title=Bee", "swagger.description=Bee API", "swagger.version=1.0"})
@ExtendWith(OutputCaptureExtension.class)
class SwaggerConfigTest {

    @LocalServerPort
    private int port;

    @Autowired
    private TestRestTemplate restTemplate;

    @Test
    void apiDocsCarryTheSettingsAndTheUiAddressIsPrinted(CapturedOutput output) {
        // TestRestTemplate resolves the relative path against the random port.
        DocumentContext docs = JsonPath.parse(restTemplate.getForObject("/v3/api-docs", String.class));
        assertEquals("Bee", docs.read("$.info.title"));
        assertEquals("Bee API", docs.read("$.info.description"));
        assertEquals("1.0", docs.read("$.info.version"));
        for (String ip : LocalIpAddressUtils.getLocalIps()) {
            assertTrue(output.getOut().contains("http://" + ip + ":" + port + "/swagger-ui.html"));
        }
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class TestApplication {
    }
}
