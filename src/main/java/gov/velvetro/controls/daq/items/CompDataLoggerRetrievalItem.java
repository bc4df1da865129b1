/*
 * Evaluates an expression over data logger readings and delivers the computed result instead of
 * raw device data. A "name=expr;units;comment" string is parsed into fields and an
 * ObjectExpression. When the scheduler starts, one child DataLoggerPlotRequest is created for each
 * variable in the expression, and every child reports to one shared ServerSidePlotCallback. That
 * callback stores each device's data as a Sequence in a shared context and, once every distinct
 * device has reported, either evaluates the expression or passes on the error. It then resets the
 * per-round fields error, devCount, nPoints, micros and nanos, so schedulerBegin must run before
 * any data arrives.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.PlotEstablishCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.datasource.SnapPlotDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.TableCells.DefaultSequenceContext;
import gov.velvetro.controls.tools.TableCells.FormattedDouble;
import gov.velvetro.controls.tools.TableCells.Sequence;
import gov.velvetro.controls.tools.dialogs.PlotDialogII;
import gov.velvetro.controls.tools.expressions.ObjectExpression;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * The requests added in schedulerBegin are children of this item, and only the evaluated result
 * reaches the user callback.
 */
public class CompDataLoggerRetrievalItem extends DataLoggerRetrievalItem {
  private static final long serialVersionUID = 1L;

  public CompDataLoggerRetrievalItem() {
  }

  public CompDataLoggerRetrievalItem(final String s) {
    this(s, null, null, null);
  }

  public CompDataLoggerRetrievalItem(final String s, final PlotCallback plotCallback) {
    this(s, null, plotCallback, null);
  }

  public CompDataLoggerRetrievalItem(final String s, final SnapFTPTrace snapFTPTrace) {
    this(s, null, null, snapFTPTrace);
  }

  public CompDataLoggerRetrievalItem(final String s, final PlotCallback plotCallback, final SnapFTPTrace snapFTPTrace) {
    this(s, null, plotCallback, snapFTPTrace);
  }

  /**
   * The string is parsed before the callback is set. A null callback or trace leaves those fields
   * null.
   */
  public CompDataLoggerRetrievalItem(final String str, final FTPScope ftpScope, final PlotCallback callback, final SnapFTPTrace trace) {
    this.fromString(str);
    this.setUserCallback(callback);
    this.trace = trace;
  }

  /**
   * The user callback is wrapped in a PlotEstablishCallback that is bound to this item, and the
   * unwrapped callback is kept in noRMICallback. Passing null clears both fields together.
   */
  public void setUserCallback(final PlotCallback callback) {
    if (callback == null) {
      this.callback = null;
      this.noRMICallback = null;
    } else {
      this.callback = new PlotEstablishCallback(this, callback);
      this.noRMICallback = callback;
    }
  }

  /**
   * The setters for expr, units and comment turn null into "", so those parts of toString never
   * read "null". setName has no such guard.
   */
  protected String expr = "";
  protected String name = "";
  protected String comment = "";
  protected String units = "";
  /**
   * This static flag switches debug output on or off for every instance at once. pln prints
   * whatever its value.
   */
  private static boolean classBugs = true;

  public static boolean isClassBugs() {
    return CompDataLoggerRetrievalItem.classBugs;
  }

  public static void setClassBugs(final boolean b) {
    CompDataLoggerRetrievalItem.classBugs = b;
  }

  /**
   * seqMap keys are trimmed and upper-cased, the same form that plotData uses for logged names.
   */
  protected Sequence seqTemplate = new Sequence();
  protected Map<String, Sequence> seqMap = new HashMap<String, Sequence>();

  public Object[] getVars() {
    return this.oe.getVars();
  }

  public void setSequence(final Sequence seqTemplate1) {
    this.seqTemplate = seqTemplate1;
  }

  /**
   * The template is rebuilt here if setSequence(null) cleared it.
   */
  public Sequence getSequence() {
    if (this.seqTemplate == null) {
      this.seqTemplate = new Sequence();
    }
    return this.seqTemplate;
  }

