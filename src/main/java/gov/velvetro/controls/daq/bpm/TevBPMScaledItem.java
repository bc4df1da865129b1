/*
 * Reads a caller-chosen subset of devices from a fixed table through one data-acquisition job and
 * fans each reading out to registered listeners. The constructor resolves each requested name to a
 * length and offset. processRequest then builds and starts a DaqJob whose inner disposition wraps
 * every reply in a TevBPMScaledDataObject and passes it to the client callback. objectCallback
 * queues delivery of a data object to every TevBPMScaledCallback on a single QueuedExecutor, so
 * listeners see updates in submission order, off the caller's thread. The fields engineReadingJob,
 * objectScheduler, clientCallback and qe are shared by these paths, and jobCompleted and
 * cancelRequest stop and clear the job.
 */
package gov.velvetro.controls.daq.bpm;

import EDU.oswego.cs.dl.util.concurrent.QueuedExecutor;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.callback.ObjectRMI;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.ObjectCallbackInterface;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ObjectItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.ObjectScheduler;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as its own DaqJobCompletion, so the job started in processRequest reports its end back
 * through jobCompleted.
 */
public class TevBPMScaledItem extends ObjectItem implements Serializable, ObjectCallbackInterface,DbServer.Constants,DaqJobCompletion
{
   private static final long serialVersionUID = 1L;

   /**
    * When the finished job is the current one, it only advances the scheduler and leaves the
    * executor running; any other completion tears down both the job and the listener executor.
    */
   @Override
public void jobCompleted(DaqJob dj, int i)
   {
     System.out.println("Job Completed in BPM Scaled Item ...");
	  // The else branch also runs for the current job when no scheduler has been set yet, so a
	  // completion before processRequest still clears the state.
	  if (dj == engineReadingJob && objectScheduler != null)
	     objectScheduler.dispositionComplete();
	  else {
         if (objectScheduler != null && engineReadingJob != null)
            try
            {
               // A failing stop is ignored; the job reference is cleared in either case so later
               // requests start fresh.
               engineReadingJob.stop();
            } catch (Exception e)
            {            }
         engineReadingJob = null;
         // Callbacks already queued still run before the executor stops. A later callback starts
         // a new executor.
         if(qe != null) {
        	 qe.shutdownAfterProcessingCurrentlyQueuedTasks();
        	 qe = null;
         }
			System.out.println("QE shutted down ...");}
   }

	/**
	 * Copy-on-write, so listeners added or removed while the executor is iterating do not disturb
	 * the running delivery loop, which walks a snapshot.
	 */
	private transient List<TevBPMScaledCallback> bcs = new CopyOnWriteArrayList<TevBPMScaledCallback>();
	/**
	 * Parallel arrays filled by the constructor: index i holds one accepted device name with its
	 * length and offset from the device table.
	 */
	private String[] devNames;
	private int[] lengths;
	private int[] offsets;

   /**
    * Stops the running job only when a scheduler is set, always clears the job reference and
    * always returns true; neither argument is read.
    */
   @Override
public boolean cancelRequest(boolean flag, int i)
   {
      if (objectScheduler != null && engineReadingJob != null)
         try
         {
            engineReadingJob.stop();
         } catch (Exception e)
         {         }
      engineReadingJob = null;
      return true;
   }

   /**
    * Pairs keys with values by index; keys past the end of values map to null, extra values are
    * ignored, and a repeated key keeps its last value. The returned map rejects changes.
    */
   public static Map<Object, Object> createUMap(Object[] keys, Object[] values)
   {
      Map map = new HashMap();
      for (int i = 0; i < keys.length; i++)
      {
         if (i < values.length)
            map.put(keys[i], values[i]);
         else
            map.put(keys[i], null);
      }
      return Collections.unmodifiableMap(map);
   }

   /**
    * Same pairing as the array version but in iteration order of the two collections, so the
    * result depends on the order those collections iterate in.
    */
   public static Map createUMap(Collection keys, Collection values)
   {
      Map map = new HashMap();
      Iterator iterator = keys.iterator();
      Iterator iterator1 = values.iterator();
      while (iterator.hasNext())
         if (iterator1.hasNext())
            map.put(iterator.next(), iterator1.next());
         else
            map.put(iterator.next(), null);
      return Collections.unmodifiableMap(map);
   }

