package gov.velvetro.controls.daq.oac.clientAbstracts;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.FtpCollector;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.snap.ClassCode;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * 	<b>RemoteIP talks to a remote instrument over TCP on behalf of a DamperIPMulti.</b>
 * 	
 * 	<ul>
 * 	
 *  Notes:
 *  <li> Has 1 reading thread reading the connection. It is started when the RemoteIP class is started.
 * 		 This thread is stopped at end by RemoteIP.stopIt()
 * 
 * 	</ul>
 */
  
public class RemoteIP implements BeforeReadObserver {
	public boolean thisOneInitializesSettings=false;
	public boolean oacSetsTcpNoDelay=false;
	
	
	static final boolean BILL_A_DUMB_WAY = true;
	static final int MAX_FTPS_AT_ONCE = 20;		//20 plots at once
	static final int PLOT_DEAD_THRESHOLD = 20; // if no publics have received
												// this many reads since last
												// announce, stop plot
	int currentFastFTPs = 0;
	private int debugLastAddr = 0; // for debug bread crumbs
	private int debugLastLength = 0; // for debug bread crumbs
	
	static final int STOP_WAIT_TIMEOUT=250;
	
	//set when getInSynch lands on a setting ('W') reply instead of the sync word
	boolean gotInSynchFromWriteMode=false;
	OpenAccessClientReadingSettingData diffDevice=null;
	
	//for waiting while setting data
	Synchup settingSynchup=null;
	
	
	/** Instrument is a server. */
	String instrumentServer;

	int instrumentPort;
	static int nStarted=0;
	int nStartedFrozen=0;
	
	
	DamperIPMulti theOAC;
	RemoteReadingThread alternative;
	Synchup threadSync;
	
	/**
	 * getInSynch matches these same four bytes one at a time, high byte first, so the two must
	 * change together.
	 */
	final static int SYNCWORD = 0x64616d70;
	//*************** section TCP ****************************
	/**
	 * Constructor.
	 */
	public RemoteIP(DamperIPMulti oac,String server,int port,OpenAccessClientReadingSettingData diffDevice,int numberTcpSockets) {
		instrumentPort = port;
		instrumentServer = server;
		this.diffDevice=diffDevice;
		theOAC=oac;
		
		
		
		settingSynchup=new Synchup(null,0);
		
		//so tostring is unique per instance
		nStarted++;
		// nStartedFrozen keeps this instance's number, so toString stays unique as more instances
		// are created.
		nStartedFrozen=nStarted;
		
		
	}
	
	public String toString(){
		return theOAC.toString()+instrumentServer+":"+instrumentPort+";"+nStartedFrozen;
	}

	public static int bytes2int(byte[] data, int index) {

		// Big-endian: bytes 12 34 56 78 give 0x12345678. int2bytes writes the same order.
		int temp = data[index + 3] & 0xff;
		temp |= (data[index + 2] << 8) & 0xff00;
		temp |= (data[index + 1] << 16) & 0xff0000;
		temp |= (data[index] << 24) & 0xff000000;
		return temp;
	}

	public static void int2bytes(byte[] data, int index, int number) {

		data[index + 3] = (byte) (number & 0xff);
		data[index + 2] = (byte) ((number & 0xff00) >> 8);
		data[index + 1] = (byte) ((number & 0x00ff0000) >> 16);
		data[index] = (byte) ((number & 0xff000000) >> 24);
	}
	
	
	protected static boolean LENGTH_SPECIFIED_AS_DECIMAL = false; // else hexadecimal
	protected static boolean classBugs = false;

	static int numConnects = 0;			
	
	static int numWaitConnects = 0;		
	
	static int numDisConnects = 0;
	
	static int numConnectFails = 0;		
	
	static int numNoConnectionNoOp = 0;	
	
	static int numNotReady = 0;			
	
	static int numReadAttempts = 0;		 
	
	static int numReads = 0;			
	
	static int numReadTimeouts=0;
	
	static int numWrites = 0;			 
	
	static int numWriteClosed = 0;		

	static int numNoReadAvailableLimit = 0;  

	static int numReadExceptions = 0;	 
	
	static int numNotAvailable = 0;	 	 	 	
	
	static int numReportStatistics=0;
	
	static int insufficientlyParsed=0;
	
	static int numMinus1=0;

	static int numMinus2=0;
	
	static int numMinus3=0;
	
	static int numOutOfSync=0;
	
	static int numSkippedPackets=0;
	
	//local counts of writes and reads on this connection
	int numLocalReads=0;
	int numLocalWrites=0;
	
	//most we think we will read in a single transfer, we increase to biggest we actually request
	protected int maxLengthPossible = 100;
	protected static String READ_COMMAND = "RB ";  // binary
	protected static String READ_COMMAND_ASCII = "RD ";
	protected static String SET_COMMAND = "WR ";
	protected static String FTP_BEGIN_COMMAND = "FB ";
	protected static String FTP_END_COMMAND = "FE ";
	
	protected static int WORDSIZE = 4; // in bytes.
	
	

	boolean instrumentConnected = false; // True once connection established.
	Socket instrumentSocket = null; // Communications with device.
	BufferedReader fromInstrument = null; // input from device's reply
	DataInputStream is = null; // binary input
	DataOutputStream outs = null; // binary output
	PrintWriter toInstrument = null;

	
	//make sure arrays are always protected from simultaneous access
	HashMap<String,Synchup> addressToSynchup=new HashMap<String,Synchup>();		//Hashmap mapping system address, length to who wants it
	HashMap<String,Synchup> addressToSynchupOld=new HashMap<String,Synchup>();	//map during plot resets



	
	/**
	 * Start the single thread doing raw reads
	 */
	public void begin(){
		//keep the previous map for late replies, start a fresh one
		synchronized (addressToSynchup) {
			// The old map is kept rather than cleared, so replies to requests sent before the
			// reset still reach their Synchup.
			addressToSynchupOld=addressToSynchup;
			addressToSynchup= new HashMap<String,Synchup>();
		}
		
		pln(theOAC.toString()+" starting "+this);
		if (instrumentPort != 0 && instrumentServer != null)
			configureInstrument();
		go();
	}
	
