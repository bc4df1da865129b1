/*
 * Named chart data set whose string form is just its name.
 */
package gov.velvetro.controls.applications.D44;

import cern.jdve.data.DefaultDataSet;

class DataLoggerItem
  extends DefaultDataSet
{
  
  DataLoggerItem(String name)
  {
    super(name);
  }
  
  
  @Override
  public String toString()
  {
    return getName();
  }
  
}
