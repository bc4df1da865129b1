package gov.velvetro.controls.applications.pbarvsadisplay;

import gov.velvetro.controls.daq.oac.clients.pbarsa.HPVSAStatusIP;
import gov.velvetro.controls.tools.vxi11.PlainInstrument;

import java.net.InetAddress;

/**
 * Program to take Pbar HP VSA measurements through a network instrument connection.
 * 
 */

public final class PbarVSAControl
{
	// Variable Definitions
	private String address = new String();
	private int port;
	private HPVSAStatusIP vsaStatus = null;
	private PlainInstrument gpibInstrumentReference = null;
	private String readingResult = new String();
	private int gpibWriteStatus;

	private byte scopeDataRawYValues[] = null;
	private static boolean classBugs = false;
	public static boolean messageAvailableFlag = false;

	/**
	 * Public static fields shared by all instances. numberOfPoints must be set before
	 * hpVSAGetSweepWaveform runs, because its read loop stops only when the reply is exactly
	 * 8*numberOfPoints+7 bytes; 401 points need 3215 bytes.
	 */
	public static double scopeXIncrement = 0.0;
	public static long numberOfPoints = 0;

	// Constructor
/**
 * Constructor for Pbar VSA program.
 * 
 * @param newAddress
 * @param newPort
 */
	public PbarVSAControl(String newAddress, int newPort)
	{
		// If the instrument address cannot be used, the constructor prints the error and returns
		// early. The object still exists, the instrument reference stays null, and address and
		// port keep their defaults, which toString then reports.
		PbarVSADisplay.displaySomeStatus("Time: " + PbarVSADisplay.timeStamper()
				+ " PbarVSAControl.initProgram() method called");
		PbarVSADisplay.publishMessage("Time: " + PbarVSADisplay.timeStamper()
				+ " PbarVSAControl.initProgram() method called");
		if (classBugs)
			System.out.println("Time: " + PbarVSADisplay.timeStamper()
					+ " PbarVSAControl.initProgram() method called");

		// Create the status object
		vsaStatus = new HPVSAStatusIP();
		try
		{
			if (classBugs)
				System.out.println("Instrument Address Information = " + newAddress + " "
						+ newPort);
			gpibInstrumentReference = new PlainInstrument(InetAddress.getByName(newAddress), newPort);
		}
		catch (Exception ex)
		{
			System.err.println("Error initializing instrument at address: " + newAddress
					+ " , port: " + newPort + " @ " + PbarVSADisplay.timeStamper());
			ex.printStackTrace();
			return;
		}
		// Save the port and address in the class
		port = newPort;
		address = newAddress;
	}// End of constructor


/**
 * Send a generic command to the VSA and return the IEEE488.2 identification string.
 *  
 * @return String
 */

