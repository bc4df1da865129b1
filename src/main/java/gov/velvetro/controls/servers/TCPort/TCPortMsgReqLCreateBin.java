/*
 * Builds a list/createbin request from a hex ftd and any device tuples that pass field checks,
 * then renders it as comma-separated text. addDevice validates a tuple and appends it to blk.
 * getFirstDevice, getNextDevice, getStrDevice and toCommaStr all move the same cursor in blk, so
 * iterating and rendering affect each other. Accessors such as getDevName read currentTuple and
 * give "" or -1 when no tuple is current.
 */
package gov.velvetro.controls.servers.TCPort;

/**
 * Request for the "list"/"createbin" command. It holds a hex ftd string and a list of device
 * tuples in blk; numEntries counts the accepted adds since the last erase.
 */
public class TCPortMsgReqLCreateBin extends TCPortMsgRequest
{
	String ftd;
	int	numEntries;
	TCPortDataBlock blk;
	/**
	 * Set only by getFirstDevice and getNextDevice; it becomes null once blk yields no more
	 * tuples, and the getDev accessors then return their defaults.
	 */
	dataTuple currentTuple;

	public TCPortMsgReqLCreateBin()
	{
		this(0, "0x0");
	}

	public TCPortMsgReqLCreateBin(int seqNo)
	{
		this(seqNo, "0x0");
	}

	/**
	 * If f fails the hex check, ftd keeps its default null; numEntries is zeroed and a new empty
	 * block is created.
	 */
	public TCPortMsgReqLCreateBin(int seqNo, String f)
	{
		super("list", "createbin", seqNo);
		setFtd(f);
		zeroNumEntries();
		blk = new TCPortDataBlock();
	}

	public String getFtd()
	{
		return ftd;
	}

	/**
	 * A rejected value leaves the previous ftd in place and returns false.
	 */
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

	private void zeroNumEntries()
	{
		numEntries = 0;
	}

	private void incNumEntries()
	{
		numEntries++;
	}

	/**
	 * Each setter checks one field and returns false without storing a bad value; a null argument
	 * throws NullPointerException from length() or toLowerCase().
	 */
	private class dataTuple
	{
		private String name;
		private String property;
		private String datatype;
		private String byteOrder;
		private int index;
		private int numElements;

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

		String getProperty()
		{
			return property;
		}

		/**
		 * The value is compared case-insensitively but stored as given, so "PRSET" is accepted and
		 * kept uppercase.
		 */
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

		String getDatatype()
		{
			return datatype;
		}

		boolean setDatatype(String dt)
		{
			boolean retval = false;
			String dts = dt.toLowerCase();
			if (dts.equals("default") || dts.equals("u8") ||
				dts.equals("u16") || dts.equals("u32") ||
				dts.equals("i8") || dts.equals("i16") ||
				dts.equals("i32") || dts.equals("sgl"))
			{
				datatype = dt;
				retval = true;
			}
			return retval;
		}

		String getByteOrder()
		{
			return byteOrder;
		}

		boolean setByteOrder(String bo)
		{
			boolean retval = false;
			String bos = bo.toLowerCase();
			if (bos.equals("big") || bos.equals("little") ||
				bos.equals("default"))
			{
				byteOrder = bo;
				retval = true;
			}
			return retval;
		}
	}

	public boolean addDevice(	String name,
								String prop,
								String dt,
								String bo,
								int index,
								int numEls)
	{
		dataTuple dt0 = new dataTuple();

		// && stops at the first failing setter; for example numEls 0 fails setNumElements, so
		// nothing is added and numEntries stays the same.
		boolean retval = (dt0.setName(name) && dt0.setProperty(prop) &&
							dt0.setDatatype(dt) && dt0.setByteOrder(bo) &&
							dt0.setIndex(index) &&
							dt0.setNumElements(numEls));

		if (retval == true)
		{
			incNumEntries();
			blk.addData(dt0);
		}
		return retval;
	}

	/**
	 * Advances the blk cursor, so it also moves the position getNextDevice continues from; returns
	 * null when no tuple remains. Example: "DEV", prset, u16, big, index 2, 3 elements gives
	 * "DEV,prset,u16,big,2,3".
	 */
	public String getStrDevice()
	{
		String result = null;
		dataTuple dt0 = (dataTuple) blk.getNextData();
		if (dt0 != null)
		{
			result = dt0.getName();
			result = result + "," + dt0.getProperty();
			result = result + "," + dt0.getDatatype();
			result = result + "," + dt0.getByteOrder();
			result = result + "," + Integer.toString(dt0.getIndex());
			result = result + "," + Integer.toString(dt0.getNumElements());
		}
		return result;
	}

	/**
	 * Resetting first makes the walk start at the first added tuple, whatever getStrDevice or
	 * toCommaStr did before.
	 */
	public boolean getFirstDevice()
	{
		blk.resetPointer();
		return getNextDevice();
	}

	public boolean getNextDevice()
	{
		boolean retval = false;
		currentTuple = (dataTuple) blk.getNextData();
		if (currentTuple != null)
		{
			retval = true;
		}
		return retval;
	}

	public String getDevName()
	{
		String result = "";
		if (currentTuple != null)
		{
			result = currentTuple.getName();
		}
		return result;
	}

	public String getDevProperty()
	{
		String result = "";
		if (currentTuple != null)
		{
			result = currentTuple.getProperty();
		}
		return result;
	}

	public String getDatatype()
	{
		String result = "";
		if (currentTuple != null)
		{
			result = currentTuple.getDatatype();
		}
		return result;
	}

	public String getDevByteOrder()
	{
		String result = "";
		if (currentTuple != null)
		{
			result = currentTuple.getByteOrder();
		}
		return result;
	}
	public int getDevIndex()
	{
		int result = -1;
		if (currentTuple != null)
		{
			result = currentTuple.getIndex();
		}
		return result;
	}
	/**
	 * Returns the tuple's element count, or -1 when no tuple is current.
	 */
	public int getDevOffset()
	{
		int result = -1;
		if (currentTuple != null)
		{
			result = currentTuple.getNumElements();
		}
		return result;
	}

	/**
	 * numEntries is reset here as well.
	 */
	public void eraseDevices()
	{
		blk.removeData();
		zeroNumEntries();
	}

	/**
	 * Appends ftd and numEntries, then every tuple in order. The pointer is reset so earlier
	 * partial iteration does not drop tuples, and a later walk should begin with getFirstDevice.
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
