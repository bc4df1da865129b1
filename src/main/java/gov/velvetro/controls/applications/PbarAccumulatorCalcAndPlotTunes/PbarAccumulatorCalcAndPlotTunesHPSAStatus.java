package gov.velvetro.controls.applications.PbarAccumulatorCalcAndPlotTunes;

/**
 * This object is subclassed from <code>Object</code>. It is intended to retain all
 * the functionality needed for a scope status bit parser. Can this be done without
 * class level static variables?
 *
 */
public final class PbarAccumulatorCalcAndPlotTunesHPSAStatus{

  /**
   * These registers are static, so every status object in the program shares one set of values.
   */
  private static int sbr = 0;
  private static int sesr = 0;
  private static int scopeStatus = 0;

  // scope Message Available bit
  private static final int MAV_MASK = 0x1000;
  // scope ESB - Event Status Bit - Standard Event Status Reg is summarized in the SBR
  // e.g., there has been a status that should be investigated in the SESR
  private static final int ESB_MASK = 0x2000;
  // scope OPC - Operation Complete bit
  private static final int OPC_MASK = 0x01;
  // scope QYE - Query Error bit
  private static final int QYE_MASK = 0x04;
  // scope Device Dependent Error bit
  private static final int DDE_MASK = 0x08;
  // scope Execution Error bit
  private static final int EXE_MASK = 0x10;
  // scope Command Error bit
  private static final int CME_MASK = 0x20;
  // scope Power On bit
  private static final int PON_MASK = 0x80;
  //scop I/O status bit
  private static final int IO_MASK = 0x10000;


  /**
   * Returns Status byte register for scope.
   */
  public int getStatusByteRegister(){
    return sbr;
  }

  /**
   * Sets status byte resgister for scope. Parameter is sum of all status bits set.
   */
  public void setStatusByteRegister(int sbr){
    PbarAccumulatorCalcAndPlotTunesHPSAStatus.sbr = sbr;
    this.setScopeStatus();

    // Reports only when a nonzero value is written.
    if (sbr != 0) reportScopeStatus();
  }

  /**
   * Returns Standard Event Status Register for scope.
   */
  public int getStandardEventStatusRegister(){
    return sesr;
  }

  /**
   * Sets Standard Event Status Register for scope. Parameter is sum of all status bits set.
   */
  public void setStandardEventStatusRegister(int sesr){
    PbarAccumulatorCalcAndPlotTunesHPSAStatus.sesr = sesr;
    this.setScopeStatus();

    if (sesr != 0) reportScopeStatus();
  }

  /**
   * Returns the local scope status (int), with the sbr shifted above the sesr
   * (sesr in the low byte). Checks are done with a bitwise AND of the status
   * value and the bit mask for the status of interest.
   *
   */
  public int getScopeStatus() {

        return scopeStatus;
  }

  /**
   * Sets a local scope status (int) from the sbr and sesr, with the sbr shifted
   * above the sesr (sesr in the low byte).
   *
   */
  private void setScopeStatus() {

        // SBR goes into bits 8 to 15 and SESR into bits 0 to 7, e.g. sbr 0x30 and sesr 0x04 give
        // 0x3004, reported as ESB, MAV and QYE. Recomputing here drops any I/O bit set earlier.
        scopeStatus = sbr<<8;
        scopeStatus |= sesr;
  }

  /**
   * Gets a local scope I/O status only. Same as
   * scopeStatus & 0x10000
   */
  public int getIOStatus(){
    return scopeStatus & IO_MASK;
  }

  /**
   * Sets the local scope I/O error status. Used when the GPIB interface has an
   * error in communicating with the scope.
   */
  public void setIOStatus(){
    // The I/O bit sits above both registers. It stays until clearScopeStatus or the next register
    // setter call.
    scopeStatus |= IO_MASK;
    reportScopeStatus();
  }

  /**
  * Clears a local scope status (int).
  */
  public void clearScopeStatus() {
    scopeStatus = 0;
  }

  /**
   * Report results of scope status.
   */
  private void reportScopeStatus() {
    StringBuffer errorMessage = new StringBuffer("Scope Status: ");

    // The masks test the combined value. MAV and ESB are SBR bits 0x10 and 0x20 shifted up by 8,
    // the others are SESR bits, and I/O is bit 16.
    if((ESB_MASK & scopeStatus) == ESB_MASK)
      errorMessage.append( "ESB - Event Status Bit set!");
    if((MAV_MASK & scopeStatus) == MAV_MASK){
      errorMessage.append( " - MAV - Message Available!");
      // Besides logging, this sets the control class's static messageAvailableFlag whenever MAV is
      // present.
      PbarAccumulatorCalcAndPlotTunesHPSAControl.messageAvailableFlag = true; //alert that a message is waiting
    }
    if((OPC_MASK & scopeStatus) == OPC_MASK)
      errorMessage.append( " - OPC - Operation Complete");
    if((QYE_MASK & scopeStatus) == QYE_MASK)
      errorMessage.append( " - QYE - Query error!");
    if((DDE_MASK & scopeStatus) == DDE_MASK)
      errorMessage.append( " - DDE - Device error!");
    if((EXE_MASK & scopeStatus) == EXE_MASK)
      errorMessage.append( " - EXE - Execution error!");
    if((CME_MASK & scopeStatus) == CME_MASK)
      errorMessage.append( " - CME - Command error!");
    if((PON_MASK & scopeStatus) == PON_MASK)
      errorMessage.append( " - PON - Power on");
    if((IO_MASK & scopeStatus) == IO_MASK)
      errorMessage.append( " - I/O error!");

    System.err.println(errorMessage.toString());
  }

}
