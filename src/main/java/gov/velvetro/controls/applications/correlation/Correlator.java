/*
 * Pairs X devices with Y devices and turns time-stamped readings of each into X-versus-Y points. X
 * readings are buffered per device, kept in time order either in a TreeSet or in a list re-sorted
 * after each append, and trimmed when they outgrow bufferSize. Y readings go through fitAll, which
 * finds each X device paired with that Y and asks getX4T for X at the Y time, either by local
 * interpolation in the buffer or by a regression whose raw arrays and fitted coefficients are
 * cached per device in xArrays. Y points whose X cannot yet be found are queued and retried by
 * checkDelayedRequests when that X device receives data, and every point goes to process, which
 * draws only those with a known X. One of the setup methods must run first, since correlate and
 * fitAll do nothing while correlatedDevices is null.
 */
package gov.velvetro.controls.applications.correlation;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompDeviceItem;
import gov.velvetro.controls.daq.items.CompoundDaqItem;
import gov.velvetro.controls.daq.items.CompoundDataLoggerItem;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.CompoundSnapItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DeviceIndexArrayItem;
import gov.velvetro.controls.daq.items.DeviceNameArrayItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.tools.comparators.Double0ArrayComparator;
import gov.velvetro.controls.tools.comparators.StringArrayComparator;
import gov.velvetro.controls.tools.math.functionals.regressions.Exponent1Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Exponent2Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Exponent3Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Exponent4Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Exponent5Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Exponent6Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Exponent7Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Hyperbolic2Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Hyperbolic3Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Hyperbolic4Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Hyperbolic5Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.HyperbolicRegression;
import gov.velvetro.controls.tools.math.functionals.regressions.LinearRegression;
import gov.velvetro.controls.tools.math.functionals.regressions.LnRegression;
import gov.velvetro.controls.tools.math.functionals.regressions.Log10Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.ParabolicRegression;
import gov.velvetro.controls.tools.math.functionals.regressions.PolinomialRegression;
import gov.velvetro.controls.tools.math.functionals.regressions.PowRegression;
import gov.velvetro.controls.tools.math.functionals.regressions.RegressionAdapter;
import gov.velvetro.controls.tools.math.functionals.regressions.SqrtRegression;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Title: Correlator Description: This class is a logic core for the X-Y Time Series correlator;
 * X values for a Y time are found either locally (Step or Linear interpolation over the buffered X
 * points) or by a regression function fitted over the buffered X points.
 */
public class Correlator implements Serializable {

  private static final long serialVersionUID = 1L;

  // class entries
  public static void pln( final String s ) { System.out.println( s ); }

  /**
   * Prints only when classBugs is on; the flag is static, so one setting applies to every
   * instance.
   */
  public static void debug( final String s ) { if ( classBugs ) pln( s ); }

  private static boolean classBugs = false;

  public static void setClassBugs( final boolean classBugs ) {
    Correlator.classBugs = classBugs;
  }

  public static boolean isClassBugs() { return classBugs; }

  /**
   * True once a setup method has built the X-to-Y map; the map is transient, so a deserialized
   * instance reads false until it is set up again.
   */
  public boolean isInitialized() {
    return correlatedDevices != null;
  }

  /**
   * Added to the Y time before local buffer lookups in getLocalX4T; the regression path uses the
   * time as given.
   */
  protected double timeShift = 0;

  public double getTimeShift() {
    return timeShift;
  }

  public void setTimeShift( final double timeShift ) {
    this.timeShift = timeShift;
  }

  /**
   * Fraction of bufferSize kept when a buffer is trimmed: with 4096 and 0.75, a buffer that grows
   * past 4096 points is cut back to 3072, so trimming does not run on every new point.
   */
  protected double histerezis = 0.75; // for buffer cleaning

  public double getHisterezis() {
    return histerezis;
  }

  /**
   * Values outside the open interval (0, 1) are ignored and the current fraction stays.
   */
  public void setHisterezis( final double histerezis ) {
    if ( histerezis < 1 && histerezis > 0 )
      this.histerezis = histerezis;
  }

  /**
   * When rangeFlag is on, local lookups give NaN if the nearest buffered point on the left lies
   * more than leftRange before the time, or the right one more than rightRange after it.
   */
  protected boolean rangeFlag = false;
  protected double leftRange = 0.00001;
  protected double rightRange = 0.00001;

  public void setRangeFlag( final boolean rangeFlag ) {
    this.rangeFlag = rangeFlag;
  }

  public boolean isRangeFlag() {
    return rangeFlag;
  }

  /**
   * Sets both sides to the same width.
   */
  public void setRange( final double leftRange ) {
    this.leftRange = this.rightRange = leftRange;
  }

