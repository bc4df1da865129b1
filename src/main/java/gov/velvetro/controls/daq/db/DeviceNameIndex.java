/*
 * Pairs a device name with its numeric device index and converts between the two through
 * DeviceInfoCache, which every lookup here consults. The constructors and the single-value helpers
 * query the cache one key at a time. The array and map helpers pass a whole batch to the cache,
 * then copy the results back by position. A name the cache does not know maps to index -1, and an
 * index it does not know maps to a null name.
 */
package gov.velvetro.controls.daq.db;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Class to represent a name/index pair.
 */
public class DeviceNameIndex implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Index -1 or a null name means the cache had no entry when the object was built; neither
     * value is refreshed afterwards.
     */
    private int di;
    private String name;

    /**
     * The name is kept even when the cache misses, leaving di at -1.
     */
    public DeviceNameIndex(String deviceName)
    {
        DeviceInfo devInfo = DeviceInfoCache.get(deviceName);
        name = deviceName;
        di = (devInfo == null ? -1 : devInfo.di);
    }

    /**
     * The index is kept as given, and name stays null if the cache has no entry for it.
     */
    public DeviceNameIndex(int deviceIndex)
    {
        DeviceInfo devInfo = DeviceInfoCache.get(deviceIndex);
        di = deviceIndex;
        name = (devInfo == null ? null : devInfo.name);
    }

    /**
     * Stores both values as given without consulting the cache, so they need not agree; the batch
     * builders use it after doing their own lookup.
     */
    public DeviceNameIndex(String deviceName, int deviceIndex)
    {
        name = deviceName;
        di = deviceIndex;
    }

    public String getDeviceName()
    {
        return name;
    }

    public int getDeviceIndex()
    {
        return di;
    }

    @Override
    public String toString()
    {
        return "DeviceNameIndex: " + name + ", di: " + di;
    }

    /**
     * Copies the Vector into an array of the same size and delegates, so element order is
     * preserved.
     */
    public static DeviceNameIndex[] getDeviceNameIndex(Vector<String> deviceNameVec)
    {
        return getDeviceNameIndex(deviceNameVec.toArray(new String[deviceNameVec.size()]));
    }

	/**
	 * Resolves all names in one getIndices call, then pairs each name with the index at the same
	 * position; for example, names n0 and n1 resolving to {5, -1} yield (n0, 5) and (n1, -1).
	 */
	public static DeviceNameIndex[] getDeviceNameIndex(String[] deviceNames)
	{
        DeviceNameIndex[] dniArray = new DeviceNameIndex[deviceNames.length];
		int[] deviceIndices = getIndices(deviceNames);

		for (int n = 0; n < deviceNames.length; n++)
			dniArray[n] = new DeviceNameIndex(deviceNames[n], deviceIndices[n]);

		return dniArray;
	}

    /**
     * Counterpart of the name version: one getNames batch, then pairing by position, with null
     * names for unknown indices.
     */
    public static DeviceNameIndex[] getDeviceNameIndex(int[] devIndices)
    {
        DeviceNameIndex[] dniArray = new DeviceNameIndex[devIndices.length];
        String[] devNames = getNames(devIndices);

        for (int n = 0; n < devIndices.length; n++)
            dniArray[n] = new DeviceNameIndex(devNames[n], devIndices[n]);

        return dniArray;
    }
    
    /**
     * Fills in the values of an existing map in place, treating the keys as device indices. Each
     * value is overwritten with the resolved name, or null when the index is unknown. Keys are
     * only re-put, never added or removed, so the key set stays the same.
     */
    public static void getDeviceNamesFromDIMap(Map<Integer,String> deviceNamesByDI)
    {
        // Keys are copied in keySet iteration order, and the names are written back using the same
        // array, so the positions line up.
        int [] dis = new int[deviceNamesByDI.size()];
        int indx = 0;
 
        for(Integer di : deviceNamesByDI.keySet())
            dis[indx++] = di;

        String[] devNames = getNames(dis);

        for(indx = 0; indx < devNames.length; indx++)
        {
            deviceNamesByDI.put(dis[indx],devNames[indx]);
        }
    }

	/**
	 * Relies on the cache returning one entry per requested name, in request order; a null entry
	 * becomes -1.
	 */
	public static int[] getIndices(String[] deviceNames)
	{
		DeviceInfo[] devInfoArray = DeviceInfoCache.get(deviceNames);
		int[] deviceIndices = new int[deviceNames.length];

		for (int n = 0; n < devInfoArray.length; n++)
			deviceIndices[n] = (devInfoArray[n] == null ? -1 : devInfoArray[n].di);

		return deviceIndices;
	}

    public static int deviceNameToIndex(String deviceName)
    {
        DeviceInfo devInfo = DeviceInfoCache.get(deviceName);
        return (devInfo == null ? -1 : devInfo.di);
    }

    /**
     * Returns null rather than throwing for an unknown index, just as deviceNameToIndex returns -1
     * for an unknown name.
     */
    public static String deviceIndexToName(int deviceIndex)
    {
        DeviceInfo devInfo = DeviceInfoCache.get(deviceIndex);
        return (devInfo == null ? null : devInfo.name);
    }

	/**
	 * Uses the same positional contract as getIndices, with null for indices the cache does not
	 * know.
	 */
	public static String[] getNames(int[] deviceIndices)
	{
        DeviceInfo[] devInfoArray = DeviceInfoCache.get(deviceIndices);
		String[] deviceNames = new String[deviceIndices.length];

		for (int n = 0; n < devInfoArray.length; n++)
			deviceNames[n] = (devInfoArray[n] == null ? null : devInfoArray[n].name);

		return deviceNames;
	}
    
    /**
     * Returns the cached fullName, or null if the name still has no cache entry after a second
     * attempt. The method is synchronized on the class, so concurrent callers run it one at a
     * time.
     */
    public static synchronized String getLongDeviceName(String deviceName)
    {
        DeviceInfo devInfo = DeviceInfoCache.get(deviceName);
        String fullName = null;

        // On a first miss, it calls deviceNameToIndex and then consults the cache again instead of
        // returning null at once.
        if (devInfo == null)
        {
            //make sure it is valid
            deviceNameToIndex(deviceName);
            devInfo = DeviceInfoCache.get(deviceName);
            fullName = (devInfo == null) ? null : devInfo.fullName;
        }
        else
            fullName = devInfo.fullName;

        return fullName;
    }

    /**
     * Calls cacheAllValidDevices, then prints sample lookups by name, by index, through the map
     * helper, through both batch builders and through the single-value methods.
     */
    public static void main(String[] args)
    {
        DeviceInfoCache.cacheAllValidDevices();
		String[] deviceNames = new String[] { "M:OUTTMP", "Z:CACHE", "C:CRAP", "M:OUTDOOR_TEMPERATURE" };
		int[] deviceIndices = getIndices(deviceNames);

        for (int i = 0; i < deviceIndices.length; i++)
            System.out.println(deviceNames[i] + "(" + deviceIndices[i] + ")");

		deviceIndices = new int[] { 227594, 26472 };
		deviceNames = getNames(deviceIndices);

        for (int i = 0; i < deviceIndices.length; i++)
            System.out.println(deviceNames[i] + "(" + deviceIndices[i] + ")");
        
        // Keys start with null values, which getDeviceNamesFromDIMap replaces with the resolved
        // names.
        HashMap<Integer, String> devByDI = new HashMap<Integer,String>();

        devByDI.put(27235, null);
        devByDI.put(27277, null);

        getDeviceNamesFromDIMap(devByDI);

        for(Integer deviceIndex : devByDI.keySet())
            System.out.println("(" + deviceIndex + ") " + devByDI.get(deviceIndex));

        DeviceNameIndex[] dniA = getDeviceNameIndex(new String[] {"M:OUTTMP", "M:HUMID"});

        for(int n = 0; n < dniA.length; n++)
            System.out.println(dniA[n]);

        dniA = getDeviceNameIndex(new int[] {27235, 27277});

        for(int n = 0; n < dniA.length; n++)
            System.out.println(dniA[n]);

        System.out.println("M:OUTTMP: " + getLongDeviceName("M:OUTTMP"));
        System.out.println("M:OUTTMP: " + deviceNameToIndex("M:OUTTMP"));
        System.out.println("M:OUTTMP: " + deviceIndexToName(27235));
        System.out.println(new DeviceNameIndex(27235));
        System.out.println(new DeviceNameIndex("M:OUTTMP"));
    }
}