	/**
	 * Closes the connection and opens it again.
	 */
	public void configureInstrument() {
		if (classBugs)
			pln("....configure");
		disConnectInstrument();
		connectInstrument();
	}

	void pln(String s){
		System.out.println(this.getClass().getSimpleName()+" "+this.toString().replace("OACStub ","")+": "+s);
	}
	
	/**
	 * Close the connection to device.
	 */
	public void disConnectInstrument() {

		if (instrumentConnected) {
			if (classBugs)
				pln("....disConnect");
			// Cleared so writeInstrumentData builds a new stream for the next socket.
			outs=null;
			++numDisConnects;
			if (instrumentSocket != null) {
				try {
					instrumentSocket.close();
				} catch (Exception e) {
				}
			}
			instrumentConnected = false;
			pln(" disconnected at "+ new Date());
		}
	}

	/**
	 * Make connection to remote device.
	 */

	public void connectInstrument() {
		++numConnects;

		try {
			pln(" Connecting ..." + instrumentServer + " on port "+ instrumentPort);
			// Any earlier socket is closed before a new one is opened.
			if (instrumentSocket != null) {
				try {
					instrumentSocket.close();
				} catch (Exception e) {
				}
			}
			instrumentSocket = new Socket(instrumentServer, instrumentPort);
			instrumentSocket.setTcpNoDelay(oacSetsTcpNoDelay);
			fromInstrument = new BufferedReader(new InputStreamReader(
					instrumentSocket.getInputStream())); 
			// Autoflush sends each println at once.
			toInstrument = new PrintWriter(instrumentSocket.getOutputStream(),
					true); 
			instrumentConnected = true;
			pln(" Connected to " + instrumentServer + " on port " + instrumentPort);

		} catch (IOException e) {
			// On failure instrumentConnected stays false. The reading thread then fails on the
			// socket and retries after its 500 ms pause.
			pln(" connectInstrument failure "+ e);
			++numConnectFails;
			instrumentConnected = false;
		}
		if (!instrumentConnected) {
			pln(" initialization failure");
			if (classBugs)
				pln("....did not connect");
		}
	}

	public void stopIt(){
		// stopping is set before the socket is closed. The read that then fails leaves the loop
		// instead of reconnecting.
		if (alternative!=null)
			alternative.stopping=true;				//will stop thread
		disConnectInstrument(); // will free up blocked read in thread
		
		
		try {
			
			threadSync.waiter();				//wait until thread is done, or the timeout
		}catch (Exception e){
			pln(new Date()+" RemoteIP stopIt exception for "+this+e);
		}
		
		pln(" RemoteIP stopIt "+new Date()); 
	}

	/**
	 * Write to remote device.
	 * 
	 * @param line
	 *            to be written.
	 * @return 0 or error code.
	 */
	public int writeInstrument(String line) {
		if (classBugs)
			pln(" ** Write: '"+ line + "' at " + new Date() +"("+System.currentTimeMillis()+")");
		
		++numWrites;
		++numLocalWrites;

		if (toInstrument == null || !instrumentConnected) {
			++numWriteClosed;
			if (classBugs)
				pln(" toInstrument is null, cannot write");
			return AcnetErrors.DAE_IPADC_ERROR;
		}
		try {
			toInstrument.println(line);
		} catch (Exception ee) {
			pln(" Error writing to socket " + ee);
			return AcnetErrors.DAE_IPADC_ERROR;
		}
		return 0;
	}

	/**
	 * Write a setting command line to the instrument. The data bytes are not sent,
	 * the value is carried in the line.
	 * 
	 * @param line
	 * @param data
	 * @return 0 or error code.
	 */
	public synchronized int writeInstrumentData(String line, byte[] data) {

		if(outs==null){
			try {
				outs=new DataOutputStream(instrumentSocket.getOutputStream());
			}	catch (Exception exe) {
				pln(theOAC.toString()+" new DataOutputStream "+exe);
				return AcnetErrors.DAE_IPADC_ERROR;
			}
		}
		if (classBugs)
			pln("\t ......write: " + line);

		++numWrites;
		++numLocalWrites;

		if (toInstrument == null || !instrumentConnected) {
			++numWriteClosed;
			if (classBugs)
				pln(" toInstrument is null, cannot write");
			return AcnetErrors.DAE_IPADC_ERROR;
		}
		try {
			toInstrument.println(line);
		} catch (Exception ee) {
			pln(" Error writing data to socket " + ee);
			return AcnetErrors.DAE_IPADC_ERROR;
		}

		return 0;
	}

	//reads one line byte by byte from the binary stream
	private String stupidReadLine(DataInputStream iss) throws IOException {
		char[] buf = lineBuffer;

		if (buf == null) {
			// The buffer lives in lineBuffer and is reused by later calls.
			buf = lineBuffer = new char[128];
		}

		int room = buf.length;
		int offset = 0;
		int c;

		loop: while (true) {
			switch (c = iss.read()) {
			case -1:
			case '\n':
				break loop;


			default:
				// When full, the buffer grows by 128 and keeps what was read, so after 128
				// characters it becomes 256.
				if (--room < 0) {
					buf = new char[offset + 128];
					room = buf.length - offset - 1;
					System.arraycopy(lineBuffer, 0, buf, 0, offset);
					lineBuffer = buf;
				}

				buf[offset++] = (char) c;
				break;
			}
		}
		// null is returned only when the stream ended before any byte. The newline is dropped, and
		// each byte becomes one char without decoding.
		if ((c == -1) && (offset == 0)) {
			return null;
		}
		return String.copyValueOf(buf, 0, offset);
	}
	void prArray(byte[] a){
		for (int i=0;i<a.length;i++){
			System.out.print(Integer.toHexString(a[i])+" ");
		}
		pln(" end.");
	}

