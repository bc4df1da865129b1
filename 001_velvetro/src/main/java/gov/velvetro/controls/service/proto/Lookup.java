package gov.velvetro.controls.service.proto;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Protocol lookup structures: value types with their equality, hashing,
 * text rendering and marshalling helpers.
 */
public abstract class Lookup implements Serializable
{
	/**
	 * ISO-8859-1 maps each character from 0 to 255 to exactly one byte, so the encoded length of a
	 * string equals its length in chars.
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
	
}
