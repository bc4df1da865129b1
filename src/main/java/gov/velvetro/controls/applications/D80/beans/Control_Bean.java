/*
 * Turns the basic-control property of a UnitDevice into display strings and renders them as an
 * HTML table. dumpProperty fetches property 3 and resets every field through clearValues. It then
 * fills the block sizes, the scaling attributes and the crate and slot from that property. The
 * getters and getHtml only read what the last dumpProperty call left behind. Every text field
 * starts as, and falls back to, the non-breaking-space entity, so an empty table cell still
 * renders.
 */
package gov.velvetro.controls.applications.D80.beans;

import gov.velvetro.controls.applications.D80.D80Bean;
import gov.velvetro.controls.applications.D80.DeviceProperty;
import gov.velvetro.controls.applications.D80.UnitDevice;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.db.DbServer;

public class Control_Bean extends D80Bean implements DbServer.Constants {

    /**
     * Property fetched by the last dumpProperty call; it is null before the first call or when the
     * device has no property 3.
     */
    private DeviceProperty theProperty;

    public Control_Bean() {

    }

    public Control_Bean(UnitDevice ud) {
        this();
        dumpDevice(ud);
    }

    private String blockInfo = "&nbsp;";

    /**
     * Default and maximum sizes stay 0 whenever no property is found.
     */
    private int dataSize = 0;

    private int maxSize = 0;

    private String pdbInfo = "&nbsp;";

    private String resetAttr = "&nbsp;";

    private String onAttr = "&nbsp;";

    private String offAttr = "&nbsp;";

    private String positiveAttr = "&nbsp;";

    private String negativeAttr = "&nbsp;";

    private String rampAttr = "&nbsp;";

    private String crate = "&nbsp;";

    private String slot = "&nbsp;";

    /**
     * Runs before each fill so that a value the new device lacks never shows the previous device's
     * value; it also resets the inherited ssdn.
     */
    protected void clearValues() {
        blockInfo = "&nbsp;";
        ssdn = "&nbsp;";
        dataSize = 0;
        maxSize = 0;
        pdbInfo = "&nbsp;";
        resetAttr = "&nbsp;";
        onAttr = "&nbsp;";
        offAttr = "&nbsp;";
        positiveAttr = "&nbsp;";
        negativeAttr = "&nbsp;";
        rampAttr = "&nbsp;";
        crate = "&nbsp;";
        slot = "&nbsp;";
    }

