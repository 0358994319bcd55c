package com.obvelor.citi.filter;

import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

// Runs one filter, given as LISA stores it (<Filter type="..."> with its parameters), on the state.
public class Filters {

	/**
	 * Returns the same state, so a caller can read results straight from the call.
	 */
	public static TestExec run(TestExec testExec, String filterXml) throws Exception {
		TestRunner.runFilter(element(filterXml), testExec);
		return testExec;
	}

	// The filter's element, for a test that keeps one filter instance over several runs.
	static Element element(String filterXml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(filterXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	// Runs the filter of that name in this package with these parameters.
	static void run(TestExec testExec, String type, String params) throws Exception {
		// Only the simple class name is given; the package prefix is added here.
		run(testExec, "<Filter type=\"com.obvelor.citi.filter." + type + "\">" + params + "</Filter>");
	}

	// The XML text without the whitespace between its elements.
	static String flat(Object xml) {
		// Drops only whitespace between a ">" and a "<", so "<a>\n  <b>" becomes "<a><b>". Text
		// inside elements keeps its spaces.
		return ((String) xml).replaceAll(">\\s+<", "><").trim();
	}
}
