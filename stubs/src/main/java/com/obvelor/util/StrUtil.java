// Stand-in for the LISA (DevTest) SDK class of the same name.
package com.obvelor.util;

public class StrUtil {

	public static String safeString(String s) {
		return s == null ? "" : s;
	}
}
