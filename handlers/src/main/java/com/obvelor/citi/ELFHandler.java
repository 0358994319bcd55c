package com.obvelor.citi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ELF messages (MLI): each item is a 2-byte tag, a 2-byte length counting the whole item
 * (tag and length included), then the value; a group item's value is a run of items.
 */
public class ELFHandler {

	/**
	 * Reads the tag mapping csv: a header line, then tag,name,type per line
	 * (type group: the item holds items, ascii: text value, anything else: hex).
	 * @return tag to {tag, name, type}
	 */
	public static HashMap<String, String[]> getMapping(String csvfile) throws Exception {
		// Keys must equal the tag text exactly as decode cuts it from the data: four hex digits,
		// upper case when the data came as bytes.
		HashMap<String, String[]> mapping = new HashMap<String, String[]>();
		List<String> lines = FileUtils.readLines(new File(csvfile), "UTF-8");
		for (int i = 1; i < lines.size(); i++) {
			String[] s = lines.get(i).split(",");
			System.out.println("mapping:" + lines.get(i));
			mapping.put(s[0], s);
		}
		return mapping;
	}

	/**
	 * Adds one entry "level,tag,length,name,type,value" per item to the list, a group's items
	 * following it at level + 1; the value is text for ascii items, hex otherwise.
	 */
	public static ArrayList<String> decode(HashMap<String, String[]> mapping, String data, ArrayList<String> list, int level, boolean isHex) throws Exception {
		if (!isHex)
			data = Converter.convertByteToHex(data.getBytes("ISO-8859-1"));
		try {
			int i = 0;
			while (i < data.length()) {
				// i advances inside the substring arguments. Length 000A (10 bytes) leaves 10 * 2
				// - 8 = 12 hex chars of value. A length below 4 gives a negative end and throws.
				String tag = data.substring(i, i += 4);
				String len = data.substring(i, i += 4);
				// the length counts the whole item: 4 bytes of tag and length, then the value
				String value = data.substring(i, i += Integer.parseInt(len, 16) * 2 - 8);
				String[] m = mapping.containsKey(tag) ? mapping.get(tag) : new String[] { tag, "ELF_" + tag, "hex" };
				String printableValue = m[2].equals("ascii") ? Converter.convertHexToString(value, "ISO-8859-1") : value;
				System.out.println("level:" + level + " tag:" + tag + " len:" + len + " name:" + m[1] + " value:" + printableValue);
				list.add(level + "," + tag + "," + len + "," + m[1] + "," + m[2] + "," + printableValue);
				// A group's items are listed right after it, one level deeper.
				if (m[2].equals("group"))
					decode(mapping, value, list, level + 1, true);
			}
		} catch (IndexOutOfBoundsException e) {
			throw new RuntimeException("Error processing field", e);
		}
		return list;
	}

	/**
	 * XML of the decoded entries: root ELF_Message, one element per item named after its
	 * mapped name, attributes tag and type, a group's items nested in it.
	 */
	public static String createXML(ArrayList<String> list) throws Exception {
		Document doc = XMLUtils.createXML();
		Element root = doc.createElement("ELF_Message");
		doc.appendChild(root);
		// the last element of each level holds the items of the next level
		HashMap<Integer, Element> parents = new HashMap<Integer, Element>();
		// Entries start at level 1, and each entry's level may be at most one more than the
		// previous, or get returns null.
		parents.put(1, root);
		for (int i = 0; i < list.size(); i++) {
			// The limit 6 keeps commas of the value inside s[5].
			String[] s = list.get(i).split(",", 6);
			int level = Integer.parseInt(s[0]);
			Element e = doc.createElement(s[3]);
			e.setAttribute("tag", s[1]);
			e.setAttribute("type", s[4]);
			if (!s[4].equals("group"))
				e.setTextContent(s[5]);
			parents.get(level).appendChild(e);
			parents.put(level + 1, e);
			System.out.println("level:" + s[0] + ", node appended:" + s[3]);
		}
		return XPathHandler.getXMLBody(doc);
	}

	/**
	 * The hex ELF message of such an XML, every length recomputed from the values.
	 */
	public static String encode(String xml) throws Exception {
		Document doc = XMLUtils.parseXML(xml, false);
		NodeList nl = doc.getElementsByTagName("*");
		// backwards through the document: an element's items are done before it, last sibling first
		HashMap<Node, String> items = new HashMap<Node, String>();
		// Walks backwards so that an element's items are collected before it. i > 0 skips the
		// root, which has no tag.
		for (int i = nl.getLength() - 1; i > 0; i--) {
			Element e = (Element) nl.item(i);
			String value = e.getTextContent();
			// A group with no items gets an empty value and length 0004.
			if (e.getAttribute("type").equals("group"))
				value = items.getOrDefault(e, "");
			else if (e.getAttribute("type").equals("ascii"))
				value = Converter.convertByteToHex(value.getBytes("ISO-8859-1"));
			// The length counts tag, length and value: 3 value bytes give 0007.
			String item = e.getAttribute("tag") + String.format("%04X", 4 + value.length() / 2) + value;
			System.out.println("node:" + e.getNodeName() + " item:" + item);
			// Prepending keeps the siblings in document order despite the backward walk.
			items.put(e.getParentNode(), item + items.getOrDefault(e.getParentNode(), ""));
		}
		return items.get(nl.item(0));
	}
}
