/*
 * Thread that runs one request/response exchange with a server on the local host. It sends the
 * request line, then either loads the reply into the text area (disdatac) or uploads the text area
 * and shows the compiler output (cdatac). All socket work happens in run, so callers create a new
 * TableReq for each request and call start.
 */
package gov.velvetro.controls.fe.irm.RDataEdit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JTextArea;

class TableReq extends Thread
	{JFrame f;
	 JTextArea ta;
	 BufferedReader sin;
	 BufferedWriter sout;
	 Socket socket;
	 String line;

	public TableReq(JFrame f, JTextArea ta, String line)
		{try { this.f=f;	
		 	   this.ta=ta;
		 	   this.line=line;
		 	  }
		 catch (Exception e)
		 	{System.err.println("Error "+e);
		 	}
		}
	
	public void run()
		{try { InetAddress addr = InetAddress.getByName(null);
		       socket = new Socket(addr, 4431);
			   sin = new BufferedReader(new InputStreamReader(socket.getInputStream()));  
			   sout = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));  
			 }
		 catch (IOException e)
			{ta.append("\nSocker Error: "+e+"\nClose window and try again!");
		 	}	
	     // If connecting failed, sout is null, so this write throws and the outer catch only logs
	     // the error.
	     try	{sout.write(line+"\n");
			     sout.flush();
		 	     if (line.indexOf("disdatac")!=-1)
					{ta.append("Waiting for data from server!");
					 // The first reply line replaces the waiting message, and later lines are
					 // appended until one containing " end".
					 String s=new String(sin.readLine());
					 ta.setText("");
					 ta.append(s+"\n");
		  			 while (true)
		  	 			{s = sin.readLine();
		  	 			 if (s.indexOf(" end")!=-1) break;
		  	 			 ta.append(s+"\n");
		  				}
 	  				}	
	             if (line.indexOf("cdatac")!=-1)
	             	{sout.write(line+"\n"); sout.flush();
					 StringTokenizer st=new StringTokenizer(ta.getText(), "\n");
					 String s=new String(""), t;
	             	 while (true)
	             	 	{try {t=st.nextToken();}
	             	 	 catch (NoSuchElementException e) {break;}
					 	 sout.write(t+"\n"); sout.flush();					 	 
					 	}
					 sout.write(" end \n"); sout.flush();
					 // RDataListDialog reads the compiler output from the same reader in its
					 // constructor, so the socket is closed only after that output ends.
					 new RDataListDialog(f, sin);
	                }
	             sin.close();
		 	     sout.close();
		 	     socket.close();
		 	    }
		 catch (Exception e) 
		 	{e.printStackTrace();
		 	 System.err.println("Server Error: "+e);
		 	}
		}
	}
