// Stand-in for the LISA (DevTest) SDK class of the same name: the test's property state, only the members this project uses.
package com.obvelor.lisa.test;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestExec {

	// The parameter type of a parameter that names a property.
	public static final Class<?> PROPERTY_PARAM_TYPE = TestExec.class;

	private static final Pattern PROPERTY = Pattern.compile("\\{\\{([^{}]*)\\}\\}");

	final Map<String, Object> state = new TreeMap<String, Object>();

	public Object getStateObject(String name) {
		return state.get(name);
	}

	public void setStateObject(String name, Object value) {
		state.put(name, value);
	}

	// Replaces each {{name}} with that property's text; unknown names stay as they are.
	public String parseInState(String input) {
		if (input == null) {
			return null;
		}
		Matcher m = PROPERTY.matcher(input);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = state.get(m.group(1).trim());
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : String.valueOf(value)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
