package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.acquire.SettingsStateException;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.CompoundSnapItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.ArrayData;
import gov.velvetro.controls.daq.items.fermidata.BasicStatusData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.SimpleData;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;

import java.rmi.RemoteException;

/**
 * Static facade over the DAQ layer. Reads, settings, snap and FTP requests all share the one
 * DaqUser held in user.
 */
public class DIO {

    /**
     * Filled lazily by checkDaqUser and never replaced afterwards, so every later call in this
     * class reuses the same DaqUser.
     */
    private static DaqUser user = null;

    /**
     * Every method that builds a job or touches user calls this first. A method that skipped it
     * would dereference a null user on the first call in the process.
     */
    private static void checkDaqUser() {

        // Nothing to do if a DaqUser has already been allocated

        if (user != null) {
            return;
	}

        // If DaqUser already allocated, use it.  Otherwise, construct one of them.

        if (ApplicationManager.getSharedInstance() != null &&
            ApplicationManager.getDaqUser() != null) {
            user = (DaqUser) ApplicationManager.getDaqUser();
        }

        // Reached only when no application DaqUser exists. The account name comes from the
        // user.name system property.
        if (user == null) {
            user = new DaqUser(System.getProperty("user.name"),"dse06");
	}
    }

    //---------------------------------------------------------------------------
    //
    //                             Single-Shot Reading Methods
    //
    //---------------------------------------------------------------------------

    public static AnalogData getDevice(String deviceName){
        return getDevice(deviceName, 12, new OnceImmediateEvent());
    }

    public static AnalogData getDevice(String deviceName, int property){
        // Only properties 12 and 13 are accepted; the error text names them READING and SETTING.
        // Status reads use 4 and control commands use 3, each through its own methods.
        if (property != 12 && property != 13) {
            throw new IllegalArgumentException ("DIO.getDevice property was " + property + "; must be READING or SETTING)");
	}
        return getDevice(deviceName, property, new OnceImmediateEvent());
    }

    public static AnalogData getDevice(String deviceName, DataEvent event){
        if (event.isRepetitive()) {
            throw new IllegalArgumentException ("DIO.getDevice: Event must not be repetitive");
	}
        return getDevice(deviceName, 12, event);
    }

    public static AnalogData getDevice(String deviceName, int property, DataEvent event){

        // The one-shot forms hand back a single value, so a repetitive event is refused.
        // Repetitive reads go through the FermiDataListener forms instead.
        if (event.isRepetitive()) {
            throw new IllegalArgumentException ("DIO.getDevice: Event must not be repetitive");
	}
        if (property != 12 && property != 13) {
            throw new IllegalArgumentException ("DIO.getDevice property was " + property + "; must be READING or SETTING)");
	}

        checkDaqUser();
        DIOReadingJob job = new DIOReadingJob(user, deviceName, property, event);
        return (AnalogData) job.getData();
    }

    //---------------------------------------------------------------------------
    //
    //                             Repetitive Reading Methods
    //
    //---------------------------------------------------------------------------

    public static DaqJob getDevice(String deviceName, int property, DataEvent event, FermiDataListener listener) {

        // In the listener form any event is accepted, repetitive or not, because data arrive
        // through the listener. The returned DaqJob is what stopJob needs to end the acquisition.
        if (property != 12 && property != 13) {
            throw new IllegalArgumentException ("DIO.getDevice property was " + property + "; must be READING or SETTING)");
        }
        checkDaqUser();
        DIOReadingJob job = new DIOReadingJob(user, deviceName, property, event, listener);
        return job.getJob();
    }

    //---------------------------------------------------------------------------
    //
    //                             Array Reading Methods
    //
    //---------------------------------------------------------------------------

    public static AnalogData getArrayDevice(String deviceName) {
        return getArrayDevice(deviceName, 12, 0, 0, new OnceImmediateEvent());
    }

    public static AnalogData getArrayDevice(String deviceName, int property, int count, int offset) {
        return getArrayDevice(deviceName, property, count, offset, new OnceImmediateEvent());
    }

