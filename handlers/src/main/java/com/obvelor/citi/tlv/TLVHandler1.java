package com.obvelor.citi.tlv;

import com.obvelor.citi.Converter;
import com.obvelor.citi.XMLUtils;
import com.obvelor.citi.XPathHandler;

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
 * Converts TLV hex strings to [T,L,V] lists, maps and XML, and turns maps or lists back into hex.
 * Tags are one or two bytes, and lengths use the short form or the 81/82 long form.
 */
public class TLVHandler1 {

	// bit 0x20 of the first tag byte: a constructed tag, whose value holds TLV items
	private static boolean isConstructed(String tag) {
		// For example, 6F and A5 have 0x20 set and are constructed, while 9F26 (first byte 9F)
		// does not.
		return (Integer.parseInt(tag.substring(0, 2), 16) & 0x20) != 0;
	}

	/**
	 * 解析TLV 输入List<String[3]> latv，输出Map(T,V) 例如:输入 list=[[5F2A,xxx,0840],[084F,xxx,16]]
	 * ,输出{5F2A:0840,084F:16}
	 * 
	 * @param latv list of [T,L,V]
	 * @return map of T to V
	 */
	public static Map<String, String> decodingTLV(List<?> latv) {

		// A repeated tag keeps its last value. Each element must be a String[] with at least three
		// entries.
		Map<String, String> map = new HashMap<String, String>();
		String[] s = {};
		for (int i = 0; i < latv.size(); i++) {
			s = (String[]) latv.get(i);
			map.put(s[0], s[2]);
		}
		return map;
	}

	/**
	 * 解析TLV 输入tlv_String，输出List<String[3]> [T,L,V]
	 * 
	 * @param tlv_String hex string, e.g. 9F370440F21AEA...
	 * @return list=[[9f37, 04, 40f21aea], [9f27, 01, 80], [9f26, 08,
	 *         3d09xxxx578], [9f42, 02,
	 *         0840],[82, 02, 5800], [84, 07, a000000333010101], [50, 07,
	 *         5649534120444542]]
	 */
	public static List<String[]> decodingTLV(String tlv_String) {
		// An odd length cannot be whole bytes. An empty string passes the check and yields an
		// empty list.
		if ((tlv_String == null) || (tlv_String.length() % 2 != 0)) {
			throw new RuntimeException("Invalid tlv, null or odd length");
		}
		List<String[]> list = new ArrayList<String[]>();
		int i = 0;
		String tag; // T
		String len; // L
		String val; // V

		// Each pass consumes exactly one tag, one length and one value.
		while (i < tlv_String.length()) {
			try {
				// tag length should be either 2 or 4 characters long
				tag = tlv_String.substring(i, i += 2);
				// low five bits all set (1F): the tag continues in the next byte
				if ((Integer.parseInt(tag, 16) & 0x1F) == 0x1F) {
					// Only one more tag byte is read, so tags here are at most two bytes long.
					tag += tlv_String.substring(i, i += 2);
				}
				// length is in one byte (two hex characters)
				len = tlv_String.substring(i, i += 2);
				int length = Integer.parseInt(len, 16);
				// 0x81 and 0x82 mean one or two further length bytes. For example, 81C8 gives a
				// length of 200.
				if (length > 0x80) {
					// Length 0x81 and 0x82
					length -= 0x80;
					// len keeps the 81 or 82 prefix, so the entry re-encodes unchanged through
					// encodingTLV(List).
					len += tlv_String.substring(i, i += (length * 2));
					length = Integer.parseInt(len.substring(2), 16);
				}
				// A value shorter than its stated length throws, and the exception is rethrown as
				// a RuntimeException.
				val = tlv_String.substring(i, i += (length * 2));
				System.out.println("tag:" + tag + " len:" + len + " value:"
						+ val);
				list.add(new String[] { tag, len, val });
			} catch (NumberFormatException nfe) {
				throw new RuntimeException("Error parsing number", nfe);
			} catch (IndexOutOfBoundsException ioobe) {
				throw new RuntimeException("Error processing field", ioobe);
			}
		}
		return list;
	}

	/**
	 * 解析TLV，递归调用。每个 TLV 生成一个 TLV_<tag> 节点（属性 length，文本为 value）并加入
	 * Document 的根节点 (没有时建 TLV_Message); 构造型 tag (首字节 0x20 位) 的 value 继续递归解析。
	 * 
	 * @param tlv_String hex string
	 * @param xml target document
	 * @return the document
	 */

