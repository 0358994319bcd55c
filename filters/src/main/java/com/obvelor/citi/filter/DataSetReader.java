/*
 * Reads one row of a delimited text file and sets one state property per column, with property
 * names taken from the file's first line. initialize reads the file path, line number and
 * delimiter, and getParameters exposes them. After a step, subPostFilter expands the path and line
 * number and splits both the header and the chosen line on the literal delimiter. It pairs names
 * with values by position and records the outcome in the result property.
 */
package com.obvelor.citi.filter;

import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class DataSetReader  extends FilterBaseImpl {

	private static final long serialVersionUID = -6351991801169397853L;

	public static final String FILTER_TITLE = "DataSet Reader";
	public static final String FILTER_XML = "simpleFilter";
	public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
	private static final Log log =LogFactory.getLog(DataSetReader.class);

    private static String MYCONTENT_PARAM = "mycontent";
    private static String MYLINE_PARAM = "myline";
    private static String DELIMITER_PARAM = "delimiter";

    private String mycontent;
    private String myline;
    private String delimiter;


    public ParameterList getParameters() {
        ParameterList p = new ParameterList();        
        
        p.addParameter(new Parameter("csv file", MYCONTENT_PARAM, mycontent, File.class));
        p.addParameter(new Parameter("line number", MYLINE_PARAM, myline, String.class));
        p.addParameter(new Parameter("delimiter", DELIMITER_PARAM, delimiter, String.class));

        return p;
    }

    public String getTypeName() {
        return FILTER_TITLE;
    }
    public static void main(String[] args) {

	}
    public void initialize(Element e ) throws TestDefException {
    	mycontent        = XMLUtils.findChildGetItsText(e, MYCONTENT_PARAM);
    	myline     = XMLUtils.getAttributeOrChildText(e, MYLINE_PARAM);
    	delimiter      = XMLUtils.getAttributeOrChildText(e, DELIMITER_PARAM);
    }
    
    public boolean subPostFilter(TestExec testExec) throws TestRunException {

    	String csvFile =testExec.parseInState(mycontent);
    	// The line number is parsed before the try, so a non-numeric value is not caught by the
    	// handler below.
    	int lineNumber = Integer.parseInt(testExec.parseInState(myline));
    	try {
			// the first line holds the property names, the chosen line their values
			String header = FileUtils.readLines(new File(csvFile)).get(0);
			// Lines are indexed from 0 with the header at 0, so line number 1 is the first data
			// row; the file is read once for each of the two lines.
			String currentLine = FileUtils.readLines(new File(csvFile)).get(lineNumber);
			// Pattern.quote makes the delimiter literal, so a delimiter such as | or . splits on
			// that character, not as a regex.
			String[] names = header.split(Pattern.quote(delimiter));
			// The limit -1 keeps trailing empty fields, so a row of 1,, yields three values; the
			// header is split without it, so trailing empty names are dropped.
			String[]values = currentLine.split(Pattern.quote(delimiter), -1);
			// Values pair with names by position; a row with fewer fields than the header throws
			// partway, after the earlier columns are already set.
			for(int i=0;i<names.length;i++){
				testExec.setStateObject(names[i], values[i]);
			}
			testExec.setStateObject("result", "Done");
		} catch (Exception e) {
			// Any failure stores a message in result instead of failing the step, so callers check
			// result for Done.
			testExec.setStateObject("result", "line can not be read!");
			e.printStackTrace();
		}
		return false;
	}
	public boolean subPreFilter(TestExec testExec) throws TestRunException {
		return false;
	}
}
