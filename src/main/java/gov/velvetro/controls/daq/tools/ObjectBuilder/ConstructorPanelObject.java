/*
 * Wraps one ConstructorDescriptor as an entry in ConstructorPanel's combo box. The entry is
 * labeled by the descriptor's text, and its ParameterPanel is made on first request and then
 * reused.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * 
 * helper class provides display of parameters for constructor
 */
class ConstructorPanelObject extends ComboBoxDataObject {
	ConstructorDescriptor theConstructor;
	ParameterPanel thePanel = null;
	
	Border theBorder = new TitledBorder(BorderFactory.createEtchedBorder(), "Parameters", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION);
	
	/**
	 * constructor 
	 * @param cons ConstructorDescriptor to be handled
	 */
	ConstructorPanelObject(ConstructorDescriptor cons) {
		theConstructor = cons;
		// Kept on the entry for the ordering used when ConstructorPanel sorts its list.
		orderingValue = cons.getOrderingValue();
	}
	
	public String toString() {
		return theConstructor.toString();
	}
	
	public JPanel getPanel() {
		// panel is created on first use
		if (thePanel == null) {
			// Made once and kept, so values typed into it survive switching to another entry and
			// back.
			thePanel = new ParameterPanel(theConstructor);
			thePanel.setBorder(theBorder);
		}
		return thePanel;
	}
	


	/**
	 * Entries match only when they hold the same descriptor instance, so ConstructorPanel can
	 * select an existing entry through a new wrapper. Null or another type gives false.
	 */
	public boolean equals(Object obj) {
		try {
			return theConstructor == ((ConstructorPanelObject) obj).theConstructor;
		}
		catch (Exception e) {
			return false;
		}
	}

}
