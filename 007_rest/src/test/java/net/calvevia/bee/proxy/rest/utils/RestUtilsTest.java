/*
 * Runs an embedded server on a random port that answers in the {code, message, data} shape, then
 * calls it through a client interface described only by Spring mapping annotations. Each call
 * looks up a UserApi method by name, builds a request with RestUtils.getRequest using
 * MessageResult as the wrapper, and sends it with RestUtils.callRest. The tests check that data is
 * unwrapped, that verbs, paths, queries, bodies and multipart parts are sent, that downloads land
 * in the response or a thread handler, and that a 400 reply becomes a ProxyException.
 */
package net.calvevia.bee.proxy.rest.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import net.calvevia.bee.proxy.rest.annotation.Downloader;
import net.calvevia.bee.proxy.rest.convent.DownloadProcessor;
import net.calvevia.bee.proxy.rest.convent.MessageResult;
import net.calvevia.bee.proxy.rest.exception.ProxyException;

/**
 * RANDOM_PORT starts a real servlet container, so the RestTemplate in call reaches the Remote
 * controller over HTTP; classes limits the context to Remote.
 */
@SpringBootTest(classes = RestUtilsTest.Remote.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RestUtilsTest {

    /**
     * Injected once the server has bound its random port; call builds the root URI from it.
     */
    @LocalServerPort
    int port;

    /** 调用方描述的远程服务 */
    @RequestMapping("/users")
    interface UserApi {
        /**
         * The class-level /users prefix combines with each method path; for example, get(5L,
         * "bee") is sent as GET /users/5 with name=bee as a query parameter, which matches
         * Remote.get.
         */
        @GetMapping("/{id}")
        User get(@PathVariable("id") long id, @RequestParam String name);

        @GetMapping
        List<User> list(@RequestParam("name") String name);

        /**
         * Same endpoint as list, but with Map as the element type the JSON objects come back as
         * maps rather than User objects, and the test reads name by key.
         */
        @GetMapping
        List<Map<String, Object>> listMaps(@RequestParam("name") String name);

        /**
         * Shares /{id} with get, so the answer comes from Remote.get.
         */
        @RequestMapping("/{id}")
        User find(@PathVariable("id") long id, @RequestParam String name);

        @PostMapping
        User create(@RequestBody User user);

        @PutMapping(path = "/{id}")
        User update(@PathVariable("id") long id, @RequestBody User user);

        /**
         * Returns void while the remote replies with null data; the test checks the side effect in
         * Remote.deleted instead.
         */
        @DeleteMapping("/{id}")
        void delete(@PathVariable("id") long id);

        /**
         * The interface's part name, file, is what Remote reads, so the mock file's own field name
         * x does not matter.
         */
        @PostMapping("/avatar")
        String upload(@RequestParam("file") MultipartFile file);

        @Downloader
        @GetMapping("/{id}/photo")
        void photo(@PathVariable("id") long id, HttpServletResponse response);

        @Downloader
        @PostMapping("/export")
        void export(@RequestBody User user, HttpServletResponse response);
    }

    /**
     * Public fields, so Jackson can bind them both on the server and when data is unwrapped on the
     * client.
     */
    public static class User {
        public long id;
        public String name;
    }

    /** 以 {code, message, data} 响应的远程服务 */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @RestController
    @RequestMapping("/users")
    static class Remote {
        /**
         * Static so the test can read which id the DELETE reached; it is never reset between
         * tests.
         */
        static long deleted;

        @GetMapping("/{id}")
        ResponseEntity<MessageResult<User>> get(@PathVariable long id, @RequestParam String name) {
            // Negative ids give a 400 with code E400; for example, id -1 gives the message "bad id
            // -1", which clientErrorBecomesProxyException expects to find in the exception.
            if (id < 0) {
                MessageResult<User> error = ok(null);
                error.setCode("E400");
                error.setMessage("bad id " + id);
                return ResponseEntity.badRequest().body(error);
            }
            return ResponseEntity.ok(ok(user(id, name)));
        }

        @GetMapping
        MessageResult<List<User>> list(@RequestParam String name) {
            return ok(List.of(user(1, name), user(2, name)));
        }

        @PostMapping
        MessageResult<User> create(@RequestBody User user) {
            return ok(user(9, "created " + user.name));
        }

        @PutMapping("/{id}")
        MessageResult<User> update(@PathVariable long id, @RequestBody User user) {
            return ok(user(id, "updated " + user.name));
        }

        @DeleteMapping("/{id}")
        MessageResult<Void> delete(@PathVariable long id) {
            deleted = id;
            return ok(null);
        }

        @PostMapping("/avatar")
        MessageResult<String> upload(@RequestParam MultipartFile file) throws IOException {
            return ok(file.getOriginalFilename() + ":" + new String(file.getBytes()));
        }

        @GetMapping("/{id}/photo")
        ResponseEntity<byte[]> photo(@PathVariable long id) {
            // The body bytes are 1, 2 and the id cast to byte, so id 4 yields {1, 2, 4} and
            // filename 4.png, as the download test expects.
            return ResponseEntity.ok().header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + id + ".png")
                    .body(new byte[] {1, 2, (byte) id});
        }

        @PostMapping("/export")
        ResponseEntity<byte[]> export(@RequestBody User user) {
            // Returns the name's bytes with no wrapper, so exporting bee must yield exactly those
            // bytes.
            return ResponseEntity.ok(user.name.getBytes());
        }

        /**
         * Sets code "0" and leaves message null; the error path in get reuses it and then
         * overwrites code and message.
         */
        static <T> MessageResult<T> ok(T data) {
            MessageResult<T> result = new MessageResult<>();
            result.setCode("0");
            result.setData(data);
            return result;
        }

        static User user(long id, String name) {
            User user = new User();
            user.id = id;
            user.name = name;
            return user;
        }
    }

    /**
     * Takes the first public UserApi method with the given name, so method names in UserApi must
     * stay unique, and args must match its parameters in order. A new RestTemplate is built for
     * each call and rooted at the random port.
     */
    Object call(String name, Object... args) {
        Method method = Arrays.stream(UserApi.class.getMethods()).filter(m -> m.getName().equals(name)).findFirst().get();
        return RestUtils.callRest(new RestTemplateBuilder().rootUri("http://localhost:" + port).build(),
                RestUtils.getRequest(method, args, MessageResult.class));
    }

    @Test
    void getSendsPathAndQueryAndUnwrapsTypedData() {
        User user = (User) call("get", 5L, "bee");
        assertEquals(5, user.id);
        assertEquals("bee", user.name);

        List<?> users = (List<?>) call("list", "ant");
        assertEquals(2, users.size());
        assertEquals("ant", assertInstanceOf(User.class, users.get(1)).name);
        assertEquals("ant", ((Map<?, ?>) ((List<?>) call("listMaps", "ant")).get(1)).get("name"));
        // 未声明method的@RequestMapping按GET调用
        assertEquals("bee", ((User) call("find", 5L, "bee")).name);
    }

    @Test
    void postPutAndDeleteSendBodyAndPath() {
        // Remote prefixes the name and fixes the id at 9, which shows the body reached the server
        // and the reply data was read back.
        assertEquals("created bee", ((User) call("create", Remote.user(0, "bee"))).name);
        User updated = (User) call("update", 7L, Remote.user(0, "ant"));
        assertEquals(7, updated.id);
        assertEquals("updated ant", updated.name);
        // The reply carries nothing to check, so the id is verified through Remote.deleted.
        call("delete", 3L);
        assertEquals(3, Remote.deleted);
    }

    @Test
    void multipartFileIsSentWithItsNameAndBytes() {
        // The server sees the original name a.txt and the content hello, and answers
        // "a.txt:hello".
        MockMultipartFile file = new MockMultipartFile("x", "a.txt", "text/plain", "hello".getBytes());
        assertEquals("a.txt:hello", call("upload", file));
    }

    @Test
    void downloadIsCopiedToTheResponseUnlessAHandlerTakesIt() {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // No handler is set, so photo 4 is copied into response and the call yields null.
        assertNull(call("photo", 4L, response));
        assertArrayEquals(new byte[] {1, 2, 4}, response.getContentAsByteArray());
        // Headers from the remote reply are copied too, not only the body.
        assertEquals("attachment; filename=4.png", response.getHeader(HttpHeaders.CONTENT_DISPOSITION));
        MockHttpServletResponse exported = new MockHttpServletResponse();
        call("export", Remote.user(0, "bee"), exported);
        assertArrayEquals("bee".getBytes(), exported.getContentAsByteArray());

        // A one-slot array, so the lambda can store the bytes it reads.
        byte[][] taken = new byte[1][];
        // The handler is set on this test thread, and the call runs on the same thread, so the
        // handler receives the photo.
        DownloadProcessor.setHandler(data -> taken[0] = copy(data.getInputStream()));
        MockHttpServletResponse untouched = new MockHttpServletResponse();
        try {
            call("photo", 6L, untouched);
        } finally {
            DownloadProcessor.setHandler(null);
        }
        assertArrayEquals(new byte[] {1, 2, 6}, taken[0]);
        // Nothing reaches the response when the handler took the file.
        assertEquals(0, untouched.getContentAsByteArray().length);
    }

    @Test
    void clientErrorBecomesProxyException() {
        // id -1 makes Remote answer 400 with E400; the client maps the status, code and message
        // into the exception's fields.
        ProxyException e = assertThrows(ProxyException.class, () -> call("get", -1L, "bee"));
        assertEquals(400, e.getState());
        assertEquals("E400", e.getCode());
        assertEquals("bad id -1", e.getMessage());
    }

    /**
     * Wraps the checked IOException because Consumer.accept cannot throw it.
     */
    static byte[] copy(InputStream in) {
        try {
            return StreamUtils.copyToByteArray(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
