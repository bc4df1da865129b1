package gov.velvetro.controls.daq.oac.clients.pbarsa;

/**
 * HPSAStatus.java  - Status register bookkeeping for the spectrum analyzer
 * 
 */
public final class HPSAStatus
{
	/**
	 * All registers are static, so every HPSAStatus instance reads and writes the same status.
	 */
	private static int sbr          = 0;	// Status Byte Register
	private static int sesr         = 0;	// Standard Event Status Register

	// Derived values to avoid having to continually go from and to standard mask bits
	private static int scopeStatus  = 0;
	
 	/**
 	 * MAV and ESB are SBR bits 4 and 5 after the shift by 8 in setScopeStatus: 0x10 << 8 = 0x1000.
 	 */
 	private static final int MAV_MASK = 0x1000;	// bit 12 - message available
	private static final int ESB_MASK = 0x2000;	// bit 13 - event status bit 

	private static final int OPC_MASK = 0x1;	// bit  0 - operation complete
	private static final int QYE_MASK = 0x4;	// bit  2 - query error
	private static final int DDE_MASK = 0x8;	// bit  3 - device dependent error
	private static final int EXE_MASK = 0x10;	// bit  4 - execution error
	private static final int CME_MASK = 0x20;	// bit  5 - command error
	private static final int PON_MASK = 0x80;	// bit  7 - power on

	// Added to provide system status information
	// Placed at bit 16 to avoid colliding with SESR / SBR
	
	private static final int IO_MASK   = 0x10000;	// bit 16 - I/O error
	
	static int numConstructor = 0;
	static int numGetStatusByteReport = 0;
	static int numSetStatusByteRegister = 0;
	static int numGetStandardEventStatusRegister = 0;
	static int numSetStandardEventStatusRegister = 0;
	static int numGetScopeStatus = 0;
	static int numSetScopeStatus = 0;
	static int numGetIOStatus = 0;
	static int numSetIOStatus = 0;
    static int numClearScopeStatus = 0;
	static int numReportScopeStatus = 0;
    static int numReportStatistics = 0;


	/**
	 * Default Constructor
	 * 
	 * @purpose instantiates a new scopeStatus object
	 */
	  
	public HPSAStatus ()
	{
	    numConstructor++;
	}

	
	/**
	 * getStatusByteRegister
	 * 
	 * @return int Status Byte Register value
	 */
	
	public int getStatusByteRegister()
	{
	    numGetStatusByteReport++;
	    return sbr;
	}

	/**
	 * setStatusByteRegister
	 * 
	 * @param newSbr  int Status Byte Register value to replace the current one
	 */
	  
	public void setStatusByteRegister(int newSbr)
	{
        numSetStatusByteRegister++;
        
		// Reports only when the new value is nonzero; setting 0 recomputes silently.
		sbr = newSbr;
		setScopeStatus();
		if(sbr != 0)
            reportScopeStatus();
	}

	/**
	 * getStandardEventStatusRegister
	 * 
	 * @return int Standard Event Status Register value
	 */
	  
	public int getStandardEventStatusRegister()
	{
        numGetStandardEventStatusRegister++;
		return sesr;
	}

	/**
	 * setStandardEventStatusRegister
	 * 
	 * @param newSesr  int Standard Event Status Register value to replace the current one
	 */
	  
	public void setStandardEventStatusRegister( int newSesr)
	{
        numSetStandardEventStatusRegister++;
        
		sesr = newSesr;
		setScopeStatus();
	    if( sesr != 0)
            reportScopeStatus();
	}

	/**
	 * getScopeStatus
	 * 
	 * @return scopeStatus
	 */
	
	public int getScopeStatus()
	{
        numGetScopeStatus++;
        
		return scopeStatus;
	}

	/**
	 * setScopeStatus
	 * combines the Status Byte Register and the Standard Event Status Register
	 */
	  
	private void setScopeStatus()
	{
        numSetScopeStatus++;
        
		// Rebuilds the combined value from both registers, which clears the I/O bit set by
		// setIOStatus unless SBR bit 8 is set. Example: sbr 0x30 and sesr 0x01 give 0x3001,
		// reported as ESB, MAV and OPC.
		scopeStatus = sbr << 8;
		scopeStatus |= sesr;
	}

	/**
	 * getIOStatus
	 * 
	 * @return status of IO operations
	 */
	  
	public int getIOStatus()
	{
        // Returns 0x10000 when the I/O flag is set, else 0.
        numGetIOStatus++;
        
		// Added to provide system status information
		return scopeStatus & IO_MASK;
	}

