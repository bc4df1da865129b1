/*
 * Defines a computed data item whose value is an arithmetic expression over other accelerator
 * devices, stored as "Name=Expression;Units;Comment". The expression's unresolved variables become
 * the names array, and getMyItem turns those names into an AcceleratorDevicesItem. whatDaqs then
 * requests that item's data with this object as the receiver. Each returned value passes through
 * receiveData into readingOrSetting, which stores it under a device key. After one notification
 * per variable, readingOrSetting evaluates the expression and forwards the result as an 8-byte
 * double or 4-byte float to the receiver given to whatDaqs. schedulerBegin supplies the scheduler
 * and disposition that whatDaqs and receiveData rely on.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.GenericDAE;
import gov.velvetro.controls.daq.callback.GenericRMITransferValue;
import gov.velvetro.controls.daq.callback.GenericRMITransferValueDouble;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.SDAContext;
import gov.velvetro.controls.daq.context.SavedDataContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.scaling.GenericRMITransferValueScalable;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.schedulers.SchedulerState;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.converter.ToFromBytes;
import gov.velvetro.controls.tools.expressions.Context;
import gov.velvetro.controls.tools.expressions.DefaultContext;
import gov.velvetro.controls.tools.expressions.ObjectExpression;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class CompDeviceItem extends DaqDataItem
implements
Serializable,
ReceiveData,
SchedulerState, GenericDAE
{

	private static final long serialVersionUID = 1L;
	/**
	 * When true, parsing and device resolution print debug text to standard output; the flag is
	 * static and so applies to every instance.
	 */
	private static boolean  classBugs=false;
	
                       
	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean classBugs) {
		CompDeviceItem.classBugs = classBugs;
	}

	
	public static String reportStatistics() { return ""; }
	
	/**
	 * Passed as the second argument when the result WhatDaq is built in readingOrSetting; since
	 * that WhatDaq is built once, setPI only takes effect before the first evaluation.
	 */
	private int    myPI = 12;
	/**
	 * Selects 4-byte float results and FloatCompScaling instead of 8-byte doubles; it must be set
	 * before the first evaluation, because both the scaling and the result WhatDaq are built once
	 * and kept.
	 */
	protected boolean floatFlag = false;
	
	
	public boolean isFloat() {
		return floatFlag;
	}

	public void setFloat(boolean floatFlag) {
		this.floatFlag = floatFlag;
	}
	
	/**
	 * Latest value of each variable, keyed by its trimmed upper-case name; being transient, it is
	 * null after deserialization until readingOrSetting recreates it, and buildDependancy does
	 * nothing while it is null.
	 */
	transient HashMap<String,Double> values = new HashMap<String,Double>();
	
	
	public void setPI(int myPI) {
		this.myPI = myPI;
	}


	public int getCompDeviceID()
	{
		return 0;
	}

								
	public CompDeviceItem(String name, String comment, String units, String expr)
	{
		super(4);
		setName(name);
		setComment(comment);
		setUnits(units);
		setExpr(expr);
		// Must follow setExpr, because the variable list is read from the parsed expression.
		buildDependancy();
		
	}
	
	public CompDeviceItem()
	{
		super();
		
	}
	
	public CompDeviceItem(String newComp)
	{
		super(4);
		fromNewDBString(newComp);
	}
	
	/**
	 * The first token ends at '='; then the delimiter switches to ';' only, so the next token
	 * still begins with '=', and substring(1) drops it. For "X=A:B+1;V;gain" this sets name "X",
	 * expression "A:B+1", units "V" and comment "gain"; units and comment are optional, but an
	 * expression must follow the name or nextToken throws.
	 */
	public void fromNewDBString(String newComp)
	{
		StringTokenizer st =
			new StringTokenizer(newComp, "=;");
		// An empty or delimiter-only string leaves every field unchanged and builds no variable
		// list.
		if(st.hasMoreTokens())
		{
			String n;
			String e;

			setName(n=st.nextToken());
			if(classBugs) System.out.println(n);
			setExpr(e= st.nextToken(";").substring(1));
			if(classBugs) System.out.println(e);
			
			if(st.hasMoreTokens()) setUnits(st.nextToken(";"));
			if(st.hasMoreTokens()) setComment(st.nextToken(";"));
			buildDependancy();
		}
	}
	
	/** generate CompDeviceItem from a database string */
	
	public static CompDeviceItem getDevice(String newComp, String dbSeparator)
	{
	  // Strips the type prefix that toDBString writes, so its output can be fed back here.
	  if(newComp.startsWith("CompDeviceItem;")) 
	  
		  newComp = newComp.substring("CompDeviceItem;".length());
	  
	  if(newComp.startsWith("CompSetDeviceItem;")) 
	  
		  newComp = newComp.substring("CompSetDeviceItem;".length());
	  
	  return new CompDeviceItem(newComp);
	}
	
	public static CompDeviceItem getDeviceOld(String newComp, String dbSeparator)
	{
	    StringTokenizer st =
			new StringTokenizer(newComp, dbSeparator);
		int n=st.countTokens();
		String what = st.nextToken();
		// Needs at least five tokens: the type tag, then name, units, expression and comment in
		// the order toDBStringOld writes them; otherwise null is returned.
		if((!what.equals("CompDevice") && !what.equals("CompDeviceItem")) || n<=4) {
			return null;
		}
		String nn = st.nextToken();
		String un = st.nextToken();
		String ex = st.nextToken();
		String cm = st.nextToken();
		// The constructor takes the comment before units and expression, hence the reordering.
		return new CompDeviceItem(nn, cm, un, ex);
	}
	
	public String toDBStringOld(String dbSeparator)
	{
		return "CompDeviceItem"+dbSeparator+
		   getName()+dbSeparator+
		   getUnits()+dbSeparator+
		   getExpr()+dbSeparator+
		   getComment();
	}
	
	
	public String toDBString(String dbSeparator)
	{
		return "CompDeviceItem"+";"+toNewDBString();
	}
	
	public String toNewDBString()
	{
		return  getName()+"="+
					getExpr()+";"+
				getUnits()+";"+
				getComment();
	}
	
	/**
	 * Collects the expression's variables that the context cannot resolve (getValue gives NaN) as
	 * trimmed upper-case keys with a placeholder 0.0, then copies the distinct keys into names. "
	 * a:b" and "A:B" collapse into one entry. The order of names follows HashMap iteration, not
	 * the expression, and variables the context already resolves are never requested.
	 */
	public void buildDependancy() {
		if(values==null) return;
		values.clear();
		Object[] usedScalars = getUsedScalars();
		String s;
		for(int i=0; usedScalars!=null && i<usedScalars.length; i++) {
			s = ((String)(usedScalars[i])).trim().toUpperCase();
			if(Double.isNaN(myContext.getValue(s))) values.put(s, new Double(0.0));
		}
		int i=0;
		if(values!=null) {
			names = new String[values.size()];
			if(classBugs)System.out.println("CompDI: number of variables: "+names.length);
			Iterator it = values.keySet().iterator();
			while(it!=null && it.hasNext()) {
				names[i]=it.next().toString();
				i++;
			}
			
		}
	}
	
	/** <p>Method to return name for the item.</p>
	 * <p>The getName() method simply returns a text string identifying the
	 * item. The name should be "unique" to distinguish it.</p>
	 * 
	 * @return name to identify the data item
	 */
	public String getName() {
		return name;
	}
	
	
	int readingCounter = 0;
	int debugCounter   = 0;
	int error= 0;
	double val= Double.NaN;
	String[] names = null;
	transient Context myContext = createContext();
	
	/**
	 * Resolves a variable from the context's own variables first, then by trimmed upper-case name
	 * from the map handed to setValues; an unknown name or any exception yields NaN.
	 */
	protected class CompDeviceContext extends DefaultContext {

			protected Map<String,Double> contextValues = null;
			
			public void setValues( Map<String,Double> contextValues) {
				this.contextValues = contextValues;
			}

			public double getValue(final String name) {
				try {
					if (variables.containsKey(name)) {
						return ((Double)variables.get(name)).doubleValue();
					}
					if(contextValues!=null && contextValues.containsKey(name.trim().toUpperCase())) 
						return contextValues.get(name.trim().toUpperCase()).doubleValue();
					return Double.NaN;
				} catch (final Exception ex) {
					return Double.NaN;
				}
			}
			
			
	};

	
	/**
	 * All start null and are transient; whatDaqs sets the receiver and schedulerBegin sets the
	 * disposition and scheduler, so a deserialized item needs both calls again before results can
	 * be forwarded.
	 */
	transient ReceiveData hisReceiveData    = null;
	transient DataSource hisDisposition 	= null;
	transient DataScheduler hisScheduler 	= null;
	// CAUTION
	// These 2 fields are NOT serializable
	
	transient DaqDataItem item = null;
	transient DataEvent myDataEvent = null;
	
	/**
	 * Event used for this item's requests: a DeltaTimeEvent of 1000, created on first use and
	 * reused afterwards.
	 */
	public DataEvent getMyDataEvent() { 
		
		if(myDataEvent==null) myDataEvent = new DeltaTimeEvent(1000);
		return myDataEvent;
	}
	
	/**
	 * Builds and caches one device item for all names, choosing a property from each name's second
	 * character: '_' gives property 13, ':' or ';' gives 12, and '\' gives 4. A name of any other
	 * form counts as an error and leaves the item null, so the build is tried again on the next
	 * call.
	 */
	public DaqDataItem getMyItem() {
		
		int countAK;
		int countErrors;
		int countPlain;
		
		if(item == null) {
		 if(names!=null && names.length>0) {
			AcceleratorDevicesItem     adi= 	null;
			
			countErrors = 0;
			countAK = 0; // names with an array element
			countPlain = 0;
			for(int i=0; i<names.length; i++) {
				// This first pass only checks that every name has a recognised second character;
				// nothing is built unless all of them do.
				switch(names[i].charAt(1)){
				case ':':
				case ';':
					if(names[i].indexOf('>')!=-1) { ++countAK; break;}
					++countPlain; break;
				case '_':
					if(names[i].indexOf('>')!=-1) { ++countAK; break;}
					++countPlain; break;
				case '\\':
					if(names[i].indexOf('>')!=-1) { ++countAK; break;}
					++countPlain; break;
				default:
					++countErrors;
					break;
				}
			}
			if(countErrors==0) {
				adi = new AcceleratorDevicesItem();
				for(int i=0; i<names.length; i++) {
					switch(names[i].charAt(1)){
					case '_':
						AcceleratorDevice device = null;
						device = new AcceleratorDevice(names[i], 13, 0, 0);
						adi.addDevice(device);
						break;
					case ':':
					case ';':
						device = null;
						String qwe;
						// A '>' marks an array element: "A:B>3" requests device "A:B", property
						// 12, element 3. The text after '>' must be an integer, or parseInt throws
						// NumberFormatException.
						if(names[i].indexOf('>')!=-1) {
							qwe = names[i].substring(0, names[i].indexOf('>'));
							int elem = Integer.parseInt(names[i].substring(names[i].indexOf('>')+1));
							device = new AcceleratorDevice(qwe, 12, elem);
						} else {
							device = new AcceleratorDevice(names[i], 12, 0, 0);
						}
						adi.addDevice(device);
						break;
					case '\\':
						device = null;
						// Backslash names are requested in colon form: "A\B" becomes "A:B" with
						// property 4.
						String w= names[i].replace('\\',':');
						device = new AcceleratorDevice(w, 4, 0, 0);
						adi.addDevice(device);
						break;
					default:
						break;
					}
				}
			} else {
				debug("error in DataCollection countErrors:"+countErrors);
				if(classBugs) for(int i=0; i<names.length; i++) pln(names[i]);
			}
			// If any request did not resolve to a device name and index, the whole item is
			// discarded; item stays null and the build is retried on the next call.
			if(countErrors==0) {
				Vector checkYou = adi.whatDaqs(0, null, null);
				for(int i=0; i<checkYou.size(); i++) {
					WhatDaq cur = ((WhatDaq)(checkYou.get(i)));
					if(cur.getDeviceName()==null || cur.getDeviceIndex()==-1) {
						adi=null;
						break;
					}
				}
				item = adi;
			}
		 }
		}
		
		return item;
	}
	
	
	protected void pln(String s) {
		System.out.println(s);
	}
	
	protected void debug(String s) { if(classBugs) pln(s); }
	
	protected transient Vector<Serializable> myWhatDaqs		= null;
	
	/**
	 * Asks the device item for its requests with this object as receiver, so every value comes
	 * back through receiveData, and keeps the caller's receiver and id for forwarding results.
	 * When a scheduler is already known and its event is a DefaultDataEvent, each request's event
	 * is replaced by getMyDataEvent. When no device item can be built, an empty vector is
	 * returned.
	 */
	public Vector<Serializable> whatDaqs(int        ownId,
			ReceiveData   hisReceiveData,
			DataSchedulerInterface    hisDataScheduler)
	{
		DaqDataItem myItem = getMyItem();

		debug("myItem is "+myItem);
		
		if(myItem==null)
		{
			return new Vector<Serializable>();
		}

		debug("CompDI: Item is ready - "+myItem);
		this.hisReceiveData = hisReceiveData;
		this.myOwnId        = ownId;
		
		if(myItem!=null) {
			myWhatDaqs = myItem.whatDaqs(ownId, this, hisDataScheduler);
			debug("CompDI: whatDaqs returned "+myWhatDaqs);
			if(this.hisScheduler != null && hisScheduler.getEvent() instanceof DefaultDataEvent) {
				debug("CompDI: making event adjustment");
				DataEvent myEvent = getMyDataEvent();
				for(int i=0; i<myWhatDaqs.size(); i++) {
					((WhatDaq)(myWhatDaqs.get(i))).when = myEvent;
				}
			}
		} else {
			myWhatDaqs = new Vector<Serializable>();
		}

		debug("CompDI: return "+myWhatDaqs);
		return myWhatDaqs;
	}
	
	/** this is from ReceiveData interface
	 * 
	 */

	public void receiveData(WhatDaq daq           ,
	                        int    ownId          ,
	                        int    status         ,
	                        int    scaledStatus   ,
	                        byte[] data           ,
	                        Date   timeStamp      ,
	                        CollectionContext who ,
	                        boolean           last) {
		// Passes this object as the GenericDAE listener; its reading, setting and digitalStatus
		// methods each feed readingOrSetting.
		daq.generics(this, status, scaledStatus, data, timeStamp, who);
		// For ids other than the one stored by whatDaqs, the disposition from schedulerBegin is
		// asked to check completion, so schedulerBegin must have run first, as hisDisposition
		// starts null.
		if(ownId!=myOwnId) hisDisposition.completionCheck(ownId);
	}
	
	
	
	/** -------------------------------------------------------- */
	
	public static class CompScaling 
	implements
	GenericRMITransferValueScalable, 
	Serializable 
	{
		
		private static final long serialVersionUID = -6656410343362594088L;
		
		protected String units = "";
		
		public CompScaling(String myUnits) {
			units = myUnits;
		}
		
		public static void pln(String s) { System.out.println(s); }

		/**
		 * Decodes the whole array as one double, matching the 8 bytes that readingOrSetting sends
		 * outside float mode.
		 */
		public Object scale(byte[] data, int dataOffset, int dataLength)
				throws AcnetException 
		{
			double dv = ToFromBytes.bytes2double(data);
			return new Double(dv);
		}
	
		
		public void setDiPi(int di, int pi) {
		
		}
		
		
		public GenericRMITransferValue scaleToGenericRMITransferValue(byte[] data, 
				int dataOffset, 
				int dataLength) throws AcnetException
				{
			return new GenericRMITransferValueDouble( (Double)scale(data, dataOffset,  dataLength)  );
				}

		/** returns the units as the label.
		 */
		public String getLabel() throws AcnetException 
		{
			return units;
		}
	
		/** returns the units as the only label.
		 */
		public String[] getLabels() throws AcnetException {
		
			String rv[] = { units };
			return rv;
		}
	
	
		/** converts a Float or Double value to raw bytes; other values give a zeroed array of the given length.
		 */
		public byte[] unscaleRaw(Object data, int byteLength)
				throws AcnetException {
			
			if(data instanceof Float) return ToFromBytes.double2bytes(((Float)data).doubleValue()); 
			if(data instanceof Double) return ToFromBytes.double2bytes((Double)data); 
			
			return new byte[byteLength];
			
		}
	
		/** returns a 20 byte zeroed out array.
		 */
		public byte[] getPDBDbData() { return new byte[20]; }
		
	
		public boolean equalsPDB(Scalable scaling) { return false; }

		
		

	}
	
	public static class FloatCompScaling extends CompScaling {
		
		

		private static final long serialVersionUID = 6951418992599406975L;

		public FloatCompScaling(String units) {
			super(units);
		}

		/**
		 * Decodes the whole array as a float and widens it to a Double, matching the 4 bytes that
		 * readingOrSetting sends in float mode.
		 */
		public Object scale(byte[] data, int dataOffset, int dataLength)
				throws AcnetException 
		{
			double dv = ToFromBytes.bytes2float(data);
			return new Double(dv);
		}
		
		
		public GenericRMITransferValue scaleToGenericRMITransferValue(byte[] data, 
				int dataOffset, 
				int dataLength) throws AcnetException
				{
			return new GenericRMITransferValueDouble( (Double)scale(data, dataOffset,  dataLength)  );
				}		/** returns the units as the label.
		 */
		public String getLabel() throws AcnetException 
		{
			return units;
		}
	
		/** returns the units as the only label.
		 */
		public String[] getLabels() throws AcnetException {
		
			String rv[] = { units };
			return rv;
		}
	
	
		/** converts a Float or Double value to raw float bytes; other values give a zeroed array of the given length.
		 */
		public byte[] unscaleRaw(Object data, int byteLength)
				throws AcnetException {
			
			if(data instanceof Float) return ToFromBytes.float2bytes(((Float)data).floatValue()); 
			if(data instanceof Double) return ToFromBytes.float2bytes(((Double)data).floatValue()); 
			
			return new byte[byteLength];
			
		}
	
		/** returns a 20 byte zeroed out array.
		 */
		public byte[] getPDBDbData() { return new byte[20]; }
		
	
		public boolean equalsPDB(Scalable scaling) { return false; }

		
		
}
	
	
	
	
	/* --------------------------------------------------------- */
	
	CompScaling myScaling = null;
	/**
	 * Created on the first call and then kept, so the float choice and units in effect at that
	 * moment stay fixed for this item.
	 */
	public GenericRMITransferValueScalable makeCompScaling() {
		if(myScaling==null) {
			if(floatFlag) myScaling = new FloatCompScaling(units);
			else myScaling = new CompScaling(units);
		}
		return myScaling;
	}
	
	public CollectionContext makeMyCollectionContext(CollectionContext who) { return who; }
	
	/**
	 * Builds a text key for a collection context. SDA contexts are keyed by owner, file and
	 * collection index, saved-data contexts by id, owner and file index, and other contexts by id.
	 * The checks run in this order, so the first matching type wins; a null context gives an empty
	 * key.
	 */
	public Object createKey(CollectionContext who) {
		if(who == null) return ""; 
		if(who instanceof SDAContext) 
		{
			return ((SDAContext)who).getFileOwner()+
			" fi="+((SDAContext)who).getFileIndex()+
			" ci="+((SDAContext)who).getCollectionIndex();
		}
		else if(who instanceof SavedDataContext) 
		
			return ""+((SavedDataContext)who).getCollectionContextId()+
			" owner="+((SavedDataContext)who).getFileOwner()+
			" fi="+((SavedDataContext)who).getFileIndex();
		else if(who instanceof CollectionContext) 
		
			return ""+who.getCollectionContextId();
		else throw new RuntimeException("CompDeviceItem: unknown context - don't know how to make a key for map");
	}
	
	transient WhatDaq wd = null;
	transient int  int_error= 0;

	
	public CompDeviceContext createContext() {
		return new CompDeviceContext();
	}
	
	/**
	 * Stores one variable's value under a key rebuilt from the request. Property 13 turns ':' into
	 * '_', property 4 turns ':' into '\', and a non-zero array element appends "[n]". For example,
	 * a property-13 value 2.5 for "A:B" is stored as "A_B" = 2.5. A non-zero err stores NaN
	 * instead and is kept for the next evaluation.
	 */
	public void readingOrSetting(WhatDaq daq,
			int id,
			int status,
			int err,
			Date time,
			CollectionContext who,
			double setting,
			Exception exception) {
		
		debug(""+daq);
		debug("ae "+daq.arrayElement);
		debug(""+daq.getDeviceIndex());
		debug(""+daq.getDeviceName());
		debug(""+setting);
		debug("err "+err);
		
		String key = daq.getDeviceName().trim().toUpperCase();
		if(daq.getPropertyIndex()==13) key=key.replace(':', '_');
		if(daq.getPropertyIndex()==4) key=key.replace(':', '\\');
		if(daq.getArrayElement()!=0) key+="["+daq.getArrayElement()+"]";
		
		Object old = null;
		int oldCounter = 0;
		if(values == null) values = new HashMap<String,Double>();
		
		if(err==0)
		{
			values.put(key, new Double(setting));
		} else {
			values.put(key, new Double(Double.NaN));
			int_error = err;
		}
		
		// evaluate only once every variable of the expression has reported
		readingCounter++;
		// The counter counts notifications, not distinct variables: with two names, two values
		// from the same device also trigger evaluation, and names must already be built.
		if(readingCounter!=names.length) return;
		readingCounter=0;
		HashMap newValues = values;
		// Only the latest non-zero error since the previous evaluation is reported; it is reset to
		// 0 for the next round.
		err = int_error;
		int_error =0;
		
		if(e == null) e = new ObjectExpression(expr);
		if(myContext==null) myContext = createContext();
		
		((CompDeviceContext)myContext).setValues(newValues);
		
		double nval = 1;
		double myval= val;
		
		val = e.compute(myContext);
		
		// Compared with the previous result; if both are NaN, this is still true, since NaN never
		// equals itself.
		boolean changed = val!=myval;
		
		// && binds tighter than ||, so a NaN result is flagged -6351 only when no device error was
		// reported, while an infinite result is flagged even when one was. For example, err=0 with
		// NaN gives -6351, but err=-5 with NaN keeps -5.
		if(err==0 && Double.isNaN(val) || Double.isInfinite(val)) {
			error = -6351;
		} else {
			error = err;
		}

		GenericRMITransferValueScalable myScaling = makeCompScaling();
		
		// Built once from the first error code, the name and myPI, with data length 4 in float
		// mode and 8 otherwise; later evaluations reuse it and pass the current error separately.
		if(wd==null) {
			if(floatFlag) 	wd = new WhatDaq(-1, myPI, getName(), 
				-1, -1, 
				error,
				4, 0,
				4, 4, 0,
				new byte[20],
				-1,
				0,
				myOwnId,
				hisReceiveData,
				hisScheduler,
				myScaling
				);
			else wd = new WhatDaq(-1, myPI, getName(), 
					-1, -1, 
					error,
					8, 0,
					8, 8, 0,
					new byte[20],
					-1,
					0,
					myOwnId,
					hisReceiveData,
					hisScheduler,
					myScaling
					);			
			wd.genericIndex = genericIndex;
			wd.setGenericId(-1);
		}
		
		try {
			// The result is encoded by the scaling and sent to the receiver given to whatDaqs,
			// with changed as the final flag.
			if(floatFlag) hisReceiveData
			.receiveData(wd, myOwnId, error, 0,
					myScaling.unscaleRaw(new Float(val), 4),
					time, makeMyCollectionContext(who), changed);
			else hisReceiveData
				.receiveData(wd, myOwnId, error, 0,
						myScaling.unscaleRaw(new Double(val), 8),
						time, makeMyCollectionContext(who), changed);
		} catch (AcnetException ae1) {
			// If encoding fails, the trace is printed and this round's result is not forwarded.
			ae1.printStackTrace();
		}

		
		debug("CompDI: GenericDAE:reading result - "+val+" changed - "+changed);
		
	}

	
	
	/* ---------------------  GenericAPI listeners  ----------------------- */
	
	
	/** Notification for a scaled reading. */
	public void reading(WhatDaq daq, int id, int err, int errc, 
			Date time, CollectionContext who, double reading, Exception bug18) {
		readingOrSetting(daq, id, err, errc, time, who, reading, bug18);
	}
	
	/** Notification for a scaled setting. */
	public void setting(WhatDaq daq, int id, int err, int errc, 
			Date time, CollectionContext who, double reading, Exception bug18) {
		readingOrSetting(daq, id, err, errc, time, who, reading, bug18);
	}

	/** Notification for an analog alarm; not implemented. */
	public void analogAlarm(WhatDaq daq, int id, int err, int errc, 
			Date time, CollectionContext who, 
			AnalogAlarmScaling aa, 
			Exception dopeNetException) {
		System.out.println("One should implement analogAlarm function to use Analog Alarm ..."); 
	}

	/** Notification for a digital alarm; not implemented. */
	public void digitalAlarm(WhatDaq daq, int id, int err, int errc, 
			Date time, CollectionContext who, 
			DigitalAlarmScaling da, 
			Exception dopeNetException) {
		System.out.println("One should implement digitalAlarm function to use Digital Alarm ..."); 
	}

	/** Notification for a digital status; the raw status is used as the value. */
	public void digitalStatus(WhatDaq daq, int id, int err, int errc, 
			Date time, CollectionContext who, 
			BasicStatus rawa, 
			Exception dopeNetException)  {
		// The raw integer status becomes the variable's value.
		readingOrSetting(daq, id, err, errc, 
				time, who, rawa.getRawInt(), dopeNetException);
	}

	/** Notification that a setting has completed. */
	public void settingComplete (WhatDaq daq, int id, int err, int errcType, Date time, CollectionContext who)
	{ 
		System.out.println("One should implement seetingComplete function to use it ..."); 
	}
	
	/** Notification for a sequence of readings; not implemented. */
	public void readings(WhatDaq daq, int id, int err, int errc, 
			Date time, CollectionContext who, double[] reading, Exception bug18) {
		System.out.println("CompDeviceItem, readings need to be fixed");
	}
	
	
	/** Notification for a sequence of settings; not implemented. */
	public void settings(WhatDaq daq, int id, int err, int errc, 
			Date time, CollectionContext who, double[] reading, Exception bug18) {
		System.out.println("CompDeviceItem, settings need to be fixed");
	}
	
	/* ----------------------- Scheduler listeners ---------------------- */
	
	public void schedulerBegin(DataScheduler hisScheduler)
	{
		// Kept for the completion checks in receiveData and for the event adjustment in whatDaqs.
		hisDisposition 	= hisScheduler.getDisposition();
		this.hisScheduler	= hisScheduler;
	}
	
	public void schedulerCanceling(boolean byCollector, int errorCode)
	{
		
	}
	public void schedulerEnd(int numErrorDev)
	{
		
	}
	
	

	transient int myOwnId       = -1;
	
	String  name = "";
	String  comment = "";
	String  units = "unknown";
	String  expr = "0";
	
	
	transient ObjectExpression e = null;
	
	/**
	 * Lists the expression's variable names, parsing the expression on first use; a null or empty
	 * expression gives no variables.
	 */
	public Object[] getUsedScalars() {
		if(expr==null || expr.length()==0) return new Object[0];
		if(e==null) e = new ObjectExpression(expr);
		if(e == null) return new  Object[0];
		return e.getVars();
	}

	
	
	
	public void setName(String name) {
		this.name = name;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		if(comment==null) this.comment = ""; else this.comment = comment;
	}
	public String getUnits() {
		return units;
	}
	public void setUnits(String units) {
		if(units==null) this.units = ""; else this.units = units;
	}
	public String getExpr() {
		return expr;
	}
	public void setExpr(String expression) {
		if(expression==null) this.expr = "";
		else {
			expr = expression;
			e = new ObjectExpression(this.expr);
		}
		
	}
	public String toString(){
		return name;
	}


	
	/** test: runs one job for the computed device given as the first argument */
	
	public static void main (String[] argv)
	   {

			// Runs one immediate job for the computed device given in the first argument, in float
			// mode, and waits for it; with no argument the program exits at once.
			if (argv.length == 0) {
				System.exit(0);
			}
			CompDeviceItem cdItem = new CompDeviceItem(argv[0]);
			cdItem.setFloat(true);
	        	
			System.out.println(argv[0]);
			
			DaqUser user;
			try {
				user = new DaqUser("DaeTest", "daqnode.example");
				OnceImmediateEvent once = new OnceImmediateEvent();
				MonitorChangeDisposition cd = new MonitorChangeDisposition();
				AcceleratorSource aSource = new AcceleratorSource();
				DaqJobControl control = new DaqJobControl(null, null, null, true);
				DaqJob job = new DaqJob(aSource, cd, cdItem, once, user,  control);
				job.start();			
			    job.waitForCompletion();
			    System.out.println("Job completed");
			} catch (AcnetException ae) {
				System.out.println("Starting the job: "+ae);
			} catch (RemoteException re) {
				System.out.println("Starting the job: "+re);
			}

			System.out.println("We have to finish now");
			System.exit(0);
	       
	   }
	
}