  /**
   * Keys are normalized so that " m:outtmp " and "M:OUTTMP" name the same entry. A null name would
   * throw on trim.
   */
  public void setDeviceSequence(final String s, final Sequence value) {
    this.seqMap.put(s.trim().toUpperCase(), value);
  }

  /**
   * A device with no sequence of its own shares the common template.
   */
  public Sequence getDeviceSequence(final String s) {
    final String key = s.trim().toUpperCase();
    if (this.seqMap.containsKey(key)) {
      return this.seqMap.get(key);
    }
    return this.getSequence();
  }

  /**
   * Both '=' and ';' are delimiters, and StringTokenizer skips empty tokens. For example, "test =
   * M:OUTTMP;F;Derivative of average temperature" gives name "test ", expr " M:OUTTMP", units "F"
   * and the comment text, while "a=b;;c" makes "c" the units. Input with fewer than two tokens
   * leaves every field unchanged.
   */
  public void fromString(final String s) {
    final StringTokenizer stringTokenizer = new StringTokenizer(s, "=;");
    if (stringTokenizer.countTokens() > 1) {
      this.setName(stringTokenizer.nextToken());
      this.setExpr(stringTokenizer.nextToken());
      if (stringTokenizer.hasMoreTokens()) {
        this.setUnits(stringTokenizer.nextToken());
      }
      if (stringTokenizer.hasMoreTokens()) {
        this.setComment(stringTokenizer.nextToken());
      }
    }
  }

  /**
   * Each known prefix is checked once, in this fixed order, so "CompDeviceItem;CompFTPRequest;x=A"
   * loses both prefixes and "CompFTPRequest;CompDeviceItem;x=A" loses only the first.
   */
  public static CompFTPRequest getDevice(String str, final String s) {
    if (str.startsWith("CompDeviceItem;")) {
      str = str.substring("CompDeviceItem;".length());
    }
    if (str.startsWith("CompSetDeviceItem;")) {
      str = str.substring("CompSetDeviceItem;".length());
    }
    if (str.startsWith("CompFTPRequest;")) {
      str = str.substring("CompFTPRequest;".length());
    }
    if (str.startsWith("CompSnapRequest;")) {
      str = str.substring("CompSnapRequest;".length());
    }
    if (str.startsWith("CompDLPlotItem;")) {
      str = str.substring("CompDLPlotItem;".length());
    }
    return new CompFTPRequest(str);
  }

  /**
   * The "CompDLPlotItem;" prefix added here is one that getDevice strips. The rest has the
   * name=expr;units;comment form that fromString reads back.
   */
  public String toDBString() {
    return "CompDLPlotItem;" + this.name + "=" + this.getExpr() + ";" + this.getUnits() + ";" + this.getComment();
  }

  @Override
  public String toString() {
    return this.name + "=" + this.getExpr() + ";" + this.getUnits() + ";" + this.getComment();
  }

  protected static void pln(final String s) {
    System.out.println(s);
  }

  protected static void debug(final String s) {
    if (CompDataLoggerRetrievalItem.classBugs) {
      pln(s);
    }
  }

  /**
   * The trace is transient, so after deserialization getTrace builds a default one.
   */
  protected transient SnapFTPTrace trace = null;

  public void setTrace(final SnapFTPTrace trace) {
    this.trace = trace;
  }

