/*
 * Checks the D44 HTTP endpoint by POSTing an XML request for a past time window and requiring an
 * HTTP 200 reply. It reads the daeFails flag inherited from DAESimpleChecker, so checkDAE must run
 * first on the same object for that guard to take effect.
 */
package gov.velvetro.controls.applications.heartbeats;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class D44SimpleChecker extends DAESimpleChecker {
  /**
   *@return null  if no any errors
   * else return the error message
   */
  public String checkD44Servlets() {
    // Skips the request when an earlier checkDAE call on this object set daeFails.
    if(daeFails) return "Data Acquisition Engine test fails. But it is needed for this test.";
    try {
       URL url = new URL("http://www.accel.example/D44/api");
       HttpURLConnection conn = (HttpURLConnection) url.openConnection();
       conn.setRequestMethod("POST");
       conn.setDoOutput(true);
       conn.setDoInput(true);
       conn.connect();

       OutputStream os = conn.getOutputStream();
       // The window runs from 26 hours ago (93600000 ms) to 24 hours ago (86400000 ms), a two-hour
       // span one day back.
       os.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request type=\"D44\">"+
        "<start_time>"+(System.currentTimeMillis()-93600000L)+"</start_time><stop_time>"+
        (System.currentTimeMillis()-86400000L)+"</stop_time><device name=\"C:B0ILUM[0:10]\"/>"+
        "<node name=\"ArkIv\"/></request>").getBytes());
       os.close();

       int respCode = conn.getResponseCode();
       if(respCode != HttpURLConnection.HTTP_OK) return "Servlets return not OK, but "+respCode;


       InputStream is = conn.getInputStream();
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       int l = 0;
       byte[] arr = new byte[1024];
       // The reply is read to end of stream but never inspected; only the status code and the
       // absence of exceptions decide success.
       do {
           l = is.read(arr);
           if(l > 0) baos.write(arr, 0, l);
       } while(l > 0);
       is.close();
       baos.close();

       return null;
    }catch(Exception exc) {
            return "Error: "+exc.toString();
    }
  }
}
