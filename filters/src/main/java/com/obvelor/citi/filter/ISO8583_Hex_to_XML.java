/*
 * Parses an ISO 8583 message held in test state into XML, driven by a configuration file, and
 * stores the XML in state. initialize reads the message's state key from a child element, and
 * reads the config path, header length, binary flag, result name, data format and bitmap length
 * from attributes or child text. subPostFilter turns the two lengths into ints and the flag into a
 * boolean. It passes them, with the raw state object and the data format, to
 * ISO8583Handler.ISO8583Parser. The XML is logged and stored under name, and any parser failure
 * becomes a TestRunException.
 */
package com.obvelor.citi.filter;

import com.obvelor.citi.ISO8583Handler;
import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class ISO8583_Hex_to_XML extends FilterBaseImpl {
	public static final String FILTER_TITLE = "ISO8583 Hex to XML";
	public static final String FILTER_XML = "simpleFilter";
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
	
	private static final Log log = LogFactory.getLog(ISO8583_Hex_to_XML.class);
	private static final long serialVersionUID = -4667061820710841638L;
	
	// ------------------------------- parameter keys
		private static String ISO_PARAM = "iso";
		private static String CONFIG_PARAM = "configfile";
		private static String HEADER_PARAM = "headerlength";
		private static String BINARY_PARAM = "isbinary";
		private static String NAME_PARAM = "name";
		private static String FORMAT_PARAM = "dataformat";
		private static String BITMAP_PARAM = "bitmaplength";
		
		
		// -------------------------------
		private String iso;
		/**
		 * Passed straight to the handler as a path; it is logged but never resolved against test
		 * state.
		 */
		private String configfile;
		private String headerlength;
		private String isbinary;
		private String name;
		private String dataformat;
		private String bitmaplength;
		
		// presents the parameters and their current values
		public ParameterList getParameters() {
			ParameterList p = new ParameterList();
			p.addParameter(new Parameter("ISO_String", ISO_PARAM,iso,TestExec.PROPERTY_PARAM_TYPE));
			// The data format and the binary flag are offered as fixed choices; the format is
			// passed on as plain text, and only the flag is interpreted here.
			p.addParameter(new Parameter("data format", FORMAT_PARAM,dataformat,new String [] {"string","hex"}));
			p.addParameter(new Parameter("configfile Location", CONFIG_PARAM,configfile,File.class));
			p.addParameter(new Parameter("header length of ISO message", HEADER_PARAM,headerlength,String.class));
			p.addParameter(new Parameter("bitmap length of ISO message", BITMAP_PARAM,bitmaplength,String.class));
			p.addParameter(new Parameter("is Binary?", BINARY_PARAM,isbinary,new String [] {"true","false"}));
			p.addParameter(new Parameter("property name", NAME_PARAM,name,TestExec.PROPERTY_PARAM_TYPE));
			
			return p;
		}

		//param type name to show in the treefilter
		public String getTypeName() {
			return FILTER_TITLE;
		}

		public static void main(String args[]) {
			// do nothing here
		}

		// --------------------------- constructing
		public void initialize(Element e) throws TestDefException {
			iso = XMLUtils.findChildGetItsText(e, ISO_PARAM);
			configfile = XMLUtils.getAttributeOrChildText(e, CONFIG_PARAM);
			headerlength = XMLUtils.getAttributeOrChildText(e, HEADER_PARAM);
			// safeString is applied to these four values but not to configfile or headerlength.
			isbinary= StrUtil.safeString(XMLUtils.getAttributeOrChildText(e, BINARY_PARAM));
			name = StrUtil.safeString(XMLUtils.getAttributeOrChildText(e, NAME_PARAM));
			dataformat = StrUtil.safeString(XMLUtils.getAttributeOrChildText(e, FORMAT_PARAM));
			bitmaplength = StrUtil.safeString(XMLUtils.getAttributeOrChildText(e, BITMAP_PARAM));
		}

		// --------------------------------------------- post
		public boolean subPostFilter(TestExec testExec) throws TestRunException {
			// Parsed before the try, so a non-numeric bitmap length throws NumberFormatException
			// directly instead of a TestRunException.
			int blength = Integer.parseInt(bitmaplength);
			log.debug("config location is:"+configfile);
			log.debug("headerlength is:"+headerlength);
			// Left uncast, so the handler receives whatever type an earlier step stored under this
			// key.
			Object o = testExec.getStateObject(iso);
			boolean isBinary = false;
			// Only the exact lowercase text "true" sets the flag; "True", "yes" or an empty value
			// all leave it false.
			if(isbinary.equals("true")){
				isBinary = true;
			}
			String xmlresult="";
			try {
				// headerlength is parsed inside the try, so a bad value is reported as a
				// TestRunException, unlike a bad bitmap length.
				xmlresult = ISO8583Handler.ISO8583Parser(configfile, o, Integer.parseInt(headerlength), isBinary, blength, dataformat);
				log.debug("xmlresult is: "+ xmlresult);
				testExec.setStateObject(name, xmlresult);
			} catch (Exception e) {
				e.printStackTrace();
				throw new TestRunException(e.toString());
			} 
			
			return false;
		}


		// -------------------------------------------- pre
		public boolean subPreFilter(TestExec testExec) throws TestRunException {
			return false;
		}
}