  public void setLeftRange( final double leftRange ) {
    this.leftRange = leftRange;
  }

  public void setRightRange( final double rightRange ) {
    this.rightRange = rightRange;
  }

  public double getLeftRange() {
    return leftRange;
  }

  public double getRightRange() {
    return rightRange;
  }

  // work entries
  protected transient Map<String, String> correlatedDevices = null;
  /**
   * Comparator shared by every X buffer, the sort in xBufferAdjust and the searches in
   * getLocalX4T, so all of them see the same order.
   */
  protected Double0ArrayComparator d0a = new Double0ArrayComparator();

  protected double precision = d0a.getPrecision(); // precision for very close X value

  /**
   * Pushes the precision into the comparator too, and while rangeFlag is on widens either range
   * narrower than the precision, e.g. precision 0.001 lifts a leftRange of 0.00001 to 0.001; with
   * rangeFlag off the ranges are left alone.
   */
  public void setPrecision( final double precision ) {
    this.precision = precision;
    d0a.setPrecision( precision );
    if ( rangeFlag && this.precision > leftRange )
      leftRange = this.precision;
    if ( rangeFlag && this.precision > rightRange )
      rightRange = this.precision;
  }

  public double getPrecision() {
    return precision;
  }

  protected int bufferSize = 4096; // buffer size below 1 means unlimited buffer

  // it's expected to use one of these entries - TreeSet or SortedArrays

  public static final int DefaultBehaviour = 0;
  /**
   * Storage modes for X buffers; DefaultBehaviour is replaced by TreeMapSorting when buffers are
   * first made, or by SortedArrays when a CompoundSnapItem is read first.
   */
  public static final int TreeMapSorting = 1; // always sorted, slower, simple
  public static final int SortedArrays
          = 2; // always sorted, quick and dirty sorting, faster on addition

  public void setBufferSize( final int bufferSize ) {
    this.bufferSize = bufferSize;
  }

  public int getBufferSize() {
    return bufferSize;
  }

  protected int behaviour = DefaultBehaviour;

  public int getBehaviour() {
    return behaviour;
  }

  /**
   * Only buffers created after the change use the new mode, while xBufferAdjust and getLocalX4T
   * choose their cast from this value, so it has to match the buffers already in xData.
   */
  public void setBehaviour( final int behaviour ) {
    this.behaviour = behaviour;
  }

  // fitting parameters
  public static String[] fittingNames = {

    "None       -> use 'local' method Step or Linear",
    "Step       -> x(t) = x(t0) t0<=t",
    "Linear     -> x(t) = a*t + b",
    "Parabolic  -> x(t) = a*t^2 + b*t + c",
    "Polinomial -> x(t) = Sum a[i]*t^i, i = 0..N // you need to specify integer positive N",
    "'Power'    -> x(t) = a*x^N + b  // you need to specify double N",
    "Logarithmic(ln)    -> x(t) = a*ln(x) + b",
    "Logarithmic(log10) -> x(t) = a*log10(x) + b",
    "Square root-> x(t) = a*sqrt(t) + b",
    "Hyperbolic -> x(t) = a/t + b",
    "Hyperbolic2-> x(t) = 1/(a*t + b)",
    "Hyperbolic3-> x(t) = t/(a*t + b)",
    "Hyperbolic4-> x(t) = b/(a + t)",
    "Hyperbolic5-> x(t) = b*t/(a + t)",
    "Exponent 1 -> x(t) = a + b^t",
    "Exponent 2 -> x(t) = a*exp(b*t)",
    "Exponent 3 -> x(t) = a*10^(b*x)",
    "Exponent 4 -> x(t) = 1/(a + b*exp(-t))",
    "Exponent 5 -> x(t) = a * t^(b*t)",
    "Exponent 6 -> x(t) = a*exp(b/t)",
    "Exponent 7 -> x(t) = a*10^(b/t)"

  };

  /**
   * Fitting codes; each value is the index of its description in fittingNames, e.g. Sqrt = 8 is
   * the ninth entry.
   */
  public static final int None = 0;
  public static final int Step = 1;
  public static final int Linear = 2;
  public static final int Parabolic = 3;
  public static final int PolinomialFitting = 4;
  public static final int Power = 5;
  public static final int Ln = 6;
  public static final int Log10 = 7;
  public static final int Sqrt = 8;
  public static final int Hyperbolic = 9;
  public static final int Hyperbolic2 = 10;
  public static final int Hyperbolic3 = 11;
  public static final int Hyperbolic4 = 12;
  public static final int Hyperbolic5 = 13;
  public static final int Exponent1 = 14;
  public static final int Exponent2 = 15;
  public static final int Exponent3 = 16;
  public static final int Exponent4 = 17;
  public static final int Exponent5 = 18;
  public static final int Exponent6 = 19;
  public static final int Exponent7 = 20;

