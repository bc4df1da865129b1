/*
 * Runs a Swing monitor that acquires repeated analog and array readings and snapshot waveforms for
 * a configured list of devices. It compares each reading against baseline and reference statistics
 * and plots the results on two tabbed plot panels. Startup reads the configuration through
 * BoosterEntry, groups the devices by clock event into ClockEventGroup objects, and keeps one
 * DaqJob slot per group in jobs or sjobs. Data arrives on Listener or SnapListener, is fed to the
 * matching group for analysis and is drawn on every plot slot that shows that device. When a job
 * completes, its completing listener rebuilds and restarts the job for the same group unless DAQ
 * is stopping. BoosterAction routes button clicks, while two timers and the Heartbeat thread log
 * memory use, restart stalled acquisition and write periodic heartbeat records.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompoundSnapItem;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.ArrayData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.util.AcnetErrorException;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

/**
 * Frame whose jbInit builds the configuration, plots and tabs, after which the constructor body
 * finishes setup; it listens for DAE connection changes so acquisition can be stopped when the
 * connection status changes.
 */
public class BoosterMonitor extends JControlsFrame implements DaeConnectionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * When true, the data and completion callbacks print extra trace output; nothing in this class
     * sets it.
     */
    public boolean dflag=false;

    // Main program variables

    PlotPanel dataPlotPanel;
    /**
     * Second PlotPanel, built with its sigma flag true; data updates, reference overlays and new
     * plots are applied to both panels with the same slot index, so their slot assignments stay
     * parallel.
     */
    PlotPanel sigmaPlotPanel;
    /**
     * Plot slots per panel; jbInit accepts only 4, 9 or 16 and falls back to 4, and the
     * constructor sizes the frame from it.
     */
    int numberPlots;
    BoosterAction theListener;
    /**
     * One DaqJob per entry of clockGroups at the same index; buildAcc and doStop size it to the
     * group count so accDevJobBuilder can set(idx) without growing it.
     */
    Vector<DaqJob> jobs;
    /**
     * Snapshot counterpart of jobs, index-aligned with sclockGroups and sized the same way.
     */
    Vector<DaqJob> sjobs;
    /**
     * Buttons and lists of the most recently opened reassign window; actionPerformed compares
     * event sources against these buttons to decide which device list to read.
     */
    JButton sB,aB;
    JList sList,aList;
    /**
     * Data source handed to each ClockEventGroup when it is created; buildAcc and buildSnap each
     * replace it with a fresh AcceleratorSource before creating their groups.
     */
    DataSource from;
    FermiDataDisposition to;
    /**
     * Set by initJob from the DAE connection; it stays null until DAQ is first started, which
     * MemoryDisplayUpdater checks before counting active jobs.
     */
    DaqUser user;
    DaqJobControl control;
    /**
     * Set by doStop before stopping jobs and cleared by startJob; while true, completion callbacks
     * rebuild the job for their group but leave it unstarted.
     */
    boolean disableAutoNewJob=false;
    /**
     * Counters of job completions and data deliveries, incremented on callback threads and only
     * printed for tracing.
     */
    int ncomps=0;
    int ndls=0;
    /**
     * Configuration file name from the command line; jbInit falls back to the bm.config property
     * and prefixes bm.configbase.
     */
    static String configFileName;
    Vector<ClockEventGroup> clockGroups;
    /**
     * Per-job device limit passed to each analog ClockEventGroup; newConfig resets it to 2 before
     * reading MaxPerJob.
     */
    static int maxDevicesPerJob;
    Vector<ClockEventGroup> sclockGroups;
    /**
     * Per-job device limit for snapshot groups; newConfig resets it to 2 before reading
     * MaxSnapPerJob.
     */
    static int smaxDevicesPerJob;
    private BoosterEntry entry;
    private BoosterMonitorReader gr;
    /**
     * Analog/array device definitions from the configuration reader; the reassign window lists
     * them in this order, so a selected list index is used directly as an index here.
     */
    AccDevice [] accDevList;
    /**
     * Snapshot device definitions, assigned together with accDevList in newConfig and listed in
     * this order in the reassign window.
     */
    Snapshot [] snapDevList;
    Properties appProp;
    /**
     * Counts of processed snapshot and analog/array deliveries; DaqRestartUpdater treats an
     * unchanged count as a stalled acquisition.
     */
    int snapCounter;
    int accCounter;
    /**
     * Deviation threshold in units of sigma (config key ThresholdInSigma); applied to both panels
     * and to the baseline reset threshold of every device.
     */
    double globalThreshold;
    Heartbeat heart;
    /**
     * True once a reference set has loaded; newConfig clears it, and Heartbeat writes reference
     * records only while it is set.
     */
    boolean refSetFlag;
    /**
     * Shared status display sized to the total device count and attached to every clock group; it
     * is shown while reference sets are being cached.
     */
    RefCacheStatus rcstatus;
    /**
     * Counts acquisition and decoding errors; the restart watchdog also reads it, and any change
     * there counts as activity.
     */
    int errorCounter;
    ApplicationMessageWindow messageWindow;
    SimpleDateFormat timeFormat;
    static int snapPrintMax=10;
    int snapPrintCount=snapPrintMax;
    public final static Color DARK_GREEN=new Color(0,192,0);
    /**
     * startedDAQ is true between doStart and doStop; stoppingDAQ is true only while doStop runs,
     * so completion callbacks can tell an intended stop from an unexpected disable and warn only
     * in the latter case.
     */
    boolean startedDAQ=false;
    boolean stoppingDAQ=false;

    /**
     * Records static parameters, registers the UI classes for the text field and text area keys,
     * and logs the start time; the first argument, if present, becomes the configuration file name
     * before the frame is created.
     */
    public static void main (String args[])
    {
        new StaticParms(args);
        UIManager.put("FermiTextFieldUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextFieldUI");
        UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
        GregorianCalendar now = new GregorianCalendar();
        System.out.println("Application beginning: "+  now.getTime().toString()+" ("+now.getTimeInMillis()+")");
        configFileName=null;
        if (args.length>0) configFileName=args[0];
        ApplicationManager.init(args);
        new BoosterMonitor();
    }

    /**
     * Resolves a classpath resource path to a URL string; a null base selects the bundled
     * BoosterMonitorApp.xml. Because the path starts with a slash, Class.getResource reads it from
     * the classpath root.
     */
    public String getFullName(String base){
        String name="";
        if(base==null)base="/gov/velvetro/controls/applications/boosterMonitor/BoosterMonitorApp.xml";
        URL url=getClass().getResource(base);
        name=url.toString();
        return name;
    }

    /**
     * Creates an analog ClockEventGroup for a clock name unless an existing group already answers
     * compareName for it, returning false for a duplicate. For devices on clocks A, A and B, the
     * second call for A returns false and two groups result.
     */
    public boolean addClockGroup(String name){
        // a group for this clock name already exists
        for(int j=0;j<clockGroups.size();j++){
            if(clockGroups.get(j).compareName(name)){
                return false;
            }
        }
        // The final false marks a non-snapshot group; the group receives the current source and
        // per-job limit at creation, so both must be set before this call.
        ClockEventGroup group=new ClockEventGroup(name,from,maxDevicesPerJob,false);
        clockGroups.add(group);
        return true;
    }

    /**
     * Same as addClockGroup for snapshot devices, using sclockGroups, the snapshot per-job limit
     * and the snapshot flag set to true.
     */
    public boolean addSnapClockGroup(String name){
        // a group for this clock name already exists
        for(int j=0;j<sclockGroups.size();j++){
            if(sclockGroups.get(j).compareName(name)){
                return false;
            }
        }
        ClockEventGroup group=new ClockEventGroup(name,from,smaxDevicesPerJob,true);
        sclockGroups.add(group);
        return true;
    }

    /**
     * Re-reads the configuration from the editor's reader. It resets the threshold and per-job
     * limits to defaults, overrides them from the top-level name/value pairs, fetches both device
     * lists and rebuilds all clock groups and job vectors. It always returns true.
     */
    private boolean newConfig(){
        boolean rvalue=true;
        // A new configuration drops any loaded reference set, so reference heartbeats stop until a
        // set is reloaded.
        refSetFlag=false;
        gr=entry.getReader();
        String[] anames=gr.getTopLevelNames();
        String[] avalues=gr.getTopLevelValues();
        // Defaults used when a key is missing, empty or not parsable: a threshold of 1.0 and two
        // devices per job for each kind.
        globalThreshold=1.0;
        maxDevicesPerJob=2;
        smaxDevicesPerJob=2;
        // Names and values are parallel arrays. An empty value is skipped rather than parsed, and
        // a bad value is reported and leaves the default. For MaxPerJob=5 the analog limit becomes
        // 5 while the snapshot limit stays at 2.
        for(int i=0;i<anames.length;i++){
            if(anames[i].equals("MaxPerJob") && ! avalues[i].equals("")){
                try{
                    maxDevicesPerJob=new Integer(avalues[i]);
                }catch(NumberFormatException e){
                    System.err.println("MaxPerJob of "+avalues[i]+" not a valid integer");
                }
            }else if(anames[i].equals("MaxSnapPerJob") && ! avalues[i].equals("")){
                try{
                    smaxDevicesPerJob=new Integer(avalues[i]);
                }catch(NumberFormatException e){
                    System.err.println("MaxSnapPerJob of "+avalues[i]+" not a valid integer");
                }
            }else if(anames[i].equals("ThresholdInSigma") && ! avalues[i].equals("")){
                try{
                    // Parsed as a Double, so fractional thresholds such as 2.5 are accepted.
                    globalThreshold=new Double(avalues[i]);
                }catch(NumberFormatException e){
                    System.err.println("ThresholdInSigma of "+avalues[i]+" not a valid integer");
                }
            }
        }
        accDevList = gr.getAccDevices();
        snapDevList = gr.getSnapshots();
        // Null lists are only reported here; buildAcc and buildSnap read the length of each list,
        // so both are expected to be present.
        if(accDevList==null){
            System.err.println("acc empty");
        }else{
            for(int i=0;i<accDevList.length;i++){
                System.out.println("OK: "+accDevList[i].getName());
            }
        }
        if(snapDevList==null){
            System.err.println("snap empty");
        }else{
            for(int i=0;i<snapDevList.length;i++){
                System.out.println("OK: "+snapDevList[i].getName());
            }
        }
        // Analog groups are built before snapshot groups; each builder replaces the shared source
        // and its own job vector.
        buildAcc();
        buildSnap();
        return rvalue;
    }

    /**
     * Finishes setup after jbInit has built the panels, the listener and the device lists. It
     * installs the Save and SaveAs actions, prompts for a reference set, sizes the frame, starts
     * the heartbeat thread and both timers, and attaches the reference-cache status to the clock
     * groups.
     */
    public BoosterMonitor() {
        // Save forwards a synthetic "Save" action to the configuration editor so that it writes
        // its current output file.
        AbstractAction newSaveAction=new AbstractAction(){
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
                ActionEvent evt=new ActionEvent(entry,1,"Save");
                entry.actionPerformed(evt);
            }
        };
        this.getActionMap().put("SaveAction",newSaveAction);
        AbstractAction newSaveAsAction=new AbstractAction(){
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
                // SaveAs asks for a file name. Cancel (null) or an empty entry does nothing;
                // otherwise the editor's output file is changed before the same Save event is
                // sent.
                String sname=(String)JOptionPane.showInputDialog(null,
                                                                 "Enter configuration file name\n",
                                                                 "SaveAs Config Dialog",
                                                                 JOptionPane.PLAIN_MESSAGE,
                                                                 null,null,null);
                if(sname!=null && !sname.equals("")){
                    System.out.println("Configuration file will be: "+sname);
                    entry.setOutFileName(sname);
                    ActionEvent evt=new ActionEvent(entry,1,"Save");
                    entry.actionPerformed(evt);
                }
            }
        };
        this.getActionMap().put("SaveAsAction",newSaveAsAction);
        // getWidget may return null when the frame has no such widget, so each widget is enabled
        // only if it is found.
        ControlsWidget cw=getWidget("Save");
        if(cw!=null)cw.setEnabled(true);
        cw=getWidget("SaveAs");
        if(cw!=null)cw.setEnabled(true);
        // The dialogs are initialised before doReloadRef, which immediately shows the
        // reference-set chooser so a reference can be loaded at launch; the threshold dialog
        // starts from the configured globalThreshold.
        RefSetListDialog.initialize();
        ThreshSpinDialog.initialize(globalThreshold);
        theListener.doReloadRef();
        // Frame size follows the plot grid: 725x500 for 4 plots, 865x715 for 9 and 1150x875 for
        // 16.
        if(numberPlots==4)this.setSize(725,500);
        if(numberPlots==9)this.setSize(865,715);
        else if(numberPlots==16)this.setSize(1150,875);
        // The heartbeat period in seconds defaults to 300 and can be overridden by the
        // bm.heartbeat system property; a non-integer value is reported and the default kept. With
        // bm.heartbeat=60, Heartbeat waits 60000 ms between records.
        int hsecs=300;
        String hb=System.getProperty("bm.heartbeat");
        if(hb!=null){
            try{
                hsecs=Integer.parseInt(hb);
            }catch(NumberFormatException e){
                System.err.println("Heartbeat property("+hb+"):"+e);
            }
        }
        heart=new Heartbeat(hsecs);
        // Devices must be given to the heartbeat before it is enabled, because doHeartbeat walks
        // both arrays.
        heart.setDevices(accDevList,snapDevList);
        // Status display sized to the combined device count; it must exist before
        // addRCStatusToClockGroups hands it to each group.
        rcstatus=new RefCacheStatus(accDevList.length+snapDevList.length);
        addRCStatusToClockGroups();
        // The memory report runs after 1 s and then every 600000 ms, that is every 10 minutes.
        Timer memoryDisplayTimer = new Timer();
        memoryDisplayTimer.schedule(new MemoryDisplayUpdater(), 1000, 600000);
        // The restart watchdog first runs after 5 minutes and then every minute, which gives the
        // jobs time to deliver data before their counters are compared.
        Timer daqRestartTimer = new Timer();
        daqRestartTimer.schedule(new DaqRestartUpdater(), 300000, 60000);
        messageWindow.info(timeFormat.format(new Date())+"  Program Started Test",DARK_GREEN);
    }

    /**
     * Points every analog and snapshot group at the shared status object. This is needed again
     * after each reconfiguration, because newConfig creates new group objects.
     */
    private void addRCStatusToClockGroups(){
        for(int j=0;j<clockGroups.size();j++){
            clockGroups.get(j).setRCStatus(rcstatus);
        }
        for(int j=0;j<sclockGroups.size();j++){
            sclockGroups.get(j).setRCStatus(rcstatus);
        }
    }

    /**
     * Builds the analog groups in two passes. The first pass makes one group per distinct clock
     * name; the second parses each device and adds it to its group with its delay, length, window,
     * offset, flags, threshold and any configured actions.
     */
    private void buildAcc(){
        jobs=new Vector<DaqJob>();
        clockGroups=new Vector<ClockEventGroup>();
        from = new AcceleratorSource();
        for(int i=0;i<accDevList.length;i++){
            addClockGroup(accDevList[i].getClockName());
        }
        // setSize fills the vector with null slots, one per group, so jobs.get(i) stays null until
        // initJob builds a job for group i.
        jobs.setSize(clockGroups.size());
        for(int i=0;i<accDevList.length;i++){
            for(int j=0;j<clockGroups.size();j++){
                if(clockGroups.get(j).compareName(accDevList[i].getClockName())){
                    // Delay and length have no fallback, so a non-numeric value raises
                    // NumberFormatException here; window size and offset fall back to the device's
                    // default strings on any parse failure.
                    long dly=new Long(accDevList[i].getClockDelay());
                    String name=accDevList[i].getName();
                    int np=new Integer(accDevList[i].getLength());
                    int ws;
                    try{
                        ws=new Integer(accDevList[i].getWinSize());
                    }catch(Exception e){
                        ws=new Integer(accDevList[i].getWinSizeDefault());
                    }
                    int off;
                    try{
                        off=new Integer(accDevList[i].getOffset());
                    }catch(Exception e){
                        off=new Integer(accDevList[i].getOffsetDefault());
                    }
                    // fifo is on unless the attribute is exactly "false"; the type attribute sets
                    // the device flag only when it is exactly "true"; default analysis is on
                    // unless the attribute is exactly "false".
                    boolean fflag=true;
                    if(accDevList[i].getFifo().equals("false"))fflag=false;
                    boolean adflag=false;
                    if(accDevList[i].getType().equals("true"))adflag=true;
                    boolean analFlag=true;
                    if(accDevList[i].getDefaultAnalysis().equals("false"))analFlag=false;
                    // Inside the group, devices are keyed by delay and name; false marks a
                    // non-snapshot device, and its rate is 0.
                    clockGroups.get(j).addDevice(dly,name,np,ws,fflag,adflag,off,false,0);
                    clockGroups.get(j).setDefaultAnalysisFlag(dly,name,analFlag);
                    clockGroups.get(j).setBaselineResetThreshold(dly,name,globalThreshold);
                    // Child nodes of type Action supply BMAction objects that the group attaches
                    // to the device; a child whose action cannot be built is skipped with a
                    // message.
                    GNode [] gl=accDevList[i].allChildren();
                    if(gl!=null){
                        for(int k=0;k<gl.length;k++){
                            if(gl[k] instanceof Action){
                                BMAction aclass = ((Action)gl[k]).getBMAction();
                                if(aclass!=null){
                                    System.out.println(name+" gets action="+aclass.getClass());
                                    clockGroups.get(j).addAction(dly,name,aclass);
                                }else{
                                    System.err.println("Invalid action skipped for "+name);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Snapshot counterpart of buildAcc. It makes the same two passes over snapDevList into
     * sclockGroups, but each device also carries a rate and is added with the snapshot flag set;
     * the type attribute is not read.
     */
    private void buildSnap(){
        sjobs=new Vector<DaqJob>();
        sclockGroups=new Vector<ClockEventGroup>();
        from = new AcceleratorSource();
        for(int i=0;i<snapDevList.length;i++){
            addSnapClockGroup(snapDevList[i].getClockName());
        }
        sjobs.setSize(sclockGroups.size());
        for(int i=0;i<snapDevList.length;i++){
            for(int j=0;j<sclockGroups.size();j++){
                if(sclockGroups.get(j).compareName(snapDevList[i].getClockName())){
                    long dly=new Long(snapDevList[i].getClockDelay());
                    String name=snapDevList[i].getName();
                    int np=new Integer(snapDevList[i].getLength());
                    int ws;
                    try{
                        ws=new Integer(snapDevList[i].getWinSize());
                    }catch(Exception e){
                        ws=new Integer(snapDevList[i].getWinSizeDefault());
                    }
                    int off;
                    try{
                        off=new Integer(snapDevList[i].getOffset());
                    }catch(Exception e){
                        off=new Integer(snapDevList[i].getOffsetDefault());
                    }
                    boolean fflag=true;
                    if(snapDevList[i].getFifo().equals("false"))fflag=false;
                    // Rate has no fallback, so a non-numeric value raises NumberFormatException.
                    int rate=new Integer(snapDevList[i].getRate());
                    boolean analFlag=true;
                    if(snapDevList[i].getDefaultAnalysis().equals("false"))analFlag=false;
                    sclockGroups.get(j).addDevice(dly,name,np,ws,fflag,false,off,true,rate);
                    sclockGroups.get(j).setDefaultAnalysisFlag(dly,name,analFlag);
                    sclockGroups.get(j).setBaselineResetThreshold(dly,name,globalThreshold);
                    GNode [] gl=snapDevList[i].allChildren();
                    if(gl!=null){
                        for(int k=0;k<gl.length;k++){
                            if(gl[k] instanceof Action){
                                BMAction aclass = ((Action)gl[k]).getBMAction();
                                if(aclass!=null){
                                    System.out.println(name+" gets action="+aclass.getClass());
                                    sclockGroups.get(j).addAction(dly,name,aclass);
                                }else{
                                    System.err.println("Invalid action skipped for "+name);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Pushes globalThreshold to both plot panels and to the baseline reset threshold of every
     * device. Each device is found by its clock name and then keyed by delay and name, as in
     * buildAcc.
     */
    private void setNewThresholds(){
        System.out.println("Here "+globalThreshold);
        dataPlotPanel.setThreshold(globalThreshold);
        sigmaPlotPanel.setThreshold(globalThreshold);
        for(int i=0;i<accDevList.length;i++){
            for(int j=0;j<clockGroups.size();j++){
                if(clockGroups.get(j).compareName(accDevList[i].getClockName())){
                    long dly=new Long(accDevList[i].getClockDelay());
                    String name=accDevList[i].getName();
                    clockGroups.get(j).setBaselineResetThreshold(dly,name,globalThreshold);
                }
            }
        }
        for(int i=0;i<snapDevList.length;i++){
            for(int j=0;j<sclockGroups.size();j++){
                if(sclockGroups.get(j).compareName(snapDevList[i].getClockName())){
                    long dly=new Long(snapDevList[i].getClockDelay());
                    String name=snapDevList[i].getName();
                    sclockGroups.get(j).setBaselineResetThreshold(dly,name,globalThreshold);
                }
            }
        }
    }

    /**
     * Gives the data panel both device lists, lets each panel assign its plot slots, then overlays
     * the reference curves. The overlays come last because the setRefIn methods only reach slots
     * that already match a device.
     */
    private void assignPlots(){
        dataPlotPanel.setSnapList(snapDevList);
        dataPlotPanel.setAccList(accDevList);
        dataPlotPanel.assignPlots();
        sigmaPlotPanel.assignPlots();
        addRefToSnapPlots();
        addRefToAccPlots();
    }

    /**
     * Builds the configuration and the whole window. It resolves properties, loads the
     * configuration through BoosterEntry and newConfig, creates both plot panels and the Monitor,
     * Deviations, Editor and Messages tabs, and registers for DAE connection changes.
     */
    protected void jbInit() throws Exception {
        numberPlots=4;
        appProp=ApplicationManager.getProperties();
        String[] pnames={"bm.config","bm.nplots","bm.logdir","bm.configbase"};
        // Application properties fill in only those bm.* system properties that are not already
        // set, so a value given with -D on the command line takes precedence.
        for(int i=0;i<pnames.length;i++){
            if( System.getProperty(pnames[i])==null && appProp.getProperty(pnames[i])!=null){
                System.setProperty(pnames[i],appProp.getProperty(pnames[i]));
                System.out.println("Setting "+pnames[i]+"="+System.getProperty(pnames[i]));
            }
        }
        // The configuration path is bm.configbase followed by the name from the command line or
        // from bm.config, joined by plain concatenation, so the base must end with its own
        // separator.
        String basePath=System.getProperty("bm.configbase");
        if(configFileName==null)configFileName=System.getProperty("bm.config");
        configFileName=basePath + configFileName;
        System.out.println("Using configuration file: "+configFileName);
        String pnum=System.getProperty("bm.nplots");
        if(pnum==null && appProp!=null){
            pnum=appProp.getProperty("bm.nplots");
            System.out.println("hello<"+pnum+">");
        }
        // Only the exact strings 4, 9 and 16 change the plot count; anything else leaves the
        // default of 4.
        if(pnum!=null){
            if(pnum.equals("4")){
                numberPlots=4;
            }else if(pnum.equals("9")){
                numberPlots=9;
            }else if(pnum.equals("16")){
                numberPlots=16;
            }
        }
        String [] args=new String[1];
        args[0]=configFileName;
        // The editor is created on the configuration path and given this frame before newConfig
        // reads from its reader.
        entry=new BoosterEntry(args,null);
        entry.setTheFrame(this);
        newConfig();

        getContentPane().setLayout(new BorderLayout());
        // Keeps numberPlots within 4, 9 or 16 before the panels are sized from it.
        if(!(numberPlots==4 || numberPlots==9 || numberPlots==16))numberPlots=4;
        System.out.println("Number plots=="+numberPlots );
        // The action listener must exist before the panels, which receive it to wire up their
        // buttons.
        theListener=new BoosterAction();

        // The data and deviation panels share the same plot count, threshold and listener; the
        // boolean selects the sigma view.
        dataPlotPanel=new PlotPanel(numberPlots,false,globalThreshold,theListener);
        sigmaPlotPanel=new PlotPanel(numberPlots,true,globalThreshold,theListener);

        JTabbedPane tabpane=new JTabbedPane();
        tabpane.addTab("Monitor",null,dataPlotPanel,"Monitor Plots");
        tabpane.addTab("Deviations",null,sigmaPlotPanel,"Monitor Standard Deviation Plots");
        tabpane.setSelectedIndex(0);
        getContentPane().add(tabpane,BorderLayout.CENTER);
        assignPlots();
        // Delivery and error counters start at zero for the watchdog and the counter labels.
        snapCounter=0;
        accCounter=0;
        errorCounter=0;

        int b=255;
        int g=235;
        int r=247;
        setBackground(new Color(r+5,g+5,b));
        tabpane.setBackground(new Color(r+5,g+5,b));

        // The editor panel from BoosterEntry becomes the third tab.
        JPanel ep=entry.getMainPanel();
        ep.setVisible(true);
        tabpane.addTab("Editor",null,ep,"Configuration Editor");
        // The message panel uses a GridBagLayout with the label in row 0 and the message window in
        // row 1, giving the window 95% of the vertical weight.
        JPanel messagePanel=new JPanel();
        messagePanel.setBackground(new Color(r+5,g+5,b));
        GridBagLayout gblmessage=new GridBagLayout();
        messagePanel.setLayout(gblmessage);
        GridBagConstraints gbcmessage=new GridBagConstraints();
        gbcmessage.weightx=0.5;
        gbcmessage.weighty=0.5;
        JLabel tempJLabel=new JLabel("Messages");
        gbcmessage.gridx=0;
        gbcmessage.gridy=0;
        gbcmessage.gridwidth=1;
        gbcmessage.weighty=0.05;
        gblmessage.setConstraints(tempJLabel,gbcmessage);
        messagePanel.add(tempJLabel);
        // The message window shows 30 rows by 100 columns and keeps at most 500 lines.
        messageWindow=new ApplicationMessageWindow(30,100);
        messageWindow.setMaxTextLines(500);
        messageWindow.setBackground(new Color(r+5,g+5,b));
        gbcmessage.gridx=0;
        gbcmessage.gridy=1;
        gbcmessage.gridwidth=1;
        gbcmessage.weighty=0.95;
        gblmessage.setConstraints(messageWindow,gbcmessage);
        messagePanel.add(messageWindow);
        tabpane.addTab("Messages",null,messagePanel,"Messages");
        // timeFormat prefixes messages with hour:minute:second; the timers and callbacks depend on
        // it being set here.
        timeFormat=new SimpleDateFormat("H:mm:ss");
        // Registering last means daeStatusChange can only fire after the panels and the listener
        // exist.
        ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
    }

    /**
     * Stops the change logger before the frame's own close handling.
     */
    protected void safeClose() {
        ChangeLogger.stopLogger();
        super.safeClose();
    }

    public void settingsLockChange(boolean newVal) {

    }

    /**
     * DAE exceptions are ignored here.
     */
    public void daeException(Exception exception) {

    }

    /**
     * Any new status other than DAE_CONNECTED while DAQ is running stops all jobs.
     */
    public void daeStatusChange(short oldStatus, short newStatus) {
        if(newStatus!=AbstractDaeSupport.DAE_CONNECTED && newStatus!=AbstractDaeSupport.DAE_CONNECTED && startedDAQ){
            theListener.doStop();
        }
    }

    /**
     * Asks group idx for its next job description, a vector holding a data source, a devices item
     * and a clock event, and builds a DaqJob whose data flows to a Listener tagged with that clock
     * name and delay. The job is stored in jobs[idx], replacing any previous one, and a
     * CompletingListener is attached so that completion rebuilds it.
     */
    private DaqJob accDevJobBuilder(int idx){
        System.out.println("New Analog DAQ Job "+idx);
        Vector<Object> nextVec=clockGroups.get(idx).getNextJob();
        DataSource from2=(DataSource)nextVec.get(0);
        AcceleratorDevicesItem item2=(AcceleratorDevicesItem)nextVec.get(1);
        ClockEvent ce2=(ClockEvent)nextVec.get(2);
        Listener listener2=new Listener();
        listener2.setClockEventName(ce2.getClockEventName());
        listener2.setClockEventDelay(ce2.getDelay());
        // Each job gets its own disposition and listener, so data from different groups is routed
        // with its own clock name and delay.
        FermiDataDisposition to2 = new FermiDataDisposition();
        to2.addFermiDataListener(listener2);
        // The job uses the shared control created in initJob; the separate DaqJobControl is only
        // handed to the completing listener.
        DaqJob tjob = new DaqJob(from2, to2, item2, ce2, user, control);
        CompletingListener jcl=new CompletingListener();
        DaqJobControl djc = new DaqJobControl();
        jcl.setControl(djc);
        tjob.addJobCompletingObserver(jcl);
        jobs.set(idx,tjob);
        return tjob;
    }

    /**
     * Builds one compound snapshot job for sclockGroups[idx]. Element 0 of the group's job vector
     * holds the source, clock trigger, data event and clock name. Each later element holds a
     * device name and a SnapScope, which becomes one SnapRequest sharing the trigger and the plot
     * disposition.
     */
    private DaqJob snapJobBuilder(int idx){
        Vector<Object> nextVec=sclockGroups.get(idx).getNextJob();
        CompoundSnapItem sitems = new CompoundSnapItem();
        DataSource from2=null;
        ClockTrigger ct=null;
        DataEvent de=null;
        String jclockn=null;
        // An empty job vector leaves the source, trigger, event and clock name null and adds no
        // requests.
        if(nextVec.size()>0){
            Vector v=(Vector)nextVec.get(0);
            from2=(DataSource)v.get(0);
            ct=(ClockTrigger)v.get(1);
            de=(DataEvent)v.get(2);
            jclockn=v.get(3).toString();
        }
        // SnapListener gets only the group index; it reads the device, clock and delay from each
        // request when data arrives.
        SnapListener listener2=new SnapListener();
        listener2.setIndex(idx);
        GenericPlotDisposition to2=new GenericPlotDisposition();
        to2.establishCallback(listener2);
        // The completing listener is given the clock name because it finds its group by that name.
        SnapCompletingListener jcl=new SnapCompletingListener();
        jcl.setIndex(idx);
        jcl.setClockEventName(jclockn);
        // Starts at 1 to skip the header element; a job vector of four elements yields three
        // SnapRequests.
        for(int k=1;k<nextVec.size();k++){
            Vector v=(Vector)nextVec.get(k);
            String dname=v.get(0).toString();
            SnapScope ss=(SnapScope)v.get(1);
            SnapRequest  item2= new  SnapRequest(dname,null,ct,ss,to2,new ReArm(false));
            sitems.addCompoundSnapItem(item2);
        }
        // Unlike the analog job, this job and its completing listener share the same new
        // DaqJobControl.
        DaqJobControl djc=new DaqJobControl();
        DaqJob tjob = new DaqJob(from2, to2, sitems, de, user, djc);
        jcl.setControl(djc);
        tjob.addJobCompletingObserver(jcl);
        sjobs.set(idx,tjob);
        return tjob;
    }

    /**
     * Requires a DAE connection; without one it prints a message and builds nothing, leaving any
     * old job slots as they were. Otherwise it fetches the DAQ user, creates the shared control
     * and builds one job per analog group and one per snapshot group.
     */
    public void initJob() {
        if (!ApplicationManager.getDaeSupport().isConnected()) {
            System.err.println("First connect to the DAE");
            return;
        }
        user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
        control=new DaqJobControl();

        for(int i=0;i<clockGroups.size();i++){
            accDevJobBuilder(i);
        }

        for(int i=0;i<sclockGroups.size();i++){
            snapJobBuilder(i);
        }
        System.out.println("sizes:"+jobs.size()+":"+sjobs.size());
    }

    /**
     * Starts the analog jobs, then the snapshot jobs, waiting for each to finish setup before
     * starting the next. Any exception ends the loop, so the remaining jobs stay unstarted, and
     * the message is only printed.
     */
    private void startJob() {
        try{
            // Cleared first so that completions from the jobs being started are allowed to rebuild
            // and restart their group's job.
            disableAutoNewJob=false;
            for(int i=0;i<jobs.size();i++){
                DaqJob joba=jobs.get(i);
                joba.start();
                joba.waitForSetup();
            }

            for(int i=0;i<sjobs.size();i++){
                DaqJob joba=sjobs.get(i);
                joba.start();
                joba.waitForSetup();
            }
            System.out.println("Job setup completed");
        }catch(Exception e){
            System.err.println("Exception starting DaqJob: " + e.getMessage());
        }
    }

    /**
     * Saves every group's reference sets under uname, then refreshes the reference overlays on the
     * plots. Results are combined with &=, which still evaluates each call, so every group is
     * attempted and a single failure makes the result false.
     */
    private boolean writeReferenceCache(String uname) {
        boolean rvalue=true;
        // The status display is cleared and shown while caching runs, then cleared and hidden
        // again.
        rcstatus.clear();
        rcstatus.showStatus();
        for(int j=0;j<clockGroups.size();j++){
            rvalue &= clockGroups.get(j).cacheReferenceSets(uname);
        }
        for(int j=0;j<sclockGroups.size();j++){
            rvalue &= sclockGroups.get(j).cacheReferenceSets(uname);
        }
        rvalue &= addRefToSnapPlots();
        rvalue &= addRefToAccPlots();
        rcstatus.clear();
        rcstatus.noShow();
        return rvalue;
    }

    /**
     * Loads every group's reference sets under uname and refreshes the plot overlays; like
     * writeReferenceCache, it attempts every group and returns false if any step failed.
     */
    private boolean readReferenceCache(String uname) {
        boolean rvalue=true;
        for(int j=0;j<clockGroups.size();j++){
            rvalue &= clockGroups.get(j).loadReferenceSets(uname);
        }
        for(int j=0;j<sclockGroups.size();j++){
            rvalue &= sclockGroups.get(j).loadReferenceSets(uname);
        }
        rvalue &= addRefToSnapPlots();
        rvalue &= addRefToAccPlots();
        return rvalue;
    }

    /**
     * For each snapshot device, finds every plot slot on the data panel that shows that device
     * (name, clock, delay and snapshot flag) and sets its reference curves on both panels; returns
     * false if any slot failed.
     */
    private boolean addRefToSnapPlots() {
        boolean rvalue=true;
        for(int i=0;i<snapDevList.length;i++){
            String sname=snapDevList[i].getName();
            String scname=snapDevList[i].getClockName();
            long sdelay=new Long(snapDevList[i].getClockDelay());
            for(int j=0;j<dataPlotPanel.getNumberPlots();j++){
                if(dataPlotPanel.match(j,sname,scname,sdelay,true)){
                    rvalue &= setRefInSnapPlot(j,sname,scname,sdelay);
                }
            }
        }
        return rvalue;
    }

    /**
     * Analog counterpart of addRefToSnapPlots. It matches slots on the sigma panel with the
     * snapshot flag false, and the reference is still set on both panels.
     */
    private boolean addRefToAccPlots() {
        boolean rvalue=true;
        for(int i=0;i<accDevList.length;i++){
            String name=accDevList[i].getName();
            String cname=accDevList[i].getClockName();
            long delay=new Long(accDevList[i].getClockDelay());
            for(int j=0;j<sigmaPlotPanel.getNumberPlots();j++){
                if(sigmaPlotPanel.match(j,name,cname,delay,false)){
                    rvalue &= setRefInAccPlot(j,name,cname,delay);
                }
            }
        }
        return rvalue;
    }

    /**
     * Reassigns slot plotId on both panels to snapshot device ndx and overlays its reference. Any
     * exception, including an ndx of -1 when no list entry is selected, is caught and reported as
     * false.
     */
    private boolean newSnapPlot(int ndx,int plotId){
        boolean rvalue=true;
        try{
            String sname = snapDevList[ndx].getName();
            String scname = snapDevList[ndx].getClockName();
            long sdelay = new Long(snapDevList[ndx].getClockDelay());
            int slen = new Integer(snapDevList[ndx].getLength());
            dataPlotPanel.newPlot(plotId,sname,scname,sdelay,slen,true);
            sigmaPlotPanel.newPlot(plotId,sname,scname,sdelay,slen,true);
            rvalue=setRefInSnapPlot(plotId,sname,scname,sdelay);
        }catch(Exception e){
            System.err.println("Could not reset plot device for snapshot");
            rvalue=false;
        }
        return rvalue;
    }

    /**
     * Reads the reference average, the standard deviation and the standard deviation of that
     * deviation from the snapshot group for scname. If no group matches or the group has no
     * reference average, the plots are left untouched and true is returned; only an exception from
     * a panel gives false.
     */
    private boolean setRefInSnapPlot(int plotId,String sname,String scname,long sdelay){
        boolean rvalue=true;
        double [] refSetData=null;
        double [] refSetSigma=null;
        double [] refSetSigmaSigma=null;
        for(int j=0;j<sclockGroups.size();j++){
            if(sclockGroups.get(j).compareName(scname)){
                refSetData = sclockGroups.get(j).getAllReferenceAverage(sdelay,sname);
                refSetSigma = sclockGroups.get(j).getAllReferenceStdDev(sdelay,sname);
                refSetSigmaSigma = sclockGroups.get(j).getAllReferenceStdDevOfStdDev(sdelay,sname);
            }
        }
        try{
            if(refSetData!=null){
                dataPlotPanel.setRefInPlot(plotId,refSetData,refSetSigma,refSetSigmaSigma);
                sigmaPlotPanel.setRefInPlot(plotId,refSetData,refSetSigma,refSetSigmaSigma);
            }
        }catch(Exception e){
            System.err.println("Could add ref curves for plot");
            rvalue=false;
        }
        return rvalue;
    }

    /**
     * Reassigns slot plotId on both panels to analog device ndx and overlays its reference; any
     * exception, such as an ndx of -1, gives false.
     */
    private boolean newAccPlot(int ndx,int plotId){
        boolean rvalue=true;
        try{
            String name=accDevList[ndx].getName();
            String cname=accDevList[ndx].getClockName();
            long delay=new Long(accDevList[ndx].getClockDelay());
            int len=new Integer(accDevList[ndx].getLength());
            dataPlotPanel.newPlot(plotId,name,cname,delay,len,false);
            sigmaPlotPanel.newPlot(plotId,name,cname,delay,len,false);
            rvalue=setRefInAccPlot(plotId,name,cname,delay);
        }catch(Exception e){
            System.err.println("Could not reset plot device");
            rvalue=false;
        }
        return rvalue;
    }

    /**
     * Analog counterpart of setRefInSnapPlot, reading the reference statistics from clockGroups; a
     * missing reference leaves the plots unchanged and returns true.
     */
    private boolean setRefInAccPlot(int plotId,String name,String cname,long delay){
        boolean rvalue=true;
        double [] refSetData=null;
        double [] refSetSigma=null;
        double [] refSetSigmaSigma=null;
        for(int j=0;j<clockGroups.size();j++){
            if(clockGroups.get(j).compareName(cname)){
                refSetData = clockGroups.get(j).getAllReferenceAverage(delay,name);
                refSetSigma = clockGroups.get(j).getAllReferenceStdDev(delay,name);
                refSetSigmaSigma = clockGroups.get(j).getAllReferenceStdDevOfStdDev(delay,name);
            }
        }
        try{
            if(refSetData!=null){
                dataPlotPanel.setRefInPlot(plotId,refSetData,refSetSigma,refSetSigmaSigma);
                sigmaPlotPanel.setRefInPlot(plotId,refSetData,refSetSigma,refSetSigmaSigma);
            }
        }catch(Exception e){
            System.err.println("Could add ref curves for plot");
            rvalue=false;
        }
        return rvalue;
    }

    /**
     * Timer task that requests garbage collection, then reports free, total, used (total minus
     * free) and maximum heap, followed by the snapshot and error counters and the number of active
     * jobs, to both the message window and stdout.
     */
    class MemoryDisplayUpdater extends TimerTask{
        public void run() {
            Runtime rt = Runtime.getRuntime();
            rt.gc();
            long freeMemory = rt.freeMemory();
            long totalMemory = rt.totalMemory();
            long deltaMemory = totalMemory - freeMemory;
            String s = timeFormat.format(new Date())+" Java Meomory:  free "+freeMemory+"   total "+totalMemory
                +"   Delta "+deltaMemory+"   max "+rt.maxMemory();
            messageWindow.info(s,DARK_GREEN);
            System.out.println(s);
            int activeJobs=0;
            // user is null until DAQ has started once; in that case zero active jobs is reported.
            if(user!=null){
                activeJobs=user.jobList().size();
            }
            s="          snapCounter "+snapCounter+"  errorCounter "+errorCounter+"  active jobs "+activeJobs;
            messageWindow.info(s,DARK_GREEN);
            System.out.println(s);
        }
    }

    /**
     * Watchdog that runs while DAQ is started. If the analog or the snapshot counter, together
     * with the error counter, is unchanged since the previous run, it stops and restarts DAQ. The
     * last values start at -1, so the first run only records counts.
     */
    class DaqRestartUpdater extends TimerTask{
        int accCounterLast=-1;
        int errorCounterLast=-1;
        int snapCounterLast=-1;
        public void run() {
            if(!startedDAQ)return;
            int acc=clockGroups.size();
            int snap=sclockGroups.size();
            boolean doRestart=false;
            // Example: at one run accCounter is 120 and errorCounter is 3; if they are still 120
            // and 3 a minute later, doRestart is set. If errorCounter had become 4, no restart
            // happens, because errors count as activity.
            if(acc>0){
                if((accCounterLast>=0) && (accCounterLast==accCounter)
                   && (errorCounterLast==errorCounter))doRestart=true;
                accCounterLast=accCounter;
            }
            if(snap>0){
                if((snapCounterLast>=0) && (snapCounterLast==snapCounter)
                   && (errorCounterLast==errorCounter))doRestart=true;
                snapCounterLast=snapCounter;
            }
            // The error baseline is updated only when some group exists; with no groups, nothing
            // is ever compared.
            if(snap>0 || acc>0){
                errorCounterLast=errorCounter;
            }
            // The restart runs on the timer thread through the same doStop and doStart that the
            // buttons use.
            if(doRestart){
                messageWindow.info(timeFormat.format(new Date())+"  Doing Restart   Counts: "+accCounter+"  "+snapCounter+"  "+errorCounter,Color.red);
                theListener.doStop();
                theListener.doStart();
            }
        }
    }

    /**
     * Thread started on construction that waits hbSleep milliseconds and then, while heartbeatFlag
     * is on, writes a base record for every device through ChangeLogger, plus a reference record
     * when refSetFlag is set.
     */
    class Heartbeat extends Thread {
        boolean heartbeatFlag;
        AccDevice [] accDev=null;
        Snapshot [] snapDev=null;
        int hbSleep;

        public Heartbeat(int pt){
            heartbeatFlag=false;
            // Converts seconds to milliseconds, so 300 becomes 300000. A value of 0 makes wait
            // block until setFlag(true) notifies.
            hbSleep=pt*1000;
            start();
        }

        /**
         * Synchronized with doHeartbeat, so the arrays cannot be swapped while a heartbeat is
         * walking them during a reconfiguration.
         */
        public synchronized void setDevices(AccDevice [] adev,Snapshot [] sdev){
            accDev=adev;
            snapDev=sdev;
        }

        public synchronized void doHeartbeat(GregorianCalendar now) {
            if(heartbeatFlag){
                // Each record carries the device's clock event converted to its number, index -1
                // and three zero values.
                int hbIndex = -1;
                for (int i=0; i<accDev.length; i++){
                    String name = accDev[i].getName();
                    int num = ClockEvent.clockEventNameToNumber(accDev[i].getClockName());
                    ChangeLogger.writeBaseMessage(name,now.getTime(),num,hbIndex,0.0,0.0,0.0);
                    if(refSetFlag){
                        ChangeLogger.writeRefMessage(name,now.getTime(),num,hbIndex,0.0,0.0,0.0);
                    }
                }
                for (int i=0; i<snapDev.length; i++){
                    String name = snapDev[i].getName();
                    int num = ClockEvent.clockEventNameToNumber(snapDev[i].getClockName());
                    ChangeLogger.writeBaseMessage(name,now.getTime(),num,hbIndex,0.0,0.0,0.0);
                    if(refSetFlag){
                        ChangeLogger.writeRefMessage(name,now.getTime(),num,hbIndex,0.0,0.0,0.0);
                    }
                }
            }
        }

        /**
         * Turning the flag off writes one last heartbeat while the flag is still on. Turning it on
         * notifies the waiting thread, so run writes a heartbeat as soon as it regains the lock,
         * and the next wait starts a full period from then.
         */
        public synchronized void setFlag(boolean flag){
            if(!flag)doHeartbeat(new GregorianCalendar());
            heartbeatFlag=flag;
            if(heartbeatFlag)notify();
        }

        /**
         * wait releases the monitor, so setFlag and setDevices can run while the thread idles; a
         * notify from setFlag ends the wait early.
         */
        public synchronized void sleeper() throws InterruptedException {
            wait(hbSleep);
        }

        /**
         * Loops until interrupted; an interrupt prints a message and ends the thread, after which
         * no more heartbeats are written.
         */
        public void run() {
            GregorianCalendar now = new GregorianCalendar();
            try{
                while(true){
                    sleeper();
                    now = new GregorianCalendar();
                    doHeartbeat(now);
                }
            }catch(InterruptedException e){
                System.err.println("Run :"+e);
                return;
            }
        }
    }

    /**
     * Completion observer for analog jobs. It stops the finished job, builds a replacement for the
     * group with the same clock name and, unless DAQ is stopping or stopped, starts it.
     */
    class CompletingListener implements DaqJobCompleting
    {
        DaqJobControl djc ;

        public void setControl(DaqJobControl x){
            djc=x;
        }

        public void jobCompleting(DaqJob cjob,int status){
            if(dflag)System.out.println("I SAW A JOB COMPLETING CALLBACK");
            ncomps=ncomps+1;
            // The clock name and delay come from the completed job's event; the name selects which
            // group to rebuild.
            long cdelay=cjob.getEvent().getDelay();
            String cename=((ClockEvent)cjob.getEvent()).getClockEventName();
            if(dflag){
                for(int i=0;i<jobs.size();i++){
                    DaqJob jjob=jobs.get(i);
                    long jdelay=jjob.getEvent().getDelay();
                    String jcename=((ClockEvent)jjob.getEvent()).getClockEventName();
                    if(dflag){
                        System.out.println("-->"+jdelay+" "+cdelay);
                        System.out.println("---->"+jcename+" "+cename);
                    }
                    if(jdelay==cdelay && cename.compareTo(jcename)==0){
                        break;
                    }
                }
            }
            try{
                cjob.stop();
                cjob=null;
                for(int j=0;j<clockGroups.size();j++){
                    if(clockGroups.get(j).compareName(cename)){
                        // The replacement is built and stored in jobs[j] even when it will not be
                        // started, so the slot refers to the newest job for the group.
                        cjob=accDevJobBuilder(j);
                        // During doStop, disableAutoNewJob is set and stoppingDAQ is true, so the
                        // new job stays idle without a warning; a disable while DAQ is running and
                        // not stopping is reported in red.
                        if(disableAutoNewJob || !startedDAQ){
                            if(startedDAQ && !stoppingDAQ){
                                System.err.println("OOPS: disableAutoNewJob on");
                                messageWindow.info(timeFormat.format(new Date())+" disableAutoNewJob on",Color.red);
                            }
                            return;
                        }
                        // Otherwise the replacement starts, and this callback waits for its setup
                        // before returning.
                        cjob.start();
                        cjob.waitForSetup();
                        return;
                    }
                }
            }catch(AcnetException e){
                System.err.println("Exception in completion on stop "+e.getMessage());
                messageWindow.info(timeFormat.format(new Date())+"Exception in completion on snap complete "+e.getMessage(),Color.red);
            }catch(RemoteException e){
                System.err.println("Exception in completion on start/stop "+e.getMessage());
                messageWindow.info(timeFormat.format(new Date())+"Exception in completion on snap complete "+e.getMessage(),Color.red);
            }
        }
    }

    /**
     * Completion observer for snapshot jobs. It finds the group by the clock name that
     * snapJobBuilder gave it rather than from the completed job, rebuilds the job into sjobs and
     * starts it under the same conditions as the analog listener.
     */
    class SnapCompletingListener implements DaqJobCompleting
    {
        DaqJobControl djc=null;
        int index=-1;
        String clockEventName=null;

        public SnapCompletingListener(){
        }

        public void setControl(DaqJobControl x){
            djc=x;
        }

        public void setIndex(int x){
            index=x;
        }

        public void setClockEventName(String n){
            clockEventName=n;
        }

        public void jobCompleting(DaqJob cjob,int status){
            ncomps=ncomps+1;
            String cename=clockEventName;
            try{
                cjob=null;
                for(int j=0;j<sclockGroups.size();j++){
                    if(sclockGroups.get(j).compareName(cename)){
                        cjob=snapJobBuilder(j);
                        if(disableAutoNewJob || !startedDAQ){
                            if(startedDAQ && !stoppingDAQ){
                                System.err.println("OOPS: disableAutoNewJob on");
                                messageWindow.info(timeFormat.format(new Date())+" disableAutoNewJob on",Color.red);
                            }
                            return;
                        }
                        cjob.start();
                        cjob.waitForSetup();
                        return;
                    }
                }
            }catch(AcnetException e){
                System.err.println("Exception in completion on snap complete "+e.getMessage());
                messageWindow.info(timeFormat.format(new Date())+"Exception in completion on snap complete "+e.getMessage(),Color.red);
            }catch(RemoteException e){
                System.err.println("Exception in completion on snap complete "+e.getMessage());
                messageWindow.info(timeFormat.format(new Date())+"Exception in completion on snap complete "+e.getMessage(),Color.red);
            }
        }
    }

    /**
     * Receives analog and array readings for one analog job, tagged with that job's clock name and
     * delay, and drives the group analysis and plot updates.
     */
    public class Listener implements FermiDataListener
    {
        private String clockEventName = "";
        private long clockEventDelay = 0;

        public void setClockEventName(String name)
        {
            this.clockEventName = name;
        }

        public void setClockEventDelay(long delay)
        {
            this.clockEventDelay = delay;
        }

        /**
         * Turns the delivery into a value array, one element for analog data or the element array
         * for array data. It feeds the array to the first group with the listener's clock name,
         * then pushes current, baseline and reference statistics to every plot slot showing the
         * device. A decoding error leaves values null, so only the error counter and a message are
         * updated.
         */
        public void receiveFermiData(Object devItem, FermiData data)
        {
            ndls=ndls+1;
            if(dflag)System.out.println("Number times data returned=="+ndls);
            double [] values=null;
            String key="";
            Date otime=null;
            if (data instanceof AnalogData) {
                try{
                    AnalogData adata=(AnalogData)data;
                    values=new double[1];
                    values[0]=adata.getAnalog();
                    key=adata.getName().trim();
                    otime = adata.getTimeStamp();
                }catch(AcnetException e){
                    values=null;
                    String s=timeFormat.format(new Date())+"  ";
                    if(e instanceof AcnetErrorException)
                    {
                        AcnetErrorException ee=(AcnetErrorException)e;
                        int error=AcnetError.facilityErrorToErrorCode(ee.getFacilityNumber(), ee.getErrorNumber());
                        AnalogData adata=(AnalogData)data;
                        String deviceName=adata.getName();
                        s=deviceName+" AnalogData error--- "+ AcnetError.getText(error);
                    }
                    else
                    {
                        s="Error decoding Acnet data "+e.getMessage();
                    }
                    // The message goes to the application-wide window returned by
                    // ApplicationMessageWindow, not to the frame's own field.
                    ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
                    errorCounter++;
                    dataPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.ERROR_COUNTER,errorCounter,
                                                                       new Color(128,128,255),new Color(0,0,0));
                    sigmaPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.ERROR_COUNTER,errorCounter,
                                                                        new Color(128,128,255),new Color(0,0,0));
                    messageWindow.severe(s,Color.red);
                }
            }
            if (data instanceof ArrayData) {
                try{
                    ArrayData adata=(ArrayData)data;
                    values=adata.getElement();
                    key=adata.getName().trim();
                    otime = adata.getTimeStamp();
                }catch(AcnetException e){
                    values=null;
                    String s=timeFormat.format(new Date())+"  ";
                    if(e instanceof AcnetErrorException)
                    {
                        AcnetErrorException ee=(AcnetErrorException)e;
                        int error=AcnetError.facilityErrorToErrorCode(ee.getFacilityNumber(), ee.getErrorNumber());
                        ArrayData adata=(ArrayData)data;
                        String deviceName=adata.getName();
                        s=deviceName+" ArrayData error--- "+ AcnetError.getText(error);
                    }
                    else
                    {
                        s="Error decoding Acnet data "+e.getMessage();
                    }
                    ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
                    messageWindow.severe(s,Color.red);
                    errorCounter++;
                    dataPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.ERROR_COUNTER,errorCounter,
                                                                       new Color(128,128,255),new Color(0,0,0));
                    sigmaPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.ERROR_COUNTER,errorCounter,
                                                                        new Color(128,128,255),new Color(0,0,0));
                }
            }
            if(values!=null){
                boolean rvalue=true;
                boolean match=false;
                double [] val=new double[0];
                double [] valsig=new double[0];
                double [] bval=new double[0];
                double [] bvalsig=new double[0];
                double [] bvalsig2=new double[0];
                double [] rval=null;
                double [] rvalsig=null;
                double [] rvalsig2=null;
                // The analog counter is drawn in the alternate colour pair while this delivery is
                // processed and reset to the normal pair at the end, giving a visible flash for
                // each delivery.
                accCounter++;
                dataPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.ANALOG_COUNTER,accCounter,
                                                                   new Color(0,255,0),new Color(255,255,0));
                sigmaPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.ANALOG_COUNTER,accCounter,
                                                                    new Color(0,255,0),new Color(255,255,0));
                // In the group lookup, addData appends the sample, baseline statistics are read
                // before doAnalysis, and current and reference statistics are read after it.
                // rvalue becomes false if either call reports failure, and bflag records whether
                // the baseline is set.
                boolean bflag=false;
                for(int j=0;j<clockGroups.size();j++){
                    if(clockGroups.get(j).compareName(clockEventName)){
                        rvalue &= clockGroups.get(j).addData(clockEventDelay,key,values);
                        bval = clockGroups.get(j).getAllBaseAverage(clockEventDelay,key);
                        bvalsig = clockGroups.get(j).getAllBaseStdDev(clockEventDelay,key);
                        bvalsig2 = clockGroups.get(j).getAllBaseStdDevOfStdDev(clockEventDelay,key);
                        rvalue &= clockGroups.get(j).doAnalysis(clockEventDelay,key,otime);
                        val = clockGroups.get(j).getAllCurrentAverage(clockEventDelay,key);
                        valsig = clockGroups.get(j).getAllCurrentStdDev(clockEventDelay,key);
                        rval=clockGroups.get(j).getAllReferenceAverage(clockEventDelay,key);
                        rvalsig=clockGroups.get(j).getAllReferenceStdDev(clockEventDelay,key);
                        rvalsig2=clockGroups.get(j).getAllReferenceStdDevOfStdDev(clockEventDelay,key);
                        bflag=clockGroups.get(j).isBaselineSet(clockEventDelay,key);
                        match=true;
                        break;
                    }
                }
                // Without a matching group nothing is plotted, since every slot test requires
                // match.
                if(!match)System.err.println("No match for data received YIKES!");
                // Each slot showing this device (key, clock, delay, non-snapshot) gets the data on
                // both panels, along with its comparison status from rvalue.
                for(int i=0;i<numberPlots;i++){
                    if(match && dataPlotPanel.match(i,key,clockEventName,clockEventDelay,false)){
                        dataPlotPanel.addData(i,val,valsig,bval,bvalsig,bvalsig2,rval,rvalsig,rvalsig2,false);
                        sigmaPlotPanel.addData(i,val,valsig,bval,bvalsig,bvalsig2,rval,rvalsig,rvalsig2,false);
                        dataPlotPanel.setCompStatus(i,rvalue);
                        sigmaPlotPanel.setCompStatus(i,rvalue);
                        if(bflag){
                            dataPlotPanel.baselineSet(i);
                            sigmaPlotPanel.baselineSet(i);
                        }
                    }
                }
                dataPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.ANALOG_COUNTER,accCounter,
                                                                   new Color(128,128,255),new Color(0,0,0));
                sigmaPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.ANALOG_COUNTER,accCounter,
                                                                    new Color(128,128,255),new Color(0,0,0));
            }
        }
    }

    /**
     * Receives snapshot waveforms through the plot disposition; on each call, the device, clock
     * event and delay are recovered from the request rather than from the setters.
     */
    public class SnapListener implements PlotCallback
    {
        private String deviceName = "";
        private String clockEventName = "";
        private long clockEventDelay = 0;
        private int index=-1;

        public void setDeviceName(String name)
        {
            this.deviceName = name;
        }

        public void setIndex(int x){
            index=x;
        }

        public int getIndex(){
            return index;
        }

        public void setClockEventName(String name)
        {
            this.clockEventName = name;
        }

        public void setClockEventDelay(long delay)
        {
            this.clockEventDelay = delay;
        }

        /**
         * Counts the delivery, identifies the device, clock and delay from the SnapRequest, and
         * drops errored deliveries after counting them. It then resamples the waveform onto an
         * even grid and performs the same group analysis and plot update as Listener, using the
         * delivery timestamp.
         */
        public void plotData(Object request, Date timestamp, CollectionContext context, int error, int numberPoints, long[] microsecs, short[] nanosecs, double[] values)
        {
            ndls=ndls+1;
            SnapRequest sr=(SnapRequest)request;
            deviceName=sr.getDevice().getDeviceName();
            // The clock event number is the second comma-separated field of the arm events, read
            // as hex: a field of 1F becomes 0x1F, which Integer.decode turns into 31 before it is
            // converted to the event name.
            String scn="0x"+sr.getClockTrigger().getArmEvents().split(",")[1];
            clockEventName=ClockEvent.clockEventNumberToName(Integer.decode(scn));
            clockEventDelay=new Integer(sr.getClockTrigger().getArmDelay()).longValue();
            if(dflag){
                System.out.println("Number times data returned=="+ndls);
                System.out.println(deviceName+" ce:"+clockEventName+" dly:"+clockEventDelay);
                System.out.println("Received snapshot at "+timestamp+" with "+numberPoints+" points");
            }
            // A nonzero error only increments and shows the error counter; the waveform is not
            // analysed.
            if(error!=0){
                errorCounter++;
                dataPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.ERROR_COUNTER,errorCounter,
                                                                   new Color(128,128,255),new Color(0,0,0));
                sigmaPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.ERROR_COUNTER,errorCounter,
                                                                    new Color(128,128,255),new Color(0,0,0));
                return;
            }
            // Deliveries with no points or no time stamps are ignored without being counted.
            if(numberPoints>0 && microsecs.length>0 && nanosecs.length>0 ){
                SnapScope ss=sr.getScope();
                int srate=ss.getRate();
                // The resampled array has the same length as the raw values.
                double [] fixval=new double[values.length];
                fixSnapData(srate,fixval,values,microsecs,nanosecs);
                boolean match=false;
                boolean rvalue=true;
                double [] val=new double[0];
                double [] valsig=new double[0];
                double [] bval=new double[0];
                double [] bvalsig=new double[0];
                double [] bvalsig2=new double[0];
                double [] rval=null;
                double [] rvalsig=null;
                double [] rvalsig2=null;
                snapCounter++;
                dataPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.SNAP_COUNTER,snapCounter,
                                                                   new Color(0,255,0),new Color(255,255,0));
                sigmaPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.SNAP_COUNTER,snapCounter,
                                                                    new Color(0,255,0),new Color(255,255,0));
                boolean bflag=false;
                for(int j=0;j<sclockGroups.size();j++){
                    if(sclockGroups.get(j).compareName(clockEventName)){
                        rvalue &= sclockGroups.get(j).addData(clockEventDelay,deviceName,fixval);
                        bval = sclockGroups.get(j).getAllBaseAverage(clockEventDelay,deviceName);
                        bvalsig = sclockGroups.get(j).getAllBaseStdDev(clockEventDelay,deviceName);
                        bvalsig2 = sclockGroups.get(j).getAllBaseStdDevOfStdDev(clockEventDelay,deviceName);
                        rvalue &= sclockGroups.get(j).doAnalysis(clockEventDelay,deviceName,timestamp);
                        val = sclockGroups.get(j).getAllCurrentAverage(clockEventDelay,deviceName);
                        valsig = sclockGroups.get(j).getAllCurrentStdDev(clockEventDelay,deviceName);
                        rval=sclockGroups.get(j).getAllReferenceAverage(clockEventDelay,deviceName);
                        rvalsig=sclockGroups.get(j).getAllReferenceStdDev(clockEventDelay,deviceName);
                        rvalsig2=sclockGroups.get(j).getAllReferenceStdDevOfStdDev(clockEventDelay,deviceName);
                        bflag=sclockGroups.get(j).isBaselineSet(clockEventDelay,deviceName);
                        match=true;
                        break;
                    }
                }
                for(int i=0;i<numberPlots;i++){
                    if(match && dataPlotPanel.match(i,deviceName,clockEventName,clockEventDelay,true)){
                        // The current average is plotted without its final point: for five points,
                        // fval holds the first four. The other arrays are passed whole.
                        int idx2=val.length-1;
                        double [] fval=new double[idx2];   // all but the final point
                        for(int j=0;j<idx2;j++)fval[j]=val[j];
                        dataPlotPanel.addData(i,fval,valsig,bval,bvalsig,bvalsig2,rval,rvalsig,rvalsig2,true);
                        sigmaPlotPanel.addData(i,fval,valsig,bval,bvalsig,bvalsig2,rval,rvalsig,rvalsig2,true);
                        dataPlotPanel.setCompStatus(i,rvalue);
                        sigmaPlotPanel.setCompStatus(i,rvalue);
                        if(bflag){
                            dataPlotPanel.baselineSet(i);
                            sigmaPlotPanel.baselineSet(i);
                        }
                    }
                }
                dataPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.SNAP_COUNTER,snapCounter,
                                                                   new Color(128,128,255),new Color(0,0,0));
                sigmaPlotPanel.getButtonHolder().counterLabelUpdate(PlotPanel.SNAP_COUNTER,snapCounter,
                                                                    new Color(128,128,255),new Color(0,0,0));
                if(dflag)System.out.println("Done with snap data recv");
            }
        }

        // Resamples the raw snapshot onto an even time grid at the given rate,
        // interpolating linearly between neighbouring samples.
        public void fixSnapData(int rate,double [] out,double[] raw,long [] micros,short [] nanos){
            // Time stamps are converted to nanoseconds (microseconds times 1000 plus nanoseconds),
            // measured from the first sample.
            long zero=(long)1000*micros[0]+nanos[0];
            long [] elapsed=new long[micros.length];
            double nanosPerSec=1e9;
            // delta is one sample period in nanoseconds, 1e6 at a rate of 1000. diffOK accepts a
            // sample within 1% of a period (10000 ns at that rate) as lying exactly on the target.
            double delta=nanosPerSec/rate;
            double diffOK=0.01;
            for(int i=0;i<micros.length;i++){
                elapsed[i]=(long)1000*micros[i]+nanos[i]-zero;
            }
            // target[i] is the ideal time of output point i; at a rate of 1000 the targets are 0,
            // 1000000, 2000000 ns and so on.
            long [] target=new long[out.length];
            for(int i=0;i<target.length;i++){
                target[i]=Math.round(i*nanosPerSec/rate);
            }
            int idx1=0;
            int idx2=0;
            int jmin=0;
            double dx=0.0;
            double dy=0.0;
            double w=0.0;
            // Since targets only increase, the scan resumes at the last sample found before the
            // previous target. A sample near the target is copied, earlier samples move the lower
            // index, and the first later sample triggers interpolation between the lower sample
            // and this one. If no sample reaches the target, the point stays 0.0.
            for(int i=0;i<target.length;i++){
                jmin=idx1;
                out[i]=0.0;
                for(int j=jmin;j<elapsed.length;j++){
                    double diff=Math.abs((elapsed[j]-target[i])/delta);
                    if(diff<=diffOK){
                        idx1=j;
                        out[i]=raw[j];
                        break;
                    }else if(elapsed[j]<target[i]){
                        idx1=j;
                    }else if(elapsed[j]>target[i]){
                        idx2=j;
                        dx=1.0*(target[i]-(elapsed[idx1]));
                        dy=1.0*((elapsed[idx2])-target[i]);
                        w=dx+dy;
                        // Example: samples at 800000 and 1200000 ns bracket a target of 1000000,
                        // so dx and dy are both 200000, w is 400000 and the output is 0.5 times
                        // each raw value. The nearer sample always gets the larger weight.
                        out[i]=(1.0-dx/w)*raw[idx1]+(1.0-dy/w)*raw[idx2];
                        break;
                    }
                }
            }
        }
    }

    /**
     * Single action listener for the panel buttons and the reassign window's buttons; it starts
     * and stops DAQ, reconfigures, changes thresholds, loads or saves reference sets and reassigns
     * plot slots.
     */
    class BoosterAction implements ActionListener{

        /**
         * Slot chosen by the last PLOT_ command, used when a button in the reassign window is
         * pressed.
         */
        int plotId=-1;
        JFrame  hframe=null;
        RCHelper rchelper;

        /**
         * Starts the reference-save helper thread, which then waits until wake is called.
         */
        public BoosterAction(){
            rchelper=new RCHelper();
            rchelper.start();
        }

        /**
         * Opens a window that lists every snapshot and analog device as name:clock:delay, with one
         * button per list. List order matches snapDevList and accDevList, so newSnapPlot and
         * newAccPlot can use the selected index directly. A list's button is disabled when that
         * list is empty.
         */
        public  void reassignPlot(int id){
            hframe = new JFrame("Reassign Plot "+id);
            hframe.setVisible(true);
            JPanel hpanel = new JPanel(new GridLayout(1,2));
            JPanel spanel = new JPanel(new BorderLayout());
            JPanel apanel = new JPanel(new BorderLayout());
            String [] adata=new String[accDevList.length];
            String [] sdata=new String[snapDevList.length];
            for(int i=0;i<snapDevList.length;i++){
                String sname=snapDevList[i].getName();
                String scname=snapDevList[i].getClockName();
                String sdelay=snapDevList[i].getClockDelay();
                sdata[i]="Snap: "+sname+":"+scname+":"+sdelay;
            }
            for(int i=0;i<accDevList.length;i++){
                String name=accDevList[i].getName();
                String cname=accDevList[i].getClockName();
                String delay=accDevList[i].getClockDelay();
                adata[i]="Acc: "+name+":"+cname+":"+delay;
            }
            sList=new JList(sdata);
            aList=new JList(adata);
            sB=new JButton("Use Snapshot");
            aB=new JButton("Use Analog or Array");
            sB.addActionListener(this);
            aB.addActionListener(this);
            if(sdata.length>0){
                sList.setSelectedIndex(0);
            }else{
                sB.setEnabled(false);
            }
            if(adata.length>0){
                aList.setSelectedIndex(0);
            }else{
                aB.setEnabled(false);
            }
            JScrollPane sScrollPane = new JScrollPane(sList);
            JScrollPane aScrollPane = new JScrollPane(aList);
            spanel.add(new JLabel("Snapshot"),BorderLayout.NORTH);
            apanel.add(new JLabel("Analog or Array"),BorderLayout.NORTH);
            spanel.add(sScrollPane,BorderLayout.CENTER);
            apanel.add(aScrollPane,BorderLayout.CENTER);
            spanel.add(sB,BorderLayout.SOUTH);
            apanel.add(aB,BorderLayout.SOUTH);
            hpanel.add(spanel);
            hpanel.add(apanel);
            hframe.getContentPane().add(hpanel,BorderLayout.CENTER);
            hframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            hframe.setSize(200,200);
            hframe.pack();
        }

	/**
	 * Applies an edited configuration; with flag true, the editor first asks for a configuration
	 * file. If checkSettings reports missing attributes, nothing is rebuilt; otherwise a
	 * successful reconfig rebuilds the groups, plot assignments and thresholds. Heartbeat devices
	 * and the status object are refreshed in every case.
	 */
	private void reconfigAction(boolean flag){
	    if(flag)entry.newConfDialog();
            String emsg=entry.checkSettings();
            if(!emsg.equals("")){
                System.err.println("Not all required attributes set:");
                System.err.println(emsg);
            }else{
                boolean rec=entry.reconfig();
                if(rec){
                    newConfig();
                    assignPlots();
                    dataPlotPanel.getButtonHolder().setNewThresh(globalThreshold);
                    sigmaPlotPanel.getButtonHolder().setNewThresh(globalThreshold);
                    setNewThresholds();
                }else{
                    System.err.println("Unable to reconfig");
                }
            }
            // These calls must follow newConfig, which creates new device lists and new groups
            // that do not yet have the status object.
            heart.setDevices(accDevList,snapDevList);
            rcstatus.reset(accDevList.length+snapDevList.length);
            addRCStatusToClockGroups();
	}

        /**
         * Returns the command string of whichever panel's buttons produced the event, or null for
         * any other source, such as the reassign window.
         */
        private String matchEvent(ActionEvent evt){
            String rvalue=null;
            rvalue=dataPlotPanel.getButtonHolder().matchEvent(evt);
            if(rvalue==null) rvalue=sigmaPlotPanel.getButtonHolder().matchEvent(evt);
            return rvalue;
	}

        /**
         * Refuses to start without a DAE connection. Otherwise it starts the change logger and
         * builds all jobs; if any exist, it starts them, updates the buttons and enables the
         * heartbeat. startedDAQ is set even when there are no jobs.
         */
        public void doStart(){
            if (!ApplicationManager.getDaeSupport().isConnected()) {
                String s="Not Connected to a DAE---Please connect";
                JOptionPane.showMessageDialog(BoosterMonitor.this, s, "Warning", JOptionPane.WARNING_MESSAGE, null);
                return;
            }
            ChangeLogger.startLogger();
            initJob();
            if(jobs.size()>0 || sjobs.size()>0){
                startJob();
                dataPlotPanel.getButtonHolder().doStart();
                sigmaPlotPanel.getButtonHolder().doStart();
                heart.setFlag(true);
            }
            messageWindow.info(timeFormat.format(new Date())+"  DAQ Started",DARK_GREEN);
            startedDAQ=true;
            stoppingDAQ=false;
        }

        /**
         * Sets the stop flags before stopping jobs, so their completion callbacks neither restart
         * nor warn. Stop errors are ignored job by job. The job vectors are cleared and refilled
         * with null slots sized to the group counts, which keeps the index alignment for the next
         * start.
         */
        public void doStop(){
            disableAutoNewJob=true;
            stoppingDAQ=true;
            // Turning the heartbeat off writes one final heartbeat record first.
            heart.setFlag(false);
            for(int i=0;i<jobs.size();i++){
                DaqJob joba=jobs.get(i);
                if(joba!=null){
                    try{
                        joba.stop();
                    }catch(Exception e){
                    }
                }
            }
            jobs.clear();
            jobs.setSize(clockGroups.size());
            for(int i=0;i<sjobs.size();i++){
                DaqJob joba=sjobs.get(i);
                if(joba!=null){
                    try{
                        joba.stop();
                    }catch(Exception e){
                    }
                }
            }
            sjobs.clear();
            sjobs.setSize(sclockGroups.size());
            dataPlotPanel.getButtonHolder().doStop();
            sigmaPlotPanel.getButtonHolder().doStop();
            messageWindow.info(timeFormat.format(new Date())+"  DAQ Stopped",DARK_GREEN);
            startedDAQ=false;
            stoppingDAQ=false;
        }

        private void doReconfig(){
            System.out.println("Attempting reconfig");
	    reconfigAction(false);
        }

        private void doReadConfig(){
            System.out.println("Attempting read config from disk");
	    reconfigAction(true);
        }

        /**
         * The threshold dialog returns null on cancel, leaving the threshold unchanged; otherwise
         * the new value is shown on both button holders and applied to every device.
         */
        private void doNewThresh(){
            Double newThresh=ThreshSpinDialog.showDialog();
            System.out.println("Thresh return"+newThresh);
            if(newThresh!=null){
                globalThreshold=newThresh;
                dataPlotPanel.getButtonHolder().setNewThresh(globalThreshold);
                sigmaPlotPanel.getButtonHolder().setNewThresh(globalThreshold);
                setNewThresholds();
            }
        }

        /**
         * Asks for a reference set name, where null means cancel. A successful load sets
         * refSetFlag so heartbeats also write reference records; a failed load leaves the flag as
         * it was.
         */
        private void doReloadRef(){
            String uname=RefSetListDialog.showDialog();
            if(uname!=null){
                boolean rok=readReferenceCache(uname);
                if(rok){
                    refSetFlag=true;
                    System.out.println("Reference set "+uname+" loaded.");
                }else{
                    System.err.println("Error loading reference set from the cache!");
                }
            }
        }

        /**
         * Builds a set name from today's date in yyyyMMdd form, the reference separator and the
         * user's tag, creates the reference set and caches every group's reference data under it.
         * If creation fails, the prompt is shown again; cancelling or entering nothing ends the
         * loop.
         */
        private void doSaveRef(){
            String inputName=JOptionPane.showInputDialog("Please input reference tag(alpha-numeric)");
            if(inputName!=null && !inputName.equals("")){
                SimpleDateFormat sf=new SimpleDateFormat("yyyyMMdd");
                Calendar calendar = new GregorianCalendar();
                String sday=sf.format(calendar.getTime());
                DeviceReferenceSet aref=new DeviceReferenceSet();
                String uname=sday+DeviceReferenceSet.getFieldSeparator()+inputName;
                boolean cok=aref.createNewReferenceSet(uname);
                if(cok){
                    boolean rok=writeReferenceCache(uname);
                    if(rok){
                        System.out.println("Reference set "+uname+" cached.");
                    }else{
                        System.err.println("Error writing reference set to the cache!");
                    }
                }else{
                    System.err.println("Could not create reference_set table--make sure name is unique!");
                    doSaveRef();
                }
            }
        }

        /**
         * Command strings look like PLOT_3: the part after the underscore is the slot number, here
         * 3, which is remembered for the reassign buttons.
         */
        public void doPlotChange(String pstr){
            String [] b=pstr.split("_");
            plotId=Integer.parseInt(b[1]);
            reassignPlot(plotId);
        }

        /**
         * Panel commands are dispatched by name, and SAVEREF is handed to the helper thread
         * instead of running here. Events from any other source are checked against the reassign
         * window's two buttons, which replace the device shown in slot plotId and close the
         * window.
         */
        public void actionPerformed(ActionEvent evt){
            String match=matchEvent(evt);
            if(match!=null){
                System.out.println("clicked "+match);
                if(match.equals("START")){
                    doStart();
                }else if(match.equals("STOP")){
                    doStop();
                }else if(match.equals("RECONFIG")){
                    doReconfig();
                }else if(match.equals("READCONFIG")){
                    doReadConfig();
                }else if(match.equals("NEWTHRESH")){
                    doNewThresh();
                }else if(match.equals("RELOADREF")){
                    doReloadRef();
                }else if(match.equals("SAVEREF")){
                    rchelper.wake();
                }else if(match.startsWith("PLOT_")){
                    doPlotChange(match);
                }
            }else{
                if(evt.getSource()==sB){
                    int ndx=sList.getSelectedIndex();
                    newSnapPlot(ndx,plotId);
                    hframe.dispose();
                }else if(evt.getSource()==aB){
                    int ndx=aList.getSelectedIndex();
                    newAccPlot(ndx,plotId);
                    hframe.dispose();
                }
            }
        }

        /**
         * Worker thread that runs one reference save each time wake is called: its sleep waits for
         * notify, then disables the panel buttons, runs doSaveRef and calls doStop on both button
         * holders.
         */
        class RCHelper extends Thread{
            public synchronized void sleep() throws InterruptedException {
                wait();
                System.out.println("sleep after updateUI");
                dataPlotPanel.getButtonHolder().doDisable();
                sigmaPlotPanel.getButtonHolder().doDisable();
                doSaveRef();
                dataPlotPanel.getButtonHolder().doStop();
                sigmaPlotPanel.getButtonHolder().doStop();
            }

            /**
             * notify only reaches the helper if it is currently waiting in sleep.
             */
            public synchronized void wake(){
                notify();
                System.out.println("wake called notify");
            }

            /**
             * Loops forever; an interrupt ends the thread, after which no further saves are
             * processed.
             */
            public void run() {
                System.out.println("Starting reference cache status thread");
                try{
                    while(true){
                        sleep();
                    }
                }catch(InterruptedException e){
                    System.err.println("Run :"+e);
                    return;
                }
            }
        }
    }

}
