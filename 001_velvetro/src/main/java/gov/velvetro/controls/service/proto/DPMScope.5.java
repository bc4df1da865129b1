package gov.velvetro.controls.service.proto;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.BitSet;

public abstract class DPMScope implements Serializable {

  // ByteBuffer-based marshal and unmarshal routines for the reply message types.
  public static abstract class Reply extends DPMScope {

    /**
     * Each message starts with 0x51 and a count byte that counts key and value separately, so it
     * is twice the number of fields: one field here gives 2. The reader loops by this count, so it
     * must match the fields actually written.
     */
    static void marshal(ByteBuffer buffer, DisposeList msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 2);
      // Each field is 0x12 followed by a two-byte key. Here 0x51 0xbd is matched by case 0x51bd in
      // unmarshal_DisposeList, so a key must change on both sides together.
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x51);
      buffer.put((byte) 0xbd);
      marshal(buffer, msg.succeeded);
    }

    /**
     * Ten fields give a count of 20. This must stay in step with BitSet(10) and the check for 10
     * in unmarshal_List, or a message written here is rejected there.
     */
    static void marshal(ByteBuffer buffer, List msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 20);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x31);
      buffer.put((byte) 0xa6);
      marshal(buffer, msg.hostName);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x06);
      buffer.put((byte) 0x48);
      marshal(buffer, msg.userName);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x3d);
      buffer.put((byte) 0x2f);
      // unmarshal_List reads this field as a count followed by that many strings, so the String[]
      // overload has to write it in that form.
      marshal(buffer, msg.properties);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x27);
      buffer.put((byte) 0xc1);
      marshal(buffer, msg.requestCount);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xfe);
      buffer.put((byte) 0x40);
      marshal(buffer, msg.repliesPerSecond);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x31);
      buffer.put((byte) 0x98);
      marshal(buffer, msg.repliesPerSecondMax);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xa1);
      buffer.put((byte) 0x16);
      marshal(buffer, msg.disposedDate);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xbb);
      buffer.put((byte) 0xd3);
      marshal(buffer, msg.disposedStatus);
    }

    static void marshal(ByteBuffer buffer, ListOpened msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 4);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
    }

    /**
     * requestCount is written before date here, unlike List. The reader dispatches on the key, so
     * field order on the wire is free; only the keys and the count must match.
     */
    static void marshal(ByteBuffer buffer, ListStarted msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 6);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x27);
      buffer.put((byte) 0xc1);
      marshal(buffer, msg.requestCount);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
    }

    /**
     * Same count, keys and order as ListStarted, so the bytes alone do not tell the two types
     * apart.
     */
    static void marshal(ByteBuffer buffer, ListSettingsStarted msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 6);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x27);
      buffer.put((byte) 0xc1);
      marshal(buffer, msg.requestCount);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
    }

    static void marshal(ByteBuffer buffer, ListSettingsComplete msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 2);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
    }

    static void marshal(ByteBuffer buffer, ListProperties msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 4);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x3d);
      buffer.put((byte) 0x2f);
      marshal(buffer, msg.properties);
    }

    static void marshal(ByteBuffer buffer, ListHost msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 4);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x31);
      buffer.put((byte) 0xa6);
      marshal(buffer, msg.hostName);
    }

    static void marshal(ByteBuffer buffer, ListUser msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 4);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x06);
      buffer.put((byte) 0x48);
      marshal(buffer, msg.userName);
    }

    static void marshal(ByteBuffer buffer, ListReplyCount msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 6);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xfe);
      buffer.put((byte) 0x40);
      marshal(buffer, msg.repliesPerSecond);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x31);
      buffer.put((byte) 0x98);
      marshal(buffer, msg.repliesPerSecondMax);
    }

    static void marshal(ByteBuffer buffer, ListDisposed msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 6);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x44);
      buffer.put((byte) 0x54);
      marshal(buffer, msg.status);
    }

    static void marshal(ByteBuffer buffer, Requests msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 6);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xf1);
      buffer.put((byte) 0x30);
      marshal(buffer, msg.requests);
    }

    /**
     * Same layout and keys as Requests, including 0xf1 0x30 for the requests field.
     */
    static void marshal(ByteBuffer buffer, SettingRequests msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 6);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xf1);
      buffer.put((byte) 0x30);
      marshal(buffer, msg.requests);
    }

    /**
     * ServiceDiscovery, Restart, DumpPools and SetLogLevel are only read in this class, with no
     * marshal routine here.
     */
    static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      // A negative length is rejected before anything is read. Zero skips the loop and then fails
      // the required-field check.
      if (length < 0)
        throw new IOException("invalid array size");

      // One bit per required field. The index is only its position in this switch and never
      // appears on the wire.
      BitSet received = new BitSet(15);
      ServiceDiscovery msg = new ServiceDiscovery();

      // Each pass consumes one key and its value, hence the step of 2 against a length that counts
      // both.
      for (int pairs = 0; pairs < length; pairs += 2) {
        // Keys with the top bit set carry a (short) cast so that the label equals the negative
        // value a signed 16-bit read yields.
        switch (DPMScope.unmarshal_int16(buffer)) {
          // optional field: not tracked in the required-field set
          case (short) 0xce38 :
            // restartScheduled sets no bit, so it may be absent without failing the check at the
            // end. A complete message has length 30, or 32 with this field.
            msg.restartScheduled = new Boolean(DPMScope.unmarshal_bool(buffer));
            break;
          case (short) 0xf185 :
            received.set(0);
            msg.nodeName = DPMScope.unmarshal_string(buffer);
            break;
          case 0x31a6 :
            received.set(1);
            msg.hostName = DPMScope.unmarshal_string(buffer);
            break;
          case (short) 0xdb9d :
            received.set(2);
            msg.codeVersion = DPMScope.unmarshal_string(buffer);
            break;
          case 0x209e :
            received.set(3);
            msg.pid = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x427e :
            received.set(4);
            msg.scopePort = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3231 :
            received.set(5);
            msg.date = DPMScope.unmarshal_int64(buffer);
            break;
          case 0x095c :
            received.set(6);
            msg.loadPct = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x7430 :
            received.set(7);
            msg.heapFreePct = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x017d :
            received.set(8);
            msg.activeListCount = DPMScope.unmarshal_int32(buffer);
            break;
          case (short) 0xff17 :
            received.set(9);
            msg.totalListCount = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x27c1 :
            received.set(10);
            msg.requestCount = DPMScope.unmarshal_int32(buffer);
            break;
          case (short) 0xfe40 :
            received.set(11);
            msg.repliesPerSecond = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3198 :
            received.set(12);
            msg.repliesPerSecondMax = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x4dcd :
            received.set(13);
            msg.logLevel = DPMScope.unmarshal_string(buffer);
            break;
          case 0x0bb1 :
            received.set(14);
            msg.activeRefresh = DPMScope.unmarshal_bool(buffer);
            break;
          // Any key not listed aborts the whole message; unknown fields are never skipped.
          default :
            throw new IOException("unknown field in message");
        }
      }

      // This counts distinct fields. A key sent twice keeps its last value and counts once, so the
      // check only ensures that each required key appeared at least once.
      if (received.cardinality() != 15)
        throw new IOException("missing required field(s)");

      return msg;
    }

    /**
     * Restart has no fields, so anything but an empty body is rejected, including a negative
     * length.
     */
    static Restart unmarshal_Restart(ByteBuffer buffer) throws IOException {
      if (DPMScope.readLength(buffer, 0x50) != 0)
        throw new IOException("invalid message length");

      return new Restart();
    }

    static DumpPools unmarshal_DumpPools(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(2);
      DumpPools msg = new DumpPools();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case 0x7560 :
            received.set(0);
            msg.poolType = DPMScope.unmarshal_PoolType(buffer);
            break;
          case 0x51ec :
            received.set(1);
            msg.text = DPMScope.unmarshal_string(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 2)
        throw new IOException("missing required field(s)");

      return msg;
    }

    static SetLogLevel unmarshal_SetLogLevel(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(1);
      SetLogLevel msg = new SetLogLevel();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xbc6e :
            received.set(0);
            msg.newLogLevel = DPMScope.unmarshal_string(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 1)
        throw new IOException("missing required field(s)");

      return msg;
    }

    static DisposeList unmarshal_DisposeList(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(1);
      DisposeList msg = new DisposeList();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case 0x51bd :
            received.set(0);
            msg.succeeded = DPMScope.unmarshal_bool(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 1)
        throw new IOException("missing required field(s)");

      return msg;
    }

    static List unmarshal_List(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(10);
      List msg = new List();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3231 :
            received.set(1);
            msg.date = DPMScope.unmarshal_int64(buffer);
            break;
          case 0x31a6 :
            received.set(2);
            msg.hostName = DPMScope.unmarshal_string(buffer);
            break;
          case 0x0648 :
            received.set(3);
            msg.userName = DPMScope.unmarshal_string(buffer);
            break;
          case 0x3d2f : {
            // The property list carries its own element count, read the same way as the message
            // length.
            final int elems = DPMScope.readLength(buffer, 0x50);

            if (elems < 0)
              throw new IOException("invalid array size");

            // The bit is set only after the count passes the check. A zero count still marks the
            // field received and yields an empty array.
            received.set(4);
            msg.properties = new String[elems];

            // If a string read fails partway, the exception propagates and the partly filled
            // message is dropped.
            for (int index = 0; index < elems; ++index) {
              msg.properties[index] = DPMScope.unmarshal_string(buffer);
            }
          }

          break;
          case 0x27c1 :
            received.set(5);
            msg.requestCount = DPMScope.unmarshal_int32(buffer);
            break;
          case (short) 0xfe40 :
            received.set(6);
            msg.repliesPerSecond = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3198 :
            received.set(7);
            msg.repliesPerSecondMax = DPMScope.unmarshal_int32(buffer);
            break;
          case (short) 0xa116 :
            received.set(8);
            msg.disposedDate = DPMScope.unmarshal_int64(buffer);
            break;
          case (short) 0xbbd3 :
            received.set(9);
            msg.disposedStatus = DPMScope.unmarshal_int32(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 10)
        throw new IOException("missing required field(s)");

      return msg;
    }

    static ListOpened unmarshal_ListOpened(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(2);
      ListOpened msg = new ListOpened();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3231 :
            received.set(1);
            msg.date = DPMScope.unmarshal_int64(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 2)
        throw new IOException("missing required field(s)");

      return msg;
    }

    static ListStarted unmarshal_ListStarted(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(3);
      ListStarted msg = new ListStarted();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x27c1 :
            received.set(1);
            msg.requestCount = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3231 :
            received.set(2);
            msg.date = DPMScope.unmarshal_int64(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 3)
        throw new IOException("missing required field(s)");

      return msg;
    }

    static ListSettingsStarted unmarshal_ListSettingsStarted(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(3);
      ListSettingsStarted msg = new ListSettingsStarted();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x27c1 :
            received.set(1);
            msg.requestCount = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3231 :
            received.set(2);
            msg.date = DPMScope.unmarshal_int64(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 3)
        throw new IOException("missing required field(s)");

      return msg;
    }

    static ListSettingsComplete unmarshal_ListSettingsComplete(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(1);
      ListSettingsComplete msg = new ListSettingsComplete();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 1)
        throw new IOException("missing required field(s)");

      return msg;
    }

    static ListProperties unmarshal_ListProperties(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(2);
      ListProperties msg = new ListProperties();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          // Same nested count and check as in unmarshal_List; the bit is set only after a
          // non-negative count.
          case 0x3d2f : {
            final int elems = DPMScope.readLength(buffer, 0x50);

            if (elems < 0)
              throw new IOException("invalid array size");

            received.set(1);
            msg.properties = new String[elems];

            for (int index = 0; index < elems; ++index) {
              msg.properties[index] = DPMScope.unmarshal_string(buffer);
            }
          }

          break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 2)
        throw new IOException("missing required field(s)");

      return msg;
    }

    static ListHost unmarshal_ListHost(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(2);
      ListHost msg = new ListHost();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x31a6 :
            received.set(1);
            msg.hostName = DPMScope.unmarshal_string(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 2)
        throw new IOException("missing required field(s)");

      return msg;
    }

    static ListUser unmarshal_ListUser(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(2);
      ListUser msg = new ListUser();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x0648 :
            received.set(1);
            msg.userName = DPMScope.unmarshal_string(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 2)
        throw new IOException("missing required field(s)");

      return msg;
    }

    static ListReplyCount unmarshal_ListReplyCount(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(3);
      ListReplyCount msg = new ListReplyCount();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case (short) 0xfe40 :
            received.set(1);
            msg.repliesPerSecond = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3198 :
            received.set(2);
            msg.repliesPerSecondMax = DPMScope.unmarshal_int32(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 3)
        throw new IOException("missing required field(s)");

      return msg;
    }

    static ListDisposed unmarshal_ListDisposed(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(3);
      ListDisposed msg = new ListDisposed();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3231 :
            received.set(1);
            msg.date = DPMScope.unmarshal_int64(buffer);
            break;
          case 0x4454 :
            received.set(2);
            msg.status = DPMScope.unmarshal_int32(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 3)
        throw new IOException("missing required field(s)");

      return msg;
    }
  }
}
