/*
 * Sets up a job thread that sends a single setting, taken once and immediately from user settings,
 * to the Mirror model disposition. Each constructor fills the parent's fields directly, because
 * the overridden setSource and setEvent refuse any change and setDisposition accepts only
 * accelerator, test or model dispositions. run prints the four job parts and then hands over to
 * the parent's run.
 */
package gov.velvetro.controls.daq.tools;

import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.ModelDisposition;
import gov.velvetro.controls.daq.datasource.TestDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompSetDeviceItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.util.AcnetException;

/**
 * Util class to setting one device
 * 
 */
public class SetOneDeviceJobThread extends JobThread {

    public SetOneDeviceJobThread(DaqDataItem item) {

        super();

        super.item = item;
        super.when = new OnceImmediateEvent();
        super.to = new ModelDisposition("Mirror");
        super.from = new UserSettingSource();
    }

    public SetOneDeviceJobThread(CompSetDeviceItem item, double d) {

        super();

        // The setting value is stored on the given item itself before the job is built.
        super.item = item;
        ((CompSetDeviceItem) super.item).setting(d);

        super.when = new OnceImmediateEvent();
        super.to = new ModelDisposition("Mirror");
        super.from = new UserSettingSource();
    }
    
    public SetOneDeviceJobThread(AcceleratorDevice device) {

        super();

        // A device with a property index other than 13 is replaced by a new one with the same name
        // and device index, index 13 and a setting of 0.0; a device already at 13 is added
        // unchanged, keeping its own setting.
        if (device.getPropertyIndex() != 13) {
            device = new AcceleratorDevice(new DeviceNameIndex(device.getName(), device.getDeviceIndex()),
                    13, 0, 0);
            try {
                device.setting(new SettingHolder(new Double(0.)));
            } catch (AcnetException e) {
                // A failed setting is only printed, and the new device is still added.
                pln("setOneDeviceJobThread: exception in AcceleratorDevice constructor:\n\t" + e);
            }
        }

        super.item = new AcceleratorDevicesItem();
        ((AcceleratorDevicesItem) super.item).addDevice(device);

        super.when = new OnceImmediateEvent();
        super.to = new ModelDisposition("Mirror");
        super.from = new UserSettingSource();
    }

    public SetOneDeviceJobThread(String name, double value) {

        super();

        // The named device gets property index 13 and the given value as its setting.
        AcceleratorDevice device = new AcceleratorDevice(name, 13, 0, 0,
                new SettingHolder(new Double(value)));

        super.item = new AcceleratorDevicesItem();
        ((AcceleratorDevicesItem) super.item).addDevice(device);

        super.when = new OnceImmediateEvent();
        super.to = new ModelDisposition("Mirror");
        super.from = new UserSettingSource();
    }

    public SetOneDeviceJobThread(String name, AnalogAlarmScaling scaling) {
        super();

        // Unlike the other constructors, this one uses property index 1 and carries alarm scaling
        // instead of a setting value.
        AcceleratorDevice device = new AcceleratorDevice(name, 1, 0, 0,
            scaling);

        super.item = new AcceleratorDevicesItem();
        ((AcceleratorDevicesItem) super.item).addDevice(device);

        super.when = new OnceImmediateEvent();
        super.to = new ModelDisposition("Mirror");
        super.from = new UserSettingSource();
	pln("I am here!");
    }
    

    /**
     * clean interface - user settings source
     * 
     */
    public void setSource(DataSource s) {
        pln("SetOneDeviceJobThread: changing DataSource is not allowed");
    }

    /**
     * clean interface - once and done only
     * 
     */
    public void setEvent(DataEvent s) {
        pln("SetOneDeviceJobThread: changing DataEvent  is not allowed");
    }

    /**
     * clean interface - accelerator, test, model
     * 
     */
    public void setDisposition(DataSource s) {

        // A null argument fails both instanceof tests and then throws NullPointerException when
        // its class name is read.
        if (s instanceof AcceleratorDisposition || s instanceof ModelDisposition || s instanceof TestDisposition)
            super.setDisposition(s);
        else
            pln("SetOneDeviceJobThread: "
                    + "Disposition of the type "
                    + s.getClass().getName()
                    + " is not allowed here.\n"
                    + "\tAllowed are: AcceleratorDisposition, TestDisposition, ModelDisposition");
    }

    /**
     * prints the job components, then runs the job
     * 
     */
    public void run() {

        // Because every constructor sets a disposition and setDisposition never accepts null, the
        // parent's nothing to run branch is not reached.
        pln("item " + item);
        pln("source " + from);
        pln("disposition " + to);
        pln("event " + when);

        super.run();
    }
}
