/*
 * Decodes TLV data given as hex text, with each byte as two hex characters, into tag, length and
 * value entries, and builds XML or TLV hex again from them. Each decoder reads a one- or two-byte
 * tag, a short or long-form length and a value of that many bytes. The EMV and ELF variants also
 * record a nesting level and recurse into entries whose first tag byte has bit 0x20 set. createXML
 * turns that flat, level-tagged list back into a nested DOM tree, naming elements through getTag,
 * and the encodingTLV overloads join tag, length and value back into hex. Every method is static
 * and there are no fields, so calls share no state.
 */
package com.obvelor.citi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Example implementation of a TLV handler. TLV stands for Tag Length Value. 
 * Constructs an XML representation of TLV packets. Includes methods for creating 
 * and decoding an XML representation of TLV formatted messages.
 *
 */
public class TLVHandler {

    /**
     * Collects the tag and value of each decoded TLV entry into a Map.
     *
     * @param data list of decoded TLV entries (tag, length, value)
     * @return Map<String,String> tag to value
     */

    public static Map<String, String> decodingTLV(final List<?> data) {
        // Entries must be String arrays of at least three elements, or the cast throws
        // ClassCastException. Index 0 is the tag and index 2 the value, so the length at index 1
        // is dropped. A tag seen twice keeps the later value, and HashMap gives no key order.
        final Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < data.size(); i++) {
            final String[] item = (String[])data.get(i);
            map.put(item[0], item[2]);
        }
        return map;
    }

    /**
     * Extracts TLV data from passed-in parameter and returns it back in a List.
     *
     * @param ss the TLV-encoded data
     * @return List<String[]> extracted entries as tag, length, value
     */
    public static List<String[]> decodingTLV(final String ss) {
        // Each byte is two hex characters, so an odd count cannot be whole bytes. Null and odd
        // input are rejected before parsing, while an empty string yields an empty list.
        if (ss == null || ss.length() % 2 != 0) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }

        final List<String[]> list = new ArrayList<String[]>();
        int i = 0;
        // i is the read position in hex characters. Every step below advances it past what it
        // consumed, so the loop ends exactly at the end of well-formed input.
        while (i < ss.length()) {
            try {
                String tag = ss.substring(i, i + 2);
                i += 2;
                // For input 9F0206000000001234 the first byte 9F has low bits 1F, so the tag
                // becomes 9F02. The length byte 06 then gives 6 bytes, which are the 12 characters
                // 000000001234.
                final int firstByte = Integer.parseInt(tag, 16);
                // low five bits all set: the tag continues in the next byte
                if ((firstByte & 0x1F) == 0x1F) {
                    // Only one further byte is appended, so tags here are at most four hex
                    // characters.
                    tag += ss.substring(i, i + 2);
                    i += 2;
                }
                String len = ss.substring(i, i + 2);
                i += 2;
                // In short form this byte is the length itself, counted in bytes, not characters.
                int ilen = Integer.parseInt(len, 16);
                // long form: the first byte gives the number of length bytes
                if (ilen > 128) {
                    // For a length field 81C8, ilen is 0x81 = 129, so one more byte follows. len
                    // becomes 81C8 and the length is parsed from C8, giving 200 bytes. The stored
                    // len keeps the leading count byte.
                    final int lengthOfLength = ilen - 128;
                    len += ss.substring(i, i + lengthOfLength * 2);
                    i += lengthOfLength * 2;
                    ilen = Integer.parseInt(len.substring(2), 16);
                }
                // Lengths count bytes, so the slice is ilen * 2 characters. A length running past
                // the end of the input raises IndexOutOfBoundsException, which is reported below
                // as a field error.
                final String value = ss.substring(i, i + ilen * 2);
                i += ilen * 2;
                System.out.println("tag:" + tag + " len:" + len + " value:"
                        + value);
                // Entries are stored flat in input order. TLV nested inside a value stays as raw
                // hex.
                list.add(new String[] { tag, len, value });
            } catch (final NumberFormatException e) {
                // Non-hex characters in a tag or length fail in Integer.parseInt. Both kinds of
                // failure are rethrown unchecked, with the original exception as the cause.
                throw new RuntimeException("Error parsing number", e);
            } catch (final IndexOutOfBoundsException e) {
                throw new RuntimeException("Error processing field", e);
            }
        }
        return list;
    }


    /**
     * Example implementation for generating and returning an XML representation 
     * of TLV formatted messages. 
     *
     * @param aDoc context of the XML message
     * @param ss the TLV data
     * @return XML message of TLV message pieces
     */    
    
    public static Document decodingTLV_XML(final String ss, final Document aDoc) {
        if (ss == null || ss.length() % 2 != 0) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }
        // A Document with no root gets a TLV_Message root. An existing root is reused, so repeated
        // calls on one document add to the same element. aDoc must not be null.
        if (aDoc.getDocumentElement() == null) {
            aDoc.appendChild(aDoc.createElement("TLV_Message"));
        }
        final List<String[]> list = new ArrayList<String[]>();
        int i = 0;
        while (i < ss.length()) {
            try {
                String tag = ss.substring(i, i + 2);
                i += 2;
                final int firstByte = Integer.parseInt(tag, 16);
                if ((firstByte & 0x1F) == 0x1F) {
                    tag += ss.substring(i, i + 2);
                    i += 2;
                }
                String len = ss.substring(i, i + 2);
                i += 2;
                int ilen = Integer.parseInt(len, 16);
                if (ilen > 128) {
                    final int lengthOfLength = ilen - 128;
                    // Unlike decodingTLV(String), len is replaced here by the length bytes alone,
                    // so 81C8 is kept as C8 and written that way in the length attribute.
                    len = ss.substring(i, i + lengthOfLength * 2);
                    i += lengthOfLength * 2;
                    ilen = Integer.parseInt(len, 16);
                }
                final String value = ss.substring(i, i + ilen * 2);
                i += ilen * 2;
                System.out.println("tag:" + tag + " len:" + len + " value:"
                        + value);
                list.add(new String[]{tag, len, value});

                //XML Handling start
                Element node = aDoc.createElement("TLV_" + tag);
                // The element holds the raw hex of the value, and that includes constructed
                // entries whose children are also decoded below.
                node.setTextContent(value);
                Attr attr1 = aDoc.createAttribute("length");
                attr1.setValue(String.valueOf(len));
                node.setAttributeNode(attr1);
                // Every element at any depth is appended directly under the document root. Nesting
                // shows only in element order: a constructed entry is followed by its children.
                aDoc.getDocumentElement().appendChild(node);
                
                // Bit 0x20 of the first tag byte marks a constructed entry whose value is itself
                // TLV. The recursive call parses that value into the same document.
                if ((firstByte & 0x20) != 0){
                	decodingTLV_XML(value,aDoc);
                }
            } catch (final NumberFormatException e) {
                throw new RuntimeException("Error parsing number", e);
            } catch (final IndexOutOfBoundsException e) {
                throw new RuntimeException("Error processing field", e);
            }
        }


        // The same document that was passed in is returned, now holding the new elements.
        return aDoc;
    }


    /**
     * Decodes one entry per call and leaves the rest of ss to recursion, appending entries of
     * level, tag, length and display value to alist. alist is both modified and returned. level is
     * the depth given to entries found in ss, and main starts it at 1. A constructed entry's value
     * is decoded at level + 1 before its following siblings, so each child comes right after its
     * parent, which is the order createXML depends on. Each sibling adds one nested call, so
     * recursion depth grows with the entry count.
     */
    public static List<String[]> decodingTLV_EMV(final String ss, List<String[]> alist, int level) throws Exception {
        if (ss == null || ss.length() % 2 != 0) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }

        int i = 0;
        int iparentdatalength=ss.length();
        int ichilddatalength=0;
        while (i < ss.length() ) {
            try {
            	System.out.println("data inbound:"+ss+", total length is:"+ss.length());
                String tag = ss.substring(i, i + 2);
                i += 2;
                final int firstByte = Integer.parseInt(tag, 16);
                if ((firstByte & 0x1F) == 0x1F) {
                    tag += ss.substring(i, i + 2);
                    i += 2;
                }
                String len = ss.substring(i, i + 2);
                i += 2;
                int ilen = Integer.parseInt(len, 16);
                if (ilen > 128) {
                    final int lengthOfLength = ilen - 128;
                    // As in decodingTLV_XML, len keeps only the length bytes, without the
                    // long-form count byte.
                    len = ss.substring(i, i + lengthOfLength * 2);
                    i += lengthOfLength * 2;
                    ilen = Integer.parseInt(len, 16);
                }
                final String value = ss.substring(i, i + ilen * 2);
                i += ilen * 2;
                String printableValue=value;
                // Values of two or three bytes (four or six hex characters, since lengths are
                // even) are replaced by Converter.convertHexToString's result when that is not
                // null. All other values keep their hex. On success the conversion runs twice.
                if (value.length()<=6 && value.length()>2){
                	if (Converter.convertHexToString(value)!=null)
                		printableValue=Converter.convertHexToString(value);
                }
                else{
                	printableValue=value;
                }
                System.out.println("level:"+level+"tag:" + tag + " len:" + len + " value:"
                        + printableValue);

                // The layout differs from decodingTLV(String): index 0 is the level as decimal
                // text, and index 3 holds the display value rather than always the raw hex.
                alist.add(new String[]{String.valueOf(level),tag,len,printableValue});

                String leftoverData="";
                int templ= i;
                int originallength=ss.length() ;
                ichilddatalength=originallength-templ;
                System.out.println("current length is:"+i);
                System.out.println("templ:"+templ+", inputlength:"+originallength);
                // When the entry ends exactly at the end of ss, no siblings remain and control
                // falls through to the constructed check below.
                if (originallength == templ){
                	System.out.println("length equal");
                }
                else if (originallength > templ){

                	// The remaining characters are the following siblings at this level. For ss
                	// 5A0212349F0201AB, the first entry 5A with value 1234 ends at i = 8, and
                	// 9F0201AB is passed on to be decoded at the same level.
                	leftoverData=ss.substring(templ,originallength);
                	System.out.println("--currentLeftover--:"+leftoverData);
                	System.out.println("~~~handling left over data~~~");
                	// The child call must come before the leftover call so that children are
                	// listed directly after their parent and before its siblings.
                	if ((firstByte & 0x20) != 0)
                		alist=decodingTLV_EMV(value,alist,level+1);
                	alist=decodingTLV_EMV(leftoverData,alist,level);
                	System.out.println("~~~out from handling left over data~~~");
                	// Adding the leftover length moves i to ss.length(). The break then ends the
                	// loop, because the recursive call has already consumed the rest.
                	i+=leftoverData.length();
                	System.out.println("first length****currentlength:"+i+", total length:"+ss.length()+"****");
                	break;
                }
                if ((firstByte & 0x20) != 0){
                	//call itself again
                	System.out.println("currently value is:"+value);
                	// level is raised in place. The loop ends right after, so the change only
                	// affects this nested call.
                	level+=1;
                	alist=decodingTLV_EMV(value,alist,level);
                }
                else{
                	System.out.println("skip processing data:"+value);
                }
           
                // Setting i to the end stops the loop after this single trailing entry, whether or
                // not it was constructed.
                i=ss.length(); 

                System.out.println("****currentlength:"+i+", total length:"+ss.length()+"****");
            } catch (final NumberFormatException e) {
                // RuntimeExceptions from nested calls are not NumberFormatException or
                // IndexOutOfBoundsException, so they pass through these handlers unchanged.
                throw new RuntimeException("Error parsing number", e);
            } catch (final IndexOutOfBoundsException e) {
                throw new RuntimeException("Error processing field", e);
            }
        }

        return alist;
    }

  /**
   * Reads the first entry exactly as decodingTLV_EMV does, with the same level, tag, length and
   * display-value entries. Every recursive call, for children and for following siblings alike,
   * goes to decodingTLV_EMV, so only the first entry of ss goes through this method's own body.
   * The entries added match what decodingTLV_EMV gives for the same input.
   */
  public static List<String[]> decodingTLV_ELF(final String ss, List<String[]> alist, int level) throws Exception {

    	if (ss == null || ss.length() % 2 != 0) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }
    	int i = 0;
        int iparentdatalength=ss.length();
        int ichilddatalength=0;
        while (i < ss.length() ) {
            try {
            	System.out.println("data inbound:"+ss+", total length is:"+ss.length());
                String tag = ss.substring(i, i + 2);
                i += 2;
                final int firstByte = Integer.parseInt(tag, 16);
                if ((firstByte & 0x1F) == 0x1F) {
                    tag += ss.substring(i, i + 2);
                    i += 2;
                }
                String len = ss.substring(i, i + 2);
                i += 2;
                int ilen = Integer.parseInt(len, 16);
                if (ilen > 128) {
                    final int lengthOfLength = ilen - 128;
                    len = ss.substring(i, i + lengthOfLength * 2);
                    i += lengthOfLength * 2;
                    ilen = Integer.parseInt(len, 16);
                }
                final String value = ss.substring(i, i + ilen * 2);
                i += ilen * 2;
                String printableValue=value;
                if (value.length()<=6 && value.length()>2){
                	if (Converter.convertHexToString(value)!=null)
                		printableValue=Converter.convertHexToString(value);
                }
                else{
                	printableValue=value;
                }
                System.out.println("level:"+level+"tag:" + tag + " len:" + len + " value:"
                        + printableValue);

                alist.add(new String[]{String.valueOf(level),tag,len,printableValue});

                String leftoverData="";
                int templ= i;
                int originallength=ss.length() ;
                ichilddatalength=originallength-templ;
                System.out.println("current length is:"+i);
                System.out.println("templ:"+templ+", inputlength:"+originallength);
                if (originallength == templ){
                	System.out.println("length equal");
                }
                else if (originallength > templ){

                	leftoverData=ss.substring(templ,originallength);
                	System.out.println("--currentLeftover--:"+leftoverData);
                	System.out.println("~~~handling left over data~~~");
                	if ((firstByte & 0x20) != 0)
                		alist=decodingTLV_EMV(value,alist,level+1);
                	alist=decodingTLV_EMV(leftoverData,alist,level);
                	System.out.println("~~~out from handling left over data~~~");
                	i+=leftoverData.length();
                	System.out.println("first length****currentlength:"+i+", total length:"+ss.length()+"****");
                	break;
                }
                if ((firstByte & 0x20) != 0){
                	System.out.println("currently value is:"+value);
                	
                	//call EMV again
                	level+=1;
                	alist=decodingTLV_EMV(value,alist,level);
                }
                else{
                	System.out.println("skip processing data:"+value);
                }
           
                i=ss.length(); 

                System.out.println("****currentlength:"+i+", total length:"+ss.length()+"****");
            } catch (final NumberFormatException e) {
                throw new RuntimeException("Error parsing number", e);
            } catch (final IndexOutOfBoundsException e) {
                throw new RuntimeException("Error processing field", e);
            }
        }

        return alist;
    }
    
    
