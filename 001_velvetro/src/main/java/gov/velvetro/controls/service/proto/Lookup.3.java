package gov.velvetro.controls.service.proto;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Lookup holds the nested record types and the static marshal overloads that write them. Each
 * overload writes its fields in a fixed order, and each field is preceded by 0x12 and two bytes.
 * Those two bytes stay the same for the same field name across records: units, index and pi each
 * use one pair wherever they appear. Changing the order or any of these bytes changes the encoded
 * form.
 */
public abstract class Lookup implements Serializable
{
    /**
     * DeviceProp writes two fields, di and then pi. The byte after 0x51 is 0x04, which is twice
     * the field count. Common computes the same ratio at run time, where three fields give 6.
     */
    static void marshal(DataOutputStream stream, DeviceProp value) throws IOException
    {
        stream.writeByte(0x51);
        stream.writeByte(0x04);
        stream.writeByte(0x12);
        stream.writeByte(0x82);
        stream.writeByte(0xDD);
        marshal(stream, value.di);
        // The pair 0x8A 0xF5 before pi matches the pair PropertyInfo writes for its own pi, so
        // keep the two identical.
        stream.writeByte(0x12);
        stream.writeByte(0x8A);
        stream.writeByte(0xF5);
        marshal(stream, value.pi);
    }

    /**
     * PropertyInfo writes nine fields, and the byte after 0x51 is 0x12 = 18, twice that count.
     * Adding or removing a field here means changing that byte to match.
     */
    static void marshal(DataOutputStream stream, PropertyInfo value) throws IOException
    {
        stream.writeByte(0x51);
        stream.writeByte(0x12);
        stream.writeByte(0x12);
        stream.writeByte(0x8A);
        stream.writeByte(0xF5);
        marshal(stream, value.pi);
        stream.writeByte(0x12);
        stream.writeByte(0x53);
        stream.writeByte(0x69);
        marshal(stream, value.node);
        stream.writeByte(0x12);
        stream.writeByte(0x48);
        stream.writeByte(0xA4);
        marshal(stream, value.ftd);
        stream.writeByte(0x12);
        stream.writeByte(0xAF);
        stream.writeByte(0xFC);
        marshal(stream, value.ssdn);
        stream.writeByte(0x12);
        stream.writeByte(0x60);
        stream.writeByte(0xB7);
        marshal(stream, value.size);
        stream.writeByte(0x12);
        stream.writeByte(0x68);
        stream.writeByte(0x20);
        marshal(stream, value.defSize);
        stream.writeByte(0x12);
        stream.writeByte(0xB5);
        stream.writeByte(0xB3);
        marshal(stream, value.atomicSize);
        stream.writeByte(0x12);
        stream.writeByte(0x28);
        stream.writeByte(0x4E);
        marshal(stream, value.defEvent);
        stream.writeByte(0x12);
        stream.writeByte(0xBE);
        stream.writeByte(0xA2);
        marshal(stream, value.nonLinear);
    }

    /**
     * Primary writes three fields, so the byte after 0x51 is 0x06. The units and index prefixes
     * are the same bytes Common writes for its units and index.
     */
    static void marshal(DataOutputStream stream, Primary value) throws IOException
    {
        stream.writeByte(0x51);
        stream.writeByte(0x06);
        stream.writeByte(0x12);
        stream.writeByte(0x3D);
        stream.writeByte(0xFB);
        marshal(stream, value.units);
        stream.writeByte(0x12);
        stream.writeByte(0x2D);
        stream.writeByte(0x55);
        marshal(stream, value.index);
        stream.writeByte(0x12);
        stream.writeByte(0xD9);
        stream.writeByte(0x0C);
        marshal(stream, value.inputLen);
    }

    /**
     * EnumString writes three fields (value, shortText, longText), so it uses 0x06 as Primary
     * does.
     */
    static void marshal(DataOutputStream stream, EnumString value) throws IOException
    {
        stream.writeByte(0x51);
        stream.writeByte(0x06);
        stream.writeByte(0x12);
        stream.writeByte(0xC1);
        stream.writeByte(0x60);
        marshal(stream, value.value);
        stream.writeByte(0x12);
        stream.writeByte(0xDF);
        stream.writeByte(0xF4);
        marshal(stream, value.shortText);
        stream.writeByte(0x12);
        stream.writeByte(0x3E);
        stream.writeByte(0x0B);
        marshal(stream, value.longText);
    }

