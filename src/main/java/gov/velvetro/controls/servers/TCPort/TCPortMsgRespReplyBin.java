package gov.velvetro.controls.servers.TCPort;

/**
 * Collects status/size/value entries for a list/replybin response and renders them after the
 * status, time and an entry count. addData appends an entry only if its status is hex and its size
 * is in range. Cursor handling matches the plain reply: getFirstBlock resets it, and getNextBlock
 * and getStrDevData both advance it.
 */
public class TCPortMsgRespReplyBin extends TCPortMsgResponse
{
	private String time;
	/**
	 * Set independently of the block: addData and removeData never change it, so it can differ
	 * from the number of stored entries.
	 */
	private int numEntries;
	TCPortDataBlock blk;
	dataTuple currentTuple;

	public TCPortMsgRespReplyBin()
	{
		this(0, "0x0000", "000");
	}

	public TCPortMsgRespReplyBin(int seqNo)
	{
		this(seqNo, "0x0000", "000");
	}

	public TCPortMsgRespReplyBin(int seqNo, String status)
	{
		this(seqNo, status, "000");
	}

	public TCPortMsgRespReplyBin(int seqNo, String status, String t)
	{
		super("list", "replybin", seqNo, status);
		setTime(t);
		setNumEntries(0);
		blk = new TCPortDataBlock();
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String t)
	{
		time = t;
	}

	public int getNumEntries()
	{
		return numEntries;
	}

	/**
	 * Accepts 0 to 5000 inclusive; 5001, for example, returns false and keeps the previous count.
	 */
	public boolean setNumEntries(int n)
	{
		boolean retval = false;

		if ((n >= 0) && (n <= 5000))
		{
			numEntries = n;
			retval = true;
		}
		return retval;
	}

	private class dataTuple
	{
		private String status;
		private int size;
		private String value;

		String getStatus()
		{
			return status;
		}

		boolean setStatus(String s)
		{
			boolean retval = false;
			if (TCPortMsg.isHexValue(s))
			{
				status = s;
				retval = true;
			}
			return retval;
		}

		int getSize()
		{
			return size;
		}

		/**
		 * Accepts 0 to 9999 inclusive, so a stored size has at most four decimal digits.
		 */
		boolean setSize(int s)
		{
			boolean retval = false;
			if (0 <= s && s <= 9999)
			{
				size = s;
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

	public boolean addData(String stat, int sz, String v)
	{
		boolean retval;
		dataTuple dt0 = new dataTuple();

		// The checks run status, size, value; a size of 10000 fails, so the entry is not added.
		retval = (dt0.setStatus(stat) && dt0.setSize(sz) && dt0.setValue(v));

		if (retval == true)
		{
			blk.addData(dt0);
		}
		return retval;
	}

	public void removeData()
	{
		blk.removeData();
	}

	public String getStrDevData()
	{
		String result = null;
		dataTuple dt0 = (dataTuple) blk.getNextData();
		if ( dt0 != null)
		{
			result = dt0.getStatus();
			result = result + "," + Integer.toString(dt0.getSize());
			result = result + "," + dt0.getValue();
		}
		return result;
	}

	public boolean getFirstBlock()
	{
		blk.resetPointer();
		return getNextBlock();
	}
	public boolean getNextBlock()
	{
		boolean retval = false;
		currentTuple = (dataTuple) blk.getNextData();
		if (currentTuple != null)
		{
			retval = true;
		}
		return retval;
	}


	public String getDevStatus()
	{
		String result = "";
		if (currentTuple != null)
		{
			result = currentTuple.getStatus();
		}
		return result;
	}

	/**
	 * A result of -1 means no current entry; it cannot be mistaken for a stored size, since sizes
	 * are never negative.
	 */
	public int getDevDataSize()
	{
		int result = -1;
		if (currentTuple != null)
		{
			result = currentTuple.getSize();
		}
		return result;
	}

	public String getDevValue()
	{
		String result = "";
		if (currentTuple != null)
		{
			result = currentTuple.getValue();
		}
		return result;
	}

	/**
	 * Example: status "0x0000", time "123", numEntries 1 and one entry "0x0000", 4, "ab" give
	 * "0x0000,123,1,0x0000,4,ab".
	 */
	String toCommaStr()
	{
		String result = super.toCommaStr();
		result = result + "," + getTime();
		result = result + "," + Integer.toString(getNumEntries());

		String devStr;
		while ((devStr = getStrDevData()) != null)
		{
			result = result + "," + devStr;
		}
		return result;
	}
}
