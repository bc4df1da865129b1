package gov.velvetro.controls.applications.AutoCopy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * StreamGobbler drains one output stream of a child process on its own thread, so the process
 * never blocks on a full pipe. Every line read is kept in retDat (lines joined by a space); for the
 * "ERROR" stream err_count counts the lines.
 */
class StreamGobbler extends Thread {

  private final InputStream is;
  private final String type;
  public volatile int err_count = 0;
  public volatile String retDat = "";

  StreamGobbler(InputStream is, String type) {
    this.is = is;
    this.type = type;
    setDaemon(true);
  }

  public void run() {
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      String line;
      while ((line = br.readLine()) != null) {
        retDat = (retDat.length() == 0) ? line.trim() : retDat + " " + line.trim();
        if ("ERROR".equals(type)) { err_count++; }
      }
    } catch (IOException ioe) {
      if ("ERROR".equals(type)) { err_count++; }
    }
  }
}
