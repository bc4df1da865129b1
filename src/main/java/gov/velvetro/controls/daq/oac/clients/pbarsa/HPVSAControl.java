package gov.velvetro.controls.daq.oac.clients.pbarsa;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.gpib.GPIBInstrument;
import gov.velvetro.controls.daq.gpib.GPIBReadingCallback;
import gov.velvetro.controls.daq.util.AcnetException;

import java.text.DateFormat;
import java.util.Date;

/**
 * The <code>HPVSAControl</code> class implements the controls
 * for the HP VSA instrument accessed over GPIB.
 */

public final class HPVSAControl implements GPIBReadingCallback
{

   /**
    *  The GPIB node.
    */
   private String node = new String();

   /**
    *  The GPIB address.
    */
   private int address;
   
   DaqUser user;

   /**
    * The scope status.
    *
    * @see HPVSAStatus
    */
   private HPVSAStatus scopeStatus = null;

   /**
    *  The scopes GPIB name.
    */
   private GPIBInstrument gpibInstrumentReference = null;

   /**
    *  The GPIB, ASCII encoding, read back from the scope..
    */
   private String readingResult = new String();


   /**
    * Raw bytes of the last reply, null after a failed read.
    */
   private byte [] rawReadingResult = null;

   /**
    *  The GPIB status.
    */
   private int gpibWriteStatus;

   /**
    *  The X (first) scope data buffer. Raw ASCII encoding.
    */
   private String scopeDataBufferX = new String();

   /**
    * The actual raw scope data for X (first) buffer.
    */
   private byte [] scopeDataRawX = null;
	   
   /**
    * True = debug output, false = no debug output.
    */
   private static boolean classBugs = false;
     
   /**
    *  The GPIB Message Available Flag.
    */
   static public boolean messageAvailableFlag = false;
   
   /**
    * The oscilloscopes waveform x increment.
    */
   static public double scopeXIncrement = 0;

   // Total number of calls to the methods/constructors.
   static int numConstructor = 0;
   static int numReading = 0;
   static int numHPVSAGetInstrumentID = 0;
   static int numHPVSASendScopeCommand = 0;
   static int numHPVSASendQueryCommand = 0;
   static int numGetInstrumentErrorMessages = 0;
   static int numTimeStamper = 0;
   static int numHPVSAInitialize = 0;
   static int numHPVSAGetSweepWaveform = 0;
   static int numHPVSAGetStatus = 0;
   static int numSetClassBugs = 0;
   static int numIsClassBugs = 0;
   static int numToString = 0;
   static int numReportStatistics = 0;

   /**
    * Constructor for initialization or subsequent initialization as configured.
    */
   public HPVSAControl(String node, int address, DaqUser user, boolean readTraceDataOnly)
   {
	  numConstructor++;
      
      int status = 0;

      // Create a new scope status object.
      scopeStatus = new HPVSAStatus();

	  // For reading previously saved data set "readTraceDataOnly" = true.
	  if (readTraceDataOnly == false)
	  {
		  // Do this for all real data.
		  status = hpVSAInitialize(node, address, user);
	  }
	  else
	  {
		  // For reading previously saved data set "readTraceDataOnly" = true.
		  // Do this instead for reading previously saved data.
		  try
		  {
			  // Scope name string.
			  String instrumentDeviceName = new String();
		  
			  // Create a scope GPIBInstrument device.  
			  // The scope is now port in and working.
			  
			  instrumentDeviceName = GPIBInstrument.getGPIBInstrumentDeviceName(node, address);

			  if(classBugs)
			  {
				  System.out.println("Instrument Device Name = " + instrumentDeviceName);
			  }
			  
			  // The saved-data path passes false as the third GPIBInstrument argument, while
			  // hpVSAInitialize passes true.
			  gpibInstrumentReference =
				  new GPIBInstrument(instrumentDeviceName, user, false);

		  }	catch ( AcnetException ex)   {
			  System.err.println("Error initializing oscilloscope at node: " + node + " , address: " + address + " @ " + timeStamper());
			  ex.printStackTrace();
			  // On this early return node stays empty, address stays 0 and gpibInstrumentReference
			  // stays null.
			  return;
		  }
		  
		  this.node = node;
		  this.address = address;

	  } // else for "if(readTraceDataOnly == false)"

	  // status is nonzero only when hpVSAInitialize failed. The saved-data path leaves it 0, so
	  // node and address are assigned again here.
	  if (status == 0)
      {
          this.node = node;
          this.address = address;
      }
      else
          System.err.println("Error initializing oscilloscope at node: " + node + " , address: " + address + " @ " + timeStamper());
    
   } // End of "public HPVSAControl(String node, int address, DaqUser user, boolean readTraceDataOnly)"



