package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;

/**
 * Root of the request and reply messages of this protocol. It is Serializable, so each concrete
 * message declares a serialVersionUID.
 */
public abstract class Lookup_v2 implements Serializable
{

  
  /**
   * a 'request' object
   */
  public static abstract class Request extends Lookup_v2
  {
  
    /**
     * Has one overload per request type. Each request's deliverTo calls handle(this), so the
     * compile-time type of this picks the matching overload. A new request type needs a new
     * overload here.
     */
    public static interface Receiver
    {
  
      abstract public void handle(ServiceDiscovery sd);
  
      abstract public void handle(DeviceNameLookup sd);
  
      abstract public void handle(DeviceIndexLookup sd);
  
      abstract public void handle(EpicsMap sd);
  
      abstract public void handle(NodeNameLookup sd);
  
      abstract public void handle(NodeValueLookup sd);
  
      abstract public void handle(InterpolationTableLookup sd);
  
      abstract public void handle(MultifunctionTransformTableLookup sd);
  
    }
  
  
    /**
     * the interpolation table lookup request
     */
    public static class InterpolationTableLookup extends Request
    {
      static final long serialVersionUID = 1L;
      
      /**
       * the number of the interpolation table (optional)
       */
      public Short tableNumber;
      
      
      /**
       * Double dispatch: hands this request to the Receiver overload for InterpolationTableLookup.
       */
      public void deliverTo(Request.Receiver requestReceiver)
      {
        requestReceiver.handle(this);
      }

      @Override
      void marshal(DataOutputStream stream) throws IOException
      {
        // Request header: 'Q' followed by a count of 3 entries, which are the protocol id, the
        // message id and the body. Reply.unmarshal checks for the same count of 3. This method and
        // _marshal must write identical bytes.
        stream.writeByte('Q'); //0x51
        stream.writeByte(3);
        stream.writeByte(20);
          // Bytes 0x6a, 0xfe, 0x57, 0x61 form the int32 0x6afe5761 = 1795053409, the protocol id
          // that Reply.unmarshal requires.
          stream.writeByte('j'); //0x6a         
          stream.writeByte(-2); //0xfe
          stream.writeByte('W'); //0x57
          stream.writeByte('a'); //0x61
          stream.writeByte(18); //0x12
          // 'W', 'f' form the int16 0x5766 = 22374, this request's message id.
          stream.writeByte('W'); //0x57
          stream.writeByte('f'); //0x66
        marshal(stream, this); 
      }

      @Override
      void _marshal(java.nio.ByteBuffer buffer) throws IOException
      {
        buffer.put((byte)'Q'); //0x51
        buffer.put((byte)3);
        buffer.put((byte)20);
          buffer.put((byte)'j'); //0x6a         
          buffer.put((byte)-2); //0xfe
          buffer.put((byte)'W'); //0x57
          buffer.put((byte)'a'); //0x61
          buffer.put((byte)18); //0x12
          buffer.put((byte)'W'); //0x57
          buffer.put((byte)'f'); //0x66
        marshal(buffer, this); 
      }

      @Override
      public boolean equals(Object object)
      {
        // Uses instanceof, so an object of the other lookup class is never equal, even with the
        // same tableNumber.
        if (object instanceof Request.InterpolationTableLookup)
        {
          Request.InterpolationTableLookup ref = (Request.InterpolationTableLookup)object;
          
          return Lookup_v2.equals(this.tableNumber, ref.tableNumber);
        }
        
        return false; 
      }

      @Override
      public int hashCode()
      {
        // A null tableNumber hashes to 0.
        return (this.tableNumber != null ? this.tableNumber.hashCode() : 0);
      }
      
      @Override
      public String toString()
      {
        StringBuilder sb = new StringBuilder();
        
        sb.append("request InterpolationTableLookup {\n");
        sb.append("    optional int16 tableNumber = ");
        sb.append(this.tableNumber);
        sb.append(";\n");
        sb.append("}\n");
        
        return sb.toString();
      }
     
    }  //  InterpolationTableLookup

    
    /**
     * the multifunction transform lookup request
     */
    public static class MultifunctionTransformTableLookup extends Request
    {
      static final long serialVersionUID = 1L;
      
