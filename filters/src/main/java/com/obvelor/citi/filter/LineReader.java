/*
 * Counts the lines of a text file whose path comes from the filter settings and stores a count
 * derived from it in a test-state property. initialize reads the path setting and the name of the
 * target property. subPostFilter expands properties in the path, reads the file line by line,
 * echoes each line to standard output and stores the count. Read failures are not thrown; instead
 * they set the property "result" to a fixed message.
 */
package com.obvelor.citi.filter;

import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class LineReader extends FilterBaseImpl {
	private static final long serialVersionUID = -6351991801169397853L;
	public static final String FILTER_TITLE = "Line Reader";
    public static final String FILTER_XML = "simpleFilter";
    public static final String FILTER_XML_LABEL = "SIMPLE VALUE";

	private static final Log log = LogFactory.getLog(LineReader.class);
	private static String param1 = "mycontent";
    private static String param2 = "myline";
    private static String param3 = "delimiter";
	private String mycontent;
    private String myline;
    private String delimiter;

    /**
     * gets the parameters for the filter within LISA
     */
    public ParameterList getParameters() {
        // mycontent carries the file path and myline the name of the property that receives the
        // count.
        ParameterList p = new ParameterList();
		p.addParameter(new Parameter("csv file",param1, mycontent, File.class));
		p.addParameter(new Parameter("new prop",param2, myline, String.class));
        return p;
    }

	/**
     * returns the title to show in LISA gui
     */
    public String getTypeName() {
	       return FILTER_TITLE;
    }
    
    public static void main(String[] args) {
    	
    }
    @Override
    public void initialize(Element e) throws TestDefException {
		mycontent= XMLUtils.findChildGetItsText(e, param1);
		myline= XMLUtils.getAttributeOrChildText(e, param2);
    }
	public boolean subPostFilter(TestExec testExec) throws TestRunException {
		// parseInState expands property references in the configured path before the file is
		// opened.
		String csvFile= testExec.parseInState(mycontent);
		//1. read file csv
		try {
            BufferedReader br = null;
            StringBuffer sb = new StringBuffer();
            try {
        		// i starts at 1 and grows by one per line read, so after n lines it equals n + 1.
        		int i=1;
                br = new BufferedReader(new FileReader(csvFile));
                String sCurrentLine;
                while ((sCurrentLine = br.readLine()) != null) {
                    System.out.println("myline"+ i +sCurrentLine);
                    sb.append(sCurrentLine);
                    i++;
                }
				// The stored value is i - 2, which is n - 1, stored as an Integer. A three-line
				// file ends with i = 4 and stores 2, and an empty file stores -1.
				testExec.setStateObject(myline, i-2);
            } catch (Exception e) {
                // The exception is rethrown so that the outer handler records the failure after
                // the finally block has closed the reader.
                throw e;
            } finally {
                // The reader is closed whether reading succeeds or fails. A failure while closing
                // is only printed and does not change the outcome.
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception e) {
			// On any failure, including a missing file, the count property is left unset and
			// "result" gets a fixed message. The method still returns false rather than throwing.
			testExec.setStateObject("result", "line can not be read!");
            e.printStackTrace();
        }
		
		return false;
	}
	@Override
	public boolean subPreFilter(TestExec testExec) throws TestRunException {
		return false;
	}
    
}
