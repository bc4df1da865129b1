package gov.velvetro.controls.daq.oac.clients.pbarsa;

import gov.velvetro.controls.tools.vxi11.PlainInstrument;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;

/**
 * Client for one vector signal analyzer reached through a PlainInstrument network connection. Each
 * instance owns one connection and one HPVSAStatusIP. The call counters and the debug flag are
 * static, so every instance shares them.
 */
public final class HPVSAControlIP {
   // Object instance data

   private String address = new String(); // instrument network address

   private int port; // instrument network port

   private HPVSAStatusIP scopeStatus = null;

   private PlainInstrument gpibInstrumentReference = null;

   private String readingResult = new String();

   private int gpibWriteStatus;

   private byte[] scopeDataRawX = null;

   /**
    * Static, so switching debugging on or off affects all instances at once.
    */
   private static boolean classBugs = false; // class debugging flag

   public static boolean messageAvailableFlag = false;

   public static double scopeXIncrement = 0.0;

   public HPVSAControlIP(String address, int port) {
      /*
	 This is the class constructor for the HPVSAControlIP class
	 called during object construction. Code within establishes the
	 connection with the device. The IP address and port are needed and
	 passed in as parameters.
	 */
      numConstructor++;
      int status = 0;
   	  scopeStatus = new HPVSAStatusIP();

      try {
		if (classBugs)
		System.out.println("Instrument Address Information = " + address + " " + port);
    	  // InetAddress.getByName accepts a host name or a literal IP address. A name that cannot
    	  // be resolved throws and lands in the catch below.
    	  gpibInstrumentReference = new PlainInstrument(InetAddress.getByName(address), port);
	} catch (Exception ex) {
	    System.err.println ("Error initializing instrument at address: "+
 		                    address + " , port: " + port + " @ " + timeStamper());
        ex.printStackTrace();
        // On a failed connection the constructor returns before address and port are stored.
        // toString then shows an empty address and port 0, and the instrument reference stays
        // null.
        return;
	}

	this.port = port;

	if (status == 0) {
	    this.port = port;
	    this.address = address;
	}
	else {
	    System.err.println ("Error initializing instrument at address: "+
 		                    address + " , port: " + port + " @ " + timeStamper());
	}
    }

    /**
     * Sends the IEEE 488.2 identification query and returns the reply. Returns null when the write
     * throws, the write reports zero bytes, or the read throws.
     */
    public String             hpVSAGetInstrumentID   ( ) {
	/*
	   This method is used to obtain instrument identification
	   information.
	*/
    	numHPVSAGetInstrumentID++;

		if (classBugs) System.out.println("*IDN? @ " + timeStamper());
		try {
			gpibWriteStatus = gpibInstrumentReference.write ( "*IDN?" );
		}
		catch (Exception e) {
			if (classBugs) e.printStackTrace();
			return (null);
		}

		// A zero return from write is treated as nothing sent, and the I/O bit is set in the
		// status object.
		if (gpibWriteStatus == 0) {
			System.out.println ("gpibInstrumentReference.write(*IDN?) error @ " + timeStamper());
			scopeStatus.setIOStatus();
			return ( null );
		}

		String id = null;
		try {
			id = gpibInstrumentReference.readString();
		}
		catch (Exception e) {
		    System.err.println ("hpVSAGetInstrumentID() " + e);
		    System.err.println ("readLen: "+readingResult.length() + ", readingResult: "+
		                        readingResult);
		    e.printStackTrace();
 		    return (null);
		}

		return ( id );
    } 

    /**
     * Sends a command that produces no reply, so nothing is read back. Failures are only logged
     * and flagged in the status object.
     */
    public void               hpVSASendScopeCommand  ( String scopeCommand) {
	/*
	   This method is used send an instruction to the scope that is not 
	   a query.
	*/
	numHPVSASendScopeCommand++;

        if (classBugs) System.out.println ("hpVSASendScopeCommand() " + scopeCommand + " @ " + timeStamper());
	try { 
	    gpibWriteStatus = gpibInstrumentReference.write ( scopeCommand );
    }
	catch (Exception e) {
		if (classBugs) e.printStackTrace();
    }

	if (gpibWriteStatus == 0) {
 	    System.err.println ("gpibInstrumentReference.write() error in hpVSASendScopeCommand() command: " + scopeCommand + " @ " + timeStamper());
	    scopeStatus.setIOStatus();
	    return;
	}
    }

