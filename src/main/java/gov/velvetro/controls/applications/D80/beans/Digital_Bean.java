/*
 * Loads one device property into display strings and renders them as an HTML table with three POST
 * buttons. dumpProperty is the only code here that fills the fields from a device: it first calls
 * clearValues, then copies sizes, SSDN, EMC, FTD, the tries counts and two event codes. getHtml
 * only reads the fields, including ssdn and emc, which are declared in D80Bean rather than here.
 * The setters let a caller overwrite any field before rendering. AlarmDBData is a table of
 * label/value rows, and only its two tries rows are written here.
 */
package gov.velvetro.controls.applications.D80.beans;

import gov.velvetro.controls.applications.D80.D80Bean;
import gov.velvetro.controls.applications.D80.DeviceProperty;
import gov.velvetro.controls.applications.D80.DeviceToolManager;
import gov.velvetro.controls.applications.D80.UnitDevice;

/**
 * Holds one device's digital alarm fields as display strings and renders them as an HTML table.
 * Every string field starts as "&nbsp;" so that a cell with no value still renders with its
 * borders and height.
 */
public class Digital_Bean extends D80Bean
{
    /**
     * Leaves every field at its initializer value, so getHtml on a bean built this way shows a
     * blank table with 0 in the three numeric cells.
     */
    public Digital_Bean()
    {
        super ( );
    }
    public Digital_Bean(UnitDevice ud)
    {
        // this() runs the superclass constructor and then this class's field initializers. So
        // dumpDevice sees the "&nbsp;" defaults and AlarmDBData already in place, and nothing it
        // sets is reset afterwards.
        this ( );
        dumpDevice ( ud );
    }

    /**
     * puts the Property values into the gui
     * @param ud the device whose digital alarm property is shown
     */
    @Override
    protected void dumpProperty (UnitDevice ud)
    {
        // The argument 5 picks which of the device's properties this bean shows; a null result
        // means the device lacks it and is handled below.
        theProperty = ud.getTheProperty ( 5 );
        // Blanking runs before the null check, so on a missing property every other field is
        // cleared and only blockInfo carries the message. AlarmDBData is not touched by
        // clearValues, so its tries rows keep whatever an earlier call wrote.
        clearValues();
        if ( theProperty == null )
        {
            blockInfo = "No such Property exists.";
            return;
        }
        // getDefaultSize feeds the "Default Data Size" cell and getSize feeds the "Max Array Size"
        // cell.
        dataSize = theProperty.getDefaultSize();
        maxArraySize = theProperty.getSize();
        changeSsdn ( theProperty.getSsdn() );
        // The bytes come from the inherited unitDevice field, not from the ud parameter. The copy
        // takes bytes 8 through 15, so the array must hold at least 16 bytes or System.arraycopy
        // throws ArrayIndexOutOfBoundsException.
        byte[] b = unitDevice.getEmcs();
        byte[] v = new byte[8];
        System.arraycopy(b, 8, v, 0, 8);
        changeEmc ( v );
        // The raw FTD value from the property is turned into display text by DeviceToolManager
        // before it reaches the "Default FTD" cell.
        ftd = DeviceToolManager.getFtdFormat ( theProperty.getFtd() );
        // This is an empty string, unlike the "&nbsp;" blank that clearValues sets, so the cell
        // renders with no content.
        exception = "";
        // String.valueOf renders the counts in decimal, so a count of 3 shows as "3".
        triesNeeded = String.valueOf ( theProperty.getAlarmInfo().getTriesNeeded());
        triesNow = String.valueOf ( theProperty.getAlarmInfo().getTriesNow());
        // Integer.toHexString treats its argument as an unsigned 32-bit value, so 26 gives "1A"
        // while -1 gives "FFFFFFFF". getSpecificData must return at least two elements, or the
        // next line throws.
        event1 = Integer.toHexString ( theProperty.getAlarmInfo().getSpecificData()[0] ).toUpperCase();
        event2 = Integer.toHexString ( theProperty.getAlarmInfo().getSpecificData()[1] ).toUpperCase();
        // Row 10 of AlarmDBData is labelled "Tries needed" and row 11 "Tries now"; column 1 holds
        // the value beside each label.
        AlarmDBData[10][1] = triesNeeded;
        AlarmDBData[11][1] = triesNow;
    }

    /**
     * clears and sets all the values to blank so they are empty in the GUI
     */
    @Override
    protected void clearValues()
    {
        // Each string goes back to "&nbsp;" so empty cells keep their height.
        blockInfo        = "&nbsp;";
        alarmBypass      = "&nbsp;";
        nominal          = "&nbsp;";
        // The three int fields reset to 0, and getHtml prints them as the digit 0, not as a blank
        // cell.
        limitLength      = 0;
        beamAbort        = "&nbsp;";
        mask             = "&nbsp;";
        abortInhibit     = "&nbsp;";
        alarmPresent     = "&nbsp;";
        dataSize         = 0;
        maxArraySize     = 0;
        // ssdn and emc are superclass fields, but their blank is set here along with this class's
        // own fields.
        ssdn             = "&nbsp;";
        ftd              = "&nbsp;";
        exception        = "&nbsp;";
        triesNeeded      = "&nbsp;";
        triesNow         = "&nbsp;";
        event1           = "&nbsp;";
        event2           = "&nbsp;";
        emc              = "&nbsp;";
        basicStatus      = "&nbsp;";
    }

