/*
 * Performs a single immediate read of one named device and returns the samples as doubles. readme
 * builds a data acquisition job whose disposition delegates to a Callback; it starts the job,
 * blocks until it completes and then returns what the Callback stored last. If any step throws,
 * the returnVal field is cleared and null is returned.
 */
package gov.velvetro.controls.applications.aclviewer;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Read
{ //Just does  a read device job with the passed in info

    String script;
    DaqUser user;
    DaqJob jobt;
    public double[] returnVal;

    public Read(DaqUser user)
    {
        this.user = user;
    }

   /**
    * first and how_many become the offset and element count of the device request; the call
    * blocks, so LogTask and similar callers run it on a worker thread.
    */
   public double[] readme(String task, int dataCycle, int first, int how_many, int looper)
    {

        try
        {

            DaqJobControl control = new DaqJobControl(null,null,null,true);
            Callback callback = new Callback();
            AcceleratorSource source = new AcceleratorSource();
            DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(callback);
            OnceImmediateEvent event = new OnceImmediateEvent();
            AcceleratorDevicesItem items = new AcceleratorDevicesItem();

            // The name is resolved to a device index at each call.
            int dev_indx = DeviceNameIndex.deviceNameToIndex(task);

            items.addDevice(new AcceleratorDevice(dev_indx, dataCycle, how_many, first));
            items.setUseDefaultLength(true);

            jobt = new DaqJob(source, disposition, items, event, user, control);
            jobt.start();
            // Waiting for completion before asking the callback for its value makes sure the
            // reading callbacks have run.
            jobt.waitForCompletion();

            // If no reading arrived, the callback still holds null and that is returned.
            returnVal = callback.getReturn();

            return returnVal;


        }
        catch(Exception e)
        {
            returnVal = null;
        }
        // On failure the field is cleared, so null is returned.
        return returnVal;
    }

    /**
     * Receives both scalar and array readings and keeps only the latest as an array; each new
     * reading replaces the previous one.
     */
    public class Callback implements ReadingCallback, ReadingArrayCallback
    {
        double[] returnVal;
        List<Double> value = new LinkedList<Double>();

        public Callback()
        {}

        public void reading(WhatDaq device, int index, int length, Date date, CollectionContext context, double sample)
        {


            // A single sample is wrapped in a one-element array, so callers always get double[].
            double[] returnVal = {sample};

            setReturn(returnVal);

        }

        public void readings(WhatDaq device, int index, int length, Date date, CollectionContext context, double[] samples)
        {


            // The samples are cloned, so a later change to the array passed in does not alter the
            // stored result.
            double[] returnVal = samples.clone();

            setReturn(returnVal);

        }



        public void setReturn(double[] val)
        {
            returnVal = val;
        }

        public double[] getReturn()
        {
            return returnVal;
        }
    }
}
