/*
 * Builds a fixed-size Swing window where the user picks a stop time and a duration, may edit the
 * start time, and then launches a calculation over that interval. The two date fields, the seven
 * duration radio buttons and the End Time Now button all write into the shared stopTime and
 * startTime fields. The chosen duration is remembered as the one set bit among ONE_HOUR_PUSHED
 * through ONE_WEEK_PUSHED in the static controlFlags BitSet, so that a later stop-time change can
 * derive the start time again. Property-change events from the date fields and action events from
 * the buttons keep the fields and the displayed values in step. The Calculate button hands the
 * current interval, the message document and the color styles to a new
 * PbarPerformanceCalculatorCalcAndDisplay and starts it.
 */
package gov.velvetro.controls.applications.pbarperformancecalculator;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.helpers.DaeSupport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

//=====================================================================
  public final class PbarPerformanceCalculator extends JControlsFrame
     implements PropertyChangeListener,
                MouseListener,
                ActionListener
//=====================================================================
{
//=====================================================================//
// Class variables.
//=====================================================================
public static ControlsWidget statusbar;
public static ControlsWidget menubar;
/**
 * Holds the frame that main builds.
 */
private static PbarPerformanceCalculator pbarPerformanceCalculator = null;
/**
 * Debug switch: while it is false, every println guarded by it is skipped.
 */
private boolean classBugs = false;
/**
 * Static and public, so it is shared by every instance and readable from other classes.
 * initProgram replaces it with a fresh set each time a frame is built. Bits are indexed by
 * PbarPerformanceCalculatorConstants, and the handlers keep at most one duration bit set.
 */
public static BitSet controlFlags = null;
//
//=====================================================================//
// Panel text font color and configuration variables.
//=====================================================================
private SimpleDateFormat T1Format = null;
/**
 * T1Field shows and edits the stop time and T2Field the start time, both in the MM/dd/yyyy
 * HH:mm:ss pattern. Red text marks the starting value, and blue marks a value set by a handler.
 */
private JFormattedTextField T1Field = null;
private SimpleDateFormat T2Format = null;
private JFormattedTextField T2Field = null;
/**
 * The interval defaults to the week ending at construction time: 604800000 ms = 7 × 24 × 3600 ×
 * 1000. The handlers replace both dates with new Date objects and never modify them in place.
 */
private Date stopTime = new Date();
private Date startTime =
	new Date(stopTime.getTime() - 604800000);  // Set to one week.
private JLayeredPane layeredPane = null;
private JRadioButton one_hour;
private JRadioButton four_hour;
private JRadioButton eight_hour;
private JRadioButton twelve_hour;
private JRadioButton one_day;
private JRadioButton three_day;
private JRadioButton one_week;
private ButtonGroup duration;
/**
 * Null until setPanels takes it from the text pane's document. The Calculate handler passes it on,
 * so setPanels must run before any calculation starts.
 */
public AbstractDocument messageDoc;
private JTextPane textPane = new JTextPane();
private JScrollPane scrollPane = null; 
private JPanel textPanel = null;
/**
 * Text styles indexed 0 to 4 as red, blue, green, yellow and black, matching the RED through BLACK
 * constants. setPanels fills them in.
 */
public SimpleAttributeSet [] color = new SimpleAttributeSet[5];
//
//=====================================================================//
// The calculation thread, started by the Calculate button.
//=====================================================================
private PbarPerformanceCalculatorCalcAndDisplay pbarPerformanceCalculatorCalcAndDisplay = null;
//=====================================================================//

//=====================================================================
  public PbarPerformanceCalculator()
//=====================================================================
{
//
//=====================================================================//
// Initialize the program when the object is instantiated.
//=====================================================================
if( classBugs )
	System.out.println( "PbarPerformanceCalculator constructor " +
			    "called " + new Date() );
//
//=====================================================================//
// Call the normal initializer
//=====================================================================
initProgram();
}    // End of constructor

//=====================================================================
  public static void main( String[] args )
//=====================================================================
{
// The framework is initialised and its DaeSupport connected before the frame is built. An
// exception from connect is caught and discarded, so the frame is still built when connect fails.
ApplicationManager.init(args);
DaeSupport s = ApplicationManager.getDaeSupport();
try { s.connect(); }
catch( Exception e ) {e.toString();}
pbarPerformanceCalculator = new PbarPerformanceCalculator();
}

//
//=====================================================================//
// List of initialization methods 
//=====================================================================
//
    public void initProgram()
//
// This method is the first one that runs when the
// PbarPerformanceCalculator object is instantiated. We establish the GUI
// and its action elements. All the inner classes are instantiated here 
// too. 
{
// A new set sized for 31 bits starts with every bit clear. The calls below leave only
// ONE_WEEK_PUSHED set, which matches the one_week button that setPanels creates selected and the
// one-week default startTime. THREE_DAY_PUSHED needs no call because new bits are already clear.
controlFlags = new BitSet(31);
controlFlags.set(PbarPerformanceCalculatorConstants.ONE_HOUR_PUSHED,false);
controlFlags.set(PbarPerformanceCalculatorConstants.FOUR_HOUR_PUSHED,false);
controlFlags.set(PbarPerformanceCalculatorConstants.EIGHT_HOUR_PUSHED,false);
controlFlags.set(PbarPerformanceCalculatorConstants.TWELVE_HOUR_PUSHED,false);
controlFlags.set(PbarPerformanceCalculatorConstants.ONE_DAY_PUSHED,false);
controlFlags.set(PbarPerformanceCalculatorConstants.ONE_WEEK_PUSHED,true);
if( classBugs )
	System.out.println( "initProgram() method called " + 
			    new Date() );
// The status bar widget is enabled and shown before setPanels builds the rest of the window.
menubar = getWidget( "MenuBar" );
statusbar = getWidget( "Status" );  
statusbar.setEnabled(true);
statusbar.setVisible(true);      
setPanels();
}   	// End of initProgram method	

//=====================================================================//
   private void setPanels()
//=====================================================================
   {
   // Every child is placed by setBounds on layer 1, because a JLayeredPane has no layout manager.
   // Moving a control means editing its bounds, and the 520×500 preferred size must still contain
   // all of them.
   layeredPane = new JLayeredPane();
   layeredPane.setPreferredSize( new Dimension(520,500) );
   layeredPane.setBorder( BorderFactory.createTitledBorder( "Welcome to the PPC" ) );
   layeredPane.addMouseListener( this );  
   JLabel title1 = new JLabel("The Pbar Performance Calculator will calculate stacking and");
   title1.setBounds(80, 10, 400, 50);
   layeredPane.add(title1,new Integer(1));
   JLabel title2 = new JLabel("Recycler shot statistics for a user defined period of time.");
   title2.setBounds(90, 30, 400, 50);
   layeredPane.add(title2,new Integer(1));
   JLabel title3 = new JLabel("Follow the steps below.");
   title3.setBounds(180, 50, 200, 50);
   layeredPane.add(title3,new Integer(1));
   //time entry stuff
   JLabel title4 = new JLabel("Step 1.");
   title4.setBounds(10, 80, 100, 50);
   layeredPane.add(title4,new Integer(1));
   JLabel title5 = new JLabel(" Enter the stop date and time here ");
   title5.setBounds(50, 100, 200, 50);
   layeredPane.add(title5,new Integer(1));
   T1Format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
   T1Field = new JFormattedTextField(T1Format);
   T1Field.setValue(stopTime);
   T1Field.setColumns(20);
   T1Field.setEditable(true);
   T1Field.setForeground(Color.red);
   // Listening only to the value property sends committed edits, and each setValue call, to
   // propertyChange.
   T1Field.addPropertyChangeListener("value",this);
   T1Field.setBounds(250, 110, 125, 30);
   layeredPane.add( T1Field, new Integer(1) );
   //button for current time
   JButton endTimeNowButton = new JButton(" Make End Time Now ");
   endTimeNowButton.setBorder(BorderFactory.createLineBorder(Color.black));
   endTimeNowButton.setBounds(380, 110, 130, 30);
   layeredPane.add(endTimeNowButton, new Integer(1));
   // Sets the stop time to now and derives the start time from whichever duration bit is set.
   // Because at most one bit is set, at most one assignment runs; with no bit set, the old start
   // time stays. For example, with FOUR_HOUR_PUSHED set and the time now 12:00:00, the start
   // becomes 08:00:00 (14400000 ms = 4 h). Setting T1Field also fires propertyChange, which
   // derives the same start time again. Exceptions are swallowed.
   endTimeNowButton.addActionListener( 
		new ActionListener() 
		{
		public void actionPerformed( ActionEvent e ) 
		{
		try 
			{
			//reset stop and start times
			stopTime= new Date();
			if( controlFlags.get(PbarPerformanceCalculatorConstants.ONE_HOUR_PUSHED) )
			startTime = new Date(stopTime.getTime() - 3600000);
			if( controlFlags.get(PbarPerformanceCalculatorConstants.FOUR_HOUR_PUSHED) )
			startTime = new Date(stopTime.getTime() - 14400000);
			if( controlFlags.get(PbarPerformanceCalculatorConstants.EIGHT_HOUR_PUSHED) )
			startTime = new Date(stopTime.getTime() - 28800000);
			if( controlFlags.get(PbarPerformanceCalculatorConstants.TWELVE_HOUR_PUSHED) )
			startTime = new Date(stopTime.getTime() - 43200000);
			if( controlFlags.get(PbarPerformanceCalculatorConstants.ONE_DAY_PUSHED) )
			startTime = new Date(stopTime.getTime() - 86400000);
			if( controlFlags.get(PbarPerformanceCalculatorConstants.THREE_DAY_PUSHED) )
			startTime = new Date(stopTime.getTime() - 259200000);
			if( controlFlags.get(PbarPerformanceCalculatorConstants.ONE_WEEK_PUSHED) )
			startTime = new Date(stopTime.getTime() - 604800000);
			T1Field.setValue(stopTime);
			T1Field.setForeground(Color.blue);
			T2Field.setValue(startTime);
			T2Field.setForeground(Color.blue);
			}
		catch( Exception ex )
			{}
		}
		}  
		);
   //start time advisory
   JLabel title6 = new JLabel("The start time will be set automatically");
   title6.setBounds(140, 140, 400, 50);
   layeredPane.add(title6,new Integer(1));
   JLabel title7 = new JLabel("determined by the duration selected.");
   title7.setBounds(145, 160, 400, 50);
   layeredPane.add(title7,new Integer(1));
   //items for duration selection
   JLabel title8 = new JLabel("Step 2.");
   title8.setBounds(10, 190, 100, 50);
   layeredPane.add(title8,new Integer(1));
   JLabel title9 = new JLabel(" Select duration here ");
   title9.setBounds(50, 210, 200, 50);
   layeredPane.add(title9,new Integer(1));
   // Every radio button reports to this frame's actionPerformed. Only one_week starts selected,
   // which matches the initial ONE_WEEK_PUSHED bit.
   one_hour = new JRadioButton(" 1 hr ",false);
   one_hour.addActionListener(this);
   four_hour = new JRadioButton(" 4 hrs ",false);
   four_hour.addActionListener(this);
   eight_hour = new JRadioButton(" 8 hrs ",false);
   eight_hour.addActionListener(this);
   twelve_hour = new JRadioButton(" 12 hrs ",false);
   twelve_hour.addActionListener(this);
   one_day = new JRadioButton(" 1 day ",false);
   one_day.addActionListener(this);
   three_day = new JRadioButton(" 3 days ",false);
   three_day.addActionListener(this);
   one_week = new JRadioButton(" 1 week ",true);
   one_week.addActionListener(this);
   // Group the radio buttons.
   duration = new ButtonGroup();
   // The ButtonGroup keeps a single button selected on screen. The matching single-bit rule in
   // controlFlags is kept by actionPerformed, not by the group.
   duration.add(one_hour);
   duration.add(four_hour);
   duration.add(eight_hour);
   duration.add(twelve_hour);
   duration.add(one_day);
   duration.add(three_day);
   duration.add(one_week);
   // Put the radio buttons in a row in a panel.
   JPanel durationPanel = new JPanel();
   // The JPanel's default FlowLayout lines the buttons up in a row inside the 500×30 bounds given
   // to the panel.
   durationPanel.add(one_hour);
   durationPanel.add(four_hour);
   durationPanel.add(eight_hour);
   durationPanel.add(twelve_hour);
   durationPanel.add(one_day);
   durationPanel.add(three_day);
   durationPanel.add(one_week);
   durationPanel.setBounds(10,250,500,30);
   layeredPane.add(durationPanel, new Integer(1));
   //intermediate start time creation
   JLabel title10 = new JLabel("Step 3.");
   title10.setBounds(10, 290, 100, 50);
   layeredPane.add(title10,new Integer(1));
   JLabel title11 = new JLabel(" Change the start time here ");
   title11.setBounds(50, 310, 200, 50);
   layeredPane.add(title11,new Integer(1));
   T2Format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
   T2Field = new JFormattedTextField(T2Format);
   T2Field.setValue(startTime);
   T2Field.setColumns(20);
   T2Field.setEditable(true);
   T2Field.setForeground(Color.red);
   // Edits here reach propertyChange, which sets only startTime. A hand-entered start therefore
   // lasts until the next stop-time change or duration click.
   T2Field.addPropertyChangeListener("value",this);
   T2Field.setBounds(250, 320, 125, 30);
   layeredPane.add( T2Field, new Integer(1) );
   //calculate button
   JButton calculateButton = new JButton(" Calculate ");
   calculateButton.setBorder(BorderFactory.createLineBorder(Color.black));
   calculateButton.setBounds(210, 370, 100, 30);
   layeredPane.add(calculateButton, new Integer(1));
   // Clears START_TIME_SET, then builds a new calculator from the current startTime, stopTime,
   // messageDoc and color, and calls start on it. Each click makes a new calculator and overwrites
   // the field. Exceptions are swallowed.
   calculateButton.addActionListener( 
		new ActionListener() 
		{
		public void actionPerformed( ActionEvent e ) 
		{
		try 
			{
			controlFlags.set(PbarPerformanceCalculatorConstants.START_TIME_SET,false);
			if( classBugs )
			System.out.println( "Start time = "+ startTime + " Stop time = " 
				+ stopTime );
			pbarPerformanceCalculatorCalcAndDisplay =
				new PbarPerformanceCalculatorCalcAndDisplay(
					startTime, stopTime, messageDoc, color);
			pbarPerformanceCalculatorCalcAndDisplay.start();
			}
		catch( Exception ex )
			{}
		}
		}  
		);
		// Create styles for display text
		//0=red 1=blue  2=green 3=yellow 4=black 
        color[0] = new SimpleAttributeSet();
        // Indexes follow the RED through BLACK constants. Only red and blue are bold italic; the
        // other styles set just a foreground color.
        StyleConstants.setForeground( color[0], Color.red );
        StyleConstants.setBold( color[0], true );
        StyleConstants.setItalic( color[0], true );
        color[1] = new SimpleAttributeSet();
        StyleConstants.setForeground( color[1], Color.blue );
        StyleConstants.setBold( color[1], true );
        StyleConstants.setItalic( color[1], true );
        color[2] = new SimpleAttributeSet();
        StyleConstants.setForeground( color[2], Color.green );  
		color[3] = new SimpleAttributeSet();
        StyleConstants.setForeground( color[3], Color.yellow );
		color[4] = new SimpleAttributeSet();
        StyleConstants.setForeground( color[4], Color.black );  
        // Create the text pane and configure it         
        textPane = new JTextPane();
        textPane.setCaretPosition( 0 );
        textPane.setMargin( new Insets( 5, 5, 5, 5 ) );
        StyledDocument styledDoc = textPane.getStyledDocument();
        // A JTextPane's default document is a DefaultStyledDocument, which is an AbstractDocument
        // subclass. The exit branch runs only if some other document type is installed.
        if( styledDoc instanceof AbstractDocument )
		{
            messageDoc = (AbstractDocument)styledDoc;
		}
        else 
		{
            System.err.println("Text pane's document isn't an AbstractDocument!");
            System.exit( -1 );
        }
		//put the text pane in a scroll pane
		scrollPane = new JScrollPane( textPane );
		textPane.setEditable( false ); //for messages only, so disabled
		//add scrollable text to a panel
		textPanel = new JPanel();
		// A 1×1 GridLayout makes the scroll pane fill the whole 500×75 panel.
		textPanel.setLayout( new GridLayout(1,1) );
		textPanel.add( scrollPane );
		textPanel.setBounds(10, 420, 500, 75);
		//color the text and display the welcome message
		layeredPane.add(textPanel, new Integer(1));
		textPane.setForeground( Color.black );
		// setText replaces the whole content of the same document that messageDoc refers to.
		textPane.setText( "Here we go!!! \n" );
   //wrap it up
   getContentPane().add(layeredPane);
   // pack must come first: it sizes the frame from the layered pane's preferred size, so that
   // setLocationRelativeTo(null) can center the finished window on screen.
   pack();
   setLocationRelativeTo( null );
   setVisible(true);
   setResizable(false);
   }
   
//=====================================================================//
//Event handlers
//=====================================================================
   
    public void actionPerformed( ActionEvent event )
    {
	// Get the time stamps
	stopTime= new Date (((Date)T1Field.getValue()).getTime());
	//override start time set based on value chosen. 
	if (event.getSource() == one_hour)
	{
		// Every radio button click lands in this method. stopTime is first copied from T1Field's
		// last committed value. The clicked button's block then sets startTime that far back and
		// leaves its own bit as the only duration bit set. For example, a stop of 12:00:00 with 1
		// hr gives 11:00:00 (3600000 ms).
		startTime = new Date(stopTime.getTime() - 3600000);
		System.out.println(" one hour button pressed");
		//Set various user choice and sequencer states that may be needed later
		//clear out the others
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_HOUR_PUSHED,true);
		controlFlags.set(PbarPerformanceCalculatorConstants.FOUR_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.EIGHT_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.TWELVE_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_DAY_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.THREE_DAY_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_WEEK_PUSHED,false);
    }
	if (event.getSource() == four_hour) 
	{
		// 14400000 ms = 4 × 3600000, so a stop of 12:00:00 gives 08:00:00.
		startTime = new Date(stopTime.getTime() - 14400000);
		System.out.println(" four hour button pressed");
		//Set various user choice and sequencer states that may be needed later
		//clear out the others
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.FOUR_HOUR_PUSHED,true);		
		controlFlags.set(PbarPerformanceCalculatorConstants.EIGHT_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.TWELVE_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_DAY_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.THREE_DAY_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_WEEK_PUSHED,false);
    } 

	if (event.getSource() == eight_hour) 
	{
		// 28800000 ms = 8 hours.
		startTime = new Date(stopTime.getTime() - 28800000);
		System.out.println(" eight hour button pressed");
		//Set various user choice and sequencer states that may be needed later
		//clear out the others
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.FOUR_HOUR_PUSHED,false);		
		controlFlags.set(PbarPerformanceCalculatorConstants.EIGHT_HOUR_PUSHED,true);
		controlFlags.set(PbarPerformanceCalculatorConstants.TWELVE_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_DAY_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.THREE_DAY_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_WEEK_PUSHED,false);
	}
    
	if (event.getSource() == twelve_hour) 
	{
		// 43200000 ms = 12 hours.
		startTime = new Date(stopTime.getTime() - 43200000);
		System.out.println(" twelve hour button pressed");
		//Set various user choice and sequencer states that may be needed later
		//clear out the others
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.FOUR_HOUR_PUSHED,false);		
		controlFlags.set(PbarPerformanceCalculatorConstants.EIGHT_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.TWELVE_HOUR_PUSHED,true);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_DAY_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.THREE_DAY_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_WEEK_PUSHED,false);
	}
    
	if (event.getSource() == one_day) 
	{
		// 86400000 ms = 24 hours.
		startTime = new Date(stopTime.getTime() - 86400000);
		System.out.println(" one day button pressed");
		//Set various user choice and sequencer states that may be needed later
		//clear out the others
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.FOUR_HOUR_PUSHED,false);		
		controlFlags.set(PbarPerformanceCalculatorConstants.EIGHT_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.TWELVE_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_DAY_PUSHED,true);
		controlFlags.set(PbarPerformanceCalculatorConstants.THREE_DAY_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_WEEK_PUSHED,false);
	}
	
	if (event.getSource() == three_day) 
	{
		// 259200000 ms = 3 × 86400000, so the start is three days back.
		startTime = new Date(stopTime.getTime() - 259200000);
		System.out.println(" three day button pressed");
		//Set various user choice and sequencer states that may be needed later
		//clear out the others
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.FOUR_HOUR_PUSHED,false);		
		controlFlags.set(PbarPerformanceCalculatorConstants.EIGHT_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.TWELVE_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_DAY_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.THREE_DAY_PUSHED,true);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_WEEK_PUSHED,false);
	}
	
	if (event.getSource() == one_week) 
	{
		// 604800000 ms = 7 days, the same span as the start-up default.
		startTime= new Date(stopTime.getTime() - 604800000);
		System.out.println(" one week button pressed");
		//Set various user choice and sequencer states that may be needed later
		//clear out the others
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.FOUR_HOUR_PUSHED,false);		
		controlFlags.set(PbarPerformanceCalculatorConstants.EIGHT_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.TWELVE_HOUR_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_DAY_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.THREE_DAY_PUSHED,false);
		controlFlags.set(PbarPerformanceCalculatorConstants.ONE_WEEK_PUSHED,true);
	}
	//update the displayed time stamps
	T1Field.setValue(stopTime);
	T1Field.setForeground(Color.blue);
	// T1Field is given a Date equal to its own value, so it fires no event. A changed T2Field
	// value fires propertyChange, which copies the value back into startTime.
	T2Field.setValue(startTime);
	T2Field.setForeground(Color.blue);
	System.out.println( "Button push begin time = " + startTime + " End time = "
		+ stopTime );
    }
   