   // Device name -> { length, offset } of its data
   private static Map<Object, Object> TevBPMDevices = createUMap(new Object[]
   { "T:WNBPSN", "T:WNBPDF", "T:WNPROF", "T:WNPRO1", "T:WNPRO2", "T:WNPRO3",
         "T:WNPRO4", "T:WNPRO5", "T:WNPRO6", "T:WNPRO7", "T:WNPRO8", "T:WNPRO9",
         "T:WNPR10", "T:WNPR11", "T:WNPR12", "T:WNPR13", "T:WNPR14",
         "T:WNPR15", "T:WNPR16", "T:WNPR17", "T:WNPR18", "T:WNPR19",
         "T:WNPR20", "T:WNPR21", "T:WNPR22", "T:WNPR23", "T:WNPR24",
         "T:WNPR25", "T:WNPR26", "T:WNPR27", "T:WNPR28", "T:WNPR29",
         "T:WNPR30", "T:WNPR31", "T:WNPR32", "T:WNPR33", "T:WNPR34",
         "T:A0BPSN", "T:A0BPDF", "T:A0BPPR", "T:A0BPP1", "T:A0BPP2",
         "T:A0BPP3", "T:A0BPP4", "T:A0BPP5", "T:A0BPP6", "T:A0BPP7",
         "T:A0BPP8", "T:A0BPP9", "T:A0BP10", "T:A0BP11", "T:A0BP12",
         "T:A0BP13", "T:A0BP14", "T:A0BP15", "T:A0BP16", "T:A0BP17",
         "T:A0BP18", "T:A0BP19", "T:A0BP20", "T:A0BP21", "T:A0BP22",
         "T:A0BP23", "T:A0BP24", "T:A0BP25", "T:A0BP26", "T:A0BP27",
         "T:A0BP28", "T:A0BP29", "T:A0BP30", "T:A0BP31", "T:A0BP32",
         "T:A0BP33", "T:A0BP34", "T:B0BPSN", "T:B0BPDF", "T:B0BPPR",
         "T:B0BPP1", "T:B0BPP2", "T:B0BPP3", "T:B0BPP4", "T:B0BPP5",
         "T:B0BPP6", "T:B0BPP7", "T:B0BPP8", "T:B0BPP9", "T:B0BP10",
         "T:B0BP11", "T:B0BP12", "T:B0BP13", "T:B0BP14", "T:B0BP15",
         "T:B0BP16", "T:B0BP17", "T:B0BP18", "T:B0BP19", "T:B0BP20",
         "T:B0BP21", "T:B0BP22", "T:B0BP23", "T:B0BP24", "T:B0BP25",
         "T:B0BP26", "T:B0BP27", "T:B0BP28", "T:B0BP29", "T:B0BP30",
         "T:B0BP31", "T:B0BP32", "T:B0BP33", "T:B0BP34", "T:D0BPSN",
         "T:D0BPDF", "T:D0BPPR", "T:D0BPP1", "T:D0BPP2", "T:D0BPP3",
         "T:D0BPP4", "T:D0BPP5", "T:D0BPP6", "T:D0BPP7", "T:D0BPP8",
         "T:D0BPP9", "T:D0BP10", "T:D0BP11", "T:D0BP12", "T:D0BP13",
         "T:D0BP14", "T:D0BP15", "T:D0BP16", "T:D0BP17", "T:D0BP18",
         "T:D0BP19", "T:D0BP20", "T:D0BP21", "T:D0BP22", "T:D0BP23",
         "T:D0BP24", "T:D0BP25", "T:D0BP26", "T:D0BP27", "T:D0BP28",
         "T:D0BP29", "T:D0BP30", "T:D0BP31", "T:D0BP32", "T:D0BP33",
         "T:D0BP34", "T:BABPSN", "T:BABPDF", "T:BABPPR", "T:BABPP1",
         "T:BABPP2", "T:BABPP3", "T:BABPP4", "T:BABPP5", "T:BABPP6",
         "T:BABPP7", "T:BABPP8", "T:BABPP9", "T:BABP10", "T:BABP11",
         "T:BABP12", "T:BABP13", "T:BABP14", "T:BABP15", "T:BABP16",
         "T:BABP17", "T:BABP18", "T:BABP19", "T:BABP20", "T:BABP21",
         "T:BABP22", "T:BABP23", "T:BABP24", "T:BABP25", "T:BABP26",
         "T:BABP27", "T:BABP28", "T:BABP29", "T:BABP30", "T:BABP31",
         "T:BABP32", "T:BABP33", "T:BABP34" },
         new Object[]
         { new int[]
         { 480, 0 }, new int[]
         { 480, 0 }, new int[]
         { 480, 0 }, new int[]
         { 480, 20 }, new int[]
         { 480, 40 }, new int[]
         { 480, 60 }, new int[]
         { 480, 80 }, new int[]
         { 480, 100 }, new int[]
         { 480, 120 }, new int[]
         { 480, 140 }, new int[]
         { 480, 160 }, new int[]
         { 480, 180 }, new int[]
         { 480, 200 }, new int[]
         { 480, 220 }, new int[]
         { 480, 240 }, new int[]
         { 480, 260 }, new int[]
         { 480, 280 }, new int[]
         { 480, 300 }, new int[]
         { 480, 320 }, new int[]
         { 480, 340 }, new int[]
         { 480, 360 }, new int[]
         { 480, 380 }, new int[]
         { 480, 400 }, new int[]
         { 480, 420 }, new int[]
         { 480, 440 }, new int[]
         { 480, 460 }, new int[]
         { 480, 480 }, new int[]
         { 480, 500 }, new int[]
         { 480, 520 }, new int[]
         { 480, 540 }, new int[]
         { 480, 560 }, new int[]
         { 480, 580 }, new int[]
         { 480, 600 }, new int[]
         { 480, 620 }, new int[]
         { 480, 640 }, new int[]
         { 480, 660 }, new int[]
         { 480, 680 }, new int[]
         { 20, 0 }, new int[]
         { 20, 0 }, new int[]
         { 20, 0 }, new int[]
         { 20, 20 }, new int[]
         { 20, 40 }, new int[]
         { 20, 60 }, new int[]
         { 20, 80 }, new int[]
         { 20, 100 }, new int[]
         { 20, 120 }, new int[]
         { 20, 140 }, new int[]
         { 20, 160 }, new int[]
         { 20, 180 }, new int[]
         { 20, 200 }, new int[]
         { 20, 220 }, new int[]
         { 20, 240 }, new int[]
         { 20, 260 }, new int[]
         { 20, 280 }, new int[]
         { 20, 300 }, new int[]
         { 20, 320 }, new int[]
         { 20, 340 }, new int[]
         { 20, 360 }, new int[]
         { 20, 380 }, new int[]
         { 20, 400 }, new int[]
         { 20, 420 }, new int[]
         { 20, 440 }, new int[]
         { 20, 460 }, new int[]
         { 20, 480 }, new int[]
         { 20, 500 }, new int[]
         { 20, 520 }, new int[]
         { 20, 540 }, new int[]
         { 20, 560 }, new int[]
         { 20, 580 }, new int[]
         { 20, 600 }, new int[]
         { 20, 620 }, new int[]
         { 20, 640 }, new int[]
         { 20, 660 }, new int[]
         { 20, 680 }, new int[]
         { 20, 0 }, new int[]
         { 20, 0 }, new int[]
         { 20, 0 }, new int[]
         { 20, 20 }, new int[]
         { 20, 40 }, new int[]
         { 20, 60 }, new int[]
         { 20, 80 }, new int[]
         { 20, 100 }, new int[]
         { 20, 120 }, new int[]
         { 20, 140 }, new int[]
         { 20, 160 }, new int[]
         { 20, 180 }, new int[]
         { 20, 200 }, new int[]
         { 20, 220 }, new int[]
         { 20, 240 }, new int[]
         { 20, 260 }, new int[]
         { 20, 280 }, new int[]
         { 20, 300 }, new int[]
         { 20, 320 }, new int[]
         { 20, 340 }, new int[]
         { 20, 360 }, new int[]
         { 20, 380 }, new int[]
         { 20, 400 }, new int[]
         { 20, 420 }, new int[]
         { 20, 440 }, new int[]
         { 20, 460 }, new int[]
         { 20, 480 }, new int[]
         { 20, 500 }, new int[]
         { 20, 520 }, new int[]
         { 20, 540 }, new int[]
         { 20, 560 }, new int[]
         { 20, 580 }, new int[]
         { 20, 600 }, new int[]
         { 20, 620 }, new int[]
         { 20, 640 }, new int[]
         { 20, 660 }, new int[]
         { 20, 680 }, new int[]
         { 20, 0 }, new int[]
         { 20, 0 }, new int[]
         { 20, 0 }, new int[]
         { 20, 20 }, new int[]
         { 20, 40 }, new int[]
         { 20, 60 }, new int[]
         { 20, 80 }, new int[]
         { 20, 100 }, new int[]
         { 20, 120 }, new int[]
         { 20, 140 }, new int[]
         { 20, 160 }, new int[]
         { 20, 180 }, new int[]
         { 20, 200 }, new int[]
         { 20, 220 }, new int[]
         { 20, 240 }, new int[]
         { 20, 260 }, new int[]
         { 20, 280 }, new int[]
         { 20, 300 }, new int[]
         { 20, 320 }, new int[]
         { 20, 340 }, new int[]
         { 20, 360 }, new int[]
         { 20, 380 }, new int[]
         { 20, 400 }, new int[]
         { 20, 420 }, new int[]
         { 20, 440 }, new int[]
         { 20, 460 }, new int[]
         { 20, 480 }, new int[]
         { 20, 500 }, new int[]
         { 20, 520 }, new int[]
         { 20, 540 }, new int[]
         { 20, 560 }, new int[]
         { 20, 580 }, new int[]
         { 20, 600 }, new int[]
         { 20, 620 }, new int[]
         { 20, 640 }, new int[]
         { 20, 660 }, new int[]
         { 20, 680 } });

