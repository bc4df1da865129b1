package gov.velvetro.controls.daq.oac;

/**
 * ScannedAlarmCallback must be implemented by users who want to be
 * notified of scanned alarm updates.
 */
public interface ScannedAlarmCallback
{
  /**
   * Called with the data of a scanned alarm update.
   */
  void scannedAlarmUpdate(
        byte[] data,
        int count,
        int shared_mem_size,
        int shared_mem_oset,
        boolean update_shared_mem,
        boolean send_alarm,
        boolean is_reading);   

}
