/*
 * Drives a networked spectrum analyzer over a text command channel: it opens a PlainInstrument
 * socket, writes command strings and reads the replies as strings. hpSAGetSweepWaveform is the
 * main path: it asks for the trace in ASCII, splits the comma-separated reply into at most 1001
 * values, then queries center frequency, span and, for zero span, sweep time, to build an x axis
 * for each point. Failed writes are recorded through HPSAStatus, whose registers are static and so
 * shared by every instance. The debug flag, the x increment, the zero-span mode and the call
 * counters are static too, so the last sweep of any instance sets what isZeroSpan and
 * scopeXIncrement report.
 */
package gov.velvetro.controls.daq.oac.clients.pbarsa;

import gov.velvetro.controls.tools.vxi11.PlainInstrument;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;

/*
 * <p>Basic control over a spectrum analyzer's GPIB interface</p>
 *
 * @see gov.velvetro.controls.tools.vxi11.PlainInstrument
 */
public final class HPSAControlIP 
{
	/**
	 * Assigned only after the connection opens, so when the constructor fails these keep the empty
	 * string and 0, and toString reports those.
	 */
	private String address = new String();
    private int port;
    
    /**
     * Each instance makes its own HPSAStatus, but that class keeps its registers in static fields,
     * so an I/O error flagged here is visible through every instance's hpSAGetStatus.
     */
    private HPSAStatus scopeStatus = null;

    /**
     * Stays null when the constructor could not open the instrument; every later use sits inside a
     * try whose catch absorbs the resulting NullPointerException.
     */
    private PlainInstrument gpibInstrumentReference = null;
    /**
     * Accumulates the raw ASCII trace reply; reset at the start of each trace read and also
     * printed by hpSAGetInstrumentID when its read fails.
     */
    private String readingResult = new String();
    /**
     * Byte count from the most recent write. In hpSASendScopeCommand and hpSASendQueryCommand a
     * write that throws leaves the previous count here, and the check that follows reads that
     * value.
     */
    private int gpibWriteStatus;

    /**
     * Bytes of readingResult, rebuilt after every read chunk so the read loop can measure the
     * total received.
     */
    private byte[] scopeDataRaw = null;
    private double[][] scaledWaveformDataPoints = null;
    private String[] waveFormDataStrings = null;
    /**
     * These three hold the reply text as read, line end included; Double parsing later trims that
     * whitespace.
     */
    private String centralFrequency  = null;
    private String frequencySpan = null;
    private String sweepTime = null;
    
    private static int channel = 0;
    private static boolean classBugs = false;
    public static boolean messageAvailableFlag = false;
    /**
     * Rewritten by every sweep: seconds per point in zero span, MHz per point otherwise.
     */
    public static double scopeXIncrement = 0.0;
    /**
     * True after a sweep whose span read as exactly 0.0, false after any other completed sweep;
     * unchanged when a sweep returns early.
     */
    private static boolean zeroSpan = false;

    /**
     * Per-method call counters, summed over all instances and reported by reportStatistics.
     */
    static int numConstructor = 0;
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
    static int numIsZeroSpan = 0;
    static int numToString = 0;
    static int numClose = 0;
    static int numFinalize = 0;
    static int numReportStatistics = 0;

    /**
     * Opens the instrument at once; a failure is only printed, so the caller gets an object whose
     * later calls fail and flag I/O status.
     */
    public HPSAControlIP( String address, int port) 
    {
        numConstructor++;
        
    	int status = 0;
    	
        scopeStatus = new HPSAStatus();

        //Open the instrument
        try 
        {
        	if( classBugs)
        		System.out.println( "Instrument Address Information = " +  address + " " + port);
        	
        	// InetAddress.getByName resolves a host name or a literal IP string; an unknown host
        	// throws and lands in the catch below.
        	gpibInstrumentReference = new PlainInstrument( InetAddress.getByName(address), port);
        } 
        catch( Exception ex) 
        {
        	System.err.println( "Error initializing instrument at address: " + address + " , port: " + port + " @ " + timeStamper());
            ex.printStackTrace();
            // Returning here skips the assignments below, leaving address and port at their
            // defaults.
            return;
        }

        this.port = port;
        this.address= address;
        
        if( status == 0)
        {
            this.port = port;      
            this.address = address;
        }
        else
        {
        	System.err.println( "Error initializing instrument at address: " + address + " , port: " + port + " @ " + timeStamper());
        }
    }
    
