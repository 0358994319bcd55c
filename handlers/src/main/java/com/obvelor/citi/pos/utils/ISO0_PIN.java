package com.obvelor.citi.pos.utils;

import com.obvelor.citi.Converter;

public class ISO0_PIN {

	// ISO 9564 format 0 clear PIN block: 0, PIN length, PIN, F fill XOR 0000 and the 12 rightmost PAN digits without the check digit
	public static byte[] createPinBlock(String pan, String pin) {
		// The PIN length is one hex digit. For example, PIN 1234 gives 041234FFFFFFFFFF once cut
		// to 16 digits.
		String pinField = "0" + Integer.toHexString(pin.length()).toUpperCase() + pin + "FFFFFFFFFFFFFF";
		byte[] pinBlock = Converter.convertHexToByte(pinField.substring(0, 16));
		// The PAN needs at least 13 digits, or substring throws.
		byte[] panBlock = Converter.convertHexToByte("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++) {
			pinBlock[i] ^= panBlock[i];
		}
		System.out.println("PIN block built");
		return pinBlock;
	}
}
