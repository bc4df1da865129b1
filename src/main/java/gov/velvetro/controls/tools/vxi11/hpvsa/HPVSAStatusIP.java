package gov.velvetro.controls.tools.vxi11.hpvsa;

/**
 *  This clas represents the status registers of the HPVSA scope.
**/

public final class HPVSAStatusIP {

   /**
    * All register state is static, so every instance reads and writes the same registers and
    * counters.
    */
   private static int sbr = 0;              // Status Byte Register

   private static int sesr = 0;             // Standard Event Status Register

   private static int scopeStatus = 0;      // Scope Status    

   /**
    * These are bit masks into scopeStatus. MAV and ESB are status byte bits 4 and 5 shifted up by
    * 8 (1<<12, 1<<13), and the others are event status bits 0 to 7, unshifted.
    */
   private static final int MAV_MASK = 4096;
   private static final int ESB_MASK = 8192;

   private static final int OPC_MASK = 1;
   private static final int QYE_MASK = 4;
   private static final int DDE_MASK = 8;
   private static final int EXE_MASK = 16;
   private static final int CME_MASK = 32;
   private static final int PON_MASK = 128;
   
   // Reporting status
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
   *  Constructor
   **/
   public HPVSAStatusIP() {
      // An instance holds no state of its own, so constructing one only bumps the shared counter.
      numConstructor++;
   }


   /**
   *  Returns the value of the variable representing the 
   *  status byte register
   *
   *  @return  Value of type int representing the status byte register.
   *
   */
   public int getStatusByteRegister() {
      numGetStatusByteRegister++;
      return sbr;
   }


   /**
   *  Sets the value of the status byte register.
   *  
   *  @param  makeoverSBR  value that is to be placed in the status byte register.
   *
   */
   public void setStatusByteRegister(int makeoverSBR) {
      numSetStatusByteRegister++;
      sbr = makeoverSBR;
      // scopeStatus is rebuilt from both registers, which drops an I/O bit set earlier by
      // setIOStatus.
      setScopeStatus();
      // A zero value updates state silently, while any nonzero value prints a report and may raise
      // the MAV flag.
      if (makeoverSBR != 0) {
         reportScopeStatus();
      }
   }


   /**
   *  Returns the value of the variable representing the standard 
   *  event status register
   *
   *  @return  Value of type int representing the standard event status register.
   *
   */
   public int getStandardEventStatusRegister() {
      numGetStandardEventStatusRegister++;
      return sesr;
   }


   /**
   *  Sets the value of the standard event status register.
   *  
   *  @param  makeoverSESR  value that is to be placed in the standard event status
   *                        register.
   *
   */
   public void setStandardEventStatusRegister(int makeoverSESR) {
      numSetStandardEventStatusRegister++;
      sesr = makeoverSESR;
      setScopeStatus();
      // As for the status byte, only a nonzero value triggers a report.
      if (makeoverSESR != 0) {
         reportScopeStatus();
      }
   }


   /**
   *  Returns the value representing the scope status.
   *
   *  @return  Returns the value of the scopeStatus variable representing
   *           the scope status.
   *
   */
   public int getScopeStatus() {
      numGetScopeStatus++;
      return scopeStatus;
   }

    
   /**
   *  Sets the status of the scopeStatus variable to indicate the current scope 
   *  status.
   *
   */
   private void setScopeStatus() {
      numSetScopeStatus++;
      // SBR goes in bits 8-15 and SESR in bits 0-7. For example, sbr 16 and sesr 32 give 4096|32 =
      // 4128, reported as MAV and CME. SESR bits above 7 would land in SBR positions.
      scopeStatus = sbr << 8;
      scopeStatus |= sesr;   
   }


   /**
   *  Returns if there was an I/O problem.
   *  
   *  @return  Returns 0 if no I/O problem and the I/O mask if there is an 
   *           I/O problem.
   */
   public int getIOStatus() {
      numGetIOStatus++;
      // This returns 0 or 65536, not 0 or 1, so test it against zero.
      return scopeStatus & IO_MASK;
   }

    
   // If an I/O problem has occurred, let status variable know by setting the
   // IO_MASK of the status variable. If one of the status bits has a value of 1, 
   // then one or more of these errors occurred. 
   private static final int IO_MASK = 65536;
    

