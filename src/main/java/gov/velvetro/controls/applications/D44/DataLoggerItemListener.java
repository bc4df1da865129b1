/*
 * Callbacks taking the data set that was added, removed or updated.
 */
package gov.velvetro.controls.applications.D44;

import cern.jdve.data.DefaultDataSet;

public interface DataLoggerItemListener
{
  
  void itemAdded(DefaultDataSet item);
  
  
  void itemRemoved(DefaultDataSet item);
  
  
  void itemUpdated(DefaultDataSet item);
  
}
