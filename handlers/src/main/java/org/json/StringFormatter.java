/*
 * Rebuilds a string line by line through a BufferedReader so every line ends in a newline; main
 * applies this to a UTF-8 file and prints the result.
 */
package org.json;

import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.Charset;

public class StringFormatter {

	public static String format(String js) throws Exception
	{
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		StringReader sr = new StringReader(js);
		String indent = "    ";
		try 
		{
			 
			String sCurrentLine;
			int lineNumber=1;
			br = new BufferedReader(sr);
			 
			while ((sCurrentLine = br.readLine()) != null) 
			{
				// readLine strips \n, \r or \r\n, so each line, quoted or not, ends with a single
				// \n here, including a last line that had none.
				if(sCurrentLine.contains("\"")) sCurrentLine = sCurrentLine + "\n";
				else sCurrentLine = sCurrentLine + "\n";
				sb.append(sCurrentLine);
				lineNumber++;
			}
		} 
		catch (Exception e) 
		{
			throw e;
		} 
		finally 
		{
			try 
			{
				// Closing the reader also closes the StringReader; a failure here is printed, not
				// thrown.
				if (br != null)br.close();
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static void main(String[] args) throws Exception {

                String js = null;
		js = Files.toString(new File("c:\\temp\\JSON-rsp.txt"), Charset.forName("UTF-8"));
		String myfile = "c:\\temp\\JSON-rsp.xml";
		System.out.println(StringFormatter.format(js));
		
	}
}
