/*
 * Derived MACALC client that builds compound device items from a device name and its component
 * expression and is driven by one-second delta-time events. Results are not sent back. Each
 * constructor call stores the new instance in a static field, which dumpPools uses to list
 * repository entries.
 */
package gov.velvetro.controls.daq.oac.clients.macalc;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.BinaryCompDeviceItem;
import gov.velvetro.controls.daq.items.CompDeviceItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DerivedClientByEvent;

public class Macalc extends DerivedClientByEvent
{
    public String getResetDeviceName()
    {
        return "U:O57RST";
    }

    static boolean classBugs=false;

    /**
     * Holds the most recently built instance and stays null until one exists; dumpPools skips
     * entry listing while it is null.
     */
    static Macalc thisClient = null;

    /**
       Constructor pass the caller back its Client stub.
    */

    public Macalc(OpenAccessClient client)
    {
        super(client);
        thisClient = this;
        System.out.println(this +" starting new Macalc");
        SETTINGS_CAN_GIVE_DERIVED_READINGS = true;
    }
    
    /**
       Creates a Macalc bound to the MACALC client stub.
    */

    public static Macalc getMacalc()
    {
        // Every call constructs a new client and so replaces thisClient.
        return new Macalc(OpenAccessHost.getClient("MACALC"));
    }

    /**
       This allows macalc to create new kinds of DaqDataItems
       according to the component device type (PI-value).
    */

    public DaqDataItem createCompoundItem(String deviceName, String arguments, int PIvalue)
    {
        // PI value 4 is a STATUS device
        if(PIvalue == 4)
        {
            System.out.println(this +" STATUS Device:" +  deviceName +" components:" + arguments);
            // The item name joins the device name and the components with "=". For example, "M:A"
            // with "B+C" becomes "M:A=B+C".
            BinaryCompDeviceItem bci = new BinaryCompDeviceItem(deviceName +
                                                                "=" + arguments, PIvalue, false);
            // Status items are created with error reporting turned off.
            bci.setNoErrors(true);
            return bci;
        }
        else
        {
            CompDeviceItem cdi = new CompDeviceItem(deviceName +
                                                    "=" + arguments);
            // Non-status devices keep their PI value on a plain compound item.
            cdi.setPI(PIvalue);
            return cdi;
        }
    }

    /**
       Generates the name for a DeviceItem; here simply the user's device name.
    */

    public String initialConstructString(OpenAccessClientData dRec,
                                         String devName, int PIvalue)
    {
        // Both dRec and PIvalue play no part in the name.
        return devName;
    }

    public boolean isMathMode()
    {
        return true;
    }

    /**
       Results are not passed back.
    */

    public void giveBackResults(String uid, byte[] payload, int currentSubframeElement, int nSubframes)
    {

    }


    /**
     * A new DeltaTimeEvent is built on each call.
     */
    public DataEvent getUpdateEvent()
    {
        //use one second delta timed events

        return new DeltaTimeEvent(1000);
    }

    /**
       Bugs Attribute
    */

    public static void setClassBugs(boolean newValue)
    {
        classBugs = newValue;
    }

    public static boolean isClassBugs()
    {
        return classBugs;
    }

    public String toString()
    {
        return "MACALC";
    }

    /**
     * The output always starts with the header line and ends with CRLF. Statistics are added when
     * displayClient is set, and entries when listEntries is set and an instance exists. details is
     * passed for all three detail arguments.
     */
    public static String dumpPools(boolean reset,  boolean deletePendingEntries,
                                   boolean flag2, boolean flag3,
                                   boolean listEntries, boolean displayClient,
                                   boolean bugsAreEnabled, boolean details)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("OpenAccessClient MACALC[entries][details][stats]:");

        if (displayClient)
        {
            buf.append("\r\n" +reportStatistics());
        }

        if ((listEntries) && (null!= thisClient))
        {
            buf.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
        }

        buf.append("\r\n");
        return buf.toString();
    }
}
