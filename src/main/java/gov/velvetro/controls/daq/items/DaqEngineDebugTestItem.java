/*
 * Builds data-acquisition jobs for debugging by hand. Each static method wires six parts into a
 * DaqJob and starts it: a data source, a disposition that receives results, a data item naming
 * what to read or set, a triggering event, a user and a job control. Most methods read from
 * AcceleratorSource and send results to terminal output, a monitor-change listener, a broadcast
 * pool or a saved-data file. A few run the other way, from a saved file or user settings into
 * AcceleratorDisposition. Every method that builds a DaqJob marks it local with setLocalJob before
 * start when its remote flag is false. The class is itself a data item, and its no-argument form
 * adds one default device, so many methods use it as their item.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.BroadcastPoolDisposition;
import gov.velvetro.controls.daq.datasource.DaqEngineTerminalOutputDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.examples.AcceleratorDeviceWithCallback;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DaqEngineDebugTestItem extends AcceleratorDevicesItem implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Cached engine user shared by every method that calls debugUser. Static fields are not part
     * of serialized state, so each JVM that calls debugUser fills its own copy.
     */
    static transient DaqUser debugTestUser = null;
    
    /**
     * Looks the user up through DaqWho only while the cache is null, so later calls return the
     * same instance. If the lookup itself yields null, the cache stays null and the next call
     * tries again.
     */
    public static DaqUser debugUser() {
        if (debugTestUser == null) {
            debugTestUser = DaqWho.getEngineDaqUser("DebugTest");
        }
        
        return debugTestUser;
    }
    
    /**
     * Hands the caller's vector unchanged to AcceleratorDevicesItem, then turns on default
     * lengths. The vector-taking test methods below pass their vectorOfCountAndBigStuff argument
     * through here, so what they read or set is whatever that vector describes.
     */
    public DaqEngineDebugTestItem( Vector<Serializable> v) {
        super(v);
        setUseDefaultLength( true);
    }

    /**
     * Delegates with a null vector and then adds the default device on top of whatever the parent
     * builds from null. Methods that call new DaqEngineDebugTestItem() with no arguments therefore
     * act on v:notify.
     */
    public DaqEngineDebugTestItem() {
        this(null);
        makeDefaultDebugTestItems();
    }

    /**
     * Sets default lengths again and appends the device v:notify with the same 12, 0, 0 arguments
     * the other test methods pass to their devices.
     */
    public void makeDefaultDebugTestItems() { 
        setUseDefaultLength( true);
        addDevice( new AcceleratorDevice( "v:notify", 12, 0, 0)); 
    }

    @Override
    public String toString() {
        return "DaqEngineDebugTestItem ";
    } // end of toString()

    /**
     * Starts a repeating job over twenty-six callback devices, read every 1000 ms and delivered to
     * a MonitorChangeDisposition. It returns right after start and leaves the job running.
     * G:SCTIME is added twice, with 12 and with 13 as the second argument.
     */
    public static void notifyExample( boolean sendRemote) {
        String tag = "DAEDTI, NotifyExample ";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqUser daqUser = debugUser();  
        AcceleratorDevicesItem dataItem = new AcceleratorDevicesItem();
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "G:SCTIME", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "G:SCTIME", 13, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "M:OUTTMP", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "T:IBEAMB", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:REQSUM", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "T:ERING", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "I:IBBIG8", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "I:IBEAMM", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "A:IBEAM", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "A:STCKRT", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "A:PRDCTN", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "X:POFTT", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:MTGOT", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:MTREQ", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:MCGOT", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:MCREQ", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:MEGOT", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:MEREQ", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:NWGOT", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:NWREQ", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:NTGOT", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:NTREQ", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:NMGOT", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:NMREQ", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:NCGOT", 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( "S:NCREQ", 12, 0, 0));

        // Set to null before the try so the variable is definitely assigned. If DeltaTimeEvent
        // throws, the message is printed and the job is still built, with a null event.
        dataEvent = null;
        try {
            dataEvent = new DeltaTimeEvent( 1000L);
        } catch (Exception e) {
            System.out.println(tag + " bad time " + e);
        }
        // Results come from AcceleratorSource and go to a MonitorChangeDisposition rather than to
        // the terminal disposition used by the methods further down.
        dataSource = new AcceleratorSource();
        MonitorChangeDisposition dataDestination = new MonitorChangeDisposition();                    
        // Monitor-change jobs build their own control with three nulls and true. The
        // terminal-output methods instead ask their destination for defaultJobControl.
        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);
        
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        // Marked local before start, so the job is already local when it launches.
        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        // A failure to start is only printed, and the method returns normally either way.
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * One-shot read of the two devices given by index, 27235 and 27236, into a
     * MonitorChangeDisposition. It returns as soon as start does, without waiting for results.
     */
    public static void acceleratorImmediateToMonitorChange( boolean sendRemote) {
        String tag = "DAEDTI, ImmediateMonitorChange ";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        AcceleratorDevicesItem dataItem;
        DaqUser daqUser = debugUser();
        dataItem = new DaqEngineDebugTestItem();  
        dataItem = new AcceleratorDevicesItem();
        dataItem.addDevice( new AcceleratorDeviceWithCallback( 27235, 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( 27236, 12, 0, 0));

        // Apart from the index-based devices, this job differs from notifyExample in using
        // OnceImmediateEvent in place of a 1000 ms DeltaTimeEvent.
        dataEvent = new OnceImmediateEvent();
        dataSource = new AcceleratorSource();
        MonitorChangeDisposition dataDestination = new MonitorChangeDisposition();                    
        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);

        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Builds the same job as acceleratorImmediateToMonitorChange but blocks in waitForCompletion
     * after start. The calling thread does not return until the job ends or either call throws.
     */
    public static void acceleratorImmediateToMonitorChangeWait( boolean sendRemote) {
        String tag = "DAEDTI, ImmediateMonitorChangeWait ";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        AcceleratorDevicesItem dataItem;
        DaqUser daqUser = debugUser();
        dataItem = new DaqEngineDebugTestItem();  
        dataItem = new AcceleratorDevicesItem();
        dataItem.addDevice( new AcceleratorDeviceWithCallback( 27235, 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( 27236, 12, 0, 0));

        dataEvent = new OnceImmediateEvent();
        dataSource = new AcceleratorSource();
        MonitorChangeDisposition dataDestination = new MonitorChangeDisposition();                    
        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);

        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
            // Runs only if start returned, so a failed start skips the wait as well.
            daqJob.waitForCompletion();
        } catch (Exception e) {
            System.out.println(tag + "job.start or wait failed " + e.getMessage());
        }
        // Printed after the try whether or not start or wait threw, so this line alone does not
        // show success.
        System.out.println(tag + "job completed");
    }

    
    /**
     * One-shot read of the default debug item, with results sent to a terminal disposition
     * labelled with the tag. sendToTerminal is passed straight through to that disposition.
     */
    public static void acceleratorImmediateToTerminal( boolean sendRemote, boolean sendToTerminal) {
        String tag = "DAEDTI, Immediate";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqDataItem dataItem;
        DaqUser daqUser = debugUser();
        dataItem = new DaqEngineDebugTestItem();

        dataEvent = new OnceImmediateEvent();
        dataSource = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition dataDestination;
        dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);                    
        // Terminal-output jobs take their control from the destination's defaultJobControl instead
        // of building one with nulls.
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();

        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    
    /**
     * Same shape as acceleratorImmediateToTerminal, but reads a BigPingItem on whatever event the
     * caller supplies. The one method can therefore serve one-shot and repeating runs.
     */
    public static void bigPingImmediateToTerminal( boolean sendRemote, boolean sendToTerminal, DataEvent dataEvent) {
        String tag = "DAEDTI, BigPingImmediate ";
        DataSource dataSource ;
        DaqJob daqJob;
        BigPingItem bigPingItem;
        DaqUser daqUser = debugUser();
        bigPingItem = new BigPingItem();
        dataSource = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition dataDestination;
        dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);                    
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();
        daqJob = new DaqJob( dataSource, dataDestination, bigPingItem, dataEvent, daqUser, daqJobControl);
        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Expands a BigPingItem into its WhatDaq entries and runs one job per entry, each job reading
     * just that device by index. Because every job waits for completion before the loop advances,
     * the jobs run strictly one after another.
     */
    public static void bigPingIterateImmediateToTerminal( boolean sendRemote, boolean sendToTerminal, DataEvent dataEvent) {
        String tag = "DAEDTI, BigPingIterateImmediate ";
        DataSource dataSource ;
        DaqJob daqJob;
        BigPingItem bigPingItem;
        DaqUser daqUser = debugUser();
        bigPingItem = new BigPingItem();
        // Raw Vector of WhatDaq entries; the typed iterator below casts each element as it is
        // read.
        Vector snarls = bigPingItem.whatDaqs( 0,  null,  null);
        WhatDaq whatDaq =  null;
        dataSource = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition dataDestination;
        dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);                    
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();
        // Source, destination and control are created once and shared by every job in the loop;
        // only the item and the job are new for each entry.
        Iterator<WhatDaq> iter = snarls.iterator();

        while (iter.hasNext()) {
            whatDaq = iter.next();
            // Each entry is printed before its job runs so that the output that follows can be
            // matched to its device.
            System.out.println( whatDaq);
            AcceleratorDevicesItem dataItem = new AcceleratorDevicesItem();
            // Rebuilds a plain device from the entry's index with 12, 0, 0, so the per-entry job
            // reads that device by itself rather than through BigPingItem.
            dataItem.addDevice( new AcceleratorDevice( whatDaq.getDeviceIndex(), 12, 0, 0));
            daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);
            if (!sendRemote) {
                daqJob.setLocalJob();
            }
            try {
                daqJob.start();
                // A failure in start or wait is printed, and the loop continues with the next
                // entry.
                daqJob.waitForCompletion();
            } catch (Exception e) {
                System.out.println(tag + "job.start failed " + e.getMessage());
            }
        }
    }

    
    /**
     * Overload that builds its item from the supplied vector instead of the default device.
     * Otherwise the one-shot terminal job is the same as the two-argument form.
     */
    public static void acceleratorImmediateToTerminal( boolean sendRemote, boolean sendToTerminal, Vector<Serializable> vectorOfCountAndBigStuff) {
        String tag = "DAEDTI, ImmediateVector ";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqDataItem dataItem;
        DaqUser daqUser = debugUser();
        dataItem = new DaqEngineDebugTestItem( vectorOfCountAndBigStuff);  
        dataEvent = new OnceImmediateEvent();
        dataSource = new AcceleratorSource();

        DaqEngineTerminalOutputDisposition dataDestination;
        dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);                    
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();

        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * One-shot read of eleven devices given by name through a DeviceNameArrayItem, printed to the
     * terminal. The six booleans are passed positionally to that item.
     */
    public static void acceleratorFEPingToTerminal( boolean sendRemote, boolean sendToTerminal) {
        String tag = "DAEDTI, FEPingNameArray ";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqDataItem dataItem;
        DaqUser daqUser = debugUser();
        int[] indexes = new int[2];
        indexes[0] = 27235;
        indexes[1] = 27236;
        // Eleven slots, filled at indexes 0 through 10 below. A longer list needs a larger array,
        // or the assignment throws ArrayIndexOutOfBoundsException.
        String[] names = new String[11];
        
        names[0] = "L:S62CSR";
        names[1] = "G:SCTIME";
        names[2] = "A:P10VER";
        names[3] = "A:BAKVER";
        names[4] = "R:BP1GRS";
        names[5] = "R:BP2GRS";
        names[6] = "R:BP3GRS";
        names[7] = "R:BP4GRS";
        names[8] = "R:BP5GRS";
        names[9] = "R:BP6GRS";
        names[10] = "M:P1ING";
        dataItem =  new DeviceNameArrayItem( names, true,false,false,false,false, true);

        dataEvent = new OnceImmediateEvent();
        dataSource = new AcceleratorSource();

        DaqEngineTerminalOutputDisposition dataDestination;
        
        dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);                    
        
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();

        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    
    /**
     * Repeating read of the default debug item every 2000 ms to the terminal, with setBugs(true)
     * applied to the item before the job is built.
     */
    static public void acceleratorRepetitiveToTerminal( boolean sendRemote, boolean sendToTerminal) {
        String tag = "DAEDTI, Repetitive ";
        DataSource dataSource ;
        DaqJob daqJob;
        DaqUser daqUser = debugUser();  
        DeltaTimeEvent dataEvent;
        DataItem dataItem; 
        dataItem = new DaqEngineDebugTestItem();
        dataItem.setBugs( true);

        // The constructor code automatically adds a device
        dataEvent = null;
        try {
            // If this throws, dataEvent stays null and the job below is created with no event.
            dataEvent = new DeltaTimeEvent( 2000L);
        } catch (Exception e) {
            System.out.println(tag + " bad time " + e);
        }
        dataSource = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition dataDestination;
        dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Runs the default debug item on a StateEvent built from the device name V:PING and the byte
     * value 4, with output to the terminal.
     */
    static public void acceleratorStateEventToTerminal( boolean sendRemote, boolean sendToTerminal) {
        String tag = "DAEDTI, StateEvent ";
        DataSource dataSource ;
        DaqJob daqJob;
        DaqUser daqUser = debugUser();  
        StateEvent dataEvent;
        DataItem dataItem; 
        dataItem = new DaqEngineDebugTestItem();


        dataEvent = null;
        try {
            // The cast to byte is required because the constructor's second argument is passed as
            // a byte here.
            dataEvent = new StateEvent( "V:PING", (byte) 4);
        } catch (Exception e) {
            System.out.println(tag + " bad time " + e);
        }
        dataSource = new AcceleratorSource();                                       // DataSource
        DaqEngineTerminalOutputDisposition dataDestination;
        dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal); // DataDestination
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    
    /**
     * Runs a monitor-change job for about fifteen seconds, stops it, then builds a second job that
     * reuses the same item, event and user. The second job also runs for about fifteen seconds, so
     * the caller is blocked for roughly thirty seconds in all.
     */
    static public void jobReuse( boolean remote, boolean sendToTerminal) {
        String tag = "DAEDTI, JobReuse ";
        DataSource dataSource ;
        DaqJob daqJob;
        DaqUser daqUser = debugUser();
        AcceleratorDevicesItem dataItem = new AcceleratorDevicesItem();
        dataItem.addDevice( new AcceleratorDeviceWithCallback( 27235, 12, 0, 0));
        dataItem.addDevice( new AcceleratorDeviceWithCallback( 27236, 12, 0, 0));

        DeltaTimeEvent dataEvent = null;
        try {
            dataEvent = new DeltaTimeEvent( 1000L);
        } catch (Exception e) {
            System.out.println(tag + " bad time " + e);
        }
        dataSource = new AcceleratorSource();
        MonitorChangeDisposition dataDestination;
        dataDestination = new MonitorChangeDisposition();                    
        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!remote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
        
        // Sleep and stop share one try. An interrupt during the sleep jumps to the catch without
        // calling stop, and the first job keeps running.
        try {
            Thread.sleep( 15000);
            System.out.println( "DAETI, stopping job");
            daqJob.stop();   
        } catch (Exception e) {
            System.out.println( tag + "sleep and job stopped " + e.getMessage());
        }        
        
        // The second job gets a fresh source, destination and control, while dataItem, dataEvent
        // and daqUser carry over from the first.
        System.out.println( "try reusing the data item, user, and event" );
        dataSource = new AcceleratorSource();
        dataDestination = new MonitorChangeDisposition();                    
        daqJobControl = new DaqJobControl( null, null, null, true);
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!remote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
        
        try {
            Thread.sleep( 15000);
            System.out.println( "DAETI, stopping job");
            daqJob.stop();   
        } catch (Exception e) {
            System.out.println( tag + "sleep and job stopped " + e.getMessage());
        }        
    }
    
    /**
     * Repeating read of a vector-built item, with the period taken from ms. For example, ms = 250
     * gives a 250 ms DeltaTimeEvent, while 0 or any negative value falls back to 1000 ms.
     */
    static public void acceleratorRepetitiveToTerminal( boolean sendRemote, boolean sendToTerminal, Vector<Serializable> vectorOfCountAndBigStuff, int ms) {
        String tag = "DAEDTI, RepetitiveVectorRate ";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqDataItem dataItem;
        DaqUser daqUser = debugUser();  
        dataItem = new DaqEngineDebugTestItem( vectorOfCountAndBigStuff);  
        dataEvent = null;
        try {
            // Only a positive ms is used as given. The guard keeps zero and negative periods from
            // reaching DeltaTimeEvent.
            if (ms > 0) {
                dataEvent = new DeltaTimeEvent( ms);
            } else {
                dataEvent = new DeltaTimeEvent( 1000L);
            }
        } catch (Exception e) {
            System.out.println(tag + " bad time " + e);
        }
        dataSource = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);                    
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Reads the default debug item every 15000 ms to the terminal. It returns at once and leaves
     * the job running.
     */
    static public void acceleratorSlowRepetitiveToTerminal( boolean sendRemote, boolean sendToTerminal) {
        String tag = "DAEDTI, SlowRepetitive ";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqUser daqUser = debugUser();  
        DaqEngineDebugTestItem dataItem = new DaqEngineDebugTestItem();  
        dataEvent = null;
        try {
            dataEvent = new DeltaTimeEvent( 15000L);      
        } catch (Exception e) {
            System.out.println(tag + "bad DeltaTime " + e);
        }
        dataSource = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);                    
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Reads the default debug item on clock event 0, passing true and 0L as the other two
     * ClockEvent arguments.
     */
    static public void acceleratorOnClockEventToTerminal( boolean sendRemote, boolean sendToTerminal) {
        String tag = "DAEDTI, ClockEvent ";
        DataSource dataSource ;
        ClockEvent dataEvent;
        DaqJob daqJob;
        DaqUser daqUser = debugUser();  
        DaqEngineDebugTestItem dataItem = new DaqEngineDebugTestItem();  
        dataEvent = null;
        try {
            dataEvent = new ClockEvent( 0,  true, 0L);           // event zero
        } catch (Exception e) {
            System.out.println(tag + "bad ClockEvent " + e);
        }
        dataSource = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);                    
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Same as the other overload but with a vector-built item and a caller-chosen event number.
     * For example, clockEvent = 2 builds ClockEvent(2, true, 0L).
     */
    static public void acceleratorOnClockEventToTerminal( boolean sendRemote, boolean sendToTerminal,  Vector<Serializable> vectorOfCountAndBigStuff, int clockEvent) {
        String tag = "DAEDTI, ClockEventVectorEvent ";
        DataSource dataSource ;
        ClockEvent dataEvent;
        DaqJob daqJob;
        DaqUser daqUser = debugUser();  
        DaqEngineDebugTestItem dataItem =  new DaqEngineDebugTestItem( vectorOfCountAndBigStuff);  
        dataEvent = null;
        try {
            dataEvent = new ClockEvent( clockEvent,  true, 0L);
        } catch (Exception e) {
            System.out.println(tag + "bad ClockEvent " + e);
        }
        dataSource = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);                    
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * One-shot read of the front-end node picked by trunk and node, printed to the terminal. The
     * six boolean flags go to FrontEndNodeItem in the order they are declared here.
     */
    static public void acceleratorImmediateNodeToTerminal( boolean sendRemote, boolean sendToTerminal, int trunk, int node,
            boolean getDataEntitesScaleGroup, boolean getConversionLinearScales, boolean getClockEventName, boolean getDeviceGroupInfo,
            boolean getBriefFrontEndList, boolean getShortStatus) {
        String tag = "DAEDTI, ImmediateNode ";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqDataItem dataItem;
        DaqUser daqUser = debugUser();  
        dataItem = new FrontEndNodeItem( trunk, node, getDataEntitesScaleGroup, getConversionLinearScales, getClockEventName, getDeviceGroupInfo, getBriefFrontEndList, getShortStatus);
        dataEvent = new OnceImmediateEvent();
        dataSource = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);                    
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * One-shot terminal read described by a SaveListIdItem for the given save-list id. The five
     * flags are forwarded in their declared order, and printSummary goes last.
     */
    static public void acceleratorImmediateSSLIDToTerminal( boolean sendRemote, boolean sendToTerminal, int ssLid,
            boolean getDataEntitesScaleGroup, boolean getConversionLinearScales, 
            boolean getSSLcontents, boolean getSavedEventsStatistics,
            boolean getUpdateSampleCount, boolean printSummary) {
        String tag = "DAEDTI, ImmediateSSLID ";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqDataItem dataItem;
        DaqUser daqUser = debugUser();  
        dataItem = new SaveListIdItem( ssLid,  getDataEntitesScaleGroup,  getConversionLinearScales, 
                getSSLcontents,  getSavedEventsStatistics, getUpdateSampleCount, printSummary);
        dataEvent = new OnceImmediateEvent();
        dataSource = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);                    
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Reads the default debug item every 5000 ms into a BroadcastPoolDisposition constructed with
     * 1. There is no sendToTerminal flag because nothing is printed through a terminal
     * disposition.
     */
    static public void acceleratorBroadcastPool( boolean sendRemote) {
        String tag = "DAEDTI, BroadcastPool ";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqUser daqUser = debugUser();  
        DaqEngineDebugTestItem dataItem =  new DaqEngineDebugTestItem();  
        dataEvent = null;
        try {
            dataEvent = new DeltaTimeEvent( 5000L);
        } catch (Exception e) {
            System.out.println(tag + "bad DeltaTime " + e);
        }
        dataSource = new AcceleratorSource();
        BroadcastPoolDisposition dataDestination = new BroadcastPoolDisposition( 1);                    
        // Explicit control, as in the monitor-change jobs, because this destination is not a
        // terminal disposition.
        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    
    /**
     * Reads trunk 0, node 0x3D once into save file fileNum, using the same trunk-then-node order
     * that acceleratorImmediateNodeToTerminal passes. The title joins SaveFile_, the file number,
     * an underscore and the item's toString.
     */
    static public void acceleratorImmediateToSaveFile( boolean sendRemote, int fileNum) {
        String tag = "DAEDTI, SaveFile ";
        DataSource dataSource;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqDataItem dataItem;
        DaqUser daqUser = debugUser();  
        dataItem = new FrontEndNodeItem( 0, 0x3D, true, true, true, true, true, false);
        dataEvent = new OnceImmediateEvent();
        dataSource = new AcceleratorSource();
        SavedDataDisposition dataDestination = null;
        try {
            // Creation and titling share one try. A failure is printed, and the method carries on
            // to the steps below.
            dataDestination = new SavedDataDisposition( "SaveFile", fileNum, false);        
            dataDestination.setTitle( "SaveFile_" + fileNum + "_" + dataItem.toString());
        } catch (Exception e) { System.out.println(tag + "create " + e.getMessage());}
        if (!sendRemote) {
            // For local runs the destination also has its RMI callback suppressed, in addition to
            // the job being marked local further down.
            dataDestination.setSuppressRMICallback();
        }
        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);

        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Runs a DaqAllItem once into a SavedDataDisposition titled BigSave. The destination is built
     * with the same SaveFile name and fileNum form as the other save methods.
     */
    static public void bigSave( boolean sendRemote, int fileNum) {
        String tag = "DAEDTI, BigSave ";
        DataSource dataSource;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqDataItem dataItem;
        DaqUser daqUser = debugUser();  
        dataItem = new DaqAllItem();
        dataEvent = new OnceImmediateEvent();
        dataSource = new AcceleratorSource();
        SavedDataDisposition dataDestination = null;
        try {
            dataDestination = new SavedDataDisposition( "SaveFile", fileNum, false);        
            dataDestination.setTitle( "BigSave");
            dataDestination.setNoWrite();             // don't actually save the information...
        } catch (Exception e) { System.out.println(tag + "create " + e.getMessage());}
        if (!sendRemote) {
            dataDestination.setSuppressRMICallback();
        }
        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);

        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);

        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Saves one front end, looked up by name, to save file fileNum and blocks until the job is
     * done. For local runs it clears the node's one-shot statistics before start and prints their
     * report afterwards, so the report covers this job only.
     */
    static public void acceleratorFrontEndToSaveFile( boolean sendRemote, int fileNum, String frontEndName) {
        String tag = "DAEDTI, FrontEndSaveFile ";
        DataSource dataSource;
        DataEvent dataEvent;
        DaqJob daqJob;
        FrontEndNodeItem dataItem;
        DaqUser daqUser = debugUser();  
        dataItem = new FrontEndNodeItem( frontEndName, true, true, true, true, true, false);
        dataEvent = new OnceImmediateEvent();
        dataSource = new AcceleratorSource();
        SavedDataDisposition dataDestination = null;
        FrontEndStatus feStatus = null;
        try {
            dataDestination = new SavedDataDisposition( "SaveFile", fileNum, false);        
            dataDestination.setTitle( frontEndName);
            // Error reporting is turned on for this destination, unlike the other save-file
            // methods above.
            dataDestination.setReportErrors();
        } catch (Exception e) { System.out.println(tag + "create " + e.getMessage());}
        if (!sendRemote) {
            dataDestination.setSuppressRMICallback();
        }
        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);
        if (!sendRemote) {
            daqJob.setLocalJob();
            // Status is looked up from the item's trunk and node, with 0 as the third argument. A
            // null result skips both the clear and the later report.
            feStatus = FrontEndStatus.get( dataItem.getTrunk(),  dataItem.getNode(), 0);
            if (feStatus != null) {
                feStatus.clearOneShotStatistics();
            }
        }
        try {
            daqJob.start();
            daqJob.waitForCompletion();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
        // Printed once waitForCompletion has returned or a failure has been printed, telling
        // whoever is watching that another save can be started.
        System.out.println( "Ready for another");
        if (feStatus != null) {
            feStatus.oneShotReport();
        }
    }
    
    /**
     * Saves each front end from SaveDaq.getBigSaveFrontEnds in turn, each to its own file, and can
     * resume from a named front end. Each job waits for completion before the next begins, and
     * start and finish times are printed around it.
     */
    static public void acceleratorAllFrontEndsToSaveFile( boolean sendRemote, String startingAt) {
        String tag = "DAEDTI, FirstFESaveFile ";
        FrontEndStatus feStatus = null;
        boolean seeking = true;
        // A null startingAt turns seeking off, so the loop handles the list from its first entry.
        if (startingAt == null) {
            seeking = false;
        }
        Iterator iter = SaveDaq.getBigSaveFrontEnds().iterator();
        DataSource dataSource;
        DataEvent dataEvent;
        DaqJob daqJob;
        FrontEndNodeItem dataItem;
        DaqUser daqUser = debugUser();  
        dataEvent = new OnceImmediateEvent();
        dataSource = new AcceleratorSource();
        // File numbers start at 5000 and advance only when a destination is built, so skipped
        // front ends use none. If the first two front ends that pass every check are saved, they
        // get 5000 and 5001.
        int serialNum = 5000;
        dataItem = null;

        while (iter.hasNext()) {
            dataItem = (FrontEndNodeItem) iter.next();
            // skip front ends until the named starting one is reached
            if (seeking) {
                // The matching front end is itself processed. If no name matches, every entry is
                // skipped and nothing is saved.
                if (startingAt.equals( dataItem.getName())) {
                    seeking = false;
                } else {
                    continue;
                }
            }
            System.out.println( "Starting " + dataItem.getName() + " at " + new Date());
            if (!sendRemote) {
                // The status lookup happens only for local runs.
                feStatus = FrontEndStatus.get( dataItem.getTrunk(),  dataItem.getNode(), 0);
            }
            if (feStatus == null) {
                System.out.println( "No ACNET node information for trunk " + dataItem.getTrunk() + " and node " + dataItem.getNode());
                continue;
            }
            // Cleared before the remaining checks and the job, so the report printed at the end of
            // this pass covers only this front end.
            feStatus.clearOneShotStatistics();
            if (feStatus.isSuppressBigSave()) {
                System.out.println( "BigSave suppressed for " + dataItem.getName());
                continue;
            }
            if (feStatus == null) {
                System.out.println( "acceleratorAllFrontEndsToSaveFile, no FrontEndStatus for " + dataItem.getName() + " on trunk " + dataItem.getTrunk() + " and node " + dataItem.getNode());
                continue;
            }
            // Front ends are skipped unless the status is alive and its node info reports both
            // operational and front end.
            if (!feStatus.isAlive() || !feStatus.getAcnetNodeInfo().isOperational() || !feStatus.getAcnetNodeInfo().isFrontEnd()) {
                System.out.println( "acceleratorAllFrontEndsToSaveFile, skipping " + dataItem.getName());
                continue;
            }
            
            SavedDataDisposition dataDestination = null; 
            try {
                // serialNum++ passes the current number to this destination and then increments it
                // for the next front end that gets this far.
                dataDestination = new SavedDataDisposition( "SaveFile", serialNum++, false);        
                dataDestination.setTitle( dataItem.getName());
            } catch (Exception e) { System.out.println(tag + "create " + e.getMessage());}
            if (!sendRemote) {
                dataDestination.setSuppressRMICallback();
            }
            DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);
            // Source and event are shared by every pass through the loop, while each front end
            // gets its own destination, control and job.
            daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);
            
            if (!sendRemote) {
                daqJob.setLocalJob();
            }
            try {
                daqJob.start();
                // Blocking here keeps saves sequential, so one front end's report and timing are
                // not mixed with the next one's.
                daqJob.waitForCompletion();
            } catch (Exception e) {
                System.out.println(tag + "job.start failed " + e.getMessage());
            }
            System.out.println( "Finished " + dataItem.getName() + " at " + new Date());
            // The report pairs with the clear made earlier in this pass and is printed after the
            // finish time.
            feStatus.oneShotReport();
                
        } // while iterating...
    }
    
    /**
     * Runs in the reverse direction: a SavedDataSource reads save file fileNum, and an
     * AcceleratorDisposition is the destination. The job is given a null item and
     * OnceImmediateEvent, and the method does not wait for it.
     */
    static public void saveFileToAccelerator( boolean sendRemote, int fileNum) {
        String tag = "DAEDTI, SaveFileToAccelerator ";
        DataSource dataSource = null;
        DataEvent dataEvent;
        DaqJob daqJob;
        DataItem dataItem = null;
        DaqUser daqUser = debugUser();  
        dataEvent = new OnceImmediateEvent();
        dataSource = null;
        DataSource dataDestination = new AcceleratorDisposition();
        try {
            System.out.println( "Creating SavedDataSource...");
            // SaveFile and fileNum match the name and number the save methods write with; false
            // and true are forwarded as given. A failure is printed, and dataSource stays null.
            dataSource = new SavedDataSource( "SaveFile", fileNum, false, true);
        } catch (Exception e) {
            System.out.println( "DaqEngineDebugTestItem: Error creating SavedDataSource " + e);
        }
        if (!sendRemote) {
            // The destination is declared as DataSource, and setSuppressRMICallback is called
            // through that type.
            dataDestination.setSuppressRMICallback();
        }
        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);
        
        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Same file-to-accelerator path, but with an item built from the vector. It waits for the job
     * to finish before printing completion.
     */
    static public void saveFileToAccelerator( boolean sendRemote, int fileNum, Vector<Serializable> vectorOfCountAndBigStuff) {
        String tag = "DAEDTI, SaveFileToAcceleratorVector ";
        DataSource dataSource = null;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqEngineDebugTestItem dataItem = new DaqEngineDebugTestItem( vectorOfCountAndBigStuff);
        DaqUser daqUser = debugUser();  
        dataEvent = new OnceImmediateEvent();
        dataSource = null;
        DataSource dataDestination = new AcceleratorDisposition();
        try {
            System.out.println( "Creating SavedDataSource...");
            dataSource = new SavedDataSource( "SaveFile", fileNum, false, true);
        } catch (Exception e) {
            System.out.println( "DaqEngineDebugTestItem: Error creating SavedDataSource " + e);
        }
        if (!sendRemote) {
            dataDestination.setSuppressRMICallback();
        }
        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);
        
        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
            daqJob.waitForCompletion();
            // Reached only when both start and waitForCompletion return without throwing.
            System.out.println(tag + "job completed");
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Drives a UserSettingSource job that writes values to the accelerator in four rounds. Each
     * round gives every WhatDaq of the vector item a consecutive value and hands the list to
     * processSettings. Ten-second sleeps follow start and each of the first three rounds, so about
     * forty seconds pass before the final wait.
     */
    static public void userSettingToAccelerator( boolean sendRemote, Vector<Serializable> vectorOfCountAndBigStuff) {
        String tag = "DAEDTI, UserSettingVector ";
        System.out.println(tag + "creating items...");
        DataEvent dataEvent;
        UserSettingSource dataSource;
        DataSource dataDestination;
        DataItem dataItem; 
        DaqUser daqUser;
        daqUser = debugUser();  
        dataItem = new DaqEngineDebugTestItem( vectorOfCountAndBigStuff);
        dataEvent = new OnceImmediateEvent();                               // DataEvent
        dataSource = new UserSettingSource();                               // DataSource
        dataDestination = new AcceleratorDisposition();
        if (!sendRemote) {
            dataDestination.setSuppressRMICallback();
        }

        // The WhatDaq list is taken once, before the job starts, and reused in every round. Each
        // processSettings call therefore sees the same objects carrying new setting values.
        List<WhatDaq> daqList = (List) dataItem.whatDaqs(0, null, null);
        // Running setting value, incremented after each use. With two entries, round one sets 0
        // and 1, round two 2 and 3, round three 4 and 5, and round four 6 and 7.
        double ramp = 0.0;
        
        System.out.println(tag + "creating job...");
        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);
        // The job is built from the same dataItem whose WhatDaq list was taken above, so the
        // settings and the job refer to the same item.
        DaqJob daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);
        
        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        
        try {
            
            System.out.println(tag + "starting job...");
            daqJob.start();
            
            System.out.println(tag + "sleeping...");
            Thread.sleep( 10000);
            
            System.out.println(tag + "starting...");
            for (WhatDaq d : daqList) {
                System.out.println( "DaqEngineDebugTestItem: Setting = " + ramp);
                try {
                    // ramp++ is evaluated before settingData runs. If the call throws, the value
                    // is still used up, and the next entry gets the following number.
                    d.settingData( ramp++);
                }
                catch (AcnetException ae) {
                    System.out.println( "Error setting data: " + ae);
                }
            }
            
            System.out.println(tag + "processing...");
            // The cast back to Vector depends on whatDaqs having returned a Vector at runtime.
            daqUser.processSettings( daqJob, (Vector) daqList);
            
            System.out.println(tag + "sleeping...");
            Thread.sleep( 10000);
            
            System.out.println(tag + "starting...");
            for (WhatDaq d : daqList) {
                System.out.println( "DaqEngineDebugTestItem: Setting = " + ramp);
                try {
                    d.settingData( ramp++);
                }
                catch (AcnetException ae) {
                    System.out.println( "Error setting data: " + ae);
                }
            }
            
            System.out.println(tag + "processing...");
            daqUser.processSettings( daqJob, (Vector) daqList);
            
            System.out.println(tag + "sleeping...");
            Thread.sleep( 10000);
            
            
            System.out.println(tag + "starting...");
            for (WhatDaq d : daqList) {
                System.out.println( "DaqEngineDebugTestItem: Setting = " + ramp);
                try {
                    d.settingData( ramp++);
                }
                catch (AcnetException ae) {
                    System.out.println( "Error setting data: " + ae);
                }
            }
            
            System.out.println(tag + "processing...");
            daqUser.processSettings( daqJob, (Vector) daqList);
            
            System.out.println(tag + "sleeping...");
            Thread.sleep( 10000);
            
            
            // The fourth round has no starting message but otherwise repeats the earlier rounds
            // with the next run of values.
            for (WhatDaq d : daqList) {
                System.out.println( "DaqEngineDebugTestItem: Setting = " + ramp);
                try {
                    d.settingData( ramp++);
                }
                catch (AcnetException ae) {
                    System.out.println( "Error setting data: " + ae);
                }
            }
            
            System.out.println(tag + "processing...");
            daqUser.processSettings( daqJob, (Vector) daqList);
            
            System.out.println(tag + "waiting for completion...");

            // Any exception from a sleep, a processSettings call or this wait ends the sequence,
            // and its stack trace is printed.
            daqJob.waitForCompletion();
            System.out.println(tag + "job completed");
        } catch (Exception e) {
            System.out.println(tag + "job.start failed: " + e);
            e.printStackTrace();
        }
    }
    
    /**
     * Vector-item counterpart of acceleratorImmediateToSaveFile. Because this item's toString is
     * fixed, fileNum 7 gives the title SaveFile_7_DaqEngineDebugTestItem with a trailing space.
     */
    static public void acceleratorImmediateToSaveFile( boolean sendRemote, int fileNum, Vector<Serializable> vectorOfCountAndBigStuff) {
        String tag = "DAEDTI, SaveFileVectorNumber ";
        DataSource dataSource;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqDataItem dataItem;
        DaqUser daqUser = debugUser();  
        dataItem = new DaqEngineDebugTestItem( vectorOfCountAndBigStuff);  
        dataEvent = new OnceImmediateEvent();
        dataSource = new AcceleratorSource();
        SavedDataDisposition dataDestination = null;
        try {
            dataDestination = new SavedDataDisposition( "SaveFile", fileNum, false);        
            dataDestination.setTitle( "SaveFile_" + fileNum + "_" + dataItem.toString());
        } catch (Exception e) { System.out.println(tag + "create " + e.getMessage());}
        if (!sendRemote) {
            dataDestination.setSuppressRMICallback();
        }

        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);
        
        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Saves a ColliderShotItem into a SavedDataDisposition named ColliderShot and titled
     * ColliderShotScalars. The vxi, collimators and magnets flags are forwarded to the item along
     * with true, false, 0 and 0.
     */
    static public void acceleratorToColliderShotFile( boolean sendRemote, boolean vxi, boolean collimators,  boolean magnets) {
        String tag = "DAEDTI, ColliderShot ";
        DataSource dataSource;
        DataEvent dataEvent;
        DaqJob daqJob;
        EmptyDataEvent dataItem;
        DaqUser daqUser = debugUser();
        // The EmptyDataEvent serves only as the job's event. The item given to DaqJob is
        // dataSourceItem.
        dataItem = new EmptyDataEvent();
        dataEvent = dataItem;                           // same address, different type...
        dataSource = new AcceleratorSource();
        SavedDataDisposition dataDestination = null;
        try {
            dataDestination = new SavedDataDisposition( "ColliderShot");
            dataDestination.setTitle( "ColliderShotScalars");
        } catch (Exception e) { System.out.println(tag + " create " + e.getMessage());}
        if (!sendRemote) {
            dataDestination.setSuppressRMICallback();
        }
        // The flags from the parameters fill the third to fifth arguments of the item.
        ColliderShotItem dataSourceItem = new ColliderShotItem(true, false, vxi, collimators, magnets, 0, 0);
        
        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);
        daqJob = new DaqJob( dataSource, dataDestination, dataSourceItem, dataEvent, daqUser, daqJobControl);
        
        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * One-shot terminal read of a ColliderShotItem with vxi, collimators and magnets all true, in
     * the positions acceleratorToColliderShotFile fills from its parameters. justErrors(true) is
     * applied to the destination.
     */
    static public void colliderShotDevicesToTerminal( boolean sendRemote, boolean sendToTerminal) {
        String tag = "DAEDTI, ColliderShotTest ";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqUser daqUser = debugUser();  
        dataEvent = new OnceImmediateEvent();
        dataSource = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition dataDestination;
        dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);    
        dataDestination.justErrors( true);
        if (!sendRemote) {
            dataDestination.setSuppressRMICallback();
        }
        ColliderShotItem dataItem = new ColliderShotItem( false, false, true, true, true, 0, 0);
        DaqJobControl daqJobControl = new DaqJobControl( null, null, null, true);
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);
        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Fetches plot class codes for the default debug item's WhatDaqs twice: first as a batch for
     * the whole list, then for the first entry alone, printing each code beside its device. It
     * builds no job, and sendRemote is never read.
     */
    static public void getClassCode( boolean sendRemote) {
        String tag = "DAEDTI, ClassCode ";
        
        DaqUser daqUser = debugUser();
        DaqDataItem daqEngineDebugTestItem = new DaqEngineDebugTestItem();
        List<ClassCode> classList = null;
        
        Vector<WhatDaq> plotDaqs = (Vector) daqEngineDebugTestItem.whatDaqs(0,  null, null);
        
        try {
            classList = daqUser.getPlotClassCode( (List) plotDaqs);
        } catch (Exception e) {
            System.out.println(tag + "getPlotClasscode failed " + e.getMessage());
        }
        
        ClassCode c = null;
        Iterator<ClassCode> citer = classList.iterator();
        Iterator<WhatDaq> daqiter = plotDaqs.iterator();
        
        // Codes are paired with devices by position, so the batch result must be in the same order
        // as plotDaqs and no longer than it.
        while (citer.hasNext()) {
            c = citer.next();
            WhatDaq daq = daqiter.next();
            System.out.println( "" + tag + c + " " + daq);
        }
        //
        // now try an individual one
        //
        System.out.println( tag + "test single device");
        // elementAt(0) throws ArrayIndexOutOfBoundsException if whatDaqs returned an empty list.
        WhatDaq daq = plotDaqs.elementAt( 0);
        try {
            c = daqUser.getPlotClassCode( daq);
        } catch (Exception e) {
            System.out.println(tag + "getPlotClasscode singelton failed " + e.getMessage());
        }
        System.out.println( "" + tag + c + " " + daq);
        
    }
    
    /**
     * Sets up a compound snapshot of R:VDI28 triggered by eight clock events. Output goes to the
     * terminal, and also to a file when toFile turns on setToFile. Each WhatDaq of the device list
     * becomes a SnapRequest carrying its class code and the shared trigger, scope, re-arm setting
     * and destination.
     */
    static public void getSnapShot( boolean sendRemote, boolean sendToTerminal, boolean toFile) {
        String tag = "DAEDTI, SnapShot ";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqUser daqUser = debugUser();  
        dataSource = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition dataDestination;
        DaqEngineTerminalOutputDisposition td = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);                    
        dataDestination = td;
        if (toFile) {
            td.setToFile();
        }
        dataEvent = new DefaultDataEvent();

        AcceleratorDevicesItem devList = new AcceleratorDevicesItem();
        devList.addDevice( new AcceleratorDevice( "R:VDI28", 12, 0, 0));
        CompoundSnapItem dataItem = new CompoundSnapItem();
        // clock events that trigger the snapshot
        byte[] triggerEvents = new byte[8];
        // Eight event numbers, handed to ClockTrigger together with 0.
        triggerEvents[0] = 41;
        triggerEvents[1] = 33;
        triggerEvents[2] = 43;
        triggerEvents[3] = 42;
        triggerEvents[4] = 45;
        triggerEvents[5] = 35;
        triggerEvents[6] = 46;
        triggerEvents[7] = 2;
        ClockTrigger cl = new ClockTrigger( triggerEvents, 0);
        // One scope and one re-arm object are shared by every SnapRequest built in the loop.
        SnapScope scope = new SnapScope( 1000);
        ReArm reArm = new ReArm( true);
        ClassCode classCode;
        
        Vector whatDaqs = devList.whatDaqs( 0, null, null);
        Iterator whatIter = whatDaqs.iterator();
        WhatDaq whatDaq = null;
        // The try wraps the whole loop, so a class-code failure on one device stops later devices
        // from being added. The job still starts with whatever was added before the failure.
        try {
            while (whatIter.hasNext()) {
                whatDaq = (WhatDaq) whatIter.next();
                // Class codes here come from DaqUser.get() rather than from the debug user held in
                // daqUser.
                classCode = DaqUser.get().getPlotClassCode( whatDaq);
                dataItem.addCompoundSnapItem( new SnapRequest( whatDaq, classCode, cl, scope, dataDestination, reArm));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same disposition is both inside each SnapRequest and the job's destination, and it
        // supplies the job's control.
        DaqJobControl daqJobControl = dataDestination.defaultJobControl();
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);
        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + ", job start failed " + e.getMessage());
        }
    }
    
    /**
     * Sets up a compound fast-time-plot job over three devices with a window of 12.0 * 60.0 =
     * 720.0. Output goes to the terminal or, with toFile, through setToFile as in getSnapShot.
     */
    static public void getFastTimePlot( boolean sendRemote, boolean sendToTerminal, boolean toFile) {
        String tag = "DAEDTI, FastTimePlot ";
        DataSource dataSource ;
        DataEvent dataEvent;
        DaqJob daqJob;
        DaqUser daqUser = debugUser();  
        dataSource = new AcceleratorSource();
        DaqEngineTerminalOutputDisposition dataDestination;
        DaqEngineTerminalOutputDisposition td = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);                    
        dataDestination = td;
        if (toFile) {
            td.setToFile();
        }
        dataEvent = new DefaultDataEvent(); 

        CompoundFTPItem dataItem = new CompoundFTPItem();
        AcceleratorDevicesItem devList = new AcceleratorDevicesItem();
        devList.addDevice( new AcceleratorDevice( "r:hp100", 12, 0, 0));
        devList.addDevice( new AcceleratorDevice( "r:hp102", 12, 0, 0));
        devList.addDevice( new AcceleratorDevice( "r:vp101", 12, 0, 0));
        FTPScope window = new FTPScope( 12.0 * 60.0);

        Vector whatDaqs = devList.whatDaqs( 0, null, null);
        Iterator whatIter = whatDaqs.iterator();
        WhatDaq whatDaq = null;
        while (whatIter.hasNext()) {
            whatDaq = (WhatDaq) whatIter.next();
            // Requests are built with a null class code, unlike getSnapShot, which looks one up
            // for each device.
            dataItem.addCompoundFTPItem( new FTPRequest( whatDaq, null, window, dataDestination));
        }

        DaqJobControl daqJobControl = dataDestination.defaultJobControl();
        daqJob = new DaqJob( dataSource, dataDestination, dataItem, dataEvent, daqUser, daqJobControl);
        if (!sendRemote) {
            daqJob.setLocalJob();
        }
        try {
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Builds one FTPRequest for I:IB with a looked-up class code and a 10.0 scope, then runs that
     * request as the job's item under DaqUser.get() and a DaqJobControl made with no arguments.
     * The request gets dataDestination, and the job gets a second terminal disposition,
     * jobDestination.
     */
    static public void anotherFTP( boolean sendRemote, boolean sendToTerminal) {
        String tag = "DAEDTI, AnotherFastTimePlot ";
        try {
            String deviceName = "I:IB";
            DaqEngineTerminalOutputDisposition dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);
            CompoundFTPItem cfi = new CompoundFTPItem();
            // The class code is looked up from a WhatDaq that FTPRequest.ftpNameToWhatDaq builds
            // from the device name, while the request below is built from the name itself.
            ClassCode classCode = DaqUser.get().getPlotClassCode( FTPRequest.ftpNameToWhatDaq( deviceName));
            FTPScope genericScope = new FTPScope( 10.0);
            FTPRequest ftpRequest = new FTPRequest( deviceName, classCode, genericScope, dataDestination);
            cfi.addCompoundFTPItem( ftpRequest);

            DataSource dataSource;
            dataSource = new AcceleratorSource();
            DaqEngineTerminalOutputDisposition jobDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);
            DataEvent dataEvent = new DefaultDataEvent();
            DaqUser daqUser = DaqUser.get();
            DaqJobControl daqJobControl = new DaqJobControl();
    
            // Any failure in the lookup, in construction or in start lands in the single catch and
            // is reported as a start failure.
            DaqJob daqJob = new DaqJob( dataSource, jobDestination, ftpRequest, dataEvent, daqUser, daqJobControl);
     
            if (!sendRemote) {
                daqJob.setLocalJob();
            }
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Same shape as anotherFTP, but with an SDAFtpRequest for T:IBEAM. The request adds a clock
     * trigger parsed from a string, a re-arm setting and a final null argument, and it takes the
     * WhatDaq itself rather than the device name.
     */
    static public void sdaFTPTest( boolean sendRemote, boolean sendToTerminal) {
        String tag = "DAEDTI, sdaFTPTest ";
        try {
            String deviceName = "T:IBEAM";
            DaqEngineTerminalOutputDisposition dataDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);
            CompoundFTPItem cfi = new CompoundFTPItem();
            WhatDaq whatDaq = FTPRequest.ftpNameToWhatDaq( deviceName);
            ClassCode classCode = DaqUser.get().getPlotClassCode( whatDaq);
            ClockTrigger clockTrigger = new ClockTrigger( "trig=e,81,0");
            FTPScope genericScope =
                    new FTPScope( 1.0, (byte) 0, true, 3600.0 / 100);
            // The re-arm wraps a 1000 ms DeltaTimeEvent built with false, plus the value 4.
            ReArm reArm = new ReArm( new DeltaTimeEvent( 1000L, false), 4);
            SDAFtpRequest ftpRequest = new SDAFtpRequest( whatDaq, classCode, clockTrigger, genericScope, dataDestination, reArm, null);
            cfi.addCompoundFTPItem( ftpRequest);

            DataSource dataSource;
            dataSource = new AcceleratorSource();
            DaqEngineTerminalOutputDisposition jobDestination = new DaqEngineTerminalOutputDisposition( tag, sendToTerminal);
            DataEvent dataEvent = new DefaultDataEvent();
            DaqUser daqUser = DaqUser.get();
            DaqJobControl daqJobControl = new DaqJobControl();
    
            DaqJob daqJob = new DaqJob( dataSource, jobDestination, ftpRequest, dataEvent, daqUser, daqJobControl);
     
            if (!sendRemote) {
                daqJob.setLocalJob();
            }
            daqJob.start();
        } catch (Exception e) {
            System.out.println(tag + "job.start failed " + e.getMessage());
        }
    }
    
    /**
     * Observes clock events 2, 33 and 41 through an EventDataItem, each printed by the same
     * terminal disposition. No DaqJob is built; observation begins with startObserving on a new
     * AcceleratorSource and 0L.
     */
    static public void clockEventsToTerminal( boolean sendRemote, boolean sendToTerminal) {
        DaqEngineTerminalOutputDisposition destination = new DaqEngineTerminalOutputDisposition( "ClockEvents", sendToTerminal);
        EventDataItem eventDataItem = new EventDataItem();
        eventDataItem.add( new ClockEvent( 2), destination);
        eventDataItem.add( new ClockEvent( 33), destination);
        eventDataItem.add( new ClockEvent( 41), destination);

        if (!sendRemote) {
            // The local flag is set on the item itself, because here there is no job to mark.
            eventDataItem.setLocalJob();
        }
        eventDataItem.startObserving( new AcceleratorSource(), 0L);
    }
    
    /**
     * Runs the one-shot default-item read as a local job with terminal output turned on.
     */
    public static void main( String[] args) {
        acceleratorImmediateToTerminal( false, true);
    }
}
