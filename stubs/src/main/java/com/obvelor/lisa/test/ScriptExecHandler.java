// Stand-in for the LISA (DevTest) SDK class of the same name: runs a BeanShell script with testExec bound.
package com.obvelor.lisa.test;

import bsh.EvalError;
import bsh.Interpreter;

public class ScriptExecHandler {

	public static Object executeScript(TestExec testExec, String script) throws EvalError {
		Interpreter interpreter = new Interpreter();
		interpreter.set("testExec", testExec);
		return interpreter.eval(script);
	}
}
