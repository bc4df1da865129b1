package gov.velvetro.controls.daq.oac.clients.pbarsa;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.gpib.GPIBInstrument;
import gov.velvetro.controls.daq.gpib.GPIBReadingCallback;
import gov.velvetro.controls.daq.util.AcnetException;

import java.text.DateFormat;
import java.util.Date;

/**
 * <p>
 * This is the HPSAControl class.  It controls an HP spectrum analyzer over
 * GPIB and reads its sweep trace.
 */
public final class HPSAControl implements GPIBReadingCallback{
	DaqUser user;
	private String node = new String();
	private int address;
	private HPSAStatus scopeStatus = null;
	private GPIBInstrument gpibInstrumentReference = null;
	private String readingResult = new String();
	private byte[] rawReadingResult = null;
	private int gpibWriteStatus;
	private byte[] scopeDataRaw = null;
	private double[][] scaledWaveformDataPoints = null;
	private String[] waveFormDataStrings = null;
	private String centralFrequency = null;
	private String frequencySpan= null;
	private static int channel = 0; //only one trace, channel locked to 0
	/**
	 * This flag is static, so setClassBugs turns debug output on or off for every instance at
	 * once.
	 */
	private static boolean classBugs = false;

	/**
	 * Static and public, so it is shared by all instances and any class can change it.
	 */
	public static boolean messageAvailableFlag = false;
	public static double scopeXIncrement = 0;

	//for tracking which method calls have occurred
	static int numConstructor = 0;
	/**
	 * These counters are static, so they total the calls across all instances.
	 */
	static int numReading = 0;
	static int numHPSAGetInstrumentID = 0;
	static int numHPSASendScopeCommand = 0;
	static int numHPSASendQueryCommand = 0;
	static int numGetInstrumentErrorMessages = 0;
	static int numTimeStamper = 0;
	static int numHPSAInitialize = 0;
	static int numHPSAGetSweepWaveform = 0;
	static int numHPSAGetStatus = 0;
	static int numSetClassBugs = 0;
	static int numIsClassBugs = 0;
	static int numToString = 0;
	static int numReportStatistics = 0;
	/**
	 * This is the constructor which handles initializing the HP spectrum
	 * analyzer.
	 * @param node The node_name, corresponds to NODES file entry string.
	 * @param address int, indicates the GPIB address of the instrument.
	 * @param user The DaqUser the GPIB instrument is opened for.
	 * @param readTraceDataOnly If true no hardware status checks are performed,
	 * only trace read operations are allowed.
	 */
	public HPSAControl (String node, int address, DaqUser user, boolean readTraceDataOnly) {
		numConstructor++;
		int status = 0;
		scopeStatus = new HPSAStatus();
		// The full path opens the instrument through hpSAInitialize. The trace-only path opens it
		// directly with the last flag false instead of true.
		if (!readTraceDataOnly) {
			status = hpSAInitialize(node, address, user);
		} else {
			try {
				String instrumentDeviceName = new String();
				instrumentDeviceName = GPIBInstrument.getGPIBInstrumentDeviceName(node, address);
				if (classBugs) System.out.println("Instrument Device Name = "+instrumentDeviceName);
				gpibInstrumentReference = new GPIBInstrument(instrumentDeviceName, user, false);
			} catch (AcnetException ex) {
				System.err.println("Error initializing oscilloscope at node: " + node +
					" , address: " + address + " @ " + timeStamper());
				ex.printStackTrace();
				// When opening fails, every instrument method returns early because the reference
				// is null. node and address stay at their empty defaults.
				gpibInstrumentReference = null;
				return;
			}//end try / catch
			this.node = node;
			this.address = address;
		}//end if readTraceDataOnly
		// status stays 0 on the trace-only path, so this block only repeats the assignment made
		// above.
		if(status == 0) {
			this.node = node;
			this.address = address;
		}
		else {
			// After a failed initialize, node and address keep their defaults, and toString
			// reports them.
			System.err.println("Error initializing oscilloscope at node: " + node +
				" , address: " + address + " @ " + timeStamper());
		}//end if status is error
	}//end hpSAControl()