    /**
     * Send a request for the instrument ID string to the scope
     * 
     * @return String - the Instrument's identification string
     */
    public String hpSAGetInstrumentID()
    {
        numHPSAGetInstrumentID++;
        
        if( classBugs)
            System.out.println("*IDN? @ " + timeStamper());
        
        try
        {
            // "*IDN?" is the standard IEEE 488.2 identification query.
            gpibWriteStatus = gpibInstrumentReference.write("*IDN?");
        }
        catch( Exception e)
        {
            if( classBugs)
                e.printStackTrace();
            return null;
        }

        // Here a zero byte count is the failure test, unlike hpSAGetSweepWaveform, which demands
        // the command length plus one.
        if( gpibWriteStatus == 0)
        {
            System.out.println("gpibInstrumentReference.write(*IDN?) error @ " + timeStamper());
            scopeStatus.setIOStatus();
            return null;
        }
        
        String id = null;

        try 
        {
            // The reply is returned as read, with any line end still attached.
            id = gpibInstrumentReference.readString();
            return id;
        }
        catch( Exception e) 
        {
            System.err.println("hpSAGetInstrumentID() " + e);
            System.err.println("readLen: " + readingResult.length() + ", readingResult: " + readingResult);
            e.printStackTrace();
            return null;
        }  
    }
	
    /**
     * Communicate with the Instrument using no returned values
     * 
     * @param scopeCommand  String
     *            the command to send to the scope
     */    
    public void hpSASendScopeCommand( String scopeCommand)
    {
        numHPSASendScopeCommand++;
        
        if( classBugs)
            System.out.println("hpSASendScopeCommand() " + scopeCommand + " @ " + timeStamper());
        
        try 
        {
            gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
        }
        catch(Exception e) 
        {
        	if( classBugs)
        		e.printStackTrace();
        }
        
        if(gpibWriteStatus == 0) 
        {
            System.err.println("gpibInstrumentReference.write() error in hpVSASendScopeCommand() command: "
                    + scopeCommand + " @ " + timeStamper());
            scopeStatus.setIOStatus();
            return;
        }
    }

    /**
     * Send a query to the Instrument and read its reply
     * 
     * @param scopeCommand  String
     *            the command to send to the scope
     * @return String - the value returned by the query
     */    
    public String hpSASendQueryCommand( String scopeCommand)
    {
        numHPSASendQueryCommand++;
        
        // Starts empty so a failed read returns "" while null signals only a failed write; callers
        // can tell the two apart.
        String instrumentReply = new String();
        
        if( classBugs)
            System.out.println("hpSASendQueryCommand() " + scopeCommand + " @ " + timeStamper());
        
        try 
        {
            gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
        }
        catch(Exception e) 
        {
        	if( classBugs)
        		e.printStackTrace();
        }
        
        if(gpibWriteStatus == 0) 
        {
            System.err.println("gpibInstrumentReference.write() error in hpVSASendQueryCommand() command: "
                    + scopeCommand + " @ " + timeStamper());
            scopeStatus.setIOStatus();
            return null;
        }

        try 
        {
            // A read failure is printed but not flagged in the status.
            instrumentReply = gpibInstrumentReference.readString();
        }
        catch( Exception e) 
        {
            System.err.println("hpVSASendQueryCommand()" + " error " + e);
            e.printStackTrace();
        }
        
        return instrumentReply;
    }
    
    /** 
     * Placeholder for reading the Instrument's Error Messages; only counts calls
     */
	
    private void getInstrumentErrorMessages()
    {
        numGetInstrumentErrorMessages++;
    }

    /** Get Current Timestamp 
     * 
     * @return String - a String in the DateTime format: Oct 14, 2003 3:14:15 PM
    */
    public static String timeStamper() 
    {
        numTimeStamper++;
        
        java.util.Date date = new java.util.Date();
        // Uses the JVM's default locale and time zone, so the text format depends on the machine.
        return DateFormat.getDateTimeInstance().format(date);
    }

