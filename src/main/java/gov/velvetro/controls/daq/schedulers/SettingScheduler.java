/*
 * Runs a setting job for one data item: run() expands the item into WhatDaq requests, registers
 * them with the pool source and the accelerator disposition, and then calls finish(). When the
 * event is a KnobSettingEvent and the source is a user setting source, the job works in knob mode.
 * Callers first call getIds, which blocks until run() has queued the requests and maps each
 * WhatDaq to its index in knobWhatDaqs. They then pass those indexes and values to
 * processSettings, which copies each WhatDaq, applies the value and reports it through the
 * disposition. dispositionRepetitiveComplete paces batches by sleeping while it holds the
 * knobWhatDaqs lock, and processSettings must take that same lock before it applies anything; in
 * any other case the job is one-shot and both knob calls throw.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.DataAcquisitionSupport;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.datasource.ZongUserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.DaqPoolUserRequests;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.daq.util.Signaler;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * SettingScheduler
 * Schedules settings, either as a one-shot job or as repeated knob settings.
 */
public class SettingScheduler extends FileScheduler implements java.io.Serializable, Runnable {

    private static final long serialVersionUID = 1L;

    /**
     * Gates every diagnostic println in this class; setClassBugs also copies it to the inherited
     * bugs flag.
     */
    private transient static boolean classBugs = false;

    /**
     * Class-wide counters shared by all instances; reportStatistics prints each one only when it
     * is non-zero.
     */
    private transient static int numConstructors = 0;
    private transient static int numDispositionComplete = 0;
    private transient static int numDispositionRepetitiveComplete = 0;
    private transient static int numJobs = 0;
    private transient static int numOneShot = 0;
    private transient static int numKnob = 0;
    private transient static int numKnobSignal = 0;
    private transient static int numKnobSignalException = 0;
    private transient static int numGetIdNoKnob = 0;
    private transient static int numGetIdWait = 0;
    private transient static int numGetIdNotUserSettingSource = 0;
    private transient static int numProcessSettingsOneShotFail = 0;
    private transient static int numProcessSettings = 0;
    private transient static int numKnobRaw = 0;
    private transient static int numKnobScaled = 0;
    private transient static int numLookupWhatDaq = 0;
    private transient static int numLookupWhatDaqNotFound = 0;
    private transient static int numCopySettingCopyException = 0;
    private transient static int numReportStatistics = 0;

    /**
     * Fixed in the constructor: true unless the event is a KnobSettingEvent and the source is a
     * UserSettingSource or ZongUserSettingSource.
     */
    private transient boolean oneShot; // false is knobbing
    /**
     * Created only in knob mode; the first getIds call waits on it and then sets it to null, so
     * later calls skip the wait.
     */
    private transient Signaler idWaitSignal = null; // used to wait for job to wake up before getIds is called
    /**
     * Filled by run(); the ids used by getIds and processSettings are indexes into this list, and
     * the list object is also the lock that holds back knob batches during the pause.
     */
    private transient Vector<Serializable> knobWhatDaqs = null;
    /**
     * Stays null unless the constructor's dataSource is an AcceleratorDisposition; run and
     * processSettings call it without a check.
     */
    private transient AcceleratorDisposition acceleratorDisposition = null;
    /**
     * Kept here as well as passed to the superclass, so that processSettings can test its concrete
     * type when it decides which log to send.
     */
    private transient DaqPoolUserRequests source = null;
    /**
     * The minimum pause between knob batches, read from the KnobSettingEvent; zero in one-shot
     * mode.
     */
    private transient int numberMillisecondsBetweenSettings = 0;
    /**
     * The deadline that dispositionRepetitiveComplete sleeps until; it is worked out one call
     * ahead, from lastMillisecondSetting.
     */
    private transient long nextMillisecondSetting = 0L;
    /**
     * Updated each time processSettings accepts a batch, and used as the base for the next
     * deadline.
     */
    private transient long lastMillisecondSetting = 0L;

