/*
 * Tests the copybook filters, which turn a fixed-layout record into XML using the record layout in
 * rec.cpy and then turn the XML back into the record. Each test puts its input into TestExec state
 * and runs a filter built from the F prefix, a class suffix and attributes. It then reads the
 * property the filter wrote. Input is read as hex text when the codebase is not UTF-8 or base64 is
 * true, and as plain text under UTF-8. The XML_to_MLI filter reverses the conversion, so each
 * round trip is checked against the original input, and a failed conversion surfaces as a
 * TestRunException from the step.
 */
package com.obvelor.citi.filter;

import static com.obvelor.citi.filter.Filters.flat;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.citi.Converter;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;

import java.io.File;

import org.junit.jupiter.api.Test;

public class CopybookTest {

	/**
	 * The type attribute is left open so each test appends the class suffix (Filter, _MLI_to_XML,
	 * _XML_to_MLI and so on) and closes the quote itself.
	 */
	static final String F = "<Filter type=\"com.obvelor.citi.filter.Copybook";
	/**
	 * A relative path, so the tests must run from the module folder.
	 */
	static final String CPY = " copybook=\"src/test/resources/rec.cpy\"";

	// 35 bytes in EBCDIC: ID "AB  ", KIND "A", AMT 1234N (-123.45 zoned), QTY 07, PRICE +12.34 packed,
	// QTY 10, PRICE -5.00 packed, CNT -2 binary, FILLER spaces, NAME "ABC  ",
	// CODE 123 unsigned packed, SEQ 123456 binary
	static final String HEX = "C1C24040C1F1F2F3F4D5F0F701234CF1F000500DFFFE4040C1C2C34040123F0001E240";

	@Test
	public void ebcdicRecordToXmlScriptAndBack() throws Exception {
		TestExec t = new TestExec();
		t.setStateObject("mli", HEX);
		// CopybookFilter writes its XML to mli_xml and evaluates the sample expression, storing
		// the result in script_return. The expression looks for the PRICE text -5.00 between
		// element tags, and those tags are escaped because the expression sits inside XML.
		Filters.run(t, F + "Filter\"" + CPY + " codebase=\"Cp500\"><mli>mli</mli>"
				+ "<sample>testExec.getStateObject(\"mli_xml\").indexOf(\"&gt;-5.00&lt;\") > 0</sample></Filter>");
		String a = "\" usage=\"DISPLAY\">";
		// Each offset is the previous offset plus its length: ID 0+4 gives KIND at 4, AMT at 5
		// with length 5 gives QTY at 10, PRICE at 12 with length 3 gives the second ITEMS at 15,
		// and so on up to SEQ at 31+4=35. Trailing spaces are trimmed (ID becomes AB, NAME becomes
		// ABC) and FILLER gets no text.
		assertEquals("<REC><ID length=\"4\" offset=\"0\" pic=\"X(4)" + a + "AB</ID>"
				+ "<KIND length=\"1\" offset=\"4\" pic=\"X" + a + "A</KIND>"
				+ "<AMT length=\"5\" offset=\"5\" pic=\"S9(3)V99" + a + "1234N</AMT><BODY>"
				+ "<ITEMS><QTY length=\"2\" offset=\"10\" pic=\"9(2)" + a + "07</QTY>"
				+ "<PRICE length=\"3\" offset=\"12\" pic=\"S9(3)V99\" usage=\"COMP-3\">12.34</PRICE></ITEMS>"
				+ "<ITEMS><QTY length=\"2\" offset=\"15\" pic=\"9(2)" + a + "10</QTY>"
				+ "<PRICE length=\"3\" offset=\"17\" pic=\"S9(3)V99\" usage=\"COMP-3\">-5.00</PRICE></ITEMS>"
				+ "<CNT length=\"2\" offset=\"20\" pic=\"S9(4)\" usage=\"COMP\">-2</CNT></BODY>"
				+ "<FILLER length=\"2\" offset=\"22\" pic=\"X(2)\" usage=\"DISPLAY\"/>"
				+ "<NAME length=\"5\" offset=\"24\" pic=\"X(5)" + a + "ABC</NAME>"
				+ "<CODE length=\"2\" offset=\"29\" pic=\"9(3)\" usage=\"COMP-3\">123</CODE>"
				+ "<SEQ length=\"4\" offset=\"31\" pic=\"S9(9)\" usage=\"COMP\">123456</SEQ></REC>", flat(t.getStateObject("mli_xml")));
		// The sample result is stored as a Boolean, not as text.
		assertEquals(true, t.getStateObject("script_return"));

		Filters.run(t, F + "_XML_to_MLI\" codebase=\"Cp500\" name=\"out\"><myxml>mli_xml</myxml></Filter>");
		// Under Cp500 the reverse filter stores a byte[], which must equal the hex decoded, packed
		// and binary fields included.
		assertArrayEquals(Converter.convertHexToByte(HEX), (byte[]) t.getStateObject("out"));
	}

