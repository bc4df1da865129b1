/*
 * Drives one GPIB spectrum analyzer, found by node and address, by writing text commands and
 * reading replies through this object's own reading callback. The callback stores each reply in
 * readingResult and rawReadingResult, and every caller takes those fields right after read
 * returns, so callers depend on the callback having run by then. hpSAGetSweepWaveform sends a
 * trace request, splits the reply at carriage returns into up to 1001 values, then queries centre
 * frequency and span to build frequency and value pairs. Failed writes set the I/O bit in a status
 * object. The debug flag, message flag and frequency step are static, so all instances share them.
 */
package gov.velvetro.controls.applications.PbarAccumulatorCalcAndPlotTunes;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.gpib.GPIBInstrument;
import gov.velvetro.controls.daq.gpib.GPIBReadingCallback;
import gov.velvetro.controls.daq.util.AcnetException;

import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * This object is the control method class for HP Spectrum Analyzers.
 *
 *
 * It implements the <code>GPIBReadingCallback</code> interface.<BR><BR>
 *
 */
public final class PbarAccumulatorCalcAndPlotTunesHPSAControl implements GPIBReadingCallback {


  DaqUser user;
  private String node = new String();
  private int address;

  /**
   * The status class keeps its registers in static fields, so I/O error bits set here are shared
   * by every control instance; hpSAGetStatus reads them back.
   */
  private PbarAccumulatorCalcAndPlotTunesHPSAStatus scopeStatus = null;

  /**
   * Set only by a successful constructor; every method that writes or reads dereferences it.
   */
  private GPIBInstrument gpibInstrumentReference = null;
  /**
   * Holds the last reply from the callback; after an error it holds text such as "Error: 0xffff"
   * rather than instrument data.
   */
  private String readingResult = new String();
  /**
   * Null after a failed reading, which the sweep method checks to abort.
   */
  private byte[] rawReadingResult = null;
  private int gpibWriteStatus;
  private String scopeDataBuffer = new String();
  private byte[] scopeDataRaw = null;
  private Hashtable verticalScalingInfo = new Hashtable();

  /**
   * Result of the most recent sweep, also returned to the caller.
   */
  private double[][] scaledWaveformDataPoints = (double[][])null;
  private double[][] rawWaveformDataPoints = (double[][])null;
  /**
   * One text value per trace point, filled up to the number of carriage-return-terminated lines
   * received.
   */
  private String[] waveFormDataStrings=null;
  /**
   * Text replies to CF? and SP?; they are parsed as numbers and divided by 1e6 to give MHz.
   */
  private String centralFrequency=null;
  private String frequencySpan=null;


  private static int channel = 0;

  /**
   * Gates all debug console output; static, so setClassBugs affects every instance.
   */
  private static boolean classBugs = false;

  /**
   * This boolean is set when the message available bit is the SBR, so we know
   * we have a message to handle.
   */
  public static boolean messageAvailableFlag = false;

  /**
   * Frequency step (MHz) between trace points, set by hpSAGetSweepWaveform().
   */
  public static double scopeXIncrement = 0.0;


  /**
   * The constructor
   *
   * @param node
   * @param address
   * @param user
   * @param readTraceDataOnly
   */
  public PbarAccumulatorCalcAndPlotTunesHPSAControl(String node, int address, DaqUser user, boolean readTraceDataOnly) {
    // Stays 0 on the read-only path so the common check below treats it as success.
    int status = 0;

    scopeStatus = new PbarAccumulatorCalcAndPlotTunesHPSAStatus();

    // The two paths differ in the third GPIBInstrument constructor argument: true through
    // hpSAInitialize, false here.
    if (!readTraceDataOnly) {
        status = hpSAInitialize(node, address, user);
    } else {
        /**
         * this is called when the trace data should be read only.
         */

        try {

          String instrumentDeviceName = new String();
          instrumentDeviceName = GPIBInstrument.getGPIBInstrumentDeviceName(node, address);

          if (classBugs) {
            System.out.println("Instrument Device Name = " + instrumentDeviceName);
          }

          gpibInstrumentReference = new GPIBInstrument(instrumentDeviceName, user, false);
        }  catch (AcnetException ex) {
          System.err.println("Error initializing oscilloscope at node: " + node + " , address: " + address
              + " @ " + timeStamper());
          ex.printStackTrace();
          // Leaves node, address and the instrument reference unset when the device lookup or
          // construction fails.
          return;
        }
        this.node = node;
        this.address = address;
    } // end else for reading trace data only...
    // status is nonzero only when the full initialization failed
    if(status == 0) {
      this.node = node;
      this.address = address;
    } else {
      System.err.println("Error initializing oscilloscope at node: " + node + " , address: " + address
          + " @ " + timeStamper());
    }
  }

