/*
 * Lets one named computed item act in two roles, chosen in jobBegin by whether the job's source is
 * a UserSettingSource. In a setting job, getMyItem evaluates one expression per target device
 * against the value held in valToSet ("this") and sends those settings through an
 * AcceleratorDevicesItem. In any other job it requests readings of the inherited names, collects
 * each reply in setting(...) into svalues, and after one reply per name it evaluates the set
 * expression and delivers the result as a single WhatDaq through the receiver stored by whatDaqs.
 * Both paths resolve variables through CompSetDeviceContext, and the item persists as a
 * ';'-separated string read by fromNewDBString and written by toNewDBString.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.ModelDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.GenericRMITransferValueScalable;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.expressions.Context;
import gov.velvetro.controls.tools.expressions.DefaultContext;
import gov.velvetro.controls.tools.expressions.ObjectExpression;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class CompSetDeviceItem 
	extends CompDeviceItem 
	implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * One flag shared by every instance; debug() and the other logging calls print only while it
     * is true.
     */
    private static boolean classBugs = false;
    
    public static boolean isClassBugs() {
        return classBugs;
    }

    public static void setClassBugs(boolean bugs) {
        CompSetDeviceItem.classBugs = bugs;
    }
	
	
	/**
	 * valToSet is what expressions read as "this", delta is what they read as "delta", and setVal
	 * keeps the previous set-expression result so setting(...) can tell whether the result
	 * changed.
	 */
	double valToSet = 1, delta = 0, setVal = 0;
	boolean settingJob = false;
	/**
	 * Counts setting(...) calls since the last evaluation and goes back to 0 each time it reaches
	 * names.length.
	 */
	int settingCounter = 0;
	
	/**
	 * Transient, so after deserialization it is null and gets rebuilt on first use from
	 * setExprString or from the inherited expression.
	 */
	transient ObjectExpression setExpr = null; 
	String setExprString = null;
	
	/**
	 * Parallel arrays: devNames[i] is the target device for expression devExprStrings[i], which
	 * compiles into devExpr[i].
	 */
	String[] devNames = null, devExprStrings = null;	
	transient ObjectExpression[] devExpr = null;

	public String[] getDevNames() {
	    return devNames;
	}

	public String[] getDevExpr() {
	    return devExprStrings;
	}

	/**
	 * Strips the 18-character "CompSetDeviceItem:" prefix that toDBString adds, so prefixed and
	 * bare strings both parse.
	 */
	public CompSetDeviceItem( String data ) {
		super();
		if ( data.startsWith( "CompSetDeviceItem:" ) )
			data = data.substring(18);
		fromNewDBString( data );
		buildDependancy();
	}
	
	public CompSetDeviceItem( String name, String setExpr, String[] s ) {
		super( name );
		setSetExpr( setExpr );
		processSetItems( s );
		buildDependancy();
	}
	
	public CompSetDeviceItem( String name, String[] s ) {
		super( name );
		// No set-expression string is given, so the inherited compiled expression e serves as the
		// set expression and setExprString stays null.
		setExpr = e;
		processSetItems( s );
		
		buildDependancy();
	}
	
	/**
	 * Copies by round-tripping through the string form, so the copy builds its own arrays and
	 * compiled expressions.
	 */
	public CompSetDeviceItem( CompSetDeviceItem i ) {
		super();
		fromNewDBString( i.toNewDBString() );
		buildDependancy();
		debug( toNewDBString() );
	}
	
	/**
	 * Each entry splits at '=' or ';', so "Z:JTEST1=2*this" gives name "Z:JTEST1" and expression
	 * "2*this"; extra tokens are ignored, and an entry with only one token makes the second
	 * nextToken throw NoSuchElementException.
	 */
	void processSetItems( String[] s ) {
		
		devNames = new String[ s.length ];
		devExprStrings  = new String[ s.length ];
		
		for ( int i = 0; i < s.length; i++ ) {
			StringTokenizer st = new StringTokenizer( s[i], "=;" );
			devNames[i] = st.nextToken();
			devExprStrings[i] = st.nextToken();
		}
		
		// validateDevExpr compiles only while devExpr is null, so expressions that were already
		// compiled are kept.
		validateDevExpr();
	}
	
	void processSetItems( String[] n, String[] s ) {
		devNames = n;
		devExprStrings = s;
		validateDevExpr();
	}
	
	transient DaqJob myJob = null;
	/**
	 * Clears the cached item so getMyItem builds one for this job, and keeps the job so
	 * processSettings can reach its user.
	 */
	public void jobBegin( DaqJob job ) {
		super.jobBegin( job );
		item = null;
		myJob = job;

		if ( job.getSource() instanceof UserSettingSource )
			settingJob = true;
	}
	
	/**
	 * Returns false when either array is null or empty, and otherwise compiles at most once; the
	 * loop runs over devNames.length, so devExprStrings must be at least that long.
	 */
	protected boolean validateDevExpr() {
		
		if ( devNames == null || devNames.length == 0 || devExprStrings == null || devExprStrings.length == 0 )
			return false;
		
		debug( "CompSetDI:validateDevExpr mark 1" );
		if ( devExpr != null )
			return true;
		debug( "CompSetDI:validateDevExpr mark 2" );
		
		devExpr = new ObjectExpression[ devNames.length ];
		debug( "CompSetDI:validateDevExpr mark 3" );
		for ( int i = 0; i < devNames.length; i++ ) 
			devExpr[i] = new ObjectExpression( devExprStrings[i] );
		
		debug( "CompSetDI:validateDevExpr mark 4" );
		return true;
	}
	
	/**
	 * On the first call this only builds the item, and getMyItem computes the values then. Later
	 * calls recompute every expression with the current valToSet and set it on the first device
	 * whose name matches, ignoring case. In both cases the item's requests are handed to the job's
	 * user.
	 */
	public void processSettings() {
		if ( settingJob == false || validateDevExpr() == false )
			return;
				
				if ( smyContext == null )
					smyContext = new CompSetDeviceContext();
				
				if ( item == null )
					item = getMyItem();
				else {
					Vector items = ( (AcceleratorDevicesItem) item ).getDevices();
					for ( int i = 0; i < devNames.length; i++ ) {
						double val = devExpr[i].compute( smyContext );
						if ( classBugs )
							pln( "CompSetDI: processSettings set " + devNames[i] + " to " + val );
						for ( int j = 0; j < items.size(); j++ ) 
							if ( ((AcceleratorDevice) items.get( j )).getName().equalsIgnoreCase( devNames[i] ) )  
								try {
									( (AcceleratorDevice) items.get( j) ).setting( new SettingHolder( new Double( val ) ) );
									// The break sits inside the try, so after an AcnetException
									// the search goes on to any later device with the same name.
									break;
								} catch ( AcnetException ae ) {
									pln( "CompSetDI: processSettings ae" + ae );									
								}
					}
				}
				
				if ( classBugs == true )
					pln( "CompSetDI:  processSettings call of user.ps" );
				
				
				if ( myJob != null )
					try {					
						myJob.getUser().processSettings( myJob, item.whatDaqs( 0, null, null ) );
					} catch (AcnetException ae) {
						pln( "CompSetDI: processSettings ae" + ae );
					} catch ( RemoteException re ) {
						pln( "CompSetDI: processSettings re" + re );
					}
				
	}
	
	protected void debug( String s ) {
		if ( classBugs )
			pln( s );
	}
	
	/**
	 * In a setting job, each call builds a fresh AcceleratorDevicesItem with one device per name,
	 * carrying its computed value; it returns null if validation fails or no device was added. In
	 * other jobs it builds a DeviceNameArrayItem from the inherited names once and keeps it.
	 */
	public DaqDataItem getMyItem() {		
		debug( "CompSetDI: getMyItem" );
		if ( settingJob == true ) {
			
			debug( "ComSetDI: getMyItem before validateDevExpr" );
			
			if ( validateDevExpr() == false )
				return null;
			
			
			debug( "ComSetDI: getMyItem after validateDevExpr" );
			
			item = new AcceleratorDevicesItem();

			
			debug( "ComSetDI: getMyItem after new ADI" );
			
			if ( smyContext == null )
				smyContext = new CompSetDeviceContext();

			
			debug( "ComSetDI: getMyItem after new context" );
			for ( int i = 0; i < devNames.length; i++ ) {
				// For example, with valToSet 5 the expression "2*this" computes 10, which becomes
				// that device's setting.
				double val = devExpr[i].compute( smyContext );
				if ( classBugs == true )
					pln( "CompSetDI: getMyItem set " + devNames[i] + " to " + val );
				AcceleratorDevice ci0 = new AcceleratorDevice( devNames[i], 13, 
				        0, 0,
						new SettingHolder( new Double( val ) ) );
				
				( (AcceleratorDevicesItem) item ).addDevice( ci0 );
			}
			
			debug( "ComSetDI: getMyItem after for loop" );
			
			if ( ( (AcceleratorDevicesItem) item ).accelDev.size() == 0 ) {
				return null;
			}

		} else {
			debug( "ComSetDI: not setting job, names=" + ( names == null ? "null!" : "" + names.length ) );
			if ( item == null ) {
				if ( names != null && names.length > 0 ) {
					for ( int i = 0; i < names.length; i++ )
						debug( "ComSetDI: getMyItem before creating item, device:" + names[i] );
					item = new DeviceNameArrayItem( names, true, true, false, false, false, true );
				}
			}
		}
		
		return item;
	}
	
	/**
	 * swd is built once and then reused for every delivered result; svalues keeps the latest
	 * reading per trimmed, upper-cased device name, with NaN when the reply's rc was not 0.
	 */
	transient WhatDaq swd = null;
	transient HashMap<String,Double> svalues = new HashMap<>();
	transient Context smyContext = new CompSetDeviceContext(); 
			
	/**
	 * Looks up names in this order: "this", then "delta", then the context's own variables by
	 * exact name, then svalues by trimmed upper-cased name. Anything not found, and any exception
	 * during the lookup, gives NaN.
	 */
	class CompSetDeviceContext extends DefaultContext {
		
		public CompSetDeviceContext() {
			super();
		}

		public double getValue(final String varName) {
			double ret = Double.NaN;
			try {
				String name = varName;
				if ( name.equalsIgnoreCase( "this" ) ) {
					ret = valToSet;
					return ret;
				}
				if ( name.equalsIgnoreCase( "delta" ) ) {
					ret = delta;
					return ret;
				}
				if ( variables.containsKey( varName )) {
					ret = ( (Double) variables.get(varName ) ).doubleValue();
					return ret;
				}
				if ( svalues != null && svalues.containsKey( name.trim().toUpperCase() ) ) {
					ret = svalues.get( name.trim().toUpperCase() ).doubleValue();
					return ret;					
				}				
				
			}
			catch (Exception e) {
			}

			return ret;
		}
	}
	
	/**
	 * Callback for each device reply on the reading path. It counts calls, not distinct names, so
	 * a device that replies twice in one round counts twice. With three names the set expression
	 * is evaluated on the 3rd, 6th and later multiples of three calls.
	 */
	public void setting(WhatDaq vWhat, int booked, int index, int rc, Date acnetTime, CollectionContext collectionContext, double setting, java.lang.Exception e) {
		if ( classBugs == true )
			pln( "CompSetDI: begin, GenericDAE:setting element " + index );
		
		String name = vWhat.getDeviceName().trim().toUpperCase();
		if ( svalues == null )
			svalues = new HashMap<>();
		if ( rc == 0 )
			svalues.put( name, new Double( setting ) );
		else 
			svalues.put( name, new Double( Double.NaN ) );
		
		settingCounter++;
		
		debug( "names = " + ( names == null ? "null" : "" + names.length ) );
		if ( settingCounter != names.length )
			return;
		
		
		settingCounter = 0;
		
		// Falls back to the inherited expression when no set-expression string exists, compiling e
		// from expr if needed.
		if ( setExpr == null ) {
			if ( setExprString == null ) {
				if ( this.e == null )
					this.e = new ObjectExpression( expr );
				setExpr = this.e;
			}
			else
				setExpr = new ObjectExpression( setExprString );				
		}
		if ( smyContext == null )
			smyContext = new CompSetDeviceContext();
		
		
		double delta0 = setVal;
		setVal = setExpr.compute( smyContext );
		// A NaN result never equals the previous value, so a NaN result always counts as changed.
		boolean changed = ( setVal != delta0 );
		
		if ( Double.isNaN( setVal ) )
			rc = 100;
			
		GenericRMITransferValueScalable scaledData = makeCompScaling();
			
		// The rc from the first delivery goes into the constructor; later rounds pass their own rc
		// to receiveData.
		if ( swd == null ) {
			swd = new WhatDaq( -1, 13, getName(),
					-1, -1, rc, 8, 0, 8, 0, 8, new byte[20], -1, 0, myOwnId, 
					hisReceiveData, hisScheduler,
					scaledData );
			swd.genericIndex = genericIndex;
			swd.setGenericId( -1 );
		}
		
		try {
			// Converts the result back through the comp scaling before delivery; an AcnetException
			// here drops this round's result without logging.
			hisReceiveData.receiveData( swd, myOwnId, rc, 0, 
					scaledData.unscaleRaw( new Double( setVal ), 8 ), acnetTime, makeMyCollectionContext( collectionContext ), changed );
		} catch (AcnetException ae) {
		}
		if ( classBugs == true ) 
			pln( "CompSetDI: GenericDAE:setting result - " + setVal + " changed - " + changed + " element " + index );
	}
	
	/**
	 * Returns the set expression's variable names and compiles the expression lazily, with the
	 * same fallback as setting(...). It returns an empty array when both setExprString and expr
	 * are null or empty.
	 */
	public Object[] getSetUsedScalars() {
		
		if ( ( setExprString == null || setExprString.length() == 0 ) 
		   &&( expr == null || expr.length() == 0 ) )
			return new Object[0];
		
			if ( setExpr == null ) {
				
				if ( setExprString == null ) {
					if ( e == null ) 
						e =  new ObjectExpression( expr );
					setExpr = e;
				}
				else
					setExpr = new ObjectExpression( setExprString );
			}
			if ( setExpr != null )
				return setExpr.getVars();
		
		return new Object[0];
	}
	
	public void settingComplete(WhatDaq vWhat, int booked, int error, int rc, Date acnetTime, CollectionContext collectionContext) {
		debug( "CompSetDI: settingComplete for " + vWhat.getDeviceName() + " error " + rc );
		
		debug( "Scheduler is " + hisScheduler.getClass().getName() );
	}

	public String getSetExpr() {
		return setExprString;
	}

	/**
	 * A null or blank string clears the compiled expression, so evaluation later falls back to the
	 * inherited expression or to a fresh compile of setExprString.
	 */
	public void setSetExpr( String setExpr ) {
		setExprString = setExpr;
		if ( setExprString == null || setExprString.trim().length() == 0 )
			this.setExpr = null;
		else
			this.setExpr = new ObjectExpression( setExprString );
	}

	/**
	 * While no separate set-expression string exists, the set expression follows the inherited
	 * one.
	 */
	public void setExpr( String expr ) {
		super.setExpr( expr );
		if ( setExprString == null )
			setExpr = e;
	}
	
	public String toDBString( String exprString ) {
		return "CompSetDeviceItem:" + toNewDBString();
	}
	
	/**
	 * Appends the set expression, or a single space when there is none, and then "name=expr" pairs
	 * joined by ';' with no trailing separator. For example, two pairs and no set expression give
	 * "<parent>; ;A=1*this;B=2*this".
	 */
	public String toNewDBString() {
		String rc = super.toNewDBString() + ";" 
		        + ( setExprString != null && setExprString.length() != 0 ? setExprString : " " ) + ";";

		for ( int i = 0; i < devNames.length; i++ )
			rc += devNames[i] + "=" + devExprStrings[i] + ( i != devNames.length - 1 ? ";" : "" );

		return rc;
	}
	
	/**
	 * Only a Double changes valToSet; any other object is ignored.
	 */
	public void setting(Object sh) {
		if ( sh instanceof Double )
			valToSet = ( (Double) sh ).doubleValue();
	}
	
	public void setting( double val ) {
		valToSet = val;
	}

	public double getSetting() { return valToSet; }
	
	/**
	 * data is unused; name goes to the String constructor, which parses it as a full stored
	 * string.
	 */
	public static CompDeviceItem getDevice( String name, String data ) {
	    return new CompSetDeviceItem( name );
	}

	/**
	 * Expects name=expr;units;comment;setExpr followed by dev=expr pairs. "X=A+B;mm;c;
	 * ;A=1*this;B=2*this" gives 9 tokens. The blank fifth token sets no set expression, and the 4
	 * tokens left make 2 pairs. An odd token left over is ignored.
	 */
	public void fromNewDBString( String name ) {
		
		// pad an empty field so the tokenizer still returns it
		int i = name.indexOf( ";;" );
		// Only the first ";;" gets padded.
		if ( i != -1 ) {
			name = name.substring( 0, i+1 ) + " " + name.substring( i+1 );
			debug( "Modified: " + name );
		}
		
		StringTokenizer st = new StringTokenizer( name, "=;" );
		
		int numberOfTokens = st.countTokens();
		if ( numberOfTokens >  0 )
			setName( st.nextToken() );
		if ( numberOfTokens > 1 )
			setExpr( st.nextToken() );
		if ( numberOfTokens > 2 ) 
			setUnits( st.nextToken() );
		if ( numberOfTokens > 3 ) 
			setComment( st.nextToken() );
		if ( numberOfTokens > 4 ) {
			String se = st.nextToken();
			if ( se.trim().length() == 0 )
				this.setSetExpr( null );
			else
				this.setSetExpr( se );
		}
		
		numberOfTokens = Math.max( 0, numberOfTokens - 5 );
		devNames = new String[ numberOfTokens / 2 ];
		devExprStrings = new String[ numberOfTokens / 2 ];
		
		for ( i = 0; i < numberOfTokens/2; i++ ) {
			devNames[i] = st.nextToken();
			devExprStrings[i] = st.nextToken();
		}
		buildDependancy();
		validateDevExpr();
	}
	
	/**
	 * Stores the receiver and id first, because setting(...) uses them to deliver results. A
	 * setting job passes r straight to the item. Any other job passes this as the receiver, so
	 * device replies come back through this item's callbacks.
	 */
	public java.util.Vector<Serializable> whatDaqs( int booked, ReceiveData r, DataSchedulerInterface s ) {
		DaqDataItem item = getMyItem();

		debug( "CompDI: Item is ready - " + item );
		hisReceiveData = r;
		myOwnId = booked;
		if ( item != null ) {
		    if ( settingJob == true ) {
                myWhatDaqs = item.whatDaqs( booked, r, s );
            } else {
			    myWhatDaqs = item.whatDaqs( booked, this, s );
    			debug( "CompDI: whatDaqs returned " + myWhatDaqs );
    			
    			// Under a DefaultDataEvent scheduler, each per-device request gets the event from
    			// getMyDataEvent.
    			if ( hisScheduler != null && hisScheduler.getEvent() instanceof DefaultDataEvent ) {
    				debug( "CompDI: making event adjustment" );
    				DataEvent event = getMyDataEvent();
    				for ( int i = 0; i < myWhatDaqs.size(); i++ ) {
    					WhatDaq wd = (WhatDaq) myWhatDaqs.get( i );
    					wd.when = event;	
    				}				
    			}
            }
			
		} else
			myWhatDaqs = new java.util.Vector<Serializable>();
		
		debug( "CompDI: return " + myWhatDaqs );
		return myWhatDaqs;
	}
	
    /**
     * Demo: args[0] names the item, three devices get 1, 2 and 3 times "this", and a setting job
     * runs once immediately. Without arguments it exits at once.
     */
    public static void main(String[] args) {

        if ( args.length == 0 )
            System.exit( 0 );

        CompSetDeviceItem sdi = new CompSetDeviceItem( args[0], 
                new String[] { "Z:ACLTST=1*this", "Z:JTEST1=2*this", "Z:JTEST2=3*this" } );

        CompSetDeviceItem.setClassBugs( true );
        ModelDisposition.setClassBugs( true );
        UserSettingSource.setClassBugs( true );
        try {
            DaqUser user = new DaqUser( "DaeTest", "daq-host.example" );
            OnceImmediateEvent event = new OnceImmediateEvent();
            ModelDisposition model = new ModelDisposition( "Mirror" );
            UserSettingSource source = new UserSettingSource();

            DaqJobControl control = new DaqJobControl( null, null, null, true );

            DaqJob job = new DaqJob( source, model, sdi, event, user, control );

            job.start();
            job.waitForCompletion();
            sdi.pln( "Job completed - 1" );
        } catch ( AcnetException ae ) {
            sdi.pln( "Starting the job: " + ae );
        } catch ( RemoteException re ) {
            sdi.pln( "Starting the job: " + re );
        }
        sdi.pln( "We have to finish now" );
        System.exit(0);
    }
	
}
