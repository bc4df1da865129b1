/*
 * Encodes and decodes the DAQData messages in a tagged binary format: requests go to a service and
 * timestamped sample replies come back. Every message starts with the ASCII bytes SDD and a
 * version byte, followed by an outer struct holding the protocol id, a 16-bit message id and the
 * message body. The static unmarshal methods of Request and Reply check that preamble, then switch
 * on the message id to pick a body decoder. Each body is a struct whose length counts its tag and
 * value entries, and each field goes through the shared primitive writers and readers at the end
 * of the class, all built on one variable-length signed integer with a type nibble. Callers get
 * typed messages back and route them by passing a Receiver to deliverTo.
 */
package gov.velvetro.controls.service.proto;

import java.io.ByteArrayOutputStream;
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
 * Messages of the DAQData protocol, which carries data acquisition requests and timestamped
 * samples between the DMQ clients and servers, together with their SDD wire encoding.
 * Every sample carries its value and its time in milliseconds since the epoch; the numeric kinds
 * also carry an optional unit and an optional format hint.
 */
public abstract class DAQData implements Serializable
{
    static final long serialVersionUID = 1L;

    /** ISO-8859-1: one byte per char in both directions. */
    private static final Charset charSet = Charset.forName("ISO-8859-1");

    /** The protocol id written in every message preamble. */
    static final int PROTOCOL_ID = -289864039;

    public static final String version() { return ""; }

    /**
     * The basic control commands of a device.
     */
    public enum BasicControl
    {
        /**
         * The declaration order is the wire format. marshal sends ordinal(), so Reset is 0 and DC
         * is 6, and unmarshal_BasicControl indexes values() with the received code. Reordering or
         * inserting constants changes what every peer decodes from the same bytes.
         */
        Reset, On, Off, Positive, Negative, Ramp, DC;
    }

    /**
     * The analog alarm block of a device: limits, flags and the trip counts.
     */
    public static class AnalogAlarm implements Serializable
    {
        static final long serialVersionUID = -1084468917L;
        /**
         * All eight fields are required on the wire, and unmarshal_AnalogAlarm rejects a struct
         * that lacks any of them. These defaults therefore only describe a freshly built block,
         * never a decoded one.
         */
        public double minimum = 0.0;
        public double maximum = 0.0;
        public boolean alarm_enable = false;
        public boolean alarm_status = false;
        public boolean abort = false;
        public boolean abort_inhibit = false;
        public int tries_needed = 0;
        public int tries_now = 0;

        @Override
        public boolean equals(Object obj)
        {
            // Compares the two doubles with == and every other field by value; two blocks are
            // equal only when all eight fields match.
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
            // Sums the field hashes, so swapping two values of the same type, such as minimum and
            // maximum, gives the same hash. That only adds collisions, because equals still tells
            // such blocks apart.
            return
                Double.hashCode(minimum) +
                Double.hashCode(maximum) +
                Boolean.hashCode(alarm_enable) +
                Boolean.hashCode(alarm_status) +
                Boolean.hashCode(abort) +
                Boolean.hashCode(abort_inhibit) +
                Integer.hashCode(tries_needed) +
                Integer.hashCode(tries_now);
        }

        @Override
        public String toString()
        {
            // Renders the block as schema-like text, one "type name = value;" line per field, each
            // indented four spaces. Nothing in this class parses the text back.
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
            // Writes only the struct body, without the SDD preamble that
            // DAQData.marshal(OutputStream) adds, so these bytes are a fragment and not a
            // standalone message. DataOutputStream adds no buffering, so the bytes reach os as
            // they are written.
            DAQData.marshal(new DataOutputStream(os), this);
        }

        /** Generate the binary representation of this class */
        public void marshal(ByteBuffer buf) throws IOException
        {
            // Encodes into a byte array first and copies it with a single put. When buf has too
            // little room, put throws BufferOverflowException and transfers nothing, so buf's
            // position is left where it was.
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DAQData.marshal(new DataOutputStream(bytes), this);
            buf.put(bytes.toByteArray());
        }
    }

    /**
     * The digital alarm block of a device: nominal pattern and mask, flags and the trip counts.
     */
    public static class DigitalAlarm implements Serializable
    {
        static final long serialVersionUID = -137024389L;
        /**
         * nominal and mask are int32 values sent in the shortest signed form. As with the analog
         * block, all eight fields are mandatory when decoding, so these defaults only matter for
         * blocks built locally.
         */
        public int nominal = 0;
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
                // Compares all eight fields by value; two blocks that differ only in tries_now are
                // unequal.
                return (nominal == other.nominal) && (mask == other.mask) && (alarm_enable == other.alarm_enable) && (alarm_status == other.alarm_status) && (abort == other.abort) && (abort_inhibit == other.abort_inhibit) && (tries_needed == other.tries_needed) && (tries_now == other.tries_now);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            // An order-independent sum of the field hashes. It stays consistent with equals
            // because every field hashed here is also compared there.
            return
                Integer.hashCode(nominal) +
                Integer.hashCode(mask) +
                Boolean.hashCode(alarm_enable) +
                Boolean.hashCode(alarm_status) +
                Boolean.hashCode(abort) +
                Boolean.hashCode(abort_inhibit) +
                Integer.hashCode(tries_needed) +
                Integer.hashCode(tries_now);
        }

        @Override
        public String toString()
        {
            // Same text layout as AnalogAlarm.toString, with nominal and mask printed as signed
            // decimal ints. A mask with bit 31 set therefore shows as a negative number.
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
            // Emits the bare struct body with no message preamble, which is the same form it takes
            // when nested inside a DigitalAlarmSample.
            DAQData.marshal(new DataOutputStream(os), this);
        }