  /**
   * None makes getX4T use the local buffer lookup; other codes select the regression model built
   * in getX4T.
   */
  protected int fitting = None;

  public int getFitting() {
    return fitting;
  }

  /**
   * Drops the current model so getX4T builds a new one, and rewrites every device's raw arrays
   * into xArrays, so coefficients cached for the old model are refitted on the next lookup.
   */
  public void setFitting( final int fitting ) {
    this.fitting = fitting;
    regression = null;
    if ( xData != null && xArrays != null )
      for ( String key : xData.keySet() )
        recalculateX( key, (Collection<double[]>) xData.get( key ) );
  }

  /**
   * Local method used when fitting is None: Step takes the nearest point before the time, while
   * Linear and None both interpolate between the two neighbours.
   */
  protected int localFitting = None;

  public int getLocalFitting() {
    return localFitting;
  }

  public void setLocalFitting( final int localFitting ) {
    this.localFitting = localFitting;
  }

  /**
   * Degree for PolinomialFitting, cast to int so 3.7 gives 3, and the exponent for Power.
   */
  protected double power = 3;

  public double getFittingPower() {
    return power;
  }

  public void setFittingPower( final double power ) {
    this.power = power;
  }

  /**
   * Buffer type for SortedArrays; removeRange is made public so xBufferAdjust can drop the oldest
   * points in one call.
   */
  class MyArrayList extends ArrayList {

    private static final long serialVersionUID = 1L;

    @Override
    public void removeRange( final int i, final int i1 ) {
      super.removeRange( i, i1 );
    }

  }
  ;
  /**
   * Holds each pair as {Y, X}, ordered so that fitAll can take every X paired with one Y as a
   * single range.
   */
  protected transient TreeSet<String[]> y2x = new TreeSet<String[]>(
          new StringArrayComparator() );
  /**
   * X buffers keyed by X device name: a TreeSet or a MyArrayList of {time, value} points,
   * depending on behaviour.
   */
  protected transient Map<String, Iterable> xData = new HashMap<String, Iterable>();
  /**
   * Y points kept per Y device, filled only when the buffer is unlimited (bufferSize below 1).
   */
  protected transient Map<String, ArrayList> yData = new HashMap<String, ArrayList>();
  /**
   * Per X device, the Y points still waiting for an X, each stored as {trace pair, {time, y}}.
   */
  protected transient Map<String, ArrayList> delayedRequest = new HashMap<String, ArrayList>();

  // GUI
  protected transient CorrelatorGUI gui = null;

  public void setGUI( final CorrelatorGUI gui ) { this.gui = gui; }

  public CorrelatorGUI getGUI() { return gui; }

  /**
   * Builds a frame and takes its first content component as the GUI.
   */
  public void createGUI() {
    gui = (CorrelatorGUI) CorrelatorGUI.createFrame().getContentPane().getComponent( 0 );
  }

  // init methods
  public void setupFromItem( final DataItem item ) {
    // A compound of exactly two items takes the X list from the first and the Y list from the
    // second through the two-list setup; a compound of any other size sets nothing. Any other item
    // is read as one list of alternating X, Y names.
    if ( item instanceof CompoundDaqItem ) {
      final Vector compoundDaqItems = ( (CompoundDaqItem) item ).getCompoundDaqItems();
      if ( compoundDaqItems.size() == 2 ) {
        setupFromStrings(
                item2strs( (DaqDataItem) compoundDaqItems.get( 0 ) ),
                item2strs( (DaqDataItem) compoundDaqItems.get( 1 ) )
        );
      }
    } else
      setupFromStrings( item2strs( item ) );
  }

  public void setupFromStrings( final String[] correlationDeviceSet ) {
    correlatedDevices = new HashMap<String, String>();
    // Reads the array as alternating X, Y names: {A, B, C, D} gives A to B and C to D, and an odd
    // trailing name is dropped by the length/2 bound. The map is keyed by X, so a repeated X keeps
    // only its last Y.
    for ( int i = 0; i < correlationDeviceSet.length / 2; i++ ) {
      if ( correlationDeviceSet.length > 2 * i + 1 )
        correlatedDevices.put(
                correlationDeviceSet[ 2 * i ].trim().toUpperCase(),
                correlationDeviceSet[ 2 * i + 1 ].trim().toUpperCase()
        );
    }
    setUpAllAdditional();
  }

