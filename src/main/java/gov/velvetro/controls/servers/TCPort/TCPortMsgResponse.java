package gov.velvetro.controls.servers.TCPort;

/**
 * Base for responses: it adds a hex-checked status, which toCommaStr returns as the first field
 * that subclasses extend.
 */
public class TCPortMsgResponse extends TCPortMsg
{
	private String status;

	public TCPortMsgResponse()
	{
		this("", "");
	}

	public TCPortMsgResponse(String grp, String cmd)
	{
		this(grp, cmd, 0);
	}

	public TCPortMsgResponse(String grp, String cmd, int seqNo)
	{
		this(grp, cmd, seqNo, "0x0000");
	}

	public TCPortMsgResponse(String grp, String cmd, int seqNo, String stat)
	{
		super(grp, cmd, seqNo);
		setStatus(stat);
	}

	public String getStatus()
	{
		return status;
	}

	/**
	 * A non-hex value leaves status unchanged and returns false; if the constructor's value fails,
	 * status stays null.
	 */
	public boolean setStatus(String stat)
	{
		boolean retval = false;
		if (isHexValue(stat))
		{
			status = stat;
			retval = true;
		}
		return retval;
	}

	String toCommaStr()
	{
		return getStatus();
	}
}
