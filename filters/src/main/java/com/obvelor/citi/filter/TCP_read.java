package com.obvelor.citi.filter;

import com.obvelor.citi.TCPClient;
import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Reads from a Socket that an open-socket step put into test state and stores what was read in a
 * state property.
 */
public class TCP_read extends FilterBaseImpl {
	public static final String FILTER_TITLE = "TCP read filter"; //$NON-NLS-1$
	public static final String FILTER_XML = "TCP_read"; //$NON-NLS-1$
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE"; //$NON-NLS-1$
	// TODO This is just an example. SIMPLE VALUE would be a type we explicitly
	// recognize.
	// These need to match those in getParameters()
	protected static final String param1 = "Returntype";
	protected static final String paramkey1 = "return type"; //$NON-NLS-1$
	protected static final String param3 = "Socket";
	protected static final String paramkey3 = "connection socket from open socket step"; //$NON-NLS-1$
	protected static final String param4 = "Returnvalue";
	protected static final String paramkey4 = "return property"; //$NON-NLS-1$

	// Instance variables to hold parameters.
	String returntype;
	Socket so;
	/**
	 * The logger uses a fixed name rather than this class, so logging configuration has to refer
	 * to that name.
	 */
	protected static Log log = LogFactory
			.getLog("com.obvelor.citi.custom.tcp.TCP_read"); //$NON-NLS-1$

	String socketName;
	String returnValueName;

	// Returns the parameters that can be used to validate the UI.
	public ParameterList getParameters() {
		// Fill them in.
		ParameterList params = new ParameterList();
		params.addParameter(new Parameter("socket", "Socket", this.socketName,
				TestExec.PROPERTY_PARAM_TYPE));

		// The chosen value is passed unchanged to TCPClient.read as the return type.
		params.addParameter(new Parameter("returntype", "Returntype",
				this.returntype, new String[] { "Binary", "Hex", "String" }));

		params.addParameter(new Parameter("Returnvalue", "Returnvalue",
				this.returnValueName, TestExec.PROPERTY_PARAM_TYPE));

		return params;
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
	// Useful to initialize parameters from the arguments.
	public void initialize(Element e) throws TestDefException {
		// Socket and return value are property names, not values. They are used as configured,
		// without "{{" resolution.
		this.returntype = XMLUtils.getAttributeOrChildText(e, param1);
		this.socketName = XMLUtils.getAttributeOrChildText(e, param3);
		this.returnValueName = XMLUtils.getAttributeOrChildText(e, param4);
	}

	// subPostFilter is a required method. Put your main filter logic in it.
	public boolean subPostFilter(TestExec testExec) throws TestRunException {

		// The cast is outside the try. A property holding anything other than a Socket, such as
		// the exception text a failed open step stores, throws ClassCastException from this
		// method.
		so = (Socket) testExec.getStateObject(this.socketName);

		try {
			testExec.setStateObject(this.returnValueName, TCPClient.read(so, this.returntype));
		} catch (Exception e) {
			// A failed read does not fail the step. The exception text goes into the return
			// property and processing continues.
			testExec.setStateObject(this.returnValueName, e.toString());
			e.printStackTrace();
		}
		return false;
	}

	// subPreFilter is an optional method. Keep if want to do something in
	// subPreFilter.
	// If remove, default subPreFilter does nothing and returns false.
	public boolean subPreFilter(TestExec testExec) throws TestRunException {

		// returning false from subPreFilter means to continue processing
		return false;
	}
}
