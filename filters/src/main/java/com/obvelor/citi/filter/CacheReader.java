/*
 * Looks up one key in a named cache by calling CacheHandler.readCache with the running TestExec.
 * initialize stores the cache name and key from the filter element. subPostFilter resolves both
 * against the test state on each run, then performs the lookup.
 */
package com.obvelor.citi.filter;

import com.obvelor.citi.CacheHandler;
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

public class CacheReader extends FilterBaseImpl {
	public static final String FILTER_TITLE = "Cache Reader";
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
	public static final String FILTER_XML = "simpleFilter";
	private static final Log log = LogFactory.getLog(CacheReader.class);
	// defines the parameters
	private static String param1 = "cachename";
	private static String param2 = "cachekey";
	private static String param3 = "xpath";
	private static String param4 = "leftpad";
	private static String param5 = "rightpad";
	
	private String cachename;
	private String cachekey;
	private String newvalue;
	private String leftpad;
	private String rightpad;
	/* (non-Javadoc)
	 * @see com.obvelor.lisa.test.FilterBase#getParameters()
	 */
	public ParameterList getParameters() {
		 ParameterList p = new ParameterList();	      
	      // The editor shows only the cache name and cache key, under the keys cachename and
	      // cachekey, which match the keys initialize reads.
	      p.addParameter( new Parameter( "cache name", param1, this.cachename, String.class ) );
	      p.addParameter( new Parameter( "cache key", param2, this.cachekey, String.class ) );
	      return p;
	}
	/* (non-Javadoc)
	 * @see com.obvelor.lisa.test.ComponentBase#getTypeName()
	 */
	public String getTypeName() {
		return "Cache Reader";
	}
	/**
	 * Main method for rapid code testing ;)
	 */
	public static void main(String[] s) {}
	public void initialize(Element e) throws TestDefException {
		this.cachename = XMLUtils.findChildGetItsText(e, param1);
		this.cachekey = XMLUtils.getAttributeOrChildText(e, param2);
	}
	public boolean subPostFilter(TestExec testExec) 
	throws TestRunException {
		// Each value goes through parseInState, so a state reference in the name or key is
		// replaced by its current value; the debug line prints the raw name.
		String mycachename=testExec.parseInState(cachename);
	    String mycachekey=testExec.parseInState(cachekey);
		log.debug("my cache name is:" + this.cachename);
		try {
			// An exception from readCache is printed and not rethrown, so this step still returns
			// normally after a failed lookup, unlike CacheLoader.
			CacheHandler.readCache(mycachename, mycachekey, testExec);
				} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public boolean subPreFilter(TestExec testExec) throws TestRunException {
	    return false;
	  }
	  
	  
}
