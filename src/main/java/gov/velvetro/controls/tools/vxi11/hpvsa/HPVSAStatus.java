/*
 * Keeps an instrument status byte and standard event status register and folds them into one
 * combined value, with an extra I/O error bit above both. Setting either register rebuilds the
 * combined value and prints a decoded report when the new register value is nonzero. All register
 * state is static, so every instance reads and changes the same values.
 */
package gov.velvetro.controls.tools.vxi11.hpvsa;

//==============================================================================
public final class HPVSAStatus {
	/**
	 * Static call counters, printed by reportStatistics when nonzero.
	 */
	static int numConstructor = 0;	
	static int numGetStatusByteRegister = 0;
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
	 * Static registers shared by all instances; a set on one object is seen by every other.
	 */
	private static int sbr = 0;
	private static int sesr = 0;
	//status byte register shifted up 8 bits, ORed with the standard event status register and the I/O error bit
	private static int scopeStatus = 0;
	
	//bits as masks 
	private static final int MAV_MASK =  0x1000;//MessageAvailableMask
	/**
	 * Like MAV_MASK, this is a status byte bit (0x20) moved up 8 bits. The event masks below sit
	 * in the low byte, and IO_MASK sits above both.
	 */
	private static final int ESB_MASK =  0x2000;
	private static final int OPC_MASK =  0x1;
	private static final int QYE_MASK =  0x4;
	private static final int DDE_MASK =  0x8;
	private static final int EXE_MASK =  0x10;
	private static final int CME_MASK =  0x20;
	private static final int PON_MASK =  0x80;
	/**
	 * Bit 16, above the status byte that setScopeStatus shifts into bits 8 to 15.
	 */
	private static final int IO_MASK =  0x10000;
	
	//constructor
	public HPVSAStatus() {
		numConstructor++;
	}// end constructor
	    
	public int getStatusByteRegister() {
		numGetStatusByteRegister++;
		return HPVSAStatus.sbr;
	}
	    
	/**
	 * Rebuilds the combined value after storing, then reports only if the new byte is nonzero.
	 */
	public void setStatusByteRegister(int sbr) {
		numSetStatusByteRegister++;
		HPVSAStatus.sbr = sbr;
		setScopeStatus();
		if (sbr != 0) reportScopeStatus();
	}
	    
	public int getStandardEventStatusRegister() {
		numGetStandardEventStatusRegister++;
		return HPVSAStatus.sesr;
	}
	    
	public void setStandardEventStatusRegister(int sesr) {
		numSetStandardEventStatusRegister++;
		HPVSAStatus.sesr = sesr;
		setScopeStatus();
		if (sesr != 0) reportScopeStatus();
	}
	    
	public int getScopeStatus() {
		numGetScopeStatus++;
		return HPVSAStatus.scopeStatus;
	}
	
	private void setScopeStatus() {
		numSetScopeStatus++;
		// For example, sbr 0x30 and sesr 0x24 combine to 0x3024, which sets ESB, MAV, QYE and CME.
		// Rebuilding this way drops an I/O bit that setIOStatus added earlier.
		HPVSAStatus.scopeStatus = HPVSAStatus.sbr << 8;
		HPVSAStatus.scopeStatus |= HPVSAStatus.sesr;
	}
	    
	public int getIOStatus() {
		numGetIOStatus++;
		// Returns 0x10000 when the I/O bit is set and 0 otherwise.
		return HPVSAStatus.scopeStatus & IO_MASK;
	}
	    
	public void setIOStatus() {
		numSetIOStatus++;
		// Adds the I/O bit without touching sbr or sesr, and always reports.
		HPVSAStatus.scopeStatus |= IO_MASK;
		reportScopeStatus();
	}
	    
	public void clearScopeStatus() {
		numClearScopeStatus++;
		// Zeros only the combined value; sbr and sesr keep their values and come back on the next
		// set call.
		HPVSAStatus.scopeStatus = 0x00000;
	}
	    
