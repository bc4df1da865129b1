/*
 * Receives raw monitor data through the MonitorChangeDisposition callback and hands each delivery
 * to every registered listener, in the order the listeners were added. A listener added twice is
 * called twice.
 */
package gov.velvetro.controls.tools.BeamLossMonitors;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class BeamLossMonitorsRawDataDisposition extends MonitorChangeDisposition implements Serializable {
  private static final long serialVersionUID = 1L;
  private ArrayList<BeamLossMonitorsRawDataListener> beamLossMonitorsRawDataListeners = new ArrayList<BeamLossMonitorsRawDataListener>();

  public BeamLossMonitorsRawDataDisposition() {
    super(10, false);
  }

  public void addBeamLossMonitorsRawDataListener(BeamLossMonitorsRawDataListener l) {
    beamLossMonitorsRawDataListeners.add(l);
  }

  public void removeBeamLossMonitorsRawDataListener(BeamLossMonitorsRawDataListener l) {
    // ArrayList.remove drops only the first entry equal to the argument.
    beamLossMonitorsRawDataListeners.remove(l);
  }
 
  @Override
  public void receiveData(WhatDaq whatDaq, int unit, int devId, int channel,
                          byte[] data, Date stamp,
                          CollectionContext cx, boolean broadcast) {
    
    whatDaq.getScaling(); 

    // Each listener gets the raw byte array as delivered, but the unit argument is replaced by 0,
    // and channel and broadcast are not passed on.
    for(BeamLossMonitorsRawDataListener listener : beamLossMonitorsRawDataListeners) 
       listener.handleBeamLossMonitorRawData(whatDaq, 0, devId, stamp, cx, data);
     
  }
}
