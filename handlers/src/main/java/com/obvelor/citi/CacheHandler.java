/*
 * Loads comma-separated rows into a named SharedModelMap cache and reads entries back into test
 * execution state. Each loader skips the first line as a header, keys a row by its first column
 * and stores the remaining columns joined by underscores; readCache reverses that join by
 * splitting on underscores into numbered state entries.
 */
package com.obvelor.citi;

import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.vse.SharedModelMap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;

public class CacheHandler {

	/**
	 * csvfile is the CSV text itself when isFile is false, or a path when it is true. A row
	 * "EUR,1.1,x" stores key "EUR" with value "1.1_x", and a row with only a key stores an empty
	 * value.
	 */
	public static void loadCache(String csvfile,  boolean isFile, String cachename) throws Exception
	{
        SharedModelMap.setCapacity(cachename,  50000);
          
		BufferedReader br = null;
		String sCurrentLine;

		try {
			    int i = 1;
			    if(!isFile)
                    br = new BufferedReader(new StringReader(csvfile)); 
                else
                    br = new BufferedReader(new FileReader(csvfile));
			
				while ((sCurrentLine = br.readLine()) != null) {
					System.out.println("myline:"+i+":  "+sCurrentLine);
					// the first line is the header row
					if(i!=1){
						// The -1 limit keeps trailing empty columns, so "A,1," gives the value
						// "1_" rather than "1".
						String[] columns = sCurrentLine.split(",",-1);
						String myvalue = "";
						for (int j=1;j<columns.length;j++){
							myvalue=myvalue + columns[j]+"_";
						}
						if(myvalue.length() > 0){
							myvalue = myvalue.substring(0, myvalue.length() - 1);
						}
						SharedModelMap.put(cachename, columns[0], myvalue);	
						System.out.println(cachename+i+", "+columns[0]+"="+myvalue);
					}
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

	}
	
	/**
	 * A value "1.1_x" sets cacheResult0="1.1" and cacheResult1="x". A value without underscores
	 * sets only cacheResult, and a missing or empty value sets cacheResult to "empty". Column text
	 * that itself contains underscores splits into extra entries.
	 */
	public static void readCache(String cachename, String key, TestExec testExec){
		 String result = SharedModelMap.get(cachename, key);
		 if(result!=null && result.length()>0){
			 if(result.contains("_")){
				 String[] values = result.split("_",-1);
				 for(int i=0;i<values.length;i++){
					 System.out.println("cacheResult"+i+": "+values[i]);
					 testExec.setStateObject("cacheResult"+i, values[i]);
				 }
				 
			 }else{
				 testExec.setStateObject("cacheResult",result);
			 }
			 
		 }else{
			 testExec.setStateObject("cacheResult","empty");
		 }
	}
	
	
	public static void loadCache(String csvfile,  boolean isFile, String cachename, TestExec testExec) throws Exception
	{
          SharedModelMap.setCapacity(cachename,  50000);
		BufferedReader br = null;
		String sCurrentLine;

		try {

			int i = 1;
            if(!isFile)
            br = new BufferedReader(new StringReader(csvfile)); 
            else
            br = new BufferedReader(new FileReader(csvfile));
				while ((sCurrentLine = br.readLine()) != null) {
					System.out.println("myline:"+i+":  "+sCurrentLine);
					if(i!=1){
						String[] columns = sCurrentLine.split(",",-1);
						String myvalue = "";
						for (int j=1;j<columns.length;j++){
							myvalue=myvalue + columns[j]+"_";
						}
						if(myvalue.length() > 0){
							myvalue = myvalue.substring(0, myvalue.length() - 1);
						}
						SharedModelMap.put(cachename, columns[0], myvalue);	
						System.out.println(cachename+i+", "+columns[0]+"="+myvalue);
						// i counts lines including the header, so the first data row is stored
						// under cachename+"2", for example "rates2" holding "EUR=1.1_x".
						testExec.setStateObject(cachename+i,columns[0]+"="+myvalue);
					}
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

	}
	
	

	public static void main(String[] args) {
	
		try {
			CacheHandler.loadCache("c:\\temp\\CitiLisaCitiShareF125.txt", true, "convertsion_rate_cache");
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}

}
