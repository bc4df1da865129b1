/*
 * Feeds DAQ scalar readings and plot callbacks into a Correlator as flat arrays of time/value
 * pairs, keyed by device name. Correlator settings are reached through delegating getters and
 * setters. They can also be set up from string arrays at construction, or from the job's item in
 * jobBegin when the correlator is not yet initialized. When startGUI is set and no GUI exists,
 * jobBegin creates it, shows correlator and plot property dialogs, and ties closing the frame to
 * cancelling the job. main runs an interactive test that builds one of several item, event and
 * source combinations and starts a job with this disposition.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.applications.correlation.Correlator;
import gov.velvetro.controls.applications.correlation.CorrelatorDialog;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompDataLoggerRetrievalItem;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.CompoundSnapItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DeviceNameArrayItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.dialogs.PlotDialogII;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 *  
 *  Correlation Disposition class for DAQ tools
 *
**/
public
class CorrelationDisposition extends MonitorChangeDisposition implements PlotCallback
{
  private static final long serialVersionUID = 1L;

  /**
   * Created with each instance by the field initializer; constructors that take a Correlator
   * replace it. Being transient, it is left out of the serialized form.
   */
  transient Correlator corr = new Correlator();
  /**
   * When true (the default), jobBegin builds the correlator GUI and asks for its properties.
   */
  protected boolean  startGUI=true;

  public boolean getStartGUI() {
    return startGUI;
  }

  public void setStartGUI(boolean startGUI) {
    this.startGUI=startGUI;
  }

  // delegate methods to Correlator corr
  // for configurations made through out CorrelationDisposition class instances

  public double   getHisterezis() {
    // Each accessor here forwards to corr and keeps no copy of its own, so replacing corr later
    // drops settings made through these methods.
    return corr.getHisterezis();
  }

  public void     setHisterezis(double h) {
    corr.setHisterezis(h);
  }

  public double   getTimeShift() {
    return corr.getTimeShift();
  }

  public void     setTimeShift(double offset) {
    corr.setTimeShift(offset);
  }

  public void     setPrecision(double p) {
    corr.setPrecision(p);
  }

  public double   getPrecision() {
    return corr.getPrecision();
  }

  public void     setBufferSize(int bs) {
    corr.setBufferSize(bs);
  }

  public int      getBufferSize() {
    return corr.getBufferSize();
  }

  public int    getBehaviour() {
    return corr.getBehaviour();
  }

  public void   setBehaviour(int  b) {
    corr.setBehaviour(b);
  }

  public int    getFitting() {
    return corr.getFitting();
  }

  public void   setFitting(int  b) {
    corr.setFitting(b);
  }

  public int    getLocalFitting() {
    return corr.getLocalFitting();
  }

  public void   setLocalFitting(int  b) {
    corr.setLocalFitting(b);
  }

  public Correlator   getCorrelator() {
    return corr;
  }

  /**
   * Replaces the correlator; settings made earlier through the delegates stay with the old
   * instance.
   */
  public void         setCorrelator( Correlator c ) {
    corr = c;
  }

  public CorrelationDisposition() {
    // Monitor-change is off and the field-initialized correlator is kept; jobBegin configures it
    // from the job's item if it reports not initialized.
    super(false);
  }

  public CorrelationDisposition(final boolean monitorChange, Correlator c) {
    super(monitorChange);
    corr = c;
  }

  public CorrelationDisposition(Correlator c) {
    this(false,c);
  }

  public CorrelationDisposition(final boolean monitorChange)
  {
    super(monitorChange);
  }

  public CorrelationDisposition(String[][] svals)
  {
    this(false,svals);
  }

  public CorrelationDisposition(final boolean monitorChange,String[][] svals)
  {
    super(monitorChange);
    // Configures the field-initialized correlator from the strings before any job starts; the
    // forms without a flag pass monitorChange false.
    corr.setupFromStrings(svals);
  }

  public CorrelationDisposition(String[] svals)
  {
    this(false,svals);
  }

  public CorrelationDisposition(final boolean monitorChange,String[] svals)
  {
    super(monitorChange);
    corr.setupFromStrings(svals);
  }

