/*
 * A searchable combo box that lists every data logger name in the order the logger iterator gives.
 * Its value is the chosen name wrapped in a String spec, and typed input is forced to upper case.
 * Setting a value is not supported, and the Object form returns false.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.util.Iterator;
import java.util.Vector;

/**
 * Picker component for the DLP <DataLoggerSource>.
 *
 */
public class DataLoggerNamePicker extends ComboBoxSearchPicker
                                  implements ObjectBuilderComponent
{
  private static final long serialVersionUID = 1L;
  
 
public DataLoggerNamePicker() 
{
	
  super();
  
  Vector    array1   = new Vector             (45,1);
  Iterator it       = DataLoggerSource.loggerNodesByName();
  String[] items    = null;
  
  while ( it.hasNext() )
  {
  	// Only the names are kept; the logger objects are dropped.
  	array1.addElement( ((DataLoggerSource)it.next()).getName() );
  }
  setItems(array1);
  // Ten rows show before the list scrolls.
  setMaximumRowCount( 10 );
  setForceUpperCase( true );
}// end DataLoggerNamePicker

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
    
    return new ObjectSpec("java.lang.String",(String)getSelectedItem());
  }
  catch ( Exception e )
  {
    System.out.println("DataLoggerSource DataLoggerNamePicker "+e);
    // Any failure, such as a selected item that is not a String, is printed and yields null.
    return null;
  }
}
}
