/*
 * Wraps an IP header with a second header that adds a sequence number and two lengths, read from
 * the same stream right after the IP header's 20 bytes. The stream constructor consumes both
 * headers in order, while push writes only this header's 12 bytes, so a caller must push the IP
 * header first to reproduce the stream. Every header built by the full or stream constructor is
 * passed to the nested Statistics class, whose static counters span all instances.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.acnet.AcnetMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AcnetMCHeader {

  AcnetIPHeader aIPHeader;
  short hdrver, hdrlen;
  /**
   * The sequence number is a full 32-bit int on the wire, while the other fields are 16-bit.
   */
  int seqnum;
  short seqlen, prelen;

  /**
   * When this is true, each header built by the full or stream constructor prints itself to
   * standard output.
   */
  private static boolean classBugs = false;

  private static final boolean statistics = true;

  public AcnetMCHeader(AcnetIPHeader aih, short hdrver, short hdrlen, short seqnum, short seqlen, short prelen) {
    aIPHeader = aih;
    this.hdrver = hdrver;
    this.hdrlen = hdrlen;
    this.seqnum = seqnum;
    this.seqlen = seqlen;
    this.prelen = prelen;
  if(classBugs) System.out.println(this);
    Statistics.addHeader(this);
  }

  public void setAcnetMCHeader(short seqnum, short seqlen, short prelen) {
    this.seqnum = seqnum;
    this.seqlen = seqlen;
    this.prelen = prelen;
  }


  public AcnetMCHeader(byte [] buffer, int length) {
  }


  /**
  * DataInputStream constructor.
  */

  public AcnetMCHeader(DataInputStream d_i_s) throws IOException {
    aIPHeader = new AcnetIPHeader(d_i_s);
    hdrver = (short) d_i_s.readUnsignedShort();
    hdrlen = (short) d_i_s.readUnsignedShort();
    seqnum = d_i_s.readInt();
    seqlen = (short) d_i_s.readUnsignedShort();
    prelen = (short) d_i_s.readUnsignedShort();
if(classBugs) System.out.println(this);
    Statistics.addHeader(this);
  }


  /**
  * AcnetMessage Constructor!
  */

  public AcnetMCHeader(AcnetMessage a) {
  }

  /**
   * These facility getters delegate to the enclosed IP header.
   */
  public short getFacilityTypecode() {
    return aIPHeader.getFacilityTypecode();
  }
  public String getFacilitySignature() {
    return aIPHeader.getFacilitySignature();
  }
  public short getFacilityVersion() {
    return aIPHeader.getFacilityVersion();
  }

  public void push(DataOutputStream d_o_s) {
    try {
      d_o_s.writeShort(hdrver);
      d_o_s.writeShort(hdrlen);
      d_o_s.writeInt(seqnum);
      d_o_s.writeShort(seqlen);
      d_o_s.writeShort(prelen);
    } catch(Exception e) { e.printStackTrace(); }
  }

  public int sequenceNumber() { return seqnum; }

  public String toString() {
    return new String(aIPHeader + "\r\n\t--AcnetMCHeader--\r\n\tversion:\t" + hdrver +
        "\r\n\tlength:\t" + hdrlen + "\r\n\tseqid:\t" + seqnum + "\r\n\tseqlen:\t" +
        seqlen + "\r\n\tprevlen:\t" + prelen);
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
  AcnetMCHeader.classBugs = classBugs;
}

static final class Statistics {
  static final boolean print = false;
  static long millis = System.currentTimeMillis();
  static long numHeaders = 0;
  static long numMissed = 0;
  static long lastSeqnum = 0;
  static long avgHdrLength = 0;
  static long avgSeqLength = 0;
  private Statistics() { }
  static final void addHeader(AcnetMCHeader h) {
    numHeaders++;
    // A gap is checked only once a positive sequence number has been recorded. Each break counts
    // as one miss however many numbers are skipped; for example, 5 then 9 adds one to numMissed,
    // and a repeated 5 also counts.
    if(lastSeqnum > 0) {
      if ((h.seqnum) != (lastSeqnum + 1)) {
        numMissed++;
      }
      lastSeqnum = h.seqnum;
    }
    else {
      lastSeqnum = h.seqnum;
    }
    // Both averages weight each new header half against everything before it; for example, a prior
    // value of 100 and a new one of 50 give 75.
    if(avgHdrLength > 0) {
      avgHdrLength = (avgHdrLength + h.hdrlen) / 2;
    }
    else {
        avgHdrLength = h.hdrlen;
    }
    if(avgSeqLength > 0) {
      avgSeqLength = (avgSeqLength + h.seqlen) / 2;
    }
    else {
        avgSeqLength = h.seqlen;
    }
  }

  static final String stats() {
    return new String("AcnetMulticastStatistics: \r\n\t# " +
        "of headers received:\t" + numHeaders +
        "\r\n\t# of headers missed  :\t" + numMissed +
        "\r\n\tavg header length    :\t" + avgHdrLength +
        "\r\n\tavg sequence length  :\t" + avgSeqLength);
  }

  public String toString() {
    return stats();
  }
}

}
