package com.obvelor.citi.filter;

import com.obvelor.lisa.test.TestExec;

public class Utils {

	// Resolves {{property}} references in the input against the test state.
	public static String parseIn(String input, TestExec testExec) {
		// Input without "{{" is returned as is; null input throws.
		if (input.contains("{{")) {
			return testExec.parseInState(input);
		}
		return input;
	}

}
