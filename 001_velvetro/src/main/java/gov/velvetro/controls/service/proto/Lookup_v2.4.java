package gov.velvetro.controls.service.proto;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/*
 * Display, length, control system and device state enums, and the static
 * marshal methods that write each lookup type to a DataOutputStream.
 */
public abstract class Lookup_v2 implements Serializable {
	public enum DisplayFormat {
		Normal, Scientific;
	}
	public enum DisplayLength {
		Short, Long;
	}
	public enum ControlSystemType {
		Acnet, Epics;
	}
	public enum DeviceState {
		Active, Deleted, Obsolete, Documented;
	}

	/**
	 * Writes one of two fixed three-byte codes. There is no default branch, so a constant added to
	 * DisplayFormat without a case here writes nothing. A null df throws NullPointerException from
	 * the switch.
	 */
	static void marshal(DataOutputStream dos, DisplayFormat df) throws IOException {
		switch(df) {
		case Normal:
			dos.writeByte(-126);
			dos.writeByte(68);
			dos.writeByte(-59);
			break;
		case Scientific:
			dos.writeByte(-126);
			dos.writeByte(74);
			dos.writeByte(14);
			break;
		}
	}

	/**
	 * Same scheme as the DisplayFormat overload: three fixed bytes per constant, nothing for an
	 * unlisted constant, NullPointerException on null.
	 */
	static void marshal(DataOutputStream dos, DisplayLength dl) throws IOException {
		switch(dl) {
		case Short:
			dos.writeByte(-126);
			dos.writeByte(116);
			dos.writeByte(124);
			break;
		case Long:
			dos.writeByte(-126);
			dos.writeByte(-16);
			dos.writeByte(52);
			break;
		}
	}

	/**
	 * Fixed-shape record: 81 and a count, then each field as 18, a two-byte pair and the field's
	 * own encoding. The count is two per field, so 12 here covers the six fields written below.
	 */
	static void marshal(DataOutputStream dos, ReadSetScaling m) throws IOException {
		dos.writeByte(81);
		dos.writeByte(12);
		dos.writeByte(18);
		dos.writeByte(-59);
		dos.writeByte(87);
		// Field order and the pair before each field fix the exact output. Changing either changes
		// the bytes every receiver sees.
		marshal(dos, m.controlledSetting);
		dos.writeByte(18);
		dos.writeByte(-20);
		dos.writeByte(36);
		marshal(dos, m.motorController);
		dos.writeByte(18);
		dos.writeByte(57);
		dos.writeByte(-95);
		marshal(dos, m.displayFormat);
		dos.writeByte(18);
		dos.writeByte(-35);
		dos.writeByte(117);
		marshal(dos, m.displayLength);
		dos.writeByte(18);
		dos.writeByte(-70);
		dos.writeByte(90);
		marshal(dos, m.primary);
		dos.writeByte(18);
		dos.writeByte(-78);
		dos.writeByte(57);
		marshal(dos, m.common);
	}

	/**
	 * Reading has an optional scaling field, so its count is computed and passed to writeLength
	 * rather than written inline.
	 */
	static void marshal(DataOutputStream dos, Reading m) throws IOException {
		// Two per field: 2 for prop alone, 4 when scaling is present.
		int size = 2;
		if (m.scaling != null)
			size += 2;
		writeLength(dos, 80, size);
		dos.writeByte(18);
		dos.writeByte(-72);
		dos.writeByte(-85);
		marshal(dos, m.prop);
		// This test must match the one that sized the count above. Writing scaling without
		// counting it, or counting it without writing it, breaks that agreement.
		if (m.scaling != null) {
			dos.writeByte(18);
			dos.writeByte(-99);
			dos.writeByte(-6);
			marshal(dos, m.scaling);
		}
	}

	/**
	 * Four fields, count 8. order, shortName and longName carry the same pairs as in
	 * StatusAttribute.
	 */
	static void marshal(DataOutputStream dos, ControlAttribute m) throws IOException {
		dos.writeByte(81);
		dos.writeByte(8);
		dos.writeByte(18);
		dos.writeByte(127);
		dos.writeByte(-6);
		marshal(dos, m.order);
		dos.writeByte(18);
		dos.writeByte(-63);
		dos.writeByte(96);
		marshal(dos, m.value);
		dos.writeByte(18);
		dos.writeByte(-21);
		dos.writeByte(-12);
		marshal(dos, m.shortName);
		dos.writeByte(18);
		dos.writeByte(-115);
		dos.writeByte(-17);
		marshal(dos, m.longName);
	}