  /**
   * The default trace autoscales both axes and starts with 0 to 100 extrema. Failures while
   * setting the extrema are ignored, so a trace is still returned.
   */
  public SnapFTPTrace getTrace() {
    if (this.trace == null) {
      (this.trace = new SnapFTPTrace()).setAutoscaleX(true);
      this.trace.setAutoscaleY(true);
      this.trace.setBehaviour(6);
      try {
        this.trace.setXExtrema(0.0, 100.0);
        this.trace.setYExtrema(0.0, 100.0);
      } catch (final Exception e) {
      }
    }
    return this.trace;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getComment() {
    return this.comment;
  }

  public void setComment(final String s) {
    if (s == null) {
      this.comment = "";
    } else {
      this.comment = s;
    }
  }

  public String getUnits() {
    return this.units;
  }

  public void setUnits(final String s) {
    if (s == null) {
      this.units = "";
    } else {
      this.units = s;
    }
  }

  public String getName() {
    return this.name;
  }

  public String getExpr() {
    return this.expr;
  }

  /**
   * Each non-null expression builds a new ObjectExpression. A null expression sets expr to "" and
   * keeps the previous oe.
   */
  public void setExpr(final String expr) {
    if (expr == null) {
      this.expr = "";
    } else {
      this.expr = expr;
      this.oe = new ObjectExpression(this.expr);
    }
  }

  /**
   * error holds the latest nonzero status of the current round. devNames is filled in
   * schedulerBegin. oe and compContext are transient and are rebuilt when a job or scheduler
   * begins.
   */
  int error = 0;
  String[] devNames = null;
  protected transient ObjectExpression oe = null;
  protected transient DefaultSequenceContext compContext = null;

  /**
   * The expression is rebuilt from expr. If no callback is set yet, the item itself is used when
   * it implements PlotCallback, otherwise the job's disposition when it does. Failing both, only a
   * debug line is printed and results are later dropped with a "callback == null" message.
   */
  @Override
  public void jobBegin(final DaqJob daqJob) {
    super.jobBegin(daqJob);
    this.oe = new ObjectExpression(this.expr);
    if (this.oe == null) {
      try {
        daqJob.cancel(-1);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (this.callback == null) {
      if (this instanceof PlotCallback) {
        this.setUserCallback((PlotCallback)this);
      } else if (daqJob.getDisposition() instanceof PlotCallback) {
        this.ifDispositionCallback((PlotCallback)daqJob.getDisposition());
      } else {
        debug("CompDLPlotItem - Callback is null!!! You would not see any data!!!");
      }
    }
  }

  transient DataScheduler myScheduler = null;

  @Override
  public void schedulerBegin(final DataScheduler myScheduler) {
    super.schedulerBegin(myScheduler);
    this.myScheduler = myScheduler;
    this.oe = new ObjectExpression(this.expr);
    if (this.oe == null) {
      pln("CompDLPlotItem: No expression defined or syntax error in expression " + this.getExpr());
      if (this.compoundItems.size() == 0) {
        myScheduler.cancelDataCollection();
        pln("CompSnapItem: cancelling data acquisition ...");
      } else {
        debug("CompDLPlotItem: may be You would use CompoundSnapItem next time ...");
      }
      return;
    }
    final Object[] vars = this.oe.getVars();
    // An expression without variables stops setup before devNames is set. Collection is cancelled
    // only when this item has no compound children.
    if (vars == null || vars.length == 0) {
      pln("CompDLPlotItem: No snapshots defined in expression " + this.getExpr());
      if (this.compoundItems.size() == 0) {
        myScheduler.cancelDataCollection();
        pln("CompSnapItem: cancelling data acquisition ...");
      } else {
        debug("CompDLPlotItem: may be You would use CompoundSnapItem next time ...");
      }
      return;
    }
    // Names are normalized the same way as seqMap keys and the logged names in plotData, so the
    // lookups match.
    this.devNames = new String[vars.length];
    for (int i = 0; i < vars.length; ++i) {
      this.devNames[i] = vars[i].toString().trim().toUpperCase();
      debug(this.devNames[i]);
    }
    // A single callback instance serves every child, so its was set counts devices across all of
    // them.
    this.sspc = new ServerSidePlotCallback();
    for (int j = 0; j < vars.length; ++j) {
      final DataLoggerPlotRequest req = new DataLoggerPlotRequest(this.devNames[j], this.sspc);
      // suppressRMI is set on each child before it is added.
      req.suppressRMI = true;
      this.add(req);
      debug("CompDLPlotItem added " + req);
    }
    // Every scheduler start begins with a clean round and an empty evaluation context.
    this.error = 0;
    this.devCount = 0;
    this.compContext = new DefaultSequenceContext();
  }

  private ServerSidePlotCallback sspc = null;
  /**
   * devCount counts the distinct devices that have reported this round. micros and nanos come from
   * the longest series so far, and nPoints of -1 means nothing has been stored yet.
   */
  private int devCount = 0;
  protected transient long[] micros = null;
  protected transient short[] nanos = null;
  protected transient int nPoints = -1;

  // Gathers the logged data of every device in the expression and evaluates it once all have reported.
  class ServerSidePlotCallback implements PlotCallback {
    /**
     * A device that reports twice in one round is counted once.
     */
    Set<String> was = new HashSet<String>();
    long globalMin = Long.MAX_VALUE;
    long globalMax = Long.MIN_VALUE;

    @Override
    public void plotData(final Object o, final Date date, final CollectionContext collectionContext, final int error, final int nPoints, final long[] micros, final short[] nanos, final double[] ds) {
      // The error field keeps the most recent nonzero status of the round, and that status decides
      // between error and data delivery when the round completes.
      if (error != 0) {
        CompDataLoggerRetrievalItem.this.error = error;
      }
      // The source object must be a DataLoggerPlotRequest, and its logged name is normalized to
      // match devNames.
      final String s = ((DataLoggerPlotRequest)o).getLoggedName().trim().toUpperCase();
      if (!this.was.contains(s)) {
        ++CompDataLoggerRetrievalItem.this.devCount;
        this.was.add(s);
      }
      // After a nonzero status in a round, later reports store no data but still count toward
      // completion.
      if (CompDataLoggerRetrievalItem.this.error == 0) {
        // The longest series supplies the shared time axis. If A has 120 points and B later sends
        // 100, B's values are paired with the first 100 of A's timestamps.
        if (nPoints > CompDataLoggerRetrievalItem.this.nPoints) {
          CompDataLoggerRetrievalItem.this.nPoints = nPoints;
          CompDataLoggerRetrievalItem.this.nanos = nanos;
          CompDataLoggerRetrievalItem.this.micros = micros;
        }
        // A clone is filled so the per-device template is never changed by setAllData.
        final Sequence sequence = (Sequence)CompDataLoggerRetrievalItem.this.getDeviceSequence(s).clone();
        try {
          sequence.setAllData(CompDataLoggerRetrievalItem.this.micros, CompDataLoggerRetrievalItem.this.nanos, ds, nPoints);
        } catch (Exception e) {
          pln("" + e);
          e.printStackTrace();
        }
        CompDataLoggerRetrievalItem.this.compContext.setObjectValue(s, sequence);
        if (micros[0] < this.globalMin) {
          this.globalMin = micros[0];
        }
        if (micros[nPoints - 1] > this.globalMax) {
          this.globalMax = micros[nPoints - 1];
        }
      }
      // The round completes when the distinct count equals the number of variables. For names A
      // and B, the reports A, A, B complete it on B.
      if (CompDataLoggerRetrievalItem.this.devCount == CompDataLoggerRetrievalItem.this.devNames.length) {
        // The shared axis is set before evaluation so that the expression sees the same timestamps
        // for every variable.
        CompDataLoggerRetrievalItem.this.compContext.setArg(CompDataLoggerRetrievalItem.this.micros, CompDataLoggerRetrievalItem.this.nanos, CompDataLoggerRetrievalItem.this.nPoints);
        try {
          if (CompDataLoggerRetrievalItem.this.error != 0) {
            CompDataLoggerRetrievalItem.this.deliverError(CompDataLoggerRetrievalItem.this.error);
          } else {
            CompDataLoggerRetrievalItem.this.produceAndDeliverData();
          }
        } catch (Exception e) {
          e.printStackTrace();
          pln("");
          pln("CompDLPlotItem: I keep working!!!");
        }
        // The reset lets the next round's first report set a new time axis.
        CompDataLoggerRetrievalItem.this.error = 0;
        CompDataLoggerRetrievalItem.this.devCount = 0;
        CompDataLoggerRetrievalItem.this.nPoints = -1;
        CompDataLoggerRetrievalItem.this.nanos = null;
        CompDataLoggerRetrievalItem.this.micros = null;
        this.was.clear();
      }
    }
  }

  /**
   * Only a Sequence, FormattedDouble or Double result is delivered, and any other result,
   * including null, is dropped. A Sequence sends row 1 of its data. A scalar is sent as one point
   * stamped at the middle of the shared axis: with 120 points that is micros[60], which plotData
   * has not yet cleared.
   */
  public void produceAndDeliverData() {
    final Object computeObject = this.oe.computeObject(this.compContext);
    if (computeObject != null && (computeObject instanceof Sequence || computeObject instanceof FormattedDouble || computeObject instanceof Double)) {
      try {
        if (this.callback != null) {
          if (computeObject instanceof Sequence) {
            final Sequence sequence = (Sequence)computeObject;
            this.callback.plotReceive(new Date(), null, 0, sequence.getNPoints(), sequence.getMicros(), sequence.getNanos(), sequence.getData()[1]);
          } else {
            final double[] values = new double[1];
            if (computeObject instanceof FormattedDouble) {
              values[0] = ((FormattedDouble)computeObject).doubleValue();
            } else if (computeObject instanceof Double) {
              values[0] = (double)computeObject;
            }
            this.callback.plotReceive(new Date(), null, 0, 1, new long[] { this.micros[this.nPoints / 2] }, new short[1], values);
          }
        } else {
          debug("callback == null");
        }
      } catch (ConnectException | ConnectIOException e) {
        this.myScheduler.getDisposition().connectionLost();
      } catch (Exception e) {
        pln(this + " CompDLPlotItem, produceAndDeliverData error - will delete " + e);
        e.printStackTrace();
        this.myScheduler.cancelDataCollection();
      }

    }
  }

  /**
   * The error code is sent with zero points and null arrays.
   */
  public void deliverError(final int n) {
    try {
      this.callback.plotReceive(new Date(), null, n, 0, null, null, null);
    } catch (ConnectException | ConnectIOException e) {
      this.myScheduler.getDisposition().connectionLost();
    } catch (Exception e) {
      pln(this + " CompFTPRequest, deliverError error - will delete " + e);
      this.myScheduler.cancelDataCollection();
    }
  }

  /**
   * This demo runs one job over the last fifteen days, shows the trace properties dialog, and
   * keeps the edited trace only when OK (0) is chosen. The job is started and waited on before a
   * listener is added that exits when the plot window closes.
   */
  public static void main(final String[] args) {
    // 86400000 times 15 is 1,296,000,000, which is below the int limit of 2,147,483,647. Int
    // arithmetic works here, but a span of 25 days would overflow.
    final DeltaTimeEvent event = new DeltaTimeEvent(new Date(System.currentTimeMillis() - 86400000 * 15), new Date());
    final CompDataLoggerRetrievalItem compDataLoggerRetrievalItem = new CompDataLoggerRetrievalItem("test = M:OUTTMP;F;Derivative of average temperature");
    DataLoggerSource source = null;
    try {
      source = new DataLoggerSource("Mech");
    } catch (Exception e) {
      pln("Opanki!");
      pln("" + e);
      e.printStackTrace();
      System.exit(-1);
    }
    final SnapPlotDisposition snapPlotDisposition = new SnapPlotDisposition();
    SnapFTPTrace trace = compDataLoggerRetrievalItem.getTrace();
    final PlotDialogII plotDialogII = new PlotDialogII();
    plotDialogII.setSnapFTPTrace(trace);
    if (JOptionPane.showConfirmDialog(null, plotDialogII, "Trace properties", 2, -1) == 0) {
      trace = plotDialogII.getSnapFTPTrace();
    }
    compDataLoggerRetrievalItem.setTrace(trace);
    try {
      final DaqUser user = new DaqUser("DaeTest", "daq-host.example");
      final DaqJobControl control = new DaqJobControl(null, null, null, true);
      final DaqJob daqJob = new DaqJob(source, snapPlotDisposition, compDataLoggerRetrievalItem, event, user, control);
      pln("Job started!");
      final long currentTimeMillis = System.currentTimeMillis();
      daqJob.start();
      daqJob.waitForCompletion();
      pln("Job completed - elapsed time " + (System.currentTimeMillis() - currentTimeMillis) + " ms");
    } catch (AcnetException e) {
      System.out.println("CorrelatorDisposition main: Starting the job: " + e);
    } catch (RemoteException e) {
      System.out.println("CorrelatorDisposition main: Starting the job: " + e);
    }
    snapPlotDisposition.spt.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent windowEvent) {
        System.exit(0);
      }
    });
  }
}
