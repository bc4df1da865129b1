/*
 * Single-series XY dataset that pairs beam intensity (A:IBEAM) with stack rate (A:STCKRT) over a
 * date range. fetchData queries an archive logger and a same-day logger, pairs each IBEAM sample
 * with the STCKRT value nearest its time, keeps pairs whose rate is strictly between 0 and 40, and
 * stores them in the x and y arrays. The XYDataset getters then read those arrays, with series 0
 * named after the range.
 */
package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.applications.osda.D44Variable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.AbstractSeriesDataset;
import org.jfree.data.xy.XYDataset;

public class RateSizeDataset extends AbstractSeriesDataset
       implements XYDataset
{
	// Stack size values
	private Double[][] xValues;
	// Stack rate values
	private Double[][] yValues;
	/**
	 * Number of stored points, set to the kept count at the end of fetchData.
	 */
	private int ITEM_COUNT;
	/**
	 * Stays 0 if fetchData fails before it is set, so a chart then sees no series.
	 */
	private int SERIES_COUNT;
	private Date start; 
	private Date stop;
	public RateSizeDataset() 
	{
        Date now = new Date();
        // 604800000 ms is 7 × 24 × 3600 × 1000, so the default range is the last seven days.
        Date oneweek = new Date(now.getTime() - 604800000);
		fetchData(oneweek, now);
	}

	public RateSizeDataset(Date begin, Date end)
	{
       System.out.println("RSD "+begin+end);
       fetchData(begin,end);
	}
	
   /**
    * Splits the range at the day boundary. Data from before yesterday 23:59 is fetched from
    * "Arkiv" over the whole start-to-stop range; data after today 00:01 is fetched from "Pbar"
    * from 00:01, or from start if that is later, to stop. Always returns 0.
    */
   public int fetchData(Date begin, Date end)
    {
           this.start = begin; 
           this.stop  = end;
           D44Variable IbeamVar = new D44Variable();
           D44Variable StckrtVar = new D44Variable();
           D44Variable IbeamVar2 = new D44Variable();
           D44Variable StckrtVar2 = new D44Variable();
           SimpleDateFormat dateForm = 
                 new SimpleDateFormat("MM/dd/yyyy hh:mm:ss (SSS)");
           Date stop  = end;
           Date start = begin; 
           Calendar now = Calendar.getInstance();
           // Day DATE-1 at 23:59 is yesterday 23:59; the Date constructor rolls day 0 back to the
           // last day of the previous month.
           Date midnight = new Date(now.get(Calendar.YEAR)-1900,
        		                     now.get(Calendar.MONTH),now.get(Calendar.DATE)-1,23,59);
           try
           {      
        	  // Data before today comes from the "Arkiv" logger
        	  if (start.before(midnight))
        	  {
        	     System.out.println("fetching A:IBEAM from "+start+" to "+stop);
        	     IbeamVar.fetchOnLineData(start, stop, "A:IBEAM", "Arkiv");
        	     if (IbeamVar.isEmpty())
        	     {
        			 System.out.println("Found no data for "
        								 +IbeamVar.getName());
        	     }
        	     StckrtVar.fetchOnLineData(start, stop, "A:STCKRT", "Arkiv");
        	     System.out.println("fetching A:STCKRT from "+start+" to "+stop);
        	     if (StckrtVar.isEmpty())
        	     {
        			 System.out.println("Found no data for "
        								 +StckrtVar.getName());
        	     }
        	  }
        	  // Data from today comes from the "Pbar" logger
        	  midnight = new Date(now.get(Calendar.YEAR)-1900,
                    now.get(Calendar.MONTH),now.get(Calendar.DATE),0,1);
        	  // For example, a start at 09:00 today with a stop at 10:00 moves the Pbar query to
        	  // 09:00–10:00. If the Arkiv branch also ran, both sources cover today from 00:01 to
        	  // stop.
        	  if (start.after(midnight)) midnight = start;
        	  // Here midnight has been reset to today 00:01, or to start if that is later, so a
        	  // range reaching into today also queries "Pbar".
        	  if (stop.after(midnight))
        	  {
           	     System.out.println("fetching A:IBEAM from "+midnight+" to "+stop);
           	     IbeamVar2.fetchOnLineData(midnight, stop, "A:IBEAM", "Pbar");
           	     if (IbeamVar2.isEmpty())
           	     {
           			 System.out.println("Found no data for "
           								 +IbeamVar2.getName());
           	     }
           	     StckrtVar2.fetchOnLineData(midnight, stop, "A:STCKRT", "Pbar");
           	     System.out.println("fetching A:STCKRT from "+midnight+" to "+stop);
           	     if (StckrtVar2.isEmpty())
           	     {
           			 System.out.println("Found no data for "
           								 +StckrtVar2.getName());
           	     }
        	  }

           
            
      		double [] IbeamValues = new double[1];
      		double [] StckrtValues = new double[1];
      		int len = 0;
      		int len2 = 0;
      		if (!IbeamVar.isEmpty())
      		{
      	        IbeamValues = IbeamVar.getAllValues(0);
      	        len = IbeamValues.length;
      	        StckrtValues = StckrtVar.getAllValues(0); 
      	        len2 = StckrtValues.length;
      	    }
      		// Only as many IBEAM samples are used as there are STCKRT samples, so the index loop
      		// below stays within both counts.
      		if (len2 < len) len = len2;
  
      		double [] IbeamValues2 = new double[1];
      		double [] StckrtValues2 = new double[1];
      		int len3 = 0;
      		int len4 = 0;
      		if (!IbeamVar2.isEmpty())
      		{
      	        IbeamValues2 = IbeamVar2.getAllValues(0);
      	        len3 = IbeamValues2.length;
      	        StckrtValues2 = StckrtVar2.getAllValues(0); 
      	        len4 = StckrtValues2.length;
      	    }
      		if (len4 < len3) len3 = len4;
      		
            // len + len3 is an upper bound; points are filtered below, so the arrays are trimmed
            // afterwards.
            ITEM_COUNT   = len + len3;
    	    SERIES_COUNT = 1;
    	    System.out.println("len and len2"+len+" "+len3);
    		xValues   = new Double[SERIES_COUNT][ITEM_COUNT];
    		yValues   = new Double[SERIES_COUNT][ITEM_COUNT];
    		double xv[] = new double[ITEM_COUNT];
    		double yv[] = new double[ITEM_COUNT];


      		double stckrt;
      		int inext = 0;
      		// Keep only points whose stack rate lies between 0 and 40
      		for(int i = 0; i < len; i++)
      		{
       			 // The IBEAM sample time is multiplied by 1000L, so the product is computed as a
       			 // long before the nearest STCKRT value is looked up at that time.
       			 stckrt = StckrtVar.getValueNearTime(IbeamVar.getTime(i)*1000L);
       			 // Both bounds are exclusive: a rate of exactly 0 or 40 is dropped.
       			 if (stckrt < 40.0 && stckrt > 0.0)
      			 {
       				 xv[inext] = IbeamValues[i];
      				 yv[inext] = stckrt;      				 
        			 inext++;
       			 }
      		}
    		
      		for(int i = 0; i < len3; i++)
      		{
       			 stckrt = StckrtVar2.getValueNearTime(IbeamVar2.getTime(i)*1000L);
       			 if (stckrt < 40.0 && stckrt > 0.0)
      			 {
       				 xv[inext] = IbeamValues2[i];
      				 yv[inext] = stckrt;      				 
        			 inext++;
       			 }
      		}
 
       		// The arrays are rebuilt at the kept size. For example, with len 100 and len3 20, 120
       		// slots are allocated; if 90 pairs pass the filter, ITEM_COUNT becomes 90.
       		xValues   = new Double[SERIES_COUNT][inext];
    		yValues   = new Double[SERIES_COUNT][inext];
    		ITEM_COUNT = inext;
			for(int i = 0; i < inext; i++)
			{
			    xValues[0][i] = new Double(xv[i]);
			    yValues[0][i] = new Double(yv[i]);
			}
           
            Date nowEnd = new Date();
     		System.out.println("Exiting Dataset Method");
     		System.out.println(nowEnd);
   	    }catch (Exception ex) {
   			// Errors are only printed; fields set before the failure keep their values and 0 is
   			// still returned.
   			System.out.println("Failed in ibeamSeriesFrame routine.");
   			ex.printStackTrace();
   	    }
   	    return 0;    
    }

    public double getXValue(int series, int item) 
	{
		return this.xValues[series][item];
	}
    
	public Number getX(int series, int item) 
	{
		return this.xValues[series][item];
	}

    public double getYValue(int series, int item) 
	{
		return this.yValues[series][item];
	}
    
	public Number getY(int series, int item) 
	{
		return this.yValues[series][item];
	}

	public DomainOrder getDomainOrder()
	{
		return DomainOrder.NONE; // the x values are stack sizes in time order, not sorted
	}
	
    public Comparable getSeriesKey(int series)
    {
		// The series name is also its key, so two datasets over different ranges get different
		// keys when combined.
		return getSeriesName(series);
	}

	public int getSeriesCount() 
	{
		return SERIES_COUNT;
	}
	
	public String getSeriesName(int series) 
	{
		return (series == 0 ? start+" -- "+stop : "Series"+series);
	}
	
	public int getItemCount(int series) 
	{
		// The series argument is ignored because there is only one series.
		return ITEM_COUNT;
	}
}
