package com.obvelor.citi.filter;

import com.obvelor.citi.XPathHandler;
import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Same flow as XPath__getNodeValue, but the lookup goes through XPathHandler.getNodeValueNS, which
 * takes only the XML and the xpath.
 */
public class XPath__getNodeValueNS extends FilterBaseImpl {
	// Title for the filter, used in the UI
	public static final String FILTER_TITLE = "XPath getNodeValue no namespace"; //$NON-NLS-1$
	// Filter Type to use in XML.
	public static final String FILTER_XML = "simpleFilter"; //$NON-NLS-1$
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE"; //$NON-NLS-1$
	private static final Log log = LogFactory
			.getLog(XPath__getNodeValueNS.class);

	// These need to match those in getParameters()
	private static String param1 = "mycontent";
	private static String param2 = "xpath";
	private static String param3 = "headerlength";
	private static String param4 = "isbinary";
	private static String param5 = "name";

	// Instance variables to hold parameters.
	private String mycontent;
	private String xpath;
	private String headerlength;
	private String isbinary;
	private String name;

	// Returns the parameters that can be used to validate the UI
	public ParameterList getParameters() {
		// Fill them in
		ParameterList p = new ParameterList();
		p.addParameter(new Parameter("xml content", param1, mycontent,
				TestExec.PROPERTY_PARAM_TYPE));

		p.addParameter(new Parameter("xpath", param2, xpath, String.class));

		p.addParameter(new Parameter("property name", param5, name,
				TestExec.PROPERTY_PARAM_TYPE));
		return p;
	}

	// Return the name that will be associated with this filter in the UI
	// display.
	// (Users see this when they add a filter.)
	public String getTypeName() {
		return FILTER_TITLE;
	}

	public static void main(String[] args) {

	}

	// Called during playback setup.
	// You can use args to initialize data.
	public void initialize(Element e) throws TestDefException {
		// Content is read only as child element text; xpath and name may be attributes or
		// children.
		this.mycontent = XMLUtils.findChildGetItsText(e, param1);
		this.xpath = XMLUtils.getAttributeOrChildText(e, param2);

		this.name = StrUtil.safeString(XMLUtils
				.getAttributeOrChildText(e, param5));
	}

	// subPostFilter is a required method. Put your main filter logic in it.
	public boolean subPostFilter(TestExec testExec) throws TestRunException {

		// The property must hold a String. The cast is outside the try, so another type throws
		// ClassCastException instead of TestRunException.
		String xml = (String) testExec.getStateObject(mycontent);
		String nodeValue = "";
		try {
			// The xpath is passed exactly as configured; property references in it are not
			// resolved.
			nodeValue = XPathHandler.getNodeValueNS(xml, this.xpath);
			log.debug("getNodeValueNSResult is: " + nodeValue); //$NON-NLS-1$
			testExec.setStateObject(this.name, nodeValue);
		} catch (Exception e) {
			// Any failure in the lookup or the store ends the step with TestRunException carrying
			// the exception text.
			e.printStackTrace();
			throw new TestRunException(e.toString());
		}
		return false;
	}

	// subPreFilter is an optional method.
	// Keep if you want to do something in subPreFilter
	// If remove, default subPreFilter does nothing and returns false.
	public boolean subPreFilter(TestExec testExec) throws TestRunException {
		return false;
	}

}
