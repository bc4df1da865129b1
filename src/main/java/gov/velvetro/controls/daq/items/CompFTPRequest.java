/*
 * A compound acquisition item that is defined by a "name=expression;units;comment" string and
 * evaluates that expression over the data of several devices. At scheduler start, each variable in
 * the expression becomes an FTPRequest, and all of them report into one shared inner callback.
 * That callback fills a sequence context with one Sequence per device. Once every distinct device
 * has reported, it evaluates the expression and sends the result or the error code to the user
 * callback, then resets the per-cycle state. schedulerBegin must run before any data arrives,
 * because it creates devNames and compContext.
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
import gov.velvetro.controls.daq.snap.FTPPool;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.TableCells.DefaultSequenceContext;
import gov.velvetro.controls.tools.TableCells.FormattedDouble;
import gov.velvetro.controls.tools.TableCells.Sequence;
import gov.velvetro.controls.tools.dialogs.CompSnapFTPDialog;
import gov.velvetro.controls.tools.expressions.ObjectExpression;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;

import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class CompFTPRequest	extends CompoundFTPItem
{
	private static final long serialVersionUID = 1L;

	public CompFTPRequest()
	{
		super();
	}
	public CompFTPRequest(String so)
	{
		this(so, (FTPScope)null, (PlotCallback)null, (SnapFTPTrace)null);
	}
	public CompFTPRequest(String so, FTPScope scope)
	{
		this(so, scope, (PlotCallback)null, (SnapFTPTrace)null);
	}
	public CompFTPRequest(String so, PlotCallback callback)
	{
		this(so, (FTPScope)null, callback, (SnapFTPTrace)null);
	}
	public CompFTPRequest(String so, SnapFTPTrace trace)
	{
		this(so, (FTPScope)null, (PlotCallback)null, trace);
	}
	public CompFTPRequest(String so, FTPScope scope, PlotCallback callback)
	{
		this(so, scope, callback, (SnapFTPTrace)null);
	}
	public CompFTPRequest(String so, FTPScope scope, SnapFTPTrace trace)
	{
		this(so, scope, (PlotCallback)null, trace);
	}
	public CompFTPRequest(String so, PlotCallback callback, SnapFTPTrace trace)
	{
		this(so, (FTPScope)null, callback, trace);
	}
	/**
	 * The definition string is parsed first, so name, expr, units and comment are set before the
	 * scope, callback and trace are stored.
	 */
	public CompFTPRequest(String so, FTPScope scope, PlotCallback callback, SnapFTPTrace trace)
	{
		super();
		fromString(so);
		this.scope = scope;
		setUserCallback(callback);
		this.trace = trace;
	}

	/**
	 * Keys are trimmed and upper-cased, so " m:outtmp " and "M:OUTTMP" share one entry. This
	 * matches the names that schedulerBegin builds from the expression variables.
	 */
	HashMap<String, FTPScope> scopes = new HashMap <String, FTPScope> ();

	public void addScope(String snapname, FTPScope scope)
	{
		scopes.put(snapname.trim().toUpperCase(), scope);
	}

	public FTPScope getScope(String snapname)
	{
		return scopes.get(snapname.trim().toUpperCase());
	}

	public void removeScope(String snapname)
	{
		scopes.remove(snapname.trim().toUpperCase());
	}
	
	protected String expr = "";
	protected String name = "";
	protected String comment = "";
	protected String units = "";
	
	/**
	 * This flag is static, so it is shared by every instance. It gates debug() output, and
	 * schedulerBegin also uses it to switch on debugging in FTPPool, FTPRequest and
	 * SharedFTPRequest.
	 */
	private static boolean classBugs = true;
	
	public static boolean isClassBugs()
	{
		return classBugs;
	}

	public static void setClassBugs(boolean   classBugs)
	{
		CompFTPRequest.classBugs = classBugs;
	}
	
	/**
	 * This is the fallback Sequence for devices that have no entry in seqMap. The callback fills a
	 * clone of it rather than the stored object.
	 */
	protected Sequence seqTemplate = new Sequence();
	
	protected Map<String, Sequence> seqMap = new HashMap <String, Sequence> ();

	public void setSequence(Sequence seq)
	{
		seqTemplate = seq;
	}
	
	public Sequence getSequence()
	{
		// The template is recreated lazily, so getSequence still returns a new empty Sequence
		// after setSequence(null).
		if (seqTemplate == null) seqTemplate = new Sequence();
		return seqTemplate;
	}
	
	public void setDeviceSequence(String devName, Sequence seq)
	{
		seqMap.put(devName.trim().toUpperCase(), seq);
	}
	
	public Sequence getDeviceSequence(String devName)
	{
		devName = devName.trim().toUpperCase(); 
		if (seqMap.containsKey(devName)) 
		{
			return seqMap.get(devName);
		}
		else
		{
			return getSequence();
		}
	}
	
	/**
	 * Both '=' and ';' act as delimiters, so the expression itself cannot contain them.
	 * StringTokenizer skips empty tokens and nothing is trimmed, so "TempAverage = f(x);F;note"
	 * gives name "TempAverage ", expr " f(x)", units "F" and comment "note". Fewer than two tokens
	 * leave every field unchanged.
	 */
	public void fromString(String so)
	{
		StringTokenizer st = new StringTokenizer(so, "=;");
		if (st.countTokens() > 1)
		{
			setName(st.nextToken());
			setExpr(st.nextToken());
			if (st.hasMoreTokens()) setUnits(st.nextToken());
			if (st.hasMoreTokens()) setComment(st.nextToken());
		}
	}
	
	/**
	 * The prefix checks run in sequence, each on the result of the previous one. This lets strings
	 * written by toDBString, or under the other listed prefixes, be parsed back by fromString.
	 */
	public static CompFTPRequest getDevice(String dbItemName, String description)
	{
		if (dbItemName.startsWith("CompDeviceItem;"))  dbItemName = dbItemName.substring("CompDeviceItem;".length());
		if (dbItemName.startsWith("CompSetDeviceItem;"))  dbItemName = dbItemName.substring("CompSetDeviceItem;".length());
		if (dbItemName.startsWith("CompFTPRequest;"))  dbItemName = dbItemName.substring("CompFTPRequest;".length());
		if (dbItemName.startsWith("CompSnapRequest;"))  dbItemName = dbItemName.substring("CompSnapRequest;".length());
		return new CompFTPRequest(dbItemName);
	}

	public String toDBString()
	{
		return "CompFTPRequest;"+name+"="+getExpr()+";"+getUnits()+";"+getComment();
	}

	protected void pln(String str) {
		System.out.println(str);
	}

	protected void debug(String str)
	{
		if (classBugs) pln(str);
	}

	protected transient SnapFTPTrace trace = null;
	public   void                    setTrace(SnapFTPTrace trace)
	{
		this.trace = trace;
	}
	/**
	 * A missing trace is created on first use with autoscaling off and both axes set to 0..100.
	 * Any exception from setting the extrema is ignored.
	 */
	public   SnapFTPTrace            getTrace()
	{
		if (trace == null)
		{
			trace = new SnapFTPTrace();
			trace.setAutoscaleX(false);
			trace.setAutoscaleY(false);
			try
			{
				trace.setXExtrema(0.0, 100.0);
				trace.setYExtrema(0.0, 100.0);
			}
			catch (Exception ex) {}
			trace.setBehaviour(4);
		}
		return trace;
	}

	public String toString()
	{
		return "CompFTPRequest " + name + "=" + expr + " units:'" + units + "' ("+comment+")";
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		if (comment == null) comment = "";
		this.comment = comment;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		if (units == null) units = "";
		this.units = units;
	}

	public String getName() {
		return name;
	}

	public String getExpr() {
		return expr;
	}

	/**
	 * A null argument clears the text but leaves the previously parsed expression in oe. Any other
	 * value is parsed at once.
	 */
	public void setExpr(String expr) 
	{
		if (expr == null)
		{
			this.expr = "";
		}
		else
		{
			this.expr = expr;
			oe = new ObjectExpression(this.expr);
		}
	}

	/**
	 * This holds the most recent nonzero error code of the current cycle, and it is reset to 0
	 * after each completed cycle.
	 */
	int error = 0;
	String[] devNames = null;
	transient ObjectExpression oe = null; 
	transient DefaultSequenceContext compContext = null; 
	
	/**
	 * The expression is reparsed for the job. When no user callback is set, the item uses itself
	 * if it implements PlotCallback. Otherwise it hands the job's disposition to
	 * ifDispositionCallback when that disposition is a PlotCallback, and failing both it only
	 * logs.
	 */
	public void jobBegin(DaqJob job)
	{
		super.jobBegin(job);
		oe = new ObjectExpression(expr); 
		if (oe == null)
		{
			try
			{
				job.cancel(-1);
			} 
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		if (callback == null)
		{
			if (this instanceof PlotCallback)
			{
				setUserCallback((PlotCallback)this);
			}
			else
			{
				if (job.getDisposition() instanceof PlotCallback)
				{
					this.ifDispositionCallback((PlotCallback)job.getDisposition());
				}
				else
				{
					debug("CompFTPRequest - Callback is null!!! You would not any see data!!!");
				}
			}
		}
	}

	transient DataScheduler myScheduler = null;

	/**
	 * Every variable of the expression becomes an FTPRequest with its own class code and scope.
	 * All of these requests share one ServerSidePlotCallback, and the per-cycle counters are then
	 * reset.
	 */
	public  void  schedulerBegin(DataScheduler scheduler)
	{
		super.schedulerBegin(scheduler);
		
		if (classBugs)
		{
			FTPPool.setClassBugs(true);
			FTPRequest.setClassBugs(true);
			SharedFTPRequest.setClassBugs(true);
		}

		myScheduler = scheduler;
		oe = new ObjectExpression(expr);

		if (oe == null)
		{
			pln("CompFTPItem: No expression defined or syntax error in expression " + getExpr());
			// Collection is cancelled only when no other compound items were added. Otherwise the
			// method just returns.
			if (compoundItems.size() == 0)
			{
				myScheduler.cancelDataCollection();
				pln("CompSnapItem: cancelling data acquisition ...");
			}
			else
			{
				debug("CompFTPItem: may be You would use CompoundSnapItem next time ...");
			}
			return;
		}		
		
		Object[] vars = oe.getVars();
		if (vars == null || vars.length == 0)
		{
			pln("CompFTPItem: No snapshots defined in expression " + getExpr());
			if (compoundItems.size() == 0)
			{
				myScheduler.cancelDataCollection();
				pln("CompSnapItem: cancelling data acquisition ...");
			}
			else
			{
				debug("CompFTPItem: may be You would use CompoundSnapItem next time ...");
			}
			return;
		}
		
		// Collect devices
		devNames = new String[vars.length];
		for (int i = 0; i < vars.length; i++)
		{
			devNames[i] = vars[i].toString().trim().toUpperCase();
			debug(devNames[i]);
		}
		
		// The class codes are read by index, so the list is expected to line up with devNames.
		List <ClassCode> classCodes = FTPRequest.ftpNameToClassCode(devNames);
		
		// A single callback instance receives the reports of all the requests, so it can count
		// distinct devices within one cycle.
		sspc = new ServerSidePlotCallback();
		
		for (int i = 0; i < vars.length;  i++)
		{
			Object placeholder = null;
			FTPRequest req = null;
			if (scopes.containsKey(devNames[i]))
			{
				req = new FTPRequest(devNames[i], classCodes.get(i), scopes.get(devNames[i]), sspc);
			}
			else
			{
				// The default scope with argument 15.0 is created only when none was given. It is
				// stored in the scope field, so later devices and later calls reuse it.
				if (scope == null) scope = new FTPScope(15.0);
				req = new FTPRequest(devNames[i], classCodes.get(i), scope, sspc);
			}
			req.suppressRMI = true;
			addCompoundFTPItem(req);
			debug("CompFTPRequest added " + req);
		}

		error = 0;
		devCount = 0;
		compContext = new DefaultSequenceContext();

	}

	private ServerSidePlotCallback sspc = null;
	private int devCount = 0;

	/**
	 * These hold the timestamps taken from the report with the largest offset in the current
	 * cycle. nPoints starts at -1, so the first report with any offset of 0 or more sets them.
	 */
	protected transient long [] micros = null;
	protected transient short []  nanos = null;
	protected transient int        nPoints = -1;
	
	// Gathers the data of every device and evaluates the expression once all of them have reported
	class ServerSidePlotCallback implements PlotCallback
	{
		/**
		 * This records the names of devices already seen this cycle, so a repeated report from the
		 * same device does not raise devCount.
		 */
		Set <String> was = new HashSet<String> ();
		
		public void plotData(Object source, Date time,  CollectionContext cntx, int errCode, int offset, long [] micros, short [] nanos, double [] data)
		{

			// Set by any report with an error, so the check at completion sees the code of the last
			// failing report received in this cycle.
			if (errCode != 0) error = errCode;
			String devName = ((FTPRequest)source).getDevice().getDeviceName().trim().toUpperCase();
			
			if (!was.contains(devName))
			{
				devCount++;
				was.add(devName);
			}

			if (error == 0) 
			{
				// Given reports with offsets 100 and then 150, the arrays of the second are kept.
				// Every device's Sequence is built with the timestamps that are current when it
				// arrives.
				if (offset > nPoints)
				{
					nPoints = offset;
					CompFTPRequest.this.nanos  = nanos;
					CompFTPRequest.this.micros = micros;
				}
				Sequence seq = (Sequence)CompFTPRequest.this.getDeviceSequence(devName).clone();
				seq.setAllData(CompFTPRequest.this.micros, CompFTPRequest.this.nanos, data, offset); 
				compContext.setObjectValue(devName, seq);
			}

			// The cycle completes when the number of distinct devices equals the number of
			// expression variables. A device that reported twice still counts once, and its later
			// data replaces the earlier Sequence in compContext.
			if  (devCount == devNames.length)
			{
				compContext.setArg(CompFTPRequest.this.micros, CompFTPRequest.this.nanos, CompFTPRequest.this.nPoints);
				try
				{
					if  (error != 0)
					{
						deliverError(error);
					}
					else
					{
						produceAndDeliverData();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					pln("");
					pln("CompFTPRequest: I keep working!!!");
				}

				error = 0;
				devCount = 0;
				nPoints = -1;
				CompFTPRequest.this.nanos = null;
				CompFTPRequest.this.micros = null;
				was.clear();
			}
		}
	}
	
	protected FTPScope scope = null;
	public void setScope(FTPScope scope)
	{
		this.scope = scope;
	}
	
	public FTPScope getScope()
	{
		return scope;
	}

	/**
	 * The expression is evaluated over the per-device sequences in compContext. Only Sequence,
	 * FormattedDouble or Double results are sent; any other result, or null, is dropped silently.
	 */
	public void produceAndDeliverData()
	{
		Object any = oe.computeObject(compContext);
		if (any == null || !(any instanceof Sequence || any instanceof FormattedDouble || any instanceof Double)) 
		{
			return;
		}

		try
		{
			
			if  (callback != null)
			{
				
				if (any instanceof Sequence)
				{
					Sequence seq = (Sequence)any; 
					// For a Sequence result, the second data row is sent as the values, together
					// with the sequence's own timestamps.
					callback.plotReceive(
							new Date(), 
							null, 0, 
							seq.getNPoints(), seq.getMicros(), seq.getNanos(), seq.getData()[1]);
				}
				else 
				{
					double[] data = new double[1];
					if (any instanceof FormattedDouble)
					{
						data[0] = ((FormattedDouble)any).doubleValue();
					}
					else if (any instanceof Double)
					{
						data[0] = ((Double)any).doubleValue();
					}
					// A scalar result becomes one point stamped at the middle offset. With nPoints
					// 200 this uses micros[100], which is why this runs before the callback clears
					// micros.
					long [] micross = {micros[nPoints/2]};
					short []  nanoss = {0};
					callback.plotReceive(new Date(), null, 0, 1, micross, nanoss, data);
				}
			}
			else
			{
				debug("callback == null");
			}
		}
		catch (ConnectException  ce)
		{
			// Connection failures tell the disposition that the connection was lost. Any other
			// exception cancels data collection.
			myScheduler.getDisposition().connectionLost();
		}
		catch (ConnectIOException cioe)
		{
			myScheduler.getDisposition().connectionLost();
		}
		catch (Exception ex)
		{
			pln(this + " CompFTPRequest, produceAndDeliverData error - will delete " + ex);
			ex.printStackTrace();
			myScheduler.cancelDataCollection();
		}
	}
	
	/**
	 * The error code is sent with zero points and null arrays in place of data.
	 */
	public void deliverError(int error)
	{
		try
		{
			callback.plotReceive(new Date(), null, error, 0, null, null, null);
		}
		catch (ConnectException  ce)
		{
			myScheduler.getDisposition().connectionLost();
		}
		catch (ConnectIOException cioe)
		{
			myScheduler.getDisposition().connectionLost();
		}
		catch (Exception ex)
		{
			pln(this + " CompFTPRequest, deliverError error - will delete " + ex);
			myScheduler.cancelDataCollection();
		}
	
	}
		
	/**
	 * This sets up a demo that averages two devices, lets the user edit the item in a dialog, runs
	 * a job on a 1500 delta-time event until it completes, and then exits.
	 */
	public static void main (String [] args)
	{
		
		DeltaTimeEvent event = new DeltaTimeEvent(1500L); 
		CompFTPRequest so = new CompFTPRequest("TempAverage = histogramm(0, diff(0.5*(M:OUTTMP+M:OUTTM2)), -10, 10, 200);F;Derivative of average temperature", new FTPScope(50.0));
		AcceleratorSource data = new AcceleratorSource();
		SnapPlotDisposition plotDisposition = new SnapPlotDisposition();
		
		CompSnapFTPDialog      snapDialog = new CompSnapFTPDialog();
		snapDialog.setFTP(so);
		if (JOptionPane.showConfirmDialog(null, snapDialog, "Trace properties", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
		{
			
			snapDialog.fillFTP(so);
		}
		

		try
		{
			DaqUser user = new DaqUser("DaeTest", "daqhost.example");
			DaqJobControl jobControl = new DaqJobControl(null, null, null, true);
			DaqJob        job        = new DaqJob(data, plotDisposition, so, event, user, jobControl);

			job.start();
			job.waitForCompletion();
		}
		catch (AcnetException ex)
		{
			System.out.println("CorrelatorDisposition main: Starting the job: " + ex);
		}
		catch (RemoteException re)
		{
			System.out.println("CorrelatorDisposition main: Starting the job: " + re);
		}
		
		System.exit(0);
	}
	 /**
	  * callback holds a PlotEstablishCallback wrapper, which is the object produceAndDeliverData
	  * and deliverError call, while noRMICallback keeps the raw callback. A null argument clears
	  * both, which lets jobBegin choose a fallback.
	  */
	 public void setUserCallback (PlotCallback callback) 
	{
		if (callback == null)
		{
			this.callback = null;
			noRMICallback = null;
		}
		else
		{
			this.callback = new PlotEstablishCallback(this, callback);
			noRMICallback = callback;
		}
	}
}