	@Test
	public void textRecordToXmlAndBackOrEmpty() throws Exception {
		// The same record as UTF-8 text; control characters stand for the packed and binary bytes,
		// so the round trip has to carry them through unchanged.
		String rec = "AB  A1234N07\1#L10\0P\r\0*  ABC  \22?\0\0\0*";
		TestExec t = new TestExec();
		t.setStateObject("in", rec);
		t.setStateObject("none", "");
		String p = CPY + " codebase=\"UTF-8\" base64=\"false\" name=\"xml\"><mli>";
		Filters.run(t, F + "_MLI_to_XML\"" + p + "in</mli></Filter>");
		// QTY shortened to 7 is padded back to 07
		t.setStateObject("xml", ((String) t.getStateObject("xml")).replace(">07<", ">7<"));
		Filters.run(t, F + "_XML_to_MLI\" codebase=\"UTF-8\" name=\"out\"><myxml>xml</myxml></Filter>");
		// Under UTF-8 the reverse filter stores a String rather than bytes.
		assertEquals(rec, t.getStateObject("out"));

		Filters.run(t, F + "_MLI_to_XML\"" + p + "none</mli></Filter>");
		// Empty input is not an error: the filter stores this message as its result.
		assertEquals("incoming data is empty", t.getStateObject("xml"));
	}

	@Test
	public void lineRangeWithoutAttributes() throws Exception {
		TestExec t = new TestExec();
		t.setStateObject("in", "AB0012JZ");
		// start_ind 18 to end_ind 20 limits the layout to the HDR group and its two fields, so
		// "AB0012JZ" yields HDR-ID AB and HDR-AMT 0012J, and the trailing Z is not used.
		Filters.run(t, F + "_MLI_to_XML_withLength_noAttr\"" + CPY
				+ " start_ind=\"18\" end_ind=\"20\" codebase=\"UTF-8\" name=\"xml\"><mli>in</mli></Filter>");
		assertEquals("<HDR><HDR-ID>AB</HDR-ID><HDR-AMT>0012J</HDR-AMT></HDR>", flat(t.getStateObject("xml")));
	}

	@Test
	public void otherCopybookFilters() throws Exception {
		TestExec t = new TestExec();
		t.setStateObject("mli", HEX);
		t.setStateObject("hdr", "AB0012JZ");
		// The project root points at the test resources folder; the copybook path built further
		// down is placed under it.
		t.setStateObject("LISA_PROJ_ROOT", new File("src/test/resources").getAbsolutePath());
		// a codebase other than UTF-8 reads the data as hex
		Filters.run(t, F + "_MLI_to_XML_noAttr\"" + CPY + " codebase=\"Cp500\" name=\"x1\"><mli>mli</mli></Filter>");
		assertTrue(flat(t.getStateObject("x1")).startsWith("<REC><ID>AB</ID><KIND>A</KIND><AMT>1234N</AMT><BODY><ITEMS><QTY>07</QTY>"));
		Filters.run(t, F + "_MLI_to_XML_withLength\"" + CPY
				+ " start_ind=\"18\" end_ind=\"19\" base64=\"false\" codebase=\"UTF-8\" name=\"x2\"><mli>hdr</mli></Filter>");
		assertEquals("<HDR><HDR-ID length=\"2\" offset=\"0\" pic=\"X(2)\" usage=\"DISPLAY\">AB</HDR-ID></HDR>", flat(t.getStateObject("x2")));
		// the copybook path under LISA_PROJ_ROOT is parsed back in
		String cp = " copybook=\"" + t.getStateObject("LISA_PROJ_ROOT") + "/rec.cpy\" codebase=\"Cp500\" name=\"x3\"><mli>mli</mli></Filter>";
		Filters.run(t, F + "_MLI_to_XML_test\"" + cp);
		assertTrue(flat(t.getStateObject("x3")).endsWith("<SEQ length=\"4\" offset=\"31\" pic=\"S9(9)\" usage=\"COMP\">123456</SEQ></REC>"));
		// Cleared so the next check sees what the second filter wrote and not what the first
		// filter left behind.
		t.setStateObject("x3", null);
		Filters.run(t, "<Filter type=\"com.obvelor.citi.Copybook_MLI_to_XML\"" + cp);
		assertTrue(flat(t.getStateObject("x3")).endsWith("<SEQ length=\"4\" offset=\"31\" pic=\"S9(9)\" usage=\"COMP\">123456</SEQ></REC>"));
	}

