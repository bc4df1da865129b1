/*
 * Runs one memory request on its own thread. It connects to a server on the local host, sends the
 * request line, and appends each reply line, upper-cased, to the form's text area until a line
 * containing "end" arrives. Each constructor finds that text area by component index inside the
 * applet or frame, so it depends on AddComponents adding it first. Any failure is only printed to
 * standard output.
 */
package gov.velvetro.controls.fe.irm.MemDump;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class MemReq extends Thread {

    Applet applet;
    JFrame frame;
    JPanel panel;

    JTextArea ta;

    BufferedReader sin;
    BufferedWriter sout;
    Socket socket;

    String line;
   

//===========================  CONSTRUCTOR =========================

 
   public MemReq(Applet applet0, String req) {
   applet = applet0;
   // Index 0 holds the text area because AddComponents adds it to the applet before anything else.
   ta = (JTextArea) applet.getComponent(0);
   line = req;
} //end constr

//===========================  CONSTRUCTOR =========================

 
   public MemReq(JFrame frame0, String req) {

   frame = frame0;
   // Content-pane child 0 is the top panel and its child 0 is the text area; only this constructor
   // clears the area before the reply arrives.
   panel = (JPanel) frame.getContentPane().getComponent(0);
   ta = (JTextArea) panel.getComponent(0);
   ta.setText("");
   line = req;
} //end constr

//===============================  RUN ==========================

    public void run() {

       InetAddress inetaddress;

    try {
       // A null host name resolves to the loopback address, so the server must be listening on
       // port 4431 on this machine.
       inetaddress = InetAddress.getByName(null);
       socket = new Socket(inetaddress, 4431);
       sin = new BufferedReader(new InputStreamReader(socket.getInputStream()));
       sout = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
    } catch(IOException e) {
        System.out.println("Socker Error: " + e);
    }

    // If connecting failed, sout is still null and the write throws, which the catch below
    // reports.
    try {
        sout.write(line + "\r\n" );
        sout.flush();

        while(true) {
            String reply = sin.readLine();
            // The check matches "end" anywhere in a line, and that final line is never shown.
            if (reply.indexOf("end") != -1) {
                 sin.close();
                 sout.close();
                 socket.close();
                return ;
            }
           ta.append(reply.toUpperCase() + "\n");
        }

    } catch(Exception e) 
         {System.out.println("Server Error: " + e);}
  
     }
}
//==========================================================================================
