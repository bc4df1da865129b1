/*
 * Shows each control file editor as a tab, in the order added, from the header first to the matrix
 * last. JTabbedPane.add(Component) takes each tab's title from the component's name, such as the
 * Aux. Intensities name that AuxPanel sets.
 */
package gov.velvetro.controls.applications.autotune.edit;

import gov.velvetro.controls.applications.autotune.Servlet;
import gov.velvetro.controls.applications.autotune.edit.model.ControlFileModel;

import javax.swing.JTabbedPane;

public class EditControlFilePanel extends JTabbedPane {

	static final long serialVersionUID = -1045644282574236745L;

	public EditControlFilePanel(final ControlFileModel model, final Servlet servlet) {

		add( new HeaderPanel(model) );

		add( new TrimPanel(model) );

		add( new AuxPanel(model) );

		add( new BpmPanel(model) );

		add( new MatrixPanel(model, servlet) );
	}
}
