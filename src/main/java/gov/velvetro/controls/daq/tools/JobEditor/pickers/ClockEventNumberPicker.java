package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.util.StringTokenizer;

/** this drop down list allows the selection of a clock event number and shows a brief blurb describing the event */
public class ClockEventNumberPicker extends ComboBoxSearchPicker implements ObjectBuilderComponent
{
	private static final long serialVersionUID = 1L;

	/** constructor initializes the drop down list with all possible clock event descriptions */
	public ClockEventNumberPicker()
	{
		super();
		setMaximumRowCount(10);
		setForceUpperCase(true);

		// There is one entry per 8-bit event number, so list index n is event n.
		String[] clockEvents = new String[256];

		for ( int i = 0; i <= 0xff; i++)
		{
			String eventNo = Integer.toHexString(i);
			// Pads to two hex digits, e.g. 10 becomes "0a".
			eventNo = (i < 16 ? "0" : "") + eventNo;
			clockEvents[i] = eventNo + "   " + ClockEvent.clockEventNumberToName(i) + "    "
					+ ClockEvent.clockEventNumberToDescription(i);
		}
		setItems(clockEvents);
		setSelectedIndex(0);
	}

	public void setComponentValue(ObjectSpec objectSpec)
	{
		try
		{
			setClockEventNumber(((Integer)objectSpec.newInstance()).intValue());
		} catch (Exception e)
		{
			// On failure the type is printed and the current selection is kept.
			System.out.println("ClockEventPicker: received " + objectSpec.getObjectType().getClassType().getName());
		}
	}

	public String getSelectedClockEvent()
	{
		return (String) getSelectedItem();
	}

	/** set the selected clock event based on the given clock event number */
	public void setClockEventNumber(int clockNumber)
	{
		// Numbers above 0xff are ignored, leaving the selection unchanged.
		if ( clockNumber <= 0xff )
		{
			setSelectedIndex(clockNumber);
		}
	}

	public ObjectSpec getComponentValue()
	{
		try
		{
			StringTokenizer st = new StringTokenizer((String) getSelectedItem());
			// The first token is the hex number, e.g. "0a ..." gives 10, which is stored as the
			// decimal string "10".
			int val = Integer.parseInt(st.nextToken(), 16);
			return new ObjectSpec("java.lang.Integer", String.valueOf(val));
		} catch (Exception e)
		{
		}
		return null;
	}

	public boolean setComponentValue(java.lang.Object componentValue)
	{
		return false;
	}

}
