/*
 * Base class for job schedulers. It holds the job's source, disposition, item and event, exports
 * itself as an RMI remote object, and runs the shared job lifecycle. The constructor notifies each
 * component through schedulerBegin. A subclass's run() sets up collection and then calls finish(),
 * which signals that setup is done, reports to the user and blocks until the subclass's
 * dispositionComplete releases waitSignal. finish() then calls the schedulerFinish hook, ends each
 * component, tells the user and DataAcquisitionSupport that the job is complete, and clears every
 * reference. Cancels go through the public cancelDataCollection methods into the subclass's
 * implementation and then cancelNotify.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.DataAcquisitionSupport;
import gov.velvetro.controls.daq.acquire.EngineStatistics;
import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.acquire.MessageHolder;
import gov.velvetro.controls.daq.acquire.MessagePostInterface;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.SaveStatistics;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.daq.util.LatchedSignaler;

import java.io.PrintWriter;
import java.io.Serializable;
import java.rmi.ConnectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class DataScheduler implements DataSchedulerInterface, Serializable, Runnable {
    private static final long serialVersionUID = 1L;

    /**
     * Diagnostic flag shared by all scheduler classes; each subclass's setClassBugs method sets
     * it.
     */
    static transient boolean bugs = false;

    /**
     * RMI stub returned when this object is exported; isRemoteUser compares callers against it. It
     * is null if the export failed or after clearReferences.
     */
    transient Remote remoteStub;

    transient DaqUserInterface user;
    transient DataSource source;
    transient DataSource disposition;
    transient DataItem item;
    transient DataEvent event;

    /**
     * DPMScheduler passes this list to the download pool to fill; deliverErrors empties it and
     * then sets it to null.
     */
    transient List<WhatDaq> daqErrors = new LinkedList<>();
    // list where fatal whatDaqs are stored for disposition

    transient boolean isSaveDisposition = false;
    /**
     * Set only when the disposition is a SavedDataDisposition, taken from that disposition in the
     * constructor; otherwise it stays null.
     */
    transient SaveStatistics saveStatistics = null;

    /**
     * Both signals are created in the constructor and set to null by clearReferences; finish()
     * signals setupSignal and waits on waitSignal.
     */
    transient LatchedSignaler waitSignal = null;
    // this wakes us up when we are through
    transient LatchedSignaler setupSignal = null;
    // this informs user that we are in process

    transient boolean cancelPending = false;
    /**
     * cancelPending is set by the first waitSetup call; cancelElementsNotified limits cancelNotify
     * to a single pass.
     */
    transient boolean cancelElementsNotified = false;

    transient Date jobStart;

    /**
     * Set by the no-argument cancelDataCollection so that repeat calls return at once.
     */
    transient boolean isCanceling = false;

    transient DaqWho daqWho = null;

    public DataScheduler(final DaqUserInterface user, final DataSource source, final DataSource disposition,
            final DataItem item, final DataEvent event, final DaqWho dw) {
        this.user = user;
        this.source = source;
        this.disposition = disposition;
        this.item = item;
        this.event = event;
        this.daqWho = dw;

        waitSignal = new LatchedSignaler();
        setupSignal = new LatchedSignaler();

        jobStart = new Date();

        if (this.disposition instanceof SavedDataDisposition) {
            isSaveDisposition = true;
            final SavedDataDisposition sdd = (SavedDataDisposition) this.disposition;
            saveStatistics = sdd.getSaveStatistics();
        }

        try {
            // Port 0 lets RMI choose the port. A failed export is only logged and leaves
            // remoteStub null, so isRemoteUser then returns false for every caller.
            remoteStub = UnicastRemoteObject.exportObject(this, 0);
        } catch (final Exception e) {
            System.out.println("Cannot export DataScheduler: " + e);
        }

        // Components are begun in the order source, disposition, item, event. This runs before any
        // subclass constructor body, so a component that calls back into the scheduler here sees
        // subclass fields still unset.
        if (this.source != null) {
            this.source.schedulerBegin(this);
        }
        if (this.disposition != null) {
            this.disposition.schedulerBegin(this);
        }
        // item requires the schedulerBegin be called after we have the
        // device list.
        if ((this.item != null) && itemSchedulerBeginNotCalled) {
            this.item.schedulerBegin(this);
        }
        if (this.event != null) {
            this.event.schedulerBegin(this);
        }
    }

    /**
     * Set to false once setItemBegin has begun an item.
     */
    boolean itemSchedulerBeginNotCalled = true;

    /**
     * Replaces the item and calls its schedulerBegin; with null, the item is cleared and nothing
     * is begun.
     */
    public void setItemBegin(final DataItem item2) {
        this.item = item2;
        // item requires the schedulerBegin be called after we have the
        // device list.
        if (item2 != null) {
            item2.schedulerBegin(this);
            itemSchedulerBeginNotCalled = false;
        }
    }

    /**
     * True when the caller is this scheduler's exported stub, matched by identity or equals, or is
     * this object itself; false if either the caller or the stub is null.
     */
    public boolean isRemoteUser(final DataSchedulerInterface dsi) {
        if (bugs) {
            System.out.println("DataScheduler isRemoteUser, remoteStub: " + remoteStub + ", dsi: " + dsi);
        }
        if (dsi != null && remoteStub != null && (dsi == remoteStub || dsi.equals(remoteStub) || dsi == this)) {
            return (true);
        } else {
            return (false);
        }
    }

    /**
     * Unexports with force set to true, so the object is removed even while remote calls are in
     * progress. It then drops every component, list and signal, so the finished scheduler holds no
     * references; later calls that use these fields see null.
     */
    private void clearReferences() {
        if (bugs) {
            System.out.println("DataScheduler, clearReferences(), remoteStub: " + remoteStub);
        }

        try {
            UnicastRemoteObject.unexportObject(this, true);
        } catch (final Exception e) {
            System.out.println("Unexport DataScheduler: " + e);
        }

        remoteStub = null;
        user = null;
        source = null;
        disposition = null;
        item = null;
        event = null;
        daqErrors = null;
        saveStatistics = null;
        waitSignal = null;
        setupSignal = null;
        jobStart = null;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// errors: whatDaqs with a status which is not success, and the
    /// disposition wants them now.
    ///
    ////////////////////////////////////////////////////////////////////////////

    public void deliverErrors(final Date now) {
        // Delivers each queued failed request as final data, with its error status, no data and
        // the timestamp now. A failure for one request is logged and the rest are still delivered.
        // Afterwards the list is cleared and set to null, so once it has delivered errors this
        // method must not run again and no more errors may be queued.
        if (daqErrors.size() != 0) {
            List<WhatDaq> daqErrorList = null;
            daqErrorList = daqErrors;
            WhatDaq what = null;
            for (final Iterator<WhatDaq> iter = daqErrorList.iterator(); iter.hasNext();) {
                what = iter.next();
                try {
                    what.getReceiveData().receiveData(what, what.getReceiveDataId(), what.getError(), 0, null, now,
                            null, true);
                } catch (final Exception notFromJms) {
                    System.out.println("DataScheduler, cannot deliverErrors, whatDaq: " + what);
                    System.out.println("\tgetReceiveData: " + what.getReceiveData());
                    notFromJms.printStackTrace();
                }
            }
            if (bugs) {
                System.out.println(this.toString() + "delivered " + daqErrors.size()
                        + " whatDaqs in error to disposition");
            }
            daqErrors.clear();
            daqErrors = null;
        }
    }

    /**
     * The first call marks a cancel as pending and blocks until finish() signals setupSignal, then
     * returns true; later calls return false without waiting.
     */
    boolean waitSetup() {
        boolean setupComplete = true;

        if (!cancelPending) {
            cancelPending = true;
            if (setupSignal != null) {
                setupSignal.waitForSignal();
            }
        } else {
            System.out.println(this.toString() + " cancel already pending " + this);
            setupComplete = false;
        }
        return (setupComplete);
    }

    public Object postMessage(final int jobComponentId, final Message message) throws AcnetException, RemoteException {
        // Forwards the message to the user and unwraps a MessageHolder reply into its message.
        final Object reply = user.dataSchedulerPost(this, jobComponentId, message);
        if (reply instanceof MessageHolder) {
            return ((MessageHolder) reply).getMessage();
        } else {
            return reply;
        }
    }

    public Message postClientMessage(final int jobComponentId, final Message message) throws AcnetException {
        Object reply = null;

        // The chosen component is cast to MessagePostInterface, and a MessageHolder is unwrapped
        // before posting. Every failure inside this try, including the invalid-id AcnetException,
        // is rewrapped as an AcnetException; the final cast of the reply to Message happens
        // outside it.
        try {
            MessagePostInterface messagePostInterface = null;

            // component ids: 1 source, 2 disposition, 3 item, 4 event
            switch (jobComponentId) {
            case 1:
                messagePostInterface = (MessagePostInterface) source;
                break;

            case 2:
                messagePostInterface = (MessagePostInterface) disposition;
                break;

            case 3:
                messagePostInterface = (MessagePostInterface) item;
                break;

            case 4:
                messagePostInterface = (MessagePostInterface) event;
                break;

            default:
                throw new AcnetException("Invalid jobComponentId " + jobComponentId);
            }

            {
                Object clientMessage = null;

                if (message instanceof MessageHolder) {
                    clientMessage = ((MessageHolder) message).getMessage();
                } else {
                    clientMessage = message;
                }

                reply = messagePostInterface.messagePost(clientMessage);
            }
        } catch (final Exception e) {
            throw new AcnetException("Exception trying to post message: " + e.toString(), e);
        }

        return (Message) reply;
    }

    public void cancelDataCollection() {
        // prevent re-entry by this or other cancel methods
        if (isCanceling) {
            return;
        }
        isCanceling = true;

        // defeat nullPtr when whackAll swings by
        if (item == null) {
            return;
        }

        if (item.isBugs()) {
            final PrintWriter bugsPrintWriter = item.getBugsPrintWriter();
            if (bugsPrintWriter != null) {
                bugsPrintWriter.println("Canceling data collection");
                bugsPrintWriter.close();
                item.setBugsPrintWriter(null);
            }
        }

        if (cancelDataCollection(false, 0)) {
            cancelNotify(true, 0);
        }
    }

    public void cancelDataCollection(final int err) {
        // Cancels with an error code; unlike the no-argument form, it neither checks nor sets
        // isCanceling.
        if (cancelDataCollection(true, err)) {
            cancelNotify(true, err);
        }
    }

    //
    // implementation dependent
    //
    public abstract boolean cancelDataCollection(boolean anyStackError, int err);

    public void cancelNotify(final boolean anyStackError, final int err) {
        // Notifies source, disposition, item and event in that order, at most once per scheduler,
        // skipping any component that is null.
        if (cancelElementsNotified) {
            return;
        }
        cancelElementsNotified = true;

        if (source != null) {
            source.schedulerCanceling(anyStackError, err);
        }
        if (disposition != null) {
            disposition.schedulerCanceling(anyStackError, err);
        }

        if (item != null) {
            item.schedulerCanceling(anyStackError, err);
        }
        if (event != null) {
            event.schedulerCanceling(anyStackError, err);
        }
    }

    public int[] getIds(final WhatDaq[] whatDaqArray) throws AcnetException, RemoteException {
        // Returns null; nothing here maps requests to ids.
        return null;
    }

    public void processSettings(final int[] idArray, final Setting[] settingsArray) throws AcnetException,
            RemoteException {
        // Does nothing with the settings.
        return;
    }

    public abstract void dispositionComplete();

    public abstract void dispositionRepetitiveComplete();

    public void run() {
        // Each scheduler must implement a run()
        // The run should setup the data transfer.
        // When that is done, it should call
        // disposition.completionParameters() and then finish()
        // to initiate shutdown.
        System.out.println("Thread in DataScheduler must be overloaded");
    }

    public void finish() {
        // Must be called from the subclass's run() once setup is done. Setup is signalled first so
        // that a waiting cancel can proceed, and then the user is told; a failure in either step
        // is only logged.
        try {
            setupSignal.signal();
        } catch (final Exception e) {
            System.out.println("scheduler setup signal.signal() " + e);
        }

        try {
            user.dataSchedulerSetup(this, 0);
        } catch (final Exception e) {
            System.out.println("scheduler user.dataSchedulerSetup() " + e + "\r\n" + jobDescription());
        }

        EngineStatistics.jobBeginSendStats(this, jobStart);

        // Blocks this thread until the subclass's dispositionComplete signals, whether collection
        // ended normally or was cancelled.
        waitSignal.waitForSignal();

        try {
            if (bugs) {
                System.out.println("dataScheduler calling schedulerFinish");
            }
            // The subclass hook runs before the components end; DPMScheduler closes its list here.
            schedulerFinish();

            EngineStatistics.jobEndSendStats(this, jobStart);

            if (bugs) {
                System.out.println("dataScheduler calling components schedulerEnd");
            }
            if (source != null) {
                source.schedulerEnd(0);
            }
            if (disposition != null) {
                disposition.schedulerEnd(0);
            }
            if (item != null) {
                item.schedulerEnd(0);
            }
            if (event != null) {
                event.schedulerEnd(0);
            }

            if (bugs) {
                System.out.println("dataScheduler calling user.dataSchedulerCompletion " + this);
            }
            // A ConnectException means the user has gone, so it is ignored; other failures are
            // logged and shutdown continues.
            try {
                user.dataSchedulerCompletion(this, 0);
            } catch (final ConnectException ce) {
                // ignore these - user is gone
            } catch (final Exception e) {
                System.out.println("user.dataSchedulerCompletion failed: " + e);
            }

            DataAcquisitionSupport.schedulerCompletion(this);

            schedulerEnd();
        } catch (final Exception e) {
            // Any exception from the steps above skips the rest of them, but references are still
            // cleared below.
            System.out.println("trying dataSchedulerCompletion " + e);
            e.printStackTrace();
        }

        // Runs last, after the components and the user have been told, because those calls need
        // the fields it sets to null.
        clearReferences();
    }

    public void schedulerFinish() {
    }

    public boolean isSaveDisposition() {
        return (isSaveDisposition);
    }

    /**
     * Hook called after completion has been reported; it is empty here.
     */
    public void schedulerEnd() {
    }

    public SaveStatistics getSaveStatistics() throws RemoteException {
        return (saveStatistics);
    }

    public SaveStatistics getSaveStatisticsEngine() {
        return (saveStatistics);
    }

    public DaqUserInterface getUser() {
        return (user);
    }

    public DataSource getDisposition() {
        return (disposition);
    }

    public DataSource getSource() {
        return (source);
    }

    public DataItem getItem() {
        return (item);
    }

    public DataEvent getEvent() {
        return (event);
    }

    public String jobDescription() {
        final StringBuffer s = new StringBuffer();
        s.append("\r\n\tsource: " + source);
        s.append("\r\n\tdisposition: " + disposition);
        s.append("\r\n\titem: " + item);
        s.append("\r\n\tevent: " + event);
        // Reads disposition.getSuppressRMICallback(), so this method needs a non-null disposition.
        s.append("\r\n\tlocal: " + disposition.getSuppressRMICallback());
        return (s.toString());
    }

    public String jobStatistics() {
        final StringBuffer s = new StringBuffer();
        // Also needs a non-null disposition, which is no longer the case after clearReferences.
        s.append("\r\n\tsince: " + jobStart + "\r\n\t" + disposition.jobStatus());
        return (s.toString());
    }

    public DaqWho getDaqWho() {
        return daqWho;
    }

    public void setDaqWho(final DaqWho dw) {
        daqWho = dw;
    }
}
