package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.BitSet;

/**
 * Static decoders for the structures below. Each one reads a single value from the stream and
 * throws IOException on a negative size, an unknown tag, a missing required field or an unlisted
 * enum value. When it throws, the bytes already consumed are gone and the stream is left partway
 * through the message.
 */
public abstract class Lookup implements java.io.Serializable {

    public static enum DisplayFormat {
        Normal,
        Scientific,
    }

    public static enum DisplayLength {
        Short,
        Long,
    }

    /**
     * Decodes a DeviceProp; both of its fields are required.
     */
    static DeviceProp unmarshal_DeviceProp(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        // A negative length is rejected before any field is read.
        if (length < 0)
            throw new IOException("invalid array size");
        // Bit n records that the nth required field was seen. The constructor argument only sizes
        // the set.
        BitSet pres = new BitSet(0x02);
        DeviceProp value = new DeviceProp();
        // Each pass reads one key and one value, so length counts both and the loop steps by two.
        // For example, a message with two fields arrives with a length of 4. Because the switch
        // dispatches on the tag, fields may come in any order.
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            // Tags at or above 0x8000 are cast to short so they match the negative value a signed
            // 16-bit read gives.
            case (short)0x82dd: // di
                pres.set(0);
                value.di = unmarshal_int32(stream);
                break;
            case (short)0x8af5: // pi
                pres.set(1);
                value.pi = unmarshal_int16(stream);
                break;
            // Any tag not listed fails the whole decode. A new field must be added to this switch
            // before a peer starts sending it.
            default:
                throw new IOException("unknown field in message");
            }
        }

        // A repeated tag overwrites the earlier value and sets the same bit again. Duplicates
        // therefore never count twice and can never make up for a missing field.
        if (pres.cardinality() != 0x02)
            throw new IOException("missing required field(s)");

        return value;
    }

    /**
     * All nine PropertyInfo fields are required.
     */
    static PropertyInfo unmarshal_PropertyInfo(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x09);
        PropertyInfo value = new PropertyInfo();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0x8af5: // pi
                pres.set(0);
                value.pi = unmarshal_int16(stream);
                break;
            case (short)0x5369: // node
                pres.set(1);
                value.node = unmarshal_int16(stream);
                break;
            case (short)0x48a4: // ftd
                pres.set(2);
                value.ftd = unmarshal_int16(stream);
                break;
            case (short)0xaffc: // ssdn
                pres.set(3);
                value.ssdn = unmarshal_binary(stream);
                break;
            case (short)0x60b7: // size
                pres.set(4);
                value.size = unmarshal_int32(stream);
                break;
            case (short)0x6820: // defSize
                pres.set(5);
                value.defSize = unmarshal_int32(stream);
                break;
            case (short)0xb5b3: // atomicSize
                pres.set(6);
                value.atomicSize = unmarshal_int32(stream);
                break;
            case (short)0x284e: // defEvent
                pres.set(7);
                value.defEvent = unmarshal_string(stream);
                break;
            case (short)0xbea2: // nonLinear
                pres.set(8);
                value.nonLinear = unmarshal_bool(stream);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }

        if (pres.cardinality() != 0x09)
            throw new IOException("missing required field(s)");

        return value;
    }

    /**
     * Primary uses the same units and index tags as Common, but its third required field is
     * inputLen instead of constants.
     */
    static Primary unmarshal_Primary(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x03);
        Primary value = new Primary();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0x3dfb: // units
                pres.set(0);
                value.units = unmarshal_string(stream);
                break;
            case (short)0x2d55: // index
                pres.set(1);
                value.index = unmarshal_int16(stream);
                break;
            case (short)0xd90c: // inputLen
                pres.set(2);
                value.inputLen = unmarshal_int16(stream);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }

        if (pres.cardinality() != 0x03)
            throw new IOException("missing required field(s)");

        return value;
    }

    /**
     * All three fields are required, so every enumStrings entry carries a value and both texts.
     */
    static EnumString unmarshal_EnumString(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x03);
        EnumString value = new EnumString();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0xc160: // value
                pres.set(0);
                value.value = unmarshal_int32(stream);
                break;
            case (short)0xdff4: // shortText
                pres.set(1);
                value.shortText = unmarshal_string(stream);
                break;
            case (short)0x3e0b: // longText
                pres.set(2);
                value.longText = unmarshal_string(stream);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }

        if (pres.cardinality() != 0x03)
            throw new IOException("missing required field(s)");

        return value;
    }

    static Common unmarshal_Common(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x03);
        Common value = new Common();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0x3dfb: // units
                pres.set(0);
                value.units = unmarshal_string(stream);
                break;
            case (short)0x2d55: // index
                pres.set(1);
                value.index = unmarshal_int16(stream);
                break;
            // constants counts as required even when it holds no elements. It is sent as its own
            // count followed by that many doubles.
            case (short)0x40ec: // constants
            {
                pres.set(2);
                int count = readLength(stream, 0x50);
                if (count < 0)
                    throw new IOException("invalid array size");
                // A count of zero gives an empty array, not an unassigned field.
                value.constants = new double[count];
                for (int j = 0; j < count; j++)
                    value.constants[j] = unmarshal_double(stream);
                break;
            }
            // enumStrings sets no presence bit, so it is optional and is not assigned here when
            // absent.
            case (short)0x03ec: // enumStrings
            {
                int count = readLength(stream, 0x50);
                if (count < 0)
                    throw new IOException("invalid array size");
                value.enumStrings = new EnumString[count];
                for (int j = 0; j < count; j++)
                    value.enumStrings[j] = unmarshal_EnumString(stream);
                break;
            }
            default:
                throw new IOException("unknown field in message");
            }
        }

        if (pres.cardinality() != 0x03)
            throw new IOException("missing required field(s)");

        return value;
    }

    /**
     * The enum is sent as a fixed integer tag rather than an ordinal, so reordering the Java
     * constants does not change what is read.
     */
    static DisplayFormat unmarshal_DisplayFormat(DataInputStream stream) throws IOException {
        // readInt yields a long, and this range test keeps the int cast from truncating an
        // out-of-range value into a valid tag. Without it, 0x1000044c5 would cast to 0x44c5 and
        // decode as Normal.
        long value = readInt(stream, 0x80);
        if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE))
            switch ((int)value) {
            case 0x44c5: return DisplayFormat.Normal;
            case 0x4a0e: return DisplayFormat.Scientific;
            }

        // Any other value is rejected here, including one that does not fit in an int.
        throw new IOException("invalid enum value");
    }

    static DisplayLength unmarshal_DisplayLength(DataInputStream stream) throws IOException {
        long value = readInt(stream, 0x80);
        if ((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE))
            switch ((int)value) {
            case 0x747c: return DisplayLength.Short;
            // The cast makes this tag negative. 0xf034 read as a signed 16-bit value is -4044, so
            // the stream must carry -4044, not 61492, to decode as Long.
            case (short)0xf034: return DisplayLength.Long;
            }

        throw new IOException("invalid enum value");
    }

    /**
     * All six fields are required, including the nested primary and common blocks and both enums.
     */
    static ReadSetScaling unmarshal_ReadSetScaling(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x06);
        ReadSetScaling value = new ReadSetScaling();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0xc557: // controlledSetting
                pres.set(0);
                value.controlledSetting = unmarshal_bool(stream);
                break;
            case (short)0xec24: // motorController
                pres.set(1);
                value.motorController = unmarshal_bool(stream);
                break;
            case (short)0x39a1: // displayFormat
                pres.set(2);
                value.displayFormat = unmarshal_DisplayFormat(stream);
                break;
            case (short)0xdd75: // displayLength
                pres.set(3);
                value.displayLength = unmarshal_DisplayLength(stream);
                break;
            case (short)0xba5a: // primary
                pres.set(4);
                value.primary = unmarshal_Primary(stream);
                break;
            case (short)0xb239: // common
                pres.set(5);
                value.common = unmarshal_Common(stream);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }

        if (pres.cardinality() != 0x06)
            throw new IOException("missing required field(s)");

        return value;
    }

    /**
     * The same decoder serves both the reading and the setting blocks of DeviceInfo.
     */
    static Reading unmarshal_Reading(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x01);
        Reading value = new Reading();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0xb8ab: // prop
                pres.set(0);
                value.prop = unmarshal_PropertyInfo(stream);
                break;
            // scaling sets no bit, so prop is the only required field and scaling is left
            // unassigned when absent.
            case (short)0x9dfa: // scaling
                value.scaling = unmarshal_ReadSetScaling(stream);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }

        if (pres.cardinality() != 0x01)
            throw new IOException("missing required field(s)");

        return value;
    }

    /**
     * All seven fields are required. Here on, off, positive and negative are read as 32-bit
     * values.
     */
    static Control unmarshal_Control(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x07);
        Control value = new Control();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0xb8ab: // prop
                pres.set(0);
                value.prop = unmarshal_PropertyInfo(stream);
                break;
            case (short)0x68d6: // flags
                pres.set(1);
                value.flags = unmarshal_int16(stream);
                break;
            case (short)0x6ee9: // reset
                pres.set(2);
                value.reset = unmarshal_int32(stream);
                break;
            case (short)0x5c01: // on
                pres.set(3);
                value.on = unmarshal_int32(stream);
                break;
            case (short)0xd48d: // off
                pres.set(4);
                value.off = unmarshal_int32(stream);
                break;
            case (short)0x2716: // positive
                pres.set(5);
                value.positive = unmarshal_int32(stream);
                break;
            case (short)0x6a97: // negative
                pres.set(6);
                value.negative = unmarshal_int32(stream);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }

        if (pres.cardinality() != 0x07)
            throw new IOException("missing required field(s)");

        return value;
    }

    /**
     * This uses the same tags for on, off, ready, remote, positive and negative as Control and
     * Status, but reads them as 16-bit values. A tag names a field, and the enclosing structure
     * decides how its value is read.
     */
    static Anonymous_struct_0001 unmarshal_Anonymous_struct_0001(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x08);
        Anonymous_struct_0001 value = new Anonymous_struct_0001();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0x5c01: // on
                pres.set(0);
                value.on = unmarshal_int16(stream);
                break;
            case (short)0xd48d: // off
                pres.set(1);
                value.off = unmarshal_int16(stream);
                break;
            case (short)0xab23: // ready
                pres.set(2);
                value.ready = unmarshal_int16(stream);
                break;
            case (short)0xbd02: // tripped
                pres.set(3);
                value.tripped = unmarshal_int16(stream);
                break;
            case (short)0xe486: // remote
                pres.set(4);
                value.remote = unmarshal_int16(stream);
                break;
            case (short)0xaf0c: // local
                pres.set(5);
                value.local = unmarshal_int16(stream);
                break;
            case (short)0x2716: // positive
                pres.set(6);
                value.positive = unmarshal_int16(stream);
                break;
            case (short)0x6a97: // negative
                pres.set(7);
                value.negative = unmarshal_int16(stream);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }

        if (pres.cardinality() != 0x08)
            throw new IOException("missing required field(s)");

        return value;
    }

    /**
     * All nine fields are required, including the nested altChars block.
     */
    static Status unmarshal_Status(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x09);
        Status value = new Status();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0xb8ab: // prop
                pres.set(0);
                value.prop = unmarshal_PropertyInfo(stream);
                break;
            case (short)0xc3ae: // attrFlags
                pres.set(1);
                value.attrFlags = unmarshal_int16(stream);
                break;
            case (short)0x9b6e: // invertFlags
                pres.set(2);
                value.invertFlags = unmarshal_int16(stream);
                break;
            case (short)0x48f9: // dataLen
                pres.set(3);
                value.dataLen = unmarshal_int16(stream);
                break;
            case (short)0x5c01: // on
                pres.set(4);
                value.on = unmarshal_int32(stream);
                break;
            case (short)0xab23: // ready
                pres.set(5);
                value.ready = unmarshal_int32(stream);
                break;
            case (short)0xe486: // remote
                pres.set(6);
                value.remote = unmarshal_int32(stream);
                break;
            case (short)0xcfe0: // polarity
                pres.set(7);
                value.polarity = unmarshal_int32(stream);
                break;
            // altChars is decoded as a whole nested structure, with its own length and its own
            // required-field check.
            case (short)0x014c: // altChars
                pres.set(8);
                value.altChars = unmarshal_Anonymous_struct_0001(stream);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }

        if (pres.cardinality() != 0x09)
            throw new IOException("missing required field(s)");

        return value;
    }

    /**
     * All ten fields are required. Here text is a single string, while DigitalAlarm uses the same
     * tag for an array.
     */
    static AnalogAlarm unmarshal_AnalogAlarm(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x0a);
        AnalogAlarm value = new AnalogAlarm();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0xb8ab: // prop
                pres.set(0);
                value.prop = unmarshal_PropertyInfo(stream);
                break;
            case (short)0x68d6: // flags
                pres.set(1);
                value.flags = unmarshal_int16(stream);
                break;
            case (short)0x17c5: // minOrNom
                pres.set(2);
                value.minOrNom = unmarshal_int32(stream);
                break;
            case (short)0xf739: // maxOrTol
                pres.set(3);
                value.maxOrTol = unmarshal_int32(stream);
                break;
            case (short)0x7d9f: // triesNeeded
                pres.set(4);
                value.triesNeeded = unmarshal_int16(stream);
                break;
            case (short)0x89e0: // globalEvent
                pres.set(5);
                value.globalEvent = unmarshal_int16(stream);
                break;
            case (short)0x7fc3: // subfunction
                pres.set(6);
                value.subfunction = unmarshal_int16(stream);
                break;
            case (short)0xea42: // feData
                pres.set(7);
                value.feData = unmarshal_binary(stream);
                break;
            case (short)0x2b90: // segment
                pres.set(8);
                value.segment = unmarshal_int32(stream);
                break;
            case (short)0x51ec: // text
                pres.set(9);
                value.text = unmarshal_string(stream);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }

        if (pres.cardinality() != 0x0a)
            throw new IOException("missing required field(s)");

        return value;
    }

    static DigitalAlarmText unmarshal_DigitalAlarmText(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x03);
        DigitalAlarmText value = new DigitalAlarmText();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0x78c2: // condition
                pres.set(0);
                value.condition = unmarshal_int32(stream);
                break;
            case (short)0x11eb: // mask
                pres.set(1);
                value.mask = unmarshal_int32(stream);
                break;
            case (short)0x51ec: // text
                pres.set(2);
                value.text = unmarshal_string(stream);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }

        if (pres.cardinality() != 0x03)
            throw new IOException("missing required field(s)");

        return value;
    }

    static DigitalAlarm unmarshal_DigitalAlarm(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x0a);
        DigitalAlarm value = new DigitalAlarm();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0xb8ab: // prop
                pres.set(0);
                value.prop = unmarshal_PropertyInfo(stream);
                break;
            case (short)0x68d6: // flags
                pres.set(1);
                value.flags = unmarshal_int16(stream);
                break;
            case (short)0x4f1d: // nominal
                pres.set(2);
                value.nominal = unmarshal_int32(stream);
                break;
            case (short)0x11eb: // mask
                pres.set(3);
                value.mask = unmarshal_int32(stream);
                break;
            case (short)0x7d9f: // triesNeeded
                pres.set(4);
                value.triesNeeded = unmarshal_int16(stream);
                break;
            case (short)0x89e0: // globalEvent
                pres.set(5);
                value.globalEvent = unmarshal_int16(stream);
                break;
            case (short)0x7fc3: // subfunction
                pres.set(6);
                value.subfunction = unmarshal_int16(stream);
                break;
            case (short)0xea42: // feData
                pres.set(7);
                value.feData = unmarshal_binary(stream);
                break;
            case (short)0x2b90: // segment
                pres.set(8);
                value.segment = unmarshal_int32(stream);
                break;
            // Under this tag DigitalAlarm carries an array of DigitalAlarmText entries, each
            // decoded with its own required-field check. AnalogAlarm uses the same tag for one
            // string.
            case (short)0x51ec: // text
            {
                pres.set(9);
                // The bit is set before the count is read. A negative count still fails the
                // decode, so the early bit never lets a bad array through.
                int count = readLength(stream, 0x50);
                if (count < 0)
                    throw new IOException("invalid array size");
                value.text = new DigitalAlarmText[count];
                for (int j = 0; j < count; j++)
                    value.text[j] = unmarshal_DigitalAlarmText(stream);
                break;
            }
            default:
                throw new IOException("unknown field in message");
            }
        }

        if (pres.cardinality() != 0x0a)
            throw new IOException("missing required field(s)");

        return value;
    }

    /**
     * Only di, name and description are required. family and the six property blocks are optional
     * and are not assigned here when absent.
     */
    static DeviceInfo unmarshal_DeviceInfo(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x03);
        DeviceInfo value = new DeviceInfo();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0x82dd: // di
                pres.set(0);
                value.di = unmarshal_int32(stream);
                break;
            case (short)0x931c: // name
                pres.set(1);
                value.name = unmarshal_string(stream);
                break;
            // family sets no bit. A zero count gives an empty array, which a caller can tell apart
            // from an absent family.
            case (short)0xda0b: // family
            {
                int count = readLength(stream, 0x50);
                if (count < 0)
                    throw new IOException("invalid array size");
                value.family = new String[count];
                for (int j = 0; j < count; j++)
                    value.family[j] = unmarshal_string(stream);
                break;
            }
            case (short)0xf92c: // description
                pres.set(2);
                value.description = unmarshal_string(stream);
                break;
            // reading and setting share the Reading structure and its decoder.
            case (short)0xdc1d: // reading
                value.reading = unmarshal_Reading(stream);
                break;
            case (short)0x2b2c: // setting
                value.setting = unmarshal_Reading(stream);
                break;
            case (short)0x4454: // status
                value.status = unmarshal_Status(stream);
                break;
            case (short)0x64bf: // control
                value.control = unmarshal_Control(stream);
                break;
            case (short)0x6bf5: // analogAlarm
                value.analogAlarm = unmarshal_AnalogAlarm(stream);
                break;
            case (short)0x29e0: // digitalAlarm
                value.digitalAlarm = unmarshal_DigitalAlarm(stream);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }

        // The three bits cover only di, name and description, so a message with nothing else still
        // passes.
        if (pres.cardinality() != 0x03)
            throw new IOException("missing required field(s)");

        return value;
    }

    /**
     * All six fields are required. ssdn is read as binary, as in PropertyInfo.
     */
    static EpicsEntry unmarshal_EpicsEntry(DataInputStream stream) throws IOException {
        int length = readLength(stream, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet pres = new BitSet(0x06);
        EpicsEntry value = new EpicsEntry();
        for (int i = 0; i < length; i += 2) {
            switch (unmarshal_int16(stream)) {
            case (short)0x82dd: // di
                pres.set(0);
                value.di = unmarshal_int32(stream);
                break;
            case (short)0x8af5: // pi
                pres.set(1);
                value.pi = unmarshal_int16(stream);
                break;
            case (short)0xaffc: // ssdn
                pres.set(2);
                value.ssdn = unmarshal_binary(stream);
                break;
            case (short)0xb22d: // fld
                pres.set(3);
                value.fld = unmarshal_int32(stream);
                break;
            case (short)0xa2cd: // pv
                pres.set(4);
                value.pv = unmarshal_string(stream);
                break;
            case (short)0xcce2: // type
                pres.set(5);
                value.type = unmarshal_int32(stream);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }

        if (pres.cardinality() != 0x06)
            throw new IOException("missing required field(s)");

        return value;
    }

}
