/*
 * Shows the pass or fail state of one set of protection checks as a single column of colored text
 * rows. The constructor either unpacks a 32-value array into 16 readings and 16 limits or, when
 * that array is null or empty, reads both live through populate. Each row comes from the static
 * describe, which builds every label, tooltip and boolean for the given readings and returns the
 * three for one index. Condition 0 takes the even indexes and condition 1 the odd ones. flt and
 * date format the numbers inside those labels.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JTextField;

/** This Class extends GenericPanel
  * Implements the Fsm Conditions Panel for the PelletronProtectionSystem application
  */

public class FsmConditions extends GenericPanel {

    /**
     * Selects the row set. 0 shows 9 rows from the even describe indexes 0 through 16, and 1 shows
     * 12 rows from the odd indexes 1 through 23.
     */
    private int condition = 0;
    /**
     * Packed input: entries 0-15 are readings and 16-31 are limits, so a non-empty array needs at
     * least 32 values or the copy in setupPanel throws.
     */
    private double[] cndData = null;

    public FsmConditions(int condition, double[] data) {
	super();
	this.condition = condition;	
	this.cndData = data;
	setupPanel();
    }

    private void setupPanel() {
	font = new Font("SansSerif", Font.BOLD, 10);

	removeAll();
	setLayout(new GridLayout(0, 1));

	if((cndData == null) || (cndData.length == 0))
	    populate();
	else {
	    // Both arrays are sized 16 whatever the input length, which covers the highest indexes
	    // describe reads, data[9] and param[11].
	    data = new double[16];
	    param = new double[16];
	    for(int ii = 0; ii < 16; ii++)
		data[ii] = cndData[ii];
	    for(int ii = 0; ii < 16; ii++)
		param[ii] = cndData[ii + 16];
	}
	for(int ii = 0; ii < ((condition == 0) ? 9 : 12); ii++) {
	    add(describe(ii));
	}
	// GridLayout(0, 1) gives every cell the same height, so these blank rows keep the few result
	// rows from each stretching to fill the panel.
	for(int ii = 0; ii < 15; ii++) {
	    add(label("", 400, 20));
	}
    }

    private JTextField describe(int nn) {
	// Example: condition 1 with nn 2 gives index 5, the RS 1 power supply row, while condition 0
	// with nn 2 gives index 4.
	String[] found = describe(2 * nn + condition, data, param);
	boolean test = Boolean.parseBoolean(found[0]);
	String text = found[1];
	String tip = found[2];

	// A passing test paints the row green and a failing one red. colors[0] is never picked here.
	int sel = test ? 1 : 2;
	Color[] colors = { Color.white, Color.green, Color.red };
	JTextField field = field("1", text, "", 400, 20);
	field.setBackground(colors[sel]);
	field.setToolTipText(tip);
	return(field);
	
    }

