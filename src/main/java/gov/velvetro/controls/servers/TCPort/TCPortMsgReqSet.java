package gov.velvetro.controls.servers.TCPort;

/**
 * Holds one device setting for a do/set request. addDevice validates a name, element count, index
 * and float value, and only if all pass it replaces any device already held. toCommaStr appends
 * the device as name,elements,index,value after the base fields, or appends nothing when no device
 * is held.
 */
public class TCPortMsgReqSet extends TCPortMsgRequest
{
	/**
	 * Null until addDevice succeeds, and null again after eraseDevice.
	 */
	private dataTuple theDevice;
	public TCPortMsgReqSet()
	{
		this(0);
	}

	public TCPortMsgReqSet(int seqNo)
	{
		super("do", "set", seqNo);
		theDevice = null;
	}

	private class dataTuple
	{
		private String name;
		private int numElements;
		private int index;
		private float value;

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

		float getValue()
		{
			return value;
		}

		/**
		 * Any float is accepted, including NaN.
		 */
		boolean setValue(float v)
		{
			boolean retval = true;
			value = v;
			return retval;
		}
	}

	public boolean addDevice(String n, int numEls, int i, float v)
	{
		dataTuple dt = new dataTuple();

		// A failing check, such as index -1, discards the new tuple and leaves the earlier device
		// in place.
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
			// Example: "M1", 4 elements, index 0, value 2.5f gives "M1,4,0,2.5".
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

	public String getDevValue()
	{
		String result = "";
		if (theDevice != null)
		{
			result = Float.toString(theDevice.getValue());
		}
		return result;
	}

	/**
	 * Returns -1 while no device is held.
	 */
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