	@Test
	public void noCodebaseBase64OrInputPassesThrough() throws Exception {
		TestExec t = new TestExec();
		t.setStateObject("rec", HEX);
		t.setStateObject("LISA_PROJ_ROOT", new File("src/test/resources").getAbsolutePath());
		// no codebase: the data is read as hex, its text in the default charset; CopybookFilter reads the property it is given
		Filters.run(t, F + "Filter\"" + CPY + "><mli>rec</mli></Filter>");
		assertTrue(flat(t.getStateObject("mli_xml")).endsWith("123456</SEQ></REC>"));
		// Each of these classes, given no codebase, still reads the hex and reaches SEQ at the end
		// of the record.
		for (String f : new String[] { "com.obvelor.citi.Copybook_MLI_to_XML", "com.obvelor.citi.filter.Copybook_MLI_to_XML_test",
				"com.obvelor.citi.filter.Copybook_MLI_to_XML_noAttr", "com.obvelor.citi.filter.Copybook_MLI_to_XML_withLength_noAttr" }) {
			// Reset so that a filter which writes nothing fails the check instead of passing on
			// the previous loop's value.
			t.setStateObject("x", null);
			Filters.run(t, "<Filter type=\"" + f + "\"" + CPY + " name=\"x\"><mli>rec</mli></Filter>");
			assertTrue(flat(t.getStateObject("x")).endsWith("123456</SEQ></REC>"), f);
		}
		// Handwritten XML with pic XX and no codebase, so the bytes come out in the default
		// charset, which is what "AB".getBytes() gives.
		t.setStateObject("xml", "<R><B length=\"2\" offset=\"0\" pic=\"XX\" usage=\"DISPLAY\">AB</B></R>");
		Filters.run(t, F + "_XML_to_MLI\" name=\"out\"><myxml>xml</myxml></Filter>");
		assertArrayEquals("AB".getBytes(), (byte[]) t.getStateObject("out"));
		// no base64 and no such property: the empty-data message
		for (String f : new String[] { "", "_noAttr", "_withLength", "_withLength_noAttr" }) {
			t.setStateObject("x", null);
			// No state property is named "none" in this test, so mli resolves to no data.
			Filters.run(t, F + "_MLI_to_XML" + f + "\"" + CPY + " codebase=\"UTF-8\" name=\"x\"><mli>none</mli></Filter>");
			assertEquals("incoming data is empty", t.getStateObject("x"), f);
		}
	}

	@Test
	public void base64OrCodebaseChoosesHexInput() throws Exception {
		TestExec t = new TestExec();
		t.setStateObject("mli", HEX);
		String id = "<REC><ID length=\"4\" offset=\"0\" pic=\"X(4)\" usage=\"DISPLAY\">AB</ID>";
		for (String f : new String[] { "", "_withLength" }) {
			t.setStateObject("x", null);
			Filters.run(t, F + "_MLI_to_XML" + f + "\"" + CPY + " base64=\"true\" codebase=\"Cp500\" name=\"x\"><mli>mli</mli></Filter>");
			assertTrue(flat(t.getStateObject("x")).startsWith(id), f);
		}
		Filters.run(t, F + "_MLI_to_XML_withLength_noAttr\"" + CPY + " codebase=\"Cp500\" name=\"y\"><mli>mli</mli></Filter>");
		assertTrue(flat(t.getStateObject("y")).startsWith("<REC><ID>AB</ID>"));
		// the codebase given as a property: UTF-8 text
		t.setStateObject("cb", "UTF-8");
		t.setStateObject("txt", "AB  A1234N07\1#L10\0P\r\0*  ABC  \22?\0\0\0*");
		Filters.run(t, "<Filter type=\"com.obvelor.citi.Copybook_MLI_to_XML\"" + CPY + " codebase=\"{{cb}}\" name=\"z\"><mli>txt</mli></Filter>");
		assertTrue(flat(t.getStateObject("z")).startsWith(id));
	}

	@Test
	public void failedConversionThrows() throws Exception {
		TestExec t = new TestExec();
		t.setStateObject("in", "AB0012JZ");
		t.setStateObject("LISA_PROJ_ROOT", new File("src/test/resources").getAbsolutePath());
		for (String f : new String[] { "_MLI_to_XML", "_MLI_to_XML_noAttr", "_MLI_to_XML_test", "_MLI_to_XML_withLength",
				"_MLI_to_XML_withLength_noAttr", "Filter" }) {
			// none.cpy does not exist, so every variant, CopybookFilter included, fails the step.
			assertThrows(TestRunException.class, () -> Filters.run(t, F + f
					+ "\" copybook=\"none.cpy\" codebase=\"UTF-8\" base64=\"false\" name=\"x\"><mli>in</mli></Filter>"), f);
		}
		// "in" holds a record rather than XML, so the reverse filter fails as well.
		assertThrows(TestRunException.class, () -> Filters.run(t, F + "_XML_to_MLI\" codebase=\"UTF-8\" name=\"out\"><myxml>in</myxml></Filter>"));
	}
}
