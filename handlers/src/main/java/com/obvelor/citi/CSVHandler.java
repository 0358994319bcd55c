/*
 * Reads text from a file path or an in-memory string line by line, either joining the lines into
 * one string or collecting them in a list, and checks whether a path exists. The readers echo each
 * line with a running counter to standard output and close the reader in a finally block.
 */
package com.obvelor.citi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.ArrayList;

public class CSVHandler {

	/**
	 * Line breaks are dropped, so a file holding "a,b" and "c,d" yields "a,bc,d"; read failures
	 * are rethrown, while close failures are only printed.
	 */
	public static String fileReader(String myfile) throws Exception
	{

		BufferedReader br = null;
		String sCurrentLine;
		StringBuffer sb = new StringBuffer();

		try {

			int i = 1;
			br = new BufferedReader(new FileReader(myfile));
			while ((sCurrentLine = br.readLine()) != null) {
				System.out.println("myline"+i+sCurrentLine);
				sb.append(sCurrentLine);
				i++;
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (br != null)br.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return sb.toString();
	}

	public static String StringReader(String mycontent) throws Exception
	{

		BufferedReader br = null;
		String sCurrentLine;
		StringBuffer sb = new StringBuffer();
		

		StringReader sr = new StringReader(mycontent);
		try {

			int i = 1;
			br = new BufferedReader(sr);
			while ((sCurrentLine = br.readLine()) != null) {
				System.out.println("myline"+i+sCurrentLine);
				sb.append(sCurrentLine);
				i++;
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (br != null)br.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return sb.toString();
	}
	
	
	/**
	 * Unlike StringReader, this keeps each line as its own list entry, and empty content gives an
	 * empty list.
	 */
	public static ArrayList<String> CSVReader(String mycontent) throws Exception
	{

		BufferedReader br = null;
		String sCurrentLine;
		ArrayList<String> lines = new ArrayList<String>();
		StringReader sr = new StringReader(mycontent);
		try {
			
			br = new BufferedReader(sr);
			while ((sCurrentLine = br.readLine()) != null) {
				lines.add(sCurrentLine);
			}
			return lines;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (br != null)br.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * This is also true for an existing directory, since File.exists does not check the kind of
	 * entry.
	 */
	public static boolean isFile(String myfile){
		File file = new File(myfile);		 
		if(file.exists()){
			return true;
		}		
		return false;
	}
	
	public static void main(String[] args) {
		

	}

}
