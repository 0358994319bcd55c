package com.obvelor.citi;

import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * LoadDataToESBDB reads request/response message files from a folder, looks up
 * the key field xpaths of each operation in an Oracle table and stores the
 * messages with their key values in the ESB output table
 * 
 */
public class LoadDataToESBDB {
	/**
	 * These are the defaults main uses; mypath must name an existing folder.
	 */
	String mypath = "";
	String connURL = "jdbc:oracle:thin:@db-host.example:1550:RBESB1D";
	String username = "ESB1";
	String password = "YOUR_PASSWORD";
	private String xpathtable = "ESB_GCV15_OPSKEYS_SIT";
	private String datatable = "ESB_OUTPUT";

	public String getConnURL() {
		return connURL;
	}

	public void setConnURL(String connURL) {
		this.connURL = connURL;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getXpathtable() {
		return xpathtable;
	}

	public void setXpathtable(String xpathtable) {
		this.xpathtable = xpathtable;
	}

	public String getDatatable() {
		return datatable;
	}

	public void setDatatable(String datatable) {
		this.datatable = datatable;
	}

	public String getMypath() {
		return mypath;
	}

	public void setMypath(String mypath) {
		this.mypath = mypath;
	}

	StringBuffer logsb = new StringBuffer();

	/**
	 * Turns each dotted path of a comma-separated list into a local-name() XPath, as in the
	 * example below. The list order and commas are kept.
	 */
	public String formatXPath(String mypath) {
		String newpath = "";
		if (mypath != null) {
			String[] myXPath = mypath.split(",");
			System.out.println("mypath " + mypath);

			StringBuffer pathsb = new StringBuffer();
			for (int i = 0; i < myXPath.length; i++) {
				if (myXPath[i].contains("."))
					if(myXPath[i] != null || !myXPath[i].equals("0")){
						StringBuffer temppath = new StringBuffer();

						// //*[local-name()='corePayload']/*[local-name()='ServiceContext']/*[local-name()='Security']/*[local-name()='UsernameToken']/*[local-name()='Username']
						String[] splitpath = myXPath[i].split("\\.");

						for (int j = 0; j < splitpath.length; j++) {
							if (j == 0)
								temppath.append("//*[local-name()='" + splitpath[j]
										+ "']");
							else
								temppath.append("/*[local-name()='" + splitpath[j]
										+ "']");

							newpath = temppath.toString();
						}
						
					}
				pathsb.append(newpath + ",");
			}
			// Drops the trailing comma; an empty input gives an empty result.
			String querypath = pathsb.toString().substring(0,
					pathsb.toString().length() - 1);
			

			System.out.println("querypath" + querypath);
			if (querypath != null)
				return querypath;
		}
		// Reached only when mypath is null, since substring never returns null.
		return (mypath + ", load failed");
	}

	/**
	 * Header and body are inserted as given by string concatenation, so both must already be
	 * well-formed XML.
	 */
	public String bodyBuilder(String header, String body) {
		String myheader1 = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope\"><soapenv:Header>";
		String myheader2 = "</soapenv:Header><soapenv:Body>";
		String myfooter = "</soapenv:Body></soapenv:Envelope>";
		return (myheader1 + header + myheader2 + body + myfooter);
	}

	public String nodeToString(Node node) {
		StringWriter sw = new StringWriter();
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(node), new StreamResult(sw));
			String result = sw.toString();
			// Removes exactly this namespace declaration text from the output.
			if (result.contains("SOAP-ENV"))
				result = result.replace(
						" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"",
						"");
			return result;
		} catch (Exception e) {
			// Failures come back as the exception text instead of being thrown, so callers get a
			// string either way.
			return e.toString();
		}
	}

	public String nodeListToString(NodeList nl) {
		StringBuffer sb = new StringBuffer();
		for (int temp = 0; temp < nl.getLength(); temp++) {
			Node nNode = nl.item(temp);
			sb.append(nodeToString(nNode));
		}
		return sb.toString();
	}

	public String formatMsgFromFile(String filename) throws Exception {
		try {
			File file = new File(filename);

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// Documents with a DOCTYPE declaration are rejected by the parser.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(file);

			XPath xPath = XPathFactory.newInstance().newXPath();
			String headerexp = "//*[local-name()='LogPayload']//*";
			String bodyexp = "//*[local-name()='Body']//*";
			NodeList nodeheader = (NodeList) xPath.compile(headerexp).evaluate(
					doc, XPathConstants.NODESET);
			NodeList nodebody = (NodeList) xPath.compile(bodyexp).evaluate(doc,
					XPathConstants.NODESET);
			// Keeps only the first element under LogPayload and the first under Body, re-wrapped
			// by bodyBuilder.
			return bodyBuilder(nodeToString(nodeheader.item(0)),
					nodeToString(nodebody.item(0)));
		} catch (Exception e) {
			throw e;
		}
	}

	public String getNodeRoot(String filecontent, String noderoot) {
		try {
			Node node = null;

			StringReader sr = new StringReader(filecontent);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(sr));

			XPath xPath = XPathFactory.newInstance().newXPath();
			node = (Node) xPath.compile(noderoot).evaluate(doc,
					XPathConstants.NODE);
			// Returns the first child's name with any prefix, or the exception text if nothing
			// matches. Content from fileFormater has no whitespace between tags, so that child is
			// an element.
			return node.getFirstChild().getNodeName();

		} catch (Exception e) {
			return e.toString();
		}
	}

	public String formatMsgFromStream(String filecontent) throws Exception {
		try {

			StringReader sr = new StringReader(filecontent);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(sr));

			XPath xPath = XPathFactory.newInstance().newXPath();
			String headerexp = "//*[local-name()='LogPayload']//*";
			String bodyexp = "//*[local-name()='Body']//*";
			NodeList nodeheader = (NodeList) xPath.compile(headerexp).evaluate(
					doc, XPathConstants.NODESET);
			NodeList nodebody = (NodeList) xPath.compile(bodyexp).evaluate(doc,
					XPathConstants.NODESET);
			return bodyBuilder(nodeToString(nodeheader.item(0)),
					nodeToString(nodebody.item(0)));
		} catch (Exception e) {
			throw e;
		}
	}

	public String getNodeValueFromStream(String filecontent, String keyfield) throws Exception {
		String nodevalue = "";
		try {
			StringReader sr = new StringReader(filecontent);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(sr));

			XPath xPath = XPathFactory.newInstance().newXPath();
			// A missing node yields an empty string, not an error.
			Node mynode = (Node) xPath.compile(keyfield).evaluate(doc, XPathConstants.NODE);
			if(mynode != null)
			nodevalue = mynode.getTextContent();
			
			
			return nodevalue;
		} catch (Exception e) {
			throw e;
		}
	}

	ByteArrayInputStream derbyAsciiStream(String content) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		BufferedWriter w = new BufferedWriter(new OutputStreamWriter(b, "UTF8"));
		w.write(content);
		w.close();
		return new ByteArrayInputStream(b.toByteArray());
	}

	String getDerbyClobContent(Clob derbyClob) {
		try {
			BufferedInputStream in = new BufferedInputStream(
					derbyClob.getAsciiStream());

			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			BufferedOutputStream out = new BufferedOutputStream(bs);

			int bytesRead;
			byte[] ioBuf = new byte[4096];
			while ((bytesRead = in.read(ioBuf)) != -1)
				out.write(ioBuf, 0, bytesRead);
			out.close();
			in.close();
			// bs.toString() decodes with the platform default charset.
			return new String(bs.toString());
		} catch (Exception e) {
			return e.toString();
		}
	}

	public String insertDB(String connURL, String username, String password,
			String xpathtable, String datatable, String myfilename,
				String esbuuid, String operationname, String mychannel, String mycountry,String myrequest, String myresponse) {
		Connection connect = null;
		PreparedStatement statement = null;
		PreparedStatement querySt = null;
		PreparedStatement insertSt = null;

		ResultSet resultSet = null;
		ResultSet queryRs = null;

		StringBuffer mylog = new StringBuffer();
		// Table names cannot be bound as parameters, so they are concatenated. rownum<2 keeps only
		// the first row for the operation.
		String sql = "SELECT * from ESB1." + xpathtable
				+ " where operationname=? and rownum<2";
		String queryDataTableSql = "select * from ESB1." + datatable;
		String soapaction = "";
		String insertvalues = "";
		try {
			try {
				Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
				connect = DriverManager
						.getConnection(connURL, username, password);
				// statements allow to issue SQL queries to the database
				statement = connect.prepareStatement(sql);
				statement.setString(1, operationname);

				// resultSet gets the result of the SQL query
				resultSet = statement.executeQuery();
				StringBuffer req_valuesb = new StringBuffer();
				StringBuffer req_querysb = new StringBuffer();
				List<String> req_values = new ArrayList<String>();
				List<String> req_queryvalues = new ArrayList<String>();
				while (resultSet.next()) {
					// Columns keyfield1 to keyfield30 hold dotted paths; null or "0" marks an
					// unused slot.
					for (int i = 1; i < 31; i++) {
						if (resultSet.getString("keyfield" + i) != null
								&& !resultSet.getString("keyfield" + i).equals(
										"0")) {
							String keyfield = resultSet.getString("keyfield"
									+ i);
							// Key values are taken from the request only.
							String keyvalue = String.valueOf(getNodeValueFromStream(
									myrequest, formatXPath(keyfield)));
							// Each used key adds a condition on the same numbered column of the
							// data table.
							req_querysb.append("keyfield" + i + "=? and ");
							req_queryvalues.add(keyvalue);
							req_valuesb.append("?,?,");
							req_values.add(keyfield);
							req_values.add(keyvalue);
						} else {
							// Unused slots still add an empty name/value pair, so each key row
							// read adds 60 values.
							req_valuesb.append("?,?,");
							req_values.add("");
							req_values.add("");
						}
					}
					System.out.println("reqvalues" + req_values.toString());
					soapaction = resultSet.getString("soapaction");
					System.out.println("soapaction" + soapaction);
				}
				// With no used keys, the duplicate check is on soapaction alone.
				String queryDataTableSqlFull = queryDataTableSql + " where "
						+ req_querysb.toString() + " soapaction=?";
				System.out.println("reqquerysql" + queryDataTableSqlFull);
				querySt = connect.prepareStatement(queryDataTableSqlFull);
				int qidx = 1;
				for (String qv : req_queryvalues) {
					querySt.setString(qidx++, qv);
				}
				// Parameter order must follow the SQL: key values in keyfield order, then
				// soapaction last.
				querySt.setString(qidx, soapaction);

				// resultSet gets the result of the SQL query
				queryRs = querySt.executeQuery();
				if (!queryRs.next()) {
					System.out.println("inserting!!Y");

					// The 7 extra placeholders are SOAPACTION through MED_RES_PAYLOAD. The total
					// matches the 67 columns only when exactly one key row was read.
					insertvalues = req_valuesb.toString() 
							+ "?,?,?,?,?,?,?";

					String insertsql = "insert into ESB1." + datatable + " (KEYFIELDNAME1,KEYFIELD1,KEYFIELDNAME2,KEYFIELD2,KEYFIELDNAME3,KEYFIELD3,KEYFIELDNAME4,KEYFIELD4,KEYFIELDNAME5,KEYFIELD5,KEYFIELDNAME6,KEYFIELD6,KEYFIELDNAME7,KEYFIELD7,KEYFIELDNAME8,KEYFIELD8,KEYFIELDNAME9,KEYFIELD9,KEYFIELDNAME10,KEYFIELD10,KEYFIELDNAME11,KEYFIELD11,KEYFIELDNAME12,KEYFIELD12,KEYFIELDNAME13,KEYFIELD13,KEYFIELDNAME14,KEYFIELD14,KEYFIELDNAME15,KEYFIELD15,KEYFIELDNAME16,KEYFIELD16,KEYFIELDNAME17,KEYFIELD17,KEYFIELDNAME18,KEYFIELD18,KEYFIELDNAME19,KEYFIELD19,KEYFIELDNAME20,KEYFIELD20,KEYFIELDNAME21,KEYFIELD21,KEYFIELDNAME22,KEYFIELD22,KEYFIELDNAME23,KEYFIELD23,KEYFIELDNAME24,KEYFIELD24,KEYFIELDNAME25,KEYFIELD25,KEYFIELDNAME26,KEYFIELD26,KEYFIELDNAME27,KEYFIELD27,KEYFIELDNAME28,KEYFIELD28,KEYFIELDNAME29,KEYFIELD29,KEYFIELDNAME30,KEYFIELD30,SOAPACTION,OPERATIONNAME,CHANNEL,COUNTRY,ESBUUID,MED_REQ_PAYLOAD,MED_RES_PAYLOAD) values("
							+ insertvalues + ")";
					insertSt = connect.prepareStatement(insertsql);
					int idx = 1;
					for (String v : req_values) {
						insertSt.setString(idx++, v);
					}
					// String.valueOf stores a null as the text "null".
					insertSt.setString(idx++, String.valueOf(soapaction));
					insertSt.setString(idx++, String.valueOf(operationname));
					insertSt.setString(idx++, String.valueOf(mychannel));
					insertSt.setString(idx++, String.valueOf(mycountry));
					insertSt.setString(idx++, String.valueOf(esbuuid));
					insertSt.setClob(idx++, new StringReader(myrequest));
					insertSt.setClob(idx, new StringReader(myresponse));
					System.out.println("insertsql2" + insertsql);
					insertSt.executeUpdate();
					System.out.println("statusfinish inserting");
					mylog.append(myfilename
							+ " is inserted into " + datatable + " table successfully!"
							+ "\n");
					System.out.println("logs" + mylog.toString());
					return mylog.toString();

				} else {
					System.out.println("inserting!!duplicated data");
					mylog.append(myfilename
							+ " is a duplicated data, please double check"
							+ "\n");
					System.out.println("logs" + mylog.toString());
					return mylog.toString();
				}

			} catch (Exception e) {
				return mylog.append(e.toString() + "\n").toString();
			}
		} finally {
			// A return in finally replaces the try's return. It gives the same text, because mylog
			// already holds the message or the error.
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
				if (connect != null) {
					connect.close();
				}
				return mylog.toString();

			} catch (Exception e) {
				return e.toString();
			}
		}
	}

	/**
	 * Trims every line and joins them, so indentation and line breaks between tags disappear.
	 */
	public String fileFormater(String filecontent) {
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try {

			br = new BufferedReader(new StringReader(filecontent));

			String sCurrentLine;
			while ((sCurrentLine = br.readLine()) != null) {
				sCurrentLine = sCurrentLine.trim().replace("\n", "");
				sb.append(sCurrentLine);
			}
			System.out.println("formatmsg" + sb.toString());
			return sb.toString();
		} catch (Exception e) {
			return e.toString();
		}
	}

	public Object insertToDBFromFolder(String connURL, String username,
			String password, String xpathtable, String datatable, String mypath) {
		File folder = new File(mypath);
		File[] listOfFiles = folder.listFiles();
		StringBuffer sb = new StringBuffer();
		try {
			// listFiles returns null if mypath is not a directory, and the catch then returns the
			// exception text. Sorting by name puts each response file right after its request.
			java.util.Arrays.sort(listOfFiles);

			for (int i = 0; i < listOfFiles.length; i++) {
				if (listOfFiles[i].isFile()) {

					String myReqFilename = listOfFiles[i].getName();
					System.out.println("requestfile" + i + myReqFilename);

					// the response file is expected right after its request file
					if ((i + 1) != listOfFiles.length) {
						String myRspFilename = listOfFiles[i + 1].getName();
						System.out
								.println("responsefile" + i + myRspFilename);

						// Only names containing "req" start a pair; the next entry is read as its
						// response whatever its name. The last entry has no successor and is
						// skipped.
						if (myReqFilename.contains("req")) {
							// replaceFirst drops a run of non-word characters before the first
							// '<', such as a byte order mark, so the content starts with a tag.
							String reqfilecontent = fileFormater(Files.toString(
									new File(mypath + "/"
											+ listOfFiles[i].getName()),
									Charset.forName("UTF-8")).trim().replaceFirst(
									"^([\\W]+)<", "<"));
							String rspfilecontent = fileFormater(Files.toString(
									new File(mypath + "/"
											+ listOfFiles[i + 1].getName()),
									Charset.forName("UTF-8")).trim().replaceFirst(
									"^([\\W]+)<", "<"));

							// Files with a LogPayload are re-read from disk and rebuilt into a
							// plain SOAP envelope.
							if (reqfilecontent.contains("LogPayload"))
								reqfilecontent = formatMsgFromFile(mypath + "/"
										+ listOfFiles[i].getName());
							if (rspfilecontent.contains("LogPayload"))
								rspfilecontent = formatMsgFromFile(mypath + "/"
										+ listOfFiles[i + 1].getName());

							System.out
									.println("myrequest" + i + reqfilecontent);
							System.out.println("myresponse" + i
									+ rspfilecontent);
							String rootname = getNodeRoot(reqfilecontent,
									"//*[local-name()='Body']");
							String myoperationname;
							try {
								if (rootname.contains(":")) {
									String[] rootparts = rootname.split(":");
									System.out.println("tempname" + i
											+ rootname);
									// The operation name is the body element's local name minus
									// its last two characters, so "ns1:getAccountRq" gives
									// "getAccount".
									myoperationname = rootparts[1].substring(
											0, rootparts[1].length() - 2);
								} else
									myoperationname = rootname.substring(0,
											rootname.length() - 2);
							} catch (Exception e) {
								throw e;
							}
							System.out.println("myop" + myoperationname);
							// ESBUUID comes from the response; channel and country come from the
							// request.
							String myesbuuid = getNodeValueFromStream(
									rspfilecontent,
									"//*[local-name()='ESBUUID']");
							String mychannel = getNodeValueFromStream(
									reqfilecontent,
									"//*[local-name()='ChannelID']");
							String mycountry = getNodeValueFromStream(
									reqfilecontent,
									"//*[local-name()='DestCountryCode']");

							String result = insertDB(connURL, username,
									password, xpathtable, datatable,
									myReqFilename, myesbuuid,myoperationname, mychannel,
									mycountry, reqfilecontent, rspfilecontent);
							// Per-file results are only printed; the method returns "insert
							// successfully" whenever the loop finishes.
							sb.append(result);
							System.out.println("currentResult" + sb.toString());
						}
					}
				} else if (listOfFiles[i].isDirectory()) {
					// directories are skipped
				}
			}

			return "insert successfully";
		} catch (Exception e) {
			return e.toString();
		}

	}

	/**
	 * Runs with the field defaults.
	 */
	public static void main(String[] args) {
		LoadDataToESBDB ld = new LoadDataToESBDB();
		String connUrl = ld.getConnURL();
		String username = ld.getUsername();
		String password = ld.getPassword();
		String xpathtable = ld.getXpathtable();
		String datatable = ld.getDatatable();
		String mypath = ld.getMypath();

		ld.insertToDBFromFolder(connUrl, username, password, xpathtable,
				datatable, mypath);

	}
}