  /**
   * This method is the implementation of the GPIBReadingCallback
   * interface
   */
  @Override
  public void reading (GPIBInstrument instrument, int error, String reading,
       byte[] rawReading, Date timestamp) {
    if (classBugs) {
        System.out.println("TDS reading, error: " + error + ", reading: " + reading
                + ", readLen: " + reading.length() + ", rawReading: " + rawReading
                + ", rawLen: " + rawReading.length);
    }

    // An error code of 0 means the read succeeded.
    if (0==error) {
      readingResult = reading;
      rawReadingResult = rawReading;
      if (classBugs) {
       System.out.println("Reading: " + reading + " @ " + timeStamper());
      }
    } else {
      // Masks to the low 16 bits before formatting, so an error of -1 is shown as "Error: 0xffff".
      readingResult = "Error: 0x" + Integer.toHexString(error&0xffff);
      rawReadingResult = null;

      System.err.println("GPIB reading: " + readingResult);
      // A failure to look up the verbose text is ignored, so the callback does not throw from this
      // lookup.
      try {
        String info = AcnetError.errorCodeToVerboseText(error);
        System.out.println(info);
      } catch (Exception ex) {}

    }
  }

  public void hpSAGetInstrumentID() {
    if (classBugs) {
        System.out.println("ID? @ " + timeStamper());
    }

    // The reply, up to 200 bytes, lands in readingResult through the callback; this method does
    // not return it.
    gpibWriteStatus = gpibInstrumentReference.write("ID?");
    if (gpibWriteStatus != 0) {
      System.out.println("gpibInstrumentReference.write(ID?) error @ " + timeStamper());
      scopeStatus.setIOStatus(); // set the I/O error in status reg.
      return;
    }

    try {
      gpibInstrumentReference.read(this, 200, true);
    } catch (Exception e) {
      System.err.println("hpSAGetInstrumentID() " + e);
      System.err.println("readLen: " + readingResult.length()
        + ", readingResult: " + readingResult);
      e.printStackTrace();
    }
 }

  /**
   * Returns 0 on success and 1 when the write fails, after setting the I/O status bit.
   */
  public int hpSASendScopeCommand(String scopeCommand) {
    if (classBugs) {
        System.out.println("hpSASendScopeCommand() " + scopeCommand + " @ " + timeStamper());
    }

    gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
    if (gpibWriteStatus != 0) {
      System.err.println("gpibInstrumentReference.write() error in hpSASendScopeCommand() command: "
      + scopeCommand + " @ " + timeStamper());
      scopeStatus.setIOStatus(); // set the I/O error in status reg.
      return 1;
    }
    return 0;
  }

  /**
   * Returns null if the write fails, an empty string if the read throws, and otherwise
   * readingResult, which may be callback error text.
   */
  public String hpSASendQueryCommand(String scopeCommand) {

    String instrumentReply = new String();

    if (classBugs) {
        System.out.println("hpSASendQueryCommand() " + scopeCommand + " @ " + timeStamper());
    }

    gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
    if (gpibWriteStatus != 0) {
      System.err.println("gpibInstrumentReference.write() error in hpSASendQueryCommand() command: "
      + scopeCommand + " @ " + timeStamper());
      scopeStatus.setIOStatus(); // set the I/O error in status reg.
      return null;
    }

    try {
      gpibInstrumentReference.read(this, 200, true);
      instrumentReply = readingResult;
    } catch (Exception e) {
      System.err.println("hpSASendQueryCommand() error " + e);
      System.err.println("readLen: " + readingResult.length()
          + ", readingResult: " + readingResult);
      e.printStackTrace();
   }

    return instrumentReply;
  }

