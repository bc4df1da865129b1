/*
 * Pools readings from the Qpm processors into arrays indexed by house, where the row number comes
 * from looking up the first four characters of each device name in houseMap. The set methods pick
 * a column range by the name's suffix, scale the raw readings, and store them; the get methods
 * copy or hand back rows and summaries for display. Apart from houseMap and circuitStatus, the
 * arrays and the house index are static, so every instance reads and writes the same pool. Rows 0
 * to 23 are the 24 houses; rows 24 and 25 serve the two extra prefixes mapped in the constructor.
 */
package gov.velvetro.controls.applications.TevQpm;

import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Hashtable;

/* TevQpmData.java
 * This is a data pool for 24 tev Qpm processors.
 */

public class TevQpmData {


   // SN yields  2**-9 amps per count
   private double didtScaleFactor = -Math.pow(5.,6.)/Math.pow(2.,9.);

   /**
    * Divisors that turn raw counts into stored values; for example resVoltScaleFactor is
    * 3*15625/32/10 = 146.484375, so a raw 1464.84375 is stored as 10.0.
    */
   private double resVoltScaleFactor = 3.*Math.pow(5.,6.)/Math.pow(2.,5.)/10.;
   private double indScaleFactor = 3.*Math.pow(2.,17.)/5000.;
   private double rloiScaleFactor = 3.*Math.pow(5.,3.)/Math.pow(2.,6.);
    // samplesPerSec is used to compute average Current
   private int samplesPerSec = 60;

   /**
    * One feedback event word per row, written by EVNT readings and combined by getfbEvents().
    */
   private static int[] fbEvents = new int[26];
 
   private double [][] circuitStatus = new double[25][9];
   /**
    * Per row, columns 0 to 39 hold lead voltage arrays from QPLV and QPLX readings and settings,
    * and column 40 holds the QPCR current that getLeadSummaryData divides by.
    */
   private static double [][] leadData = new double[26][41];
   /**
    * Six HFU status values per row, copied from RTDT readings at offsets 42 to 47.
    */
   private static final double [][] hfuStatus = new double[26][6];
   public Hashtable<String,Integer> houseMap = new Hashtable<String,Integer>();

   public synchronized void setQpmData(WhatDaq device, double result) {
      String source = device.getDeviceName(); // this must be the Qpm handled (eg T:QA...
      String key = source.substring(0,4); // String [T:QA]
      // An unknown four-character prefix makes get return null, and unboxing it into the int field
      // throws NullPointerException; house is shared with every other setter.
      house =  houseMap.get(key);

      if (source.endsWith("CBPR") ) {
         // CBPR is divided by the 60 samples per second to give the average, so 1200 becomes 20.
         data[house][70] =  result/samplesPerSec;
      }

      if (source.endsWith("QPCR") ) {
         data[house][71] =  result;
         leadData[house][40] =  result;
      }

      if (source.endsWith("DITA") ) {
         data[house][74] =  result/didtScaleFactor;
      }

      if (source.endsWith("RLOI") ) {
         data[house][102] =  result/rloiScaleFactor;
      }

      if (source.endsWith("STTS") ) {
         data[house][103] =  result;
      }

      if (source.endsWith("CBCL") ) {
         data[house][120] =  result;
      }

      if (source.endsWith("EVNT") ) {
         // The event reading arrives as a double and is truncated to an int bit word.
         fbEvents[house] =  new Double(result).intValue();
      }
   }

   public synchronized void setQpmStatusData(WhatDaq device, int status) {
      String source = device.getDeviceName(); // this must be the Qpm handled (eg T:QA...
      String key = source.substring(0,4); // String [T:QA]
      house =  houseMap.get(key);
   }

