/*
 * Combo-box picker listing client names from OpenAccessHost, with the boolean passed to the
 * constructor choosing which set is fetched. Its only output is the selected name, wrapped in an
 * ObjectSpec of type java.lang.String. Both setComponentValue overloads leave the selection
 * unchanged.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

public class TestOrModelSourcePicker extends ComboBoxSearchPicker
 implements ObjectBuilderComponent 
{
	private static final long serialVersionUID = 1L;

	public TestOrModelSourcePicker(boolean isTest)
    {
        super();
        setMaximumRowCount (10);
        setForceUpperCase (true);
        
        // The isTest flag is passed straight through to getClientNames, and the first name is
        // preselected.
        setItems (OpenAccessHost.getClientNames(isTest));
        setSelectedIndex (0);
    }

    public void setComponentValue (ObjectSpec replacementValue)
    {
    }

    /**
     * This overload never accepts a value and always returns false.
     */
    public boolean setComponentValue( Object o )
    {
        return false;
    }

    public ObjectSpec getComponentValue()
    {
       try
       {
           // If the selected item is not a String, the cast fails and the catch returns null
           // instead of a spec.
           return new ObjectSpec ("java.lang.String", (String) getSelectedItem());
       }
       catch (Exception e)
       {
           return null;
       }
    }
}