  private void getInstrumentErrorMessages(){

    // Cleared before the query so a later status report can set it again.
    messageAvailableFlag = false;

    System.out.println("*EVQty?... @ "
       + timeStamper());

    gpibWriteStatus = gpibInstrumentReference.write("EVQty?");
    if (gpibWriteStatus != 0) {
      System.err.println("gpibInstrumentReference.write(EVQty?) error @ "
          + timeStamper());
      scopeStatus.setIOStatus(); // set the I/O error in status reg.
      return;
    }

    gpibInstrumentReference.read(this, 1024, true);
    // Throws NumberFormatException if the reply is not plain integer text, for example callback
    // error text.
    Integer messageCount = new Integer(readingResult);
    Integer.getInteger(readingResult);
    int intMessageCount = messageCount.intValue();

  }

  /**
   * Formats the current time with the default locale's date and time style for log messages.
   */
  public static String timeStamper(){
    Date date = new Date();

    return DateFormat.getDateTimeInstance().format(date);
  }

  /* private methods... */

  private int hpSAInitialize(String node, int address, DaqUser user){

     String instrumentDeviceName = new String();

     if (classBugs) {
       System.out.println("hpSAInitialize()");
     }

      // Returns -1 when lookup or construction fails so the constructor logs the error; otherwise
      // returns 0.
      try {
        instrumentDeviceName = GPIBInstrument.getGPIBInstrumentDeviceName(node, address);

        if (classBugs) {
          System.out.println("Instrument Device Name = "
          + instrumentDeviceName);
        }

        gpibInstrumentReference = new GPIBInstrument(instrumentDeviceName, user, true);
      }  catch (AcnetException ex) {
          ex.printStackTrace();
          return -1;
      }

      if (classBugs) {
        System.out.println("hpSA oscilloscope at " + node
                + " and address " + address + " is initialized"
          + " @ " + timeStamper());
      }
      return 0;

    }

