/*
 * Tests the SMTP mail filter end to end against a GreenMail server that is started once for the
 * class on a free loopback port. Each case writes its attachment into a fresh temporary directory
 * and builds the filter XML with a {{port}} placeholder. It then runs the filter on a TestExec
 * whose state supplies the port, so the dynamic port reaches the filter only through state. run
 * returns the filter's mail_status, and send adds the check for "Done" and the wait for delivery.
 * Every run purges the mailboxes first, so the received messages come from that run alone.
 */
package com.obvelor.citi.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.obvelor.lisa.test.TestExec;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// GreenMail is the SMTP server, with the user bob.
public class MailSmtpTest {

	/**
	 * Shared by all tests in the class; it is set in start and stopped in stop.
	 */
	static GreenMail mail;

	/**
	 * JUnit gives each test its own directory, so attachment files never leak between tests.
	 */
	@TempDir
	File dir;

	@BeforeAll
	static void start() {
		// Port 0 with dynamicPort lets the server pick a free port, which is read back later
		// through getSmtp().getPort().
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		mail.setUser("bob@localhost", "bob", "secret");
		mail.start();
	}

	@AfterAll
	static void stop() {
		mail.stop();
	}

	// The filter as LISA stores it; the port comes from the state.
	String filter(String password, String mimetype, String file) {
		// mimeloc is an absolute path inside the per-test directory, and the file need not exist;
		// the tests pass none.txt on purpose.
		return "<Filter type=\"com.obvelor.citi.filter.MailSmtp\"><servername>127.0.0.1</servername>"
				+ "<serverport>{{port}}</serverport><username>bob</username><password>" + password + "</password>"
				+ "<fromaddr>alice@localhost</fromaddr><toaddr>bob@localhost</toaddr><ccaddr>carol@localhost</ccaddr>"
				+ "<subject>report</subject><body>see attached</body><mimetype>" + mimetype + "</mimetype>"
				+ "<mimeloc>" + new File(dir, file) + "</mimeloc></Filter>";
	}

	// Sends through the filter; returns mail_status.
	String run(String password, String mimetype, String file) throws Exception {
		mail.purgeEmailFromAllMailboxes();
		TestExec testExec = new TestExec();
		// The port goes into state as an Integer and fills the {{port}} placeholder when the
		// filter runs.
		testExec.setStateObject("port", mail.getSmtp().getPort());
		Filters.run(testExec, filter(password, mimetype, file));
		return (String) testExec.getStateObject("mail_status");
	}

	// Sends; returns the first mail received (to and cc each get one).
	MimeMessage send(String mimetype, String file) throws Exception {
		assertEquals("Done", run("secret", mimetype, file));
		// Waits up to 5000 ms for two messages, one for the to address and one for the cc address,
		// and fails the test if they do not arrive.
		assertTrue(mail.waitForIncomingEmail(5000, 2));
		return mail.getReceivedMessages()[0];
	}

	@Test
	public void mailArrivesWithTextAttachment() throws Exception {
		Files.writeString(new File(dir, "a.txt").toPath(), "line one");
		MimeMessage m = send("text/plain", "a.txt");
		assertEquals("report", m.getSubject());
		assertEquals("carol@localhost", m.getHeader("Cc", null));
		MimeMultipart mp = (MimeMultipart) m.getContent();
		assertEquals("see attached", mp.getBodyPart(0).getContent());
		assertEquals("a.txt", mp.getBodyPart(1).getFileName());
		assertEquals("line one", mp.getBodyPart(1).getContent());
	}

	@Test
	public void binaryAttachmentMissingFileAndWrongPassword() throws Exception {
		byte[] data = { 0, 1, (byte) 0xFF };
		Files.write(new File(dir, "b.bin").toPath(), data);
		MimeMultipart mp = (MimeMultipart) send("application/octet-stream", "b.bin").getContent();
		assertArrayEquals(data, mp.getBodyPart(1).getInputStream().readAllBytes());
		// With no file at mimeloc the mail is still sent, as a single-part message whose content
		// is just the body text.
		assertEquals("see attached", send("text/plain", "none.txt").getContent());
		// A failed login does not throw; the filter stores the exception text in mail_status,
		// starting with the exception's class name.
		assertTrue(run("wrong", "text/plain", "none.txt").startsWith("javax.mail.AuthenticationFailedException"));
		// The purge inside run removed the earlier mails, so zero shows that the failed login
		// delivered nothing.
		assertEquals(0, mail.getReceivedMessages().length);
	}

	// The same filter run again, as in a later cycle, takes the state of that run.
	@Test
	public void secondRunTakesNewState() throws Exception {
		MailSmtp filter = new MailSmtp();
		// The subject is swapped for a {{subject}} placeholder, so each loop pass can change it
		// through state.
		filter.initialize(Filters.element(filter("secret", "text/plain", "none.txt").replace(">report<", ">{{subject}}<")));
		TestExec testExec = new TestExec();
		testExec.setStateObject("port", mail.getSmtp().getPort());
		for (String subject : new String[] { "first", "second" }) {
			mail.purgeEmailFromAllMailboxes();
			testExec.setStateObject("subject", subject);
			// Calls subPostFilter directly instead of Filters.run, so the one instance set up by
			// initialize is used again on each pass.
			filter.subPostFilter(testExec);
			assertTrue(mail.waitForIncomingEmail(5000, 2));
			assertEquals(subject, mail.getReceivedMessages()[0].getSubject());
		}
	}
}
