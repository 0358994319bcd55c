/*
 * Converts a string from the test state into XML through a copybook file and stores it under a
 * configured property. Here CPYHandler.removeAttrXML is applied to the createXML result in place
 * of XPathHandler.getXMLBody. The code page picks the decoding: only exactly UTF-8 means text.
 * Empty or missing input stores the message "incoming data is empty" instead, and any conversion
 * error becomes TestRunException.
 */
package com.obvelor.citi.filter;

import com.obvelor.citi.CPYHandler;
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

public class Copybook_MLI_to_XML_noAttr extends FilterBaseImpl {
    public static final String FILTER_TITLE = "copybook MLI to XML (noAttr) Filter";
    public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
    public static final String FILTER_XML = "simpleFilter";
    private static final Log log = LogFactory.getLog(Copybook_MLI_to_XML_noAttr.class);
    private static final long serialVersionUID = -4667061820710841638L;
    private static String MLI_STRING = "mli";
    private static String CCB_LOC = "copybook";
    private static String CB_NAME = "codebase";
    private static String NAME = "name";
    private String mli="";
    private String copybook="";
    private String codebase="";
    private String name="";
    private String data="";
      
    public ParameterList getParameters() {
        ParameterList p = new ParameterList();
        p.addParameter( new Parameter( "MLI_String", MLI_STRING, this.mli, TestExec.PROPERTY_PARAM_TYPE ) );
        p.addParameter( new Parameter( "Copybook Location", CCB_LOC, this.copybook, File.class ) );
        // null is the first code page choice; picking it, or any choice other than UTF-8, makes
        // decoding binary.
        p.addParameter(new Parameter( "Codebase for ccb", CB_NAME, this.codebase, new String[] { null,"UTF-8", "Cp500", "Cp937", "Cp935"}));
        p.addParameter( new Parameter( "property name", NAME, this.name, TestExec.PROPERTY_PARAM_TYPE ) );
        return p;
    }

    public String getTypeName() {return "copybook MLI to XML (noAttr) Filter";}

    public static void main(String[] s) {}

    public void initialize(Element e) throws TestDefException 
    {
        this.mli = XMLUtils.findChildGetItsText(e, MLI_STRING);
        this.copybook = XMLUtils.getAttributeOrChildText(e, CCB_LOC);
        this.codebase = XMLUtils.getAttributeOrChildText(e, CB_NAME);
        // Only name goes through StrUtil.safeString; mli, copybook and codebase are kept as
        // returned by XMLUtils.
        this.name = StrUtil.safeString( XMLUtils.getAttributeOrChildText(e, NAME));

    }

    public boolean subPostFilter(TestExec testExec) throws TestRunException 
    {
     
     // The copybook path and code page may contain state references and are resolved on each run;
     // the debug lines print the unresolved settings.
     String mycp=testExec.parseInState(this.copybook);
     String mycb=testExec.parseInState(this.codebase);
     log.debug("copybook location is:" + this.copybook);           
     log.debug("codebase is:" + this.codebase);
     System.out.println("before_mli is:" + this.mli);
     // The state object named by mli is cast to String; a value of another type throws
     // ClassCastException, which is not turned into TestRunException.
     this.data = (String) testExec.getStateObject(this.mli);
     System.out.println("state_data is:" + this.data);
     // Null or empty data skips conversion and stores the empty-data message, so the property
     // receives a string in both cases.
     if(this.data != null && this.data.length()>0){
    boolean isBinary;
     if ("UTF-8".equals(mycb))
     { //for TXT file
         isBinary = false;
     } 
     else {
         isBinary = true; //for Binary file
     }
     String xmlresult = "";
     try {
        
         // removeAttrXML post-processes the full createXML output; getXMLBody, which the sibling
         // filter uses, is not applied here.
         xmlresult=CPYHandler.removeAttrXML(CPYHandler.createXML(mycp, this.data, mycb, isBinary, false));
         log.debug("xmlresult is: " + xmlresult);
         testExec.setStateObject(this.name, xmlresult);
     } catch (XPathExpressionException e) {e.printStackTrace(); throw new TestRunException(e.toString());} 
     catch (Exception e) {e.printStackTrace(); throw new TestRunException(e.toString());}
     
     }
     else{testExec.setStateObject(this.name, "incoming data is empty");}
        
        return false;
    }

    public boolean subPreFilter(TestExec testExec) throws TestRunException {return false;}
}
