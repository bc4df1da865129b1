/*
 * Serves a set of client repository entries from a remote device that is driven by short text
 * commands over UDP. Nothing talks to the device until the first download completion across all
 * instances calls initializations. That method looks up the entries, attaches ReadClass to the
 * read entries and SetClass to the setting and reset entries, and opens a socket with a one-second
 * receive timeout. Reads go through ReadClass to readParams, which queries status, frequency and
 * amplitude and stores them. Settings go through SetClass to sendAndReceiveNoMore, which returns
 * the device's error field or an AcnetErrors code. Every exchange reuses the one socket, the send
 * and receive packets and the shared send buffer, and SaewrtThread does the same in its loop.
 */
package gov.velvetro.controls.daq.oac.clients.saewrt;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStatusData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.StringTokenizer;

public class Saewrt extends OpenAccessClientStub {
	
	static boolean      classBugs           = false;
	/**
	 * These counters are static and shared by all instances; numDownloadComplete also decides when
	 * initializations runs.
	 */
	static int          numReportStatistics = 0;
	static int          numStub             = 0;
	static int          numDownloadComplete = 0;
	static int          numActivation       = 0;
	static int          numTermination      = 0;
	/**
	 * Holds the latest instance built; initializations and SaewrtThread look entries up through it
	 * rather than through this.
	 */
	static Saewrt   thisClient          = null;
	
	/**
	 * Stays null until initializations runs, so every send and receive method needs the first
	 * download completion to have happened first.
	 */
	private DatagramSocket udpSocket;
	private DatagramPacket udpSendPacket;
	/**
	 * Each request replaces this with the command's own bytes; the first 100-byte array only sizes
	 * the packet built in initializations.
	 */
	private byte[] sendBuf = new byte[100];
	private DatagramPacket udpReceivePacket;
	/**
	 * DatagramSocket.receive cuts any reply longer than 100 bytes to that length.
	 */
	private byte[] receiveBuf = new byte[100];
	
	private String remoteAddress = "203.0.113.7";
	/**
	 * These are resolved into remoteInetAddress only once, in initializations, so changing them
	 * later has no effect on the existing packet.
	 */
	private int remotePort = 6001;
	private InetAddress remoteInetAddress;
	
	/**
	 * Commands are "code value" text. The fixed ones are complete, while the two set bases get the
	 * new value appended, so "3 " with 1.5 gives "3 1.5".
	 */
	final String READREQ = "0 0\0";
	final String CAL_RESET_REQ = "2 0";
	final String FREQ_SET_REQ_BASE = "3 ";
	final String AMP_SET_REQ_BASE = "4 ";
	final String CRATE_RESET_REQ = "5 0";
	
	
    /**
     * These are filled by initializations; the two test entries are looked up there but get no
     * observers.
     */
    OpenAccessClientReadingSettingData clientDataSettingTest;
	OpenAccessClientReadingSettingData clientDataReadingTest;
	OpenAccessClientReadingSettingData calFreqRead;
	OpenAccessClientReadingSettingData calFreqSet;
	OpenAccessClientReadingSettingData calSigAmpRead;
	OpenAccessClientReadingSettingData calSigAmpSet;
	OpenAccessClientStatusData calOnOffStatus;
	OpenAccessClientData calReset;
	OpenAccessClientData crateReset;
	
	/**
	 * Creates no socket; that waits for the first download completion.
	 */
	public Saewrt(OpenAccessClient client) {
		super(client);
		thisClient = this;
		numStub++;
                
        System.out.println(" "+"[ SAEWRT CONSTRUCTOR ] ");
	}

	/**
	 * Each call makes a new instance, increments numStub and replaces thisClient.
	 */
	static public Saewrt getSaewrt() {
        System.out.println(" "+"[ GET SAEWRT ] ");
		return new Saewrt(OpenAccessHost.getClient("SAEWRT"));
	}
	
	public DataSource getClientDownloadSource() {
        System.out.println(" "+"[ GET CLIENT DOWNLOAD SOURCE ] ");
		return null;
	}
	
