/*
 * Describes DataLoggerListItem's (DataLoggerSource, int) constructor to the ObjectBuilder tools: a
 * logger name parameter and a list id parameter. The list id descriptor names
 * creatPositiveIntField, the factory defined below that returns a PositiveIntField. A second
 * factory supplies a DataLoggerListItemPicker component.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.tools.JobEditor.pickers.DataLoggerListItemPicker;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;
import gov.velvetro.controls.tools.dialogs.PositiveIntField;

import javax.swing.JComponent;

public class DataLoggerListItemClassInfo extends ClassInfo 
{

    public ConstructorDescriptor DataLoggerListItem(DataLoggerSource dls, int listId)
    {
        // The third string of the list id descriptor matches the name of the creatPositiveIntField
        // method exactly, spelling included.
        return new ConstructorDescriptor(
                "DataLoggerListItem(DataLoggerSource,int)",
                "" ,
                new ParameterDescriptor[] {
                        new ParameterDescriptor("DataLoggerName", "", null),
                        new ParameterDescriptor("ListId ", "ListItem", "creatPositiveIntField")
                }
            );
    }
    
    public JComponent creatPositiveIntField()
    {
        return new PositiveIntField(); 
    }

    public JComponent createDataLoggerListItemsPickerComponent()
    {
        return new DataLoggerListItemPicker();
    }
}
