/*
 * Evaluates an expression over several snapshot devices and sends the result to a plot callback.
 * fromString splits a 'name=expr;units;comment' string. jobBegin and schedulerBegin then build the
 * expression, choose a callback, and create one SnapRequest per expression variable, using a
 * per-device scope and trigger from the keyed maps or the request-wide defaults. All those
 * SnapRequests share one inner ServerSidePlotCallback. It stores each device's data as a Sequence
 * in compContext and, once every device has reported in a round, delivers either the error status
 * or the computed result. Round state (error, devCount, nPoints, micros, nanos) is shared between
 * the outer object and that callback, and is reset when each round ends.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.PlotEstablishCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.datasource.SnapPlotDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.snap.SnapShotPool;
import gov.velvetro.controls.daq.snap.Trigger;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.TableCells.DefaultSequenceContext;
import gov.velvetro.controls.tools.TableCells.FormattedDouble;
import gov.velvetro.controls.tools.TableCells.Sequence;
import gov.velvetro.controls.tools.dialogs.CompSnapRequestDialog;
import gov.velvetro.controls.tools.expressions.ObjectExpression;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * compound expression = AA+BB+CC
 * each variable of the expression is a snapshot device; for each of them a SnapRequest
 * is created with the device's own trigger and scope (or the defaults of this request).<BR> 
 * 
 * when device data comes back, data records are arrived to this callback:<BR> 
 * plotData(Object reference, Date timeStamp, CollectionContext ctx, int status, int nPoints,<BR> long[] microSecs,<BR> short[] nanos, double[] data)<BR> 
 * the data of each device is stored as a Sequence in compContext under the device name.<BR>
 *
 *  When all data for all devices are arrived an expression is initiated:<BR>
 *    Object result = oe.computeObject(compContext)
 *    compContext contains variables for snapshots data <BR> 
 */
public class CompSnapRequest extends CompoundSnapItem
{  
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves expr, name, units and comment empty, so set them with fromString or the setters
	 * before the job starts.
	 */
	public CompSnapRequest()
    {
    }
    /*******************************************************
     * @param expr espression, for example "A=(B+C-D)/2*E+F"
     ********************************************************/
    public CompSnapRequest( String expr)
    {
	this(expr, null, null, null);
    }
    
    public CompSnapRequest( String expr, SnapScope scope)
    {
	this(expr, scope, null, null);
    }
    public CompSnapRequest( String expr, PlotCallback callback)
    {
	this(expr, null, callback, null);
    }
    public CompSnapRequest( String expr, SnapFTPTrace trace)
    {
	this(expr, null, null, trace);
    }
    public CompSnapRequest( String expr, SnapScope scope, PlotCallback callback)
    {
	this(expr, scope, callback, null);
    }
    public CompSnapRequest( String expr, SnapScope scope, SnapFTPTrace trace)
    {
	this(expr, scope, null, trace);
    }
    public CompSnapRequest( String expr, PlotCallback callback, SnapFTPTrace trace)
    {
	this(expr, null, callback, trace);
    }  
    /**
     * Every shorter constructor delegates here with null for the parts it omits. A null scope or
     * trace is later replaced by a default, and a null callback stays unset until jobBegin picks
     * one.
     */
    public CompSnapRequest( String expr, SnapScope scope, PlotCallback callback, SnapFTPTrace trace)
    {
	this.fromString(expr);
	this.scope = scope;
	this.setUserCallback(callback);
	this.trace = trace;
    }

    
    /**
     * Per-device scopes are keyed by trimmed, upper-cased device name, so 'm:outtmp ' and
     * 'M:OUTTMP' hit the same entry. schedulerBegin normalizes expression variables the same way
     * before looking them up. A null name throws NullPointerException from trim.
     */
    HashMap<String, SnapScope> scopes = new HashMap<String, SnapScope>();
    public void addScope(String name, SnapScope scope)
    {
	scopes.put(name.trim().toUpperCase(), scope);
    }
    public SnapScope getScope(String name)
    {
	return scopes.get(name.trim().toUpperCase());
    }
    public void removeScope(String name)
    {
	scopes.remove(name.trim().toUpperCase());
    }

    
    String expr = "";
    String name = "";
    String comment = "";
    String units = "";

