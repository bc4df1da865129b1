package gov.velvetro.controls.service.proto;

import java.io.Serializable;

/**
 * The outer class is a holder: each nested type is a plain message struct with public fields.
 * Static equals and marshal overloads in this class do the comparing and encoding.
 */
public abstract class Lookup_v2 implements Serializable {

    /**
     * Every field is public and mutable. Any field changed after the object is placed in a
     * hash-based collection alters its hashCode.
     */
    public static class Status implements Serializable {
        /**
         * Java serialization checks this value when reading a stream. Changing it makes previously
         * serialized Status objects unreadable, and the same holds for the other structs' values.
         */
        static final long serialVersionUID = -2337113820L;

        public PropertyInfo prop;

        public short dataLen;

        public StatusAttribute[] attributes;

        public BitText[] bitText;

        /**
         * Arrays start at length 0 rather than null, so hashCode and toString work on a fresh
         * instance.
         */
        public Status() {
            prop = new PropertyInfo();
            dataLen = (short)0;
            attributes = new StatusAttribute[0];
            bitText = new BitText[0];
        }

        @Override
        public boolean equals(Object o) {
            // instanceof is false for null, so equals(null) returns false. Subclass instances pass
            // this check too.
            if (o instanceof Status) {
                Status msg = (Status)o;

                // Arrays.equals compares element by element using each element's own equals.
                // Nested structs therefore compare by value, and two empty arrays are equal.
                boolean eq = gov.velvetro.controls.service.proto.Lookup_v2.equals(prop, msg.prop) &&
                             (dataLen == msg.dataLen) &&
                             java.util.Arrays.equals(attributes, msg.attributes) &&
                             java.util.Arrays.equals(bitText, msg.bitText);
                return eq;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Short fields are sign-extended when added, so dataLen = -1 adds -1, not 65535.
            // Overflow of the int sum just wraps, which is harmless for a hash.
            return prop.hashCode() +
                   dataLen +
                   java.util.Arrays.hashCode(attributes) +
                   java.util.Arrays.hashCode(bitText);
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder("struct Status {\n");
            buf.append("    PropertyInfo prop = ");
            buf.append(prop);
            buf.append(";\n");
            buf.append("    int16 dataLen = ");
            buf.append(dataLen);
            buf.append(";\n");
            buf.append("    StatusAttribute attributes[] = ");
            // Only the length of the array is printed, never its elements. For example, three
            // attributes print as StatusAttribute[3].
            if (attributes != null) {
                buf.append("StatusAttribute[");
                buf.append(attributes.length);
                buf.append("];\n");
            } else {
                buf.append("null;\n");
            }
            buf.append("    BitText bitText[] = ");
            if (bitText != null) {
                buf.append("BitText[");
                buf.append(bitText.length);
                buf.append("];\n");
            } else {
                buf.append("null;\n");
            }
            buf.append("}\n");
            return buf.toString();
        }

        /**
         * A new DataOutputStream wraps outs on each call. The field encoding itself lives in the
         * outer class's static marshal overload for this type.
         */
        public void marshal(java.io.OutputStream outs) throws java.io.IOException {
            gov.velvetro.controls.service.proto.Lookup_v2.marshal(new java.io.DataOutputStream(outs), this);
        }

        /**
         * Delegates to the outer class's ByteBuffer overload. The buffer must have room for the
         * whole encoded struct.
         */
        public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException {
            gov.velvetro.controls.service.proto.Lookup_v2.marshal(bb, this);
        }

    }

    /**
     * Field order here is also the order used by equals, hashCode and toString. Keep the four in
     * step when adding or removing a field.
     */
    public static class AnalogAlarm implements Serializable {
        static final long serialVersionUID = -2372071058L;

        public PropertyInfo prop;

        public short flags;

        public int minOrNom;

        public int maxOrTol;

        public short triesNeeded;

        public short globalEvent;

        public short subfunction;

        public byte[] feData;

        public int segment;

        public String text;