   transient DaqUser user;
   transient WhatDaq whatDaq;

   /**
    * Keeps only names found in the device table, matched after trimming and upper-casing, and
    * drops the rest silently. For example, " t:wnpro5" resolves to {480, 100} and "T:A0BP12" to
    * {20, 240}. An empty list or one with no matches gives zero-length arrays and an empty device
    * set.
    */
   public TevBPMScaledItem(List list) throws AcnetException
   {
      super(3);
      // First pass only counts matches, so the three arrays can be sized exactly before the second
      // pass fills them.
      int k = 0;
      for (int i = 0; i < list.size(); i++)
         if (TevBPMDevices.get(list.get(i).toString().toUpperCase()
               .trim()) != null)
            k++;

      devNames = new String[k];
      lengths = new int[k];
      offsets = new int[k];
      int l = 0;
      for (int i = 0; i < list.size(); i++)
      {
         // The lookup must normalize exactly as the counting pass does, or index l would fall out
         // of step with the array sizes.
         int ai[] = (int[]) TevBPMDevices.get(list.get(i).toString().toUpperCase().trim());
         if (ai != null)
         {
            // The stored name is the caller's original entry, not the trimmed, upper-cased key; a
            // name listed twice yields two entries.
            devNames[l] = (String) list.get(i);
            lengths[l] = ai[0];
            offsets[l] = ai[1];
            l++;
         }
      }

   }