    /**
     * Writes a query and reads one reply string. Returns null when the write reports zero bytes,
     * and an empty string when the read throws.
     */
    public String             hpVSASendQueryCommand  (String scopeCommand) {

	/*
	   This method is used send an instruction to the scope that is 
	   a query.
	*/
	numHPVSASendQueryCommand++;

	String instrumentReply = new String();

        if (classBugs) System.out.println ("hpVSASendQueryCommand() " + scopeCommand + " @ " + timeStamper());
	try { 
	    gpibWriteStatus = gpibInstrumentReference.write ( scopeCommand );
    }
	catch (Exception e) {
		if (classBugs) e.printStackTrace();
    }

	if (gpibWriteStatus == 0) {
 	    System.err.println ("gpibInstrumentReference.write() error in hpVSASendQueryCommand() command: " + scopeCommand + " @ " + timeStamper());
	    scopeStatus.setIOStatus();
	    return (null);
	}
	try {
	    instrumentReply = gpibInstrumentReference.readString();
	}
	catch (Exception e) {
		System.err.println ("hpVSASendQueryCommand() error "+e);
		e.printStackTrace();
	}

	return (instrumentReply);
    }

    /**
     * Formats the current time in the default locale's date-time style; used to tag log messages.
     */
    public static String      timeStamper            ( ) {
	/*
	   This method is used to obtain time information used in
	   error reporting.
	   */
	numTimeStamper++;

	Date date = new Date();
	return ( DateFormat.getDateTimeInstance().format(date));
    }

    /**
     * Returns 0 once a new connection is open, and -1 if resolving or connecting throws.
     */
    private int               hpVSAInitialize        (String address, int port) {
	/*
	   This method instantiates a PlainInstrument object to create a
	   network connection to the target instrument.
	*/
	numHPVSAInitialize++;

	if (classBugs) System.out.println ("hpVSAInitialize()");
		try {
			if (classBugs) System.out.println("Instrument Address Information = " + address + " " + port);
	    	gpibInstrumentReference = new PlainInstrument(InetAddress.getByName(address), port);
		} catch (Exception ex) {
		    ex.printStackTrace();
		    return (-1);
		}

        if (classBugs) System.out.println ("hpVSA oscilloscope at " +
		                                   address +
										   " and port " +
										   port +
		                                   " is initialized" +
						                   " @ " + timeStamper());
		return (0);
    }

