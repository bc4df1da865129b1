/*
 * Builds a launch command line for Unix-like systems from environment variables read through a
 * printenv child process. getCommand picks a format for the type code and fills it in, getEnv asks
 * execScript for one variable, and execScript runs the process, waits for it to exit, then drains
 * its output on a daemon Reader thread for at most one second.
 */
package gov.velvetro.controls.applications.appix.browser.helpers;

import gov.velvetro.controls.applications.appix.browser.launcher.LauncherException;

import java.io.InputStream;
import java.text.MessageFormat;

public class UnixOSHelper extends AbstractOSHelper {
  public UnixOSHelper() {
    super();
  }
  public String getCommand(int type, String script)
    throws Exception
  {
    String fmt = null;
    switch (type) {
      case 1: {
        fmt = getEnv("BROWSER")+" {0}";
        break;
      }
      case 2: {
        fmt = getEnv("JAVA_HOME")+"/jre/javaws/javaws {0}";
        break;
      }
      case 3: {
        throw new LauncherException("MSExcel is not supported");
      }
      case 4: {
        throw new LauncherException("Mail is not supported");
      }
    }
    if (fmt == null)
      throw new LauncherException("Command is not supported on this operating system");
    return MessageFormat.format(fmt, script);
  }
  private String getEnv(String envName)
    throws Exception
  {
    // printenv prints nothing for an unset variable, so Reader yields null and the lookup fails
    // here.
    String value = execScript("/usr/bin/printenv",envName);
    if (value == null)
      throw new Exception("Environment variable `"+envName+"` not found");
    return value;
  }
  private String execScript(String script, String value)
    throws Exception
  {
    String result = null;
    Process pr = null;
    Thread th = null;

    try {
      System.out.println("command="+script);
      System.out.println("args="+value);
      // The variable name goes as its own argument, so it is never split on spaces.
      pr = Runtime.getRuntime().exec(new String[] {script,value});
      pr.waitFor();
      Reader reader = new Reader(pr.getInputStream());
      th = new Thread(reader);
      th.setDaemon(true);
      th.start();
      // After one second the thread is interrupted and whatever was read so far is returned.
      th.join(1000);
      if (th.isAlive())
        th.interrupt();
      result = reader.getResult();
    }
    finally  { 
      th = null;
      pr = null;
    }
    return result;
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

      // Reads 255-byte chunks until end of stream or any exception; each chunk is decoded on its
      // own with the default charset.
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
      // Null when nothing was read; otherwise trimming drops the trailing newline printenv emits.
      if (sBuf.length() == 0)
        return null;
      return sBuf.toString().trim();
    }
  }
}