	/**
	 * Reads replies from the instrument and hands each one to whoever requested it.
	 * 
	 * @return when the connection should be reset: null or a short reason.
	 */
	public String readRawInstrumentWhileNice() {
		int length=0;
		int statread=0;
		int addr=0;
		int packetNumber, prevPacketNumber = -1;
		int filled;
		int read;
		// Only failed ASCII parses raise this count, and a good parse resets it, so a reset needs
		// more than 50 bad lines in a row.
		int badMessages=0;
		
		byte[] data=null;
		
		try {
			is = new DataInputStream(instrumentSocket.getInputStream());
		} catch (Exception exe) {
			pln(theOAC.toString()+" new DataInputStream "+exe);
			return null;
		}
		
		int word = 0;

		while (true) {
			 //too many confused readings, jiggle connection
			if (badMessages>50){
				pln(" Too many bad messages, resetting connection.");
				return "too many bad messages";
			}
			
			// Reset on each pass so a status or address from the previous reply, ASCII ones
			// included, never carries over.
			statread=0;
			addr=0;
			
			if (theOAC.shuttingDown){
				return null;
			}
			if (!instrumentConnected)
				return "instrumentNotConnected\r\n";
			
				try {
					if (is == null) {
						++numNoConnectionNoOp;
						return "isIsNull";
					}
					numReads++;
					numLocalReads++;
					
					//for diagnostic purposes, tell other side about number of writes in buffer vs number of reads
					if (diffDevice!=null)			
						diffDevice.putScaled(numLocalWrites-numLocalReads);
					
					boolean readOK=false;		//true when a binary packet follows
					
			    	// Every reply starts with a 4-byte word. For binary packets it is the sync
			    	// word; otherwise it holds the first characters of a text line.
			    	word=is.readInt();
			    	if (word==SYNCWORD){		//read was OK
			    		readOK=true;
			    	} else {
			    		// The top byte is the first character received. 87 marks a setting reply,
			    		// and 82 an 'R' line handled by parseThatLine.
			    		int fromUSBuzz=(word>>24) & 0xff;
			    		//reply to a setting ('W'): swallow the rest of the line
			    		if (fromUSBuzz==87){
			    			stupidReadLine(is);
			    			settingSynchup.giver();
			    			continue;
			    		}
			    		if (theOAC.IWantToSupportAsciiReads && fromUSBuzz==82){
			    			byte[] fourByte = new byte[4];
							int2bytes(fourByte, 0, word);
							String fourLetterCode=new String(fourByte);
			    			// The four bytes already consumed are turned back into text so
			    			// parseThatLine sees the whole line.
			    			String instrText=new String (fourLetterCode+stupidReadLine(is));		//read rest of line
							// One word in a 4-byte buffer makes the key addr_4, so ASCII replies
							// reach only 4-byte requests.
							length=1;
							data = new byte[4];
			    			int[] outstatus=new int[2];
			    			if (!parseThatLine(instrText, data,outstatus)) {
			    				badMessages++;
			    				continue;
			    			}
			    			badMessages=0;
			    			addr=outstatus[0];
			    			statread=outstatus[1];
			    		}
			    		else{
			    			pln("Reading socket out of synch with writer. Attempt to synch up, word=0x"+Integer.toHexString(word) );
			    			++numOutOfSync;
		    				gotInSynchFromWriteMode=false;
		    				
		    				// getInSynch consumes bytes until the sync word or, in
		    				// DownloadSettingMode, a 'W'. After a sync word the packet number is
		    				// read next.
		    				if (!getInSynch(is))
		    					return "bad synch";
		    				//we still got in synch, but through write mode, not plot mode
		    				if (gotInSynchFromWriteMode){
		    					
								stupidReadLine(is);		//swallow up the rest of the letters
		    					settingSynchup.giver();
		    					continue;
		    				}
		    				
		    				readOK=true;
			    		}
			    	}
			    	
			    	if (readOK){
			    		//binary format
			    		packetNumber=is.readInt();
			
		                //plot data is marked with packet number -2
		                if (packetNumber==-2) {
		                	if (classBugs)
		                		pln(" packet number: "+packetNumber);
		                	// A plot packet has its own header layout and does not advance
		                	// prevPacketNumber. A true result ends this read loop.
		                	if (readInPlotResponse(is)){
			                	return null;
			                }
		                	continue;
		                }
		
		                // prevPacketNumber starts at -1, so the first packet expected is 0. A gap
		                // is only counted; the reply is still delivered.
		                if (packetNumber!=prevPacketNumber+1){
		                    if (classBugs)
		                        pln("skipped reading packet. Previous: " + prevPacketNumber + " Current read: " + packetNumber);
		                    ++numSkippedPackets;
		                }
		                prevPacketNumber=packetNumber;
		
		                int rawStatus = is.readInt();
		                // Any negative raw status is reported as -6334. Otherwise statread keeps
		                // the 0 set at the top of the loop.
		                if (rawStatus<0) {
		                    statread=AcnetErrors.DAE_SETTING_NULL;
		                }
		                addr = is.readInt();
		                // length is in words, and maxLengthPossible grows only in request_read. A
		                // longer reply is taken as lost framing, and the connection is reset.
		                length = is.readInt();
		                // normally, this is within range.
		                if (length > maxLengthPossible) {
		                	//almost certainly because we are not reading what remote thinks we are
		                	pln(" Reading length too long. Re-opening socket. Length="
		                            + length + "=0x"+
		                            Integer.toHexString(length) 
		                            +" statread="+rawStatus
		                            +"pack#="+packetNumber
		                            +" devaddr="+addr);
		                	return "bad length";
		                }
		
		                debugLastAddr = addr;
		                debugLastLength = length;
		
		                data = new byte[length * WORDSIZE];
		                
		                if (classBugs)
		                    pln("Packet number: " + packetNumber +
		                        ", statRead: " + rawStatus +
		                        ", devaddr: " + addr +
		                        ", lenreadInt: " + length +
		                        "; reading 0x" + Integer.toHexString(addr) + " len " + data.length + " pack " + packetNumber+" statRead "+rawStatus);
		        		
		                filled = 0;
		                int tries=0;
		                while (filled < data.length) {
		                	read = is.read(data, filled, data.length - filled);
		                	if (read<0){
		                		pln("(1) Data read failed, read "+read+" expected "+data.length);
		                		tries++;
		                		if (tries>5){
		                			pln("(1) Data read failed: Too many in a row. Abort!");
		                			return "read failed";
		                		}
		                	}
		                    filled += read;
		                }
					}
			    	
		    		String key=buildKey(addr,data.length);		//status may have changed, but I don't think we care: we just want to notify whoever wants this
		    		Synchup synchup=null;
		    		synchronized (addressToSynchup) {
		    			// A reply with no entry in the current map is looked up in the map that
		    			// was current before the last begin.
		    			synchup=addressToSynchup.get(key);	//who needs this?
		    			if (synchup==null) {	//soon after a plot reset, and we get this?
		    				synchup=addressToSynchupOld.get(key);
		    			}
		    		}
		    		if (synchup!=null){
		    			if (classBugs)
		    				pln("setData "+synchup.device.getDevice().getDeviceName()+" offset "+synchup.offset+" "+new Date());
		
		    			//short case: swap the bytes within each 16-bit half
		    			if (synchup.device.getDevice().getDefaultLength() == 2) {
		    				// A 2-byte default length swaps the bytes inside each 16-bit half: 11
		    				// 22 33 44 becomes 22 11 44 33.
		    				if (WORDSIZE == 2) {
		    					byte swap;
		    					for (int i = 0; i < length; ++i) {
		    						swap = data[WORDSIZE * i];
		    						data[WORDSIZE * i] = data[WORDSIZE * i + 1];
		    						data[WORDSIZE * i + 1] = swap;
		    					}
		    				} else if (WORDSIZE==4){
		    					byte swap;
		    					for (int i = 0; i < length; ++i) {
		    						swap = data[WORDSIZE * i];
		    						data[WORDSIZE * i] = data[WORDSIZE * i + 1];
		    						data[WORDSIZE * i + 1] = swap;
		
		    						swap = data[WORDSIZE * i + 3];
		    						data[WORDSIZE * i + 3] = data[WORDSIZE * i + 2];
		    						data[WORDSIZE * i + 2] = swap;
		    					}
		    				}
		    			//int case: reverse the byte order of each word
		    			} else if (synchup.device.getDevice().getDefaultLength() == 4) {
		    				// A 4-byte default length reverses each word: 11 22 33 44 becomes 44
		    				// 33 22 11.
		    				byte swap;
		    				for (int i = 0; i < length; ++i) {
		    					swap = data[4 * i];
		    					data[4 * i] = data[4 * i + 3];
		    					data[4 * i + 3] = swap;
		
		    					swap = data[4 * i + 1];
		    					data[4 * i + 1] = data[4 * i + 2];
		    					data[4 * i + 2] = swap;
		    				}				
		    			}
		    			
		    			// setData runs before giver, so the waiting thread wakes only after the
		    			// data is stored.
		    			synchup.device.setData(false, statread, synchup.offset, data, new Date(),true);

		    			synchup.giver();				 
		    		} else{
		    			//may be OK for this not to be notifying someone
		    			if (classBugs)
		    				pln("(1) No sinker for "+key);
		    		}

				} catch (Exception e) {
					pln(" input buffer socket read error " + e+
							" Socket was:"+instrumentSocket);
					is = null;
					++numReadExceptions;
					return null;
				}
		} // while true;
	}
	