    /**
     * Common has an optional last field, so its count is computed instead of written as a fixed
     * byte. Without enumStrings it writes three fields and len is 6; with enumStrings it writes
     * four and len is 8.
     */
    static void marshal(DataOutputStream stream, Common value) throws IOException
    {
        // the optional enum strings add two more entries to the record
        int len = 6;
        if (value.enumStrings != null)
            len += 2;
        writeLength(stream, 0x50, len);
        stream.writeByte(0x12);
        stream.writeByte(0x3D);
        stream.writeByte(0xFB);
        marshal(stream, value.units);
        stream.writeByte(0x12);
        stream.writeByte(0x2D);
        stream.writeByte(0x55);
        marshal(stream, value.index);
        stream.writeByte(0x12);
        stream.writeByte(0x40);
        stream.writeByte(0xEC);
        marshal(stream, value.constants);
        // This test must stay the same as the one that set len. If the two disagree, the count
        // written above no longer matches the fields that follow it.
        if (value.enumStrings != null) {
            stream.writeByte(0x12);
            stream.writeByte(0x03);
            stream.writeByte(0xEC);
            marshal(stream, value.enumStrings);
        }
    }

    /**
     * NodeInfo is a mutable record with public fields. Any field added here also has to be added
     * to equals, hashCode and toString, or those three drift apart.
     */
    public static class NodeInfo implements Serializable
    {
        /**
         * Java serialization checks this value when reading a NodeInfo. Changing it makes
         * previously serialized instances fail to deserialize.
         */
        static final long serialVersionUID = 5061369590L;

        public String name;
        public short trunk;
        public short node;
        public short trunkNode;
        public short type;
        public short characteristics;
        public short altTrunk;
        public short altNode;
        public String ipName;
        public short daqTrunk;
        public short daqNode;
        public String description;
        public String location;
        public String keeperBadgeId;
        public int keeperCuid;
        public String keeperUsername;
        public String keeperName;
        public String keeperEmail;
        public String bkeeperBadgeId;
        public int bkeeperCuid;
        public String bkeeperUsername;
        public String bkeeperName;
        public String bkeeperEmail;
        public String devnameRead;
        public String devnameSet;
        public String devnameTod;
        public String devnameUptime;
        public String devnameDownload;
        public String devnameReboot;
        public String devnameVersion;
        public boolean isFrontEnd;
        public boolean isOpenAccess;
        public boolean isConsole;
        public boolean isCentral;
        public boolean isSubordinate;
        public boolean isAlternate;
        public boolean isAlarmer;
        public boolean isFtpFe;
        public boolean isTclkFe;
        public boolean isGets32Sets32;
        public short subsystems;
        public String url;
        public String area;
        public int areaId;
        public String hardware;
        public int hardwareId;
        public String opsys;
        public int opsysId;
        public String software;
        public int softwareId;
        public String status;
        public int statusId;
        public String system;
        public int systemId;

        /**
         * Every String starts as "" rather than null because hashCode calls hashCode on each
         * String without a null check. Setting any String field to null makes hashCode throw
         * NullPointerException.
         */
        public NodeInfo()
        {
            name = "";
            trunk = 0;
            node = 0;
            trunkNode = 0;
            type = 0;
            characteristics = 0;
            altTrunk = 0;
            altNode = 0;
            ipName = "";
            daqTrunk = 0;
            daqNode = 0;
            description = "";
            location = "";
            keeperBadgeId = "";
            keeperCuid = 0;
            keeperUsername = "";
            keeperName = "";
            keeperEmail = "";
            bkeeperBadgeId = "";
            bkeeperCuid = 0;
            bkeeperUsername = "";
            bkeeperName = "";
            bkeeperEmail = "";
            devnameRead = "";
            devnameSet = "";
            devnameTod = "";
            devnameUptime = "";
            devnameDownload = "";
            devnameReboot = "";
            devnameVersion = "";
            isFrontEnd = false;
            isOpenAccess = false;
            isConsole = false;
            isCentral = false;
            isSubordinate = false;
            isAlternate = false;
            isAlarmer = false;
            isFtpFe = false;
            isTclkFe = false;
            isGets32Sets32 = false;
            subsystems = 0;
            url = "";
            area = "";
            areaId = 0;
            hardware = "";
            hardwareId = 0;
            opsys = "";
            opsysId = 0;
            software = "";
            softwareId = 0;
            status = "";
            statusId = 0;
            system = "";
            systemId = 0;
        }

