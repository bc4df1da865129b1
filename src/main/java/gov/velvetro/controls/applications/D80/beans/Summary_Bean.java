/*
 * Holds the text shown on a device's summary page and renders it as HTML. Every field is a String
 * that starts as the "&nbsp;" placeholder. The UnitDevice constructor fills some fields through
 * the inherited dumpDevice. dumpProperty first resets all fields with clearValues, then marks
 * missing properties and looks up the sibling names and the broken flag. Fields it does not touch
 * keep the placeholder unless a caller uses the setters, and getHtml reads whatever the fields
 * hold at that moment, so setters must be called before it for their values to appear.
 */
package gov.velvetro.controls.applications.D80.beans;

import gov.velvetro.controls.applications.D80.D80Bean;
import gov.velvetro.controls.applications.D80.UnitDevice;

/**
 * This is a simple model class storing data associated with a device's summary
 * information.
 *
 * @see UnitDevice, D80Bean
 */
public class Summary_Bean extends D80Bean {
    /**
     * Basic Constructor
     */
    public Summary_Bean() {
    }

    /**
     * Constructor which fills the bean with the summary information of the device
     *
     * @param device UnitDevice
     */
    public Summary_Bean(UnitDevice device) {
        // The fields already hold their "&nbsp;" defaults here, before the device data is filled
        // in.
        this();
        // Filling is delegated to dumpDevice, which is inherited rather than declared in this
        // class; any field it leaves unset keeps its placeholder.
        dumpDevice(device);
    }

