/*
 * Callback contract for receiving one beam loss monitor's raw bytes, with its acquisition item,
 * device id, timestamp and collection context.
 */
package gov.velvetro.controls.tools.BeamLossMonitors;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface BeamLossMonitorsRawDataListener {
  public void handleBeamLossMonitorRawData(WhatDaq whatDaq, int unit,int devId,
                                                                               java.util.Date stamp, CollectionContext cx, byte[] data);
}
