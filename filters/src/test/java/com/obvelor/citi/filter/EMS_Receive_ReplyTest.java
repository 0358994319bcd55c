/*
 * Tests a filter that starts listener threads on a JMS queue, answers each request with the
 * contents of a response file, and a second filter that stops those threads. A non-persistent
 * in-VM ActiveMQ broker serves as the provider and is reached through JNDI settings written to a
 * properties file. The test sends one request with a temporary reply-to queue, then checks the
 * reply's text and correlation ID.
 */
package com.obvelor.citi.filter;

import static org.junit.jupiter.api.Assertions.*;

import com.obvelor.lisa.test.TestExec;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.jms.*;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

public class EMS_Receive_ReplyTest {

	static final String URL = "vm://localhost?broker.persistent=false";

	@Test
	@Timeout(30)
	public void repliesWithResponseFileThenCloses(@TempDir Path dir) throws Exception {
		// The properties file binds the JNDI queue name "requests" to the broker queue REQ.Q
		// through a queue.<name> entry.
		Path props = dir.resolve("ems.properties"), rsp = dir.resolve("rsp.txt");
		Files.writeString(props, "java.naming.factory.initial=org.apache.activemq.jndi.ActiveMQInitialContextFactory\n"
				+ "java.naming.provider.url=" + URL + "\nfactory=ConnectionFactory\nqueue=requests\nqueue.requests=REQ.Q\n");
		Files.writeString(rsp, "<ok>pong</ok>");
		// holds the in-VM broker up for the whole test
		Connection c = new ActiveMQConnectionFactory(URL).createConnection();
		try {
			c.start();
			// mli names the JNDI properties file, copybook names the response file, and codebase
			// gives the number of listener threads, which is 2 here.
			TestExec te = Filters.run(new TestExec(), "<Filter type=\"com.obvelor.citi.filter.EMS_Receive_Reply\"><mli>" + props
					+ "</mli><copybook>" + rsp + "</copybook><codebase>2</codebase><name>thr</name></Filter>");
			ArrayList<Thread> threads = (ArrayList<Thread>) te.getStateObject("thr");
			assertEquals(2, threads.size());
			Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue replyTo = s.createTemporaryQueue();
			TextMessage req = s.createTextMessage("ping");
			req.setJMSReplyTo(replyTo);
			s.createProducer(s.createQueue("REQ.Q")).send(req);
			// The receive waits up to 10 seconds; if no reply arrives, reply is null and getText
			// throws.
			TextMessage reply = (TextMessage) s.createConsumer(replyTo).receive(10000);
			assertEquals("<ok>pong</ok>", reply.getText());
			// The listener copies the request's message ID into the reply's correlation ID.
			assertEquals(req.getJMSMessageID(), reply.getJMSCorrelationID());
			assertTrue(threads.get(0).isAlive() && threads.get(1).isAlive());
			// The close filter is given the property holding the thread list; each thread must
			// then end within the join timeout.
			Filters.run(te, "<Filter type=\"com.obvelor.citi.filter.EMS_close_thread\"><mli>thr</mli></Filter>");
			for (Thread t : threads) {
				t.join(10000);
				assertFalse(t.isAlive());
			}
		} finally {
			c.close();
		}
	}
}