   //----------------------------------------------------------------------
   // The GPIBReadingCallback implementation.

   /**
    * Callback method.
    * Called as a result of a read sent to the GPIB instrument.
    */
   public void reading(GPIBInstrument instrument, int error, String reading, byte [] rawReading, Date timestamp)
   {
       numReading++;
       
       if(0 == error)
      {
         //Collect the data
         readingResult = reading;
         // Each read overwrites readingResult and rawReadingResult, and the query methods take
         // their reply from these fields.
         rawReadingResult = rawReading;
         if(classBugs)
         {
            System.out.println("Reading: " + reading + " @ " + timeStamper());
         }
      }
      else
      {
         // Only the low 16 bits are shown, so an error of -1 prints as "Error: 0xffff".
         readingResult = "Error: 0x" + Integer.toHexString(error&0xFFFF);
         // Clearing the raw bytes makes hpVSAGetSweepWaveform reject a failed data read instead of
         // parsing bytes from an earlier reply.
         rawReadingResult = null;

		 System.err.println("GPIB reading: " + readingResult);
		 
		 // The verbose text is best effort, and any exception from the lookup is ignored.
		 try
		 {
			String info = AcnetError.errorCodeToVerboseText(error);
            System.out.println(info);
		 } catch (Exception e) {
		 }
      }
   } // End of "public void reading()".

   //----------------------------------------------------------------------

   /**
    * Asks the scope for its IDENTIFICATION.  Used to ensure scope is properly initialized.
    */
   public void hpVSAGetInstrumentID()
   {
	   numHPVSAGetInstrumentID++;
      
	  if(classBugs)
	  {
		  System.out.println("ID? @ " + timeStamper());
	  }
      // Send this command to the scope via the GPIB device layer.
      gpibWriteStatus = gpibInstrumentReference.write("ID?");

      // Write error?
      if (gpibWriteStatus != 0)
      {
         System.out.println("gpibInstrumentReference.write(ID?) error @ " + timeStamper());
         scopeStatus.setIOStatus();
         return;
      }

      // The ID reply is only stored in readingResult. Nothing is returned, and a read exception is
      // only logged.
      try
      {
         // Reads the reply to the request for information.
         gpibInstrumentReference.read(this, 200, true);
      }
      catch(Exception e)
      {
         System.err.println("hpVSAGetInstrumentID() " + e);
         System.err.println("readLen: " + readingResult.length() + ", readingResult: " + readingResult);
         e.printStackTrace();
      }
      
   } // end of "hpVSAGetInstrumentID()"

   //----------------------------------------------------------------------

   /**
    * Sends a command to setup the scope for operation.
    */
   public void hpVSASendScopeCommand(String scopeCommand)
   {
      numHPVSASendScopeCommand++;
      
      if (classBugs)
      {
		System.out.println("hpVSASendScopeCommand() " + scopeCommand + " @ " + timeStamper());
      }

      // Send this command to the scope via the GPIB device layer.
      gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);

