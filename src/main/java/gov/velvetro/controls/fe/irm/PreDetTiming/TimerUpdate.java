/*
 * Connects PreDet timing panels to data acquisition. startJob builds a DaqJob for one device, with
 * this object as the callback, and blocks until setup. Each batch of readings goes unchanged to
 * the TimerGroup. actionPerformed matches an event's command against the descriptor names and, for
 * a PreDet source, prints the node in hex, the name and the value.
 */
package gov.velvetro.controls.fe.irm.PreDetTiming;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.fe.irm.Classic.Device.Descriptor;
import gov.velvetro.controls.fe.irm.Classic.Device.Device;
import gov.velvetro.controls.fe.irm.Classic.Device.Ident;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

public class
TimerUpdate implements ActionListener, ReadingArrayCallback
{
 TimerGroup group;
 Device devices;
 public Vector<Descriptor> descriptors;
 Vector<String> names;
 float[] fullscales = new float[8];
 float[] offsets    = new float[8];
 double[] values    = new double[8];
 int deviceCount = 0;
 DaqJob job;



  public
  TimerUpdate( TimerGroup group, Vector<String> names )
  {
    this.group = group;
    this.names = names;
  }


 public void
 startJob( Vector<String> descriptors, DaqUser user, int deviceIndex )
 {
   ClockEvent ce = new ClockEvent( 2 );
   DaqJobControl control = new DaqJobControl();
   AcceleratorSource source = new AcceleratorSource();
   DelegatingCallbackDisposition dispo = new DelegatingCallbackDisposition( this );
   AcceleratorDevicesItem request = new AcceleratorDevicesItem();

  // Only the first name in the descriptors argument is requested; this parameter hides the
  // descriptors field.
  request.addDevice( new AcceleratorDevice( descriptors.elementAt( 0 ), 12, deviceIndex, 0 ) );

   try
   {
     // Exceptions from creating, starting or awaiting setup are printed and not rethrown, so the
     // caller cannot tell a failed start from a good one.
     job = new DaqJob( source, dispo, request, ce, user, control );
     job.start();
     job.waitForSetup();
   }
  catch( Exception ex )
  {
    System.err.println( "startJob() err: " + ex );
    ex.printStackTrace();
  }
}

   public void
    actionPerformed( ActionEvent e )
   {
    String detName = e.getActionCommand();

    for( int i = 0; i < descriptors.size(); i++ )
     {
       Descriptor d = descriptors.elementAt( i );
       String devName = d.name.trim();

       // The matching index i also selects the Ident from devices, so descriptors and devices must
       // be in the same order.
       if( detName.compareTo( devName ) == 0 )
       {
         PreDet preDet = (PreDet)e.getSource();
         int valueInADCcounts =  (int)( ((new Float( preDet.getValue() ) - d.adOffset) * 0x08000) / d.adFullScale );
         Ident ident = devices.getIdent( i );
         System.out.println( Integer.toHexString(ident.node) + "-" + d.name + " " + preDet.getValue());
       }
      }
   }


  public void
  readings( WhatDaq what, int idx, int size, Date timestamp, CollectionContext context, double[] readings )
 {
   // Runs once per delivery from the job, and the whole readings array goes to updateTimes.
   group.updateTimes( readings );
 }


}
