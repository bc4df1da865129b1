package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Base for messages of this protocol; subclasses write their body through
 * marshal(DataOutputStream). Every scalar goes out behind a header byte. The high nibble of that
 * byte names the kind of value: 0x10 integer, 0x30 binary, 0x40 string, 0x50 length of an array or
 * field list, 0x80 enum. For integers, the low nibble gives how many bytes follow.
 */
public abstract class Lookup_v2 implements Serializable
{
  //-------------------------------------------------------------------------
  // Types
  
  public enum DeviceState
  {
    Active,
    Deleted,
    Obsolete,
    Documented
  }
  
  //-------------------------------------------------------------------------
  // Data
  
  private static final Charset charSet = Charset.forName("ISO-8859-1");
  
  //-------------------------------------------------------------------------
  // Methods

  static DeviceState unmarshal_DeviceState(DataInputStream stream)
       throws
         IOException
  {
    long ll;

    // The range is checked before the cast so that a wide value cannot truncate into one of the
    // accepted codes.
    ll = readInt(stream, 0x80);

    if (ll < Integer.MIN_VALUE || ll > Integer.MAX_VALUE) throw new IOException("invalid enum value");

    // Only these four wire codes are accepted. Reordering or adding enum constants does not change
    // the mapping.
    switch ((int)ll)
    {
    case 30363: return DeviceState.Active;
    case 91: return DeviceState.Deleted;
    case -15819: return DeviceState.Obsolete;
    case 18656: return DeviceState.Documented;
    }

    throw new IOException("invalid enum value");
  }

  /**
   * Reads a field list: a count, then key/value pairs in any order. The count covers keys and
   * values together, which is why the loop steps by two. Keys marked in isSet are required; the
   * rest keep their default when absent. A repeated key overwrites the earlier value and sets the
   * same bit again, so it cannot make up for a missing field. Any unknown key fails the whole
   * message.
   */
  static DeviceInfo unmarshal_DeviceInfo(DataInputStream stream)
       throws
         IOException
  {
    int nn;
    int mm;
    BitSet isSet;
    DeviceInfo rvalue;

    nn = readLength(stream, 0x50);
    if (nn < 0) throw new IOException("invalid array size");

    isSet = new BitSet(7);
    rvalue = new DeviceInfo();

    for (int ii = 0; ii < nn; ii += 2)
    {
      switch (unmarshal_int16(stream))
      {
      case -32035: isSet.set(0);
                        rvalue.di = unmarshal_int32(stream);
                        break;
      case -29201: isSet.set(3);
                        rvalue.longName = unmarshal_string(stream);
                        break;
      case -28033: isSet.set(4);
                        rvalue.longDescription = unmarshal_string(stream);
                        break;
      case -27876: isSet.set(1);
                        rvalue.name = unmarshal_string(stream);
                        break;
      case -25042: isSet.set(5);
                        rvalue.state = unmarshal_DeviceState(stream);
                        break;
      case -13086: isSet.set(6);
                        rvalue.type = unmarshal_ControlSystemType(stream);
                        break;
      case -9717: mm = readLength(stream, 0x50);
                        if (mm < 0) throw new IOException("invalid array size");
                        {
                          // Capacity starts at no more than 1024 and doubles as elements arrive.
                          // An oversized count in a short message therefore fails on end of stream
                          // before any large allocation. For mm = 5000 the array grows 1024, 2048,
                          // 4096, 5000.
                          String[] family = new String[Math.min(mm, 1024)];
                          for (int aa = 0; aa < mm; ++aa)
                          {
                            if (aa == family.length)
                              family = Arrays.copyOf(family, (int)Math.min((long)mm, 2L * family.length));
                            family[aa] = unmarshal_string(stream);
                          }
                          rvalue.family = family;
                        }
                        break;
      case -9187: rvalue.reading = unmarshal_Reading(stream);
                        break;
      case -1748: isSet.set(2);
                        rvalue.description = unmarshal_string(stream);
                        break;
      case 10720: rvalue.digitalAlarm = unmarshal_DigitalAlarm(stream);
                        break;
      case 11052: rvalue.setting = unmarshal_Reading(stream);
                        break;
      case 17492: rvalue.status = unmarshal_Status(stream);
                        break;
      case 25791: rvalue.control = unmarshal_Control(stream);
                        break;
      case 27637: rvalue.analogAlarm = unmarshal_AnalogAlarm(stream);
                        break;
      default: throw new IOException("unknown field in message");
      }
    }

    if (isSet.cardinality() != 7) throw new IOException("missing required field(s)");

    return rvalue;
  }

