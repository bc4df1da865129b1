package gov.velvetro.controls.service.proto;

/**
 * Decoders for the Lookup_v2 wire messages. Each struct reader takes an item count, then reads
 * tag/value pairs in any order. An unknown tag or a missing required field throws IOException. A
 * tag only selects a decoder inside its own enclosing type. For example, -13086 is read as a
 * ControlSystemType in DeviceInfo, an int32 in EpicsEntry and an int16 in NodeInfo.
 */
public abstract class Lookup_v2 implements java.io.Serializable {
    /**
     * The declaration order here plays no part in these readers. unmarshal_ControlSystemType maps
     * fixed wire values, so reordering the constants does not change what a message decodes to.
     */
    public static enum ControlSystemType {
        Acnet,
        Epics;
    }
    /**
     * Same as ControlSystemType: decoding goes by the values in unmarshal_DeviceState, not by this
     * order.
     */
    public static enum DeviceState {
        Active,
        Deleted,
        Obsolete,
        Documented;
    }

    /**
     * StatusAttribute: all eight fields are required. trueDisplay and falseDisplay are nested
     * StatusDisplay structs, each read with its own count.
     */
    static StatusAttribute unmarshal_StatusAttribute(
        java.nio.ByteBuffer payload
    ) throws java.io.IOException {
        // The count covers tags and values alike, so each field uses two slots: a full
        // StatusAttribute sends 16. With an odd count, the loop still reads one last tag and
        // value, because it runs while i < sblock.
        int sblock = readLength(payload, 80);
        if (sblock < 0) throw new java.io.IOException("invalid array size");
        // One bit per required field. A repeated tag sets the same bit again and its later value
        // overwrites the earlier one, so a duplicate can never make up for a missing field.
        java.util.BitSet required_fields = new java.util.BitSet(8);
        StatusAttribute obj = new StatusAttribute();
        for (int i = 0; i < sblock; i += 2) {
            // Each known tag ends with continue, which skips the throw after the switch. Only
            // default breaks out to reach it, so one unknown tag fails the whole message instead
            // of being passed over. A value's encoding is only known from its tag.
            switch (unmarshal_int16(payload)) { 
                case 32762: 
                    required_fields.set(0);
                    obj.order = unmarshal_int32(payload);
                    continue;
                case 499: 
                    required_fields.set(1);
                    obj.inverted = unmarshal_bool(payload);
                    continue;
                case 4587: 
                    required_fields.set(2);
                    obj.mask = unmarshal_int64(payload);
                    continue;
                case -27967: 
                    required_fields.set(3);
                    obj.match = unmarshal_int64(payload);
                    continue;
                case -5132: 
                    required_fields.set(4);
                    obj.shortName = unmarshal_string(payload);
                    continue;
                case -29201: 
                    required_fields.set(5);
                    obj.longName = unmarshal_string(payload);
                    continue;
                case -29216: 
                    required_fields.set(6);
                    obj.trueDisplay = unmarshal_StatusDisplay(payload);
                    continue;
                case 15773: 
                    required_fields.set(7);
                    obj.falseDisplay = unmarshal_StatusDisplay(payload);
                    continue;
                default: break;
            }
            throw new java.io.IOException("unknown field in message");
        }
        // Fails if any of the eight fields never appeared. A count of 0 always fails here.
        if (required_fields.cardinality() != 8) throw new java.io.IOException("missing required field(s)");
        return obj;
    }

    /**
     * BitText: four required fields. Tags -29216 and 15773 carry StatusDisplay values, the same as
     * in StatusAttribute.
     */
    static BitText unmarshal_BitText(
        java.nio.ByteBuffer payload
    ) throws java.io.IOException {
        int sblock = readLength(payload, 80);
        if (sblock < 0) throw new java.io.IOException("invalid array size");
        java.util.BitSet required_fields = new java.util.BitSet(4);
        BitText obj = new BitText();
        for (int i = 0; i < sblock; i += 2) {
            switch (unmarshal_int16(payload)) { 
                case -20805: 
                    required_fields.set(0);
                    obj.bitNo = unmarshal_int32(payload);
                    continue;
                case -27876: 
                    required_fields.set(1);
                    obj.name = unmarshal_string(payload);
                    continue;
                case -29216: 
                    required_fields.set(2);
                    obj.trueDisplay = unmarshal_StatusDisplay(payload);
                    continue;
                case 15773: 
                    required_fields.set(3);
                    obj.falseDisplay = unmarshal_StatusDisplay(payload);
                    continue;
                default: break;
            }
            throw new java.io.IOException("unknown field in message");
        }
        if (required_fields.cardinality() != 4) throw new java.io.IOException("missing required field(s)");
        return obj;
    }

