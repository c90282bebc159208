/*
 * Starts the whole application on a random port and drives the actuator endpoints over HTTP with
 * TestRestTemplate. Most tests first log in through /actuator/sign/login and then send the
 * returned cookie on every call through call, which builds the Cookie header. get and post parse
 * JSON bodies. await polls until statistics, which are recorded after the response is written,
 * catch up. The tests check the sign-in guard, machine and JVM readings, logback levels and
 * log-file paging, the SQL interceptor, request counting and the call tree of a watched method.
 */
package net.calvevia.bee.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;

import net.calvevia.bee.rest.admin.client.interceptor.SqlInterceptor;
import net.calvevia.bee.rest.admin.client.utils.SystemInfoUtils;

import org.apache.ibatis.builder.StaticSqlSource;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.session.Configuration;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class NetEndPointTest {

    private static final Logger log = LoggerFactory.getLogger(NetEndPointTest.class);

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private ConfigurableEnvironment environment;
    @Autowired
    private SqlInterceptor sqlInterceptor;

    /**
     * An anonymous monitor call and a wrong password both get 403. A valid login then opens the
     * monitor, and logout must send back an expiring ActuatorUser cookie, after which the old
     * cookie fails. Last, a console token cookie is tried wrong and then right, and the cookie it
     * returns must open the monitor.
     */
    @Test
    void signInGuardsActuator() {
        assertEquals(403, call(HttpMethod.GET, "/actuator/monitor/memory", null, null, String.class).getStatusCodeValue());
        assertEquals(403, call(HttpMethod.POST, "/actuator/sign/login?username=admin&password=wrong", null, null, String.class).getStatusCodeValue());
        String cookie = login();
        assertEquals(200, call(HttpMethod.GET, "/actuator/monitor/memory", cookie, null, String.class).getStatusCodeValue());
        ResponseEntity<String> logout = call(HttpMethod.POST, "/actuator/sign/logout", cookie, null, String.class);
        String removed = logout.getHeaders().getFirst(HttpHeaders.SET_COOKIE);
        // The removal header must start with an empty ActuatorUser value and carry Max-Age=0, the
        // form CookieUtils.removeCookie produces. The header text doubles as the failure message.
        assertTrue(removed.startsWith("ActuatorUser=;") && removed.contains("Max-Age=0"), removed);
        // Resending the cookie from before logout shows that the server itself forgot the user,
        // not only the browser.
        assertEquals(403, call(HttpMethod.GET, "/actuator/monitor/memory", cookie, null, String.class).getStatusCodeValue());

        assertEquals(403, call(HttpMethod.GET, "/actuator/sign", "ConsoleToken=wrong", null, String.class).getStatusCodeValue());
        ResponseEntity<String> console = call(HttpMethod.GET, "/actuator/sign", "ConsoleToken=net-console-token", null, String.class);
        assertEquals(200, console.getStatusCodeValue());
        assertEquals(200, call(HttpMethod.GET, "/actuator/monitor/memory", cookieOf(console), null, String.class).getStatusCodeValue());
    }

    @Test
    void monitorReadsThisMachine() {
        String cookie = login();
        // Several monitor sections are asked for as one comma-separated path segment and come back
        // as one JSON object keyed by section name.
        JsonNode monitor = get("/actuator/monitor/memory,cpu,jvmMem,application", cookie);
        assertTrue(monitor.at("/memory/total").asLong() > 0);
        assertTrue(monitor.at("/cpu/oneMinute").isNumber());
        // Uptime is compared with the OSHI value read here and may differ by up to 2, the seconds
        // that can pass between the two reads.
        assertEquals(SystemInfoUtils.getOperatingSystem().getSystemUptime(), monitor.at("/cpu/uptime").asDouble(), 2);
        // 从JVM启动算起，首次请求时也已运行数秒
        assertTrue(!monitor.at("/application/systemUptime").asText().isEmpty());
        assertTrue(monitor.at("/jvmMem/heapUsed").asLong() > 0);
        String pid = String.valueOf(ProcessHandle.current().pid());
        // The test and the server share one process, so the application section must report this
        // JVM's pid, and the process endpoint looked up by that pid must echo it back.
        assertEquals(pid, monitor.at("/application/pid").asText());
        assertEquals(pid, get("/actuator/monitor/process/" + pid, cookie).path("processId").asText());
        // A property source named java.class.path must be registered in the environment.
        assertTrue(environment.getPropertySources().contains("java.class.path"));
        // 统计用的LocalMeterRegistry也绑定了Boot的JVM指标
        assertEquals(200, call(HttpMethod.GET, "/actuator/metrics/jvm.memory.used", cookie, null, String.class).getStatusCodeValue());
    }

    @Test
    void logbackSetsLevelAndReadsLogFile() {
        String cookie = login();
        // Sets DEBUG on the demo package. The filter query must then list that logger first, with
        // level DEBUG.
        call(HttpMethod.POST, "/actuator/logback/DEBUG?packages=net.calvevia.bee.demo", cookie, null, String.class);
        JsonNode loggers = post("/actuator/logback/filter?packageLevel=4&packages=net.calvevia.bee.demo", cookie);
        assertEquals("net.calvevia.bee.demo", loggers.path(0).path("name").asText());
        assertEquals("DEBUG", loggers.path(0).path("level").asText());

        assertTrue(post("/actuator/logback/list?dir=/", cookie).findValuesAsText("fileName").contains("net-test.log"));
        String file = "?dir=/&fileName=net-test.log&fileId=1";
        // The range returned by the first tail is the starting point for loadFile later, which
        // must reach the line logged after that read. The fresh tail and the full download must
        // also contain the line.
        long range = post("/actuator/logback/tailFile" + file, cookie).path("range").asLong();
        // nanoTime makes the line unique, so output from an earlier run cannot satisfy the check.
        String line = "logback-line-" + System.nanoTime();
        log.debug(line);
        assertTrue(post("/actuator/logback/tailFile" + file, cookie).path("text").asText().contains(line));
        assertTrue(post("/actuator/logback/loadFile" + file + "&range=" + range, cookie).path("text").asText().contains(line));
        assertTrue(call(HttpMethod.GET, "/actuator/logback/downloadFile" + file, cookie, null, String.class).getBody().contains(line));
    }

    @Test
    void logbackPagesMultibyteFile() throws Exception {
        String cookie = login();
        Files.write(Paths.get("target/logs/small.log"), "第一行\n第二行\n".getBytes());
        // The expected text shows lines coming back with CRLF endings, which is why the later
        // comparison turns them back into LF.
        assertEquals("第一行\r\n第二行\r\n", post("/actuator/logback/tailFile?dir=/&fileName=small.log&fileId=2", cookie).path("text").asText());
        // 8000行，每行17字节，共136000字节，超过一页(100KB)
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 8000; i++) {
            // In UTF-8 each line is 3 bytes for 第, 4 digits, 9 bytes for 行日志 and 1 newline.
            content.append(String.format("第%04d行日志\n", i));
        }
        Files.write(Paths.get("target/logs/pages.log"), content.toString().getBytes());
        String file = "?dir=/&fileName=pages.log&fileId=3";
        StringBuilder pages = new StringBuilder();
        JsonNode page = post("/actuator/logback/loadFile" + file + "&range=0", cookie);
        // Each response's range feeds the next request. Reading stops on empty text or after 5
        // requests. At 136000 bytes and 102400 bytes a page the file takes two pages, so the third
        // read returns empty.
        for (int i = 0; i < 5 && !page.path("text").asText().isEmpty(); i++) {
            pages.append(page.path("text").asText());
            page = post("/actuator/logback/loadFile" + file + "&range=" + page.path("range").asLong(), cookie);
        }
        // Joined pages with CRLF undone must rebuild the file exactly, so no line may be split or
        // repeated at a page boundary.
        assertEquals(content.toString(), pages.toString().replace("\r\n", "\n"));
        // 末尾100KB从第1976行中间开始，该行不完整被丢弃
        assertTrue(post("/actuator/logback/tailFile" + file, cookie).path("text").asText().startsWith("第1977行日志\r\n"));
    }

    @Test
    void sqlInterceptorRunsStatementsWithoutMapperMethod() throws Exception {
        // The interceptor wraps a JDK proxy Executor whose every method returns 1. Getting 1 back
        // shows that the plugin passes the call through and returns the delegate's result.
        Executor executor = (Executor) sqlInterceptor.plugin(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Executor.class}, (proxy, method, args) -> 1));
        Configuration configuration = new Configuration();
        // Both ids lack a matching mapper method: one is DemoService.greet with a !selectKey
        // suffix and the other names demo.UserMapper.insert. Each must still reach the stub.
        for (String id : List.of(DemoService.class.getName() + ".greet!selectKey", "demo.UserMapper.insert")) {
            assertEquals(1, executor.update(new MappedStatement.Builder(configuration, id, new StaticSqlSource(configuration, "select 1"), SqlCommandType.SELECT).build(), null));
        }
    }

    @Test
    void applicationCountsRequests() throws InterruptedException {
        String cookie = login();
        // Baselines are read first, so requests that other tests made in the cached shared context
        // do not upset the counts.
        long all = get("/actuator/application/times", cookie).path("all").asLong();
        JsonNode status = get("/actuator/application/status", cookie);
        rest.getForEntity("/demo/hello?name=a", String.class);
        rest.getForEntity("/demo/hello?name=b", String.class);
        // Leaving out the required name parameter gives 400, which supplies one 4xx request next
        // to the two 2xx ones.
        assertEquals(400, rest.getForEntity("/demo/hello", String.class).getStatusCodeValue());

        JsonNode times = await("/actuator/application/times", cookie, t -> t.path("all").asLong() >= all + 3);
        // Exactly three more requests are required, which also shows that the actuator calls made
        // in between are not counted.
        assertEquals(all + 3, times.path("all").asLong());
        JsonNode after = get("/actuator/application/status", cookie);
        assertEquals(status.path("2xx").asLong() + 2, after.path("2xx").asLong());
        assertEquals(status.path("4xx").asLong() + 1, after.path("4xx").asLong());
        JsonNode list = get("/actuator/application/responseList", cookie);
        assertTrue(list.findValuesAsText("uri").contains("/demo/hello"));
    }

    @Test
    void watchedMethodShowsCallTree() {
        String cookie = login();
        String method = DemoController.class.getName() + ".hello";
        JsonNode methods = get("/actuator/application/methods?searchValue=Demo", cookie);
        assertTrue(methods.path(DemoController.class.getName()).has("hello"));
        // The method is added to the watch list before the request, so that request's call tree is
        // recorded.
        call(HttpMethod.POST, "/actuator/application/method/classNames", cookie, List.of(method), String.class);
        rest.getForEntity("/demo/hello?name=c", String.class);

        // The first recorded tree must begin at the controller as an entry node, and its first
        // process child must be the DemoService call that hello makes.
        JsonNode tree = get("/actuator/application/methodClassNameDetail/" + method, cookie).path(0);
        assertEquals("entry", tree.path("levelType").asText());
        assertEquals("process", tree.at("/children/0/levelType").asText());
        assertEquals(DemoService.class.getName(), tree.at("/children/0/className").asText());
        JsonNode methodTimes = get("/actuator/application/methodTimes?searchValue=" + method + "&selectValue=entry", cookie);
        assertTrue(methodTimes.at("/0/count").asLong() >= 1);
    }

    /**
     * Logs in with the test account and returns the session cookie. Any status other than 200
     * fails the test at once.
     */
    private String login() {
        ResponseEntity<String> response = call(HttpMethod.POST, "/actuator/sign/login?username=admin&password=net-pw", null, null, String.class);
        assertEquals(200, response.getStatusCodeValue());
        return cookieOf(response);
    }

    private static String cookieOf(ResponseEntity<?> response) {
        String setCookie = response.getHeaders().getFirst(HttpHeaders.SET_COOKIE);
        assertNotNull(setCookie);
        // Cutting at the first ';' keeps the name=value pair and drops attributes such as Path and
        // Max-Age, which leaves the form a Cookie request header takes.
        return setCookie.substring(0, setCookie.indexOf(';'));
    }

    private JsonNode get(String url, String cookie) {
        return call(HttpMethod.GET, url, cookie, null, JsonNode.class).getBody();
    }

    private JsonNode post(String url, String cookie) {
        return call(HttpMethod.POST, url, cookie, null, JsonNode.class).getBody();
    }

    // 响应写出后才记录统计，稍等片刻
    private JsonNode await(String url, String cookie, Predicate<JsonNode> done) throws InterruptedException {
        JsonNode node = get(url, cookie);
        // Polls up to 50 more times, 100 ms apart, for about 5 seconds in all, and returns the
        // last reading even if done never held, so the caller's assertion reports the failure.
        for (int i = 0; i < 50 && !done.test(node); i++) {
            Thread.sleep(100);
            node = get(url, cookie);
        }
        return node;
    }

    private <T> ResponseEntity<T> call(HttpMethod method, String url, String cookie, Object body, Class<T> type) {
        HttpHeaders headers = new HttpHeaders();
        // A null cookie sends the request anonymously, which the sign-in checks rely on.
        if (cookie != null) {
            headers.add(HttpHeaders.COOKIE, cookie);
        }
        return rest.exchange(url, method, new HttpEntity<>(body, headers), type);
    }
}
