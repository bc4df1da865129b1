package gov.velvetro.controls.servers.TCPort;

/**
 * One message of the TCPort line protocol: "group,command,sequence" followed by the fields of the
 * message, all comma separated on one line. Requests come from the client, responses go back with
 * the request's sequence number.
 */
public abstract class TCPortMsg
{
	private String grp;
	private String cmd;
	private int seqNo;

	public TCPortMsg(String grp, String cmd, int seqNo)
	{
		setGrp(grp);
		setCmd(cmd);
		setSeqNo(seqNo);
	}

	public String getGrp()
	{
		return grp;
	}

	public void setGrp(String g)
	{
		grp = g;
	}

	public String getCmd()
	{
		return cmd;
	}

	public void setCmd(String c)
	{
		cmd = c;
	}

	public int getSeqNo()
	{
		return seqNo;
	}

	public void setSeqNo(int s)
	{
		seqNo = s;
	}

	/**
	 * A hex value starts with "0x" and decodes as an int: "0x0", "0x0000" and "0x1F" pass, "0x",
	 * "12" and null fail.
	 */
	public static boolean isHexValue(String s)
	{
		if (s == null || !s.startsWith("0x"))
		{
			return false;
		}
		try
		{
			Integer.decode(s);
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
		return true;
	}

	/**
	 * The fields after the header; subclasses build them.
	 */
	abstract String toCommaStr();

	/**
	 * The whole message line, e.g. "cnctn,time,3,0x0000,not yet filled,000".
	 */
	public String toString()
	{
		String body = toCommaStr();
		String result = getGrp() + "," + getCmd() + "," + Integer.toString(getSeqNo());
		if (body == null || body.length() == 0)
		{
			return result;
		}
		return body.startsWith(",") ? result + body : result + "," + body;
	}
}