  /**
   * Same field-list layout as DeviceInfo; all six keys are required. Keys are only unique within
   * one message type, and same-named fields reuse the same key across types.
   */
  static EpicsEntry unmarshal_EpicsEntry(DataInputStream stream)
       throws
         IOException
  {
    int nn;
    BitSet isSet;
    EpicsEntry rvalue;

    nn = readLength(stream, 0x50);
    if (nn < 0) throw new IOException("invalid array size");

    isSet = new BitSet(6);
    rvalue = new EpicsEntry();

    for (int ii = 0; ii < nn; ii += 2)
    {
      switch (unmarshal_int16(stream))
      {
      case -32035: isSet.set(0);
                        rvalue.di = unmarshal_int32(stream);
                        break;
      case -29963: isSet.set(1);
                        rvalue.pi = unmarshal_int16(stream);
                        break;
      case -23859: isSet.set(4);
                        rvalue.pv = unmarshal_string(stream);
                        break;
      case -20484: isSet.set(2);
                        rvalue.ssdn = unmarshal_binary(stream);
                        break;
      case -19923: isSet.set(3);
                        rvalue.fld = unmarshal_int32(stream);
                        break;
      case -13086: isSet.set(5);
                        rvalue.type = unmarshal_int32(stream);
                        break;
      default: throw new IOException("unknown field in message");
      }
    }

    if (isSet.cardinality() != 6) throw new IOException("missing required field(s)");

    return rvalue;
  }

