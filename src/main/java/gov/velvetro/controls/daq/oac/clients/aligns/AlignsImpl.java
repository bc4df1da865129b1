/*
 * Serves a fixed HTML page over plain sockets on a port given to the constructor, from a
 * background thread that the constructor starts. The thread accepts one connection at a time and
 * reads until the request line is recognised or the headers end. It then writes the page, shuts
 * output and closes the socket before accepting the next connection. stop() clears the running
 * flag and closes the server socket.
 */
package gov.velvetro.controls.daq.oac.clients.aligns;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Minimal HTTP listener that accepts connections on its own thread and
 * answers each request with a fixed page.
 * <p>
 * @see gov.velvetro.controls.daq.oac.OpenAccessClient
 * 
 */


public class AlignsImpl implements Runnable {
    
    private boolean running = true;
    private final ServerSocket srvSocket;

    /**
     * Group 3 is the path before any '?', and group 5 is the text after '?group='. MULTILINE lets
     * ^ and $ match the request line inside a buffer that already holds later header lines.
     */
    private final Pattern REQUEST_PATTERN = 
            Pattern.compile("^\\s*(GET|POST)\\s+(([^\\x3F]*)(\\x3Fgroup=(\\S*))?)\\s+HTTP\\S*\\s*$", Pattern.MULTILINE);
    
    public static void main(String[] args) {
 
        // Run the server on port 8230
        try {
            new AlignsImpl(8230);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    public AlignsImpl(int port) throws Exception {
        // Binding happens before the thread starts, so a port already in use throws from the
        // constructor and no thread is created.
        srvSocket = new ServerSocket(port);
        try {
            Thread thread = new Thread(this, "AlignsListener");
            thread.start();
        } catch (Exception e) {
            // Closes the bound socket so the port is released before the failure is rethrown.
            stop();
            throw e;
        }
    }
    
    public synchronized void stop() {
        running = false;
        try {
            srvSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void processRequest(Socket socket) {

        try {
            String path = null, group = null;
            InputStream is = socket.getInputStream();
            StringBuffer request = new StringBuffer();
            byte[] buf = new byte[255];
            int i;
            // Reads accumulate until the pattern matches, the headers end with a blank line, or read
            // returns -1; the whole buffer is matched again each time, so a request line split
            // across reads is still found.
            do{
                i = is.read(buf);
                System.out.println("ALIGNS read" + i + new String(buf));
                if (i > 0) {
                    request.append(new String(buf, 0, i));
                    Matcher matcher = REQUEST_PATTERN.matcher(request);
                    if (matcher.find()) {
                        path = matcher.group(3);
                        group = matcher.group(5);
                        break;
                    }
                    // A request whose first line never matches still gets the page once a blank
                    // line ends the headers; the response is written whether or not a path was
                    // found.
                    if (request.indexOf("\r\n\r\n") >= 0 || request.indexOf("\n\n") >= 0) {
                        break;
                    }
                }
            } while (i>=0);
            OutputStream out = socket.getOutputStream();
            PrintWriter writer = new PrintWriter(out);
            printResponse(writer);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void printResponse(PrintWriter out) {

        out.println("<html><head>");

        out.println("Pat says:");
        out.println("</head><body>");

        out.println("Hey! Hey! You! You! Get off of my cloud!");

        out.println("</body>");
    }

    @Override
    public void run() {
        while (running) {
            try {
                // accept blocks here; closing the socket in stop() makes it throw, and the
                // exception is printed before running is checked again.
                Socket socket = srvSocket.accept();
                try {
                    System.out.println("ALIGNS thread running");
                    processRequest(socket);
                    // Shutting output marks the end of the response for the client before the
                    // socket is closed in finally.
                    socket.shutdownOutput();
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
    }
    
    
    
}
