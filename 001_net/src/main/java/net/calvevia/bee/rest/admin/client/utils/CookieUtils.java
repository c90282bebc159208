/*
 * Reads and writes cookies on the request and response bound to the current thread by
 * RequestContextHolder, so these methods work only while a servlet request is being handled;
 * outside one, currentRequestAttributes throws IllegalStateException. Cookies added here carry
 * path "/", so they apply to every URL of the host.
 */
package net.calvevia.bee.rest.admin.client.utils;

import javax.servlet.http.Cookie;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.WebUtils;

/**
 * 读写当前请求的Cookie，路径为/
 */
public class CookieUtils {

	public static String getCookie(String name) {
		Cookie cookie = WebUtils.getCookie(getAttributes().getRequest(), name);
		return cookie == null ? null : cookie.getValue();
	}

	public static void addCookie(String name, String value, int maxAge) {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath("/");
		cookie.setMaxAge(maxAge);
		getAttributes().getResponse().addCookie(cookie);
	}

	public static void removeCookie(String name) {
		// Deleting a cookie means sending the same name with an empty value and a max age of 0,
		// which tells the browser to drop it.
		addCookie(name, "", 0);
	}

	private static ServletRequestAttributes getAttributes() {
		return (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
	}
}
