/*
 * Converts a JSON string to XML under a JSON_Message root, then flattens that XML into lines of
 * the form "tag":"text". It writes one line per element below the root, in document order. main
 * chains getXML into readXML on a UTF-8 file and prints the lines.
 */
package org.json;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLFormatter {

	/**
	 * A SAXException from malformed XML or an IOException from parsing reaches the caller through
	 * the throws clause.
	 */
	public static String readXML(String xml) throws Exception
	{
		StringReader sr = new StringReader(xml);
		Document doc = null;
		String nodevalue = "";
		String nodetag = "";
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// no external entities or DTDs are resolved
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(new InputSource(sr));
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		}
	
		// The "*" wildcard returns every element in document order, nested ones included, so a
		// parent is listed before its children.
		NodeList nodeList = doc.getElementsByTagName("*");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nodeList.getLength(); i++) 
		{
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) 
			{
				Element currentElement = (Element)node;
				// Skipping the wrapper that getXML adds keeps its text, which is the whole
				// document, out of the output.
				if(!node.getNodeName().equals("JSON_Message"))
				{
					nodetag = currentElement.getNodeName();
					// getTextContent joins the text of all descendants, so for
					// <a><b>1</b><c>2</c></a> the line for a is "a":"12", followed by lines for b
					// and c.
					nodevalue = currentElement.getTextContent();
					String line = "\""+nodetag+"\":"+"\""+nodevalue+"\""+"\n";
					sb.append(line);
				}
			}
		}
		return sb.toString();
	}
	
	public static String getXML(String mycontent)
	{
		JSONObject js = new JSONObject(mycontent);
		String jsxml = XML.toString(js);
		// XML.toString writes each JSON key as a sibling element, so the wrapper gives the output
		// a single root and lets it parse as one document.
		jsxml = "<JSON_Message>"+jsxml+"</"+"JSON_Message"+">";
		return jsxml;
	}
	
	public static void main(String[] args) throws Exception {

		File myfile = new File("c:\\temp\\JSON-rsp.txt");
		String mycontent = Files.toString(myfile, Charset.forName("UTF-8"));
		try 
		{
			System.out.println(XMLFormatter.readXML(XMLFormatter.getXML(mycontent)));
		}
		catch (XPathExpressionException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	

}