    /**
     * Returns the test result as "true" or "false", the label and the tooltip for index nn. All
     * three arrays are built in full on every call, so data must hold at least 10 values and param
     * at least 12 even when the requested row reads fewer. nn must stay below 24, the length of
     * tests; tips has 28 entries and fields more.
     */
    public static String[] describe(int nn, double[] data, double[] param) {

	String[] fields = 
	{
	    "Date and Time Of Last Crash : " + date((int) data[0]),			    //0

	    "Date and Time Of Last Exit  : " + date((int) data[0]),			    //1


	    "TEST 1 : \r\t\tThe Collector Current ( " + flt(4, data[7]) /*R:DCCT*/ 
	    + " ) Is Greater than 30% of the Target Current ( " + flt(4, param[0]) + " )",

	    "STARTUP TEST 1: \r\tThe Pelletron Critical Device R:PELCDC is ON",

	    "MISC TEST 1 : \r\t\tThe GVM Voltage ( " + flt(3, data[1]) + " ) "
	    + "is within 0.5% ( " + flt(4, 0.005 * param[1]) + " ) of the Target voltage( " + flt(3, param[1]) + " )",

	    "STARTUP TEST 2 : \r\tThe RS 1 Power Supply is ON ( " + ((int) data[2]) + " )",

	    "MISC TEST 2 : \r\t\tThe IGA06 Ion Guage( " + flt(0, data[4]) + " ) is less than MAXIMUM( " + flt(0, param[9]) + " )",

	    "STARTUP TEST 3 : \r\tThe GVM Voltage ( " + flt(3, data[3]) + " ) is greater than 4.2kV",

	    "MISC TEST 3 : \r\t\tThe IGD06 Ion Guage ( " + flt(0, data[5]) + " ) is less than MAXIMUM( " + flt(0, param[10]) + " )",

	    "STARTUP TEST 4 : \r\tThe CPS PS Voltage ( " + flt(3, data[4]) + " ) is within [14, " + flt(2, param[11]) + "]",

	    "MISC TEST 4 : \r\t\tThe BASI Current ( " + flt(3, data[6]) + " ) is less than MAXIMUM ( " + flt(3, param[5]) + " )", 

	    "PERIODIC TEST 1 : \r\tThe GVM Voltage( " + flt(3, data[3]) + " ) is within 5% ( "
	    + flt(3, (0.05) * param[1]) + " ) of the TARGET ( " + flt(3, param[1]) + " )",

	    "MISC TEST 5 : \r\t\tThe number of crashes ( " + (int) data[8] + " ) is less than MAX Crashes ( "
	    + (int) param[3] + " )",

	    "PERIODIC TEST 2 : \r\tThe number of crashes ( " + ((int) data[9]) + " ) is less than MAX Crashes ( "
	    + (int) param[3] + " )",

	    "MISC 1 : \r\t\tThe CPS PS voltage at time fo crash = ( " + flt(3, data[2]) + " )",

	    "PERIODIC TEST 3 : \r\tThe IGA06 Ion Guage ( " + flt(0, data[5]) + " ) is less than MAXIMUM ( "
	    + flt(0, param[9]) + " )",

	    "MISC 2 : \r\t\tThe GUN Electron Voltage at time of crash = ( " + flt(3, data[3]) + " )",

	    "PERIODIC TEST 4 : \r\tThe IGD06 Ion Guage ( " + flt(0, data[6]) + " ) is less than MAXIMUM ( "
	    + flt(0, param[10]) + " )",

	    "",

	    "PERIODIC TEST 5 : \r\tThe IGA06 Ion Guage ( " + flt(0, data[5]) + " is ON ",

	    "",

	    "PERIODIC TEST 6 : \r\tThe IGD06 Ion Guage ( " + flt(0, data[6]) + " "
	    + " is ON ",

	    "",

	    "MISC TEST 1 : \r\t\tThe Collector Current ( " + flt(4, (data[8])) 		    //R:DCCT
	    + " ) is greater than 30% of Target Current ( " + flt(4, 0.3 * param[0]) + " )", 

	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	};

	String[] tips = 
	{	
	    "",
	    "",

	    "TEST 1 : \r\t-R:DCCT( " + flt(4, data[7]) + " ) >= 0.3*COLLITAR( " + flt(4, 0.3 * param[0]) + " )",

	    "STARTUP TEST 1 : \r\tR:PELCDC STATUS ( " + (int) data[1] + " ) == 192",

	    "MISC TEST 1 : \r\tABS[R:GVMVLT( " + flt(3, data[1]) + " ) - GVMTAR( "
	    + flt(3, param[1]) + " )] <= 0.005*GVMTAR( " + flt(3, 0.005 * param[1]) + " )",

	    "STARTUP TEST 2 : \r\tR:RS1 STATUS ( " + (int) data[2] + " ) == 1",

	    "MISC TEST 2 : \r\tIGA06( " + flt(0, data[4]) + " ) < IGA06MAX( " + flt(0, param[9]) + " )",

	    "STARTUP TEST 3 : \r\tR:GVMVLT ( " + flt(3, data[3]) + " ) >= 4.2",

	    "MISC TEST 3 : \r\tIGD06( " + flt(0, data[5]) + " ) < IGD06MAX( " + flt(0, param[10]) + " )",

	    "STARTUP TEST 4 : \r\tR:CPSV ( " + flt(3, data[4]) + " ) within [14, " + flt(2, param[11]) + "]",

	    "MISC TEST 4 : \r\tBIASI( " + flt(3, data[6]) + " ) < BIASIMAX( " + flt(3, param[5]) + " )", 

	    "PERIODIC TEST 1 : \r\tABS[R:GVMVLT( " + flt(3, data[3]) + " ) - GVMTAR( "
	    + flt(3, param[1]) + " )] <= 0.05*GVMTAR( " + flt(3, 0.05 * param[1]) + " )",

	    "MISC TEST 5 : \r\tNcrashes( " + (int) data[8] + " ) < MAX Crashes( " + (int) param[3] + " )",

	    "PERIODIC TEST 2 : \r\tNcrashes( " + ((int) data[9]) + " ) < MAX Crashes( " + (int) param[3] + " )",

	    "MISC 1 : \r\tR:CPSV = ( " + flt(3, data[2]) + " )",

	    "PERIODIC TEST 3 : \r\tIGA06( " + flt(0, data[5]) + " ) < IGA06MAX( " + flt(0, param[9]) + " )",

	    "MISC 2 : \r\tR:GUNCEV = ( " + flt(3, data[3]) + " )",

	    "PERIODIC TEST 4 : \r\tIGD06( " + flt(0, data[6]) + " ) < IGD06MAX( " + flt(0, param[10]) + " )",

	    "",

	    "PERIODIC TEST 5 : \r\tIGA06( " + flt(0, data[5]) + " "
	    + " != 0.0 ",

	    "",

	    "PERIODIC TEST 6 : \r\tIGD06( " + flt(0, data[6]) + " "
	    + " != 0.0 ",

	    "",

	    "MISC TEST 1 : \r\t-R:DCCT( " + flt(4, data[8]) + " ) >= 0.3*COLLITAR( " + flt(4, 0.3 * param[0]) + " )",

	    "",
	    "",
	    "",
	    "",
	};

	// When isEmpty is false, meaning some reading from index 5 on is nonzero, the startup rows 3,
	// 5, 7 and 9 pass outright. They check their comparison only when those readings are all zero.
	// Rows 11, 13, 15, 17, 19, 21 and 23 work the other way: they pass when those readings are all
	// zero and check otherwise. The label-only rows 0, 1, 14, 16, 18, 20 and 22 are always true.
	boolean[] tests = 
	{
	    true,
	    true,															    //1
	    ((data[7] >= (0.3 * param[0]))),

	    (!isEmpty(data) || data[1] == 192) ,

	    (Math.abs(data[1] - param[1]) <= 0.005 * param[1]),
	    (!isEmpty(data) || data[2] == 1) ,
	    (data[4] < param[9]),
	    (!isEmpty(data) || data[3] >= 4.2) ,
	    (data[5] < param[10]),
	    (!isEmpty(data) || data[4] >= 14 && data[4] <= param[11]) ,
	    (data[6] < param[5]),

	    (isEmpty(data) || (Math.abs(data[3] - param[1]) <= 0.05 * param[1])),

	    (data[8] < param[3]),					   //num crashes
	    (isEmpty(data) || (data[9] < param[3])),

	    true,
	    (isEmpty(data) || (data[5] < param[9])),
	    true,
	    (isEmpty(data) || (data[6] < param[10])),
	    true,
	    (isEmpty(data) || (data[5] != 0.0)),			 //R:IGA06
	    true,
	    (isEmpty(data) || (data[6] != 0.0)),			 //R:IGD06
	    true,

	    (isEmpty(data) || (data[8] >= 0.3 * param[0]))
	};
	    // tests[nn] is turned into the string "true" or "false" so the caller can read it back
	    // with Boolean.parseBoolean.
	    String[] found = new String[] {"" + tests[nn], fields[nn], tips[nn]};
	    return(found);
    }

