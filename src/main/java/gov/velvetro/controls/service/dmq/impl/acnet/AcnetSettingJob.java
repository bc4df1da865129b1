/*
 * Sets devices for a set of request strings through one DAQ job. The constructor parses each
 * request and turns a reading request into a setting request. It builds a setting device whose
 * callback reports under the caller's original string, and adds one setter per request. It then
 * starts one job over the collected item. setData stages one request's value in its setter and
 * drives the item's settings while that setter alone is marked ready. dispose stops the job once.
 */
package gov.velvetro.controls.service.dmq.impl.acnet;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.drf2.DataCallback;
import gov.velvetro.controls.daq.drf2.DataCallbackFactory;
import gov.velvetro.controls.daq.drf2.DataSetter;
import gov.velvetro.controls.daq.drf2.DeviceFactory;
import gov.velvetro.controls.daq.drf2.SetterFactory;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.impl.AbstractJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Property;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Sets the requested devices through the client's DaqUser: one knob-setting DAQ job of all the
 * requests, whose devices hand the completion status of each setting (0 when the DAE took it) to
 * the DRF2 callback of the request. A request of the reading property sets the device's setting
 * property.
 */
class AcnetSettingJob extends AbstractJob implements SettingJob {

    private static final Logger log = Logger.getLogger(AcnetSettingJob.class.getName());

    /**
     * Keyed by the request string exactly as the client gave it, which is the key setData must be
     * called with.
     */
    private final Map<String, DataSetter> setters = new HashMap<String, DataSetter>();
    private final AcceleratorDevicesItem item = new AcceleratorDevicesItem();
    private final DaqJob job;

    AcnetSettingJob(Set<String> requests, DaqUser user) throws JobException {
        super(requests);
        try {
            for (final String r : requests) {
                // A request that does not parse to a DiscreteRequest throws here, and the
                // exception becomes the -98 JobException below.
                DiscreteRequest dr = (DiscreteRequest)DataRequest.parse(r);
                if (dr.getProperty() == Property.READING)
                    dr = new DiscreteRequest(dr.getDevice(), Property.SETTING, dr.getRange(), dr.getField(), dr.getEvent());
                final AcceleratorDevice device = DeviceFactory.createSettingDevice(dr,
                    DataCallbackFactory.createDataCallback(dr, new DataCallback() {
                        public void dataChanged(DAQData.Reply reply) {
                            // Reports under r, not the rewritten setting request, so listeners see
                            // the key they subscribed with.
                            fireDataChanged(r, reply);
                        }
                    }));
                item.addDevice(device);
                setters.put(r, SetterFactory.createSetter(dr, device));
            }
            // Built only after the loop, so the one job covers every device added to item.
            job = new DaqJob(new UserSettingSource(), new AcceleratorDisposition(), item, new KnobSettingEvent(), user, null);
            job.start();
        } catch (Exception e) {
            // Any failure, whether parsing, device creation or job start, rejects the whole set at
            // once.
            throw new JobException(72, -98, "Invalid request " + requests + ": " + e);
        }
        log.info("Created " + this);
    }

    /**
     * The client enables its settings itself; the DAE decides on each setting.
     */
    @Override
    public boolean isSettingEnabled() {
        return true;
    }

    @Override
    public synchronized void setData(String request, DAQData.Reply data) throws JobException {
        // An unknown request gives a null setter, so the call below throws and the caller gets the
        // -95 JobException.
        final DataSetter setter = setters.get(request);
        try {
            setter.setData(data);
            // The ready flag is raised only around processSettings and lowered in finally, so a
            // failed attempt does not leave this setter ready for a later call. The method is
            // synchronized, so two calls cannot interleave their flags.
            setter.settingReady(true);
            try {
                item.processSettings();
            } finally {
                setter.settingReady(false);
            }
        } catch (Exception e) {
            throw new JobException(72, -95, "Cannot set " + request + ": " + e.getMessage());
        }
    }

    @Override
    public synchronized void dispose() {
        // A repeated call returns here, so the job is stopped once.
        if (isDisposed())
            return;
        super.dispose();
        try {
            job.stop();
        } catch (Exception e) {
            // A failed stop is only logged, and the job still counts as disposed.
            log.throwing(AcnetSettingJob.class.getName(), "dispose", e);
        }
        log.info("Disposed " + this);
    }

    @Override
    public String toString() {
        return "AcnetSettingJob[request=" + dataRequest + "]";
    }
}
