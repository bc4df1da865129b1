package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.BitSet;

public abstract class DPM implements Serializable {
	/**
	 * Encoders and decoders for reply bodies. Each field is written as the byte 18, a two-byte
	 * big-endian tag and then the value. The header count is twice the number of fields, because
	 * the tag and the value each count as one element.
	 */
	public static abstract class Reply extends DPM {
		/* package */ static void marshal(DataOutputStream _out, ServiceDiscovery _sd) throws IOException {
			// The fixed count 4 covers two fields. Tag bytes 30,179 form 0x1EB3 = 7859, which is
			// what unmarshal_ServiceDiscovery matches for load.
			_out.writeByte('Q');
			_out.writeByte(4);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(179);
			marshal(_out, _sd.load);
			_out.writeByte(18);
			_out.writeByte(17);
			_out.writeByte(175);
			marshal(_out, _sd.serviceLocation);
		}

		/* package */ static void marshal(DataOutputStream _out, OpenList _an) throws IOException {
			_out.writeByte('Q');
			// Count 2 means list_id is the only field.
			_out.writeByte(2);
			_out.writeByte(18);
			// 232,32 form 0xE820. The decoder reads tags as signed int16, so this comes back as
			// -6112.
			_out.writeByte(232);
			_out.writeByte(32);
			marshal(_out, _an.list_id);
		}

		/* package */ static void marshal(DataOutputStream _out, Authenticate _sd) throws IOException {
			// Both fields are optional. A null field is left out entirely and adds nothing to the
			// count. With both null the count is 0 and no fields follow.
			int _length = 0;
			if (_sd.serviceName != null)
				_length += 2;
			if (_sd.token != null)
				_length += 2;
			// The count varies here, so it goes through writeLength rather than fixed header
			// bytes. The two null checks below must stay in step with the ones above, or the count
			// won't match the fields written.
			writeLength(_out,80,_length);
			if (_sd.serviceName != null) {
				_out.writeByte(18);
				_out.writeByte(99);
				_out.writeByte(56);
				marshal(_out, _sd.serviceName);
			}
			if (_sd.token != null) {
				_out.writeByte(18);
				_out.writeByte(141);
				_out.writeByte(161);
				marshal(_out, _sd.token);
			}
		}

		/* package */ static void marshal(DataOutputStream _out, AddToList _an) throws IOException {
			_out.writeByte('Q');
			// Count 6 covers three fields: list_id, ref_id and status.
			_out.writeByte(6);
			_out.writeByte(18);
			_out.writeByte(232);
			_out.writeByte(32);
			marshal(_out, _an.list_id);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
		}

		/* package */ static void marshal(DataOutputStream _out, RemoveFromList _an) throws IOException {
			// This body is byte-for-byte the same as AddToList's, with the same count, tags and
			// order, so the body alone does not tell the two apart.
			_out.writeByte('Q');
			_out.writeByte(6);
			_out.writeByte(18);
			_out.writeByte(232);
			_out.writeByte(32);
			marshal(_out, _an.list_id);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
		}

		/* package */ static void marshal(DataOutputStream _out, StartList _an) throws IOException {
			_out.writeByte('Q');
			// Count 4 covers list_id and status.
			_out.writeByte(4);
			_out.writeByte(18);
			_out.writeByte(232);
			_out.writeByte(32);
			marshal(_out, _an.list_id);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
		}

		/* package */ static void marshal(DataOutputStream _out, ListStatus _an) throws IOException {
			_out.writeByte('Q');
			_out.writeByte(4);
			_out.writeByte(18);
			_out.writeByte(232);
			_out.writeByte(32);
			marshal(_out, _an.list_id);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
		}

		/* package */ static void marshal(DataOutputStream _out, Status _an) throws IOException {
			_out.writeByte('Q');
			// Count 8 covers four fields. The decoder requires all four.
			_out.writeByte(8);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
		}