	/**
	 * Two fields, count 4. prop carries the same pair (-72, -85) in every record that has it.
	 */
	static void marshal(DataOutputStream dos, Control m) throws IOException {
		dos.writeByte(81);
		dos.writeByte(4);
		dos.writeByte(18);
		dos.writeByte(-72);
		dos.writeByte(-85);
		marshal(dos, m.prop);
		dos.writeByte(18);
		dos.writeByte(-111);
		dos.writeByte(117);
		marshal(dos, m.attributes);
	}

	/**
	 * Three fields, count 6.
	 */
	static void marshal(DataOutputStream dos, StatusDisplay m) throws IOException {
		dos.writeByte(81);
		dos.writeByte(6);
		dos.writeByte(18);
		dos.writeByte(81);
		dos.writeByte(-20);
		marshal(dos, m.text);
		dos.writeByte(18);
		dos.writeByte(22);
		dos.writeByte(26);
		marshal(dos, m.character);
		dos.writeByte(18);
		dos.writeByte(-91);
		dos.writeByte(-33);
		marshal(dos, m.color);
	}

	/**
	 * Eight fields, count 16. Adding or removing a field means changing that count to match.
	 */
	static void marshal(DataOutputStream dos, StatusAttribute m) throws IOException {
		dos.writeByte(81);
		dos.writeByte(16);
		dos.writeByte(18);
		dos.writeByte(127);
		dos.writeByte(-6);
		marshal(dos, m.order);
		dos.writeByte(18);
		dos.writeByte(1);
		dos.writeByte(-13);
		marshal(dos, m.inverted);
		dos.writeByte(18);
		dos.writeByte(17);
		dos.writeByte(-21);
		marshal(dos, m.mask);
		dos.writeByte(18);
		dos.writeByte(-110);
		dos.writeByte(-63);
		marshal(dos, m.match);
		dos.writeByte(18);
		dos.writeByte(-21);
		dos.writeByte(-12);
		marshal(dos, m.shortName);
		dos.writeByte(18);
		dos.writeByte(-115);
		dos.writeByte(-17);
		marshal(dos, m.longName);
		dos.writeByte(18);
		dos.writeByte(-115);
		dos.writeByte(-32);
		marshal(dos, m.trueDisplay);
		dos.writeByte(18);
		dos.writeByte(61);
		dos.writeByte(-99);
		marshal(dos, m.falseDisplay);
	}

	/**
	 * Four fields, count 8. trueDisplay and falseDisplay reuse the pairs from StatusAttribute.
	 */
	static void marshal(DataOutputStream dos, BitText m) throws IOException {
		dos.writeByte(81);
		dos.writeByte(8);
		dos.writeByte(18);
		dos.writeByte(-82);
		dos.writeByte(-69);
		marshal(dos, m.bitNo);
		dos.writeByte(18);
		dos.writeByte(-109);
		dos.writeByte(28);
		marshal(dos, m.name);
		dos.writeByte(18);
		dos.writeByte(-115);
		dos.writeByte(-32);
		marshal(dos, m.trueDisplay);
		dos.writeByte(18);
		dos.writeByte(61);
		dos.writeByte(-99);
		marshal(dos, m.falseDisplay);
	}

	/**
	 * Four fields, count 8.
	 */
	static void marshal(DataOutputStream dos, Status m) throws IOException {
		dos.writeByte(81);
		dos.writeByte(8);
		dos.writeByte(18);
		dos.writeByte(-72);
		dos.writeByte(-85);
		marshal(dos, m.prop);
		dos.writeByte(18);
		dos.writeByte(72);
		dos.writeByte(-7);
		marshal(dos, m.dataLen);
		dos.writeByte(18);
		dos.writeByte(-111);
		dos.writeByte(117);
		marshal(dos, m.attributes);
		dos.writeByte(18);
		dos.writeByte(49);
		dos.writeByte(-65);
		marshal(dos, m.bitText);
	}

