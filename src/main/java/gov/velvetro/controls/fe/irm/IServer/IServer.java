/*
 * Line-oriented TCP client for a server on port 2000. connect opens the socket and wraps it in a
 * writer and a reader. Those two are static, so every IServer instance shares the streams of the
 * most recent connection. read and write rely on a connect having opened them.
 */
package gov.velvetro.controls.fe.irm.IServer;

import gov.velvetro.controls.fe.irm.MotorControl.ServerInterface;
import gov.velvetro.controls.fe.irm.SilverMax.Position;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class IServer implements ServerInterface {

  Position position;
  Socket socket = null;
  static PrintWriter sout;
  static BufferedReader sin;
  String host;

  public IServer() {}

  public void connect(String s) {
    host = s;
    // Opens a socket only when the host contains this substring; otherwise only host is recorded.
    if (s.indexOf("example") != -1) {
      try {
        // Reconnecting closes the previous socket first.
        if (socket != null)
          socket.close();

        InetAddress inetAddress = InetAddress.getLocalHost();
        System.out.println(inetAddress.toString());

        socket = new Socket (s, 2000);
        sout = new PrintWriter (socket.getOutputStream (), true);
        sin = new BufferedReader (new InputStreamReader (socket.getInputStream ()));
      } catch (Exception e) {	
        e.printStackTrace ();
      }
    }
  }

   public String read() {
    String s = null;
    try {
      // Blocks until the server sends a full line.
      s = sin.readLine();
    } catch (Exception e) {
      e.printStackTrace ();
    }
    return new String(s);
  }

  public void write(String s) {
    try {
      sout.println(s);
      if (socket != null)
        sout.flush();
    } catch (Exception e) {
      e.printStackTrace ();
    }
  }

  public BufferedReader getInputStream() {
    return sin;
  }

  public void disconnect() {
    try {
    if (socket != null)
      socket.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void finalize() {
    if (socket != null) {
      try {
        socket.close(); 
      } catch (Exception e) {}
    }
  }
}
