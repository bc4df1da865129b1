/*
 * Builds integrated luminosity tables for one time window. The constructor turns a window name and
 * timestamps into a start t1, an end t2 and a base file name, and run does all its work from those
 * three values. run reads a shot list over HTTP, keeps the shots that overlap the window, and
 * pulls two sample series per shot (labelled cdf and d0) through functor expressions. It scales
 * them by per-shot factors from the database and sums them into running totals keyed by minute
 * since t1. It then writes those totals as an HTML table, an AIDA tuple file and a PNG plot under
 * a shared output directory. Static helpers schedule daily, weekly, monthly, fiscal-year and
 * Friday-to-Friday runs from a timer or a batch thread, each on a fresh instance.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;
import gov.velvetro.controls.tools.functors.TimedNumber;

import hep.aida.IAnalysisFactory;
import hep.aida.ICloud2D;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IHistogramFactory;
import hep.aida.IPlotter;
import hep.aida.IPlotterStyle;
import hep.aida.ITree;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;
import hep.aida.ref.plotter.Plotter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance covers one window: t1, t2, baseFileName and plotHeaderFormat are fixed by the
 * constructor and only read afterwards, so another window needs another instance.
 */
public class LumBuilder extends TableBuilder
{
    public final int SDA = 0;
    public final int ARKIV = 1;
    public final int BACKUP = 2;
    public final Integer noShot = new Integer( -1 );
    /**
     * Window start in epoch milliseconds; run stores sample times as whole minutes after it.
     */
    private long t1;
    /**
     * Window end in epoch milliseconds; the constructor never leaves it later than the moment of
     * construction.
     */
    private long t2;
    /**
     * Parses the start and stop attributes of the shot list and, in main, the custom window
     * bounds.
     */
    private static SimpleDateFormat sdfParseWhole = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" );
    private static SimpleDateFormat sdfParser = new SimpleDateFormat( "MM/dd/yyyy" );
    /**
     * File-name date forms, with underscores in place of the slashes, colons and spaces of the
     * display forms.
     */
    private static SimpleDateFormat sdf_ = new SimpleDateFormat( "MM_dd_yyyy" );
    private static SimpleDateFormat sdf__ = new SimpleDateFormat( "MM_dd_yyyy__HH_mm_ss" );
    /**
     * Time stamp shown in each table row.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat( "MMM-dd HH:mm" );
     private static SimpleDateFormat sdfWeekComment = new SimpleDateFormat( "MMM-dd" );
    private static SimpleDateFormat sdfMonthComment = new SimpleDateFormat( "MMM yyyy" );
    private static SimpleDateFormat sdfDayComment = new SimpleDateFormat( "dd MMM yyyy" );

    /**
     * Reads the timestamp column of the end-correction table, which run compares with sample
     * times.
     */
    private static SimpleDateFormat sdfParseCorrection = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
    
    /**
     * Pads month numbers to two digits in monthly file names, so month 3 becomes 03.
     */
    private static DecimalFormat df02 = new DecimalFormat( "00" );

    /**
     * Delegates to the millisecond constructor; the weekly rebuild uses this form with dates
     * spaced one week apart.
     */
    public LumBuilder( String what, Date d )
    {
        this( what, d.getTime() );
    }
    /**
     * The position of a name in this array selects the constructor's case, so reordering it
     * changes which window each name gives; names are compared after lowercasing, and an unknown
     * name falls back to index 2, the weekly window.
     */
    private static String[] whats = { "last 24 houres", "daily", "weekly", "fiscal year", "custom", "monthly", "ffweek" };

    /**
     * Source of the shot list that run reads line by line; each line is tested against the
     * incomplete and complete shot patterns below.
     */
    static final String shotsUrl = "http://accelerator.example/SDAViewersServlets/shotList?show_not_completed=true";
    public LumBuilder( String what )
    {
        this( what, System.currentTimeMillis() );
    }

    /**
     * Passes t as both bounds; only the custom case reads the second one, and the monthly case
     * takes its month from it.
     */
    public LumBuilder( String what, long t )
    {
        this( what, t, t );
    }