    /**
     * Create setting scheduler, parameters are in superclass.
     */
    public SettingScheduler(DaqUserInterface user, DaqPoolUserRequests source, DataSource dataSource,
            DaqDataItem item, DataEvent event, DaqWho who) {
        super(user, source, dataSource, item, event, who);
        pt("SettingScheduler...");
        numConstructors++;

        this.source = source;
        // Both conditions must hold for knob mode: a KnobSettingEvent from any other source type
        // still makes a one-shot job.
        if (event instanceof KnobSettingEvent
                && (source instanceof UserSettingSource || source instanceof ZongUserSettingSource)) {
            oneShot = false; // knobbing
            numKnob++;
            numberMillisecondsBetweenSettings = ((KnobSettingEvent) event).getMinimumMillisecondsBetweenSettings();
            // The first deadline is counted from construction, so a batch that comes right away
            // still waits one full interval; with an interval of 200 built at 1000, the deadline
            // is 1200.
            lastMillisecondSetting = System.currentTimeMillis();
            nextMillisecondSetting = lastMillisecondSetting + numberMillisecondsBetweenSettings;
            idWaitSignal = new Signaler(); // to wait for job to wake up before getIds is called
        } else {
            oneShot = true; // a one-shot job
            numOneShot++;
        }

        if (dataSource instanceof AcceleratorDisposition) {
            acceleratorDisposition = (AcceleratorDisposition) dataSource;
        }

    }

    /**
     * Start up a setting scheduler
     */
    public void run() {
        if (classBugs)
            System.out.println("SettingScheduler.run()");

        // The thread name carries the running job count, so each run gets a distinct name.
        Thread.currentThread().setName("SettingScheduler_" + (++numJobs));
        // Index 0 and this scheduler are passed with the inherited disposition; a null result is
        // treated below as zero items.
        knobWhatDaqs = item.whatDaqs(0, disposition, this);

        int itemsSize = 0;
        if (knobWhatDaqs != null)
            itemsSize = knobWhatDaqs.size();
        // set data complete parameters
        acceleratorDisposition.completionParameters(this, itemsSize, event.isRepetitive());
        if (classBugs)
            System.out.println("SettingScheduler, run, # items: " + itemsSize);
        for (int i = 0; i < itemsSize; i++) {
            WhatDaq w = (WhatDaq) knobWhatDaqs.elementAt(i);
            if (classBugs)
                System.out.println("SettingScheduler, whatDaq: " + w);
            // Each request is queued first and the whole set is processed once afterwards with
            // processUserRequests(false).
            source.insertUserRequest(w, 0);
        }
        source.processUserRequests(false);

        // Ends the first round on the disposition; this is the same call that processSettings
        // makes after each knob batch.
        acceleratorDisposition.receiveDataRepetitiveComplete();
        // The signal is sent only after the requests are queued, so a getIds call blocked on it
        // never looks up a list that is still being filled.
        if (idWaitSignal != null) { // now everything is ready to go
            try {
                idWaitSignal.signal();
            } catch (Exception e) {
                System.out.println("SettingScheduler.signal() " + e);
            }
        }

        if (classBugs)
            System.out.println("SettingScheduler, putting thread to sleep");

        // With no items the disposition would never get data to complete on, so the empty case is
        // checked here before finish().
        if (itemsSize == 0) {
            // if no desired items, complete
            disposition.emptyCompletionCheck();
        }

        finish(); // deregister from user, and shutdown
    }

