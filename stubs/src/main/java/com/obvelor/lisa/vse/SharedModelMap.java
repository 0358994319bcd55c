// Stand-in for the LISA (DevTest) VSE class of the same name: named in-memory maps shared by all tests of the process.
package com.obvelor.lisa.vse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SharedModelMap {

	private static final Map<String, Map<String, String>> maps = new HashMap<String, Map<String, String>>();

	// Makes the named map hold at most capacity entries, the oldest going first.
	public static synchronized void setCapacity(String name, final int capacity) {
		Map<String, String> map = new LinkedHashMap<String, String>() {
			protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
				return size() > capacity;
			}
		};
		Map<String, String> old = maps.get(name);
		if (old != null) {
			map.putAll(old);
		}
		maps.put(name, map);
	}

	public static synchronized void put(String name, String key, String value) {
		maps.computeIfAbsent(name, n -> new LinkedHashMap<String, String>()).put(key, value);
	}

	public static synchronized String get(String name, String key) {
		Map<String, String> map = maps.get(name);
		return map == null ? null : map.get(key);
	}
}
