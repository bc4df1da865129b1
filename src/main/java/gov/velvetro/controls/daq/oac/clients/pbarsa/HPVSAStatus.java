package gov.velvetro.controls.daq.oac.clients.pbarsa;

/**
 * Holds the status byte register, the standard event status register, and a composite value built
 * from both. All three fields are static, so every instance shares one state. The this.
 * assignments in the setters write the shared fields.
 */
public final class HPVSAStatus {
   //
   // status data

   private static int    sbr                  = 0;
   private static int    sesr                 = 0;
   /**
    * Composite layout: the event register in bits 0-7, the status byte register shifted into bits
    * 8-15, and the I/O flag at bit 16 (0x10000), above both.
    */
   private static int    scopeStatus          = 0;

   // Status byte register masks
   private static final int MAV_MASK     = 0x0000001000;
   /**
    * Both masks are tested against the composite. Status byte bit 4 (MAV, 0x10) therefore appears
    * as 0x1000, and bit 5 (ESB, 0x20) as 0x2000.
    */
   private static final int ESB_MASK     = 0x0000002000;

   // Standard event status register masks
   private static final int OPC_MASK     = 0x0000000001;
   /**
    * The event register masks are tested against the unshifted low byte.
    */
   private static final int QYE_MASK     = 0x0000000004;
   private static final int DDE_MASK     = 0x0000000008;
   private static final int EXE_MASK     = 0x0000000010;
   private static final int CME_MASK     = 0x0000000020;
   private static final int PON_MASK     = 0x0000000080;

   // Other mask
   private static final int IO_MASK      = 0x0000010000;

   //
   // Constructors

   public               HPVSAStatus        ( ) {
	/*
	constructor; only counts the instantiation
	*/
	numConstructor++;

	}

    public int           getStatusByteRegister
					    ( ) {

	/*
	This method returns the current value of the status byte 
	register of the scope.
	*/

	numGetStatusByteRegister++;

	return ( sbr );
    }

   public void          setStatusByteRegister
					     (int sbr) {

	/*
	This method sets the current value of the scope status byte register.
	The current scope status is then recalculated.
	*/

	numSetStatusByteRegister++;

	// The composite is rebuilt, and a message is printed only for a non-zero value.
	this.sbr = sbr;
	setScopeStatus();
	if (sbr != 0) reportScopeStatus();
    }

	public int    getStandardEventStatusRegister
					     ( ) {

	/*
	This method returns the current value of the standard event
	status register of the scope.
	*/

	numGetStandardEventStatusRegister++;

	return ( sesr );
    }

   public void          setStandardEventStatusRegister
					     (int sesr) {

	/*
	This method sets the current value of the standard event status
	register of the scope.
	*/

	numSetStandardEventStatusRegister++;

	this.sesr = sesr;
	setScopeStatus();
	if (sesr != 0) reportScopeStatus();
    }

	public int    getScopeStatus       ( ) {

	/*
	This method returns the current value of the composite scope
	status variable.
	*/

	numGetScopeStatus++;

	return ( scopeStatus );
    }

    private void         setScopeStatus       ( ) {

	/*
	This method is called whenever either the status byte register 
	or the standard event register are changed. It rebuilds the
	composite scope status variable from both registers.
	*/

	numSetScopeStatus++;

	// Rebuilding replaces the whole composite, so an I/O bit set earlier by setIOStatus is
	// cleared. For example, sbr 0x30 and sesr 0x04 give 0x3004.
	scopeStatus = sbr << 8;
	scopeStatus |= sesr;
    }

    public int           getIOStatus ( ) {

	/*
	Returns the I/O status bit of the scope status.
	*/
	
	numGetIOStatus++;

	return ( scopeStatus & IO_MASK );
    }

    public void          setIOStatus ( ) {

	/*
	Sets the I/O status bit of the scope status.
	*/
	numSetIOStatus++;

	scopeStatus |= IO_MASK;
	// Unlike the register setters, this always prints a report.
	reportScopeStatus();
    }

    public void          clearScopeStatus 
					    ( ) {
	/*
	Resets the scope status variable to 0.
	*/
	numClearScopeStatus++;

	// Only the composite is cleared. sbr and sesr keep their values and come back on the next
	// register update.
	scopeStatus = 0;
    }