   private static int house ;
   /**
    * Copies setting arrays unscaled into fixed column offsets, starting at 40, 93 and 113 in data
    * and at 24 and 4 in leadData, so results must end before column 121 or 41.
    */
   public void setQpmSetData(WhatDaq device, double[] results) {
      String source = device.getNameString(); // this must be the Qpm handled (eg T:QA...
      String key = source.substring(0,4); // String [T:QA]
      house =  houseMap.get(key);
      if (source.endsWith("INDT")) {
         for (int i=0; i<results.length;i++) {
            data[house][i+40] = results[i];
         }
      }
      if (source.endsWith("STEM")) {
         for (int i=0; i<results.length;i++) {
            data[house][i+93] = results[i];
         }
      }
       
      if (source.endsWith("VGLM")) {
         for (int i=0; i<results.length;i++) {
            data[house][i+113] = results[i];
         }
      }
       
      if (source.endsWith("QPLX")) {
         for (int i=0; i<results.length;i++) {
            leadData[house][i+24] = results[i];
         }
      }
       
      if (source.endsWith("QPLV")) {
         for (int i=0; i<results.length;i++) {
            leadData[house][i+4] = results[i];
         }
      }
   }

   public synchronized void setQpmReadData(WhatDaq device, double[] results) {
      String source = device.getDeviceName(); // this must be the Qpm handled (eg T:QA...
      String key = source.substring(0,4); // String [T:QA]
      house =  houseMap.get(key);

      // RTDT is the only block that checks for null; it needs at least 62 values, since it reads
      // offsets 42 to 61.
      if (source.endsWith("RTDT") && results != null) {
         for (int i=0; i<6; i++) {
            hfuStatus[house][i] = results[i+42];
         }
         for (int i=0; i<10; i++) {
            data[house][i+30] = results[i+48]/resVoltScaleFactor;
         }
         for (int i=0; i<2; i++) {
            data[house][i+72] = results[i+60]/didtScaleFactor;
         }
      }

      if (source.endsWith("DRV")) {
         for (int i=0; i<10; i++) {
            if (i<5) {
               data[house][i+0] =  results[i]/resVoltScaleFactor;
               data[house][i+10] =  results[i+10]/resVoltScaleFactor;
               data[house][i+20] =  results[i+20]/resVoltScaleFactor;
            }
            else {
               // The second five values are stored reversed: i=5 goes to column 9 and i=9 to
               // column 5, and likewise 19 down to 15 and 29 down to 25.
               data[house][9+(5-i)] =  results[i]/resVoltScaleFactor;
               data[house][19+(5-i)] =  results[i+10]/resVoltScaleFactor;
               data[house][29+(5-i)] =  results[i+20]/resVoltScaleFactor;
            }
         }
      }

      if (source.endsWith("VQRT")) {
         for (int i=0; i<10; i++) {
            if (i<5) {
               data[house][i+60] =  results[i]/resVoltScaleFactor;
               data[house][i+50] =  results[i+10]/resVoltScaleFactor;
            }
            else {
              // Same reversal: i=5 to 9 fill columns 69 down to 65 and 59 down to 55.
              data[house][69+(5-i)] =  results[i]/resVoltScaleFactor;
              data[house][59+(5-i)] =  results[i+10]/resVoltScaleFactor;
            }
         }
      }

      if (source.endsWith("QPLV")) {
         for (int i=0; i<results.length;i++) {
            leadData[house][i] = results[i];
         }
      }
       
      if (source.endsWith("QPLX")) {
         for (int i=0; i<results.length;i++) {
            leadData[house][i+8] = results[i];
         }
      }

      
      if (source.endsWith("INDT")) {
         for (int i=0; i<results.length; i++) {
            if (i<results.length/2) {
               data[house][i+40] =  results[i]/indScaleFactor;
            }
            else {
               // The second half is stored reversed from column 49: with 10 values, half is 5, so
               // i=5 lands in column 49 and i=9 in column 45.
               data[house][49+(results.length/2-i)] =  results[i]/indScaleFactor;
            }
         }
      }

      if (source.endsWith("SYST")) {
         for (int i=0; i<results.length; i++) {
            if (i<5 ) {
               data[house][i+92] =  results[i];
            }
            else {
               // With 10 values, i=5 to 9 fill columns 101 down to 97, after the first five have
               // filled columns 92 to 96.
               data[house][101+(5-i)] =  results[i];
            }
         }
      }

      if (source.endsWith("STAT")) {
         for (int i=0; i<results.length; i++) {
               // STAT fills columns from 75 upward; getStatus reads nine of them and getHWLStatus
               // tests column 78.
               data[house][i+75] =  results[i];
         }
      }
   }
   public static double[] getHfuStatus(int circuit) {
      return(hfuStatus[circuit]);
   }

