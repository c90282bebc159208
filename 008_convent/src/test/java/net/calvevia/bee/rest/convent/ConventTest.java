package net.calvevia.bee.rest.convent;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import net.calvevia.bee.rest.core.exception.BaseException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(properties = {"spring.messages.convent.enable=true", "spring.messages.convent.nullable=false",
        "spring.messages.convent.ignore-url=/raw/**"})
@AutoConfigureMockMvc
class ConventTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void bodiesAreWrappedWithTheBundleMessage() throws Exception {
        mockMvc.perform(get("/bean")).andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value("0000")).andExpect(jsonPath("$.message").value("ok"))
                .andExpect(jsonPath("$.data.name").value("bee")).andExpect(jsonPath("$.data.remark").doesNotHaveJsonPath());
        mockMvc.perform(get("/string"))
                .andExpect(jsonPath("$.code").value("0000")).andExpect(jsonPath("$.data").value("text"));
        // The map's status value 0001 becomes the reply code, with the message "failed".
        mockMvc.perform(get("/map"))
                .andExpect(jsonPath("$.code").value("0001")).andExpect(jsonPath("$.message").value("failed"));
        mockMvc.perform(get("/null"))
                .andExpect(jsonPath("$.code").value("0000")).andExpect(jsonPath("$.data").doesNotExist());
        // Same handler as /bean, but the ignore pattern returns the Item itself, so name is at the
        // top level and code is absent.
        mockMvc.perform(get("/raw/bean"))
                .andExpect(jsonPath("$.name").value("bee")).andExpect(jsonPath("$.code").doesNotExist());
    }

    @Test
    void errorsAnswerTheirStatusCodeAndMessage() throws Exception {
        // Code E100 with parameter x yields "x not found", and ErrorType NOT_FOUND gives the 404.
        mockMvc.perform(get("/missing")).andExpect(status().isNotFound())
                .andExpect(jsonPath("$.code").value("E100")).andExpect(jsonPath("$.message").value("x not found"));
        mockMvc.perform(get("/param")).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("0003")).andExpect(jsonPath("$.message").value("parameter missing"));
        // An unhandled IllegalStateException answers 400 with code 0001, the same code as the map
        // case.
        mockMvc.perform(get("/fail")).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("0001"));
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @RestController
    static class TestApplication {

        @GetMapping({"/bean", "/raw/bean"})
        public Item bean() {
            return new Item();
        }

        @GetMapping("/null")
        public Item nothing() {
            return null;
        }

        @GetMapping("/string")
        public String string() {
            return "text";
        }

        @GetMapping("/map")
        public Map<String, Object> map() {
            return Map.of("status", "0001");
        }

        @GetMapping("/missing")
        public void missing() {
            // The message passed is null, yet the reply text "x not found" still appears, with x
            // taken from the parameter.
            BaseException.create("E100", null, BaseException.ErrorType.NOT_FOUND).parameter("x").throwError();
        }

        @GetMapping("/param")
        public String param(@RequestParam String id) {
            return id;
        }

        @GetMapping("/fail")
        public void fail() {
            throw new IllegalStateException("fail");
        }
    }

    public static class Item {

        public String name = "bee";

        /**
         * Stays null so the test can check that nullable=false drops it.
         */
        public String remark;
    }
}
