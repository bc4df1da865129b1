package gov.velvetro.controls.applications.beamline;

import java.util.EventObject;

/**
 * Sent by a PhaseSpace to its PhaseSpaceChangeListeners: PARAMETER when one of its values
 * changed, DELETE when it was deleted.
 */
public class PhaseSpaceChangeEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public static final int PARAMETER = 0;
	public static final int DELETE = 1;

	private final int type;

	public PhaseSpaceChangeEvent(Object source, int type)
	{
		super(source);
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
}
