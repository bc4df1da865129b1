package gov.velvetro.controls.service.proto;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Static encoders for the lookup structures. A struct is written as a header byte and a count,
 * then one key and value per field. Each field key is 0x12 plus two bytes, and the value follows
 * it directly.
 */
public abstract class Lookup implements Serializable
{

    public enum DisplayFormat
    {
        Normal,
        Scientific
    }

    public enum DisplayLength
    {
        Short,
        Long
    }

    /**
     * Writes three bytes for the constant, shown in the trailing comments as one 24-bit value. A
     * null format makes the switch throw NullPointerException before anything is written.
     */
    static void marshal(DataOutputStream stream, DisplayFormat format) throws IOException
    {
        switch (format)
        {
        case Normal:
            stream.writeByte(0x82);   // key
            stream.writeByte(0x44);
            stream.writeByte(0xc5);  // value = 0x8244c5
            break;
        case Scientific:
            stream.writeByte(0x82);   // key
            stream.writeByte(0x4a);
            stream.writeByte(0x0e);  // value = 0x824a0e
            break;
        // Only reached by a constant with no case above. It writes nothing, so the field key
        // already written by the caller would have no value after it.
        default:
            break;
        }
    }

    /**
     * Same three-byte layout as the DisplayFormat encoder. A null length throws
     * NullPointerException in the switch.
     */
    static void marshal(DataOutputStream stream, DisplayLength length) throws IOException
    {
        switch (length)
        {
        case Short:
            stream.writeByte(0x82);   // key
            stream.writeByte(0x74);
            stream.writeByte(0x7c);  // value = 0x82747c
            break;
        case Long:
            stream.writeByte(0x82);   // key
            stream.writeByte(0xf0);
            stream.writeByte(0x34);  // value = 0x82f034
            break;
        default:
            break;
        }
    }

    /**
     * ReadSetScaling always writes all six fields, so the count is fixed: 6 * 2 = 0x0c.
     */
    static void marshal(DataOutputStream stream, ReadSetScaling x) throws IOException
    {
        // The count is two per field, one for the key and one for the value. Adding or removing a
        // field here means changing the next byte by 2.
        stream.writeByte(0x51);   // key
        stream.writeByte(0x0c);  // len

        // A field name keeps the same key bytes in every struct. For example primary and common
        // below use the same keys as in InterpolationValue.
        stream.writeByte(0x12);
        stream.writeByte(0xc5);
        stream.writeByte(0x57);
        marshal(stream, x.controlledSetting);

        stream.writeByte(0x12);
        stream.writeByte(0xec);
        stream.writeByte(0x24);
        marshal(stream, x.motorController);

        stream.writeByte(0x12);
        stream.writeByte(0x39);
        stream.writeByte(0xA1);
        marshal(stream, x.displayFormat);

        stream.writeByte(0x12);
        stream.writeByte(0xdd);
        stream.writeByte(0x75);
        marshal(stream, x.displayLength);

        stream.writeByte(0x12);
        stream.writeByte(0xba);
        stream.writeByte(0x5a);
        marshal(stream, x.primary);

        stream.writeByte(0x12);
        stream.writeByte(0xb2);
        stream.writeByte(0x39);
        marshal(stream, x.common);
    }

    /**
     * Reading has one required field (prop) and one optional one (scaling). A null scaling is left
     * out entirely, key included.
     */
    static void marshal(DataOutputStream stream, Reading x) throws IOException
    {
        // Starts at 2 for prop alone and becomes 4 when scaling is present.
        int len = 0x02; // key has # of entrys * 2
        if (x.scaling != null) len += 0x02;
        // The count depends on which optional fields are present, so it goes through writeLength
        // with 0x50. The fixed-count structs use a literal 0x51 header instead.
        writeLength(stream, 0x50, len);  // key
        stream.writeByte(0x12);
        stream.writeByte(0xb8);
        stream.writeByte(0xab);
        marshal(stream, x.prop);
        // This check must match the one that added 2 above, or the count and the pairs written
        // will disagree.
        if (x.scaling != null)
        {
            stream.writeByte(0x12);
            stream.writeByte(0x9d);
            stream.writeByte(0xfa);
            marshal(stream, x.scaling);
        }
    }

