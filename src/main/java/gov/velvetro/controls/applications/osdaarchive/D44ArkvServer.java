/*
 * TCP server on the fixed port 8091 that answers data requests from the archive directory named on
 * the command line. Each accepted connection is handed to its own D44Thread. The thread reads one
 * line of the form "start stop name", with start and stop as millisecond epoch values, and asks a
 * new D44VarArkvReader for that span. It answers with a count line followed by that many "time
 * value" lines, and a vector name produces one such block per index. A failed or empty fetch is
 * answered with a single "0", so the client cannot tell the two apart.
 */
package gov.velvetro.controls.applications.osdaarchive;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class D44ArkvServer{


/**
 * Public so that main can hand it to every connection thread.
 */
public String dirDataPath;

public D44ArkvServer(String dirPath){
    dirDataPath=dirPath;
}

  /**
   * Serves exactly one request per connection and then closes the socket.
   */
  static class D44Thread extends Thread{
        Socket client;
        String dirData;
	D44Thread(Socket client, String dir){
            this.client=client;
  	    dirData=dir;
	}

	public void run(){
            try{
                BufferedReader in = new BufferedReader(
				       new InputStreamReader(client.getInputStream()));


                BufferedWriter out = new BufferedWriter(
				       new OutputStreamWriter(client.getOutputStream()));

		// read the user input, reduce it and then go for it .. 
                String line= in.readLine();

		if(line==null){
                   System.out.println(" Unexpected null line .. Quit");
	           out.close();
	  	   in.close();
                   client.close();
                   return;
                 }					
		StringTokenizer st = new StringTokenizer(line);
		// Tokens are whitespace-separated and read in order: start millis, stop millis, then the
		// device name.
		long dlStart = Long.parseLong(st.nextToken());
                long dlStop  = Long.parseLong(st.nextToken());
		String var = st.nextToken();
               System.out.println(" Taking data from "+dirData);
                // A new reader is built for each request, so threads share no reader state.
                D44VarArkvReader d4vr =new D44VarArkvReader(dirData);
		System.out.println(" Request: From "+new Date(dlStart).toString()+" to "+
                                      new Date(dlStop).toString()+" Var  is " +var);
		if(!d4vr.fetchDataLocal(new Date(dlStart), new Date(dlStop), var)){
		   System.out.println(" Fetch failed , send 0 and done");
                   // This looks the same to the client as a count of zero.
                   out.write(new String("0"));
		   out.newLine();
		   out.flush();
		   out.close();
		   in.close();
		   return;
	        }
		if(d4vr.isEmpty()) { 
                     System.out.println(" No data found on server, send 0 and done");
                     out.write(new String("0"));
                     out.newLine();
		     out.flush();
		     out.close();
		     in.close();
		     return;
		}
		System.out.println(" Got data.. Check Indixes "+d4vr.getFirstVarIndex()+ " to "+d4vr.getLastVarIndex());
		// True when '[' appears after the second character. For "T:SBDPSS[1:36]" it sits at index
		// 8, giving true, while "T:IBEAM" has none (-1), giving false.
		boolean isVector = (var.indexOf("[")> 1);
	       	NumberFormat nf5 = NumberFormat.getNumberInstance();
                DecimalFormat df = (DecimalFormat) nf5;
                // Prints up to nine fractional digits with no grouping and drops trailing zeros,
                // so 2.5 prints as "2.5" and 3.0 as "3". The separator follows the default locale.
                df.applyPattern("#############.#########");
		// Counts characters of the written lines and is used only in the log message.
		int nByteOut=0;
		if(isVector){
                  // The index range is inclusive at both ends, and each index writes its own count
                  // line before its points.
                  for(int iv=d4vr.getFirstVarIndex(); iv <= d4vr.getLastVarIndex() ; iv++){
		     int nVals =d4vr.getNumberOfValues(iv);
		     String l1= Integer.toString(nVals)+"\n";
		     nByteOut += l1.length();
		     out.write(l1);
                     for(int i=0; i<nVals; i++ ){
			String lOut =d4vr.getTime(iv, i)+" "+ df.format(d4vr.getOneValue(iv,i))+"\n";
                        nByteOut += lOut.length();
		        out.write(lOut);
		     }
		  }

		} else {
		   int nVals =d4vr.getNumberOfValues();
	           String l1= Integer.toString(nVals)+"\n";
		   out.write(l1);
		   nByteOut += l1.length();
		   for(int i=0; i<nVals; i++ ){
		     String lOut =d4vr.getTime(i)+" "+ df.format(d4vr.getOneValue(i))+"\n";
                     nByteOut += lOut.length();
		     out.write(lOut);
  		 }

		}
	        out.flush();
		System.out.println(" Number of bytes written out "+nByteOut);
		out.close();
		in.close();

            } catch (IOException e0){
	       System.out.println(" I/O exception sending data out.. ");
	    }

            // This close runs on every path that reaches it, including after an IOException, and
            // any error from it is ignored.
            try{
	       client.close();
 	    }catch(Exception e1){}
        }
  }

  static public void main(String args[]){
       if(args.length != 1){
           System.out.println(" D44 Archiver Server: Usage: java D44ArkvServer <dirPath>"); 
           return;
       }

       int port = 8091;
       System.out.println(" Starting Server, getting data from "+args[0]+" Using port "+port);
       D44ArkvServer d4s = new D44ArkvServer(args[0]);
       try{
           ServerSocket ss = new  ServerSocket(port);
           while(true){
               // Blocks until a client connects, then goes straight back to accepting while the
               // thread serves the request.
               Socket client = ss.accept();
               D44Thread t = new D44Thread(client, d4s.dirDataPath);
	       t.start();
          }
       }catch(Exception e1){
          System.out.println( " Error accepting client "+ e1.getMessage());
       }
  }
}