	public static Document decodingTLV_XML(String tlv_String, Document xml) {
		if ((tlv_String == null) || (tlv_String.length() % 2 != 0)) {
			throw new RuntimeException("Invalid tlv, null or odd length");
		}
		// Only the outermost call creates the root. Recursive calls reuse it, so nested items end
		// up as siblings under the root, not inside their parent's node.
		if (xml.getDocumentElement() == null) {
			xml.appendChild(xml.createElement("TLV_Message"));
		}

		List<String[]> list = new ArrayList<String[]>();
		int i = 0;
		String tag; // T
		String len; // L
		String val; // V

		while (i < tlv_String.length()) {
			try {
				// tag length should be either 2 or 4 characters long
				tag = tlv_String.substring(i, i += 2);
				// low five bits all set (1F): the tag continues in the next byte
				if ((Integer.parseInt(tag, 16) & 0x1F) == 0x1F) {
					tag += tlv_String.substring(i, i += 2);
				}
				// length is in one byte (two hex characters)
				len = tlv_String.substring(i, i += 2);
				int length = Integer.parseInt(len, 16);
				if (length > 0x80) {
					// Length 0x81 and 0x82
					length -= 0x80;
					// Here len drops the 81/82 prefix (81C8 becomes C8), so the length attribute
					// shows only the length bytes.
					len = tlv_String.substring(i, i += (length * 2));
					length = Integer.parseInt(len, 16);
				}
				val = tlv_String.substring(i, i += (length * 2));
				System.out.println("tag:" + tag + " len:" + len + " value:"
						+ val);
				list.add(new String[] { tag, len, val });

				Element tLV_Node = xml.createElement("TLV_" + tag);
				/**
				 * the value is always set as text; if the tag is constructed
				 * (bit 0x20 of its first byte) it is also parsed recursively
				 */

				tLV_Node.setTextContent(val);
				Attr attr = xml.createAttribute("length"); // add new attribute
															// named length
				attr.setValue(String.valueOf(len));
				tLV_Node.setAttributeNode(attr);
				// The node is appended before recursing, so a constructed item comes before its
				// children in the document.
				xml.getDocumentElement().appendChild(tLV_Node);

				if (isConstructed(tag)) {
					decodingTLV_XML(val, xml);
				}
			}

			catch (NumberFormatException nfe) {
				throw new RuntimeException("Error parsing number", nfe);
			} catch (IndexOutOfBoundsException ioobe) {
				throw new RuntimeException("Error processing field", ioobe);
			}
		}
		return xml;
	}

