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

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Builds a result from request and response XML held in two state properties, using a mapping
 * whose path is resolved against state, and stores it under name.
 */
public class XPath__setBatchNodeByAttrRRPadding extends FilterBaseImpl {
	// Title for the filter, used in the UI
	public static final String FILTER_TITLE = "XPath setBatchNode Request/Response by Attribute with Padding"; //$NON-NLS-1$
	// Filter Type to use in XML.
	public static final String FILTER_XML = "simpleFilter"; //$NON-NLS-1$
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE"; //$NON-NLS-1$
	private static final Log log = LogFactory
			.getLog(XPath__setBatchNodeByAttrRRPadding.class);

	// These need to match those in getParameters()
	private static String param1 = "myrequest";
	private static String param2 = "myresponse";
	private static String param3 = "mymapping";
	private static String param4 = "attr";
	private static String param5 = "rightpad";
	private static String param6 = "name";

	// Instance variables to hold parameters.
	private String myrequest;
	private String myresponse;
	private String mymapping;
	private String attr;
	private String rightpad;
	private String name;

	// Returns the parameters that can be used to validate the UI
	public ParameterList getParameters() {
		// Fill them in
		ParameterList p = new ParameterList();
		p.addParameter(new Parameter("myrequest", param1, myrequest,
				TestExec.PROPERTY_PARAM_TYPE));

		p.addParameter(new Parameter("myresponse", param2, myresponse,
				TestExec.PROPERTY_PARAM_TYPE));

		// The mapping is declared as a File parameter, but it is read as text and resolved against
		// state on every run.
		p.addParameter(new Parameter("mapping file", param3, mymapping,
				File.class));

		p.addParameter(new Parameter("attribute name", param4, attr,
				String.class));

		p.addParameter(new Parameter("property name", param6, name,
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
		// Request and response are read only as child text; mapping, attribute and name may also
		// be attributes.
		this.myrequest = XMLUtils.findChildGetItsText(e, param1);
		this.myresponse = XMLUtils.findChildGetItsText(e, param2);
		this.mymapping = XMLUtils.getAttributeOrChildText(e, param3);
		this.attr = XMLUtils.getAttributeOrChildText(e, param4);
		this.name = StrUtil.safeString(XMLUtils
				.getAttributeOrChildText(e, param6));
	}

	// subPostFilter is a required method. Put your main filter logic in it.
	public boolean subPostFilter(TestExec testExec) throws TestRunException {

		// Both properties must hold Strings. The casts are outside the try, so another type throws
		// ClassCastException rather than TestRunException.
		String req = (String) testExec.getStateObject(myrequest);
		String rsp = (String) testExec.getStateObject(myresponse);

		// The local shadows the field, so the configured text stays raw and "{{...}}" in it is
		// resolved again each run.
		String mymapping = testExec.parseInState(this.mymapping);

		log.debug("mymapping is:" + mymapping); //$NON-NLS-1$

		String xmlresult = "";
		try {
			xmlresult = XPathHandler.setBatchNodeParamByAttrRRPadding(
					mymapping, true, attr, req, rsp, false);
			// References in the combined output are resolved against current state before the
			// result is stored.
			xmlresult = testExec.parseInState(xmlresult);
			log.debug("setNodeValueResult is: " + xmlresult); //$NON-NLS-1$

			testExec.setStateObject(this.name, xmlresult);
		} catch (Exception e) {
			// Any failure ends the step with TestRunException carrying the exception text.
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
