/*
 * Fetches device values once through the DAQ job framework, waits for a clock event, and converts
 * values between raw and common units. retrieveOneShotData puts every requested device into one
 * AcceleratorDevicesItem and runs a single immediate DaqJob. It then blocks until the job
 * completes. OneShotCallback writes each reply into the block of a flat data array reserved for
 * that request, and writes its status into a parallel fault array. retrieveEventData polls a
 * MonitorEvent until its observer update has fired. The scaling methods share one lazily created
 * cache of ReadSetScaling objects keyed by device name and property, so each pair is built once
 * per OneShot instance.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;

import java.util.Date;
import java.util.HashMap;


public class OneShot
{
  /**! Variables
  */

  private DaqUser				user = null;

    /**! Constructors
  */

  public                        
  OneShot( DaqUser user ) 
  {
    // The user is handed to every DaqJob that retrieveOneShotData starts.
    this.user                   = user;
  }

    /**! Main Methods
  */

  public void
  pli( String args )
    { System.out.println( args ); }

  /**
   * Routes diagnostic messages through pli, so both end up on standard output.
   */
  public void
  dbi( String args )
    { pli( args ); }


   public Object[]
  retrieveOneShotData( int deviceNameIdx, int deviceNamePropIdx )
   throws Exception
  { 
    try {
      // A single request gets start index 0, offset 0 and one value, so the result is {double[1],
      // int[1]}.
      return retrieveOneShotData( new int[] {deviceNameIdx}, new int[] {deviceNamePropIdx}, new int[] {0}, new int[] {0}, new int[] {1} ); 
    } catch  ( Exception e ) {
      throw(e);
    }
  }

  /**
   * All five arrays are indexed in step by request position and must be at least as long as
   * deviceNameIdx; getItems[i] is how many result values request i owns.
   */
  public Object[]
  retrieveOneShotData( int[] deviceNameIdx, int[] deviceNamePropIdx, int[] deviceNameStartIndex, int[] nOffsets, int[] getItems )
   throws Exception
  { 
    /*
      retrieveOneShotData - Receives one-shot data for devices
        returns { data [double] : requested values, faults [int] : status per device }
    */
    int             ncount          = 0;
    // The result size is the sum of getItems, e.g. getItems {1,3,2} gives 6 slots: request 0 at
    // index 0, request 1 at 1..3, request 2 at 4..5.
    for(int ig=0; ig<getItems.length; ig++){
        ncount = ncount + getItems[ig];
     }

    double[]        data            = new double[ncount];
    // One status per request; an entry stays 0 when no reply is matched to its request.
    int[]         faults          = new int[deviceNameIdx.length];
    try {



      //  One Shot Job
      DaqJobControl             control       = new DaqJobControl( null, null, null, true );

          // Data Source
      AcceleratorSource         source        = new AcceleratorSource();
      
      // The callback receives deviceNameStartIndex in its nOffsets position, so a reply is matched
      // only when its reported offset equals that start index; it writes straight into data and
      // faults, which are returned below.
      OneShotCallback           callback      = new OneShotCallback(deviceNameIdx, deviceNamePropIdx, deviceNameStartIndex, getItems, data, faults);
      DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition( callback );
      
      DataEvent                 event         = new OnceImmediateEvent();
      AcceleratorDevicesItem    item          = new AcceleratorDevicesItem();
      int                       propIndex     = 0;
      for ( int i = 0; i < deviceNameIdx.length; i++ ) {
          // Request codes map to property indexes: 0 becomes 12, 1 becomes 13 and every other
          // value becomes 4, e.g. {0, 1, 2, 6} gives {12, 13, 4, 4}. The callback repeats this
          // mapping when building its keys, so the two must change together.
          propIndex       = ( deviceNamePropIdx[i] == 0 ? 12 : deviceNamePropIdx[i] == 1 ? 13 : 4 );
          item.addDevice( new AcceleratorDevice( deviceNameIdx[i], propIndex, nOffsets[i], deviceNameStartIndex[i]) );
      }
      // Lengths are left to the framework; the callback pads or drops values to fit getItems.
      item.setUseDefaultLength( true );
      DaqJob                    job           = new DaqJob( source, disposition, item, event, user, control ); 
      
      job.start();
      // Blocks until the one-shot job finishes, so the callback has filled data and faults before
      // they are returned.
      job.waitForCompletion();
      
    } catch( Exception e ) {
      dbi( "Retrieving OneShot Data : " + e ); 
      // Logs and rethrows, so callers still see the original exception.
      throw( e );
    }
    return new Object[] { data, faults };
  }

   /**
    * One instance per retrieveOneShotData call; every reply type uses the same key lookup and
    * block layout, and they differ only in how the stored value is obtained.
    */
   public class
  OneShotCallback
  implements
  ReadingArrayCallback,
  ReadingCallback,
  SettingArrayCallback,
  SettingCallback,
  DigitalStatusCallback
  {
    /**
     * Keeps the caller's unmapped request codes, which digitalStatus switches on.
     */
    private transient int[]        propertyTypes = null;
    private transient int[]        counts        = null;
    private transient double[]     data          = null;
    private transient int[]        errors        = null;
    /**
     * Maps "device:property:offset" to the request position. Two requests with the same three
     * values share a key, so the later position replaces the earlier one and only the later is
     * filled.
     */
    private transient HashMap      map           = new HashMap();

    public
    OneShotCallback( int[] deviceNameIndex, int[] deviceNamePropIndex, int[] nOffsets, int[] getItems, double[] data, int[] faults )
    {
      this.propertyTypes                          = deviceNamePropIndex;
      this.counts                                 = getItems;
      this.data                                   = data;
      this.errors                                 = faults;
      
      int                       propIndex         = 0;
      for ( int i=0; i<deviceNameIndex.length; i++ ) {
          propIndex                               = ( deviceNamePropIndex[i] == 0 ? 12 : deviceNamePropIndex[i] == 1 ? 13 : 4 );
          // The key uses the mapped property index so it can be compared with
          // daq.getPropertyIndex() in key(WhatDaq).
          this.map.put( key( deviceNameIndex[i], propIndex, nOffsets[i] ), new Integer( i ) );
      }
    }

      private String
     key( int deviceNameIndex, int deviceNamePropIndex, int nOffset )
    { return "" + deviceNameIndex + ":" + deviceNamePropIndex + ":" + nOffset; }

     private String
    key( WhatDaq daq ) 
    { return key( daq.getDeviceIndex(), daq.getPropertyIndex(), daq.getOffset() ); }

      public void
     readings( WhatDaq daq, int error, int info, Date zlastEvent, CollectionContext context, double[] values ) 
    {
      int                       begin           = 0;
      try {pli( "Readings : " + daq.getDeviceName() + " : " + values.length);
      
      // A reply whose key is not in the map gives null here and throws on intValue; the catch only
      // logs it, so that request keeps zeros.
      int                       index           = ( ( Integer ) this.map.get( key( daq ) ) ).intValue();

      // The block starts at the sum of the counts before this request, e.g. counts {1,3,2} and
      // index 2 give begin 4.
      for ( int i=0; i<index; i++)   
      begin                                       += counts[i]; 
      // Exactly counts[index] slots are written: missing values become 0.0 and extras are dropped,
      // e.g. count 3 with values {7, 8} gives 7, 8, 0.
      for ( int i=0; i<counts[index]; i++ )
      this.data[begin+i]                          = ( i < values.length ? values[i] : 0.0 );
      // The fault entry takes info, not the error argument.
      this.errors[index]                          = info;
      
    } catch ( Exception e ) {
      pli( "Readings " + daq + " : " + e );
    }
      
    }

    public void
    reading( WhatDaq daq, int error, int info, Date zlastEvent, CollectionContext context, double value )
    {
      int                       begin           = 0; 
      try {
      int                       index           = ( ( Integer ) this.map.get( key( daq ) ) ).intValue();

      for ( int i=0; i<index; i++)  
      begin                                       += counts[i]; 
      // A scalar reply is copied into every slot of the block, e.g. count 3 and value 5 give 5, 5,
      // 5.
      for ( int i=0; i<counts[index]; i++ )
      this.data[begin+i]                          = value;
      this.errors[index]                          = info;
      
    } catch ( Exception e ) {
      pli( "Reading " + daq + " : " + e );
    }
      
    }

public void
    settings( WhatDaq daq, int error, int info, Date zlastEvent, CollectionContext context, double[] values )
    {
      int                       begin           = 0;

      try {
      int                       index           = ( ( Integer ) this.map.get( key( daq ) ) ).intValue();

      for ( int i=0; i<index; i++)   
      begin                                       += counts[i]; 
      for ( int i=0; i<counts[index]; i++ )
      this.data[begin+i]                          = ( i < values.length ? values[i] : 0.0 );
      this.errors[index]                          = info;
      
    } catch ( Exception e ) {
      pli( "Settings " + daq + " : " + e );
    }

    }

    public void
    setting( WhatDaq daq, int error, int info, Date zlastEvent, CollectionContext context, double value )
    {
      int                       begin           = 0;

      try {
      int                       index           = ( ( Integer ) this.map.get( key( daq ) ) ).intValue();

      for ( int i=0; i<index; i++)  
      begin                                       += counts[i]; 
      for ( int i=0; i<counts[index]; i++ )
      this.data[begin+i]                          = value;
      this.errors[index]                          = info;
      
    } catch ( Exception e ) {
      pli( "Setting " + daq + " : " + e );
    }
      
    }



    public void
    digitalStatus( WhatDaq daq, int error, int info, Date zlastEvent, CollectionContext context, Object status )
    {
      double                    value           = 0.0;
      int                       begin           = 0;

      try {
      // The switch uses the raw request code, not the mapped property index; codes other than -1
      // and 2 to 6, including 0 and 1, leave value at 0.0.
      int                       index           = ( ( Integer ) this.map.get( key( daq ) ) ).intValue();

      // property type codes: -1 raw status, 2/3 on/off, 4/5 positive/negative, 6 remote
      switch ( propertyTypes[index] ) {
        case -1 :
          // The raw status integer is widened, so a raw value of 18 is stored as 18.0.
          value                                 = ( double ) ( ( BasicStatus ) status ).getRawInt();
          break;
          case 2 :
          value                                 = ( ( ( BasicStatus ) status ).isOn() ? 1.0 : 0.0 );
          break;
          // Codes 3 and 5 invert codes 2 and 4: they give 1.0 when the status is off or not
          // positive.
          case 3 :
          value                                 = ( ( ( BasicStatus ) status ).isOn() ? 0.0 : 1.0 );
          break;
        case 4 :
          value                                 = ( ( ( BasicStatus ) status ).isPositive() ? 1.0 : 0.0 );
          break;
        case 5 :
          value                                 = ( ( ( BasicStatus ) status ).isPositive() ? 0.0 : 1.0 );
          break;
        case 6 :
          value                                 = ( ( ( BasicStatus ) status ).isRemote() ? 1.0 : 0.0 );
          break;  



      }

      // The single status value fills the whole block, as in reading.
      for ( int i=0; i<index; i++)  
      begin                                       += counts[i]; 
      for ( int i=0; i<counts[index]; i++ )
      this.data[begin+i]                          = value;
      this.errors[index]                          = info;
      
    } catch ( Exception e ) {
      pli( "Status " + daq + " : " + e );
    }
      
    }


  }

    /**! Timed Event Method
  */

  public Object[]
  retrieveEventData( int delay )
  throws Exception
  {
    /*
    retrieveEventData - Waits until the given clock event fires
        returns { data [int], errors [int] } placeholders
    */
    int[]           data          = new int[1];
    int[]           errors        = new int[1];


    try {


      // Constructing the monitor starts observation at once. The loop polls every 50 ms with no
      // timeout, so the call blocks until the event fires; an interrupt makes Thread.sleep throw,
      // and that exception is rethrown.
      MonitorEvent              monitor       = new MonitorEvent( delay );

      while ( !monitor.isFired() ) Thread.sleep( 50 );

    } catch( Exception e ) {
      throw( e );
    }
    return new Object[] { data, errors };
  }

   /**
    * Registers itself for one clock event when constructed and raises a flag on the first update.
    */
   public class 
  MonitorEvent
  implements DataEventObserver
  {
    protected boolean           isFired                     = false;
    private EventDataItem       item                        = null;

    public
    MonitorEvent( int delay )
    {

      this.item                                             = new gov.velvetro.controls.daq.items.EventDataItem();
      // delay is passed unchanged to ClockEvent, and this object becomes its observer.
      this.item.add( new ClockEvent( delay ), this );

      this.item.startObserving( new AcceleratorSource(), 0 );


    }

    public synchronized void     
    update  ( DataEvent setEvent, DataEvent changeEvent )
    {

      // Any update sets the flag, and nothing clears it.
      isFired                                               = true;

    }

    public boolean
    isFired()
    {
      // Observation is stopped on the first poll that sees the flag, and again on any later poll,
      // because the flag stays true.
      if ( isFired ) item.stopObserving();

      return isFired;
    }

  }



    /**
     * Cache shared by the three scaling methods and keyed "name : property". Whichever of them
     * runs first creates it, and entries are never removed.
     */
    private HashMap             deviceScaling                     = null;

  /**
   * data holds nOffset consecutive values per name, in name order.
   */
  public double[]
  retrieveScaledData( int nOffset, String[] deviceName, int[] deviceNameProperty, double[] data )
  throws Exception
  { 
    /*
    retrieveScaledData - Scales list of values
    returns scaledData [double] : scaled values
    */
    double[]        scaleData     = new double[data.length];

    if ( this.deviceScaling == null ) this.deviceScaling     = new HashMap();
    try {



      boolean                   scale             = true;
      int                       indx              = 0;
      String                    key               = null;
      for ( int i=0; i<deviceName.length; i++ ) {
          // The names "" and "null" are copied through unscaled, and no scaling object is built
          // for them.
          scale                                   = ( !"".equals( deviceName[i] ) && !"null".equals( deviceName[i] ) );
          key                                     = "" + deviceName[i] + " : " + deviceNameProperty[i];
          // A ReadSetScaling is built only the first time a name and property pair is requested,
          // after the name is resolved through DeviceNameIndex.
          if ( scale && !this.deviceScaling.containsKey( key ) ) this.deviceScaling.put( key, new ReadSetScaling( DeviceNameIndex.deviceNameToIndex( deviceName[i] ), deviceNameProperty[i] ) );
          ReadSetScaling                  rss               = ( ( ReadSetScaling ) this.deviceScaling.get( key ) );
          // indx advances by nOffset per name, e.g. two names with nOffset 3 scale data[0..2] with
          // the first and data[3..5] with the second. data must hold at least names times nOffset
          // values, and any entries past that stay 0.0 in the result.
          for ( int j=0; j<nOffset; j++, indx++ ) scaleData[indx]  = ( scale ? scale( rss, data[indx] ) : data[indx] );
      }
    } catch ( Exception e ) {
      dbi( "Retrieving Scaled Data " + e ); 
      throw( e );
    }
    return scaleData;
  }

    private double
  scale( ReadSetScaling scaling, double data )
   throws Exception
  { 
    /*
      scale - Scales a raw value to common units
    */
    double                      scaleData         = 0.0;
    
    try 
    {
      // Primary index 46 goes through pdpucu with the full double. Every other index goes through
      // scale with the value cast to int, so 3.7 becomes 3 before scaling.
      switch ( scaling.getPrimaryIndex() )
      {
          case 46 :
            scaleData                              = scaling.pdpucu( data );
            break;
          default :
              scaleData                       = ( ( Double ) scaling.scale( ( int ) data ) ).doubleValue();
      } 
    } 
    catch ( Exception e ) 
    {
      throw( e );
    }
    return scaleData;
  }


  /**
   * Converts one common-unit value per name, position for position, back to raw units.
   */
  public double[]
  retrieveUnScaledData( String[] deviceName, int[] deviceNameProperty, double[] scaledData )
  throws Exception
  { 
    /*
    retrieveUnScaledData - Unscales common-unit values
    returns data [double] : unscaled values, 0 for entries without a device name
    */
    double[]        data          = new double[deviceName.length];

    if ( this.deviceScaling == null ) this.deviceScaling     = new HashMap();
    try {



      boolean                   scale             = true;
      String                    key               = null;
      for ( int i=0; i<data.length; i++ ) {
          // Only the empty name is skipped here; unlike retrieveScaledData, the string "null" is
          // looked up as a device name.
          scale                                   = ( !"".equals( deviceName[i] ) );
          key                                     = "" + deviceName[i] + " : " + deviceNameProperty[i];
          if ( scale && !this.deviceScaling.containsKey( key ) ) this.deviceScaling.put( key, new ReadSetScaling( DeviceNameIndex.deviceNameToIndex( deviceName[i] ), deviceNameProperty[i] ) );
          ReadSetScaling                  rss               = ( ( ReadSetScaling ) this.deviceScaling.get( key ) );
          // unscale returns an int, so each result is a whole number stored as a double.
          if ( scale ) data[i]                    = unscale( rss, new Double(scaledData[i]) );
      }
    } catch ( Exception e ) {
      dbi( "Retrieving UnScaled Data " + e ); 
      throw( e );
    }
    return data;
  }

   private int
  unscale( ReadSetScaling scaling, Object val )
   throws Exception
  { 
    int                      data         = 0;
    
    try 
    {
      // Index 46 goes through pdcupu and the result is truncated to int, e.g. 12.9 gives 12; other
      // indexes go through unscale with the boxed Double.
      switch ( scaling.getPrimaryIndex() )
      {
          case 46 :
            data                                 = ( int ) scaling.pdcupu( ( ( Double ) val ).doubleValue() );
            break;
          default :
              data                            = scaling.unscale( val );
      } 
    } 
    catch ( Exception e ) 
    {
      throw( e );
    }
    return data;
  }



   /**
    * Unlike the other scaling methods, failures are logged and not rethrown; the caller then gets
    * "xxxx", as it does for an empty or "null" name.
    */
   public String
  retrieveCommonUnits( String deviceName, int deviceNameProperty )
  { 
     /*
     retrieveCommonUnits - Gets common units for READ device
     returns units [String] : device common units
     */

     String                    units            = "xxxx";
    if ( this.deviceScaling == null ) this.deviceScaling     = new HashMap();
    try {



      boolean                   scale             = true;
      String                    key               = null;
      scale                                   = ( !"".equals( deviceName ) && !"null".equals( deviceName ) );
      key                                     = "" + deviceName + " : " + deviceNameProperty;
      if ( scale && !this.deviceScaling.containsKey( key ) ) this.deviceScaling.put( key, new ReadSetScaling( DeviceNameIndex.deviceNameToIndex( deviceName ), deviceNameProperty ) );
      ReadSetScaling                  rss               = ( ( ReadSetScaling ) this.deviceScaling.get( key ) );
      units                                   = ( scale ? rss.getCommonUnits() : units );
    } catch ( Exception e ) {
      dbi( "Retrieving Common Units " + e ); 
    }
    return units;
  }




  }
