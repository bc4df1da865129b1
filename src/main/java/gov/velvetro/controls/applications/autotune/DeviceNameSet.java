/*
 * Collects DeviceName values without duplicates and returns them as an array in no fixed order.
 */
package gov.velvetro.controls.applications.autotune;

import java.util.HashSet;
import java.util.Set;

public class DeviceNameSet
{
	private final Set<DeviceName> set = new HashSet<DeviceName>();

	public void add(DeviceName deviceName)
	{
		set.add(deviceName);
	}

	public DeviceName[] toArray()
	{
		return set.toArray(new DeviceName[0]);	
	}
}
