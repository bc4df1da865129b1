package gov.velvetro.controls.tools.vxi11.hpvsa;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.gpib.GPIBInstrument;
import gov.velvetro.controls.daq.gpib.GPIBReadingCallback;
import gov.velvetro.controls.daq.util.AcnetException;

import java.text.DateFormat;
import java.util.Date;

/**
 * HPVSAControl provides instrument level GPIB I/O control for the
 * hpVSA instrument through the use of the GPIB software.
 * 
 * It receives the instrument responses through the GPIBReadingCallback interface.
 */
public final class HPVSAControl  implements GPIBReadingCallback {
   private String node = new String();  // node to use to connect to
   private int address; // address on the node of the instrument
   private HPVSAStatus scopeStatus = null; // scope status class
   private GPIBInstrument gpibInstrumentReference = null; // reference
   // to instrument reference
   private String readingResult = new String();  // reading result from
   // the reading callback in the method reading
   private byte []rawReadingResult = null; // raw reading result from
   // the reading callback in the method reading
   private int gpibWriteStatus; // status of the write of the last message
 
   // variables for returning scope data via hpVSAGetSweepWaveform
   private String scopeDataBufferX = new String();  // string returned 
   private byte [] scopeDataRawX = null;  // raw bytes returned 
   /**
    * This flag is static, so setClassBugs turns debug output on or off for every instance.
    */
   private static boolean classBugs = false; // class bugs for debugging code
   /**
    * These two are static, so all instances share them.
    */
   public  static boolean messageAvailableFlag = false; // message available flag
   public  static double scopeXIncrement = 0; // scope X increment
   DaqUser user;

   /**
    * All counters are static and count calls across every instance; reportStatistics prints the
    * ones that are not zero.
    */
   static int numConstructor = 0; // number of constructor
   static int numReading = 0; // number of reading
   static int numHPVSAGetInstrumentID = 0; // number of HPVSAGetInstrumentID()

   static int numHPVSASendScopeCommand = 0; // number of scope commands
   static int numHPVSASendQueryCommand = 0; // number of scope queries
   static int numGetInstrumentErrorMessages = 0; // number of getInstrumentErrorMessages() calls
   static int numTimeStamper = 0; // number of timeStamper() calls
   static int numHPVSAInitialize = 0; // number of HPVSAInitialize()
   static int numHPVSAGetSweepWaveform = 0; // number of HPVSAGetSweepWaveform()
   static int numHPVSAGetStatus = 0; // number of Scope status returns
   static int numSetClassBugs = 0; // number of setClassBugs()
   static int numIsClassBugs = 0; // number of isClassBugs()
   static int numToString = 0; // number of toString()
   static int numReportStatistics = 0; // number of reportStatistics()

/**
 * Constructor for the HPVSAControl object.
 * @param node containing GPIB interface for scope to attach to
 * @param address of scope on GPIB network
 * @param user the DaqUser specifying the default logs
 * @param skipInit if true, the instrument is opened directly without hpVSAInitialize()
 */
    public HPVSAControl(String node, int address, 
     		                DaqUser user,
                        boolean skipInit) {
    	numConstructor++;

    	int status= 0; // status of instrument initialization

 	 // The status object is created before any I/O so that a failed write can always call
 	 // setIOStatus.
 	 scopeStatus = new HPVSAStatus();
    
    // The skip path builds the GPIBInstrument with false as its third argument, where
    // hpVSAInitialize passes true.
    if (!skipInit) {
      status = hpVSAInitialize(node, address, user);
    }
    else {
			try {
				String deviceName=new String();
				deviceName = GPIBInstrument.getGPIBInstrumentDeviceName(node, address);
				if (classBugs) {
					System.out.println("Instrument Device Name = " + deviceName);
				}
				//Instantiate the GPIBInstrument object by specifying the device name. 
				this.gpibInstrumentReference = new GPIBInstrument(deviceName, user, false);
			}
			catch (AcnetException e) {
				System.err.println("Error initializing oscilloscope at node: " + node +
					  " , address: " + address + " @ " + this.timeStamper());
				e.printStackTrace();
				// An early return leaves node empty, address 0 and gpibInstrumentReference null.
				return;
			}
			this.node = node;
			this.address = address;
    }
    // On the skip path status stays 0, so this sets the same node and address again.
    if (status == 0) {
  	  this.node = node;
  	  this.address = address;
    }
    else {
			// After a failed init, node and address are not recorded, so toString shows an empty
			// node and address 0.
			System.err.println("Error initializing oscilloscope at node: " + node +
					  " , address: " + address + " @ " + this.timeStamper());
    }
  }
  
  
  /**
   * reading() is for reading responses from the scope object.
   * this method is started automatically once the scope is called with the
   *   specific scope method.
   * @param instrument is object of the GPIB instrument
   * @param status is the read status
   * @param result is the string of the arrived data
   * @param rawResult is the raw byte array of the arrived data 
   * @param arrivalTime is the arrival time of the data
   */
  @Override
  public void reading( GPIBInstrument instrument, int status, String result, byte[] rawResult, Date arrivalTime) {
    numReading++;

	// The query methods read readingResult and rawReadingResult right after read() returns, so
	// they get whatever this callback stored last.
	if (0 == status) {
		readingResult = result;
		rawReadingResult = rawResult;
	    if (classBugs) System.out.println("Reading: " + result + " @ " + this.timeStamper());
	}
	else {
	      // Only the low 16 bits are shown; for example, a status of -2 gives "Error: 0xfffe".
	      readingResult = "Error: 0x" + Integer.toHexString(status & 0xffff);
	      rawReadingResult = null;
	      System.err.println("GPIB reading: " + readingResult);
	      try {
	        // A failure to look up the verbose text is ignored, and only the hex code is reported.
	        String msg = AcnetError.errorCodeToVerboseText(status);
	        System.out.println(msg);

	      } catch (Exception e) {
	        // Empty catch
	      }

	}
  }
	  
