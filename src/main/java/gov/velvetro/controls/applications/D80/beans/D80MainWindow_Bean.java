/*
 * Loads one device by numeric index or by a possibly wildcarded name through a lazily created
 * D80WindowManager, passes it to each display bean and starts a job on it. The manager, the loaded
 * device and the last name-search result are kept in fields. So startAction, dumpFamily and
 * getDevice act on the last successful load. Each load stops the running job before the new one
 * starts.
 */
package gov.velvetro.controls.applications.D80.beans;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.applications.D80.D80WindowManager;
import gov.velvetro.controls.applications.D80.DeviceToolManager;
import gov.velvetro.controls.applications.D80.UnitDevice;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

public class D80MainWindow_Bean implements DbServer.Constants {

    public D80MainWindow_Bean() {

    }

    public D80MainWindow_Bean(DaqUser duser) {
        this.daqUser = duser;
    }

    /**
     * Returns RT_INVALID_DEVICE only when s is not an integer; a parsed value goes to the int
     * overload and RT_OK is returned.
     */
    public int loadDeviceByIndex(String s) {
        int i = RT_OK;
        try {
            loadDeviceByIndex(Integer.parseInt(s));
        } catch (NumberFormatException numberformatexception) {
            System.out.println(s + " is not an integer.");
            i = RT_INVALID_DEVICE;
        }
        return i;
    }

    public void stopJob() {
        if (windowManager != null)
            windowManager.stopJob();
    }

    /**
     * Stops any running job before loading. An invalid device returns RT_INVALID_DEVICE and leaves
     * unitDevice and the beans holding the previous device.
     */
    public int loadDeviceByIndex(int i) {
        if (windowManager == null)
            windowManager = new D80WindowManager(daqUser, this);
        windowManager.stopJob();
        UnitDevice ud = windowManager.loadDevice(i);
        if (!ud.isValid())
            return RT_INVALID_DEVICE;
        unitDevice = ud;
        dumpDevice(unitDevice);
        startAction();
        return RT_OK;
    }

    public D80WindowManager getManager() {
        if (windowManager == null)
            windowManager = new D80WindowManager(daqUser);
        return windowManager;
    }

    /**
     * Returns -1 for null or blank input and RT_INVALID_DEVICE when no name matches; otherwise it
     * loads the first name in dns.
     */
    public int loadDeviceByName(String s) {
        dns = null;
        if (s == null || s.trim().length() == 0)
            return -1;
        // A non-colon separator at index 1 is replaced with a colon wherever it appears, so
        // M-OUTTMP becomes M:OUTTMP.
        if (s.length() >= 2 && !Character.isLetterOrDigit(s.charAt(1)) && s.charAt(1) != ':')
            s = s.replace(s.charAt(1), ':');
        boolean flag = false;
        // turn other punctuation into SQL wildcards: '?' and '_' match one character, the rest any run
        for (int i = 0; i < s.length(); i++)
            if (!Character.isLetterOrDigit(s.charAt(i)) && i != 1) {
                // String.replace swaps every occurrence, including the one at index 1. So M:A:B
                // becomes M%A%B once the loop reaches the second colon, while M:OUT* becomes
                // M:OUT%.
                if (s.charAt(i) != '?' && s.charAt(i) != '_')
                    s = s.replace(s.charAt(i), '%');
                else
                    s = s.replace(s.charAt(i), '_');
                flag = true;
            }
        dns = DeviceToolManager.getConditionalDeviceNames(s);
        // Only a name without wildcards whose lookup returned null is retried as a substring
        // search, so OUTTMP becomes %OUTTMP%.
        if (!flag && dns == null)
            dns = DeviceToolManager.getConditionalDeviceNames("%" + s + "%");
        if (dns == null || dns.length <= 0)
            return RT_INVALID_DEVICE;
        String s1;
        if (dns.length == 1)
            s1 = dns[0];
        else
            s1 = dns[0];
        if (windowManager == null)
            windowManager = new D80WindowManager(daqUser, this);
        unitDevice = windowManager.loadDevice(s1);
        // On this path the job is stopped after loading rather than before; startAction then
        // restarts it on the new device.
        windowManager.stopJob();
        dumpDevice(unitDevice);
        startAction();
        return RT_OK;
    }

