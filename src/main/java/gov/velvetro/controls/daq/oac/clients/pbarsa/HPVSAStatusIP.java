/*
 * Keeps one combined scope status word built from a status byte register and a standard event
 * status register. Whenever a nonzero register is stored, or the I/O flag is raised, it prints the
 * set flags to standard error. The register and status fields are static, so every instance reads
 * and writes the same values. Storing either register rebuilds the word as the status byte shifted
 * left 8 bits, OR'd with the event register, before anything is reported. Call counters for each
 * method feed reportStatistics.
 */
package gov.velvetro.controls.daq.oac.clients.pbarsa;

/**
 * Holds the HP VSA scope's status byte and standard event status
 * registers and reports the flags set in them.
 */
public final class HPVSAStatusIP {
   /**
    * Shared by all instances; sbr and sesr are each kept until their setter is called again, and
    * scopeStatus is derived from them.
    */
   private static int sbr = 0;
   private static int sesr = 0;
   private static int scopeStatus = 0;
   
   /**
    * MAV and ESB test status byte bits 0x10 and 0x20 after the 8-bit shift; for example, sbr 0x10
    * gives scopeStatus 0x1000, which matches MAV_MASK. The other masks test event register bits in
    * the low byte.
    */
   private static final int MAV_MASK 	= 0x1000;
   private static final int ESB_MASK 	= 0x2000;
   private static final int OPC_MASK 	= 0x01;
   private static final int QYE_MASK 	= 0x04;
   private static final int DDE_MASK 	= 0x08;
   private static final int EXE_MASK 	= 0x10;
   private static final int CME_MASK 	= 0x20;
   private static final int PON_MASK    = 0x80;
   
   static int numConstructor                        	= 0;
   static int numGetStatusByteRegister              	= 0;
   static int numSetStatusByteRegister              	= 0;
   static int numGetStandardEventStatusRegister    		= 0;
   static int numSetStandardEventStatusRegister			= 0;
   static int numGetIOStatus								= 0;
   static int numGetScopeStatus								= 0;
   static int numSetScopeStatus								= 0;
   static int numSetIOStatus								= 0;
   static int numClearScopeStatus			  				= 0;
   static int numReportScopeStatus         					= 0;
   static int numReportStatistics                   	  	= 0;
      
   /**
    * Bit 16 lies above the shifted status byte (bits 8 to 15), so it does not overlap a register
    * flag as long as sbr fits in 8 bits.
    */
   private static final int IO_MASK = 0x10000;
  
   public HPVSAStatusIP(){
      numConstructor++;
   }
	
	public int getStatusByteRegister(){
	   numGetStatusByteRegister++;
		return sbr;
	}
 	
	public void setStatusByteRegister( int sbr){
	   numSetStatusByteRegister++;
		HPVSAStatusIP.sbr = sbr;
    		
    	// The word must be rebuilt before reporting so the report shows the new value; the rebuild
    	// also drops any I/O flag set earlier by setIOStatus.
    	setScopeStatus();
	   
	   // A zero register skips the report, but the combined word has still been rebuilt.
	   if ( sbr != 0 ) {
	   	reportScopeStatus();
	   }
	}
	
	public int getStandardEventStatusRegister(){
	   numGetStandardEventStatusRegister++;
		return sesr;
	}
	 	
	public void setStandardEventStatusRegister( int sesr){
      numSetStandardEventStatusRegister++;
		HPVSAStatusIP.sesr = sesr;
    	setScopeStatus();
	
		if ( sesr != 0 ) {
			reportScopeStatus();
		}
	}

	public int getScopeStatus() {
      numGetScopeStatus++;
		return scopeStatus;
	}

	private void setScopeStatus() {
      numSetScopeStatus++;
		// Example: sbr 0x30 and sesr 0x24 give 0x3024, which reports ESB, MAV, QYE and CME.
		scopeStatus = ( sbr << 8 );
		scopeStatus |= sesr;
	}
	
	public int getIOStatus() {
      numGetIOStatus++;
		return scopeStatus & IO_MASK;
	}
	
	public void setIOStatus() {
      numSetIOStatus++;
		// ORs the I/O flag onto the current word without touching sbr or sesr; the flag lasts
		// until clearScopeStatus or the next register set.
		scopeStatus |= IO_MASK;
		reportScopeStatus();
	}
		
	public void clearScopeStatus() {
      numClearScopeStatus++;
		// Only the combined word is cleared; sbr and sesr keep their values and come back on the
		// next rebuild.
		scopeStatus = 0x0;
	}