      /**
       * the number of the multifunction transform table (optional)
       */
      public Short tableNumber;
      
      
      /**
       * Double dispatch: hands this request to the Receiver overload for
       * MultifunctionTransformTableLookup.
       */
      public void deliverTo(Request.Receiver requestReceiver)
      {
        requestReceiver.handle(this);
      }

      @Override
      void marshal(DataOutputStream stream) throws IOException
      {
        stream.writeByte('Q'); //0x51
        stream.writeByte(3);
        stream.writeByte(20);
          // Same protocol id bytes as InterpolationTableLookup. Only the two-byte message id that
          // follows tells the two requests apart.
          stream.writeByte('j'); //0x6a         
          stream.writeByte(-2); //0xfe
          stream.writeByte('W'); //0x57
          stream.writeByte('a'); //0x61
          stream.writeByte(18); //0x12
          // '7', 0xe4 form the int16 0x37e4 = 14308, this request's message id. It must stay
          // distinct from 22374.
          stream.writeByte('7'); //0x37
          stream.writeByte(-28); //0xe4
        marshal(stream, this); 
      }

      @Override
      void _marshal(java.nio.ByteBuffer buffer) throws IOException
      {
        buffer.put((byte)'Q'); //0x51
        buffer.put((byte)3);
        buffer.put((byte)20);
          buffer.put((byte)'j'); //0x6a         
          buffer.put((byte)-2); //0xfe
          buffer.put((byte)'W'); //0x57
          buffer.put((byte)'a'); //0x61
          buffer.put((byte)18); //0x12
          buffer.put((byte)'7'); //0x37
          buffer.put((byte)-28); //0xe4
        marshal(buffer, this); 
      }

      @Override
      public boolean equals(Object object)
      {
        if (object instanceof Request.MultifunctionTransformTableLookup)
        {
          Request.MultifunctionTransformTableLookup ref = (Request.MultifunctionTransformTableLookup)object;
          
          return Lookup_v2.equals(this.tableNumber, ref.tableNumber);
        }
        
        return false; 
      }

      @Override
      public int hashCode()
      {
        return (this.tableNumber != null ? this.tableNumber.hashCode() : 0);
      }
      
      @Override
      public String toString()
      {
        StringBuilder sb = new StringBuilder();
        
        sb.append("request MultifunctionTransformTableLookup {\n");
        sb.append("    optional int16 tableNumber = ");
        sb.append(this.tableNumber);
        sb.append(";\n");
        sb.append("}\n");
        
        return sb.toString();
      }
     
    }  //  MultifunctionTransformTableLookup
  
    
  }  //  Request
  
  
  
  
  
  /**
   * a reply to a request
   */
  public static abstract class Reply extends Lookup_v2
  {
    
    
    /**
     * Reads the "SDD" prefix, version byte 2, a 3-entry header, the protocol id and then the
     * message id. Any mismatch throws IOException and no reply is returned.
     */
    public static Reply unmarshal(InputStream inputStream) throws IOException
    {
      DataInputStream stream = new DataInputStream(inputStream);
      
      byte[] buf = new byte[3];
      
      // A short read, including end of stream (-1), is reported as a format error.
      if (stream.read(buf) != buf.length)
      {
        throw new IOException("invalid SDD message format");
      }
      
      if (!(new String(buf)).equals("SDD"))
      {
        throw new IOException("invalid SDD message format");
      }
      
      if (stream.readByte() != 2)
      {
        throw new IOException("invalid SDD version number");
      }
      
      // The 3 entries are the protocol id, the message id and the reply body.
      if (readLength(stream, 'P') != 3)
      {
        throw new IOException("invalid start of message for the 'Lookup_v2' protocol");
      }
      
      if (unmarshal_int32(stream) != 1795053409)
      {
        throw new IOException("unknown protocol");
      }
        
      // The message id selects the body decoder. Keep this switch in step with the one in the
      // ByteBuffer overload; an id missing from either makes that reply unreadable through that
      // path.
      switch(unmarshal_int16(stream))
      {
        
        
        case 15064:
          return unmarshal_NodeLookupResponse(stream);
          
        case -2371:
          return unmarshal_EpicsMapInfo(stream);
          
        case -12930:
          return unmarshal_ServiceDiscovery(stream);
          
        case 9192:
          return unmarshal_DeviceLookup(stream);
          
        case 23922:
          return unmarshal_InterpolationTableResponse(stream);
          
        case -10043:
          return unmarshal_MultifunctionTransformTableResponse(stream);
          
          
        default:
          throw new IOException("invalid message for 'Lookup_v2' protocol");
      }
    }