  /**
   * All 54 keys are required. The bit index per key only has to be distinct, and the final count
   * must reach 54.
   */
  static NodeInfo unmarshal_NodeInfo(DataInputStream stream)
       throws
         IOException
  {
    int nn;
    BitSet isSet;
    NodeInfo rvalue;

    nn = readLength(stream, 0x50);
    if (nn < 0) throw new IOException("invalid array size");

    isSet = new BitSet(54);
    rvalue = new NodeInfo();

    for (int ii = 0; ii < nn; ii += 2)
    {
      switch (unmarshal_int16(stream))
      {
      case -31500: isSet.set(24);
                        rvalue.devnameSet = unmarshal_string(stream);
                        break;
      case -30205: isSet.set(49);
                        rvalue.softwareId = unmarshal_int32(stream);
                        break;
      case -28838: isSet.set(31);
                        rvalue.isOpenAccess = unmarshal_bool(stream);
                        break;
      case -27876: isSet.set(0);
                        rvalue.name = unmarshal_string(stream);
                        break;
      case -25120: isSet.set(12);
                        rvalue.location = unmarshal_string(stream);
                        break;
      case -19531: isSet.set(9);
                        rvalue.daqTrunk = unmarshal_int16(stream);
                        break;
      case -13086: isSet.set(4);
                        rvalue.type = unmarshal_int16(stream);
                        break;
      case -12485: isSet.set(43);
                        rvalue.areaId = unmarshal_int32(stream);
                        break;
      case -12168: isSet.set(21);
                        rvalue.bkeeperName = unmarshal_string(stream);
                        break;
      case -11455: isSet.set(27);
                        rvalue.devnameDownload = unmarshal_string(stream);
                        break;
      case -9096: isSet.set(20);
                        rvalue.bkeeperUsername = unmarshal_string(stream);
                        break;
      case -9045: isSet.set(18);
                        rvalue.bkeeperBadgeId = unmarshal_string(stream);
                        break;
      case -8458: isSet.set(32);
                        rvalue.isConsole = unmarshal_bool(stream);
                        break;
      case -7110: isSet.set(14);
                        rvalue.keeperCuid = unmarshal_int32(stream);
                        break;
      case -5936: isSet.set(15);
                        rvalue.keeperUsername = unmarshal_string(stream);
                        break;
      case -4498: isSet.set(47);
                        rvalue.opsysId = unmarshal_int32(stream);
                        break;
      case -1748: isSet.set(11);
                        rvalue.description = unmarshal_string(stream);
                        break;
      case -212: isSet.set(39);
                        rvalue.isGets32Sets32 = unmarshal_bool(stream);
                        break;
      case 4131: isSet.set(30);
                        rvalue.isFrontEnd = unmarshal_bool(stream);
                        break;
      case 4282: isSet.set(48);
                        rvalue.software = unmarshal_string(stream);
                        break;
      case 4531: isSet.set(1);
                        rvalue.trunk = unmarshal_int16(stream);
                        break;
      case 5007: isSet.set(8);
                        rvalue.ipName = unmarshal_string(stream);
                        break;
      case 5461: isSet.set(26);
                        rvalue.devnameUptime = unmarshal_string(stream);
                        break;
      case 6695: isSet.set(53);
                        rvalue.systemId = unmarshal_int32(stream);
                        break;
      case 7642: isSet.set(22);
                        rvalue.bkeeperEmail = unmarshal_string(stream);
                        break;
      case 8236: isSet.set(33);
                        rvalue.isCentral = unmarshal_bool(stream);
                        break;
      case 8697: isSet.set(45);
                        rvalue.hardwareId = unmarshal_int32(stream);
                        break;
      case 8771: isSet.set(28);
                        rvalue.devnameReboot = unmarshal_string(stream);
                        break;
      case 10306: isSet.set(37);
                        rvalue.isFtpFe = unmarshal_bool(stream);
                        break;
      case 10938: isSet.set(13);
                        rvalue.keeperBadgeId = unmarshal_string(stream);
                        break;
      case 11755: isSet.set(23);
                        rvalue.devnameRead = unmarshal_string(stream);
                        break;
      case 11823: isSet.set(38);
                        rvalue.isTclkFe = unmarshal_bool(stream);
                        break;
      case 12026: isSet.set(17);
                        rvalue.keeperEmail = unmarshal_string(stream);
                        break;
      case 12402: isSet.set(52);
                        rvalue.system = unmarshal_string(stream);
                        break;
      case 12978: isSet.set(10);
                        rvalue.daqNode = unmarshal_int16(stream);
                        break;
      case 13377: isSet.set(34);
                        rvalue.isSubordinate = unmarshal_bool(stream);
                        break;
      case 16033: isSet.set(7);
                        rvalue.altNode = unmarshal_int16(stream);
                        break;
      case 17492: isSet.set(50);
                        rvalue.status = unmarshal_string(stream);
                        break;
      case 18391: isSet.set(29);
                        rvalue.devnameVersion = unmarshal_string(stream);
                        break;
      case 19137: isSet.set(5);
                        rvalue.characteristics = unmarshal_int16(stream);
                        break;
      case 19537: isSet.set(44);
                        rvalue.hardware = unmarshal_string(stream);
                        break;
      case 19755: isSet.set(16);
                        rvalue.keeperName = unmarshal_string(stream);
                        break;
      case 20034: isSet.set(41);
                        rvalue.url = unmarshal_string(stream);
                        break;
      case 21353: isSet.set(2);
                        rvalue.node = unmarshal_int16(stream);
                        break;
      case 25197: isSet.set(3);
                        rvalue.trunkNode = unmarshal_int16(stream);
                        break;
      case 25586: isSet.set(40);
                        rvalue.subsystems = unmarshal_int16(stream);
                        break;
      case 25592: isSet.set(6);
                        rvalue.altTrunk = unmarshal_int16(stream);
                        break;
      case 25671: isSet.set(25);
                        rvalue.devnameTod = unmarshal_string(stream);
                        break;
      case 26233: isSet.set(35);
                        rvalue.isAlternate = unmarshal_bool(stream);
                        break;
      case 26491: isSet.set(42);
                        rvalue.area = unmarshal_string(stream);
                        break;
      case 27298: isSet.set(46);
                        rvalue.opsys = unmarshal_string(stream);
                        break;
      case 30163: isSet.set(19);
                        rvalue.bkeeperCuid = unmarshal_int32(stream);
                        break;
      case 31702: isSet.set(36);
                        rvalue.isAlarmer = unmarshal_bool(stream);
                        break;
      case 32091: isSet.set(51);
                        rvalue.statusId = unmarshal_int32(stream);
                        break;
      default: throw new IOException("unknown field in message");
      }
    }

    if (isSet.cardinality() != 54) throw new IOException("missing required field(s)");

    return rvalue;
  }