	/**
	 * reading() The implementation of the interface method, receives the result
	 * of the last gpibInstrument.read(...) method.
	 *
	 * <p>This method is called by the GPIBInstrument object with the status of
	 * completed instrument reading operation.  No conditioning of the
	 * returned data is performed by this method, the reading and the raw data
	 * are only stored for the caller of the read.
	 *
	 * @param gpibInstrument  The GPIBInstrument object associated with the read
	 * operation that just completed.
	 * @param error An error code, 0 if no error.
	 * @param reading The Result of the read execution.
	 * @param rawReading The raw bytes of the reading, used for the trace
	 * and frequency data.
	 * @param timestamp A timestamp generated when the reading was completed
	 * @see HPSAControl#hpSAGetStatus
	 * @see HPSAControl#hpSAInitialize
	 * @see HPSAControl#hpSASendQueryCommand(String)
	 * @see HPSAControl#hpSASendScopeCommand(String)
	 * @see HPSAControl#hpSAGetSweepWaveform(int)
	 * @see HPSAControl#setClassBugs(boolean)
	 * @see gov.velvetro.controls.daq.gpib.GPIBInstrument#read(GPIBReadingCallback,int,boolean)
	 */	
	@Override
	public void reading( GPIBInstrument gpibInstrument, int error, String reading, byte[] rawReading, java.util.Date timestamp)
	{
		numReading++;
		if(classBugs) System.out.println("TDS reading, error: " + error);
		if(0 == error)
		{
			// The reply is kept in fields rather than returned, so the latest completed read
			// overwrites whatever the previous one stored.
			readingResult = reading;
			rawReadingResult = rawReading;
			if(classBugs) System.out.println("Reading: " + reading + " @ " + timeStamper());
		}
		else   //store the error text and alert user
		{
			// Only the low 16 bits of the error are shown. For example, an error of -1 prints as
			// "Error: 0xffff".
			readingResult = "Error: 0x" + Integer.toHexString( error & 0x0ffff);
			// After a failed read, callers see null raw bytes and an error text in readingResult,
			// not the previous reply.
			rawReadingResult = null;
			System.err.println("GPIB reading: " + readingResult);
			try {
				String info = AcnetError.errorCodeToVerboseText(error);
				System.out.println(info);
			}catch(Exception e) {/*empty*/ }
		}//end if error/good reading
	} //end of reading()


	/**
	 * hpSAGetInstrumentID() sends the "ID?" query to the instrument and reads
	 * the reply into the readingResult buffer.
	 *
	 * <p>Sets the I/O status of the status object if the write fails.</p>
	 */
	public void hpSAGetInstrumentID()
	{
		numHPSAGetInstrumentID++;
		if(gpibInstrumentReference == null) return;		//invalid object reference
		if(classBugs) System.out.println("ID? @ "+timeStamper());
		gpibWriteStatus = gpibInstrumentReference.write("ID?");
			if(gpibWriteStatus != 0) {
				System.out.println("gpibInstrumentReference.write(ID?) error @ "+timeStamper());
				scopeStatus.setIOStatus();
				return;
			}
		try {
			// At most 200 bytes are read for the reply.
			gpibInstrumentReference.read(this,200, true);
		} catch (Exception e){
			System.err.println("hpSAGetInstrumentID() " + e);
			System.err.println("readLen: " + readingResult.length() +
				", readingResult: " + readingResult);
			e.printStackTrace();
		}//end try/catch
		return;
	}//hpSAGetInstrumentID


	/**
	 * hpSASendScopeCommand(String scopeCommand) uses the
	 * gpibInstrument.write(...) to send a command string to the GPIB bus
	 * (the hp instrument).
	 *
	 * <p>No read is made after writing the string, so no result of the
	 * command execution is collected.  A failed write sets the I/O status of
	 * the status object.
	 * </p>
	 * @param scopeCommand String:  The command string to send to the scope.
	 */
	public void hpSASendScopeCommand(String scopeCommand)
	{
		numHPSASendScopeCommand++;
		if(gpibInstrumentReference == null) return;		//invalid object reference
		if(classBugs)System.out.println("hpSASendScopeCommand() "+ scopeCommand+ " @ "+timeStamper());
		gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
		if(gpibWriteStatus != 0) {
			System.err.println("gpibInstrumentReference.write() error " +
				"in hpSASendScopeCommand() command: " + scopeCommand +
				" @ "+timeStamper());
			scopeStatus.setIOStatus();
			return;
		}//end write() returned error
		return;
	}//hpSASendScopeCommand (String)

