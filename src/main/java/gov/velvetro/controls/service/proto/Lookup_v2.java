package gov.velvetro.controls.service.proto;

import java.io.DataOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.BitSet;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;

/*
 * Nested value types for the lookup protocol, each with equals, hashCode, toString and
 * marshalling helpers.
 */
/**
 * The outer class is a holder: each nested type is a plain message struct with public fields.
 * Static equals and marshal overloads in this class do the comparing and encoding.
 *
 * Abstract with only static members, so it serves as a holder for the nested structs and the
 * marshal overloads they delegate to and is never instantiated directly.
 *
 * Display, length, control system and device state enums, and the static
 * marshal methods that write each lookup type to a DataOutputStream.
 *
 * Static routines that write and read this protocol's messages. Every reader throws IOException on
 * a negative length, an unknown tag, a missing required field or an unknown enum code.
 *
 * Base for messages of this protocol; subclasses write their body through
 * marshal(DataOutputStream). Every scalar goes out behind a header byte. The high nibble of that
 * byte names the kind of value: 0x10 integer, 0x30 binary, 0x40 string, 0x50 length of an array or
 * field list, 0x80 enum. For integers, the low nibble gives how many bytes follow.
 *
 * Static encoders that write the lookup types into a ByteBuffer at its current position. Each
 * record is a header holding a count, then one key and one value per field. If the buffer runs out
 * of room, put throws BufferOverflowException and leaves a partial record behind.
 *
 * Holds the wire encoders and decoders for the lookup records as static methods. Decoders reject
 * unknown tags, so a sender adding a field breaks every reader that lacks the new case.
 *
 * Decoders for the Lookup_v2 wire messages. Each struct reader takes an item count, then reads
 * tag/value pairs in any order. An unknown tag or a missing required field throws IOException. A
 * tag only selects a decoder inside its own enclosing type. For example, -13086 is read as a
 * ControlSystemType in DeviceInfo, an int32 in EpicsEntry and an int16 in NodeInfo.
 *
 * The <code>Lookup_v2</code> class is the super class for all
 * classes implementing the SDD <i>Lookup_v2</i> protocol.
 *
 * This class represents the messages of the 'Lookup_v2' protocol.
 *
 * Root of the request and reply messages of this protocol. It is Serializable, so each concrete
 * message declares a serialVersionUID.
 *
 * Root of the Lookup_v2 message classes, which are Serializable so instances can also travel
 * through Java object serialization.
 */
public abstract class Lookup_v2 implements Serializable {
	/**
	 * ISO-8859-1 maps each character from 0 to 255 to exactly one byte, so a string's encoded
	 * length equals its character count.
	 * ISO-8859-1 maps every encodable char to exactly one byte, so a string's byte count on the
	 * wire equals its char count. Chars outside the set are replaced by the encoder rather than
	 * rejected.
	 */
	private static final Charset charSet = Charset.forName("ISO-8859-1");

	public static final String version () {
		return "";
	}

	public static class DeviceProp implements Serializable {
		/**
		 * The serialVersionUID values here and in every nested class are fixed. Changing one makes
		 * instances serialized under the old value fail to deserialize with InvalidClassException,
		 * so leave them alone when fields are added.
		 */
		static final long serialVersionUID = -391880298L;
		public int di = 0;
		public short pi = 0;

		public boolean equals(Object o) {
			// instanceof is false for null, so equals(null) returns false without a separate
			// check. The same holds for every struct below.
			if (o instanceof DeviceProp) {
				DeviceProp that = (DeviceProp)o;
				return this.di == that.di && this.pi == that.pi;
			}
			return false;
		}

		public int hashCode() {
			// The fields are summed, so di=1, pi=2 and di=2, pi=1 both hash to 3. That is
			// permitted because equals still compares each field on its own.
			return this.di + this.pi;
		}

		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("struct DeviceProp {\n");
			b.append("    int32 di = "); b.append(this.di); b.append(";\n");
			b.append("    int16 pi = "); b.append(this.pi); b.append(";\n");
			b.append("}\n");
			return b.toString();
		}