    static void marshal(DataOutputStream stream, ServiceDiscovery e) throws IOException
    {
      stream.writeByte('Q'); //0x51
      stream.writeByte(4);
      // Each field is written as byte 18, a two-byte field id, then the value. 0x1e, 0xb3 is field
      // id 7859 (load) and 0x11, 0xaf is 4527 (serviceLocation), the ids
      // unmarshal_ServiceDiscovery switches on. The count 4 is two per field.
      stream.writeByte(18);
        stream.writeByte(30); //0x1e         
        stream.writeByte(-77); //0xb3
        marshal(stream, e.load); 
      stream.writeByte(18);
        stream.writeByte(17); //0x11         
        stream.writeByte(-81); //0xaf
        marshal(stream, e.serviceLocation); 
    }

    static void marshal(DataOutputStream stream, DeviceLookup e) throws IOException
    {
      // info is optional, so the count is computed: 0 when info is null, 2 when present. Readers
      // step by 2, so the count must stay twice the number of fields written.
      int length = 0;
      
      if (e.info != null)
      {
        length += 2;
      }
      
      writeLength(stream, 'P', length);
      
      if (e.info != null)
      {
        stream.writeByte(18);
          // 0xb6b9 read as a signed int16 is -18759, the id unmarshal_DeviceLookup matches.
          stream.writeByte(-74); //0xb6         
          stream.writeByte(-71); //0xb9
          marshal(stream, e.info); 
      }
    }

    static void marshal(DataOutputStream stream, EpicsMapInfo e) throws IOException
    {
      stream.writeByte('Q'); //0x51
      stream.writeByte(2);
      stream.writeByte(18);
        // 0xbfc7 read as a signed int16 is -16441, the id unmarshal_EpicsMapInfo matches.
        stream.writeByte(-65); //0xbf         
        stream.writeByte(-57); //0xc7
        marshal(stream, e.entry); 
    }

    static void marshal(DataOutputStream stream, NodeLookupResponse e) throws IOException
    {
      stream.writeByte('Q'); //0x51
      stream.writeByte(2);
      stream.writeByte(18);
        // 0x1cc3 = 7363, the id unmarshal_NodeLookupResponse matches.
        stream.writeByte(28); //0x1c         
        stream.writeByte(-61); //0xc3
        marshal(stream, e.nodeInfo); 
    }

    static void marshal(DataOutputStream stream, InterpolationTableResponse e) throws IOException
    {
      stream.writeByte('Q'); //0x51
      stream.writeByte(4);
      // Field ids 0x21c3 = 8643 (tableNumber) and 0xc7ee = -14354 (values).
      // MultifunctionTransformTableResponse uses the same ids, so the two bodies differ only by
      // the message id placed ahead of them.
      stream.writeByte(18);
        stream.writeByte(33); //0x21         
        stream.writeByte(-61); //0xc3
        marshal(stream, e.tableNumber); 
      stream.writeByte(18);
        stream.writeByte(-57); //0xc7         
        stream.writeByte(-18); //0xee
        marshal(stream, e.values); 
    }

    static void marshal(DataOutputStream stream, MultifunctionTransformTableResponse e) throws IOException
    {
      stream.writeByte('Q'); //0x51
      stream.writeByte(4);
      stream.writeByte(18);
        stream.writeByte(33); //0x21         
        stream.writeByte(-61); //0xc3
        marshal(stream, e.tableNumber); 
      stream.writeByte(18);
        stream.writeByte(-57); //0xc7         
        stream.writeByte(-18); //0xee
        marshal(stream, e.values); 
    }

