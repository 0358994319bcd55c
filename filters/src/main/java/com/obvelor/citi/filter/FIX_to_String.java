/*
 * Converts a FIX value held in test state to its string form with FIXHandler.toString and stores
 * the result back in state. initialize reads two state keys: the source key from "mycontent" and
 * the result key from "name". subPostFilter fetches the source as a String, converts it with false
 * as the second argument, logs the result at debug level and stores it under name. Any failure
 * during conversion or storing is rethrown as a TestRunException built from the original
 * exception's text.
 */
package com.obvelor.citi.filter;

import com.obvelor.citi.FIXHandler;
import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class FIX_to_String extends FilterBaseImpl {
	public static final String FILTER_TITLE = "FIX XML to String Filter";
	public static final String FILTER_XML = "simpleFilter";
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
	
	private static final Log log = LogFactory.getLog(FIX_to_String.class);
	
	// ------------------------------- parameter keys
	private static String MAPPING_PARAM = "mymapping";
	private static String CONTENT_PARAM = "mycontent";
	private static String NAME_PARAM = "name";
	
	
	// -------------------------------
	private String mymapping;
	/**
	 * Holds a state key, not the FIX content itself; the content is looked up on each run.
	 */
	private String mycontent;
	private String name;
	/**
	 * Overwritten with the fetched source value at the start of every run.
	 */
	private String data; 
	// presents the parameters and their current values
	public ParameterList getParameters() {
		ParameterList p = new ParameterList();
		p.addParameter(new Parameter("FIX Xml", CONTENT_PARAM,mycontent,TestExec.PROPERTY_PARAM_TYPE));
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
		mycontent = XMLUtils.getAttributeOrChildText(e, CONTENT_PARAM);
		name = XMLUtils.getAttributeOrChildText(e, NAME_PARAM);
	}

	// --------------------------------------------- post
	public boolean subPostFilter(TestExec testExec) throws TestRunException {
		// The state value must be a String; any other type throws ClassCastException here, before
		// the try, so it is not wrapped in a TestRunException.
		data = (String) testExec.getStateObject(mycontent);
		String xmlresult = "";
		try {
			xmlresult = FIXHandler.toString(data, false);
			log.debug("xmlresult is: "+ xmlresult);
			// Stored only after the conversion succeeds, so a failed conversion leaves the entry
			// under name as it was.
			testExec.setStateObject(name, xmlresult);
		} catch (Exception e) {
			e.printStackTrace();
			// e.toString() gives the exception class name followed by its message, which becomes
			// the text of the reported failure.
			throw new TestRunException(e.toString());
		}
		
		return false;
	}


	// -------------------------------------------- pre
	public boolean subPreFilter(TestExec testExec) throws TestRunException {
		return false;
	}
}
