package com.obvelor.citi.filter;

import static com.obvelor.citi.filter.Filters.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.citi.FIXHandler;
import com.obvelor.lisa.test.TestExec;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FixFiltersTest {

	// NewOrderSingle with BodyLength and CheckSum worked out with python3
	static final String ORDER = ("8=FIX.4.2|9=118|35=D|49=BUYER|56=BROKER|34=7|52=20240305-14:30:00|11=ORD7|21=1|55=IBM|54=1"
			+ "|60=20240305-14:30:00|38=100|40=2|44=150.25|10=086|").replace('|', '\u0001');

	static String dictionary(Path dir) throws Exception {
		try (InputStream in = FixFiltersTest.class.getResourceAsStream("/FIX42.xml")) {
			Path p = dir.resolve("FIX42.xml");
			Files.copy(in, p);
			return p.toString();
		}
	}

	@Test
	public void job4FixToXmlThenBackToString(@TempDir Path dir) throws Exception {
		TestExec te = new TestExec();
		te.setStateObject("fix", ORDER);
		run(te, "FIX_to_XML", "<mymapping>" + dictionary(dir) + "</mymapping><mycontent>fix</mycontent><name>xml</name>");
		String xml = (String) te.getStateObject("xml");
		assertTrue(xml.contains("<SenderCompID field=\"header\" num=\"49\">BUYER</SenderCompID>"), xml);
		assertTrue(xml.contains("<OrderQty field=\"body\" num=\"38\">100</OrderQty>"), xml);
		assertTrue(xml.contains("<CheckSum field=\"trailer\" num=\"10\">086</CheckSum>"), xml);
		run(te, "XPath__setNodeValue", "<mycontent>xml</mycontent><xpath>//OrderQty</xpath><newvalue>2500</newvalue><name>xml</name>");
		run(te, "FIX_to_String", "<mycontent>xml</mycontent><name>out</name>");
		assertEquals(("8=FIX.4.2|9=119|35=D|34=7|49=BUYER|52=20240305-14:30:00|56=BROKER|11=ORD7|21=1|38=2500|40=2|44=150.25|54=1"
				+ "|55=IBM|60=20240305-14:30:00|10=141|").replace('|', '\u0001'), te.getStateObject("out"));
	}

	@Test
	public void fixToXmlNamesTagNotInMessageType(@TempDir Path dir) throws Exception {
		TestExec te = new TestExec();
		te.setStateObject("fix", ORDER.replace("11=ORD7", "37=X1"));
		te.setStateObject("bad", ORDER.replace("11=ORD7", "9999=X1"));
		String mapping = "<mymapping>" + dictionary(dir) + "</mymapping>";
		run(te, "FIX_to_XML", mapping + "<mycontent>fix</mycontent><name>xml</name>");
		run(te, "FIX_to_XML", mapping + "<mycontent>bad</mycontent><name>xml2</name>");
		assertEquals("Tag37: OrderID does not exist in message type:D\n", te.getStateObject("xml"));
		assertTrue(((String) te.getStateObject("xml2")).startsWith("Tag9999: "), (String) te.getStateObject("xml2"));
		assertTrue(((String) te.getStateObject("xml2")).endsWith(" does not exist in message type:D\n"));
	}

	@Test
	public void fixToXmlThrowsOnMissingFile(@TempDir Path dir) throws Exception {
		assertThrows(FileNotFoundException.class, () -> FIXHandler.toXML(dictionary(dir), dir.resolve("none.txt").toString(), true));
	}

	@Test
	public void mainPrintsTheExecutionReportFile() throws Exception {
		// main reads this fixed path: a plain file name in the working folder here
		Path f = Path.of("c:\\temp\\ExecutionReport.xml");
		Files.writeString(f, "<Message msgtype=\"8\"><BeginString num=\"8\" field=\"header\">FIX.4.2</BeginString><MsgType num=\"35\" field=\"header\">8</MsgType>"
				+ "<OrderID num=\"37\" field=\"body\">X1</OrderID><ExecID num=\"17\" field=\"body\">E1</ExecID></Message>");
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log));
		try {
			FIXHandler.main(new String[0]);
		} finally {
			System.setOut(out);
			Files.delete(f);
		}
		// BodyLength and CheckSum worked out with python3
		assertTrue(log.toString().endsWith("8=FIX.4.2|9=17|35=8|17=E1|37=X1|10=041|".replace('|', '\u0001') + System.lineSeparator()), log.toString());
	}
}