	/**
	 * 解析TLV 递归调用。 输入TLV_string,输入org list，输出list 1.remove first tag;parse rest data
	 * 2.construct list[level_id,tag,length,value] 3.if
	 * tag is constructed (bit 0x20);recursively call itself; 4.leftover data after the first
	 * tag is parsed recursively on the same level
	 * 
	 * @param 例如:输入 tlv_string=6F1A840E315041592E5359532E4444463031A5088801025F2D02656E
	 *        list=[]
	 *        输出[[1,6F,1A,840E...], ...]
	 * @return list of [level_id,tag,length,value]
	 */
	public static List<String[]> decodingTLV_EMV(String tlv_string,
			List<String[]> list, int level_id) throws Exception {

		/*
		 * String format: level_id tag length value level_id：level_1
		 * level_2....level_n;
		 */
		if ((tlv_string == null) || (tlv_string.length() % 2 != 0)) {
			throw new RuntimeException("Invalid tlv, null or odd length");
		}

		// Each call records only its first item. The children of a constructed item go one level
		// deeper, and the items after it go to a recursive call at the same level. So the loop
		// body runs once, and every following sibling costs another stack frame.
		int i = 0;
		int strlength = tlv_string.length();
		String tag; // T
		String len; // L
		String val; // V
		int length;
		int totallength = 0;

		// For example, 6F1A840E...A508...5F2D02... gives 6F at level 1, 84 and A5 at level 2, and
		// 88 and 5F2D at level 3.
		while (i < tlv_string.length()) {
			try {
				System.out.println("data inbound:" + tlv_string
						+ ", total length is:" + strlength);
				// i= i+2 get the tag length and i value after increasing
				tag = tlv_string.substring(i, i += 2);

				// if bits b5-b1 are all set (1F), the tag continues in the
				// next byte
				if ((Integer.parseInt(tag, 16) & 0x1F) == 0x1F) {
					tag += tlv_string.substring(i, i += 2);
				}

				// length is in one byte (two hex characters)
				len = tlv_string.substring(i, i += 2);
				// get length of the value
				length = Integer.parseInt(len, 16);
				if (length > 0x80) {
					// Length 0x81 and 0x82
					length -= 0x80;
					len = tlv_string.substring(i, i += (length * 2));
					length = Integer.parseInt(len, 16);
				}

				val = tlv_string.substring(i, i += (length * 2));
				String dis_value = val;

				// Only values of 4 or 6 hex digits are replaced, and only when convertHexToString
				// returns non-null, so such list values are then no longer hex.
				int value_len = val.length();
				// when actual value is 2 to 3 bytes (up to 6 characters),
				// decode it for display
				if (value_len <= 6 && (value_len > 2)) {
					// if the value convert from hex is null, means no luck
					if (Converter.convertHexToString(val) != null) {
						dis_value = Converter.convertHexToString(val);
					}
				} else { // otherwise keep the raw value
					dis_value = val;
				}
				
				System.out
						.println("level:" + level_id + "tag:" + tag + " len:"
								+ len + " value:" + dis_value);
				// add element into list;
				list.add(new String[] { String.valueOf(level_id), tag, len,
						dis_value });
				String leftover = "";

				// if left bytes is not 0, then take left bytes to recursively
				// call itself
				// determine if has left over data
				int templ = i;
				int inputlength = tlv_string.length();
				totallength = inputlength - templ;
				System.out.println("current length is:" + i); // this loop
																// current
																// index of the
																// data
				System.out.println("templ:" + templ + ", inputlength:"
						+ inputlength);
				// For the last item in the string, control falls through to the constructed check
				// below.
				if (inputlength == templ) {
					System.out.println("length equal");
				} else {
					if (inputlength > templ) {
						leftover = tlv_string.substring(templ, inputlength);
						System.out.println("--currentLeftover--:" + leftover);
						System.out.println("~~~handling left over data~~~");
						// parse the nested items first, then the leftover recursively on the same level
						if (isConstructed(tag))
							list = decodingTLV_EMV(val, list, level_id + 1);
						// leftover begins right after this item's value, so its items are
						// siblings. Parsing it after the children keeps the list in document
						// order, which createXML needs.
						list = decodingTLV_EMV(leftover, list, level_id);
						System.out.println("~~~out from handling left over data~~~");
						i = i + leftover.length();
						System.out.println("first length****currentlength:"
								+ i + ", total length:" + strlength + "****");
						// The method returns after one item, so the code below only runs for the
						// last item of the string.
						return list;
					}
				}
				// values of constructed tags (bit 0x20) are parsed as nested TLV
				if (isConstructed(tag)) {
					System.out
							.println("currently value is:" + val);
					// increase level_id by 1
					level_id++;
					// EMV decoding.
					list = decodingTLV_EMV(val, list, level_id);
				} else {
					System.out.println("skip processing data:" + val);
				}
				// This ends the loop after a single item.
				i = tlv_string.length();
				System.out.println("****currentlength:" + i + ", total length:"
						+ strlength + "****");
			} catch (NumberFormatException nfe) {
				throw new RuntimeException("Error parsing number", nfe);
			} catch (IndexOutOfBoundsException ioobe) {
				throw new RuntimeException("Error processing field", ioobe);
			}
		}
		return list;
	}