  static InterpolationValue unmarshal_InterpolationValue(DataInputStream stream)
       throws
         IOException
  {
    int nn;
    BitSet isSet;
    InterpolationValue rvalue;

    nn = readLength(stream, 0x50);
    if (nn < 0) throw new IOException("invalid array size");

    isSet = new BitSet(2);
    rvalue = new InterpolationValue();

    for (int ii = 0; ii < nn; ii += 2)
    {
      switch (unmarshal_int16(stream))
      {
      case -19911: isSet.set(1);
                        rvalue.common = unmarshal_double(stream);
                        break;
      case -17830: isSet.set(0);
                        rvalue.primary = unmarshal_double(stream);
                        break;
      default: throw new IOException("unknown field in message");
      }
    }

    if (isSet.cardinality() != 2) throw new IOException("missing required field(s)");

    return rvalue;
  }

  static MultifunctionTransformValue unmarshal_MultifunctionTransformValue(DataInputStream stream)
       throws
         IOException
  {
    int nn;
    int mm;
    BitSet isSet;
    MultifunctionTransformValue rvalue;

    nn = readLength(stream, 0x50);
    if (nn < 0) throw new IOException("invalid array size");

    isSet = new BitSet(6);
    rvalue = new MultifunctionTransformValue();

    for (int ii = 0; ii < nn; ii += 2)
    {
      switch (unmarshal_int16(stream))
      {
      case -30618: isSet.set(2);
                        rvalue.primaryFinal = unmarshal_double(stream);
                        break;
      case -25854: isSet.set(1);
                        rvalue.primaryInitial = unmarshal_double(stream);
                        break;
      case -14667: isSet.set(5);
                        mm = readLength(stream, 0x50);
                        if (mm < 0) throw new IOException("invalid array size");
                        {
                          // Same bounded growth as the family array in unmarshal_DeviceInfo.
                          double[] coefficients = new double[Math.min(mm, 1024)];
                          for (int cc = 0; cc < mm; ++cc)
                          {
                            if (cc == coefficients.length)
                              coefficients = Arrays.copyOf(coefficients, (int)Math.min((long)mm, 2L * coefficients.length));
                            coefficients[cc] = unmarshal_double(stream);
                          }
                          rvalue.coefficients = coefficients;
                        }
                        break;
      case -7876: isSet.set(4);
                        rvalue.commonFinal = unmarshal_double(stream);
                        break;
      case -4723: isSet.set(3);
                        rvalue.commonInitial = unmarshal_double(stream);
                        break;
      case 8556: isSet.set(0);
                        rvalue.commonTransform = unmarshal_int32(stream);
                        break;
      default: throw new IOException("unknown field in message");
      }
    }

    if (isSet.cardinality() != 6) throw new IOException("missing required field(s)");

    return rvalue;
  }

