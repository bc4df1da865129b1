/*
 * Shows a combo box of classes and, below it, a constructor panel for the selected class. Each
 * combo entry wraps a factory descriptor and creates its ConstructorPanel on first display;
 * selecting an entry fires actionPerformed, which swaps that panel into the second grid row. An
 * optional button opens a ClassChooser to add classes, and the first addition drops the
 * java.lang.Object placeholder that the no-argument constructor installs. Values go in and out as
 * ObjectSpec objects, delegated to the selected or matching constructor panel.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * ClassPanel provides the user interface the building (chosing and parameter
 * entry) of a specific class.
 */
public class ClassPanel extends JPanel implements ActionListener, ObjectBuilderComponent {

	private static final long serialVersionUID = 1L;
	DefaultComboBoxModel classes = new DefaultComboBoxModel();
	/**
	 * Entry whose panel is currently in the layout, so it can be removed on the next selection.
	 */
	ClassPanelObject selectedClass;
	JComboBox cb;
	JButton addButton;
	boolean showAddButton = false;

	protected GridBagLayout layout = new GridBagLayout();
	/**
	 * Shared constraints for whichever constructor panel is shown: row 1, both columns, taking all
	 * extra space.
	 */
	GridBagConstraints constructorPanelConstraints = new GridBagConstraints();
	protected Border constructorBorder;
	String panelTitle = "Constructors";
	int panelTitlePosition = TitledBorder.DEFAULT_POSITION;
	int panelTitleJustification = TitledBorder.DEFAULT_JUSTIFICATION;

	ClassChooser theClassChooser;
	/**
	 * Placeholder entry, non-null only until addPanel adds a class.
	 */
	ClassPanelObject defaultPanel = null;

	public ClassPanel(String[] s) {
		setClassNames(s);
	}

	public ClassPanel(String[] s, boolean addButton) {
		showAddButton = addButton;
		setClassNames(s);
	}

	public ClassPanel(Class[] s, boolean addButton) {
		showAddButton = addButton;
		setClassNames(s);
	}

	/**
	 * With no class list, starts with java.lang.Object so the combo box has an entry to select.
	 */
	public ClassPanel() {
		showAddButton = true;
		try {
			defaultPanel = new ClassPanelObject("java.lang.Object");
			classes.addElement(defaultPanel);
		} catch (ClassNotFoundException e) {
		}
		setupPanelLayout(null);
	}

	public void setClassNames(String[] s) {
		for (int i = 0; i < s.length; i++) {
			try {
				ClassPanelObject cpo = new ClassPanelObject(s[i]);
				classes.addElement(cpo);
			} catch (ClassNotFoundException e) {
				System.out.println("ClassPanel: " + s[i] + " not found");
			}
		}
		setupPanelLayout(null);
	}

	public void setClassNames(Class[] c) {
		for (int i = 0; i < c.length; i++) {
			ClassPanelObject cpo = new ClassPanelObject(c[i]);
			classes.addElement(cpo);
		}
		setupPanelLayout(null);
	}

	public void setShowAddButton(boolean b) {
		showAddButton = b;
		setupPanelLayout(cb.getSelectedItem());
	}

	public boolean getShowAddButton() {
		return showAddButton;
	}

	/**
	 * Clears and rebuilds the whole panel: combo box in row 0 widening with the panel, optional
	 * button in column 1, and the constructor-panel constraints for row 1.
	 */
	protected void setupPanelLayout(Object savedItem) {
		removeAll();
		setLayout(layout);
		cb = null;
		addButton = null;

		cb = new JComboBox(classes);
		cb.setModel(classes);

		GridBagConstraints tempConstraints = new GridBagConstraints();

		int row = 0;

		tempConstraints.gridx = 0;
		tempConstraints.gridy = row;
		tempConstraints.gridwidth = 1;
		tempConstraints.gridheight = 1;
		tempConstraints.weightx = 1.0;
		tempConstraints.weighty = 0.0;
		tempConstraints.anchor = GridBagConstraints.WEST;
		tempConstraints.fill = GridBagConstraints.HORIZONTAL;
		tempConstraints.insets = new Insets(5, 5, 5, 5);
		tempConstraints.ipadx = 0;
		tempConstraints.ipady = 0;
		layout.setConstraints(cb, tempConstraints);

		add(cb);
		// Attached before the selection below so its action event reaches actionPerformed, which
		// inserts the constructor panel.
		cb.addActionListener(this);

		if (showAddButton) {

			addButton = new JButton("Add Class");

			tempConstraints = new GridBagConstraints();

			tempConstraints.gridx = 1;
			tempConstraints.gridy = row;
			tempConstraints.gridwidth = 1;
			tempConstraints.gridheight = 1;
			tempConstraints.weightx = 0.0;
			tempConstraints.weighty = 0.0;
			tempConstraints.anchor = GridBagConstraints.WEST;
			tempConstraints.fill = GridBagConstraints.HORIZONTAL;
			tempConstraints.insets = new Insets(0, 0, 0, 0);
			tempConstraints.ipadx = 0;
			tempConstraints.ipady = 0;
			layout.setConstraints(addButton, tempConstraints);
			add(addButton);

			addButton.addActionListener(this);
		}

		row++;

		constructorBorder = new TitledBorder(BorderFactory.createEtchedBorder(), panelTitle, panelTitleJustification,
				panelTitlePosition);

		constructorPanelConstraints.gridx = 0;
		constructorPanelConstraints.gridy = row;
		constructorPanelConstraints.gridwidth = 2;
		constructorPanelConstraints.gridheight = 1;
		constructorPanelConstraints.weightx = 1.0;
		constructorPanelConstraints.weighty = 1.0;
		constructorPanelConstraints.anchor = GridBagConstraints.CENTER;
		constructorPanelConstraints.fill = GridBagConstraints.BOTH;
		constructorPanelConstraints.insets = new Insets(5, 5, 5, 5);
		constructorPanelConstraints.ipadx = 0;
		constructorPanelConstraints.ipady = 0;

		// setSelectedIndex(0) throws when no class could be loaded, so the list must hold at least
		// one entry.
		if (savedItem == null)
			cb.setSelectedIndex(0);
		else
			cb.setSelectedItem(savedItem);
	}