	/**
	 * 解析TLV 递归调用。 输入TLV_string,输入org list，输出list 1.remove first tag;parse rest data
	 * 2.construct list[level_id,tag,length,value] 3.if
	 * tag is constructed (bit 0x20);recursively call decodingTLV_EMV; 4.leftover data after
	 * the first tag is parsed with decodingTLV_EMV on the same level
	 * 
	 * @param 例如:输入 tlv_string=6F1A840E315041592E5359532E4444463031A5088801025F2D02656E
	 *        list=[]
	 *        输出[[1,6F,1A,840E...], ...]
	 * @return list of [level_id,tag,length,value]
	 */
	public static List<String[]> decodingTLV_ELF(String tlv_string,
			List<String[]> list, int level_id) throws Exception {

		/*
		 * String format: level_id tag length value level_id：level_1
		 * level_2....level_n;
		 */
		if ((tlv_string == null) || (tlv_string.length() % 2 != 0)) {
			throw new RuntimeException("Invalid tlv, null or odd length");
		}

		// This follows the same steps as decodingTLV_EMV, but every recursive call goes to
		// decodingTLV_EMV, so only the top-level item passes through this method.
		int i = 0;
		int strlength = tlv_string.length();
		String tag; // T
		String len; // L
		String val; // V
		int length;
		int totallength = 0;

		while (i < tlv_string.length()) {
			try {
				System.out.println("data inbound:" + tlv_string
						+ ", total length is:" + strlength);
				// i= i+2 get the tag length and i value after increasing
				tag = tlv_string.substring(i, i = i + 2);

				// if bits b5-b1 are all set (1F), the tag continues in the
				// next byte
				if ((Integer.parseInt(tag, 16) & 0x1F) == 0x1F) {
					tag += tlv_string.substring(i, i = i + 2);
				}

				// length is in one byte (two hex characters)
				len = tlv_string.substring(i, i = i + 2);
				// get length of the value
				length = Integer.parseInt(len, 16);
				if (length > 0x80) {
					// Length 0x81 and 0x82
					length -= 0x80;
					len = tlv_string.substring(i, i = i + (length * 2));
					length = Integer.parseInt(len, 16);
				}

				val = tlv_string.substring(i, i = i + (length * 2));
				String dis_value = val;

				int value_len = val.length();
				// when actual value is 2 to 3 bytes (up to 6 characters),
				// decode it for display
				if (value_len <= 6 && (value_len > 2)) {
					// if the value convert from hex is null, means no luck
					if (Converter.convertHexToString(val) != null) {
						dis_value = Converter.convertHexToString(val);
					}
				} else { // otherwise keep the raw value
					dis_value = val;
				}
				
				System.out
						.println("level:" + level_id + "tag:" + tag + " len:"
								+ len + " value:" + dis_value);
				// add element into list;
				list.add(new String[] { String.valueOf(level_id), tag, len,
						dis_value });
				String leftover = "";

				// if left bytes is not 0, then take left bytes to recursively
				// decode them
				// determine if has left over data
				int templ = i;
				int inputlength = tlv_string.length();
				totallength = inputlength - templ;
				System.out.println("current length is:" + i); // this loop
																// current
																// index of the
																// data
				System.out.println("templ:" + templ + ", inputlength:"
						+ inputlength);
				if (inputlength == templ) {
					System.out.println("length equal");
				} else {
					if (inputlength > templ) {
						leftover = tlv_string.substring(templ, inputlength);
						System.out.println("--currentLeftover--:" + leftover);
						System.out.println("~~~handling left over data~~~");
						// parse the nested items first, then the leftover recursively on the same level
						if (isConstructed(tag))
							list = decodingTLV_EMV(val, list, level_id + 1);
						list = decodingTLV_EMV(leftover, list, level_id);
						System.out.println("~~~out from handling left over data~~~");
						i = i + leftover.length();
						System.out.println("first length****currentlength:"
								+ i + ", total length:" + strlength + "****");
						return list;
					}
				}
				// values of constructed tags (bit 0x20) are parsed as nested TLV
				if (isConstructed(tag)) {
					System.out
							.println("currently value is:" + val);
					// increase level_id by 1
					level_id++;
					// EMV decoding.
					list = decodingTLV_EMV(val, list, level_id);
				} else {
					System.out.println("skip processing data:" + val);
				}
				i = tlv_string.length();
				System.out.println("****currentlength:" + i + ", total length:"
						+ strlength + "****");
			} catch (NumberFormatException nfe) {
				throw new RuntimeException("Error parsing number", nfe);
			} catch (IndexOutOfBoundsException ioobe) {
				throw new RuntimeException("Error processing field", ioobe);
			}
		}
		return list;
	}

