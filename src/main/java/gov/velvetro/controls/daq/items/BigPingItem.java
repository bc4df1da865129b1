/*
 * Turns the front-end list from DAEStatus.getBigPing into an acquisition request. Each entry
 * becomes an AcceleratorDevice built from its device and property indices. The devices are
 * collected in a temporary AcceleratorDevicesItem, whose whatDaqs produces the result.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class BigPingItem extends DaqDataItem implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Constructor for BigPingItem.
     */
    public BigPingItem() {
        super(18);
    }
    
    public String toString() {
        return "BigPingItem ";
    }

    public Vector<Serializable> whatDaqs(int replyNodeAddress, ReceiveData reply, DataSchedulerInterface dsi) {
        System.out.println("BigPing whatDaqs");
        // Get all monitored FrontEnds and generate list of AcceleratorDevices
        AcceleratorDevicesItem tmpADI = new AcceleratorDevicesItem();
        List<FrontEndStatus> list = DAEStatus.getBigPing();

        for (FrontEndStatus feStatus : list) {
            // A zero index is only logged, and the device is still added with that index.
            if (feStatus.getDeviceIndex() == 0 || feStatus.getPropertyIndex() == 0) {
                System.out.println("BigPingItem, no device for " + feStatus);
            }
            tmpADI.addDevice(new AcceleratorDevice(feStatus.getDeviceIndex(), feStatus.getPropertyIndex(), 0, 0));
        }

        // replyNodeAddress, reply and dsi are passed through unchanged.
        return tmpADI.whatDaqs(replyNodeAddress, reply, dsi);
    }
}
