/*
 * Compares two numeric strings held in the test state and writes a Boolean result back to the
 * state. initialize reads four settings: two property names for the inputs, an operator word, and
 * a result property name. subPostFilter fetches both inputs and calls the TestExec overload of
 * compareMoney. That overload parses them as doubles and stores true or false under the result
 * name. A second compareMoney overload uses symbol operators and only returns its answer.
 * checkParam and convertDoubleToString are standalone static string helpers.
 */
package com.obvelor.citi.filter;

import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class CompareUtils extends FilterBaseImpl {
public static final String FILTER_TITLE = "Ferdinand Compare Tool :)";
public static final String FILTER_XML_LABEL = "Ferdinand Converter :)";
public static final String FILTER_XML = "Money Compare";
private static final Log log = LogFactory.getLog(CompareUtils.class);
// defines the parameters
private static final long serialVersionUID = -4667061820710841638L;
private static String param1 = "input_value1";
private static String param2 = "input_value2";
private static String param3 = "compare_value";
private static String param4 = "property_name";

private String input1;
private String input2;
private String input3;
private String input4;

/* (non-Javadoc)
 * @see com.obvelor.lisa.test.FilterBase#getParameters()
 */
public ParameterList getParameters() {
	ParameterList p = new ParameterList();	      
      p.addParameter( new Parameter( "input1", param1, this.input1, TestExec.PROPERTY_PARAM_TYPE ) );
      p.addParameter( new Parameter( "input2", param2, this.input2, TestExec.PROPERTY_PARAM_TYPE ) );
      // These operator words are the exact strings compareMoney matches; any other text makes it
      // return false without writing the result property.
      p.addParameter(new Parameter("compare name", param3,this.input3,new String[] { "greater than", "less than","equals to" }));
      p.addParameter( new Parameter( "result name", param4, this.input4, TestExec.PROPERTY_PARAM_TYPE ) );
      return p;
}
/* (non-Javadoc)
 * @see com.obvelor.lisa.test.ComponentBase#getTypeName()
 */
public String getTypeName() {
	return "Money Compare";
}
/**
 * Main method for rapid code testing ;)
 */
public static void main(String[] s) {
	try {
		System.out.println(convertDoubleToString("1.0E7"));
	} catch (ParseException e) {
		e.printStackTrace();
	}
}

public void initialize(Element e) throws TestDefException {
	  this.input1 = XMLUtils.getAttributeOrChildText(e, param1);
      this.input2 = XMLUtils.getAttributeOrChildText(e, param2);
      this.input3 = XMLUtils.getAttributeOrChildText(e, param3);
      this.input4 = XMLUtils.getAttributeOrChildText(e, param4);
}
public boolean subPostFilter(TestExec testExec) 
throws TestRunException {
try{
	// input1 and input2 are property names; the values they point to are cast to String, so a
	// non-String state value fails here and is rethrown as TestRunException.
	String value1 = (String) testExec.getStateObject(this.input1);
	System.out.println("input1:" + value1);
	String value2 = (String) testExec.getStateObject(this.input2);
	System.out.println("input2:" + value2);
	String compare = this.input3;
	System.out.println("compare:" + compare);
	String resultName = this.input4;
	System.out.println("new property name:" + resultName);
	
	 // A null or empty second value skips the comparison and leaves the result property unset; the
	 // first value is not checked, and null there makes parseDouble throw.
	 if ( null != value2 && value2.length() > 0 )
	 {   compareMoney(value1, value2, compare, resultName, testExec);
			}
}catch (Exception e)
{e.printStackTrace();
throw new TestRunException(e.toString());}
	return false;
}

public boolean subPreFilter(TestExec testExec) throws TestRunException {
    return false;
  }

/**
 * If the text contains {{ it is resolved with parseInState and that result is returned, otherwise
 * the text is returned unchanged; the printed line resolves the same text wrapped in single
 * quotes, and null input throws NullPointerException.
 */
public static Object checkParam(String input, TestExec testExec){
    Object o=null;
    if(input.contains("{{")){
      System.out.println("checkParamResult" + testExec.parseInState("'"+input+"'"));
       o=testExec.parseInState(input);}
      else{o=input;}
    return o;
}

/**
 * Parses to double, prints with Double.toString, then reparses with a Locale.US NumberFormat,
 * which returns a Long for whole values: "3.00" becomes 3.0, then "3.0", then Long 3, giving "3";
 * "12.50" gives "12.5".
 */
public static String convertDoubleToString(String str) 
          throws ParseException { 
 double value = Double.parseDouble(str); 
   NumberFormat df =  
   NumberFormat.getInstance(Locale.US); 
   String number = Double.toString(value); 
   Number d = df.parse(number); 
   return d.toString();
}

/**
 * Both inputs go through Double.parseDouble, so non-numeric text throws NumberFormatException.
 * greater than is true only when input1 minus input2 is positive, and less than only when it is
 * negative. For example, 10.5 against 10.50 gives false, false and true for the three words. An
 * unmatched word returns false and stores nothing.
 */
public static boolean compareMoney(String input1,String input2,String compare,String output, TestExec testExec)
throws ParseException {
		double o1 = Double.parseDouble(input1); 
		 double o2 = Double.parseDouble(input2);
		if (compare.equals("greater than")){
			if(o1-o2>0){testExec.setStateObject(output, true);
				return true;}
			else{		testExec.setStateObject(output, false);
			return false;}
		}else if (compare.equals("less than")){
			if(o1-o2>=0){testExec.setStateObject(output, false);
			return false;}
	   else{		testExec.setStateObject(output, true);
		return true;}
		}else if(compare.equals("equals to")){	
			if(o1==o2){testExec.setStateObject(output, true);
				return true;}
			else{		testExec.setStateObject(output, false);
			return false;}
			} 	else{
				return false;
			}
}

/**
 * Uses the same tests as the overload above, but with the symbols >, < and =; the result is only
 * returned, and nothing is written to the state.
 */
public static boolean compareMoney(String input1,String input2,String compare,String output)
throws ParseException {
		double o1 = Double.parseDouble(input1); 
		 double o2 = Double.parseDouble(input2);
		if (compare.equals(">")){
			if(o1-o2>0){return true;}
			else{return false;}
		}else if (compare.equals("<")){
			if(o1-o2>=0){return false;}
	   else{return true;}
		}else if(compare.equals("=")){	
			if(o1==o2){return true;}
			else{return false;}
			} 	else{
				return false;
			}
}
}