	/**
	 * parse something like "R 3003ddd0 7f 7"
	 * @param inst
	 * @return true if valid, possibly not valid read in the rest
	 */
	boolean parseThatLine(String inst,byte[] data,int[] outstatus){
		outstatus[1]=0;
		if (classBugs)		
			pln(" Read from remote:"+inst+":");
		try {
			StringTokenizer toke=new StringTokenizer(inst," ");
			if (toke.hasMoreTokens()){
				String code=toke.nextToken();
				if (code.indexOf('R')==0){
					//R followed by hex address, hex data and status
					if (toke.hasMoreTokens()){
						String addrStr=toke.nextToken().toUpperCase();
						outstatus[0]=(int)Long.parseLong(addrStr,16);

						if (toke.hasMoreTokens()){
							
							int sval=0x0;
							String val = toke.nextToken().toUpperCase();
							// Parsing as long and then casting lets 8 hex digits above the int
							// range wrap: FFFFFFFF becomes -1.
							sval=(int)Long.parseLong(val,16);
							if (classBugs)
								pln(" value string:"+val+": int"+sval);
							int2bytes(data, 0, sval);
							if (classBugs)
								pln(" converted");
							
							//deal in the status
							if (toke.hasMoreTokens()){
								String status=toke.nextToken().trim();
								// The status is decimal, unlike the address and the value.
								int istat=Integer.parseInt(status);
								
								if (istat<0){
									
									//more than one possible error, but one error will be generic for this OAC
									outstatus[1]=AcnetErrors.DAE_SETTING_NULL;
									
									if (istat==-1) {
										++numMinus1;
									}
									if (istat==-2) {
										++numMinus2;
									}
									if (istat==-3) {
										++numMinus3;
									}
								}
								return true;
							} else{
								//no status, was syntactically wrong, swallow
								++insufficientlyParsed;
								return false;
							}
							//end we got a value
						} else{
							//otherwise was syntactically wrong, swallow
							++insufficientlyParsed;
							return false;
						}
						//have more tokens
					} else{
						//otherwise was syntactically wrong, swallow
						++insufficientlyParsed;
						return false;
					}
					//code is R
				} else {
					
					++insufficientlyParsed;
					if (classBugs)
						pln(this+" ignoring Non R message during R processing");
					return false;
				}
			} else{
				//empty line counts as parsed
				return true;
			}
			
		} catch (Exception ee) {
			++insufficientlyParsed;
			pln(" Parsing exception for line:"+inst+": "+ee);
			return false;
		}
	}
	