    /**
     * Seven fields, always written: 7 * 2 = 0x0e.
     */
    static void marshal(DataOutputStream stream, Control x) throws IOException
    {
        stream.writeByte(0x51);   // key
        stream.writeByte(0x0e);  // len

        stream.writeByte(0x12);
        stream.writeByte(0xb8);
        stream.writeByte(0xab);
        marshal(stream, x.prop);

        stream.writeByte(0x12);
        stream.writeByte(0x68);
        stream.writeByte(0xd6);
        marshal(stream, x.flags);

        stream.writeByte(0x12);
        stream.writeByte(0x6e);
        stream.writeByte(0xe9);
        marshal(stream, x.reset);

        stream.writeByte(0x12);
        stream.writeByte(0x5c);
        stream.writeByte(0x01);
        marshal(stream, x.on);

        stream.writeByte(0x12);
        stream.writeByte(0xd4);
        stream.writeByte(0x8d);
        marshal(stream, x.off);

        stream.writeByte(0x12);
        stream.writeByte(0x27);
        stream.writeByte(0x16);
        marshal(stream, x.positive);

        stream.writeByte(0x12);
        stream.writeByte(0x6a);
        stream.writeByte(0x97);
        marshal(stream, x.negative);
    }

    /**
     * Eight fields, always written: 8 * 2 = 0x10.
     */
    static void marshal(DataOutputStream stream, Anonymous_struct_0001 x) throws IOException
    {
        stream.writeByte(0x51);   // key
        stream.writeByte(0x10);  // len

        stream.writeByte(0x12);
        stream.writeByte(0x5c);
        stream.writeByte(0x01);
        marshal(stream, x.on);

        stream.writeByte(0x12);
        stream.writeByte(0xd4);
        stream.writeByte(0x8d);
        marshal(stream, x.off);

        stream.writeByte(0x12);
        stream.writeByte(0xab);
        stream.writeByte(0x23);
        marshal(stream, x.ready);

        stream.writeByte(0x12);
        stream.writeByte(0xbd);
        stream.writeByte(0x02);
        marshal(stream, x.tripped);

        stream.writeByte(0x12);
        stream.writeByte(0xe4);
        stream.writeByte(0x86);
        marshal(stream, x.remote);

        stream.writeByte(0x12);
        stream.writeByte(0xaf);
        stream.writeByte(0x0c);
        marshal(stream, x.local);

        stream.writeByte(0x12);
        stream.writeByte(0x27);
        stream.writeByte(0x16);
        marshal(stream, x.positive);

        stream.writeByte(0x12);
        stream.writeByte(0x6a);
        stream.writeByte(0x97);
        marshal(stream, x.negative);
    }

    /**
     * Nine fields, always written: 9 * 2 = 0x12.
     */
    static void marshal(DataOutputStream stream, Status x) throws IOException
    {
        stream.writeByte(0x51);   // key
        // This byte is the count, 18. It is not the 0x12 that starts each field key.
        stream.writeByte(0x12);  // len

        stream.writeByte(0x12);
        stream.writeByte(0xb8);
        stream.writeByte(0xab);
        marshal(stream, x.prop);

        stream.writeByte(0x12);
        stream.writeByte(0xc3);
        stream.writeByte(0xae);
        marshal(stream, x.attrFlags);

        stream.writeByte(0x12);
        stream.writeByte(0x9b);
        stream.writeByte(0x6e);
        marshal(stream, x.invertFlags);

        stream.writeByte(0x12);
        stream.writeByte(0x48);
        stream.writeByte(0xf9);
        marshal(stream, x.dataLen);

        stream.writeByte(0x12);
        stream.writeByte(0x5c);
        stream.writeByte(0x01);
        marshal(stream, x.on);

        stream.writeByte(0x12);
        stream.writeByte(0xab);
        stream.writeByte(0x23);
        marshal(stream, x.ready);

        stream.writeByte(0x12);
        stream.writeByte(0xe4);
        stream.writeByte(0x86);
        marshal(stream, x.remote);

        stream.writeByte(0x12);
        stream.writeByte(0xcf);
        stream.writeByte(0xe0);
        marshal(stream, x.polarity);

        stream.writeByte(0x12);
        stream.writeByte(0x01);
        stream.writeByte(0x4c);
        marshal(stream, x.altChars);
    }

