package com.obvelor.citi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.lisa.test.TestExec;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quickfix.Message;

public class HandlersTest {

	static final String TS = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	@Test
	public void job12DateHandlerConvertsAndComparesAcrossZones() throws Exception {
		assertEquals("2014-04-09T02:12:22.122", DateHandler.convertTs("2014-04-09T10:12:22.122", TS, "Asia/Singapore", "UTC"));
		assertEquals(3010, DateHandler.compareTs("2014-04-09T10:12:22.122", "2014-04-09T02:12:25.132", TS, "Asia/Singapore", "UTC"));
		assertEquals(3010, DateHandler.compareTs("2014-04-09T02:12:25.132", "2014-04-09T10:12:22.122", TS, "UTC", "Asia/Singapore"));
	}

	@Test
	public void compareTsSpansMoreThanTwentyFiveDays() throws Exception {
		assertEquals(30L * 24 * 3600 * 1000, DateHandler.compareTs("2014-04-01T00:00:00.000", "2014-05-01T00:00:00.000", TS, "UTC", "UTC"));
	}

	@Test
	public void currentDateTakesOffsetAndZone() {
		assertEquals("+0530", DateHandler.getCurrentDate("Z", "Asia/Kolkata", 0));
		LocalDate utc = LocalDate.now(ZoneId.of("UTC")).plusDays(1);
		String got = DateHandler.getCurrentDate("yyyy-MM-dd", "UTC", 1);
		assertTrue(got.equals(utc.toString()) || got.equals(utc.plusDays(1).toString()), got);
		LocalDate local = LocalDate.now().minusDays(1);
		got = DateHandler.getCurrentDate("yyyy-MM-dd", -1);
		assertTrue(got.equals(local.toString()) || got.equals(local.plusDays(1).toString()), got);
	}

	@Test
	public void job12CsvHandlerReadsLines(@TempDir Path dir) throws Exception {
		Path f = Files.writeString(dir.resolve("a.csv"), "a,b\nc,d\n");
		assertEquals("a,bc,d", CSVHandler.fileReader(f.toString()));
		assertEquals("a,bc,d", CSVHandler.StringReader("a,b\r\nc,d"));
		assertEquals(Arrays.asList("a,b", "c,d"), CSVHandler.CSVReader("a,b\nc,d\n"));
		assertTrue(CSVHandler.isFile(f.toString()));
		assertFalse(CSVHandler.isFile(dir.resolve("none.csv").toString()));
		assertThrows(FileNotFoundException.class, () -> CSVHandler.fileReader(dir.resolve("none.csv").toString()));
	}

	@Test
	public void job12FixHandlerBuildsMessages() throws Exception {
		// BodyLength and CheckSum worked out with python3
		assertEquals("8=FIX.4.2|9=77|35=F|49=TW|56=TARGET|11=321|41=123|54= |55=LNUX|58=Cancel My Order!|70=WRONG|10=033|",
				FIXHandler.getOrderCancelRequest().replace('\u0001', '|'));
		Message m = FIXHandler.toMessage("<Message msgtype=\"D\"><SenderCompID num=\"49\" field=\"header\">TW</SenderCompID>"
				+ "<ClOrdID num=\"11\" field=\"body\">321</ClOrdID><Signature num=\"89\" field=\"trailer\">S</Signature></Message>", false);
		assertEquals("TW", m.getHeader().getString(49));
		assertEquals("321", m.getString(11));
		assertEquals("S", m.getTrailer().getString(89));
		assertFalse(m.isSetField(49));
	}

	@Test
	public void job12LisaTestExecLogSetsProperty() {
		TestExec te = new TestExec();
		Object log = new Object();
		LisaTestExecLog.setLisaLog(te, "log", log);
		assertSame(log, te.getStateObject("log"));
	}

	@Test
	public void cpyHandlerReadsComp5AsBinary(@TempDir Path dir) throws Exception {
		Path cpy = Files.writeString(dir.resolve("r.cpy"), "       01  R.\n           05  A  PIC S9(4) COMP-5.\n           05  B  PIC XX.\n");
		String xml = XPathHandler.getXMLBody(CPYHandler.createXML(cpy.toString(), "FFFE4142", "UTF-8", true, false));
		assertEquals("<R><A length=\"2\" offset=\"0\" pic=\"S9(4)\" usage=\"COMP\">-2</A>"
				+ "<B length=\"2\" offset=\"2\" pic=\"XX\" usage=\"DISPLAY\">AB</B></R>", xml.replaceAll(">\\s+<", "><").trim());
		assertEquals("FFFE4142", Converter.convertByteToHex(CPYHandler.convertXMLToBinary(xml, false, "UTF-8")));
	}
}
