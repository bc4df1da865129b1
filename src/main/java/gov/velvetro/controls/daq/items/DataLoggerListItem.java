/*
 * Holds one data logger list's setup: a list name and collection event for each of the slow,
 * normal and fast rates, six display-column events and a bucket count, and turns the list's
 * devices into acquisition requests. Items come either from getEmptyItem, whose arrays are then
 * filled by the two set methods, or from the source-backed constructor, which takes the array
 * references of the list held by a DataLoggerSource. loggerRate picks the current rate, and
 * setListCharacteristics derives the event-list and client-list flags from that rate's name; set
 * and setCollectionRate rerun it. add builds DataLoggerDevice entries with one event per rate,
 * whatDaqs picks each device's event and numbers the requests, and getLoggedNames and getWrapTime
 * report expanded element names and an estimated wrap time.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.logger.MyLjTest;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class DataLoggerListItem extends AcceleratorDevicesItem implements Serializable 
{
    private static final long serialVersionUID = 1L;

    public static final int LOGGER_SLOW = 0;
    public static final int LOGGER_NORMAL = 1;
    public static final int LOGGER_FAST = 2;
    /**
     * Equals 3, the length of every per-rate array, which is indexed by the three constants above.
     */
    public static final int LOGGER_RATES = LOGGER_FAST + 1;

    /**
     * 6 * 3 = 18 list ids, the number of entries the picker offers.
     */
    public static final int NUMBER_LOGGER_LISTS = 6 * LOGGER_RATES;
    public static final int DISPLAY_EVENT_CHOICES = 6;
    /**
     * add folds a display index onto a display event slot by its remainder modulo this width, so
     * slots 0 to 4 are reachable.
     */
    public static final int NUM_COLUMN = 5;

    private static boolean classBugs = false;
    /**
     * Shared by all instances; it gathers the text of event-parse failures from both set methods.
     * The source-backed constructor replaces it with a new buffer each time, while getEmptyItem
     * creates one only when none exists.
     */
    static StringBuffer complaints = null;

    /**
     * True when the current rate's list name is EVENT; it lets a device's own clock or state event
     * replace the list event in whatDaqs, and it makes the wrap time zero.
     */
    private boolean clockEventList = false;
    private boolean clientLoggingList = false;
    private int loggerRate = LOGGER_NORMAL;

    private int listId;
    private int historicalId;

    private String[] displayEventChoices;
    private DataEvent[] displayEvents;
    private int maxEntries;

    private String[] listNames;
    private DataEvent[] listEvents;
    /**
     * One flag per rate, true when that rate collects on the display-column events instead of its
     * own list event.
     */
    private boolean[] onEvent;

    /**
     * When set, every rate takes display events in add, and every device that is on uses its own
     * collection event in whatDaqs.
     */
    private boolean isFTPLogger = false;

    public DataLoggerListItem(DataLoggerSource dataLoggerSource, int listId)
    {
        complaints = new StringBuffer();
        this.listId = listId;
        historicalId = dataLoggerSource.getId();

        // The assignments below copy array references, so this item and the source's item share
        // the same arrays, and a set call on either is seen by both.
        DataLoggerListItem temp = dataLoggerSource.getList(listId);

        if (temp == null)
        {
            System.out.println("DataLoggerListItem constructor " + dataLoggerSource + ", listId: " + listId + " source.getList returning null");
            // The arrays stay null and loggerRate stays at the normal rate, so later calls that
            // index them throw; toString reports such an exception instead.
            return;
        }

        isFTPLogger = temp.isFTPLogger;
        clockEventList = temp.clockEventList;
        clientLoggingList = temp.clientLoggingList;
        loggerRate = temp.loggerRate;

        displayEventChoices = temp.displayEventChoices;
        displayEvents = temp.displayEvents;
        maxEntries = temp.maxEntries;

        listNames = temp.listNames;
        listEvents = temp.listEvents;
        onEvent = temp.onEvent;

        // Runs again because loggerRate and the names were just taken from the source's item.
        setListCharacteristics();
    }

    /**
     * Records only the two ids; every array is left null.
     */
    public DataLoggerListItem(int historicalId, int listId) throws AcnetException
    {
        this.listId = listId;
        this.historicalId = historicalId;
    }

    private DataLoggerListItem()
    {
        return;
    }

    public DataLoggerSource getDataLoggerSource()
    {
        try
        {
            // Any failure of the lookup gives null.
            return DataLoggerSource.get(historicalId);
        }
        catch (Exception exception)
        {
            return null;
        }
    }

    /**
     * Fills one rate row, ii. Its arrays must already exist, for example from getEmptyItem.
     */
    public void set(int ii, String stringEvent, String stringName,
            int maxEntries)
    {


        listEvents[ii] = new EmptyDataEvent();
        onEvent[ii] = false;
        // The name is trimmed and upper-cased, so " event" also matches. FTP mode takes this
        // branch whatever the name is, and the list event stays an EmptyDataEvent because that
        // rate collects on display events.
        if (stringName.trim().toUpperCase().equals("EVENT") || isFTPLogger)
            onEvent[ii] = true;
        else if (stringName.trim().toUpperCase().equals("CLIENT"))
        {
            // client lists keep the empty collection event
        }
        else
        {
            try
            {
                // If parsing fails, the EmptyDataEvent set above remains and the message goes to
                // complaints.
                listEvents[ii] = DataEventFactory.stringToEvent(stringEvent);
            }
            catch (Exception exception)
            {
                complaints.append("\r\n" + "DataLoggerListItem listEvents "
                        + stringEvent.trim() + " " + exception);

                System.out.println("DataLoggerListItem DataEventFactory.stringToEvent"
                                + exception);
            }
        }
        listNames[ii] = stringName;

        // Only the normal-rate row sets maxEntries. Flags are refreshed here because that row
        // holds the default rate's name.
        if (ii == LOGGER_NORMAL)
        {
            this.maxEntries = maxEntries;
            setListCharacteristics();
        }
    }

    /**
     * Takes effect only for the normal-rate row; calls with any other ii change nothing.
     */
    public void set(int ii, String eventString0, String eventString1,
            String eventString2, String eventString3, String eventString4,
            String eventString5)
    {
        if (ii == LOGGER_NORMAL)
        {
            displayEventChoices[0] = eventString0;
            displayEventChoices[1] = eventString1;
            displayEventChoices[2] = eventString2;
            displayEventChoices[3] = eventString3;
            displayEventChoices[4] = eventString4;
            displayEventChoices[5] = eventString5;

            for (int ii2 = 0; ii2 < DISPLAY_EVENT_CHOICES; ii2++)
            {
                // A null entry, or one that starts with a space, marks an unused slot and gets a
                // null event. A parse failure leaves whatever displayEvents already held for that
                // slot.
                if (displayEventChoices[ii2] != null
                        && !displayEventChoices[ii2].startsWith(" "))
                    try
                    {
                        if (classBugs)
                            System.out.println("DataLoggerListItem, get event: "
                                            + displayEventChoices[ii2]);

                        displayEvents[ii2] = DataEventFactory.stringToEvent(displayEventChoices[ii2]);
                    }
                    catch (Exception exception)
                    {
                        complaints.append("\r\n"
                                + "DataLoggerListItem displayEventChoices "
                                + displayEventChoices[ii2] + " " + exception);

                        System.out.println("DataLoggerListItem displayEventChoices "
                                        + exception);

                        System.out.println("\tlistId: " + listId
                                + ", histId: " + historicalId + ", ii: "
                                + ii2 + ", eventString->"
                                + displayEventChoices[ii2] + "<-");
                    }
                else
                    displayEvents[ii2] = null;
            }
        }
    }

    public void add(int displayIndex, String rawDeviceName, boolean on)
    {
        DeviceRequest deviceRequest = null;
        try
        {
            deviceRequest = new DeviceRequest(rawDeviceName);
        }
        catch (Exception exception)
        {
            // If the name cannot be parsed, the device is forced off. Because on is then false,
            // the short-circuit test below never touches the null deviceRequest, and the device is
            // still tried as an off entry.
            if (on)
            {
                on = false;
                System.out.println("DataLoggerListItem, bad DeviceRequest: " + rawDeviceName);
            }
        }

        // For a whole-array request, this block only resolves its WhatDaq and, with classBugs on,
        // prints the expanded name. Failures are printed and the raw name is added unchanged.
        if (on && deviceRequest.isCompleteArrayRequest())
        {
            try
            {
                AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
                adi.addDevice(new AcceleratorDevice(deviceRequest.getDeviceName(), deviceRequest.getProperty(), 0, 0));            
                if (classBugs)
                {
                    WhatDaq whatDaq = (WhatDaq) adi.whatDaqs(0, null, null).get(0);
                    // Element count: a maximum length of 400 with a default length of 4 gives 100;
                    // anything above 250 is capped.
                    int size = whatDaq.getMaxLength() / whatDaq.getDefaultLength();
                    if (size > 250)
                    {
                        size = 250;
                    }
                    String temp = deviceRequest.getDeviceName() + "[0:"
                        + (size - 1) + "]";
                    temp = temp.replace(':', rawDeviceName.charAt(1));
                    System.out.println("DataLoggerListItem, adding array device: " + temp);
                }
            }
            catch (Exception exception)
            {
                System.out.println("DataLoggerListItem, processing array device " + rawDeviceName);
                exception.printStackTrace();
            }
        }

        // row of the display grid this device sits in
        int yIndex = (displayIndex) - (displayIndex / NUM_COLUMN) * NUM_COLUMN;
        // For example, with onEvent {false, true, false} and displayIndex 7, the slot is 2, so de
        // becomes {listEvents[0], displayEvents[2], listEvents[2]}.
        DataEvent[] de = new DataEvent[LOGGER_RATES];
        for (int ii = 0; ii < LOGGER_RATES; ii++)
            if (onEvent[ii] || isFTPLogger)
                de[ii] = displayEvents[yIndex];
            else
                de[ii] = listEvents[ii];

        if (classBugs)
            System.out.println("DataLoggerListItem, " + rawDeviceName+ ", y: "
                            + yIndex + ", onEvent: " + onEvent[LOGGER_NORMAL] 
                            + ", event: " + de[LOGGER_NORMAL]);

        try
        {
            // A construction failure is swallowed and printed only when classBugs is on.
            addDevice(new DataLoggerDevice(de[LOGGER_SLOW],
                                                 de[LOGGER_NORMAL],
                                                 de[LOGGER_FAST],
                                                 rawDeviceName,
                                                 displayIndex, on));
        }
        catch (Exception exception)
        {
            if (classBugs)
                System.out.println("DataLoggerListItem, bad device: "
                                + rawDeviceName + ", list: " + listId
                                + ", logger: " + getDataLoggerSource());
        }
    }

    public Vector<Serializable> getDevices()
    {
        // Every call first passes this item to readListDevices, then returns the inherited vector.
        DataLoggerSource.readListDevices(this, false, true);
        return super.getDevices();
    }

    public java.util.Iterator<Serializable> getSortedDevices()
    {
        Vector devices = getDevices();
        // Sorts the vector returned by getDevices in place.
        Collections.sort(devices);
        return devices.iterator();
    }

    /**
     * Returns the devices that are on, in sorted order, with each array request expanded into one
     * DataLoggerDevice per element. Each new entry copies the three rate events, the display index
     * and the on state.
     */
    public Iterator<DataLoggerDevice> getLoggedNames()
    {
        Vector devices = getDevices();
        Collections.sort(devices);
        List retVal = new LinkedList();
        AcceleratorDevicesItem adi = null;
        
        for (Iterator iter = devices.iterator(); iter.hasNext(); )
        {
            DataLoggerDevice dataLoggerDevice = (DataLoggerDevice) iter.next();
            
            if (!dataLoggerDevice.isOn())
            {
                continue;
            }
            
            DeviceRequest deviceRequest = new DeviceRequest(dataLoggerDevice.getLoggedName());                    
            
            if (!deviceRequest.isArrayRequest())
            {
                retVal.add(dataLoggerDevice);
            }
            else if (deviceRequest.isCompleteArrayRequest())
            {
                // The base name is the logged name up to "[]".
                String simpleName = dataLoggerDevice.getLoggedName().substring(0,
                        dataLoggerDevice.getLoggedName().indexOf("[]"));

                adi = new AcceleratorDevicesItem();
                adi.addDevice(new AcceleratorDevice(DataLoggerDevice.getDeviceName(simpleName),  
                                                    DataLoggerDevice.getPropertyIndex(simpleName),0, 0));
                
                WhatDaq whatDaq = (WhatDaq) adi.whatDaqs(0, null, null).get(0);

                // Skipped when no length is known, which also avoids dividing by zero below.
                if (whatDaq == null || whatDaq.getMaxLength() == 0
                        || whatDaq.getDefaultLength() == 0)
                {
                    continue;
                }

                int size = whatDaq.getMaxLength() / whatDaq.getDefaultLength();
                if (size > 250)
                {
                    size = 250;
                }

                // Element 0 is listed under the bare name, and elements 1 to size-1 follow as
                // name[n].
                retVal.add(new DataLoggerDevice(dataLoggerDevice.getCollectionEvent(LOGGER_SLOW),
                        dataLoggerDevice.getCollectionEvent(LOGGER_NORMAL),
                        dataLoggerDevice.getCollectionEvent(LOGGER_FAST),
                        simpleName,
                        dataLoggerDevice.getDisplayIndex(),
                        dataLoggerDevice.isOn()));

                for (int ll = 1; ll < size; ll++)
                {
                    retVal.add(new DataLoggerDevice(dataLoggerDevice.getCollectionEvent(LOGGER_SLOW),
                            dataLoggerDevice.getCollectionEvent(LOGGER_NORMAL),
                            dataLoggerDevice.getCollectionEvent(LOGGER_FAST),
                            simpleName
                            + "[" + ll + "]",
                            dataLoggerDevice.getDisplayIndex(),
                            dataLoggerDevice.isOn()));
                }
            }
            else
            {
                DeviceRequest dr = new DeviceRequest(dataLoggerDevice.getLoggedName());
                int fr = dr.getFirstArrayIndex();
                int sr = dr.getLastArrayIndex();

                
                    // For a range with first index 0 and last index 3, the result is NAME,
                    // NAME[1], NAME[2] and NAME[3]; a range starting at 2 gives only NAME[2] and
                    // NAME[3].
                    String simpleName = dataLoggerDevice.getLoggedName().substring(0,
                            dataLoggerDevice.getLoggedName().indexOf("["));
                    
                    if (fr ==  0)
                    {
                        retVal.add(new DataLoggerDevice(dataLoggerDevice.getCollectionEvent(LOGGER_SLOW),
                                dataLoggerDevice.getCollectionEvent(LOGGER_NORMAL),
                                dataLoggerDevice.getCollectionEvent(LOGGER_FAST),
                                simpleName,
                                dataLoggerDevice.getDisplayIndex(),
                                dataLoggerDevice.isOn()));

                        fr++;
                    }

                    for (int ll = fr; ll <= sr; ll++)
                    {
                        retVal.add(new DataLoggerDevice(dataLoggerDevice.getCollectionEvent(LOGGER_SLOW),
                            dataLoggerDevice.getCollectionEvent(LOGGER_NORMAL),
                            dataLoggerDevice.getCollectionEvent(LOGGER_FAST),
                            simpleName 
                            + "[" + ll + "]",
                            dataLoggerDevice.getDisplayIndex(),
                            dataLoggerDevice.isOn()));
                        
                    }
            }
        }
        return retVal.iterator();
    }

    public String[] getDisplayEventChoices()
    {
        return displayEventChoices;
    }

    /**
     * Resolves all device names to indices in one batch, then returns one WhatDaq per device that
     * is to be collected, each with its event, notify target, scheduler and a consecutive receive
     * id.
     */
    public Vector whatDaqs(int firstId, ReceiveData notify, DataSchedulerInterface scheduler)
    {
        if (classBugs)
            System.out.println("DataLoggerListItem get device indices "
                            + new Date());

        Vector vector = getDevices();
        int total =vector.size();

        // An empty list returns the same empty vector with no lookups.
        if (total == 0)
            return vector;

        String[] deviceNames = new String[total];
        AcceleratorObject[] acceleratorObjects = new AcceleratorObject[total];

        int ii = 0;
        for (Iterator iterator = vector.iterator(); iterator.hasNext(); ii++)
        {
            AcceleratorObject acceleratorObject = (AcceleratorObject) iterator.next();
            acceleratorObjects[ii] = acceleratorObject;
            deviceNames[ii] = acceleratorObject.name;
        }

        // Indices come back matched by position to deviceNames, which is why both arrays were
        // filled in iterator order.
        int[] deviceIndices = DeviceNameIndex.getIndices(deviceNames);

        for (ii = 0; ii < total; ii++)
            acceleratorObjects[ii].di = deviceIndices[ii];

        if (classBugs)
            System.out.println("DataLoggerListItem whatDaqs " + new Date());

        Vector ws = new Vector();

        // The inherited whatDaqs runs here only for its effect on the devices. Its result is
        // dropped, and each device's WhatDaq is read below through getWhatDaq.
        super.whatDaqs(0, null, null);


        for (Iterator iterator2 = vector.iterator(); iterator2.hasNext(); )
        {
            AcceleratorDevice object = (AcceleratorDevice) iterator2.next();
            WhatDaq whatDaq = object.getWhatDaq();
            // By default every request uses the current rate's list event.
            DataEvent ev = listEvents[loggerRate];

            if (object instanceof DataLoggerDevice)
            {
                DataLoggerDevice aDLD = (DataLoggerDevice) object;
                // A DataLoggerDevice that is off produces no request.
                if (aDLD.isOn())
                {
                    DataEvent another = aDLD.getCollectionEvent(loggerRate);

                    if (isFTPLogger)
                    {
                        System.out.println("DataLoggerListItem, event from "+ ev + " to " + another);
                    }

                    // The device's own event wins in FTP mode, or on an EVENT list when that event
                    // is a ClockEvent or StateEvent; otherwise the list event stays.
                    if (isFTPLogger
                       || (another instanceof ClockEvent && clockEventList)
                       || (another instanceof StateEvent && clockEventList))
                       ev = another;

                    whatDaq.setEvent(ev);
                    ws.add(whatDaq);
                }
            }
            else
            {
                whatDaq.setEvent(ev);
                ws.add(whatDaq);
            }
        }

        for (Iterator iterator = ws.iterator(); iterator.hasNext(); ) 
        {
            WhatDaq whatDaq = (WhatDaq) iterator.next();
            whatDaq.setReceiveData(notify);
            // Ids run on from firstId: with firstId 100 and three requests, they are 100, 101 and
            // 102.
            whatDaq.setReceiveDataId(firstId++);
            whatDaq.setScheduler(scheduler);
        }

        if (classBugs)
            System.out.println("DataLoggerListItem whatDaqs done "
                            + new Date());
        return ws;
    }

    public float getWrapTime()
    {
        // Uses the number of devices currently on and 250 bytes per reading.
        return getWrapTime(getNumberOfActiveDevices(),maxEntries, 
                                  250);
    }

    public float getWrapTimeIfFull()
    {
        // The same estimate as if 60 devices were on.
        return getWrapTime(60, maxEntries, 
                250);
    }

    /**
     * Returns zero for EVENT or CLIENT lists and for historicalId -1. Otherwise it returns
     * maxBuckets * readingMaxBytes / 86400, times the log frequency, divided by the active count.
     */
    public float getWrapTime(final int activeDevices, final int maxBuckets, final int readingMaxBytes)
    {
        if (clientLoggingList || clockEventList)
        {
            return 0.0f;
        }
        else if (historicalId == -1)
        {
            return 0.0F;
        }
        else
        {
            int num = activeDevices;
            if (num <= 0)
            {
                // Zero or negative counts are treated as one device, which keeps the division
                // defined.
                num = 1;
            }
            
            // The bucket-byte product is an int before the float division. For example, 1000
            // buckets at 250 bytes gives 250000 / 86400 = 2.894; times a frequency of 15 that is
            // 43.4, and over 10 devices it is 4.34.
            return ((maxBuckets * readingMaxBytes / 86400.0F)
                    * (float)getLogFreq() / num);
        }
    }
    
    private int getNumberOfActiveDevices()
    {
        int onDevices = 0;
        DataLoggerSource.readListDevices(this, false, true);
        
        for (Iterator iterator = getDevices().iterator(); iterator.hasNext(); )
        {
            DataLoggerDevice aDLD = (DataLoggerDevice) iterator.next();
            if (aDLD.isOn())
            {
                ++onDevices;
            }
        }
        
        return onDevices;
    }
    
    private int getLogFreq()
    {
        int freq = 0;
        DataEvent dataEvent = getCollectionEvent();
        // Only a DeltaTimeEvent gives a non-zero value, so any other list event makes the wrap
        // time zero.
        if (dataEvent instanceof DeltaTimeEvent)
        {
            // The repeat rate is divided by 1000, rounded and made positive: 15000 gives 15, and
            // 1500 gives 2.
            freq = (int) Math.round((int) ((DeltaTimeEvent) dataEvent).getRepeatRate() / 1000.0);
            if (freq < 0)
                freq = -freq;
        }
        return freq;
    }


    /**
     * Needs listNames[loggerRate] to be non-null. The two flags cannot both be true, because one
     * name cannot equal both EVENT and CLIENT.
     */
    public void setListCharacteristics()
    {
        if (listNames[loggerRate].trim().toUpperCase().equals("EVENT"))
            clockEventList = true;
        else
            clockEventList = false;

        if (listNames[loggerRate].trim().toUpperCase().equals("CLIENT"))
            clientLoggingList = true;
        else
            clientLoggingList = false;

        if (classBugs)
            System.out.println("DataLoggerListItem, setListCharacteristics: "
                            + listNames[loggerRate].trim().toUpperCase()
                            + ", clock: " + clockEventList + ", client: "
                            + clientLoggingList);
    }

    public void setFTP()
    {
        isFTPLogger = true;
    }

    public String getCollectionName()
    {
        return listNames[loggerRate];
    }

    public String[] getCollectionNames()
    {
        return listNames;
    }

    public DataEvent getCollectionEvent()
    {
        return listEvents[loggerRate];
    }

    public DataEvent[] getCollectionEvents()
    {
        return listEvents;
    }

    /**
     * ii must be LOGGER_SLOW, LOGGER_NORMAL or LOGGER_FAST, since it indexes the per-rate arrays
     * straight away in setListCharacteristics.
     */
    public void setCollectionRate(int ii)
    {
        System.out.println("DLLI Rate set to " + ii);

        loggerRate = ii;
        setListCharacteristics();
    }

    public int getCollectionRate()
    {
        return loggerRate;
    }


    public int getMaxEntry()
    {
        return maxEntries;
    }

    public boolean isClientLoggingList()
    {
        return clientLoggingList;
    }

    public boolean isEventLoggingList()
    {
        return clockEventList;
    }

    public void saveDataLoggerListItem()
    {
        if (historicalId == -1)
            return;
    }

    public static void editor()
    {
        System.out.println("run editor");
        MyLjTest mlt = new MyLjTest();
        mlt.setTitle("MyLjTest");
        mlt.pack();
        mlt.setVisible(true);
    }

    /**
     * Allocates empty arrays of the fixed sizes; every entry stays null until the set methods fill
     * it.
     */
    public static DataLoggerListItem getEmptyItem(int historicalId,
            int listId)
    {
        if (complaints == null)
            complaints = new StringBuffer();

        DataLoggerListItem dlli = new DataLoggerListItem();

        dlli.listId = listId;
        dlli.historicalId = historicalId;

        dlli.displayEventChoices = new String[DISPLAY_EVENT_CHOICES];
        dlli.displayEvents = new DataEvent[DISPLAY_EVENT_CHOICES];

        dlli.listNames = new String[LOGGER_RATES];
        dlli.listEvents = new DataEvent[LOGGER_RATES];
        dlli.onEvent = new boolean[LOGGER_RATES];

        return dlli;
    }

    public static DataLoggerListItem picker(DataLoggerSource dls)
    {
        ComboBoxSearchPicker cbsp = new ComboBoxSearchPicker();

        String[] items = new String[DataLoggerListItem.NUMBER_LOGGER_LISTS];
        String[] names = new String[DataLoggerListItem.LOGGER_RATES];
        for (int ii = 0; ii < DataLoggerListItem.NUMBER_LOGGER_LISTS; ii++)
        {
            // Builds a source-backed item for each of the 18 ids. Its label shows the normal-rate
            // name, or null when the item's arrays were never filled.
            DataLoggerListItem dlli = new DataLoggerListItem(dls, ii);
            names = dlli.getCollectionNames();

            items[ii] = dls.getNodeName() + " DataLoggerListItem" + ", id: "
                    + ii + " [" + (names == null ? null : names[DataLoggerListItem.LOGGER_NORMAL])
                    + "], hId: " + dls.getId();
        }
        cbsp.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // The chosen index is kept in a static field shared by every picker call.
                selectedItem = cbsp.getSelectedIndex();
                System.out.println("getSelectedIndex " + selectedItem);
                Object object = cbsp.getSelectedItem();
                if (object == null)
                    return;
            }
        });
        cbsp.setItems(items);
        cbsp.setMaximumRowCount(6);
        cbsp.setSelectedIndex(0);

        // Builds the item for whatever index selectedItem holds when this line runs.
        return new DataLoggerListItem(dls, selectedItem);
    }

    private static int selectedItem = 0;

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            // Index 1 is the normal-rate name.
            sb.append("DataLoggerListItem, id: " + listId + " [" + listNames[1]
                    + "]");

            sb.append(", hId: " + historicalId + ", buckets: " + maxEntries
                    + ", isFTP: " + isFTPLogger);

            sb.append(", rate: " + loggerRate + ", clock: " + clockEventList
                    + ", client: ");

            sb.append(clientLoggingList + ", rates: ["
                    + listEvents[LOGGER_NORMAL].toTerseString() + "]");
        }
        catch (Exception exception)
        {
            // An item whose arrays are null, for example, ends up here with a NullPointerException
            // in its text.
            sb.append("exception: " + exception);
        }
        return sb.toString();
    }

    
    public static void setClassBugs(boolean classBugs) 
    {
        DataLoggerListItem.classBugs = classBugs;
    }
    
    public static boolean isClassBugs() 
    {
        return classBugs;
    }
}
