package gov.velvetro.controls.service.proto;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Static encoders that write the lookup types into a ByteBuffer at its current position. Each
 * record is a header holding a count, then one key and one value per field. If the buffer runs out
 * of room, put throws BufferOverflowException and leaves a partial record behind.
 */
public abstract class Lookup_v2 implements Serializable {

    /**
     * Each constant is written as a fixed byte sequence by marshal(ByteBuffer, DisplayFormat). A
     * new constant needs its own case there.
     */
    public enum DisplayFormat {

        Normal,
        Scientific,
    }

    /**
     * Each constant is written as a fixed byte sequence by marshal(ByteBuffer, DisplayLength). A
     * new constant needs its own case there.
     */
    public enum DisplayLength {

        Short,
        Long,
    }

    /**
     * Each constant is written as a fixed byte sequence by marshal(ByteBuffer, ControlSystemType).
     * A new constant needs its own case there.
     */
    public enum ControlSystemType {
        
        Acnet,
        Epics,
    }

    /**
     * Each constant is written as a fixed byte sequence by marshal(ByteBuffer, DeviceState). A new
     * constant needs its own case there.
     */
    public enum DeviceState {
        
        Active,
        Deleted,
        Obsolete,
        Documented,
    }

    // Each field is written as the byte 18 followed by its 16-bit field id,
    // then the field's value.
    static void marshal(ByteBuffer s, DeviceProp v) throws IOException {

        // The header is 81 followed by a single count byte. The count is twice the number of
        // fields, because each field adds a key and a value: two fields here give 4.
        s.put((byte)(81 & 0xff));
        s.put((byte)(4 & 0xff));

        // Field ids go out high byte first, so 0x82DD is written as 0x82 then 0xDD. Fields with
        // the same name share one id across types, for example di in DeviceInfo and EpicsEntry. A
        // new field reusing a name should keep that id.
        final int $f1 = 0x82DD;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));
        marshal(s, v.di);

        final int $f2 = 0x8AF5;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.pi);
    }

    static void marshal(ByteBuffer s, PropertyInfo v) throws IOException {

        // Ten fields give a count of 20. Adding or dropping a field here means changing this byte
        // to match.
        s.put((byte)(81 & 0xff));
        s.put((byte)(20 & 0xff));

        final int $f2 = 0x8AF5;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.pi);

        final int $f3 = 0x5369;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));
        marshal(s, v.node);

        final int $f4 = 0x48A4;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f4 >> 8) & 0xff));
        s.put((byte)($f4 & 0xff));
        marshal(s, v.ftd);

        final int $f5 = 0xAFFC;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f5 >> 8) & 0xff));
        s.put((byte)($f5 & 0xff));
        marshal(s, v.ssdn);

        final int $f6 = 0x60B7;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f6 >> 8) & 0xff));
        s.put((byte)($f6 & 0xff));
        marshal(s, v.size);

        final int $f7 = 0x6820;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f7 >> 8) & 0xff));
        s.put((byte)($f7 & 0xff));
        marshal(s, v.defSize);

        final int $f8 = 0xB5B3;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f8 >> 8) & 0xff));
        s.put((byte)($f8 & 0xff));
        marshal(s, v.atomicSize);

        final int $f9 = 0x284E;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f9 >> 8) & 0xff));
        s.put((byte)($f9 & 0xff));
        marshal(s, v.defEvent);

        final int $f10 = 0xBEA2;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f10 >> 8) & 0xff));
        s.put((byte)($f10 & 0xff));
        marshal(s, v.nonLinear);

        final int $f11 = 0x37A1;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f11 >> 8) & 0xff));
        s.put((byte)($f11 & 0xff));
        marshal(s, v.foreignName);
    }

    static void marshal(ByteBuffer s, Primary v) throws IOException {

        // Three fields give a count of 6.
        s.put((byte)(81 & 0xff));
        s.put((byte)(6 & 0xff));

        final int $f1 = 0x3DFB;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));
        marshal(s, v.units);

        final int $f2 = 0x2D55;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.index);

        final int $f3 = 0xD90C;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));
        marshal(s, v.inputLen);
    }

    static void marshal(ByteBuffer s, EnumString v) throws IOException {

        s.put((byte)(81 & 0xff));
        s.put((byte)(6 & 0xff));

        final int $f1 = 0xC160;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));
        marshal(s, v.value);

        final int $f2 = 0xDFF4;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.shortText);

        final int $f3 = 0x3E0B;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));
        marshal(s, v.longText);
    }

    /**
     * enumStrings is the only optional field here. Because the count varies, the header goes
     * through writeLength: 6 for the three fixed fields, 8 when enumStrings is present. A null
     * enumStrings is left out entirely, with no key, rather than written as a value.
     */
    static void marshal(ByteBuffer s, Common v) throws IOException {

        // The count has to be known before any field is written. The null test here must match the
        // one guarding enumStrings below, or the count and the fields written will disagree.
        writeLength(s, 80, (v.enumStrings == null) ? 6 : 8);
        final int $f1 = 0x3DFB;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));

        marshal(s, v.units);

        final int $f2 = 0x2D55;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));

        marshal(s, v.index);

        final int $f3 = 0x40EC;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));

        marshal(s, v.constants);

        if (v.enumStrings != null) {

            final int $f4 = 0x03EC;

            s.put((byte)(18 & 0xff));
            s.put((byte)(($f4 >> 8) & 0xff));
            s.put((byte)($f4 & 0xff));

            marshal(s, v.enumStrings);
        }
    }

    /**
     * A switch on a null v throws NullPointerException. There is no default case, so a constant
     * without a case writes nothing. That leaves the caller's field key with no value after it.
     */
    static void marshal(ByteBuffer s, DisplayFormat v) throws IOException {
    
        switch (v) {

            case Normal:
                // These byte sequences are part of the wire format; changing them changes what
                // every encoded record contains.
                s.put((byte)(130 & 0xff));
                s.put((byte)(68 & 0xff));
                s.put((byte)(197 & 0xff));
                break;

            case Scientific:
                s.put((byte)(130 & 0xff));
                s.put((byte)(74 & 0xff));
                s.put((byte)(14  & 0xff));
                break;
        }
    }

    /**
     * A null v throws NullPointerException at the switch. A constant without a case writes no
     * bytes after the field key already written by the caller.
     */
    static void marshal(ByteBuffer s, DisplayLength v) throws IOException {
    
        switch (v) {

            case Short:
                s.put((byte)(130 & 0xff));
                s.put((byte)(116 & 0xff));
                s.put((byte)(124  & 0xff));
                break;

            case Long:
                s.put((byte)(130 & 0xff));
                s.put((byte)(240 & 0xff));
                s.put((byte)(52  & 0xff));
                break;
        }
    }

    /**
     * Six fields give a count of 12.
     */
    static void marshal(ByteBuffer s, ReadSetScaling v) throws IOException {

        s.put((byte)(81 & 0xff));
        s.put((byte)(12 & 0xff));

        final int $f1 = 0xC557;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));
        marshal(s, v.controlledSetting);

        final int $f2 = 0xEC24;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.motorController);

        final int $f3 = 0x39A1;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));
        marshal(s, v.displayFormat);

        final int $f4 = 0xDD75;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f4 >> 8) & 0xff));
        s.put((byte)($f4 & 0xff));
        marshal(s, v.displayLength);

        final int $f5 = 0xBA5A;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f5 >> 8) & 0xff));
        s.put((byte)($f5 & 0xff));
        marshal(s, v.primary);

        final int $f6 = 0xB239;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f6 >> 8) & 0xff));
        s.put((byte)($f6 & 0xff));
        marshal(s, v.common);
    }

    /**
     * prop is always written, so the count starts at 2. It goes up by 2 when scaling is present,
     * giving 4.
     */
    static void marshal(ByteBuffer s, Reading v) throws IOException {

        int fieldCount = 2;
        if (v.scaling != null) {
            fieldCount += 2;
        }

        writeLength(s, 80, fieldCount);

        final int $f1 = 0xB8AB;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));

        marshal(s, v.prop);

        // This test must stay in step with the one used to build fieldCount above.
        if (v.scaling != null) {

            final int $f2 = 0x9DFA;

            s.put((byte)(18 & 0xff));
            s.put((byte)(($f2 >> 8) & 0xff));
            s.put((byte)($f2 & 0xff));

            marshal(s, v.scaling);
        }
    }

    /**
     * order (0x7FFA) uses the same id as in StatusAttribute, and value (0xC160) the same as in
     * EnumString. Four fields give a count of 8.
     */
    static void marshal(ByteBuffer s, ControlAttribute v) throws IOException {

        s.put((byte)(81 & 0xff));
        s.put((byte)(8 & 0xff));

        final int $f1 = 0x7FFA;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));
        marshal(s, v.order);

        final int $f2 = 0xC160;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.value);

        final int $f3 = 0xEBF4;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));
        marshal(s, v.shortName);

        final int $f4 = 0x8DEF;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f4 >> 8) & 0xff));
        s.put((byte)($f4 & 0xff));
        marshal(s, v.longName);
    }

    /**
     * prop (0xB8AB) and attributes (0x9175) use the same ids as in Status. Two fields give a count
     * of 4.
     */
    static void marshal(ByteBuffer s, Control v) throws IOException {

        s.put((byte)(81 & 0xff));
        s.put((byte)(4 & 0xff));

        final int $f1 = 0xB8AB;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));
        marshal(s, v.prop);

        final int $f2 = 0x9175;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.attributes);
    }

    /**
     * Three fields are written, so the count is 6.
     */
    static void marshal(ByteBuffer s, StatusDisplay v) throws IOException {

        s.put((byte)(81 & 0xff));
        s.put((byte)(6 & 0xff));

        final int $f1 = 0x51EC;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));
        marshal(s, v.text);

        final int $f2 = 0x161A;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.character);

        final int $f5 = 0xA5DF;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f5 >> 8) & 0xff));
        s.put((byte)($f5 & 0xff));
        marshal(s, v.color);
    }

    /**
     * Eight fields give a count of 16. mask, shortName, longName, trueDisplay and falseDisplay
     * reuse the ids those names carry in the other types.
     */
    static void marshal(ByteBuffer s, StatusAttribute v) throws IOException {

        s.put((byte)(81 & 0xff));
        s.put((byte)(16 & 0xff));

        final int $f1 = 0x7FFA;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));
        marshal(s, v.order);

        final int $f2 = 0x01F3;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.inverted);

        final int $f3 = 0x11EB;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));
        marshal(s, v.mask);

        final int $f4 = 0x92C1;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f4 >> 8) & 0xff));
        s.put((byte)($f4 & 0xff));
        marshal(s, v.match);

        final int $f5 = 0xEBF4;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f5 >> 8) & 0xff));
        s.put((byte)($f5 & 0xff));
        marshal(s, v.shortName);

        final int $f6 = 0x8DEF;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f6 >> 8) & 0xff));
        s.put((byte)($f6 & 0xff));
        marshal(s, v.longName);

        final int $f7 = 0x8DE0;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f7 >> 8) & 0xff));
        s.put((byte)($f7 & 0xff));
        marshal(s, v.trueDisplay);

        final int $f8 = 0x3D9D;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f8 >> 8) & 0xff));
        s.put((byte)($f8 & 0xff));
        marshal(s, v.falseDisplay);
    }

    /**
     * Four fields give a count of 8. trueDisplay and falseDisplay share their ids with
     * StatusAttribute.
     */
    static void marshal(ByteBuffer s, BitText v) throws IOException {

        s.put((byte)(81 & 0xff));
        s.put((byte)(8 & 0xff));

        final int $f1 = 0xAEBB;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));
        marshal(s, v.bitNo);

        final int $f2 = 0x931C;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.name);

        final int $f3 = 0x8DE0;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));
        marshal(s, v.trueDisplay);

        final int $f4 = 0x3D9D;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f4 >> 8) & 0xff));
        s.put((byte)($f4 & 0xff));
        marshal(s, v.falseDisplay);
    }

    /**
     * Four fields give a count of 8.
     */
    static void marshal(ByteBuffer s, Status v) throws IOException {

        s.put((byte)(81 & 0xff));
        s.put((byte)(8 & 0xff));

        final int $f1 = 0xB8AB;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));
        marshal(s, v.prop);

        final int $f2 = 0x48F9;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.dataLen);

        final int $f3 = 0x9175;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));
        marshal(s, v.attributes);

        final int $f4 = 0x31BF;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f4 >> 8) & 0xff));
        s.put((byte)($f4 & 0xff));
        marshal(s, v.bitText);
    }

    /**
     * Ten fields give a count of 20. Every id except minOrNom and maxOrTol is shared with
     * DigitalAlarm.
     */
    static void marshal(ByteBuffer s, AnalogAlarm v) throws IOException {

        s.put((byte)(81 & 0xff));
        s.put((byte)(20 & 0xff));

        final int $f1 = 0xB8AB;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));
        marshal(s, v.prop);

        final int $f2 = 0x68D6;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.flags);

        final int $f3 = 0x17C5;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));
        marshal(s, v.minOrNom);

        final int $f4 = 0xF739;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f4 >> 8) & 0xff));
        s.put((byte)($f4 & 0xff));
        marshal(s, v.maxOrTol);

        final int $f5 = 0x7D9F;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f5 >> 8) & 0xff));
        s.put((byte)($f5 & 0xff));
        marshal(s, v.triesNeeded);

        final int $f6 = 0x89E0;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f6 >> 8) & 0xff));
        s.put((byte)($f6 & 0xff));
        marshal(s, v.globalEvent);

        final int $f7 = 0x7FC3;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f7 >> 8) & 0xff));
        s.put((byte)($f7 & 0xff));
        marshal(s, v.subfunction);

        final int $f8 = 0xEA42;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f8 >> 8) & 0xff));
        s.put((byte)($f8 & 0xff));
        marshal(s, v.feData);

        final int $f9 = 0x2B90;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f9 >> 8) & 0xff));
        s.put((byte)($f9 & 0xff));
        marshal(s, v.segment);

        final int $f10 = 0x51EC;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f10 >> 8) & 0xff));
        s.put((byte)($f10 & 0xff));
        marshal(s, v.text);
    }

    /**
     * Three fields give a count of 6. mask and text reuse the ids they have elsewhere.
     */
    static void marshal(ByteBuffer s, DigitalAlarmText v) throws IOException {

        s.put((byte)(81 & 0xff));
        s.put((byte)(6 & 0xff));

        final int $f1 = 0x78C2;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));
        marshal(s, v.condition);

        final int $f2 = 0x11EB;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.mask);

        final int $f3 = 0x51EC;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));
        marshal(s, v.text);
    }

    /**
     * Ten fields give a count of 20. The same fields written in AnalogAlarm keep the same ids
     * here.
     */
    static void marshal(ByteBuffer s, DigitalAlarm v) throws IOException {

        s.put((byte)(81 & 0xff));
        s.put((byte)(20 & 0xff));

        final int $f1 = 0xB8AB;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));
        marshal(s, v.prop);

        final int $f2 = 0x68D6;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));
        marshal(s, v.flags);

        final int $f3 = 0x4F1D;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));
        marshal(s, v.nominal);

        final int $f4 = 0x11EB;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f4 >> 8) & 0xff));
        s.put((byte)($f4 & 0xff));
        marshal(s, v.mask);

        final int $f5 = 0x7D9F;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f5 >> 8) & 0xff));
        s.put((byte)($f5 & 0xff));
        marshal(s, v.triesNeeded);

        final int $f6 = 0x89E0;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f6 >> 8) & 0xff));
        s.put((byte)($f6 & 0xff));
        marshal(s, v.globalEvent);

        final int $f7 = 0x7FC3;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f7 >> 8) & 0xff));
        s.put((byte)($f7 & 0xff));
        marshal(s, v.subfunction);

        final int $f8 = 0xEA42;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f8 >> 8) & 0xff));
        s.put((byte)($f8 & 0xff));
        marshal(s, v.feData);

        final int $f9 = 0x2B90;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f9 >> 8) & 0xff));
        s.put((byte)($f9 & 0xff));
        marshal(s, v.segment);

        final int $f10 = 0x51EC;
        s.put((byte)(18 & 0xff));
        s.put((byte)(($f10 >> 8) & 0xff));
        s.put((byte)($f10 & 0xff));
        marshal(s, v.text);
    }

    /**
     * A null v throws NullPointerException at the switch. A constant without a case writes nothing
     * after the caller's field key.
     */
    static void marshal(ByteBuffer s, ControlSystemType v) throws IOException {

        switch (v) {

            case Acnet:
                s.put((byte)(130 & 0xff));
                s.put((byte)(235 & 0xff));
                s.put((byte)(171 & 0xff));
                break;

            case Epics:
                s.put((byte)(130 & 0xff));
                s.put((byte)(171 & 0xff));
                s.put((byte)(240 & 0xff));
                break;
        }
    }

    /**
     * The sequences differ in length: Deleted takes two bytes and the other constants take three.
     * The encoded size of a record therefore depends on the state it holds.
     */
    static void marshal(ByteBuffer s, DeviceState v) throws IOException {

        switch (v) {

            case Active:
                s.put((byte)(130 & 0xff));
                s.put((byte)(118 & 0xff));
                s.put((byte)(155 & 0xff));
                break;

            case Deleted:
                s.put((byte)(129 & 0xff));
                s.put((byte)(91 & 0xff));
                break;

            case Obsolete:
                s.put((byte)(130 & 0xff));
                s.put((byte)(194 & 0xff));
                s.put((byte)(53 & 0xff));
                break;

            case Documented:
                s.put((byte)(130 & 0xff));
                s.put((byte)(72 & 0xff));
                s.put((byte)(224 & 0xff));
                break;
        }
    }

    /**
     * The seven always-present fields give a base count of 14. Each of the seven optional sections
     * adds 2 when non-null. For example, reading and status present gives 18, and all present
     * gives 28.
     */
    static void marshal(ByteBuffer s, DeviceInfo v) throws IOException {

        // The count is written ahead of the fields, so it is built first from the same null tests
        // that guard each optional field below. Each pair of tests must stay identical.
        int fieldCount = 14;

        if (v.reading != null) {
            fieldCount += 2;
        }
        if (v.setting != null) {
            fieldCount += 2;
        }
        if (v.control != null) {
            fieldCount += 2;
        }
        if (v.status != null) {
            fieldCount += 2;
        }
        if (v.analogAlarm != null) {
            fieldCount += 2;
        }
        if (v.digitalAlarm != null) {
            fieldCount += 2;
        }
        if (v.family != null) {
            fieldCount += 2;
        }

        // The header goes through writeLength here because the count varies with the optional
        // sections.
        writeLength(s, 80, fieldCount);

        final int $f1 = 0x82DD;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));

        marshal(s, v.di);

        final int $f2 = 0x931C;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));

        marshal(s, v.name);

        final int $f3 = 0xF92C;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));

        marshal(s, v.description);

        final int $f4 = 0x8DEF;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f4 >> 8) & 0xff));
        s.put((byte)($f4 & 0xff));

        marshal(s, v.longName);

        final int $f5 = 0x927F;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f5 >> 8) & 0xff));
        s.put((byte)($f5 & 0xff));

        marshal(s, v.longDescription);

        final int $f6 = 0x9E2E;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f6 >> 8) & 0xff));
        s.put((byte)($f6 & 0xff));

        marshal(s, v.state);

        final int $f7 = 0xCCE2;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f7 >> 8) & 0xff));
        s.put((byte)($f7 & 0xff));

        marshal(s, v.type);

        // Optional sections follow the mandatory ones in a fixed order. A null section writes no
        // key and no value.
        if (v.reading != null) {

            final int $f8 = 0xDC1D;

            s.put((byte)(18 & 0xff));
            s.put((byte)(($f8 >> 8) & 0xff));
            s.put((byte)($f8 & 0xff));

            marshal(s, v.reading);
        }

        if (v.setting != null) {

            final int $f9 = 0x2B2C;

            s.put((byte)(18 & 0xff));
            s.put((byte)(($f9 >> 8) & 0xff));
            s.put((byte)($f9 & 0xff));

            marshal(s, v.setting);
        }

        if (v.control != null) {

            final int $f10 = 0x64BF;

            s.put((byte)(18 & 0xff));
            s.put((byte)(($f10 >> 8) & 0xff));
            s.put((byte)($f10 & 0xff));

            marshal(s, v.control);
        }

        if (v.status != null) {

            final int $f11 = 0x4454;

            s.put((byte)(18 & 0xff));
            s.put((byte)(($f11 >> 8) & 0xff));
            s.put((byte)($f11 & 0xff));

            marshal(s, v.status);
        }

        if (v.analogAlarm != null) {

            final int $f12 = 0x6BF5;

            s.put((byte)(18 & 0xff));
            s.put((byte)(($f12 >> 8) & 0xff));
            s.put((byte)($f12 & 0xff));

            marshal(s, v.analogAlarm);
        }

        if (v.digitalAlarm != null) {

            final int $f13 = 0x29E0;

            s.put((byte)(18 & 0xff));
            s.put((byte)(($f13 >> 8) & 0xff));
            s.put((byte)($f13 & 0xff));

            marshal(s, v.digitalAlarm);
        }

        if (v.family != null) {

            final int $f14 = 0xDA0B;

            s.put((byte)(18 & 0xff));
            s.put((byte)(($f14 >> 8) & 0xff));
            s.put((byte)($f14 & 0xff));

            marshal(s, v.family);
        }
    }

    /**
     * Six fields give a count of 12. di, pi, ssdn and type reuse the ids they carry in DeviceProp,
     * PropertyInfo and DeviceInfo.
     */
    static void marshal(ByteBuffer s, EpicsEntry v) throws IOException {

        s.put((byte)(81 & 0xff));
        s.put((byte)(12 & 0xff));

        final int $f1 = 0x82DD;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f1 >> 8) & 0xff));
        s.put((byte)($f1 & 0xff));

        marshal(s, v.di);

        final int $f2 = 0x8AF5;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f2 >> 8) & 0xff));
        s.put((byte)($f2 & 0xff));

        marshal(s, v.pi);

        final int $f3 = 0xAFFC;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f3 >> 8) & 0xff));
        s.put((byte)($f3 & 0xff));

        marshal(s, v.ssdn);

        final int $f4 = 0xB22D;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f4 >> 8) & 0xff));
        s.put((byte)($f4 & 0xff));

        marshal(s, v.fld);

        final int $f5 = 0xA2CD;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f5 >> 8) & 0xff));
        s.put((byte)($f5 & 0xff));

        marshal(s, v.pv);

        final int $f6 = 0xCCE2;

        s.put((byte)(18 & 0xff));
        s.put((byte)(($f6 >> 8) & 0xff));
        s.put((byte)($f6 & 0xff));

        marshal(s, v.type);
    }
}
