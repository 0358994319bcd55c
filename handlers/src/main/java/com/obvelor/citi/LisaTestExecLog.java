/*
 * Passes a log name and content straight to TestExec.setStateObject as a state entry.
 */
package com.obvelor.citi;

import com.obvelor.lisa.test.TestExec;

public class LisaTestExecLog {

	public static void setLisaLog(TestExec testExec, String logname,Object logcontent){
		testExec.setStateObject(logname, logcontent);
	}

	public static void main(String[] args) {
		

	}

}
