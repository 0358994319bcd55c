/*
 * Tests two TLV decoders on the same fixtures. TLVHandler names elements from a tag dictionary,
 * while TLVHandler1 names them TLV_<tag>. Both decode hex into lists of level, tag, length and
 * value, build XML from those lists and encode lists or maps back to hex. Cases cover nested
 * templates, long-form lengths and round trips.
 */
package com.obvelor.citi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.obvelor.citi.tlv.TLVHandler1;
import com.obvelor.citi.tlv.TlvUtils;

class TLVHandlerTest {

	/**
	 * 6F holds 84 and A5, and A5 holds 88 and 5F2D.
	 */
	static final String SS = "6F1A840E315041592E5359532E4444463031A5088801025F2D02656E";
	// GENERATE AC answer (77, the cryptogram 9F26 last in it), then a 0x81 long-form length and one more item
	static final String LONG = "11".repeat(128);
	/**
	 * In 9F4B8180, 81 says one length byte follows and 80 is 128, which LONG supplies as 128 bytes
	 * of 11.
	 */
	static final String EMV = "77149F2701809F360200389F26088693E585EB872435" + "9F4B8180" + LONG + "5F2A020840";
	/**
	 * Each entry is level,tag,length,value. Items inside 77 are at level 2, and 9F4B's length is
	 * listed as 80 without the 81 byte.
	 */
	static final String EMV_LIST = "1,77,14,9F2701809F360200389F26088693E585EB872435 2,9F27,01,80 2,9F36,02,0038"
			+ " 2,9F26,08,8693E585EB872435 1,9F4B,80," + LONG + " 1,5F2A,02,0840";
	// PPSE answer: two application templates (61) side by side in BF0C
	static final String PPSE = "6F3D840E325041592E5359532E4444463031A52BBF0C2861154F07A0000000041010500A4D415354455243415244"
			+ "610F4F07A0000000031010500456495341";
	/**
	 * decodingTLV_XML does not nest: all five elements sit side by side with hex values, including
	 * 5F2D's 656E.
	 */
	static final String SS_XML = "<TLV_Message><TLV_6F length=\"1A\">" + SS.substring(4) + "</TLV_6F>"
			+ "<TLV_84 length=\"0E\">315041592E5359532E4444463031</TLV_84><TLV_A5 length=\"08\">8801025F2D02656E</TLV_A5>"
			+ "<TLV_88 length=\"01\">02</TLV_88><TLV_5F2D length=\"02\">656E</TLV_5F2D></TLV_Message>";

	static String flat(List<String[]> list) {
		return list.stream().map(s -> String.join(",", s)).collect(Collectors.joining(" "));
	}

	@Test
	void sampleToXmlAndBack() throws Exception {
		String xml = TLVHandler.createXML(TLVHandler.decodingTLV_EMV(SS, new ArrayList<String[]>(), 1));
		// Each template element holds its own hex value followed by its child elements, and the
		// 5F2D value appears as text.
		assertEquals("<TLV_Message><File_Control_Information_FCI_Template length=\"1A\" tag=\"6F\">"
				+ SS.substring(4) + "<Dedicated_File_DF_Name length=\"0E\" tag=\"84\">315041592E5359532E4444463031</Dedicated_File_DF_Name>"
				+ "<File_Control_Information_FCI_Proprietary_Template length=\"08\" tag=\"A5\">8801025F2D02656E"
				+ "<Short_File_Identifier_SFI length=\"01\" tag=\"88\">02</Short_File_Identifier_SFI>"
				+ "<Language_Preference length=\"02\" tag=\"5F2D\">en</Language_Preference>"
				+ "</File_Control_Information_FCI_Proprietary_Template></File_Control_Information_FCI_Template></TLV_Message>",
				xml.replaceAll("\\s*\n\\s*", ""));
		// TLVtester's path through TLVHandler1
		assertEquals("<TLV_Message><TLV_6F length=\"1A\">" + SS.substring(4)
				+ "<TLV_84 length=\"0E\">315041592E5359532E4444463031</TLV_84><TLV_A5 length=\"08\">8801025F2D02656E"
				+ "<TLV_88 length=\"01\">02</TLV_88><TLV_5F2D length=\"02\">en</TLV_5F2D></TLV_A5></TLV_6F></TLV_Message>",
				TlvUtils.builderTlvXML(SS).replaceAll("\\s*\n\\s*", ""));
		assertNull(Converter.convertHexToString("1F41"));
		List<String[]> list = TLVHandler.decodingTLV(SS);
		assertEquals(SS, TLVHandler.encodingTLV(list));
		// decodingTLV also accepts an already decoded list, and encoding its result gives SS
		// again.
		assertEquals(SS, TLVHandler.encodingTLV(TLVHandler.decodingTLV(list)));
	}

	@Test
	void emvTemplatesLongFormAndXml() throws Exception {
		assertEquals(EMV_LIST, flat(TLVHandler.decodingTLV_EMV(EMV, new ArrayList<String[]>(), 1)));
		// decodingTLV_ELF gives the same list for this input.
		assertEquals(EMV_LIST, flat(TLVHandler.decodingTLV_ELF(EMV, new ArrayList<String[]>(), 1)));
		assertEquals("2", XPathHandler.getNodeValue(TLVHandler.createXML(TLVHandler.decodingTLV_EMV(PPSE, new ArrayList<String[]>(), 1)),
				"count(//File_Control_Information_FCI_Issuer_Discretionary_Data/Application_Template)", false));
		assertEquals(SS_XML, XPathHandler.getXMLBody(TLVHandler.decodingTLV_XML(SS, XMLUtils.createXML())).replaceAll("\\s*\n\\s*", ""));
		assertEquals(EMV, TLVHandler.encodingTLV(TLVHandler.decodingTLV(EMV)));
		// A 128-byte value is encoded with the long-form length 81 80.
		assertEquals("9F4B8180" + LONG, TLVHandler.encodingTLV(Map.of("9F4B", LONG)));
	}

	@Test
	void emvTemplatesLongFormAndXmlHandler1() throws Exception {
		assertEquals(EMV_LIST, flat(TLVHandler1.decodingTLV_EMV(EMV, new ArrayList<String[]>(), 1)));
		assertEquals(EMV_LIST, flat(TLVHandler1.decodingTLV_ELF(EMV, new ArrayList<String[]>(), 1)));
		// TLVHandler1 nests both 61 templates under BF0C.
		assertEquals("2", XPathHandler.getNodeValue(TlvUtils.builderTlvXML(PPSE), "count(//TLV_BF0C/TLV_61)", false));
		assertEquals(SS_XML, XPathHandler.getXMLBody(TLVHandler1.decodingTLV_XML(SS, XMLUtils.createXML())).replaceAll("\\s*\n\\s*", ""));
		assertEquals(EMV, TLVHandler1.encodingTLV(TLVHandler1.decodingTLV(EMV)));
		// A 256-byte value needs two length bytes: 82 01 00.
		assertEquals("9F4B820100" + LONG + LONG, TLVHandler1.encodingTLV(Map.of("9F4B", LONG + LONG)));
	}
}
