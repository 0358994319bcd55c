package com.obvelor.citi;

import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import quickfix.CharField;
import quickfix.Message;
import quickfix.StringField;
import quickfix.fix42.ExecutionReport;
import quickfix.fix42.OrderCancelRequest;

public class FIXHandler {

		public static String formatMsg(String msgbody){
		
		StringBuffer sb = new StringBuffer();
		// FIX fields are separated by SOH (\u0001); put each field on its own line
		if(msgbody.contains("\1")){
			String[] fields = msgbody.split("\1");
			for(int i=0;i<fields.length;i++){
				sb.append(fields[i]+"\n");
			}
			return sb.toString().trim();
		}else{
			return msgbody;
		}
	}
	
	public static HashMap<String, String> getTagMapping(String mappingfile){		
		HashMap<String, String> tagMapping = new HashMap<String, String>();	
		 
	    try {
		File f = new File(mappingfile);
	    Document doc = null;
	    
	    try{
	     DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	     dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	     dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	     dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	     DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();  
	     doc = dBuilder.parse(f);
	     }catch(ParserConfigurationException e){
	    	 e.printStackTrace();
	     }
	    
	    Node fieldsNode = doc.getElementsByTagName("fields").item(0);
	    NodeList nodelist = fieldsNode.getChildNodes();	    
	    
	    String fnum = null;
	    String fname = null;

	    for (int i = 0; i < nodelist.getLength(); i++) 
	    {
	        Node node = nodelist.item(i);  
	        if (node.getNodeType() == Node.ELEMENT_NODE) 
	        {	           
	            Element element = (Element) node;
	            fnum = element.getAttribute("number");
	            fname = element.getAttribute("name");
	            tagMapping.put(fnum, fname);
	        }
	    }
	    
	    }catch (Exception e) {
	        System.err.println("Error: " + e.getMessage());
	    }	    
		return tagMapping;
	}
	
	
	public static String validateTag(String mappingfile, String msgtype, String mytag){		
		boolean matchflag = false;
		String section = "";
		try {
		File f = new File(mappingfile);
	    Document doc = null;
	    String nodename = "";
	    
	    try{
	     DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	     dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	     dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	     dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	     DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();  
	     doc = dBuilder.parse(f);
	     }catch(ParserConfigurationException e){
	    	 e.printStackTrace();
	     }
	     NodeList bodyNodes = null;	    
	    Node headerNode = doc.getElementsByTagName("header").item(0);
	    NodeList headerNodes = headerNode.getChildNodes();	    
	    

	    for (int i = 0; i < headerNodes.getLength(); i++) 
	    {
	        Node node = headerNodes.item(i);  
	        if (node.getNodeType() == Node.ELEMENT_NODE) 
	        {	           
	            Element element = (Element) node;	           
	            nodename = element.getAttribute("name");
	            
	            if(mytag.equals(nodename)){
					matchflag=true;
					section = "header";
					break;
				}else{
					matchflag=false;
				}
				
	           
	        }
	    }	    
	    
	    if((section.length()==0) && (!matchflag)){
	     	NodeList messageNodes = doc.getElementsByTagName("message");
	    	
	    	for(int i = 0; i < messageNodes.getLength(); i++){	    		
	    		Element messageElement = (Element) messageNodes.item(i);
	    		String ntype =  messageElement.getAttribute("msgtype");	    		
	    		if((msgtype!=null)&&(msgtype.length()>0)&&(msgtype.equals(ntype))){
	    			bodyNodes=messageElement.getChildNodes();
	    			break;
	    		}
	    	}
	    	
	    	for (int i = 0; bodyNodes != null && i < bodyNodes.getLength(); i++) 
		    {
		        Node node = bodyNodes.item(i);  
		        if (node.getNodeType() == Node.ELEMENT_NODE)
		        {	           
		            Element currentElement =(Element) node;  	            
		            nodename = currentElement.getAttribute("name");	 
		            
		            if(mytag.equals(nodename)){
						matchflag=true;
						section = "body";
						break;
					}else{
						matchflag=false;
					}
		        }
		    }   	
	    }
	    
	    
	    if(section.length()==0){
		    Node trailerNode = doc.getElementsByTagName("trailer").item(0);
		    NodeList trailerNodes = trailerNode.getChildNodes();	    
		    

		    for (int i = 0; i < trailerNodes.getLength(); i++) 
		    {
		        Node node = trailerNodes.item(i);  
		        if (node.getNodeType() == Node.ELEMENT_NODE) 
		        {	           
		            Element trailerElement = (Element) node;
		            
		            nodename = trailerElement.getAttribute("name");
		            if(mytag.equals(nodename)){
						matchflag=true;
						section = "trailer";	
						break;
					}else{
						matchflag=false;						
					}		           
		        }
		    }
	    } 
		}catch (Exception e) {
	        System.out.println(e);
	    }
		
		return section;
	}
	
	
	
