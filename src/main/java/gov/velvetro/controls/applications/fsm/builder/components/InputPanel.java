/*
 * Builds an editable form for an FSM input's source and writes the edited values back when closed.
 * setupPanel asks the SourceManager to describe the input's current source as a list of
 * colon-separated descriptors, then lays out one labelled row per descriptor, naming each widget
 * by its row index. Choosing a new entry in the combo named "0" gives the input a new source and
 * rebuilds the form. close reads every widget in map, treats its key as an index into display,
 * rewrites that descriptor and hands the whole list back to the manager.
 */
package gov.velvetro.controls.applications.fsm.builder.components;

import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class InputPanel extends BasePanel {

	/**
	 * Descriptor strings for the current source, one per form row; close rewrites entries in
	 * place, so this must be the list built by the latest setupPanel.
	 */
	private List<String> display;

	private final FsmInput input;
	private final SourceManager manager;

	public InputPanel (FsmInput input, SourceManager manager) {
		super();

		this.input = input;
		this.manager = manager;
		this.map = new HashMap<String, JComponent>();

		action = new AbstractAction() {
			public void actionPerformed (ActionEvent event) {
				action (event);
			}
		};

		setupPanel ();
	}

	private void setupPanel () {

		GridBagConstraints constraints = new GridBagConstraints ();
		int elements = 0;
		int rows = 0;

		removeAll ();
		setLayout (new GridBagLayout ());
		map.clear ();

		// Each descriptor is kind:label:value; for a Box, field 2 is the selected item and fields
		// 3 onward are the choices, e.g. "Box:Mode:B:A:B:C" shows label Mode with B selected among
		// A, B, C.
		display = manager.displaySource (input.getSource ());

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.5;
		constraints.weighty = 0.0;

		for (String string : display) {

			String[] split = string.split (":");

			add (label (split[1], 200, 20, Color.black, Color.cyan), grid (constraints, 0, 1, rows));

			if      (split[0].startsWith ("Field")) {
				add (field ("" + elements, combine (2, ":", split), "", 200, 20, Color.black, Color.cyan), grid (constraints, 1, 1, rows));
			} else if (split[0].startsWith ("Button")) {
				add (button ("" + elements, combine (2, ":", split), "", 200, 20, Color.black, Color.cyan), grid (constraints, 1, 1, rows));
			} else if (split[0].startsWith ("Box")) {
				String[] boxes = new String[split.length - 3];
				for (int i = 0; i < boxes.length; i++) {
					boxes[i] = split[3 + i];
				}
				add (box ("" + elements, split[2], boxes, "", 200, 20, Color.black, Color.cyan), grid (constraints, 1, 1, rows));
			}

			// Both counters advance even for an unrecognised kind, so widget names stay equal to
			// their descriptor's index in display.
			elements += 1;
			rows += 1;
		}

		// Trailing filler spans both columns and takes all spare height, keeping the rows packed
		// at the top.
		constraints.weighty = 1.0;
		add (label ("", 400, 20, Color.black, Color.black), grid (constraints, 0, 2, rows));

		revalidate ();
		repaint ();
	}

	private void action (ActionEvent event) {

		Object source = event.getSource ();

		// Only the first descriptor's combo switches the source type; other combos just hold a
		// value until close.
		if ((source instanceof JComboBox) && ("0".equals (((JComboBox) source).getName ()))) {
			input.setSource (manager.getSource (((JComboBox) source).getSelectedIndex ()));
			// The rebuild replaces display and clears map, so values typed into the old form are
			// not carried over.
			setupPanel ();
		}
	}

	public void close () {

		for (String key : map.keySet ()) {

			JComponent component = map.get (key);
			String valueAsString;

			if      (component instanceof JTextField) {
				valueAsString = ((JTextField) component).getText ().trim ();
			} else if (component instanceof JComboBox) {
				valueAsString = "" + ((JComboBox) component).getSelectedItem ();
			}  else {
				valueAsString = "";
			}

			int elementPosition = Integer.parseInt (key);
			String[] previousString = display.get (elementPosition).split (":");

			// Kind and label are kept and the value is replaced; a Box also gets its choices
			// re-appended, e.g. "Box:Mode:A:A:B:C" with C chosen becomes "Box:Mode:C:A:B:C".
			String nextString = previousString[0] + ":" + previousString[1] + ":" + valueAsString;
			if (previousString[0].startsWith ("Box")) {
				for (int i = 3; i < previousString.length; i++) {
					nextString += ":" + previousString[i];
				}
			}
			display.set (elementPosition, nextString);
		}

		try {
			// Any exception from setSource is swallowed, so close always returns normally.
			manager.setSource (input.getSource (), display);
		} catch (Exception exception) {}

		return;
	}
}