    /**
     * Feeds the same device to eight display beans; familyBean is updated only through dumpFamily.
     */
    private void dumpDevice(UnitDevice ud) {
        analogBean.dumpDevice(ud);
        controlBean.dumpDevice(ud);
        digitalBean.dumpDevice(ud);
        readBean.dumpDevice(ud);
        setBean.dumpDevice(ud);
        saveBean.dumpDevice(ud);
        statusBean.dumpDevice(ud);
        summaryBean.dumpDevice(ud);
    }

    public void dumpFamily() {
        familyBean.setDevice(unitDevice);
    }

    public void startAction() {
        if (windowManager == null)
            windowManager = new D80WindowManager(daqUser, this);
        windowManager.startJob(unitDevice);
    }

    public UnitDevice getDevice() {
        return unitDevice;
    }

    public String[] getDNS() {
        return dns;
    }

    /**
     * Returns the node name looked up from trunk and node, followed by node and trunk in decimal.
     * For trunk 9 and node 5 this gives the name, then 5, then 9, separated by one and then two
     * spaces.
     */
    public String getDeviceNodeString() {
        if (unitDevice == null)
            return null;
        String s = AcnetNodeTables.getAcnetName((short) unitDevice.getTrunk(), (short) unitDevice.getNode());
        return s + " " + String.valueOf(unitDevice.getNode()) + "  " + String.valueOf(unitDevice.getTrunk());
    }

    /**
     * s needs at least 16 characters, split into eight two-character pieces; a shorter string
     * throws before the try. emc selects the EMC query builder, otherwise the SSDN one is used.
     * The result is the first row's name, No Device when no row exists, or an empty string if the
     * query fails.
     */
    public String getESResult(boolean emc, String s) {
        String s1 = "";
        s = emc?
                DeviceToolManager.SQL_EMC_TO_DEVICES(null, s.substring(0, 2), s.substring(2, 4), s.substring(4, 6), s.substring(6, 8),
                        s.substring(8, 10), s.substring(10, 12), s.substring(12, 14), s.substring(14, 16)) : DeviceToolManager
                .SQL_SSDN_TO_DEVICE(null, s.substring(0, 2), s.substring(2, 4), s.substring(4, 6), s.substring(6, 8),
                        s.substring(8, 10), s.substring(10, 12), s.substring(12, 14), s.substring(14, 16));
        try {
            Object obj = null;
            CachedResultSet cachedresultset = DbServer.getDbServer("adbs").executeQuery(s);
            if (cachedresultset.next())
                s1 = cachedresultset.getString("name");
            else
                s1 = "No Device";
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return s1;
    }

    private D80WindowManager windowManager;

    private UnitDevice unitDevice;

    private String dns[];

    /**
     * Status codes returned by the load methods; loadDeviceByName returns the literal -1, which
     * equals RT_DEVICE_NAME_NULL.
     */
    public static int RT_DEVICE_NAME_NULL = -1;

    public static int RT_INVALID_DEVICE = -2;

    public static int RT_NEED_SELECT = -3;

    public static int RT_OK = 0;

    private DaqUser daqUser;

    public Analog_Bean analogBean = new Analog_Bean();

    public Control_Bean controlBean = new Control_Bean();

    public Digital_Bean digitalBean = new Digital_Bean();

    public ReadSet_Bean readBean = new ReadSet_Bean(true);

    public ReadSet_Bean setBean = new ReadSet_Bean(false);

    public SaveRestore_Bean saveBean = new SaveRestore_Bean();

    public Status_Bean statusBean = new Status_Bean();

    public Summary_Bean summaryBean = new Summary_Bean();

    public Family_Bean familyBean = new Family_Bean();
}