    /**
     * Status: four required fields. Two of them are arrays of nested structs.
     */
    static Status unmarshal_Status(
        java.nio.ByteBuffer payload
    ) throws java.io.IOException {
        int sblock = readLength(payload, 80);
        if (sblock < 0) throw new java.io.IOException("invalid array size");
        java.util.BitSet required_fields = new java.util.BitSet(4);
        Status obj = new Status();
        for (int i = 0; i < sblock; i += 2) {
            switch (unmarshal_int16(payload)) { 
                case -18261: 
                    required_fields.set(0);
                    obj.prop = unmarshal_PropertyInfo(payload);
                    continue;
                case 18681: 
                    required_fields.set(1);
                    obj.dataLen = unmarshal_int16(payload);
                    continue;
                case -28299: 
                    required_fields.set(2);
                    // A nested array sends its own element count, then that many StatusAttribute
                    // structs back to back. A count of 0 gives an empty array and still marks the
                    // field as present. A negative count throws.
                    int nattributes_ = readLength(payload, 80);
                    if (nattributes_ < 0) throw new java.io.IOException("invalid array size");
                    obj.attributes = new StatusAttribute[nattributes_];
                    for (int ri = 0; ri < nattributes_; ri++) obj.attributes[ri] = unmarshal_StatusAttribute(payload);
                    continue;
                case 12735: 
                    required_fields.set(3);
                    // Same layout as attributes, with BitText elements. An empty array is
                    // accepted.
                    int nbitText_ = readLength(payload, 80);
                    if (nbitText_ < 0) throw new java.io.IOException("invalid array size");
                    obj.bitText = new BitText[nbitText_];
                    for (int ri = 0; ri < nbitText_; ri++) obj.bitText[ri] = unmarshal_BitText(payload);
                    continue;
                default: break;
            }
            throw new java.io.IOException("unknown field in message");
        }
        if (required_fields.cardinality() != 4) throw new java.io.IOException("missing required field(s)");
        return obj;
    }

    /**
     * AnalogAlarm: ten required fields. feData is kept as raw bytes from unmarshal_binary.
     */
    static AnalogAlarm unmarshal_AnalogAlarm(
        java.nio.ByteBuffer payload
    ) throws java.io.IOException {
        int sblock = readLength(payload, 80);
        if (sblock < 0) throw new java.io.IOException("invalid array size");
        java.util.BitSet required_fields = new java.util.BitSet(10);
        AnalogAlarm obj = new AnalogAlarm();
        for (int i = 0; i < sblock; i += 2) {
            switch (unmarshal_int16(payload)) { 
                case -18261: 
                    required_fields.set(0);
                    obj.prop = unmarshal_PropertyInfo(payload);
                    continue;
                case 26838: 
                    required_fields.set(1);
                    obj.flags = unmarshal_int16(payload);
                    continue;
                case 6085: 
                    required_fields.set(2);
                    obj.minOrNom = unmarshal_int32(payload);
                    continue;
                case -2247: 
                    required_fields.set(3);
                    obj.maxOrTol = unmarshal_int32(payload);
                    continue;
                case 32159: 
                    required_fields.set(4);
                    obj.triesNeeded = unmarshal_int16(payload);
                    continue;
                case -30240: 
                    required_fields.set(5);
                    obj.globalEvent = unmarshal_int16(payload);
                    continue;
                case 32707: 
                    required_fields.set(6);
                    obj.subfunction = unmarshal_int16(payload);
                    continue;
                case -5566: 
                    required_fields.set(7);
                    obj.feData = unmarshal_binary(payload);
                    continue;
                case 11152: 
                    required_fields.set(8);
                    obj.segment = unmarshal_int32(payload);
                    continue;
                case 20972: 
                    required_fields.set(9);
                    obj.text = unmarshal_string(payload);
                    continue;
                default: break;
            }
            throw new java.io.IOException("unknown field in message");
        }
        if (required_fields.cardinality() != 10) throw new java.io.IOException("missing required field(s)");
        return obj;
    }

