/*
 * Encodes and decodes the messages of a request/reply protocol to a tagged binary format, with one
 * path over DataOutputStream/DataInputStream and a parallel one over ByteBuffer. There are two
 * request kinds and two reply kinds. A message is written by marshal, which puts a three-letter
 * header and a version byte and then calls the subclass's own marshal or _marshal. That writer
 * puts a fixed prefix and hands the fields to static helpers in Request or Reply. Reading starts
 * at Request.unmarshal or Reply.unmarshal, which check the header, pick a message kind from an
 * int16 selector and rebuild the fields through the typed unmarshal_ helpers. Decoded messages
 * reach handlers through deliverTo and the Receiver interfaces.
 */
package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Base type of every message; it holds only static encoding helpers and no instance state, and
 * leaves the body layout to subclasses through the two abstract writers.
 */
public abstract class Scaling implements Serializable {
   /**
    * ISO-8859-1 maps each character up to 255 to exactly one byte, so an encoded string's byte
    * count equals its character count; Charset.encode replaces any other character with the
    * charset's replacement byte rather than failing.
    */
   private static final Charset charSet = Charset.forName("ISO-8859-1");

   public Scaling () { }

   /**
    * Returns the version of this support library.
    */
   public static final String version() { return ""; }

   /**
    * Writes this message's body after the header that marshal(OutputStream) has already written;
    * each concrete message supplies its own.
    */
   abstract void marshal(DataOutputStream out) throws IOException;
   /**
    * Writes a signed integer as one tag byte plus the fewest big-endian bytes that hold it. The
    * tag's high nibble comes from baseTag and its low nibble is the byte count, 1 to 8. For
    * example, 300 with baseTag 16 does not fit one signed byte but fits two, so it is written as
    * tag 0x12 followed by 0x01 0x2C.
    */
   static final void writeInt(DataOutputStream out, int baseTag, long i) throws IOException {
      if (i >= -128 && i <= 127) {
	 out.writeByte((baseTag & 0xf0) + 1);
         out.writeByte((int)i);
      } else if (i >= -32768 && i <= 32767) {
	 out.writeByte((baseTag & 0xf0) + 2);
         out.writeShort((int)i);
      } else if (i >= -8388608 && i <= 8388607) {
	 out.writeByte((baseTag & 0xf0) + 3);
         out.writeByte((int)(i >> 16));
         out.writeShort((int)i);
      } else if (i >= -2147483648 && i <= 2147483647) {
	 out.writeByte((baseTag & 0xf0) + 4);
         out.writeInt((int)i);
      } else if (i >= -549755813888L && i <= 549755813887L) {
	 out.writeByte((baseTag & 0xf0) + 5);
         out.writeByte((int)(i >> 32));
         out.writeInt((int)i);
      } else if (i >= -140737488355328L && i <= 140737488355327L) {
	 out.writeByte((baseTag & 0xf0) + 6);
         out.writeByte((int)(i >> 40));
         out.writeByte((int)(i >> 32));
         out.writeInt((int)i);
      } else if (i >= -36028797018963968L && i <= 36028797018963967L) {
	 out.writeByte((baseTag & 0xf0) + 7);
         out.writeByte((int)(i >> 48));
         out.writeByte((int)(i >> 40));
         out.writeByte((int)(i >> 32));
         out.writeInt((int)i);
      } else {
	 out.writeByte((baseTag & 0xf0) + 8);
         out.writeLong(i);
      }
   }
   /**
    * Lengths share the integer encoding but may not be negative, so a bad count fails before any
    * byte is written.
    */
   static void writeLength(DataOutputStream out, int baseTag, int l)
         throws IOException {
      if (l < 0)
         throw new IOException("invalid length value for protocol");
      writeInt(out, baseTag, l);
   }
   /**
    * Reverses writeInt. The tag must carry the expected high nibble and a size of 1 to 8. The
    * first data byte is read signed so its sign spreads into the upper bits, and each later byte
    * is masked to 0..255 and shifted in. For tag 0x12 with bytes 0xFE 0xD4 the result goes -2,
    * then (-2 << 8) + 212 = -300.
    */
   static final long readInt(DataInputStream in, int baseTag)
         throws IOException {
      int tag = in.readByte();
      long result, tag_size = tag & 0x0f;

      if ((tag & 0xf0) != (baseTag & 0xf0) || tag_size <= 0 || tag_size > 8)
         throw new IOException("invalid integer for protocol");
      result = in.readByte();
      for (int i = 1; i < tag_size; i++)
         result = (result << 8) + (in.readByte() & 0xff);
      return result;
   }
   /**
    * Narrows a decoded integer to a length, rejecting negative values and any value above
    * Integer.MAX_VALUE so the cast cannot wrap.
    */
   static final int readLength(DataInputStream in, int baseTag)
         throws IOException {
      long result = readInt(in, baseTag);

      if (result < 0 || result > Integer.MAX_VALUE)
         throw new IOException("invalid length value for protocol");
      return (int)result;
   }
   /**
    * An array is a length with base tag 80 holding the element count, then each element as a
    * tagged double; an empty array is just the length.
    */
   static void marshal(DataOutputStream out, double[] v) throws IOException {
      writeLength(out, 80, v.length);
      for (double d : v)
         marshal(out, d);
   }
   /**
    * A boolean is a single tag byte with no payload: 113 for true, 112 for false.
    */
   static void marshal(DataOutputStream out, boolean v) throws IOException {
      out.writeByte(v ? 113 : 112);
   }
   /**
    * All integer widths share base tag 16 and the variable-size encoding, so a short, an int and a
    * long with the same value produce identical bytes; only the reader's range check tells the
    * widths apart.
    */
   static void marshal(DataOutputStream out, short v) throws IOException {
      writeInt(out, 16, v);
   }
   static void marshal(DataOutputStream out, int v) throws IOException {
      writeInt(out, 16, v);
   }
   static void marshal(DataOutputStream out, long v) throws IOException {
      writeInt(out, 16, v);
   }
   /**
    * A double always takes nine bytes: tag 40, then the bit pattern from doubleToLongBits written
    * big-endian, so negative zero keeps its sign.
    */
   static void marshal(DataOutputStream out, double v) throws IOException {
      out.writeByte(40);
      out.writeLong(Double.doubleToLongBits(v));
   }
   /**
    * Binary data is a length with base tag 48 followed by the raw bytes unchanged.
    */
   static void marshal(DataOutputStream out, byte[] v) throws IOException {
      writeLength(out, 48, v.length);
      out.write(v);
   }
   /**
    * The string is encoded first so that the length written with base tag 64 counts bytes. When
    * the encoder's buffer is array-backed, the bytes are written straight from it starting at
    * arrayOffset plus position; otherwise they are copied out first.
    */
   static void marshal(DataOutputStream out, String v) throws IOException {
      ByteBuffer b = charSet.encode(v);
      final int l = b.remaining();

      writeLength(out, 64, l);
      if (b.hasArray())
	 out.write(b.array(), b.arrayOffset() + b.position(), l);
      else {
	 byte[] temp = new byte[l];
	 b.get(temp);
	 out.write(temp);
      }
   }
   /**
    * Any byte other than the two boolean tags is rejected, so a stray integer or length tag is
    * never taken as a boolean.
    */
   static boolean unmarshal_bool(DataInputStream in) throws IOException {
      byte b = in.readByte();
      if (b == 112)
         return false;
      if (b == 113)
         return true;
      throw new IOException("invalid bool value in message");
   }
   /**
    * readInt accepts up to eight bytes, so the value is checked against the short range before
    * narrowing; 40000 decodes fine as a three-byte integer but is rejected here.
    */
   static short unmarshal_int16(DataInputStream in) throws IOException {
      long result = readInt(in, 16);
      if (result < Short.MIN_VALUE || result > Short.MAX_VALUE)
         throw new IOException("int16 value out of range");
      return (short)result;
   }
   /**
    * Same check against the int range. unmarshal_int64 needs none because readInt never yields
    * more than 64 bits.
    */
   static int unmarshal_int32(DataInputStream in) throws IOException {
      long result = readInt(in, 16);
      if (result < Integer.MIN_VALUE || result > Integer.MAX_VALUE)
         throw new IOException("int32 value out of range");
      return (int)result;
   }
   static long unmarshal_int64(DataInputStream in) throws IOException {
      return readInt(in, 16);
   }
   /**
    * The tag is checked before the eight value bytes are read; readLong throws EOFException if the
    * stream ends early.
    */
   static double unmarshal_double(DataInputStream in) throws IOException {
      if (in.readByte() != 40)
         throw new IOException("expecting tag for double");
      return Double.longBitsToDouble(in.readLong());
   }
   /**
    * A stream that ends inside the data is reported as a bad length rather than as an end of file.
    */
   static byte[] unmarshal_binary(DataInputStream in) throws IOException {
      int length = readLength(in, 48);

      try {
         return readBytes(in, length);
      } catch (EOFException e) {
         throw new IOException("invalid binary length in message");
      }
   }
   /**
    * Unlike unmarshal_binary, an early end of stream here propagates as EOFException, which is
    * itself an IOException. Decoding cannot fail, since every byte maps to a character in
    * ISO-8859-1.
    */
   static String unmarshal_string(DataInputStream in) throws IOException {
      final int l = readLength(in, 64);
      final byte[] temp = readBytes(in, l);

      return charSet.decode(ByteBuffer.wrap(temp)).toString();
   }
   /**
    * Reads exactly length bytes without trusting the declared length for allocation. The buffer
    * starts at no more than 8192 bytes and grows only as data actually arrives; for length 20000
    * the sizes go 8192, 16384, 20000. A zero length returns an empty array without reading.
    * in.read may return fewer bytes than asked, so the loop runs until n reaches length.
    */
   private static byte[] readBytes(DataInputStream in, int length) throws IOException {
      byte[] result = new byte[Math.min(length, 8192)];
      int n = 0;

      while (n < length) {
         // The long arithmetic keeps 2 * n from overflowing int before the cap to length applies.
         if (n == result.length)
            result = Arrays.copyOf(result, (int)Math.min((long)length, 2L * n));
         int count = in.read(result, n, result.length - n);

         if (count == -1)
            throw new EOFException();
         n += count;
      }
      return result;
   }
   /**
    * Uses the same growth scheme as readBytes, starting at 1024 elements, so a huge declared count
    * costs memory only as real doubles are decoded; each element still needs its own tag.
    */
   private static double[] readDoubles(DataInputStream in, int count) throws IOException {
      double[] result = new double[Math.min(count, 1024)];

      for (int j = 0; j < count; j++) {
         if (j == result.length)
            result = Arrays.copyOf(result, (int)Math.min((long)count, 2L * j));
         result[j] = unmarshal_double(in);
      }
      return result;
   }
   /**
    * Writes the three ASCII header letters and version 2, then the body. The DataOutputStream
    * wrapper adds no buffering of its own, and flushing or closing out is left to the caller.
    */
   public void marshal(OutputStream out) throws IOException {
      DataOutputStream dos = new DataOutputStream(out);

      dos.writeBytes("SDD");
      dos.writeByte(2); // version
      marshal(dos);
   }
   /**
    * ByteBuffer counterpart of marshal(DataOutputStream), called after the header has been put.
    */
   abstract void _marshal(ByteBuffer buffer) throws IOException;
   /**
    * Same layout as the stream writeInt. The multi-byte puts follow the buffer's byte order, which
    * is big-endian unless the caller changed it, and a buffer without room throws
    * BufferOverflowException.
    */
   static final void writeInt(ByteBuffer buffer, int baseTag, long i) throws IOException {
      if (i >= -128 && i <= 127) {
	 buffer.put((byte)((baseTag & 0xf0) + 1));
	 buffer.put((byte)i);
      } else if (i >= -32768 && i <= 32767) {
	 buffer.put((byte)((baseTag & 0xf0) + 2));
	 buffer.putShort((short)i);
      } else if (i >= -8388608 && i <= 8388607) {
	 buffer.put((byte)((baseTag & 0xf0) + 3));
	 buffer.put((byte)(i >> 16));
	 buffer.putShort((short)i);
      } else if (i >= -2147483648 && i <= 2147483647) {
	 buffer.put((byte)((baseTag & 0xf0) + 4));
	 buffer.putInt((int)i);
      } else if (i >= -549755813888L && i <= 549755813887L) {
	 buffer.put((byte)((baseTag & 0xf0) + 5));
	 buffer.put((byte)(i >> 32));
	 buffer.putInt((int)i);
      } else if (i >= -140737488355328L && i <= 140737488355327L) {
	 buffer.put((byte)((baseTag & 0xf0) + 6));
	 buffer.put((byte)(i >> 40));
	 buffer.put((byte)(i >> 32));
	 buffer.putInt((int)i);
      } else if (i >= -36028797018963968L && i <= 36028797018963967L) {
	 buffer.put((byte)((baseTag & 0xf0) + 7));
	 buffer.put((byte)(i >> 48));
	 buffer.put((byte)(i >> 40));
	 buffer.put((byte)(i >> 32));
	 buffer.putInt((int)i);
      } else {
	 buffer.put((byte)((baseTag & 0xf0) + 8));
	 buffer.putLong(i);
      }
   }
   static void writeLength(ByteBuffer buffer, int baseTag, int l)
         throws IOException {
      if (l < 0)
         throw new IOException("invalid length value for protocol");
      writeInt(buffer, baseTag, l);
   }
   /**
    * Mirror of the stream readInt; an exhausted buffer throws BufferUnderflowException, which is
    * unchecked, rather than an IOException.
    */
   static final long readInt(ByteBuffer buffer, int baseTag)
         throws IOException {
      int tag = buffer.get();
      long result, tag_size = tag & 0x0f;

      if ((tag & 0xf0) != (baseTag & 0xf0) || tag_size <= 0 || tag_size > 8)
         throw new IOException("invalid integer tag for protocol");
      result = buffer.get();
      for (int i = 1; i < tag_size; i++)
         result = (result << 8) + (buffer.get() & 0xff);
      return result;
   }
   /**
    * Same range rule as the stream readLength.
    */
   static final int readLength(ByteBuffer buffer, int baseTag)
         throws IOException {
      long result = readInt(buffer, baseTag);

      if (result < 0 || result > Integer.MAX_VALUE)
         throw new IOException("invalid length value for protocol");
      return (int)result;
   }
   static void marshal(ByteBuffer buffer, double[] v) throws IOException {
      writeLength(buffer, 80, v.length);
      for (double d : v)
         marshal(buffer, d);
   }
   /**
    * Puts the header and body at the buffer's current position and returns the same buffer, now
    * positioned just past the message. The caller must flip it before reading, and a buffer that
    * is too small fails part-way through.
    */
   public ByteBuffer marshal(ByteBuffer buffer) throws IOException {

      buffer.put((byte)'S');
      buffer.put((byte)'D');
      buffer.put((byte)'D');
      buffer.put((byte)2); // version
      _marshal(buffer);
      return buffer;
   }
   static void marshal(ByteBuffer buffer, boolean v) throws IOException {
      buffer.put(v ? (byte)113 : (byte)112);
   }
   static void marshal(ByteBuffer buffer, short v) throws IOException {
      writeInt(buffer, 16, v);
   }
   static void marshal(ByteBuffer buffer, int v) throws IOException {
      writeInt(buffer, 16, v);
   }
   static void marshal(ByteBuffer buffer, long v) throws IOException {
      writeInt(buffer, 16, v);
   }
   static void marshal(ByteBuffer buffer, double v) throws IOException {
      buffer.put((byte)40);
      buffer.putLong(Double.doubleToLongBits(v));
   }
   static void marshal(ByteBuffer buffer, byte[] v) throws IOException {
      writeLength(buffer, 48, v.length);
      buffer.put(v);
   }
   /**
    * The length is taken from the encoded buffer's remaining count before put copies the bytes and
    * drains it.
    */
   static void marshal(ByteBuffer buffer, String v) throws IOException {
      ByteBuffer b = charSet.encode(v);

      writeLength(buffer, 64, b.remaining());
      buffer.put(b);
   }
   static boolean unmarshal_bool(ByteBuffer buffer) throws IOException {
      byte b = buffer.get();
      if (b == 112)
         return false;
      if (b == 113)
         return true;
      throw new IOException("invalid bool value in message");
   }
   static short unmarshal_int16(ByteBuffer buffer) throws IOException {
      long result = readInt(buffer, 16);
      if (result < Short.MIN_VALUE || result > Short.MAX_VALUE)
         throw new IOException("int16 value out of range");
      return (short)result;
   }
   static int unmarshal_int32(ByteBuffer buffer) throws IOException {
      long result = readInt(buffer, 16);
      if (result < Integer.MIN_VALUE || result > Integer.MAX_VALUE)
         throw new IOException("int32 value out of range");
      return (int)result;
   }
   static long unmarshal_int64(ByteBuffer buffer) throws IOException {
      return readInt(buffer, 16);
   }
   static double unmarshal_double(ByteBuffer buffer) throws IOException {
      if (buffer.get() != 40)
         throw new IOException("expecting tag for double");
      return Double.longBitsToDouble(buffer.getLong());
   }
   /**
    * Checking the declared length against the bytes left before allocating keeps a bad length from
    * creating a large array or running past the end.
    */
   static byte[] unmarshal_binary(ByteBuffer buffer) throws IOException {
      int length = readLength(buffer, 48);
      if (length > buffer.remaining())
         throw new IOException("invalid binary length in message");
      byte[] result = new byte[length];

      buffer.get(result);
      return result;
   }
   /**
    * Same bound as unmarshal_binary, applied before the string's bytes are allocated.
    */
   static String unmarshal_string(ByteBuffer buffer) throws IOException {
      final int l = readLength(buffer, 64);
      if (l > buffer.remaining())
         throw new IOException("invalid string length in message");
      final byte[] temp = new byte[l];

      buffer.get(temp);
      return charSet.decode(ByteBuffer.wrap(temp)).toString();
   }
   /**
    * Returns 2 for lengths up to 255, 3 up to 65535, 4 up to 0xffffff and 5 above. A length of 300
    * gives 3, and any negative length gives 2.
    */
   static int encodedVariableLength(int length) {
      if (length > 0xff)
         if (length > 0xffff)
            if (length > 0xffffff)
               return 5;
            else
               return 4;
         else
            return 3;
      else
         return 2;
   }
   /**
    * Null-tolerant equality: two nulls are equal, a null never equals a non-null, and otherwise
    * o1's own equals decides.
    */
   static boolean equals(Object o1, Object o2) {
      if (o1 == null && o2 == null)
         return true;
      if (o1 != null)
         return o1.equals(o2);
      else
         return false;
   }
   static boolean equals(byte[] b1, byte[] b2) {
      return Arrays.equals(b1, b2);
   }
   static boolean equals(Object[] a1, Object[] a2) {
      return Arrays.equals(a1, a2);
   }
   /**
    * Deep comparison of two-level byte arrays. Two nulls are equal, and the lengths must match.
    * Each row is compared with Arrays.equals, which also treats two null rows as equal.
    */
   static boolean equals(byte[][] b1, byte[][] b2) {
      if (b1 == null && b2 == null)
         return true;
      if (b1 == null || b2 == null)
         return false;
      if (b1.length != b2.length)
         return false;
      for (int i = 0; i < b1.length; i++) {
         if (!Arrays.equals(b1[i], b2[i]))
            return false;
      }
      return true;
   }
   /**
    * Request messages. The static helpers here write and read the bodies of the two request kinds,
    * and each subclass adds its fixed prefix before calling them.
    */
   public static abstract class Request extends Scaling {

