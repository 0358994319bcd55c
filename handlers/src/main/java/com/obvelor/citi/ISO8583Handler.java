/*
 * Converts ISO 8583 messages between bytes (or hex text) and XML. Parsing reads an optional hex
 * header, a 4-digit MTI and a bitmap. It then reads each field whose bit is set, in number order,
 * using the name, type, lengthtype and length of the config file's field element with that num.
 * Each field element carries those attributes so that writing can re-encode it. Writing emits the
 * header, then the fields sorted by num, with a bitmap built from the nums present placed right
 * after field 0, the MTI. The bcd flag switches numeric values and length prefixes between packed
 * digits and ISO-8859-1 text.
 */
package com.obvelor.citi;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ISO8583Handler {

	// message (header, MTI, bitmap, fields) to XML; the fields are defined in the config file
	public static String ISO8583Parser(String configfile, Object data, int headerlength, boolean isBinary, int bitmaplength, String dataformat) throws Exception {
		// data must be a byte[] when isBinary is set and a hex String otherwise, or the cast
		// throws.
		ByteBuffer buf = ByteBuffer.wrap(isBinary ? (byte[]) data : Converter.convertHexToByte((String) data));
		boolean bcd = dataformat.equals("hex");
		HashMap<Integer, Element> config = new HashMap<Integer, Element>();
		NodeList nl = XMLUtils.parseXML(configfile, true).getElementsByTagName("field");
		for (int i = 0; i < nl.getLength(); i++) {
			Element c = (Element) nl.item(i);
			config.put(Integer.parseInt(c.getAttribute("num")), c);
		}
		Document doc = XMLUtils.createXML();
		Element root = doc.createElement("ISO8583");
		doc.appendChild(root);
		if (headerlength > 0) {
			Element header = doc.createElement("Header");
			header.setTextContent(take(buf, headerlength, true));
			root.appendChild(header);
		}
		// The MTI is read as field 0, type n, fixed 4: 2 bytes with bcd, 4 characters otherwise.
		root.appendChild(readField(buf, field(doc, "MTI", "0", "n", "fixed", "4"), bcd));
		byte[] bitmap = new byte[bitmaplength];
		buf.get(bitmap);
		System.out.println("bitmap: " + Converter.convertByteToHex(bitmap));
		// Bit 1 is never read as a data field; the loop starts at 2 and stops at the last bit of
		// the given bitmap.
		for (int num = 2; num <= bitmaplength * 8; num++) {
			// Bit num lives in byte (num-1)/8 under mask 0x80 >> (num-1)%8: num 3 is byte 0, mask
			// 0x20.
			if ((bitmap[(num - 1) / 8] & (0x80 >> ((num - 1) % 8))) != 0) {
				// A set bit with no config entry gives null here, and the next line throws.
				Element c = config.get(num);
				root.appendChild(readField(buf, field(doc, c.getAttribute("name"), c.getAttribute("num"), c.getAttribute("type"), c.getAttribute("lengthtype"), c.getAttribute("length")), bcd));
			}
		}
		return XPathHandler.nodeToString(doc);
	}

	public static String ISO8583ParserDoubleHex(String configfile, Object data, int headerlength, boolean isBinary) throws Exception {
		// Always a 16-byte bitmap and text format.
		return ISO8583Parser(configfile, data, headerlength, isBinary, 16, "string");
	}

	// XML to message: header, MTI, bitmap of the fields present, the fields in number order
	public static Object ISO8583XmlToObject(String xml, String direction, boolean isFile, boolean isBinary, String dataformat) throws Exception {
		// direction "left" pads fixed fields on the left; any other value pads on the right.
		return toObject(xml, direction, isFile, isBinary, dataformat.equals("hex"), false);
	}

	public static Object ISO8583XmlToObjectDoubleHex(String xml, String direction, boolean isFile, boolean isBinary) throws Exception {
		return toObject(xml, direction, isFile, isBinary, false, true);
	}

	public static String convertByteToHex(byte[] b) {
		return Converter.convertByteToHex(b);
	}

	public static byte[] convertHexToByte(String hex) {
		return Converter.convertHexToByte(hex);
	}

	private static Object toObject(String xml, String direction, boolean isFile, boolean isBinary, boolean bcd, boolean doublebitmap) throws Exception {
		Document doc = XMLUtils.parseXML(xml, isFile);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TreeMap<Integer, Element> fields = new TreeMap<Integer, Element>();
		// Only direct children of the root are read.
		NodeList nl = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
			Element e = (Element) nl.item(i);
			if (e.getTagName().equals("Header")) {
				out.write(Converter.convertHexToByte(e.getTextContent()));
			} else {
				// Every element other than Header needs a num, and the MTI must be num 0.
				fields.put(Integer.parseInt(e.getAttribute("num")), e);
			}
		}
		// 16 bytes when forced or when any num is above 64; with no fields, lastKey throws.
		byte[] bitmap = new byte[doublebitmap || fields.lastKey() > 64 ? 16 : 8];
		for (int num : fields.keySet()) {
			// num 0, the MTI, sets no bit.
			if (num > 0) bitmap[(num - 1) / 8] |= 0x80 >> ((num - 1) % 8);
		}
		// In a 16-byte bitmap, bit 1 marks the secondary half.
		if (bitmap.length == 16) bitmap[0] |= 0x80;
		System.out.println("bitmap: " + Converter.convertByteToHex(bitmap));
		for (int num : fields.keySet()) {
			out.write(writeField(fields.get(num), direction, bcd));
			// The TreeMap iterates in ascending order and 0 comes first, so the bitmap follows the
			// MTI.
			if (num == 0) out.write(bitmap);
		}
		if (isBinary) return out.toByteArray();
		return Converter.convertByteToHex(out.toByteArray());
	}

	private static Element field(Document doc, String name, String num, String type, String lengthtype, String length) {
		Element e = doc.createElement(name);
		e.setAttribute("num", num);
		e.setAttribute("type", type);
		e.setAttribute("lengthtype", lengthtype);
		e.setAttribute("length", length);
		return e;
	}

	// n bytes as hex, or as text
	private static String take(ByteBuffer buf, int n, boolean hex) {
		byte[] b = new byte[n];
		// Throws when fewer than n bytes remain.
		buf.get(b);
		return hex ? Converter.convertByteToHex(b) : new String(b, StandardCharsets.ISO_8859_1);
	}

	// b fields as hex, n fields BCD in hex format (an odd count has a leading 0), the rest text
	private static Element readField(ByteBuffer buf, Element e, boolean bcd) {
		String type = e.getAttribute("type");
		String lengthtype = e.getAttribute("lengthtype");
		int len = Integer.parseInt(e.getAttribute("length"));
		if (!lengthtype.equals("fixed")) {
			// LLVAR has 2 length digits; any other non-fixed type has 3.
			int digits = lengthtype.equals("LLVAR") ? 2 : 3;
			// With bcd the digits are packed, so 3 digits take 2 bytes read as "0123", which gives
			// 123; in text they are 2 or 3 ASCII digits.
			len = Integer.parseInt(bcd ? take(buf, (digits + 1) / 2, true) : take(buf, digits, false));
		}
		String value;
		if (type.equals("b")) {
			value = take(buf, len, true);
		} else if (type.equals("n") && bcd) {
			// An odd digit count has a pad nibble: len 3 reads the hex "0123" and drops 1
			// character, giving "123".
			value = take(buf, (len + 1) / 2, true).substring(len % 2);
		} else {
			value = take(buf, len, false);
		}
		System.out.println(e.getTagName() + " (" + e.getAttribute("num") + "): " + value);
		e.setTextContent(value);
		return e;
	}

	private static byte[] writeField(Element e, String direction, boolean bcd) {
		String type = e.getAttribute("type");
		String lengthtype = e.getAttribute("lengthtype");
		int len = Integer.parseInt(e.getAttribute("length"));
		String value = e.getTextContent();
		String prefix = "";
		if (lengthtype.equals("fixed")) {
			// A fixed b field's length counts bytes, and its hex text has 2 characters per byte.
			int size = type.equals("b") ? len * 2 : len;
			String pad = type.equals("n") || type.equals("b") ? "0" : " ";
			while (value.length() < size) {
				// The value is only padded, never cut when too long.
				value = direction.equals("left") ? pad + value : value + pad;
			}
		} else {
			int digits = lengthtype.equals("LLVAR") ? 2 : 3;
			// For b fields the count is bytes, half the hex characters.
			int count = type.equals("b") ? value.length() / 2 : value.length();
			// A bcd prefix width is rounded up to whole bytes: count 5 with 3 digits gives "0005";
			// in text it gives "005", which is then hex-encoded.
			prefix = String.format("%0" + (bcd ? (digits + 1) / 2 * 2 : digits) + "d", count);
			prefix = bcd ? prefix : Converter.convertByteToHex(prefix.getBytes(StandardCharsets.ISO_8859_1));
		}
		System.out.println(e.getTagName() + " (" + e.getAttribute("num") + "): " + value);
		if (type.equals("n") && bcd) {
			// A leading 0 fills the odd nibble, mirroring the substring in readField.
			value = value.length() % 2 == 1 ? "0" + value : value;
		} else if (!type.equals("b")) {
			// Text is encoded in ISO-8859-1 as hex, so prefix and value are both hex before the
			// one final conversion.
			value = Converter.convertByteToHex(value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return Converter.convertHexToByte(prefix + value);
	}
}
