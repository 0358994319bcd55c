/*
 * Tests TCPClient against small loopback servers started inside each test. serve runs the given
 * handlers one after another on a daemon thread, one per accepted connection. Handlers put what
 * they read into got (bytes) or lines (strings), and tests poll those queues with timeouts so a
 * lost message fails instead of hanging. closedPort supplies a port with no listener for the
 * refused cases. Many TCPClient methods are expected to return an exception's text rather than
 * throw.
 */
package com.obvelor.citi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.obvelor.lisa.test.TestExec;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class TCPClientTest {

	static final String H = "127.0.0.1";

	/**
	 * One connection's server-side behaviour. An exception stops serve's loop, and any later
	 * handlers in that call are not run.
	 */
	interface Conn {
		void on(Socket s) throws Exception;
	}

	// the bytes and the lines the servers received
	BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
	BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	// Local server: its i-th connection is handled by the i-th handler.
	static int serve(Conn... conns) throws Exception {
		// Port 0 picks a free port. The backlog of 50 lets client connections queue while an
		// earlier handler is still running.
		ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// The server socket closes after the last handler, so any further connection to this
			// port is refused.
			try (ss) {
				for (Conn c : conns) {
					// Each socket closes when its handler returns, and the client sees that as end
					// of stream.
					try (Socket s = ss.accept()) {
						c.on(s);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// As a daemon, a handler stuck on a read does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		// The socket is already bound and listening, so the client may connect before the thread
		// reaches accept.
		return ss.getLocalPort();
	}

	// reads one line, answers in one write
	Conn line(String answer) {
		return s -> {
			lines.put(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
			// The answer may lack a newline, as "OK" does; closing the socket then ends the
			// client's read.
			s.getOutputStream().write(answer.getBytes());
		};
	}

	// reads n bytes, answers in one write
	Conn bytes(int n, byte[] answer) {
		return s -> {
			got.put(s.getInputStream().readNBytes(n));
			s.getOutputStream().write(answer);
		};
	}

	// sends first, then keeps what comes back until the client closes
	Conn remote(byte[] first) {
		return s -> {
			s.getOutputStream().write(first);
			// readAllBytes returns only once the client closes its side of the connection.
			got.put(s.getInputStream().readAllBytes());
		};
	}

	/**
	 * The port is bound and released at once, so connecting to it is refused, as long as nothing
	 * else takes it meanwhile.
	 */
	static int closedPort() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return ss.getLocalPort();
		}
	}

	Object took() throws Exception {
		return got.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void getConnectionSendsFirstLineReadsLine() throws Exception {
		assertEquals("world", TCPClient.getConnection("hello\nrest", H, serve(line("world\n")), 5000));
		// The server read only the line "hello", and the client's result is the answer without its
		// newline.
		assertEquals("hello", lines.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void getConnectionClosesAfterReply() throws Exception {
		assertEquals("world", TCPClient.getConnection("hello", H, serve(s -> {
			line("world\n").on(s);
			// read returns -1 once the client closes after getting the reply.
			got.put(s.getInputStream().read());
		}), 5000));
		assertEquals(-1, got.poll(2, TimeUnit.SECONDS));
	}

	@Test
	public void returnObjectByType() throws Exception {
		int port = serve(line("OK"), line("OK"), line("OK"), line("OK"));
		assertEquals("OK", TCPClient.getConnectionReturnObject("hi", H, port, 5000, "String"));
		// "Hex" gives the reply bytes as uppercase hex, so "OK" becomes 4F4B; an unknown type such
		// as "other" also gives hex.
		assertEquals("4F4B", TCPClient.getConnectionReturnObject("hi", H, port, 5000, "Hex"));
		assertArrayEquals("OK".getBytes(), (byte[]) TCPClient.getConnectionReturnObject("hi", H, port, 5000, "Binary"));
		assertEquals("4F4B", TCPClient.getConnectionReturnObject("hi", H, port, 5000, "other"));
		assertEquals("hi", lines.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void binaryRequests() throws Exception {
		byte[] b = { 0x01, (byte) 0xAB };
		int port = serve(bytes(2, b), bytes(2, b));
		// "String" gives Arrays.toString of the reply bytes; 0xAB is the signed byte -85.
		assertEquals("[1, -85]", TCPClient.getConnectionBinaryReturnObject(b, H, port, 5000, "String"));
		assertEquals("01AB", TCPClient.writeReadToSocket(b, H, port, 5000, "Hex"));
		assertArrayEquals(b, (byte[]) took());
		assertArrayEquals(b, (byte[]) took());
	}

	@Test
	public void readOnly() throws Exception {
		byte[] b = { 0x02, 0x7F };
		// Read-only calls send nothing; the String form returns the first line, "ready".
		assertArrayEquals(b, (byte[]) TCPClient.getConnectionReadBytes(H, serve(s -> s.getOutputStream().write(b)), 5000, "Binary"));
		assertEquals("ready", TCPClient.getConnectionReadString(H, serve(s -> s.getOutputStream().write("ready\nmore".getBytes())), 5000, "String"));
	}

	@Test
	public void refusedAndTimedOut() throws Exception {
		int port = closedPort();
		// The same refused port gives null from getConnection, but the exception text from
		// getConnectionReturnObject.
		assertNull(TCPClient.getConnection("hi", H, port, 5000));
		assertEquals("java.net.ConnectException: Connection refused", TCPClient.getConnectionReturnObject("hi", H, port, 5000, "Hex"));
		int silent = serve(s -> s.getInputStream().read());
		// The server reads and never answers, so the client's 200 ms read timeout fires.
		assertEquals("java.net.SocketTimeoutException: Read timed out", TCPClient.getConnectionReadString(H, silent, 200, "Hex"));
	}

	@Test
	public void readFirstMethodsTimeOut() throws Exception {
		Conn silent = s -> s.getInputStream().read();
		// Each call reads from the remote first and times out there after 200 ms. Four calls fit
		// inside the 2 s limit.
		int port = serve(silent, silent, silent, silent);
		String timedOut = "java.net.SocketTimeoutException: Read timed out";
		assertTimeoutPreemptively(Duration.ofSeconds(2), () -> {
			assertEquals(timedOut, TCPClient.ReadWriteToSocket(H, port, 200, H, closedPort(), 200, "Hex"));
			assertEquals(timedOut, TCPClient.ReadWriteToSocket(H, port, 200, H, closedPort(), 200, "Hex", new TestExec()));
			assertEquals(timedOut, TCPClient.ReadWriteToSocketLoop(H, port, 200, H, closedPort(), 200, "Hex"));
			assertEquals(timedOut, TCPClient.getConnectionReadBytes(H, port, 200, "Hex"));
		});
	}

	@Test
	public void tcpByteSRSRelaysThroughLisa() throws Exception {
		byte[] req = { 0x0A, 0x0B };
		// The remote reads the 2-byte request and answers 81 00, then keeps whatever the client
		// sends until it closes. The second handler serves the second call and answers nothing.
		int port = serve(s -> {
			got.put(s.getInputStream().readNBytes(2));
			s.getOutputStream().write(new byte[] { (byte) 0x81, 0x00 });
			got.put(s.getInputStream().readAllBytes());
		}, bytes(2, new byte[0]));
		// The request goes to the remote, and its reply goes as the hex line "8100" to the LISA
		// port. The LISA answer "~p" is written back to the remote, and the call returns the
		// remote's reply in hex.
		assertEquals("8100", TCPClient.tcpByteSRS(req, H, port, 5000, H, serve(line("~p")), 5000, "Hex"));
		assertEquals("8100", lines.poll(5, TimeUnit.SECONDS));
		assertArrayEquals(req, (byte[]) took());
		assertArrayEquals("~p".getBytes(), (byte[]) took());
		// nothing from the remote: the LISA service (none here) is not asked
		assertEquals("", TCPClient.tcpByteSRS(req, H, port, 5000, H, closedPort(), 5000, "Hex"));
	}

	@Test
	public void readWriteToSocketBothForms() throws Exception {
		int lisaPort = serve(line("A1"), line("A2"));
		// The remote speaks first with 0x31. The client sends "31" as a line to LISA, writes
		// LISA's answer "A1" back to the remote, and returns it as bytes.
		assertArrayEquals("A1".getBytes(), (byte[]) TCPClient.ReadWriteToSocket(H, serve(remote(new byte[] { 0x31 })), 5000, H, lisaPort, 5000, "Binary"));
		assertEquals("31", lines.poll(5, TimeUnit.SECONDS));
		assertArrayEquals("A1".getBytes(), (byte[]) took());
		TestExec testExec = new TestExec();
		// "String" returns Arrays.toString of the remote's bytes. The TestExec receives the remote
		// bytes and the LISA answer as hex, "A2" becoming 4132.
		assertEquals("[-1, 2]", TCPClient.ReadWriteToSocket(H, serve(remote(new byte[] { -1, 2 })), 5000, H, lisaPort, 5000, "String", testExec));
		assertEquals("FF02", lines.poll(5, TimeUnit.SECONDS));
		assertArrayEquals("A2".getBytes(), (byte[]) took());
		assertEquals("FF02", testExec.getStateObject("From_Server_Hex"));
		assertEquals("4132", testExec.getStateObject("LISA_response"));
	}

	@Test
	public void readWriteToSocketLoopRelaysEachMessage() throws Exception {
		CountDownLatch first = new CountDownLatch(1);
		int lisaPort = serve(s -> {
			// the LISA service fails the first message (reset)
			line("").on(s);
			// SO_LINGER with 0 makes the close send a reset, so the first relay fails.
			s.setSoLinger(true, 0);
			first.countDown();
		}, line("A2"));
		int port = serve(s -> {
			s.getOutputStream().write(0x11);
			// The second message waits until the first relay has failed, which shows the loop
			// continues after a failed relay.
			first.await();
			s.getOutputStream().write(0x22);
			got.put(s.getInputStream().readNBytes(2));
			s.setSoLinger(true, 0);
		});
		Thread t = new Thread(() -> {
			try {
				TCPClient.ReadWriteToSocketLoop(H, port, 5000, H, lisaPort, 5000, "Hex");
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		// Only the second LISA answer, "A2", reaches the remote.
		assertArrayEquals("A2".getBytes(), (byte[]) took());
		assertEquals("11", lines.poll(5, TimeUnit.SECONDS));
		assertEquals("22", lines.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void readWriteToSocketLoopEndsWhenRemoteCloses() throws Exception {
		int port = serve(s -> {
			s.getOutputStream().write(0x31);
			got.put(s.getInputStream().readNBytes(2));
		});
		int lisaPort = serve(line("A1"));
		// The loop ends when the remote closes and returns the last message as hex, "31".
		assertEquals("31", assertTimeoutPreemptively(Duration.ofSeconds(2), () -> TCPClient.ReadWriteToSocketLoop(H, port, 5000, H, lisaPort, 1000, "Hex")));
		assertArrayEquals("A1".getBytes(), (byte[]) took());
	}
}