      /**
       * Double-dispatch target: deliverTo in each subclass calls the handle overload for its own
       * type, so callers branch on message kind without instanceof.
       */
      public interface Receiver {
          void handle(ServiceDiscovery msg);
          void handle(Scale msg);
      }

      public Request () { }

      public abstract void deliverTo(Receiver rcvr);
      /**
       * Checks a request header in order: the three letters, version 2, a length with base tag 80
       * equal to 3, and a fixed int32 protocol code. An int16 selector then picks which body
       * reader runs. Any mismatch ends in an IOException and leaves the stream part-read.
       */
      public static Request unmarshal(InputStream in) throws IOException {
         DataInputStream dis = new DataInputStream(in);
         byte[] s = new byte[3];

         // A stream that ends before three bytes arrive is treated as a malformed header.
         try {
            dis.readFully(s);
         } catch (EOFException e) {
            throw new IOException("invalid SDD message format");
         }
         if (!new String(s).equals("SDD"))
            throw new IOException("invalid SDD message format");
         if (dis.readByte() != 2)
            throw new IOException("invalid SDD version number");
         if (readLength(dis, 80) != 3)
            throw new IOException("invalid start of message for the 'Scaling' protocol");
         if (unmarshal_int32(dis) != -1130988094)
            throw new IOException("unknown protocol");
         // An unknown selector fails before any body byte is read.
         switch (unmarshal_int16(dis)) {
         case -8230:
            return unmarshal_ServiceDiscovery(dis);
         case -16648:
            return unmarshal_Scale(dis);
         default:
            throw new IOException("invalid message for 'Scaling' protocol");
         }
      }
      /**
       * The ServiceDiscovery request has no fields, so its body is two fixed bytes; the reader
       * side only checks for a zero length.
       */
      static void marshal(DataOutputStream out, ServiceDiscovery msg) throws IOException {
         out.writeByte(81);
         out.writeByte(0);
      }