	/**
	 * Ten fields, count 20. DigitalAlarm shares the pairs for prop, flags, triesNeeded,
	 * globalEvent, subfunction, feData, segment and text. It has nominal and mask where this has
	 * minOrNom and maxOrTol.
	 */
	static void marshal(DataOutputStream dos, AnalogAlarm m) throws IOException {
		dos.writeByte(81);
		dos.writeByte(20);
		dos.writeByte(18);
		dos.writeByte(-72);
		dos.writeByte(-85);
		marshal(dos, m.prop);
		dos.writeByte(18);
		dos.writeByte(104);
		dos.writeByte(-42);
		marshal(dos, m.flags);
		dos.writeByte(18);
		dos.writeByte(23);
		dos.writeByte(-59);
		marshal(dos, m.minOrNom);
		dos.writeByte(18);
		dos.writeByte(-9);
		dos.writeByte(57);
		marshal(dos, m.maxOrTol);
		dos.writeByte(18);
		dos.writeByte(125);
		dos.writeByte(-97);
		marshal(dos, m.triesNeeded);
		dos.writeByte(18);
		dos.writeByte(-119);
		dos.writeByte(-32);
		marshal(dos, m.globalEvent);
		dos.writeByte(18);
		dos.writeByte(127);
		dos.writeByte(-61);
		marshal(dos, m.subfunction);
		dos.writeByte(18);
		dos.writeByte(-22);
		dos.writeByte(66);
		marshal(dos, m.feData);
		dos.writeByte(18);
		dos.writeByte(43);
		dos.writeByte(-112);
		marshal(dos, m.segment);
		dos.writeByte(18);
		dos.writeByte(81);
		dos.writeByte(-20);
		marshal(dos, m.text);
	}

	/**
	 * Three fields, count 6.
	 */
	static void marshal(DataOutputStream dos, DigitalAlarmText m) throws IOException {
		dos.writeByte(81);
		dos.writeByte(6);
		dos.writeByte(18);
		dos.writeByte(120);
		dos.writeByte(-62);
		marshal(dos, m.condition);
		dos.writeByte(18);
		dos.writeByte(17);
		dos.writeByte(-21);
		marshal(dos, m.mask);
		dos.writeByte(18);
		dos.writeByte(81);
		dos.writeByte(-20);
		marshal(dos, m.text);
	}

	/**
	 * Ten fields, count 20. See AnalogAlarm for the shared pairs.
	 */
	static void marshal(DataOutputStream dos, DigitalAlarm m) throws IOException {
		dos.writeByte(81);
		dos.writeByte(20);
		dos.writeByte(18);
		dos.writeByte(-72);
		dos.writeByte(-85);
		marshal(dos, m.prop);
		dos.writeByte(18);
		dos.writeByte(104);
		dos.writeByte(-42);
		marshal(dos, m.flags);
		dos.writeByte(18);
		dos.writeByte(79);
		dos.writeByte(29);
		marshal(dos, m.nominal);
		dos.writeByte(18);
		dos.writeByte(17);
		dos.writeByte(-21);
		marshal(dos, m.mask);
		dos.writeByte(18);
		dos.writeByte(125);
		dos.writeByte(-97);
		marshal(dos, m.triesNeeded);
		dos.writeByte(18);
		dos.writeByte(-119);
		dos.writeByte(-32);
		marshal(dos, m.globalEvent);
		dos.writeByte(18);
		dos.writeByte(127);
		dos.writeByte(-61);
		marshal(dos, m.subfunction);
		dos.writeByte(18);
		dos.writeByte(-22);
		dos.writeByte(66);
		marshal(dos, m.feData);
		dos.writeByte(18);
		dos.writeByte(43);
		dos.writeByte(-112);
		marshal(dos, m.segment);
		dos.writeByte(18);
		dos.writeByte(81);
		dos.writeByte(-20);
		marshal(dos, m.text);
	}

	/**
	 * Three fixed bytes per constant. With no default, an unlisted constant writes nothing, and a
	 * null cst throws NullPointerException.
	 */
	static void marshal(DataOutputStream dos, ControlSystemType cst) throws IOException {
		switch(cst) {
		case Acnet:
			dos.writeByte(-126);
			dos.writeByte(-21);
			dos.writeByte(-85);
			break;
		case Epics:
			dos.writeByte(-126);
			dos.writeByte(-85);
			dos.writeByte(-16);
			break;
		}
	}