    /*****         bean getter/setter methods      *****/
    public DeviceProperty getTheProperty()
    {
        // Holds null until dumpProperty runs, and again after it finds no property.
        return theProperty;
    }
    public String getBlockInfo()
    {
        return blockInfo;
    }

    public String getAlarmBypass()
    {
        return alarmBypass;
    }

    public String getNominal()
    {
        return nominal;
    }

    public int getLimitLength()
    {
        return limitLength;
    }

    public String getBeamAbort()
    {
        return beamAbort;
    }

    public String getMask()
    {
        return mask;
    }

    public String getAbortInhibit()
    {
        return abortInhibit;
    }

    public String getAlarmPresent()
    {
        return alarmPresent;
    }

    public int getDataSize()
    {
        return dataSize;
    }

    public int getMaxArraySize()
    {
        return maxArraySize;
    }

    public String getFtd()
    {
        return ftd;
    }

    public String getException()
    {
        return exception;
    }

    public String getTriesNeeded()
    {
        return triesNeeded;
    }

    public String getTriesNow()
    {
        return triesNow;
    }

    public String getEvent1()
    {
        return event1;
    }

    public String getEvent2()
    {
        return event2;
    }

    public String getBasicStatus()
    {
        return basicStatus;
    }

    /**
     * Setters store the value as given. getHtml concatenates it straight into the markup, so the
     * value must already be valid HTML text, and a null shows as the word "null".
     */
    public void setBlockInfo(String blockInfo)
    {
        this.blockInfo = blockInfo;
    }

    public void setAlarmBypass(String alarmBypass)
    {
        this.alarmBypass = alarmBypass;
    }

    public void setNominal(String nominal)
    {
        this.nominal = nominal;
    }

    public void setLimitLength(int limitLength)
    {
        this.limitLength = limitLength;
    }

    public void setBeamAbort(String beamAbort)
    {
        this.beamAbort = beamAbort;
    }

    public void setMask(String mask)
    {
        this.mask = mask;
    }

    public void setAbortInhibit(String abortInhibit)
    {
        this.abortInhibit = abortInhibit;
    }

    public void setAlarmPresent(String alarmPresent)
    {
        this.alarmPresent = alarmPresent;
    }

    public void setDataSize(int dataSize)
    {
        this.dataSize = dataSize;
    }

    public void setMaxArraySize(int maxArraySize)
    {
        this.maxArraySize = maxArraySize;
    }

    public void setFtd(String ftd)
    {
        this.ftd = ftd;
    }

    public void setException(String exception)
    {
        this.exception = exception;
    }

    public void setTriesNeeded(String triesNeeded)
    {
        this.triesNeeded = triesNeeded;
    }

    public void setTriesNow(String triesNow)
    {
        this.triesNow = triesNow;
    }

    public void setEvent1(String event1)
    {
        this.event1 = event1;
    }

    public void setEvent2(String event2)
    {
        this.event2 = event2;
    }

    public void setBasicStatus(String basicStatus)
    {
        this.basicStatus = basicStatus;
    }