        /**
         * Strings are compared through Lookup.equals and the numeric and boolean fields with ==.
         * The && chain stops at the first field that differs.
         */
        public boolean equals(Object obj)
        {
            if (!(obj instanceof NodeInfo))
                return false;

            NodeInfo that = (NodeInfo)obj;

            return
                Lookup.equals(this.name, that.name) &&
                this.trunk == that.trunk &&
                this.node == that.node &&
                this.trunkNode == that.trunkNode &&
                this.type == that.type &&
                this.characteristics == that.characteristics &&
                this.altTrunk == that.altTrunk &&
                this.altNode == that.altNode &&
                Lookup.equals(this.ipName, that.ipName) &&
                this.daqTrunk == that.daqTrunk &&
                this.daqNode == that.daqNode &&
                Lookup.equals(this.description, that.description) &&
                Lookup.equals(this.location, that.location) &&
                Lookup.equals(this.keeperBadgeId, that.keeperBadgeId) &&
                this.keeperCuid == that.keeperCuid &&
                Lookup.equals(this.keeperUsername, that.keeperUsername) &&
                Lookup.equals(this.keeperName, that.keeperName) &&
                Lookup.equals(this.keeperEmail, that.keeperEmail) &&
                Lookup.equals(this.bkeeperBadgeId, that.bkeeperBadgeId) &&
                this.bkeeperCuid == that.bkeeperCuid &&
                Lookup.equals(this.bkeeperUsername, that.bkeeperUsername) &&
                Lookup.equals(this.bkeeperName, that.bkeeperName) &&
                Lookup.equals(this.bkeeperEmail, that.bkeeperEmail) &&
                Lookup.equals(this.devnameRead, that.devnameRead) &&
                Lookup.equals(this.devnameSet, that.devnameSet) &&
                Lookup.equals(this.devnameTod, that.devnameTod) &&
                Lookup.equals(this.devnameUptime, that.devnameUptime) &&
                Lookup.equals(this.devnameDownload, that.devnameDownload) &&
                Lookup.equals(this.devnameReboot, that.devnameReboot) &&
                Lookup.equals(this.devnameVersion, that.devnameVersion) &&
                this.isFrontEnd == that.isFrontEnd &&
                this.isOpenAccess == that.isOpenAccess &&
                this.isConsole == that.isConsole &&
                this.isCentral == that.isCentral &&
                this.isSubordinate == that.isSubordinate &&
                this.isAlternate == that.isAlternate &&
                this.isAlarmer == that.isAlarmer &&
                this.isFtpFe == that.isFtpFe &&
                this.isTclkFe == that.isTclkFe &&
                this.isGets32Sets32 == that.isGets32Sets32 &&
                this.subsystems == that.subsystems &&
                Lookup.equals(this.url, that.url) &&
                Lookup.equals(this.area, that.area) &&
                this.areaId == that.areaId &&
                Lookup.equals(this.hardware, that.hardware) &&
                this.hardwareId == that.hardwareId &&
                Lookup.equals(this.opsys, that.opsys) &&
                this.opsysId == that.opsysId &&
                Lookup.equals(this.software, that.software) &&
                this.softwareId == that.softwareId &&
                Lookup.equals(this.status, that.status) &&
                this.statusId == that.statusId &&
                Lookup.equals(this.system, that.system) &&
                this.systemId == that.systemId;
        }

