package com.obvelor.citi;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLUtils {

	// a new empty DOM document
	public static Document createXML() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// A configuration failure is rethrown unchecked, so callers of createXML need no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	// the DOM document of the xml text, or of the file at that path when isFile
	public static Document parseXML(String xml, boolean isFile) throws Exception {
		if (isFile) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xml));
		}
		// The text is read through a StringReader, so the encoding in its XML declaration plays no
		// part in decoding.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}
}
