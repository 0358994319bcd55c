package com.obvelor.citi.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;

import org.junit.jupiter.api.Test;

/**
 * Round trips between ELF MLI hex and XML, with tag names from src/test/resources/elf_mapping.csv.
 */
public class ELFFiltersTest {

	// TLVHandler.main's req_31077: 0001 holds 000D (not mapped) and 0005, 0005 holds 7965, 7965 holds 1F41, 1F42, 1F45
	static final String REQ = "00010032000D001300000062313035363701F50000004A0005001B796500171F410005301F42000601F51F45000800000048";

	/**
	 * Puts the input under "in", runs the named filter with its result named "out", and returns
	 * "out".
	 */
	static Object run(String filter, String params, String in) throws Exception {
		TestExec t = new TestExec();
		t.setStateObject("in", in);
		return Filters.run(t, "<Filter type=\"com.obvelor.citi.filter." + filter + "\">" + params + "<name>out</name></Filter>").getStateObject("out");
	}

	/**
	 * The copybook path is relative, so the test must run from the filters module folder.
	 */
	static Object toXML(String hex) throws Exception {
		return run("ELF_MLI_to_XML", "<mli>in</mli><copybook>src/test/resources/elf_mapping.csv</copybook>", hex);
	}

	@Test
	public void mliToXmlAndBack() throws Exception {
		String xml = (String) toXML(REQ);
		assertEquals("<ELF_Message><Msg tag=\"0001\" type=\"group\"><ELF_000D tag=\"000D\" type=\"hex\">00000062313035363701F50000004A</ELF_000D>"
				+ "<Txn tag=\"0005\" type=\"group\"><Card tag=\"7965\" type=\"group\"><Flag tag=\"1F41\" type=\"ascii\">0</Flag>"
				+ "<Code tag=\"1F42\" type=\"hex\">01F5</Code><Seq tag=\"1F45\" type=\"hex\">00000048</Seq></Card></Txn></Msg></ELF_Message>",
				Filters.flat(xml));
		// Writing the parsed XML back must give the input hex exactly, group lengths included.
		assertEquals(REQ, run("ELF_XML_to_MLI", "<myxml>in</myxml>", xml));
		// 1F41 "0" -> "123": 1F41 5 -> 7, 7965 0x17 -> 0x19, 0005 0x1B -> 0x1D, 0001 0x32 -> 0x34
		assertEquals("00010034000D001300000062313035363701F50000004A0005001D796500191F4100073132331F42000601F51F45000800000048",
				run("ELF_XML_to_MLI", "<myxml>in</myxml>", xml.replace(">0<", ">123<")));
	}

	/**
	 * A failed parse must fail the step and leave the result unset.
	 */
	@Test
	public void dataEndingInsideAnItemSetsNothing() throws Exception {
		// the filter prints the error, leaves its property unset and fails the step
		assertThrows(TestRunException.class, () -> toXML(REQ.substring(0, REQ.length() - 2)));
		// group 0001 (12 bytes) ends inside its 1F41, which claims 9 bytes
		assertThrows(TestRunException.class, () -> toXML("0001000C1F41000930313233"));
	}
}