    public static AnalogData getArrayDevice(String deviceName, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.getArrayDevice: Event must not be repetitive");
        }
        return getArrayDevice(deviceName, 12, 0, 0, event);
    }

    public static AnalogData getArrayDevice(String deviceName, int property, int count, int offset, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.getArrayDevice: Event must not be repetitive");
        }

        checkDaqUser();
        // The property goes to the job unchanged, without the 12/13 check that getDevice applies.
        // count and offset travel with the request; main passes pairs such as 4/4, 144/0 and 12/8.
        DIOReadingJob job = new DIOReadingJob(user, deviceName, property, count, offset, event);
        return (AnalogData) job.getData();
    }

    public static DaqJob getArrayDevice(String deviceName, int property, int count, int offset, DataEvent event, FermiDataListener listener) {

        if (property != 12 && property != 13) {
            throw new IllegalArgumentException ("DIO.getDevice property was " + property + "; must be READING or SETTING)");
	}
        checkDaqUser();
        // Same as the one-shot array read, but data go to the listener and the job is returned for
        // stopping.
        DIOReadingJob job = new DIOReadingJob(user, deviceName, property, count, offset, event, listener);
        return job.getJob();
    }

    //---------------------------------------------------------------------------
    //
    //                             BasicStatus Methods
    //
    //---------------------------------------------------------------------------

    /**
     * Reads a BasicStatusData object for the specified device. The device can be either a remote or
     * local device. Read is performed immediately with the read callback raised on return from this method.
     *
     * @param   deviceName      Device name to read.
     */
    public static BasicStatusData getBasicStatus(String deviceName) {
        // Status reads always use property 4; this form asks with count 0 and offset 0, taken
        // immediately.
        return getBasicStatus(deviceName, 0, 0, new OnceImmediateEvent());
    }

    /**
     * Reads a BasicStatusData object for the specified device. The device can be either a remote or
     * local device. Data is returned at the time specified by the event.
     *
     * @param   deviceName      Device name to read.
     * @param   event           Event specifying when data is returned (must not be repetitive.)
     */
    public static BasicStatusData getBasicStatus(String deviceName, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.getBasicStatus: Event must not be repetitive");
        }
        return getBasicStatus(deviceName, 0, 0, event);
    }

    /**
     * Returns a boolean indicating if the specified device is ON. Conveniently, this is a simplified way
     * to obtain the state of a device without having to retreive the underlying BasicStatus object. The device
     * can be either a remote or local device. Read is performed immediately with the read callback raised on return
     * from this method.
     *
     * @param   deviceName      Device name to read.
     */
    public static boolean isOn(String deviceName) {
        return isOn(deviceName, new OnceImmediateEvent());
    }

    /**
     * Returns a boolean indicating if the specified device is ON. Conveniently, this is a simplified way
     * to obtain the state of a device without having to retreive the underlying BasicStatus object. The device
     * can be either a remote or local device. Data is returned at the time specified by the event.
     *
     * @param   deviceName      Device name to read.
     * @param   event           Event specifying when data is returned (must not be repetitive.)
     */
    public static boolean isOn(String deviceName, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.isOn: Event must not be repetitive");
        }
        // An AcnetException from getStatus is printed and false returned. A false result therefore
        // means either "not on" or "could not be read".
        BasicStatusData data = getBasicStatus(deviceName, 0, 0, event);

        boolean isOn = false;
        try {
            if (data != null && data.getStatus().isOn()) {
                isOn = true;
            }
        }
        catch (AcnetException e) {
            System.out.println("DIO.isOn error for device: " + deviceName + ": " + e.getMessage());
        }
        return isOn;
    }

    /**
     * Returns an array of boolean indicating the ON status of a list of devices. The devices can be either
     * a remote or local device. Read is performed immediately with the read callback raised on return from this method.
     *
     * @param   deviceList      Device names to read.
     */
    public static boolean[] isOnList(String[] deviceList) {
        return isOnList(deviceList, new OnceImmediateEvent());
    }

    /**
     * Returns an array of boolean indicating the ON status of a list of devices. The devices can be either
     * a remote or local device. Read is performed when specified by the event.
     *
     * @param   deviceList      Device names to read.
     * @param   event           Event specifying when data is returned (must not be repetitive.)
     */
    public static boolean[] isOnList(String[] deviceList, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.isOnList: Event must not be repetitive");
        }

        // All devices go into one directed-list request with property 4 rather than one job each.
        // The results are read by index against deviceList, which lets the error message name
        // deviceList[k].
        SimpleData[] raw = getDirectedList(deviceList, 4, event);
        boolean[] data = new boolean[raw.length];

        for (int k=0; k<raw.length; k++) {
            // Starts false, so a device whose status cannot be read reports false. The loop
            // carries on, so one failing device does not affect the others.
            data[k] = false;
            try {
                if (!(raw[k] instanceof BasicStatusData)) { raw[k].getData(); continue; }
                BasicStatus status = ((BasicStatusData) raw[k]).getStatus();
                if (status.isOn())
                    data[k] = true;
            }
            catch (AcnetException e) {
                System.out.println("DIO.isOnList error for device " + deviceList[k] + " " + e.getMessage());
             }
        }
        return data;
    }

    /**
     * Returns a boolean indicating if the specified device is postive. Conveniently, this is a simplified way
     * to obtain the state of a device without having to retreive the underlying BasicStatus object. The device
     * can be either a remote or local device. Read is performed immediately with the read callback raised on
     * return from this method.
     *
     * @param   deviceName      Device name to read.
     */
    public static boolean isPositive(String deviceName) {
        return isPositive(deviceName, new OnceImmediateEvent());
    }

    /**
     * Returns a boolean indicating if the specified device is postive. Conveniently, this is a simplified way
     * to obtain the state of a device without having to retreive the underlying BasicStatus object. The device
     * can be either a remote or local device. Data is returned at the time specified by the event.
     *
     * @param   deviceName      Device name to read.
     * @param   event           Event specifying when data is returned (must not be repetitive.)
     */
    public static boolean isPositive(String deviceName, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.isPositive: Event must not be repetitive");
        }
        BasicStatusData data = getBasicStatus(deviceName, 0, 0, event);

        boolean isPositive = false;
        try {
            if (data != null && data.getStatus().isPositive()) {
                isPositive = true;
            }
        }
        catch (AcnetException e) {
            System.out.println("DIO.isPositive error for device: " + deviceName + ": " + e.getMessage());
        }
        return isPositive;
    }

    /**
     * Returns an array of boolean indicating the postive status of a list of devices. The devices can be either
     * a remote or local device. Read is performed immediately with the read callback raised on return from this method.
     *
     * @param   deviceList      Device names to read.
     */
    public static boolean[] isPositiveList(String[] deviceList) {
        return isPositiveList(deviceList, new OnceImmediateEvent());
    }

    /**
     * Returns an array of boolean indicating the postive status of a list of devices. The devices can be either
     * a remote or local device. Read is performed when specified by the event.
     *
     * @param   deviceList      Device names to read.
     * @param   event           Event specifying when data is returned (must not be repetitive.)
     */
    public static boolean[] isPositiveList(String[] deviceList, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.isPositiveList: Event must not be repetitive");
        }

        SimpleData[] raw = getDirectedList(deviceList, 4, event);
        boolean[] data = new boolean[raw.length];

        for (int k=0; k<raw.length; k++) {
            data[k] = false;
            try {
                if (!(raw[k] instanceof BasicStatusData)) { raw[k].getData(); continue; }
                BasicStatus status = ((BasicStatusData) raw[k]).getStatus();
                if (status.isPositive())
                    data[k] = true;
            }
            catch (AcnetException e) {
                System.out.println("DIO.isPositiveList error for device " + deviceList[k] + " " + e.getMessage());
             }
        }
        return data;
    }

    /**
     * Returns a boolean indicating if the specified device is ramping. Conveniently, this is a simplified way
     * to obtain the state of a device without having to retreive the underlying BasicStatus object. The device
     * can be either a remote or local device. Read is performed immediately with the read callback raised on
     * return from this method.
     *
     * @param   deviceName      Device name to read.
     */
    public static boolean isRamping(String deviceName) {
        return isRamping(deviceName, new OnceImmediateEvent());
    }

    /**
     * Returns a boolean indicating if the specified device is ramping. Conveniently, this is a simplified way
     * to obtain the state of a device without having to retreive the underlying BasicStatus object. The device
     * can be either a remote or local device. Data is returned at the time specified by the event.
     *
     * @param   deviceName      Device name to read.
     * @param   event           Event specifying when data is returned (must not be repetitive.)
     */
    public static boolean isRamping(String deviceName, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.isPositive: Event must not be repetitive");
        }
        BasicStatusData data = getBasicStatus(deviceName, 0, 0, event);

        boolean isRamping = false;
        try {
            if (data != null && data.getStatus().isRamp()) {
                isRamping = true;
            }
        }
        catch (AcnetException e) {
            System.out.println("DIO.isRamping error for device: " + deviceName + ": " + e.getMessage());
        }
        return isRamping;
    }

    /**
     * Returns an array of boolean indicating the ramping status of a list of devices. The devices can be either
     * a remote or local device. Read is performed immediately with the read callback raised on return from this method.
     *
     * @param   deviceList      Device names to read.
     */
    public static boolean[] isRampingList(String[] deviceList) {
        return isRampingList(deviceList, new OnceImmediateEvent());
    }

    /**
     * Returns an array of boolean indicating the ramping status of a list of devices. The devices can be either
     * a remote or local device. Read is performed when specified by the event.
     *
     * @param   deviceList      Device names to read.
     * @param   event           Event specifying when data is returned (must not be repetitive.)
     */
    public static boolean[] isRampingList(String[] deviceList, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.isRampingList: Event must not be repetitive");
        }

        SimpleData[] raw = getDirectedList(deviceList, 4, event);
        boolean[] data = new boolean[raw.length];

        for (int k=0; k<raw.length; k++) {
            data[k] = false;
            try {
                if (!(raw[k] instanceof BasicStatusData)) { raw[k].getData(); continue; }
                BasicStatus status = ((BasicStatusData) raw[k]).getStatus();
                if (status.isRamp())
                    data[k] = true;
            }
            catch (AcnetException e) {
                System.out.println("DIO.isRampingList error for device " + deviceList[k] + " " + e.getMessage());
            }
        }
        return data;
    }

    /**
     * Returns a boolean indicating if the specified device is ready. Conveniently, this is a simplified way
     * to obtain the state of a device without having to retreive the underlying BasicStatus object. The device
     * can be either a remote or local device. Read is performed immediately with the read callback raised on
     * return from this method.
     *
     * @param   deviceName      Device name to read.
     */
    public static boolean isReady(String deviceName) {
        return isReady(deviceName, new OnceImmediateEvent());
    }

    /**
     * Returns a boolean indicating if the specified device is ready. Conveniently, this is a simplified way
     * to obtain the state of a device without having to retreive the underlying BasicStatus object. The device
     * can be either a remote or local device. Data is returned at the time specified by the event.
     *
     * @param   deviceName      Device name to read.
     * @param   event           Event specifying when data is returned (must not be repetitive.)
     */
    public static boolean isReady(String deviceName, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.isReady: Event must not be repetitive");
        }
        BasicStatusData data = getBasicStatus(deviceName, 0, 0, event);

        boolean isReady = false;
        try {
            if (data != null && data.getStatus().isReady()) {
                isReady = true;
            }
        }
        catch (AcnetException e) {
            System.out.println("DIO.isReady error for device: " + deviceName + ": " + e.getMessage());
        }
        return isReady;
    }

    /**
     * Returns an array of boolean indicating the ready status of a list of devices. The devices can be either
     * a remote or local device. Read is performed immediately with the read callback raised on return from this method.
     *
     * @param   deviceList      Device names to read.
     */
    public static boolean[] isReadyList(String[] deviceList) {
        return isReadyList(deviceList, new OnceImmediateEvent());
    }

    /**
     * Returns an array of boolean indicating the ready status of a list of devices. The devices can be either
     * a remote or local device. Read is performed when specified by the event.
     *
     * @param   deviceList      Device names to read.
     * @param   event           Event specifying when data is returned (must not be repetitive.)
     */
    public static boolean[] isReadyList(String[] deviceList, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.isReadyList: Event must not be repetitive");
        }

        SimpleData[] raw = getDirectedList(deviceList, 4, event);
        boolean[] data = new boolean[raw.length];

        for (int k=0; k<raw.length; k++) {
            data[k] = false;
            try {
                if (!(raw[k] instanceof BasicStatusData)) { raw[k].getData(); continue; }
                BasicStatus status = ((BasicStatusData) raw[k]).getStatus();
                if (status.isReady())
                    data[k] = true;
            }
            catch (AcnetException e) {
                System.out.println("DIO.isReadyList error for device " + deviceList[k] + " " + e.getMessage());
             }
        }
        return data;
    }

    /**
     * Returns a boolean indicating if the specified device is remote. Conveniently, this is a simplified way
     * to obtain the state of a device without having to retreive the underlying BasicStatus object. The device
     * can be either a remote or local device. Read is performed immediately with the read callback raised on
     * return from this method.
     *
     * @param   deviceName      Device name to read.
     */
    public static boolean isRemote(String deviceName) {
        return isRemote(deviceName, new OnceImmediateEvent());
    }

    /**
     * Returns a boolean indicating if the specified device is remote. Conveniently, this is a simplified way
     * to obtain the state of a device without having to retreive the underlying BasicStatus object. The device
     * can be either a remote or local device. Data is returned at the time specified by the event.
     *
     * @param   deviceName      Device name to read.
     * @param   event           Event specifying when data is returned (must not be repetitive.)
     */
    public static boolean isRemote(String deviceName, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.isRemote: Event must not be repetitive");
        }
        BasicStatusData data = getBasicStatus(deviceName, 0, 0, event);

        boolean isRemote = false;
        try {
            if (data != null && data.getStatus().isRemote()) {
                isRemote = true;
            }
        }
        catch (AcnetException e) {
            System.out.println("DIO.isRemote error for device: " + deviceName + ": " + e.getMessage());
        }
        return isRemote;
    }

    /**
     * Returns an array of boolean indicating the remote status of a list of devices. The devices can be either
     * a remote or local device. Read is performed immediately with the read callback raised on return from this method.
     *
     * @param   deviceList      Device names to read.
     */
    public static boolean[] isRemoteList(String[] deviceList) {
        return isRemoteList(deviceList, new OnceImmediateEvent());
    }

    /**
     * Returns an array of boolean indicating the remote status of a list of devices. The devices can be either
     * a remote or local device. Read is performed when specified by the event.
     *
     * @param   deviceList      Device names to read.
     * @param   event           Event specifying when data is returned (must not be repetitive.)
     */
    public static boolean[] isRemoteList(String[] deviceList, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.isRemoteList: Event must not be repetitive");
        }

        SimpleData[] raw = getDirectedList(deviceList, 4, event);
        boolean[] data = new boolean[raw.length];

        for (int k=0; k<raw.length; k++) {
            data[k] = false;
            try {
                if (!(raw[k] instanceof BasicStatusData)) { raw[k].getData(); continue; }
                BasicStatus status = ((BasicStatusData) raw[k]).getStatus();
                if (status.isRemote())
                    data[k] = true;
            }
            catch (AcnetException e) {
                System.out.println("DIO.isRemoteList error for device " + deviceList[k] + " " + e.getMessage());
             }
        }
        return data;
    }

    public static BasicStatusData getBasicStatus(String deviceName, int count, int offset, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.getBasicStatus: Event must not be repetitive");
        }

        checkDaqUser();
        // Property 4 requests basic status for the given element range.
        DIOReadingJob job = new DIOReadingJob(user, deviceName, 4, count, offset, event);

        if (job.getData() instanceof BasicStatusData) {
            return (BasicStatusData) job.getData();
        }
        else {
           // Not a status reply; reading the data surfaces the ACNET error, if any
           SimpleData data = job.getData();
           try {
               data.getData();
            }
            catch (AcnetException e) {
               System.out.println("Error getting BasicStatus for device " + deviceName + " " + e.getMessage());
            }
            // A reply that is not status data gives null rather than an exception; the reason is
            // only printed.
            return null;
        }
    }

    /**
     * No repetitive check, because results go to the listener.
     */
    public static DaqJob getBasicStatus(String deviceName, int count, int offset, DataEvent event, FermiDataListener listener) {

        checkDaqUser();
        DIOReadingJob job = new DIOReadingJob(user, deviceName, 4, count, offset, event, listener);
        return job.getJob();
    }

    public static DaqJob getBasicStatus(String deviceName, DataEvent event, FermiDataListener listener) {

        checkDaqUser();
        // Same as the form above, but no count or offset is given to the job.
        DIOReadingJob job = new DIOReadingJob(user, deviceName, 4, event, listener);
        return job.getJob();
    }

    //---------------------------------------------------------------------------
    //
    //                             AcceleratorDevicesItem Methods
    //
    //---------------------------------------------------------------------------

    public static SimpleData getParsedDevice(String parsedDeviceName, String useNotImplemented) {
        return null;
    }


    //---------------------------------------------------------------------------
    //
    //                           Single-Shot Directed List Reading Methods
    //
    //---------------------------------------------------------------------------

    public static SimpleData[] getDirectedList(String[] deviceList) {
        return getDirectedList(deviceList, 12);
    }

    public static SimpleData[] getDirectedList(String[] deviceList, int property) {
        return getDirectedList(deviceList, property, new OnceImmediateEvent());
    }

    public static SimpleData[] getDirectedList(String[] deviceList, int property, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.getDirectedList: event must not be repetitive");
        }

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        for (int k=0; k<deviceList.length; k++) {
            // Every device gets the same property with count 0 and offset 0. For per-device
            // properties or ranges, build an AcceleratorDevicesItem directly, as main does.
            item.addDevice(new AcceleratorDevice(deviceList[k], property, 0, 0));
        }
        return getDirectedList(item, event);
    }

    public static SimpleData[] getDirectedList(AcceleratorDevicesItem list) {
        return getDirectedList(list, new OnceImmediateEvent());
    }

    public static SimpleData[] getDirectedList(AcceleratorDevicesItem list, DataEvent event) {

        checkDaqUser();
        // The list may mix properties and element ranges, as main shows. The entries that come
        // back can be ArrayData, AnalogData or plain SimpleData, so callers test each with
        // instanceof.
        DIOReadingJob job = new DIOReadingJob(user, list, event);

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.getDirectedList: Event must not be repetitive");
        }
        return job.getDataDirected();
    }

    //---------------------------------------------------------------------------
    //
    //                                Device List Reading Methods
    //
    //---------------------------------------------------------------------------

    public static ArrayData getDeviceList(AcceleratorDevicesItem list) {
        return getDeviceList(list, new OnceImmediateEvent());
    }

    public static ArrayData getDeviceList(AcceleratorDevicesItem list, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.getDeviceList: event must not be repetitive");
        }

        checkDaqUser();
        DIOReadingJob job = new DIOReadingJob(user, list, event);
        // Unlike getDirectedList, this takes the combined result as a single ArrayData.
        return (ArrayData) job.getDataCombined();
    }

    public static DaqJob getDeviceList(AcceleratorDevicesItem list, DataEvent event, FermiDataListener listener) {

        checkDaqUser();
        DIOReadingJob job = new DIOReadingJob(user, list, event, listener);
        return job.getJob();
    }

    public static ArrayData getDeviceList(String[] deviceList) {
        return getDeviceList(deviceList, new OnceImmediateEvent());
    }

    public static ArrayData getDeviceList(String[] deviceList, DataEvent event) {

        if (event.isRepetitive()) {
            throw new IllegalArgumentException("DIO.getDeviceList: event must not be repetitive");
        }

        AcceleratorDevicesItem list = new AcceleratorDevicesItem();
        for (int k=0; k<deviceList.length; k++) {
            // Uses the single-argument AcceleratorDevice constructor, so no property, count or
            // offset is chosen here.
            list.addDevice(new AcceleratorDevice(deviceList[k]));
        }
        return getDeviceList(list, event);
    }


    public static DaqJob getDeviceList(String[] deviceList, DataEvent event, FermiDataListener listener) {

        AcceleratorDevicesItem list = new AcceleratorDevicesItem();
        for (int k=0; k<deviceList.length; k++) {
            list.addDevice(new AcceleratorDevice(deviceList[k]));
        }
        return getDeviceList(list, event, listener);
    }

    public static DaqJob getDeviceList(String[] deviceList, int property, DataEvent event, FermiDataListener listener) {

        AcceleratorDevicesItem list = new AcceleratorDevicesItem();
        for (int k=0; k<deviceList.length; k++) {
            // The one property is applied to every device, with count 0 and offset 0.
            list.addDevice(new AcceleratorDevice(deviceList[k], property, 0, 0));
        }
        return getDeviceList(list, event, listener);
    }

    //---------------------------------------------------------------------------
    //
    //                                  Setting Methods
    //
    //---------------------------------------------------------------------------

    public static void setDevice(String deviceName, double value)
        throws AcnetException {
        checkDaqUser();
        // Settings go out on property 13. Nothing is kept from the job; a failure is reported only
        // through AcnetException.
        DIOSettingJob job = new DIOSettingJob(user, deviceName, 13, value);
    }

    public static void setDeviceList(AcceleratorDevicesItem deviceList, Object[] value)
        throws AcnetException {

        checkDaqUser();
        DIOSettingJob job = new DIOSettingJob(user, deviceList, value);
    }

    public static void setRaw(String deviceName, byte[] value)
        throws AcnetException {

        checkDaqUser();
        DIOSettingJob job = new DIOSettingJob(user, deviceName, 13, value);
    }

    public static void setRawList(AcceleratorDevicesItem deviceList, byte[][] value)
        throws AcnetException {

        checkDaqUser();
        DIOSettingJob job = new DIOSettingJob(user, deviceList, value);
    }

    public static void setControl(String deviceName, Integer value)
        throws AcnetException {

        checkDaqUser();
        // Control commands use property 3, with a BasicControlDefs code as the value.
        DIOSettingJob job = new DIOSettingJob(user, deviceName, 3, value);
    }

    public static void setControlList(String[] deviceList, Integer[] value)
        throws AcnetException {

        checkDaqUser();
        DIOSettingJob job = new DIOSettingJob(user, deviceList, 3, value);
    }

    public static void setControlList(String[] deviceList, Integer value)
        throws AcnetException {

        checkDaqUser();
        // The same code is repeated once per device, so the array matches deviceList in length. An
        // empty list gives an empty array.
        Integer[] values = new Integer[deviceList.length];
        for (int k=0; k<values.length; k++) {
            values[k] = value;
        }
        setControlList(deviceList, values);
    }

    public static void setNegative(String deviceName)
        throws AcnetException {

        checkDaqUser();
        setControl(deviceName, BasicControlDefs.neg);
    }

    public static void setNegativeList(String[] deviceList)
        throws AcnetException {

        checkDaqUser();
        setControlList(deviceList, BasicControlDefs.neg);
    }

    public static void setOff(String deviceName)
        throws AcnetException {

        checkDaqUser();
        setControl(deviceName, BasicControlDefs.off);
    }

    public static void setOffList(String[] deviceList)
        throws AcnetException {

        checkDaqUser();
        setControlList(deviceList, BasicControlDefs.off);
    }

    public static void setOn(String deviceName)
        throws AcnetException {

        checkDaqUser();
        setControl(deviceName, BasicControlDefs.on);
    }

    public static void setOnList(String[] deviceList)
        throws AcnetException {

        checkDaqUser();
        setControlList(deviceList, BasicControlDefs.on);
    }

    public static void setPositive(String deviceName)
        throws AcnetException {

        checkDaqUser();
        setControl(deviceName, BasicControlDefs.pos);
    }

    public static void setPostiveList(String[] deviceList)
        throws AcnetException {

        checkDaqUser();
        setControlList(deviceList, BasicControlDefs.pos);
    }

    public static void reset(String deviceName)
        throws AcnetException {

        checkDaqUser();
        setControl(deviceName, BasicControlDefs.reset);
    }

    public static void resetList(String[] deviceList)
        throws AcnetException {

        checkDaqUser();
        setControlList(deviceList, BasicControlDefs.reset);
    }

    public static void setDC(String deviceName)
        throws AcnetException {

        checkDaqUser();
        setControl(deviceName, BasicControlDefs.dc);
    }

    public static void setDCList(String[] deviceList)
        throws AcnetException {

        checkDaqUser();
        setControlList(deviceList, BasicControlDefs.dc);
    }

    public static void setRamp(String deviceName)
        throws AcnetException {

        checkDaqUser();
        setControl(deviceName, BasicControlDefs.ramp);
    }

    public static void setRampList(String[] deviceList)
        throws AcnetException {

        checkDaqUser();
        setControlList(deviceList, BasicControlDefs.ramp);
    }

    public static void setArrayDevice(String deviceList, double[] values)
        throws AcnetException {

        checkDaqUser();
        // count and offset of 0 are passed as they are.
        DIOSettingJob job = new DIOSettingJob(user, deviceList, 13, 0, 0, values);
    }

    public static void setArrayDevice(String deviceList, int count, int offset, double[] values)
        throws AcnetException {

        checkDaqUser();
        DIOSettingJob job = new DIOSettingJob(user, deviceList, 13, count, offset, values);
    }

    public static void setControlArray(String deviceName, int count, int offset, Integer value)
        throws AcnetException {

        checkDaqUser();
        // One control code is sent on property 3 to the count/offset element range of a single
        // device.
        DIOSettingJob job = new DIOSettingJob(user, deviceName, 3, count, offset, value);
    }

    public static void setArrayNegative(String deviceName, int count, int offset)
        throws AcnetException {

        checkDaqUser();
        setControlArray(deviceName, count, offset, BasicControlDefs.neg);
    }

    public static void setArrayOff(String deviceName, int count, int offset)
        throws AcnetException {

        checkDaqUser();
        setControlArray(deviceName, count, offset, BasicControlDefs.off);
    }

    public static void setArrayOn(String deviceName, int count, int offset)
        throws AcnetException {

        checkDaqUser();
        setControlArray(deviceName, count, offset, BasicControlDefs.on);
    }

    public static void setArrayPositive(String deviceName, int count, int offset)
        throws AcnetException {

        checkDaqUser();
        setControlArray(deviceName, count, offset, BasicControlDefs.pos);
    }

    public static void resetArray(String deviceName, int count, int offset)
        throws AcnetException {

        checkDaqUser();
        setControlArray(deviceName, count, offset, BasicControlDefs.reset);
    }

    public static boolean enableSettings(boolean enable, int timeout) {

        checkDaqUser();

        // When the server is already in the requested state, the method returns true without
        // sending anything; timeout has no effect then.
        boolean currentMode = isSettingEnabled();
        if (enable && currentMode) return true;
        if (!enable && !currentMode) return true;

        SettingsState mode = new SettingsState(enable, timeout);
        try {
           // The change is requested with the account privileges of the shared DaqUser. A refusal
           // arrives as SettingsStateException and turns into a false return.
           user.modifySettingsState(mode, user.getWho().getAccountPrivileges());
        }
        catch (SettingsStateException e) {
           System.out.println("Unable to modify setting state: " + e.getMessage());
           return false;
        }
        return true;
    }

    public static boolean isSettingEnabled() {
        checkDaqUser();
        // Server state is fetched on every call; this class does not cache it.
        return user.getCurrentServerState().isSettingsAllowed();
    }

    //---------------------------------------------------------------------------
    //
    //                                   Snap Item Methods
    //
    //---------------------------------------------------------------------------

    public static CompoundSnapItem buildSnapItem(String[] devices, byte[] eventID, int size, int preTrigger, int ns) {

        CompoundSnapItem item = new CompoundSnapItem();
        for (int k=0; k<devices.length; k++) {
            SnapScope scope = new SnapScope(size);
            // When ns is 0 or less, the scope keeps its full size.
            if (ns > 0) {
                scope.clipNumberPoints(ns);
            }
            // Each device gets its own request. All of them use the same clock event and
            // pre-trigger count, and each is built with ReArm(false).
            item.addCompoundSnapItem(new SnapRequest(devices[k], null, new ClockTrigger(eventID, preTrigger, true), scope, null, new ReArm(false)));
        }
        return item;
    }

    public static SimpleData[] getSnapItem(CompoundSnapItem snapItem) {

        checkDaqUser();
        DIOSnapJob job = new DIOSnapJob(user, snapItem);
        return job.getData();
    }

    public static DaqJob getSnapItem(CompoundSnapItem snapItem, boolean combine, FermiDataListener listener) {

        checkDaqUser();
        // combine is passed through to the job together with the listener.
        DIOSnapJob job = new DIOSnapJob(user, snapItem, combine, listener);
        return job.getJob();
    }

    //---------------------------------------------------------------------------
    //
    //                                   FTP Item Methods
    //
    //---------------------------------------------------------------------------

    public static CompoundFTPItem buildFTPItem(String[] devices, double numEvents, double interval, byte timeBase, boolean eachEvent) {
        CompoundFTPItem item = new CompoundFTPItem();
        for (int k=0; k<devices.length; k++) {
            // One FTP request per device, all sharing the same numEvents, timeBase, eachEvent and
            // interval.
            item.addCompoundFTPItem(new FTPRequest(devices[k], null, new FTPScope(numEvents, timeBase, eachEvent, interval), null));
        }
        return item;
    }

    public static CompoundFTPItem buildFTPItem(String[] devices, double numEvents, double interval) {
        CompoundFTPItem item = new CompoundFTPItem();
        for (int k=0; k<devices.length; k++) {
            // Fixed time base (byte) -2 with eachEvent false; only numEvents and interval come
            // from the caller.
            item.addCompoundFTPItem(new FTPRequest(devices[k], null, new FTPScope(numEvents, (byte) -2, false, interval), null));
        }
        return item;
    }

    public static CompoundFTPItem buildFTPItem(String[] devices, double numEvents) {
        CompoundFTPItem item = new CompoundFTPItem();
        for (int k=0; k<devices.length; k++) {
            // Only numEvents is given; every other scope value is left to FTPScope's own
            // constructor.
            item.addCompoundFTPItem(new FTPRequest(devices[k], null, new FTPScope(numEvents), null));
        }
        return item;
    }

    public static SimpleData[] getFTPItem(CompoundFTPItem ftpItem) {

        checkDaqUser();
        DIOFTPJob job = new DIOFTPJob(user, ftpItem);
        return job.getData();
    }

    public static DaqJob getFTPItem(CompoundFTPItem ftpItem, FermiDataListener listener) {

        checkDaqUser();
        DIOFTPJob job = new DIOFTPJob(user, ftpItem, listener);
        return job.getJob();
    }

    public static boolean stopJob(DaqJob job) {

        // Returns false instead of throwing. Both failure kinds are printed first.
        try {
            job.stop();
        }
        catch (RemoteException e) {
            System.out.println("Exception stopping job: " + e.getMessage());
            return false;
        }
        catch (AcnetException e) {
            System.out.println("Exception stopping job: " + e.getMessage());
            return false;
        }
        return true;
    }

    //---------------------------------------------------------------------------
    //
    //                                             test method
    //
    //---------------------------------------------------------------------------

    public static void main(String[] args) {

        String[] scalerDevices = {"D:IKIK"};
        String[] arrayDevices =  {"C:FBIPNG", "C:FBIPNG", "C:FBIPNG"};
        String[] statusDevices = {"T:MTNPD0"};
        String[] settingDevices = {"Z:JTEST", "Z:JTEST1", "Z:JTEST2"};
        double[] settingData = {7.0, 8.0, 9.0};
        // arrayCount and arrayOffset pair with arrayDevices by index, so all three arrays must
        // stay the same length.
        int[] arrayCount = {4, 144, 12};
        int[] arrayOffset = {4, 0, 8};

        // Scaler devices

        System.out.println("Reading scaler devices");
        for (int k=0; k<scalerDevices.length; k++) {

            AnalogData data = DIO.getDevice(scalerDevices[k]);
            AnalogData reading = DIO.getDevice(scalerDevices[k], 12);
            AnalogData setting = DIO.getDevice(scalerDevices[k], 13);

            try {
                double value = data.getAnalog();
                System.out.println(scalerDevices[k] + ": " + value + " " + data.getUnits());
                System.out.println(scalerDevices[k] + ": " + reading.getAnalog() + " " + reading.getUnits());
                System.out.println(scalerDevices[k] + ": " + setting.getAnalog() + " " + setting.getUnits() + " (setting)");
            }
            catch (AcnetException e) {
                System.out.println(scalerDevices[k] + " error: " + e.getMessage());
            }
        }

        // Array devices

        System.out.println("\nReading array devices");

        for (int k=0; k<arrayDevices.length; k++) {

           AnalogData data = DIO.getArrayDevice(arrayDevices[k], 12, arrayCount[k], arrayOffset[k]);

           try {
               if (data instanceof ArrayData) {
                   ArrayData array = (ArrayData) data;
                   double[] vector = array.getElement();
                   System.out.println(arrayDevices[k] + " " + vector[0] + " (" + array.getNumElement() + " read)");
               }
               else {
                   System.out.println(arrayDevices[k] + " " + data.getAnalog() + " (1 element read)");
               }
           }
           catch (AcnetException e) {
               System.out.println(arrayDevices[k] + " error: " + e.getMessage());
           }
        }

        // BasicStatus devices

        System.out.println("\nReading status devices");
        for (int k=0; k<statusDevices.length; k++) {
            BasicStatusData data = DIO.getBasicStatus(statusDevices[k]);
            if (data == null) continue;
            try {
               BasicStatus status = data.getStatus();
               System.out.println("Basic status for " + statusDevices[k] + " is: " + status);
               System.out.println("    isOn: " + status.isOn() + " isPositive: " + status.isPositive() +
                  " isRemote: " + status.isRemote() + " isRamp: " + status.isRamp() + " isReady: " + status.isReady());
            }
            catch (AcnetException e) {
               System.out.println(statusDevices[k] + " error: " + e.getMessage());
            }
        }

        // Enabling settings

        boolean enabled = enableSettings(true, Integer.MAX_VALUE);
        // The setting loop below needs settings enabled, so the run ends here when enabling fails.
        if (!enabled) {
            System.out.println("Unable to enable settings");
            System.out.println("Exiting...");
            System.exit(0);
        }

        // Settings devices

        System.out.println("\nSetting devices");
        for (int k=0; k<settingDevices.length; k++){
            try{
                // A failure on one device is printed and the loop moves on to the next.
                DIO.setDevice(settingDevices[k], settingData[k]);
                System.out.println("Set device " + settingDevices[k] + " to " + settingData[k]);
           }
            catch (AcnetException e){
                System.out.println("Error setting device " + settingDevices[k] + ": " + e.getMessage());
            }
        }

        // Directed list readings

        System.out.println("\nReading devices as a directed list");
        AcceleratorDevicesItem list = new AcceleratorDevicesItem();
        for (int k=0; k<scalerDevices.length; k++) {
            list.addDevice(new AcceleratorDevice(scalerDevices[k]));
        }
        for (int k=0; k<arrayDevices.length; k++) {
            // Each array device keeps its own count and offset. Together with the scalar and
            // status entries, this builds one directed list of mixed kinds.
            list.addDevice(new AcceleratorDevice(arrayDevices[k], 12, arrayCount[k], arrayOffset[k]));
        }
        for (int k=0; k<statusDevices.length; k++) {
            // Status entries use property 4 with count and offset 0.
            list.addDevice(new AcceleratorDevice(statusDevices[k], 4, 0, 0));
        }

        SimpleData[] rc = getDirectedList(list);
        for (int k=0; k<rc.length; k++) {
            try{
                // ArrayData is tested before AnalogData because getArrayDevice returns array
                // replies typed as AnalogData. Such a reply would otherwise take the scalar branch
                // and print only one value.
                if (rc[k] instanceof ArrayData) {
                   System.out.println(rc[k].getName() + " " + ((ArrayData) rc[k]).getElement(0) + " " + rc[k].getUnits() + "; " + ((ArrayData) rc[k]).getNumElement() + " elements read");
                }
                else if (rc[k] instanceof AnalogData) {
                   AnalogData data = (AnalogData) rc[k];
                   double value = data.getAnalog();
                   System.out.println(rc[k].getName() + " " + value + " " + rc[k].getUnits());
 	      }
                else{
		   Object value = rc[k].getData();
                   System.out.println(rc[k].getName() + " " + value + " " + rc[k].getUnits());
		}
            }
            catch (AcnetException e){
                System.out.println("Acnet error for device " + rc[k].getName() + " " + e.getMessage());
            }
        }
        System.exit(0);
    }
}