    /**
     * DigitalAlarmText: three required fields. Here tag 4587 (mask) is read as int32, while
     * StatusAttribute reads the same tag as int64. Swapping the readers would misalign every later
     * field.
     */
    static DigitalAlarmText unmarshal_DigitalAlarmText(
        java.nio.ByteBuffer payload
    ) throws java.io.IOException {
        int sblock = readLength(payload, 80);
        if (sblock < 0) throw new java.io.IOException("invalid array size");
        java.util.BitSet required_fields = new java.util.BitSet(3);
        DigitalAlarmText obj = new DigitalAlarmText();
        for (int i = 0; i < sblock; i += 2) {
            switch (unmarshal_int16(payload)) { 
                case 30914: 
                    required_fields.set(0);
                    obj.condition = unmarshal_int32(payload);
                    continue;
                case 4587: 
                    required_fields.set(1);
                    obj.mask = unmarshal_int32(payload);
                    continue;
                case 20972: 
                    required_fields.set(2);
                    obj.text = unmarshal_string(payload);
                    continue;
                default: break;
            }
            throw new java.io.IOException("unknown field in message");
        }
        if (required_fields.cardinality() != 3) throw new java.io.IOException("missing required field(s)");
        return obj;
    }

    /**
     * DigitalAlarm shares its tags with AnalogAlarm for common fields. Tag 20972, however, carries
     * an array of DigitalAlarmText here, where AnalogAlarm has a single string.
     */
    static DigitalAlarm unmarshal_DigitalAlarm(
        java.nio.ByteBuffer payload
    ) throws java.io.IOException {
        int sblock = readLength(payload, 80);
        if (sblock < 0) throw new java.io.IOException("invalid array size");
        java.util.BitSet required_fields = new java.util.BitSet(10);
        DigitalAlarm obj = new DigitalAlarm();
        for (int i = 0; i < sblock; i += 2) {
            switch (unmarshal_int16(payload)) { 
                case -18261: 
                    required_fields.set(0);
                    obj.prop = unmarshal_PropertyInfo(payload);
                    continue;
                case 26838: 
                    required_fields.set(1);
                    obj.flags = unmarshal_int16(payload);
                    continue;
                case 20253: 
                    required_fields.set(2);
                    obj.nominal = unmarshal_int32(payload);
                    continue;
                case 4587: 
                    required_fields.set(3);
                    obj.mask = unmarshal_int32(payload);
                    continue;
                case 32159: 
                    required_fields.set(4);
                    obj.triesNeeded = unmarshal_int16(payload);
                    continue;
                case -30240: 
                    required_fields.set(5);
                    obj.globalEvent = unmarshal_int16(payload);
                    continue;
                case 32707: 
                    required_fields.set(6);
                    obj.subfunction = unmarshal_int16(payload);
                    continue;
                case -5566: 
                    required_fields.set(7);
                    obj.feData = unmarshal_binary(payload);
                    continue;
                case 11152: 
                    required_fields.set(8);
                    obj.segment = unmarshal_int32(payload);
                    continue;
                case 20972: 
                    required_fields.set(9);
                    // A repeated tag 20972 replaces the whole array from its first appearance; the
                    // two are not merged.
                    int ntext_ = readLength(payload, 80);
                    if (ntext_ < 0) throw new java.io.IOException("invalid array size");
                    obj.text = new DigitalAlarmText[ntext_];
                    for (int ri = 0; ri < ntext_; ri++) obj.text[ri] = unmarshal_DigitalAlarmText(payload);
                    continue;
                default: break;
            }
            throw new java.io.IOException("unknown field in message");
        }
        if (required_fields.cardinality() != 10) throw new java.io.IOException("missing required field(s)");
        return obj;
    }

