package gov.velvetro.controls.applications.ComfortPlotApp;

import java.util.Vector;

public class DeviceFamily 
{
	private Vector<Device> devices = null;
	/**
	 * Public and also settable through setName. Defaults to a single space.
	 */
	public String name = " ";

	DeviceFamily ()
	{
		devices = new Vector<Device>();
	}

	DeviceFamily (String _name)
	{
		devices = new Vector<Device>();
		name = _name;
	}
	
	// Add device to the family
	public void addDevice (Device device)
	{
		devices.add(device);
	}

	// Remove device from family
	public void removeDevice (Device device)
	{
		// Removes only the first equal element, so duplicates added through addDevice remain. An
		// absent device is ignored.
		if (devices.contains(device))
		{
			int i = devices.indexOf(device);
			devices.remove(i);
		}
	}

	// Get number of devices in family
	public int numDevices ()
	{
		return devices.size();
	}
	
	// Return family name
	public String getFamilyName ()
	{
		return name;
	}

	public void setName (String _newname)
	{
		name = _newname;
	}

	// Return line type of the device selected by index
	// Input: device index
	public int getDeviceLineType (int ind)
	{
		// All index-based getters throw ArrayIndexOutOfBoundsException outside 0 to
		// numDevices()-1.
		Device selDevice = devices.get(ind);
		return selDevice.getType();
	}

	// Return device name of the device selected by index
	// @param device index
	// @return name
	public String getDeviceName (int ind)
	{
		Device selDevice = devices.get(ind);
		return selDevice.getName();
	}

	public String getDeviceUnits (int ind)
	{
		Device selDevice = devices.get(ind);
		return selDevice.getUnits();
	}

	public Boolean hasDeviceLimit (int ind)
	{
		Device selDevice = devices.get(ind);
		return selDevice.hasLimit();
	}

	public double getDeviceLimit (int ind)
	{
		Device selDevice = devices.get(ind);
		return selDevice.getLimit();
	}


	// List all device names in the family
	public void printDeviceNames ()
	{
		for (int i = 0; i < devices.size(); i++)
		{
			Device da = devices.get(i);
			System.out.println(da.getName());
		}
	}

}
