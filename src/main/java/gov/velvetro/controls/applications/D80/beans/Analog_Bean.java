/*
 * Builds an HTML table describing a device's analog alarm property. The constructor that takes a
 * UnitDevice hands it to the inherited dumpDevice. dumpProperty first resets every field through
 * clearValues, then fills fields from property 1, its alarm-specific data and the inherited
 * unitDevice. getHtml writes the current field values into a six-column table that ends in a POST
 * form with two submit buttons. Setters let callers supply the fields that dumpProperty never
 * assigns, and the static classBugs flag turns on console tracing of ssdn and ftd.
 */
package gov.velvetro.controls.applications.D80.beans;

import gov.velvetro.controls.applications.D80.D80Bean;
import gov.velvetro.controls.applications.D80.DeviceProperty;
import gov.velvetro.controls.applications.D80.DeviceToolManager;
import gov.velvetro.controls.applications.D80.UnitDevice;

public class Analog_Bean extends D80Bean {

	/**
	 * Property 1 as last read by dumpProperty, or null when the device returned none for that
	 * index; getTheProperty exposes it.
	 */
	private DeviceProperty theProperty;

	public Analog_Bean(){
	}
	
	/**
	 * this() runs the field initializers before dumpDevice is called, so nothing set during
	 * dumpDevice is overwritten by the "&nbsp;" initial values.
	 */
	public Analog_Bean(UnitDevice ud){
		this();
		dumpDevice(ud);
	}
	
	
	/**
	 * Strings reset to "&nbsp;" so empty table cells still render, and ints reset to 0. These
	 * values must match the field initializers below. ssdn and emc are inherited fields.
	 */
	protected void clearValues(){
		blockInfo = "&nbsp;";
		tolerance1 = "&nbsp;";
		alarmBypass = "&nbsp;";
		beamAbort = "&nbsp;";
		tolerance2 ="&nbsp;";
		limitLength = 0;
		abortInhibit = "&nbsp;";
		toleranceType = "&nbsp;";
		userType = "&nbsp;";
		dataSize = 0;
		maxArraySize = 0;
		ssdn = "&nbsp;";
		ftd = "&nbsp;";
		exception = "&nbsp;";
		triesNeeded = "&nbsp;";
		triesNow = "&nbsp;";
		event1 = "&nbsp;";
		event2 = "&nbsp;";
		emc = "&nbsp;";
		limitType = "&nbsp;";
		text = "&nbsp;";
		priority = 0;		
	}
	
	protected void dumpProperty(UnitDevice ud){
		// The property is read from the ud argument, while the EMCs, text and priority further
		// down come from the inherited unitDevice field.
		theProperty = ud.getTheProperty(1); // Analog alarm data
		// Clearing after the lookup but before the null check means a missing property shows its
		// message against blank cells, with no values left over from an earlier device.
		clearValues();
		
		// On null only blockInfo changes, and the ssdn, ftd, event, EMC, limit type, text and
		// priority steps are all skipped.
		if(theProperty == null){
			blockInfo = "No such property exists.";
			return;
		}
		
		dataSize = theProperty.getDefaultSize();
		maxArraySize = theProperty.getSize();
		changeSsdn(theProperty.getSsdn());
		
		// The raw FTD value is turned into display text by DeviceToolManager rather than printed
		// as a number.
		ftd =  DeviceToolManager.getFtdFormat(theProperty.getFtd());
				
		// The alarm-specific data must hold at least three elements, because indexes 0, 1 and 2
		// are read unchecked. Each value prints as upper-case hex without a prefix, so 26 becomes
		// "1A" and -1 becomes "FFFFFFFF".
		event1 = Integer.toHexString(theProperty.getAlarmInfo().getSpecificData()[0]).toUpperCase();
		event2 = Integer.toHexString(theProperty.getAlarmInfo().getSpecificData()[1]).toUpperCase();
		
		changeEmc(unitDevice.getEmcs());
		
		// The third alarm-specific element selects the limit encoding. Code 0 and any code outside
		// 1 to 6 both leave the "&nbsp;" placeholder set by clearValues.
		switch (theProperty.getAlarmInfo().getSpecificData()[2]){
			case 0:  limitType 	= "&nbsp;"; 			break;
			case 1:  limitType 	= "signed integer"; 	break;
			case 2:  limitType 	= "unsigned integer"; 	break;
			case 3:  limitType	= "float"; 				break;
			case 4:  limitType	= "swapped float"; 		break;
			case 5:  limitType	= "swapped signed integer"; 	break;
			case 6:  limitType	= "swapped unsigned integer"; 	break;
			default:  break;
		}
		
		// A null text becomes an empty string rather than "&nbsp;", so its cell renders empty.
		text = unitDevice.getAnalogText() == null ? "" : unitDevice.getAnalogText().trim();

		// Priority is an int, so the table shows "0" rather than a blank cell when it is unset.
		priority =  unitDevice.getAnalogPriority();
		
		// Tracing goes to standard output only while the static classBugs flag is true, and the
		// flag is shared by every instance.
		if(classBugs) System.out.println("analog dump Property() ssdn = "+ssdn);
		if(classBugs) System.out.println("analog dump Property() ftd = "+ftd);

	}
	
	

