/*
 * Builds the text for an ANSI X9.9 MAC from an ISO 8583 message held as XML, and computes that MAC
 * with a single DES key. getData picks the listed fields, prefixes variable-length ones with their
 * length and joins them with spaces. getMAC_ANSIX99 takes any string, such as getData's result,
 * and returns the last CBC block as hex. The two methods share no state.
 */
package com.obvelor.citi.pos.utils;

import com.obvelor.citi.Converter;
import com.obvelor.citi.XMLUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MACHandler {

	// ANSI X9.9: data bytes zero-padded to a multiple of 8, DES-CBC with zero IV, last block
	public static String getMAC_ANSIX99(String data, String keyHex) throws Exception {
		byte[] b = data.getBytes("US-ASCII");
		// Rounds the length up to a whole 8-byte block and zero-fills the rest: 13 bytes give
		// (13+7)/8*8 = 16, and 16 bytes stay 16. Empty data gives an empty array, and the copy of
		// the last 8 bytes below then throws.
		byte[] padded = new byte[(b.length + 7) / 8 * 8];
		System.arraycopy(b, 0, padded, 0, b.length);
		Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
		// The key hex must decode to the 8 bytes DES takes. The IV is all zeros.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Converter.convertHexToByte(keyHex), "DES"), new IvParameterSpec(new byte[8]));
		byte[] enc = cipher.doFinal(padded);
		// In CBC each block depends on all earlier ones, so the last 8 bytes are the MAC, returned
		// as 16 hex characters.
		return Converter.convertByteToHex(Arrays.copyOfRange(enc, enc.length - 8, enc.length));
	}

	// MAC input: the values of the listed fields of the ISO 8583 XML joined by spaces, variable fields with their length prefix
	public static String getData(String isoXml, boolean isFile, String fieldsFile) throws Exception {
		Document doc = XMLUtils.parseXML(isoXml, isFile);
		// The fields file is split on any run of commas or whitespace, so "2, 3\n4" gives 2, 3 and
		// 4. trim stops a leading or trailing separator from producing an empty field.
		String[] fields = new String(Files.readAllBytes(Paths.get(fieldsFile))).trim().split("[,\\s]+");
		XPath xPath = XPathFactory.newInstance().newXPath();
		String data = "";
		for (int i = 0; i < fields.length; i++) {
			// Looks for a direct child of the ISO8583 root whose num attribute equals the field; a
			// field that is not present is skipped.
			Element e = (Element) xPath.evaluate("/ISO8583/*[@num='" + fields[i] + "']", doc, XPathConstants.NODE);
			if (e == null) {
				continue;
			}
			String value = e.getTextContent();
			if (e.getAttribute("lengthtype").equals("LLVAR")) {
				// For type b the value is hex, so its byte length is half its character count:
				// "ABCD" gets the prefix "02" as type b and "04" otherwise.
				value = String.format("%02d", e.getAttribute("type").equals("b") ? value.length() / 2 : value.length()) + value;
			} else if (e.getAttribute("lengthtype").equals("LLLVAR")) {
				value = String.format("%03d", e.getAttribute("type").equals("b") ? value.length() / 2 : value.length()) + value;
			}
			// The space goes only between values, never before the first.
			data += (data.isEmpty() ? "" : " ") + value;
		}
		System.out.println("MAC data:" + data);
		return data;
	}
}
