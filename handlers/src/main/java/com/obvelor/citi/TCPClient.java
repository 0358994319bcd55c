/*
 * Blocking TCP client helpers, all static, that open a Socket, send a text line or raw bytes, take
 * a single read of the reply and return it as text, uppercase hex or bytes, chosen by a returntype
 * string. Most methods own their socket from connect to close. openSocket, write, read,
 * writeAndRead and closeSocket instead work on a socket the caller keeps open, so the caller opens
 * before writing and closes after reading. Several methods relay: a message from one server
 * becomes hex through bytesToHex, goes as a text line to the lisahost endpoint through
 * getConnectionReturnObject, and the bytes that call returns are written back on the first socket.
 * Most methods print errors and return the exception text instead of throwing.
 */
package com.obvelor.citi;

import com.obvelor.lisa.test.TestExec;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Socket;
import java.util.Arrays;

public class TCPClient 
{
/**
 * Sends only the first line of myrequest plus a newline, and returns the first line the server
 * sends back, without its line terminator. On any failure the exception is printed and the socket
 * closed. The result is then null unless the reply line was already read. If the server closes
 * without sending a line, readLine also gives null.
 */
public static Object getConnection(String myrequest,String hostname, int port,int timeout) throws IOException{
	  StringReader sr = new StringReader(myrequest);
	    String sentence;
	    Object modifiedSentence=null;
	     Socket clientSocket = null;
	     try{
	     BufferedReader inFromUser
	        = new BufferedReader(sr);
	         clientSocket = new Socket(hostname, port);
	         // setSoTimeout bounds each blocking read in milliseconds, and zero means reads wait
	         // without limit. The connect done by the Socket constructor above is not bounded by
	         // this value.
	         clientSocket.setSoTimeout(timeout);
	         DataOutputStream outToServer
	        = new DataOutputStream(clientSocket.getOutputStream());
	        BufferedReader inFromServer
	        = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
	        
	       // Everything after the first line break in myrequest is ignored, so a multi-line
	       // request sends only its first line.
	       sentence = inFromUser.readLine();
	       // writeBytes keeps only the low eight bits of each char, so each character goes out as
	       // one byte. The appended '\n' marks the end of the request for a line-based server.
	       outToServer.writeBytes(sentence + '\n');
	       
	        // The reader decodes with the platform default charset. It blocks until a line ends,
	        // the stream ends, or the timeout raises SocketTimeoutException, which lands in the
	        // catch below.
	        modifiedSentence = inFromServer.readLine();
	        System.out.println("FROM SERVER: " + modifiedSentence);
	        clientSocket.close();
	     }catch(Exception e) {
	          System.out.println(e.toString()); 
	          // The socket is closed here on the failure path; on success it was already closed
	          // inside the try.
	          if (clientSocket != null) clientSocket.close();
	      } 
	        return  modifiedSentence;
	 }
/**
 * Turns each byte into two uppercase hex digits, high nibble first, so the text is exactly twice
 * the array length. An empty array gives an empty string. Example: bytes {0x0A, (byte)0xFF} give
 * "0AFF".
 */
public static String bytesToHex(byte[] bytes) {
	char[] hexArray = "0123456789ABCDEF".toCharArray();
    char[] hexChars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
        // Masking with 0xFF undoes sign extension. Byte -1 would widen to int -1, but masked it is
        // 255, so v >>> 4 is 15 and v & 0x0F is 15, and both pick 'F'.
        int v = bytes[j] & 0xFF;
        hexChars[j * 2] = hexArray[v >>> 4];
        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
}
/**
 * Opens a connection for callers that keep it across write, read or writeAndRead calls and later
 * pass it to closeSocket. Unlike the other helpers, it rethrows a connect failure after printing
 * it, so it returns a connected socket or throws.
 */
public static Socket openSocket(String hostname, int port,int timeout) throws IOException {
    Socket clientSocket = null;
try{
    
   clientSocket = new Socket(hostname, port);
   // The timeout set here stays on the socket and bounds every later read call made on it.
   clientSocket.setSoTimeout(timeout);

  }catch(Exception e) {
        System.out.println(e.toString()); 
        throw e;
      
    } 
      return  clientSocket;
}
/**
 * Ends a connection opened by openSocket. Any stream taken from the socket closes with it.
 */
public static void closeSocket(Socket so) throws IOException{
	so.close();
}
/**
 * Takes one read call of at most 16384 bytes from an already open socket and returns what that
 * call delivered, in the form named by returntype. Bytes that arrive later stay in the stream for
 * the next read. The socket is left open.
 */
public static Object read(Socket clientSocket, String returntype) throws IOException{
    Object modifiedSentence=null;
    byte[] result=null;
    String sresult=null;
    try{
    InputStream inFromServer = clientSocket.getInputStream();
    int nRead = 0;
    byte[] data = new byte[16384];
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    // read blocks until at least one byte arrives, the peer closes (-1) or the timeout fires. The
    // buffer is therefore empty only when the peer has closed its side without sending anything.
    if ((nRead = inFromServer.read(data, 0, data.length)) != -1)
    {
    buffer.write(data, 0, nRead);
    System.out.println("output binary length: " + nRead);
    System.out.println(buffer.toByteArray());
    }
    System.out.println("out from reading output!");
    // When the peer has closed, result is an empty array, the hex text is "" and the String form
    // is "".
    result=buffer.toByteArray();
    modifiedSentence = bytesToHex(buffer.toByteArray());
    // The String form decodes the same bytes as UTF-8, so the String, Hex and Binary forms all
    // describe one reply.
    sresult = new String(result, "UTF-8");
    System.out.println("FROM SERVER String: " + sresult);
    System.out.println("FROM SERVER Hex: " + modifiedSentence);
    System.out.println("FROM SERVER Original: " + result);
    } catch (Exception e) {
        System.out.println(e.toString()); 
        // On any exception, including a read timeout, the Hex and default result becomes the
        // exception text, while the String and Binary results stay null.
        modifiedSentence = e.toString();
    }
    // The match is by substring, checked in order: "HexString" returns sresult because "String" is
    // tested first. A value matching none of the three falls through to the hex text. A null
    // returntype throws NullPointerException here, after the read has already happened.
    if(returntype.contains("String")) {
        return sresult;
    }else if(returntype.contains("Hex")) {
        return modifiedSentence;
    }else if(returntype.contains("Binary")) {
    return result;
    }
       return modifiedSentence;
}

/**
 * Sends a request on an open socket. In text mode it sends only the first line of the String plus
 * a newline. In binary mode it sends the whole byte array unchanged. Failures are printed and not
 * rethrown, including a ClassCastException when myrequest does not match isBinary.
 */
public static void write(Object myrequest, boolean isBinary, Socket clientSocket) throws IOException {
    try{
        if(isBinary == false) {
              StringReader sr = new StringReader((String) myrequest);
              String sentence="";
        BufferedReader inFromUser = new BufferedReader(sr);
       DataOutputStream outToServer
       = new DataOutputStream(clientSocket.getOutputStream());
       sentence = inFromUser.readLine();
       System.out.println(sentence);
       // As in getConnection, writeBytes sends one byte per character, and the newline ends the
       // line for the receiver.
       outToServer.writeBytes(sentence + '\n');
        }else {
            DataOutputStream outToServer = new DataOutputStream(clientSocket.getOutputStream());
            // DataOutputStream adds no framing or length prefix here. Any length header the
            // receiver expects must already be inside the array.
            outToServer.write((byte[])myrequest);
        }

    } catch (Exception e) {
        System.out.println(e.toString()); 
    }
}
/**
 * Writes, then reads on the same open socket, and leaves it open. write prints its own failures,
 * so read still runs after a failed write. reply stays the empty string only when read itself
 * throws, as it does for a null returntype.
 */
public static Object writeAndRead(Object myrequest, boolean isBinary, Socket clientSocket,String returntype) throws IOException {
    Object reply = "";
    try{
        write(myrequest,isBinary,clientSocket);
        reply = read(clientSocket, returntype);
    } catch (Exception e) {
        System.out.println(e.toString()); 
    } 
    return reply;
}
/**
 * One-shot text request with a raw reply. It connects, sends the first line of myrequest plus a
 * newline, takes one read of up to 16384 bytes, closes the socket, and returns the reply as UTF-8
 * text, hex or bytes, per returntype. The relay methods call it with "Binary" and cast the result
 * to byte[]. That result is null when the exchange fails.
 */
public static Object getConnectionReturnObject(String myrequest,String hostname, int port, int timeout,String returntype) throws IOException{
    StringReader sr = new StringReader(myrequest);
      String sentence;
      Object modifiedSentence=null;
       Socket clientSocket = null;
      byte[] result=null;
      String sresult=null;
       try{
       BufferedReader inFromUser
          = new BufferedReader(sr);
           clientSocket = new Socket(hostname, port);
           // The timeout bounds the single read below; a server that stays silent past it ends the
           // exchange with SocketTimeoutException.
           clientSocket.setSoTimeout(timeout);
           DataOutputStream outToServer
          = new DataOutputStream(clientSocket.getOutputStream());
          InputStream inFromServer
          = clientSocket.getInputStream();
         
         sentence = inFromUser.readLine();
         System.out.println(sentence);
         // The request is sent before the read begins, so a server that waits for a request still
         // gets it; the newline is the only delimiter sent.
         outToServer.writeBytes(sentence + '\n');
         int nRead = 0;
         byte[] data = new byte[16384];
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();

         // Only the first chunk delivered is kept. A reply longer than 16384 bytes, or split
         // across arrivals, returns only its first part.
         if ((nRead = inFromServer.read(data, 0, data.length)) != -1)
         {
         buffer.write(data, 0, nRead);
         System.out.println("output binary length: " + nRead);
         System.out.println(buffer.toByteArray());
         }
         System.out.println("out from reading output!");
         result=buffer.toByteArray();
         modifiedSentence = bytesToHex(buffer.toByteArray());
         // UTF-8 decoding replaces byte sequences that are not valid UTF-8 with replacement
         // characters, while the Hex and Binary forms keep the exact bytes.
         sresult = new String(result, "UTF-8");  

          System.out.println("FROM SERVER String: " + sresult);
          System.out.println("FROM SERVER Hex: " + modifiedSentence);
          System.out.println("FROM SERVER Original: " + result);
       } catch (Exception e) {
            System.out.println(e.toString()); 
            modifiedSentence = e.toString();
        }
       // The socket is closed here on both the success and the failure path, before the result is
       // chosen.
       if (clientSocket != null) clientSocket.close();
       if(returntype.contains("String")) {
           return sresult;
       }else if(returntype.contains("Hex")) {
           return modifiedSentence;
       }else if(returntype.contains("Binary")) {
       return result;
       }
          return modifiedSentence;
   }
/**
 * Same one-shot exchange as getConnectionReturnObject, but the request goes out as raw bytes. The
 * String form is Arrays.toString of the signed reply bytes, not decoded text.
 */
public static Object getConnectionBinaryReturnObject(byte[] myrequest,String hostname, int port, int timeout,String returntype) throws IOException{
      Object modifiedSentence=null;
       Socket clientSocket = null;
      byte[] result=null;
      String sresult=null;
       try{

           clientSocket = new Socket(hostname, port);
           // The read timeout is set before anything is written, so it already covers the single
           // read that follows.
           clientSocket.setSoTimeout(timeout);
           DataOutputStream outToServer
          = new DataOutputStream(clientSocket.getOutputStream());
          InputStream inFromServer
          = clientSocket.getInputStream();
         
          System.out.println(myrequest.length);
         // convertByteToHex only feeds this log line. The bytes written are myrequest unchanged.
         System.out.println(ISO8583Handler.convertByteToHex(myrequest));
         // The whole array is written in one call with no length or delimiter added, so the
         // receiver must find message boundaries from the bytes themselves.
         outToServer.write(myrequest,0,myrequest.length);
         int nRead = 0;
         byte[] data = new byte[16384];
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();

         // One read of up to 16384 bytes, the same as in read; an empty result means the server
         // closed without replying.
         if ((nRead = inFromServer.read(data, 0, data.length)) != -1)
         {
         buffer.write(data, 0, nRead);
         System.out.println("output binary length: " + nRead);
         System.out.println(buffer.toByteArray());
         }
         System.out.println("out from reading output!");
         result=buffer.toByteArray();
         modifiedSentence = bytesToHex(result);
         // Example: reply bytes {0x30, (byte)0x9A} give "[48, -102]", since Java bytes are signed.
         sresult = Arrays.toString(result);

         System.out.println("byte length: " + result.length );
          System.out.println("FROM SERVER String: " + sresult);
          System.out.println("FROM SERVER Hex: " + modifiedSentence);
          System.out.println("FROM SERVER Original: " + result);
       } catch (Exception e) {
            System.out.println(e.toString()); 
            modifiedSentence = e.toString();
        }
       if (clientSocket != null) clientSocket.close();
       if(returntype.contains("String")) {
           return sresult;
       }else if(returntype.contains("Hex")) {
           return modifiedSentence;
       }else if(returntype.contains("Binary")) {
       return result;
       }
          return modifiedSentence;
   }
/**
 * Sends myrequest and reads one reply. When the reply has bytes, it is relayed: the reply in hex
 * goes as a text line to lisahost through getConnectionReturnObject, and the bytes that call
 * returns are written back on the original socket. The returned value describes the first server's
 * reply, not the relayed one. lisatimeout bounds reads on the second connection only.
 */
public static Object tcpByteSRS(byte[] myrequest,String hostname, int port, int timeout,String lisahost,int lisaport,int lisatimeout,String returntype) throws IOException{
    Object modifiedSentence=null;
      Socket clientSocket = null;
      byte[] result=null;
      DataOutputStream outToServer;
      byte[] lisaresponse=null;
      String sresult=null;
      try{

          clientSocket = new Socket(hostname, port);
          // This timeout covers only the first server's reply; while the relay runs, no read is
          // pending on this socket.
          clientSocket.setSoTimeout(timeout);
         outToServer = new DataOutputStream(clientSocket.getOutputStream());
         InputStream inFromServer = clientSocket.getInputStream();
         System.out.println(myrequest.length);
        System.out.println(ISO8583Handler.convertByteToHex(myrequest));
        // The request bytes go out as given, with no framing added.
        outToServer.write(myrequest,0,myrequest.length);
        int nRead = 0;
        byte[] data = new byte[16384];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // One read of up to 16384 bytes. What arrives in that call is what gets relayed.
        if ((nRead = inFromServer.read(data, 0, data.length)) != -1)
        {
        buffer.write(data, 0, nRead);
        System.out.println("output binary length: " + nRead);
        System.out.println(buffer.toByteArray());
        }
        System.out.println("out from reading output!");
        result=buffer.toByteArray();
        // The hex text is both the Hex result and the payload for the relay, which sends it as one
        // text line.
        modifiedSentence = bytesToHex(result);
        sresult = Arrays.toString(result);
        System.out.println("byte length: " + result.length );
        System.out.println("FROM SERVER Hex: " + modifiedSentence);
        System.out.println("FROM SERVER Original: " + result);
        // An empty reply means the server closed without sending, and then no relay is attempted.
        if(result.length > 0) {
            System.out.println("prepare send message to LISA to get response...");
          // A second DataOutputStream over the same socket output stream. Both wrap one underlying
          // stream, so writes go out in call order.
          DataOutputStream outToServer1 = new DataOutputStream(clientSocket.getOutputStream());
          // The hex text is sent as a line and the relay reply comes back as raw bytes because of
          // "Binary". If that exchange fails, it returns null, and the next line then ends in the
          // outer catch, with the exception text as the Hex and default result.
          lisaresponse = (byte[]) getConnectionReturnObject((String) modifiedSentence,lisahost, lisaport, lisatimeout,"Binary");
          outToServer1.write(lisaresponse,0,lisaresponse.length);
          outToServer.flush();
          // Closing the stream from getOutputStream also closes the socket. The closes after it
          // act on an already closed socket, and Socket.close then has no effect.
          outToServer.close();
        }
        inFromServer.close();
        clientSocket.close();
     } catch (Exception e) {
           System.out.println(e.toString()); 
           modifiedSentence = e.toString();
       }
      if (clientSocket != null) clientSocket.close();
      if(returntype.contains("String")) {
          return sresult;
      }else if(returntype.contains("Hex")) {
          return modifiedSentence;
      }else if(returntype.contains("Binary")) {
      return result;
      }
         return modifiedSentence;
  }
/**
 * One-shot raw exchange with the same steps and result forms as getConnectionBinaryReturnObject;
 * main calls it. The socket is closed inside the try and again after it, and the second close has
 * no effect.
 */
public static Object writeReadToSocket(byte[] myrequest,String hostname, int port, int timeout,String returntype) throws IOException{
    Object modifiedSentence=null;
      Socket clientSocket = null;
      byte[] result=null;
      DataOutputStream outToServer;
      String sresult=null;
      try{

          clientSocket = new Socket(hostname, port);
          // As elsewhere, the timeout governs only the read below, not the connect or the write.
          clientSocket.setSoTimeout(timeout);
         outToServer = new DataOutputStream(clientSocket.getOutputStream());
         InputStream inFromServer = clientSocket.getInputStream();
         System.out.println(myrequest.length);
        System.out.println(ISO8583Handler.convertByteToHex(myrequest));
        outToServer.write(myrequest,0,myrequest.length);
        int nRead = 0;
        byte[] data = new byte[16384];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // Only the first chunk read is returned, up to 16384 bytes.
        if ((nRead = inFromServer.read(data, 0, data.length)) != -1)
        {
        buffer.write(data, 0, nRead);
        System.out.println("output binary length: " + nRead);
        System.out.println(buffer.toByteArray());
        }
        System.out.println("out from reading output!");
        result=buffer.toByteArray();
        modifiedSentence = bytesToHex(result);
        sresult = Arrays.toString(result);
        System.out.println("byte length: " + result.length );
        System.out.println("FROM SERVER Hex: " + modifiedSentence);
        System.out.println("FROM SERVER Original: " + result);
        
        inFromServer.close();
        clientSocket.close();
        

     } catch (Exception e) {
           System.out.println(e.toString()); 
           modifiedSentence = e.toString();
       }
      if (clientSocket != null) clientSocket.close();
      if(returntype.contains("String")) {
          return sresult;
      }else if(returntype.contains("Hex")) {
          return modifiedSentence;
      }else if(returntype.contains("Binary")) {
      return result;
      }
         return modifiedSentence;
  }
/**
 * Server-first exchange. It connects and, without sending anything, waits for the server to send
 * up to 2048 bytes. It relays those bytes as hex text to lisahost and writes the returned bytes
 * back to the server. The Binary choice returns the relayed response, not the received message. It
 * is null when nothing was relayed.
 */
public static Object ReadWriteToSocket(String hostname, int port, int timeout, String lisahost,int lisaport,int lisatimeout,String returntype) throws IOException{
    Object modifiedSentence=null;
      Socket clientSocket = null;
      byte[] result=null;
      DataOutputStream outToServer;
      byte[] lisaresponse=null;
      String sresult=null;
      try{
    
          // This server must speak first after the connection opens; otherwise the read below
          // waits until the timeout.
          clientSocket = new Socket(hostname, port);
          clientSocket.setSoTimeout(timeout);
         InputStream inFromServer = clientSocket.getInputStream();
         int nRead = 0;
         byte[] data = new byte[2048];
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         System.out.println("start receiving from server...");
         // With timeout 0 this read can wait without limit. Otherwise SocketTimeoutException ends
         // the method through the catch, with the exception text as the Hex and default result.
         if ((nRead = inFromServer.read(data, 0, data.length)) != -1)
         {
         buffer.write(data, 0, nRead);
         System.out.println("output binary length: " + nRead);
         System.out.println(buffer.toByteArray());
         }
         System.out.println("out from reading output!");
         result=buffer.toByteArray();
         modifiedSentence = bytesToHex(result);
         sresult = Arrays.toString(result);
         System.out.println("byte length: " + result.length );
         System.out.println("FROM SERVER Hex: " + modifiedSentence);
    
         // A message from the server always has at least one byte here, unless the stream had
         // already ended.
         if(result.length > 0) {
        	 System.out.println("prepare to send request to LISA to get response");

           outToServer = new DataOutputStream(clientSocket.getOutputStream());
           // The relay opens its own connection with its own timeout, lisatimeout, while this
           // socket stays open and waits for the answer.
           lisaresponse = (byte[]) getConnectionReturnObject((String) modifiedSentence,lisahost, lisaport, lisatimeout,"Binary");
           // The relayed bytes are written with no newline or length added. The socket is closed
           // right after, so the server gets them just before the connection ends.
           outToServer.write(lisaresponse,0,lisaresponse.length);
       	    System.out.println("from LISA response: " + ISO8583Handler.convertByteToHex(lisaresponse));
           System.out.println("lisa response is sent to remote server!");
    
         }
    
      } catch (Exception e) {
            System.out.println(e.toString()); 
            modifiedSentence = e.toString();
            // The close after the catch runs as well, and closing twice is harmless because
            // Socket.close has no effect on a closed socket.
            if (clientSocket != null) clientSocket.close();
        }

      if (clientSocket != null) clientSocket.close();
      if(returntype.contains("String")) {
          return sresult;
      }else if(returntype.contains("Hex")) {
          return modifiedSentence;
      }else if(returntype.contains("Binary")) {
      return lisaresponse;
      }
         return modifiedSentence;
  }
/**
 * Same flow as the previous ReadWriteToSocket, except that progress goes to
 * LisaTestExecLog.setLisaLog, with testExec and a label as the first two arguments. The exception
 * text still goes to standard output, and the String, Hex and Binary results match the other
 * overload.
 */
public static Object ReadWriteToSocket(String hostname, int port, int timeout, String lisahost,int lisaport,int lisatimeout,String returntype, TestExec testExec) throws IOException{
	Object modifiedSentence=null;
	Socket clientSocket = null;
	byte[] result=null;
	DataOutputStream outToServer;
	byte[] lisaresponse=null;
	String sresult=null;
	try{
   
		clientSocket = new Socket(hostname, port);
		clientSocket.setSoTimeout(timeout);
		InputStream inFromServer = clientSocket.getInputStream();
		int nRead = 0;
		byte[] data = new byte[2048];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The start is logged before the blocking read, so a long wait for the server follows this
		// entry.
		LisaTestExecLog.setLisaLog(testExec, "log1" ,"start receiving from server...");
		if ((nRead = inFromServer.read(data, 0, data.length)) != -1)
		{
        buffer.write(data, 0, nRead);
		}
		result=buffer.toByteArray();
		modifiedSentence = bytesToHex(result);
		sresult = Arrays.toString(result);
		// The received message is logged as hex under From_Server_Hex before the relay starts, so
		// it is recorded even when the relay fails.
		LisaTestExecLog.setLisaLog(testExec, "From_Server_Hex" ,modifiedSentence);
   
		if(result.length > 0) {
			LisaTestExecLog.setLisaLog(testExec, "prepare to send request to LISA to get response" ,"started");

			outToServer = new DataOutputStream(clientSocket.getOutputStream());
			lisaresponse = (byte[]) getConnectionReturnObject((String) modifiedSentence,lisahost, lisaport, lisatimeout,"Binary");
			outToServer.write(lisaresponse,0,lisaresponse.length);
			// This entry and the next one are made only after the write back to the server has
			// returned without an exception.
			LisaTestExecLog.setLisaLog(testExec, "LISA_response" ,ISO8583Handler.convertByteToHex(lisaresponse));
	          LisaTestExecLog.setLisaLog(testExec, "log2" ,"lisa response is sent to remote server!");
   
		}
   
	} catch (Exception e) {
		System.out.println(e.toString()); 
		modifiedSentence = e.toString();
		if (clientSocket != null) clientSocket.close();
	}

	if (clientSocket != null) clientSocket.close();
	if(returntype.contains("String")) {
		return sresult;
	}else if(returntype.contains("Hex")) {
		return modifiedSentence;
	}else if(returntype.contains("Binary")) {
		return lisaresponse;
	}
		return modifiedSentence;
}
/**
 * Keeps one server connection and relays every message it receives until the server closes the
 * stream. loop is never set to false, so the loop ends only by the break on end of stream or by an
 * exception such as a read timeout, which the outer catch prints. The results describe the last
 * message received and the last relayed response.
 */
public static Object ReadWriteToSocketLoop(String hostname, int port,int timeout,String lisahost,int lisaport,int lisatimeout,String returntype) throws IOException{
    Object modifiedSentence=null;
      Socket clientSocket = null;
      byte[] result=null;
      DataOutputStream outToServer;
      byte[] lisaresponse=null;
      String sresult=null;
      boolean loop=true;
      try{
    
          clientSocket = new Socket(hostname, port);
          clientSocket.setSoTimeout(timeout);
         InputStream inFromServer = clientSocket.getInputStream();
         int nRead = 0;
         // Each pass reads at most 2048 bytes. A longer message arrives over several passes, and
         // each part is relayed on its own. Two short messages that arrive together are relayed as
         // one.
         byte[] data = new byte[2048];
         
         while(loop) {
         // A fresh buffer on each pass keeps messages apart. data is reused, and only its first
         // nRead bytes are copied.
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         System.out.println("start receiving from server...");
         // The timeout applies to each pass, so the server must send something within that time or
         // the whole loop ends through the outer catch.
         if ((nRead = inFromServer.read(data, 0, data.length)) != -1)
         {
         buffer.write(data, 0, nRead);
         System.out.println("output binary length: " + nRead);
         System.out.println(buffer.toByteArray());
         }
         else break; // the remote server closed the connection
         System.out.println("out from reading output!");
         result=buffer.toByteArray();
         modifiedSentence = bytesToHex(result);
         sresult = Arrays.toString(result);
         System.out.println("byte length: " + result.length );
         System.out.println("FROM SERVER String: " + sresult);
         System.out.println("FROM SERVER Hex: " + modifiedSentence);
         System.out.println("FROM SERVER Original: " + result);
    
         // A non-end read always returns at least one byte here, because the read asks for 2048.
         if(result.length > 0) {
        	 System.out.println("prepare to send request to LISA to get response");

           outToServer = new DataOutputStream(clientSocket.getOutputStream());
           // This inner try prints a failed relay, including a null response from
           // getConnectionReturnObject, and lets the loop go on to the next message. Nothing is
           // written back for that message.
           try {
         	  // Each message opens and closes a new connection to lisahost, so relays do not share
         	  // state.
         	  lisaresponse = (byte[]) getConnectionReturnObject((String) modifiedSentence,lisahost, lisaport, lisatimeout,"Binary");
           	    System.out.println("from LISA response: " + ISO8583Handler.convertByteToHex(lisaresponse));

           outToServer.write(lisaresponse,0,lisaresponse.length);
           }catch(Exception e) {
         	  System.out.println("lisa was not able to respond: " + e);
           }
    
         }
    
      }
         } catch (Exception e) {
            System.out.println(e.toString()); 
            modifiedSentence = e.toString();
            if (clientSocket != null) clientSocket.close();
        }

      if (clientSocket != null) clientSocket.close();
      if(returntype.contains("String")) {
          return sresult;
      }else if(returntype.contains("Hex")) {
          return modifiedSentence;
      }else if(returntype.contains("Binary")) {
      return lisaresponse;
      }
         return modifiedSentence;
  }
/**
 * Listens only. It connects, takes one read of up to 2048 bytes without sending anything, closes
 * the socket, and returns that chunk per returntype. No relay is made.
 */
public static Object getConnectionReadBytes(String hostname, int port,int timeout,String returntype) throws IOException{
    Object modifiedSentence=null;
      Socket clientSocket = null;
      byte[] result=null;
      byte[] lisaresponse=null;
      String sresult=null;
      try{
    
          clientSocket = new Socket(hostname, port);
          clientSocket.setSoTimeout(timeout);
         InputStream inFromServer = clientSocket.getInputStream();
         int nRead = 0;
         byte[] data = new byte[2048];
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         System.out.println("start receiving from server...");
         // The server must send first; a silent server ends the call with the exception text once
         // the timeout passes, or never if the timeout is zero.
         if ((nRead = inFromServer.read(data, 0, data.length)) != -1)
         {
         buffer.write(data, 0, nRead);
         System.out.println("output binary length: " + nRead);
         System.out.println(buffer.toByteArray());
         }
         System.out.println("out from reading output!");
         // An empty array here means the server closed the connection before sending any byte.
         result=buffer.toByteArray();
         modifiedSentence = bytesToHex(result);
         sresult = Arrays.toString(result);
         System.out.println("byte length: " + result.length );
         System.out.println("FROM SERVER String: " + sresult);
         System.out.println("FROM SERVER Hex: " + modifiedSentence);
         System.out.println("FROM SERVER Original: " + result);
         buffer.flush();
         inFromServer.close();
         clientSocket.close();
      } catch (Exception e) {
            System.out.println(e.toString()); 
            modifiedSentence = e.toString();
            if (clientSocket != null) clientSocket.close();
        }

      // On success the socket was closed inside the try already, so this close has no effect then.
      if (clientSocket != null) clientSocket.close();
      if(returntype.contains("String")) {
          return sresult;
      }else if(returntype.contains("Hex")) {
          return modifiedSentence;
      }else if(returntype.contains("Binary")) {
      return result;
      }
       return modifiedSentence;
  }
/**
 * Listens for one text line from the server, decoded with the platform default charset, and
 * returns it for a returntype containing "String". Hex gives null on success and the exception
 * text on failure. Binary always gives null, since no bytes are kept.
 */
public static Object getConnectionReadString(String hostname, int port,int timeout,String returntype) throws IOException{
    Object modifiedSentence=null;
      Socket clientSocket = null;
      byte[] result=null;
      String sresult=null;
      try{
    
          clientSocket = new Socket(hostname, port);
          clientSocket.setSoTimeout(timeout);
         InputStream inFromServer = clientSocket.getInputStream();
         // The reader may buffer bytes past the first line, and they are dropped when the socket
         // closes.
         BufferedReader br = new BufferedReader(new InputStreamReader(inFromServer));

         // The assignment inside the print stores the line in sresult. readLine gives null if the
         // server closes before sending any line.
         System.out.println("out from reading output!" + (sresult = br.readLine()));
      } catch (Exception e) {
            System.out.println(e.toString()); 
            modifiedSentence = e.toString();
        }

      // This is the only close, and it runs on both the success and the failure path.
      if (clientSocket != null) clientSocket.close();
      if(returntype.contains("String")) {
          return sresult;
      }else if(returntype.contains("Hex")) {
          return modifiedSentence;
      }else if(returntype.contains("Binary")) {
      return result;
      }
       return modifiedSentence;
  }


/*************************************
* Sends a sample ISO 8583 message to a local server and prints the reply.
* @param args Not used.
*/
public static void main (String[] args)
throws Exception
{

String myname="015F30313030BEFB2001A8A1E04200000000070C00203931313030303030303030303032323232323030303030303032323333343030303030303032343733393032303330323238313130303030303030313431313037373131323132383131323132383131303230323032303330323033383430313031393931323334353136313131313131313131313131313231353038313234383430323231323831313D31353032323831313536373839303133494E5431303020204F4E4520434F55525420535155415245202020202020204C4943202020202020202020204E5920203031374144442E20444154412050524956415445383430383430333932303130313030303030303030323031364132494E3131303049505A202020202031343132333435363738393031323939303830353638343730323030355644412020303039413130354349544947303039413130354349544947303036425230303030";
String keyexrsp="00353038313082220000020000000400000100000000303230323133353635353033383530373032303230303130313030393833202020";
String signonrq="0033303830308222000000000000040000010000000030313331313431393433303636303233303133313030313132333435202020";
String keyexrq="005A303830308222000000000000040000010000000830323032313335363535303338353037303230323130313030393833202020303336343237304646354243383135304345373738353144364236373541303637353837393945";
String keyackrq="00383038323082220000020000000400000100000008303230323133353731343033383530373032303230303130313030393833202020303030";
String hsrq="002B30383030822200000000000004000000000000003032303131343030333630333730373230323031333031";
String signonrs="002D303831308222000002000000040000000000000030313331313431393433303636303233313230313030303031";
String bafereq="0036303830308222000000000000040000010000000830323133303133393431313134303338303431303030313938303034202020303030";
String newkeyex="005A303830308222000000000000040000010000000830323133303332343332303338353037303231333130313030393833202020303336343237304646354243383135304345373738353144364236373541303637353837393945";
String keyex1="005A303830308222000000000000040000010000000830323134313035313031303338353037303231343130313938303034202020303336343237304646354243383135304345373738353144364236373541303637353837393945";
String keyex3="005A303830308222000000000000040000010000000830323138303135373337303338353037303231383130312020203938303034303336343237304646354243383135304345373738353144364236373541303637353837393945";

//client rqs messages
String VDA100="016430313030B23A640128A180420000000003080020393131303030303030303030303030303030303231373036323434333131393837333134323434333032313730343130363031313834303030303130313834303239323830333337353839313730383430373031323434333D313530322020202020202020202020202020202034303437383330303030333430303030383330304369746962616E6B204F6E6C696E6520202020202020204775616D202020202020202020475547553031334369746962616E6B204775616D38343030313130323030303131303033303031314130494E3731353849475532323530393433353230333920202020202020202020202030303556444120203037364E323130415854584F58595843584E31303641584E584C58413132314D5820415854584F5859584358202041584E584C58413231312E2042585820325833583541333030413430304135303030303642524D592020";
String VDA100_1="017130313030B23A640128A180420000000003080020393131303030303030303030303030303030303232343036353634303133353839323134353634303032323430343137363031313834303030303130313834303239323830333337353839313730383430343031353634303D313530322020202020202020202020202020202034303534383330303036353930303030383330304369746962616E6B204F6E6C696E6520202020202020204775616D202020202020202020475547553031334369746962616E6B204775616D38343030313130323030303131303033303031314130494E3731353849475532323530393433353230333920202020202020202020202030303556444120203038394E323037445856584458434E31303443584558413131374D584D2044585658445843202043584558413232384758565820465852204158495841584F58204A584C58455841205658413330304134303539303730364135303030303642524D592020";
String msg200="000030323030B67B640128A1B04200000000070800A8323130303230303030303030303438303633303030303030303030303030303231303038353332343531303430323938313131313631313635333234303231303036333030363330363031313736343032313130313834303239323339353337353839313730373634303033353234353D313530322020202020202020202020202020202034303430393035323030393630303030393035324369746962616E6B204F6E6C696E65202020202020202042414E474B4F4B202020202020544854483031374369746962616E6B20546861696C616E643435383736344532424644393237433034434634424230313131303030303030303033323031314130494E37313330495448323035303031303037333239202020202020202020203232303035343935393032382020202020202020202020203030394954502020303030343033324E323034594159414E31303448414841413130304132303041343030413530303033354D59203930323820454E2020202020202020202020202020202020202020202020202030303642524D592020303030";
String GER1="011C30313030B27B640128A1A2420000000001000000393132303030303030303030303130303030303232363036343935313030303030303030323131363535313434393531303232363034323430343234363031313834303030303130313834303239323830333337353839313730383430363031343933313D313530322020202020202020202020202020202034303536383330303037323630303030383330304369746962616E6B204F6E6C696E6520202020202020204775616D202020202020202020475547553031334369746962616E6B204775616D3834303435383032323838313030303030303030303030303030303030303030313130323030303131303033303031314130494E373135384947553030354745522020";
String ITP200="01A630323030B67B640128A1B0420000000007080028323130303230303030303030303030333030303030303030303030303030303232373034303233353531303430323938323132313338313230323335303232373034323430343234363031313834303032313130313834303239323830333337353839313730383430363233303231393D313530322020202020202020202020202020202034303537383330303038353430303030383330304369746962616E6B204F6E6C696E6520202020202020204775616D202020202020202020475547553031334369746962616E6B204775616D3435383834303838323639323439394132303332373030313131303030303030303033303031314130494E373135384947553230303030303030363333322020202020202020202032323530393433353230333920202020202020202020202030303549545020203037344E32303741584C584E58534E31303841584B5843585958413132304D582041584C584E5853202041584B5843585958413231312E2042585820325839583341333030413430304135303030303642524D592020303030";
String ITP200_1="01A630323030B67B640128A1B0420000000007080028323130303230303030303030303030333030303030303030303030303030303330363036343934373531303430323938313933373637313434393437303330363035303130353031363031313834303032313130313834303239323830333337353839313730383430363031343735373D313530332020202020202020202020202020202034303634383330303039363230303030383330304369746962616E6B204F6E6C696E6520202020202020204775616D202020202020202020475547553031334369746962616E6B204775616D3435383834303134414639334141393336434444394130313131303030303030303033303031314130494E373135384947553230303030303030363333322020202020202020202032323530393433353230333920202020202020202020202030303549545020203037344E32303741584C584E58534E31303841584B5843585958413132304D582041584C584E5853202041584B5843585958413231312E2042585820325839583341333030413430304135303030303642524D592020303030";
String GER2="011F30313030B27B640128A1A2420000000001000000393132303030303030303030303030313030303331313032343832353030303030303030313535353439303934383235303331313035313530353135363031313730343030303130313834303239323633383337353839313730373034303232343535323D313530332020202020202020202020202020202034303639393330303030313130303030393330304369746962616E6B204F6E6C696E652020202020202020486F20436869204D696E682020564E564E3031364369746962616E6B20566569746E616D3730343435383032323838313030303030303030303030303030303030303030313130323030303131303033303031314130494E3731333749564E3030354745522020";
String cupd_keyex2="00633038303082200000000008000400000110000001313230333130323135383334373635383230303030303030303030303030303031303156A2EF3BC95E4B2F30383033313930303030A4063BE7C548088B3A5452";
String cupd_0100="303030313030E23A44C188E180180000000010000081313636323530373630303030303033373735333333303030303130393230323632353134393439383230323632353031303930383031313131313031323030323130383131313131313131303831313131313131313134303130393134393439383131313131313131313131313131313131313131313131D6A7B8B6B1A6C7A9D4BC2020202020202020202020202020202020202020202020202020202020203030333030303135363033303430303130303030303030303030303030303030303032303030303030303131303030333130313135313938323037313430393332202020202020202020202020202020414D30303130303030313130303030303030303430C8CED6D820202020202020202020202020202020202020202020202020202020202020202020202030313131333830303030303030303038303331393131313130303830303030303030303541434539333633";
String cupd_0110="303030313130E23E40818AC180180000000010000081313636323530373630303030303033373735333333303030303130393230323632353134393439383230323632353031303930303030303830313131313130303038313131313131313130383131313131313131313430313039313439343938303531313131313131313131313131313131313131313131313032312A435550202D204D4F42494C4520494E56414C49443135363033303430303130303030303030303030303030303030303032303030303030303131303030303030303030303030303030303030303030303020202020203030302020202020414D30303130303030313130303030303030303430C8CED6D820202020202020202020202020202020202020202020202020202020202020202020202030313131333830303030303030303038303331393131313130303830303030303030303634463245443430";
String cupd_0200="303030323030F23A448188E18018000000001000008131363632353037363030303030303337373530303030303030303030303030303532303031323033313632313434393732323238313632313434313230333130313731313131303132303030383131313131313131303830333139313131313036303231313031303232383131313131313131313131313131313131313131313131D6A7B8B6B1A6BFECBDDDD6A7B8B6202020202020202020202020202020202020202020202020202030343741534F4E3034304142434445464748494A313233343536373839304142434445464748494A313233343536373839303135363032373030303030323030303730303039303030303030303132373030303035333030202020202020202020202020202020202020202020202020202020202020435550414D3030303030303030303030303030303030383033313930303030303433353139303034313030303030303030303030303030303030303030303030303030303030303030303030303337383132444439";
String cupd_0210="303030323130F23E40818EC080180000000010000081313636323530373630303030303033373735303030303030303030303030303035323030313230333136323134343937323232383136323134343132303330303030313031373131313130303038313131313131313130383033313931313131303630323131303130323238383730333131303031313131313131313131313131313131313131313131313135363033303030303030323030303730303039303030303030303132373030303030303035333030303030303030303030303030303030303030303020202020203030302020435550414D3030303030303030303030303030303030383033313930303030303433353139303034313030303030303030303030303030303030303030303030303030303030303030303030304246344435413835";
String cupd_0420="303030343230F23A44818CE18018000000401000008131363632353037363030303030303337373530303030303030303030303030303532303031323033313632323438353030303337313632323438313230333130313731313131303132303030383131313131313131303830333139313131313032303231313031303336373035363832323131313131313131313131313131313131313131313131D6A7B8B6B1A6BFECBDDDD6A7B8B6B3E5D5FD2020202020202020202020202020202020202020202030343741534F4E3034304142434445464748494A313233343536373839304142434445464748494A313233343536373839303135363032373030303030323030303730303039303030303030303132373030303035333030202020202020202020202020202020202020202020202020202020202020435550414D3030303030303030303030303030303030323030393732323238313230333136323134343030303131313131313131303030303331393131313130383033313930303030303433353139303034313030303030303030303030303030303030303030303030303030303030303030303030303843424633323246";
String cupd_0430="303030343330F23A40818AC08010000000001000008131363632353037363030303030303337373530303030303030303030303030303532303031323033313632323438353030303337313632323438313230333130313731313131303030383131313131313131303830333139313131313032303231313031303336373030313131313131313131313131313131313131313131313131353630333030303030303230303037303030393030303030303031323730303030303030383033313930303030303433353139303034313030303030303030303030303030303030303030303030303030303030303030303030304334384141424633";
String cupd_0200_purchase_cancel="303030323030F23A44818CE18018000000401000008131363632353037363030303030303337373532303030303030303030303030303532303031323033313633303534373030313535313633303534313230333130313731313131303132303030383131313131313131303830333139313131313035303231313031303535353837303331313131313131313131313131313131313131313131313131D6A7B8B6B1A6BFECBDDDD6A7B8B6B3B7CFFA2020202020202020202020202020202020202020202030343741534F4E3034304142434445464748494A313233343536373839304142434445464748494A313233343536373839303135363032373030303030323030303730303039303030303030303132373030303035333030202020202020202020202020202020202020202020202020202020202020435550414D3030303030303030303030303030303030323030393732323238313230333136323134343030303131313131313131303030303331393131313130383033313930303030303433353139303034313030303030303030303030303030303030303030303030303030303030303030303030303237333536413739";
String cupd_0210_purchase_cancel="303030323130F23A40818EC0801800000000100000813136363235303736303030303030333737353230303030303030303030303030353230303132303331363330353437303031353531363330353431323033313031373131313130303038313131313131313130383033313931313131303530323131303130353535373831393338303031313131313131313131313131313131313131313131313135363033303030303030323030303730303039303030303030303132373030303030303035333030303030303030303030303030303030303030303020202020203030302020435550414D3030303030303030303030303030303030383033313930303030303433353139303034313030303030303030303030303030303030303030303030303030303030303030303030304242304146303846";
String cupd_0420_purchase_cancel="303030343230F23A44818CE18018000000401000008131363632353037363030303030303337373532303030303030303030303030303532303031323033313633313439383030303330313633313439313230333130313731313131303132303030383131313131313131303830333139313131313033303231313031303435303738313933383131313131313131313131313131313131313131313131D6A7B8B6B1A6BFECBDDDD6A7B8B6B3B7CFFAB3E5D5FD20202020202020202020202020202020202030343741534F4E3034304142434445464748494A313233343536373839304142434445464748494A313233343536373839303135363032373030303030323030303730303039303030303030303132373030303035333030202020202020202020202020202020202020202020202020202020202020435550414D3030303030303030303030303030303030323030373030313535313230333136333035343030303131313131313131303030303331393131313130383033313930303030303433353139303034313030303030303030303030303030303030303030303030303030303030303030303030304533353935464539";
String cupd_0430_purchase_cancel="303030343330F23A40818AC080100000000010000081313636323530373630303030303033373735323030303030303030303030303035323030313230333136333134393830303033303136333134393132303331303137313131313030303831313131313131313038303331393131313130333032313130313034353030303131313131313131313131313131313131313131313131313536303330303030303032303030373030303930303030303030313237303030303030303830333139303030303034333531393030343130303030303030303030303030303030303030303030303030303030303030303030303046343434313937343A5452";
  String BAFES_200="012030323030BABB2401A8A1D042000000000000000833313230303030303030303030303030303030303030303030303030303030333131313031373037303030303030303130363137303530363137303530333131303331313033313138343030323131303139393132333435323931313131313131313131313131323834353234343233303030323433303832443139303532303130343430313233343536373839303135494E5431303120204F4E4520434F55525420535155415245202020202020204C4943202020202020202020204E5920203030394369746973686172653834303334343644303534314237353432433746334430313131303030303030303032303031364132494E3131303149505A20202020203030354F46303120";
  String BAFES_220="010F30323230FABB2C018AA1C05200000000000000083135333737313635303030303030303134303133303030303030303030303031303030303030303030303031303030303331313036303435323030303030303031303030303035303230343531303331313033313130333131333434383430303031313031393931323334353239313131313131313131313131313132333430303030323235353030494E5431303120204F4E4520434F55525420535155415245202020202020204C4943202020202020202020204E5920203030394369746973686172653334343334343031313130303030303030303235303034343032343031364132494E3131303149505A20202020203030354F46303120";
  String BAFES_0200_1="010230323030B23A640128A190420000000000000008303132303030303030303030303030353030303332343033353731363134353334383130353731363033323430353232363031313730343032313130313834303239323633383337353838393331313434393030373539363D313930363232303030303030393834313030303034303832383030383133313130303030383030384E6F692062616920416972706F7274202020202020202048616E6F692020202020202020564E564E3031364369746962616E6B20566965746E616D3730343031324446393631353931423944443730313131303030303030303032323031314130494E3731333749564E303030";
// writeReadToSocket takes a byte array, so these hex texts are turned into raw bytes with
// ISO8583Handler first.
byte[] bcupd_keyex2 = ISO8583Handler.convertHexToByte(cupd_keyex2);
byte[] bcupd_0100 = ISO8583Handler.convertHexToByte(cupd_0100);
byte[] bcupd_0200 = ISO8583Handler.convertHexToByte(cupd_0200);
byte[] bcupd_0420 = ISO8583Handler.convertHexToByte(cupd_0420);
byte[] bcupd_0200_purchase_cancel = ISO8583Handler.convertHexToByte(cupd_0200_purchase_cancel);
byte[] bcupd_0420_purchase_cancel = ISO8583Handler.convertHexToByte(cupd_0420_purchase_cancel);
byte[] bBAFES_200 = ISO8583Handler.convertHexToByte(BAFES_200);
byte[] bBAFES_0200_1 = ISO8583Handler.convertHexToByte(BAFES_0200_1);
String configfile="c:\\temp\\8583-config.xml";
try {
	// Sends bBAFES_0200_1 to port 9092 on the loopback address with a read timeout of 120000 ms,
	// which is two minutes. The reply is printed inside writeReadToSocket as it runs. Failures
	// inside the exchange are caught and printed there, so the only IOException that can reach
	// this catch comes from the socket close after its catch block.
	TCPClient.writeReadToSocket(bBAFES_0200_1, "127.0.0.1", 9092, 120000,"Hex");
} catch (IOException e) {
	e.printStackTrace();
}

}}
