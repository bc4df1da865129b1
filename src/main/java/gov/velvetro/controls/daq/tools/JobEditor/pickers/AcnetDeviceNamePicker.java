/*
 * Searchable drop-down preloaded with a fixed list of twenty device names, whose selection is
 * handed to the object builder as a java.lang.String spec.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.util.LinkedList;

public class AcnetDeviceNamePicker extends ComboBoxSearchPicker implements ObjectBuilderComponent
{
	private static final long serialVersionUID = 1L;

	public AcnetDeviceNamePicker()
	{
		super();
		setMaximumRowCount(10);
		setForceUpperCase(true);

		// Order here is the order shown in the drop-down list.
		LinkedList<String> deviceList = new LinkedList<String>();
		deviceList.add("M:HUMID");
		deviceList.add("M:OUTTMP");
		deviceList.add("M:SOCK");
		deviceList.add("M:BLOW");
		deviceList.add("I:IBEAMM");
		deviceList.add("A:IBEAM");
		deviceList.add("A:PRDCTN");
		deviceList.add("X:MTGOT");
		deviceList.add("S:NCGOT");
		deviceList.add("T:ERING");
		deviceList.add("G:SCTIME");
		deviceList.add("S:REQSUM");
		deviceList.add("I:IBBIG8");
		deviceList.add("I:NBIERR");
		deviceList.add("I:RF01UE");
		deviceList.add("C:B0LUMS");
		deviceList.add("G:GETS");
		deviceList.add("V:PING");
		deviceList.add("T:STORE");
		deviceList.add("L:TO1IN");
		setItems(deviceList);
	}

	/**
	 * Both setters leave the current selection unchanged; the Object form always reports false.
	 */
	public void setComponentValue(ObjectSpec objectSpec)
	{
	}

	public boolean setComponentValue(java.lang.Object componentValue)
	{
		return false;
	}

	public String getSelectedDeviceName()
	{
		return (String) getSelectedItem();
	}

	public ObjectSpec getComponentValue()
	{
		try
		{
			// Any exception, including a cast failure when the selected item is not a String, is
			// swallowed, and the method then returns null.
			return new ObjectSpec("java.lang.String", (String) getSelectedItem());
		} catch (Exception e)
		{

		}
		return null;
	}

}
