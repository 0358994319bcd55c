// Stand-in for the LISA (DevTest) SDK class of the same name.
package com.obvelor.util;

import java.util.ArrayList;

public class ParameterList extends ArrayList<Parameter> {

	public void addParameter(Parameter p) {
		add(p);
	}
}
