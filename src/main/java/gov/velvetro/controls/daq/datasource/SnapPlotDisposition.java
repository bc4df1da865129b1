/*
 * Plots whole arrays of points from snapshot, FTP and data-logger requests, each delivered through
 * the plotData callback. jobBegin and schedulerBegin first test the job's item type. For any other
 * type they hand over entirely to SlowPlotDisposition. For these types they call only the
 * MonitorChangeDisposition versions, so the item is not substituted. jobBegin splits the item into
 * plot requests and maps each request name to the request's own SnapFTPTrace or a new one. It
 * opens a SnapPlotGUI frame unless startGUI is false, in which case setSPG must supply the panel.
 * plotData adds a trace to the panel when its first data arrives, queues the arrays, and rescales
 * the axes while only one trace is shown.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.items.CompDataLoggerRetrievalItem;
import gov.velvetro.controls.daq.items.CompFTPRequest;
import gov.velvetro.controls.daq.items.CompSnapRequest;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.CompoundSnapItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerPlotTraceRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.daq.items.FTPPlotRequest;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.SnapPlotRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.plot.SequentialTrace;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;
import gov.velvetro.controls.tools.plotWrappers.SnapPlotGUI;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SnapPlotDisposition extends SlowPlotDisposition implements PlotCallback {
private static final long serialVersionUID = 1L;
/**
 * When false, jobBegin opens no frame, so spg stays null unless setSPG is called, and plotData
 * then prints a note and returns.
 */
boolean startGUI=true;

public SnapPlotDisposition(){startGUI=true;}

/**
 * this() sets startGUI to true first, and the argument then overrides it.
 */