/**
 *  Constructs an XML representation of TLV formatted messages. Extracted TLV information 
 *  used to construct XML representation.;
 * @param aListResult list of TLV pieces to include in the constructed XML message
 * @return XML representation of the TLV list
 * @throws XPathExpressionException
 */
    public static String createXML(List aListResult) throws XPathExpressionException{

    	String myxml="";
    	String tag="";
    	String length="";
    	String value="";
    	int level=1;


    	//new xml
		Document doc = XMLUtils.createXML();
		// Every entry in the list becomes one element under this root or one of its descendants.
		// The root name matches the one decodingTLV_XML uses.
		Element roote=doc.createElement("TLV_Message"); 
		doc.appendChild(roote);
		// preve is the element made for the previous entry and le is its level. Together they
		// locate where the next entry attaches.
		Element preve=null;
		Element e = null;
		int le=1;
		
		for (int i=0;i<aListResult.size();i++)
		{
			// Entries must be String arrays laid out as decodingTLV_EMV builds them: level, tag,
			// length, value. A level that is not a decimal integer raises NumberFormatException.
			String[] s = (String[])aListResult.get(i);
			level=Integer.parseInt(s[0]);
			tag=s[1];
			length=s[2];
			value=s[3];
			
			// getTag supplies the element name, falling back to TLV_ plus the tag. Tag and length
			// go into attributes and the value becomes text, so a parent element holds both its
			// own value text and its child elements.
			e=doc.createElement(getTag(tag)); 
			System.out.println("current node is:"+e.getNodeName());
			
			e.setTextContent(value);
			Attr attr = doc.createAttribute("length");
			attr.setValue(length);
			e.setAttributeNode(attr);
			
			Attr attr1 = doc.createAttribute("tag");
			attr1.setValue(tag);
			e.setAttributeNode(attr1);
	
			// Level 1 always goes under the root, whatever came before. That is also what lets the
			// first entry work while preve is still null, so the list has to start at level 1.
			if (level==1){
				System.out.println("current level:"+level+" equals to previous level");
				roote.appendChild(e);	
				System.out.println("node appended:TLV_" + tag);	
			}
			else if (level==le){
				System.out.println("current level:"+level+" equals to previous level");
				// Same level as before: the new element becomes a sibling of the previous one.
				preve.getParentNode().appendChild(e);		
				System.out.println("node appended:TLV_" + tag);	
			}
			else if (level>le){
				System.out.println("current level:"+level+" is greater previous level");
				System.out.println("previous node is:"+preve.getNodeName());
				// Deeper level: the new element becomes a child of the previous one. A jump of
				// more than one level still nests only one step.
				preve.appendChild(e);
					
			}
			else if (level<le){	
				System.out.println("current level:"+level+" is less than previous level");
				// Shallower level: the loop climbs le - level parents from the previous element to
				// reach its ancestor at the new level, then appends to that ancestor's parent. For
				// levels 1, 2, 3, 2, the last entry climbs one step to the earlier level-2 element
				// and lands beside it under the level-1 element.
				for (int up=level;up<le;up++) preve=(Element)preve.getParentNode();
				preve.getParentNode().appendChild(e);
				System.out.println("previous node is:"+preve.getNodeName());
					
			}
			
			System.out.println("level:"+s[0]+", tag:"+s[1]+", length:"+s[2]+", value:"+s[3]);
			
			//assign current node
			
			le=level;
			// Updating after each entry keeps preve and le describing the most recent element for
			// the next iteration.
			preve=e; 
			
			
		}
		// The string returned is whatever XPathHandler.getXMLBody produces for the finished
		// document.
		myxml=XPathHandler.getXMLBody(doc);
		return myxml;
	
    }


