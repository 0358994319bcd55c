/*
 * Checks that XMLFormatter wraps JSON in a JSON_Message root and lists element texts, and that
 * StringFormatter ends every line with a newline.
 */
package org.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class FormattersTest {

	@Test
	public void job12XmlFormatterWrapsJsonAndListsElementTexts() throws Exception {
		String xml = XMLFormatter.getXML("{\"a\":{\"b\":\"x\"}}");
		assertEquals("<JSON_Message><a><b>x</b></a></JSON_Message>", xml);
		// Element a's text includes its child's, so both lines read "x".
		assertEquals("\"a\":\"x\"\n\"b\":\"x\"\n", XMLFormatter.readXML(xml));
	}

	@Test
	public void job12StringFormatterEndsEachLineWithNewline() throws Exception {
		assertEquals("a\n\"b\"\n", StringFormatter.format("a\r\n\"b\""));
	}
}