	public void actionPerformed(ActionEvent e) {
		// Removes the old entry's panel, then adds the newly selected entry's panel (created if
		// needed) with the shared constraints; revalidate and repaint make the change visible.
		if (e.getSource() == cb) {
			if (selectedClass != null) {
				layout.removeLayoutComponent(selectedClass.getPanel());
				remove(selectedClass.getPanel());
			}

			selectedClass = (ClassPanelObject) classes.getSelectedItem();
			layout.setConstraints(selectedClass.getPanel(), constructorPanelConstraints);
			add(selectedClass.getPanel());
			this.revalidate();
			this.repaint();
			this.transferFocus();
		} else if (e.getSource() == addButton) {
			if (theClassChooser == null) {
				theClassChooser = new ClassChooser();
			}
			if (theClassChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					String[] newNames = theClassChooser.getSelectedClasses();
					// New entries are added but not selected; a class that fails to load ends the
					// loop with a message, keeping those added before it.
					for (int i = 0; i < newNames.length; i++) {
						ClassPanelObject newPanelObject = new ClassPanelObject(newNames[i]);
						addPanel(newPanelObject);
					}
				} catch (ClassNotFoundException ex) {
					JOptionPane.showMessageDialog(this, "ClassPanel: Error adding class: " + ex.getMessage());
				}
			}
		}
	}

	public String toString() {
		return ((ClassPanelObject) cb.getSelectedItem()).thePanel.toString();
	}

	@Override
	public void setComponentValue(ObjectSpec spec) {
		// Finds or adds the entry for the spec's type; selecting it through the model makes the
		// combo box fire the action that shows its panel, which also creates thePanel before the
		// next line uses it.
		ClassPanelObject cpo = getPanelForClass(spec.getObjectType());
		classes.setSelectedItem(cpo);
		cpo.thePanel.setComponentValue(spec);
	}

	@Override
	public ObjectSpec getComponentValue() {
		return ((ClassPanelObject) classes.getSelectedItem()).thePanel.getComponentValue();
	}

	/**
	 * Matching uses ClassPanelObject.equals, so an entry for the same Class counts as present; the
	 * temporary wrapper is kept only when none exists.
	 */
	protected ClassPanelObject getPanelForClass(ClassDescriptor clazz) {
		ClassPanelObject cpo = new ClassPanelObject(clazz);
		int index = classes.getIndexOf(cpo);
		if (index < 0) {
			addPanel(cpo);
			return cpo;
		} else {
			return (ClassPanelObject) classes.getElementAt(index);
		}
	}

	protected void addPanel(ClassPanelObject cpo) {
		classes.addElement(cpo);
		if (defaultPanel != null) {
			// The placeholder goes only after the new entry is added, so the model is never left
			// empty.
			classes.removeElement(defaultPanel);
			defaultPanel = null;
		}
	}

	@Override
	public boolean setComponentValue(Object o) {
		ObjectBuilderComponent panel = null;
		// Only entries whose class is exactly the object's class are tried; a spec from the
		// descriptor's converter is preferred, else the panel takes the object directly. Returns
		// false when no match accepts it, though the last match stays selected.
		for (int i = 0; i < classes.getSize(); i++) {
			ClassPanelObject cpo = (ClassPanelObject) classes.getElementAt(i);

			if (cpo.theClass.getClassType() == o.getClass()) {
				classes.setSelectedItem(cpo);
				panel = (ObjectBuilderComponent) cpo.getPanel();
				ObjectSpec spec = cpo.theClass.toObjectSpec(o);
				if (spec != null) {
					panel.setComponentValue(spec);
					return true;
				} else if (panel.setComponentValue(o)) {
					return true;
				}
			}
		}
		return false;
	}

	class ClassPanelObject {
		ClassDescriptor theClass;
		ConstructorPanel thePanel;

		ClassPanelObject(String s) throws ClassNotFoundException {
			theClass = ClassDescriptorFactory.getClassDescriptor(s);
		}

		ClassPanelObject(Class c) {
			theClass = ClassDescriptorFactory.getClassDescriptor(c);
		}

		ClassPanelObject(ClassDescriptor cd) {
			theClass = cd;
		}

		public JPanel getPanel() {
			// Built once, with the border from the most recent layout build.
			if (thePanel == null) {
				thePanel = new ConstructorPanel(theClass);
				thePanel.setBorder(constructorBorder);
			}
			return thePanel;
		}

		public String toString() {
			return theClass.toString();
		}

		public boolean equals(Object o) {
			return theClass.equals(((ClassPanelObject) o).theClass);
		}
	};
}
