/*
 * Lays out a table of user inputs for a state-machine display and turns every edit into new data
 * on each input. setupPanel places one grid row per input (name, offset, the states that use it, a
 * data control), with extra rows for multi-element numeric fields. Component names have the form
 * "Kind:input:element", which lets action recover the input index. Any event triggers collect,
 * which rereads every input's controls and calls setData. It then fires the global action unless
 * the event came from a state selector.
 */
package gov.velvetro.controls.applications.FsmDisposition;

import gov.velvetro.controls.applications.FsmBuilder.GenericPanel;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class UserInputPanel extends GenericPanel {
	private FsmDisplay display = null;
	/**
	 * Holds the selected Box item per input, indexed like getUserInput. It is reset to all zeros
	 * on each rebuild.
	 */
	private int[] entry = null;
	/**
	 * Maps an offset, as a string, to a Vector of state index strings; widget reads it.
	 */
	private HashMap states = null;
	
	public UserInputPanel(FsmDisplay display, HashMap states, AbstractAction global) {
		this.display = display;
		this.states = states;
		this.global = global;
		setupPanel();
	}
	
	private void setupPanel() {
		removeAll();
		setLayout(new GridBagLayout());
		font = new Font("Arial", Font.BOLD, 10);
		action = new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				action(event);
			}
		};
		map = new HashMap();
		entry = new int[display.getNinputs()];
		
		GridBagConstraints c = new GridBagConstraints();
		
		String[] actions = new String[] {"OneShot", "Toggle", "Pulse"};
		int[] order = getOrder();
		int offset, action;
		Color fore, back;
		int widgit, sendType, ndata;
		FsmDisplay.UserInput input;
		
		add(label("User Input Name", 200, 20), grid(c, 0, 2, 0));
		add(label("User Offset", 100, 20), grid(c, 2, 1, 0));
		add(label("States With Input", 200, 20), grid(c, 3, 2, 0));
		add(label("User Data", 200, 20), grid(c, 5, 2, 0));
		// The row counter r advances independently of i because one input can occupy several rows.
		for (int r = 1, i = 0; i < display.getNinputs(); i++) {
			input = display.getUserInput(order[i]);
			offset = input.getOffset();
			action = input.getAction();
			fore = input.getFore();
			back = input.getBack();
			widgit = input.getUnused()[0];
			sendType = input.getUnused()[1];
			ndata = input.getNrows()*input.getNcols();
			add(label(input.getName(), 200, 20, fore, back), grid(c, 0, 2, r));
			add(field("", "" + offset, "", 100, 20), grid(c, 2, 1, r));
			add(widget(offset), grid(c, 3, 2, r));
			switch (widgit) {
				case 0:
				case 1:
					add(field("Field:" + order[i] + ":" + 0, data(order[i], -1, 0), "" + actions[action], 200, 20), grid(c, 5, 2, r));
					break;
				case 2:
					add(button("Button:" + order[i] + ":" + 0, actions[action], 200, 20), grid(c, 5, 2, r));
					break;
				case 3:
					add(box("Box:" + order[i] + ":" + 0, entry(order[i])[entry[order[i]]], entry(order[i]), actions[action], 200, 20), grid(c, 5, 2, r));
					break;
			}
			
			r++;
			// data type 0 (double) fields get one row per element
			for (int j = 1; (sendType == 0) && (widgit < 2) && (j < ndata); j++) {
				add(label("", 200, 20), grid(c, 0, 2, r));
				add(label("", 100, 20), grid(c, 2, 1, r));
				add(label("", 200, 20), grid(c, 3, 2, r));
				add(field("Field:" + order[i] + ":" + j, data(order[i], -1, j), actions[action], 200, 20), grid(c, 5, 2, r));
				r++;
			}
		}
	}
	
	/**
	 * A single state is shown as a plain label with that state's name. Several states give a combo
	 * box of their trimmed names, with the first one selected.
	 */
	private JComponent widget(int offset) {
		JComponent widget = null;
		Vector labels = (Vector) states.get(""+offset);
		String[] names;
	
		if (labels.size() == 1) {
			int index = Integer.parseInt((String) labels.firstElement());
			widget = label(display.getStateDisplay(index).getName(), 200, 20);
		} else {
			names = new String[labels.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = display.getStateDisplay(Integer.parseInt((String) labels.get(i))).getName().trim();
			}
			widget = box("State:" + offset + ":0", names[0], names, "", 200, 20);
		}
		return(widget);
	}
	
	/**
	 * Fills the array with each input's offset, then swaps pairs so that smaller looked-up offsets
	 * come first. This sets the row order used by setupPanel.
	 */
	private int[] getOrder() {
		int[] order = new int[display.getNinputs()];
		for (int i = 0; i < order.length; i++) {
			order[i] = display.getUserInput(i).getOffset();
		}
		for (int i = 0; i < order.length-1; i++) {
			for (int j = i+1; j < order.length; j++) {
				if (display.getUserInput(order[i]).getOffset() > display.getUserInput(order[j]).getOffset()) {
					int temp = order[i];
					order[i] = order[j];
					order[j] = temp;
				}
			}
		}
		
		return(order);
	}
	
	// data type: 0 = double, 1 = string
	private String data(int index, int box, int entry) {
		String data = "";
		FsmDisplay.UserInput input = display.getUserInput(index);
		int widgit = input.getUnused()[0];
		int sendType = input.getUnused()[1];
		double[] ddata = (widgit==0) ? input.getData() : (widgit <= 2) ? (double[]) input.getWidgits().get(0) : (double[]) ((Object[]) input.getWidgits().get(box))[1];
		
		if (sendType == 0) {
			data = "" + ddata[entry];
		}
		for (int i = 0; (sendType == 1) && (i < ddata.length); i++) {
			data = data + (char) ddata[i];
		}
		
		return(data);
	}
	
	/**
	 * Field types get a new rows*cols array: only element 0 is parsed from text for doubles, and
	 * collect fills the rest. Strings are coded one char per slot with space padding. Button and
	 * Box types return the stored array unchanged and ignore text.
	 */
	private double[] data(int index, int box, String text) {
		FsmDisplay.UserInput input = display.getUserInput(index);
		int widgit = input.getUnused()[0];
		int sendType = input.getUnused()[1];
		double[] ddata = (widgit==2) ? (double[]) input.getWidgits().get(0) : (widgit==3) ? (double[]) ((Object[]) input.getWidgits().get(box))[1] : new double[input.getNrows()*input.getNcols()];
		
		if ((widgit < 2) && (sendType == 0)) {
			ddata[0] = Double.parseDouble(text);
		}
		for (int i = 0; (widgit < 2) && (sendType == 1) && (i < ddata.length); i++) {
			ddata[i] = (i < text.length()) ? (double) text.charAt(i) : ' ';
		}
		
		return(ddata);
	}
	
	private String[] entry(int index) {
		FsmDisplay.UserInput input = display.getUserInput(index);
		String[] entries = new String[input.getWidgits().size()];
		
		for (int i = 0; i < entries.length; i++) {
			entries[i] = (String) ((Object[]) input.getWidgits().get(i))[0];
		}
		
		return(entries);
	}
	
	private void action(ActionEvent event) {
		String name;
		int[] indices;
		
		Object source = event.getSource();
		// Any source that is not a text field or button is treated as a combo box.
		name = (source instanceof JTextField)? ((JTextField) source).getName() : (source instanceof JButton) ? ((JButton) source).getName() : ((JComboBox) source).getName();
		indices = indices(name);
		
		collect();
		if (!name.startsWith("State")) {
			global("SetUserData"+indices[0]);
		}
		
		if (source instanceof JTextField) {
			((JTextField) source).selectAll();
		}
	}
	
	/**
	 * Drops everything up to the first colon and parses the next two numbers. For example,
	 * "Field:4:2" gives {4, 2}.
	 */
	private int[] indices(String name) {
		int[] indices = new int[] {0, 0};
		name = name.substring(name.indexOf(":")+1);
		String[] fields = name.split(":");
		for (int i = 0; i < indices.length; i++) {
			indices[i] = Integer.parseInt(fields[i]);
		}
		
		return(indices);
	}
	
	/**
	 * Rebuilds the data of every input, not just the one edited. The Field, Box and extra element
	 * controls are looked up by the names setupPanel gave them.
	 */
	private void collect() {
		double[] data;
		int widgit, sendType, ndata;
		FsmDisplay.UserInput input;
		
		for (int i = 0; i < display.getNinputs(); i++) {
			input = display.getUserInput(i);
			widgit = input.getUnused()[0];
			sendType = input.getUnused()[1];
			ndata = input.getNrows()*input.getNcols();
			data = new double[ndata];
			
			switch (widgit) {
				case 0:
				case 1:
					data = data(i, 0, ((JTextField) get("Field:" + i + ":" + 0)).getText().trim());
					break;
				case 2:
					data = data(i, 0, "");
					break;
				case 3:
					data = data(i, ((JComboBox) get("Box:" + i + ":" + 0)).getSelectedIndex(), "");
					break;
			}
			// Elements after the first of a double Field come from their own extra-row fields.
			for (int j = 1; (sendType == 0) && (widgit < 2) && (j < ndata); j++) {
				data[j] = Double.parseDouble(((JTextField) get("Field:" + i + ":" + j)).getText().trim());
			}
			
			input.setData(data);
		}
	}
}