	/**
	 * Codes differ in width. Deleted is two bytes (-127 then one byte), while the other states
	 * take three (-126 then two), so this value has no fixed size. A null ds throws
	 * NullPointerException from the switch.
	 */
	static void marshal(DataOutputStream dos, DeviceState ds) throws IOException {
		switch(ds) {
		case Active:
			dos.writeByte(-126);
			dos.writeByte(118);
			dos.writeByte(-101);
			break;
		case Deleted:
			dos.writeByte(-127);
			dos.writeByte(91);
			break;
		case Obsolete:
			dos.writeByte(-126);
			dos.writeByte(-62);
			dos.writeByte(53);
			break;
		case Documented:
			dos.writeByte(-126);
			dos.writeByte(72);
			dos.writeByte(-32);
			break;
		}
	}

	/**
	 * Seven fields are always written and seven are optional. A null optional field is left out
	 * entirely, pair and all, not written as an empty value.
	 */
	static void marshal(DataOutputStream dos, DeviceInfo m) throws IOException {
		// 14 is two per mandatory field, di through type. With every optional field present the
		// count reaches 28; with none it stays 14.
		int size = 14;
		if (m.reading != null)
			size += 2;
		if (m.setting != null)
			size += 2;
		if (m.control != null)
			size += 2;
		if (m.status != null)
			size += 2;
		if (m.analogAlarm != null)
			size += 2;
		if (m.digitalAlarm != null)
			size += 2;
		if (m.family != null)
			size += 2;
		// The count goes out before any field, so it must be final here. Every null test below
		// must mirror one increment above, or the count disagrees with the fields that follow.
		writeLength(dos, 80, size);
		dos.writeByte(18);
		dos.writeByte(-126);
		dos.writeByte(-35);
		marshal(dos, m.di);
		dos.writeByte(18);
		dos.writeByte(-109);
		dos.writeByte(28);
		marshal(dos, m.name);
		dos.writeByte(18);
		dos.writeByte(-7);
		dos.writeByte(44);
		marshal(dos, m.description);
		dos.writeByte(18);
		dos.writeByte(-115);
		dos.writeByte(-17);
		marshal(dos, m.longName);
		dos.writeByte(18);
		dos.writeByte(-110);
		dos.writeByte(127);
		marshal(dos, m.longDescription);
		dos.writeByte(18);
		dos.writeByte(-98);
		dos.writeByte(46);
		marshal(dos, m.state);
		dos.writeByte(18);
		dos.writeByte(-52);
		dos.writeByte(-30);
		marshal(dos, m.type);
		// Optional fields follow the mandatory ones in a fixed order, each guarded by the same
		// test used when sizing.
		if (m.reading != null) {
			dos.writeByte(18);
			dos.writeByte(-36);
			dos.writeByte(29);
			marshal(dos, m.reading);
		}
		if (m.setting != null) {
			dos.writeByte(18);
			dos.writeByte(43);
			dos.writeByte(44);
			marshal(dos, m.setting);
		}
		if (m.control != null) {
			dos.writeByte(18);
			dos.writeByte(100);
			dos.writeByte(-65);
			marshal(dos, m.control);
		}
		if (m.status != null) {
			dos.writeByte(18);
			dos.writeByte(68);
			dos.writeByte(84);
			marshal(dos, m.status);
		}
		if (m.analogAlarm != null) {
			dos.writeByte(18);
			dos.writeByte(107);
			dos.writeByte(-11);
			marshal(dos, m.analogAlarm);
		}
		if (m.digitalAlarm != null) {
			dos.writeByte(18);
			dos.writeByte(41);
			dos.writeByte(-32);
			marshal(dos, m.digitalAlarm);
		}
		if (m.family != null) {
			dos.writeByte(18);
			dos.writeByte(-38);
			dos.writeByte(11);
			marshal(dos, m.family);
		}
	}

