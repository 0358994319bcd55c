/*
 * Prints CompareUtils's string form of "1.0E7", then its money comparison of "1.0E7" against
 * "10000" with the operator ">".
 */
package com.obvelor.citi.filter;

import java.text.ParseException;

public class FilterTester {
	public static void main(String args[]) {
		try {
			System.out.println(CompareUtils.convertDoubleToString("1.0E7"));
			System.out.println(CompareUtils.compareMoney("1.0E7", "10000", ">", ""));
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
	}

}
