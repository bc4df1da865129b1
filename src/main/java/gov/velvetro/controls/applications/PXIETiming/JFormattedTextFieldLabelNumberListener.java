package gov.velvetro.controls.applications.PXIETiming;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFormattedTextField;

/**
 * link JFormattedTextField value to a JLabel
 */

class JFormattedTextFieldLabelNumberListener implements PropertyChangeListener 
{
/**
 * Label whose value and text follow the field; this listener never reads the label back.
 */
JLabelNumber jLabelNumber;

	/**
	 * 
	 * @param jLabelNumber		JLabelNumber to be modified as <b>JFormattedTextField</b> changes value  
	 */
	JFormattedTextFieldLabelNumberListener(JLabelNumber jLabelNumber)
	{
		this.jLabelNumber = jLabelNumber;
	}
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 * Set value of JLabelNumber to reflect JFormattedTextField value
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) 
	{
		Object src = evt.getSource();
		// Events from any other source are ignored, so the label keeps its previous value.
		if(!(src instanceof JFormattedTextField))
			return;
		
		JFormattedTextField formattedTextField = (JFormattedTextField)src;
		// The field's value must be a Number; it is widened to double before display.
		double value = ((Number)formattedTextField.getValue()).doubleValue();
		
		jLabelNumber.setValue(value);
	}

}