	/**
	 * Six fields, count 12. di and type use the same pairs as in DeviceInfo.
	 */
	static void marshal(DataOutputStream dos, EpicsEntry m) throws IOException {
		dos.writeByte(81);
		dos.writeByte(12);
		dos.writeByte(18);
		dos.writeByte(-126);
		dos.writeByte(-35);
		marshal(dos, m.di);
		dos.writeByte(18);
		dos.writeByte(-118);
		dos.writeByte(-11);
		marshal(dos, m.pi);
		dos.writeByte(18);
		dos.writeByte(-81);
		dos.writeByte(-4);
		marshal(dos, m.ssdn);
		dos.writeByte(18);
		dos.writeByte(-78);
		dos.writeByte(45);
		marshal(dos, m.fld);
		dos.writeByte(18);
		dos.writeByte(-94);
		dos.writeByte(-51);
		marshal(dos, m.pv);
		dos.writeByte(18);
		dos.writeByte(-52);
		dos.writeByte(-30);
		marshal(dos, m.type);
	}

	/**
	 * Fifty-four fields, count 108, all written unconditionally. Adding a field means raising the
	 * count by two.
	 */
	static void marshal(DataOutputStream dos, NodeInfo m) throws IOException {
		dos.writeByte(81);
		dos.writeByte(108);
		dos.writeByte(18);
		dos.writeByte(-109);
		dos.writeByte(28);
		marshal(dos, m.name);
		dos.writeByte(18);
		dos.writeByte(17);
		dos.writeByte(-77);
		marshal(dos, m.trunk);
		dos.writeByte(18);
		dos.writeByte(83);
		dos.writeByte(105);
		marshal(dos, m.node);
		dos.writeByte(18);
		dos.writeByte(98);
		dos.writeByte(109);
		marshal(dos, m.trunkNode);
		dos.writeByte(18);
		dos.writeByte(-52);
		dos.writeByte(-30);
		marshal(dos, m.type);
		dos.writeByte(18);
		dos.writeByte(74);
		dos.writeByte(-63);
		marshal(dos, m.characteristics);
		dos.writeByte(18);
		dos.writeByte(99);
		dos.writeByte(-8);
		marshal(dos, m.altTrunk);
		dos.writeByte(18);
		dos.writeByte(62);
		dos.writeByte(-95);
		marshal(dos, m.altNode);
		dos.writeByte(18);
		dos.writeByte(19);
		dos.writeByte(-113);
		marshal(dos, m.ipName);
		dos.writeByte(18);
		dos.writeByte(-77);
		dos.writeByte(-75);
		marshal(dos, m.daqTrunk);
		dos.writeByte(18);
		dos.writeByte(50);
		dos.writeByte(-78);
		marshal(dos, m.daqNode);
		dos.writeByte(18);
		dos.writeByte(-7);
		dos.writeByte(44);
		marshal(dos, m.description);
		dos.writeByte(18);
		dos.writeByte(-99);
		dos.writeByte(-32);
		marshal(dos, m.location);
		dos.writeByte(18);
		dos.writeByte(42);
		dos.writeByte(-70);
		marshal(dos, m.keeperBadgeId);
		dos.writeByte(18);
		dos.writeByte(-28);
		dos.writeByte(58);
		marshal(dos, m.keeperCuid);
		dos.writeByte(18);
		dos.writeByte(-24);
		dos.writeByte(-48);
		marshal(dos, m.keeperUsername);
		dos.writeByte(18);
		dos.writeByte(77);
		dos.writeByte(43);
		marshal(dos, m.keeperName);
		dos.writeByte(18);
		dos.writeByte(46);
		dos.writeByte(-6);
		marshal(dos, m.keeperEmail);
		dos.writeByte(18);
		dos.writeByte(-36);
		dos.writeByte(-85);
		marshal(dos, m.bkeeperBadgeId);
		dos.writeByte(18);
		dos.writeByte(117);
		dos.writeByte(-45);
		marshal(dos, m.bkeeperCuid);
		dos.writeByte(18);
		dos.writeByte(-36);
		dos.writeByte(120);
		marshal(dos, m.bkeeperUsername);
		dos.writeByte(18);
		dos.writeByte(-48);
		dos.writeByte(120);
		marshal(dos, m.bkeeperName);
		dos.writeByte(18);
		dos.writeByte(29);
		dos.writeByte(-38);
		marshal(dos, m.bkeeperEmail);
		dos.writeByte(18);
		dos.writeByte(45);
		dos.writeByte(-21);
		marshal(dos, m.devnameRead);
		dos.writeByte(18);
		dos.writeByte(-124);
		dos.writeByte(-12);
		marshal(dos, m.devnameSet);
		dos.writeByte(18);
		dos.writeByte(100);
		dos.writeByte(71);
		marshal(dos, m.devnameTod);
		dos.writeByte(18);
		dos.writeByte(21);
		dos.writeByte(85);
		marshal(dos, m.devnameUptime);
		dos.writeByte(18);
		dos.writeByte(-45);
		dos.writeByte(65);
		marshal(dos, m.devnameDownload);
		dos.writeByte(18);
		dos.writeByte(34);
		dos.writeByte(67);
		marshal(dos, m.devnameReboot);
		dos.writeByte(18);
		dos.writeByte(71);
		dos.writeByte(-41);
		marshal(dos, m.devnameVersion);
		dos.writeByte(18);
		dos.writeByte(16);
		dos.writeByte(35);
		marshal(dos, m.isFrontEnd);
		dos.writeByte(18);
		dos.writeByte(-113);
		dos.writeByte(90);
		marshal(dos, m.isOpenAccess);
		dos.writeByte(18);
		dos.writeByte(-34);
		dos.writeByte(-10);
		marshal(dos, m.isConsole);
		dos.writeByte(18);
		dos.writeByte(32);
		dos.writeByte(44);
		marshal(dos, m.isCentral);
		dos.writeByte(18);
		dos.writeByte(52);
		dos.writeByte(65);
		marshal(dos, m.isSubordinate);
		dos.writeByte(18);
		dos.writeByte(102);
		dos.writeByte(121);
		marshal(dos, m.isAlternate);
		dos.writeByte(18);
		dos.writeByte(123);
		dos.writeByte(-42);
		marshal(dos, m.isAlarmer);
		dos.writeByte(18);
		dos.writeByte(40);
		dos.writeByte(66);
		marshal(dos, m.isFtpFe);
		dos.writeByte(18);
		dos.writeByte(46);
		dos.writeByte(47);
		marshal(dos, m.isTclkFe);
		dos.writeByte(18);
		dos.writeByte(-1);
		dos.writeByte(44);
		marshal(dos, m.isGets32Sets32);
		dos.writeByte(18);
		dos.writeByte(99);
		dos.writeByte(-14);
		marshal(dos, m.subsystems);
		dos.writeByte(18);
		dos.writeByte(78);
		dos.writeByte(66);
		marshal(dos, m.url);
		dos.writeByte(18);
		dos.writeByte(103);
		dos.writeByte(123);
		marshal(dos, m.area);
		dos.writeByte(18);
		dos.writeByte(-49);
		dos.writeByte(59);
		marshal(dos, m.areaId);
		dos.writeByte(18);
		dos.writeByte(76);
		dos.writeByte(81);
		marshal(dos, m.hardware);
		dos.writeByte(18);
		dos.writeByte(33);
		dos.writeByte(-7);
		marshal(dos, m.hardwareId);
		dos.writeByte(18);
		dos.writeByte(106);
		dos.writeByte(-94);
		marshal(dos, m.opsys);
		dos.writeByte(18);
		dos.writeByte(-18);
		dos.writeByte(110);
		marshal(dos, m.opsysId);
		dos.writeByte(18);
		dos.writeByte(16);
		dos.writeByte(-70);
		marshal(dos, m.software);
		dos.writeByte(18);
		dos.writeByte(-118);
		dos.writeByte(3);
		marshal(dos, m.softwareId);
		dos.writeByte(18);
		dos.writeByte(68);
		dos.writeByte(84);
		marshal(dos, m.status);
		dos.writeByte(18);
		dos.writeByte(125);
		dos.writeByte(91);
		marshal(dos, m.statusId);
		dos.writeByte(18);
		dos.writeByte(48);
		dos.writeByte(114);
		marshal(dos, m.system);
		dos.writeByte(18);
		dos.writeByte(26);
		dos.writeByte(39);
		marshal(dos, m.systemId);
	}
}
