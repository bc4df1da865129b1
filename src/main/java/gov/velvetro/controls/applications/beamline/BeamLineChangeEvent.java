package gov.velvetro.controls.applications.beamline;

import java.util.EventObject;

/**
 * Sent by a BeamLine to its BeamLineChangeListeners: PARAMETER when one of its values changed,
 * ELEMENT when its element list changed, DELETE when it was deleted.
 */
public class BeamLineChangeEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public static final int PARAMETER = 0;
	public static final int ELEMENT = 1;
	public static final int DELETE = 2;

	private final int type;

	public BeamLineChangeEvent(Object source, int type)
	{
		super(source);
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
}