	/**
	 * hpSASendQueryCommand(String scopeCommand) uses the
	 * gpibInstrument.write(...) to send a command string to the GPIB bus
	 * (the hp instrument) and returns the result of the query if any.
	 *
	 * <p>This method sends the input string as a command string to the
	 * instrument.  A read call is made after writing the string to
	 * receive the result of command execution, which is placed in the
	 * readingResult buffer string variable and returned to caller.
	 * <b>IMPORTANT:</b> this method waits for a response, so it blocks
	 * until the read times out if the input string is not a query command!
	 * </p>
	 * @param scopeCommand String:  The command string to send to the scope.
	 * @return the reply, null if the write failed
	 */
	public String hpSASendQueryCommand(String scopeCommand)
	{
		numHPSASendQueryCommand++;
		// When no instrument is open, a fixed text comes back instead of null. Only a failed write
		// gives null.
		if(gpibInstrumentReference == null) return "no gpib instrument";		//invalid object reference
		String instrumentReply = new String();
		if(classBugs)System.out.println("hpSASendQueryCommand() "+ scopeCommand+ " @ "+timeStamper());

		gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
		if(gpibWriteStatus != 0) {
			System.err.println("gpibInstrumentReference.write() error " +
				"in hpSASendQueryCommand() command: " + scopeCommand +
				" @ "+timeStamper());
			scopeStatus.setIOStatus();
			// null is returned so that no read is started for a command the instrument never
			// received.
			return null;	//we don't want to wait for bad data
		}
		//write was successful then read returns 
		try {
			gpibInstrumentReference.read(this, 200, true);
			// The reply is taken from readingResult as soon as read returns, so it relies on
			// reading() having stored it by then. If read throws, the empty string is returned.
			instrumentReply = readingResult;
		} catch (Exception e){
			System.err.println("hpSASendQueryCommand() error " + e);
			System.err.println("readLen: " + readingResult.length() +
				", readingResult: " + readingResult);
			e.printStackTrace();
		}//end try/catch
		return instrumentReply;
	}//hpSASendQueryCommand (String)

    /**
     * getInstrumentErrorMessages() queries the number of event messages
	 * stored in the device's message queue.
     *
     * <p>Description: the method clears the message available flag, sends
     * "EVQty?" and parses the returned message count.  A failed write sets
     * the I/O status of the status object.</p>
    */
	private void getInstrumentErrorMessages()
	{
		numGetInstrumentErrorMessages++;
		if(gpibInstrumentReference == null) return;		//invalid object reference
		// The flag is cleared before the query is sent, even if the write then fails.
		messageAvailableFlag = false;
		System.out.println("*EVQty?... @ "+timeStamper());
		gpibInstrumentReference.write("EVQty?");
		gpibWriteStatus = gpibWriteStatus;
		gpibWriteStatus = gpibInstrumentReference == null ? gpibWriteStatus : gpibWriteStatus;
		if(gpibWriteStatus != 0) {
			System.err.println("gpibInstrumentReference.write(EVQty?) error @ "+timeStamper());
			scopeStatus.setIOStatus();
			return;
		}//end if we got to write it

		//the message count is returned
		gpibInstrumentReference.read(this,1024, true);
		Integer messageCount = new Integer(readingResult);
		Integer.getInteger(readingResult);
		messageCount.intValue();
	}//end getInstrumentErrorMessages()


	/**
     * timeStamper() returns a String representation of the current date
     * according to the Java Date class, helpful for collating messages
     *
     * <p>Description: This static method wraps the Java date class to make it
     * easier to obtain a string with which to collate messages generated by
     * the instrument controller.
     * </p>
     *
     * @return String String representation of the current date and time
     */
	public static String timeStamper()
	{
		numTimeStamper++;
		Date date = new Date();
		// The default locale's date-time format is used, and a new formatter is fetched on each
		// call.
		return DateFormat.getDateTimeInstance().format(date);
	}//end timeStamper()