      /**
       * The count written first is two per field, one for the id and one for the value. The
       * required drf_request is always counted, so the count is 2, 4 or 6; with raw set and scaled
       * null it is 4. Each field then goes out as three fixed bytes followed by its encoded value,
       * in the order drf_request, raw, scaled.
       */
      static void marshal(DataOutputStream out, Scale msg) throws IOException {
         int array_count = 2;

         if (msg.raw != null)
            array_count += 2;
         if (msg.scaled != null)
            array_count += 2;
         writeLength(out, 80, array_count);
         out.writeByte(18);
         out.writeByte(99);
         out.writeByte(36);
         marshal(out, msg.drf_request);
         if (msg.raw != null) {
            out.writeByte(18);
            out.writeByte(102);
            out.writeByte(-81);
            marshal(out, msg.raw);
         }
         if (msg.scaled != null) {
            out.writeByte(18);
            out.writeByte(169);
            out.writeByte(155);
            marshal(out, msg.scaled);
         }
      }
      /**
       * Only an empty field list is accepted for this message.
       */
      static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream in) throws IOException {

         if (readLength(in, 80) != 0)
            throw new IOException("invalid message length");
         return new ServiceDiscovery();
      }
      /**
       * Reads count / 2 fields in any order, taking each field id as an int16 and reading the
       * value with the matching typed reader. Bit 0 of the BitSet marks drf_request, the one
       * required field, and the message is rejected if it never appears. A repeated field
       * overwrites the earlier value. An odd count such as 3 still reads two fields, because i
       * steps by two.
       */
      static Scale unmarshal_Scale(DataInputStream in) throws IOException {
         int array_count = readLength(in, 80);

         if (array_count < 0)
            throw new IOException("invalid array size");
         BitSet optional = new BitSet(1);
         Scale msg = new Scale();

         for (int i = 0; i < array_count; i += 2) {
            switch (unmarshal_int16(in)) {
            case 25380:
               optional.set(0);
               msg.drf_request = unmarshal_string(in);
               break;
            case 26287:
               msg.raw = unmarshal_binary(in);
               break;
            case -22117:
               // The scaled array has its own length; readDoubles grows its result as values
               // arrive instead of trusting that count.
               int scaled_count = readLength(in, 80);
               if (scaled_count < 0)
                  throw new IOException("invalid array size");
               msg.scaled = readDoubles(in, scaled_count);
               break;
            default:
               throw new IOException("unknown field in message");
            }
         }
         if (optional.cardinality() != 1)
            throw new IOException("missing required field(s)");
         return msg;
      }
      /**
       * The header is read with buffer.get, so a buffer that is too short raises
       * BufferUnderflowException instead of the format IOException the stream version gives.
       */
      public static Request unmarshal(ByteBuffer buffer) throws IOException {
         byte[] s = new byte[3];

         buffer.get(s);
         if (!new String(s).equals("SDD"))
            throw new IOException("invalid SDD message format");
         if (buffer.get() != 2)
            throw new IOException("invalid SDD version number");
         if (readLength(buffer, 80) != 3)
            throw new IOException("invalid start of message for the 'Scaling' protocol");
         if (unmarshal_int32(buffer) != -1130988094)
            throw new IOException("unknown protocol");
         switch (unmarshal_int16(buffer)) {
         case -8230:
            return unmarshal_ServiceDiscovery(buffer);
         case -16648:
            return unmarshal_Scale(buffer);
         default:
            throw new IOException("invalid message for 'Scaling' protocol");
         }
      }