	private void reportScopeStatus() {  
		// Each set bit appends its label to one line printed on standard error; a combined value
		// of 0 prints just the prefix.
		numReportScopeStatus++;
		StringBuffer returnString = new StringBuffer("Scope Status: ");  
		if((HPVSAStatus.scopeStatus & ESB_MASK) == ESB_MASK){
			returnString.append("ESB - Event Status Bit set!");
		} 
		if((HPVSAStatus.scopeStatus & MAV_MASK) == MAV_MASK) { 
			returnString.append(" - MAV - Message Available!");
	  		// Also sets the static flag on HPVSAControl whenever the MAV bit is present.
	  		HPVSAControl.messageAvailableFlag = true;
		}
	  	if((HPVSAStatus.scopeStatus & OPC_MASK) == OPC_MASK) {
			returnString.append(" - OPC - Operation Complete");
	  	}
	  	if((HPVSAStatus.scopeStatus & QYE_MASK) == QYE_MASK){
			returnString.append(" - QYE - Query error!");
		}
		if((HPVSAStatus.scopeStatus & DDE_MASK) == DDE_MASK){
			returnString.append(" - DDE - Device error!");
		}
		if((HPVSAStatus.scopeStatus & EXE_MASK) == EXE_MASK){
			returnString.append(" - EXE - Execution error!");
		}
		if((HPVSAStatus.scopeStatus & CME_MASK) == CME_MASK){
			returnString.append(" - CME - Command error!");
		}
		if((HPVSAStatus.scopeStatus & PON_MASK) == PON_MASK){
			returnString.append(" - PON - Power on");
		}
      	if((HPVSAStatus.scopeStatus & IO_MASK) == IO_MASK) {
      		returnString.append(" - I/O error!");
	  	}
	  	System.err.println(returnString.toString());
	}//end reportScopeStatus method
    
	/**
	 * Same CRLF report layout as the other class, listing only counters that are nonzero.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nHPVSAStatus:");
    	
		if(numConstructor != 0) {
    		sb.append("\r\n\tnumConstructor: " + numConstructor);
    	}
		if(numGetStatusByteRegister != 0) {
    		sb.append("\r\n\tnumGetStatusByteRegister: " + numGetStatusByteRegister);
    	}
		if(numSetStatusByteRegister != 0) {
    		sb.append("\r\n\tnumSetStatusByteRegister: " + numSetStatusByteRegister);
    	}
		if(numGetStandardEventStatusRegister != 0) {
    		sb.append("\r\n\tnumGetStandardEventStatusRegister: " + numGetStandardEventStatusRegister);
    	}
		if(numSetStandardEventStatusRegister != 0) {
    		sb.append("\r\n\tnumSetStandardEventStatusRegister: " + numSetStandardEventStatusRegister);
    	}
		if(numGetScopeStatus != 0) {
    		sb.append("\r\n\tnumGetScopeStatus: " + numGetScopeStatus);
    	}
		if(numSetScopeStatus != 0) {
    		sb.append("\r\n\tnumSetScopeStatus: " + numSetScopeStatus);
    	}
		if(numGetIOStatus != 0) {
    		sb.append("\r\n\tnumGetIOStatus: " + numGetIOStatus);
    	}
		if(numSetIOStatus != 0) {
    		sb.append("\r\n\tnumSetIOStatus: " + numSetIOStatus);
    	}
		if(numClearScopeStatus != 0) {
    		sb.append("\r\n\tnumClearScopeStatus: " + numClearScopeStatus);
    	}
		if(numReportScopeStatus != 0) {
    		sb.append("\r\n\tnumReportScopeStatus: " + numReportScopeStatus);
    	}
		if(numReportStatistics!= 0) {
    		sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    	}
		
		sb.append("\r\n");
		return sb.toString();
	}//end reportStatistics method   
}
//==============================================================================