	static int counterDebug=0;
	
	/*
	determine data start spot, length and addr, then build array.
	 */
	boolean readInPlotResponse(DataInputStream iss) {
		int packetNumber;
		int length;
		int statread;
        try {
        	// Plot layout after the -2 packet number: one skipped word, the device address, the
        	// sample count, then the samples.
        	iss.readInt();//skip one header word
        	packetNumber = iss.readInt(); //address of the plotted device
			statread=iss.readInt();
			length=statread;
			int filled = 0;
			int read;
			int failés=0;
			// Values come first, then one time word per value, each WORDSIZE bytes. Example: 3
			// samples give 24 bytes, with values in bytes 0..11 and times from byte 12.
			long total = 2L * length * WORDSIZE;
			// A negative count or a size over Integer.MAX_VALUE returns true, which makes the
			// reading loop reset the connection.
			if (length < 0 || total > Integer.MAX_VALUE) {
				pln(" Plot length out of range: "+length+" for addr 0x"+Integer.toHexString(packetNumber));
				++numReadExceptions;
				return true;
			}
			//grow the buffer as the data arrives rather than trusting the announced length up front
			byte[] timeData = new byte[(int) Math.min(total, 4096)];
			
			boolean stalled=false;
			
			while (filled < total) {
				if (filled == timeData.length) {
					// The buffer doubles, capped at total. Example: 20000 bytes grow through 4096,
					// 8192, 16384 and 20000.
					timeData = Arrays.copyOf(timeData, (int) Math.min(2L * timeData.length, total));
				}
				failés=0;
				read = iss.read(timeData, filled, timeData.length - filled);
				if (read<0){
					pln("(2) Data read failed, read "+read+" expected "+timeData.length);
					failés++;
					if (failés>5){
						stalled=true;
						break;
					}
				}
				filled += read;
			}
			
			if (stalled)
				return true;
			
			//first half holds the values, second half the timestamps
	        byte[][] ydData = new byte[length][4];
	        int[] time = new int[length];
		    
			for (int m=0;m<length;m++){

				// Each value is stored with its byte order reversed, while times are read high
				// byte first by bytes2int.
				ydData[m][0]=timeData[3+4*m];
				ydData[m][3]=timeData[0+4*m];			
				ydData[m][1]=timeData[2+4*m];
				ydData[m][2]=timeData[1+4*m];
			}
			
            int st = length * WORDSIZE;
			for (int i=0;i<length;i++){
				time[i] =bytes2int(timeData,st+ (i*WORDSIZE));
			}
				
			
			if (classBugs && (counterDebug%10 == 0)){
				//print the first 14 samples of data and time
				for (int i=0;i<14;i++) {
					pln("time "+time[i]+"  Data"+ydData[i][0]+","+ydData[i][1]+","+ydData[i][2]+","+ydData[i][3]);
				}
			}
			counterDebug++;
			
			String key=buildKey(packetNumber,100);
			Synchup synchup=addressToSynchup.get(key);	//who needs this?
			if (synchup==null){		//soon after plot reset, and we get this?
				synchup=addressToSynchupOld.get(key);
			}
			if (synchup!=null){
				if (classBugs)
					pln("FTP setData "+synchup.device.getDevice().getDeviceName());
				
				//if too long since we announced, give-up, just let publics still there work on remaining data
				if (synchup.device.accumulatePlotDataMulti(ydData, time) > PLOT_DEAD_THRESHOLD){ 
					// Passing the threshold drops one access. The end command goes out only when
					// the count reaches 0.
					if (synchup.device.decrFTPAccessCount() == 0){
						terminateFTPData(synchup.device,0);
					}
					if (classBugs){
						pln(" FTP no read out for "+synchup.device);
					}
				}
			} else {
				if (classBugs)
					pln("(2) No sinker for FTP "+key);
				
			}

        } catch (Exception e) {
			pln(" Plot input buffer socket read error " + e+
					" Socket was:"+instrumentSocket);
			++numReadExceptions;
			return true;
		} 
		return false;
		
	}
	
