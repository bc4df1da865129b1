/*
 * Holds constants shared by the classes that implement this interface: the title, trace color
 * palettes, positions of menus and menu items, menu labels and item types, plot backgrounds, rate
 * tables and HTML help text. The menu constants FILE to HELP are positions in menuNames and in the
 * menu bar that DisplayConfiguration searches with getMenu. Item constants index the matching row
 * of itemNames, so itemNames[PLOTTYPE][XY] is "XY".
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;

/**
* Used to define a set of FTPConstants that can be used throughout the program.
*/
public interface FTPConstants
{
	// Application Name String
	public final String titleString="Java Data Plot";

	/**
	 * The same number appears in the header line that FTPFile writes and looks for when reading a
	 * saved file.
	 */
	public final double VERSION=1.02;
	/** Colors used throughout program to distinguish between drawing plots.*/
	public final Color red=new Color(255,60,60);
	public final Color blue=new Color(100,100,255);
	public final Color lightGray=new Color(250,240,240);
	public final Color brown=new Color(140,140,0);
	public final Color yellow=new Color(237,249,4);
	public final Color green=new Color(0,180,0);
	public final Color persisred=new Color(255,181,181);
	public final Color persisblue=new Color(180,180,255);
	public final Color persisGray=new Color(200,200,200);
	public final Color persisbrown=new Color(226,175,175);
	public final Color persisgreen=new Color(200,255,200);
	public final Color persiscyan=new Color(180,255,255);
	public final Color persisyellow=new Color(255,255,240);
	public final Color persismagenta=new Color(255,190,250);
	public final Color persisorange=new Color(255,170,130);
	public final Color persispink=new Color(255,166,255);

	/**
	 * Sixteen entries, one per device slot. FTPFile reads at most colors.length device entries
	 * from a file. After index 8 the list starts over from red, so slot 9 draws like slot 0.
	 */
	public final Color colors[]={red,blue,green,Color.cyan,brown,Color.orange,
		Color.magenta,yellow,Color.pink,red,blue,Color.green,Color.cyan,brown,Color.orange,
		Color.magenta
	};

	/**
	 * A pale partner for each entry of colors at the same index, for example red (255,60,60) at
	 * index 0 pairs with persisred (255,181,181).
	 */
	public final Color pColors[]={persisred,persisblue,persisgreen,persiscyan,persisbrown,
		persisorange,persismagenta,persisyellow,persispink,persisred,persisblue,persisgreen,
		persiscyan,persisbrown,persisorange,persismagenta
	};

	public final int MAXSAVESIZE=30000;
	public final int SEC2000=2000;
	// define index to Menus on the menu bar
	public final int FILE=0,EDIT=1,OPTIONS=2,DISPLAY=3,PLOTTYPE=4,RATE=5,XAXIS=6,
		SCALING=7,TABDATA=8,SPECIAL=9,TOOLS=10,HELP=11;
	// define index to Menu Items on the Menus
	public final int NEW=0,OPEN=1,SAVE=2,CLOSE=3;
	public final int SHOWINFO=1,AUTOSET=4;
	public final int STARTSET=0,STOPSET=1,USEDB=2;
	/**
	 * Positions in the Plot-Type row of itemNames, from TIME=0 ("Time") to DATALOG=8 ("DataLog").
	 */
	public final int TIME=0,FTP=1,STRIPCHART=2,SNAPSHOT=3,XY=4,BAR=5,
		MEMORY=6,LOG10=7,DATALOG=8;
	/**
	 * Positions in the Display row of itemNames, for example MTRANGE=6 is "MtRange" and COLORS=9
	 * is "Colors".
	 */
	public final int POINT=0,LINE=1,SYMBOL=2,LINESYMBOL=3,SOLIDBOX=5,S1=5,MTRANGE=6,
		BLINK=7,S2=8,COLORS=9,PERSISTENCE=10,STROKE=10,BOX=4;
	/**
	 * Positions in the Rate row of itemNames, from HZ05=0 ("Hz0.5") through START=15 ("Start").
	 */
	public final int HZ05=0,HZ1=1,HZ3=2,HZ5=3,HZ75=4,HZ10=5,HZ15=6,HZ50=7,HZ100=8,
		HZ200=9,HZ720=10,HZ1440=11,ONESHOT=12,EVENT=13,STOP=14,START=15,
			AUTOSCALE=0,ENABLE=16,CHGCOLORS=9,SPACING=18;
	/**
	 * Positions in the X-Axis row; EVENTTRIG is 4 because position 3 holds an empty name.
	 */
	public final int CONTINUOUS=0,ONCE=1,ONCEPLUS=2,EVENTTRIG=4,DEVICE=5;
	/**
	 * MARKER, READINGS and DISPLAYVOLTS (14, 15, 16) point into the Display row at "Marker",
	 * "Readings" and "DisplayVolts".
	 */
	public final int GRIDCOLOR=0,BACKGROUND=1,BLINKCOLOR=2,MARKER=14,
		READINGS=15,DISPLAYVOLTS=16;