    protected void dumpProperty(UnitDevice ud) {
        // property index 3: basic control
        theProperty = ud.getTheProperty(3);
        // Clearing comes before the null check, so a missing property leaves only the two messages
        // below set and placeholders everywhere else.
        clearValues();
        if (theProperty == null) {
            blockInfo = "No such property exists.";
            pdbInfo = "No entry for this device.";
            return;
        }
        changeSsdn(theProperty.getSsdn());
        dataSize = theProperty.getDefaultSize();
        maxSize = theProperty.getSize();
        // Without a PDB the attribute fields keep their placeholders, but crate and slot are still
        // filled further down.
        if (theProperty.getPdb() == null) {
            pdbInfo = "No entry fort his device.";
        } else {
            // The PDB is cast to BasicControlScaling on every read. If it is another type, or the
            // attribute array has fewer than seven entries, the exception lands in the catch.
            // Fields set before the failure keep their values and the rest stay placeholders.
            try {
                // Attribute flags 0 to 4 gate reset, on, off, positive and negative, in that
                // order. A false flag shows No Attribute and a true one shows the value as text.
                resetAttr = !((BasicControlScaling) theProperty.getPdb()).getAttributes()[0] ? "No Attribute"
                        : String.valueOf(((BasicControlScaling) theProperty.getPdb()).getReset());
                onAttr = !((BasicControlScaling) theProperty.getPdb()).getAttributes()[1] ? "No Attribute"
                        : String.valueOf(((BasicControlScaling) theProperty.getPdb()).getOn());
                offAttr = !((BasicControlScaling) theProperty.getPdb()).getAttributes()[2] ? "No Attribute"
                        : String.valueOf(((BasicControlScaling) theProperty.getPdb()).getOff());
                positiveAttr = !((BasicControlScaling) theProperty.getPdb()).getAttributes()[3] ? "No Attribute"
                        : String.valueOf(((BasicControlScaling) theProperty.getPdb()).getPositive());
                negativeAttr = !((BasicControlScaling) theProperty.getPdb()).getAttributes()[4] ? "No Attribute"
                        : String.valueOf(((BasicControlScaling) theProperty.getPdb()).getNegative());
                // Flags 5 and 6 share one cell. Flag 5 wins and shows the ramp value; otherwise
                // flag 6 shows the DC value, and with neither set the cell reads No Attribute. For
                // example, flags [5]=false and [6]=true give the getDc() value.
                rampAttr = ((BasicControlScaling) theProperty.getPdb()).getAttributes()[5]
                        || ((BasicControlScaling) theProperty.getPdb()).getAttributes()[6] ? ((BasicControlScaling) theProperty
                        .getPdb()).getAttributes()[5] ? String
                        .valueOf(((BasicControlScaling) theProperty.getPdb()).getRamp())
                        : String.valueOf(((BasicControlScaling) theProperty.getPdb()).getDc()) : "No Attribute";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A crate of -1 means no crate, which leaves both crate and slot as placeholders.
        // Otherwise both are shown in uppercase hex, so crate 26 becomes 1A.
        if (theProperty.getWhatDb().getCrate() != -1) {
            crate = Integer.toHexString(theProperty.getWhatDb().getCrate()).toUpperCase();
            slot = Integer.toHexString(theProperty.getWhatDb().getSlot()).toUpperCase();
        }
    }

    public String getBlockInfo() {
        return blockInfo;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public String getPdbInfo() {
        return pdbInfo;
    }

    public String getResetAttr() {
        return resetAttr;
    }

    public String getOnAttr() {
        return onAttr;
    }

    public String getPositiveAttr() {
        return positiveAttr;
    }

    public String getNegativeAttr() {
        return negativeAttr;
    }

    public String getOffAttr() {
        return offAttr;
    }

    public String getRampAttr() {
        return rampAttr;
    }

    public String getCrate() {
        return crate;
    }

    public String getSlot() {
        return slot;
    }

    public DeviceProperty getTheProperty() {
        return theProperty;
    }

    /**
     * Builds a four-column table from the current fields; compact only sets cell padding and
     * spacing to zero. Field values are inserted as they stand, so the placeholder entity renders
     * as a blank cell and the message strings appear as plain text.
     */
    public String getHtml(boolean compact) {
        StringBuffer buffer = new StringBuffer();
        if (!compact)
            buffer.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\">\n");
        else
            buffer.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n");
        buffer.append("    <tr>\n");
        buffer.append("        <th CLASS=\"DataColumn1\" COLSPAN=1>Basic Control Block</th>\n");
        buffer.append("        <th CLASS=\"DataColumn3\" COLSPAN=3>" + blockInfo + "</th>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td CLASS=\"Label\" WIDTH=25%>SSDN</td>\n");
        buffer.append("        <td CLASS=\"Data\" WIDTH=25%>" + ssdn + "</td>\n");
        buffer.append("        <td WIDTH=25%>&nbsp;</td>\n");
        buffer.append("        <td WIDTH=25%>&nbsp;</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td CLASS=\"Label\">Data Size</td>\n");
        buffer.append("        <td CLASS=\"Data\">" + dataSize + "</td>\n");
        buffer.append("        <td>&nbsp;</td>\n");
        buffer.append("        <td>&nbsp;</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td CLASS=\"Label\">Max Size</td>\n");
        buffer.append("        <td CLASS=\"Data\">" + maxSize + "</td>\n");
        buffer.append("        <td>&nbsp;</td>\n");
        buffer.append("        <td>&nbsp;</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <!-- pdb -->\n");
        buffer.append("    <tr>\n");
        buffer.append("        <th CLASS=\"DataColumn1\" COLSPAN=1>Basic Control PDB</th>\n");
        buffer.append("        <th CLASS=\"DataColumn3\" COLSPAN=3>" + pdbInfo + "</th>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td CLASS=\"Label\">Reset Attribute</td>\n");
        buffer.append("        <td CLASS=\"Data\">" + resetAttr + "</td>\n");
        buffer.append("        <td CLASS=\"Label\">&nbsp;</td>\n");
        buffer.append("        <td CLASS=\"Data\">&nbsp;</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td CLASS=\"Label\">On Attribute</td>\n");
        buffer.append("        <td CLASS=\"Data\">" + onAttr + "</td>\n");
        buffer.append("        <td CLASS=\"Label\">Off Attribute</td>\n");
        buffer.append("        <td CLASS=\"Data\">" + offAttr + "</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td CLASS=\"Label\">Positive Attribute</td>\n");
        buffer.append("        <td CLASS=\"Data\">" + positiveAttr + "</td>\n");
        buffer.append("        <td CLASS=\"Label\">Negative Attribute</td>\n");
        buffer.append("        <td CLASS=\"Data\">" + negativeAttr + "</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td CLASS=\"Label\">Ramp/DC Attribute</td>\n");
        buffer.append("        <td CLASS=\"Data\">" + rampAttr + "</td>\n");
        buffer.append("        <td CLASS=\"Label\">&nbsp;</td>\n");
        buffer.append("        <td CLASS=\"Data\">&nbsp;</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td CLASS=\"Label\">Crate</td>\n");
        buffer.append("        <td CLASS=\"Data\">" + crate + "</td>\n");
        buffer.append("        <td CLASS=\"Label\">slot</td>\n");
        buffer.append("        <td CLASS=\"Data\">" + slot + "</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td CLASS=\"Label\">&nbsp;</td>\n");
        // The form has no action attribute, so under HTML rules the dbSetting button posts back to
        // the page's own URL.
        buffer.append("    <form METHOD=\"POST\" NAME=\"control\">\n");
        buffer.append("        <td COLSPAN=3><input TYPE=\"SUBMIT\" NAME=\"dbSetting\" VALUE=\"DB Setting\"></td>\n");
        buffer.append("    </FORM>\n");
        buffer.append("    </tr>\n");
        buffer.append("</table>\n");
        return buffer.toString();
    }
}
