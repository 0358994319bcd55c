package com.obvelor.citi.tlv;

import java.util.ArrayList;

public class TlvUtils {

	// the XML of the EMV TLV data
	public static String builderTlvXML(String hex) throws Exception {
		// Each call passes a new empty list, so nothing carries over from an earlier decode.
		return TLVHandler1.createXML(TLVHandler1.decodingTLV_EMV(hex, new ArrayList<String[]>(), 1));
	}
}