    /**
     * One ReArm is shared by every SnapRequest built in schedulerBegin, which creates it with true
     * if it is still null.
     */
    protected ReArm again = null;
    public ReArm getReArm()
    {
    	return again;
    }
    public void setReArm(ReArm r)
    {
    	again = r;
    }
    
    /**
     * Per-device triggers, keyed like scopes; an entry here overrides the request-wide trig for
     * that device only.
     */
    HashMap<String, Trigger> triggers = new HashMap<String, Trigger>();
    public void addTrigger(String name, Trigger trigger)
    {
	triggers.put(name.trim().toUpperCase(), trigger);
    }
    public Trigger getTrigger(String name)
    {
	return triggers.get(name.trim().toUpperCase());
    }
    public void removeTrigger(String name)
    {
	triggers.remove(name.trim().toUpperCase());
    }
    
    protected Trigger trig = null;
    public void setTrigger(Trigger t)
    {
    	this.trig=t;
    }
    /**
     * Stores the default ClockTrigger in trig, so after this call schedulerBegin uses it as the
     * request-wide trigger.
     */
    public Trigger getTrigger()
    {
    	if (trig == null)
    		trig = new ClockTrigger((byte) 2, 0);
    	return trig;
    }
    /**
     * Static debug switch shared by all instances. When true, debug() prints, and schedulerBegin
     * also turns on the switch in SnapShotPool, SnapRequest and SharedSnapRequest; nothing here
     * turns those off again.
     */
    static private boolean classBugs = false;
    static public boolean isClassBugs()
    {
	return classBugs;
    }
    static public void setClassBugs(boolean v)
    {
	classBugs = v;
    }
    /**
     * seqTemplate is the fallback for devices without an entry in seqMap. The callback clones
     * whichever one applies and fills the copy rather than the stored object.
     */
    protected Sequence seqTemplate = new Sequence();;
    protected Map<String, Sequence> seqMap = new HashMap<String, Sequence>();
    public void setSequence(Sequence s)
    {
    	this.seqTemplate = s;
    }
    public Sequence getSequence()
    {
    	if (this.seqTemplate == null)
    		this.seqTemplate = new Sequence();
    	return this.seqTemplate;
    }
    public void setDeviceSequence(String name, Sequence seq)
    {
    	seqMap.put(name.trim().toUpperCase(), seq);
    }
    /**
     * Returns the device's own Sequence if one was set, else the shared template, which is created
     * if null.
     */
    public Sequence getDeviceSequence(String name)
    {
    	name= name.trim().toUpperCase();
    	if (seqMap.containsKey(name))
    	{
    		return this.seqMap.get(name);
    	}
    	return getSequence();
    }
	/**
	 * Tokens split on both '=' and ';'. For example, 'test=average(0,
	 * 0.5*(M:OUTTMP+M:OUTTM2));F;Temperature' gives name 'test', expr 'average(0,
	 * 0.5*(M:OUTTMP+M:OUTTM2))', units 'F' and comment 'Temperature'. So the expression itself
	 * cannot contain '=' or ';'. With fewer than two tokens nothing changes.
	 */
	public void fromString(String expr)
    {
 	StringTokenizer tok = new StringTokenizer(expr, "=;");
 	if ( tok.countTokens() > 1)
 	{
 	    setName(tok.nextToken());
 	    setExpr(tok.nextToken());
 	    if (tok.hasMoreTokens())
 	    	setUnits(tok.nextToken());
 	    if (tok.hasMoreTokens())
 	    	setComment(tok.nextToken());
 	}
    }
    /**
     * Strips one prefix of each known kind, in this order, and parses the rest. toDBString output
     * such as 'CompSnapRequest;X=A+B;V;note' reads back as name X, expr A+B, units V, comment
     * note. dbString is not used.
     */
    static public CompSnapRequest getDevice(String device, String dbString)
    {
    	if (device.startsWith("CompDeviceItem;"))
    	    device = device.substring("CompDeviceItem;".length());
    	if (device.startsWith("CompSetDeviceItem;"))
    	    device = device.substring("CompSetDeviceItem;".length());
    	if (device.startsWith("CompFTPRequest;"))
    	    device = device.substring("CompFTPRequest;".length());
    	if (device.startsWith("CompSnapRequest;"))
    	    device = device.substring("CompSnapRequest;".length());
    	return new CompSnapRequest(device);
    }
    /**
     * Writes the layout fromString parses, behind the prefix getDevice strips.
     */
    public String toDBString()
    {
    	return "CompSnapRequest;"+name+"="+getExpr()+";"+getUnits() + ";"+getComment() ;
    }
    protected void pln(String s)
    {	
    	System.out.println(s);
    }
    protected void debug(String s)
    {
    	if (classBugs)
    		pln(s);
    }
	protected transient  SnapFTPTrace trace = null;
    public void setTrace(SnapFTPTrace trace)
    {
    	this.trace = trace;
    }
    /**
     * This default trace autoscales both axes. jobBegin instead installs a fixed 0..100 trace if
     * trace is still null, so which default applies depends on whether this getter ran first.
     */
    public SnapFTPTrace getTrace()
    {
    	if (trace == null)
    	{
    		trace = new SnapFTPTrace();
    		trace.setAutoscaleX(true);
    		trace.setAutoscaleY(true);
    		trace.setBehaviour(1);
    	}
    	return trace;
    }

