/*
 * Tests LoadDataToESBDB against an in-memory H2 database in Oracle mode, built by the schema
 * script on the classpath. Each test writes request and response files named n_req.xml and
 * n_rsp.xml to a temp folder, inserts one OPSKEYS row and runs the loader. It then reads
 * ESB_OUTPUT back as text lines and compares them with the expected rows. The loader's console
 * output is captured so tests can check its duplicate messages.
 */
package com.obvelor.citi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadDataToESBDBTest {
	// the test's own open connection keeps this in-memory DB alive between the loader's connections
	static final String URL = "jdbc:h2:mem:esb;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:/esb_schema.sql'";
	/**
	 * The first %s fills the SOAP header and the second fills the body.
	 */
	static final String ENV = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<soapenv:Header>%s</soapenv:Header>\n<soapenv:Body>%s</soapenv:Body>\n</soapenv:Envelope>";
	static final String CC = "<ChannelID>MOB</ChannelID><DestCountryCode>SG</DestCountryCode>";

	@TempDir
	Path dir;

	/**
	 * Returns the content without newlines, which is the form the tests expect to find in the
	 * payload columns.
	 */
	String write(String name, String content) throws Exception {
		Files.writeString(dir.resolve(name), content);
		return content.replace("\n", "");
	}

	// inserts the opskeys row, then runs the loader twice over the folder; returns its trace
	String run(Connection c, String opskeys) throws Exception {
		// The argument is pasted in as the SQL value list, so callers pass quoted literals and
		// null for an unused key field.
		c.createStatement().execute("insert into ESB1.ESB_GCV15_OPSKEYS_SIT (OPERATIONNAME,SOAPACTION,KEYFIELD1,KEYFIELD2) values(" + opskeys + ")");
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Captures the loader's printed trace. The finally block restores System.out, so a failing
		// run does not leave standard output redirected.
		System.setOut(new PrintStream(log));
		try {
			new LoadDataToESBDB().insertToDBFromFolder(URL, "ESB1", "", "ESB_GCV15_OPSKEYS_SIT", "ESB_OUTPUT", dir.toString());
			// The second run over the same files checks duplicate handling: each pair must still
			// be stored once, and the trace must report each request file as duplicated.
			new LoadDataToESBDB().insertToDBFromFolder(URL, "ESB1", "", "ESB_GCV15_OPSKEYS_SIT", "ESB_OUTPUT", dir.toString());
		} finally {
			System.setOut(out);
		}
		return log.toString();
	}

	static String rows(Connection c, String cols) throws Exception {
		// Ordering by ESBUUID keeps the row order stable. Columns are joined with "|" and rows end
		// in a newline; a SQL null prints as "null".
		ResultSet rs = c.createStatement().executeQuery("select " + cols + " from ESB1.ESB_OUTPUT order by ESBUUID");
		StringBuilder sb = new StringBuilder();
		while (rs.next())
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				sb.append(rs.getString(i)).append(i == rs.getMetaData().getColumnCount() ? "\n" : "|");
		return sb.toString();
	}

	@Test
	void insertsEachPairOnceThenReportsDuplicates() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "ESB1", "")) {
			String[] req = new String[3], rsp = new String[3];
			for (int n = 1; n < 3; n++) {
				// For n = 1 and 2 this gives account numbers 111 and 222. The body uses the prefix
				// a:, and the key path without the prefix is still expected to match.
				req[n] = write(n + "_req.xml", ENV.formatted(CC, "<a:AcctInqRq xmlns:a=\"urn:a\"><a:AccountNo>" + n * 111 + "</a:AccountNo></a:AcctInqRq>"));
				rsp[n] = write(n + "_rsp.xml", ENV.formatted("<ESBUUID>U" + n + "</ESBUUID>", "<a:AcctInqRs xmlns:a=\"urn:a\"/>"));
			}
			String log = run(c, "'AcctInq','urn:AcctInq','Body.AcctInqRq.AccountNo',null");
			// Channel and country are expected from the request header, and ESBUUID from the
			// response header.
			assertEquals("Body.AcctInqRq.AccountNo|111|urn:AcctInq|AcctInq|MOB|SG|U1|" + req[1] + "|" + rsp[1] + "\n"
					+ "Body.AcctInqRq.AccountNo|222|urn:AcctInq|AcctInq|MOB|SG|U2|" + req[2] + "|" + rsp[2] + "\n",
					rows(c, "KEYFIELDNAME1,KEYFIELD1,SOAPACTION,OPERATIONNAME,CHANNEL,COUNTRY,ESBUUID,MED_REQ_PAYLOAD,MED_RES_PAYLOAD"));
			assertTrue(log.contains("1_req.xml is a duplicated data") && log.contains("2_req.xml is a duplicated data"), log);
		}
	}

	@Test
	void loggedRequestAndKeyAfterUnusedKeyfield() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "ESB1", "")) {
			// The request is in the log form (Log, LogPayload, Msg) rather than a SOAP envelope.
			// The expected row shows it stored as an envelope, with Hdr in the header and the Msg
			// body content in the body.
			write("3_req.xml", "<Log><LogPayload><Hdr><ChannelID>WEB</ChannelID><DestCountryCode>HK</DestCountryCode></Hdr></LogPayload>\n<Msg><Body><TransferRq xmlns=\"urn:t\"><AccountNo>333</AccountNo></TransferRq></Body></Msg></Log>");
			write("3_rsp.xml", ENV.formatted("<ESBUUID>U3</ESBUUID>", ""));
			// KEYFIELD1 is '0', so the expected row has null in the first key name and value, and
			// the account number in the second key.
			run(c, "'Transfer','urn:Transfer','0','Body.TransferRq.AccountNo'");
			// Whitespace between tags is removed before comparing, so only the markup is checked.
			assertEquals("null|null|Body.TransferRq.AccountNo|333|Transfer|WEB|HK|U3|<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope\"><soapenv:Header>"
					+ "<Hdr><ChannelID>WEB</ChannelID><DestCountryCode>HK</DestCountryCode></Hdr></soapenv:Header><soapenv:Body><TransferRq xmlns=\"urn:t\"><AccountNo>333</AccountNo></TransferRq></soapenv:Body></soapenv:Envelope>\n",
					rows(c, "KEYFIELDNAME1,KEYFIELD1,KEYFIELDNAME2,KEYFIELD2,OPERATIONNAME,CHANNEL,COUNTRY,ESBUUID,MED_REQ_PAYLOAD").replaceAll(">\\s+<", "><"));
		}
	}

	@Test
	void truncatedResponseLogIsNotStored() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "ESB1", "")) {
			write("4_req.xml", ENV.formatted(CC, "<a:AcctInqRq xmlns:a=\"urn:a\"><a:AccountNo>444</a:AccountNo></a:AcctInqRq>"));
			// The response log is cut off with no closing tags, and the expected result is that no
			// row is stored at all.
			write("4_rsp.xml", "<Log><LogPayload><ESBUUID>U4</ESBUUID></LogPayload>\n<Msg><Body><AcctInqRs/>");
			run(c, "'AcctInq','urn:AcctInq','Body.AcctInqRq.AccountNo',null");
			assertEquals("", rows(c, "ESBUUID,MED_RES_PAYLOAD"));
		}
	}

	@Test
	void insertReturnsTheDatabaseError() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "ESB1", "")) {
			// A wrong password is expected to come back as the error text in insertDB's return
			// value, not as an exception.
			String log = new LoadDataToESBDB().insertDB(URL, "ESB1", "wrong", "ESB_GCV15_OPSKEYS_SIT", "ESB_OUTPUT", "5_req.xml", "U5", "AcctInq", "MOB", "SG", "<a/>", "<b/>");
			assertTrue(log.contains("Wrong user name or password"), log);
		}
	}
}