  public void setupFromStrings( final String[][] correlationDeviceSet ) {
    correlatedDevices = new HashMap<String, String>();
    // Rows shorter than two are skipped and extra columns are ignored.
    for ( int i = 0; i < correlationDeviceSet.length; i++ ) {
      if ( correlationDeviceSet[ i ].length >= 2 )
        correlatedDevices.put(
                correlationDeviceSet[ i ][ 0 ].trim().toUpperCase(),
                correlationDeviceSet[ i ][ 1 ].trim().toUpperCase()
        );
    }
    setUpAllAdditional();
  }

  public void setupFromStrings( final String[] deviceSetX, final String[] deviceSetY ) {
    correlatedDevices = new HashMap<String, String>();
    final int length = deviceSetX.length;
    final int length1 = deviceSetY.length;
    // Cycles the shorter list through the modulo: X {A, B, C} with Y {P} pairs A, B and C each
    // with P, while X {A} with Y {P, Q} puts A to P and then replaces it with A to Q.
    final int i = length > length1 ? length : length1;
    for ( int i1 = 0; i1 < i; i1++ ) {
      correlatedDevices.put( deviceSetX[ i1 % length ].trim().toUpperCase(), deviceSetY[ i1 % length1 ].trim().toUpperCase() );
      debug( "add pair " + deviceSetX[ i1 % length ] + ", " + deviceSetY[ i1 % length1 ] );
    }
    setUpAllAdditional();
  }

  protected void setUpAllAdditional() {
    // The null checks rebuild transient containers, which are null after deserialization; an unset
    // behaviour becomes TreeMapSorting here.
    if ( behaviour == DefaultBehaviour )
      behaviour = TreeMapSorting;
    if ( y2x == null )
      y2x = new TreeSet<String[]>( new StringArrayComparator() );
    if ( xData == null )
      xData = new HashMap<String, Iterable>();
    if ( yData == null )
      yData = new HashMap<String, ArrayList>();
    if ( delayedRequest == null )
      delayedRequest = new HashMap<String, ArrayList>();
    if ( xArrays == null )
      xArrays = new HashMap<String, Object>();

    // Gives every pair a fresh, empty X buffer and queue, replacing any left from an earlier
    // setup, and registers {Y, X} in y2x.
    for ( String key : correlatedDevices.keySet() ) {
      final String val = correlatedDevices.get( key );
      y2x.add( new String[]{ val, key } );
      switch ( behaviour ) {

        case TreeMapSorting:
          xData.put( key, new TreeSet<double[]>( d0a ) );
          break;
        case SortedArrays:
          xData.put( key, new MyArrayList() );
          break;
                default:
      }
      delayedRequest.put( key, new ArrayList() );
      yData.put( val, new ArrayList() );
    }
  }

  // constructors
  public Correlator() {
  }

  public Correlator( final DataItem item ) {
    setupFromItem( item );
  }

  public Correlator( final String[] correlationDeviceSet ) {
    setupFromStrings( correlationDeviceSet );
  }

  public Correlator( final String[][] correlationDeviceSet ) {
    setupFromStrings( correlationDeviceSet );
  }

  public Correlator( final String[] deviceSetX, final String[] deviceSetY ) {
    setupFromStrings( deviceSetX, deviceSetY );
  }