    /**
     * gets the html for the bean to display the data in the gui.
     * @param compact set to compact formatting if true, full formatting if not
     * @return String html
     */
    public String getHtml (boolean compact)
    {
        // Both branches open the same yellow full-width table; compact mode only adds zero
        // cellpadding and cellspacing.
        StringBuffer html = new StringBuffer();
        if (!compact)
            html.append ( "<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\">\n" );
        else
            html.append ( "<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n" );
        html.append ( "    <tr>\n");
        // The header spans 1 plus 5 columns to match the six cells in each data row below.
        html.append ( "        <th CLASS=\"DataColumn1\" COLSPAN=1>Digital Alarm Block</th>\n");
        html.append ( "        <th CLASS=\"DataColumn3\" COLSPAN=5>" + blockInfo + "</th>\n" );
        html.append ( "    </tr>\n");
        html.append ( "    <tr>\n");
        // Each data row is three label/value pairs whose widths add to 100 percent:
        // 20+13+20+13+20+14.
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Alarm Bypass</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + alarmBypass + "</td>\n" );
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Nominal Value</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + nominal + "</td>\n" );
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Limit Length</td>\n");
        // The int is converted to decimal by string concatenation.
        html.append ( "        <td CLASS=\"Data\" WIDTH=14%>" + limitLength + "</td>\n" );
        html.append ( "    </tr>\n");
        html.append ( "    <tr>\n");
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Beam Abort</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + beamAbort + "</td>\n" );
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Mask Value</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + mask + "</td>\n" );
        // Rows with only two pairs pad the third pair with empty cells, keeping all six columns
        // aligned.
        html.append ( "        <td WIDTH=20%>&nbsp;</td>\n");
        html.append ( "        <td WIDTH=14%>&nbsp;</td>\n" );
        html.append ( "    </tr>\n");
        html.append ( "    <tr>\n");
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Abort Inhibit</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + abortInhibit + "</td>\n" );
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Alarm Present</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + alarmPresent + "</td>\n" );
        html.append ( "        <td WIDTH=20%>&nbsp;</td>\n");
        html.append ( "        <td WIDTH=14%>&nbsp;</td>\n" );
        html.append ( "    </tr>\n");
        html.append ( "    <tr>\n");
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Default Data Size</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + dataSize + "</td>\n" );
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Max Array Size</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + maxArraySize + "</td>\n" );
        html.append ( "        <td WIDTH=20%>&nbsp;</td>\n");
        html.append ( "        <td WIDTH=14%>&nbsp;</td>\n" );
        html.append ( "    </tr>\n");
        html.append ( "    <tr>\n");
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>SSDN</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + ssdn + "</td>\n" );
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Default FTD</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + ftd + "</td>\n" );
        html.append ( "        <td WIDTH=20%>&nbsp;</td>\n");
        html.append ( "        <td WIDTH=14%>&nbsp;</td>\n" );
        html.append ( "    </tr>\n");
        html.append ( "    <tr>\n");
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Exception/Event</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + exception + "</td>\n" );
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Tries Needed</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + triesNeeded + "</td>\n" );
        html.append ( "        <td WIDTH=20%>&nbsp;</td>\n");
        html.append ( "        <td WIDTH=14%>&nbsp;</td>\n" );
        html.append ( "    </tr>\n");
        html.append ( "    <tr>\n");
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Tries Now</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + triesNow + "</td>\n" );
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Event #1</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + event1 + "</td>\n" );
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Event #2</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=14%>" + event2 + "</td>\n" );
        html.append ( "    </tr>\n");
        html.append ( "    <tr>\n");
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>EMC</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + emc + "</td>\n" );
        html.append ( "        <td CLASS=\"Label\" WIDTH=20%>Basic Status</td>\n");
        html.append ( "        <td CLASS=\"Data\" WIDTH=13%>" + basicStatus + "</td>\n" );
        html.append ( "        <td WIDTH=20%>&nbsp;</td>\n");
        html.append ( "        <td WIDTH=14%>&nbsp;</td>\n" );
        html.append ( "    </tr>\n");
        html.append ( "    <tr>\n" );
        // The form has no ACTION, so the browser posts it to the current page. The NAME of the
        // pressed submit button tells the receiving page which view was asked for.
        html.append ( "    <form NAME=\"digital\" METHOD=\"POST\">\n" );
        // Three buttons of COLSPAN 2 each fill the six-column row.
        html.append ( "        <td COLSPAN=2><input TYPE=\"SUBMIT\" NAME=\"displayText\" VALUE=\"Display Text\"></td>\n" );
        html.append ( "        <td COLSPAN=2><input TYPE=\"SUBMIT\" NAME=\"displayAlarm\" VALUE=\"Display Alarm Block\"></td>\n" );
        html.append ( "        <td COLSPAN=2><input TYPE=\"SUBMIT\" NAME=\"displayDatabase\" VALUE=\"Display Database\"></td>\n" );
        html.append ( "    </form>\n" );
        html.append ( "    </tr>\n");
        html.append ( "</table>\n" );
        return html.toString();
    }

    private DeviceProperty theProperty;
    private String blockInfo = "&nbsp;";
    private String alarmBypass = "&nbsp;";
    private String nominal = "&nbsp;";
    private int limitLength = 0;
    private String beamAbort = "&nbsp;";
    private String mask = "&nbsp;";
    private String abortInhibit = "&nbsp;";
    private String alarmPresent = "&nbsp;";
    private int dataSize = 0;
    private int maxArraySize = 0;
    private String ftd = "&nbsp;";
    private String exception = "&nbsp;";
    private String triesNeeded = "&nbsp;";
    private String triesNow = "&nbsp;";
    private String event1 = "&nbsp;";
    private String event2 = "&nbsp;";
    private String basicStatus = "&nbsp;";
    /**
     * One row of four empty strings.
     */
    public Object[][] AlarmBlocks =
        { { "", "", "", "" } };
    /**
     * Fifteen label/value rows. Column 0 is a fixed label and column 1 starts as an empty string;
     * only rows 10 and 11 get values in this class.
     */
    public Object[][] AlarmDBData = { { "Monitor type", "" },
                                      { "Data length", "" },
                                      { "Display event", "" },
                                      { "Log event", "" },
                                      { "Alarm state", "" },
                                      { "Alarm status", "" },
                                      { "Beam abort", "" },
                                      { "Abort bypassed", "" },
                                      { "NOminal", "" },
                                      { "Mask", "" },
                                      { "Tries needed", "" },
                                      { "Tries now", "" },
                                      { "Global event", "" },
                                      { "Subfunction code", "" },
                                      { "Subsystem data", "" } };

}
