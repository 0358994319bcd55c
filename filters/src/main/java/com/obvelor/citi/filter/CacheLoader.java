/*
 * Loads a CSV file into a named cache by calling CacheHandler.loadCache with the running TestExec.
 * initialize stores the file location and cache name from the filter element. On each run,
 * subPostFilter resolves both values against the test state before the load. Any exception from
 * the load is printed and rethrown as TestRunException.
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

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class CacheLoader extends FilterBaseImpl {
	public static final String FILTER_TITLE = "Cache loader";
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
	public static final String FILTER_XML = "simpleFilter";
	private static final Log log = LogFactory.getLog(CacheLoader.class);
	// defines the parameters
	private static String param1 = "mycontent";
	private static String param2 = "mymapping";
	private static String param3 = "xpath";
	private static String param4 = "leftpad";
	private static String param5 = "rightpad";

	private String mycontent;
	private String cachename;
	private String newvalue;
	private String leftpad;
	private String rightpad;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obvelor.lisa.test.FilterBase#getParameters()
	 */
	public ParameterList getParameters() {
		// Only the file location, under key mycontent, and the cache name, under key mymapping,
		// are offered to the editor; these are the same keys initialize reads.
		ParameterList p = new ParameterList();
		p.addParameter(new Parameter("cache csv file location", param1,
				this.mycontent, File.class));
		p.addParameter(new Parameter("cache name", param2, this.cachename,
				String.class));
		return p;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obvelor.lisa.test.ComponentBase#getTypeName()
	 */
	public String getTypeName() {
		return "Cache loader";
	}

	/**
	 * Main method for rapid code testing ;)
	 */
	public static void main(String[] s) {
	}

	public void initialize(Element e) throws TestDefException {
		this.mycontent = XMLUtils.findChildGetItsText(e, param1);
		this.cachename = XMLUtils.getAttributeOrChildText(e, param2);
	}

	public boolean subPostFilter(TestExec testExec) throws TestRunException {
		// Both settings may hold state references, so parseInState resolves them on every run; the
		// debug line logs the unresolved cache name, not mycache.
		String mycsv = testExec.parseInState(mycontent);
		String mycache = testExec.parseInState(cachename);
		log.debug("my cache name is:" + this.cachename);
		try {
			// The resolved path and cache name go to loadCache along with the TestExec, and the
			// true flag is passed unchanged on every call; any exception ends the step with
			// TestRunException.
			CacheHandler.loadCache(mycsv, true, mycache, testExec);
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