	public void clientDownloadComplete(boolean isDatabaseDownload) {
        System.out.println("   [INSIDE clientDownloadComplete(boolean isDatabaseDownload)] ");
		// The static counter is still 0 only on the first completion, so initializations runs once
		// across all instances and later completions only count.
		if (numDownloadComplete < 1) {
       	    initializations();
		}
		numDownloadComplete++;
	}
	public void clientActivation()   {
        System.out.println(" "+"[ CLIENT ACTIVATED ] ");
        numActivation++;
    }
    public void clientTermination()  {
        System.out.println(" "+"[ CLIENT TERMINATED ] ");
        numTermination++;
    }
    public String clientStatistics()   {return reportStatistics();}
	 
    
	/**
	 * Only the stats, entries and details flags are read, and entries are listed only once
	 * thisClient is set.
	 */
	static public String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries, boolean stats, boolean troubles, boolean details) {
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("OpenAccessClient Saewrt[entries][details][stats]:");
		if (stats) returnBuffer.append("\r\n" + reportStatistics());
		if (entries&&(thisClient!=null))  returnBuffer.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
		returnBuffer.append("\r\n");
		return returnBuffer.toString();
	}

	
	static public String reportStatistics() {
		// The count is taken before the text is built, so the report includes the current call.
		numReportStatistics++;
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nOpenAccessClientStub Saewrt:");
		if (numStub != 0)			   returnBuffer.append("\r\n\tnumStub: "                +numStub);
		if (numDownloadComplete != 0)  returnBuffer.append("\r\n\tnumDownloadComplete: "   +numDownloadComplete);
		if (numActivation != 0)        returnBuffer.append("\r\n\tnumActivation: "         +numActivation);
		if (numTermination != 0)       returnBuffer.append("\r\n\tnumTermination: "         +numTermination);
		if (numReportStatistics != 0)  returnBuffer.append("\r\n\tnumReportStatistics: "   +numReportStatistics);
		return returnBuffer.toString();
	}
        

	
    /**
     * Each looked-up entry is cast to the subtype its observer needs. A wrong subtype throws
     * ClassCastException and a missing entry throws NullPointerException at addObserver, in either
     * case before the socket is opened.
     */
    public void initializations() {
        ReadClass reader = new ReadClass();
    	SetClass setter = new SetClass();
        
    	clientDataSettingTest = (OpenAccessClientReadingSettingData) thisClient.getClientRepository().getClientData("Z:MATT", 13);
    	clientDataReadingTest = (OpenAccessClientReadingSettingData) thisClient.getClientRepository().getClientData("Z:MATT", 12);
    	calFreqRead = (OpenAccessClientReadingSettingData) thisClient.getClientRepository().getClientData("E:BPCALF", 12);
    	calFreqSet = (OpenAccessClientReadingSettingData) thisClient.getClientRepository().getClientData("E:BPCALF", 13);
    	calSigAmpRead = (OpenAccessClientReadingSettingData) thisClient.getClientRepository().getClientData("E:BPCAL", 12);
    	calSigAmpSet = (OpenAccessClientReadingSettingData) thisClient.getClientRepository().getClientData("E:BPCAL", 13);
    	calOnOffStatus = (OpenAccessClientStatusData) thisClient.getClientRepository().getClientData("E:BPCAL", 4);
    	calReset = thisClient.getClientRepository().getClientData("E:BPCAL", 3);
    	crateReset = thisClient.getClientRepository().getClientData("E:BPDSR", 3);
        
		
    	// All read entries share the one ReadClass, so its throttle covers all three; setting and
    	// reset entries go to SetClass, which tells them apart by identity.
    	calFreqRead.addObserver(reader);
    	calSigAmpRead.addObserver(reader);
    	calOnOffStatus.addObserver(reader);
    	calFreqSet.addObserver(setter);
    	calSigAmpSet.addObserver(setter);
    	calReset.addObserver(setter);
    	crateReset.addObserver(setter);
        
        // A failed lookup is only printed and leaves remoteInetAddress null for the packet built
        // below.
        try {
            remoteInetAddress = InetAddress.getByName(remoteAddress);
        } catch (UnknownHostException e) {
            System.out.println(" !-"+"UnknownHostException: "+e);
        }
        try {
            udpSocket = new DatagramSocket();
            // Each receive waits at most 1000 ms and then throws SocketTimeoutException, which
            // callers catch as an IOException and report as DIO_UNAVAIL.
            udpSocket.setSoTimeout(1000);
        } catch (SocketException e) {
            System.out.println(" "+"!-SocketException: "+e);
        }
        
        // The destination is fixed here; later setData calls change only the payload.
        udpSendPacket = new DatagramPacket(sendBuf, sendBuf.length, remoteInetAddress, remotePort);
        udpReceivePacket = new DatagramPacket(receiveBuf, receiveBuf.length);
    }
    
    /**
     * Sends READREQ and expects an acknowledgement of "type value error", then a second datagram
     * of "6 status frequency amplitude". Returns 0, the acknowledgement's error field, DIO_UNAVAIL when
     * a send or receive fails, or DIO_CORRUPT when a reply is empty or cannot be parsed.
     */
    int readParams() {
        int errcode = 0;
        boolean isThereReceivePacket = true;
        
            // Overwrites the shared sendBuf, the same field that the setters and SaewrtThread use.
            sendBuf = READREQ.getBytes();
            udpSendPacket.setData(sendBuf,0,sendBuf.length);
            try {
                udpSocket.send(udpSendPacket);
            } catch (IOException e) {
                System.out.println(this + " "+"IOException in readParams send: "+e);
                return AcnetErrors.DIO_UNAVAIL;
            }
            System.out.println(" "+"Packet sent ... 0 0\0");
            
            try {
                    udpSocket.receive(udpReceivePacket);
                } catch (IOException e) {
                    isThereReceivePacket = false;
                    errcode = AcnetErrors.DIO_UNAVAIL;
                    System.out.println(" "+"IOException: "+e);
                } catch (Exception e) {
                    isThereReceivePacket = false;
                    System.out.println(" "+"Exception from DatagramSocket receive method: "+e);
                    errcode = AcnetErrors.DIO_UNAVAIL;
                }
            
            // When the first receive fails, errcode is already DIO_UNAVAIL and nothing is stored.
            if (isThereReceivePacket) {
                String receiveStr = new String(udpReceivePacket.getData(),0,udpReceivePacket.getLength());
                System.out.println(" ... ack packet received: '"+receiveStr+"'");
                // For example, the ack "1 0 0" gives typecode 1, packvalue 0 and errcode 0;
                // typecode and packvalue are only logged.
                StringTokenizer st = new StringTokenizer(receiveStr," \0");
                if (!st.hasMoreTokens()) {
                   errcode = AcnetErrors.DIO_CORRUPT;
                   return errcode;
                }
                int typecode;
                try {
                    typecode = Integer.parseInt(st.nextToken());
                    System.out.println(" ... ack packet typecode: '"+typecode+"'");
                    if (st.hasMoreTokens()) {
                      int packvalue = Integer.parseInt(st.nextToken());
                      System.out.println(" ... ack packet packvalue: '"+packvalue+"'");
                      // The ack's error field becomes the result unless the second receive fails
                      // or its type is not 6; an ack with only two fields leaves errcode at 0.
                      if (st.hasMoreTokens()) {
                         errcode = Integer.parseInt(st.nextToken());
                         System.out.println(" ... ack packet errcode: '"+errcode+"'");
                      }
                    }
                } catch (Exception e) {
                    System.out.println(this + " "+"Exception from parsing read acknowledgement: "+e);
                    errcode = AcnetErrors.DIO_CORRUPT;
                    return errcode;
                }
                
                // Reset here because the same flag guards the second receive.
                isThereReceivePacket = true;
                try {
                    udpSocket.receive(udpReceivePacket);
                } catch (IOException e) {
                    isThereReceivePacket = false;
                    errcode = AcnetErrors.DIO_UNAVAIL;
                    System.out.println(this + " "+"IOException receiving read values: "+e);
                } catch (Exception e) {
                    isThereReceivePacket = false;
                    errcode = AcnetErrors.DIO_UNAVAIL;
                    System.out.println(this + " "+"Exception from DatagramSocket receive read values: "+e);
                }
                
                if (isThereReceivePacket) {
                    receiveStr = new String(udpReceivePacket.getData(),0,udpReceivePacket.getLength());
                    System.out.println(" "+"... packet received: '"+receiveStr+"'");
                    // For example, "6 1 2.5 0.75" stores status 1, frequency 2.5 and amplitude
                    // 0.75, and errcode keeps the ack's value.
                    st = new StringTokenizer(receiveStr," \0");
                    if (!st.hasMoreTokens()) {
                       errcode = AcnetErrors.DIO_CORRUPT;
                       return errcode;
                    }
                    // This parse is outside any try, so a non-numeric first token throws out of
                    // readParams instead of returning DIO_CORRUPT.
                    typecode = Integer.parseInt(st.nextToken());
                    // A type other than 6 sets DIO_CORRUPT, but the remaining fields are still parsed
                    // and stored.
                    if (typecode != 6) {
                        errcode = AcnetErrors.DIO_CORRUPT;
                        System.out.println(this + " "+"Unexpected read response non-6 code found. "+receiveStr);
                    }
                    if (st.hasMoreTokens()) {
                        // Like the typecode above, these parses sit outside any try, so a
                        // non-numeric field throws out of readParams; missing trailing fields are
                        // simply not stored.
                        int statvalue = Integer.parseInt(st.nextToken());
                        calOnOffStatus.setStatus(statvalue);
                        
                        if (st.hasMoreTokens()) {
                            double freqValue = Double.parseDouble(st.nextToken());
                            try {
                                // A rejected value is only logged and does not change errcode.
                                calFreqRead.putScaled(freqValue);
                            } catch (AcnetException e) {
                                System.out.println(" "+"AcnetException: "+e);
                            }
                            
                            if (st.hasMoreTokens()) {
                                double ampValue = Double.parseDouble(st.nextToken());
                                try {
                                    calSigAmpRead.putScaled(ampValue);
                                } catch (AcnetException e) {
                                    System.out.println(" "+"AcnetException: "+e);
                                }
                            }
                        }
                        
                    }
                }
            }
        return errcode;
    }
    
    int sendCrateReset() {
        // Each wrapper only chooses the command text; sendAndReceiveNoMore does the exchange and
        // returns its code.
        return sendAndReceiveNoMore(CRATE_RESET_REQ);
    }
    int sendCalReset() {
        return sendAndReceiveNoMore(CAL_RESET_REQ);
    }
    int sendCalFreqSet(double newsetting) {
        // The value uses Java's double-to-string form, so 1.5 becomes "3 1.5", and very large or
        // very small values take exponent form such as "3 1.0E7".
        return sendAndReceiveNoMore(new String(FREQ_SET_REQ_BASE+newsetting)); 
    }
    int sendCalSigAmpSet(double newsetting) {
        return sendAndReceiveNoMore(new String(AMP_SET_REQ_BASE+newsetting));
    }
    
    /**
     * Sends one command and reads a single "type value error" reply. The first two fields are
     * parsed only to check that they are numbers, and the third becomes the result. For example,
     * "3 1.5 0" returns 0, and "3 1.5" with no error field also returns 0.
     */
    int sendAndReceiveNoMore(String command) {
        int errcode = 0;
        boolean isThereReceivePacket = true;
        
            sendBuf = command.getBytes();
            udpSendPacket.setData(sendBuf,0,sendBuf.length);
            try {
                udpSocket.send(udpSendPacket);
            } catch (IOException e) {
                System.out.println(" "+"IOException: "+e);
                return AcnetErrors.DIO_UNAVAIL;
            }
            System.out.println(" "+"Packet sent ...:"+command);
            
            try {
                udpSocket.receive(udpReceivePacket);
            } catch (IOException e) {
                isThereReceivePacket = false;
                errcode = AcnetErrors.DIO_UNAVAIL;
                System.out.println(" "+"IOException: "+e);
            } catch (Exception e) {
                isThereReceivePacket = false;
                errcode = AcnetErrors.DIO_UNAVAIL;
                System.out.println(" "+"Exception from DatagramSocket receive method: "+e);
            }
            
            if (isThereReceivePacket) {
                String receiveStr = new String(udpReceivePacket.getData(),0,udpReceivePacket.getLength());
                System.out.println(" ... packet received: '"+receiveStr+"'");
                StringTokenizer st = new StringTokenizer(receiveStr," \0");
                if (!st.hasMoreTokens()) {
                   errcode = AcnetErrors.DIO_CORRUPT;
                   return errcode;
                }
                try {
                    Integer.parseInt(st.nextToken());
                    if (st.hasMoreTokens()) {
                      Double.parseDouble(st.nextToken());
                      if (st.hasMoreTokens()) {
                         errcode = Integer.parseInt(st.nextToken());
                      }
                    }
                } catch (Exception e) {
                    System.out.println(this + " "+"Exception from parsing received data: "+e);
                    errcode = AcnetErrors.DIO_CORRUPT;
                }
            } else {
                // Both receive catches already set DIO_UNAVAIL, so this only guards against a zero code.
                if (errcode == 0) errcode = AcnetErrors.DIO_UNAVAIL;
            }
        return errcode;
    }

	/**
	 * Throttles device queries: within 100 ms of the last query it returns 0 without asking, so
	 * the three read entries observed here can share one exchange. lastRead moves only when a
	 * query is made, so reads at 0, 50 and 120 ms query, skip, then query.
	 */
	class ReadClass implements BeforeReadObserver {
		
		Date lastRead = null;
		/**
		 * The returned value serves as the read's error code: 0 when the query is skipped,
		 * otherwise the result of readParams.
		 */
		public int beforeReturningData(DataEvent serviceEvent, OpenAccessClientData clientData, WhatDaq whatDaq, int error, Date timeStamp) {
			Date now = new Date();

			if(lastRead != null) { 
		     	if (now.getTime() - lastRead.getTime() < 100) {	
                    return 0;
			    }
			    else {
				    lastRead = now;
                    return readParams();
			    }
			}
	        lastRead = now;
            return readParams();
		}
	}
        
    /**
     * Routes a completed setting to its command by entry identity, but only when the property
     * index matches the one used for that entry's lookup; any other case returns 0 without
     * sending.
     */
    class SetClass implements AfterUserSettingObserver {
        public int afterUserSettingData(OpenAccessClientData clientData, WhatDaq whatDaq, int error, int offset, byte[] data, Date timeStamp) {
            if(clientData.equals(crateReset)) {
                if (whatDaq.getPropertyIndex() == 3) return sendCrateReset();
            }
            else if (clientData.equals(calReset)) {
                if (whatDaq.getPropertyIndex() == 3) return sendCalReset();
            }
            else if (clientData.equals(calFreqSet)) {
                if (whatDaq.getPropertyIndex() == 13) {
                    try {
                        // Reads the entry's scaled value as the new setting; if scaling fails it
                        // returns DIO_CORRUPT and nothing is sent.
                        double setting = ((OpenAccessClientReadingSettingData)clientData).getScaled();
                        return sendCalFreqSet(setting);
                    }
                    catch (Exception e) {
                        System.out.println(clientData+" "+"Exception scaling Freq setting data: "+e);
                        return AcnetErrors.DIO_CORRUPT;
                    }
                }
            }
            else if (clientData.equals(calSigAmpSet)) {
                if (whatDaq.getPropertyIndex() == 13) {
                    try {
                        double setting = ((OpenAccessClientReadingSettingData)clientData).getScaled();
                        return sendCalSigAmpSet(setting);
                    }
                    catch (Exception e) {
                        System.out.println(clientData+" "+"Exception scaling Amp setting data: "+e);
                        return AcnetErrors.DIO_CORRUPT;
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Loops every two seconds, sending the Z:MATT setting as an integer and storing the integer
     * reply as its reading, on the same socket and packets as the other requests.
     */
    class SaewrtThread extends Thread {
        
        /**
         * These fields shadow the outer fields of the same names; run looks the entries up again
         * for itself.
         */
        private OpenAccessClientReadingSettingData clientDataReadingTest;
        private OpenAccessClientReadingSettingData clientDataSettingTest;
        private double settingVal;
        private boolean isThereReceivePacket;
        private int intValSend;
        private int intValReceive;
        
        public SaewrtThread() {
            this.settingVal = 0; // give it a default value
            this.isThereReceivePacket = true;
            System.out.println(" "+"[SaewrtThread activated] ");
        }
	
        public void run() {
            
            clientDataSettingTest = (OpenAccessClientReadingSettingData) thisClient.getClientRepository().getClientData("Z:MATT", 13);
            clientDataReadingTest = (OpenAccessClientReadingSettingData) thisClient.getClientRepository().getClientData("Z:MATT", 12);
            // If either entry is missing, the thread ends before sending anything.
            if (clientDataSettingTest == null || clientDataReadingTest == null) {
                System.out.println(" "+"[ clientDataSettingTest or clientDataReadingTest is null! ]");
                return;
            }

            // The loop has no exit condition; an interrupt during sleep is only printed and the
            // loop goes on.
            while(true) {
            	
               isThereReceivePacket = true;
 
               // retrieve setting val, convert it to an integer,
               // store it in a byte array, and put it in the packet
                              try {
                    // On failure settingVal keeps its previous value, which is 0 before the first
                    // success.
                    settingVal = clientDataSettingTest.getScaled();
                } catch (AcnetException e) {
                    System.out.println(" "+"AcnetException: "+e);
                } catch (Exception e) {
                    System.out.println(" "+"Exception: "+e);
                }
               // The cast truncates toward zero, so 3.9 is sent as "3" and -3.9 as "-3".
               intValSend = (int) settingVal;
               sendBuf = String.valueOf(intValSend).getBytes();
               udpSendPacket.setData(sendBuf,0,sendBuf.length);
            
       //send this packet
               try {
                  udpSocket.send(udpSendPacket);
               } catch (IOException e) {
                  // A failed send is only logged, and the receive below still waits out the
                  // timeout.
                  System.out.println(" "+"IOException: "+e);
               }
               System.out.println(" "+"Packet sent ...");
            
       //process and return the packet if necessary, to update the readback value
               try {
                  udpSocket.receive(udpReceivePacket);
               } catch (IOException e) {
                  isThereReceivePacket = false;
                  System.out.println(" "+"IOException: "+e);
               } catch (Exception e) {
                  isThereReceivePacket = false;
                  System.out.println(" "+"Exception from DatagramSocket receive method: "+e);
               }
               if (isThereReceivePacket) {
                  System.out.println(" ... packet received.");
                  String receiveStr = new String(udpReceivePacket.getData(),0,udpReceivePacket.getLength());
                  System.out.println(" "+"IntegerStr Received: [" +receiveStr+"]");
                  // The whole reply must be a bare integer; anything else throws
                  // NumberFormatException out of run and ends the thread.
                  intValReceive = Integer.parseInt(receiveStr);
                  try {
                     clientDataReadingTest.putScaled(intValReceive);
                  } catch (AcnetException e) {
                     System.out.println(" "+"AcnetException: "+e);
                  }
               }
            
               try { 
                  // Each cycle takes two seconds plus up to one second of receive timeout.
                  Thread.sleep(2000);
               }        
               catch (InterruptedException e) {
                  System.out.println(" "+"Interrupted Exception: "+e);
               }
            }        //tied to the while finish
        
        } //tied to the run() finish
        
    }


	
}
