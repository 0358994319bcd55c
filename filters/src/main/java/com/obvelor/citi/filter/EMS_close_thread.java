/*
 * Stops reply listener threads that an earlier filter stored in test state. initialize reads one
 * value, a state key, from the "mli" child element, and getParameters offers it as a test
 * property. subPostFilter looks that key up, casts the stored object to a list of threads and
 * hands the list to LoadReplier.close. For threads started by EMS_Receive_Reply, this key must
 * equal the property name that filter stored its list under.
 */
package com.obvelor.citi.filter;

import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;
import com.tib.LoadReplier;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class EMS_close_thread extends FilterBaseImpl {
	public static final String FILTER_TITLE = "EMS close thread Filter";
	public static final String FILTER_XML = "simpleFilter";
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
	
	private static final Log log = LogFactory.getLog(EMS_close_thread.class);
	private static final long serialVersionUID = -4667061820710841638L;
	
	// ------------------------------- parameter keys
		private static String PROPS_PARAM = "mli";
		/**
		 * These keys reuse the strings from EMS_Receive_Reply, but only PROPS_PARAM is read in
		 * this filter.
		 */
		private static String CCB_LOC = "copybook";
		private static String CB_NAME = "codebase";
		private static String START_IND = "start_ind";
		private static String END_IND = "end_ind";
		private static String ISBASE64 = "base64";
		private static String NAME = "name";		
		
		// -------------------------------
		private String props = "";
		private String response = "";
		private String listener = "";
		private String name = "";
		private String startd = "";
		private String endd = "";
		private String base64 = "";
		private String data = "";
		
		// presents the parameters and their current values
		public ParameterList getParameters() {
			ParameterList p = new ParameterList();
			// The label says thread properties, but the value is the name of the state entry that
			// holds the thread list, not a file path as in EMS_Receive_Reply.
			p.addParameter(new Parameter("thread properties", PROPS_PARAM,props,TestExec.PROPERTY_PARAM_TYPE));
			
			return p;
		}

		//param type name to show in the treefilter
		public String getTypeName() {
			
			return FILTER_TITLE;
		}

		public static void main(String args[]) {
			// do nothing here
		}

		// --------------------------- constructing
		public void initialize(Element e) throws TestDefException {
			// Read only from a child element, never from an attribute.
			props  =XMLUtils.findChildGetItsText(e,PROPS_PARAM);  
		}

		// --------------------------------------------- post
		public boolean subPostFilter(TestExec testExec) throws TestRunException {
			// An object that is not an ArrayList throws ClassCastException here, outside the try,
			// so it reaches the caller without being caught.
			ArrayList<Thread> threads = (ArrayList<Thread>) testExec.getStateObject(props);
			
			try {
				// Exceptions from closing are printed and not rethrown, so the step still returns
				// normally.
				LoadReplier.close(threads);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			return false;
		}


		// -------------------------------------------- pre
		public boolean subPreFilter(TestExec testExec) throws TestRunException {
			return false;
		}
}
