/*
 * Runs a small Swing window that reads, edits, writes and flash-saves four short settings and a
 * machine mode on one networked board reached by IP address, with all board traffic going through
 * MtnRangeData. main resolves the address in the constructor, builds the window, then calls
 * readBoard, which copies the board values into the instance fields and pushes them to the widgets
 * through updateWindow. Write All parses the text fields into a new MtnRangeData, sends it and
 * reads the board back, so the window then shows what the board holds. The button listeners reach
 * the module through the static thisMtnRange, and the widgets are static fields, so the code
 * relies on one module per JVM.
 */
package gov.velvetro.controls.daq.items;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MtnRangeModule {


    /**
     * Set by every constructor call, so it points at the most recently built module; the Read,
     * Write and Save listeners call through it rather than through an enclosing instance.
     */
    public static MtnRangeModule thisMtnRange;

    private InetAddress ipAddress;
    /**
     * Static and shared by all instances; they stay null until createWindow runs, so updateWindow
     * and writeBoard throw NullPointerException if called before it.
     */
    private static JTextField sweepsTF, turnsTF, offsetTF, dacDelayTF;
    private static ButtonGroup buttonGroup;
    private static JRadioButton tevModeB, miModeB;
    /**
     * 0 selects Tevatron, 1 Main Inj, and any other value clears both radio buttons in
     * updateWindow; it starts at 0, so the first paint before any read shows Tevatron.
     */
    private int mode;


    /**
     * Last values read from the board or preset by a mode button; updateWindow displays these, not
     * what is currently typed in the fields.
     */
    private short sweeps = 0;
    private short turnsBetweenSweeps = 0;
    private short offsetFromBeamSync = 0;
    private short dacDelay = 0;


    /** 
     * Constructor
     */
    public MtnRangeModule(String ipString) {
        try {
            ipAddress = InetAddress.getByName(ipString);
        } catch (UnknownHostException e) {
            // An unresolvable host ends the program with exit status 1, so no window is built for
            // a bad address.
            System.out.println(e);
            System.exit(1);
        }

        System.out.println("Using IP address = " + ipAddress.getHostAddress());

        thisMtnRange = this;
    }


    
    /**
     * Draw the top-level window.
     */

    private void createWindow() {

        JFrame topWindow = new JFrame("Mtn Range Module");
        // Closing the window exits the whole JVM with status 0.
        topWindow.addWindowListener (new WindowAdapter() {
            public void windowClosing( WindowEvent e ) {
                System.out.println("Exiting MtnRangeModule");
                System.exit(0);
            }
        });


        // Create the top-level panel.
        JPanel topPanel = new JPanel();

        // Create the panels that will be added to the top-level panel.
        JPanel ipPanel = new JPanel();
        JPanel modePanel = new JPanel();
        JPanel valuePanel = new JPanel();
	JPanel fieldNamePanel = new JPanel();
	JPanel textFieldPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	JPanel savePanel = new JPanel();
	
	topPanel.setLayout (new BoxLayout(topPanel, BoxLayout.Y_AXIS));
	topPanel.setBorder (BorderFactory.createEmptyBorder(20, 5, 10, 5));


	// ip address info
	ipPanel.setLayout (new GridLayout(0, 1, 7, 5));
	ipPanel.add ( new JLabel("IP address = " + ipAddress.getHostAddress(), SwingConstants.CENTER) );
	topPanel.add (ipPanel);

        // mode radio buttons
        modePanel.setLayout (new GridLayout(1, 0, 5, 5));
	modePanel.setBorder (BorderFactory.createEmptyBorder(20, 5, 10, 5));
	
        tevModeB = new JRadioButton("Tevatron");
        miModeB = new JRadioButton("Main Inj");

        buttonGroup = new ButtonGroup();
        buttonGroup.add(tevModeB);
        buttonGroup.add(miModeB);

	// Button listeners
        RadioButtonListener rbListener = new RadioButtonListener();
        tevModeB.addActionListener(rbListener);
        miModeB.addActionListener(rbListener);

	modePanel.add ( new JLabel("Mode: ", SwingConstants.CENTER));
	modePanel.add (tevModeB);
	modePanel.add (miModeB);


	// mode info
	topPanel.add (modePanel);

	// Setup fields.
	sweepsTF = new JTextField(4);
	sweepsTF.setHorizontalAlignment (SwingConstants.RIGHT);

	turnsTF = new JTextField(6);
	turnsTF.setHorizontalAlignment (SwingConstants.RIGHT);

	offsetTF = new JTextField(6);
	offsetTF.setHorizontalAlignment (SwingConstants.RIGHT);

        dacDelayTF = new JTextField(6);
        dacDelayTF.setHorizontalAlignment (SwingConstants.RIGHT);

        // Setup values panel.
        valuePanel.setLayout (new BoxLayout(valuePanel, BoxLayout.X_AXIS));
	valuePanel.setBorder (BorderFactory.createEmptyBorder(10, 5, 20, 5));
	fieldNamePanel.setLayout (new GridLayout(4, 1, 7, 7));
	fieldNamePanel.add ( new JLabel("# sweeps", SwingConstants.CENTER));
	fieldNamePanel.add ( new JLabel("# turns between sweeps", SwingConstants.CENTER));
	fieldNamePanel.add ( new JLabel("offset from BS (bkts)", SwingConstants.CENTER) );
	fieldNamePanel.add (new JLabel("DAC delay (bkts)", SwingConstants.CENTER) );

	textFieldPanel.setLayout (new GridLayout(4,1, 7, 7));
	textFieldPanel.add (sweepsTF);
	textFieldPanel.add (turnsTF);
	textFieldPanel.add (offsetTF);
        textFieldPanel.add (dacDelayTF);

	valuePanel.add (fieldNamePanel);
	valuePanel.add (textFieldPanel);

	topPanel.add (valuePanel);


	// Setup panel containing read and write buttons.
	JButton readButton = new JButton ("Read All");
	JButton writeButton = new JButton ("Write All");

	readButton.addActionListener  (new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                System.out.println ("You pressed read button");
                thisMtnRange.readBoard();
            }
        });

	writeButton.addActionListener  (new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                System.out.println ("You pressed write button");
                thisMtnRange.writeBoard();
            }
        });

	buttonPanel.setLayout (new GridLayout(1, 2, 10, 10));
	buttonPanel.add (readButton);
	buttonPanel.add (writeButton);
	topPanel.add (buttonPanel);

	// Setup panel containing Save button.
	savePanel.setLayout (new GridLayout());
	savePanel.setBorder (BorderFactory.createEmptyBorder(20, 45, 5, 45));

	JButton saveButton = new JButton ("Save displayed values");
	
	saveButton.addActionListener  (new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                System.out.println ("You pressed the save button");
                thisMtnRange.saveDisplayedSettings();
            }
        });
	
	savePanel.add (saveButton);
	topPanel.add (savePanel);

	//
	// Add topPanel
	//
	topWindow.setContentPane(topPanel);

	//
	// Show the whole thing
	//
	topWindow.pack();
	topWindow.setVisible(true);

        // Fills the freshly shown widgets from the fields, which still hold their zero defaults
        // until main's readBoard call that follows.
        updateWindow();

    }   
   

    /**
     * Update the top-level window using hardware values
     */
    public void updateWindow() {
        switch (mode) {
        case 0:
            tevModeB.setSelected(true);
            break;

        case 1:
            miModeB.setSelected(true);
            break;

        default:
            // Clearing the group deselects both buttons, for a board-reported mode that is neither
            // 0 nor 1.
            buttonGroup.setSelected(null, true);
        }

        sweepsTF.setText(Integer.toString(sweeps));
        turnsTF.setText(Integer.toString(turnsBetweenSweeps));
        offsetTF.setText(Integer.toString(offsetFromBeamSync));
        dacDelayTF.setText(Integer.toString(dacDelay));

    }
        

    /**
     * Read hardware values and update top-level
     * window values.
     */
    public void  readBoard() {

	// Each read builds a fresh MtnRangeData from the board; nothing is cached between reads.
	MtnRangeData data = MtnRangeData.readData (ipAddress);
	
	data.print();


        sweeps = data.getSweeps();
        turnsBetweenSweeps = data.getTurns();
        offsetFromBeamSync = data.getOffset();
        dacDelay = data.getDacDelay();
        mode = data.getMachineMode();

        updateWindow();
    }

    /**
     * Write displayed values into the hardware.
     */
    public void writeBoard() {
	// The object starts from just the address; only the four setters below fill it before sending.
	MtnRangeData data = new MtnRangeData(ipAddress);

	// Short.parseShort throws NumberFormatException on empty, non-numeric or out-of-range text
	// such as 40000, which aborts the write before sendData, so nothing reaches the board.
	data.setSweeps ( Short.parseShort (sweepsTF.getText()) );
	// The turns-between-sweeps field is passed through setDelay.
	data.setDelay  ( Short.parseShort (turnsTF.getText()) );
	data.setOffset ( Short.parseShort (offsetTF.getText()) );

        data.setDacDelay ( Short.parseShort (dacDelayTF.getText()) );
     
	data.sendData();

	data.print();
	
	// Reading back after the send replaces the displayed values with what the board reports, so a
	// value the board did not keep shows up at once.
	readBoard();
    }


    /**
     * Write displayed values to the board and save
     * values into flash.
     */
    private void saveDisplayedSettings() {
	// The write must come first so the flash save stores the values just displayed rather than
	// whatever the board held before.
	writeBoard();
	saveSettingsInHardware();
    }

    /**
     * Save currently loaded board settings into flash
     */
    public void saveSettingsInHardware() {
	MtnRangeData data = new MtnRangeData(ipAddress);
	   
        // This message carries only the save flag, so it tells the board to keep the settings it
        // currently has loaded.
        data.setSaveSettings();
        data.sendData();
    }


    /**
     * main
     * Start program if this is the application
     */
    public static void main(String[] args) {
	
	// Display invocation message.
	System.out.println("Starting MtnRangeModule...");

	// Parse command line.
	if (args.length != 1) {
	    // A missing or extra argument prints the usage and exits with status 0 before any network
	    // lookup.
	    System.out.println("Usage: java MtnRangeModule <ip address>");
	    System.exit(0);
	}
	
	MtnRangeModule mtnRangeDisplay = new MtnRangeModule(args[0]);
	mtnRangeDisplay.createWindow();

        mtnRangeDisplay.readBoard();
    }
    
    
    /*********************************************************
     * Radio Button Listener
     */
    class RadioButtonListener implements ActionListener {
        /**
         * Picking a mode sets mode and loads that mode's preset DAC delay into the stored value,
         * then repaints; nothing is sent to the board here.
         */
        public  void actionPerformed(ActionEvent e) {
        
            Component c = (Component) e.getSource();
            
            if (c==tevModeB) {
                mode = 0;
                dacDelay = 1613;
            }
            else if (c==miModeB)  {
                mode = 1;
                dacDelay = 838;
            }
            else {
                System.out.println("unknown mode button?!");
            }

            // updateWindow rewrites all four text fields from the stored values, so unsaved typing
            // in the other fields is replaced by the last read values.
            updateWindow();
        }
    }


    
    
}
