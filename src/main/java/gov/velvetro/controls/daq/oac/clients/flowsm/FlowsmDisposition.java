/*
 * Records each reading the DAQ job delivers in a table keyed by the trimmed, upper-case device
 * name. A read error stores ERROR_READING in place of a value, so Flowsm can tell an error apart
 * from a device that has not reported yet.
 */
package gov.velvetro.controls.daq.oac.clients.flowsm;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

public class FlowsmDisposition extends MonitorChangeDisposition implements Serializable {
    private static final long serialVersionUID = 1;

    public FlowsmDisposition() {
        super();
    }

    @Override
    public void reading(WhatDaq device, int element, int error, Date date, CollectionContext context, double value) {
        if (error == 0) {
            pt("------- put " + device.getDeviceName().toUpperCase().trim());
            // The upper-case, trimmed key matches the names listed in FlowsmConstant.input.
            inputReadingTable.put(device.getDeviceName().toUpperCase().trim(), new Double(value));
        }
        else {
            pt("reading error......" + device.getDeviceName());
            inputReadingTable.put(device.getDeviceName().toUpperCase().trim(), new Double(ERROR_READING));
        }
    }

    /**
     * Because the field is transient, it is not serialized with the disposition.
     */
    public transient Hashtable<String, Double> inputReadingTable = new Hashtable<String, Double>();

    public static void pt(String p) {
        if (classBugs) {
            System.out.println(p);
        }
    }

    public static boolean classBugs = false;

    public static void setClassBugs(boolean isOn) {
        classBugs = isOn;
    }

    /**
     * Flowsm.setValue tests against the literal -1000.0, so the two values must stay equal.
     */
    public static int ERROR_READING = -1000;

}
