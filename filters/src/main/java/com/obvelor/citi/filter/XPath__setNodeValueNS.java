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
 * @DESCRIPTION
 * Replaces the value of the xml node matched by an xpath expression, without namespaces,
 * with a new value and stores the updated document in a state property.
 */
public class XPath__setNodeValueNS extends FilterBaseImpl {

    public final static String FILTER_TITLE = "XPath setNodeValue no namespace";
    public final static String FILTER_XML = "simpleFilter";
    public final static String FILTER_XML_LABEL = "SIMPLE VALUE";
    private static final Log log = LogFactory.getLog(XPath__setNodeValueNS.class);

    // first parameter - mycontent: state property holding the xml to update
    private static String param1 = "mycontent";
    private String mycontent;
    
    // second parameter - xpath expression to use for matching node to be updated
    private static String param2 = "xpath";
    private String xpath;
    
    // third parameter - newvalue - new value for setting xml node
    private static String param3 = "newvalue";
    private String newvalue;
    
    // isbinary - not registered as a parameter
    private static String param4 = "isbinary";
    private String isbinary;
    
    // fourth parameter - used to specify name of the output state variable.
    // output state variable will contain the updated XML document, as a string.
    private static String param5 = "name";
    private String name; 

    /**
     * This lists the same four values as XPath__setNodeValue. Only the handler call in
     * subPostFilter differs.
     */
    public ParameterList getParameters()
   	{
   		final ParameterList p = new ParameterList();
        p.addParameter (new Parameter("xml content", param1, this.mycontent, TestExec.PROPERTY_PARAM_TYPE));
        p.addParameter (new Parameter("xpath", param2, this.xpath, String.class));
        p.addParameter (new Parameter("newvalue", param3, this.newvalue, String.class));
        p.addParameter (new Parameter("property name", param5, this.name, TestExec.PROPERTY_PARAM_TYPE));
        return p;
    }

    
    public String getTypeName()
    {
        return FILTER_TITLE;
    }
    
    public static void main(String args[]) { 
    	
    }


    public void initialize(Element e) throws TestDefException {
        this.mycontent = XMLUtils.findChildGetItsText(e, param1);
        this.xpath = XMLUtils.getAttributeOrChildText(e, param2);
        this.newvalue = XMLUtils.getAttributeOrChildText(e, param3);
        this.name = StrUtil.safeString(XMLUtils.getAttributeOrChildText(e, param5));

    }
    
    public boolean subPreFilter(TestExec testExec) throws TestRunException
    {
    	return false;
    }
    
    public boolean subPostFilter(TestExec testExec) throws TestRunException
    {
        // The content property must hold a String. A wrong type fails this cast outside the try
        // and is not wrapped.
        String xml = (String)testExec.getStateObject (this.mycontent);
        // Only newvalue is resolved against state. The xpath is used as written, so a property
        // reference in it is not expanded.
        String newvalue = testExec.parseInState(this.newvalue);
        
        String xmlresult = "";    	       
        try {
			// This uses the namespace-free handler call. The stored result is not parsed again for
			// property references.
			xmlresult = XPathHandler.setNodeParamNS(xml, this.xpath, newvalue);
	    	log.debug("setNodeValueResult is: " + xmlresult);
	    	testExec.setStateObject(this.name, xmlresult);

        } catch (Exception e) {
			e.printStackTrace();
			throw new TestRunException(e.toString());
		}
        return false;
    }    

}
