package com.obvelor.citi.filter;

import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestExec;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

// Runs one filter as the host does: its element as LISA stores it, initialize, subPreFilter, subPostFilter.
public class Filters {

	public static TestExec run(TestExec testExec, String filterXml) throws Exception {
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(filterXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		FilterBaseImpl filter = (FilterBaseImpl) Class.forName(e.getAttribute("type")).getDeclaredConstructor().newInstance();
		filter.initialize(e);
		filter.subPreFilter(testExec);
		filter.subPostFilter(testExec);
		return testExec;
	}
}
