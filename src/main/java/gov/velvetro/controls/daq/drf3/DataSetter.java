/*
 * Contract for sending a reply to a device, with a readiness flag.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.service.proto.DAQData;

public interface DataSetter {
  boolean settingReady();

  boolean settingReady(boolean flag);

  void setData(DAQData.Reply data) throws Exception;
}
