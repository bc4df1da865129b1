package gov.velvetro.controls.applications.boosterMonitor;

import gov.velvetro.controls.daq.events.ClockEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 *  This Class provides inter-program caching of an average orbit
 *  reference trace used for accelerator rf time spectrum data,
 *  or a value that is cached for an analog device when a specific
 *  clock time is reached.
 * 
 *  <P> The caching of the reference data is performed using a database.
 *  This requires the use of a single calendar date
 *  combined with a period specific date.  It is also required that the double
 *  underscore exist in the cache name. Ex  yyyyMMdd__somelong_prefix_name_for_cache .
 *  The caches are keyed on accelerator device name (ex B:DT1), clock type (ex BmTrig),
 *  title and calendar day ( ex yyyyMMdd)
 *
 *  <P> This class requires certain set methods be called in a given order to set 
 *  parameters for operation. If this is not done correctly, the methods will fail.
 *  The set methods are order dependent. From an application design perspective,
 *  the dev class
 *  user must set parameters before attempting to read or write caches. To write 
 *  the cache - this is the sequence of method calls.
 *  <pre>
 *      DeviceReferenceSet cref=new DeviceReferenceSet();	 <br>
 *      cref.setSnapshotParameters(device device name, clock event name,
 *			long clock_delay, int device_offset, int array_trace_length,
 *			int window_size, int rf_reference_tick);  					<br>
 *						
 *      OR the method for schedule parameters - Always supply clock delay of 0
 *		cref.setAccDeviceParameters(device, clock event name, long clock_delay,
 *					int device_offset, int array_trace_length,int window_size, boolean aFlag);        <br>
 *		// set the data to be written						<br>
 *		cref.setReferenceData(Averages, StdDevs, StdDevOfStdDev);  <br>
 *      // manage the database operations		<br>                                   
 *      cref.createNewReferenceSet(fqname);	<br>				
 *      cref.writeDBReferenceSet(fqname);	<br>				
 *                                          <br>
 *                                          <br>	
 *      if this deviceReferenceSet is reused - change or make new set of Parameters								<br>			
 *      cref.setSnapshotParameters(...); <br>			
 *      cref.setReferenceData(Averages, StdDevs, StdDevOfStdDev)	<br>							
 *      cref.writeDBReferenceSet(fqname);	<br>			
 *              
 *  </pre>
 *
 *  To read a reference set:
 *  <pre>
 *	refc.setSnapshotParameters(device device name, clock event name,
 *			long clock_delay, int device_offset, int array_trace_length,
 *			int window_size, int rf_reference_tick);    <br>
 *	 OR the method for schedule parameters - Always supply clock delay of 0 <br>
 *    refc.setAccDeviceParameters(device,clock name, clock delay,device_offset,array_trace_length,window_size,aFlag);
 *  <br>
 *	boolean rval=refc.readDBReferenceSet(fqname);  <br>
 *	data_Ave=refc.getReferenceAverage();	
 *	data_StdDev=refc.getReferenceStdDev();   <br>
 *  </pre>
 */
