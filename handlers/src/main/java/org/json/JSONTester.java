/*
 * Round-trips a JSON file through XML. It reads the file as UTF-8, pretty-prints it, converts it
 * to XML inside a JSON_Message element, strips that wrapper again, converts the result back to
 * JSON and prints each stage; any exception is printed rather than thrown.
 */
package org.json;

import com.google.common.io.Files;

import java.io.File;
import java.nio.charset.Charset;

public class JSONTester {

	public static void main(String[] args) {
		try
		{
		File myfile = new File("c:\\temp\\JSON-rsp_sample.txt");
		String mycontent = Files.toString(myfile, Charset.forName("UTF-8"));
		JSONObject js = new JSONObject(mycontent);
		System.out.println(js.toString(4));
		String jsxml = XML.toString(js);
		jsxml = "<JSON_Message>"+jsxml+"</"+"JSON_Message"+">";
		String afterreplace = jsxml.replaceAll("<JSON_Message>", "");
		afterreplace = afterreplace.replace("</JSON_Message>", "");
		JSONObject backtojs = XML.toJSONObject(afterreplace);
		System.out.println(jsxml);
		System.out.println(afterreplace);
		System.out.println(backtojs.toString());
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
		
		
	}

}
