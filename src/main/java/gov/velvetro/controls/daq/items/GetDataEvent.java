/*
 * Lets implementers hand out their DataEvent through one method.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.events.DataEvent;

public interface GetDataEvent
  {
    DataEvent getDataEvent();
  }
