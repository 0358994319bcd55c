/*
 * Encodes XML held in a test state property into a message string with ELFHandler and stores it
 * under a target property. initialize reads the XML property name and target name under the keys
 * getParameters exposes. subPostFilter runs after a step and fetches the XML. It expands property
 * references inside the XML text and encodes the result.
 */
package com.obvelor.citi.filter;

import com.obvelor.citi.ELFHandler;
import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class ELF_XML_to_MLI  extends FilterBaseImpl {

    public static final String FILTER_TITLE = "ELF XML to MLI Filter";
	public static final String FILTER_XML = "simpleFilter";
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
	private static final Log log =LogFactory.getLog(ELF_XML_to_MLI.class);
	private static final long serialVersionUID = -4667061820710841638L;

    /**
     * Element keys used by getParameters and initialize; only myxml and name are read back.
     */
    private static String MYXML_PARAM = "myxml";
    private static String ISFILE_PARAM = "isfile";
    private static String CODEBASE_PARAM = "codebase";
    private static String NAME = "name";

    /**
     * myxml holds the name of the property that carries the XML, not the XML itself.
     */
    private  String myxml;
    private  String isfile;
    private  String codebase;
    private  String name;
    private  String data;

    public ParameterList getParameters() {
        ParameterList p = new ParameterList();        
        
        p.addParameter(new Parameter("My XML", MYXML_PARAM, myxml, TestExec.PROPERTY_PARAM_TYPE));
        p.addParameter(new Parameter("property name", NAME, name, TestExec.PROPERTY_PARAM_TYPE));
        return p;
    }

    public String getTypeName() {
        return FILTER_TITLE;
    }
    public static void main(String[] args) {

	}
    public void initialize(Element e ) throws TestDefException {
    	myxml        = XMLUtils.findChildGetItsText(e, MYXML_PARAM);
    	name    = StrUtil.safeString(XMLUtils.getAttributeOrChildText(e, NAME));
    }
    
    public boolean subPostFilter(TestExec testExec) throws TestRunException {

        data =(String)testExec.getStateObject(myxml);
        // The XML text itself goes through parseInState, so property references inside the stored
        // XML are replaced with current values before encoding.
        String newdata =testExec.parseInState(data);
        log.debug("my xml is:"+newdata);
        try{
        	// encode returns a String, so the target property always receives text on success; any
        	// exception becomes a TestRunException with the original message and nothing is
        	// stored.
        	String mli=ELFHandler.encode(newdata);
        	testExec.setStateObject(name, mli);
        } catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new TestRunException(e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new TestRunException(e.toString());
		} 

		return false;
	}
	public boolean subPreFilter(TestExec testExec) throws TestRunException {
		return false;
	}
}