    static EpicsMapInfo unmarshal_EpicsMapInfo(DataInputStream stream) throws IOException
    {
      // The count is two per field, and each loop pass reads one field id and its value. Fields
      // may therefore arrive in any order.
      int lastIndex = readLength(stream, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      // One bit per required field. A repeated field sets the same bit again, so a duplicate
      // cannot stand in for a missing field; the later value replaces the earlier one.
      BitSet bitset = new BitSet(1);
      EpicsMapInfo result = new EpicsMapInfo();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(stream))
        {
              
          case -16441:
            bitset.set(0);
            
            int lastIndex1 = readLength(stream, 'P');
            
            if (lastIndex1 < 0)
            {
              throw new IOException("invalid array size");
            }
        
            // A stream offers no byte count to check lastIndex1 against, so entries go into a list
            // that grows only as they are actually read.
            ArrayList<EpicsEntry> entries = new ArrayList<EpicsEntry>();
            
            for(int i2 = 0; i2 < lastIndex1; i2++)
            {
              entries.add(unmarshal_EpicsEntry(stream));
              
            }  // (i2 = 0; i2 < lastIndex1; i2++)
            
            result.entry = entries.toArray(new EpicsEntry[entries.size()]);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      // Rejects a body that lacks entry, including an empty body with count 0.
      if (bitset.cardinality() != 1)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream stream) throws IOException
    {
      int lastIndex = readLength(stream, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      // Bit 0 tracks load and bit 1 tracks serviceLocation; both are required.
      BitSet bitset = new BitSet(2);
      ServiceDiscovery result = new ServiceDiscovery();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(stream))
        {
              
          case 4527:
            bitset.set(1);
            
            result.serviceLocation = unmarshal_string(stream);
            
            break;
              
          case 7859:
            bitset.set(0);
            
            result.load = unmarshal_int16(stream);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 2)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    static DeviceLookup unmarshal_DeviceLookup(DataInputStream stream) throws IOException
    {
      int lastIndex = readLength(stream, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      DeviceLookup result = new DeviceLookup();
        
      // info is optional, so no BitSet is kept. A count of 0 leaves info null, and a repeated
      // field keeps the last value.
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(stream))
        {
                
          case -18759:
            
            result.info = unmarshal_DeviceInfo(stream);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      return result;
    }

    static NodeLookupResponse unmarshal_NodeLookupResponse(DataInputStream stream) throws IOException
    {
      int lastIndex = readLength(stream, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      BitSet bitset = new BitSet(1);
      NodeLookupResponse result = new NodeLookupResponse();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(stream))
        {
              
          case 7363:
            bitset.set(0);
            
            int lastIndex1 = readLength(stream, 'P');
            
            if (lastIndex1 < 0)
            {
              throw new IOException("invalid array size");
            }
        
            ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
            
            for(int i2 = 0; i2 < lastIndex1; i2++)
            {
              nodes.add(unmarshal_NodeInfo(stream));
              
            }  // (i2 = 0; i2 < lastIndex1; i2++)
            
            result.nodeInfo = nodes.toArray(new NodeInfo[nodes.size()]);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 1)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    static InterpolationTableResponse unmarshal_InterpolationTableResponse(DataInputStream stream) throws IOException
    {
      int lastIndex = readLength(stream, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      // Bit 0 tracks tableNumber and bit 1 tracks values; both are required.
      BitSet bitset = new BitSet(2);
      InterpolationTableResponse result = new InterpolationTableResponse();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(stream))
        {
              
          case 8643:
            bitset.set(0);
            
            result.tableNumber = unmarshal_int16(stream);
            
            break;
              
          case -14354:
            bitset.set(1);
            
            int lastIndex1 = readLength(stream, 'P');
            
            if (lastIndex1 < 0)
            {
              throw new IOException("invalid array size");
            }
        
            ArrayList<InterpolationValue> interpolationValues = new ArrayList<InterpolationValue>();
            
            for(int i2 = 0; i2 < lastIndex1; i2++)
            {
              interpolationValues.add(unmarshal_InterpolationValue(stream));
              
            }  // (i2 = 0; i2 < lastIndex1; i2++)
            
            result.values = interpolationValues.toArray(new InterpolationValue[interpolationValues.size()]);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 2)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    static MultifunctionTransformTableResponse unmarshal_MultifunctionTransformTableResponse(DataInputStream stream) throws IOException
    {
      int lastIndex = readLength(stream, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      BitSet bitset = new BitSet(2);
      MultifunctionTransformTableResponse result = new MultifunctionTransformTableResponse();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(stream))
        {
              
          case 8643:
            bitset.set(0);
            
            result.tableNumber = unmarshal_int16(stream);
            
            break;
              
          case -14354:
            bitset.set(1);
            
            int lastIndex1 = readLength(stream, 'P');
            
            if (lastIndex1 < 0)
            {
              throw new IOException("invalid array size");
            }
        
            ArrayList<MultifunctionTransformValue> transformValues = new ArrayList<MultifunctionTransformValue>();
            
            for(int i2 = 0; i2 < lastIndex1; i2++)
            {
              transformValues.add(unmarshal_MultifunctionTransformValue(stream));
              
            }  // (i2 = 0; i2 < lastIndex1; i2++)
            
            result.values = transformValues.toArray(new MultifunctionTransformValue[transformValues.size()]);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 2)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }
    
    /**
     * Same checks as the stream overload. Reads start at the buffer's position and advance it.
     */
    public static Reply unmarshal(ByteBuffer _buffer) throws IOException
    {
      byte[] buf = new byte[3];
      
      // If fewer than three bytes remain, get throws BufferUnderflowException, not IOException.
      _buffer.get(buf);
      
      if (!(new String(buf)).equals("SDD"))
      {
        throw new IOException("invalid SDD message format");
      }
      
      if (_buffer.get() != 2)
      {
        throw new IOException("invalid SDD version number");
      }
      
      if (readLength(_buffer, 'P') != 3)
      {
        throw new IOException("invalid start of message for the 'Lookup_v2' protocol");
      }
      
      if (unmarshal_int32(_buffer) != 1795053409)
      {
        throw new IOException("unknown protocol");
      }
        
      switch(unmarshal_int16(_buffer))
      {
        
        
        case 15064:
          return unmarshal_NodeLookupResponse(_buffer);
          
        case -2371:
          return unmarshal_EpicsMapInfo(_buffer);
          
        case -12930:
          return unmarshal_ServiceDiscovery(_buffer);
          
        case 9192:
          return unmarshal_DeviceLookup(_buffer);
          
        case 23922:
          return unmarshal_InterpolationTableResponse(_buffer);
          
        case -10043:
          return unmarshal_MultifunctionTransformTableResponse(_buffer);
          
          
        default:
          throw new IOException("invalid message for 'Lookup_v2' protocol");
      }
    }

    /**
     * Must produce the same bytes as the DataOutputStream overload. The buffer needs room for the
     * whole message, or put throws BufferOverflowException.
     */
    static void marshal(java.nio.ByteBuffer buffer, ServiceDiscovery e) throws IOException
    {
      buffer.put((byte)'Q'); //0x51
      buffer.put((byte)4);
      buffer.put((byte)18);
        buffer.put((byte)30); //0x1e         
        buffer.put((byte)-77); //0xb3
        marshal(buffer, e.load); 
      buffer.put((byte)18);
        buffer.put((byte)17); //0x11         
        buffer.put((byte)-81); //0xaf
        marshal(buffer, e.serviceLocation); 
    }

    /**
     * Same optional-field count rule as the DataOutputStream overload: 0 without info, 2 with it.
     */
    static void marshal(java.nio.ByteBuffer buffer, DeviceLookup e) throws IOException
    {
      int length = 0;
      
      if (e.info != null)
      {
        length += 2;
      }
      
      writeLength(buffer, 'P', length);
      
      if (e.info != null)
      {
        buffer.put((byte)18);
          buffer.put((byte)-74); //0xb6         
          buffer.put((byte)-71); //0xb9
          marshal(buffer, e.info); 
      }
    }

    static void marshal(java.nio.ByteBuffer buffer, EpicsMapInfo e) throws IOException
    {
      buffer.put((byte)'Q'); //0x51
      buffer.put((byte)2);
      buffer.put((byte)18);
        buffer.put((byte)-65); //0xbf         
        buffer.put((byte)-57); //0xc7
        marshal(buffer, e.entry); 
    }

    static void marshal(java.nio.ByteBuffer buffer, NodeLookupResponse e) throws IOException
    {
      buffer.put((byte)'Q'); //0x51
      buffer.put((byte)2);
      buffer.put((byte)18);
        buffer.put((byte)28); //0x1c         
        buffer.put((byte)-61); //0xc3
        marshal(buffer, e.nodeInfo); 
    }

    static void marshal(java.nio.ByteBuffer buffer, InterpolationTableResponse e) throws IOException
    {
      buffer.put((byte)'Q'); //0x51
      buffer.put((byte)4);
      buffer.put((byte)18);
        buffer.put((byte)33); //0x21         
        buffer.put((byte)-61); //0xc3
        marshal(buffer, e.tableNumber); 
      buffer.put((byte)18);
        buffer.put((byte)-57); //0xc7         
        buffer.put((byte)-18); //0xee
        marshal(buffer, e.values); 
    }

    static void marshal(java.nio.ByteBuffer buffer, MultifunctionTransformTableResponse e) throws IOException
    {
      buffer.put((byte)'Q'); //0x51
      buffer.put((byte)4);
      buffer.put((byte)18);
        buffer.put((byte)33); //0x21         
        buffer.put((byte)-61); //0xc3
        marshal(buffer, e.tableNumber); 
      buffer.put((byte)18);
        buffer.put((byte)-57); //0xc7         
        buffer.put((byte)-18); //0xee
        marshal(buffer, e.values); 
    }

    static EpicsMapInfo unmarshal_EpicsMapInfo(java.nio.ByteBuffer _buffer) throws IOException
    {
      int lastIndex = readLength(_buffer, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      BitSet bitset = new BitSet(1);
      EpicsMapInfo result = new EpicsMapInfo();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(_buffer))
        {
              
          case -16441:
            bitset.set(0);
            
            int lastIndex1 = readLength(_buffer, 'P');
            
            // A count larger than the bytes left is rejected before the array of that size is
            // allocated. This relies on each entry taking at least one byte.
            if (lastIndex1 < 0 || lastIndex1 > _buffer.remaining())
            {
              throw new IOException("invalid array size");
            }
        
            // Unlike the stream path, the size is known here, so the array is filled in place.
            result.entry = new EpicsEntry[lastIndex1];
            
            for(int i2 = 0; i2 < lastIndex1; i2++)
            {
              result.entry[i2] = unmarshal_EpicsEntry(_buffer);
              
            }  // (i2 = 0; i2 < lastIndex1; i2++)
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 1)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    static ServiceDiscovery unmarshal_ServiceDiscovery(java.nio.ByteBuffer _buffer) throws IOException
    {
      int lastIndex = readLength(_buffer, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      BitSet bitset = new BitSet(2);
      ServiceDiscovery result = new ServiceDiscovery();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(_buffer))
        {
              
          case 4527:
            bitset.set(1);
            
            result.serviceLocation = unmarshal_string(_buffer);
            
            break;
              
          case 7859:
            bitset.set(0);
            
            result.load = unmarshal_int16(_buffer);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 2)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    static DeviceLookup unmarshal_DeviceLookup(java.nio.ByteBuffer _buffer) throws IOException
    {
      int lastIndex = readLength(_buffer, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      DeviceLookup result = new DeviceLookup();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(_buffer))
        {
                
          case -18759:
            
            result.info = unmarshal_DeviceInfo(_buffer);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      return result;
    }

    static NodeLookupResponse unmarshal_NodeLookupResponse(java.nio.ByteBuffer _buffer) throws IOException
    {
      int lastIndex = readLength(_buffer, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      BitSet bitset = new BitSet(1);
      NodeLookupResponse result = new NodeLookupResponse();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(_buffer))
        {
              
          case 7363:
            bitset.set(0);
            
            int lastIndex1 = readLength(_buffer, 'P');
            
            // Same pre-allocation bound as in unmarshal_EpicsMapInfo.
            if (lastIndex1 < 0 || lastIndex1 > _buffer.remaining())
            {
              throw new IOException("invalid array size");
            }
        
            result.nodeInfo = new NodeInfo[lastIndex1];
            
            for(int i2 = 0; i2 < lastIndex1; i2++)
            {
              result.nodeInfo[i2] = unmarshal_NodeInfo(_buffer);
              
            }  // (i2 = 0; i2 < lastIndex1; i2++)
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 1)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    
  }  //  Reply
  
  
} // class 'Lookup_v2'