  /**
   * Arrays are written as a 0x50 length followed by each element in its own encoding.
   */
  static void marshal(DataOutputStream stream, short[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (short v_i: aa)
      marshal(stream, v_i);
  }

  static void marshal(DataOutputStream stream, double[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (double v_i: aa)
      marshal(stream, v_i);
  }

  static void marshal(DataOutputStream stream, String[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (String v_i: aa)
      marshal(stream, v_i);
  }

  static void marshal(DataOutputStream stream, EnumString[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (EnumString v_i: aa)
      marshal(stream, v_i);
  }

  static void marshal(DataOutputStream stream, ControlAttribute[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (ControlAttribute v_i: aa)
      marshal(stream, v_i);
  }

  static void marshal(DataOutputStream stream, StatusAttribute[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (StatusAttribute v_i: aa)
      marshal(stream, v_i);
  }

  static void marshal(DataOutputStream stream, BitText[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (BitText v_i: aa)
      marshal(stream, v_i);
  }

  static void marshal(DataOutputStream stream, DigitalAlarmText[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (DigitalAlarmText v_i: aa)
      marshal(stream, v_i);
  }

  static void marshal(DataOutputStream stream, EpicsEntry[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (EpicsEntry v_i: aa)
      marshal(stream, v_i);
  }

  static void marshal(DataOutputStream stream, NodeInfo[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (NodeInfo v_i: aa)
      marshal(stream, v_i);
  }

  static void marshal(DataOutputStream stream, InterpolationValue[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (InterpolationValue v_i: aa)
      marshal(stream, v_i);
  }

  static void marshal(DataOutputStream stream, MultifunctionTransformValue[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (MultifunctionTransformValue v_i: aa)
      marshal(stream, v_i);
  }

  /**
   * Writes the message body only; the "SDD" header comes from marshal(OutputStream).
   */
  abstract void marshal(DataOutputStream stream)
    throws
      IOException;

  /**
   * Uses the fewest bytes, 1 to 8, that hold the value in two's complement, big-endian. The tag's
   * low nibble is masked off and replaced by that count. Example: 100000 (0x0186A0) is past 16
   * bits, so it goes out as header tag|3, then 0x01 and 0x86A0.
   */
  static final void writeInt(DataOutputStream stream, int tag, long integer) throws IOException
  {
    if(integer >= -128L && integer <= 127L)
    {
      stream.writeByte((tag & 0xf0) | 1);
      stream.writeByte((int)integer);
    }
    else if(integer >= -32768L && integer <= 32767L)
    {
      stream.writeByte((tag & 0xf0) | 2);
      stream.writeShort((short)integer);
    }
    else if(integer >= -8388608L && integer <= 8388607L)
    {
      stream.writeByte((tag & 0xf0) | 3);
      // The top byte of the 24-bit form; the short below supplies the low 16 bits.
      stream.writeByte((int)(integer >> 16));
      stream.writeShort((short)integer);
    }
    else if(integer >= -2147483648L && integer <= 2147483647L)
    {
      stream.writeByte((tag & 0xf0) | 4);
      stream.writeInt((int)integer);
    }
    else if(integer >= -549755813888L && integer <= 549755813887L)
    {
      stream.writeByte((tag & 0xf0) | 5);
      stream.writeByte((int)(integer >> 32));
      stream.writeInt((int)integer);
    }
    else if(integer >= -140737488355328L && integer <= 140737488355327L)
    {
      stream.writeByte((tag & 0xf0) | 6);
      stream.writeByte((int)(integer >> 40));
      stream.writeByte((int)(integer >> 32));
      stream.writeInt((int)integer);
    }
    else if(integer >= -36028797018963968L && integer <= 36028797018963967L)
    {
      stream.writeByte((tag & 0xf0) | 7);
      stream.writeByte((int)(integer >> 48));
      stream.writeByte((int)(integer >> 40));
      stream.writeByte((int)(integer >> 32));
      stream.writeInt((int)integer);
    }
    else
    {
      stream.writeByte((tag & 0xf0) | 8);
      stream.writeLong(integer);
    }
  }

  /**
   * Inverse of writeInt. Only the high nibble of the header is compared with tag, and a count
   * outside 1..8 is rejected.
   */
  static final long readInt(DataInputStream stream, int tag) throws IOException
  {
    int ii;
    int nn;
    long rvalue;

    ii = stream.readByte();

    nn = ii & 0x0f;

    if(((ii & 0xf0) != (tag & 0xf0)) || nn <= 0 || nn > 8)
      throw new IOException("invalid integer for protocol");

    // The first byte is read signed so the result sign-extends; later bytes are masked to
    // unsigned. Example: -200 arrives as tag|2, 0xFF, 0x38. Then -1 << 8 gives -256, and adding
    // 0x38 (56) gives -200.
    rvalue = stream.readByte();
    for(ii = 1; ii < nn; ++ii)
      rvalue = (rvalue << 8) + (stream.readByte() & 0xff);

    return rvalue;
  }

  static final int readLength(DataInputStream stream, int tag) throws IOException
  {
    long rvalue;

    // Lengths must fit a non-negative int, so callers can size and index arrays with the result.
    rvalue = readInt(stream, tag);
    if(rvalue < 0L || rvalue > Integer.MAX_VALUE)
      throw new IOException("invalid length value for protocol");
    return (int)rvalue;
  }

  static void writeLength(DataOutputStream stream, int tag, int length) throws IOException
  {
    // Rejected here so a negative length never reaches the wire, where readLength would refuse it.
    if(length < 0) throw new IOException("invalid length value for protocol");
    Lookup_v2.writeInt(stream, tag, (long)length);
  }

  static void marshal(DataOutputStream stream, boolean bb)
       throws
         IOException
  {
    // One byte: 'q' for true and 'p' for false. unmarshal_bool accepts nothing else.
    stream.writeByte(bb ? 'q' : 'p');
  }

  static void marshal(DataOutputStream stream, short ss)
       throws
         IOException
  {
    // All integer widths share tag 0x10. The receiver's range check in unmarshal_int16 or
    // unmarshal_int32 decides the width, not the tag.
    Lookup_v2.writeInt(stream, 0x10, ss);
  }

  static void marshal(DataOutputStream stream, int ii)
       throws
         IOException
  {
    Lookup_v2.writeInt(stream, 0x10, ii);
  }

  static void marshal(DataOutputStream stream, long ll)
       throws
         IOException
  {
    Lookup_v2.writeInt(stream, 0x10, ll);
  }

  static void marshal(DataOutputStream stream, double dd)
       throws
         IOException
  {
    // A fixed 0x28 header, then the raw 8-byte IEEE bits. doubleToLongBits folds every NaN to one
    // canonical pattern.
    stream.writeByte(0x28);
    stream.writeLong(Double.doubleToLongBits(dd));
  }

  static void marshal(DataOutputStream stream, byte[] aa)
       throws
         IOException
  {
    Lookup_v2.writeLength(stream, 0x30, aa.length);
    stream.write(aa);
  }

  static void marshal(DataOutputStream stream, String ss)
       throws
         IOException
  {
    int nn;
    ByteBuffer buffer;

    // Characters outside ISO-8859-1 come out as the charset's replacement byte rather than
    // failing.
    buffer = charSet.encode(ss);
    nn = buffer.remaining();

    // The length is the encoded byte count, written before the bytes.
    Lookup_v2.writeLength(stream, 0x40, nn);

    // Heap buffers are written straight from their backing array, starting at the current
    // position; otherwise the bytes are copied out first.
    if(buffer.hasArray())
      stream.write(buffer.array(), buffer.arrayOffset() + buffer.position(), nn);
    else
    {
      byte[] aa = new byte[nn];
      buffer.get(aa);
      stream.write(aa);
    }
  }

  static boolean unmarshal_bool(DataInputStream stream)
       throws
         IOException
  {
    byte bb;

    bb = stream.readByte();

    switch(bb)
    {
    case 113: return true;
    case 112: return false;
    }

    throw new IOException("invalid bool value in message");
  }

  static short unmarshal_int16(DataInputStream stream)
       throws
         IOException
  {
    long ll;

    ll = readInt(stream, 0x10);

    // Checked before the cast so an out-of-range value fails instead of wrapping.
    if (ll < Short.MIN_VALUE || ll > Short.MAX_VALUE)
      throw new IOException("int16 value out of range");

    return (short)ll;
  }

  static int unmarshal_int32(DataInputStream stream)
       throws
         IOException
  {
    long ll;

    ll = readInt(stream, 0x10);

    if (ll < Integer.MIN_VALUE || ll > Integer.MAX_VALUE)
      throw new IOException("int32 value out of range");

    return (int)ll;
  }

  /**
   * No range check is needed: readInt never yields more than 8 bytes, which always fits a long.
   */
  static long unmarshal_int64(DataInputStream stream)
       throws
         IOException
  {
    long ll;

    ll = readInt(stream, 0x10);

    return ll;
  }

  static double unmarshal_double(DataInputStream stream)
       throws
         IOException
  {
    byte bb;

    bb = stream.readByte();

    // Only the exact 0x28 header is accepted; no other float width is read.
    if(bb == 0x28) return Double.longBitsToDouble(stream.readLong());

    throw new IOException("expecting tag for double");
  }

  static byte[] unmarshal_binary(DataInputStream stream)
       throws
         IOException
  {
    byte[] aa;

    try
    {
      // A short stream shows up as EOFException from readBytes and is reported as a bad binary
      // length.
      aa = readBytes(stream, Lookup_v2.readLength(stream, 0x30));
    }
    catch(EOFException e)
    {
      throw new IOException("invalid binary length in message");
    }

    return aa;
  }

  /**
   * Reads exactly nn bytes. The buffer starts at no more than 8192 and doubles as data arrives, so
   * a large declared length costs memory only as bytes are received. For nn = 20000 it grows 8192,
   * 16384, 20000. For nn = 0 it returns an empty array.
   */
  private static byte[] readBytes(DataInputStream stream, int nn)
       throws
         IOException
  {
    byte[] aa = new byte[Math.min(nn, 8192)];
    int count = 0;
    while(count < nn)
    {
      if(count == aa.length)
        aa = Arrays.copyOf(aa, (int)Math.min((long)nn, 2L * aa.length));
      // read may return fewer bytes than asked, so the loop continues until nn bytes are in.
      int r = stream.read(aa, count, aa.length - count);
      if(r == -1) throw new EOFException();
      count += r;
    }
    return aa;
  }

  static String unmarshal_string(DataInputStream stream)
       throws
         IOException
  {
    int nn;
    byte[] aa;

    nn = Lookup_v2.readLength(stream, 0x40); 

    // Unlike in unmarshal_binary, a short stream here propagates as the bare EOFException.
    aa = readBytes(stream, nn);

    return charSet.decode(ByteBuffer.wrap(aa)).toString();
  }

  public void marshal(OutputStream output)
    throws
      IOException
  {
    DataOutputStream stream;

    stream = new DataOutputStream(output);

    // writeBytes keeps only the low byte of each char, so the header is three bytes. The single
    // version byte 2 follows, then the body.
    stream.writeBytes("SDD");
    stream.writeByte(2);

    marshal(stream);
  }
}