    /**
     * hpSAInitialize(String node, int address, DaqUser user) opens the GPIB
	 * instrument for the HP Spectrum analyzer, returns 0 for success.
     *
     * <p>Description: This method is private and called by the constructor to
     * initialize the instrument.</p>
     *
     * @param node The node_name, corresponds to NODES file entry string.
	 * @param address int, indicates the GPIB address of the instrument.
	 * @param user The DaqUser the GPIB instrument is opened for.
     * @return int 0 on success, -1 on general failure
     */
	private int hpSAInitialize(String node, int address, DaqUser user)
	{
		numHPSAInitialize++;
		String instrumentDeviceName = new String();
		if(classBugs) System.out.println("hpSAInitialize()");
        try
        {
			instrumentDeviceName = GPIBInstrument.getGPIBInstrumentDeviceName(node, address);
			if(classBugs) System.out.println("Instrument Device Name = "+instrumentDeviceName);
			// Opened with the flag true, unlike the trace-only path in the constructor.
			gpibInstrumentReference = new GPIBInstrument(instrumentDeviceName,user, true);
		}
		catch (AcnetException ex)
		{
			ex.printStackTrace();
			// The constructor treats any non-zero value as failure and logs it.
			return -1;
		}//end try/catch
		if(classBugs) System.out.println("hpSA oscilloscope at " + node + " and address " + address + " is initialized" +" @ "+timeStamper());
		return 0;
	}//end hpSAInitialize()