      // Write error?
      if (gpibWriteStatus != 0)
      {
         System.err.println("gpibInstrumentReference.write() error in hpVSASendScopeCommand() command: " + scopeCommand + " @ " + timeStamper());
         scopeStatus.setIOStatus();
         return;
      }
      
   } // end of "hpVSASendScopeCommand()"
   //----------------------------------------------------------------------

   /**
    * Sends a command to request data from the scope and return the Instrument reply.
    */
   public String hpVSASendQueryCommand(String scopeCommand)
   {
       numHPVSASendQueryCommand++;
       
       // Returns null when the write fails and an empty string when the read throws, so callers
       // can tell the two apart.
       String instrumentReply = new String();

       if (classBugs)
      {
		System.out.println("hpVSASendQueryCommand() " + scopeCommand + " @ " + timeStamper());
      }

      // Send this command to the scope via the GPIB device layer.
      gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);

      // Write error?
      if (gpibWriteStatus != 0)
      {
         System.err.println("gpibInstrumentReference.write() error in hpVSASendQueryCommand() command: " + scopeCommand + " @ " + timeStamper());
         scopeStatus.setIOStatus();
         return null;
      }

      try
      {
         // Reads the reply to the request for information.
         gpibInstrumentReference.read(this, 200, true);
         instrumentReply = readingResult;
		 
      }
      catch(Exception e)
      {
         System.err.println("hpVSASendQueryCommand() error " + e);
         System.err.println("readLen: " + readingResult.length() + ", readingResult: " + readingResult);
         e.printStackTrace();
      }

      return instrumentReply;
      
   } // end of "hpVSASendQueryCommand()"

   //----------------------------------------------------------------------

   /**
    * Asks the scope how many messages it has.
    */
   private void getInstrumentErrorMessages()
   {
       numGetInstrumentErrorMessages++;
       
      // messageAvailableFlag is static, so clearing it here affects all instances.
      messageAvailableFlag = false;

      System.out.println("*EVQty?... @ " + timeStamper());
      // Send this command to the scope via the GPIB device layer.
      gpibWriteStatus = gpibInstrumentReference.write("EVQty?");

      // Write error?
      if (gpibWriteStatus != 0)
      {
         System.err.println("gpibInstrumentReference.write(EVQty?) error @ " + timeStamper());
         scopeStatus.setIOStatus();
         return;
      }

      // Reads the reply to the request for messages number.
      gpibInstrumentReference.read(this, 1024, true);

      new Integer(readingResult);
      Integer.getInteger(readingResult);
      
   } // End of "private void getInstrumentErrorMessages()".

   //----------------------------------------------------------------------

   /**
    * This is a time stamper utility, puts the current date and time in printable form.
    */
	static public String timeStamper()
	{
		numTimeStamper++;
		
		Date date = new Date();
		
		// Uses the default locale's date-time format, so the log stamps follow the JVM locale.
		return DateFormat.getDateTimeInstance().format(date);
		
  } // End of "static public String timeStamper()";

	//----------------------------------------------------------------------

	/**
    * Scope Initialization.
    * <li> 0 = success
    * <li> negative value = failed
    */
   private int hpVSAInitialize(String node, int address, DaqUser user)
   {
	   numHPVSAInitialize++;
	   
	   String instrumentDeviceName = new String();
       
	  if (classBugs)
	  {
		  System.out.println("hpVSAInitialize()");
	  }

	  // Create a scope GPIBInstrument device.  
	  // The scope is now port in and working.
	  try
	  {
		  instrumentDeviceName = GPIBInstrument.getGPIBInstrumentDeviceName(node, address);
		  if (classBugs)
		  {
			  System.out.println("Instrument Device Name = " + instrumentDeviceName);
		  }
		  // Returns -1 only when the device name lookup or the GPIBInstrument constructor throws
		  // AcnetException, and 0 otherwise.
		  gpibInstrumentReference = new GPIBInstrument(instrumentDeviceName, user, true);
	  } catch ( AcnetException ex)   {
		  ex.printStackTrace();
	     // Exit with error.
         return -1;
      }
	  if (classBugs)
	  {
		  System.out.println("hpVSA oscilloscope at " + node + " and address " + address + " is initialized @ " + timeStamper());
	  }
      // Exit with success status.
      return 0;
      
   } //End of "private int hpVSAInitialize(String node, int address, DaqUser user)"

   //----------------------------------------------------------------------

   /**
    * <b>This method reads waveform data information directly from the VSA</b>. The
    * trace to be read is passed as argument.
    *@param 	trace		should be 0 or 1, corresponding to CALC1 and CALC2, respectively.
    *@return 	An two-dimensional array of data, or null on error.
    *         First column is frequency.
    *         Second column is for power.  Units are nW.
    */
   public double [][] hpVSAGetSweepWaveform(int trace)
   {
      numHPVSAGetSweepWaveform++;
      
      // Scope commands are sent via this string.
      String scopeCommand = new String();
      // Stays null for every early return of this method.
      double [][] scaledWaveformDataPoints = null;
	  double centralFrequency = 0;
	  double frequencySpan = 0;
      
      if (classBugs)
      {
		  System.out.println("hpVSAReadChannel()");
      }

	  // Check for valid trace selection, 0 or 1 would be valid if there are two traces available on the VSA.
	  //Adjust this limit according tp the actual number of traces available.
	  if (trace < 0 || trace > 1)
	  {
		  System.err.println("ERROR: call to hpVSAReadChannel() method - trace number invalid! " + trace + " @ " + timeStamper());
		  return null;
	  }

	  // First, discover the center frequency of the VSA display.

      // Build the complete scope command.
      scopeCommand = "SENS:FREQ:CENT?";

      // Send this command to the scope via the GPIB device layer.
      gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);

      // Write error?
      if (gpibWriteStatus != 0)
      {
         System.err.println("gpibInstrumentReference.write() error" + scopeCommand + " @ "  + timeStamper());
         scopeStatus.setIOStatus();
         return null;
      }

	  if (classBugs)
      {
         System.out.println(scopeCommand);
      }

      /**
       * Try 30 bytes 
       */
	  // Read back the center frequency from this command.
	  int nBytesRequested = 30;
      // The 30-byte read is meant for one ASCII number, taken below from readingResult as set by
      // reading().
      gpibInstrumentReference.read(this, nBytesRequested, true /*asciiData*/);
      // Store the data.
      scopeDataBufferX = readingResult;
	  // If the read failed, readingResult holds the "Error: 0x..." text set by reading(). This
	  // parse then fails and the method returns null.
	  try
	  {
		  centralFrequency = (new Double(scopeDataBufferX)).doubleValue();
	  }
	  catch (NumberFormatException e)
	  {
		  System.err.println("Invalid center frequency reply: " + scopeDataBufferX + " @ " + timeStamper());
		  return null;
	  }
	  if (classBugs)
      {
		  System.out.println("Center frequency is " + scopeDataBufferX);
      }

	  // Now get the frequency span.

      // Build the complete scope command.
      scopeCommand = "SENS:FREQ:SPAN?";

      // Send this command to the scope via the GPIB device layer.
      gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);

      // Write error?
      if (gpibWriteStatus != 0)
      {
         System.err.println("gpibInstrumentReference.write() error" + scopeCommand + " @ "  + timeStamper());
         scopeStatus.setIOStatus();
         return null;
      }

	  if (classBugs)
      {
         System.out.println(scopeCommand);
      }

      /**
       * Try 30 bytes 
       */
	  // Read back the frequency span from this command.
	  int nBytesRequestedSpan = 30;
      gpibInstrumentReference.read(this, nBytesRequestedSpan, true /*asciiData*/);
      // Store the data.
      scopeDataBufferX = readingResult;
	  
	  // A failed span read returns null here in the same way as the center frequency.
	  try
	  {
		  frequencySpan = (new Double(scopeDataBufferX)).doubleValue();
	  }
	  catch (NumberFormatException e)
	  {
		  System.err.println("Invalid frequency span reply: " + scopeDataBufferX + " @ " + timeStamper());
		  return null;
	  }
	  if (classBugs)
      {
		  System.out.println("Frequency Span is " + scopeDataBufferX);
      }
   
	  // Compute the starting frequency.
	  double freqStart = centralFrequency - 0.5*frequencySpan;

      // Select 64-bit binary real data format.
	  scopeCommand = "FORM:DATA REAL,64";

      // Send this command to the scope via the GPIB device layer.
      gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);

      // Write error?
      if (gpibWriteStatus != 0)
      {
         System.err.println("gpibInstrumentReference.write() error" + scopeCommand + " @ "  + timeStamper());
         scopeStatus.setIOStatus();
         return null;
      }
	  
	  if (trace == 0)
	  {
		  scopeCommand = "CALC1:DATA?";
	  }
	  else if (trace == 1)
	  {
		  scopeCommand = "CALC2:DATA?";
	  }
	  else
		  return null;

	  // The VSA should always have 1601 frequency points.
      int numberOfPoints = 1601;
	  int nFpoint = 0;
	  
	  
	  // FORM:DATA REAL,64 is sent before this query so that the trace comes back as the '#' block
	  // of 8-byte doubles parsed below.
	  gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);

      // Write error?
      if (gpibWriteStatus != 0)
      {
         System.err.println("gpibInstrumentReference.write() error" + scopeCommand + " @ "  + timeStamper());
         scopeStatus.setIOStatus();
         return null;
      }

      if (classBugs)
      {
         System.out.println(scopeCommand);
      }

      /**
       * Try 13000 bytes for VSA
       */
	  // Read back the waveform data from this command.
	  int nBytesRequestedData = 13000;

	  // Core data transfer started here!	  
	  gpibInstrumentReference.read(this, nBytesRequestedData, true);

      // Store the data.
      scopeDataBufferX = readingResult;
	  // rawReadingResult is null after a failed read, so the check below returns null both for a
	  // read error and for a reply that does not start with '#'.
	  scopeDataRawX = rawReadingResult;

	  // Scale the points into frequency/power (x/y) format.
      
	  // Check for data validity.
	  if (scopeDataRawX == null || scopeDataRawX[0] != '#')
	  {
		  // Error, invalid data in scope buffer.
		  return null;
	  }
	  
	  // Okay, read is okay, data scaling begins here.

	  // Get the number of bytes in the data, first get the length description.
	  int nChar = scopeDataRawX[1] - 0x30;
	  // iString holds only the length digits. With "#512808" it is "12808", which is 1601 doubles
	  // of 8 bytes, and 7 + 12808 = 12815 bytes fits within the 13000-byte read.
	  String iString = new String(scopeDataRawX, 2, nChar);
	  // Integer.parseInt throws NumberFormatException if the length digits are not numeric. A byte
	  // count not divisible by 8 drops its remainder.
	  int nLongs = Integer.parseInt(iString) / 8; // Divide by 8 for the number longs to read.

	  // The reply is a block header "#", one digit giving how many length digits follow, then
	  // those digits, then the data. For "#512808" nChar is 5, the data starts at byte 7, and
	  // index starts at 6, the last length digit.
	  int index = nChar + 2 - 1; // The start of the stream plus 2, -1.

	  // Adjust index so first read of 8 bytes is correct.	
	  index = index + 8;

	  // Create a new two-dimensional array for the returned data.
      // 0 - x (freq), 1 - y (power)
	  scaledWaveformDataPoints = new double[nLongs][2];

	  // Points are spaced so the first lies at freqStart and the last at freqStart + span. With a
	  // center of 10 MHz, a span of 1 MHz and 1601 points, freqStart is 9.5 MHz, the step is 625
	  // Hz and the last point is 10.5 MHz.
	  double freqStep = frequencySpan / (nLongs - 1);
	  
      if (classBugs)
      {
      	  System.out.println("Reading " + iString + " doubles from VSA");
      }

      // Iterate over each double point.
	  // Except that there are really 8 bytes per double point.
	  for (int i = 0; i < nLongs; i++)
	  {
         // Symmetric iteration far left to right readout of VSA data.

		 // In the following, be sure to AND with 0xFF to mask-out the sign bit.
		 if (nFpoint < numberOfPoints) 
		 {
			 // After the +8 step, index points at the last byte of the current double, so index--
			 // takes the least significant byte first and the stream is big-endian. The first
			 // double is bytes 7..14, read from 14 down. The eight decrements leave index at 6,
			 // and adding 16 gives 22, the last byte of the next double. Without the 0xFF mask a
			 // byte 0x80 would widen to 0xFFFFFFFFFFFFFF80 and set every higher bit of testLong.
			 long testLong = (((scopeDataRawX[index--] & 0xFF)))|((((long) (scopeDataRawX[index--] & 0xFF)) << (8)))|((((long) (scopeDataRawX[index--] & 0xFF)) << (16)))|((((long) (scopeDataRawX[index--] & 0xFF)) << (24)))|
				((((long) (scopeDataRawX[index--] & 0xFF)) << (32)))|((((long) (scopeDataRawX[index--] & 0xFF)) << (40)))|((((long) (scopeDataRawX[index--] & 0xFF)) << (48)))|((((long) (scopeDataRawX[index--] & 0xFF)) << (56)));
			 // The multiplication by 1e9 below turns a reading of 2.5e-9 into 2.5.
			 double testDouble = Double.longBitsToDouble(testLong);
			 // Set the x and y values for this DataPoint.
			 // Place frequency in x and power in y.
			 scaledWaveformDataPoints[nFpoint][0] = (double)(nFpoint) * freqStep + freqStart;

			 // Convert VSA power to nW
			 scaledWaveformDataPoints[nFpoint][1] = testDouble * 1000000000;

			 // Get ready for the next points (this actually takes positions at 1, 2, 3 etc.)
			 index = index + 16;
			 // nFpoint stops at 1601. If the header announces more doubles, the extra rows stay
			 // 0.0 and their bytes are not read.
			 nFpoint++;
		 }
	  }
	  
	  return scaledWaveformDataPoints;
   } // End of "public double [][] hpVSAGetSweepWaveform(int trace)".

   //----------------------------------------------------------------------

   /**
    * Returns scope status as an integer representing the error condition using the class
    * <code>HPVSAStatus</code> to define status states.
    */
   public int hpVSAGetStatus()
   {
      numHPVSAGetStatus++;
      
       // Every failed write in this class calls scopeStatus.setIOStatus(), while read exceptions
       // are only logged.
       return scopeStatus.getScopeStatus();
	   
   } // End of "public int hpVSAGetStatus()".

   //----------------------------------------------------------------------

   /**
    * Sets the class wide bugs flag to onOff status.
    */
   static public void setClassBugs(boolean onOff)
   {
	   numSetClassBugs++;
	   
	   classBugs = onOff;

   } // End of "static public void setClassBugs(boolean onOff)".

   //----------------------------------------------------------------------

   /**
    * Returns the classBugs status.
    *
    * @return true if debug output on, false if not.
    */
   static public boolean isClassBugs()
   {
	   numIsClassBugs++;
	   
	   return classBugs;
	   
   } // End of "static public boolean isClassBugs()".

   //----------------------------------------------------------------------

   /**
    * Provides a single line textual description of the class.
    */
   public String toString()
   {
       numToString++;
       
       StringBuffer returnBuffer = new StringBuffer();

	   returnBuffer.append("Tektronix hpVSA scope at node location: " + node + ", address: " + address);

	   return returnBuffer.toString();
   }

   //----------------------------------------------------------------------

   /**
    * Return a String of statistics regarding number of calls to an object of this type.
    */
   public static String reportStatistics()
   {
       // The counters are static and total the calls over all instances. This method counts itself
       // before building the text, so its own line always appears, and counters still at zero are
       // left out.
       numReportStatistics++;
       
      StringBuffer returnBuffer = new StringBuffer();

      returnBuffer.append("\r\n" + "HPVSAControl:");
      if (numConstructor != 0)
         returnBuffer.append("\r\n" + "\tnumConstructor: " + numConstructor);
      if (numReading != 0)
         returnBuffer.append("\r\n" + "\tnumReading: " + numReading);
      if (numHPVSAGetInstrumentID != 0)
         returnBuffer.append("\r\n" + "\tnumHPVSAGetInstrumentID: " + numHPVSAGetInstrumentID);
      if (numHPVSASendScopeCommand != 0)
         returnBuffer.append("\r\n" + "\tnumHPVSASendScopeCommand: " + numHPVSASendScopeCommand);
      if (numHPVSASendQueryCommand != 0)
         returnBuffer.append("\r\n" + "\tnumHPVSASendQueryCommand: " + numHPVSASendQueryCommand);
      if (numGetInstrumentErrorMessages != 0)
         returnBuffer.append("\r\n" + "\tnumGetInstrumentErrorMessages: " + numGetInstrumentErrorMessages);
      if (numTimeStamper != 0)
         returnBuffer.append("\r\n" + "\tnumTimeStamper: " + numTimeStamper);
      if (numHPVSAInitialize != 0)
         returnBuffer.append("\r\n" + "\tnumHPVSAInitialize: " + numHPVSAInitialize);
      if (numHPVSAGetSweepWaveform != 0)
         returnBuffer.append("\r\n" + "\tnumHPVSAGetSweepWaveform: " + numHPVSAGetSweepWaveform);
      if (numHPVSAGetStatus != 0)
         returnBuffer.append("\r\n" + "\tnumHPVSAGetStatus: " + numHPVSAGetStatus);
      if (numSetClassBugs != 0)
         returnBuffer.append("\r\n" + "\tnumSetClassBugs: " + numSetClassBugs);
      if (numIsClassBugs != 0)
         returnBuffer.append("\r\n" + "\tnumIsClassBugs: " + numIsClassBugs);
      if (numToString != 0)
         returnBuffer.append("\r\n" + "\tnumToString: " + numToString);
      if (numReportStatistics != 0)
         returnBuffer.append("\r\n" + "\tnumReportStatistics: " + numReportStatistics);

      returnBuffer.append("\r\n");

      return returnBuffer.toString();
}

}