	/**
	 * Entries must come in decodingTLV_EMV order with the first at level 1. preve is still null
	 * for the first entry, so a deeper first entry throws NullPointerException.
	 */
	public static String createXML(List ls) throws XPathExpressionException {
		/*
		 * builds the xml from list entries [level_id, tag, length, value]:
		 * level 1 nodes are appended to the root node, a node with a higher
		 * level than the previous one becomes its child, and a node with the
		 * same or a lower level is appended to the previous node's parent
		 */
		String myxml = "";
		String tag = null;
		String length = null;
		String value = null;
		int level = 1;
		Document doc = XMLUtils.createXML();
		Element roote = doc.createElement("TLV_Message");// set xml root node
		doc.appendChild(roote);
		Element preve = null;
		Element e = null;
		int le = 1; // previous level
		for (int i = 0; i < ls.size(); i++) {
			String[] s = (String[]) ls.get(i);
			level = Integer.parseInt(s[0]);
			tag = s[1];
			length = s[2];
			value = s[3];

			e = doc.createElement("TLV_" + tag);
			// add tag, length into node
			System.out.println("current node is:" + e.getNodeName());
			e.setTextContent(value);
			Attr attr = doc.createAttribute("length"); // add new attribute
														// named length
			attr.setValue(length);
			e.setAttributeNode(attr);

			// loop through list, add all nodes into xml according to level

			if (level == 1) {
				System.out.println("current level:" + level
						+ " equals to previous level");
				// A level 1 entry always goes under the root, whatever the previous level was.
				roote.appendChild(e);

				System.out.println("node appended:TLV_" + tag);
			} else {
				// set upper node as sibling
				if (level == le) {
					System.out.println("current level:" + level
							+ " equals to previous level");
					// At the same level, e becomes a sibling of the previous node.
					preve.getParentNode().appendChild(e);
					System.out.println("node appended:TLV_" + tag);

				} else {
					if (level > le) {
						System.out.println("current level:" + level
								+ " is greater previous level");
						System.out.println("previous node is:"
								+ preve.getNodeName());
						// At a deeper level, e becomes the previous node's child, even when the
						// level jumps by more than one.
						preve.appendChild(e);
					} else {
						if (level < le) {
							System.out.println("current level:" + level
									+ " is less than previous level");
							// Climb le minus level steps, then append to that node's parent. For
							// example, going from level 3 to 2, one step reaches the level-2 node,
							// and e joins its level-1 parent.
							for (int up = level; up < le; up++)
								preve = (Element) preve.getParentNode();
							preve.getParentNode().appendChild(e);
							System.out.println("previous node is:"
									+ preve.getNodeName());
						}
					}
				}
			}
			System.out.println("level:" + s[0] + ", tag:" + s[1] + ", length:"
					+ s[2] + ", value:" + s[3]);
			le = level; // update last level
			preve = e; // update last node
		}
		myxml = XPathHandler.getXMLBody(doc);
		return myxml;
	}

