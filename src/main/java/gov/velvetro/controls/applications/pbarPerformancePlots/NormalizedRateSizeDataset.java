/*
 * Builds one XY series of stack size against stack rate divided by the fraction of stacking
 * cycles, over a date range. fetchData reads five logged quantities in two passes: one for the
 * range up to 23:59 yesterday, and one from 00:01 today. For each stack-size sample it looks up
 * the other four quantities near that sample's time, filters the ratio, and stores the kept points
 * in xValues and yValues. The getX, getY and count methods then serve those arrays to JFreeChart,
 * so they reflect only the last fetchData call.
 */
package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.applications.osda.D44Variable;

import java.util.Calendar;
import java.util.Date;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.AbstractSeriesDataset;
import org.jfree.data.xy.XYDataset;

public class NormalizedRateSizeDataset extends AbstractSeriesDataset 
      implements XYDataset {

private static final long serialVersionUID = 1L;

  // Arrays are held in [series][items]

  private Double[][] xValues, yValues;

  /**
   * After a completed fetch, ITEM_COUNT is the number of kept points and SERIES_COUNT is 1; both
   * stay 0 if a new dataset's fetch fails before they are set.
   */
  private int ITEM_COUNT, SERIES_COUNT;

  private Date start, stop;

  public NormalizedRateSizeDataset() {
    Date now = new Date();
    // 7000L*24*3600 ms is 604,800,000 ms, which is 7 days.
    Date oneweek = new Date( now.getTime() - 7000L*24*3600 );   // One week earlier
    fetchData( oneweek, now );
  }

  /**
   * The key is the "start -- stop" text from getSeriesName, so two datasets over different ranges
   * get distinct legend entries.
   */
  public Comparable getSeriesKey( int series ) {
    return getSeriesName( series );
  }

  public NormalizedRateSizeDataset( Date begin, Date end ) {
    fetchData( begin, end );
  }


  /**
   * Always returns 0; any exception thrown inside the fetch-and-build block is caught and printed
   * rather than passed to the caller.
   */
  public int fetchData( Date begin, Date end ) {

    // The first five variables hold the before-midnight pass and the second five hold the
    // after-midnight pass.
    D44Variable IbeamVar = new D44Variable( );
    D44Variable StckrtVar = new D44Variable( );
    D44Variable SctimeVar = new D44Variable( );
    D44Variable PulsesVar = new D44Variable( );
    D44Variable TlgPerVar = new D44Variable( );

    D44Variable IbeamVar2 = new D44Variable( );
    D44Variable StckrtVar2 = new D44Variable( );
    D44Variable SctimeVar2 = new D44Variable( );
    D44Variable PulsesVar2 = new D44Variable( );
    D44Variable TlgPerVar2 = new D44Variable( );

    stop = end;
    start = begin;
    Calendar now = Calendar.getInstance();
    // This is 23:59 yesterday in local time; on the first of a month, day-of-month minus 1 is
    // normalized by the Date constructor into the previous month.
    Date midnight = new Date( now.get(Calendar.YEAR) - 1900,
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DATE) - 1,
                    23,
                    59 );  

    System.out.println( "fetching A:IBEAM from "+start+" to "+stop );

    // Fetch data for items from previous day
    try { 
      // The first pass runs only when the range starts before 23:59 yesterday; otherwise IbeamVar
      // stays empty and every before-midnight length stays 0.
      if (start.before( midnight ) ) {
        IbeamVar.fetchOnLineData( start, stop, "A:IBEAM", "Arkiv" );
        if (IbeamVar.isEmpty( )) {
          System.out.println( "Found no data for "+IbeamVar.getName( ) );
        } 
          StckrtVar.fetchOnLineData( start, stop, "A:STCKRT", "Arkiv" );
            System.out.println( "fetching A:STCKRT from "+start+" to "+stop );
          if (StckrtVar.isEmpty( )) {
              System.out.println( "Found no data for "+StckrtVar.getName( ) );
          }
        SctimeVar.fetchOnLineData( start, stop, "G_SCTIME", "MBoon" );
          System.out.println( "fetching G_SCTIME from "+start+" to "+stop );
        if (SctimeVar.isEmpty( )) {
          System.out.println( "Found no data for "+SctimeVar.getName( ) );
        }
        // Only the A:PULSES read has its own catch, so a failure there is printed and the pass
        // goes on; an exception from any other read jumps to the outer catch.
        try {
          PulsesVar.fetchOnLineData( start, stop, "A:PULSES", "Arkiv" );
        } catch (Exception ex) {
          ex.printStackTrace();
        }
          System.out.println( "fetching A:PULSES from "+start+" to "+stop );
        if (PulsesVar.isEmpty( )) {
          System.out.println( "Found no data for "+PulsesVar.getName( ) );
        }
          TlgPerVar.fetchOnLineData( start, stop, "G:TLGPER[41]", "Arkiv" );
             System.out.println("fetching G:TLGPER[41] from "+start+" to "+stop );
          if (TlgPerVar.isEmpty( )) {
                System.out.println( "Found no data for "+TlgPerVar.getName( ) );
          }
      }

     // Fetch data for time after midnight
      midnight = new Date( now.get(Calendar.YEAR) - 1900,
                              now.get(Calendar.MONTH),
                              now.get(Calendar.DATE),
                              0,
                              1 );  
      // A range that starts after 00:01 today begins the second pass at start instead.
      if (start.after( midnight )) midnight = start;

      // A:IBEAM and A:STCKRT are fetched from 00:01, or from start if that is later; the other
      // three are fetched over the whole requested range.
      if (stop.after( midnight ) ) {
        IbeamVar2.fetchOnLineData( midnight, stop, "A:IBEAM", "Pbar" );
        if (IbeamVar2.isEmpty( )) {
          System.out.println( "Found no data for "+IbeamVar2.getName( ) );
        } 
        StckrtVar2.fetchOnLineData( midnight, stop, "A:STCKRT", "Pbar" );
           System.out.println( "fetching A:STCKRT from "+midnight+" to "+stop );
        if (StckrtVar2.isEmpty( )) {
           System.out.println( "Found no data for "+StckrtVar2.getName( ) );
        }
      SctimeVar2.fetchOnLineData( start, stop, "G_SCTIME", "MBoon" );
        System.out.println( "fetching G_SCTIME from "+start+" to "+stop );
        if (SctimeVar2.isEmpty( )) {
           System.out.println( "Found no data for "+SctimeVar2.getName( ) );
        }
        PulsesVar2.fetchOnLineData( start, stop, "A:PULSES", "Pbar" );
           System.out.println( "fetching A:PULSES from "+start+" to "+stop );
        if (PulsesVar2.isEmpty( )) {
           System.out.println( "Found no data for "+PulsesVar2.getName( ) );
        }
        TlgPerVar2.fetchOnLineData( start, stop, "G:TLGPER[41]", "Pbar" );
           System.out.println("fetching G:TLGPER[41] from "+start+" to "+stop );
        if (TlgPerVar2.isEmpty( )) {
           System.out.println( "Found no data for "+TlgPerVar2.getName( ) );
        }
      }

      // Get values arrays and check for common minimum length

      int Iblen = 0, 
          Stcklen = 0, 
          Sctlen = 0, 
          Pullen = 0, 
          Tlglen = 0;

      double[] IbeamValues = new double[1], 
               StckrtValues = new double[1],
               SctimeValues = new double[1], 
               PulsesValues = new double[1],
               TlgPerValues = new double[1]; 

      // The other four arrays are read only when stack size has data; otherwise all five lengths
      // stay 0 and the one-element placeholder arrays go unused.
      if (!IbeamVar.isEmpty( )) {
        IbeamValues = IbeamVar.getAllValues( 0 );
        Iblen = IbeamValues.length;
        StckrtValues = StckrtVar.getAllValues( 0 );
        Stcklen = StckrtValues.length;
        SctimeValues = SctimeVar.getAllValues( 0 );
        Sctlen = SctimeValues.length;
        PulsesValues = PulsesVar.getAllValues( 0 );
        Pullen = PulsesValues.length;
        TlgPerValues = TlgPerVar.getAllValues( 0 );
        Tlglen = TlgPerValues.length;
      }

      // longerLen starts at the stack-size length and is replaced only by a length strictly
      // smaller than all four others, so it never exceeds the length the loop below indexes. For
      // example, lengths 10, 8, 9, 12 and 11 for IBEAM, STCKRT, G_SCTIME, PULSES and TLGPER give
      // 8.
      int longerLen = Iblen;
      if ((Stcklen < Iblen) &&
          (Stcklen < Sctlen) &&
          (Stcklen < Pullen) &&
          (Stcklen < Tlglen))   {
        longerLen = Stcklen;
      }
      if ((Sctlen < Iblen) &&
          (Sctlen < Stcklen) &&
          (Sctlen < Pullen) &&
          (Sctlen < Tlglen))   {
        longerLen = Sctlen;
      }
      if ((Pullen < Iblen) &&
          (Pullen < Stcklen) &&
          (Pullen < Sctlen) &&
          (Pullen < Tlglen))   {
        longerLen = Pullen;
      }
      if ((Tlglen < Iblen) &&
          (Tlglen < Stcklen) &&
          (Tlglen < Pullen) &&
          (Tlglen < Sctlen))   {
        longerLen = Tlglen;
      }

      // Get values for the time after midnight and check for common mimimum length

      int Iblen2 = 0, 
          Stcklen2 = 0, 
          Sctlen2 = 0, 
          Pullen2 = 0,
          Tlglen2 = 0;

      double[] IbeamValues2 = new double[1], 
               StckrtValues2 = new double[1],
               SctimeValues2 = new double[1], 
               PulsesValues2 = new double[1],
               TlgPerValues2 = new double[1];

      if (!IbeamVar2.isEmpty( )) {
        IbeamValues2 = IbeamVar2.getAllValues( 0 );
        Iblen2 = IbeamValues2.length;
        StckrtValues2 = StckrtVar2.getAllValues( 0 );
        Stcklen2 = StckrtValues2.length;
        SctimeValues2 = SctimeVar2.getAllValues( 0 );
        Sctlen2 = SctimeValues2.length;
        PulsesValues2 = PulsesVar2.getAllValues( 0 );
        Pullen2 = PulsesValues2.length;
        TlgPerValues2 = TlgPerVar2.getAllValues( 0 );
        Tlglen2 = TlgPerValues2.length;
      }

      // Applies the same length selection to the after-midnight pass.
      int longerLen2 = Iblen2;
      if ((Stcklen2 < Iblen2) &&
          (Stcklen2 < Sctlen2) &&
          (Stcklen2 < Pullen2) &&
          (Stcklen2 < Tlglen2)) {
        longerLen2 = Stcklen2;
      }
      if ((Sctlen2 < Iblen2) &&
          (Sctlen2 < Stcklen2) &&
          (Sctlen2 < Pullen2) &&
          (Sctlen2 < Tlglen2)) {
        longerLen2 = Sctlen2;
     }
     if ((Pullen2 < Iblen2) &&
         (Pullen2 < Stcklen2) &&
         (Pullen2 < Sctlen2) &&
         (Pullen2 < Tlglen2)) {
        longerLen2 = Pullen2;
     }
     if ((Tlglen2 < Iblen2) &&
         (Tlglen2 < Stcklen2) &&
         (Tlglen2 < Pullen2) &&
         (Tlglen2 < Sctlen2)) {
        longerLen2 = Tlglen2;
     }
     
    // Combine the two (longerLen + longerLen2) depending on size

   ITEM_COUNT = longerLen + longerLen2;
   SERIES_COUNT = 1;

   // These arrays are sized for every candidate sample, but they are replaced further down by
   // arrays trimmed to the kept count.
   xValues = new Double[SERIES_COUNT][ITEM_COUNT];
   yValues = new Double[SERIES_COUNT][ITEM_COUNT];

   // These scratch buffers receive the kept points in order; inext is the next free slot and, at
   // the end, the number of points kept.
   double[] xv = new double[ITEM_COUNT];
   double[] yv = new double[ITEM_COUNT];

   int inext = 0;
   double  stckrt, Sctime, Pulses, TlgPer, fraction;

   // Load the time and data items for the time before midnight

   for( int i=0; i<longerLen; i++) {

       // The time of stack-size sample i, multiplied by 1000, is the lookup time for all four
       // other quantities.
       stckrt = StckrtVar.getValueNearTime( IbeamVar.getTime(i)*1000L);
       Sctime = SctimeVar.getValueNearTime( IbeamVar.getTime(i)*1000L);
       Pulses = PulsesVar.getValueNearTime( IbeamVar.getTime(i)*1000L);
       TlgPer = TlgPerVar.getValueNearTime( IbeamVar.getTime(i)*1000L);
       // For example, TlgPer 2, Pulses 100 and Sctime 400 give a fraction of 2*100/400 = 0.5.
       fraction = (TlgPer*Pulses)/Sctime;  // Fraction of stacking cycles for [i]
       // Keeps a point only when the normalized rate lies strictly between 0 and 25 and the
       // fraction is at most 1. With a fraction of 0.5, a stack rate of 10 gives 20 and is kept,
       // while 15 gives 30 and is dropped. A zero Sctime yields an infinite or NaN fraction, and
       // these tests reject such points.
       if ( stckrt/fraction < 25. && stckrt/fraction> 0. && fraction <= 1.) {
           xv[inext] = IbeamValues[i];
           yv[inext] = stckrt/fraction;

          inext++;
       }
    }

    // Load the active items for the time after midnight

    for( int i=0; i<longerLen2; i++) {

        stckrt = StckrtVar2.getValueNearTime( IbeamVar2.getTime(i)*1000L);
        Sctime = SctimeVar2.getValueNearTime( IbeamVar2.getTime(i)*1000L);
        Pulses = PulsesVar2.getValueNearTime( IbeamVar2.getTime(i)*1000L);
        TlgPer = TlgPerVar2.getValueNearTime( IbeamVar2.getTime(i)*1000L);
        // Applies the same normalization and filter to the after-midnight variables; their points
        // are stored after the earlier ones in xv and yv.
        fraction = TlgPer*Pulses/Sctime;
       if ( stckrt/fraction < 25. && stckrt/fraction> 0. && fraction <= 1.) {

           xv[inext] = IbeamValues2[i];
           yv[inext] = stckrt/fraction;

           inext++;
        }
    }

    // Reset the actual array length result

   xValues = new Double[SERIES_COUNT][inext];
   yValues = new Double[SERIES_COUNT][inext];

   ITEM_COUNT = inext;
    // Load the value arrays
   for( int i=0; i<inext; i++) {
     // Values are boxed so getX and getY can return the stored Number objects directly, while
     // getXValue and getYValue unbox them.
     xValues[0][i] = new Double(xv[i]);
     yValues[0][i] = new Double(yv[i]);
   }

    Date nowEnd = new Date();
    System.out.println("Exiting Dataset Method");
    System.out.println(nowEnd);

    } catch ( Exception ex ) {
        System.out.println( "Failed in ibeamSeriesFrame routine." );
        ex.printStackTrace();
    }

    return 0;
  }

  // The values of all variables are taken near the time of the
  // stack size sample, so a single time applies to all.

  public double getXValue( int series, int item ) {
    return xValues[series][item]; 
  }

  public Number getX( int series, int item ) {
    return xValues[series][item]; 
  }

  public double getYValue( int series, int item ) {
    return yValues[series][item]; 
  }

  public Number getY( int series, int item ) {
    return yValues[series][item]; 
  }

  public DomainOrder getDomainOrder( ) {
    return DomainOrder.NONE; // the x values are stack sizes in time order, not sorted
  }

  public int getSeriesCount( ) {
    return SERIES_COUNT;
  }

  /**
   * Series 0 is labeled with the fetched date range; any other index gets a generic name, though
   * only series 0 is ever filled.
   */
  public String getSeriesName( int series ) {
    if( series == 0 ) {
      return start + " -- " + stop;
    } else 
    return "Series" + series;
  }

  /**
   * Returns the kept-point count for whatever series index is asked for.
   */
  public int getItemCount( int series ) {
    return ITEM_COUNT;
  }

}
