/*
 * Runs a JMS responder that answers every request with the same fixed text. start reads the JNDI
 * properties, looks up the connection factory and the queue, reads the response file once, then
 * starts the requested number of Listener threads, each with its own started connection. Each
 * listener receives requests and sends the response to the request's reply-to destination, with
 * the request's message ID as the correlation ID. close takes the list that start returned, closes
 * each connection and waits for its thread to finish.
 */
package com.tib;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

/**
 * JMS replier: listener threads answer each request on the queue with the response file's text
 * Properties file: the JNDI environment, factory = JNDI name of the connection factory, queue = JNDI name of the request queue
 */
public class LoadReplier {

	public static ArrayList<Thread> start(String propsFile, String responseFile, int listeners) throws Exception {
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(propsFile);
		props.load(in);
		in.close();
		InitialContext ctx = new InitialContext(props);
		// The JNDI names come from the "factory" and "queue" properties. The context is needed
		// only for these two lookups, so it is closed right after them.
		ConnectionFactory factory = (ConnectionFactory) ctx.lookup(props.getProperty("factory"));
		Queue queue = (Queue) ctx.lookup(props.getProperty("queue"));
		ctx.close();
		// The response is read once as UTF-8, and every listener sends the same string.
		String response = new String(Files.readAllBytes(Paths.get(responseFile)), "UTF-8");
		ArrayList<Thread> threads = new ArrayList<Thread>();
		for (int i = 0; i < listeners; i++) {
			// Each listener has its own connection and creates its session on its own thread, so
			// no JMS session is shared between threads.
			Listener t = new Listener(factory.createConnection(), queue, response);
			// A JMS connection delivers no messages until start is called.
			t.connection.start();
			t.start();
			threads.add(t);
			System.out.println("listener " + i + " started on " + queue);
		}
		return threads;
	}

	public static void close(ArrayList<Thread> threads) throws Exception {
		for (Thread t : threads) {
			((Listener) t).connection.close();
			t.join();
			System.out.println(t.getName() + " closed");
		}
	}

	static class Listener extends Thread {
		Connection connection;
		Queue queue;
		String response;

		Listener(Connection connection, Queue queue, String response) {
			this.connection = connection;
			this.queue = queue;
			this.response = response;
		}

		public void run() {
			try {
				Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				MessageConsumer consumer = session.createConsumer(queue);
				// The producer has no fixed destination, so each send names the reply-to of its
				// request.
				MessageProducer producer = session.createProducer(null);
				Message request;
				while ((request = consumer.receive()) != null) {
					// With AUTO_ACKNOWLEDGE, a request skipped here has already been consumed.
					if (request.getJMSReplyTo() == null) {
						System.out.println(getName() + " skipped " + request.getJMSMessageID() + ": no reply-to");
						continue;
					}
					TextMessage reply = session.createTextMessage(response);
					// The requester can match this reply to its request by the correlation ID.
					reply.setJMSCorrelationID(request.getJMSMessageID());
					producer.send(request.getJMSReplyTo(), reply);
					System.out.println(getName() + " replied to " + request.getJMSMessageID());
				}
			} catch (JMSException e) {
				System.out.println(e.toString());
			}
			System.out.println(getName() + " ended");
		}
	}
}
