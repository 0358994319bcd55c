/*
 * Converts a message held in a test state property into XML by laying it against a copybook, then
 * stores that XML under another state property. initialize reads the settings from the filter's
 * XML element, and getParameters exposes the same keys for editing. subPostFilter runs after a
 * step and does the work. It rewrites the copybook path in terms of the project root property and
 * expands properties in the path and codebase. It then derives a binary flag from the codebase,
 * hands everything to CPYHandler and keeps only the XML body.
 */
package com.obvelor.citi.filter;

import com.obvelor.citi.CPYHandler;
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

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class Copybook_MLI_to_XML_test  extends FilterBaseImpl {

    public static final String FILTER_TITLE = "copybook MLI to XML Filter test";
	public static final String FILTER_XML = "simpleFilter";
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
	private static final Log log =LogFactory.getLog(Copybook_MLI_to_XML_test.class);
	private static final long serialVersionUID = -4667061820710841638L;

    /**
     * Keys shared by getParameters and initialize; both must use the same key or a saved setting
     * is not read back.
     */
    private static String MLI_STRING = "mli";
    private static String CCB_LOC = "copybook";
    private static String CB_NAME = "codebase";
    private static String NAME = "name";

    /**
     * Holds the name of the state property that carries the message, not the message itself;
     * subPostFilter looks the data up by this name.
     */
    private String mli;
    private String copybook;
    private String codebase;
    private String name;
    private String data;

    public ParameterList getParameters() {
        ParameterList p = new ParameterList();        
        p.addParameter(new Parameter("MLI_String", MLI_STRING, mli, TestExec.PROPERTY_PARAM_TYPE));
        p.addParameter(new Parameter("Copybook Location", CCB_LOC, copybook, File.class));
        p.addParameter(new Parameter("Codebase for ccb", CB_NAME, codebase, new String[] {null,"UTF-8", "Cp500", "Cp937", "Cp935"}));
        p.addParameter(new Parameter("property name", NAME, name, TestExec.PROPERTY_PARAM_TYPE));
        return p;
    }

    public String getTypeName() {
        return FILTER_TITLE;
    }
    public static void main(String[] args) {

	}
    public void initialize(Element e ) throws TestDefException {
    	// The mli setting is read only as child element text, while the other settings may come
    	// from an attribute or a child element.
    	mli        = XMLUtils.findChildGetItsText(e, MLI_STRING);
    	copybook     = XMLUtils.getAttributeOrChildText(e, CCB_LOC);
    	codebase    = XMLUtils.getAttributeOrChildText(e, CB_NAME);
    	name    = StrUtil.safeString(XMLUtils.getAttributeOrChildText(e, NAME));
    }
    
    public boolean subPostFilter(TestExec testExec) throws TestRunException {
    	// make the copybook path relative to the project root property
    	String lisahome=(String)testExec.getStateObject("LISA_PROJ_ROOT");
    	System.out.println("lisa home:"+lisahome);
    	// When the path contains the literal project root, e.g. /p/proj/cb.cpy with root /p/proj,
    	// it becomes {{LISA_PROJ_ROOT}}/cb.cpy so that parseInState expands it per run; the field
    	// itself is reassigned, so later runs start from the token form.
    	if(copybook.contains(lisahome)){
        	copybook=copybook.replace(lisahome, "{{LISA_PROJ_ROOT}}");
        	System.out.println("after replacement my copybook is:"+copybook);
        }else{System.out.println("no replacement my copybook is:"+copybook);}	
    	String mycp =testExec.parseInState(copybook);
    	String mycb =testExec.parseInState(codebase);

    	System.out.println("my copybook is:"+mycp);
        log.debug("copybook location is:"+mycp);
        log.debug("codebase is:"+codebase);
        data =(String)testExec.getStateObject(mli);
        log.debug("state_mli is:"+data);

        // handle codebase
        boolean isBinary=false;
        // Only the exact value UTF-8 counts as text; any other codebase, including an unset one,
        // sets the binary flag, so Cp500 gives true.
        if("UTF-8".equals(mycb)){
        	isBinary=false;
        }else{
        	isBinary=true;
        }

        String xmlresult="";
        try {
        	// The copybook path and codebase are the expanded values, while the data is the raw
        	// property value; any failure is rethrown as TestRunException with the original
        	// message, so the step fails and nothing is stored under the target property.
        	xmlresult=XPathHandler.getXMLBody(CPYHandler.createXML(mycp, data,mycb,isBinary,false));
        	log.debug("xmlresult is: "+xmlresult);
        	testExec.setStateObject(name, xmlresult);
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
