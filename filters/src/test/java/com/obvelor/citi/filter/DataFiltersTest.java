/*
 * Tests the filters that load CSV files into named caches, read cached values by key, read file
 * lines into properties, and compare two values as numbers. Parameters may hold {{name}} tokens
 * that are filled from state before the filter acts, so a filter object initialized once takes up
 * new state on each run. Results go to state properties: cacheResult or cacheResult0..n for cache
 * reads, one property per CSV header column for DataSetReader, result for the status text, and the
 * named Boolean for CompareUtils.
 */
package com.obvelor.citi.filter;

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

public class DataFiltersTest {

	@Test
	public void job8CacheLoaderThenReader(@TempDir Path dir) throws Exception {
		TestExec te = new TestExec();
		te.setStateObject("dir", dir.toString());
		Files.writeString(dir.resolve("rates.csv"), "ccy,rate\nUSD,1.25\n");
		// The cache takes its name from mymapping. Besides filling it, the loader leaves the
		// property rates82 holding the USD row as key=value.
		run(te, "CacheLoader", "<mycontent>{{dir}}/rates.csv</mycontent><mymapping>rates8</mymapping>");
		// The key is matched against the first column, and a single value lands in cacheResult.
		run(te, "CacheReader", "<cachename>rates8</cachename><cachekey>USD</cachekey>");
		assertEquals("USD=1.25", te.getStateObject("rates82"));
		assertEquals("1.25", te.getStateObject("cacheResult"));
	}

	@Test
	public void cacheFiltersRunAgainTakeNewState(@TempDir Path dir) throws Exception {
		TestExec te = new TestExec();
		Files.writeString(dir.resolve("a.csv"), "ccy,rate\nUSD,1.25\n");
		Files.writeString(dir.resolve("b.csv"), "ccy,rate\nEUR,0.9\n");
		CacheLoader loader = new CacheLoader();
		// Each element is parsed once, and {{f}} appears in both the file path and the cache name,
		// so each loop pass loads a different file into a different cache.
		loader.initialize(Filters.element("<Filter><mycontent>" + dir + "/{{f}}.csv</mycontent><mymapping>rates{{f}}</mymapping></Filter>"));
		CacheReader reader = new CacheReader();
		reader.initialize(Filters.element("<Filter><cachename>rates{{f}}</cachename><cachekey>{{k}}</cachekey></Filter>"));
		for (String[] run : new String[][] { { "a", "USD", "1.25" }, { "b", "EUR", "0.9" } }) {
			te.setStateObject("f", run[0]);
			te.setStateObject("k", run[1]);
			// The loader must run before the reader, because the reader looks the key up in the
			// cache the loader has just filled.
			loader.subPostFilter(te);
			reader.subPostFilter(te);
			assertEquals(run[2], te.getStateObject("cacheResult"));
		}
		te.setStateObject("f", "none");
		// none.csv does not exist, so loading fails the step.
		assertThrows(TestRunException.class, () -> loader.subPostFilter(te));
	}

	@Test
	public void cacheReaderSplitsSeveralValuesAndGivesEmptyForMissingKey(@TempDir Path dir) throws Exception {
		TestExec te = new TestExec();
		// EUR carries two values and GBP an empty one, which covers both branches of the reader.
		Files.writeString(dir.resolve("rates.csv"), "ccy,rate\nEUR,0.9,1.1\nGBP,\n");
		run(te, "CacheLoader", "<mycontent>" + dir.resolve("rates.csv") + "</mycontent><mymapping>rates8b</mymapping>");
		run(te, "CacheReader", "<cachename>rates8b</cachename><cachekey>EUR</cachekey>");
		// With more than one value, each is stored under cacheResult plus its index and
		// cacheResult itself stays unset.
		assertEquals("0.9", te.getStateObject("cacheResult0"));
		assertEquals("1.1", te.getStateObject("cacheResult1"));
		assertNull(te.getStateObject("cacheResult"));
		run(te, "CacheReader", "<cachename>rates8b</cachename><cachekey>GBP</cachekey>");
		// An empty value is reported as the text "empty".
		assertEquals("empty", te.getStateObject("cacheResult"));
		// Cleared so that the JPY check proves a missing key writes "empty" itself.
		te.setStateObject("cacheResult", null);
		run(te, "CacheReader", "<cachename>rates8b</cachename><cachekey>JPY</cachekey>");
		assertEquals("empty", te.getStateObject("cacheResult"));
	}

