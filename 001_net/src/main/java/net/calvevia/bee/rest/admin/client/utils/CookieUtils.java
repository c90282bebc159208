package net.calvevia.bee.rest.admin.client.utils;

import javax.servlet.http.Cookie;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 读写当前请求的Cookie，路径为/
 */
public class CookieUtils {

	public static String getCookie(String name) {
		Cookie[] cookies = getAttributes().getRequest().getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	public static void addCookie(String name, String value, int maxAge) {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath("/");
		cookie.setMaxAge(maxAge);
		getAttributes().getResponse().addCookie(cookie);
	}

	public static void removeCookie(String name) {
		addCookie(name, "", 0);
	}

	private static ServletRequestAttributes getAttributes() {
		return (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
	}
}