    /**
     * True when every entry from index 5 to the end is 0.0, and also for arrays of 5 or fewer
     * entries. The loop stops at the first nonzero value. Example: {9, 9, 9, 9, 9, 0, 0} gives
     * true, while a 3.0 at index 6 gives false.
     */
    private static boolean isEmpty(double[] val) {

	boolean isEmpty = true;
	int ii = 5;
	while(isEmpty && (ii < val.length))
	    isEmpty = (val[ii++] == 0.0);

	return(isEmpty);
    }

    /**
     * Splits on any of the delimiter's characters and trims each piece. StringTokenizer skips
     * empty tokens, so the result length is the count of non-empty pieces.
     */
    public static String[] parse(String text, String delimiter) {
	StringTokenizer nzer = new StringTokenizer(text, delimiter);
	String[] data = new String[nzer.countTokens()];

	int nn = 0;
	while(nzer.hasMoreTokens())
	    data[nn++] = nzer.nextToken().trim();

	return(data);
    }

    /**
     * Truncates rather than rounds. The double's text is split at the point and the fraction is
     * cut to nPrec digits, so flt(2, 3.14159) is "3.14". flt(3, 5.0) is "5.0", because the
     * fraction has only one digit. nPrec 0 ignores the split and returns the value printed as a
     * float.
     */
    public static String flt(int nPrec, double value) {
	String[] data = parse("" + value, ".");
	return((nPrec == 0) ? ("" + ((float) value)) : data[0] + "." 
		+ data[1].substring(0, Math.min(nPrec, data[1].length())));
    }

