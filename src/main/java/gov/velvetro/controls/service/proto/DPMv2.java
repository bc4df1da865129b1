/*
 * Defines a family of request and reply message classes and the small structs they carry, and
 * converts them to and from a tagged binary form. There are parallel code paths for
 * DataOutputStream/DataInputStream and for ByteBuffer. Every value on the wire starts with a
 * header byte: its high nibble names the kind of value and its low nibble holds a size. A struct
 * is an entry count followed by int16 field tags, each with its value. A full message is the bytes
 * S, D, D, a version byte 2, and a three-entry outer struct holding a protocol id, a message id
 * and the body; Request.unmarshal and Reply.unmarshal check these in that order and then dispatch
 * on the message id to a per-type decoder. Decoded messages reach a Receiver through deliverTo,
 * which selects the handle overload for the concrete class.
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
 * Messages of the DPMv2 protocol together with their SDD wire encoding.
 */
public abstract class DPMv2 implements Serializable
{
    public static final String version() { return ""; }

    /**
     * Pairs a 64-bit ref_id with a drf_request string. Both are required when decoding, so
     * unmarshal_ItemRequest rejects a struct that lacks either tag. On the wire it is a struct
     * with entry count 4, one tag and one value for each field.
     */
    public static class ItemRequest implements Serializable
    {
        static final long serialVersionUID = 1662506477L;
        /**
         * These defaults matter only for freshly constructed instances. Every instance a decoder
         * returns has both fields overwritten, because both are required.
         */
        public long ref_id = 0;
        public String drf_request = "";

        /**
         * Compares ref_id exactly and drf_request through the null-tolerant DPMv2.equals, so two
         * instances whose drf_request values are both null count as equal.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof ItemRequest) {
                ItemRequest other = (ItemRequest)obj;
                return (ref_id == other.ref_id) && (DPMv2.equals(drf_request, other.drf_request));
            } else {
                return false;
            }
        }

        /**
         * Adds the field hashes; Long's hash folds the upper and lower 32 bits of ref_id together.
         * drf_request is dereferenced without a null guard here, although equals and toString both
         * accept null.
         */
        @Override
        public int hashCode()
        {
            return
                (new Long(ref_id).hashCode()) +
                (drf_request.hashCode());
        }

        /**
         * Builds a debug form using the schema type names int64 and string. A null string prints
         * bare as null, while a non-null one is wrapped in double quotes, so the two cases can be
         * told apart.
         */
        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("struct ItemRequest {\n");

            sb.append("    int64 ref_id = ");
            sb.append(ref_id);
            sb.append(";\n");

            sb.append("    string drf_request = ");
            if (drf_request != null) {
                sb.append('\"');
            }
            sb.append(drf_request);
            if (drf_request != null) {
                sb.append('\"');
            }
            sb.append(";\n");

            sb.append("}\n");
            return sb.toString();
        }

        /** Generate the binary representation of this class */
        public void marshal(OutputStream os) throws IOException
        {
            // Writes only the struct body, starting with its entry count, with no SDD header,
            // protocol id or message id, so the output is a fragment for embedding in a larger
            // message and not something Request.unmarshal or Reply.unmarshal can read. A new
            // DataOutputStream wraps os on each call; it does no buffering of its own, so the
            // bytes pass straight through to os.
            DPMv2.marshal(new DataOutputStream(os), this);
        }