   /**
    * Duplicates are allowed, so a listener added twice is updated twice per reading; the remove
    * method below drops one occurrence.
    */
   public void addScaledCallback(TevBPMScaledCallback bc)
   {
      bcs.add(bc);
   }

   public void removeBinaryCallback(TevBPMScaledCallback bc)
   {
      bcs.remove(bc);
   }

   /**
    * The one job this item currently runs; null when none is active or after a stop.
    */
   transient DaqJob engineReadingJob = null;
   transient ObjectRMI clientCallback = null;
   transient ObjectScheduler objectScheduler = null;
   /**
    * Holds the exception from the last failed job start; processRequest clears it at the beginning
    * of each call.
    */
   transient Exception engineReadingException = null;

   /**
    * Builds a fresh device set from the three parallel arrays, one AcceleratorDevice per accepted
    * name, in constructor order.
    */
   private AcceleratorDevicesItem createADI()
   {
      AcceleratorDevicesItem acceleratordevicesitem = new AcceleratorDevicesItem();
      for (int i = 0; i < devNames.length; i++)
         acceleratordevicesitem.addDevice(new AcceleratorDevice(devNames[i],
               12, lengths[i], offsets[i]));

      return acceleratordevicesitem;
   }

   /**
    * Records the scheduler and client callback first, because the disposition and jobCompleted
    * read these fields while the job runs.
    */
   @Override
   public void processRequest(ObjectScheduler objectscheduler, ObjectRMI objectrmi)
   {
      objectScheduler = objectscheduler;
      clientCallback = objectrmi;
      engineReadingException = null;
      try
      {
         // Any earlier job is stopped so that one item never drives two jobs at once.
         if (engineReadingJob != null)
            engineReadingJob.stop();
         
         // Passing this makes jobCompleted the completion handler for the new job.
         DaqJobControl daqjobcontrol = new DaqJobControl(this,null,null,false);
         engineReadingJob = new DaqJob(objectscheduler.getSource(),
               new BPMReadAndScaleFetchDisposition(), createADI(),
               objectscheduler.getEvent(), DaqWho.getEngineDaqUser("BPM")
                     , daqjobcontrol);
         engineReadingJob.setLocalJob();
         engineReadingJob.start();
      } catch (Exception exception)
      {
         engineReadingException = exception;
         System.out.println(toString() + "processRequest, jobStart: "
               + exception);
         exception.printStackTrace();
         try
         {
            // On a failed start the client still receives a callback, carrying the scheduler's
            // item rather than a data object; errors from that callback are ignored.
            clientCallback.objectCallbackRMI(objectscheduler.getItem());
         } catch (Exception exception1)
         {         }
         // The scheduler is advanced too, as no job will complete.
         if (objectscheduler != null)
            objectscheduler.dispositionComplete();
      }
   }