	//skips bytes until the sync word "damp", or a 'W' in download setting mode
	boolean getInSynch(DataInputStream iss){
		byte[] c=new byte[1];
		int i=0;
		c[0]=0;
		try {
			// The scan takes at most 1000 steps. Past that, the caller resets the connection.
			while (i<1000){
				i++;
				// Only the byte after each match is tested. A mismatch drops that byte, and
				// scanning resumes with the next one.
				iss.read(c);
				//looking for first d
				if (c[0]==100){
					iss.read(c);
					if (c[0]==97){
						iss.read(c);
						if (c[0]==109){

							iss.read(c);
							if (c[0]==112){
								break;
							}
						}
					}
					
				} else if (theOAC.DownloadSettingMode && c[0]==87){
					gotInSynchFromWriteMode=true;
					break;								//still counts as got synch
				} 
				
			}
		} catch (Exception ee) {
			pln(" Failure synching DataInputStream "+ee);
			return false;
		} 
		// i counts scan steps, not bytes, since a partial match reads extra bytes within one step.
		pln(" skipped bytes in synching up: "+i+" Previous (good) read was addr 0x"
                +Integer.toHexString(debugLastAddr)+" of length "+debugLastLength);
		if (i>=1000)
			return false;
		return true;
	}
        static boolean reserved(int addr) {
		return addr == -1;
        }
	//*************** section Reads ***********************************************
	//	System address is calculated from SSDN bytes 3, 2, 5 and 4
	public int beforeReturningData (DataEvent id, OpenAccessClientData device,WhatDaq whatdaq,int immediateStatus,Date timeDev) {
		Thread.currentThread().setName(this+"beforeReturnThread");
		int length;
        int sysAddr;
        byte[] deviceSSDN;
		int addr=0;
		int offset=0;
		
		deviceSSDN=device.getDevice().getSSDN();
		// The address takes SSDN bytes 3, 2, 5, 4 from high to low. Example: bytes 2..5 = 12 34 56
		// 78 give 0x34127856.
		addr = (((deviceSSDN[3] & 0xff) << 24) + ((deviceSSDN[2] & 0xff) << 16)
                +((deviceSSDN[5] & 0xff) << 8) + (deviceSSDN[4] & 0xff));
		
		length=whatdaq.getLength();
		offset= whatdaq.getOffset();

		// Lengths must be whole words: 6 bytes with WORDSIZE 4 returns -4542.
		if (length % WORDSIZE !=0){
			return AcnetErrors.DAE_OAC_INVALID_LENGTH;
		}

        // An address of all 0xff bytes (-1) returns 0 without a read.
        if (reserved(addr))
            return 0;
        
        // With offsetLeapFactor set and the top address bit on, that bit is cleared and the offset
        // is scaled by the factor. Otherwise the byte offset becomes words, so offset 8 adds 2.
        if (theOAC.offsetLeapFactor != 0 && (deviceSSDN[3] & 0x80) == 0x80) {
            sysAddr = (addr & 0x7fffffff) + offset * theOAC.offsetLeapFactor;
        } else {
            sysAddr = addr + offset / WORDSIZE;
        }
	
		// This check comes after the reserved test, so reserved addresses still return 0 in
		// download setting mode.
		if (theOAC.DownloadSettingMode)
			return AcnetErrors.DAE_DOWNLOAD_EXCEPTION;

        return ReadBuildSynch (sysAddr, length, offset, device, id);
        
	}

	public int ReadBuildSynch (int sysAddr, int length, int offset,
                               OpenAccessClientData device,
                               DataEvent id) {
    	
    	// The key pairs the system address with the length in bytes. The reading thread rebuilds
    	// it from the reply address and length*WORDSIZE, so both sides must count bytes or replies
    	// find no Synchup. Example: 4 words at 0x3412 give "13330_16".
    	String key=buildKey(sysAddr,length);
    	Synchup synchup=null;
    	synchronized (addressToSynchup) {
    		synchup=addressToSynchup.get(key);
    		// Only the first request for a key creates the Synchup, so that key keeps its device
    		// and offset until begin swaps the maps.
    		if (synchup==null){
    			synchup=new Synchup(device,offset);
    			addressToSynchup.put(key,synchup);
    		}
    	}
    	
    	
    	int status = 0;
		status = synchup.requestRead(id,sysAddr,length);
    	if (status != 0) {
			return status;
		}

		return status;
	}

	
	/*
	 * Writes each word of data as a setting command and waits for its reply.
	 */

	int request_set(int addr, byte[] data) {

		int length = data.length;

		int data1 = 0;

		int status = 0;
		byte[] fourBytes = new byte[WORDSIZE];
		String line;

		if (length < WORDSIZE) {
			return AcnetErrors.DAE_OAC_INVALID_LENGTH;
		}

		for (int i = 0; i < length; i += WORDSIZE) {
			// build command
			System.arraycopy(data, i, fourBytes, 0, WORDSIZE);

			if (WORDSIZE == 4) {
				// Each word is assembled low byte first, so 01 02 03 04 is sent as 4030201.
				data1 = (((fourBytes[3] & 0xff) << 24)
                         + ((fourBytes[2] & 0xff) << 16)
                         + ((fourBytes[1] & 0xff) << 8) + (fourBytes[0] & 0xff));
			} else if (WORDSIZE == 2) {
				data1 = ((fourBytes[1] & 0xff) << 8) + (fourBytes[0] & 0xff);

			} else if (WORDSIZE == 1) {
				data1 = fourBytes[0] & 0xff;

			}

			line = Integer.toHexString(data1).toUpperCase();

			// One command is sent per word, at addr plus the word index, so the third word goes to
			// addr+2. The first failing word's status is returned, otherwise 0.
			synchronized (settingSynchup) {
				status = writeInstrumentData(SET_COMMAND
                                         + Integer.toHexString(addr + (i / WORDSIZE)).toUpperCase()
                                         + " " + line,fourBytes);
				//wait for the reply before the next word
				if (status == 0 && !settingSynchup.waiter())
					status = AcnetErrors.DAE_IPADC_ERROR;
			}
			if (status != 0)
				return status;
			
		}
		return status;
	}

