/*
 * Tests the XPath and data-set filters with Filters.run(te, type, body), which runs the filter of
 * the named type with the given inner elements against one TestExec. Each filter reads XML from
 * the state key named in mycontent (or in myrequest and myresponse), reads or changes nodes, and
 * stores the result under name. Later filters in a test read the earlier outputs from state, and
 * the results are compared as text through flat.
 */
package com.obvelor.citi.filter;

import static com.obvelor.citi.filter.Filters.flat;
import static com.obvelor.citi.filter.Filters.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class XPathFiltersTest {

	@Test
	public void job1SetThenGetNodes() throws Exception {
		TestExec te = new TestExec();
		te.setStateObject("req", "<s:Env xmlns:s=\"urn:s\"><s:Acct>000</s:Acct><Name>Bob</Name><Ccy>USD</Ccy></s:Env>");
		te.setStateObject("acct", "123456");
		// The NS variant matches the prefixed s:Acct by its local name "Acct". {{acct}} is
		// resolved from state, and writing back under req lets the next filters see the change.
		run(te, "XPath__setNodeValueNS", "<mycontent>req</mycontent><xpath>Acct</xpath><newvalue>{{acct}}</newvalue><name>req</name>");
		run(te, "XPath__setNodeValue", "<mycontent>req</mycontent><xpath>//Name</xpath><newvalue>Ann</newvalue><name>req</name>");
		// With no newvalue, the current text is wrapped in leftpad and rightpad: USD becomes
		// [USD].
		run(te, "XPath__setNodeValuePadding", "<mycontent>req</mycontent><xpath>//Ccy</xpath><leftpad>[</leftpad><rightpad>]</rightpad><name>req</name>");
		run(te, "XPath__getNodeValueNS", "<mycontent>req</mycontent><xpath>Acct</xpath><name>acctRead</name>");
		run(te, "XPath__getNodeValue", "<mycontent>req</mycontent><xpath>//Ccy</xpath><name>ccyRead</name>");
		assertEquals("<s:Env xmlns:s=\"urn:s\"><s:Acct>123456</s:Acct><Name>Ann</Name><Ccy>[USD]</Ccy></s:Env>", flat(te.getStateObject("req")));
		assertEquals("123456", te.getStateObject("acctRead"));
		assertEquals("[USD]", te.getStateObject("ccyRead"));
	}

	@Test
	public void job2BatchMappings(@TempDir Path dir) throws Exception {
		TestExec te = new TestExec();
		te.setStateObject("req", "<Req><Id k=\"1\">A1</Id><Amt k=\"2\">5</Amt></Req>");
		te.setStateObject("rsp", "<Rsp><RId k=\"r1\">?</RId><RAmt k=\"r2\">0</RAmt></Rsp>");
		te.setStateObject("acct", "B1");
		// The mapping is CSV text held in state, a header and then node,value rows; placeholders
		// in a value resolve, so Id gets B1.
		te.setStateObject("map", "node,value\nId,{{acct}}");
		// The attribute mapping picks the element whose k attribute equals 2, which is Amt, and
		// sets it to 9.
		te.setStateObject("amap", "attr,value\n2,9");
		// An empty "new" column keeps the current value, so Amt 5 becomes 0 + 5 + .00 = 05.00.
		// These padding filters take the mapping as a file path, not a state key.
		Path pad = Files.writeString(dir.resolve("pad.csv"), "req,rsp,new,left,right\nAmt,RAmt,,0,.00\n");
		Path apad = Files.writeString(dir.resolve("apad.csv"), "req,rsp,new,left,right\n1,r1,,X,\n");
		// Each filter writes to its own key, r1 to r6, so every one of them starts from the
		// unchanged req.
		run(te, "XPath__setBatchNodeValue", "<mycontent>req</mycontent><mymapping>map</mymapping><name>r1</name>");
		run(te, "XPath__setBatchNodeByAttr", "<mycontent>req</mycontent><mymapping>amap</mymapping><attr>k</attr><name>r2</name>");
		run(te, "XPath__setBatchNodeValuePadding", "<mycontent>req</mycontent><mymapping>" + pad + "</mymapping><name>r3</name>");
		run(te, "XPath__setBatchNodeByAttrPadding", "<mycontent>req</mycontent><mymapping>" + apad + "</mymapping><attr>k</attr><name>r4</name>");
		// The RR variants take the value from the request node named in column req and write it,
		// padded, into the response node from column rsp: Amt 5 becomes RAmt 05.00.
		run(te, "XPath__setBatchNodeValueRRPadding", "<myrequest>req</myrequest><myresponse>rsp</myresponse><mymapping>" + pad + "</mymapping><name>r5</name>");
		// The request element with k=1 holds A1, so the response element with k=r1 gets X + A1 =
		// XA1.
		run(te, "XPath__setBatchNodeByAttrRRPadding", "<myrequest>req</myrequest><myresponse>rsp</myresponse><mymapping>" + apad + "</mymapping><attr>k</attr><name>r6</name>");
		assertEquals("<Req><Id k=\"1\">B1</Id><Amt k=\"2\">5</Amt></Req>", flat(te.getStateObject("r1")));
		assertEquals("<Req><Id k=\"1\">A1</Id><Amt k=\"2\">9</Amt></Req>", flat(te.getStateObject("r2")));
		assertEquals("<Req><Id k=\"1\">A1</Id><Amt k=\"2\">05.00</Amt></Req>", flat(te.getStateObject("r3")));
		assertEquals("<Req><Id k=\"1\">XA1</Id><Amt k=\"2\">5</Amt></Req>", flat(te.getStateObject("r4")));
		assertEquals("<Rsp><RId k=\"r1\">?</RId><RAmt k=\"r2\">05.00</RAmt></Rsp>", flat(te.getStateObject("r5")));
		assertEquals("<Rsp><RId k=\"r1\">XA1</RId><RAmt k=\"r2\">0</RAmt></Rsp>", flat(te.getStateObject("r6")));
	}

	@Test
	public void job3NameValuePairsIntoXml() throws Exception {
		TestExec te = new TestExec();
		te.setStateObject("xml", "<Req><A>0</A><B>0</B><C>0</C></Req>");
		te.setStateObject("key1", "A");
		te.setStateObject("value1", "x");
		te.setStateObject("key2", "B");
		te.setStateObject("value2", "y");
		// Walks key1/value1, key2/value2 and so on. It sets each node named by a key in the XML
		// held under xml, and it also stores each value in state under its key name.
		run(te, "ReadDataSet_name_value", "<mycontent>key</mycontent><mymapping>value</mymapping><xpath>xml</xpath>");
		assertEquals("<Req><A>x</A><B>y</B><C>0</C></Req>", flat(te.getStateObject("xml")));
		assertEquals("y", te.getStateObject("B"));
	}

	@Test
	public void nameValuePairsStopAtEmptyKeyAndSkipMissingNode() throws Exception {
		TestExec te = new TestExec();
		te.setStateObject("xml", "<Req><A>0</A><C>0</C></Req>");
		// Z has no node in the XML, so the document stays unchanged but state still gets Z=z.
		te.setStateObject("key1", "Z");
		te.setStateObject("value1", "z");
		// An empty key ends the walk, so key3 is never reached: C stays 0 in the XML and C is
		// absent from state.
		te.setStateObject("key2", "");
		te.setStateObject("key3", "C");
		te.setStateObject("value3", "c");
		run(te, "ReadDataSet_name_value", "<mycontent>key</mycontent><mymapping>value</mymapping><xpath>xml</xpath>");
		assertEquals("<Req><A>0</A><C>0</C></Req>", flat(te.getStateObject("xml")));
		assertEquals("z", te.getStateObject("Z"));
		assertNull(te.getStateObject("C"));
	}

	@Test
	public void setNodeValuePaddingRunAgainResolvesStateAgain() throws Exception {
		TestExec te = new TestExec();
		te.setStateObject("req", "<r><a>0</a></r>");
		XPath__setNodeValuePadding f = new XPath__setNodeValuePadding();
		// The filter is set up once and run twice; {{v}} is resolved on each subPostFilter call,
		// not at initialize.
		f.initialize(Filters.element("<Filter><mycontent>req</mycontent><xpath>/r/a</xpath><newvalue>{{v}}</newvalue><name>out</name></Filter>"));
		te.setStateObject("v", "1");
		f.subPostFilter(te);
		assertEquals("<r><a>1</a></r>", flat(te.getStateObject("out")));
		te.setStateObject("v", "2");
		f.subPostFilter(te);
		assertEquals("<r><a>2</a></r>", flat(te.getStateObject("out")));
	}

	@Test
	public void xpathFiltersThrowOnMalformedXml() {
		TestExec te = new TestExec();
		// The a element is never closed, so parsing fails.
		te.setStateObject("bad", "<r><a>1</r>");
		assertThrows(TestRunException.class, () -> run(te, "XPath__getNodeValue", "<mycontent>bad</mycontent><xpath>/r/a</xpath><name>out</name>"));
		assertThrows(TestRunException.class, () -> run(te, "XPath__setNodeValuePadding", "<mycontent>bad</mycontent><xpath>/r/a</xpath><newvalue>2</newvalue><name>out</name>"));
		// Neither filter stored anything under out before it threw.
		assertNull(te.getStateObject("out"));
	}
}
