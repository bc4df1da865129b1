/*
 * Shows the model's state string in a centred label, resets the text on every property change the
 * model reports whatever its name, and pads it with a 5-pixel empty border.
 */
package gov.velvetro.controls.applications.autotune.edit;

import gov.velvetro.controls.applications.autotune.edit.model.ControlFileModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ChangedLabel extends JLabel {

	static final long serialVersionUID = 2467618596803210292L;

	public ChangedLabel(final ControlFileModel model) {

		super(model.getStateString(), SwingConstants.CENTER);

		model.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent event) {
				setText(model.getStateString());
			}
		});

		setBorder(new EmptyBorder(5,5,5,5));
	}
}
