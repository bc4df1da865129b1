/*
 * Edits a list of object specs: the user picks a class in a combo box, then adds, edits or deletes
 * entries in the list below. Add and Edit open a modal OK/Cancel dialog holding an editor built
 * for the chosen class, and on OK the editor's spec goes into the list model. setComponentValue
 * fills the list from a spec's children and records its type. getComponentValue later uses that
 * type to wrap the current entries in a new spec. objType stays null until setComponentValue or a
 * subclass sets it.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MultiObjectSelectionPanel extends JPanel implements ActionListener, ObjectBuilderComponent {
	private static final long serialVersionUID = 1L;

	/**
	 * Indexes match the combo entries, so the selected combo index picks the descriptor used for
	 * the editor.
	 */
	ClassDescriptor classes[];

	/**
	 * Holds ObjectSpec entries only, since getComponentValue casts each one back.
	 */
	DefaultListModel objects;
	ClassDescriptor objType;

	JComboBox classSelection;

	JButton addButton = new JButton("Add");
	JButton editButton = new JButton("Edit");
	JButton deleteButton = new JButton("Delete");

	JList objList;



	public MultiObjectSelectionPanel(String cnames[]) {
		classes = ClassDescriptorFactory.getClassDescriptorArray(cnames);
		setupMainPanel();
	}

	
	public MultiObjectSelectionPanel(String name) throws ClassNotFoundException {
		classes = new ClassDescriptor[1];
		classes[0] = ClassDescriptorFactory.getClassDescriptor(name);
		setupMainPanel();
	}
		
	
	/**
	 * The combo box and list model are made first because createActionPanel adds the combo box and
	 * the list is placed next.
	 */
	void setupMainPanel() {
		// class section panel
		classSelection = new JComboBox(classes);
		// object list

		objects = new DefaultListModel();
		GridBagLayout gbl= new GridBagLayout();




		objList = new JList(objects);


		// add the adding panel
		JPanel actions = createActionPanel();
		add(actions);
		// Constraints are registered straight on the layout, which setLayout installs further
		// down, because the components were added while the panel still had its default layout.
		// The action row sits in row 0 with no spare height, and the list takes row 1 with weighty
		// 1.0 and all extra height.
		gbl.addLayoutComponent(actions, 
                               new GridBagConstraints(0, 
                  0, 
                  1, 
                  1, 
                  1.0, 
                  0.0, 
                  GridBagConstraints.EAST, 
                  GridBagConstraints.BOTH, 
                     new Insets(0, 0, 0, 0), 
                  0, 
                               0));

		add(objList);
		gbl.addLayoutComponent(objList, 
                               new GridBagConstraints(0, 
                  1, 
                  1, 
                  1, 
                  1.0, 
                  1.0, 
                  GridBagConstraints.EAST, 
                  GridBagConstraints.BOTH, 
                     new Insets(0, 0, 0, 0), 
                  0, 
                               0));
		setLayout(gbl);
		setBorder(BorderFactory.createRaisedBevelBorder());
	}


	JPanel createActionPanel() {
		JPanel thePanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		
		
		thePanel.add(classSelection);




               
		// The combo box fills column 0 with weightx 1.0 and a 5 pixel right gap. The three buttons
		// follow in columns 1 to 3 at their natural width.
		layout.addLayoutComponent(classSelection, 
                                          new GridBagConstraints(0, 
                  0, 
                  1, 
                  1, 
                  1.0, 
                  0.0, 
                  GridBagConstraints.EAST, 
                  GridBagConstraints.HORIZONTAL, 
                     new Insets(0, 

                  0, 
                  0, 

                  5), 
                  0, 
                                   0));
		// Combo changes also reach actionPerformed but match none of the buttons there, so they
		// change nothing.
		classSelection.addActionListener(this);


		thePanel.add(addButton);
		layout.addLayoutComponent(addButton, 
                                          new GridBagConstraints(1, 
                  0, 
                  1, 
                  1, 
                  0.0, 
                  0.0, 
                  GridBagConstraints.EAST, 
                  GridBagConstraints.HORIZONTAL, 
                     new Insets(0, 
                  2, 
                  0, 
                  2), 
                  0, 
                                   0));
		addButton.addActionListener(this);


		thePanel.add(editButton);
		layout.addLayoutComponent(editButton, 
                                          new GridBagConstraints(2, 
                  0, 
                  1, 
                  1, 
                  0.0, 
                  0.0, 
                  GridBagConstraints.EAST, 
                  GridBagConstraints.HORIZONTAL, 
                     new Insets(0, 
                  2, 
                  0, 
                  2), 
                  0, 
                                   0));
		editButton.addActionListener(this);


		thePanel.add(deleteButton);
		layout.addLayoutComponent(deleteButton, 
                                          new GridBagConstraints(3, 
                  0, 
                  1, 
                  1, 
                  0.0, 
                  0.0, 
                  GridBagConstraints.EAST, 
                  GridBagConstraints.HORIZONTAL, 
                     new Insets(0, 
                  2, 
                  0, 
                  2), 
                  0, 
                                   0));
		deleteButton.addActionListener(this);


		thePanel.setLayout(layout);
		thePanel.setBorder(BorderFactory.createEtchedBorder());

		return thePanel;
	}

	/**
	 * Replaces every list entry with the spec's children in iterator order, and records the spec's
	 * type for getComponentValue.
	 */
	public void setComponentValue(ObjectSpec cd) {
		objType = cd.getObjectType();
		objects.removeAllElements();
		for (Iterator i = cd.getObjectSpecIterator(); i.hasNext(); )
		    objects.addElement(i.next());
	}

	/**
	 * Declines every object, so ConstructorPanel's search moves on to its next entry.
	 */
	public boolean setComponentValue(Object obj) {
		return false;
	}
	
	/**
	 * Children are added in display order, so the list order becomes the order of the built spec.
	 */
	public ObjectSpec getComponentValue() {
	    ObjectSpec objspec = new ObjectSpec(objType);
	    for (int i=0; i < objects.size(); i++) {
		objspec.addObjectSpec((ObjectSpec)objects.get(i));
	    }
	    return objspec;
	}

	/**
	 * Hook for subclasses. Its result is used only when it is non-null and implements
	 * ObjectBuilderComponent.
	 */
	protected JComponent createCustomEditComponent(Class cls) {
	    return null;
	}		

	private JComponent createEditComponent(ClassDescriptor cd) {
	    //try to find right ObjectBuilderComponent
	    JComponent comp = createCustomEditComponent(cd.getClassType());
	    // A non-null result that is not an ObjectBuilderComponent is ignored, and the factory
	    // default for the class is used.
	    if (comp != null) {
		if (comp instanceof ObjectBuilderComponent)
		    return comp;
	    }
	    //fall back to the default component for the class
	    return ObjectBuilderComponentFactory.getDefaultComponent(cd.getClassType());
	}
	
	/**
	 * Every branch reads the class from the current combo selection, including Edit.
	 */
	public void actionPerformed(ActionEvent ae) {
		ObjectSpec cd = null;
		int cdIndex = classSelection.getSelectedIndex();

		if (ae.getSource() == addButton) {
		    // add a new object to the list
		    ObjectBuilderComponent components = (ObjectBuilderComponent)createEditComponent(classes[cdIndex]);
			
		    // Modal; only OK followed by a non-null value appends an entry at the end.
		    if (JOptionPane.showOptionDialog(this,
						     (JComponent)components,
						     "Add",
						     JOptionPane.OK_CANCEL_OPTION,
						     JOptionPane.PLAIN_MESSAGE,
						     null,
						     null,
						     null) == JOptionPane.OK_OPTION) {
			cd = components.getComponentValue();
			if (cd != null) {
			    objects.addElement(cd);
			}
		    }
		    cd = null;
		} else if (ae.getSource() == editButton) {
		    // get element
		    int selIndex = objList.getSelectedIndex();
			
		    if (selIndex != -1) {
			// The editor is loaded with the selected entry so the dialog opens showing its current
			// values.
			ObjectBuilderComponent components = (ObjectBuilderComponent)createEditComponent(classes[cdIndex]);
			components.setComponentValue((ObjectSpec)objects.getElementAt(selIndex));
			if (JOptionPane.showOptionDialog(this,
							 (JComponent)components,
							 "Edit",
							 JOptionPane.OK_CANCEL_OPTION,
							 JOptionPane.PLAIN_MESSAGE,
							 null,
							 null,
							 null) == JOptionPane.OK_OPTION) {
			    cd = components.getComponentValue();
			    // The old entry is removed and the new one inserted at the same index, which keeps
			    // the order. Reselecting it keeps the edited row highlighted.
			    if (cd != null) {
				//delete the editted entry
				objects.remove(selIndex);
				//insert it back in to the same place 
				objects.insertElementAt(cd,selIndex);
				objList.setSelectedIndex(selIndex);
			    }
			}
			cd = null;
		    }
		} else if (ae.getSource() == deleteButton) {
		    // get element to delete
		    int selIndex = objList.getSelectedIndex();
		    // With no row selected, Delete does nothing, like Edit.
		    if (selIndex != -1) {
			// delete it
			objects.remove(selIndex);
		    }
		}


	}
}
