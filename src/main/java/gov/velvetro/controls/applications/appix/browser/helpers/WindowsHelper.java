/*
 * Builds a Windows launch command from the file-type associations printed by `cmd /c ftype`.
 * getCommand maps the type code to an association name, findCommand runs ftype through execDos and
 * keeps the text after "name=", and execDos reads the command's output on a daemon Reader thread
 * for up to one second. The link is then put in place of %1 or appended in quotes.
 */
package gov.velvetro.controls.applications.appix.browser.helpers;

import gov.velvetro.controls.applications.appix.browser.launcher.LauncherException;

import java.io.InputStream;
import java.util.logging.Level;

public class WindowsHelper extends AbstractOSHelper {
  public WindowsHelper() {
    super();
  }
  public String getCommand(int type, String link)
    throws Exception
  {
    String fmt = null;
    try {
      switch (type) {
        case 1: {
          fmt = findCommand("http");
          break;
        }
        case 2: {
          fmt = findCommand("JNLPFile");
          break;
        }
        case 3: {
          fmt = findCommand("Excel.CSV");
          break;
        }
        case 4: {
          fmt = findCommand("mailto");
          break;
        }
      }
    }
    catch (Exception ex) {
      // Any lookup failure is only logged, so it ends as the LauncherException thrown below.
      log.log(Level.CONFIG,"Unable to find associated program",ex);
    }
    if (fmt == null)
      throw new LauncherException("Command is not supported on this operating system");

    String command;
    // For ftype text "prog.exe" "%1" and link L the command becomes "prog.exe" "L"; a format with
    // no %1 gets the link appended in quotes.
    if (fmt.indexOf("%1") >= 0) {
      command = fmt.replace("%1",link);
    }
    else {
      command = fmt + " \""+link+"\"";
    }
    return command;
  }

  private String execDos(String command)
    throws Exception
  {
    String result;
    Process pr = null;
    Thread th = null;

    try {
      // The process is not awaited here; the one-second join alone bounds how long its output is
      // read.
      pr = Runtime.getRuntime().exec(command);
      Reader reader = new Reader(pr.getInputStream());
      th = new Thread(reader);
      th.setDaemon(true);
      th.start();
      th.join(1000);
      if (th.isAlive())
        th.interrupt();

      result = reader.getResult();
    }
    finally {
      th = null;
      pr = null;
    }
    return result;
  }
  private String findCommand(String assocName)
    throws Exception
  {
    String output = execDos("cmd /c ftype "+assocName);
    // Output not starting with name=, such as an ftype error message, means the association is not
    // defined.
    if (!output.startsWith(assocName+"="))
      return null;

    // Cuts at the first '=', so any '=' inside the command text is kept.
    return output.substring(output.indexOf("=")+1);
  }

  class Reader implements Runnable {
    private InputStream stream = null;
    private StringBuffer sBuf = new StringBuffer();

    public Reader(InputStream x_stream) {
      stream =  x_stream;
    }
    public synchronized void run() {
      if (stream == null)
        return;

      byte[] bytes = new byte[255];
      int n;
      do {
        try {
          n = stream.read(bytes);
          if (n > 0) {
            sBuf.append(new String(bytes,0,n));
          }
        } catch (Exception ex) {
          n = -1;
        }
      } while (n >= 0);
    }
    public String getResult() {
      if (sBuf.length() == 0)
        return null;
      return sBuf.toString().trim();
    }
  }
}
