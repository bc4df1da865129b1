/*
 * Polls a fixed number of remote channels over a line-based TCP text protocol and publishes their
 * 4-byte values into the client's reading and setting data. After the first download completes,
 * mapDevices binds repository entries to channel slots by their SSDN. A one-second collection
 * event then drives update, which sends "R"+address requests on per-channel countdowns and drops
 * requests left unanswered for 20 seconds. Replies arrive on the socket reader thread through
 * dataReady, which parses "Raaaa=hhhhhhhh" records, stores the values and speeds up re-reading
 * after a change. User settings go out as "W" strings from afterUserSettingData, and failed
 * connections are retried on a throttle, with a notification mail after five minutes of failures.
 */
package gov.velvetro.controls.daq.oac.clientAbstracts;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.tools.email.TextMessage;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

/**
 * A client which extends OpenAccessClientStub.
 */
public abstract class Rabbit extends OpenAccessClientStub implements
		DataEventObserver, AfterUserSettingObserver, ReadCallback {

	/**
	 * Static, so switching on verbose output affects every instance at once.
	 */
	static boolean classBugs = false;
	/**
	 * Static counters are totals over all instances and are reported by reportStatistics.
	 */
	static int numReportStatistics = 0;
	static int numStub = 0;
	static int numDownloadComplete = 0;
	/**
	 * Counts calls to clientDownloadComplete on this instance. While it is zero the channel tables
	 * do not exist yet, so update returns at once; the first call is the one that does the setup.
	 */
	int numDownloadCompleteLocal = 0;
	static int numActivation = 0;
	static int numTermination = 0;

	Rabbit thisClient = null;
	String whoami;
	OpenAccessClientLog clientLog = null;
	
	/**
	 * Set by clientTermination, after which update ignores every tick.
	 */
	boolean shutdownInProgress = false;
	
	/**
	 * Ticks once a second and calls update, so the timer counts, SETINT and RDGINT are all in
	 * seconds.
	 */
	DataEvent collectionEvent = new DeltaTimeEvent(1000);
	socketChat socket = null;
	/**
	 * Time of the last connection attempt or drop. openSocket will not try again until 10 s have
	 * passed since it, or 60 s once the problem mail has gone out.
	 */
	long timeOfDisconnect = 0;
	/**
	 * Start of the current run of failed opens, measured against 300000 ms to decide when the
	 * problem mail is sent.
	 */
	long timeOfOpenFailure = 0;
	byte openState = 0;          // 0 normal   1 open failed at least once   2 email sent

	/**
	 * Indexed by the channel number taken from SSDN byte 4; an entry stays null when no device is
	 * mapped to that channel.
	 */
	OpenAccessClientReadingSettingData[] Reading;
	OpenAccessClientReadingSettingData[] Setting;
	
	OpenAccessClientData rabbitStatus = null;
	OpenAccessClientData rabbitControl = null;

	/**
	 * Send time of the outstanding request for each channel, or 0 when none is pending; a reply or
	 * a 20 s timeout puts it back to 0.
	 */
	long[] sentTimeRdg;
	long[] sentTimeSet;
	/**
	 * Four hex digit device addresses used to build the R and W strings and to match replies; ""
	 * when the channel is unmapped.
	 */
	String[] addrstrRdg;
	String[] addrstrSet;
	/**
	 * True when a channel's reading and setting share one address. Only the reading is then
	 * polled, and its value is copied to the setting.
	 */
	boolean[] setEqlRdg;

	/**
	 * Last reading value per channel, compared byte by byte with each new reply to detect a
	 * change.
	 */
	byte[][] lastRdg;

	/**
	 * Ticks left before the next request for a channel may be sent; 0 means it is due.
	 */
	int[] rdgTimer;
	int[] setTimer;
	/**
	 * Number of further replies that will each force an immediate re-read; set to 2 on a changed
	 * value and to 3 after a user write.
	 */
	int[] changeRdg;
	
	static final int SETINT = 10;   // counts in 1-sec collection rate
	/**
	 * Readings are polled at most every 5 ticks, twice as often as settings.
	 */
	static final int RDGINT = 5;
	
	/**
	 * Verbose output for this instance only, taken from the status device's isOn state.
	 */
	boolean diagPrint;

	String ipname;
	int port;
	int num_channels;
	
	/**
	 * Four zero bytes, written with DAE_SYNCH_PENDING while a channel has no current value.
	 */
	static final byte[] zeroes = {0, 0, 0, 0};
	static final String EMAIL_LIST = "keeper-one@mail.example;keeper-two@mail.example";

	public abstract String getNameOAC();
	public abstract String getIPName();
	public abstract int getPort();
	public abstract int getNumChannels();
	
	/**
	 * Registers for the collection event straight away, but update ignores ticks until the first
	 * download has completed.
	 */
	public Rabbit(OpenAccessClient client) {
		super(client);
		thisClient = this;
		numStub++;
		clientLog = getClientLogFile();
		clientLog.setTerminalEcho(false);
		collectionEvent.addObserver(this);
	}
	
  public DataSource getClientDownloadSource() {
    return null;
  }

  /**
   * Only the first call reads the subclass getters, maps the devices and opens the socket; later
   * calls only count. diagPrint falls back to false when there is no status device or isOn throws.
   * If the first open fails, update retries it on later ticks.
   */
  public void clientDownloadComplete(boolean success) {
		if (numDownloadCompleteLocal == 0) {
			ipname = getIPName();
			port = getPort();
			num_channels = getNumChannels();
			whoami = getNameOAC();
			mapDevices();
			if (rabbitStatus != null) {
				try {
					diagPrint = rabbitStatus.isOn();
				} catch (Exception ex) {
					System.out.println(whoami + " isOn exception " + ex);
					diagPrint = false;
				}
			}
			else
				diagPrint = false;
			socket = openSocket();
			if (socket != null) {
				System.out.println(whoami + " socketChat active");
			}
		}
		numDownloadComplete++;
		numDownloadCompleteLocal++;
	}
  
  /**
   * Returns a new connection, or null when the attempt is throttled or fails. On the very first
   * call timeOfDisconnect is 0, so the throttle check passes.
   */
  protected socketChat openSocket() {
		long diagTime;
  	if (openState < 2)
  		diagTime = 10000l;
  	else
  		diagTime = 60000l;
  	if ((System.currentTimeMillis() - timeOfDisconnect) < diagTime)
  		return null;
 	 	// The timestamp is taken before the attempt, so failed attempts are also spaced at least
 	 	// diagTime apart.
 	 	timeOfDisconnect = System.currentTimeMillis();
 	 	socketChat chat;
 		try {
 			chat = new socketChat(ipname, port, this, 200);
 			if (openState == 2)
 				sendMail(EMAIL_LIST, whoami + " connected",
 						"Connection has been successfully re-established with " + whoami + ".\n");
 			openState = 0;
 		}
 		catch (IOException ioe) {
			System.out.println(whoami + " error opening socket " + ioe);
			// State 0 to 1 records when the failures began. In state 1, once more than 300000 ms
			// (5 min) have passed, the mail is sent and the state moves to 2, which stops further
			// mails and stretches the retry spacing to 60 s.
			if (openState == 0) {
				openState = 1;
				timeOfOpenFailure = System.currentTimeMillis();
			}
			else if (openState == 1) {
				if ((System.currentTimeMillis() - timeOfOpenFailure) > 300000l) {
 					sendMail(EMAIL_LIST, whoami + " problems",
 							"Cannot connect to " + whoami + "!\n");
 					System.out.println(whoami + " e-mail sent to keepers");
					openState = 2;
				}
			}
				
  		return null;
 		}
 	 return chat;
	}

  /**
   * Allocates every per-channel table and then walks the repository entries. Property index 4
   * becomes the status device and 3 the control device; other reading/setting entries are bound to
   * channels by their SSDN. It runs once, from the first clientDownloadComplete.
   */
  protected void mapDevices() {
  	Reading = new OpenAccessClientReadingSettingData[num_channels];
  	Setting = new OpenAccessClientReadingSettingData[num_channels];
  	sentTimeRdg = new long[num_channels];
  	sentTimeSet = new long[num_channels];
  	addrstrRdg = new String[num_channels];
  	addrstrSet = new String[num_channels];
  	setEqlRdg = new boolean[num_channels];
  	rdgTimer = new int[num_channels];
  	setTimer = new int[num_channels];
  	changeRdg = new int[num_channels];
 		lastRdg = new byte[num_channels][4];
 		StringBuffer sb = new StringBuffer();
 		OpenAccessClientData data;
 		
  	if (classBugs)
 			System.out.println(whoami + " mapDevices: " + this.toString());
 		
   	Iterator iter = thisClient.getClientRepository().getClientDataEntries();

   	for (int ii = 0; ii < num_channels; ii++) {
   		sentTimeRdg[ii] = 0;
  			sentTimeSet[ii] = 0;
  			Reading[ii] = null;
  			Setting[ii] = null;
  			addrstrRdg[ii] = "";
  			addrstrSet[ii] = "";
  			setEqlRdg[ii] = false;
  			rdgTimer[ii] = 0;
  			setTimer[ii] = 0;
   		changeRdg[ii] = 0;
   	}
   	
		Object objTmp = null;
		byte ssdn[];
		int pDesc;
		
		while (iter.hasNext()) {
		  data = (OpenAccessClientData) iter.next();
		  pDesc = data.getDevice().getPropertyIndex();
		  // Only the first entry with property index 4, and the first with 3, is kept; later ones
		  // are skipped.
		  if (pDesc == 4) {
		  	if (rabbitStatus == null) {
		    	rabbitStatus = data;
		    	if (classBugs)
		    		System.out.println(whoami + " mapDevices adding " + data);
		  	}
		    continue;
		  }
		  else if (pDesc == 3) {
		  	if (rabbitControl == null) {
		    	rabbitControl = data;
		    	if (classBugs)
		    		System.out.println(whoami + " mapDevices adding " + data);
			  	// The observer is needed so that writes to the control device reach
			  	// afterUserSettingData, which re-reads diagPrint.
			  	rabbitControl.addObserver(this);
		  	}
		    continue;
		  }
		  else if (!(data instanceof OpenAccessClientReadingSettingData)) {
		  	continue;
		  }

		  ssdn = data.getDevice().getSSDN();
		  int swap, addrValue;
		  String value, addrstr;
		  
			// Only SSDNs whose bytes 2 and 3 are 3 and 0 are mapped; others are skipped without a
			// report. channel is a signed byte, so raw values 128 to 255 arrive negative and are
			// rejected below.
			if ((ssdn[2] == 3) && (ssdn[3] == 0)) {
				byte channel = ssdn[4];
				if ((channel < 0) || (channel >= num_channels)) {
					sb.append("invalid index in SSDN " + data);
					continue;
				}
		    
				// Property index 13 is taken as the setting and any other index as the reading.
				// The first entry for a channel wins, and duplicates are skipped.
				if (pDesc == 13) {
		  		if (Setting[channel] == null) {
		  			Setting[channel] =  (OpenAccessClientReadingSettingData) data;
  	  			Setting[channel].addObserver(this);
  	  			// Reflection stays off until the final pass shows that the reading and setting
  	  			// addresses are equal.
  	  			Setting[channel].setReflectSettings(false);
			  		putSingleValue(Setting[channel], zeroes, AcnetErrors.DAE_SYNCH_PENDING);
 	  			// The address comes from SSDN byte 6 (low) and byte 7 (high), masked so the bytes
 	  			// do not sign-extend, then padded to four lowercase hex digits. For example, 0x34
 	  			// and 0x12 give "1234", and 0x05 and 0x00 give "00005", which is cut to "0005".
 	  			swap = (ssdn[6] & 0x00ff) | ((ssdn[7] << 8) & 0xff00);
				  addrValue = swap;
				  value = "0000" + Integer.toHexString(addrValue);
				  addrstr = value.substring(value.length() - 4);
	  			addrstrSet[channel] = addrstr;
 	  			if (classBugs)
 	  				System.out.println(whoami + " Index " + channel + " has Setting address " + addrstrSet[channel]);
 	 			}
		  	else {
		  		continue;
		  	}
			}
		  else {
				if (Reading[channel] == null) {
		  			Reading[channel] = (OpenAccessClientReadingSettingData) data;
  	  			Reading[channel].setReflectSettings(false);
  	  			putSingleValue(Reading[channel], zeroes, AcnetErrors.DAE_SYNCH_PENDING);
 	  			swap = (ssdn[6] & 0x00ff) | ((ssdn[7] << 8) & 0xff00);
				  addrValue = swap;
				  value = "0000" + Integer.toHexString(addrValue);
				  addrstr = value.substring(value.length() - 4);
	  			addrstrRdg[channel] = addrstr;
 	  			if (classBugs)
 	  				System.out.println(whoami + " Index " + channel + " has Reading address " + addrstrRdg[channel]);
		  	}
		  	else {
		  		continue;
		  	}
		  }
		  // only reached after a new Reading or Setting was mapped
		  if (classBugs)
		  	System.out.println(whoami + " mapDevices adding " + data);
			}
		}
    // Runs after every entry is mapped. A channel with neither address mapped compares "" with ""
    // and is flagged as well; both of its entries are null.
    for (int ii = 0; ii < num_channels; ii++) {
   		if (addrstrRdg[ii].equalsIgnoreCase(addrstrSet[ii])) {
   			setEqlRdg[ii] = true;
   			if (Reading[ii] != null)
   				Reading[ii].setReflectSettings(true);
   			if (Setting[ii] != null)
   				Setting[ii].setReflectSettings(true);
   		}
   	}
    if (sb.length() != 0) {
			System.out.println(this + sb.toString());
    	clientLog.initialReport(sb.toString());
			}
 	}

  /**
   * On each tick this keeps the connection up, counts the timers down, and sends due requests for
   * readings and then settings, channel by channel.
   */
  public void update(DataEvent event, DataEvent exceptionEvent) {
  	if (classBugs || diagPrint)
  		System.out.println(whoami + " update called");
    if (shutdownInProgress || (numDownloadCompleteLocal == 0))
      return;

    if (event != collectionEvent) {
      return;
    }

    // checkSocket is false once the reader thread has reported end of stream or an error. If
    // reconnecting is throttled or fails, the whole tick is skipped, so the timers do not run
    // while disconnected.
    if (socket != null)
    	if (!socket.checkSocket())
	   		socket = null;
    if (socket == null) {
    	if (classBugs || diagPrint)
     		System.out.println(whoami + " update called with null socket");
    	socket = openSocket();
    	if (socket == null)
    		return;
    	System.out.println(whoami + " new socket connection established");
    }

    // Timers are decremented before they are checked, so a timer set to RDGINT at a send becomes
    // due on the fifth tick after it.
    for (int ii = 0; ii < num_channels; ii++) {
    	if (rdgTimer[ii] > 0)
    		rdgTimer[ii]--;
    	if (setTimer[ii] > 0)
    		setTimer[ii]--;
    }
    
    for (int ii = 0; ii < num_channels; ii++) {
    	if (Reading[ii] != null) {
		  // A request with no reply for 20000 ms is dropped: the channel is zeroed with
		  // DAE_SYNCH_PENDING and its timer cleared, so it is re-requested in this same pass.
		  if (sentTimeRdg[ii] != 0) {
				if ((System.currentTimeMillis() - sentTimeRdg[ii]) > 20000) {
					putSingleValue(Reading[ii], zeroes, AcnetErrors.DAE_SYNCH_PENDING);
 		    	if (classBugs || diagPrint)
 		    		System.out.println(whoami + " Timeout for index (R) = " + ii);
 		    	sentTimeRdg[ii] = 0;
					rdgTimer[ii] = 0;
				}
		  }
			// A request goes out only when it is due and nothing is pending. If the send fails,
			// doRead has dropped the socket, so the remaining channels wait for the reconnect.
			if (rdgTimer[ii] == 0) {
				if (sentTimeRdg[ii] == 0) {
					rdgTimer[ii] = RDGINT;
					if (doRead(ii, false) == false)
						return;
				}
			}
    	}
			// A shared-address setting gets its value from the reading replies, so it is never
			// polled on its own.
			if (setEqlRdg[ii])
				continue;
			if (Setting[ii] == null)
				continue;
			if (sentTimeSet[ii] != 0) {
				if ((System.currentTimeMillis() - sentTimeSet[ii]) > 20000) {
						putSingleValue(Setting[ii], zeroes, AcnetErrors.DAE_SYNCH_PENDING);
 		    		if (classBugs || diagPrint)
 		    			System.out.println(whoami + " Timeout for index (S) = " + ii);
 		    		sentTimeSet[ii] = 0;
						setTimer[ii] = 0;
				}
			}
			if (setTimer[ii] == 0) {
				if (sentTimeSet[ii] == 0) {
					setTimer[ii] = SETINT;
					if (doRead(ii, true) == false)
						return;
				}
			}
    }
  }
  
  /**
   * Sends "R"+address, for example "R1234" (socketChat appends the newline), and records the send
   * time as the pending marker. On failure it clears the marker, closes the connection and stamps
   * timeOfDisconnect, so openSocket waits at least 10 s before retrying.
   */
  protected boolean doRead(int ii, boolean useSetAddrStr) {
  	boolean noisyPrint = (classBugs || diagPrint);
  	String xmtString;
  	if (useSetAddrStr)
  		xmtString = "R" + addrstrSet[ii];
  	else
  		xmtString = "R" + addrstrRdg[ii];
		if (noisyPrint)
			System.out.println(whoami + " Sending string " + xmtString);
	 	if (socket.sendString(xmtString, noisyPrint)) {
	 		if (useSetAddrStr)
	 			sentTimeSet[ii] = System.currentTimeMillis();
	 		else
	 			sentTimeRdg[ii] = System.currentTimeMillis();
			return true;
		}
		// socket sendString failed, so shut everything down
		// (just what can be shut down, of course)
	 	if (useSetAddrStr)
 			sentTimeSet[ii] = 0;
 		else
 			sentTimeRdg[ii] = 0;
		socket.disconnect();
		socket = null;
		timeOfDisconnect = System.currentTimeMillis();
		return false;
  }
  
  /**
   * Runs on the socket reader thread, not on the collection event. It scans a chunk for records of
   * the form "R", four address characters, "=", then eight hex digits; one chunk may hold several
   * records. A null argument is caught and returns at once.
   */
  public void dataReady(String rdbString) {
  	int iii, strIdx, kkk, len;
  	Integer hexByte;
  	boolean match;
  	boolean useSetAddr = false;
  	String dbgStrValue, subStrAddr;
  	byte[] dataByte = new byte[4];
  	if (classBugs || diagPrint)
  		System.out.println(whoami + " incoming str: " + rdbString);
  	len = rdbString.length();
  	strIdx = 0;

  	while(true) {
  		try {
  			strIdx = rdbString.indexOf("R", strIdx);
  		}
  		catch (NullPointerException npe) { return; }
  		
  		if (strIdx < 0)
  			return;
  		// A character must exist past R+5 before the '=' is checked. Moving strIdx past the R
  		// means the next search resumes after it when no '=' follows.
  		if ((strIdx + 5) >= len)
  			return;
  		strIdx++;
  		if (rdbString.charAt(strIdx + 4) != '=')
  			continue;
  		
  		match = false;
  		kkk = strIdx - 1;
			// For each channel the reading address is tried before the setting address, and the
			// first match wins.
			for (iii = 0; iii < num_channels; iii++) {
				try {
		 			subStrAddr = rdbString.substring(kkk + 1, kkk + 5);
				}
				catch (IndexOutOfBoundsException ioob) {
					// this can happen if bad characters get put on the incoming string
	  			System.out.println(whoami + " dataReady error (1) " + ioob);
	  			break;
	  		}
  			if (subStrAddr.equalsIgnoreCase(addrstrRdg[iii])) {
  				match = true;
  				useSetAddr = false;
  				break;
  			}
  			if (setEqlRdg[iii])
  				continue;
  			if (subStrAddr.equalsIgnoreCase(addrstrSet[iii])) {
  				match = true;
  				useSetAddr = true;
  				break;
  			}
  		}
			if (!match)
				continue;
			// The pending marker is cleared before the value is parsed. A garbled value is then
			// dropped, but the channel is still requested again on schedule.
			if (useSetAddr)
				sentTimeSet[iii] = 0;
			else
				sentTimeRdg[iii] = 0;

			boolean error = false;
			// point at the '=' that precedes the hex data
			kkk += 5;
			// The hex pairs are stored in reverse. For example, "R1234=0A0B0C0D" gives
			// dataByte[3]=0x0A, dataByte[2]=0x0B, dataByte[1]=0x0C and dataByte[0]=0x0D;
			// hexDisplay restores the written order.
			for (int ll = 3; ll >= 0; ll--) {
				kkk = kkk + 1;
				try {
					dbgStrValue = rdbString.substring(kkk, kkk + 2);
				}
				catch (IndexOutOfBoundsException ioob) {
					// this can happen if bad characters get put on the incoming string
	  			System.out.println(whoami + " dataReady error (2) " + ioob);
	  			error = true;
	  			break;
	  		}
				kkk = kkk + 1;
				try {
					hexByte = new Integer(Integer.parseInt(dbgStrValue, 16));
				}
				catch (NumberFormatException nfe) {
					// this can happen if bad hex characters get put on the incoming string
	  			System.out.println(whoami + " dataReady error (3) " + dbgStrValue + ":" + nfe);
	  			error = true;
	  			break;
				}
				dataByte[ll] = hexByte.byteValue();
 			}
			if (error)
				continue;
			
			if (classBugs || diagPrint) {
  			dbgStrValue = hexDisplay(dataByte);
  			if (useSetAddr)
  				System.out.println(whoami + " Read (S) Idx=" + iii + " Addr=" + addrstrSet[iii] + " Value=" + dbgStrValue);
  			else
  				System.out.println(whoami + " Read (R) Idx=" + iii + " Addr=" + addrstrRdg[iii] + " Value=" + dbgStrValue);
  		}
			if (useSetAddr)
				putSingleValue(Setting[iii], dataByte, 0);
			else {
  			putSingleValue(Reading[iii], dataByte, 0);
  			if (setEqlRdg[iii])
  				putSingleValue(Setting[iii], dataByte, 0);
  		  // Trace: a changed value sets changeRdg to 2 and rdgTimer to 0, and each of the next two
  		  // replies again zeroes the timer. A change therefore gives three back-to-back requests,
  		  // one per tick. lastRdg starts all zero, so the first non-zero reply counts as a change.
  		  if (changeRdg[iii] > 0) {
  		  	rdgTimer[iii] = 0;
  		  	changeRdg[iii]--;
  		  }
  		  for (int ii = 0; ii < 4; ii++) {
  		  	if (dataByte[ii] != lastRdg[iii][ii]) {
  		  		rdgTimer[iii] = 0;
  		  		changeRdg[iii] = 2;			
  		  	}
    			lastRdg[iii][ii] = dataByte[ii];
  		  }
 			}
  	}
  }

  /**
   * A null entry is ignored, so callers may pass unmapped channels; each value is stamped with the
   * current time.
   */
  protected void putSingleValue(OpenAccessClientReadingSettingData data,
  		byte[] value, int status) {
  	if (data != null)
  		data.setData(false, status, 0, value, new Date(), false);
  }
  
  /**
   * Prints value[3] first, two lowercase digits per byte, masked with 0xff so that a negative byte
   * prints as "ff". For example, {0x0D,0x0C,0x0B,0x0A} gives "0a0b0c0d". At least four bytes are
   * read.
   */
  protected String hexDisplay(byte[] dataByte) {
  	String value;
  	String[] valStr = new String[4];
  	int iii, ssss;
  	int idx = 0;

  	for (iii = 3; iii >= 0; iii--) {
  		ssss = dataByte[iii] & 0xff;
  		value = "00" + Integer.toHexString(ssss);
  		ssss = value.length();
  		value = value.substring(ssss - 2);
  		valStr[idx++] = value;
  	}
  	return valStr[0] + valStr[1] + valStr[2] + valStr[3];
  }

  public void clientActivation() {
    numActivation++;
  }

  /**
   * Closes the connection and sets the shutdown flag, so later ticks do nothing.
   */
  public void clientTermination() {
    numTermination++;
		if (socket != null) {
			socket.disconnect();
			socket = null;
			timeOfDisconnect = System.currentTimeMillis();
		}
    shutdownInProgress = true;
  }

  public String clientStatistics() {
    return reportStatistics();
  }

  /**
   * The statistics are appended only when isClock is true.
   */
  public static String dumpPools(boolean diagFull, boolean isRead,
      boolean isWrite, boolean debugFull, boolean isPing, boolean isClock,
      boolean isSystem, boolean diagDist) {
    StringBuffer sb = new StringBuffer();

    sb.append("OpenAccessClient [entries][details][stats][ping][clock][periodic][empty]:");
    if (isClock) {
      sb.append("\r\n" + reportStatistics());
    }
    sb.append("\r\n");
    return sb.toString();
  }

  /**
   * Counts itself first, so its own line always appears; counters that are still zero are left
   * out.
   */
  public static String reportStatistics() {
    numReportStatistics++;

    StringBuffer sb = new StringBuffer();
    sb.append("\r\nOpenAccessClientStub:");
    if (numStub != 0) {
    	sb.append("\r\n\tnumStub: " + numStub);
    }
    if (numDownloadComplete != 0) {
    	sb.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
    }
    if (numActivation != 0) {
      sb.append("\r\n\tnumActivation: " + numActivation);
    }
    if (numTermination != 0) {
      sb.append("\r\n\tnumTermination: " + numTermination);
    }
    if (numReportStatistics != 0) {
      sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    }
    return sb.toString();
  }
  
 /**
 * This method is called when a user enters (writes) A SETTING.
 * Known settings are forwarded to the device as a write command.
 * @param datum   the writable object updated by the setting
 * @param userDaq the daq associated to the setting
 * @param status  the current status of the setting
 * @param value   the bit data of the setting 
 * @param time   the current system time when OAC received setting
 */
public int afterUserSettingData( OpenAccessClientData datum, WhatDaq userDaq,
  int status, int userObject, byte[] value, Date time ) 
{
	String xmtString = new String(" ");
	byte[] dataByte = new byte[4];
  boolean match = false;
  boolean noisyPrint = (classBugs || diagPrint);
	
	// A write to the control device only re-reads the status device's isOn into diagPrint; nothing
	// is sent to the device.
	if (datum == rabbitControl) {
		  if (rabbitStatus == null) {
		  	diagPrint = false;
		  	return 0;
		  }

			try {
				diagPrint = rabbitStatus.isOn();
				if (diagPrint)
					noisyPrint = true;
				if (noisyPrint)
					System.out.println(whoami + " diagPrint going: " + diagPrint);
			}
			catch (Exception ex) {
				System.out.println(whoami + " isOn exception " + ex);
				diagPrint = false;
			}
			return 0;
	}
	if (!(datum instanceof OpenAccessClientReadingSettingData))
  	return 0;
	OpenAccessClientReadingSettingData rdgSet;
	rdgSet = (OpenAccessClientReadingSettingData) datum;
	
	int index = 0;

	if (noisyPrint)
		System.out.println(whoami + " after user setting: " + rdgSet);
	
	// The value argument is replaced by the datum's current data at index 0 before it is encoded.
	value = rdgSet.getData(0);
 	// The datum is matched by equals against the mapped settings, giving a string such as
 	// "W1234=0a0b0c0d".
 	for (int ii = 0; ii < num_channels; ii++) {
  	if (rdgSet.equals(Setting[ii])) {
  		xmtString = "W" + addrstrSet[ii] + "=" + hexDisplay(value);
  		index = ii;
  		match = true;
  		break;
  	}
	}
	
	if (!match) {
		if (noisyPrint)
			System.out.println(whoami + " Unknown setting (ignored)");
  	return AcnetErrors.DAE_SETTING_INVALID;
  }
	
	if (noisyPrint)
		System.out.println(whoami + " Sending string: " + xmtString);
 	if (socket == null || socket.sendString(xmtString, noisyPrint) == false) {
	  // note: we do NOT shutdown the socket in this case.
		return AcnetErrors.DAE_SETTING_NOT_QUEUED;
  }

 	// For a separate reading address, the reading is forced due on the next tick and three more
 	// replies each force another read, giving at least four once-a-tick reads after a write.
 	if (setEqlRdg[index] == true)
 		return 0;
 	rdgTimer[index] = 0;
 	changeRdg[index] = 3;
  return 0;
}

  public void shutdown() {
    clientLog.finalReport(whoami + " shutting down");
  }
  
	public static boolean isClassBugs() {
		return classBugs;
	}
	
	public static void setClassBugs(boolean b) {
		classBugs = b;
	}
	
  /**
   * Any Throwable is caught and printed, so a mail failure does not disturb connection handling; a
   * sign-off line is appended to the body.
   */
  private static void sendMail(String emailAddress, String subject, String messagebody) {
    try {
      TextMessage tm = new TextMessage(emailAddress);
      tm.setSubject(subject);
      tm.setMessageText(messagebody);
      tm.addMessageText("Bye, Sincerely yours, Rabbit Master.");
      tm.send();
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }
  
}
