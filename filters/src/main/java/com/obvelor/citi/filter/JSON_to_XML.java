/*
 * Converts a JSON object held in a test-state property into XML text wrapped in a JSON_Message
 * root element, and stores the result under another property. initialize reads the source and
 * target property names from the filter's XML element. subPostFilter looks up the source, parses
 * it with org.json, converts it with XML.toString, adds the wrapper and writes the result.
 * JSON_xml_to_JSON strips the same wrapper tag, so the two filters form a round trip.
 */
package com.obvelor.citi.filter;

import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Element;

public class JSON_to_XML extends FilterBaseImpl{
	public static final String FILTER_TITLE = "JSON_String to XML";
    public static final String FILTER_XML = "simpleFilter";
    public static final String FILTER_XML_LABEL = "SIMPLE VALUE";

	private static final Log log = LogFactory.getLog(JSON_to_XML.class);
	/**
	 * initialize reads the settings under these keys and getParameters reports them under the same
	 * keys, so param1 and param2 must match in both.
	 */
	private static String param1 = "mycontent";
    private static String param2 = "name";
    private static String param3 = "attr";
    private static String param4 = "leftpad";
    private static String param5 = "rightpad";
	private String mycontent;
    private String name;
    private String attr;
    private String leftpad;
    private String rightpad;
    private String data;


    /**
     * gets the parameters for the filter within LISA
     */
    public ParameterList getParameters() {
        ParameterList p = new ParameterList();
		p.addParameter(new Parameter("JSON content",param1, mycontent, TestExec.PROPERTY_PARAM_TYPE));
		p.addParameter(new Parameter("property name",param2, name, TestExec.PROPERTY_PARAM_TYPE));
        return p;
    }

	/**
     * returns the title to show in LISA gui
     */
    public String getTypeName() {
	       return FILTER_TITLE;
    }
    
    public static void main(String[] args) {
    	
    }
    @Override
    public void initialize(Element e) throws TestDefException {
		mycontent= XMLUtils.findChildGetItsText(e, param1);
		name= XMLUtils.getAttributeOrChildText(e, param2);
    }
	public boolean subPostFilter(TestExec testExec) throws TestRunException {

		// This lookup and toString run before the try block, so a failure here is not wrapped in
		// TestRunException.
		String json=testExec.getStateObject(mycontent).toString();
		log.debug("my json is:"+mycontent);
		String xmlresult="";
		try {
			JSONObject js=new JSONObject(json);
			// XML.toString turns each top-level key into an element with no common root, so
			// {"a":1,"b":"x"} gives <a>1</a><b>x</b>, in whatever order the JSONObject yields its
			// keys.
			xmlresult=XML.toString(js);
			// The wrapper supplies a single root so the text is well-formed XML; the example above
			// becomes <JSON_Message><a>1</a><b>x</b></JSON_Message>.
			xmlresult="<JSON_Message>"+xmlresult+"</"+"JSON_Message"+">";
			log.debug("JSON_to_XML is: "+xmlresult);
			testExec.setStateObject(name, xmlresult);
		} catch (Exception e) {

			e.printStackTrace();
			// Any parse or conversion error, such as input that is not a JSON object, ends the
			// step as a TestRunException with the original exception's text.
			throw new TestRunException(e.toString());
		}
		return false;
	}
	@Override
	public boolean subPreFilter(TestExec testExec) throws TestRunException {

		return false;
	}
    
}
