// Stand-in for the LISA (DevTest) SDK class of the same name.
package com.obvelor.lisa.test;

public class TestRunException extends Exception {

	public TestRunException(String message) {
		super(message);
	}
}
