/*
 * Turns every slot of a caller-owned map into one device of a single DaqJob and writes each reply
 * back into that slot. slot[0] is an int[] describing the request; slot[1] is a double[], or a
 * Vector of {time, value} points after setGraph. start runs the job once and waits when ftd is 0.
 * Otherwise it starts a repeating DeltaTimeEvent job whose DeviceCallback keeps writing until
 * stop. The callback finds a reply's slot through getUniqueString, so the map must be keyed with
 * that method.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/* Reads the devices held in the map, once or periodically (ftd), and stores
   the values into each map entry's data slot (or graph point vector). */

public class ReadDevices
{
  private DaqUser                   user                        = null;
  
  /**
   * Shared with the caller; callbacks write into its slots, and graph updates lock on it, so a
   * caller that locks the map reads each Vector between updates.
   */
  protected HashMap                 map                         = null;

  /**
   * 0 selects one immediate read; any other value is passed to DeltaTimeEvent.
   */
  private int                       ftd                         = 0;

    /**! Constructors
  */

  public                        
  ReadDevices() {}

  /**
   * user must be a DaqUser, or the cast throws ClassCastException.
   */
  public                        
  ReadDevices( Object user, HashMap map, int ftd ) 
  {
     this.user                                                  = ( DaqUser ) user;
     this.map                                                   = map;
     this.ftd                                                   = ftd;

  }

  private boolean                   isGraph                     = false;
  private int                       nPoints                     = 0;

  /**
   * Graph mode applies to every slot: callbacks then read slot[1] as a Vector, so setGraph must
   * precede start and every slot must hold a Vector.
   */
  public void
  setGraph( int nPoints )
  {
      this.isGraph                                              = true;
      this.nPoints                                              = nPoints;
  }

  /**
   * Set by start and used by stop; calling stop before start throws NullPointerException.
   */
  private transient DaqJob          job                         = null;

    /**! Main Methods
  */

    public void
   start()
   throws Exception
  { 
    /*
    start - Starts FTD
    */
    try {


      AcceleratorSource         source        = new AcceleratorSource();

      DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition( new DeviceCallback( this.map ) );
      DataEvent                 event         = ( ftd == 0 ? new OnceImmediateEvent() : new DeltaTimeEvent( ftd ) );

      DaqJobControl             control       = new DaqJobControl( null, null, null, true );

          // Data Item
      AcceleratorDevicesItem    item          = new AcceleratorDevicesItem();

      // Each slot supplies info[0] as device and info[1] as property, then info[3] and info[2] in
      // that order; a map left null by the no-argument constructor throws here.
      for ( Iterator it = this.map.values().iterator(); it.hasNext(); ) {
          int[]                 info          = ( int[] ) ( ( Object[] ) it.next() )[0];
          item.addDevice( new AcceleratorDevice( info[0], info[1], info[3], info[2]) );
      }
      item.setUseDefaultLength( false );
      this.job                                 = new DaqJob( source, disposition, item, event, user, control ); 

      job.start();

      // Only the one-shot case blocks; a periodic job returns at once, and its callbacks keep
      // running until stop.
      if ( event instanceof OnceImmediateEvent ) job.waitForCompletion();
      
    } catch( Exception e ) {
      throw( e );
    }
  }

    public void
   stop()
   throws Exception
  { 
    /*
    stop - Stops FTD
    */
    try {
      this.job.stop();
    } catch( Exception e ) {
      throw( e );
    }
  }


    /**
     * For example, (5, 12, 0, 8) gives "5:12:0:0"; the callbacks pass the reply's offset as start.
     */
    public static String
   getUniqueString( int deviceName, int property, int start, int nResponse )
  { 
    /*
    getUniqueString - Builds the map key from device, property and start;
                      the last field is always 0 (nResponse is not used)
    */
    return new String( new StringBuilder().append( deviceName ).append( ":" ).append( property ).append( ":" ).append( start ).append( ":" ).append( 0 ).toString() );
  }

