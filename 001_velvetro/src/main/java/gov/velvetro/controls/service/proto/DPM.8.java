package gov.velvetro.controls.service.proto;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Base of the message types in this file. It is Serializable, so each concrete class pins its own
 * serialVersionUID.
 */
public abstract class DPM implements Serializable
{
    /**
     * Replies carry public mutable fields and are dispatched through Receiver. marshal and
     * _marshal stay package-private, so only code in this package can encode one.
     */
    public static abstract class Reply extends DPM
    {
        /**
         * One overload per reply type. Adding a reply type means adding a method here, and every
         * implementor must then handle it.
         */
        public interface Receiver
        {
            void handle(ServiceDiscovery reply);
            void handle(OpenList reply);
            void handle(Authenticate reply);
            void handle(AddToList reply);
            void handle(RemoveFromList reply);
            void handle(StartList reply);
            void handle(ListStatus reply);
            void handle(Status reply);
            void handle(DeviceInfo reply);
            void handle(Scalar reply);
            void handle(ScalarArray reply);
            void handle(Raw reply);
            void handle(Text reply);
            void handle(TextArray reply);
            void handle(AnalogAlarm reply);
            void handle(DigitalAlarm reply);
            void handle(BasicStatus reply);
            void handle(TimedScalarArray reply);
            void handle(ApplySettings reply);
        }

        /**
         * Reply with list_id, ref_id and status. Its fields match RemoveFromList exactly, so the
         * two differ on the wire only in the header bytes written by marshal.
         */
        public static class AddToList extends Reply
        {
            /**
             * serialVersionUID is checked per class, so RemoveFromList holding the same number
             * does not make their serialized forms interchangeable.
             */
            static final long serialVersionUID = 1924419347L;

            public int list_id = 0;
            public long ref_id = 0L;
            public short status = 0;

            /**
             * Each subclass needs its own copy of this one-liner. The overload is chosen at
             * compile time from the static type of this, and Receiver has no handle(Reply), so a
             * shared version in Reply would not compile.
             */
            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            /**
             * Writes a fixed 10-byte header before the fields. The order matters: the header must
             * come first, and then DPM.marshal writes the fields.
             */
            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                // The first eight bytes are the same in every reply class in this file. Only the
                // last two change from class to class.
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                // These two bytes are the only ones written here that differ from RemoveFromList
                // (0xf4, 0x1a). Changing them changes which class the bytes stand for on the wire.
                out.writeByte(0x8b);
                out.writeByte(0xac);
                DPM.marshal(out, this);
            }

