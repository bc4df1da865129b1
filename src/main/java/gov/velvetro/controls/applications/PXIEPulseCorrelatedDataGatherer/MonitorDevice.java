package gov.velvetro.controls.applications.PXIEPulseCorrelatedDataGatherer;

/**
 * This class defines a device to monitor during data gathering.
 */
class MonitorDevice {
  /**
   * Device name with the min and max limits shown for it in MonitorJTable; device must not be
   * null.
   */
  String device;
  double min;
  double max;

  MonitorDevice (String device, double min, double max){
    this.device = new String(device);
    this.min = min;
    this.max = max;
  }

} // end MonitorDevice class