		public void marshal (java.io.OutputStream o) throws java.io.IOException {
			// Each call wraps the caller's stream in a new DataOutputStream and never closes it,
			// so the caller keeps ownership of the stream. DataOutputStream writes multi-byte
			// numbers big-endian.
			Lookup_v2.marshal (new DataOutputStream (o), this); }
		public void marshal (java.nio.ByteBuffer o) throws java.io.IOException {
			Lookup_v2.marshal (o, this); }
	}

	public static class PropertyInfo implements Serializable {
		static final long serialVersionUID = -1724996309L;
		public short pi = 0;
		public short node = 0;
		public short ftd = 0;
		public byte[] ssdn = new byte[0];
		public int size = 0;
		public int defSize = 0;
		public int atomicSize = 0;
		public String defEvent = "";
		public boolean nonLinear = false;
		public String foreignName = "";

		public boolean equals(Object o) {
			if (o instanceof PropertyInfo) {
				PropertyInfo that = (PropertyInfo)o;
				return this.pi == that.pi && this.node == that.node && this.ftd == that.ftd && Lookup_v2.equals(this.ssdn, that.ssdn) && this.size == that.size && this.defSize == that.defSize && this.atomicSize == that.atomicSize && Lookup_v2.equals(this.defEvent, that.defEvent) && this.nonLinear == that.nonLinear && Lookup_v2.equals(this.foreignName, that.foreignName);
			}
			return false;
		}

		public int hashCode() {
			// Every field compared in equals is summed here. Keep the two lists in step when
			// adding a field so that equal objects still hash alike. Boolean.hashCode gives 1231
			// for true and 1237 for false.
			return this.pi + this.node + this.ftd + Arrays.hashCode(this.ssdn) + this.size + this.defSize + this.atomicSize + this.defEvent.hashCode() + new Boolean(this.nonLinear).hashCode() + this.foreignName.hashCode();
		}

		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("struct PropertyInfo {\n");
			b.append("    int16 pi = "); b.append(this.pi); b.append(";\n");
			b.append("    int16 node = "); b.append(this.node); b.append(";\n");
			b.append("    int16 ftd = "); b.append(this.ftd); b.append(";\n");
			b.append("    binary ssdn = ");
			// Binary fields print only their length, never their bytes. A 4-byte ssdn shows as
			// binary[4].
			if (this.ssdn != null) {b.append("binary["); b.append(this.ssdn.length); b.append("];\n");}
			else b.append("null;\n");
			b.append("    int32 size = "); b.append(this.size); b.append(";\n");
			b.append("    int32 defSize = "); b.append(this.defSize); b.append(";\n");
			b.append("    int32 atomicSize = "); b.append(this.atomicSize); b.append(";\n");
			// Quotes are added only for a non-null string, so a null field prints as bare null. A
			// field holding the text "null" prints as "null" in quotes.
			b.append("    string defEvent = "); if (this.defEvent != null) b.append('\"'); b.append(this.defEvent); if (this.defEvent != null) b.append('\"'); b.append(";\n");
			b.append("    bool nonLinear = "); b.append(this.nonLinear); b.append(";\n");
			b.append("    string foreignName = "); if (this.foreignName != null) b.append('\"'); b.append(this.foreignName); if (this.foreignName != null) b.append('\"'); b.append(";\n");
			b.append("}\n");
			return b.toString();
		}

		public void marshal (java.io.OutputStream o) throws java.io.IOException {
			Lookup_v2.marshal (new DataOutputStream (o), this); }
		public void marshal (java.nio.ByteBuffer o) throws java.io.IOException {
			Lookup_v2.marshal (o, this); }
	}

	public static class Primary implements Serializable {
		/**
		 * The value is above the int range but fits the long type serialVersionUID requires.
		 */
		static final long serialVersionUID = 3967289259L;
		public String units = "";
		public short index = 0;
		public short inputLen = 0;

		public boolean equals(Object o) {
			if (o instanceof Primary) {
				Primary that = (Primary)o;
				return Lookup_v2.equals(this.units, that.units) && this.index == that.index && this.inputLen == that.inputLen;
			}
			return false;
		}

		public int hashCode() {
			return this.units.hashCode() + this.index + this.inputLen;
		}

		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("struct Primary {\n");
			b.append("    string units = "); if (this.units != null) b.append('\"'); b.append(this.units); if (this.units != null) b.append('\"'); b.append(";\n");
			b.append("    int16 index = "); b.append(this.index); b.append(";\n");
			b.append("    int16 inputLen = "); b.append(this.inputLen); b.append(";\n");
			b.append("}\n");
			return b.toString();
		}

		public void marshal (java.io.OutputStream o) throws java.io.IOException {
			Lookup_v2.marshal (new DataOutputStream (o), this); }
		public void marshal (java.nio.ByteBuffer o) throws java.io.IOException {
			Lookup_v2.marshal (o, this); }
	}

	public static class EnumString implements Serializable {
		static final long serialVersionUID = -303907476L;
		public int value = 0;
		public String shortText = "";
		public String longText = "";

		public boolean equals(Object o) {
			if (o instanceof EnumString) {
				EnumString that = (EnumString)o;
				return this.value == that.value && Lookup_v2.equals(this.shortText, that.shortText) && Lookup_v2.equals(this.longText, that.longText);
			}
			return false;
		}

		public int hashCode() {
			return this.value + this.shortText.hashCode() + this.longText.hashCode();
		}

		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("struct EnumString {\n");
			b.append("    int32 value = "); b.append(this.value); b.append(";\n");
			b.append("    string shortText = "); if (this.shortText != null) b.append('\"'); b.append(this.shortText); if (this.shortText != null) b.append('\"'); b.append(";\n");
			b.append("    string longText = "); if (this.longText != null) b.append('\"'); b.append(this.longText); if (this.longText != null) b.append('\"'); b.append(";\n");
			b.append("}\n");
			return b.toString();
		}

		public void marshal (java.io.OutputStream o) throws java.io.IOException {
			Lookup_v2.marshal (new DataOutputStream (o), this); }
		public void marshal (java.nio.ByteBuffer o) throws java.io.IOException {
			Lookup_v2.marshal (o, this); }
	}

	public static class Common implements Serializable {
		static final long serialVersionUID = 4215315442L;
		public String units = "";
		public short index = 0;
		public double[] constants = new double[0];
		/**
		 * No initializer, so enumStrings stays null unless set, and toString marks it optional.
		 * Arrays.equals treats two nulls as equal, and Arrays.hashCode(null) is 0.
		 */
		public EnumString[] enumStrings;

		public boolean equals(Object o) {
			if (o instanceof Common) {
				Common that = (Common)o;
				// Arrays.equals on double[] compares by Double.doubleToLongBits. NaN equals NaN
				// there, while 0.0 and -0.0 differ, which matches what Arrays.hashCode does.
				return Lookup_v2.equals(this.units, that.units) && this.index == that.index && Arrays.equals(this.constants, that.constants) && Arrays.equals(this.enumStrings, that.enumStrings);
			}
			return false;
		}

		public int hashCode() {
			// Arrays.hashCode starts at 1 and folds each element as 31*h + element hash. The empty
			// default constants array adds 1; a null array adds 0.
			return this.units.hashCode() + this.index + Arrays.hashCode(this.constants) + Arrays.hashCode(this.enumStrings);
		}

		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("struct Common {\n");
			b.append("    string units = "); if (this.units != null) b.append('\"'); b.append(this.units); if (this.units != null) b.append('\"'); b.append(";\n");
			b.append("    int16 index = "); b.append(this.index); b.append(";\n");
			b.append("    double constants[] = ");
			if (this.constants != null) {b.append("double["); b.append(this.constants.length); b.append("];\n");}
			else b.append("null;\n");
			b.append("    optional EnumString enumStrings[] = ");
			if (this.enumStrings != null) {b.append("EnumString["); b.append(this.enumStrings.length); b.append("];\n");}
			else b.append("null;\n");
			b.append("}\n");
			return b.toString();
		}

		public void marshal (java.io.OutputStream o) throws java.io.IOException {
			Lookup_v2.marshal (new DataOutputStream (o), this); }
		public void marshal (java.nio.ByteBuffer o) throws java.io.IOException {
			Lookup_v2.marshal (o, this); }
	}

	/**
	 * Constants map to wire codes only through the explicit cases in unmarshal_DisplayFormat, not
	 * by ordinal. Reordering them leaves the encoding unchanged, but a new constant needs its own
	 * case there.
	 *
	 * Each constant is written as a fixed byte sequence by marshal(ByteBuffer, DisplayFormat). A
	 * new constant needs its own case there.
	 *
	 * Wire values are fixed numbers in unmarshal_DisplayFormat, not ordinals, so reordering these
	 * constants does not change decoding.
	 */
	public static enum DisplayFormat {Normal,Scientific};

	/**
	 * Wire codes come from the cases in unmarshal_DisplayLength, not from declaration order.
	 *
	 * Each constant is written as a fixed byte sequence by marshal(ByteBuffer, DisplayLength). A
	 */
	public static enum DisplayLength {Short,Long};

	public static class ReadSetScaling implements Serializable {
		static final long serialVersionUID = -1913738923L;
		public boolean controlledSetting = false;
		public boolean motorController = false;
		/**
		 * displayFormat and displayLength have no default and are null until assigned. toString
		 * then prints null for them.
		 */
		public DisplayFormat displayFormat;
		public DisplayLength displayLength;
		/**
		 * Each instance gets its own Primary and Common, so changing one ReadSetScaling never
		 * touches another.
		 */
		public Primary primary = new Primary();
		public Common common = new Common();

		public boolean equals(Object o) {
			if (o instanceof ReadSetScaling) {
				ReadSetScaling that = (ReadSetScaling)o;
				return this.controlledSetting == that.controlledSetting && this.motorController == that.motorController && Lookup_v2.equals(this.displayFormat, that.displayFormat) && Lookup_v2.equals(this.displayLength, that.displayLength) && Lookup_v2.equals(this.primary, that.primary) && Lookup_v2.equals(this.common, that.common);
			}
			return false;
		}

		public int hashCode() {
			// Enum constants use identity hashCode. This sum therefore differs between JVM runs
			// and must not be stored or compared across processes.
			return new Boolean(this.controlledSetting).hashCode() + new Boolean(this.motorController).hashCode() + this.displayFormat.hashCode() + this.displayLength.hashCode() + this.primary.hashCode() + this.common.hashCode();
		}

		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("struct ReadSetScaling {\n");
			b.append("    bool controlledSetting = "); b.append(this.controlledSetting); b.append(";\n");
			b.append("    bool motorController = "); b.append(this.motorController); b.append(";\n");
			b.append("    DisplayFormat displayFormat = "); b.append(this.displayFormat); b.append(";\n");
			b.append("    DisplayLength displayLength = "); b.append(this.displayLength); b.append(";\n");
			// Nested structs append their own multi-line toString, so the output nests one block
			// inside another.
			b.append("    Primary primary = "); b.append(this.primary); b.append(";\n");
			b.append("    Common common = "); b.append(this.common); b.append(";\n");
			b.append("}\n");
			return b.toString();
		}

		public void marshal (java.io.OutputStream o) throws java.io.IOException {
			Lookup_v2.marshal (new DataOutputStream (o), this); }
		public void marshal (java.nio.ByteBuffer o) throws java.io.IOException {
			Lookup_v2.marshal (o, this); }
	}

	public static class Reading implements Serializable {
		static final long serialVersionUID = -1425305860L;
		public PropertyInfo prop = new PropertyInfo();
		/**
		 * scaling is optional and null by default. hashCode counts a null scaling as 0.
		 */
		public ReadSetScaling scaling;

		public boolean equals(Object o) {
			if (o instanceof Reading) {
				Reading that = (Reading)o;
				return Lookup_v2.equals(this.prop, that.prop) && Lookup_v2.equals(this.scaling, that.scaling);
			}
			return false;
		}

		public int hashCode() {
			return this.prop.hashCode() + ((this.scaling != null) ? this.scaling.hashCode() : 0);
		}

		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("struct Reading {\n");
			b.append("    PropertyInfo prop = "); b.append(this.prop); b.append(";\n");
			b.append("    optional ReadSetScaling scaling = "); b.append(this.scaling); b.append(";\n");
			b.append("}\n");
			return b.toString();
		}

		public void marshal (java.io.OutputStream o) throws java.io.IOException {
			Lookup_v2.marshal (new DataOutputStream (o), this); }
		public void marshal (java.nio.ByteBuffer o) throws java.io.IOException {
			Lookup_v2.marshal (o, this); }
	}

	public static class ControlAttribute implements Serializable {
		static final long serialVersionUID = 1800475166L;
		public int order = 0;
		public int value = 0;
		public String shortName = "";
		public String longName = "";

		public boolean equals(Object o) {
			if (o instanceof ControlAttribute) {
				ControlAttribute that = (ControlAttribute)o;
				return this.order == that.order && this.value == that.value && Lookup_v2.equals(this.shortName, that.shortName) && Lookup_v2.equals(this.longName, that.longName);
			}
			return false;
		}

		public int hashCode() {
			return this.order + this.value + this.shortName.hashCode() + this.longName.hashCode();
		}

		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("struct ControlAttribute {\n");
			b.append("    int32 order = "); b.append(this.order); b.append(";\n");
			b.append("    int32 value = "); b.append(this.value); b.append(";\n");
			b.append("    string shortName = "); if (this.shortName != null) b.append('\"'); b.append(this.shortName); if (this.shortName != null) b.append('\"'); b.append(";\n");
			b.append("    string longName = "); if (this.longName != null) b.append('\"'); b.append(this.longName); if (this.longName != null) b.append('\"'); b.append(";\n");
			b.append("}\n");
			return b.toString();
		}

		public void marshal (java.io.OutputStream o) throws java.io.IOException {
			Lookup_v2.marshal (new DataOutputStream (o), this); }
		public void marshal (java.nio.ByteBuffer o) throws java.io.IOException {
			Lookup_v2.marshal (o, this); }
	}

	public static class Control implements Serializable {
		static final long serialVersionUID = -1685607892L;
		public PropertyInfo prop = new PropertyInfo();
		/**
		 * attributes defaults to an empty array rather than null. Arrays.equals compares element
		 * by element in order, so the same attributes in a different order are not equal.
		 */
		public ControlAttribute[] attributes = new ControlAttribute[0];

		public boolean equals(Object o) {
			if (o instanceof Control) {
				Control that = (Control)o;
				return Lookup_v2.equals(this.prop, that.prop) && Arrays.equals(this.attributes, that.attributes);
			}
			return false;
		}

		public int hashCode() {
			return this.prop.hashCode() + Arrays.hashCode(this.attributes);
		}

		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("struct Control {\n");
			b.append("    PropertyInfo prop = "); b.append(this.prop); b.append(";\n");
			b.append("    ControlAttribute attributes[] = ");
			if (this.attributes != null) {b.append("ControlAttribute["); b.append(this.attributes.length); b.append("];\n");}
			else b.append("null;\n");
			b.append("}\n");
			return b.toString();
		}

		public void marshal (java.io.OutputStream o) throws java.io.IOException {
			Lookup_v2.marshal (new DataOutputStream (o), this); }
		public void marshal (java.nio.ByteBuffer o) throws java.io.IOException {
			Lookup_v2.marshal (o, this); }
	}

	public static class StatusDisplay implements Serializable {
		static final long serialVersionUID = 3274434125L;
		public String text = "";
		public String character = "";
		public int color = 0;

		public boolean equals(Object o) {
			if (o instanceof StatusDisplay) {
				StatusDisplay that = (StatusDisplay)o;
				return Lookup_v2.equals(this.text, that.text) && Lookup_v2.equals(this.character, that.character) && this.color == that.color;
			}
			return false;
		}

		public int hashCode() {
			return this.text.hashCode() + this.character.hashCode() + this.color;
		}

		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("struct StatusDisplay {\n");
			b.append("    string text = "); if (this.text != null) b.append('\"'); b.append(this.text); if (this.text != null) b.append('\"'); b.append(";\n");
			b.append("    string character = "); if (this.character != null) b.append('\"'); b.append(this.character); if (this.character != null) b.append('\"'); b.append(";\n");
			b.append("    int32 color = "); b.append(this.color); b.append(";\n");
			b.append("}\n");
			return b.toString();
		}

		public void marshal (java.io.OutputStream o) throws java.io.IOException {
			Lookup_v2.marshal (new DataOutputStream (o), this); }
		public void marshal (java.nio.ByteBuffer o) throws java.io.IOException {
			Lookup_v2.marshal (o, this); }
	}

	public static class StatusAttribute implements Serializable {
		static final long serialVersionUID = 3186988714L;
		public int order = 0;
		public boolean inverted = false;
		public long mask = 0l;
		public long match = 0l;
		public String shortName = "";
		public String longName = "";
		/**
		 * Both displays start as separate empty StatusDisplay instances, one pair per attribute.
		 */
		public StatusDisplay trueDisplay = new StatusDisplay();
		public StatusDisplay falseDisplay = new StatusDisplay();

		public boolean equals(Object o) {
			if (o instanceof StatusAttribute) {
				StatusAttribute that = (StatusAttribute)o;
				return this.order == that.order && this.inverted == that.inverted && this.mask == that.mask && this.match == that.match && Lookup_v2.equals(this.shortName, that.shortName) && Lookup_v2.equals(this.longName, that.longName) && Lookup_v2.equals(this.trueDisplay, that.trueDisplay) && Lookup_v2.equals(this.falseDisplay, that.falseDisplay);
			}
			return false;
		}

		public int hashCode() {
			// Long.hashCode folds the two 32-bit halves with XOR. For example, a mask of
			// 0x100000001L hashes to 1 ^ 1 = 0, the same as a mask of 0.
			return this.order + new Boolean(this.inverted).hashCode() + new Long(this.mask).hashCode() + new Long(this.match).hashCode() + this.shortName.hashCode() + this.longName.hashCode() + this.trueDisplay.hashCode() + this.falseDisplay.hashCode();
		}

		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("struct StatusAttribute {\n");
			b.append("    int32 order = "); b.append(this.order); b.append(";\n");
			b.append("    bool inverted = "); b.append(this.inverted); b.append(";\n");
			b.append("    int64 mask = "); b.append(this.mask); b.append(";\n");
			b.append("    int64 match = "); b.append(this.match); b.append(";\n");
			b.append("    string shortName = "); if (this.shortName != null) b.append('\"'); b.append(this.shortName); if (this.shortName != null) b.append('\"'); b.append(";\n");
			b.append("    string longName = "); if (this.longName != null) b.append('\"'); b.append(this.longName); if (this.longName != null) b.append('\"'); b.append(";\n");
			b.append("    StatusDisplay trueDisplay = "); b.append(this.trueDisplay); b.append(";\n");
			b.append("    StatusDisplay falseDisplay = "); b.append(this.falseDisplay); b.append(";\n");
			b.append("}\n");
			return b.toString();
		}

		public void marshal (java.io.OutputStream o) throws java.io.IOException {
			Lookup_v2.marshal (new DataOutputStream (o), this); }
		public void marshal (java.nio.ByteBuffer o) throws java.io.IOException {
			Lookup_v2.marshal (o, this); }
	}

	public static class BitText implements Serializable {
		static final long serialVersionUID = -874928347L;
		public int bitNo = 0;
		public String name = "";
		public StatusDisplay trueDisplay = new StatusDisplay();
		public StatusDisplay falseDisplay = new StatusDisplay();

		public boolean equals(Object o) {
			if (o instanceof BitText) {
				BitText that = (BitText)o;
				return this.bitNo == that.bitNo && Lookup_v2.equals(this.name, that.name) && Lookup_v2.equals(this.trueDisplay, that.trueDisplay) && Lookup_v2.equals(this.falseDisplay, that.falseDisplay);
			}
			return false;
		}

		public int hashCode() {
			return this.bitNo + this.name.hashCode() + this.trueDisplay.hashCode() + this.falseDisplay.hashCode();
		}

		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("struct BitText {\n");
			b.append("    int32 bitNo = "); b.append(this.bitNo); b.append(";\n");
			b.append("    string name = "); if (this.name != null) b.append('\"'); b.append(this.name); if (this.name != null) b.append('\"'); b.append(";\n");
			b.append("    StatusDisplay trueDisplay = "); b.append(this.trueDisplay); b.append(";\n");
			b.append("    StatusDisplay falseDisplay = "); b.append(this.falseDisplay); b.append(";\n");
			b.append("}\n");
			return b.toString();
		}

		public void marshal (java.io.OutputStream o) throws java.io.IOException {
			Lookup_v2.marshal (new DataOutputStream (o), this); }
		public void marshal (java.nio.ByteBuffer o) throws java.io.IOException {
			Lookup_v2.marshal (o, this); }
	}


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
            segment = 0;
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
            segment = 0;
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
     *
     * Wire codes come from the cases in unmarshal_ControlSystemType, not from declaration order.
     *
     * Each constant is written as a fixed byte sequence by marshal(ByteBuffer, ControlSystemType).
     * A new constant needs its own case there.
     *
     * The declaration order here plays no part in these readers. unmarshal_ControlSystemType maps
     * fixed wire values, so reordering the constants does not change what a message decodes to.
     */
    public enum ControlSystemType {
        Acnet, Epics
    }


    /**
     * Same as ControlSystemType: the declaration order fixes each constant's ordinal.
     *
     * Each constant is written as a fixed byte sequence by marshal(ByteBuffer, DeviceState). A new
     * constant needs its own case there.
     *
     * Same as ControlSystemType: decoding goes by the values in unmarshal_DeviceState, not by this
     * order.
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
            fld = 0;
            pv = "";
            type = 0;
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

	/**
	 * Every String field starts as "" and every number as 0, so a freshly built NodeInfo never
	 * holds null and hashCode works on it without further setup.
	 */
	public static class NodeInfo implements Serializable
	{
		// struct NodeInfo
		
		static final long serialVersionUID = 5061369590L;
		
		// struct members
		public String name = "";
		/**
		 * Shorts are printed as int16 and ints as int32 by toString below; keep that naming in
		 * step if a field's Java type changes.
		 */
		public short trunk = 0;
		public short node = 0;
		public short trunkNode = 0;
		public short type = 0;
		public short characteristics = 0;
		public short altTrunk = 0;
		public short altNode = 0;
		public String ipName = "";
		public short daqTrunk = 0;
		public short daqNode = 0;
		public String description = "";
		public String location = "";
		public String keeperBadgeId = "";
		public int keeperCuid = 0;
		public String keeperUsername = "";
		public String keeperName = "";
		public String keeperEmail = "";
		public String bkeeperBadgeId = "";
		public int bkeeperCuid = 0;
		public String bkeeperUsername = "";
		public String bkeeperName = "";
		public String bkeeperEmail = "";
		public String devnameRead = "";
		public String devnameSet = "";
		public String devnameTod = "";
		public String devnameUptime = "";
		public String devnameDownload = "";
		public String devnameReboot = "";
		public String devnameVersion = "";
		public boolean isFrontEnd = false;
		public boolean isOpenAccess = false;
		public boolean isConsole = false;
		public boolean isCentral = false;
		public boolean isSubordinate = false;
		public boolean isAlternate = false;
		public boolean isAlarmer = false;
		public boolean isFtpFe = false;
		public boolean isTclkFe = false;
		public boolean isGets32Sets32 = false;
		public short subsystems = 0;
		public String url = "";
		public String area = "";
		public int areaId = 0;
		public String hardware = "";
		public int hardwareId = 0;
		public String opsys = "";
		public int opsysId = 0;
		public String software = "";
		public int softwareId = 0;
		public String status = "";
		public int statusId = 0;
		public String system = "";
		public int systemId = 0;
		
		// Object methods
		/**
		 * Compare this object with another for equality.
		 * @param rhs
		 * @return True if rhs and this are equal, false otherwise.
		 */
		public boolean equals(Object rhs)
		{
			// A null or any other type fails the instanceof test and falls through to false, so
			// equals never throws here.
			if(rhs instanceof NodeInfo) {
				NodeInfo rhs1 = (NodeInfo) rhs;
				// String fields go through Lookup_v2.equals while numbers and booleans use ==; a
				// field added to the struct must be added here, in hashCode and in toString to
				// keep the three consistent.
				return Lookup_v2.equals(name, rhs1.name)
						&& trunk == rhs1.trunk
						&& node == rhs1.node
						&& trunkNode == rhs1.trunkNode
						&& type == rhs1.type
						&& characteristics == rhs1.characteristics
						&& altTrunk == rhs1.altTrunk
						&& altNode == rhs1.altNode
						&& Lookup_v2.equals(ipName, rhs1.ipName)
						&& daqTrunk == rhs1.daqTrunk
						&& daqNode == rhs1.daqNode
						&& Lookup_v2.equals(description, rhs1.description)
						&& Lookup_v2.equals(location, rhs1.location)
						&& Lookup_v2.equals(keeperBadgeId, rhs1.keeperBadgeId)
						&& keeperCuid == rhs1.keeperCuid
						&& Lookup_v2.equals(keeperUsername, rhs1.keeperUsername)
						&& Lookup_v2.equals(keeperName, rhs1.keeperName)
						&& Lookup_v2.equals(keeperEmail, rhs1.keeperEmail)
						&& Lookup_v2.equals(bkeeperBadgeId, rhs1.bkeeperBadgeId)
						&& bkeeperCuid == rhs1.bkeeperCuid
						&& Lookup_v2.equals(bkeeperUsername, rhs1.bkeeperUsername)
						&& Lookup_v2.equals(bkeeperName, rhs1.bkeeperName)
						&& Lookup_v2.equals(bkeeperEmail, rhs1.bkeeperEmail)
						&& Lookup_v2.equals(devnameRead, rhs1.devnameRead)
						&& Lookup_v2.equals(devnameSet, rhs1.devnameSet)
						&& Lookup_v2.equals(devnameTod, rhs1.devnameTod)
						&& Lookup_v2.equals(devnameUptime, rhs1.devnameUptime)
						&& Lookup_v2.equals(devnameDownload, rhs1.devnameDownload)
						&& Lookup_v2.equals(devnameReboot, rhs1.devnameReboot)
						&& Lookup_v2.equals(devnameVersion, rhs1.devnameVersion)
						&& isFrontEnd == rhs1.isFrontEnd
						&& isOpenAccess == rhs1.isOpenAccess
						&& isConsole == rhs1.isConsole
						&& isCentral == rhs1.isCentral
						&& isSubordinate == rhs1.isSubordinate
						&& isAlternate == rhs1.isAlternate
						&& isAlarmer == rhs1.isAlarmer
						&& isFtpFe == rhs1.isFtpFe
						&& isTclkFe == rhs1.isTclkFe
						&& isGets32Sets32 == rhs1.isGets32Sets32
						&& subsystems == rhs1.subsystems
						&& Lookup_v2.equals(url, rhs1.url)
						&& Lookup_v2.equals(area, rhs1.area)
						&& areaId == rhs1.areaId
						&& Lookup_v2.equals(hardware, rhs1.hardware)
						&& hardwareId == rhs1.hardwareId
						&& Lookup_v2.equals(opsys, rhs1.opsys)
						&& opsysId == rhs1.opsysId
						&& Lookup_v2.equals(software, rhs1.software)
						&& softwareId == rhs1.softwareId
						&& Lookup_v2.equals(status, rhs1.status)
						&& statusId == rhs1.statusId
						&& Lookup_v2.equals(system, rhs1.system)
						&& systemId == rhs1.systemId;
			}
			
			return false;
		}
		
		/**
		 * Compute the hash code for this object.
		 * @return The hash code for this object.
		 */
		public int hashCode()
		{
			// Every String field is dereferenced directly, so a null assigned to any of them makes
			// hashCode throw NullPointerException even though toString tolerates it. The plain sum
			// ignores field order: trunk=1, node=2 hashes the same as trunk=2, node=1. Int
			// overflow wraps silently. Each boolean adds 1231 when true and 1237 when false.
			return name.hashCode()
				+ trunk
				+ node
				+ trunkNode
				+ type
				+ characteristics
				+ altTrunk
				+ altNode
				+ ipName.hashCode()
				+ daqTrunk
				+ daqNode
				+ description.hashCode()
				+ location.hashCode()
				+ keeperBadgeId.hashCode()
				+ keeperCuid
				+ keeperUsername.hashCode()
				+ keeperName.hashCode()
				+ keeperEmail.hashCode()
				+ bkeeperBadgeId.hashCode()
				+ bkeeperCuid
				+ bkeeperUsername.hashCode()
				+ bkeeperName.hashCode()
				+ bkeeperEmail.hashCode()
				+ devnameRead.hashCode()
				+ devnameSet.hashCode()
				+ devnameTod.hashCode()
				+ devnameUptime.hashCode()
				+ devnameDownload.hashCode()
				+ devnameReboot.hashCode()
				+ devnameVersion.hashCode()
				+ new Boolean(isFrontEnd).hashCode()
				+ new Boolean(isOpenAccess).hashCode()
				+ new Boolean(isConsole).hashCode()
				+ new Boolean(isCentral).hashCode()
				+ new Boolean(isSubordinate).hashCode()
				+ new Boolean(isAlternate).hashCode()
				+ new Boolean(isAlarmer).hashCode()
				+ new Boolean(isFtpFe).hashCode()
				+ new Boolean(isTclkFe).hashCode()
				+ new Boolean(isGets32Sets32).hashCode()
				+ subsystems
				+ url.hashCode()
				+ area.hashCode()
				+ areaId
				+ hardware.hashCode()
				+ hardwareId
				+ opsys.hashCode()
				+ opsysId
				+ software.hashCode()
				+ softwareId
				+ status.hashCode()
				+ statusId
				+ system.hashCode()
				+ systemId;
		}
		
		/**
		 * Create a string representing this object.
		 * @return A string representing this object.
		 */
		public String toString()
		{
			// The output mimics a struct declaration, one "type name = value;" line per field in
			// declaration order.
			StringBuilder builder = new StringBuilder("struct NodeInfo {\n");
			
			builder.append("    string name = ");
			// A null String is printed as bare null without quotes, so it stays distinguishable
			// from a field holding the text "null".
			if(name != null)
				builder.append('"');
			builder.append(name);
			if(name != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int16 trunk = ");
			builder.append(trunk);
			builder.append(";\n");

			builder.append("    int16 node = ");
			builder.append(node);
			builder.append(";\n");
			
			builder.append("    int16 trunkNode = ");
			builder.append(trunkNode);
			builder.append(";\n");

			builder.append("    int16 type = ");
			builder.append(type);
			builder.append(";\n");

			builder.append("    int16 characteristics = ");
			builder.append(characteristics);
			builder.append(";\n");
			
			builder.append("    int16 altTrunk = ");
			builder.append(altTrunk);
			builder.append(";\n");

			builder.append("    int16 altNode = ");
			builder.append(altNode);
			builder.append(";\n");

			builder.append("    string ipName = ");
			if(ipName != null)
				builder.append('"');
			builder.append(ipName);
			if(ipName != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    int16 daqTrunk = ");
			builder.append(daqTrunk);
			builder.append(";\n");

			builder.append("    int16 daqNode = ");
			builder.append(daqNode);
			builder.append(";\n");

			builder.append("    string description = ");
			if(description != null)
				builder.append('"');
			builder.append(description);
			if(description != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    string location = ");
			if(location != null)
				builder.append('"');
			builder.append(location);
			if(location != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string keeperBadgeId = ");
			if(keeperBadgeId != null)
				builder.append('"');
			builder.append(keeperBadgeId);
			if(keeperBadgeId != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    int32 keeperCuid = ");
			builder.append(keeperCuid);
			builder.append(";\n");

			builder.append("    string keeperUsername = ");
			if(keeperUsername != null)
				builder.append('"');
			builder.append(keeperUsername);
			if(keeperUsername != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    string keeperName = ");
			if(keeperName != null)
				builder.append('"');
			builder.append(keeperName);
			if(keeperName != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    string keeperEmail = ");
			if(keeperEmail != null)
				builder.append('"');
			builder.append(keeperEmail);
			if(keeperEmail != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string bkeeperBadgeId = ");
			if(bkeeperBadgeId != null)
				builder.append('"');
			builder.append(bkeeperBadgeId);
			if(bkeeperBadgeId != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    int32 bkeeperCuid = ");
			builder.append(bkeeperCuid);
			builder.append(";\n");

			builder.append("    string bkeeperUsername = ");
			if(bkeeperUsername != null)
				builder.append('"');
			builder.append(bkeeperUsername);
			if(bkeeperUsername != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    string bkeeperName = ");
			if(bkeeperName != null)
				builder.append('"');
			builder.append(bkeeperName);
			if(bkeeperName != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    string bkeeperEmail = ");
			if(bkeeperEmail != null)
				builder.append('"');
			builder.append(bkeeperEmail);
			if(bkeeperEmail != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameRead = ");
			if(devnameRead != null)
				builder.append('"');
			builder.append(devnameRead);
			if(devnameRead != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameSet = ");
			if(devnameSet != null)
				builder.append('"');
			builder.append(devnameSet);
			if(devnameSet != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameTod = ");
			if(devnameTod != null)
				builder.append('"');
			builder.append(devnameTod);
			if(devnameTod != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameUptime = ");
			if(devnameUptime != null)
				builder.append('"');
			builder.append(devnameUptime);
			if(devnameUptime != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameDownload = ");
			if(devnameDownload != null)
				builder.append('"');
			builder.append(devnameDownload);
			if(devnameDownload != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameReboot = ");
			if(devnameReboot != null)
				builder.append('"');
			builder.append(devnameReboot);
			if(devnameReboot != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameVersion = ");
			if(devnameVersion != null)
				builder.append('"');
			builder.append(devnameVersion);
			if(devnameVersion != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    bool isFrontEnd = ");
			builder.append(isFrontEnd);
			builder.append(";\n");

			builder.append("    bool isOpenAccess = ");
			builder.append(isOpenAccess);
			builder.append(";\n");

			builder.append("    bool isConsole = ");
			builder.append(isConsole);
			builder.append(";\n");

			builder.append("    bool isCentral = ");
			builder.append(isCentral);
			builder.append(";\n");

			builder.append("    bool isSubordinate = ");
			builder.append(isSubordinate);
			builder.append(";\n");

			builder.append("    bool isAlternate = ");
			builder.append(isAlternate);
			builder.append(";\n");

			builder.append("    bool isAlarmer = ");
			builder.append(isAlarmer);
			builder.append(";\n");

			builder.append("    bool isFtpFe = ");
			builder.append(isFtpFe);
			builder.append(";\n");

			builder.append("    bool isTclkFe = ");
			builder.append(isTclkFe);
			builder.append(";\n");

			builder.append("    bool isGets32Sets32 = ");
			builder.append(isGets32Sets32);
			builder.append(";\n");

			builder.append("    int16 subsystems = ");
			builder.append(subsystems);
			builder.append(";\n");
					
			builder.append("    string url = ");
			if(url != null)
				builder.append('"');
			builder.append(url);
			if(url != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string area = ");
			if(area != null)
				builder.append('"');
			builder.append(area);
			if(area != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int32 areaId = ");
			builder.append(areaId);
			builder.append(";\n");
			
			builder.append("    string hardware = ");
			if(hardware != null)
				builder.append('"');
			builder.append(hardware);
			if(hardware != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int32 hardwareId = ");
			builder.append(hardwareId);
			builder.append(";\n");
			
			builder.append("    string opsys = ");
			if(opsys != null)
				builder.append('"');
			builder.append(opsys);
			if(opsys != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int32 opsysId = ");
			builder.append(opsysId);
			builder.append(";\n");
			
			builder.append("    string software = ");
			if(software != null)
				builder.append('"');
			builder.append(software);
			if(software != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int32 softwareId = ");
			builder.append(softwareId);
			builder.append(";\n");
					
			builder.append("    string status = ");
			if(status != null)
				builder.append('"');
			builder.append(status);
			if(status != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int32 statusId = ");
			builder.append(statusId);
			builder.append(";\n");

			builder.append("    string system = ");
			if(system != null)
				builder.append('"');
			builder.append(system);
			if(system != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int32 systemId = ");
			builder.append(systemId);
			builder.append(";\n");
					
			// The trailing newline after the brace lets several dumps be concatenated line by
			// line.
			builder.append('}');
			builder.append('\n');
			
			return builder.toString();
		}

		// Marshalling methods
		/**
		 * Serialize this object to an output stream.
		 * 
		 * @param stream
		 * @throws IOException
		 */
		public void marshal(OutputStream stream)
			throws IOException
		{
			// The DataOutputStream wrapper is created per call and not flushed or closed, so the
			// caller keeps ownership of the stream and closes it.
			Lookup_v2.marshal(new DataOutputStream(stream), this);
		}
		
		/**
		 * Serialize this object to a ByteBuffer.
		 * @param buffer
		 * @throws IOException
		 */
		public void marshal(ByteBuffer buffer)
			throws IOException
		{
			Lookup_v2.marshal(buffer, this);
		}
	}

	
	/**
	 * A pair of doubles compared and hashed field by field; the field javadocs give the only
	 * meaning shown for primary and common.
	 */
	public static class InterpolationValue implements Serializable
	{
		// struct InterpolationValue
		
		static final long serialVersionUID = -400442502L;
		
		// struct members
		/**
		 * Primary value.
		 */
		public double primary = 0;
		
		/**
		 * Common value.
		 */
		public double common = 0;
		
		// Object methods
		/**
		 * Compare this object with another for equality.
		 * @param rhs
		 * @return True if rhs and this are equal, false otherwise.
		 */
		public boolean equals(Object rhs)
		{
			if(rhs instanceof InterpolationValue) {
				InterpolationValue rhs1 = (InterpolationValue) rhs;
				// Plain == on doubles: a NaN in either field makes an object unequal even to
				// itself, and 0.0 compares equal to -0.0.
				return primary == rhs1.primary
					&& common == rhs1.common;
			}
			
			return false;
		}
		
		/**
		 * Compute the hash code for this object.
		 * @return The hash code for this object.
		 */
		public int hashCode()
		{
			// Double.hashCode folds the 64-bit pattern of each value into an int; the two results
			// are summed, so swapping primary and common yields the same hash.
			return new Double(primary).hashCode()
				+ new Double(common).hashCode();
		}
		
		/**
		 * Create a string representing this object.
		 * @return A string representing this object.
		 */
		public String toString()
		{
			StringBuilder builder = new StringBuilder("struct InterpolationValue {\n");
			
			builder.append("    double primary = ");
			builder.append(primary);
			builder.append(";\n");

			builder.append("    double common = ");
			builder.append(common);
			builder.append(";\n");

			builder.append('}');
			builder.append('\n');
			
			return builder.toString();
		}

		// Marshalling methods
		/**
		 * Serialize this object to an output stream.
		 * 
		 * @param stream
		 * @throws IOException
		 */
		public void marshal(OutputStream stream)
			throws IOException
		{
			Lookup_v2.marshal(new DataOutputStream(stream), this);
		}
		
		/**
		 * Serialize this object to a ByteBuffer.
		 * @param buffer
		 * @throws IOException
		 */
		public void marshal(ByteBuffer buffer)
			throws IOException
		{
			Lookup_v2.marshal(buffer, this);
		}
	}

	
	/**
	 * coefficients defaults to an empty array, not null, so Arrays.equals, Arrays.hashCode and
	 * toString all see a length of 0 on a new instance.
	 */
	public static class MultifunctionTransformValue implements Serializable
	{
		// struct MultifunctionTransformValue
		
		static final long serialVersionUID = 2370554024L;
		
		// struct members
		public int commonTransform = 0;
		
		/**
		 * Initial primary transform value.
		 */
		public double primaryInitial = 0;
		
		/**
		 * Final primary transform value.
		 */
		public double primaryFinal = 0;
		
		/**
		 * Initial common transform value.
		 */
		public double commonInitial = 0;
		
		/**
		 * Final common transform value.
		 */
		public double commonFinal = 0;
		
		/**
		 * Coefficients.
		 */
		public double[] coefficients = new double[0];
		
		// Object methods
		/**
		 * Compare this object with another for equality.
		 * @param rhs
		 * @return True if rhs and this are equal, false otherwise.
		 */
		public boolean equals(Object rhs)
		{
			if(rhs instanceof MultifunctionTransformValue) {
				MultifunctionTransformValue rhs1 = (MultifunctionTransformValue) rhs;
				// The scalar doubles use ==, but Arrays.equals compares elements by bit pattern,
				// so NaN coefficients count as equal while a NaN in primaryInitial does not.
				return commonTransform == rhs1.commonTransform
					&& primaryInitial == rhs1.primaryInitial
					&& primaryFinal == rhs1.primaryFinal
					&& commonInitial == rhs1.commonInitial
					&& commonFinal == rhs1.commonFinal
					&& Arrays.equals(coefficients, rhs1.coefficients);
			}
			
			return false;
		}
		
		/**
		 * Compute the hash code for this object.
		 * @return The hash code for this object.
		 */
		public int hashCode()
		{
			// Arrays.hashCode returns 0 for a null array, so this sum does not throw when
			// coefficients is null.
			return commonTransform
				+ new Double(primaryInitial).hashCode()
				+ new Double(primaryFinal).hashCode()
				+ new Double(commonInitial).hashCode()
				+ new Double(commonFinal).hashCode()
				+ Arrays.hashCode(coefficients);
		}
		
		/**
		 * Create a string representing this object.
		 * @return A string representing this object.
		 */
		public String toString()
		{
			StringBuilder builder = new StringBuilder("struct MultifunctionTransformValue {\n");
			
			builder.append("    int32 commonTransform = ");
			builder.append(commonTransform);
			builder.append(";\n");

			builder.append("    double primaryInitial = ");
			builder.append(primaryInitial);
			builder.append(";\n");

			builder.append("    double primaryFinal = ");
			builder.append(primaryFinal);
			builder.append(";\n");

			builder.append("    double commonInitial = ");
			builder.append(commonInitial);
			builder.append(";\n");

			builder.append("    double commonFinal = ");
			builder.append(commonFinal);
			builder.append(";\n");

			builder.append("    double coefficients[] = ");
			// Only the array length is printed, never the values: a three-element array shows as
			// double[3].
			if(coefficients != null)
			{
				builder.append("double[");
				builder.append(coefficients.length);
				builder.append("];\n");
			} else
				builder.append("null;\n");

			builder.append('}');
			builder.append('\n');
			
			return builder.toString();
		}

		// Marshalling methods
		/**
		 * Serialize this object to an output stream.
		 * 
		 * @param stream
		 * @throws IOException
		 */
		public void marshal(OutputStream stream)
			throws IOException
		{
			Lookup_v2.marshal(new DataOutputStream(stream), this);
		}
		
		/**
		 * Serialize this object to a ByteBuffer.
		 * @param buffer
		 * @throws IOException
		 */
		public void marshal(ByteBuffer buffer)
			throws IOException
		{
			Lookup_v2.marshal(buffer, this);
		}
	}


	// Marshalling operations
	static void marshal(DataOutputStream stream, DeviceProp v)
		throws IOException
	{
		// The second byte written, 4, is two per field that follows (di and pi), the same counting
		// that the Common overload does in len; it must change whenever a field is added or
		// removed.
		stream.writeByte(81);
		stream.writeByte(4);
		// Each field is preceded by 18 and a two-byte pair; the pair written before pi is the same
		// one used for pi in the PropertyInfo overload, so these pairs follow the field name
		// across structs.
		stream.writeByte(18);
		stream.writeByte(130);
		stream.writeByte(221);
		// Field order is part of the output; swapping di and pi changes the bytes produced.
		marshal(stream, v.di);
		stream.writeByte(18);
		stream.writeByte(138);
		stream.writeByte(245);
		marshal(stream, v.pi);
	}

	
	static void marshal(DataOutputStream stream, PropertyInfo v) 
		throws IOException
	{
		// 20 matches the ten fields written below at two per field.
		stream.writeByte(81);
		stream.writeByte(20);
		stream.writeByte(18);
		stream.writeByte(138);
		stream.writeByte(245);
		marshal(stream, v.pi);
		stream.writeByte(18);
		stream.writeByte(83);
		stream.writeByte(105);
		marshal(stream, v.node);
		stream.writeByte(18);
		stream.writeByte(72);
		stream.writeByte(164);
		marshal(stream, v.ftd);
		stream.writeByte(18);
		stream.writeByte(175);
		stream.writeByte(252);
		marshal(stream, v.ssdn);
		stream.writeByte(18);
		stream.writeByte(96);
		stream.writeByte(183);
		marshal(stream, v.size);
		stream.writeByte(18);
		stream.writeByte(104);
		stream.writeByte(32);
		marshal(stream, v.defSize);
		stream.writeByte(18);
		stream.writeByte(181);
		stream.writeByte(179);
		marshal(stream, v.atomicSize);
		stream.writeByte(18);
		stream.writeByte(40);
		stream.writeByte(78);
		marshal(stream, v.defEvent);
		stream.writeByte(18);
		stream.writeByte(190);
		stream.writeByte(162);
		marshal(stream, v.nonLinear);
		stream.writeByte(18);
		stream.writeByte(55);
		stream.writeByte(161);
		marshal(stream, v.foreignName);
	}

	
	/**
	 * Writes units, index and inputLen in that order; the count byte 6 covers three fields.
	 */
	static void marshal(DataOutputStream stream, Primary v)
	throws IOException
	{
		stream.writeByte(81);
		stream.writeByte(6);
		stream.writeByte(18);
		// The pair before units and the pair before index are the same ones used in the Common
		// overload, so both structs share them.
		stream.writeByte(61);
		stream.writeByte(251);
		marshal(stream, v.units);
		stream.writeByte(18);
		stream.writeByte(45);
		stream.writeByte(85);
		marshal(stream, v.index);
		stream.writeByte(18);
		stream.writeByte(217);
		stream.writeByte(12);
		marshal(stream, v.inputLen);
	}

	
	static void marshal(DataOutputStream stream, EnumString v)
	throws IOException
	{
		// Three fields, value, shortText and longText, hence a count of 6.
		stream.writeByte(81);
		stream.writeByte(6);
		stream.writeByte(18);
		stream.writeByte(193);
		stream.writeByte(96);
		marshal(stream, v.value);
		stream.writeByte(18);
		stream.writeByte(223);
		stream.writeByte(244);
		marshal(stream, v.shortText);
		stream.writeByte(18);
		stream.writeByte(62);
		stream.writeByte(11);
		marshal(stream, v.longText);
	}

	
	static void marshal(DataOutputStream stream, Common v)
		throws IOException
	{
		// the optional enumStrings field adds one tag/value pair
		int len = 6;
		// enumStrings is the only field that may be omitted; the count and the conditional write
		// at the end must test the same condition or the count will not match the fields written.
		if(v.enumStrings != null)
			len += 2;
		// Unlike the other overloads, the count here is computed rather than written as a fixed
		// byte, because it depends on whether enumStrings is present: 6 without it, 8 with it.
		writeLength(stream, 80, len);
		stream.writeByte(18);
		stream.writeByte(61);
		stream.writeByte(251);
		marshal(stream, v.units);
		stream.writeByte(18);
		stream.writeByte(45);
		stream.writeByte(85);
		marshal(stream, v.index);
		stream.writeByte(18);
		stream.writeByte(64);
		stream.writeByte(236);
		marshal(stream, v.constants);
		// When enumStrings is null neither its prefix nor its value is written, so the output ends
		// after constants.
		if(v.enumStrings != null) {
			stream.writeByte(18);
			stream.writeByte(3);
			stream.writeByte(236);
			marshal(stream, v.enumStrings);
		}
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


	// Writes the message header and field count, then each field as a tag followed by its value.
	static void marshal(java.io.DataOutputStream s, InterpolationValue m) throws java.io.IOException {
		// The count after the header is twice the number of fields, 4 for two fields, matching
		// readers that step by 2 over tag and value.
		s.writeByte(81); s.writeByte(4);
		// Each field is the byte 18 and two tag bytes, followed by the value written by the
		// overload for that field's type.
		s.writeByte(18); s.writeByte(-70); s.writeByte(90);
		Lookup_v2.marshal(s, m.primary);
		s.writeByte(18); s.writeByte(-78); s.writeByte(57);
		Lookup_v2.marshal(s, m.common);
	}


	static void marshal(java.io.DataOutputStream s, MultifunctionTransformValue m) throws java.io.IOException {
		// Six fields follow, so the count is 12.
		s.writeByte(81); s.writeByte(12);
		s.writeByte(18); s.writeByte(33); s.writeByte(108);
		Lookup_v2.marshal(s, m.commonTransform);
		s.writeByte(18); s.writeByte(-101); s.writeByte(2);
		Lookup_v2.marshal(s, m.primaryInitial);
		s.writeByte(18); s.writeByte(-120); s.writeByte(102);
		Lookup_v2.marshal(s, m.primaryFinal);
		s.writeByte(18); s.writeByte(-19); s.writeByte(-115);
		Lookup_v2.marshal(s, m.commonInitial);
		s.writeByte(18); s.writeByte(-31); s.writeByte(60);
		Lookup_v2.marshal(s, m.commonFinal);
		s.writeByte(18); s.writeByte(-58); s.writeByte(-75);
		Lookup_v2.marshal(s, m.coefficients);
	}


	/**
	 * Reads a DeviceProp; both pi and di are required.
	 */
	static DeviceProp unmarshal_DeviceProp(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		// A negative length is rejected before any field is read. A zero length reads no fields
		// and then fails the required-field check.
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(2);
		DeviceProp r = new DeviceProp();
		// The length counts tags and values separately. A message with two fields arrives as 4,
		// and each pass consumes one tag and its value, so the loop steps by 2.
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case -29963:
				flags.set(1);
				r.pi = Lookup_v2.unmarshal_int16(s);
				break;
			case -32035:
				flags.set(0);
				r.di = Lookup_v2.unmarshal_int32(s);
				break;
			default:
				// There is no case for this tag, so nothing here knows its value's length and it
				// cannot be skipped. The whole read is abandoned, as in every reader in this
				// class.
				throw new java.io.IOException("unknown field in message");
			}
		}
		// Each field sets its own bit, so a repeated tag overwrites the earlier value without
		// being counted twice. A message that repeats one field instead of sending another still
		// fails here. Fields may arrive in any order.
		if (2 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	/**
	 * Reads a PropertyInfo; all ten fields are required.
	 */
	static PropertyInfo unmarshal_PropertyInfo(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		// Bit indexes only need to be distinct within this reader. Adding a required field means
		// using a new bit and raising the 10 in the final check; the BitSet argument only sizes
		// storage.
		java.util.BitSet flags = new java.util.BitSet(10);
		PropertyInfo r = new PropertyInfo();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 26656:
				flags.set(5);
				r.defSize = Lookup_v2.unmarshal_int32(s);
				break;
			case 14241:
				flags.set(9);
				r.foreignName = Lookup_v2.unmarshal_string(s);
				break;
			case -29963:
				flags.set(0);
				r.pi = Lookup_v2.unmarshal_int16(s);
				break;
			case 18596:
				flags.set(2);
				r.ftd = Lookup_v2.unmarshal_int16(s);
				break;
			case -16734:
				flags.set(8);
				r.nonLinear = Lookup_v2.unmarshal_bool(s);
				break;
			case 21353:
				flags.set(1);
				r.node = Lookup_v2.unmarshal_int16(s);
				break;
			case -20484:
				flags.set(3);
				r.ssdn = Lookup_v2.unmarshal_binary(s);
				break;
			case 10318:
				flags.set(7);
				r.defEvent = Lookup_v2.unmarshal_string(s);
				break;
			case -19021:
				flags.set(6);
				r.atomicSize = Lookup_v2.unmarshal_int32(s);
				break;
			case 24759:
				flags.set(4);
				r.size = Lookup_v2.unmarshal_int32(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (10 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	/**
	 * Reads a Primary; units, index and inputLen are all required.
	 */
	static Primary unmarshal_Primary(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(3);
		Primary r = new Primary();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 11605:
				flags.set(1);
				r.index = Lookup_v2.unmarshal_int16(s);
				break;
			case 15867:
				flags.set(0);
				r.units = Lookup_v2.unmarshal_string(s);
				break;
			case -9972:
				flags.set(2);
				r.inputLen = Lookup_v2.unmarshal_int16(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (3 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	static EnumString unmarshal_EnumString(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(3);
		EnumString r = new EnumString();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 15883:
				flags.set(2);
				r.longText = Lookup_v2.unmarshal_string(s);
				break;
			case -16032:
				flags.set(0);
				r.value = Lookup_v2.unmarshal_int32(s);
				break;
			case -8204:
				flags.set(1);
				r.shortText = Lookup_v2.unmarshal_string(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (3 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	/**
	 * Reads a Common; the enum string table is the only optional field.
	 */
	static Common unmarshal_Common(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(3);
		Common r = new Common();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			// enumStrings sets no flag and is optional. The final check counts only units, index
			// and constants.
			case 1004:
				int size2 = Lookup_v2.readLength(s, 80);
				if (size2 < 0) throw new java.io.IOException("invalid array size");
				r.enumStrings = new EnumString[size2];
				// Each element is a complete nested message with its own length prefix, read one
				// after another.
				for (int j = 0; j < size2; ++j) r.enumStrings[j] = Lookup_v2.unmarshal_EnumString(s);
				break;
			case 11605:
				flags.set(1);
				r.index = Lookup_v2.unmarshal_int16(s);
				break;
			case 15867:
				flags.set(0);
				r.units = Lookup_v2.unmarshal_string(s);
				break;
			case 16620:
				flags.set(2);
				int size3 = Lookup_v2.readLength(s, 80);
				if (size3 < 0) throw new java.io.IOException("invalid array size");
				// constants counts as present even when empty. A zero length still sets bit 2 and
				// yields a zero-length array.
				r.constants = new double[size3];
				for (int j = 0; j < size3; ++j) r.constants[j] = Lookup_v2.unmarshal_double(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (3 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	static DisplayFormat unmarshal_DisplayFormat(java.io.DataInputStream s) throws java.io.IOException {
		long l = Lookup_v2.readInt(s, 128);
		// The range check comes before the cast so a 64-bit value outside int range cannot
		// truncate onto a valid code. Any value that matches no case throws.
		if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) switch ((int)l) {
		case 17605:
			return(DisplayFormat.Normal);
		case 18958:
			return(DisplayFormat.Scientific);
		}
		throw new java.io.IOException("invalid enum value");
	}


	static DisplayLength unmarshal_DisplayLength(java.io.DataInputStream s) throws java.io.IOException {
		long l = Lookup_v2.readInt(s, 128);
		if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) switch ((int)l) {
		case 29820:
			return(DisplayLength.Short);
		case -4044:
			return(DisplayLength.Long);
		}
		throw new java.io.IOException("invalid enum value");
	}


	/**
	 * Reads a ReadSetScaling; all six fields are required, including nested Primary and Common
	 * messages.
	 */
	static ReadSetScaling unmarshal_ReadSetScaling(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(6);
		ReadSetScaling r = new ReadSetScaling();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case -15017:
				flags.set(0);
				r.controlledSetting = Lookup_v2.unmarshal_bool(s);
				break;
			case -17830:
				flags.set(4);
				r.primary = Lookup_v2.unmarshal_Primary(s);
				break;
			case -5084:
				flags.set(1);
				r.motorController = Lookup_v2.unmarshal_bool(s);
				break;
			case 14753:
				flags.set(2);
				r.displayFormat = Lookup_v2.unmarshal_DisplayFormat(s);
				break;
			case -19911:
				flags.set(5);
				r.common = Lookup_v2.unmarshal_Common(s);
				break;
			case -8843:
				flags.set(3);
				r.displayLength = Lookup_v2.unmarshal_DisplayLength(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (6 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	static Reading unmarshal_Reading(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(1);
		Reading r = new Reading();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case -18261:
				flags.set(0);
				// prop is a nested PropertyInfo with its own length, and all ten of its fields are
				// required.
				r.prop = Lookup_v2.unmarshal_PropertyInfo(s);
				break;
			case -25094:
				// scaling sets no flag, so it is optional and left untouched when absent. Only
				// prop is required, hence the check against 1.
				r.scaling = Lookup_v2.unmarshal_ReadSetScaling(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (1 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	/**
	 * Reads one ControlAttribute; all four fields are required.
	 */
	static ControlAttribute unmarshal_ControlAttribute(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(4);
		ControlAttribute r = new ControlAttribute();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case -29201:
				flags.set(3);
				r.longName = Lookup_v2.unmarshal_string(s);
				break;
			case -16032:
				flags.set(1);
				r.value = Lookup_v2.unmarshal_int32(s);
				break;
			case 32762:
				flags.set(0);
				r.order = Lookup_v2.unmarshal_int32(s);
				break;
			case -5132:
				flags.set(2);
				r.shortName = Lookup_v2.unmarshal_string(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (4 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	static Control unmarshal_Control(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(2);
		Control r = new Control();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case -18261:
				flags.set(0);
				r.prop = Lookup_v2.unmarshal_PropertyInfo(s);
				break;
			case -28299:
				flags.set(1);
				int size2 = Lookup_v2.readLength(s, 80);
				if (size2 < 0) throw new java.io.IOException("invalid array size");
				// attributes is required but may be empty. A zero length still sets bit 1.
				r.attributes = new ControlAttribute[size2];
				for (int j = 0; j < size2; ++j) r.attributes[j] = Lookup_v2.unmarshal_ControlAttribute(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (2 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	static StatusDisplay unmarshal_StatusDisplay(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(3);
		StatusDisplay r = new StatusDisplay();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 5658:
				flags.set(1);
				r.character = Lookup_v2.unmarshal_string(s);
				break;
			case 20972:
				flags.set(0);
				r.text = Lookup_v2.unmarshal_string(s);
				break;
			case -23073:
				flags.set(2);
				r.color = Lookup_v2.unmarshal_int32(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (3 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	/**
	 * Reads a StatusAttribute; mask and match are 64-bit here, and both displays are nested
	 * StatusDisplay messages.
	 */
	static StatusAttribute unmarshal_StatusAttribute(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(8);
		StatusAttribute r = new StatusAttribute();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			// Tag 4587 is read as int64 here but as int32 in DigitalAlarm and DigitalAlarmText. A
			// tag's value type is fixed by the message it appears in, not by the tag alone.
			case 4587:
				flags.set(2);
				r.mask = Lookup_v2.unmarshal_int64(s);
				break;
			case 15773:
				flags.set(7);
				r.falseDisplay = Lookup_v2.unmarshal_StatusDisplay(s);
				break;
			case -29201:
				flags.set(5);
				r.longName = Lookup_v2.unmarshal_string(s);
				break;
			case -27967:
				flags.set(3);
				r.match = Lookup_v2.unmarshal_int64(s);
				break;
			case 499:
				flags.set(1);
				r.inverted = Lookup_v2.unmarshal_bool(s);
				break;
			case 32762:
				flags.set(0);
				r.order = Lookup_v2.unmarshal_int32(s);
				break;
			case -29216:
				flags.set(6);
				r.trueDisplay = Lookup_v2.unmarshal_StatusDisplay(s);
				break;
			case -5132:
				flags.set(4);
				r.shortName = Lookup_v2.unmarshal_string(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (8 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	/**
	 * Reads a BitText; every element carries two nested StatusDisplay messages.
	 */
	static BitText unmarshal_BitText(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(4);
		BitText r = new BitText();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 15773:
				flags.set(3);
				r.falseDisplay = Lookup_v2.unmarshal_StatusDisplay(s);
				break;
			case -27876:
				flags.set(1);
				r.name = Lookup_v2.unmarshal_string(s);
				break;
			case -29216:
				flags.set(2);
				r.trueDisplay = Lookup_v2.unmarshal_StatusDisplay(s);
				break;
			case -20805:
				flags.set(0);
				r.bitNo = Lookup_v2.unmarshal_int32(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (4 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	static Status unmarshal_Status(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(4);
		Status r = new Status();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 12735:
				flags.set(3);
				int size2 = Lookup_v2.readLength(s, 80);
				if (size2 < 0) throw new java.io.IOException("invalid array size");
				r.bitText = new BitText[size2];
				// Each BitText element recurses into two StatusDisplay reads.
				for (int j = 0; j < size2; ++j) r.bitText[j] = Lookup_v2.unmarshal_BitText(s);
				break;
			case 18681:
				flags.set(1);
				r.dataLen = Lookup_v2.unmarshal_int16(s);
				break;
			case -18261:
				flags.set(0);
				r.prop = Lookup_v2.unmarshal_PropertyInfo(s);
				break;
			case -28299:
				flags.set(2);
				int size3 = Lookup_v2.readLength(s, 80);
				if (size3 < 0) throw new java.io.IOException("invalid array size");
				r.attributes = new StatusAttribute[size3];
				for (int j = 0; j < size3; ++j) r.attributes[j] = Lookup_v2.unmarshal_StatusAttribute(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (4 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	/**
	 * Reads an AnalogAlarm; all ten fields are required, including the nested prop and the raw
	 * feData bytes.
	 */
	static AnalogAlarm unmarshal_AnalogAlarm(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(10);
		AnalogAlarm r = new AnalogAlarm();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 6085:
				flags.set(2);
				r.minOrNom = Lookup_v2.unmarshal_int32(s);
				break;
			case 11152:
				flags.set(8);
				r.segment = Lookup_v2.unmarshal_int32(s);
				break;
			case 20972:
				flags.set(9);
				r.text = Lookup_v2.unmarshal_string(s);
				break;
			case -18261:
				flags.set(0);
				r.prop = Lookup_v2.unmarshal_PropertyInfo(s);
				break;
			case -5566:
				flags.set(7);
				r.feData = Lookup_v2.unmarshal_binary(s);
				break;
			case -2247:
				flags.set(3);
				r.maxOrTol = Lookup_v2.unmarshal_int32(s);
				break;
			case 26838:
				flags.set(1);
				r.flags = Lookup_v2.unmarshal_int16(s);
				break;
			case 32707:
				flags.set(6);
				r.subfunction = Lookup_v2.unmarshal_int16(s);
				break;
			case -30240:
				flags.set(5);
				r.globalEvent = Lookup_v2.unmarshal_int16(s);
				break;
			case 32159:
				flags.set(4);
				r.triesNeeded = Lookup_v2.unmarshal_int16(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (10 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	/**
	 * Reads a DigitalAlarmText; mask is 32-bit here, unlike in StatusAttribute.
	 */
	static DigitalAlarmText unmarshal_DigitalAlarmText(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(3);
		DigitalAlarmText r = new DigitalAlarmText();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 4587:
				flags.set(1);
				r.mask = Lookup_v2.unmarshal_int32(s);
				break;
			case 20972:
				flags.set(2);
				r.text = Lookup_v2.unmarshal_string(s);
				break;
			case 30914:
				flags.set(0);
				r.condition = Lookup_v2.unmarshal_int32(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (3 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	/**
	 * Reads a DigitalAlarm; text is an array of DigitalAlarmText rather than a string, and all ten
	 * fields are required.
	 */
	static DigitalAlarm unmarshal_DigitalAlarm(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(10);
		DigitalAlarm r = new DigitalAlarm();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 4587:
				flags.set(3);
				r.mask = Lookup_v2.unmarshal_int32(s);
				break;
			case 11152:
				flags.set(8);
				r.segment = Lookup_v2.unmarshal_int32(s);
				break;
			case 20253:
				flags.set(2);
				r.nominal = Lookup_v2.unmarshal_int32(s);
				break;
			case 20972:
				// In this message tag 20972 carries an array of DigitalAlarmText, whereas
				// AnalogAlarm and StatusDisplay read the same tag as a single string.
				flags.set(9);
				int size2 = Lookup_v2.readLength(s, 80);
				if (size2 < 0) throw new java.io.IOException("invalid array size");
				r.text = new DigitalAlarmText[size2];
				for (int j = 0; j < size2; ++j) r.text[j] = Lookup_v2.unmarshal_DigitalAlarmText(s);
				break;
			case -18261:
				flags.set(0);
				r.prop = Lookup_v2.unmarshal_PropertyInfo(s);
				break;
			case -5566:
				flags.set(7);
				r.feData = Lookup_v2.unmarshal_binary(s);
				break;
			case 26838:
				flags.set(1);
				r.flags = Lookup_v2.unmarshal_int16(s);
				break;
			case 32707:
				flags.set(6);
				r.subfunction = Lookup_v2.unmarshal_int16(s);
				break;
			case -30240:
				flags.set(5);
				r.globalEvent = Lookup_v2.unmarshal_int16(s);
				break;
			case 32159:
				flags.set(4);
				r.triesNeeded = Lookup_v2.unmarshal_int16(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (10 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}


	static ControlSystemType unmarshal_ControlSystemType(java.io.DataInputStream s) throws java.io.IOException {
		long l = Lookup_v2.readInt(s, 128);
		if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) switch ((int)l) {
		case -5205:
			return(ControlSystemType.Acnet);
		case -21520:
			return(ControlSystemType.Epics);
		}
		throw new java.io.IOException("invalid enum value");
	}

  
  //-------------------------------------------------------------------------
  // Methods

  static DeviceState unmarshal_DeviceState(DataInputStream stream)
       throws
         IOException
  {
    long ll;

    // The range is checked before the cast so that a wide value cannot truncate into one of the
    // accepted codes.
    ll = readInt(stream, 0x80);

    if (ll < Integer.MIN_VALUE || ll > Integer.MAX_VALUE) throw new IOException("invalid enum value");

    // Only these four wire codes are accepted. Reordering or adding enum constants does not change
    // the mapping.
    switch ((int)ll)
    {
    case 30363: return DeviceState.Active;
    case 91: return DeviceState.Deleted;
    case -15819: return DeviceState.Obsolete;
    case 18656: return DeviceState.Documented;
    }

    throw new IOException("invalid enum value");
  }


  /**
   * Reads a field list: a count, then key/value pairs in any order. The count covers keys and
   * values together, which is why the loop steps by two. Keys marked in isSet are required; the
   * rest keep their default when absent. A repeated key overwrites the earlier value and sets the
   * same bit again, so it cannot make up for a missing field. Any unknown key fails the whole
   * message.
   */
  static DeviceInfo unmarshal_DeviceInfo(DataInputStream stream)
       throws
         IOException
  {
    int nn;
    int mm;
    BitSet isSet;
    DeviceInfo rvalue;

    nn = readLength(stream, 0x50);
    if (nn < 0) throw new IOException("invalid array size");

    isSet = new BitSet(7);
    rvalue = new DeviceInfo();

    for (int ii = 0; ii < nn; ii += 2)
    {
      switch (unmarshal_int16(stream))
      {
      case -32035: isSet.set(0);
                        rvalue.di = unmarshal_int32(stream);
                        break;
      case -29201: isSet.set(3);
                        rvalue.longName = unmarshal_string(stream);
                        break;
      case -28033: isSet.set(4);
                        rvalue.longDescription = unmarshal_string(stream);
                        break;
      case -27876: isSet.set(1);
                        rvalue.name = unmarshal_string(stream);
                        break;
      case -25042: isSet.set(5);
                        rvalue.state = unmarshal_DeviceState(stream);
                        break;
      case -13086: isSet.set(6);
                        rvalue.type = unmarshal_ControlSystemType(stream);
                        break;
      case -9717: mm = readLength(stream, 0x50);
                        if (mm < 0) throw new IOException("invalid array size");
                        {
                          // Capacity starts at no more than 1024 and doubles as elements arrive.
                          // An oversized count in a short message therefore fails on end of stream
                          // before any large allocation. For mm = 5000 the array grows 1024, 2048,
                          // 4096, 5000.
                          String[] family = new String[Math.min(mm, 1024)];
                          for (int aa = 0; aa < mm; ++aa)
                          {
                            if (aa == family.length)
                              family = Arrays.copyOf(family, (int)Math.min((long)mm, 2L * family.length));
                            family[aa] = unmarshal_string(stream);
                          }
                          rvalue.family = family;
                        }
                        break;
      case -9187: rvalue.reading = unmarshal_Reading(stream);
                        break;
      case -1748: isSet.set(2);
                        rvalue.description = unmarshal_string(stream);
                        break;
      case 10720: rvalue.digitalAlarm = unmarshal_DigitalAlarm(stream);
                        break;
      case 11052: rvalue.setting = unmarshal_Reading(stream);
                        break;
      case 17492: rvalue.status = unmarshal_Status(stream);
                        break;
      case 25791: rvalue.control = unmarshal_Control(stream);
                        break;
      case 27637: rvalue.analogAlarm = unmarshal_AnalogAlarm(stream);
                        break;
      default: throw new IOException("unknown field in message");
      }
    }

    if (isSet.cardinality() != 7) throw new IOException("missing required field(s)");

    return rvalue;
  }


  /**
   * Same field-list layout as DeviceInfo; all six keys are required. Keys are only unique within
   * one message type, and same-named fields reuse the same key across types.
   */
  static EpicsEntry unmarshal_EpicsEntry(DataInputStream stream)
       throws
         IOException
  {
    int nn;
    BitSet isSet;
    EpicsEntry rvalue;

    nn = readLength(stream, 0x50);
    if (nn < 0) throw new IOException("invalid array size");

    isSet = new BitSet(6);
    rvalue = new EpicsEntry();

    for (int ii = 0; ii < nn; ii += 2)
    {
      switch (unmarshal_int16(stream))
      {
      case -32035: isSet.set(0);
                        rvalue.di = unmarshal_int32(stream);
                        break;
      case -29963: isSet.set(1);
                        rvalue.pi = unmarshal_int16(stream);
                        break;
      case -23859: isSet.set(4);
                        rvalue.pv = unmarshal_string(stream);
                        break;
      case -20484: isSet.set(2);
                        rvalue.ssdn = unmarshal_binary(stream);
                        break;
      case -19923: isSet.set(3);
                        rvalue.fld = unmarshal_int32(stream);
                        break;
      case -13086: isSet.set(5);
                        rvalue.type = unmarshal_int32(stream);
                        break;
      default: throw new IOException("unknown field in message");
      }
    }

    if (isSet.cardinality() != 6) throw new IOException("missing required field(s)");

    return rvalue;
  }


  /**
   * All 54 keys are required. The bit index per key only has to be distinct, and the final count
   * must reach 54.
   */
  static NodeInfo unmarshal_NodeInfo(DataInputStream stream)
       throws
         IOException
  {
    int nn;
    BitSet isSet;
    NodeInfo rvalue;

    nn = readLength(stream, 0x50);
    if (nn < 0) throw new IOException("invalid array size");

    isSet = new BitSet(54);
    rvalue = new NodeInfo();

    for (int ii = 0; ii < nn; ii += 2)
    {
      switch (unmarshal_int16(stream))
      {
      case -31500: isSet.set(24);
                        rvalue.devnameSet = unmarshal_string(stream);
                        break;
      case -30205: isSet.set(49);
                        rvalue.softwareId = unmarshal_int32(stream);
                        break;
      case -28838: isSet.set(31);
                        rvalue.isOpenAccess = unmarshal_bool(stream);
                        break;
      case -27876: isSet.set(0);
                        rvalue.name = unmarshal_string(stream);
                        break;
      case -25120: isSet.set(12);
                        rvalue.location = unmarshal_string(stream);
                        break;
      case -19531: isSet.set(9);
                        rvalue.daqTrunk = unmarshal_int16(stream);
                        break;
      case -13086: isSet.set(4);
                        rvalue.type = unmarshal_int16(stream);
                        break;
      case -12485: isSet.set(43);
                        rvalue.areaId = unmarshal_int32(stream);
                        break;
      case -12168: isSet.set(21);
                        rvalue.bkeeperName = unmarshal_string(stream);
                        break;
      case -11455: isSet.set(27);
                        rvalue.devnameDownload = unmarshal_string(stream);
                        break;
      case -9096: isSet.set(20);
                        rvalue.bkeeperUsername = unmarshal_string(stream);
                        break;
      case -9045: isSet.set(18);
                        rvalue.bkeeperBadgeId = unmarshal_string(stream);
                        break;
      case -8458: isSet.set(32);
                        rvalue.isConsole = unmarshal_bool(stream);
                        break;
      case -7110: isSet.set(14);
                        rvalue.keeperCuid = unmarshal_int32(stream);
                        break;
      case -5936: isSet.set(15);
                        rvalue.keeperUsername = unmarshal_string(stream);
                        break;
      case -4498: isSet.set(47);
                        rvalue.opsysId = unmarshal_int32(stream);
                        break;
      case -1748: isSet.set(11);
                        rvalue.description = unmarshal_string(stream);
                        break;
      case -212: isSet.set(39);
                        rvalue.isGets32Sets32 = unmarshal_bool(stream);
                        break;
      case 4131: isSet.set(30);
                        rvalue.isFrontEnd = unmarshal_bool(stream);
                        break;
      case 4282: isSet.set(48);
                        rvalue.software = unmarshal_string(stream);
                        break;
      case 4531: isSet.set(1);
                        rvalue.trunk = unmarshal_int16(stream);
                        break;
      case 5007: isSet.set(8);
                        rvalue.ipName = unmarshal_string(stream);
                        break;
      case 5461: isSet.set(26);
                        rvalue.devnameUptime = unmarshal_string(stream);
                        break;
      case 6695: isSet.set(53);
                        rvalue.systemId = unmarshal_int32(stream);
                        break;
      case 7642: isSet.set(22);
                        rvalue.bkeeperEmail = unmarshal_string(stream);
                        break;
      case 8236: isSet.set(33);
                        rvalue.isCentral = unmarshal_bool(stream);
                        break;
      case 8697: isSet.set(45);
                        rvalue.hardwareId = unmarshal_int32(stream);
                        break;
      case 8771: isSet.set(28);
                        rvalue.devnameReboot = unmarshal_string(stream);
                        break;
      case 10306: isSet.set(37);
                        rvalue.isFtpFe = unmarshal_bool(stream);
                        break;
      case 10938: isSet.set(13);
                        rvalue.keeperBadgeId = unmarshal_string(stream);
                        break;
      case 11755: isSet.set(23);
                        rvalue.devnameRead = unmarshal_string(stream);
                        break;
      case 11823: isSet.set(38);
                        rvalue.isTclkFe = unmarshal_bool(stream);
                        break;
      case 12026: isSet.set(17);
                        rvalue.keeperEmail = unmarshal_string(stream);
                        break;
      case 12402: isSet.set(52);
                        rvalue.system = unmarshal_string(stream);
                        break;
      case 12978: isSet.set(10);
                        rvalue.daqNode = unmarshal_int16(stream);
                        break;
      case 13377: isSet.set(34);
                        rvalue.isSubordinate = unmarshal_bool(stream);
                        break;
      case 16033: isSet.set(7);
                        rvalue.altNode = unmarshal_int16(stream);
                        break;
      case 17492: isSet.set(50);
                        rvalue.status = unmarshal_string(stream);
                        break;
      case 18391: isSet.set(29);
                        rvalue.devnameVersion = unmarshal_string(stream);
                        break;
      case 19137: isSet.set(5);
                        rvalue.characteristics = unmarshal_int16(stream);
                        break;
      case 19537: isSet.set(44);
                        rvalue.hardware = unmarshal_string(stream);
                        break;
      case 19755: isSet.set(16);
                        rvalue.keeperName = unmarshal_string(stream);
                        break;
      case 20034: isSet.set(41);
                        rvalue.url = unmarshal_string(stream);
                        break;
      case 21353: isSet.set(2);
                        rvalue.node = unmarshal_int16(stream);
                        break;
      case 25197: isSet.set(3);
                        rvalue.trunkNode = unmarshal_int16(stream);
                        break;
      case 25586: isSet.set(40);
                        rvalue.subsystems = unmarshal_int16(stream);
                        break;
      case 25592: isSet.set(6);
                        rvalue.altTrunk = unmarshal_int16(stream);
                        break;
      case 25671: isSet.set(25);
                        rvalue.devnameTod = unmarshal_string(stream);
                        break;
      case 26233: isSet.set(35);
                        rvalue.isAlternate = unmarshal_bool(stream);
                        break;
      case 26491: isSet.set(42);
                        rvalue.area = unmarshal_string(stream);
                        break;
      case 27298: isSet.set(46);
                        rvalue.opsys = unmarshal_string(stream);
                        break;
      case 30163: isSet.set(19);
                        rvalue.bkeeperCuid = unmarshal_int32(stream);
                        break;
      case 31702: isSet.set(36);
                        rvalue.isAlarmer = unmarshal_bool(stream);
                        break;
      case 32091: isSet.set(51);
                        rvalue.statusId = unmarshal_int32(stream);
                        break;
      default: throw new IOException("unknown field in message");
      }
    }

    if (isSet.cardinality() != 54) throw new IOException("missing required field(s)");

    return rvalue;
  }


  static InterpolationValue unmarshal_InterpolationValue(DataInputStream stream)
       throws
         IOException
  {
    int nn;
    BitSet isSet;
    InterpolationValue rvalue;

    nn = readLength(stream, 0x50);
    if (nn < 0) throw new IOException("invalid array size");

    isSet = new BitSet(2);
    rvalue = new InterpolationValue();

    for (int ii = 0; ii < nn; ii += 2)
    {
      switch (unmarshal_int16(stream))
      {
      case -19911: isSet.set(1);
                        rvalue.common = unmarshal_double(stream);
                        break;
      case -17830: isSet.set(0);
                        rvalue.primary = unmarshal_double(stream);
                        break;
      default: throw new IOException("unknown field in message");
      }
    }

    if (isSet.cardinality() != 2) throw new IOException("missing required field(s)");

    return rvalue;
  }


  static MultifunctionTransformValue unmarshal_MultifunctionTransformValue(DataInputStream stream)
       throws
         IOException
  {
    int nn;
    int mm;
    BitSet isSet;
    MultifunctionTransformValue rvalue;

    nn = readLength(stream, 0x50);
    if (nn < 0) throw new IOException("invalid array size");

    isSet = new BitSet(6);
    rvalue = new MultifunctionTransformValue();

    for (int ii = 0; ii < nn; ii += 2)
    {
      switch (unmarshal_int16(stream))
      {
      case -30618: isSet.set(2);
                        rvalue.primaryFinal = unmarshal_double(stream);
                        break;
      case -25854: isSet.set(1);
                        rvalue.primaryInitial = unmarshal_double(stream);
                        break;
      case -14667: isSet.set(5);
                        mm = readLength(stream, 0x50);
                        if (mm < 0) throw new IOException("invalid array size");
                        {
                          // Same bounded growth as the family array in unmarshal_DeviceInfo.
                          double[] coefficients = new double[Math.min(mm, 1024)];
                          for (int cc = 0; cc < mm; ++cc)
                          {
                            if (cc == coefficients.length)
                              coefficients = Arrays.copyOf(coefficients, (int)Math.min((long)mm, 2L * coefficients.length));
                            coefficients[cc] = unmarshal_double(stream);
                          }
                          rvalue.coefficients = coefficients;
                        }
                        break;
      case -7876: isSet.set(4);
                        rvalue.commonFinal = unmarshal_double(stream);
                        break;
      case -4723: isSet.set(3);
                        rvalue.commonInitial = unmarshal_double(stream);
                        break;
      case 8556: isSet.set(0);
                        rvalue.commonTransform = unmarshal_int32(stream);
                        break;
      default: throw new IOException("unknown field in message");
      }
    }

    if (isSet.cardinality() != 6) throw new IOException("missing required field(s)");

    return rvalue;
  }


  /**
   * Arrays are written as a 0x50 length followed by each element in its own encoding.
   */
  static void marshal(DataOutputStream stream, short[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (short v_i: aa)
      marshal(stream, v_i);
  }


  static void marshal(DataOutputStream stream, double[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (double v_i: aa)
      marshal(stream, v_i);
  }


  static void marshal(DataOutputStream stream, String[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (String v_i: aa)
      marshal(stream, v_i);
  }


  static void marshal(DataOutputStream stream, EnumString[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (EnumString v_i: aa)
      marshal(stream, v_i);
  }


  static void marshal(DataOutputStream stream, ControlAttribute[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (ControlAttribute v_i: aa)
      marshal(stream, v_i);
  }


  static void marshal(DataOutputStream stream, StatusAttribute[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (StatusAttribute v_i: aa)
      marshal(stream, v_i);
  }


  static void marshal(DataOutputStream stream, BitText[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (BitText v_i: aa)
      marshal(stream, v_i);
  }


  static void marshal(DataOutputStream stream, DigitalAlarmText[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (DigitalAlarmText v_i: aa)
      marshal(stream, v_i);
  }


  static void marshal(DataOutputStream stream, EpicsEntry[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (EpicsEntry v_i: aa)
      marshal(stream, v_i);
  }


  static void marshal(DataOutputStream stream, NodeInfo[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (NodeInfo v_i: aa)
      marshal(stream, v_i);
  }


  static void marshal(DataOutputStream stream, InterpolationValue[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (InterpolationValue v_i: aa)
      marshal(stream, v_i);
  }


  static void marshal(DataOutputStream stream, MultifunctionTransformValue[] aa)
       throws
         IOException
  {
    writeLength(stream, 0x50, aa.length);
    for (MultifunctionTransformValue v_i: aa)
      marshal(stream, v_i);
  }


  /**
   * Writes the message body only; the "SDD" header comes from marshal(OutputStream).
   */
  abstract void marshal(DataOutputStream stream)
    throws
      IOException;


  /**
   * Uses the fewest bytes, 1 to 8, that hold the value in two's complement, big-endian. The tag's
   * low nibble is masked off and replaced by that count. Example: 100000 (0x0186A0) is past 16
   * bits, so it goes out as header tag|3, then 0x01 and 0x86A0.
   */
  static final void writeInt(DataOutputStream stream, int tag, long integer) throws IOException
  {
    if(integer >= -128L && integer <= 127L)
    {
      stream.writeByte((tag & 0xf0) | 1);
      stream.writeByte((int)integer);
    }
    else if(integer >= -32768L && integer <= 32767L)
    {
      stream.writeByte((tag & 0xf0) | 2);
      stream.writeShort((short)integer);
    }
    else if(integer >= -8388608L && integer <= 8388607L)
    {
      stream.writeByte((tag & 0xf0) | 3);
      // The top byte of the 24-bit form; the short below supplies the low 16 bits.
      stream.writeByte((int)(integer >> 16));
      stream.writeShort((short)integer);
    }
    else if(integer >= -2147483648L && integer <= 2147483647L)
    {
      stream.writeByte((tag & 0xf0) | 4);
      stream.writeInt((int)integer);
    }
    else if(integer >= -549755813888L && integer <= 549755813887L)
    {
      stream.writeByte((tag & 0xf0) | 5);
      stream.writeByte((int)(integer >> 32));
      stream.writeInt((int)integer);
    }
    else if(integer >= -140737488355328L && integer <= 140737488355327L)
    {
      stream.writeByte((tag & 0xf0) | 6);
      stream.writeByte((int)(integer >> 40));
      stream.writeByte((int)(integer >> 32));
      stream.writeInt((int)integer);
    }
    else if(integer >= -36028797018963968L && integer <= 36028797018963967L)
    {
      stream.writeByte((tag & 0xf0) | 7);
      stream.writeByte((int)(integer >> 48));
      stream.writeByte((int)(integer >> 40));
      stream.writeByte((int)(integer >> 32));
      stream.writeInt((int)integer);
    }
    else
    {
      stream.writeByte((tag & 0xf0) | 8);
      stream.writeLong(integer);
    }
  }


  /**
   * Inverse of writeInt. Only the high nibble of the header is compared with tag, and a count
   * outside 1..8 is rejected.
   */
  static final long readInt(DataInputStream stream, int tag) throws IOException
  {
    int ii;
    int nn;
    long rvalue;

    ii = stream.readByte();

    nn = ii & 0x0f;

    if(((ii & 0xf0) != (tag & 0xf0)) || nn <= 0 || nn > 8)
      throw new IOException("invalid integer for protocol");

    // The first byte is read signed so the result sign-extends; later bytes are masked to
    // unsigned. Example: -200 arrives as tag|2, 0xFF, 0x38. Then -1 << 8 gives -256, and adding
    // 0x38 (56) gives -200.
    rvalue = stream.readByte();
    for(ii = 1; ii < nn; ++ii)
      rvalue = (rvalue << 8) + (stream.readByte() & 0xff);

    return rvalue;
  }


  static final int readLength(DataInputStream stream, int tag) throws IOException
  {
    long rvalue;

    // Lengths must fit a non-negative int, so callers can size and index arrays with the result.
    rvalue = readInt(stream, tag);
    if(rvalue < 0L || rvalue > Integer.MAX_VALUE)
      throw new IOException("invalid length value for protocol");
    return (int)rvalue;
  }


  static void writeLength(DataOutputStream stream, int tag, int length) throws IOException
  {
    // Rejected here so a negative length never reaches the wire, where readLength would refuse it.
    if(length < 0) throw new IOException("invalid length value for protocol");
    Lookup_v2.writeInt(stream, tag, (long)length);
  }


  static void marshal(DataOutputStream stream, boolean bb)
       throws
         IOException
  {
    // One byte: 'q' for true and 'p' for false. unmarshal_bool accepts nothing else.
    stream.writeByte(bb ? 'q' : 'p');
  }


  static void marshal(DataOutputStream stream, short ss)
       throws
         IOException
  {
    // All integer widths share tag 0x10. The receiver's range check in unmarshal_int16 or
    // unmarshal_int32 decides the width, not the tag.
    Lookup_v2.writeInt(stream, 0x10, ss);
  }


  static void marshal(DataOutputStream stream, int ii)
       throws
         IOException
  {
    Lookup_v2.writeInt(stream, 0x10, ii);
  }


  static void marshal(DataOutputStream stream, long ll)
       throws
         IOException
  {
    Lookup_v2.writeInt(stream, 0x10, ll);
  }


  static void marshal(DataOutputStream stream, double dd)
       throws
         IOException
  {
    // A fixed 0x28 header, then the raw 8-byte IEEE bits. doubleToLongBits folds every NaN to one
    // canonical pattern.
    stream.writeByte(0x28);
    stream.writeLong(Double.doubleToLongBits(dd));
  }


  static void marshal(DataOutputStream stream, byte[] aa)
       throws
         IOException
  {
    Lookup_v2.writeLength(stream, 0x30, aa.length);
    stream.write(aa);
  }


  static void marshal(DataOutputStream stream, String ss)
       throws
         IOException
  {
    int nn;
    ByteBuffer buffer;

    // Characters outside ISO-8859-1 come out as the charset's replacement byte rather than
    // failing.
    buffer = charSet.encode(ss);
    nn = buffer.remaining();

    // The length is the encoded byte count, written before the bytes.
    Lookup_v2.writeLength(stream, 0x40, nn);

    // Heap buffers are written straight from their backing array, starting at the current
    // position; otherwise the bytes are copied out first.
    if(buffer.hasArray())
      stream.write(buffer.array(), buffer.arrayOffset() + buffer.position(), nn);
    else
    {
      byte[] aa = new byte[nn];
      buffer.get(aa);
      stream.write(aa);
    }
  }


  static boolean unmarshal_bool(DataInputStream stream)
       throws
         IOException
  {
    byte bb;

    bb = stream.readByte();

    switch(bb)
    {
    case 113: return true;
    case 112: return false;
    }

    throw new IOException("invalid bool value in message");
  }


  static short unmarshal_int16(DataInputStream stream)
       throws
         IOException
  {
    long ll;

    ll = readInt(stream, 0x10);

    // Checked before the cast so an out-of-range value fails instead of wrapping.
    if (ll < Short.MIN_VALUE || ll > Short.MAX_VALUE)
      throw new IOException("int16 value out of range");

    return (short)ll;
  }


  static int unmarshal_int32(DataInputStream stream)
       throws
         IOException
  {
    long ll;

    ll = readInt(stream, 0x10);

    if (ll < Integer.MIN_VALUE || ll > Integer.MAX_VALUE)
      throw new IOException("int32 value out of range");

    return (int)ll;
  }


  /**
   * No range check is needed: readInt never yields more than 8 bytes, which always fits a long.
   */
  static long unmarshal_int64(DataInputStream stream)
       throws
         IOException
  {
    long ll;

    ll = readInt(stream, 0x10);

    return ll;
  }


  static double unmarshal_double(DataInputStream stream)
       throws
         IOException
  {
    byte bb;

    bb = stream.readByte();

    // Only the exact 0x28 header is accepted; no other float width is read.
    if(bb == 0x28) return Double.longBitsToDouble(stream.readLong());

    throw new IOException("expecting tag for double");
  }


  static byte[] unmarshal_binary(DataInputStream stream)
       throws
         IOException
  {
    byte[] aa;

    try
    {
      // A short stream shows up as EOFException from readBytes and is reported as a bad binary
      // length.
      aa = readBytes(stream, Lookup_v2.readLength(stream, 0x30));
    }
    catch(EOFException e)
    {
      throw new IOException("invalid binary length in message");
    }

    return aa;
  }


  /**
   * Reads exactly nn bytes. The buffer starts at no more than 8192 and doubles as data arrives, so
   * a large declared length costs memory only as bytes are received. For nn = 20000 it grows 8192,
   * 16384, 20000. For nn = 0 it returns an empty array.
   */
  private static byte[] readBytes(DataInputStream stream, int nn)
       throws
         IOException
  {
    byte[] aa = new byte[Math.min(nn, 8192)];
    int count = 0;
    while(count < nn)
    {
      if(count == aa.length)
        aa = Arrays.copyOf(aa, (int)Math.min((long)nn, 2L * aa.length));
      // read may return fewer bytes than asked, so the loop continues until nn bytes are in.
      int r = stream.read(aa, count, aa.length - count);
      if(r == -1) throw new EOFException();
      count += r;
    }
    return aa;
  }


  static String unmarshal_string(DataInputStream stream)
       throws
         IOException
  {
    int nn;
    byte[] aa;

    nn = Lookup_v2.readLength(stream, 0x40); 

    // Unlike in unmarshal_binary, a short stream here propagates as the bare EOFException.
    aa = readBytes(stream, nn);

    return charSet.decode(ByteBuffer.wrap(aa)).toString();
  }


  public void marshal(OutputStream output)
    throws
      IOException
  {
    DataOutputStream stream;

    stream = new DataOutputStream(output);

    // writeBytes keeps only the low byte of each char, so the header is three bytes. The single
    // version byte 2 follows, then the body.
    stream.writeBytes("SDD");
    stream.writeByte(2);

    marshal(stream);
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


	/**
	 * Writes a fixed header, then each field behind its own fixed three-byte prefix, always in
	 * this order. The reader must expect the same prefixes, so inserting, removing or reordering a
	 * field changes the wire format.
	 */
	static void marshal(ByteBuffer buffer, NodeInfo value) throws IOException {
		buffer.put((byte)0x51);
		buffer.put((byte)0x6C);
		buffer.put((byte)0x12);
		buffer.put((byte)0x93);
		buffer.put((byte)0x1C);
		// Each field goes through the matching overload for its type, so changing a field's type
		// silently switches which encoder runs.
		marshal(buffer, value.name);
		buffer.put((byte)0x12);
		buffer.put((byte)0x11);
		buffer.put((byte)0xB3);
		marshal(buffer, value.trunk);
		buffer.put((byte)0x12);
		buffer.put((byte)0x53);
		buffer.put((byte)0x69);
		marshal(buffer, value.node);
		buffer.put((byte)0x12);
		buffer.put((byte)0x62);
		buffer.put((byte)0x6D);
		marshal(buffer, value.trunkNode);
		buffer.put((byte)0x12);
		buffer.put((byte)0xCC);
		buffer.put((byte)0xE2);
		marshal(buffer, value.type);
		buffer.put((byte)0x12);
		buffer.put((byte)0x4A);
		buffer.put((byte)0xC1);
		marshal(buffer, value.characteristics);
		buffer.put((byte)0x12);
		buffer.put((byte)0x63);
		buffer.put((byte)0xF8);
		marshal(buffer, value.altTrunk);
		buffer.put((byte)0x12);
		buffer.put((byte)0x3E);
		buffer.put((byte)0xA1);
		marshal(buffer, value.altNode);
		buffer.put((byte)0x12);
		buffer.put((byte)0x13);
		buffer.put((byte)0x8F);
		marshal(buffer, value.ipName);
		buffer.put((byte)0x12);
		buffer.put((byte)0xB3);
		buffer.put((byte)0xB5);
		marshal(buffer, value.daqTrunk);
		buffer.put((byte)0x12);
		buffer.put((byte)0x32);
		buffer.put((byte)0xB2);
		marshal(buffer, value.daqNode);
		buffer.put((byte)0x12);
		buffer.put((byte)0xF9);
		buffer.put((byte)0x2C);
		marshal(buffer, value.description);
		buffer.put((byte)0x12);
		buffer.put((byte)0x9D);
		buffer.put((byte)0xE0);
		marshal(buffer, value.location);
		buffer.put((byte)0x12);
		buffer.put((byte)0x2A);
		buffer.put((byte)0xBA);
		marshal(buffer, value.keeperBadgeId);
		buffer.put((byte)0x12);
		buffer.put((byte)0xE4);
		buffer.put((byte)0x3A);
		marshal(buffer, value.keeperCuid);
		buffer.put((byte)0x12);
		buffer.put((byte)0xE8);
		buffer.put((byte)0xD0);
		marshal(buffer, value.keeperUsername);
		buffer.put((byte)0x12);
		buffer.put((byte)0x4D);
		buffer.put((byte)0x2B);
		marshal(buffer, value.keeperName);
		buffer.put((byte)0x12);
		buffer.put((byte)0x2E);
		buffer.put((byte)0xFA);
		marshal(buffer, value.keeperEmail);
		buffer.put((byte)0x12);
		buffer.put((byte)0xDC);
		buffer.put((byte)0xAB);
		marshal(buffer, value.bkeeperBadgeId);
		buffer.put((byte)0x12);
		buffer.put((byte)0x75);
		buffer.put((byte)0xD3);
		marshal(buffer, value.bkeeperCuid);
		buffer.put((byte)0x12);
		buffer.put((byte)0xDC);
		buffer.put((byte)0x78);
		marshal(buffer, value.bkeeperUsername);
		buffer.put((byte)0x12);
		buffer.put((byte)0xD0);
		buffer.put((byte)0x78);
		marshal(buffer, value.bkeeperName);
		buffer.put((byte)0x12);
		buffer.put((byte)0x1D);
		buffer.put((byte)0xDA);
		marshal(buffer, value.bkeeperEmail);
		buffer.put((byte)0x12);
		buffer.put((byte)0x2D);
		buffer.put((byte)0xEB);
		marshal(buffer, value.devnameRead);
		buffer.put((byte)0x12);
		buffer.put((byte)0x84);
		buffer.put((byte)0xF4);
		marshal(buffer, value.devnameSet);
		buffer.put((byte)0x12);
		buffer.put((byte)0x64);
		buffer.put((byte)0x47);
		marshal(buffer, value.devnameTod);
		buffer.put((byte)0x12);
		buffer.put((byte)0x15);
		buffer.put((byte)0x55);
		marshal(buffer, value.devnameUptime);
		buffer.put((byte)0x12);
		buffer.put((byte)0xD3);
		buffer.put((byte)0x41);
		marshal(buffer, value.devnameDownload);
		buffer.put((byte)0x12);
		buffer.put((byte)0x22);
		buffer.put((byte)0x43);
		marshal(buffer, value.devnameReboot);
		buffer.put((byte)0x12);
		buffer.put((byte)0x47);
		buffer.put((byte)0xD7);
		marshal(buffer, value.devnameVersion);
		buffer.put((byte)0x12);
		buffer.put((byte)0x10);
		buffer.put((byte)0x23);
		marshal(buffer, value.isFrontEnd);
		buffer.put((byte)0x12);
		buffer.put((byte)0x8F);
		buffer.put((byte)0x5A);
		marshal(buffer, value.isOpenAccess);
		buffer.put((byte)0x12);
		buffer.put((byte)0xDE);
		buffer.put((byte)0xF6);
		marshal(buffer, value.isConsole);
		buffer.put((byte)0x12);
		buffer.put((byte)0x20);
		buffer.put((byte)0x2C);
		marshal(buffer, value.isCentral);
		buffer.put((byte)0x12);
		buffer.put((byte)0x34);
		buffer.put((byte)0x41);
		marshal(buffer, value.isSubordinate);
		buffer.put((byte)0x12);
		buffer.put((byte)0x66);
		buffer.put((byte)0x79);
		marshal(buffer, value.isAlternate);
		buffer.put((byte)0x12);
		buffer.put((byte)0x7B);
		buffer.put((byte)0xD6);
		marshal(buffer, value.isAlarmer);
		buffer.put((byte)0x12);
		buffer.put((byte)0x28);
		buffer.put((byte)0x42);
		marshal(buffer, value.isFtpFe);
		buffer.put((byte)0x12);
		buffer.put((byte)0x2E);
		buffer.put((byte)0x2F);
		marshal(buffer, value.isTclkFe);
		buffer.put((byte)0x12);
		buffer.put((byte)0xFF);
		buffer.put((byte)0x2C);
		marshal(buffer, value.isGets32Sets32);
		buffer.put((byte)0x12);
		buffer.put((byte)0x63);
		buffer.put((byte)0xF2);
		marshal(buffer, value.subsystems);
		buffer.put((byte)0x12);
		buffer.put((byte)0x4E);
		buffer.put((byte)0x42);
		marshal(buffer, value.url);
		buffer.put((byte)0x12);
		buffer.put((byte)0x67);
		buffer.put((byte)0x7B);
		marshal(buffer, value.area);
		buffer.put((byte)0x12);
		buffer.put((byte)0xCF);
		buffer.put((byte)0x3B);
		marshal(buffer, value.areaId);
		buffer.put((byte)0x12);
		buffer.put((byte)0x4C);
		buffer.put((byte)0x51);
		marshal(buffer, value.hardware);
		buffer.put((byte)0x12);
		buffer.put((byte)0x21);
		buffer.put((byte)0xF9);
		marshal(buffer, value.hardwareId);
		buffer.put((byte)0x12);
		buffer.put((byte)0x6A);
		buffer.put((byte)0xA2);
		marshal(buffer, value.opsys);
		buffer.put((byte)0x12);
		buffer.put((byte)0xEE);
		buffer.put((byte)0x6E);
		marshal(buffer, value.opsysId);
		buffer.put((byte)0x12);
		buffer.put((byte)0x10);
		buffer.put((byte)0xBA);
		marshal(buffer, value.software);
		buffer.put((byte)0x12);
		buffer.put((byte)0x8A);
		buffer.put((byte)0x03);
		marshal(buffer, value.softwareId);
		buffer.put((byte)0x12);
		buffer.put((byte)0x44);
		buffer.put((byte)0x54);
		marshal(buffer, value.status);
		buffer.put((byte)0x12);
		buffer.put((byte)0x7D);
		buffer.put((byte)0x5B);
		marshal(buffer, value.statusId);
		buffer.put((byte)0x12);
		buffer.put((byte)0x30);
		buffer.put((byte)0x72);
		marshal(buffer, value.system);
		buffer.put((byte)0x12);
		buffer.put((byte)0x1A);
		buffer.put((byte)0x27);
		marshal(buffer, value.systemId);
	}


	/**
	 * Same layout as the NodeInfo encoder, with a different header and only two fields.
	 */
	static void marshal(ByteBuffer buffer, InterpolationValue value) throws IOException {
		buffer.put((byte)0x51);
		buffer.put((byte)0x04);
		buffer.put((byte)0x12);
		buffer.put((byte)0xBA);
		buffer.put((byte)0x5A);
		marshal(buffer, value.primary);
		buffer.put((byte)0x12);
		buffer.put((byte)0xB2);
		buffer.put((byte)0x39);
		marshal(buffer, value.common);
	}


	/**
	 * Same layout as the NodeInfo encoder. The six prefixed fields must stay in this order.
	 */
	static void marshal(ByteBuffer buffer, MultifunctionTransformValue value) throws IOException {
		buffer.put((byte)0x51);
		buffer.put((byte)0x0C);
		buffer.put((byte)0x12);
		buffer.put((byte)0x21);
		buffer.put((byte)0x6C);
		marshal(buffer, value.commonTransform);
		buffer.put((byte)0x12);
		buffer.put((byte)0x9B);
		buffer.put((byte)0x02);
		marshal(buffer, value.primaryInitial);
		buffer.put((byte)0x12);
		buffer.put((byte)0x88);
		buffer.put((byte)0x66);
		marshal(buffer, value.primaryFinal);
		buffer.put((byte)0x12);
		buffer.put((byte)0xED);
		buffer.put((byte)0x8D);
		marshal(buffer, value.commonInitial);
		buffer.put((byte)0x12);
		buffer.put((byte)0xE1);
		buffer.put((byte)0x3C);
		marshal(buffer, value.commonFinal);
		buffer.put((byte)0x12);
		buffer.put((byte)0xC6);
		buffer.put((byte)0xB5);
		marshal(buffer, value.coefficients);
	}


	/**
	 * The record decoders below share one pattern. A length is read first, then tag/value pairs,
	 * and every required field must appear before the object is returned.
	 */
	static DeviceProp unmarshal_DeviceProp(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 2;
		// A negative length is rejected next, before any field is read.
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		DeviceProp object = new DeviceProp();
		// One bit per required field. Bit positions only need to be distinct and below
		// RECORD_SIZE. They do not follow tag order.
		BitSet present = new BitSet(RECORD_SIZE);

		// Each pair counts 2 toward nbytes, so two fields arrive as nbytes 4. An odd nbytes rounds
		// up: 3 still reads two pairs.
		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			// A repeated tag overwrites the earlier value and sets the same bit again. Because the
			// pair count is fixed by nbytes, that leaves another field unset, and the cardinality
			// check fails.
			case -32035 : present.set(0); object.di = unmarshal_int32(buffer); break;
			case -29963 : present.set(1); object.pi = unmarshal_int16(buffer); break;
			}
		}

		// Counts distinct fields seen. This catches both omissions and duplicates that crowded out
		// a field.
		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}


	static PropertyInfo unmarshal_PropertyInfo(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 10;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		PropertyInfo object = new PropertyInfo();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			// Tags belong to the field name, not the record. pi uses -29963 here and in
			// DeviceProp, so a shared tag must keep one meaning.
			case -29963 : present.set(0); object.pi = unmarshal_int16(buffer); break;
			case -20484 : present.set(3); object.ssdn = unmarshal_binary(buffer); break;
			case -19021 : present.set(6); object.atomicSize = unmarshal_int32(buffer); break;
			case -16734 : present.set(8); object.nonLinear = unmarshal_bool(buffer); break;
			case 10318 : present.set(7); object.defEvent = unmarshal_string(buffer); break;
			case 14241 : present.set(9); object.foreignName = unmarshal_string(buffer); break;
			case 18596 : present.set(2); object.ftd = unmarshal_int16(buffer); break;
			case 21353 : present.set(1); object.node = unmarshal_int16(buffer); break;
			case 24759 : present.set(4); object.size = unmarshal_int32(buffer); break;
			case 26656 : present.set(5); object.defSize = unmarshal_int32(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}


	static Primary unmarshal_Primary(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 3;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		Primary object = new Primary();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case -9972 : present.set(2); object.inputLen = unmarshal_int16(buffer); break;
			case 11605 : present.set(1); object.index = unmarshal_int16(buffer); break;
			case 15867 : present.set(0); object.units = unmarshal_string(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}


	static EnumString unmarshal_EnumString(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 3;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		EnumString object = new EnumString();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case -16032 : present.set(0); object.value = unmarshal_int32(buffer); break;
			case -8204 : present.set(1); object.shortText = unmarshal_string(buffer); break;
			case 15883 : present.set(2); object.longText = unmarshal_string(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}


	static Common unmarshal_Common(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 3;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		Common object = new Common();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case 1004 :
				{
					// optional field: not counted as required
					int count;

					// Bounding count by the bytes left stops a corrupt count from allocating a
					// huge array before any element is read. Zero yields an empty array.
					if ((count = readLength(buffer, 80)) < 0 || count > buffer.remaining())
						throw new IOException("invalid array size");

					object.enumStrings = new EnumString[count];

					for (int j = 0; j < count; ++j)
						object.enumStrings[j] = unmarshal_EnumString(buffer);

					break;
				}
			case 11605 : present.set(1); object.index = unmarshal_int16(buffer); break;
			case 15867 : present.set(0); object.units = unmarshal_string(buffer); break;
			// Unlike enumStrings, constants is required. It sets its bit before the array is read.
			case 16620 :
				{
					present.set(2);

					int count;

					if ((count = readLength(buffer, 80)) < 0 || count > buffer.remaining())
						throw new IOException("invalid array size");

					// A later duplicate of this tag replaces the whole array rather than appending
					// to it.
					object.constants = new double[count];

					for (int j = 0; j < count; ++j)
						object.constants[j] = unmarshal_double(buffer);

					break;
				}
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}


	/**
	 * Maps fixed wire numbers to constants. Any other number, including one valid for
	 * DisplayLength, throws.
	 */
	static DisplayFormat unmarshal_DisplayFormat(ByteBuffer buffer) throws IOException {
		long value = readInt(buffer, 128);

		// readInt yields a long, and the cast alone would truncate. With the range check, 17605 +
		// 4294967296 is rejected rather than cast down to 17605 and read as Normal.
		if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
			switch ((int)value) {
			case 17605: return DisplayFormat.Normal;
			case 18958: return DisplayFormat.Scientific;
			default:
				break;
			}
		}
		throw new IOException("invalid enum value");
	}


	/**
	 * Same rule as unmarshal_DisplayFormat. The wire numbers here are unrelated to the constant
	 * order: Long is -4044 and Short is 29820.
	 */
	static DisplayLength unmarshal_DisplayLength(ByteBuffer buffer) throws IOException {
		long value = readInt(buffer, 128);

		if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
			switch ((int)value) {
			case -4044: return DisplayLength.Long;
			case 29820: return DisplayLength.Short;
			default:
				break;
			}
		}
		throw new IOException("invalid enum value");
	}


	/**
	 * Nested records are decoded by recursive calls. Any failure inside aborts the whole outer
	 * record, since nothing is caught.
	 */
	static ReadSetScaling unmarshal_ReadSetScaling(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 6;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		ReadSetScaling object = new ReadSetScaling();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case -19911 : present.set(5); object.common = unmarshal_Common(buffer); break;
			case -17830 : present.set(4); object.primary = unmarshal_Primary(buffer); break;
			case -15017 : present.set(0); object.controlledSetting = unmarshal_bool(buffer); break;
			case -8843 : present.set(3); object.displayLength = unmarshal_DisplayLength(buffer); break;
			case -5084 : present.set(1); object.motorController = unmarshal_bool(buffer); break;
			case 14753 : present.set(2); object.displayFormat = unmarshal_DisplayFormat(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}


	/**
	 * scaling sets no bit, so it is optional and stays null when absent. Only prop counts toward
	 * RECORD_SIZE 1.
	 */
	static Reading unmarshal_Reading(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 1;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		Reading object = new Reading();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			// Leaving present unset here is what makes scaling optional. Adding a bit would
			// require raising RECORD_SIZE to match.
			case -25094 : object.scaling = unmarshal_ReadSetScaling(buffer); break;
			case -18261 : present.set(0); object.prop = unmarshal_PropertyInfo(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}


	/**
	 * Decoded one element at a time by unmarshal_Control. Each element must carry all four fields.
	 */
	static ControlAttribute unmarshal_ControlAttribute(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 4;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		ControlAttribute object = new ControlAttribute();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case -29201 : present.set(3); object.longName = unmarshal_string(buffer); break;
			case -16032 : present.set(1); object.value = unmarshal_int32(buffer); break;
			case -5132 : present.set(2); object.shortName = unmarshal_string(buffer); break;
			case 32762 : present.set(0); object.order = unmarshal_int32(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}


	/**
	 * attributes and prop are both required. A zero-length attributes array still counts as
	 * present.
	 */
	static Control unmarshal_Control(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 2;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		Control object = new Control();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case -28299 :
				{
					present.set(1);

					int count;

					// Same bound as in unmarshal_Common. The count is checked against the
					// remaining bytes before allocating.
					if ((count = readLength(buffer, 80)) < 0 || count > buffer.remaining())
						throw new IOException("invalid array size");

					object.attributes = new ControlAttribute[count];

					for (int j = 0; j < count; ++j)
						object.attributes[j] = unmarshal_ControlAttribute(buffer);

					break;
				}
			case -18261 : present.set(0); object.prop = unmarshal_PropertyInfo(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}


	/**
	 * All three fields are required. Tag order on the wire does not matter, since each tag sets
	 * its own bit.
	 */
	static StatusDisplay unmarshal_StatusDisplay(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 3;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		StatusDisplay object = new StatusDisplay();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case -23073 : present.set(2); object.color = unmarshal_int32(buffer); break;
			case 5658 : present.set(1); object.character = unmarshal_string(buffer); break;
			case 20972 : present.set(0); object.text = unmarshal_string(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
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
                    if (nattributes_ < 0 || nattributes_ > payload.remaining()) throw new java.io.IOException("invalid array size");
                    obj.attributes = new StatusAttribute[nattributes_];
                    for (int ri = 0; ri < nattributes_; ri++) obj.attributes[ri] = unmarshal_StatusAttribute(payload);
                    continue;
                case 12735: 
                    required_fields.set(3);
                    // Same layout as attributes, with BitText elements. An empty array is
                    // accepted.
                    int nbitText_ = readLength(payload, 80);
                    if (nbitText_ < 0 || nbitText_ > payload.remaining()) throw new java.io.IOException("invalid array size");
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
                    if (nfamily_ < 0 || nfamily_ > payload.remaining()) throw new java.io.IOException("invalid array size");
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


    /**
     * The base class for all Lookup_v2 protocol request objects.
     *
     * The <code>Lookup_v2.Request</code> class supports marshalling and unmarshalling
     * for the protocol.
     *
     * Superclass of all request messages for the 'Lookup_v2' protocol.
     *
     * a 'request' object
     */
    public static abstract class Request extends Lookup_v2 {

        /**
         * 0x51 0x00 is a struct header written as by writeInt: tag 0x50, one value byte, value 0.
         * It matches the zero length that unmarshal_ServiceDiscovery requires.
         */
        static void marshal(DataOutputStream buffer, ServiceDiscovery data) throws IOException {
            buffer.writeByte(0x51);
            buffer.writeByte(0x00);
        }

        static void marshal(DataOutputStream buffer, DeviceNameLookup data) throws IOException {
            // 0x51 0x02 is a struct header of length 2, one field tag plus its value. 0x12 0x93
            // 0x1c is a two-byte int carrying field tag 0x931c, the case
            // unmarshal_DeviceNameLookup accepts.
            buffer.writeByte(0x51);
            buffer.writeByte(0x02);
            buffer.writeByte(0x12);
            buffer.writeByte(0x93);
            buffer.writeByte(0x1c);
            marshal(buffer, data.name);
        }

        static void marshal(DataOutputStream buffer, DeviceIndexLookup data) throws IOException {
            // Same header layout as the name lookup; the field tag here is 0x82dd, matched by
            // unmarshal_DeviceIndexLookup.
            buffer.writeByte(0x51);
            buffer.writeByte(0x02);
            buffer.writeByte(0x12);
            buffer.writeByte(0x82);
            buffer.writeByte(0xdd);
            marshal(buffer, data.di);
        }

        static void marshal(DataOutputStream buffer, EpicsMap data) throws IOException {
            // The length counts tag and value items: 2 for the required node field, plus 2 when
            // prop is present. With a prop the header reads 4.
            writeLength(buffer, 0x50, 2 + (data.prop != null ? 2 : 0));
            buffer.writeByte(0x12);
            buffer.writeByte(0x53);
            buffer.writeByte(0x69);
            marshal(buffer, data.node);
            // prop is optional. When it is null neither its tag nor its value is written, which
            // keeps the header count right.
            if (data.prop != null) {
                buffer.writeByte(0x12);
                buffer.writeByte(0xb8);
                buffer.writeByte(0xab);
                marshal(buffer, data.prop);
            }
        }

        static void marshal(DataOutputStream buffer, NodeNameLookup data) throws IOException {
            // The field tag written after the header is 0x2264, matched by
            // unmarshal_NodeNameLookup.
            buffer.writeByte(0x51);
            buffer.writeByte(0x02);
            buffer.writeByte(0x12);
            buffer.writeByte(0x22);
            buffer.writeByte(0x64);
            marshal(buffer, data.nodeNames);
        }

        static void marshal(DataOutputStream buffer, NodeValueLookup data) throws IOException {
            // The field tag written after the header is 0x0740, matched by
            // unmarshal_NodeValueLookup.
            buffer.writeByte(0x51);
            buffer.writeByte(0x02);
            buffer.writeByte(0x12);
            buffer.writeByte(0x07);
            buffer.writeByte(0x40);
            marshal(buffer, data.nodeValues);
        }

        static void marshal(DataOutputStream buffer, InterpolationTableLookup data) throws IOException {
            // tableNumber is optional. When absent the struct is empty (length 0), and the reader
            // leaves tableNumber null.
            writeLength(buffer, 0x50, 0 + (data.tableNumber != null ? 2 : 0));
            if (data.tableNumber != null) {
                buffer.writeByte(0x12);
                buffer.writeByte(0x21);
                buffer.writeByte(0xc3);
                marshal(buffer, data.tableNumber.shortValue());
            }
        }

        static void marshal(DataOutputStream buffer, MultifunctionTransformTableLookup data) throws IOException {
            writeLength(buffer, 0x50, 0 + (data.tableNumber != null ? 2 : 0));
            if (data.tableNumber != null) {
                buffer.writeByte(0x12);
                buffer.writeByte(0x21);
                buffer.writeByte(0xc3);
                marshal(buffer, data.tableNumber.shortValue());
            }
        }

        static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream buffer) throws IOException {

            // ServiceDiscovery has no fields, so any nonzero length is rejected.
            if (readLength(buffer, 0x50) != 0)
                throw new IOException("invalid message length");

            return new ServiceDiscovery();
        }

        static DeviceNameLookup unmarshal_DeviceNameLookup(DataInputStream buffer) throws IOException {

            // The length counts tag and value items, so each field consumes 2 and the loop steps
            // by 2.
            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            // A repeated field overwrites the earlier value and sets its bit only once. Length 4
            // with two name fields therefore passes, keeping the last name.
            BitSet xValues = new BitSet(1);

            DeviceNameLookup result = new DeviceNameLookup();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case (short)0x931c:
                        xValues.set(0, true);
                        result.name = unmarshal_string(buffer);
                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            // A length of 0 reaches this point with no bit set and is rejected.
            if (xValues.cardinality() != 1)
                throw new IOException("missing required field(s)");

            return result;
        }

        static DeviceIndexLookup unmarshal_DeviceIndexLookup(DataInputStream buffer) throws IOException {

            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            BitSet xValues = new BitSet(1);

            DeviceIndexLookup result = new DeviceIndexLookup();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case (short)0x82dd:
                        xValues.set(0, true);
                        result.di = unmarshal_int32(buffer);
                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            if (xValues.cardinality() != 1)
                throw new IOException("missing required field(s)");

            return result;
        }

        static EpicsMap unmarshal_EpicsMap(DataInputStream buffer) throws IOException {

            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            BitSet xValues = new BitSet(1);

            EpicsMap result = new EpicsMap();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case 0x5369:
                        xValues.set(0, true);
                        result.node = unmarshal_int16(buffer);
                        break;

                    // prop is optional and sets no bit; only node is required.
                    case (short)0xb8ab:
                        result.prop = unmarshal_DeviceProp(buffer);
                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            if (xValues.cardinality() != 1)
                throw new IOException("missing required field(s)");

            return result;
        }

        static NodeNameLookup unmarshal_NodeNameLookup(DataInputStream buffer) throws IOException {

            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            BitSet xValues = new BitSet(1);

            NodeNameLookup result = new NodeNameLookup();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case 0x2264:
                        xValues.set(0, true);
                        {
                            // A nested array header counts elements, not tag/value pairs.
                            int length2 = readLength(buffer, 0x50);
                            if (length2 < 0)
                                throw new IOException("invalid array size");

                            // The list grows only as strings are actually read, so a large
                            // declared count allocates nothing up front.
                            java.util.List<String> names = new java.util.ArrayList<String>();
                            for (int n = 0; n < length2; ++n) {
                                names.add(unmarshal_string(buffer));
                            }
                            result.nodeNames = names.toArray(new String[names.size()]);
                        }

                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            if (xValues.cardinality() != 1)
                throw new IOException("missing required field(s)");

            return result;
        }

        static NodeValueLookup unmarshal_NodeValueLookup(DataInputStream buffer) throws IOException {

            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            BitSet xValues = new BitSet(1);

            NodeValueLookup result = new NodeValueLookup();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case 0x0740:
                        xValues.set(0, true);
                        {
                            int length2 = readLength(buffer, 0x50);
                            if (length2 < 0)
                                throw new IOException("invalid array size");

                            // The initial capacity is capped at 1024, so an inflated count cannot
                            // force a large allocation before any data arrives. The array then
                            // doubles, capped at length2. For example, length2 = 3000 grows 1024 →
                            // 2048 → 3000.
                            short[] values = new short[Math.min(length2, 1024)];
                            for (int n = 0; n < length2; ++n) {
                                if (n == values.length)
                                    values = java.util.Arrays.copyOf(values, (int)Math.min((long)length2, 2L * n));
                                values[n] = unmarshal_int16(buffer);
                            }
                            result.nodeValues = values;
                        }

                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            if (xValues.cardinality() != 1)
                throw new IOException("missing required field(s)");

            return result;
        }

        static InterpolationTableLookup unmarshal_InterpolationTableLookup(DataInputStream buffer) throws IOException {

            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            InterpolationTableLookup result = new InterpolationTableLookup();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case 0x21c3:
                        // There is no required check. An empty struct yields a null tableNumber,
                        // and a repeated field keeps the last value.
                        result.tableNumber = new Short(unmarshal_int16(buffer));
                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            return result;
        }

        static MultifunctionTransformTableLookup unmarshal_MultifunctionTransformTableLookup(DataInputStream buffer) throws IOException {

            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            MultifunctionTransformTableLookup result = new MultifunctionTransformTableLookup();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case 0x21c3:
                        // As with interpolation tables, tableNumber is optional and the last
                        // occurrence wins.
                        result.tableNumber = new Short(unmarshal_int16(buffer));
                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            return result;
        }

        /**
         * Unmarshal a protocol request object.
         *
         * @param data SDD formatted byte stream
         */
        public static Request unmarshal(InputStream data) throws IOException {

            DataInputStream buffer = new DataInputStream(data);

            byte magic[] = new byte[3];
            // A single read returning fewer than 3 bytes is treated as a bad format.
            if (buffer.read(magic) != magic.length)
                throw new IOException("invalid SDD message format");

            if (!(new String(magic)).equals("SDD"))
                throw new IOException("invalid SDD message format");

            // verify version
            if (buffer.readByte() != 0x02)
                throw new IOException("invalid SDD version number");

            // The outer header must announce exactly three items: protocol id, message tag and
            // message body.
            int length = readLength(buffer, 0x50);
            if (length != 3)
                throw new IOException("invalid start of message for the 'Lookup_v2' protocol");

            // The id is read as an int32 and widened to long before the comparison.
            long id = unmarshal_int32(buffer);
            if (id != (long)0x6afe5761)
                throw new IOException("unknown protocol");

            // The message tag picks which parser consumes the rest of the stream.
            short tag1 = unmarshal_int16(buffer);
            switch (tag1) {

                case (short)0xdfda:
                    return unmarshal_ServiceDiscovery(buffer);

                case (short)0x41c6:
                    return unmarshal_DeviceNameLookup(buffer);

                case (short)0x12b7:
                    return unmarshal_DeviceIndexLookup(buffer);

                case (short)0x57d4:
                    return unmarshal_EpicsMap(buffer);

                case (short)0xaeeb:
                    return unmarshal_NodeNameLookup(buffer);

                case (short)0x7512:
                    return unmarshal_NodeValueLookup(buffer);

                case (short)0x5766:
                    return unmarshal_InterpolationTableLookup(buffer);

                case (short)0x37e4:
                    return unmarshal_MultifunctionTransformTableLookup(buffer);

                default:
                    throw new IOException("invalid message for 'Lookup_v2' protocol");
            }
        }
    

        /**
         * This class represents a service discovery request message for the 'Lookup_v2' protocol.
         */
        public static class ServiceDiscovery extends Request {
            /**
             * Changing this value makes instances serialized under the old value fail to
             * deserialize.
             */
            static final long serialVersionUID = 1L;

            /**
             * Constructs a new service discovery request message.
             */
            public ServiceDiscovery() {
                
            }

            /**
             * Sends this object to the specified <em>receiver</em>.  This method is similar to
             * the Observer-Subject pattern.  This method calls the appropriate
             * <em>handle()</em> method in the specified <em>receiver</em> and passes itself
             * as an argument.
             *
             * @param receiver an object which implements the <em>Request.Receiver</em> interface.
             */
            public void deliverTo(Request.Receiver receiver) {
                receiver.handle(this);
            }

            /**
             * Writes the full message: ten fixed bytes, then the body. The fourth through seventh
             * bytes repeat the protocol value 0x6afe5761 that Request.unmarshal checks. The last
             * two, 0xdf 0xda, are the message id that unmarshal switches on, so they must match
             * case (short)0xdfda there.
             */
            void marshal(DataOutputStream output) throws IOException {
                output.writeByte(0x51);
                output.writeByte(0x03);
                output.writeByte(0x14);
                output.writeByte(0x6a);
                output.writeByte(0xfe);
                output.writeByte(0x57);
                output.writeByte(0x61);
                output.writeByte(0x12);
                output.writeByte(0xdf);
                output.writeByte(0xda);
                marshal(output, this);
            }

            /**
             * Must write the same bytes as marshal(DataOutputStream) above; a change to one header
             * that is not made in the other makes the two encodings disagree.
             */
            void _marshal(ByteBuffer output) throws IOException {
                output.put((byte)0x51);
                output.put((byte)0x03);
                output.put((byte)0x14);
                output.put((byte)0x6a);
                output.put((byte)0xfe);
                output.put((byte)0x57);
                output.put((byte)0x61);
                output.put((byte)0x12);
                output.put((byte)0xdf);
                output.put((byte)0xda);
                marshal(output, this);
            }

            /**
             * Determines if another object is equal to this object.
             *
             * @param object another object to test for equality with this object.
             *
             * @return <em>true</em> if the specified <em>object</em> is the same as
             * this object.
             */
            public boolean equals(Object object) {
                // The message has no fields, so every ServiceDiscovery equals every other one.
                return (object instanceof ServiceDiscovery);
            }

            /**
             * Returns a hash code for this object.
             *
             * @return A hash code for this object.
             */
            public int hashCode() {
                return super.hashCode();
            }

            /**
             * Returns a string representation of this object.
             *
             * @return A multi-line String representation of this object.
             */
            public String toString() {
                StringBuilder buffer = new StringBuilder("request ServiceDiscovery {\n");
                buffer.append("}\n");
                return buffer.toString();
            }
        }


        /**
         * This class represents a device name lookup request message for the
         * 'Lookup_v2' protocol.
         */
        public static class DeviceNameLookup extends Request {
            /**
             * Changing this value makes instances serialized under the old value fail to
             * deserialize.
             */
            static final long serialVersionUID = 362079L;

            public String name;

            /**
             * Constructs a new devicename lookup request message.
             */
            public DeviceNameLookup() {
                name = "";
            }

            /**
             * Sends this object to the specified <em>receiver</em>.  This method is similar to
             * the Observer-Subject pattern.  This method calls the appropriate
             * <em>handle()</em> method in the specified <em>receiver</em> and passes itself
             * as an argument.
             *
             * @param receiver an object which implements the <em>Request.Receiver</em> interface.
             */
            public void deliverTo(Request.Receiver receiver) {
                receiver.handle(this);
            }

            /**
             * The last two header bytes, 0x41 0xc6, must match case 0x41c6 in Request.unmarshal.
             */
            void marshal(DataOutputStream output) throws IOException {
                output.writeByte(0x51);
                output.writeByte(0x03);
                output.writeByte(0x14);
                output.writeByte(0x6a);
                output.writeByte(0xfe);
                output.writeByte(0x57);
                output.writeByte(0x61);
                output.writeByte(0x12);
                output.writeByte(0x41);
                output.writeByte(0xc6);
                marshal(output, this);
            }

            /**
             * Must stay byte-for-byte identical to marshal(DataOutputStream) above.
             */
            void _marshal(ByteBuffer output) throws IOException {
                output.put((byte)0x51);
                output.put((byte)0x03);
                output.put((byte)0x14);
                output.put((byte)0x6a);
                output.put((byte)0xfe);
                output.put((byte)0x57);
                output.put((byte)0x61);
                output.put((byte)0x12);
                output.put((byte)0x41);
                output.put((byte)0xc6);
                marshal(output, this);
            }

            /**
             * Determines if another object is equal to this object.
             *
             * @param object another object to test for equality with this object.
             *
             * @return <em>true</em> if the specified <em>object</em> is the same as
             * this object.
             */
            public boolean equals(Object object) {
                if (object instanceof DeviceNameLookup) {
                    DeviceNameLookup obj = (DeviceNameLookup)object;
                    return equals(name, obj.name);
                }
                return false;
            }

            /**
             * Returns a hash code for this object.
             *
             * @return A hash code for this object.
             */
            public int hashCode() {
                return name.hashCode();
            }

            /**
             * Returns a string representation of this object.
             *
             * @return A multi-line String representation of this object.
             */
            public String toString() {
                StringBuilder buffer = new StringBuilder("request DeviceNameLookup {\n");
                buffer.append("    string name = ");
                // A null name prints as null without quotes, so the output tells a null name from
                // one spelled "null".
                if (name != null)
                    buffer.append('"');
                buffer.append(name);
                if (name != null)
                    buffer.append('"');
                buffer.append(";\n");
                buffer.append("}\n");
                return buffer.toString();
            }
        }


        /**
         * This class represents a device index lookup request message for the
         * 'Lookup_v2' protocol.
         */
        public static class DeviceIndexLookup extends Request {
            static final long serialVersionUID = -735624418L;

            public int di;

            /**
             * Constructs a new device index lookup request message.
             */
            public DeviceIndexLookup() {
                di = 0;
            }

            /**
             * Sends this object to the specified <em>receiver</em>.  This method is similar to
             * the Observer-Subject pattern.  This method calls the appropriate
             * <em>handle()</em> method in the specified <em>receiver</em> and passes itself
             * as an argument.
             *
             * @param receiver an object which implements the <em>Request.Receiver</em> interface.
             */
            public void deliverTo(Request.Receiver receiver) {
                receiver.handle(this);
            }

            /**
             * The last two header bytes, 0x12 0xb7, must match case 0x12b7 in Request.unmarshal.
             */
            void marshal(DataOutputStream output) throws IOException {
                output.writeByte(0x51);
                output.writeByte(0x03);
                output.writeByte(0x14);
                output.writeByte(0x6a);
                output.writeByte(0xfe);
                output.writeByte(0x57);
                output.writeByte(0x61);
                output.writeByte(0x12);
                output.writeByte(0x12);
                output.writeByte(0xb7);
                marshal(output, this);
            }

            /**
             * Must stay byte-for-byte identical to marshal(DataOutputStream) above.
             */
            void _marshal(ByteBuffer output) throws IOException {
                output.put((byte)0x51);
                output.put((byte)0x03);
                output.put((byte)0x14);
                output.put((byte)0x6a);
                output.put((byte)0xfe);
                output.put((byte)0x57);
                output.put((byte)0x61);
                output.put((byte)0x12);
                output.put((byte)0x12);
                output.put((byte)0xb7);
                marshal(output, this);
            }

            /**
             * Determines if another object is equal to this object.
             *
             * @param object another object to test for equality with this object.
             *
             * @return <em>true</em> if the specified <em>object</em> is the same as
             * this object.
             */
            public boolean equals(Object object) {
                if (object instanceof DeviceIndexLookup) {
                    DeviceIndexLookup obj = (DeviceIndexLookup)object;
                    return (di == obj.di);
                }
                return false;
            }

            /**
             * Returns a hash code for this object.
             *
             * @return A hash code for this object.
             */
            public int hashCode() {
                return di;
            }

            /**
             * Returns a string representation of this object.
             *
             * @return A multi-line String representation of this object.
             */
            public String toString() {
                StringBuilder buffer = new StringBuilder("request DeviceIndexLookup {\n");
                buffer.append("    int32 di = ");
                buffer.append(di);
                buffer.append(";\n");
                buffer.append("}\n");
                return buffer.toString();
            }
        }


        /**
         * Request carrying a required node and an optional prop; a null prop is left out of the
         * encoding entirely.
         */
        public static class EpicsMap extends Request {
            static final long serialVersionUID = 792647262L;

            public short node;
            public DeviceProp prop;

            public EpicsMap() {
                node = 0;
            }

            /**
             * Sends this object to the specified <em>receiver</em>.  This method is similar to
             * the Observer-Subject pattern.  This method calls the appropriate
             * <em>handle()</em> method in the specified <em>receiver</em> and passes itself
             * as an argument.
             *
             * @param receiver an object which implements the <em>Request.Receiver</em> interface.
             */
            public void deliverTo(Request.Receiver receiver) {
                receiver.handle(this);
            }

            /**
             * The last two header bytes, 0x57 0xd4, must match case 0x57d4 in Request.unmarshal.
             */
            void marshal(DataOutputStream output) throws IOException {
                output.writeByte(0x51);
                output.writeByte(0x03);
                output.writeByte(0x14);
                output.writeByte(0x6a);
                output.writeByte(0xfe);
                output.writeByte(0x57);
                output.writeByte(0x61);
                output.writeByte(0x12);
                output.writeByte(0x57);
                output.writeByte(0xd4);
                marshal(output, this);
            }

            /**
             * Must stay byte-for-byte identical to marshal(DataOutputStream) above.
             */
            void _marshal(ByteBuffer output) throws IOException {
                output.put((byte)0x51);
                output.put((byte)0x03);
                output.put((byte)0x14);
                output.put((byte)0x6a);
                output.put((byte)0xfe);
                output.put((byte)0x57);
                output.put((byte)0x61);
                output.put((byte)0x12);
                output.put((byte)0x57);
                output.put((byte)0xd4);
                marshal(output, this);
            }

            /**
             * Determines if another object is equal to this object.
             *
             * @param object another object to test for equality with this object.
             *
             * @return <em>true</em> if the specified <em>object</em> is the same as
             * this object.
             */
            public boolean equals(Object object) {
                if (object instanceof EpicsMap) {
                    EpicsMap obj = (EpicsMap)object;
                    return ((node == obj.node) &&
                            equals(prop, obj.prop));
                }
                return false;
            }

            /**
             * Returns a hash code for this object.
             *
             * @return A hash code for this object.
             */
            public int hashCode() {
                // A null prop adds nothing, so a message with node 5 and no prop hashes to 5.
                return node + ((prop != null) ? prop.hashCode() : 0);
            }

            /**
             * Returns a string representation of this object.
             *
             * @return A multi-line String representation of this object.
             */
            public String toString() {
                StringBuilder buffer = new StringBuilder("request EpicsMap {\n");
                buffer.append("    int16 node = ");
                buffer.append(node);
                buffer.append(";\n");
                buffer.append("    optional DeviceProp prop = ");
                buffer.append(prop);
                buffer.append(";\n");
                buffer.append("}\n");
                return buffer.toString();
            }
        }


        /**
         * Request carrying a required array of node names; the constructor starts it as an empty
         * array rather than null.
         */
        public static class NodeNameLookup extends Request {
            static final long serialVersionUID = -1642997119L;

            public String[] nodeNames;

            public NodeNameLookup() {
                nodeNames = new String[0];
            }

            /**
             * Sends this object to the specified <em>receiver</em>.  This method is similar to
             * the Observer-Subject pattern.  This method calls the appropriate
             * <em>handle()</em> method in the specified <em>receiver</em> and passes itself
             * as an argument.
             *
             * @param receiver an object which implements the <em>Request.Receiver</em> interface.
             */
            public void deliverTo(Request.Receiver receiver) {
                receiver.handle(this);
            }

            /**
             * The last two header bytes, 0xae 0xeb, must match case (short)0xaeeb in
             * Request.unmarshal.
             */
            void marshal(DataOutputStream output) throws IOException {
                output.writeByte(0x51);
                output.writeByte(0x03);
                output.writeByte(0x14);
                output.writeByte(0x6a);
                output.writeByte(0xfe);
                output.writeByte(0x57);
                output.writeByte(0x61);
                output.writeByte(0x12);
                output.writeByte(0xae);
                output.writeByte(0xeb);
                marshal(output, this);
            }

            /**
             * Must stay byte-for-byte identical to marshal(DataOutputStream) above.
             */
            void _marshal(ByteBuffer output) throws IOException {
                output.put((byte)0x51);
                output.put((byte)0x03);
                output.put((byte)0x14);
                output.put((byte)0x6a);
                output.put((byte)0xfe);
                output.put((byte)0x57);
                output.put((byte)0x61);
                output.put((byte)0x12);
                output.put((byte)0xae);
                output.put((byte)0xeb);
                marshal(output, this);
            }

            /**
             * Determines if another object is equal to this object.
             *
             * @param object another object to test for equality with this object.
             *
             * @return <em>true</em> if the specified <em>object</em> is the same as
             * this object.
             */
            public boolean equals(Object object) {
                if (object instanceof NodeNameLookup) {
                    NodeNameLookup obj = (NodeNameLookup)object;
                    return Arrays.equals(nodeNames, obj.nodeNames);
                }
                return false;
            }

            /**
             * Returns a hash code for this object.
             *
             * @return A hash code for this object.
             */
            public int hashCode() {
                return Arrays.hashCode(nodeNames);
            }

            /**
             * Returns a string representation of this object.
             *
             * @return A multi-line String representation of this object.
             */
            public String toString() {
                // Prints only the array length, not the names, so two different lookups can print
                // alike.
                StringBuilder buffer = new StringBuilder("request NodeNameLookup {\n");
                buffer.append("    string nodeNames[] = ");
                if (nodeNames != null) {
                    buffer.append("string[");
                    buffer.append(nodeNames.length);
                    buffer.append("];\n");
                } else
                    buffer.append("null;\n");
                buffer.append("}\n");
                return buffer.toString();
            }
        }


        /**
         * Request carrying a required array of int16 node values; the constructor starts it as an
         * empty array.
         */
        public static class NodeValueLookup extends Request {
            static final long serialVersionUID = -1277343144L;

            public short[] nodeValues;

            public NodeValueLookup() {
                nodeValues = new short[0];
            }

            /**
             * Sends this object to the specified <em>receiver</em>.  This method is similar to
             * the Observer-Subject pattern.  This method calls the appropriate
             * <em>handle()</em> method in the specified <em>receiver</em> and passes itself
             * as an argument.
             *
             * @param receiver an object which implements the <em>Request.Receiver</em> interface.
             */
            public void deliverTo(Request.Receiver receiver) {
                receiver.handle(this);
            }

            /**
             * The last two header bytes, 0x75 0x12, must match case 0x7512 in Request.unmarshal.
             */
            void marshal(DataOutputStream output) throws IOException {
                output.writeByte(0x51);
                output.writeByte(0x03);
                output.writeByte(0x14);
                output.writeByte(0x6a);
                output.writeByte(0xfe);
                output.writeByte(0x57);
                output.writeByte(0x61);
                output.writeByte(0x12);
                output.writeByte(0x75);
                output.writeByte(0x12);
                marshal(output, this);
            }

            /**
             * Must stay byte-for-byte identical to marshal(DataOutputStream) above.
             */
            void _marshal(ByteBuffer output) throws IOException {
                output.put((byte)0x51);
                output.put((byte)0x03);
                output.put((byte)0x14);
                output.put((byte)0x6a);
                output.put((byte)0xfe);
                output.put((byte)0x57);
                output.put((byte)0x61);
                output.put((byte)0x12);
                output.put((byte)0x75);
                output.put((byte)0x12);
                marshal(output, this);
            }

            /**
             * Determines if another object is equal to this object.
             *
             * @param object another object to test for equality with this object.
             *
             * @return <em>true</em> if the specified <em>object</em> is the same as
             * this object.
             */
            public boolean equals(Object object) {
                if (object instanceof NodeValueLookup) {
                    NodeValueLookup obj = (NodeValueLookup)object;
                    return Arrays.equals(nodeValues, obj.nodeValues);
                }
                return false;
            }

            /**
             * Returns a hash code for this object.
             *
             * @return A hash code for this object.
             */
            public int hashCode() {
                return Arrays.hashCode(nodeValues);
            }

            /**
             * Returns a string representation of this object.
             *
             * @return A multi-line String representation of this object.
             */
            public String toString() {
                StringBuilder buffer = new StringBuilder("request NodeValueLookup {\n");
                buffer.append("    int16 nodeValues[] = ");
                if (nodeValues != null) {
                    buffer.append("int16[");
                    buffer.append(nodeValues.length);
                    buffer.append("];\n");
                } else
                    buffer.append("null;\n");
                buffer.append("}\n");
                return buffer.toString();
            }
        }


        /**
         * This interface is implemented by all objects which handle 'Lookup_v2' protocol
         * request messages.
         *
         * @see gov.velvetro.controls.service.proto.Lookup_v2.Request
         *
         * Has one overload per request type. Each request's deliverTo calls handle(this), so the
         * compile-time type of this picks the matching overload. A new request type needs a new
         * overload here.
         */
        public interface Receiver {
            /**
             * One overload per message type. Each deliverTo picks its overload from the static
             * type of this, so a new message type needs its own handle method here, a deliverTo,
             * and a case in unmarshal.
             */
            void handle(ServiceDiscovery request);
            void handle(DeviceNameLookup request);
            void handle(DeviceIndexLookup request);
            void handle(MultifunctionTransformTableLookup request);
            void handle(InterpolationTableLookup request);
            void handle(EpicsMap request);
            void handle(NodeNameLookup request);
            void handle(NodeValueLookup request);
        }


        /**
         * Sends this request to the matching <em>handle()</em> method of the specified
         * <em>receiver</em>.
         *
         * @param receiver an object which implements the <em>Request.Receiver</em> interface.
         */
        public abstract void deliverTo(Receiver receiver);


        /**
         * Analyzes the contents of a <em>ByteBuffer</em> and constructs the appropriate
         * concrete <em>Request</em> object for the 'Lookup_v2' protocol as represented by
         * the data in the <em>ByteBuffer</em>.
         *
         * @param buffer a <em>ByteBuffer</em> containing the message data from the network.
         *
         * @throws IOException if the contents of the <em>ByteBuffer</em> is invalid or does not
         * represent a valid 'Lookup_v2' protocol message.
         */
        public static Request unmarshal(ByteBuffer buffer) throws IOException {
            // Header checks run in wire order: three magic bytes, a version byte, a length that
            // must be 3, the protocol value, then the message id. Each read consumes bytes, so
            // reordering these checks misreads the rest.
            byte[] magic = new byte[3];
            // ByteBuffer.get throws BufferUnderflowException, not IOException, when fewer than
            // three bytes remain.
            buffer.get(magic);
            if (!(new String(magic)).equals("SDD"))
                throw new IOException("invalid SDD message format");
            if (buffer.get() != 0x2)
                throw new IOException("invalid SDD version number");
            if (readLength(buffer, 80) != 0x3)
                throw new IOException("invalid start of message for the 'Lookup_v2' protocol");
            if (unmarshal_int32(buffer) != 0x6afe5761)
                throw new IOException("unknown protocol");
            // The two-byte message id picks the body decoder; an id not listed here ends in the
            // IOException below.
            switch (unmarshal_int16(buffer)) {
                // The cast is needed because ids above 0x7fff do not fit a short constant;
                // (short)0xdfda is -8230.
                case (short)0xdfda: return unmarshal_ServiceDiscovery(buffer);
                case 0x41c6: return unmarshal_DeviceNameLookup(buffer);
                case 0x12b7: return unmarshal_DeviceIndexLookup(buffer);
                case 0x57d4: return unmarshal_EpicsMap(buffer);
                // (short)0xaeeb is -20757.
                case (short)0xaeeb: return unmarshal_NodeNameLookup(buffer);
                case 0x7512: return unmarshal_NodeValueLookup(buffer);
                case 0x37e4: return unmarshal_MultifunctionTransformTableLookup(buffer);
                case 0x5766: return unmarshal_InterpolationTableLookup(buffer);
            }
            throw new IOException("invalid message for 'Lookup_v2' protocol");
        }


        /**
         * Writes the empty body that unmarshal_ServiceDiscovery accepts, where readLength must
         * return zero.
         */
        static void marshal(ByteBuffer output, ServiceDiscovery request) throws IOException {
            output.put((byte)0x51);
            output.put((byte)0x00);
        }


        /**
         * The field id after 0x12, 0x93 0x1c, must match case (short)0x931c in
         * unmarshal_DeviceNameLookup.
         */
        static void marshal(ByteBuffer output, DeviceNameLookup request) throws IOException {
            output.put((byte)0x51);
            output.put((byte)0x02);
            output.put((byte)0x12);
            output.put((byte)0x93);
            output.put((byte)0x1c);
            marshal(output, request.name);
        }


        /**
         * The field id after 0x12, 0x82 0xdd, must match case (short)0x82dd in
         * unmarshal_DeviceIndexLookup.
         */
        static void marshal(ByteBuffer output, DeviceIndexLookup request) throws IOException {
            output.put((byte)0x51);
            output.put((byte)0x02);
            output.put((byte)0x12);
            output.put((byte)0x82);
            output.put((byte)0xdd);
            marshal(output, request.di);
        }


        static void marshal(ByteBuffer output, EpicsMap request) throws IOException {
            // The length counts 2 per field present, the same step the decoders add to fld. Node
            // alone gives 2; with a prop it gives 4.
            short length = 2;
            if (request.prop != null)
                length += 2;
            // The length must be written before the fields because the decoder reads it first to
            // know when to stop.
            writeLength(output, 80, length);
            // The field id 0x53 0x69 matches case 0x5369 in unmarshal_EpicsMap.
            output.put((byte)0x12);
            output.put((byte)0x53);
            output.put((byte)0x69);
            marshal(output, request.node);
            if (request.prop != null) {
                // The field id 0xb8 0xab matches case (short)0xb8ab in unmarshal_EpicsMap.
                output.put((byte)0x12);
                output.put((byte)0xb8);
                output.put((byte)0xab);
                marshal(output, request.prop);
            }
        }


        /**
         * The field id after 0x12, 0x22 0x64, must match case 0x2264 in unmarshal_NodeNameLookup.
         */
        static void marshal(ByteBuffer output, NodeNameLookup request) throws IOException {
            output.put((byte)0x51);
            output.put((byte)0x02);
            output.put((byte)0x12);
            output.put((byte)0x22);
            output.put((byte)0x64);
            marshal(output, request.nodeNames);
        }


        /**
         * The field id after 0x12, 0x07 0x40, must match case 0x0740 in unmarshal_NodeValueLookup.
         */
        static void marshal(ByteBuffer output, NodeValueLookup request) throws IOException {
            output.put((byte)0x51);
            output.put((byte)0x02);
            output.put((byte)0x12);
            output.put((byte)0x07);
            output.put((byte)0x40);
            marshal(output, request.nodeValues);
        }


        static void marshal(ByteBuffer output, InterpolationTableLookup request) throws IOException {
            // A null tableNumber gives length 0 and no fields, which the decoder accepts because
            // this field is optional.
            short length = 0;
            if (request.tableNumber != null)
                length += 2;
            writeLength(output, 80, length);
            if (request.tableNumber != null) {
                // InterpolationTableLookup and MultifunctionTransformTableLookup use the same
                // field id, 0x21c3; only the message id in the header tells them apart.
                output.put((byte)0x12);
                output.put((byte)0x21);
                output.put((byte)0xc3);
                marshal(output, request.tableNumber.shortValue());
            }
        }


        static void marshal(ByteBuffer output, MultifunctionTransformTableLookup request) throws IOException {
            short length = 0;
            if (request.tableNumber != null)
                length += 2;
            writeLength(output, 80, length);
            if (request.tableNumber != null) {
                output.put((byte)0x12);
                output.put((byte)0x21);
                output.put((byte)0xc3);
                marshal(output, request.tableNumber.shortValue());
            }
        }


        /**
         * Any nonzero length is rejected, since this message has no fields.
         */
        static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer input) throws IOException {
            if (readLength(input, 80) != 0x0)
                throw new IOException("invalid message length");
            return new ServiceDiscovery();
        }


        static DeviceNameLookup unmarshal_DeviceNameLookup(ByteBuffer input) throws IOException {
            // fld counts 2 per decoded field, matching how the encoders compute the length, so the
            // loop stops once len is reached.
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            // Each bit records that a required field was seen; the check after the loop needs
            // every required bit set.
            BitSet bits = new BitSet(1);
            DeviceNameLookup msg = new DeviceNameLookup();
            // A repeated field overwrites the earlier value and still adds to fld, so the loop can
            // end before all bytes of a longer message are read.
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    case (short)0x931c:
                        bits.set(0);
                        msg.name = unmarshal_string(input);
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            // A zero length skips the loop, leaves the bit clear and ends up here, so an empty
            // body is rejected.
            if (bits.cardinality() != 1)
                throw new IOException("missing required field(s)");
            return msg;
        }


        static DeviceIndexLookup unmarshal_DeviceIndexLookup(ByteBuffer input) throws IOException {
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            BitSet bits = new BitSet(1);
            DeviceIndexLookup msg = new DeviceIndexLookup();
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    case (short)0x82dd:
                        bits.set(0);
                        msg.di = unmarshal_int32(input);
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            if (bits.cardinality() != 1)
                throw new IOException("missing required field(s)");
            return msg;
        }


        static EpicsMap unmarshal_EpicsMap(ByteBuffer input) throws IOException {
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            BitSet bits = new BitSet(1);
            EpicsMap msg = new EpicsMap();
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    case 0x5369:
                        bits.set(0);
                        // Only node sets a bit; prop is optional and may be absent.
                        msg.node = unmarshal_int16(input);
                        fld += 2;
                        break;
                    case (short)0xb8ab:
                        // The optional prop sets no bit, so its absence passes the cardinality
                        // check below.
                        msg.prop = unmarshal_DeviceProp(input);
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            if (bits.cardinality() != 1)
                throw new IOException("missing required field(s)");
            return msg;
        }


        static NodeNameLookup unmarshal_NodeNameLookup(ByteBuffer input) throws IOException {
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            BitSet bits = new BitSet(1);
            NodeNameLookup msg = new NodeNameLookup();
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    case 0x2264:
                        bits.set(0);
                        // The element count is checked against the bytes left before allocating,
                        // so a corrupted count fails here instead of creating a huge array.
                        int sz1 = readLength(input, 80);
                        if (sz1 < 0 || sz1 > input.remaining())
                            throw new IOException("invalid array size");
                        msg.nodeNames = new String[sz1];
                        for (int i=0; i < sz1; i++)
                            msg.nodeNames[i] = unmarshal_string(input);
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            if (bits.cardinality() != 1)
                throw new IOException("missing required field(s)");
            return msg;
        }


        static NodeValueLookup unmarshal_NodeValueLookup(ByteBuffer input) throws IOException {
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            BitSet bits = new BitSet(1);
            NodeValueLookup msg = new NodeValueLookup();
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    case 0x0740:
                        bits.set(0);
                        // Same bound as for nodeNames: the count may not exceed the remaining
                        // bytes.
                        int sz2 = readLength(input, 80);
                        if (sz2 < 0 || sz2 > input.remaining())
                            throw new IOException("invalid array size");
                        msg.nodeValues = new short[sz2];
                        for (int i=0; i < sz2; i++)
                            msg.nodeValues[i] = unmarshal_int16(input);
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            if (bits.cardinality() != 1)
                throw new IOException("missing required field(s)");
            return msg;
        }


        /**
         * Has no required fields and no BitSet, so an empty body is valid and tableNumber keeps
         * whatever the constructor set.
         */
        static InterpolationTableLookup unmarshal_InterpolationTableLookup (ByteBuffer input) throws IOException {
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            InterpolationTableLookup msg = new InterpolationTableLookup();
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    // Same field id as in unmarshal_MultifunctionTransformTableLookup; the message
                    // id already chose which decoder runs.
                    case 0x21c3:
                        msg.tableNumber = new Short(unmarshal_int16(input));
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            return msg;
        }


        /**
         * Same layout as unmarshal_InterpolationTableLookup; the two differ only in message id and
         * result type.
         */
        static MultifunctionTransformTableLookup unmarshal_MultifunctionTransformTableLookup(ByteBuffer input) throws IOException {
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            MultifunctionTransformTableLookup msg = new MultifunctionTransformTableLookup();
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    case 0x21c3:
                        msg.tableNumber = new Short(unmarshal_int16(input));
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            return msg;
        }

  
  
    /**
     * the interpolation table lookup request
     */
    public static class InterpolationTableLookup extends Request
    {
      static final long serialVersionUID = 1L;
      
      /**
       * the number of the interpolation table (optional)
       */
      public Short tableNumber;
      
      
      /**
       * Double dispatch: hands this request to the Receiver overload for InterpolationTableLookup.
       */
      public void deliverTo(Request.Receiver requestReceiver)
      {
        requestReceiver.handle(this);
      }

      @Override
      void marshal(DataOutputStream stream) throws IOException
      {
        // Request header: 'Q' followed by a count of 3 entries, which are the protocol id, the
        // message id and the body. Reply.unmarshal checks for the same count of 3. This method and
        // _marshal must write identical bytes.
        stream.writeByte('Q'); //0x51
        stream.writeByte(3);
        stream.writeByte(20);
          // Bytes 0x6a, 0xfe, 0x57, 0x61 form the int32 0x6afe5761 = 1795053409, the protocol id
          // that Reply.unmarshal requires.
          stream.writeByte('j'); //0x6a         
          stream.writeByte(-2); //0xfe
          stream.writeByte('W'); //0x57
          stream.writeByte('a'); //0x61
          stream.writeByte(18); //0x12
          // 'W', 'f' form the int16 0x5766 = 22374, this request's message id.
          stream.writeByte('W'); //0x57
          stream.writeByte('f'); //0x66
        marshal(stream, this); 
      }

      @Override
      void _marshal(java.nio.ByteBuffer buffer) throws IOException
      {
        buffer.put((byte)'Q'); //0x51
        buffer.put((byte)3);
        buffer.put((byte)20);
          buffer.put((byte)'j'); //0x6a         
          buffer.put((byte)-2); //0xfe
          buffer.put((byte)'W'); //0x57
          buffer.put((byte)'a'); //0x61
          buffer.put((byte)18); //0x12
          buffer.put((byte)'W'); //0x57
          buffer.put((byte)'f'); //0x66
        marshal(buffer, this); 
      }

      @Override
      public boolean equals(Object object)
      {
        // Uses instanceof, so an object of the other lookup class is never equal, even with the
        // same tableNumber.
        if (object instanceof Request.InterpolationTableLookup)
        {
          Request.InterpolationTableLookup ref = (Request.InterpolationTableLookup)object;
          
          return Lookup_v2.equals(this.tableNumber, ref.tableNumber);
        }
        
        return false; 
      }

      @Override
      public int hashCode()
      {
        // A null tableNumber hashes to 0.
        return (this.tableNumber != null ? this.tableNumber.hashCode() : 0);
      }
      
      @Override
      public String toString()
      {
        StringBuilder sb = new StringBuilder();
        
        sb.append("request InterpolationTableLookup {\n");
        sb.append("    optional int16 tableNumber = ");
        sb.append(this.tableNumber);
        sb.append(";\n");
        sb.append("}\n");
        
        return sb.toString();
      }
     
    }

  //  InterpolationTableLookup

    
    /**
     * the multifunction transform lookup request
     */
    public static class MultifunctionTransformTableLookup extends Request
    {
      static final long serialVersionUID = 1L;
      
      /**
       * the number of the multifunction transform table (optional)
       */
      public Short tableNumber;
      
      
      /**
       * Double dispatch: hands this request to the Receiver overload for
       * MultifunctionTransformTableLookup.
       */
      public void deliverTo(Request.Receiver requestReceiver)
      {
        requestReceiver.handle(this);
      }

      @Override
      void marshal(DataOutputStream stream) throws IOException
      {
        stream.writeByte('Q'); //0x51
        stream.writeByte(3);
        stream.writeByte(20);
          // Same protocol id bytes as InterpolationTableLookup. Only the two-byte message id that
          // follows tells the two requests apart.
          stream.writeByte('j'); //0x6a         
          stream.writeByte(-2); //0xfe
          stream.writeByte('W'); //0x57
          stream.writeByte('a'); //0x61
          stream.writeByte(18); //0x12
          // '7', 0xe4 form the int16 0x37e4 = 14308, this request's message id. It must stay
          // distinct from 22374.
          stream.writeByte('7'); //0x37
          stream.writeByte(-28); //0xe4
        marshal(stream, this); 
      }

      @Override
      void _marshal(java.nio.ByteBuffer buffer) throws IOException
      {
        buffer.put((byte)'Q'); //0x51
        buffer.put((byte)3);
        buffer.put((byte)20);
          buffer.put((byte)'j'); //0x6a         
          buffer.put((byte)-2); //0xfe
          buffer.put((byte)'W'); //0x57
          buffer.put((byte)'a'); //0x61
          buffer.put((byte)18); //0x12
          buffer.put((byte)'7'); //0x37
          buffer.put((byte)-28); //0xe4
        marshal(buffer, this); 
      }

      @Override
      public boolean equals(Object object)
      {
        if (object instanceof Request.MultifunctionTransformTableLookup)
        {
          Request.MultifunctionTransformTableLookup ref = (Request.MultifunctionTransformTableLookup)object;
          
          return Lookup_v2.equals(this.tableNumber, ref.tableNumber);
        }
        
        return false; 
      }

      @Override
      public int hashCode()
      {
        return (this.tableNumber != null ? this.tableNumber.hashCode() : 0);
      }
      
      @Override
      public String toString()
      {
        StringBuilder sb = new StringBuilder();
        
        sb.append("request MultifunctionTransformTableLookup {\n");
        sb.append("    optional int16 tableNumber = ");
        sb.append(this.tableNumber);
        sb.append(";\n");
        sb.append("}\n");
        
        return sb.toString();
      }
     
    }
}


    /**
     * All six fields are required. Each field sets its own bit index, and the count must reach 6.
     */
    static MultifunctionTransformValue unmarshal_MultifunctionTransformValue(ByteBuffer buffer) throws IOException {

        int length = readLength(buffer, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");

        BitSet xValues = new BitSet(6);

        MultifunctionTransformValue result = new MultifunctionTransformValue();
        for (int i = 0; i < length; i += 2) {

            int tag1 = unmarshal_int16(buffer);
            switch (tag1) {

                case (short)0xc6b5:
                    xValues.set(5, true);
                    {
                        int length2 = readLength(buffer, 0x50);
                        if (length2 < 0)
                            throw new IOException("invalid array size");
                        // Each double takes 9 bytes, the 0x28 tag plus 8 bits bytes. A count above
                        // remaining / 9 cannot be satisfied, so it is rejected before allocating.
                        // With 90 bytes left, at most 10 coefficients are allowed.
                        if (length2 > buffer.remaining() / 9)
                            throw new BufferUnderflowException();

                        result.coefficients = new double[length2];
                        for (int n = 0; n < length2; ++n) {
                            result.coefficients[n] = unmarshal_double(buffer);
                        }
                    }

                    break;

                case (short)0xe13c:
                    xValues.set(4, true);
                    result.commonFinal = unmarshal_double(buffer);
                    break;

                case (short)0xed8d:
                    xValues.set(3, true);
                    result.commonInitial = unmarshal_double(buffer);
                    break;

                case (short)0x9b02:
                    xValues.set(1, true);
                    result.primaryInitial = unmarshal_double(buffer);
                    break;

                case (short)0x8866:
                    xValues.set(2, true);
                    result.primaryFinal = unmarshal_double(buffer);
                    break;

                case (short)0x216c:
                    xValues.set(0, true);
                    result.commonTransform = unmarshal_int32(buffer);
                    break;

                default:
                    throw new IOException("unknown field in message");
            }
        }

        // A repeated field leaves some other bit unset, so duplicates also fail here.
        if (xValues.cardinality() != 6)
            throw new IOException("missing required field(s)");

        return result;
    }


    /**
     * The array layout is a 0x50 count header followed by each element. v must not be null.
     */
    static void marshal(ByteBuffer buffer, short[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (short e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }


    static void marshal(ByteBuffer buffer, double[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (double e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }


    static void marshal(ByteBuffer buffer, String[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (String e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }


    static void marshal(ByteBuffer buffer, EnumString[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (EnumString e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }


    static void marshal(ByteBuffer buffer, ControlAttribute[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (ControlAttribute e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }


    static void marshal(ByteBuffer buffer, StatusAttribute[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (StatusAttribute e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }


    static void marshal(ByteBuffer buffer, BitText[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (BitText e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }


    static void marshal(ByteBuffer buffer, DigitalAlarmText[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (DigitalAlarmText e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }


    static void marshal(ByteBuffer buffer, EpicsEntry[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (EpicsEntry e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }


    static void marshal(ByteBuffer buffer, NodeInfo[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (NodeInfo e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }


    static void marshal(ByteBuffer buffer, InterpolationValue[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (InterpolationValue e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }


    static void marshal(ByteBuffer buffer, MultifunctionTransformValue[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (MultifunctionTransformValue e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }


    /**
     * Subclasses write their own header and body after the SDD prefix written by
     * marshal(ByteBuffer).
     */
    abstract void _marshal(ByteBuffer buffer) throws IOException;


    // The tag byte carries the type in its high nibble and the byte count in its low nibble.
    static final void writeInt(ByteBuffer buffer, int tag, long v) throws IOException {

            // This uses the smallest signed width, from 1 to 8 bytes, that holds v. For example,
            // -200 falls outside one byte, so it is written as 0x12 0xff 0x38.
            if ((v >= -(1L << 7)) && (v < (1L << 7))) {

                buffer.put((byte)((tag & 0xf0) + 1));
                buffer.put((byte)v);

            } else if ((v >= -(1L << 15)) && (v < (1L << 15))) {

                buffer.put((byte)((tag & 0xf0) + 2));
                buffer.putShort((short)v);

            } else if ((v >= -(1L << 23)) && (v < (1L << 23))) {

                // Three bytes are written as the high byte, then the low 16 bits. 100000 becomes
                // 0x13 0x01 0x86 0xa0.
                buffer.put((byte)((tag & 0xf0) + 3));
                buffer.put((byte)(v >> 16));
                buffer.putShort((short)v);


            } else if ((v >= -(1L << 31)) && (v < (1L << 31))) {

                buffer.put((byte)((tag & 0xf0) + 4));
                buffer.putInt((int)v);


            } else if ((v >= -(1L << 39)) && (v < (1L << 39))) {

                buffer.put((byte)((tag & 0xf0) + 5));
                buffer.put((byte)(v >> 32));
                buffer.putInt((int)v);


            } else if ((v >= -(1L << 47)) && (v < (1L << 47))) {

                buffer.put((byte)((tag & 0xf0) + 6));
                buffer.put((byte)(v >> 40));
                buffer.put((byte)(v >> 32));
                buffer.putInt((int)v);


            } else if ((v >= -(1L << 55)) && (v < (1L << 55))) {

                buffer.put((byte)((tag & 0xf0) + 7));
                buffer.put((byte)(v >> 48));
                buffer.put((byte)(v >> 40));
                buffer.put((byte)(v >> 32));
                buffer.putInt((int)v);


            } else {

                // Values outside the signed 56-bit range take the full 8 bytes.
                buffer.put((byte)((tag & 0xf0) + 8));
                buffer.putLong(v);
            }
    }


    static final long readInt(ByteBuffer buffer, int tag) throws IOException {

        long v;

        byte ib = buffer.get();
        int len = ib & 0x0f;

        // The high nibble must match the expected type. The low nibble is the value byte count and
        // must be 1 to 8.
        if ((ib & 0xf0) != (tag & 0xf0) || len <= 0 || len > 8)
            throw new IOException("invalid integer tag for protocol");

        // The first byte is sign-extended and the rest are taken unsigned. Bytes 0xff 0x38 give
        // (-1 << 8) + 0x38 = -200.
        v = buffer.get();
        for (int n = 1; n < len; ++n) {

            v = (v << 8) + (buffer.get() & 255);
        }

        return v;
    }


    static final int readLength(ByteBuffer buffer, int tag) throws IOException {

        long v = readInt(buffer, tag);
        // A length must be non-negative and fit in an int; anything else is rejected rather than
        // truncated.
        if (v < 0 || v > Integer.MAX_VALUE)
            throw new IOException("invalid length value for protocol");

        return (int)v;
    }


    static void writeLength(ByteBuffer buffer, int tag, int length) throws IOException {

        // Negative lengths are rejected before anything is written to the buffer.
        if (length < 0)
            throw new IOException("invalid length value for protocol");

        writeInt(buffer, tag, length);
    }


    /**
     * Marshal a protocol instance.
     *
     * @param data output buffer for marshalled data
     */
    public ByteBuffer marshal(ByteBuffer data) throws IOException {

        // The 'SDD' magic and version byte 2 are the same prefix that Request.unmarshal checks.
        // The same buffer is returned with its position advanced, so callers flip it before
        // reading.
        data.put((byte)'S');
        data.put((byte)'D');
        data.put((byte)'D');
        data.put((byte)0x02);

        _marshal(data);

        return data;
    }


    static void marshal(ByteBuffer buffer, boolean v) throws IOException {

        // A bool is a single byte with no length nibble: 'q' for true, 'p' for false.
        buffer.put(v ? (byte)'q' : (byte)'p');
    }


    static void marshal(ByteBuffer buffer, short v) throws IOException {

        // short, int and long share the int tag 0x10, and the width depends on the value, not the
        // type. The reader's range check decides whether the value fits.
        writeInt(buffer, 0x10, v);
    }


    static void marshal(ByteBuffer buffer, int v) throws IOException {

        writeInt(buffer, 0x10, v);
    }


    static void marshal(ByteBuffer buffer, long v) throws IOException {

        writeInt(buffer, 0x10, v);
    }


    static void marshal(ByteBuffer buffer, double v) throws IOException {

        // A double is always 9 bytes. doubleToLongBits maps every NaN to one canonical bit
        // pattern.
        buffer.put((byte)0x28);
        buffer.putLong(Double.doubleToLongBits(v));
    }


    static void marshal(ByteBuffer buffer, byte[] v) throws IOException {

        writeLength(buffer, 0x30, v.length);
        buffer.put(v);
    }


    static void marshal(ByteBuffer buffer, String v) throws IOException {

        ByteBuffer b = charSet.encode(v);

        // remaining() on the encoded buffer is the byte count, which is written as the length
        // before the bytes.
        writeLength(buffer, 0x40, b.remaining());
        buffer.put(b);
    }


    static boolean unmarshal_bool(ByteBuffer buffer) throws IOException {

        byte b = buffer.get();

        if (b == (byte)'p')
            return false;
        else if (b == (byte)'q')
            return true;
        else
            throw new IOException("invalid bool value in message");
    }


    static short unmarshal_int16(ByteBuffer buffer) throws IOException {

        short v;
        long t = readInt(buffer, 0x10);

        // Out-of-range values are rejected rather than truncated. The same applies to
        // unmarshal_int32.
        if (t >= Short.MIN_VALUE && t <= Short.MAX_VALUE)
            v = (short)t;
        else
            throw new IOException("int16 value out of range");

        return v;
    }


    static int unmarshal_int32(ByteBuffer buffer) throws IOException {

        int v;
        long t = readInt(buffer, 0x10);

        if (t >= Integer.MIN_VALUE && t <= Integer.MAX_VALUE)
            v = (int)t;
        else
            throw new IOException("int32 value out of range");

        return v;
    }


    static long unmarshal_int64(ByteBuffer buffer) throws IOException {

        return readInt(buffer, 0x10);
    }


    static double unmarshal_double(ByteBuffer buffer) throws IOException {

        if (buffer.get() != (byte)0x28)
            throw new IOException("expecting tag for double");

        return Double.longBitsToDouble(buffer.getLong());
    }


    static byte[] unmarshal_binary(ByteBuffer buffer) throws IOException {

        int length = readLength(buffer, 0x30);
        // The length is checked against the bytes left before allocating, so an inflated length
        // cannot force a large array.
        if (length > buffer.remaining())
            throw new BufferUnderflowException();

        byte v[] = new byte[length];
        buffer.get(v);

        return v;
    }


    static String unmarshal_string(ByteBuffer buffer) throws IOException {

        int length = readLength(buffer, 0x40);
        // The length is checked against the bytes left before allocating, as in unmarshal_binary.
        if (length > buffer.remaining())
            throw new BufferUnderflowException();

        byte v[] = new byte[length];
        buffer.get(v);

        // Decoding maps each byte to one char, so the result has exactly length chars.
        return charSet.decode(ByteBuffer.wrap(v)).toString();
    }


    /**
     * This returns 2, 3, 4 or 5 for v up to 255, 65535, 16777215 or beyond. Negative v returns 2.
     */
    static int encodedVariableLength(int v) {

        if (v > 255) {

            if (v > 65535) {

                if (v > 16777215) {

                    return 5;

                } else {

                    return 4;

                }

            } else {

                return 3;

            }

        } else {

            return 2;
        }
    }


    /**
     * This is null-safe: null equals only null, and otherwise a's equals decides.
     */
    static boolean equals(Object a, Object b) {

        if (a == null && b == null) {

            return true;

        } else if (a != null) {

            return a.equals(b);

        } else {

            return false;
        }
    }


    static boolean equals(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }


    static boolean equals(Object[] a, Object[] b) {
        return java.util.Arrays.equals(a, b);
    }


    /**
     * This compares the arrays content by content, element by element. A null outer array equals
     * only null.
     */
    static boolean equals(byte[][] a, byte[][] b) {

        if (a == null && b == null) {

            return true;

        } else if (a == null || b == null){

            return false;
        }

        if (a.length != b.length)
            return false;

        for (int i = 0; i < a.length; ++i) {

            if (!java.util.Arrays.equals(a[i], b[i]))
                return false;
        }

        return true;
    }

  //  Request
  
  
  
  
  
  /**
   * a reply to a request
   *
   * Base of all reply messages. Each subclass writes the same eight leading bytes, then two
   * bytes of its own, before handing its fields to Lookup_v2.marshal.
   */
  public static abstract class Reply extends Lookup_v2
  {
    
    
    /**
     * Reads the "SDD" prefix, version byte 2, a 3-entry header, the protocol id and then the
     * message id. Any mismatch throws IOException and no reply is returned.
     */
    public static Reply unmarshal(InputStream inputStream) throws IOException
    {
      DataInputStream stream = new DataInputStream(inputStream);
      
      byte[] buf = new byte[3];
      
      // A short read, including end of stream (-1), is reported as a format error.
      if (stream.read(buf) != buf.length)
      {
        throw new IOException("invalid SDD message format");
      }
      
      if (!(new String(buf)).equals("SDD"))
      {
        throw new IOException("invalid SDD message format");
      }
      
      if (stream.readByte() != 2)
      {
        throw new IOException("invalid SDD version number");
      }
      
      // The 3 entries are the protocol id, the message id and the reply body.
      if (readLength(stream, 'P') != 3)
      {
        throw new IOException("invalid start of message for the 'Lookup_v2' protocol");
      }
      
      if (unmarshal_int32(stream) != 1795053409)
      {
        throw new IOException("unknown protocol");
      }
        
      // The message id selects the body decoder. Keep this switch in step with the one in the
      // ByteBuffer overload; an id missing from either makes that reply unreadable through that
      // path.
      switch(unmarshal_int16(stream))
      {
        
        
        case 15064:
          return unmarshal_NodeLookupResponse(stream);
          
        case -2371:
          return unmarshal_EpicsMapInfo(stream);
          
        case -12930:
          return unmarshal_ServiceDiscovery(stream);
          
        case 9192:
          return unmarshal_DeviceLookup(stream);
          
        case 23922:
          return unmarshal_InterpolationTableResponse(stream);
          
        case -10043:
          return unmarshal_MultifunctionTransformTableResponse(stream);
          
          
        default:
          throw new IOException("invalid message for 'Lookup_v2' protocol");
      }
    }

    static void marshal(DataOutputStream stream, ServiceDiscovery e) throws IOException
    {
      stream.writeByte('Q'); //0x51
      stream.writeByte(4);
      // Each field is written as byte 18, a two-byte field id, then the value. 0x1e, 0xb3 is field
      // id 7859 (load) and 0x11, 0xaf is 4527 (serviceLocation), the ids
      // unmarshal_ServiceDiscovery switches on. The count 4 is two per field.
      stream.writeByte(18);
        stream.writeByte(30); //0x1e         
        stream.writeByte(-77); //0xb3
        marshal(stream, e.load); 
      stream.writeByte(18);
        stream.writeByte(17); //0x11         
        stream.writeByte(-81); //0xaf
        marshal(stream, e.serviceLocation); 
    }

    static void marshal(DataOutputStream stream, DeviceLookup e) throws IOException
    {
      // info is optional, so the count is computed: 0 when info is null, 2 when present. Readers
      // step by 2, so the count must stay twice the number of fields written.
      int length = 0;
      
      if (e.info != null)
      {
        length += 2;
      }
      
      writeLength(stream, 'P', length);
      
      if (e.info != null)
      {
        stream.writeByte(18);
          // 0xb6b9 read as a signed int16 is -18759, the id unmarshal_DeviceLookup matches.
          stream.writeByte(-74); //0xb6         
          stream.writeByte(-71); //0xb9
          marshal(stream, e.info); 
      }
    }

    static void marshal(DataOutputStream stream, EpicsMapInfo e) throws IOException
    {
      stream.writeByte('Q'); //0x51
      stream.writeByte(2);
      stream.writeByte(18);
        // 0xbfc7 read as a signed int16 is -16441, the id unmarshal_EpicsMapInfo matches.
        stream.writeByte(-65); //0xbf         
        stream.writeByte(-57); //0xc7
        marshal(stream, e.entry); 
    }

    static void marshal(DataOutputStream stream, NodeLookupResponse e) throws IOException
    {
      stream.writeByte('Q'); //0x51
      stream.writeByte(2);
      stream.writeByte(18);
        // 0x1cc3 = 7363, the id unmarshal_NodeLookupResponse matches.
        stream.writeByte(28); //0x1c         
        stream.writeByte(-61); //0xc3
        marshal(stream, e.nodeInfo); 
    }

    static void marshal(DataOutputStream stream, InterpolationTableResponse e) throws IOException
    {
      stream.writeByte('Q'); //0x51
      stream.writeByte(4);
      // Field ids 0x21c3 = 8643 (tableNumber) and 0xc7ee = -14354 (values).
      // MultifunctionTransformTableResponse uses the same ids, so the two bodies differ only by
      // the message id placed ahead of them.
      stream.writeByte(18);
        stream.writeByte(33); //0x21         
        stream.writeByte(-61); //0xc3
        marshal(stream, e.tableNumber); 
      stream.writeByte(18);
        stream.writeByte(-57); //0xc7         
        stream.writeByte(-18); //0xee
        marshal(stream, e.values); 
    }

    static void marshal(DataOutputStream stream, MultifunctionTransformTableResponse e) throws IOException
    {
      stream.writeByte('Q'); //0x51
      stream.writeByte(4);
      stream.writeByte(18);
        stream.writeByte(33); //0x21         
        stream.writeByte(-61); //0xc3
        marshal(stream, e.tableNumber); 
      stream.writeByte(18);
        stream.writeByte(-57); //0xc7         
        stream.writeByte(-18); //0xee
        marshal(stream, e.values); 
    }

    static EpicsMapInfo unmarshal_EpicsMapInfo(DataInputStream stream) throws IOException
    {
      // The count is two per field, and each loop pass reads one field id and its value. Fields
      // may therefore arrive in any order.
      int lastIndex = readLength(stream, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      // One bit per required field. A repeated field sets the same bit again, so a duplicate
      // cannot stand in for a missing field; the later value replaces the earlier one.
      BitSet bitset = new BitSet(1);
      EpicsMapInfo result = new EpicsMapInfo();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(stream))
        {
              
          case -16441:
            bitset.set(0);
            
            int lastIndex1 = readLength(stream, 'P');
            
            if (lastIndex1 < 0)
            {
              throw new IOException("invalid array size");
            }
        
            // A stream offers no byte count to check lastIndex1 against, so entries go into a list
            // that grows only as they are actually read.
            ArrayList<EpicsEntry> entries = new ArrayList<EpicsEntry>();
            
            for(int i2 = 0; i2 < lastIndex1; i2++)
            {
              entries.add(unmarshal_EpicsEntry(stream));
              
            }  // (i2 = 0; i2 < lastIndex1; i2++)
            
            result.entry = entries.toArray(new EpicsEntry[entries.size()]);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      // Rejects a body that lacks entry, including an empty body with count 0.
      if (bitset.cardinality() != 1)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream stream) throws IOException
    {
      int lastIndex = readLength(stream, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      // Bit 0 tracks load and bit 1 tracks serviceLocation; both are required.
      BitSet bitset = new BitSet(2);
      ServiceDiscovery result = new ServiceDiscovery();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(stream))
        {
              
          case 4527:
            bitset.set(1);
            
            result.serviceLocation = unmarshal_string(stream);
            
            break;
              
          case 7859:
            bitset.set(0);
            
            result.load = unmarshal_int16(stream);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 2)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    static DeviceLookup unmarshal_DeviceLookup(DataInputStream stream) throws IOException
    {
      int lastIndex = readLength(stream, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      DeviceLookup result = new DeviceLookup();
        
      // info is optional, so no BitSet is kept. A count of 0 leaves info null, and a repeated
      // field keeps the last value.
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(stream))
        {
                
          case -18759:
            
            result.info = unmarshal_DeviceInfo(stream);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      return result;
    }

    static NodeLookupResponse unmarshal_NodeLookupResponse(DataInputStream stream) throws IOException
    {
      int lastIndex = readLength(stream, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      BitSet bitset = new BitSet(1);
      NodeLookupResponse result = new NodeLookupResponse();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(stream))
        {
              
          case 7363:
            bitset.set(0);
            
            int lastIndex1 = readLength(stream, 'P');
            
            if (lastIndex1 < 0)
            {
              throw new IOException("invalid array size");
            }
        
            ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
            
            for(int i2 = 0; i2 < lastIndex1; i2++)
            {
              nodes.add(unmarshal_NodeInfo(stream));
              
            }  // (i2 = 0; i2 < lastIndex1; i2++)
            
            result.nodeInfo = nodes.toArray(new NodeInfo[nodes.size()]);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 1)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    static InterpolationTableResponse unmarshal_InterpolationTableResponse(DataInputStream stream) throws IOException
    {
      int lastIndex = readLength(stream, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      // Bit 0 tracks tableNumber and bit 1 tracks values; both are required.
      BitSet bitset = new BitSet(2);
      InterpolationTableResponse result = new InterpolationTableResponse();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(stream))
        {
              
          case 8643:
            bitset.set(0);
            
            result.tableNumber = unmarshal_int16(stream);
            
            break;
              
          case -14354:
            bitset.set(1);
            
            int lastIndex1 = readLength(stream, 'P');
            
            if (lastIndex1 < 0)
            {
              throw new IOException("invalid array size");
            }
        
            ArrayList<InterpolationValue> interpolationValues = new ArrayList<InterpolationValue>();
            
            for(int i2 = 0; i2 < lastIndex1; i2++)
            {
              interpolationValues.add(unmarshal_InterpolationValue(stream));
              
            }  // (i2 = 0; i2 < lastIndex1; i2++)
            
            result.values = interpolationValues.toArray(new InterpolationValue[interpolationValues.size()]);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 2)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    static MultifunctionTransformTableResponse unmarshal_MultifunctionTransformTableResponse(DataInputStream stream) throws IOException
    {
      int lastIndex = readLength(stream, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      BitSet bitset = new BitSet(2);
      MultifunctionTransformTableResponse result = new MultifunctionTransformTableResponse();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(stream))
        {
              
          case 8643:
            bitset.set(0);
            
            result.tableNumber = unmarshal_int16(stream);
            
            break;
              
          case -14354:
            bitset.set(1);
            
            int lastIndex1 = readLength(stream, 'P');
            
            if (lastIndex1 < 0)
            {
              throw new IOException("invalid array size");
            }
        
            ArrayList<MultifunctionTransformValue> transformValues = new ArrayList<MultifunctionTransformValue>();
            
            for(int i2 = 0; i2 < lastIndex1; i2++)
            {
              transformValues.add(unmarshal_MultifunctionTransformValue(stream));
              
            }  // (i2 = 0; i2 < lastIndex1; i2++)
            
            result.values = transformValues.toArray(new MultifunctionTransformValue[transformValues.size()]);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 2)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }
    
    /**
     * Same checks as the stream overload. Reads start at the buffer's position and advance it.
     */
    public static Reply unmarshal(ByteBuffer _buffer) throws IOException
    {
      byte[] buf = new byte[3];
      
      // If fewer than three bytes remain, get throws BufferUnderflowException, not IOException.
      _buffer.get(buf);
      
      if (!(new String(buf)).equals("SDD"))
      {
        throw new IOException("invalid SDD message format");
      }
      
      if (_buffer.get() != 2)
      {
        throw new IOException("invalid SDD version number");
      }
      
      if (readLength(_buffer, 'P') != 3)
      {
        throw new IOException("invalid start of message for the 'Lookup_v2' protocol");
      }
      
      if (unmarshal_int32(_buffer) != 1795053409)
      {
        throw new IOException("unknown protocol");
      }
        
      switch(unmarshal_int16(_buffer))
      {
        
        
        case 15064:
          return unmarshal_NodeLookupResponse(_buffer);
          
        case -2371:
          return unmarshal_EpicsMapInfo(_buffer);
          
        case -12930:
          return unmarshal_ServiceDiscovery(_buffer);
          
        case 9192:
          return unmarshal_DeviceLookup(_buffer);
          
        case 23922:
          return unmarshal_InterpolationTableResponse(_buffer);
          
        case -10043:
          return unmarshal_MultifunctionTransformTableResponse(_buffer);
          
          
        default:
          throw new IOException("invalid message for 'Lookup_v2' protocol");
      }
    }

    /**
     * Must produce the same bytes as the DataOutputStream overload. The buffer needs room for the
     * whole message, or put throws BufferOverflowException.
     */
    static void marshal(java.nio.ByteBuffer buffer, ServiceDiscovery e) throws IOException
    {
      buffer.put((byte)'Q'); //0x51
      buffer.put((byte)4);
      buffer.put((byte)18);
        buffer.put((byte)30); //0x1e         
        buffer.put((byte)-77); //0xb3
        marshal(buffer, e.load); 
      buffer.put((byte)18);
        buffer.put((byte)17); //0x11         
        buffer.put((byte)-81); //0xaf
        marshal(buffer, e.serviceLocation); 
    }

    /**
     * Same optional-field count rule as the DataOutputStream overload: 0 without info, 2 with it.
     */
    static void marshal(java.nio.ByteBuffer buffer, DeviceLookup e) throws IOException
    {
      int length = 0;
      
      if (e.info != null)
      {
        length += 2;
      }
      
      writeLength(buffer, 'P', length);
      
      if (e.info != null)
      {
        buffer.put((byte)18);
          buffer.put((byte)-74); //0xb6         
          buffer.put((byte)-71); //0xb9
          marshal(buffer, e.info); 
      }
    }

    static void marshal(java.nio.ByteBuffer buffer, EpicsMapInfo e) throws IOException
    {
      buffer.put((byte)'Q'); //0x51
      buffer.put((byte)2);
      buffer.put((byte)18);
        buffer.put((byte)-65); //0xbf         
        buffer.put((byte)-57); //0xc7
        marshal(buffer, e.entry); 
    }

    static void marshal(java.nio.ByteBuffer buffer, NodeLookupResponse e) throws IOException
    {
      buffer.put((byte)'Q'); //0x51
      buffer.put((byte)2);
      buffer.put((byte)18);
        buffer.put((byte)28); //0x1c         
        buffer.put((byte)-61); //0xc3
        marshal(buffer, e.nodeInfo); 
    }

    static void marshal(java.nio.ByteBuffer buffer, InterpolationTableResponse e) throws IOException
    {
      buffer.put((byte)'Q'); //0x51
      buffer.put((byte)4);
      buffer.put((byte)18);
        buffer.put((byte)33); //0x21         
        buffer.put((byte)-61); //0xc3
        marshal(buffer, e.tableNumber); 
      buffer.put((byte)18);
        buffer.put((byte)-57); //0xc7         
        buffer.put((byte)-18); //0xee
        marshal(buffer, e.values); 
    }

    static void marshal(java.nio.ByteBuffer buffer, MultifunctionTransformTableResponse e) throws IOException
    {
      buffer.put((byte)'Q'); //0x51
      buffer.put((byte)4);
      buffer.put((byte)18);
        buffer.put((byte)33); //0x21         
        buffer.put((byte)-61); //0xc3
        marshal(buffer, e.tableNumber); 
      buffer.put((byte)18);
        buffer.put((byte)-57); //0xc7         
        buffer.put((byte)-18); //0xee
        marshal(buffer, e.values); 
    }

    static EpicsMapInfo unmarshal_EpicsMapInfo(java.nio.ByteBuffer _buffer) throws IOException
    {
      int lastIndex = readLength(_buffer, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      BitSet bitset = new BitSet(1);
      EpicsMapInfo result = new EpicsMapInfo();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(_buffer))
        {
              
          case -16441:
            bitset.set(0);
            
            int lastIndex1 = readLength(_buffer, 'P');
            
            // A count larger than the bytes left is rejected before the array of that size is
            // allocated. This relies on each entry taking at least one byte.
            if (lastIndex1 < 0 || lastIndex1 > _buffer.remaining())
            {
              throw new IOException("invalid array size");
            }
        
            // Unlike the stream path, the size is known here, so the array is filled in place.
            result.entry = new EpicsEntry[lastIndex1];
            
            for(int i2 = 0; i2 < lastIndex1; i2++)
            {
              result.entry[i2] = unmarshal_EpicsEntry(_buffer);
              
            }  // (i2 = 0; i2 < lastIndex1; i2++)
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 1)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    static ServiceDiscovery unmarshal_ServiceDiscovery(java.nio.ByteBuffer _buffer) throws IOException
    {
      int lastIndex = readLength(_buffer, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      BitSet bitset = new BitSet(2);
      ServiceDiscovery result = new ServiceDiscovery();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(_buffer))
        {
              
          case 4527:
            bitset.set(1);
            
            result.serviceLocation = unmarshal_string(_buffer);
            
            break;
              
          case 7859:
            bitset.set(0);
            
            result.load = unmarshal_int16(_buffer);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 2)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    static DeviceLookup unmarshal_DeviceLookup(java.nio.ByteBuffer _buffer) throws IOException
    {
      int lastIndex = readLength(_buffer, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      DeviceLookup result = new DeviceLookup();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(_buffer))
        {
                
          case -18759:
            
            result.info = unmarshal_DeviceInfo(_buffer);
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      return result;
    }

    static NodeLookupResponse unmarshal_NodeLookupResponse(java.nio.ByteBuffer _buffer) throws IOException
    {
      int lastIndex = readLength(_buffer, 'P');
      
      if (lastIndex < 0)
      {
        throw new IOException("invalid array size");
      }
  
      BitSet bitset = new BitSet(1);
      NodeLookupResponse result = new NodeLookupResponse();
        
      for(int i1 = 0; i1 < lastIndex; i1 += 2)
      {
        switch(unmarshal_int16(_buffer))
        {
              
          case 7363:
            bitset.set(0);
            
            int lastIndex1 = readLength(_buffer, 'P');
            
            // Same pre-allocation bound as in unmarshal_EpicsMapInfo.
            if (lastIndex1 < 0 || lastIndex1 > _buffer.remaining())
            {
              throw new IOException("invalid array size");
            }
        
            result.nodeInfo = new NodeInfo[lastIndex1];
            
            for(int i2 = 0; i2 < lastIndex1; i2++)
            {
              result.nodeInfo[i2] = unmarshal_NodeInfo(_buffer);
              
            }  // (i2 = 0; i2 < lastIndex1; i2++)
            
            break;
              
          default:
            throw new IOException("unknown field in message");
              
        } // switch
        
      } // (i1 = 0; i1 < lastIndex; i1 += 2)
      
      if (bitset.cardinality() != 1)
      {
        throw new IOException("missing required field(s)");
      }
  
      return result;
    }

    
  

        public static class ServiceDiscovery extends Reply {
            public short load = 0;
            public String serviceLocation = "";
            /**
             * Changing this value breaks Java deserialization of ServiceDiscovery instances
             * serialized with the old value.
             */
            final static long serialVersionUID = 30289500L;

            public void deliverTo(Receiver receiver)
            {
                receiver.handle(this);
            }

            /**
             * Must write exactly the bytes _marshal puts, in the same order, so the stream and
             * buffer encodings of one message stay identical.
             */
            void marshal(DataOutputStream s) throws IOException
            {
                s.writeByte(0x51);
                s.writeByte(0x03);
                s.writeByte(0x14);
                s.writeByte(0x6A);
                s.writeByte(0xFE);
                s.writeByte(0x57);
                s.writeByte(0x61);
                s.writeByte(0x12);
                s.writeByte(0xCD);
                s.writeByte(0x7E);
                marshal(s, this);
            }

            /**
             * Buffer counterpart of marshal; any change to the leading bytes here must be made in
             * marshal as well.
             */
            void _marshal(ByteBuffer b) throws IOException
            {
                b.put((byte)0x51);
                b.put((byte)0x03);
                b.put((byte)0x14);
                b.put((byte)0x6A);
                b.put((byte)0xFE);
                b.put((byte)0x57);
                b.put((byte)0x61);
                b.put((byte)0x12);
                b.put((byte)0xCD);
                b.put((byte)0x7E);
                marshal(b, this);
            }

            public boolean equals(Object o_)
            {
                if (o_ instanceof ServiceDiscovery) {
                    ServiceDiscovery o = (ServiceDiscovery) o_;
                    return this.load == o.load && 
                        Lookup_v2.equals(this.serviceLocation, o.serviceLocation);
                }
                return false;
            }

            public int hashCode()
            {
                // Kept in step with equals: the same two fields feed both, so equal replies hash
                // alike.
                return this.load + serviceLocation.hashCode();
            }

            public String toString()
            {
                StringBuilder s = new StringBuilder("reply ServiceDiscovery {\n");
                // The value is quoted only when it is non-null, so a null location prints as a
                // bare null rather than "null" in quotes.
                String q = this.serviceLocation != null? "\"" : "";
                s.append("    int16 load = "); s.append(this.load); s.append(";\n");
                s.append("    string serviceLocation = "); s.append(q); s.append(this.serviceLocation); s.append(q); s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }


        public static class DeviceLookup extends Reply {
            /**
             * Optional field: null is a legal value here, and hashCode maps it to 0.
             */
            public DeviceInfo info = null;
            final static long serialVersionUID = 1;

            public void deliverTo(Receiver receiver)
            {
                receiver.handle(this);
            }

            void marshal(DataOutputStream s) throws IOException
            {
                s.writeByte(0x51);
                s.writeByte(0x03);
                s.writeByte(0x14);
                s.writeByte(0x6A);
                s.writeByte(0xFE);
                s.writeByte(0x57);
                s.writeByte(0x61);
                s.writeByte(0x12);
                s.writeByte(0x23);
                s.writeByte(0xE8);
                marshal(s, this);
            }

            void _marshal(ByteBuffer b) throws IOException
            {
                b.put((byte)0x51);
                b.put((byte)0x03);
                b.put((byte)0x14);
                b.put((byte)0x6A);
                b.put((byte)0xFE);
                b.put((byte)0x57);
                b.put((byte)0x61);
                b.put((byte)0x12);
                b.put((byte)0x23);
                b.put((byte)0xE8);
                marshal(b, this);
            }

            public boolean equals(Object o_)
            {
                if (o_ instanceof DeviceLookup) {
                    DeviceLookup o = (DeviceLookup) o_;
                    return Lookup_v2.equals(this.info, o.info);
                }
                return false;
            }

            public int hashCode()
            {
                // A null info hashes to 0, matching equals, which compares the field through
                // Lookup_v2.equals.
                return info != null ? info.hashCode() : 0;
            }

            public String toString()
            {
                StringBuilder s = new StringBuilder("reply DeviceLookup {\n");
                s.append("    optional DeviceInfo info = "); s.append(this.info); s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }


        public static class EpicsMapInfo extends Reply {
            /**
             * Starts as an empty array rather than null; Arrays.equals and Arrays.hashCode also
             * accept null if it is set later.
             */
            public EpicsEntry entry[] = new EpicsEntry[0];
            final static long serialVersionUID = 2012523169L;

            public void deliverTo(Receiver receiver)
            {
                receiver.handle(this);
            }

            void marshal(DataOutputStream s) throws IOException
            {
                s.writeByte(0x51);
                s.writeByte(0x03);
                s.writeByte(0x14);
                s.writeByte(0x6A);
                s.writeByte(0xFE);
                s.writeByte(0x57);
                s.writeByte(0x61);
                s.writeByte(0x12);
                s.writeByte(0xF6);
                s.writeByte(0xBD);
                marshal(s, this);
            }

            void _marshal(ByteBuffer b) throws IOException
            {
                b.put((byte)0x51);
                b.put((byte)0x03);
                b.put((byte)0x14);
                b.put((byte)0x6A);
                b.put((byte)0xFE);
                b.put((byte)0x57);
                b.put((byte)0x61);
                b.put((byte)0x12);
                b.put((byte)0xF6);
                b.put((byte)0xBD);
                marshal(b, this);
            }

            public boolean equals(Object o_)
            {
                if (o_ instanceof EpicsMapInfo) {
                    EpicsMapInfo o = (EpicsMapInfo) o_;
                    return Arrays.equals(this.entry, o.entry);
                }
                return false;
            }

            public int hashCode()
            {
                return Arrays.hashCode(entry);
            }

            public String toString()
            {
                StringBuilder s = new StringBuilder("reply EpicsMapInfo {\n");
                // Only the array length is printed, not the entries, so output stays short for
                // large replies.
                s.append("    EpicsEntry entry[] = ");
                if (this.entry != null) {
                    s.append("EpicsEntry["); s.append(this.entry.length); s.append("];\n");
                } else {
                    s.append("null;\n");
                }
                s.append("}\n");
                return s.toString();
            }
        }


        public static class NodeLookupResponse extends Reply {
            public NodeInfo nodeInfo[] = new NodeInfo[0];
            final static long serialVersionUID = 1137449025L;

            public void deliverTo(Receiver receiver)
            {
                receiver.handle(this);
            }

            void marshal(DataOutputStream s) throws IOException
            {
                s.writeByte(0x51);
                s.writeByte(0x03);
                s.writeByte(0x14);
                s.writeByte(0x6A);
                s.writeByte(0xFE);
                s.writeByte(0x57);
                s.writeByte(0x61);
                s.writeByte(0x12);
                s.writeByte(0x3A);
                s.writeByte(0xD8);
                marshal(s, this);
            }

            void _marshal(ByteBuffer b) throws IOException
            {
                b.put((byte)0x51);
                b.put((byte)0x03);
                b.put((byte)0x14);
                b.put((byte)0x6A);
                b.put((byte)0xFE);
                b.put((byte)0x57);
                b.put((byte)0x61);
                b.put((byte)0x12);
                b.put((byte)0x3A);
                b.put((byte)0xD8);
                marshal(b, this);
            }

            public boolean equals(Object o_)
            {
                if (o_ instanceof NodeLookupResponse) {
                    NodeLookupResponse o = (NodeLookupResponse) o_;
                    return Arrays.equals(this.nodeInfo, o.nodeInfo);
                }
                return false;
            }

            public int hashCode()
            {
                return Arrays.hashCode(nodeInfo);
            }

            public String toString()
            {
                StringBuilder s = new StringBuilder("reply NodeLookupResponse {\n");
                s.append("    NodeInfo nodeInfo[] = ");
                if (this.nodeInfo != null) {
                    s.append("NodeInfo["); s.append(this.nodeInfo.length); s.append("];\n");
                } else {
                    s.append("null;\n");
                }
                s.append("}\n");
                return s.toString();
            }
        }


        public static class InterpolationTableResponse extends Reply {
            public short tableNumber = 0;
            public InterpolationValue values[] = new InterpolationValue[0];
            final static long serialVersionUID = -1861965895L;

            public void deliverTo(Receiver receiver)
            {
                receiver.handle(this);
            }

            void marshal(DataOutputStream s) throws IOException
            {
                s.writeByte(0x51);
                s.writeByte(0x03);
                s.writeByte(0x14);
                s.writeByte(0x6A);
                s.writeByte(0xFE);
                s.writeByte(0x57);
                s.writeByte(0x61);
                s.writeByte(0x12);
                s.writeByte(0x5D);
                s.writeByte(0x72);
                marshal(s, this);
            }

            void _marshal(ByteBuffer b) throws IOException
            {
                b.put((byte)0x51);
                b.put((byte)0x03);
                b.put((byte)0x14);
                b.put((byte)0x6A);
                b.put((byte)0xFE);
                b.put((byte)0x57);
                b.put((byte)0x61);
                b.put((byte)0x12);
                b.put((byte)0x5D);
                b.put((byte)0x72);
                marshal(b, this);
            }

            public boolean equals(Object o_)
            {
                if (o_ instanceof InterpolationTableResponse) {
                    InterpolationTableResponse o = (InterpolationTableResponse) o_;
                    return this.tableNumber == o.tableNumber && 
                        Arrays.equals(this.values, o.values);
                }
                return false;
            }

            public int hashCode()
            {
                // Sum of the short and the array hash, so it agrees with equals, which compares
                // both fields. For example, table 3 with a null array hashes to 3 + 0 = 3.
                return this.tableNumber + Arrays.hashCode(values);
            }

            public String toString()
            {
                StringBuilder s = new StringBuilder("reply InterpolationTableResponse {\n");
                s.append("    int16 tableNumber = "); s.append(this.tableNumber); s.append(";\n");
                s.append("    InterpolationValue values[] = ");
                if (this.values != null) {
                    s.append("InterpolationValue["); s.append(this.values.length); s.append("];\n");
                } else {
                    s.append("null;\n");
                }
                s.append("}\n");
                return s.toString();
            }
        }


        public static class MultifunctionTransformTableResponse extends Reply {
            public short tableNumber = 0;
            public MultifunctionTransformValue values[] = new MultifunctionTransformValue[0];
            final static long serialVersionUID = -2866318077L;

            public void deliverTo(Receiver receiver)
            {
                receiver.handle(this);
            }

            void marshal(DataOutputStream s) throws IOException
            {
                s.writeByte(0x51);
                s.writeByte(0x03);
                s.writeByte(0x14);
                s.writeByte(0x6A);
                s.writeByte(0xFE);
                s.writeByte(0x57);
                s.writeByte(0x61);
                s.writeByte(0x12);
                s.writeByte(0xD8);
                s.writeByte(0xC5);
                marshal(s, this);
            }

            void _marshal(ByteBuffer b) throws IOException
            {
                b.put((byte)0x51);
                b.put((byte)0x03);
                b.put((byte)0x14);
                b.put((byte)0x6A);
                b.put((byte)0xFE);
                b.put((byte)0x57);
                b.put((byte)0x61);
                b.put((byte)0x12);
                b.put((byte)0xD8);
                b.put((byte)0xC5);
                marshal(b, this);
            }

            public boolean equals(Object o_)
            {
                if (o_ instanceof MultifunctionTransformTableResponse) {
                    MultifunctionTransformTableResponse o = (MultifunctionTransformTableResponse) o_;
                    return this.tableNumber == o.tableNumber && 
                        Arrays.equals(this.values, o.values);
                }
                return false;
            }

            public int hashCode()
            {
                return this.tableNumber + Arrays.hashCode(values);
            }

            public String toString()
            {
                StringBuilder s = new StringBuilder("reply MultifunctionTransformTableResponse {\n");
                s.append("    int16 tableNumber = "); s.append(this.tableNumber); s.append(";\n");
                s.append("    MultifunctionTransformValue values[] = ");
                if (this.values != null) {
                    s.append("MultifunctionTransformValue["); s.append(this.values.length); s.append("];\n");
                } else {
                    s.append("null;\n");
                }
                s.append("}\n");
                return s.toString();
            }
        }


        /**
         * One overload per reply class. deliverTo picks the overload from the static type of this,
         * so adding a reply class needs a matching handle method here or its deliverTo will not
         * compile.
         */
        public interface Receiver {
            public void handle(ServiceDiscovery reply);
            public void handle(DeviceLookup reply);
            public void handle(EpicsMapInfo reply);
            public void handle(NodeLookupResponse reply);
            public void handle(InterpolationTableResponse reply);
            public void handle(MultifunctionTransformTableResponse reply);
        }


        /**
         * Decodes the fields of an InterpolationTableResponse. Fields may come in any order, each
         * as a 16-bit tag followed by its value. An unknown tag, a missing field, or a bad length
         * raises IOException.
         */
        static InterpolationTableResponse unmarshal_InterpolationTableResponse(ByteBuffer b) throws IOException
        {
            // Used only for its length in the final check. Index 0 belongs to the first case and
            // index 1 to the second, so keep this list and the case labels in step.
            int[] tags = new int[] {0x21C3, 0xC7EE};
            int n = readLength(b, 0x50);
            if (n < 0) throw new IOException("invalid array size");
            InterpolationTableResponse r = new InterpolationTableResponse();
            BitSet got = new BitSet(tags.length);
            // The counter advances by two per field, so a count of 4 gives two passes (i = 0 and
            // 2). A count of 0 reads nothing and then fails the required-field check.
            for (int i = 0; i < n; i += 2) {
                switch (unmarshal_int16(b)) {
                case 0x21C3:
                    // A repeated tag overwrites the earlier value. The bit is already set, so
                    // duplicates do not hide a missing field.
                    got.set(0);
                    r.tableNumber = unmarshal_int16(b);
                    break;
                // The tag is read as a signed 16-bit value. This constant exceeds the short range
                // as an int, so the cast is needed for it to match (and to compile).
                case (short) 0xC7EE:
                    got.set(1);
                    {
                        int n2 = readLength(b, 0x50);
                        // Rejects a negative count, and any count larger than the bytes left,
                        // before allocating, so a corrupt length cannot create a huge array.
                        if (n2 < 0 || n2 > b.remaining()) throw new IOException("invalid array size");
                        r.values = new InterpolationValue[n2];
                        for (int i2 = 0; i2 < n2; i2++)
                            r.values[i2] = unmarshal_InterpolationValue(b);
                    }
                    break;
                default:
                    throw new IOException("unknown field in message");
                }
            }
            // Both bits must be set. A message lacking either field is rejected rather than
            // returned with defaults.
            if (got.cardinality() != tags.length)
                throw new IOException("missing required field(s)");
            return r;
        }


        /**
         * Same layout and rules as the interpolation decoder, with the same two tags, but it
         * builds MultifunctionTransformValue entries.
         */
        static MultifunctionTransformTableResponse unmarshal_MultifunctionTransformTableResponse(ByteBuffer b) throws IOException
        {
            int[] tags = new int[] {0x21C3, 0xC7EE};
            int n = readLength(b, 0x50);
            if (n < 0) throw new IOException("invalid array size");
            MultifunctionTransformTableResponse r = new MultifunctionTransformTableResponse();
            BitSet got = new BitSet(tags.length);
            for (int i = 0; i < n; i += 2) {
                switch (unmarshal_int16(b)) {
                case 0x21C3:
                    got.set(0);
                    r.tableNumber = unmarshal_int16(b);
                    break;
                // Cast needed for the same reason as in the interpolation decoder: the tag is
                // compared as a signed short.
                case (short) 0xC7EE:
                    got.set(1);
                    {
                        int n2 = readLength(b, 0x50);
                        // Bounds the allocation by the bytes that remain, as in the interpolation
                        // decoder.
                        if (n2 < 0 || n2 > b.remaining()) throw new IOException("invalid array size");
                        r.values = new MultifunctionTransformValue[n2];
                        for (int i2 = 0; i2 < n2; i2++)
                            r.values[i2] = unmarshal_MultifunctionTransformValue(b);
                    }
                    break;
                default:
                    throw new IOException("unknown field in message");
                }
            }
            if (got.cardinality() != tags.length)
                throw new IOException("missing required field(s)");
            return r;
        }


        /**
         * Dispatches to the Receiver overload for this reply's own class.
         */
        public abstract void deliverTo(Receiver receiver);
}
}
