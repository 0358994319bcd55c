/*
 * Converts a fixed-layout record to XML using a COBOL copybook, and converts such XML back.
 * createXML joins the code columns of the selected copybook lines, splits them into
 * period-terminated entries and keeps the levels below 50. It then lays the items out recursively,
 * all sharing one byte offset into the record. Each elementary item becomes an element with pic,
 * usage, offset and length attributes and its decoded text; a group item nests its subordinates,
 * and OCCURS repeats the element. convertXMLToBinary re-encodes those attributed leaves in
 * document order, so it depends on the attributes createXML wrote; removeAttrXML strips them for a
 * plain view.
 */
package com.obvelor.citi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CPYHandler {

	public static Document createXML(String copybook, String data, String codepage, boolean isBinary, boolean isFile)
			throws Exception {
		return createXML(copybook, data, codepage, isBinary, isFile, 0, 0);
	}

	// the record laid out by lines start..end of the copybook (1-based, 0 = first / last line)
	public static Document createXML(String copybook, String data, String codepage, boolean isBinary, boolean isFile,
			int start, int end) throws Exception {
		codepage = codepage == null ? Charset.defaultCharset().name() : codepage; // the null codebase: the default charset
		List<String> lines = Files.readAllLines(new File(copybook).toPath());
		lines = lines.subList(start == 0 ? 0 : start - 1, end == 0 ? lines.size() : end);
		// column 7 is the indicator, 8-72 the code; 1-6 and 73-80 hold sequence numbers
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			// Skips short lines and lines with '*' in the indicator column; the leading space
			// keeps an entry that spans lines from running words together.
			if (line.length() > 7 && line.charAt(6) != '*') {
				sb.append(' ').append(line.substring(7, Math.min(72, line.length())));
			}
		}
		List<String[]> items = new ArrayList<String[]>();
		// Splits only on a period followed by whitespace or the end, so "05 A PIC X(3). 05 B PIC
		// 9V99." gives two entries, and a period inside a PIC such as 9.99 does not split.
		for (String entry : sb.toString().trim().split("\\.(\\s+|$)")) {
			String[] t = entry.trim().split("\\s+");
			// The first word must be a level number, or parseInt throws.
			if (Integer.parseInt(t[0]) < 50) { // 66, 77 and 88 levels are no items of the record
				items.add(t);
			}
		}
		// The record comes from a file path, from hex text, or from text encoded in the codepage.
		byte[] rec = isFile ? Files.readAllBytes(new File(data).toPath())
				: isBinary ? Converter.convertHexToByte(data) : data.getBytes(codepage);
		System.out.println("copybook items: " + items.size() + ", record length: " + rec.length);
		Document doc = XMLUtils.createXML();
		// A document takes one root element, so only item 0 and its subordinates are laid out; the
		// one-element array is the byte offset shared across the recursion.
		addItem(items, 0, doc, doc, rec, new int[1], codepage);
		return doc;
	}

	// adds item i (its subordinates nested) under parent; returns the index after its subordinates
	private static int addItem(List<String[]> items, int i, Document doc, Node parent, byte[] rec, int[] pos,
			String codepage) throws Exception {
		String[] t = items.get(i);
		int next = i + 1;
		// The subordinates are the following items with a higher level: for the levels 01, 05, 10,
		// 05, item 1 gets next = 3.
		while (next < items.size() && Integer.parseInt(items.get(next)[0]) > Integer.parseInt(t[0])) {
			next++;
		}
		String pic = null;
		String usage = "DISPLAY";
		int occurs = 1;
		for (int k = 2; k < t.length; k++) {
			String w = t[k].toUpperCase();
			if (w.equals("PIC") || w.equals("PICTURE")) {
				// Words start at index 2, after the level and the name; "PIC IS X(5)" skips the
				// IS.
				pic = t[++k].equalsIgnoreCase("IS") ? t[++k] : t[k];
			} else if (w.matches("COMP(UTATIONAL)?-3|PACKED-DECIMAL")) {
				usage = "COMP-3";
			} else if (w.matches("COMP(UTATIONAL)?(-[45])?|BINARY")) {
				usage = "COMP";
			} else if (w.equals("OCCURS")) {
				occurs = Integer.parseInt(t[++k]);
			} else if (w.equals("REDEFINES")) { // takes no room: the first definition is read
				return next;
			}
		}
		// Each repetition reads its own bytes; for a group, the subordinates are walked again each
		// time.
		for (int n = 0; n < occurs; n++) {
			Element e = doc.createElement(t[1]);
			parent.appendChild(e);
			if (pic == null) {
				for (int c = i + 1; c < next;) {
					c = addItem(items, c, doc, e, rec, pos, codepage);
				}
			} else {
				String p = expand(pic);
				int len = length(p, usage);
				// copyOfRange pads with zero bytes when the record is short, and it throws when
				// the offset is past the end.
				byte[] b = Arrays.copyOfRange(rec, pos[0], pos[0] + len);
				String v;
				if (usage.equals("COMP-3")) {
					String hex = Converter.convertByteToHex(b);
					// Packed decimal: the hex digits, minus the last sign nibble, form the number.
					// For S9(3)V99, "12345D" gives 12345 at scale 2, negated to -123.45.
					BigDecimal d = new BigDecimal(new BigInteger(hex.substring(0, hex.length() - 1)), scale(p));
					v = (hex.endsWith("D") ? d.negate() : d).toPlainString();
				} else if (usage.equals("COMP")) {
					// A signed PIC is read as two's complement, an unsigned one as a magnitude: FF
					// FE gives -2 for S9(4) and 65534 for 9(4).
					v = new BigDecimal(p.startsWith("S") ? new BigInteger(b) : new BigInteger(1, b), scale(p)).toPlainString();
				} else {
					v = new String(b, codepage);
					if (!isNumeric(p)) {
						// Only text fields lose their trailing spaces; numeric display fields keep
						// every digit.
						v = v.replaceAll(" +$", "");
					}
				}
				e.setAttribute("pic", pic);
				e.setAttribute("usage", usage);
				e.setAttribute("offset", String.valueOf(pos[0]));
				e.setAttribute("length", String.valueOf(len));
				e.setTextContent(v);
				pos[0] += len;
			}
		}
		return next;
	}

	// the PIC with its repeat counts written out: S9(3)V99 -> S999V99
	private static String expand(String pic) {
		// Each character followed by (n) is repeated n times: X(10) gives ten X.
		Matcher m = Pattern.compile("(.)\\((\\d+)\\)").matcher(pic.toUpperCase());
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, m.group(1).repeat(Integer.parseInt(m.group(2))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static boolean isNumeric(String p) {
		// S999V99 counts as numeric; XXX and 9.99 do not, so they are treated as text.
		return p.matches("S?9*V?9*");
	}

	private static int scale(String p) {
		// Digits after V: S999V99 has length 7 with V at index 4, so the scale is 2.
		return p.contains("V") ? p.length() - p.indexOf('V') - 1 : 0;
	}

	// bytes the field takes
	private static int length(String p, String usage) {
		int digits = p.replaceAll("[^9]", "").length();
		if (usage.equals("COMP-3")) {
			// One nibble per digit plus the sign, rounded up to whole bytes: 5 digits take 3
			// bytes, and so do 4.
			return digits / 2 + 1;
		}
		if (usage.equals("COMP")) {
			// Up to 4 digits take 2 bytes, 5 to 9 digits take 4, and 10 or more take 8.
			return digits < 5 ? 2 : digits < 10 ? 4 : 8;
		}
		// One byte per character except S and V, so S999V99 takes 5.
		return p.replaceAll("[SV]", "").length();
	}

	public static String removeAttrXML(Document doc) throws Exception {
		NodeList nl = doc.getElementsByTagName("*");
		for (int i = 0; i < nl.getLength(); i++) {
			NamedNodeMap attrs = nl.item(i).getAttributes();
			// The attribute map is live and shrinks on each removal, so index 0 is always the next
			// one.
			while (attrs.getLength() > 0) {
				attrs.removeNamedItem(attrs.item(0).getNodeName());
			}
		}
		return XPathHandler.nodeListToString(doc.getChildNodes());
	}

	// the record rebuilt from the attributes of the leaves of an XML made by createXML
	public static byte[] convertXMLToBinary(String xml, boolean isFile, String codepage) throws Exception {
		codepage = codepage == null ? Charset.defaultCharset().name() : codepage; // the null codebase: the default charset
		Document doc = XMLUtils.parseXML(xml, isFile);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		NodeList nl = doc.getElementsByTagName("*");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			// Only leaves carry pic; groups are skipped, and their leaves come next in document
			// order, which is record order.
			if (!e.hasAttribute("pic")) {
				continue;
			}
			String p = expand(e.getAttribute("pic"));
			String usage = e.getAttribute("usage");
			int len = Integer.parseInt(e.getAttribute("length"));
			String v = e.getTextContent();
			byte[] b;
			if (usage.equals("DISPLAY")) {
				// Numeric text is left-padded with zeros and other text right-padded with spaces;
				// a value longer than the length makes repeat throw.
				b = (isNumeric(p) ? "0".repeat(len - v.length()) + v : v + " ".repeat(len - v.length())).getBytes(codepage);
			} else {
				// setScale without rounding throws when the text has more decimals than the PIC;
				// for "123.45" at scale 2 the unscaled value is 12345.
				BigInteger u = new BigDecimal(v).setScale(scale(p)).unscaledValue();
				if (usage.equals("COMP-3")) {
					String d = u.abs().toString();
					String sign = p.startsWith("S") ? (u.signum() < 0 ? "D" : "C") : "F";
					// Zeros fill up to 2*len-1 digits before the sign: 12345 with len 3 gives
					// "12345C".
					b = Converter.convertHexToByte("0".repeat(2 * len - 1 - d.length()) + d + sign);
				} else { // COMP: big-endian two's complement
					byte[] t = u.toByteArray();
					b = new byte[len];
					for (int k = 1; k <= len; k++) {
						// Bytes are filled from the right, and positions beyond the minimal form
						// get sign extension: -2 gives [FE], padded to FF FE for len 2.
						b[len - k] = k <= t.length ? t[t.length - k] : (byte) (u.signum() < 0 ? -1 : 0);
					}
				}
			}
			out.write(b);
		}
		System.out.println("record length: " + out.size());
		return out.toByteArray();
	}
}