  // support devices - device names array from device item
  public String[] item2strs( final DataItem item ) {

    // Returns the device names an item carries, or null for item types not listed; setup trims and
    // upper-cases every name again, so the mixed handling here does not change the map keys.
    if ( item instanceof AcceleratorDevicesItem ) {
      final Vector devices = ( (AcceleratorDevicesItem) item ).getDevices();
      final String[] deviceNames = new String[ devices.size() ];
      for ( int i = 0; i < devices.size(); i++ )
        deviceNames[ i ]
                = ( (AcceleratorDevice) devices.get( i ) ).getName().trim();
      return deviceNames;
    } else if ( item instanceof SnapRequest )
      return new String[]{
        ( (SnapRequest) item ).getDevice().getDeviceName().trim()
      };
    else if ( item instanceof FTPRequest )
      return new String[]{
        ( (FTPRequest) item ).getDevice().getDeviceName().trim().toUpperCase()
      };
    else if ( item instanceof CompoundSnapItem ) {
      // Snap compounds choose SortedArrays when no mode is set; setupFromItem calls this before
      // setUpAllAdditional, so the choice is kept.
      if ( behaviour == DefaultBehaviour )
        behaviour = SortedArrays;
      final List plotRequests = ( (CompoundSnapItem) item ).getPlotRequests();
      final String[] deviceNames = new String[ plotRequests.size() ];
      for ( int i = 0; i < plotRequests.size(); i++ )
        deviceNames[ i ] = ( (SnapRequest) plotRequests.get( i ) ).getDevice()
                .
                getDeviceName().trim().toUpperCase();
      return deviceNames;
    } else if ( item instanceof CompoundFTPItem ) {
      final List plotRequests = ( (CompoundFTPItem) item ).getPlotRequests();
      final String[] deviceNames = new String[ plotRequests.size() ];
      for ( int i = 0; i < plotRequests.size(); i++ )
        deviceNames[ i ] = ( (FTPRequest) plotRequests.get( i ) ).getDevice()
                .
                getDeviceName().trim().toUpperCase();
      return deviceNames;
    } else if ( item instanceof DeviceNameArrayItem ) {
      final String[] nameArray = ( (DeviceNameArrayItem) item ).getNameArray();
      for ( int i = 0; i < nameArray.length; i++ )
        nameArray[ i ] = nameArray[ i ].trim().toUpperCase();
      return nameArray;
    } else if ( item instanceof DeviceIndexArrayItem ) {
      // Index arrays are turned into names through the shared name index first.
      final String[] names = DeviceNameIndex
              .getNames( ( (DeviceIndexArrayItem) item ).getIndexArray() );
      for ( int i = 0; i < names.length; i++ )
        names[ i ] = names[ i ].trim().toUpperCase();
      return names;
    } else if ( item instanceof CompDeviceItem )
      return new String[]{
        ( (CompDeviceItem) item ).getName().trim().toUpperCase()
      };
    else if ( item instanceof CompoundDataLoggerItem ) {
      final List names = ( (CompoundDataLoggerItem) item ).getNames();
      final String[] deviceNames = new String[ names.size() ];
      for ( int i = 0; i < deviceNames.length; i++ )
        deviceNames[ i ] = (String) names.get( i );
      return deviceNames;
    }
    return null;
  }

  // more control under data
  public void xWork( final String deviceName, final double[][] coordinates ) {
    // Adds X points for a device under its name as given, without the trim and upper-case that
    // correlate applies, creating its buffer when missing; unlike correlate it does not retry
    // queued Y points.
    Collection<double[]> buffer = null; // for correlation sets
    if ( xData == null )
      xData = new HashMap<String, Iterable>();
    if ( !xData.containsKey( deviceName ) ) {
      if ( behaviour == DefaultBehaviour )
        behaviour = TreeMapSorting;
      switch ( behaviour ) {
        case TreeMapSorting:
          xData.put( deviceName, buffer = new TreeSet<double[]>( d0a ) );
          break;
        case SortedArrays:
          xData.put( deviceName, buffer = new MyArrayList() );
          break;
                default:
      }
    } else
      buffer = (Collection<double[]>) xData.get( deviceName );
    // Each row is one {time, value} point.
    for ( int i = 0; i < coordinates.length; i++ )
      buffer.add( coordinates[ i ] );
    // Trimming before the refit makes the regression see only the kept points.
    xBufferAdjust( deviceName, buffer );

    if ( fitting != None )
      recalculateX( deviceName, buffer );
  }

  /**
   * Empties the X buffers; pairs, queues and anything already stored in xArrays stay.
   */
  public void clear() {
    if ( xData != null )
      for ( Iterable b : xData.values() )
        ( (Collection) b ).clear();
  }

  /**
   * Routes one reading whose coordinate is a flat list of pairs {t0, v0, t1, v1, ...}; a device
   * can be both an X and a Y, in which case its X data is stored before its Y points are matched.
   */
  public void correlate( final String deviceName, final double[] coordinate ) {
    final String s = deviceName.trim().toUpperCase();
    if ( correlatedDevices == null ) {
      message( "Correlator: correlatedDevices==null" );
      return;
    }
    final boolean yVal = correlatedDevices.containsValue( s );
    final boolean xVal = correlatedDevices.containsKey( s );
    if ( !( yVal || xVal ) ) {
      message( "Correlator: !(yVal || xVal) " + s );
      return;
    }

    // data part

    if ( xVal ) {
      // Pairs are read two at a time, so coordinate must have even length; an odd length runs past
      // the end on the last pair.
      final Collection<double[]> buffer = (Collection<double[]>) xData.get( s );
      for ( int i = 0; i < coordinate.length; i += 2 ) {
        buffer.add( new double[]{ coordinate[ i ], coordinate[ i + 1 ] } );
      }
      xBufferAdjust( s, buffer );
      // Refit on the new data, then let queued Y points try again against the updated buffer.
      if ( fitting != None )
        recalculateX( s, buffer );

      // request support
      checkDelayedRequests( s );
    }

    if ( yVal ) {
      // Several pairs are split and matched one by one; a single pair is passed as it is.
      if ( coordinate.length > 2 ) {
        for ( int i = 0; i < coordinate.length; i += 2 ) {
          fitAll( s, new double[]{ coordinate[ i ], coordinate[ i + 1 ] } );
        }
      } else
        fitAll( s, coordinate );
    }
  }

