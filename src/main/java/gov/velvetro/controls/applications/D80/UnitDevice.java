package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;

import javax.swing.table.TableModel;

/**
 * Title: The Properties Used for a Device<p/> Holds the database information
 * of a single device and its properties.
 */
public class UnitDevice implements Serializable, Cloneable, Comparable, DbServer.Constants {

	private static final long serialVersionUID = 1L;

    /**
     * The object stays invalid, and piArray and properties stay null, until loadDevice or
     * setDevice is called.
     */
    public UnitDevice() {}

    /**
     * Constructor : (di)
     * 
     * @param di
     *            The device identifier of the device this object will represent
     */
    public UnitDevice(int di) {
        // setDevice overwrites di from the row. di keeps the given value only when no row matches.
        this.di = di;
        loadDevice(this.di);
    }

    /**
     * Constructor : (deviceName)
     * 
     * @param deviceName
     *            The device name of the device this object will represent
     */
    public UnitDevice(String deviceName) {
        // The name is upper-cased and trimmed before the lookup. A null name throws
        // NullPointerException.
        this.deviceName = deviceName.toUpperCase().trim();
        loadDevice(this.deviceName);

    }

    /**
     * Load a devices properties into its UnitDevice object
     * 
     * @param di
     *            The device identifier of the device to load the properties for
     */
    public void loadDevice(int di) {

        CachedResultSet rs = null;
        String sybaseQuery = "select d.*,t.length,t.priority,t.text, o.di odi from accdb..device d,accdb..device_analog_alarm a,accdb..alarm_text t, accdb..device_out_of_service o where d.di*=a.di and a.alarm_text_id*=t.alarm_text_id and d.di*=o.di and d.di = "
                + di;
        // The nested RIGHT JOINs keep the device row even with no analog alarm, alarm text or
        // out-of-service row. Those columns then come back null. setDevice reads only the first
        // row.
        String stdSQLquery = "SELECT d.*, t.length, t.priority, t.text, o.di AS odi FROM accdb.alarm_text t RIGHT JOIN accdb.device_analog_alarm a RIGHT JOIN accdb.device_out_of_service o RIGHT JOIN accdb.device d ON d.di = o.di ON d.di = a.di ON a.alarm_text_id = t.alarm_text_id WHERE d.di = "
                + di;
        this.setDevice(stdSQLquery);
    }

    /**
     * Load a devices properties into its UnitDevice object
     * 
     * @param deviceName
     *            The device name of the device to load the properties for
     */
    public void loadDevice(String deviceName) {
        CachedResultSet rs = null;
        String SybaseQl = "select d.*,t.length,t.priority,t.text,o.di odi from accdb..device d,accdb..device_analog_alarm a,accdb..alarm_text t,accdb..device_out_of_service o where d.di*=a.di and a.alarm_text_id*=t.alarm_text_id and d.di*=o.di and d.name = '"
                + deviceName + "'";
        // PQLQuote turns the name into a quoted literal.
        String stdSQLquery = "SELECT d.*, t.length, t.priority, t.text, o.di AS odi FROM accdb.alarm_text t RIGHT JOIN accdb.device_analog_alarm a RIGHT JOIN accdb.device_out_of_service o RIGHT JOIN accdb.device d ON d.di = o.di ON d.di = a.di ON a.alarm_text_id = t.alarm_text_id WHERE d.name = "
                + DbServer.PQLQuote(deviceName);
        this.setDevice(stdSQLquery);

    }