   /**
    * Receives each device reply for the current job and forwards it to clientCallback, then
    * reports completions back to objectScheduler.
    */
   private class BPMReadAndScaleFetchDisposition
         extends                                      MonitorChangeDisposition
         implements                                        ReceiveData
   {
      private static final long serialVersionUID = 1L;

      public BPMReadAndScaleFetchDisposition()
      {
         super(false);
      }

      /**
       * A nonzero j is logged in hex, but the data is still wrapped and forwarded, so consumers
       * must check the status carried in the data object.
       */
      public void receiveData(WhatDaq whatdaq, int i, int j, int k, byte abyte0[], Date date,
            CollectionContext collectioncontext, boolean flag)
      {
         if (j != 0)
            System.out.println("BPMReadFetchDisposition, error = 0x"
                  + Integer.toHexString(j));

         if (clientCallback != null)
            try
            {
               // A null date makes getTime throw, which lands in the catch below and stops the job
               // like any other forwarding failure.
               clientCallback.objectCallbackRMI(new TevBPMScaledDataObject(j,
                     k, whatdaq, abyte0, date.getTime(), collectioncontext));
               // The completion check runs only after a successful forward; if forwarding throws,
               // it is skipped and the job is stopped instead.
               super.completionCheck(i);
            } catch (Exception exception)
            {
               exception.printStackTrace();
               if (objectScheduler != null && engineReadingJob != null)
                  try
                  {
                     engineReadingJob.stop();
                  } catch (Exception exception1)
                  {                  }
               engineReadingJob = null;
            }
      }

      @Override
      public void receiveDataComplete()
      {
         // Relies on objectScheduler having been set by processRequest before the job was started.
         objectScheduler.dispositionComplete();
      }

      @Override
      public void receiveDataRepetitiveComplete()
      {
         // Repetitive completions go to a separate scheduler entry from the one-shot completion
         // above.
         objectScheduler.dispositionRepetitiveComplete();
      }

   }

   /**
    * Single-threaded queue for listener delivery; created lazily by objectCallback and shut down
    * by jobCompleted.
    */
   private transient QueuedExecutor qe = null;

   /**
    * Only hands the work to the executor and returns at once, so a slow listener delays later
    * updates but never blocks the caller.
    */
   @Override
   public void objectCallback(Object data)
   {
      
      /*
       * Callback Queue Executor implementation
       */
      if ( qe==null) qe = new QueuedExecutor();
      // A final local so the anonymous Runnable can capture the data.
      final Object obj=data;
      try {
		qe.execute(new Runnable(){

			@Override
			public void run() {
				  // The iterator sees the listener list as it was when this task started, not when
				  // the data arrived.
				  Iterator iterator = bcs.iterator();
			      
			      while (iterator.hasNext()) {
			            // Each listener is isolated: an exception from one is printed and the loop
			            // moves on to the next.
			            try
			            {
			               TevBPMScaledCallback bc = (TevBPMScaledCallback) iterator.next();
			               // Data that is not a TevBPMScaledDataObject throws ClassCastException
			               // here, which is printed once per listener.
			               bc.update((TevBPMScaledDataObject)obj);}
			            catch (Exception exception)
			            {        
			               exception.printStackTrace();
			            }
			         }
			}
			});
      } catch (Exception e) {
		// If queuing fails, for example when the thread is interrupted, the data is not delivered
		// to any listener.
		e.printStackTrace();
      }
   }
}