class DeviceReferenceSet {

private String deviceName=null;
private String clockName=null;
private int	clockNumber;
private long clockDelay=0;
private int offset=0;
private int length=0;
private int windowSize=0;
private int srate=0;
private String type=null;
private String date;
private String referenceName;
private String keyString;
private boolean snapFlag=true;
private double[] referenceAverage;
private double[] referenceStdDev;
private double[] referenceStdDevOfStdDev;
private static final String xsep="__";

private String rs_pk;
private RefSetDBManager rdb;


/** Constructor inits class internals
 */
public DeviceReferenceSet(){
	date=null;
	referenceName=null;
	keyString=null;
	// Empty arrays rather than null, so the getters are usable before any data is set.
	referenceAverage=new double[0];
	referenceStdDev=new double[0];
	referenceStdDevOfStdDev=new double[0];
	this.rdb=new RefSetDBManager();
	this.rs_pk=null;
}

/**
* Sets the parameters that define this kind of cached reference.
* The parameters define the Device name, clock name, clock delay, 
* device offset, length of array, size of sum window, rf reference tick,
* and the type of reference - snapshot.
* These parameters define and key the reference sets that are read from
* the database.
* 
* @param name name of device this reference cache applies to
* @param cname name of clock event which triggers the snapshot data
* @param delay time delay from clock event to sampling the data
* @param off offset into the device to reference
* @param len number of elements in reference data set for snapshot data
* @param ws windows size in ticks for averaging snapshot samples
* @param r RF turn reference if sampling triggers db sroc
*/
public void setSnapshotParameters(String name,String cname,long delay, int off,int len,
										int ws, int r){
	// Every set*Parameters call clears date, name and data. setReferenceData therefore has to come
	// after it, never before.
	deviceName=name;
	clockName=cname;
	// Clock names are resolved to a number here, and that number rather than the name is used in
	// database keys.
	clockNumber=ClockEvent.clockEventNameToNumber(clockName);
	clockDelay=delay;
	offset=off;
	length=len;
	windowSize=ws;
	srate=r;
	type="Snapshot";
	snapFlag=true;
	date=null;
	referenceName=null;
	referenceAverage=new double[0];
	referenceStdDev=new double[0];
	referenceStdDevOfStdDev=new double[0];
}

/** 
 *     method for scheduled  parameters - Always supply clock delay of 0
*/

public void setAccDeviceParameters(String name,String cname,long delay, int off,
					int len, int ws,boolean aFlag) {
	deviceName=name;
	clockName=cname;
	clockNumber=ClockEvent.clockEventNameToNumber(clockName);
	clockDelay=delay;
	offset=off;
	length=len;
	windowSize=ws;

	// Scheduled devices never use an RF reference, so srate is forced to 0 and stored as "0" in
	// the key.
	srate=0;
	// aFlag chooses the stored type: true is ArrayDevice, false is AnalogDevice.
	if(aFlag)
		type="ArrayDevice";
	else 
		type="AnalogDevice";
	snapFlag=false;
	date=null;
	referenceName=null;
	referenceAverage=new double[0];
	referenceStdDevOfStdDev=new double[0];

}

/**
* The method splits the passed string name - of format yyyyMMdd<value of field separator>name.  
* The field separator is defined in the static method String getFieldSeparator().
* The passed name is split into yyyyMMdd portion, which gets stored,
* and rest which is set to referencename.
* @param uname is the qualified name with format: yyyyMMdd<field sep>name
* @return boolean value of success of parsing the input string
*	If the string does not split into exactly two parts or the date part is not
*	8 characters long, the method returns false.
*/
private boolean setReferenceNameAndDate(String uname){
	// String.split takes a regex, but "__" has no special characters. Trailing empty parts are
	// dropped, so "12345678__" gives one part and fails. "12345678__a__b" gives three parts and
	// also fails.
	String[] rset=uname.split(xsep);
	/* expect two parts, the first being an 8 char date */
	if(rset.length==2 && rset[0].length()==8){
		date=rset[0];
		referenceName=rset[1];
		return true;
	}
	System.err.println("Invalid encoding for reference set name");
	System.err.println("  Expected yyyyMMdd"+xsep+"name");
	System.err.println("  saw "+uname);
	return false;
}

/**
* returns the internal static string that may be used to 
* construct a valid reference set qualified name with the constraint
* that the date field precedes the field separator.
*
* @return  static field separator
*/
public static  String getFieldSeparator(){
	return xsep;
}


/**
* Returns this DeviceReferenceSet cache's date
*/
public String getDate(){
	return date;
}

/**
* Returns this DeviceReferenceSet type, currently one of
* Snapshot, AnalogDevice, or ArrayDevice.
*/
public String getDeviceType(){
	return type;
}

/**
* Returns the unqualified name for this DeviceReferenceSet. 
*/
public String getReferenceName(){
	return referenceName;
}


/** 
* Returns true when this DeviceReferenceSet is a Snapshot type.
*/
public boolean getSnapFlag(){
	return snapFlag;
}

/**
* The method sets the internal references for the reference data arrays.
* The arrays are of the same length, and of a length equivalent to length internal field.
* @param ave the array of averaged window sums from accumulated correlation events
* @param stdDev the array of standard deviations of the averaged window sums from accumulated correlation events
* @param stdDev2 the array of standard deviations of the standard deviation array from accumulated correlation events
* @return boolean result , false if inputs are invalid or not of correct length
*/
public boolean setReferenceData(double [] ave, double[] stdDev, double[] stdDev2){
	boolean rvalue=true;

	// Fails unless one of the set*Parameters methods ran first. A null input array throws instead
	// of returning false.
	if(deviceName==null|| clockName==null){
		return false;
	}
	/* verify that length is right */
	if((ave.length!=length)||
        (stdDev.length!=length)||
         (stdDev2.length!=length)){
              return false;
        }
	// The inputs are copied element by element, so later changes to the caller's arrays do not
	// alter the stored reference.
	referenceAverage=new double[length];
	referenceStdDev=new double[length];
	referenceStdDevOfStdDev=new double[length];
	for(int i=0;i<length;i++){
		referenceAverage[i]=ave[i];
		referenceStdDev[i]=stdDev[i];
		referenceStdDevOfStdDev[i]=stdDev2[i];
	}
	return rvalue;
}