    //+documentation inherited
    protected void dumpProperty(UnitDevice device) {
        // Every field is reset to "&nbsp;" first, so a reused bean keeps nothing from an earlier
        // device. The "No such property" texts below then overwrite only the sections whose
        // property is missing.
        clearValues();
        // Any exception is printed and swallowed. Fields assigned before the failure keep their
        // new values, and all later ones stay "&nbsp;".
        try {
            // property indexes: 12 reading, 13 setting, 1 analog alarm, 4 basic status
            if(device.getTheProperty(12) == null) readingInfo = "No such property exists.";
            // The four checks are independent, so a device lacking several of these properties
            // gets the message in each matching section header.
            if(device.getTheProperty(13) == null) settingInfo = "No shch property exists.";
            if(device.getTheProperty(1) == null) analogInfo = "No such property exists.";
            if(device.getTheProperty(4) == null) statusInfo = "No such property exists.";
            // next and previous hold device names, not indexes: the sibling indexes from the
            // device are turned into names by the static UnitDevice.getDeviceNameByDi lookup.
            // siblingInfo is not set here, so the Sibling Information header cell keeps its
            // placeholder.
            next = UnitDevice.getDeviceNameByDi(device.getNextSiblingDi());
            previous = UnitDevice.getDeviceNameByDi(device.getPreviousSiblingDi());
            // isBroken becomes the literal text "Yes" or "No", which getHtml writes into the Is
            // Broken cell unchanged.
            isBroken = (device.isBroken())?"Yes":"No";
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One chained assignment gives all 22 fields the same "&nbsp;". The list matches the field
     * declarations at the end of the class, so a newly added field must also be added here, or a
     * reused bean would keep that field's value from the previous device.
     */
    protected void clearValues() {
        analogInfo = readingInfo = settingInfo = statusInfo =
        siblingInfo = alarmBypass = tolerance1 = beamAbort =
        alarmPresent = tolerance2 = abortInhibit = toleranceType =
        reading = setting = on = ready = remote = positive =
        ramp = next = previous = isBroken = "&nbsp;";
    }

    //getters and setters
    public String getAnalogInfo() { return analogInfo; }
    public String getReadingInfo() { return readingInfo; }
    public String getSettingInfo() { return settingInfo; }
    public String getStatusInfo() { return statusInfo; }
    public String getSiblingInfo() { return siblingInfo; }
    public String getAlarmBypass() { return alarmBypass; }
    public String getTolerance1() { return tolerance1; }
    public String getBeamAbort() { return beamAbort; }
    public String getAlarmPresent() { return alarmPresent; }
    public String getTolerance2() { return tolerance2; }
    public String getAbortInhibit() { return abortInhibit; }
    public String getToleranceType() { return toleranceType; }
    public String getReading() { return reading; }
    /**
     * reading and setting are filled only through these setters, because dumpProperty leaves both
     * at the placeholder.
     */
    public void setReading(String reading) {
        this.reading = reading;
    }
    public String getSetting() { return setting; }
    public void setSetting(String setting) {
        this.setting = setting;
    }
    public String getOn() { return on; }
    public String getReady() { return ready; }
    public String getRemote() { return remote; }
    public String getPositive() { return positive; }
    public String getRamp() { return ramp; }
    public String getNext() { return next; }
    public String getPrevious() { return previous; }
    public String getIsBroken() { return isBroken; }
    public void setAnalogInfo(String analogInfo) {
        this.analogInfo = analogInfo;
    }
    public void setReadingInfo(String readingInfo) {
        this.readingInfo = readingInfo;
    }
    public void setSettingInfo(String settingInfo) {
        this.settingInfo = settingInfo;
    }
    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }
    /**
     * The sibling, analog alarm and status detail fields are likewise set only from outside this
     * class, and getHtml prints whatever they hold.
     */
    public void setSiblingInfo(String siblingInfo) {
        this.siblingInfo = siblingInfo;
    }
    public void setAlarmBypass(String alarmBypass) {
        this.alarmBypass = alarmBypass;
    }
    public void setTolerance1(String tolerance1) {
        this.tolerance1 = tolerance1;
    }
    public void setBeamAbort(String beamAbort) {
        this.beamAbort = beamAbort;
    }
    public void setAlarmPresent(String alarmPresent) {
        this.alarmPresent = alarmPresent;
    }
    public void setTolerance2(String tolerance2) {
        this.tolerance2 = tolerance2;
    }
    public void setAbortInhibit(String abortInhibit) {
        this.abortInhibit = abortInhibit;
    }
    public void setToleranceType(String toleranceType) {
        this.toleranceType = toleranceType;
    }
    public void setOn(String on) {
        this.on = on;
    }
    public void setReady(String ready) {
        this.ready = ready;
    }
    public void setRemote(String remote) {
        this.remote = remote;
    }
    public void setPositive(String positive) {
        this.positive = positive;
    }
    public void setRamp(String ramp) {
        this.ramp = ramp;
    }
    public void setNext(String next) {
        this.next = next;
    }
    public void setPrevious(String previous) {
        this.previous = previous;
    }
    public void setIsBroken(String isBroken) {
        this.isBroken = isBroken;
    }

    /**
     * Returns three consecutive HTML tables. Field values are inserted as raw HTML with no
     * escaping, so any text set through the setters must already be valid markup; "&nbsp;" is the
     * placeholder for an empty cell.
     */
    public String getHtml(boolean cache) {
        // One buffer collects all three tables, so the returned string holds three sibling table
        // elements with no wrapper around them.
        StringBuffer buffer = new StringBuffer();

        // When cache is true, the table tag also gets a cellpadding and cellspacing of 0. The same
        // choice is repeated before each of the three tables, so a style change has to be made in
        // all three places.
        if(!cache)
            buffer.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\">\n");
        else buffer.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n");

        // The first table has six columns: each section header spans 2 plus 4, and the widths in
        // the first data row add up to 20+14+20+13+20+13 = 100 percent.
        buffer.append("    <tr>\n");
        buffer.append("        <th CLASS=\"DataColumn1\" COLSPAN=2>Analog Alarm Information:</th>\n");
        buffer.append("        <th CLASS=\"DataColumn3\" COLSPAN=4>"+analogInfo+"</th>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td WIDTH=20% class=\"Label\">Alarm Bypass</td>\n");
        buffer.append("        <td WIDTH=14% class=\"Data\">"+alarmBypass+"</td>\n");
        buffer.append("        <td WIDTH=20% class=\"Label\">Tolerance 1</td>\n");
        buffer.append("        <td WIDTH=13% class=\"Data\">"+tolerance1+"</td>\n");
        buffer.append("        <td WIDTH=20% class=\"Label\">Alarm Present</td>\n");
        buffer.append("        <td WIDTH=13% class=\"Data\">"+alarmPresent+"</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td class=\"Label\">Beam Abort</td>\n");
        buffer.append("        <td class=\"Data\">"+beamAbort+"</td>\n");
        buffer.append("        <td class=\"Label\">Tolerance 2</td>\n");
        buffer.append("        <td class=\"Data\">"+tolerance2+"</td>\n");
        // Rows with only two label-data pairs pad the last two columns with one blank cell, so
        // each row still spans six columns.
        buffer.append("        <td class=\"Label\" COLSPAN=2>&nbsp;</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td class=\"Label\">Abort Inhibit</td>\n");
        buffer.append("        <td class=\"Data\">"+abortInhibit+"</td>\n");
        buffer.append("        <td class=\"Label\">Tolerance Type</td>\n");
        buffer.append("        <td class=\"Data\">"+toleranceType+"</td>\n");
        buffer.append("        <td COLSPAN=2>&nbsp;</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <th CLASS=\"DataColumn1\" COLSPAN=2>Reading Information:</th>");
        buffer.append("        <th CLASS=\"DataColumn3\" COLSPAN=4>"+readingInfo+"</th>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td class=\"Label\">Reading</td>\n");
        // The value spans two columns and the blank filler spans three, giving 1 + 2 + 3 = 6
        // columns, as in the alarm rows above.
        buffer.append("        <td class=\"Data\" colspan=2>"+reading+"</td>\n");
        buffer.append("        <td COLSPAN=3>&nbsp;</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <th CLASS=\"DataColumn1\" COLSPAN=2>Setting Information</th>\n");
        buffer.append("        <th CLASS=\"DataColumn3\" COLSPAN=4>"+settingInfo+"</th>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td class=\"Label\">Setting Value</td>\n");
        buffer.append("        <td class=\"Data\" COLSPAN=2>"+setting+"</td>\n");
        buffer.append("        <td COLSPAN=3>&nbsp;</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("</TABLE>\n");

        if(!cache)
            buffer.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\">\n");
        else buffer.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n");

        // The status table uses ten columns. Its header spans 3 plus 7, and each of the ten label
        // and data cells below takes 10 percent, so 10 x 10 = 100.
        buffer.append("    <tr>\n");
        buffer.append("        <th CLASS=\"DataColumn1\" COLSPAN=3>Basic Status Information:</th>\n");
        buffer.append("        <th CLASS=\"DataColumn3\" COLSPAN=7>"+statusInfo+"</th>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td CLASS=\"Label\" WIDTH=10%>On</td>\n");
        buffer.append("        <td CLASS=\"Data\" WIDTH=10%>"+on+"</td>\n");
        buffer.append("        <td CLASS=\"Label\" WIDTH=10%>Ready</td>\n");
        buffer.append("        <td CLASS=\"Data\" WIDTH=10%>"+ready+"</td>\n");
        buffer.append("        <td CLASS=\"Label\" WIDTH=10%>Remote</td>\n");
        buffer.append("        <td CLASS=\"Data\" WIDTH=10%>"+remote+"</td>\n");
        buffer.append("        <td CLASS=\"Label\" WIDTH=10%>Positive</td>\n");
        buffer.append("        <td CLASS=\"Data\" WIDTH=10%>"+positive+"</td>\n");
        buffer.append("        <td CLASS=\"Label\" WIDTH=10%>Ramp</td>\n");
        buffer.append("        <td CLASS=\"Data\" WIDTH=10%>"+ramp+"</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("</table>\n");

        if(!cache)
            buffer.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\">\n");
        else buffer.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n");

        buffer.append("    <tr>\n");
        buffer.append("        <th CLASS=\"DataColumn1\" COLSPAN=2>Sibling Information</th>\n");
        buffer.append("        <th CLASS=\"DataColumn3\" COLSPAN=4>"+siblingInfo+"</th>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        buffer.append("        <td WIDTH=20% class=\"Label\">Next</td>\n");
        buffer.append("        <td WIDTH=14% class=\"Data\">"+next+"</td>\n");
        buffer.append("        <td WIDTH=20% class=\"Label\">Previous</td>\n");
        buffer.append("        <td WIDTH=13% class=\"Data\">"+previous+"</td>\n");
        buffer.append("        <td WIDTH=20%>&nbsp;</td>\n");
        buffer.append("        <td WIDTH=13%>&nbsp;</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        // The form has no action attribute, so under HTML rules each button posts back to the
        // page's own URL. The name of the pressed button (protection, audit, ssdr or vm) is the
        // only field sent.
        buffer.append("        <form METHOD=\"POST\">\n");
        buffer.append("        <td COLSPAN=6 align=\"right\">\n");
        buffer.append("            <input TYPE=\"submit\" NAME=\"protection\" VALUE=\"Protection Mask\">\n");
        buffer.append("            <input TYPE=\"submit\" NAME=\"audit\" VALUE=\"Audit Information\">\n");
        buffer.append("            <input TYPE=\"submit\" NAME=\"ssdr\" VALUE=\"SSDR Data\">\n");
        buffer.append("            <input TYPE=\"submit\" NAME=\"vm\" VALUE=\"Virtual Machine Information\">\n");
        buffer.append("        </td>\n");
        buffer.append("        </form>\n");
        buffer.append("    </tr>\n");
        buffer.append("    <tr>\n");
        // This cell shows "Yes" or "No" once dumpProperty has run, and "&nbsp;" before that.
        buffer.append("        <td CLASS=\"Label\">Is Broken</td>\n");
        buffer.append("        <td CLASS=\"Data\">"+isBroken+"</td>\n");
        buffer.append("        <td CLASS=\"Label\" COLSPAN=4>&nbsp;</td>\n");
        buffer.append("    </tr>\n");
        buffer.append("</table>\n");

        return buffer.toString();
    }

    /**
     * Each field starts as "&nbsp;" so that an unset value still renders as a visible blank cell
     * rather than an empty string. These initialisers and clearValues must use the same
     * placeholder.
     */
    private String analogInfo    = "&nbsp;",
                   readingInfo   = "&nbsp;",
                   settingInfo   = "&nbsp;",
                   statusInfo    = "&nbsp;",
                   siblingInfo   = "&nbsp;";

    /**
     * These are the analog alarm details, shown in the second to fourth rows of the first table.
     */
    private String alarmBypass     = "&nbsp;",
                   tolerance1      = "&nbsp;",
                   beamAbort       = "&nbsp;",
                   alarmPresent    = "&nbsp;",
                   tolerance2      = "&nbsp;",
                   abortInhibit    = "&nbsp;",
                   toleranceType   = "&nbsp;";

    /**
     * reading and setting fill the lower sections of the first table, and on through ramp fill the
     * ten-column status table.
     */
    private String reading         = "&nbsp;",
                   setting         = "&nbsp;",
                   on              = "&nbsp;",
                   ready           = "&nbsp;",
                   remote          = "&nbsp;",
                   positive        = "&nbsp;",
                   ramp            = "&nbsp;";

    /**
     * These hold the sibling names and the broken flag, the only values in this group that
     * dumpProperty sets.
     */
    private String next            = "&nbsp;",
                   previous        = "&nbsp;",
                   isBroken        = "&nbsp;";

}