	/**
	 * 根据tag 的名字(String),给出全称(String).
	 */
	public static String getTag(String tag_name) {
		// The map is rebuilt on every call. Lookups are case-sensitive on uppercase hex, and for a
		// key put twice only the last name counts.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("9F01", "Acquirer_Identifier");
		hm.put("9F40", "Additional_Terminal_Capabilities");
		hm.put("81", "Amount_Authorised_Binary");
		hm.put("9F02", "Amount_Authorised_Numeric");
		hm.put("9F04", "Amount_Other_Binary");
		hm.put("9F03", "Amount_Other_Numeric");
		hm.put("9F3A", "Amount_Reference_Currency");
		hm.put("9F26", "Application_Cryptogram");
		hm.put("9F42", "Application_Currency_Code");
		hm.put("9F44", "Application_Currency_Exponent");
		hm.put("9F05", "Application_Discretionary_Data");
		hm.put("5F25", "Application_Effective_Date");
		hm.put("5F24", "Application_Expiration_Date");
		hm.put("94", "Application_File_Locator_AFL");
		hm.put("4F", "Application_Identifier_AID_card");
		hm.put("9F06", "Application_Identifier_AID_terminal");
		hm.put("82", "Application_Interchange_Profile");
		hm.put("50", "Application_Label");
		hm.put("9F12", "Application_Preferred_Name");
		hm.put("5A", "Application_Primary_Account_Number_PAN");
		hm.put("5F34", "Application_Primary_Account_Number_PAN_Sequence_Number");
		hm.put("87", "Application_Priority_Indicator");
		hm.put("9F3B", "Application_Reference_Currency");
		hm.put("9F43", "Application_Reference_Currency_Exponent");
		hm.put("—", "Application_Selection_Indicator");
		hm.put("61", "Application_Template");
		hm.put("9F36", "Application_Transaction_Counter_ATC");
		hm.put("9F07", "Application_Usage_Control");
		hm.put("9F08", "Application_Version_Number");
		hm.put("9F09", "Application_Version_Number");
		hm.put("89", "Authorisation_Code");
		hm.put("8A", "Authorisation_Response_Code");
		hm.put("—", "Authorisation_Response_Cryptogram_ARPC");
		hm.put("5F54", "Bank_Identifier_Code_BIC");
		hm.put("8C", "Card_Risk_Management_Data_Object_List_1_CDOL1");
		hm.put("8D", "Card_Risk_Management_Data_Object_List_2_CDOL2");
		hm.put("—", "Card_Status_Update_CSU");
		hm.put("5F20", "Cardholder_Name");
		hm.put("9F0B", "Cardholder_Name_Extended");
		hm.put("8E", "Cardholder_Verification_Method_CVM_List");
		hm.put("9F34", "Cardholder_Verification_Method_CVM_Results");
		hm.put("—", "Certification_Authority_Public_Key_Check_Sum");
		hm.put("—", "Certification_Authority_Public_Key_Exponent");
		hm.put("8F", "Certification_Authority_Public_Key_Index");
		hm.put("9F22", "Certification_Authority_Public_Key_Index");
		hm.put("—", "Certification_Authority_Public_Key_Modulus");
		hm.put("83", "Command_Template");
		hm.put("9F27", "Cryptogram_Information_Data");
		hm.put("9F45", "Data_Authentication_Code");
		hm.put("84", "Dedicated_File_DF_Name");
		hm.put("—", "Default_Dynamic_Data_Authentication_Data_Object_List_DDOL");
		hm.put("—", "Default_Transaction_Certificate_Data_Object_List_TDOL");
		hm.put("9D", "Directory_Definition_File_DDF_Name");
		hm.put("73", "Directory_Discretionary_Template");
		hm.put("9F49", "Dynamic_Data_Authentication_Data_Object_List_DDOL");
		hm.put("70", "EMV_Proprietary_Template");
		hm.put("—", "Enciphered_Personal_Identification_Number_PIN_Data");
		hm.put("BF0C", "File_Control_Information_FCI_Issuer_Discretionary_Data");
		hm.put("A5", "File_Control_Information_FCI_Proprietary_Template");
		hm.put("6F", "File_Control_Information_FCI_Template");
		hm.put("9F4C", "ICC_Dynamic_Number");
		hm.put("9F2D",
				"Integrated_Circuit_Card_ICC_PIN_Encipherment_Public_Key_Certificate");
		hm.put("9F2E",
				"Integrated_Circuit_Card_ICC_PIN_Encipherment_Public_Key_Exponent");
		hm.put("9F2F",
				"Integrated_Circuit_Card_ICC_PIN_Encipherment_Public_Key_Remainder");
		hm.put("9F46", "Integrated_Circuit_Card_ICC_Public_Key_Certificate");
		hm.put("9F47", "Integrated_Circuit_Card_ICC_Public_Key_Exponent");
		hm.put("9F48", "Integrated_Circuit_Card_ICC_Public_Key_Remainder");
		hm.put("9F1E", "Interface_Device_IFD_Serial_Number");
		hm.put("5F53", "International_Bank_Account_Number_IBAN");
		hm.put("9F0D", "Issuer_Action_Code_Default");
		hm.put("9F0E", "Issuer_Action_Code_Denial");
		hm.put("9F0F", "Issuer_Action_Code_Online");
		hm.put("9F10", "Issuer_Application_Data");
		hm.put("91", "Issuer_Authentication_Data");
		hm.put("9F11", "Issuer_Code_Table_Index");
		hm.put("5F28", "Issuer_Country_Code");
		hm.put("5F55", "Issuer_Country_Code_alpha2_format");
		hm.put("5F56", "Issuer_Country_Code_alpha3_format");
		hm.put("42", "Issuer_Identification_Number_IIN");
		hm.put("90", "Issuer_Public_Key_Certificate");
		hm.put("9F32", "Issuer_Public_Key_Exponent");
		hm.put("92", "Issuer_Public_Key_Remainder");
		hm.put("86", "Issuer_Script_Command");
		hm.put("9F18", "Issuer_Script_Identifier");
		hm.put("—", "Issuer_Script_Results");
		hm.put("71", "Issuer_Script_Template_1");
		hm.put("72", "Issuer_Script_Template_2");
		hm.put("5F50", "Issuer_URL");
		hm.put("5F2D", "Language_Preference");
		hm.put("9F13",
				"Last_Online_Application_Transaction_Counter_ATC_Register");
		hm.put("9F4D", "Log_Entry");
		hm.put("9F4F", "Log_Format");
		hm.put("9F14", "Lower_Consecutive_Offline_Limit");
		hm.put("—",
				"Maximum_Target_Percentage_to_be_used_for_Biased_Random_Selection");
		hm.put("9F15", "Merchant_Category_Code");
		hm.put("9F16", "Merchant_Identifier");
		hm.put("9F4E", "Merchant_Name_and_Location");
		hm.put("—", "Message_Type");
		hm.put("—", "Personal_Identification_Number_PIN_Pad_Secret_Key");
		hm.put("9F17", "Personal_Identification_Number_PIN_Try_Counter");
		hm.put("9F39", "Point-of-Service_POS_Entry_Mode");
		hm.put("9F38", "Processing_Options_Data_Object_List_PDOL");
		hm.put("—", "Proprietary_Authentication_Data");
		hm.put("80", "Response_Message_Template_Format_1");
		hm.put("77", "Response_Message_Template_Format_2");
		hm.put("5F30", "Service_Code");
		hm.put("88", "Short_File_Identifier_SFI");
		hm.put("9F4B", "Signed_Dynamic_Application_Data");
		hm.put("93", "Signed_Static_Application_Data");
		hm.put("9F4A", "Static_Data_Authentication_Tag_List");
		hm.put("—", "Target_Percentage_to_be_Used_for_Random_Selection");
		hm.put("—", "Terminal_Action_Code_Default");
		hm.put("—", "Terminal_Action_Code_Denial");
		hm.put("—", "Terminal_Action_Code_Online");
		hm.put("9F33", "Terminal_Capabilities");
		hm.put("9F1A", "Terminal_Country_Code");
		hm.put("9F1B", "Terminal_Floor_Limit");
		hm.put("9F1C", "Terminal_Identification");
		hm.put("9F1D", "Terminal_Risk_Management_Data");
		hm.put("9F35", "Terminal_Type");
		hm.put("95", "Terminal_Verification_Results");
		hm.put("—", "Threshold_Value_for_Biased_Random_Selection");
		hm.put("9F1F", "Track_1_Discretionary_Data");
		hm.put("9F20", "Track_2_Discretionary_Data");
		hm.put("57", "Track_2_Equivalent_Data");
		hm.put("—", "Transaction_Amount");
		hm.put("98", "Transaction_Certificate_TC_Hash_Value");
		hm.put("97", "Transaction_Certificate_Data_Object_List_TDOL");
		hm.put("5F2A", "Transaction_Currency_Code");
		hm.put("5F36", "Transaction_Currency_Exponent");
		hm.put("9A", "Transaction_Date");
		hm.put("99", "Transaction_Personal_Identification_Number_PIN_Data");
		hm.put("9F3C", "Transaction_Reference_Currency_Code");
		hm.put("—", "Transaction_Reference_Currency_Conversion");
		hm.put("9F3D", "Transaction_Reference_Currency_Exponent");
		hm.put("9F41", "Transaction_Sequence_Counter");
		hm.put("9B", "Transaction_Status_Information");
		hm.put("9F21", "Transaction_Time");
		hm.put("9C", "Transaction_Type");
		hm.put("9F37", "Unpredictable_Number");
		hm.put("9F23", "Upper_Consecutive_Offline_Limit");

		if (hm.containsKey(tag_name)) {
			return hm.get(tag_name);
		} else {
			// Unknown tags get the same TLV_ prefix as the node names built in this class.
			tag_name = "TLV_" + tag_name;
			return tag_name;
		}
	}

