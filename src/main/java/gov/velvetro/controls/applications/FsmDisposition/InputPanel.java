/*
 * Builds the editor for one user input of a state-machine display and writes the edits back into
 * that input object. The source value passed in picks between a builder layout (offset, colour,
 * widget, data and send types, plus an item list for Box widgets) and a smaller display layout
 * with a Send button. Every control routes its events through the shared action handler, which
 * updates the input and often calls setupPanel to rebuild the whole panel. Because setupPanel
 * replaces the component map, any edits still in the fields must be read through expand before a
 * rebuild. closing and send push the field contents into the input's data.
 */
package gov.velvetro.controls.applications.FsmDisposition;

import gov.velvetro.controls.applications.FsmBuilder.GenericPanel;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class InputPanel extends GenericPanel {
	/**
	 * Combo choices are stored in the input as index+1 in slot 0 of getUnused, so Field=1,
	 * Button=2, Box=3, while 0 means no type has been chosen yet.
	 */
	public static final String[] WIDGITS = {"Field", "Button", "Box"};
	public static final String[] SEND = {"OneShot", "Toggle", "Pulse"};
	public static final String[] DATA = {"Double", "String"};
	/**
	 * 0 selects the builder layout and 1 the display layout; setupPanel and closing both branch on
	 * it.
	 */
	private transient int source = 0;
	private transient FsmDisplay.UserInput input = null;
	/**
	 * Index of the Box item being edited. It is only meaningful when the widget type is 3, where
	 * each element of getWidgits is an Object[] {name, double[]}.
	 */
	private transient int entry = 0;

	public InputPanel(int source, FsmDisplay.UserInput input, AbstractAction global) {
		super();
		this.source = source;
		this.input = input;
		this.global = global;
		setupPanel();
	}
	
	/**
	 * Rebuilds from scratch: it clears all children and makes a new handler and a new
	 * name-to-component map. Any text not yet stored in the input is lost unless the caller saved
	 * it first.
	 */
	public void setupPanel() {
		removeAll();
		font = new Font("Arial", Font.BOLD, 10);
		action = new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				action(event);
			}
		};
		map = new HashMap();
	
		// source: 0 = builder, 1 = display
		switch (source) {
			case 0:
				setupBuilderPanel();
				break;
			case 1:
				setupDisplayPanel();
				break;
		}
		
		revalidate();
		repaint();
	}

	private void setupBuilderPanel() {
		JPanel panel1, panel2, panel3;
		String entryName;
		int widgitType = input.getUnused()[0];
		int sendType = input.getUnused()[1];
		int action = input.getAction();
		// The data array always holds rows*cols slots, whatever the data type.
		double[] data = new double[input.getNrows()*input.getNcols()];
		
		for (int i = 0; i < data.length; i++) {
			// Type 0 shows zeros, Field and Button read the single double[] at index 0, and Box
			// reads the double[] of the current item's Object[].
			data[i] = (widgitType== 0) ? 0.0 : (widgitType < 3) ? ((double[]) input.getWidgits().get(0))[i] : ((double[]) ((Object[]) input.getWidgits().get(entry))[1])[i];
		}
		
		panel1 = new JPanel(new GridLayout(0, 2));
		panel1.add(label("UserData Offset", 100, 20));
		panel1.add(field("Offset", "" + input.getOffset(), "" + input.getOffset(), 100,20));
		panel1.add(label("Select Color", 100, 20));
		panel1.add(field("Color", "" + ConfigureDialog.getColor(input.getFore()) + " x " + ConfigureDialog.getColor(input.getBack()), "", 100, 20));
		panel1.add(label("Widgit Type", 100, 20));
		// Maps the stored type back to a combo index, clamping the unset value 0 to "Field". For
		// example, type 3 shows WIDGITS[2] = "Box".
		panel1.add(box("WidgitType", WIDGITS[Math.max((widgitType-1),0)], WIDGITS, "", 100, 20));
		panel1.add(label("Data Type", 100, 20));
		panel1.add(box("DataType", DATA[sendType], DATA, "", 100, 20));
		panel1.add(label("Send As", 100, 20));
		panel1.add(box("SendType", SEND[action], SEND, "", 100, 20));
		// Types below 3 get a plain matrix. A Box instead gets an item-count field, an item
		// selector and the item's label text above its matrix.
		if (widgitType < 3) {
			panel2 = matrix("Field", data);
		} else {
			entryName = (String) ((Object[]) input.getWidgits().get(entry))[0];
			panel3 = new JPanel(new GridLayout(0, 2));
			panel3.add(label("Number Of Items", 100, 20));
			panel3.add(field("Nentries", "" + input.getWidgits().size(), "", 100, 20));
			panel3.add(label("Item", 100, 20));
			panel3.add(box("Entry", entries(input.getWidgits().size())[entry], entries(input.getWidgits().size()), "", 100, 20));
			panel3.add(label("Item Text", 100, 20));
			panel3.add(field("ItemText", entryName, "", 100, 20));
			panel2 = new JPanel(new BorderLayout());
			panel2.add(panel3, BorderLayout.NORTH);
			panel2.add(new JScrollPane(matrix("Field", data), JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		}
		
		this.setLayout(new BorderLayout());
		this.add(panel1, BorderLayout.NORTH);
		this.add(new JScrollPane(panel2, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
	}		

	private void setupDisplayPanel() {
		JPanel panel1, panel2;
		int widgitType = input.getUnused()[0];
		
		panel1 = new JPanel(new GridLayout(0, 2));
		panel1.add(label("Select Color", 100, 20));
		panel1.add(field("Color", "" + ConfigureDialog.getColor(input.getFore()) + " x " + ConfigureDialog.getColor(input.getBack()), "", 100, 20));
		// Only Field-type inputs (0 or 1) get a labelled Send button. For other types the button
		// is created with an empty label.
		panel1.add(button((widgitType < 2) ? "Send" : "", "Send", 100, 20));
		panel1.add(label("", 100, 20));
		if (widgitType < 2) {
			panel2 = matrix("Field", input.getData());
			
			this.setLayout(new BorderLayout());
			this.add(panel1, BorderLayout.NORTH);
			this.add(new JScrollPane(panel2, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		} else {
			this.add(panel1);
		}
	}
	
	// data type: 0 = double, 1 = string
	private JPanel matrix(String name, double[] data) {
		// For doubles, the grid has one field per element laid out rows by cols. For strings, it
		// has a single field whose text is the elements cast to chars. For example, {65, 66} shows
		// "AB".
		int stype = input.getUnused()[1];
		int nrows = (stype == 0) ? input.getNrows() : 1;
		int ncols = (stype == 0) ? input.getNcols() : 1;
		JPanel panel1;
		String text;
		panel1 = new JPanel(new GridLayout(nrows, ncols));
		for (int i = 0; (stype == 0) && (i < data.length); i++) {
			panel1.add(field(name+i, "" + data[i], "", 40, 20));
		}
		if (stype == 1) {
			try {
				text = "";
				for (int i = 0; i < data.length; i++) {
					text = text + (char) data[i];
				}
				panel1.add(field(name+0, text.trim(), "", 100, 20));
			} catch (Exception e) {
			}
		}
		return(panel1);
	}
	
	/**
	 * Reads back the fields that matrix created, using the same name+index keys. It returns a
	 * fresh rows*cols array.
	 */
	private double[] expand(String name) {
		int stype = input.getUnused()[1];
		double[] data = new double[input.getNrows()*input.getNcols()];
		String text;
		
		for (int i = 0; (stype==0) && (i < data.length); i++) {
			data[i] = Double.parseDouble(((JTextField) map.get(name+i)).getText().trim());
		}
		
		if (stype == 1) {
			try {
				text = ((JTextField) map.get(name+0)).getText().trim();
				for (int i = 0; i < data.length; i++) {
					// The string is stored one char code per slot and padded with space codes. For
					// example, "AB" in 4 slots becomes 65, 66, 32, 32.
					data[i] = (i < text.length())? (double) text.charAt(i) : ' ';
				}
			} catch (Exception e) {

			}
		}
		
		return(data);
	}
	
	private void action(ActionEvent event) {
		JTextField tField;
		JButton button;
		JComboBox box;
		String name;
		int index, n;
		
		Object source = event.getSource();
		
		if (source instanceof JTextField) {
			tField = (JTextField) source;
			name = tField.getName();
			if (name.startsWith("Nentries")) {
				n = Integer.parseInt(tField.getText().trim());
				// The current item's text and values are saved before resizing and rebuilding.
				// Otherwise setupPanel would discard them with the old map.
				Object[] current = new Object[] {((JTextField) map.get("ItemText")).getText().trim(), expand("Field")};
				input.getWidgits().setElementAt(current, entry);
				add(n);
				// If the list shrank past the selected item, selection falls back to the first
				// item.
				entry = (entry < n) ? entry : 0;
				setupPanel();
				global("Validate");
			} else if (name.startsWith("Offset")) {
				n = Integer.parseInt(tField.getText().trim());
				input.setOffset(n);
			} else if (name.startsWith("ItemText")) {
				Object[] boxItem = (Object[]) input.getWidgits().get(entry);
				boxItem[0] = tField.getText().trim();
				input.getWidgits().setElementAt(boxItem, entry);
				tField.selectAll();
			} else if (name.startsWith("Color")) {
				Color[] colors = new Color[] {input.getFore(), input.getBack()};
				colors = ConfigureDialog.parseColors(tField.getText().trim(), colors);
				input.setFore(colors[0]);
				input.setBack(colors[1]);
			} else {
				tField.selectAll();
			}
		} else if (source instanceof JButton) {
			button = (JButton) source;
			name = button.getName();
			if (name.startsWith("Send")) {
				send();
				global("Send");
			}
		} else if (source instanceof JComboBox) {
			box = (JComboBox) source;
			name = box.getName();
			if (name.startsWith("WidgitType")) {
				// Switching to Box from another type replaces the content with one empty named
				// item. Switching to another new non-Box type replaces it with one zeroed
				// double[]. Reselecting the current type keeps the data.
				if ((box.getSelectedIndex() == 2) && (input.getUnused()[0] != 3)) {
					input.getWidgits().clear();
					add(1);
					entry = 0;
				} else if ((box.getSelectedIndex() != 2) && (input.getUnused()[0] != box.getSelectedIndex()+1)) {
					input.getWidgits().clear();
					input.getWidgits().add(new double[input.getNrows()*input.getNcols()]);
				}
				
				input.setUnused(0, box.getSelectedIndex()+1);
				setupPanel();
				global("Validate");
			} else if (name.startsWith("DataType")) {
				input.setUnused(1, box.getSelectedIndex());
				setupPanel();
				global("Validate");
			} else if (name.startsWith("SendType")) {
				input.setAction(box.getSelectedIndex());
				setupPanel();
			} else if (name.startsWith("Entry")) {
				index = box.getSelectedIndex();
				String text = ((JTextField) map.get("ItemText")).getText().trim();
				double[] data = expand("Field");
				Object[] boxItem = new Object[] {text, data};
				// The edits are stored under the old entry index before the selection moves to the
				// new index.
				input.getWidgits().setElementAt(boxItem, entry);
				entry = index;
				setupPanel();
			}
		}
	}
	
	/**
	 * Resizes the widget list to n. Growth appends zeroed items named by position: a size of 2
	 * grown to 4 adds "Select 3" and "Select 4". Shrinking removes index n repeatedly, dropping
	 * items from the end.
	 */
	private void add(int n) {
		int delta = n-input.getWidgits().size();
		String name;
		double[] data;
		Object[] boxItem;
		for (int i = 0; i < delta; i++) {
			name = "Select " + (n-delta+i+1);
			data = new double[input.getNrows()*input.getNcols()];
			boxItem = new Object[] {name, data};
			input.getWidgits().add(boxItem);
		}
		for (int i = 0; i < -delta; i++) {
			input.getWidgits().remove(n);
		}
	}
	
	private String[] entries(int n) {
		String[] entries = new String[n];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = "Entry " + (i+1);
		}
		
		return(entries);
	}
	
	/**
	 * Field-type inputs send their values first. The display layout stops there. The builder
	 * layout then stores the matrix back into the widget list.
	 */
	public void closing() {
		double[] data;
		int type = input.getUnused()[0];
		
		if (type < 2) {
			send();
		}
		if (source == 1) {
			return;
		}
		
		data = expand("Field");
		if (type < 3) {
			// An unset type 0 is recorded as Field (1) once the builder closes.
			input.setUnused(0, (type==0)? 1 : type);
			if (input.getWidgits().size() == 0) {
				input.getWidgits().add(data);
			} else {
				input.getWidgits().setElementAt(data, 0);
			}
		} else {
			String text = ((JTextField) map.get("ItemText")).getText().trim();
			Object[] boxItem = new Object[] {text, data};
			if (input.getWidgits().size() == 0) {
				input.getWidgits().add(boxItem);
			} else {
				input.getWidgits().setElementAt(boxItem, entry);
			}
		}
		
	}
	
	private void send() {
		double[] data = expand("Field");
		input.setData(data);
	}
}