//=====================================================================//
//Mouse methods are meaningless in this context
//=====================================================================
   public void mouseClicked(MouseEvent e)
    {}
    
    /**
     * The empty bodies satisfy MouseListener, which setPanels registers on the layered pane, so
     * mouse events there have no effect.
     */
    public void mousePressed(MouseEvent e)
    {}
    
    public void mouseReleased(MouseEvent e)
    {}
    
    public void mouseEntered(MouseEvent e)
    {}
    
	public void mouseExited(MouseEvent e)
    {}
	
	public void mouseDragged( MouseEvent e )
	{}
	
	public void mouseMoved( MouseEvent e )
	{}
	
//=====================================================================
//property change event.  this refreshes window in case of change
    public void propertyChange( PropertyChangeEvent e )
    {
        // A T1Field change derives startTime from the set duration bit, just as End Time Now does.
        // A setValue call here fires again only when the value differs. The nested call then finds
        // equal values, so the chain stops after one extra pass.
        Object source = e.getSource();
        if( source == T1Field )
		{
        try
		{
		stopTime= new Date (((Date)T1Field.getValue()).getTime());
		//override start time set based on value chosen. 
		if( controlFlags.get(PbarPerformanceCalculatorConstants.ONE_HOUR_PUSHED) )
			startTime = new Date(stopTime.getTime() - 3600000);
		if( controlFlags.get(PbarPerformanceCalculatorConstants.FOUR_HOUR_PUSHED) )
			startTime = new Date(stopTime.getTime() - 14400000);
		if( controlFlags.get(PbarPerformanceCalculatorConstants.EIGHT_HOUR_PUSHED) )
			startTime = new Date(stopTime.getTime() - 28800000);
		if( controlFlags.get(PbarPerformanceCalculatorConstants.TWELVE_HOUR_PUSHED) )
			startTime = new Date(stopTime.getTime() - 43200000);
		if( controlFlags.get(PbarPerformanceCalculatorConstants.ONE_DAY_PUSHED) )
			startTime = new Date(stopTime.getTime() - 86400000);
		if( controlFlags.get(PbarPerformanceCalculatorConstants.THREE_DAY_PUSHED) )
			startTime = new Date(stopTime.getTime() - 259200000);
		if( controlFlags.get(PbarPerformanceCalculatorConstants.ONE_WEEK_PUSHED) )
			startTime = new Date(stopTime.getTime() - 604800000);		
		System.out.println( "Start time = "+ startTime + " Stop time = " 
			+ stopTime + " at T1Field change" );
		T1Field.setValue(stopTime);
		T1Field.setForeground(Color.blue);
		T2Field.setValue(startTime);
		T2Field.setForeground(Color.blue);
		}
		catch( Exception start )
			{}
        }
		else if( source == T2Field )
		{
        try
		{
		// A T2Field change only copies the new start, and no duration bit changes, so the next
		// stop-time change or button click overwrites it. A null value makes getTime throw, and
		// the catch ignores the exception.
		startTime= new Date (((Date)T2Field.getValue()).getTime());
		T2Field.setValue(startTime);
		T2Field.setForeground(Color.blue);
        }
		catch( Exception start )
			{}
        }
    } 
//=====================================================================

} // End of PbarPerformanceCalculator class