    public String toString()
    {
	return "CompSnapRequest "+name+"="+expr + " units:'"+units+"' (" + comment+")";
    }
    public void setName(String name)
    {
	this.name=name;
    }
    public String getComment()
    {
	return this.comment;
    }
    public void setComment(String comment)
    {
       if (comment == null)
	   this.comment = "";
       else this.comment = comment;
    }
    public String getUnits()
    {
	return this.units;
    }
    public void setUnits(String units)
    {
       if (units == null)
	   this.units = "";
       else this.units = units;
    }
    public String getName()
    {
	return name;
    }
    public String getExpr()
    {
	return expr;
    }
    /**
     * A non-null expression also rebuilds oe; null stores an empty string and keeps the previous
     * oe.
     */
    public void setExpr(String expr)
    {
       if (expr == null)
	   this.expr = "";
	   
       else 
       {
	   this.expr = expr;
	   oe =  new ObjectExpression(this.expr);
       }
    }
    /**
     * error holds the status for the current round. devNames holds the upper-cased variable names,
     * and its length is the number of distinct devices a round waits for.
     */
    int error = 0;
	String[] devNames = null;
	
	/**
	 * These fields are transient and not serialized. oe is rebuilt from expr in jobBegin and
	 * schedulerBegin, and compContext is created at the end of schedulerBegin.
	 */
	transient ObjectExpression oe = null;
	transient DefaultSequenceContext compContext = null;

