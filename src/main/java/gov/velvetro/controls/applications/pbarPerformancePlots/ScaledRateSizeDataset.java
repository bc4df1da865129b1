package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.applications.osda.D44Variable;

import java.util.Calendar;
import java.util.Date;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.AbstractSeriesDataset;
import org.jfree.data.xy.XYDataset;

/**
 * Scatter of beam stack size (x) against stack rate divided by the toroid reading (y), as one
 * series over the time range from start to stop.
 */
public class  ScaledRateSizeDataset extends AbstractSeriesDataset implements XYDataset
{
	private Double[][] xValues;
	private Double[][] yValues;
	private int ITEM_COUNT;
	private int SERIES_COUNT;
	private String torDevice = "M:TOR109";
	private Date start;
	private Date stop;

/**
 * Creates a dataset covering the last week.
 */
public ScaledRateSizeDataset()
{
	Date now = new Date();
	Date oneweek = new Date( now.getTime() - 604800000L ); // -7*86400*1000 for 1 week
	fetchData(oneweek,now);

    }
/**
 * Creates a dataset covering the given period.
 *
 * @param begin
 * @param end
 */
public ScaledRateSizeDataset(Date begin, Date end)
{
	fetchData(begin,end);

    }
/**
 * @param begin
 * @param end
 */
public int fetchData(Date begin, Date end)
{
	D44Variable IbeamVar = new D44Variable();
	D44Variable StckrtVar = new D44Variable();
	D44Variable Tor109Var = new D44Variable();
	D44Variable IbeamVar2 = new D44Variable();
	D44Variable StckrtVar2 = new D44Variable();
	D44Variable Tor109Var2 = new D44Variable();
	// define the data.
	// data comes from either the archive or the Pbar data source.

	stop = end;
	start = begin;

	Calendar now = Calendar.getInstance();
	// The deprecated Date constructor takes year minus 1900 and a lenient day, so on the first of
	// the month day 0 rolls back to the last day of the previous month.
	Date midnight = new Date(now.get(Calendar.YEAR)-1900, now.get(Calendar.MONTH), now.get(Calendar.DATE)-1, 23, 59);
	System.out.println("fetching A:IBEAM from " + start  + " to " + stop);
	try
	{

		// Archive data is read only for ranges starting before yesterday 23:59, and then covers
		// the whole range up to stop.
		if (start.before(midnight))    // Get the data from the arkive
		{
		  IbeamVar.fetchOnLineData(start, stop, "A:IBEAM", "Arkiv");
		  if (IbeamVar.isEmpty()) System.out.println("Found no data for " + IbeamVar.getName());
		  StckrtVar.fetchOnLineData(start, stop, "A:STCKRT", "Arkiv");
		  System.out.println("fetching A:STCKRT from " + start  + " to " + stop);
		  if (StckrtVar.isEmpty()) System.out.println("Found no data for " + StckrtVar.getName());
		  Date switchDate = new Date(107,3,12,0,0);
		  torDevice = "M:TOR109";
		  // The toroid device is picked from stop alone, so a range spanning switchDate uses
		  // M:TR105B throughout.
		  if (stop.compareTo(switchDate) > 0 ) {torDevice = "M:TR105B";}
		  Tor109Var.fetchOnLineData(start, stop, torDevice, "Arkiv");
		  System.out.println("fetching M:TOR109 from " + start  + " to " + stop);
		  if (Tor109Var.isEmpty()) System.out.println("Found no data for " + Tor109Var.getName());
		 }
	   // Today's part, from 00:01 or from start if that is later, comes from the Pbar source and
	   // fills the second set of variables.
	   midnight = new Date(now.get(Calendar.YEAR)-1900, now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 1);
	   if (start.after(midnight)) midnight = start;
	   if (stop.after(midnight)) //get today's data from the Pbar source
	   {
		  IbeamVar2.fetchOnLineData( midnight, stop, "A:IBEAM", "Pbar");
		  if (IbeamVar2.isEmpty()) System.out.println("Found no data for " + IbeamVar2.getName());
		  StckrtVar2.fetchOnLineData(midnight, stop, "A:STCKRT", "Pbar");
		  System.out.println("fetching A:STCKRT from " + midnight  + " to " + stop);
		  if (StckrtVar2.isEmpty()) System.out.println("Found no data for " + StckrtVar2.getName());
		  Date switchDate = new Date(107,3,12,0,0);
		  torDevice = "M:TOR109";
		  if (stop.compareTo(switchDate) > 0 ) {torDevice = "M:TR105B";}
		  Tor109Var2.fetchOnLineData(midnight, stop, torDevice, "Pbar");
		  System.out.println("fetching M:TOR109 from " + midnight  + " to " + stop);
		  if (Tor109Var2.isEmpty()) System.out.println("Found no data for " + Tor109Var2.getName());
	   }

	int Iblen = 0;
	int Stcklen = 0;
	int Torlen = 0;
	int longerLen;
	double[] IbeamValues = new double [1];
	double[] StckrtValues = new double [1];
	double[] Tor109Values = new double [1];
	// Same as !IbeamVar.isEmpty(). With no IBEAM data all three lengths stay 0 and this segment
	// adds no points.
	if (!IbeamVar.isEmpty() !=false)
	{
	 IbeamValues = IbeamVar.getAllValues(0);
	 Iblen = IbeamValues.length;
	 StckrtValues = StckrtVar.getAllValues(0);
     Stcklen = StckrtValues.length;
     Tor109Values = Tor109Var.getAllValues(0);
     Torlen = Tor109Values.length;
	}
	// Starts at the IBEAM length and is replaced by the STCKRT or toroid length only when that one
	// is strictly below both others. Points are indexed by IBEAM sample, so it must not exceed
	// Iblen.
	longerLen = Iblen;
	if ( (Stcklen < Iblen) && (Stcklen < Torlen) ) longerLen = Stcklen;
	if ( (Torlen < Iblen) && (Torlen < Stcklen) ) longerLen = Torlen;

	int Iblen2 = 0;
	int Stcklen2 = 0;
	int Torlen2 = 0;
	int longerLen2;
	double[] IbeamValues2 = new double [1];
	double[] StckrtValues2 = new double [1];
	double[] Tor109Values2 = new double [1];
	if (!IbeamVar2.isEmpty() !=false)
	{
     IbeamValues2 = IbeamVar2.getAllValues(0);
     Iblen2 = IbeamValues2.length;
     StckrtValues2 = StckrtVar2.getAllValues(0);
     Stcklen2 = StckrtValues2.length;
     Tor109Values2 = Tor109Var2.getAllValues(0);
     Torlen2 = Tor109Values2.length;
	}
	longerLen2 = Iblen2;
	if ( (Stcklen2 < Iblen2) && (Stcklen2 < Torlen2) ) longerLen2 = Stcklen2;
	if ( (Torlen2 < Iblen2) && (Torlen2 < Stcklen2) ) longerLen2 = Torlen2;

	// Upper bound for both segments; the filter below can only drop points.
	ITEM_COUNT = longerLen + longerLen2;
    SERIES_COUNT = 1;
    xValues = new Double[SERIES_COUNT][ITEM_COUNT];
	yValues = new Double[SERIES_COUNT][ITEM_COUNT];

	double[] xv = new double[ITEM_COUNT];
	double[] yv = new double[ITEM_COUNT];
	int inext = 0;
	double stckrt, tor109;

	for (int i=0; i < longerLen; i++)
	{
		// Each IBEAM sample is paired with the STCKRT and toroid values nearest its time stamp,
		// which is multiplied by 1000 for the lookup.
		stckrt = StckrtVar.getValueNearTime(IbeamVar.getTime(i)*1000L);
		tor109 = Tor109Var.getValueNearTime(IbeamVar.getTime(i)*1000L);
		// Keeps ratios strictly between 0 and 4, e.g. 20/8 = 2.5 is kept and 20/4 = 5 is dropped.
		// A zero toroid reading gives an infinite or NaN ratio, which fails both tests.
		if ( (stckrt/tor109 < 4.0) && (stckrt/tor109 > 0.0) )
		{
			xv[inext] = IbeamValues[i];
			yv[inext] = stckrt/tor109;
			inext++;
		}
	}
	for (int i=0; i < longerLen2; i++)
	{
		stckrt = StckrtVar2.getValueNearTime(IbeamVar2.getTime(i)*1000L);
		tor109 = Tor109Var2.getValueNearTime(IbeamVar2.getTime(i)*1000L);
		if ( (stckrt/tor109 < 4.0) && (stckrt/tor109 > 0.0) )
		{
			xv[inext] = IbeamValues2[i];
			yv[inext] = stckrt/tor109;
			inext++;
		}
	}

	// Arrays are trimmed to the accepted points, and ITEM_COUNT follows, so getItemCount matches
	// the arrays.
	xValues = new Double[SERIES_COUNT][inext];
	yValues = new Double[SERIES_COUNT][inext];
	ITEM_COUNT = inext;

	for (int i=0; i < inext; i++)
	{
		xValues[0][i] = new Double(xv[i]);
		yValues[0][i] = new Double(yv[i]);
	}
			Date nowEnd;
			nowEnd = new Date();
	System.out.println("Exiting Dataset Method");
	System.out.println(nowEnd);
	}
	catch (Exception ex)
	{
		// Exceptions are printed and swallowed; the dataset keeps whatever state it had reached.
		System.out.println("Failed in ibeamSeriesFrame routine.");
		ex.printStackTrace();
	}

	// Always 0, whether or not the fetch succeeded.
	return 0;
}



