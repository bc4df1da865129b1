package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * 
 * UI for object construction.  A list of constructors along with their parameters
 * are presented to the user, and specific values are asked for in the
 * object constructor ParameterPanels below the select list there-of 
 * 
 * 
 */
public class ConstructorPanel extends JPanel implements ActionListener, ObjectBuilderComponent {
	/**
	 * Lists a class's pickers and constructors in one combo box and shows the panel of the
	 * selected entry in the row below it.
	 */
	private static final long serialVersionUID = 1L;

	DefaultComboBoxModel model = new DefaultComboBoxModel();  
	
	ClassDescriptor cd;
	ConstructorDescriptor constructors[];
	
	JComboBox cb;
	
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints panelConstraints;

	
	/**
	 *  index of the constructor that we're currently displaying
	 */
	int selectedConstructorIndex = -1;
	
	
	/**
	 * constructor
	 * lists the pickers and constructors of the passed-in
	 * ClassDescriptor and updates UI accordingly
	 * 
	 * @param cd
	 */
	public ConstructorPanel(ClassDescriptor cd) {
		this.cd = cd;
		constructors = cd.getConstructors();
   	   	
		
		ArrayList<ComboBoxDataObject> objs = new ArrayList<ComboBoxDataObject>();

		setLayout(layout);
		
		cb = new JComboBox(model);
		
		// Row 0 has no weight, so the combo box keeps its height and the selected entry's panel
		// gets all extra space.
		GridBagConstraints gbc = new GridBagConstraints(0, 
                                                        0, 
                                                        1, 
                                                        1, 
                                                        0.0, 
                                                        0.0, 
                                                        GridBagConstraints.WEST, 
                                                        GridBagConstraints.HORIZONTAL, 
                                                        new Insets(3, 3, 3, 3), 
                                                        0, 
                                                        0); 
		layout.setConstraints(cb, gbc);
		add(cb);

			
		// add the pickers and constructors to the combobox to create
		// a list of elements
		PickerDescriptor pickers[] = cd.getPickers();
		for (int i=0; i<pickers.length; i++) {
			objs.add(new PickerPanelObject(pickers[i]));
		}
		
		for (int i=0; i<constructors.length; i++) {
			objs.add(new ConstructorPanelObject(constructors[i]));
		}
		
		// sort all constructors and pickers into an stable order
		// for the purpose of displaying them to the user
		Collections.sort(objs);

		// copy the sorted list into the combo box model
		for (int i=0; i<objs.size(); i++) 
			model.addElement(objs.get(i));
	
		
		
		// Row 1 with full weight in both directions; every selected panel reuses these
		// constraints.
		panelConstraints = new GridBagConstraints(0, 
                                                  1, 
                                                  1, 
                                                  1, 
                                                  1.0, 
                                                  1.0, 
                                                  GridBagConstraints.CENTER, 
                                                  GridBagConstraints.BOTH, 
                                                  new Insets(3, 3, 3, 3), 
                                                  0, 
                                                  0); 
		
		// The listener is registered only after the model is filled and panelConstraints is set,
		// so filling the model cannot run actionPerformed early.
		cb.addActionListener(this);
		
		// The model already selects the first added element, but setSelectedIndex still fires an
		// action event, and that event adds the first panel. An empty list shows no panel.
		if (model.getSize() > 0)
			cb.setSelectedIndex(0);
		
		setForeground(Color.white);
		
	}
	
	/**
	 * constructor
	 * lists the pickers and constructors for a class specified by passed-in
	 * class name and updates UI accordingly
	 *
	 * @param classname
	 * @throws ClassNotFoundException
	 */
	public ConstructorPanel(String classname) throws ClassNotFoundException {
		this(ClassDescriptorFactory.getClassDescriptor(classname));
	}
	
