/*
 * Checks a database and a servlet endpoint in sequence. checkSybase stores the highest file_index
 * saved by owner ColliderShot in lastFI, and checkSDAServlets then POSTs an XML request for device
 * M:OUTTMP at that index and requires HTTP 200. On one object, checkSybase must succeed first, and
 * the inherited checkDAE must not have set daeFails.
 */
package gov.velvetro.controls.applications.heartbeats;

import gov.velvetro.controls.db.DbServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;

public class SDASimpleChecker extends DAESimpleChecker 
             implements DbServer.Constants {
    /**
     * A value of -1 means no index has been read yet; checkSDAServlets refuses to run while it is
     * negative.
     */
    protected int lastFI = -1;

   /**
    *@return null if no any errors
    * else return the error message
    */
    public String checkSybase() {
     try {
       // BDBS comes from the implemented DbServer.Constants interface.
       ResultSet rs = BDBS.executeQuery("SELECT MAX(file_index) FROM archiver.save_header "+
                                        "WHERE owner like 'ColliderShot'");
       // MAX over no matching rows yields one row holding SQL NULL, which getInt reads as 0. The
       // else branch is reached only if no row comes back at all.
       if(rs.next()) {
         lastFI = rs.getInt(1);
       } else {
           return "Error: cannot get MAX(file_index)";
       }
       return null;
      }catch(Exception exc) {
            return "Error: "+exc.toString();
      }
    }

    /**
    *@return null  if no any errors
    * else return the error message
    */
    public String checkSDAServlets() {
      if(lastFI<0) return "Sybase test fails or was not started. But it is needed for this test.";
      if(daeFails) return "Data Acquisition Engine test fails. But it is needed for this test.";
      try {
       URL url = new URL("http://www.accel.example/SDAViewersServlets/scalarsAPI");
       HttpURLConnection conn = (HttpURLConnection) url.openConnection();
       conn.setRequestMethod("POST");
       conn.setDoOutput(true);
       conn.setDoInput(true);
       conn.connect();

       OutputStream os = conn.getOutputStream();
       // The shot index in the request is the value read by checkSybase.
       os.write( ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request type=\"One request - One reply\">"+
         "<owner name=\"ColliderShot\"><shot index=\""+lastFI+"\">"+
         "<collection alias=\"1\"><device name=\"M:OUTTMP\"/></collection></shot></owner></request>").getBytes() );
       os.close();

       int respCode = conn.getResponseCode();
       if(respCode != HttpURLConnection.HTTP_OK) return "Servlets return not OK, but "+respCode;

       InputStream is = conn.getInputStream();
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       int l = 0;
       byte[] arr = new byte[1024];
       // The reply is read to end of stream, but its content is not checked.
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
