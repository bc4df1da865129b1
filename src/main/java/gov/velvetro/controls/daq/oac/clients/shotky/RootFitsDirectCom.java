/*
 * A line-based TCP client for a fit server that works one command at a time. The constructor opens
 * one socket and keeps it. Each sendCmdReceiveAnswer call writes a single command line and reads
 * one answer line; for raw, smoothed or fitted data requests it then reads as many extra lines as
 * the answer announces. closeSocket releases the streams and the socket. main runs a fixed test
 * sequence over this: simulated data, initiate, fix dp/p, query the center frequency, read and fit
 * each of two traces, print their tune and emittance, parse the raw data of trace 0, then end.
 */
package gov.velvetro.controls.daq.oac.clients.shotky;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

/**
*   Utility to communicate data to/from OAC and RootFits Server. 
*   Operates on a command - answer basis.  Each command will be 
*   sent via the socket, which will generate an answer that will
*   be read back from the socket.
*
**/
public class RootFitsDirectCom {

/**
 * If the connection fails, the exception is only printed and aSocket stays null, so callers find
 * out only when a later send fails.
 */
public RootFitsDirectCom(String hostname, int port) { 
   this.hostname = hostname;
   this.port = port;
   try{
   aSocket = new Socket (this.hostname, this.port);
   }catch( Exception e) {
    System.out.println("RootFitsDirectCom trouble opening TCP/IP Socket ... stack trace "); 
    e.printStackTrace();  }           }

  public static void pt(String msg){ if( zongBug ) System.out.println( msg ); }

