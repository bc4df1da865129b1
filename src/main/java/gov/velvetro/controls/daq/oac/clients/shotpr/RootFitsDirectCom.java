/*
 * Sends line-based text commands over one TCP connection to a fit server and returns its replies
 * as strings, and includes a console test driver. The constructor opens the socket. The first
 * sendCmdReceiveAnswer call wraps it in an auto-flushing writer and a line reader that every later
 * call reuses, and closeSocket closes reader, writer and socket in that order. Each call takes the
 * next reply line as its own, so calls on one instance must run one at a time. The public static
 * strings hold command prefixes to which callers append arguments.
 */
package gov.velvetro.controls.daq.oac.clients.shotpr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

public class RootFitsDirectCom {

    private String hostname;
    private int	   port;
    /**
     * Stays null when the constructor's connect fails; a later send then throws
     * NullPointerException from getOutputStream, which neither of its catches handles.
     */
    private Socket aSocket = null;
    /**
     * Created by the first send and kept for the life of the object, together with the reader
     * below.
     */
    private PrintWriter out = null;
    private BufferedReader in = null;
    /**
     * Static, so one setClassBugs call turns debug tracing on or off for every instance at once.
     */
    private static boolean classBugs=false;

    /**
     * Connects at once. A failure is printed, with host and port run together, and then swallowed,
     * so the object is built anyway with no socket.
     */
    public RootFitsDirectCom(String nodename,int portNumber) {
	hostname = nodename;
	port = portNumber;
	   try {
	     aSocket = new Socket(hostname, port);
	   } catch (Exception e) {
	     System.out.println("RootFitsDirectCom trouble opening TCP/IP Socket ... stack trace "+hostname+port); 
	     e.printStackTrace();
	   }  //end catch.
    }
    public static void  setClassBugs(boolean isBugs) {
		classBugs=isBugs;
    }
    public static boolean isClassBugs() {
		return classBugs;
    }
    /**
     * Prints only while classBugs is set; the prefix joins port and host with no separator.
     */
    public void pt (String msg) {
        if (classBugs) System.out.println("rootFits "+port+hostname+" : "+msg);
    }
    /**
     * Each close has its own try, so a failure in one does not skip the rest. The fields keep
     * their references, so a send after this reuses the closed streams instead of reconnecting.
     */
    public void closeSocket() {
        pt("close socket");
		try { if (in != null) {in.close();pt("1.close in");}}
		catch (Exception e) { e.printStackTrace(); }
		try { if (out != null) {out.close();pt("2.close out");}}
		catch (Exception ex) { ex.printStackTrace(); }
		try {if (aSocket != null) {aSocket.close(); pt("3.close socket");} }
		catch (Exception e) {   e.printStackTrace(); }
    }
    /**
     * Writes one command line and reads one reply line. If the reply's first token starts with
     * GetRawD, GetSmoothed or GetFitted, it also reads as many further lines as the third token
     * says and appends them with no separator. Returns null if the server closed the stream.
     * Returns an "Error:" string instead of throwing if the streams cannot be opened.
     */
    public String sendCmdReceiveAnswer(String cmd) throws IOException,InterruptedException {
        pt("sendCmd  = "+ cmd);
	try {
            if (out==null) { pt("RootCom: out is null");
	        // Auto-flush is on, so println pushes the command out before the blocking read below
	        // waits for the reply.
	        out = new PrintWriter(aSocket.getOutputStream(), true);
            }
            if (in==null) { pt("RootCom: in is null");
	        in = new BufferedReader( new InputStreamReader( aSocket.getInputStream() ) );
            }
	} 	catch (UnknownHostException e) {
	         e.printStackTrace();
		 return "Error: Don't know about host: " + hostname;       	
	}	catch (IOException e) {
	     System.out.println("I/O from the C++ Root Fit server..");
	     e.printStackTrace();
	     return "Error: I/O from the C++ Root Fit server.. ";
       	}

         out.println(cmd);  
         String answer = null;
         answer = in.readLine();
         pt("1.readin="+answer);
         // End of stream: there is nothing to tokenize, so the null goes straight back to the
         // caller.
         if (answer == null) return answer;
         // we have one part of the answer in hand, do we have more to come ?
         try {
	  // Fields split on both ';' and ','. For a first line "GetFitted, 2; 3; x" the tokens are
	  // "GetFitted", " 2", " 3", so three more lines are read.
	  StringTokenizer   st  = new StringTokenizer(answer, ";,");
          String cmdA = st.nextToken().trim();
          // Only an "Error" after the first character matches; a token that begins with "Error"
          // gives index 0 and is not caught by this test.
          if ( (cmdA).indexOf("Error")>0) return answer;
          if ( (cmdA.startsWith("GetRawD")) || (cmdA.startsWith("GetSmoothed")) ||
               (cmdA.startsWith("GetFitted")) ) {
              st.nextToken(); // skip the second field
              String aNumL = st.nextToken().trim();
	      // Too few tokens or a non-numeric count throws into the catch below, which prints it and
	      // returns the lines read so far.
	      int numLines = Integer.parseInt(aNumL);
              for (int k=0; k < numLines ; k++) {
                  // If the stream closes mid-reply, readLine returns null and string concatenation
                  // appends the text "null".
                  String tmpA = in.readLine();
                  answer=answer+tmpA;
              }
          }
          
         } catch (Exception exx) {exx.printStackTrace();}
         return answer;
     }
       