	/**
	 * Returns the x value for the specified series and item.
	 *
	 * @param series  the series (zero-based index).
	 * @param item  the item (zero-based index).
	 *
	 * @return The x value.
	 */
	public double getXValue(int series, int item)
	{
		// Unboxes the stored Double.
		return xValues[series][item];
	}

	/**
	 * Returns the x-value for an item within a series.
	 *
	 * @param series  the series (zero-based index).
	 * @param item  the item (zero-based index).
	 *
	 * @return The x value (never <code>null</code>).
	 */
	public Number getX(int series, int item)
	{
		return xValues[series][item];
	}

	/**
	 * Returns the key of the series, which is its name.
	 *
	 * @param series  the series (zero-based index).
	 *
	 * @return The series key.
	 */
	public Comparable getSeriesKey(int series)
	{
		 return getSeriesName(series);
	}

	/**
	 * Returns the order of the domain (x) values in the dataset.
	 * <P>
	 * Here we return DomainOrder.NONE, since the x values are stack
	 * sizes in time order and are not sorted.
	 *
	 * @return The order.
	 */
	public DomainOrder getDomainOrder()
	{
		return DomainOrder.NONE;
	}

	/**
	 * Returns the y value for the specified series and item.
	 *
	 * @param series  the series (zero-based index).
	 * @param item  the item (zero-based index).
	 *
	 * @return The y value.
	 */
	public Number getY(int series, int item)
	{
		return yValues[series][item];
	}

	/**
	 * Returns the y-value for an item within a series.
	 *
	 * @param series  the series (zero-based index).
	 * @param item  the item (zero-based index).
	 *
	 * @return The y value (never <code>null</code>).
	 */
	public double getYValue(int series, int item)
	{
		return yValues[series][item];
	}

	/**
	 * Returns the number of series in the dataset.
	 *
	 * @return The series count.
	 */
	public int getSeriesCount()
	{
		return SERIES_COUNT;
	}

	/**
	 * Returns the name of the series.
	 *
	 * @param series  the series (zero-based index).
	 *
	 * @return The name of the series.
	 */
	public String getSeriesName(int series)
	{
		// Series 0 is named by its time range, which also serves as its key and legend text.
		if (series == 0)
				return start + " -- " + stop;
			else
		        return "Series" + series;
	}


	/**
	 * Returns the number of items in the specified series.
	 *
	 * @param series  the series (zero-based index).
	 *
	 * @return The item count.
	 */
	public int getItemCount(int series)
	{
		// Same count for any index; there is only one series.
		return ITEM_COUNT;
	}

}