        /** Generate the binary representation of this class */
        public void marshal(ByteBuffer buf) throws IOException
        {
            // Buffers the encoding first so that the single put either copies every byte or throws
            // BufferOverflowException without moving buf's position.
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DAQData.marshal(new DataOutputStream(bytes), this);
            buf.put(bytes.toByteArray());
        }
    }

    /**
     * The basic status of a device. Each attribute is optional: null means the device does not have it.
     */
    public static class BasicStatus implements Serializable
    {
        static final long serialVersionUID = -514475411L;
        /**
         * A null attribute is left out of the encoded struct entirely rather than sent as false.
         * Decoding leaves any attribute that is missing from the struct as null.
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
                // Uses the null-tolerant DAQData.equals, so an absent attribute matches only
                // another absent one, and null and FALSE are different.
                return DAQData.equals(on, other.on) && DAQData.equals(ready, other.ready) && DAQData.equals(remote, other.remote) && DAQData.equals(positive, other.positive) && DAQData.equals(ramp, other.ramp);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            // An absent attribute adds 0 to the sum. Boolean.TRUE and Boolean.FALSE hash to 1231
            // and 1237, so a present attribute always changes the result.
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
            // A missing attribute prints as the text null, which is what StringBuilder.append
            // writes for a null Boolean. This keeps absent and false visibly distinct in logs.
            final StringBuilder sb = new StringBuilder("struct BasicStatus {\n");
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
            // Writes the variable-length struct body; its length header depends on how many
            // attributes are non-null.
            DAQData.marshal(new DataOutputStream(os), this);
        }

        /** Generate the binary representation of this class */
        public void marshal(ByteBuffer buf) throws IOException
        {
            // The temporary array matters here because the encoded size varies with the attributes
            // present; it is only known after encoding, before the put into buf.
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DAQData.marshal(new DataOutputStream(bytes), this);
            buf.put(bytes.toByteArray());
        }
    }

    /**
     * The struct length 0x10 counts sixteen entries, a tag and a value for each of the eight
     * fields, so writeLength emits 0x51 0x10. Each tag is written by hand as 0x12, the writeInt
     * header for a two-byte integer of type 0x10, followed by two tag bytes. unmarshal_int16 reads
     * those bytes back as the case labels in unmarshal_AnalogAlarm; for example, 0x23 0x4c becomes
     * 0x234c.
     */
    static void marshal(DataOutputStream os, AnalogAlarm value) throws IOException
    {
        int length = 0x10;
        writeLength(os, 0x50, length);
        // tag for field minimum
        os.writeByte(0x12);
        os.writeByte(0x23);
        os.writeByte(0x4c);
        // A double always takes nine bytes, so the minimum and maximum limits cost the same
        // whatever their value.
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
        // A bool is one byte, 0x71 for true or 0x70 for false, written right after its three-byte
        // tag.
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
        // The trip counts are int32 but go through the same variable-length writer as int64, so a
        // count of 3 takes two bytes, 0x11 0x03.
        marshal(os, value.tries_needed);
        // tag for field tries_now
        os.writeByte(0x12);
        os.writeByte(0x2b);
        os.writeByte(0x3e);
        marshal(os, value.tries_now);
    }

    /**
     * Reads length/2 tag-value pairs in any order. Each recognised tag sets its bit in
     * mandatoryFields and stores the value, an unknown tag aborts with IOException, and at the end
     * all eight bits must be set. A repeated tag overwrites the earlier value and sets the same
     * bit again, so a length-16 struct containing a duplicate still fails, because one field is
     * then missing.
     */
    static AnalogAlarm unmarshal_AnalogAlarm(DataInputStream is) throws IOException
    {
        int length = readLength(is, 0x50);
        BitSet mandatoryFields = new BitSet();
        AnalogAlarm result = new AnalogAlarm();

        // The loop steps by two because length counts entries, one tag plus one value per field.
        // An odd length rounds up, so length 3 runs two iterations.
        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(is);
            switch (tag) {
            case 0x234c: // 9036
                mandatoryFields.set(0);
                result.minimum = unmarshal_double(is);
                break;

            // A tag with its high bit set needs the (short) cast so that the hex literal, an int
            // above 0x7fff, matches the signed short that unmarshal_int16 returns. 0xe288 is
            // compared as -7544.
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

        // cardinality counts distinct bits, so this passes only when each of the eight tags
        // appeared at least once.
        if (mandatoryFields.cardinality() != 8) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    /**
     * Same layout as the analog block, with length 16. Six of the eight tags, alarm_enable through
     * tries_now, have the same values as in AnalogAlarm, so only nominal and mask set the two
     * encodings apart. The decoder is chosen by the enclosing message, not by the tags.
     */
    static void marshal(DataOutputStream os, DigitalAlarm value) throws IOException
    {
        int length = 0x10;
        writeLength(os, 0x50, length);
        // tag for field nominal
        os.writeByte(0x12);
        os.writeByte(0x4f);
        os.writeByte(0x1d);
        // nominal and mask are written as signed int32. A mask with bit 31 set, such as
        // 0x80000000, is negative and goes out in the four-byte form 0x14 0x80 0x00 0x00 0x00.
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
     * Mirrors unmarshal_AnalogAlarm: eight required tags in any order, an unknown tag throws, and
     * a missing one is caught by the cardinality check after the loop. Given an AnalogAlarm body,
     * it throws at the first minimum or maximum tag, since those are not cases here.
     */
    static DigitalAlarm unmarshal_DigitalAlarm(DataInputStream is) throws IOException
    {
        int length = readLength(is, 0x50);
        BitSet mandatoryFields = new BitSet();
        DigitalAlarm result = new DigitalAlarm();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(is);
            switch (tag) {
            case 0x4f1d: // 20253
                mandatoryFields.set(0);
                // unmarshal_int32 rejects a value that needs more than 32 bits. A nominal sent as
                // a wider integer therefore raises IOException instead of being silently
                // truncated.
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
     * The length has to be computed before any field is written, because it comes first on the
     * wire. It is two entries per present attribute: with on and ready set and the rest null it is
     * 4, written 0x51 0x04. An all-null status is just 0x51 0x00 with no fields.
     */
    static void marshal(DataOutputStream os, BasicStatus value) throws IOException
    {
        int length = 0x0;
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
        // Each field write below tests the same null condition as the count above. The two must
        // stay in step, or the length would disagree with the pairs actually written and the
        // reader would misparse whatever follows.
        writeLength(os, 0x50, length);
        if (value.on != null) {
            // tag for field on
            os.writeByte(0x12);
            os.writeByte(0x5c);
            os.writeByte(0x01);
            // booleanValue() unboxes the attribute; the enclosing null check keeps it from
            // throwing.
            marshal(os, value.on.booleanValue());
        }
        if (value.ready != null) {
            // tag for field ready
            os.writeByte(0x12);
            os.writeByte(0xab);
            os.writeByte(0x23);
            marshal(os, value.ready.booleanValue());
        }
        if (value.remote != null) {
            // tag for field remote
            os.writeByte(0x12);
            os.writeByte(0xe4);
            os.writeByte(0x86);
            marshal(os, value.remote.booleanValue());
        }
        if (value.positive != null) {
            // tag for field positive
            os.writeByte(0x12);
            os.writeByte(0x27);
            os.writeByte(0x16);
            marshal(os, value.positive.booleanValue());
        }
        if (value.ramp != null) {
            // tag for field ramp
            os.writeByte(0x12);
            os.writeByte(0x92);
            os.writeByte(0x38);
            marshal(os, value.ramp.booleanValue());
        }
    }

    /**
     * All five tags are optional, so no mandatoryFields bit is ever set and the check against 0
     * passes whenever the loop finishes. Any attribute not present in the struct stays null, and a
     * repeated tag simply overwrites the earlier value.
     */
    static BasicStatus unmarshal_BasicStatus(DataInputStream is) throws IOException
    {
        int length = readLength(is, 0x50);
        BitSet mandatoryFields = new BitSet();
        BasicStatus result = new BasicStatus();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(is);
            switch (tag) {
            case 0x5c01: // 23553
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

        if (mandatoryFields.cardinality() != 0) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    /**
     * A BasicControl goes out as the int16 code of its constant (its position in the declaration).
     */
    static void marshal(DataOutputStream os, BasicControl value) throws IOException
    {
        marshal(os, (short) value.ordinal());
    }

    /**
     * Reads the code as an int16 and uses it to index values(). A code below 0, or at or above
     * values().length (seven constants), throws, so code 7 is rejected rather than mapped to some
     * constant.
     */
    static BasicControl unmarshal_BasicControl(DataInputStream is) throws IOException
    {
        final short code = unmarshal_int16(is);
        final BasicControl[] values = BasicControl.values();
        // A negative short is checked here as well, because array indexing would otherwise throw
        // ArrayIndexOutOfBoundsException instead of IOException.
        if (code < 0 || code >= values.length) {
            throw new IOException("invalid BasicControl value in message");
        }
        return values[code];
    }

    /**
     * An array is a 0x50 header carrying the element count, followed by each element in full.
     * Struct elements each carry their own length header, so three alarms go out as 0x51 0x03
     * followed by three structs that each start 0x51 0x10. Elements must be non-null, because the
     * element writer reads their fields.
     */
    static void marshal(DataOutputStream os, AnalogAlarm[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (AnalogAlarm e : array) {
            marshal(os, e);
        }
    }

    /**
     * Grows the array as elements actually arrive instead of trusting the count. It starts at
     * initialSize(count) and doubles through grownSize when full, so a count of 3000 allocates
     * 1024, then 2048, then 3000 slots. A stream that ends early throws before the full count is
     * ever allocated.
     */
    static AnalogAlarm[] unmarshal_AnalogAlarm_array(DataInputStream is) throws IOException
    {
        final int count = readLength(is, 0x50);
        AnalogAlarm[] array = new AnalogAlarm[initialSize(count)];
        for (int i = 0; i < count; i++) {
            // The result always has exactly count elements, because the last growth is clamped to
            // count. A count of 0 returns a zero-length array without reading anything more.
            if (i == array.length) {
                array = Arrays.copyOf(array, grownSize(i, count));
            }
            array[i] = unmarshal_AnalogAlarm(is);
        }
        return array;
    }

    /**
     * Each status carries its own length, so elements with different sets of attributes can share
     * one array.
     */
    static void marshal(DataOutputStream os, BasicStatus[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (BasicStatus e : array) {
            marshal(os, e);
        }
    }

    /**
     * Decodes count statuses with the same growth scheme as the other array readers. An element
     * whose struct has length 0 comes back as a BasicStatus with all attributes null.
     */
    static BasicStatus[] unmarshal_BasicStatus_array(DataInputStream is) throws IOException
    {
        final int count = readLength(is, 0x50);
        BasicStatus[] array = new BasicStatus[initialSize(count)];
        for (int i = 0; i < count; i++) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownSize(i, count));
            }
            array[i] = unmarshal_BasicStatus(is);
        }
        return array;
    }

    /**
     * Written exactly like the AnalogAlarm array: a count, then one full sixteen-entry struct per
     * element.
     */
    static void marshal(DataOutputStream os, DigitalAlarm[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (DigitalAlarm e : array) {
            marshal(os, e);
        }
    }

    /**
     * Each element goes through unmarshal_DigitalAlarm, so one malformed element aborts the whole
     * array with IOException.
     */
    static DigitalAlarm[] unmarshal_DigitalAlarm_array(DataInputStream is) throws IOException
    {
        final int count = readLength(is, 0x50);
        DigitalAlarm[] array = new DigitalAlarm[initialSize(count)];
        for (int i = 0; i < count; i++) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownSize(i, count));
            }
            array[i] = unmarshal_DigitalAlarm(is);
        }
        return array;
    }

    /**
     * Booleans are not packed into bits; each element is its own 0x70 or 0x71 byte after the
     * count. An array of 1000 flags costs 1003 bytes, including the three-byte count 0x52 0x03
     * 0xe8.
     */
    static void marshal(DataOutputStream os, boolean[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (boolean e : array) {
            marshal(os, e);
        }
    }

    /**
     * Each element must be exactly 0x70 or 0x71; any other byte aborts the whole array with
     * IOException.
     */
    static boolean[] unmarshal_bool_array(DataInputStream is) throws IOException
    {
        final int count = readLength(is, 0x50);
        boolean[] array = new boolean[initialSize(count)];
        for (int i = 0; i < count; i++) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownSize(i, count));
            }
            array[i] = unmarshal_bool(is);
        }
        return array;
    }

    /**
     * Every element costs nine bytes, the 0x28 header plus eight IEEE bits, so the encoded size is
     * nine times the count plus the count header.
     */
    static void marshal(DataOutputStream os, double[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (double e : array) {
            marshal(os, e);
        }
    }

    /**
     * unmarshal_double insists on the 0x28 header before each element, so an integer-encoded
     * element in the middle of the run throws.
     */
    static double[] unmarshal_double_array(DataInputStream is) throws IOException
    {
        final int count = readLength(is, 0x50);
        double[] array = new double[initialSize(count)];
        for (int i = 0; i < count; i++) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownSize(i, count));
            }
            array[i] = unmarshal_double(is);
        }
        return array;
    }

    /**
     * Each short is widened and written by writeInt, so small values take fewer bytes: 5 takes two
     * bytes (0x11 0x05) and -300 takes three (0x12 0xfe 0xd4).
     */
    static void marshal(DataOutputStream os, short[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (short e : array) {
            marshal(os, e);
        }
    }

    /**
     * unmarshal_int16 rejects any element whose value lies outside -32768..32767, even though
     * readInt accepted its bytes, and that one element fails the whole array.
     */
    static short[] unmarshal_int16_array(DataInputStream is) throws IOException
    {
        final int count = readLength(is, 0x50);
        short[] array = new short[initialSize(count)];
        for (int i = 0; i < count; i++) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownSize(i, count));
            }
            array[i] = unmarshal_int16(is);
        }
        return array;
    }

    /**
     * Same variable-length element form as the short array. An int element needs at most five
     * bytes, a header plus four.
     */
    static void marshal(DataOutputStream os, int[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (int e : array) {
            marshal(os, e);
        }
    }

    /**
     * Element values beyond the 32-bit range make unmarshal_int32 throw, which abandons the whole
     * array.
     */
    static int[] unmarshal_int32_array(DataInputStream is) throws IOException
    {
        final int count = readLength(is, 0x50);
        int[] array = new int[initialSize(count)];
        for (int i = 0; i < count; i++) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownSize(i, count));
            }
            array[i] = unmarshal_int32(is);
        }
        return array;
    }

    /**
     * Long elements range from two bytes for small values up to nine bytes (header 0x18 plus
     * eight) for values near the 64-bit limits.
     */
    static void marshal(DataOutputStream os, long[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (long e : array) {
            marshal(os, e);
        }
    }

    /**
     * unmarshal_int64 applies no range check, since eight bytes, readInt's maximum, fills a long
     * exactly.
     */
    static long[] unmarshal_int64_array(DataInputStream is) throws IOException
    {
        final int count = readLength(is, 0x50);
        long[] array = new long[initialSize(count)];
        for (int i = 0; i < count; i++) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownSize(i, count));
            }
            array[i] = unmarshal_int64(is);
        }
        return array;
    }

    /**
     * Each string gets its own 0x40 length header followed by its ISO-8859-1 bytes; elements must
     * be non-null.
     */
    static void marshal(DataOutputStream os, String[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (String e : array) {
            marshal(os, e);
        }
    }

    /**
     * Each element is read with unmarshal_string. A stream that ends partway through a string
     * throws EOFException rather than returning a shorter array.
     */
    static String[] unmarshal_string_array(DataInputStream is) throws IOException
    {
        final int count = readLength(is, 0x50);
        String[] array = new String[initialSize(count)];
        for (int i = 0; i < count; i++) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownSize(i, count));
            }
            array[i] = unmarshal_string(is);
        }
        return array;
    }

    /** wire representation */
    abstract void marshal(DataOutputStream os) throws IOException;

    /**
     * Writes a complete message: the ASCII bytes "SDD", the version byte 2, then the body.
     * The stream is neither flushed nor closed.
     */
    public void marshal(OutputStream outputS) throws IOException
    {
        // DataOutputStream adds no buffering, so each single-byte write of the preamble reaches
        // outputS directly.
        DataOutputStream os = new DataOutputStream(outputS);
        // writeBytes keeps only the low byte of each char, giving 0x53 0x44 0x44.
        os.writeBytes("SDD");
        // This version byte has to match the 2 that Request.unmarshal and Reply.unmarshal require.
        os.writeByte(0x2);
        // Dispatches to the subclass's writer, which adds the outer struct header, the protocol id
        // and its own message id before the body.
        marshal(os);
    }

    /**
     * Writes the same bytes as marshal(OutputStream) at the buffer's position and returns the
     * buffer, not flipped.
     */
    public ByteBuffer marshal(ByteBuffer buf) throws IOException
    {
        // Encoding goes to a temporary array first so that buf.put is one all-or-nothing copy. A
        // buffer without enough room throws BufferOverflowException and keeps its position.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        marshal(bytes);
        buf.put(bytes.toByteArray());
        return buf;
    }

    /**
     * Messages that go to the service. Each subclass writes its own message id after the common preamble and
     * reports itself to a Receiver through deliverTo.
     */
    public static abstract class Request extends DAQData
    {
        static final long serialVersionUID = 1L;

        /**
         * Reads one request: the "SDD" bytes, version 2, an outer struct of three entries, the
         * protocol id, and the message id that selects the body decoder. Any mismatch throws
         * IOException.
         */
        public static DAQData.Request unmarshal(InputStream inputS) throws IOException
        {
            // DataInputStream reads straight from inputS without reading ahead. This is what lets
            // the ByteBuffer overload leave the position right after the message.
            DataInputStream is = new DataInputStream(inputS);
            // check that the incoming bits represent an SDD message
            byte[] buf = new byte[3];
            // readFully waits until three bytes arrive, or throws EOFException if the stream ends
            // first.
            is.readFully(buf);
            // The comparison decodes the bytes with ISO-8859-1, so only the exact bytes 0x53 0x44
            // 0x44 pass.
            if (!new String(buf, charSet).equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }
            // readByte returns a signed byte, but any value other than 2 fails the same way.
            if (is.readByte() != 2) {
                throw new IOException("invalid SDD version number");
            }
            // determine number of fields in outer struct
            int length = readLength(is, 0x50);
            // The three entries are the protocol id, the message id and the body. Any other count
            // means a different layout, and the message is rejected before the id is read.
            if (length != 3) {
                throw new IOException("invalid start of message for the 'DAQData' protocol");
            }
            // check the protocol id
            int eID = unmarshal_int32(is);
            // The id is compared as a signed int32, and unmarshal_int32 has already rejected any
            // value wider than 32 bits.
            if (eID != PROTOCOL_ID) {
                throw new IOException("unknown protocol");
            }
            // The message id picks the body decoder. Each case value is the int16 made from the
            // two bytes a subclass writes after 0x12; for example, ReadingRequest writes 0x2e
            // 0xba, which is 0x2eba, or 11962.
            final short cID = unmarshal_int16(is);
            switch (cID) {
            case 11962:
                return unmarshal_ReadingRequest(is);
            // -32364 is the signed reading of 0x8194, the two id bytes that SettingRequest writes.
            case -32364:
                return unmarshal_SettingRequest(is);
            // A Reply id, or an unknown one, lands here. Requests and replies share the preamble
            // but have separate id tables.
            default:
                throw new IOException("invalid message for 'DAQData' protocol");
            }
        }

        /**
         * Reads one request from the buffer, starting at its position; the position ends just
         * after the message.
         */
        public static DAQData.Request unmarshal(ByteBuffer buf) throws IOException
        {
            // The wrapper reads from buf and advances it, so a failed decode still leaves the
            // position past whatever bytes were consumed before the error.
            return unmarshal(new ByteBufferInputStream(buf));
        }

        /**
         * The body is a struct of length 2, a single tag-value pair, so it starts 0x51 0x02,
         * followed by tag 0x627c and the string array. dataRequest must be non-null, because its
         * length is written first.
         */
        static void marshal(DataOutputStream os, ReadingRequest value) throws IOException
        {
            int length = 0x2;
            writeLength(os, 0x50, length);
            // tag for field dataRequest[]
            os.writeByte(0x12);
            os.writeByte(0x62);
            os.writeByte(0x7c);
            marshal(os, value.dataRequest);
        }

        /**
         * The only field, dataRequest, is mandatory. A body of length 0 reads no pairs and fails
         * the cardinality check, while any tag other than 0x627c throws.
         */
        static ReadingRequest unmarshal_ReadingRequest(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            ReadingRequest result = new ReadingRequest();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x627c: // 25212
                    mandatoryFields.set(0);
                    result.dataRequest = unmarshal_string_array(is);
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
         * Produces exactly the same body bytes as the ReadingRequest writer, including tag 0x627c;
         * only the message id in the preamble tells a setting from a reading.
         */
        static void marshal(DataOutputStream os, SettingRequest value) throws IOException
        {
            int length = 0x2;
            writeLength(os, 0x50, length);
            // tag for field dataRequest[]
            os.writeByte(0x12);
            os.writeByte(0x62);
            os.writeByte(0x7c);
            marshal(os, value.dataRequest);
        }

        /**
         * Decodes the same layout as unmarshal_ReadingRequest. A zero-length string array is
         * accepted, so a setting that names no data still decodes.
         */
        static SettingRequest unmarshal_SettingRequest(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            SettingRequest result = new SettingRequest();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x627c: // 25212
                    mandatoryFields.set(0);
                    result.dataRequest = unmarshal_string_array(is);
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
         * One handle method per request type; deliverTo in each subclass picks the overload.
         */
        public interface Receiver
        {
            /**
             * An implementation has to handle both request kinds. Adding a request type adds an
             * overload here, and every implementer must then supply it before it compiles.
             */
            void handle(ReadingRequest value);
            void handle(SettingRequest value);
        }

        /** Call the appropriate method on {@code v} for this Request. */
        abstract public void deliverTo(Receiver v);

        /**
         * Starts a reading job for the data requests.
         */
        public static class ReadingRequest extends Request
        {
            static final long serialVersionUID = -429396329L;
            /**
             * Starts as an empty array so that a freshly built request encodes as a count of 0
             * instead of throwing on null.
             */
            public String[] dataRequest = new String[0];
            /**
             * Double dispatch: because v.handle(this) is called inside the subclass, the compiler
             * picks handle(ReadingRequest), so callers need no instanceof chain.
             */
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                // 0x51 0x03 is the outer struct header, type 0x50 with one length byte holding 3.
                // The next 0x14 is the header of a four-byte integer, and os.writeInt,
                // DataOutputStream's fixed big-endian write, supplies exactly those four bytes.
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                // 0x12 introduces the two-byte message id 0x2eba, which Request.unmarshal matches
                // as case 11962.
                os.writeByte(0x12);
                os.writeByte(0x2e);
                os.writeByte(0xba);
                // Resolves to the static Request.marshal(DataOutputStream, ReadingRequest)
                // overload, which writes the body struct.
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                // DAQData.equals(Object[],Object[]) compares the arrays by length and element
                // equality, in order. Two null arrays count as equal.
                if (obj instanceof ReadingRequest) {
                    ReadingRequest other = (ReadingRequest)obj;
                    return DAQData.equals(dataRequest, other.dataRequest);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Arrays.hashCode depends on element order and content, matching the ordered
                // comparison in equals.
                return
                    Arrays.hashCode(dataRequest);
            }

            @Override
            public String toString()
            {
                // Prints every request string through Arrays.toString, unlike the numeric array
                // samples, which print only a length.
                final StringBuilder sb = new StringBuilder("request ReadingRequest {\n");
                sb.append("    string dataRequest[] = ");
                sb.append(dataRequest != null ? Arrays.toString(dataRequest) : "null");
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * Starts a setting job for the data requests.
         */
        public static class SettingRequest extends Request
        {
            static final long serialVersionUID = 408638578L;
            /**
             * Starts empty for the same reason as in ReadingRequest: the body writer reads the
             * array length directly.
             */
            public String[] dataRequest = new String[0];
            /**
             * Selects handle(SettingRequest) at compile time; this is the only difference in
             * routing from a reading request.
             */
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                // Same preamble bytes as ReadingRequest up to the message id: struct header 0x51
                // 0x03, then 0x14 and the four-byte protocol id.
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                // 0x12 followed by 0x81 0x94 is the id read back as -32364. The body that follows
                // is identical in form to a reading request's.
                os.writeByte(0x12);
                os.writeByte(0x81);
                os.writeByte(0x94);
                // Calls the static SettingRequest body writer, which emits tag 0x627c and the
                // string array.
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                // Compares only dataRequest, so a SettingRequest never equals a ReadingRequest
                // with the same strings, because the instanceof test fails first.
                if (obj instanceof SettingRequest) {
                    SettingRequest other = (SettingRequest)obj;
                    return DAQData.equals(dataRequest, other.dataRequest);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Hashes the array contents. A reading and a setting with equal strings hash alike
                // but remain unequal.
                return
                    Arrays.hashCode(dataRequest);
            }

            @Override
            public String toString()
            {
                // Prints the full request list, labelled as request SettingRequest.
                final StringBuilder sb = new StringBuilder("request SettingRequest {\n");
                sb.append("    string dataRequest[] = ");
                sb.append(dataRequest != null ? Arrays.toString(dataRequest) : "null");
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

    }

    /**
     * Messages that come from the service. Each subclass writes its own message id after the common preamble and
     * reports itself to a Receiver through deliverTo.
     */
    public static abstract class Reply extends DAQData
    {
        static final long serialVersionUID = 1L;

        /**
         * Reads one reply: the "SDD" bytes, version 2, an outer struct of three entries, the
         * protocol id, and the message id that selects the body decoder. Any mismatch throws
         * IOException.
         */
        public static DAQData.Reply unmarshal(InputStream inputS) throws IOException
        {
            // Performs the same preamble checks as Request.unmarshal; the two differ only in the
            // table of message ids.
            DataInputStream is = new DataInputStream(inputS);
            // check that the incoming bits represent an SDD message
            byte[] buf = new byte[3];
            is.readFully(buf);
            if (!new String(buf, charSet).equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }
            if (is.readByte() != 2) {
                throw new IOException("invalid SDD version number");
            }
            // determine number of fields in outer struct
            int length = readLength(is, 0x50);
            // A three-entry outer struct is required here too: the protocol id, the message id and
            // the body.
            if (length != 3) {
                throw new IOException("invalid start of message for the 'DAQData' protocol");
            }
            // check the protocol id
            int eID = unmarshal_int32(is);
            // Rejects messages from any other protocol before the message id is even read.
            if (eID != PROTOCOL_ID) {
                throw new IOException("unknown protocol");
            }
            // Each case value is the signed int16 formed by the two bytes that follow 0x12 in that
            // subclass's writer. For BinarySample, 0x0b 0x7e gives 0x0b7e, which is 2942; for
            // ErrorSample, 0xfd 0xff gives 0xfdff, which is -513.
            final short cID = unmarshal_int16(is);
            switch (cID) {
            // 25765 is 0x64a5, the id bytes 0x64 0xa5 that ServiceDiscovery writes.
            case 25765:
                return unmarshal_ServiceDiscovery(is);
            case 6685:
                return unmarshal_OpenList(is);
            case 2942:
                return unmarshal_BinarySample(is);
            case -5610:
                return unmarshal_BooleanSample(is);
            case -16069:
                return unmarshal_BooleanArraySample(is);
            case 9518:
                return unmarshal_ShortSample(is);
            case -23734:
                return unmarshal_ShortArraySample(is);
            case -16874:
                return unmarshal_IntegerSample(is);
            case -31911:
                return unmarshal_IntegerArraySample(is);
            case -5295:
                return unmarshal_LongSample(is);
            case 7220:
                return unmarshal_LongArraySample(is);
            case 1534:
                return unmarshal_DoubleSample(is);
            case -4494:
                return unmarshal_DoubleArraySample(is);
            case 18087:
                return unmarshal_StringSample(is);
            case -12688:
                return unmarshal_StringArraySample(is);
            case 29635:
                return unmarshal_BasicStatusSample(is);
            case -24660:
                return unmarshal_BasicStatusArraySample(is);
            case 23137:
                return unmarshal_AnalogAlarmSample(is);
            case -24364:
                return unmarshal_AnalogAlarmArraySample(is);
            case 24740:
                return unmarshal_DigitalAlarmSample(is);
            case -26133:
                return unmarshal_DigitalAlarmArraySample(is);
            case 27058:
                return unmarshal_BasicControlSample(is);
            case -513:
                return unmarshal_ErrorSample(is);
            // Request ids land here as well, so feeding a ReadingRequest to this decoder throws
            // IOException.
            default:
                throw new IOException("invalid message for 'DAQData' protocol");
            }
        }

        /**
         * Reads one reply from the buffer, starting at its position; the position ends just
         * after the message.
         */
        public static DAQData.Reply unmarshal(ByteBuffer buf) throws IOException
        {
            // Reading advances buf, so several replies packed back to back in one buffer can be
            // decoded with repeated calls.
            return unmarshal(new ByteBufferInputStream(buf));
        }

        /**
         * With no fields, the body is just the empty struct header 0x51 0x00.
         */
        static void marshal(DataOutputStream os, ServiceDiscovery value) throws IOException
        {
            int length = 0x0;
            writeLength(os, 0x50, length);
        }

        /**
         * Accepts only length 0. Any pair makes the loop read a tag and fall to the default case,
         * which throws.
         */
        static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            ServiceDiscovery result = new ServiceDiscovery();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 0) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Same empty body as ServiceDiscovery; only the message id 0x1a1d in the preamble
         * distinguishes the two.
         */
        static void marshal(DataOutputStream os, OpenList value) throws IOException
        {
            int length = 0x0;
            writeLength(os, 0x50, length);
        }

        /**
         * Like the ServiceDiscovery decoder, any field in the struct is an error and length 0 is
         * the only accepted form.
         */
        static OpenList unmarshal_OpenList(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            OpenList result = new OpenList();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 0) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Three required pairs give length 6, written 0x51 0x06. ref_id, value and time use tags
         * 0x1eab, 0xc160 and 0x694b, the same three tags every sample reply uses, so the field
         * tags alone never identify the sample kind.
         */
        static void marshal(DataOutputStream os, BinarySample value) throws IOException
        {
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            // ref_id and time are int64 but shrink like any integer: a time of 2^40 needs six
            // bytes, with header 0x16.
            marshal(os, value.ref_id);
            // tag for field value
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            // The bytes go out packed: a type-0x30 header holding the length, then the raw bytes,
            // not one entry per byte.
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
        }

        /**
         * value, ref_id and time are all mandatory. The value is read by unmarshal_binary, which
         * keeps reading until the declared number of bytes has arrived.
         */
        static BinarySample unmarshal_BinarySample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            BinarySample result = new BinarySample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_binary(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Same three-pair frame as BinarySample; the value is a single 0x70 or 0x71 byte.
         */
        static void marshal(DataOutputStream os, BooleanSample value) throws IOException
        {
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
        }

        /**
         * A value byte other than 0x70 or 0x71 aborts decoding inside unmarshal_bool.
         */
        static BooleanSample unmarshal_BooleanSample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            BooleanSample result = new BooleanSample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_bool(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * The value field holds a count-prefixed run of boolean bytes under the same tag 0xc160
         * that the scalar form uses.
         */
        static void marshal(DataOutputStream os, BooleanArraySample value) throws IOException
        {
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value[]
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
        }

        /**
         * Decoding BooleanSample bytes with this method throws, because the scalar's value byte is
         * not the 0x5 header that a count needs; readInt rejects the wrong type nibble.
         */
        static BooleanArraySample unmarshal_BooleanArraySample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            BooleanArraySample result = new BooleanArraySample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_bool_array(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * The length starts at 6 for the three required pairs and adds 2 for each optional field
         * present. With unit set and format_hint null it is 8; with both set it is 10. The
         * optional pairs follow the required ones, matching the count.
         */
        static void marshal(DataOutputStream os, ShortSample value) throws IOException
        {
            int length = 0x6;
            if (value.unit != null) {
                length += 0x2;
            }
            if (value.format_hint != null) {
                length += 0x2;
            }
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
            if (value.unit != null) {
                // tag for field unit
                os.writeByte(0x12);
                os.writeByte(0xbd);
                os.writeByte(0xeb);
                // The unit goes out as ISO-8859-1 bytes behind a 0x40 length header.
                marshal(os, value.unit);
            }
            if (value.format_hint != null) {
                // tag for field format_hint
                os.writeByte(0x12);
                os.writeByte(0x7e);
                os.writeByte(0xc2);
                // format_hint is unboxed and written as int16, so a hint of 3 costs two bytes
                // after its three-byte tag.
                marshal(os, value.format_hint.shortValue());
            }
        }

        /**
         * ref_id, value and time set bits 0 to 2 and must all be present. unit and format_hint set
         * no bit, so they may be left out, in which case they stay null.
         */
        static ShortSample unmarshal_ShortSample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            ShortSample result = new ShortSample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    // The value must fit in int16; a value of 40000 here makes unmarshal_int16
                    // throw IOException.
                    result.value = unmarshal_int16(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                case (short) 0xbdeb: // -16917
                    result.unit = unmarshal_string(is);
                    break;

                case 0x7ec2: // 32450
                    // Autoboxes the short into format_hint, so a hint of 0 that is present stays
                    // distinguishable from one that is absent.
                    result.format_hint = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Counts optional fields the same way as ShortSample; only the value differs, being an
         * int16 array.
         */
        static void marshal(DataOutputStream os, ShortArraySample value) throws IOException
        {
            int length = 0x6;
            if (value.unit != null) {
                length += 0x2;
            }
            if (value.format_hint != null) {
                length += 0x2;
            }
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value[]
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
            if (value.unit != null) {
                // tag for field unit
                os.writeByte(0x12);
                os.writeByte(0xbd);
                os.writeByte(0xeb);
                marshal(os, value.unit);
            }
            if (value.format_hint != null) {
                // tag for field format_hint
                os.writeByte(0x12);
                os.writeByte(0x7e);
                os.writeByte(0xc2);
                marshal(os, value.format_hint.shortValue());
            }
        }

        /**
         * The optional unit and format_hint apply to the whole array rather than to each element.
         */
        static ShortArraySample unmarshal_ShortArraySample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            ShortArraySample result = new ShortArraySample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_int16_array(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                case (short) 0xbdeb: // -16917
                    result.unit = unmarshal_string(is);
                    break;

                case 0x7ec2: // 32450
                    result.format_hint = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Same frame and optional-field counting as ShortSample; the value needs at most five
         * bytes.
         */
        static void marshal(DataOutputStream os, IntegerSample value) throws IOException
        {
            int length = 0x6;
            if (value.unit != null) {
                length += 0x2;
            }
            if (value.format_hint != null) {
                length += 0x2;
            }
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
            if (value.unit != null) {
                // tag for field unit
                os.writeByte(0x12);
                os.writeByte(0xbd);
                os.writeByte(0xeb);
                marshal(os, value.unit);
            }
            if (value.format_hint != null) {
                // tag for field format_hint
                os.writeByte(0x12);
                os.writeByte(0x7e);
                os.writeByte(0xc2);
                marshal(os, value.format_hint.shortValue());
            }
        }

        /**
         * Uses the same tags as ShortSample, but the value goes through unmarshal_int32, so 40000
         * is accepted here while 3000000000 is not.
         */
        static IntegerSample unmarshal_IntegerSample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            IntegerSample result = new IntegerSample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_int32(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                case (short) 0xbdeb: // -16917
                    result.unit = unmarshal_string(is);
                    break;

                case 0x7ec2: // 32450
                    result.format_hint = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Same counting rule: a length of 6, plus 2 for each optional field that is non-null.
         */
        static void marshal(DataOutputStream os, IntegerArraySample value) throws IOException
        {
            int length = 0x6;
            if (value.unit != null) {
                length += 0x2;
            }
            if (value.format_hint != null) {
                length += 0x2;
            }
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value[]
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
            if (value.unit != null) {
                // tag for field unit
                os.writeByte(0x12);
                os.writeByte(0xbd);
                os.writeByte(0xeb);
                marshal(os, value.unit);
            }
            if (value.format_hint != null) {
                // tag for field format_hint
                os.writeByte(0x12);
                os.writeByte(0x7e);
                os.writeByte(0xc2);
                marshal(os, value.format_hint.shortValue());
            }
        }

        /**
         * Decodes the int32 array with the shared growth scheme; optional fields may appear before
         * or after it.
         */
        static IntegerArraySample unmarshal_IntegerArraySample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            IntegerArraySample result = new IntegerArraySample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_int32_array(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                case (short) 0xbdeb: // -16917
                    result.unit = unmarshal_string(is);
                    break;

                case 0x7ec2: // 32450
                    result.format_hint = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * The value may span the full 64-bit range; Long.MIN_VALUE needs the eight-byte form, with
         * header 0x18.
         */
        static void marshal(DataOutputStream os, LongSample value) throws IOException
        {
            int length = 0x6;
            if (value.unit != null) {
                length += 0x2;
            }
            if (value.format_hint != null) {
                length += 0x2;
            }
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
            if (value.unit != null) {
                // tag for field unit
                os.writeByte(0x12);
                os.writeByte(0xbd);
                os.writeByte(0xeb);
                marshal(os, value.unit);
            }
            if (value.format_hint != null) {
                // tag for field format_hint
                os.writeByte(0x12);
                os.writeByte(0x7e);
                os.writeByte(0xc2);
                marshal(os, value.format_hint.shortValue());
            }
        }

        /**
         * unmarshal_int64 takes anything readInt returns, so this value has no range check beyond
         * the eight-byte limit.
         */
        static LongSample unmarshal_LongSample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            LongSample result = new LongSample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_int64(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                case (short) 0xbdeb: // -16917
                    result.unit = unmarshal_string(is);
                    break;

                case 0x7ec2: // 32450
                    result.format_hint = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * The same optional pairs follow the long array, in the order unit and then format_hint.
         */
        static void marshal(DataOutputStream os, LongArraySample value) throws IOException
        {
            int length = 0x6;
            if (value.unit != null) {
                length += 0x2;
            }
            if (value.format_hint != null) {
                length += 0x2;
            }
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value[]
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
            if (value.unit != null) {
                // tag for field unit
                os.writeByte(0x12);
                os.writeByte(0xbd);
                os.writeByte(0xeb);
                marshal(os, value.unit);
            }
            if (value.format_hint != null) {
                // tag for field format_hint
                os.writeByte(0x12);
                os.writeByte(0x7e);
                os.writeByte(0xc2);
                marshal(os, value.format_hint.shortValue());
            }
        }

        /**
         * Element values are accepted as long as each is a valid integer of one to eight bytes.
         */
        static LongArraySample unmarshal_LongArraySample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            LongArraySample result = new LongArraySample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_int64_array(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                case (short) 0xbdeb: // -16917
                    result.unit = unmarshal_string(is);
                    break;

                case 0x7ec2: // 32450
                    result.format_hint = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Same frame as the integer samples, but the value always uses the nine-byte 0x28 form.
         */
        static void marshal(DataOutputStream os, DoubleSample value) throws IOException
        {
            int length = 0x6;
            if (value.unit != null) {
                length += 0x2;
            }
            if (value.format_hint != null) {
                length += 0x2;
            }
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
            if (value.unit != null) {
                // tag for field unit
                os.writeByte(0x12);
                os.writeByte(0xbd);
                os.writeByte(0xeb);
                marshal(os, value.unit);
            }
            if (value.format_hint != null) {
                // tag for field format_hint
                os.writeByte(0x12);
                os.writeByte(0x7e);
                os.writeByte(0xc2);
                marshal(os, value.format_hint.shortValue());
            }
        }

        /**
         * unmarshal_double requires the 0x28 header, so a value sent in integer form here throws
         * IOException.
         */
        static DoubleSample unmarshal_DoubleSample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            DoubleSample result = new DoubleSample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_double(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                case (short) 0xbdeb: // -16917
                    result.unit = unmarshal_string(is);
                    break;

                case 0x7ec2: // 32450
                    result.format_hint = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Counts optional fields the same way; the array value costs nine bytes per element.
         */
        static void marshal(DataOutputStream os, DoubleArraySample value) throws IOException
        {
            int length = 0x6;
            if (value.unit != null) {
                length += 0x2;
            }
            if (value.format_hint != null) {
                length += 0x2;
            }
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value[]
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
            if (value.unit != null) {
                // tag for field unit
                os.writeByte(0x12);
                os.writeByte(0xbd);
                os.writeByte(0xeb);
                marshal(os, value.unit);
            }
            if (value.format_hint != null) {
                // tag for field format_hint
                os.writeByte(0x12);
                os.writeByte(0x7e);
                os.writeByte(0xc2);
                marshal(os, value.format_hint.shortValue());
            }
        }

        /**
         * Shares its tags with DoubleSample; only the message id told Reply.unmarshal which
         * decoder to call.
         */
        static DoubleArraySample unmarshal_DoubleArraySample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            DoubleArraySample result = new DoubleArraySample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_double_array(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                case (short) 0xbdeb: // -16917
                    result.unit = unmarshal_string(is);
                    break;

                case 0x7ec2: // 32450
                    result.format_hint = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Unlike the numeric samples, StringSample has no unit or format_hint, so the length is
         * always 6.
         */
        static void marshal(DataOutputStream os, StringSample value) throws IOException
        {
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            // The value must be non-null; it is encoded with ISO-8859-1.
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
        }

        /**
         * All three pairs are required, and any unit or format_hint tag is rejected as unknown.
         */
        static StringSample unmarshal_StringSample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            StringSample result = new StringSample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_string(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Fixed length 6, like the scalar string sample; the value is a counted array of strings.
         */
        static void marshal(DataOutputStream os, StringArraySample value) throws IOException
        {
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value[]
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
        }

        /**
         * Each string element is read with its own length, so one truncated element fails the
         * whole reply.
         */
        static StringArraySample unmarshal_StringArraySample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            StringArraySample result = new StringArraySample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_string_array(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * The value is a nested struct with its own length header, so the outer length stays 6
         * whatever attributes the status carries.
         */
        static void marshal(DataOutputStream os, BasicStatusSample value) throws IOException
        {
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
        }

        /**
         * unmarshal_BasicStatus consumes the whole nested struct, tags included, before the outer
         * loop reads the next outer tag.
         */
        static BasicStatusSample unmarshal_BasicStatusSample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            BasicStatusSample result = new BasicStatusSample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_BasicStatus(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Every element is a complete BasicStatus struct with its own length.
         */
        static void marshal(DataOutputStream os, BasicStatusArraySample value) throws IOException
        {
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value[]
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
        }

        /**
         * An element with no attributes decodes as a status with every attribute null.
         */
        static BasicStatusArraySample unmarshal_BasicStatusArraySample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            BasicStatusArraySample result = new BasicStatusArraySample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_BasicStatus_array(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * The nested alarm adds its own sixteen-entry struct under the single value tag; the outer
         * length still counts only three pairs.
         */
        static void marshal(DataOutputStream os, AnalogAlarmSample value) throws IOException
        {
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
        }

        /**
         * The inner tags never reach this switch, because unmarshal_AnalogAlarm reads the whole
         * nested struct before returning.
         */
        static AnalogAlarmSample unmarshal_AnalogAlarmSample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            AnalogAlarmSample result = new AnalogAlarmSample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_AnalogAlarm(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Each array element is a full analog alarm struct, so one element costs at least 16
         * tag-value entries.
         */
        static void marshal(DataOutputStream os, AnalogAlarmArraySample value) throws IOException
        {
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value[]
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
        }

        /**
         * A missing field in any one element fails the whole reply through that element's
         * cardinality check.
         */
        static AnalogAlarmArraySample unmarshal_AnalogAlarmArraySample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            AnalogAlarmArraySample result = new AnalogAlarmArraySample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_AnalogAlarm_array(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Same form as AnalogAlarmSample with a DigitalAlarm struct nested under tag 0xc160.
         */
        static void marshal(DataOutputStream os, DigitalAlarmSample value) throws IOException
        {
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
        }

        /**
         * If the bytes of an analog block sit here, the nested decoder throws at the first tag
         * unique to AnalogAlarm.
         */
        static DigitalAlarmSample unmarshal_DigitalAlarmSample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            DigitalAlarmSample result = new DigitalAlarmSample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_DigitalAlarm(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Each element is a full digital alarm struct preceded by the array count.
         */
        static void marshal(DataOutputStream os, DigitalAlarmArraySample value) throws IOException
        {
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value[]
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
        }

        /**
         * Decodes count digital alarm structs with the shared growth scheme.
         */
        static DigitalAlarmArraySample unmarshal_DigitalAlarmArraySample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            DigitalAlarmArraySample result = new DigitalAlarmArraySample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_DigitalAlarm_array(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * The control value is written as its enum ordinal in int16 form, so Reset goes out as
         * 0x11 0x00.
         */
        static void marshal(DataOutputStream os, BasicControlSample value) throws IOException
        {
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field value
            os.writeByte(0x12);
            os.writeByte(0xc1);
            os.writeByte(0x60);
            marshal(os, value.value);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
        }

        /**
         * unmarshal_BasicControl rejects codes outside the enum, failing the whole reply.
         */
        static BasicControlSample unmarshal_BasicControlSample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            BasicControlSample result = new BasicControlSample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xc160: // -16032
                    mandatoryFields.set(1);
                    result.value = unmarshal_BasicControl(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(2);
                    result.time = unmarshal_int64(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Five required pairs give length 10, written 0x51 0x0a. The message sits between the
         * error numbers and time, and the shared tags 0x1eab and 0x694b are reused for ref_id and
         * time.
         */
        static void marshal(DataOutputStream os, ErrorSample value) throws IOException
        {
            int length = 0xa;
            writeLength(os, 0x50, length);
            // tag for field ref_id
            os.writeByte(0x12);
            os.writeByte(0x1e);
            os.writeByte(0xab);
            marshal(os, value.ref_id);
            // tag for field facilityCode
            os.writeByte(0x12);
            os.writeByte(0xa9);
            os.writeByte(0x76);
            marshal(os, value.facilityCode);
            // tag for field errorNumber
            os.writeByte(0x12);
            os.writeByte(0x5f);
            os.writeByte(0x2f);
            marshal(os, value.errorNumber);
            // tag for field message
            os.writeByte(0x12);
            os.writeByte(0x31);
            os.writeByte(0x02);
            marshal(os, value.message);
            // tag for field time
            os.writeByte(0x12);
            os.writeByte(0x69);
            os.writeByte(0x4b);
            marshal(os, value.time);
        }

        /**
         * All five bits are needed. A reply with no message field is rejected, but a zero-length
         * message string is accepted.
         */
        static ErrorSample unmarshal_ErrorSample(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            ErrorSample result = new ErrorSample();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x1eab: // 7851
                    mandatoryFields.set(0);
                    result.ref_id = unmarshal_int64(is);
                    break;

                case (short) 0xa976: // -22154
                    mandatoryFields.set(1);
                    result.facilityCode = unmarshal_int32(is);
                    break;

                case 0x5f2f: // 24367
                    mandatoryFields.set(2);
                    result.errorNumber = unmarshal_int32(is);
                    break;

                case 0x3102: // 12546
                    mandatoryFields.set(3);
                    result.message = unmarshal_string(is);
                    break;

                case 0x694b: // 26955
                    mandatoryFields.set(4);
                    result.time = unmarshal_int64(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 5) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * One handle method per reply type; deliverTo in each subclass picks the overload.
         */
        public interface Receiver
        {
            /**
             * One overload per reply type, 23 in all. deliverTo in each subclass selects one
             * statically, so routing is type-safe and an implementer must provide every overload.
             */
            void handle(ServiceDiscovery value);
            void handle(OpenList value);
            void handle(BinarySample value);
            void handle(BooleanSample value);
            void handle(BooleanArraySample value);
            void handle(ShortSample value);
            void handle(ShortArraySample value);
            void handle(IntegerSample value);
            void handle(IntegerArraySample value);
            void handle(LongSample value);
            void handle(LongArraySample value);
            void handle(DoubleSample value);
            void handle(DoubleArraySample value);
            void handle(StringSample value);
            void handle(StringArraySample value);
            void handle(BasicStatusSample value);
            void handle(BasicStatusArraySample value);
            void handle(AnalogAlarmSample value);
            void handle(AnalogAlarmArraySample value);
            void handle(DigitalAlarmSample value);
            void handle(DigitalAlarmArraySample value);
            void handle(BasicControlSample value);
            void handle(ErrorSample value);
        }

        /** Call the appropriate method on {@code v} for this Reply. */
        abstract public void deliverTo(Receiver v);

        /**
         * Answer to a discovery probe; carries no data.
         */
        public static class ServiceDiscovery extends Reply
        {
            static final long serialVersionUID = -668231918L;
            /**
             * Selects handle(ServiceDiscovery); with no fields there is nothing else to pass
             * along.
             */
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                // The same preamble as every reply; the message id is 0x64a5, followed by the
                // empty body.
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                os.writeByte(0x64);
                os.writeByte(0xa5);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                // There are no fields, so any two ServiceDiscovery messages are equal.
                if (obj instanceof ServiceDiscovery) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // A constant hash is consistent with equals, which treats every instance alike.
                return 1933204086;
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply ServiceDiscovery {\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * Tells that the job has opened its list; carries no data.
         */
        public static class OpenList extends Reply
        {
            static final long serialVersionUID = 34804231L;
            /**
             * Selects handle(OpenList).
             */
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // Id bytes 0x1a 0x1d form 0x1a1d, which is 6685, the case in Reply.unmarshal.
                os.writeByte(0x1a);
                os.writeByte(0x1d);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                // With no fields, equality is just a type test.
                if (obj instanceof OpenList) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Fixed hash, for the same reason as ServiceDiscovery: all instances are equal.
                return 1553309245;
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply OpenList {\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * Carries a raw byte payload together with ref_id and time, all three required on the
         * wire.
         */
        public static class BinarySample extends Reply
        {
            static final long serialVersionUID = 2005038897L;
            public long ref_id = 0;
            /**
             * Defaults to an empty array, so a new sample encodes as a zero-length binary instead
             * of failing on null.
             */
            public byte[] value = new byte[0];
            public long time = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0x0b 0x7e form message id 2942.
                os.writeByte(0x0b);
                os.writeByte(0x7e);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof BinarySample) {
                    BinarySample other = (BinarySample)obj;
                    // value goes to the DAQData.equals(byte[],byte[]) overload, chosen at compile
                    // time, so the payloads are compared by content.
                    return (ref_id == other.ref_id) && DAQData.equals(value, other.value) && (time == other.time);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Arrays.hashCode hashes the bytes themselves, matching the content comparison in
                // equals.
                return
                    Long.hashCode(ref_id) +
                    Arrays.hashCode(value) +
                    Long.hashCode(time);
            }

            @Override
            public String toString()
            {
                // Prints only the payload length, as binary[n], and never the bytes.
                final StringBuilder sb = new StringBuilder("reply BinarySample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    binary value = ");
                if (value != null) {
                    sb.append("binary[");
                    sb.append(value.length);
                    sb.append("]");
                } else {
                    sb.append("null");
                }
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * A single boolean reading with the usual ref_id and time.
         */
        public static class BooleanSample extends Reply
        {
            static final long serialVersionUID = 2109023377L;
            public long ref_id = 0;
            public boolean value = false;
            public long time = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0xea 0x16 form 0xea16, which is -5610 as a short.
                os.writeByte(0xea);
                os.writeByte(0x16);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof BooleanSample) {
                    BooleanSample other = (BooleanSample)obj;
                    // Compares all three fields as primitives.
                    return (ref_id == other.ref_id) && (value == other.value) && (time == other.time);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Boolean.hashCode adds 1231 or 1237, so a true and a false sample with the same
                // ref_id and time hash differently.
                return
                    Long.hashCode(ref_id) +
                    Boolean.hashCode(value) +
                    Long.hashCode(time);
            }

            @Override
            public String toString()
            {
                // Prints the value as true or false.
                final StringBuilder sb = new StringBuilder("reply BooleanSample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    bool value = ");
                sb.append(value);
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * A boolean array reading, encoded one byte per element.
         */
        public static class BooleanArraySample extends Reply
        {
            static final long serialVersionUID = 206766518L;
            public long ref_id = 0;
            public boolean[] value = new boolean[0];
            public long time = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0xc1 0x3b form 0xc13b, which is -16069.
                os.writeByte(0xc1);
                os.writeByte(0x3b);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof BooleanArraySample) {
                    BooleanArraySample other = (BooleanArraySample)obj;
                    // Arrays.equals compares the boolean arrays element by element; two null
                    // arrays count as equal.
                    return (ref_id == other.ref_id) && Arrays.equals(value, other.value) && (time == other.time);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    Arrays.hashCode(value) +
                    Long.hashCode(time);
            }

            @Override
            public String toString()
            {
                // Prints only the element count, as bool[n], keeping log lines short for large
                // arrays.
                final StringBuilder sb = new StringBuilder("reply BooleanArraySample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    bool value[] = ");
                if (value != null) {
                    sb.append("bool[");
                    sb.append(value.length);
                    sb.append("]");
                } else {
                    sb.append("null");
                }
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * An int16 reading with an optional unit and format hint.
         */
        public static class ShortSample extends Reply
        {
            static final long serialVersionUID = 567365944L;
            public long ref_id = 0;
            public short value = 0;
            public long time = 0;
            /**
             * null means the field is left off the wire, and decoding leaves it null when it is
             * absent.
             */
            public String unit = null;
            public Short format_hint = null;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0x25 0x2e form 0x252e, which is 9518.
                os.writeByte(0x25);
                os.writeByte(0x2e);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof ShortSample) {
                    ShortSample other = (ShortSample)obj;
                    // unit and format_hint go through the null-tolerant equals, so absent only
                    // matches absent.
                    return (ref_id == other.ref_id) && (value == other.value) && (time == other.time) && DAQData.equals(unit, other.unit) && DAQData.equals(format_hint, other.format_hint);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // An absent unit or hint adds 0; a present hint adds its short value through
                // Short.hashCode.
                return
                    Long.hashCode(ref_id) +
                    Short.hashCode(value) +
                    Long.hashCode(time) +
                    (unit != null ? unit.hashCode() : 0) +
                    (format_hint != null ? format_hint.hashCode() : 0);
            }

            @Override
            public String toString()
            {
                // The unit is quoted only when present, so an absent unit prints as a bare null
                // and can be told apart from a unit literally spelled null.
                final StringBuilder sb = new StringBuilder("reply ShortSample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    int16 value = ");
                sb.append(value);
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("    optional string unit = ");
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(unit);
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(";\n");
                sb.append("    optional int16 format_hint = ");
                sb.append(format_hint);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * An int16 array reading with the same optional unit and hint.
         */
        public static class ShortArraySample extends Reply
        {
            static final long serialVersionUID = -1191997016L;
            public long ref_id = 0;
            public short[] value = new short[0];
            public long time = 0;
            public String unit = null;
            public Short format_hint = null;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0xa3 0x4a form 0xa34a, which is -23734.
                os.writeByte(0xa3);
                os.writeByte(0x4a);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof ShortArraySample) {
                    ShortArraySample other = (ShortArraySample)obj;
                    // Arrays.equals on short[] compares the elements in order.
                    return (ref_id == other.ref_id) && Arrays.equals(value, other.value) && (time == other.time) && DAQData.equals(unit, other.unit) && DAQData.equals(format_hint, other.format_hint);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    Arrays.hashCode(value) +
                    Long.hashCode(time) +
                    (unit != null ? unit.hashCode() : 0) +
                    (format_hint != null ? format_hint.hashCode() : 0);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply ShortArraySample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    int16 value[] = ");
                // Prints the element count as int16[n] rather than the values.
                if (value != null) {
                    sb.append("int16[");
                    sb.append(value.length);
                    sb.append("]");
                } else {
                    sb.append("null");
                }
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("    optional string unit = ");
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(unit);
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(";\n");
                sb.append("    optional int16 format_hint = ");
                sb.append(format_hint);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * An int32 reading with an optional unit and format hint.
         */
        public static class IntegerSample extends Reply
        {
            static final long serialVersionUID = 900474051L;
            public long ref_id = 0;
            public int value = 0;
            public long time = 0;
            public String unit = null;
            public Short format_hint = null;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0xbe 0x16 form 0xbe16, which is -16874.
                os.writeByte(0xbe);
                os.writeByte(0x16);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof IntegerSample) {
                    IntegerSample other = (IntegerSample)obj;
                    // Compares the primitives directly and the optional fields null-tolerantly.
                    return (ref_id == other.ref_id) && (value == other.value) && (time == other.time) && DAQData.equals(unit, other.unit) && DAQData.equals(format_hint, other.format_hint);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    Integer.hashCode(value) +
                    Long.hashCode(time) +
                    (unit != null ? unit.hashCode() : 0) +
                    (format_hint != null ? format_hint.hashCode() : 0);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply IntegerSample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    int32 value = ");
                sb.append(value);
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("    optional string unit = ");
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(unit);
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(";\n");
                sb.append("    optional int16 format_hint = ");
                sb.append(format_hint);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * An int32 array reading.
         */
        public static class IntegerArraySample extends Reply
        {
            static final long serialVersionUID = -1897641896L;
            public long ref_id = 0;
            public int[] value = new int[0];
            public long time = 0;
            public String unit = null;
            public Short format_hint = null;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0x83 0x59 form 0x8359, which is -31911.
                os.writeByte(0x83);
                os.writeByte(0x59);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof IntegerArraySample) {
                    IntegerArraySample other = (IntegerArraySample)obj;
                    // Element-wise comparison through Arrays.equals on int[].
                    return (ref_id == other.ref_id) && Arrays.equals(value, other.value) && (time == other.time) && DAQData.equals(unit, other.unit) && DAQData.equals(format_hint, other.format_hint);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    Arrays.hashCode(value) +
                    Long.hashCode(time) +
                    (unit != null ? unit.hashCode() : 0) +
                    (format_hint != null ? format_hint.hashCode() : 0);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply IntegerArraySample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    int32 value[] = ");
                if (value != null) {
                    sb.append("int32[");
                    sb.append(value.length);
                    sb.append("]");
                } else {
                    sb.append("null");
                }
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("    optional string unit = ");
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(unit);
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(";\n");
                sb.append("    optional int16 format_hint = ");
                sb.append(format_hint);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * An int64 reading with an optional unit and format hint.
         */
        public static class LongSample extends Reply
        {
            static final long serialVersionUID = 1962766702L;
            public long ref_id = 0;
            public long value = 0;
            public long time = 0;
            public String unit = null;
            public Short format_hint = null;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0xeb 0x51 form 0xeb51, which is -5295.
                os.writeByte(0xeb);
                os.writeByte(0x51);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof LongSample) {
                    LongSample other = (LongSample)obj;
                    return (ref_id == other.ref_id) && (value == other.value) && (time == other.time) && DAQData.equals(unit, other.unit) && DAQData.equals(format_hint, other.format_hint);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Long.hashCode folds the high and low halves of the long, so values differing
                // only in their high bits still hash differently.
                return
                    Long.hashCode(ref_id) +
                    Long.hashCode(value) +
                    Long.hashCode(time) +
                    (unit != null ? unit.hashCode() : 0) +
                    (format_hint != null ? format_hint.hashCode() : 0);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply LongSample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    int64 value = ");
                sb.append(value);
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("    optional string unit = ");
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(unit);
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(";\n");
                sb.append("    optional int16 format_hint = ");
                sb.append(format_hint);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * An int64 array reading.
         */
        public static class LongArraySample extends Reply
        {
            static final long serialVersionUID = -1082981865L;
            public long ref_id = 0;
            public long[] value = new long[0];
            public long time = 0;
            public String unit = null;
            public Short format_hint = null;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0x1c 0x34 form 0x1c34, which is 7220.
                os.writeByte(0x1c);
                os.writeByte(0x34);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof LongArraySample) {
                    LongArraySample other = (LongArraySample)obj;
                    return (ref_id == other.ref_id) && Arrays.equals(value, other.value) && (time == other.time) && DAQData.equals(unit, other.unit) && DAQData.equals(format_hint, other.format_hint);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    Arrays.hashCode(value) +
                    Long.hashCode(time) +
                    (unit != null ? unit.hashCode() : 0) +
                    (format_hint != null ? format_hint.hashCode() : 0);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply LongArraySample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    int64 value[] = ");
                if (value != null) {
                    sb.append("int64[");
                    sb.append(value.length);
                    sb.append("]");
                } else {
                    sb.append("null");
                }
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("    optional string unit = ");
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(unit);
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(";\n");
                sb.append("    optional int16 format_hint = ");
                sb.append(format_hint);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * A double reading with an optional unit and format hint.
         */
        public static class DoubleSample extends Reply
        {
            static final long serialVersionUID = -951775395L;
            public long ref_id = 0;
            public double value = 0.0;
            public long time = 0;
            public String unit = null;
            public Short format_hint = null;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0x05 0xfe form 0x05fe, which is 1534.
                os.writeByte(0x05);
                os.writeByte(0xfe);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof DoubleSample) {
                    DoubleSample other = (DoubleSample)obj;
                    return (ref_id == other.ref_id) && (value == other.value) && (time == other.time) && DAQData.equals(unit, other.unit) && DAQData.equals(format_hint, other.format_hint);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Double.hashCode hashes the raw IEEE bits of the value.
                return
                    Long.hashCode(ref_id) +
                    Double.hashCode(value) +
                    Long.hashCode(time) +
                    (unit != null ? unit.hashCode() : 0) +
                    (format_hint != null ? format_hint.hashCode() : 0);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply DoubleSample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    double value = ");
                sb.append(value);
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("    optional string unit = ");
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(unit);
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(";\n");
                sb.append("    optional int16 format_hint = ");
                sb.append(format_hint);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * A double array reading.
         */
        public static class DoubleArraySample extends Reply
        {
            static final long serialVersionUID = 1813483141L;
            public long ref_id = 0;
            public double[] value = new double[0];
            public long time = 0;
            public String unit = null;
            public Short format_hint = null;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0xee 0x72 form 0xee72, which is -4494.
                os.writeByte(0xee);
                os.writeByte(0x72);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof DoubleArraySample) {
                    DoubleArraySample other = (DoubleArraySample)obj;
                    // Arrays.equals on double[] compares the bit patterns of the elements, so NaN
                    // elements match each other and 0.0 differs from -0.0.
                    return (ref_id == other.ref_id) && Arrays.equals(value, other.value) && (time == other.time) && DAQData.equals(unit, other.unit) && DAQData.equals(format_hint, other.format_hint);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    Arrays.hashCode(value) +
                    Long.hashCode(time) +
                    (unit != null ? unit.hashCode() : 0) +
                    (format_hint != null ? format_hint.hashCode() : 0);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply DoubleArraySample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    double value[] = ");
                if (value != null) {
                    sb.append("double[");
                    sb.append(value.length);
                    sb.append("]");
                } else {
                    sb.append("null");
                }
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("    optional string unit = ");
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(unit);
                if (unit != null) {
                    sb.append('\"');
                }
                sb.append(";\n");
                sb.append("    optional int16 format_hint = ");
                sb.append(format_hint);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * A string reading; it has no unit or format hint.
         */
        public static class StringSample extends Reply
        {
            static final long serialVersionUID = 610311686L;
            public long ref_id = 0;
            /**
             * Starts non-null, so encoding a freshly built sample does not throw in
             * charSet.encode.
             */
            public String value = "";
            public long time = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0x46 0xa7 form 0x46a7, which is 18087.
                os.writeByte(0x46);
                os.writeByte(0xa7);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof StringSample) {
                    StringSample other = (StringSample)obj;
                    // String.equals through the null-tolerant helper, so comparison is
                    // case-sensitive and exact.
                    return (ref_id == other.ref_id) && DAQData.equals(value, other.value) && (time == other.time);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    (value != null ? value.hashCode() : 0) +
                    Long.hashCode(time);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply StringSample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    string value = ");
                // Quotes the value only when it is non-null, in the same way the optional unit is
                // printed.
                if (value != null) {
                    sb.append('\"');
                }
                sb.append(value);
                if (value != null) {
                    sb.append('\"');
                }
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * A string array reading.
         */
        public static class StringArraySample extends Reply
        {
            static final long serialVersionUID = 1994933037L;
            public long ref_id = 0;
            public String[] value = new String[0];
            public long time = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0xce 0x70 form 0xce70, which is -12688.
                os.writeByte(0xce);
                os.writeByte(0x70);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof StringArraySample) {
                    StringArraySample other = (StringArraySample)obj;
                    // Resolves to the Object[] overload, which compares the strings in order with
                    // their equals.
                    return (ref_id == other.ref_id) && DAQData.equals(value, other.value) && (time == other.time);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    Arrays.hashCode(value) +
                    Long.hashCode(time);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply StringArraySample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    string value[] = ");
                // Prints every string through Arrays.toString, without quotes.
                sb.append(value != null ? Arrays.toString(value) : "null");
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * A single BasicStatus reading.
         */
        public static class BasicStatusSample extends Reply
        {
            static final long serialVersionUID = 1148126155L;
            public long ref_id = 0;
            /**
             * A fresh BasicStatus has every attribute null, so a new sample's value encodes as the
             * empty struct 0x51 0x00.
             */
            public BasicStatus value = new BasicStatus();
            public long time = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0x73 0xc3 form 0x73c3, which is 29635.
                os.writeByte(0x73);
                os.writeByte(0xc3);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof BasicStatusSample) {
                    BasicStatusSample other = (BasicStatusSample)obj;
                    // Delegates to BasicStatus.equals, which compares the attributes one by one.
                    return (ref_id == other.ref_id) && DAQData.equals(value, other.value) && (time == other.time);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    (value != null ? value.hashCode() : 0) +
                    Long.hashCode(time);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply BasicStatusSample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    BasicStatus value = ");
                // Appends the nested status's own multi-line text, so the output spans several
                // lines inside this one.
                sb.append(value);
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * An array of BasicStatus readings.
         */
        public static class BasicStatusArraySample extends Reply
        {
            static final long serialVersionUID = -1213495779L;
            public long ref_id = 0;
            public BasicStatus[] value = new BasicStatus[0];
            public long time = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0x9f 0xac form 0x9fac, which is -24660.
                os.writeByte(0x9f);
                os.writeByte(0xac);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof BasicStatusArraySample) {
                    BasicStatusArraySample other = (BasicStatusArraySample)obj;
                    // Object[] comparison, which calls BasicStatus.equals for each pair of
                    // elements.
                    return (ref_id == other.ref_id) && DAQData.equals(value, other.value) && (time == other.time);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    Arrays.hashCode(value) +
                    Long.hashCode(time);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply BasicStatusArraySample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    BasicStatus value[] = ");
                sb.append(value != null ? Arrays.toString(value) : "null");
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * A single analog alarm block reading.
         */
        public static class AnalogAlarmSample extends Reply
        {
            static final long serialVersionUID = 929022319L;
            public long ref_id = 0;
            /**
             * Starts as an all-zero block; encoding it still writes all eight fields, because none
             * of them is optional.
             */
            public AnalogAlarm value = new AnalogAlarm();
            public long time = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0x5a 0x61 form 0x5a61, which is 23137.
                os.writeByte(0x5a);
                os.writeByte(0x61);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof AnalogAlarmSample) {
                    AnalogAlarmSample other = (AnalogAlarmSample)obj;
                    // Delegates to AnalogAlarm.equals for the nested block.
                    return (ref_id == other.ref_id) && DAQData.equals(value, other.value) && (time == other.time);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    (value != null ? value.hashCode() : 0) +
                    Long.hashCode(time);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply AnalogAlarmSample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    AnalogAlarm value = ");
                sb.append(value);
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * An array of analog alarm block readings.
         */
        public static class AnalogAlarmArraySample extends Reply
        {
            static final long serialVersionUID = 1379624403L;
            public long ref_id = 0;
            public AnalogAlarm[] value = new AnalogAlarm[0];
            public long time = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0xa0 0xd4 form 0xa0d4, which is -24364.
                os.writeByte(0xa0);
                os.writeByte(0xd4);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof AnalogAlarmArraySample) {
                    AnalogAlarmArraySample other = (AnalogAlarmArraySample)obj;
                    return (ref_id == other.ref_id) && DAQData.equals(value, other.value) && (time == other.time);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    Arrays.hashCode(value) +
                    Long.hashCode(time);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply AnalogAlarmArraySample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    AnalogAlarm value[] = ");
                // Arrays.toString calls each block's toString, so each element prints as a full
                // multi-line struct.
                sb.append(value != null ? Arrays.toString(value) : "null");
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * A single digital alarm block reading.
         */
        public static class DigitalAlarmSample extends Reply
        {
            static final long serialVersionUID = -931785555L;
            public long ref_id = 0;
            public DigitalAlarm value = new DigitalAlarm();
            public long time = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0x60 0xa4 form 0x60a4, which is 24740.
                os.writeByte(0x60);
                os.writeByte(0xa4);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof DigitalAlarmSample) {
                    DigitalAlarmSample other = (DigitalAlarmSample)obj;
                    // Delegates to DigitalAlarm.equals, which compares all eight fields.
                    return (ref_id == other.ref_id) && DAQData.equals(value, other.value) && (time == other.time);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    (value != null ? value.hashCode() : 0) +
                    Long.hashCode(time);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply DigitalAlarmSample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    DigitalAlarm value = ");
                sb.append(value);
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * An array of digital alarm block readings.
         */
        public static class DigitalAlarmArraySample extends Reply
        {
            static final long serialVersionUID = -1043402013L;
            public long ref_id = 0;
            public DigitalAlarm[] value = new DigitalAlarm[0];
            public long time = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0x99 0xeb form 0x99eb, which is -26133.
                os.writeByte(0x99);
                os.writeByte(0xeb);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof DigitalAlarmArraySample) {
                    DigitalAlarmArraySample other = (DigitalAlarmArraySample)obj;
                    return (ref_id == other.ref_id) && DAQData.equals(value, other.value) && (time == other.time);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    Arrays.hashCode(value) +
                    Long.hashCode(time);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply DigitalAlarmArraySample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    DigitalAlarm value[] = ");
                sb.append(value != null ? Arrays.toString(value) : "null");
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * A single BasicControl value reading.
         */
        public static class BasicControlSample extends Reply
        {
            static final long serialVersionUID = 1812090987L;
            public long ref_id = 0;
            /**
             * Defaults to the first constant, Reset, which is code 0 on the wire.
             */
            public BasicControl value = BasicControl.values()[0];
            public long time = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0x69 0xb2 form 0x69b2, which is 27058.
                os.writeByte(0x69);
                os.writeByte(0xb2);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof BasicControlSample) {
                    BasicControlSample other = (BasicControlSample)obj;
                    // Enum constants are singletons, so this null-tolerant equals amounts to an
                    // identity comparison.
                    return (ref_id == other.ref_id) && DAQData.equals(value, other.value) && (time == other.time);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    (value != null ? value.hashCode() : 0) +
                    Long.hashCode(time);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply BasicControlSample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    BasicControl value = ");
                // Prints the constant's name, such as Reset, not its numeric code.
                sb.append(value);
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * An error in place of a sample: the ACNET facility code and error number and a message.
         */
        public static class ErrorSample extends Reply
        {
            static final long serialVersionUID = -1200948142L;
            /**
             * ref_id and time use the same tags as in every sample reply, so the error takes the
             * place of a sample for that ref_id.
             */
            public long ref_id = 0;
            public int facilityCode = 0;
            public int errorNumber = 0;
            public String message = "";
            public long time = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0xfd 0xff form 0xfdff, which is -513.
                os.writeByte(0xfd);
                os.writeByte(0xff);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof ErrorSample) {
                    ErrorSample other = (ErrorSample)obj;
                    // All five fields take part; the message string is compared null-tolerantly.
                    return (ref_id == other.ref_id) && (facilityCode == other.facilityCode) && (errorNumber == other.errorNumber) && DAQData.equals(message, other.message) && (time == other.time);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Long.hashCode(ref_id) +
                    Integer.hashCode(facilityCode) +
                    Integer.hashCode(errorNumber) +
                    (message != null ? message.hashCode() : 0) +
                    Long.hashCode(time);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply ErrorSample {\n");
                sb.append("    int64 ref_id = ");
                sb.append(ref_id);
                sb.append(";\n");
                sb.append("    int32 facilityCode = ");
                sb.append(facilityCode);
                sb.append(";\n");
                sb.append("    int32 errorNumber = ");
                sb.append(errorNumber);
                sb.append(";\n");
                sb.append("    string message = ");
                if (message != null) {
                    sb.append('\"');
                }
                sb.append(message);
                if (message != null) {
                    sb.append('\"');
                }
                sb.append(";\n");
                sb.append("    int64 time = ");
                sb.append(time);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

    }


    /**
     * Writes a signed integer as one header byte followed by the fewest big-endian bytes that hold
     * it in two's complement. The high nibble of the header is the type tag and the low nibble is
     * the byte count, from 1 to 8.
     */
    static final void writeInt(DataOutputStream os, int tag, long bits) throws IOException
    {
        // Only the high nibble of tag is kept, so the byte count can be added into the low nibble.
        tag &= 0xf0;
        int bytes = 8;
        // Starts at eight bytes and steps down while the value still fits in one byte fewer. For
        // 300 the loop stops at two bytes because 300 exceeds 127, the one-byte maximum; 0 and -1
        // fall all the way to one byte.
        while (bytes > 1) {
            // low and high bound the signed range of bytes-1 bytes; at bytes = 2 they are -128 and
            // 127.
            final long low = -(1L << (8 * (bytes - 1) - 1));
            final long high = (1L << (8 * (bytes - 1) - 1)) - 1;
            if (bits < low || bits > high) {
                break;
            }
            --bytes;
        }
        // The tag plus the count: 0x10 + 2 = 0x12 for 300, and 0x50 + 1 = 0x51 for a struct length
        // of 3.
        os.writeByte(tag + bytes);
        for (int i = bytes - 1; i >= 0; --i) {
            // writeByte keeps the low eight bits, so shifting right by 8*i emits the bytes most
            // significant first; 300 gives 0x01 then 0x2c.
            os.writeByte((int)(bits >> (8 * i)));
        }
    }

    /**
     * Reverses writeInt. The high nibble of the header must equal the tag's high nibble, and the
     * low nibble must be 1 to 8.
     */
    static final long readInt(DataInputStream is, int tag) throws IOException
    {
        // The header is read signed, but masking with 0xf and 0xf0 recovers both nibbles whatever
        // its sign.
        byte h = is.readByte();
        int bytes = h & 0xf;
        tag &= 0xf0;
        // A header with the wrong type nibble, or a count of 0 or above 8, is rejected. This is
        // how a value of the wrong kind, such as a 0x4 string header where an integer belongs, is
        // caught.
        if ((h & 0xf0) == tag && bytes > 0x0 && bytes <= 0x8) {
            // The first byte is read signed so the result is sign-extended, and later bytes are
            // masked to 0..255 and shifted in. The bytes 0x12 0xff 0x38 give -1, then -256 + 56 =
            // -200.
            long bits = is.readByte();
            for (int i = 1; i < bytes; ++i) {
                bits = (bits << 8) + (is.readByte() & 0xff);
            }
            return bits;
        } else {
            throw new IOException("invalid integer for protocol");
        }
    }

    /**
     * Reads a length or element count, which must lie in 0..Integer.MAX_VALUE.
     */
    static final int readLength(DataInputStream is, int tag) throws IOException
    {
        // readInt can return any 64-bit value, so a negative length, or one above
        // Integer.MAX_VALUE, fails here instead of wrapping in the int cast.
        long length = readInt(is, tag);
        if (length >= 0x0L && length <= 0x7fffffffL) {
            return (int)length;
        } else {
            throw new IOException("invalid length value for protocol");
        }
    }

    /**
     * Caps the first allocation for a count read from a stream at 0x400 elements, so a large
     * declared count reserves no memory before its data has arrived.
     */
    private static int initialSize(int count)
    {
        // A count of 0 gives an empty array, which the callers return as is, because their loops
        // do not run.
        return Math.min(count, 0x400);
    }

    /**
     * Doubles the current size but never past count. The long arithmetic keeps 2*size from
     * overflowing when size exceeds 2^30. With size 1024 and count 1500 it returns 1500.
     */
    private static int grownSize(int size, int count)
    {
        return (int)Math.min((long)count, 2L * size);
    }

    static void writeLength(DataOutputStream os, int tag, int length) throws IOException
    {
        // Rejects a negative length before anything is written, so such a count never reaches the
        // stream, where readLength would refuse it.
        if (length >= 0) {
            writeInt(os, tag, length);
        } else {
            throw new IOException("invalid length value for protocol");
        }
    }

    static void marshal(DataOutputStream os, boolean value) throws IOException
    {
        // A bool is one byte, 0x71 or 0x70, with nothing after it.
        os.writeByte(value ? 0x71 : 0x70);
    }

    static void marshal(DataOutputStream os, short value) throws IOException
    {
        // int16, int32 and int64 all share type 0x10. The wire form carries no width, so the
        // reader's range check decides what fits.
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
     * A double always takes nine bytes: the header 0x28 and the IEEE 754 bits, big-endian.
     */
    static void marshal(DataOutputStream os, double value) throws IOException
    {
        os.writeByte(0x28);
        os.writeLong(Double.doubleToLongBits(value));
    }

    static void marshal(DataOutputStream os, byte[] array) throws IOException // packed byte array
    {
        // The bytes follow one length header as a block, so a 5-byte array costs 7 bytes on the
        // wire: 0x31, 0x05 and the data.
        writeLength(os, 0x30, array.length);
        os.write(array);
    }

    static void marshal(DataOutputStream os, String value) throws IOException
    {
        // Charset.encode replaces characters that ISO-8859-1 cannot map with the charset's
        // replacement byte rather than failing. The length written is the byte count, which equals
        // the char count for this charset.
        ByteBuffer b = charSet.encode(value);
        // remaining() is taken before the bytes are copied out, because get() advances the buffer.
        int length = b.remaining();
        writeLength(os, 0x40, length);
        byte[] array = new byte[length];
        b.get(array);
        os.write(array);
    }

    static boolean unmarshal_bool(DataInputStream is) throws IOException
    {
        // Only the exact bytes 0x70 and 0x71 are accepted. readByte throws EOFException if the
        // stream has ended.
        byte b = is.readByte();
        if (b == 0x70) {
            return false;
        } else if (b == 0x71) {
            return true;
        } else {
            throw new IOException("invalid bool value in message");
        }
    }

    static short unmarshal_int16(DataInputStream is) throws IOException
    {
        // readInt accepts up to eight bytes, so this range check is what rejects a wider integer:
        // 0x13 0x01 0x00 0x00 decodes to 65536 and throws here.
        long value = readInt(is, 0x10);
        if (value >= -0x8000L && value <= 0x7fffL) {
            return (short)value;
        } else {
            throw new IOException("int16 value out of range");
        }
    }

    static int unmarshal_int32(DataInputStream is) throws IOException
    {
        long value = readInt(is, 0x10);
        // The lower bound 0xffffffff80000000L is -2^31 written as a long.
        if (value >= 0xffffffff80000000L && value <= 0x7fffffffL) {
            return (int)value;
        } else {
            throw new IOException("int32 value out of range");
        }
    }

    static long unmarshal_int64(DataInputStream is) throws IOException
    {
        // No range check is needed, because eight bytes, readInt's maximum, fills a long exactly.
        return readInt(is, 0x10);
    }

    static double unmarshal_double(DataInputStream is) throws IOException
    {
        // Only the exact byte 0x28 is accepted. readLong then takes eight bytes and throws
        // EOFException if the stream ends early.
        if (is.readByte() == 0x28) {
            return Double.longBitsToDouble(is.readLong());
        } else {
            throw new IOException("expecting tag for double");
        }
    }

    static byte[] unmarshal_binary(DataInputStream is) throws IOException // packed byte array
    {
        // read may return fewer bytes than asked, so the loop continues until length bytes are in.
        // The buffer starts at initialSize and grows only when full, so a claimed 5000 bytes reads
        // into 1024, then 2048, then 4096, then 5000 slots.
        int length = readLength(is, 0x30);
        byte[] array = new byte[initialSize(length)];
        int count = 0;
        while (count < length) {
            if (count == array.length) {
                array = Arrays.copyOf(array, grownSize(count, length));
            }
            int bytes = is.read(array, count, array.length - count);
            // -1 means the stream ended before the declared number of bytes arrived.
            if (bytes == -1) {
                throw new IOException("invalid binary length in message");
            }
            count += bytes;
        }
        return array;
    }

    static String unmarshal_string(DataInputStream is) throws IOException
    {
        // Same chunked read as unmarshal_binary, except that a type-0x40 header is required and
        // early end of stream throws EOFException.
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
        // ISO-8859-1 maps each byte to exactly one char, so every byte sequence decodes without
        // error.
        return charSet.decode(ByteBuffer.wrap(buf)).toString();
    }

    /**
     * Null-tolerant equality. Two nulls are equal, a null and a non-null are not.
     */
    static boolean equals(Object a, Object b)
    {
        // When a is non-null, a.equals(b) decides, including when b is null. The nested types here
        // return false for a null b through their instanceof checks.
        return (a == null && b == null) ? true : a != null ? a.equals(b) : false;
    }

    static boolean equals(byte[] a, byte[] b)
    {
        // This overload is chosen at compile time for byte[] arguments, so payloads compare by
        // content. The Object version would only compare array identity.
        return Arrays.equals(a, b);
    }

    static boolean equals(Object[] a, Object[] b)
    {
        // Arrays.equals on Object[] calls each element's equals, so arrays of BasicStatus or alarm
        // blocks compare field by field.
        return Arrays.equals(a, b);
    }

    /**
     * Reads a ByteBuffer as a stream, from its position on, moving the position as bytes are read.
     */
    private static final class ByteBufferInputStream extends InputStream
    {
        private final ByteBuffer buf;

        ByteBufferInputStream(ByteBuffer buf)
        {
            // Reads advance buf directly, so after Request.unmarshal or Reply.unmarshal the
            // position shows how much was consumed.
            this.buf = buf;
        }

        @Override
        public int read()
        {
            // Masks to 0..255 so that a 0xff byte is not mistaken for the end-of-stream value -1.
            return buf.hasRemaining() ? (buf.get() & 0xff) : -1;
        }

        @Override
        public int read(byte[] b, int off, int len)
        {
            // A zero-length read returns 0 even at the end of the buffer, as InputStream's
            // contract requires.
            if (len == 0) {
                return 0;
            }
            if (!buf.hasRemaining()) {
                return -1;
            }
            // Clamps to what remains so buf.get never throws BufferUnderflowException. Callers
            // such as DataInputStream.readFully loop until they have enough bytes.
            len = Math.min(len, buf.remaining());
            buf.get(b, off, len);
            return len;
        }
    }
}
