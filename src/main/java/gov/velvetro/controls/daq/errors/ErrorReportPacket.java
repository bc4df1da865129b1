/*
 * Holds one reported error and formats it for display. toString splits dipi as ClientReport does:
 * di from the low 24 bits, pi from bits 24-29, and the setting flag from bit 30. The error shows
 * as unsigned 16-bit hex.
 */
package gov.velvetro.controls.daq.errors;

public class
ErrorReportPacket
{
  int dipi;
  short error;
  int count;
  static int numReportStatistics = 0;

  public ErrorReportPacket(int dipi, short error, int count) {
    this.dipi = dipi;
    this.error = error;
    this.count = count;
  }
  
  public String toString() {
    String x = "ErrorReportPacket" +
      ", di = " + (dipi & 0xffffff) +
      ", pi = " + ((dipi & 0x3f000000) >> 24) +
      ", error = 0x" + Integer.toHexString(error & 0xFFFF) +
      ", count = " + count;
    if ((dipi & 0x40000000) != 0) {
      x += ", on a setting";
    }
    return x;
  }
  
  static public String reportStatistics() {
    numReportStatistics++;
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("\r\n" + "ErrorReportPacket:");
    // The counter is incremented just above, so this line always prints.
    if (numReportStatistics != 0) {
      stringBuffer.append("\r\n" + "\t" + "numReportStatistics: " + numReportStatistics);
    }
    stringBuffer.append("\r\n");
    return stringBuffer.toString();
  }
}