		/* package */ static void marshal(DataOutputStream _out, DeviceInfo _sd) throws IOException {
			// The four always-written fields give 8. Each optional field adds 2 only when its
			// block below actually writes it.
			int _length = 8;
			if (_sd.units != null)
				_length += 2;
			if (_sd.format_hint != null)
				_length += 2;
			writeLength(_out,80,_length);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _sd.ref_id);
			_out.writeByte(18);
			_out.writeByte(130);
			_out.writeByte(221);
			marshal(_out, _sd.di);
			_out.writeByte(18);
			_out.writeByte(147);
			_out.writeByte(28);
			marshal(_out, _sd.name);
			_out.writeByte(18);
			_out.writeByte(249);
			_out.writeByte(44);
			marshal(_out, _sd.description);
			if (_sd.units != null) {
				_out.writeByte(18);
				_out.writeByte(61);
				_out.writeByte(251);
				marshal(_out, _sd.units);
			}
			if (_sd.format_hint != null) {
				_out.writeByte(18);
				_out.writeByte(126);
				_out.writeByte(194);
				// format_hint is sent as a short value.
				marshal(_out, _sd.format_hint.shortValue());
			}
		}

		/* package */ static void marshal(DataOutputStream _out, Scalar _an) throws IOException {
			_out.writeByte('Q');
			// Count 10 covers five fields: the four Status fields plus data under tag bytes
			// 127,56.
			_out.writeByte(10);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
			_out.writeByte(18);
			_out.writeByte(127);
			_out.writeByte(56);
			marshal(_out, _an.data);
		}

		/* package */ static void marshal(DataOutputStream _out, ScalarArray _an) throws IOException {
			_out.writeByte('Q');
			_out.writeByte(10);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
			_out.writeByte(18);
			_out.writeByte(127);
			_out.writeByte(56);
			marshal(_out, _an.data);
		}

		/* package */ static void marshal(DataOutputStream _out, Raw _an) throws IOException {
			_out.writeByte('Q');
			_out.writeByte(10);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
			_out.writeByte(18);
			_out.writeByte(127);
			_out.writeByte(56);
			marshal(_out, _an.data);
		}

		/* package */ static void marshal(DataOutputStream _out, Text _an) throws IOException {
			_out.writeByte('Q');
			_out.writeByte(10);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
			_out.writeByte(18);
			_out.writeByte(127);
			_out.writeByte(56);
			marshal(_out, _an.data);
		}

		/* package */ static void marshal(DataOutputStream _out, TextArray _an) throws IOException {
			_out.writeByte('Q');
			_out.writeByte(10);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
			_out.writeByte(18);
			_out.writeByte(127);
			_out.writeByte(56);
			marshal(_out, _an.data);
		}

		/* package */ static void marshal(DataOutputStream _out, AnalogAlarm _an) throws IOException {
			_out.writeByte('Q');
			// Count 22 covers eleven fields, all written unconditionally.
			_out.writeByte(22);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(35);
			_out.writeByte(76);
			marshal(_out, _an.minimum);
			_out.writeByte(18);
			_out.writeByte(226);
			_out.writeByte(136);
			marshal(_out, _an.maximum);
			_out.writeByte(18);
			_out.writeByte(143);
			_out.writeByte(32);
			marshal(_out, _an.alarm_enable);
			_out.writeByte(18);
			_out.writeByte(96);
			_out.writeByte(54);
			marshal(_out, _an.alarm_status);
			_out.writeByte(18);
			_out.writeByte(74);
			_out.writeByte(28);
			marshal(_out, _an.abort);
			_out.writeByte(18);
			_out.writeByte(129);
			_out.writeByte(114);
			marshal(_out, _an.abort_inhibit);
			_out.writeByte(18);
			_out.writeByte(1);
			_out.writeByte(50);
			marshal(_out, _an.tries_needed);
			_out.writeByte(18);
			_out.writeByte(43);
			_out.writeByte(62);
			marshal(_out, _an.tries_now);
		}

		/* package */ static void marshal(DataOutputStream _out, DigitalAlarm _an) throws IOException {
			_out.writeByte('Q');
			_out.writeByte(22);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(79);
			_out.writeByte(29);
			marshal(_out, _an.nominal);
			_out.writeByte(18);
			_out.writeByte(17);
			_out.writeByte(235);
			marshal(_out, _an.mask);
			_out.writeByte(18);
			_out.writeByte(143);
			_out.writeByte(32);
			marshal(_out, _an.alarm_enable);
			_out.writeByte(18);
			_out.writeByte(96);
			_out.writeByte(54);
			marshal(_out, _an.alarm_status);
			_out.writeByte(18);
			_out.writeByte(74);
			_out.writeByte(28);
			marshal(_out, _an.abort);
			_out.writeByte(18);
			_out.writeByte(129);
			_out.writeByte(114);
			marshal(_out, _an.abort_inhibit);
			_out.writeByte(18);
			_out.writeByte(1);
			_out.writeByte(50);
			marshal(_out, _an.tries_needed);
			_out.writeByte(18);
			_out.writeByte(43);
			_out.writeByte(62);
			marshal(_out, _an.tries_now);
		}