    /**
     * Ten fields, always written: 10 * 2 = 0x14.
     */
    static void marshal(DataOutputStream stream, AnalogAlarm x) throws IOException
    {
        stream.writeByte(0x51);   // key
        stream.writeByte(0x14);  // len

        stream.writeByte(0x12);
        stream.writeByte(0xb8);
        stream.writeByte(0xab);
        marshal(stream, x.prop);

        stream.writeByte(0x12);
        stream.writeByte(0x68);
        stream.writeByte(0xd6);
        marshal(stream, x.flags);

        stream.writeByte(0x12);
        stream.writeByte(0x17);
        stream.writeByte(0xc5);
        marshal(stream, x.minOrNom);

        stream.writeByte(0x12);
        stream.writeByte(0xf7);
        stream.writeByte(0x39);
        marshal(stream, x.maxOrTol);

        stream.writeByte(0x12);
        stream.writeByte(0x7d);
        stream.writeByte(0x9f);
        marshal(stream, x.triesNeeded);

        stream.writeByte(0x12);
        stream.writeByte(0x89);
        stream.writeByte(0xe0);
        marshal(stream, x.globalEvent);

        stream.writeByte(0x12);
        stream.writeByte(0x7f);
        stream.writeByte(0xc3);
        marshal(stream, x.subfunction);

        stream.writeByte(0x12);
        stream.writeByte(0xea);
        stream.writeByte(0x42);
        marshal(stream, x.feData);

        stream.writeByte(0x12);
        stream.writeByte(0x2b);
        stream.writeByte(0x90);
        marshal(stream, x.segment);

        // The 0x51 here is the middle byte of the text field key, not a struct header. The same
        // key is used for text in DigitalAlarmText and DigitalAlarm.
        stream.writeByte(0x12);
        stream.writeByte(0x51);
        stream.writeByte(0xec);
        marshal(stream, x.text);
    }

    /**
     * Three fields, always written: 3 * 2 = 0x06.
     */
    static void marshal(DataOutputStream stream, DigitalAlarmText x) throws IOException
    {
        stream.writeByte(0x51);   // key
        stream.writeByte(0x06);  // len

        stream.writeByte(0x12);
        stream.writeByte(0x78);
        stream.writeByte(0xc2);
        marshal(stream, x.condition);

        stream.writeByte(0x12);
        stream.writeByte(0x11);
        stream.writeByte(0xeb);
        marshal(stream, x.mask);

        stream.writeByte(0x12);
        stream.writeByte(0x51);
        stream.writeByte(0xec);
        marshal(stream, x.text);
    }

