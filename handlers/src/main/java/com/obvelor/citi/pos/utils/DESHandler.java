package com.obvelor.citi.pos.utils;

import com.obvelor.citi.Converter;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DESHandler {

	// Triple DES ECB no padding; a 16-byte key is used as K1K2K1; mode 0 encrypts, else decrypts
	public static String DES_3(String dataHex, String keyHex, int mode) {
		if (keyHex.length() == 32) {
			keyHex = keyHex + keyHex.substring(0, 16);
		}
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(Converter.convertHexToByte(keyHex), "DESede");
			// With NoPadding, dataHex must be a multiple of 16 hex digits. A bad data length or
			// key surfaces as a RuntimeException.
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, skeySpec);
			return Converter.convertByteToHex(cipher.doFinal(Converter.convertHexToByte(dataHex)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
