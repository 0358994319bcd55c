// Stand-in for the LISA (DevTest) host: runs the filters of a steps file on one shared TestExec.
// Steps file: <Steps><Property name="x">value</Property><Filter type="fully.qualified.Class">params</Filter>...</Steps>
package com.obvelor.lisa.test;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TestRunner {

	public static TestExec run(File steps) throws Exception {
		TestExec testExec = new TestExec();
		testExec.setStateObject("LISA_PROJ_ROOT", steps.getAbsoluteFile().getParent());
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(steps).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) n;
			if (e.getNodeName().equals("Property")) {
				testExec.setStateObject(e.getAttribute("name"), testExec.parseInState(e.getTextContent()));
			} else if (e.getNodeName().equals("Filter")) {
				runFilter(e, testExec);
			}
		}
		return testExec;
	}

	// Creates the filter of the element's type by name and runs it on the state.
	public static void runFilter(Element e, TestExec testExec) throws Exception {
		FilterBaseImpl filter = (FilterBaseImpl) Class.forName(e.getAttribute("type")).getDeclaredConstructor().newInstance();
		System.out.println("running filter: " + filter.getTypeName());
		filter.initialize(e);
		filter.subPreFilter(testExec);
		filter.subPostFilter(testExec);
	}

	public static void main(String[] args) throws Exception {
		TestExec testExec = run(new File(args[0]));
		for (Map.Entry<String, Object> p : testExec.state.entrySet()) {
			Object value = p.getValue();
			if (value instanceof byte[]) {
				StringBuilder hex = new StringBuilder();
				for (byte b : (byte[]) value) {
					hex.append(String.format("%02X", b));
				}
				value = hex;
			}
			System.out.println(p.getKey() + "=" + value);
		}
	}
}
