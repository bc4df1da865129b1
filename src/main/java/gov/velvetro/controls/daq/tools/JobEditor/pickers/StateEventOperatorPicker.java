/*
 * Combo box that maps the five comparison operators to one-bit byte flags for state events.
 * operators and operatorIndex are parallel arrays, so the combo box position of an operator is
 * also the position of its flag. getComponentValue sends the selected flag as decimal text in a
 * Byte ObjectSpec. The setComponentValue overloads turn a flag back into a selection, and clear
 * the selection when the flag is unknown.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;

import javax.swing.JComboBox;

public class StateEventOperatorPicker extends JComboBox implements ObjectBuilderComponent
{

	private static final long serialVersionUID = 1L;

	/**
	 * Each flag is a separate bit and sits at the same index as its symbol in operators. For
	 * example, ">" is at index 3 and has flag 8.
	 */
	static final byte[] operatorIndex    = { 1 ,    2,    4,    8, 16};

	static final String[] operators =
	    { "=",  "!=",    "*",   ">",   "<" };

// **************************************************************************
//  Constructor
// **************************************************************************
    public StateEventOperatorPicker()
    {
        super();
        // The items are added in array order, which keeps each combo index equal to its position
        // in operatorIndex.
        for (int i = 0; i < operators.length; i++) addItem (operators[i]);
    }
// **************************************************************************
//  setComponentValue
// (Part of ObjectBuilderComponent)
// **************************************************************************
    public void setComponentValue (ObjectSpec replacementValue)
    {
        try
        {
        	// The spec must produce a Byte. A value of another type throws, and the catch then
        	// clears the selection.
        	setSelectedIndex (stateEventFlagToIndex ((Byte) replacementValue.newInstance()));
        }
        catch (Exception e)
        {
            setSelectedIndex (-1);
        }
    }
// **************************************************************************
//  getComponentValue
// (Part of ObjectBuilderComponent)
// **************************************************************************
    public ObjectSpec getComponentValue()
    {
        // with nothing selected, the flag of the "*" operator is used
        return new ObjectSpec (Byte.class,
        		Byte.toString (getSelectedIndex() != -1 ? operatorIndex[getSelectedIndex()] : (byte) 4));
    }
// **************************************************************************
//  stateEventFlagToIndex
// **************************************************************************
    private int stateEventFlagToIndex (byte trigger)
    {
        // This is a linear search for an exact flag match. A combined value such as 3 matches no
        // entry and returns -1, which clears the selection.
        for (int i = 0; i < operatorIndex.length; i++) if (trigger == operatorIndex[i]) return i;
        return -1;
    }
    
    
    public void setComponentValue (byte flag)
    {
        try
        {
        	setSelectedIndex (stateEventFlagToIndex (flag));
        }
        catch (Exception e)
        {
            setSelectedIndex (-1);
        }
    }
    /**
     * This overload never accepts a value and always returns false.
     */
    public boolean setComponentValue( Object o )
    {
        return false;
    }
}