	/**
	 * Encoding TLV String from a map of tag to value; the length is computed
	 * from the value.
	 * 
	 * @param tlvMap
	 *            tag to value, e.g. {5F2A:0840, 84F:16}
	 * @return concatenated tag + length + value
	 */
	public static String encodingTLV(Map<?, ?> tlvMap) {

		String data = "";

		// Items come out in the map's iteration order, which for a HashMap is not insertion order.
		Iterator<?> iter = tlvMap.entrySet().iterator();

		String tag = "";
		String length = "";
		String value = "";
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
			tag = (String) entry.getKey();
			// value.length() / 2 below is the byte count. For example, 2 bytes give 02, 200 bytes
			// give 81C8 and 300 bytes give 82012C. An odd number of hex digits is rounded down.
			value = (String) entry.getValue();
			// length byte count as two hex characters, in long form (81 or 82
			// before it) above 127
			length = String.format(value.length() / 2 > 0xFF ? "82%04X"
					: value.length() / 2 > 0x7F ? "81%02X" : "%02X", value.length() / 2);
			data += tag + length + value;
		}
		return data;
	}

	/**
	 * Encoding TLV Strings from a list of [tag, length, value]
	 * 
	 * @param tlvList
	 *            list of [tag, length, value]
	 * @return concatenated tag + length + value
	 */
	public static String encodingTLV(List<String[]> tlvList) {

		String data = "";

		String tag = "";
		String length = "";
		String value = "";
		String[] myTLV;

		for (int i = 0; i < tlvList.size(); i++) {

			// [TagLengthValue, TagLengthValue, ... , TagLengthValue]
			myTLV = tlvList.get(i);

			tag = myTLV[0];
			length = myTLV[1];
			value = myTLV[2];

			// Lengths are copied as given, not recomputed from the value.
			data += tag + length + value;
		}
		return data;
	}

	public static void main(String[] args) throws Exception {
		// X SIT inputs
		String ss = "6F1A840E315041592E5359532E4444463031A5088801025F2D02656E";
		String ss_req = "394630323036303030303030303430303030394630333036303030303030303030303030394630393032303130303946313030383037363330313033413032303032303139463141303230333434394631453038333033303330333033313334333033313946323130333134313433303946323630384236333844354437343543303839443039463237303138303946333330333630343045383946333430333032303030303946333530313134394633363032303135313946333730343837413033363144394634313032323136334446323030453337373136353030303030303031344646464646303330303033343444463231303230323530444632323032303030314446323330313032444632353030444635303030353731333337373136353030303030303031344431383036323031313330373131343235323030303046354632343033313830363330394632313033313431343330";
		ss_req = Converter.convertHexToString(ss_req);

		String ss_rsp = "3931304134314433464245373145414446393445333033303841303233303330";
		ss_rsp = Converter.convertHexToString(ss_rsp);

		String req_31077 = "00010032000D001300000062313035363701F50000004A0005001B796500171F410005301F42000601F51F45000800000048";
		String req_4802 = "1F410005301F450008000000011F42000601F51EDC000830303030";
		String P_55 = "9A031206299F2701809F26088693E585EB8724355F2A020203950500000000009F090200019F0607A00000000410109F3704064458669F1E0831323334353637389F360200389F3501009F03060000000000009F3303FFFFFF9F02060000000016799F1A0202039F41030012169F10120110A000002C0800000000000000000000FF9C010082023900";
		ss = P_55;
		System.out.println(ss);

		try {
			// Decoding starts at level 1 because createXML puts level 1 entries directly under the
			// root.
			List<String[]> listTLV = decodingTLV_EMV(ss, (new ArrayList<String[]>()), 1);
			encodingTLV(listTLV);
			System.out.println(listTLV);
			for (int i = 0; i < listTLV.size(); i++) {
				String[] s = listTLV.get(i);
				System.out.println("level:" + s[0] + ", tag:" + s[1] + ", length:"
						+ s[2] + ", value:" + s[3]);
			}

			System.out.println(createXML(listTLV));
		} catch (Exception e) {
		}
		// This is a flat decoding of the same string, so nested items stay inside their parent's
		// value.
		List l = decodingTLV(ss);

		for (int i = 0; i < l.size(); i++) {
			String[] s = (String[]) l.get(i);
			// entries from decodingTLV are [tag, length, value]
			System.out.println("second time tag:" + s[0] + ", length:" + s[1]
					+ ", value:" + s[2]);
		}
	}
}