/**
 * Return a descriptive name for a TLV tag
 * @param tag the TLV tag
 * @return the descriptive name for the given tag
 */
public static String getTag(String tag){

	// The table is built anew on each call. Keys are upper-case hex tags, so a lower-case tag such
	// as 9f02 finds no name. Several entries share the key —, and each put replaces the one
	// before, so that key keeps only its last name; no hex tag equals it.
	HashMap<String,String> hm=new HashMap<String,String>();
	hm.put("9F01","Acquirer_Identifier");
	hm.put("9F40","Additional_Terminal_Capabilities");
	hm.put("81","Amount_Authorised_Binary");
	hm.put("9F02","Amount_Authorised_Numeric");
	hm.put("9F04","Amount_Other_Binary");
	hm.put("9F03","Amount_Other_Numeric");
	hm.put("9F3A","Amount_Reference_Currency");
	hm.put("9F26","Application_Cryptogram");
	hm.put("9F42","Application_Currency_Code");
	hm.put("9F44","Application_Currency_Exponent");
	hm.put("9F05","Application_Discretionary_Data");
	hm.put("5F25","Application_Effective_Date");
	hm.put("5F24","Application_Expiration_Date");
	hm.put("94","Application_File_Locator_AFL");
	hm.put("4F","Application_Identifier_AID_card");
	hm.put("9F06","Application_Identifier_AID_terminal");
	hm.put("82","Application_Interchange_Profile");
	hm.put("50","Application_Label");
	hm.put("9F12","Application_Preferred_Name");
	hm.put("5A","Application_Primary_Account_Number_PAN");
	hm.put("5F34","Application_Primary_Account_Number_PAN_Sequence_Number");
	hm.put("87","Application_Priority_Indicator");
	hm.put("9F3B","Application_Reference_Currency");
	hm.put("9F43","Application_Reference_Currency_Exponent");
	hm.put("—","Application_Selection_Indicator");
	hm.put("61","Application_Template");
	hm.put("9F36","Application_Transaction_Counter_ATC");
	hm.put("9F07","Application_Usage_Control");
	hm.put("9F08","Application_Version_Number");
	// 9F08 and 9F09 map to the same name, as do 8F and 9F22, so elements for either tag share a
	// name. The tag attribute written by createXML keeps them apart.
	hm.put("9F09","Application_Version_Number");
	hm.put("89","Authorisation_Code");
	hm.put("8A","Authorisation_Response_Code");
	hm.put("—","Authorisation_Response_Cryptogram_ARPC");
	hm.put("5F54","Bank_Identifier_Code_BIC");
	hm.put("8C","Card_Risk_Management_Data_Object_List_1_CDOL1");
	hm.put("8D","Card_Risk_Management_Data_Object_List_2_CDOL2");
	hm.put("—","Card_Status_Update_CSU");
	hm.put("5F20","Cardholder_Name");
	hm.put("9F0B","Cardholder_Name_Extended");
	hm.put("8E","Cardholder_Verification_Method_CVM_List");
	hm.put("9F34","Cardholder_Verification_Method_CVM_Results");
	hm.put("—","Certification_Authority_Public_Key_Check_Sum");
	hm.put("—","Certification_Authority_Public_Key_Exponent");
	hm.put("8F","Certification_Authority_Public_Key_Index");
	hm.put("9F22","Certification_Authority_Public_Key_Index");
	hm.put("—","Certification_Authority_Public_Key_Modulus");
	hm.put("83","Command_Template");
	hm.put("9F27","Cryptogram_Information_Data");
	hm.put("9F45","Data_Authentication_Code");
	hm.put("84","Dedicated_File_DF_Name");
	hm.put("—","Default_Dynamic_Data_Authentication_Data_Object_List_DDOL");
	hm.put("—","Default_Transaction_Certificate_Data_Object_List_TDOL");
	hm.put("9D","Directory_Definition_File_DDF_Name");
	hm.put("73","Directory_Discretionary_Template");
	hm.put("9F49","Dynamic_Data_Authentication_Data_Object_List_DDOL");
	hm.put("70","EMV_Proprietary_Template");
	hm.put("—","Enciphered_Personal_Identification_Number_PIN_Data");
	hm.put("BF0C","File_Control_Information_FCI_Issuer_Discretionary_Data");
	hm.put("A5","File_Control_Information_FCI_Proprietary_Template");
	hm.put("6F","File_Control_Information_FCI_Template");
	hm.put("9F4C","ICC_Dynamic_Number");
	hm.put("9F2D","Integrated_Circuit_Card_ICC_PIN_Encipherment_Public_Key_Certificate");
	hm.put("9F2E","Integrated_Circuit_Card_ICC_PIN_Encipherment_Public_Key_Exponent");
	hm.put("9F2F","Integrated_Circuit_Card_ICC_PIN_Encipherment_Public_Key_Remainder");
	hm.put("9F46","Integrated_Circuit_Card_ICC_Public_Key_Certificate");
	hm.put("9F47","Integrated_Circuit_Card_ICC_Public_Key_Exponent");
	hm.put("9F48","Integrated_Circuit_Card_ICC_Public_Key_Remainder");
	hm.put("9F1E","Interface_Device_IFD_Serial_Number");
	hm.put("5F53","International_Bank_Account_Number_IBAN");
	hm.put("9F0D","Issuer_Action_Code_Default");
	hm.put("9F0E","Issuer_Action_Code_Denial");
	hm.put("9F0F","Issuer_Action_Code_Online");
	hm.put("9F10","Issuer_Application_Data");
	hm.put("91","Issuer_Authentication_Data");
	hm.put("9F11","Issuer_Code_Table_Index");
	hm.put("5F28","Issuer_Country_Code");
	hm.put("5F55","Issuer_Country_Code_alpha2_format");
	hm.put("5F56","Issuer_Country_Code_alpha3_format");
	hm.put("42","Issuer_Identification_Number_IIN");
	hm.put("90","Issuer_Public_Key_Certificate");
	hm.put("9F32","Issuer_Public_Key_Exponent");
	hm.put("92","Issuer_Public_Key_Remainder");
	hm.put("86","Issuer_Script_Command");
	hm.put("9F18","Issuer_Script_Identifier");
	hm.put("—","Issuer_Script_Results");
	hm.put("71","Issuer_Script_Template_1");
	hm.put("72","Issuer_Script_Template_2");
	hm.put("5F50","Issuer_URL");
	hm.put("5F2D","Language_Preference");
	hm.put("9F13","Last_Online_Application_Transaction_Counter_ATC_Register");
	hm.put("9F4D","Log_Entry");
	hm.put("9F4F","Log_Format");
	hm.put("9F14","Lower_Consecutive_Offline_Limit");
	hm.put("—","Maximum_Target_Percentage_to_be_used_for_Biased_Random_Selection");
	hm.put("9F15","Merchant_Category_Code");
	hm.put("9F16","Merchant_Identifier");
	hm.put("9F4E","Merchant_Name_and_Location");
	hm.put("—","Message_Type");
	hm.put("—","Personal_Identification_Number_PIN_Pad_Secret_Key");
	hm.put("9F17","Personal_Identification_Number_PIN_Try_Counter");
	hm.put("9F39","Point-of-Service_POS_Entry_Mode");
	hm.put("9F38","Processing_Options_Data_Object_List_PDOL");
	hm.put("—","Proprietary_Authentication_Data");
	hm.put("80","Response_Message_Template_Format_1");
	hm.put("77","Response_Message_Template_Format_2");
	hm.put("5F30","Service_Code");
	hm.put("88","Short_File_Identifier_SFI");
	hm.put("9F4B","Signed_Dynamic_Application_Data");
	hm.put("93","Signed_Static_Application_Data");
	hm.put("9F4A","Static_Data_Authentication_Tag_List");
	hm.put("—","Target_Percentage_to_be_Used_for_Random_Selection");
	hm.put("—","Terminal_Action_Code_Default");
	hm.put("—","Terminal_Action_Code_Denial");
	hm.put("—","Terminal_Action_Code_Online");
	hm.put("9F33","Terminal_Capabilities");
	hm.put("9F1A","Terminal_Country_Code");
	hm.put("9F1B","Terminal_Floor_Limit");
	hm.put("9F1C","Terminal_Identification");
	hm.put("9F1D","Terminal_Risk_Management_Data");
	hm.put("9F35","Terminal_Type");
	hm.put("95","Terminal_Verification_Results");
	hm.put("—","Threshold_Value_for_Biased_Random_Selection");
	hm.put("9F1F","Track_1_Discretionary_Data");
	hm.put("9F20","Track_2_Discretionary_Data");
	hm.put("57","Track_2_Equivalent_Data");
	hm.put("—","Transaction_Amount");
	hm.put("98","Transaction_Certificate_TC_Hash_Value");
	hm.put("97","Transaction_Certificate_Data_Object_List_TDOL");
	hm.put("5F2A","Transaction_Currency_Code");
	hm.put("5F36","Transaction_Currency_Exponent");
	hm.put("9A","Transaction_Date");
	hm.put("99","Transaction_Personal_Identification_Number_PIN_Data");
	hm.put("9F3C","Transaction_Reference_Currency_Code");
	hm.put("—","Transaction_Reference_Currency_Conversion");
	hm.put("9F3D","Transaction_Reference_Currency_Exponent");
	hm.put("9F41","Transaction_Sequence_Counter");
	hm.put("9B","Transaction_Status_Information");
	hm.put("9F21","Transaction_Time");
	hm.put("9C","Transaction_Type");
	hm.put("9F37","Unpredictable_Number");
	hm.put("9F23","Upper_Consecutive_Offline_Limit");
	// Unknown tags get TLV_ plus the tag, the same naming decodingTLV_XML uses. main's
	// getTag("9F2") call takes this path.
	if (hm.containsKey(tag))
		return hm.get(tag);
	else
		return "TLV_" + tag;
}

    /**
     * Builds TLV hex from a map of tag to value hex, in the map's iteration order. Tags are
     * written as given, and keys and values must be Strings or a ClassCastException follows.
     */
    public static String encodingTLV(final Map<?, ?> map) {
        String ret = "";
        final Iterator<?> iterator = map.entrySet().iterator();
        String tag = "";
        String length = "";
        String value = "";

        while (iterator.hasNext()) {
            final Map.Entry<?, ?> item = (Map.Entry<?, ?>) iterator.next();
            tag = (String) item.getKey();
            value = (String) item.getValue();
            // byte count as two hex digits, in long form (81 or 82 before it) above 127
            length = String.format(value.length() / 2 > 0xFF ? "82%04X" : value.length() / 2 > 0x7F ? "81%02X" : "%02X", value.length() / 2);
            // A 200-character value is 100 bytes and gets length 64. A 400-character value is 200
            // bytes, over 127, giving 81C8. A 600-character value is 300 bytes, over 255, giving
            // 82012C. An odd-length value has its byte count rounded down.
            ret += tag + length + value;
        }
        return ret;
    }

    /**
     * Joins the first three strings of each array in list order, with no checks. For
     * decodingTLV(String) output these are tag, length (with any long-form count byte) and value,
     * which reproduces the parsed input. For decodingTLV_EMV output they are level, tag and
     * length, so values are left out.
     */
    public static String encodingTLV(final List<String[]> list) {
        String ret = "";
        for (int i = 0; i < list.size(); i++) {
            final String[] item = list.get(i);
            ret += item[0] + item[1] + item[2];
        }
        return ret;
    }

    /**
     * Example main/debug
     *
     * @param args command line arguments
     * @throws Exception
     */
    public static void main(final String[] args) throws Exception {

        String ss = "6F1A840E315041592E5359532E4444463031A5088801025F2D02656E";
        String ss_req = "394630323036303030303030303430303030394630333036303030303030303030303030394630393032303130303946313030383037363330313033413032303032303139463141303230333434394631453038333033303330333033313334333033313946323130333134313433303946323630384236333844354437343543303839443039463237303138303946333330333630343045383946333430333032303030303946333530313134394633363032303135313946333730343837413033363144394634313032323136334446323030453337373136353030303030303031344646464646303330303033343444463231303230323530444632323032303030314446323330313032444632353030444635303030353731333337373136353030303030303031344431383036323031313330373131343235323030303046354632343033313830363330394632313033313431343330";
        ss_req = Converter.convertHexToString(ss_req);
        String ss_rsp = "3931304134314433464245373145414446393445333033303841303233303330";
        ss_rsp = Converter.convertHexToString(ss_rsp);
        String req_31077 = "00010032000D001300000062313035363701F50000004A0005001B796500171F410005301F42000601F51F45000800000048";
        String req_4802 = "1F410005301F450008000000011F42000601F51EDC000830303030";
        String icc_data = "72169F180400000008860D84240000089B185B8E066D0B56910A000B50A44EC55E3A0010";
        String icc_data1 = "9A031206299F2701809F2608E25C3A38C22C39EF5F2A020203950500000000009F090200019F0607A00000000410109F3704064458669F1E0831323334353637389F360200389F3501009F03060000000000009F3303FFFFFF9F02060000000016799F1A0202039F41030012169F10120110A000002C0800000000000000000000FF9C010082023900";
    	
        // icc_data1 is the sample decoded in this run.
        ss=icc_data1;
        System.out.println(Converter.convertHexToString(req_31077, "UTF-8"));
        System.out.println(ss);
		try {
	        // Starts at level 1, as createXML requires, with a fresh list that the decoder fills
	        // and returns.
	        List<String[]> list=decodingTLV_EMV(ss,new ArrayList<String[]>(),1);
	        // The entries come from decodingTLV_EMV, so sres joins level, tag and length text
	        // rather than rebuilding the input.
	        String sres=encodingTLV(list);
	        System.out.println(list);
	        for (int i=0;i<list.size();i++){
	        	String[] s = list.get(i);
	        	System.out.println("level:"+s[0]+", tag:"+s[1]+", length:"+s[2]+", value:"+s[3]);
	        }
	        
	        
	 		// createXML takes the same level-tagged list and nests its entries by level.
	 		System.out.println(createXML(list));
	 		System.out.println(getTag("9F2"));
		} catch (Exception aEx) {
		}

    }

}
