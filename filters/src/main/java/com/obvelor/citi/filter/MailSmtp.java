/*
 * Sends an SMTP e-mail built from the filter's settings and records the outcome in a test-state
 * property. initialize reads eleven settings from the filter's XML element. At run time
 * subPostFilter resolves property references in each setting with parseIn, echoes them to standard
 * output with the password masked, and passes them to send. send opens an authenticated mail
 * session with STARTTLS enabled and builds the message with TO and CC recipients. It adds an HTML
 * body and a file attachment when the file can be read, then returns "Done" or the text of a
 * MessagingException, which subPostFilter stores as mail_status.
 */
package com.obvelor.citi.filter;

import com.google.common.io.Files;
import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class MailSmtp extends FilterBaseImpl{
    public static final String FILTER_TITLE = "Mail Smtp Filter";
    public static final String FILTER_XML = "simpleFilter";
    public static final String FILTER_XML_LABEL = "SIMPLE VALUE";
    private static final Log log = LogFactory.getLog(MailSmtp.class);
	private static final long serialVersionUID = -4667061820710841638L;


    /**
     * These keys bind the settings in both initialize and getParameters; the mailsubject and
     * mailbody fields are read under "subject" and "body".
     */
    private static String param1 = "servername";
    private static String param2 = "serverport";
    private static String param3 = "username";
    private static String param4 = "password";
    private static String param5 = "fromaddr";
    private static String param6 = "toaddr";
    private static String param7 = "ccaddr";
    private static String param8 = "subject";
    private static String param9 = "body";
    private static String param10 = "mimetype";
    private static String param11 = "mimeloc";

    private String servername;
    private String serverport;
    private String username;
    private String password;
    private String fromaddr;
    private String toaddr;
    private String ccaddr;
    private String mailsubject;
    private String mailbody;
    private String mimetype;
    private String mimeloc;


    /**
     * gets the parameters for the filter within LISA
     */
    public ParameterList getParameters() {
        ParameterList p = new ParameterList();
		p.addParameter(new Parameter("server name",param1, servername, String.class));
		p.addParameter(new Parameter("server port",param2, serverport, String.class));
		p.addParameter(new Parameter("username",param3, username, String.class));
		p.addParameter(new Parameter("password",param4, password, String.class));
		p.addParameter(new Parameter("from",param5, fromaddr, String.class));
		p.addParameter(new Parameter("to",param6, toaddr, String.class));
		p.addParameter(new Parameter("cc",param7, ccaddr, String.class));
		p.addParameter(new Parameter("subject",param8, mailsubject, String.class));
		p.addParameter(new Parameter("mailbody",param9, mailbody, String.class));
		// The mime type setting offers a fixed list of choices, the first being null. In send, the
		// chosen type decides whether the attachment is added as text or as bytes.
		p.addParameter(new Parameter("mime type",param10, mimetype, new String[]{null,"text/plain","text/html","application/pdf","application/zip","application/excel","application/msword"}));
		p.addParameter(new Parameter("mime location",param11, mimeloc, File.class));
        return p;
    }

	/**
     * returns the title to show in LISA gui
     */
    public String getTypeName() {
	       return FILTER_TITLE;
    }
    
    public static void main(String[] args) {
    	
    }
    @Override
    public void initialize(Element e) throws TestDefException {
    	// Only the server name is read through findChildGetItsText. Every other setting uses
    	// getAttributeOrChildText, which accepts either an attribute or a child element.
    	servername= XMLUtils.findChildGetItsText(e, param1);
    	serverport= XMLUtils.getAttributeOrChildText(e, param2);
    	username= XMLUtils.getAttributeOrChildText(e, param3);
    	password= XMLUtils.getAttributeOrChildText(e, param4);
    	fromaddr= XMLUtils.getAttributeOrChildText(e, param5);
    	toaddr= XMLUtils.getAttributeOrChildText(e, param6);
    	ccaddr= XMLUtils.getAttributeOrChildText(e, param7);
    	mailsubject= XMLUtils.getAttributeOrChildText(e, param8);
    	mailbody= XMLUtils.getAttributeOrChildText(e, param9);
    	mimetype= XMLUtils.getAttributeOrChildText(e, param10);
    	mimeloc= XMLUtils.getAttributeOrChildText(e, param11);
    	
    }
	/**
	 * Expands property references only when the input contains "{{"; plain values are returned
	 * unchanged without calling parseInState. The input must be non-null, since contains is called
	 * on it.
	 */
	public static String parseIn(String input, TestExec testExec){
		if (input.contains("{{")){
			return testExec.parseInState(input);
		}
		return input;
	}
	public boolean subPostFilter(TestExec testExec) throws TestRunException {
		// Each local variable shadows the field of the same name, so the configured settings are
		// left unchanged and are resolved afresh on every run.
		String servername= parseIn(this.servername,testExec);
		System.out.println("param1"+servername);
		String serverport= parseIn(this.serverport,testExec);
		System.out.println("param2"+serverport);
		String username= parseIn(this.username,testExec);
		System.out.println("param3"+username);
		String password= parseIn(this.password,testExec);
		// Only a fixed mask is printed for the password, never its value.
		System.out.println("param4"+"****");
		String fromaddr= parseIn(this.fromaddr,testExec);
		System.out.println("param5"+fromaddr);
		String toaddr= parseIn(this.toaddr,testExec);
		System.out.println("param6"+toaddr);
		String ccaddr= parseIn(this.ccaddr,testExec);
		System.out.println("param7"+ccaddr);
		String mailsubject= parseIn(this.mailsubject,testExec);
		System.out.println("param8"+mailsubject);
		String mailbody= parseIn(this.mailbody,testExec);
		System.out.println("param9"+mailbody);
		String mimetype= parseIn(this.mimetype,testExec);
		System.out.println("param10"+mimetype);
		String mimeloc= parseIn(this.mimeloc,testExec);
		System.out.println("param11"+mimeloc);
		String result="";
		try {
			// send reports mail failures by returning the MessagingException text rather than
			// throwing it, so only other exceptions reach this catch and become TestRunException.
			// On the normal path, the returned text is stored in mail_status.
			result= send(servername,serverport,username,password, fromaddr, toaddr, ccaddr, mailsubject,mailbody,mimetype,mimeloc);
			testExec.setStateObject("mail_status", result);
		} catch (Exception e) {
			e.printStackTrace();
			throw new TestRunException(e.toString());
		}
		return false;
	}
	@Override
	public boolean subPreFilter(TestExec testExec) throws TestRunException {
		return false;
	}
    public static String send(final String mailserver, final String mailport, final String username, final String password, String fromaddr, String toaddr, String ccaddr, String subject, String mailbody, String mimetype, String mimeloc) 
    {
        // Setting mail.smtp.auth makes the session log in, using the credentials that the
        // Authenticator below returns.
        Properties props= new Properties();
        props.put("mail.smtp.host", mailserver );
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", mailport );
        props.put("mail.smtp.starttls.enable", "true"); // TLS before the login where the server offers it
        // The anonymous Authenticator captures username and password, which is why those
        // parameters are declared final.
        Session session = Session.getInstance(props,
                new Authenticator() {   // check Server Authentication
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(username, password);
                            }
        });

        try {	
			//MIME header construction
            Message message = new MimeMessage(session);
            message.setFrom(new InternetAddress(fromaddr));
            // InternetAddress.parse accepts a comma-separated list, so toaddr and ccaddr may each
            // name several recipients.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toaddr));
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(ccaddr));
            message.setSubject(subject);
            
            // This plain-text body is what is sent if the attachment step fails; setContent below
            // replaces it once the attachment has been read.
            message.setText(mailbody);
			String htmlBody = mailbody;
            byte [] attachmentData = null;
            String attachmentString=null;
            //read attachment file
            try {
            	File f = new File(mimeloc);
            	String fname = f.getName();
				// The file is read twice, once as bytes and once decoded as UTF-8, and mimetype
				// decides which copy is attached.
				attachmentData = Files.toByteArray(f);
				attachmentString = Files.toString(f, Charset.forName("UTF-8"));
                Multipart mp = new MimeMultipart(); 
                
                // 2. Set HTML format for text message body
                MimeBodyPart htmlPart = new MimeBodyPart();
                // The same mailbody text is also sent as the HTML part, so any markup in the body
                // setting is rendered.
                htmlPart.setContent(htmlBody,"text/html");
                mp.addBodyPart(htmlPart);
                // 3. Attach file part
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.setFileName(fname);
            // Any type containing "text", such as text/plain or text/html, attaches the decoded
            // string. Other types, such as application/pdf, attach the raw bytes.
            if (mimetype.contains("text") ){
            	attachment.setContent(attachmentString, mimetype);
            }else
            {
            	attachment.setContent(attachmentData, mimetype);
            }
            mp.addBodyPart(attachment);
          // 4. Set Multipart content for message object   
            message.setContent(mp); 
           
			} catch (IOException e) {
				// When the attachment file cannot be read, the error is printed here and the
				// message is sent with only the plain-text body.
				System.out.println("something wrong with attachment, lol");
				e.printStackTrace();
			}
            // Transport.send uses the session's properties and authenticator. A failure surfaces
            // as MessagingException and is returned as text below.
            Transport.send(message);
            return "Done";
        } catch (MessagingException e) {
		            return e.toString();
		        }
		}
    
}
