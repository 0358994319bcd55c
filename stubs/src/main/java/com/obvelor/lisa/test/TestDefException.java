// Stand-in for the LISA (DevTest) SDK class of the same name.
package com.obvelor.lisa.test;

public class TestDefException extends Exception {

	public TestDefException(String message) {
		super(message);
	}
}
