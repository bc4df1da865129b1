package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;

public abstract class DPM implements Serializable {
    public abstract static class Reply extends DPM {
	/* Checks the SDD header and the protocol id, then reads the message
	   selected by the tag that follows them. */
	public static DPM.Reply unmarshal(ByteBuffer buffer) throws IOException {
	    Reply packet;
	    {
		// The three bytes must match "SDD" exactly. A buffer shorter than that fails here with
		// ByteBuffer's BufferUnderflowException rather than an IOException.
		byte bytes[] = new byte[3];
		buffer.get(bytes);
		if (! (new String(bytes).equals("SDD")))
		    throw new IOException("invalid SDD message format");
	    }
	    // Each check consumes its bytes, so the checks must stay in wire order: marker, version,
	    // start-of-message length, protocol id, then the message tag.
	    if (buffer.get() != 2)
		throw new IOException("invalid SDD version number");
	    if (readLength(buffer, 80) != 3)
		throw new IOException("invalid start of message for the 'DPM' protocol");
	    // Any other protocol id is rejected before the tag is read, so the tags below are only
	    // ever read under this protocol.
	    if (unmarshal_int32(buffer) != -1321570246)
		throw new IOException("unknown protocol");
	    // Each tag selects exactly one reader. An unknown tag throws instead of returning a
	    // partial message.
	    switch (unmarshal_int16(buffer)) {
	    case 7286:
		packet = unmarshal_Authenticate(buffer);
		break;
	    case -12930:
		packet = unmarshal_ServiceDiscovery(buffer);
		break;
	    case 13470:
		packet = unmarshal_OpenList(buffer);
		break;
	    case -29780:
		packet = unmarshal_AddToList(buffer);
		break;
	    case -3046:
		packet = unmarshal_RemoveFromList(buffer);
		break;
	    case -27136:
		packet = unmarshal_StartList(buffer);
		break;
	    case 17344:
		packet = unmarshal_ApplySettings(buffer);
		break;
	    case 29552:
		packet = unmarshal_ListStatus(buffer);
		break;
	    case -10579:
		packet = unmarshal_Status(buffer);
		break;
	    case -14437:
		packet = unmarshal_DigitalAlarm(buffer);
		break;
	    case 30088:
		packet = unmarshal_AnalogAlarm(buffer);
		break;
	    case -3335:
		packet = unmarshal_BasicStatus(buffer);
		break;
	    case 28653:
		packet = unmarshal_DeviceInfo(buffer);
		break;
	    case 23036:
		packet = unmarshal_ScalarArray(buffer);
		break;
	    case 12923:
		packet = unmarshal_TextArray(buffer);
		break;
	    case 31282:
		packet = unmarshal_TimedScalarArray(buffer);
		break;
	    case -12450:
		packet = unmarshal_Raw(buffer);
		break;
	    case -28878:
		packet = unmarshal_Text(buffer);
		break;
	    case -10581:
		packet = unmarshal_Scalar(buffer);
		break;
	    default:
		throw new IOException("invalid message for 'DPM' protocol");
	    }
	    return (packet);
	}

	/* Each field is a tag followed by its value; the bit set records
	   which of the required fields have been seen. */
	static DeviceInfo unmarshal_DeviceInfo(DataInputStream stream) throws IOException {
	    // The length counts two entries per field, one for the tag and one for the value, so the
	    // loop steps by two. An empty message reads no fields and then fails the required-field
	    // check.
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    // The size is the number of required fields. Units and format_hint set no bit, so they may
	    // be absent and then stay null.
	    BitSet fields = new BitSet(4);
	    DeviceInfo message = new DeviceInfo();
	    // Fields may arrive in any order. A repeated tag overwrites the earlier value and sets the
	    // same bit again, so a duplicate never counts twice toward the required total.
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -1748:
		    fields.set(3);
		    message.description = unmarshal_string(stream);
		    break;
		case -32035:
		    fields.set(1);
		    message.di = unmarshal_int32(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 15867:
		    message.units = unmarshal_string(stream);
		    break;
		case 32450:
		    // Boxed so that an absent format hint stays null instead of reading as zero.
		    message.format_hint = new Short(unmarshal_int16(stream));
		    break;
		case -27876:
		    fields.set(2);
		    message.name = unmarshal_string(stream);
		    break;
		// An unknown tag fails the whole message, because a value of unknown type cannot be
		// stepped over.
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    // All four required bits must be set. Optional fields never affect this count.
	    if (fields.cardinality() != 4)
		throw new IOException("missing required field(s)");
	    return (message);
	}

	/**
	 * This uses the same tag scheme as DeviceInfo. Bits 0 to 4 are ref_id, timestamp, cycle,
	 * status and data, and all five are required.
	 */
	static Scalar unmarshal_Scalar(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(5);
	    Scalar message = new Scalar();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 17492:
		    fields.set(3);
		    message.status = unmarshal_int16(stream);
		    break;
		case 32568:
		    fields.set(4);
		    message.data = unmarshal_double(stream);
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 5)
		throw new IOException("missing required field(s)");
	    return (message);
	}