    /**
     * Returns one row per trace point. Column 0 is a frequency built from the queried centre and
     * span, and column 1 is the trace value times 1e9. Returns null for a trace other than 0 or 1,
     * a failed write, a failed read, or a reply not starting with '#'.
     */
    public double[][]         hpVSAGetSweepWaveform (int trace) {
    	/*
	   This method accesses information from the HP vector signal
	   analyzer. The center frequency and span are queried first, then
	   the trace data is read out of the instrument in binary format.
	   Two traces are supported.
	   */

		numHPVSAGetSweepWaveform++;

		String scopeCommand     = new String();
		double[][] scaledWaveformDataPoints = (double[][]) null;
		double centralFrequency = 0.0;
		double frequencySpan = 0.0;
		int channel = 0;


		String sResult = new String();
		String tResult = new String();

		if (classBugs) System.out.println ("hpVSAReadChannel()");

		if (trace < 0 || trace > 1) {
			System.err.println ("ERROR: call to hpVSAReadChannel() method - " +
				"trace number invalid! " + 
				channel + " @ " +
				timeStamper());
			return (scaledWaveformDataPoints);
		}

		scopeCommand = "sens:freq:cent?";

		try {
			gpibWriteStatus = gpibInstrumentReference.write ( scopeCommand );
		}
		catch (Exception e) {
			if (classBugs) e.printStackTrace();
			gpibWriteStatus = -1;
		}

		// Unlike the later writes, these two queries count as sent only if write reports exactly
		// the command length plus one. Both query strings are 15 characters, so 16 is expected.
		if (gpibWriteStatus != (scopeCommand.length() + 1)) {
			System.err.println ("gpibInstrumentReference.write() error" +
				scopeCommand + " @ " + timeStamper());
	    	scopeStatus.setIOStatus();
	    	return(scaledWaveformDataPoints);
		}

		if (classBugs) System.out.println (scopeCommand + " " + gpibWriteStatus);

		// Read the query response until it ends with a newline
		try {
			sResult = null;
			tResult = "";
			// A reply may arrive in several pieces, which are joined until one ends with a
			// newline. Double.parseDouble trims surrounding whitespace, so the trailing newline
			// need not be stripped.
			do {
				sResult = gpibInstrumentReference.readString();
				if (classBugs) System.out.println ("read string is " + sResult + " " + sResult.length());
				tResult += sResult;
			} while (!sResult.endsWith("\n"));
		}
		catch (Exception e) {
			if (classBugs) e.printStackTrace();
			tResult = "0";
		}	
		// An empty reply makes parseDouble throw NumberFormatException, which is not caught here.
		centralFrequency = Double.parseDouble(tResult);
		
		if (classBugs) System.out.println ("Center frequency is " + tResult);

		scopeCommand = "SENS:FREQ:SPAN?";
		try {
			gpibWriteStatus = gpibInstrumentReference.write ( scopeCommand );
		}
		catch (Exception e) {
			if (classBugs) e.printStackTrace();
			gpibWriteStatus = -1;
		}

		if (gpibWriteStatus != (scopeCommand.length() + 1)) {
			System.err.println ("gpibInstrumentReference.write() error" +
				scopeCommand + " @ " + timeStamper());
	    	scopeStatus.setIOStatus();
	    	return(scaledWaveformDataPoints);
		}

		if (classBugs) System.out.println (scopeCommand + " " + gpibWriteStatus);

		// Read the query response until it ends with a newline
		try {
			sResult = null;
			tResult = "";
			do {
				sResult = gpibInstrumentReference.readString();
				if (classBugs) System.out.println ("read string is " + sResult + " " + sResult.length());
				tResult += sResult;
			} while (!sResult.endsWith("\n"));
		}
		catch (Exception e) {
			if (classBugs) e.printStackTrace();
			tResult = "0";
		}	
		frequencySpan = Double.parseDouble(tResult);

		if (classBugs) System.out.println ("Frequency Span is " + tResult);

		// Left edge of the span: a centre of 10e6 and a span of 2e6 give 9e6.
		double freqStart = centralFrequency - (0.5 * frequencySpan);


		// Selects 64-bit binary floating point for the trace data. It is sent before the data
		// query because the decoding below expects eight-byte values.
		scopeCommand = "FORM:DATA REAL,64";

		try {
			gpibWriteStatus = gpibInstrumentReference.write ( scopeCommand );
		}
		catch (Exception e) {
			if (classBugs) e.printStackTrace();
			gpibWriteStatus = -1;
		}

	    if (gpibWriteStatus == 0) {
 	    	System.err.println ("gpibInstrumentReference.write() error" +
				scopeCommand + " @ " + timeStamper());
	    	scopeStatus.setIOStatus();
	    	return(scaledWaveformDataPoints);
		}


		if (trace == 0) {
			scopeCommand = "CALC1:DATA?";
		}
		else if (trace == 1) {
			scopeCommand = "CALC2:DATA?";
		}
		else 
		{
			return(scaledWaveformDataPoints);
		}
	
		// Number of points in the HPVSA trace
		int numberOfPoints = 1601;
		// Number of frequency point (data point) we're reading
		int nFpoint = 0;

		
		try {
			gpibWriteStatus = gpibInstrumentReference.write ( scopeCommand );
		} catch (Exception e) {
		    if (classBugs) e.printStackTrace();
		    gpibWriteStatus = -1;
		}

		if (gpibWriteStatus == 0) {
			System.err.println ("gpibInstrumentReference.write() error" +
		        scopeCommand + " @ " + timeStamper());
		    scopeStatus.setIOStatus();
		    return(scaledWaveformDataPoints);
		}

		if (classBugs) System.out.println (scopeCommand);

		// Keeps reading until at least 16 + 1601*8 = 12824 bytes are collected. That is 1601
		// eight-byte values plus room for the block header.
		readingResult = new String();
	
		try {
		for (;;) {
		    sResult = gpibInstrumentReference.readString();
		    readingResult += sResult;
		    scopeDataRawX = readingResult.getBytes ();
		    if (scopeDataRawX.length >= (16+(1601*8))) {
				break;
		    }
		}
		} catch (Exception e) {
		    if (classBugs) e.printStackTrace();
		    return (scaledWaveformDataPoints);
		}

		// If first table header character is not a pound sign "#" then we
		// don't understand what has been returned.
		    
		if (scopeDataRawX[0] != '#') return(scaledWaveformDataPoints);
			
		// Get the next digit. This gives us the number of characters in the 
		// character count following.
		    
		int nChar = scopeDataRawX[1] - '0';
		
			
		// Get and parse the table length string to the number of data bytes.
		    
		String iString = new String (scopeDataRawX, 2, nChar);
		// The reply is a definite-length block: '#', one digit n, then n digits giving the data
		// byte count. For "#512808", nChar is 5, the count is 12808 and nLongs is 1601. The data
		// then begins at byte 7.
		int nLongs = Integer.parseInt(iString)/8;
		// Set the byte index to the last byte of the first big-endian data point
		int index = nChar + 2 - 1 + 8;
		
		 
		// The byte index starts at the last byte of the first value. With nChar 5 that is byte 14,
		// so the first value covers bytes 7 to 14.
		scaledWaveformDataPoints = new double [nLongs][2];

		// Points are spaced evenly across the span. A span of 2e6 over 1601 points gives 1250 per
		// point, so the last point lands on the centre plus half the span.
		double freqStep = frequencySpan / (nLongs - 1);

		if (classBugs) System.out.println ("Reading " + iString + " doubles from VSA " + scopeDataRawX.length);

		// Read long words directly
		for (int i = 0; i < nLongs; i++) {
			// At most 1601 points are filled. If the header announces more, the extra rows stay
			// 0.0.
			if (nFpoint < numberOfPoints) {
				if (classBugs) System.out.println ("index "+ index + " " +nLongs + " " + iString);
				// Bytes are taken from index downward, so the lowest address becomes the most
				// significant byte (big-endian). Java evaluates these operands left to right,
				// which fixes the order of the decrements.
				long testLong =   (scopeDataRawX[index--] & 0x00000000000000ffL) 
								| (((long) (scopeDataRawX[index--] & 0x00000000000000ff)) << 8)
								| (((long) (scopeDataRawX[index--] & 0x00000000000000ff)) << 16)
								| (((long) (scopeDataRawX[index--] & 0x00000000000000ff)) << 24)
								| (((long) (scopeDataRawX[index--] & 0x00000000000000ff)) << 32)
								| (((long) (scopeDataRawX[index--] & 0x00000000000000ff)) << 40)
								| (((long) (scopeDataRawX[index--] & 0x00000000000000ff)) << 48)
								| (((long) (scopeDataRawX[index--] & 0x00000000000000ff)) << 56);

				if (classBugs) System.out.println ("index2 "+ index + " " + nLongs + " " + iString);
				double testDouble = Double.longBitsToDouble(testLong);
				
						
				// We got a data point, so increment the number of data points we've read
				
				scaledWaveformDataPoints[nFpoint][0] = nFpoint * freqStep + freqStart;
				scaledWaveformDataPoints[nFpoint][1] = testDouble * 1.e9;
				// The eight reads leave index one before the value just read. Adding 16 moves it
				// to the last byte of the next value, for example 14, then 6, then 22.
				index += 16;
				nFpoint++;

			}
		}
		return( scaledWaveformDataPoints);
    }