            /**
             * Must put exactly the same bytes as marshal(DataOutputStream), in the same order. The
             * two paths are kept in step by hand. ByteBuffer.put throws BufferOverflowException
             * when the buffer has fewer bytes remaining than are written.
             */
            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                // The (byte) casts are needed because put takes a byte, and literals such as 0xb1
                // are ints above 127. writeByte in marshal takes an int and keeps the low 8 bits,
                // so both paths emit the same byte.
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0x8b);
                out.put((byte) 0xac);
                DPM.marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                // instanceof also rejects null, so equals(null) returns false without a separate
                // check.
                if (x instanceof AddToList) {
                    AddToList t = (AddToList) x;
                    return (list_id == t.list_id && ref_id == t.ref_id && status == t.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // The sum uses the same fields as equals, so equal objects always hash alike.
                // Overflow simply wraps. Long.hashCode folds the high half onto the low half. For
                // example, ref_id = 4294967297 (0x100000001) gives 1 ^ 1 = 0, and list_id = 5 with
                // status = -5 also contributes 0.
                return list_id + (new Long(ref_id)).hashCode() + status;
            }

            @Override
            public String toString()
            {
                // The text mimics the schema, with int32/int64/int16 matching Java int/long/short.
                // It is meant for logs and is not parsed.
                StringBuilder s = new StringBuilder();
                s.append("reply AddToList {\n");
                s.append("    int32 list_id = ");
                s.append(list_id);
                s.append(";\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }

        /**
         * Same fields, equality and hash as AddToList. Only the header's last two bytes and the
         * toString label differ.
         */
        public static class RemoveFromList extends Reply
        {
            static final long serialVersionUID = 1924419347L;

            public int list_id = 0;
            public long ref_id = 0L;
            public short status = 0;

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                // The class-specific pair of bytes. It must stay identical in _marshal.
                out.writeByte(0xf4);
                out.writeByte(0x1a);
                DPM.marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0xf4);
                out.put((byte) 0x1a);
                DPM.marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof RemoveFromList) {
                    RemoveFromList t = (RemoveFromList) x;
                    return (list_id == t.list_id && ref_id == t.ref_id && status == t.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return list_id + (new Long(ref_id)).hashCode() + status;
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply RemoveFromList {\n");
                s.append("    int32 list_id = ");
                s.append(list_id);
                s.append(";\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }

        /**
         * Reply carrying only list_id and status. ListStatus has the same fields and differs on
         * the wire only in the last two header bytes.
         */
        public static class StartList extends Reply
        {
            static final long serialVersionUID = 1886115871L;

            public int list_id = 0;
            public short status = 0;

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                out.writeByte(0x96);
                out.writeByte(0x00);
                DPM.marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0x96);
                out.put((byte) 0x00);
                DPM.marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof StartList) {
                    StartList t = (StartList) x;
                    return (list_id == t.list_id && status == t.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // status is a short and widens to int. For example, list_id = 3 and status = -1
                // hash to 2.
                return list_id + status;
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply StartList {\n");
                s.append("    int32 list_id = ");
                s.append(list_id);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }

        /**
         * Same shape as StartList. Only the header's last two bytes (0x73, 0x70 here) and the
         * toString label distinguish them.
         */
        public static class ListStatus extends Reply
        {
            static final long serialVersionUID = 1886115871L;

            public int list_id = 0;
            public short status = 0;

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                out.writeByte(0x73);
                out.writeByte(0x70);
                DPM.marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0x73);
                out.put((byte) 0x70);
                DPM.marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof ListStatus) {
                    ListStatus t = (ListStatus) x;
                    return (list_id == t.list_id && status == t.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return list_id + status;
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply ListStatus {\n");
                s.append("    int32 list_id = ");
                s.append(list_id);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }

        /**
         * Status for one ref_id at a given timestamp and cycle, with no data payload. Scalar,
         * ScalarArray and Raw share these four fields and add data.
         */
        public static class Status extends Reply
        {
            static final long serialVersionUID = 4058030469L;

            public long ref_id = 0L;
            public long timestamp = 0L;
            public long cycle = 0L;
            public short status = 0;

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                out.writeByte(0xd6);
                out.writeByte(0xad);
                DPM.marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0xd6);
                out.put((byte) 0xad);
                DPM.marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof Status) {
                    Status t = (Status) x;
                    return (ref_id == t.ref_id && timestamp == t.timestamp && cycle == t.cycle && status == t.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Each long is folded with Long.hashCode before summing. A timestamp of 0 and one
                // of 4294967297 therefore contribute the same 0.
                return (new Long(ref_id)).hashCode() + (new Long(timestamp)).hashCode() + (new Long(cycle)).hashCode() + status;
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply Status {\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int64 timestamp = ");
                s.append(timestamp);
                s.append(";\n");
                s.append("    int64 cycle = ");
                s.append(cycle);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }

        /**
         * Describes the item behind ref_id. name and description start as empty strings. units and
         * format_hint are the optional fields, with null meaning absent.
         */
        public static class DeviceInfo extends Reply
        {
            static final long serialVersionUID = -2354809111L;

            public long ref_id = 0L;
            public int di = 0;
            public String name = "";
            public String description = "";
            /**
             * null here means the optional value is absent. toString then prints a bare null
             * rather than a quoted string.
             */
            public String units;
            /**
             * Boxed Short, so that absence (null) can be told apart from a hint of 0.
             */
            public Short format_hint;

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                out.writeByte(0x6f);
                out.writeByte(0xed);
                DPM.marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0x6f);
                out.put((byte) 0xed);
                DPM.marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof DeviceInfo) {
                    DeviceInfo t = (DeviceInfo) x;
                    // String and Short fields are compared through DPM.equals rather than ==, so
                    // equal contents in distinct objects compare equal.
                    return (ref_id == t.ref_id && di == t.di && (DPM.equals(name, t.name)) && (DPM.equals(description, t.description)) && (DPM.equals(units, t.units)) && (DPM.equals(format_hint, t.format_hint)));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // An absent units or format_hint adds 0 to the sum. It is still consistent with
                // equals, because two absent values compare equal.
                return (new Long(ref_id)).hashCode() + di + name.hashCode() + description.hashCode() + (units != null ? units.hashCode() : 0) + (format_hint != null ? format_hint.hashCode() : 0);
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply DeviceInfo {\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int32 di = ");
                s.append(di);
                s.append(";\n");
                s.append("    string name = ");
                // Quotes are added only around a non-null value. That way, an absent value prints
                // as null while the string "null" prints as "null".
                if (name != null) s.append('"');
                s.append(name);
                if (name != null) s.append('"');
                s.append(";\n");
                s.append("    string description = ");
                if (description != null) s.append('"');
                s.append(description);
                if (description != null) s.append('"');
                s.append(";\n");
                s.append("    optional string units = ");
                if (units != null) s.append('"');
                s.append(units);
                if (units != null) s.append('"');
                s.append(";\n");
                s.append("    optional int16 format_hint = ");
                // append(Object) prints null for an absent hint and the number otherwise, with no
                // quotes.
                s.append(format_hint);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }

        /**
         * Single double sample with its ref_id, timestamp, cycle and status.
         */
        public static class Scalar extends Reply
        {
            static final long serialVersionUID = 5350367030L;

            public long ref_id = 0L;
            public long timestamp = 0L;
            public long cycle = 0L;
            public short status = 0;
            public double data = 0.0d;

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                out.writeByte(0xd6);
                out.writeByte(0xab);
                DPM.marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0xd6);
                out.put((byte) 0xab);
                DPM.marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof Scalar) {
                    Scalar t = (Scalar) x;
                    return (ref_id == t.ref_id && timestamp == t.timestamp && cycle == t.cycle && status == t.status && data == t.data);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Double.hashCode hashes the bit pattern, so different bit patterns of the same
                // number can hash differently.
                return (new Long(ref_id)).hashCode() + (new Long(timestamp)).hashCode() + (new Long(cycle)).hashCode() + status + (new Double(data)).hashCode();
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply Scalar {\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int64 timestamp = ");
                s.append(timestamp);
                s.append(";\n");
                s.append("    int64 cycle = ");
                s.append(cycle);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("    double data = ");
                s.append(data);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }

        /**
         * Like Scalar, but data is an array. It starts empty rather than null.
         */
        public static class ScalarArray extends Reply
        {
            static final long serialVersionUID = 5350367030L;

            public long ref_id = 0L;
            public long timestamp = 0L;
            public long cycle = 0L;
            public short status = 0;
            /**
             * The default is a zero-length array, so a fresh reply has data.length == 0.
             */
            public double data[] = new double[0];

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                out.writeByte(0x59);
                out.writeByte(0xfc);
                DPM.marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0x59);
                out.put((byte) 0xfc);
                DPM.marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof ScalarArray) {
                    ScalarArray t = (ScalarArray) x;
                    // Arrays.equals compares element by element, and two null arrays are treated
                    // as equal.
                    return (ref_id == t.ref_id && timestamp == t.timestamp && cycle == t.cycle && status == t.status && (Arrays.equals(data, t.data)));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Arrays.hashCode returns 0 for a null array and depends on every element. Large
                // arrays cost a full pass for each hash.
                return (new Long(ref_id)).hashCode() + (new Long(timestamp)).hashCode() + (new Long(cycle)).hashCode() + status + Arrays.hashCode(data);
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply ScalarArray {\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int64 timestamp = ");
                s.append(timestamp);
                s.append(";\n");
                s.append("    int64 cycle = ");
                s.append(cycle);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("    double data[] = ");
                // Only the length is printed, for example "double[3];", so large payloads do not
                // flood the log. A null array prints null.
                if (data != null) {
                    s.append("double[");
                    s.append(data.length);
                    s.append("];\n");
                } else {
                    s.append("null;\n");
                }
                s.append("}\n");
                return s.toString();
            }
        }

        /**
         * Like ScalarArray, but the payload is uninterpreted bytes. It starts as a zero-length
         * array.
         */
        public static class Raw extends Reply
        {
            static final long serialVersionUID = 4214913457L;

            public long ref_id = 0L;
            public long timestamp = 0L;
            public long cycle = 0L;
            public short status = 0;
            public byte data[] = new byte[0];

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                out.writeByte(0xcf);
                out.writeByte(0x5e);
                DPM.marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0xcf);
                out.put((byte) 0x5e);
                DPM.marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof Raw) {
                    Raw t = (Raw) x;
                    // The byte array is compared through DPM.equals, while hashCode uses
                    // Arrays.hashCode. Any change to one must keep equal objects hashing alike.
                    return (ref_id == t.ref_id && timestamp == t.timestamp && cycle == t.cycle && status == t.status && (DPM.equals(data, t.data)));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return (new Long(ref_id)).hashCode() + (new Long(timestamp)).hashCode() + (new Long(cycle)).hashCode() + status + Arrays.hashCode(data);
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply Raw {\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int64 timestamp = ");
                s.append(timestamp);
                s.append(";\n");
                s.append("    int64 cycle = ");
                s.append(cycle);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("    binary data = ");
                // Prints only the length, for example "binary[16];", never the bytes themselves.
                if (data != null) {
                    s.append("binary[");
                    s.append(data.length);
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