	/**
	 * returns the constructor that we're currently displaying the parameters for
	 */
	public String toString() {
		// pulls the string value of the selected item from the combo box
		return ((ConstructorPanelObject)model.getElementAt(cb.getSelectedIndex())).toString();
	}
	
	/**
	 * method required by the ActionListener interface
	 */
	public void actionPerformed(ActionEvent ae) {
		// remove the old
		if (selectedConstructorIndex != -1) {
			// Uses the stored index, not the combo's selection, because the combo already reports
			// the new item when this event arrives.
			ComboBoxDataObject old = (ComboBoxDataObject)model.getElementAt(selectedConstructorIndex);
			layout.removeLayoutComponent(old.getPanel());
			remove(old.getPanel());
		}
		
		selectedConstructorIndex = cb.getSelectedIndex();
		
		// Each entry creates its panel once and keeps it, so values typed into a panel survive
		// switching away and back.
		ComboBoxDataObject panel = (ComboBoxDataObject)model.getElementAt(selectedConstructorIndex);
		layout.setConstraints(panel.getPanel(), panelConstraints);
		
		add(panel.getPanel());
		
		revalidate();
		repaint();
		
		// move the focus on, then resize the containing dialog
		transferFocus();
		// Resize only after revalidate, so pack measures the new panel rather than the old one.
		packDialog();
	}
	

	/**
	 * forces containing dialog to update it's size, when
	 * a new object is selected/instantiated 
	 */
	protected void packDialog() {
		try {
			Container c;
			// Walks up to the nearest enclosing Dialog. Outside a dialog nothing is packed, and
			// any exception is ignored.
			for (c=getParent();c != null;c=c.getParent()) {
				if (c instanceof Dialog) {
					((Dialog)c).pack();
					break;
				}
			}
		}
		catch (Exception e) {}
	}

	/**
	 * accessor; from  ObjectBuilderComponent 
	 * 
	 * returns the value held by the panel of the selected item
	 */
	public ObjectSpec getComponentValue() {
		// Assumes the selected entry's panel implements ObjectBuilderComponent; otherwise a
		// ClassCastException is thrown.
		return ((ObjectBuilderComponent)((ComboBoxDataObject)model.getElementAt(cb.getSelectedIndex())).getPanel()).getComponentValue();
	}
	

	/**
	 * mutator; from ObjectBuilderComponent 
	 * 
	 * selects the matching constructor so that user can see which
	 * constructor and parameter values were used to create a given object
	 */
	public void setComponentValue(ObjectSpec obj) {
		try {
			ConstructorDescriptor cd = this.cd.getConstructorDescriptor(obj.getObjectSpecTypes());
			// equals on ConstructorPanelObject compares descriptors with ==, so this selects an
			// entry only if the returned descriptor is the same instance as one in the list. The
			// selection change also swaps the displayed panel before the value is set into it.
			cb.setSelectedItem(new ConstructorPanelObject(cd));
			((ObjectBuilderComponent)((ComboBoxDataObject)(model.getElementAt(cb.getSelectedIndex()))).getPanel()).setComponentValue(obj);
		}
		catch (Exception outer) {
			// Any failure is only printed, and the combo may already show a different entry.
			System.out.println("ConstructorPanel: error in setComponentValue()");
			System.out.println(outer);
		}
	}

	
	/**
	 * mutator; from  ObjectBuilderComponent 
	 * 
	 * selects the first item whose panel accepts the given object
	 */
	public boolean setComponentValue(Object obj) {
		Object comboBoxObj;
		// Entries are asked in sorted display order and the first panel that accepts the object
		// wins. Each entry asked has its panel created.
		for (int i=0; i<model.getSize(); i++) {
			comboBoxObj = model.getElementAt(i);
			if (((ObjectBuilderComponent)((ComboBoxDataObject)comboBoxObj).getPanel()).setComponentValue(obj)) {
				cb.setSelectedItem(comboBoxObj);
				return true;
			}
		}
		return false;
	}

}
