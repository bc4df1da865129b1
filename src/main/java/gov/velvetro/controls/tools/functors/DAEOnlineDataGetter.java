/*
 * Runs data-acquisition jobs that feed live device readings, settings and digital status into
 * functor trees, and carries out single device settings. createJobs groups data locators by event
 * string, normalises each device name and index range, and starts one DaqJob per event whose
 * callbacks go to a MyDataHandler. The handler writes each delivered value into the matching
 * arguments of a clone of that event's super functor, using DevicePredicate and substituteAll, and
 * ticks the device off a set of expected keys. Once every expected device has arrived, it
 * evaluates the clone and starts a new round. setDeviceValue runs a one-shot setting job and
 * reports its status, and getDaqUser supplies the DAQ user for both paths, caching a fallback user
 * in static state.
 */
package gov.velvetro.controls.tools.functors;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.ModelDisposition;
import gov.velvetro.controls.daq.datasource.ModelSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.serbal.BestDae;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An OnlineDataGetter implementation which uses real-time data from the controls system.
 */
public class DAEOnlineDataGetter extends OnlineDataGetter {
    /**
     * Group 1 is the device name, group 2 an optional start index and group 3 an optional end
     * index from the bracket suffix. For example, "C:FBIPNG[1:36]" gives "C:FBIPNG", "1" and "36",
     * while "M:OUTTMP" fills only group 1. The name must be one letter, one character from the
     * bracketed class, then 1 to 6 letters or digits.
     */
    private static final Pattern devP = Pattern.compile("^([A-Za-z][:-_^][A-Za-z0-9]{1,6})(?:\\[(\\d+)(?::(\\d+))?\\])?$");