	/**
	 * Returns the internal array itself, so changes made by the caller change the stored data.
	 */
	public double[] getReferenceAverage(){
		return referenceAverage;
	}

	public double[] getReferenceStdDev(){
		return referenceStdDev;
	}

	public double[] getReferenceStdDevOfStdDev(){
		return referenceStdDevOfStdDev;
	}

	/**
	 * The set must be created under uname before writeDBReferenceSet can find its key.
	 */
	public boolean createNewReferenceSet(String uname){
		boolean rvalue=true;
		rs_pk=this.rdb.createRefSet(uname);
		if(rs_pk==null) rvalue=false;
		return rvalue;

	}

	/**
	 * The key is looked up by name here, not taken from rs_pk. So createNewReferenceSet(uname)
	 * must have stored the set under this same name first, or the lookup returns null and nothing
	 * is written.
	 */
	public boolean writeDBReferenceSet(String uname){
		/* set the date field in this object */
		boolean rvalue=this.setReferenceNameAndDate(uname);
		if(!rvalue)return rvalue;
		/* get the pk for the reference set  */
		String valid_rs_pk=this.rdb.getKeyForName(uname);
		if(valid_rs_pk==null){
			rvalue=false;
			System.err.println("Unable to retrieve valid ref set key from db");
			return rvalue;
		}
		this.keyString="key="+valid_rs_pk;
		/* create params */
		String dn;
		String cnhex;
		String dy;
		String dl;
		String off;
		String ws;
		String rt;

		dn=this.deviceName;
		// Hex text of the clock number, for example 15 becomes "f". The read path formats it the
		// same way, so both sides must keep the same formatting to match.
		cnhex=Integer.toHexString(this.clockNumber);
		dy=(new Long(this.clockDelay)).toString();
		dl = (new Integer(this.length)).toString();
		off=((new Integer(this.offset))).toString();
		ws=((new Integer(this.windowSize))).toString();
		rt=(new Integer(this.srate)).toString();
		/* create the vector of arrays that are the data */

		Vector<Vector> dv1 = new Vector<Vector>();
		// The row count follows the data arrays, not the length field. After a set*Parameters call
		// with no setReferenceData, the data is empty and no rows are inserted.
		for(int i=0;i<this.referenceAverage.length;i++){
			Vector<Object> row=new Vector<Object>();
			// Each row holds index, average, stddev and stddev-of-stddev, all as strings.
			// readDBReferenceSet expects them back in this column order.
			row.add(new Integer(i).toString());
			row.add(new Double(this.referenceAverage[i]).toString());
			row.add(new Double(this.referenceStdDev[i]).toString());
           row.add(new Double(this.referenceStdDevOfStdDev[i]).toString());

			dv1.add(row);
		}
			/* create the data set into the db */
			rvalue=rvalue & this.rdb.doInsertDev(valid_rs_pk,dn,cnhex,dy,dl,off,ws,
							rt,dv1); 
			return rvalue;

	}

	public String getKeyString(){
		return this.keyString;
	}

	public boolean readDBReferenceSet(String uname){
        boolean rvalue=true;
		// The arrays are sized from the length parameter before any lookup. On every failure the
		// getters return zero-filled arrays of that length, not the old data.
		this.referenceAverage=new double[this.length];
		this.referenceStdDev=new double[this.length];
		this.referenceStdDevOfStdDev=new double[this.length];

		/* the set's pk extracted from db */
		String rs_key;
		// First tries uname as a qualified name, then falls back to treating it as a local set
		// name.
		rs_key=rs_key=this.rdb.getKeyFromQualName(uname);
		if(rs_key==null){
			/* may be using local name, so pursue that */
			rs_key=this.rdb.getKeyForName(uname);
			if(rs_key==null){
				rvalue=false;
				System.err.println("Unable to retrieve valid ref set key from db");
				return rvalue;
			}
		}
		String cnhex=Integer.toHexString(this.clockNumber);
		String dy=(new Long(this.clockDelay)).toString();
		String dl=(new Integer(this.length)).toString();
		String off=((new Integer(this.offset))).toString();
		String ws=((new Integer(this.windowSize))).toString();
		String rt=(new Integer(this.srate)).toString();

		// The device, clock, delay, length, offset, window and srate strings are part of the
		// query. A read matches only a set written with identical parameters.
		Vector xda=this.rdb.readRefSetData(rs_key, this.deviceName, cnhex,  dy,  dl,  off,  ws,
                    rt);
		/* take db retrieve data vector and populate data arrays */
		if(xda!=null){
			for(int j=0;j<xda.size();j++){
				// Columns are cast to Integer and Double, so the manager must return typed values
				// rather than the strings written.
				Object[] row=(Object[]) xda.get(j);
				int n=((Integer) row[0]).intValue();
				// Rows must come back in index order starting at 0. On the first gap the method
				// returns false, leaving earlier entries filled and the rest zero.
				if(j!=n){
					System.err.println("Reference set index coruption. Expect "+j+" observed "+n);
					rvalue=false;
					return rvalue;
				}
                referenceAverage[j]  = ((Double)row[1]).doubleValue();
                referenceStdDev[j]   = ((Double)row[2]).doubleValue();
                referenceStdDevOfStdDev[j] = ((Double)row[3]).doubleValue();
			}
			return rvalue;
		} else {
			rvalue=false;
			return rvalue;
		}

	}