	// Analog Alarm Block
	public String getBlockInfo(){
		return blockInfo;
	}

	/**
	 * tolerance1, alarmBypass, beamAbort, tolerance2, limitLength, abortInhibit, toleranceType,
	 * userType, exception, triesNeeded and triesNow are reset by clearValues but never assigned by
	 * dumpProperty, so only their setters give them real values.
	 */
	public String getTolerance1(){
		return tolerance1;
	}

	public String getAlarmBypass(){
		return alarmBypass;
	}

	public String getBeamAbort(){
		return beamAbort;
	}

	public String getTolerance2(){
		return tolerance2;
	}

	public String getTolerancType(){
		return toleranceType;
	}

	public int getLimitLength(){
		return limitLength;
	}

	public String getAbortInhibit(){
		return abortInhibit;
	}

	public String getUserType(){
		return userType;
	}

	public int getDataSize(){
		return dataSize;
	}

	public int getMaxArraySize(){
		return maxArraySize;
	}

	public String getFtd(){
		return ftd;
	}

	public String getException(){
		return exception;
	}

	public String getTriesNeeded(){
		return triesNeeded;
	}

	public String getTriesNow(){
		return triesNow;
	}

	public String getEvent1(){
		return event1;
	}

	public String getEvent2(){
		return event2;
	}

	public String getLimitType(){
		return limitType;
	}

	// Analog Alarm Text
	public String getText(){
		return text;
	}

	public int getPriority(){
		return priority;
	}

	/**
	 * alarmPresent and textInfo are not touched by clearValues, so a value set here survives later
	 * calls to dumpProperty.
	 */
	public String getAlarmPresent(){
		return alarmPresent;
	}

	public String getTextInfo(){
		return textInfo;
	}

	
	//	Analog Alarm Block
	public void setBlockInfo(String  n){
		// Setters store the value as given. A later dumpProperty call resets all but alarmPresent
		// and textInfo, so set values after dumping, not before.
		blockInfo  = n;
	}

	public void setTolerance1(String  n){
		tolerance1  = n;
	}

	public void setAlarmBypass(String  n){
		alarmBypass  = n;
	}

	public void setBeamAbort(String  n){
		beamAbort  = n;
	}

	public void setTolerance2(String  n){
		tolerance2  = n;
	}

	public void setTolerancType(String  n){
		toleranceType  = n;
	}

	public void setLimitLength(int   n){
		limitLength  = n;
	}

	public void setAbortInhibit(String  n){
		abortInhibit  = n;
	}

	public void setUserType(String  n){
		userType  = n;
	}

	public void setDataSize(int  n){
		dataSize  = n;
	}

	public void setMaxArraySize(int  n){
		maxArraySize  = n;
	}

	public void setFtd(String  n){
		ftd  = n;
	}

	public void setException(String  n){
		exception  = n;
	}

	public void setTriesNeeded(String  n){
		triesNeeded  = n;
	}

	public void setTriesNow(String  n){
		triesNow  = n;
	}

	public void setEvent1(String  n){
		event1  = n;
	}

	public void setEvent2(String  n){
		event2  = n;
	}

	public void setLimitType(String n){
		limitType = n;
	}

	// Analog Alarm Text
	public void setText(String  n){
		text  = n;
	}

	public void setPriority(int  n){
		priority  = n;
	}

	public void setAlarmPresent(String  n){
		alarmPresent  = n;
	}

	public void setTextInfo(String  n){
		textInfo  = n;
	}
	
	/**
	 * Returns null until dumpProperty has run, and also after it finds no property 1.
	 */
	public DeviceProperty getTheProperty(){
		return theProperty;
	}
	
	public UnitDevice getTheDevice(){
		return unitDevice;
	}

