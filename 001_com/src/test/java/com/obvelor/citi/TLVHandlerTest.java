package com.obvelor.citi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.obvelor.citi.tlv.TlvUtils;

class TLVHandlerTest {

	static final String SS = "6F1A840E315041592E5359532E4444463031A5088801025F2D02656E";

	@Test
	void sampleToXmlAndBack() throws Exception {
		String xml = TLVHandler.createXML(TLVHandler.decodingTLV_EMV(SS, new ArrayList<String[]>(), 1));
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
		assertEquals(SS, TLVHandler.encodingTLV(TLVHandler.decodingTLV(list)));
	}
}
