/*
 * Pairs a DiscreteRequest with the DataCallback that receives its data and with the latest Reply
 * that was delivered. Identity is the request alone, so equals and hashCode ignore the callback
 * and the reply.
 */
package gov.velvetro.controls.webapps.getdaq.core;

import gov.velvetro.controls.daq.drf2.DataCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.daqdata.DAQDataXMLTransform;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;

/**
 * Wraps a DiscreteRequest reference together with a DataCallback and Reply cache.
 */
public final class DeviceEntity {

    private final DiscreteRequest device;
    private final DataCallback callback;
    /**
     * Volatile so that callers of getReply see the latest reply without locking. With the first
     * constructor it starts as a pending status. With the second it starts null, and only a
     * DeviceCallback of this entity replaces it.
     */
    private volatile DAQData.Reply reply;

    public DeviceEntity(DiscreteRequest device) {
        this.device = device;
        this.callback = new DeviceCallback();
        this.reply = DAQDataXMLTransform.createPendingStatus();
    }

    public DeviceEntity(DiscreteRequest device, DataCallback callback) {
        this.device = device;
        this.callback = callback;
        this.reply = null;
    }

    public boolean equals(Object object) {
        if (object instanceof DeviceEntity)
            return device.equals(((DeviceEntity)object).device);
        else
            return false;
    }

    public int hashCode() {
        return device.hashCode();
    }

    public String toString() {
        return device.toString();
    }

    public DiscreteRequest getDevice() {
        return device;
    }

    public DataCallback getCallback() {
        return callback;
    }

    public DAQData.Reply getReply() {
        return reply;
    }

    protected class DeviceCallback implements DataCallback {

        public DeviceCallback() { }

        /**
         * Each delivery overwrites the stored reply, so only the newest one is kept.
         */
        public void dataChanged(DAQData.Reply reply) {
            synchronized (DeviceEntity.this.reply) {
                DeviceEntity.this.reply = reply;
            }
        }
    }
}