  /**
   * Will return a double[n][2] (x, y) of the sweep trace, one row per point read.
   *
   * @param trace
   * @return double[][] where [][0] are the frequencies (MHz), [][1] are
   * the trace values
   */
  public double[][] hpSAGetSweepWaveform(int trace) {

    String scopeCommand = new String();

    if (classBugs) {
      System.out.println("hpSAReadChannel()");
    }

    // Valid traces are 0, 1 and 2, matching Trace_A to Trace_C.
    if((trace < 0) || (trace > 2)) {
      System.err.println("ERROR: call to hpSAReadChannel() method - trace number invalid! " + channel
        + " @ " + timeStamper());
      return (double [][])null;
    }

    // Builds the trace letter from the index: trace 1 gives "O3; TB".
    scopeCommand = "O3; T" + (char)('A' + trace);

    // Caps the parse at 1001 points; any further lines are ignored.
    int numberOfPoints=1001;
    waveFormDataStrings = new String[numberOfPoints];

    int nFpoint = 0;
    // send the scope commands to the instrument
         gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
        if (gpibWriteStatus != 0) {
          System.err.println("gpibInstrumentReference.write() error" + scopeCommand
                + " @ " + timeStamper());
          scopeStatus.setIOStatus(); // set the I/O error in status reg.
          return (double [][])null;
        }

        if(classBugs){
           System.out.println(" x    y");
        }
        // read data returned from scope.
        int nBytesRequested=9010;     //10 bytes for header
          gpibInstrumentReference.read(this, nBytesRequested, true);
          scopeDataBuffer = readingResult;
          scopeDataRaw = rawReadingResult;
          String testString = new String("");
          // Null means the callback reported an error, so there is no data to parse.
          if (scopeDataRaw == null) {
            return (double [][])null;
          }
        // Collects bytes into a value until byte 13, stores it, then skips the following byte. For
        // "-12.5\r\n-13.0\r\n" this yields "-12.5" and "-13.0". Trailing text with no carriage
        // return is dropped.
        for (int i=0; i<nBytesRequested && i<scopeDataRaw.length;i++)
          {
            if (nFpoint<numberOfPoints){
              if (scopeDataRaw[i]!=13) {
                testString = testString + (char)scopeDataRaw[i];
              }
              else{
                if(classBugs){
                  System.out.println(nFpoint+ " " + testString);
                }
                waveFormDataStrings[nFpoint] = testString;
                testString = new String("");
                i++;
                nFpoint++;
              }
            }
          }
          //read center freq
          scopeCommand = "CF?";
          gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
          if (gpibWriteStatus != 0) {
            System.err.println("gpibInstrumentReference.write() error" + scopeCommand
                  + " @ " + timeStamper());
            scopeStatus.setIOStatus(); // set the I/O error in status reg.
            return (double [][])null;
          }
          //read back center frerq
          int nBytesRequested1=20;
          gpibInstrumentReference.read(this, nBytesRequested1, true);
          scopeDataBuffer = readingResult;
          scopeDataRaw = rawReadingResult;
          if (scopeDataRaw == null) {
            return (double [][])null;
          }
          String testString1 = new String("");
          // Keeps only the last carriage-return-terminated line. If none arrives within 20 bytes,
          // centralFrequency keeps its earlier value, which is null on the first call, so the
          // parse below throws.
          for (int i=0; i<nBytesRequested1 && i<scopeDataRaw.length;i++)
          {
              if (scopeDataRaw[i]!=13) {
                testString1 = testString1 + (char)scopeDataRaw[i];
              }
              else{
                if(classBugs){
                  System.out.println(testString1);
                }
                centralFrequency = testString1;
                i++;
              }

          }

          //read frequency span
          scopeCommand = "SP?";
          gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
          if (gpibWriteStatus != 0) {
            System.err.println("gpibInstrumentReference.write() error" + scopeCommand
                  + " @ " + timeStamper());
            scopeStatus.setIOStatus(); // set the I/O error in status reg.
            return (double [][])null;
          }
          //read back frequency span
          int nBytesRequested2=20;
          gpibInstrumentReference.read(this, nBytesRequested2, true);
          scopeDataBuffer = readingResult;
          scopeDataRaw = rawReadingResult;
          if (scopeDataRaw == null) {
            return (double [][])null;
          }
          String testString2 = new String("");
          // Same splitting as the centre-frequency reply, storing the last terminated line in
          // frequencySpan.
          for (int i=0; i<nBytesRequested2 && i<scopeDataRaw.length;i++)
          {
              if (scopeDataRaw[i]!=13) {
                testString2 = testString2 + (char)scopeDataRaw[i];
              }
              else{
                if(classBugs){
                  System.out.println(testString2);
                }
                frequencySpan = testString2;
                i++;
              }

          }
          //compute center, start, and stop frequencies
          Double freqDouble = new Double(centralFrequency);
          double centerFreq=freqDouble;
          freqDouble = new Double(frequencySpan);
          double freqSpan=freqDouble;

          double freqStart = centerFreq-(freqSpan/2);
          double freqStop = centerFreq+(freqSpan/2);

          System.out.println ("frequency range "+ freqSpan +" "+ centerFreq+" "+freqStart+" "+freqStop);

          // Sized by the points actually parsed, which can be fewer than 1001.
          scaledWaveformDataPoints = new double[nFpoint][2];
          rawWaveformDataPoints = new double [nFpoint][2];
          // Divides the span into 1000 steps, since 1001 points have 1000 gaps, and converts to
          // MHz. A span of 1.0E5 gives 1.0E-4 MHz per step, so x runs from 1.95 to 2.05 MHz.
          scopeXIncrement=freqSpan/1000.0/1000000.0;
          double horizontalTime = freqStart/1000000.0;

          for (int ii=0; ii < nFpoint; ii++){
            // If a value fails to parse, its x is already set and its y stays 0.0; the loop
            // continues with the next point.
            try{
	              //scale the x values
                scaledWaveformDataPoints[ii][0] = horizontalTime;
                horizontalTime = horizontalTime + scopeXIncrement;
                Double stringDouble = new Double(waveFormDataStrings[ii]);
                scaledWaveformDataPoints[ii][1] =  stringDouble;


            } catch(Exception e) {
              System.err.println(e.toString());
              e.printStackTrace();
              System.err.println("numberOfDataPoints: " + nFpoint);
            }
          } // end trace data stuff...
      return scaledWaveformDataPoints;
  }

  /**
   * Returns the <code>int</code> value of the scope status.
   */
  public int hpSAGetStatus() {
    // Combines the shared status byte and event registers with any I/O error bit.
    return scopeStatus.getScopeStatus();
  }

  /**
   * Turns debug printing on or off for all instances at once.
   */
  public static void setClassBugs(boolean onOff) {
    classBugs = onOff;
  }

  public static boolean isClassBugs() {
    return classBugs;
  }

  @Override
  public String toString () {
      StringBuffer returnBuffer = new StringBuffer();
      // The text uses the node and address as set by the constructor, which stay at their defaults
      // if initialization failed.
      returnBuffer.append("Tektronix hpSA scope at node location: " + node + ", address: " + address);
      return returnBuffer.toString();
  }

}