  /**
   * Each close sits in its own try, so a failure closing the input still lets the socket close.
   * PrintWriter.close throws no checked exception, so it needs no try. Fields that were never
   * opened are skipped.
   */
  public void closeSocket() {
  pt("RootFitsDirectCom close socket");
   try{
   if( in != null){in.close(); pt("1.close in");}
   }catch( Exception e ){ e.printStackTrace(); } 
   if( out != null) {out.close(); pt("2.close out");}
   try{
    if( aSocket != null) {aSocket.close(); pt("3.close socket");}
   }catch( Exception e ){ e.printStackTrace(); }
  }
  /**
   * The answer comes back as a string. Connection problems met while building the streams are
   * returned as "Error: ..." text instead of being thrown.
   */
  public String sendCmdReceiveAnswer(String cmdVal) throws IOException, InterruptedException {

      String inputLine;

      try {
         // New writer and reader objects wrap the same socket streams on every call. Autoflush
         // makes println send the command at once.
         out = new PrintWriter(aSocket.getOutputStream(), true);
         in = new BufferedReader(
                            new InputStreamReader(
                                    aSocket.getInputStream()));
      } catch (UnknownHostException e) {
          // UnknownHostException is a subclass of IOException, so it must be caught before it to
          // keep its own message.
          return  "Error: Don't know about host: " + hostname;
      } catch (IOException e) {
               System.out.println(
                          "I/O from the C++ Root Fit server.."); 
               System.out.println(e.getMessage());
           return  "Error: I/O from the C++ Root Fit server.. ";
      }
      
      // send the command.
      out.println(cmdVal);
      // read back the answer. 
      StringBuffer sb = new StringBuffer(); 
      inputLine =  in.readLine();
      sb.append(inputLine);
      String tempstr = inputLine;
      // The first line is split on ';' and ','. Its first token is the command name echoed by the
      // server.
      StringTokenizer answerTok = new StringTokenizer(tempstr, ";,");
      tempstr = answerTok.nextToken();
      tempstr = tempstr.trim();
      int index = tempstr.indexOf("Error");
      // Only an "Error" found after the first character of that token ends the call early,
      // returning just this line.
      if (index > 0) { 
       return inputLine;        }

      
      // data requests announce the number of extra lines to read.
      if( tempstr.startsWith("GetRawD") ||tempstr.startsWith("GetSmoothed")||tempstr.startsWith("GetFitted") ) {
       // The second token is skipped and the third is taken as the record count. For example,
       // "GetFitted; 0; 3" reads three more lines. Those lines are appended with no separator
       // between them.
       tempstr = answerTok.nextToken();
       tempstr = tempstr.trim();
       tempstr = answerTok.nextToken();
       tempstr = tempstr.trim();
       int numrecs = (Integer.parseInt(tempstr)) ;
       for(int kj=0; kj<numrecs; kj++) {
	 inputLine =  in.readLine();
	 sb.append(inputLine);
       }
      }
      
      return sb.toString();  
  }

  
/**
 * Talks to a fixed host and port, and prints each answer as it arrives.
 */
public static void main(String[] args) {
   int portNum = 4025; 
   String defaultHostName = "fit-server.example";
   String hostname;

   double defaultSetToDpoP = 0.00016;

   System.out.println(" RootFits Test version 1.1.14 ");

   // default call 
  hostname = defaultHostName; 	
	
  System.out.println(" RootFits Communication  .. "+hostname+" port "+portNum);
  // Create the RootFits dedicated communication utility. 
  RootFitsDirectCom rootCom = new RootFitsDirectCom (hostname, portNum);
  
  try {
   System.out.println(" RootFits Communication presumed established .. ");
   
   String message = "";
   // Simulated-data mode is requested before the fitter is initiated.
   String serverAnswer = rootCom.sendCmdReceiveAnswer(cmd_SetForSimulatedData);	
   System.out.println("simulated data = "+serverAnswer);
   
   serverAnswer = rootCom.sendCmdReceiveAnswer(cmd_InitiateRootFits);

   System.out.println("Answer is "+serverAnswer);

   System.out.println(" FITTER AND VSA CONNECTION INITIALIZED .. ");

// Set the  stable, nominal dp/p on both trace. Keep it simple for test. 
   double setToDpoP = defaultSetToDpoP;
   // Create a decimal format instance.
   DecimalFormat formatter =
      (DecimalFormat) NumberFormat.getNumberInstance();
   // Set the pattern for formatting data.
    formatter.applyPattern("#############.#########");

     // Format the setpoint into the String
      String data = formatter.format( setToDpoP );
      serverAnswer = rootCom.sendCmdReceiveAnswer(cmd_FixDPoPAt + data);
      
    String me = rootCom.sendCmdReceiveAnswer(cmd_0_GetVSACenterFrequency);
    System.out.println(" Answer from request for Center Frequency =" + me);

    int index;

    for(int kj=0; kj<1; kj++) {
      serverAnswer = rootCom.sendCmdReceiveAnswer(cmd_ReadVSATraceData+"0");
      // A step counts as successful when a '1' appears at index 3 or later. For example,
      // "ReadVSATraceData; 1" has its '1' at 18. With no '1', indexOf gives -1 and the program
      // exits with code 2. A failed fit is only reported, and the run goes on.
      index = serverAnswer.indexOf('1');
      if( index < 3 ) {
        System.out.println(" Trouble reading from VSA.. ");
        System.exit(2);       }
      serverAnswer = rootCom.sendCmdReceiveAnswer(cmd_DoFitModelOne+"0");
      index = serverAnswer.indexOf('1');
      if( index < 3 ) {
        System.out.println(" Bad fit, either bad data or bad model.. ");
        }
        serverAnswer = rootCom.sendCmdReceiveAnswer(cmd_GetTune+"0");
        // The substring starts at the ';', so the printed value keeps that leading semicolon.
        index = serverAnswer.indexOf(';');
       //---tune
       System.out.println(" Trace 1  Tune is .. " + serverAnswer.substring(index) );
       serverAnswer = rootCom.sendCmdReceiveAnswer(cmd_GetEmittance + "0");
       index = serverAnswer.indexOf(';');
       System.out.println(" Trace 1  Emittance is .. " + serverAnswer.substring(index) );

       //run second trace
        serverAnswer = rootCom.sendCmdReceiveAnswer(cmd_ReadVSATraceData+"1");
      index = serverAnswer.indexOf('1');
      if( index < 3 ) {
        System.out.println(" Trouble reading from VSA.. second trace ");
        System.exit(2);       }
      serverAnswer = rootCom.sendCmdReceiveAnswer(cmd_DoFitModelOne+"1");
      index = serverAnswer.indexOf('1');
      if( index < 3 ) {
        System.out.println(" Bad fit, either bad data or bad model.." +
            "2nsd trace ");
        }
        serverAnswer = rootCom.sendCmdReceiveAnswer(cmd_GetTune+"1");
        index = serverAnswer.indexOf(';');
       System.out.println(" Trace 2  Tune is .. " + serverAnswer.substring(index) );
       serverAnswer = rootCom.sendCmdReceiveAnswer(cmd_GetEmittance + "1");
       index = serverAnswer.indexOf(';');
       System.out.println(" Trace 2  Emittance is .. " + serverAnswer.substring(index) );
       if(kj==0) {
        serverAnswer = rootCom.sendCmdReceiveAnswer(cmd_GetRawData+"0");
        // the channel count follows the first ';', the values follow it.
        index = serverAnswer.indexOf(';');
        // The text between the first and second ';' is read as the channel count. Each value is
        // then taken from between the next pair of semicolons, with jindex moving forward one
        // value at a time.
        int jindex = serverAnswer.indexOf(';', index+1);
        String sgc = serverAnswer.substring(index+1, jindex).trim();
        int channel = (Integer.parseInt(sgc));
        System.out.println(" Trace 0, number of channel " + channel);
	double[] values = new double[channel];
        for( int kn=0; kn<channel; kn++) {
        int jindex1 = serverAnswer.indexOf(';', jindex+1);
        sgc = serverAnswer.substring(jindex+1, jindex1).trim();
        values[kn] = Double.parseDouble(sgc);
        jindex = jindex1; }
        System.out.println(" Value for k = 170 to 180 ");
        // Printing indices 170 to 179 needs the server to report at least 180 channels.
        for( int kx=170; kx<180; kx++) {
         System.out.println(" k " + kx + " val = " + values[kx]); }
       }
    // Pauses one second between loop passes.
    try{  Thread.sleep(1000); }
    catch(InterruptedException IE){ System.out.println(" Insomniac in RootFitsDirectCom "); }
 }
    // free the vsa traces.
    serverAnswer = rootCom.sendCmdReceiveAnswer(cmd_EndingOAC); 
     }catch(Exception ie) {  System.out.println(" Communication trouble ... stack trace ");
    ie.printStackTrace(); }
  }

/**
 * Each command is a name followed by "; ", and the caller appends any argument, so cmd_GetTune +
 * "0" sends "GetTune; 0". Constants such as cmd_EndingOAC already carry their argument.
 */
public static String cmd_InitiateRootFits = "InitiateRootFits; ";
public static String cmd_InitiateMinimal = "InitiateMinimal; ";
public static String cmd_FixChromaticity = "FixChromaticity; ";
public static String cmd_FixDPoPAt = "FixDPoPAt; ";
public static String cmd_ReadVSATraceData = "ReadVSATraceData; ";
public static String cmd_DoSmooth = "DoSmooth; "; 
public static String cmd_DoFitModelOne = "DoFitModelOne; ";
public static String cmd_GetTune = "GetTune; "; 
public static String cmd_GetChrom = "GetChrom; ";
public static String cmd_GetEmittance = "GetEmittance; ";
public static String cmd_GetDPoP = "GetDPoP; ";
public static String cmd_GetRawData = "GetRawData; ";
public static String cmd_GetSmoothedData = "GetSmoothedData; ";
public static String cmd_GetFittedData = "GetFittedData; ";
public static String cmd_ReCalibrateVSA = "ReCalibrateVSA; ";
public static String cmd_SendCommandToVSA = "SendCommondToVSA; ";
public static String cmd_EndingOAC = "EndingOAC; 1";
public static String cmd_SetForSimulatedData = "SetForSimulatedData; 1;";
public static String cmd_RestartMeasurement = "RestartMeasurement; ";
public static String cmd_DisconnectVSA = "DisconnectFromVSA;  ";
public static String cmd_0_GetVSACenterFrequency = "GetVSACenterFrequency; ";
public static String cmd_1_GetVSAFrequencySpan = "GetVSAFrequencySpan; ";
public static String cmd_2_GetVSAVoltRange_0 = "GetVSAVoltRange; 0";
public static String cmd_3_GetVSAVoltRange_1 = "GetVSAVoltRange; 1";
public static String cmd_4_GetVSAVoltLowRange_0 = "GetVSAVoltLowRange; 0";
public static String cmd_5_GetVSAVoltLowRange_1 = "GetVSAVoltLowRange; 1";
public static String cmd_6_GetVSAVoltSensitivity_0 = "GetVSAVoltSensitivity; 0";
public static String cmd_7_GetVSAVoltSensitivity_1= "GetVSAVoltSensitivity; 1";
public static String cmd_8_GetNumberAverage = "GetVSANumberAverages; ";
public static String cmd_SetVSACenterFrequency = "SetVSACenterFrequency; ";
public static String cmd_SetVSAFrequencySpan = "SetVSAFrequencySpan; ";
public static String cmd_SetVSAVoltRange = "SetVSAVoltRange; ";
public static String cmd_SetVSAVoltLowRange = "SetVSAVoltLowRange; ";
public static String cmd_SetVSAVoltSensitivity = "SetVSAVoltSensitivity; ";
public static String cmd_SetVSANumAverage = "SetVSANumAverage; ";
public static String cmd_ReSetVSA = "ReSetVSA; ";
public static String cmd_GetFittedNoiseLevel = "GetNoiseLevel; ";


    private String hostname;
    private int port;

    private Socket aSocket = null;
    /**
     * in and out are replaced on every send and are closed only by closeSocket.
     */
    private PrintWriter out = null;
    private BufferedReader in = null;

 /**
  * Controls whether pt prints; it is on by default.
  */
 private static boolean zongBug = true;    

}
