/*
 * Defines a fixed set of property constants, each with a numeric code, a name, a long description,
 * readable and settable flags, and an optional one-character symbol. Each constructor call
 * registers the new instance in three static maps, keyed by code, by name and by character. The
 * static getProperty overloads look up in these maps and throw IllegalArgumentException on a miss.
 * readResolve maps deserialized copies back to the registered instance, so constants can be
 * compared by identity after serialization.
 */
package gov.velvetro.controls.base.util;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Property
implements Comparable, Serializable
{
	static final long serialVersionUID = -6162821877669390372L;

	/**
	 * Marks a property with no character; such properties are never entered in charMap.
	 */
	public static final char NULL_CHAR = 0;

	/**
	 * The maps must be declared before the constants: static initializers run in textual order,
	 * and each constant's constructor puts itself into these maps.
	 */
	private static final Map<Integer, Property> instances = new HashMap<Integer, Property>();
	private static final Map<String, Property> nameMap = new HashMap<String, Property>();
	private static final Map<Character, Property> charMap = new HashMap<Character, Property>();

	private static final Property PRNULL = new Property("PRNULL", "Null Property", false, false, NULL_CHAR, 0);
	private static final Property PRANAB = new Property("PRANAB", "Analog Alarm Block", true, true, '@', 1);
	private static final Property PRAATX = new Property("PRAATX", "Analog Alarm Text", false, false, NULL_CHAR, 2);
	private static final Property PRBCTL = new Property("PRBCTL", "Basic Control", true, true, '&', 3);
	private static final Property PRBSTS = new Property("PRBSTS", "Basic Status", true, false, '|', 4);
	private static final Property PRDABL = new Property("PRDABL", "Digital Alarm Block", true, true, '$', 5);
	private static final Property PRDATX = new Property("PRDATX", "Digital Alarm Text", false, false, NULL_CHAR, 6);
	private static final Property PRESTS = new Property("PRESTS", "Extended Status", true, false, NULL_CHAR, 7);
	private static final Property PRETXT = new Property("PRETXT", "Extended Information Text", false, false, NULL_CHAR, 8);
	private static final Property PRFMLY = new Property("PRFMLY", "Family of Devices", false, false, NULL_CHAR, 9);
	/**
	 * An alias for the same instance. nameMap holds only "PRFMLY", so getProperty("PRSSDR")
	 * throws.
	 */
	private static final Property PRSSDR = PRFMLY;
	private static final Property PRNAME = new Property("PRNAME", "Device Mnemonic (NAME)", false, false, NULL_CHAR, 10);
	private static final Property PRNODE = new Property("PRNODE", "ACNET Source Node", false, false, NULL_CHAR, 11);
	private static final Property PRREAD = new Property("PRREAD", "Readings From Front-ends", true, false, ':', 12);
	private static final Property PRSET  = new Property("PRSET", "Device Setting", true, true, '_', 13);
	private static final Property PRSIBL = new Property("PRSIBL", "Sibling Devices", false, false, NULL_CHAR, 14);
	private static final Property PRTEXT = new Property("PRTEXT", "Device Descriptive Text", false, false, NULL_CHAR, 15);
	private static final Property PREMC  = new Property("PREMC", "Event Message Code (Aeolus)", false, false, NULL_CHAR, 16);
	private static final Property PRSAVE = new Property("PRSAVE", "Save/Restore Control Info", false, false, NULL_CHAR, 17);
	private static final Property PRVMDI = new Property("PRVMDI", "Virtual Machine Device Index", false, false, NULL_CHAR, 18);
	private static final Property PRPMSK = new Property("PRPMSK", "Device Protection Mask", false, false, NULL_CHAR, 19);
	private static final Property PRBROK = new Property("PRBROK", "Broken/Out of Service Status", false, false, NULL_CHAR, 20);

	public interface Constants
	{
		public static final Property PRNULL = Property.PRNULL;
		public static final Property PRANAB = Property.PRANAB;
		public static final Property PRAATX = Property.PRAATX;
		public static final Property PRBCTL = Property.PRBCTL;
		public static final Property PRBSTS = Property.PRBSTS;
		public static final Property PRDABL = Property.PRDABL;
		public static final Property PRDATX = Property.PRDATX;
		public static final Property PRESTS = Property.PRESTS;
		public static final Property PRETXT = Property.PRETXT;
		public static final Property PRFMLY = Property.PRFMLY;
		public static final Property PRSSDR = Property.PRSSDR;
		public static final Property PRNAME = Property.PRNAME;
		public static final Property PRNODE = Property.PRNODE;
		public static final Property PRREAD = Property.PRREAD;
		public static final Property PRSET = Property.PRSET;
		public static final Property PRSIBL = Property.PRSIBL;
		public static final Property PRTEXT = Property.PRTEXT;
		public static final Property PREMC = Property.PREMC;
		public static final Property PRSAVE = Property.PRSAVE;
		public static final Property PRVMDI = Property.PRVMDI;
		public static final Property PRPMSK = Property.PRPMSK;
		public static final Property PRBROK = Property.PRBROK;
	}

	private final String name;
	private final String longName;
	private final char character;
	private final int value;

	private final boolean readable;
	private final boolean settable;

	/**
	 * Registers itself as a side effect. A later instance with the same code or name would replace
	 * the earlier one in the map.
	 */
	private Property(String name, String longName, boolean readable, boolean settable, char character, int value)
	{
		this.name = name;
		this.longName = longName;
		this.readable = readable;
		this.settable = settable;
		this.character = character;
		this.value = value;

		instances.put(new Integer(value), this);
		nameMap.put(name, this);
		if (character != NULL_CHAR) charMap.put(new Character(character), this);
		// Registers PRREAD a second time, so getProperty(';') also returns it.
		if (character == ':') charMap.put(new Character(';'), this); // ';' is also accepted for ':'
	}

	public String toString()
	{
		return getName();
	}

	public String getName()
	{
		return this.name;
	}

	public String getLongName()
	{
		return this.longName;
	}

	public int asInt()
	{
		return this.value;
	}

	public char asChar()
	{
		return this.character;
	}

	public boolean isReadable()
	{
		return this.readable;
	}

	public boolean isSettable()
	{
		return this.settable;
	}

	/**
	 * Orders by numeric code, which is what getProperties sorts on. Passing a non-Property throws
	 * ClassCastException.
	 */
	public int compareTo(Object o)
	{
		int ov = ((Property)o).asInt();
		return value < ov ? -1 : value > ov ? 1 : 0;
	}

	public static Property getProperty(int value)
	{
		Property p = instances.get(new Integer(value));
		if (p == null) throw new IllegalArgumentException("Invalid property value");
		return p;
	}

	public static Property getProperty(String name)
	{
		// The name is upper-cased first, so "prread" finds PRREAD; a null name throws
		// NullPointerException.
		Property p = nameMap.get(name.toUpperCase());
		if (p == null) throw new IllegalArgumentException("Invalid property name");
		return p;
	}

	public static Property getProperty(char character)
	{
		Property p = charMap.get(new Character(character));
		if (p == null) throw new IllegalArgumentException("Invalid character");
		return p;
	}

	public static Property[] getProperties()
	{
		// Returns all 21 registered instances, codes 0 to 20, in code order, as a new array each
		// call.
		Property[] p = instances.values().toArray(new Property[instances.size()]);
		Arrays.sort(p);
		return p;
	}

	public static Property[] getReadable()
	{
		// A fixed list rather than a filter on the flags. It holds the same seven constants whose
		// readable flag is true, and is a new array each call.
		return new Property[]{ PRREAD, PRSET, PRBSTS, PRBCTL, PRESTS, PRANAB, PRDABL };
	}

	public static Property[] getSettable()
	{
		// Holds the same four constants whose settable flag is true.
		return new Property[]{ PRSET, PRBCTL, PRANAB, PRDABL };
	}

	private Object readResolve() throws ObjectStreamException
	{
		// Only exact Property instances are resolved through the table.
		if(getClass() != Property.class)
			throw new InvalidObjectException("subclass didn't correctly implement readResolve");

		// Instance table lookup during de-serialization
		Integer key = new Integer(value);
		// Swaps the deserialized copy for the registered instance with the same code. A code not
		// in the table fails deserialization.
		Object R = instances.get(key);
		if (R == null)
			throw new InvalidObjectException("unknown Property instance");
		else
			return R;
	}
}
