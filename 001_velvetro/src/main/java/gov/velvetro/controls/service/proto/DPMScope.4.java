package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.BitSet;

/**
 * Messages of the DPMScope protocol. Reply gathers static decoders for each reply body and
 * encoders for a few of them.
 */
public abstract class DPMScope implements Serializable {

  /**
   * In every message here the same tag names the same field, e.g. -18572 is always id and 12849
   * always date. New tags should keep to that and match the bytes the encoders write.
   */
  public abstract static class Reply extends DPMScope {

    // Each message body is a sequence of fields: a 16-bit tag followed by the value.
    // A bit is set for every required field read, so missing ones can be detected.

    static ListUser unmarshal_ListUser(final DataInputStream ds) throws IOException {    
      // The length counts items, not bytes. Each field adds two, one for its tag and one for its
      // value, so a ListUser with both fields carries 4. An odd length reads one extra field: 3
      // reads two fields.
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      // The BitSet size is only a starting capacity. What matters is the cardinality checked after
      // the loop.
      final BitSet         _bits = new BitSet(2);  
      final ListUser      __object = new ListUser();
      
      // Fields may arrive in any order. A repeated tag overwrites the earlier value and sets the
      // same bit again, so it is not counted twice. It still uses up two items of the length, so
      // without an optional field another required one ends up missing and the message is
      // rejected.
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 1608:  
            _bits.set(1);
            
            __object.userName = unmarshal_string(ds);
            break;
      
          default:
            // Unknown tags are not skipped. Any tag not listed rejects the whole message, so a
            // sender adding a field makes this reader fail.
            throw new IOException("unknown field in message");      
        }
      }
      
