/*
 * Tests the JSON filters: pretty printing, JSON to XML under a JSON_Message root, and that XML
 * back to compact JSON. An array becomes repeated elements named after its key, and the reverse
 * turns them back into an array, keeping 1 as a number and "A1" as a string. Invalid JSON fails
 * the step and leaves the result properties unset.
 */
package com.obvelor.citi.filter;

import static com.obvelor.citi.filter.Filters.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;

import org.junit.jupiter.api.Test;

public class JsonFiltersTest {

	@Test
	public void job5PrettyPrintToXmlAndBack() throws Exception {
		TestExec te = new TestExec();
		te.setStateObject("js", "{\"acct\":{\"qty\":[1,\"A1\"]}}");
		run(te, "JSON_pretty_print", "<mycontent>js</mycontent><name>pretty</name>");
		run(te, "JSON_to_XML", "<mycontent>js</mycontent><name>xml</name>");
		run(te, "JSON_xml_to_JSON", "<mycontent>xml</mycontent><name>back</name>");
		// Array items are indented by four spaces on their own lines, while the objects stay
		// inline.
		assertEquals("{\"acct\": {\"qty\": [\n    1,\n    \"A1\"\n]}}", te.getStateObject("pretty"));
		assertEquals("<JSON_Message><acct><qty>1</qty><qty>A1</qty></acct></JSON_Message>", te.getStateObject("xml"));
		assertEquals("{\"acct\":{\"qty\":[1,\"A1\"]}}", te.getStateObject("back"));
	}

	@Test
	public void invalidJsonLeavesResultUnset() throws Exception {
		TestExec te = new TestExec();
		// Truncated after the key, so every JSON filter fails to parse it.
		te.setStateObject("js", "{\"acct\":");
		assertThrows(TestRunException.class, () -> run(te, "JSON_pretty_print", "<mycontent>js</mycontent><name>pretty</name>"));
		assertThrows(TestRunException.class, () -> run(te, "JSON_to_XML", "<mycontent>js</mycontent><name>xml</name>"));
		assertNull(te.getStateObject("pretty"));
		assertNull(te.getStateObject("xml"));
	}
}
