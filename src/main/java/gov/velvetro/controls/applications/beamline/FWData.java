package gov.velvetro.controls.applications.beamline;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Per-window state kept by SimpleOptics: whether the window it was given to is open. The window
 * registers it as a window listener and marks it open; closing the window marks it closed, so
 * SimpleOptics opens a new one on the next request.
 */
public class FWData extends WindowAdapter
{
	private boolean open = false;

	public boolean isOpen()
	{
		return open;
	}

	public void setOpen(boolean open)
	{
		this.open = open;
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
		open = false;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		open = false;
	}
}
