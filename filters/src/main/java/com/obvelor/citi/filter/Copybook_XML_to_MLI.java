/*
 * Converts XML held in a test state property back into a message in the given code page and stores
 * it under a target property. initialize reads the XML property name, codebase and target name
 * from the filter element. After a step, subPostFilter expands the codebase and fetches the XML by
 * property name. It converts the XML through CPYHandler and stores either a String or a byte array
 * depending on the codebase.
 */
package com.obvelor.citi.filter;

import com.obvelor.citi.CPYHandler;
import com.obvelor.citi.Converter;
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

public class Copybook_XML_to_MLI  extends FilterBaseImpl {

    public static final String FILTER_TITLE = "copybook XML to MLI Filter";
	public static final String FILTER_XML = "simpleFilter";
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
	private static final Log log =LogFactory.getLog(Copybook_XML_to_MLI.class);
	private static final long serialVersionUID = -4667061820710841638L;

    /**
     * Element keys shared with initialize; each key getParameters exposes must match the one
     * initialize reads.
     */
    private static String MYXML_PARAM = "myxml";
    private static String ISFILE_PARAM = "isfile";
    private static String CODEBASE_PARAM = "codebase";
    private static String NAME = "name";

    /**
     * myxml holds the name of the state property that carries the XML, not the XML text.
     */
    private  String myxml;
    private  String isfile;
    private  String codebase;
    private  String name;
    private  String data;

    public ParameterList getParameters() {
        ParameterList p = new ParameterList();        
        
        p.addParameter(new Parameter("My XML", MYXML_PARAM, myxml, TestExec.PROPERTY_PARAM_TYPE));
        p.addParameter(new Parameter("Codebase for ccb", CODEBASE_PARAM, codebase, new String[] {null,"UTF-8", "Cp500", "Cp937", "Cp935"}));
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
    	codebase     = XMLUtils.getAttributeOrChildText(e, CODEBASE_PARAM);
    	name    = StrUtil.safeString(XMLUtils.getAttributeOrChildText(e, NAME));
    }
    
    public boolean subPostFilter(TestExec testExec) throws TestRunException {

    	// Only the codebase is expanded for properties; the XML property name is used as read.
    	String mycb =testExec.parseInState(codebase);
    	System.out.println("codepage is:"+mycb);

        log.debug("is file:"+isfile);
        log.debug("codebase is:"+mycb);
        data =(String)testExec.getStateObject(myxml);
        System.out.println("my xml is:"+data);
        log.debug("my xml is:"+data);

        byte[] mli=null;
        try {
        	// The XML is taken as the raw property value and must be a String, since
        	// getStateObject's result is cast to one.
        	mli=CPYHandler.convertXMLToBinary(data, false, mycb);
        	// The stored type depends on the codebase: UTF-8 stores a String decoded with that
        	// charset, while any other value, including an unset one, stores the raw byte array,
        	// so later steps must expect either type.
        	if("UTF-8".equals(mycb)){
        		testExec.setStateObject(name, Converter.convertByteArrayToString(mli, mycb));
        	}else{
        		testExec.setStateObject(name, mli);
        	}
		} catch (XPathExpressionException e) {
			// Any conversion failure becomes a TestRunException with the original message and
			// leaves the target property unset.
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
