package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.BitSet;

/**
 ** The <code>DPM</code> class is an abstract base class to assist with the
 ** serialization of DPM protocol messages.  It provides utility functions
 ** for protocol message serialization.
 **/

public abstract class DPM
   implements Serializable
{

    /**
     ** A <code>DPM.Request</code> class is an abstract base class that
     ** represents one of the DPM Request commands.
     **/

    public static abstract class Request
         extends DPM
    {
        /**
         ** Returns the <code>DPM.Request</code> class representing a DPM
         ** protocol request unmarshalled from the specified stream.
         **
         ** @return  the <code>DPM.Request</code> class instance
         **
         ** @throws  IOException  if an I/O error occurs reading from the
         **                       stream or the protocol data is bad in
         **                       some way
         **/

        @SuppressWarnings("fallthrough")
        public static DPM.Request unmarshal(InputStream input)
            throws IOException
        {
            // Closing this wrapper would also close the caller's stream, so it is left open on
            // purpose.
            @SuppressWarnings("resource")
            DataInputStream stream = new DataInputStream(input);

            // read the SDD message header
            byte bytes[] = new byte[3];

            // A read that returns fewer than three bytes is treated as a bad header, even if more
            // data might arrive later.
            if (stream.read(bytes) != bytes.length) {
                throw new IOException("invalid SDD message format");
            } else if (!(new String(bytes)).equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }

            // Only version 2 is accepted. This is the byte right after the three header bytes.
            if (stream.readByte() != 2) {
                throw new IOException("invalid SDD version number");
            }

            // we expect a three element sequence:
            //
            //     {<protocol id>, <message code>, <command object>}

            int length = readLength(stream, 0x50);
            // The top-level value must be an array of exactly three elements: protocol id, message
            // code and command object.
            if (length != 3) {
                throw new IOException("invalid start of message for the 'DPM' protocol");
            }
            // The protocol id is checked before the message code, so a message for another
            // protocol that shares the header is rejected here.
            if (unmarshal_int32(stream) != (int)0xb13a703a) {
                throw new IOException("unknown protocol");
            }

            // determine the message type
            switch (unmarshal_int16(stream)) {
                // Codes are compared as signed 16-bit values, which is why codes with the top bit
                // set appear as negative constants. Any unlisted code rejects the whole message.
                case 0x081c:
                    return unmarshal_OpenList(stream);
                case 0x0061:
                    return unmarshal_AddToList(stream);
                case -0x3bad:
                    return unmarshal_Authenticate(stream);
                case 0x5362:
                    return unmarshal_EnableSettings(stream);
                case -0x0edf:
                    return unmarshal_RemoveFromList(stream);
                case -0x224b:
                    return unmarshal_StartList(stream);
                case -0x3cf7:
                    return unmarshal_ClearList(stream);
                case 0x53a9:
                    return unmarshal_StopList(stream);
                case -0x3988:
                    return unmarshal_ApplySettings(stream);
                case -0x2026:
                    return unmarshal_ServiceDiscovery(stream);
                default:
                    throw new IOException("invalid message for 'DPM' protocol");
            }
        }

        /**
         * Writes a map header with tag 0x50, one length byte and a count of 0.
         * unmarshal_ServiceDiscovery accepts only that empty map.
         */
        static void marshal(DataOutputStream stream, ServiceDiscovery message)
            throws IOException
        {
            stream.writeByte(0x51);
            stream.writeByte(0);
        }

        static void marshal(DataOutputStream stream, OpenList message)
            throws IOException
        {
            // The map count includes keys and values separately, so each field present adds 2.
            // With no location the output is an empty map.
            int _map_count = 0;

            // check optional fields
            if (message.location != null) {
                _map_count += 2;
            }

            writeLength(stream, 0x50, _map_count);
            if (message.location != null) {
                // These three bytes are the int16 encoding of the field key: 0x12 is tag 0x10 with
                // a two-byte width, then the key high byte first. Read back as a signed short,
                // 0x9de0 becomes -0x6220, the case in unmarshal_OpenList.
                stream.writeByte(0x12);
                stream.writeByte(0x9d);
                stream.writeByte(0xe0);
                marshal(stream, message.location);
            }
        }

        static void marshal(DataOutputStream stream, AddToList message)
            throws IOException
        {
            // write all required fields, no values
            stream.writeByte(0x51);
            // 6 means three required fields, each counted once for its key and once for its value.
            stream.writeByte(6);

            // encode each field

            // list_id
            stream.writeByte(0x12);
            // Read back as a signed short, 0xe820 is -0x17e0, the list_id case in the unmarshal
            // methods.
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);

            // ref_id
            stream.writeByte(0x12);
            stream.writeByte(0x1e);
            // The cast leaves the written byte unchanged, since writeByte keeps only the low 8
            // bits.
            stream.writeByte((byte)0xab);
            marshal(stream, message.ref_id);

            // drf_request
            stream.writeByte(0x12);
            stream.writeByte(0x63);
            stream.writeByte(0x24);
            marshal(stream, message.drf_request);
        }

        static void marshal(DataOutputStream stream, Authenticate message)
            throws IOException
        {
            // write all required fields, no values
            stream.writeByte(0x51);
            // 4 means two fields, list_id and token.
            stream.writeByte(4);

            // encode each field

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);

            // token
            stream.writeByte(0x12);
            stream.writeByte(0x8d);
            stream.writeByte(0xa1);
            marshal(stream, message.token);
        }

        static void marshal(DataOutputStream stream, EnableSettings message)
            throws IOException
        {
            // write all required fields, no values
            stream.writeByte(0x51);
            stream.writeByte(6);

            // encode each field

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);

            // MIC
            stream.writeByte(0x12);
            stream.writeByte(0x1f);
            stream.writeByte((byte)0xcd);
            marshal(stream, message.MIC);

            // message
            stream.writeByte(0x12);
            stream.writeByte(0x31);
            stream.writeByte(0x02);
            marshal(stream, message.message);
        }

        static void marshal(DataOutputStream stream, RemoveFromList message)
            throws IOException
        {
            // write all required fields, no values
            stream.writeByte(0x51);
            // 4 means two fields, list_id and ref_id.
            stream.writeByte(4);

            // encode each field

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);

            // ref_id
            stream.writeByte(0x12);
            stream.writeByte(0x1e);
            stream.writeByte((byte)0xab);
            marshal(stream, message.ref_id);
        }

        static void marshal(DataOutputStream stream, StartList message)
            throws IOException
        {
            // Starts at 2 for the required list_id. A model adds one more key/value pair.
            int _map_count = 2;

            // check optional fields
            if (message.model != null) {
                _map_count += 2;
            }

            // The header comes before the fields, so the count must be final here. The null test
            // on model must match the one below.
            writeLength(stream, 0x50, _map_count);

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);

            // This must use the same condition as the count above. If they differ, the reader sees
            // too many or too few entries.
            if (message.model != null) {
                stream.writeByte(0x12);
                stream.writeByte(0x5e);
                stream.writeByte(0x63);
                marshal(stream, message.model);
            }
        }

        static void marshal(DataOutputStream stream, ClearList message)
            throws IOException
        {
            // write all required fields, no values
            stream.writeByte(0x51);
            // 2 means list_id alone.
            stream.writeByte(2);

            // encode each field

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);
        }

        static void marshal(DataOutputStream stream, StopList message)
            throws IOException
        {
            // write all required fields, no values
            stream.writeByte(0x51);
            stream.writeByte(2);

            // encode each field

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);
        }

        static void marshal(DataOutputStream stream, ApplySettings message)
            throws IOException
        {
            // Starts at 4 for the two required fields, user_name and list_id.
            int _map_count = 4;

            // check optional fields
            if (message.raw_array != null) {
                _map_count += 2;
            }
            if (message.scaled_array != null) {
                _map_count += 2;
            }
            if (message.text_array != null) {
                _map_count += 2;
            }

            writeLength(stream, 0x50, _map_count);

            // user_name
            stream.writeByte(0x12);
            stream.writeByte(0x56);
            stream.writeByte(0x48);
            marshal(stream, message.user_name);

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);

            // Only a null array is left out. An empty array is still written and counted.
            if (message.raw_array != null) {
                stream.writeByte(0x12);
                stream.writeByte(0x03);
                stream.writeByte(0x01);
                marshal(stream, message.raw_array);
            }

            if (message.scaled_array != null) {
                stream.writeByte(0x12);
                stream.writeByte(0x63);
                stream.writeByte(0xce);
                marshal(stream, message.scaled_array);
            }

            if (message.text_array != null) {
                stream.writeByte(0x12);
                stream.writeByte(0xce);
                stream.writeByte(0x8f);
                marshal(stream, message.text_array);
            }
        }

        static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream stream)
            throws IOException
        {
            // ServiceDiscovery carries no fields, so only an empty map is valid.
            int length = readLength(stream, 0x50);
            if (length != 0) {
                throw new IOException("invalid message length");
            }

            return new ServiceDiscovery();
        }

        static OpenList unmarshal_OpenList(DataInputStream stream)
            throws IOException
        {
            int _map_count;

            // get the map length (doesn't have to be any particular value)
            _map_count = readLength(stream, 0x50);
            if (_map_count < 0) {
                throw new IOException("invalid array size");
            }

            // Create the object
            OpenList message = new OpenList();
            // unmarshal all the fields in the message
            for (int _loop = 0; _loop < _map_count; ++_loop) {
                // Each pass reads a key and its value. The extra ++_loop in every case makes the
                // loop advance by two entries, so an odd count still reads a full pair for the
                // last key.
                switch (unmarshal_int16(stream)) {
                    // Field "location" is Optional
                    case -0x6220:
                        // A repeated key overwrites the earlier value.
                        message.location = unmarshal_string(stream);
                        ++_loop;
                        break;
                    default:
                        // unknown field is an error
                        throw new IOException("unknown field in message");
                }
            }
            return message;
        }

        static AddToList unmarshal_AddToList(DataInputStream stream)
            throws IOException
        {
            int _map_count;

            // get the map length (doesn't have to be any particular value)
            _map_count = readLength(stream, 0x50);
            if (_map_count < 0) {
                throw new IOException("invalid array size");
            }

            // Create the object and track of the required fields
            BitSet _required = new BitSet(3);
            // Each required key sets its own bit, so a repeated key cannot stand in for a missing
            // one.
            AddToList message = new AddToList();
            // unmarshal all the fields in the message
            for (int _loop = 0; _loop < _map_count; ++_loop) {
                switch (unmarshal_int16(stream)) {
                    // Field "list_id" is Required
                    case -0x17e0:
                        _required.set(0);
                        message.list_id = unmarshal_int32(stream);
                        ++_loop;
                        break;
                    // Field "ref_id" is Required
                    case 0x1eab:
                        _required.set(1);
                        message.ref_id = unmarshal_int64(stream);
                        ++_loop;
                        break;
                    // Field "drf_request" is Required
                    case 0x6324:
                        _required.set(2);
                        message.drf_request = unmarshal_string(stream);
                        ++_loop;
                        break;
                    default:
                        // unknown field in message
                        throw new IOException("unknown field in message");
                }
            }
            // Check that all the required fields were present.
            if (_required.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }

        static Authenticate unmarshal_Authenticate(DataInputStream stream)
            throws IOException
        {
            int _map_count;

            // get the map length (doesn't have to be any particular value)
            _map_count = readLength(stream, 0x50);
            if (_map_count < 0) {
                throw new IOException("invalid array size");
            }

            // Create the object and track of the required fields
            BitSet _required = new BitSet(2);
            Authenticate message = new Authenticate();
            // unmarshal all the fields in the message
            for (int _loop = 0; _loop < _map_count; ++_loop) {
                switch (unmarshal_int16(stream)) {
                    // Field "list_id" is Required
                    case -0x17e0:
                        _required.set(0);
                        message.list_id = unmarshal_int32(stream);
                        ++_loop;
                        break;
                    // Field "token" is Required
                    case -0x725f:
                        _required.set(1);
                        message.token = unmarshal_binary(stream);
                        ++_loop;
                        break;
                    default:
                        // unknown field in message
                        throw new IOException("unknown field in message");
                }
            }
            // Check that all the required fields were present.
            if (_required.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }

        static EnableSettings unmarshal_EnableSettings(DataInputStream stream)
            throws IOException
        {
            int _map_count;

            // get the map length (doesn't have to be any particular value)
            _map_count = readLength(stream, 0x50);
            if (_map_count < 0) {
                throw new IOException("invalid array size");
            }

            // Create the object and track of the required fields
            BitSet _required = new BitSet(3);
            EnableSettings message = new EnableSettings();
            // unmarshal all the fields in the message
            for (int _loop = 0; _loop < _map_count; ++_loop) {
                switch (unmarshal_int16(stream)) {
                    // Field "list_id" is Required
                    case -0x17e0:
                        _required.set(0);
                        message.list_id = unmarshal_int32(stream);
                        ++_loop;
                        break;
                    // Field "MIC" is Required
                    case 0x1fcd:
                        _required.set(1);
                        message.MIC = unmarshal_binary(stream);
                        ++_loop;
                        break;
                    // Field "message" is Required
                    case 0x3102:
                        _required.set(2);
                        message.message = unmarshal_binary(stream);
                        ++_loop;
                        break;
                    default:
                        // unknown field in message
                        throw new IOException("unknown field in message");
                }
            }
            // Check that all the required fields were present.
            if (_required.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }
    }

    private static final Charset charSet = Charset.forName("ISO-8859-1");

    /**
     * Arrays are written as a 0x50 header holding the element count, followed by the elements in
     * order. A null array fails on value.length.
     */
    static void marshal(ByteBuffer buffer, long[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (long v : value) {
            marshal(buffer, v);
        }
    }

    static void marshal(ByteBuffer buffer, double[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (double v : value) {
            marshal(buffer, v);
        }
    }

    static void marshal(ByteBuffer buffer, String[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (String v : value) {
            marshal(buffer, v);
        }
    }

    static void marshal(ByteBuffer buffer, RawSetting[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (RawSetting v : value) {
            marshal(buffer, v);
        }
    }

    static void marshal(ByteBuffer buffer, ScaledSetting[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (ScaledSetting v : value) {
            marshal(buffer, v);
        }
    }

    static void marshal(ByteBuffer buffer, TextSetting[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (TextSetting v : value) {
            marshal(buffer, v);
        }
    }

    static void marshal(ByteBuffer buffer, SettingStatus[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (SettingStatus v : value) {
            marshal(buffer, v);
        }
    }

    /**
     * This uses the same pair counting as the request decoders: the map count includes keys and
     * values.
     */
    static ScaledSetting unmarshal_ScaledSetting(ByteBuffer buffer)
        throws IOException
    {
        int _map_count = readLength(buffer, 0x50);
        if (_map_count < 0) {
            throw new IOException("invalid array size");
        }

        BitSet _required = new BitSet(2);
        ScaledSetting _o = new ScaledSetting();
        for (int ii = 0; ii < _map_count; ii += 2) {
            switch(unmarshal_int16(buffer)) {
                case 0x1eab:
                    _required.set(0);
                    _o.ref_id = unmarshal_int64(buffer);
                    break;
                case 0x7f38:
                    _required.set(1);
                    int _data_count = readLength(buffer, 0x50);
                    // Every element takes at least one byte, so a count larger than the remaining
                    // bytes is rejected before the array is allocated.
                    if (_data_count < 0 || _data_count > buffer.remaining()) {
                        throw new IOException("invalid array size");
                    }
                    _o.data = new double[_data_count];
                    for (int jj = 0; jj < _data_count; ++jj) {
                        _o.data[jj] = unmarshal_double(buffer);
                    }
                    break;
                default:
                    throw new IOException("unknown field in message");
            }
        }
        // Both ref_id and data must have appeared. Repeats count once.
        if (_required.cardinality() != 2) {
            throw new IOException("missing required field(s)");
        }
        return _o;
    }

    static TextSetting unmarshal_TextSetting(ByteBuffer buffer)
        throws IOException
    {
        int _map_count = readLength(buffer, 0x50);
        if (_map_count < 0) {
            throw new IOException("invalid array size");
        }

        BitSet _required = new BitSet(2);
        TextSetting _o = new TextSetting();
        for (int ii = 0; ii < _map_count; ii += 2) {
            switch(unmarshal_int16(buffer)) {
                case 0x1eab:
                    _required.set(0);
                    _o.ref_id = unmarshal_int64(buffer);
                    break;
                case 0x7f38:
                    _required.set(1);
                    int _data_count = readLength(buffer, 0x50);
                    if (_data_count < 0 || _data_count > buffer.remaining()) {
                        throw new IOException("invalid array size");
                    }
                    _o.data = new String[_data_count];
                    for (int jj = 0; jj < _data_count; ++jj) {
                        _o.data[jj] = unmarshal_string(buffer);
                    }
                    break;
                default:
                    throw new IOException("unknown field in message");
            }
        }
        if (_required.cardinality() != 2) {
            throw new IOException("missing required field(s)");
        }
        return _o;
    }

    static SettingStatus unmarshal_SettingStatus(ByteBuffer buffer)
        throws IOException
    {
        int _map_count = readLength(buffer, 0x50);
        if (_map_count < 0) {
            throw new IOException("invalid array size");
        }

        BitSet _required = new BitSet(2);
        SettingStatus _o = new SettingStatus();
        for (int ii = 0; ii < _map_count; ii += 2) {
            switch(unmarshal_int16(buffer)) {
                case 0x1eab:
                    _required.set(0);
                    _o.ref_id = unmarshal_int64(buffer);
                    break;
                case 0x4454:
                    _required.set(1);
                    _o.status = unmarshal_int16(buffer);
                    break;
                default:
                    throw new IOException("unknown field in message");
            }
        }
        if (_required.cardinality() != 2) {
            throw new IOException("missing required field(s)");
        }
        return _o;
    }

    /**
     * The tag's high nibble comes from mask and its low nibble is the payload size, 1 to 8 bytes.
     * The smallest signed width that fits is chosen. Example with mask 0x10: 300 is written as
     * 0x12 0x01 0x2c, and -1 as 0x11 0xff.
     */
    static final void writeInt(ByteBuffer out, int mask, long value)
        throws IOException
    {
        if (value >= -0x80L && value <= 0x7fL) {
            // encode a single byte integer value
            out.put((byte)((mask & 0xf0) | 0x01));
            out.put((byte)value);
        } else if (value >= -0x8000L && value <= 0x7fffL) {
            // encode a 16-bit integer value
            out.put((byte)((mask & 0xf0) | 0x02));
            out.putShort((short)value);
        } else if (value >= -0x800000L && value <= 0x7fffffL) {
            // encode a 24-bit integer value
            out.put((byte)((mask & 0xf0) | 0x03));
            // Odd widths write the extra high bytes first, then a short or int for the rest.
            // Example: 0x123456 becomes 0x13, 0x12, 0x34, 0x56.
            out.put((byte)(value >> 16));
            out.putShort((short)value);
        } else if (value >= -0x80000000L && value <= 0x7fffffffL) {
            // encode a 32-bit integer value
            out.put((byte)((mask & 0xf0) | 0x04));
            out.putInt((int)value);
        } else if (value >= -0x8000000000L && value <= 0x7fffffffffL) {
            // encode a 40-bit integer value
            out.put((byte)((mask & 0xf0) | 0x05));
            out.put((byte)(value >> 32));
            out.putInt((int)value);
        } else if (value >= -0x800000000000L && value <= 0x7fffffffffffL) {
            // encode a 48-bit integer value
            out.put((byte)((mask & 0xf0) | 0x06));
            out.put((byte)(value >> 40));
            out.put((byte)(value >> 32));
            out.putInt((int)value);
        } else if (value >= -0x80000000000000L && value <= 0x7fffffffffffffL) {
            // encode a 56-bit integer value
            out.put((byte)((mask & 0xf0) | 0x07));
            out.put((byte)(value >> 48));
            out.put((byte)(value >> 40));
            out.put((byte)(value >> 32));
            out.putInt((int)value);
        } else {
            // encode the full 64-bit integer value
            out.put((byte)((mask & 0xf0) | 0x08));
            out.putLong(value);
        }
    }

    /**
     * Reverses writeInt. The first payload byte is sign-extended and each later byte is added
     * unsigned. Example: 0x12 0xe8 0x20 gives -24, then -24*256+32 = -6112 = -0x17e0.
     */
    static final long readInt(ByteBuffer in, int mask)
        throws IOException
    {
        int   typecode = in.get(),
              tagmask  = typecode & 0xf,
              shift;

        // The type nibble must match the expected mask, and the width must be 1 to 8 bytes.
        if ((typecode & 0xf0) != (mask & 0xf0) ||
            tagmask  <= 0 || tagmask > 8) {
            throw new IOException("invalid integer tag for protocol");
        }

        long value = in.get();

        for (shift = 1; shift < tagmask; ++shift) {
            // Without the 0xff mask, a later byte of 0x80 or above would sign-extend and corrupt
            // the value.
            value = (value << 8) + (int)(in.get() & 0xff);
        }

        return value;
    }

    static final int readLength(ByteBuffer in, int mask)
        throws IOException
    {
        long value = readInt(in, mask);
        // Payloads of 40 bits or more can exceed int range, and a negative length is never valid.
        if (value < 0 || value > Integer.MAX_VALUE) {
            throw new IOException("invalid length value for protocol");
        }

        return (int)value;
    }

    static void writeLength(ByteBuffer out, int mask, int length)
        throws IOException
    {
        if (length < 0) {
            throw new IOException("invalid length value for protocol");
        }

        writeInt(out, mask, length);
    }

    abstract void _marshal(ByteBuffer buffer) throws IOException;

    static void marshal(ByteBuffer buffer, boolean value)
        throws IOException
    {
        // A boolean is a single tag byte with no payload: 'q' for true, 'p' for false.
        buffer.put((byte)(value ? 'q' : 'p'));
    }

    static void marshal(ByteBuffer buffer, short value)
        throws IOException
    {
        writeInt(buffer, 0x10, value);
    }

    static void marshal(ByteBuffer buffer, int value)
        throws IOException
    {
        writeInt(buffer, 0x10, value);
    }

    static void marshal(ByteBuffer buffer, long value)
        throws IOException
    {
        writeInt(buffer, 0x10, value);
    }

    static void marshal(ByteBuffer buffer, double value)
        throws IOException
    {
        // Tag 0x28 is followed by the 8-byte IEEE bit pattern. doubleToLongBits turns every NaN
        // into one canonical NaN.
        buffer.put((byte)0x28);
        buffer.putLong(Double.doubleToLongBits(value));
    }

    static void marshal(ByteBuffer buffer, byte[] value)
        throws IOException
    {
        writeLength(buffer, 0x30, value.length);
        buffer.put(value);
    }

    static void marshal(ByteBuffer buffer, String value)
        throws IOException
    {
        // The length must be the encoded byte count, not String.length(). Characters outside
        // ISO-8859-1 are replaced rather than rejected.
        ByteBuffer bytes = charSet.encode(value);

        writeLength(buffer, 0x40, bytes.remaining());
        buffer.put(bytes);
    }

    /**
     * Writes the four-byte header, then the subclass body. If the buffer is too small, ByteBuffer
     * throws the unchecked BufferOverflowException and leaves a partial message. On return the
     * position sits after the message, so the caller must flip before reading.
     */
    public ByteBuffer marshal(ByteBuffer buffer)
        throws IOException
    {
        // store the SDD v2 message header
        buffer.put((byte)0x53);
        // These four bytes are the three header bytes and the version 2 that Request.unmarshal
        // checks.
        buffer.put((byte)0x44);
        buffer.put((byte)0x44);
        buffer.put((byte)0x02);

        // store the command object
        _marshal(buffer);

        return buffer;
    }

    static boolean unmarshal_bool(ByteBuffer buffer)
        throws IOException
    {
        byte value = buffer.get();

        if (value == (byte)'p') {
            return false;
        } else if (value == (byte)'q') {
            return true;
        }

        throw new IOException("invalid bool value in message");
    }

    /**
     * readInt can return any 64-bit value, so narrower results are range-checked rather than
     * silently truncated.
     */
    static short unmarshal_int16(ByteBuffer buffer)
        throws IOException
    {
        long value = readInt(buffer, 0x10);
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
            throw new IOException("int16 value out of range");
        }

        return (short)value;
    }

    static int unmarshal_int32(ByteBuffer buffer)
        throws IOException
    {
        long value = readInt(buffer, 0x10);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IOException("int32 value out of range");
        }

        return (int)value;
    }

    /**
     * No range check is needed, since readInt never returns more than 64 bits.
     */
    static long unmarshal_int64(ByteBuffer buffer)
        throws IOException
    {
        return readInt(buffer, 0x10);
    }

    static double unmarshal_double(ByteBuffer buffer)
        throws IOException
    {
        byte code = buffer.get();

        if (code != (byte)0x28) {
            throw new IOException("expecting tag for double");
        }

        return Double.longBitsToDouble(buffer.getLong());
    }

    static byte[] unmarshal_binary(ByteBuffer buffer)
        throws IOException
    {
        int length = readLength(buffer, 0x30);
        // Checking against the remaining bytes before allocating stops a bogus length from causing
        // a huge allocation or an underflow.
        if (length > buffer.remaining()) {
            throw new IOException("invalid binary length");
        }

        byte[] bytes = new byte[length];

        buffer.get(bytes);

        return bytes;
    }

    static String unmarshal_string(ByteBuffer buffer)
        throws IOException
    {
        int length = readLength(buffer, 0x40);
        if (length > buffer.remaining()) {
            throw new IOException("invalid string length");
        }

        byte[] bytes = new byte[length];
        buffer.get(bytes);

        // ISO-8859-1 maps every byte to one character, so decoding cannot fail.
        return charSet.decode(ByteBuffer.wrap(bytes))
                      .toString();
    }

    static int encodedVariableLength(int length)
    {
        return length > 0xff ? length > 0xffff ? length > 0xffffff ? 5 : 4
                             :                       3
                             :                       2;
    }

    static boolean equals(Object object1, Object object2)
    {
        if (object1 == null && object2 == null) {
            return true;
        }

        // Two nulls are equal. A null first argument with a non-null second is not.
        return object1 != null ? object1.equals(object2) : false;
    }

    static boolean equals(byte[] array1, byte[] array2)
    {
        return Arrays.equals(array1, array2);
    }

    static boolean equals(Object[] array1, Object[] array2)
    {
        return Arrays.equals(array1, array2);
    }

    /**
     * Arrays.equals on Object[] would compare the inner byte arrays by reference, so each row is
     * compared by content here. Null rows are equal only to null rows.
     */
    static boolean equals(byte[][] array1, byte[][] array2)
    {
        if (array1 == null && array2 == null) {
            return true;
        } else if (array1 == null || array2 == null) {
            return false;
        } else if (array1.length != array2.length) {
            return false;
        }

        for (int ii = 0; ii < array1.length; ++ii) {
            if (!Arrays.equals(array1[ii], array2[ii])) {
                return false;
            }
        }

        return true;
    }

}
