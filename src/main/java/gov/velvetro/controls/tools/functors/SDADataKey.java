/*
 * Identifies a block of device data by owner, store, ca, property, device name, a range of sets
 * and a range of indices. The string constructor turns a name such as "M_ABC[3:7]" into a property
 * code, a name with ':' as separator, and an index range. Keys can be merged when their ranges
 * overlap or touch, tested for containment, and matched against an open "last set" key, which is
 * how SDADataGetter.putWhereItBelongs routes values. The hash is cached, so it must be recomputed
 * after any field changes.
 */
package gov.velvetro.controls.tools.functors;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDADataKey implements Comparable
{
	/**
	 * Group 2 is the separator and may be empty, group 4 is the optional bracket, and groups 5 and
	 * 6 are the optional start and finish indices.
	 */
	private final static Pattern devPattern = Pattern.compile("^(\\p{Alpha})(\\:|;|\\^|-|_|)(\\w{1,6})(\\[(\\d+)?(?::(\\d+))?\\])?$");
	/**
	 * Property codes, chosen from the separator character in the string constructor.
	 */
	static final int READING = 12;
	static final int SETTING = 13;
	static final int STATUS = 4;
	/**
	 * Owner names indexed by owner code, matching the codes 1, 3 and 4 set by the string
	 * constructor.
	 */
	static final String[] owners = {"", "ColliderShot", "", "PbarTransferShot", "RecyclerShot"};

	public int owner;
	public int store;
	public int ca;
	public int setStart;
	public int setFinish;
	public int startIdx;
	public int finishIdx;
	public int prop;
	/**
	 * Stays at the lowest int until a value is stored for a last-set key; fitAsLast rejects values
	 * from sets older than this.
	 */
	public int realLastSet = Integer.MIN_VALUE;
	public String devname;
	/**
	 * The caller must call recomputeHashCode after changing any field, because hashCode only
	 * returns this cached value.
	 */
	private int hashCodeValue;

	/**
	 * Both the set range and the index range must overlap or be adjacent; for example, sets 1..2
	 * and 3..4 qualify because 2 >= 3-1, but sets 1..2 and 5..6 do not.
	 */
	public boolean canMerge(SDADataKey k2)
	{
		return owner == k2.owner 
				&& store == k2.store
				&& ca == k2.ca
				&& prop == k2.prop
				&& devname.equalsIgnoreCase(k2.devname)
				&& (setStart <= k2.setFinish && setFinish >= k2.setStart - 1 && startIdx <= k2.finishIdx && finishIdx >= k2.startIdx - 1
					|| k2.setStart <= setFinish && k2.setFinish >= setStart - 1 && k2.startIdx <= finishIdx && k2.finishIdx >= startIdx - 1
					);
	}
	
	/**
	 * hashCodeValue stays 0 here until recomputeHashCode is called.
	 */
	public SDADataKey(int owner, int store, int ca, int setIndex, String devname, int prop, int index)
	{
		super();
		this.owner = owner;
		this.store = store;
		this.ca = ca;
		this.setStart = this.setFinish = setIndex;
		this.startIdx = this.finishIdx = index;
		this.prop = prop;
		this.devname = devname;
	}

	/**
	 * Identity fields come from this key and the ranges become the covering hull, so sets 1..2
	 * merged with 3..4 give 1..4; realLastSet is not carried over.
	 */
	public SDADataKey merge(SDADataKey k2)
	{
		SDADataKey res = new SDADataKey();
		res.devname = this.devname;
		res.store = this.store;
		res.ca = this.ca;
		res.prop = this.prop;
		res.owner = this.owner;
		res.setStart = Math.min(this.setStart, k2.setStart);
		res.setFinish= Math.max(this.setFinish, k2.setFinish);
		res.startIdx = Math.min(this.startIdx, k2.startIdx);
		res.finishIdx= Math.max(this.finishIdx, k2.finishIdx);
		res.hashCodeValue = res.myHashCode();
		return res;		
	}
	
	public void setRealLastSet(int val)
	{
		realLastSet = val;
	}
	
	public int getRealLastSet()
	{
		return realLastSet;
	}
	
	public boolean isLastSet()
	{
		return setStart == Integer.MAX_VALUE;
	}
	
	/**
	 * True when this is an open key on both set ends whose index range covers the incoming key and
	 * whose recorded last set is not newer than that key's set.
	 */
	public boolean fitAsLast(SDADataKey key)
	{
		return devname.equalsIgnoreCase(key.devname) && startIdx <= key.startIdx && finishIdx >= key.finishIdx 
				&& setStart == Integer.MAX_VALUE && setFinish == Integer.MAX_VALUE
				&& realLastSet <= key.setStart
				&& ca == key.ca 
				&& owner == key.owner
				&& store == key.store
				&& prop == key.prop;
	}
	
	/**
	 * Requires both ranges to lie inside the other key's ranges, with the same identity fields and
	 * a case-insensitive name match.
	 */
	public boolean isSubsetOf(SDADataKey key)
	{
		return devname.equalsIgnoreCase(key.devname) && startIdx >= key.startIdx && finishIdx <= key.finishIdx 
				&& setStart >= key.setStart && setFinish <= key.setFinish 
				&& ca == key.ca 
				&& owner == key.owner
				&& store == key.store
				&& prop == key.prop;
	}

	private SDADataKey()
	{
	}
	
	/**
	 * Copies every field except realLastSet, which restarts at its lowest value.
	 */
	public SDADataKey(SDADataKey k2)
	{
		super();
		this.devname = k2.devname;
		this.store = k2.store;
		this.ca = k2.ca;
		this.prop = k2.prop;
		this.owner = k2.owner;
		this.setStart = k2.setStart;
		this.setFinish = k2.setFinish;
		this.startIdx = k2.startIdx;
		this.finishIdx = k2.finishIdx;
		this.hashCodeValue = myHashCode();
	}

	/**
	 * An unknown owner name only prints a message and leaves owner at 0, and a setIndex of -1
	 * means every set, from 0 to the largest int.
	 */
	public SDADataKey(String owner, int store, int ca, int setIndex, String devname, int startIdx, int finishIdx)
	{
		super();
		if( "ColliderShot".equalsIgnoreCase(owner) )
			this.owner = 1;
		else if( "PbarTransferShot".equalsIgnoreCase(owner) )
			this.owner = 3;
		else if( "RecyclerShot".equalsIgnoreCase(owner) )
			this.owner = 4;
		else
			System.out.println("Unknown owner '" + owner + "'");
		
		this.ca = ca;
		if( setIndex == -1 )
		{
			this.setStart = 0;
			this.setFinish = Integer.MAX_VALUE;
		}
		else
			this.setFinish = this.setStart = setIndex;

		this.store = store;
		this.startIdx = startIdx;
		this.finishIdx = finishIdx;
		
		// The second character must be a separator, so the name needs at least two characters.
		switch (devname.charAt(1))	{
		case ':':
			this.prop = SDADataKey.READING;
			this.devname = devname;
			break;

		case ';':
			this.prop = SDADataKey.READING;
			this.devname = devname.replace(';', ':');
			break;

		case '^':
			this.prop = SDADataKey.STATUS;
			this.devname = devname.replace('^', ':');
			break;

		case '-':
			this.prop = SDADataKey.SETTING;
			this.devname = devname.replace('-', ':');
			break;
			
		case '_':
			this.prop = SDADataKey.SETTING;
			this.devname = devname.replace('_', ':');
			break;			
		}
		// A trailing "[]" asks for the whole array, with indices 0 to the largest int.
		if( devname.trim().endsWith("[]") )
		{
			this.devname = this.devname.substring(0, this.devname.length()-2);
			this.startIdx = 0;
			this.finishIdx = Integer.MAX_VALUE;			
		}
		else
		{
			// For example, "M:ABC[5]" gives indices 5..5, "M:ABC[:4]" gives 0..4, and "M:ABC"
			// without brackets keeps the indices passed in.
			Matcher m = devPattern.matcher(devname.toUpperCase().trim());
			if( m.matches() )
			{
				if( m.group(4) != null )
				{
					this.startIdx = 0;
					this.finishIdx = Integer.MAX_VALUE;
				}
				if( m.group(5) != null )
				{
					this.startIdx = this.finishIdx = Integer.parseInt(m.group(5));
				}
				if( m.group(6) != null )
				{
					this.finishIdx = Integer.parseInt(m.group(6));
				}
			}
			else
				throw new RuntimeException("device '" + devname + "' does not match device pattern!");
		}
		this.hashCodeValue = myHashCode();		
	}
	
	public String toString()
	{
		StringBuffer s = new StringBuffer("SDADataKey ");
		s.append("owner=").append(owner);
		s.append(", store=").append(store);
		s.append(", ca=").append(ca);
		s.append(", setStart=").append(setStart);
		s.append(", setFinish=").append(setFinish);
		s.append(", startIdx=").append(startIdx);
		s.append(", finishIdx=").append(finishIdx);
		s.append(", device='").append(devname).append('\'');
		s.append(", property=").append(prop).append('\n');
		return s.toString();
	}
	
	public final void recomputeHashCode()
	{
		this.hashCodeValue = myHashCode();
	}
	
	public final int hashCode()
	{
		return this.hashCodeValue; 
	}
	
	/**
	 * Weighted sum of the fields that equals compares, plus the device name's hash.
	 */
	private int myHashCode()
	{
		return this.owner
		+ this.store * 5
		+ this.ca * 5 * 10000
		+ this.setStart * 5 * 10000 * 10
		+ this.setFinish * 5 * 10000 *100
		+ this.startIdx * 5 * 10000 * 100 * 2
		+ this.finishIdx * 5 * 10000 * 100 * 5
		+ this.prop * 12345
		+ this.devname.hashCode() + 67890;
	}
	
	/**
	 * Compares every identity and range field, and ignores case in the device name.
	 */
	public boolean equals(SDADataKey k2)
	{
		return this.owner == k2.owner 
				&& this.store == k2.store
				&& this.ca == k2.ca
				&& this.setStart == k2.setStart
				&& this.setFinish == k2.setFinish
				&& this.startIdx == k2.startIdx
				&& this.finishIdx == k2.finishIdx
				&& this.prop == k2.prop
				&& this.devname.equalsIgnoreCase(k2.devname);
	}

	/**
	 * Orders by device name first (case-sensitive), then owner, store, ca, property, set range and
	 * index range, and returns the first nonzero difference.
	 */
	public int compareTo(Object o)
	{
		SDADataKey k2 = this;
		SDADataKey k1 = (SDADataKey)o;
		int r;
		if( (r = k2.devname.compareTo(k1.devname)) != 0 )
			return r;
		if( k2.owner != k1.owner )
			return k2.owner - k1.owner;
		if( k2.store != k1.store )
			return k2.store - k1.store;
		if( k2.ca != k1.ca )
			return k2.ca - k1.ca;
		if( k2.prop != k1.prop )
			return k2.prop - k1.prop;
		if( k2.setStart != k1.setStart )
			return k2.setStart - k1.setStart;
		if( k2.setFinish != k1.setFinish )
			return k2.setFinish - k1.setFinish;
		if( k2.startIdx != k1.startIdx )
			return k2.startIdx - k1.startIdx;
		if( k2.finishIdx != k1.finishIdx )
			return k2.finishIdx - k1.finishIdx;
		return 0;
	}
}
