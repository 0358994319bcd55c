/*
 * Tests conversion between ISO 8583 messages and XML, driven by the field definitions in
 * iso8583-config.xml, in both single and double bitmap forms. run places the input in state as
 * "in", runs the named filter with iso=in and name=out, and returns out; f evaluates an XPath
 * against the XML result. Round trips compare the writer's output with the original message.
 * isbinary chooses byte arrays or hex text for input and output, and dataformat chooses ASCII
 * digits (string) or BCD (hex) for numeric fields.
 */
package com.obvelor.citi.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvelor.citi.Converter;
import com.obvelor.lisa.test.TestExec;

import java.io.StringReader;

import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

public class ISO8583FilterTest {

	// TCPClient.main's cupd_keyex2: header 0063, MTI 0800, two bitmaps, fields 7 11 53 70 96 100 128, then ":TR"
	static final String KEYEX = "00633038303082200000000008000400000110000001313230333130323135383334373635383230303030303030303030303030303031303156A2EF3BC95E4B2F30383033313930303030A4063BE7C548088B";
	// MTI 0200, bitmap 7020000000811000: 2 LLVAR, 3, 4, 11, 41 ans8, 48 LLLVAR, 52 b8
	static final String S = "303230307020000000811000313634373631373339303031303130313139303030303030303030303030303031303030303030313233" + "5445524D303030313030334142430123456789ABCDEF";
	// the same in BCD, 2-byte header, 15-digit PAN
	static final String H = "0034020070200000008110001501234567890123450000000000000010000001235445524D3030303100034142430123456789ABCDEF";
	/**
	 * A path relative to the module folder.
	 */
	static final String CFG = "<configfile>src/test/resources/iso8583-config.xml</configfile>";

	static Object run(String filter, Object in, String params) throws Exception {
		// An anonymous TestExec subclass whose initializer sets "in" before the filter runs.
		TestExec t = Filters.run(new TestExec() {{ setStateObject("in", in); }}, "<Filter type=\"com.obvelor.citi.filter." + filter + "\"><iso>in</iso><name>out</name>" + params + "</Filter>");
		return t.getStateObject("out");
	}

	static String f(Object xml, String path) throws Exception {
		// evaluate returns the string value, so count() comes back as text such as "9".
		return XPathFactory.newInstance().newXPath().evaluate(path, new InputSource(new StringReader((String) xml)));
	}

	@Test
	public void doubleBitmapKeyExchange() throws Exception {
		// The bytes after the last field are dropped: the writer's output further down equals
		// KEYEX without them.
		Object xml = run("ISO8583_Hex_to_XML_double_bitmap", KEYEX + "3A5452", CFG + "<headerlength>2</headerlength><isbinary>false</isbinary>");
		assertEquals("0063", f(xml, "/ISO8583/Header"));
		String[][] want = {{"0", "0800"}, {"7", "1203102158"}, {"11", "347658"}, {"53", "2000000000000000"}, {"70", "101"}, {"96", "56A2EF3BC95E4B2F"}, {"100", "03190000"}, {"128", "A4063BE7C548088B"}};
		for (String[] w : want) {
			assertEquals(w[1], f(xml, "/ISO8583/*[@num=" + w[0] + "]"));
		}
		// 9 is the Header, the MTI and the seven data fields.
		assertEquals("9", f(xml, "count(/ISO8583/*)"));
		String e = "/ISO8583/*[@num=100]";
		// The element name, type, length type and length come from the config entry for field 100.
		assertEquals("ReceivingInst n LLVAR 11", f(xml, "concat(name(" + e + "),' '," + e + "/@type,' '," + e + "/@lengthtype,' '," + e + "/@length)"));
		assertEquals("MTI", f(xml, "name(/ISO8583/*[@num=0])"));
		assertEquals(KEYEX, run("ISO8583_XML_to_Hex_double_bitmap", xml, "<isbinary>false</isbinary>"));
		// a field above 64 brings the secondary bitmap in the single-bitmap writer too
		assertEquals(KEYEX, run("ISO8583_XML_to_Hex", xml, "<dataformat>string</dataformat><paddirection>left</paddirection><isbinary>false</isbinary>"));
	}

	@Test
	public void singleBitmapStringAndHex() throws Exception {
		Object xml = run("ISO8583_Hex_to_XML", Converter.convertHexToByte(S), CFG + "<headerlength>0</headerlength><isbinary>true</isbinary><bitmaplength>8</bitmaplength><dataformat>string</dataformat>");
		assertEquals("0 0200 4761739001010119 TERM0001 ABC 0123456789ABCDEF", f(xml, "concat(count(//Header),' ',//MTI,' ',//PAN,' ',//TerminalId,' ',//AdditionalData,' ',//PINData)"));
		// With isbinary true, bytes in give bytes out.
		assertArrayEquals(Converter.convertHexToByte(S), (byte[]) run("ISO8583_XML_to_Hex", xml, "<dataformat>string</dataformat><paddirection>left</paddirection><isbinary>true</isbinary>"));
		// the double-bitmap writer always writes both bitmaps and bit 1
		assertEquals(S.substring(0, 8) + "F0200000008110000000000000000000" + S.substring(24), run("ISO8583_XML_to_Hex_double_bitmap", xml, "<isbinary>false</isbinary>"));

		xml = run("ISO8583_Hex_to_XML", H, CFG + "<headerlength>2</headerlength><isbinary>false</isbinary><bitmaplength>8</bitmaplength><dataformat>hex</dataformat>");
		// With dataformat hex, numeric fields are BCD, so the 15-digit PAN comes back without a
		// pad digit.
		assertEquals("0034 0200 123456789012345 000000 000000001000 000123 TERM0001 ABC 0123456789ABCDEF", f(xml, "concat(//Header,' ',//MTI,' ',//PAN,' ',//ProcessingCode,' ',//Amount,' ',//STAN,' ',//TerminalId,' ',//AdditionalData,' ',//PINData)"));
		assertEquals(H, run("ISO8583_XML_to_Hex", xml, "<dataformat>hex</dataformat><paddirection>left</paddirection><isbinary>false</isbinary>"));
	}

	@Test
	public void changedMtiAndPadding() throws Exception {
		// MTI 0210, field 3 as "3" and field 41 as "T1" are shorter than their fixed lengths,
		// which forces the writer to pad them.
		String xml = ((String) run("ISO8583_Hex_to_XML", S, CFG + "<headerlength>0</headerlength><isbinary>false</isbinary><bitmaplength>8</bitmaplength><dataformat>string</dataformat>"))
				.replace(">0200<", ">0210<").replace(">000000<", ">3<").replace(">TERM0001<", ">T1<");
		String p = "<dataformat>string</dataformat><isbinary>false</isbinary><paddirection>";
		// field 3 "000003" / "300000", field 41 "      T1" / "T1      "
		assertEquals("30323130702000000081100031363437363137333930303130313031313930303030303330303030303030303130303030303031323320202020202054313030334142430123456789ABCDEF", run("ISO8583_XML_to_Hex", xml, p + "left</paddirection>"));
		assertEquals("30323130702000000081100031363437363137333930303130313031313933303030303030303030303030303130303030303031323354312020202020203030334142430123456789ABCDEF", run("ISO8583_XML_to_Hex", xml, p + "right</paddirection>"));
	}
}
