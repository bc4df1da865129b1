package gov.velvetro.controls.tools.scopes;

/**
 * This class handles the scope specific status codes from the registers by setting
 * <br> bits when service requests have been sent to one or more status params.
 */
public final class TDS3xxxScopeStatus {

	// 8 bit register where bit 6 indicates a service request that can be
	// checked through serial polling ie: '*STB?'
	private static int sbr =0;
	
	// Event status register status byte.
	private static int sesr = 0;
	
	// Current Scope Status 
	private static int scopeStatus = 0;
	
	// bit 2x12  message available, data is ready
	private static final int MAV_MASK = (0x1<<12);
	
	// bit 2x13  Event Status Bit 
	private static final int ESB_MASK = (0x1<<13);
	
	// bit 2x0  Operation Complete 
	private static final int OPC_MASK = (0x1<<0);  // 1 
	
	// bit 2x2 Query Error, attempt to get data while none available
	private static final int QYE_MASK = (0x1<<2);  // 4  
	
	// bit 2x3 Device Error, query unterminated
	private static final int DDE_MASK = (0x1<<3);  // 8
	
	// bit 2x4 Execution Error, limit ecxeeded or internal fault
	private static final int EXE_MASK = (0x1<<4); // 16
	
	// bit 2x5 Command error
	private static final int CME_MASK = (0x1<<5); // 32
	
	// bit 2x7 Power On signal, scope just powered on or reset
	private static final int PON_MASK = (0x1<<7); // 128
	
	// used to indicate when IO Errors happens, not on Tek TDS3xxx Scope
	private static final int IO_MASK = (0x1<<16); // 65536
	
	
	/**
	 * Get the current value of the Status Byte register.
	 *
	 * @return <b> int </b> decimal value of the contents of the Status Byte Register
	 */
	public int getStatusByteRegister() {
		// Register fields are static, so every instance reads and writes the same status.
		return sbr;
	}
	
	/**
	 * Set the current value of the Status Byte register.  This will be the value returned
	 * from an <br> <b> '*STB?' </b> serial poll.
	 * 
	 * @param statusByteRegister value of the Status Byte register
	 */
	public void setStatusByteRegister(int statusByteRegister) {
		// The combined status is rebuilt before reporting, so the report shows the new value.
		// Rebuilding drops any I/O bit set earlier.
		sbr = statusByteRegister;
		setScopeStatus();
		// A zero register value is stored but not reported.
		if (statusByteRegister != 0 )
			reportScopeStatus();
	}
	
	/**
	 * Get the current value of the Event Status register.  This will be the value returned
	 * from an <br> <b> '*ESR?' </b> query.
	 * 
	 * @return <b> int </b> decimal value of the contents of the Standard Event Status Register
	 */
	public int getStandardEventStatusRegister() {
		return sesr;
	}
	
	/**
	 * Set the current value of the Standard Event Status register
	 * 
	 * @param ese value of the Standard Event Status Register
	 */
	public void setStandardEventStatusRegister(int ese) {
		sesr = ese;
		setScopeStatus();
		if (ese != 0 )
			reportScopeStatus();
	}
	
	
	/**
	 * @return the current scope status - Status Byte register shifted by 8 bits
	 * <br> combined with the Event Status register
	 */
	public int getScopeStatus() {
		return scopeStatus;
	}
	
	// set the current scope status
	private void setScopeStatus()  {
		// The status byte moves to the high byte and the event register fills the low byte.
		// Example: sbr 0x10 becomes 0x1000, the MAV bit. sbr 0x20 becomes 0x2000, the ESB bit.
		scopeStatus = (sbr << 8);
		scopeStatus |= sesr;
	}
	
	
	/**
	 * @return the I/O error bit if an I/O error occured, else 0
	 */
	public int getIOStatus() {
		return scopeStatus & IO_MASK;
	}
	
	/**
	 * Set the I/O Error bit mask if an error occurs.
	 * 
	 */
	public void setIOStatus() {
		// Bit 16 is above the 16 bits built from the two registers, so it never collides with
		// them.
		scopeStatus |= IO_MASK;
		reportScopeStatus();
	}
	
	/**
	 * Clears the whole scope status.
	 */
	public void clearScopeStatus() {
		// Only the combined value is cleared. sbr and sesr keep their values, and the next setter
		// rebuilds from them.
		scopeStatus = 0;
	}
	
	private void reportScopeStatus() {
		// check them all and set the message
		StringBuffer sb = new StringBuffer();
		sb.append("Scope Status: ");
		
		if ((scopeStatus & ESB_MASK) == ESB_MASK)
			sb.append("ESB - Event Status Bit set!");
		
		if ((scopeStatus & MAV_MASK) == MAV_MASK) {
			sb.append(" - MAV - Message Available!"); 			
            // Side effect: sets the shared flag in TDS3xxxScopeControl. This class only ever sets
            // it to true.
            TDS3xxxScopeControl.messageAvailableFlag = true;
		}
		
		if ((scopeStatus & OPC_MASK) == OPC_MASK)
			sb.append(" - OPC - Operation Complete");
		
		if ((scopeStatus & QYE_MASK) == QYE_MASK)
			sb.append(" - QYE - Query error!");
		
		if ((scopeStatus & DDE_MASK) == DDE_MASK)
			sb.append(" - DDE - Device error!");
		
		if ((scopeStatus & EXE_MASK) == EXE_MASK)
			sb.append(" - EXE - Execution error!");
		
		if ((scopeStatus & CME_MASK) == CME_MASK)
			sb.append(" - CME - Command error!");
		
		if ((scopeStatus & PON_MASK) == PON_MASK)
			sb.append(" - PON - Power on");
		
		if ((scopeStatus & IO_MASK) == IO_MASK)
			sb.append(" - I/O error!");
		
		System.err.println(sb.toString());
	}
		
}