  @Override
  public void jobBegin(final DaqJob job)
  {
    // Base handling runs first. The correlator is then configured from the job's item only when it
    // is not initialized, so settings from strings or from a supplied Correlator are kept.
    super.jobBegin(job);
    if( !corr.isInitialized() )
      corr.setupFromItem(job.getItem());

    // GUI and dialogs are set up once per correlator; a correlator that already has a GUI skips
    // this whole block.
    if( startGUI && corr.getGUI()==null )
    {
      corr.createGUI();

      {
        CorrelatorDialog dlg = new CorrelatorDialog();
        dlg.setCorrelator(corr);
        // Modal OK/Cancel dialog over the correlator frame, holding a properties panel filled from
        // corr.
        int result = JOptionPane.showConfirmDialog(
          corr.getGUI().getFrame(),
          dlg,
          "Correlator Properties",
          JOptionPane.OK_CANCEL_OPTION,
          JOptionPane.PLAIN_MESSAGE,
          null);
        // On Cancel the job is stopped; if stopping throws, the whole process exits with status
        // -1.
        if( result==JOptionPane.CANCEL_OPTION )
        try
        {
          job.stop();
        }
        catch (Exception ex)
        {
          System.exit(-1);
        }
        // Copies the values edited in the dialog back into the correlator.
        dlg.fillCorrelator(corr);
      }

      {
        // Plot properties start with auto-scaling off on both axes and points not connected.
        PlotDialogII dlg = new PlotDialogII();
        dlg.setXAuto(false);
        dlg.setYAuto(false);
        dlg.setConnected(false);
        int result = JOptionPane.showConfirmDialog(
          corr.getGUI().getFrame(),
          dlg,
          "Plot Properties",
          JOptionPane.OK_CANCEL_OPTION,
          JOptionPane.PLAIN_MESSAGE,
          null);
        if( result==JOptionPane.CANCEL_OPTION )
        try
        {
          job.stop();
        }
        catch (Exception ex)
        {
          System.exit(-1);
        }
      }

      ((JFrame)corr.getGUI().getFrame()).addWindowListener(new WindowAdapter()
      {
        @Override
        public void windowClosing(WindowEvent e)
        {
          try
          {
            // Closing the correlator window cancels the job if it still exists; a failure to
            // cancel is only printed.
            if (job.stillExists())
              job.cancel(0);
          }
          catch (Exception exc)
          {
            System.out.println("Exception in cancelling a job\n" + exc);
          }
        }
      } );
    }
  }

// implement PlotCallback

  @Override
  public void plotData(Object request,
                       java.util.Date ts,
                       CollectionContext cc,
                       int responseCode,
                       int dataCount,
                       long dataTimes[],
                       short offsets[],
                       double dataValues[])
  {
    String name = null;
    // A nonzero response code is reported to the correlator as text when AcnetError can translate
    // it, or else as the number, and nothing is correlated.
    if( responseCode!=0 )
    {
      String errtext = ""+responseCode;
      try { errtext = AcnetError.errorCodeToText(responseCode); } catch(Exception ex) { }
      corr.message("plotData: '"+name+"' error "+errtext );
      return;
    }
    // The device name comes from the first matching request type; any other type leaves name null,
    // so the data is logged and dropped.
    if( request instanceof SnapRequest )
      name = ((SnapRequest)request).getDevice().getDeviceName();
    else if( request instanceof FTPRequest )
      name = ((FTPRequest)request).getDevice().getDeviceName();
    else if( request instanceof CompDataLoggerRetrievalItem )
      name = ((CompDataLoggerRetrievalItem)request).getName();
    else if( request instanceof DataLoggerPlotRequest )
      name = ((DataLoggerPlotRequest)request).getLoggedName();
    if( name == null )
    {
      pln("plotData: name is null. Request is " + request);
      return;
    }
    // Names are trimmed and upper-cased before being used as the correlator key.
    name = name.trim().toUpperCase();
    // Interleaved layout [t0, v0, t1, v1, ...]; for example, dataCount 3 gives a 6-element array.
    double[] data = new double[2*dataCount];
    for( int i=0; i<dataCount; i++ )
    {
      data[2*i] = 1e-6*dataTimes[i];
      data[2*i+1] = dataValues[i];
    }
    if( offsets != null )
      for( int i=0; i<dataCount; i++ )
      {
        // Optional offsets add 1e-9 each; for example, dataTimes[i] 2,500,000 with offsets[i] 300
        // gives 2.5 + 0.0000003 = 2.5000003.
        data[2*i] += 1e-9*(double)offsets[i];
      }

    corr.correlate(name,data);
  }

  @Override
  public void reading(final WhatDaq daq,
                       final int daqID,
                       final int status,
                       final Date timestamp,
                       final CollectionContext ctx,
                       final double reading)
  {
    // Status errors are reported the same way as in plotData; a zero status yields a single
    // time/value pair.
    String name = daq.getDeviceName().trim();
    if( status!=0 )
    {
      String errtext = ""+status;
      try { errtext = AcnetError.errorCodeToText(status); } catch(Exception ex) { }
      corr.message("reading: '"+name+"' error "+errtext );
      return;
    }
    double[] data = new double[2];
    // Date.getTime() is in milliseconds, so 1e-3 gives seconds; for example, 1,500 ms becomes 1.5.
    data[0] = 1e-3*timestamp.getTime();
    data[1] = reading;
    corr.correlate(name,data);
  }
  
  public static
  void pln(String s)
  {
    System.out.println(s);
  }
  public static
  void debug( String s )
  {
    // classBugs starts true, so debug output is printed until setClassBugs(false) is called.
    if( classBugs )
      pln(s);
  }
  private static boolean classBugs = true;
  public static
  void setClassBugs( boolean enable )
  {
    classBugs = enable;
  }
  public static
  boolean isClassBugs()
  {
    return classBugs;
  }