  /**
	 * hpVSAGetInstrumentID() method to send the ID? query to the scope and
	 *               read the response into readingResult.
	 */
	 public void hpVSAGetInstrumentID() {
		 numHPVSAGetInstrumentID++;
		 String idCommand = new String("ID?");
		 if (classBugs)  System.out.println("ID? @ " + this.timeStamper());

			// If the write fails, no read is attempted and the I/O status bit is set instead.
			gpibWriteStatus = gpibInstrumentReference.write(idCommand);
			if  (gpibWriteStatus != 0) {
				System.out.println("gpibInstrumentReference.write(ID?) error @ " + this.timeStamper());
				scopeStatus.setIOStatus(); 
				return;
			}
			try {
			    gpibInstrumentReference.read(this, 200, true);
			} catch (Exception  e) {
				System.err.println("hpVSAGetInstrumentID() " + e);
				// readingResult may still hold the reply to an earlier query here.
				System.err.println("readLen: " + readingResult.length() + ", readingResult: " + readingResult);
				e.printStackTrace();
			}

		 return;
	 }
/**
 * hpVSASendScopeCommand() method to send a command to the scope. It is to send the command and just throws it away. 
 * Some commands send only errors, some only return messages.  
 * @param scopeCommand a String value in SCPI command form "FORMAT:BYTEORDER SWAPPED;ASCII"
 * 
 * usage:
 * Here is the example setting the triggerdelay
 *  hpVx.hpVSASendScopeCommand("TRIGGER:DELAY 0E-6");
 */
  public void hpVSASendScopeCommand(String scopeCommand) {  
	  numHPVSASendScopeCommand++;
  	if (classBugs) System.out.println("hpVSASendScopeCommand() " + scopeCommand + " @ " + this.timeStamper());

  gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
  if  ( gpibWriteStatus != 0) {
     System.err.println("gpibInstrumentReference.write() error in hpVSASendScopeCommand() command: " + scopeCommand + " @ " + this.timeStamper());
     scopeStatus.setIOStatus(); 
     return;
  }
return;
}
  
 /**
   * hpVSASendQueryCommand() method to send a scope query command, waits for the read
   *   until one is received from Scope, and returns the response,
   *   or null if the write failed.
   * @param scopeCommand is command to send to scope
   * usage:
   * 	System.out.println(
   *		   hpVx.hpVSASendQueryCommand("TRIGGER:DELAY?"));
   */
  public String hpVSASendQueryCommand ( String scopeCommand) {
  	numHPVSASendQueryCommand++;
  	String scopeBuff = new String();
		if (classBugs) System.out.println("hpVSASendQueryCommand() " + scopeCommand + " @ " + this.timeStamper());

  // The caller gets null if the write fails, an empty string if read() throws, and the "Error:
  // 0x..." text if the read returns a bad status.
  gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
  if (gpibWriteStatus !=  0) {
     System.err.println("gpibInstrumentReference.write() error in hpVSASendQueryCommand() command: " + scopeCommand + " @ " + this.timeStamper());
     scopeStatus.setIOStatus();
     return null;
  }

  try {
	gpibInstrumentReference.read(this, 200, true);
	    scopeBuff = readingResult;
	  } 
	  catch (Exception  e) {
		System.err.println("hpVSASendQueryCommand() error " + e);
		System.err.println("readLen: " + readingResult.length() + ", readingResult: " + readingResult);
		e.printStackTrace();
	  } 

  return scopeBuff;
  }
 
