/*
 * Standalone harness that polls one device request at a fixed period and prints warnings about
 * irregular delivery. Each delivery is parsed into IrmData, the gap since the previous delivery is
 * checked against the period, and a running pulse counter is compared with each packet's counter
 * to report pulses missed between packets.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets.miniboone;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.QueuedRawDataEngineDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public class Test
extends QueuedRawDataEngineDisposition
{
    private static final long serialVersionUID = 1L;

    String deviceRequest;
    long period;

    transient DaqUser daqUser;
    transient DaqJob daqJob;
    
    IrmData prev = null;
    long missedPulseCount = 0;
    long receivedPulseCount = 0;
    long totalPulseCount = 0;
    long callbackCount = 0;

    Date startTime;
    Date prevTimestamp = null;

    long pulseCounter;

    public static void main(String[] args) {
        // Polls this request every 2500 ms.
        new Test("E:MBHRNB{0:963}", 2500);
    }
        
    public Test(String deviceRequest, long period) {
        super(false);

        this.deviceRequest = deviceRequest;
        this.period = period;
        daqUser = DaqUser.get("MiniBooNE_Test", "DUE34");

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        item.addDevice(new AcceleratorDevice(deviceRequest));
        // DeltaTimeEvent drives deliveries at the given period in milliseconds.
        daqJob = new DaqJob(new AcceleratorSource(), this, item, new DeltaTimeEvent(period),
            daqUser,
            new DaqJobControl(null, null, null, true)
            );
        
        try {
            startTime = new Date();
            daqJob.start();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void queuedRawDataDelivery(WhatDaq whatDaq, int error, 
        byte[] data, java.util.Date timestamp,
        CollectionContext context, boolean isChanged)
    {
        IrmData current = new IrmData(data, timestamp);
        ++callbackCount;

        // With period 2500 a gap above 3750 ms or below 1250 ms is printed; the first delivery has
        // no previous timestamp and is skipped.
        if (prevTimestamp != null) {
            long timeDelta = timestamp.getTime() - prevTimestamp.getTime();
            if (timeDelta > (period * 3/2)) {
                System.out.println("TEST:: Callback time delta "+(timeDelta)+" ms"+new Date());
            }
            if (timeDelta < (period / 2)) {
                System.out.println("TEST:: Callback time delta "+(timeDelta)+" ms"+new Date());
            }
        }

        // The first packet only seeds the counter; later packets with data are compared against
        // the expected value and resynchronize on a mismatch.
        if (prev == null) {
            pulseCounter = current.pulseCounter;
        } else {
            if (current.pulseCount > 0) { // there is data here
                if (pulseCounter != current.pulseCounter) {
                    System.out.println("TEST:: received ctr "+current.pulseCounter+" counter "+pulseCounter);
                    System.out.println("TEST:: Missed "+(current.pulseCounter-pulseCounter)+" pulses "+" Callback count "+callbackCount);
                    pulseCounter = current.pulseCounter;
                }
            }
        }
        // The next expected counter is this packet's counter plus its pulse count: counter 100
        // with 5 pulses expects 105, so a later packet at 108 prints Missed 3.
        pulseCounter += current.pulseCount;

        // Prints a progress line on every tenth callback.
        if ((callbackCount % 10) == 0) {
            System.out.println("TEST:: Callback count "+callbackCount);
        }

        prev = current;
        prevTimestamp = timestamp;
    }
}
