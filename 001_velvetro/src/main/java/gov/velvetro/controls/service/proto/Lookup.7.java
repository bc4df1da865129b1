package gov.velvetro.controls.service.proto;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Static writers that put lookup structures into a ByteBuffer, one marshal overload per structure.
 * The compile-time type of each field picks the overload. Each put advances the buffer position. A
 * buffer without enough room throws BufferOverflowException partway through, leaving the bytes
 * already written in place.
 */
public abstract class Lookup implements Serializable {

    // Each field is written as a three-byte tag followed by its value.
    static void marshal(ByteBuffer buffer, ReadSetScaling scaling) throws IOException {
            // A fixed-shape structure writes 81 and then a count of two per field. ReadSetScaling
            // writes six fields, so 6 x 2 = 12. If a field is added or dropped, this count must
            // move with it.
            buffer.put((byte) 81);
            buffer.put((byte) 12);

            buffer.put((byte) 18);
            buffer.put((byte) -59);
            buffer.put((byte) 87);
            // Fixed-shape writers marshal every field without a null check, so each field is
            // handed to its overload as it stands.
            marshal(buffer, scaling.controlledSetting);

            buffer.put((byte) 18);
            buffer.put((byte) -20);
            buffer.put((byte) 36);
            marshal(buffer, scaling.motorController);

            buffer.put((byte) 18);
            buffer.put((byte) 57);
            buffer.put((byte) -95);
            marshal(buffer, scaling.displayFormat);

            buffer.put((byte) 18);
            buffer.put((byte) -35);
            buffer.put((byte) 117);
            marshal(buffer, scaling.displayLength);

            buffer.put((byte) 18);
            buffer.put((byte) -70);
            buffer.put((byte) 90);
            marshal(buffer, scaling.primary);

            buffer.put((byte) 18);
            buffer.put((byte) -78);
            buffer.put((byte) 57);
            marshal(buffer, scaling.common);
    }
    static void marshal(ByteBuffer buffer, Reading reading) throws IOException {
         // prop is always written and counts 2. A non-null scaling adds 2 more, so the count is 4
         // with scaling and 2 without. The null test here must match the one guarding the scaling
         // write below.
         int length = 2;

         if (reading.scaling != null)
             length += 2;
         // Optional scaling makes the count variable, so it goes through writeLength rather than
         // the fixed 81 form.
         writeLength(buffer, 80, length);

         // prop is preceded by these same three bytes in Control, Status, AnalogAlarm and
         // DigitalAlarm. A tag follows the field name, not the structure, so it must not be edited
         // in one place only.
         buffer.put((byte) 18);
         buffer.put((byte) -72);
         buffer.put((byte) -85);
         marshal(buffer, reading.prop);

         // scaling is skipped entirely when null, with no tag and no value, matching the count
         // computed above.
         if (reading.scaling != null) {
             buffer.put((byte) 18);
             buffer.put((byte) -99);
             buffer.put((byte) -6);
             marshal(buffer, reading.scaling);
         }
    }
    /**
     * Seven fields, so 7 x 2 = 14. The tags for on, off, positive and negative are the same bytes
     * used in the unnamed structure below.
     */
    static void marshal(ByteBuffer buffer, Control control) throws IOException {
         buffer.put((byte) 81);
         buffer.put((byte) 14);

         buffer.put((byte) 18);
         buffer.put((byte) -72);
         buffer.put((byte) -85);
         marshal(buffer, control.prop);

         buffer.put((byte) 18);
         buffer.put((byte) 104);
         buffer.put((byte) -42);
         marshal(buffer, control.flags);

         buffer.put((byte) 18);
         buffer.put((byte) 110);
         buffer.put((byte) -23);
         marshal(buffer, control.reset);

         buffer.put((byte) 18);
         buffer.put((byte) 92);
         buffer.put((byte) 1);
         marshal(buffer, control.on);

         buffer.put((byte) 18);
         buffer.put((byte) -44);
         buffer.put((byte) -115);
         marshal(buffer, control.off);

         buffer.put((byte) 18);
         buffer.put((byte) 39);
         buffer.put((byte) 22);
         marshal(buffer, control.positive);

         buffer.put((byte) 18);
         buffer.put((byte) 106);
         buffer.put((byte) -105);
         marshal(buffer, control.negative);
     }
    /**
     * Eight fields, so 8 x 2 = 16. on, off, ready, remote, positive and negative reuse the tags
     * they carry in Control and Status.
     */
    static void marshal(ByteBuffer buffer, Anonymous_struct_0001 structure) throws IOException {
         buffer.put((byte) 81);
         buffer.put((byte) 16);

         buffer.put((byte) 18);
         buffer.put((byte) 92);
         buffer.put((byte) 1);
         marshal(buffer, structure.on);

         buffer.put((byte) 18);
         buffer.put((byte) -44);
         buffer.put((byte) -115);
         marshal(buffer, structure.off);

         buffer.put((byte) 18);
         buffer.put((byte) -85);
         buffer.put((byte) 35);
         marshal(buffer, structure.ready);

         buffer.put((byte) 18);
         buffer.put((byte) -67);
         buffer.put((byte) 2);
         marshal(buffer, structure.tripped);

         buffer.put((byte) 18);
         buffer.put((byte) -28);
         buffer.put((byte) -122);
         marshal(buffer, structure.remote);

         buffer.put((byte) 18);
         buffer.put((byte) -81);
         buffer.put((byte) 12);
         marshal(buffer, structure.local);

         buffer.put((byte) 18);
         buffer.put((byte) 39);
         buffer.put((byte) 22);
         marshal(buffer, structure.positive);

         buffer.put((byte) 18);
         buffer.put((byte) 106);
         buffer.put((byte) -105);
         marshal(buffer, structure.negative);
    }
    /**
     * Nine fields, so 9 x 2 = 18.
     */
    static void marshal(ByteBuffer buffer, Status status) throws IOException {
         buffer.put((byte) 81);
         buffer.put((byte) 18);

         buffer.put((byte) 18);
         buffer.put((byte) -72);
         buffer.put((byte) -85);
         marshal(buffer, status.prop);

         buffer.put((byte) 18);
         buffer.put((byte) -61);
         buffer.put((byte) -82);
         marshal(buffer, status.attrFlags);

         buffer.put((byte) 18);
         buffer.put((byte) -101);
         buffer.put((byte) 110);
         marshal(buffer, status.invertFlags);

         buffer.put((byte) 18);
         buffer.put((byte) 72);
         buffer.put((byte) -7);
         marshal(buffer, status.dataLen);

         buffer.put((byte) 18);
         buffer.put((byte) 92);
         buffer.put((byte) 1);
         marshal(buffer, status.on);

         buffer.put((byte) 18);
         buffer.put((byte) -85);
         buffer.put((byte) 35);
         marshal(buffer, status.ready);

         buffer.put((byte) 18);
         buffer.put((byte) -28);
         buffer.put((byte) -122);
         marshal(buffer, status.remote);

         buffer.put((byte) 18);
         buffer.put((byte) -49);
         buffer.put((byte) -32);
         marshal(buffer, status.polarity);

         buffer.put((byte) 18);
         buffer.put((byte) 1);
         buffer.put((byte) 76);
         marshal(buffer, status.altChars);
    }
    /**
     * Ten fields, so 10 x 2 = 20. The tags for prop, flags, triesNeeded, globalEvent, subfunction,
     * feData, segment and text match those in DigitalAlarm.
     */
    static void marshal(ByteBuffer buffer, AnalogAlarm alarm) throws IOException {
         buffer.put((byte) 81);
         buffer.put((byte) 20);

         buffer.put((byte) 18);
         buffer.put((byte) -72);
         buffer.put((byte) -85);
         marshal(buffer, alarm.prop);

         buffer.put((byte) 18);
         buffer.put((byte) 104);
         buffer.put((byte) -42);
         marshal(buffer, alarm.flags);

         buffer.put((byte) 18);
         buffer.put((byte) 23);
         buffer.put((byte) -59);
         marshal(buffer, alarm.minOrNom);

         buffer.put((byte) 18);
         buffer.put((byte) -9);
         buffer.put((byte) 57);
         marshal(buffer, alarm.maxOrTol);

         buffer.put((byte) 18);
         buffer.put((byte) 125);
         buffer.put((byte) -97);
         marshal(buffer, alarm.triesNeeded);

         buffer.put((byte) 18);
         buffer.put((byte) -119);
         buffer.put((byte) -32);
         marshal(buffer, alarm.globalEvent);

         buffer.put((byte) 18);
         buffer.put((byte) 127);
         buffer.put((byte) -61);
         marshal(buffer, alarm.subfunction);

         buffer.put((byte) 18);
         buffer.put((byte) -22);
         buffer.put((byte) 66);
         marshal(buffer, alarm.feData);

         buffer.put((byte) 18);
         buffer.put((byte) 43);
         buffer.put((byte) -112);
         marshal(buffer, alarm.segment);

         buffer.put((byte) 18);
         buffer.put((byte) 81);
         buffer.put((byte) -20);
         marshal(buffer, alarm.text);
    }
    /**
     * Three fields, so 3 x 2 = 6. mask and text use the same tags as in DigitalAlarm.
     */
    static void marshal(ByteBuffer buffer, DigitalAlarmText text) throws IOException {
         buffer.put((byte) 81);
         buffer.put((byte) 6);

         buffer.put((byte) 18);
         buffer.put((byte) 120);
         buffer.put((byte) -62);
         marshal(buffer, text.condition);

         buffer.put((byte) 18);
         buffer.put((byte) 17);
         buffer.put((byte) -21);
         marshal(buffer, text.mask);

         buffer.put((byte) 18);
         buffer.put((byte) 81);
         buffer.put((byte) -20);
         marshal(buffer, text.text);
    }
    /**
     * Ten fields, so 10 x 2 = 20. This is the same count as AnalogAlarm, with nominal and mask
     * taking the places of minOrNom and maxOrTol.
     */
    static void marshal(ByteBuffer buffer, DigitalAlarm alarm) throws IOException {
         buffer.put((byte) 81);
         buffer.put((byte) 20);

         buffer.put((byte) 18);
         buffer.put((byte) -72);
         buffer.put((byte) -85);
         marshal(buffer, alarm.prop);

         buffer.put((byte) 18);
         buffer.put((byte) 104);
         buffer.put((byte) -42);
         marshal(buffer, alarm.flags);

         buffer.put((byte) 18);
         buffer.put((byte) 79);
         buffer.put((byte) 29);
         marshal(buffer, alarm.nominal);

         buffer.put((byte) 18);
         buffer.put((byte) 17);
         buffer.put((byte) -21);
         marshal(buffer, alarm.mask);

         buffer.put((byte) 18);
         buffer.put((byte) 125);
         buffer.put((byte) -97);
         marshal(buffer, alarm.triesNeeded);

         buffer.put((byte) 18);
         buffer.put((byte) -119);
         buffer.put((byte) -32);
         marshal(buffer, alarm.globalEvent);

         buffer.put((byte) 18);
         buffer.put((byte) 127);
         buffer.put((byte) -61);
         marshal(buffer, alarm.subfunction);

         buffer.put((byte) 18);
         buffer.put((byte) -22);
         buffer.put((byte) 66);
         marshal(buffer, alarm.feData);

         buffer.put((byte) 18);
         buffer.put((byte) 43);
         buffer.put((byte) -112);
         marshal(buffer, alarm.segment);

         buffer.put((byte) 18);
         buffer.put((byte) 81);
         buffer.put((byte) -20);
         marshal(buffer, alarm.text);
    }
    static void marshal(ByteBuffer buffer, DeviceInfo info) throws IOException {
         // The base of 6 covers di, name and description, which are always written. Each of the
         // seven optional members adds 2 only when it is non-null. The same null tests guard the
         // writes below, so a member added, removed or made optional must change in both places.
         // Example: reading and status set, the rest null, gives 6 + 2 + 2 = 10.
         int length = 6;

         if (info.reading != null)
             length += 2;
         if (info.setting != null)
             length += 2;
         if (info.control != null)
             length += 2;
         if (info.status != null)
             length += 2;
         if (info.analogAlarm != null)
             length += 2;
         if (info.digitalAlarm != null)
             length += 2;
         if (info.family != null)
             length += 2;

         // The count varies with the null members, so it goes through writeLength with 80.
         // Fixed-shape structures put 81 and a constant count instead.
         writeLength(buffer, 80, length);

         // di carries the same tag here as in EpicsEntry.
         buffer.put((byte) 18);
         buffer.put((byte) -126);
         buffer.put((byte) -35);
         marshal(buffer, info.di);

         buffer.put((byte) 18);
         buffer.put((byte) -109);
         buffer.put((byte) 28);
         // name and description use the same tags as in NodeInfo.
         marshal(buffer, info.name);

         buffer.put((byte) 18);
         buffer.put((byte) -7);
         buffer.put((byte) 44);
         marshal(buffer, info.description);

         // Each optional member writes its tag only together with its value, so an absent member
         // leaves nothing in the buffer.
         if (info.reading != null) {
             buffer.put((byte) 18);
             buffer.put((byte) -36);
             buffer.put((byte) 29);
             marshal(buffer, info.reading);
         }

         if (info.setting != null) {
             buffer.put((byte) 18);
             buffer.put((byte) 43);
             buffer.put((byte) 44);
             marshal(buffer, info.setting);
         }

         if (info.control != null) {
             buffer.put((byte) 18);
             buffer.put((byte) 100);
             buffer.put((byte) -65);
             marshal(buffer, info.control);
         }

         if (info.status != null) {
             buffer.put((byte) 18);
             buffer.put((byte) 68);
             buffer.put((byte) 84);
             marshal(buffer, info.status);
         }

         if (info.analogAlarm != null) {
             buffer.put((byte) 18);
             buffer.put((byte) 107);
             buffer.put((byte) -11);
             marshal(buffer, info.analogAlarm);
         }

         if (info.digitalAlarm != null) {
             buffer.put((byte) 18);
             buffer.put((byte) 41);
             buffer.put((byte) -32);
             marshal(buffer, info.digitalAlarm);
         }

         if (info.family != null) {
             buffer.put((byte) 18);
             buffer.put((byte) -38);
             buffer.put((byte) 11);
             marshal(buffer, info.family);
         }
    }
    /**
     * Six fields, so 6 x 2 = 12. type shares its tag with NodeInfo.type.
     */
    static void marshal(ByteBuffer buffer, EpicsEntry entry) throws IOException {
         buffer.put((byte) 81);
         buffer.put((byte) 12);

         buffer.put((byte) 18);
         buffer.put((byte) -126);
         buffer.put((byte) -35);
         marshal(buffer, entry.di);

         buffer.put((byte) 18);
         buffer.put((byte) -118);
         buffer.put((byte) -11);
         marshal(buffer, entry.pi);

         buffer.put((byte) 18);
         buffer.put((byte) -81);
         buffer.put((byte) -4);
         marshal(buffer, entry.ssdn);

         buffer.put((byte) 18);
         buffer.put((byte) -78);
         buffer.put((byte) 45);
         marshal(buffer, entry.fld);

         buffer.put((byte) 18);
         buffer.put((byte) -94);
         buffer.put((byte) -51);
         marshal(buffer, entry.pv);

         buffer.put((byte) 18);
         buffer.put((byte) -52);
         buffer.put((byte) -30);
         marshal(buffer, entry.type);
    }
    /**
     * Every one of the 54 fields below is written unconditionally, so the count is 54 x 2 = 108.
     */
    static void marshal(ByteBuffer buffer, NodeInfo info) throws IOException {
         buffer.put((byte) 81);
         buffer.put((byte) 108);

         buffer.put((byte) 18);
         buffer.put((byte) -109);
         buffer.put((byte) 28);
         marshal(buffer, info.name);

         buffer.put((byte) 18);
         buffer.put((byte) 17);
         buffer.put((byte) -77);
         marshal(buffer, info.trunk);

         buffer.put((byte) 18);
         buffer.put((byte) 83);
         buffer.put((byte) 105);
         marshal(buffer, info.node);

         buffer.put((byte) 18);
         buffer.put((byte) 98);
         buffer.put((byte) 109);
         marshal(buffer, info.trunkNode);

         buffer.put((byte) 18);
         buffer.put((byte) -52);
         buffer.put((byte) -30);
         marshal(buffer, info.type);

         buffer.put((byte) 18);
         buffer.put((byte) 74);
         buffer.put((byte) -63);
         marshal(buffer, info.characteristics);

         buffer.put((byte) 18);
         buffer.put((byte) 99);
         buffer.put((byte) -8);
         marshal(buffer, info.altTrunk);

         buffer.put((byte) 18);
         buffer.put((byte) 62);
         buffer.put((byte) -95);
         marshal(buffer, info.altNode);

         buffer.put((byte) 18);
         buffer.put((byte) 19);
         buffer.put((byte) -113);
         marshal(buffer, info.ipName);

         buffer.put((byte) 18);
         buffer.put((byte) -77);
         buffer.put((byte) -75);
         marshal(buffer, info.daqTrunk);

         buffer.put((byte) 18);
         buffer.put((byte) 50);
         buffer.put((byte) -78);
         marshal(buffer, info.daqNode);

         buffer.put((byte) 18);
         buffer.put((byte) -7);
         buffer.put((byte) 44);
         marshal(buffer, info.description);

         buffer.put((byte) 18);
         buffer.put((byte) -99);
         buffer.put((byte) -32);
         marshal(buffer, info.location);

         buffer.put((byte) 18);
         buffer.put((byte) 42);
         buffer.put((byte) -70);
         marshal(buffer, info.keeperBadgeId);

         buffer.put((byte) 18);
         buffer.put((byte) -28);
         buffer.put((byte) 58);
         marshal(buffer, info.keeperCuid);

         buffer.put((byte) 18);
         buffer.put((byte) -24);
         buffer.put((byte) -48);
         marshal(buffer, info.keeperUsername);

         buffer.put((byte) 18);
         buffer.put((byte) 77);
         buffer.put((byte) 43);
         marshal(buffer, info.keeperName);

         buffer.put((byte) 18);
         buffer.put((byte) 46);
         buffer.put((byte) -6);
         marshal(buffer, info.keeperEmail);

         buffer.put((byte) 18);
         buffer.put((byte) -36);
         buffer.put((byte) -85);
         marshal(buffer, info.bkeeperBadgeId);

         buffer.put((byte) 18);
         buffer.put((byte) 117);
         buffer.put((byte) -45);
         marshal(buffer, info.bkeeperCuid);

         buffer.put((byte) 18);
         buffer.put((byte) -36);
         buffer.put((byte) 120);
         marshal(buffer, info.bkeeperUsername);

         buffer.put((byte) 18);
         buffer.put((byte) -48);
         buffer.put((byte) 120);
         marshal(buffer, info.bkeeperName);

         buffer.put((byte) 18);
         buffer.put((byte) 29);
         buffer.put((byte) -38);
         marshal(buffer, info.bkeeperEmail);

         buffer.put((byte) 18);
         buffer.put((byte) 45);
         buffer.put((byte) -21);
         marshal(buffer, info.devnameRead);

         buffer.put((byte) 18);
         buffer.put((byte) -124);
         buffer.put((byte) -12);
         marshal(buffer, info.devnameSet);

         buffer.put((byte) 18);
         buffer.put((byte) 100);
         buffer.put((byte) 71);
         marshal(buffer, info.devnameTod);

         buffer.put((byte) 18);
         buffer.put((byte) 21);
         buffer.put((byte) 85);
         marshal(buffer, info.devnameUptime);

         buffer.put((byte) 18);
         buffer.put((byte) -45);
         buffer.put((byte) 65);
         marshal(buffer, info.devnameDownload);

         buffer.put((byte) 18);
         buffer.put((byte) 34);
         buffer.put((byte) 67);
         marshal(buffer, info.devnameReboot);

         buffer.put((byte) 18);
         buffer.put((byte) 71);
         buffer.put((byte) -41);
         marshal(buffer, info.devnameVersion);

         buffer.put((byte) 18);
         buffer.put((byte) 16);
         buffer.put((byte) 35);
         marshal(buffer, info.isFrontEnd);

         buffer.put((byte) 18);
         buffer.put((byte) -113);
         buffer.put((byte) 90);
         marshal(buffer, info.isOpenAccess);

         buffer.put((byte) 18);
         buffer.put((byte) -34);
         buffer.put((byte) -10);
         marshal(buffer, info.isConsole);

         buffer.put((byte) 18);
         buffer.put((byte) 32);
         buffer.put((byte) 44);
         marshal(buffer, info.isCentral);

         buffer.put((byte) 18);
         buffer.put((byte) 52);
         buffer.put((byte) 65);
         marshal(buffer, info.isSubordinate);

         buffer.put((byte) 18);
         buffer.put((byte) 102);
         buffer.put((byte) 121);
         marshal(buffer, info.isAlternate);

         buffer.put((byte) 18);
         buffer.put((byte) 123);
         buffer.put((byte) -42);
         marshal(buffer, info.isAlarmer);

         buffer.put((byte) 18);
         buffer.put((byte) 40);
         buffer.put((byte) 66);
         marshal(buffer, info.isFtpFe);

         buffer.put((byte) 18);
         buffer.put((byte) 46);
         buffer.put((byte) 47);
         marshal(buffer, info.isTclkFe);

         buffer.put((byte) 18);
         buffer.put((byte) -1);
         buffer.put((byte) 44);
         marshal(buffer, info.isGets32Sets32);

         buffer.put((byte) 18);
         buffer.put((byte) 99);
         buffer.put((byte) -14);
         marshal(buffer, info.subsystems);

         buffer.put((byte) 18);
         buffer.put((byte) 78);
         buffer.put((byte) 66);
         marshal(buffer, info.url);

         buffer.put((byte) 18);
         buffer.put((byte) 103);
         buffer.put((byte) 123);
         marshal(buffer, info.area);

         buffer.put((byte) 18);
         buffer.put((byte) -49);
         buffer.put((byte) 59);
         marshal(buffer, info.areaId);

         buffer.put((byte) 18);
         buffer.put((byte) 76);
         buffer.put((byte) 81);
         marshal(buffer, info.hardware);

         buffer.put((byte) 18);
         buffer.put((byte) 33);
         buffer.put((byte) -7);
         marshal(buffer, info.hardwareId);

         buffer.put((byte) 18);
         buffer.put((byte) 106);
         buffer.put((byte) -94);
         marshal(buffer, info.opsys);

         buffer.put((byte) 18);
         buffer.put((byte) -18);
         buffer.put((byte) 110);
         marshal(buffer, info.opsysId);

         buffer.put((byte) 18);
         buffer.put((byte) 16);
         buffer.put((byte) -70);
         marshal(buffer, info.software);

         buffer.put((byte) 18);
         buffer.put((byte) -118);
         buffer.put((byte) 3);
         marshal(buffer, info.softwareId);

         // This tag is the same three bytes DeviceInfo uses for its status member.
         buffer.put((byte) 18);
         buffer.put((byte) 68);
         buffer.put((byte) 84);
         marshal(buffer, info.status);

         buffer.put((byte) 18);
         buffer.put((byte) 125);
         buffer.put((byte) 91);
         marshal(buffer, info.statusId);

         buffer.put((byte) 18);
         buffer.put((byte) 48);
         buffer.put((byte) 114);
         marshal(buffer, info.system);

         buffer.put((byte) 18);
         buffer.put((byte) 26);
         buffer.put((byte) 39);
         marshal(buffer, info.systemId);
    }
    /**
     * Two fields, so 2 x 2 = 4. primary and common carry the same tags as in ReadSetScaling.
     */
    static void marshal(ByteBuffer buffer, InterpolationValue value) throws IOException {
         buffer.put((byte) 81);
         buffer.put((byte) 4);

         buffer.put((byte) 18);
         buffer.put((byte) -70);
         buffer.put((byte) 90);
         marshal(buffer, value.primary);

         buffer.put((byte) 18);
         buffer.put((byte) -78);
         buffer.put((byte) 57);
         marshal(buffer, value.common);
    }
}
