/*
 * Plots live device readings as traces in a window while a data-acquisition job runs. When a
 * scheduler starts, its item is flattened into at most limitSize plottable atoms, and these are
 * rebuilt into a device item that replaces the scheduler's item. When the job starts, each atom
 * gets a SequentialTrace keyed by its trimmed upper-cased name, a plot frame is opened once, and
 * every trace is registered with its SlowPlotGUI panel. Each later reading with zero status is
 * matched to its trace by device name and queued at the panel's current tick. The static classBugs
 * flag turns on console tracing.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompDeviceItem;
import gov.velvetro.controls.daq.items.CompoundDaqItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DeviceIndexArrayItem;
import gov.velvetro.controls.daq.items.DeviceNameArrayItem;
import gov.velvetro.controls.daq.items.FrontEndNodeItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.tools.plot.SequentialTrace;
import gov.velvetro.controls.tools.plotWrappers.SlowPlotGUI;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;

public class SlowPlotDisposition extends MonitorChangeDisposition {
private static final long serialVersionUID = 1L;
/**
 * Static, so it is shared by every instance; when true, schedulerBegin and item2Plottable print
 * their progress to standard output.
 */
private static boolean classBugs = false;

public static boolean isClassBugs() {
	return classBugs;
}
public static void setClassBugs(boolean classBugs) {
	SlowPlotDisposition.classBugs = classBugs;
}
static void pln(String s){System.out.println(s);}
static void p(String s){System.out.print(s);}
public SlowPlotDisposition(){super(false);}

/**
 * Always returns an empty string.
 */