        /**
         * Non-optional fields start at zero or empty rather than null, so a fresh instance can be
         * hashed and printed. hashCode dereferences prop and text without a null check.
         */
        public AnalogAlarm() {
            prop = new PropertyInfo();
            flags = (short)0;
            minOrNom = 0;
            maxOrTol = 0;
            triesNeeded = (short)0;
            globalEvent = (short)0;
            subfunction = (short)0;
            feData = new byte[0];
            segment = (int)0;
            text = "";
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof AnalogAlarm) {
                AnalogAlarm msg = (AnalogAlarm)o;

                boolean eq = gov.velvetro.controls.service.proto.Lookup_v2.equals(prop, msg.prop) &&
                             (flags == msg.flags) &&
                             (minOrNom == msg.minOrNom) &&
                             (maxOrTol == msg.maxOrTol) &&
                             (triesNeeded == msg.triesNeeded) &&
                             (globalEvent == msg.globalEvent) &&
                             (subfunction == msg.subfunction) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(feData, msg.feData) &&
                             (segment == msg.segment) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(text, msg.text);
                return eq;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // prop and text must be non-null here. Arrays.hashCode hashes feData by content and
            // returns 0 for null.
            return prop.hashCode() +
                   flags +
                   minOrNom +
                   maxOrTol +
                   triesNeeded +
                   globalEvent +
                   subfunction +
                   java.util.Arrays.hashCode(feData) +
                   segment +
                   text.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder("struct AnalogAlarm {\n");
            buf.append("    PropertyInfo prop = ");
            buf.append(prop);
            buf.append(";\n");
            buf.append("    int16 flags = ");
            buf.append(flags);
            buf.append(";\n");
            buf.append("    int32 minOrNom = ");
            buf.append(minOrNom);
            buf.append(";\n");
            buf.append("    int32 maxOrTol = ");
            buf.append(maxOrTol);
            buf.append(";\n");
            buf.append("    int16 triesNeeded = ");
            buf.append(triesNeeded);
            buf.append(";\n");
            buf.append("    int16 globalEvent = ");
            buf.append(globalEvent);
            buf.append(";\n");
            buf.append("    int16 subfunction = ");
            buf.append(subfunction);
            buf.append(";\n");
            buf.append("    binary feData = ");
            if (feData != null) {
                buf.append("binary[");
                buf.append(feData.length);
                buf.append("];\n");
            } else {
                buf.append("null;\n");
            }
            buf.append("    int32 segment = ");
            buf.append(segment);
            buf.append(";\n");
            // A non-null string is wrapped in double quotes. A null string prints bare as null, so
            // it can be told apart from "null" as text.
            buf.append("    string text = ");
            // Quotes or newlines inside text are not escaped, so this output is for reading rather
            // than parsing.
            if (text != null) {
                buf.append('\"');
            }
            buf.append(text);
            if (text != null) {
                buf.append('\"');
            }
            buf.append(";\n");
            buf.append("}\n");
            return buf.toString();
        }

        public void marshal(java.io.OutputStream outs) throws java.io.IOException {
            gov.velvetro.controls.service.proto.Lookup_v2.marshal(new java.io.DataOutputStream(outs), this);
        }

        public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException {
            gov.velvetro.controls.service.proto.Lookup_v2.marshal(bb, this);
        }

    }

    /**
     * One entry in a DigitalAlarm's text array.
     */
    public static class DigitalAlarmText implements Serializable {
        static final long serialVersionUID = -685490475L;

        public int condition;

        public int mask;

        public String text;

        public DigitalAlarmText() {
            condition = 0;
            mask = 0;
            text = "";
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof DigitalAlarmText) {
                DigitalAlarmText msg = (DigitalAlarmText)o;

                boolean eq = (condition == msg.condition) &&
                             (mask == msg.mask) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(text, msg.text);
                return eq;
            }
            return false;
        }

        /**
         * text must be non-null here. The constructor sets it to an empty string so that a fresh
         * instance can be hashed.
         */
        @Override
        public int hashCode() {
            return condition +
                   mask +
                   text.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder("struct DigitalAlarmText {\n");
            buf.append("    int32 condition = ");
            buf.append(condition);
            buf.append(";\n");
            buf.append("    int32 mask = ");
            buf.append(mask);
            buf.append(";\n");
            buf.append("    string text = ");
            if (text != null) {
                buf.append('\"');
            }
            buf.append(text);
            if (text != null) {
                buf.append('\"');
            }
            buf.append(";\n}\n");
            return buf.toString();
        }

