/*
 * Checks the POS crypto helpers against fixed vectors: PIN blocks, MACs, a key check value, triple
 * DES, recovering a clear key, and building MAC input from ISO 8583 XML fields.
 */
package com.obvelor.citi.pos.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obvelor.citi.Converter;

class ISOToolTest {

	static final String KEY = "0123456789ABCDEFFEDCBA9876543210";

	// expected values: python3 XOR for clear PIN blocks, openssl enc -des-ede3 / -des-cbc -nopad
	@Test
	void pinBlockMacAndCheckValue() throws Exception {
		assertEquals("58F5E1D5E61DEA2D", ISOTool.getPINBlock("4524423000240989", "675108", "7AA7FB3DEC345D40C849B94A43EA163B"));
		assertEquals("0C12707578925267", Converter.convertByteToHex(ISO0_PIN.createPinBlock("4524423000240989", "123456789012")));
		// FIPS 113 example (MAC F1D30F68), padded; then a whole number of blocks
		assertEquals("F1D30F6849312CA4", ISOTool.getMAC("7654321 Now is the time for ", "0123456789ABCDEF"));
		assertEquals("70A30640CC76DD8B", ISOTool.getMAC("Now is the time for all ", "0123456789ABCDEF"));
		// published check value of the test key
		assertEquals("08D7B4FB629D0885", ISOTool.getCheckDigit(KEY));
		// Mode 1 turns the check value back into sixteen zero digits, tying getCheckDigit to DES_3
		// under the same key.
		assertEquals("0000000000000000", DESHandler.DES_3("08D7B4FB629D0885", KEY, 1));
		// A 48-digit key, KEY followed by a third part, runs in mode 0.
		assertEquals("DF648C4151D71C75", DESHandler.DES_3("0667152BFFFDBF67", KEY + "89ABCDEF01234567", 0));
	}

	@Test
	void clearKey() throws Exception {
		assertEquals("4ABAE250CF02B4EA2A72FD0A26628CAD", CipherHandler.encrypt("58A1F1EA6180515D2F37156E29ADDA58", "FE272A9B7DEAC99A7E67F371C9563783"));
		// getClearKey must undo CipherHandler.encrypt under the same key, returning the first
		// call's input.
		assertEquals("58A1F1EA6180515D2F37156E29ADDA58", ISOTool.getClearKey("4ABAE250CF02B4EA2A72FD0A26628CAD", "FE272A9B7DEAC99A7E67F371C9563783"));
	}

	@Test
	void pinBlockNotPrinted() {
		// Output is captured to see whether createPinBlock prints the block; finally restores the
		// stream even if the call throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			ISO0_PIN.createPinBlock("4524423000240989", "123456789012");
		} finally {
			System.setOut(out);
		}
		assertFalse(buf.toString().contains("0C12707578925267"));
	}

	@Test
	void macData(@TempDir Path dir) throws Exception {
		String xml = "<ISO8583><Header>0063</Header>"
				+ "<MTI num=\"0\" type=\"n\" lengthtype=\"fixed\" length=\"4\">0420</MTI>"
				+ "<PAN num=\"2\" type=\"n\" lengthtype=\"LLVAR\" length=\"19\">6250771000041343</PAN>"
				+ "<ProcessingCode num=\"3\" type=\"n\" lengthtype=\"fixed\" length=\"6\">200000</ProcessingCode>"
				+ "<AcquiringId num=\"32\" type=\"n\" lengthtype=\"LLVAR\" length=\"11\">11111111</AcquiringId>"
				+ "<Private num=\"48\" type=\"ans\" lengthtype=\"LLLVAR\" length=\"999\">AB C</Private>"
				+ "<ICC num=\"55\" type=\"b\" lengthtype=\"LLLVAR\" length=\"255\">9A0312</ICC>"
				+ "<MAC num=\"128\" type=\"b\" lengthtype=\"fixed\" length=\"8\">A4063BE7C548088B</MAC></ISO8583>";
		Path x = Files.writeString(dir.resolve("m.xml"), xml);
		// Commas and spaces both separate field numbers; 90 is absent from the message and adds
		// nothing to the result.
		Path f = Files.writeString(dir.resolve("f.txt"), "0, 2 3\n32\n48\n55\n90\n");
		// LLVAR and LLLVAR fields get a 2- or 3-digit length prefix; field 55 is binary, so
		// "9A0312" counts 3 bytes, giving "003"; header and MAC are left out.
		String want = "0420 166250771000041343 200000 0811111111 004AB C 0039A0312";
		assertEquals(want, MACHandler.getData(x.toString(), true, f.toString()));
		// With false the first argument is the XML text itself instead of a file path, and the
		// result must match.
		assertEquals(want, MACHandler.getData(xml, false, f.toString()));
	}
}
