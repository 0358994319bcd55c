/*
 * Tests XPathHandler's static helpers, which read values from XML text and rewrite it by XPath, by
 * plain element name (the NS variants), or by the rows of a comma-separated mapping text. Each
 * test builds its XML inline and compares the returned text. Results that may be reformatted go
 * through flat first; results expected to be the untouched input are compared as they are.
 */
package com.obvelor.citi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXParseException;

public class XPathHandlerTest {

	/**
	 * Removes whitespace-only runs between tags, so indented output compares equal to one-line
	 * XML, e.g. "<r>\n  <a>" becomes "<r><a>"; whitespace inside element text stays.
	 */
	static String flat(String xml) {
		return xml.replaceAll(">\\s+<", "><").trim();
	}

	@Test
	public void getNodeValueEvaluatesNonNodeExpressionAsStringAndMissingAsEmpty() {
		String xml = "<r><b>1</b><b>2</b></r>";
		// A numeric expression gives its value as text, so two b elements yield "2".
		assertEquals("2", XPathHandler.getNodeValue(xml, "count(//b)", false));
		assertEquals("", XPathHandler.getNodeValue(xml, "//z", false));
		assertEquals("", XPathHandler.getNodeValueNS(xml, "z"));
	}

	@Test
	public void setOnMissingNodeReturnsInputUnchanged() {
		// The newline makes the input differ from any reserialized form, so equality without flat
		// shows the missing node gives back the same text.
		String xml = "<r>\n<b>1</b></r>";
		assertEquals(xml, XPathHandler.setNodeParam(xml, "//z", "9"));
		assertEquals(xml, XPathHandler.setNodeParamNS(xml, "z", "9"));
	}

	@Test
	public void paddingNewValueWinsElsePadsEachMatchedNode() {
		String xml = "<r><a>1</a><a>2</a><b>x</b></r>";
		assertEquals("<r><a>(1)</a><a>(2)</a><b>x</b></r>", flat(XPathHandler.setNodeParamPadding(xml, "//a", "(", ")", null, false)));
		assertEquals("<r><a>1</a><a>2</a><b>N</b></r>", flat(XPathHandler.setNodeParamPadding(xml, "//b", "(", ")", "N", false)));
		// An empty new value acts like null, so "0" is padded on the left and "" on the right.
		assertEquals("<r><a>1</a><a>2</a><b>0x</b></r>", flat(XPathHandler.setNodeParamPadding(xml, "//b", "0", "", "", false)));
		assertEquals("<r><a>1</a><a>2</a><b>x0</b></r>", flat(XPathHandler.setNodeParamPadding(xml, "//b", null, "0", null, false)));
	}

	@Test
	public void batchSkipsHeaderTakesIndexKeepsOnEmptyAndSkipsMissing() {
		// Row "b,H" is a header and is skipped, so the first b stays 1; "b__1" picks the second b;
		// "c," keeps 3; "z" matches nothing and is skipped; the leading ".." of the input is
		// absent from the expected output.
		String map = "b,H\nb__1,B\nc,\nz,Z\nd,D";
		assertEquals("<r><b>1</b><b>B</b><c>3</c><d>D</d></r>",
				flat(XPathHandler.setBatchNodeParam(map, false, "..<r><b>1</b><b>2</b><c>3</c><d>4</d></r>", false)));
	}

	@Test
	public void batchPaddingNewValueThenBothLeftRightOrKeep() {
		// Columns after the header are name, unused, new value, left pad, right pad; N wins over L
		// and R, and row e with no pads keeps its text.
		String map = "h\na,,N,L,R\nb,,,L,R\nc,,,L,\nd,,,,R\ne,,,,";
		assertEquals("<r><a>N</a><b>LbR</b><c>Lc</c><d>dR</d><e>e</e></r>",
				flat(XPathHandler.setBatchNodeParamPadding(map, false, "<r><a>a</a><b>b</b><c>c</c><d>d</d><e>e</e></r>", false)));
	}

	@Test
	public void batchRRTakesIndexedNodesAndSkipsMissingOnEitherSide() {
		// Text of the second a, "2", padded to "<2>" goes into the second x and appears escaped;
		// rows whose source or target is missing change nothing.
		String map = "h\na__1,x__1,,<,>\nz,x,,,\na,z,,,";
		assertEquals("<s><x>0</x><x>&lt;2&gt;</x></s>",
				flat(XPathHandler.setBatchNodeParamRRPadding(map, false, "<r><a>1</a><a>2</a></r>", "<s><x>0</x><x>0</x></s>", false)));
	}

	@Test
	public void byAttrSkipsAttributeValueNotFound() {
		String xml = "<r><a k=\"1\">1</a><b k=\"2\">2</b></r>";
		assertEquals("<r><a k=\"1\">N</a><b k=\"2\">2</b></r>", flat(XPathHandler.setBatchNodeParamByAttr("h\n9,Z\n1,N", false, "k", xml, false)));
		assertEquals("<r><a k=\"1\">(1)</a><b k=\"2\">2</b></r>", flat(XPathHandler.setBatchNodeParamByAttrPadding("h\n9,,Z,,\n1,,,(,)", false, "k", xml, false)));
		// The row key is an attribute value in each document: k=1 in the source (text 1) is
		// written to k=2 in the target; rows naming 9 on either side are skipped even with a new
		// value.
		assertEquals("<s><x k=\"1\">0</x><y k=\"2\">1</y></s>", flat(XPathHandler.setBatchNodeParamByAttrRRPadding("h\n1,2,,,\n9,1,Z,,\n1,9,Z,,", false, "k", xml, "<s><x k=\"1\">0</x><y k=\"2\">0</y></s>", false)));
	}

	@Test
	public void batchMatchingNoNodeReturnsDocumentAndParseFailureThrowsItsCause() {
		String xml = "<r><a>1</a></r>";
		assertEquals(xml, flat(XPathHandler.setBatchNodeParam("h\nz,Z", false, xml, false)));
		// The unclosed "<r>" fails to parse, surfacing as a RuntimeException whose cause is the
		// SAXParseException.
		assertInstanceOf(SAXParseException.class, assertThrows(RuntimeException.class, () -> XPathHandler.getNodeListValue("<r>", "/r", false)).getCause());
	}

	@Test
	public void batchSkipsBadMappingRowAndGoesOn() {
		// "b__x" has a non-numeric index and "b" has too few columns; both are skipped and row c
		// is still applied.
		String map = "h\na,,A,,\nb__x,,B,,\nb\nc,,C,,";
		assertEquals("<r><a>A</a><b>2</b><c>C</c></r>",
				flat(XPathHandler.setBatchNodeParamPadding(map, false, "<r><a>1</a><b>2</b><c>3</c></r>", false)));
	}
}
