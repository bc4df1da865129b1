package gov.velvetro.controls.acnet;

/**
 * The header of an ACNET packet as handed to repliers and reply handlers. Trunk and node pack as
 * trunk in the high byte and node in the low byte.
 */
public interface AcnetHeader
{
    public boolean isReply();

    public boolean isRequest();

    public boolean isUsm();

    public boolean isCancel();

    public boolean isMult();

    public int getStatus();

    public short getDestinationNode();

    public short getDestinationTrunk();

    public int getDestinationTrunkNode();

    public int getSourceTrunkNode();

    public short getSourceNode();

    public short getSourceTrunk();

    public short getTaskId();

    public int getMessageId();

    public int getMessageLength();
}
