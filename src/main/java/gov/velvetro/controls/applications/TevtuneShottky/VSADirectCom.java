/*
 * Sends one text command to one of two instrument hosts over a fresh TCP connection and returns
 * the first line of the reply. isProton picks the host, and main sends the standard SCPI
 * identification query as a demonstration.
 */
package gov.velvetro.controls.applications.TevtuneShottky;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class VSADirectCom {
	
	boolean isProton;
	
	
	public VSADirectCom(boolean isP) throws IOException, InterruptedException {
		
		isProton=isP;
		
	} 
	
/**
 * If creating the socket fails, the exception goes to the caller; readLine blocks until a line
 * arrives and returns null if the peer closes first.
 */
public String sendCmdReceiveAnswer(String cmd) throws IOException, InterruptedException {
    	
        PrintWriter out = null;
        BufferedReader in = null;
        
        Socket tmpSock = null;
        if(isProton)
        tmpSock=new Socket("analyzer1.example", 5025);
        else
        	tmpSock=new Socket("analyzer2.example", 5025);	
            
        //**************************************************************+
        // Input and Output register with the socket
        //**************************************************************+      
        try {
            out =new PrintWriter(tmpSock.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(tmpSock.getInputStream()));
        } catch (UnknownHostException e) {
            return "Don't know about host: analyzer1.example";
        } catch (IOException e) {
            return  "Couldn't get I/O for the connection to the vsa";
        }
        
      new BufferedReader(new InputStreamReader(System.in));
		
      
      // println adds its own line separator after the appended newline, so the instrument receives
      // two line ends.
      out.println(cmd + "\n");
		
		String answer =in.readLine();
		
		
        // Each call opens and closes its own socket, so no connection state is kept between
        // commands.
        out.close();
        in.close();
        tmpSock.close();
        
        
        return answer;
    	
    }



public static void main(String[] args) throws IOException, InterruptedException {


VSADirectCom VSA1=new VSADirectCom(true);

	String answerId = VSA1.sendCmdReceiveAnswer("*IDN?");

	System.out.println(" Answer is = " +answerId);

	}
	
	

}