    /**
     * Unpacks a decimal-packed value two digits at a time, lowest pair first: minute, hour, day,
     * month. Example: 3151430 yields minute 30, hour 14 shown as 2 PM, day 15 and month 3, printed
     * as month/day/year hour:minute. Hours up to 12 count as AM, and only the minute is
     * zero-padded.
     */
    public static String date(int value) {
	String[] data = new String[] { "", "", "", "" };
	boolean isAM = false;
	for(int ii = 0, nn = 1; ii < 4; nn *= 100, ii++) {
	    int val = (value / nn) % 100;
	    isAM = (ii == 1) ? (val <= 12) : isAM;
	    val = (ii == 1) ? (isAM ? val : (val - 12)) : val;
	    data[ii] = ((ii == 0) && (val <= 9)) ? ("0" + val) : ("" + val);
	}
	SimpleDateFormat yearF = new SimpleDateFormat("yy");
	SimpleDateFormat mthF = new SimpleDateFormat("MM");
	int yr = Integer.parseInt(yearF.format(new Date()));
	int mth = Integer.parseInt(mthF.format(new Date()));
	// The value holds no year, so the current two-digit year is assumed. When the packed month is
	// later than the current month, the previous year is used instead.
	boolean last = Integer.parseInt(data[3]) > mth;
	String year = last ? ((yr < 11) ? ("0" + (yr - 1)) : ("" + (yr - 1))) : ("" + yr);
	return(data[3] + "/" + data[2] + "/" + year + " " + data[1] + ":" + data[0] + " " 
		+ (isAM ? "AM" : "PM"));
    }

    /**
     * Readings and limits that describe reads. They are set either from the packed constructor
     * array or by populate.
     */
    private double[] data = null;
    private double[] param = null;
    /**
     * Reads readings and limits live when no packed array was given; which device is read for data
     * depends on condition. On any exception, a value that was not read is left as zeros.
     */
    private void populate() {
	try {
	    OneShotReading oneshot = new OneShotReading((DaqUser) ApplicationManager.getDaqUser(true));	    

	    String[] names = { "R:PARM00", "R:PARM01", "R:PARM02", "R:PARM03",
	    "R:PARM04", "R:PARM05", "R:PARM06", "R:PARM07",
	    "R:PARM08", "R:PARM09", "R:PARM10", "R:CPSVHI" };

	    int[] pis = new int[names.length];
	    int[] off = new int[names.length];
	    int[] len = new int[names.length];
	    int[] num = new int[names.length];

	    for(int ii = 0; ii < pis.length; ii++) {
		pis[ii] = 1;
		len[ii] = 4;
		num[ii] = 1;
	    }
	    data = (double[]) oneshot.retrieveOneShotData(((condition == 0) ? 218066 : 218062), 0, 0, 64, 16)[0];
	    // Both reads share one try block. If the first throws, neither array is set and the catch
	    // zero-fills both. If only the second throws, the readings are kept.
	    param = (double[]) oneshot.retrieveOneShotData(names, pis, off, len, num)[0];
	} catch(Exception ex) {
	    ex.printStackTrace();
	    if(data == null)
		data = new double[16];
	    if(param == null)
		param = new double[16];
	}
    }
}
