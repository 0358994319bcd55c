/*
 * Reads and rewrites XML held either in files or in strings, using DOM parsing and XPath. The
 * getters return the text of one selected node or the serialized nodes an expression selects. The
 * setters replace or pad the text of selected elements and return the whole document serialized.
 * The batch setters read a comma-separated mapping, from a file or a string, and skip its first
 * line; every other line names a target element, by local name with an optional index or by an
 * attribute value, and gives a new value or left and right padding. Each call parses its input
 * afresh, so calls share no state, and serialized output comes from nodeListToString, which also
 * prints it to standard output.
 */
package com.obvelor.citi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XPathHandler {
	/**
	 * Instances carry no state; every method is static and is called without one.
	 */
	public XPathHandler() {
	}

	// parser factory that does not fetch external entities or DTDs
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Each feature is switched off in its own call, so one name the parser does not know does
		// not stop the other two from being applied.
		disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		return factory;
	}

	/**
	 * A rejected feature is left at the parser's default, so building the factory never fails on
	 * an unsupported feature name.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// the parser in use does not support this feature
		}
	}

	/**
	 * Serializes one node, such as a whole Document, an element with its subtree or a text node,
	 * to indented XML without an XML declaration. If the transform fails, the message is printed
	 * and whatever was written so far, possibly an empty string, is returned instead of an
	 * exception.
	 */
	public static String nodeToString(Node node) {
		StringWriter sw = new StringWriter();
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(node), new StreamResult(sw));

		} catch (TransformerException te) {
			System.out.println("nodeToString Transformer Exception");
		}
		return sw.toString();
	}

	/**
	 * Concatenates the serialization of each node in list order, with no separator, prints the
	 * combined text to standard output and returns it. An empty list gives an empty string.
	 * Because every setter ends here, each setter's result is also echoed to the console.
	 */
	public static String nodeListToString(NodeList nl) {
		StringBuffer sb = new StringBuffer();
		for (int temp = 0; temp < nl.getLength(); temp++) {
			Node nNode = nl.item(temp);
			sb.append(nodeToString(nNode));
		}
		System.out.println(sb.toString());

		return sb.toString();
	}
	
	

	/**
	 * Returns the text content of the first node the expression selects, or the expression's
	 * string value when it does not evaluate to a node. myfile is a path when isFile is true and
	 * literal XML text otherwise. A node-set expression with no match gives an empty string. Parse
	 * errors, I/O errors and an invalid expression are wrapped in RuntimeException.
	 */
	public static String getNodeValue(String myfile, String nodeexp, boolean isFile) {
		Node mynode = null;
		String myvalue = "";
		try {
			DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = null;
			StringReader sr = null;

			if (isFile) {
				File file = new File(myfile);
				doc = dBuilder.parse(file);
			} else {
				sr = new StringReader(myfile);
				doc = dBuilder.parse(new InputSource(sr));
			}

			XPath xPath = XPathFactory.newInstance().newXPath();
			try {
			// Asking for a NODE result throws XPathExpressionException when the expression yields
			// a number, string or boolean, and control moves to the catch below. For example, with
			// three item elements, count(//item) falls back to STRING evaluation and yields "3".
			mynode = (Node) xPath.compile(nodeexp).evaluate(doc, XPathConstants.NODE); 
			if(mynode!=null) {
			// For an element, getTextContent concatenates all descendant text, so <a>x<b>y</b></a>
			// gives "xy". For an attribute or text node it is the value itself.
			myvalue = mynode.getTextContent();
			}
			}
			catch (Exception e) 
			{
				// the expression does not select a node, evaluate it as a string
				myvalue = (String)xPath.compile(nodeexp).evaluate(doc, XPathConstants.STRING);
				
			}

		} catch (Exception e) {
			// An exception thrown by the STRING fallback is not handled by the inner catch, so it
			// is also wrapped here.
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return myvalue;
	}
	
	/**
	 * Same as getNodeValue with isFile false, but without the string fallback. An expression that
	 * does not yield a node is wrapped in RuntimeException, and no match returns an empty string.
	 */
	public static String getNodeValueFromStream(String myfile, String nodeexp) {
		String myvalue = "";
		Node mynode = null;
		try {
			StringReader sr = new StringReader(myfile);
			

			DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(sr));
			XPath xPath = XPathFactory.newInstance().newXPath();

			mynode = (Node) xPath.compile(nodeexp).evaluate(doc, XPathConstants.NODE);
			if (mynode != null) {
				myvalue = mynode.getTextContent();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
			
		} 

		return myvalue;
	}
	
	
	

	/**
	 * Returns the text content of the first element in document order whose local-name() equals
	 * the given name, or an empty string if there is none. It matches on local-name() rather than
	 * on the qualified name.
	 */
	public static String getNodeValueNS(String myfile, String nodeexp) {
		String myvalue = "";
		Node mynode = null;
		try {
			nodeexp = "//*[local-name()='" + nodeexp + "']";
			StringReader sr = new StringReader(myfile);
			

			DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(sr));
			XPath xPath = XPathFactory.newInstance().newXPath();

			mynode = (Node) xPath.compile(nodeexp).evaluate(doc, XPathConstants.NODE);
			if (mynode != null) {
				myvalue = mynode.getTextContent();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
			
		} 

		return myvalue;
	}
	
	
	

	/**
	 * Serializes every node the expression selects and joins them. For example, //item over two
	 * item elements yields both elements' XML one after the other. No match gives an empty string,
	 * and failures are rethrown as RuntimeException.
	 */
	public static String getNodeListValue(String myfile, String nodelistexp, boolean isFile) {

		NodeList nl = null;
		try {
			Document doc;
			DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			if (isFile) {
				File f = new File(myfile);
				doc = dBuilder.parse(f);
			} else {
				StringReader sr = new StringReader(myfile);
				doc = dBuilder.parse(new InputSource(sr));
			}

			XPath xPath = XPathFactory.newInstance().newXPath();
			// A NODESET result keeps all matches in document order, unlike the getters, which keep
			// only the first.
			nl = (NodeList) xPath.compile(nodelistexp).evaluate(doc, XPathConstants.NODESET);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);

		}

		return nodeListToString(nl);

	}
	
	
	

	/**
	 * Replaces the text of the first node the expression selects with newvalue and returns the
	 * whole document serialized. Unlike the getters, this method handles any failure by printing
	 * it and returning myfile exactly as given, which is a path when isFile is true. That includes
	 * parse errors and an expression that matches nothing, where mynode is null and setTextContent
	 * throws.
	 */
	public static String setValue(String myfile, String nodeexp, String newvalue, boolean isFile) {

		NodeList nl = null;
		try {
			Document doc;
			DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			if (isFile) {
				File f = new File(myfile);
				doc = dBuilder.parse(f);
			} else {
				StringReader sr = new StringReader(myfile);
				doc = dBuilder.parse(new InputSource(sr));
			}
			XPath xPath = XPathFactory.newInstance().newXPath();

			Node mynode = (Node) xPath.compile(nodeexp).evaluate(doc, XPathConstants.NODE);

			// On an element, setTextContent removes all its children and puts a single text node
			// in their place, so any elements nested under the target are dropped.
			mynode.setTextContent(newvalue);

			// Taking the document's top-level children lets nodeListToString emit the root element
			// and any top-level comments or processing instructions in their original order.
			nl = doc.getChildNodes();
		} catch (Exception e) {
			System.out.println(e);
			return myfile;
		}

		return nodeListToString(nl);

	}
	
	
	

	/**
	 * String-only form of setValue with isFile false. On failure it likewise prints the error and
	 * returns the input XML unchanged.
	 */
	public static String setNodeParam(String myfile, String nodeexp, String newvalue) {

		NodeList nl = null;
		try {
			StringReader sr = new StringReader(myfile);
			

			DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(sr));
			XPath xPath = XPathFactory.newInstance().newXPath();

			Node mynode = (Node) xPath.compile(nodeexp).evaluate(doc, XPathConstants.NODE);

			mynode.setTextContent(newvalue);

			nl = doc.getChildNodes();
		} catch (Exception e) {
			System.out.println(e);
			return myfile;
		}

		return nodeListToString(nl);

	}

	
	/**
	 * Like setNodeParam, but nodeexp is a bare element name matched by local-name(), and the first
	 * matching element in document order receives the new text.
	 */
	public static String setNodeParamNS(String myfile, String nodeexp, String newvalue) {

		NodeList nl = null;
		try {
			StringReader sr = new StringReader(myfile);
			

			DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(sr));
			XPath xPath = XPathFactory.newInstance().newXPath();

			nodeexp = "//*[local-name()='" + nodeexp + "']";
			Node mynode = (Node) xPath.compile(nodeexp).evaluate(doc, XPathConstants.NODE);

			mynode.setTextContent(newvalue);

			nl = doc.getChildNodes();
		} catch (Exception e) {
			System.out.println(e);
			return myfile;
		}

		return nodeListToString(nl);

	}
	
	
	/**
	 * Sets the text of every node the expression selects. A non-empty newvalue wins. Otherwise the
	 * old text is wrapped in whichever of leftpad and rightpad are non-empty; for example, old
	 * "42" with leftpad "00" and an empty rightpad becomes "0042". With no new value and no
	 * padding, the text becomes an empty string, because tempvalue keeps its initial "". Errors
	 * are rethrown as RuntimeException.
	 */
	public static String setNodeParamPadding(String myfile, String nodeexp, String leftpad, String rightpad,
			String newvalue, boolean isFile) {

		NodeList nl = null;

		try {
			String tempvalue = "";
			String oldvalue = "";
			Node mynode;
			Document doc = null;
			DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			if (isFile) {
				File f = new File(myfile);
			doc = dBuilder.parse(f);
			} else {
				StringReader sr = new StringReader(myfile);
				doc = dBuilder.parse(new InputSource(sr));
			}

			

			XPath xPath = XPathFactory.newInstance().newXPath();

			NodeList mynodelist = (NodeList) xPath.compile(nodeexp).evaluate(doc, XPathConstants.NODESET);

			// A count other than one, including zero, takes the loop, where each node is padded
			// from its own old text. Zero matches leave the document as parsed.
			if (mynodelist.getLength() != 1) {
				for (int i = 0; i < mynodelist.getLength(); i++) {
					mynode = mynodelist.item(i);
					String mynodename = mynode.getNodeName();
					int nameind = mynodename.indexOf(":");
					if (nameind != -1) {
						mynodename = mynodename.substring(nameind + 1, mynodename.length());
					}
					oldvalue = mynode.getTextContent();
					if (newvalue != null && newvalue.length() > 0) {

						tempvalue = newvalue;

					} else if (leftpad != null && leftpad.length() > 0 && rightpad != null && rightpad.length() > 0) {
						tempvalue = leftpad + oldvalue + rightpad;

					} else if (leftpad != null && leftpad.length() > 0) {
						tempvalue = leftpad + oldvalue;

					} else if (rightpad != null && rightpad.length() > 0) {
						tempvalue = oldvalue + rightpad;

					}

					
					mynode.setTextContent(tempvalue);

					
				}
				nl = doc.getChildNodes();
			}

			else {
				// Exactly one match: the same value rules are applied to that single node.
				mynode = mynodelist.item(0);
				String mynodename = mynode.getNodeName();
				int nameind = mynodename.indexOf(":");
				if (nameind != -1) {
					mynodename = mynodename.substring(nameind + 1, mynodename.length());
				}

				oldvalue = mynode.getTextContent();

				if (newvalue != null && newvalue.length() > 0) {

					tempvalue = newvalue;

				}

				else if (leftpad != null && leftpad.length() > 0 && rightpad != null && rightpad.length() > 0) {
					tempvalue = leftpad + oldvalue + rightpad;

				}

				else if (leftpad != null && leftpad.length() > 0) {
					tempvalue = leftpad + oldvalue;

				} else if (rightpad != null && rightpad.length() > 0) {
					tempvalue = oldvalue + rightpad;

				}

				mynode.setTextContent(tempvalue);

				nl = doc.getChildNodes();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);

		}

		return nodeListToString(nl);

	}
	
	
	/**
	 * Copies values from a request document into a response document, driven by the mapping. Each
	 * line after the first is name[__index],name[__index],newvalue,leftpad,rightpad. The first
	 * column locates the source element in the request and the second locates the target in the
	 * response. The target receives newvalue if it is non-empty, otherwise the source text with
	 * any non-empty padding, otherwise the source text unchanged. Returns the serialized response.
	 */
	public static String setBatchNodeParamRRPadding(String mappingfile, boolean mFile, String myrequest, String myresponse,
			boolean isFile) {

		NodeList nl = null;
		try {
			 String tempvalue = "";
			    StringReader sr_req = null;
			    StringReader sr_rsp = null;
			    File f_req = null;
			    File f_rsp = null;
			    Document doc_req = null;
			    Document doc_rsp = null;
			    Reader mapping = null;

			    DocumentBuilderFactory dbFactory_req = newDocumentBuilderFactory();
			    DocumentBuilder dBuilder_req = dbFactory_req.newDocumentBuilder();
			    XPath xPath_req = XPathFactory.newInstance().newXPath();
			    
			    DocumentBuilderFactory dbFactory_rsp = newDocumentBuilderFactory();
			    DocumentBuilder dBuilder_rsp = dbFactory_rsp.newDocumentBuilder();
			    XPath xPath_rsp = XPathFactory.newInstance().newXPath();
			    
			    if (isFile) {
			    	f_req = new File(myrequest);
			    	f_rsp = new File(myresponse);
			    	doc_req = dBuilder_req.parse(f_req);
			    	doc_rsp = dBuilder_rsp.parse(f_rsp);
			    } else {
			    	// drop leading non-word characters before the first tag
			    	myrequest = myrequest.trim().replaceFirst("^([\\W]+)<","<");
			    	myresponse = myresponse.trim().replaceFirst("^([\\W]+)<","<");
			    	sr_req = new StringReader(myrequest);
			    	sr_rsp = new StringReader(myresponse);
			    	doc_req = dBuilder_req.parse(new InputSource(sr_req));
			    	doc_rsp = dBuilder_rsp.parse(new InputSource(sr_rsp));
			    }
			    
			    
			    // Set before the mapping is read, so a mapping with only a header, or with no
			    // applicable line, still returns the parsed response unchanged.
			    nl = doc_rsp.getChildNodes();
			    // mFile chooses between a path to the mapping and the mapping text itself, in the
			    // same way isFile does for the XML inputs.
			    if (mFile) {
		    		mapping = new FileReader(mappingfile);
		    	} else {
		    		mapping = new StringReader(mappingfile);
		    	}

			        BufferedReader br = null;

			        try {

			        	int i = 1;
			        	br = new BufferedReader(mapping);
					    String sCurrentLine;

					    while ((sCurrentLine = br.readLine()) != null) {
					    	
					    	// Every mapping line, header included, is echoed with its 1-based
					    	// number, which the error messages below reuse.
					    	System.out.println("myline" + i + ": " + sCurrentLine);
					    	
					    	// the first mapping line is a header
					    	if(i!=1) {
					    		// Each line has its own handler, so a malformed line is reported
					    		// with its number and skipped while later lines still run.
					    		// Examples are a line with fewer than five fields, which raises
					    		// ArrayIndexOutOfBoundsException, or a non-numeric index.
					    		try {
			        	
			        	// Limit -1 keeps trailing empty fields, so "a,b,,," splits into five
			        	// entries rather than two, leaving newvalue and both pads empty.
			        	String[] maparray = sCurrentLine.split(",", -1);
			        	String req_xpath = null;
			        	String rsp_xpath = null;
			        	int req_ind = 0;
			        	int rsp_ind = 0;
			        	// A suffix after "__" picks a zero-based position among the matches; for
			        	// example, "Amt__2" selects the third Amt element. No suffix and "__0"
			        	// both mean the first.
			        	if(maparray[0].contains("__")) {
			        		String[] req_parts =  maparray[0].split("__");
			        		req_xpath = "//*[local-name()='" + req_parts[0] + "']";
			        		req_ind = Integer.parseInt(req_parts[1]);
			        	} else {
			        		req_xpath = "//*[local-name()='" + maparray[0] + "']";
			        	}
			        	
			        	 if(maparray[1].contains("__")) {
			        		String[] rsp_parts =  maparray[1].split("__");
			        		rsp_xpath = "//*[local-name()='" + rsp_parts[0] + "']";
			        		rsp_ind = Integer.parseInt(rsp_parts[1]);
			        	} else {
			        		rsp_xpath = "//*[local-name()='" + maparray[1] + "']";
			        	}
			        	String newvalue = maparray[2];
			        	String leftpad = maparray[3];
						String rightpad = maparray[4];
					
			        	NodeList mynodelist_req = (NodeList) xPath_req.compile(req_xpath).evaluate(doc_req, XPathConstants.NODESET);
			        	NodeList mynodelist_rsp = (NodeList) xPath_rsp.compile(rsp_xpath).evaluate(doc_rsp, XPathConstants.NODESET);
			        	Node mynode_req = null;
			        	String oldvalue = "";				
						// An index past the end of the match list makes item return null, which is
						// then reported as a missing path.
						if(req_ind==0) {
							mynode_req = mynodelist_req.item(0);
						} else {
							mynode_req = mynodelist_req.item(req_ind);
						}
						if(mynode_req!=null) {
			        	
						oldvalue = mynode_req.getTextContent();
						
						// Example: an empty newvalue, leftpad "00", an empty rightpad and request
						// text "123" give "00123".
						if (newvalue != null && newvalue.length() > 0) {

							tempvalue = newvalue;

						} else if (leftpad != null && leftpad.length() > 0 && rightpad != null && rightpad.length() > 0) {
							tempvalue = leftpad + oldvalue + rightpad;

						} else if (leftpad != null && leftpad.length() > 0) {
							tempvalue = leftpad + oldvalue;

						} else if (rightpad != null && rightpad.length() > 0) {
							tempvalue = oldvalue + rightpad;

						} else {
						// Without a new value or padding, the request text is copied unchanged
						// into the response.
						tempvalue = oldvalue;	
						}
						
						Node mynode_rsp = null;
						if(rsp_ind==0) {
							mynode_rsp = mynodelist_rsp.item(0);
						} else {
							mynode_rsp = mynodelist_rsp.item(rsp_ind);
						}
						if(mynode_rsp!=null) {
						mynode_rsp.setTextContent(tempvalue);
						nl = doc_rsp.getChildNodes();
						} else {
							// A missing target only logs the problem; the response is left as it
							// was for this line.
							System.out.println("Parsing Error: rsp path: " + rsp_xpath + " doesn't exist, ignore the magic passing...");
						}
					     
				
						} else {
						System.out.println("Parsing Error: req path: " + req_xpath + " doesn't exist, ignore the magic passing...");
						}
					    		} catch (Exception e) {
					    			System.out.println("Parsing Error: mapping line " + i + ": " + e + ", ignore the magic passing...");
					    		}
					    	}

					    	
							i++;
			        	
			        }
			        
					} catch (Exception e) {
						// Rethrowing here lets the finally block close the reader before the outer
						// handler wraps the exception. Closing the BufferedReader also closes the
						// underlying mapping reader.
						throw e;
					} finally {
						try {
							if (br != null)br.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

			 } catch (Exception e) {
						 e.printStackTrace();
						 throw new RuntimeException(e);
					 }
			
		return nodeListToString(nl);

	}

	
/**
 * Single-document form: the mapping's first column locates an element in the request, and fields
 * at indexes 2 to 4 give newvalue, leftpad and rightpad, with the same rules as
 * setBatchNodeParamRRPadding. The request itself is modified and returned serialized.
 */
public static String setBatchNodeParamPadding(String mappingfile, boolean mFile, String myrequest,
	    		boolean isFile) {
	        NodeList nl = null;
	        try {
	            String tempvalue = "";
	            Reader mapping = null;
	            

	            StringReader sr_req = null;
	            Document doc_req = null;
	            File f_req = null;
	           

	             DocumentBuilderFactory dbFactory_req = newDocumentBuilderFactory();
	             DocumentBuilder dBuilder_req = dbFactory_req.newDocumentBuilder();
	           

	            if (isFile) {
	                f_req = new File(myrequest);
	                doc_req = dBuilder_req.parse(f_req);
	               
	            } else {
	            	// Text before the first '<' made only of non-word characters is dropped after
	            	// trimming; for example, "-- <root/>" becomes "<root/>". A leading "<?xml" is
	            	// left as is, because the '?' is followed by a word character rather than '<'.
	            	myrequest = myrequest.trim().replaceFirst("^([\\W]+)<","<");
	                sr_req = new StringReader(myrequest);
	                doc_req = dBuilder_req.parse(new InputSource(sr_req));
	               
	            }
	            // Set before the loop, so if no mapping line applies, the request is returned as
	            // parsed.
	            nl = doc_req.getChildNodes();
	            if (mFile) {
	                mapping = new FileReader(mappingfile);
	            } else {
	                mapping = new StringReader(mappingfile);
	            }
	            XPath xPath_req = XPathFactory.newInstance().newXPath();
	            
	    
				BufferedReader br = null;

				try {

					int i = 1;
						
					br = new BufferedReader(mapping);	    	
					String sCurrentLine;
					 while ((sCurrentLine = br.readLine()) != null) {
					    	
					    	System.out.println("myline" + i + ": " + sCurrentLine);
					        if(i!=1) {
					        	try {
					        	
					        	// A line needs at least five fields here; with fewer, reading the
					        	// padding fields fails and the line is skipped.
					        	String[] maparray = sCurrentLine.split(",", -1);
					        	String req_xpath = null;
					        	int req_ind = 0;
					        	
					        	if(maparray[0].contains("__")) {
					        		String[] req_parts =  maparray[0].split("__");
					        		req_xpath = "//*[local-name()='" + req_parts[0] + "']";
					        		req_ind = Integer.parseInt(req_parts[1]);
					        	} else {
					        		req_xpath = "//*[local-name()='" + maparray[0] + "']";
					        	}
					        	
					        
					        	String newvalue = maparray[2];
					        	String leftpad = maparray[3];
					        	String rightpad = maparray[4];
								
								NodeList mynodelist_req = (NodeList) xPath_req.compile(req_xpath).evaluate(doc_req, XPathConstants.NODESET);
					        	Node mynode_req = null;
					        	String oldvalue = "";				
								if(req_ind==0) {
									mynode_req = mynodelist_req.item(0);
								} else {
									mynode_req = mynodelist_req.item(req_ind);
								}
								if(mynode_req!=null) {
					        	
								oldvalue = mynode_req.getTextContent();
								
								if (newvalue != null && newvalue.length() > 0) {

									tempvalue = newvalue;

								} else if (leftpad != null && leftpad.length() > 0 && rightpad != null && rightpad.length() > 0) {
									tempvalue = leftpad + oldvalue + rightpad;

								} else if (leftpad != null && leftpad.length() > 0) {
									tempvalue = leftpad + oldvalue;

								} else if (rightpad != null && rightpad.length() > 0) {
									tempvalue = oldvalue + rightpad;

								} else {
								tempvalue = oldvalue;	
								}
						
								// The target's children are replaced by a single text node, so
								// nested markup under it is flattened even when the value is
								// unchanged.
								mynode_req.setTextContent(tempvalue);
								nl = doc_req.getChildNodes();
							 
					        } else {
								System.out.println("Parsing Error: req path: " + req_xpath + " doesn't exist, ignore the magic passing...");
								}
					        	} catch (Exception e) {
					        		System.out.println("Parsing Error: mapping line " + i + ": " + e + ", ignore the magic passing...");
					        	}
					        }
					        i++;
					    	
					    };

					    
					} catch (Exception e) {
						throw e;
					} finally {
						try {
							if (br != null)br.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
	              
	          
				 } catch (Exception e) {
	   						 e.printStackTrace();
	   						 throw new RuntimeException(e);
	   					 }
					
	   		return nodeListToString(nl);

	   	}
	
	
	
	
/**
 * Simplest batch form: each line after the header is name[__index],newvalue. A non-empty newvalue
 * replaces the text of the located request element, and an empty one writes the existing text
 * back. Returns the modified request serialized.
 */
public static String setBatchNodeParam(String mappingfile, boolean mFile, String myrequest,
	    		boolean isFile) {
	        NodeList nl = null;
	        try {
	        
	            String tempvalue = "";
	            Reader mapping = null;
	            

	            StringReader sr_req = null;
	            Document doc_req = null;
	            File f_req = null;
	           

	             DocumentBuilderFactory dbFactory_req = newDocumentBuilderFactory();
	             DocumentBuilder dBuilder_req = dbFactory_req.newDocumentBuilder();
	           

	            if (isFile) {
	                f_req = new File(myrequest);
	                doc_req = dBuilder_req.parse(f_req);
	               
	            } else {
	            	myrequest = myrequest.trim().replaceFirst("^([\\W]+)<","<");
	                sr_req = new StringReader(myrequest);
	                doc_req = dBuilder_req.parse(new InputSource(sr_req));
	               
	            }
	            nl = doc_req.getChildNodes();
	            if (mFile) {
	                mapping = new FileReader(mappingfile);
	            } else {
	                mapping = new StringReader(mappingfile);
	            }
	            XPath xPath_req = XPathFactory.newInstance().newXPath();
	            
	    
				BufferedReader br = null;

				try {

					int i = 1;
						
					br = new BufferedReader(mapping);	    	
					String sCurrentLine;
					 while ((sCurrentLine = br.readLine()) != null) {
					    	
					    	System.out.println("myline" + i + ": " + sCurrentLine);
					        if(i!=1) {
					        	try {
					        	
					        	String[] maparray = sCurrentLine.split(",", -1);
					        	String req_xpath = null;
					        	int req_ind = 0;
					        	
					        	if(maparray[0].contains("__")) {
					        		String[] req_parts =  maparray[0].split("__");
					        		req_xpath = "//*[local-name()='" + req_parts[0] + "']";
					        		req_ind = Integer.parseInt(req_parts[1]);
					        	} else {
					        		req_xpath = "//*[local-name()='" + maparray[0] + "']";
					        	}
					        	
					        
					        	// Only two fields are needed here; a line without a comma fails at
					        	// this index and is skipped.
					        	String newvalue = maparray[1];
					        	
								
								NodeList mynodelist_req = (NodeList) xPath_req.compile(req_xpath).evaluate(doc_req, XPathConstants.NODESET);
					        	Node mynode_req = null;
					        	String oldvalue = "";				
								if(req_ind==0) {
									mynode_req = mynodelist_req.item(0);
								} else {
									mynode_req = mynodelist_req.item(req_ind);
								}
								if(mynode_req!=null) {
					        	
								oldvalue = mynode_req.getTextContent();
								
								if (newvalue != null && newvalue.length() > 0) {

									tempvalue = newvalue;

								} else {
								tempvalue = oldvalue;	
								}
						
								mynode_req.setTextContent(tempvalue);
								nl = doc_req.getChildNodes();
							 
					        } else {
								System.out.println("Parsing Error: req path: " + req_xpath + " doesn't exist, ignore the magic passing...");
								}
					        	} catch (Exception e) {
					        		System.out.println("Parsing Error: mapping line " + i + ": " + e + ", ignore the magic passing...");
					        	}
					        }
					        i++;
					    	
					    };

					    
					} catch (Exception e) {
						throw e;
					} finally {
						try {
							if (br != null)br.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
	              
	          
				 } catch (Exception e) {
	   						 e.printStackTrace();
	   						 throw new RuntimeException(e);
	   					 }
					
	   		return nodeListToString(nl);

	   	}
	
	
		/**
		 * Like setBatchNodeParamRRPadding, but elements are located by attribute value instead of
		 * by name. The mapping columns are request value, response value, newvalue, leftpad and
		 * rightpad, and attr names the attribute compared in both documents. On each side, the
		 * first element in document order whose attr equals the column value is used.
		 */
		public static String setBatchNodeParamByAttrRRPadding(String mappingfile, boolean mFile, String attr, String myrequest, String myresponse,
				boolean isFile) {

			NodeList nl = null;
			try {
				 String tempvalue = "";
				    StringReader sr_req = null;
				    StringReader sr_rsp = null;
				    File f_req = null;
				    File f_rsp = null;
				    
				    Document doc_req = null;
				    Document doc_rsp = null;
				    Reader mapping = null;
				    
				    
				    
				             DocumentBuilderFactory dbFactory_req = newDocumentBuilderFactory();
				             DocumentBuilder dBuilder_req = dbFactory_req.newDocumentBuilder();
				            
				             DocumentBuilderFactory dbFactory_rsp = newDocumentBuilderFactory();
				             DocumentBuilder dBuilder_rsp = dbFactory_rsp.newDocumentBuilder();
				             XPathFactory.newInstance().newXPath();
				  
				    
				    if (isFile) {
				    	f_req = new File(myrequest);
				    	f_rsp = new File(myresponse);
				    	doc_req = dBuilder_req.parse(f_req);
				    	doc_rsp = dBuilder_rsp.parse(f_rsp);
				    } else {
				    	myrequest = myrequest.trim().replaceFirst("^([\\W]+)<","<");
				    	myresponse = myresponse.trim().replaceFirst("^([\\W]+)<","<");
				    	sr_req = new StringReader(myrequest);
				    	sr_rsp = new StringReader(myresponse);
				    	doc_req = dBuilder_req.parse(new InputSource(sr_req));
				    	doc_rsp = dBuilder_rsp.parse(new InputSource(sr_rsp));
				    }
				    
				    nl = doc_rsp.getChildNodes();
				    if (mFile) {
				    	mapping = new FileReader(mappingfile);
				    } else {
				    	mapping = new StringReader(mappingfile);
				    }

				        BufferedReader br = null;

				        try {

				        	int i = 1;
				        	
					        
				        	br = new BufferedReader(mapping);	    	
							String sCurrentLine;
							 while ((sCurrentLine = br.readLine()) != null) {
							    	
							    	System.out.println("myline" + i + ": " + sCurrentLine);
					
						        
						        if(i!=1) {
						        	try {
						        	String[] maparray = sCurrentLine.split(",", -1);
						        	String req_attr = maparray[0];
						        	String rsp_attr = maparray[1];
						        	
				            	    Node node_req = null;
				                   
								             // getElementsByTagName("*") lists every element of
								             // the request in document order, so the scan stops at
								             // the first match.
								             NodeList nodeList_req = doc_req.getElementsByTagName("*");
								            
						                for (int s = 0; s < nodeList_req.getLength(); s++) {

						                    node_req = nodeList_req.item(s);
						                    
						                    
						                    Element tempe_req = (Element)node_req;
						                    	  if (node_req.getNodeType() == Node.ELEMENT_NODE && (tempe_req.getAttribute(attr).equals(req_attr))) {
						                    	   System.out.println(tempe_req.getNodeName());
						                    	   
						                    	   break;
						                    	  }
						                }
						                // If the scan ran to the end without a match, node_req
						                // still holds the last element visited, so it is checked
						                // once more and cleared. A document with no elements
						                // leaves it null.
						                if (node_req != null && !((Element) node_req).getAttribute(attr).equals(req_attr)) node_req = null;
						                
						                NodeList nodeList_rsp = doc_rsp.getElementsByTagName("*");
						                Node node_rsp = null;

						                for (int n = 0; n < nodeList_rsp.getLength(); n++) {

						                    node_rsp = nodeList_rsp.item(n);
		
		
						                   Element tempe_rsp = (Element)node_rsp;
						                    	  if (node_rsp.getNodeType() == Node.ELEMENT_NODE && (tempe_rsp.getAttribute(attr).equals(rsp_attr))) {
						                    	   System.out.println(tempe_rsp.getNodeName());
						                    	   break;
						                    	  }
						                } 
						                // The same end-of-scan check as for the request, so
						                // node_rsp is non-null only when it carries the wanted
						                // attribute value.
						                if (node_rsp != null && !((Element) node_rsp).getAttribute(attr).equals(rsp_attr)) node_rsp = null;
						                
						        	String newvalue = maparray[2];
						        	String leftpad = maparray[3];
						        	String rightpad = maparray[4];
							    
						        	Node mynode_req = node_req;
						        	String oldvalue = "";				
						            
						        	if(mynode_req!=null) {
									oldvalue = mynode_req.getTextContent();
									
									if (newvalue != null && newvalue.length() > 0) {

										tempvalue = newvalue;

									} else if (leftpad != null && leftpad.length() > 0 && rightpad != null && rightpad.length() > 0) {
										tempvalue = leftpad + oldvalue + rightpad;

									} else if (leftpad != null && leftpad.length() > 0) {
										tempvalue = leftpad + oldvalue;

									} else if (rightpad != null && rightpad.length() > 0) {
										tempvalue = oldvalue + rightpad;

									} else {
									tempvalue = oldvalue;	
									}
									
						        	Node mynode_rsp = node_rsp;
						        	
									
							    	
									if(mynode_rsp!=null) {
								
									mynode_rsp.setTextContent(tempvalue);
									nl = doc_rsp.getChildNodes();
									} else {
										System.out.println("Parsing Error: rsp path: " + rsp_attr + " doesn't exist, ignore the magic passing...");
									}
						             
						    
									} else {
									// A request element is required even when newvalue is given;
									// without one, the line changes nothing in the response.
									System.out.println("Parsing Error: req attr: " + req_attr + " doesn't exist, ignore the magic passing...");
									}
						        	} catch (Exception e) {
						        		System.out.println("Parsing Error: mapping line " + i + ": " + e + ", ignore the magic passing...");
						        	}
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

				 } catch (Exception e) {
							 e.printStackTrace();
							 throw new RuntimeException(e);
						 }
				
			return nodeListToString(nl);

		}
	
	/**
	 * Single-document attribute form: each line gives an attribute value, then newvalue, leftpad
	 * and rightpad at indexes 2 to 4. The first element whose attr matches receives the computed
	 * text, and the modified request is returned serialized.
	 */
	public static String setBatchNodeParamByAttrPadding(String mappingfile, boolean mFile, String attr, String myrequest,
	    		boolean isFile) {
	        NodeList nl = null;
	        try {
	            String tempvalue = "";
	            Reader mapping = null;
	            

	            StringReader sr_req = null;
	            Document doc_req = null;
	            File f_req = null;
	           

	             DocumentBuilderFactory dbFactory_req = newDocumentBuilderFactory();
	             DocumentBuilder dBuilder_req = dbFactory_req.newDocumentBuilder();
	           

	            if (isFile) {
	                f_req = new File(myrequest);
	                doc_req = dBuilder_req.parse(f_req);
	               
	            } else {
	            	myrequest = myrequest.trim().replaceFirst("^([\\W]+)<","<");
	                sr_req = new StringReader(myrequest);
	                doc_req = dBuilder_req.parse(new InputSource(sr_req));
	               
	            }
	            nl = doc_req.getChildNodes();
	            if (mFile) {
	                mapping = new FileReader(mappingfile);
	            } else {
	                mapping = new StringReader(mappingfile);
	            }
	            XPathFactory.newInstance().newXPath();
	            
	    
				BufferedReader br = null;

				try {

					int i = 1;
		        	
			        
		        	br = new BufferedReader(mapping);	    	
					String sCurrentLine;
					 while ((sCurrentLine = br.readLine()) != null) {
					    	
					    	System.out.println("myline" + i + ": " + sCurrentLine);
			
				        
				        if(i!=1) {
				        	try {
				        	

				        	String[] maparray = sCurrentLine.split(",", -1);
				        	String req_attr = maparray[0];
				        	
		            	    Node node_req = null;
		                   
						             NodeList nodeList_req = doc_req.getElementsByTagName("*");
						            
				                for (int s = 0; s < nodeList_req.getLength(); s++) {

				                    node_req = nodeList_req.item(s);
				                    
				                    
				                    Element tempe_req = (Element)node_req;
				                    	  if (node_req.getNodeType() == Node.ELEMENT_NODE && (tempe_req.getAttribute(attr).equals(req_attr))) {
				                    	   System.out.println(tempe_req.getNodeName());
				                    	   
				                    	   break;
				                    	  }
				                }
				                // Clears node_req when the scan finished without finding the
				                // value, as in the request/response variant.
				                if (node_req != null && !((Element) node_req).getAttribute(attr).equals(req_attr)) node_req = null;
				                
				        	String newvalue = maparray[2];
				        	String leftpad = maparray[3];
				        	String rightpad = maparray[4];
					    
				        	Node mynode_req = node_req;
				        	String oldvalue = "";
				        	
				        	// When no element matches, oldvalue stays empty. The value is still
				        	// computed and printed, but it is written only when a node was found.
				        	if(mynode_req!=null) oldvalue = mynode_req.getTextContent();
							
							if (newvalue != null && newvalue.length() > 0) {

								tempvalue = newvalue;

							} else if (leftpad != null && leftpad.length() > 0 && rightpad != null && rightpad.length() > 0) {
								tempvalue = leftpad + oldvalue + rightpad;

							} else if (leftpad != null && leftpad.length() > 0) {
								tempvalue = leftpad + oldvalue;

							} else if (rightpad != null && rightpad.length() > 0) {
								tempvalue = oldvalue + rightpad;

							} else {
							tempvalue = oldvalue;	
							}
							
							System.out.println("tempvalue: "+tempvalue);
							
							if(mynode_req!=null) {
							mynode_req.setTextContent(tempvalue);
							nl = doc_req.getChildNodes();
							} else {
								System.out.println("Parsing Error: req attr: " + req_attr + " doesn't exist, ignore the magic passing...");
							}
				             
				    
						    					
				        	} catch (Exception e) {
				        		System.out.println("Parsing Error: mapping line " + i + ": " + e + ", ignore the magic passing...");
				        	}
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
				
	          
				 } catch (Exception e) {
	   						 e.printStackTrace();
	   						 throw new RuntimeException(e);
	   					 }
					
	   		return nodeListToString(nl);

	   	}
	
	
	/**
	 * Attribute form of setBatchNodeParam: each line is attribute value,newvalue. The first
	 * element whose attr equals the value receives newvalue, or keeps its current text when
	 * newvalue is empty.
	 */
	public static String setBatchNodeParamByAttr(String mappingfile, boolean mFile, String attr, String myrequest,
	    		boolean isFile) {
	        NodeList nl = null;
	        try {
	            String tempvalue = "";
	            Reader mapping = null;
	            

	            StringReader sr_req = null;
	            Document doc_req = null;
	            File f_req = null;
	           

	             DocumentBuilderFactory dbFactory_req = newDocumentBuilderFactory();
	             DocumentBuilder dBuilder_req = dbFactory_req.newDocumentBuilder();
	           

	            if (isFile) {
	                f_req = new File(myrequest);
	                doc_req = dBuilder_req.parse(f_req);
	               
	            } else {
	            	myrequest = myrequest.trim().replaceFirst("^([\\W]+)<","<");
	                sr_req = new StringReader(myrequest);
	                doc_req = dBuilder_req.parse(new InputSource(sr_req));
	               
	            }
	            nl = doc_req.getChildNodes();
	            if (mFile) {
	                mapping = new FileReader(mappingfile);
	            } else {
	                mapping = new StringReader(mappingfile);
	            }
	            XPathFactory.newInstance().newXPath();
	            
	    
				BufferedReader br = null;

				try {

					int i = 1;
		        	
			        
		        	br = new BufferedReader(mapping);	    	
					String sCurrentLine;
					 while ((sCurrentLine = br.readLine()) != null) {
					    	
					    	System.out.println("myline" + i + ": " + sCurrentLine);
			
				        
				        if(i!=1) {
				        	try {
				        	String[] maparray = sCurrentLine.split(",", -1);
				        	String req_attr = maparray[0];
				        	
		            	    Node node_req = null;
		                   
						             NodeList nodeList_req = doc_req.getElementsByTagName("*");
						            
				                for (int s = 0; s < nodeList_req.getLength(); s++) {

				                    node_req = nodeList_req.item(s);
				                    
				                    
				                    Element tempe_req = (Element)node_req;
				                    	  if (node_req.getNodeType() == Node.ELEMENT_NODE && (tempe_req.getAttribute(attr).equals(req_attr))) {
				                    	   System.out.println(tempe_req.getNodeName());
				                    	   
				                    	   break;
				                    	  }
				                }
				                // Without this check, a failed scan would leave the document's
				                // last element selected and overwrite it.
				                if (node_req != null && !((Element) node_req).getAttribute(attr).equals(req_attr)) node_req = null;
				                
				        	String newvalue = maparray[1];
				        	
				        	Node mynode_req = node_req;
				        	String oldvalue = "";
				        	if(mynode_req!=null) {
				        		oldvalue = mynode_req.getTextContent();
				        	}
	
							
							if (newvalue != null && newvalue.length() > 0) {

								tempvalue = newvalue;

							} else {
							tempvalue = oldvalue;	
							}
							
							System.out.println("tempvalue: "+tempvalue);
							
							if(mynode_req!=null) {
							mynode_req.setTextContent(tempvalue);
							nl = doc_req.getChildNodes();
							} else {
								System.out.println("Parsing Error: req attr: " + req_attr + " doesn't exist, ignore the magic passing...");
							}
				    
						    					
				        	} catch (Exception e) {
				        		System.out.println("Parsing Error: mapping line " + i + ": " + e + ", ignore the magic passing...");
				        	}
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
				
	          
				 } catch (Exception e) {
	   						 e.printStackTrace();
	   						 throw new RuntimeException(e);
	   					 }
					
	   		return nodeListToString(nl);

	   	}
	
	
	/**
	 * Serializes the document's top-level children. nodeListToString runs twice, once for the log
	 * line and once for the result, so the XML appears on standard output three times per call.
	 */
	public static String getXMLBody(Document doc) throws XPathExpressionException {

		NodeList nl = doc.getChildNodes();

		System.out.println("xmlResult:  " + nodeListToString(nl));
		return nodeListToString(nl);
	}

	/**
	 * Runs the attribute batch update against a mapping file and an XML file at fixed local paths,
	 * matching on the attribute num, and prints the resulting XML.
	 */
	public static void main(String[] args) {
	System.out.println(setBatchNodeParamByAttr("c:\\temp\\iso_input.txt",true,"num","c:\\temp\\BAFES_200.xml",true));

}
}
