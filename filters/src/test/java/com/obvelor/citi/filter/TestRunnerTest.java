/*
 * Runs the example steps file through TestRunner and checks the state it leaves: the account
 * number set into the request and read back, and LISA_PROJ_ROOT set to the folder of the steps
 * file.
 */
package com.obvelor.citi.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunner;

import java.io.File;

import org.junit.jupiter.api.Test;

public class TestRunnerTest {

	@Test
	public void exampleStepsSetThenGetNode() throws Exception {
		// The path is relative to the working directory, so this test depends on being run from
		// the filters module.
		File steps = new File("../stubs/example/steps.xml");
		TestExec testExec = TestRunner.run(steps);
		assertEquals("123456", testExec.getStateObject("accountRead"));
		assertTrue(((String) testExec.getStateObject("request")).contains("<AccountNo>123456</AccountNo>"));
		assertEquals(steps.getAbsoluteFile().getParent(), testExec.getStateObject("LISA_PROJ_ROOT"));
	}
}
