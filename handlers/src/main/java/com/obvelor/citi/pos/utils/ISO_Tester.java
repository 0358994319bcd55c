/*
 * Prints sample outputs of the crypto helpers for fixed inputs: a PIN block built two ways, an
 * ANSI X9.9 MAC over a space-separated message, the encryption of a zero block, and a
 * CipherHandler decryption.
 */
package com.obvelor.citi.pos.utils;

import com.obvelor.citi.Converter;

public class ISO_Tester {

	public ISO_Tester() throws Exception {
	}

	public static void main(String[] args) throws Exception {
		String pan = "4524423000240989";
		String pin = "675108";
		String key  = "7AA7FB3DEC345D40C849B94A43EA163B";
		// Repeats the steps inside ISOTool.getPINBlock, so the next two printed values are equal
		// for the same inputs.
		String pinhex = Converter.convertByteToHex(ISO0_PIN.createPinBlock(pan, pin));
		System.out.println(DESHandler.DES_3(pinhex, key,0));
		
		System.out.println(ISOTool.getPINBlock(pan, pin, key));
		
		String data1 = "0200 166250760000831670 000000 000000010000 0611142827 011483 5310 00 0803192900 0803190000 12345678 123456789012345";
		String key1 = "57D75560F1B1C647";
		
		System.out.println("My MAC!!!:"+MACHandler.getMAC_ANSIX99(data1, key1));
		
		String zeroBlock = "0000000000000000";
		String LMK1 = "E9918FA73204A44913A72ADC9167DCC4";
		String LMK2 = "DF5A2210AB8AFA63A407381768D70F4A";
		System.out.println(DESHandler.DES_3(zeroBlock, LMK1, 0));
		String key2  = "FE5B3EFD0208F785A738C161BC79E643";
		String input = "4ABAE250CF02B4EA2A72FD0A26628CAD";
		System.out.println(CipherHandler.decrypt(input, key2));

	}

}
