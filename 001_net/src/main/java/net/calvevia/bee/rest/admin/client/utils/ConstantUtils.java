/*
 * Holds the cookie names, path suffixes and default filter patterns shared by the client. It also
 * holds process-wide concurrent registries; the skip-list map and set keep their keys sorted.
 */
package net.calvevia.bee.rest.admin.client.utils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;

import net.calvevia.bee.rest.admin.client.dto.application.MethodMonitorTimeDto;
import net.calvevia.bee.rest.admin.client.dto.application.ResponseTimeDto;

public class ConstantUtils {
	/**
	 * Comma-separated ant-style patterns.
	 */
	public static final String DEFAULT_FILTER_URL = "/actuator/**,/,/swagger-resources/**,/index.html,/v2/api-docs,/static/**";
	public static final String STAR_STR = "star-star";
	public static final Map<String, MethodMonitorTimeDto> METHOD_MONITOR_CLASSS = new ConcurrentSkipListMap<>();
	public static final Set<String> MONITOR_CLASSS = new ConcurrentSkipListSet<>();
	/**
	 * Cookie holding the session key into the filter's login map.
	 */
	public static final String COOKIE_KEY = "ActuatorUser";
	/**
	 * Cookie whose token is verified on the actuator sign path.
	 */
	public static final String CONSOLE_TOKEN_KEY = "ConsoleToken";
	/**
	 * Login and logout are matched as path endings, so any path ending in "login" qualifies.
	 */
	public static final String LOGIN_KEY = "login";
	public static final String LOGOUT_KEY = "logout";
	public static final Map<String, ResponseTimeDto> RESPONSE_TIME_DTOS = new ConcurrentHashMap<>();
	public static final String ACTUATOR_KEY = "actuator";
}
