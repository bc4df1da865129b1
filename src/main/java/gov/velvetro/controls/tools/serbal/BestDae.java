package gov.velvetro.controls.tools.serbal;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Class BestDae.
 *
 */
public class BestDae {

  private final static String SERVER_NAME = "https://controls.example/serbal";

  /**
   * Method main prints the name returned by the server for the optional group argument.
   * @param args optional group name
   */
  public static void main(String[] args) {
    try {
      System.out.println(getName(args.length>0?args[0]:null));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static String getName() throws IOException {
    return getName(null);
  }

  public static String getName(String group) throws IOException {
    String serverURL = SERVER_NAME;
    // A null, empty or whitespace-only group is sent with no query, the same as getName().
    if (group!=null && group.trim().length()!=0) {
      serverURL += "?group="+group.trim();
    }

    HttpsURLConnection connection = (HttpsURLConnection) (new URL(serverURL)).openConnection();
    // Any status other than 200 becomes an IOException carrying the server's reason text.
    if (connection.getResponseCode()!=HttpsURLConnection.HTTP_OK) {
      throw new IOException(connection.getResponseMessage());
    }
    InputStream stream = connection.getInputStream();
    Object out = null;
    try {
      byte[] buffer = new byte[255];
      // Only one read of at most 255 bytes is made, so a longer or split reply comes back cut
      // short.
      int n = stream.read(buffer);
      // read returns -1 when the stream ends without any data
      if (n<=0) {
        throw new IOException("No data returned");
      }
      // Bytes are decoded with the platform default charset.
      return new String(buffer,0,n);
    } finally {
      stream.close();
    }
  }

  private BestDae() {
  }
}