	static ScalarArray unmarshal_ScalarArray(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(5);
	    ScalarArray message = new ScalarArray();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 17492:
		    fields.set(3);
		    message.status = unmarshal_int16(stream);
		    break;
		case 32568:
		    fields.set(4);
		    int lengthData = readLength(stream, 80);
		    if (lengthData < 0)
			throw new IOException("invalid array size");
		    // The first allocation is capped at 1024, so a large claimed length costs memory only
		    // as elements actually arrive. For example, a length of 3000 grows the array from 1024
		    // to 2048 and then to 3000.
		    double[] data = new double[Math.min(lengthData, 1024)];
		    for (int i = 0; i < lengthData; i++) {
			if (i == data.length)
			    data = Arrays.copyOf(data, (int) Math.min((long) lengthData, data.length * 2L));
			data[i] = unmarshal_double(stream);
		    }
		    message.data = data;
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 5)
		throw new IOException("missing required field(s)");
	    return (message);
	}

	/**
	 * The layout matches Scalar except that data is read as binary.
	 */
	static Raw unmarshal_Raw(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(5);
	    Raw message = new Raw();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 17492:
		    fields.set(3);
		    message.status = unmarshal_int16(stream);
		    break;
		case 32568:
		    fields.set(4);
		    message.data = unmarshal_binary(stream);
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 5)
		throw new IOException("missing required field(s)");
	    return (message);
	}

	/**
	 * The layout matches Scalar except that data is read as a string.
	 */
	static Text unmarshal_Text(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(5);
	    Text message = new Text();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 17492:
		    fields.set(3);
		    message.status = unmarshal_int16(stream);
		    break;
		case 32568:
		    fields.set(4);
		    message.data = unmarshal_string(stream);
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 5)
		throw new IOException("missing required field(s)");
	    return (message);
	}

	static TextArray unmarshal_TextArray(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(5);
	    TextArray message = new TextArray();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 17492:
		    fields.set(3);
		    message.status = unmarshal_int16(stream);
		    break;
		case 32568:
		    fields.set(4);
		    int lengthData = readLength(stream, 80);
		    if (lengthData < 0)
			throw new IOException("invalid array size");
		    // This uses the same capped, doubling growth as the double arrays above, so a large
		    // claimed count is not allocated up front.
		    String[] data = new String[Math.min(lengthData, 1024)];
		    for (int i = 0; i < lengthData; i++) {
			if (i == data.length)
			    data = Arrays.copyOf(data, (int) Math.min((long) lengthData, data.length * 2L));
			data[i] = unmarshal_string(stream);
		    }
		    message.data = data;
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 5)
		throw new IOException("missing required field(s)");
	    return (message);
	}

	/**
	 * All eleven fields are required. The bits match DigitalAlarm except for 3 and 4, which hold
	 * minimum and maximum here and nominal and mask there.
	 */
	static AnalogAlarm unmarshal_AnalogAlarm(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(11);
	    AnalogAlarm message = new AnalogAlarm();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -28896:
		    fields.set(5);
		    message.alarm_enable = unmarshal_bool(stream);
		    break;
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 9036:
		    fields.set(3);
		    message.minimum = unmarshal_double(stream);
		    break;
		case -7544:
		    fields.set(4);
		    message.maximum = unmarshal_double(stream);
		    break;
		case -32398:
		    fields.set(8);
		    message.abort_inhibit = unmarshal_bool(stream);
		    break;
		case 18972:
		    fields.set(7);
		    message.abort = unmarshal_bool(stream);
		    break;
		case 24630:
		    fields.set(6);
		    message.alarm_status = unmarshal_bool(stream);
		    break;
		case 306:
		    fields.set(9);
		    message.tries_needed = unmarshal_int32(stream);
		    break;
		case 11070:
		    fields.set(10);
		    message.tries_now = unmarshal_int32(stream);
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 11)
		throw new IOException("missing required field(s)");
	    return (message);
	}

	static DigitalAlarm unmarshal_DigitalAlarm(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(11);
	    DigitalAlarm message = new DigitalAlarm();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -28896:
		    fields.set(5);
		    message.alarm_enable = unmarshal_bool(stream);
		    break;
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 20253:
		    fields.set(3);
		    message.nominal = unmarshal_int32(stream);
		    break;
		case 4587:
		    fields.set(4);
		    message.mask = unmarshal_int32(stream);
		    break;
		case -32398:
		    fields.set(8);
		    message.abort_inhibit = unmarshal_bool(stream);
		    break;
		case 18972:
		    fields.set(7);
		    message.abort = unmarshal_bool(stream);
		    break;
		case 24630:
		    fields.set(6);
		    message.alarm_status = unmarshal_bool(stream);
		    break;
		case 306:
		    fields.set(9);
		    message.tries_needed = unmarshal_int32(stream);
		    break;
		case 11070:
		    fields.set(10);
		    message.tries_now = unmarshal_int32(stream);
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 11)
		throw new IOException("missing required field(s)");
	    return (message);
	}

	/**
	 * Only ref_id, timestamp and cycle are required. The five flags are optional, and boxing keeps
	 * an absent flag null, which is distinct from false.
	 */
	static BasicStatus unmarshal_BasicStatus(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(3);
	    BasicStatus message = new BasicStatus();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case 23553:
		    message.on = new Boolean(unmarshal_bool(stream));
		    break;
		case -21725:
		    message.ready = new Boolean(unmarshal_bool(stream));
		    break;
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case -28104:
		    message.ramp = new Boolean(unmarshal_bool(stream));
		    break;
		case -7034:
		    message.remote = new Boolean(unmarshal_bool(stream));
		    break;
		case 10006:
		    message.positive = new Boolean(unmarshal_bool(stream));
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 3)
		throw new IOException("missing required field(s)");
	    return (message);
	}

	/**
	 * Six fields are required. Data and micros each carry their own length prefix and grow
	 * independently.
	 */
	static TimedScalarArray unmarshal_TimedScalarArray(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(6);
	    TimedScalarArray message = new TimedScalarArray();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 17492:
		    fields.set(3);
		    message.status = unmarshal_int16(stream);
		    break;
		case 32568:
		    fields.set(4);
		    int lengthData = readLength(stream, 80);
		    if (lengthData < 0)
			throw new IOException("invalid array size");
		    double[] data = new double[Math.min(lengthData, 1024)];
		    for (int i = 0; i < lengthData; i++) {
			if (i == data.length)
			    data = Arrays.copyOf(data, (int) Math.min((long) lengthData, data.length * 2L));
			data[i] = unmarshal_double(stream);
		    }
		    message.data = data;
		    break;
		case 13357:
		    fields.set(5);
		    int lengthMicros = readLength(stream, 80);
		    if (lengthMicros < 0)
			throw new IOException("invalid array size");
		    long[] micros = new long[Math.min(lengthMicros, 1024)];
		    for (int i = 0; i < lengthMicros; i++) {
			if (i == micros.length)
			    micros = Arrays.copyOf(micros, (int) Math.min((long) lengthMicros, micros.length * 2L));
			micros[i] = unmarshal_int64(stream);
		    }
		    message.micros = micros;
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 6)
		throw new IOException("missing required field(s)");
	    return (message);
	}

	static ApplySettings unmarshal_ApplySettings(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(1);
	    ApplySettings message = new ApplySettings();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case 17492:
		    fields.set(0);
		    int lengthStatus = readLength(stream, 80);
		    if (lengthStatus < 0)
			throw new IOException("invalid array size");
		    // An empty list is accepted. A zero length yields an empty array and still marks the
		    // field as present.
		    DPM.SettingStatus[] status = new DPM.SettingStatus[Math.min(lengthStatus, 1024)];
		    for (int i = 0; i < lengthStatus; i++) {
			if (i == status.length)
			    status = Arrays.copyOf(status, (int) Math.min((long) lengthStatus, status.length * 2L));
			status[i] = unmarshal_SettingStatus(stream);
		    }
		    message.status = status;
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 1)
		throw new IOException("missing required field(s)");
	    return (message);
	}

	/**
	 * The fields are written in a fixed order, although the readers accept any order. The second
	 * header byte grows by 2 per field written, matching the two-per-field count the readers step
	 * through.
	 */
	static void marshal(ByteBuffer buffer, ServiceDiscovery message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 4);
	    buffer.put((byte) 18);
	    buffer.put((byte) 30);
	    buffer.put((byte) -77);
	    marshal(buffer, message.load);
	    buffer.put((byte) 18);
	    buffer.put((byte) 17);
	    buffer.put((byte) -81);
	    marshal(buffer, message.serviceLocation);
	}

	/**
	 * With one field written, the second header byte is 2.
	 */
	static void marshal(ByteBuffer buffer, OpenList message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 2);
	    buffer.put((byte) 18);
	    buffer.put((byte) -24);
	    buffer.put((byte) 32);
	    marshal(buffer, message.list_id);
	}

	/**
	 * Null fields are left out entirely. The length written first must count exactly the fields
	 * written below, so the two pairs of null checks must stay in agreement.
	 */
	static void marshal(ByteBuffer buffer, Authenticate message) throws IOException {
	    int length = 0;
	    if (message.serviceName != null)
		length+= 2;
	    if (message.token != null)
		length+= 2;
	    writeLength(buffer, 80, length);
	    if (message.serviceName != null) {
		buffer.put((byte) 18);
		buffer.put((byte) 99);
		buffer.put((byte) 56);
		marshal(buffer, message.serviceName);
	    }
	    if (message.token != null) {
		buffer.put((byte) 18);
		buffer.put((byte) -115);
		buffer.put((byte) -95);
		marshal(buffer, message.token);
	    }
	}

	/**
	 * The bytes are identical to RemoveFromList field for field. Three fields are written, so the
	 * count byte is 6.
	 */
	static void marshal(ByteBuffer buffer, AddToList message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 6);
	    buffer.put((byte) 18);
	    buffer.put((byte) -24);
	    buffer.put((byte) 32);
	    marshal(buffer, message.list_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) 30);
	    buffer.put((byte) -85);
	    marshal(buffer, message.ref_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) 68);
	    buffer.put((byte) 84);
	    marshal(buffer, message.status);
	}

	static void marshal(ByteBuffer buffer, RemoveFromList message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 6);
	    buffer.put((byte) 18);
	    buffer.put((byte) -24);
	    buffer.put((byte) 32);
	    marshal(buffer, message.list_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) 30);
	    buffer.put((byte) -85);
	    marshal(buffer, message.ref_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) 68);
	    buffer.put((byte) 84);
	    marshal(buffer, message.status);
	}

	/**
	 * The bytes are identical to ListStatus field for field.
	 */
	static void marshal(ByteBuffer buffer, StartList message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 4);
	    buffer.put((byte) 18);
	    buffer.put((byte) -24);
	    buffer.put((byte) 32);
	    marshal(buffer, message.list_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) 68);
	    buffer.put((byte) 84);
	    marshal(buffer, message.status);
	}

	static void marshal(ByteBuffer buffer, ListStatus message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 4);
	    buffer.put((byte) 18);
	    buffer.put((byte) -24);
	    buffer.put((byte) 32);
	    marshal(buffer, message.list_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) 68);
	    buffer.put((byte) 84);
	    marshal(buffer, message.status);
	}

	/**
	 * Four fields are written, so the count byte is 8.
	 */
	static void marshal(ByteBuffer buffer, Status message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 8);
	    buffer.put((byte) 18);
	    buffer.put((byte) 30);
	    buffer.put((byte) -85);
	    marshal(buffer, message.ref_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) -43);
	    buffer.put((byte) 91);
	    marshal(buffer, message.timestamp);
	    buffer.put((byte) 18);
	    buffer.put((byte) 7);
	    buffer.put((byte) 64);
	    marshal(buffer, message.cycle);
	    buffer.put((byte) 18);
	    buffer.put((byte) 68);
	    buffer.put((byte) 84);
	    marshal(buffer, message.status);
	}
    }
}