    /**
     * Open the connection to the instrument
     * 
     * @return int status of initialization
     */
    private int hpSAInitialize( String laddress, int port) 
    {
        // Returns -1 when resolving or connecting throws, otherwise 0; on success the connection
        // field is replaced by the new instrument.
        numHPSAInitialize++;
        
        if( classBugs)
            System.out.println("hpSAInitialize()");

        //Open the instrument
        try 
        {
        	if( classBugs)
        		System.out.println( "Instrument Address Information = " + laddress + " " + port);
        	gpibInstrumentReference = new PlainInstrument( InetAddress.getByName(laddress), port);
        } 
        catch( Exception ex) 
        {
            ex.printStackTrace();	        
            return -1;
        }
        
        if( classBugs)
        {
            System.out.println("hpSA oscilloscope at " + port + " and address " + laddress + 
                    " is initialized" + " @ "+ timeStamper());
        }
        
        return 0;
    }
    
    /**
     * Get scope waveform points from the indicated trace.
     * 
     * @param trace  int
     *            the trace number with the waveform of interest
     * @return double[][] waveform data points array 
     */
    public double[][] hpSAGetSweepWaveform( int trace)
    {
        numHPSAGetSweepWaveform++;
        
        String scopeCommand = new String();
        String sResult = new String();
        String tResult = new String();
        
        if( classBugs)
            System.out.println("hpSAReadChannel()");

        // The trace number only gates the call: any value from 0 to 2 proceeds, and the data query
        // below always names Trace1.
        if( ( trace >= 0) && ( trace <= 2)) 
        {
            /*
             * Setup transaction
             */
            
            int numberOfPoints = HPVSAConstants.HORIZONTAL_RECORDLENGTH_1001;
                
            // One slot per expected point, 1001 in all; slots past the last comma found stay null.
            waveFormDataStrings = new String[numberOfPoints];
            
            int nFpoint = 0;
            
            // Repeat sequence of sending short command and then get answer.
            
            hpSASendScopeCommand("Form:Trac:Data ASC");
            
            // The ASCII format command is sent first so the reply is comma-separated text; if it
            // fails it only flags I/O status and the sweep continues.
            scopeCommand = ":Trac:Data? Trace1";
            
             /*
             * Get waveform points
             */
            
            try 
            {
            	gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
            }
            catch(Exception e) 
            {
            	if(classBugs)
                    e.printStackTrace();
                // -1 can never equal a command length plus one, so a thrown write always takes the
                // error path.
                gpibWriteStatus = -1;
            }
               	
            // A write counts as good only when it reports one byte more than the command text,
            // e.g. 19 for the 18-character ":Trac:Data? Trace1".
            if( gpibWriteStatus != (scopeCommand.length() + 1)) 
            {
                System.err.println("gpibInstrumentReference.write() error" + scopeCommand + " @ " + timeStamper());
                scopeStatus.setIOStatus();
                return null;
            }
            
            // Read 1001 * 13 for float points
            
            int nBytesRequested = 13 * numberOfPoints;
            
            readingResult = new String();
            
            try
            {
            	// Keeps reading until at least 13 * 1001 = 13013 bytes have arrived, which lets
            	// the split loop index scopeDataRaw without overrunning it; the loop ends only by
            	// reaching that count or by an exception, which returns null.
            	do
            	{
            		sResult = gpibInstrumentReference.readString();
            		readingResult = readingResult + sResult;
            		// getBytes uses the platform charset; ASCII digits, signs and commas map to
            		// one byte each.
            		scopeDataRaw = readingResult.getBytes();
            	}
            	while(scopeDataRaw.length < nBytesRequested);

            }   
            catch(Exception e) 
            {
            	if( classBugs)
                    e.printStackTrace();
                return null;
            }
            
            String testString = new String("");
            
            // Split the comma separated ASCII reply into point strings
            for(int i = 0; i < nBytesRequested; i++)
            {
            	
            	// Stops storing once 1001 values are held, though the loop still scans all 13013
            	// bytes.
            	if(nFpoint < numberOfPoints)
            	{
            		// 0x2c is the comma. A value is stored only when a comma ends it within the
            		// scanned bytes, so for "1.5,-2.0,3" the loop keeps "1.5" and "-2.0" and drops
            		// "3".
            		if(scopeDataRaw[i] != 0x2c)
            		{
            			testString = testString + (char)scopeDataRaw[i];
            		}
            		else
            		{
            			waveFormDataStrings[nFpoint] = testString;
            			testString = new String("");
            			nFpoint++;
            		}
            		
            	}	
            	
            }
            
//Get central frequency -------------------------------------------------------------------------------            
            
            scopeCommand = "Freq:Cent?";
            
            try 
            {
            	// Same write check as the trace query: the reply must be acknowledged as the
            	// command length plus one.
            	gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
            }
            catch(Exception e) 
            {
            	if(classBugs)
                    e.printStackTrace();
                gpibWriteStatus = -1;
            }
            
            if( gpibWriteStatus != (scopeCommand.length() + 1)) 
            {
                System.err.println("gpibInstrumentReference.write() error" + scopeCommand + " @ " + timeStamper());
                scopeStatus.setIOStatus();
                return null;
            }
            
            if( classBugs)
                System.out.println(scopeCommand + " " + gpibWriteStatus);
            
            try
            {
            	sResult = null;
            	
            	tResult = "";
            	
            	// Reads chunks until one ends with a newline, so a reply split across several
            	// reads is joined into tResult.
            	do
            	{
            		sResult = gpibInstrumentReference.readString();
            		if( classBugs)
            		{
            		    System.out.println("read string is " + sResult + " " + sResult.length());
            		}
            		tResult = tResult + sResult;
            		
            	}
            	while (!sResult.endsWith("\n"));

            }   
            catch(Exception e) 
            {
            	if( classBugs)
                    e.printStackTrace();
            	// On a read failure the value becomes "0", which later yields a center frequency
            	// of 0.0.
            	tResult= "0";
            }  
            
            centralFrequency = tResult;
            
            if( classBugs)
                System.out.println("Central Frequency is " + tResult);
            
//Get frequency span-------------------------------------------------------------------------------            

                scopeCommand = "Freq:Span?";
                
            try
            {
            	// Same write-then-read sequence as the center frequency query; a failed write
            	// returns null before any x axis is built.
            	gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
            }
            catch(Exception e) 
            {
            	if(classBugs)
                    e.printStackTrace();
                gpibWriteStatus = -1;
            }
            
            if( gpibWriteStatus != (scopeCommand.length() + 1)) 
            {
                System.err.println("gpibInstrumentReference.write() error" + scopeCommand + " @ " + timeStamper());
                scopeStatus.setIOStatus();
                return null;
            }
            
            if( classBugs)
                System.out.println(scopeCommand + " " + gpibWriteStatus);
            
            try 
            {
            	sResult = null;
            	
            	tResult = "";
            	
            	do
            	{
            		sResult = gpibInstrumentReference.readString();
            		if( classBugs)
            		{
            			System.out.println("read string is " + sResult + " " + sResult.length());
            		}

            		tResult = tResult + sResult;
            	}
            	while (!sResult.endsWith("\n"));

            }   
            catch(Exception e) 
            {
            	if( classBugs)
                    e.printStackTrace();
            	// A failed span read gives "0", which selects the zero-span branch below.
            	tResult= "0";
            }  


            frequencySpan = tResult;
            
            if( classBugs)
            	System.out.println("Frequency Span is " + tResult);
            
            Double freqDouble;
            // new Double trims the trailing newline; text that is not a number throws
            // NumberFormatException out of this method.
            freqDouble = new Double(centralFrequency);
            double centerFreq = freqDouble.doubleValue();
            freqDouble = new Double(frequencySpan);
            double freqSpan = freqDouble.doubleValue();
            double freqStart = 0.0;
            double freqStop = 0.0;
            double horizontalTime = 0.0;
            
            // Only an exactly zero span switches the x axis from frequency to time.
            if( freqSpan == 0.0)
            {
//Get sweep time -------------------------------------------------------------------------------            
            	
                scopeCommand = "Sweep:Time?";
                
                try 
                {
                	gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
                }
                catch(Exception e) 
                {
                	if(classBugs)
                        e.printStackTrace();
                    gpibWriteStatus = -1;
                }
            
                if( gpibWriteStatus != (scopeCommand.length() + 1)) 
                {
                    System.err.println("gpibInstrumentReference.write() error" + scopeCommand + " @ " + timeStamper());
                    scopeStatus.setIOStatus();
                    return null;
                }
            
                if( classBugs)
                    System.out.println(scopeCommand + " " + gpibWriteStatus);
            
                try 
                {
                	sResult = null;
                	
                	tResult = "";
                	
                	do
                	{
                		sResult = gpibInstrumentReference.readString();
                		if( classBugs)
                		{
                			System.out.println("read string is " + sResult + " " + sResult.length());
                		}
                		tResult = tResult + sResult;
                	}
                	while (!sResult.endsWith("\n"));

                }   
                catch(Exception e) 
                {
                	if( classBugs)
                        e.printStackTrace();
                	tResult= "0";
                }  


                // Raw sweep-time reply; "0" after a failed read, which makes every x value 0.0.
                sweepTime = tResult;
            
                if( classBugs)
                    System.out.println("Sweep Time is " + tResult);
            
                freqDouble = new Double(sweepTime);
                double swTime = freqDouble.doubleValue();
            
                // 1001 points span 1000 intervals, so with a 0.5 s sweep each step is 0.0005 s and
                // point 1000 lands at 0.5 s.
                scopeXIncrement = swTime/1000.0;
                
                horizontalTime = 0.0;
                zeroSpan = true;
            }
            else
            {
            
            // Frequency Range Calculations
            
                freqStart = centerFreq - freqSpan/2.0;
                // freqStop serves only the debug print below; the axis is built from freqStart and
                // the increment.
                freqStop = centerFreq + freqSpan/2.0;
                
                // Hz converted to MHz per point. Example: center 100e6 and span 20e6 give
                // freqStart 90e6, increment 0.02 and a first x of 90.0, so point 1000 reaches 90 +
                // 1000 * 0.02 = 110 MHz.
                scopeXIncrement  = (freqSpan/1000.0)/1.0E6;
                horizontalTime = freqStart/1.0E6;
                zeroSpan = false;
                if( classBugs)
                    System.out.println("frequency range " + freqSpan + " " + centerFreq + " " + freqStart + " " + freqStop);
            }
            
            // Sized by the commas actually found, not by 1001, so a short reply yields a shorter
            // array.
            scaledWaveformDataPoints = new double[nFpoint][2];
            
          
            for( int ii = 0; ii < nFpoint; ii++) 
            {
                try 
                {
                    // x is set and advanced before the value is parsed, so a point whose text
                    // fails to parse keeps its x and a y of 0.0, and later points stay aligned.
                    scaledWaveformDataPoints[ii][0] = horizontalTime;
                    horizontalTime += scopeXIncrement;
                    Double stringDouble = new Double(waveFormDataStrings[ii]);
                    scaledWaveformDataPoints[ii][1] = stringDouble.doubleValue();
                }
                catch(Exception e) 
                {
                    System.err.println(e.toString());
                    e.printStackTrace();
                    System.err.println("numberOfDataPoints: " + nFpoint );
                }
            }
            
            // The field keeps a reference to this array until the next sweep allocates a new one.
            return scaledWaveformDataPoints;
        }   
                
        else 
        {
            // Traces outside 0 to 2 are rejected before any instrument traffic.
            System.err.println("ERROR: call to hpSAReadChannel() method - trace number invalid! " + trace + " @ " + timeStamper());
            return null;
        }             
    }
    
