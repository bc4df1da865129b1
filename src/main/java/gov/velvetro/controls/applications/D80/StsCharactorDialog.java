/*
 * Shows a modal dialog that edits the two characters and two colors of one of four status
 * indicators on the main window's status pane. The constructor stores the target pane, and init
 * builds the color combos, then setLabelText picks the row index id and setTextValue loads the
 * current values into the fields. Pressing OK writes the edits back through statusPane, raises
 * that indicator's update flag if anything differed, and calls generatePdbDabbel. Any button hides
 * the dialog, and resetContent reuses the same instance for another pane.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.daq.scaling.BasicStatusScaling;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;

class StsCharactorDialog extends JDialog {
	D80MainWindow d80;
	
	public StsCharactorDialog(JFrame frame, Object obj) {
		super(frame, true);
		// The owner frame must be a D80MainWindow, or this cast throws ClassCastException.
		d80 = (D80MainWindow) frame;
		object = obj;
		init();
	}
	
	private void setLabelText() {
		// Each test is separate and matches by reference, so if the object is none of the four
		// panes, id keeps its earlier value (0 on first use).
		if(object == (d80.statusPane.onCharacterTx)) {
			id=0;
		}
		if(object == (d80.statusPane.readyCharacterTx)) {
			id=1;
		}
		if(object == (d80.statusPane.remoteCharacterTx)) {
			id=2;
		}
		if(object == (d80.statusPane.posCharacterTx)) {
			id=3;
		}
		switch(id) {
		case 0: // ON Status 
			char1.setText("On Charactor");
			char2.setText("Off Charactor");
			color1.setText("On Color");
			color2.setText("Off Color");
			break;
		case 1: // Sts Ready
			char1.setText("Ready Charactor");
			char2.setText("Tripped Charactor");
			color1.setText("Ready Color");
			color2.setText("Tripped Color");
			break;
		case 2: // Local Remote
			char1.setText("Remote Charactor");
			char2.setText("Local Charactor");
			color1.setText("Remote Color");
			color2.setText("Local Color");
			break;
		case 3: // POS NEG 
			char1.setText("Positive Charactor");
			char2.setText("Negative Charactor");
			color1.setText("Positive Color");
			color2.setText("Negative Color");
			break;
		}
	}
	
	private void setTextValue() {
		String data[][] = null;
		Color color[][] = null;;
		// When property 4 or its scaling is absent, the shared defaults in DeviceToolManager are
		// used, so the dialog still opens with values.
		if(d80.unitDevice.getTheProperty(4)==null || d80.unitDevice.getTheProperty(4).getPdb()==null) {
			data = DeviceToolManager.pdb_char;
			color = DeviceToolManager.pdb_color;
		} else {
			data = ((BasicStatusScaling) d80.unitDevice.getTheProperty(4).getPdb()).getPdbChars();
			color = ((BasicStatusScaling) d80.unitDevice.getTheProperty(4).getPdb()).getPdbColor();
		}
		// Column 1 holds the first state (on, ready, remote, positive) and column 0 the second.
		// For example, with id 1, data[1][1] fills the "Ready Charactor" field.
		f_char1.setText(data[id][1]);
		f_char2.setText(data[id][0]);
		f_char1.setForeground(color[id][1]);
		f_char2.setForeground(color[id][0]);
		f_color1.setForeground(color[id][1]);
		f_color2.setForeground(color[id][0]);
		// The cached values set below are the baseline that isValueChanged compares against when
		// OK is pressed.
		int color_id = identifyColor(color[id][1]);
		f_color1.setSelectedIndex(color_id);
		color_id = identifyColor(color[id][0]);
		f_color2.setSelectedIndex(color_id);
		char_1 = data[id][1];
		char_2 = data[id][0];
		color_1 = color[id][1];
		color_2 = color[id][0];
	}
	
	/**
	 * Matches by reference against ID_COLOR, so a Color that is equal but a different instance is
	 * not found. Any color with no match selects index 0.
	 */
	private int identifyColor(Color c) {
		int id = 0;
		for(int i=0;i<DeviceToolManager.ID_COLOR.length;i++) 
			if( c == DeviceToolManager.ID_COLOR[i]) return i;
		return 0;
	}
	
	private boolean isValueChanged(String c1,String c2, Color cc1, Color cc2) {
		// Relies on char_1, char_2, color_1 and color_2 being set by setTextValue, so it must run
		// after the dialog has loaded a pane.
		if(char_1.equals(c1) && char_2.equals(c2) && color_1.equals(cc1) && color_2.equals(cc2)) return false;
		else return true;
	}
	
	private void init() {

		// Each label's position is the index that the listeners and renderer use into
		// DeviceToolManager.ID_COLOR. The combos are built before setTextValue runs because it
		// selects indices in them.
		Object[] allcolors = {c0_black,c1_blue,c2_green,c3_cyan,c4_red,c5_magenta,c6_yellow,c7_white};
		f_color1 = new JComboBox(allcolors);
		f_color2 = new JComboBox(allcolors);
		setLabelText();		
		setTextValue();
		
		char1.setPreferredSize(new Dimension( 80, 17));
		char2.setPreferredSize(new Dimension( 80, 17));
		color1.setPreferredSize(new Dimension( 80, 17));
		color2.setPreferredSize(new Dimension( 80, 17));

		ComboBoxRenderer renderer = new ComboBoxRenderer();
 
		f_color1.setRenderer(renderer);
		f_color2.setRenderer(renderer);

		f_char1.setPreferredSize(new Dimension( 80, 17));
		f_char2.setPreferredSize(new Dimension( 80, 17));
		f_color1.setPreferredSize(new Dimension( 80, 17));
		f_color2.setPreferredSize(new Dimension( 80, 17));
		
		f_color1.setBackground(Color.lightGray);
		f_color2.setBackground(Color.lightGray);
		
		char1.setBackground(Color.lightGray);
		char2.setBackground(Color.lightGray);

		char1.setFont(DeviceToolManager.BOLDFONT);
		char2.setFont(DeviceToolManager.BOLDFONT);
		
		// Colors the closed combo's text with the color just chosen, so the selection previews
		// itself.
		f_color1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int id = f_color1.getSelectedIndex();
				f_color1.setForeground(DeviceToolManager.ID_COLOR[id]);
			}
		});
		
		f_color2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int id = f_color2.getSelectedIndex();
				f_color2.setForeground(DeviceToolManager.ID_COLOR[id]);
			}
		});		
		
		inputPane.setPreferredSize(new Dimension( 300, 80));
		inputPane.add(char1);
		inputPane.add(f_char1);
		inputPane.add(char2);
		inputPane.add(f_char2);
		inputPane.add(color1);
		inputPane.add(f_color1);
		inputPane.add(color2);
		inputPane.add(f_color2);
		Object[] buttonLabels = {"OK", "Cancel"};
		// The option objects are the label strings, so getValue returns the clicked label object
		// itself.
		optionPane = new JOptionPane(inputPane,
				JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION,null,buttonLabels,buttonLabels[0]);
		setContentPane(optionPane);
		optionPane.setPreferredSize(new Dimension(300,140));
		setBounds(100,100,300,180);
		// Listens to every property of the option pane, so it also fires for the reset made inside
		// the listener. On that pass the value is not "OK" and the dialog only hides.
		optionPane.addPropertyChangeListener(new PropertyListener());						
	}
	
	public void resetContent(Object obj) {
		object = obj;
		setLabelText();
		setTextValue();
	}
	
	class PropertyListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			Object value = optionPane.getValue();
			// Resetting the value lets the next press of the same button fire a change again,
			// since the option pane reports a change only when its value differs.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
			if (value == "OK") {
				String c2 = f_char2.getText().trim();
				String c1 = f_char1.getText().trim();
				Color color2 = DeviceToolManager.ID_COLOR[f_color2.getSelectedIndex()];
				Color color1 = DeviceToolManager.ID_COLOR[f_color1.getSelectedIndex()];
				// The second-state values are passed first, matching the column 0 before column 1
				// layout of the data.
				d80.statusPane.setColorText( (JTextPane)object,c2,c1,color2,color1);
				// The update flag is raised only when an edit differs from the values loaded, but
				// the pane text and generatePdbDabbel run on every OK.
				if(isValueChanged(c1,c2,color1,color2)) {
					if(object == d80.statusPane.onCharacterTx) d80.statusPane.ONALT_UPDATED=true;
					else if (object == d80.statusPane.readyCharacterTx) d80.statusPane.RDYALT_UPDATED=true;
					else if(object == d80.statusPane.remoteCharacterTx) d80.statusPane.REMALT_UPDATED=true;
					else if (object == d80.statusPane.posCharacterTx) d80.statusPane.POSALT_UPDATED=true;
				}
				d80.statusPane.generatePdbDabbel();
			}
			setVisible(false);
		}
	}
	
	/**
	 * Draws each color name in its own color, taking the text from the JLabel items held in the
	 * combo model.
	 */
	class ComboBoxRenderer extends JLabel implements ListCellRenderer {
		private static final long serialVersionUID = 1L;

		public ComboBoxRenderer() {
			setOpaque(true);
			setVerticalAlignment(CENTER);
		}

		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// An index of -1 is the combo's closed display cell. Open list rows use the row's
			// index into ID_COLOR.
			if (isSelected && index!=-1) {
				setBackground(Color.gray);
				setForeground(DeviceToolManager.ID_COLOR[index]);
			} else if (index==-1) {
				setBackground(Color.lightGray);
				setForeground(DeviceToolManager.ID_COLOR[5]);
			} else {
				setBackground(Color.lightGray);
				setForeground(DeviceToolManager.ID_COLOR[index]);
			}
			setText(((JLabel) value).getText());
			return this;
		}
	}
	
	private static final long serialVersionUID = 1L;
	JPanel inputPane = new JPanel(new GridLayout(0,2,0,0));
	JOptionPane optionPane;
	Object object;

	JLabel char1 = new JLabel();
	JLabel char2 = new JLabel();
	JLabel color1 = new JLabel();
	JLabel color2 = new JLabel();
	
	JLabel c0_black = new JLabel("Black");
	JLabel c1_blue = new JLabel("Blue");
	JLabel c2_green = new JLabel("Green");
	JLabel c3_cyan = new JLabel("Cyan");
	JLabel c4_red = new JLabel("Red");
	JLabel c5_magenta = new JLabel("Magenta");
	JLabel c6_yellow = new JLabel("Yellow");
	JLabel c7_white = new JLabel("White");
	
	JTextField f_char1 = new JTextField(1);
	JTextField f_char2 = new JTextField(1);
	JComboBox f_color1;
	JComboBox f_color2;
	String char_1; 
	String char_2;
	Color color_1; 
	Color color_2;
	/**
	 * Row index into the character and color tables, from 0 to 3, set by setLabelText.
	 */
	int id=0;
}
