/*
 * Runs one in-process GreenMail SMTP server on loopback for all tests in the class and sends mail
 * through MailHandler.send with fixed addresses, subject and body. The tests vary the password,
 * the MIME type and the attachment path. They check the received message's parts, the plain-body
 * fallback when the attachment file is missing, and that a wrong password throws with nothing
 * delivered.
 */
package com.obvelor.citi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;

import javax.mail.AuthenticationFailedException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// GreenMail is the SMTP server, with the user bob.
public class MailHandlerTest {

	static GreenMail mail;

	@TempDir
	File dir;

	@BeforeAll
	static void start() {
		// Port 0 with dynamicPort lets the server take a free port, which send reads back through
		// getSmtp().getPort().
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		// This login must match the password passed to MailHandler.send; "wrong" triggers an
		// authentication failure.
		mail.setUser("bob@localhost", "bob", "secret");
		mail.start();
	}

	@AfterAll
	static void stop() {
		mail.stop();
	}

	void send(String password, String mimetype, String file) throws Exception {
		// Emptying all mailboxes first makes getReceivedMessages()[0] the message from this send.
		mail.purgeEmailFromAllMailboxes();
		MailHandler.send("127.0.0.1", "" + mail.getSmtp().getPort(), "bob", password, "alice@localhost", "bob@localhost",
				"carol@localhost", "report", "see attached", mimetype, new File(dir, file).getPath());
	}

	@Test
	public void mailArrivesWithAttachment() throws Exception {
		Files.writeString(new File(dir, "log.csv").toPath(), "a,b;1,2");
		send("secret", "text/csv", "log.csv");
		// Two deliveries are awaited for each send, one for each of the two recipient addresses.
		assertTrue(mail.waitForIncomingEmail(5000, 2));
		MimeMessage m = mail.getReceivedMessages()[0];
		assertEquals("report", m.getSubject());
		// Part 0 is the text body and part 1 is the attachment, named after the file.
		MimeMultipart mp = (MimeMultipart) m.getContent();
		assertEquals("see attached", mp.getBodyPart(0).getContent());
		assertEquals("log.csv", mp.getBodyPart(1).getFileName());
		assertArrayEquals("a,b;1,2".getBytes(), mp.getBodyPart(1).getInputStream().readAllBytes());
		// a text type the mail API writes only from a String
		send("secret", "text/plain", "log.csv");
		assertTrue(mail.waitForIncomingEmail(5000, 2));
		mp = (MimeMultipart) mail.getReceivedMessages()[0].getContent();
		// With text/plain, the attachment's content comes back as a String rather than a stream.
		assertEquals("a,b;1,2", mp.getBodyPart(1).getContent());
	}

	@Test
	public void missingFileAndWrongPassword() throws Exception {
		send("secret", "text/csv", "none.csv");
		assertTrue(mail.waitForIncomingEmail(5000, 2));
		// A missing file still sends the mail, but with only the text body: the content is the
		// plain string, not a multipart.
		assertEquals("see attached", mail.getReceivedMessages()[0].getContent());
		// The authentication failure arrives wrapped in a RuntimeException. The mailboxes were
		// purged by this send, so no message remains.
		RuntimeException e = assertThrows(RuntimeException.class, () -> send("wrong", "text/csv", "none.csv"));
		assertTrue(e.getCause() instanceof AuthenticationFailedException);
		assertEquals(0, mail.getReceivedMessages().length);
	}
}
