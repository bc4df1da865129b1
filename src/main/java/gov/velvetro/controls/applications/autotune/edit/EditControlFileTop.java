/*
 * Puts the tabbed editor in the centre of a BorderLayout, where add without a constraint places
 * it, with the model's state label along the bottom.
 */
package gov.velvetro.controls.applications.autotune.edit;

import gov.velvetro.controls.applications.autotune.Servlet;
import gov.velvetro.controls.applications.autotune.edit.model.ControlFileModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class EditControlFileTop extends JPanel {

	static final long serialVersionUID = -5753277088249966768L;

	public EditControlFileTop(final ControlFileModel model, final Servlet servlet) {

		super(new BorderLayout());

		this.add( new EditControlFilePanel(model, servlet) );

		this.add(new ChangedLabel(model), BorderLayout.SOUTH);
	}
}
