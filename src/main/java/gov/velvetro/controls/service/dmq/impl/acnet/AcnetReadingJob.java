/*
 * Turns each DRF2 request string into its own DAQ job, which reads the device through the client's
 * DaqUser and passes each reply, tagged with its request string, to the registered data callbacks.
 * The constructor builds every job, the first addDataCallback starts them and dispose stops them.
 * Both methods synchronize on the instance, so the started flag and the job list are never changed
 * by two threads at once.
 */
package gov.velvetro.controls.service.dmq.impl.acnet;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.drf2.DataCallback;
import gov.velvetro.controls.daq.drf2.DataCallbackFactory;
import gov.velvetro.controls.daq.drf2.DeviceFactory;
import gov.velvetro.controls.daq.drf2.EventFactory;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.impl.AbstractJob;
import gov.velvetro.controls.service.dmq.impl.DAQStatus;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Reads the requested devices through the client's DaqUser: one DAQ job per request, whose device
 * hands the scaled data to the DRF2 callback of the request. The jobs start with the first data
 * callback (the server's), so a one-time reading the DAE answers at once is not fired to no one.
 */
class AcnetReadingJob extends AbstractJob implements ReadingJob {

    private static final Logger log = Logger.getLogger(AcnetReadingJob.class.getName());

    /**
     * One job per request, in the set's iteration order; filled only by the constructor.
     */
    private final List<DaqJob> jobs = new ArrayList<DaqJob>();
    /**
     * Set even when starting fails, so later callbacks never try to start the jobs again.
     */
    private boolean started;

    AcnetReadingJob(Set<String> requests, DaqUser user) throws JobException {
        super(requests);
        try {
            for (final String r : requests) {
                // A request that parses to some other DataRequest kind throws ClassCastException
                // here, which the catch below turns into a JobException.
                final DiscreteRequest dr = (DiscreteRequest)DataRequest.parse(r);
                final DaqDataCallback cb = DataCallbackFactory.createDataCallback(dr, new DataCallback() {
                    public void dataChanged(DAQData.Reply reply) {
                        // Each iteration captures its own r, so a reply is reported under the
                        // request that produced it.
                        fireDataChanged(r, reply);
                    }
                });
                final AcceleratorDevicesItem item = new AcceleratorDevicesItem();
                item.addDevice(DeviceFactory.createReadingDevice(dr, cb));
                // Each job gets its own item holding one device, plus an event built from the
                // event part of the request.
                final DaqJob job = new DaqJob(new AcceleratorSource(), new MonitorChangeDisposition(false), item,
                    EventFactory.createEvent(dr.getEvent()), user, null);
                jobs.add(job);
            }
        } catch (Exception e) {
            // Releases the jobs built for the requests before the one that failed, so a failed
            // construction leaves nothing behind.
            dispose();
            throw new JobException(72, -98, "Invalid request " + requests + ": " + e);
        }
        log.info("Created " + this);
    }

    @Override
    public synchronized void addDataCallback(gov.velvetro.controls.service.dmq.DataCallback callback) {
        // The callback is registered before any job starts, so data the DAE returns at once
        // already has somewhere to go.
        super.addDataCallback(callback);
        if (started)
            return;
        started = true;
        try {
            // If one start throws, later jobs in the list stay unstarted while earlier ones keep
            // running; the error status, with a null request, goes only to the callback being
            // added.
            for (DaqJob job : jobs)
                job.start();
        } catch (Exception e) {
            callback.dataChanged(null, DAQStatus.create(-95, "Cannot start " + this + ": " + e));
        }
    }

    @Override
    public synchronized void dispose() {
        // Makes a second dispose a no-op, such as one after a failed constructor has already
        // disposed.
        if (isDisposed())
            return;
        super.dispose();
        for (DaqJob job : jobs) {
            // Each stop has its own try, so one failure does not leave the remaining jobs running.
            try {
                job.stop();
            } catch (Exception e) {
                log.throwing(AcnetReadingJob.class.getName(), "dispose", e);
            }
        }
        log.info("Disposed " + this);
    }

    @Override
    public String toString() {
        return "AcnetReadingJob[request=" + dataRequest + "]";
    }
}
