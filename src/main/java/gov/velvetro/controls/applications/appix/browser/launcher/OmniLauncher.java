/*
 * Launches catalog programs by asking a server what to run. start sends a GET to the item's cmd
 * URL with the OS name in X-OSName; a 2xx body is taken as java arguments and run with the current
 * JVM's java executable, a 3xx Location is opened through the OS helper chosen by file extension,
 * and any other code raises LauncherException. Only the keyword "STDALONE" makes the launcher
 * interactive, which enables output piping, launch listeners and the exit-value check. openHtml
 * opens a URL in the browser through a throwaway non-interactive launcher.
 */
package gov.velvetro.controls.applications.appix.browser.launcher;

import gov.velvetro.controls.applications.appix.browser.catalog.ProgramItem;
import gov.velvetro.controls.applications.appix.browser.helpers.AbstractOSHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OmniLauncher extends AbstractLauncher
{
  private final boolean interactive;

  public static void openHtml(String url)
    throws Exception
  {
    String command = AbstractOSHelper.getInstance().getCommand(1,url);
    (new OmniLauncher("HTML")).startCommand(command);
  }
/*----------------------------------------------------------------------------*/
  public OmniLauncher(String keyword) {
    interactive = "STDALONE".equals(keyword);
  }
  protected void start(ProgramItem pItem) throws Exception {
    /* Checking with server what to do next */
    log.fine("Asking what to do: "+pItem.getCmd());
    HttpURLConnection con = (HttpURLConnection) new URL(pItem.getCmd()).openConnection();
    int responseCode = -1;
    StringBuffer buffer = new StringBuffer();
    // Redirects are not followed, so a 3xx reply reaches the branch below and its Location is
    // opened as a file or page.
    con.setInstanceFollowRedirects(false);
    con.setRequestProperty("X-OSName", System.getProperty("os.name"));
    con.connect();
    try {
      responseCode = con.getResponseCode();
      InputStream is = con.getInputStream();
      byte[] b=new byte[255];
      int n=0;
      do {
        n = is.read(b);
        if (n > 0) {
          buffer.append(new String(b,0,n));
        }
      } while (n >=0);
    }
    finally {
      con.disconnect();
    }
    if ((responseCode >= HttpURLConnection.HTTP_OK) &&
        (responseCode <= 299)) {
      exec(buffer.toString());
    }
    else if ((responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) &&
             (responseCode <= 399)) {
      openUrl(con.getHeaderField("Location"));
    }
    else {
      throw new LauncherException("Can not start application:\nbad response code "+responseCode);
    }
  }
  public boolean isInteractive() {
    return interactive;
  }
  private void exec(String cmdList)
    throws Exception
  {
    String fSep = System.getProperty("file.separator");
    String pSep = System.getProperty("path.separator");
    String commandline = System.getProperty("java.home") +
                         fSep + "bin" + fSep + "java " +
                         cmdList.replaceAll("</>","\\".equals(fSep) ? "\\\\" : fSep).replaceAll("<;>",pSep);
    startCommand(commandline);
  }
  private void openUrl(String location)
    throws Exception
  {
    // Uses the lowercased text after the last dot: ".../app.JNLP" gives 2, ".../r.xls" gives 3,
    // and anything else, or no dot past index 0, opens the browser with 1.
    int dotIdx = location.lastIndexOf(".");
    int fType  = 1;
    if (dotIdx > 0) {
      String ext = location.substring(dotIdx+1).toLowerCase();
      if ("jnlp".equals(ext))
        fType = 2;
      else if ("xls".equals(ext))
        fType = 3;
    }
    String command = AbstractOSHelper.getInstance().getCommand(fType,location);
    startCommand(command);
  }
}