    /**
     * Exceptions from closing are dropped and are printed only when debugging is on.
     */
    public void               close                  ( ) {
	/*
	   Method used to terminate a connection to the measurement
	   device.
	*/
	numClose++;

		try {
			gpibInstrumentReference.close();
		} catch ( Exception e ) {
			if (classBugs) e.printStackTrace();
		}
    }

    public int                hpVSAGetStatus         ( ) {
	/*
	   Retrieve the HPVSA status bytes.
	   */

    	numHPVSAGetStatus++;

		return (scopeStatus.getScopeStatus());
    }

    public static void        setClassBugs           (boolean onOff) {
        /*
		   This method is used to enable or disable debugging statements.
		   This method allows the class bug flag to be set. All debug 
		   statements associated with this class will be disabled if this 
		   flag is false.
		   */
    	numSetClassBugs++;
		classBugs = onOff;
    }

    public static boolean     isClassBugs            ( ) {
		/*
		   This method allows the class bug status to be examined. True means
		   that debugging messages will flow when certain debugging code
		   is executed. False means the debugging statements won't execute.
		*/
		numIsClassBugs++;
		return (classBugs);
    }

    public String             toString               ( ) {
		/*
		   Method used to return a string containing information
		   relative to this class.
		*/
		numToString++;

		StringBuffer returnBuffer = new StringBuffer ();
		returnBuffer.append ("hpVSA scope at address location: " +
		                      address        + ", " + 
		                      "port: " + port);
		return (returnBuffer.toString ());	    
    }