        /**
         * The hash is a plain sum, and int overflow just wraps. Shorts and ints add their own
         * values, "" adds 0, and each boolean adds Boolean.hashCode: 1231 for true, 1237 for
         * false. A freshly constructed NodeInfo therefore hashes to 10 × 1237 = 12370. The sum
         * ignores which field holds a value, so swapping trunk and node gives the same hash;
         * equals still tells the two apart.
         */
        public int hashCode()
        {
            return
                name.hashCode() +
                this.trunk +
                this.node +
                this.trunkNode +
                this.type +
                this.characteristics +
                this.altTrunk +
                this.altNode +
                ipName.hashCode() +
                this.daqTrunk +
                this.daqNode +
                description.hashCode() +
                location.hashCode() +
                keeperBadgeId.hashCode() +
                this.keeperCuid +
                keeperUsername.hashCode() +
                keeperName.hashCode() +
                keeperEmail.hashCode() +
                bkeeperBadgeId.hashCode() +
                this.bkeeperCuid +
                bkeeperUsername.hashCode() +
                bkeeperName.hashCode() +
                bkeeperEmail.hashCode() +
                devnameRead.hashCode() +
                devnameSet.hashCode() +
                devnameTod.hashCode() +
                devnameUptime.hashCode() +
                devnameDownload.hashCode() +
                devnameReboot.hashCode() +
                devnameVersion.hashCode() +
                new Boolean(this.isFrontEnd).hashCode() +
                new Boolean(this.isOpenAccess).hashCode() +
                new Boolean(this.isConsole).hashCode() +
                new Boolean(this.isCentral).hashCode() +
                new Boolean(this.isSubordinate).hashCode() +
                new Boolean(this.isAlternate).hashCode() +
                new Boolean(this.isAlarmer).hashCode() +
                new Boolean(this.isFtpFe).hashCode() +
                new Boolean(this.isTclkFe).hashCode() +
                new Boolean(this.isGets32Sets32).hashCode() +
                this.subsystems +
                url.hashCode() +
                area.hashCode() +
                this.areaId +
                hardware.hashCode() +
                this.hardwareId +
                opsys.hashCode() +
                this.opsysId +
                software.hashCode() +
                this.softwareId +
                status.hashCode() +
                this.statusId +
                system.hashCode() +
                this.systemId;
        }

