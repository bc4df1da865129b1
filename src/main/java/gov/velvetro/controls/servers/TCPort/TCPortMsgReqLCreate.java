package gov.velvetro.controls.servers.TCPort;

/**
 * Request for the "list"/"create" command: a hex ftd string and a list of devices whose readings
 * come back as text in "list"/"reply" responses. numEntries counts the accepted adds since the last erase.
 */
public class TCPortMsgReqLCreate extends TCPortMsgRequest
{
	String ftd;
	int	numEntries;
	TCPortDataBlock blk;
	dataTuple currentTuple;

	public TCPortMsgReqLCreate()
	{
		this(0, "0x0");
	}

	public TCPortMsgReqLCreate(int seqNo)
	{
		this(seqNo, "0x0");
	}

	/**
	 * If f is not a hex value, ftd stays null because setFtd ignores it.
	 */
	public TCPortMsgReqLCreate(int seqNo, String f)
	{
		super("list", "create", seqNo);
		setFtd(f);
		numEntries = 0;
		blk = new TCPortDataBlock();
	}

	public String getFtd()
	{
		return ftd;
	}

	public boolean setFtd(String f)
	{
		boolean retval = false;
		if (isHexValue(f))
		{
			ftd = f;
			retval = true;
		}
		return retval;
	}

	public int getNumEntries()
	{
		return numEntries;
	}

	/**
	 * One device entry; each setter rejects out-of-range input and stores nothing.
	 */
	private class dataTuple
	{
		private String name;
		private String property;
		private int index;
		private int numElements;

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

		boolean setProperty(String p)
		{
			boolean retval = false;
			String ps = p.toLowerCase();
			if (ps.equals("prread") || ps.equals("prset") ||
				ps.equals("prbsts"))
			{
				property = p;
				retval = true;
			}
			return retval;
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
	}

	/**
	 * Setters run in order and stop at the first failure; a rejected device is dropped.
	 */
	public boolean addDevice(String name, String prop, int index, int numEls)
	{
		dataTuple dt0 = new dataTuple();

		boolean retval = (dt0.setName(name) && dt0.setProperty(prop) &&
							dt0.setIndex(index) && dt0.setNumElements(numEls));

		if (retval == true)
		{
			numEntries++;
			blk.addData(dt0);
		}
		return retval;
	}

	/**
	 * "name,property,index,numElements" of the next device, or null past the last one.
	 */
	public String getStrDevice()
	{
		String result = null;
		dataTuple dt0 = (dataTuple) blk.getNextData();
		if (dt0 != null)
		{
			result = dt0.name + "," + dt0.property + "," + Integer.toString(dt0.index)
				+ "," + Integer.toString(dt0.numElements);
		}
		return result;
	}

	public boolean getFirstDevice()
	{
		blk.resetPointer();
		return getNextDevice();
	}

	public boolean getNextDevice()
	{
		currentTuple = (dataTuple) blk.getNextData();
		return currentTuple != null;
	}

	public String getDevName()
	{
		return currentTuple == null ? "" : currentTuple.name;
	}

	public String getDevProperty()
	{
		return currentTuple == null ? "" : currentTuple.property;
	}

	public int getDevIndex()
	{
		return currentTuple == null ? -1 : currentTuple.index;
	}

	public int getDevOffset()
	{
		return currentTuple == null ? -1 : currentTuple.numElements;
	}

	public void eraseDevices()
	{
		blk.removeData();
		numEntries = 0;
	}

	/**
	 * ",ftd,numEntries" and then each device from the first one.
	 */
	String toCommaStr()
	{
		String result = super.toCommaStr();
		result = result + "," + getFtd();
		result = result + "," + Integer.toString(getNumEntries());

		String devStr;
		blk.resetPointer();
		while ((devStr = getStrDevice()) != null)
		{
			result = result + "," + devStr;
		}
		return result;
	}
}
