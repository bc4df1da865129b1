/*
 * Stand-in for cern.jdve.InteractorsToolbar of the JDVE charting library (not served by any registry).
 * A tool bar holding the tool bar components of the chart's interactors.
 */
package cern.jdve;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

public class InteractorsToolbar extends JToolBar {
	private static final long serialVersionUID = 1L;
	private boolean editionEnabled;

	public InteractorsToolbar() {
		setFloatable(false);
	}

	void addInteractor(ChartInteractor interactor) {
		Component[] comps = interactor.getToolBarComponents();
		if (comps != null)
			for (Component c : comps)
				add(c);
	}

	public boolean isEditionEnabled() {
		return editionEnabled;
	}

	public void setEditionEnabled(boolean editionEnabled) {
		this.editionEnabled = editionEnabled;
	}

	/** Presses the button whose action command is the given name; false if there is none. */
	public boolean selectInteractorButton(String actionCommand) {
		for (Component c : getComponents())
			if (c instanceof AbstractButton && actionCommand.equals(((AbstractButton) c).getActionCommand())) {
				((AbstractButton) c).setSelected(true);
				return true;
			}
		return false;
	}
}
