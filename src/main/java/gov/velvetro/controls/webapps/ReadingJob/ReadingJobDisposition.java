/*
 * Gathers the results of data acquisition callbacks (readings, settings, digital status and analog
 * alarm limits) into one sorted map. Each entry's key is a {device name, suffix} string array, and
 * its value is a formatted table cell or a units or length string. The boolean need array, indexed
 * by the constants below, decides which suffixes each callback writes. Every callback also
 * decrements the shared count. When the count reaches zero or below and a wait object is set, the
 * callback wakes every thread waiting on that object and clears it, so a caller sets the count and
 * wait object before requests start and then waits on that monitor.
 */
package gov.velvetro.controls.webapps.ReadingJob;

import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.TableCells.FormattedDouble;
import gov.velvetro.controls.tools.TableCells.FormattedDoubleTimed;
import gov.velvetro.controls.tools.TableCells.FormattedInteger;
import gov.velvetro.controls.tools.TableCells.NanAndString;
import gov.velvetro.controls.tools.TableCells.ValueAndAcnetError;
import gov.velvetro.controls.tools.comparators.StringArrayComparator;

import java.awt.Color;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeMap;

/**
 * One instance can be passed as the callback for all five request kinds, and they all write into
 * the same values map and share one count.
 */
public class ReadingJobDisposition implements
	ReadingCallback, SettingCallback, 
	AnalogAlarmCallback, DigitalAlarmCallback , DigitalStatusCallback	{	

	// indices into the need array
	public static final int RR = 0;
	public static final int PR = 1;
	public static final int RS = 2;
	public static final int PS = 3;
	public static final int RStat = 4;
	public static final int Readings = 5;
	public static final int Settings = 6;
	public static final int Status = 7;
	public static final int Min = 8;
	public static final int Max = 9;
	public static final int AA = 10;
	public static final int Tol = 11;
	public static final int Nom = 12;
	public static final int RMin = 13;
	public static final int RMax = 14;
	public static final int RTol = 15;
	public static final int RNom = 16;    
    public static final int RRHEX = 17;
    public static final int RSHEX = 18;
    /**
     * Size used by setNeedAll. It must exceed the named indices because analogAlarm also reads
     * unnamed indices 19 to 24 and 28.
     */
    public static final int AMOUNT = 29;
	
	public static void pln(String s)
	{
		 System.out.println(s);
	}

	/**
	 * Null until one of the setters below runs, and no callback checks it for null, so a setter
	 * must be called before data arrives.
	 */
	protected transient boolean[] need = null;

	public void setNeedAll()
	{
		// Every flag is true, so each callback writes every suffix it knows.
		need = new boolean[AMOUNT];
		Arrays.fill(need, true);
	}

	public void setWhatNeeded(String s)
	{
		this.need = RJUtilities.parseProperties(s);
	}

	public void setWhatNeeded(boolean[] who)
	{
		// The flags are copied, so later edits to the caller's array do not change what is
		// collected. The array must reach the highest index a callback reads, which is 28 in
		// analogAlarm.
		need = new boolean[who.length];
		System.arraycopy(who, 0 ,need, 0, who.length);
	}

	public boolean[] getWhatNeeded()
	{
		return need;
	}

	/**
	 * Arrays have no natural ordering, so the comparator orders keys element by element. Values
	 * mix cell objects and plain strings, and a later result for the same key replaces the earlier
	 * one.
	 */
	protected transient TreeMap values = new TreeMap( new StringArrayComparator());

	public TreeMap getValues()
	{
		return values;
	}
	
	/**
	 * Number of callbacks still expected. Every callback decrements it, including one that stores
	 * nothing.
	 */
	protected transient int count = 0;
	
	public int getCount()
	{
			return count;
	}
	
	public void setCount(int count)
	{
			this.count = count;
	}
	
	/**
	 * Monitor used to signal the end. The callbacks clear it after notifying, so it must be set
	 * again for each batch.
	 */
	transient Object waitObject = null;

	public Object getWaitObject()
	{
		return waitObject;
	}

	public void setWaitObject(Object obj)
	{
		waitObject = obj;
	}


	/**
	 * @param dg  The device.
	 * @param element The array element.  
	 */
	public String getDevName(WhatDaq dg, int element)
	{
		// The name is uppercased and trimmed, then given an index suffix. With name "m:foo" and
		// element 3 the result is "M:FOO[3]". When element is 0 the device's own array element is
		// used, and when both are 0 no brackets are added.
		StringBuffer buf = new StringBuffer(dg.getDeviceName().toUpperCase().trim());
		if(element != 0)
		{
			buf.append('[').append(element).append(']');
		}
		else 
		{
			if(dg.getArrayElement() != 0)
			{
                buf.append('[').append(dg.getArrayElement()).append(']');    
			}
		}
		return buf.toString();
	}

	public String[] getKey(String devName, CollectionContext cc, String suffix)
	{
		// The collection context is not part of the key, so results for the same device and suffix
		// from different contexts overwrite each other.
		return new String[]{devName, suffix};
	}
 
   public void reading(final WhatDaq whatDaq, final int element, final int acnetStatus,
          final Date timestamp, final CollectionContext cc, final double value) {

        // Without a device name nothing is stored, but the count is still decremented below.
        if (whatDaq.getDeviceName() != null)
        {
            Object fv = null;
            // A status of 0 means success and gives a timestamped value. Any other status keeps
            // both the error code and the value in one cell.
            if (acnetStatus == 0)
            {
                fv = new FormattedDoubleTimed(value);
                ((FormattedDoubleTimed) fv).setDate(timestamp);
            } else
                fv = new ValueAndAcnetError(acnetStatus, value);
 
            String[] key = null;
            String devName = getDevName(whatDaq, element);
 
            key = getKey(devName, cc, "r");
 
            ReadSetScaling scaling = (ReadSetScaling) whatDaq.getScaling();
 
            // Scalings that report no decimal format switch the successful value to scientific
            // notation.
            if (acnetStatus == 0 && !scaling.decimalFormat())
                ((FormattedDouble) fv).setFormat("0.00E0");
 
            // Units are stored only the first time this device's key is seen, so later readings do
            // not rewrite them.
            if (need[Readings])
            {
                values.put(key, fv);
                key = getKey(devName, cc, "rUnits");
                if (values.get(key) == null && scaling != null)
                    if (scaling.getCommonUnits() != null) values.put(key, scaling.getCommonUnits());
            }
 
            try {
                // The raw integer comes from pdcuud. The length string is stored once, on the
                // first successful reading.
                if (need[RR])
                {
                    Object rr = null;
                    if (acnetStatus == 0)
                        rr = new FormattedInteger(scaling.pdcuud(value));
                    else
                        rr = new ValueAndAcnetError(acnetStatus, value);
 
                    key = getKey(devName, cc, "rr");
                    values.put(key, rr);
 
                    key = getKey(devName, cc, "rr_length");
 
                    if (acnetStatus == 0 && !values.containsKey(key))
                            values.put(key, Integer.toString(scaling.pdulen()));
                }
                
                // Same raw value as the rr entry, formatted with radix 16.
                if (need[RRHEX])
                {
                    Object rrHex = null;
                    if (acnetStatus == 0)
                    {
                        rrHex = new FormattedInteger(scaling.pdcuud(value), 16);
                    }
                    else
                    {
                        rrHex = new ValueAndAcnetError(acnetStatus, value);
                    }
                    
                    key = getKey(devName, cc, "rrhex");
                    values.put(key, rrHex);
                    
                    key = getKey(devName, cc, "rrhex_length");
                    
                    if (acnetStatus == 0 && !values.containsKey(key))
                            values.put(key, Integer.toString(scaling.pdulen()));
                } 
 
                // Primary-unit value from pdcupu, with units cached the same way as the common
                // units.
                if (need[PR])
                {
                    Object pr = null;
                    if (acnetStatus == 0)
                    {
                        pr = new FormattedDoubleTimed(scaling.pdcupu(value));
                        ((FormattedDoubleTimed) pr).setDate(timestamp);
                    }
                    else
                        pr = new ValueAndAcnetError(acnetStatus, value);
 
                    key = getKey(devName, cc, "pr");
                    values.put(key, pr);
 
                    key = getKey(devName, cc, "prUnits");
                    if (values.get(key) == null && scaling != null)
                    {
                        if (scaling.getPrimaryUnits() != null)
                            values.put(key, scaling.getPrimaryUnits());
                    }
                }
            } // try
            catch (AcnetException e)
            {
                e.printStackTrace();
            }
        }
 
        count--;
        if (waitObject != null && count <= 0)
        {
            // notifyAll needs the monitor held. Clearing the field stops any later callback from
            // notifying again.
            synchronized (waitObject)
            {
                waitObject.notifyAll();
                waitObject = null;
            }
        }
    }

	public void setting(WhatDaq whatDaq, int element, int acnetStatus, Date timestamp, CollectionContext cc, double  value) 
	{
		if(whatDaq.getDeviceName() != null)
		{
		Object fv = null;
		if(acnetStatus == 0)
		{
			fv = new FormattedDoubleTimed(value);
			((FormattedDoubleTimed)fv).setDate(timestamp);
		}
		else
			fv = new ValueAndAcnetError(acnetStatus, value);
		
		ReadSetScaling scaling = (ReadSetScaling)whatDaq.getScaling();
		
		// The shift binds tighter than the mask, so this tests attribute bit value 32 and then
		// uses a four-digit scientific pattern.
		if(acnetStatus == 0 && (scaling.getAttributes() & 1 << 5) != 0)
		{
				((FormattedDouble)fv).setFormat("#.0000E0#");
		}
		
		String[] key = null;

		String devName = getDevName(whatDaq, element);

		key = getKey(devName, cc, "s");

		if(need[Settings])
		{
			values.put(key, fv);
			key = getKey(devName, cc, "sUnits");
			if(values.get(key) == null && scaling != null)
				if(scaling.getCommonUnits() != null)
				values.put(key, scaling.getCommonUnits());
		}
		
		try
		{
			// The raw, hex and primary setting entries mirror the reading ones, using the suffixes
			// rs, rshex and ps.
			if (need[RS])
			{
				Object rs = null;
				if(acnetStatus == 0)
					rs = new FormattedInteger(scaling.pdcuud(value));
				else
					rs = new ValueAndAcnetError(acnetStatus, value);

				key = getKey(devName, cc, "rs");
				values.put(key, rs);

				key = getKey(devName, cc, "rs_length");

				if(acnetStatus == 0 && !values.containsKey(key))
					values.put(key, Integer.toString(scaling.pdulen()));
			}
			
			if (need[RSHEX])
            {
                Object rsHex = null;
                if (acnetStatus == 0)
                {
                    rsHex = new FormattedInteger(scaling.pdcuud(value), 16);
                }
                else
                {
                    rsHex = new ValueAndAcnetError(acnetStatus, value);
                }
                
                key = getKey(devName, cc, "rshex");
                values.put(key, rsHex);
                
                key = getKey(devName, cc, "rshex_length");
                
                if (acnetStatus == 0 && !values.containsKey(key))
                        values.put(key, Integer.toString(scaling.pdulen()));
            } 

			if (need[PS])
			{
				Object ps = null;
				if(acnetStatus == 0)
				{
					ps = new FormattedDoubleTimed(scaling.pdcupu(value));
					((FormattedDoubleTimed)ps).setDate(timestamp);
				}
				else
					ps = new ValueAndAcnetError(acnetStatus, value);

				key = getKey(devName, cc, "ps");
				values.put(key, ps);

				key = getKey(devName, cc, "psUnits");
				if(values.get(key) == null && scaling != null)
				{
					if(scaling.getPrimaryUnits() != null)
					values.put(key, scaling.getPrimaryUnits());
				}
			}
		}// try
		catch(AcnetException e)
		{
			e.printStackTrace();
		}
		}

		count--;
		if(waitObject != null && count <= 0)
		{
			synchronized(waitObject)
			{
				waitObject.notifyAll();
				waitObject = null;
			}
		}

	}

	protected int min(int a, int b)
	{
		if(a < b)
			return a;
		else
			return b;
	}

	public void digitalStatus(WhatDaq whatDaq, int element, int acnetStatus, Date timestamp, CollectionContext cc, Object statusObj) 
	{
		if(whatDaq.getDeviceName() != null)
		{
		Object v = null;
		String devName = getDevName(whatDaq, element);
 
        // On success each status bit i gives a name and a color picked by its state (index 1 when
        // set, 0 when clear). Colors are joined with semicolons as hex ARGB, with "null" for
        // undefined bits. For three bits with bit 1 undefined, the color string looks like
        // "ff00ff00;null;ffff0000".
        if (acnetStatus == 0)
		{
			BasicStatus status = (BasicStatus)statusObj;
			Color[][] clrs = status.getScaling().getPdbColor();
			String names[][] = status.getScaling().getPdbChars();
			boolean[] defined =  status.getScaling().getDefined();
			StringBuffer bf = new StringBuffer();
			StringBuffer bf1 = new StringBuffer();
			// Yields one flag per bit of the raw status word. Its length drives the loop, so
			// defined, names and colors must be at least as long.
			boolean[] state =  status.getScaling().state(status.getRawInt(), null);
			for(int i=0; i < state.length; i++)
			{
				if(i !=0) bf.append(';');
				if(defined[i])
				{
					bf1.append(names[i][state[i] ? 1 : 0]);
					bf.append(Integer.toHexString(clrs[i][state[i] ? 1 : 0].getRGB()));
				}
				else
				{
					bf1.append(' ');
					bf.append("null");
				}
			}
 
			if(need[Status])
				values.put(getKey(devName, cc, "stat_colors"), bf.toString());
           
			// The joined bit names become the displayed status text. An undefined bit contributes
			// a single space.
			v = new NanAndString(bf1.toString());
		}
		else
			v = new ValueAndAcnetError(acnetStatus);
 
		String[] key = getKey(devName, cc, "stat");
		if(need[Status])
			values.put(key, v);
     
        // Raw status is shown whenever a status object arrived, even with a nonzero acnetStatus. A
        // raw word of 42 gives "0x2a". Without an object, the error or text cell from above is
        // reused.
        if (need[RStat] && (statusObj != null))
        {
            int rbinary = ((BasicStatus)statusObj).getRawInt();
            values.put(getKey(devName, cc, "rstat"), new NanAndString("0x" + Integer.toHexString(rbinary)));
        }
        else
        {
            if (need[RStat])
            {
                values.put(getKey(devName, cc, "rstat"), v);
            }
        }
		}   

		count--;
		if(waitObject != null && count <= 0)
		{
			synchronized(waitObject)
			{
				waitObject.notifyAll();
				waitObject = null;
			}
		}
	}

	public void analogAlarm(WhatDaq whatDaq, int element, int acnetStatus, Date timestamp, CollectionContext cc, Object alarmObj) 
	{
		// Unless the AA flag is set, the whole alarm block is skipped and only the count changes.
		if(whatDaq.getDeviceName() != null && need[AA])
		{
		String devName = getDevName(whatDaq, element);
		AnalogAlarmScaling aa = (AnalogAlarmScaling)alarmObj;
		// With no alarm object, every requested common-unit and raw limit gets an error cell with
		// the code used throughout this method. The primary-unit and status flags are left unset.
		if(aa == null)
		{
			if(need[Min])
				values.put(getKey(devName, cc, "min"), new ValueAndAcnetError(-1778));
			if(need[Max])
				values.put(getKey(devName, cc, "max"), new ValueAndAcnetError(-1778));
			if(need[Nom])
				values.put(getKey(devName, cc, "nom"), new ValueAndAcnetError(-1778));
			if(need[Tol])    
				values.put(getKey(devName, cc, "tol"), new ValueAndAcnetError(-1778));
			
			if(need[RMin])
				values.put(getKey(devName, cc, "rmin"), new ValueAndAcnetError(-1778));
			if(need[RMax])
				values.put(getKey(devName, cc, "rmax"), new ValueAndAcnetError(-1778));
			if(need[RNom])
				values.put(getKey(devName, cc, "rnom"), new ValueAndAcnetError(-1778));
			if(need[RTol])    
				values.put(getKey(devName, cc, "rtol"), new ValueAndAcnetError(-1778));    
		}
		else
		{
			long nMin, nMax;
			// Limits arrive either as min and max or as nominal and tolerance. Nominal 100 with
			// tolerance 10 gives nMin 90 and nMax 110.
			if(aa.isMinMaxStatus())
			{
				nMin = aa.getMinimumOrNominalRaw();
				nMax = aa.getMaximumOrToleranceOrPercentRaw();
			}
			else
			{
				nMin = aa.getMinimumOrNominalRaw() - aa.getMaximumOrToleranceOrPercentRaw();
				nMax = aa.getMinimumOrNominalRaw() + aa.getMaximumOrToleranceOrPercentRaw();
			} 
			ReadSetScaling p = (ReadSetScaling)whatDaq.getScaling();
			// Raw limits are shown in hex. In the example above, rnom is (90+110)/2 = 100 and rtol
			// is (110-90)/2 = 10. Long division truncates odd sums.
			if (need[RMin])
            {
                values.put(getKey(devName, cc, "rmin"), new NanAndString("0x" + Long.toHexString(nMin)));
                String[] key = getKey(devName, cc, "rmin_length");
                if (acnetStatus == 0 && ! values.containsKey(key)) values.put(key, Integer.toString(p.pdulen()));    
            }
			if (need[RMax])
			{
			    values.put(getKey(devName, cc, "rmax"), new NanAndString("0x" + Long.toHexString(nMax)));
			    String[] key = getKey(devName, cc, "rmax_length");
		        if (acnetStatus == 0 && ! values.containsKey(key)) values.put(key, Integer.toString(p.pdulen()));                        
			}
			
			if (need[RNom])
            {
                values.put(getKey(devName, cc, "rnom"), new NanAndString("0x" + Long.toHexString((nMin + nMax) / 2)));
                String[] key = getKey(devName, cc, "rnom_length");
                if (acnetStatus == 0 && ! values.containsKey(key)) values.put(key, Integer.toString(p.pdulen()));                
            }
			
			if (need[RTol])
            {
                values.put(getKey(devName, cc, "rtol"), new NanAndString("0x" + Long.toHexString((nMax - nMin) / 2)));
                String[] key = getKey(devName, cc, "rtol_length");
                if (acnetStatus == 0 && ! values.containsKey(key)) values.put(key, Integer.toString(p.pdulen()));                
            }         	

			try
			{
				
				// Raw limits are cast to int before conversion to common units. If the conversion
				// reverses the order, the swap keeps min at or below max.
				double min = p.pdudcu((int)nMin);
				double max = p.pdudcu((int)nMax);
				if(min> max)
				{
					double tmp = max;
					max = min;
					min = tmp;
				}

			
				// The tolerance is the half-width and the nominal is the midpoint. A min of 2.0
				// and max of 6.0 give tolerance 2.0 and nominal 4.0.
				double tol = (max - min)/2;
				double nom = min + tol;
				if(need[Min])
					values.put(getKey(devName, cc, "min"), new FormattedDouble(min));
					if(need[Max])
				values.put(getKey(devName, cc, "max"), new FormattedDouble(max));
					if(need[Nom])
				values.put(getKey(devName, cc, "nom"), new FormattedDouble(nom));
					if(need[Tol])    
				values.put(getKey(devName, cc, "tol"), new FormattedDouble(tol));
				
				// same limits in primary units
				 min = p.pdudpu((int)nMin);
				 max = p.pdudpu((int)nMax);
				if(min> max)
				{
					double tmp = max;
					max = min;
					min = tmp;
				}
			
				 tol = (max - min)/2;
				 nom = min + tol;
				// The primary-unit flags use unnamed indices: 19 for pmin, 20 for pmax, 22 for
				// pnom and 21 for ptol.
				if(need[19])
					values.put(getKey(devName, cc, "pmin"), new FormattedDouble(min));
				if(need[20])
					values.put(getKey(devName, cc, "pmax"), new FormattedDouble(max));
				if(need[22])
					values.put(getKey(devName, cc, "pnom"), new FormattedDouble(nom));
				if(need[21])    
					values.put(getKey(devName, cc, "ptol"), new FormattedDouble(tol));
			}
			catch(Exception e)
			{
				// Only the common-unit limits get error cells here. Primary-unit entries keep
				// whatever they held before, and raw entries written above remain.
				if(need[Min])
					values.put(getKey(devName, cc, "min"), new ValueAndAcnetError(-1778));
				if(need[Max])
					values.put(getKey(devName, cc, "max"), new ValueAndAcnetError(-1778));
				if(need[Nom])
					values.put(getKey(devName, cc, "nom"), new ValueAndAcnetError(-1778));
				if(need[Tol])    
					values.put(getKey(devName, cc, "tol"), new ValueAndAcnetError(-1778));

			
			}
			// The flags are stored as the strings "true" or "false". The abort entry is true only
			// when the alarm can abort and the abort is not inhibited.
			if(need[24])
				values.put(getKey(devName, cc, "aa_active"), "" + aa.isActiveStatus());
			if(need[23])
				values.put(getKey(devName, cc, "aa_bad"), "" + aa.isBadStatus());
			if(need[28])
				values.put(getKey(devName, cc, "aa_abort"), "" + (aa.isAbortCapableStatus() && ! aa.isAbortInhibitStatus()));
			 
		}
		}

		count--;
		if(waitObject != null && count <= 0)
		{
			synchronized(waitObject)
			{
				waitObject.notifyAll();
				waitObject = null;
			}
		}
	}

	public void digitalAlarm(WhatDaq whatDaq, int element, int acnetStatus, Date timestamp, CollectionContext cc, Object alarm) 
	{
		// Digital alarms store nothing and only count toward completion, so the wait still ends
		// when they arrive.
		count--;
		if(waitObject != null && count <= 0)
		{
			synchronized(waitObject)
			{
				waitObject.notifyAll();
				waitObject = null;
			}
		}
	}

	/**
	 * Does nothing. It exists to satisfy a callback interface.
	 */
	public void ping() {}
}
