package gov.velvetro.controls.servers.TCPort;

/**
 * Builds the same request as its parent, with the command replaced by createwerrs after the parent
 * constructor runs.
 */
public class TCPortMsgReqLCreateWErrs extends TCPortMsgReqLCreate
{
	public TCPortMsgReqLCreateWErrs()
	{
		this(0, "0x0");
	}

	public TCPortMsgReqLCreateWErrs(int seqNo)
	{
		this(seqNo, "0x0");
	}

	public TCPortMsgReqLCreateWErrs(int seqNo, String f)
	{
		super(seqNo, f);
		setCmd("createwerrs");
	}
}