    /**
     * Stops all running jobs.
     * @param jobs A list of DaqJob objects. Each object will be stopped and removed from the list.
     */
    public void stopJobs(List jobs) {
        // Stops each job and waits for it in turn. A failing stop or wait is printed and the job
        // is still removed, so the list ends up empty whatever happens. The list's iterator must
        // support remove.
        for (Iterator it = jobs.iterator(); it.hasNext(); ) {
            DaqJob next = (DaqJob) (it.next());
            try {
                next.stop();
                next.waitForCompletion();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            it.remove();
        }
    }

    /**
     * Creates one job per data event to satisfy the supplied locations.
     */
    public List createJobs(List evtCStructure, LMap rootMap, LMap assocMap, LMap superFunctorMap, boolean useMJRROR) {
        // Holds one entry per job that started and finished setup. Events that fail to parse,
        // match no device, or whose job throws during start or setup are left out, so the result
        // can be shorter than the key set of assocMap.
        List retList = new LinkedList();

        // Each key of assocMap is an event string, and assocMap.iterator(key) yields Object[]
        // entries whose element 0 is the locator functor for one device reference.
        for (Iterator ev = assocMap.keySet().iterator(); ev.hasNext(); ) {
            String main_evt = (String) ev.next();
            DataEvent myEvent;

            try {
                myEvent = DataEventFactory.stringToEvent(main_evt);
            } catch (Exception ex) {
                ex.printStackTrace();
                continue; // we can't handle this event
            }

            // function codes and names (with index ranges) of the devices expected for one complete data set
            HashSet devNameSet = new HashSet();

            AcceleratorDevicesItem devices = new AcceleratorDevicesItem();

            for (Iterator dvs = assocMap.iterator(main_evt); dvs.hasNext(); ) {
                Object[] dat = (Object[]) dvs.next();
                Functor locator = (Functor) dat[0];
                List args = locator.getArguments();

                // Locator arguments are: 1 the function code, 2 the device name, 3 and 4 the start
                // and end index. These are the same positions that DevicePredicate and
                // substituteAll read later.
                Number sidx = (Number) args.get(3);
                Number fidx = (Number) args.get(4);
                Number func = (Number) args.get(1);
                String devn = (String) args.get(2);

                Matcher m = devP.matcher(devn);

                // A bracket suffix overrides the index arguments. "C:FBIPNG[1:36]" becomes name
                // "C:FBIPNG" with sidx 1 and fidx 36, and the locator is updated so later matching
                // uses the parsed range; "[5]" sets both indices to 5.
                if (m.matches()) {
                    StringBuffer sb1 = new StringBuffer();
                    if (m.group(2) != null) {
                        devn = m.group(1);
                        sb1.append(devn);
                        sidx = new Integer(m.group(2));
                        fidx = sidx;
                        if (m.group(3) != null) {
                            fidx = new Integer(m.group(3));
                            sb1.append('[').append(sidx).append(':').append(fidx).append(']');
                        } else if (0 != sidx.intValue()) {
                            sb1.append('[').append(sidx).append(']');
                        }
                        locator.setArgument(3, sidx);
                        locator.setArgument(4, fidx);
                        // The expected-set key is the function code, then the bare name, then
                        // "[s:f]" when an end index was given, "[s]" for a nonzero single index,
                        // or nothing for "[0]". Function 12 with "C:FBIPNG[1:36]" gives
                        // "12C:FBIPNG[1:36]", and checkRepComplete must rebuild exactly this text.
                        devNameSet.add(func.intValue() + sb1.toString());
                    } else {
                        // Without a suffix the key is the code plus the name only, e.g.
                        // "12M:OUTTMP", whatever indices arguments 3 and 4 hold.
                        devNameSet.add(func.intValue() + devn);
                    }

                    // A 0..0 range requests the device by name and function code. Any other range
                    // is requested through a name string that encodes the qualifier and the range.
                    if (fidx.intValue() == 0 && sidx.intValue() == 0) {
                        devices.addDevice(new AcceleratorDevice(devn, func.intValue(), 0, 0));
                    } else {
                        sb1 = new StringBuffer();
                        // The request string keeps the first letter, puts the qualifier in place
                        // of the second character, and appends the range. Function 12 with
                        // "C:FBIPNG", 1 and 36 gives "C;FBIPNG[1:36]", and a single index 5 gives
                        // "C;FBIPNG[5]".
                        sb1.append(devn.charAt(0));
                        // the property qualifier character depends on the function code
                        switch (func.intValue()) {
                            case 4:
                                sb1.append("^");
                                break;
                            case 12:
                                sb1.append(";");
                                break;
                            case 13:
                                sb1.append("_");
                                break;
                            default:
                                break;
                        }
                        sb1.append(devn.substring(2));
                        sb1.append('[').append(sidx);
                        if (sidx.intValue() != fidx.intValue()) {
                            sb1.append(':').append(fidx);
                        }
                        sb1.append(']');

                        devices.addDevice(new AcceleratorDevice(sb1.toString()));
                    }
                } else {
                    // An unmatched name is reported and skipped. It adds no device and no expected
                    // key, so it never holds up completion.
                    System.out.println(devn+" does not match a device pattern!");
                }
            }

            if (0 == devNameSet.size()) {
                continue; // no device matched, nothing to do
            }

            // useMJRROR selects the model source named "MJRROR" instead of accelerator data;
            // either way the same handler receives the callbacks.
            DataSource src = useMJRROR ? (DataSource) (new ModelSource("MJRROR")) : (DataSource) (new AcceleratorSource());

            DaqUser du = getDaqUser();
            // The handler makes its own working copy of the expected keys. superFunctorMap must
            // hold a List of arguments under this event key.
            MyDataHandler md = new MyDataHandler(main_evt, rootMap, assocMap, devNameSet, superFunctorMap);
            DaqJob dj = new DaqJob(src, new DelegatingCallbackDisposition(md, false), devices, myEvent, du, new DaqJobControl());
            try {
                dj.start();
                // waitForSetup is used here rather than waitForCompletion, so jobs keep running
                // after return; callers end them with stopJobs or waitJobsCompleted.
                dj.waitForSetup();
                retList.add(dj);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return retList;
    }

    /**
     * Matches an ACNETData functor held as argument 0 against one delivered value. It requires the
     * same event string, a function code equal as a Double, a name starting with the uppercased
     * device name, and an index range [argument 3, argument 4] that overlaps [sidx, fidx].
     * Anything else yields FALSE.
     */
    private static class DevicePredicate extends AbstractFunctor {
        private String evt;
        private String devName;
        Integer sidx;
        Integer fidx;
        Double func;

        public DevicePredicate(String e, String d, int f, int s, int l) {
            this(e, d, new Integer(f), new Integer(s), new Integer(l));
        }

        public DevicePredicate(String e, String d, Integer f, Integer s, Integer l) {
            super("devicePredicate", new LinkedList());
            evt = e;
            devName = d.toUpperCase();
            // func is kept as a Double because evaluate compares it with Double.equals, which is
            // true only when argument 1 is a Double of the same value; an Integer 12 there never
            // matches.
            func = new Double(f.doubleValue());
            sidx = s;
            fidx = l;
        }

        public Object evaluate() {
            Object o = getArgument(0);
            if (o instanceof Functor) {
                if (((Functor) o).name().equals("ACNETData")) {
                    Functor cl = (Functor) o;
                    if (evt.equals(cl.getArgument(0))) {
                        if (func.equals(cl.getArgument(1))) {
                            String s = (String) cl.getArgument(2);
                            if (s.startsWith(devName)) { // quick candidate
                                // Closed-interval overlap: delivered 1..36 against a reference
                                // 5..5 gives 1 <= 5 and 36 >= 5, so TRUE, while a reference 40..40
                                // fails 36 >= 40. Arguments 3 and 4 must be Integer or the cast
                                // throws.
                                if (sidx.compareTo((Integer) cl.getArgument(4)) <= 0 && fidx.compareTo((Integer) cl.getArgument(3)) >= 0) {
                                    return Boolean.TRUE;
                                }
                            }
                        }
                    }
                }
            }
            return Boolean.FALSE;
        }
    }

    private static void pln(Object x) {
        System.out.println(x);
    }

    /**
     * Receives every callback of one event's job. Each value is written into myClone and the
     * device's key is removed from curSet. When curSet empties, the clone is evaluated, replaced
     * by a fresh clone of mySuperFunctor, and curSet is refilled from devSet. A device delivered
     * twice before completion is written again into the same clone.
     */
    private static class MyDataHandler implements ReadingCallback, SettingCallback, ReadingArrayCallback, SettingArrayCallback, DigitalStatusCallback, DaqJobStatusInterface {
        private String key;
        private LMap refs;
        private LMap evtRefs;
        private LMap evtRoot;
        private Set devSet;
        /**
         * curSet holds the keys still awaited in the current round, and devSet is the full set it
         * is refilled from.
         */
        private Set curSet;
        private Functor mySuperFunctor = null;
        private Functor myClone = null;

        MyDataHandler(String k, LMap root, LMap rm2, Set ds, LMap si) {
            key = k;
            refs = root;
            evtRefs = rm2;
            evtRoot = si;
            devSet = ds;
            curSet = new HashSet(ds);
            // The super functor's arguments are the List stored under this event in the
            // super-functor map. Its evaluate runs those arguments for their effects and returns
            // NaN.
            List superRoot = (List) evtRoot.get(key);
            mySuperFunctor = new AbstractFunctor("superFunctor", superRoot) {
                public Object evaluate() {
                    FUtils.evaluateArguments(getArguments());
                    return new Double(Double.NaN);
                }
            };
            // Data is written only into myClone, leaving mySuperFunctor as the template for each
            // new round.
            myClone = (Functor) mySuperFunctor.clone();
        }

        public void checkRepComplete(int func, String dn, int sidx, int lidx) {
            StringBuffer sb1 = new StringBuffer().append(func).append(dn);
            if (sidx != lidx) {
                sb1.append('[').append(sidx).append(':').append(lidx).append(']');
            } else if (0 != sidx) {
                sb1.append('[').append(sidx).append(']');
            }
            // This key must be built exactly as the devNameSet keys in createJobs: function code, then bare name when
            // both indices are 0, "[s]" when they are equal, "[s:l]" otherwise. A key that never
            // matches keeps the set from ever completing.
            curSet.remove(sb1.toString());
            // With expected keys "12M:OUTTMP" and "12M:OUTTM2", the first reading leaves one key,
            // and the second empties curSet and triggers evaluation.
            if (curSet.size() == 0) {
                // all devices delivered: evaluate and start collecting a new set
                myClone.evaluate();
                // A new clone is taken only after evaluation, and curSet is refilled after that,
                // so callbacks for the next round go into the new clone.
                myClone = (Functor) mySuperFunctor.clone();
                curSet.addAll(devSet);
            }
        }

        public void reading(WhatDaq w, int reqId, int stat, Date tm, CollectionContext cc, double value) {
            // The name comes from the WhatDaq, or from the device-index table when it is null.
            String ds = w.getDeviceName();
            if (ds == null) {
                ds = DeviceNameIndex.deviceIndexToName(w.getDeviceIndex());
            }
            // reqId is used as the element index, so a scalar fills range reqId..reqId. A nonzero
            // status substitutes NaN with the same timestamp, and the device still counts as
            // delivered.
            substituteAll(myClone, key, ds, new Integer(12), new Integer(reqId), new Integer(reqId), new TimedNumber(tm.getTime(), (stat == 0) ? value : Double.NaN));
            if (stat != 0) {
                System.out.println("Error " + stat + " in reading " + w.getDeviceName());
            }
            checkRepComplete(12, ds, reqId, reqId);
        }

        public void readings(WhatDaq w, int reqId, int stat, Date tm, CollectionContext cc, double[] value) {
            String ds = w.getDeviceName();
            if (ds == null) {
                ds = DeviceNameIndex.deviceIndexToName(w.getDeviceIndex());
            }
            if (stat != 0) {
                // An array occupies reqId..reqId+length-1, so reqId 1 with 36 values gives 1..36
                // and key "12C:FBIPNG[1:36]". On error, one NaN TimedNumber is substituted for the
                // whole range instead of a list.
                substituteAll(myClone, key, ds, new Integer(12), new Integer(reqId), new Integer(reqId + value.length - 1), new TimedNumber(tm.getTime(), Double.NaN));
            } else {
                // Each element becomes its own TimedNumber sharing the delivery time, so
                // substituteAll can slice the list for sub-range references.
                List newValue = new ArrayList(value.length);
                for (int i = 0; i < value.length; i++) {
                    newValue.add(new TimedNumber(tm.getTime(), value[i]));
                }
                substituteAll(myClone, key, ds, new Integer(12), new Integer(reqId), new Integer(reqId + value.length - 1), newValue);
            }
            checkRepComplete(12, ds, reqId, reqId + value.length - 1);
        }

        public void setting(WhatDaq w, int reqId, int stat, Date tm, CollectionContext cc, double value) {
            String ds = w.getDeviceName();
            if (ds == null) {
                ds = DeviceNameIndex.deviceIndexToName(w.getDeviceIndex());
            }
            // Settings follow the reading path but use function code 13, so they match only
            // locators asking for code 13.
            substituteAll(myClone, key, ds, new Integer(13), new Integer(reqId), new Integer(reqId), new TimedNumber(tm.getTime(), (stat == 0) ? value : Double.NaN));
            checkRepComplete(13, ds, reqId, reqId);
        }

        public void settings(WhatDaq w, int reqId, int stat, Date tm, CollectionContext cc, double[] value) {
            String ds = w.getDeviceName();
            if (ds == null) {
                ds = DeviceNameIndex.deviceIndexToName(w.getDeviceIndex());
            }
            if (stat != 0) {
                substituteAll(myClone, key, ds, new Integer(13), new Integer(reqId), new Integer(reqId + value.length - 1), new TimedNumber(tm.getTime(), Double.NaN));
            } else {
                List newValue = new ArrayList(value.length);
                for (int i = 0; i < value.length; i++) {
                    newValue.add(new TimedNumber(tm.getTime(), value[i]));
                }
                substituteAll(myClone, key, ds, new Integer(13), new Integer(reqId), new Integer(reqId + value.length - 1), newValue);
            }
            checkRepComplete(13, ds, reqId, reqId + value.length - 1);
        }

        public void digitalStatus(WhatDaq w, int r, int s, Date tm, CollectionContext cc, Object data) {
            // Uses function code 4 and the raw integer of the BasicStatus as a double, or NaN when
            // s is nonzero. Completion is checked with indices 0 and 0, so the key is "4" plus the
            // name with no suffix.
            substituteAll(myClone, key, w.getDeviceName(), new Integer(4), new Integer(r), new Integer(r), new TimedNumber(tm.getTime(), (s == 0) ? (double) (((BasicStatus) data).getRawInt()) : (Double.NaN)));
            checkRepComplete(4, w.getDeviceName(), 0, 0);
        }

        /**
         * The refs parameter is the functor tree being filled, not the field. collectReferences
         * fills predicates with each matching data-reference functor as key and a list of
         * (functor, argument position) pairs as value. Each pair's argument is then replaced by
         * the value, or by the part of it the reference asks for.
         */
        private void substituteAll(Functor refs, String evt, String device, Integer func, Integer sidx, Integer lidx, Object value) {
            LMap predicates = new LMap();
            FUtils.collectReferences(refs, predicates, new DevicePredicate(evt, device, func, sidx, lidx));

            for (Iterator it = predicates.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry me = (Map.Entry) it.next();
                List subst_list = (List) me.getValue();
                Functor onlyDataRef = (Functor) me.getKey();

                int ix1 = sidx.intValue();
                int ix2 = lidx.intValue();

                int ix3 = ((Number) onlyDataRef.getArgument(3)).intValue();
                int ix4 = ((Number) onlyDataRef.getArgument(4)).intValue();
                // When the range equals the delivered one, the value is used whole, whether list
                // or scalar.
                if (ix1 == ix3 && ix2 == ix4) {
                    substituteBackfefs(subst_list, value);
                } else {
                    if (value instanceof List) {
                        List arr_value = (List) value;
                        // A single-index reference takes one element at its offset in the
                        // delivered list: delivered 1..36 with reference 5..5 gives get(4). The
                        // predicate's overlap test keeps that index inside the delivered range.
                        if (ix3 == ix4) {
                            substituteBackfefs(subst_list, arr_value.get(ix3 - ix1));
                        } else if (ix3 >= ix1 && ix4 <= ix2) {
                            int offset = ix3 - ix1;
                            int len = ix4 - ix3 + 1;
                            List newValue = new ArrayList(len);
                            for (int i = offset; i < offset + len; i++) {
                                newValue.add(arr_value.get(i));
                            }
                            substituteBackfefs(subst_list, newValue);
                        } else {
                            // A reference only partly inside the delivered range has no slice and
                            // ends processing with an exception.
                            throw new RuntimeException("incredible case - overlapping array intervals");
                        }
                    } else {
                        // A reference whose range differs from the delivered one needs a List
                        // value; a scalar throws here.
                        throw new RuntimeException("incredible situation - array was requested and Double received, revise logic!");
                    }
                }
            }
        }

        /**
         * Each entry is an Object[] of a functor and an Integer argument position, and the same
         * value object is set at every position.
         */
        private void substituteBackfefs(List subst_list, Object value) {
            for (Iterator subst_list_it = subst_list.iterator(); subst_list_it.hasNext(); ) {
                Object[] subst = (Object[]) (subst_list_it.next());
                Functor subst_me = (Functor) (subst[0]);
                subst_me.setArgument(((Integer) (subst[1])).intValue(), value);
            }
        }

        private DaqJob myJob = null;

        /**
         * jobBegin and jobEnd record the job the handler is attached to, which isJobAttached
         * reports.
         */
        public void jobBegin(DaqJob j) {
            this.myJob = j;
        }

        public void jobEnd() {
            this.myJob = null;
        }

        public boolean isJobAttached() {
            return (myJob != null);
        }

    }

    /**
     * Collects the outcome of a setting job. Only nonzero statuses are recorded, and a later one
     * replaces an earlier one. longdescr keeps its previous text when the verbose lookup throws.
     */
    private static class MySettingsComplete implements SettingCompleteCallback {
        private int error = 0;
        private String descr = "No errors ";
        private String longdescr;

        public void settingComplete(WhatDaq w, int reqId, int status, Date timestamp, CollectionContext cc) {
            if (status != 0) {
                error = status;
                descr = AcnetError.getText(status).intern();
                try {
                    longdescr = AcnetError.errorCodeToVerboseText(status).intern();
                } catch (Exception ex) {
                }
            }
        }

        public List getResults() {
            // The result is [Integer status, short text, long text]; a clean run gives 0, "No
            // errors " and whatever longdescr was preset to.
            return Arrays.asList(new Object[] {new Integer(error), descr, longdescr});
        }
    }

    /** Attempts to use DAQ to set the named device to the supplied value. */
    public List setDeviceValue(String name, Double value, boolean useMJRROR) {
        // Settings go through a disposition with settings enabled; with useMJRROR they go to the
        // model named "MJRROR" instead of the accelerator.
        AcceleratorDisposition ad = useMJRROR ? (AcceleratorDisposition) (new ModelDisposition("MJRROR")) : new AcceleratorDisposition();
        ad.enableSettings(true);
        DaqUser du = getDaqUser();
        UserSettingSource src = new UserSettingSource();
        OnceImmediateEvent evt = new OnceImmediateEvent();
        AcceleratorDevicesItem devices = new AcceleratorDevicesItem();
        MySettingsComplete msc = new MySettingsComplete();

        // longdescr is preset, so a successful setting of 5.0 reports " set '5.0' ". A null value
        // throws NullPointerException here, outside the try.
        msc.longdescr = " set '" + value.toString() + "' ";
        // The device is set with function code 13 and indices 0 and 0 from the SettingHolder
        // value, and msc receives its completion callback.
        devices.addDevice(new DelegatingAcceleratorDevice(name, 13, 0, 0, new SettingHolder(value), msc));

        try {
            DaqJob j = new DaqJob(src, ad, devices, evt, du, new DaqJobControl());
            j.start();
            // Unlike createJobs, this waits for the whole job before reading the results.
            j.waitForCompletion();
            return msc.getResults();
        } catch (Throwable sex) {
            sex.printStackTrace();
            return Arrays.asList(new Object[] {new Integer(-1), "exception in job", "unknown"});
        }
    }

    /**
     * Waits for specified jobs to complete. As each job completes, it is removed from the list.
     */
    public void waitJobsCompleted(List jobs) {
        // Each job is removed before its wait, so if a wait throws, that job is already gone and
        // the later ones stay in the list. Unlike stopJobs, nothing is caught here.
        for (Iterator it = jobs.iterator(); it.hasNext(); ) {
            DaqJob next = (DaqJob) (it.next());
            it.remove();
            next.waitForCompletion();
        }
    }

    /**
     * dae chooses how getDaqUser builds the fallback user's second argument, and usr is the user
     * name of every fallback user.
     */
    private static String dae = "@osda";
    private static String usr = "functor";
    private static DaqUser myDU = null;

    // if you give me this - I will use it
    public static void setDaqUser(DaqUser du) {
        // Once set, getDaqUser returns this user first; setting null brings back the lookup.
        myDU = du;
    }

    // otherwise I will try to get one for myself
    public static DaqUser getDaqUser() {
        // The order is: the stored user, then the application's user, then a fallback built from
        // dae. The application's user is not stored and is fetched again on each call, while the
        // fallback is stored and ends later lookups.
        if (myDU != null) {
            return myDU;
        }

        try {
            // Any Throwable from the application lookup is ignored and the fallback is tried.
            return (DaqUser) ApplicationManager.getDaqUser(true);
        } catch (Throwable ex) {
        }

        try {
            // With dae "balancer" or "serbal" the default BestDae name is used. With a leading "@"
            // the rest of the text, here "osda", is passed to BestDae.getName. Any other text is
            // used as it stands.
            if ("balancer".equalsIgnoreCase(dae) || "serbal".equalsIgnoreCase(dae)) {
                myDU = new DaqUser(usr, BestDae.getName());
            } else if (dae.startsWith("@")) {
                myDU = new DaqUser(usr, BestDae.getName(dae.substring(1)));
            } else {
                myDU = new DaqUser(usr, dae);
            }
        } catch (Exception ex) {
            // If the BestDae lookup throws, dae itself, "@" included, becomes the name.
            myDU = new DaqUser(usr, dae);
        }
        return myDU;
    }

    /**
     * A diagnostic functor that evaluates its arguments, prints its name with them, and returns
     * the first argument.
     */
    private static class TestPrint extends AbstractFunctor {
        TestPrint(String s) {
            super("TestPrint " + s, new LinkedList());
        }

        public Object evaluate() {
            FUtils.evaluateArguments(getArguments());
            System.out.println(name() + " --> " + getArguments());
            return getArgument(0);
        }
    }

    public static void main(String[] args) {
        // One functor averages two readings on the same periodic event; the other subtracts the
        // average of elements 1..36 of an array device from its element 0.
        Functor tmpp = new TestPrint("average temperature");
        Functor repp = new TestPrint("arrays");
        tmpp.addArgument(
            FUtils.mult(0.5, FUtils.add(OnlineFUtils.onlineReadings(OnlineFUtils.periodicEvent(150L), "M:OUTTMP"), OnlineFUtils.onlineReadings(OnlineFUtils.periodicEvent(150L), "M:OUTTM2"))));

        repp.addArgument(FUtils.sub(OnlineFUtils.onlineReadings(OnlineFUtils.periodicEvent(200L), "C:FBIPNG[0]"), FUtils.average(OnlineFUtils.onlineReadings(OnlineFUtils.periodicEvent(200L), "C:FBIPNG[1:36]"))));

        LinkedList cmd = new LinkedList();
        cmd.add(tmpp);
        cmd.add(repp);

        // The jobs deliver data during the 4000 ms sleep and are then stopped.
        List toBeRemoved = OnlineFUtils.createJobs(cmd);

        // collect some data
        try {
            Thread.sleep(4000L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (Iterator it = toBeRemoved.iterator(); it.hasNext(); ) {
            DaqJob j = (DaqJob) (it.next());

            try {
                // Jobs are only stopped here, not waited for as in stopJobs.
                j.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            it.remove();
        }

        Functor tmpp2 = new TestPrint("set Z:JTEST in MJrror");
        // The setting part first switches OnlineFUtils to the mirror model, then asks the DAQ user
        // to unlock settings. A failed unlock is only reported, and the setting is still
        // attempted.
        tmpp2.addArgument(OnlineFUtils.daeSetScalar("Z:JTEST", 100.0));

        OnlineFUtils.setMirror(true);
        System.out.println("Trying to make settings ...");
        try {
            DaqUser du = getDaqUser();
            SettingsState ss = du.getUserWho().modifySettingsState(new SettingsState(true, 5));
            if (!ss.isSettingsAllowed()) {
                System.out.println("settings cannot be unlocked!");
            }
        } catch (Exception ex) {
            System.out.println("exception during unloking settings!");
            ex.printStackTrace();
        }
        tmpp2.evaluate();

        // System.exit ends the JVM even while other non-daemon threads are still running.
        System.exit(0);
    }

}
