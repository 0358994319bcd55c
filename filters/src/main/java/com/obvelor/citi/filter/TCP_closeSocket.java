/*
 * Takes a Socket stored in a test-state property, hands it to TCPClient.closeSocket and records
 * the outcome in the TCPCloseSocket property. initialize reads the name of the property holding
 * the socket. subPostFilter does the lookup and the close, while subPreFilter does no work.
 */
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

public class TCP_closeSocket extends FilterBaseImpl {
    
    public static final String FILTER_TITLE = "TCP close socket filter";
    /**
     * This XML element name is "TCP_closeSocket", unlike the filters above that use
     * "simpleFilter".
     */
    public static final String FILTER_XML = "TCP_closeSocket";
    public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
    private static final Log log = LogFactory.getLog(TCP_closeSocket.class);

    protected static final String param1 = "Socket";
    protected static final String paramkey1 = "connection socket from open socket step";


    String socketName;

    public ParameterList getParameters() {
        ParameterList params = new ParameterList();
        params.addParameter(new Parameter("socket", param1, socketName, TestExec.PROPERTY_PARAM_TYPE));
        return params;
    }

    public String getTypeName() {
        return FILTER_TITLE;
    }

    public static void main(String[] args) {
    }

    public void initialize(Element e) throws TestDefException {
        // The socket property name is read under the key "Socket", the same key that getParameters
        // reports.
        socketName = XMLUtils.getAttributeOrChildText(e, param1);
    }

    public boolean subPostFilter(TestExec testExec) throws TestRunException {
    	// The property must hold a java.net.Socket; any other type throws ClassCastException
    	// before the try block.
    	Socket so= (Socket)testExec.getStateObject(socketName);
        try {
			TCPClient.closeSocket(so);
			// The success text is the socket's toString followed by " is closed".
			testExec.setStateObject("TCPCloseSocket", so +" is closed");
		} catch (Exception e) {
			// The failure text is stored before the exception is rethrown as TestRunException, so
			// the property holds the error when the step fails.
			testExec.setStateObject("TCPCloseSocket", e.toString());
			e.printStackTrace();
			throw new TestRunException(e.toString());
		}
        return false;
    }

    public boolean subPreFilter(TestExec testExec) throws TestRunException {
        return false;
    }
    
    
}