     /**
      * Test driver against a fixed host and port. It sends setup commands, then one pass of read,
      * fit, tune and emittance queries for traces 0 and 1, decodes raw data, and sends the ending
      * command. Any exception is printed and ends the run.
      */
     public static  void main(String[] args)  {
      String nodeName="fitserver.example";int portNumber=4025;
      System.out.println(" RootFits Test version 1.1.14 ");
      System.out.println(" RootFits Communication  .. " + nodeName + " port "+portNumber);
      RootFitsDirectCom r1 = new RootFitsDirectCom(nodeName,portNumber);

      try { // get handle on communication ...
         System.out.println(" RootFits Communication presumed established .. ");
         String a="";

         a= r1.sendCmdReceiveAnswer("SetForSimulatedData; 1;");
         System.out.println("simulated data = "+a);            

         a = r1.sendCmdReceiveAnswer("InitiateRootFits; ");
         System.out.println("Answer is "+a);
         System.out.println(" FITTER AND VSA CONNECTION INITIALIZED .. ");

         double dpFixed =  0.00016;
         // getNumberInstance follows the default locale, and the cast requires it to return a
         // DecimalFormat. The pattern has no grouping, up to nine fraction digits and no required
         // integer digit, so 0.00016 prints as ".00016" where '.' is the separator.
         NumberFormat nf1 = NumberFormat.getNumberInstance(); // returns a decimal format
         java.text.DecimalFormat df1=(DecimalFormat) nf1;
         df1.applyPattern("#############.#########");
         String sv = df1.format(dpFixed);
         a = r1.sendCmdReceiveAnswer("FixDPoPAt; "+sv);

         a = r1.sendCmdReceiveAnswer("GetVSACenterFrequency; ");
         System.out.println(" Answer from request for Center Frequency ="+a);

         // now enter loop get VSA traces, fit and report..
         for (int i=0;i<1;i++) {
            a = r1.sendCmdReceiveAnswer("ReadVSATraceData; 0");
            // Counts as failure when the reply has no '1' (indexOf gives -1) or has one only in
            // its first three characters. A failed read ends the process with status 2.
            if (  a.indexOf('1')< 3  )  {
               System.out.println(" Trouble reading from VSA.. ");
               System.exit(2);
            }
 
            a = r1.sendCmdReceiveAnswer("DoFitModelOne; 0");
            // A failed fit is only reported, and the queries below still run.
            if (  a.indexOf('1')< 3  )  {
               System.out.println(" Bad fit, either bad data or bad model.. ");
            }
 
            a = r1.sendCmdReceiveAnswer("GetTune; 0");
            // Prints from the first ';' on, including it. A reply without ';' makes substring(-1)
            // throw into the outer catch.
            System.out.println(" Trace 1  Tune is .. " + a.substring(a.indexOf(';')));

            a = r1.sendCmdReceiveAnswer("GetEmittance; 0");
            System.out.println(" Trace 1  Emittance is .. " + a.substring(a.indexOf(';')));

            a = r1.sendCmdReceiveAnswer("ReadVSATraceData; 1");
            if (  a.indexOf('1')< 3  )  {
               System.out.println(" Trouble reading from VSA.. second trace ");
               System.exit(2);
            }

            a = r1.sendCmdReceiveAnswer("DoFitModelOne; 1");
            if (  a.indexOf('1')< 3  )  {
               System.out.println(" Bad fit, either bad data or bad model..2nsd trace ");
            }

            a = r1.sendCmdReceiveAnswer("GetTune; 1");
            System.out.println(" Trace 2  Tune is .. " + a.substring(a.indexOf(';')));

            a = r1.sendCmdReceiveAnswer("GetEmittance; 1");
            System.out.println(" Trace 2  Emittance is .. " + a.substring(a.indexOf(';')));


            // Always true, since the loop runs only for i = 0.
            if (i==0) {
              a = r1.sendCmdReceiveAnswer("GetRawData; 0");
              // The channel count is the text between the first and second ';'.
              int ic0= a.indexOf(';');int ic1=a.indexOf(';',ic0+1);String aNumD= a.substring(ic0+1,ic1).trim();
              int numChan = Integer.parseInt(aNumD);
              System.out.println(" Trace 0, number of channel "+numChan);
              double [] dd = new double[numChan];
              int ifcC=ic1;
              // Each value sits between consecutive ';', so the last value must also be followed
              // by ';'. For "GetRawData; 2; 1.5; 2.5;" numChan is 2 and dd becomes {1.5, 2.5}.
              for (int k=0; k < numChan; k++) {
                int ifcT=a.indexOf(';',ifcC+1);
                String valStr = a.substring(ifcC+1,ifcT).trim();              
                dd[k] = Double.parseDouble(valStr);
                ifcC=ifcT;
              }
              System.out.println(" Value for k = 170 to 180 ");
              // Needs at least 180 channels; with fewer, dd[k] throws
              // ArrayIndexOutOfBoundsException into the outer catch.
              for (int k=170; k < 180; k++)
                 System.out.println(" k "+k+" val = "+dd[k]);
             }
                  
            try {
               Thread.sleep(1000); // make stop 1 sec
            } catch (InterruptedException ex) {System.out.println(" Insomniac in RootFitsDirectCom ");}
         }// end of loop

         // command to end...
         a = r1.sendCmdReceiveAnswer("EndingOAC; 1");
       
      } catch (Exception e) {
      System.out.println(" Communication trouble ... stack trace "); 
      e.printStackTrace();}
    }

