/*
 * Runs a single-connection text server on its own thread: it binds the port, accepts one socket,
 * and reads lines split on '!'. A connect line records an id and reports it. A callback line opens
 * a batch, and each following data line becomes a CallbackData. An endcallback line delivers the
 * batch as an array and then clears it. At end of stream, a disconnect is reported if an id was
 * seen. Without a supplied handler, the thread prints the events itself.
 */
package gov.velvetro.controls.daq.oac.clients.eminos;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

// Spawn a new thread for the client's callback server

class CallbackThread extends Thread implements CallbackHandler
{
  int port;
  CallbackHandler handler= null;
  
  static void start(int port) {
      start(port,null);
  }
  
  static void start(int port, CallbackHandler handler) {
      (new CallbackThread(port, handler)).start();
  }
  
  CallbackThread(int port, CallbackHandler handler) {
      this.port = port;
      // Falling back to this object keeps handler non-null throughout run.
      this.handler = (handler == null ? this : handler);
  }
  
  @Override
  public void run()
  {
    // Serves exactly one connection, and when the peer closes the stream, all three resources
    // close and run ends.
    try (ServerSocket server = new ServerSocket(port); // For a "new Socket"
      Socket         con= server.accept();
      
      // Open Dataport input stream
      BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
      
      // Read from the dataport until we don't get anything back
      
      String id= null;
      boolean inCallback= false;
      ArrayList<CallbackData> callbackList= new ArrayList<CallbackData>();
      
      String line;
      while ((line = in.readLine()) != null)
      {
        CallbackData d= null;
        try {
          // A data line holds request, units, error, epoch milliseconds and count, then count
          // values. For example, X!mA!0!1000!2!1.5!2.5 yields values {1.5, 2.5}.
          String [] tokens = line.split("\\!");
          if (tokens[0].equals("connect")) {
            id= tokens[1];
            handler.handleConnect(id);
          }
          else if (tokens[0].equals("callback")) {
            inCallback= true;
          }
          else if (tokens[0].equals("endcallback")) {
            inCallback= false;
            
            handler.handleCallback(callbackList.toArray(new CallbackData[callbackList.size()]));
            callbackList.clear();
          }
          else if (inCallback) {
            d = new CallbackData();
            d.deviceRequest= tokens[0];
            d.units= tokens[1].replace((char)7, '!'); // '!' is the field separator, so it arrives as BEL in the units
            d.error= Integer.parseInt(tokens[2]);
            d.timestamp= new Date(Long.parseLong(tokens[3]));
            int count= Integer.parseInt(tokens[4]);
            // count must fit within the remaining tokens, and any extra tokens are ignored.
            if (count < 0 || count > tokens.length - 5)
              throw new IllegalArgumentException("Value count " + count + " does not match the record");
            d.values= new double [count];
            for (int ii= 0; ii < count; ++ii)
              d.values[ii]= Double.parseDouble(tokens[5 + ii]);
            callbackList.add(d);
            // Cleared after adding so that the catch below cannot add the same record twice.
            d= null;
          }
        }
        catch (Exception e) {
          e.printStackTrace();
          
          // Error parsing either callback data or a callback record
          
          if (inCallback && d != null) {
            d.error= -1;
            d.timestamp= null;
            d.values= null;
            callbackList.add(d);
            System.out.println("Error parsing data in callback");
          }
        }
      }
      
      if (id != null) {
        handler.handleDisconnect(id);
      }
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }
  
  @Override
  public void handleConnect(String id) {
      System.out.println("Connect: " + id);
  }
  
  @Override
  public void handleDisconnect(String id) {
      System.out.println("Disconnect: " + id);
  }
  
  @Override
  public void handleCallback(CallbackData[] d) {
      System.out.println("Callback: " + d.length + " devices @ "+ new Date());
  }
}
