/*
 * Parses a fixed hex TLV string with TlvUtils.builderTlvXML and prints the XML it returns.
 */
package com.obvelor.citi.tlv;

public class TLVtester {

	public static void main(String[] args) throws Exception {
		
		String ss = "6F1A840E315041592E5359532E4444463031A5088801025F2D02656E";
		
		String xml = TlvUtils.builderTlvXML(ss);
		
		System.out.println(xml);
	}

}