    /**
     * Computes t1, t2 and baseFileName for the named window around t, reading tf only in the
     * custom and monthly cases.
     */
    public LumBuilder( String what, long t, long tf )
    {
        what = what.toLowerCase();
        // Default when no name matches: the weekly window.
        int idx = 2;
        for ( int i = 0; i < LumBuilder.whats.length; i++ )
        {
            if ( LumBuilder.whats[ i ].equals( what ) )
            {
                idx = i;
                break;
            }
        }
        // Monday as first day of week governs WEEK_OF_YEAR, getWeekYear and setWeekDate in the
        // weekly and ffweek cases.
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek( Calendar.MONDAY );
        c.setTimeInMillis( t );
        switch ( idx )
        {
            // Rolling window of the 24 hours ending at t; t at 15:00 gives t1 at 15:00 the day
            // before.
            case 0:
                t2 = t;
                t1 = t2 - 24 * 3600 * 1000;
                baseFileName = "24houres_" + sdf__.format( new Date( t1 ) ) + "_" + sdf_.format( new Date ( t2 ) );
                break;
            // The previous day from midnight, relative to t, plus 24 hours; a run at 04:30
            // therefore covers the whole previous calendar day.
            case 1:
                c.add( Calendar.DAY_OF_YEAR, -1 );
                c.set( Calendar.HOUR_OF_DAY, 0 );
                c.set( Calendar.MINUTE, 0 );
                c.set( Calendar.SECOND, 0 );
                c.set( Calendar.MILLISECOND, 0 );
                t1 = c.getTimeInMillis();
                t2 = t1 + 24 * 3600 * 1000;
                baseFileName = "day_" + sdf_.format( new Date( t1 ) );
                break;
            // Monday-to-Sunday week containing t; the week number is paired with the week year, so
            // a day near New Year gets the year its week belongs to.
            case 2:
            {
                c.set( Calendar.HOUR_OF_DAY, 0 );
                c.set( Calendar.MINUTE, 0 );
                c.set( Calendar.SECOND, 0 );
                c.set( Calendar.MILLISECOND, 0 );
                int week = c.get( Calendar.WEEK_OF_YEAR );
                int year = c.getWeekYear();
                System.out.printf( "week %d\n", week );
                c.set( Calendar.DAY_OF_WEEK, Calendar.MONDAY );
                // Monday 00:00 of that week becomes t1.
                c.setWeekDate( year, week, Calendar.MONDAY );
                System.out.println( c.getTime() );

                t1 = c.getTimeInMillis();
                // Seven days less two hours after Monday 00:00 lands on Sunday evening even when a
                // daylight-saving shift falls in the week; the fields below then move it to Sunday
                // 23:59:59.999.
                c.setTimeInMillis( t1 + 7 * 24 * 3600 * 1000 - 2 * 3600 * 1000 );
                c.set( Calendar.HOUR_OF_DAY, 23 );
                c.set( Calendar.MINUTE, 59 );
                c.set( Calendar.SECOND, 59 );
                c.set( Calendar.MILLISECOND, 999 );
                t2 = c.getTimeInMillis();
                baseFileName = "week_" + week + "_" + year;
                plotHeaderFormat = "Monday 00:00 - Monday 00:00 (CDF %.3f, D0 %.3f, Avg %.3f 1/pb)";
            }
            break;
            // Fiscal year starting 1 October: months are stepped back from t until October is
            // reached, so t in March goes to the previous October, and t in October keeps its
            // month; the label uses the year after that October.
            case 3:
                while( c.get( Calendar.MONTH ) != Calendar.OCTOBER )
                {
                    c.add( Calendar.MONTH, -1 );
                }
                c.set( Calendar.DAY_OF_MONTH, 1 );
                c.set( Calendar.HOUR_OF_DAY, 0 );
                c.set( Calendar.MINUTE, 0 );
                c.set( Calendar.SECOND, 0 );
                c.set( Calendar.MILLISECOND, 0 );
                t1 = c.getTimeInMillis();
                baseFileName = "fiscal_year_" + ( c.get( Calendar.YEAR ) + 1 );

                // The nominal end is one year after the start; if that is still in the future, the
                // end becomes today's midnight instead.
                c.add( Calendar.YEAR, 1 );

                if ( c.getTimeInMillis() > System.currentTimeMillis() )
                {
                    c.setTimeInMillis( System.currentTimeMillis() );
                    c.set( Calendar.HOUR_OF_DAY, 0 );
                    c.set( Calendar.MINUTE, 0 );
                    c.set( Calendar.SECOND, 0 );
                    c.set( Calendar.MILLISECOND, 0 );
                }
                t2 = c.getTimeInMillis();
                break;
            // Explicit window from t to tf; the bounds are swapped if given in reverse, so the
            // file name always lists the earlier time first.
            case 4:
                if ( t > tf )
                {
                    long ttt = t;
                    t = tf;
                    tf = ttt;
                }
                baseFileName = "custom_" + sdf__.format( new Date( t ) ) + "___"  + sdf__.format( new Date( tf ) );
                t1 = t;
                t2 = tf;
                break;
            // Calendar month containing tf; tf in March gives label month_03_ and covers 1 March
            // 00:00 up to 1 April 00:00, or up to now if that is earlier.
            case 5:
                c.setTimeInMillis( tf );
                c.set( Calendar.HOUR_OF_DAY, 0 );
                c.set( Calendar.MINUTE, 0 );
                c.set( Calendar.SECOND, 0 );
                c.set( Calendar.MILLISECOND, 0 );
                baseFileName = "month_" + df02.format( c.get( Calendar.MONTH ) + 1 ) + "_" + c.get( Calendar.YEAR );
                c.set( Calendar.DAY_OF_MONTH, 1 );
                t1 = c.getTimeInMillis();
                c.add( Calendar.MONTH, 1 );
                t2 = Math.min( c.getTimeInMillis(), System.currentTimeMillis() );
                break;
            // Friday 07:00 to the next Friday 07:00. DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY
            // (7), so Sunday through Friday takes the Friday of the previous week number, while
            // Saturday takes the Friday of the current week number and raises the label's week by
            // one.
            case 6:
            {
                c.set( Calendar.HOUR_OF_DAY, 7 );
                c.set( Calendar.MINUTE, 0 );
                c.set( Calendar.SECOND, 0 );
                c.set( Calendar.MILLISECOND, 0 );
                int ffweek = c.get( Calendar.WEEK_OF_YEAR );
                int ffyear = c.getWeekYear();
                System.out.printf( "ffweek %d\n", ffweek );


                if(c.get( Calendar.DAY_OF_WEEK  ) <= Calendar.FRIDAY)
                {
                    c.setWeekDate( ffyear, ffweek - 1, Calendar.FRIDAY );
                }
                else
                {
                    c.setWeekDate( ffyear, ffweek, Calendar.FRIDAY );
                    ffweek++;
                }
                c.set( Calendar.DAY_OF_WEEK, Calendar.FRIDAY );
                System.out.println( c.getTime() );

                t1 = c.getTimeInMillis();
                // Fixed length of seven days from t1; a week still in progress is cut to now by
                // the check after the switch.
                t2 = t1 + 7 * 24 * 3600 * 1000 ;
                baseFileName = "ffweek_" + ffweek + "_" + ffyear;
                plotHeaderFormat = "Friday 7 am to Friday 7 am (CDF %.3f, D0 %.3f, Avg %.3f 1/pb)";
            }
            break;
        }

        // Every window is capped at the current time, so a report for an unfinished period ends at
        // the moment of construction.
        if ( t2 > System.currentTimeMillis() )
        {
            t2 = System.currentTimeMillis();
        }

    }

    /**
     * Matches a shot line with a start but no stop attribute, whose date and time fields may have
     * one or two digits; group 1 is file_index, group 2 file_alias (used as the shot key) and
     * group 3 the start.
     */
    private static final Pattern incompleteShotPattern =
       Pattern.compile( "^\\s*<shot\\s+file_index='(\\d+)'\\s+file_alias='(\\d+)'\\s+start=\"(\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d{1,2}:\\d{1,2})\"\\s+title='..............4................\\s+'.*>" );

    /**
     * Same layout with both start and stop, every field two digits wide, and group 4 the stop; run
     * tries the incomplete pattern first and ignores a line matching neither.
     */
    private static final Pattern completeShotPattern =
       Pattern.compile( "^\\s*<shot\\s+file_index='(\\d+)'\\s+file_alias='(\\d+)'\\s+start=\"(\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}:\\d{2})\"\\s+stop=\"(\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}:\\d{2})\"\\s+title='..............4................\\s+'.*>" );

    /**
     * When true, run appends each shot's evaluated raw-data HTML to a log file.
     */
    public static boolean debugOutput = false;

    /**
     * Appends d's string form to the named file, creating missing parent directories first; on any
     * failure it prints the stack trace and passes d to the single-argument pln. Example:
     * 'logs/a.html' yields directory 'logs', while a name with no slash, or only a leading one,
     * yields no directory to create.
     */
    public void pln( String file, Object d )
    {
        FileOutputStream fos = null;
        try
        {
            File f =  new File( file );
            if (!f.exists())
            {
                int slash = file.lastIndexOf( '/' );
                String dir = ( slash > 0 ) ? file.substring( 0, slash ) : "";
                if ( dir.length() > 0 )
                {
                    File df = new File( dir );
                    if ( !df.exists() )
                    {
                        df.mkdirs();
                    }
                }
            }
            // Append mode, so repeated calls build up the same file instead of replacing it.
            fos = new FileOutputStream( f, true );
            fos.write( d.toString().getBytes() );
        }
        catch ( Exception exc )
        {
            exc.printStackTrace();
            pln( d );
        }
        finally
        {
            if ( fos != null )
            {
                try
                {
                    fos.close();
                    fos = null;
                }
                catch( Exception ignore )
                {
                }
            }
        }
    }

    /**
     * Static, so setOutputDir changes the directory for every instance, including those the timer
     * creates later.
     */
    private static String outputDir = "/export/users/html_write/AltLumTables";

