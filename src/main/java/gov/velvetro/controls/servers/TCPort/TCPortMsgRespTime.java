package gov.velvetro.controls.servers.TCPort;

/**
 * Carries two time strings for a cnctn/time response; toCommaStr renders the status, then time_s,
 * then time_d.
 */
public class TCPortMsgRespTime extends TCPortMsgResponse
{
	private String time_s;
	private String time_d;

	public TCPortMsgRespTime()
	{
		this(0, "0x0000", "not yet filled", "000");
	}

	public TCPortMsgRespTime(int seqNo)
	{
		this(seqNo, "0x0000", "not yet filled", "000");
	}

	public TCPortMsgRespTime(int seqNo, String status)
	{
		this(seqNo, status, "not yet filled", "000");
	}

	/**
	 * Neither time is validated; the shorter constructors fill in "not yet filled" and "000".
	 */
	public TCPortMsgRespTime(int seqNo, String status, String ts, String td)
	{
		super("cnctn", "time", seqNo, status);
		setTimeS(ts);
		setTimeD(td);
	}

	public String getTimeS()
	{
		return time_s;
	}

	public void setTimeS(String t)
	{
		time_s = t;
	}

	public String getTimeD()
	{
		return time_d;
	}

	public void setTimeD(String t)
	{
		time_d = t;
	}

	/**
	 * Example: status "0x0000", ts "Mon" and td "42" give "0x0000,Mon,42".
	 */
	String toCommaStr()
	{
		String result = super.toCommaStr();
		result = result + "," + getTimeS();
		result = result + "," + getTimeD();
		return result;
	}
}
