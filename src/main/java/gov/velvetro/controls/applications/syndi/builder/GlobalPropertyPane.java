/*
 * Builds a dialog showing a GlobalPropertyTable built from the given property list, with a note
 * below it on how a property becomes global and how start-up parameters replace its default value.
 * The dialog offers Ok, Cancel and a help option. Each read of the chosen option through getValue
 * first calls the table's commitChanges.
 */
package gov.velvetro.controls.applications.syndi.builder;

import gov.velvetro.controls.applications.syndi.property.PropertyList;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog to edit global properties for all components on a canvas
 */
public class GlobalPropertyPane extends JOptionPane {
	private static final String HELP_URL = "/ParametrizedSynopticDisplays";

	private final GlobalPropertyTable table;
	
	public GlobalPropertyPane(PropertyList p) {
		super(Integer.valueOf(JOptionPane.DEFAULT_OPTION));
		table = new GlobalPropertyTable(p);
		
		JTextArea text = new JTextArea("To make a global property, open a component's property list and select a checkbox in the 'Global' column. When new values for global properties are passed via the display's start-up parameters, they will replace the default values specified in the property lists.");
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(false);
		text.setOpaque(false);		// invisible background

		JPanel panel = new JPanel(new BorderLayout());
		// The scrolled table takes the center, so it gets all space the note at the bottom does
		// not need.
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		panel.add(text, BorderLayout.SOUTH);
		
		setMessage(panel);
		setOptions(new Object[] { "Ok", "Cancel", new HelpButton(HELP_URL) });
	}
	
	@Override
	public Object getValue() {
		// The commit runs on every call, before the chosen option is returned.
		table.commitChanges();	// whether it was confirmed or cancelled
		return super.getValue();
	}
}
