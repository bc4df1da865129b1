/*
 * A toggle button that sends background on/off requests to attached observers and mirrors the
 * camera station's BACKGROUND_IMAGE reading. It registers itself with the shared
 * CameraStationReader when it is built.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JToggleButton;

public class BackgroundTool extends Tool implements ActionListener, ICameraStationObserver {
	
	private ArrayList<IBackgroundToolObserver> _observers = new ArrayList<IBackgroundToolObserver>();
	private	JToggleButton _tbtn = new JToggleButton("BG On");
	
	public void actionPerformed(ActionEvent e)
	{
		// Any event that is not a click leaving the button selected, including one from another
		// source, sends bgOff to every observer.
		if (e.getSource() == _tbtn && _tbtn.isSelected()) for (IBackgroundToolObserver obs : _observers) obs.bgOn();
		else for (IBackgroundToolObserver obs : _observers) obs.bgOff();
	}
	
	public void attach(IBackgroundToolObserver observer)
	{
		_observers.add(observer);
	}
	
	public BackgroundTool(ToolManager mgr)
	{
		super(mgr);
		_tbtn.setToolTipText("Turn background subtraction on");
		_tbtn.addActionListener(this);
		_toolPanelComponent = _tbtn;
		CameraStationReader.getInstance().attach(this);
	}

	public void camStationError(String sender, int error, String msg) {}
	
	public void camStationUpdate(FrontEnd frontEnd, String request, TimedNumber data)
	{
		// setSelected fires no ActionEvent, so syncing from the device does not echo a request
		// back to the observers. Any value other than "BkgdActive" unselects the button.
		if (request.equals(frontEnd.getDevice("BACKGROUND_IMAGE")))
		{
			if (data.stringValue().equals("BkgdActive"))
				_tbtn.setSelected(true);
			else _tbtn.setSelected(false);
		}
	}
}
