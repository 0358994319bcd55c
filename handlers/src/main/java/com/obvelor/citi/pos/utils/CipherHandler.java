/*
 * Runs triple DES in ECB mode without padding through the Bouncy Castle provider on hex strings.
 * Each method decodes the key and data from hex, registers the provider, runs one doFinal and
 * returns the result as hex.
 */
package com.obvelor.citi.pos.utils;

import com.obvelor.citi.Converter;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CipherHandler {
	
	/**
	 * The decoded data must be a multiple of 8 bytes, the DES block size, because no padding is
	 * added; otherwise doFinal throws.
	 */
	public static String decrypt(String encData, String key) throws Exception
	{
		byte[] bkey = Converter.convertHexToByte(key);
		byte[] data = Converter.convertHexToByte(encData);
		
		// addProvider returns -1 and adds nothing when the provider is already installed, so
		// calling this on every request does not stack providers.
		Security.addProvider(
		        new BouncyCastleProvider()
		); 
		SecretKeySpec skeySpec = new SecretKeySpec(bkey, "AES"); 
		Cipher cipher = Cipher.getInstance("DESede/ECB/noPadding","BC");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] original = cipher.doFinal(data);
		return Converter.convertByteToHex(original);
	}
	
	public static String encrypt(String clearData,String key) throws Exception
	{
		byte[] bkey = Converter.convertHexToByte(key);
		byte[] data = Converter.convertHexToByte(clearData);
		Security.addProvider(new BouncyCastleProvider());
		SecretKeySpec skeySpec = new SecretKeySpec(bkey, "AES"); 
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding","BC");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(data);
		return Converter.convertByteToHex(encrypted);
	}
	
	public static void main(String[] args) throws Exception
	{
		String key = "FE5B3EFD0208F785A738C161BC79E643";
		String input = "4ABAE250CF02B4EA2A72FD0A26628CAD";
		System.out.println(CipherHandler.decrypt(input, key));
	}

}