	public String hpVSAGetInstrumentID ()
	{
		PbarVSADisplay.displaySomeStatus("Time: " + PbarVSADisplay.timeStamper()
				+ " PbarVSAControl.hpVSAGetInstrumentID() method called");
		PbarVSADisplay.publishMessage("Time: " + PbarVSADisplay.timeStamper()
				+ " PbarVSAControl.hpVSAGetInstrumentID() method called");
		if (classBugs)
			System.out.println("Time: " + PbarVSADisplay.timeStamper()
					+ " PbarVSAControl.hpVSAGetInstrumentID() method called");

		// Send the request for the VSA ID
		try
		{
			gpibWriteStatus = gpibInstrumentReference.write("*IDN?");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		// A write count of 0 is taken as failure, and the status object is flagged before
		// returning null.
		if (gpibWriteStatus == 0)
		{
			System.out.println("gpibInstrumentReference.write( *IDN? ) error @ "
					+ PbarVSADisplay.timeStamper());
			vsaStatus.setIOStatus();
			return null;
		}

		String id = null;
		try
		{
			id = gpibInstrumentReference.readString();
			return id;
		}
		catch (Exception e)
		{
			System.err.println("hpVSAGetInstrumentID() " + e);
			// readingResult is only filled by hpVSAGetSweepWaveform, so this prints what the last
			// sweep read, not this reply.
			System.err.println("readLen: " + readingResult.length() + ", readingResult: "
					+ readingResult);
			e.printStackTrace();
			return null;
		}
	}// End of hpVSAGetInstrumentID

/**
 * Send a scope command without a return argument.
 *  
 * @param scopeCommand
 * @return boolean true if error, false if successful.
 */

	public boolean hpVSASendCommand ( String scopeCommand )
	{
		PbarVSADisplay.displaySomeStatus("Time: " + PbarVSADisplay.timeStamper()
				+ " PbarVSAControl.hpVSASendCommand() method called");
		PbarVSADisplay.publishMessage("Time: " + PbarVSADisplay.timeStamper()
				+ " PbarVSAControl.hpVSASendCommand() method called");
		if (classBugs)
			System.out.println("Time: " + PbarVSADisplay.timeStamper()
					+ " PbarVSAControl.hpVSASendCommand() method called");

		try
		{
			gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
		}
		catch (Exception e)
		{
			if (classBugs)
				e.printStackTrace();
			// Inverted sense: true means the command failed.
			return true;
		}

		// Check if the write failed
		if (gpibWriteStatus == 0)
		{
			System.err.println("gpibInstrumentReference.write() error in hpVSASendScopeCommand() "
					+ "command: " + scopeCommand + " @ " + PbarVSADisplay.timeStamper());
			vsaStatus.setIOStatus();
			// IO status error, return true
			return true;
		}
		// Everything worked fine, return false
		return false;
	}// End of hpVSASendCommand

/**
 * Send a command to the VSA that has a return value.
 * 
 * @param vsaCommand
 * @return String
 */
	public String hpVSASendQueryCommand (String vsaCommand)
	{
		PbarVSADisplay.displaySomeStatus("Time: " + PbarVSADisplay.timeStamper()
				+ " PbarVSAControl.hpVSASendQueryCommand() method called");
		PbarVSADisplay.publishMessage("Time: " + PbarVSADisplay.timeStamper()
				+ " PbarVSAControl.hpVSASendQueryCommand() method called");
		if (classBugs)
			System.out.println("Time: " + PbarVSADisplay.timeStamper()
					+ " PbarVSAControl.hpVSASendQueryCommand() method called");

		String instrumentReply = new String();

		try
		{
			gpibWriteStatus = gpibInstrumentReference.write(vsaCommand);
		}
		catch (Exception e)
		{
			if (classBugs)
				e.printStackTrace();
		}

		if (gpibWriteStatus == 0)
		{
			System.err.println("gpibInstrumentReference.write() error in hpVSASendQueryCommand() command: "
					+ vsaCommand + " @ " + PbarVSADisplay.timeStamper());
			vsaStatus.setIOStatus();
			return null; // IO status error, return null
		}
		// Read the return value and return it
		try
		{
			instrumentReply = gpibInstrumentReference.readString();
		}
		catch (Exception e)
		{
			System.err.println("hpVSASendQueryCommand() error " + e);
			e.printStackTrace();
		}
		// Returns an empty string if the read throws, and null only when the write reported 0.
		return instrumentReply;
	}// hpVSASendQueryCommand

/**
 * Get the latest sweep trace.
 * 
 * @param channel - the trace to get (1 to 4).
 * @return frequency and value pairs, or null on error.
 */
	public double[][] hpVSAGetSweepWaveform (int channel)
	{
		PbarVSADisplay.displaySomeStatus("Time: " + PbarVSADisplay.timeStamper()
				+ " PbarVSAControl.hpVSAGetSweepWaveform() method called");
		PbarVSADisplay.publishMessage("Time: " + PbarVSADisplay.timeStamper()
				+ " PbarVSAControl.hpVSAGetSweepWaveform() method called");
		if (classBugs)
			System.out.println("Time: " + PbarVSADisplay.timeStamper()
					+ " PbarVSAControl.hpVSAGetSweepWaveform() method called");

		String vsaCommand = new String();

		double waveformDataPoints[][] = null;

		String sResult = new String();
		String tResult = new String();
		double centerFrequency = 0.0;
		double frequencySpan = 0.0;
		
//*****************************************************************************
// Ask the VSA for the center frequency and span of the sweep.
//*****************************************************************************
		// Get center frequency
		vsaCommand = "SENS:FREQ:CENT?";
		try
		{
			gpibWriteStatus = gpibInstrumentReference.write(vsaCommand);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			gpibWriteStatus = -1;
		}

		// The write must report exactly the command length plus one. "SENS:FREQ:CENT?" is 15
		// characters, so 16 is expected. Exceptions are mapped to -1 so they fail this test.
		if (gpibWriteStatus != vsaCommand.length() + 1)
		{
			System.err.println("gpibInstrumentReference.write() error" + vsaCommand + " @ "
					+ PbarVSADisplay.timeStamper());
			vsaStatus.setIOStatus();
			return null; //IO status error, return error
		}
		else
		{
			System.out.println(vsaCommand + " " + gpibWriteStatus);
		}
		sResult = null;
		tResult = "";

		//Read between VISA message terminators
		try
		{
			// A reply may arrive in several pieces, so reads are joined until a piece ends in a
			// newline. Double.parseDouble ignores that trailing newline as whitespace.
			do
			{
				sResult = gpibInstrumentReference.readString();
				System.out.println("Read string for center frequency is " + sResult + " " + sResult.length());
				tResult = tResult + sResult;
			}
			// Wait for the end of the line character
			while (sResult.endsWith("\n") == false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			tResult = "0";
		}
		// Parse the return string
		centerFrequency = Double.parseDouble(tResult);
		System.out.println("Center frequency is " + tResult);
		
		// Get frequency span
		vsaCommand = "SENS:FREQ:SPAN?";
		try
		{
			gpibWriteStatus = gpibInstrumentReference.write(vsaCommand);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			gpibWriteStatus = -1;
		}

		if (gpibWriteStatus != vsaCommand.length() + 1)
		{
			System.err.println("gpibInstrumentReference.write() error" + vsaCommand + " @ "
					+ PbarVSADisplay.timeStamper());
			vsaStatus.setIOStatus();
			return null; //IO status error, return error
		}
		else
		{
			System.out.println(vsaCommand + " " + gpibWriteStatus);
		}
		sResult = null;
		tResult = "";
		//Read between VISA message terminators
		try
		{
			do
			{
				sResult = gpibInstrumentReference.readString();
				System.out.println("Read string for frequency span is " + sResult + " " + sResult.length());
				tResult = tResult + sResult;
			}
			// Wait for the end of the line character
			while (sResult.endsWith("\n") == false);
		}
		catch (Exception e)
		{
			if (classBugs)
				e.printStackTrace();
			tResult = "0";
		}
		// Parse the return string
		frequencySpan = Double.parseDouble(tResult);
		if (classBugs) System.out.println("Frequency span is " + tResult);
		// Start of the sweep: a centre of 1.0e6 and a span of 2.0e5 give 9.0e5.
		double freqStart = centerFrequency - 0.5*( frequencySpan );
//*************************************************************************************************
// End get frequency range
//*************************************************************************************************

	    // Send the request for the trace
		if ( channel == 1 ) {
			// A channel outside 1 to 4 returns null, but only after both frequency queries have
			// been sent.
			vsaCommand = "CALC1:DATA?";
		} else if ( channel == 2 ) {
			vsaCommand = "CALC2:DATA?";
		} else if ( channel == 3 ) {
			vsaCommand = "CALC3:DATA?";
		} else if ( channel == 4 ) {
			vsaCommand = "CALC4:DATA?";
		} else return null;
		int nFpoint = 0;
		
		try
		{
			gpibWriteStatus = gpibInstrumentReference.write(vsaCommand);
		}
		catch (Exception e)
		{
			if (classBugs)
				e.printStackTrace();
			gpibWriteStatus = -1;
		}

		if (gpibWriteStatus == 0)
		{
			System.err.println("gpibInstrumentReference.write() error" + vsaCommand + " @ "
					+ PbarVSADisplay.timeStamper());
			vsaStatus.setIOStatus();
			return null; //IO status error, return error;
		}
		if (classBugs) System.out.println(vsaCommand);
		
		// Loop through the returned data until the full block has been read
		readingResult = new String();
		try
		{
			do
			{
				sResult = gpibInstrumentReference.readString();
				System.out.println("Read string is " + sResult.length());
				readingResult = readingResult + sResult;
				System.out.println("readingResult " + readingResult.length());
				// The byte view is rebuilt from the whole accumulated string on every pass so its
				// length can be compared with the expected block size.
				scopeDataRawYValues = readingResult.getBytes();
				System.out.println("scopeDataRawYValues " + scopeDataRawYValues.length);
			}
	//--8*numberOfPoints is sixty four bits * number of values.  There are seven bytes of header information.
			while (scopeDataRawYValues.length != 8*numberOfPoints+7);
		}
		catch (Exception e1)
		{
			// Catch any exceptions that happen during the reading and print their stack trace
			if (classBugs) e1.printStackTrace();
			// Return error
			return null;
		}
		long longValue;
		
		/*
		 * Check to make sure this is a binary block reply, which starts with '#'.
		 */
		if (scopeDataRawYValues[0] != '#')
			return null;

		// IEEE 488.2 definite-length block: '#', then one ASCII digit giving how many length
		// digits follow (48 is '0'), then the length in bytes. For "#43208", 4 digits give 3208
		// bytes, i.e. 401 values.
		int numberOfCharacters = scopeDataRawYValues[1] - 48;
		String iString = new String(scopeDataRawYValues, 2, numberOfCharacters);

		// Get the integer value of iString
		int numberOfLongs = Integer.parseInt(iString)/ 8;
		// Set the index to the offset into the data buffer
		int index = (numberOfCharacters + 2) - 1;
		// Move to the last byte of the first value
		index += 8;
		// Convert back to real double values
		// Loop through all the data
		waveformDataPoints = new double[numberOfLongs][2];
		double yDataValue;
		// Spacing chosen so the last point lands at centre plus half the span; 401 points over
		// 2.0e5 give 500 per step.
		double freqStep = frequencySpan/(numberOfLongs - 1);
		if (classBugs) System.out.println("Reading " + iString + " doubles from VSA "+ scopeDataRawYValues.length );
		
		
		// With a 4-digit length the data starts at byte 6. index starts at 13, the last byte of
		// the first value, and is read backwards, so the first byte of each value is the most
		// significant. After 8 reads index is 5, and adding 16 brings it to 21, the last byte of
		// the next value.
		for (int i = 0; i < numberOfLongs; i++)
		{
			// Values beyond numberOfPoints are skipped, and their rows stay at 0.0.
			if (nFpoint < numberOfPoints) {
				if (classBugs) System.out.println("index " + index + " " + numberOfLongs + " " + iString);
				
				// Get the long value based on the points in the scopeDataRawYValues array
				longValue = (((long) scopeDataRawYValues[index--] & 0xff))

				| (((long) scopeDataRawYValues[index--] & 0xff) << 8)

				| (((long) scopeDataRawYValues[index--] & 0xff) << 16)

				| (((long) scopeDataRawYValues[index--] & 0xff) << 24)

				| (((long) scopeDataRawYValues[index--] & 0xff) << 32)

				| (((long) scopeDataRawYValues[index--] & 0xff) << 40)

				| (((long) scopeDataRawYValues[index--] & 0xff) << 48)

				| (((long) scopeDataRawYValues[index--] & 0xff) << 56);
				if ( classBugs ) System.out.println("index2 " + index + " " + numberOfLongs + " " + iString);
				// Get the actual double value of the data point
				yDataValue = Double.longBitsToDouble(longValue);
				// Add the X value, the frequency of this point
				waveformDataPoints[nFpoint][0] = nFpoint*freqStep + freqStart;
				// Add the Y value from the long conversion above, scaled by 1e9
				waveformDataPoints[nFpoint][1] = yDataValue * 1.0e9;
				// Move to the last byte of the next value
				index += 16;
	
				nFpoint++;
			}
		}
		// Return the actual waveform data points
		return waveformDataPoints;
	}// End of hpVSAGetSweepWaveform

/**
 * Close the connection to the VSA.
 */
	public void close()
	{
		try
		{
			gpibInstrumentReference.close();
		}
		catch (Exception e)
		{
			if (classBugs)
				e.printStackTrace();
		}
	}// End of close()

/**
 * Get the state of the VSA.
 * 
 * @return int = integer value of VSA state.
 */
	public int hpVSAGetStatus()
	{
		return vsaStatus.getScopeStatus(); // Tell the calling application
	}// End of hpVSAGetStatus()

	/**
	 * @return Returns the classBugs.
	 */
	public static boolean isClassBugs()
	{
		return classBugs;
	}

	/**
	 * Override the Object toString method
	 * 
	 * @return - The actual string version of the object
	 */
	public String toString()
	{
		// Create a string buffer
		StringBuffer returnBuffer = new StringBuffer();
		// Put in the address and port being used
		returnBuffer.append("hpVSA at address location: " + address + ", port: " + port);
		// Return the string to the calling method
		return returnBuffer.toString();
	}// End of toString()

}// End of PbarVSAControl
