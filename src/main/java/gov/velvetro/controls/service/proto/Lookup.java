package gov.velvetro.controls.service.proto;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.io.DataInputStream;
import java.util.BitSet;
import java.io.EOFException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Protocol lookup structures: value types with their equality, hashing,
 * text rendering and marshalling helpers.
 *
 * Lookup holds the nested record types and the static marshal overloads that write them. Each
 * overload writes its fields in a fixed order, and each field is preceded by 0x12 and two bytes.
 * Those two bytes stay the same for the same field name across records: units, index and pi each
 * use one pair wherever they appear. Changing the order or any of these bytes changes the encoded
 * form.
 *
 * Static encoders for the lookup structures. A struct is written as a header byte and a count,
 * then one key and value per field. Each field key is 0x12 plus two bytes, and the value follows
 * it directly.
 *
 * Static decoders for the structures below. Each one reads a single value from the stream and
 * throws IOException on a negative size, an unknown tag, a missing required field or an unlisted
 * enum value. When it throws, the bytes already consumed are gone and the stream is left partway
 * through the message.
 *
 * Static writers that put lookup structures into a ByteBuffer, one marshal overload per structure.
 * The compile-time type of each field picks the overload. Each put advances the buffer position. A
 * buffer without enough room throws BufferOverflowException partway through, leaving the bytes
 * already written in place.
 *
 * Binary decoders and encoders for the lookup message types. Each struct is read as a
 * list of tagged fields from a ByteBuffer; required fields are tracked in a BitSet.
 *
 * Root of the Lookup protocol message types. Requests are nested under Request, and each can be
 * written either to a DataOutputStream or to a ByteBuffer.
 *
 * Messages of the Lookup protocol.
 */
public abstract class Lookup implements Serializable
{
	/**
	 * ISO-8859-1 maps each character from 0 to 255 to exactly one byte, so the encoded length of a
	 * string equals its length in chars.
	 * ISO-8859-1 maps every byte to exactly one char, so decoding never fails on any byte
	 * sequence.
	 */
	private static final Charset charSet = Charset.forName("ISO-8859-1");
	
	public final static String version() { return ""; }
	
	/**
	 * DeviceProp is a mutable value type: a pair of public fields compared by value. Changing a
	 * field while the object is a key in a hash-based collection strands the entry under its old
	 * hash.
	 */
	public static class DeviceProp implements Serializable
	{
		/**
		 * Changing this value makes objects serialized with the old value fail to deserialize with
		 * InvalidClassException.
		 */
		static final long serialVersionUID = -391880298L;
		
		public int 	di;
		public short 	pi;
		
		public DeviceProp()
		{
			this.di = 0;
			this.pi = 0;
		}
		
		@Override
		public boolean equals(Object object)
		{
			// instanceof is false for null, so equals(null) returns false without a separate
			// check. It also accepts subclasses of DeviceProp.
			if(object instanceof DeviceProp)
			{
				DeviceProp rhs = (DeviceProp)object;
				return di == rhs.di && 
				pi == rhs.pi;
			}
			else return false;
		}
		
		@Override
		public int hashCode()
		{
			// The hash is a plain sum, so it ignores field order: di=1, pi=2 and di=2, pi=1 both
			// give 3. Equal objects still hash equal, which is all HashMap needs. Sums that pass
			// the int range wrap silently.
			return (di+pi);
		}
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("struct DeviceProp {\n");
			sb.append("    int32 di = "); sb.append(di); sb.append(";\n");
			sb.append("    int16 pi = "); sb.append(pi); sb.append(";\n");
			sb.append("}\n");
			return sb.toString();
		}
		
		/**
		 * The DataOutputStream wrapper is never closed, so the caller's stream stays open and
		 * remains owned by the caller. DataOutputStream writes multi-byte values big-endian.
		 */
		public void marshal(java.io.OutputStream os) throws java.io.IOException
		{
			// A fresh wrapper is made per call. Nothing is buffered in it, so no flush of the
			// wrapper is needed.
			Lookup.marshal(new DataOutputStream(os), this);
		}
		
