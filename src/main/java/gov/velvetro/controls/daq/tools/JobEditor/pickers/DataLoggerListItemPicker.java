/*
 * Wraps one DLListItemPanel and turns its picks into a nested spec for a DataLoggerListItem. The
 * spec holds a DataLoggerSource spec with the name as a String, followed by an Integer spec with
 * the list number. Setting a value is not supported, and the Object form returns false.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;

import javax.swing.JPanel;

/**
 * Picker component for the DLP <DataLoggerListItem>.
 *
 */
public class DataLoggerListItemPicker extends JPanel
implements ObjectBuilderComponent
{
private static final long serialVersionUID = 1L;

/**
 * The panel whose source name and list number are read on each getComponentValue call.
 */
DLListItemPanel listItem;

public DataLoggerListItemPicker() 
{
super();
listItem = new DLListItemPanel   ();
add                 (listItem);
}

/* (non-Javadoc)
 * @see gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent#setComponentValue(gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec)
 */
public void setComponentValue(ObjectSpec spec)
{
}

/* (non-Javadoc)
 * @see gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent#setComponentValue(java.lang.Object)
 */
public boolean setComponentValue(Object obj)
{
  return false;
}

/* (non-Javadoc)
 * @see gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent#getComponentValue()
 */
public ObjectSpec getComponentValue()
{
  try
  {
	ObjectSpec spec    = new ObjectSpec("gov.velvetro.controls.daq.items.DataLoggerListItem");
	ObjectSpec source = new ObjectSpec("gov.velvetro.controls.daq.items.DataLoggerSource");
	String sName = listItem.getSourceName();
	String listNumber = listItem.getListNumber();
    source.addObjectSpec(new ObjectSpec("java.lang.String", sName));
	spec.addObjectSpec(source);
	// The number goes in as text, such as "4", after the source spec.
	spec.addObjectSpec(new ObjectSpec("java.lang.Integer", listNumber  ));
    return spec;
  }
  // the spec could not be built
  catch ( Exception e )
  {
	  System.out.println("gov.velvetro.controls.daq.items.DataLoggerListItem "+e);
	  // A failure is printed, and the caller gets null instead of a spec.
	  return null;
  }
}
}
