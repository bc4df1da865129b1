/*
 * Holds the fixed fields of the header that leads each network datagram: four 16-bit values, an
 * 8-byte facility signature, then two more 16-bit values, 20 bytes in all. The stream constructor
 * reads these fields in that order, and push writes them back in the same order, so the two must
 * change together. The nested Statistics class keeps running figures in static fields that all
 * headers share.
 */
package gov.velvetro.controls.daq.events;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AcnetIPHeader {

  /**
   * Stream values are read as unsigned 16-bit numbers and then narrowed to short, so wire values
   * above 32767 appear negative; for example, 65535 becomes -1.
   */
  short hdrver, hdrlen, hdrtc, facver, factc, tba;
  String facsig;
  private static final boolean debug = false;
  private static final boolean statistics = false;

  /**
   * This static buffer is reused by every stream-built header to receive the 8 signature bytes
   * before they are turned into facsig.
   */
  private static byte [] facility = new byte[8];

  public static final int FC_STATES_MULTICAST = 1;
  public static final int FC_EVENTS_2007_MULTICAST = 5;
  public static final int FC_EVENTS_2008_MULTICAST = 6;

  public static boolean classBugs = false;

  // Two different constructors:
  // 1: given all the values
  // 2: given a DataInputStream (from a network IP udp datastream)

  public AcnetIPHeader(short hdrvers, short hdrlen, short hdrtypecode, short
      facilityversion, String facilitysig, short facilitytypecode, short tba) {
    hdrver = hdrvers;
    this.hdrlen = hdrlen;
    hdrtc = hdrtypecode;
    facver = facilityversion;
    facsig = new String(facilitysig);
    factc = facilitytypecode;
    this.tba = tba;
  }

  public AcnetIPHeader(DataInputStream d_i_s) throws IOException {
    hdrver = (short) d_i_s.readUnsignedShort();
    hdrlen = (short) d_i_s.readUnsignedShort();
    hdrtc = (short) d_i_s.readUnsignedShort();
    facver = (short) d_i_s.readUnsignedShort();
    d_i_s.read(facility);
    // The signature is decoded with the platform default charset from the whole 8-byte buffer, so
    // any padding bytes stay in the string.
    facsig = new String(facility);
    factc = (short) d_i_s.readUnsignedShort();
    tba = (short) d_i_s.readUnsignedShort();
  }

  public String toString() {
    return "--AcnetIPHeader--\r\n\thdrver:\t" + hdrver + "\r\n\thdrlen:\t" +
        hdrlen + "\r\n\thdrtc: \t" + hdrtc + "\r\n\tfacver:\t" + facver +
        "\r\n\tfacsig:\t" + facsig + "\r\n\ttba:   \t" + tba; }

  /**
   * Only the facility type code is replaced; every other field keeps its value.
   */
  public void setAcnetIPHeader(short fact) {
    factc = fact;
  }

  public short getFacilityTypecode() {
    return factc;
  }
  public String getFacilitySignature() {
    return facsig;
  }
  public short getFacilityVersion() {
    return facver;
  }

  public void push(DataOutputStream d_o_s) {
    try {
      d_o_s.writeShort(hdrver);
      d_o_s.writeShort(hdrlen);
      d_o_s.writeShort(hdrtc);
      d_o_s.writeShort(facver);
      // Exactly 8 signature bytes are written to keep the 20-byte layout; any exception here is
      // swallowed by the empty catch, so callers get no sign of a partial write.
      d_o_s.write(facsig.getBytes(), 0, 8);
      d_o_s.writeShort(factc);
      d_o_s.writeShort(tba);
    } catch (Exception e) {}
  }

/**
 * Returns the class bug state<br>
 * <br>
 * @return The state of the class bugs
*/

public static boolean isClassBugs() {
  return classBugs;
}

/**
 * Used to set or reset the class bugs<br>
 * <br>
 * @param classBugs True turns class bugs on, False turns it off
*/

public static void setClassBugs(boolean classBugs) {
  AcnetIPHeader.classBugs = classBugs;
}

  static final class Statistics {
    static final boolean print = false;
    static long millis = System.currentTimeMillis();
    static long numHeaders = 0;
    static long avgHdrLength = 0;
    static int lastHdrVersion = 0;
    static int lastHdrTypeCode = 0;
    static int lastVersion = 0;
    static String lastFacSig;
    private Statistics() { }
    static final void addHeader(AcnetIPHeader h) {
      numHeaders++;
      if(avgHdrLength > 0) {
        // Each new length is blended half and half with the prior value rather than averaged over
        // all headers; for example, a prior value of 20 and a new one of 30 give 25, and integer
        // division drops any fraction.
        avgHdrLength = (avgHdrLength + h.hdrlen) / 2;
      }
      else {
        avgHdrLength = h.hdrlen;
      }
      lastHdrVersion = h.hdrver;
      lastHdrTypeCode = h.hdrtc;
      lastVersion = h.facver;
      lastFacSig = h.facsig;
    }

    static final String stats() {
      return new String("AcnetIPMulticastStatistics: \r\n\t" +
          "# of hdrs received  :\t" + numHeaders + "\r\n\tavg hdr length" +
          "      :\t" + avgHdrLength + "\r\n\tlast hdr version    :\t" +
          lastHdrVersion + "\r\n\tlast hdr type code  :\t" + lastHdrTypeCode +
          "\r\n\tlast hdr fac version:\t" + lastVersion + "\r\n\tlast hdr " +
          "signature  :\t" + lastFacSig);
    }

    public String toString() {
      return stats();
    }
  }

}