    private void         reportScopeStatus
					    ( ) {

	/*
	Reports status on the system console stderr.
	*/

	numReportScopeStatus++;

	StringBuffer errorMessage = new StringBuffer ();
    
	errorMessage.append ("Scope Status: ");


	if ((scopeStatus & ESB_MASK) == ESB_MASK) {
	    errorMessage.append ("ESB - Event Status Bit set!");
	}
	if ((scopeStatus & MAV_MASK) == MAV_MASK) {
	    errorMessage.append (" - MAV - Message Available!");
		// Sets the static flag on HPVSAControl; nothing in this class clears it.
		HPVSAControl.messageAvailableFlag = true;
	}
	if ((scopeStatus & OPC_MASK) == OPC_MASK) {
		errorMessage.append (" - OPC - Operation Complete");
	}
	if ((scopeStatus & QYE_MASK) == QYE_MASK) {
	    errorMessage.append (" - QYE - Query error!");
	}
	if ((scopeStatus & DDE_MASK) == DDE_MASK) {
	    errorMessage.append (" - DDE - Device error!");
	}
	if ((scopeStatus & EXE_MASK) == EXE_MASK) {
	    errorMessage.append (" - EXE - Execution error!");
	}
	if ((scopeStatus & CME_MASK) == CME_MASK) {
	    errorMessage.append (" - CME - Command error!");
	}
	if ((scopeStatus & PON_MASK) == PON_MASK) {
	    errorMessage.append (" - PON - Power on");
	}
	if ((scopeStatus & IO_MASK)  == IO_MASK) {
	    errorMessage.append (" - I/O error!");
	}
		
	// If only unmasked bits are set, the line holds just the "Scope Status: " prefix.
	System.err.println (errorMessage.toString ());
    }

   // Class statics and methods

   static int    numConstructor = 0;
   static int    numGetStatusByteRegister = 0;
   static int    numSetStatusByteRegister = 0;
   static int    numGetStandardEventStatusRegister = 0;
   static int    numSetStandardEventStatusRegister = 0;
   static int    numGetScopeStatus = 0;
   static int    numSetScopeStatus = 0;
   static int    numGetIOStatus = 0;
   static int    numSetIOStatus = 0;
   static int    numClearScopeStatus = 0;
   static int    numReportScopeStatus = 0;
   static int    numReportStatistics = 0;

    /**
     * Uses the same format as HPVSAControlIP.reportStatistics: non-zero counters only, with its
     * own counter always included.
     */
    public static String reportStatistics ( ) {
		/*
	   Returns a string containing a report of class statistics.
	   */

		numReportStatistics++;

		StringBuffer returnBuffer = new StringBuffer ();
		returnBuffer.append ( "\r\nHPVSAStatus:" );
		if (numConstructor != 0) {
	    	returnBuffer.append ( "\r\n\tnumConstructor: " + numConstructor );
		}
		if (numGetStatusByteRegister != 0) {
	    	returnBuffer.append ( "\r\n\tnumGetStatusByteRegister: " + numGetStatusByteRegister );
		}
		if (numSetStatusByteRegister != 0) {
	    	returnBuffer.append ( "\r\n\tnumSetStatusByteRegister: " + numSetStatusByteRegister );
		}
		if (numGetStandardEventStatusRegister != 0) {
	    	returnBuffer.append ( "\r\n\tnumGetStandardEventStatusRegister: " + numGetStandardEventStatusRegister );
		}
		if (numSetStandardEventStatusRegister != 0) {
	    	returnBuffer.append ( "\r\n\tnumSetStandardEventStatusRegister: " + numSetStandardEventStatusRegister );
		}
		if (numGetScopeStatus != 0) {
	    	returnBuffer.append ( "\r\n\tnumGetScopeStatus: " + numGetScopeStatus );
		}
		if (numSetScopeStatus != 0) {
	    	returnBuffer.append ( "\r\n\tnumSetScopeStatus: " + numSetScopeStatus );
		}
		if (numGetIOStatus != 0) {
	    	returnBuffer.append ( "\r\n\tnumGetIOStatus: " + numGetIOStatus );
		}
		if (numSetIOStatus != 0) {
	    	returnBuffer.append ( "\r\n\tnumSetIOStatus: " + numSetIOStatus );
		}
		if (numClearScopeStatus != 0) {
	    	returnBuffer.append ( "\r\n\tnumClearScopeStatus: " + numClearScopeStatus );
		}
		if (numReportScopeStatus != 0) {
	    	returnBuffer.append ( "\r\n\tnumReportScopeStatus: " + numReportScopeStatus );
		}
		if (numReportStatistics != 0) {
	    	returnBuffer.append ( "\r\n\tnumReportStatistics: " + numReportStatistics );
		}
		returnBuffer.append ( "\r\n" );

		return (returnBuffer.toString ());
	}
}