public static String reportStatistics() {
    return "";
  }
  public String getName() {
    return "SlowPlotDisposition";
  }
  
  /**
   * Swaps the scheduler's item for one rebuilt from its atoms. For example, an
   * AcceleratorDevicesItem holding three devices flattens to those three devices and is regrouped
   * into a new AcceleratorDevicesItem. If no atom is recognised, plottable2Item returns null, and
   * that null is what setItemBegin receives.
   */
  public void schedulerBegin(DataScheduler sch) {
    super.schedulerBegin(sch);
    if(classBugs)pln("SlowPlotDisposition: schedulerBegin sch->"+sch);
    DataItem myItem = sch.getItem();
    plottable = item2Plottable(myItem);
    DaqDataItem modifiedItem = plottable2Item(plottable);    
    sch.setItemBegin(modifiedItem);
    if(classBugs)pln("SlowPlotDisposition: schedulerBegin item substituted from "+myItem+" to "+modifiedItem);
  }
  /**
   * Cap on the atoms kept by item2Plottable; any atom past the first limitSize is dropped.
   */
  public int limitSize = 10;
  protected transient Object []plottable = null;
  /**
   * Keys come from getNameOfAtom, and reading normalises the device name the same way, so the two
   * must stay in step for a reading to find its trace.
   */
  protected transient Map<String,SequentialTrace> names2Traces= null;
  public transient JFrame spt=null;
  protected transient SlowPlotGUI spg = null;
  protected transient DaqJob myJob=null;
  /**
   * Both bypass this class's overrides and go straight to MonitorChangeDisposition, so a subclass
   * can skip the item substitution and trace setup done here.
   */
  public void superJobBegin(DaqJob myJob) {
    super.jobBegin(myJob);
  }
  public void superSchBegin(DataScheduler sch) {
    super.schedulerBegin(sch);
  }
  /**
   * Recomputes the atoms from the job's own item and adds traces only for names not already in the
   * map, so a repeated call keeps the earlier traces and their data.
   */
  public void jobBegin(DaqJob myJob) {
    super.jobBegin(myJob);
    plottable = this.item2Plottable(myJob.getItem());
    this.myJob=myJob;
    if(names2Traces == null)names2Traces = new HashMap<String,SequentialTrace>();
    for(int i=0; i<plottable.length;i++) {
        if(!names2Traces.containsKey(getNameOfAtom(plottable[i]))) {
          names2Traces.put(getNameOfAtom(plottable[i]),new SequentialTrace());
        }
    }
    // The frame is built only once per disposition, and later jobs reuse it.
    if(spt == null) {spt=gov.velvetro.controls.tools.plotWrappers.SlowPlotGUI.createFrame();}
    // Closing the window stops the current job if it still exists; any failure while stopping is
    // only printed.
    spt.addWindowListener(new WindowAdapter() {
    public void windowClosing(WindowEvent e){
	try{
	    if(SlowPlotDisposition.this.myJob!=null && SlowPlotDisposition.this.myJob.stillExists())SlowPlotDisposition.this.myJob.stop();
	}catch(Exception ee){
	    pln("Exception in cancelling a job\n"+ee);
	}
    }
    });
    // Expects the panel to be the first component of the frame's content pane; any other component
    // type makes this cast throw.
    spg = (SlowPlotGUI) spt.getContentPane().getComponent(0);
    // Registers every trace in the map, including any left over from an earlier job.
    Iterator<String> iter=names2Traces.keySet().iterator();
    while(iter.hasNext()) {
       String name = iter.next();
       spg.addTrace(name,names2Traces.get(name));
    }
  }
  /**
   * Turns an atom into its trace key, for example " m:outtmp " becomes "M:OUTTMP". Any
   * unrecognised type maps to the empty string, so all such atoms share one key.
   */
  protected static String getNameOfAtom(Object atom) {
    if(atom instanceof String) return ((String)atom).trim().toUpperCase();
    if(atom instanceof DeviceNameIndex) return ((DeviceNameIndex)atom).getDeviceName().trim().toUpperCase();
    if(atom instanceof AcceleratorDevice) return ((AcceleratorDevice)atom).getName().trim().toUpperCase();
    if(atom instanceof CompDeviceItem) return ((CompDeviceItem)atom).getName().trim().toUpperCase();
    return "";
  }
  /**
   * With limitSize 10 and 14 atoms found, returns the first 10 in discovery order; the truncation
   * warning is printed only when classBugs is set.
   */
  public Object[] item2Plottable(DataItem myItem) {
    ArrayList<Object> list = new ArrayList<Object>();
    this.internalItem2Plottable(myItem,list);
    if(list.size()>limitSize && classBugs) {pln("SlowPlot can't handle more then "+limitSize+" plottable items. Truncating number of items.");}
    Object pll[] = new Object[Math.min(limitSize,list.size())];
    for(int i=0;i<pll.length;i++) {
      pll[i] = list.get(i);
      if(classBugs)pln("SlowPlotDispostion Including "+pll[i]+" into plottable");
    }
    return pll;
  }
  /**
   * Walks compound items depth-first, so list order follows nesting order. Name-array, index-array
   * and front-end items expand through whatDaqs into one AcceleratorDevice per entry, built from
   * its name and index. Any other type adds nothing.
   */
  protected void internalItem2Plottable(Object myItem, List<Object> list) {
    if(myItem instanceof AcceleratorDevicesItem) { // if AcceleratorDevicesItem
      list.addAll(((AcceleratorDevicesItem)myItem).getDevices());
    }
    else if(myItem instanceof String) {list.add(myItem);}
    else if(myItem instanceof DeviceNameIndex) {list.add(myItem);}
    else if(myItem instanceof AcceleratorDevice) {list.add(myItem);}
    else if(myItem instanceof CompDeviceItem) {list.add(myItem);}
    else if(myItem instanceof CompoundDaqItem) {
      Vector items = ((CompoundDaqItem)myItem).getCompoundDaqItems();  // if CompoundDaqItems
      for(int i=0;i<items.size();i++) {internalItem2Plottable(items.get(i),list);}
    }
    else if((myItem instanceof DeviceNameArrayItem) || (myItem instanceof DeviceIndexArrayItem) || (myItem instanceof FrontEndNodeItem)) {
      Vector wdaq = ((DataItem)myItem).whatDaqs(0,null,null);
      for(int i=0;i<wdaq.size();i++)
        list.add(new AcceleratorDevice(new DeviceNameIndex(((WhatDaq)wdaq.get(i)).getDeviceName(),((WhatDaq)wdaq.get(i)).getDeviceIndex()),12,0,0));
    }
  }
  /**
   * Strings, name indexes, Integers and devices are gathered into one AcceleratorDevicesItem, and
   * any other DaqDataItem goes into a CompoundDaqItem. If a compound member exists, the compound
   * is returned with the device group appended last. Otherwise the device group is returned if it
   * is non-empty. An empty or wholly unrecognised array gives null.
   */
  public DaqDataItem plottable2Item(Object plData[]) {
    if(plData.length == 0) return null;
    CompoundDaqItem cmp = new CompoundDaqItem();
    AcceleratorDevicesItem ads = new AcceleratorDevicesItem();
    for(int i=0;i<plData.length;i++) {
      if(plData[i] instanceof String) {ads.addDevice(new AcceleratorDevice((String) plData[i],12,0,0));}
      else if(plData[i] instanceof DeviceNameIndex) {ads.addDevice(new AcceleratorDevice((DeviceNameIndex) plData[i],12,0,0));}
      else if(plData[i] instanceof AcceleratorDevice) {ads.addDevice(((AcceleratorDevice) plData[i]));}
      else if(plData[i] instanceof Integer) {ads.addDevice(new AcceleratorDevice(((Integer) plData[i]).intValue(),12,0,0));}
      else if(plData[i] instanceof DaqDataItem) {cmp.addCompoundDaqItem((DaqDataItem)plData[i]);}
    }
    if(cmp.getCompoundDaqItems().size() != 0) { // compound with something
      if(ads.getDevices().size() != 0) cmp.addCompoundDaqItem(ads);
      return cmp;
    }
    else { // if no compound ditem
      if(ads.getDevices().size() != 0) {return ads;}
    }
    return null;
  }
  public void reading(WhatDaq wd, int index, int status, Date timestamp, CollectionContext cc, double reading) {
    // Readings with a non-zero status are ignored.
    if(status != 0) return;
    String name  = wd.getDeviceName().trim().toUpperCase();
    SequentialTrace st = names2Traces.get(name);
    // The x value is the panel's current tick, not the reading's timestamp.
    st.queuePoints(this,spg.getCurrentTick(),reading);    
  }

  /**
   * Demo that plots a computed expression on one device, paced by a DeltaTimeEvent, then exits
   * once the job completes.
   */
  public static void main(String []args) {
    SlowPlotDisposition spd = new SlowPlotDisposition();
    AcceleratorSource as = new AcceleratorSource();
    DeltaTimeEvent dte = new DeltaTimeEvent(100);
    CompDeviceItem cdi = new CompDeviceItem("Celcium=(M:OUTTMP-32)*5/9;C");
    try{
     DaqUser du = new DaqUser("DaeTest","daqhost.example");
     DaqJobControl djc = new DaqJobControl(null,null,null,true);
     DaqJob job = new DaqJob(as,spd,cdi,dte,du,djc);
     job.start();
     job.waitForCompletion();
    }catch(Exception e) {pln("Exception "+e);}
    System.exit(0);
  }
}