		/* package */ static void marshal(DataOutputStream _out, BasicStatus _sd) throws IOException {
			// ref_id, timestamp and cycle give 6. Each of the five Boolean flags adds 2 when
			// non-null. With all flags set the count is 16.
			int _length = 6;
			if (_sd.on != null)
				_length += 2;
			if (_sd.ready != null)
				_length += 2;
			if (_sd.remote != null)
				_length += 2;
			if (_sd.positive != null)
				_length += 2;
			if (_sd.ramp != null)
				_length += 2;
			writeLength(_out,80,_length);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _sd.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _sd.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _sd.cycle);
			if (_sd.on != null) {
				_out.writeByte(18);
				_out.writeByte(92);
				_out.writeByte(1);
				// Only a non-null flag reaches this point, so the unboxing cannot fail.
				marshal(_out, _sd.on.booleanValue());
			}
			if (_sd.ready != null) {
				_out.writeByte(18);
				_out.writeByte(171);
				_out.writeByte(35);
				marshal(_out, _sd.ready.booleanValue());
			}
			if (_sd.remote != null) {
				_out.writeByte(18);
				_out.writeByte(228);
				_out.writeByte(134);
				marshal(_out, _sd.remote.booleanValue());
			}
			if (_sd.positive != null) {
				_out.writeByte(18);
				_out.writeByte(39);
				_out.writeByte(22);
				marshal(_out, _sd.positive.booleanValue());
			}
			if (_sd.ramp != null) {
				_out.writeByte(18);
				_out.writeByte(146);
				_out.writeByte(56);
				marshal(_out, _sd.ramp.booleanValue());
			}
		}

		/* package */ static void marshal(DataOutputStream _out, TimedScalarArray _an) throws IOException {
			_out.writeByte('Q');
			// Count 12 covers six fields, with micros last.
			_out.writeByte(12);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
			_out.writeByte(18);
			_out.writeByte(127);
			_out.writeByte(56);
			marshal(_out, _an.data);
			_out.writeByte(18);
			_out.writeByte(52);
			_out.writeByte(45);
			marshal(_out, _an.micros);
		}

		/* package */ static void marshal(DataOutputStream _out, ApplySettings _an) throws IOException {
			_out.writeByte('Q');
			// Count 2 means status is the only field.
			_out.writeByte(2);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
		}

		/* package */ static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream _in) throws IOException {
			// The readLength marker 80 matches the one writeLength uses in marshal.
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			// One bit per required field. cardinality counts distinct bits, so a repeated tag
			// overwrites the earlier value without counting twice.
			BitSet _required = new BitSet(2);
			ServiceDiscovery _sd = new ServiceDiscovery();
			// Each pass consumes a tag and its value, which is two elements, hence the step of 2.
			// Fields may arrive in any order because each is picked by tag.
			for (int _i = 0; _i < _length; _i += 2) {
				// Tags are read as signed 16-bit values. That is why tags whose high byte is 128
				// or more appear here as negative labels.
				switch (unmarshal_int16(_in)) {
					case 7859:
						_required.set(0);
						_sd.load = unmarshal_int16(_in);
						break;
					case 4527:
						_required.set(1);
						_sd.serviceLocation = unmarshal_string(_in);
						break;
					default:
						// Nothing here can skip a value of unknown type, so any unrecognized tag
						// fails the whole message.
						throw new IOException("unknown field in message");
				}
			}
			// The check runs after the loop, so a message that omits a field is rejected only once
			// all listed elements have been read.
			if (_required.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return _sd;
		}

		/* package */ static OpenList unmarshal_OpenList(DataInputStream _in) throws IOException {
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			BitSet _required = new BitSet(1);
			OpenList _sd = new OpenList();
			// The count goes down by 2 per field. This has the same effect as the stepping
			// for-loops in the other decoders.
			while (_length > 0)
				switch (unmarshal_int16(_in)) {
					case -6112:
						_required.set(0);
						_sd.list_id = unmarshal_int32(_in);
						_length -= 2;
						break;
					default:
						throw new IOException("unknown field in message");
				}
			if (_required.cardinality() != 1)
				throw new IOException("missing required field(s)");
			return _sd;
		}

		/* package */ static Authenticate unmarshal_Authenticate(DataInputStream _in) throws IOException {
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			// No required set is kept here: both fields are optional. An absent field stays null,
			// which matches the encoder leaving null fields out.
			Authenticate _sd = new Authenticate();
			for (int _i = 0; _i < _length; _i += 2) {
				switch (unmarshal_int16(_in)) {
					case 25400:
						_sd.serviceName = unmarshal_string(_in);
						break;
					case -29279:
						_sd.token = unmarshal_binary(_in);
						break;
					default:
						throw new IOException("unknown field in message");
				}
			}
			return _sd;
		}

		/* package */ static AddToList unmarshal_AddToList(DataInputStream _in) throws IOException {
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			// list_id, ref_id and status are all mandatory.
			BitSet _required = new BitSet(3);
			AddToList _sd = new AddToList();
			for (int _i = 0; _i < _length; _i += 2) {
				switch (unmarshal_int16(_in)) {
					case -6112:
						_required.set(0);
						_sd.list_id = unmarshal_int32(_in);
						break;
					case 7851:
						_required.set(1);
						_sd.ref_id = unmarshal_int64(_in);
						break;
					case 17492:
						_required.set(2);
						_sd.status = unmarshal_int16(_in);
						break;
					default:
						throw new IOException("unknown field in message");
				}
			}
			if (_required.cardinality() != 3)
				throw new IOException("missing required field(s)");
			return _sd;
		}

		/* package */ static RemoveFromList unmarshal_RemoveFromList(DataInputStream _in) throws IOException {
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			BitSet _required = new BitSet(3);
			RemoveFromList _sd = new RemoveFromList();
			for (int _i = 0; _i < _length; _i += 2) {
				switch (unmarshal_int16(_in)) {
					case -6112:
						_required.set(0);
						_sd.list_id = unmarshal_int32(_in);
						break;
					case 7851:
						_required.set(1);
						_sd.ref_id = unmarshal_int64(_in);
						break;
					case 17492:
						_required.set(2);
						_sd.status = unmarshal_int16(_in);
						break;
					default:
						throw new IOException("unknown field in message");
				}
			}
			if (_required.cardinality() != 3)
				throw new IOException("missing required field(s)");
			return _sd;
		}

		/* package */ static StartList unmarshal_StartList(DataInputStream _in) throws IOException {
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			BitSet _required = new BitSet(2);
			StartList _sd = new StartList();
			for (int _i = 0; _i < _length; _i += 2) {
				switch (unmarshal_int16(_in)) {
					case -6112:
						_required.set(0);
						_sd.list_id = unmarshal_int32(_in);
						break;
					case 17492:
						_required.set(1);
						_sd.status = unmarshal_int16(_in);
						break;
					default:
						throw new IOException("unknown field in message");
				}
			}
			if (_required.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return _sd;
		}

		/* package */ static ListStatus unmarshal_ListStatus(DataInputStream _in) throws IOException {
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			BitSet _required = new BitSet(2);
			ListStatus _sd = new ListStatus();
			for (int _i = 0; _i < _length; _i += 2) {
				switch (unmarshal_int16(_in)) {
					case -6112:
						_required.set(0);
						_sd.list_id = unmarshal_int32(_in);
						break;
					case 17492:
						_required.set(1);
						_sd.status = unmarshal_int16(_in);
						break;
					default:
						throw new IOException("unknown field in message");
				}
			}
			if (_required.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return _sd;
		}

		/* package */ static Status unmarshal_Status(DataInputStream _in) throws IOException {
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			// All four fields are mandatory. This is the same set and the same tags that Scalar
			// and the other reading replies write first.
			BitSet _required = new BitSet(4);
			Status _sd = new Status();
			for (int _i = 0; _i < _length; _i += 2) {
				switch (unmarshal_int16(_in)) {
					case 7851:
						_required.set(0);
						_sd.ref_id = unmarshal_int64(_in);
						break;
					case -10917:
						_required.set(1);
						_sd.timestamp = unmarshal_int64(_in);
						break;
					case 1856:
						_required.set(2);
						_sd.cycle = unmarshal_int64(_in);
						break;
					case 17492:
						_required.set(3);
						_sd.status = unmarshal_int16(_in);
						break;
					default:
						throw new IOException("unknown field in message");
				}
			}
			if (_required.cardinality() != 4)
				throw new IOException("missing required field(s)");
			return _sd;
		}
	}
}
