/*
 * Pairs an accelerator device item with its own data-acquisition callbacks, so one object can both
 * name the device to acquire and receive its results. Each callback writes a line to standard
 * output. Readings and settings print the device, the error code in hex and, when a scaling object
 * exists, the value and its label. Alarm and status callbacks print only the device name.
 * Readings, settings and setting completions with error -5104 return before printing anything.
 */
package gov.velvetro.controls.daq.items.examples;

import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;

public class AcceleratorDeviceWithCallback extends AcceleratorDevice implements Serializable, GenericCallback {
    /**
    * Version UID
    */
    private static final long serialVersionUID = 1L;
    
    /**
     * Both constructors only forward to AcceleratorDevice, one selecting the device by numeric id
     * and the other by name; this class keeps no state of its own.
     */
    public AcceleratorDeviceWithCallback(int id, int attrib, int reqInt , int dataSize) {
        super(id, attrib, reqInt , dataSize);
    }

    public AcceleratorDeviceWithCallback(String name, int attrib, int reqInt, int dataSize) {
        super(name, attrib, reqInt, dataSize);
    }

    /*
    * GenericCallback interface
    */

    @Override
    public void reading(WhatDaq whatDaq, int status, int err, Date timestamp, CollectionContext whatCC, double value) {
        // error -5104 is silently ignored
        if (err != 0)
            if (err == -5104)
                return;
        // With a scaling object the value and its label are printed; if getLabel throws, the
        // exception is caught and printed instead, so a bad label does not escape the callback.
        // Without scaling the value is left out. toHexString shows a negative err in two's
        // complement, for example -1 prints as ffffffff.
        if (whatDaq.getScaling() != null) {
            try {
                System.out.println("AcceleratorDeviceWithCallback reading " + whatDaq.getDeviceIndex() + " " + whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(err) + " " + value + " " + whatDaq.getScaling().getLabel());
            }
            catch (Exception e) {
                System.out.println("AcceleratorDeviceWithCallback.reading: pdb.getLabel failed: " + e);
            }
        }
        else
            System.out.println("AcceleratorDeviceWithCallback reading " + whatDaq.getDeviceIndex() + " " + whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(err));
        // Runs for any non-zero error, whichever branch printed above, adding the item's own text
        // and its default length.
        if (err != 0)
            System.out.println(whatDaq + " " + whatDaq.getDefaultLength());
    }

    @Override
    public void analogAlarm(WhatDaq whatDaq, int status, int err, Date timestamp, CollectionContext whatCC, Object analogAlarmData) {
            System.out.println("AcceleratorDeviceWithCallback analogAlarm " + whatDaq.getDeviceName());
    }

    @Override
    public void digitalAlarm(WhatDaq whatDaq, int status, int err, Date timestamp, CollectionContext whatCC, Object digitalAlarmData) {
                    System.out.println("AcceleratorDeviceWithCallback digitalAlarm " + whatDaq.getDeviceName());
    }

    @Override
    public void digitalStatus(WhatDaq whatDaq, int status, int err, Date timestamp, CollectionContext whatCC, Object digitalStatusData) {
        System.out.println("AcceleratorDeviceWithCallback digitalStatus " + whatDaq.getDeviceName());
    }

    @Override
    public void setting(WhatDaq whatDaq, int status, int err, Date timestamp, CollectionContext whatCC, double value) {
        // Same filter as reading: only -5104 is dropped, and any other non-zero error still
        // prints.
        if (err != 0)
            if (err == -5104)
                return;
        if (whatDaq.getScaling() != null) {
            try {
                System.out.println("AcceleratorDeviceWithCallback setting " + whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(err) + " " + value + " " + whatDaq.getScaling().getLabel());
            }
            catch (Exception e) {
                System.out.println("AcceleratorDeviceWithCallback.setting: pdb.getLabel failed: " + e);
            }
        }
        else
            System.out.println("AcceleratorDeviceWithCallback setting " + whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(err));
   }

    @Override
    public void settingComplete(WhatDaq whatDaq, int status, int err, Date timestamp, CollectionContext whatCC) {
        if (err != 0)
            if (err == -5104)
                return;
        System.out.println("AcceleratorDeviceWithCallback setting " + whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(err));
    }

    @Override
    public void ping() {
    }
}
