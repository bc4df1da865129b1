/*
 * Stand-in for cern.jdve.InteractorsToolbar of the JDVE charting library (not served by any registry).
 * A tool bar holding the edit buttons, then the tool bar components of the chart's interactors.
 */
package cern.jdve;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class InteractorsToolbar extends JToolBar {
	private static final long serialVersionUID = 1L;
	private boolean editionEnabled;
	private final JToggleButton edit = new JToggleButton("Edit");
	private final JToggleButton editX = new JToggleButton("X", true);
	private final JToggleButton editY = new JToggleButton("Y", true);

	/** The edit buttons stand where callers take them from: edition on/off (3), moves in X (14) and Y (15). */
	public InteractorsToolbar() {
		setFloatable(false);
		for (int i = 0; i < 16; i++)
			add(i == 3 ? edit : i == 14 ? editX : i == 15 ? editY : new JToolBar.Separator());
		edit.addActionListener(e -> setEditionEnabled(edit.isSelected()));
		setEditionEnabled(false);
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
		edit.setSelected(editionEnabled);
		editX.setEnabled(editionEnabled);
		editY.setEnabled(editionEnabled);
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