   /**
    * Every reply type is handled the same way; scalar replies are first wrapped into a one-element
    * array.
    */
   public class
  DeviceCallback
  implements
  ReadingCallback,
  ReadingArrayCallback,
  SettingCallback,
  SettingArrayCallback
  {
    protected transient HashMap    map                                                   = null;

    public
      DeviceCallback( HashMap map ) 
    { 
        this.map                                                                        = map; 
    }

      public void
    readings( WhatDaq daq, int error, int info, Date zlastEvent, CollectionContext context, double[] values )
    {
      try {

      int                       begin                   = 0;
      // The reply's offset is used as start. A missing key gives null, and the slot[0] access then
      // throws, which the catch only logs.
      Object[]                  slot                    = ( Object[] ) this.map.get( getUniqueString( daq.getDeviceIndex(), daq.getPropertyIndex(), daq.getOffset(), daq.getLength() ) );
      int[]                     slotInfo                = ( int[] ) slot[0];
      // slotInfo[5] is how many values to store, with 0 meaning every value in the reply;
      // slotInfo[4] is how many leading reply values to skip.
      int                       nResponses              = ( slotInfo[5] == 0 ? values.length : slotInfo[5] );

      if ( ReadDevices.this.isGraph ) {
      synchronized ( this.map ) {
          Vector                v                           = ( Vector ) slot[1];
          double[]              point                       = new double[2];
          long                  now                         = System.currentTimeMillis();

          for ( int i = begin; i < nResponses; i++ ) point[0]                                 = now;
          // point[1] is overwritten on each pass, so the point keeps the last value taken: with
          // slotInfo[4] 2, nResponses 3 and six values it keeps values[4], and past the end of the
          // reply it keeps 0.0.
          for ( int i = begin; i < nResponses; i++, begin++ ) point[1]                        = ( begin < values.length - slotInfo[4] ? values[ slotInfo[4] + begin ] : 0.0 );
          v.add( point );
          // The oldest point is removed once the size reaches nPoints, so at most nPoints-1 points
          // remain after each reply; an nPoints of 0 or 1 leaves the Vector empty.
          if ( v.size() >= ReadDevices.this.nPoints ) v.remove( 0 );

      }
    
      } else {

      double[]              data                      = ( double[] ) slot[1];
      // Copies from the skip offset and pads with 0.0: slotInfo[4] 2, nResponses 3 and values
      // {a,b,c,d} give data {c, d, 0.0}. data must hold at least nResponses entries.
      for ( int i = begin; i < nResponses; i++, begin++ ) data[i]                             = ( begin < values.length - slotInfo[4] ? values[ slotInfo[4] + begin ] : 0.0 );

      }
} catch ( Exception e ) {
                System.out.println( "Readings " + daq + " : " + e );
            }
      
    }

    public void
    reading( WhatDaq daq, int error, int info, Date zlastEvent, CollectionContext context, double value )
    {
      try {
       // With slotInfo[5] 0 one value is stored; with slotInfo[4] of 1 or more that value is
       // skipped, so 0.0 is stored.
       double[]                 values              = { value };

      int                       begin                   = 0;
      Object[]                  slot                    = ( Object[] ) this.map.get( getUniqueString( daq.getDeviceIndex(), daq.getPropertyIndex(), daq.getOffset(), daq.getLength() ) );
      int[]                     slotInfo                = ( int[] ) slot[0];
      int                       nResponses              = ( slotInfo[5] == 0 ? values.length : slotInfo[5] );

      if ( ReadDevices.this.isGraph ) {
      synchronized ( this.map ) {
          Vector                v                           = ( Vector ) slot[1];
          double[]              point                       = new double[2];
          long                  now                         = System.currentTimeMillis();

          for ( int i = begin; i < nResponses; i++ ) point[0]                                 = now;
          for ( int i = begin; i < nResponses; i++, begin++ ) point[1]                        = ( begin < values.length - slotInfo[4] ? values[ slotInfo[4] + begin ] : 0.0 );
          v.add( point );
          if ( v.size() >= ReadDevices.this.nPoints ) v.remove( 0 );

      }
    
      } else {

      double[]              data                      = ( double[] ) slot[1];
      for ( int i = begin; i < nResponses; i++, begin++ ) data[i]                             = ( begin < values.length - slotInfo[4] ? values[ slotInfo[4] + begin ] : 0.0 );

      }
} catch ( Exception e ) {
                System.out.println( "Reading " + daq + " : " + e );
            }
      
    }

     public void
    settings( WhatDaq daq, int error, int info, Date zlastEvent, CollectionContext context, double[] values )
    {
      try {

      int                       begin                   = 0;
      Object[]                  slot                    = ( Object[] ) this.map.get( getUniqueString( daq.getDeviceIndex(), daq.getPropertyIndex(), daq.getOffset(), daq.getLength() ) );
      int[]                     slotInfo                = ( int[] ) slot[0];
      int                       nResponses              = ( slotInfo[5] == 0 ? values.length : slotInfo[5] );

      if ( ReadDevices.this.isGraph ) {
      synchronized ( this.map ) {
          Vector                v                           = ( Vector ) slot[1];
          double[]              point                       = new double[2];
          long                  now                         = System.currentTimeMillis();

          for ( int i = begin; i < nResponses; i++ ) point[0]                                 = now;
          for ( int i = begin; i < nResponses; i++, begin++ ) point[1]                        = ( begin < values.length - slotInfo[4] ? values[ slotInfo[4] + begin ] : 0.0 );
          v.add( point );
          if ( v.size() >= ReadDevices.this.nPoints ) v.remove( 0 );

      }
    
      } else {

      double[]              data                      = ( double[] ) slot[1];
      for ( int i = begin; i < nResponses; i++, begin++ ) data[i]                             = ( begin < values.length - slotInfo[4] ? values[ slotInfo[4] + begin ] : 0.0 );

      }
} catch ( Exception e ) {
                System.out.println( "Readings " + daq + " : " + e );
            }
      
    }

    public void
    setting( WhatDaq daq, int error, int info, Date zlastEvent, CollectionContext context, double value )
    {
      try {
       double[]                 values              = { value };

      int                       begin                   = 0;
      Object[]                  slot                    = ( Object[] ) this.map.get( getUniqueString( daq.getDeviceIndex(), daq.getPropertyIndex(), daq.getOffset(), daq.getLength() ) );
      int[]                     slotInfo                = ( int[] ) slot[0];
      int                       nResponses              = ( slotInfo[5] == 0 ? values.length : slotInfo[5] );

      if ( ReadDevices.this.isGraph ) {
      synchronized ( this.map ) {
          Vector                v                           = ( Vector ) slot[1];
          double[]              point                       = new double[2];
          long                  now                         = System.currentTimeMillis();

          for ( int i = begin; i < nResponses; i++ ) point[0]                                 = now;
          for ( int i = begin; i < nResponses; i++, begin++ ) point[1]                        = ( begin < values.length - slotInfo[4] ? values[ slotInfo[4] + begin ] : 0.0 );
          v.add( point );
          if ( v.size() >= ReadDevices.this.nPoints ) v.remove( 0 );

      }
    
      } else {

      double[]              data                      = ( double[] ) slot[1];
      for ( int i = begin; i < nResponses; i++, begin++ ) data[i]                             = ( begin < values.length - slotInfo[4] ? values[ slotInfo[4] + begin ] : 0.0 );

      }
} catch ( Exception e ) {
                System.out.println( "Reading " + daq + " : " + e );
            }
      
    }


    /**
     * Joins the values with a space before each one, e.g. {1.0, 2.5} gives " 1.0 2.5".
     */
    private String
    p( double[] values )
    {
        String                  message         = "";
        for ( int i=0; i<values.length; i++) message = message.concat( " " + new Double( values[i] ).doubleValue() );
        return message;
    }
  }// Device Callback



}