	/**
	 * getScopeStatus()
	 * returns the status being held against the oscilloscope
	 * 
	 * @return int holding current oscilloscope status
	 * 
	 **/	
	public int hpSAGetStatus()
	{
        numHPSAGetStatus++;
        
		// Bit 0x10000 of this value is the I/O error flag set on failed writes; HPSAStatus keeps
		// it until clearScopeStatus is called.
		return scopeStatus.getScopeStatus();
	}
	
	/**
	 * setClassBugs
	 * 
	 * @param onOff
	 * Set the class member classBugs
	 */
	public static void setClassBugs(boolean onOff)
	{
        numSetClassBugs++;
        
		// Static, so enabling it turns on debug prints and stack traces for every instance at
		// once.
		classBugs = onOff;
	}

	/**
	 * isClassBugs
	 * 
	 * @return boolean classBugs
	 * Get the class member classBugs
	 * 
	 */
	public static boolean isClassBugs()
	{
        numIsClassBugs++;
        
		return classBugs;
	}
	/**
	 * isZeroSpan
	 * 
	 * @return boolean zeroSpan
	 * Get the class member zeroSpan
	 * 
	 */
	public static boolean isZeroSpan()
	{
        numIsZeroSpan++;
        
		// Reports the mode of the most recent completed sweep of any instance, not necessarily
		// this one.
		return zeroSpan;
	}