    /**
     * Ten fields, always written: 10 * 2 = 0x14. The field order differs from AnalogAlarm: nominal
     * and mask take the places of minOrNom and maxOrTol.
     */
    static void marshal(DataOutputStream stream, DigitalAlarm x) throws IOException
    {
        stream.writeByte(0x51);   // key
        stream.writeByte(0x14);  // len

        stream.writeByte(0x12);
        stream.writeByte(0xb8);
        stream.writeByte(0xab);
        marshal(stream, x.prop);

        stream.writeByte(0x12);
        stream.writeByte(0x68);
        stream.writeByte(0xd6);
        marshal(stream, x.flags);

        stream.writeByte(0x12);
        stream.writeByte(0x4f);
        stream.writeByte(0x1d);
        marshal(stream, x.nominal);

        stream.writeByte(0x12);
        stream.writeByte(0x11);
        stream.writeByte(0xeb);
        marshal(stream, x.mask);

        stream.writeByte(0x12);
        stream.writeByte(0x7d);
        stream.writeByte(0x9f);
        marshal(stream, x.triesNeeded);

        stream.writeByte(0x12);
        stream.writeByte(0x89);
        stream.writeByte(0xe0);
        marshal(stream, x.globalEvent);

        stream.writeByte(0x12);
        stream.writeByte(0x7f);
        stream.writeByte(0xc3);
        marshal(stream, x.subfunction);

        stream.writeByte(0x12);
        stream.writeByte(0xea);
        stream.writeByte(0x42);
        marshal(stream, x.feData);

        stream.writeByte(0x12);
        stream.writeByte(0x2b);
        stream.writeByte(0x90);
        marshal(stream, x.segment);

        stream.writeByte(0x12);
        stream.writeByte(0x51);
        stream.writeByte(0xec);
        marshal(stream, x.text);
    }

    /**
     * di, name and description are always written. The seven fields after them are written only
     * when not null.
     */
    static void marshal(DataOutputStream stream, DeviceInfo x) throws IOException
    {
        // Starts at 3 * 2 = 6 for the required fields. Each present optional field adds 2, so the
        // count ranges from 6 to 20 (0x14).
        int len = 0x06; // key has # of entrys * 2
        if (x.reading != null) len += 0x02;
        if (x.setting != null) len += 0x02;
        if (x.control != null) len += 0x02;
        if (x.status != null) len += 0x02;
        if (x.analogAlarm != null) len += 0x02;
        if (x.digitalAlarm != null) len += 0x02;
        if (x.family != null) len += 0x02;
        // The count varies, so it goes through writeLength with 0x50 rather than a literal 0x51
        // header.
        writeLength(stream, 0x50, len);  // key

        stream.writeByte(0x12);
        stream.writeByte(0x82);
        stream.writeByte(0xdd);
        marshal(stream, x.di);

        stream.writeByte(0x12);
        stream.writeByte(0x93);
        stream.writeByte(0x1c);
        marshal(stream, x.name);

        stream.writeByte(0x12);
        stream.writeByte(0xf9);
        stream.writeByte(0x2c);
        marshal(stream, x.description);

        // Each optional block below must test the same condition as its matching line above. A
        // field that is counted but not written, or written but not counted, breaks the count for
        // the whole struct.
        if (x.reading != null)
        {
            stream.writeByte(0x12);
            stream.writeByte(0xdc);
            stream.writeByte(0x1d);
            marshal(stream, x.reading);
        }

        if (x.setting != null)
        {
            stream.writeByte(0x12);
            stream.writeByte(0x2b);
            stream.writeByte(0x2c);
            marshal(stream, x.setting);
        }

        if (x.control != null)
        {
            stream.writeByte(0x12);
            stream.writeByte(0x64);
            stream.writeByte(0xbf);
            marshal(stream, x.control);
        }

        if (x.status != null)
        {
            stream.writeByte(0x12);
            stream.writeByte(0x44);
            stream.writeByte(0x54);
            marshal(stream, x.status);
        }

        if (x.analogAlarm != null)
        {
            stream.writeByte(0x12);
            stream.writeByte(0x6b);
            stream.writeByte(0xf5);
            marshal(stream, x.analogAlarm);
        }

        if (x.digitalAlarm != null)
        {
            stream.writeByte(0x12);
            stream.writeByte(0x29);
            stream.writeByte(0xe0);
            marshal(stream, x.digitalAlarm);
        }

        if (x.family != null)
        {
            stream.writeByte(0x12);
            stream.writeByte(0xda);
            stream.writeByte(0x0b);
            marshal(stream, x.family);
        }
    }