   /**
   *  Sets the IO_MASK of the scopeStatus variable.
   *       
   */
   public void setIOStatus() {
      numSetIOStatus++;
      // Bit 16 sits above both registers, so it stays until clearScopeStatus or the next register
      // set rebuilds scopeStatus.
      scopeStatus |= IO_MASK;
      reportScopeStatus();
   }


   /**
   *  Clears the scope status.
   */
   public void clearScopeStatus() {
      numClearScopeStatus++;
      // Only the combined value is cleared. sbr and sesr keep their values and come back on the
      // next register set.
      scopeStatus = 0;
   }
    
    
   /** 
   *  Displays the scope status.
   *
   */
   private void reportScopeStatus() {
      numReportScopeStatus++;
      StringBuffer buffer = new StringBuffer("Scope Status: ");
        
      if ((scopeStatus & ESB_MASK) == ESB_MASK) { 
         buffer.append("ESB - Event Status Bit set!");
      }
      if ((scopeStatus & MAV_MASK) == MAV_MASK) { 
         buffer.append(" - MAV - Message Available!");
         // This sets a flag in HPVSAControlIP as a side effect, and nothing in this class resets
         // it.
         HPVSAControlIP.messageAvailableFlag = true;
      }
      if ((scopeStatus & OPC_MASK) == OPC_MASK) { 
         buffer.append(" - OPC - Operation Complete"); 
      }
      if ((scopeStatus & QYE_MASK) == QYE_MASK) { 
         buffer.append(" - QYE - Query error!"); 
      }
      if ((scopeStatus & DDE_MASK) == DDE_MASK) { 
         buffer.append(" - DDE - Device error!"); 
      }
      if ((scopeStatus & EXE_MASK) == EXE_MASK) { 
         buffer.append(" - EXE - Execution error!"); 
      }
      if ((scopeStatus & CME_MASK) == CME_MASK) { 
         buffer.append(" - CME - Command error!"); 
      }
      if ((scopeStatus & PON_MASK) == PON_MASK) { 
         buffer.append(" - PON - Power on"); 
      }
      if ((scopeStatus & IO_MASK) == IO_MASK) { 
         buffer.append(" - I/O error!"); 
      }
      // The report always goes to standard error, even when no masked bit is set.
      System.err.println(buffer.toString());
        
   } // end reportScopeStatus()


   /** 
   *  Reports statistics collected
   *
   *  @return  statistics
   */
   public static String reportStatistics() {
      // The call is counted before the buffer is built, so numReportStatistics always appears.
      numReportStatistics++;
      StringBuffer buffer = new StringBuffer();
      buffer.append("\r\nHPVSAStatusIP:");
      // Counters still at zero are left out of the report.
      if (numConstructor != 0) {
         buffer.append("\r\n\tnumConstructor: " + numConstructor);
      }
      if (numGetStatusByteRegister != 0) {
         buffer.append("\r\n\tnumGetStatusByteRegister: " + numGetStatusByteRegister);
      }
      if (numSetStatusByteRegister != 0) {
         buffer.append("\r\n\tnumSetStatusByteRegister: " + numSetStatusByteRegister);
      }
      if (numGetStandardEventStatusRegister != 0) {
         buffer.append("\r\n\tnumGetStandardEventStatusRegister: " + numGetStandardEventStatusRegister);
      }
      if (numSetStandardEventStatusRegister != 0) {
         buffer.append("\r\n\tnumSetStandardEventStatusRegister: " + numSetStandardEventStatusRegister);
      }
      if (numGetScopeStatus != 0) {
         buffer.append("\r\n\tnumGetScopeStatus: " + numGetScopeStatus);
      }
      if (numSetScopeStatus != 0) {
         buffer.append("\r\n\tnumSetScopeStatus: " + numSetScopeStatus);
      }
      if (numGetIOStatus != 0) {
         buffer.append("\r\n\tnumGetIOStatus: " + numGetIOStatus);
      }
      if (numSetIOStatus != 0) {
         buffer.append("\r\n\tnumSetIOStatus: " + numSetIOStatus);
      }
      if (numClearScopeStatus != 0) {
         buffer.append("\r\n\tnumClearScopeStatus: " + numClearScopeStatus);
      }
      if (numReportScopeStatus != 0) {
         buffer.append("\r\n\tnumReportScopeStatus: " + numReportScopeStatus);
      }
      if (numReportStatistics != 0) {
         buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
      }
      buffer.append("\r\n");
      return buffer.toString();
   }

} // end class HPVSAStatusIP