        public void marshal(java.io.OutputStream outs) throws java.io.IOException {
            gov.velvetro.controls.service.proto.Lookup_v2.marshal(new java.io.DataOutputStream(outs), this);
        }

        public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException {
            gov.velvetro.controls.service.proto.Lookup_v2.marshal(bb, this);
        }

    }

    /**
     * Same shape as AnalogAlarm, except that nominal and mask replace minOrNom and maxOrTol, and
     * text is an array of DigitalAlarmText instead of one string.
     */
    public static class DigitalAlarm implements Serializable {
        static final long serialVersionUID = -3288704459L;

        public PropertyInfo prop;

        public short flags;

        public int nominal;

        public int mask;

        public short triesNeeded;

        public short globalEvent;

        public short subfunction;

        public byte[] feData;

        public int segment;

        public DigitalAlarmText[] text;

        /**
         * feData and text start at length 0, so equals, hashCode and toString all work on a new
         * instance.
         */
        public DigitalAlarm() {
            prop = new PropertyInfo();
            flags = (short)0;
            nominal = 0;
            mask = 0;
            triesNeeded = (short)0;
            globalEvent = (short)0;
            subfunction = (short)0;
            feData = new byte[0];
            segment = (int)0;
            text = new DigitalAlarmText[0];
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof DigitalAlarm) {
                DigitalAlarm msg = (DigitalAlarm)o;

                boolean eq = gov.velvetro.controls.service.proto.Lookup_v2.equals(prop, msg.prop) &&
                             (flags == msg.flags) &&
                             (nominal == msg.nominal) &&
                             (mask == msg.mask) &&
                             (triesNeeded == msg.triesNeeded) &&
                             (globalEvent == msg.globalEvent) &&
                             (subfunction == msg.subfunction) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(feData, msg.feData) &&
                             (segment == msg.segment) &&
                             java.util.Arrays.equals(text, msg.text);
                return eq;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Arrays.hashCode(text) calls hashCode on each element. Every DigitalAlarmText in the
            // array therefore needs a non-null text, or this throws.
            return prop.hashCode() +
                   flags +
                   nominal +
                   mask +
                   triesNeeded +
                   globalEvent +
                   subfunction +
                   java.util.Arrays.hashCode(feData) +
                   segment +
                   java.util.Arrays.hashCode(text);
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder("struct DigitalAlarm {\n");
            buf.append("    PropertyInfo prop = ");
            buf.append(prop);
            buf.append(";\n");
            buf.append("    int16 flags = ");
            buf.append(flags);
            buf.append(";\n");
            buf.append("    int32 nominal = ");
            buf.append(nominal);
            buf.append(";\n");
            buf.append("    int32 mask = ");
            buf.append(mask);
            buf.append(";\n");
            buf.append("    int16 triesNeeded = ");
            buf.append(triesNeeded);
            buf.append(";\n");
            buf.append("    int16 globalEvent = ");
            buf.append(globalEvent);
            buf.append(";\n");
            buf.append("    int16 subfunction = ");
            buf.append(subfunction);
            buf.append(";\n");
            buf.append("    binary feData = ");
            if (feData != null) {
                buf.append("binary[");
                buf.append(feData.length);
                buf.append("];\n");
            } else {
                buf.append("null;\n");
            }
            buf.append("    int32 segment = ");
            buf.append(segment);
            buf.append(";\n");
            buf.append("    DigitalAlarmText text[] = ");
            if (text != null) {
                buf.append("DigitalAlarmText[");
                buf.append(text.length);
                buf.append("];\n");
            } else {
                buf.append("null;\n");
            }
            buf.append("}\n");
            return buf.toString();
        }

        public void marshal(java.io.OutputStream outs) throws java.io.IOException {
            gov.velvetro.controls.service.proto.Lookup_v2.marshal(new java.io.DataOutputStream(outs), this);
        }

