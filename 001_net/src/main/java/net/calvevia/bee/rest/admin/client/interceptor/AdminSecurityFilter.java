/*
 * Decides per request whether the servlet chain continues, and keeps the login sessions that this
 * decision reads. doFilter calls checkAccess, which tries in turn: a verified console token on the
 * sign path, open non-actuator paths, configured URI patterns, login/logout paths, and finally a
 * live session found through a cookie. Sessions sit in a static map shared by every instance,
 * keyed by the cookie value. add, get and remove maintain that map. A daemon thread sweeps it
 * every minute, and getActuatorUser refreshes an entry's last login time on each use, so expiry is
 * measured from the last request rather than from login.
 */
package net.calvevia.bee.rest.admin.client.interceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.calvevia.bee.rest.admin.client.config.ClientProperties;
import net.calvevia.bee.rest.admin.client.dto.system.ActuatorUserDto;
import net.calvevia.bee.rest.admin.client.endpoint.SignEndPoint;
import net.calvevia.bee.rest.admin.client.utils.ConstantUtils;
import net.calvevia.bee.rest.admin.client.utils.CookieUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.DigestUtils;

@Component
public class AdminSecurityFilter implements Filter {

	private final ClientProperties clientProperties;
	@Autowired
	private SignEndPoint signEndPoint;

