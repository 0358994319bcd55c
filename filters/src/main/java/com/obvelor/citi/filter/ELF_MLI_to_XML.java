/*
 * Converts a message held in a test state property into XML using a mapping read from a
 * configuration file, and stores the XML under a target property. initialize reads the message
 * property name, config path and target name, matching the keys getParameters exposes. After a
 * step, subPostFilter expands the config path and reads the message. It runs three ELFHandler
 * calls in sequence: getMapping, decode, then createXML.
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

import java.io.File;
import java.util.ArrayList;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class ELF_MLI_to_XML  extends FilterBaseImpl {

    public static final String FILTER_TITLE = "ELF MLI to XML Filter";
	public static final String FILTER_XML = "simpleFilter";
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
	private static final Log log =LogFactory.getLog(ELF_MLI_to_XML.class);
	private static final long serialVersionUID = -4667061820710841638L;

    private static String MLI_STRING = "mli";
    /**
     * The config file is stored under the copybook key, so the filter element uses that name for
     * the config path.
     */
    private static String CONFIG_LOC = "copybook";
    private static String CB_NAME = "codebase";
    private static String NAME = "name";

    /**
     * mli names the state property holding the message; data receives its value on each run.
     */
    private String mli;
    private String configfile;
    private String codebase;
    private String name;
    private String data;

    public ParameterList getParameters() {
        ParameterList p = new ParameterList();        
        p.addParameter(new Parameter("MLI_String", MLI_STRING, mli, TestExec.PROPERTY_PARAM_TYPE));
        p.addParameter(new Parameter("config file Location", CONFIG_LOC, configfile, File.class));
        p.addParameter(new Parameter("property name", NAME, name, TestExec.PROPERTY_PARAM_TYPE));
        return p;
    }

    public String getTypeName() {
        return FILTER_TITLE;
    }
    public static void main(String[] args) {

	}
    public void initialize(Element e ) throws TestDefException {
    	mli        = XMLUtils.findChildGetItsText(e, MLI_STRING);
    	configfile     = XMLUtils.getAttributeOrChildText(e, CONFIG_LOC);
    	name    = StrUtil.safeString(XMLUtils.getAttributeOrChildText(e, NAME));
    }
    
    public boolean subPostFilter(TestExec testExec) throws TestRunException {
        // Only the config path is expanded; the message is used exactly as stored in the property.
        String myfile =testExec.parseInState(configfile);
        data =(String)testExec.getStateObject(mli);
        log.debug("state_mli is:"+data);

        String xmlresult="";
        try {
        	// The mapping is read from the file on every run, and decode receives a fresh empty
        	// list with the fixed arguments 1 and true each time; createXML turns the decoded
        	// result into the XML string.
        	xmlresult=ELFHandler.createXML(ELFHandler.decode(ELFHandler.getMapping(myfile), data, new ArrayList<String>(), 1, true));
        	log.debug("xmlresult is: "+xmlresult);
        	testExec.setStateObject(name, xmlresult);
		} catch (XPathExpressionException e) {
			// Any failure is rethrown as TestRunException with the original message, so the target
			// property is not set.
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
