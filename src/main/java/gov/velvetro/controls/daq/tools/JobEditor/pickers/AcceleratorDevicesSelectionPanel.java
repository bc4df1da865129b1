/*
 * Selection panel on MultiObjectSelectionPanel, built from a device array, a file name, or
 * nothing, that supplies a device-name picker as the editor for String-typed entries.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.tools.ObjectBuilder.MultiObjectSelectionPanel;

import javax.swing.JComponent;

public class AcceleratorDevicesSelectionPanel extends MultiObjectSelectionPanel
{
	private static final long serialVersionUID = 1L;

	public AcceleratorDevicesSelectionPanel(String[] deviceList)
	{
		super(deviceList);
	}

	public AcceleratorDevicesSelectionPanel(String fileName) throws ClassNotFoundException
	{
		super(fileName);
	}

	public AcceleratorDevicesSelectionPanel()
	{
		super((String[]) null);
	}

	@Override
	protected JComponent createCustomEditComponent(Class c)
	{
		// Matching is by class-name suffix, so any class whose name ends in String gets the
		// picker; every other type gets null.
		if (c.getName().endsWith("String"))
			return new AcnetDeviceNamePicker();

		return null;
	}
}