	public AdminSecurityFilter(ClientProperties clientProperties) {
		this.clientProperties = clientProperties;
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		// When checkAccess returns false the chain is skipped, so the 403 it has already written
		// is the final response.
		if (checkAccess(request, response)) {
			filterChain.doFilter(request, response);
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	private boolean checkAccess(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String consoleToken = CookieUtils.getCookie(ConstantUtils.CONSOLE_TOKEN_KEY);
		String path = getPath(request);
		// This is a substring test, so "/actuator" anywhere in the assembled path counts,
		// including after the context path.
		boolean isActuator = path.contains("/actuator");
		// Short-circuiting means signEndPoint.verify runs only for a path ending in
		// "actuator/sign" that carries a non-empty console token cookie.
		boolean isOk = path.endsWith("actuator/sign") && !StringUtils.isEmpty(consoleToken) && signEndPoint.verify(consoleToken, request);
		if (isOk) {
			request.setAttribute("isConsole", true);
			return true;
		} else if (!isActuator && (path.contains("/admin-ui") || path.contains(clientProperties.getName()))) {
			return true;
		} else if (!isActuator && checkUri(request)) {
			return true;
		} else {
			// This runs before the login/logout check, so a valid session has its last login time
			// refreshed even on those paths.
			ActuatorUserDto actuatorUser = getActuatorUser();
			isOk = path.endsWith(ConstantUtils.LOGIN_KEY) || path.endsWith(ConstantUtils.LOGOUT_KEY);
			if (isOk) {
				return true;
			}
			if (actuatorUser == null) {
				// Denied requests get status 403 with the JSON body "{}".
				response.setStatus(HttpStatus.FORBIDDEN.value());
				response.setContentType("application/json");
				response.getWriter().println("{}");
				return false;
			}
			return true;
		}
	}

	private String getPath(HttpServletRequest request) {
		String servletPath = request.getServletPath();
		String pathInfo = request.getPathInfo();
		// Null parts become empty strings, e.g. context "/app", servlet path "/actuator", path
		// info "/sign" gives "/app/actuator/sign".
		return request.getContextPath() + (servletPath == null ? "" : servletPath) + (pathInfo == null ? "" : pathInfo);
	}

	/**
	 * 校验Uri
	 *
	 * @param request
	 * @return
	 */
	private boolean checkUri(HttpServletRequest request) {
		// Matches against the raw request URI, not the path assembled by getPath, and returns on
		// the first matching ant pattern; an empty pattern array lets every non-actuator request
		// through.
		for (String url : clientProperties.getFilterUri()) {
			if (antPathMatcher.match(url, request.getRequestURI())) {
				return true;
			}
		}
		return clientProperties.getFilterUri().length == 0;
	}

	private AntPathMatcher antPathMatcher = new AntPathMatcher();
	/**
	 * Maps a cookie value to its session; static, so sessions are shared across every filter
	 * instance and the static sweeper.
	 */
	private static Map<String, ActuatorUserDto> LOGIN_CACHE_MAP = new ConcurrentHashMap<>();
	/**
	 * 过期时间 默认为2小时
	 */
	private static Integer expire = 7200;


	private static final String CACHE_POOL_KEY = "cache-schedule-pool-%d";
	/**
	 * A single daemon thread, so the sweeper does not keep the JVM running.
	 */
	private static final ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder().
			namingPattern(CACHE_POOL_KEY).daemon(true).build());

	static {
		// Starts immediately and then runs every minute. It collects expired keys first and
		// removes them afterwards. With expire 7200, an entry last touched 2 h 1 min ago is
		// removed on the next pass.
		executorService.scheduleAtFixedRate(() -> {
			Set<String> expiredKeys = new HashSet<>();
			for (Map.Entry<String, ActuatorUserDto> entry : LOGIN_CACHE_MAP.entrySet()) {
				if (entry.getValue().getLastLoginTime().before(DateUtils.addSeconds(new Date(), -expire))) {
					expiredKeys.add(entry.getKey());
				}
			}
			for (String expiredKey : expiredKeys) {
				LOGIN_CACHE_MAP.remove(expiredKey);
			}
		}, 0, 1, TimeUnit.MINUTES);
	}

	public ActuatorUserDto get() {
		String key = CookieUtils.getCookie(ConstantUtils.COOKIE_KEY);
		// Returns null both when the cookie is absent and when its key is no longer in the map,
		// e.g. after a sweep.
		return key == null ? null : LOGIN_CACHE_MAP.get(key);
	}

	public void remove() {
		String key = CookieUtils.getCookie(ConstantUtils.COOKIE_KEY);
		if (key != null) {
			LOGIN_CACHE_MAP.remove(key);
		}
		// The cookie is cleared even when no key was read.
		CookieUtils.removeCookie(ConstantUtils.COOKIE_KEY);
	}


	/**
	 * Returns the session previously stored under the same key, or null; equal serialized content
	 * yields the same key.
	 */
	public ActuatorUserDto add(ActuatorUserDto actuatorUserDto) {
		String key = buildKey(actuatorUserDto);
		CookieUtils.addCookie(ConstantUtils.COOKIE_KEY, key, expire);
		return LOGIN_CACHE_MAP.put(key, actuatorUserDto);
	}

	/**
	 * MD5 hex of the Java-serialized DTO, so every serialized field, including lastLoginTime,
	 * shapes the key.
	 */
	private String buildKey(ActuatorUserDto actuatorUserDto) {
		return DigestUtils.md5DigestAsHex(objectToByte(actuatorUserDto));
	}

	private byte[] objectToByte(Object obj) {
		byte[] bytes = null;
		try {
			// object to bytearray
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);
			bytes = bo.toByteArray();
			bo.close();
			oo.close();
		}catch (Exception e){
			System.out.println("translation" + e.getMessage());
			e.printStackTrace();
		}
		// Null if serialization threw.
		return bytes;
	}

	@PostConstruct
	public void init(){
		// Runs after construction; since expire is static, the value set here also governs the
		// sweeper and the cookie lifetime.
		expire = clientProperties.getExpire();
	}

	/**
	 * Sliding expiry: null when there is no session or it was last touched more than expire
	 * seconds ago. Otherwise lastLoginTime is set to now, so each passing request extends the
	 * session by another expire seconds.
	 */
	private ActuatorUserDto getActuatorUser(){
		ActuatorUserDto actuatorUserDto = get();
		if (actuatorUserDto == null){
			return null;
		}else if (actuatorUserDto.getLastLoginTime().before(DateUtils.addSeconds(new Date(), -expire))){
			return null;
		}else {
			actuatorUserDto.setLastLoginTime(new Date());
			return actuatorUserDto;
		}
	}
}
