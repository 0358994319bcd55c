/*
 * Starts a set of reply listener threads through LoadReplier after a step runs, and publishes them
 * in test state so that a later filter can stop them. initialize reads four values from the filter
 * XML: the properties path, the response path, the listener count and the result property name.
 * getParameters shows the same four values back. subPostFilter resolves both paths against test
 * state, parses the count and starts the threads. It stores each thread under its own key and the
 * whole list under the configured name, which is the entry EMS_close_thread reads when its key
 * matches that name.
 */
package com.obvelor.citi.filter;

import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;
import com.tib.LoadReplier;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class EMS_Receive_Reply extends FilterBaseImpl {
	public static final String FILTER_TITLE = "EMS receive reply Filter";
	public static final String FILTER_XML = "simpleFilter";
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
	
	private static final Log log = LogFactory.getLog(EMS_Receive_Reply.class);
	private static final long serialVersionUID = -4667061820710841638L;
	
	// ------------------------------- parameter keys
		private static String PROPS_PARAM = "mli";
		/**
		 * The XML keys differ from the fields they fill: the response path is read from "copybook"
		 * and the listener count from "codebase", so saved filter XML is looked up by these exact
		 * strings.
		 */
		private static String RESPONSE_PARAM = "copybook";
		private static String LISTENER_PARAM = "codebase";
		private static String START_IND = "start_ind";
		private static String END_IND = "end_ind";
		private static String ISBASE64 = "base64";
		private static String NAME = "name";		
		
		// -------------------------------
		private String props = "";
		private String response = "";
		/**
		 * Kept as text and parsed to an int only when the filter runs, so a non-numeric count
		 * throws NumberFormatException at that point rather than during initialize.
		 */
		private String listener = "";
		private String name = "";
		private String startd = "";
		private String endd = "";
		private String base64 = "";
		private String data = "";
		
		// presents the parameters and their current values
		public ParameterList getParameters() {
			// The type argument of each Parameter sets its kind: the two paths are files, the
			// count is plain text and the name is a test property.
			ParameterList p = new ParameterList();
			p.addParameter(new Parameter("ems properties file", PROPS_PARAM,props,File.class));
			p.addParameter(new Parameter("response file", RESPONSE_PARAM,response,File.class));
			p.addParameter(new Parameter("number of listener", LISTENER_PARAM,listener,String.class));
			p.addParameter(new Parameter("property name", NAME,name,TestExec.PROPERTY_PARAM_TYPE));
			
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
			// The properties path is read only from a child element, while the other three may
			// come from an attribute or child text; only the name goes through StrUtil.safeString.
			props  =XMLUtils.findChildGetItsText(e,PROPS_PARAM);  
			response = XMLUtils.getAttributeOrChildText(e,RESPONSE_PARAM);  
			listener = XMLUtils.getAttributeOrChildText(e,LISTENER_PARAM);  
			name= StrUtil.safeString(XMLUtils.getAttributeOrChildText(e,NAME));  
		}

		// --------------------------------------------- post
		public boolean subPostFilter(TestExec testExec) throws TestRunException {
			// Both paths are resolved with parseInState on every run rather than once in
			// initialize, so values that depend on test state are taken as they stand at this
			// step.
			String myprop = testExec.parseInState(props);
			String myrsp = testExec.parseInState(response);
			int mylistener = Integer.parseInt(listener);
			
			try {
				ArrayList<Thread> threads = LoadReplier.start(myprop, myrsp, mylistener);
				for(int i=0;i<threads.size();i++){
					// Each thread also gets its own key by index: with three listeners the keys
					// are thread0, thread1 and thread2.
					testExec.setStateObject("thread"+i, threads.get(i));
				}
				// The list stored here is what a close filter casts back to ArrayList<Thread>, so
				// the stored type must stay a list of threads.
				testExec.setStateObject(name, threads);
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
