package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Root of the Lookup protocol message types. Requests are nested under Request, and each can be
 * written either to a DataOutputStream or to a ByteBuffer.
 */
abstract public class Lookup
  implements Serializable
{

  /**
   * The static helpers here encode and decode each request body, with one overload for streams and
   * one for buffers.
   */
  public static abstract class Request
    extends Lookup
  {

    public static class ServiceDiscovery
      extends Request
    {
      public ServiceDiscovery()
      {
      }

      public void deliverTo(Receiver receiver)
      {
        receiver.handle(this);
      }

      /**
       * This fixed prefix must stay in step with the header checks and message tags in
       * unmarshal(ByteBuffer). Altering any byte makes the message unreadable there.
       */
      void marshal(DataOutputStream stream)
        throws IOException
      {
        stream.writeByte(81);
        stream.writeByte(3);
        stream.writeByte(20);
        stream.writeByte(227);
        stream.writeByte(227);
        stream.writeByte(33);
        stream.writeByte(50);
        stream.writeByte(18);
        stream.writeByte(223);
        stream.writeByte(218);
        Lookup.Request.marshal(stream, this);
      }

      /**
       * Writes the same bytes as marshal(DataOutputStream), but into a ByteBuffer. put throws
       * BufferOverflowException when the buffer runs out of room, leaving a partly written
       * message.
       */
      void _marshal(ByteBuffer buffer)
        throws IOException
      {
        buffer.put((byte) 81);
        buffer.put((byte) 3);
        buffer.put((byte) 20);
        buffer.put((byte) 227);
        buffer.put((byte) 227);
        buffer.put((byte) 33);
        buffer.put((byte) 50);
        buffer.put((byte) 18);
        buffer.put((byte) 223);
        buffer.put((byte) 218);
        Lookup.Request.marshal(buffer, this);
      }

      public String toString()
      {
        StringBuilder buffer = new StringBuilder("request ServiceDiscovery {\n");
        buffer.append("}\n");
        return buffer.toString();
      }

      static final long serialVersionUID = 1L;

      public boolean equals(Object obj)
      {
        return (obj instanceof ServiceDiscovery);
      }

      public int hashCode()
      {
        return super.hashCode();
      }

    }


    static void marshal(DataOutputStream stream, MultifunctionTransformTableLookup message)
      throws IOException
    {
      int length = 0;
      if (message.tableNumber != null)
        length += 2;
      // The length counts two per field present: 0 without a table number, 2 with one.
      writeLength(stream, 80, length);
      if (message.tableNumber != null)
      {
        stream.writeByte(18);
        stream.writeByte(33);
        stream.writeByte(195);
        Lookup.Request.marshal(stream, message.tableNumber.shortValue());
      }
    }

    static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream stream)
      throws IOException
    {
      // ServiceDiscovery carries no fields, so any nonzero length is rejected.
      if (readLength(stream, 80) != 0)
        throw new IOException("invalid message length");
      return new ServiceDiscovery();
    }

    static DeviceNameLookup unmarshal_DeviceNameLookup(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      DeviceNameLookup message = new DeviceNameLookup();
      // Each field adds two to the length, one for the tag and one for its value, so the loop
      // reads ceil(length / 2) fields. A length of 2 means one field.
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          case -27876:
            found.set(0);
            message.name = unmarshal_string(stream);
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      // A repeated name field overwrites the earlier value and sets the same bit again, so
      // duplicates pass; only a missing field fails here.
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }

    static DeviceIndexLookup unmarshal_DeviceIndexLookup(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      DeviceIndexLookup message = new DeviceIndexLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          case -32035:
            found.set(0);
            message.di = unmarshal_int32(stream);
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }

    static EpicsMap unmarshal_EpicsMap(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      EpicsMap message = new EpicsMap();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          // prop is optional and sets no bit; if it appears twice the later value wins.
          case -18261:
            message.prop = unmarshal_DeviceProp(stream);
            break;
          case 21353:
            found.set(0);
            message.node = unmarshal_int16(stream);
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      // only the node field is required
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }

    static NodeNameLookup unmarshal_NodeNameLookup(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      NodeNameLookup message = new NodeNameLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          case 8804:
          {
            found.set(0);
            int count = readLength(stream, 80);
            if (count < 0)
              throw new IOException("invalid array size");
            // The stream gives no total size, so the array starts at no more than 1024 slots and
            // grows only as names actually arrive. A huge declared count costs memory only if the
            // data backs it.
            String[] names = new String[Math.min(count, 1024)];
            for (int j = 0; j < count; ++j)
            {
              if (j == names.length)
                names = Arrays.copyOf(names, (int) Math.min((long) count, names.length * 2L));
              names[j] = unmarshal_string(stream);
            }
            message.nodeNames = names;
            break;
          }
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }

    static NodeValueLookup unmarshal_NodeValueLookup(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      NodeValueLookup message = new NodeValueLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          case 1856:
          {
            found.set(0);
            int count = readLength(stream, 80);
            if (count < 0)
              throw new IOException("invalid array size");
            // Like the name array, this starts at no more than 1024 slots and grows only as values
            // are read.
            short[] values = new short[Math.min(count, 1024)];
            for (int j = 0; j < count; ++j)
            {
              if (j == values.length)
                values = Arrays.copyOf(values, (int) Math.min((long) count, values.length * 2L));
              values[j] = unmarshal_int16(stream);
            }
            message.nodeValues = values;
            break;
          }
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }

    static InterpolationTableLookup unmarshal_InterpolationTableLookup(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      // No field is required. An absent table number leaves tableNumber null, and marshal then
      // writes a zero-length body, so null survives a round trip.
      InterpolationTableLookup message = new InterpolationTableLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          case 8643:
            message.tableNumber = new Short(unmarshal_int16(stream));
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      return message;
    }

    static MultifunctionTransformTableLookup unmarshal_MultifunctionTransformTableLookup(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      MultifunctionTransformTableLookup message = new MultifunctionTransformTableLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          case 8643:
            message.tableNumber = new Short(unmarshal_int16(stream));
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      return message;
    }

    /**
     * Reads one Lookup request from the buffer's current position. The header checks run in wire
     * order, and any mismatch throws IOException before the message tag is read.
     */
    public static Lookup.Request unmarshal(ByteBuffer buffer)
      throws IOException
    {
      // "SDD" magic, format version and protocol id precede the message tag
      byte[] magic = new byte[3];
      // With fewer than three bytes left, get throws BufferUnderflowException, not IOException.
      buffer.get(magic);
      if (!new String(magic).equals("SDD"))
        throw new IOException("invalid SDD message format");
      if (buffer.get() != 2)
        throw new IOException("invalid SDD version number");
      if (readLength(buffer, 80) != 3)
        throw new IOException("invalid start of message for the 'Lookup' protocol");
      if (unmarshal_int32(buffer) != -471654094)
        throw new IOException("unknown protocol");
      // The tag selects the message type, and an unknown tag throws. A new request type needs a
      // case here.
      switch (unmarshal_int16(buffer))
      {
        case -20757:
          return unmarshal_NodeNameLookup(buffer);
        case -8230:
          return unmarshal_ServiceDiscovery(buffer);
        case 4791:
          return unmarshal_DeviceIndexLookup(buffer);
        case 14308:
          return unmarshal_MultifunctionTransformTableLookup(buffer);
        case 16838:
          return unmarshal_DeviceNameLookup(buffer);
        case 22374:
          return unmarshal_InterpolationTableLookup(buffer);
        case 22484:
          return unmarshal_EpicsMap(buffer);
        case 29970:
          return unmarshal_NodeValueLookup(buffer);
        default:
          throw new IOException("invalid message for 'Lookup' protocol");
      }
    }

    /**
     * Writes an empty body, because unmarshal_ServiceDiscovery rejects any length other than 0.
     */
    static void marshal(ByteBuffer buffer, ServiceDiscovery message)
      throws IOException
    {
      buffer.put((byte) 81);
      buffer.put((byte) 0);
    }

    /**
     * The single name field is always present, so the body header is constant rather than
     * computed.
     */
    static void marshal(ByteBuffer buffer, DeviceNameLookup message)
      throws IOException
    {
      buffer.put((byte) 81);
      buffer.put((byte) 2);
      buffer.put((byte) 18);
      buffer.put((byte) 147);
      buffer.put((byte) 28);
      marshal(buffer, message.name);
    }

    static void marshal(ByteBuffer buffer, DeviceIndexLookup message)
      throws IOException
    {
      buffer.put((byte) 81);
      buffer.put((byte) 2);
      buffer.put((byte) 18);
      buffer.put((byte) 130);
      buffer.put((byte) 221);
      marshal(buffer, message.di);
    }

    static void marshal(ByteBuffer buffer, EpicsMap message)
      throws IOException
    {
      // node is always written, so the length starts at 2 and becomes 4 when prop is present.
      int length = 2;
      if (message.prop != null)
        length += 2;
      writeLength(buffer, 80, length);
      buffer.put((byte) 18);
      buffer.put((byte) 83);
      buffer.put((byte) 105);
      // The decoder accepts fields in any order, but writing node first keeps the output bytes the
      // same for equal messages.
      marshal(buffer, message.node);
      if (message.prop != null)
      {
        buffer.put((byte) 18);
        buffer.put((byte) 184);
        buffer.put((byte) 171);
        marshal(buffer, message.prop);
      }
    }

    static void marshal(ByteBuffer buffer, NodeNameLookup message)
      throws IOException
    {
      buffer.put((byte) 81);
      buffer.put((byte) 2);
      buffer.put((byte) 18);
      buffer.put((byte) 34);
      buffer.put((byte) 100);
      marshal(buffer, message.nodeNames);
    }

    static void marshal(ByteBuffer buffer, NodeValueLookup message)
      throws IOException
    {
      buffer.put((byte) 81);
      buffer.put((byte) 2);
      buffer.put((byte) 18);
      buffer.put((byte) 7);
      buffer.put((byte) 64);
      marshal(buffer, message.nodeValues);
    }

    static void marshal(ByteBuffer buffer, InterpolationTableLookup message)
      throws IOException
    {
      int length = 0;
      if (message.tableNumber != null)
        length += 2;
      writeLength(buffer, 80, length);
      if (message.tableNumber != null)
      {
        buffer.put((byte) 18);
        buffer.put((byte) 33);
        buffer.put((byte) 195);
        marshal(buffer, message.tableNumber.shortValue());
      }
    }

    static void marshal(ByteBuffer buffer, MultifunctionTransformTableLookup message)
      throws IOException
    {
      int length = 0;
      if (message.tableNumber != null)
        length += 2;
      writeLength(buffer, 80, length);
      if (message.tableNumber != null)
      {
        buffer.put((byte) 18);
        buffer.put((byte) 33);
        buffer.put((byte) 195);
        marshal(buffer, message.tableNumber.shortValue());
      }
    }

    static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer buffer)
      throws IOException
    {
      if (readLength(buffer, 80) != 0)
        throw new IOException("invalid message length");
      return new ServiceDiscovery();
    }

    static DeviceNameLookup unmarshal_DeviceNameLookup(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      DeviceNameLookup message = new DeviceNameLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case -27876:
            found.set(0);
            message.name = unmarshal_string(buffer);
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }

    static DeviceIndexLookup unmarshal_DeviceIndexLookup(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      DeviceIndexLookup message = new DeviceIndexLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case -32035:
            found.set(0);
            message.di = unmarshal_int32(buffer);
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }

    static EpicsMap unmarshal_EpicsMap(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      EpicsMap message = new EpicsMap();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case -18261:
            message.prop = unmarshal_DeviceProp(buffer);
            break;
          case 21353:
            found.set(0);
            message.node = unmarshal_int16(buffer);
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      // only the node field is required
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }

    static NodeNameLookup unmarshal_NodeNameLookup(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      NodeNameLookup message = new NodeNameLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case 8804:
          {
            found.set(0);
            int count = readLength(buffer, 80);
            // A count larger than the bytes left in the buffer is rejected before allocation,
            // which caps the array size by the remaining buffer.
            if (count < 0 || count > buffer.remaining())
              throw new IOException("invalid array size");
            message.nodeNames = new String[count];
            for (int j = 0; j < count; ++j)
            {
              message.nodeNames[j] = unmarshal_string(buffer);
            }
            break;
          }
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }

    static NodeValueLookup unmarshal_NodeValueLookup(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      NodeValueLookup message = new NodeValueLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case 1856:
          {
            found.set(0);
            int count = readLength(buffer, 80);
            // Same cap as for node names: the array can never be allocated larger than the
            // remaining buffer.
            if (count < 0 || count > buffer.remaining())
              throw new IOException("invalid array size");
            message.nodeValues = new short[count];
            for (int j = 0; j < count; ++j)
            {
              message.nodeValues[j] = unmarshal_int16(buffer);
            }
            break;
          }
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }

    static InterpolationTableLookup unmarshal_InterpolationTableLookup(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      InterpolationTableLookup message = new InterpolationTableLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case 8643:
            message.tableNumber = new Short(unmarshal_int16(buffer));
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      return message;
    }

    static MultifunctionTransformTableLookup unmarshal_MultifunctionTransformTableLookup(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      MultifunctionTransformTableLookup message = new MultifunctionTransformTableLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case 8643:
            message.tableNumber = new Short(unmarshal_int16(buffer));
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      return message;
    }

    abstract public void deliverTo(Receiver receiver);

    /**
     * Each concrete request's deliverTo calls the overload for its own type. A new request type
     * needs a new handle method here, which every implementer must then provide.
     */
    public interface Receiver
    {
      public void handle(ServiceDiscovery message);
      public void handle(DeviceNameLookup message);
      public void handle(DeviceIndexLookup message);
      public void handle(EpicsMap message);
      public void handle(NodeNameLookup message);
      public void handle(NodeValueLookup message);
      public void handle(InterpolationTableLookup message);
      public void handle(MultifunctionTransformTableLookup message);
    }
    
    public static class DeviceNameLookup
      extends Request
    {
      /**
       * Starts with an empty name rather than null, so marshal and hashCode have a value even if
       * name is never set.
       */
      public DeviceNameLookup()
      {
        this.name = "";
      }

      public String name;

      public void deliverTo(Receiver receiver)
      {
        receiver.handle(this);
      }

      void marshal(DataOutputStream stream)
        throws IOException
      {
        stream.writeByte(81);
        stream.writeByte(3);
        stream.writeByte(20);
        stream.writeByte(227);
        stream.writeByte(227);
        stream.writeByte(33);
        stream.writeByte(50);
        stream.writeByte(18);
        stream.writeByte(65);
        stream.writeByte(198);
        Lookup.Request.marshal(stream, this);
      }

      void _marshal(ByteBuffer buffer)
        throws IOException
      {
        buffer.put((byte) 81);
        buffer.put((byte) 3);
        buffer.put((byte) 20);
        buffer.put((byte) 227);
        buffer.put((byte) 227);
        buffer.put((byte) 33);
        buffer.put((byte) 50);
        buffer.put((byte) 18);
        buffer.put((byte) 65);
        buffer.put((byte) 198);
        Lookup.Request.marshal(buffer, this);
      }

      public String toString()
      {
        StringBuilder buffer = new StringBuilder("request DeviceNameLookup {\n");
        buffer.append("    string name = ");
        // Quotes are added only around a non-null name, so a null name prints as the bare word
        // null.
        if (name != null)
          buffer.append('"');
        buffer.append(name);
        if (name != null)
          buffer.append('"');
        buffer.append(";\n");
        buffer.append("}\n");
        return buffer.toString();
      }

      /**
       * Changing this breaks Java deserialization of instances serialized with the old value.
       */
      static final long serialVersionUID = 362079L;

      public boolean equals(Object obj)
      {
        if (obj instanceof DeviceNameLookup)
        {
          DeviceNameLookup message = (DeviceNameLookup) obj;
          return Lookup.equals(name, message.name);
        }
        return false;
      }

      public int hashCode()
      {
        return name.hashCode();
      }

    }



    public static class DeviceIndexLookup
      extends Request
    {
      public DeviceIndexLookup()
      {
        this.di = 0;
      }

      public int di;

      public void deliverTo(Receiver receiver)
      {
        receiver.handle(this);
      }

      void marshal(DataOutputStream stream)
        throws IOException
      {
        stream.writeByte(81);
        stream.writeByte(3);
        stream.writeByte(20);
        stream.writeByte(227);
        stream.writeByte(227);
        stream.writeByte(33);
        stream.writeByte(50);
        stream.writeByte(18);
        stream.writeByte(18);
        stream.writeByte(183);
        Lookup.Request.marshal(stream, this);
      }

      void _marshal(ByteBuffer buffer)
        throws IOException
      {
        buffer.put((byte) 81);
        buffer.put((byte) 3);
        buffer.put((byte) 20);
        buffer.put((byte) 227);
        buffer.put((byte) 227);
        buffer.put((byte) 33);
        buffer.put((byte) 50);
        buffer.put((byte) 18);
        buffer.put((byte) 18);
        buffer.put((byte) 183);
        Lookup.Request.marshal(buffer, this);
      }

      public String toString()
      {
        StringBuilder buffer = new StringBuilder("request DeviceIndexLookup {\n");
        buffer.append("    int32 di = ");
        buffer.append(di);
        buffer.append(";\n");
        buffer.append("}\n");
        return buffer.toString();
      }

      static final long serialVersionUID = -735624418L;

      public boolean equals(Object obj)
      {
        if (obj instanceof DeviceIndexLookup)
        {
          DeviceIndexLookup message = (DeviceIndexLookup) obj;
          return (di == message.di);
        }
        return false;
      }

      public int hashCode()
      {
        return di;
      }

    }

  }

}
