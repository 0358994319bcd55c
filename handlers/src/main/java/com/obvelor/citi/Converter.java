package com.obvelor.citi;

import java.nio.charset.Charset;

public class Converter {

	// upper-case hex of the bytes
	public static String convertByteToHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// The & 0xFF makes negative bytes format as two hex digits.
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	// the bytes of a hex text
	public static byte[] convertHexToByte(String hex) {
		// For odd-length text, the last character is ignored.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	// the bytes as text when every byte is printable ASCII, else null
	public static String convertHexToString(String hex) {
		byte[] b = convertHexToByte(hex);
		for (int i = 0; i < b.length; i++) {
			// Bytes are signed, so values from 0x80 up are negative and fail the first test.
			if (b[i] < 0x20 || b[i] > 0x7E) {
				return null;
			}
		}
		return new String(b, Charset.forName("US-ASCII"));
	}

	// the bytes decoded with the charset
	public static String convertHexToString(String hex, String charset) {
		return convertByteArrayToString(convertHexToByte(hex), charset);
	}

	public static String convertByteArrayToString(byte[] b, String charset) {
		return new String(b, Charset.forName(charset));
	}
}