  /**
   * This is a default method to put new point to the graph. It uses
   * <code>gui.addDot(ChnNames, double[])</code> when a GUI is set, otherwise prints the point.
   *
   * @see CorrelatorGUI
   */
  public void process( final String[] ChnNames, final double[] NewPoint ) {
    // NewPoint is {x, y} and ChnNames is {Y name, X name}; a NaN x means no X was found, and such
    // a point is dropped here.
    if ( !Double.isNaN( NewPoint[ 0 ] ) ) {
      if ( gui != null )
        gui.addDot( ChnNames, NewPoint );
      else
        pln( "Correlator: trace " + ChnNames[ 0 ] + "(" + ChnNames[ 1 ] + ") " + "new point [" + NewPoint[ 0 ]
                + ", " +
                NewPoint[ 1 ] + "]"
        );
    }
  }

  // auxiliary methods
  // raw X arrays per device, replaced by the regression coefficients once fitted
  transient Map<String, Object> xArrays = new HashMap<String, Object>();

  /**
   * Transposes the buffer into {times[], values[]} and stores it under the device, replacing any
   * cached coefficients so doRegression refits on its next call; e.g. points (1, 5) and (2, 7)
   * become {{1, 2}, {5, 7}}.
   */
  protected void recalculateX( final String deviceName, final Collection<double[]> coordinates ) {
    final double[][] xVal = new double[ 2 ][ coordinates.size() ];
    int i = 0;
    for ( double[] ds : coordinates ) {
      xVal[ 0 ][ i ] = ds[ 0 ];
      xVal[ 1 ][ i ] = ds[ 1 ];
      i++;
    }
    xArrays.put( deviceName, xVal );
  }

  /**
   * The list buffer is re-sorted after appends so the binary search in getLocalX4T works; trimming
   * happens only past bufferSize.
   */
  protected void xBufferAdjust( final String key, final Collection<double[]> coordinates ) {

    if ( coordinates == null )
      return;

    if ( behaviour == SortedArrays ) {
      Collections.sort( (ArrayList) coordinates, d0a );
    }

    if ( bufferSize < 1 )
      return;

    // Drops points from the start of the order down to bufferSize * histerezis: with 4096 and
    // 0.75, a TreeSet of 4097 loses its first 1025 points and a list of 4097 gets removeRange(0,
    // 1025), both leaving 3072.
    if ( coordinates.size() > bufferSize ) {
      switch ( behaviour ) {
        case TreeMapSorting:
          final TreeSet buffer = (TreeSet) coordinates;
          while ( buffer.size() > bufferSize * histerezis )
            buffer.remove( buffer.first() );
          break;
        case SortedArrays:
          final MyArrayList b = (MyArrayList) coordinates;
          b.removeRange(
                  0,
                  (int) ( b.size() - bufferSize * histerezis )
          );
          break;
                default:

      }
    }
  }

  /**
   * Retries every queued Y point for X device s and sends each to process, which draws only those
   * that resolved. Resolved entries are nulled in the first pass and removed in the second, so
   * indices stay valid during the loop.
   */
  protected void checkDelayedRequests( final String s ) {
    if ( correlatedDevices == null ) {
      message( "Correlator checkDelayedRequest: correlatedDevices==null" );
      return;
    }

    final ArrayList fulfilled = delayedRequest.get( s );
    if ( fulfilled == null || fulfilled.size() == 0 )
      return;
    boolean clearAll = true;
    for ( int i = 0; i < fulfilled.size(); i++ ) {
      if ( fulfilled.get( i ) == null )
        continue;
      final String[] key = (String[]) ( (Object[]) fulfilled.get( i ) )[ 0 ];
      final double[] value = (double[]) ( (Object[]) fulfilled.get( i ) )[ 1 ];

      // key is {Y, X} and value is {time, y}; X is looked up at the Y time.
      final double x = getX4T( key[ 1 ], value[ 0 ] );
      if ( !Double.isNaN( x ) )
        fulfilled.set( i, null );
      else
        clearAll = false; // not all requests are satisfied
      process( key, new double[]{ x, value[ 1 ] } );
    }

    // When all resolved the queue is cleared in one step; otherwise nulls are removed, stepping i
    // back after each removal so the next entry is not skipped.
    if ( clearAll ) {
      fulfilled.clear();
    } else {
      for ( int i = 0; i < fulfilled.size(); i++ ) {
        if ( fulfilled.get( i ) == null ) {
          fulfilled.remove( i );
          i--;
        }
      }

    }

  }

