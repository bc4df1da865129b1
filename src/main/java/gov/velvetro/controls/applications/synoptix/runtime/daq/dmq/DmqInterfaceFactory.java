/*
 * Builds DmqInterface objects that all share one DAQ client, which gets default credential
 * handling at construction, and one single-threaded scheduler. shutOff stops the scheduler's
 * queued tasks, such as pending setting acknowledgement checks, and then disposes the shared
 * client.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dmq;

import gov.velvetro.controls.applications.syndi.runtime.daq.DaqInterfaceFactory;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

public class DmqInterfaceFactory extends DaqInterfaceFactory {

  private static final Logger log = Logger.getLogger(DmqInterfaceFactory.class.getName());

  /**
   * One thread runs every scheduled acknowledgement check for all interfaces this factory creates.
   */
  private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();

  private final DaqClient client = new DaqClient();

  public DmqInterfaceFactory() {
    client.setCredentialHandler(new DefaultCredentialHandler());
    log.info("Created " + this);
  }

  @Override
  public DmqInterface createDaqInterface() throws Exception {
    return new DmqInterface(client, exec);
  }

  @Override
  protected void shutOff() {
    exec.shutdownNow();
    client.dispose();
    log.info("Shut off " + this);
  }
}
