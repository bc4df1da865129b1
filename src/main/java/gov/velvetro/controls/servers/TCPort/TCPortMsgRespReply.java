package gov.velvetro.controls.servers.TCPort;

/**
 * Collects status/value pairs for a list/reply response and renders them after the response status
 * and time. addData appends a pair to blk only if its status passes the hex check. getFirstBlock
 * and getNextBlock move currentTuple through blk, while getStrDevData reads from the same cursor
 * without changing currentTuple.
 */
public class TCPortMsgRespReply extends TCPortMsgResponse
{
	private String time;
	TCPortDataBlock blk;
	dataTuple currentTuple;

	public TCPortMsgRespReply()
	{
		this(0, "0x0000", "000");
	}

	public TCPortMsgRespReply(int seqNo)
	{
		this(seqNo, "0x0000", "000");
	}

	public TCPortMsgRespReply(int seqNo, String status)
	{
		this(seqNo, status, "000");
	}

	/**
	 * The time is stored without a check; the status goes through the base class's hex check.
	 */
	public TCPortMsgRespReply(int seqNo, String status, String t)
	{
		super("list", "reply", seqNo, status);
		setTime(t);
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

	private class dataTuple
	{
		private String status;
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

	public boolean addData(String stat, String v)
	{
		boolean retval;
		dataTuple dt0 = new dataTuple();

		// A non-hex status rejects the pair and returns false; any value is accepted, including
		// null.
		retval = (dt0.setStatus(stat) && dt0.setValue(v));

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
	 * Pairs are taken from blk's current cursor position, which is not reset here. Example: status
	 * "0x0000", time "123" and one pair "0x0000"/"1.5" give "0x0000,123,0x0000,1.5".
	 */
	String toCommaStr()
	{
		String result = super.toCommaStr();
		result = result + "," + getTime();

		String devStr;
		while ((devStr = getStrDevData()) != null)
		{
			result = result + "," + devStr;
		}
		return result;
	}
}
