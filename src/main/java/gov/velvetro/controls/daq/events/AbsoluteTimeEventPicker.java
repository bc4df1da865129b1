/*
 * Swing panel wrapping an AbsoluteTimePanel that only produces values, so both setComponentValue
 * methods leave the panel unchanged and the Object form returns false.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.tools.ObjectBuilder.AbsoluteTimePanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;

import java.util.Date;

import javax.swing.JPanel;

class AbsoluteTimeEventPicker extends JPanel implements ObjectBuilderComponent  {

	private static final long serialVersionUID = 7085674655893020283L;
	AbsoluteTimePanel absoluteTime = new AbsoluteTimePanel();

	public AbsoluteTimeEventPicker() {
		super();
		this.add(absoluteTime);
	}

	public void setComponentValue(ObjectSpec builtValue) {
	}

	public ObjectSpec getComponentValue() {
		ObjectSpec spec = new ObjectSpec(AbsoluteTimeEvent.class);
		// The event spec holds one Date child whose value is the toString text of the panel's
		// time.
		spec.addObjectSpec(new ObjectSpec(Date.class, absoluteTime.getAbsoluteTime().toString()));
		return spec;
	}
	public boolean setComponentValue(Object o) {
		return false;
	}
}