    /**
     * Six fields, always written: 6 * 2 = 0x0c. The di key is the same as in DeviceInfo.
     */
    static void marshal(DataOutputStream stream, EpicsEntry x) throws IOException
    {
        stream.writeByte(0x51);   // key
        stream.writeByte(0x0c);  // len

        stream.writeByte(0x12);
        stream.writeByte(0x82);
        stream.writeByte(0xdd);
        marshal(stream, x.di);

        stream.writeByte(0x12);
        stream.writeByte(0x8a);
        stream.writeByte(0xf5);
        marshal(stream, x.pi);

        stream.writeByte(0x12);
        stream.writeByte(0xaf);
        stream.writeByte(0xfc);
        marshal(stream, x.ssdn);

        stream.writeByte(0x12);
        stream.writeByte(0xb2);
        stream.writeByte(0x2d);
        marshal(stream, x.fld);

        stream.writeByte(0x12);
        stream.writeByte(0xa2);
        stream.writeByte(0xcd);
        marshal(stream, x.pv);

        stream.writeByte(0x12);
        stream.writeByte(0xcc);
        stream.writeByte(0xe2);
        marshal(stream, x.type);
    }

    /**
     * NodeInfo always writes all 54 fields, so the count is 54 * 2 = 108 = 0x6c. One more field
     * would make it 0x6e.
     */
    static void marshal(DataOutputStream stream, NodeInfo x) throws IOException
    {
        // The count must stay below 0x100 to fit the single byte written next, which limits this
        // struct to 127 fields.
        stream.writeByte(0x51);   // key
        stream.writeByte(0x6c);  // len

        stream.writeByte(0x12);
        stream.writeByte(0x93);
        stream.writeByte(0x1c);
        marshal(stream, x.name);

        stream.writeByte(0x12);
        stream.writeByte(0x11);
        stream.writeByte(0xb3);
        marshal(stream, x.trunk);

        stream.writeByte(0x12);
        stream.writeByte(0x53);
        stream.writeByte(0x69);
        marshal(stream, x.node);

        stream.writeByte(0x12);
        stream.writeByte(0x62);
        stream.writeByte(0x6d);
        marshal(stream, x.trunkNode);

        stream.writeByte(0x12);
        stream.writeByte(0xcc);
        stream.writeByte(0xe2);
        marshal(stream, x.type);

        stream.writeByte(0x12);
        stream.writeByte(0x4a);
        stream.writeByte(0xc1);
        marshal(stream, x.characteristics);

        stream.writeByte(0x12);
        stream.writeByte(0x63);
        stream.writeByte(0xf8);
        marshal(stream, x.altTrunk);

        stream.writeByte(0x12);
        stream.writeByte(0x3e);
        stream.writeByte(0xa1);
        marshal(stream, x.altNode);

        stream.writeByte(0x12);
        stream.writeByte(0x13);
        stream.writeByte(0x8f);
        marshal(stream, x.ipName);

        stream.writeByte(0x12);
        stream.writeByte(0xb3);
        stream.writeByte(0xb5);
        marshal(stream, x.daqTrunk);

        stream.writeByte(0x12);
        stream.writeByte(0x32);
        stream.writeByte(0xb2);
        marshal(stream, x.daqNode);

        stream.writeByte(0x12);
        stream.writeByte(0xf9);
        stream.writeByte(0x2c);
        marshal(stream, x.description);

        stream.writeByte(0x12);
        stream.writeByte(0x9d);
        stream.writeByte(0xe0);
        marshal(stream, x.location);

        stream.writeByte(0x12);
        stream.writeByte(0x2a);
        stream.writeByte(0xba);
        marshal(stream, x.keeperBadgeId);

        stream.writeByte(0x12);
        stream.writeByte(0xe4);
        stream.writeByte(0x3a);
        marshal(stream, x.keeperCuid);

        stream.writeByte(0x12);
        stream.writeByte(0xe8);
        stream.writeByte(0xd0);
        marshal(stream, x.keeperUsername);

        stream.writeByte(0x12);
        stream.writeByte(0x4d);
        stream.writeByte(0x2b);
        marshal(stream, x.keeperName);

        stream.writeByte(0x12);
        stream.writeByte(0x2e);
        stream.writeByte(0xfa);
        marshal(stream, x.keeperEmail);

        stream.writeByte(0x12);
        stream.writeByte(0xdc);
        stream.writeByte(0xab);
        marshal(stream, x.bkeeperBadgeId);

        stream.writeByte(0x12);
        stream.writeByte(0x75);
        stream.writeByte(0xd3);
        marshal(stream, x.bkeeperCuid);

        stream.writeByte(0x12);
        stream.writeByte(0xdc);
        stream.writeByte(0x78);
        marshal(stream, x.bkeeperUsername);

        stream.writeByte(0x12);
        stream.writeByte(0xd0);
        stream.writeByte(0x78);
        marshal(stream, x.bkeeperName);

        stream.writeByte(0x12);
        stream.writeByte(0x1d);
        stream.writeByte(0xda);
        marshal(stream, x.bkeeperEmail);

        stream.writeByte(0x12);
        stream.writeByte(0x2d);
        stream.writeByte(0xeb);
        marshal(stream, x.devnameRead);

        stream.writeByte(0x12);
        stream.writeByte(0x84);
        stream.writeByte(0xf4);
        marshal(stream, x.devnameSet);

        stream.writeByte(0x12);
        stream.writeByte(0x64);
        stream.writeByte(0x47);
        marshal(stream, x.devnameTod);

        stream.writeByte(0x12);
        stream.writeByte(0x15);
        stream.writeByte(0x55);
        marshal(stream, x.devnameUptime);

        stream.writeByte(0x12);
        stream.writeByte(0xd3);
        stream.writeByte(0x41);
        marshal(stream, x.devnameDownload);

        stream.writeByte(0x12);
        stream.writeByte(0x22);
        stream.writeByte(0x43);
        marshal(stream, x.devnameReboot);

        stream.writeByte(0x12);
        stream.writeByte(0x47);
        stream.writeByte(0xd7);
        marshal(stream, x.devnameVersion);

        stream.writeByte(0x12);
        stream.writeByte(0x10);
        stream.writeByte(0x23);
        marshal(stream, x.isFrontEnd);

        stream.writeByte(0x12);
        stream.writeByte(0x8f);
        stream.writeByte(0x5a);
        marshal(stream, x.isOpenAccess);

        stream.writeByte(0x12);
        stream.writeByte(0xde);
        stream.writeByte(0xf6);
        marshal(stream, x.isConsole);

        stream.writeByte(0x12);
        stream.writeByte(0x20);
        stream.writeByte(0x2c);
        marshal(stream, x.isCentral);

        stream.writeByte(0x12);
        stream.writeByte(0x34);
        stream.writeByte(0x41);
        marshal(stream, x.isSubordinate);

        stream.writeByte(0x12);
        stream.writeByte(0x66);
        stream.writeByte(0x79);
        marshal(stream, x.isAlternate);

        stream.writeByte(0x12);
        stream.writeByte(0x7b);
        stream.writeByte(0xd6);
        marshal(stream, x.isAlarmer);

        stream.writeByte(0x12);
        stream.writeByte(0x28);
        stream.writeByte(0x42);
        marshal(stream, x.isFtpFe);

        stream.writeByte(0x12);
        stream.writeByte(0x2e);
        stream.writeByte(0x2f);
        marshal(stream, x.isTclkFe);

        stream.writeByte(0x12);
        stream.writeByte(0xff);
        stream.writeByte(0x2c);
        marshal(stream, x.isGets32Sets32);

        stream.writeByte(0x12);
        stream.writeByte(0x63);
        stream.writeByte(0xf2);
        marshal(stream, x.subsystems);

        stream.writeByte(0x12);
        stream.writeByte(0x4e);
        stream.writeByte(0x42);
        marshal(stream, x.url);

        stream.writeByte(0x12);
        stream.writeByte(0x67);
        stream.writeByte(0x7b);
        marshal(stream, x.area);

        stream.writeByte(0x12);
        stream.writeByte(0xcf);
        stream.writeByte(0x3b);
        marshal(stream, x.areaId);

        stream.writeByte(0x12);
        stream.writeByte(0x4c);
        stream.writeByte(0x51);
        marshal(stream, x.hardware);

        stream.writeByte(0x12);
        stream.writeByte(0x21);
        stream.writeByte(0xf9);
        marshal(stream, x.hardwareId);

        stream.writeByte(0x12);
        stream.writeByte(0x6a);
        stream.writeByte(0xa2);
        marshal(stream, x.opsys);

        stream.writeByte(0x12);
        stream.writeByte(0xee);
        stream.writeByte(0x6e);
        marshal(stream, x.opsysId);

        stream.writeByte(0x12);
        stream.writeByte(0x10);
        stream.writeByte(0xba);
        marshal(stream, x.software);

        stream.writeByte(0x12);
        stream.writeByte(0x8a);
        stream.writeByte(0x03);
        marshal(stream, x.softwareId);

        // Same key as the status field of DeviceInfo.
        stream.writeByte(0x12);
        stream.writeByte(0x44);
        stream.writeByte(0x54);
        marshal(stream, x.status);

        stream.writeByte(0x12);
        stream.writeByte(0x7d);
        stream.writeByte(0x5b);
        marshal(stream, x.statusId);

        stream.writeByte(0x12);
        stream.writeByte(0x30);
        stream.writeByte(0x72);
        marshal(stream, x.system);

        stream.writeByte(0x12);
        stream.writeByte(0x1a);
        stream.writeByte(0x27);
        marshal(stream, x.systemId);
    }

