/*
 * Tests the four TCP filters chained on one TestExec. The open filter stores a Socket in state
 * under socketname, and the write, read and close filters look it up by the name given in their
 * Socket element. A local echo server on loopback acts as the peer, and its port reaches the open
 * filter through the {{port}} placeholder. On failure a filter writes the exception text into its
 * output key, and Filters.run throws TestRunException.
 */
package com.obvelor.citi.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

public class TcpFiltersTest {

	// Local server for one connection: sends back each chunk of the given sizes in one write; then waits for the client to close.
	static TestExec echo(int... sizes) throws Exception {
		// Port 0 picks a free port, and a backlog of 1 is enough for the single client.
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// The try-with-resources closes both the server socket and the accepted socket when
			// the thread ends.
			try (ss; Socket s = ss.accept()) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				for (int n : sizes) {
					// readNBytes blocks until all n bytes have arrived, so each chunk goes back in
					// one write and one read by the filter gets it whole.
					out.write(in.readNBytes(n));
				}
				// Waits for the client to close, when read returns -1, so the server never closes
				// first and hands the reader an early end of stream.
				in.read();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Daemon, so a server still waiting cannot keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		TestExec testExec = new TestExec();
		testExec.setStateObject("port", ss.getLocalPort());
		return testExec;
	}

	static void open(TestExec testExec, String timeout) throws Exception {
		Filters.run(testExec, "<Filter type=\"com.obvelor.citi.filter.TCP_openSocket\"><Hostname>127.0.0.1</Hostname>"
				+ "<socketname>so</socketname><Port>{{port}}</Port><Timeout>" + timeout + "</Timeout></Filter>");
	}

	static void write(TestExec testExec, String request, String isBinary) throws Exception {
		Filters.run(testExec, "<Filter type=\"com.obvelor.citi.filter.TCP_write\"><Request>" + request
				+ "</Request><IsBinary>" + isBinary + "</IsBinary><Socket>so</Socket></Filter>");
	}

	static void read(TestExec testExec, String type) throws Exception {
		Filters.run(testExec, "<Filter type=\"com.obvelor.citi.filter.TCP_read\"><Returntype>" + type
				+ "</Returntype><Socket>so</Socket><Returnvalue>out" + type + "</Returnvalue></Filter>");
	}

	static void close(TestExec testExec, String socket) throws Exception {
		Filters.run(testExec, "<Filter type=\"com.obvelor.citi.filter.TCP_closeSocket\"><Socket>" + socket + "</Socket></Filter>");
	}

	@Test
	public void openWriteReadCloseOnOneState() throws Exception {
		// The sizes 6, 2, 2 are "hello\n" followed by the two 2-byte binary writes; the text write
		// must stop after the first newline, or the 6-byte chunk would not line up.
		TestExec testExec = echo(6, 2, 2);
		testExec.setStateObject("text", "hello\nnot sent");
		testExec.setStateObject("bin", new byte[] { 0x01, (byte) 0xAB });
		open(testExec, "5000");
		// Kept before closing so that isClosed can be checked afterwards.
		Socket so = (Socket) testExec.getStateObject("so");
		write(testExec, "text", "false");
		read(testExec, "String");
		write(testExec, "bin", "true");
		read(testExec, "Hex");
		write(testExec, "bin", "true");
		read(testExec, "Binary");
		close(testExec, "so");
		assertEquals("hello\n", testExec.getStateObject("outString"));
		assertEquals("01AB", testExec.getStateObject("outHex"));
		assertArrayEquals(new byte[] { 0x01, (byte) 0xAB }, (byte[]) testExec.getStateObject("outBinary"));
		assertTrue(so.isClosed());
		// The close filter records the socket's toString followed by " is closed" under
		// TCPCloseSocket.
		assertEquals(so + " is closed", testExec.getStateObject("TCPCloseSocket"));
	}

	@Test
	public void badPortReadTimeoutAndMissingSocket() throws Exception {
		TestExec badPort = new TestExec();
		// A non-numeric port makes the open filter fail while parsing, so "so" holds the exception
		// text instead of a Socket.
		badPort.setStateObject("port", "x");
		assertThrows(TestRunException.class, () -> open(badPort, "200"));
		assertEquals("java.lang.NumberFormatException: For input string: \"x\"", badPort.getStateObject("so"));
		// With no sizes the server accepts but never sends, so a read with a 200 ms timeout times
		// out and its message lands in outHex.
		TestExec testExec = echo();
		open(testExec, "200");
		read(testExec, "Hex");
		assertEquals("java.net.SocketTimeoutException: Read timed out", testExec.getStateObject("outHex"));
		// An unknown socket name looks up null, and the NullPointerException text is stored under
		// TCPCloseSocket.
		assertThrows(TestRunException.class, () -> close(testExec, "none"));
		assertTrue(((String) testExec.getStateObject("TCPCloseSocket")).startsWith("java.lang.NullPointerException"));
		// Closing the real socket lets the server thread's final read return so the thread can
		// end.
		close(testExec, "so");
	}
}
