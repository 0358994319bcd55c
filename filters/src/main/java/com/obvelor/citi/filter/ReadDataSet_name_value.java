/*
 * Copies numbered name/value pairs from test-state properties into new properties and into an XML
 * document held in another property. initialize reads a key prefix, a value prefix and the name of
 * the property holding the XML. subPostFilter walks the numbered pairs, applying each with
 * XPathHandler.setNodeParamNS, then writes the updated XML back to the same property.
 */
package com.obvelor.citi.filter;

import com.obvelor.citi.XPathHandler;
import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class ReadDataSet_name_value extends FilterBaseImpl{
	public static final String FILTER_TITLE = "ReadDataSet_namevalue";
    public static final String FILTER_XML = "simpleFilter";
    public static final String FILTER_XML_LABEL = "SIMPLE VALUE";

	private static final Log log = LogFactory.getLog(ReadDataSet_name_value.class);
	/**
	 * These keys bind the settings: "mycontent" holds the key prefix, "mymapping" the value prefix
	 * and "xpath" the XML property name.
	 */
	private static String param1 = "mycontent";
    private static String param2 = "mymapping";
    private static String param3 = "xpath";
    private static String param4 = "leftpad";
    private static String param5 = "rightpad";
	private String key;
    private String value;
    private String myxml;

    /**
     * gets the parameters for the filter within LISA
     */
    public ParameterList getParameters() {
        ParameterList p = new ParameterList();
		p.addParameter(new Parameter("key name",param1, key, String.class));
		p.addParameter(new Parameter("value name",param2, value, String.class));
		p.addParameter(new Parameter("input xml",param3, myxml, TestExec.PROPERTY_PARAM_TYPE));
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
		key= XMLUtils.findChildGetItsText(e, param1);
		value= XMLUtils.getAttributeOrChildText(e, param2);
		myxml= XMLUtils.getAttributeOrChildText(e, param3);
    }
	public boolean subPostFilter(TestExec testExec) throws TestRunException {
		// The XML property must hold a String, because the cast fails for any other type.
		String currentxml=(String) testExec.getStateObject(myxml);
		int j=1;
		// Properties key1, key2 and so on are read in turn. The loop stops at the first missing or
		// empty one, or after j = 99, so at most 99 pairs are applied and any pair after a gap is
		// ignored.
		while (j<100 &&  (testExec.getStateObject(key+j)!=null ) && (((String)testExec.getStateObject(key+j)).length()>0)){
			// The key property's text itself becomes a property name. With prefixes k and v, k1 =
			// "/a/b" and v1 = "5", property "/a/b" is set to the object stored in v1.
			testExec.setStateObject(  ((String)testExec.getStateObject(key+j)), testExec.getStateObject(value+j) );
			// The XML is threaded through each call, so every pair sees the changes made by
			// earlier ones. Here the value property must also be a String for the cast.
			currentxml=XPathHandler.setNodeParamNS(currentxml, ((String)testExec.getStateObject(key+j)), ((String)testExec.getStateObject(value+j))); 
			j++;
		}
		// The result overwrites the input property, so a later run of the filter starts from the
		// updated XML.
		testExec.setStateObject(myxml, currentxml); 
		return false;
	}
	@Override
	public boolean subPreFilter(TestExec testExec) throws TestRunException {

		return false;
	}
    
}
