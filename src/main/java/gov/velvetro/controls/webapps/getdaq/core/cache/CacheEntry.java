package gov.velvetro.controls.webapps.getdaq.core.cache;

import gov.velvetro.controls.daq.drf2.DPMHandler;
import gov.velvetro.controls.service.dpm.DPMList;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.webapps.getdaq.core.DeviceEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One acquisition of the cache: a DPM list that reads the devices of one request and keeps each
 * device's latest reply in its DeviceEntity. The entry remembers when it started and when it was
 * last asked for, so the cache manager can stop entries nobody asks for any more.
 */
public class CacheEntry {

    private final List<DeviceEntity> devices = new ArrayList<DeviceEntity>();
    private final DPMList list;
    private final long startTime;
    private volatile long lastAccessTime;

    CacheEntry(List<DiscreteRequest> requests, DPMList list) {
        this.list = list;
        this.startTime = System.currentTimeMillis();
        this.lastAccessTime = startTime;

        DPMHandler handler = new DPMHandler(requests.size());
        for (int refId = 0; refId < requests.size(); refId++) {
            DeviceEntity device = new DeviceEntity(requests.get(refId));
            devices.add(device);
            handler.addDelegate(refId, device.getCallback());
            list.addRequest(refId, device.getDevice().toString());
        }
        list.start(handler);
    }

    void touch() {
        lastAccessTime = System.currentTimeMillis();
    }

    void stop() {
        list.stop();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public List<DeviceEntity> getDevices() {
        return Collections.unmodifiableList(devices);
    }

    /**
     * The latest reply of each device, in request order.
     */
    List<DAQData.Reply> getReplies() {
        List<DAQData.Reply> replies = new ArrayList<DAQData.Reply>(devices.size());
        for (DeviceEntity device : devices)
            replies.add(device.getReply());
        return replies;
    }

    /**
     * True while some device has no reply but the pending placeholder it started with.
     */
    boolean isPending() {
        for (DeviceEntity device : devices)
            if (isPendingReply(device.getReply()))
                return true;
        return false;
    }

    static boolean isPendingReply(DAQData.Reply reply) {
        if (!(reply instanceof DAQData.Reply.ErrorSample))
            return false;
        DAQData.Reply.ErrorSample sample = (DAQData.Reply.ErrorSample) reply;
        return sample.facilityCode == 72 && sample.errorNumber == 1 && "pending".equals(sample.message);
    }
}
