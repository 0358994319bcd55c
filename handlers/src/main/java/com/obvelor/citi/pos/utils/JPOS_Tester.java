/*
 * Entry point with an empty main; running it does nothing.
 */
package com.obvelor.citi.pos.utils;

public class JPOS_Tester {

	public static void main(String[] args) throws Exception {
	}
}
