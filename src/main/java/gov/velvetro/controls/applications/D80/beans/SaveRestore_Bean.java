package gov.velvetro.controls.applications.D80.beans;

import gov.velvetro.controls.applications.D80.D80Bean;
import gov.velvetro.controls.applications.D80.DeviceToolManager;
import gov.velvetro.controls.applications.D80.UnitDevice;

/**
 * This is a simple model class storing a device's save/restore information: its save list, the
 * save mask (8 hex digits, as the mask dialog writes it), the save and display handler codes and
 * subcodes, and the saved properties named by the mask.
 *
 * @see UnitDevice, D80Bean
 */
public class SaveRestore_Bean extends D80Bean {

    private static final int[] PROPERTY_MASKS = { DeviceToolManager.SAVE_MASK_READING,
            DeviceToolManager.SAVE_MASK_SETTING, DeviceToolManager.SAVE_MASK_BASIC_STATUS,
            DeviceToolManager.SAVE_MASK_ANALOG_ALARM, DeviceToolManager.SAVE_MASK_DIGITAL_ALARM };

    /**
     * Basic Constructor
     */
    public SaveRestore_Bean() {
    }

    /**
     * Constructor which fills the bean with the save/restore information of the device
     *
     * @param device UnitDevice
     */
    public SaveRestore_Bean(UnitDevice device) {
        this();
        dumpDevice(device);
    }

    //+documentation inherited
    protected void dumpProperty(UnitDevice device) {
        clearValues();
        try {
            int listId = device.getSaveSubsysListId();
            if (listId == 0) {
                blockInfo = "Device does not belong to any save list.";
                return;
            }
            list = "" + listId;
            String hex = Integer.toHexString(device.getSaveMask()).toUpperCase();
            mask = "00000000".substring(Math.min(8, hex.length())) + hex;
            code = "" + device.getSaveTypeCode();
            subCode = "" + device.getSaveSubtypeCode();
            // The display handler word holds the subcode in its high byte and the code below it.
            int display = device.getDisplayCode();
            disCode = "" + (display & 0xFF);
            disSubCode = "" + ((display >> 8) & 0xFF);
            String[] props = new String[PROPERTY_MASKS.length];
            for (int i = 0; i < PROPERTY_MASKS.length; i++) {
                props[i] = ((device.getSaveMask() & PROPERTY_MASKS[i]) != 0) ? DeviceToolManager.SAVE_PROPERTY_LIST[i] : "&nbsp;";
            }
            property1 = props[0];
            property2 = props[1];
            property3 = props[2];
            property4 = props[3];
            property5 = props[4];
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every field must be listed here. A field left out would keep its previous value across
     * dumps.
     */
    protected void clearValues() {
        blockInfo = list = mask = code = subCode = disCode = disSubCode =
        property1 = property2 = property3 = property4 = property5 = "&nbsp;";
    }

    public String getBlockInfo() { return blockInfo; }
    public String getList() { return list; }
    public String getMask() { return mask; }
    public String getCode() { return code; }
    public String getSubCode() { return subCode; }
    public String getDisCode() { return disCode; }
    public String getDisSubCode() { return disSubCode; }
    public String getProperty1() { return property1; }
    public String getProperty2() { return property2; }
    public String getProperty3() { return property3; }
    public String getProperty4() { return property4; }
    public String getProperty5() { return property5; }

    private String blockInfo = "&nbsp;";
    private String list = "&nbsp;";
    private String mask = "&nbsp;";
    private String code = "&nbsp;";
    private String subCode = "&nbsp;";
    private String disCode = "&nbsp;";
    private String disSubCode = "&nbsp;";
    private String property1 = "&nbsp;";
    private String property2 = "&nbsp;";
    private String property3 = "&nbsp;";
    private String property4 = "&nbsp;";
    private String property5 = "&nbsp;";
}