    /**
     * Two fields, always written: 2 * 2 = 0x04. The keys are the same as for primary and common in
     * ReadSetScaling.
     */
    static void marshal(DataOutputStream stream, InterpolationValue x) throws IOException
    {
        stream.writeByte(0x51);   // key
        stream.writeByte(0x04);  // len

        stream.writeByte(0x12);
        stream.writeByte(0xba);
        stream.writeByte(0x5a);
        marshal(stream, x.primary);

        stream.writeByte(0x12);
        stream.writeByte(0xb2);
        stream.writeByte(0x39);
        marshal(stream, x.common);
    }

    /**
     * Six fields, always written: 6 * 2 = 0x0c.
     */
    static void marshal(DataOutputStream stream, MultifunctionTransformValue x) throws IOException
    {
        stream.writeByte(0x51);   // key
        stream.writeByte(0x0c);  // len

        stream.writeByte(0x12);
        stream.writeByte(0x21);
        stream.writeByte(0x6c);
        marshal(stream, x.commonTransform);

        stream.writeByte(0x12);
        stream.writeByte(0x9b);
        stream.writeByte(0x02);
        marshal(stream, x.primaryInitial);

        stream.writeByte(0x12);
        stream.writeByte(0x88);
        stream.writeByte(0x66);
        marshal(stream, x.primaryFinal);

        stream.writeByte(0x12);
        stream.writeByte(0xed);
        stream.writeByte(0x8d);
        marshal(stream, x.commonInitial);

        stream.writeByte(0x12);
        stream.writeByte(0xe1);
        stream.writeByte(0x3c);
        marshal(stream, x.commonFinal);

        stream.writeByte(0x12);
        stream.writeByte(0xc6);
        stream.writeByte(0xb5);
        marshal(stream, x.coefficients);
    }
}