   /**
    * Joins houses sector*4 to sector*4+3, 41 values each, into 164 values; sector 2 gives houses
    * 8–11. leadData has 26 rows, so sector must be 0 to 5.
    */
   public double[] getLeadData(int sector) {
      double[] sectorData = new double[164];
      for (int j=0; j<4; j++) {
         for (int i=0; i<41; i++) {
            sectorData[i+41*j] = leadData[sector*4+j][i];
         }
      }
      return(sectorData);
   }

   public synchronized double[][] getCellVoltsSummaryData() {
      // Only rows 0 to 23 and columns 30 to 39, the cell voltages filled by RTDT, are copied.
      double[][] summary = new double[24][10];
      for (int i=0; i<24; i++) {
         for (int j=30; j<40; j++) {
            summary[i][j-30] =  data[i][j];
         }
      }
      return(summary);
   }
   
   public synchronized double[][] getResVoltsSummaryData() {
      // Hands back the static array itself, so callers see and can change the live values.
      return(data);
   }
   
   public static double[] getLeadSummaryData() {
      double[] summary = new double[50];
      int j=0;
      for (int i=0; i<24; i++) {
         // QPCR = leadData[i][40]
         if (leadData[i][40] >= 1) {
            // Lead voltage per unit of current with the sign flipped: 0.002 over 2000 gives
            // 0.002*-1e6/2000 = -1.
            summary[j] = leadData[i][0]*-1e6/leadData[i][40];
            summary[j+1] = leadData[i][1]*-1e6/leadData[i][40];
            j += 2;
         }
         else {
            // A house below 1 writes a zero but does not advance j, so the next qualifying house
            // overwrites it and the results stay packed; 24 pairs fill 48 of the 50 slots.
            summary[j] = 0;
         }
      }
      return(summary);
   }
   
   /**
    * Reads columns 75 to 83, the first nine values of a STAT reading.
    */
   public  double[] getStatus(int house) {
      double[] status = new double[9];
      for (int i=0; i<status.length; i++) {
         status[i] = data[house][i+75];
      }
      return(status);
   }

   // HWL stoppage is bits 12 and 13 of index 78
   public boolean[] getHWLStatus() {
      boolean[] badHouse = new boolean[24];
      for (int i=0; i<24; i++) {
         // 0x1000 = bit 12 , 0x2000 = bit 13
         if ((new Double(data[i][78]).intValue() & 0x3000) != 0) {
            badHouse[i] = true;
         }
         else {
            badHouse[i] = false;
         }
      }
      return(badHouse);
   }
   
   // HWL stoppage is bits 12 and 13 of index 78
   public int getHWLStatus(int circuit) {
         // 0x1000 = bit 12 , 0x2000 = bit 13
         return(new Double(data[circuit][78]).intValue() & 0x3000);
   }
	 
   public int getEvents(int circuit) {
         return(new Double(circuitStatus[circuit][0]).intValue() );      
   }

   public synchronized double[] getQpmData(int house) {
         int q = house;
      // Returns the live row, not a copy.
      return(data[q]);
   }

   public int getfbEvents(int house) {
      return(fbEvents[house]);
   }
   
   // bitwise OR of the feedback events of all houses
   public int getfbEvents() {
      int all = 0;
      for (int i=0; i<24; i++) {
         all |= fbEvents[i];
      }
      return(all);
   }

   private static double[][] data = new double[26][121];