        /**
         * A String is wrapped in quotes only when it is non-null. A null field prints as a bare
         * null, while the text "null" prints as "null" in quotes, so the two can be told apart.
         * The type labels int16, int32 and bool stand for the Java short, int and boolean fields.
         */
        public String toString()
        {
            StringBuilder buf = new StringBuilder("struct NodeInfo {\n");
            buf.append("    string name = ");
            if (name != null)
                buf.append('"');
            buf.append(name);
            if (name != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    int16 trunk = ");
            buf.append(trunk);
            buf.append(";\n");
            buf.append("    int16 node = ");
            buf.append(node);
            buf.append(";\n");
            buf.append("    int16 trunkNode = ");
            buf.append(trunkNode);
            buf.append(";\n");
            buf.append("    int16 type = ");
            buf.append(type);
            buf.append(";\n");
            buf.append("    int16 characteristics = ");
            buf.append(characteristics);
            buf.append(";\n");
            buf.append("    int16 altTrunk = ");
            buf.append(altTrunk);
            buf.append(";\n");
            buf.append("    int16 altNode = ");
            buf.append(altNode);
            buf.append(";\n");
            buf.append("    string ipName = ");
            if (ipName != null)
                buf.append('"');
            buf.append(ipName);
            if (ipName != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    int16 daqTrunk = ");
            buf.append(daqTrunk);
            buf.append(";\n");
            buf.append("    int16 daqNode = ");
            buf.append(daqNode);
            buf.append(";\n");
            buf.append("    string description = ");
            if (description != null)
                buf.append('"');
            buf.append(description);
            if (description != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string location = ");
            if (location != null)
                buf.append('"');
            buf.append(location);
            if (location != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string keeperBadgeId = ");
            if (keeperBadgeId != null)
                buf.append('"');
            buf.append(keeperBadgeId);
            if (keeperBadgeId != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    int32 keeperCuid = ");
            buf.append(keeperCuid);
            buf.append(";\n");
            buf.append("    string keeperUsername = ");
            if (keeperUsername != null)
                buf.append('"');
            buf.append(keeperUsername);
            if (keeperUsername != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string keeperName = ");
            if (keeperName != null)
                buf.append('"');
            buf.append(keeperName);
            if (keeperName != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string keeperEmail = ");
            if (keeperEmail != null)
                buf.append('"');
            buf.append(keeperEmail);
            if (keeperEmail != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string bkeeperBadgeId = ");
            if (bkeeperBadgeId != null)
                buf.append('"');
            buf.append(bkeeperBadgeId);
            if (bkeeperBadgeId != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    int32 bkeeperCuid = ");
            buf.append(bkeeperCuid);
            buf.append(";\n");
            buf.append("    string bkeeperUsername = ");
            if (bkeeperUsername != null)
                buf.append('"');
            buf.append(bkeeperUsername);
            if (bkeeperUsername != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string bkeeperName = ");
            if (bkeeperName != null)
                buf.append('"');
            buf.append(bkeeperName);
            if (bkeeperName != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string bkeeperEmail = ");
            if (bkeeperEmail != null)
                buf.append('"');
            buf.append(bkeeperEmail);
            if (bkeeperEmail != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string devnameRead = ");
            if (devnameRead != null)
                buf.append('"');
            buf.append(devnameRead);
            if (devnameRead != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string devnameSet = ");
            if (devnameSet != null)
                buf.append('"');
            buf.append(devnameSet);
            if (devnameSet != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string devnameTod = ");
            if (devnameTod != null)
                buf.append('"');
            buf.append(devnameTod);
            if (devnameTod != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string devnameUptime = ");
            if (devnameUptime != null)
                buf.append('"');
            buf.append(devnameUptime);
            if (devnameUptime != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string devnameDownload = ");
            if (devnameDownload != null)
                buf.append('"');
            buf.append(devnameDownload);
            if (devnameDownload != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string devnameReboot = ");
            if (devnameReboot != null)
                buf.append('"');
            buf.append(devnameReboot);
            if (devnameReboot != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string devnameVersion = ");
            if (devnameVersion != null)
                buf.append('"');
            buf.append(devnameVersion);
            if (devnameVersion != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    bool isFrontEnd = ");
            buf.append(isFrontEnd);
            buf.append(";\n");
            buf.append("    bool isOpenAccess = ");
            buf.append(isOpenAccess);
            buf.append(";\n");
            buf.append("    bool isConsole = ");
            buf.append(isConsole);
            buf.append(";\n");
            buf.append("    bool isCentral = ");
            buf.append(isCentral);
            buf.append(";\n");
            buf.append("    bool isSubordinate = ");
            buf.append(isSubordinate);
            buf.append(";\n");
            buf.append("    bool isAlternate = ");
            buf.append(isAlternate);
            buf.append(";\n");
            buf.append("    bool isAlarmer = ");
            buf.append(isAlarmer);
            buf.append(";\n");
            buf.append("    bool isFtpFe = ");
            buf.append(isFtpFe);
            buf.append(";\n");
            buf.append("    bool isTclkFe = ");
            buf.append(isTclkFe);
            buf.append(";\n");
            buf.append("    bool isGets32Sets32 = ");
            buf.append(isGets32Sets32);
            buf.append(";\n");
            buf.append("    int16 subsystems = ");
            buf.append(subsystems);
            buf.append(";\n");
            buf.append("    string url = ");
            if (url != null)
                buf.append('"');
            buf.append(url);
            if (url != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    string area = ");
            if (area != null)
                buf.append('"');
            buf.append(area);
            if (area != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    int32 areaId = ");
            buf.append(areaId);
            buf.append(";\n");
            buf.append("    string hardware = ");
            if (hardware != null)
                buf.append('"');
            buf.append(hardware);
            if (hardware != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    int32 hardwareId = ");
            buf.append(hardwareId);
            buf.append(";\n");
            buf.append("    string opsys = ");
            if (opsys != null)
                buf.append('"');
            buf.append(opsys);
            if (opsys != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    int32 opsysId = ");
            buf.append(opsysId);
            buf.append(";\n");
            buf.append("    string software = ");
            if (software != null)
                buf.append('"');
            buf.append(software);
            if (software != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    int32 softwareId = ");
            buf.append(softwareId);
            buf.append(";\n");
            buf.append("    string status = ");
            if (status != null)
                buf.append('"');
            buf.append(status);
            if (status != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    int32 statusId = ");
            buf.append(statusId);
            buf.append(";\n");
            buf.append("    string system = ");
            if (system != null)
                buf.append('"');
            buf.append(system);
            if (system != null)
                buf.append('"');
            buf.append(";\n");
            buf.append("    int32 systemId = ");
            buf.append(systemId);
            buf.append(";\n");
            buf.append("}\n");

            return buf.toString();
        }
        /**
         * This wraps os in a new DataOutputStream on every call and neither flushes nor closes it.
         * The caller keeps ownership of os, including flushing and closing it.
         */
        public void marshal(OutputStream os) throws IOException
        {
            Lookup.marshal(new DataOutputStream(os), this);
        }
        public void marshal(ByteBuffer data) throws IOException
        {
            Lookup.marshal(data, this);
        }
    }

    /**
     * InterpolationValue pairs two doubles, primary and common.
     */
    public static class InterpolationValue implements Serializable
    {
        static final long serialVersionUID = -400442502L;

        public double primary;
        public double common;

        public InterpolationValue()
        {
            primary = 0.0;
            common = 0.0;
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof InterpolationValue))
                return false;

            InterpolationValue that = (InterpolationValue)obj;

            return
                this.primary == that.primary &&
                this.common == that.common;
        }

        /**
         * Each double contributes Double.hashCode, which is 0 for 0.0, so a default instance
         * hashes to 0.
         */
        public int hashCode()
        {
            return
                new Double(this.primary).hashCode() +
                new Double(this.common).hashCode();
        }

        public String toString()
        {
            StringBuilder buf = new StringBuilder("struct InterpolationValue {\n");
            buf.append("    double primary = ");
            buf.append(primary);
            buf.append(";\n");
            buf.append("    double common = ");
            buf.append(common);
            buf.append(";\n");
            buf.append("}\n");

            return buf.toString();
        }
        public void marshal(OutputStream os) throws IOException
        {
            Lookup.marshal(new DataOutputStream(os), this);
        }
        public void marshal(ByteBuffer data) throws IOException
        {
            Lookup.marshal(data, this);
        }
    }

    /**
     * MultifunctionTransformValue holds commonTransform, two ranges given by their initial and
     * final values, and a coefficient array of any length, including zero.
     */
    public static class MultifunctionTransformValue implements Serializable
    {
        static final long serialVersionUID = 2370554024L;

        public int commonTransform;
        public double primaryInitial;
        public double primaryFinal;
        public double commonInitial;
        public double commonFinal;
        public double[] coefficients;

        public MultifunctionTransformValue()
        {
            commonTransform = 0;
            primaryInitial = 0.0;
            primaryFinal = 0.0;
            commonInitial = 0.0;
            commonFinal = 0.0;
            // The array starts empty rather than null. equals and hashCode go through
            // Arrays.equals and Arrays.hashCode, which also accept null: two null arrays are
            // equal, and a null array hashes to 0.
            coefficients = new double[0];
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof MultifunctionTransformValue))
                return false;

            MultifunctionTransformValue that = (MultifunctionTransformValue)obj;

            return
                this.commonTransform == that.commonTransform &&
                this.primaryInitial == that.primaryInitial &&
                this.primaryFinal == that.primaryFinal &&
                this.commonInitial == that.commonInitial &&
                this.commonFinal == that.commonFinal &&
                Arrays.equals(this.coefficients, that.coefficients);
        }

        /**
         * Arrays.hashCode depends on element order, so the same coefficients in a different order
         * usually give a different hash. equals also rejects them, because Arrays.equals compares
         * position by position.
         */
        public int hashCode()
        {
            return
                this.commonTransform +
                new Double(this.primaryInitial).hashCode() +
                new Double(this.primaryFinal).hashCode() +
                new Double(this.commonInitial).hashCode() +
                new Double(this.commonFinal).hashCode() +
                Arrays.hashCode(coefficients);
        }

        /**
         * Coefficient values are never printed, only the array length.
         */
        public String toString()
        {
            StringBuilder buf = new StringBuilder("struct MultifunctionTransformValue {\n");
            buf.append("    int32 commonTransform = ");
            buf.append(commonTransform);
            buf.append(";\n");
            buf.append("    double primaryInitial = ");
            buf.append(primaryInitial);
            buf.append(";\n");
            buf.append("    double primaryFinal = ");
            buf.append(primaryFinal);
            buf.append(";\n");
            buf.append("    double commonInitial = ");
            buf.append(commonInitial);
            buf.append(";\n");
            buf.append("    double commonFinal = ");
            buf.append(commonFinal);
            buf.append(";\n");
            // Three coefficients print as "double coefficients[] = double[3];" and an empty array
            // as "double[0];". A null array prints "null;" instead of a length.
            buf.append("    double coefficients[] = ");
            if (coefficients != null) {
                buf.append("double[");
                buf.append(coefficients.length);
                buf.append("];\n");
            } else
                buf.append("null;\n");
            buf.append("}\n");

            return buf.toString();
        }
        public void marshal(OutputStream os) throws IOException
        {
            Lookup.marshal(new DataOutputStream(os), this);
        }
        public void marshal(ByteBuffer data) throws IOException
        {
            Lookup.marshal(data, this);
        }
    }
}
