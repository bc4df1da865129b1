/*
 * Abstract window of check boxes; when the reset button is pressed, a subclass's send() acts on
 * the checked scope. Each constructor fills the eight circuit boxes, calls init to lay out the
 * controls and attach listeners, then shows the window. The listeners keep scopes apart: clicking
 * all, this house or current unchecks the other broad scopes and the circuit boxes, and clicking a
 * circuit box unchecks all three broad scopes.
 */
package gov.velvetro.controls.applications.lbqpm;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

/**
 * Subclasses supply send(), which reads the checked state of these boxes.
 */
public abstract class ResetBox extends JFrame {

	private static final long serialVersionUID = 1L;

	JCheckBox b0House = new JCheckBox("B0 House");
	JCheckBox d0House = new JCheckBox("D0 House");
	JCheckBox current = new JCheckBox("current QPM only");
	JCheckBox thisHouse = new JCheckBox("All circuits in this house");
	JCheckBox all = new JCheckBox("All circuits in All Houses");
	/**
	 * Box i is labeled boxNames[i]; the first four labels start with B and the last four with D.
	 */
	JCheckBox[] box = new JCheckBox[8];
	String[] boxNames = { "BA", "BB", "BC", "BD", "DA", "DB", "DC", "DD" };
	JRadioButton source = new JRadioButton("File");
	JButton reset = new JButton();
	SaveRestore file;
	int selectedHouse, selectedCircuit;
	String resetType;

	public ResetBox(int house, int circuit, String type) {
		this.reset.setText(" " + type + " ");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		selectedCircuit = circuit;
		selectedHouse = house;
		setTitle(type);
		resetType = type;
		// The boxes must exist before init runs, because init attaches a listener to each slot and
		// would fail on a null one.
		for (int i = 0; i < box.length; i++) {
			box[i] = new JCheckBox();
			box[i].setText(boxNames[i]);
		}
		init(false);
		if (type.endsWith("Parameters")) {
		}
		// List Parameters removes the broad scopes that init added and adds the File button,
		// leaving the circuit boxes and reset.
		if (type.equals("List Parameters")) {
			getContentPane().remove(thisHouse);
			getContentPane().remove(current);
			getContentPane().remove(all);
			getContentPane().add(source);
		}
		setVisible(true);
	}

	public ResetBox(String type) {
		this.reset.setText(" " + type + " ");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(type);
		resetType = type;
		for (int i = 0; i < box.length; i++) {
			box[i] = new JCheckBox();
			box[i].setText(boxNames[i]);
		}
		// "status reset", in any letter case, offers the B0 and D0 house boxes instead of current
		// and this-house.
		if (type.equalsIgnoreCase("status reset")) {
			init(true);
		} else
			init(false);
		setVisible(true);
	}

	public void init(boolean isStatus) {
		getContentPane().setLayout(new FlowLayout());
		this.setSize(new Dimension(200, 250));

		// Pressing reset runs send() with whatever boxes are checked at that moment.
		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				send();
			}
		});

		all.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clearAll();
			}
		});

		thisHouse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clearHouse();

			}
		});

		current.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clearOthers();
			}
		});

		for (int i = 0; i < box.length; i++) {
			box[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					clearGroup();
				}
			});
		}

		if (isStatus == false) {
			getContentPane().add(current);
			getContentPane().add(thisHouse);
		} else {
			getContentPane().add(b0House);
			getContentPane().add(d0House);
		}

		getContentPane().add(all);

		for (int i = 0; i < box.length; i++) {
			getContentPane().add(box[i]);
		}

		getContentPane().add(reset);
	}

	public void setSelectedHouse(int house) {
		this.selectedHouse = house;
	}

	public void setSelectedCircuit(int circuit) {
		this.selectedCircuit = circuit;
	}

	/**
	 * Leaves current checked while clearing every other choice.
	 */
	public void clearOthers() {
		for (int i = 0; i < box.length; i++) {
			box[i].setSelected(false);

		}
		thisHouse.setSelected(false);
		all.setSelected(false);
	}

	/**
	 * Other circuit boxes stay checked, so several circuits can be chosen together.
	 */
	public void clearGroup() {
		all.setSelected(false);
		thisHouse.setSelected(false);
		current.setSelected(false);
	}

	public void clearAll() {
		for (int i = 0; i < box.length; i++) {
			box[i].setSelected(false);
		}
		thisHouse.setSelected(false);
		current.setSelected(false);
	}

	public void clearHouse() {
		current.setSelected(false);
		all.setSelected(false);
		for (int i = 0; i < box.length; i++) {
			box[i].setSelected(false);
		}
	}

	public abstract void send();

}