	/**
	 * setIOStatus
	 * flags an I/O error and reports the status
	 */
	  
	public void setIOStatus()
	{
        numSetIOStatus++;
        
		// Added to provide system status information
		scopeStatus |= IO_MASK;
		
        // Always reports, even when the flag was already set.
        reportScopeStatus();
	}

    /**
     * clearScopeStatus
     */
      
    public void clearScopeStatus()
    {
        numClearScopeStatus++;
        
        // Clears only the combined value. sbr and sesr keep their contents, and the next register
        // set brings their bits back.
        scopeStatus = 0;
    }

	/**
	 * reportScopeStatus
	 * 
	 * @return void -- writes the contents of scopeStatus to stderr
	 */
	
	private void reportScopeStatus()
	{
        numReportScopeStatus++;
        
		StringBuffer errorMessage = new StringBuffer("Scope Status: ");

		if( ( scopeStatus & ESB_MASK) == ESB_MASK)
			errorMessage.append("ESB - Event Status Bit set!");

		if( ( scopeStatus & MAV_MASK) == MAV_MASK)
		{
			errorMessage.append(" - MAV - Message Available!");
			// This sets the flag on HPSAControl; HPSAControlIP.messageAvailableFlag is a separate
			// field and is not touched here.
			HPSAControl.messageAvailableFlag = true;
		}
	
		if( ( scopeStatus & OPC_MASK) == OPC_MASK)
			errorMessage.append(" - OPC - Operation Complete");

		if( ( scopeStatus & QYE_MASK) == QYE_MASK)
			errorMessage.append(" - QYE - Query error!");

		if( ( scopeStatus & DDE_MASK) == DDE_MASK)
			errorMessage.append(" - DDE - Device error!");

		if( ( scopeStatus & EXE_MASK) == EXE_MASK)
			errorMessage.append(" - EXE - Execution error!");

		if( ( scopeStatus & CME_MASK) == CME_MASK)
			errorMessage.append(" - CME - Command error!");

		if( ( scopeStatus & PON_MASK) == PON_MASK)
			errorMessage.append(" - PON - Power on");

		// Added to provide system status information
		if( ( scopeStatus & IO_MASK) == IO_MASK)
			errorMessage.append(" - I/O error!");

		 System.err.println(errorMessage.toString());
	}

    public static String reportStatistics()
    {
        // Incremented first, so this counter always appears; only nonzero counters are listed.
        numReportStatistics++;
        
        StringBuffer returnBuffer = new StringBuffer();
    
        returnBuffer.append("\r\nHPSAStatus:");
        
        if( numConstructor != 0)
            returnBuffer.append("\r\n\tnumConstructor: " + numConstructor);
        
        if( numGetStatusByteReport != 0)
            returnBuffer.append("\r\n\tnumGetStatusByteReport: " + numGetStatusByteReport);
        
        if( numSetStatusByteRegister != 0)
            returnBuffer.append("\r\n\tnumSetStatusByteRegister: " + numSetStatusByteRegister);
        
        if( numGetStandardEventStatusRegister != 0)
            returnBuffer.append("\r\n\tnumGetStandardEventStatusRegister: " + numGetStandardEventStatusRegister);
        
        if( numSetStandardEventStatusRegister != 0)
            returnBuffer.append("\r\n\tnumSetStandardEventStatusRegister: " + numSetStandardEventStatusRegister);
        
        if( numGetScopeStatus != 0)
            returnBuffer.append("\r\n\tnumGetScopeStatus: " + numGetScopeStatus);
        
        if( numSetScopeStatus != 0)
            returnBuffer.append("\r\n\tnumSetScopeStatus: " + numSetScopeStatus);
        
        if( numGetIOStatus != 0)
            returnBuffer.append("\r\n\tnumGetIOStatus: " + numGetIOStatus);
        
        if( numSetIOStatus != 0)
            returnBuffer.append("\r\n\tnumSetIOStatus: " + numSetIOStatus);
        
        if( numClearScopeStatus != 0)
            returnBuffer.append("\r\n\tnumClearScopeStatus: " + numClearScopeStatus);
        
        if( numReportScopeStatus != 0)
            returnBuffer.append("\r\n\tnumReportScopeStatus: " + numReportScopeStatus);
        
        if( numReportStatistics != 0)
            returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);

        returnBuffer.append("\r\n");
        
        return returnBuffer.toString();
    }
}