	/** Name to appear on the menus. */
	public final String menuNames[]={
		"File","Edit","Options","Display","Plot-Type","Rate","X-Axis","Scaling",
		"Tab-Data","Special","Tools","Help"
	};

	/** Items that appear on pull downs. */
	public final String itemNames[][]={
		{"New","Open","Save","Close"},
		{"","","",""},
		{"","PreFix","User","UseDMQ","Configuration","AutoSet"},
		{"Point","Line","Symbol","LineSymbol","SolidBox","","MtRange",
			"Blink","","Colors","Persistance","Trace","HashMarks"," ","Marker","Readings",
			"DisplayVolts"
		},
		{"Time","FTP","StripChart","SnapShot","XY","Bar","Memory","Log10","DataLog"},
		{"Hz0.5","Hz1","Hz3","Hz5","Hz75","Hz10","Hz15","Hz50",
			"Hz100","Hz200","Hz720","Hz1440","OneShot","Event","Stop","Start"
		},
		{"Continuous","Once","OncePluse","","EventTrig","Device"},
		{""},
		{"TabData"},
		{""},
		{"",""}
	};

	/** Types of the items on the pull downs. */
	public final String itemType[][]={
		{},{},{null,null},{"radio","radio","radio","radio","check","seperator",
			"menu","check","seperator","menu","check","menu","check","seperator",
			"check","check","check"
		},
		{"radio","radio","radio","radio","radio","radio","radio","radio"},
		{"radio","radio","radio","radio","radio","radio","radio","radio",
			"radio","radio","radio","radio","radio","radio","radio"
		},{"radio","radio","radio",null,"check",null},{"radio","radio","radio"}
	};

	public final float FULLNEGATIVE=1.3421773E08F;

	/** Plot background color for the Memory Plot. */
	public final Color MEMORYBACKGROUND=new Color(250,250,250);

	/** Plot background color for the Bar Plot.*/
	public final Color BARBACKGROUND=new Color(50,100,50);

	/** Plot background color for the Time Plot. */
	public final Color TIMEBACKGROUND=new Color(255,255,255);

	/** Plot background color for the DataLog Plot. */
	public final Color DATALOGBACKGROUND=new Color(10,10,10);

	/**
	 * Eight entries, each half the one before, from 800000 down to 6250.
	 */
	public final int SWIFTRATE[]={
		800000,400000,200000,100000,50000,25000,12500,6250
	};
	/**
	 * Seventeen entries in descending order, from 4000000 down to 122.
	 */
	public final int QUICKRATE[]={
		4000000,2000000,1000000,500000,250000,125000,62600,
		31250,15625,7813,3906,1953,976,563,488,244,122
	};

	/**
	 * Eight entries, each half the one before, from 20000000 down to 156250.
	 */
	public final int DIG20RATE[]={
		20000000,10000000,5000000,2500000,1250000,625000,312500,156250
	};

	// rate at which digitizer is run
	public final int D125MHZRATE=125000000;

	/**
	 * A single HTML-marked string whose list items are built with UL and LI tags; the pieces are
	 * joined at compile time.
	 */
	public final String BODY=
		"This is a newer version of the Fast Time Plot. " +
		"Some of the changes that have been made are:<UL>"+
		"<LI>(1) You can change color of trase by right-click on device name."+
		"<LI>(2) You can now add text to the plot. Place the cursor where you\n"+
		"want to add text. Click Right Button and select Add Text. Type text "+
		" in dialog and hit enter. Text will appear on plot."+
		"<LI>(3) You can now collect data on multiple events. "+
		"Both time and and array data."+
		"<LI>(4) Added Description Key. "+
		"Displays device name and description for that device."+
		"<LI>(5) Added FTP Plot that gets data faster than 15 Hz."+
		"<LI>(6) You can now reload saved tab files using "+
		"the Load-Tab item on the Tab Data menu."+
		"<LI>(6) <font color='red'>New! </font>In the Display Menu you can turn on a Marker "+
		"and move it through the plot an  display the readings in the Device name field.";

	public final String COMMENT=
		"If a certain device does not scale or plot properly, let me know! "+
		"<br>support@plot.example!!</br>";
}