	/**
	 * Every row must total six columns, counting COLSPAN, or the columns shift. Setting noBorder
	 * to true only removes cell padding and spacing. Field values are inserted unescaped, which is
	 * what lets the "&nbsp;" placeholders render as blank cells.
	 */
	public String getHtml(boolean noBorder){
		if(classBugs) System.out.println("getHtml--> ssdn = "+ssdn);

		// The markup is built in one pass in row order, so the row sequence in the output follows
		// the order of these appends.
		StringBuffer retVal = new StringBuffer();
		// Both branches open the same yellow full-width table and differ only in the padding and
		// spacing attributes.
		if(!noBorder)
			retVal.append("<TABLE bgcolor=\"#FFFFCC\" WIDTH=100%>\n");
		else
			retVal.append("<TABLE bgcolor=\"#FFFFCC\" WIDTH=100% cellpadding=\"0\" cellspacing=\"0\">\n");
		retVal.append("    <tr>\n");
		retVal.append("        <th CLASS=\"DataColumn1\" COLSPAN=2>Analog Alarm Block</th>\n");
		// The header spans 2 plus 4 columns, and blockInfo here also carries the "No such property
		// exists." message.
		retVal.append("        <th CLASS=\"DataColumn3\" COLSPAN=4>"+ blockInfo + "</th>\n");
		retVal.append("    </tr>\n");

		retVal.append("    <tr>\n");
		retVal.append("        <td WIDTH=20% CLASS=\"Label\">Analog Bypass</td>\n");
		retVal.append("        <td CLASS=\"Data\" WIDTH=13%>"+ alarmBypass + "</td>\n");
		retVal.append("        <td WIDTH=20% CLASS=\"Label\">Tolerance 1</td>\n");
		retVal.append("        <td CLASS=\"Data\" WIDTH=16%>"+ tolerance1 + "</td>\n");
		retVal.append("        <td WIDTH=17% CLASS=\"Label\">Alarm Present</td>\n");
		retVal.append("        <td CLASS=\"Data\" WIDTH=14%>"+ alarmPresent + "</td>\n");
		retVal.append("    </tr>\n");

		retVal.append("    <tr>\n");
		retVal.append("        <td CLASS=\"Label\">Beam Abort</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ beamAbort + "</td>\n");
		retVal.append("        <td CLASS=\"Label\">Tolerance 2</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ tolerance2 + "</td>\n");
		retVal.append("        <td CLASS=\"Label\">Limit Length</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ limitLength + "</td>\n");
		retVal.append("    </tr>\n");

		retVal.append("    <tr>\n");
		retVal.append("        <td CLASS=\"Label\">Abory Inhibit</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ abortInhibit + "</td>\n");
		retVal.append("        <td CLASS=\"Label\">Tolerance Type</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ toleranceType + "</td>\n");
		retVal.append("        <td CLASS=\"Label\">User Type</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ userType + "</td>\n");
		retVal.append("    </tr>\n");

		retVal.append("    <tr>\n");
		retVal.append("        <td CLASS=\"Label\">Default Data Size</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ dataSize + "</td>\n");
		retVal.append("        <td CLASS=\"Label\">Max Array Size</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ maxArraySize + "</td>\n");
		// An empty label and data pair pads this row out to six cells.
		retVal.append("        <td CLASS=\"Label\">&nbsp;</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("    </tr>\n");

		retVal.append("    <tr>\n");
		retVal.append("        <td CLASS=\"Label\">SSDN</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ ssdn + "</td>\n");
		retVal.append("        <td CLASS=\"Label\">Default FTD</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ ftd + "</td>\n");
		retVal.append("        <td CLASS=\"Label\">&nbsp;</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("    </tr>\n");

		retVal.append("    <tr>\n");
		retVal.append("        <td CLASS=\"Label\">Exception/Event</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ exception + "</td>\n");
		retVal.append("        <td CLASS=\"Label\">tries Needed</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ triesNeeded + "</td>\n");
		retVal.append("        <td CLASS=\"Label\">&nbsp;</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("    </tr>\n");

		retVal.append("    <tr>\n");
		retVal.append("        <td CLASS=\"Label\">Tries Now</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ triesNow + "</td>\n");
		retVal.append("        <td CLASS=\"Label\">event #1</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ event1 + "</td>\n");
		retVal.append("        <td CLASS=\"Label\">Event #2</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ event2 + "</td>\n");
		retVal.append("    </tr>\n");

		retVal.append("    <tr>\n");
		retVal.append("        <td CLASS=\"Label\">EMC</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ emc + "</td>\n");
		retVal.append("        <td CLASS=\"Label\">Limit Type</td>\n");
		retVal.append("        <td CLASS=\"Data\">"+ limitType + "</td>\n");
		retVal.append("        <td CLASS=\"Label\">&nbsp;</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("    </tr>\n");

		retVal.append("    <tr>\n");
		retVal.append("        <th CLASS=\"DataColumn1\" COLSPAN=2>Analog Alarm Text</th>\n");
		// textInfo is not set by dumpProperty, so this header stays blank unless setTextInfo was
		// called.
		retVal.append("        <th CLASS=\"DataColumn3\" COLSPAN=4>" + textInfo + "</th>\n");
		retVal.append("    </tr>\n");

		retVal.append("    <tr>\n");
		retVal.append("        <td CLASS=\"Label\">Text</td>\n");
		// The text cell spans two columns, so three filler cells bring the row to 1 + 2 + 3 = 6.
		retVal.append("        <td CLASS=\"Data\" COLSPAN=2>" + text + "</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("    </tr>\n");

		// The form has no action attribute, so by HTML rules it posts back to the current page
		// URL. Only the clicked button's name, displayBlock or displayDatabase, is sent with the
		// request, which is how a handler can tell the two buttons apart.
		retVal.append("    <form METHOD=\"POST\" NAME=\"analog\">\n");
		retVal.append("    <tr>\n");
		retVal.append("        <td CLASS=\"Label\">Message Priority</td>\n");
		// Priority is shown as plain text in the form, not as an input field, so it is not posted.
		retVal.append("        <td CLASS=\"Data\">"+priority+"</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("    </tr>\n");

		retVal.append("    <tr>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		// One leading cell, a two-column button cell and three fillers make up the six columns.
		retVal.append("        <td COLSPAN=2><INPUT NAME=\"displayBlock\" TYPE=\"submit\" VALUE=\"Display Alarm Block\" width=\"200\"></td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("    </tr>");
		 
		retVal.append("    <tr>");
		retVal.append("        <td>&nbsp;</td>");
		retVal.append("        <td COLSPAN=2><INPUT NAME=\"displayDatabase\" TYPE=\"submit\" VALUE=\"Display Database\" width=\"200\"></td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("        <td>&nbsp;</td>\n");
		retVal.append("    </tr>\n");

		retVal.append("    </form>\n");
		retVal.append("</TABLE>\n");
		return retVal.toString();
	}

	/**
	 * Each initial value matches what clearValues assigns, so a fresh bean and a cleared bean
	 * render identically.
	 */
	private String blockInfo = "&nbsp;";
	private String tolerance1 = "&nbsp;";
	private String alarmBypass = "&nbsp;";
	private String beamAbort = "&nbsp;";
	private String tolerance2 ="&nbsp;";
	private int limitLength = 0;
	private String abortInhibit = "&nbsp;";
	private String toleranceType = "&nbsp;";	
	private String userType = "&nbsp;";
	private int dataSize = 0;
	private int maxArraySize = 0;
	private String ftd = "&nbsp;";		
	private String exception = "&nbsp;";
	private String triesNeeded = "&nbsp;";
	private String triesNow = "&nbsp;";
	private String event1 = "&nbsp;";
	private String event2 = "&nbsp;";
	private String limitType = "&nbsp;";
	private String text = "&nbsp;";	
	private int priority = 0;
	/**
	 * Only this field's setter changes it, and the "Alarm Present" cell of the table reads it.
	 */
	private String alarmPresent = "&nbsp;";
	private String textInfo = "&nbsp;";	

	/**
	 * A single row of four empty strings, which can be read as one blank row of a four-column
	 * table.
	 */
	public Object AlarmBlocks[][] = {{"","","",""}};
	/**
	 * Eighteen rows of label and value pairs, each row starting with an empty value for a field of
	 * the alarm database.
	 */
	public Object[][] AlarmDBData = new Object[][]{
													{"Monitor type",""},
													{"Limits type",""},
													{"Data length",""},
													{"Display event",""},
													{"Log event",""},
													{"Reading high",""},
													{"Reading low",""},
													{"Alarm state",""},
													{"Alarm status",""},
													{"Beam abort",""},
													{"Abort bypassed",""},
													{"Minimum",""},
													{"Maximum",""},
													{"Tries needed",""},
													{"Tries now",""},
													{"Global event",""},
													{"Subfunction code",""},
													{"Subsystem data",""},
													};

	// debug
	public static boolean classBugs = false;
	
}