      // Only distinct bits count, so this passes exactly when every required field was seen at
      // least once.
      if (_bits.cardinality() != 2)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static ListReplyCount unmarshal_ListReplyCount(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(3);  
      final ListReplyCount      __object = new ListReplyCount();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case -448:  
            _bits.set(1);
            
            __object.repliesPerSecond = unmarshal_int32(ds);
            break;
      
          case 12696:  
            _bits.set(2);
            
            __object.repliesPerSecondMax = unmarshal_int32(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 3)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static ListDisposed unmarshal_ListDisposed(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(3);  
      final ListDisposed      __object = new ListDisposed();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 12849:  
            _bits.set(1);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          case 17492:  
            _bits.set(2);
            
            __object.status = unmarshal_int32(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 3)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static Requests unmarshal_Requests(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      // Bit numbers need only be distinct and below the count checked after the loop. Here date
      // uses bit 1 and requests bit 2, whatever order the cases appear in.
      final BitSet         _bits = new BitSet(3);  
      final Requests      __object = new Requests();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case -3792:  
            {
              _bits.set(2);
              
              // The nested count uses the same length encoding but counts elements, one per loop
              // pass. A count of 0 gives an empty array and still marks the field present.
              int _xlength = readLength(ds, _mask);
              
              if (_xlength < 0)
                throw new IOException("invalid array size");
              
              final java.util.ArrayList<DrfRequest> _xlist = new java.util.ArrayList<DrfRequest>();
              
              for (int _xi = 0; _xi < _xlength; _xi++)
                _xlist.add(unmarshal_DrfRequest(ds));
              
              // toArray with an array of the right size fills and returns that array.
              __object.requests = _xlist.toArray(new DrfRequest[_xlist.size()]);
            }
            break;
      
          case 12849:  
            _bits.set(1);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 3)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static ServiceDiscovery unmarshal_ServiceDiscovery(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      // ServiceDiscovery has 15 required fields on bits 0 to 14 and one optional field that sets
      // no bit. The encoder below writes 30 or 32 as the length to match.
      final BitSet         _bits = new BitSet(15);  
      final ServiceDiscovery      __object = new ServiceDiscovery();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          // restartScheduled stays null when the tag is absent. The encoder uses that null to
          // decide whether to send the field.
          case -12744:  
            // optional field, not counted among the required ones
            
            __object.restartScheduled = new Boolean(unmarshal_bool(ds));
            break;
      
          case -9315:  
            _bits.set(2);
            
            __object.codeVersion = unmarshal_string(ds);
            break;
      
          case -3707:  
            _bits.set(0);
            
            __object.nodeName = unmarshal_string(ds);
            break;
      
          case -448:  
            _bits.set(11);
            
            __object.repliesPerSecond = unmarshal_int32(ds);
            break;
      
          case -233:  
            _bits.set(9);
            
            __object.totalListCount = unmarshal_int32(ds);
            break;
      
          case 381:  
            _bits.set(8);
            
            __object.activeListCount = unmarshal_int32(ds);
            break;
      
          case 2396:  
            _bits.set(6);
            
            __object.loadPct = unmarshal_int32(ds);
            break;
      
          case 2993:  
            _bits.set(14);
            
            __object.activeRefresh = unmarshal_bool(ds);
            break;
      
          case 8350:  
            _bits.set(3);
            
            __object.pid = unmarshal_int32(ds);
            break;
      
          case 10177:  
            _bits.set(10);
            
            __object.requestCount = unmarshal_int32(ds);
            break;
      
          case 12696:  
            _bits.set(12);
            
            __object.repliesPerSecondMax = unmarshal_int32(ds);
            break;
      
          case 12710:  
            _bits.set(1);
            
            __object.hostName = unmarshal_string(ds);
            break;
      
          case 12849:  
            _bits.set(5);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          case 17022:  
            _bits.set(4);
            
            __object.scopePort = unmarshal_int32(ds);
            break;
      
          case 19917:  
            _bits.set(13);
            
            __object.logLevel = unmarshal_string(ds);
            break;
      
          case 29744:  
            _bits.set(7);
            
            __object.heapFreePct = unmarshal_int32(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      // The optional field is not counted, so a body of 16 fields passes as long as all 15
      // required tags appear in it.
      if (_bits.cardinality() != 15)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static Restart unmarshal_Restart(final DataInputStream _ds) throws IOException {
      final int _mask = 80;
      
      // Restart has no fields, so only a length of exactly 0 is accepted. This matches the two
      // bytes its encoder writes.
      if (readLength(_ds, _mask) != 0)
        throw new IOException("invalid message length");
      
      return new Restart();
    }
    
    static DumpPools unmarshal_DumpPools(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(2);  
      final DumpPools      __object = new DumpPools();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case 20972:  
            _bits.set(1);
            
            __object.text = unmarshal_string(ds);
            break;
      
          case 30048:  
            _bits.set(0);
            
            __object.poolType = unmarshal_PoolType(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 2)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static SetLogLevel unmarshal_SetLogLevel(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(1);  
      final SetLogLevel      __object = new SetLogLevel();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -17298:  
            _bits.set(0);
            
            __object.newLogLevel = unmarshal_string(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 1)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static DisposeList unmarshal_DisposeList(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(1);  
      final DisposeList      __object = new DisposeList();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case 20925:  
            _bits.set(0);
            
            __object.succeeded = unmarshal_bool(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 1)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static List unmarshal_List(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      // List needs all ten fields, including the properties array on bit 4. An empty array
      // satisfies it.
      final BitSet         _bits = new BitSet(10);  
      final List      __object = new List();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -24298:  
            _bits.set(8);
            
            __object.disposedDate = unmarshal_int64(ds);
            break;
      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case -17453:  
            _bits.set(9);
            
            __object.disposedStatus = unmarshal_int32(ds);
            break;
      
          case -448:  
            _bits.set(6);
            
            __object.repliesPerSecond = unmarshal_int32(ds);
            break;
      
          case 1608:  
            _bits.set(3);
            
            __object.userName = unmarshal_string(ds);
            break;
      
          case 10177:  
            _bits.set(5);
            
            __object.requestCount = unmarshal_int32(ds);
            break;
      
          case 12696:  
            _bits.set(7);
            
            __object.repliesPerSecondMax = unmarshal_int32(ds);
            break;
      
          case 12710:  
            _bits.set(2);
            
            __object.hostName = unmarshal_string(ds);
            break;
      
          case 12849:  
            _bits.set(1);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          case 15663:  
            {
              _bits.set(4);
              
              // Same rules as the outer length except that each element is one string, not a
              // tag/value pair.
              int _xlength = readLength(ds, _mask);
              
              if (_xlength < 0)
                throw new IOException("invalid array size");
              
              final java.util.ArrayList<String> _xlist = new java.util.ArrayList<String>();
              
              for (int _xi = 0; _xi < _xlength; _xi++)
                _xlist.add(unmarshal_string(ds));
              
              __object.properties = _xlist.toArray(new String[_xlist.size()]);
            }
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 10)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static ListProperties unmarshal_ListProperties(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(2);  
      final ListProperties      __object = new ListProperties();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 15663:  
            {
              _bits.set(1);
              
              int _xlength = readLength(ds, _mask);
              
              if (_xlength < 0)
                throw new IOException("invalid array size");
              
              final java.util.ArrayList<String> _xlist = new java.util.ArrayList<String>();
              
              for (int _xi = 0; _xi < _xlength; _xi++)
                _xlist.add(unmarshal_string(ds));
              
              __object.properties = _xlist.toArray(new String[_xlist.size()]);
            }
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 2)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static ListHost unmarshal_ListHost(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(2);  
      final ListHost      __object = new ListHost();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 12710:  
            _bits.set(1);
            
            __object.hostName = unmarshal_string(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 2)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static ListStarted unmarshal_ListStarted(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(3);  
      final ListStarted      __object = new ListStarted();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 10177:  
            _bits.set(1);
            
            __object.requestCount = unmarshal_int32(ds);
            break;
      
          case 12849:  
            _bits.set(2);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 3)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static ListSettingsStarted unmarshal_ListSettingsStarted(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(3);  
      final ListSettingsStarted      __object = new ListSettingsStarted();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 10177:  
            _bits.set(1);
            
            __object.requestCount = unmarshal_int32(ds);
            break;
      
          case 12849:  
            _bits.set(2);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 3)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static ListSettingsComplete unmarshal_ListSettingsComplete(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(1);  
      final ListSettingsComplete      __object = new ListSettingsComplete();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 1)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static ListOpened unmarshal_ListOpened(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(2);  
      final ListOpened      __object = new ListOpened();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 12849:  
            _bits.set(1);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 2)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    static SettingRequests unmarshal_SettingRequests(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(3);  
      final SettingRequests      __object = new SettingRequests();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case -3792:  
            {
              _bits.set(2);
              
              int _xlength = readLength(ds, _mask);
              
              if (_xlength < 0)
                throw new IOException("invalid array size");
              
              final java.util.ArrayList<DrfRequest> _xlist = new java.util.ArrayList<DrfRequest>();
              
              for (int _xi = 0; _xi < _xlength; _xi++)
                _xlist.add(unmarshal_DrfRequest(ds));
              
              __object.requests = _xlist.toArray(new DrfRequest[_xlist.size()]);
            }
            break;
      
          case 12849:  
            _bits.set(1);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 3)
        throw new IOException("missing required field(s)");
      
      return __object;
    }
    
    // Checks the SDD header and protocol id, then dispatches on the message type.
    
    public static DPMScope.Reply unmarshal(final ByteBuffer bb) throws IOException 
    {
      // The header is read in a fixed order: three bytes that must spell SDD, a version byte of 2,
      // a length that must be 3, the protocol id, then a 16-bit message type. Each check throws
      // before the next read, so nothing past a bad header is consumed.
      final byte _vbuf[] = new byte[3];
      
      // ByteBuffer.get throws BufferUnderflowException, not IOException, when fewer than 3 bytes
      // remain. The same holds for the later single-byte read.
      bb.get(_vbuf);
      
      if (!(new String(_vbuf).equals("SDD")))
        throw new IOException("invalid SDD message format");
      
      if (bb.get() != 2)
        throw new IOException("invalid SDD version number");
      
      final int _mask = 80;
      
      if (readLength(bb, _mask) != 3)
        throw new IOException("invalid start of message for the 'DPMScope' protocol");
      
      if (unmarshal_int32(bb) != 1286895476)
        throw new IOException("unknown protocol");
      
      // The type code selects the body decoder. The body follows at once and carries its own
      // length, read by that decoder.
      int _type = unmarshal_int16(bb);
      
      switch (_type) {
        case -2908:
          return unmarshal_ListDisposed(bb);
      
        case 1832:
          return unmarshal_SetLogLevel(bb);
      
        case -28566:
          return unmarshal_ListStarted(bb);
      
        case -24120:
          return unmarshal_Requests(bb);
      
        case -10572:
          return unmarshal_List(bb);
      
        case 22282:
          return unmarshal_SettingRequests(bb);
      
        case 13514:
          return unmarshal_ListProperties(bb);
      
        case 1556:
          return unmarshal_DisposeList(bb);
      
        case -24651:
          return unmarshal_ListHost(bb);
      
        case 26084:
          return unmarshal_ListOpened(bb);
      
        case -29075:
          return unmarshal_ListReplyCount(bb);
      
        case 22292:
          return unmarshal_Restart(bb);
      
        case -31771:
          return unmarshal_ListUser(bb);
      
        case 347:
          return unmarshal_ListSettingsComplete(bb);
      
        case 15079:
          return unmarshal_DumpPools(bb);
      
        case 8829:
          return unmarshal_ListSettingsStarted(bb);
      
        case -12930:
          return unmarshal_ServiceDiscovery(bb);
      
        default:
          throw new IOException("invalid message for 'DPMScope' protocol");
      }
    }
    
    /**
     * Writes only the body of a ServiceDiscovery: its length, then the 15 required tag/value pairs
     * in bit order 0 to 14, then the optional one. The length is 15 fields times 2, which is 30,
     * or 32 when restartScheduled is set. It must equal the pairs actually written, or the reader
     * checks the wrong number of fields.
     */
    static void marshal(final ByteBuffer bb, final ServiceDiscovery __object) throws IOException {
      int _length = 30;
      
      if (__object.restartScheduled != null)
        _length += 2;
      
      writeLength(bb, 80, _length);
      
      // Each field starts with the byte 18 followed by its 16-bit tag, high byte first. Here -15
      // and -123 are 0xF185, which is -3707, the nodeName tag the reader expects.
      bb.put((byte) 18);
      bb.put((byte) -15);
      bb.put((byte) -123);
      
      marshal(bb, __object.nodeName);
      
      bb.put((byte) 18);
      bb.put((byte) 49);
      bb.put((byte) -90);
      
      marshal(bb, __object.hostName);
      
      bb.put((byte) 18);
      bb.put((byte) -37);
      bb.put((byte) -99);
      
      marshal(bb, __object.codeVersion);
      
      bb.put((byte) 18);
      bb.put((byte) 32);
      bb.put((byte) -98);
      
      // Numeric fields go through the marshal overload for their Java type, so pid must stay an
      // int to match the 32-bit read in the decoder.
      marshal(bb, __object.pid);
      
      bb.put((byte) 18);
      bb.put((byte) 66);
      bb.put((byte) 126);
      
      marshal(bb, __object.scopePort);
      
      bb.put((byte) 18);
      bb.put((byte) 50);
      bb.put((byte) 49);
      
      // date is written through the long overload, matching the 64-bit read for tag 12849.
      marshal(bb, __object.date);
      
      bb.put((byte) 18);
      bb.put((byte) 9);
      bb.put((byte) 92);
      
      marshal(bb, __object.loadPct);
      
      bb.put((byte) 18);
      bb.put((byte) 116);
      bb.put((byte) 48);
      
      marshal(bb, __object.heapFreePct);
      
      bb.put((byte) 18);
      bb.put((byte) 1);
      bb.put((byte) 125);
      
      marshal(bb, __object.activeListCount);
      
      bb.put((byte) 18);
      bb.put((byte) -1);
      bb.put((byte) 23);
      
      marshal(bb, __object.totalListCount);
      
      bb.put((byte) 18);
      bb.put((byte) 39);
      bb.put((byte) -63);
      
      marshal(bb, __object.requestCount);
      
      bb.put((byte) 18);
      bb.put((byte) -2);
      bb.put((byte) 64);
      
      marshal(bb, __object.repliesPerSecond);
      
      bb.put((byte) 18);
      bb.put((byte) 49);
      bb.put((byte) -104);
      
      marshal(bb, __object.repliesPerSecondMax);
      
      bb.put((byte) 18);
      bb.put((byte) 77);
      bb.put((byte) -51);
      
      marshal(bb, __object.logLevel);
      
      bb.put((byte) 18);
      bb.put((byte) 11);
      bb.put((byte) -79);
      
      marshal(bb, __object.activeRefresh);
      
      // Presence is decided by null here and the length above was raised by 2 on the same test.
      // Both checks must stay in step.
      if (__object.restartScheduled != null)
      {
        // Optional field, only written when present.
        
        bb.put((byte) 18);
        bb.put((byte) -50);
        bb.put((byte) 56);
        
        // The boxed value is unwrapped only inside the null check, so an absent field is never
        // dereferenced.
        marshal(bb, __object.restartScheduled.booleanValue());
      }
    }
    
    /**
     * The length is written by hand as a count of 0. unmarshal_Restart accepts nothing else.
     */
    static void marshal(final ByteBuffer bb, final Restart __object) throws IOException {
      bb.put((byte) 81);
      bb.put((byte) 0);
    }
    
    /**
     * A hand-written length whose second byte is the item count, 4 for two fields. Adding a field
     * means raising it by 2.
     */
    static void marshal(final ByteBuffer bb, final DumpPools __object) throws IOException {
      bb.put((byte) 81);
      bb.put((byte) 4);
      
      bb.put((byte) 18);
      bb.put((byte) 117);
      bb.put((byte) 96);
      
      // poolType is written before text, though the reader accepts either order.
      marshal(bb, __object.poolType);
      
      bb.put((byte) 18);
      bb.put((byte) 81);
      bb.put((byte) -20);
      
      marshal(bb, __object.text);
    }
    
    /**
     * A count of 2 covers the single newLogLevel field.
     */
    static void marshal(final ByteBuffer bb, final SetLogLevel __object) throws IOException {
      bb.put((byte) 81);
      bb.put((byte) 2);
      
      bb.put((byte) 18);
      bb.put((byte) -68);
      bb.put((byte) 110);
      
      // The tag bytes above are -17298 high byte first, the one unmarshal_SetLogLevel accepts.
      marshal(bb, __object.newLogLevel);
    }
  }
}