        public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException {
            gov.velvetro.controls.service.proto.Lookup_v2.marshal(bb, this);
        }

    }

    /**
     * Reordering or inserting constants changes ordinal() and compareTo for every constant after
     * the change. Code that stores or compares ordinals would see different values.
     */
    public enum ControlSystemType {
        Acnet, Epics
    }

    /**
     * Same as ControlSystemType: the declaration order fixes each constant's ordinal.
     */
    public enum DeviceState {
        Active, Deleted, Obsolete, Documented
    }


    /**
     * Describes one device. reading, setting, control, status, analogAlarm, digitalAlarm and
     * family are optional and null when absent.
     */
    public static class DeviceInfo implements Serializable {
        static final long serialVersionUID = -1471685283L;

        public int di;

        public String name;

        public String description;

        public String longName;

        public String longDescription;

        public DeviceState state;

        public ControlSystemType type;

        public Reading reading;

        public Reading setting;

        public Control control;

        public Status status;

        public AnalogAlarm analogAlarm;

        public DigitalAlarm digitalAlarm;

        public String[] family;

        /**
         * The four strings start empty but state, type and every optional member start null. Null
         * marks an optional member as absent, and toString prints it as null.
         */
        public DeviceInfo() {
            di = 0;
            name = "";
            description = "";
            longName = "";
            longDescription = "";
            // state and type have no default constant. Code that hashes or reads them must assign
            // them first.
            state = null;
            type = null;
            reading = null;
            setting = null;
            control = null;
            status = null;
            analogAlarm = null;
            digitalAlarm = null;
            family = null;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof DeviceInfo) {
                DeviceInfo msg = (DeviceInfo)o;

                // family is compared with Arrays.equals, so two null arrays are equal, and a null
                // array never equals an empty one.
                boolean eq = (di == msg.di) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(name, msg.name) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(description, msg.description) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(longName, msg.longName) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(longDescription, msg.longDescription) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(state, msg.state) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(type, msg.type) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(reading, msg.reading) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(setting, msg.setting) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(control, msg.control) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(status, msg.status) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(analogAlarm, msg.analogAlarm) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(digitalAlarm, msg.digitalAlarm) &&
                             java.util.Arrays.equals(family, msg.family);
                return eq;
            }
            return false;
        }

        /**
         * Summing the fields keeps this consistent with equals, since equal fields give equal
         * sums. name, the three other strings, state and type are dereferenced directly, so they
         * must be non-null before hashing. The optional members add 0 when null. A freshly
         * constructed DeviceInfo has state and type null, so they must be assigned first.
         */
        @Override
        public int hashCode() {
            return di +
                   name.hashCode() +
                   description.hashCode() +
                   longName.hashCode() +
                   longDescription.hashCode() +
                   state.hashCode() +
                   type.hashCode() +
                   (reading != null ? reading.hashCode() : 0) +
                   (setting != null ? setting.hashCode() : 0) +
                   (control != null ? control.hashCode() : 0) +
                   (status != null ? status.hashCode() : 0) +
                   (analogAlarm != null ? analogAlarm.hashCode() : 0) +
                   (digitalAlarm != null ? digitalAlarm.hashCode() : 0) +
                   java.util.Arrays.hashCode(family);
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder("struct DeviceInfo {\n");
            buf.append("    int32 di = ");
            buf.append(di);
            buf.append(";\n");
            buf.append("    string name = ");
            if (name != null) {
                buf.append('\"');
            }
            buf.append(name);
            if (name != null) {
                buf.append('\"');
            }
            buf.append(";\n");
            buf.append("    string description = ");
            if (description != null) {
                buf.append('\"');
            }
            buf.append(description);
            if (description != null) {
                buf.append('\"');
            }
            buf.append(";\n");
            buf.append("    string longName = ");
            if (longName != null) {
                buf.append('\"');
            }
            buf.append(longName);
            if (longName != null) {
                buf.append('\"');
            }
            buf.append(";\n");
            buf.append("    string longDescription = ");
            if (longDescription != null) {
                buf.append('\"');
            }
            buf.append(longDescription);
            if (longDescription != null) {
                buf.append('\"');
            }
            buf.append(";\n");
            buf.append("    DeviceState state = ");
            buf.append(state);
            buf.append(";\n");
            buf.append("    ControlSystemType type = ");
            buf.append(type);
            buf.append(";\n");
            // Optional members print through their own toString, or as null when absent.
            buf.append("    optional Reading reading = ");
            buf.append(reading);
            buf.append(";\n");
            buf.append("    optional Reading setting = ");
            buf.append(setting);
            buf.append(";\n");
            buf.append("    optional Control control = ");
            buf.append(control);
            buf.append(";\n");
            buf.append("    optional Status status = ");
            buf.append(status);
            buf.append(";\n");
            buf.append("    optional AnalogAlarm analogAlarm = ");
            buf.append(analogAlarm);
            buf.append(";\n");
            buf.append("    optional DigitalAlarm digitalAlarm = ");
            buf.append(digitalAlarm);
            buf.append(";\n");
            // family prints only its length, for example string[2], or null when absent.
            buf.append("    optional string family[] = ");
            if (family != null) {
                buf.append("string[");
                buf.append(family.length);
                buf.append("];\n");
            } else {
                buf.append("null;\n");
            }
            buf.append("}\n");
            return buf.toString();
        }

