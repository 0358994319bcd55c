package com.obvelor.citi.filter;

import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

// Runs one filter, given as LISA stores it (<Filter type="..."> with its parameters), on the state.
public class Filters {

	public static TestExec run(TestExec testExec, String filterXml) throws Exception {
		TestRunner.runFilter(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(filterXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement(), testExec);
		return testExec;
	}

	// Runs the filter of that name in this package with these parameters.
	static void run(TestExec testExec, String type, String params) throws Exception {
		run(testExec, "<Filter type=\"com.obvelor.citi.filter." + type + "\">" + params + "</Filter>");
	}

	// The XML text without the whitespace between its elements.
	static String flat(Object xml) {
		return ((String) xml).replaceAll(">\\s+<", "><").trim();
	}
}