		public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException
		{
			Lookup.marshal(bb, this);
		}
	}
	
	/**
	 * Every field takes part in equals and hashCode. A field added here must be added to both, and
	 * to toString, to keep them consistent.
	 */
	public static class PropertyInfo implements Serializable
	{
		static final long serialVersionUID = -1322952885L;
		
		public short pi;
		public short node;
		public short ftd;
		public byte[] 	ssdn;
		public int size;
		public int defSize;
		public int atomicSize;
		public String defEvent;
		public boolean nonLinear;
		
		public PropertyInfo()
		{
			this.pi = 0;
			this.node = 0;
			this.ftd = 0;
			// The array and string fields start empty rather than null, so hashCode works on a
			// freshly built object.
			this.ssdn = new byte[0];
			this.size = 0;
			this.defSize = 0;
			this.atomicSize = 0;
			this.defEvent = "";
			this.nonLinear = false;
		}
		
		@Override
		public boolean equals(Object object)
		{
			if(object instanceof PropertyInfo)
			{
				PropertyInfo rhs = (PropertyInfo)object;
				return pi == rhs.pi && 
				node == rhs.node && 
				ftd == rhs.ftd && 
				Lookup.equals(ssdn, rhs.ssdn) && 
				size == rhs.size && 
				defSize == rhs.defSize && 
				atomicSize == rhs.atomicSize && 
				Lookup.equals(defEvent, rhs.defEvent) && 
				nonLinear == rhs.nonLinear;
			}
			else return false;
		}
		
		@Override
		public int hashCode()
		{
			// The hash is a sum of per-field hashes, so it wraps on overflow. Boolean contributes
			// 1231 for true or 1237 for false. ssdn may be null, because Arrays.hashCode gives 0
			// for null. defEvent must be non-null here, or this throws NullPointerException.
			return (pi+node+ftd+Arrays.hashCode(ssdn)+size+defSize+atomicSize+defEvent.hashCode()+(new Boolean(nonLinear).hashCode()));
		}
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("struct PropertyInfo {\n");
			sb.append("    int16 pi = "); sb.append(pi); sb.append(";\n");
			sb.append("    int16 node = "); sb.append(node); sb.append(";\n");
			sb.append("    int16 ftd = "); sb.append(ftd); sb.append(";\n");
			// Only the length of ssdn is shown, never its bytes. A 3-byte array prints as
			// "binary[3];" and a null array prints as "null;".
			sb.append("    binary ssdn = "); if(ssdn != null) { sb.append("binary["); sb.append(ssdn.length); sb.append("];\n"); } else { sb.append("null;\n"); }
			sb.append("    int32 size = "); sb.append(size); sb.append(";\n");
			sb.append("    int32 defSize = "); sb.append(defSize); sb.append(";\n");
			sb.append("    int32 atomicSize = "); sb.append(atomicSize); sb.append(";\n");
			// Quotes are added only around a non-null string. A null field prints as bare null,
			// and the text "null" prints as "null" in quotes, so the two stay distinguishable.
			sb.append("    string defEvent = "); if(defEvent != null) { sb.append('"'); } sb.append(defEvent); if(defEvent != null) { sb.append('"'); } sb.append(";\n");
			sb.append("    bool nonLinear = "); sb.append(nonLinear); sb.append(";\n");
			sb.append("}\n");
			return sb.toString();
		}
		
		public void marshal(java.io.OutputStream os) throws java.io.IOException
		{
			Lookup.marshal(new DataOutputStream(os), this);
		}
		
		public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException
		{
			Lookup.marshal(bb, this);
		}
	}
	
	public static class Primary implements Serializable
	{
		static final long serialVersionUID = 3967289259L;
		
		public String units;
		public short index;
		public short inputLen;
		
		public Primary()
		{
			this.units = "";
			this.index = 0;
			this.inputLen = 0;
		}
		
		@Override
		public boolean equals(Object object)
		{
			if(object instanceof Primary)
			{
				Primary rhs = (Primary)object;
				return Lookup.equals(units, rhs.units) && 
				index == rhs.index && 
				inputLen == rhs.inputLen;
			}
			else return false;
		}
		
		@Override
		public int hashCode()
		{
			// units must be non-null. The constructor sets it to "", but a later assignment of
			// null makes this throw.
			return (units.hashCode()+index+inputLen);
		}
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("struct Primary {\n");
			sb.append("    string units = "); if(units != null) { sb.append('"'); } sb.append(units); if(units != null) { sb.append('"'); } sb.append(";\n");
			sb.append("    int16 index = "); sb.append(index); sb.append(";\n");
			sb.append("    int16 inputLen = "); sb.append(inputLen); sb.append(";\n");
			sb.append("}\n");
			return sb.toString();
		}
		
		public void marshal(java.io.OutputStream os) throws java.io.IOException
		{
			Lookup.marshal(new DataOutputStream(os), this);
		}
		
		public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException
		{
			Lookup.marshal(bb, this);
		}
	}
	
	public static class EnumString implements Serializable
	{
		static final long serialVersionUID = -303907476L;
		
		public int value;
		public String shortText;
		public String longText;
		
		public EnumString()
		{
			this.value = 0;
			this.shortText = "";
			this.longText = "";
		}
		
		@Override
		public boolean equals(Object object)
		{
			if(object instanceof EnumString)
			{
				EnumString rhs = (EnumString)object;
				return value == rhs.value && 
				Lookup.equals(shortText, rhs.shortText) && 
				Lookup.equals(longText, rhs.longText);
			}
			else return false;
		}
		
		@Override
		public int hashCode()
		{
			// shortText and longText must both be non-null here. The constructor sets each to "".
			return (value+shortText.hashCode()+longText.hashCode());
		}
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("struct EnumString {\n");
			sb.append("    int32 value = "); sb.append(value); sb.append(";\n");
			sb.append("    string shortText = "); if(shortText != null) { sb.append('"'); } sb.append(shortText); if(shortText != null) { sb.append('"'); } sb.append(";\n");
			sb.append("    string longText = "); if(longText != null) { sb.append('"'); } sb.append(longText); if(longText != null) { sb.append('"'); } sb.append(";\n");
			sb.append("}\n");
			return sb.toString();
		}
		
		public void marshal(java.io.OutputStream os) throws java.io.IOException
		{
			Lookup.marshal(new DataOutputStream(os), this);
		}
		
		public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException
		{
			Lookup.marshal(bb, this);
		}
	}
	
	public static class Common implements Serializable
	{
		static final long serialVersionUID = 4215315442L;
		
		public String units;
		public short index;
		public double[] constants;
		public EnumString[] enumStrings;
		
		public Common()
		{
			this.units = "";
			this.index = 0;
			// enumStrings is not set here, so a new Common holds null, and toString prints it as
			// "null;".
			this.constants = new double[0];
		}
		
		@Override
		public boolean equals(Object object)
		{
			if(object instanceof Common)
			{
				Common rhs = (Common)object;
				return Lookup.equals(units, rhs.units) && 
				index == rhs.index && 
				Arrays.equals(constants, rhs.constants) && 
				Arrays.equals(enumStrings, rhs.enumStrings);
			}
			else return false;
		}
		
		@Override
		public int hashCode()
		{
			// Arrays.hashCode and Arrays.equals accept null arrays. The constructor leaves
			// enumStrings null, and it hashes as 0 and equals another null array. units must be
			// non-null.
			return (units.hashCode()+index+Arrays.hashCode(constants)+Arrays.hashCode(enumStrings));
		}
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("struct Common {\n");
			sb.append("    string units = "); if(units != null) { sb.append('"'); } sb.append(units); if(units != null) { sb.append('"'); } sb.append(";\n");
			sb.append("    int16 index = "); sb.append(index); sb.append(";\n");
			sb.append("    double constants[] = "); if(constants != null) { sb.append("double["); sb.append(constants.length); sb.append("];\n"); } else { sb.append("null;\n"); }
			// Only the array lengths are printed, not their elements. Two Common values with
			// different constants can therefore print the same.
			sb.append("    optional EnumString enumStrings[] = "); if(enumStrings != null) { sb.append("EnumString["); sb.append(enumStrings.length); sb.append("];\n"); } else { sb.append("null;\n"); }
			sb.append("}\n");
			return sb.toString();
		}
		
		public void marshal(java.io.OutputStream os) throws java.io.IOException
		{
			Lookup.marshal(new DataOutputStream(os), this);
		}
		
		public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException
		{
			Lookup.marshal(bb, this);
		}
	}
	
	/**
	 * Property display format enumerates used in the class ReadSetScaling
	 */
	public enum DisplayFormat
	{
		Normal,
		Scientific
	}
	
	/**
	 * Property display length enumerates used in the class ReadSetScaling
	 */
	public enum DisplayLength
	{
		Short,
		Long
	}
	
	/**
	 * The booleans and both nested structs are initialized by the constructor. The two enum fields
	 * are not.
	 */
	public static class ReadSetScaling implements Serializable
	{
		static final long serialVersionUID = -1913738923L;
		
		public boolean controlledSetting;
		public boolean motorController;
		public DisplayFormat displayFormat;
		public DisplayLength displayLength;
		public Primary primary;
		public Common common;
		
		public ReadSetScaling()
		{
			this.controlledSetting = false;
			this.motorController = false;
			this.primary = new Primary();
			this.common = new Common();
		}
		
		@Override
		public boolean equals(Object object)
		{
			if(object instanceof ReadSetScaling)
			{
				ReadSetScaling rhs = (ReadSetScaling)object;
				return controlledSetting == rhs.controlledSetting && 
				motorController == rhs.motorController && 
				Lookup.equals(displayFormat, rhs.displayFormat) && 
				Lookup.equals(displayLength, rhs.displayLength) && 
				Lookup.equals(primary, rhs.primary) && 
				Lookup.equals(common, rhs.common);
			}
			else return false;
		}
		
		@Override
		public int hashCode()
		{
			// Every reference field is dereferenced here. displayFormat and displayLength must be
			// assigned before hashing, because the constructor leaves them null.
			return ((new Boolean(controlledSetting).hashCode())+(new Boolean(motorController).hashCode())+displayFormat.hashCode()+displayLength.hashCode()+primary.hashCode()+common.hashCode());
		}
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("struct ReadSetScaling {\n");
			sb.append("    bool controlledSetting = "); sb.append(controlledSetting); sb.append(";\n");
			sb.append("    bool motorController = "); sb.append(motorController); sb.append(";\n");
			sb.append("    DisplayFormat displayFormat = "); sb.append(displayFormat); sb.append(";\n");
			sb.append("    DisplayLength displayLength = "); sb.append(displayLength); sb.append(";\n");
			sb.append("    Primary primary = "); sb.append(primary); sb.append(";\n");
			sb.append("    Common common = "); sb.append(common); sb.append(";\n");
			sb.append("}\n");
			return sb.toString();
		}
		
		public void marshal(java.io.OutputStream os) throws java.io.IOException
		{
			Lookup.marshal(new DataOutputStream(os), this);
		}
		
		public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException
		{
			Lookup.marshal(bb, this);
		}
	}
	
	/**
	 * scaling is the only optional member and is the only one whose null is handled in hashCode.
	 */
	public static class Reading implements Serializable
	{
		static final long serialVersionUID = -1425305860L;
		
		public PropertyInfo prop;
		public ReadSetScaling scaling;
		
		public Reading()
		{
			// prop is created here because hashCode dereferences it. scaling stays null until it
			// is assigned.
			this.prop = new PropertyInfo();
		}
		
		@Override
		public boolean equals(Object object)
		{
			if(object instanceof Reading)
			{
				Reading rhs = (Reading)object;
				return Lookup.equals(prop, rhs.prop) && 
				Lookup.equals(scaling, rhs.scaling);
			}
			else return false;
		}
		
		@Override
		public int hashCode()
		{
			// scaling is optional and the constructor leaves it null, so it adds 0 to the hash.
			// prop has no guard and must be non-null.
			return (prop.hashCode()+(scaling!=null?scaling.hashCode():0));
		}
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("struct Reading {\n");
			sb.append("    PropertyInfo prop = "); sb.append(prop); sb.append(";\n");
			// A null scaling prints as null. Otherwise it prints the nested struct text, including
			// its own trailing newline.
			sb.append("    optional ReadSetScaling scaling = "); sb.append(scaling); sb.append(";\n");
			sb.append("}\n");
			return sb.toString();
		}
		
		public void marshal(java.io.OutputStream os) throws java.io.IOException
		{
			Lookup.marshal(new DataOutputStream(os), this);
		}
		
		public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException
		{
			Lookup.marshal(bb, this);
		}
	}
	
	/**
	 * The int fields are summed into the hash together with prop's hash. Large values wrap without
	 * error.
	 */
	public static class Control implements Serializable
	{
		static final long serialVersionUID = -3089865124L;
		
		public PropertyInfo prop;
		public short 	flags;
		public int reset;
		public int on;
		public int off;
		public int positive;
		public int negative;
		
		public Control()
		{
			this.prop = new PropertyInfo();
			this.flags = 0;
			this.reset = 0;
			this.on = 0;
			this.off = 0;
			this.positive = 0;
			this.negative = 0;
		}
		
		@Override
		public boolean equals(Object object)
		{
			if(object instanceof Control)
			{
				Control rhs = (Control)object;
				return Lookup.equals(prop, rhs.prop) && 
				flags == rhs.flags && 
				reset == rhs.reset && 
				on == rhs.on && 
				off == rhs.off && 
				positive == rhs.positive && 
				negative == rhs.negative;
			}
			else return false;
		}
		
		@Override
		public int hashCode()
		{
			// The short flags value is widened to int with its sign, so flags = -1 adds -1 to the
			// sum.
			return (prop.hashCode()+flags+reset+on+off+positive+negative);
		}
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("struct Control {\n");
			sb.append("    PropertyInfo prop = "); sb.append(prop); sb.append(";\n");
			sb.append("    int16 flags = "); sb.append(flags); sb.append(";\n");
			sb.append("    int32 reset = "); sb.append(reset); sb.append(";\n");
			sb.append("    int32 on = "); sb.append(on); sb.append(";\n");
			sb.append("    int32 off = "); sb.append(off); sb.append(";\n");
			sb.append("    int32 positive = "); sb.append(positive); sb.append(";\n");
			sb.append("    int32 negative = "); sb.append(negative); sb.append(";\n");
			sb.append("}\n");
			return sb.toString();
		}
		
		public void marshal(java.io.OutputStream os) throws java.io.IOException
		{
			Lookup.marshal(new DataOutputStream(os), this);
		}
		
		public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException
		{
			Lookup.marshal(bb, this);
		}
	}
	
	/**
	 * All eight fields are int16. The hash of their sum stays within about ±262,144, so it cannot
	 * overflow.
	 */
	public static class Anonymous_struct_0001 implements Serializable
	{
		static final long serialVersionUID = -5617405436L;
		
		public short on;
		public short off;
		public short ready;
		public short tripped;
		public short remote;
		public short local;
		public short positive;
		public short negative;
		
		public Anonymous_struct_0001()
		{
			this.on = 0;
			this.off = 0;
			this.ready = 0;
			this.tripped = 0;
			this.remote = 0;
			this.local = 0;
			this.positive = 0;
			this.negative = 0;
		}
		
		@Override
		public boolean equals(Object object)
		{
			if(object instanceof Anonymous_struct_0001)
			{
				Anonymous_struct_0001 rhs = (Anonymous_struct_0001)object;
				return on == rhs.on && 
				off == rhs.off && 
				ready == rhs.ready && 
				tripped == rhs.tripped && 
				remote == rhs.remote && 
				local == rhs.local && 
				positive == rhs.positive && 
				negative == rhs.negative;
			}
			else return false;
		}
		
		@Override
		public int hashCode()
		{
			return (on+off+ready+tripped+remote+local+positive+negative);
		}
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append(" Anonymous_struct_0001 {\n");
			sb.append("    int16 on = "); sb.append(on); sb.append(";\n");
			sb.append("    int16 off = "); sb.append(off); sb.append(";\n");
			sb.append("    int16 ready = "); sb.append(ready); sb.append(";\n");
			sb.append("    int16 tripped = "); sb.append(tripped); sb.append(";\n");
			sb.append("    int16 remote = "); sb.append(remote); sb.append(";\n");
			sb.append("    int16 local = "); sb.append(local); sb.append(";\n");
			sb.append("    int16 positive = "); sb.append(positive); sb.append(";\n");
			sb.append("    int16 negative = "); sb.append(negative); sb.append(";\n");
			sb.append("}\n");
			return sb.toString();
		}
		
		public void marshal(java.io.OutputStream os) throws java.io.IOException
		{
			Lookup.marshal(new DataOutputStream(os), this);
		}
		
		public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException
		{
			Lookup.marshal(bb, this);
		}
	}
	
	/**
	 * prop and altChars are nested value objects. Equality compares them by value, not by
	 * identity.
	 */
	public static class Status implements Serializable
	{
		static final long serialVersionUID = -1684028436L;
		
		public PropertyInfo prop;
		public short 	attrFlags;
		public short 	invertFlags;
		public short 	dataLen;
		public int on;
		public int ready;
		public int remote;
		public int polarity;
		public Anonymous_struct_0001 altChars;
		public Status()
		{
			this.prop = new PropertyInfo();
			this.attrFlags = 0;
			this.invertFlags = 0;
			this.dataLen = 0;
			this.on = 0;
			this.ready = 0;
			this.remote = 0;
			this.polarity = 0;
			// altChars is created here so that hashCode can call altChars.hashCode() on a new
			// Status.
			this.altChars = new Anonymous_struct_0001();
		}
		
		@Override
		public boolean equals(Object object)
		{
			if(object instanceof Status)
			{
				Status rhs = (Status)object;
				return Lookup.equals(prop, rhs.prop) && 
				attrFlags == rhs.attrFlags && 
				invertFlags == rhs.invertFlags && 
				dataLen == rhs.dataLen && 
				on == rhs.on && 
				ready == rhs.ready && 
				remote == rhs.remote && 
				polarity == rhs.polarity && 
				Lookup.equals(altChars, rhs.altChars);
			}
			else return false;
		}
		
		@Override
		public int hashCode()
		{
			// prop and altChars must both be non-null. The constructor supplies both.
			return (prop.hashCode()+attrFlags+invertFlags+dataLen+on+ready+remote+polarity+altChars.hashCode());
		}
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("struct Status {\n");
			sb.append("    PropertyInfo prop = "); sb.append(prop); sb.append(";\n");
			sb.append("    int16 attrFlags = "); sb.append(attrFlags); sb.append(";\n");
			sb.append("    int16 invertFlags = "); sb.append(invertFlags); sb.append(";\n");
			sb.append("    int16 dataLen = "); sb.append(dataLen); sb.append(";\n");
			sb.append("    int32 on = "); sb.append(on); sb.append(";\n");
			sb.append("    int32 ready = "); sb.append(ready); sb.append(";\n");
			sb.append("    int32 remote = "); sb.append(remote); sb.append(";\n");
			sb.append("    int32 polarity = "); sb.append(polarity); sb.append(";\n");
			sb.append("    Anonymous_struct_0001 altChars = "); sb.append(altChars); sb.append(";\n");
			sb.append("}\n");
			return sb.toString();
		}
		
		public void marshal(java.io.OutputStream os) throws java.io.IOException
		{
			Lookup.marshal(new DataOutputStream(os), this);
		}
		
		public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException
		{
			Lookup.marshal(bb, this);
		}
	}
	
	/**
	 * feData is compared and hashed by content through Arrays.hashCode, not by array identity.
	 */
	public static class AnalogAlarm implements Serializable
	{
		static final long serialVersionUID = -2372071058L;
		
		public PropertyInfo prop;
		public short 	flags;
		public int minOrNom;
		public int maxOrTol;
		public short triesNeeded;
		public short 	globalEvent;
		public short subfunction;
		public byte[] feData;
		public int segment;
		public String text;
		
		public AnalogAlarm()
		{
			this.prop = new PropertyInfo();
			this.flags = 0;
			this.minOrNom = 0;
			this.maxOrTol = 0;
			this.triesNeeded = 0;
			this.globalEvent = 0;
			this.subfunction = 0;
			this.feData = new byte[0];
			this.segment = 0;
			this.text = "";
		}
		
		@Override
		public boolean equals(Object object)
		{
			if(object instanceof AnalogAlarm)
			{
				AnalogAlarm rhs = (AnalogAlarm)object;
				return Lookup.equals(prop, rhs.prop) && 
				flags == rhs.flags && 
				minOrNom == rhs.minOrNom && 
				maxOrTol == rhs.maxOrTol && 
				triesNeeded == rhs.triesNeeded && 
				globalEvent == rhs.globalEvent && 
				subfunction == rhs.subfunction && 
				Lookup.equals(feData, rhs.feData) && 
				segment == rhs.segment && 
				Lookup.equals(text, rhs.text);
			}
			else return false;
		}
		
		@Override
		public int hashCode()
		{
			// text and prop must be non-null, while feData may be null and then adds 0.
			return (prop.hashCode()+flags+minOrNom+maxOrTol+triesNeeded+globalEvent+subfunction+Arrays.hashCode(feData)+segment+text.hashCode());
		}
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("struct AnalogAlarm {\n");
			sb.append("    PropertyInfo prop = "); sb.append(prop); sb.append(";\n");
			sb.append("    int16 flags = "); sb.append(flags); sb.append(";\n");
			sb.append("    int32 minOrNom = "); sb.append(minOrNom); sb.append(";\n");
			sb.append("    int32 maxOrTol = "); sb.append(maxOrTol); sb.append(";\n");
			sb.append("    int16 triesNeeded = "); sb.append(triesNeeded); sb.append(";\n");
			sb.append("    int16 globalEvent = "); sb.append(globalEvent); sb.append(";\n");
			sb.append("    int16 subfunction = "); sb.append(subfunction); sb.append(";\n");
			sb.append("    binary feData = "); if(feData != null) { sb.append("binary["); sb.append(feData.length); sb.append("];\n"); } else { sb.append("null;\n"); }
			sb.append("    int32 segment = "); sb.append(segment); sb.append(";\n");
			sb.append("    string text = "); if(text != null) { sb.append('"'); } sb.append(text); if(text != null) { sb.append('"'); } sb.append(";\n");
			sb.append("}\n");
			return sb.toString();
		}
		
		public void marshal(java.io.OutputStream os) throws java.io.IOException
		{
			Lookup.marshal(new DataOutputStream(os), this);
		}
		
		public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException
		{
			Lookup.marshal(bb, this);
		}
	}
	
	/**
	 * condition and mask are compared as exact ints. No masking is applied in equals.
	 */
	public static class DigitalAlarmText implements Serializable
	{
		static final long serialVersionUID = -685490475L;
		
		public int condition;
		public int mask;
		public String text;
		
		public DigitalAlarmText()
		{
			this.condition = 0;
			this.mask = 0;
			this.text = "";
		}
		
		@Override
		public boolean equals(Object object)
		{
			if(object instanceof DigitalAlarmText)
			{
				DigitalAlarmText rhs = (DigitalAlarmText)object;
				return condition == rhs.condition && 
				mask == rhs.mask && 
				Lookup.equals(text, rhs.text);
			}
			else return false;
		}
		
		@Override
		public int hashCode()
		{
			// text must be non-null. The constructor sets it to "".
			return (condition+mask+text.hashCode());
		}
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("struct DigitalAlarmText {\n");
			sb.append("    int32 condition = "); sb.append(condition); sb.append(";\n");
			sb.append("    int32 mask = "); sb.append(mask); sb.append(";\n");
			sb.append("    string text = "); if(text != null) { sb.append('"'); } sb.append(text); if(text != null) { sb.append('"'); } sb.append(";\n");
			sb.append("}\n");
			return sb.toString();
		}
		
		public void marshal(java.io.OutputStream os) throws java.io.IOException
		{
			Lookup.marshal(new DataOutputStream(os), this);
		}
		
		public void marshal(java.nio.ByteBuffer bb) throws java.io.IOException
		{
			Lookup.marshal(bb, this);
		}
	}
	

	public static class DigitalAlarm implements Serializable
	{
	    /**
	     * Fixed so Java serialization of already written objects keeps working. Change it only
	     * when the field layout changes incompatibly.
	     */
	    static final long serialVersionUID = -3288704459L;

	    public PropertyInfo				prop = new PropertyInfo();
	    public short					flags = 0;
	    public int						nominal = 0;
	    public int						mask = 0;
	    public short					triesNeeded = 0;
	    public short					globalEvent = 0;
	    public short					subfunction = 0;
	    public byte[]					feData = new byte[0];
	    public int						segment = 0;
	    public DigitalAlarmText[]		text = new DigitalAlarmText[0];

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof DigitalAlarm)
			{
				final DigitalAlarm msg = (DigitalAlarm)obj;
				// Object fields go through Lookup.equals and the text array through Arrays.equals,
				// so two alarms with equal contents in separate arrays compare equal.
				return Lookup.equals(prop, msg.prop)
					&& flags == msg.flags
					&& nominal == msg.nominal
					&& mask == msg.mask
					&& triesNeeded == msg.triesNeeded
					&& globalEvent == msg.globalEvent
					&& subfunction == msg.subfunction
					&& Lookup.equals(feData, msg.feData)
					&& segment == msg.segment
					&& Arrays.equals(text, msg.text);
			}
			return false;
		}

		@Override
		public int hashCode()
		{
			// The hash is a plain sum of field hashes, with int overflow wrapping silently. prop
			// must be non-null here, or this throws.
			return prop.hashCode()
				+ flags
				+ nominal
				+ mask
				+ triesNeeded
				+ globalEvent
				+ subfunction
				+ Arrays.hashCode(feData)
				+ segment
				+ Arrays.hashCode(text);
		}

		@Override
		public String toString()
		{
			final StringBuilder out = new StringBuilder();
			out.append("struct DigitalAlarm {\n");
			out.append("    PropertyInfo prop = ");
			out.append(prop);
			out.append(";\n");
			out.append("    int16 flags = ");
			out.append(flags);
			out.append(";\n");
			out.append("    int32 nominal = ");
			out.append(nominal);
			out.append(";\n");
			out.append("    int32 mask = ");
			out.append(mask);
			out.append(";\n");
			out.append("    int16 triesNeeded = ");
			out.append(triesNeeded);
			out.append(";\n");
			out.append("    int16 globalEvent = ");
			out.append(globalEvent);
			out.append(";\n");
			out.append("    int16 subfunction = ");
			out.append(subfunction);
			out.append(";\n");
			// Only the length of the byte array is printed, never its contents. A 4-byte feData
			// prints as "binary[4];".
			out.append("    binary feData = ");
			if (feData != null)
			{
				out.append("binary[");
				out.append(feData.length);
				out.append("];\n");
			}
			else
			{
				out.append("null;\n");
			}
			out.append("    int32 segment = ");
			out.append(segment);
			out.append(";\n");
			// As with feData, only the element count is shown. The nested DigitalAlarmText entries
			// are not expanded.
			out.append("    DigitalAlarmText text[] = ");
			if (text != null)
			{
				out.append("DigitalAlarmText[");
				out.append(text.length);
				out.append("];\n");
			}
			else
			{
				out.append("null;\n");
			}
			out.append("}\n");
			return out.toString();
		}

		/**
		 * The stream is wrapped in a DataOutputStream, so multi-byte fields are written
		 * big-endian.
		 */
		public void marshal(OutputStream out) throws IOException
		{
			Lookup.marshal(new DataOutputStream(out), this);
		}

		public void marshal(ByteBuffer bb) throws IOException
		{
			Lookup.marshal(bb, this);
		}
	}





	public static class DeviceInfo implements Serializable
	{
	    static final long serialVersionUID = -2393112587L;

	    public int							di = 0;
	    public String						name = "";
	    public String						description = "";
	    /**
	     * The optional parts default to null and stay null until set. equals, hashCode and
	     * toString all accept null for them.
	     */
	    public Reading						reading;
	    public Reading						setting;
	    public Control						control;
	    public Status						status;
	    public AnalogAlarm					analogAlarm;
	    public DigitalAlarm 				digitalAlarm;
	    public String						family[];

	    @Override
		public boolean equals(Object obj)
		{
			if (obj instanceof DeviceInfo)
			{
				final DeviceInfo msg = (DeviceInfo)obj;
				return di == msg.di
					&& Lookup.equals(name, msg.name)
					&& Lookup.equals(description, msg.description)
					&& Lookup.equals(reading, msg.reading)
					&& Lookup.equals(setting, msg.setting)
					&& Lookup.equals(control, msg.control)
					&& Lookup.equals(status, msg.status)
					&& Lookup.equals(analogAlarm, msg.analogAlarm)
					&& Lookup.equals(digitalAlarm, msg.digitalAlarm)
					&& Arrays.equals(family, msg.family);
			}
			return false;
		}

		@Override
		public int hashCode()
		{
			// Each null optional part adds 0. name and description must be non-null, unlike in
			// toString, or this throws.
			return di
				+ name.hashCode()
				+ description.hashCode()
				+ ((reading!=null) ? reading.hashCode() : 0)
				+ ((setting!=null) ? setting.hashCode() : 0)
				+ ((control!=null) ? control.hashCode() : 0)
				+ ((status!=null) ? status.hashCode() : 0)
				+ ((analogAlarm!=null) ? analogAlarm.hashCode() : 0)
				+ ((digitalAlarm!=null) ? digitalAlarm.hashCode() : 0)
				+ Arrays.hashCode(family);
		}

		@Override
		public String toString()
		{
			final StringBuilder out = new StringBuilder();
			out.append("struct DeviceInfo {\n");
			out.append("    int32 di = ");
			out.append(di);
			out.append(";\n");
			out.append("    string name = ");
			// Quotes are added only around a non-null string. A null name prints as a bare null,
			// so it can be told apart from the text "null".
			if (name != null)
				out.append('"');
			out.append(name);
			if (name != null)
				out.append('"');
			out.append(";\n");
			out.append("    string description = ");
			if (description != null)
				out.append('"');
			out.append(description);
			if (description != null)
				out.append('"');
			out.append(";\n");
			out.append("    optional Reading reading = ");
			out.append(reading);
			out.append(";\n");
			out.append("    optional Reading setting = ");
			out.append(setting);
			out.append(";\n");
			out.append("    optional Control control = ");
			out.append(control);
			out.append(";\n");
			out.append("    optional Status status = ");
			out.append(status);
			out.append(";\n");
			out.append("    optional AnalogAlarm analogAlarm = ");
			out.append(analogAlarm);
			out.append(";\n");
			out.append("    optional DigitalAlarm digitalAlarm = ");
			out.append(digitalAlarm);
			out.append(";\n");
			// A null family prints as null, and an empty one prints as "string[0];".
			out.append("    optional string family[] = ");
			if (family != null)
			{
				out.append("string[");
				out.append(family.length);
				out.append("];\n");
			}
			else
			{
				out.append("null;\n");
			}
			out.append("}\n");
			return out.toString();
		}

		public void marshal(OutputStream out) throws IOException
		{
			Lookup.marshal(new DataOutputStream(out), this);
		}

		public void marshal(ByteBuffer bb) throws IOException
		{
			Lookup.marshal(bb, this);
		}
	}





	public static class EpicsEntry implements Serializable
	{
	    static final long serialVersionUID = -407127796L;

	    public int						di = 0;
	    public short					pi = 0;
	    public byte[]					ssdn = new byte[0];
	    public int						fld = 0;
	    public String					pv = "";
	    public int						type = 0;

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof EpicsEntry)
			{
				final EpicsEntry msg = (EpicsEntry)obj;
				return di == msg.di
					&& pi == msg.pi
					&& Lookup.equals(ssdn, msg.ssdn)
					&& fld == msg.fld
					&& Lookup.equals(pv, msg.pv)
					&& type == msg.type;
			}
			return false;
		}

		@Override
		public int hashCode()
		{
			// pv must be non-null here, although toString accepts a null pv.
			return di
				+ pi
				+ Arrays.hashCode(ssdn)
				+ fld
				+ pv.hashCode()
				+ type;
		}

		@Override
		public String toString()
		{
			final StringBuilder out = new StringBuilder();
			out.append("struct EpicsEntry {\n");
			out.append("    int32 di = ");
			out.append(di);
			out.append(";\n");
			out.append("    int16 pi = ");
			out.append(pi);
			out.append(";\n");
			// As in DigitalAlarm, ssdn is shown only by its length, such as "binary[2];" for two
			// bytes.
			out.append("    binary ssdn = ");
			if (ssdn != null)
			{
				out.append("binary[");
				out.append(ssdn.length);
				out.append("];\n");
			}
			else
			{
				out.append("null;\n");
			}
			out.append("    int32 fld = ");
			out.append(fld);
			out.append(";\n");
			out.append("    string pv = ");
			if (pv != null)
				out.append('"');
			out.append(pv);
			if (pv != null)
				out.append('"');
			out.append(";\n");
			out.append("    int32 type = ");
			out.append(type);
			out.append(";\n");
			out.append("}\n");
			return out.toString();
		}

		public void marshal(OutputStream out) throws IOException
		{
			Lookup.marshal(new DataOutputStream(out), this);
		}

		public void marshal(ByteBuffer bb) throws IOException
		{
			Lookup.marshal(bb, this);
		}
	}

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


	static NodeInfo unmarshal_NodeInfo(DataInputStream ds)
			throws IOException {
		// Tag 0x50 marks a length. For a struct it is the number of items that follow, two per
		// field.
		int length = readLength(ds, 0x50);

		if (length < 0) {
			throw new IOException("invalid array size");
		}

		// one bit per required field; all must be seen
		BitSet flags = new BitSet(54);

		NodeInfo val = new NodeInfo();

		// The length counts both the id and the value of each field, so each pass consumes two
		// items. A complete NodeInfo needs at least 108 items.
		for (int i = 0; i < length; i += 2) {
			// Field ids may arrive in any order. An id not listed here aborts the whole message
			// rather than being skipped.
			switch (unmarshal_int16(ds)) {
			case -25120:
				flags.set(12);
				val.location = unmarshal_string(ds);
				break;

			case 7642:
				flags.set(22);
				val.bkeeperEmail = unmarshal_string(ds);
				break;

			case 19755:
				flags.set(16);
				val.keeperName = unmarshal_string(ds);
				break;

			case -12485:
				flags.set(43);
				val.areaId = unmarshal_int32(ds);
				break;

			case 11755:
				flags.set(23);
				val.devnameRead = unmarshal_string(ds);
				break;

			case 25592:
				flags.set(6);
				val.altTrunk = unmarshal_int16(ds);
				break;

			case 30163:
				flags.set(19);
				val.bkeeperCuid = unmarshal_int32(ds);
				break;

			case -4498:
				flags.set(47);
				val.opsysId = unmarshal_int32(ds);
				break;

			case 17492:
				flags.set(50);
				val.status = unmarshal_string(ds);
				break;

			case -9096:
				flags.set(20);
				val.bkeeperUsername = unmarshal_string(ds);
				break;

			case -1748:
				flags.set(11);
				val.description = unmarshal_string(ds);
				break;

			case 12978:
				flags.set(10);
				val.daqNode = unmarshal_int16(ds);
				break;

			case -27876:
				flags.set(0);
				val.name = unmarshal_string(ds);
				break;

			case 10938:
				flags.set(13);
				val.keeperBadgeId = unmarshal_string(ds);
				break;

			case 11823:
				flags.set(38);
				val.isTclkFe = unmarshal_bool(ds);
				break;

			case -13086:
				flags.set(4);
				val.type = unmarshal_int16(ds);
				break;

			case 4131:
				flags.set(30);
				val.isFrontEnd = unmarshal_bool(ds);
				break;

			case -7110:
				flags.set(14);
				val.keeperCuid = unmarshal_int32(ds);
				break;

			case 13377:
				flags.set(34);
				val.isSubordinate = unmarshal_bool(ds);
				break;

			case 8236:
				flags.set(33);
				val.isCentral = unmarshal_bool(ds);
				break;

			case 12026:
				flags.set(17);
				val.keeperEmail = unmarshal_string(ds);
				break;

			case 4531:
				flags.set(1);
				val.trunk = unmarshal_int16(ds);
				break;

			case 19137:
				flags.set(5);
				val.characteristics = unmarshal_int16(ds);
				break;

			case -28838:
				flags.set(31);
				val.isOpenAccess = unmarshal_bool(ds);
				break;

			case -31500:
				flags.set(24);
				val.devnameSet = unmarshal_string(ds);
				break;

			case 16033:
				flags.set(7);
				val.altNode = unmarshal_int16(ds);
				break;

			case -12168:
				flags.set(21);
				val.bkeeperName = unmarshal_string(ds);
				break;

			case -19531:
				flags.set(9);
				val.daqTrunk = unmarshal_int16(ds);
				break;

			case 19537:
				flags.set(44);
				val.hardware = unmarshal_string(ds);
				break;

			case 20034:
				flags.set(41);
				val.url = unmarshal_string(ds);
				break;

			case 4282:
				flags.set(48);
				val.software = unmarshal_string(ds);
				break;

			case -11455:
				flags.set(27);
				val.devnameDownload = unmarshal_string(ds);
				break;

			case 8697:
				flags.set(45);
				val.hardwareId = unmarshal_int32(ds);
				break;

			case -9045:
				flags.set(18);
				val.bkeeperBadgeId = unmarshal_string(ds);
				break;

			case 25197:
				flags.set(3);
				val.trunkNode = unmarshal_int16(ds);
				break;

			case 26233:
				flags.set(35);
				val.isAlternate = unmarshal_bool(ds);
				break;

			case 21353:
				flags.set(2);
				val.node = unmarshal_int16(ds);
				break;

			case 26491:
				flags.set(42);
				val.area = unmarshal_string(ds);
				break;

			case 27298:
				flags.set(46);
				val.opsys = unmarshal_string(ds);
				break;

			case 12402:
				flags.set(52);
				val.system = unmarshal_string(ds);
				break;

			case 6695:
				flags.set(53);
				val.systemId = unmarshal_int32(ds);
				break;

			case -8458:
				flags.set(32);
				val.isConsole = unmarshal_bool(ds);
				break;

			case 25671:
				flags.set(25);
				val.devnameTod = unmarshal_string(ds);
				break;

			case -30205:
				flags.set(49);
				val.softwareId = unmarshal_int32(ds);
				break;

			case 18391:
				flags.set(29);
				val.devnameVersion = unmarshal_string(ds);
				break;

			case 5007:
				flags.set(8);
				val.ipName = unmarshal_string(ds);
				break;

			case 31702:
				flags.set(36);
				val.isAlarmer = unmarshal_bool(ds);
				break;

			case 5461:
				flags.set(26);
				val.devnameUptime = unmarshal_string(ds);
				break;

			case 25586:
				flags.set(40);
				val.subsystems = unmarshal_int16(ds);
				break;

			case -5936:
				flags.set(15);
				val.keeperUsername = unmarshal_string(ds);
				break;

			case 10306:
				flags.set(37);
				val.isFtpFe = unmarshal_bool(ds);
				break;

			case 32091:
				flags.set(51);
				val.statusId = unmarshal_int32(ds);
				break;

			case 8771:
				flags.set(28);
				val.devnameReboot = unmarshal_string(ds);
				break;

			case -212:
				flags.set(39);
				val.isGets32Sets32 = unmarshal_bool(ds);
				break;

			default:
				throw new IOException("unknown field in message");
			}
		}

		// Every field is required. A repeated id overwrites the earlier value and sets the same
		// bit again, so the message passes only if all 54 distinct ids still appear.
		if (flags.cardinality() != 54) {
			throw new IOException("missing required field(s)");
		}
		return val;
	}


	static InterpolationValue unmarshal_InterpolationValue(
			DataInputStream ds) throws IOException {
		int length = readLength(ds, 0x50);

		if (length < 0) {
			throw new IOException("invalid array size");
		}

		BitSet flags = new BitSet(2);

		InterpolationValue val = new InterpolationValue();

		for (int i = 0; i < length; i += 2) {
			switch (unmarshal_int16(ds)) {
			case -17830:
				flags.set(0);
				val.primary = unmarshal_double(ds);
				break;

			case -19911:
				flags.set(1);
				val.common = unmarshal_double(ds);
				break;

			default:
				throw new IOException("unknown field in message");
			}
		}

		if (flags.cardinality() != 2) {
			throw new IOException("missing required field(s)");
		}
		return val;
	}


	static MultifunctionTransformValue unmarshal_MultifunctionTransformValue(
			DataInputStream ds) throws IOException {
		int length = readLength(ds, 0x50);

		if (length < 0) {
			throw new IOException("invalid array size");
		}

		BitSet flags = new BitSet(6);

		MultifunctionTransformValue val = new MultifunctionTransformValue();

		for (int i = 0; i < length; i += 2) {
			switch (unmarshal_int16(ds)) {
			case -4723:
				flags.set(3);
				val.commonInitial = unmarshal_double(ds);
				break;

			case -30618:
				flags.set(2);
				val.primaryFinal = unmarshal_double(ds);
				break;

			case -25854:
				flags.set(1);
				val.primaryInitial = unmarshal_double(ds);
				break;

			case -7876:
				flags.set(4);
				val.commonFinal = unmarshal_double(ds);
				break;

			case -14667:
				flags.set(5);
				int coefficients_len = readLength(ds, 0x50);

				if (coefficients_len < 0) {
					throw new IOException("invalid array size");
				}
				// grow the array as elements arrive instead of sizing it from the header alone
				double[] coefficients = new double[Math.min(coefficients_len, 1024)];
				// Capping the first allocation at 1024 keeps a large claimed count from allocating
				// memory before any data is read. A stream that ends early fails in the reads with
				// EOFException. Example: a count of 3000 grows 1024, then 2048, then 3000.
				for (int j = 0; j < coefficients_len; ++j) {
					if (j == coefficients.length) {
						coefficients = Arrays.copyOf(coefficients,
								(int) Math.min(coefficients_len, 2L * coefficients.length));
					}
					coefficients[j] = unmarshal_double(ds);
				}
				val.coefficients = coefficients;
				break;

			case 8556:
				flags.set(0);
				val.commonTransform = unmarshal_int32(ds);
				break;

			default:
				throw new IOException("unknown field in message");
			}
		}

		if (flags.cardinality() != 6) {
			throw new IOException("missing required field(s)");
		}
		return val;
	}


	/**
	 * Arrays are sent as an element count with tag 0x50, then each element in order. An empty
	 * array is just the count, and a null array throws NullPointerException on val.length.
	 */
	static void marshal(DataOutputStream ds, short[] val) throws IOException {
		writeLength(ds, 0x50, val.length);
		for (short element : val) {
			marshal(ds, element);
		}
	}


	static void marshal(DataOutputStream ds, double[] val) throws IOException {
		writeLength(ds, 0x50, val.length);
		for (double element : val) {
			marshal(ds, element);
		}
	}


	static void marshal(DataOutputStream ds, String[] val) throws IOException {
		writeLength(ds, 0x50, val.length);
		for (String element : val) {
			marshal(ds, element);
		}
	}


	static void marshal(DataOutputStream ds, EnumString[] val)
			throws IOException {
		writeLength(ds, 0x50, val.length);
		for (EnumString element : val) {
			marshal(ds, element);
		}
	}


	static void marshal(DataOutputStream ds, DigitalAlarmText[] val)
			throws IOException {
		writeLength(ds, 0x50, val.length);
		for (DigitalAlarmText element : val) {
			marshal(ds, element);
		}
	}


	static void marshal(DataOutputStream ds, EpicsEntry[] val)
			throws IOException {
		writeLength(ds, 0x50, val.length);
		for (EpicsEntry element : val) {
			marshal(ds, element);
		}
	}


	static void marshal(DataOutputStream ds, NodeInfo[] val)
			throws IOException {
		writeLength(ds, 0x50, val.length);
		for (NodeInfo element : val) {
			marshal(ds, element);
		}
	}


	static void marshal(DataOutputStream ds, InterpolationValue[] val)
			throws IOException {
		writeLength(ds, 0x50, val.length);
		for (InterpolationValue element : val) {
			marshal(ds, element);
		}
	}


	static void marshal(DataOutputStream ds, MultifunctionTransformValue[] val)
			throws IOException {
		writeLength(ds, 0x50, val.length);
		for (MultifunctionTransformValue element : val) {
			marshal(ds, element);
		}
	}


	abstract void marshal(DataOutputStream ds) throws IOException;


	// Writes the tag's high nibble plus the byte count, then the shortest big-endian form of val
	static final void writeInt(DataOutputStream ds, int tag, long val)
			throws IOException {
		// Example: 300 with tag 0x10 is written 0x12 0x01 0x2C, and -5 is written 0x11 0xFB. Each
		// branch covers the full signed range of its byte count, which is what readInt's sign
		// extension expects back.
		if (val >= Byte.MIN_VALUE && val <= Byte.MAX_VALUE) {
			ds.writeByte(0x01 + (tag & 0xf0));
			ds.writeByte((byte) val);
		} else if (val >= Short.MIN_VALUE && val <= Short.MAX_VALUE) {
			ds.writeByte(0x02 + (tag & 0xf0));
			ds.writeShort((short) val);
		} else if (val >= -8388608 && val <= 8388607) {
			ds.writeByte(0x03 + (tag & 0xf0));
			ds.writeByte((byte) (val >> 16));
			ds.writeShort((short) val);
		} else if (val >= Integer.MIN_VALUE && val <= Integer.MAX_VALUE) {
			ds.writeByte(0x04 + (tag & 0xf0));
			ds.writeInt((int) val);
		} else if (val >= -549755813888L && val <= 549755813887L) {
			ds.writeByte(0x05 + (tag & 0xf0));
			ds.writeByte((byte) (val >> 32));
			ds.writeInt((int) val);
		} else if (val >= -140737488355328L && val <= 140737488355327L) {
			ds.writeByte(0x06 + (tag & 0xf0));
			ds.writeByte((byte) (val >> 40));
			ds.writeByte((byte) (val >> 32));
			ds.writeInt((int) val);
		} else if (val >= -36028797018963968L && val <= 36028797018963967L) {
			ds.writeByte(0x07 + (tag & 0xf0));
			ds.writeByte((byte) (val >> 48));
			ds.writeByte((byte) (val >> 40));
			ds.writeByte((byte) (val >> 32));
			ds.writeInt((int) val);
		} else {
			ds.writeByte(0x08 + (tag & 0xf0));
			ds.writeLong(val);
		}
	}


	/**
	 * Each integer starts with a tag byte. Its high nibble names the type and must match the
	 * caller's tag, and its low nibble gives 1 to 8 value bytes. The first value byte is read
	 * signed so the result is sign-extended; the later bytes are added unsigned.
	 */
	static final long readInt(DataInputStream ds, int tag) throws IOException {
		int n = ds.readByte();
		int m = n & 0x0f;

		if ((n & 0xf0) != (tag & 0xf0) || m <= 0 || m > 8) {
			throw new IOException("invalid integer for protocol");
		}
		long val = ds.readByte();

		// Example: bytes 0x12 0xFF 0x38 give -1 first, then (-1 << 8) + 0x38 = -200.
		for (int i = 1; i < m; ++i) {
			val = (val << 8) + (ds.readByte() & 0xff);
		}
		return val;
	}


	static final int readLength(DataInputStream ds, int tag) throws IOException {
		// readInt can return any 64-bit value, so counts outside 0 to Integer.MAX_VALUE are
		// rejected before narrowing to int.
		long val = readInt(ds, tag);
		if (val < 0 || val > Integer.MAX_VALUE) {
			throw new IOException("invalid length value for protocol");
		}
		return (int) val;
	}


	static void writeLength(DataOutputStream ds, int tag, int val)
			throws IOException {
		// A negative size would still encode as a valid integer that readLength then rejects, so
		// it is stopped here instead.
		if (val < 0) {
			throw new IOException("invalid length value for protocol");
		}
		writeInt(ds, tag, val);
	}


	/**
	 * Booleans carry no value bytes: tag 0x70 with the low bit as the value, matching
	 * unmarshal_bool.
	 */
	static void marshal(DataOutputStream ds, boolean val) throws IOException {
		ds.writeByte(val ? 0x71 : 0x70);
	}


	static void marshal(DataOutputStream ds, short val) throws IOException {
		writeInt(ds, 0x10, val);
	}


	static void marshal(DataOutputStream ds, int val) throws IOException {
		writeInt(ds, 0x10, val);
	}


	static void marshal(DataOutputStream ds, long val) throws IOException {
		writeInt(ds, 0x10, val);
	}


	static void marshal(DataOutputStream ds, double val) throws IOException {
		// Tag 0x28 is type 0x20 with a byte count of 8. doubleToLongBits collapses every NaN to
		// one bit pattern, so NaN payloads are not preserved.
		ds.writeByte(0x28);
		ds.writeLong(Double.doubleToLongBits(val));
	}


	static void marshal(DataOutputStream ds, byte[] val) throws IOException {
		writeLength(ds, 0x30, val.length);
		ds.write(val);
	}


	static void marshal(DataOutputStream ds, String val) throws IOException {
		// Characters outside ISO-8859-1 are replaced by the charset's replacement byte, so such
		// strings do not round-trip. The length written is the encoded byte count.
		ByteBuffer buf = charSet.encode(val);
		int len = buf.remaining();

		writeLength(ds, 0x40, len);
		// A heap buffer is written straight from its backing array, starting at its current
		// position, with no extra copy.
		if (buf.hasArray()) {
			ds.write(buf.array(), buf.arrayOffset() + buf.position(), len);
		} else {
			byte[] ba = new byte[len];

			buf.get(ba);
			ds.write(ba);
		}
	}


	static boolean unmarshal_bool(DataInputStream ds) throws IOException {
		// Any byte other than 0x70 or 0x71 fails the message instead of being read as true.
		int n = ds.readByte();
		if (n == 0x70) {
			return false;
		} else if (n == 0x71) {
			return true;
		} else {
			throw new IOException("invalid bool value in message");
		}
	}


	static short unmarshal_int16(DataInputStream ds) throws IOException {
		long val = readInt(ds, 0x10);

		// The wire form does not record the sender's declared width, so a value too wide for the
		// target type is rejected here rather than truncated.
		if (val < Short.MIN_VALUE || val > Short.MAX_VALUE) {
			throw new IOException("int16 value out of range");
		}
		return (short) val;
	}


	static int unmarshal_int32(DataInputStream ds) throws IOException {
		long val = readInt(ds, 0x10);

		if (val < Integer.MIN_VALUE || val > Integer.MAX_VALUE) {
			throw new IOException("int32 value out of range");
		}
		return (int) val;
	}


	static long unmarshal_int64(DataInputStream ds) throws IOException {
		// No range check is needed because readInt reads at most eight bytes, which always fit a
		// long.
		return readInt(ds, 0x10);
	}


	static double unmarshal_double(DataInputStream ds) throws IOException {
		int n = ds.readByte();
		if (n != 0x28) {
			throw new IOException("expecting tag for double");
		}
		return Double.longBitsToDouble(ds.readLong());
	}


	static byte[] unmarshal_binary(DataInputStream ds) throws IOException {
		int length = readLength(ds, 0x30);

		return readBytes(ds, length);
	}


	// Reads exactly length bytes, growing the buffer as data arrives
	private static byte[] readBytes(DataInputStream ds, int length)
			throws IOException {
		// The 8192 cap does the same for binary and string payloads, and the buffer doubles up to
		// the declared length: 20000 grows 8192, then 16384, then 20000. A length of 0 returns an
		// empty array without reading.
		byte[] ba = new byte[Math.min(length, 8192)];
		int i = 0;

		while (i < length) {
			if (i == ba.length) {
				ba = Arrays.copyOf(ba, (int) Math.min(length, 2L * ba.length));
			}
			// read may return fewer bytes than asked, so the loop continues until length bytes are
			// in. A return of -1 means the stream ended early.
			int n = ds.read(ba, i, ba.length - i);
			if (n == -1) {
				throw new EOFException();
			}
			i += n;
		}
		return ba;
	}


	static String unmarshal_string(DataInputStream ds) throws IOException {
		int length = readLength(ds, 0x40);
		byte[] ba = readBytes(ds, length);

		return charSet.decode(ByteBuffer.wrap(ba)).toString();
	}


	public void marshal(OutputStream stream) throws IOException {
		DataOutputStream ds = new DataOutputStream(stream);
		// Every top-level message starts with the ASCII bytes "SDD" and the byte 0x02, then the
		// body.
		ds.writeBytes("SDD");
		ds.writeByte(0x02);
		marshal(ds);
	}


	static void marshal(ByteBuffer buf, DeviceProp dp) throws IOException {
		// 0x51 followed by 4 is the one-byte length form for 4 items, covering two fields below.
		// Each 0x12 and the two bytes after it form a two-byte integer field id.
		buf.put((byte) 0x51);
		buf.put((byte) 4);
		buf.put((byte) 0x12);
		buf.put((byte) 0x82);
		buf.put((byte) 0xdd);
		marshal(buf, dp.di);
		buf.put((byte) 0x12);
		buf.put((byte) 0x8a);
		buf.put((byte) 0xf5);
		marshal(buf, dp.pi);
	}


	static void marshal(ByteBuffer buf, PropertyInfo pi) throws IOException {
		// The count 0x12 is 18 items: nine fields, each an id and a value. Adding or removing a
		// field means changing this byte.
		buf.put((byte) 0x51);
		buf.put((byte) 0x12);
		buf.put((byte) 0x12);
		buf.put((byte) 0x8a);
		buf.put((byte) 0xf5);
		marshal(buf, pi.pi);
		buf.put((byte) 0x12);
		buf.put((byte) 0x53);
		buf.put((byte) 0x69);
		marshal(buf, pi.node);
		buf.put((byte) 0x12);
		buf.put((byte) 0x48);
		buf.put((byte) 0xa4);
		marshal(buf, pi.ftd);
		buf.put((byte) 0x12);
		buf.put((byte) 0xaf);
		buf.put((byte) 0xfc);
		marshal(buf, pi.ssdn);
		buf.put((byte) 0x12);
		buf.put((byte) 0x60);
		buf.put((byte) 0xb7);
		marshal(buf, pi.size);
		buf.put((byte) 0x12);
		buf.put((byte) 0x68);
		buf.put((byte) 0x20);
		marshal(buf, pi.defSize);
		buf.put((byte) 0x12);
		buf.put((byte) 0xb5);
		buf.put((byte) 0xb3);
		marshal(buf, pi.atomicSize);
		buf.put((byte) 0x12);
		buf.put((byte) 0x28);
		buf.put((byte) 0x4e);
		marshal(buf, pi.defEvent);
		buf.put((byte) 0x12);
		buf.put((byte) 0xbe);
		buf.put((byte) 0xa2);
		marshal(buf, pi.nonLinear);
	}


	static void marshal(ByteBuffer buf, Primary m) throws IOException {
		// The count 6 covers the three fields below.
		buf.put((byte) 0x51);
		buf.put((byte) 0x06);
		buf.put((byte) 0x12);
		buf.put((byte) 0x3d);
		buf.put((byte) 0xfb);
		marshal(buf, m.units);
		buf.put((byte) 0x12);
		buf.put((byte) 0x2d);
		buf.put((byte) 0x55);
		marshal(buf, m.index);
		buf.put((byte) 0x12);
		buf.put((byte) 0xd9);
		buf.put((byte) 0x0c);
		marshal(buf, m.inputLen);
	}


	static void marshal(ByteBuffer buf, EnumString m) throws IOException {
		buf.put((byte) 0x51);
		buf.put((byte) 0x06);
		buf.put((byte) 0x12);
		buf.put((byte) 0xc1);
		buf.put((byte) 0x60);
		marshal(buf, m.value);
		buf.put((byte) 0x12);
		buf.put((byte) 0xdf);
		buf.put((byte) 0xf4);
		marshal(buf, m.shortText);
		buf.put((byte) 0x12);
		buf.put((byte) 0x3e);
		buf.put((byte) 0x0b);
		marshal(buf, m.longText);
	}


	static void marshal(ByteBuffer buf, Common m) throws IOException {
		// Three fields are always written, and enumStrings only when present. The count must match
		// the fields actually written, or the items that follow will not line up with it.
		int length = 6;
		if (m.enumStrings != null) {
			length += 2;
		}

		writeLength(buf, 0x50, length);

		buf.put((byte) 0x12);
		buf.put((byte) 0x3d);
		buf.put((byte) 0xfb);
		marshal(buf, m.units);
		buf.put((byte) 0x12);
		buf.put((byte) 0x2d);
		buf.put((byte) 0x55);
		marshal(buf, m.index);
		buf.put((byte) 0x12);
		buf.put((byte) 0x40);
		buf.put((byte) 0xec);
		marshal(buf, m.constants);
		if (m.enumStrings != null) {
			buf.put((byte) 0x12);
			buf.put((byte) 0x03);
			buf.put((byte) 0xec);
			marshal(buf, m.enumStrings);
		}
	}


	static void marshal(ByteBuffer buf, DisplayFormat v) throws IOException {
		// 0x82 is the tag for a two-byte integer; the following two bytes are the value sent for
		// this constant.
		switch (v) {
		case Normal:
			buf.put((byte) 0x82);
			buf.put((byte) 0x44);
			buf.put((byte) 0xc5);
			return;

		case Scientific:
			buf.put((byte) 0x82);
			buf.put((byte) 0x4a);
			buf.put((byte) 0x0e);
			return;

		default:
			return;
		}
	}


	static void marshal(ByteBuffer buf, DisplayLength v) throws IOException {
		switch (v) {
		case Short:
			buf.put((byte) 0x82);
			buf.put((byte) 0x74);
			buf.put((byte) 0x7c);
			return;

		case Long:
			buf.put((byte) 0x82);
			buf.put((byte) 0xf0);
			buf.put((byte) 0x34);
			return;

		default:
			return;
		}
	}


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

 // DisplayLength

	/**
	 * Writes the six fields in a fixed order, each after its own fixed byte prefix. Nothing checks
	 * the space left in buf, so a buffer that is too small makes ByteBuffer.put throw
	 * BufferOverflowException partway through, leaving a partial message.
	 */
	static void marshal( ByteBuffer buf, MultifunctionTransformValue val )
		throws IOException
	{
		// These leading bytes come before the first field and are written on every call. Keep them
		// and every prefix below exactly as they are, or the output will no longer match what the
		// reader expects.
		buf.put( (byte)0x51 );
		buf.put( (byte)0x0c );
		buf.put( (byte)0x12 );
		buf.put( (byte)0x21 );
		buf.put( (byte)0x6c );
		// Nested values go into the same buffer right after their prefix, so the fields must stay
		// in this order.
		marshal( buf, val.commonTransform );
		buf.put( (byte)0x12 );
		buf.put( (byte)0x9b );
		buf.put( (byte)0x02 );
		marshal( buf, val.primaryInitial );
		buf.put( (byte)0x12 );
		buf.put( (byte)0x88 );
		buf.put( (byte)0x66 );
		marshal( buf, val.primaryFinal );
		buf.put( (byte)0x12 );
		buf.put( (byte)0xed );
		buf.put( (byte)0x8d );
		marshal( buf, val.commonInitial );
		buf.put( (byte)0x12 );
		buf.put( (byte)0xe1 );
		buf.put( (byte)0x3c );
		marshal( buf, val.commonFinal );
		buf.put( (byte)0x12 );
		buf.put( (byte)0xc6 );
		buf.put( (byte)0xb5 );
		marshal( buf, val.coefficients );
	}


	/**
	 * A 'pi' or 'di' tag gives a DeviceProp with both fields set. Any other tag ends the decode
	 * with an IOException, so the reader cannot skip fields it does not know.
	 */
	static DeviceProp unmarshal_DeviceProp( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		// A negative length is rejected before anything is allocated. A length of 0 skips the
		// loop, and then the required-field check fails.
		if ( len < 0 )
			throw new IOException( "invalid array size" );

		// One bit per required field. The BitSet size and the cardinality checked below must both
		// equal the number of fields that call flags.set.
		BitSet flags = new BitSet( 2 );
		DeviceProp val = new DeviceProp();

		// len counts tag and value entries together, so each field uses two of them. A len of 4
		// means two fields. An odd len such as 5 runs three times, at i = 0, 2 and 4.
		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -32035:		// 'di' (signed int32)
				flags.set( 0 );
				val.di = unmarshal_int32( buf );
				break;

			case -29963:		// 'pi' (signed int16)
				flags.set( 1 );
				val.pi = unmarshal_int16( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		// A repeated tag overwrites the earlier value and sets the same bit again, so it cannot
		// stand in for a missing field. For example, len 4 holding 'di' twice gives a cardinality
		// of 1, and the message is rejected.
		if ( flags.cardinality() != 2 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	static PropertyInfo unmarshal_PropertyInfo( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		// The bit numbers follow no particular field order ('pi' uses bit 0 although it is handled
		// third). Only the count is checked, so each required field just needs its own distinct
		// bit.
		BitSet flags = new BitSet( 9 );
		PropertyInfo val = new PropertyInfo();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			// Field order on the wire is free. Each value is read as soon as its tag is seen,
			// using the width named in the comment next to the tag.
			case 21353:		// 'node' (signed int16)
				flags.set( 1 );
				val.node = unmarshal_int16( buf );
				break;

			case 18596:		// 'ftd' (signed int16)
				flags.set( 2 );
				val.ftd = unmarshal_int16( buf );
				break;

			case -29963:		// 'pi' (signed int16)
				flags.set( 0 );
				val.pi = unmarshal_int16( buf );
				break;

			case -20484:		// 'ssdn' (binary)
				flags.set( 3 );
				val.ssdn = unmarshal_binary( buf );
				break;

			case 24759:		// 'size' (signed int32)
				flags.set( 4 );
				val.size = unmarshal_int32( buf );
				break;

			case 26656:		// 'defSize' (signed int32)
				flags.set( 5 );
				val.defSize = unmarshal_int32( buf );
				break;

			case -19021:		// 'atomicSize' (signed int32)
				flags.set( 6 );
				val.atomicSize = unmarshal_int32( buf );
				break;

			case 10318:		// 'defEvent' (string)
				flags.set( 7 );
				val.defEvent = unmarshal_string( buf );
				break;

			case -16734:		// 'nonLinear' (boolean)
				flags.set( 8 );
				val.nonLinear = unmarshal_bool( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 9 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	static Primary unmarshal_Primary( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 3 );
		Primary val = new Primary();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case 15867:		// 'units' (string)
				flags.set( 0 );
				val.units = unmarshal_string( buf );
				break;

			case 11605:		// 'index' (signed int16)
				flags.set( 1 );
				val.index = unmarshal_int16( buf );
				break;

			case -9972:		// 'inputLen' (signed int16)
				flags.set( 2 );
				val.inputLen = unmarshal_int16( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 3 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	static EnumString unmarshal_EnumString( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 3 );
		EnumString val = new EnumString();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -16032:		// 'value' (signed int32)
				flags.set( 0 );
				val.value = unmarshal_int32( buf );
				break;

			case -8204:		// 'shortText' (string)
				flags.set( 1 );
				val.shortText = unmarshal_string( buf );
				break;

			case 15883:		// 'longText' (string)
				flags.set( 2 );
				val.longText = unmarshal_string( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 3 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	static Common unmarshal_Common( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 3 );
		Common val = new Common();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case 15867:		// 'units' (string)
				flags.set( 0 );
				val.units = unmarshal_string( buf );
				break;

			case 11605:		// 'index' (signed int16)
				flags.set( 1 );
				val.index = unmarshal_int16( buf );
				break;

			// Setting this flag before the array is read means an empty array (sz 0) still counts
			// as present. In that case 'constants' is a zero-length array, not null.
			case 16620:		// 'constants' (array of double)
				{
					flags.set( 2 );
					int sz = readLength( buf, 80 );

					if ( sz < 0 )
						throw new IOException( "invalid array size" );

					val.constants = new double[sz];

					for ( int j = 0; j < sz; j++ )
						val.constants[j] = unmarshal_double( buf );
				}
				break;

			// This field is optional and sets no bit. If it is absent, enumStrings stays at its
			// default. Each element is a complete EnumString read from the same buffer, so a bad
			// element aborts the whole Common.
			case 1004:		// 'enumStrings' (optional array of struct)
				{
					int sz = readLength( buf, 80 );

					if ( sz < 0 )
						throw new IOException( "invalid array size" );

					val.enumStrings = new EnumString[sz];

					for ( int j = 0; j < sz; j++ )
						val.enumStrings[j] = unmarshal_EnumString( buf );
				}
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 3 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	/**
	 * Enum values on the wire are explicit numbers, not ordinal(). Reordering or adding constants
	 * to DisplayFormat therefore does not change what this method accepts.
	 */
	static DisplayFormat unmarshal_DisplayFormat( ByteBuffer buf ) throws IOException
	{
		DisplayFormat val = null;
		long x = readInt( buf, 128 );

		// The range check must run before the int cast. Without it, 4294984901 (2^32 + 17605)
		// would truncate to 17605 and decode as Normal.
		if ( x < Integer.MIN_VALUE || x > Integer.MAX_VALUE )
			throw new IOException( "invalid enum value" );

		switch ( (int)x )
		{
		case 17605:		// Normal
			val = DisplayFormat.Normal;
			break;

		case 18958:		// Scientific
			val = DisplayFormat.Scientific;
			break;

		default:
			throw new IOException( "invalid enum value" );
		}

		return val;
	}


	static DisplayLength unmarshal_DisplayLength( ByteBuffer buf ) throws IOException
	{
		DisplayLength val = null;
		long x = readInt( buf, 128 );

		// Same guard as for DisplayFormat: values outside the int range are rejected rather than
		// truncated into a valid-looking code.
		if ( x < Integer.MIN_VALUE || x > Integer.MAX_VALUE )
			throw new IOException( "invalid enum value" );

		switch ( (int)x )
		{
		case 29820:		// Short
			val = DisplayLength.Short;
			break;

		case -4044:		// Long
			val = DisplayLength.Long;
			break;

		default:
			throw new IOException( "invalid enum value" );
		}

		return val;
	}


	/**
	 * All six fields are required, including the nested Primary and Common structs. A failure
	 * inside either one aborts this decode.
	 */
	static ReadSetScaling unmarshal_ReadSetScaling( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 6 );
		ReadSetScaling val = new ReadSetScaling();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -15017:		// 'controlledSetting' (boolean)
				flags.set( 0 );
				val.controlledSetting = unmarshal_bool( buf );
				break;

			case -5084:		// 'motorController' (boolean)
				flags.set( 1 );
				val.motorController = unmarshal_bool( buf );
				break;

			case 14753:		// 'displayFormat' (enum)
				flags.set( 2 );
				val.displayFormat = unmarshal_DisplayFormat( buf );
				break;

			case -8843:		// 'displayLength' (enum)
				flags.set( 3 );
				val.displayLength = unmarshal_DisplayLength( buf );
				break;

			case -17830:		// 'primary' (struct)
				flags.set( 4 );
				val.primary = unmarshal_Primary( buf );
				break;

			case -19911:		// 'common' (struct)
				flags.set( 5 );
				val.common = unmarshal_Common( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 6 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	static Reading unmarshal_Reading( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		// Only 'prop' is required. 'scaling' sets no bit and stays null if absent.
		BitSet flags = new BitSet( 1 );
		Reading val = new Reading();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -18261:		// 'prop' (struct)
				flags.set( 0 );
				val.prop = unmarshal_PropertyInfo( buf );
				break;

			case -25094:		// 'scaling' (struct)
				val.scaling = unmarshal_ReadSetScaling( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 1 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	static Control unmarshal_Control( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 7 );
		Control val = new Control();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -18261:		// 'prop' (struct)
				flags.set( 0 );
				val.prop = unmarshal_PropertyInfo( buf );
				break;

			case 26838:		// 'flags' (signed int16)
				flags.set( 1 );
				val.flags = unmarshal_int16( buf );
				break;

			case 28393:		// 'reset' (signed int32)
				flags.set( 2 );
				val.reset = unmarshal_int32( buf );
				break;

			case 23553:		// 'on' (signed int32)
				flags.set( 3 );
				val.on = unmarshal_int32( buf );
				break;

			case -11123:		// 'off' (signed int32)
				flags.set( 4 );
				val.off = unmarshal_int32( buf );
				break;

			case 10006:		// 'positive' (signed int32)
				flags.set( 5 );
				val.positive = unmarshal_int32( buf );
				break;

			case 27287:		// 'negative' (signed int32)
				flags.set( 6 );
				val.negative = unmarshal_int32( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 7 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	/**
	 * Several tags here match tags in Control and Status, but these values are read as int16 where
	 * those structs read int32. The value type is fixed per struct, not per tag.
	 */
	static Anonymous_struct_0001 unmarshal_Anonymous_struct_0001( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 8 );
		Anonymous_struct_0001 val = new Anonymous_struct_0001();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			// Reading the wrong width would misalign every later field in the buffer, because
			// nothing else marks where a value ends.
			case 23553:		// 'on' (signed int16)
				flags.set( 0 );
				val.on = unmarshal_int16( buf );
				break;

			case -11123:		// 'off' (signed int16)
				flags.set( 1 );
				val.off = unmarshal_int16( buf );
				break;

			case -21725:		// 'ready' (signed int16)
				flags.set( 2 );
				val.ready = unmarshal_int16( buf );
				break;

			case -17150:		// 'tripped' (signed int16)
				flags.set( 3 );
				val.tripped = unmarshal_int16( buf );
				break;

			case -7034:		// 'remote' (signed int16)
				flags.set( 4 );
				val.remote = unmarshal_int16( buf );
				break;

			case -20724:		// 'local' (signed int16)
				flags.set( 5 );
				val.local = unmarshal_int16( buf );
				break;

			case 10006:		// 'positive' (signed int16)
				flags.set( 6 );
				val.positive = unmarshal_int16( buf );
				break;

			case 27287:		// 'negative' (signed int16)
				flags.set( 7 );
				val.negative = unmarshal_int16( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 8 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	static Status unmarshal_Status( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 9 );
		Status val = new Status();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -18261:		// 'prop' (struct)
				flags.set( 0 );
				val.prop = unmarshal_PropertyInfo( buf );
				break;

			case -15442:		// 'attrFlags' (signed int16)
				flags.set( 1 );
				val.attrFlags = unmarshal_int16( buf );
				break;

			case -25746:		// 'invertFlags' (signed int16)
				flags.set( 2 );
				val.invertFlags = unmarshal_int16( buf );
				break;

			case 18681:		// 'dataLen' (signed int16)
				flags.set( 3 );
				val.dataLen = unmarshal_int16( buf );
				break;

			case 23553:		// 'on' (signed int32)
				flags.set( 4 );
				val.on = unmarshal_int32( buf );
				break;

			case -21725:		// 'ready' (signed int32)
				flags.set( 5 );
				val.ready = unmarshal_int32( buf );
				break;

			case -7034:		// 'remote' (signed int32)
				flags.set( 6 );
				val.remote = unmarshal_int32( buf );
				break;

			case -12320:		// 'polarity' (signed int32)
				flags.set( 7 );
				val.polarity = unmarshal_int32( buf );
				break;

			// 'altChars' is required here, so a Status without it fails even if every other field
			// is present.
			case 332:		// 'altChars' (struct)
				flags.set( 8 );
				val.altChars = unmarshal_Anonymous_struct_0001( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 9 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	/**
	 * Ten required fields and no optional ones. The BitSet size, the bit numbers 0 to 9 and the
	 * cardinality check all have to be kept in step when a field is added.
	 */
	static AnalogAlarm unmarshal_AnalogAlarm( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 10 );
		AnalogAlarm val = new AnalogAlarm();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -18261:		// 'prop' (struct)
				flags.set( 0 );
				val.prop = unmarshal_PropertyInfo( buf );
				break;

			case 26838:		// 'flags' (signed int16)
				flags.set( 1 );
				val.flags = unmarshal_int16( buf );
				break;

			case 6085:		// 'minOrNom' (signed int32)
				flags.set( 2 );
				val.minOrNom = unmarshal_int32( buf );
				break;

			case -2247:		// 'maxOrTol' (signed int32)
				flags.set( 3 );
				val.maxOrTol = unmarshal_int32( buf );
				break;

			case 32159:		// 'triesNeeded' (signed int16)
				flags.set( 4 );
				val.triesNeeded = unmarshal_int16( buf );
				break;

			case -30240:		// 'globalEvent' (signed int16)
				flags.set( 5 );
				val.globalEvent = unmarshal_int16( buf );
				break;

			case 32707:		// 'subfunction' (signed int16)
				flags.set( 6 );
				val.subfunction = unmarshal_int16( buf );
				break;

			case -5566:		// 'feData' (binary)
				flags.set( 7 );
				val.feData = unmarshal_binary( buf );
				break;

			case 11152:		// 'segment' (signed int32)
				flags.set( 8 );
				val.segment = unmarshal_int32( buf );
				break;

			case 20972:		// 'text' (string)
				flags.set( 9 );
				val.text = unmarshal_string( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 10 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	static DigitalAlarmText unmarshal_DigitalAlarmText( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 3 );
		DigitalAlarmText val = new DigitalAlarmText();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case 30914:		// 'condition' (signed int32)
				flags.set( 0 );
				val.condition = unmarshal_int32( buf );
				break;

			case 4587:		// 'mask' (signed int32)
				flags.set( 1 );
				val.mask = unmarshal_int32( buf );
				break;

			case 20972:		// 'text' (string)
				flags.set( 2 );
				val.text = unmarshal_string( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 3 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	static DigitalAlarm unmarshal_DigitalAlarm( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 10 );
		DigitalAlarm val = new DigitalAlarm();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -18261:		// 'prop' (struct)
				flags.set( 0 );
				val.prop = unmarshal_PropertyInfo( buf );
				break;

			case 26838:		// 'flags' (signed int16)
				flags.set( 1 );
				val.flags = unmarshal_int16( buf );
				break;

			case 20253:		// 'nominal' (signed int32)
				flags.set( 2 );
				val.nominal = unmarshal_int32( buf );
				break;

			case 4587:		// 'mask' (signed int32)
				flags.set( 3 );
				val.mask = unmarshal_int32( buf );
				break;

			case 32159:		// 'triesNeeded' (signed int16)
				flags.set( 4 );
				val.triesNeeded = unmarshal_int16( buf );
				break;

			case -30240:		// 'globalEvent' (signed int16)
				flags.set( 5 );
				val.globalEvent = unmarshal_int16( buf );
				break;

			case 32707:		// 'subfunction' (signed int16)
				flags.set( 6 );
				val.subfunction = unmarshal_int16( buf );
				break;

			case -5566:		// 'feData' (binary)
				flags.set( 7 );
				val.feData = unmarshal_binary( buf );
				break;

			case 11152:		// 'segment' (signed int32)
				flags.set( 8 );
				val.segment = unmarshal_int32( buf );
				break;

			// Tag 20972 ('text') is an array of DigitalAlarmText here but a single string in
			// AnalogAlarm. The same tag number does not mean the same layout in different structs.
			case 20972:		// 'text' (array of struct)
				{
					flags.set( 9 );
					int sz = readLength( buf, 80 );

					if ( sz < 0 )
						throw new IOException( "invalid array size" );

					// A size of 0 gives an empty array and still counts as present.
					val.text = new DigitalAlarmText[sz];

					for ( int j = 0; j < sz; j++ )
						val.text[j] = unmarshal_DigitalAlarmText( buf );
				}
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 10 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	/**
	 * Only 'di', 'name' and 'description' are required. Every other field is optional and left at
	 * its default when absent.
	 */
	static DeviceInfo unmarshal_DeviceInfo( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 3 );
		DeviceInfo val = new DeviceInfo();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -32035:		// 'di' (signed int32)
				flags.set( 0 );
				val.di = unmarshal_int32( buf );
				break;

			case -27876:		// 'name' (string)
				flags.set( 1 );
				val.name = unmarshal_string( buf );
				break;

			case -1748:		// 'description' (string)
				flags.set( 2 );
				val.description = unmarshal_string( buf );
				break;

			// If this field is absent, 'family' is never assigned. A present but empty list gives
			// a zero-length array instead.
			case -9717:		// 'family' (optional array of string)
				{
					int sz = readLength( buf, 80 );

					if ( sz < 0 || sz > buf.remaining() )
						throw new IOException( "invalid array size" );

					val.family = new String[sz];

					for ( int j = 0; j < sz; j++ )
						val.family[j] = unmarshal_string( buf );
				}
				break;

			case 17492:		// 'status' (struct)
				val.status = unmarshal_Status( buf );
				break;

			case 25791:		// 'control' (struct)
				val.control = unmarshal_Control( buf );
				break;

			// 'setting' and 'reading' have different tags but are both decoded with the Reading
			// layout.
			case 11052:		// 'setting' (struct)
				val.setting = unmarshal_Reading( buf );
				break;

			case -9187:		// 'reading' (struct)
				val.reading = unmarshal_Reading( buf );
				break;

			case 27637:		// 'analogAlarm' (struct)
				val.analogAlarm = unmarshal_AnalogAlarm( buf );
				break;

			case 10720:		// 'digitalAlarm' (struct)
				val.digitalAlarm = unmarshal_DigitalAlarm( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 3 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	/**
	 * All six fields are required. 'ssdn' is read as binary and 'pv' as a string, both from the
	 * same buffer in the order they arrive.
	 */
	static EpicsEntry unmarshal_EpicsEntry( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 6 );
		EpicsEntry val = new EpicsEntry();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -32035:		// 'di' (signed int32)
				flags.set( 0 );
				val.di = unmarshal_int32( buf );
				break;

			case -29963:		// 'pi' (signed int16)
				flags.set( 1 );
				val.pi = unmarshal_int16( buf );
				break;

			case -20484:		// 'ssdn' (binary)
				flags.set( 2 );
				val.ssdn = unmarshal_binary( buf );
				break;

			case -19923:		// 'fld' (signed int32)
				flags.set( 3 );
				val.fld = unmarshal_int32( buf );
				break;

			case -23859:		// 'pv' (string)
				flags.set( 4 );
				val.pv = unmarshal_string( buf );
				break;

			case -13086:		// 'type' (signed int32)
				flags.set( 5 );
				val.type = unmarshal_int32( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 6 )
			throw new IOException( "missing required field(s)" );

		return val;
	}


	static final void writeInt(ByteBuffer msg, int base, long v) throws IOException
	{
		if (v >= -128 && v <= 127)
		{
			msg.put((byte)((base & 0xF0) | 1));
			msg.put((byte)v);
		} 
		else if (v >= -32768 && v <= 32767)
		{
			msg.put((byte)((base & 0xF0) | 2));
			msg.putShort((short)v);
		} 
		else if (v >= -8388608 && v <= 8388607)
		{
			msg.put((byte)((base & 0xF0) | 3));
			msg.put((byte)(v >> 16));
			msg.putShort((short)v);
		} 
		else if (v >= -2147483648 && v <= 2147483647)
		{
			msg.put((byte)((base & 0xF0) | 4));
			msg.putInt((int)v);
		} 
		else if (v >= -549755813888L && v <= 549755813887L)
		{
			msg.put((byte)((base & 0xF0) | 5));
			msg.put((byte)(v >> 32));
			msg.putInt((int)v);
		} 
		else if (v >= -140737488355328L && v <= 140737488355327L)
		{
			msg.put((byte)((base & 0xF0) | 6));
			msg.put((byte)(v >> 40));
			msg.put((byte)(v >> 32));
			msg.putInt((int)v);
		} 
		else if (v >= -36028797018963968L && v <= 36028797018963967L)
		{
			msg.put((byte)((base & 0xF0) | 7));
			msg.put((byte)(v >> 48));
			msg.put((byte)(v >> 40));
			msg.put((byte)(v >> 32));
			msg.putInt((int)v);
		}
		else
		{
			msg.put((byte)((base & 0xF0) | 8));
			msg.putLong(v);
		}
	}


	static final long readInt(ByteBuffer msg, int base) throws IOException
	{
		final byte tag = msg.get();
		final int l = tag & 0x0F;
		if ((tag & 0xF0) != (base & 0xF0) || l <= 0 || l > 8)
			throw new IOException("invalid integer tag for protocol");
		long value = msg.get();
		for (int i = 1; i < l; ++i)
			value = (value << 8) + (msg.get() & 0xFF);
		return value;
	}


	static final int readLength(ByteBuffer msg, int base) throws IOException
	{
		final long v = readInt(msg, base);
		if (v < 0 || v > 0x7FFFFFFF)
			throw new IOException("invalid length value for protocol");
		return (int)v;
	}


	static void writeLength(ByteBuffer msg, int base, int len) throws IOException
	{
		if (len < 0)
			throw new IOException("invalid length value for protocol");
		writeInt(msg, base, len);
	}


	abstract void _marshal(ByteBuffer msg) throws IOException;


	/**
	 * Serialize this message instance.
	 *
	 * @return the serialized data
	 */
	public ByteBuffer marshal(ByteBuffer bb) throws IOException
	{
		bb.put((byte)'S');
		bb.put((byte)'D');
		bb.put((byte)'D');
		bb.put((byte)2);

		_marshal(bb);
		return bb;
	}


	/**
	 * Base class for request messages.
	 *
	 * The static helpers here encode and decode each request body, with one overload for streams and
	 * one for buffers.
	 */
	public abstract static class Request extends Lookup
	{
		/**
		 * Deserialize message data into correct instance.
		 *
		 * @return message of appropriate subtype
		 */
		public static Request unmarshal(InputStream instream) throws IOException
		{
			DataInputStream dis = new DataInputStream(instream);

			byte id[] = new byte[3];
			if (dis.read(id) != id.length)
				throw new IOException("invalid SDD message format");

			if (!new String(id).equals("SDD"))
				throw new IOException("invalid SDD message format");

			if (dis.readByte() != 2)
				throw new IOException("invalid SDD version number");

			final int count = readLength(dis, 0x50);
			if (count != 3)
				throw new IOException("invalid start of message for the 'Lookup' protocol");
			final int m = unmarshal_int32(dis);
			if (m != -471654094)
				throw new IOException("unknown protocol");
			final int t = unmarshal_int16(dis);
			switch (t)
			{
			case -20757:
				return unmarshal_NodeNameLookup(dis);
			case -8230:
				return unmarshal_ServiceDiscovery(dis);
			case 4791:
				return unmarshal_DeviceIndexLookup(dis);
			case 14308:
				return unmarshal_MultifunctionTransformTableLookup(dis);
			case 16838:
				return unmarshal_DeviceNameLookup(dis);
			case 22374:
				return unmarshal_InterpolationTableLookup(dis);
			case 22484:
				return unmarshal_EpicsMap(dis);
			case 29970:
				return unmarshal_NodeValueLookup(dis);
			default:
				throw new IOException("invalid message for 'Lookup' protocol");
			}
		}

		static void marshal(DataOutputStream msg, ServiceDiscovery m) throws IOException
		{
		msg.writeByte('Q');
		msg.writeByte('\0');
		}

		static void marshal(DataOutputStream msg, DeviceNameLookup m) throws IOException
		{
		msg.writeByte('Q');
		msg.writeByte('\u0002');
		msg.writeByte('\u0012');
		msg.writeByte(-0x6d);
		msg.writeByte('\u001c');
		marshal(msg, m.name);
		}

		static void marshal(DataOutputStream msg, DeviceIndexLookup m) throws IOException
		{
		msg.writeByte('Q');
		msg.writeByte('\u0002');
		msg.writeByte('\u0012');
		msg.writeByte(-0x7e);
		msg.writeByte(-0x23);
		marshal(msg, m.di);
		}

		static void marshal(DataOutputStream msg, EpicsMap m) throws IOException
		{
			int count = 2;
			if (m.prop != null)
				count += 2;
		writeLength(msg, 0x50, count);
		msg.writeByte('\u0012');
		msg.writeByte('S');
		msg.writeByte('i');
		marshal(msg, m.node);
		if (m.prop != null)
			{
				msg.writeByte('\u0012');
				msg.writeByte(-0x48);
				msg.writeByte(-0x55);
		marshal(msg, m.prop);
			}
		}

		static void marshal(DataOutputStream msg, NodeNameLookup m) throws IOException
		{
		msg.writeByte('Q');
		msg.writeByte('\u0002');
		msg.writeByte('\u0012');
		msg.writeByte('\"');
		msg.writeByte('d');
		marshal(msg, m.nodeNames);
		}

		static void marshal(DataOutputStream msg, NodeValueLookup m) throws IOException
		{
		msg.writeByte('Q');
		msg.writeByte('\u0002');
		msg.writeByte('\u0012');
		msg.writeByte('\u0007');
		msg.writeByte('@');
		marshal(msg, m.nodeValues);
		}

		static void marshal(DataOutputStream msg, InterpolationTableLookup m) throws IOException
		{
			int count = 0;
			if (m.tableNumber != null)
				count += 2;
		writeLength(msg, 0x50, count);
			if (m.tableNumber != null)
			{
				msg.writeByte('\u0012');
				msg.writeByte('!');
				msg.writeByte(-61);
		marshal(msg, m.tableNumber.shortValue());
			}
		}
	


    public static class ServiceDiscovery
      extends Request
    {
      public ServiceDiscovery()
      {
      }

      public void deliverTo(Receiver receiver)
      {
        receiver.handle(this);
      }

      /**
       * This fixed prefix must stay in step with the header checks and message tags in
       * unmarshal(ByteBuffer). Altering any byte makes the message unreadable there.
       */
      void marshal(DataOutputStream stream)
        throws IOException
      {
        stream.writeByte(81);
        stream.writeByte(3);
        stream.writeByte(20);
        stream.writeByte(227);
        stream.writeByte(227);
        stream.writeByte(33);
        stream.writeByte(50);
        stream.writeByte(18);
        stream.writeByte(223);
        stream.writeByte(218);
        Lookup.Request.marshal(stream, this);
      }

      /**
       * Writes the same bytes as marshal(DataOutputStream), but into a ByteBuffer. put throws
       * BufferOverflowException when the buffer runs out of room, leaving a partly written
       * message.
       */
      void _marshal(ByteBuffer buffer)
        throws IOException
      {
        buffer.put((byte) 81);
        buffer.put((byte) 3);
        buffer.put((byte) 20);
        buffer.put((byte) 227);
        buffer.put((byte) 227);
        buffer.put((byte) 33);
        buffer.put((byte) 50);
        buffer.put((byte) 18);
        buffer.put((byte) 223);
        buffer.put((byte) 218);
        Lookup.Request.marshal(buffer, this);
      }

      public String toString()
      {
        StringBuilder buffer = new StringBuilder("request ServiceDiscovery {\n");
        buffer.append("}\n");
        return buffer.toString();
      }

      static final long serialVersionUID = 1L;

      public boolean equals(Object obj)
      {
        return (obj instanceof ServiceDiscovery);
      }

      public int hashCode()
      {
        return super.hashCode();
      }

    }



    static void marshal(DataOutputStream stream, MultifunctionTransformTableLookup message)
      throws IOException
    {
      int length = 0;
      if (message.tableNumber != null)
        length += 2;
      // The length counts two per field present: 0 without a table number, 2 with one.
      writeLength(stream, 80, length);
      if (message.tableNumber != null)
      {
        stream.writeByte(18);
        stream.writeByte(33);
        stream.writeByte(195);
        Lookup.Request.marshal(stream, message.tableNumber.shortValue());
      }
    }


    static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream stream)
      throws IOException
    {
      // ServiceDiscovery carries no fields, so any nonzero length is rejected.
      if (readLength(stream, 80) != 0)
        throw new IOException("invalid message length");
      return new ServiceDiscovery();
    }


    static DeviceNameLookup unmarshal_DeviceNameLookup(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      DeviceNameLookup message = new DeviceNameLookup();
      // Each field adds two to the length, one for the tag and one for its value, so the loop
      // reads ceil(length / 2) fields. A length of 2 means one field.
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          case -27876:
            found.set(0);
            message.name = unmarshal_string(stream);
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      // A repeated name field overwrites the earlier value and sets the same bit again, so
      // duplicates pass; only a missing field fails here.
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }


    static DeviceIndexLookup unmarshal_DeviceIndexLookup(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      DeviceIndexLookup message = new DeviceIndexLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          case -32035:
            found.set(0);
            message.di = unmarshal_int32(stream);
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }


    static EpicsMap unmarshal_EpicsMap(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      EpicsMap message = new EpicsMap();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          // prop is optional and sets no bit; if it appears twice the later value wins.
          case -18261:
            message.prop = unmarshal_DeviceProp(stream);
            break;
          case 21353:
            found.set(0);
            message.node = unmarshal_int16(stream);
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      // only the node field is required
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }


    static NodeNameLookup unmarshal_NodeNameLookup(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      NodeNameLookup message = new NodeNameLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          case 8804:
          {
            found.set(0);
            int count = readLength(stream, 80);
            if (count < 0)
              throw new IOException("invalid array size");
            // The stream gives no total size, so the array starts at no more than 1024 slots and
            // grows only as names actually arrive. A huge declared count costs memory only if the
            // data backs it.
            String[] names = new String[Math.min(count, 1024)];
            for (int j = 0; j < count; ++j)
            {
              if (j == names.length)
                names = Arrays.copyOf(names, (int) Math.min((long) count, names.length * 2L));
              names[j] = unmarshal_string(stream);
            }
            message.nodeNames = names;
            break;
          }
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }


    static NodeValueLookup unmarshal_NodeValueLookup(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      NodeValueLookup message = new NodeValueLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          case 1856:
          {
            found.set(0);
            int count = readLength(stream, 80);
            if (count < 0)
              throw new IOException("invalid array size");
            // Like the name array, this starts at no more than 1024 slots and grows only as values
            // are read.
            short[] values = new short[Math.min(count, 1024)];
            for (int j = 0; j < count; ++j)
            {
              if (j == values.length)
                values = Arrays.copyOf(values, (int) Math.min((long) count, values.length * 2L));
              values[j] = unmarshal_int16(stream);
            }
            message.nodeValues = values;
            break;
          }
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }


    static InterpolationTableLookup unmarshal_InterpolationTableLookup(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      // No field is required. An absent table number leaves tableNumber null, and marshal then
      // writes a zero-length body, so null survives a round trip.
      InterpolationTableLookup message = new InterpolationTableLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          case 8643:
            message.tableNumber = new Short(unmarshal_int16(stream));
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      return message;
    }


    static MultifunctionTransformTableLookup unmarshal_MultifunctionTransformTableLookup(DataInputStream stream)
      throws IOException
    {
      int length = readLength(stream, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      MultifunctionTransformTableLookup message = new MultifunctionTransformTableLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(stream))
        {
          case 8643:
            message.tableNumber = new Short(unmarshal_int16(stream));
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      return message;
    }


    /**
     * Reads one Lookup request from the buffer's current position. The header checks run in wire
     * order, and any mismatch throws IOException before the message tag is read.
     */
    public static Lookup.Request unmarshal(ByteBuffer buffer)
      throws IOException
    {
      // "SDD" magic, format version and protocol id precede the message tag
      byte[] magic = new byte[3];
      // With fewer than three bytes left, get throws BufferUnderflowException, not IOException.
      buffer.get(magic);
      if (!new String(magic).equals("SDD"))
        throw new IOException("invalid SDD message format");
      if (buffer.get() != 2)
        throw new IOException("invalid SDD version number");
      if (readLength(buffer, 80) != 3)
        throw new IOException("invalid start of message for the 'Lookup' protocol");
      if (unmarshal_int32(buffer) != -471654094)
        throw new IOException("unknown protocol");
      // The tag selects the message type, and an unknown tag throws. A new request type needs a
      // case here.
      switch (unmarshal_int16(buffer))
      {
        case -20757:
          return unmarshal_NodeNameLookup(buffer);
        case -8230:
          return unmarshal_ServiceDiscovery(buffer);
        case 4791:
          return unmarshal_DeviceIndexLookup(buffer);
        case 14308:
          return unmarshal_MultifunctionTransformTableLookup(buffer);
        case 16838:
          return unmarshal_DeviceNameLookup(buffer);
        case 22374:
          return unmarshal_InterpolationTableLookup(buffer);
        case 22484:
          return unmarshal_EpicsMap(buffer);
        case 29970:
          return unmarshal_NodeValueLookup(buffer);
        default:
          throw new IOException("invalid message for 'Lookup' protocol");
      }
    }


    /**
     * Writes an empty body, because unmarshal_ServiceDiscovery rejects any length other than 0.
     */
    static void marshal(ByteBuffer buffer, ServiceDiscovery message)
      throws IOException
    {
      buffer.put((byte) 81);
      buffer.put((byte) 0);
    }


    /**
     * The single name field is always present, so the body header is constant rather than
     * computed.
     */
    static void marshal(ByteBuffer buffer, DeviceNameLookup message)
      throws IOException
    {
      buffer.put((byte) 81);
      buffer.put((byte) 2);
      buffer.put((byte) 18);
      buffer.put((byte) 147);
      buffer.put((byte) 28);
      marshal(buffer, message.name);
    }


    static void marshal(ByteBuffer buffer, DeviceIndexLookup message)
      throws IOException
    {
      buffer.put((byte) 81);
      buffer.put((byte) 2);
      buffer.put((byte) 18);
      buffer.put((byte) 130);
      buffer.put((byte) 221);
      marshal(buffer, message.di);
    }


    static void marshal(ByteBuffer buffer, EpicsMap message)
      throws IOException
    {
      // node is always written, so the length starts at 2 and becomes 4 when prop is present.
      int length = 2;
      if (message.prop != null)
        length += 2;
      writeLength(buffer, 80, length);
      buffer.put((byte) 18);
      buffer.put((byte) 83);
      buffer.put((byte) 105);
      // The decoder accepts fields in any order, but writing node first keeps the output bytes the
      // same for equal messages.
      marshal(buffer, message.node);
      if (message.prop != null)
      {
        buffer.put((byte) 18);
        buffer.put((byte) 184);
        buffer.put((byte) 171);
        marshal(buffer, message.prop);
      }
    }


    static void marshal(ByteBuffer buffer, NodeNameLookup message)
      throws IOException
    {
      buffer.put((byte) 81);
      buffer.put((byte) 2);
      buffer.put((byte) 18);
      buffer.put((byte) 34);
      buffer.put((byte) 100);
      marshal(buffer, message.nodeNames);
    }


    static void marshal(ByteBuffer buffer, NodeValueLookup message)
      throws IOException
    {
      buffer.put((byte) 81);
      buffer.put((byte) 2);
      buffer.put((byte) 18);
      buffer.put((byte) 7);
      buffer.put((byte) 64);
      marshal(buffer, message.nodeValues);
    }


    static void marshal(ByteBuffer buffer, InterpolationTableLookup message)
      throws IOException
    {
      int length = 0;
      if (message.tableNumber != null)
        length += 2;
      writeLength(buffer, 80, length);
      if (message.tableNumber != null)
      {
        buffer.put((byte) 18);
        buffer.put((byte) 33);
        buffer.put((byte) 195);
        marshal(buffer, message.tableNumber.shortValue());
      }
    }


    static void marshal(ByteBuffer buffer, MultifunctionTransformTableLookup message)
      throws IOException
    {
      int length = 0;
      if (message.tableNumber != null)
        length += 2;
      writeLength(buffer, 80, length);
      if (message.tableNumber != null)
      {
        buffer.put((byte) 18);
        buffer.put((byte) 33);
        buffer.put((byte) 195);
        marshal(buffer, message.tableNumber.shortValue());
      }
    }


    static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer buffer)
      throws IOException
    {
      if (readLength(buffer, 80) != 0)
        throw new IOException("invalid message length");
      return new ServiceDiscovery();
    }


    static DeviceNameLookup unmarshal_DeviceNameLookup(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      DeviceNameLookup message = new DeviceNameLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case -27876:
            found.set(0);
            message.name = unmarshal_string(buffer);
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }


    static DeviceIndexLookup unmarshal_DeviceIndexLookup(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      DeviceIndexLookup message = new DeviceIndexLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case -32035:
            found.set(0);
            message.di = unmarshal_int32(buffer);
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }


    static EpicsMap unmarshal_EpicsMap(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      EpicsMap message = new EpicsMap();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case -18261:
            message.prop = unmarshal_DeviceProp(buffer);
            break;
          case 21353:
            found.set(0);
            message.node = unmarshal_int16(buffer);
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      // only the node field is required
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }


    static NodeNameLookup unmarshal_NodeNameLookup(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      NodeNameLookup message = new NodeNameLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case 8804:
          {
            found.set(0);
            int count = readLength(buffer, 80);
            // A count larger than the bytes left in the buffer is rejected before allocation,
            // which caps the array size by the remaining buffer.
            if (count < 0 || count > buffer.remaining())
              throw new IOException("invalid array size");
            message.nodeNames = new String[count];
            for (int j = 0; j < count; ++j)
            {
              message.nodeNames[j] = unmarshal_string(buffer);
            }
            break;
          }
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }


    static NodeValueLookup unmarshal_NodeValueLookup(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      BitSet found = new BitSet(1);
      NodeValueLookup message = new NodeValueLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case 1856:
          {
            found.set(0);
            int count = readLength(buffer, 80);
            // Same cap as for node names: the array can never be allocated larger than the
            // remaining buffer.
            if (count < 0 || count > buffer.remaining())
              throw new IOException("invalid array size");
            message.nodeValues = new short[count];
            for (int j = 0; j < count; ++j)
            {
              message.nodeValues[j] = unmarshal_int16(buffer);
            }
            break;
          }
          default:
            throw new IOException("unknown field in message");
        }
      }
      if (found.cardinality() != 1)
        throw new IOException("missing required field(s)");
      return message;
    }


    static InterpolationTableLookup unmarshal_InterpolationTableLookup(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      InterpolationTableLookup message = new InterpolationTableLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case 8643:
            message.tableNumber = new Short(unmarshal_int16(buffer));
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      return message;
    }


    static MultifunctionTransformTableLookup unmarshal_MultifunctionTransformTableLookup(ByteBuffer buffer)
      throws IOException
    {
      int length = readLength(buffer, 80);
      if (length < 0)
        throw new IOException("invalid array size");
      MultifunctionTransformTableLookup message = new MultifunctionTransformTableLookup();
      for (int i = 0; i < length; i += 2)
      {
        switch (unmarshal_int16(buffer))
        {
          case 8643:
            message.tableNumber = new Short(unmarshal_int16(buffer));
            break;
          default:
            throw new IOException("unknown field in message");
        }
      }
      return message;
    }


    abstract public void deliverTo(Receiver receiver);


    /**
     * Each concrete request's deliverTo calls the overload for its own type. A new request type
     * needs a new handle method here, which every implementer must then provide.
     *
     * There is one handle overload per request type. Every deliverTo calls
     * receiver.handle(this), and the overload is picked by the static type of this. A new
     * request type therefore needs its own method here, or its deliverTo will not compile.
     */
    public interface Receiver
    {
      public void handle(ServiceDiscovery message);
      public void handle(DeviceNameLookup message);
      public void handle(DeviceIndexLookup message);
      public void handle(EpicsMap message);
      public void handle(NodeNameLookup message);
      public void handle(NodeValueLookup message);
      public void handle(InterpolationTableLookup message);
      public void handle(MultifunctionTransformTableLookup message);
    }

    
    public static class DeviceNameLookup
      extends Request
    {
      /**
       * Starts with an empty name rather than null, so marshal and hashCode have a value even if
       * name is never set.
       */
      public DeviceNameLookup()
      {
        this.name = "";
      }

      public String name;

      public void deliverTo(Receiver receiver)
      {
        receiver.handle(this);
      }

      void marshal(DataOutputStream stream)
        throws IOException
      {
        stream.writeByte(81);
        stream.writeByte(3);
        stream.writeByte(20);
        stream.writeByte(227);
        stream.writeByte(227);
        stream.writeByte(33);
        stream.writeByte(50);
        stream.writeByte(18);
        stream.writeByte(65);
        stream.writeByte(198);
        Lookup.Request.marshal(stream, this);
      }

      void _marshal(ByteBuffer buffer)
        throws IOException
      {
        buffer.put((byte) 81);
        buffer.put((byte) 3);
        buffer.put((byte) 20);
        buffer.put((byte) 227);
        buffer.put((byte) 227);
        buffer.put((byte) 33);
        buffer.put((byte) 50);
        buffer.put((byte) 18);
        buffer.put((byte) 65);
        buffer.put((byte) 198);
        Lookup.Request.marshal(buffer, this);
      }

      public String toString()
      {
        StringBuilder buffer = new StringBuilder("request DeviceNameLookup {\n");
        buffer.append("    string name = ");
        // Quotes are added only around a non-null name, so a null name prints as the bare word
        // null.
        if (name != null)
          buffer.append('"');
        buffer.append(name);
        if (name != null)
          buffer.append('"');
        buffer.append(";\n");
        buffer.append("}\n");
        return buffer.toString();
      }

      /**
       * Changing this breaks Java deserialization of instances serialized with the old value.
       */
      static final long serialVersionUID = 362079L;

      public boolean equals(Object obj)
      {
        if (obj instanceof DeviceNameLookup)
        {
          DeviceNameLookup message = (DeviceNameLookup) obj;
          return Lookup.equals(name, message.name);
        }
        return false;
      }

      public int hashCode()
      {
        return name.hashCode();
      }

    }




    public static class DeviceIndexLookup
      extends Request
    {
      public DeviceIndexLookup()
      {
        this.di = 0;
      }

      public int di;

      public void deliverTo(Receiver receiver)
      {
        receiver.handle(this);
      }

      void marshal(DataOutputStream stream)
        throws IOException
      {
        stream.writeByte(81);
        stream.writeByte(3);
        stream.writeByte(20);
        stream.writeByte(227);
        stream.writeByte(227);
        stream.writeByte(33);
        stream.writeByte(50);
        stream.writeByte(18);
        stream.writeByte(18);
        stream.writeByte(183);
        Lookup.Request.marshal(stream, this);
      }

      void _marshal(ByteBuffer buffer)
        throws IOException
      {
        buffer.put((byte) 81);
        buffer.put((byte) 3);
        buffer.put((byte) 20);
        buffer.put((byte) 227);
        buffer.put((byte) 227);
        buffer.put((byte) 33);
        buffer.put((byte) 50);
        buffer.put((byte) 18);
        buffer.put((byte) 18);
        buffer.put((byte) 183);
        Lookup.Request.marshal(buffer, this);
      }

      public String toString()
      {
        StringBuilder buffer = new StringBuilder("request DeviceIndexLookup {\n");
        buffer.append("    int32 di = ");
        buffer.append(di);
        buffer.append(";\n");
        buffer.append("}\n");
        return buffer.toString();
      }

      static final long serialVersionUID = -735624418L;

      public boolean equals(Object obj)
      {
        if (obj instanceof DeviceIndexLookup)
        {
          DeviceIndexLookup message = (DeviceIndexLookup) obj;
          return (di == message.di);
        }
        return false;
      }

      public int hashCode()
      {
        return di;
      }

    }


        /**
        *
        * <pre>
        * A request message for lookup in the Epics property table.
        * </pre>
        *
        */
        public static class EpicsMap extends Request {
            /**
             * Fixed so Java-serialized instances stay readable across builds. Changing it makes
             * earlier serialized objects fail to deserialize.
             */
            static final long serialVersionUID = 792647262L;
            public short node = 0;
            public DeviceProp prop;

            @Override
            public void deliverTo(Lookup.Request.Receiver receiver) {
                // The handle(EpicsMap) overload is chosen at compile time because this is
                // statically EpicsMap. Moving this method up into Request would lose that
                // selection.
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream dos) throws IOException {
                // The first eight bytes written here are the same in every request type shown;
                // only the last two differ from message to message. Changing a shared byte affects
                // every request, and the final pair is what sets this message apart from the other
                // requests.
                dos.writeByte(0x51);
                dos.writeByte(0x3);
                dos.writeByte(0x14);
                dos.writeByte(0xe3);
                dos.writeByte(0xe3);
                dos.writeByte(0x21);
                dos.writeByte(0x32);
                dos.writeByte(0x12);
                dos.writeByte(0x57);
                dos.writeByte(0xd4);
                marshal(dos, this);
            }

            @Override
            void _marshal(ByteBuffer dos) throws IOException {
                // Must write exactly the same bytes in the same order as
                // marshal(DataOutputStream), so the stream and buffer paths produce identical
                // output.
                dos.put((byte) 0x51);
                dos.put((byte) 0x3);
                dos.put((byte) 0x14);
                dos.put((byte) 0xe3);
                dos.put((byte) 0xe3);
                dos.put((byte) 0x21);
                dos.put((byte) 0x32);
                dos.put((byte) 0x12);
                dos.put((byte) 0x57);
                dos.put((byte) 0xd4);
                marshal(dos, this);
            }

            @Override
            public boolean equals(Object obj) {
                if (!(obj instanceof EpicsMap)) {
                    return false;
                }
                EpicsMap r = (EpicsMap) obj;
                // The instanceof test also makes equals return false for null.
                return (node == r.node) && (Lookup.equals(prop, r.prop));
            }

            @Override
            public int hashCode() {
                // Sum of node and the prop hash, with a null prop contributing 0. Objects equal
                // under equals get equal hashes as long as equal props hash alike.
                return node + ((prop != null) ? prop.hashCode() : 0);
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("request EpicsMap {\n");
                sb.append("    int16 node = ").append(node).append(";\n");
                sb.append("    optional DeviceProp prop = ").append(prop).append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }



        /**
        *
        * <pre>
        * A request message for lookup of nodes by name.
        * </pre>
        *
        */
        public static class NodeNameLookup extends Request {
            static final long serialVersionUID = -1642997119L;
            /**
             * Defaults to an empty array rather than null. Arrays.equals and Arrays.hashCode still
             * accept a null assigned later.
             */
            public String nodeNames[] = new String[0];

            @Override
            public void deliverTo(Lookup.Request.Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream dos) throws IOException {
                dos.writeByte(0x51);
                dos.writeByte(0x3);
                dos.writeByte(0x14);
                dos.writeByte(0xe3);
                dos.writeByte(0xe3);
                dos.writeByte(0x21);
                dos.writeByte(0x32);
                dos.writeByte(0x12);
                dos.writeByte(0xae);
                dos.writeByte(0xeb);
                marshal(dos, this);
            }

            @Override
            void _marshal(ByteBuffer dos) throws IOException {
                dos.put((byte) 0x51);
                dos.put((byte) 0x3);
                dos.put((byte) 0x14);
                dos.put((byte) 0xe3);
                dos.put((byte) 0xe3);
                dos.put((byte) 0x21);
                dos.put((byte) 0x32);
                dos.put((byte) 0x12);
                dos.put((byte) 0xae);
                dos.put((byte) 0xeb);
                marshal(dos, this);
            }

            @Override
            public boolean equals(Object obj) {
                if (!(obj instanceof NodeNameLookup)) {
                    return false;
                }
                NodeNameLookup r = (NodeNameLookup) obj;
                return Arrays.equals(nodeNames, r.nodeNames);
            }

            @Override
            public int hashCode() {
                return Arrays.hashCode(nodeNames);
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("request NodeNameLookup {\n");
                // Only the element count is printed, never the names themselves.
                sb.append("    string nodeNames[] = ");
                if (nodeNames != null) {
                    sb.append("string[").append(nodeNames.length).append("];\n");
                } else {
                    sb.append("null;\n");
                }
                sb.append("}\n");
                return sb.toString();
            }
        }



        /**
        *
        * <pre>
        * A request message for lookup of nodes by value.
        * </pre>
        *
        */
        public static class NodeValueLookup extends Request {
            static final long serialVersionUID = -1277343144L;
            public short nodeValues[] = new short[0];

            @Override
            public void deliverTo(Lookup.Request.Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream dos) throws IOException {
                dos.writeByte(0x51);
                dos.writeByte(0x3);
                dos.writeByte(0x14);
                dos.writeByte(0xe3);
                dos.writeByte(0xe3);
                dos.writeByte(0x21);
                dos.writeByte(0x32);
                dos.writeByte(0x12);
                dos.writeByte(0x75);
                dos.writeByte(0x12);
                marshal(dos, this);
            }

            @Override
            void _marshal(ByteBuffer dos) throws IOException {
                dos.put((byte) 0x51);
                dos.put((byte) 0x3);
                dos.put((byte) 0x14);
                dos.put((byte) 0xe3);
                dos.put((byte) 0xe3);
                dos.put((byte) 0x21);
                dos.put((byte) 0x32);
                dos.put((byte) 0x12);
                dos.put((byte) 0x75);
                dos.put((byte) 0x12);
                marshal(dos, this);
            }

            @Override
            public boolean equals(Object obj) {
                if (!(obj instanceof NodeValueLookup)) {
                    return false;
                }
                NodeValueLookup r = (NodeValueLookup) obj;
                return Arrays.equals(nodeValues, r.nodeValues);
            }

            @Override
            public int hashCode() {
                return Arrays.hashCode(nodeValues);
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("request NodeValueLookup {\n");
                sb.append("    int16 nodeValues[] = ");
                if (nodeValues != null) {
                    sb.append("int16[").append(nodeValues.length).append("];\n");
                } else {
                    sb.append("null;\n");
                }
                sb.append("}\n");
                return sb.toString();
            }
        }



        /**
        *
        * <pre>
        * A request message for lookup in the Interpolation table.
        * </pre>
        */
        public static class InterpolationTableLookup extends Request {
            static final long serialVersionUID = 1L;
            /**
             * Boxed Short so the field can be absent (null), which toString marks as optional. A
             * null value hashes to 0.
             */
            public Short tableNumber;

            public void deliverTo(Lookup.Request.Receiver receiver) {
                receiver.handle(this);
            }

            void marshal(DataOutputStream dos) throws IOException {
                dos.writeByte(0x51);
                dos.writeByte(0x3);
                dos.writeByte(0x14);
                dos.writeByte(0xe3);
                dos.writeByte(0xe3);
                dos.writeByte(0x21);
                dos.writeByte(0x32);
                dos.writeByte(0x12);
                dos.writeByte(0x57);
                dos.writeByte(0x66);
                marshal(dos, this);
            }

            void _marshal(ByteBuffer dos) throws IOException {
                dos.put((byte) 0x51);
                dos.put((byte) 0x3);
                dos.put((byte) 0x14);
                dos.put((byte) 0xe3);
                dos.put((byte) 0xe3);
                dos.put((byte) 0x21);
                dos.put((byte) 0x32);
                dos.put((byte) 0x12);
                dos.put((byte) 0x57);
                dos.put((byte) 0x66);
                marshal(dos, this);
            }

            public boolean equals(Object obj) {
                if (!(obj instanceof InterpolationTableLookup)) {
                    return false;
                }
                InterpolationTableLookup r = (InterpolationTableLookup) obj;
                return Lookup.equals(tableNumber, r.tableNumber);
            }

            public int hashCode() {
                return (tableNumber != null) ? tableNumber.hashCode() : 0;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("request InterpolationTableLookup {\n");
                sb.append("    optional int16 tableNumber = ").append(tableNumber).append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }



        /**
        *
        * <pre>
        * A request message for lookup in the Multifunction table.
        * </pre>
        */
        public static class MultifunctionTransformTableLookup extends Request {
            static final long serialVersionUID = 1L;
            public Short tableNumber;

            public void deliverTo(Lookup.Request.Receiver receiver) {
                receiver.handle(this);
            }

            void marshal(DataOutputStream dos) throws IOException {
                dos.writeByte(0x51);
                dos.writeByte(0x3);
                dos.writeByte(0x14);
                dos.writeByte(0xe3);
                dos.writeByte(0xe3);
                dos.writeByte(0x21);
                dos.writeByte(0x32);
                dos.writeByte(0x12);
                dos.writeByte(0x37);
                dos.writeByte(0xe4);
                marshal(dos, this);
            }

            void _marshal(ByteBuffer dos) throws IOException {
                dos.put((byte) 0x51);
                dos.put((byte) 0x3);
                dos.put((byte) 0x14);
                dos.put((byte) 0xe3);
                dos.put((byte) 0xe3);
                dos.put((byte) 0x21);
                dos.put((byte) 0x32);
                dos.put((byte) 0x12);
                dos.put((byte) 0x37);
                dos.put((byte) 0xe4);
                marshal(dos, this);
            }

            public boolean equals(Object obj) {
                if (!(obj instanceof MultifunctionTransformTableLookup)) {
                    return false;
                }
                MultifunctionTransformTableLookup r = (MultifunctionTransformTableLookup) obj;
                return Lookup.equals(tableNumber, r.tableNumber);
            }

            public int hashCode() {
                return (tableNumber != null) ? tableNumber.hashCode() : 0;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("request MultifunctionTransformTableLookup {\n");
                sb.append("    optional int16 tableNumber = ").append(tableNumber).append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }
}


	static boolean unmarshal_bool(ByteBuffer msg) throws IOException
	{
		final byte v = msg.get();
		if (v == 'p') return false;
		if (v == 'q') return true;
		throw new IOException("invalid bool value in message");
	}


	static short unmarshal_int16(ByteBuffer msg) throws IOException
	{
		final long v = readInt(msg, 0x10);
		if (v < Short.MIN_VALUE || v > Short.MAX_VALUE)
			throw new IOException("int16 value out of range");
		return (short)v;
	}


	static int unmarshal_int32(ByteBuffer msg) throws IOException
	{
		final long v = readInt(msg, 0x10);
		if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE)
			throw new IOException("int32 value out of range");
		return (int)v;
	}


	static long unmarshal_int64(ByteBuffer msg) throws IOException
	{
		return readInt(msg, 0x10);
	}


	static double unmarshal_double(ByteBuffer msg) throws IOException
	{
		final byte tag = msg.get();
		if (tag != '(')
			throw new IOException("expecting tag for double");
		final long v = msg.getLong();
		return Double.longBitsToDouble(v);
	}


	static byte[] unmarshal_binary(ByteBuffer msg) throws IOException
	{
		final int len = readLength(msg, 0x30);
		if (len > msg.remaining())
			throw new IOException("invalid length value for protocol");
		final byte[] r = new byte[len];
		msg.get(r);
		return r;
	}


	static String unmarshal_string(ByteBuffer msg) throws IOException
	{
		final int len = readLength(msg, 0x40);
		if (len > msg.remaining())
			throw new IOException("invalid length value for protocol");
		final byte[] t = new byte[len];
		msg.get(t);
		return charSet.decode(ByteBuffer.wrap(t)).toString();
	}


	static NodeInfo unmarshal_NodeInfo(ByteBuffer msg) throws IOException
	{
		final int count = readLength(msg, 0x50);
		if (count < 0)
			throw new IOException("invalid array size");
		final BitSet s = new BitSet(54);
		NodeInfo r = new NodeInfo();
		// each field takes two entries: the tag and its value
		for (int i = 0; i < count; i += 2)
		{
			final short tag = unmarshal_int16(msg);
			switch (tag)
			{
				case -31500:
				s.set(24);
				r.devnameSet = unmarshal_string(msg);
				break;
				case -30205:
				s.set(49);
				r.softwareId = unmarshal_int32(msg);
				break;
				case -28838:
				s.set(31);
				r.isOpenAccess = unmarshal_bool(msg);
				break;
				case -27876:
				s.set(0);
				r.name = unmarshal_string(msg);
				break;
				case -25120:
				s.set(12);
				r.location = unmarshal_string(msg);
				break;
				case -19531:
				s.set(9);
				r.daqTrunk = unmarshal_int16(msg);
				break;
				case -13086:
				s.set(4);
				r.type = unmarshal_int16(msg);
				break;
				case -12485:
				s.set(43);
				r.areaId = unmarshal_int32(msg);
				break;
				case -12168:
				s.set(21);
				r.bkeeperName = unmarshal_string(msg);
				break;
				case -11455:
				s.set(27);
				r.devnameDownload = unmarshal_string(msg);
				break;
				case -9096:
				s.set(20);
				r.bkeeperUsername = unmarshal_string(msg);
				break;
				case -9045:
				s.set(18);
				r.bkeeperBadgeId = unmarshal_string(msg);
				break;
				case -8458:
				s.set(32);
				r.isConsole = unmarshal_bool(msg);
				break;
				case -7110:
				s.set(14);
				r.keeperCuid = unmarshal_int32(msg);
				break;
				case -5936:
				s.set(15);
				r.keeperUsername = unmarshal_string(msg);
				break;
				case -4498:
				s.set(47);
				r.opsysId = unmarshal_int32(msg);
				break;
				case -1748:
				s.set(11);
				r.description = unmarshal_string(msg);
				break;
				case -212:
				s.set(39);
				r.isGets32Sets32 = unmarshal_bool(msg);
				break;
				case 4131:
				s.set(30);
				r.isFrontEnd = unmarshal_bool(msg);
				break;
				case 4282:
				s.set(48);
				r.software = unmarshal_string(msg);
				break;
				case 4531:
				s.set(1);
				r.trunk = unmarshal_int16(msg);
				break;
				case 5007:
				s.set(8);
				r.ipName = unmarshal_string(msg);
				break;
				case 5461:
				s.set(26);
				r.devnameUptime = unmarshal_string(msg);
				break;
				case 6695:
				s.set(53);
				r.systemId = unmarshal_int32(msg);
				break;
				case 7642:
				s.set(22);
				r.bkeeperEmail = unmarshal_string(msg);
				break;
				case 8236:
				s.set(33);
				r.isCentral = unmarshal_bool(msg);
				break;
				case 8697:
				s.set(45);
				r.hardwareId = unmarshal_int32(msg);
				break;
				case 8771:
				s.set(28);
				r.devnameReboot = unmarshal_string(msg);
				break;
				case 10306:
				s.set(37);
				r.isFtpFe = unmarshal_bool(msg);
				break;
				case 10938:
				s.set(13);
				r.keeperBadgeId = unmarshal_string(msg);
				break;
				case 11755:
				s.set(23);
				r.devnameRead = unmarshal_string(msg);
				break;
				case 11823:
				s.set(38);
				r.isTclkFe = unmarshal_bool(msg);
				break;
				case 12026:
				s.set(17);
				r.keeperEmail = unmarshal_string(msg);
				break;
				case 12402:
				s.set(52);
				r.system = unmarshal_string(msg);
				break;
				case 12978:
				s.set(10);
				r.daqNode = unmarshal_int16(msg);
				break;
				case 13377:
				s.set(34);
				r.isSubordinate = unmarshal_bool(msg);
				break;
				case 16033:
				s.set(7);
				r.altNode = unmarshal_int16(msg);
				break;
				case 17492:
				s.set(50);
				r.status = unmarshal_string(msg);
				break;
				case 18391:
				s.set(29);
				r.devnameVersion = unmarshal_string(msg);
				break;
				case 19137:
				s.set(5);
				r.characteristics = unmarshal_int16(msg);
				break;
				case 19537:
				s.set(44);
				r.hardware = unmarshal_string(msg);
				break;
				case 19755:
				s.set(16);
				r.keeperName = unmarshal_string(msg);
				break;
				case 20034:
				s.set(41);
				r.url = unmarshal_string(msg);
				break;
				case 21353:
				s.set(2);
				r.node = unmarshal_int16(msg);
				break;
				case 25197:
				s.set(3);
				r.trunkNode = unmarshal_int16(msg);
				break;
				case 25586:
				s.set(40);
				r.subsystems = unmarshal_int16(msg);
				break;
				case 25592:
				s.set(6);
				r.altTrunk = unmarshal_int16(msg);
				break;
				case 25671:
				s.set(25);
				r.devnameTod = unmarshal_string(msg);
				break;
				case 26233:
				s.set(35);
				r.isAlternate = unmarshal_bool(msg);
				break;
				case 26491:
				s.set(42);
				r.area = unmarshal_string(msg);
				break;
				case 27298:
				s.set(46);
				r.opsys = unmarshal_string(msg);
				break;
				case 30163:
				s.set(19);
				r.bkeeperCuid = unmarshal_int32(msg);
				break;
				case 31702:
				s.set(36);
				r.isAlarmer = unmarshal_bool(msg);
				break;
				case 32091:
				s.set(51);
				r.statusId = unmarshal_int32(msg);
				break;
				default:
					throw new IOException("unknown field in message");
			}
		}
		if (s.cardinality() != 54)
			throw new IOException("missing required field(s)");
		return r;
	}


	static InterpolationValue unmarshal_InterpolationValue(ByteBuffer msg) throws IOException
	{
		final int count = readLength(msg, 0x50);
		if (count < 0)
			throw new IOException("invalid array size");
		final BitSet s = new BitSet(2);
		InterpolationValue r = new InterpolationValue();
		for (int i = 0; i < count; i += 2)
		{
			final short tag = unmarshal_int16(msg);
			switch (tag)
			{
				case -19911:
				s.set(1);
				r.common = unmarshal_double(msg);
				break;
				case -17830:
				s.set(0);
				r.primary = unmarshal_double(msg);
				break;
				default:
					throw new IOException("unknown field in message");
			}
		}
		if (s.cardinality() != 2)
			throw new IOException("missing required field(s)");
		return r;
	}


	static MultifunctionTransformValue unmarshal_MultifunctionTransformValue(ByteBuffer msg) throws IOException
	{
		final int count = readLength(msg, 0x50);
		if (count < 0)
			throw new IOException("invalid array size");
		final BitSet s = new BitSet(6);
		MultifunctionTransformValue r = new MultifunctionTransformValue();
		for (int i = 0; i < count; i += 2)
		{
			final short tag = unmarshal_int16(msg);
			switch (tag)
			{
				case -14667:
				s.set(5);
				final int len = readLength(msg, 0x50);
				if (len < 0 || len > msg.remaining())
					throw new IOException("invalid array size");
				r.coefficients = new double[len];
				for (int j = 0; j < len; ++j)
				{
				r.coefficients[j] = unmarshal_double(msg);
				}
				break;
				case -4723:
				s.set(3);
				r.commonInitial = unmarshal_double(msg);
				break;
				case 8556:
				s.set(0);
				r.commonTransform = unmarshal_int32(msg);
				break;
				case -25854:
				s.set(1);
				r.primaryInitial = unmarshal_double(msg);
				break;
				case -7876:
				s.set(4);
				r.commonFinal = unmarshal_double(msg);
				break;
				case -30618:
				s.set(2);
				r.primaryFinal = unmarshal_double(msg);
				break;
				default:
					throw new IOException("unknown field in message");
			}
		}
		if (s.cardinality() != 6)
			throw new IOException("missing required field(s)");
		return r;
	}


	static void marshal(ByteBuffer msg, boolean v) throws IOException
	{
		msg.put(v ? (byte)'q' : (byte)'p');
	}


	static void marshal(ByteBuffer msg, short v) throws IOException
	{
		writeInt(msg, 0x10, v);
	}


	static void marshal(ByteBuffer msg, int v) throws IOException
	{
		writeInt(msg, 0x10, v);
	}


	static void marshal(ByteBuffer msg, long v) throws IOException
	{
		writeInt(msg, 0x10, v);
	}


	static void marshal(ByteBuffer msg, double v) throws IOException
	{
		msg.put((byte)'(');
		msg.putLong(Double.doubleToLongBits(v));
	}


	static void marshal(ByteBuffer msg, byte[] v) throws IOException
	{
		writeLength(msg, 0x30, v.length);
		msg.put(v);
	}


	static void marshal(ByteBuffer msg, String v) throws IOException
	{
		final ByteBuffer t = charSet.encode(v);
		writeLength(msg, 0x40, t.remaining());
		msg.put(t);
	}


	static void marshal(ByteBuffer msg, short[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (short t : v)
			marshal(msg, t);
	}


	static void marshal(ByteBuffer msg, double[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (double t : v)
			marshal(msg, t);
	}


	static void marshal(ByteBuffer msg, String[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (String t : v)
			marshal(msg, t);
	}


	static void marshal(ByteBuffer msg, EnumString[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (EnumString t : v)
			marshal(msg, t);
	}


	static void marshal(ByteBuffer msg, DigitalAlarmText[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (DigitalAlarmText t : v)
			marshal(msg, t);
	}


	static void marshal(ByteBuffer msg, EpicsEntry[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (EpicsEntry t : v)
			marshal(msg, t);
	}


	static void marshal(ByteBuffer msg, NodeInfo[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (NodeInfo t : v)
			marshal(msg, t);
	}


	static void marshal(ByteBuffer msg, InterpolationValue[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (InterpolationValue t : v)
			marshal(msg, t);
	}


	static void marshal(ByteBuffer msg, MultifunctionTransformValue[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (MultifunctionTransformValue t : v)
			marshal(msg, t);
	}


	static int encodedVariableLength(int len)
	{
		if (len <= 0xFF)
			return 1 + 1;
		if (len <= 0xFFFF)
			return 1 + 2;
		if (len <= 0xFFFFFF)
			return 1 + 3;
		return 1 + 4;
	}


	static boolean equals(Object a, Object b)
	{
		if (a == null && b == null) return true;
		if (a != null) return a.equals(b);
		return false;
	}


	static boolean equals(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}


	static boolean equals(byte[][] a, byte[][] b)
	{
		if (a == null && b == null) return true;
		if (a == null || b == null) return false;
		if (a.length != b.length) return false;
		for (int i = 0; i < a.length; ++i)
			if (!Arrays.equals(a[i], b[i])) return false;
		return true;
	}


	static boolean equals(Object[] a, Object[] b)
	{
		return Arrays.equals(a, b);
	}


    public static abstract class Reply extends Lookup {

        // reads a reply message from the stream
        public static Lookup.Reply unmarshal(InputStream s) throws IOException {
            // Header checks run in wire order: the three bytes "SDD", version byte 2, a
            // length-prefixed start marker that must read 3, the int32 protocol id, and then the
            // int16 message type that selects the reader. Each step consumes bytes, so reordering
            // or dropping one misaligns every read after it.
            DataInputStream di = new DataInputStream(s);
            byte[] sdd = new byte[3];
            if (di.read(sdd) != sdd.length) {
                throw new IOException("invalid SDD message format");
            }
            if (!(new String(sdd)).equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }
            // readByte is signed, so a version byte above 0x7f comes back negative and is rejected
            // like any value other than 2.
            int ver = di.readByte();
            if (ver != 2) {
                throw new IOException("invalid SDD version number");
            }
            if (readLength(di, 0x50) != 3) {
                throw new IOException("invalid start of message for the 'Lookup' protocol");
            }
            if (unmarshal_int32(di) != -471654094) {
                throw new IOException("unknown protocol");
            }
            // Case values are message-type ids read from the wire. They must match what the sender
            // writes and the switch in the ByteBuffer overload, or replies go to the wrong reader.
            switch (unmarshal_int16(di)) {
                case -12930:
                    return unmarshal_ServiceDiscovery(di);
                case 9192:
                    return unmarshal_DeviceLookup(di);
                case -2371:
                    return unmarshal_EpicsMapInfo(di);
                case 15064:
                    return unmarshal_NodeLookupResponse(di);
                case 23922:
                    return unmarshal_InterpolationTableResponse(di);
                case -10043:
                    return unmarshal_MultifunctionTransformTableResponse(di);
                default:
                    throw new IOException("invalid message for 'Lookup' protocol");
            }
        }

        static void marshal(DataOutputStream dos, ServiceDiscovery o) throws IOException {
            dos.writeByte(0x51);
            dos.writeByte(0x4);
            dos.writeByte(0x12);
            dos.writeByte(0x1e);
            dos.writeByte(0xb3);
            Lookup.marshal(dos, o.load);
            dos.writeByte(0x12);
            dos.writeByte(0x11);
            dos.writeByte(0xaf);
            Lookup.marshal(dos, o.serviceLocation);
        }

        /**
         * The length counts two per field that is present: 2 with info, 0 without. This matches
         * the i += 2 step in unmarshal_DeviceLookup, and the tag bytes are written only when info
         * is present.
         */
        static void marshal(DataOutputStream dos, DeviceLookup o) throws IOException {
            int seq = 0;
            if (o.info != null) {
                seq += 2;
            }
            // Written through writeLength rather than fixed bytes because the count depends on
            // whether info is set.
            writeLength(dos, 0x50, seq);
            if (o.info != null) {
                dos.writeByte(0x12);
                dos.writeByte(0xb6);
                dos.writeByte(0xb9);
                Lookup.marshal(dos, o.info);
            }
        }

        /**
         * entry is written unconditionally. unmarshal_EpicsMapInfo rejects any reply that lacks
         * it.
         */
        static void marshal(DataOutputStream dos, EpicsMapInfo o) throws IOException {
            dos.writeByte(0x51);
            dos.writeByte(0x2);
            dos.writeByte(0x12);
            dos.writeByte(0xbf);
            dos.writeByte(0xc7);
            Lookup.marshal(dos, o.entry);
        }

        static void marshal(DataOutputStream dos, NodeLookupResponse o) throws IOException {
            dos.writeByte(0x51);
            dos.writeByte(0x2);
            dos.writeByte(0x12);
            dos.writeByte(0x1c);
            dos.writeByte(0xc3);
            Lookup.marshal(dos, o.nodeInfo);
        }

        /**
         * Fields go out in a fixed order, tableNumber then values, each preceded by its own tag
         * bytes.
         */
        static void marshal(DataOutputStream dos, InterpolationTableResponse o) throws IOException {
            dos.writeByte(0x51);
            dos.writeByte(0x4);
            dos.writeByte(0x12);
            dos.writeByte(0x21);
            dos.writeByte(0xc3);
            Lookup.marshal(dos, o.tableNumber);
            dos.writeByte(0x12);
            dos.writeByte(0xc7);
            dos.writeByte(0xee);
            Lookup.marshal(dos, o.values);
        }

        /**
         * Writes the same field tags and layout as InterpolationTableResponse. In unmarshal, only
         * the message-type id tells the two replies apart, so a layout change to one should be
         * checked against the other.
         */
        static void marshal(DataOutputStream dos, MultifunctionTransformTableResponse o) throws IOException {
            dos.writeByte(0x51);
            dos.writeByte(0x4);
            dos.writeByte(0x12);
            dos.writeByte(0x21);
            dos.writeByte(0xc3);
            Lookup.marshal(dos, o.tableNumber);
            dos.writeByte(0x12);
            dos.writeByte(0xc7);
            dos.writeByte(0xee);
            Lookup.marshal(dos, o.values);
        }

        static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream dis) throws IOException {
            int x = readLength(dis, 0x50);
            if (x < 0) {
                throw new IOException("invalid array size");
            }
            BitSet bs = new BitSet(2);
            ServiceDiscovery res = new ServiceDiscovery();
            // The count x covers two units per field (tag plus value), hence i += 2. With x = 4
            // two fields are read, and with x = 3 the loop also runs twice. A repeated tag
            // overwrites the earlier value and leaves the other bit unset, so the cardinality
            // check then fails.
            for (int i = 0; i < x; i += 2) {
                int tag = unmarshal_int16(dis);
                switch (tag) {
                    case 7859:
                        bs.set(0);
                        res.load = unmarshal_int16(dis);
                        break;
                    case 4527:
                        bs.set(1);
                        res.serviceLocation = unmarshal_string(dis);
                        break;
                    // Unknown tags are not skipped. If the peer adds a field, this reply fails to
                    // read instead of ignoring the extra field.
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            // Both fields are required. A missing field, or x = 0, ends in this exception rather
            // than a partly filled object.
            if (bs.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return res;
        }

        static DeviceLookup unmarshal_DeviceLookup(DataInputStream dis) throws IOException {
            int x = readLength(dis, 0x50);
            if (x < 0) {
                throw new IOException("invalid array size");
            }
            // No BitSet here because info is optional. With x = 0 the returned DeviceLookup never
            // has info assigned.
            DeviceLookup res = new DeviceLookup();
            // i advances only inside a matched case, and the default throws, so an unrecognized
            // tag cannot keep the loop spinning.
            for (int i = 0; i < x;) {
                int tag = unmarshal_int16(dis);
                switch (tag) {
                    case -18759:
                        res.info = unmarshal_DeviceInfo(dis);
                        i += 2;
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            return res;
        }

        static EpicsMapInfo unmarshal_EpicsMapInfo(DataInputStream dis) throws IOException {
            int x = readLength(dis, 0x50);
            if (x < 0) {
                throw new IOException("invalid array size");
            }
            BitSet bs = new BitSet(1);
            EpicsMapInfo res = new EpicsMapInfo();
            for (int i = 0; i < x;) {
                int tag = unmarshal_int16(dis);
                switch (tag) {
                    case -16441: {
                        bs.set(0);
                        // x0 is an element count, not a field count: each pass reads one
                        // EpicsEntry. x0 = 0 yields an empty array, and that still counts as the
                        // required field being present.
                        int x0 = readLength(dis, 0x50);
                        if (x0 < 0) {
                            throw new IOException("invalid array size");
                        }
                        List<EpicsEntry> entries = new ArrayList<EpicsEntry>();
                        for (int i0 = 0; i0 < x0; i0++) {
                            entries.add(unmarshal_EpicsEntry(dis));
                        }
                        res.entry = entries.toArray(new EpicsEntry[entries.size()]);
                        i += 2;
                        break;
                    }
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            // entry is the only field and it is required, so a reply with x = 0 is rejected here.
            if (bs.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return res;
        }

        static NodeLookupResponse unmarshal_NodeLookupResponse(DataInputStream dis) throws IOException {
            int x = readLength(dis, 0x50);
            if (x < 0) {
                throw new IOException("invalid array size");
            }
            BitSet bs = new BitSet(1);
            NodeLookupResponse res = new NodeLookupResponse();
            for (int i = 0; i < x;) {
                int tag = unmarshal_int16(dis);
                switch (tag) {
                    case 7363: {
                        bs.set(0);
                        int x0 = readLength(dis, 0x50);
                        if (x0 < 0) {
                            throw new IOException("invalid array size");
                        }
                        List<NodeInfo> nodes = new ArrayList<NodeInfo>();
                        for (int i0 = 0; i0 < x0; i0++) {
                            nodes.add(unmarshal_NodeInfo(dis));
                        }
                        res.nodeInfo = nodes.toArray(new NodeInfo[nodes.size()]);
                        i += 2;
                        break;
                    }
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            // nodeInfo is required in the same way; an empty array passes, but an absent field
            // does not.
            if (bs.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return res;
        }

        static InterpolationTableResponse unmarshal_InterpolationTableResponse(DataInputStream dis) throws IOException {
            int x = readLength(dis, 0x50);
            if (x < 0) {
                throw new IOException("invalid array size");
            }
            BitSet bs = new BitSet(2);
            InterpolationTableResponse res = new InterpolationTableResponse();
            for (int i = 0; i < x; i += 2) {
                int tag = unmarshal_int16(dis);
                switch (tag) {
                    case 8643:
                        bs.set(0);
                        res.tableNumber = unmarshal_int16(dis);
                        break;
                    // values is an element-counted array read in full before the loop moves on. A
                    // zero count gives an empty array and still sets bit 1.
                    case -14354: {
                        bs.set(1);
                        int x0 = readLength(dis, 0x50);
                        if (x0 < 0) {
                            throw new IOException("invalid array size");
                        }
                        List<InterpolationValue> values = new ArrayList<InterpolationValue>();
                        for (int i0 = 0; i0 < x0; i0++) {
                            values.add(unmarshal_InterpolationValue(dis));
                        }
                        res.values = values.toArray(new InterpolationValue[values.size()]);
                        break;
                    }
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bs.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return res;
        }

        static MultifunctionTransformTableResponse unmarshal_MultifunctionTransformTableResponse(DataInputStream dis) throws IOException {
            int x = readLength(dis, 0x50);
            if (x < 0) {
                throw new IOException("invalid array size");
            }
            BitSet bs = new BitSet(2);
            MultifunctionTransformTableResponse res = new MultifunctionTransformTableResponse();
            for (int i = 0; i < x; i += 2) {
                int tag = unmarshal_int16(dis);
                switch (tag) {
                    case 8643:
                        bs.set(0);
                        res.tableNumber = unmarshal_int16(dis);
                        break;
                    case -14354: {
                        bs.set(1);
                        int x0 = readLength(dis, 0x50);
                        if (x0 < 0) {
                            throw new IOException("invalid array size");
                        }
                        List<MultifunctionTransformValue> values = new ArrayList<MultifunctionTransformValue>();
                        for (int i0 = 0; i0 < x0; i0++) {
                            values.add(unmarshal_MultifunctionTransformValue(dis));
                        }
                        res.values = values.toArray(new MultifunctionTransformValue[values.size()]);
                        break;
                    }
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bs.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return res;
        }

        /**
         * Mirrors unmarshal(InputStream) for a ByteBuffer. Both must accept the same header and
         * map the same type ids to the same readers. Each read advances the buffer position, so
         * after a failure the position stays where the failing read stopped.
         */
        public static Lookup.Reply unmarshal(ByteBuffer b) throws IOException {
            byte[] sdd = new byte[3];
            b.get(sdd);
            if (!(new String(sdd)).equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }
            // b.get() is signed too, matching readByte in the stream overload.
            int ver = b.get();
            if (ver != 2) {
                throw new IOException("invalid SDD version number");
            }
            if (readLength(b, 0x50) != 3) {
                throw new IOException("invalid start of message for the 'Lookup' protocol");
            }
            if (unmarshal_int32(b) != -471654094) {
                throw new IOException("unknown protocol");
            }
            switch (unmarshal_int16(b)) {
                case -12930:
                    return unmarshal_ServiceDiscovery(b);
                case 9192:
                    return unmarshal_DeviceLookup(b);
                case -2371:
                    return unmarshal_EpicsMapInfo(b);
                case 15064:
                    return unmarshal_NodeLookupResponse(b);
                case 23922:
                    return unmarshal_InterpolationTableResponse(b);
                case -10043:
                    return unmarshal_MultifunctionTransformTableResponse(b);
                default:
                    throw new IOException("invalid message for 'Lookup' protocol");
            }
        }

        static void marshal(ByteBuffer dos, ServiceDiscovery o) throws IOException {
            dos.put((byte) 0x51);
            dos.put((byte) 0x4);
            dos.put((byte) 0x12);
            dos.put((byte) 0x1e);
            dos.put((byte) 0xb3);
            Lookup.marshal(dos, o.load);
            dos.put((byte) 0x12);
            dos.put((byte) 0x11);
            dos.put((byte) 0xaf);
            Lookup.marshal(dos, o.serviceLocation);
        }

        static void marshal(ByteBuffer dos, DeviceLookup o) throws IOException {
            int seq = 0;
            if (o.info != null) {
                seq += 2;
            }
            writeLength(dos, 0x50, seq);
            if (o.info != null) {
                dos.put((byte) 0x12);
                dos.put((byte) 0xb6);
                dos.put((byte) 0xb9);
                Lookup.marshal(dos, o.info);
            }
        }

        static void marshal(ByteBuffer dos, EpicsMapInfo o) throws IOException {
            dos.put((byte) 0x51);
            dos.put((byte) 0x2);
            dos.put((byte) 0x12);
            dos.put((byte) 0xbf);
            dos.put((byte) 0xc7);
            Lookup.marshal(dos, o.entry);
        }
    


		public static interface Receiver {
			void handle(DeviceLookup reply);
			void handle(EpicsMapInfo reply);
			void handle(InterpolationTableResponse reply);
			void handle(MultifunctionTransformTableResponse reply);
			void handle(NodeLookupResponse reply);
			void handle(ServiceDiscovery reply);
		}


		/**
		 * Each subclass calls the Receiver overload for its own type. Adding a reply type
		 * therefore needs a new handle method in Receiver, or it cannot be delivered.
		 */
		public abstract void deliverTo(final Reply.Receiver r);


		/**
		 * The tag bytes written here match the decoder: 0x1C, 0xC3 is 0x1CC3 = 7363, the nodeInfo
		 * tag in unmarshal_NodeLookupResponse. The 0x2 after 0x51 is one tag/value pair, while the
		 * two-field replies below write 0x4.
		 */
		static void marshal(ByteBuffer bb, NodeLookupResponse v) throws IOException {
			bb.put((byte)0x51);
			bb.put((byte)0x2);
			bb.put((byte)0x12);
			bb.put((byte)0x1C);
			bb.put((byte)0xC3);
			marshal(bb, v.nodeInfo);
		}


		/**
		 * The tag bytes 0x21, 0xC3 equal 8643 (tableNumber), and 0xC7, 0xEE is -14354 as a signed
		 * int16 (values). Keep these in step with the case labels in
		 * unmarshal_InterpolationTableResponse.
		 */
		static void marshal(ByteBuffer bb, InterpolationTableResponse v) throws IOException {
			bb.put((byte)0x51);
			bb.put((byte)0x4);
			bb.put((byte)0x12);
			bb.put((byte)0x21);
			bb.put((byte)0xC3);
			marshal(bb, v.tableNumber);
			bb.put((byte)0x12);
			bb.put((byte)0xC7);
			bb.put((byte)0xEE);
			marshal(bb, v.values);
		}


		/**
		 * This is byte-for-byte the same layout as the interpolation table response; only the
		 * element type of values differs. The two decoders share tags 8643 and -14354.
		 */
		static void marshal(ByteBuffer bb, MultifunctionTransformTableResponse v) throws IOException {
			bb.put((byte)0x51);
			bb.put((byte)0x4);
			bb.put((byte)0x12);
			bb.put((byte)0x21);
			bb.put((byte)0xC3);
			marshal(bb, v.tableNumber);
			bb.put((byte)0x12);
			bb.put((byte)0xC7);
			bb.put((byte)0xEE);
			marshal(bb, v.values);
		}


		/**
		 * Entries come in tag/value pairs, so nn is twice the field count and the loop steps by 2;
		 * nn = 4 means two fields. Tags may arrive in any order, and an unknown tag aborts the
		 * whole message.
		 */
		static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer bb) throws IOException {
			final int nn = readLength(bb, 0x50);
			if (nn < 0)
				throw new IOException("invalid array size");
			// Bit 0 records load (tag 7859) and bit 1 records serviceLocation (tag 4527); both
			// fields are required.
			final BitSet flg = new BitSet(2);
			final ServiceDiscovery v = new ServiceDiscovery();
			for (int ii = 0; ii < nn; ii += 2) {
				switch (unmarshal_int16(bb)) {
				 case 4527:
					flg.set(1);
					v.serviceLocation = unmarshal_string(bb);
					break;
				 case 7859:
					flg.set(0);
					v.load = unmarshal_int16(bb);
					break;
				 default:
					throw new IOException("unknown field in message");
				}
			}
			// A repeated tag sets the same bit twice, so with nn = 4 and load sent twice the
			// cardinality is 1 and the message is rejected as missing serviceLocation.
			if (flg.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return v;
		}


		/**
		 * DeviceLookup keeps no required-field flags because info is optional. With nn = 0 this
		 * returns a reply whose info stays null.
		 */
		static DeviceLookup unmarshal_DeviceLookup(ByteBuffer bb) throws IOException {
			final int nn = readLength(bb, 0x50);
			if (nn < 0)
				throw new IOException("invalid array size");
			final DeviceLookup v = new DeviceLookup();
			for (int ii = 0; ii < nn; ii += 2) {
				switch (unmarshal_int16(bb)) {
				 case -18759:
					v.info = unmarshal_DeviceInfo(bb);
					break;
				 default:
					throw new IOException("unknown field in message");
				}
			}
			return v;
		}


		static EpicsMapInfo unmarshal_EpicsMapInfo(ByteBuffer bb) throws IOException {
			final int nn = readLength(bb, 0x50);
			if (nn < 0)
				throw new IOException("invalid array size");
			final BitSet flg = new BitSet(1);
			final EpicsMapInfo v = new EpicsMapInfo();
			for (int ii = 0; ii < nn; ii += 2) {
				switch (unmarshal_int16(bb)) {
				 case -16441:
					{
						flg.set(0);
						final int len = readLength(bb, 0x50);
						// Each element takes at least one byte, so a count above bb.remaining()
						// cannot be satisfied. Checking here stops a corrupt length from
						// allocating a huge array before any element is read.
						if (len < 0 || len > bb.remaining())
							throw new IOException("invalid array size");
						v.entry = new gov.velvetro.controls.service.proto.Lookup.EpicsEntry[len];
						for (int jj = 0; jj < len; ++jj)
							v.entry[jj] = unmarshal_EpicsEntry(bb);
					}
					break;
				 default:
					throw new IOException("unknown field in message");
				}
			}
			// Entries is the only field, so a repeated tag passes this check and the later array
			// replaces the earlier one.
			if (flg.cardinality() != 1)
				throw new IOException("missing required field(s)");
			return v;
		}


		static NodeLookupResponse unmarshal_NodeLookupResponse(ByteBuffer bb) throws IOException {
			final int nn = readLength(bb, 0x50);
			if (nn < 0)
				throw new IOException("invalid array size");
			final BitSet flg = new BitSet(1);
			final NodeLookupResponse v = new NodeLookupResponse();
			for (int ii = 0; ii < nn; ii += 2) {
				switch (unmarshal_int16(bb)) {
				 case 7363:
					{
						flg.set(0);
						final int len = readLength(bb, 0x50);
						if (len < 0 || len > bb.remaining())
							throw new IOException("invalid array size");
						v.nodeInfo = new gov.velvetro.controls.service.proto.Lookup.NodeInfo[len];
						for (int jj = 0; jj < len; ++jj)
							v.nodeInfo[jj] = unmarshal_NodeInfo(bb);
					}
					break;
				 default:
					throw new IOException("unknown field in message");
				}
			}
			if (flg.cardinality() != 1)
				throw new IOException("missing required field(s)");
			return v;
		}


		static InterpolationTableResponse unmarshal_InterpolationTableResponse(ByteBuffer bb) throws IOException {
			final int nn = readLength(bb, 0x50);
			if (nn < 0)
				throw new IOException("invalid array size");
			final BitSet flg = new BitSet(2);
			final InterpolationTableResponse v = new InterpolationTableResponse();
			for (int ii = 0; ii < nn; ii += 2) {
				switch (unmarshal_int16(bb)) {
				 // Tag -14354 is written as the bytes 0xC7, 0xEE, and 8643 as 0x21, 0xC3.
				 case -14354:
					{
						flg.set(1);
						final int len = readLength(bb, 0x50);
						if (len < 0 || len > bb.remaining())
							throw new IOException("invalid array size");
						v.values = new gov.velvetro.controls.service.proto.Lookup.InterpolationValue[len];
						for (int jj = 0; jj < len; ++jj)
							v.values[jj] = unmarshal_InterpolationValue(bb);
					}
					break;
				 case 8643:
					flg.set(0);
					v.tableNumber = unmarshal_int16(bb);
					break;
				 default:
					throw new IOException("unknown field in message");
				}
			}
			if (flg.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return v;
		}


		static MultifunctionTransformTableResponse unmarshal_MultifunctionTransformTableResponse(ByteBuffer bb) throws IOException {
			final int nn = readLength(bb, 0x50);
			if (nn < 0)
				throw new IOException("invalid array size");
			final BitSet flg = new BitSet(2);
			final MultifunctionTransformTableResponse v = new MultifunctionTransformTableResponse();
			for (int ii = 0; ii < nn; ii += 2) {
				switch (unmarshal_int16(bb)) {
				 case -14354:
					{
						flg.set(1);
						final int len = readLength(bb, 0x50);
						if (len < 0 || len > bb.remaining())
							throw new IOException("invalid array size");
						v.values = new gov.velvetro.controls.service.proto.Lookup.MultifunctionTransformValue[len];
						for (int jj = 0; jj < len; ++jj)
							v.values[jj] = unmarshal_MultifunctionTransformValue(bb);
					}
					break;
				 case 8643:
					flg.set(0);
					v.tableNumber = unmarshal_int16(bb);
					break;
				 default:
					throw new IOException("unknown field in message");
				}
			}
			if (flg.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return v;
		}


		public static class DeviceLookup extends Reply {
			static final long serialVersionUID = 1;
			public gov.velvetro.controls.service.proto.Lookup.DeviceInfo info;
			public void deliverTo(final Reply.Receiver r) { r.handle(this); }
			public boolean equals(final Object o) {
				return o instanceof DeviceLookup && Lookup.equals(info, ((DeviceLookup)o).info);
			}
			public int hashCode() {
				return (info != null) ? info.hashCode() : 0;
			}
			public String toString() {
				return new StringBuilder(4096)
					.append("reply DeviceLookup {\n")
					.append("    optional DeviceInfo info = ")
					.append(info)
					.append(";\n")
					.append("}\n")
					.toString();
			}
			/**
			 * The ten leading bytes must stay identical to those in _marshal below, so the stream
			 * and buffer encodings of a reply agree. Only the last two bytes differ between reply
			 * types.
			 */
			void marshal(final DataOutputStream out) throws IOException {
				out.writeByte(0x51);
				out.writeByte(0x3);
				out.writeByte(0x14);
				out.writeByte(0xE3);
				out.writeByte(0xE3);
				out.writeByte(0x21);
				out.writeByte(0x32);
				out.writeByte(0x12);
				out.writeByte(0x23);
				out.writeByte(0xE8);
				marshal(out, this);
			}
			/**
			 * This is the ByteBuffer twin of marshal(DataOutputStream). Change both together.
			 */
			void _marshal(ByteBuffer bb) throws IOException {
				bb.put((byte)0x51);
				bb.put((byte)0x3);
				bb.put((byte)0x14);
				bb.put((byte)0xE3);
				bb.put((byte)0xE3);
				bb.put((byte)0x21);
				bb.put((byte)0x32);
				bb.put((byte)0x12);
				bb.put((byte)0x23);
				bb.put((byte)0xE8);
				marshal(bb, this);
			}
		}


		public static class EpicsMapInfo extends Reply {
			/**
			 * serialVersionUID values fix Java serialization compatibility. Changing one breaks
			 * deserializing instances written with the old value.
			 */
			static final long serialVersionUID = 2012523169;
			/**
			 * Fields default to empty arrays, so a freshly constructed reply has length 0 rather
			 * than null.
			 */
			public gov.velvetro.controls.service.proto.Lookup.EpicsEntry[] entry = new gov.velvetro.controls.service.proto.Lookup.EpicsEntry[0];
			public void deliverTo(final Reply.Receiver r) { r.handle(this); }
			public boolean equals(final Object o) {
				return o instanceof EpicsMapInfo && Arrays.equals(entry, ((EpicsMapInfo)o).entry);
			}
			public int hashCode() {
				return Arrays.hashCode(entry);
			}
			/**
			 * Only the array length is printed, not the elements, so the output stays short
			 * however many entries arrive.
			 */
			public String toString() {
				final StringBuilder sb = new StringBuilder(4096);
				sb.append("reply EpicsMapInfo {\n")
					.append("    EpicsEntry entry[] = ");
				if (entry != null) {
					sb.append("EpicsEntry[").append(entry.length).append("];\n");
				} else {
					sb.append("null;\n");
				}
				return sb.append("}\n").toString();
			}
			void marshal(final DataOutputStream out) throws IOException {
				out.writeByte(0x51);
				out.writeByte(0x3);
				out.writeByte(0x14);
				out.writeByte(0xE3);
				out.writeByte(0xE3);
				out.writeByte(0x21);
				out.writeByte(0x32);
				out.writeByte(0x12);
				out.writeByte(0xF6);
				out.writeByte(0xBD);
				marshal(out, this);
			}
			void _marshal(ByteBuffer bb) throws IOException {
				bb.put((byte)0x51);
				bb.put((byte)0x3);
				bb.put((byte)0x14);
				bb.put((byte)0xE3);
				bb.put((byte)0xE3);
				bb.put((byte)0x21);
				bb.put((byte)0x32);
				bb.put((byte)0x12);
				bb.put((byte)0xF6);
				bb.put((byte)0xBD);
				marshal(bb, this);
			}
		}


		public static class InterpolationTableResponse extends Reply {
			static final long serialVersionUID = -1861965895;
			public short tableNumber = 0;
			public gov.velvetro.controls.service.proto.Lookup.InterpolationValue[] values = new gov.velvetro.controls.service.proto.Lookup.InterpolationValue[0];
			public void deliverTo(final Reply.Receiver r) { r.handle(this); }
			public boolean equals(final Object o) {
				if (o instanceof InterpolationTableResponse) {
					final InterpolationTableResponse x = (InterpolationTableResponse)o;
					return tableNumber == x.tableNumber && Arrays.equals(values, x.values);
				} else 
					return false;
			}
			/**
			 * Equal objects give equal hashes because both terms come from the fields that equals
			 * compares. The short is widened before the addition.
			 */
			public int hashCode() {
				return tableNumber + Arrays.hashCode(values);
			}
			public String toString() {
				final StringBuilder sb = new StringBuilder(4096);
				sb.append("reply InterpolationTableResponse {\n")
					.append("    int16 tableNumber = ")
					.append(tableNumber)
					.append(";\n")
					.append("    InterpolationValue values[] = ");
				if (values != null) {
					sb.append("InterpolationValue[").append(values.length).append("];\n");
				} else {
					sb.append("null;\n");
				}
				return sb.append("}\n").toString();
			}
			void marshal(final DataOutputStream out) throws IOException {
				out.writeByte(0x51);
				out.writeByte(0x3);
				out.writeByte(0x14);
				out.writeByte(0xE3);
				out.writeByte(0xE3);
				out.writeByte(0x21);
				out.writeByte(0x32);
				out.writeByte(0x12);
				out.writeByte(0x5D);
				out.writeByte(0x72);
				marshal(out, this);
			}
			void _marshal(ByteBuffer bb) throws IOException {
				bb.put((byte)0x51);
				bb.put((byte)0x3);
				bb.put((byte)0x14);
				bb.put((byte)0xE3);
				bb.put((byte)0xE3);
				bb.put((byte)0x21);
				bb.put((byte)0x32);
				bb.put((byte)0x12);
				bb.put((byte)0x5D);
				bb.put((byte)0x72);
				marshal(bb, this);
			}
		}


		public static class MultifunctionTransformTableResponse extends Reply {
			static final long serialVersionUID = -2866318077L;
			public short tableNumber = 0;
			public gov.velvetro.controls.service.proto.Lookup.MultifunctionTransformValue[] values = new gov.velvetro.controls.service.proto.Lookup.MultifunctionTransformValue[0];
			public void deliverTo(final Reply.Receiver r) { r.handle(this); }
			public boolean equals(final Object o) {
				if (o instanceof MultifunctionTransformTableResponse) {
					final MultifunctionTransformTableResponse x = (MultifunctionTransformTableResponse)o;
					return tableNumber == x.tableNumber && Arrays.equals(values, x.values);
				} else 
					return false;
			}
			public int hashCode() {
				return tableNumber + Arrays.hashCode(values);
			}
			public String toString() {
				final StringBuilder sb = new StringBuilder(4096);
				sb.append("reply MultifunctionTransformTableResponse {\n")
					.append("    int16 tableNumber = ")
					.append(tableNumber)
					.append(";\n")
					.append("    MultifunctionTransformValue values[] = ");
				if (values != null) {
					sb.append("MultifunctionTransformValue[").append(values.length).append("];\n");
				} else {
					sb.append("null;\n");
				}
				return sb.append("}\n").toString();
			}
			void marshal(final DataOutputStream out) throws IOException {
				out.writeByte(0x51);
				out.writeByte(0x3);
				out.writeByte(0x14);
				out.writeByte(0xE3);
				out.writeByte(0xE3);
				out.writeByte(0x21);
				out.writeByte(0x32);
				out.writeByte(0x12);
				out.writeByte(0xD8);
				out.writeByte(0xC5);
				marshal(out, this);
			}
			void _marshal(ByteBuffer bb) throws IOException {
				bb.put((byte)0x51);
				bb.put((byte)0x3);
				bb.put((byte)0x14);
				bb.put((byte)0xE3);
				bb.put((byte)0xE3);
				bb.put((byte)0x21);
				bb.put((byte)0x32);
				bb.put((byte)0x12);
				bb.put((byte)0xD8);
				bb.put((byte)0xC5);
				marshal(bb, this);
			}
		}


		public static class NodeLookupResponse extends Reply {
			static final long serialVersionUID = 1137449025;
			public gov.velvetro.controls.service.proto.Lookup.NodeInfo[] nodeInfo = new gov.velvetro.controls.service.proto.Lookup.NodeInfo[0];
			public void deliverTo(final Reply.Receiver r) { r.handle(this); }
			public boolean equals(final Object o) {
				return o instanceof NodeLookupResponse && Arrays.equals(nodeInfo, ((NodeLookupResponse)o).nodeInfo);
			}
			public int hashCode() {
				return Arrays.hashCode(nodeInfo);
			}
			public String toString() {
				final StringBuilder sb = new StringBuilder(4096);
				sb.append("reply NodeLookupResponse {\n")
					.append("    NodeInfo nodeInfo[] = ");
				if (nodeInfo != null) {
					sb.append("NodeInfo[").append(nodeInfo.length).append("];\n");
				} else {
					sb.append("null;\n");
				}
				return sb.append("}\n").toString();
			}
			void marshal(final DataOutputStream out) throws IOException {
				out.writeByte(0x51);
				out.writeByte(0x3);
				out.writeByte(0x14);
				out.writeByte(0xE3);
				out.writeByte(0xE3);
				out.writeByte(0x21);
				out.writeByte(0x32);
				out.writeByte(0x12);
				out.writeByte(0x3A);
				out.writeByte(0xD8);
				marshal(out, this);
			}
			void _marshal(ByteBuffer bb) throws IOException {
				bb.put((byte)0x51);
				bb.put((byte)0x3);
				bb.put((byte)0x14);
				bb.put((byte)0xE3);
				bb.put((byte)0xE3);
				bb.put((byte)0x21);
				bb.put((byte)0x32);
				bb.put((byte)0x12);
				bb.put((byte)0x3A);
				bb.put((byte)0xD8);
				marshal(bb, this);
			}
		}


		public static class ServiceDiscovery extends Reply {
			static final long serialVersionUID = 30289500;
			public short load = 0;
			public String serviceLocation = "";
			public void deliverTo(final Reply.Receiver r) { r.handle(this); }
			public boolean equals(final Object o) {
				if (o instanceof ServiceDiscovery) {
					final ServiceDiscovery x = (ServiceDiscovery)o;
					return load == x.load && Lookup.equals(serviceLocation, x.serviceLocation);
				} else 
					return false;
			}
			/**
			 * This hash combines the same two fields that equals compares.
			 */
			public int hashCode() {
				return load + serviceLocation.hashCode();
			}
			public String toString() {
				return new StringBuilder(4096)
					.append("reply ServiceDiscovery {\n")
					.append("    int16 load = ")
					.append(load)
					.append(";\n")
					.append("    string serviceLocation = ")
					.append(serviceLocation != null ? '"' : "")
					.append(serviceLocation)
					.append(serviceLocation != null ? '"' : "")
					.append(";\n")
					.append("}\n")
					.toString();
			}
			void marshal(final DataOutputStream out) throws IOException {
				out.writeByte(0x51);
				out.writeByte(0x3);
				out.writeByte(0x14);
				out.writeByte(0xE3);
				out.writeByte(0xE3);
				out.writeByte(0x21);
				out.writeByte(0x32);
				out.writeByte(0x12);
				out.writeByte(0xCD);
				out.writeByte(0x7E);
				marshal(out, this);
			}
			void _marshal(ByteBuffer bb) throws IOException {
				bb.put((byte)0x51);
				bb.put((byte)0x3);
				bb.put((byte)0x14);
				bb.put((byte)0xE3);
				bb.put((byte)0xE3);
				bb.put((byte)0x21);
				bb.put((byte)0x32);
				bb.put((byte)0x12);
				bb.put((byte)0xCD);
				bb.put((byte)0x7E);
				marshal(bb, this);
			}
		}
}
}
