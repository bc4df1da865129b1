/*
 * Acquires raw BPM readings for a deduplicated list of devices and passes them to clients. The
 * constructor pulls name, length and offset from each request row and collapses duplicates.
 * processRequest turns those into a device list and starts a local DaqJob, whose
 * BPMReadFetchDisposition wraps each delivery in a BPMDataObject for the client callback. The
 * ObjectScheduler is advanced through jobCompleted or the disposition, and objectCallback hands
 * data objects to registered BPMBinaryCallback listeners on a queued background thread.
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
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TevBPMItem extends ObjectItem implements Serializable, ObjectCallbackInterface,
        DbServer.Constants, DaqJobCompletion
{

    @Override
    public void jobCompleted(DaqJob daqJob, int status)
    {
        // The current engine job advances the scheduler when one is set. Otherwise the listener
        // executor is shut down after its queued tasks, and the next objectCallback creates a
        // fresh one.
        if (daqJob == engineReadingJob && objectScheduler != null)
        {
            objectScheduler.dispositionComplete();
        }
        else
        {
            if (qe != null)
            {
                qe.shutdownAfterProcessingCurrentlyQueuedTasks();
                qe = null;
            }
        }
    }

    /**
     * Copy-on-write, so listeners can be added or removed while a dispatch task iterates; each
     * iteration sees a snapshot.
     */
    private transient List<BPMBinaryCallback> bcs = new CopyOnWriteArrayList<BPMBinaryCallback>();
    private transient List corteges;
    private String[] devNames;
    private int[] lengths;
    private int[] offsets;
    private byte[] rawReading = null;

    /**
     * Transient fields are not serialized; of this class's own fields, only devNames, lengths,
     * offsets and rawReading are written.
     */
    transient DaqUser user;
    transient WhatDaq whatDaq;

    private static final long serialVersionUID = 1L;

    /**
     * Cancel a register.
     * 
     * @param interruptIfRunning
     * @param reasonCode
     * @return always true
     */
    public boolean cancelRequest( boolean interruptIfRunning, int reasonCode )
    {
        return true;
    }

    public TevBPMItem( List corteges ) throws AcnetException
    {
        super(3);

        this.devNames = new String[corteges.size()];
        this.lengths = new int[corteges.size()];
        this.offsets = new int[corteges.size()];
        for (int i = 0; i < corteges.size(); i++)
        {
            // Each row supplies the device name at index 0, its length at index 6 and its offset
            // at index 7, the last two as Integers.
            Object[] oo = (Object[]) corteges.get(i);
            devNames[i] = (String) oo[0];
            lengths[i] = ((Integer) oo[6]).intValue();
            offsets[i] = ((Integer) oo[7]).intValue();
        }
        checkNameIsTevBPM();
    }

    public void checkNameIsTevBPM() throws AcnetException
    {
        Set uniqueDevNames = new HashSet();
        for (int i = 0; i < this.devNames.length; i++)
        {
            // The key is the trimmed uppercase name plus length and offset, so " t:x" and "T:X"
            // with equal length and offset become one entry.
            String s = this.devNames[i].trim().toUpperCase() + "," + this.lengths[i]
                    + "," + this.offsets[i];
            if (!uniqueDevNames.contains(s))
                uniqueDevNames.add(s);
        }
        this.devNames = new String[uniqueDevNames.size()];
        this.lengths = new int[uniqueDevNames.size()];
        this.offsets = new int[uniqueDevNames.size()];
        int i = 0;
        // The arrays are rebuilt from the set, so their order follows HashSet iteration, not the
        // input order. Each key is split back apart on commas.
        for (Iterator it = uniqueDevNames.iterator(); it.hasNext();)
        {
            String s = (String) it.next();
            it.remove();
            String[] node = s.split(",");
            this.devNames[i] = node[0];
            this.lengths[i] = Integer.parseInt(node[1]);
            this.offsets[i] = Integer.parseInt(node[2]);
            i++;
        }
    }

    public void addBinaryCallback( BPMBinaryCallback bc )
    {
        bcs.add(bc);
    }

    public void removeBinaryCallback( BPMBinaryCallback bc )
    {
        bcs.remove(bc);
    }

    transient DaqJob engineReadingJob = null;

    transient ObjectRMI clientCallback = null;
    transient ObjectScheduler objectScheduler = null;
    transient Exception engineReadingException = null;

    private AcceleratorDevicesItem createADI()
    {
        AcceleratorDevicesItem adi = new AcceleratorDevicesItem();

        for (int i = 0; i < devNames.length; i++)
            adi.addDevice(new AcceleratorDevice(devNames[i], 12, lengths[i], offsets[i]));

        return adi;
    }

    public void processRequest( ObjectScheduler objectScheduler, ObjectRMI objectCallbackObject )
    {
        this.objectScheduler = objectScheduler;
        this.clientCallback = objectCallbackObject;
        engineReadingException = null;
        try
        {
            // A previous job is stopped before a new one replaces it, so the item does not keep
            // two engine jobs running.
            if (engineReadingJob != null)
            {
                engineReadingJob.stop();
            }

            DaqJobControl jc = new DaqJobControl(this, null, null, false);

            // The job runs with the scheduler's source and event and the "BPM" engine user, and it
            // is marked local before it starts.
            engineReadingJob = new DaqJob(objectScheduler.getSource(),
                    new BPMReadFetchDisposition(), createADI(), objectScheduler.getEvent(),
                    DaqWho.getEngineDaqUser("BPM"), jc);
            engineReadingJob.setLocalJob();
            engineReadingJob.start();
        }
        catch (Exception e)
        {
            // On a start failure the exception is kept in engineReadingException and the client
            // receives the scheduler's item in place of data. Errors from that callback are
            // ignored.
            engineReadingException = e;
            System.out.println(this.toString() + "processRequest, jobStart: " + e);
            e.printStackTrace();

            try
            {
                this.clientCallback.objectCallbackRMI(objectScheduler.getItem());
            }
            catch (Exception e1)
            {
            }
            // The scheduler is advanced too, as no job will complete.
            if (objectScheduler != null)
                objectScheduler.dispositionComplete();

        }

    }

    private class BPMReadFetchDisposition extends MonitorChangeDisposition implements
            ReceiveData
    {
        private static final long serialVersionUID = 1L;

        public BPMReadFetchDisposition()
        {
            super(false);
        }

        public void receiveData( WhatDaq whatDaq, int status, int rn, int off, byte[] data,
                Date stamp, CollectionContext context, boolean lastBlock )
        {
            // A non-zero rn is logged in hex and is still passed to the client inside the
            // BPMDataObject, together with the offset, the raw bytes and the stamp in
            // milliseconds.
            if (rn != 0)
            {
                System.out.println("BPMReadFetchDisposition, error = 0x"
                        + Integer.toHexString(rn));
            }
            if (clientCallback != null)
            {
                try
                {
                    clientCallback.objectCallbackRMI(new BPMDataObject(rn, off, whatDaq,
                            data, stamp.getTime(), context));
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
            // Runs after the client call, even if that call threw, so completion tracking sees
            // every delivery.
            super.completionCheck(status);
        }

        public void receiveDataComplete()
        {
            // Each end-of-data signal is passed on to the scheduler: single completion here,
            // repetitive completion below.
            objectScheduler.dispositionComplete();
        }

        public void receiveDataRepetitiveComplete()
        {
            objectScheduler.dispositionRepetitiveComplete();
        }
    }

    private transient QueuedExecutor qe = null;

    /**
     * Listener calls are queued on one QueuedExecutor, which runs tasks one at a time in
     * submission order on its own thread, so slow listeners do not block the caller.
     */
    public void objectCallback( final Object dataObject )
    {
        // Call the Binary Callbacks
        if (qe == null)
        {
            qe = new QueuedExecutor();
        }

        try
        {
            qe.execute(new Runnable()
            {
                public void run()
                {
                    for (Iterator it = bcs.iterator(); it.hasNext();)
                    {
                        // Each listener is guarded separately, so one failing listener does not
                        // stop the rest. dataObject must be a BPMDataObject, or the cast fails
                        // inside this guard.
                        try
                        {
                            ((BPMBinaryCallback) it.next()).update((BPMDataObject) dataObject);
                        }
                        catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
