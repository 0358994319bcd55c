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
 * Replaces the values of the xml nodes listed in the mapping file, with padding,
 * resolves property references in the result and stores it in a state property.
 */
public class XPath__setBatchNodeValuePadding extends FilterBaseImpl {

    public final static String FILTER_TITLE = "XPath setBatchNode Padding";
    public final static String FILTER_XML = "simpleFilter";
    public final static String FILTER_XML_LABEL = "SIMPLE VALUE";
    private static final Log log = LogFactory.getLog(XPath__setBatchNodeValuePadding.class);

    // first parameter - mycontent: state property holding the xml to update
    private static String param1 = "mycontent";
    private String mycontent;
    
    // second parameter - mymapping: mapping file
    private static String param2 = "mymapping";
    private String mymapping;
    
    // xpath - not registered as a parameter
    private static String param3 = "xpath";
    
    // leftpad - not registered as a parameter
    private static String param4 = "leftpad";
    private String newvalue;
    
    // rightpad - not registered as a parameter
    private static String param5 = "rightpad";
    private String leftpad;
    
    // third parameter - used to specify name of the output state variable.
    // output state variable will contain the updated XML document, as a string.
    private static String param6 = "name";
    private String rightpad; 
    private String name; 

    /**
     * Each key here must match the element name read in initialize, or a value saved from the
     * editor would not load back.
     */
    public ParameterList getParameters()
   	{
   		final ParameterList p = new ParameterList();
        p.addParameter (new Parameter("xml content", param1, this.mycontent, TestExec.PROPERTY_PARAM_TYPE));
        p.addParameter (new Parameter("mapping file", param2, this.mymapping, File.class));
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
        this.mycontent = XMLUtils.findChildGetItsText(e, param1);
        this.mymapping = XMLUtils.getAttributeOrChildText(e, param2);
        this.name = StrUtil.safeString(XMLUtils.getAttributeOrChildText(e, param6));

    }
    
    /**
     * Does no work before the step; the update happens only in subPostFilter.
     */
    public boolean subPreFilter(TestExec testExec) throws TestRunException
    {
    	return false;
    }
    
    public boolean subPostFilter(TestExec testExec) throws TestRunException
    {
        // The content property must hold a String. Any other type fails this cast outside the try,
        // so the ClassCastException is not wrapped in TestRunException.
        String xml = (String)testExec.getStateObject (this.mycontent);
        // The mapping file path may hold property references, and they are resolved before the
        // handler reads it.
        String mymapping = testExec.parseInState(this.mymapping);
        
        log.debug("mymapping is:" + mymapping);

        String xmlresult = "";    	       
        try {
        	xmlresult = XPathHandler.setBatchNodeParamPadding(mymapping, true, xml, false);
        	// Properties are resolved after the nodes are set, so references brought in by mapped
        	// values are resolved too.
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
