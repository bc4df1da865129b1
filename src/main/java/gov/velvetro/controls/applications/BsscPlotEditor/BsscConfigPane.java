/*
 * Builds a Swing form where the user picks devices, a trail value, a data grouping and a time
 * range, and keeps those choices in a Properties object that the parent editor plots, pages
 * through and saves. Action events from buttons, fields and the combo box update the properties
 * key by key, and checkInput reads the whole form again before a plot or a save. loadProperties
 * works the other way, pushing a stored Properties back into the widgets. Saved configurations are
 * rows of table bsscplots keyed by owner and plot name, written either through an HTTP servlet or
 * directly through the shared DbServer. The page slider asks the parent to redraw a given page.
 */
package gov.velvetro.controls.applications.BsscPlotEditor;

import gov.velvetro.controls.db.DbServer;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 Configuration panel of the plot editor: devices, trail, data grouping and
 time range of a plot, and saving or deleting plot configurations.
 */
public class BsscConfigPane extends JPanel implements  DbServer.Constants ,ActionListener, ListSelectionListener,
ChangeListener{
    /**
     * Creates the GridBagLayout first because init adds every widget with GridBagConstraints;
     * theParent is still null while init runs.
     */
    public BsscConfigPane(){
        super(new GridBagLayout()) ;
        init() ;
    }
    BsscPlotEditor theParent ;
    /**
     * Runs the no-argument constructor, and so init, before theParent is set, so any listener that
     * fires during init sees a null parent. BCC is static, so the last pane built with a parent
     * sets the database handle that executeUpdate uses for every pane.
     */
    public BsscConfigPane(BsscPlotEditor parent){
        this() ;
        this.theParent = parent ;
        this.BCC = theParent.BCC ;
    }
    public void init(){
        pt("configPane init() ... ") ;
        // The login name becomes the owner column of every saved or deleted row; a missing or
        // empty name falls back to UNKNOW.
        owner = System.getProperty("user.name") ;
        if ( (owner == null) || owner.equals("") )
            owner = UNKNOW ;
        // The data-grouping buttons and the time-range buttons form two separate groups, so at
        // most one of each can be on; rbraw and rbtoday start selected through their constructors.
        bgdata.add(rbraw) ;
        bgdata.add(rbsub) ;
        bgdata.add(rbtick) ;
        bgdata.add(rbcol) ;
        bgdata.add(rbday) ;
        bgdata.add(rbdaysum) ;
        bgrange.add(rbcurrentMonth) ;
        bgrange.add(rbDate) ;
        bgrange.add(rbtoday) ;
        bgrange.add(rbdays) ;
        bgrange.add(rbotherMonth) ;
        bgrange.add(rbCollection) ;
        bgrange.add(rbDeviceGroup) ;
        // devMap maps name to id, and as a TreeMap it orders the names, so the list shows them
        // sorted, starting B:CHGA, B:CHGB, B:TOR800. A repeated name would keep only its last id.
        // The map is static and replaced by each new pane.
        devMap = new TreeMap<String,String>() ;
        for ( int i = 0 ; i < DEVICE_LIST.length; i++){
            devMap.put(DEVICE_LIST[i][1],DEVICE_LIST[i][0]) ;
        }
        Set set = devMap.keySet() ;
        keyv = new Vector<String>(set) ;
        devList = new JList(keyv) ;
        devList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) ;
        devList.setVisibleRowCount(6) ;
        devList.setLayoutOrientation(JList.VERTICAL_WRAP) ;
        JScrollPane ss = new JScrollPane(devList) ;
        ss.setPreferredSize(new Dimension(250,80)) ;
        // Index 1 in sorted order is B:CHGB. The selection listener is only added further down, so
        // selectDevices is not filled by this call.
        devList.setSelectedIndex(1) ;

        // The trail-60 list keeps the order of dev60 instead of sorting, so its index 1 is B:CHGA.
        key60v = new Vector<String>() ;
        for ( int i = 0 ; i < dev60.length ; i++)
            key60v.add(dev60[i][1]) ;
        // The date fields start as a window ending now and beginning two days earlier, matching
        // the default of tfdays; these texts replace the literal ones given at the field
        // declarations.
        GregorianCalendar cc = new GregorianCalendar() ;
        String curday = sdf.format(cc.getTime()) ;
        tfend.setText(curday) ;

        cc.add(Calendar.DATE, -2) ;
        String endday = sdf.format(cc.getTime()) ;
        tfstart.setText(endday) ;

        // Grid columns 1 to 3 hold the form: the device list spans rows 1 to 5 of column 1, the
        // data-grouping buttons sit in columns 2 and 3 of rows 3 to 5, the range choices fill rows
        // 6 to 13, and the buttons and slider go in rows 19 and 20. Where a radio button and a
        // label share a cell, WEST and EAST anchors keep them apart.
        add(ldevice,new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.NONE,new Insets(0,0,0,0),1,1)) ;
        add(ss,new GridBagConstraints(1,1,1,5,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,new Insets(0,0,0,0),1,1)) ;

        add(lname,new GridBagConstraints(2,1,1,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;
        add(tfname,new GridBagConstraints(3,1,1,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;

        add(ltrail,new GridBagConstraints(2,2,1,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;
        add(cbtrail,new GridBagConstraints(3,2,1,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;

        add(rbraw,new GridBagConstraints(2,3,1,1,1,0,GridBagConstraints.EAST,
            GridBagConstraints.NONE,new Insets(0,0,0,0),1,1)) ;
        add(rbsub,new GridBagConstraints(3,3,1,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;

        add(rbtick,new GridBagConstraints(2,4,1,1,1,0,GridBagConstraints.EAST,
            GridBagConstraints.NONE,new Insets(0,0,0,0),1,1)) ;
        add(rbcol,new GridBagConstraints(3,4,1,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;

        add(rbday,new GridBagConstraints(2,5,1,1,1,0,GridBagConstraints.EAST,
            GridBagConstraints.NONE,new Insets(0,0,0,0),1,1)) ;
        add(rbdaysum,new GridBagConstraints(3,5,1,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;

        add(rbtoday,new GridBagConstraints(1,6,1,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;

        add(rbdays,new GridBagConstraints(1,7,1,1,1,0,GridBagConstraints.WEST,
            GridBagConstraints.NONE,new Insets(0,0,0,0),1,1)) ;
        add(ldays,new GridBagConstraints(1,7,1,1,1,0,GridBagConstraints.EAST,
            GridBagConstraints.NONE,new Insets(0,0,0,0),1,1)) ;
        add(tfdays,new GridBagConstraints(2,7,2,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;

        add(rbDate,new GridBagConstraints(1,8,1,1,1,0,GridBagConstraints.WEST,
            GridBagConstraints.NONE,new Insets(0,0,0,0),1,1)) ;
        add(lfrom,new GridBagConstraints(1,8,1,1,1,0,GridBagConstraints.EAST,
            GridBagConstraints.NONE,new Insets(0,0,0,0),1,1)) ;

        add(tfstart,new GridBagConstraints(2,8,1,1,1,0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),1,1)) ;
        add(tfend,new GridBagConstraints(3,8,1,1,1,0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),1,1)) ;

        add(rbcurrentMonth,new GridBagConstraints(1,10,1,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;
        add(rbotherMonth,new GridBagConstraints(1,11,1,1,1,0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;
        add(tfmonth,new GridBagConstraints(2,11,2,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;


        add(rbCollection,new GridBagConstraints(1,12,1,1,1,0,GridBagConstraints.CENTER,
               GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;
        add(tfcollStart,new GridBagConstraints(2,12,1,1,1,0,GridBagConstraints.CENTER,
               GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;
        add(tfcollEnd,new GridBagConstraints(3,12,1,1,1,0,GridBagConstraints.CENTER,
               GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;

        add(rbDeviceGroup,new GridBagConstraints(1,13,1,1,1,0,GridBagConstraints.WEST,
            GridBagConstraints.NONE,new Insets(0,0,0,0),1,1)) ;
        add(lcol,new GridBagConstraints(1,13,1,1,1,0,GridBagConstraints.EAST,
            GridBagConstraints.NONE,new Insets(0,0,0,0),1,1)) ;
        add(tfSeriStart,new GridBagConstraints(2,13,1,1,1,0,GridBagConstraints.CENTER,
               GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;
        add(tfSeriEnd,new GridBagConstraints(3,13,1,1,1,0,GridBagConstraints.CENTER,
               GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;

        add(jbplot,new GridBagConstraints(1,19,1,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;
        add(jbsave,new GridBagConstraints(2,19,1,1,1,0,GridBagConstraints.CENTER,
                   GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;
        add(jbdelete,new GridBagConstraints(3,19,1,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;
        add(slider,new GridBagConstraints(1,20,1,1,1,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),1,1)) ;

        jbplot.addActionListener(this) ;
        jbsave.addActionListener(this) ;
        jbdelete.addActionListener(this) ;
        jbplot.setActionCommand(PLOT) ;
        jbsave.setActionCommand(SAVE) ;
        jbdelete.setActionCommand(DELETE) ;
        // jbdelete is public, so it can be enabled from outside this class; actionPerformed
        // disables it again after each delete.
        jbdelete.setEnabled(false) ;
        // The slider stays disabled with range 0 to 10 until setSlider sets the real page count.
        slider.setMajorTickSpacing(1) ;
        slider.setMinorTickSpacing(1) ;
        slider.setPaintLabels(true) ;
        slider.setPaintTicks(true) ;
        slider.addChangeListener(this) ;
        slider.setEnabled(false) ;
        tfname.addActionListener(this)  ;
        cbtrail.addActionListener(this) ;
        devList.addListSelectionListener(this) ;
        rbraw.addActionListener(this) ;
        rbsub.addActionListener(this) ;
        rbdays.addActionListener(this) ;
        tfdays.addActionListener(this) ;
        rbDate.addActionListener(this) ;
        tfstart.addActionListener(this) ;
        tfend.addActionListener(this) ;
        rbcurrentMonth.addActionListener(this) ;
        rbotherMonth.addActionListener(this) ;
        tfmonth.addActionListener(this) ;
        rbtoday.addActionListener(this) ;
        rbCollection.addActionListener(this) ;
        rbtick.addActionListener(this) ;
        rbcol.addActionListener(this) ;
        rbday.addActionListener(this) ;
        rbdaysum.addActionListener(this) ;
        rbDeviceGroup.addActionListener(this) ;
        // These commands are matched by string in actionPerformed; several of them are also the
        // Properties keys that the matching value is stored under.
        tfname.setActionCommand(p0_tfname) ;
        cbtrail.setActionCommand(p1_cbtrail) ;
        // The combo's command is set on the line above so that this call, which changes the
        // selection and fires an action event, carries p1_cbtrail. Index 4 is trail 60, so
        // actionPerformed stores "4" under p1_cbtrail and swaps the list to the trail-60 devices
        // with B:CHGA selected. theParent is still null at this point, which the null check in
        // actionPerformed tolerates.
        cbtrail.setSelectedIndex(4) ;
        rbraw.setActionCommand(p4_rbraw) ;
        rbsub.setActionCommand(p5_rbsub) ;
        rbdays.setActionCommand(p14_rbdays) ;
        tfdays.setActionCommand(p15_tfdays) ;
        rbDate.setActionCommand(p6_rbdate) ;
        tfstart.setActionCommand(p7_tfstart) ;
        tfend.setActionCommand(p8_tfend) ;
        rbcurrentMonth.setActionCommand(p9_rbcurrentMonth) ;
        rbotherMonth.setActionCommand(p10_rbmonth) ;
        tfmonth.setActionCommand(p11_tfmonth) ;
        rbtoday.setActionCommand(p16_rbtoday) ;
        rbCollection.setActionCommand(p17_collection) ;
        rbDeviceGroup.setActionCommand(p22_serie) ;
        rbtick.setActionCommand(p23_tick) ;
        rbday.setActionCommand(p25_daily) ;
        rbdaysum.setActionCommand(p26_dailysumm) ;
        rbcol.setActionCommand(p24_collavg) ;
    }

    /**
     * Current plot configuration. Keys are the p* constants; values are widget texts, or RB* ids
     * as decimal strings under p12_rg1 for the data grouping and p13_rg2 for the time range.
     * loadProperties and setPlotProperties replace the object itself, so a caller holding the old
     * reference stops seeing updates.
     */
    Properties plotProperties = new Properties() ;
    String owner = null ;
    public JLabel lname = new JLabel("Plot Name   ",SwingConstants.RIGHT) ;
    public JTextField tfname = new JTextField("new plot") ;
    public JLabel ltrail = new JLabel("Trail   ",SwingConstants.RIGHT) ;

    /**
     * The choices are boxed Integers, so equals(60) in actionPerformed and trailCombo[i]+"" in
     * loadProperties compare against those boxed values.
     */
    public static Object[] trailCombo = {1,4,11,19,60,61,70,71,72} ;
    public JComboBox cbtrail = new JComboBox(trailCombo) ;
    //choose device type
    public JLabel ldevice = new JLabel("Select Device ",SwingConstants.RIGHT) ;
    public JList devList ;
    public JLabel lcollection = new JLabel("Collection   ",SwingConstants.RIGHT) ;
    JRadioButton rbraw = new JRadioButton("Original Data",true) ;
    JRadioButton rbsub = new JRadioButton("Intensity Sum") ;
    JRadioButton rbtick = new JRadioButton("Tick Average") ;
    JRadioButton rbcol = new JRadioButton("Downtime / Uptime") ;
    JRadioButton rbday = new JRadioButton("Daily Average") ;
    JRadioButton rbdaysum = new JRadioButton("Daily Sum") ;
    ButtonGroup bgdata = new ButtonGroup() ;
    ButtonGroup bgrange = new ButtonGroup() ;
    //choose date range
    public JRadioButton rbdays = new JRadioButton("Last Days") ;
    public JLabel ldays = new JLabel("How many days   ",SwingConstants.RIGHT) ;
    public JTextField tfdays = new JTextField("2") ;
    public JRadioButton rbDate = new JRadioButton("Date Range") ;
    public JTextField tfstart = new JTextField("2014-10-07 10:00:00") ;
    public JLabel lfrom = new JLabel("from:(yyyy-MM-dd HH:mm:dd)   ",SwingConstants.RIGHT);
    public JLabel lcol = new JLabel("collection:  ", SwingConstants.RIGHT) ;
    public JTextField tfend  = new JTextField("2014-10-09 10:00:00") ;

    public JRadioButton rbcurrentMonth = new JRadioButton("Current Month (No Original data or Tick Average data)") ;
    public JRadioButton rbotherMonth = new JRadioButton("Other Month(1-12) (No Original data or Tick Average data)") ;
    public JTextField tfmonth = new JTextField("1") ;
    public JRadioButton rbtoday = new JRadioButton("Today",true) ;
    public JRadioButton rbDeviceGroup = new JRadioButton("Devices Category") ;    
    public JRadioButton rbCollection = new JRadioButton( "Group by collection and tick. Input collection range:") ;
    public JTextField tfcollStart = new JTextField("10000") ;
    public JTextField tfcollEnd = new JTextField("10100") ;
    public JTextField tfSeriStart = new JTextField("20000") ;
    public JTextField tfSeriEnd = new JTextField("20200") ;
    public JSlider slider = new JSlider(0, 10, 0) ;
    //user can save his plot configurations to db
    public JButton jbplot = new JButton("Plot") ;
    public JButton jbsave = new JButton("Save") ;
    public JButton jbdelete = new JButton("Delete") ;

    /**
     * Action commands of the three buttons; every other command is one of the p* constants.
     */
    public static final String PLOT = "PLOT" ;
    public static final String SAVE = "SAVE"  ;

    public static final String DELETE = "DELETE" ;
    /**
     * The p* strings serve as action commands, as plotProperties keys, or both; p2, p12, p13 and
     * p18 to p21 are only keys, while p16, p17 and p22 to p26 are only commands.
     */
    public static final String p0_tfname = "tfname" ;
    public static final String p1_cbtrail = "cbtrail" ; // trailCombo
    public static final String p2_devList = "devList" ;
    public static final String p4_rbraw = "rbraw" ;
    public static final String p5_rbsub = "rbhourly" ;
    public static final String p6_rbdate = "rbdate" ;
    public static final String p7_tfstart = "tfstart" ;
    public static final String p8_tfend = "tfend" ;
    public static final String p9_rbcurrentMonth = "rbcurrentmonth" ;
    public static final String p10_rbmonth = "rbmonth" ;
    public static final String p11_tfmonth = "tfmonth" ;
    public static final String p12_rg1 = "groupdata" ;
    public static final String p13_rg2 = "grouprange" ;
    public static final String UNKNOW = "unknow" ;

    public static final String p14_rbdays = "rbdays" ;
    public static final String p15_tfdays = "tfdays" ;
    public static final String p16_rbtoday = "today" ;
    public static final String p17_collection = "collection" ;
    public static final String p18_collstart = "collectionstart" ;
    public static final String p19_collend = "collectionend" ;
    public static final String p20_seristart =  "seristart";
    public static final String p21_seriend = "seriend";

    public static final String p22_serie = "seridevs" ;
    public static final String p23_tick = "tick" ;
    public static final String p24_collavg = "collavg" ;
    public static final String p25_daily = "dailyavg" ;
    public static final String p26_dailysumm = "dailysum" ;


    /**
     * Handle for the direct database path of executeUpdate, set by the constructor that takes a
     * parent.
     */
    public static DbServer BCC ;

    //data group type id inputted by user
    public static final int RB1_RAW = 1 ;
    /**
     * Ids 1, 2 and 10 to 13 go under p12_rg1 as the data grouping; 3 to 9 go under p13_rg2 as the
     * time range. They are written and compared as decimal strings, for example "10" for tick
     * average.
     */
    public static final int RB2_INTS = 2 ;
    public static final int RB3_DAYS =3 ;
    public static final int RB4_DATE = 4  ;
    public static final int RB5_CURRENTMONTH =5 ;
    public static final int RB6_OTHERMONTH =6 ;
    public static final int RB7_TODAY = 7 ;
    public static final int RB8_COLLECTION = 8 ;
    public static final int RB9_SERI =9 ;
    public static final int RB10_TICKAVG = 10 ;
    public static final int RB11_DOWNTIME = 11 ;
    public static final int RB12_DAYAVG = 12 ;
    public static final int RB13_DAYSUM = 13 ;

    /**
     * Name of the last saved plot, taken by saveAction from plotProperties rather than from the
     * text field.
     */
    public String selectedTitle = null ;

    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")  ;

    //device id and device name pairs
    public static String[][] DEVICE_LIST = {
    	{"3679",                   "L:TO1IN"},  {"70806",                  "B:CHGA"},
    	{"70817",                  "B:CHGB"},   {"82678",                  "L:D7TOR"},
    	{"101928",                 "B:TOR800"}, {"131214",                 "I:TOR852"},
    	{"131217",                 "I:TOR103"}, {"131232",                 "I:TOR003"},
    	{"131235",                 "R:TOR003"}, {"142565",                 "S:SYDUMP"},
    	{"178212",                 "I:BEAM"},  {"178213",                 "R:BEAM"},
    	{"180154",                 "G:BSSB"},  {"180557",                 "G:BCYCLE"},
    	{"189168",                 "S:G2SEM"},  {"191362",                 "E:TOR101"},
    	{"191364",                 "E:TORTGT"},{"198925",                 "F:MIPP"},
    	{"198969",                 "F:MTEST"}, {"207333",                 "I:TOR806"},
    	{"259539",                 "R:TOR853"}, {"259554",                 "R:TOR103"},
    	{"259555",                 "R:TOR905"}, {"265624",                 "I:702RI"},
	};

    //devices offered for trail 60
    public static String[][] dev60 = {
        	{"3679",                   "L:TO1IN"},  {"70806",                  "B:CHGA"},
        	{"70817",                  "B:CHGB"},   {"82678",                  "L:D7TOR"},
        	{"101928",                 "B:TOR800"},
        	{"178212",                 "I:BEAM"},  {"178213",                 "R:BEAM"},
        	{"207333",                 "I:TOR806"},
        	{"259539",                 "R:TOR853"}, {"259554",                 "R:TOR103"},
        	{"259555",                 "R:TOR905"},
        	{"131232",                 "I:TOR003"},
        	{"131235",                 "R:TOR003"},
        	{"191362",                 "E:TOR101"},    
        	{"191364",                 "E:TORTGT"},
        	{"180154",                 "G:BSSB"}, 
    	};
    /**
     * Name-to-id map; init turns its sorted key set into keyv, the full device list.
     */
    public static TreeMap<String, String> devMap = new TreeMap<String, String>() ;

    /**
     * keyv and key60v are the two models devList switches between; saved device names are matched
     * against whichever one is current.
     */
    Vector<String> keyv ;
    Vector<String> key60v ;

    //doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(String value){
        // For example it's becomes it''s. A null stays null and would then be concatenated into
        // the SQL as the text null.
        return value == null ? null : value.replace("'", "''") ;
    }

    //stores the current plot properties for this owner in the database
    public void saveAction(){
        // Reads the name and settings from plotProperties, so checkInput must run first, as the
        // SAVE branch of actionPerformed does. Any failure, including the RuntimeException that
        // executeUpdate throws, is printed and the success dialog is skipped.
        try {
            pt("saveAction()") ;
            if ( owner == null ){
                owner = System.getProperty("user.name") ;
                if ( (owner == null ) || (owner == "") )
                    owner = UNKNOW ;
            }
            String pname = plotProperties.getProperty(p0_tfname) ;
            this.selectedTitle = pname ;
            ByteArrayOutputStream ls = new ByteArrayOutputStream() ;
            // Properties.store writes a #plotEditor comment line, a timestamp comment line and
            // escaped key=value lines; that whole text, in the format Properties.load reads,
            // becomes the properties column.
            plotProperties.store(ls,"plotEditor") ;
            String ss = ls.toString() ;
            pt("ss.lang=" + ss.length()+" ss = "+ss) ;
            // One row per owner and plot name: if a row exists it is updated in place with time
            // reset to the column default, otherwise a new row is inserted. A null result set
            // counts as no row.
            String query = "select owner from bsscplots where owner = '"+escapeSql(owner)+"' and plotname = '"+escapeSql(pname)+"'" ;
            ResultSet rs = theParent.executeQuery(query) ;
            String stmt ;
                if ( (rs != null) && rs.next() )
                    stmt = "update bsscplots set properties = '"+escapeSql(ss)+"', time=default "+" where owner='"+escapeSql(owner)+"' and plotname = '"+escapeSql(pname)+"'";
                else
                    stmt= "insert into bsscplots (owner,plotname, properties,time) values " +
                            "('"+escapeSql(owner)+"','"+escapeSql(pname)+"','"+escapeSql(ss)+"', default) " ;

            executeUpdate(stmt) ;
            JOptionPane.showMessageDialog(theParent,"Save Successfully!") ;
        }catch(Exception e){
            e.printStackTrace() ;
        }
    }

    /**
     * Deletes the row for this owner and the name currently typed in tfname, not the name held in
     * plotProperties. The confirmation is shown whenever executeUpdate returns without an
     * exception; errors are printed instead.
     */
    public void deleteAction(){
        pt("deleteAction begin") ;
        try{
            if ( owner == null ){
                owner = System.getProperty("user.name") ;
                if ( (owner == null ) || (owner == "") )
                    owner = UNKNOW ;
            }
            String pname = tfname.getText() ;
            String stmt = "delete from bsscplots where owner='"+escapeSql(owner)+"' and plotname='"+escapeSql(pname)+"'" ;
            pt("delete sql = "+stmt) ;
            executeUpdate(stmt) ;
            JOptionPane.showMessageDialog(theParent,"Delete successfullly plot <<"+pname+">> for "+owner) ;
        }catch(Exception e){
            e.printStackTrace() ;
        }
    }

    /**
     * Switches the list to the trail-60 devices in dev60 order and selects index 1, B:CHGA; the
     * new selection fires valueChanged, so selectDevices follows the switch.
     */
    private void load60Dev(){
            devList.setListData(key60v) ;
            devList.validate() ;
            devList.setSelectedIndex(1) ;
    }

    /**
     * Restores the full sorted list and selects index 1, B:CHGB, again refreshing selectDevices
     * through valueChanged.
     */
    private void reloadDev(){
        devList.setListData(keyv) ;
        devList.validate() ;
        devList.setSelectedIndex(1) ;
    }

    /**
     * Debug print, active while the static classBugs is true, which is its initial value.
     */
    public static void pt(String msg){
        if ( classBugs)
            System.out.println(msg) ;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the action command. Every command except SAVE and DELETE, PLOT and the
        // combo included, first asks the parent to disable the page slider; the null check covers
        // the combo event fired during init, before theParent is set.
        String acom = e.getActionCommand() ;
        pt("action com = "+acom) ;
        if ( !(acom.equals(DELETE)||acom.equals(SAVE)) ){
            if ( theParent != null )
                theParent.disableSlider() ;
        }

        // PLOT rebuilds plotProperties from the whole form, shows progress, then queues doPlot
        // with invokeLater so the status and progress changes are handled before the plot work
        // runs on the event thread.
        if ( acom.equals(PLOT) ){
            this.checkInput() ;
            theParent.progress(true) ;
            theParent.setStatusText("Waiting for return data ......");
            EventQueue.invokeLater(new Runnable(){
                    public void run(){
                        theParent.doPlot(plotProperties) ;
                    }
                }
            );
        }
        else if ( acom.equals(DELETE) ){
            // Delete goes by the text field name, disables its own button again and returns the
            // tab pane to index 0.
            deleteAction() ;
            this.jbdelete.setEnabled(false) ;
            theParent.tabs.setSelectedIndex(0) ;
        }
        else if(acom.equals(SAVE))  {
            // checkInput fills in the name and settings that saveAction reads.
            this.checkInput() ;
            saveAction() ;
        }
        else if(acom.equals(p0_tfname))
            plotProperties.setProperty(p0_tfname,tfname.getText()) ;
        else if ( acom.equals(p10_rbmonth))
            plotProperties.setProperty(p13_rg2,""+RB6_OTHERMONTH) ;
        else if ( acom.equals(p11_tfmonth))
            plotProperties.setProperty(p11_tfmonth,tfmonth.getText()) ;
        else if (acom.equals(p14_rbdays))
            plotProperties.setProperty(p13_rg2,""+RB3_DAYS) ;
        else if ( acom.equals(p15_tfdays))
            plotProperties.setProperty(p15_tfdays,tfdays.getText()) ;
        else if (acom.equals(p1_cbtrail)){
            // Stores the combo index here, for example "4" for trail 60, whereas checkInput later
            // stores the item itself, "60". Trail 60 swaps in the short device list, any other
            // value the full one.
            plotProperties.setProperty(p1_cbtrail, cbtrail.getSelectedIndex() + "") ;
            if ( cbtrail.getSelectedItem().equals(60) )
                load60Dev() ;
            else
                reloadDev() ;
        }
        else if ( acom.equals(p17_collection) ){
            if ( rbsub.isSelected() || rbday.isSelected() ){
                rbCollection.setSelected(true) ;
            }
            // Records range id 8; the collection bounds are read from their fields only in
            // checkInput.
            plotProperties.setProperty(p13_rg2,""+RB8_COLLECTION) ;
        } else if ( acom.equals(p4_rbraw) )
            plotProperties.setProperty(p12_rg1,""+RB1_RAW) ;
        else if ( acom.equals(p5_rbsub)  )
            plotProperties.setProperty(p12_rg1,""+RB2_INTS) ;
        else if ( acom.equals(p6_rbdate) )
            plotProperties.setProperty(p13_rg2,""+RB4_DATE) ;
        else if ( acom.equals(p7_tfstart))
            plotProperties.setProperty(p7_tfstart,tfstart.getText()) ;
        else if ( acom.equals(p8_tfend))
            plotProperties.setProperty(p8_tfend,tfend.getText()) ;
        else if(  acom.equals(p9_rbcurrentMonth) )
            plotProperties.setProperty(p13_rg2,""+RB5_CURRENTMONTH) ;
        else if(acom.equals(p22_serie) )
            plotProperties.setProperty(p13_rg2,""+RB9_SERI) ;
        else if ( acom.equals(p23_tick)  )
            plotProperties.setProperty(p12_rg1,""+RB10_TICKAVG) ;
        else if ( acom.equals(p24_collavg))
            plotProperties.setProperty(p12_rg1,""+RB11_DOWNTIME) ;
        else if ( acom.equals(p25_daily) )
            plotProperties.setProperty(p12_rg1,""+RB12_DAYAVG) ;
        else if ( acom.equals(p26_dailysumm) )
            plotProperties.setProperty(p12_rg1,""+RB13_DAYSUM) ;

        // p16_rbtoday has no branch above, so Today reaches plotProperties only through
        // checkInput; tick average, downtime, daily average and daily sum reach p12_rg1 only
        // through these events or loadProperties, since checkInput sets it just for raw and sum.
        pt("actionPerformed property="+plotProperties.toString()) ;
    }

    //set properties by string arraylist titles,devices, date range etc
    public void checkInput(){
        // Rebuilds plotProperties from the form. When both dates parse and the start is later than
        // the end, the two texts are swapped, so the stored start is the earlier one.
        String tstart = tfstart.getText() ;
        String tend = tfend.getText() ;
        try{
            java.util.Date start = sdf.parse(tstart) ;
            java.util.Date end = sdf.parse(tend) ;
            if ( start.after(end) ){
                String stmp = tstart ;
                tstart = tend;
                tend = stmp ;
            }
        }catch(Exception e){
            // After a parse error the user is warned, but both texts are still stored unchanged
            // and the caller goes on to plot or save.
            JOptionPane.showMessageDialog(theParent,"Formate error: the date format is yyyy-MM-dd HH:mm:ss") ;
            e.printStackTrace() ;
        }
        plotProperties.setProperty(p0_tfname,tfname.getText()) ;
        // Stores the trail value itself, for example "60", replacing any index stored earlier by
        // the combo event.
        plotProperties.setProperty(p1_cbtrail, cbtrail.getSelectedItem() + "") ;
        String sstr = "" ;
        // selectDevices is normally kept current by valueChanged; the list is read here only if it
        // was never filled or is empty. Names are joined with a trailing space, for example
        // "B:CHGA I:BEAM ", and an empty selection stores an empty string.
        if ( selectDevices == null || selectDevices.isEmpty() )
            getSelectedDevices() ;
        if ( selectDevices != null && !selectDevices.isEmpty() ) {
            for ( String s : selectDevices ) {
                sstr += s + " " ;
            }
        }
        plotProperties.setProperty(p2_devList, sstr) ;

        // Each range check below writes p13_rg2 only if its button is selected, and the button
        // group allows at most one, so the order of checks does not matter.
        if ( rbraw.isSelected() )
            plotProperties.setProperty(p12_rg1, ""+RB1_RAW) ;
        if ( rbsub.isSelected() )
            plotProperties.setProperty(p12_rg1, ""+RB2_INTS) ;
        if ( rbDate.isSelected() )
            plotProperties.setProperty(p13_rg2, ""+RB4_DATE) ;
        // Start and end are stored whichever range is chosen.
        plotProperties.setProperty(p7_tfstart, tstart) ;
        plotProperties.setProperty(p8_tfend, tend) ;
        if ( rbcurrentMonth.isSelected() )
            plotProperties.setProperty(p13_rg2,""+RB5_CURRENTMONTH) ;
        if ( rbotherMonth.isSelected() ) {
            plotProperties.setProperty(p13_rg2,""+RB6_OTHERMONTH) ;
            plotProperties.setProperty(p11_tfmonth,tfmonth.getText()) ;
        }
        if ( rbDeviceGroup.isSelected() ) {
            plotProperties.setProperty(p13_rg2,""+RB9_SERI) ;
            plotProperties.setProperty(p20_seristart,tfSeriStart.getText());
            plotProperties.setProperty(p21_seriend, tfSeriEnd.getText());
        }
        if ( rbdays.isSelected() ){
            plotProperties.setProperty(p13_rg2,""+RB3_DAYS) ;
            plotProperties.setProperty(p15_tfdays,tfdays.getText()) ;
        }
        if ( rbtoday.isSelected() )
            plotProperties.setProperty(p13_rg2,""+RB7_TODAY);
        // The collection and category bounds are stored as typed, with no number check.
        if (rbCollection.isSelected()) {
            plotProperties.setProperty(p13_rg2, "" + RB8_COLLECTION);
            plotProperties.setProperty(p18_collstart,tfcollStart.getText());
            plotProperties.setProperty(p19_collend,tfcollEnd.getText());
        }
    }

    /**
     * Returns the live object itself, so later events and checkInput keep changing what the caller
     * holds.
     */
    public Properties getPlotProperties() {
        return plotProperties;
    }
    /**
     * Swaps the object without touching the widgets; loadProperties also updates the form.
     */
    public void setPlotProperties(Properties plotProperties){
        this.plotProperties = plotProperties ;
    }
    /**
     * Adopts pp as the live properties and pushes its values into the widgets. Changing the combo
     * and clicking data buttons fire actionPerformed, which writes back into pp and asks the
     * parent to disable the slider. Range buttons are only setSelected, which fires no action
     * event.
     */
    public void loadProperties(Properties pp){
        plotProperties = pp ;
        pt("loadProperties pp = "+pp.toString()) ;
        Object o = null ;
        // A missing name clears the field instead of keeping the old text.
        if ( plotProperties.containsKey( p0_tfname) ){
            o = plotProperties.get(p0_tfname) ;
            tfname.setText((String)o) ;
        }
        else
            tfname.setText("") ;
        if ( plotProperties.containsKey(p1_cbtrail) ){
            String s = plotProperties.getProperty(p1_cbtrail) ;
            pt("cbtrail set selected item = "+s) ;
            // Matches the stored text against each choice's text, so "60" selects index 4; a
            // changed selection fires the combo event, which swaps the device list model.
            for (int i =0 ;i < this.trailCombo.length; i++){
                if ( s.equals(trailCombo[i]+"") ){
                    cbtrail.setSelectedIndex(i);
                }
            }
        }

        if ( plotProperties.containsKey( p2_devList) ){
        }
        if ( plotProperties.containsKey( p12_rg1) ){
            String index = plotProperties.getProperty( p12_rg1) ;
            pt("\r\n\r\n groudata = "+index) ;
            // doClick after setSelected runs the button's action handler, which stores the same id
            // back under p12_rg1. An unknown id leaves the current button on.
            if ( index.equals(RB1_RAW+"") ) {
                rbraw.setSelected(true) ;
                rbraw.doClick() ;
            }
            else if ( index.equals(RB2_INTS+"") ) {
                rbsub.setSelected(true) ;
                rbsub.doClick() ;
            } 
            else if ( index.equals(RB10_TICKAVG+"") ){//rbtick
                rbtick.setSelected(true) ;
                rbtick.doClick() ;
                pt("set tick rb selected ") ;
            } else if (  index.equals(RB11_DOWNTIME+"") ){
                rbcol.setSelected(true) ;
                rbcol.doClick() ;
            } else if ( index.equals(RB12_DAYAVG+"") ){
                rbday.setSelected(true) ;
                rbday.doClick() ;
            } else if ( index.equals(RB13_DAYSUM+"")){
                rbdaysum.setSelected(true) ;
                rbdaysum.doClick() ;
            }
        }
        if ( plotProperties.containsKey(p7_tfstart) )
            tfstart.setText(plotProperties.getProperty(p7_tfstart) ) ;
        if ( plotProperties.containsKey(p8_tfend) )
            tfend.setText(plotProperties.getProperty(p8_tfend)) ;
        // Range buttons only change selection state here; checkInput reads them again before the
        // next plot or save. An unknown id keeps the current choice.
        if ( plotProperties.containsKey(p13_rg2)){
            String s = plotProperties.getProperty(p13_rg2) ;
            if ( s.equals(RB3_DAYS+"") )
                rbdays.setSelected(true) ;
            else if ( s.equals(RB4_DATE+"") )
                rbDate.setSelected(true) ;
            else if (  s.equals(RB7_TODAY+"") )
                rbtoday.setSelected(true) ;
            else if ( s.equals(RB8_COLLECTION+"") )
                rbCollection.setSelected(true) ;
            else if ( s.equals(RB9_SERI+"") ) {
                rbDeviceGroup.setSelected(true) ;
            }
            else if ( s.equals(RB5_CURRENTMONTH+"") )
                rbcurrentMonth.setSelected(true) ;
            else if ( s.equals(RB6_OTHERMONTH+"") )
                rbotherMonth.setSelected(true) ;
        }
        if ( plotProperties.containsKey(p11_tfmonth) ) {
            String s = plotProperties.getProperty(p11_tfmonth) ;
            tfmonth.setText(s) ;
        }
        if ( plotProperties.containsKey(p15_tfdays) ){
            String s = plotProperties.getProperty(p15_tfdays) ;
            tfdays.setText(s) ;
        }

        if ( plotProperties.containsKey(p18_collstart) )
            tfcollStart.setText(plotProperties.getProperty(p18_collstart) ) ;
        if ( plotProperties.containsKey( p19_collend ) )
            tfcollEnd.setText(plotProperties.getProperty(p19_collend)) ;

        if ( this.plotProperties.containsKey(p20_seristart) )
            tfSeriStart.setText(plotProperties.getProperty(p20_seristart)) ;
        if ( this.plotProperties.containsKey(p21_seriend) )
            tfSeriEnd.setText(plotProperties.getProperty(p21_seriend)) ;

        // Runs last, after the trail change above has swapped the list model, so names are looked
        // up in the model matching the saved trail.
        if ( this.plotProperties.containsKey( p2_devList) ){
            String s = plotProperties.getProperty(p2_devList) ;
            // space separated device names, selected by their position in the current device list
            StringTokenizer st = new StringTokenizer(s)  ;
           // One slot per saved name; a name missing from the current model stays -1, and if the
           // model held a name twice the last index would win. For example "B:CHGA I:BEAM "
           // against the trail-60 list gives {1, 5}.
           int[] indices = new int[st.countTokens()] ;
           int index = 0 ;
           javax.swing.ListModel model = devList.getModel() ;
           while ( st.hasMoreElements() ){
               String dd = (String)st.nextElement() ;
               int sindex = 0 ;
               indices[index] = -1 ;
                while ( sindex < model.getSize() ){
                    String atom =(String)model.getElementAt(sindex);
                    if ( dd.equals(atom) ){
                        indices[index] = sindex ;
                    }
                    sindex ++ ;
                }
               index++ ;
           }
           // The new selection fires valueChanged, which refreshes selectDevices from the restored
           // names.
           devList.setSelectedIndices(indices) ;
        }
    }

    /**
     * Static switch for pt; while true every trace message is printed.
     */
    public static boolean classBugs = true ;

    @Override
    public void valueChanged(ListSelectionEvent le) {
        pt("devList value changed") ;
        if ( !le.getValueIsAdjusting() ){
            getSelectedDevices() ;
        }
    }

    /**
     * Cached selection, null until the first settled selection event or the first checkInput.
     */
    private List<String> selectDevices = null ;

    private int numDevices = 0 ;
    private void getSelectedDevices() {
        // getSelectedValues returns names in list order, so the saved string follows list order
        // rather than click order. Each call builds a fresh Vector.
        Object[] sobjs = devList.getSelectedValues();
        numDevices = sobjs.length ;
        pt("selectdevice.size = "+numDevices) ;
        selectDevices = new Vector<String>() ;
        for ( Object o : sobjs ){
            pt("select "+o) ;
            selectDevices.add((String)o) ;
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
       //slider
          if ( !slider.getValueIsAdjusting() ){
                 // The value is the page index handed to setOffset before doPlot is queued; the
                 // current plotProperties are reused without checkInput, so the form is not
                 // re-read for a page change.
                 int value = slider.getValue() ;
                 pt("\r\n\r\n slider changed = "+value);
                 theParent.setOffset(value) ;
                 theParent.progress(true);
                 theParent.setStatusText("Waiting for loading Page "+value+" data ......") ;
                 EventQueue.invokeLater(new Runnable(){
                         public void run() {
                             theParent.
                                     doPlot(plotProperties);
                         }});
                 }
         }

    /**
     * Enables paging over pages 0 to pageCount. Major tick spacing is a tenth of the count, at
     * least 1: 35 pages gives 3, while 7 gives 0, raised to 1. Value changes made here fire
     * stateChanged like a user move whenever the value actually changes.
     */
    public void setSlider(int pageCount){
         this.slider.setEnabled(true) ;
         slider.setMaximum(pageCount) ;
         slider.setMajorTickSpacing(pageCount/10 < 1? 1 : pageCount/10) ;
         slider.setValue(0) ;
         slider.setPaintLabels(true) ;
         slider.setPaintTicks(true) ;
    }

    /**
     * Returns to page 0 and blocks further moves until setSlider enables the slider again.
     */
    public void disableSlider() {
        slider.setValue(0) ;
        slider.setEnabled(false) ;
    }

    /**
     * Servlet address, built from BsscPlotEditor.DBURL on the first servlet call and reused by
     * every later one.
     */
    static URL url ;
    /**
     * Runs one SQL statement either by posting it to the servlet or through BCC as user bccusr,
     * chosen on each call by BsscPlotEditor.useServlet. Any failure is printed and rethrown as a
     * RuntimeException, which saveAction and deleteAction catch.
     */
    public static void executeUpdate(String sql){
        try{
            if ( BsscPlotEditor.useServlet ){
                if ( url == null )
                    url = new URL(BsscPlotEditor.DBURL) ;
                // Form body result=11&query=<sql>, each part URL-encoded as ISO-8859-1; a space in
                // the SQL, for example, is sent as +.
                String data = URLEncoder.encode("result", "ISO-8859-1") + "="
                                + URLEncoder.encode("11", "ISO-8859-1");
                data += "&" + URLEncoder.encode("query", "ISO-8859-1") + "=" + URLEncoder.encode(sql, "ISO-8859-1") ;
                URLConnection urlc = url.openConnection() ;
                urlc.setDoInput(true) ;
                urlc.setDoOutput(true)   ;
                urlc.setUseCaches(false) ;
                urlc.setRequestProperty("Content-type", "application/x-www-form-urlencoded") ;

         // Send the data
                DataOutputStream wr = new DataOutputStream(urlc.getOutputStream()) ;
                // writeBytes keeps only the low byte of each char; the body is URL-encoded ASCII,
                // so no character is cut.
                wr.writeBytes(data) ;
                wr.flush() ;
                wr.close() ;
                pt("update useServlet="+BsscPlotEditor.useServlet) ;
                pt("config servlet url="+url.toString()) ;
                // Get response data  from the servlet
                ObjectInputStream in = new ObjectInputStream(urlc.getInputStream()) ;
                // The reply has to be a Java serialization stream: ObjectInputStream reads its
                // header when constructed, then a single int is read, and that value is only
                // logged.
                Integer qe = (Integer)in.readInt() ;
                in.close() ;
                pt("\r\n\r\n return = "+qe);
            } else {
                BCC.executeUpdate("bccusr",sql) ;
                pt("direct update ="+BsscPlotEditor.useServlet);
            }
        }catch(Exception e){e.printStackTrace() ; throw new RuntimeException(e) ;}
    }

}