	@Test
	public void job9LineReaderThenDataSetReaderOnLastLine(@TempDir Path dir) throws Exception {
		TestExec te = new TestExec();
		// writeString returns the path, which is stored as text for the {{data}} token.
		te.setStateObject("data", Files.writeString(dir.resolve("d.csv"), "acct,ccy\nA1,USD\nA2,\n").toString());
		// LineReader stores the count of data lines as an Integer: 2 here, since the header line
		// is not counted.
		run(te, "LineReader", "<mycontent>{{data}}</mycontent><myline>count</myline>");
		// {{count}} resolves to 2, so the last line is read and its fields go into properties
		// named after the header columns acct and ccy.
		run(te, "DataSetReader", "<mycontent>{{data}}</mycontent><myline>{{count}}</myline><delimiter>,</delimiter>");
		assertEquals(2, te.getStateObject("count"));
		assertEquals("A2", te.getStateObject("acct"));
		// The trailing empty field after A2 still sets ccy, to an empty string.
		assertEquals("", te.getStateObject("ccy"));
		assertEquals("Done", te.getStateObject("result"));
	}

	@Test
	public void dataSetReaderTakesDelimiterAsText(@TempDir Path dir) throws Exception {
		TestExec te = new TestExec();
		te.setStateObject("data", Files.writeString(dir.resolve("d.csv"), "acct|ccy\nA1|USD\n").toString());
		// The "|" delimiter splits A1|USD into exactly two fields, as plain text.
		run(te, "DataSetReader", "<mycontent>{{data}}</mycontent><myline>1</myline><delimiter>|</delimiter>");
		assertEquals("A1", te.getStateObject("acct"));
		assertEquals("USD", te.getStateObject("ccy"));
	}

	@Test
	public void lineReadersReportUnreadableLine(@TempDir Path dir) throws Exception {
		TestExec te = new TestExec();
		te.setStateObject("data", Files.writeString(dir.resolve("d.csv"), "acct,ccy\nA1,USD\n").toString());
		run(te, "DataSetReader", "<mycontent>{{data}}</mycontent><myline>2</myline><delimiter>,</delimiter>");
		assertEquals("line can not be read!", te.getStateObject("result"));
		assertNull(te.getStateObject("acct"));
		te.setStateObject("result", null);
		// A missing file gives the same status message and leaves count unset.
		run(te, "LineReader", "<mycontent>" + dir.resolve("none.csv") + "</mycontent><myline>count</myline>");
		assertEquals("line can not be read!", te.getStateObject("result"));
		assertNull(te.getStateObject("count"));
	}

	@Test
	public void job10CompareGreaterThan() throws Exception {
		TestExec te = new TestExec();
		te.setStateObject("a", "10.50");
		te.setStateObject("b", "9.75");
		// The values are compared as numbers, so 10.50 is greater than 9.75.
		run(te, "CompareUtils", "<input_value1>a</input_value1><input_value2>b</input_value2><compare_value>greater than</compare_value><property_name>gt</property_name>");
		assertEquals(true, te.getStateObject("gt"));
	}

	@Test
	public void compareLessThanEqualsAndNothingForEmptyOrUnknown() throws Exception {
		TestExec te = new TestExec();
		te.setStateObject("a", "10.50");
		te.setStateObject("b", "9.75");
		te.setStateObject("c", "10.5");
		te.setStateObject("e", "");
		String ab = "<input_value1>a</input_value1><input_value2>b</input_value2>";
		run(te, "CompareUtils", "<input_value1>b</input_value1><input_value2>a</input_value2><compare_value>greater than</compare_value><property_name>gt</property_name>");
		run(te, "CompareUtils", ab + "<compare_value>less than</compare_value><property_name>lt</property_name>");
		run(te, "CompareUtils", "<input_value1>b</input_value1><input_value2>a</input_value2><compare_value>less than</compare_value><property_name>lt2</property_name>");
		// "10.50" and "10.5" are equal as numbers, so less than is false here and equals to is
		// true on the next run, where comparing them as text would differ.
		run(te, "CompareUtils", "<input_value1>a</input_value1><input_value2>c</input_value2><compare_value>less than</compare_value><property_name>lt3</property_name>");
		run(te, "CompareUtils", "<input_value1>a</input_value1><input_value2>c</input_value2><compare_value>equals to</compare_value><property_name>eq</property_name>");
		run(te, "CompareUtils", ab + "<compare_value>equals to</compare_value><property_name>eq2</property_name>");
		// An unrecognized compare_value stores nothing under property_name.
		run(te, "CompareUtils", ab + "<compare_value>&gt;</compare_value><property_name>x</property_name>");
		// An empty operand also stores nothing.
		run(te, "CompareUtils", "<input_value1>a</input_value1><input_value2>e</input_value2><compare_value>equals to</compare_value><property_name>y</property_name>");
		assertEquals(false, te.getStateObject("gt"));
		assertEquals(false, te.getStateObject("lt"));
		assertEquals(true, te.getStateObject("lt2"));
		assertEquals(false, te.getStateObject("lt3"));
		assertEquals(true, te.getStateObject("eq"));
		assertEquals(false, te.getStateObject("eq2"));
		assertNull(te.getStateObject("x"));
		assertNull(te.getStateObject("y"));
	}
}