  /**
   * Matches one Y point {time, y} against every X device paired with deviceName.
   */
  protected void fitAll( final String deviceName, final double[] yCoordinate ) {
    if ( correlatedDevices == null ) {
      message( "Correlator fitAll: correlatedDevices==null" );
      return;
    }

    // The range runs from {Y} up to {Y, "zzzzzzzzzzz"} over the {Y, X} entries of y2x; with an
    // element-by-element ordering it covers the pairs whose first name is deviceName.
    final SortedSet<String[]> s = y2x.subSet( new String[]{ deviceName }, new String[]{ deviceName, "zzzzzzzzzzz" } );
    if ( s.size() == 0 ) {
      message( "Correlator fitAll: cannot find traces for y='" + deviceName + "'" );
      return;
    }

    for ( String[] traces : s ) {
      double x = Double.NaN;
      // A failing lookup is printed and treated like a missing X.
      try {
        x = getX4T( traces[ 1 ], yCoordinate[ 0 ] );
      } catch ( Exception e ) {
        e.printStackTrace();
      }
      // Unresolved points wait in the X device's queue until correlate brings new X data; they are
      // still sent to process, which skips a NaN x.
      if ( Double.isNaN( x ) )
        delayedRequest.get( traces[ 1 ] ).add( new Object[]{ traces, yCoordinate } );
      if ( bufferSize < 1 )
        yData.get( traces[ 0 ] ).add( new Object[]{ traces, yCoordinate } );
      process( traces, new double[]{ x, yCoordinate[ 1 ] } );
    }

  }

  // Domains of work
  public double getX4T( final String deviceName, final double t ) {
    // Returns X at time t for an X device, or NaN when it cannot be found. With no fitting it uses
    // the local buffer; otherwise the model is built once from fitting and power and reused for
    // every device until setFitting resets it.
    if ( fitting == None )
      return getLocalX4T( deviceName, t );

    // complicated fitting
    if ( regression == null ) {
      switch ( fitting ) {
        case Linear:
          regression = new LinearRegression();
          break;
        case Parabolic:
          regression = new ParabolicRegression();
          break;
        case PolinomialFitting:
          regression = new PolinomialRegression( (int) power );
          break;
        case Power:
          regression = new PowRegression( power );
          break;
        case Ln:
          regression = new LnRegression();
          break;
        case Log10:
          regression = new Log10Regression();
          break;
        case Sqrt:
          regression = new SqrtRegression();
          break;
        case Hyperbolic:
          regression = new HyperbolicRegression();
          break;
        case Hyperbolic2:
          regression = new Hyperbolic2Regression();
          break;
        case Hyperbolic3:
          regression = new Hyperbolic3Regression();
          break;
        case Hyperbolic4:
          regression = new Hyperbolic4Regression();
          break;
        case Hyperbolic5:
          regression = new Hyperbolic5Regression();
          break;
        case Exponent1:
          regression = new Exponent1Regression();
          break;
        case Exponent2:
          regression = new Exponent2Regression();
          break;
        case Exponent3:
          regression = new Exponent3Regression();
          break;
        case Exponent4:
          regression = new Exponent4Regression();
          break;
        case Exponent5:
          regression = new Exponent5Regression();
          break;
        case Exponent6:
          regression = new Exponent6Regression();
          break;
        case Exponent7:
          regression = new Exponent7Regression();
          break;
        // Codes without a model here give NaN.
        default:
          return Double.NaN;
      }
    }
    return doRegression( deviceName, t );
  }
  /**
   * One model shared by all devices; doRegression loads each device's coefficients into it before
   * evaluating.
   */
  protected transient RegressionAdapter regression = null;

  /**
   * xArrays holds either raw arrays or fitted coefficients: raw arrays are fitted once and
   * replaced by the coefficients, which later calls load with setCoeff. A NaN or infinite
   * coefficient makes the result NaN instead of a value from a failed fit.
   */
  protected double doRegression( final String deviceName, final double t ) {
    if ( correlatedDevices == null || xArrays.get( deviceName ) == null )
      return Double.NaN;
    double[] coeff = null;
    if ( xArrays.get( deviceName ) instanceof double[][] ) {
      final double[][] traceArray
              = (double[][]) xArrays.get( deviceName );
      regression.transform( traceArray[ 0 ], traceArray[ 1 ] );
      coeff = regression.getCoeff();
      xArrays.put( deviceName, coeff );
    } else {
      coeff = (double[]) xArrays.get( deviceName );
      regression.setCoeff( coeff );
    }
    for ( int i = 0; i < coeff.length; i++ ) {
      if ( Double.isNaN( coeff[ i ] ) || Double.isInfinite( coeff[ i ] ) )
        return Double.NaN;
    }
    return regression.calculate( t );
  }