    /**
     * Return Ids for whatDaqs to be used in processSettings.
     */
    public int[] getIds(WhatDaq[] whatDaqs) throws AcnetException {
        // One-shot jobs have no knob list to index, so ids are refused before any wait.
        if (oneShot) {
            numGetIdNoKnob++;
            throw new AcnetException("Knobbing only supported on KnobSettingEvent events");
        }

        numGetIdWait++;
        // Only the first caller blocks; clearing the field lets every later caller go straight to
        // the lookup.
        if (idWaitSignal != null) { // wait until run() has queued the requests
            idWaitSignal.waitForSignal();
            idWaitSignal = null;
        }

        if (classBugs)
            System.out.println("SettingScheduler.getIds(WhatDaq w[])");
        // Output has one slot per input, in the same order; a WhatDaq with no match gives -1, and
        // processSettings later records a failure status for that entry.
        int[] result = new int[whatDaqs.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = lookupWhatDaq(whatDaqs[i]);
            if (classBugs)
                System.out.println("UserSettingSource.getIds(): " + whatDaqs[i] + ", ID: " + result[i]);
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // locate a whatDaq, and return its index in the array, or -1 if not found
    //
    private int lookupWhatDaq(WhatDaq w) {
        numLookupWhatDaq++;
        int setIdx = -1;
        if (classBugs)
            System.out.println("SettingScheduler.lookupWhatDaq()");

        Iterator i = knobWhatDaqs.iterator();
        Serializable t = null;
        // Matching uses compareString, not object identity, so a WhatDaq that the caller built
        // separately can still find the queued request.
        String ws = w.compareString();

        while (i.hasNext()) {
            t = (Serializable) i.next();
            if (ws.equals(((WhatDaq) t).compareString())) {
                // The index is taken through indexOf on the matched element; when several entries
                // share a compareString, the first match wins. For example, a match on the second
                // entry of [A, B, C] gives 1.
                return knobWhatDaqs.indexOf(t);
            }
        }
        numLookupWhatDaqNotFound++;
        return setIdx;
    }

    /**
     * If called in an asynchronous request, process the given settings.
     */
    public void processSettings(int ids[], Setting[] settings) throws AcnetException {
        if (classBugs)
            System.out.println("SettingScheduler, processSettings ids.length: " + ids.length + " sets.length: "
                    + settings.length);

        // Refused before any state changes when DataAcquisitionSupport reports the server locked
        // for this user.
        if (!DataAcquisitionSupport.isServerUnlocked(getUser()))
            throw new AcnetException("SettingScheduler, Settings are not allowed");

        Object sets[] = null;
        Object settingsTemp[] = null; // if sets are unbox scalars
        Class componentType0 = null;
        Class prevComponentType = null;
        // A null settings array leaves sets null, and an empty one gives an empty Object array;
        // only the non-empty case goes through the type checks.
        if (settings == null)
            sets = null;
        else if (settings.length == 0)
            sets = new Object[0];
        else { // one or more settings
            // check for multiple component types

            for (int i = 0; i < ids.length; i++) {
                // Only non-negative ids are type-checked, so entries that failed the lookup do not
                // count toward the common type. The loop walks ids.length and reads settings[i],
                // so the two arrays are expected to be the same length.
                if (ids[i] >= 0) {
                    WhatDaq w = (WhatDaq) knobWhatDaqs.get(ids[i]);
                    if (classBugs)
                        System.out.println("SettingScheduler, processSettings, whatDaq: " + w + ", set: "
                                + settings[i]);

                    // A SettingHolder is checked by the class of the value it holds, and a holder
                    // that holds null is skipped.
                    if (settings[i] instanceof SettingHolder) // is it boxed in a SettingHolder
                    {
                        if (((SettingHolder) settings[i]).getSetting() == null)
                            continue; // nothing to check
                        else {
                            componentType0 = ((SettingHolder) settings[i]).getSetting().getClass();
                            if (classBugs)
                                System.out.println("SettingScheduler, componentType0: " + componentType0);
                        }
                    } // if this is a SettingHolder
                    else {
                        componentType0 = settings[i].getClass();
                        if (classBugs)
                            System.out.println("SettingScheduler, componentType1: " + componentType0);
                    }
                    // The first class seen becomes the reference; a later, different class aborts
                    // the whole batch with an exception.
                    if (componentType0 != null) {
                        if (prevComponentType == null) // no previous, set type to check
                            prevComponentType = componentType0;
                        else if (prevComponentType != componentType0) // previous not same as
                        { // current ?
                            System.out.println("SettingScheduler, multiple componentTypes, " + prevComponentType
                                    + ", " + componentType0);
                            throw new AcnetException(
                                    "SettingScheduler can only handle one component type at a time");
                        }
                    }
                } // if this id is valid
            } // loop on whatDaqs for knobs

            // Every entry, including those with invalid ids, is unboxed here, and componentType0
            // drops to null if any non-null value has a class other than the last one checked.
            settingsTemp = new Object[settings.length];
            for (int ss = 0; ss < settingsTemp.length; ss++) {
                if (settings[ss] instanceof SettingHolder) // boxed in a SettingHolder?
                {
                    settingsTemp[ss] = ((SettingHolder) settings[ss]).getSetting(); // get the unboxed value
                } else
                    settingsTemp[ss] = settings[ss];

                if (classBugs)
                    System.out.println("SettingScheduler, settingHolder: " + (settings[ss] instanceof SettingHolder)
                            + ", setsTemp[ss]: " + settingsTemp[ss]);
                if ((settingsTemp[ss] != null) && (componentType0 != settingsTemp[ss].getClass()))
                    componentType0 = null;
            }

            // If all settings share one class, send them as an array of that type
            if (componentType0 != null) {
                // A typed array lets later code test the whole batch by type. For example, two
                // holders of byte[] give componentType0 = byte[].class, so sets is a byte[][] and
                // takes the raw path below, while Double values give a Double[].
                sets = (Object[]) Array.newInstance(componentType0, settingsTemp.length);
                for (int i = 0; i < sets.length; i++) {
                    sets[i] = settingsTemp[i];
                }
            } // ok, we do have a common componentType
            else {
                sets = settingsTemp; // leave them boxed if we have multiple types
            }
        }

        // The time is stamped before the one-shot check, so a refused one-shot call still moves
        // the base for the next knob deadline.
        lastMillisecondSetting = System.currentTimeMillis();

        if (classBugs) {
            System.out.println("SettingScheduler.processSettings(int ids[], Object sets[])");
            for (int i = 0; i < sets.length; i++)
                System.out.println(i + " id=" + ids[i] + ", set=" + sets[i]);
        }

        if (oneShot) {
            numProcessSettingsOneShotFail++;
            if (classBugs)
                System.out.println("SettingScheduler ignoring processSettings on OnceImmediate event");
            throw new AcnetException("Knob settings only on KnobSettingEvent");
        }

        // The empty block returns only when no thread holds the knobWhatDaqs lock, so a batch
        // waits here while dispositionRepetitiveComplete sleeps out the minimum interval.
        synchronized (knobWhatDaqs) {
        } // wait until no thread holds the knob lock
        // first, check for the case of the user sends raw data to the front end
        int numberResults = ids.length;
        int[] results = new int[numberResults];
        boolean userSettingOctet = false;

        byte[][] settingsOctet = null;
        Date timeStamp = new Date();
        // Raw mode is chosen for the whole batch only when the typed array built above is
        // byte[][]; for a mixed batch sets stays an Object array, so even its byte[] values go
        // through the scaled path.
        if (sets instanceof byte[][]) {
            settingsOctet = new byte[numberResults][];
            for (int i = 0; i < numberResults; i++)
                settingsOctet[i] = (byte[]) sets[i];
            userSettingOctet = true;
            if (classBugs)
                System.out.println("SettingScheduler, raw settings");
        } // if settings are octets

        numProcessSettings++;
        // The loop and the log call run under the scheduler's own lock, so two batches never
        // interleave their settings or logs.
        synchronized (this) {
            WhatDaq w = null;
            WhatDaq clone = null;
            for (int i = 0; i < numberResults; i++) {
                // An id of -1 from the lookup, or any index outside the list, makes get throw;
                // that entry gets -7358 and is skipped.
                try {
                    // Entries are taken through ids[i] in knobWhatDaqs.
                    w = (WhatDaq) knobWhatDaqs.get(ids[i]);
                    if (classBugs)
                        System.out.println("SettingScheduler, process " + w + ", settingReady: "
                                + w.isSettingReady());
                } catch (Exception e) {
                    results[i] = -7358;
                    continue;
                }
                // The value is applied to a clone wired to the disposition with the original's
                // receive id, so the entries in knobWhatDaqs are never changed and ids stay valid
                // for later batches.
                clone = (WhatDaq) w.clone(); // create a new copy to send to the FE
                clone.setReceiveData(acceleratorDisposition);
                clone.setReceiveDataId(w.getReceiveDataId());
                clone.setScheduler(this);
                // set raw value or set scaled value
                if (!userSettingOctet || ((settingsOctet == null) || (settingsOctet[i] == null))) {
                    // A missing value is not sent; its entry gets -7102 without any report.
                    if ((sets != null) && (sets[i] != null)) { // sets are "unboxed" in object
                        // arrays where possible

                        try {
                            // A rejected value gets -7102 and is skipped before the report, so
                            // only accepted settings reach the disposition; every report in one
                            // batch shares the same timeStamp.
                            clone.settingData(sets[i]);
                            numKnobScaled++;
                            results[i] = 0;
                        } catch (Exception e) {
                            numCopySettingCopyException++;
                            if (classBugs)
                                System.out.println("SettingScheduler: " + e + ":" + "Bad data " + sets[i]
                                        + " for whatdaq " + clone);
                            results[i] = -7102;
                            e.printStackTrace();
                            continue; // results[i] was set above
                        }

                        // lastly, if the setting was accepted, report it
                        clone.getReceiveData().receiveData(clone, clone.getReceiveDataId(), 0, 0,
                                clone.getSetting(), timeStamp, null, true);
                    } else
                        results[i] = -7102;
                } else {
                    // Raw path: the byte array is passed to settingData unchanged, and on success
                    // it is reported like the scaled path.
                    try {
                        clone.settingData(settingsOctet[i]);
                        numKnobRaw++;
                        results[i] = 0;
                    } catch (Exception e) {
                        numCopySettingCopyException++;
                        if (classBugs)
                            System.out.println("SettingScheduler: " + e + ":" + "Bad data " + sets[i]
                                    + " for whatdaq " + clone);
                        results[i] = -7102;
                        e.printStackTrace();
                        continue; // results[i] was set above
                    }
                    // lastly, if the setting was accepted, report it
                    clone.getReceiveData().receiveData(clone, clone.getReceiveDataId(), 0, 0, clone.getSetting(),
                            timeStamp, null, true);
                }
            }
            // Insert a command to the log server.
            if (source instanceof ZongUserSettingSource)
                ((ZongUserSettingSource) source).sendLog();
            if (!(event instanceof KnobSettingEvent) && (source instanceof UserSettingSource))
                ((UserSettingSource) source).sendLog();
        }
        // Closes the batch on the disposition, as run() does after queuing requests.
        acceleratorDisposition.receiveDataRepetitiveComplete();
    }

    /**
     * Called by scheduler as can-complete is detected.
     */
    public void dispositionComplete() {
        numDispositionComplete++;
        if (classBugs)
            System.out.println("SettingScheduler.dispositionComplete()");
        try {
            // Releases any thread waiting on the inherited waitSignal; a failure is only printed.
            waitSignal.signal();
        } catch (Exception e) {
            System.out.println("SettingScheduler.dispositionComplete signal.signal() " + e);
        }
    }

    /**
     * Called at setting scheduled repetitive completion. At this point settings are disabled,
     * till the required minimum interval expires.
     */
    public void dispositionRepetitiveComplete() {
        numDispositionRepetitiveComplete++;
        // The wait uses the deadline stored by the previous call, worked out before the update on
        // the next line.
        long ss = nextMillisecondSetting - System.currentTimeMillis();
        // Worked example, interval 200, built at 1000: a call at 1050 sleeps 150 and keeps the
        // deadline at 1200; after a batch at 1300, a call at 1310 gets -110, does not sleep, and
        // sets the next deadline to 1500.
        nextMillisecondSetting = lastMillisecondSetting + numberMillisecondsBetweenSettings;
        // now, wait till time to allow knob
        if (classBugs)
            System.out.println("last: " + lastMillisecondSetting + ", next: " + nextMillisecondSetting + ", sleep: "
                    + ss);
        if (ss > 0L) {
            try {
                // The sleep holds the knobWhatDaqs lock on purpose: processSettings blocks on that
                // same lock, which enforces the minimum interval; an interrupt ends the sleep
                // without notice.
                synchronized (knobWhatDaqs) {
                    if (classBugs)
                        System.out.println("SettingScheduler, sleeping for " + ss);
                    Thread.sleep(ss);
                }
            } catch (Exception e) {
            }
        }

        if (classBugs)
            System.out.println("SettingScheduler.dispositionRepetitiveComplete");
    }

    public String toString() {
        return ("SettingScheduler: ");
    }

    public static void setClassBugs(boolean what) {
        classBugs = what;
        // Also switches the superclass's bugs flag, so a single call turns both levels of tracing
        // on or off.
        bugs = what;
    }

    /** @return current classBugs mode */
    public static boolean isClassBugs() {
        return (classBugs);
    }

    public static String reportStatistics() {
        // This counter goes up before the report is built, so numReportStatistics always appears
        // in the output.
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nSettingScheduler statistics:");
        // Each non-zero counter takes one line, starting with CRLF and a tab, and the text ends
        // with a CRLF.
        if (numConstructors != 0)
            sb.append("\r\n\tnumConstructors: " + numConstructors);
        if (numOneShot != 0)
            sb.append("\r\n\tnumOneShot: " + numOneShot);
        if (numKnob != 0)
            sb.append("\r\n\tnumKnob: " + numKnob);
        if (numKnobSignal != 0)
            sb.append("\r\n\tnumKnobSignal: " + numKnobSignal);
        if (numKnobSignalException != 0)
            sb.append("\r\n\tnumKnobSignalException: " + numKnobSignalException);
        if (numGetIdNoKnob != 0)
            sb.append("\r\n\tnumGetIdNoKnob: " + numGetIdNoKnob);
        if (numGetIdWait != 0)
            sb.append("\r\n\tnumGetIdWait: " + numGetIdWait);
        if (numJobs != 0)
            sb.append("\r\n\tnumJobs: " + numJobs);
        if (numDispositionComplete != 0)
            sb.append("\r\n\tnumDispositionComplete: " + numDispositionComplete);
        if (numDispositionRepetitiveComplete != 0)
            sb.append("\r\n\tnumDispositionRepetitiveComplete: " + numDispositionRepetitiveComplete);
        if (numGetIdNotUserSettingSource != 0)
            sb.append("\r\n\tnumGetIdNotUserSettingSource: " + numGetIdNotUserSettingSource);
        if (numLookupWhatDaq != 0)
            sb.append("\r\n\tnumLookupWhatDaq: " + numLookupWhatDaq);
        if (numLookupWhatDaqNotFound != 0)
            sb.append("\r\n\tnumLookupWhatDaqNotFound: " + numLookupWhatDaqNotFound);
        if (numProcessSettingsOneShotFail != 0)
            sb.append("\r\n\tnumProcessSettingsOneShotFail: " + numProcessSettingsOneShotFail);
        if (numProcessSettings != 0)
            sb.append("\r\n\tnumProcessSettings: " + numProcessSettings);
        if (numKnobRaw != 0)
            sb.append("\r\n\tnumKnobRaw: " + numKnobRaw);
        if (numKnobScaled != 0)
            sb.append("\r\n\tnumKnobScaled: " + numKnobScaled);
        if (numCopySettingCopyException != 0)
            sb.append("\r\n\tnumCopySettingCopyException: " + numCopySettingCopyException);
        if (numReportStatistics != 0)
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        sb.append("\r\n");

        return sb.toString();
    }

    private static boolean zongbug = false;

    /**
     * Prints only when zongbug is true, and no shown code sets it to true.
     */
    private static void pt(String msg) {
        if (zongbug)
            System.out.println(msg);
    }

}
