package gov.velvetro.controls.service.proto;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.BitSet;

public abstract class DPM implements Serializable
{
	public abstract static class Reply extends DPM
	{
		/* deviceInfo */
		static void marshal(ByteBuffer buffer, DeviceInfo value) throws IOException
		{
			// Items counted by twos, one for the id and one for the value. Four required fields
			// give 8, and each optional field present adds 2, so all six give 12.
			int i = 8;
			if (value.units != null)
				i += 2;
			if (value.format_hint != null)
				i += 2;
			// The null tests used for the count must match the ones used for writing below. If
			// they differ, the reader's count no longer matches the items actually written.
			writeLength(buffer, 80, i);
			buffer.put((byte)18);
			buffer.put((byte)30);
			// The bytes 30, -85 read high byte first give 0x1EAB = 7851, the ref_id id that the
			// unmarshal_* cases below match on.
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			// The high byte is negative, so the id is signed: 0x82DD = 33501, and 33501 - 65536 =
			// -32035, the di case in unmarshal_DeviceInfo.
			buffer.put((byte)-126);
			buffer.put((byte)-35);
			marshal(buffer, value.di);
			buffer.put((byte)18);
			buffer.put((byte)-109);
			buffer.put((byte)28);
			marshal(buffer, value.name);
			buffer.put((byte)18);
			buffer.put((byte)-7);
			buffer.put((byte)44);
			marshal(buffer, value.description);
			// Absent optional fields are left out entirely rather than written as null, so the
			// reader leaves them null.
			if (value.units != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)61);
				buffer.put((byte)-5);
				marshal(buffer, value.units);
			}
			if (value.format_hint != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)126);
				buffer.put((byte)-62);
				// Written as a bare short; the reader wraps it back into a Short.
				marshal(buffer, value.format_hint.shortValue());
			}
		}

		/* scalar */
		static void marshal(ByteBuffer buffer, Scalar value) throws IOException
		{
			// small struct header: tag and field count
			buffer.put((byte)81);
			// The count is twice the field count, an id and a value for each: five fields here
			// give 10.
			buffer.put((byte)10);
			// The id bytes for ref_id, timestamp, cycle, status and data are the same across every
			// reply type, so a reader can share field handling.
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			// 0xD55B as a signed short is -10917, the timestamp case in unmarshal_Scalar.
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
			buffer.put((byte)18);
			buffer.put((byte)127);
			buffer.put((byte)56);
			// Fields go out in a fixed order, but the readers accept them in any order.
			marshal(buffer, value.data);
		}

		/* scalarArray */
		static void marshal(ByteBuffer buffer, ScalarArray value) throws IOException
		{
			// Same layout as Scalar; only the type of data differs, chosen by the marshal
			// overload.
			buffer.put((byte)81);
			buffer.put((byte)10);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
			buffer.put((byte)18);
			buffer.put((byte)127);
			buffer.put((byte)56);
			marshal(buffer, value.data);
		}

		/* rawData */
		static void marshal(ByteBuffer buffer, Raw value) throws IOException
		{
			buffer.put((byte)81);
			buffer.put((byte)10);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
			buffer.put((byte)18);
			buffer.put((byte)127);
			buffer.put((byte)56);
			marshal(buffer, value.data);
		}

		/* textReading */
		static void marshal(ByteBuffer buffer, Text value) throws IOException
		{
			buffer.put((byte)81);
			buffer.put((byte)10);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
			buffer.put((byte)18);
			buffer.put((byte)127);
			buffer.put((byte)56);
			marshal(buffer, value.data);
		}

		/* textReadingArray */
		static void marshal(ByteBuffer buffer, TextArray value) throws IOException
		{
			buffer.put((byte)81);
			buffer.put((byte)10);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
			buffer.put((byte)18);
			buffer.put((byte)127);
			buffer.put((byte)56);
			marshal(buffer, value.data);
		}

		/* analogAlarm */
		static void marshal(ByteBuffer buffer, AnalogAlarm value) throws IOException
		{
			buffer.put((byte)81);
			// Eleven fields, so the count is 22.
			buffer.put((byte)22);
			// Three common fields come first, then the alarm-specific ones.
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)35);
			buffer.put((byte)76);
			marshal(buffer, value.minimum);
			buffer.put((byte)18);
			buffer.put((byte)-30);
			buffer.put((byte)-120);
			marshal(buffer, value.maximum);
			buffer.put((byte)18);
			buffer.put((byte)-113);
			buffer.put((byte)32);
			marshal(buffer, value.alarm_enable);
			buffer.put((byte)18);
			buffer.put((byte)96);
			buffer.put((byte)54);
			marshal(buffer, value.alarm_status);
			buffer.put((byte)18);
			buffer.put((byte)74);
			buffer.put((byte)28);
			marshal(buffer, value.abort);
			buffer.put((byte)18);
			buffer.put((byte)-127);
			buffer.put((byte)114);
			marshal(buffer, value.abort_inhibit);
			buffer.put((byte)18);
			buffer.put((byte)1);
			buffer.put((byte)50);
			marshal(buffer, value.tries_needed);
			buffer.put((byte)18);
			buffer.put((byte)43);
			buffer.put((byte)62);
			marshal(buffer, value.tries_now);
		}

		/* digitalAlarm */
		static void marshal(ByteBuffer buffer, DigitalAlarm value) throws IOException
		{
			// Shares the alarm fields and their ids with AnalogAlarm; nominal and mask take the
			// place of minimum and maximum.
			buffer.put((byte)81);
			buffer.put((byte)22);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)79);
			buffer.put((byte)29);
			marshal(buffer, value.nominal);
			buffer.put((byte)18);
			buffer.put((byte)17);
			buffer.put((byte)-21);
			marshal(buffer, value.mask);
			buffer.put((byte)18);
			buffer.put((byte)-113);
			buffer.put((byte)32);
			marshal(buffer, value.alarm_enable);
			buffer.put((byte)18);
			buffer.put((byte)96);
			buffer.put((byte)54);
			marshal(buffer, value.alarm_status);
			buffer.put((byte)18);
			buffer.put((byte)74);
			buffer.put((byte)28);
			marshal(buffer, value.abort);
			buffer.put((byte)18);
			buffer.put((byte)-127);
			buffer.put((byte)114);
			marshal(buffer, value.abort_inhibit);
			buffer.put((byte)18);
			buffer.put((byte)1);
			buffer.put((byte)50);
			marshal(buffer, value.tries_needed);
			buffer.put((byte)18);
			buffer.put((byte)43);
			buffer.put((byte)62);
			marshal(buffer, value.tries_now);
		}

		/* basicStatus */
		static void marshal(ByteBuffer buffer, BasicStatus value) throws IOException
		{
			// Three required fields give 6. Each flag present adds 2, up to 16 with all five.
			int i = 6;
			if (value.on != null)
				i += 2;
			if (value.ready != null)
				i += 2;
			if (value.remote != null)
				i += 2;
			if (value.positive != null)
				i += 2;
			if (value.ramp != null)
				i += 2;
			writeLength(buffer, 80, i);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			// Flags are written in the same order their null tests appear in the count above.
			if (value.on != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)92);
				buffer.put((byte)1);
				marshal(buffer, value.on.booleanValue());
			}
			if (value.ready != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)-85);
				buffer.put((byte)35);
				marshal(buffer, value.ready.booleanValue());
			}
			if (value.remote != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)-28);
				buffer.put((byte)-122);
				marshal(buffer, value.remote.booleanValue());
			}
			if (value.positive != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)39);
				buffer.put((byte)22);
				marshal(buffer, value.positive.booleanValue());
			}
			if (value.ramp != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)-110);
				buffer.put((byte)56);
				marshal(buffer, value.ramp.booleanValue());
			}
		}

		/* timedScalarArray */
		static void marshal(ByteBuffer buffer, TimedScalarArray value) throws IOException
		{
			buffer.put((byte)81);
			// Six fields: the Scalar set plus micros.
			buffer.put((byte)12);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
			buffer.put((byte)18);
			buffer.put((byte)127);
			buffer.put((byte)56);
			marshal(buffer, value.data);
			buffer.put((byte)18);
			buffer.put((byte)52);
			buffer.put((byte)45);
			marshal(buffer, value.micros);
		}

		/* applySettings */
		static void marshal(ByteBuffer buffer, ApplySettings value) throws IOException
		{
			buffer.put((byte)81);
			// A single status field, so the count is 2.
			buffer.put((byte)2);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
		}

		/* serviceDiscovery */
		static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer buffer) throws IOException
		{
			// A negative count is an error, not an empty message.
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(2);
			ServiceDiscovery obj = new ServiceDiscovery();
			// Each pass consumes one id and its value, which is why the count advances by 2.
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 7859:
					bits.set(0);
					obj.load = unmarshal_int16(buffer);
					break;
				case 4527:
					bits.set(1);
					obj.serviceLocation = unmarshal_string(buffer);
					break;
				default:
					// Unknown ids are rejected rather than skipped. A reader cannot step over a
					// field whose value type it doesn't know.
					throw new IOException("unknown field in message");
				}
			}
			// A repeated field overwrites the earlier value and sets the same bit again.
			// Duplicates therefore neither fail nor count twice.
			if (bits.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return obj;
		}

		/* openList */
		static OpenList unmarshal_OpenList(ByteBuffer buffer) throws IOException
		{
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(1);
			OpenList obj = new OpenList();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case -6112:
					bits.set(0);
					obj.list_id = unmarshal_int32(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 1)
				throw new IOException("missing required field(s)");
			return obj;
		}

		/* authenticate */
		static Authenticate unmarshal_Authenticate(ByteBuffer buffer) throws IOException
		{
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			// No required-field check here: either field may be missing, and it then keeps the
			// constructor's value.
			Authenticate obj = new Authenticate();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 25400:
					obj.serviceName = unmarshal_string(buffer);
					break;
				case -29279:
					obj.token = unmarshal_binary(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			return obj;
		}

		/* addToList */
		static AddToList unmarshal_AddToList(ByteBuffer buffer) throws IOException
		{
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(3);
			AddToList obj = new AddToList();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 7851:
					// Bit positions are fixed per field, not per case order; list_id is bit 0 even
					// though it is matched second.
					bits.set(1);
					obj.ref_id = unmarshal_int64(buffer);
					break;
				case -6112:
					bits.set(0);
					obj.list_id = unmarshal_int32(buffer);
					break;
				case 17492:
					bits.set(2);
					obj.status = unmarshal_int16(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 3)
				throw new IOException("missing required field(s)");
			return obj;
		}

		/* removeFromList */
		static RemoveFromList unmarshal_RemoveFromList(ByteBuffer buffer) throws IOException
		{
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(3);
			RemoveFromList obj = new RemoveFromList();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 7851:
					bits.set(1);
					obj.ref_id = unmarshal_int64(buffer);
					break;
				case -6112:
					bits.set(0);
					obj.list_id = unmarshal_int32(buffer);
					break;
				case 17492:
					bits.set(2);
					obj.status = unmarshal_int16(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 3)
				throw new IOException("missing required field(s)");
			return obj;
		}

		/* startList */
		static StartList unmarshal_StartList(ByteBuffer buffer) throws IOException
		{
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(2);
			StartList obj = new StartList();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case -6112:
					bits.set(0);
					obj.list_id = unmarshal_int32(buffer);
					break;
				case 17492:
					bits.set(1);
					obj.status = unmarshal_int16(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return obj;
		}

		/* listStatus */
		static ListStatus unmarshal_ListStatus(ByteBuffer buffer) throws IOException
		{
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(2);
			ListStatus obj = new ListStatus();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case -6112:
					bits.set(0);
					obj.list_id = unmarshal_int32(buffer);
					break;
				case 17492:
					bits.set(1);
					obj.status = unmarshal_int16(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return obj;
		}

		/* status */
		static Status unmarshal_Status(ByteBuffer buffer) throws IOException
		{
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(4);
			Status obj = new Status();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 7851:
					bits.set(0);
					obj.ref_id = unmarshal_int64(buffer);
					break;
				case -10917:
					bits.set(1);
					obj.timestamp = unmarshal_int64(buffer);
					break;
				case 1856:
					bits.set(2);
					obj.cycle = unmarshal_int64(buffer);
					break;
				case 17492:
					bits.set(3);
					obj.status = unmarshal_int16(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 4)
				throw new IOException("missing required field(s)");
			return obj;
		}

		/* deviceInfo */
		static DeviceInfo unmarshal_DeviceInfo(ByteBuffer buffer) throws IOException
		{
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(4);
			DeviceInfo obj = new DeviceInfo();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 7851:
					bits.set(0);
					obj.ref_id = unmarshal_int64(buffer);
					break;
				case -32035:
					bits.set(1);
					obj.di = unmarshal_int32(buffer);
					break;
				case -27876:
					bits.set(2);
					obj.name = unmarshal_string(buffer);
					break;
				case -1748:
					bits.set(3);
					obj.description = unmarshal_string(buffer);
					break;
				case 15867:
					// Optional fields set no bit, so the check below needs only the four required
					// ones.
					obj.units = unmarshal_string(buffer);
					break;
				case 32450:
					// Stays null when the field is absent, which the marshal side uses to decide
					// whether to write it.
					obj.format_hint = new Short(unmarshal_int16(buffer));
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			// All four of ref_id, di, name and description must appear; units and format_hint may
			// be missing.
			if (bits.cardinality() != 4)
				throw new IOException("missing required field(s)");
			return obj;
		}

		/* scalar */
		static Scalar unmarshal_Scalar(ByteBuffer buffer) throws IOException
		{
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(5);
			Scalar obj = new Scalar();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 7851:
					bits.set(0);
					obj.ref_id = unmarshal_int64(buffer);
					break;
				case -10917:
					bits.set(1);
					obj.timestamp = unmarshal_int64(buffer);
					break;
				case 1856:
					bits.set(2);
					obj.cycle = unmarshal_int64(buffer);
					break;
				case 17492:
					bits.set(3);
					obj.status = unmarshal_int16(buffer);
					break;
				case 32568:
					bits.set(4);
					obj.data = unmarshal_double(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			// All five fields are required, matching the fixed ten-item count the writer emits.
			if (bits.cardinality() != 5)
				throw new IOException("missing required field(s)");
			return obj;
		}

	}

}
