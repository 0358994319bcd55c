/*
 * Thin wrappers over the helper classes: an ISO0_PIN block encrypted by DESHandler.DES_3, an ANSI
 * X9.9 MAC, a zero block's encryption, and CipherHandler decryption.
 */
package com.obvelor.citi.pos.utils;

import com.obvelor.citi.Converter;

public class ISOTool {
	
	public static String getPINBlock(String pan, String pin, String key) throws Exception
	{
		String pinhex = Converter.convertByteToHex(ISO0_PIN.createPinBlock(pan, pin));
		return DESHandler.DES_3(pinhex, key,0);
	}
	
	public static String getMAC(String data, String key) throws Exception
	{
		return MACHandler.getMAC_ANSIX99(data, key);
	}
	
	/**
	 * Sixteen hex zeros make one 8-byte all-zero block, whose encryption identifies the key
	 * without showing it.
	 */
	public static String getCheckDigit(String key) {
		String zeroBlock = "0000000000000000";
		return DESHandler.DES_3(zeroBlock, key, 0);
	}
	
	public static String getClearKey(String input, String key) throws Exception {
		return CipherHandler.decrypt(input, key);
	}

	public static void main(String[] args) {

	}

}