    /**
     * Per-method call counts, static and shared by all instances, reported by reportStatistics.
     */
    static int numConstructor               = 0;
    static int numHPVSASendScopeCommand     = 0;
    static int numHPVSASendQueryCommand     = 0;
    static int numTimeStamper               = 0;
    static int numHPVSAInitialize           = 0;
    static int numHPVSAGetSweepWaveform     = 0;
    static int numClose                     = 0;
    static int numHPVSAGetStatus            = 0;
    static int numSetClassBugs              = 0;
    static int numIsClassBugs               = 0;
    static int numToString                  = 0;
    static int numHPVSAGetInstrumentID      = 0;

    static int numReportStatistics          = 0;

    /**
     * Lists only the non-zero counters, each on its own CRLF-separated line. Its own counter is
     * incremented first, so that line is always present.
     */
    public static String reportStatistics ( ) {
		/*
	   Returns a string containing a report of class statistics.
	   */

	numReportStatistics++;

	StringBuffer returnBuffer = new StringBuffer ();
	returnBuffer.append ( "\r\nHPVSAControlIP:" );
	if (numConstructor != 0) {
	    returnBuffer.append ( "\r\n\tnumConstructor: " + numConstructor );
	}
	if (numHPVSASendScopeCommand != 0) {
	    returnBuffer.append ( "\r\n\tnumHPVSASendScopeCommand: " + numHPVSASendScopeCommand );
	}
	if (numHPVSASendQueryCommand != 0) {
	    returnBuffer.append ( "\r\n\tnumHPVSASendQueryCommand: " + numHPVSASendQueryCommand );
	}
	if (numTimeStamper != 0) {
	    returnBuffer.append ( "\r\n\tnumTimeStamper: " + numTimeStamper );
	}
	if (numHPVSAInitialize != 0) {
	    returnBuffer.append ( "\r\n\tnumHPVSAInitialize: " + numHPVSAInitialize );
	}
	if (numHPVSAGetSweepWaveform != 0) {
	    returnBuffer.append ( "\r\n\tnumHPVSAGetSweepWaveform: " + numHPVSAGetSweepWaveform );
	}
	if (numClose != 0) {
	    returnBuffer.append ( "\r\n\tnumClose: " + numClose );
	}
	if (numHPVSAGetStatus != 0) {
	    returnBuffer.append ( "\r\n\tnumHPVSAGetStatus: " + numHPVSAGetStatus );
	}
	if (numSetClassBugs != 0) {
	    returnBuffer.append ( "\r\n\tnumSetClassBugs: " + numSetClassBugs );
	}
	if (numIsClassBugs != 0) {
	    returnBuffer.append ( "\r\n\tnumIsClassBugs: " + numIsClassBugs );
	}
	if (numToString != 0) {
	    returnBuffer.append ( "\r\n\tnumToString: " + numToString );
	}
	if (numHPVSAGetInstrumentID != 0) {
	    returnBuffer.append ( "\r\n\tnumHPVSAGetInstrumentID: " + numHPVSAGetInstrumentID );
	}
	if (numReportStatistics != 0) {
	    returnBuffer.append ( "\r\n\tnumReportStatistics: " + 
				  numReportStatistics);
	}
	returnBuffer.append ( "\r\n" );

	return (returnBuffer.toString ());
	}
}