public SnapPlotDisposition(boolean startGUI){this();this.startGUI = startGUI;}

 /**
  * Hides SlowPlotDisposition.classBugs: isBugs, setBugs and debug use this separate static flag,
  * while inherited methods still read the parent's.
  */
 private static boolean classBugs = false;

		/* (non-Javadoc)
		 * @see gov.velvetro.controls.daq.datasource.PlotCallback#isBugs()
		 */
		public boolean isBugs() {
			return classBugs;
		}

		/* (non-Javadoc)
		 * @see gov.velvetro.controls.daq.datasource.PlotCallback#setBugs(boolean)
		 */
		public void setBugs(boolean classBugs) {
			SnapPlotDisposition.classBugs = classBugs;
		}

		public static void debug(String s){if(classBugs)pln("SnapPlotDisposition:"+s);}
 /**
  * Set by jobBegin; schedulerBegin fills it only while it is still null, so the job's item wins.
  */
 protected transient DataItem myItem =null;
 /**
  * True when the item is one of the six array-plot types; recomputed on each jobBegin and
  * schedulerBegin call.
  */
 protected transient boolean flag=true;

 /**
  * Single requests become a one-element array holding the request itself. Compound and retrieval
  * items expand to their plot requests in list order. Every type that sets flag is covered, so
  * jobBegin never receives the trailing null.
  */
 public Object [] buildPlottable(DataItem myItem){
    if(myItem instanceof DataLoggerPlotRequest) return new Object[]{myItem};
    if(myItem instanceof CompDataLoggerRetrievalItem) return new Object[]{myItem};
    if(myItem instanceof SnapRequest) return new Object[]{myItem};
    if(myItem instanceof FTPRequest) return new Object[]{myItem};
    if(myItem instanceof CompFTPRequest) return new Object[]{myItem};
    if(myItem instanceof CompSnapRequest) return new Object[]{myItem};
    if(myItem instanceof CompoundFTPItem) {
      List <FTPPlotRequest> pr = (List) ((CompoundFTPItem)myItem).getPlotRequests();
      Object []pll = new Object[pr.size()];
      int i=0;
      for(Iterator<FTPPlotRequest> I=pr.iterator();I.hasNext();){pll[i++]=I.next();}
      return pll;
    }
    if(myItem instanceof CompoundSnapItem) {
      List <SnapPlotRequest> pr = (List) ((CompoundSnapItem)myItem).getPlotRequests();
      Object []pll = new Object[pr.size()];
      int i=0;
      for(Iterator<SnapPlotRequest> I=pr.iterator();I.hasNext();){pll[i++]=I.next();}
      return pll;
    }
    if(myItem instanceof DataLoggerRetrievalItem) {
      List <DataLoggerPlotRequest> pr = (List) ((DataLoggerRetrievalItem)myItem).getPlotRequests();
      Object []pll = new Object[pr.size()];
      int i=0;
      for(Iterator<DataLoggerPlotRequest> I=pr.iterator();I.hasNext();){pll[i++]=I.next();}
      return pll;
    }
    return null;
 }
 /**
  * Gives the trace key, shared by jobBegin and plotData. Most keys are trimmed and upper-cased,
  * but a SnapPlotRequest key is its device name, a space and its comment, with case unchanged. It
  * is tested before SnapRequest, so the order of checks decides which form applies.
  */
 public String getNameOfAtomSPD(Object bo){
   if(bo instanceof DataLoggerPlotRequest)return ((DataLoggerPlotRequest)bo).getLoggedName().toUpperCase().trim();
   if(bo instanceof CompDataLoggerRetrievalItem)return ((CompDataLoggerRetrievalItem)bo).getName().toUpperCase().trim();
   if(bo instanceof CompSnapRequest)return ((CompSnapRequest)bo).getName().toUpperCase().trim();
   if(bo instanceof CompFTPRequest)return ((CompFTPRequest)bo).getName().toUpperCase().trim();
   if(bo instanceof FTPRequest)return ((FTPRequest)bo).getDevice().getDeviceName().toUpperCase().trim();
   if(bo instanceof SnapPlotRequest)return ((SnapRequest)bo).getDevice().getDeviceName()+" "+((SnapPlotRequest)bo).getComment();
   if(bo instanceof SnapRequest)return ((SnapRequest)bo).getDevice().getDeviceName().toUpperCase().trim();
   return SlowPlotDisposition.getNameOfAtom(bo);
 }
 /**
  * Returns the trace a request already carries, or null, in which case the callers create a new
  * SnapFTPTrace.
  */
 public SnapFTPTrace getTrace(Object bo){
  if (bo instanceof DataLoggerPlotTraceRequest)return ((DataLoggerPlotTraceRequest)bo).getTrace();
  if (bo instanceof CompDataLoggerRetrievalItem)return ((CompDataLoggerRetrievalItem)bo).getTrace();
  if (bo instanceof FTPPlotRequest)return ((FTPPlotRequest)bo).getTrace();
  if (bo instanceof SnapPlotRequest)return ((SnapPlotRequest)bo).getTrace();
  if (bo instanceof CompFTPRequest)return ((CompFTPRequest)bo).getTrace();
  if (bo instanceof CompSnapRequest)return ((CompSnapRequest)bo).getTrace();
  return null;
 }
 /**
  * The only way to give plotData a panel when startGUI is false.
  */
 public void setSPG(SnapPlotGUI s){this.spg=s;}
 public void jobBegin(DaqJob myJob) {
   myItem = myJob.getItem();
   flag = ((myItem instanceof SnapRequest) ||
           (myItem instanceof FTPRequest) ||
           (myItem instanceof CompoundFTPItem) ||
           (myItem instanceof CompoundSnapItem) || 
           (myItem instanceof DataLoggerRetrievalItem) ||
           (myItem instanceof DataLoggerPlotRequest));
   if(!flag){super.jobBegin(myJob);return;}
   // Skips SlowPlotDisposition.jobBegin, so no SlowPlot frame or SequentialTraces are created for
   // array requests.
   super.superJobBegin(myJob);
   plottable = this.buildPlottable(myItem);
   this.myJob=myJob;
   // Unlike the parent, the map is cleared on reuse, so traces from an earlier job do not linger
   // under the same names.
   if(names2Traces == null)names2Traces = new HashMap<String,SequentialTrace>();
   else names2Traces.clear();
   // Built only once and only when startGUI is set; a frame from an earlier job is reused.
   if((spt == null)&&startGUI) {
     spt=gov.velvetro.controls.tools.plotWrappers.SnapPlotGUI.createFrame();
     spt.addWindowListener(new WindowAdapter() {
     public void windowClosing(WindowEvent e){
       try{
          if(SnapPlotDisposition.this.myJob!=null && SnapPlotDisposition.this.myJob.stillExists())SnapPlotDisposition.this.myJob.stop();
       }catch(Exception ee){
          pln("Exception in cancelling a job\n"+ee);
       }
     }  
     });
     spg = (SnapPlotGUI) spt.getContentPane().getComponent(0);
   } 
   // Traces are only mapped here, not added to the panel; plotData adds each one when its first
   // data arrives. A repeated name replaces the earlier entry.
   for(int i=0; i<plottable.length;i++){
        String trname;
        SnapFTPTrace tr=null;
        trname = this.getNameOfAtomSPD(plottable[i]);
        if((this.getTrace(plottable[i]))==null){names2Traces.put(trname,tr=new SnapFTPTrace());} else {names2Traces.put(trname,tr=this.getTrace(plottable[i]));}
        debug(trname+" y "+tr.getMinY()+" "+tr.getMaxY());
        debug(trname+" x "+tr.getMinX()+" "+tr.getMaxX());
   }
   if(spg!=null){
       // Saved-data jobs get a two-column layout, and traces are never overlayed.
       if(myJob.getEvent() instanceof SavedDataEvent)((SnapPlotGUI)spg).setColumns(2);
       ((SnapPlotGUI)spg).setOverlayed(false);
   } 
   else pln("spg==null!!!");
 }
 public void schedulerBegin(DataScheduler sch){
   if(this.myItem == null) this.myItem = sch.getItem();
   flag = ((myItem instanceof SnapRequest) ||
           (myItem instanceof FTPRequest) ||
           (myItem instanceof CompoundFTPItem) ||
           (myItem instanceof CompoundSnapItem) || 
           (myItem instanceof DataLoggerRetrievalItem) ||
           (myItem instanceof DataLoggerPlotRequest));
   // For array-plot types the scheduler keeps its original item, because the parent's flattening
   // only handles device atoms.
   if(!flag){super.schedulerBegin(sch);return;}
   super.superSchBegin(sch);
 }
 long firstOne=0;
 /**
  * PlotCallback entry for one array of points; ob is the plot request that produced it.
  */
 public void plotData(Object ob,Date readingTime,CollectionContext cc,int error, int count, long[] timeMiliSecs, short []timeMicroSecs, double[] ds) {
   if(spg == null){pln("SPG==null!");return;}
   String trname = getNameOfAtomSPD(ob);
   // A non-zero error is shown as text on the panel and the data is dropped; a failure while
   // building the message is ignored.
   if(error != 0) {
      try{
        String errCode = AcnetError.errorCodeToText(error);
        ((SnapPlotGUI)spg).printMessage(trname +" :Error during plot: "+errCode);
      }catch(Exception ee) {}
   return;
   }
   if(ds==null){((SnapPlotGUI)spg).showMessage(trname+" values are null !!!");return;}
   if(timeMiliSecs==null){((SnapPlotGUI)spg).showMessage(trname+" microSecs are null !!!");return;}
   SnapFTPTrace snp=null;
   // A name not set up by jobBegin gets its trace here on first data.
   if(!this.names2Traces.containsKey(trname)){
     snp = getTrace(ob);
     if(snp==null)snp=new SnapFTPTrace();
     names2Traces.put(trname,snp);
   } else {snp = (SnapFTPTrace)names2Traces.get(trname); debug("got it!");}
   // The label is built only when the trace first joins the panel. For example, a SnapRequest for
   // M:OUTTM2 becomes "M:OUTTM2 ; " followed by its units. The map key stays the bare name.
   if(!((SnapPlotGUI)spg).containTrace(snp)){
     if(ob instanceof SnapRequest){
         trname+=" ; "+((SnapRequest)ob).getDevice().getUnitsString("");
     }else if(ob instanceof FTPRequest){
         trname+=" ; "+((FTPRequest)ob).getDevice().getUnitsString("");
     } else if(ob instanceof CompFTPRequest){
         trname+="="+((CompFTPRequest)ob).getExpr()+";"+((CompFTPRequest)ob).getUnits();
     } else if(ob instanceof CompSnapRequest){
         trname+="="+((CompSnapRequest)ob).getExpr()+";"+((CompSnapRequest)ob).getUnits();
     } else if(ob instanceof CompDataLoggerRetrievalItem){
         trname+=" ; "+((CompDataLoggerRetrievalItem)ob).getExpr()+" ; "+((CompDataLoggerRetrievalItem)ob).getUnits();
     }
     spg.addTrace(trname,snp,snp.getMinX(),snp.getMaxX(),snp.getMinY(),snp.getMaxY());
   }
   // The final argument is false only for FTPRequest and CompFTPRequest.
   snp.queueTrace(count,timeMiliSecs,timeMicroSecs,ds,!((ob instanceof FTPRequest)|| (ob instanceof CompFTPRequest)));
       // Axes follow the trace's limits only while exactly one trace is shown. With more traces
       // the changed flag stays set. A time axis gets five labels between the trace's start and
       // finish times.
       if(snp.isLimitsChanged()) {
           if(((SnapPlotGUI)spg).countTraces()==1){
               spg.setYExtrema(snp.getMinY(),snp.getMaxY());
               if(snp.getXIsTime()) ((SnapPlotGUI)spg).setTimeLabels(5,snp.getStartTime(),snp.getFinishTime());
               else spg.setExtrema(snp.getMinX(),snp.getMaxX());
               snp.resetLimitsChanged();
           }
        }
 }
 /**
  * Demo that snapshots one device. When the job ends, the program exits only once the plot window
  * is closed.
  */
 public static void main(String []args) {
    SnapPlotDisposition spd = new SnapPlotDisposition();
    try {
        AcceleratorSource as = new AcceleratorSource();
        DeltaTimeEvent dte = new DeltaTimeEvent(50000);
        SnapRequest cdi = new SnapRequest("M:OUTTM2",null,new ClockTrigger(),new SnapScope(10),spd,new ReArm(false));
        DaqUser du = new DaqUser("DaeTest","daqhost.example");
        DaqJobControl djc = new DaqJobControl(null,null,null,true);
        DaqJob job = new DaqJob(as,spd,cdi,dte,du,djc);
        job.start();
        job.waitForCompletion();
    }catch(AcnetException e) {
      pln("AcnetException "+e);
    }catch(RemoteException e) {
      pln("RemoteException "+e);
    }
    pln("End of job ...");
    spd.spt.addWindowListener(new WindowAdapter() {
    public void windowClosing(WindowEvent e){
      System.exit(0);
    }
    });
  }
}
