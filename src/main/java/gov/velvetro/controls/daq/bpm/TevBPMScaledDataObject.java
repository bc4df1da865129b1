/*
 * Holds one scaled BPM reading. The constructor copies the device's slice of a raw reading, asks
 * BPMScaler for raw counts and then for scaled values, and keeps both as parallel name and value
 * arrays. Lookups go through two lazily built maps, which take keys in any case, and through
 * iterators that filter value names by pattern. File and collection indices come from an
 * SDAContext when one is supplied.
 */
package gov.velvetro.controls.daq.bpm;

import gov.velvetro.controls.daq.callback.ObjectRMIObject;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.SDAContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class TevBPMScaledDataObject implements Serializable, ObjectRMIObject
{

	private static final long serialVersionUID = 1L;

	private transient byte[] raw;
	private int err;
	private String devName;
	private int fi, ci;
	private long ts;
	private String[] names, countsNames;
	private Double[] values;
	private Integer[] counts;

	public int getError()
	{
		return err;
	}

	public String getDevName()
	{
		return devName;
	}

	public int[] getFICI()
	{
		// fi stays Integer.MIN_VALUE when no SDAContext was given, so null means there was none.
		if (fi < 0)
			return null;
		return new int[] { fi, ci };
	}

	public Date getTimeStamp()
	{
		return new Date(ts);
	}

	/**
	 * 
	 * @param err
	 * @param objPos
	 * @param whatDaq
	 * @param rawReading
	 * @param stamp
	 * @param context
	 */
	public TevBPMScaledDataObject(int err, int objPos, WhatDaq whatDaq, byte[] rawReading, long stamp,
			CollectionContext context)
	{
		devName = whatDaq.getDeviceName();
		this.err = err;
		fi = Integer.MIN_VALUE;
		ci = Integer.MIN_VALUE;
		if (context != null && context instanceof SDAContext)
		{
			fi = ((SDAContext) context).getFileIndex();
			ci = ((SDAContext) context).getCollectionIndex();
		}
		ts = stamp;
		// With a non-zero error nothing is scaled, so names, values, countsNames and counts stay
		// null.
		if (err != 0)
		{
			raw = null;
			return;
		}
		raw = new byte[whatDaq.getLength()];
		// Copies whatDaq.getLength() bytes starting at objPos, which is the device's slice of the
		// shared reading.
		System.arraycopy(rawReading, objPos, raw, 0, raw.length);
		scale(devName, raw);
	}

	/**
	 * 
	 * @param devName
	 * @param raw
	 */
	private void scale(String devName, byte[] raw)
	{
		BPMScaler bpmScaler = BPMScaler.getScaler();
		// The counts come back sorted by name, and the parallel arrays keep that key order.
		SortedMap hashtable = bpmScaler.getCountsList(devName, raw, -1);

		// HOUSE NAMES AND RAW COUNTS

		countsNames = new String[hashtable.size()];
		counts = new Integer[hashtable.size()];

		int t = 0;

		for (Iterator it = hashtable.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry me = (Map.Entry) it.next();
			countsNames[t] = (String) me.getKey();
			counts[t] = (Integer) me.getValue();
			t++;
		}

		// GET VALUES AND HOUSE NAMES
		SortedMap decimals = bpmScaler.scale(hashtable, fi);

		names = new String[decimals.size()];
		values = new Double[decimals.size()];

		t = 0;

		for (Iterator it = decimals.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry me = (Map.Entry) it.next();
			names[t] = (String) me.getKey();
			values[t] = (Double) me.getValue();
			t++;
		}

		decimals.clear();

	}

	/**
	 * Lazy caches built from the arrays on first lookup. Because they are transient, a
	 * deserialized object rebuilds them.
	 */
	transient Map<String, Number> valMap = null;
	transient Map<String, Number> countsMap = null;

	/**
	 * 
	 * @param key
	 * @return
	 */
	public double getValue(String key)
	{
		Object o = getObjectValue(key);
		// A missing or non-numeric entry gives NaN rather than an exception.
		if (o == null || !(o instanceof Number))
			return Double.NaN;
		return ((Number) o).doubleValue();
	}

	/**
	 * 
	 * @param key
	 * @return
	 */
	public Object getObjectValue(String key)
	{
		// Keys are uppercased and trimmed before lookup but stored names are not, so only names
		// that are already uppercase can be found.
		return getValMap().get(key.toUpperCase().trim());
	}

	/**
	 * 
	 * @return
	 */
	public Map<String, Number> getValMap()
	{
		if (valMap == null)
		{
			valMap = new HashMap<String, Number>();
			for (int i = 0; i < names.length; i++)
			{
				valMap.put(names[i], values[i]);

				// Each value is also stored under the parts around the parentheses: "A1 H 3 (X:Y)"
				// adds the keys "A1 H 3" and "X:Y". A later name that produces the same part
				// overwrites it.
				StringTokenizer st = new StringTokenizer(names[i], "()");
				valMap.put(st.nextToken().trim(), values[i]);
				if (st.hasMoreTokens())
				{
					valMap.put(st.nextToken().trim(), values[i]);
				}
			}
		}
		return valMap;
	}

	/**
	 * 
	 * @return
	 */
	public Map<String, Number> getCountsMap()
	{
		if (countsMap == null)
		{
			countsMap = new HashMap<String, Number>();
			for (int i = 0; i < countsNames.length; i++)
				countsMap.put(countsNames[i], counts[i]);
		}
		return countsMap;
	}

	/**
	 * 
	 * @param key
	 * @return
	 */
	public int getCount(String key)
	{
		Object o = getObjectCount(key);
		// A missing entry gives Integer.MIN_VALUE.
		if (o == null || !(o instanceof Number))
			return Integer.MIN_VALUE;
		return ((Number) o).intValue();
	}

	/**
	 * 
	 * @param key
	 * @return
	 */
	public Object getObjectCount(String key)
	{
		return getCountsMap().get(key.toUpperCase().trim());
	}

	/**
	 * 
	 * @param hv
	 * @param hori
	 * @param ind
	 * @return
	 */
	public double getValue(String hv, boolean hori, int ind)
	{
		// Builds the key, for example ("a1", true, 3) becomes "A1 H 3".
		return getValue(hv.toUpperCase() + (hori ? " H " : " V ") + ind);
	}

	/**
	 * 
	 * @param hv
	 * @param hori
	 * @param ind
	 * @return
	 */
	public Object getObjectValue(String hv, boolean hori, int ind)
	{
		return getObjectValue(hv.toUpperCase() + (hori ? " H " : " V ") + ind);
	}

	/**
	 * 
	 * @param hv
	 * @param hori
	 * @param ind
	 * @return
	 */
	public int getCount(String hv, boolean hori, int ind)
	{
		return getCount(hv.toUpperCase() + (hori ? " H " : " V ") + ind);
	}

	/**
	 * 
	 * @param hv
	 * @param hori
	 * @param ind
	 * @return
	 */
	public Object getObjectCount(String hv, boolean hori, int ind)
	{
		return getObjectCount(hv.toUpperCase() + (hori ? " H " : " V ") + ind);
	}

	/**
	 * 
	 * @return
	 */
	public Iterator getValueHouseNames()
	{
		final Iterator iter = getValMap().keySet().iterator();

		return new Iterator()
		{
			private Object cur = null;
			private Pattern p = null;

			public void remove()
			{
				throw new UnsupportedOperationException("remove not supported");
			}

			public Object next()
			{
				// When nothing is buffered, next fetches through hasNext, so it works without a
				// prior hasNext call and throws NoSuchElementException at the end.
				if (cur == null)
				{
					if (!hasNext())
						throw new NoSuchElementException();
				}
				Object t = cur;
				cur = null;
				return t;
			}

			public boolean hasNext()
			{
				if (cur != null)
					return true;
				if (!iter.hasNext())
					return false;
				if (p == null)
				{
					try
					{
						p = Pattern.compile("^[A-Z]\\d\\s+(?:H|V)\\s+\\d+$");
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
				}
				// Skips keys until one matches a letter, a digit, spaces, H or V, spaces and
				// digits, as in "A1 H 3". The match is buffered in cur.
				do
				{
					cur = iter.next();
					if (!p.matcher((String) cur).matches())
						cur = null;
				}
				while (cur == null && iter.hasNext());
				return (cur != null);
			}

		};
	}

	/**
	 * 
	 * @return
	 */
	public Iterator getValueDeviceNames()
	{
		final Iterator iter = getValMap().keySet().iterator();

		return new Iterator()
		{
			private Object cur = null;
			private Pattern p = null;

			public void remove()
			{
				throw new UnsupportedOperationException("remove not supported");
			}

			public Object next()
			{
				if (cur == null)
				{
					if (!hasNext())
						throw new NoSuchElementException();
				}
				Object t = cur;
				cur = null;
				return t;
			}

			public boolean hasNext()
			{
				if (cur != null)
					return true;
				if (!iter.hasNext())
					return false;
				if (p == null)
				{
					try
					{
						// Matches a letter, a colon and word characters, such as "X:Y", which the
						// parenthesised parts added in getValMap can supply.
						p = Pattern.compile("^[A-Z]:\\w+$");
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
				}
				do
				{
					cur = iter.next();
					if (!p.matcher((String) cur).matches())
						cur = null;
				}
				while (cur == null && iter.hasNext());
				return (cur != null);
			}

		};
	}

	/**
	 * 
	 * @return
	 */
	public Iterator<String> getCountHouseNames()
	{
		// Unlike the value iterators, count names are returned unfiltered, and the map's own
		// remove is available.
		return getCountsMap().keySet().iterator();
	}
}
