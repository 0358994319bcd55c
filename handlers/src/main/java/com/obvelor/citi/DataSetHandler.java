/*
 * Prints the first and thirty-second lines of a CSV file, reading the whole file once for each
 * line through Commons IO.
 */
package com.obvelor.citi;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DataSetHandler {

	public static void main(String[] args) {
		
		try {
			String line1 = FileUtils.readLines(new File("c:\\temp\\elf_mapping.csv")).get(0);
			String line32 = FileUtils.readLines(new File("c:\\temp\\elf_mapping.csv")).get(31);
			System.out.println(line1);
			System.out.println(line32);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
