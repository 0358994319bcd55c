// Stand-in for the LISA (DevTest) SDK class of the same name: only the members this project's filters use.
package com.obvelor.lisa.test;

import com.obvelor.util.ParameterList;

import org.w3c.dom.Element;

public abstract class FilterBaseImpl {

	public abstract ParameterList getParameters();

	public abstract String getTypeName();

	// Reads the filter's parameters from its element in the test case.
	public abstract void initialize(Element e) throws TestDefException;

	// Runs before the step; the default does nothing.
	public boolean subPreFilter(TestExec testExec) throws TestRunException {
		return false;
	}

	// Runs after the step.
	public abstract boolean subPostFilter(TestExec testExec) throws TestRunException;
}
