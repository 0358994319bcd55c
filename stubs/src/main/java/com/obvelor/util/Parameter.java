// Stand-in for the LISA (DevTest) SDK class of the same name: a filter parameter as the UI shows it.
package com.obvelor.util;

public class Parameter {

	private final String label;
	private final String name;
	private final String value;
	private final Class<?> type;
	private final String[] choices;

	public Parameter(String label, String name, String value, Class<?> type) {
		this(label, name, value, type, null);
	}

	public Parameter(String label, String name, String value, String[] choices) {
		this(label, name, value, String.class, choices);
	}

	private Parameter(String label, String name, String value, Class<?> type, String[] choices) {
		this.label = label;
		this.name = name;
		this.value = value;
		this.type = type;
		this.choices = choices;
	}
}