	/*
	 *  
	 *
	 *@return        String array of the reference set names in the db
	 */

	public String[] findNamesInCache(){

	String[] clist = this.rdb.getNamesFromDB();
	return clist;

	}

	/**
	 *  main method to test class functions 
	 *
	 */
	public static void main(String [] argv){
		// The snapshot and array tests each write a set under today's yyyyMMdd prefix, and the
		// last test lists all set names.
		DeviceReferenceSet rset1= new DeviceReferenceSet();
		rset1.testSnap( argv);
		rset1.testAcc(argv);
	    rset1.test(argv);
		System.exit(0);
	}
	  /* first call this */
	public void testSnap( String[] argv){
		String device="B:QL1";
		String cname="15_HZ";
		long delay=0;
		int off=0;
		int len=200;
		int ws=20;
		int r=7500;
		String uname="vir";
        /* create sample reference data */
        double[] ave=new double[len];
        double[] std=new double[len];
        double[] std2=new double[len];
		double b;
        for(int i=0;i<(len);i++){
			b=(double) i;
			// For i=199 this gives ave 11.99, std 2e-9+3.98e-5 and std2 about 2e-9+1.327e-5.
			ave[i]= 10.0+(b/100.);
			std[i]= 2e-9+(b/5e6);
			std2[i]=2e-9+(b/5e6)/3;
		}

        boolean rvalue=true;
		SimpleDateFormat sf=new SimpleDateFormat("yyyyMMdd");
		Calendar calendar=new GregorianCalendar();
		String sday=sf.format(calendar.getTime());

		/*
		 *  create a reference set, write it to the db,
		 *  then read it back and verify the values
		 *
		 */
		DeviceReferenceSet aref=new DeviceReferenceSet();
		// The qualified name is today's yyyyMMdd, then "__", then "vir".
		String rduname=sday+getFieldSeparator()+uname;
		aref.setSnapshotParameters(device, cname,
							       delay,  off, len,
								   ws, r);
		// The boolean result is not checked. With mismatched lengths, the write below would insert
		// no rows.
		aref.setReferenceData(ave,std,std2);
		/* write the object into db */
		rvalue=rvalue & aref.createNewReferenceSet(rduname);
		// When creation fails, the read below still runs. It can succeed against a set of the same
		// name written earlier that day.
		if(!rvalue){
			System.err.println("New reference set creation failure");
			System.err.println("Skip adding devices");
		} else {
			rvalue=rvalue & aref.writeDBReferenceSet(rduname);
			if(!rvalue){
			System.err.println("Failure to write reference cache. Exit");
			return;
			}
		}

		/* now retrieve the data */
		DeviceReferenceSet bref=new DeviceReferenceSet();
		bref.setSnapshotParameters(device, cname,
							       delay,  off, len,
								   ws, r);
		rvalue=bref.readDBReferenceSet(rduname);
		if(!rvalue){
			System.err.println("Failure in read of reference cache. Exit");
			return;
		}
		/* set the tolerance to suceed */
		double[] newAve=bref.getReferenceAverage();
		double[] newStd=bref.getReferenceStdDev();
		double[] newStd2=bref.getReferenceStdDevOfStdDev();
		double deltaA=0;
		double deltaS=0;
		double deltaS2=0;
		// A tolerance of 1e-21 sits below the spacing between doubles of these sizes, so the check
		// effectively demands an exact round trip through the string form.
		double small=1e-21;
		for(int i=0;i<len;i++){
			deltaA=ave[i]-newAve[i];
			deltaS=std[i]-newStd[i];
			deltaS2=std2[i]-newStd2[i];
			if((deltaA>small)|| (deltaA< -small)){
					System.err.println("Ave "+i+":"+deltaA+":"+ave[i]);
					rvalue=rvalue &false;
			}
			if((deltaS>small)|| (deltaS< -small)){
					System.err.println("Std"+i+":"+deltaS+":"+std[i]);
					rvalue=rvalue &false;
			}
			if((deltaS2>small)|| (deltaS2< -small)){
					System.err.println("Std2"+i+":"+deltaS2+":"+std2[i]);
					rvalue=rvalue &false;
			}

		}
		if(rvalue){
			System.out.println("Successfully cached and read back snap data");
		} else {
			System.err.println("Failure on cache verifiy for snap data. Exit");
			return;
		}
}
	public void  testAcc( String[] argv){
	    System.out.println("boo");
	    String device="B:QL1";
		String cname="15_HZ";
		long delay=0;
		int off=0;
		int len=50;
		int ws=20;
		String uname="zathras";
    double[] ave=new double[len];
    double[] std=new double[len];
    double[] std2=new double[len];
		boolean aflag=true;
		double b;
    for(int i=0;i<(len);i++){
			b=(double) i;
			// For i=49 this gives ave -0.1, std 5e-6+7e-4.
			ave[i]= -5.0+(b/10.);
			std[i]= 5e-6+(b/70000.);
			std2[i]=5e-6+(b/70000.)/2.3;
		}

      boolean rvalue=true;
		SimpleDateFormat sf=new SimpleDateFormat("yyyyMMdd");
		Calendar calendar=new GregorianCalendar();
		String sday=sf.format(calendar.getTime());

		/*
		 *  create a reference set, write it to the db,
		 *  then read it back and verify the values
		 *
		 */
		DeviceReferenceSet cref=new DeviceReferenceSet();
		// The qualified name is today's yyyyMMdd, then "__", then "zathras".
		String rduname=sday+getFieldSeparator()+uname;
		cref.setAccDeviceParameters(device,  cname,  delay,  off, len,  ws,aflag);
		cref.setReferenceData(ave,std,std2);
		/* write the object into db */
		rvalue=rvalue & cref.createNewReferenceSet(rduname);
		if(!rvalue){
			System.err.println("New reference set creation failure");
			System.err.println("Skip adding devices");
		} else {
			rvalue=rvalue & cref.writeDBReferenceSet(rduname);
			if(!rvalue){
			System.err.println("Failure to write reference cache. Exit");
			return;
			}
		}

		/* now retrieve the data */
		DeviceReferenceSet dref=new DeviceReferenceSet();
		dref.setAccDeviceParameters(device,  cname,  delay,  off, len,  ws,aflag);
		rvalue=dref.readDBReferenceSet(rduname);
		if(!rvalue){
			System.err.println("Failure in read of reference cache. Exit");
			return;
		}
		/* set the tolerance to suceed */
		double[] newAve=dref.getReferenceAverage();
		double[] newStd=dref.getReferenceStdDev();
		double[] newStd2=dref.getReferenceStdDevOfStdDev();
		double deltaA=0;
		double deltaS=0;
		double deltaS2=0;
		double small=1e-21;
		for(int i=0;i<len;i++){
			deltaA=ave[i]-newAve[i];
			deltaS=std[i]-newStd[i];
			deltaS2=std2[i]-newStd2[i];
			if((deltaA>small)|| (deltaA< -small)){
					System.err.println("Ave "+i+":"+deltaA+":"+ave[i]);
					rvalue=rvalue &false;
			}
			if((deltaS>small)|| (deltaS< -small)){
					System.err.println("Std"+i+":"+deltaS+":"+std[i]);
					rvalue=rvalue &false;
			}
			if((deltaS2>small)|| (deltaS2< -small)){
					System.err.println("Std2"+i+":"+deltaS2+":"+std2[i]);
					rvalue=rvalue &false;
			}

		}
		if(rvalue){
			System.out.println("Successfully cached and read back array data");
			System.out.println("Done testing reference caching.");
		} else {
			System.err.println("Failure on cache verifiy for array data. Exit");
			return;
		}
	}


	/*
	 *  Construct a test call on return of the reference set names
	 *
	 */
	public void	test(String [] argv){
		// A fresh object is enough here because listing names needs no parameters.
		DeviceReferenceSet xref = new DeviceReferenceSet();
			String [] a=xref.findNamesInCache();
		for(int i=0;i<a.length;i++){
			System.out.println("  "+a[i]);
		}

	}
}