	public static String toXML(String mappingfile, String myfile, boolean isFile) throws Exception{
		HashMap<String, String> tagMapping = FIXHandler.getTagMapping(mappingfile);
		ArrayList<String> tags = new ArrayList<String>();
		ArrayList<String> tagNums = new ArrayList<String>();
		ArrayList<String> tagValues = new ArrayList<String>();
		Document doc = null;
		String result = null;	
		
		//Belows are to create XML with myfile content
		try{
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();		
		doc = docBuilder.newDocument();
		}catch(Exception e){
			throw e;
		}			
		
		try {  
           BufferedReader br;
           if(isFile){
        	   try{
	           String mycontent = Files.toString(new File(myfile),Charset.forName("UTF-8"));
	           StringReader sr = new StringReader(FIXHandler.formatMsg(mycontent));
	           br = new BufferedReader(sr);
        	   }catch(Exception e){
        		   throw e;
        	   }
           }
           else{
	           StringReader sr = new StringReader(FIXHandler.formatMsg(myfile));
	           br = new BufferedReader(sr);
           }
           String strLine = null;
           String msgtype = null;

           while ((strLine = br.readLine()) != null)   {
               if( (strLine.length() > 0) && (strLine.contains("=")) ){
	               String[] pair = strLine.split("=", 2);
	               try{
	            	   tags.add(tagMapping.get(pair[0]));
		               tagNums.add(pair[0]);
		               tagValues.add(pair[1]);
		               if(pair[0].equals("35")){
		            	   msgtype=pair[1];
		               }
	               }catch(Exception e){
	            	   System.out.println("error processing reading file:"+e);
	               }
           }
         }          
         
           //build the XML for the each line
           Element rootElement = null;
           Element currentElement = null;
           
           rootElement = doc.createElement("Message");  
	       
           Attr attr = doc.createAttribute("msgtype");
           attr.setValue(msgtype);    
	       rootElement.setAttributeNode(attr);
	       doc.appendChild(rootElement);
	       
	       boolean parsingflag=true;
           for(int i=0;i<tags.size();i++){
               String tag = tags.get(i);
               String tagnum = tagNums.get(i);
               String tagvalue = tagValues.get(i);
               String section = FIXHandler.validateTag(mappingfile, msgtype, tag);
               
               if(section.length()<=0){               
            	   result = "Tag"+tagnum+": "+tag+" does not exist in message type:"+msgtype+"\n";
            	   parsingflag=false;
            	   break;
               }else{
            	   result= "message tag"+tagnum+": "+tag+"is validated successfully";
            	   currentElement = doc.createElement(tag);
                   Attr num = doc.createAttribute("num");
                   num.setValue(tagnum);
                   currentElement.setTextContent(tagvalue);
                   currentElement.setAttributeNode(num);
                   
                   Attr af = doc.createAttribute("field");
                   af.setValue(section);
                   currentElement.setAttributeNode(af);
                   
                   rootElement.appendChild(currentElement);
               }
               
           }
           if(parsingflag){
           result=XPathHandler.getXMLBody(doc);
           }
         return result;
      
       } catch(Exception e)  {
         System.err.println("Error: " + e.getMessage());
         throw e;
       }
   }	
	
	
    public static String toString(String myfile, boolean isFile) throws SAXException, IOException{
		Message msg = new Message();
		Document doc = null;
		String nodevalue = "";
		String nodenum = "";
		String nodefield = "";
		
		try{
	     DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	     dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	     dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	     dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	     DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();  
         if(isFile){
		     File f = new File(myfile);	
		     doc = dBuilder.parse(f);	
         }else{
        	 StringReader sr = new StringReader(myfile);
        	 doc = dBuilder.parse(new InputSource(sr));
         }
	    }catch(ParserConfigurationException e){
	    	 e.printStackTrace();
	    }
		
		NodeList nodeList = doc.getElementsByTagName("*");		
		
		for (int i = 0; i < nodeList.getLength(); i++)
	    {
	        Node node = nodeList.item(i); 
	        if (node.getNodeType() == Node.ELEMENT_NODE) 
	        {
	            Element currentElement = (Element) node;
	            nodevalue = currentElement.getTextContent();
	            nodenum = currentElement.getAttribute("num");
	            nodefield = currentElement.getAttribute("field");
	            if((nodenum!=null)&&(nodenum.length()>0)){
	            	if(nodefield.equals("header")){
	            		System.out.println("header:"+Integer.parseInt(nodenum)+","+nodevalue);
	            		msg.getHeader().setField(new StringField(Integer.parseInt(nodenum),nodevalue));  
	            	}
	            	else if(nodefield.equals("body")){
	            		System.out.println("body:"+Integer.parseInt(nodenum)+","+nodevalue);
	            		msg.setField(new StringField(Integer.parseInt(nodenum),nodevalue));
	            	}
	                else{
	                	System.out.println("trailer:"+Integer.parseInt(nodenum)+","+nodevalue);
	                	msg.getTrailer().setField(new StringField(Integer.parseInt(nodenum),nodevalue));
	                }
	            	}	            
	        }
	    }
		return msg.toString();		
	}
	
    
    public static Message toMessage(String myfile, boolean isFile) throws SAXException, IOException{
		Message msg = new Message();
		Document doc = null;
		String nodevalue = "";
		String nodenum = "";
		String nodefield = "";
		
		try{
	     DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	     dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	     dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	     dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	     DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();  
         if(isFile){
		     File f = new File(myfile);	
		     doc = dBuilder.parse(f);	
         }else{
        	 StringReader sr = new StringReader(myfile);
        	 doc = dBuilder.parse(new InputSource(sr));
         }
	    }catch(ParserConfigurationException e){
	    	 e.printStackTrace();
	    }
		
		NodeList nodeList = doc.getElementsByTagName("*");		
		
		for (int i = 0; i < nodeList.getLength(); i++)
	    {
	        Node node = nodeList.item(i); 
	        if (node.getNodeType() == Node.ELEMENT_NODE) 
	        {
	            Element currentElement = (Element) node;
	            nodevalue = currentElement.getTextContent();
	            nodenum = currentElement.getAttribute("num");
	            nodefield = currentElement.getAttribute("field");
	            if((nodenum!=null)&&(nodenum.length()>0)){
	            	if(nodefield.equals("header")){
	            		System.out.println("header:"+Integer.parseInt(nodenum)+","+nodevalue);
	            		msg.getHeader().setField(new StringField(Integer.parseInt(nodenum),nodevalue));  
	            	}
	            	else if(nodefield.equals("body")){
	            		System.out.println("body:"+Integer.parseInt(nodenum)+","+nodevalue);
	            		msg.setField(new StringField(Integer.parseInt(nodenum),nodevalue));
	            	}
	                else{
	                	System.out.println("trailer:"+Integer.parseInt(nodenum)+","+nodevalue);
	                	msg.getTrailer().setField(new StringField(Integer.parseInt(nodenum),nodevalue));
	                }
	            	}	            
	        }
	    }
		return msg;		
	}
    
    public static String getOrderCancelRequest(){
    	OrderCancelRequest message = new OrderCancelRequest();

		message.getHeader().setField(new StringField(8, "FIX.4.2"));
		message.getHeader().setField(new StringField(49, "TW"));
		message.getHeader().setField(new StringField(56, "TARGET"));
		message.getHeader().setField(new CharField(35, 'F'));

		message.setField(new StringField(41, "123"));
		message.setField(new StringField(11, "321"));
		message.setField(new StringField(55, "LNUX"));
		message.setField(new StringField(70, "WRONG"));
		message.setField(new CharField(54));
		message.setField(new StringField(58, "Cancel My Order!"));
		
    	return message.toString();
    }
    
	public static void main(String[] args) {		
	   
		try {
			
			ExecutionReport er = (ExecutionReport) quickfix.MessageUtils.parse(new quickfix.fix42.MessageFactory(), null, FIXHandler.toString("c:\\temp\\ExecutionReport.xml",true));			
		    System.out.println(er.toString());
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}

}
