/*
 * Reading job that streams device data from a DPM service to registered data callbacks. The
 * constructor parses every request and groups the devices by event into a text used only in log
 * messages. It then opens a DPM list, adds each request under its own index with a matching
 * ReadingCallback, starts the list, and raises the DAQ user's use count. dispose undoes this once:
 * it lowers the use count, clears and closes the list, and disposes the parent job.
 */
package gov.velvetro.controls.service.dmq.impl.dpm;

import gov.velvetro.controls.daq.drf2.DPMHandler;
import gov.velvetro.controls.service.acnet.AcnetConnection;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dpm.DPMList;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Event;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

class DPMReadingJob extends AbstractDPMJob implements ReadingJob {

    private static final Logger log = Logger.getLogger(DPMReadingJob.class.getName());
    /**
     * Shared by all instances; the first job constructed opens it.
     */
    private static AcnetConnection connection;

    private final SmartDaqUser daqUser;
    private final Set<String> accelRequests = new HashSet<String>();
    private final StringBuilder requestString;

    private DPMList dpmList;

    /**
     * Requests are parsed and checked in createJobs before any DPM list is opened, so a bad or
     * empty request fails without touching the use count.
     */
    DPMReadingJob(Set<String> requests, SmartDaqUser daqUser) throws JobException {
        super(requests);

        assert daqUser != null;

        this.daqUser = daqUser;
        if (connection == null) {
            connection = AcnetConnection.open();
        }

        requestString = createJobs(requests, daqUser);

        log.info("Created " + this + ":" + requestString);

        startJobs();
        daqUser.incrementUseCount();
    }

    private StringBuilder createJobs(Set<String> requests, SmartDaqUser daqUser) throws JobException {
        Map<Event,Set<String>> jobs = new HashMap<Event,Set<String>>();
        dpmList = null;

        for (String dr : requests) {
            DiscreteRequest r = parseRequest(dr);

            Event e = r.getEvent();

            Set<String> devices = jobs.get(e);
            if (devices == null) {
                devices = new HashSet<String>();
                jobs.put(e, devices);
            }

            devices.add(r.getDevice());
            accelRequests.add(dr);
        }

        // An empty request set is rejected here, before any DPM list is opened.
        if (accelRequests.isEmpty()) {
            throw new JobException(72, -98, "Empty request");
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Event,Set<String>> me : jobs.entrySet()) {
            Event e = me.getKey();
            Set<String> devices = me.getValue();

            sb.append("\n    ");
            sb.append(createJobInfo(devices, e));
        }
        return sb;
    }

    private String createJobInfo(Collection<String> devices, Event e) {
        StringBuilder sb = new StringBuilder();
        appendJobInfo(sb, devices, e);
        return sb.toString();
    }

    private void appendJobInfo(StringBuilder sb, Collection<String> devices, Event e) {
        sb.append('(');
        boolean first = true;
        for (String device : devices) {
            if (first) {
                first = false;
            } else {
                sb.append(',');
            }
            appendDeviceInfo(sb, device);
        }
        sb.append(')');

        sb.append('@');
        sb.append(e.toString());
    }

    private void appendDeviceInfo(StringBuilder sb, String device) {
        try {
            sb.append(device);
        } catch (Exception e) {
            log.throwing(getClass().getName(), "appendDeviceInfo", e);
            sb.append('?');
        }
    }

    private void startJobs() throws JobException {
        int createdJobs = startJobsImpl();
        if (createdJobs > 0) {
            log.fine("Started " + createdJobs + " DAQ reading job" + (createdJobs == 1 ? "" : "s"));
        }
    }

    private int startJobsImpl() throws JobException {
        try {
            // An IOException while opening is reported as a JobException with code -95 rather than
            // the -98 used for request errors.
            dpmList = DPMList.open("http://dpm-host.example:6802");
        } catch (IOException e1) {
            throw new JobException(72, -95, "DPM service not found");
        }
        DPMHandler handler = new DPMHandler(accelRequests.size());
        try {
            dpmList.addProperty("TASK", "DMQ-Read");
            dpmList.addProperty("USER", daqUser.getUser().getUserAccountName());
            dpmList.addProperty("DAQUSER", daqUser.getUser().getUserName());
        } catch (Exception e2) {
        }
        // The same index goes to the list and the handler, so each reply reaches the callback for
        // the request text it came from; the final index is the number of requests added.
        int i = 0;
        for (String dr : accelRequests) {
            ReadingCallback callback = new ReadingCallback(dr);
            dpmList.addRequest(i, dr);
            handler.addDelegate(i, callback);
            i++;
        }
        dpmList.start(handler);
        return i;
    }

    private void stopJobs() {
        int stoppedCount = stopJobsImpl();
        if (stoppedCount > 0) {
            log.fine("Stopped " + stoppedCount + " DAQ reading job" + (stoppedCount == 1 ? "" : "s"));
        }
    }

    private int stopJobsImpl() {
        dpmList.removeAllRequests();
        dpmList.close();
        // One is reported whatever the request count, so the log speaks of the single list.
        return 1;
    }

    public void addDataCallback(DataCallback callback) {
        if (callback == null) {
            throw new NullPointerException();
        }
        callbacks.add(callback);
    }

    /**
     * The isDisposed check makes repeat calls return early, so the use count is lowered only once
     * per job.
     */
    public synchronized void dispose() {
        if (isDisposed()) {
            return;
        }
        daqUser.decrementUseCount();
        stopJobs();
        super.dispose();

        log.info("Disposed " + this + requestString.toString());
    }

    public String toString() {
        try {
            return "DPMReadingJob@" + hashCode() + '['
                + "user=" + daqUser.getUser().getUserName()
                + ";host=" + daqUser.getUser().getUserNode()
                + ']';
        } catch (RemoteException e) {
            // If the user details fail remotely, only the identity hash part is returned.
            return "DPMReadingJob@" + hashCode();
        }
    }

    /**
     * Forwards each reply to the job's callbacks tagged with the request text it was created for.
     */
    private class ReadingCallback implements gov.velvetro.controls.daq.drf2.DataCallback {

        private final String dataRequest;

        ReadingCallback(String r) {
            dataRequest = r;
        }

        public void dataChanged(DAQData.Reply data) {
            fireDataChanged(dataRequest, data);
        }
    }
}
