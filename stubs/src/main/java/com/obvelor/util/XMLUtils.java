// Stand-in for the LISA (DevTest) SDK class of the same name: reads a filter's parameters from its element.
package com.obvelor.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtils {

	// The text of the named child element, null when there is none.
	public static String findChildGetItsText(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
				return n.getTextContent();
			}
		}
		return null;
	}

	// The named attribute, else the named child's text, else null.
	public static String getAttributeOrChildText(Element e, String name) {
		if (e.hasAttribute(name)) {
			return e.getAttribute(name);
		}
		return findChildGetItsText(e, name);
	}
}