  /**
   * Searches the device's buffer around tt = t + timeShift with the probe {tt, 0}; a point
   * comparing equal to the probe gives its X directly, otherwise Step takes the left neighbour and
   * Linear or None interpolates between both.
   */
  protected double getLocalX4T( final String deviceName, final double t ) {
    if ( !xData.containsKey( deviceName ) )
      return Double.NaN;

    final double tt = t + timeShift;
    final double[] xVal = new double[]{ tt, 0 };
    switch ( behaviour ) {
      case TreeMapSorting:
        final TreeSet b = (TreeSet) xData.get( deviceName );
        // tailSet holds the points at or after the probe; an empty one means tt lies past the last
        // point, where only Step can still answer from the left.
        final TreeSet<double[]> buffer = (TreeSet<double[]>) b.tailSet( xVal ); // right side
        if ( buffer == null || buffer.size() == 0 ) {
          if ( localFitting != Step )
            return Double.NaN;
        } else // catching epsilon side
        if ( buffer != null && buffer.size() != 0 && d0a.compare( buffer.first(), xVal ) == 0 ) { // same

          return buffer.first()[ 1 ];
        }
        // now local interpolation
        final TreeSet<double[]> subb = (TreeSet<double[]>) b
                .headSet( xVal ); // left side
        // headSet holds the points strictly before the probe; none means tt precedes the whole
        // buffer.
        if ( subb == null || subb.size() == 0 )
          return Double.NaN;
        switch ( localFitting ) {
          case Step:
            final double[] pp = subb.last(); // left
            // With rangeFlag on and leftRange 0.5, a left point at 10 is too far for tt = 15 and
            // gives NaN.
            if ( rangeFlag && tt - pp[ 0 ] > leftRange )
              return Double.NaN;
            return pp[ 1 ];
          case None:
          case Linear:
            // from subb we have left, from buffer we have right
            final double[] right = buffer.first();
            if ( rangeFlag && right[ 0 ] - tt > rightRange )
              return Double.NaN;
            final double[] left = subb.last();
            if ( rangeFlag && tt - left[ 0 ] > leftRange )
              return Double.NaN;

            // Weighted mean of the two neighbours: left (10, 1.0), right (20, 3.0) and tt = 15
            // give (3.0 * 5 + 1.0 * 5) / 10 = 2.0.
            return ( right[ 1 ] * ( tt - left[ 0 ] ) + left[ 1 ]
                    * ( right[ 0 ]
                    - tt ) ) / ( right[ 0 ] - left[ 0 ] );
          default:
            return Double.NaN;
        }
      case SortedArrays:
        final ArrayList<double[]> buff = (ArrayList<double[]>) xData.get( deviceName );

        // binarySearch gives the index on a hit, else -(insertion point) - 1; e.g. ndx = -3 means
        // insertion point 2, so the left neighbour is at 1 and the right at 2.
        final int ndx = Collections.binarySearch( buff, xVal, d0a );
        if ( ndx >= 0 )
          return buff.get( ndx )[ 1 ];
        // -ndx above size means tt is after the last point, where only Step can answer from the
        // left.
        if ( -ndx > buff.size() && localFitting != Step ) // left correction
          return Double.NaN;
        if ( ndx == -1 ) // point lies before the first buffered X
          return Double.NaN;
        switch ( localFitting ) {
          case Step:
            if ( -ndx < 2 )
              return Double.NaN;
            // -ndx - 2 is the insertion point minus one, the last point before tt.
            final double[] pp = buff.get( -ndx - 2 ); // left
            if ( rangeFlag && tt - pp[ 0 ] > leftRange )
              return Double.NaN;
            return pp[ 1 ];
          case None:
          case Linear:
            // Linear
            final double[] right = buff.get( -ndx - 1 );
            if ( rangeFlag && right[ 0 ] - tt > rightRange )
              return Double.NaN;
            final double[] left = buff.get( -ndx - 2 );
            if ( rangeFlag && tt - left[ 0 ] > leftRange )
              return Double.NaN;
            return ( right[ 1 ] * ( tt - left[ 0 ] ) + left[ 1 ]
                    * ( right[ 0 ]
                    - tt ) ) / ( right[ 0 ] - left[ 0 ] );
          default:
            return Double.NaN;
        }
    }
    // Modes other than the two sorting ones give NaN.
    return Double.NaN;
  }

  /**
   * Status text goes to the GUI text when a GUI is set, else to standard output.
   */
  public void message( final String s ) {
    if ( gui == null )
      pln( s );
    else
      gui.append( s + "\n" );
  }

}