	/**
	 * To String Method
	 * reports the port and address of the instrument
	 * 
	 * @return String - the port and address combination of this instrument
	 * 
	 */	
	@Override
	public String toString()
	{
        numToString++;
        
		StringBuffer returnBuffer = new StringBuffer();

		// The text names port before address and is built from the fields, so a failed open shows
		// port 0 and an empty address.
		returnBuffer.append("Tektronix hpSA scope at node location: " + port + ", address: " + address);

		return returnBuffer.toString();	
	}

	/**
     *  Closes the PlainInstrument socket belonging to the current node of this HPSAControlIP object.
     */

    public void close()
    {
        numClose++;
        
		try
		{
			// When the constructor failed this reference is null; the NullPointerException is
			// absorbed like any other close error.
			gpibInstrumentReference.close();
		}
		catch( Exception e)
		{
			if( classBugs)
				e.printStackTrace();
		}	
    }

    /**
     *  finalize()
     *  Closes the oscilloscope before the object is dropped
     */

    @Override
    public void finalize()
    {
        numFinalize++;
        
        // Runs close when the garbage collector finalizes the object, so an unclosed socket is
        // released then at the latest.
        close();
    }

    public static String reportStatistics()
    {
        // Counted before the report is built, so this method always lists itself.
        numReportStatistics++;
        
        StringBuffer returnBuffer = new StringBuffer();
    
        returnBuffer.append("\r\nHPSAControlIP:");
       
        // Only counters that are not zero are listed, each on its own CRLF-prefixed, tab-indented
        // line.
        if( numConstructor != 0)
            returnBuffer.append("\r\n\tnumConstructor: " + numConstructor);
        
        if( numHPSAGetInstrumentID != 0)
            returnBuffer.append("\r\n\tnumHPSAGetInstrumentID: " + numHPSAGetInstrumentID);
        
        if( numHPSASendScopeCommand != 0)
            returnBuffer.append("\r\n\tnumHPSASendScopeCommand: " + numHPSASendScopeCommand);
         
        if( numHPSASendQueryCommand != 0)
            returnBuffer.append("\r\n\tnumHPSASendQueryCommand: " + numHPSASendQueryCommand);
        
        if( numGetInstrumentErrorMessages != 0)
            returnBuffer.append("\r\n\tnumGetInstrumentErrorMessages: " + numGetInstrumentErrorMessages);
        
        if( numTimeStamper != 0)
            returnBuffer.append("\r\n\tnumTimeStamper: " + numTimeStamper);
        
        if( numHPSAInitialize != 0)
            returnBuffer.append("\r\n\tnumHPSAInitialize: " + numHPSAInitialize);
        
        if( numHPSAGetSweepWaveform != 0)
            returnBuffer.append("\r\n\tnumHPSAGetSweepWaveform: " + numHPSAGetSweepWaveform);
        
        if( numHPSAGetStatus != 0)
            returnBuffer.append("\r\n\tnumHPSAGetStatus: " + numHPSAGetStatus);
        
        if( numSetClassBugs != 0)
            returnBuffer.append("\r\n\tnumSetClassBugs: " + numSetClassBugs);
        
        if( numIsClassBugs != 0)
            returnBuffer.append("\r\n\tnumIsClassBugs: " + numIsClassBugs);
        
        if( numIsZeroSpan != 0)
            returnBuffer.append("\r\n\tnumIsZeroSpan: " + numIsZeroSpan);
        
        if( numToString != 0)
            returnBuffer.append("\r\n\tnumToString: " + numToString);
        
        if( numClose != 0)
            returnBuffer.append("\r\n\tnumClose: " + numClose);
        
        if( numFinalize != 0)
            returnBuffer.append("\r\n\tnumFinalize: " + numFinalize);
        
        if( numReportStatistics != 0)
            returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);

        // The closing CRLF lets reports from several classes be appended one after another.
        returnBuffer.append("\r\n");
        
        return returnBuffer.toString();
    }
}