        /** Generate the binary representation of this class */
        public void marshal(ByteBuffer buf) throws IOException
        {
            // Writes the same body bytes into buf, starting at its position and advancing it. If
            // buf runs out of room, the put calls throw BufferOverflowException partway through
            // and leave a partial struct behind.
            DPMv2.marshal(buf, this);
        }
    }

    /**
     * Carries a ref_id and a 16-bit status code, and unmarshal_ItemStatus requires both. The
     * ref_id tag 0x1eab is the same number used in ItemRequest and ItemInfo.
     */
    public static class ItemStatus implements Serializable
    {
        static final long serialVersionUID = 1611357800L;
        public long ref_id = 0;
        /**
         * Kept as a short because the decoder reads it with unmarshal_int16, which rejects any
         * value outside -32768..32767.
         */
        public short status = 0;

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof ItemStatus) {
                ItemStatus other = (ItemStatus)obj;
                return (ref_id == other.ref_id) && (status == other.status);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            // The short status widens to int and is added as is, so status 5 with ref_id 7 hashes
            // to 7 + 5 = 12.
            return
                (new Long(ref_id).hashCode()) +
                (status);
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("struct ItemStatus {\n");

            sb.append("    int64 ref_id = ");
            sb.append(ref_id);
            sb.append(";\n");

            sb.append("    int16 status = ");
            sb.append(status);
            sb.append(";\n");

            sb.append("}\n");
            return sb.toString();
        }

        /** Generate the binary representation of this class */
        public void marshal(OutputStream os) throws IOException
        {
            DPMv2.marshal(new DataOutputStream(os), this);
        }

        /** Generate the binary representation of this class */
        public void marshal(ByteBuffer buf) throws IOException
        {
            DPMv2.marshal(buf, this);
        }
    }

    /**
     * Describes one item with four required fields (ref_id, di, name, description) and two
     * optional ones. units and format_hint use null to mean absent, which is why format_hint is a
     * boxed Short. The encoders count and write the optional fields only when they are non-null,
     * and the decoders leave them null when their tags do not appear.
     */
    public static class ItemInfo implements Serializable
    {
        static final long serialVersionUID = -2354809111L;
        public long ref_id = 0;
        /**
         * Decoded with unmarshal_int32, so the value must fit the signed 32-bit range even though
         * the wire integer form can carry up to 64 bits.
         */
        public int di = 0;
        public String name = "";
        public String description = "";
        /**
         * The null default marks units as absent, so the encoder writes no tag for it and does not
         * add 2 to the entry count.
         */
        public String units = null;
        /**
         * Boxed so that null can mean absent; when present, it is unboxed to a short for encoding.
         */
        public Short   format_hint = null;

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof ItemInfo) {
                ItemInfo other = (ItemInfo)obj;
                // Uses DPMv2.equals for the optional fields. Two instances that both lack units
                // are equal on that field; if units is absent on one side and present on the
                // other, they are not equal.
                return (ref_id == other.ref_id) && (di == other.di) && (DPMv2.equals(name, other.name)) && (DPMv2.equals(description, other.description)) && (DPMv2.equals(units, other.units)) && (DPMv2.equals(format_hint, other.format_hint));
            } else {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            // Absent optional fields add 0. name and description are hashed without a guard, so
            // they must be non-null when hashCode is called.
            return
                (new Long(ref_id).hashCode()) +
                (di) +
                (name.hashCode()) +
                (description.hashCode()) +
                (units != null ? units.hashCode() : 0) +
                (format_hint != null ? format_hint.hashCode() : 0);
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("struct ItemInfo {\n");

            sb.append("    int64 ref_id = ");
            sb.append(ref_id);
            sb.append(";\n");

            sb.append("    int32 di = ");
            sb.append(di);
            sb.append(";\n");

            sb.append("    string name = ");
            if (name != null) {
                sb.append('\"');
            }
            sb.append(name);
            if (name != null) {
                sb.append('\"');
            }
            sb.append(";\n");

            sb.append("    string description = ");
            if (description != null) {
                sb.append('\"');
            }
            sb.append(description);
            if (description != null) {
                sb.append('\"');
            }
            sb.append(";\n");

            // An absent units prints as null without quotes, which keeps it distinct from any
            // present value, since a present value is always printed between quotes.
            sb.append("    optional string units = ");
            if (units != null) {
                sb.append('\"');
            }
            sb.append(units);
            if (units != null) {
                sb.append('\"');
            }
            sb.append(";\n");

            // Appending the boxed Short prints its number, or null when the field is absent.
            sb.append("    optional int16 format_hint = ");
            sb.append(format_hint);
            sb.append(";\n");

            sb.append("}\n");
            return sb.toString();
        }

        /** Generate the binary representation of this class */
        public void marshal(OutputStream os) throws IOException
        {
            DPMv2.marshal(new DataOutputStream(os), this);
        }

        /** Generate the binary representation of this class */
        public void marshal(ByteBuffer buf) throws IOException
        {
            DPMv2.marshal(buf, this);
        }
    }

    /**
     * Holds an analog range and four alarm flags plus two counters. All eight fields are required
     * on decode, so the encoders always write the fixed count 16, which is 8 fields times 2
     * entries.
     */
    public static class AnalogAlarm implements Serializable
    {
        static final long serialVersionUID = -6062645281L;
        public double minimum = 0;
        public double maximum = 0;
        public boolean alarm_enable = false;
        public boolean alarm_status = false;
        public boolean abort = false;
        public boolean abort_inhibit = false;
        /**
         * The tries fields travel as variable-length integers like any int, and the decoder
         * range-checks them to int32.
         */
        public int tries_needed = 0;
        public int tries_now = 0;

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof AnalogAlarm) {
                AnalogAlarm other = (AnalogAlarm)obj;
                return (minimum == other.minimum) && (maximum == other.maximum) && (alarm_enable == other.alarm_enable) && (alarm_status == other.alarm_status) && (abort == other.abort) && (abort_inhibit == other.abort_inhibit) && (tries_needed == other.tries_needed) && (tries_now == other.tries_now);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            // Sums the Double and Boolean hashes with the two ints. Boolean contributes 1231 for
            // true and 1237 for false, so the four flags alone add between 4924 (all true) and
            // 4948 (all false).
            return
                (new Double(minimum).hashCode()) +
                (new Double(maximum).hashCode()) +
                (new Boolean(alarm_enable).hashCode()) +
                (new Boolean(alarm_status).hashCode()) +
                (new Boolean(abort).hashCode()) +
                (new Boolean(abort_inhibit).hashCode()) +
                (tries_needed) +
                (tries_now);
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("struct AnalogAlarm {\n");

            sb.append("    double minimum = ");
            sb.append(minimum);
            sb.append(";\n");

            sb.append("    double maximum = ");
            sb.append(maximum);
            sb.append(";\n");

            sb.append("    bool alarm_enable = ");
            sb.append(alarm_enable);
            sb.append(";\n");

            sb.append("    bool alarm_status = ");
            sb.append(alarm_status);
            sb.append(";\n");

            sb.append("    bool abort = ");
            sb.append(abort);
            sb.append(";\n");

            sb.append("    bool abort_inhibit = ");
            sb.append(abort_inhibit);
            sb.append(";\n");

            sb.append("    int32 tries_needed = ");
            sb.append(tries_needed);
            sb.append(";\n");

            sb.append("    int32 tries_now = ");
            sb.append(tries_now);
            sb.append(";\n");

            sb.append("}\n");
            return sb.toString();
        }

        /** Generate the binary representation of this class */
        public void marshal(OutputStream os) throws IOException
        {
            DPMv2.marshal(new DataOutputStream(os), this);
        }

        /** Generate the binary representation of this class */
        public void marshal(ByteBuffer buf) throws IOException
        {
            DPMv2.marshal(buf, this);
        }
    }

    /**
     * Holds integer nominal and mask values plus the same six alarm and tries fields as
     * AnalogAlarm. Those six use the same tag numbers as in AnalogAlarm, so the two decoders
     * differ only in their first two cases. All eight fields are required.
     */
    public static class DigitalAlarm implements Serializable
    {
        static final long serialVersionUID = -8387318763L;
        public int nominal = 0;
        /**
         * The encoder writes the signed int, so a mask with every bit set is held as -1 and
         * travels as the two bytes 0x11 0xff.
         */
        public int mask = 0;
        public boolean alarm_enable = false;
        public boolean alarm_status = false;
        public boolean abort = false;
        public boolean abort_inhibit = false;
        public int tries_needed = 0;
        public int tries_now = 0;

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof DigitalAlarm) {
                DigitalAlarm other = (DigitalAlarm)obj;
                return (nominal == other.nominal) && (mask == other.mask) && (alarm_enable == other.alarm_enable) && (alarm_status == other.alarm_status) && (abort == other.abort) && (abort_inhibit == other.abort_inhibit) && (tries_needed == other.tries_needed) && (tries_now == other.tries_now);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            // nominal and mask are added as plain int values next to the Boolean and tries
            // contributions.
            return
                (nominal) +
                (mask) +
                (new Boolean(alarm_enable).hashCode()) +
                (new Boolean(alarm_status).hashCode()) +
                (new Boolean(abort).hashCode()) +
                (new Boolean(abort_inhibit).hashCode()) +
                (tries_needed) +
                (tries_now);
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("struct DigitalAlarm {\n");

            sb.append("    int32 nominal = ");
            sb.append(nominal);
            sb.append(";\n");

            sb.append("    int32 mask = ");
            sb.append(mask);
            sb.append(";\n");

            sb.append("    bool alarm_enable = ");
            sb.append(alarm_enable);
            sb.append(";\n");

            sb.append("    bool alarm_status = ");
            sb.append(alarm_status);
            sb.append(";\n");

            sb.append("    bool abort = ");
            sb.append(abort);
            sb.append(";\n");

            sb.append("    bool abort_inhibit = ");
            sb.append(abort_inhibit);
            sb.append(";\n");

            sb.append("    int32 tries_needed = ");
            sb.append(tries_needed);
            sb.append(";\n");

            sb.append("    int32 tries_now = ");
            sb.append(tries_now);
            sb.append(";\n");

            sb.append("}\n");
            return sb.toString();
        }

        /** Generate the binary representation of this class */
        public void marshal(OutputStream os) throws IOException
        {
            DPMv2.marshal(new DataOutputStream(os), this);
        }

        /** Generate the binary representation of this class */
        public void marshal(ByteBuffer buf) throws IOException
        {
            DPMv2.marshal(buf, this);
        }
    }

    /**
     * Five optional tri-state flags: each Boolean is null when absent and true or false otherwise.
     * No field is required, so an empty struct with count 0 decodes to an instance with every flag
     * null.
     */
    public static class BasicStatus implements Serializable
    {
        static final long serialVersionUID = 1L;
        /**
         * With every flag left at null, an instance encodes as just the two bytes 0x51 0x00.
         */
        public Boolean on = null;
        public Boolean ready = null;
        public Boolean remote = null;
        public Boolean positive = null;
        public Boolean ramp = null;

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof BasicStatus) {
                BasicStatus other = (BasicStatus)obj;
                // Compares each flag with the null-tolerant DPMv2.equals, so an absent flag and a
                // false flag are different values.
                return (DPMv2.equals(on, other.on)) && (DPMv2.equals(ready, other.ready)) && (DPMv2.equals(remote, other.remote)) && (DPMv2.equals(positive, other.positive)) && (DPMv2.equals(ramp, other.ramp));
            } else {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            // Absent flags add 0, so an instance with only on set to true hashes to 1231.
            return
                (on != null ? on.hashCode() : 0) +
                (ready != null ? ready.hashCode() : 0) +
                (remote != null ? remote.hashCode() : 0) +
                (positive != null ? positive.hashCode() : 0) +
                (ramp != null ? ramp.hashCode() : 0);
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("struct BasicStatus {\n");

            // Appending a null Boolean prints null, so absent and false remain distinguishable in
            // the text.
            sb.append("    optional bool on = ");
            sb.append(on);
            sb.append(";\n");

            sb.append("    optional bool ready = ");
            sb.append(ready);
            sb.append(";\n");

            sb.append("    optional bool remote = ");
            sb.append(remote);
            sb.append(";\n");

            sb.append("    optional bool positive = ");
            sb.append(positive);
            sb.append(";\n");

            sb.append("    optional bool ramp = ");
            sb.append(ramp);
            sb.append(";\n");

            sb.append("}\n");
            return sb.toString();
        }

        /** Generate the binary representation of this class */
        public void marshal(OutputStream os) throws IOException
        {
            DPMv2.marshal(new DataOutputStream(os), this);
        }

        /** Generate the binary representation of this class */
        public void marshal(ByteBuffer buf) throws IOException
        {
            DPMv2.marshal(buf, this);
        }
    }

    /** A single reading; only the timestamp is required, all other fields are optional. */
    public static class ItemData implements Serializable
    {
        static final long serialVersionUID = 855590064L;
        /**
         * The only required field of ItemData. unmarshal_ItemData fails with "missing required
         * field(s)" unless tag 0xd55b appears.
         */
        public long timestamp = 0;
        /**
         * Written in packed form: a length with type nibble 0x30, then the bytes themselves,
         * instead of one integer value per element.
         */
        public byte[] raw = null;
        /**
         * Boxed so that null can mark the scalar as absent from the wire.
         */
        public Double flt = null;
        /**
         * Unlike raw, this is an element count followed by each element as a separate 9-byte
         * double value.
         */
        public double[] flt_arr = null;
        public String txt = null;
        public String[] txt_arr = null;
        /**
         * A nested struct is written inline after its tag, with its own entry count. Absence is
         * expressed by leaving out the tag, not by writing an empty struct.
         */
        public AnalogAlarm alm_ana = null;
        public DigitalAlarm alm_dig = null;
        public BasicStatus basic_sts = null;

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof ItemData) {
                ItemData other = (ItemData)obj;
                // The DPMv2.equals calls resolve by static type. raw picks the byte[] overload and
                // txt_arr the Object[] overload, both of which compare contents. flt, txt and the
                // nested structs use the null-tolerant Object overload.
                return (timestamp == other.timestamp) && (DPMv2.equals(raw, other.raw)) && (DPMv2.equals(flt, other.flt)) && (Arrays.equals(flt_arr, other.flt_arr)) && (DPMv2.equals(txt, other.txt)) && (DPMv2.equals(txt_arr, other.txt_arr)) && (DPMv2.equals(alm_ana, other.alm_ana)) && (DPMv2.equals(alm_dig, other.alm_dig)) && (DPMv2.equals(basic_sts, other.basic_sts));
            } else {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            // Arrays.hashCode returns 0 for a null array, so the absent arrays need no explicit
            // null check, unlike the boxed and struct fields.
            return
                (new Long(timestamp).hashCode()) +
                (Arrays.hashCode(raw)) +
                (flt != null ? flt.hashCode() : 0) +
                (Arrays.hashCode(flt_arr)) +
                (txt != null ? txt.hashCode() : 0) +
                (Arrays.hashCode(txt_arr)) +
                (alm_ana != null ? alm_ana.hashCode() : 0) +
                (alm_dig != null ? alm_dig.hashCode() : 0) +
                (basic_sts != null ? basic_sts.hashCode() : 0);
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("struct ItemData {\n");

            sb.append("    int64 timestamp = ");
            sb.append(timestamp);
            sb.append(";\n");

            sb.append("    optional binary raw = ");
            // Array-like fields are summarized by length only, so two readings with different raw
            // bytes of the same length print identically.
            if (raw != null) {
                sb.append("binary[").append(raw.length).append("];\n");
            } else {
                sb.append("null;\n");
            }

            sb.append("    optional double flt = ");
            sb.append(flt);
            sb.append(";\n");
            sb.append("    optional double flt_arr[] = ");
            if (flt_arr != null) {
                sb.append("double[").append(flt_arr.length).append("];\n");
            } else {
                sb.append("null;\n");
            }

            sb.append("    optional string txt = ");
            if (txt != null) {
                sb.append('\"');
            }
            sb.append(txt);
            if (txt != null) {
                sb.append('\"');
            }
            sb.append(";\n");
            sb.append("    optional string txt_arr[] = ");
            if (txt_arr != null) {
                sb.append("string[").append(txt_arr.length).append("];\n");
            } else {
                sb.append("null;\n");
            }

            // A nested struct prints its full multi-line toString inline, or null when it is
            // absent.
            sb.append("    optional AnalogAlarm alm_ana = ");
            sb.append(alm_ana);
            sb.append(";\n");

            sb.append("    optional DigitalAlarm alm_dig = ");
            sb.append(alm_dig);
            sb.append(";\n");

            sb.append("    optional BasicStatus basic_sts = ");
            sb.append(basic_sts);
            sb.append(";\n");

            sb.append("}\n");
            return sb.toString();
        }

        /** Generate the binary representation of this class */
        public void marshal(OutputStream os) throws IOException
        {
            DPMv2.marshal(new DataOutputStream(os), this);
        }

        /** Generate the binary representation of this class */
        public void marshal(ByteBuffer buf) throws IOException
        {
            DPMv2.marshal(buf, this);
        }
    }

    /**
     * Writes an ItemRequest body. The pair 0x51 0x04 is what writeLength produces for tag 0x50 and
     * count 4: 0x50 + 1 marks a one-byte size, and 4 is two entries (tag and value) per field.
     * Both fields are written with no null check.
     */
    static void marshal(DataOutputStream os, ItemRequest value) throws IOException
    {
        os.writeByte(0x51);
        os.writeByte(0x04);
        // tag for field ref_id
        os.writeByte(0x12);
        // 0x12 followed by 0x1e 0xab is the two-byte integer form writeInt gives the tag value
        // 0x1eab (7851), which unmarshal_ItemRequest maps to ref_id.
        os.writeByte(0x1e);
        os.writeByte(0xab);
        marshal(os, value.ref_id);
        // tag for field drf_request
        os.writeByte(0x12);
        // Tag 0x6324. Any change here has to be matched in both unmarshal_ItemRequest overloads,
        // or decoding throws "unknown field in message".
        os.writeByte(0x63);
        os.writeByte(0x24);
        // The string is written as a length with type nibble 0x40 giving its ISO-8859-1 byte
        // count, followed by those bytes.
        marshal(os, value.drf_request);
    }

    /**
     * Same two-field layout as ItemRequest, with status under tag 0x4454 in place of drf_request.
     */
    static void marshal(DataOutputStream os, ItemStatus value) throws IOException
    {
        os.writeByte(0x51);
        os.writeByte(0x04);
        // tag for field ref_id
        os.writeByte(0x12);
        os.writeByte(0x1e);
        os.writeByte(0xab);
        marshal(os, value.ref_id);
        // tag for field status
        os.writeByte(0x12);
        os.writeByte(0x44);
        os.writeByte(0x54);
        // Resolves to the short overload, which shares the variable-length integer form with int
        // and long, so a status of 3 takes two bytes: 0x11 0x03.
        marshal(os, value.status);
    }

    /**
     * Unlike the fixed-size structs, the entry count here is computed, because each optional field
     * adds entries only when present. Required fields are written first and optional ones after,
     * but the decoders accept tags in any order.
     */
    static void marshal(DataOutputStream os, ItemInfo value) throws IOException
    {
        // Starts at 8 for the four required fields. With units present and format_hint absent, the
        // count becomes 10 and writeLength emits 0x51 0x0a.
        int length = 0x8;
        if (value.units != null) {
            length += 0x2;
        }
        if (value.format_hint != null) {
            length += 0x2;
        }
        // The count must exactly match the entries that follow. The decoder loops over it two
        // entries at a time, so a wrong count would stop early or read into whatever comes next.
        writeLength(os, 0x50, length);

        // tag for field ref_id
        os.writeByte(0x12);
        os.writeByte(0x1e);
        os.writeByte(0xab);
        marshal(os, value.ref_id);

        // tag for field di
        os.writeByte(0x12);
        os.writeByte(0x82);
        os.writeByte(0xdd);
        // di goes through the int overload. A value of 200 is outside the one-byte signed range,
        // so it is written as 0x12 0x00 0xc8.
        marshal(os, value.di);

        // tag for field name
        os.writeByte(0x12);
        os.writeByte(0x93);
        os.writeByte(0x1c);
        marshal(os, value.name);

        // tag for field description
        os.writeByte(0x12);
        os.writeByte(0xf9);
        os.writeByte(0x2c);
        marshal(os, value.description);

        // optional field units
        if (value.units != null) {
            // tag for field units
            os.writeByte(0x12);
            // Tag 0x3dfb is written only inside this branch, so an absent units leaves no trace in
            // the output.
            os.writeByte(0x3d);
            os.writeByte(0xfb);
            marshal(os, value.units);

        }

        // optional field format_hint
        if (value.format_hint != null) {
            // tag for field format_hint
            os.writeByte(0x12);
            os.writeByte(0x7e);
            os.writeByte(0xc2);
            // The boxed Short is unboxed to the short overload here; the ByteBuffer path calls
            // shortValue explicitly to the same effect.
            marshal(os, value.format_hint);

        }

    }

    /**
     * All eight fields are required, so the count is fixed at 0x10 = 16 and is written as the pair
     * 0x51 0x10.
     */
    static void marshal(DataOutputStream os, AnalogAlarm value) throws IOException
    {
        os.writeByte(0x51);
        os.writeByte(0x10);
        // tag for field minimum
        os.writeByte(0x12);
        os.writeByte(0x23);
        os.writeByte(0x4c);
        // A double always takes nine bytes whatever its value, unlike the integer fields, which
        // shrink to fit.
        marshal(os, value.minimum);
        // tag for field maximum
        os.writeByte(0x12);
        os.writeByte(0xe2);
        os.writeByte(0x88);
        marshal(os, value.maximum);
        // tag for field alarm_enable
        os.writeByte(0x12);
        os.writeByte(0x8f);
        os.writeByte(0x20);
        // A boolean takes one byte with no separate size: 0x71 for true, 0x70 for false.
        marshal(os, value.alarm_enable);
        // tag for field alarm_status
        os.writeByte(0x12);
        os.writeByte(0x60);
        os.writeByte(0x36);
        marshal(os, value.alarm_status);
        // tag for field abort
        os.writeByte(0x12);
        os.writeByte(0x4a);
        os.writeByte(0x1c);
        marshal(os, value.abort);
        // tag for field abort_inhibit
        os.writeByte(0x12);
        os.writeByte(0x81);
        os.writeByte(0x72);
        marshal(os, value.abort_inhibit);
        // tag for field tries_needed
        os.writeByte(0x12);
        os.writeByte(0x01);
        os.writeByte(0x32);
        // The order of fields written here does not have to match the decoder's case order,
        // because each tag identifies its own field.
        marshal(os, value.tries_needed);
        // tag for field tries_now
        os.writeByte(0x12);
        os.writeByte(0x2b);
        os.writeByte(0x3e);
        marshal(os, value.tries_now);
    }

    /**
     * Same layout as AnalogAlarm except that nominal and mask are integers under their own tags;
     * the other six tags use the same numbers.
     */
    static void marshal(DataOutputStream os, DigitalAlarm value) throws IOException
    {
        os.writeByte(0x51);
        os.writeByte(0x10);
        // tag for field nominal
        os.writeByte(0x12);
        os.writeByte(0x4f);
        os.writeByte(0x1d);
        // nominal uses the shortest integer form that holds it; a value of 0 becomes 0x11 0x00.
        marshal(os, value.nominal);
        // tag for field mask
        os.writeByte(0x12);
        os.writeByte(0x11);
        os.writeByte(0xeb);
        marshal(os, value.mask);
        // tag for field alarm_enable
        os.writeByte(0x12);
        os.writeByte(0x8f);
        os.writeByte(0x20);
        marshal(os, value.alarm_enable);
        // tag for field alarm_status
        os.writeByte(0x12);
        os.writeByte(0x60);
        os.writeByte(0x36);
        marshal(os, value.alarm_status);
        // tag for field abort
        os.writeByte(0x12);
        os.writeByte(0x4a);
        os.writeByte(0x1c);
        marshal(os, value.abort);
        // tag for field abort_inhibit
        os.writeByte(0x12);
        os.writeByte(0x81);
        os.writeByte(0x72);
        marshal(os, value.abort_inhibit);
        // tag for field tries_needed
        os.writeByte(0x12);
        os.writeByte(0x01);
        os.writeByte(0x32);
        marshal(os, value.tries_needed);
        // tag for field tries_now
        os.writeByte(0x12);
        os.writeByte(0x2b);
        os.writeByte(0x3e);
        marshal(os, value.tries_now);
    }

    /**
     * Every field is optional, so the count starts at 0 and gains 2 for each non-null flag; with
     * on and ramp set it is 4.
     */
    static void marshal(DataOutputStream os, BasicStatus value) throws IOException
    {
        int length = 0;
        if (value.on != null) {
            length += 0x2;
        }
        if (value.ready != null) {
            length += 0x2;
        }
        if (value.remote != null) {
            length += 0x2;
        }
        if (value.positive != null) {
            length += 0x2;
        }
        if (value.ramp != null) {
            length += 0x2;
        }
        // When all flags are null, this writes only 0x51 0x00 and nothing follows, which
        // unmarshal_BasicStatus accepts.
        writeLength(os, 0x50, length);

        // optional field on
        if (value.on != null) {
            // tag for field on
            os.writeByte(0x12);
            os.writeByte(0x5c);
            os.writeByte(0x01);
            // Unboxes the Boolean to the primitive overload.
            marshal(os, value.on);

        }

        // optional field ready
        if (value.ready != null) {
            // tag for field ready
            os.writeByte(0x12);
            os.writeByte(0xab);
            os.writeByte(0x23);
            marshal(os, value.ready);

        }

        // optional field remote
        if (value.remote != null) {
            // tag for field remote
            os.writeByte(0x12);
            os.writeByte(0xe4);
            os.writeByte(0x86);
            marshal(os, value.remote);

        }

        // optional field positive
        if (value.positive != null) {
            // tag for field positive
            os.writeByte(0x12);
            os.writeByte(0x27);
            os.writeByte(0x16);
            marshal(os, value.positive);

        }

        // optional field ramp
        if (value.ramp != null) {
            // tag for field ramp
            os.writeByte(0x12);
            os.writeByte(0x92);
            os.writeByte(0x38);
            marshal(os, value.ramp);

        }

    }

    /**
     * timestamp is always written, and each non-null optional field adds one tag and one value.
     * Nested alarms and status recurse into their own encoders, which write their own counts.
     */
    static void marshal(DataOutputStream os, ItemData value) throws IOException
    {
        // Starts at 2 for timestamp. For example, timestamp plus flt plus alm_ana gives 6, written
        // as 0x51 0x06.
        int length = 0x2;
        if (value.raw != null) {
            length += 0x2;
        }
        if (value.flt != null) {
            length += 0x2;
        }
        if (value.flt_arr != null) {
            length += 0x2;
        }
        if (value.txt != null) {
            length += 0x2;
        }
        if (value.txt_arr != null) {
            length += 0x2;
        }
        if (value.alm_ana != null) {
            length += 0x2;
        }
        if (value.alm_dig != null) {
            length += 0x2;
        }
        if (value.basic_sts != null) {
            length += 0x2;
        }
        writeLength(os, 0x50, length);

        // tag for field timestamp
        os.writeByte(0x12);
        os.writeByte(0xd5);
        os.writeByte(0x5b);
        // writeInt picks the smallest of its eight sizes that holds the value, so a timestamp
        // needing six bytes is written with header 0x16.
        marshal(os, value.timestamp);

        // optional field raw
        if (value.raw != null) {
            // tag for field raw
            os.writeByte(0x12);
            os.writeByte(0x66);
            os.writeByte(0xaf);
            // Packed bytes: writeLength uses tag 0x30 here, so a 3-byte array becomes 0x31 0x03
            // followed by the three bytes.
            marshal(os, value.raw);

        }

        // optional field flt
        if (value.flt != null) {
            // tag for field flt
            os.writeByte(0x12);
            os.writeByte(0x26);
            os.writeByte(0x7d);
            marshal(os, value.flt);

        }

        // optional field flt_arr
        if (value.flt_arr != null) {
            // tag for field flt_arr
            os.writeByte(0x12);
            os.writeByte(0x7e);
            os.writeByte(0x7f);
            // The element count uses tag 0x50 like a struct count, but it counts elements rather
            // than tag/value entries. Three doubles give 0x51 0x03 followed by 27 bytes.
            marshal(os, value.flt_arr);

        }

        // optional field txt
        if (value.txt != null) {
            // tag for field txt
            os.writeByte(0x12);
            os.writeByte(0x4f);
            os.writeByte(0x3d);
            marshal(os, value.txt);

        }

        // optional field txt_arr
        if (value.txt_arr != null) {
            // tag for field txt_arr
            os.writeByte(0x12);
            os.writeByte(0xcd);
            os.writeByte(0xe9);
            // Each element is a full string value with its own 0x40 length prefix.
            marshal(os, value.txt_arr);

        }

        // optional field alm_ana
        if (value.alm_ana != null) {
            // tag for field alm_ana
            os.writeByte(0x12);
            os.writeByte(0x22);
            os.writeByte(0xf6);
            // The nested AnalogAlarm writes its own 0x51 0x10 count, so the outer count still adds
            // only 2 for this field.
            marshal(os, value.alm_ana);

        }

        // optional field alm_dig
        if (value.alm_dig != null) {
            // tag for field alm_dig
            os.writeByte(0x12);
            os.writeByte(0x2e);
            os.writeByte(0xbc);
            marshal(os, value.alm_dig);

        }

        // optional field basic_sts
        if (value.basic_sts != null) {
            // tag for field basic_sts
            os.writeByte(0x12);
            os.writeByte(0xc4);
            os.writeByte(0xdc);
            marshal(os, value.basic_sts);

        }

    }

    /**
     * Decodes an ItemRequest body from the stream. It reads the entry count, then alternates int16
     * tags and values, recording required fields in a BitSet. Tags may arrive in any order. An
     * unexpected tag or a missing required field raises IOException, and a truncated stream
     * surfaces as EOFException from the underlying reads.
     */
    static ItemRequest unmarshal_ItemRequest(DataInputStream is) throws IOException
    {
        int length = readLength(is, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        // Bit 0 records ref_id and bit 1 records drf_request. A repeated tag sets the same bit
        // again, so a duplicate can never make up for a missing field.
        BitSet mandatoryFields = new BitSet();
        ItemRequest result = new ItemRequest();

        // Each pass reads one tag and one value, which the count tallies as two entries, so a
        // count of 4 gives passes at i = 0 and i = 2. An odd count rounds up, so 3 also yields two
        // passes.
        for (int i = 0; i < length; i += 2) {
            // Tags are read as general int16 integers, so each one must arrive in the 0x1_ integer
            // form; any other header byte fails inside readInt.
            final short tag = unmarshal_int16(is);
            switch (tag) {
            case 0x1eab: // 7851
                mandatoryFields.set(0);
                result.ref_id = unmarshal_int64(is);
                break;

            case 0x6324: // 25380
                mandatoryFields.set(1);
                result.drf_request = unmarshal_string(is);
                break;

            // Unknown tags are not skipped; any tag outside the listed cases aborts the whole
            // message.
            default:
                throw new IOException("unknown field in message");
            }
        }

        // With count 4 and the tags ref_id, ref_id, the bit set is {0} with cardinality 1, so this
        // rejects the message. In a valid message, a duplicate would simply overwrite the earlier
        // value.
        if (mandatoryFields.cardinality() != 2) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    /**
     * Works like unmarshal_ItemRequest. status is read through unmarshal_int16, so a status value
     * outside -32768..32767 fails with "int16 value out of range".
     */
    static ItemStatus unmarshal_ItemStatus(DataInputStream is) throws IOException
    {
        int length = readLength(is, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        BitSet mandatoryFields = new BitSet();
        ItemStatus result = new ItemStatus();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(is);
            switch (tag) {
            case 0x1eab: // 7851
                mandatoryFields.set(0);
                result.ref_id = unmarshal_int64(is);
                break;

            case 0x4454: // 17492
                mandatoryFields.set(1);
                result.status = unmarshal_int16(is);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        if (mandatoryFields.cardinality() != 2) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    /**
     * The four required tags set bits 0 to 3. units and format_hint set no bit, so the cardinality
     * test passes whether or not they appear.
     */
    static ItemInfo unmarshal_ItemInfo(DataInputStream is) throws IOException
    {
        int length = readLength(is, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        BitSet mandatoryFields = new BitSet();
        ItemInfo result = new ItemInfo();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(is);
            switch (tag) {
            case 0x1eab: // 7851
                mandatoryFields.set(0);
                result.ref_id = unmarshal_int64(is);
                break;

            // The (short) cast is needed because 0x82dd as an int literal is 33501, outside the
            // short range. Narrowing gives -32035, the same value readInt returns after
            // sign-extending the leading 0x82 byte: -126 × 256 + 0xdd = -32035.
            case (short) 0x82dd: // -32035
                mandatoryFields.set(1);
                result.di = unmarshal_int32(is);
                break;

            case (short) 0x931c: // -27876
                mandatoryFields.set(2);
                result.name = unmarshal_string(is);
                break;

            case (short) 0xf92c: // -1748
                mandatoryFields.set(3);
                result.description = unmarshal_string(is);
                break;

            // units is optional: it sets no bit, and when its tag is absent the field keeps its
            // null default.
            case 0x3dfb: // 15867
                result.units = unmarshal_string(is);
                break;

            case 0x7ec2: // 32450
                // The short returned by unmarshal_int16 is autoboxed into the Short field.
                result.format_hint = unmarshal_int16(is);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        // Only bits set by required tags count. An ItemInfo with count 12 that repeats units in
        // place of description fails here.
        if (mandatoryFields.cardinality() != 4) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    /**
     * All eight tags are required. minimum and maximum must arrive as 0x28-tagged doubles and the
     * four flags as 0x70 or 0x71 bytes; anything else makes the value readers throw.
     */
    static AnalogAlarm unmarshal_AnalogAlarm(DataInputStream is) throws IOException
    {
        int length = readLength(is, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        BitSet mandatoryFields = new BitSet();
        AnalogAlarm result = new AnalogAlarm();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(is);
            switch (tag) {
            case 0x234c: // 9036
                mandatoryFields.set(0);
                result.minimum = unmarshal_double(is);
                break;

            case (short) 0xe288: // -7544
                mandatoryFields.set(1);
                result.maximum = unmarshal_double(is);
                break;

            case (short) 0x8f20: // -28896
                mandatoryFields.set(2);
                result.alarm_enable = unmarshal_bool(is);
                break;

            case 0x6036: // 24630
                mandatoryFields.set(3);
                result.alarm_status = unmarshal_bool(is);
                break;

            case 0x4a1c: // 18972
                mandatoryFields.set(4);
                result.abort = unmarshal_bool(is);
                break;

            case (short) 0x8172: // -32398
                mandatoryFields.set(5);
                result.abort_inhibit = unmarshal_bool(is);
                break;

            case 0x0132: // 306
                mandatoryFields.set(6);
                result.tries_needed = unmarshal_int32(is);
                break;

            case 0x2b3e: // 11070
                mandatoryFields.set(7);
                result.tries_now = unmarshal_int32(is);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        // Eight distinct required tags must have appeared. Since each pass consumes one tag, a
        // count below 16 can never pass this check.
        if (mandatoryFields.cardinality() != 8) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    /**
     * Shares six tag cases with unmarshal_AnalogAlarm; only nominal and mask differ, and both are
     * range-checked as int32.
     */
    static DigitalAlarm unmarshal_DigitalAlarm(DataInputStream is) throws IOException
    {
        int length = readLength(is, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        BitSet mandatoryFields = new BitSet();
        DigitalAlarm result = new DigitalAlarm();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(is);
            switch (tag) {
            case 0x4f1d: // 20253
                mandatoryFields.set(0);
                result.nominal = unmarshal_int32(is);
                break;

            case 0x11eb: // 4587
                mandatoryFields.set(1);
                result.mask = unmarshal_int32(is);
                break;

            case (short) 0x8f20: // -28896
                mandatoryFields.set(2);
                result.alarm_enable = unmarshal_bool(is);
                break;

            case 0x6036: // 24630
                mandatoryFields.set(3);
                result.alarm_status = unmarshal_bool(is);
                break;

            case 0x4a1c: // 18972
                mandatoryFields.set(4);
                result.abort = unmarshal_bool(is);
                break;

            case (short) 0x8172: // -32398
                mandatoryFields.set(5);
                result.abort_inhibit = unmarshal_bool(is);
                break;

            case 0x0132: // 306
                mandatoryFields.set(6);
                result.tries_needed = unmarshal_int32(is);
                break;

            case 0x2b3e: // 11070
                mandatoryFields.set(7);
                result.tries_now = unmarshal_int32(is);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        if (mandatoryFields.cardinality() != 8) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    /**
     * Every field is optional, so no BitSet is kept and any subset of tags, including none, is
     * accepted. A repeated tag overwrites the earlier flag.
     */
    static BasicStatus unmarshal_BasicStatus(DataInputStream is) throws IOException
    {
        int length = readLength(is, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        BasicStatus result = new BasicStatus();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(is);
            switch (tag) {
            case 0x5c01: // 23553
                // Autoboxes the primitive into the Boolean field, so a decoded false stays
                // distinguishable from an absent flag left at null.
                result.on = unmarshal_bool(is);
                break;

            case (short) 0xab23: // -21725
                result.ready = unmarshal_bool(is);
                break;

            case (short) 0xe486: // -7034
                result.remote = unmarshal_bool(is);
                break;

            case 0x2716: // 10006
                result.positive = unmarshal_bool(is);
                break;

            case (short) 0x9238: // -28104
                result.ramp = unmarshal_bool(is);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        return result;
    }

    /**
     * Decodes one reading, in which only timestamp is required. Scalar optional fields use the
     * shared value readers, the two arrays are read inline with stepwise allocation, and nested
     * structs recurse into their own decoders. Each nested decoder reads its own count from the
     * same stream.
     */
    static ItemData unmarshal_ItemData(DataInputStream is) throws IOException
    {
        int length = readLength(is, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        BitSet mandatoryFields = new BitSet();
        ItemData result = new ItemData();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(is);
            switch (tag) {
            case (short) 0xd55b: // -10917
                mandatoryFields.set(0);
                result.timestamp = unmarshal_int64(is);
                break;

            case 0x66af: // 26287
                result.raw = unmarshal_binary(is);
                break;

            case 0x267d: // 9853
                result.flt = unmarshal_double(is);
                break;

            // The braces give count and i0 their own scope, so the txt_arr case below can reuse
            // the same names.
            case 0x7e7f: // 32383
                {
                    // The element count uses the struct tag 0x50. readLength limits it to
                    // 0..0x7fffffff, but not to what the stream can actually deliver.
                    int count = readLength(is, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    // Allocates at most 1024 elements up front, so a large declared count costs
                    // memory only as elements actually arrive.
                    result.flt_arr = new double[initialSize(count)];
                    for (int i0 = 0; i0 < count; i0++) {
                        // When the array is full, it grows to min(count, 2 × current length). For
                        // count 3000 the sizes go 1024, 2048, 3000, ending exactly at count, so no
                        // trimming is needed afterward.
                        if (i0 == result.flt_arr.length) {
                            result.flt_arr = Arrays.copyOf(result.flt_arr, grownSize(i0, count));
                        }
                        result.flt_arr[i0] = unmarshal_double(is);
                    }
                    break;
                }

            case 0x4f3d: // 20285
                result.txt = unmarshal_string(is);
                break;

            case (short) 0xcde9: // -12823
                {
                    int count = readLength(is, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    result.txt_arr = new String[initialSize(count)];
                    for (int i0 = 0; i0 < count; i0++) {
                        if (i0 == result.txt_arr.length) {
                            result.txt_arr = Arrays.copyOf(result.txt_arr, grownSize(i0, count));
                        }
                        result.txt_arr[i0] = unmarshal_string(is);
                    }
                    break;
                }

            case 0x22f6: // 8950
                // The recursive call reads the nested struct's own count from the same stream and
                // leaves the position just after it, ready for the next tag.
                result.alm_ana = unmarshal_AnalogAlarm(is);
                break;

            case 0x2ebc: // 11964
                result.alm_dig = unmarshal_DigitalAlarm(is);
                break;

            case (short) 0xc4dc: // -15140
                result.basic_sts = unmarshal_BasicStatus(is);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        // timestamp is the only required field, so an ItemData with count 0 gets through the loop
        // but fails here.
        if (mandatoryFields.cardinality() != 1) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    /**
     * Writes an element count with tag 0x50, then each element in its scalar form; the
     * RemoveFromList request uses this for its ref_id list.
     */
    static void marshal(DataOutputStream os, long[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (long e : array) {
            marshal(os, e);
        }
    }
    /**
     * A double array is a count followed by nine bytes per element; an empty array writes just
     * 0x51 0x00.
     */
    static void marshal(DataOutputStream os, double[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (double e : array) {
            marshal(os, e);
        }
    }
    /**
     * After the element count, each string carries its own length prefix.
     */
    static void marshal(DataOutputStream os, String[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (String e : array) {
            marshal(os, e);
        }
    }
    /**
     * Each ItemRequest is a complete nested struct, so the leading count is the number of structs,
     * not the number of entries.
     */
    static void marshal(DataOutputStream os, ItemRequest[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (ItemRequest e : array) {
            marshal(os, e);
        }
    }
    /**
     * Used for the item arrays of the AddToList, RemoveFromList and Status replies.
     */
    static void marshal(DataOutputStream os, ItemStatus[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (ItemStatus e : array) {
            marshal(os, e);
        }
    }
    /**
     * Used for the item array of the DeviceInfo reply.
     */
    static void marshal(DataOutputStream os, ItemInfo[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (ItemInfo e : array) {
            marshal(os, e);
        }
    }
    /**
     * Used by the Data reply; each ItemData writes its own variable count.
     */
    static void marshal(DataOutputStream os, ItemData[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (ItemData e : array) {
            marshal(os, e);
        }
    }

    /** wire representation */
    abstract void marshal(DataOutputStream os) throws IOException;

    /**
     * Writes a signed integer in the shortest big-endian form: one header byte whose high nibble
     * comes from tag and whose low nibble is the number of value bytes (1 to 8), followed by those
     * bytes. Each branch accepts exactly the range of a two's-complement value of that width, so
     * the reader can sign-extend the first byte. With tag 0x10, the value 300 becomes 0x12 0x01
     * 0x2c and -1 becomes 0x11 0xff.
     */
    static final void writeInt(DataOutputStream os, int tag, long bits) throws IOException
    {
        // Only the high nibble of tag is kept, so adding the size into the low nibble cannot
        // collide with tag bits.
        tag &= 0xf0;
        if (bits >= -0x80L && bits <= 0x7fL) {
            os.writeByte(tag + 0x01);
            // writeByte keeps only the low eight bits of its argument, so the cast truncates as
            // required.
            os.writeByte((int)bits);
        } else if (bits >= -0x8000L && bits <= 0x7fffL) {
            os.writeByte(tag + 0x02);
            // Two-byte form through writeShort, big-endian; -200 becomes 0x12 0xff 0x38.
            os.writeShort((int)bits);
        } else if (bits >= -0x800000L && bits <= 0x7fffffL) {
            os.writeByte(tag + 0x03);
            // Three-byte form: the top byte of the 24-bit value, then the low 16 bits through
            // writeShort. 0x123456 becomes 0x13 0x12 0x34 0x56.
            os.writeByte((int)(bits >> 0x10));
            os.writeShort((int)bits);
        } else if (bits >= 0xffffffff80000000L && bits <= 0x7fffffffL) {
            os.writeByte(tag + 0x04);
            // Four-byte form; the protocol id that every message prefix carries falls in this
            // range.
            os.writeInt((int)bits);
        } else if (bits >= 0xffffff8000000000L && bits <= 0x7fffffffffL) {
            // Five-byte form: bits 32 to 39 first, then the low four bytes through writeInt.
            os.writeByte(tag + 0x05);
            os.writeByte((int)(bits >> 0x20));
            os.writeInt((int)bits);
        } else if (bits >= 0xffff800000000000L && bits <= 0x7fffffffffffL) {
            // Six- and seven-byte forms continue the same pattern, one shifted byte at a time
            // above the low int.
            os.writeByte(tag + 0x06);
            os.writeByte((int)(bits >> 0x28));
            os.writeByte((int)(bits >> 0x20));
            os.writeInt((int)bits);
        } else if (bits >= 0xff80000000000000L && bits <= 0x7fffffffffffffL) {
            os.writeByte(tag + 0x07);
            os.writeByte((int)(bits >> 0x30));
            os.writeByte((int)(bits >> 0x28));
            os.writeByte((int)(bits >> 0x20));
            os.writeInt((int)bits);
        } else {
            // Values outside the seven-byte signed range take all eight bytes, so Long.MIN_VALUE
            // costs nine bytes in total.
            os.writeByte(tag + 0x08);
            os.writeLong(bits);
        }
    }

    /**
     * Reads an integer written by writeInt. It checks the header, sign-extends the first value
     * byte and shifts in the remaining bytes unsigned. For 0x12 0xdf 0xda, the first byte gives
     * -33, and (-33 << 8) + 0xda = -8230.
     */
    static final long readInt(DataInputStream is, int tag) throws IOException
    {
        byte h = is.readByte();
        int bytes = h & 0xf;
        tag &= 0xf0;
        // Rejects a header whose type nibble differs from the expected one, as well as size
        // nibbles 0 and 9 to 15. A boolean byte 0x71 read where an integer is expected fails here
        // instead of being misread.
        if ((h & 0xf0) == tag && bytes > 0x0 && bytes <= 0x8) {
            // readByte returns a signed byte, so the top byte carries the sign into the long.
            long bits = is.readByte();
            for (int i = 1; i < bytes; ++i) {
                // Later bytes are masked with 0xff so their sign bits do not spill into the
                // result.
                bits = (bits << 8) + (is.readByte() & 0xff);
            }
            return bits;
        } else {
            throw new IOException("invalid integer for protocol");
        }
    }

    /**
     * Reads a count or byte length with the given type nibble and narrows it to int, rejecting
     * negatives and anything above Integer.MAX_VALUE. It does not compare the value with the bytes
     * actually available.
     */
    static final int readLength(DataInputStream is, int tag) throws IOException
    {
        long length = readInt(is, tag);
        if (length >= 0x0L && length <= 0x7fffffffL) {
            return (int)length;
        } else {
            throw new IOException("invalid length value for protocol");
        }
    }

    /**
     * Caps the first allocation for a decoded array at 1024 elements. Together with grownSize,
     * this keeps memory in line with the data actually read rather than with the declared count.
     */
    private static int initialSize(int count)
    {
        return Math.min(count, 0x400);
    }

    /**
     * Doubles the current size but never goes past count. The long arithmetic keeps 2 × size from
     * overflowing once size exceeds 2^30; size 1,500,000,000 with count 2,000,000,000 gives
     * 2,000,000,000.
     */
    private static int grownSize(int size, int count)
    {
        return (int)Math.min((long)count, 2L * size);
    }

    /**
     * Lengths and counts are encoded like any integer but must be non-negative; a negative length
     * is refused before any byte is written.
     */
    static void writeLength(DataOutputStream os, int tag, int length) throws IOException
    {
        if (length >= 0) {
            writeInt(os, tag, length);
        } else {
            throw new IOException("invalid length value for protocol");
        }
    }

    /**
     * A boolean is a single self-describing byte with type nibble 0x70 and its value in the low
     * nibble; no size byte follows.
     */
    static void marshal(DataOutputStream os, boolean value) throws IOException
    {
        os.writeByte(value ? 0x71 : 0x70);
    }

    /**
     * short, int and long all use tag 0x10 and the same variable-size form, so a value written
     * through any of them can be read back by any reader whose range holds it.
     */
    static void marshal(DataOutputStream os, short value) throws IOException
    {
        writeInt(os, 0x10, value);
    }

    static void marshal(DataOutputStream os, int value) throws IOException
    {
        writeInt(os, 0x10, value);
    }

    static void marshal(DataOutputStream os, long value) throws IOException
    {
        writeInt(os, 0x10, value);
    }

    /**
     * A double is written as 0x28, which is type nibble 0x20 with size 8, followed by its IEEE 754
     * bits big-endian. doubleToLongBits collapses every NaN to one canonical bit pattern.
     */
    static void marshal(DataOutputStream os, double value) throws IOException
    {
        os.writeByte(0x28);
        os.writeLong(Double.doubleToLongBits(value));
    }

    /**
     * Writes a length with type nibble 0x30, then the bytes unchanged, packing the array instead
     * of writing each byte as an integer.
     */
    static void marshal(DataOutputStream os, byte[] array) throws IOException // packed byte array
    {
        writeLength(os, 0x30, array.length);
        os.write(array);
    }

    /**
     * Encodes with ISO-8859-1, one byte per character. The encoder replaces characters outside
     * that set, so text containing them does not come back unchanged after a round trip.
     */
    static void marshal(DataOutputStream os, String value) throws IOException 
    {
        ByteBuffer b = charSet.encode(value);
        // The length prefix is the encoded byte count, which for this charset equals the string's
        // length in chars.
        int length = b.remaining();
        writeLength(os, 0x40, length);
        // When the encoder's buffer is array-backed, the bytes are written straight from the
        // backing array, honoring arrayOffset and position, which avoids an extra copy.
        if (b.hasArray()) {
            os.write(b.array(), b.arrayOffset() + b.position(), length);
        } else {
            // Otherwise the remaining bytes are copied out into a fresh array first.
            byte[] array = new byte[length];
            b.get(array);
            os.write(array);
        }
    }

    /**
     * Accepts only the two exact bytes the encoder writes; any other byte, including another
     * type's header, raises IOException.
     */
    static boolean unmarshal_bool(DataInputStream is) throws IOException
    {
        byte b = is.readByte();
        if (b == 0x70) {
            return false;
        } else if (b == 0x71) {
            return true;
        } else {
            throw new IOException("invalid bool value in message");
        }
    }

    /**
     * Reads the general integer form and then enforces the int16 range, so 40000, which arrives in
     * three bytes, is rejected rather than wrapped.
     */
    static short unmarshal_int16(DataInputStream is) throws IOException
    {
        long value = readInt(is, 0x10);
        if (value >= -0x8000L && value <= 0x7fffL) {
            return (short)value;
        } else {
            throw new IOException("int16 value out of range");
        }
    }

    /**
     * Same check against the int32 range; 0xffffffff80000000L is -2^31 written as a long literal.
     */
    static int unmarshal_int32(DataInputStream is) throws IOException
    {
        long value = readInt(is, 0x10);
        if (value >= 0xffffffff80000000L && value <= 0x7fffffffL) {
            return (int)value;
        } else {
            throw new IOException("int32 value out of range");
        }
    }

    /**
     * readInt already produces at most eight bytes sign-extended into a long, so every result
     * fits.
     */
    static long unmarshal_int64(DataInputStream is) throws IOException
    {
        return readInt(is, 0x10);
    }

    /**
     * Requires the exact byte 0x28; a double header with any other size nibble is rejected.
     */
    static double unmarshal_double(DataInputStream is) throws IOException
    {
        if (is.readByte() == 0x28) {
            // readLong reads eight big-endian bytes, matching writeLong on the encoding side.
            return Double.longBitsToDouble(is.readLong());
        } else {
            throw new IOException("expecting tag for double");
        }
    }

    /**
     * Reads a packed byte array from a stream. read may return fewer bytes than requested, so this
     * loops until the declared length is filled, growing the buffer the same way as decoded
     * arrays. Reaching the end of the stream first raises IOException.
     */
    static byte[] unmarshal_binary(DataInputStream is) throws IOException // packed byte array
    {
        int length = readLength(is, 0x30);
        byte[] array = new byte[initialSize(length)];
        int count = 0;
        while (count < length) {
            if (count == array.length) {
                array = Arrays.copyOf(array, grownSize(count, length));
            }
            // Requests only the space left in the current buffer, so each read is limited by the
            // allocation, not by the declared length.
            int bytes = is.read(array, count, array.length - count);
            if (bytes == -1) {
                throw new IOException("invalid binary length in message");
            }
            count += bytes;
        }
        return array;
    }

    /**
     * Reads a length-prefixed ISO-8859-1 string. The loop and growth match unmarshal_binary,
     * except that an early end of stream raises EOFException. The buffer ends exactly as long as
     * the declared length, so the whole array is decoded.
     */
    static String unmarshal_string(DataInputStream is) throws IOException
    {
        int bytes = readLength(is, 0x40);
        byte[] buf = new byte[initialSize(bytes)];
        int count = 0;
        while (count < bytes) {
            if (count == buf.length) {
                buf = Arrays.copyOf(buf, grownSize(count, bytes));
            }
            int read = is.read(buf, count, buf.length - count);
            if (read == -1) {
                throw new EOFException();
            }
            count += read;
        }
        // Each byte maps to the char with the same code, so decoding cannot fail for this charset.
        return charSet.decode(ByteBuffer.wrap(buf)).toString();
    }

    /**
     * Writes a complete message to outputS: the bytes S, D, D, the version byte 2, and then the
     * subclass's marshal(DataOutputStream), which adds the outer struct with the protocol id,
     * message id and body. Request.unmarshal and Reply.unmarshal read this form back.
     */
    public void marshal(OutputStream outputS ) throws IOException
    {
        DataOutputStream os = new DataOutputStream( outputS );
        // marshal the header and version
        os.writeBytes("SDD");
        // Version 2; both decoders reject any other byte in this position.
        os.writeByte(0x2);
        marshal(os);
    }
    /**
     * Base of the request messages. Its static unmarshal methods validate the header and dispatch
     * on the message id. The static marshal and unmarshal_ methods encode and decode only each
     * message body, while each subclass's marshal and _marshal write the outer struct bytes before
     * calling them.
     */
    public static abstract class Request extends DPMv2
    {
        /**
         * Decodes one whole request from a stream. Each check below must pass in order, and any
         * mismatch throws IOException before a body is decoded.
         */
        public static DPMv2.Request unmarshal(  InputStream inputS ) throws IOException
        {
            DataInputStream is = new DataInputStream( inputS );
            // check that the incoming bits represent an SDD message
            byte[] buf = new byte[3];
            // A single read call must return all three header bytes; a shorter read, including end
            // of stream, is reported as a bad format.
            if (is.read( buf ) != buf.length)
            {
                throw new IOException( "invalid SDD message format");
            }
            if (!new String( buf).equals( "SDD")) {
                throw new IOException( "invalid SDD message format");
            }
            // The version byte is read raw, not as a tagged integer.
            if (is.readByte() != 2)  {
                throw new IOException( "invalid SDD version number");
            }
            // determine number of fields in outer struct
            int length = readLength(is, 0x50);
            // The outer struct always has three entries: protocol id, message id and body,
            // matching the 0x51 0x03 that each subclass writes.
            if (length != 3) {
                throw new IOException( "invalid start of message for the 'DPMv2' protocol");
            }
            // check the protocol id
            int eID = unmarshal_int32(is);
            // The protocol id is a fixed int32. Every subclass writes it as 0x14 0x37 0x05 0x3a
            // 0x19, the four-byte integer form of exactly this value.
            if (eID != 923089433) {
                throw new IOException( "unknown protocol");
            }
            // the message id selects the request type
            final short cID = unmarshal_int16(is);
            // The message id selects the body decoder. Each case value equals the int16 a subclass
            // writes after the protocol id; ServiceDiscovery writes 0x12 0xdf 0xda, which reads
            // back as -8230.
            switch (cID) {
            case  -15607 :
                return unmarshal_ClearList(is);
            case  -8779 :
                return unmarshal_StartList(is);
            case  -8230 :
                return unmarshal_ServiceDiscovery(is);
            case  -3807 :
                return unmarshal_RemoveFromList(is);
            case  97 :
                return unmarshal_AddToList(is);
            case  2076 :
                return unmarshal_OpenList(is);
            case  21417 :
                return unmarshal_StopList(is);
            // None of the reply ids appear among these cases, so a reply fed in here ends at this
            // default.
            default:
                throw new IOException( "invalid message for 'DPMv2' protocol");
            }
        }

        /**
         * A ServiceDiscovery request has no fields, so its body is only the empty count 0x51 0x00.
         */
        static void marshal(DataOutputStream os, ServiceDiscovery value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x0);
        }

        /**
         * The body holds only the item array, so its count is 2. An empty item array still writes
         * its tag followed by 0x51 0x00.
         */
        static void marshal(DataOutputStream os, OpenList value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x02);
            // tag for field item[]
            os.writeByte(0x12);
            os.writeByte(0x71);
            os.writeByte(0x47);
            // value.item must not be null, because its length is read to write the count.
            marshal(os, value.item);
        }

        /**
         * Body with list_id and the item array, entry count 4.
         */
        static void marshal(DataOutputStream os, AddToList value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x04);
            // tag for field list_id
            os.writeByte(0x12);
            os.writeByte(0xe8);
            os.writeByte(0x20);
            marshal(os, value.list_id);
            // tag for field item[]
            os.writeByte(0x12);
            os.writeByte(0x71);
            os.writeByte(0x47);
            marshal(os, value.item);
        }

        /**
         * Here tag 0x1eab carries an array of longs, not the single int64 it carries in
         * ItemRequest, and both decoders for this message read it as an array.
         */
        static void marshal(DataOutputStream os, RemoveFromList value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x04);
            // tag for field list_id
            os.writeByte(0x12);
            os.writeByte(0xe8);
            os.writeByte(0x20);
            // list_id uses tag 0xe820, the same tag in every request and reply that carries it.
            marshal(os, value.list_id);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
        }

        /**
         * The only request body encoder that computes its count, because model is optional: 2 when
         * model is null, 4 when it is set.
         */
        static void marshal(DataOutputStream os, StartList value) throws IOException
        {
            int length = 0x2;
            if (value.model != null) {
                length += 0x2;
            }
            writeLength(os, 0x50, length);

            // tag for field list_id
            os.writeByte(0x12);
            os.writeByte(0xe8);
            os.writeByte(0x20);
            marshal(os, value.list_id);

            // optional field model
            if (value.model != null) {
                // tag for field model
                os.writeByte(0x12);
                os.writeByte(0x5e);
                os.writeByte(0x63);
                marshal(os, value.model);

            }
        }

        /**
         * ClearList and StopList bodies are byte-for-byte alike; only the message id that each
         * class's marshal writes tells them apart.
         */
        static void marshal(DataOutputStream os, ClearList value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x02);
            // tag for field list_id
            os.writeByte(0x12);
            os.writeByte(0xe8);
            os.writeByte(0x20);
            marshal(os, value.list_id);
        }

        static void marshal(DataOutputStream os, StopList value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x02);
            // tag for field list_id
            os.writeByte(0x12);
            os.writeByte(0xe8);
            os.writeByte(0x20);
            marshal(os, value.list_id);
        }

        /**
         * An empty struct is the only valid body, so any non-zero count is rejected and no fields
         * can be attached.
         */
        static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream is) throws IOException
        {
            if (readLength(is, 0x50) != 0) {
                throw new IOException("invalid message length");
            }
            return new ServiceDiscovery();
        }

        /**
         * Decodes the OpenList request body. Its single required tag, 0x7147, holds an ItemRequest
         * array, and each element is decoded as a full nested struct.
         */
        static OpenList unmarshal_OpenList(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            OpenList result = new OpenList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x7147: // 28999
                    mandatoryFields.set(0);
                    // The element count is read with the same 0x50 type nibble as a struct count.
                    int count = readLength(is, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    // Stream decoding grows the array in steps, so a huge declared count cannot
                    // force a huge allocation before its elements exist.
                    result.item = new ItemRequest[initialSize(count)];
                    for (int i0 = 0; i0 < count; i0++) {
                        if (i0 == result.item.length) {
                            result.item = Arrays.copyOf(result.item, grownSize(i0, count));
                        }
                        result.item[i0] = unmarshal_ItemRequest(is);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Requires both list_id and the item array; list_id goes through unmarshal_int32.
         */
        static AddToList unmarshal_AddToList(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            AddToList result = new AddToList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case (short) 0xe820: // -6112
                    mandatoryFields.set(0);
                    result.list_id = unmarshal_int32(is);
                    break;

                case 0x7147: // 28999
                    mandatoryFields.set(1);
                    int count = readLength(is, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    result.item = new ItemRequest[initialSize(count)];
                    for (int i0 = 0; i0 < count; i0++) {
                        if (i0 == result.item.length) {
                            result.item = Arrays.copyOf(result.item, grownSize(i0, count));
                        }
                        result.item[i0] = unmarshal_ItemRequest(is);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * The ref_id tag reads an array of int64. A sender that writes a single integer there
         * fails, because readLength then expects a 0x50-type header and readInt sees 0x1_.
         */
        static RemoveFromList unmarshal_RemoveFromList(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            RemoveFromList result = new RemoveFromList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case (short) 0xe820: // -6112
                    mandatoryFields.set(0);
                    result.list_id = unmarshal_int32(is);
                    break;

                case 0x1eab: // 7851
                    mandatoryFields.set(1);
                    int count = readLength(is, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    // Grows a long[] the same way as the object arrays; its final length equals
                    // count.
                    result.ref_id = new long[initialSize(count)];
                    for (int i0 = 0; i0 < count; i0++) {
                        if (i0 == result.ref_id.length) {
                            result.ref_id = Arrays.copyOf(result.ref_id, grownSize(i0, count));
                        }
                        result.ref_id[i0] = unmarshal_int64(is);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Only list_id sets a bit; model is optional and stays null when its tag is missing.
         */
        static StartList unmarshal_StartList(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            StartList result = new StartList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case (short) 0xe820: // -6112
                    mandatoryFields.set(0);
                    result.list_id = unmarshal_int32(is);
                    break;

                case 0x5e63: // 24163
                    result.model = unmarshal_string(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Accepts only the list_id tag; anything else is an unknown field.
         */
        static ClearList unmarshal_ClearList(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            ClearList result = new ClearList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case (short) 0xe820: // -6112
                    mandatoryFields.set(0);
                    result.list_id = unmarshal_int32(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Same checks as unmarshal_ClearList, but the result is a StopList.
         */
        static StopList unmarshal_StopList(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            StopList result = new StopList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case (short) 0xe820: // -6112
                    mandatoryFields.set(0);
                    result.list_id = unmarshal_int32(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Buffer counterpart of the stream unmarshal. It reads from the buffer's current position
         * and leaves the position just after the message. Reads past the limit throw
         * BufferUnderflowException, which is not an IOException.
         */
        public static DPMv2.Request unmarshal( ByteBuffer buf ) throws IOException
        {
            // check that the incoming bits represent an SDD message
            byte[] header = new byte[3];
            // get(byte[]) throws BufferUnderflowException if fewer than three bytes remain,
            // instead of the format error the stream version raises.
            buf.get( header);
            if (!new String( header).equals( "SDD")) {
                throw new IOException( "invalid SDD message format");
            }
            if (buf.get() != 2)  {
                throw new IOException( "invalid SDD version number");
            }
            // determine number of fields in outer struct
            int length = readLength(buf, 0x50);
            // readLength on a buffer also requires the value to be no larger than the bytes still
            // remaining, a bound the stream version does not apply.
            if (length != 3) {
                throw new IOException( "invalid start of message for the 'DPMv2' protocol");
            }
            // check the protocol id
            int eID = unmarshal_int32(buf);
            if (eID != 923089433) {
                throw new IOException( "unknown protocol");
            }
            // the message id selects the request type
            final short cID = unmarshal_int16(buf);
            switch (cID) {
            case  -15607 :
                return unmarshal_ClearList(buf);
            case  -8779 :
                return unmarshal_StartList(buf);
            case  -8230 :
                return unmarshal_ServiceDiscovery(buf);
            case  -3807 :
                return unmarshal_RemoveFromList(buf);
            case  97 :
                return unmarshal_AddToList(buf);
            case  2076 :
                return unmarshal_OpenList(buf);
            case  21417 :
                return unmarshal_StopList(buf);
            default:
                throw new IOException( "invalid message for 'DPMv2' protocol");
            }
        }

        /**
         * Buffer form of the empty request body.
         */
        static void marshal(ByteBuffer buf, ServiceDiscovery value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x0);
        }

        static void marshal(ByteBuffer buf, OpenList value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x02);
            // tag for field item[]
            buf.put((byte)0x12);
            buf.put((byte)0x71);
            buf.put((byte)0x47);
            marshal(buf, value.item);
        }

        static void marshal(ByteBuffer buf, AddToList value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x04);
            // tag for field list_id
            buf.put((byte)0x12);
            buf.put((byte)0xe8);
            buf.put((byte)0x20);
            marshal(buf, value.list_id);
            // tag for field item[]
            buf.put((byte)0x12);
            buf.put((byte)0x71);
            buf.put((byte)0x47);
            marshal(buf, value.item);
        }

        static void marshal(ByteBuffer buf, RemoveFromList value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x04);
            // tag for field list_id
            buf.put((byte)0x12);
            buf.put((byte)0xe8);
            buf.put((byte)0x20);
            marshal(buf, value.list_id);
            // tag for field ref_id
            buf.put((byte)0x12);
            buf.put((byte)0x1e);
            buf.put((byte)0xab);
            // value.ref_id resolves to the long[] overload, which writes a count and then each id.
            marshal(buf, value.ref_id);
        }

        /**
         * The count is computed as in the stream version: 2, plus 2 when model is set.
         */
        static void marshal(ByteBuffer buf, StartList value) throws IOException
        {
            int length = 0x2;
            if (value.model != null) {
                length += 0x2;
            }
            writeLength(buf, 0x50, length);

            // tag for field list_id
            buf.put((byte)0x12);
            buf.put((byte)0xe8);
            buf.put((byte)0x20);
            marshal(buf, value.list_id);

            // optional field model
            if (value.model != null) {
                // tag for field model
                buf.put((byte)0x12);
                buf.put((byte)0x5e);
                buf.put((byte)0x63);
                marshal(buf, value.model);
            }
        }

        static void marshal(ByteBuffer buf, ClearList value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x02);
            // tag for field list_id
            buf.put((byte)0x12);
            buf.put((byte)0xe8);
            buf.put((byte)0x20);
            marshal(buf, value.list_id);
        }

        static void marshal(ByteBuffer buf, StopList value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x02);
            // tag for field list_id
            buf.put((byte)0x12);
            buf.put((byte)0xe8);
            buf.put((byte)0x20);
            marshal(buf, value.list_id);
        }

        static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer buf) throws IOException
        {
            if (readLength(buf, 0x50) != 0) {
                throw new IOException("invalid message length");
            }
            return new ServiceDiscovery();
        }

        /**
         * Buffer decoding of OpenList. The array is sized straight from the count, because
         * readLength(ByteBuffer) has already capped it at the bytes remaining.
         */
        static OpenList unmarshal_OpenList(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            OpenList result = new OpenList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case 0x7147: // 28999
                    mandatoryFields.set(0);
                    int count = readLength(buf, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    // Allocation is bounded by the input, since count has been checked against
                    // remaining().
                    result.item = new ItemRequest[count];
                    // Loops to the array length, which equals count on this path.
                    for (int i0 = 0; i0 < result.item.length; i0++) {
                        result.item[i0] = unmarshal_ItemRequest(buf);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Same as the OpenList buffer decoder, plus the required list_id.
         */
        static AddToList unmarshal_AddToList(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            AddToList result = new AddToList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case (short) 0xe820: // -6112
                    mandatoryFields.set(0);
                    result.list_id = unmarshal_int32(buf);
                    break;

                case 0x7147: // 28999
                    mandatoryFields.set(1);
                    int count = readLength(buf, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    result.item = new ItemRequest[count];
                    for (int i0 = 0; i0 < result.item.length; i0++) {
                        result.item[i0] = unmarshal_ItemRequest(buf);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        static RemoveFromList unmarshal_RemoveFromList(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            RemoveFromList result = new RemoveFromList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case (short) 0xe820: // -6112
                    mandatoryFields.set(0);
                    result.list_id = unmarshal_int32(buf);
                    break;

                case 0x1eab: // 7851
                    mandatoryFields.set(1);
                    int count = readLength(buf, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    // The long[] is sized to count up front, and each element read still throws on
                    // underflow if the buffer ends early.
                    result.ref_id = new long[count];
                    for (int i0 = 0; i0 < result.ref_id.length; i0++) {
                        result.ref_id[i0] = unmarshal_int64(buf);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        static StartList unmarshal_StartList(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            StartList result = new StartList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case (short) 0xe820: // -6112
                    mandatoryFields.set(0);
                    result.list_id = unmarshal_int32(buf);
                    break;

                case 0x5e63: // 24163
                    result.model = unmarshal_string(buf);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        static ClearList unmarshal_ClearList(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            ClearList result = new ClearList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case (short) 0xe820: // -6112
                    mandatoryFields.set(0);
                    result.list_id = unmarshal_int32(buf);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        static StopList unmarshal_StopList(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            StopList result = new StopList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case (short) 0xe820: // -6112
                    mandatoryFields.set(0);
                    result.list_id = unmarshal_int32(buf);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Visitor for decoded requests, with one handle overload per request type. deliverTo on a
         * decoded message calls the overload for its concrete class, so callers need no instanceof
         * chains. Adding a request type means adding a method here that every implementation must
         * supply.
         */
        public interface Receiver
        {
            void handle(ServiceDiscovery value);
            void handle(OpenList value);
            void handle(AddToList value);
            void handle(RemoveFromList value);
            void handle(StartList value);
            void handle(ClearList value);
            void handle(StopList value);
        }

        /** Call the appropriate method on {@code v} for this Request. */
        abstract public void deliverTo(Receiver v);

        /**
         * Request with no fields; its encoded body is the empty struct.
         */
        public static class ServiceDiscovery extends Request
        {
            static final long serialVersionUID = 1L;
            /**
             * Calling handle(this) with this typed as ServiceDiscovery selects the matching
             * overload at compile time.
             */
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * Writes the outer struct: 0x51 0x03 for three entries, 0x14 and four bytes for the
             * protocol id, 0x12 0xdf 0xda for the message id -8230, and finally the body through
             * the static Request.marshal overload for this type.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                os.writeByte( 0x12);
                os.writeByte( 0xdf);
                os.writeByte( 0xda);
                marshal( os, this);
            }

            /**
             * Buffer form of the same prefix. The L suffix on some literals makes them longs, and
             * the (byte) cast still keeps the same low eight bits as the int literals.
             */
            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0xdfL);
                buf.put( (byte)0xdaL);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("request ServiceDiscovery {\n");
                sb.append("}\n");
                return sb.toString();
            }

            /**
             * Any two ServiceDiscovery requests are equal, because there is no field to compare.
             */
            @Override
            public boolean equals(Object obj)
            {
                return (obj instanceof ServiceDiscovery);
            }

            @Override
            public int hashCode()
            {
                return super.hashCode();
            }
        }

        /**
         * Request that carries only an array of ItemRequest structs.
         */
        public static class OpenList extends Request
        {
            static final long serialVersionUID = -953635202L;
            /**
             * Defaults to an empty array, so a fresh instance encodes a zero element count.
             */
            public ItemRequest[] item = new ItemRequest[0];
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The message id 0x081c = 2076 is outside the one-byte range, so it takes two bytes
             * after the 0x12 header.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                os.writeByte( 0x12);
                os.writeByte( 0x08);
                os.writeByte( 0x1c);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0x08);
                buf.put( (byte)0x1c);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("request OpenList {\n");

                sb.append("    ItemRequest item[] = ");
                if (item != null) {
                    sb.append("ItemRequest[").append(item.length).append("];\n");
                } else {
                    sb.append("null;\n");
                }

                sb.append("}\n");
                return sb.toString();
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof OpenList) {
                    OpenList other = (OpenList)obj;
                    // Arrays.equals compares element by element using ItemRequest.equals, and
                    // treats two null arrays as equal.
                    return (Arrays.equals(item, other.item));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (Arrays.hashCode(item));
            }
        }

        /**
         * Request with a list_id and an ItemRequest array.
         */
        public static class AddToList extends Request
        {
            static final long serialVersionUID = -640573655L;
            public int list_id = 0;
            public ItemRequest[] item = new ItemRequest[0];
            public void deliverTo(Receiver v) { v.handle(this); }

            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                // This id, 97, fits in one signed byte, so it is written as 0x11 0x61, and this
                // prefix is one byte shorter than the others.
                os.writeByte( 0x11);
                os.writeByte( 0x61);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x11);
                buf.put( (byte)0x61);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("request AddToList {\n");

                sb.append("    int32 list_id = ");
                sb.append(list_id);
                sb.append(";\n");

                sb.append("    ItemRequest item[] = ");
                if (item != null) {
                    sb.append("ItemRequest[").append(item.length).append("];\n");
                } else {
                    sb.append("null;\n");
                }

                sb.append("}\n");
                return sb.toString();
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof AddToList) {
                    AddToList other = (AddToList)obj;
                    return (list_id == other.list_id) && (Arrays.equals(item, other.item));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (list_id) +
                    (Arrays.hashCode(item));
            }
        }

        /**
         * Request with a list_id and an array of ref_id values.
         */
        public static class RemoveFromList extends Request
        {
            static final long serialVersionUID = 351365024L;
            public int list_id = 0;
            /**
             * Empty by default; each id is an int64 encoded in its shortest form.
             */
            public long[] ref_id = new long[0];
            public void deliverTo(Receiver v) { v.handle(this); }

            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                // The message id 0xf121 reads back as -3807 in two's complement.
                os.writeByte( 0x12);
                os.writeByte( 0xf1);
                os.writeByte( 0x21);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0xf1L);
                buf.put( (byte)0x21);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("request RemoveFromList {\n");

                sb.append("    int32 list_id = ");
                sb.append(list_id);
                sb.append(";\n");

                sb.append("    int64 ref_id[] = ");
                if (ref_id != null) {
                    sb.append("int64[").append(ref_id.length).append("];\n");
                } else {
                    sb.append("null;\n");
                }

                sb.append("}\n");
                return sb.toString();
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof RemoveFromList) {
                    RemoveFromList other = (RemoveFromList)obj;
                    return (list_id == other.list_id) && (Arrays.equals(ref_id, other.ref_id));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (list_id) +
                    (Arrays.hashCode(ref_id));
            }
        }

        /**
         * Request with a required list_id and an optional model string.
         */
        public static class StartList extends Request
        {
            static final long serialVersionUID = 313061548L;
            public int list_id = 0;
            /** Optional; only sent when not null. */
            public String model = null;
            public void deliverTo(Receiver v) { v.handle(this); }

            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                // 0xddb5 reads back as -8779.
                os.writeByte( 0x12);
                os.writeByte( 0xdd);
                os.writeByte( 0xb5);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0xdd);
                buf.put( (byte)0xb5L);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("request StartList {\n");

                sb.append("    int32 list_id = ");
                sb.append(list_id);
                sb.append(";\n");

                sb.append("    optional string model = ");
                if (model != null) {
                    sb.append('\"');
                }
                sb.append(model);
                if (model != null) {
                    sb.append('\"');
                }
                sb.append(";\n");

                sb.append("}\n");
                return sb.toString();
            }

            /**
             * model is compared null-tolerantly, so two StartList requests with no model and the
             * same list_id are equal.
             */
            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof StartList) {
                    StartList other = (StartList)obj;
                    return (list_id == other.list_id) && (DPMv2.equals(model, other.model));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (list_id) +
                    (model != null ? model.hashCode() : 0);
            }
        }

        /**
         * Request that holds only list_id.
         */
        public static class ClearList extends Request
        {
            static final long serialVersionUID = 313061548L;
            public int list_id = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                // 0xc309 reads back as -15607.
                os.writeByte( 0x12);
                os.writeByte( 0xc3);
                os.writeByte( 0x09);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0xc3L);
                buf.put( (byte)0x09);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("request ClearList {\n");

                sb.append("    int32 list_id = ");
                sb.append(list_id);
                sb.append(";\n");

                sb.append("}\n");
                return sb.toString();
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof ClearList) {
                    ClearList other = (ClearList)obj;
                    return (list_id == other.list_id);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (list_id);
            }
        }

        /**
         * Request that holds only list_id; its body is identical to ClearList's.
         */
        public static class StopList extends Request
        {
            static final long serialVersionUID = 313061548L;
            public int list_id = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                // 0x53a9 is 21417; its high byte is below 0x80, so the value is positive.
                os.writeByte( 0x12);
                os.writeByte( 0x53);
                os.writeByte( 0xa9);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0x53);
                buf.put( (byte)0xa9L);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("request StopList {\n");

                sb.append("    int32 list_id = ");
                sb.append(list_id);
                sb.append(";\n");

                sb.append("}\n");
                return sb.toString();
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof StopList) {
                    StopList other = (StopList)obj;
                    return (list_id == other.list_id);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (list_id);
            }
        }
    }
    /**
     * Base of the reply messages. It mirrors Request with its own message ids, body layouts and
     * Receiver. The two id sets do not overlap, so a reply fed to Request.unmarshal fails at the
     * message-id switch, and a request fed to Reply.unmarshal fails the same way.
     */
    public static abstract class Reply extends DPMv2
    {
        /**
         * Same header, version, outer-count and protocol-id checks as Request.unmarshal; only the
         * id table and the body decoders differ.
         */
        public static DPMv2.Reply unmarshal(  InputStream inputS ) throws IOException
        {
            DataInputStream is = new DataInputStream( inputS );
            // check that the incoming bits represent an SDD message
            byte[] buf = new byte[3];
            if (is.read( buf ) != buf.length)
            {
                throw new IOException( "invalid SDD message format");
            }
            if (!new String( buf).equals( "SDD")) {
                throw new IOException( "invalid SDD message format");
            }
            if (is.readByte() != 2)  {
                throw new IOException( "invalid SDD version number");
            }
            // determine number of fields in outer struct
            int length = readLength(is, 0x50);
            if (length != 3) {
                throw new IOException( "invalid start of message for the 'DPMv2' protocol");
            }
            // check the protocol id
            int eID = unmarshal_int32(is);
            if (eID != 923089433) {
                throw new IOException( "unknown protocol");
            }
            // the message id selects the reply type
            final short cID = unmarshal_int16(is);
            // Each id matches what the corresponding Reply subclass writes; Data writes 0x12 0x47
            // 0xd7, which reads back as 18391.
            switch (cID) {
            case  -29780 :
                return unmarshal_AddToList(is);
            case  -12930 :
                return unmarshal_ServiceDiscovery(is);
            case  -10579 :
                return unmarshal_Status(is);
            case  -3046 :
                return unmarshal_RemoveFromList(is);
            case  13470 :
                return unmarshal_OpenList(is);
            case  18391 :
                return unmarshal_Data(is);
            case  28653 :
                return unmarshal_DeviceInfo(is);
            case  29552 :
                return unmarshal_ListStatus(is);
            default:
                throw new IOException( "invalid message for 'DPMv2' protocol");
            }
        }

        /**
         * Body with two required fields, load as an integer and serviceLocation as a string, entry
         * count 4.
         */
        static void marshal(DataOutputStream os, ServiceDiscovery value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x04);
            // tag for field load
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xb3);
            marshal(os, value.load);
            // tag for field serviceLocation
            os.writeByte(0x12);
            os.writeByte(0x11);
            os.writeByte(0xaf);
            marshal(os, value.serviceLocation);
        }

        /**
         * The OpenList reply carries only list_id, while the request of the same name carries the
         * items.
         */
        static void marshal(DataOutputStream os, OpenList value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x02);
            // tag for field list_id
            os.writeByte(0x12);
            os.writeByte(0xe8);
            os.writeByte(0x20);
            marshal(os, value.list_id);
        }

        /**
         * The reply's items are ItemStatus structs rather than ItemRequest, under the same tag
         * 0x7147.
         */
        static void marshal(DataOutputStream os, AddToList value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x02);
            // tag for field item[]
            os.writeByte(0x12);
            os.writeByte(0x71);
            os.writeByte(0x47);
            marshal(os, value.item);
        }

        /**
         * Same shape as the AddToList reply body.
         */
        static void marshal(DataOutputStream os, RemoveFromList value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x02);
            // tag for field item[]
            os.writeByte(0x12);
            os.writeByte(0x71);
            os.writeByte(0x47);
            marshal(os, value.item);
        }

        /**
         * status here is a single int16 under tag 0x4454, the same tag ItemStatus uses.
         */
        static void marshal(DataOutputStream os, ListStatus value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x02);
            // tag for field status
            os.writeByte(0x12);
            os.writeByte(0x44);
            os.writeByte(0x54);
            marshal(os, value.status);
        }

        /**
         * The items are ItemInfo structs, each with its own computed count.
         */
        static void marshal(DataOutputStream os, DeviceInfo value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x02);
            // tag for field item[]
            os.writeByte(0x12);
            os.writeByte(0x71);
            os.writeByte(0x47);
            marshal(os, value.item);
        }

        static void marshal(DataOutputStream os, Status value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x02);
            // tag for field item[]
            os.writeByte(0x12);
            os.writeByte(0x71);
            os.writeByte(0x47);
            marshal(os, value.item);
        }

        /**
         * Body with ref_id followed by an ItemData array, entry count 4.
         */
        static void marshal(DataOutputStream os, Data value) throws IOException
        {
            os.writeByte(0x51);
            os.writeByte(0x04);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field item[]
            os.writeByte(0x12);
            os.writeByte(0x71);
            os.writeByte(0x47);
            marshal(os, value.item);
        }

        /**
         * Both load and serviceLocation are required.
         */
        static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            ServiceDiscovery result = new ServiceDiscovery();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eb3: // 7859
                    mandatoryFields.set(0);
                    // load has to fit int16; a larger value fails with "int16 value out of range".
                    result.load = unmarshal_int16(is);
                    break;

                case 0x11af: // 4527
                    mandatoryFields.set(1);
                    result.serviceLocation = unmarshal_string(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Accepts only list_id, which is required.
         */
        static OpenList unmarshal_OpenList(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            OpenList result = new OpenList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case (short) 0xe820: // -6112
                    mandatoryFields.set(0);
                    result.list_id = unmarshal_int32(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Elements are decoded as ItemStatus, and the stream path grows the array step by step as
         * it does for requests.
         */
        static AddToList unmarshal_AddToList(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            AddToList result = new AddToList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x7147: // 28999
                    mandatoryFields.set(0);
                    int count = readLength(is, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    result.item = new ItemStatus[initialSize(count)];
                    for (int i0 = 0; i0 < count; i0++) {
                        if (i0 == result.item.length) {
                            result.item = Arrays.copyOf(result.item, grownSize(i0, count));
                        }
                        result.item[i0] = unmarshal_ItemStatus(is);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        static RemoveFromList unmarshal_RemoveFromList(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            RemoveFromList result = new RemoveFromList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x7147: // 28999
                    mandatoryFields.set(0);
                    int count = readLength(is, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    result.item = new ItemStatus[initialSize(count)];
                    for (int i0 = 0; i0 < count; i0++) {
                        if (i0 == result.item.length) {
                            result.item = Arrays.copyOf(result.item, grownSize(i0, count));
                        }
                        result.item[i0] = unmarshal_ItemStatus(is);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * status is required and must fall within the int16 range.
         */
        static ListStatus unmarshal_ListStatus(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            ListStatus result = new ListStatus();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x4454: // 17492
                    mandatoryFields.set(0);
                    result.status = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Each ItemInfo element runs its own required-field check, so a single bad element fails
         * the whole reply.
         */
        static DeviceInfo unmarshal_DeviceInfo(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            DeviceInfo result = new DeviceInfo();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x7147: // 28999
                    mandatoryFields.set(0);
                    int count = readLength(is, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    result.item = new ItemInfo[initialSize(count)];
                    for (int i0 = 0; i0 < count; i0++) {
                        if (i0 == result.item.length) {
                            result.item = Arrays.copyOf(result.item, grownSize(i0, count));
                        }
                        result.item[i0] = unmarshal_ItemInfo(is);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        static Status unmarshal_Status(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            Status result = new Status();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x7147: // 28999
                    mandatoryFields.set(0);
                    int count = readLength(is, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    result.item = new ItemStatus[initialSize(count)];
                    for (int i0 = 0; i0 < count; i0++) {
                        if (i0 == result.item.length) {
                            result.item = Arrays.copyOf(result.item, grownSize(i0, count));
                        }
                        result.item[i0] = unmarshal_ItemStatus(is);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Both ref_id and the ItemData array are required. Each ItemData may hold nested alarm and
         * status structs, so decoding recurses through Data, ItemData and then an alarm or
         * BasicStatus.
         */
        static Data unmarshal_Data(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            Data result = new Data();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case 0x7147: // 28999
                    mandatoryFields.set(1);
                    int count = readLength(is, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    // Each ItemData reads its own variable count, so the elements can differ in
                    // length.
                    result.item = new ItemData[initialSize(count)];
                    for (int i0 = 0; i0 < count; i0++) {
                        if (i0 == result.item.length) {
                            result.item = Arrays.copyOf(result.item, grownSize(i0, count));
                        }
                        result.item[i0] = unmarshal_ItemData(is);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Buffer form of the reply decoder. Truncated input shows up as BufferUnderflowException,
         * and a declared length beyond the remaining bytes as IOException.
         */
        public static DPMv2.Reply unmarshal( ByteBuffer buf ) throws IOException
        {
            // check that the incoming bits represent an SDD message
            byte[] header = new byte[3];
            buf.get( header);
            if (!new String( header).equals( "SDD")) {
                throw new IOException( "invalid SDD message format");
            }
            if (buf.get() != 2)  {
                throw new IOException( "invalid SDD version number");
            }
            // determine number of fields in outer struct
            int length = readLength(buf, 0x50);
            if (length != 3) {
                throw new IOException( "invalid start of message for the 'DPMv2' protocol");
            }
            // check the protocol id
            int eID = unmarshal_int32(buf);
            if (eID != 923089433) {
                throw new IOException( "unknown protocol");
            }
            // the message id selects the reply type
            final short cID = unmarshal_int16(buf);
            switch (cID) {
            case  -29780 :
                return unmarshal_AddToList(buf);
            case  -12930 :
                return unmarshal_ServiceDiscovery(buf);
            case  -10579 :
                return unmarshal_Status(buf);
            case  -3046 :
                return unmarshal_RemoveFromList(buf);
            case  13470 :
                return unmarshal_OpenList(buf);
            case  18391 :
                return unmarshal_Data(buf);
            case  28653 :
                return unmarshal_DeviceInfo(buf);
            case  29552 :
                return unmarshal_ListStatus(buf);
            default:
                throw new IOException( "invalid message for 'DPMv2' protocol");
            }
        }

        /**
         * Buffer counterpart of the ServiceDiscovery reply body; load goes through the short
         * overload.
         */
        static void marshal(ByteBuffer buf, ServiceDiscovery value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x04);
            // tag for field load
            buf.put((byte)0x12);
            buf.put((byte)0x1e);
            buf.put((byte)0xb3);
            marshal(buf, value.load);
            // tag for field serviceLocation
            buf.put((byte)0x12);
            buf.put((byte)0x11);
            buf.put((byte)0xaf);
            marshal(buf, value.serviceLocation);
        }

        static void marshal(ByteBuffer buf, OpenList value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x02);
            // tag for field list_id
            buf.put((byte)0x12);
            buf.put((byte)0xe8);
            buf.put((byte)0x20);
            marshal(buf, value.list_id);
        }

        static void marshal(ByteBuffer buf, AddToList value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x02);
            // tag for field item[]
            buf.put((byte)0x12);
            buf.put((byte)0x71);
            buf.put((byte)0x47);
            marshal(buf, value.item);
        }

        static void marshal(ByteBuffer buf, RemoveFromList value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x02);
            // tag for field item[]
            buf.put((byte)0x12);
            buf.put((byte)0x71);
            buf.put((byte)0x47);
            marshal(buf, value.item);
        }

        static void marshal(ByteBuffer buf, ListStatus value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x02);
            // tag for field status
            buf.put((byte)0x12);
            buf.put((byte)0x44);
            buf.put((byte)0x54);
            marshal(buf, value.status);
        }

        static void marshal(ByteBuffer buf, DeviceInfo value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x02);
            // tag for field item[]
            buf.put((byte)0x12);
            buf.put((byte)0x71);
            buf.put((byte)0x47);
            marshal(buf, value.item);
        }

        static void marshal(ByteBuffer buf, Status value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x02);
            // tag for field item[]
            buf.put((byte)0x12);
            buf.put((byte)0x71);
            buf.put((byte)0x47);
            marshal(buf, value.item);
        }

        static void marshal(ByteBuffer buf, Data value) throws IOException
        {
            buf.put((byte)0x51);
            buf.put((byte)0x04);
            // tag for field ref_id
            buf.put((byte)0x12);
            buf.put((byte)0x1e);
            buf.put((byte)0xab);
            marshal(buf, value.ref_id);
            // tag for field item[]
            buf.put((byte)0x12);
            buf.put((byte)0x71);
            buf.put((byte)0x47);
            marshal(buf, value.item);
        }

        static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            ServiceDiscovery result = new ServiceDiscovery();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case 0x1eb3: // 7859
                    mandatoryFields.set(0);
                    result.load = unmarshal_int16(buf);
                    break;

                case 0x11af: // 4527
                    mandatoryFields.set(1);
                    result.serviceLocation = unmarshal_string(buf);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        static OpenList unmarshal_OpenList(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            OpenList result = new OpenList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case (short) 0xe820: // -6112
                    mandatoryFields.set(0);
                    result.list_id = unmarshal_int32(buf);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        static AddToList unmarshal_AddToList(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            AddToList result = new AddToList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case 0x7147: // 28999
                    mandatoryFields.set(0);
                    int count = readLength(buf, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    // Sized directly from count, which readLength(ByteBuffer) has bounded by
                    // remaining().
                    result.item = new ItemStatus[count];
                    for (int i0 = 0; i0 < result.item.length; i0++) {
                        result.item[i0] = unmarshal_ItemStatus(buf);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        static RemoveFromList unmarshal_RemoveFromList(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            RemoveFromList result = new RemoveFromList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case 0x7147: // 28999
                    mandatoryFields.set(0);
                    int count = readLength(buf, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    result.item = new ItemStatus[count];
                    for (int i0 = 0; i0 < result.item.length; i0++) {
                        result.item[i0] = unmarshal_ItemStatus(buf);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        static ListStatus unmarshal_ListStatus(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            ListStatus result = new ListStatus();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case 0x4454: // 17492
                    mandatoryFields.set(0);
                    result.status = unmarshal_int16(buf);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        static DeviceInfo unmarshal_DeviceInfo(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            DeviceInfo result = new DeviceInfo();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case 0x7147: // 28999
                    mandatoryFields.set(0);
                    int count = readLength(buf, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    result.item = new ItemInfo[count];
                    for (int i0 = 0; i0 < result.item.length; i0++) {
                        result.item[i0] = unmarshal_ItemInfo(buf);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        static Status unmarshal_Status(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            Status result = new Status();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case 0x7147: // 28999
                    mandatoryFields.set(0);
                    int count = readLength(buf, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    result.item = new ItemStatus[count];
                    for (int i0 = 0; i0 < result.item.length; i0++) {
                        result.item[i0] = unmarshal_ItemStatus(buf);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        static Data unmarshal_Data(ByteBuffer buf) throws IOException
        {
            int length = readLength(buf, 0x50);
            if (length < 0) {
                throw new IOException("invalid array size");
            }

            BitSet mandatoryFields = new BitSet();
            Data result = new Data();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(buf);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(buf);
                    break;

                case 0x7147: // 28999
                    mandatoryFields.set(1);
                    int count = readLength(buf, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    result.item = new ItemData[count];
                    for (int i0 = 0; i0 < result.item.length; i0++) {
                        result.item[i0] = unmarshal_ItemData(buf);
                    }
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Visitor for decoded replies, with one overload per reply type. The ServiceDiscovery,
         * OpenList, AddToList and RemoveFromList overloads here take the Reply classes of those
         * names, not the Request ones.
         */
        public interface Receiver
        {
            void handle(ServiceDiscovery value);
            void handle(OpenList value);
            void handle(AddToList value);
            void handle(RemoveFromList value);
            void handle(ListStatus value);
            void handle(DeviceInfo value);
            void handle(Status value);
            void handle(Data value);
        }

        /** Call the appropriate method on {@code v} for this Reply. */
        abstract public void deliverTo(Receiver v);

        /**
         * Reply with a 16-bit load and a serviceLocation string, both required.
         */
        public static class ServiceDiscovery extends Reply
        {
            static final long serialVersionUID = 30289500L;
            /**
             * Written through the short overload and read back with unmarshal_int16.
             */
            public short load = 0;
            public String serviceLocation = "";
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The message id 0xCD7E reads back as -12930.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                os.writeByte( 0x12);
                os.writeByte( 0xCD);
                os.writeByte( 0x7e);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0xCD);
                buf.put( (byte)0x7eL);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply ServiceDiscovery {\n");

                sb.append("    int16 load = ");
                sb.append(load);
                sb.append(";\n");

                sb.append("    string serviceLocation = ");
                if (serviceLocation != null) {
                    sb.append('\"');
                }
                sb.append(serviceLocation);
                if (serviceLocation != null) {
                    sb.append('\"');
                }
                sb.append(";\n");

                sb.append("}\n");
                return sb.toString();
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof ServiceDiscovery) {
                    ServiceDiscovery other = (ServiceDiscovery)obj;
                    return (load == other.load) && (DPMv2.equals(serviceLocation, other.serviceLocation));
                } else {
                    return false;
                }
            }

            /**
             * load is added as an int, and serviceLocation is dereferenced without a null guard.
             */
            @Override
            public int hashCode()
            {
                return
                    (load) +
                    (serviceLocation.hashCode());
            }
        }

        /**
         * Reply that holds only list_id.
         */
        public static class OpenList extends Reply
        {
            static final long serialVersionUID = 313061548L;
            public int list_id = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                os.writeByte( 0x12);
                // 0x349e is 13470.
                os.writeByte( 0x34);
                os.writeByte( 0x9e);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0x34);
                buf.put( (byte)0x9eL);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply OpenList {\n");

                sb.append("    int32 list_id = ");
                sb.append(list_id);
                sb.append(";\n");

                sb.append("}\n");
                return sb.toString();
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof OpenList) {
                    OpenList other = (OpenList)obj;
                    return (list_id == other.list_id);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (list_id);
            }
        }

        /**
         * Reply whose items are ItemStatus structs.
         */
        public static class AddToList extends Reply
        {
            static final long serialVersionUID = 324909683L;
            public ItemStatus[] item = new ItemStatus[0];
            public void deliverTo(Receiver v) { v.handle(this); }

            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                // 0x8bac reads back as -29780.
                os.writeByte( 0x12);
                os.writeByte( 0x8b);
                os.writeByte( 0xac);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0x8b);
                buf.put( (byte)0xacL);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply AddToList {\n");

                sb.append("    ItemStatus item[] = ");
                if (item != null) {
                    sb.append("ItemStatus[").append(item.length).append("];\n");
                } else {
                    sb.append("null;\n");
                }

                sb.append("}\n");
                return sb.toString();
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof AddToList) {
                    AddToList other = (AddToList)obj;
                    return (Arrays.equals(item, other.item));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (Arrays.hashCode(item));
            }
        }

        /**
         * Same fields as the AddToList reply; only its message id 0xf41a (-3046) differs.
         */
        public static class RemoveFromList extends Reply
        {
            static final long serialVersionUID = 324909683L;
            public ItemStatus[] item = new ItemStatus[0];
            public void deliverTo(Receiver v) { v.handle(this); }

            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                os.writeByte( 0x12);
                os.writeByte( 0xf4);
                os.writeByte( 0x1a);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0xf4);
                buf.put( (byte)0x1aL);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply RemoveFromList {\n");

                sb.append("    ItemStatus item[] = ");
                if (item != null) {
                    sb.append("ItemStatus[").append(item.length).append("];\n");
                } else {
                    sb.append("null;\n");
                }

                sb.append("}\n");
                return sb.toString();
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof RemoveFromList) {
                    RemoveFromList other = (RemoveFromList)obj;
                    return (Arrays.equals(item, other.item));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (Arrays.hashCode(item));
            }
        }

        /**
         * Reply with a single int16 status.
         */
        public static class ListStatus extends Reply
        {
            static final long serialVersionUID = 1573054324L;
            public short status = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                os.writeByte( 0x12);
                // 0x7370 is 29552.
                os.writeByte( 0x73);
                os.writeByte( 0x70);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0x73);
                buf.put( (byte)0x70);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply ListStatus {\n");

                sb.append("    int16 status = ");
                sb.append(status);
                sb.append(";\n");

                sb.append("}\n");
                return sb.toString();
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof ListStatus) {
                    ListStatus other = (ListStatus)obj;
                    return (status == other.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (status);
            }
        }

        /**
         * Reply that carries ItemInfo structs.
         */
        public static class DeviceInfo extends Reply
        {
            static final long serialVersionUID = 2135519991L;
            public ItemInfo[] item = new ItemInfo[0];
            public void deliverTo(Receiver v) { v.handle(this); }

            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                os.writeByte( 0x12);
                // 0x6fed is 28653.
                os.writeByte( 0x6f);
                os.writeByte( 0xed);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0x6f);
                buf.put( (byte)0xedL);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply DeviceInfo {\n");

                sb.append("    ItemInfo item[] = ");
                if (item != null) {
                    sb.append("ItemInfo[").append(item.length).append("];\n");
                } else {
                    sb.append("null;\n");
                }

                sb.append("}\n");
                return sb.toString();
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof DeviceInfo) {
                    DeviceInfo other = (DeviceInfo)obj;
                    return (Arrays.equals(item, other.item));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (Arrays.hashCode(item));
            }
        }

        /**
         * Reply that carries ItemStatus structs, with the same body as the AddToList and
         * RemoveFromList replies.
         */
        public static class Status extends Reply
        {
            static final long serialVersionUID = 324909683L;
            public ItemStatus[] item = new ItemStatus[0];
            public void deliverTo(Receiver v) { v.handle(this); }

            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                os.writeByte( 0x12);
                // 0xd6ad reads back as -10579.
                os.writeByte( 0xd6);
                os.writeByte( 0xad);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0xd6);
                buf.put( (byte)0xadL);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply Status {\n");

                sb.append("    ItemStatus item[] = ");
                if (item != null) {
                    sb.append("ItemStatus[").append(item.length).append("];\n");
                } else {
                    sb.append("null;\n");
                }

                sb.append("}\n");
                return sb.toString();
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof Status) {
                    Status other = (Status)obj;
                    return (Arrays.equals(item, other.item));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (Arrays.hashCode(item));
            }
        }

        /**
         * Reply with a ref_id and an array of ItemData readings.
         */
        public static class Data extends Reply
        {
            static final long serialVersionUID = 1576135855L;
            /**
             * Written as an int64 in its shortest integer form.
             */
            public long ref_id = 0;
            public ItemData[] item = new ItemData[0];
            public void deliverTo(Receiver v) { v.handle(this); }

            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte( 0x51);
                os.writeByte( 0x03);
                os.writeByte( 0x14);
                os.writeByte( 0x37);
                os.writeByte( 0x05);
                os.writeByte( 0x3a);
                os.writeByte( 0x19);
                os.writeByte( 0x12);
                // 0x47d7 is 18391.
                os.writeByte( 0x47);
                os.writeByte( 0xd7);
                marshal( os, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException
            {
                buf.put( (byte)0x51);
                buf.put( (byte)0x03);
                buf.put( (byte)0x14);
                buf.put( (byte)0x37);
                buf.put( (byte)0x05);
                buf.put( (byte)0x3a);
                buf.put( (byte)0x19);
                buf.put( (byte)0x12);
                buf.put( (byte)0x47);
                buf.put( (byte)0xd7);
                marshal( buf, this);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply Data {\n");

                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");

                sb.append("    ItemData item[] = ");
                if (item != null) {
                    sb.append("ItemData[").append(item.length).append("];\n");
                } else {
                    sb.append("null;\n");
                }

                sb.append("}\n");
                return sb.toString();
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof Data) {
                    Data other = (Data)obj;
                    return (ref_id == other.ref_id) && (Arrays.equals(item, other.item));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (new Long(ref_id).hashCode()) +
                    (Arrays.hashCode(item));
            }
        }
    }


    /**
     * Every string on the wire uses ISO-8859-1, on both code paths and in both directions.
     */
    private static final Charset charSet = Charset.forName("ISO-8859-1");

    /** Create the binary representation of this class */
    public ByteBuffer marshal(ByteBuffer buf) throws IOException
    {
        // Writes the same header as marshal(OutputStream); _marshal then adds the outer struct and
        // body at the buffer's position. The buffer needs room for the whole message, or a
        // BufferOverflowException stops the write partway.
        buf.put( (byte)'S');
        buf.put( (byte)'D');
        buf.put( (byte)'D');
        buf.put( (byte)2);
        _marshal(buf);
        // Returns the same buffer, positioned after the message; the caller has to flip it before
        // reading or sending.
        return buf;
    }

    /** wire representation */
    abstract void _marshal(ByteBuffer os) throws IOException;

    /**
     * ByteBuffer counterpart of marshal(DataOutputStream, ItemRequest). The bytes are identical
     * provided buf uses big-endian order, the ByteBuffer default.
     */
    static void marshal(ByteBuffer buf, ItemRequest value) throws IOException
    {
        buf.put((byte)0x51);
        buf.put((byte)0x04);
        // tag for field ref_id
        buf.put((byte)0x12);
        buf.put((byte)0x1e);
        buf.put((byte)0xab);
        marshal(buf, value.ref_id);
        // tag for field drf_request
        buf.put((byte)0x12);
        buf.put((byte)0x63);
        buf.put((byte)0x24);
        marshal(buf, value.drf_request);
    }

    static void marshal(ByteBuffer buf, ItemStatus value) throws IOException
    {
        buf.put((byte)0x51);
        buf.put((byte)0x04);
        // tag for field ref_id
        buf.put((byte)0x12);
        buf.put((byte)0x1e);
        buf.put((byte)0xab);
        marshal(buf, value.ref_id);
        // tag for field status
        buf.put((byte)0x12);
        buf.put((byte)0x44);
        buf.put((byte)0x54);
        marshal(buf, value.status);
    }

    /**
     * Same computed count as the stream version: 8, plus 2 for each present optional field.
     */
    static void marshal(ByteBuffer buf, ItemInfo value) throws IOException
    {
        int length = 0x8;
        if (value.units != null) {
            length += 0x2;
        }
        if (value.format_hint != null) {
            length += 0x2;
        }
        writeLength(buf, 0x50, length);

        // tag for field ref_id
        buf.put((byte)0x12);
        buf.put((byte)0x1e);
        buf.put((byte)0xab);
        marshal(buf, value.ref_id);

        // tag for field di
        buf.put((byte)0x12);
        buf.put((byte)0x82);
        buf.put((byte)0xdd);
        marshal(buf, value.di);

        // tag for field name
        buf.put((byte)0x12);
        buf.put((byte)0x93);
        buf.put((byte)0x1c);
        marshal(buf, value.name);

        // tag for field description
        buf.put((byte)0x12);
        buf.put((byte)0xf9);
        buf.put((byte)0x2c);
        marshal(buf, value.description);

        // optional field units
        if (value.units != null) {
            buf.put((byte)0x12);
            buf.put((byte)0x3d);
            buf.put((byte)0xfb);
            marshal(buf, value.units);
        }

        // optional field format_hint
        if (value.format_hint != null) {
            buf.put((byte)0x12);
            buf.put((byte)0x7e);
            buf.put((byte)0xc2);
            // shortValue selects the short overload explicitly.
            marshal(buf, value.format_hint.shortValue());
        }
    }

    static void marshal(ByteBuffer buf, AnalogAlarm value) throws IOException
    {
        buf.put((byte)0x51);
        buf.put((byte)0x10);
        // tag for field minimum
        buf.put((byte)0x12);
        buf.put((byte)0x23);
        buf.put((byte)0x4c);
        marshal(buf, value.minimum);
        // tag for field maximum
        buf.put((byte)0x12);
        buf.put((byte)0xe2);
        buf.put((byte)0x88);
        marshal(buf, value.maximum);
        // tag for field alarm_enable
        buf.put((byte)0x12);
        buf.put((byte)0x8f);
        buf.put((byte)0x20);
        marshal(buf, value.alarm_enable);
        // tag for field alarm_status
        buf.put((byte)0x12);
        buf.put((byte)0x60);
        buf.put((byte)0x36);
        marshal(buf, value.alarm_status);
        // tag for field abort
        buf.put((byte)0x12);
        buf.put((byte)0x4a);
        buf.put((byte)0x1c);
        marshal(buf, value.abort);
        // tag for field abort_inhibit
        buf.put((byte)0x12);
        buf.put((byte)0x81);
        buf.put((byte)0x72);
        marshal(buf, value.abort_inhibit);
        // tag for field tries_needed
        buf.put((byte)0x12);
        buf.put((byte)0x01);
        buf.put((byte)0x32);
        marshal(buf, value.tries_needed);
        // tag for field tries_now
        buf.put((byte)0x12);
        buf.put((byte)0x2b);
        buf.put((byte)0x3e);
        marshal(buf, value.tries_now);
    }

    static void marshal(ByteBuffer buf, DigitalAlarm value) throws IOException
    {
        buf.put((byte)0x51);
        buf.put((byte)0x10);
        // tag for field nominal
        buf.put((byte)0x12);
        buf.put((byte)0x4f);
        buf.put((byte)0x1d);
        marshal(buf, value.nominal);
        // tag for field mask
        buf.put((byte)0x12);
        buf.put((byte)0x11);
        buf.put((byte)0xeb);
        marshal(buf, value.mask);
        // tag for field alarm_enable
        buf.put((byte)0x12);
        buf.put((byte)0x8f);
        buf.put((byte)0x20);
        marshal(buf, value.alarm_enable);
        // tag for field alarm_status
        buf.put((byte)0x12);
        buf.put((byte)0x60);
        buf.put((byte)0x36);
        marshal(buf, value.alarm_status);
        // tag for field abort
        buf.put((byte)0x12);
        buf.put((byte)0x4a);
        buf.put((byte)0x1c);
        marshal(buf, value.abort);
        // tag for field abort_inhibit
        buf.put((byte)0x12);
        buf.put((byte)0x81);
        buf.put((byte)0x72);
        marshal(buf, value.abort_inhibit);
        // tag for field tries_needed
        buf.put((byte)0x12);
        buf.put((byte)0x01);
        buf.put((byte)0x32);
        marshal(buf, value.tries_needed);
        // tag for field tries_now
        buf.put((byte)0x12);
        buf.put((byte)0x2b);
        buf.put((byte)0x3e);
        marshal(buf, value.tries_now);
    }

    /**
     * The count grows by 2 for each non-null flag, and an all-null instance gives only 0x51 0x00.
     */
    static void marshal(ByteBuffer buf, BasicStatus value) throws IOException
    {
        int length = 0;
        if (value.on != null) {
            length += 0x2;
        }
        if (value.ready != null) {
            length += 0x2;
        }
        if (value.remote != null) {
            length += 0x2;
        }
        if (value.positive != null) {
            length += 0x2;
        }
        if (value.ramp != null) {
            length += 0x2;
        }
        writeLength(buf, 0x50, length);

        // optional field on
        if (value.on != null) {
            buf.put((byte)0x12);
            buf.put((byte)0x5c);
            buf.put((byte)0x01);
            // booleanValue unboxes to the primitive overload, which writes 0x71 or 0x70.
            marshal(buf, value.on.booleanValue());
        }

        // optional field ready
        if (value.ready != null) {
            buf.put((byte)0x12);
            buf.put((byte)0xab);
            buf.put((byte)0x23);
            marshal(buf, value.ready.booleanValue());
        }

        // optional field remote
        if (value.remote != null) {
            buf.put((byte)0x12);
            buf.put((byte)0xe4);
            buf.put((byte)0x86);
            marshal(buf, value.remote.booleanValue());
        }

        // optional field positive
        if (value.positive != null) {
            buf.put((byte)0x12);
            buf.put((byte)0x27);
            buf.put((byte)0x16);
            marshal(buf, value.positive.booleanValue());
        }

        // optional field ramp
        if (value.ramp != null) {
            buf.put((byte)0x12);
            buf.put((byte)0x92);
            buf.put((byte)0x38);
            marshal(buf, value.ramp.booleanValue());
        }
    }

    static void marshal(ByteBuffer buf, ItemData value) throws IOException
    {
        int length = 0x2;
        if (value.raw != null) {
            length += 0x2;
        }
        if (value.flt != null) {
            length += 0x2;
        }
        if (value.flt_arr != null) {
            length += 0x2;
        }
        if (value.txt != null) {
            length += 0x2;
        }
        if (value.txt_arr != null) {
            length += 0x2;
        }
        if (value.alm_ana != null) {
            length += 0x2;
        }
        if (value.alm_dig != null) {
            length += 0x2;
        }
        if (value.basic_sts != null) {
            length += 0x2;
        }
        writeLength(buf, 0x50, length);

        // tag for field timestamp
        buf.put((byte)0x12);
        buf.put((byte)0xd5);
        buf.put((byte)0x5b);
        marshal(buf, value.timestamp);

        // optional field raw
        if (value.raw != null) {
            buf.put((byte)0x12);
            buf.put((byte)0x66);
            buf.put((byte)0xaf);
            marshal(buf, value.raw);
        }

        // optional field flt
        if (value.flt != null) {
            buf.put((byte)0x12);
            buf.put((byte)0x26);
            buf.put((byte)0x7d);
            // doubleValue unboxes flt for the double overload.
            marshal(buf, value.flt.doubleValue());
        }

        // optional field flt_arr
        if (value.flt_arr != null) {
            buf.put((byte)0x12);
            buf.put((byte)0x7e);
            buf.put((byte)0x7f);
            marshal(buf, value.flt_arr);
        }

        // optional field txt
        if (value.txt != null) {
            buf.put((byte)0x12);
            buf.put((byte)0x4f);
            buf.put((byte)0x3d);
            marshal(buf, value.txt);
        }

        // optional field txt_arr
        if (value.txt_arr != null) {
            buf.put((byte)0x12);
            buf.put((byte)0xcd);
            buf.put((byte)0xe9);
            marshal(buf, value.txt_arr);
        }

        // optional field alm_ana
        if (value.alm_ana != null) {
            buf.put((byte)0x12);
            buf.put((byte)0x22);
            buf.put((byte)0xf6);
            marshal(buf, value.alm_ana);
        }

        // optional field alm_dig
        if (value.alm_dig != null) {
            buf.put((byte)0x12);
            buf.put((byte)0x2e);
            buf.put((byte)0xbc);
            marshal(buf, value.alm_dig);
        }

        // optional field basic_sts
        if (value.basic_sts != null) {
            buf.put((byte)0x12);
            buf.put((byte)0xc4);
            buf.put((byte)0xdc);
            marshal(buf, value.basic_sts);
        }
    }

    /**
     * Buffer form of unmarshal_ItemRequest; the string reader checks its declared length against
     * the bytes remaining before it allocates.
     */
    static ItemRequest unmarshal_ItemRequest(ByteBuffer buf) throws IOException
    {
        int length = readLength(buf, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        BitSet mandatoryFields = new BitSet();
        ItemRequest result = new ItemRequest();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(buf);
            switch (tag) {
            case 0x1eab: // 7851
                mandatoryFields.set(0);
                result.ref_id = unmarshal_int64(buf);
                break;

            case 0x6324: // 25380
                mandatoryFields.set(1);
                result.drf_request = unmarshal_string(buf);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        if (mandatoryFields.cardinality() != 2) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    static ItemStatus unmarshal_ItemStatus(ByteBuffer buf) throws IOException
    {
        int length = readLength(buf, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        BitSet mandatoryFields = new BitSet();
        ItemStatus result = new ItemStatus();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(buf);
            switch (tag) {
            case 0x1eab: // 7851
                mandatoryFields.set(0);
                result.ref_id = unmarshal_int64(buf);
                break;

            case 0x4454: // 17492
                mandatoryFields.set(1);
                result.status = unmarshal_int16(buf);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        if (mandatoryFields.cardinality() != 2) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    static ItemInfo unmarshal_ItemInfo(ByteBuffer buf) throws IOException
    {
        int length = readLength(buf, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        BitSet mandatoryFields = new BitSet();
        ItemInfo result = new ItemInfo();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(buf);
            switch (tag) {
            case 0x1eab: // 7851
                mandatoryFields.set(0);
                result.ref_id = unmarshal_int64(buf);
                break;

            case (short) 0x82dd: // -32035
                mandatoryFields.set(1);
                result.di = unmarshal_int32(buf);
                break;

            case (short) 0x931c: // -27876
                mandatoryFields.set(2);
                result.name = unmarshal_string(buf);
                break;

            case (short) 0xf92c: // -1748
                mandatoryFields.set(3);
                result.description = unmarshal_string(buf);
                break;

            case 0x3dfb: // 15867
                result.units = unmarshal_string(buf);
                break;

            case 0x7ec2: // 32450
                result.format_hint = unmarshal_int16(buf);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        if (mandatoryFields.cardinality() != 4) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    static AnalogAlarm unmarshal_AnalogAlarm(ByteBuffer buf) throws IOException
    {
        int length = readLength(buf, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        BitSet mandatoryFields = new BitSet();
        AnalogAlarm result = new AnalogAlarm();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(buf);
            switch (tag) {
            case 0x234c: // 9036
                mandatoryFields.set(0);
                result.minimum = unmarshal_double(buf);
                break;

            case (short) 0xe288: // -7544
                mandatoryFields.set(1);
                result.maximum = unmarshal_double(buf);
                break;

            case (short) 0x8f20: // -28896
                mandatoryFields.set(2);
                result.alarm_enable = unmarshal_bool(buf);
                break;

            case 0x6036: // 24630
                mandatoryFields.set(3);
                result.alarm_status = unmarshal_bool(buf);
                break;

            case 0x4a1c: // 18972
                mandatoryFields.set(4);
                result.abort = unmarshal_bool(buf);
                break;

            case (short) 0x8172: // -32398
                mandatoryFields.set(5);
                result.abort_inhibit = unmarshal_bool(buf);
                break;

            case 0x0132: // 306
                mandatoryFields.set(6);
                result.tries_needed = unmarshal_int32(buf);
                break;

            case 0x2b3e: // 11070
                mandatoryFields.set(7);
                result.tries_now = unmarshal_int32(buf);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        if (mandatoryFields.cardinality() != 8) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    static DigitalAlarm unmarshal_DigitalAlarm(ByteBuffer buf) throws IOException
    {
        int length = readLength(buf, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        BitSet mandatoryFields = new BitSet();
        DigitalAlarm result = new DigitalAlarm();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(buf);
            switch (tag) {
            case 0x4f1d: // 20253
                mandatoryFields.set(0);
                result.nominal = unmarshal_int32(buf);
                break;

            case 0x11eb: // 4587
                mandatoryFields.set(1);
                result.mask = unmarshal_int32(buf);
                break;

            case (short) 0x8f20: // -28896
                mandatoryFields.set(2);
                result.alarm_enable = unmarshal_bool(buf);
                break;

            case 0x6036: // 24630
                mandatoryFields.set(3);
                result.alarm_status = unmarshal_bool(buf);
                break;

            case 0x4a1c: // 18972
                mandatoryFields.set(4);
                result.abort = unmarshal_bool(buf);
                break;

            case (short) 0x8172: // -32398
                mandatoryFields.set(5);
                result.abort_inhibit = unmarshal_bool(buf);
                break;

            case 0x0132: // 306
                mandatoryFields.set(6);
                result.tries_needed = unmarshal_int32(buf);
                break;

            case 0x2b3e: // 11070
                mandatoryFields.set(7);
                result.tries_now = unmarshal_int32(buf);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        if (mandatoryFields.cardinality() != 8) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    static BasicStatus unmarshal_BasicStatus(ByteBuffer buf) throws IOException
    {
        int length = readLength(buf, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        BasicStatus result = new BasicStatus();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(buf);
            switch (tag) {
            case 0x5c01: // 23553
                result.on = unmarshal_bool(buf);
                break;

            case (short) 0xab23: // -21725
                result.ready = unmarshal_bool(buf);
                break;

            case (short) 0xe486: // -7034
                result.remote = unmarshal_bool(buf);
                break;

            case 0x2716: // 10006
                result.positive = unmarshal_bool(buf);
                break;

            case (short) 0x9238: // -28104
                result.ramp = unmarshal_bool(buf);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        return result;
    }

    /**
     * Buffer decoding of ItemData. Both arrays are allocated at their declared count, which
     * readLength has already checked against remaining().
     */
    static ItemData unmarshal_ItemData(ByteBuffer buf) throws IOException
    {
        int length = readLength(buf, 0x50);
        if (length < 0) {
            throw new IOException("invalid array size");
        }

        BitSet mandatoryFields = new BitSet();
        ItemData result = new ItemData();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(buf);
            switch (tag) {
            case (short) 0xd55b: // -10917
                mandatoryFields.set(0);
                result.timestamp = unmarshal_int64(buf);
                break;

            case 0x66af: // 26287
                result.raw = unmarshal_binary(buf);
                break;

            case 0x267d: // 9853
                result.flt = unmarshal_double(buf);
                break;

            case 0x7e7f: // 32383
                {
                    int count = readLength(buf, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    result.flt_arr = new double[count];
                    for (int i0 = 0; i0 < result.flt_arr.length; i0++) {
                        result.flt_arr[i0] = unmarshal_double(buf);
                    }
                    break;
                }

            case 0x4f3d: // 20285
                result.txt = unmarshal_string(buf);
                break;

            case (short) 0xcde9: // -12823
                {
                    int count = readLength(buf, 0x50);
                    if (count < 0) {
                        throw new IOException("invalid array size");
                    }
                    result.txt_arr = new String[count];
                    for (int i0 = 0; i0 < result.txt_arr.length; i0++) {
                        result.txt_arr[i0] = unmarshal_string(buf);
                    }
                    break;
                }

            case 0x22f6: // 8950
                result.alm_ana = unmarshal_AnalogAlarm(buf);
                break;

            case 0x2ebc: // 11964
                result.alm_dig = unmarshal_DigitalAlarm(buf);
                break;

            case (short) 0xc4dc: // -15140
                result.basic_sts = unmarshal_BasicStatus(buf);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        if (mandatoryFields.cardinality() != 1) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    /**
     * Buffer array encoders: an element count, then each element, exactly as in the stream forms.
     */
    static void marshal(ByteBuffer buf, long[] array) throws IOException
    {
        writeLength(buf, 0x50, array.length);
        for (long e : array) {
            marshal(buf, e);
        }
    }
    static void marshal(ByteBuffer buf, double[] array) throws IOException
    {
        writeLength(buf, 0x50, array.length);
        for (double e : array) {
            marshal(buf, e);
        }
    }
    static void marshal(ByteBuffer buf, String[] array) throws IOException
    {
        writeLength(buf, 0x50, array.length);
        for (String e : array) {
            marshal(buf, e);
        }
    }
    static void marshal(ByteBuffer buf, ItemRequest[] array) throws IOException
    {
        writeLength(buf, 0x50, array.length);
        for (ItemRequest e : array) {
            marshal(buf, e);
        }
    }
    static void marshal(ByteBuffer buf, ItemStatus[] array) throws IOException
    {
        writeLength(buf, 0x50, array.length);
        for (ItemStatus e : array) {
            marshal(buf, e);
        }
    }
    static void marshal(ByteBuffer buf, ItemInfo[] array) throws IOException
    {
        writeLength(buf, 0x50, array.length);
        for (ItemInfo e : array) {
            marshal(buf, e);
        }
    }
    static void marshal(ByteBuffer buf, ItemData[] array) throws IOException
    {
        writeLength(buf, 0x50, array.length);
        for (ItemData e : array) {
            marshal(buf, e);
        }
    }

    /**
     * Same shortest-form integer encoding as the stream writeInt. putShort, putInt and putLong
     * follow the buffer's byte order, so the output matches the stream form only when buf is
     * big-endian.
     */
    static final void writeInt(ByteBuffer os, int tag, long bits) throws IOException
    {
        tag &= 0xf0;
        if (bits >= -0x80L && bits <= 0x7fL) {
            // The cast to byte keeps the low eight bits, so header and value bytes match the
            // stream version.
            os.put( (byte)(tag + 0x01));
            os.put( (byte)bits);
        } else if (bits >= -0x8000L && bits <= 0x7fffL) {
            os.put( (byte)(tag + 0x02));
            os.putShort( (short)bits);
        } else if (bits >= -0x800000L && bits <= 0x7fffffL) {
            os.put( (byte)(tag + 0x03));
            // Shifting by 16 and casting to byte picks out bits 16 to 23 of the 24-bit value.
            os.put( (byte)(bits >> 0x10));
            os.putShort( (short)bits);
        } else if (bits >= 0xffffffff80000000L && bits <= 0x7fffffffL) {
            os.put( (byte)(tag + 0x04));
            os.putInt( (int)bits);
        } else if (bits >= 0xffffff8000000000L && bits <= 0x7fffffffffL) {
            os.put( (byte)(tag + 0x05));
            os.put( (byte)(bits >> 0x20));
            os.putInt( (int)bits);
        } else if (bits >= 0xffff800000000000L && bits <= 0x7fffffffffffL) {
            os.put( (byte)(tag + 0x06));
            os.put( (byte)(bits >> 0x28));
            os.put( (byte)(bits >> 0x20));
            os.putInt( (int)bits);
        } else if (bits >= 0xff80000000000000L && bits <= 0x7fffffffffffffL) {
            os.put( (byte)(tag + 0x07));
            os.put( (byte)(bits >> 0x30));
            os.put( (byte)(bits >> 0x28));
            os.put( (byte)(bits >> 0x20));
            os.putInt( (int)bits);
        } else {
            os.put( (byte)(tag + 0x08));
            os.putLong( bits);
        }
    }

    /**
     * Same header check and sign extension as the stream readInt; get() past the limit throws
     * BufferUnderflowException rather than EOFException.
     */
    static final long readInt(ByteBuffer is, int tag) throws IOException
    {
        byte h = is.get();
        int bytes = h & 0xf;
        tag &= 0xf0;
        if ((h & 0xf0) == tag && bytes > 0x0 && bytes <= 0x8) {
            long bits = is.get();
            for (int i = 1; i < bytes; ++i) {
                bits = (bits << 8) + (is.get() & 0xff);
            }
            return bits;
        } else {
            throw new IOException("invalid integer tag for protocol");
        }
    }

    /**
     * Adds an upper bound that the stream version does not apply: a declared length may not exceed
     * the bytes left in the buffer. With 10 bytes remaining after the header, a length of 12 is
     * rejected before any allocation.
     */
    static final int readLength(ByteBuffer is, int tag) throws IOException
    {
        long length = readInt(is, tag);
        if (length >= 0x0L && length <= is.remaining()) {
            return (int)length;
        } else {
            throw new IOException("invalid length value for protocol");
        }
    }

    static void writeLength(ByteBuffer os, int tag, int length) throws IOException
    {
        if (length >= 0) {
            writeInt(os, tag, length);
        } else {
            throw new IOException("invalid length value for protocol");
        }
    }

    static void marshal(ByteBuffer os, boolean value) throws IOException
    {
        os.put( (byte)(value ? 0x71 : 0x70));
    }

    static void marshal(ByteBuffer os, short value) throws IOException
    {
        writeInt(os, 0x10, value);
    }

    static void marshal(ByteBuffer os, int value) throws IOException
    {
        writeInt(os, 0x10, value);
    }

    static void marshal(ByteBuffer os, long value) throws IOException
    {
        writeInt(os, 0x10, value);
    }

    /**
     * Same nine-byte layout as the stream version; putLong follows the buffer's byte order.
     */
    static void marshal(ByteBuffer os, double value) throws IOException
    {
        os.put( (byte)0x28);
        os.putLong( Double.doubleToLongBits(value));
    }

    static void marshal(ByteBuffer os, byte[] array) throws IOException // packed byte array
    {
        writeLength(os, 0x30, array.length);
        os.put( array );
    }

    /**
     * Encodes into a temporary buffer, writes its ISO-8859-1 byte count as the length, then copies
     * the bytes.
     */
    static void marshal(ByteBuffer os, String value) throws IOException 
    {
        ByteBuffer b = charSet.encode(value);
        writeLength(os, 0x40, b.remaining());
        // put(ByteBuffer) copies every remaining byte of b and advances both buffers.
        os.put( b );
    }

    static boolean unmarshal_bool(ByteBuffer is) throws IOException
    {
        byte b = is.get();
        if (b == 0x70) {
            return false;
        } else if (b == 0x71) {
            return true;
        } else {
            throw new IOException("invalid bool value in message");
        }
    }

    static short unmarshal_int16(ByteBuffer is) throws IOException
    {
        long value = readInt(is, 0x10);
        if (value >= -0x8000L && value <= 0x7fffL) {
            return (short)value;
        } else {
            throw new IOException("int16 value out of range");
        }
    }

    static int unmarshal_int32(ByteBuffer is) throws IOException
    {
        long value = readInt(is, 0x10);
        if (value >= 0xffffffff80000000L && value <= 0x7fffffffL) {
            return (int)value;
        } else {
            throw new IOException("int32 value out of range");
        }
    }

    static long unmarshal_int64(ByteBuffer is) throws IOException
    {
        return readInt(is, 0x10);
    }

    static double unmarshal_double(ByteBuffer is) throws IOException
    {
        if (is.get() == 0x28) {
            return Double.longBitsToDouble(is.getLong());
        } else {
            throw new IOException("expecting tag for double");
        }
    }

    /**
     * Allocates exactly the declared length, which readLength has already bounded by remaining();
     * get then fills the array in one call.
     */
    static byte[] unmarshal_binary(ByteBuffer is) throws IOException // packed byte array
    {
        byte[] array = new byte[readLength(is, 0x30)];
        is.get( array);
        return array;
    }

    /**
     * Same bounding as unmarshal_binary, followed by ISO-8859-1 decoding of exactly those bytes.
     */
    static String unmarshal_string(ByteBuffer is) throws IOException
    {
        int bytes = readLength(is, 0x40);
        byte[] buf = new byte[bytes];
        is.get( buf);
        return charSet.decode(ByteBuffer.wrap(buf)).toString();
    }

    /**
     * Returns a byte count for a non-negative length: 2 up to 0xff, 3 up to 0xffff, 4 up to
     * 0xffffff and 5 above that, each being one header byte plus the size bytes. For 300 it
     * returns 3, and a negative input falls to the last branch and returns 2.
     */
    static int encodedVariableLength(int bits)
    {
        if (bits > 0xff) {
            if (bits > 0xffff) {
                if (bits > 0xffffff) {
                    // 4-byte size
                    return 0x5;
                } else {
                    // 3-byte size
                    return 0x4;
                }
            } else {
                // 2-byte size
                return 0x3;
            }
        } else {
            // 1-byte size
            return 0x2;
        }
    }

    /**
     * Null-tolerant equality: true when both are null, false when only a is null, and otherwise
     * a.equals(b).
     */
    static boolean equals(Object a, Object b)
    {
        return (a == null && b == null) ? true : a != null ? a.equals(b) : false;
    }
    /**
     * Chosen over the Object overload for byte arrays, so contents are compared rather than
     * references.
     */
    static boolean equals(byte[] a, byte[] b)
    {
        return Arrays.equals(a, b);
    }
    /**
     * Arrays.equals compares element by element with each element's equals; nested arrays inside
     * are compared by reference.
     */
    static boolean equals(Object[] a, Object[] b)
    {
        return Arrays.equals(a, b);
    }
    /**
     * Compares arrays of byte arrays by content at both levels. Two nulls are equal, and a null
     * against a non-null is not.
     */
    static boolean equals(byte[][] a, byte[][] b)
    {
        if (a == null) {
            return b == null ? true : false;
        }
        // The lengths must match before any inner comparison, and a null inner array equals only
        // another null inner array.
        if (b != null && a.length == b.length) {
            for (int i = 0; i < a.length; ++i) {
                if (Arrays.equals(a[i], b[i]) == false) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
