/*
 * Combo-box picker of state event device names read from the device database. The first instance
 * to be built runs the query and caches the trimmed names in a static list. Every later instance
 * reuses that list without querying again, even if the first load failed and left the list empty
 * or partial. The selection is returned as a String ObjectSpec and can be set from an ObjectSpec
 * value or a plain String.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class StateEventDevicePicker extends ComboBoxSearchPicker
implements ObjectBuilderComponent, DbServer.Constants
{

	private static final long serialVersionUID = 1L;
	/**
	 * This cache is shared by all instances. A non-null value stops any later instance from
	 * querying again.
	 */
	static ArrayList<String> stateEventDevices = null;

// **************************************************************************
//  Constructor
// **************************************************************************
    public StateEventDevicePicker()
    {
        super();
        setMaximumRowCount (10);
        setForceUpperCase (true);
        if (stateEventDevices == null)
        {
        	stateEventDevices = new ArrayList<String>();

            try
            {
                ResultSet results = null;
                DbServer deviceDb = DbServer.getDbServer ("adbs");

                // The query selects names that begin with "V:" and whose flags give zero when
                // combined with mask 192.
                results =
                    deviceDb.executeQuery ("SELECT name from accdb.device WHERE (name similar to 'V:%') and (flags & 192) = 0");

                while (results.next())
                {
                	// Each name is trimmed before it is cached, so the values given to setItems
                	// have no surrounding blanks.
                	stateEventDevices.add(results.getString(1).trim());
                }
            }
            catch (SQLException e)
            {
            }
            catch (Exception e)
            {
            }
        }
        setItems (stateEventDevices);
        setSelectedIndex (0);
    }
// **************************************************************************
//  getSelectedDeviceName
/**
 * Returns name of the selected state device.
 * @return Name of the selected state device.
 */
// **************************************************************************
    public String getSelectedDeviceName()
    {
        return (String) getSelectedItem();
    }
// **************************************************************************
//  setComponentValue
/**
 * From ObjectBuilderComponent
 * @param replacementValue
 */
// **************************************************************************
    public void setComponentValue (ObjectSpec replacementValue)
    {
        // The ObjectSpec's value is used directly as the item to select.
        setSelectedItem (replacementValue.getValue());
    }
    public boolean setComponentValue( Object o )
    {
        boolean valid = false;
        // Only String values are accepted. The return value reports whether the selection was set.
        if ( o instanceof String )
        {
            setSelectedItem( ( String )o );
            valid = true;
        }
        return valid;
    }
// **************************************************************************
//  getComponentValue
/**
 * From ObjectBuilderComponent
 * @return ObjectSpec
 */
// **************************************************************************
    public ObjectSpec getComponentValue()
    {
        String s = (String) getSelectedItem();
        // A missing selection is sent as an empty string, so the ObjectSpec never gets a null
        // value.
        if (s == null) s = "";
        return new ObjectSpec (String.class, s);
    }
}