   public TevQpmData() {
      // Each house index from 0 to 23 is reached through a T:Q prefix, a T: sector prefix and a
      // two-character form.
      houseMap.put("T:QA", new Integer(0));
      houseMap.put("T:A1", new Integer(0));
      houseMap.put("A1", new Integer(0));
      houseMap.put("T:QB", new Integer(1));
      houseMap.put("T:A2", new Integer(1));
      houseMap.put("A2", new Integer(1));
      houseMap.put("T:QC", new Integer(2));
      houseMap.put("T:A3", new Integer(2));
      houseMap.put("A3", new Integer(2));
      houseMap.put("T:QD", new Integer(3));
      houseMap.put("T:A4", new Integer(3));
      houseMap.put("A4", new Integer(3));
      houseMap.put("T:QE", new Integer(4));
      houseMap.put("T:B1", new Integer(4));
      houseMap.put("B1", new Integer(4));
      houseMap.put("T:QF", new Integer(5));
      houseMap.put("T:B2", new Integer(5));
      houseMap.put("B2", new Integer(5));
      houseMap.put("T:QG", new Integer(6));
      houseMap.put("T:B3", new Integer(6));
      houseMap.put("B3", new Integer(6));
      houseMap.put("T:QH", new Integer(7));
      houseMap.put("T:B4", new Integer(7));
      houseMap.put("B4", new Integer(7));
      houseMap.put("T:QI", new Integer(8));
      houseMap.put("T:C1", new Integer(8));
      houseMap.put("C1", new Integer(8));
      houseMap.put("T:QJ", new Integer(9));
      houseMap.put("T:C2", new Integer(9));
      houseMap.put("C2", new Integer(9));
      houseMap.put("T:QK", new Integer(10));
      houseMap.put("T:C3", new Integer(10));
      houseMap.put("C3", new Integer(10));
      houseMap.put("T:QL", new Integer(11));
      houseMap.put("T:C4", new Integer(11));
      houseMap.put("C4", new Integer(11));
      houseMap.put("T:QM", new Integer(12));
      houseMap.put("T:D1", new Integer(12));
      houseMap.put("D1", new Integer(12));
      houseMap.put("T:QN", new Integer(13));
      houseMap.put("T:D2", new Integer(13));
      houseMap.put("D2", new Integer(13));
      houseMap.put("T:QO", new Integer(14));
      houseMap.put("T:D3", new Integer(14));
      houseMap.put("D3", new Integer(14));
      houseMap.put("T:QP", new Integer(15));
      houseMap.put("T:D4", new Integer(15));
      houseMap.put("D4", new Integer(15));
      houseMap.put("T:QQ", new Integer(16));
      houseMap.put("T:E1", new Integer(16));
      houseMap.put("E1", new Integer(16));
      houseMap.put("T:QR", new Integer(17));
      houseMap.put("T:E2", new Integer(17));
      houseMap.put("E2", new Integer(17));
      houseMap.put("T:QS", new Integer(18));
      houseMap.put("T:E3", new Integer(18));
      houseMap.put("E3", new Integer(18));
      houseMap.put("T:QT", new Integer(19));
      houseMap.put("T:E4", new Integer(19));
      houseMap.put("E4", new Integer(19));
      houseMap.put("T:QU", new Integer(20));
      houseMap.put("T:F1", new Integer(20));
      houseMap.put("F1", new Integer(20));
      houseMap.put("T:QV", new Integer(21));
      houseMap.put("T:F2", new Integer(21));
      houseMap.put("F2", new Integer(21));
      houseMap.put("T:QW", new Integer(22));
      houseMap.put("T:F3", new Integer(22));
      houseMap.put("F3", new Integer(22));
      houseMap.put("T:QX", new Integer(23));
      houseMap.put("T:F4", new Integer(23));
      houseMap.put("F4", new Integer(23));
      // The two extra prefixes use rows 24 and 25, which the summary methods never include because
      // they loop over rows 0 to 23 only.
      houseMap.put("T:TA", new Integer(24));
      houseMap.put("T:TM", new Integer(25));
}  
}
