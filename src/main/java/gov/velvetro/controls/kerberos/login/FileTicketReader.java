/*
 * Reads tickets one at a time from a credential cache file opened as a FileInputStream. The first
 * readTicket() call consumes the file header: a two-byte version, an extra header block for
 * version 0x0504, and a default principal that is discarded. Byte order is inferred from four-byte
 * values through swap and swapSet, and that order then also applies to shorts and times.
 * readTicket() returns null once no bytes remain, so callers loop until they get null.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;

public class FileTicketReader extends FileInputStream implements TicketReader
{
  //
  //  members
  private int version;
  /**
   * Set once the header has been consumed, so the header is read only once per stream.
   */
  private boolean init;
  private boolean swap;
  private boolean swapSet;

  //
  //  constructor
  public FileTicketReader(File file) throws IOException
  {
    super(file);
  }

  //
  //  local methods
  private int readShort() throws IOException
  {
    int cb0 = read();
    int cb1 = read();
    // A -1 from either read() makes the OR negative, which signals end of file.
    if ((cb0 | cb1) < 0) {
      throw new EOFException();
    }
    else {
      return (swap) ? ((cb1 << 8) | cb0) : ((cb0 << 8) | cb1);
    }
  }

  private int readInt() throws IOException
  {
    int cb0 = read();
    int cb1 = read();
    int cb2 = read();
    int cb3 = read();
    if ((cb0 | cb1 | cb2 | cb3) < 0) {
      throw new EOFException();
    }
    else {
      int cbHi =  (cb2 << 8) | cb3;
      int cbLo =  (cb1 << 8) | cb0;
      // Until the order is decided, a value with exactly one zero 16-bit half fixes it. For
      // example, bytes 05 00 00 00 give cbHi 0 and cbLo 5, so swap becomes true and 5 is returned.
      // If both halves are zero or both are nonzero, the order stays undecided.
      if (!swapSet) {
        if (cbHi == 0 && cbLo != 0) {
          swap = true;
          swapSet = true;
        }
        else if (cbHi != 0 && cbLo == 0) {
          swap = false;
          swapSet = true;
        }
      }
      return (swap) ? cbLo : cbHi;
    }
  }

  private int readLong() throws IOException
  {
    int cb0 = read();
    int cb1 = read();
    int cb2 = read();
    int cb3 = read();
    if ((cb0 | cb1 | cb2 | cb3) < 0) {
      throw new EOFException();
    }
    else {
      // Combines four bytes in the current byte order.
      return (swap) ?
        ((cb3 << 24) | (cb2 << 16) | (cb1 << 8) | cb0) :
        ((cb0 << 24) | (cb1 << 16) | (cb2 << 8) | cb3);
    }
  }

  private byte[] readBytes(int length) throws IOException
  {
    byte[] buf = new byte[length];
    int off = 0;
    // Loops because read may return fewer bytes than requested.
    while(off < length)
    {
      int cb = read(buf, off, length - off);
      if (cb < 0) {
        throw new EOFException();
      }
      off += cb;
    }
    return buf;
  }

  private byte[] readBytes() throws IOException
  {
    return readBytes(readInt());
  }

  private Date readDate() throws IOException
  {
    // Stored times are in seconds, and Date expects milliseconds.
    return new Date(readLong() * 1000L);
  }

  private KerberosPrincipal readPrincipal() throws IOException
  {
    int type = 0;
    // Version 0x0501 stores no name type and counts the realm within the component count; other
    // versions count only components, hence the +1.
    if (version != 0x0501) {
      type = readInt();
    }
    int cb = readInt();
    if (version != 0x0501) {
      cb += 1;
    }
    String realm = "";
    StringBuilder sb = new StringBuilder();
    for (int ii = 0; ii < cb; ii++) {
      // The first string is the realm and the rest are joined with '/', so realm R with a and b
      // gives a/b@R.
      if (ii == 0) {
        realm = new String(readBytes());
      }
      else {
        if (ii > 1) {
          sb.append("/");
        }
        sb.append(new String(readBytes()));
      }
    }
    sb.append("@").append(realm);
    return new KerberosPrincipal(sb.toString(), type);
  }

  //
  //  implementation of TicketReader
  public KerberosTicket readTicket() throws IOException
  {
    if (available() == 0) {
      return null;
    }
    else {
      if (!init) {
        version = readShort();
        if (version == 0x0504) {
          int cb = readShort();
          readBytes(cb);
        }
        // The cache's default principal is read only to advance past it.
        readPrincipal();
        init = true;
      }
      KerberosPrincipal client = readPrincipal();
      KerberosPrincipal server = readPrincipal();
      int eType = readShort();
      // Version 0x0503 has two more bytes after the key type, and they are skipped.
      if (version == 0x0503) {
        skip(2);
      }
      byte[] secret = readBytes();
      Date authTime = readDate();
      Date startTime = readDate();
      Date endTime = readDate();
      Date renewTill = readDate();
      // One byte after the four times is skipped before the flag word.
      skip(1);
      boolean[] flags = new boolean[12];
      long bits = readLong();
      // Takes the 12 highest bits, most significant first, as flags 0 to 11.
      for (int ii = 0; ii < 12; ii++) {
        flags[ii] = ((bits & 0x80000000l) != 0);
        bits <<= 1;
      }
      int cAuths = readInt();
      for (int ii = 0; ii < cAuths; ii++) {
        skip(2);
        readBytes();
      }
      int cAddresses = readInt();
      InetAddress[] addresses = new InetAddress[cAddresses];
      for (int ii = 0; ii < cAddresses; ii++) {
        skip(2);
        byte[] rawAddress = readBytes();
        // An empty address leaves a null entry in the array.
        if (rawAddress.length != 0) {
          addresses[ii] = InetAddress.getByAddress(rawAddress);
        }
      }
      // The ticket encoding is kept, and the data block that follows it is read and discarded.
      byte[] encoding = readBytes();
      readBytes();

      return new KerberosTicket(encoding, client, server,
        secret, eType, flags, authTime, startTime, endTime, renewTill, addresses);
    }
  }
}