	/*
	 * Sends a read request for length words at sysAddr.
	 */
	int request_read(int sysAddr, int length) {
		// Raising the limit here keeps the reading thread from treating the reply to this request
		// as a framing error.
		if (length>maxLengthPossible)
			maxLengthPossible=length;
		
		// Example: 16 words at 0x3412 go out as "RB 3412 10" in hex mode, or "RB 3412 16" in
		// decimal mode.
		String len="";	//decimal or base16?
		if (LENGTH_SPECIFIED_AS_DECIMAL)
			len=""+length;			//decimal as string
		else 
			len=Integer.toHexString(length).toUpperCase();	//base 16
        if (theOAC.IWantToSupportAsciiReads)
            return writeInstrument(READ_COMMAND_ASCII + Integer.toHexString(sysAddr).toUpperCase()+ " "+len);
        else
            return writeInstrument(READ_COMMAND + Integer.toHexString(sysAddr).toUpperCase()+ " "+len);
	}

	
	public void go(){
		alternative=new RemoteReadingThread(this);
		// threadSync is created before start, so run never reaches giver with threadSync still
		// null.
		threadSync=new Synchup(null,0);			//signalled when the reading thread ends
		alternative.start();
	}
	
	/**
	 * This is the single reading thread. It reads, and after each return it reconnects, until
	 * stopping is set.
	 */
	class RemoteReadingThread extends Thread{
		 boolean stopping=false;
		 RemoteIP caller;
			
		public RemoteReadingThread(RemoteIP caller){
			this.caller=caller;
			setName(caller+"RemoteReadThread");
		}
		
