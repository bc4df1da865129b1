package gov.velvetro.controls.servers.TCPort;

/**
 * Base for requests; its toCommaStr adds no fields, so subclass strings begin with the comma they
 * append.
 */
public class TCPortMsgRequest extends TCPortMsg
{
	public TCPortMsgRequest()
	{
		this("","");
	}

	public TCPortMsgRequest(String grp, String cmd)
	{
		this(grp,cmd,0);
	}

	public TCPortMsgRequest(String grp, String cmd, int seqNo)
	{
		super(grp, cmd, seqNo);
	}

	String toCommaStr()
	{
		return "";
	}
}