  public static void main(final String[] args)
  {
    DataSource   src  = null;
    DataEvent    evt  = null;
    DataItem     itm  = null;
    String[] defaultValues = 
    {
      "Temperature",
      "Snaps",
      "FTP-Temperature",
      "NameArray",
      "Linear+NameArray",
      "Parabolic+NameArray",
      "Cancel"
    };
    // Returns the chosen index, or -1 if the dialog is closed; Cancel (index 6) and -1 both reach
    // the default branch and exit.
    int answer=JOptionPane.showOptionDialog(
      null,
      "what test to start?",
      "starting CorrelatedDisposition test",
      JOptionPane.OK_CANCEL_OPTION,
      JOptionPane.PLAIN_MESSAGE,
      null,
      defaultValues,
      defaultValues[1]);
    try
    {
      DaqUser user = new DaqUser("DaeTest","daqhost.example");
      // Monitor-change is on, and startGUI stays true so jobBegin builds the correlator GUI.
      CorrelationDisposition dso = new CorrelationDisposition(true);
      switch( answer )
      {
        case 0://temperature
        {
          AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
          AcceleratorDevice dev = new AcceleratorDevice("M:OUTTMP",12,0,0);
          adi.addDevice(dev);
          dev = new AcceleratorDevice("M:OUTTM2",12,0,0);
          adi.addDevice(dev);
          itm = adi;
          evt    = new DeltaTimeEvent(500L);
          src = new AcceleratorSource();
        }
        break;
        case 1://snap
        {
          CompoundSnapItem csi = new CompoundSnapItem();
          SnapRequest sr = new SnapRequest("T:RFSUMA",dso);
          csi.addCompoundSnapItem(sr);
          sr = new SnapRequest("T:RFSUM",dso);
          csi.addCompoundSnapItem(sr);
          itm    = csi;
          evt    = new SavedDataEvent(3801,1);
          src = new SavedDataSource("ColliderShot");
        }
        break;
        case 2://ftp
        {
          CompoundFTPItem cfti = new CompoundFTPItem();
          FTPRequest ftpr = new FTPRequest("M:OUTTMP",FTPRequest.ftpNameToClassCode("M:OUTTMP"),new FTPScope(100.0),dso);
          cfti.addCompoundFTPItem(ftpr);
          ftpr = new FTPRequest("M:OUTTM2",FTPRequest.ftpNameToClassCode("M:OUTTM2"),new FTPScope(100.0),dso);
          cfti.addCompoundFTPItem(ftpr);
          // 0x1000 sets a buffer size of 4096.
          dso.setBufferSize(0x1000);
          dso.setHisterezis(0.75);
          dso.setBehaviour(0x0002);
          itm    = cfti;
          evt    = new DefaultDataEvent();
          src = new AcceleratorSource();
        }
        break;
        // Falls through into case 3 after setting fitting, so Linear uses the same name-array
        // item, event and source.
        case 4://Linear
          dso.setBufferSize(0x1000);
          dso.setHisterezis(0.75);
          dso.setFitting(0x0002);
        case 3:// name array
          itm = new DeviceNameArrayItem(
           new String[]
           {
            "M:OUTTMP",
            "M:OUTTM2"
           },true,false,false,false,false,true);
          evt = new DeltaTimeEvent(500L);
          src = new AcceleratorSource();
        break;
        case 5: // name array + parabolic
          dso.setBufferSize(0x1000);
          dso.setHisterezis(0.75);
          dso.setFitting(0x0003);
          itm = new DeviceNameArrayItem(
           new String[]
           {
            "M:OUTTMP",
            "M:OUTTM2"
           },true,false,false,false,false,true);
          evt = new DeltaTimeEvent(500L);
          src = new AcceleratorSource();
        break;
        default:
          System.exit(0);
      }
      // Set for every test branch; no branch sets it earlier.
      dso.setLocalFitting(1);
      DaqJobControl controller = new DaqJobControl(
        null,null,null,true);
      DaqJob job = new DaqJob(src,dso,itm,evt,user,controller);
      // Starts the job with this disposition. The frame looked up next is the one jobBegin
      // creates, and closing it ends the process with status 0.
      job.start();
      ((JFrame)dso.getCorrelator().getGUI().getFrame()).addWindowListener(new java.awt.event.WindowAdapter()
      {
        @Override
        public void windowClosing(WindowEvent e)
        {
          System.exit(0);
        }
      } );
    }
    catch( AcnetException ex)
    {
      // A failure to start the job is printed and main returns.
      System.out.println("CorrelatorDisposition main: Starting the job: " + ex);
    }
    catch( RemoteException ex)
    {
      System.out.println("CorrelatorDisposition main: Starting the job: " + ex);
    }
  }
}