    /**
     * Wire values are explicit tags, not ordinals: -5205 gives Acnet and -21520 gives Epics. Any
     * other value, including 0, throws rather than falling back to a default.
     */
    static ControlSystemType unmarshal_ControlSystemType(
        java.nio.ByteBuffer payload
    ) throws java.io.IOException {
        long value = readInt(payload, 128);
        // values outside the int range cannot be enum tags
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            // The cast happens only after the range check. Without it, 4294962091 (2^32 - 5205)
            // would wrap to -5205 and decode as Acnet.
            switch ((int)value) { 
                case -5205: return ControlSystemType.Acnet;
                case -21520: return ControlSystemType.Epics;
                default: break;
            }
        }
        throw new java.io.IOException("invalid enum value");
    }

    /**
     * 91 gives Deleted, 18656 Documented, 30363 Active and -15819 Obsolete. Every other value
     * throws, so no state is assumed.
     */
    static DeviceState unmarshal_DeviceState(
        java.nio.ByteBuffer payload
    ) throws java.io.IOException {
        long value = readInt(payload, 128);
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            switch ((int)value) { 
                case 91: return DeviceState.Deleted;
                case 18656: return DeviceState.Documented;
                case 30363: return DeviceState.Active;
                case -15819: return DeviceState.Obsolete;
                default: break;
            }
        }
        throw new java.io.IOException("invalid enum value");
    }

    /**
     * DeviceInfo: only bits 0 to 6 are required. family, reading, setting, analogAlarm,
     * digitalAlarm, control and status set no bit, so a message may leave them out. Those fields
     * then keep whatever the new DeviceInfo holds.
     */
    static DeviceInfo unmarshal_DeviceInfo(
        java.nio.ByteBuffer payload
    ) throws java.io.IOException {
        int sblock = readLength(payload, 80);
        if (sblock < 0) throw new java.io.IOException("invalid array size");
        java.util.BitSet required_fields = new java.util.BitSet(7);
        DeviceInfo obj = new DeviceInfo();
        for (int i = 0; i < sblock; i += 2) {
            switch (unmarshal_int16(payload)) { 
                case -27876: 
                    // Bit numbers need not follow case order: name is bit 1 and di is bit 0. Only
                    // the count of distinct bits is checked.
                    required_fields.set(1);
                    obj.name = unmarshal_string(payload);
                    continue;
                case -32035: 
                    required_fields.set(0);
                    obj.di = unmarshal_int32(payload);
                    continue;
                case -1748: 
                    required_fields.set(2);
                    obj.description = unmarshal_string(payload);
                    continue;
                case -29201: 
                    required_fields.set(3);
                    obj.longName = unmarshal_string(payload);
                    continue;
                case -28033: 
                    required_fields.set(4);
                    obj.longDescription = unmarshal_string(payload);
                    continue;
                case -25042: 
                    required_fields.set(5);
                    obj.state = unmarshal_DeviceState(payload);
                    continue;
                case -13086: 
                    required_fields.set(6);
                    obj.type = unmarshal_ControlSystemType(payload);
                    continue;
                // Optional field with no bit. A count of 0 gives an empty array, and a negative
                // count throws as it does for required arrays.
                case -9717: 
                    int nfamily_ = readLength(payload, 80);
                    if (nfamily_ < 0) throw new java.io.IOException("invalid array size");
                    obj.family = new String[nfamily_];
                    for (int ri = 0; ri < nfamily_; ri++) obj.family[ri] = unmarshal_string(payload);
                    continue;
                case -9187: 
                    obj.reading = unmarshal_Reading(payload);
                    continue;
                case 11052: 
                    obj.setting = unmarshal_Reading(payload);
                    continue;
                case 27637: 
                    obj.analogAlarm = unmarshal_AnalogAlarm(payload);
                    continue;
                case 10720: 
                    obj.digitalAlarm = unmarshal_DigitalAlarm(payload);
                    continue;
                case 25791: 
                    obj.control = unmarshal_Control(payload);
                    continue;
                // Tag 17492 is a nested Status struct here, while NodeInfo reads the same tag as a
                // string.
                case 17492: 
                    obj.status = unmarshal_Status(payload);
                    continue;
                default: break;
            }
            throw new java.io.IOException("unknown field in message");
        }
        if (required_fields.cardinality() != 7) throw new java.io.IOException("missing required field(s)");
        return obj;
    }

    /**
     * EpicsEntry: six required fields. Tag -13086 (type) is a plain int32 here, not a
     * ControlSystemType.
     */
    static EpicsEntry unmarshal_EpicsEntry(
        java.nio.ByteBuffer payload
    ) throws java.io.IOException {
        int sblock = readLength(payload, 80);
        if (sblock < 0) throw new java.io.IOException("invalid array size");
        java.util.BitSet required_fields = new java.util.BitSet(6);
        EpicsEntry obj = new EpicsEntry();
        for (int i = 0; i < sblock; i += 2) {
            switch (unmarshal_int16(payload)) { 
                case -32035: 
                    required_fields.set(0);
                    obj.di = unmarshal_int32(payload);
                    continue;
                case -29963: 
                    required_fields.set(1);
                    obj.pi = unmarshal_int16(payload);
                    continue;
                case -20484: 
                    required_fields.set(2);
                    obj.ssdn = unmarshal_binary(payload);
                    continue;
                case -19923: 
                    required_fields.set(3);
                    obj.fld = unmarshal_int32(payload);
                    continue;
                case -23859: 
                    required_fields.set(4);
                    obj.pv = unmarshal_string(payload);
                    continue;
                case -13086: 
                    required_fields.set(5);
                    obj.type = unmarshal_int32(payload);
                    continue;
                default: break;
            }
            throw new java.io.IOException("unknown field in message");
        }
        if (required_fields.cardinality() != 6) throw new java.io.IOException("missing required field(s)");
        return obj;
    }

    /**
     * NodeInfo: all 54 fields are required and none is optional, so a valid message has a count of
     * at least 108.
     */
    static NodeInfo unmarshal_NodeInfo(
        java.nio.ByteBuffer payload
    ) throws java.io.IOException {
        int sblock = readLength(payload, 80);
        if (sblock < 0) throw new java.io.IOException("invalid array size");
        // Sized for bits 0 to 53, one per case below.
        java.util.BitSet required_fields = new java.util.BitSet(54);
        NodeInfo obj = new NodeInfo();
        for (int i = 0; i < sblock; i += 2) {
            switch (unmarshal_int16(payload)) { 
                case -27876: 
                    required_fields.set(0);
                    obj.name = unmarshal_string(payload);
                    continue;
                case 4531: 
                    required_fields.set(1);
                    obj.trunk = unmarshal_int16(payload);
                    continue;
                case 21353: 
                    required_fields.set(2);
                    obj.node = unmarshal_int16(payload);
                    continue;
                case 25197: 
                    required_fields.set(3);
                    obj.trunkNode = unmarshal_int16(payload);
                    continue;
                case -13086: 
                    required_fields.set(4);
                    obj.type = unmarshal_int16(payload);
                    continue;
                case 19137: 
                    required_fields.set(5);
                    obj.characteristics = unmarshal_int16(payload);
                    continue;
                case 25592: 
                    required_fields.set(6);
                    obj.altTrunk = unmarshal_int16(payload);
                    continue;
                case 16033: 
                    required_fields.set(7);
                    obj.altNode = unmarshal_int16(payload);
                    continue;
                case 5007: 
                    required_fields.set(8);
                    obj.ipName = unmarshal_string(payload);
                    continue;
                case -19531: 
                    required_fields.set(9);
                    obj.daqTrunk = unmarshal_int16(payload);
                    continue;
                case 12978: 
                    required_fields.set(10);
                    obj.daqNode = unmarshal_int16(payload);
                    continue;
                case -1748: 
                    required_fields.set(11);
                    obj.description = unmarshal_string(payload);
                    continue;
                case -25120: 
                    required_fields.set(12);
                    obj.location = unmarshal_string(payload);
                    continue;
                case -7110: 
                    // keeperCuid uses bit 14 and keeperBadgeId uses bit 13, out of case order.
                    // This has no effect because every bit from 0 to 53 must be set.
                    required_fields.set(14);
                    obj.keeperCuid = unmarshal_int32(payload);
                    continue;
                case 10938: 
                    required_fields.set(13);
                    obj.keeperBadgeId = unmarshal_string(payload);
                    continue;
                case -5936: 
                    required_fields.set(15);
                    obj.keeperUsername = unmarshal_string(payload);
                    continue;
                case 19755: 
                    required_fields.set(16);
                    obj.keeperName = unmarshal_string(payload);
                    continue;
                case 12026: 
                    required_fields.set(17);
                    obj.keeperEmail = unmarshal_string(payload);
                    continue;
                case -9045: 
                    required_fields.set(18);
                    obj.bkeeperBadgeId = unmarshal_string(payload);
                    continue;
                case 30163: 
                    required_fields.set(19);
                    obj.bkeeperCuid = unmarshal_int32(payload);
                    continue;
                case -9096: 
                    required_fields.set(20);
                    obj.bkeeperUsername = unmarshal_string(payload);
                    continue;
                case -12168: 
                    required_fields.set(21);
                    obj.bkeeperName = unmarshal_string(payload);
                    continue;
                case 7642: 
                    required_fields.set(22);
                    obj.bkeeperEmail = unmarshal_string(payload);
                    continue;
                case 11755: 
                    required_fields.set(23);
                    obj.devnameRead = unmarshal_string(payload);
                    continue;
                case -31500: 
                    required_fields.set(24);
                    obj.devnameSet = unmarshal_string(payload);
                    continue;
                case 25671: 
                    required_fields.set(25);
                    obj.devnameTod = unmarshal_string(payload);
                    continue;
                case 5461: 
                    required_fields.set(26);
                    obj.devnameUptime = unmarshal_string(payload);
                    continue;
                case -11455: 
                    required_fields.set(27);
                    obj.devnameDownload = unmarshal_string(payload);
                    continue;
                case 8771: 
                    required_fields.set(28);
                    obj.devnameReboot = unmarshal_string(payload);
                    continue;
                case 18391: 
                    required_fields.set(29);
                    obj.devnameVersion = unmarshal_string(payload);
                    continue;
                case 4131: 
                    required_fields.set(30);
                    obj.isFrontEnd = unmarshal_bool(payload);
                    continue;
                case -28838: 
                    required_fields.set(31);
                    obj.isOpenAccess = unmarshal_bool(payload);
                    continue;
                case -8458: 
                    required_fields.set(32);
                    obj.isConsole = unmarshal_bool(payload);
                    continue;
                case 8236: 
                    required_fields.set(33);
                    obj.isCentral = unmarshal_bool(payload);
                    continue;
                case 13377: 
                    required_fields.set(34);
                    obj.isSubordinate = unmarshal_bool(payload);
                    continue;
                case 26233: 
                    required_fields.set(35);
                    obj.isAlternate = unmarshal_bool(payload);
                    continue;
                case 31702: 
                    required_fields.set(36);
                    obj.isAlarmer = unmarshal_bool(payload);
                    continue;
                case 10306: 
                    required_fields.set(37);
                    obj.isFtpFe = unmarshal_bool(payload);
                    continue;
                case 11823: 
                    required_fields.set(38);
                    obj.isTclkFe = unmarshal_bool(payload);
                    continue;
                case -212: 
                    required_fields.set(39);
                    obj.isGets32Sets32 = unmarshal_bool(payload);
                    continue;
                case 25586: 
                    required_fields.set(40);
                    obj.subsystems = unmarshal_int16(payload);
                    continue;
                case 20034: 
                    required_fields.set(41);
                    obj.url = unmarshal_string(payload);
                    continue;
                case 26491: 
                    required_fields.set(42);
                    obj.area = unmarshal_string(payload);
                    continue;
                case -12485: 
                    required_fields.set(43);
                    obj.areaId = unmarshal_int32(payload);
                    continue;
                case 19537: 
                    required_fields.set(44);
                    obj.hardware = unmarshal_string(payload);
                    continue;
                case 8697: 
                    required_fields.set(45);
                    obj.hardwareId = unmarshal_int32(payload);
                    continue;
                case 27298: 
                    required_fields.set(46);
                    obj.opsys = unmarshal_string(payload);
                    continue;
                case -4498: 
                    required_fields.set(47);
                    obj.opsysId = unmarshal_int32(payload);
                    continue;
                case 4282: 
                    required_fields.set(48);
                    obj.software = unmarshal_string(payload);
                    continue;
                case -30205: 
                    required_fields.set(49);
                    obj.softwareId = unmarshal_int32(payload);
                    continue;
                case 17492: 
                    required_fields.set(50);
                    obj.status = unmarshal_string(payload);
                    continue;
                case 32091: 
                    required_fields.set(51);
                    obj.statusId = unmarshal_int32(payload);
                    continue;
                case 12402: 
                    required_fields.set(52);
                    obj.system = unmarshal_string(payload);
                    continue;
                case 6695: 
                    required_fields.set(53);
                    obj.systemId = unmarshal_int32(payload);
                    continue;
                default: break;
            }
            throw new java.io.IOException("unknown field in message");
        }
        // Any one of the 54 fields missing rejects the whole node.
        if (required_fields.cardinality() != 54) throw new java.io.IOException("missing required field(s)");
        return obj;
    }

    /**
     * InterpolationValue: two required doubles, so a complete message has a count of 4.
     */
    static InterpolationValue unmarshal_InterpolationValue(
        java.nio.ByteBuffer payload
    ) throws java.io.IOException {
        int sblock = readLength(payload, 80);
        if (sblock < 0) throw new java.io.IOException("invalid array size");
        java.util.BitSet required_fields = new java.util.BitSet(2);
        InterpolationValue obj = new InterpolationValue();
        for (int i = 0; i < sblock; i += 2) {
            switch (unmarshal_int16(payload)) { 
                case -17830: 
                    required_fields.set(0);
                    obj.primary = unmarshal_double(payload);
                    continue;
                case -19911: 
                    required_fields.set(1);
                    obj.common = unmarshal_double(payload);
                    continue;
                default: break;
            }
            throw new java.io.IOException("unknown field in message");
        }
        if (required_fields.cardinality() != 2) throw new java.io.IOException("missing required field(s)");
        return obj;
    }
}