    /**
     * Set the properties for the UnitDevice based on the result of the query
     * that is passed in
     * 
     * @param query
     *            The query of a device to be loaded into a UnitDevice
     */
    public void setDevice(String query) {
        CachedResultSet rs = null;
        try {
            rs = DbServer.getDbServer("adbs").executeQuery(query);
            // An empty result leaves validation false and every other field at its previous value.
            if (rs.size() <= 0) {
                validation = false;
                return;
            }
            // validation is set before any field is read. If a later cast or query throws, the
            // object still reports valid with only part of its fields loaded.
            validation = true;
            // Each null column falls back to 0, "" or null. The casts expect Integer for numeric
            // columns; a ClassCastException ends the load in the catch below.
            this.di = rs.get(0, "di") == null ? 0 : ((Integer) rs.get(0, "di")).intValue();
            this.deviceName = rs.get(0, "name") == null ? "" : rs.get(0, "name").toString().toUpperCase().trim();
            this.deviceDescription = rs.get(0, "description") == null ? "" : rs.get(0, "description").toString()
                    .trim().toUpperCase();
            // Only the low eight bits of the flags column are kept, and the byte cast makes 0x80
            // and above negative. For example, 0xC1 is stored as -63.
            this.deviceFlags = rs.get(0, "flags") == null ? 0 : (byte) (((Integer) rs.get(0, "flags")).intValue() & 0xff);
            // deviceFlags is a signed byte, so widening it to int copies bit 7 into the upper 24
            // bits. The mask 0xffffff80 is therefore non-zero exactly when bit 7 is set. For
            // example, 0x80 widens to 0xffffff80 (-128).
            this.deleted = (deviceFlags & 0xffffff80) != 0;
            // Bit 6 (0x40) marks obsolete. Bits 0, 1 and 2 mark family, previous sibling and next
            // sibling.
            this.obsolete = (deviceFlags & 0x40) != 0;
            this.family = (deviceFlags & 1) != 0;
            this.previousSibling = (deviceFlags & 2) != 0;
            this.nextSibling = (deviceFlags & 4) != 0;
            this.controlledByDi = rs.get(0, "controlled_by_di") == null ? 0 : ((Integer) rs.get(0, "controlled_by_di"))
                    .intValue();
            // deviceLocationId is not in the query and is always reset to 0 here.
            this.deviceLocationId = 0;
            this.deviceRecordId = rs.get(0, "device_record_id") == null ? 0 : ((Integer) rs.get(0, "device_record_id"))
                    .intValue();
            this.deviceUsageId = rs.get(0, "device_usage_id") == null ? 0 : ((Integer) rs.get(0, "device_usage_id"))
                    .intValue();
            this.displayCode = rs.get(0, "display_code") == null ? 0 : ((Integer) rs.get(0, "display_code")).intValue();
            // emcs becomes null when the column is null. getAnalogEmc, getDigitalEmc and toString
            // index it and then throw NullPointerException.
            this.emcs = rs.get(0, "emcs") == null ? null : DeviceToolManager
                    .bigToLittleEndian(((byte[]) rs.get(0, "emcs")));
            // Bytes 0-7 hold the analog masks and bytes 8-15 the digital ones. A flag is set when
            // any byte in its half is non-zero. The flags are only ever set to true here, so a
            // reload never clears them.
            if (this.emcs != null) {
                for (int i = 0; i < 8; i++)
                    if (emcs[i] != 0) {
                        this.isAnalogEmc = true;
                        break;
                    }
                for (int i = 8; i < 16; i++)
                    if (emcs[i] != 0) {
                        this.isDigitalEmc = true;
                        break;
                    }
            }
            this.node = rs.get(0, "node") == null ? 0 : ((Integer) rs.get(0, "node")).intValue();
            this.previousSiblingDi = rs.get(0, "prev_sib_di") == null ? 0 : ((Integer) rs.get(0, "prev_sib_di"))
                    .intValue();
            // The Integer is widened to long with sign extension. For example, 0x80000000 becomes
            // -2147483648L, not 2147483648L.
            this.protectionMask = rs.get(0, "protection_mask") == null ? 0 : ((Integer) rs.get(0, "protection_mask"))
                    .longValue();
            this.saveMask = rs.get(0, "save_mask") == null ? 0 : ((Integer) rs.get(0, "save_mask")).intValue();
            this.saveSize = rs.get(0, "save_size") == null ? 0 : ((Integer) rs.get(0, "save_size")).intValue();
            this.saveSubsysListId = rs.get(0, "save_subsys_list_id") == null ? 0 : ((Integer) rs.get(0,
                    "save_subsys_list_id")).intValue();
            this.saveSubtypeCode = rs.get(0, "save_subtype_code") == null ? 0 : ((Integer) rs.get(0,
                    "save_subtype_code")).intValue();
            this.trunk = rs.get(0, "trunk") == null ? 0 : ((Integer) rs.get(0, "trunk")).intValue();
            this.nextSiblingDi = rs.get(0, "next_sib_di") == null ? 0 : ((Integer) rs.get(0, "next_sib_di"))
                    .intValue();
            this.saveTypeCode = rs.get(0, "save_type_code") == null ? 0 : ((Integer) rs.get(0, "save_type_code"))
                    .intValue();
            this.vmdi = rs.get(0, "vmdi") == null ? 0 : ((Integer) rs.get(0, "vmdi")).intValue();
            this.vmPropertyMask = rs.get(0, "vm_property_mask") == null ? 0 : ((Integer) rs.get(0, "vm_property_mask"))
                    .intValue();

            /** load analog alarm information */
            this.analogTextLength = rs.get(0, "length") == null ? 0 : ((Integer) rs.get(0, "length")).intValue();
            // length, priority and text come from the outer joins and are null when the device has
            // no analog alarm. In that case text stays null and the numbers fall to 0.
            this.analogPriority = rs.get(0, "priority") == null ? 0 : ((Integer) rs.get(0, "priority")).intValue();
            this.analogText = rs.get(0, "text") == null ? null : ((String) rs.get(0, "text")).trim();
            // odi is non-null only when the device has a row in device_out_of_service.
            this.isBroken = rs.get(0, "odi") == null ? false : true;

            /** Load the device properties */
            this.properties = DeviceProperty.getDevicePropertyArray(di);
            // properties was fetched with the di just read from the row, so a lookup by name still
            // gets that device's properties. piArray mirrors properties index by index. If
            // NoDevicePropertyException is thrown, both arrays keep their earlier values and the
            // digital alarm loop is skipped.
            piArray = new int[this.properties.length];

            for (int i = 0; i < this.properties.length; i++) {
                this.piArray[i] = properties[i].getPi();
                // property 5 carries the digital alarm text
                if (this.piArray[i] == 5) {

                    rs = null;
                    rs = null;
                    String sybaseQl = "select text,priority,mask,condition from accdb..device_digital_alarm a,accdb..alarm_text t where a.alarm_text_id = t.alarm_text_id and a.di = "
                            + di;
                    String stdSQLquery = "select text,priority,mask,condition from accdb.device_digital_alarm a,accdb.alarm_text t where a.alarm_text_id = t.alarm_text_id and a.di = "
                            + di;
                    // A failure in this lookup is printed, and the loop goes on with the remaining
                    // properties.
                    try {
                        rs = DbServer.getDbServer("adbs").executeQuery(stdSQLquery);
                        // With no digital alarm rows, digitalAlarmText keeps its earlier value.
                        if (rs.size() <= 0)
                            continue;
                        // The CachedResultSet itself is kept as the TableModel returned by
                        // getDigitalAlarmText.
                        this.digitalAlarmText = rs;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (NoDevicePropertyException e1) {
            // Only the message is printed, and validation stays true.
            System.out.println(e1.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Implement compareTo method to comply with Comparable interface. */
    public int compareTo(Object o) {
        // Ordering is case-sensitive String order on the stored upper-case names. Passing anything
        // other than a UnitDevice throws ClassCastException.
        return this.deviceName.compareTo(((UnitDevice) o).getDeviceName());
    }

    public boolean hasAnalogEmc() {
        return this.isAnalogEmc;
    }

    public boolean hasDigitalEmc() {
        return this.isDigitalEmc;
    }

    public byte[] getAnalogEmc() {
        byte[] emc = new byte[8];
        // This requires emcs to hold at least 16 bytes. It returns a copy, so callers cannot
        // change the stored masks.
        System.arraycopy(this.emcs, 0, emc, 0, 8);
        return emc;
    }

    public byte[] getDigitalEmc() {
        byte[] emc = new byte[8];
        // Bytes 8-15 are the digital half of emcs.
        System.arraycopy(this.emcs, 8, emc, 0, 8);
        return emc;
    }

    public String toString() {

        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("\n\tDi                  = " + di);
        stringBuffer.append("\n\tDeviceName          = " + deviceName);
        stringBuffer.append("\n\tPiArray             = ");
        // piArray and properties are null on an object that never loaded its properties, and are
        // then left out.
        for (int i = 0; piArray != null && i < piArray.length; i++)
            stringBuffer.append(" " + piArray[i] + ",");
        stringBuffer.append("\n\tDeviceFlags         = " + deviceFlags);
        stringBuffer.append("\n\tDeviceDescription   = " + deviceDescription);
        stringBuffer.append("\n\tTrunk               = " + trunk);
        stringBuffer.append("\n\tNode                = " + node);
        stringBuffer.append("\n\tPreviousSiblingDi   = " + previousSiblingDi);
        stringBuffer.append("\n\tNextSiblingDi       = " + nextSiblingDi);
        stringBuffer.append("\n\tDeviceRecordId      = " + deviceRecordId);
        stringBuffer.append("\n\tProtectionMask      = " + protectionMask);
        stringBuffer.append("\n\tSaveMask            = " + saveMask);
        stringBuffer.append("\n\tSaveSubsysListId    = " + saveSubsysListId);
        stringBuffer.append("\n\tSaveTypeCode        = " + saveTypeCode);
        stringBuffer.append("\n\tSaveSubtypeCode     = " + saveSubtypeCode);
        stringBuffer.append("\n\tSaveSize            = " + saveSize);
        stringBuffer.append("\n\tDisplayCode         = " + displayCode);
        stringBuffer.append("\n\tDeviceUsageId       = " + deviceUsageId);
        stringBuffer.append("\n\tControlledByDi      = " + controlledByDi);
        stringBuffer.append("\n\tDeviceLocationId    = " + deviceLocationId);
        stringBuffer.append("\n\tEmcs                = ");
        for (int i = 0; i < this.emcs.length; i++)
            stringBuffer.append(" " + this.emcs[i] + " ");
        stringBuffer.append("\n\tVmdi                = " + vmdi);
        stringBuffer.append("\n\tVmPropertyMask      = " + vmPropertyMask);
        stringBuffer.append("\n\tFamily              = " + family);
        stringBuffer.append("\n\tDeleted             = " + deleted);
        stringBuffer.append("\n\tObsolete            = " + obsolete);
        stringBuffer.append("\n\tPreviousSibling     = " + previousSibling);
        stringBuffer.append("\n\tNextSibling         = " + nextSibling);
        stringBuffer.append("\n\tisValid             = " + validation);
        stringBuffer.append("\n\tAnalog Text Length  = " + analogTextLength);
        stringBuffer.append("\n\tAnalog Priority     = " + analogPriority);
        stringBuffer.append("\n\tAnalog Text         = " + analogText);
        if (digitalAlarmText != null) {
            stringBuffer.append("\n\n\t\tDigital Text Block :");
            stringBuffer.append("\n\t\tDigital Text row count = " + digitalAlarmText.getRowCount());
        }
        stringBuffer.append("\n\tDeviceProperties             = ");
        for (int i = 0; properties != null && i < properties.length; i++) {
            stringBuffer.append("\n\t\tDevice = " + properties[i].deviceName + ",\tproperty = "
                    + properties[i].getPi() + ",\tpdbid =" + properties[i].getPdbId());
        }
        return stringBuffer.toString();
    }

    /**
     * @return the di
     */
    public int getDi() {
        return di;
    }

    /**
     * @return the deviceName
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @return the piArray
     */
    public int[] getPiArray() {
        // This returns the internal array, so changes by the caller show up in this object.
        return piArray;
    }

    /**
     * @return the deviceFlags
     */
    public byte getDeviceFlags() {
        return deviceFlags;
    }

    /**
     * @return the deviceDescription
     */
    public String getDeviceDescription() {
        return deviceDescription;
    }

    /**
     * @return the trunk
     */
    public int getTrunk() {
        return trunk;
    }

    /**
     * @return the node
     */
    public int getNode() {
        return node;
    }

    /**
     * @return the previousSiblingDi
     */
    public int getPreviousSiblingDi() {
        return previousSiblingDi;
    }

    /**
     * @return the nextSiblingDi;
     */
    public int getNextSiblingDi() {
        return nextSiblingDi;
    }

    /**
     * @return the deviceRecordId
     */
    public int getDeviceRecordId() {
        return deviceRecordId;
    }

    /**
     * @return the protectionMask
     */
    public long getProtectionMask() {
        return protectionMask;
    }

    /**
     * @return the saveMask
     */
    public int getSaveMask() {
        return saveMask;
    }

    /**
     * @return the saveSubsysListId
     */
    public int getSaveSubsysListId() {
        return saveSubsysListId;
    }

    /**
     * @return the saveTypeCode;
     */
    public int getSaveTypeCode() {
        return saveTypeCode;
    }

    /**
     * @return the saveSubtypeCode
     */
    public int getSaveSubtypeCode() {
        return saveSubtypeCode;
    }

    /**
     * @return the saveSize
     */
    public int getSaveSize() {
        return saveSize;
    }

    /**
     * @return the displayCode
     */
    public int getDisplayCode() {
        return displayCode;
    }

    /**
     * @return the deviceUsageId
     */
    public int getDeviceUsageId() {
        return deviceUsageId;
    }

    /**
     * @return the controlledByDi
     */
    public int getControlledByDi() {
        return controlledByDi;
    }

    /**
     * @return the deviceLocationId
     */
    public int getDeviceLocationId() {
        return deviceLocationId;
    }

    /**
     * @return the emcs
     */
    public byte[] getEmcs() {
        // This returns the internal array, not a copy.
        return emcs;
    }

    /**
     * @return the vmdi
     */
    public int getVmdi() {
        return vmdi;
    }

    /**
     * @return the vmPropertyMask
     */
    public int getVmPropertyMask() {
        return vmPropertyMask;
    }

    /**
     * @return if this is a family
     */
    public boolean isFamily() {
        return family;
    }

    /**
     * @return if this device is deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * @return if the device is obsolete
     */
    public boolean isObsolete() {
        return obsolete;
    }

    /**
     * @return if the device has a previous sibling
     */
    public boolean isPreviousSibling() {
        return previousSibling;
    }

    /**
     * @return if the device has a next sibling
     */
    public boolean isNextSibling() {
        return nextSibling;
    }

    /**
     * @return a DeviceProperty Array
     */
    public DeviceProperty[] getProperties() {
        // This returns the internal array, and it is null if properties were never loaded.
        return properties;
    }

    /**
     * @return if a object is valid
     */
    public boolean isValid() {
        return validation;
    }

    /**
     * @return the analog priority
     */
    public int getAnalogPriority() {
        return analogPriority;
    }

    /**
     * @return the analog text length
     */
    public int getAnalogTextLength() {
        return analogTextLength;
    }

    /**
     * @return the analog text string
     */
    public String getAnalogText() {
        return analogText;
    }

    /**
     * @return the digital alarm text table model
     */
    public TableModel getDigitalAlarmText() {
        return digitalAlarmText;
    }

    /**
     * @return if the device is listed as out of service
     */
    public boolean isBroken() {
        return this.isBroken;
    }

    /**
     * Return a device property if it is found to exist otherwise return null
     * 
     * @param property
     *            a PI id from D80
     */
    public DeviceProperty getTheProperty(int property) {
        // properties is null when property loading never ran or failed. When several entries share
        // a PI, the first one is returned.
        if (this.properties == null)
            return null;
        for (int i = 0; i < this.properties.length; i++) {
            if (this.properties[i].getPi() == property) {
                return this.properties[i];
            }
        }
        return null;
    }

    /**
     * Return whether this device has a virtual machine device identifier
     */
    public boolean isVirtualMachine() {
        // A vmdi of 0 also results from a null vmdi column.
        if (this.vmdi == 0)
            return false;
        return true;
    }

    /**
     * Static method to check if a device is valid, not deleted and not obsolete
     */
    public static boolean isValidDevice(String deviceNameArg) {
        // A full UnitDevice is built, so every check runs the device query and the property
        // lookup.
        UnitDevice ud = new UnitDevice(deviceNameArg);
        if (!ud.isValid() || ud.isDeleted() || ud.isObsolete())
            return false;
        return true;
    }

    /**
     * Static method to check if a device is valid, not deleted and not obsolete
     */
    public static boolean isValidDevice(int diArg) {
        UnitDevice ud = new UnitDevice(diArg);
        if (!ud.isValid() || ud.isDeleted() || ud.isObsolete())
            return false;
        return true;
    }

    /**
     * Query the "adbs" db server to retrieve the device name by di
     * 
     * @param diArg
     *            The di of the device that we want to get the name of
     */
    public static String getDeviceNameByDi(int diArg) {
        CachedResultSet rs = null;
        CachedResultSet rs2 = null;

        String sybaseQl = "select name from accdb..device where di = " + diArg;
        String stdSQLquery = "select name from accdb.device where di = " + diArg;
        try {
            rs = DbServer.getDbServer("adbs").executeQuery(stdSQLquery);
            // This returns null both when no row matches and when the query fails. Only the first
            // row is read.
            if (!rs.next())
                return null;
            // Column indexes are 1-based.
            return rs.getString(1);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Query the "adbs" db server to retrieve the device di by name
     * 
     * @param diArg
     *            The name of the device that we want to get the di of
     */
    public static int getDeviceDiByName(String diArg) {
        CachedResultSet rs = null;
        CachedResultSet rs2 = null;

        String sybaseQl = "select di from accdb..device where name = '" + diArg + "'";
        // PQLQuote turns the name into a quoted literal. Unlike the constructor, this does not
        // upper-case or trim the name.
        String stdSQLquery = "select di from accdb.device where name = " + DbServer.PQLQuote(diArg);
        try {
            rs = DbServer.getDbServer("adbs").executeQuery(stdSQLquery);
            // A result of 0 means either no match or a failed query, and callers cannot tell
            // which.
            if (!rs.next())
                return 0;
            return rs.getInt(1);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return 0;
    }

    /**
     * Overide clone
     */
    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow, so emcs, piArray, properties and digitalAlarmText are shared with
        // the clone.
        return super.clone();
    }

    /** The device identifier that this object represents */
    private int di = 0;
    /** The name of the device */
    private String deviceName = "";
    /** The list of device properties */
    private int piArray[];
    /** The flags information for the device */
    private byte deviceFlags = 0;
    /** The device description */
    private String deviceDescription = "";
    /** The device trunk */
    private int trunk = 0;
    /** The device node */
    private int node = 0;
    /** The previous sibling device identifier */
    private int previousSiblingDi = 0;
    /** The next sibling device identifier */
    private int nextSiblingDi = 0;
    /** The device record id */
    private int deviceRecordId = 0;
    /** The device protection mask information */
    private long protectionMask = 0;
    /** The device save mask information */
    private int saveMask = 0;
    /** The device save subsystem list identifier */
    private int saveSubsysListId = 0;
    /** The device save type code information */
    private int saveTypeCode = 0;
    /** The device sub type save code information */
    private int saveSubtypeCode = 0;
    /** The device save size information */
    private int saveSize = 0;
    /** The device display code information */
    private int displayCode = 0;
    /** The device usage identifier */
    private int deviceUsageId = 0;
    /** The controlling device identifier */
    private int controlledByDi = 0;
    /** The device location identifier */
    private int deviceLocationId = 0;
    /** The eventcode masks information */
    private byte[] emcs = new byte[16];
    /** The virtual machine device identifier */
    private int vmdi = 0;
    /** The virtual machine property mask information */
    private int vmPropertyMask = 0;
    /** A flag to specify if this is a family or not */
    private boolean family = false;
    /** A flag to specify if this is a deleted or not */
    private boolean deleted = false;
    /** A flag to specify if this is a obsolete or not */
    private boolean obsolete = false;
    /** A flag to specify if this has previous sibling or not */
    private boolean previousSibling = false;
    /** A flag to specify if this has next sibling or not */
    private boolean nextSibling = false;
    /** The array of devices properties */
    private DeviceProperty[] properties;
    /** Flag to specify if the object is in a valid state */
    private boolean validation = false;
    /** Flag to know if the device is out of service */
    private boolean isBroken = false;
    /** Flag to know if it has displayable analog emcs */
    private boolean isAnalogEmc = false;
    /** Flag to know if it has displayable digital emcs */
    private boolean isDigitalEmc = false;
    /** The analog text length information */
    private int analogTextLength;
    /** The analog text priority information */
    private int analogPriority;
    /** The analog text information */
    private String analogText;
    /** The digital alarm text information */
    private TableModel digitalAlarmText;
}
