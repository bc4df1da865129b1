package gov.velvetro.controls.servers.TCPort;

/**
 * Holds one device setting for a do/setbin request, with its value kept as text. addDevice
 * validates the name, index and element count and replaces the held device only on success.
 * toCommaStr renders the device after the base fields when one is held.
 */
public class TCPortMsgReqSetBin extends TCPortMsgRequest
{
	private dataTuple theDevice;
	public TCPortMsgReqSetBin()
	{
		this(0);
	}

	public TCPortMsgReqSetBin(int seqNo)
	{
		super("do", "setbin", seqNo);
		theDevice = null;
	}

	private class dataTuple
	{
		private String name;
		private int numElements;
		private int index;
		/**
		 * setValue accepts any string, including null, which getStrDevice then prints as "null".
		 */
		private String value;

		String getName()
		{
			return name;
		}

		boolean setName(String n)
		{
			boolean retval = false;
			if (n.length() <= 80)
			{
				name = n;
				retval = true;
			}
			return retval;
		}

		int getIndex()
		{
			return index;
		}

		boolean setIndex(int i)
		{
			boolean retval = false;
			if (0 <= i)
			{
				index = i;
				retval = true;
			}
			return retval;
		}

		int getNumElements()
		{
			return numElements;
		}

		boolean setNumElements(int n)
		{
			boolean retval = false;
			if (0 < n)
			{
				numElements = n;
				retval = true;
			}
			return retval;
		}

		String getValue()
		{
			return value;
		}

		boolean setValue(String v)
		{
			boolean retval = true;
			value = v;
			return retval;
		}
	}

	/**
	 * The arguments come as name, count, index, value, but the checks run name, value, index,
	 * count; the first failure stops the rest.
	 */
	public boolean addDevice(String n, int numEls, int i, String v)
	{
		dataTuple dt = new dataTuple();

		boolean retval = dt.setName(n) && dt.setValue(v) && dt.setIndex(i) && dt.setNumElements(numEls);
		if (retval == true)
		{
			theDevice = dt;
		}
		return retval;
	}

	public String getStrDevice()
	{
		String result = null;
		if (theDevice != null)
		{
			result = theDevice.getName();
			// Elements come before index here: "B1", 2, 5, "ff" gives "B1,2,5,ff".
			result = result + "," + Integer.toString(theDevice.getNumElements());
			result = result + "," + Integer.toString(theDevice.getIndex());
			result = result + "," + theDevice.getValue();
		}
		return result;
	}

	public String getDevName()
	{
		String result = "";
		if (theDevice != null)
		{
			result = theDevice.getName();
		}
		return result;
	}

	/**
	 * Returns the stored string unchanged, or "" when no device is held.
	 */
	public String getDevValue()
	{
		String result = "";
		if (theDevice != null)
		{
			result = theDevice.getValue();
		}
		return result;
	}

	public int getDevIndex()
	{
		int result = -1;
		if (theDevice != null)
		{
			result = theDevice.getIndex();
		}
		return result;
	}
	public int getDevOffset()
	{
		int result = -1;
		if (theDevice != null)
		{
			result = theDevice.getNumElements();
		}
		return result;
	}

	/**
	 * After this call getStrDevice returns null and toCommaStr adds only the base fields.
	 */
	public void eraseDevice()
	{
		theDevice = null;
	}

	String toCommaStr()
	{
		String result = super.toCommaStr();
		String devStr;
		if ((devStr = getStrDevice()) != null)
		{
			result = result + "," + devStr;
		}
		return result;
	}

}