        public void marshal(java.io.OutputStream outs) throws java.io.IOException {
            gov.velvetro.controls.service.proto.Lookup_v2.marshal(new java.io.DataOutputStream(outs), this);
        }

        public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException {
            gov.velvetro.controls.service.proto.Lookup_v2.marshal(bb, this);
        }

    }

    /**
     * pi is an int16 and is sign-extended when summed into hashCode. ssdn is compared and hashed
     * by content, not by reference.
     */
    public static class EpicsEntry implements Serializable {
        static final long serialVersionUID = -407127796L;

        public int di;

        public short pi;

        public byte[] ssdn;

        public int fld;

        public String pv;

        public int type;

        /**
         * ssdn starts as an empty array and pv as an empty string, so a default entry can be
         * hashed without a null check.
         */
        public EpicsEntry() {
            di = 0;
            pi = (short)0;
            ssdn = new byte[0];
            fld = (int)0;
            pv = "";
            type = (int)0;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof EpicsEntry) {
                EpicsEntry msg = (EpicsEntry)o;

                boolean eq = (di == msg.di) &&
                             (pi == msg.pi) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(ssdn, msg.ssdn) &&
                             (fld == msg.fld) &&
                             gov.velvetro.controls.service.proto.Lookup_v2.equals(pv, msg.pv) &&
                             (type == msg.type);
                return eq;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // pv must be non-null here. Arrays.hashCode(ssdn) tolerates null and returns 0 for it.
            return di +
                   pi +
                   java.util.Arrays.hashCode(ssdn) +
                   fld +
                   pv.hashCode() +
                   type;
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder("struct EpicsEntry {\n");
            buf.append("    int32 di = ");
            buf.append(di);
            buf.append(";\n");
            buf.append("    int16 pi = ");
            buf.append(pi);
            buf.append(";\n");
            buf.append("    binary ssdn = ");
            if (ssdn != null) {
                buf.append("binary[");
                buf.append(ssdn.length);
                buf.append("];\n");
            } else {
                buf.append("null;\n");
            }
            buf.append("    int32 fld = ");
            buf.append(fld);
            buf.append(";\n");
            buf.append("    string pv = ");
            if (pv != null) {
                buf.append('\"');
            }
            buf.append(pv);
            if (pv != null) {
                buf.append('\"');
            }
            buf.append(";\n");
            buf.append("    int32 type = ");
            buf.append(type);
            buf.append(";\n");
            buf.append("}\n");
            return buf.toString();
        }

        public void marshal(java.io.OutputStream outs) throws java.io.IOException {
            gov.velvetro.controls.service.proto.Lookup_v2.marshal(new java.io.DataOutputStream(outs), this);
        }

        public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException {
            gov.velvetro.controls.service.proto.Lookup_v2.marshal(bb, this);
        }

    }

}