  /**
	 * getInstrumentErrorMessages() method to query the size of the instrument event queue.
	 */
	  private void getInstrumentErrorMessages () {
		 numGetInstrumentErrorMessages++;

		 // The flag is cleared before the query, and this method never sets it again.
		 messageAvailableFlag = false;
		 System.out.println("*EVQty?... @ " + this.timeStamper());
	   gpibWriteStatus = gpibInstrumentReference.write("EVQty?");
	   if  (gpibWriteStatus != 0) {
		   System.err.println("gpibInstrumentReference.write(EVQty?) error @ " + this.timeStamper());
	     scopeStatus.setIOStatus();
	     return;
	   }

		   gpibInstrumentReference.read(this, 1024, true);
		   // The reply is only parsed here. A non-numeric reply, such as an error string, throws
		   // NumberFormatException out of this method.
		   new Integer(readingResult);
		   Integer.getInteger(readingResult);
	}
	  /**
		 * timeStamper(), time stamp method 
		 *
		 */
		 public  static String timeStamper () {
			 numTimeStamper++;
		   Date currentTime = new Date();
		   // The format follows the default locale of the JVM.
		   return (DateFormat.getDateTimeInstance()).format(currentTime);
		 }
   /**
	 * hpVSAInitialize() to initialize the scope, creates the GPIB reference for the scope
	 */
	  private int hpVSAInitialize( String node, int address, 
			  DaqUser user) {
		  numHPVSAInitialize++;

		  String deviceName = new String();

		  if (classBugs) System.out.println("hpVSAInitialize()");
		  try {
				deviceName = GPIBInstrument.getGPIBInstrumentDeviceName(node, address);
				if (classBugs) {
					System.out.println("Instrument Device Name = " + deviceName);
				}
				//Instantiate the GPIBInstrument object by specifying the device name. 
				gpibInstrumentReference = new GPIBInstrument(deviceName, user, true);
			}
			catch (AcnetException e) {
				e.printStackTrace();
				// The constructor treats any nonzero return as a failed initialization.
				return -1;
			}	
		  if (classBugs)  System.out.println("hpVSA oscilloscope at " + node + " and address " + address + " is initialized @ " + this.timeStamper());

		  return 0;
	}
	    /** 
 * hpVSAGetSweepWaveform() waveform read method for instrument to
 *   retrieve the trace data of the specified channel.
 * @param channel is the channel number which is Channel_1 (0) or Channel_2 (1)
 * @return array of [frequency, value * 1e9] pairs, or null on error
 * 
 * Here is how it should be used:
 * 	double[][] waveForm = hpVx.hpVSAGetSweepWaveform (HPVSAConstants.Channel_1);
 */
	  public double[][] hpVSAGetSweepWaveform ( int channel ) {
	  	numHPVSAGetSweepWaveform++;
	  	String scopeBuff = new String();
	    double [][]waveForm= null;
	    double value = 0.0;
	    double xPoint = 0.0;
	    
	    if (classBugs) System.out.println("hpVSAReadChannel()");
	 
	    // Only 0 and 1 pass this check, so the else branch of the channel mapping below is never
	    // reached.
	    if ((channel < HPVSAConstants.Channel_1) || (channel > HPVSAConstants.Channel_2)) {
	            System.err.println("ERROR: call to hpVSAReadChannel() method - trace number invalid! " + channel + " @ " + this.timeStamper());
	            return null;
	    }
	    String hpVSAcommand = "SENS:FREQ:CENT?";
			gpibWriteStatus = gpibInstrumentReference.write(hpVSAcommand);
			if (gpibWriteStatus != 0) {
				System.err.println("gpibInstrumentReference.write() error" + hpVSAcommand +" @ " + this.timeStamper());
				scopeStatus.setIOStatus();
				return null;
			}
		  if (classBugs) System.out.println(hpVSAcommand);
			gpibInstrumentReference.read(this, 30, true);
		  scopeDataBufferX = readingResult;
	    // A reply that is not a number, for example an "Error: 0x..." string, returns null.
	    double centFrequ;
	    try {
	    	centFrequ = Double.parseDouble(scopeDataBufferX);
	    } catch (NumberFormatException e) {
	    	System.err.println("Invalid center frequency reply: " + scopeDataBufferX + " @ " + this.timeStamper());
	    	return null;
	    }
		  if (classBugs) System.out.println("Center frequency is " +  scopeDataBufferX);
		  
		    //get the frequency span
			hpVSAcommand = "SENS:FREQ:SPAN?";
			gpibWriteStatus = gpibInstrumentReference.write(hpVSAcommand);
			if (gpibWriteStatus != 0) {
				System.err.println("gpibInstrumentReference.write() error" + hpVSAcommand +" @ " + this.timeStamper());
				scopeStatus.setIOStatus();
				return null;
			}
		  if (classBugs) System.out.println(hpVSAcommand);
			gpibInstrumentReference.read(this, 30, true);
		  scopeDataBufferX = readingResult; 
	    double frequencySpan;
	    try {
	    	frequencySpan = Double.parseDouble(scopeDataBufferX);
	    } catch (NumberFormatException e) {
	    	System.err.println("Invalid frequency span reply: " + scopeDataBufferX + " @ " + this.timeStamper());
	    	return null;
	    }
		  if (classBugs) System.out.println("Frequency Span is " +  scopeDataBufferX);
		  
		  // Example: with a center of 10e6 and a span of 2e6, the sweep starts at 9e6.
		  double startingFreq =  centFrequ - 0.5 * frequencySpan;
		  // REAL,64 asks for 8-byte binary doubles, and the decoding below depends on that size.
		  hpVSAcommand = "FORM:DATA REAL,64" ;
			gpibWriteStatus = gpibInstrumentReference.write(hpVSAcommand);
			if (gpibWriteStatus != 0) {
				System.err.println("gpibInstrumentReference.write() error" + hpVSAcommand +" @ " + this.timeStamper());
				scopeStatus.setIOStatus();
				return null;
			}
			int channelCode;
			if (channel == 0) {
				channelCode = 1;
			}
			else if (channel == 1){
				channelCode = 2;
			}
			else {
				return null;
			}
			hpVSAcommand = "CALC" + channelCode + ":DATA?";
			  // Only the first 1601 values are stored. The array is sized to dataLength, so any
			  // rows past 1601 stay 0.0.
			  int maxNumValues = 1601;
			  int numValues = 0;
			  
	      gpibWriteStatus = gpibInstrumentReference.write(hpVSAcommand);
	      if (gpibWriteStatus != 0) {
	        System.err.println("gpibInstrumentReference.write() error" + hpVSAcommand +" @ " + this.timeStamper());
	        scopeStatus.setIOStatus();
	        return null;
	      }
	      if (classBugs) System.out.println(hpVSAcommand);
	      gpibInstrumentReference.read(this, 13000, true);  
	      scopeDataBufferX = readingResult;     
	      scopeDataRawX = rawReadingResult;
	      // The reply is a definite-length block: '#', one digit n, then n digits giving the byte
	      // count, then the data. Example: "#42008" gives n = 4 and 2008 bytes.
	      if (scopeDataRawX == null || scopeDataRawX[0] != '#')
		       return null;
	      // A digit of '0' gives an empty count string, and parseInt then throws
	      // NumberFormatException.
	      int lengthBytes = scopeDataRawX[1] - '0';

	      int dataIndex;
		    String numBytes;
		    numBytes =  new String(scopeDataRawX, 2, lengthBytes);
		    
		    // Integer division drops any trailing partial value. For example, 2008 bytes give 251
		    // points.
		    int dataLength = ((Integer.parseInt(numBytes))/8); // number of 8 byte data points
		        
	        waveForm = new double[dataLength][2];
	        
	        double NewFrequencyInterval;
	        
	        // Example: with 401 points and a span of 2e6, the interval is 5000, and the last point
	        // lands at center + span/2. With a single point, this divides by zero and gives
	        // Infinity.
	        NewFrequencyInterval =   frequencySpan / (dataLength-1) ;
			if (classBugs) System.out.println("Reading " + numBytes + " doubles from VSA");
			// The data starts at index 2 + n, so the first double ends at 9 + n. For n = 4 that is
			// index 13.
			dataIndex = 1 + lengthBytes + 8;    // place pointer at the last (least significant) byte of the first big-endian double
			for (int i=0;i<dataLength;i++) { 
				if (numValues < maxNumValues) {
					
					long bits;	
					// The bytes are read backwards from the last one, so the first byte ends up in
					// bits 56 to 63, which decodes big-endian data.
					bits = ((long) (scopeDataRawX[dataIndex--] & 0xff) | ((long) (scopeDataRawX[dataIndex--] & 0xff) << 8) | ((long) (scopeDataRawX[dataIndex--] & 0xff) << 16) 
					| ((long) (scopeDataRawX[dataIndex--] & 0xff) << 24) |
					( (long) (scopeDataRawX[dataIndex--] & 0xff) << 32) | ( (long) (scopeDataRawX[dataIndex--] & 0xff) << 40) | ( (long) (scopeDataRawX[dataIndex--] & 0xff) << 48) 
					| ((long) (scopeDataRawX[dataIndex--] & 0xff) << 56));
				
					double dd = Double.longBitsToDouble(bits);
					waveForm[numValues][0] = ((double)numValues)*NewFrequencyInterval + startingFreq;
					// The value is scaled by 1e9 before it is stored.
					waveForm[numValues][1] = dd*1e9;
					// The eight decrements leave the pointer 8 below where it started, so adding
					// 16 moves it to the last byte of the next value. For example, 13 becomes 5
					// and then 21.
					dataIndex = dataIndex + 16; // move to the last byte of the next double
					numValues++;    
				}
	      }
	      return waveForm;
	    }
/*
 * hpVSAGetStatus() method to get the current scope status bits.
 * 
 * usage:
 *   statusReturn = hpVx.hpVSAGetStatus();
 *   Bit test it for the condition that want
 */
	  public  int hpVSAGetStatus() {
	  	numHPVSAGetStatus++;
        return scopeStatus.getScopeStatus();
    }
	  /**
     * setClassBugs() for setting flag for debugging information.
     * @param flag boolean flag.
     * 
     * Here is how it should be used:
     * 	hpVx.setClassBugs(true);
     * or 
     * 	hpVx.setClassBugs(false);
     */   
		public static void setClassBugs(boolean flag) {
			  numSetClassBugs++;
		    classBugs = flag;
		}
		/**
	     * isClassBugs() for returning flag for debugging information.
	     * @return boolean flag.
	     * 
	     * Here is how it should be used:
	     * 	bug = hpVx.isClassBugs();
	     */   
		public static boolean isClassBugs() {
		  numIsClassBugs++;
			return classBugs;
		}
		/**
		 * toString() returns the node location and address of the instrument.
		 */
		 @Override
		 public String toString() {
			  numToString++;
	     StringBuffer buf = new StringBuffer();
	     buf.append("Tektronix hpVSA scope at node location: " + node + ", address: " + address);
	     return buf.toString();
	   }
		/**
		 * reportStatistics() reports the call counters of this class that are not zero.
		 */  
		 public static String reportStatistics() {
			    numReportStatistics++;
	     StringBuffer buf = new StringBuffer();
	     buf.append("\r\nHPVSAControl:");
	     // numReportStatistics is incremented before this check, so it is always listed.
	     if (numConstructor != 0) buf.append("\r\n\tnumConstructor: " +  numConstructor);
	     if (numReading != 0) buf.append("\r\n\tnumReading: " +  numReading);
	     if (numHPVSAGetInstrumentID != 0) buf.append("\r\n\tnumHPVSAGetInstrumentID: " +  numHPVSAGetInstrumentID);
	     if (numHPVSASendScopeCommand != 0) buf.append("\r\n\tnumHPVSASendScopeCommand: " +  numHPVSASendScopeCommand);
	     if (numHPVSASendQueryCommand != 0) buf.append("\r\n\tnumHPVSASendQueryCommand: " +  numHPVSASendQueryCommand);
	     if (numGetInstrumentErrorMessages != 0) buf.append("\r\n\tnumGetInstrumentErrorMessages: " +  numGetInstrumentErrorMessages);
	     if (numTimeStamper != 0) buf.append("\r\n\tnumTimeStamper: " +  numTimeStamper);
	     if (numHPVSAInitialize != 0) buf.append("\r\n\tnumHPVSAInitialize: " +  numHPVSAInitialize);
	     if (numHPVSAGetSweepWaveform != 0) buf.append("\r\n\tnumHPVSAGetSweepWaveform: " +  numHPVSAGetSweepWaveform);
	     if (numHPVSAGetStatus != 0) buf.append("\r\n\tnumHPVSAGetStatus: " +  numHPVSAGetStatus);
	     if (numSetClassBugs != 0) buf.append("\r\n\tnumSetClassBugs: " +  numSetClassBugs);
	     if (numIsClassBugs != 0) buf.append("\r\n\tnumIsClassBugs: " +  numIsClassBugs);
	     if (numToString != 0) buf.append("\r\n\tnumToString: " +  numToString);
	     if (numReportStatistics != 0) buf.append("\r\n\tnumReportStatistics: " +  numReportStatistics);

	     buf.append("\r\n");
	     return buf.toString();
	   }
}
