/*
 * Swing panel that edits an AbsoluteTimeEvent through an embedded DateAndTimePicker. It converts
 * between that picker's value and an AbsoluteTimeEvent ObjectSpec that holds a single child spec.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.DateAndTimePicker;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;

import javax.swing.JPanel;

class AbsoluteTimeEventDateAndTimePicker extends JPanel implements ObjectBuilderComponent  {

	private static final long serialVersionUID = 1L;
	DateAndTimePicker dateAndTimePanel = new DateAndTimePicker();

	public AbsoluteTimeEventDateAndTimePicker() {
		super();
		this.add(dateAndTimePanel);
	}

	public void setComponentValue(ObjectSpec builtValue) {
		// Expects the shape that getComponentValue builds, where the first child is the date spec;
		// an empty child array would throw here.
		ObjectSpec[] objSpecArray = builtValue.getObjectSpecs();
		dateAndTimePanel.setComponentValue(objSpecArray[0]);
	}

	public ObjectSpec getComponentValue() {
		ObjectSpec spec = new ObjectSpec(AbsoluteTimeEvent.class);
		spec.addObjectSpec(dateAndTimePanel.getComponentValue());
		return spec;
	}
	/**
	 * Returns false when o is not an AbsoluteTimeEvent or the inner picker rejects its time;
	 * exceptions are printed to the console rather than thrown.
	 */
	public boolean setComponentValue(Object o) {
		try {
			AbsoluteTimeEvent absTime = (AbsoluteTimeEvent) o;
			if (!dateAndTimePanel.setComponentValue(absTime.getAbsoluteTime())) {
				return false;
			}
			return true;
		} catch (Exception e) {
			System.out.println(" ![Exception <" + e + "> occurred at: " + this.toString() + "]!");
			return false;
		}
	}
}