    public void setOutputDir( String dir )
    {
        outputDir = dir;
    }

    /**
     * Returns the shared directory last set by setOutputDir or main.
     */
    public String getOutputDir( String dir )
    {
        return outputDir;
    }

    /**
     * Stem for the .html, .html~, .aida and .png outputs; every constructor case replaces this
     * default.
     */
    private String baseFileName = "integrated_lums_";

    /**
     * True only while run executes; read by isDone.
     */
    private boolean isRunning = false;

    /**
     * Works in four stages that must run in this order: read the shot list, keep the shots
     * overlapping [t1, t2], add each shot's samples into time2data, then write the HTML, AIDA
     * tuple and plot from time2data. The running totals carry over from shot to shot, in ascending
     * shot number. A failure while reading the shot list ends the method before anything is
     * written.
     */
    @Override
    public void run()
    {
        isRunning = true;
        setProgress( "Working for t1 = " + ( new Date( t1 ) ) + " till t2 = " + ( new Date( t2 ) ) );
        // Shot number to {start, stop} in epoch ms; an incomplete shot's stop is the moment its
        // line was read.
        SortedMap<Integer, long[]> shot2time = new TreeMap<Integer, long[]>();
        Map<Integer,Integer> shot2findex = new HashMap<Integer,Integer>();

        // Minutes after t1 to a row {shot, CDF running total, D0 running total}; NaN marks a
        // column with no sample in that minute, and the TreeMap keeps rows in time order for the
        // output stage.
        SortedMap<Integer, double[]> time2data = new TreeMap<Integer, double[]>();
        
        // HTML fragment listing each non-unity factor and each end-correction time, written above
        // the table.
        String factorTitle = "";
        double cdffactor = 1.0;
        double d0factor = 1.0;

        try
        {
            LineNumberReader lnr = new LineNumberReader( new InputStreamReader( new BufferedInputStream( ( new URL( shotsUrl ) ).openStream() ) ) );

            while ( true )
            {
                String line = lnr.readLine();
                if ( line == null )
                {
                    lnr.close();
                    break;
                }
                Matcher m = incompleteShotPattern.matcher( line );
                if ( m.matches() )
                {
                    // With its stop taken as now, an ongoing shot overlaps any window that reaches
                    // the present.
                    Date start =   ( sdfParseWhole.parse( m.group( 3 ) ) );
                    Integer shot = new Integer( m.group( 2 ) );
                    Integer findex = new Integer( m.group( 1 ) );
                    shot2findex.put( shot, findex );
                    shot2time.put( shot,  new long[] { start.getTime(), System.currentTimeMillis() } );
                    continue;
                }
                m = completeShotPattern.matcher( line );
                if ( m.matches() )
                {
                    Date start =   ( sdfParseWhole.parse( m.group( 3 ) ) );
                    Date stop =   ( sdfParseWhole.parse( m.group( 4 ) ) );
                    Integer shot = new Integer( m.group( 2 ) );
                    Integer findex = new Integer( m.group( 1 ) );
                    shot2findex.put( shot, findex );
                    shot2time.put( shot, new long[] {start.getTime(), stop.getTime() } );
                    continue;
                }
            }
        }
        catch( Exception exc )
        {
            exc.printStackTrace();
            return;
        }

        // Sorted, so shots are integrated in ascending shot number.
        SortedSet shots = new TreeSet();
        Iterator iter = shot2time.entrySet().iterator();
        while( iter.hasNext() )
        {
            Map.Entry me = ( Map.Entry )iter.next();
            // Entries are removed as they are read, so shot2time is empty once the filter is done.
            iter.remove();
            long[] larr = ( long[] )me.getValue();

            // shot overlaps [t1, t2] and did not start more than ten days before t1
            boolean b1 = ( ( t1 < larr[ 0 ] ) && ( t2 > larr[ 1 ] ) );
            boolean b2 = ( ( t1 > larr[ 0 ] ) && ( t2 < larr[ 1 ] ) );
            boolean b3 = ( ( t1 > larr[ 0 ] ) && ( t1 < larr[ 1 ] ) );
            boolean b4 = ( ( t2 > larr[ 0 ] ) && ( t2 < larr[ 1 ] ) );

            // Example: a still-running shot that started 15 days before t1 overlaps through b2 but
            // fails b5, while one that started 9 days before is kept. All comparisons are strict,
            // so a shot starting exactly at t1 and ending before t2 passes none of b1 to b4.
            boolean b5 = ( ( t1 - larr[ 0 ] < 10 * 24 * 3600000l ) || ( t1 < larr[ 0 ] ) );

            if ( ( b1 || b2 || b3 || b4 ) && b5 )
            {
                shots.add( me.getKey() );
            }
        }
        pln( shots );

        // Start of the elapsed time reported in the progress messages.
        long startReq = System.currentTimeMillis();

        // Running totals across all shots in the window, before the 0.001 scaling applied at
        // output.
        double curCDF = 0.0;
        double curD0 = 0.0;

        // Last value above 0.0001 in the current shot, reset for each shot; used to take back the
        // half weight when a shot ends on a zero or non-numeric entry.
        double lastGoodCDF = 0;
        double lastGoodD0 = 0;

        // Minute keys of those last good samples; unlike the values, they are not reset between
        // shots.
        Integer lastt = null;
        Integer lastD0tt = null;

        CachedResultSet rs = null;

        iter = shots.iterator();
        while( iter.hasNext() )
        {
            Integer shot = ( Integer )iter.next();
            iter.remove();

            // Each shot starts with factors of 1.0, replaced only when a correction table holds a
            // row for it; a failed query keeps the defaults.
            cdffactor = 1.0;
            d0factor = 1.0;
            try
            {
                rs = DbServer.ADBS.executeQuery( "select cdf_factor from appdb.lumowner.lum_corr_factors where shot=" + shot );
                if ( ( rs != null ) && ( rs.next() ) )
                {
                    cdffactor = rs.getDouble( "cdf_factor" );
                    if ( cdffactor != 1.0 )
                    {
                        factorTitle += shot + " CDF Factor: " + cdffactor + "<br>";                        
                    }
                }
                
                rs = DbServer.ADBS.executeQuery( "select d0_factor from appdb.lumowner.lum_d0_factors where shot=" + shot );
                if ( ( rs != null ) && ( rs.next() ) )
                {
                    d0factor = rs.getDouble( "d0_factor" );
                    if ( d0factor != 1.0 )
                    {
                        factorTitle += shot + " D0 Factor: " + d0factor + "<br>";
                    }
                }
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
            
            // The two sdaData sub-expressions are wrapped in tempVariable under the names cdfdata
            // and d0data, the names read back with getVariable once the expression has been
            // evaluated.
            Functor rawData =  htmlTag( "p", new Object[]
                {   "\nRaw Data for shot ",
                    shot.toString(),
                    "<br>\nCDF: ",
                    tempVariable( "cdfdata",
                         SDAFUtils.sdaData( "ColliderShot", shot, SDAFUtils.sdaCase( "ColliderShot", "HEP" ), minusOne, "C:B0ILUM", zero ) ),
                    "<br>\nD0: ",
                    tempVariable( "d0data",
                         SDAFUtils.sdaData( "ColliderShot", shot, SDAFUtils.sdaCase( "ColliderShot", "HEP" ), minusOne, "C:D0ANLM", zero ) ) } );

            SDAFUtils.consolidate( rawData );

            // The evaluated HTML goes only to the debug log; the samples are taken from the
            // variables.
            Object retVal = rawData.evaluate();

            if ( debugOutput )
            {
                pln( "/home/lumuser/LumBuilderLogFile.html", retVal );
            }

            setProgress( "taking data from " + shot + " - elapsed time is " + 0.001 * ( System.currentTimeMillis() - startReq ) + " seconds" );

            Object cdfTemp = getVariable( "cdfdata" );
            Object d0Temp = getVariable( "d0data" );
            List<Object> cdfRaw = null;
            List<Object> d0Raw = null;

            // A series may come back as an Object array, a List or a double array; each becomes a
            // List so the loop below can walk it with a ListIterator, and any other value gives an
            // empty list.
            if ( cdfTemp instanceof Object[] )
            {
                cdfRaw = Arrays.asList( ( Object[] )cdfTemp );
            }
            else if ( cdfTemp instanceof List )
            {
                cdfRaw = ( List )cdfTemp;
            }
            else if ( cdfTemp instanceof double[] )
            {
                cdfRaw = new ArrayList<Object>( ( ( double[] )cdfTemp ).length );
                for ( int i = 0; i < ( ( double[] )cdfTemp ).length; i++ )
                {
                    cdfRaw.add( new Double( ( ( double[] )cdfTemp )[ i ] ) );
                }
            }
            else
            {
                cdfRaw = new LinkedList<Object>();
            }

            if ( d0Temp instanceof Object[] )
            {
                d0Raw = Arrays.asList( ( Object[] )d0Temp );
            }
            else if ( d0Temp instanceof List )
            {
                d0Raw = ( List )d0Temp;
            }
            else if ( d0Temp instanceof double[] )
            {
                d0Raw = new ArrayList<Object>( ( ( double[] )d0Temp ).length );
                for ( int i = 0; i < ( ( double[] )d0Temp ).length; i++ )
                {
                    d0Raw.add( new Double( ( ( double[] )d0Temp )[ i ] ) );
                }
            }
            else
            {
                // Only the D0 branch logs the value it could not use.
                d0Raw = new LinkedList<Object>();
                pln( "D0 data for " + shot + " unavailable, functor returned " + d0Temp );
            }
            
            // Zero means no end correction; a stored timestamp makes every later sample count as
            // zero.
            long cdfTailTime = 0;
            long d0TailTime = 0;            

            try
            {
                rs = DbServer.ADBS.executeQuery( "select timestamp from appdb.lumowner.lum_end_correction where lum_type=1 and shot=" + shot );
                if( ( rs != null ) && ( rs.next() ) )
                {
                    String cdfstamp = rs.getString( "timestamp" );
                    cdfTailTime = sdfParseCorrection.parse( cdfstamp ).getTime();
                    factorTitle += shot + " cdf ignore : " + cdfstamp + "<br>";
                }

                rs = DbServer.ADBS.executeQuery( "select timestamp from appdb.lumowner.lum_end_correction where lum_type=2 and shot=" + shot );
                if( ( rs != null ) && ( rs.next() ) )
                {
                    String d0stamp = rs.getString( "timestamp" );
                    d0TailTime = sdfParseCorrection.parse( d0stamp ).getTime();
                    factorTitle += shot + " d0 ignore : " + d0stamp + "<br>";
                }
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
            

            // A shot with neither series is skipped and leaves the totals unchanged.
            if ( ( d0Raw.size() > 0 ) || ( cdfRaw.size() > 0 ) )
            {
                lastGoodCDF = 0;
                lastGoodD0 = 0;
                ListIterator<Object> cdfIter = cdfRaw.listIterator();
                ListIterator<Object> d0Iter = d0Raw.listIterator();

                // Walks both series in step; once the shorter one runs out, its side gets null and
                // its update is skipped.
                while( cdfIter.hasNext() || d0Iter.hasNext() )
                {
                    // Trapezoid weights: the first sample (nothing before it) and the last
                    // (nothing after it) get 0.5, inner ones 1.0, and a single sample gets 0.5.
                    // Example with factor 1: samples 10, 20, 30 add 3 + 12 + 9 = 24.
                    double mulCDF = ( cdfIter.hasPrevious() ) ? 1.0 : 0.5;
                    double mulD0 = ( d0Iter.hasPrevious() ) ? 1.0 : 0.5;

                    Object cdf = ( ( cdfIter.hasNext() ) ? cdfIter.next() : null );
                    Object d0 = ( ( d0Iter.hasNext() ) ? d0Iter.next() : null );

                    if ( !cdfIter.hasNext() )
                    {
                        mulCDF = 0.5;
                    }

                    if ( !d0Iter.hasNext() )
                    {
                        mulD0 = 0.5;
                    }
  
                    if( ( cdf != null ) && ( cdf instanceof TimedNumber ) )
                    {
                        double dval = ( ( TimedNumber )cdf ).doubleValue();
                        long ts = ( ( TimedNumber )cdf ).time();
                        
                        // The 1,000,000 ms threshold only tells a parsed timestamp from the zero
                        // default.
                        if ( ( cdfTailTime > 1000000 ) && ( ts > cdfTailTime ) )
                        {
                            dval = 0.0;
                        }
                        
                        // Minute bucket: ts 125,000 ms after t1 gives key 2, so samples from both
                        // series in the same minute share one row.
                        Integer tt = new Integer ( (int)( ( ts - t1 ) / 60000L ) );
                        double[] arr = null;
                        // Only values above 0.0001 count as good, so a run of zeros at the end
                        // does not replace the last good value.
                        if ( dval > 0.0001 )
                        {
                            lastt = tt;
                            lastGoodCDF = dval;
                        }

                        // Samples outside the window still update the last good value but add
                        // nothing to the totals.
                        if( ( ts > t1 ) && ( ts < t2 ) )
                        {
                            // The shot number in a row is that of whichever series created the row
                            // first.
                            if ( !time2data.containsKey(  tt ) )
                            {
                                arr = new double[] { shot.doubleValue(), Double.NaN, Double.NaN };
                                time2data.put( tt, arr );
                            }
                            else
                            {
                                arr = time2data.get( tt );
                            }

                            if ( !Double.isNaN( dval ) && !Double.isInfinite( dval ) )
                            {
                                // Dividing by the factor means a factor of 2 halves that shot's
                                // contribution.
                                curCDF += dval * mulCDF * 0.6 / cdffactor;
                            }
                            arr[ 1 ] = curCDF;
                            // When a shot's last in-window sample is at or below 0.0001, the half
                            // weight of this shot's last good value is taken back off the running
                            // total. Every earlier row whose CDF total is above the new total is then
                            // lowered to it, so no earlier row shows more than the corrected
                            // total. Example with factor 1 and samples 10, 20, 0 starting from
                            // zero: 3 + 12 + 0 = 15, minus 20 × 0.5 × 0.6 = 6, gives 9.
                            if ( ( mulCDF == 0.5 ) && ( dval <= 0.0001 ) && ( curCDF > 0 ) && !cdfIter.hasNext() )
                            {
                                curCDF -= lastGoodCDF * mulCDF * 0.6 / cdffactor;
                                arr[ 1 ] = curCDF;

                                Collection<double[]> set = ( (TreeMap)time2data ).values();
                                for ( double[] row : set )
                                {
                                    if ( row[ 1 ] > curCDF )
                                    {
                                        row[ 1 ] = curCDF;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // A non-numeric first or last entry also takes back the half weight of the
                        // last good value, on the row at lastt when it exists; since lastt is not
                        // reset, that row may belong to an earlier shot.
                        if ( ( mulCDF == 0.5 ) && ( cdf != null ) )
                        {
                            double[] arr = time2data.get( lastt );
                            if ( arr != null )
                            {
                                curCDF -= lastGoodCDF * mulCDF * 0.6 / cdffactor;
                                arr[ 1 ] = curCDF;
                            }
                        }
                    }

                    // Repeats the CDF logic on column 2, with the D0 factor, tail time and last
                    // good value.
                    if ( ( d0 != null ) && ( d0 instanceof TimedNumber ) )
                    {
                        double dval = ( ( TimedNumber )d0 ).doubleValue();
                        long ts = ( ( TimedNumber ) d0 ).time();
                        Integer tt = new Integer( (int)( ( ts - t1 ) / 60000L ) );
                        double[] arr = null;
                        
                        if ( ( d0TailTime > 1000000 ) && ( ts > d0TailTime ) )
                        {
                            dval = 0.0;
                        }

                        if ( dval > 0.0001 )
                        {
                            lastD0tt = tt;
                            lastGoodD0 = dval;
                        }

                        if ( ( ts > t1) && ( ts < t2) )
                        {
                            arr = null;
                            if ( !time2data.containsKey(  tt ) )
                            {
                                arr = new double[] { shot.doubleValue(), Double.NaN, Double.NaN };
                                time2data.put( tt, arr );
                            }
                            else
                            {
                                arr = time2data.get( tt );
                            }
                            if ( !Double.isNaN( dval ) && !Double.isInfinite( dval ) )
                            {
                                curD0 += dval * mulD0 * 0.6 / d0factor;
                            }
                            arr[ 2 ] = curD0;
                            // Same end-of-shot step as for CDF: the half weight of the last good
                            // value is removed, and any earlier D0 total above the new one is
                            // lowered to it.
                            if ( ( mulD0 == 0.5 ) && ( dval <= 0.0001 ) && ( curD0 > 0 ) && !d0Iter.hasNext() )
                            {
                                curD0 -= lastGoodD0 * mulD0 * 0.6 / d0factor;
                                arr[ 2 ] = curD0;

                                Collection<double[]> set = ( (TreeMap)time2data ).values();
                                for ( double[] row : set )
                                {
                                    if ( row[ 2 ] > curD0 )
                                    {
                                        row[ 2 ] = curD0;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        if ( ( mulD0 == 0.5 ) && ( d0 != null ) )
                        {
                            double[] arr = time2data.get( lastD0tt );
                            pln( "is arr null " + ( arr == null ) );
                            if ( arr != null )
                            {
                                curD0 -= lastGoodD0 * mulD0 * 0.6 / d0factor;
                                arr[ 2 ] = curD0;
                            }
                        }
                    }
                }
            }
            clearVariables();
            clearInstances();
            System.gc();
        }

        FileOutputStream fos = null;
        try
        {
            pln( "outputDir=" + outputDir );
            File dir = new File( outputDir );
            if ( !dir.exists() )
            {
                dir.mkdirs();
            }
            // The previous table for the same window is renamed to .html~ before the new one is
            // written.
            File f = new File( dir, baseFileName + ".html" );
            if ( f.exists() )
            {
                f.renameTo( new File( dir, baseFileName + ".html~" ) );
                f = new File( dir, baseFileName + ".html" );
            }

            ITuple tuple = null;
            ITree tree = null;
            IAnalysisFactory af = null;
            ITupleFactory tf = null;

            pln( "create AIDA file - started" );
            try
            {
                af = IAnalysisFactory.create();
                // AIDA store in XML beside the HTML file, opened writable and created anew.
                tree = af.createTreeFactory().create( dir.getAbsolutePath() + File.separator + baseFileName + ".aida", "xml", false, true );
                tf = af.createTupleFactory( tree );
                // Columns 0 to 4 are shot, hours since t1, cdf, d0 and average; the tuple.fill
                // calls below use these indices.
                tuple = tf.create( "Integrated_Luminosities", "Integrated Luminosities Table", "int shot; double hours, cdf, d0, aver", "" );
            }
            catch ( Exception ignore )
            {
                // Any setup failure drops the AIDA output entirely; the HTML table is still
                // written, without the AIDA and image links.
                af = null;
                tree = null;
                tuple = null;
                tf = null;
                ignore.printStackTrace();
            }

            pln( "create AIDA file - finished, write headers started" );

            // Overwrites rather than appends, since any old file was moved aside above.
            fos = new FileOutputStream( f );
            long curtime = t1;
            double prevCDF = 0.0;
            double prevD0 = 0.0;
            fos.write( "<html><head><title>Integrated Luminosity for ".getBytes() );
            fos.write( LumBuilder.sdfParser.format( new Date( t1 ) ).getBytes() );
            fos.write( " to ".getBytes() );
            fos.write( LumBuilder.sdfParser.format( new Date( t2 ) ).getBytes() );
            fos.write( "</title></head><body>".getBytes() );
            fos.write( "<p><h2>Integrated Luminosity for ".getBytes() );
            fos.write( LumBuilder.sdfParser.format( new Date( t1 ) ).getBytes() );
            fos.write( " to ".getBytes() );
            fos.write( LumBuilder.sdfParser.format( new Date( t2 ) ).getBytes() );
            fos.write( "</h2></p>".getBytes() );

            // Both links name files written later in this method under the same stem; the image
            // exists only if plotting succeeds.
            if ( tuple != null )
            {
                fos.write( "<p><a href='".getBytes() );
                fos.write( baseFileName.getBytes() );
                fos.write( ".aida'>AIDA file</a></p>".getBytes() );
                fos.write( "<p><img src='".getBytes() );
                fos.write( baseFileName.getBytes() );
                fos.write( ".png'/></p>".getBytes() );
            }
            
            fos.write( factorTitle.getBytes() );


            fos.write( "<table><tr><th>&nbsp;Shot&nbsp;</th><th>&nbsp;Time&nbsp;</th><th>&nbsp;Time (hours)&nbsp;</th><th>&nbsp;CDF 1/pb&nbsp;</th><th>&nbsp;D0 1/pb&nbsp;</th><th>&nbsp;Average 1/pb&nbsp;</th></tr>".getBytes() );

            DecimalFormat df = new DecimalFormat( "#######.000" );
            DecimalFormat df1 = new DecimalFormat( "#######" );
            
            // Alternates row shading: rows written while true keep the default background, the
            // others get a white style.
            boolean chet = true;

            if ( tuple != null )
            {
                // Opening row: zeros at t1, with shot -1 marking a row not tied to a shot.
                tuple.fill( 0, -1 );
            }

            if ( chet )
            {
                fos.write( "<tr><td>&nbsp;</td>".getBytes() );
            }
            else
            {
                fos.write( "<tr style='background:#FFFFFF'><td>&nbsp;</td>".getBytes() );
            }
            chet = !chet;

            double hours = ( curtime - t1 ) / ( 3.6e6 ); //ms to hours
            double sumCDF, sumD0, sumAve;
            fos.write( LumBuilder.sdf.format( new Date( curtime ) ).getBytes() );
            fos.write( "</td><td>".getBytes() );
            fos.write( df.format( hours ).getBytes() );
            fos.write( "</td><td>".getBytes() );
            // Totals are multiplied by 0.001 for the 1/pb columns.
            fos.write( df.format( sumCDF = prevCDF * 0.001 ).getBytes() );
            fos.write( "</td><td>".getBytes() );
            fos.write( df.format( sumD0 = prevD0 * 0.001 ).getBytes() );
            fos.write( "</td><td>".getBytes() );
            // The average column is the mean of the two totals; totals of 200 and 100 show 0.150
            // after scaling.
            fos.write( df.format( sumAve = ( ( ( prevD0 + prevCDF ) * 0.5 ) * 0.001 ) ).getBytes() );
            fos.write( "</td></tr>".getBytes() );

            if ( tuple != null )
            {

                tuple.fill( 1, hours );
                tuple.fill( 2, prevCDF );
                tuple.fill( 3, prevD0 );
                tuple.fill( 4, 0.5 * ( prevCDF + prevD0 ) );
                tuple.addRow();
            }

            pln( "headers written" );

            // Rows come out in ascending minute order and are removed as they are written.
            iter = time2data.entrySet().iterator();
            while ( iter.hasNext() )
            {
                Map.Entry me = ( Map.Entry )iter.next();
                iter.remove();
                // Row time rebuilt from its minute key, so it is t1 plus a whole number of
                // minutes.
                long ts = ( ( Number )me.getKey() ).longValue() * 60000L + t1;
                // The first data row replaces the t1 placeholder; because keys only increase,
                // every later row then passes ts >= curtime.
                if ( curtime == t1 )
                {
                    curtime = ts;
                } 
                double[] arr = ( double[] )me.getValue();
                if ( ts >= curtime && ts >= t1 )
                {
                    // A NaN column means only the other series had a sample in that minute, so the
                    // previous total is carried into the row. Example before scaling: rows (5,
                    // NaN) then (NaN, 7) print 5, 0 and then 5, 7.
                    if ( !Double.isNaN( arr[ 1 ] ) && !Double.isInfinite( arr[ 1 ] ) )
                    {
                        prevCDF = arr[ 1 ];
                    }
                    if ( !Double.isNaN( arr[ 2 ] ) && !Double.isInfinite( arr[ 2 ] ) )
                    {
                        prevD0 = arr[ 2 ];
                    }

                    hours = ( ts - t1 ) / ( 3.6e6 ); //ms to hours

                    if ( chet )
                    {
                        fos.write( "<tr><td>".getBytes() );
                    }
                    else
                    {
                        fos.write( "<tr style='background:#FFFFFF'><td>".getBytes() );
                    }
                    chet = !chet;

                    fos.write( df1.format( arr[ 0 ] ).getBytes() );
                    fos.write( "</td><td>".getBytes() );

                    fos.write( LumBuilder.sdf.format( new Date( ts ) ).getBytes() );
                    fos.write( "</td><td>".getBytes() );
                    fos.write( df.format( hours ).getBytes() );
                    fos.write( "</td><td>".getBytes() );
                    fos.write( df.format( sumCDF = prevCDF * 0.001 ).getBytes() );
                    fos.write( "</td><td>".getBytes() );
                    fos.write( df.format( sumD0 = prevD0 * 0.001 ).getBytes() );
                    fos.write( "</td><td>".getBytes() );
                    fos.write( df.format( sumAve = ( ( ( prevD0 + prevCDF ) * 0.5 ) * 0.001 ) ).getBytes() );
                    fos.write( "</td></tr>".getBytes() );

                    if ( tuple != null )
                    {
                        tuple.fill( 0, (int)arr[ 0 ] );
                        tuple.fill( 1, hours );
                        // The tuple stores the scaled values, matching the table columns.
                        tuple.fill( 2, prevCDF * 0.001 );
                        tuple.fill( 3, prevD0 * 0.001 );
                        tuple.fill( 4, 0.5 * ( ( prevD0 + prevCDF ) * 0.001 ) );
                        tuple.addRow();
                    }

                    curtime = ts;
                }
            }
            pln( "data file almoust written, AIDA file almoust filled" );

            // A closing row is added only if t2 is more than twenty minutes after the last row.
            // Example: last row at 13:00 and t2 at 13:15 gives curtime 13:10, a 5-minute gap and
            // no row; t2 at 14:00 leaves 50 minutes and adds a row at 14:00.
            curtime += 600000; //ten minutes

            if ( ( t2 - curtime ) > 600000 ) // ten minutes
            {
                curtime = t2;
                hours = ( curtime - t1 ) / ( 3.6e6 ); //ms to hours

  
                if ( chet )
                {
                    fos.write( "<tr><td>&nbsp;</td><td>".getBytes() );
                }
                else
                {
                    fos.write( "<tr style='background:#FFFFFF'><td>&nbsp;</td><td>".getBytes() );
                }
                chet = !chet;

                fos.write( LumBuilder.sdf.format( new Date( curtime ) ).getBytes() );
                fos.write( "</td><td>".getBytes() );
                fos.write( df.format( hours ).getBytes() );
                fos.write( "</td><td>".getBytes() );
                fos.write( df.format( sumCDF = prevCDF * 0.001 ).getBytes() );
                fos.write( "</td><td>".getBytes() );
                fos.write( df.format( sumD0 = prevD0 * 0.001 ).getBytes() );
                fos.write( "</td><td>".getBytes() );
                fos.write( df.format( sumAve = ( ( ( prevD0 + prevCDF ) * 0.5 ) * 0.001 ) ).getBytes() );
                fos.write( "</td></tr>".getBytes() );

                if ( tuple != null )
                {
                    // Shot -1 again marks a row not tied to a shot.
                    tuple.fill( 0, -1 );
                    tuple.fill( 1, hours );
                    tuple.fill( 2, prevCDF * 0.001 );
                    tuple.fill( 3, prevD0 * 0.001 );
                    tuple.fill( 4, 0.5 * ( ( prevD0 + prevCDF ) * 0.001 ) );
                    tuple.addRow();
                }
            }

            fos.write( "</table></body></html>".getBytes() );
            
            if ( tree != null )
            {
                // Commits the filled tuple before it is projected into clouds below.
                tree.commit();
            }

            //////////////////////////////// hist
            if ( tree != null )
            {
                try
                {
                    IHistogramFactory hf = af.createHistogramFactory( tree );
                    IDataPointSetFactory dpsf = af.createDataPointSetFactory( tree );

                    ICloud2D cloud1 = null;
                    // Cloud titles carry the final totals left in sumCDF, sumD0 and sumAve by the
                    // last row written.
                    cloud1 = hf.createCloud2D( "cdf", "CDF Luminosity " + df.format( sumCDF ) );
                    tuple.project( cloud1, tf.createEvaluator( "hours" ), tf.createEvaluator( "cdf" ) );

                    ICloud2D cloud2 = hf.createCloud2D( "d0", "D0 Luminosity " + df.format( sumD0 ) );
                    tuple.project( cloud2, tf.createEvaluator( "hours" ), tf.createEvaluator( "d0" ) );
                
                    ICloud2D cloud3 = hf.createCloud2D( "aver", "Average Luminosity " + df.format( sumAve ) );
                    tuple.project( cloud3, tf.createEvaluator( "hours" ), tf.createEvaluator( "aver" ) );
                    // Epoch seconds of t1; with factor 3600 each point's x becomes epoch seconds
                    // for the date-type x axis set below. Example: t1 = 1,000,000,000,000 ms and
                    // 2.5 hours give 1,000,000,000 + 9,000.
                    double secOffset = ( ( t1 / 1000L ) );
                
                    // Plotting needs all three clouds non-empty; otherwise no image is written,
                    // even though the HTML may link to one.
                    if ( ( cloud2.entries() != 0 ) && ( cloud1.entries() != 0 ) && ( cloud3.entries() != 0 ) )
                    {
                        IPlotter plotter =  af.createPlotterFactory().create("Luminosities, 1/nb");
                        // Removes the default regions, so the only region is the one created after
                        // the size parameters are set.
                        plotter.destroyRegions();
                        pln( Arrays.toString( plotter.availableParameters() ) );
                        plotter.setParameter( "plotWidth", "800" );
                        plotter.setParameter( "plotHeight", "600" );
                        plotter.setParameter( "width", "800" );
                        plotter.setParameter( "height", "600" );
                        plotter.createRegion();
                        IPlotterStyle regionStyle = plotter.region( 0 ).style();
                        regionStyle.setParameter( "showStatisticsBox","false" );
                        String title = baseFileName.replace( '_', ' ');
                        if ( title.startsWith( "week ") )
                        {
                            title += " (" + sdfWeekComment.format( new Date( t1 ) ) + "  " + sdfWeekComment.format( new Date( t2 ) ) + ")";
                        }
                        else if ( title.startsWith( "month ") )
                        {                            
                            title =  sdfMonthComment.format( new Date( t1 / 2 + t2 / 2 ) );
                        }
                        else if ( title.startsWith( "day ") )
                        {
                            title = "day, " + sdfDayComment.format( new Date( t1 / 2 + t2 / 2 ) );
                        }
                        // Fills plotHeaderFormat's three %.3f slots with the scaled totals.
                        plotter.region( 0 ).setTitle( String.format( plotHeaderFormat, sumCDF, sumD0, sumAve ) );
                        double factor = 1.0;
                        String xAxisLabel = "hours";
                        // Hours become seconds for the date axis, so the hours defaults above are
                        // always replaced.
                        factor = 3600.0;
                        xAxisLabel = "date / time";

                        regionStyle.xAxisStyle().setParameter( "type", "date" );
                        setStyle( regionStyle );

                        IDataPointSet dps1 = dpsf.create( "cdf_dps", "CDF", 2 );
                    
                        // Each cloud is copied point by point into a two-coordinate data point
                        // set, with x shifted to epoch seconds and y unchanged.
                        for ( int i = 0; i < cloud1.entries(); i++ )
                        {
                            dps1.addPoint();
                            dps1.point( i ).coordinate( 0 ).setValue( secOffset + factor * cloud1.valueX( i ) );
                            dps1.point( i ).coordinate( 1 ).setValue( cloud1.valueY( i ) );

                        }
                        IDataPointSet dps2 = dpsf.create( "d0_dps", "D0", 2 );
                        for ( int i = 0; i < cloud2.entries(); i++ )
                        {
                            dps2.addPoint();
                            dps2.point( i ).coordinate( 0 ).setValue( secOffset + factor * cloud2.valueX(i) );
                            dps2.point( i ).coordinate( 1 ).setValue( cloud2.valueY(i) );

                        }

                        IDataPointSet dps3 = dpsf.create( "aver_dps", "Average", 2 );
                        for ( int i = 0; i < cloud3.entries(); i++ )
                        {
                            dps3.addPoint();
                            dps3.point( i ).coordinate( 0 ).setValue( secOffset + factor * cloud3.valueX( i ) );
                            dps3.point( i ).coordinate( 1 ).setValue( cloud3.valueY( i ) );

                        }

                        // Red, Blue and Green tell apart the cdf, d0 and average series.
                        IPlotterStyle style1 = af.createPlotterFactory().createPlotterStyle();
                        setupPlotterStyle( style1, "Red" );
                        IPlotterStyle style2 = af.createPlotterFactory().createPlotterStyle();
                        setupPlotterStyle( style2, "Blue" );
                        IPlotterStyle style3 = af.createPlotterFactory().createPlotterStyle();
                        setupPlotterStyle( style3, "Green" );

                        plotter.region( 0 ).plot( dps1, style1 );
                        plotter.region( 0 ).plot( dps2, style2 );
                        plotter.region( 0 ).plot( dps3, style3 );

                        // For a user name starting with nobody, the home and temporary directories
                        // are repointed before the image is written.
                        if ( System.getProperty( "user.name" ).startsWith( "nobody" ) )
                        {
                            System.setProperty( "user.home", "/export/users/html_write/AltLumTables" );
                            System.setProperty( "java.io.tmpdir", "/tmp" );
                        }

                        
                        Properties p = new Properties();
                        p.setProperty( "width", "800" );
                        p.setProperty( "height", "600" );
                        // The cast needs the AIDA reference Plotter, which provides writeToFile; a
                        // failure logs the target path and leaves the HTML and AIDA files in
                        // place.
                        try
                        {
                            ( ( Plotter )plotter ).writeToFile( dir.getAbsolutePath() + File.separator + baseFileName + ".png" );
                        }
                        catch ( Exception exp )
                        {
                            pln( dir.getAbsolutePath() + File.separator + baseFileName + ".png" );
                            exp.printStackTrace();
                        }
                    }
                }
                catch ( Exception exc )
                {
                    exc.printStackTrace();
                }
            }
            if ( tree != null )
            {
                // Commits again, so the clouds and data point sets added to the tree are stored,
                // then closes the store.
                tree.commit();
                tree.close();
            }
            //////////////////////////////// hist - end
        }
        catch ( Exception exc )
        {
            exc.printStackTrace();
        }
        finally
        {
            if ( fos != null )
            {
                try
                {
                    fos.close();
                    fos = null;
                }
                catch( Exception ignore )
                {
                }
            }
        }
        setProgress( "It tooks " + 0.001 * ( System.currentTimeMillis() - startReq ) + " seconds" );
        // isDone reports true again from here.
        isRunning = false;
    }

    /**
     * Three %.3f slots for the CDF, D0 and average totals; the weekly and ffweek cases replace
     * this default.
     */
    private String plotHeaderFormat = "Integrated Luminosity ( CDF %.3f, D0 %.3f, Avg %.3f 1/pb )";
   
    /**
     * Gives a series one colour for both its markers and the solid line joining its points.
     */
    public void setupPlotterStyle( IPlotterStyle style, String color )
    {
        style.dataStyle().markerStyle().setParameter( "color", color );
        style.dataStyle().setParameter( "connectDataPoints", "true" );
        style.dataStyle().lineStyle().setLineType( "solid" );
        style.dataStyle().lineStyle().setThickness( 1 );
        style.dataStyle().setParameter( "lineBetweenPointsColor",  color  );
    }

    private String title = null;

    /**
     * Also true before run has started, since isRunning starts false.
     */
    public boolean isDone()
    {
        return !isRunning;
    }

    /**
     * Prints each element on its own line through the single-argument pln, between lines holding [
     * and ], or prints null for a null array.
     */
    static void pln( String[] arr )
    {
        if ( arr == null )
        {
            pln( "null" );
        }
        else
        {
            pln( "[" );
            for ( int i = 0; i < arr.length; i++ )
            {
                pln( arr[ i ] );
            }
            pln( "]" );
        }
    }

    /**
     * Sets the fonts and colours of the region title and both axes, plus small markers and legend
     * text.
     */
    static void setStyle( IPlotterStyle regionStyle )
    {
        regionStyle.titleStyle().textStyle().setFontSize(16.0);
        regionStyle.titleStyle().textStyle().setColor("orange");
        regionStyle.xAxisStyle().labelStyle().setFontSize(12.0);
        regionStyle.xAxisStyle().labelStyle().setItalic(true);
        regionStyle.xAxisStyle().labelStyle().setColor("black");
        regionStyle.xAxisStyle().tickLabelStyle().setFontSize(10.0);
        regionStyle.xAxisStyle().tickLabelStyle().setBold(true);
        regionStyle.xAxisStyle().tickLabelStyle().setColor("blue");
        regionStyle.yAxisStyle().labelStyle().setFontSize(12.0);
        regionStyle.yAxisStyle().labelStyle().setItalic(true);
        regionStyle.yAxisStyle().labelStyle().setColor("brown");
        regionStyle.yAxisStyle().tickLabelStyle().setFontSize(10.0);
        regionStyle.yAxisStyle().tickLabelStyle().setBold(true);
        regionStyle.yAxisStyle().tickLabelStyle().setColor("green");
        regionStyle.dataStyle().markerStyle().setParameter( "size", "2" );
        regionStyle.dataStyle().markerStyle().setParameter( "shape", "0" );
        regionStyle.setParameter( "legendFontSize", "8" );
    }

    /**
     * Single shared timer; startMonitor replaces it and stopMonitor clears it.
     */
    private static Timer timer = null;

    /**
     * Cancels any earlier timer, so calling this twice does not leave two schedules, then checks
     * the clock once a minute, starting a minute from now. Builds happen only in ticks that fall
     * inside the exact minutes 04:30 and 07:10, and they run one after another on the timer
     * thread.
     */
    public static void startMonitor()
    {
        if ( timer != null )
        {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule( new TimerTask()
        {
            @Override
            public void run()
            {
                Calendar c = Calendar.getInstance();
                c.setFirstDayOfWeek( Calendar.MONDAY );
                c.setTime( new Date() );

                // Heartbeat at minutes 0, 20 and 40 of each hour.
                if ( c.get( Calendar.MINUTE ) % 20 == 0 )
                {
                    System.out.println( "\r\n LumBuilder daemon still on ..." );
                }

                // At 04:30: yesterday, the current week so far, the current month so far and the
                // fiscal year so far.
                if ( ( c.get( Calendar.HOUR_OF_DAY  ) == 4 ) && ( c.get( Calendar.MINUTE ) ==  30 ) )
                {
                    LumBuilder lb = new LumBuilder( "daily",  ( System.currentTimeMillis() - 0 ) );
                    lb.run();

                    lb = new LumBuilder( "weekly",  ( System.currentTimeMillis() - 0 ) );
                    lb.run();

                    lb = new LumBuilder( "monthly",  ( System.currentTimeMillis() - 0 ) );
                    lb.run();

                    lb = new LumBuilder( "fiscal year",  ( System.currentTimeMillis() - 0 ) );
                    lb.run();

                    // On the 1st, 24 hours back lands in the previous month, which is rebuilt in
                    // full.
                    if ( c.get( Calendar.DAY_OF_MONTH ) == 1 )
                    {
                        lb = new LumBuilder( "monthly",  ( System.currentTimeMillis() - 24 * 3600000 ) );
                        lb.run();
                    }

                    // On Monday, four days back lands on the previous week's Thursday, so the
                    // finished week is rebuilt.
                    if ( c.get( Calendar.DAY_OF_WEEK  ) == Calendar.MONDAY )
                    {
                        lb = new LumBuilder( "weekly",  (System.currentTimeMillis() - 24 * 3600000 * 4 ) );
                        lb.run();
                    }
                }
                else if ( ( c.get( Calendar.HOUR_OF_DAY  ) == 7 ) && ( c.get( Calendar.MINUTE ) ==  10 ) )
                {
                    // 07:10 falls after the 07:00 boundary of the Friday-based window.
                    LumBuilder lb = new LumBuilder( "ffweek",  System.currentTimeMillis() - 0 );
                    lb.run();
                }
            }
         }, 60000, 60000 );
        System.out.println( "daemon started" );
    }

    /**
     * Cancels the timer if present; a later startMonitor creates a new one.
     */
    public static void stopMonitor()
    {
        if ( timer != null )
        {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * Rebuilds the 52 weeks before the current one, in sequence, on a new thread, so the caller
     * returns at once.
     */
    public static void recomputeAllWeekly()
    {
        Thread th = new Thread()
        {
            @Override
            public void run()
            {
                final long week = 7 * 24 * 3600 * 1000;
                long t = System.currentTimeMillis();
                for ( int i = 1; i < 53; i++ )
                {
                    LumBuilder lb = new LumBuilder( "weekly", new Date( t - i * week ) );
                    lb.run();
                }
            }
        };
        th.start();
    }

    /**
     * Builds one custom window with the output directory overridden, then exits the JVM.
     */
    public static void main( final String[] argv )
    throws Exception
    {
        outputDir = "/home/lumuser/AltLumTables";
        LumBuilder lb = null;

        lb = new LumBuilder( "custom", sdfParseWhole.parse( "09/01/2011 00:00:50" ).getTime(), sdfParseWhole.parse( "09/01/2011 20:00:00" ).getTime() );
        lb.run();

        System.exit( 0 );
    }
}
