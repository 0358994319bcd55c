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
 * Opens a TCP connection from the configured host, port and timeout and puts the Socket into test
 * state, where the read and write filters look it up by name.
 */
public class TCP_openSocket extends FilterBaseImpl {
	// Title.  
	public static final String FILTER_TITLE = "TCP open socket filter"; //$NON-NLS-1$

	// Filter Type to use in XML.  Could add other options as well.  
	public static final String FILTER_XML = "TCP_openSocket"; //$NON-NLS-1$
	// TODO This is just an example.  SIMPLE VALUE would be a type we explicitly recognize.
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE"; //$NON-NLS-1$

	private static final Log log = LogFactory.getLog(TCP_openSocket.class);

	// These need to match those in getParameters()
	protected static final String param1 = "Hostname";
	protected static final String paramkey1 = "remote server hostname"; //$NON-NLS-1$

	protected static final String param4 = "socketname";
	protected static final String paramkey4 = "socket name"; //$NON-NLS-1$

	protected static final String param2 = "Port";
	protected static final String paramkey2 = "port number"; //$NON-NLS-1$

	protected static final String param3 = "Timeout";
	protected static final String paramkey3 = "timeout in milliseconds"; //$NON-NLS-1$

	// Instance variables to hold parameters.
	String hostname;
	String socketname;
	String port;
	String timeout;

	// Returns the parameters that can be used to validate the UI.
	public ParameterList getParameters() {
		// Fill them in.
		ParameterList params = new ParameterList();
		params.addParameter(new Parameter("hostname", "Hostname",
				this.hostname, String.class));
		params.addParameter(new Parameter("socketname", "socketname",
				this.socketname, String.class));
		params.addParameter(new Parameter("port", "Port", this.port,
				String.class));
		params.addParameter(new Parameter("timeout", "Timeout", this.timeout,
				String.class));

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

	// Resolves {{property}} references in the input against the test state.
	public static String checkParam(String input, TestExec testExec) {
		// Only text containing "{{" goes through parseInState; anything else comes back unchanged.
		// The input must not be null, because contains is called on it directly.
		if (input.contains("{{")) {
			return testExec.parseInState(input);
		}
		return input;
	}

	// Called during playback setup.
	// Useful to initialize parameters from the arguments.
	public void initialize(Element e) throws TestDefException {
		// Hostname and socket name come only from child element text, while port and timeout may
		// be either an attribute or a child.
		this.hostname = XMLUtils.findChildGetItsText(e, param1);
		this.socketname = XMLUtils.findChildGetItsText(e, param4);
		this.port = XMLUtils.getAttributeOrChildText(e, param2);
		this.timeout = XMLUtils.getAttributeOrChildText(e, param3);
	}

	// subPostFilter is a required method. Put your main filter logic in it.
	public boolean subPostFilter(TestExec testExec) throws TestRunException {
		log.debug("hostname is:" + this.hostname); //$NON-NLS-1$
		log.debug("port is:" + this.port); //$NON-NLS-1$
		log.debug("timeout is:" + this.timeout); //$NON-NLS-1$

		try {
			// Port and timeout are resolved before parsing, so "{{port}}" works. A result that is
			// not a whole number, such as "80a", throws NumberFormatException and ends in the
			// catch below.
			Socket so = TCPClient.openSocket(checkParam(hostname, testExec),
					Integer.parseInt(checkParam(port, testExec)),
					Integer.parseInt(checkParam(timeout, testExec)));
			testExec.setStateObject(checkParam(socketname, testExec), so);
			// The socket is also stored under the fixed key "TCPOpenSocket", which holds only the
			// most recently opened socket.
			testExec.setStateObject("TCPOpenSocket", so);
		} catch (Exception e) {
			// On failure the socket-name property holds the exception text, a String, and the step
			// still fails with TestRunException.
			testExec.setStateObject(checkParam(socketname, testExec),
					e.toString());
			e.printStackTrace();
			throw new TestRunException(e.toString());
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
