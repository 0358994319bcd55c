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
 * @DESCRIPTION
 * Builds an xml document from a request and a response using the nodes listed in the mapping file,
 * with padding, resolves property references in the result and stores it in a state property.
 */
public class XPath__setBatchNodeValueRRPadding extends FilterBaseImpl {

    public final static String FILTER_TITLE = "XPath setBatchNode Request/Response Padding";
    public final static String FILTER_XML = "simpleFilter";
    public final static String FILTER_XML_LABEL = "SIMPLE VALUE";
    private static final Log log = LogFactory.getLog(XPath__setBatchNodeValueRRPadding.class);

    // first and second parameters - state properties holding the request and response xml
    private static String param1 = "myrequest";
    private String myrequest;
    private static String param2 = "myresponse";
    private String myresponse;
    
    // third parameter - mymapping: mapping file
    private static String param3 = "mymapping";
    private String mymapping;
    
    // leftpad - not registered as a parameter
    private static String param4 = "leftpad";
    private String leftpad;
    
    // rightpad - not registered as a parameter
    private static String param5 = "rightpad";
    private String rightpad;
    
    // fourth parameter - used to specify name of the output state variable.
    // output state variable will contain the updated XML document, as a string.
    private static String param6 = "name";
    private String name; 

    /**
     * The request and response are two separate state properties. Each key must match the element
     * name read in initialize.
     */
    public ParameterList getParameters()
   	{
   		final ParameterList p = new ParameterList();
        p.addParameter (new Parameter("myrequest", param1, this.myrequest, TestExec.PROPERTY_PARAM_TYPE));
        p.addParameter (new Parameter("myresponse", param2, this.myresponse, TestExec.PROPERTY_PARAM_TYPE));
        p.addParameter (new Parameter("mapping file", param3, this.mymapping, File.class));
        p.addParameter (new Parameter("property name", param6, this.name, TestExec.PROPERTY_PARAM_TYPE));
        return p;
    }

    
    public String getTypeName()
    {
        return FILTER_TITLE;
    }
    
    public static void main(String args[]) { 
    	
    }


    public void initialize(Element e) throws TestDefException {
        this.myrequest = XMLUtils.findChildGetItsText(e, param1);
        this.myresponse = XMLUtils.findChildGetItsText(e, param2);
        this.mymapping = XMLUtils.getAttributeOrChildText(e, param3);
        this.name = StrUtil.safeString(XMLUtils.getAttributeOrChildText(e, param6));

    }
    
    /**
     * Does no work before the step; the document is built only in subPostFilter.
     */
    public boolean subPreFilter(TestExec testExec) throws TestRunException
    {
    	return false;
    }
    
    public boolean subPostFilter(TestExec testExec) throws TestRunException
    {
        // Both the request and the response properties must hold Strings. A wrong type fails this
        // cast outside the try and is not wrapped in TestRunException.
        String req = (String)testExec.getStateObject (this.myrequest);
        String rsp = (String)testExec.getStateObject (this.myresponse);
        // Property references in the mapping file path are resolved before the handler opens it.
        String mymapping = testExec.parseInState(this.mymapping);
        
        log.debug("mymapping is:" + mymapping);

        String xmlresult = "";    	       
        try {
        	// The argument order is mapping, request, then response. Swapping req and rsp would
        	// read each mapped node from the wrong document.
        	xmlresult = XPathHandler.setBatchNodeParamRRPadding(mymapping, true, req, rsp, false);
        	// Properties are resolved after the document is built, so references inside the
        	// request or response values are resolved as well.
        	xmlresult = testExec.parseInState(xmlresult);
        	log.debug("setNodeValueResult is: " + xmlresult);
        	testExec.setStateObject(this.name, xmlresult);

        } catch (Exception e) {
        	e.printStackTrace();
        	throw new TestRunException(e.toString());
        }
        return false;
    }    
}
