package gov.velvetro.controls.service.proto;

import java.io.DataOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;

/*
 * Nested value types for the lookup protocol, each with equals, hashCode, toString and
 * marshalling helpers.
 */
public abstract class Lookup_v2 implements Serializable {
	/**
	 * ISO-8859-1 maps each character from 0 to 255 to exactly one byte, so a string's encoded
	 * length equals its character count.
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

	public static enum DisplayFormat {Normal,Scientific};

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
}