	private void reportScopeStatus() {
      numReportScopeStatus++;
		StringBuffer errorMessage = new StringBuffer( "Scope Status: " );
		
		// Each flag is tested and appended independently; the message goes to standard error and
		// nothing is returned.
		if ( (scopeStatus & ESB_MASK) == ESB_MASK ) {
			errorMessage.append( "ESB - Event Status Bit set!" );
		}
		if ( (scopeStatus & MAV_MASK) == MAV_MASK ) {
			errorMessage.append( " - MAV - Message Available!" );
			// MAV is the only flag with a side effect here; it sets a flag in HPVSAControlIP that
			// this class never clears.
			HPVSAControlIP.messageAvailableFlag = true;
		}	
		if ( (scopeStatus & OPC_MASK) == OPC_MASK ) {
			errorMessage.append( " - OPC - Operation Complete" );
		}
		if ( (scopeStatus & QYE_MASK) == QYE_MASK ) {
			errorMessage.append( " - QYE - Query error!" );
		}			
		if ( (scopeStatus & DDE_MASK) == DDE_MASK ) {
			errorMessage.append( " - DDE - Device error!" );
		}
		if ( (scopeStatus & EXE_MASK) == EXE_MASK ) {
			errorMessage.append( " - EXE - Execution error!" );
		}
		if ( (scopeStatus & CME_MASK) == CME_MASK ) {
			errorMessage.append( " - CME - Command error!" );
		}	
		if ( (scopeStatus & PON_MASK) == PON_MASK ) {
			errorMessage.append( " - PON - Power on" );
		}	
		if ( (scopeStatus & IO_MASK) == IO_MASK ) {
			errorMessage.append( " - I/O error!" );
		}	
		
		System.err.println( errorMessage.toString() );
	}
	/**
	 * Returns a report of statistics to the calling client.
	 */
	public static String reportStatistics() {
	   // Only nonzero counters are listed, one per CRLF and tab line; numSetScopeStatus counts the
	   // private rebuilds made by both register setters.
	   numReportStatistics++;
		StringBuffer returnBuffer = new StringBuffer();  
		returnBuffer.append( "\r\n" + "HPVSAStatusIP:" );      
		if( numConstructor != 0 ){
		   returnBuffer.append( "\r\n\t" + 
		      "numConstructor: " + numConstructor );
		}
		if( numGetStatusByteRegister != 0 ){
		   returnBuffer.append( "\r\n\t" + 
		      "numGetStatusByteRegister: " + numGetStatusByteRegister );
		}
		if( numSetStatusByteRegister != 0 ){
		   returnBuffer.append( "\r\n\t" + 
		      "numSetStatusByteRegister: " + numSetStatusByteRegister );
		}	
		if( numGetStandardEventStatusRegister != 0 ){
		   returnBuffer.append( "\r\n\t" + 
		      "numGetStandardEventStatusRegister: " + numGetStandardEventStatusRegister );
		}	
		if( numSetStandardEventStatusRegister != 0 ){
		   returnBuffer.append( "\r\n\t" + 
		      "numSetStandardEventStatusRegister: " + numSetStandardEventStatusRegister );
		}
		if( numGetScopeStatus != 0 ){
		   returnBuffer.append( "\r\n\t" + 
		      "numGetScopeStatus: " + numGetScopeStatus );
		}
		if( numSetScopeStatus != 0 ){
		   returnBuffer.append( "\r\n\t" + 
		      "numSetScopeStatus: " + numSetScopeStatus );
		}
		if( numGetIOStatus != 0 ){
		   returnBuffer.append( "\r\n\t" + 
		      "numGetIOStatus: " + numGetIOStatus );
		}
		if( numSetIOStatus != 0 ){
		   returnBuffer.append( "\r\n\t" + 
		      "numSetIOStatus: " + numSetIOStatus );
		}
		if( numClearScopeStatus != 0 ){
		   returnBuffer.append( "\r\n\t" + 
		      "numClearScopeStatus: " + numClearScopeStatus );
		}
		if( numReportScopeStatus != 0 ){
		   returnBuffer.append( "\r\n\t" + 
		      "numReportScopeStatus: " + numReportScopeStatus );
		}
		if( numReportStatistics != 0 ){
		   returnBuffer.append( "\r\n\t" + 
		      "numReportStatistics: " + numReportStatistics );
		}
			
		returnBuffer.append( "\r\n" );
		return returnBuffer.toString();
   }
}