    /**
     * hpSAGetSweepWaveform(int trace) Retrieves the sweep trace data
	 * from the hp Spectrum analyzer.
     *
     * <p>Description: reads the trace values, then the center frequency and
     * the frequency span, and builds the x axis in MHz from them.</p>
     *
     * @param trace int: Valid range 0 to 2 (0 - trace A, 1 = trace B etc.)
     * @return Structure containing ordered pairs for frequency and trace
     * value, null on error
     */
	public double[][] hpSAGetSweepWaveform(int trace)
	{
		numHPSAGetSweepWaveform++;
		String scopeCommand = new String();
		if(gpibInstrumentReference == null) return null; //bad object reference
		if(classBugs) System.out.println("hpSAReadChannel()");

		// The accepted range matches HPSAConstants.Trace_A to Trace_C.
		if (trace < 0 || trace > 2)
		{
			System.err.println("ERROR: call to hpSAReadChannel() method - " +
				"trace number invalid! " + trace + " @ "+timeStamper());
			return null;
		}//end if invalid channel number

		scopeCommand = "O3; T" + (char)('A' + trace);

		int numberOfPoints = HPSAConstants.HORIZONTAL_RECORDLENGTH_1001;
		waveFormDataStrings = new String[HPSAConstants.HORIZONTAL_RECORDLENGTH_1001];
		int nFpoint = 0;

		// The trace is read first and the frequencies after. Any failed write returns null without
		// building a result.
		gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
		if(gpibWriteStatus != 0) {
			System.err.println("gpibInstrumentReference.write() error"
				+ scopeCommand +" @ "+timeStamper());
			scopeStatus.setIOStatus();
			return null;
		}

		if(classBugs)
			System.out.println(" x    y");
		// 9010 is 1001 points times 9 bytes, plus 1. A reply longer than this is cut off by the
		// read.
		int nBytesRequested = 9010;
		gpibInstrumentReference.read(this, nBytesRequested, true);
		scopeDataRaw = rawReadingResult;
		String testString = new String("");
		if (scopeDataRaw == null) return null;

		//split the reply into one string per point at each carriage return
		for(int i=0; i<nBytesRequested && i<scopeDataRaw.length; i++) {

			if((nFpoint) < numberOfPoints) {
				if( (scopeDataRaw[i] != 0x0d) ) {
					testString += (char)scopeDataRaw[i];
				}
				else {
					if(classBugs) System.out.println(nFpoint+" "+testString);
					waveFormDataStrings[nFpoint] = testString;//store the string
					testString = new String("");//start a fresh one
					// The byte after each carriage return is passed over, so a one-byte separator
					// never becomes the first character of the next value.
					i++;//skip the character after the return and continue
					nFpoint++;
				}//end if/else return character
			}//end if (memory read loop is within bounds)
		}//end for(steps through the block of bytes received)

		scopeCommand = "CF?"; //center frequency
		gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
		if(gpibWriteStatus != 0) {
			System.err.println("gpibInstrumentReference.write() error"
				+ scopeCommand +" @ "+timeStamper());
			scopeStatus.setIOStatus();
			return null;
		}
			int nBytesRequested1 = 20;
			gpibInstrumentReference.read(this, nBytesRequested1, true);
			scopeDataRaw = rawReadingResult;
			if(scopeDataRaw == null) return null;
			String testString1 = new String("");
			// Only the last carriage-return-terminated field in the 20 bytes is kept. If none
			// arrives, centralFrequency keeps the previous call's value, which is null on the
			// first call.
			for(int i=0; i<nBytesRequested1 && i<scopeDataRaw.length; i++) {
				if( scopeDataRaw[i] != 0x0d ) {
					testString1 += (char)scopeDataRaw[i];
				}
				else {
					if(classBugs) System.out.println(testString1);
					centralFrequency = testString1;
					i++;
				}//end if/else return character
			}//end for(steps through the block of bytes received)

		scopeCommand = "SP?"; //frequency span
		gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
		if(gpibWriteStatus != 0) {
			System.err.println("gpibInstrumentReference.write() error"
				+ scopeCommand +" @ "+timeStamper());
			scopeStatus.setIOStatus();
			return null;
		}
			int nBytesRequested2 = 20;
			gpibInstrumentReference.read(this, nBytesRequested2, true);
			scopeDataRaw = rawReadingResult;
			if(scopeDataRaw == null) return null;
			String testString2 = new String("");
			// Same parsing as for the center frequency. A missing carriage return leaves
			// frequencySpan at its previous value.
			for(int i=0; i<nBytesRequested2 && i<scopeDataRaw.length; i++) {
				if( scopeDataRaw[i] != 0x0d ) {
					testString2 += (char)scopeDataRaw[i];
				}
				else {
					if(classBugs) System.out.println(testString2);
					frequencySpan = testString2;
					i++;
				}//end if/else return character
			}//end for(steps through the block of bytes received)

		Double freqDouble = new Double(centralFrequency);
		double centerFreq = freqDouble.doubleValue();
		freqDouble = new Double(frequencySpan);
		double freqSpan = freqDouble.doubleValue();
		// Example: a center of 100e6 with a span of 20e6 gives a start of 90e6 and a stop of
		// 110e6.
		double freqStart = centerFreq-(freqSpan/2);
		double freqStop = centerFreq+(freqSpan/2);
		if(classBugs) System.out.println("frequency range "+freqSpan+" "+centerFreq+" "+freqStart+" "+freqStop);

		// The rows match the number of values actually split out, not the full record length.
		scaledWaveformDataPoints = new double[nFpoint][2]; 
		// [][] => [row(#ofpoints)][column(x and y value columns, size is const.)]

		scopeXIncrement = freqSpan / 1000 / 1000000;	//should output x axis as MHZ
		double horizontalTime = freqStart / 1000000;
		for(int ii=0; ii<nFpoint; ii++) {
			//Convert x and y (frequency, sample value)
			try {
				scaledWaveformDataPoints[ii][0] = horizontalTime;
				horizontalTime = horizontalTime + scopeXIncrement;
				Double stringDouble = new Double(waveFormDataStrings[ ii ]);
				scaledWaveformDataPoints[ii][1] = stringDouble.doubleValue();
			} catch (Exception e){
				System.err.println(e.toString());
				e.printStackTrace();
				System.err.println("numberOfDataPoints: " + nFpoint);
			}//end try/catch to grab/convert one data point end
		}//end for(loop to scale all data)
		return scaledWaveformDataPoints;
	}//end hpSAGetSweepWaveform(int)


	/**
	 * hpSAGetStatus(void) returns the int contents of the status object's
	 * current status.
	 *
	 * <p>The method implementation is abbreviated and returns the integer
	 * contents of the status object's current status.
	 * </p>
	 * @see HPSAControl#hpSASendQueryCommand(String)
	 * @see GPIBInstrument
	 */
    public int hpSAGetStatus()
	{
		numHPSAGetStatus++;
		// This returns whatever the status object holds, including the I/O status set by any
		// failed write.
		return scopeStatus.getScopeStatus();
	}//end hpSAGetStatus()


