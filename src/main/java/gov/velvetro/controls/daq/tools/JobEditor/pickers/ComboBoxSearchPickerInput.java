/*
 * Thin wrapper over ComboBoxSearchPicker that sets and reads the selection as a String.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

public class ComboBoxSearchPickerInput extends ComboBoxSearchPicker
{
	private static final long serialVersionUID = 1L;

	public ComboBoxSearchPickerInput(String[] strings)
	{
		super(strings);
	}

	public void setComponentValue(String censusName)
	{
		setSelectedItem(censusName);
	}

	/**
	 * The argument is ignored; the result is the current selection cast to String.
	 */
	public String getComponentValue(String s)
	{
		return (String) getSelectedItem();
	}

}
