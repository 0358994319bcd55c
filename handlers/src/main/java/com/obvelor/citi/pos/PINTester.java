/*
 * Runs a manual check of the MAC helper. It prints the data that MACHandler.getData builds from a
 * sample XML file, then computes and prints an ANSI X9.9 MAC over a fixed space-separated message
 * under a fixed hex key.
 */
package com.obvelor.citi.pos;

import com.obvelor.citi.pos.utils.ISO0_PIN;
import com.obvelor.citi.pos.utils.MACHandler;

public class PINTester {

	private static ISO0_PIN pass;

	public static void main(String[] args) throws Exception {
		
		String data1= "0420 166250771000041343 200000 000000000100 0415162214 043249 2222 00 0811111111 0811111111 023461 22222222 222222222222222 02000437490415161130";
		String mackey = "ABDC79F152C2D504";
		
		String macdoublekey = "";
		String data = MACHandler.getData("c:\\temp\\cupd_0200_sample.xml", true, "c:\\temp\\cupd_mac_data.txt");
		System.out.println(data);
		String mac = MACHandler.getMAC_ANSIX99(data1, mackey);
		System.out.println("My ANSI X9.9 MAC!!!:"+mac);
		
	}

}