    public void jobBegin(DaqJob job)
    {
	super.jobBegin(job);
	oe =  new ObjectExpression(expr);
	if (oe == null)
	{
	    try
	    {
		
		job.cancel(-1); 
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}
	
	// With no callback set, this object is used if it is itself a PlotCallback; otherwise a
	// PlotCallback disposition is passed to ifDispositionCallback.
	if (callback == null)
	{
	    if (this instanceof PlotCallback)
		setUserCallback((PlotCallback)this);
	    else {
		if (job.getDisposition() instanceof PlotCallback)
			ifDispositionCallback((PlotCallback)job.getDisposition());
			else
				debug("CompSnapRequest - Callback is null!!! You would not any see data!!!");
	    }
	}
	// Fixed 0..100 axes without autoscaling; any exception from setting the extrema is ignored.
	if (trace == null)
	{
		trace = new SnapFTPTrace();
		trace.setAutoscaleX(false);
		trace.setAutoscaleY(false);
		try
		{
			trace.setXExtrema(0.,100.);
			trace.setYExtrema(0.,100.);

		}
		catch (Exception e)
		{
		}
	}



    }
    transient DataScheduler myScheduler = null;

    /**
     * Order matters here. Variables are upper-cased before the scopes and triggers lookups, class
     * codes are read by the same index i, and compContext and the round counters are reset only
     * after all requests are added.
     */
    public void schedulerBegin(DataScheduler sched)
    {
	super.schedulerBegin(sched);
	if (classBugs)
	{
	    SnapShotPool.setClassBugs(true);
	    SnapRequest.setClassBugs(true);
	    SharedSnapRequest.setClassBugs(true);
	}
	myScheduler = sched;
	oe =  new ObjectExpression(expr);
	if (oe == null)
	{
	    pln("CompSnapItem: No expression defined or syntax error in expression " + getExpr());
	    if (compoundItems.size() ==0)
	    {
		myScheduler.cancelDataCollection();
		pln("CompSnapItem: cancelling data acquisition ...");
		
	    }
	    else
		debug("CompSnapItem: may be You would use CompoundSnapItem next time ...");
	    return;
	}
	// With no variables, data collection is cancelled only when compoundItems is still empty;
	// either way no requests are added.
	Object[] variables = oe.getVars();
	if (variables == null || variables.length == 0)
	{
	    pln("CompSnapItem: No snapshots defined in expression " + getExpr());
	    if (compoundItems.size() == 0)
	    {
		myScheduler.cancelDataCollection();
		pln("CompSnapItem: cancelling data acquisition ...");
	    }
	    else
		debug("CompSnapItem: may be You would use CompoundSnapItem next time ...");
	    return;
	}
	devNames = new String[variables.length];
	for (int i=0; i< variables.length; i++)
	{
		devNames[i]=variables[i].toString().trim().toUpperCase();
	    debug(devNames[i]);
	}
	// lst is parallel to devNames: element i is cast to the ClassCode for devNames[i].
	List lst =  FTPRequest.ftpNameToClassCode(devNames);
	// One callback instance serves all SnapRequests of this request, so it sees every device's
	// data and can tell when a round is complete.
	sspc = new ServerSidePlotCallback();
	if (again == null)
		 again = new ReArm (true);
	for (int i=0; i<variables.length; i++)
	{
	    SnapRequest snap = null;
	    // Scope choice: the per-device entry, else the scope field, else a new SnapScope(1000)
	    // used for this device only and not stored in scope.
	    SnapScope s = scope;
	    // Trigger choice: the per-device entry, else trig, else a default ClockTrigger. A
	    // per-device entry mapped to null also falls back to trig.
	    Trigger t2 = trig;
	    if (scopes.containsKey(devNames[i]))
	    {
		s = scopes.get(devNames[i]);
	    }

	    if  (s == null)
	    {
		s = new SnapScope(1000);
		pln("scope created in the schedulerBegin");
	    }
		
	    else
		pln("scope is " + scope);

	    if  (triggers.containsKey(devNames[i]))
		t2 =  triggers.get(devNames[i]) ;
		if (t2 == null && this.trig == null)
		{
			pln("CompSnapItem: Cannot find trigger for " + getName()  +" device " + devNames[i] );
			t2 = new ClockTrigger((byte) 2, 0);

		}
		if (t2 == null && this.trig != null)
		{
			t2 = this.trig;
		}
	    snap = new SnapRequest(devNames[i], (ClassCode)lst.get(i), t2, s,  sspc,  again);
	    // Each request gets the shared sspc and the shared ReArm again.
	    snap.suppressRMI = true;
	    addCompoundSnapItem(snap);
	    debug("CompSnapRequest added " + snap);
	}
	    error = 0;
	    devCount = 0;
	    compContext = new DefaultSequenceContext(); 
    }
    private ServerSidePlotCallback sspc = null;
    private  int devCount = 0;
    
    protected transient long[] micros = null;
    protected transient short[] nanos = null;
    protected transient int nPoints = -1;
    
    /**
     * A round ends when the number of distinct devices seen, tracked in was, equals
     * devNames.length; a device repeating before then only overwrites its Sequence. Example with
     * devNames [A, B]: A arrives with 10 points and B with 12. devCount reaches 2, B's 12
     * timestamps become the common argument, and the expression runs.
     */
    class ServerSidePlotCallback implements PlotCallback
    {
    	Set<String> was = new HashSet<String>();
	public void plotData(Object reference, Date timeStamp, CollectionContext ctx, int status, int nPoints,
			     long[] microSecs, short[] nanos, double[] data)
	{
	    // This holds the last error status seen in the round, and that value decides at round
	    // end whether an error or a computed result is delivered.
	    if (status != 0)
	    	error = status;
	    String curDevice = ((SnapRequest)(reference)).getDevice().getDeviceName().trim().toUpperCase();
	    if (!was.contains(curDevice))
	    {
	    	++devCount;
	    	was.add(curDevice);
	    }
	    if (status == 0)
	    {
	    	   
	    	// Keeps the timestamps of the round's longest data set as the expression argument.
	    	// nPoints starts each round at -1, so the first good device always sets it.
	    	if (nPoints > CompSnapRequest.this.nPoints)
	    	{
	    		CompSnapRequest.this.nPoints = nPoints;
	    		CompSnapRequest.this.nanos = nanos;
	    		CompSnapRequest.this.micros = microSecs;
	    	}
	    	// Logs consecutive equal microsecond timestamps; index 0 is skipped so i-1 stays in
	    	// range.
	    	for (int i=0; i< nPoints; i++)
	    	{	    		
	    		if (i == 0)
	    			continue;
	    		if  (microSecs[i] == microSecs[i-1])
	    			CompSnapRequest.this.pln("amazing! microSecs["+i+"] == microSecs["+(i-1)+"] " + microSecs[i]+" "+microSecs[i-1] + "nanos->"+ (nanos[i]==nanos[i-1]) );		    			
	    	}
	    	    	
	    	 // Stored under the device name, which is the variable name the expression reads from
	    	 // compContext.
	    	 Sequence s = (Sequence) getDeviceSequence(curDevice).clone();
	    	 s.setAllData( microSecs, nanos, data, nPoints);
	    	 compContext.setObjectValue(curDevice, s);
	    }
	    // The devCount != 0 check keeps a zero-length devNames from counting as a finished round.
	    if (devCount == devNames.length && devCount != 0)
	    {
	    	try
	    	{
	    		if (error != 0)
	    			deliverError(error);
	    		else
	    		{
	    			compContext.setArg(CompSnapRequest.this.micros, CompSnapRequest.this.nanos, CompSnapRequest.this.nPoints);
	    			CompSnapRequest.this.produceAndDeliverData();	    			
	    		}
	    	}
	    	catch (Exception ex)
	    	{	    
	    		// The exception is printed and swallowed so the shared callback keeps handling
	    		// later rounds; the reset below runs either way.
	    		ex.printStackTrace();
	    		pln("");
	    		pln("CompSnapRequest: I keep working!!!");
	    	}
	    	// compContext is not cleared, so a device that reported an error keeps its previous
	    	// Sequence there.
	    	error  =  0;
	    	devCount = 0;
	    	CompSnapRequest.this.nPoints = -1;
	    	CompSnapRequest.this.nanos = null;
	    	CompSnapRequest.this.micros = null;
	    	was.clear();
	    }
	}
    }
    SnapScope scope = null;
    public void setScope(SnapScope s)
    {
    	scope = s;
    }
    /**
     * Stores the SnapScope(1000) default, after which schedulerBegin uses it for every device
     * without its own scope.
     */
    public SnapScope getScope()
    {
    	if (scope == null)
			scope = new SnapScope(1000);
    	return scope;
    }
    
    /**
     * Only Sequence, FormattedDouble and Double results are sent; any other result, including
     * null, is dropped without a message.
     */
    public void produceAndDeliverData()
    {
    	debug("produceAndDeliverData");
    	Object res = oe.computeObject(compContext);
    	debug("produceAndDeliverData result "+res);
    	if (res == null || (!(res instanceof Sequence) && !(res instanceof FormattedDouble)  && !(res instanceof Double)))
    		return;
	try
	{
		if (callback != null)
		{
			if (res instanceof Sequence)
			{
				// A Sequence is sent with its own timestamps and row 1 of getData().
				Sequence s = (Sequence)res;
              	 	debug(" before sending sequence to "+callback);
              	 	callback.plotReceive(new Date(), null, 0, s.getNPoints(), s.getMicros(),
              	  		 			s.getNanos(), s.getData()[1]);
			}
			else
			{	
              	 	debug(" before sending value (?) to "+callback);
                	double[] val = new double[1];
               	if (res instanceof FormattedDouble)
                	{
               		val[0] = ((FormattedDouble)res).doubleValue();
                	}
                	else
                	if (res instanceof Double)
                	{
               		val[0] = ((Double)res).doubleValue();
                	}
                	// A scalar gets one timestamp, the middle one of the round's longest array:
                	// with nPoints 11 that is micros[5], and the nanosecond part is 0. This relies
                	// on micros and nPoints still holding the round's values, as they do when the
                	// callback calls this method before its reset.
                	long[] msec =  new long[1];
                	msec[0] = micros[nPoints/2];
                	short[] nsec =  new short[1];
                	callback.plotReceive(new Date(), null, 0, 1, msec, nsec, val);
			}
		}
		else
	    	debug("callback == null");

	}
	catch (ConnectException ce)
	{
		// A lost connection is reported to the scheduler's disposition; any other failure cancels
		// the whole data collection.
		myScheduler.getDisposition().connectionLost();
		
	}
	catch (Exception ex)
	{
		pln(this + " CompSnapRequest, produceAndDeliverData error - will delete " + ex);
		myScheduler.cancelDataCollection();
	}
    }
   /**
    * Sends the status with zero points and null arrays. If callback is null, the
    * NullPointerException reaches the generic catch and cancels data collection.
    */
   public void deliverError(int status)
    {
	try
	{
		    callback.plotReceive(new Date(), null, status, 0, null,
			null, null);
	}
	catch (ConnectException ce)
	{
		myScheduler.getDisposition().connectionLost();		
	}
	catch (Exception ex)
	{
		pln(this + " CompRequest, deliverError error - will delete " + ex);
		myScheduler.cancelDataCollection();
	}
    }
   
   

	/**
	 * Interactive demo: builds a request averaging two devices and lets the user edit it in a
	 * dialog, where choosing Cancel returns. It then runs a job driven by a DeltaTimeEvent of 1000
	 * and waits for it to finish.
	 */
	public static void main(String[] args) {
		DeltaTimeEvent trigger = new DeltaTimeEvent(1000L);
		SnapPlotDisposition disposition = new SnapPlotDisposition();
		String expr = "test=average(0, 0.5*(M:OUTTMP+M:OUTTM2));F;Temperature";
		CompSnapRequest item = new CompSnapRequest(expr, new SnapScope(1000) );

		AcceleratorSource source = new AcceleratorSource();


    	CompSnapRequestDialog plotDialog = new CompSnapRequestDialog();
    	if (item instanceof CompSnapRequest )
    		plotDialog.setCompSnapRequest(item);
    	if (JOptionPane.showConfirmDialog(null, plotDialog,
				      "plot dialog",
				      JOptionPane.OK_CANCEL_OPTION,
				      JOptionPane.PLAIN_MESSAGE) == JOptionPane.CANCEL_OPTION)
    	{
    		return;
    	}
    	// The dialog result replaces the item only when it is non-null.
    	CompSnapRequest userSet = plotDialog.getCompSnapRequest();
    	if (userSet != null)
    		item = userSet;
		try
		{
		    DaqUser user = new DaqUser("DaeTest", "daqhost.example");
		    DaqJobControl control = new DaqJobControl(null, null, null, true);
		    DaqJob job = new DaqJob(source, disposition, item, trigger, user,
					    control);
		    job.start();
		    job.waitForCompletion();
		}
		catch (AcnetException ex)
		{
		    System.out.println("CorrelatorDisposition main: Starting the job: " + ex);
		}
	    catch (RemoteException ex)
		{
		    System.out.println("CorrelatorDisposition main: Starting the job: " + ex);
		}
      System.exit(0);
    }

     /**
      * callback holds the user callback wrapped in a PlotEstablishCallback together with this
      * item, while noRMICallback holds it unwrapped; null clears both.
      */
     public void setUserCallback(PlotCallback callback)
    {
	if (callback == null)
	{
	    this.callback = null;
	    noRMICallback = null;
	}
	else
	{
	    this.callback = new PlotEstablishCallback(this, callback); 
	    noRMICallback =  callback;
	}
    }
}
