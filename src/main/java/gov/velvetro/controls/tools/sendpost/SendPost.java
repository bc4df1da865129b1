package gov.velvetro.controls.tools.sendpost;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class SendPost {
   static final int READCOUNT = 1000;
   String rdata = "";
   String hdata = "";

   SendPostReturnData exitData = new SendPostReturnData();
   static String home = "webhost.example";
   static int port = 80;
   static String ctype = "application/multipart-form-data";
    
   /**
    * home and port are static, so every instance uses the values from whichever constructor ran
    * last.
    */
   SendPost(String hm, int portin) {
      home = hm;
      port = portin;
      System.out.println("Connecting to '" + home + "' and using script '" +
          SendPostUtil.scriptLoc + "'");
   }

   /**
    * The method that does the actual work sending information
    * to the web server. 
    *
    * @param data is a byte array of the jpeg to send - if null, no data sent
    * @param comments is a string of formatted comments to send along
    *       with it (think HTML form information)
    * @param ct is the content type of the information
    * @return SendPostReturnData is an object of different return items
    *     from the web server. See the class description.
    */
   public SendPostReturnData processSend(byte[] data, String comments, 
         String ct) {
      SendPostReturnData retObject = new SendPostReturnData();
      int errorCode = 0;

      // A nonzero error from the permission check is returned as-is, before any socket is opened.
      retObject = SendPostUtil.checkPermission();
      if (retObject.getError() != 0) {
	 return retObject;
      }

      Socket soc = null;
      DataOutputStream dos = null;
      BufferedReader dis = null;
      try {
	 // rdata and hdata are instance fields, cleared here so each call on the same instance reports
	 // only its own response.
	 rdata = "";
	 hdata = "";
	 if (SendPostUtil.debug) {
	    System.out.println(
	       "opening a socket to where " + home + ":" + port + " '" +
		   rdata +
		"'");
	 }
	 soc = new Socket(home, port);
	 OutputStream os = soc.getOutputStream();
	 InputStream is = soc.getInputStream();
	 dos = new DataOutputStream(os);
	 dis = new BufferedReader(new InputStreamReader(is));

	 // Create the header
       String form = "POST " + SendPostUtil.scriptLoc + " HTTP/1.0\r\n" +
		"Content-type: "       + ct + "\r\n" +
		"Query-string: \r\n" +
		"Content-length: " + (comments.length() + 2 +
                (data != null ? data.length : 0)) + "\r\n" +
		"\r\n" +
		comments;
	 // writeBytes sends only the low byte of each char, so comments.length() equals the bytes
	 // sent. For example, 10 chars of comments, 100 data bytes and the final "\r\n" give a
	 // Content-length of 112.
	 dos.writeBytes(form);
	 if (SendPostUtil.debug) {
	    System.out.println("comments sent: '" + comments + "'");
	 }

	 if (data != null)
	    dos.write(data);

	 // end of file marker.
	 // there is an extra \r\n at the end - it is part of the
	 // marker.
	 dos.writeBytes("\r\n");
		
	 boolean body = false;	// Do not yet process the body of the input.
	 String line;

	 // This loop reads until the server closes the connection. The status line and headers go to
	 // hdata, and everything after the first empty line goes to rdata. Each stored line is
	 // prefixed with "\n".
	 while ((line = dis.readLine()) != null) {
	    if (body) {
	       rdata = rdata + "\n" + line;
	    }
	    else {
	       if (line.equals("")) {
		  body = true;
	       }
	       else {
		  hdata = hdata + "\n" + line;
	       }
	    }
	 }	 
	 dos.close();
	 dis.close();
      } catch (Exception e) {
	 // Any failure sets errorCode 1, and rdata and hdata keep whatever was read before it.
	 errorCode = 1;
	 if (SendPostUtil.debug) {
	    e.printStackTrace();
	 }
      } finally {
	 try {
	    // If the Socket constructor threw, soc is still null, and the resulting exception is
	    // caught below.
	    soc.close();
	 } catch (Exception e) {
	    if (SendPostUtil.debug) {
	       e.printStackTrace();
	    }
	 }
      }
      retObject.setErrorCode(errorCode);
      retObject.setReturnInfo(rdata);
      retObject.setHeaderInfo(hdata);
      return retObject;
   }

   /**
    * A wrapper for the processSend. It gets the data from
    * the file and passes it and the other info in to the
    * real send method.
    *
    * @param fname is the filename of the item to get and send.
    * @param comments contains data to send along to the web server.
    * @param contentType is same as in the overloaded processSend, it
    *     comes along with the other general information to transmit.
    */
   public SendPostReturnData processSend(String fname, String comments,
      String contentType) {
      byte[] data = null;
      data = SendPostUtil.getImageFromFile(fname);
      if (SendPostUtil.debug) {
	  if (data != null)
	      System.out.println("Have data to send");
	  else
	      System.out.println("Don't have data");
      }

      return processSend(
         data, 
         comments, 
         contentType);
   }

   public static void main (String[] args) {
      SendPostUtil.setDebugging(true);

      SendPost sendpost = new SendPost("testhost.example", 80);
      
      String comments = SendPostUtil.buildTextUpload(
        "make an entry",
	null,
	"ctrl",
	"last",
	"test author");

      sendpost.processSend(
         (byte[])null, 
         comments, 
	 "application/x-www-form-urlencoded; " +
	 "boundary=-------------------------3387320274911");
   }
  }