    // cmd parts for total command to cpp server..
     public static String cmd_InitiateRootFits          = "InitiateRootFits; ";
     /**
      * These are public static and not final, so any code can reassign them. Most end in "; " so
      * the caller can append an argument; some already carry theirs.
      */
     public static String cmd_InitiateMinimal           = "InitiateMinimal; ";
     public static String cmd_FixChromaticity           = "FixChromaticity; ";    
     public static String cmd_FixDPoPAt                 = "FixDPoPAt; "; 
     public static String cmd_ReadVSATraceData          = "ReadVSATraceData; ";
     public static String cmd_DoSmooth                  = "DoSmooth; ";
     public static String cmd_DoFitModelOne             = "DoFitModelOne; ";
     public static String cmd_GetTune                   = "GetTune; " ;
     public static String cmd_GetChrom                  =  "GetChrom; ";
     public static String cmd_GetEmittance              =  "GetEmittance; " ;
     public static String cmd_GetDPoP                   = "GetDPoP; ";
     public static String cmd_GetRawData                = "GetRawData; " ;
     public static String cmd_GetSmoothedData           = "GetSmoothedData; ";
     public static String cmd_GetFittedData             = "GetFittedData; ";
     public static String cmd_ReCalibrateVSA            = "ReCalibrateVSA; ";
     public static String cmd_SendCommandToVSA          = "SendCommondToVSA; ";
     public static String cmd_EndingOAC                 = "EndingOAC; 1";
     public static String cmd_SetForSimulatedData       = "SetForSimulatedData; 1;";
     // special command
     public static String cmd_RestartMeasurement        = "RestartMeasurement; ";
     public static String cmd_DisconnectVSA             = "DisconnectFromVSA;  ";

     /**
      * The VoltRange, VoltLowRange and VoltSensitivity queries come in pairs with argument 0 or 1
      * built in; the others end in "; ".
      */
     public static String   cmd_0_GetVSACenterFrequency         = "GetVSACenterFrequency; ";
     public static String   cmd_1_GetVSAFrequencySpan       = "GetVSAFrequencySpan; ";
     public static String   cmd_2_GetVSAVoltRange_0       = "GetVSAVoltRange; 0";
     public static String   cmd_3_GetVSAVoltRange_1       = "GetVSAVoltRange; 1";
     public static String   cmd_4_GetVSAVoltLowRange_0    = "GetVSAVoltLowRange; 0";
     public static String   cmd_5_GetVSAVoltLowRange_1    = "GetVSAVoltLowRange; 1";
     public static String   cmd_6_GetVSAVoltSensitivity_0 = "GetVSAVoltSensitivity; 0";
     public static String   cmd_7_GetVSAVoltSensitivity_1= "GetVSAVoltSensitivity; 1";
     public static String   cmd_8_GetNumberAverage      = "GetVSANumberAverages; ";
     public static String   cmd_9_GetAutoRange          = "GetAutoRange; ";
     public static String   cmd_10_GetFitterDebug       = "GetFitterDebug; ";


     /**
      * Each ends in "; " and needs the value appended before it is sent.
      */
     public static String      cmd_SetVSACenterFrequency      = "SetVSACenterFrequency; ";
     public static String      cmd_SetVSAFrequencySpan        = "SetVSAFrequencySpan; ";
     public static String      cmd_SetVSAVoltRange        = "SetVSAVoltRange; ";
     public static String      cmd_SetVSAVoltLowRange        = "SetVSAVoltLowRange; ";
     public static String         cmd_SetVSAVoltSensitivity        = "SetVSAVoltSensitivity; ";
     public static String      cmd_SetVSANumAverage        = "SetVSANumAverage; ";
     public static String      cmd_ReSetVSA       = "ReSetVSA; ";

     /**
      * Sends GetNoiseLevel, whatever the field's name says.
      */
     public static String  cmd_GetFittedNoiseLevel= "GetNoiseLevel; ";

}
