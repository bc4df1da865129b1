/*
 * Runs a job's requests through an AcceleratorPool: start turns each map entry into a DPMWhatDaq,
 * sends its device info, queues those with an event, and then processes the pool once, while stop
 * cancels the pool's requests.
 */
package gov.velvetro.controls.servers.dpm;

import gov.velvetro.controls.servers.dpm.pools.AcceleratorPool;
import gov.velvetro.controls.service.acnet.AcnetStatusException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

class AcceleratorJob extends Job {

  private final AcceleratorPool pool = new AcceleratorPool();

  /**
   * Creates a new instance of the {@code AcceleratorJob} object.
   *
   * @param list the request list of the job.
   */
  AcceleratorJob(final DPMList list) {
    super(list);
  }

  @Override
  void start(final Map<Long,DPMRequest> requestMap) throws InterruptedException, IOException, AcnetStatusException {
    long   requestId;

    Iterator<Map.Entry<Long,DPMRequest>> iter = requestMap.entrySet().iterator();

    while( iter.hasNext() ) {
      Map.Entry<Long,DPMRequest> entry = iter.next();

      requestId = entry.getKey();

      try {
        final DPMWhatDaq daq = DPMWhatDaq(requestId, entry.getValue());

        list.sendDeviceInfo(daq);

        if( daq.hasEvent() ) {
          daq.setReceiveData(new ReceiveDataCallback(list, daq));
          pool.addRequest(daq);
        }

        // Non-repetitive requests are removed from the caller's map here, so only repetitive ones
        // remain in it.
        if( !daq.getEvent().isRepetitive() ) iter.remove();
      } catch( AcnetStatusException ex ) {
        // The status is reported for that request and the loop moves on; a failed entry is never
        // removed from the map.
        list.sendStatus(requestId, ex.status, now());
      } catch( Exception ex ) {
        DPMServer.logger.log(Level.WARNING, "exception during start", ex);
      }

    }

    pool.processRequests();
  }

  @Override
  void stop() { pool.cancelRequests(); }
}