      /**
       * ByteBuffer form of the empty ServiceDiscovery body.
       */
      static void marshal(ByteBuffer buffer, ServiceDiscovery msg) throws IOException {

         buffer.put((byte)'Q');
         buffer.put((byte)0);
      }

      /**
       * Same count rule and field order as the stream writer above: 2 for drf_request, plus 2 each
       * for raw and scaled when present.
       */
      static void marshal(ByteBuffer buffer, Scale msg) throws IOException {
         int array_count = 2;

         if (msg.raw != null)
            array_count += 2;
         if (msg.scaled != null)
            array_count += 2;
         writeLength(buffer, 80, array_count);
         buffer.put((byte)'\u0012');
         buffer.put((byte)'c');
         buffer.put((byte)'$');
         marshal(buffer, msg.drf_request);
         if (msg.raw != null) {
            buffer.put((byte)'\u0012');
            buffer.put((byte)'f');
            buffer.put((byte)-81);
            marshal(buffer, msg.raw);
         }
         if (msg.scaled != null) {
            buffer.put((byte)'\u0012');
            buffer.put((byte)169);
            buffer.put((byte)155);
            marshal(buffer, msg.scaled);
         }
      }
      static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer buffer) throws IOException {

         if (readLength(buffer, 80) != 0)
            throw new IOException("invalid message length");
         return new ServiceDiscovery();
      }
      /**
       * Same field loop and required-field check as the stream reader; only the scaled case
       * differs.
       */
      static Scale unmarshal_Scale(ByteBuffer buffer) throws IOException {
         int array_count = readLength(buffer, 80);

         if (array_count < 0)
            throw new IOException("invalid array size");
         BitSet optional = new BitSet(1);
         Scale msg = new Scale();

         for (int i = 0; i < array_count; i += 2) {
            switch (unmarshal_int16(buffer)) {
            case 25380:
               optional.set(0);
               msg.drf_request = unmarshal_string(buffer);
               break;
            case 26287:
               msg.raw = unmarshal_binary(buffer);
               break;
            case -22117:
               int scaled_count = readLength(buffer, 80);
               // Each double takes nine bytes, a tag plus eight value bytes, so a count above
               // remaining / 9 cannot be satisfied and is rejected before the array is allocated;
               // with 90 bytes left, at most 10 are accepted.
               if (scaled_count < 0 || scaled_count > buffer.remaining() / 9)
                  throw new IOException("invalid array size");
               msg.scaled = new double[scaled_count];
               for (int j = 0; j < msg.scaled.length; j++)
                  msg.scaled[j] = unmarshal_double(buffer);
               break;
            default:
               throw new IOException("unknown field in message");
            }
         }
         if (optional.cardinality() != 1)
            throw new IOException("missing required field(s)");
         return msg;
      }

      /**
       * Request kind with no fields.
       */
      public static class ServiceDiscovery extends Request implements java.io.Serializable
      {
         static final long serialVersionUID = 1;



         public ServiceDiscovery() { }

         public void deliverTo(Receiver rcvr) { rcvr.handle(this); }

         /**
          * Writes a fixed ten-byte prefix, then hands off to Request.marshal for the empty body.
          */
         void marshal(DataOutputStream out) throws IOException {
            out.writeByte(81);
            out.writeByte(3);
            out.writeByte(20);
            out.writeByte(-68);
            out.writeByte(-106);
            out.writeByte(125);
            out.writeByte(-62);
            out.writeByte(18);
            out.writeByte(-33);
            out.writeByte(-38);
            Scaling.Request.marshal(out, this);
         }

         /**
          * Puts the fixed prefix and then the empty body through the ByteBuffer helpers.
          */
         void _marshal(ByteBuffer buffer) throws IOException {
            buffer.put((byte)'Q');
            buffer.put((byte)3);
            buffer.put((byte)20);
            buffer.put((byte)-68);
            buffer.put((byte)-106);
            buffer.put((byte)125);
            buffer.put((byte)-62);
            buffer.put((byte)18);
            buffer.put((byte)-33);
            buffer.put((byte)-38);
            Scaling.Request.marshal(buffer, this);
         }

         /**
          * With no fields to compare, every ServiceDiscovery request equals every other.
          */
         public boolean equals(Object rhs) {
            return rhs instanceof ServiceDiscovery;
         }

         public int hashCode() { return super.hashCode(); }

         public String toString() {
            final StringBuilder s = new StringBuilder("request ServiceDiscovery {\n");
            s.append("}\n");
            return s.toString();
         }

      }

      /**
       * Request kind with a required string drf_request and two optional fields, raw and scaled,
       * which are absent from the encoding when null.
       */
      public static class Scale extends Request implements java.io.Serializable
      {
         static final long serialVersionUID = 1624203001L;

         public String drf_request;
         public byte[] raw;
         public double[] scaled;

         /**
          * Starting drf_request as an empty string gives the required field a value, so a fresh
          * message can be written at once.
          */
         public Scale() {
            drf_request = "";
         }

         public void deliverTo(Receiver rcvr) { rcvr.handle(this); }

         /**
          * Writes a fixed ten-byte prefix, then the field body through Request.marshal.
          */
         void marshal(DataOutputStream out) throws IOException {
            out.writeByte(81);
            out.writeByte(3);
            out.writeByte(20);
            out.writeByte(-68);
            out.writeByte(-106);
            out.writeByte(125);
            out.writeByte(-62);
            out.writeByte(18);
            out.writeByte(-66);
            out.writeByte(-8);
            Scaling.Request.marshal(out, this);
         }

         void _marshal(ByteBuffer buffer) throws IOException {
            buffer.put((byte)'Q');
            buffer.put((byte)3);
            buffer.put((byte)20);
            buffer.put((byte)-68);
            buffer.put((byte)-106);
            buffer.put((byte)125);
            buffer.put((byte)-62);
            buffer.put((byte)18);
            buffer.put((byte)-66);
            buffer.put((byte)-8);
            Scaling.Request.marshal(buffer, this);
         }

         /**
          * Compares all three fields. raw goes through the byte[] overload, which calls
          * Arrays.equals, and scaled through Arrays.equals directly; both treat two nulls as
          * equal.
          */
         public boolean equals(Object rhs) {
            if (rhs instanceof Scale) {
               Scale tmp = (Scale)rhs;

               return Scaling.equals(drf_request, tmp.drf_request) &&
                      Scaling.equals(raw, tmp.raw) &&
                      Arrays.equals(scaled, tmp.scaled);
            }
            return false;
         }

         /**
          * Sums the field hashes. Arrays.hashCode gives 0 for a null array, so absent optional
          * fields add nothing.
          */
         public int hashCode() {
            return drf_request.hashCode() + Arrays.hashCode(raw) + Arrays.hashCode(scaled);
         }

         /**
          * Strings appear in quotes, or as a bare null. Binary and array fields show only their
          * lengths, such as binary[16], never their contents.
          */
         public String toString() {
            final StringBuilder s = new StringBuilder("request Scale {\n");
            s.append("    string drf_request = ");
            if (drf_request != null) s.append('"');
            s.append(drf_request);
            if (drf_request != null) s.append('"');
            s.append(";\n");
            s.append("    optional binary raw = ");
            if (raw != null) {
               s.append("binary[");
               s.append(raw.length);
               s.append("];\n");
            } else {
               s.append("null;\n");
            }
            s.append("    optional double scaled[] = ");
            if (scaled != null) {
               s.append("double[");
               s.append(scaled.length);
               s.append("];\n");
            } else {
               s.append("null;\n");
            }
            s.append("}\n");
            return s.toString();
         }

      }

   }

   /**
    * Reply messages. They use the same scheme as Request but have their own selectors and fields.
    */
   public static abstract class Reply extends Scaling {

      public interface Receiver {
          void handle(ServiceDiscovery msg);
          void handle(Scale msg);
      }

      public Reply () { }

      public abstract void deliverTo(Receiver rcvr);
      /**
       * Makes the same header checks as Request.unmarshal but switches on different selector
       * values, so a well-formed request passed here fails with the invalid-message error.
       */
      public static Reply unmarshal(InputStream in) throws IOException {
         DataInputStream dis = new DataInputStream(in);
         byte[] s = new byte[3];

         try {
            dis.readFully(s);
         } catch (EOFException e) {
            throw new IOException("invalid SDD message format");
         }
         if (!new String(s).equals("SDD"))
            throw new IOException("invalid SDD message format");
         if (dis.readByte() != 2)
            throw new IOException("invalid SDD version number");
         if (readLength(dis, 80) != 3)
            throw new IOException("invalid start of message for the 'Scaling' protocol");
         if (unmarshal_int32(dis) != -1130988094)
            throw new IOException("unknown protocol");
         switch (unmarshal_int16(dis)) {
         case -12930:
            return unmarshal_ServiceDiscovery(dis);
         case 17657:
            return unmarshal_Scale(dis);
         default:
            throw new IOException("invalid message for 'Scaling' protocol");
         }
      }
      /**
       * Five fixed bytes precede the serviceLocation string, which uses the usual string encoding.
       */
      static void marshal(DataOutputStream out, ServiceDiscovery msg) throws IOException {
         out.writeByte(81);
         out.writeByte(2);
         out.writeByte(18);
         out.writeByte(17);
         out.writeByte(-81);
         marshal(out, msg.serviceLocation);
      }

      /**
       * Like the request writer, except the required field is the int16 status, written with the
       * variable-size integer encoding; the count is still 2, 4 or 6.
       */
      static void marshal(DataOutputStream out, Scale msg) throws IOException {
         int array_count = 2;

         if (msg.raw != null)
            array_count += 2;
         if (msg.scaled != null)
            array_count += 2;
         writeLength(out, 80, array_count);
         out.writeByte(18);
         out.writeByte(68);
         out.writeByte(84);
         marshal(out, msg.status);
         if (msg.raw != null) {
            out.writeByte(18);
            out.writeByte(102);
            out.writeByte(-81);
            marshal(out, msg.raw);
         }
         if (msg.scaled != null) {
            out.writeByte(18);
            out.writeByte(169);
            out.writeByte(155);
            marshal(out, msg.scaled);
         }
      }
      /**
       * Only field id 4527, serviceLocation, is known. Any other id is rejected, and a count of 0
       * fails the required-field check.
       */
      static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream in) throws IOException {
         int array_count = readLength(in, 80);

         if (array_count < 0)
            throw new IOException("invalid array size");
         BitSet optional = new BitSet(1);
         ServiceDiscovery msg = new ServiceDiscovery();

         for (int i = 0; i < array_count; i += 2) {
            switch (unmarshal_int16(in)) {
            case 4527:
               optional.set(0);
               msg.serviceLocation = unmarshal_string(in);
               break;
            default:
               throw new IOException("unknown field in message");
            }
         }
         if (optional.cardinality() != 1)
            throw new IOException("missing required field(s)");
         return msg;
      }
      /**
       * status is required: even though a new Scale starts it at 0, the message is rejected unless
       * the field id appears.
       */
      static Scale unmarshal_Scale(DataInputStream in) throws IOException {
         int array_count = readLength(in, 80);

         if (array_count < 0)
            throw new IOException("invalid array size");
         BitSet optional = new BitSet(1);
         Scale msg = new Scale();

         for (int i = 0; i < array_count; i += 2) {
            switch (unmarshal_int16(in)) {
            // The status value passes the int16 range check in unmarshal_int16, so an oversized
            // integer is rejected, not truncated.
            case 17492:
               optional.set(0);
               msg.status = unmarshal_int16(in);
               break;
            case 26287:
               msg.raw = unmarshal_binary(in);
               break;
            case -22117:
               int scaled_count = readLength(in, 80);
               if (scaled_count < 0)
                  throw new IOException("invalid array size");
               msg.scaled = readDoubles(in, scaled_count);
               break;
            default:
               throw new IOException("unknown field in message");
            }
         }
         if (optional.cardinality() != 1)
            throw new IOException("missing required field(s)");
         return msg;
      }
      /**
       * ByteBuffer form of the reply header checks; a short buffer throws
       * BufferUnderflowException.
       */
      public static Reply unmarshal(ByteBuffer buffer) throws IOException {
         byte[] s = new byte[3];

         buffer.get(s);
         if (!new String(s).equals("SDD"))
            throw new IOException("invalid SDD message format");
         if (buffer.get() != 2)
            throw new IOException("invalid SDD version number");
         if (readLength(buffer, 80) != 3)
            throw new IOException("invalid start of message for the 'Scaling' protocol");
         if (unmarshal_int32(buffer) != -1130988094)
            throw new IOException("unknown protocol");
         switch (unmarshal_int16(buffer)) {
         case -12930:
            return unmarshal_ServiceDiscovery(buffer);
         case 17657:
            return unmarshal_Scale(buffer);
         default:
            throw new IOException("invalid message for 'Scaling' protocol");
         }
      }

      /**
       * ByteBuffer form of the ServiceDiscovery reply body: the fixed bytes, then serviceLocation.
       */
      static void marshal(ByteBuffer buffer, ServiceDiscovery msg) throws IOException {

         buffer.put((byte)'Q');
         buffer.put((byte)2);
         buffer.put((byte)'\u0012');
         buffer.put((byte)17);
         buffer.put((byte)-81);
         marshal(buffer, msg.serviceLocation);
      }

      /**
       * Same count rule and field order as the stream writer: status, then raw and scaled when
       * non-null.
       */
      static void marshal(ByteBuffer buffer, Scale msg) throws IOException {
         int array_count = 2;

         if (msg.raw != null)
            array_count += 2;
         if (msg.scaled != null)
            array_count += 2;
         writeLength(buffer, 80, array_count);
         buffer.put((byte)'\u0012');
         buffer.put((byte)'D');
         buffer.put((byte)'T');
         marshal(buffer, msg.status);
         if (msg.raw != null) {
            buffer.put((byte)'\u0012');
            buffer.put((byte)'f');
            buffer.put((byte)-81);
            marshal(buffer, msg.raw);
         }
         if (msg.scaled != null) {
            buffer.put((byte)'\u0012');
            buffer.put((byte)169);
            buffer.put((byte)155);
            marshal(buffer, msg.scaled);
         }
      }
      /**
       * Same single-field rule as the stream reader.
       */
      static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer buffer) throws IOException {
         int array_count = readLength(buffer, 80);

         if (array_count < 0)
            throw new IOException("invalid array size");
         BitSet optional = new BitSet(1);
         ServiceDiscovery msg = new ServiceDiscovery();

         for (int i = 0; i < array_count; i += 2) {
            switch (unmarshal_int16(buffer)) {
            case 4527:
               optional.set(0);
               msg.serviceLocation = unmarshal_string(buffer);
               break;
            default:
               throw new IOException("unknown field in message");
            }
         }
         if (optional.cardinality() != 1)
            throw new IOException("missing required field(s)");
         return msg;
      }
      /**
       * Same field loop as the stream reader, with the remaining-bytes bound on scaled.
       */
      static Scale unmarshal_Scale(ByteBuffer buffer) throws IOException {
         int array_count = readLength(buffer, 80);

         if (array_count < 0)
            throw new IOException("invalid array size");
         BitSet optional = new BitSet(1);
         Scale msg = new Scale();

         for (int i = 0; i < array_count; i += 2) {
            switch (unmarshal_int16(buffer)) {
            case 17492:
               optional.set(0);
               msg.status = unmarshal_int16(buffer);
               break;
            case 26287:
               msg.raw = unmarshal_binary(buffer);
               break;
            case -22117:
               int scaled_count = readLength(buffer, 80);
               // Nine bytes per double, so with 45 bytes left, at most 5 elements are accepted.
               if (scaled_count < 0 || scaled_count > buffer.remaining() / 9)
                  throw new IOException("invalid array size");
               msg.scaled = new double[scaled_count];
               for (int j = 0; j < msg.scaled.length; j++)
                  msg.scaled[j] = unmarshal_double(buffer);
               break;
            default:
               throw new IOException("unknown field in message");
            }
         }
         if (optional.cardinality() != 1)
            throw new IOException("missing required field(s)");
         return msg;
      }

      /**
       * Reply kind carrying one required string, serviceLocation.
       */
      public static class ServiceDiscovery extends Reply implements java.io.Serializable
      {
         static final long serialVersionUID = -192468636L;

         public String serviceLocation;

         /**
          * The empty-string default lets a fresh reply be written without setting the field first.
          */
         public ServiceDiscovery() {
            serviceLocation = "";
         }

         public void deliverTo(Receiver rcvr) { rcvr.handle(this); }

         /**
          * Writes a fixed ten-byte prefix, then serviceLocation through Reply.marshal.
          */
         void marshal(DataOutputStream out) throws IOException {
            out.writeByte(81);
            out.writeByte(3);
            out.writeByte(20);
            out.writeByte(-68);
            out.writeByte(-106);
            out.writeByte(125);
            out.writeByte(-62);
            out.writeByte(18);
            out.writeByte(-51);
            out.writeByte(126);
            Scaling.Reply.marshal(out, this);
         }

         void _marshal(ByteBuffer buffer) throws IOException {
            buffer.put((byte)'Q');
            buffer.put((byte)3);
            buffer.put((byte)20);
            buffer.put((byte)-68);
            buffer.put((byte)-106);
            buffer.put((byte)125);
            buffer.put((byte)-62);
            buffer.put((byte)18);
            buffer.put((byte)-51);
            buffer.put((byte)126);
            Scaling.Reply.marshal(buffer, this);
         }

         /**
          * Equal exactly when serviceLocation matches, compared through the null-tolerant helper.
          */
         public boolean equals(Object rhs) {
            if (rhs instanceof ServiceDiscovery) {
               ServiceDiscovery tmp = (ServiceDiscovery)rhs;

               return Scaling.equals(serviceLocation, tmp.serviceLocation);
            }
            return false;
         }

         public int hashCode() {
            return serviceLocation.hashCode();
         }

         /**
          * The value is quoted when non-null and printed as a bare null otherwise.
          */
         public String toString() {
            final StringBuilder s = new StringBuilder("reply ServiceDiscovery {\n");
            s.append("    string serviceLocation = ");
            if (serviceLocation != null) s.append('"');
            s.append(serviceLocation);
            if (serviceLocation != null) s.append('"');
            s.append(";\n");
            s.append("}\n");
            return s.toString();
         }

      }

      /**
       * Reply kind with a required int16 status and the same optional raw and scaled fields as the
       * Scale request.
       */
      public static class Scale extends Reply implements java.io.Serializable
      {
         static final long serialVersionUID = 1573054324L;

         public short status;
         public byte[] raw;
         public double[] scaled;

         public Scale() {
            status = 0;
         }

         public void deliverTo(Receiver rcvr) { rcvr.handle(this); }

         /**
          * Writes a fixed ten-byte prefix, then the fields through Reply.marshal.
          */
         void marshal(DataOutputStream out) throws IOException {
            out.writeByte(81);
            out.writeByte(3);
            out.writeByte(20);
            out.writeByte(-68);
            out.writeByte(-106);
            out.writeByte(125);
            out.writeByte(-62);
            out.writeByte(18);
            out.writeByte(68);
            out.writeByte(-7);
            Scaling.Reply.marshal(out, this);
         }

         void _marshal(ByteBuffer buffer) throws IOException {
            buffer.put((byte)'Q');
            buffer.put((byte)3);
            buffer.put((byte)20);
            buffer.put((byte)-68);
            buffer.put((byte)-106);
            buffer.put((byte)125);
            buffer.put((byte)-62);
            buffer.put((byte)18);
            buffer.put((byte)68);
            buffer.put((byte)-7);
            Scaling.Reply.marshal(buffer, this);
         }

         /**
          * status is compared by value; the arrays are compared by content, and two nulls count as
          * equal.
          */
         public boolean equals(Object rhs) {
            if (rhs instanceof Scale) {
               Scale tmp = (Scale)rhs;

               return status == tmp.status &&
                      Scaling.equals(raw, tmp.raw) &&
                      Arrays.equals(scaled, tmp.scaled);
            }
            return false;
         }

         /**
          * status adds its numeric value, and null arrays add 0.
          */
         public int hashCode() {
            return status + Arrays.hashCode(raw) + Arrays.hashCode(scaled);
         }

         /**
          * status always prints as a number. Arrays print only their lengths, or null when absent.
          */
         public String toString() {
            final StringBuilder s = new StringBuilder("reply Scale {\n");
            s.append("    int16 status = ");
            s.append(status);
            s.append(";\n");
            s.append("    optional binary raw = ");
            if (raw != null) {
               s.append("binary[");
               s.append(raw.length);
               s.append("];\n");
            } else {
               s.append("null;\n");
            }
            s.append("    optional double scaled[] = ");
            if (scaled != null) {
               s.append("double[");
               s.append(scaled.length);
               s.append("];\n");
            } else {
               s.append("null;\n");
            }
            s.append("}\n");
            return s.toString();
         }

      }

   }

}