	/**
	 * setClassBugs(boolean onOff) method turns the total output 
	 * printf type statements (bugs or debugging statements) off
	 * if false (default) and on if true.
	 *
	 * @param onOff Set to false to turn class bug debugging output off
	 */
	public static void setClassBugs(boolean onOff)
	{
		numSetClassBugs++;
		classBugs = onOff;
	}//end setClassBugs(boolean)

	
	/**
	 * isClassBugs() method the boolean value telling whether or not
	 * bugs (installed diagnostics) are turned on.
	 *
	 * @return boolean information indicating state of system bugs,
	 * true being bugs on (reporting)
	 */
	public static boolean isClassBugs()
	{
		numIsClassBugs++;
		return classBugs;
	}//end isClassBugs(boolean)


    /**
     * toString() return a string representation of this object.
     *
     * <p>Description: This method wraps up a standard java overriding method
     * and returns the node and address of the instrument.</p>
     *
     * @return String with the contents of this class
     */
    @Override
    public String toString()
    {
		numToString++;
        StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("Tektronix hpSA scope at node location: "+ node + ", address: " + address);
        return returnBuffer.toString();
    }//end toString()


	/**
	 * Method reportStatistics(void) returns a statement listing the total
	 * number of calls of each method of this class.
	 * The following counts are returned, if the count for each is non-zero:
	 *<pre><ul>numConstructor
	 *numReading
	 *numHPSAGetInstrumentID
	 *numHPSASendScopeCommand
	 *numHPSASendQueryCommand
	 *numGetInstrumentErrorMessages
	 *numTimeStamper
     *numHPSAInitialize
	 *numHPSAGetSweepWaveform
	 *numHPSAGetStatus
	 *numSetClassBugs
	 *numIsClassBugs
	 *numToString
	 *numReportStatistics</ul></pre>
	 *
	 * @return String containing class specific messages
	 */
	public static String reportStatistics()
	{
		// This call is counted before the report is built, so the report always includes at least
		// itself.
		numReportStatistics++;
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nHPSAControl:");
		if(0 != numConstructor)
			returnBuffer.append("\r\n\tnumConstructor: " +numConstructor);
		if(0 != numReading)
			returnBuffer.append("\r\n\tnumReading: " +numReading);
		if(0 != numHPSAGetInstrumentID)
			returnBuffer.append("\r\n\tnumHPSAGetInstrumentID: " +numHPSAGetInstrumentID);
		if(0 != numHPSASendScopeCommand)
			returnBuffer.append("\r\n\tnumHPSASendScopeCommand: " +numHPSASendScopeCommand);
		if(0 != numHPSASendQueryCommand)
			returnBuffer.append("\r\n\tnumHPSASendQueryCommand: " +numHPSASendQueryCommand);
		if(0 != numGetInstrumentErrorMessages)
			returnBuffer.append("\r\n\tnumGetInstrumentErrorMessages: " +numGetInstrumentErrorMessages);
		if(0 != numTimeStamper)

			returnBuffer.append("\r\n\tnumTimeStamper: " +numTimeStamper);
		if(0 != numHPSAInitialize)
			returnBuffer.append("\r\n\tnumHPSAInitialize: " +numHPSAInitialize);
		if(0 != numHPSAGetSweepWaveform)
			returnBuffer.append("\r\n\tnumHPSAGetSweepWaveform: " +numHPSAGetSweepWaveform);
		if(0 != numHPSAGetStatus)
			returnBuffer.append("\r\n\tnumHPSAGetStatus: " +numHPSAGetStatus);
		if(0 != numSetClassBugs)
			returnBuffer.append("\r\n\tnumSetClassBugs: " +numSetClassBugs);
		if(0 != numIsClassBugs)
			returnBuffer.append("\r\n\tnumIsClassBugs: " +numIsClassBugs);
		if(0 != numToString)
			returnBuffer.append("\r\n\tnumToString: " +numToString);
		if(0 != numReportStatistics)
			returnBuffer.append("\r\n\tnumReportStatistics: " +numReportStatistics);
		returnBuffer.append("\r\n");
		return returnBuffer.toString();
	}//end reportStatistics()
}