		public void run(){
			readRawInstrumentForever();
			pln("read raw forever returned");
			// stopIt waits on this signal for at most SYNC_WAIT_TIMEOUT.
			caller.threadSync.giver();
		}
		public void readRawInstrumentForever() {
			while (true) {
				// The returned reason is not used. Any return that is not a stop leads to a
				// disconnect, a 500 ms pause and a new connection.
				caller.readRawInstrumentWhileNice();
				if (stopping)
					break;
				//reading stopped: reconnect and read again
				caller.disConnectInstrument();
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					pln(" sleep " + e);
				}
				caller.configureInstrument();
			}
			if (classBugs)
				pln("read raw forever returning because stop="+stopping);
		}
		
	}

        String buildKey(int sysAddr, int length) {
        	return new String(sysAddr + "_" + length);
        }

	// ********************************** Section Plot****************
	public int getClientFastTimePlotClassCode(OpenAccessClientData device) {
		return 11;
	}

	/*
	 * Starts a fast time plot on the instrument when the rate is above 60,
	 * with at most MAX_FTPS_AT_ONCE running at a time.
	 */
	public void ftpInitiate (FtpCollector.FtpPlotCollectionSpecification plotSpec,OpenAccessClientData device, int whichChannel, ClassCode units, int period){
		
		// A rate of 60 or less starts no plot here.
		if (plotSpec.getRate()>60){
			byte[] deviceSSDN = device.getDevice().getSSDN();
			int addr = (
                (((deviceSSDN[3] & 0xff) << 24) +
                 ((deviceSSDN[2] & 0xff) << 16) +
                 ((deviceSSDN[5] & 0xff) << 8) +
                 (deviceSSDN[4] & 0xff)));
			// 100 here is not a length. readInPlotResponse looks up the same address with 100, so
			// the two must change together.
			String key=buildKey(addr,100);
			// The entry is registered before the begin command is written, so the first plot
			// packet already has a target.
			synchronized (addressToSynchup) {
				Synchup synchup=addressToSynchup.get(key);	//who needs this?
				if (synchup==null){
					synchup=new Synchup(device,0);
					addressToSynchup.put(key,synchup);
				}
			}
			// Only the access that raises the count to 1 starts the plot on the instrument; later
			// users share it.
			if (device.incrFTPAccessCount()==1){
				if (currentFastFTPs<MAX_FTPS_AT_ONCE){
					currentFastFTPs++;
					requestFTPData(device,period);
				} else{				
					// Past MAX_FTPS_AT_ONCE the device gets status FTP_NOCHAN with no data, and no
					// plot is started.
					device.setData(false,AcnetErrors.FTP_NOCHAN,0,null,new Date(),false);
		            if (classBugs){
		                pln("ftpInitiate: "+device+", max channels exceeded, not plotting.");
		            }
				}
			}
		}
		if (classBugs){
			pln("ftpInitiate: "+plotSpec+", "+device+", offset: "+whichChannel+", "+units+", period: "+period);
		}
	}

	public void ftpCancel (FtpCollector.FtpPlotCollectionSpecification plotSpec) {
		// Only the last cancel sends the end command and frees a plot slot.
		if (plotSpec.getClientData().decrFTPAccessCount()==0){
			terminateFTPData(plotSpec.getClientData(),plotSpec.getSamplePeriod());
			currentFastFTPs--;
		}
		if (classBugs){
            pln("ftpCancel: "+plotSpec);
        }
	}

	//builds like a normal read call, except says FB instead of R
	void requestFTPData(OpenAccessClientData device, int samplePeriod) {
		byte[] deviceSSDN = device.getDevice().getSSDN();
		int addr = (
                (((deviceSSDN[3] & 0xff) << 24) +
                 ((deviceSSDN[2] & 0xff) << 16) +
                 ((deviceSSDN[5] & 0xff) << 8) +
                 (deviceSSDN[4] & 0xff)));
		
		pln(" FTP start at addr "+addr+" sample period="+samplePeriod);
	
		writeInstrument(FTP_BEGIN_COMMAND+ Integer.toHexString(addr).toUpperCase()
                        +" "+Integer.toHexString(samplePeriod).toUpperCase());
	}
	void terminateFTPData(OpenAccessClientData device, int samplePeriod) {
		byte[] deviceSSDN = device.getDevice().getSSDN();
		int addr = (
                (((deviceSSDN[3] & 0xff) << 24) +
                 ((deviceSSDN[2] & 0xff) << 16) +
                 ((deviceSSDN[5] & 0xff) << 8) +
                 (deviceSSDN[4] & 0xff)));
		if (classBugs){
			pln("FTP stop at  addr "+addr);
		}
	
		writeInstrument(FTP_END_COMMAND+ Integer.toHexString(addr).toUpperCase()
                        +" "+Integer.toHexString(samplePeriod).toUpperCase());
	}
	
	/**
	 * Lets a requesting thread wait for the reply that the reading thread hands over.
	 * waiter returns true if giver ran while waiting, false on timeout.
	 */
	class Synchup {
		OpenAccessClientData device;
		int offset;
		int flag=10;
		
		static final int SYNC_WAIT_TIMEOUT = 500;
		
		public Synchup (OpenAccessClientData cd,int offset) {
			this.device=cd;
			this.offset=offset;
		}
		synchronized boolean waiter(){
			if (classBugs)
				pln("waiting on '"+device.getDevice().getDeviceName()+"', flag: "+flag+", t="+System.currentTimeMillis());
			// flag starts at 10 and giver sets it to 0, so startFlag is at least 1 and exceeds
			// flag only if giver ran during the wait. Example: flag 10 becomes 11; a reply sets 0
			// and 11>0 gives true, while a timeout leaves 11 and gives false.
			int startFlag=++flag;
			try {
				wait(SYNC_WAIT_TIMEOUT);
			} catch (Exception exe) {
				pln(new Date()+" Consolidator Waiting exception "+exe);
			}
			return startFlag>flag;
		}
		synchronized void giver(){
			flag=0;
			notifyAll();
		}
		
		/**
		 * The read command is sent and the wait begins while this Synchup's monitor is held. giver
		 * needs the same monitor, so a quick reply is held back until wait releases the lock and
		 * cannot slip in between. length here is in bytes; the command carries words.
		 */
		synchronized int requestRead(DataEvent id,int addr,int length){
			//read number of WORDS, not bytes (which is data_length)
			int result=request_read(addr, length/WORDSIZE);
			if (result!=0)
				return result;

			// Repetitive single-word reads return at once unless alwaysWaitsForReadReply is set.
			// The reading thread still stores their reply when it arrives.
			if (id.isRepetitive()
                && length <= WORDSIZE
                && !theOAC.alwaysWaitsForReadReply) {
                return 0;
            }
			
			boolean replied=waiter();
			if (classBugs){
				pln("done waiting, result= "+replied+" at "+new Date()+" ("+System.currentTimeMillis()+")");
			}
		
			if (!replied){
				++numReadTimeouts;
				if (classBugs)
					pln("returning SOCKET_ERROR for '"+device+"'");
				return AcnetErrors.DAE_IPADC_ERROR;										//timedout
		}
			return 0;
		}
		synchronized void reset(){
			flag=10;
			
			
		}
	}

	//*************************** Section Statistics ****************
	//statistics,dev use
	public static boolean isClassBugs() {
		return classBugs;
	}

		public static void setClassBugs(boolean passedClassBugs) {
			classBugs = passedClassBugs;
		}
	
	public static String reportStatistics() {
		++numReportStatistics;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nDAMPERRemoteIP:");
		if (numConnects != 0)
			sb.append("\r\n\tnumConnects: " + numConnects);
		if (numWaitConnects != 0)
			sb.append("\r\n\tnumWaitConnects: " + numWaitConnects);
		if (numDisConnects != 0)
			sb.append("\r\n\tnumDisConnects: " + numDisConnects);
		if (numConnectFails != 0)
			sb.append("\r\n\tnumConnectFails: " + numConnectFails);
		if (numNoConnectionNoOp != 0)
			sb.append("\r\n\tnumNoConnectionNoOp: " + numNoConnectionNoOp);
		if (numNotReady != 0)
			sb.append("\r\n\tnumNotReady: " + numNotReady);
		if (numReads != 0) 
			sb.append("\r\n\tnumReads: " + numReads);
		if (numReadTimeouts != 0)
			sb.append("\r\n\tnumReadTimeouts: " + numReadTimeouts);
		if (numReadAttempts != 0) 
			sb.append("\r\n\tnumReadAttempts: " + numReadAttempts);
		if (numWrites != 0) 
			sb.append("\r\n\tnumWrites: " + numWrites+"W-R="+(numWrites-numReads));
		if (numWriteClosed != 0)
			sb.append("\r\n\tnumWriteClosed: " + numWriteClosed);
		if (numNoReadAvailableLimit != 0)
			sb.append("\r\n\tnumNoReadAvailableLimit: "
					+ numNoReadAvailableLimit);
		if (numReadExceptions != 0)
			sb.append("\r\n\tnumReadExceptions: " + numReadExceptions);
		if (numNotAvailable != 0)
			sb.append("\r\n\tnumNotAvailable: " + numNotAvailable);
		
		if (numOutOfSync != 0)
			sb.append("\r\n\tnumOutOfSync: "+numOutOfSync);
		if (numSkippedPackets != 0)
			sb.append("\r\n\tnumSkippedPackets: "+numSkippedPackets);
		
		if (insufficientlyParsed !=0)
			sb.append("\r\n\tinsufficientlyParsed: " + insufficientlyParsed);
		if (numMinus1!=0)
			sb.append("\r\n\tnumMinus1: " + numMinus1);
		if (numMinus2!=0)
			sb.append("\r\n\tnumMinus2: " + numMinus2);
		if (numMinus3!=0)
			sb.append("\r\n\tnumMinus3: " + numMinus3);
		
		if (numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	/* 
	 *  Buffer reused by stupidReadLine().
	 */
	private char[] lineBuffer;	

}
