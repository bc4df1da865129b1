package gov.velvetro.controls.daq.db;

import gov.velvetro.controls.daq.items.DeviceRequest;

/**
 * Name, index and description of one device. An index of -1 with a null name and description means
 * the lookup failed or the device is obsolete.
 */
public class DeviceDescriptionNameIndex
{
	private String name  = null;
	private int    di   =   -1;
	private String description = null;

	// make a DeviceDescriptionNameIndex from a device name
	public DeviceDescriptionNameIndex(String deviceName)
	{
		DeviceInfo info = null;

		if ((info = DeviceInfoCache.get(deviceName)) != null)
		{
			// obsolete devices are left unset
			if (info.isObsolete() == false)
			{
				this.di   = info.di;
				this.name = info.name;
				this.description  = info.description;
			}
		}
	}

	// make a DeviceDescriptionNameIndex from a device index
	public DeviceDescriptionNameIndex(int di)
	{
		DeviceInfo info = null;

		if ((info = DeviceInfoCache.get(di)) != null)
		{
			// obsolete devices are left unset
			if (info.isObsolete() == false)
			{
				this.di   = info.di;
				this.name = info.name;
				this.description  = info.description;
			}
		}
	}

	/**
	 * Used only by getDDNIs. It skips the obsolete check, so getDDNIs can return obsolete devices
	 * that the public constructors would leave unset.
	 */
	private DeviceDescriptionNameIndex(String name, int di, String description)
	{
		this.name  = name;
		this.di    = di;
		this.description = description;
	}

	// data selectors
	public String getDeviceName()
	{
		return name;
	}

	public String getDeviceDescription()
	{
		return description;
	}

	public int getDeviceIndex()
	{
		return di;
	}

	public String toString()
	{
		return name+" di:"+di+" desc:"+description;
	}

	/**
	 * The result has the same length and order as the input, with null where a device is unknown;
	 * an empty input gives an empty array.
	 */
	public static DeviceDescriptionNameIndex[] getDDNIs(int[] deviceIndices)
	{
		DeviceInfo dia[] = DeviceInfoCache.get(deviceIndices);
		DeviceDescriptionNameIndex rc[] = new DeviceDescriptionNameIndex[deviceIndices.length];

		for (int i = 0; i < dia.length; i++)
			if (dia[i] != null)
				rc[i] = new DeviceDescriptionNameIndex(dia[i].name, dia[i].di, dia[i].description);
			else
				rc[i] = null;
		return rc;
	}

	/**
	 * Get the device descriptions for a list of device indexes together in one lookup.
	 * @param deviceIndexes
	 * @return String[] where each return entry matches the corresponding input
	 *         array entry. If any input index could not be found in the device
	 *         database, its corresponding return value will be null.
	 */
	public static String[] getDescriptions(int[] deviceIndexes)
	{
		DeviceInfo dia[] = DeviceInfoCache.get(deviceIndexes);
		String[] rc = new String[deviceIndexes.length];

		for (int i = 0; i < dia.length; i++)
			rc[i] = dia[i] != null ? dia[i].description : null;
		return rc;
	}

	/**
	 * Get the device descriptions for a list of device names together in one lookup.
	 * @param deviceNames
	 * @return String[] where each return entry matches the corresponding input
	 *         array entry. If any input name could not be found in the device
	 *         database, its corresponding return value will be null.
	 */
	public static String[] getDescriptions(String[] deviceNames)
	{
		// reduce each request string to its plain device name
		String[] parsedNames = new String[deviceNames.length];
		// Each request string is parsed so that only its device name is used as the cache key.
		for (int i = 0; i < deviceNames.length; i++)
			parsedNames[i] = new DeviceRequest(deviceNames[i]).getDeviceName();

		DeviceInfo dia[] = DeviceInfoCache.get(parsedNames);
		String[]   rc    = new String[deviceNames.length];

		for (int i = 0; i < dia.length; i++)
			rc[i] = dia[i] != null ? dia[i].description : null;
		return rc;
	}

	public static String[] getDescriptionAndName(int deviceIndex)
	{
		DeviceInfo info = DeviceInfoCache.get(deviceIndex);
		// An unknown index gives a two-element array of nulls rather than null, so callers can
		// always read both slots. Obsolete devices are not filtered here.
		return info != null ? new String[] { info.name, info.description } :
			new String[] { null, null };
	}

	public static Object[] getDescriptionAndIndex(String deviceName)
	{
		DeviceInfo info = DeviceInfoCache.get(deviceName);
		// Same shape as getDescriptionAndName. The index is boxed as Integer, and both slots are
		// null when the name is unknown.
		return info != null ? new Object[] { new Integer(info.di), info.description } :
			new Object[] { null, null };
	}

	public static String[] getNames(int[] deviceIndices)
	{
		DeviceInfo dia[] = DeviceInfoCache.get(deviceIndices);
		String[] rc = new String[deviceIndices.length];

		for (int i = 0; i < dia.length; i++)
			rc[i] = dia[i] != null ? dia[i].name : null;
		return rc;
	}

	public static void main(String[] args)
	{
		String[] names = {
			"M:OUTTMP",
			"M:BLOW",
			"D:OUTTMP",
			"C:FBIPNG",
			"C:FBIANG",
		};

		int[] dis = {
			91080,
			27235,
		};

		// Preloading makes the lookups below hit the cache instead of querying per name.
		DeviceInfoCache.cacheAllValidDevices();

		String[] descs = getDescriptions(names);
		for (int i = 0; i < descs.length; i++)
			System.out.println(names[i] + " : " + descs[i]);

		DeviceDescriptionNameIndex[] ddnis = getDDNIs(dis);
		for (int i = 0; i < ddnis.length; i++)
			System.out.println(ddnis[i]);
	}

}
