/*
 * Builds a Swing window that shows and edits the settings of two spectrum analyzers, one per
 * plane, whose state lives in two SaState objects. Each plane gets a tab holding a signal
 * selector, a parameter table backed by the inner table model, averaging controls, a
 * harmonic-number field and send/restore buttons. Every listener is built with a plane index and
 * reads or writes saState[plane], so edits go straight into that object; only the Send Settings
 * button pushes them to the instrument. The table model's setValueAt keeps each row's Value and
 * Auto cells in step by calling itself once, guarded by two block flags.
 */
package gov.velvetro.controls.applications.PbarDebuncherTunes;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Top-level window that is built and shown by its constructor; all per-plane fields below are
 * two-element arrays indexed by HORIZONTAL or VERTICAL.
 */
public class SaSettingsDialog extends JFrame {
	private static final long serialVersionUID = 7392019606225644235L;

	private static final boolean DEBUG = true;	// debug flag for program development

/*------ Constants -----------------------------------------------------------*/

/*
 * Constants dealing with horizontal/vertical planes.
 */				
	private static final int HORIZONTAL = 0;
	private static final int VERTICAL = 1;
	/**
	 * Indexed by plane so that messages can print the plane's name, e.g. PLANE_NAME[VERTICAL]
	 * gives "Vertical".
	 */
	private static final String[] PLANE_NAME = { "Horizontal", "Vertical" };
		
/*------ Class data ----------------------------------------------------------*/	

	/* Use instance of SaState class to hold state of Spectrum Analyzer.
	 * Array elements may be either a horizontal or a vertical SA.
	 */
	private SaState[] saState = { PbarDebuncherTunes.getSaH(),
		 			     		  PbarDebuncherTunes.getSaV() };
	 				
	/* Objects associated with which signal to measure: the signal comes
	 * from the rf switcher connected to the spectrum analyzer.
	 */
	private SwitchTree[] swTree = { saState[0].getSwTree(),
		                            saState[1].getSwTree() };
	
	/**
	 * One selector per plane, each filled from the matching SwitchTree.SIGNALS entry; the selected
	 * index is set in setupPanel and again in refreshSAParameters.
	 */
	JComboBox[] signalComboBox = { new JComboBox<String>(SwitchTree.SIGNALS[0]),
			                       new JComboBox<String>(SwitchTree.SIGNALS[1]) };
	
	/**
	 * Read once at construction; only decides which tab is selected first.
	 */
	private int measurementPlane = PbarDebuncherTunes.getMeasurementPlane();
	
	/**
	 * Filled by setupPanel and then used by refreshSAParameters and the harmonic handler, so
	 * neither may run before setupPanel has built that plane's table.
	 */
	private JTable[] saTable = new JTable[2];
	
	/*---------- Layout constants ----------*/
	 
	/* Constant sizing parameters for struts and boxes. All in pixels.
	 * "BOX_STRUT"	is the horizontal separation between elements
	 * 				in a horizontal layout.
	 * "BOX_END_STRUT" is the width added at the ends of a horizontal box.
	 * "STRUT"		is the vertical separation between elements
	 * 				in a vertical layout.
	 * "END_STRUT"	is the height added to the top and bottom
	 * 				of a vertical box.
	 */
	private static final int SA_TABLE_ROW_HEIGHT		= 25;	// nominal row height for SA table
	private static final int TITLE_BOX_STRUT			= 20;
	private static final int SIGNAL_BOX_END_STRUT 		= 10;
	private static final int SA_PANEL_BOX_END_STRUT		= 10;
	private static final int SA_PANEL_BOX_STRUT			= 10;
	private static final int SA_PARAM_BOX_END_STRUT 	= 20;
	private static final int SA_AVE_BOX_STRUT			= 2;
	private static final int AVE_BOX_END_STRUT			= 20;
	private static final int FREQ_BOX_STRUT				= 5;
	private static final int FREQ_BOX_END_STRUT			= 20;
	private static final int BUTTON_BOX_STRUT			= 30;
	private static final int EXIT_BUTTON_STRUT			= 20;
	
	private static final Color TABLE_COLOR = new Color( 0, 0, 128 );
		
	private static final Font PLAIN_FONT = new Font( "SansSerif", Font.PLAIN, 14 );
	private static final Font BOLD_FONT  = new Font( "SansSerif", Font.BOLD, 14 );
	
			
/*
 * Local constants dealing with rows of the table.
 */
	public static final int CF_ROW	= 0;
	public static final int SP_ROW	= 1;
	public static final int RBW_ROW	= 2;
	public static final int VBW_ROW	= 3;
	public static final int ST_ROW	= 4;
	public static final int ATT_ROW	= 5;
	public static final int RL_ROW	= 6;
	public static final int VS_ROW	= 7;
	
	/**
	 * Maps a table row index to the parameter it shows; the row constants, this map and the row
	 * order of saParam in the table model must agree, or edits reach the wrong setter.
	 */
	private static final Map<Integer,SaParam> rowToSaParam;
	
	static {
		float loadFactor = 0.75F;	// sets when to enlarge Map as > loadFactor*capacity
		// Sizes the map so that it holds every SaParam constant without resizing: with eight
		// constants, for example, 8 / 0.75 = 10.67, plus 0.5 gives 11 after truncation.
		int capacity = (int) ( (float)SaParam.values().length / loadFactor + 0.5  );
	    rowToSaParam = new HashMap<Integer, SaParam>( capacity, loadFactor );
		rowToSaParam.put( SaSettingsDialog.CF_ROW, SaParam.CF );
		rowToSaParam.put( SaSettingsDialog.SP_ROW, SaParam.SP );
		rowToSaParam.put( SaSettingsDialog.RBW_ROW, SaParam.RBW );
		rowToSaParam.put( SaSettingsDialog.VBW_ROW, SaParam.VBW );		
		rowToSaParam.put( SaSettingsDialog.ST_ROW, SaParam.ST );
		rowToSaParam.put( SaSettingsDialog.ATT_ROW, SaParam.ATT );
		rowToSaParam.put( SaSettingsDialog.RL_ROW, SaParam.RL );
		rowToSaParam.put( SaSettingsDialog.VS_ROW, SaParam.VS );
	}
	
/*
 * Tool tip text
 */
	private static final String SEND_SETTINGS_TOOL_TIP = 
			"Send current settings to the spectrum analyzer";
	private static final String RESTORE_SETTINGS_TOOL_TIP = 
			"Restore the default settings and send to the spectrum analyzer";

/*
 * Commands
 */
	private static final String ON_COMMAND  = "ON";
	private static final String OFF_COMMAND = "OFF";
	
/*
 * Button names
 */
	private static final String sendSettingsButtonName = "SendSettings";
	private static final String restoreSettingsButtonName = "RestoreSettings";	

	private static String path   		= PbarDebuncherTunes.ROOT;
	private static String buttonPath 	= PbarDebuncherTunes.BUTTON_ICON_PATH;
	/**
	 * The icon path is the application root plus the file name, while button images use the
	 * separate BUTTON_ICON_PATH prefix.
	 */
	private static String iconfile = path + "PbarIcon03.png";
	
/**
 * Building and showing the window happen within this constructor, because initGUI ends with
 * setVisible(true).
 */
public SaSettingsDialog()
		throws HeadlessException {
	super( "Spectrum Analyzer Settings" );
	ImageIcon pbarIcon = new ImageIcon( iconfile );
	this.setIconImage( pbarIcon.getImage() );
	initGUI();
}

/**
 * Stacks a title box, the two plane tabs and an exit button in a BorderLayout, then sizes the
 * window to 420 by 640 pixels and shows it.
 */
private void initGUI() {
	System.out.println( "Starting initGUI");
	Container container = this.getContentPane();
	container.setLayout( new BorderLayout() );
	
	/*---------- Title ----------*/
	
	Box titleBox = Box.createVerticalBox();
	titleBox.add( Box.createVerticalStrut( SaSettingsDialog.TITLE_BOX_STRUT ) );
	AALabel title = new AALabel( "Spectrum Analyzer Settings", SwingConstants.CENTER );
	title.setForeground( new Color( 128, 0, 0 ) );
	title.setFont( new Font( "SansSerif", Font.BOLD | Font.ITALIC, 18 ) );
	title.setAlignmentX( 0.5F );
	titleBox.add( title );
	titleBox.add( Box.createVerticalStrut( SaSettingsDialog.TITLE_BOX_STRUT ) );
	
	AATabbedPane hvTabs = new AATabbedPane();
	
	AALabel hLabel = new AALabel( "Horizontal Spectrum Analyzer Settings", SwingConstants.CENTER );
	hLabel.setFont( new Font( "SansSerif", Font.BOLD, 16 ) );
	hLabel.setForeground( Color.BLUE );

	AALabel vLabel = new AALabel( "Vertical Spectrum Analyzer Settings", SwingConstants.CENTER );
	vLabel.setFont( new Font( "SansSerif", Font.BOLD, 16 ) );
	vLabel.setForeground( Color.BLUE );

	// Doubles each plane label's preferred height, keeping its width, so that the label has space
	// above and below its text; both labels share the size measured from the horizontal one.
	Dimension labelDim = hLabel.getPreferredSize();
	int w = labelDim.width;
	int h = 2 * labelDim.height;
	Dimension prefSize = new Dimension( w, h );
	hLabel.setPreferredSize( prefSize );
	vLabel.setPreferredSize( prefSize );
	
	JPanel hPanel = new JPanel( new BorderLayout() );
	hPanel.setOpaque( true );
	
	JPanel vPanel = new JPanel( new BorderLayout() );
	vPanel.setOpaque( true );
	
	hPanel.add( hLabel, BorderLayout.NORTH );
	vPanel.add( vLabel, BorderLayout.NORTH );
	
	hvTabs.addTab( "Horizontal", null, hPanel, "Horizontal Spectrum Analyzer settings" );
	hvTabs.addTab( "Vertical", null, vPanel, "Vertical Spectrum Analyzer settings" );
	// The starting tab follows measurementPlane; any value other than HORIZONTAL selects the
	// vertical panel.
	hvTabs.setSelectedComponent( measurementPlane == HORIZONTAL ? hPanel : vPanel );
	// Each panel gets its full contents only here, after the tabs exist; the order of the two
	// calls has no effect because each one writes only its own plane's array slots.
	setupPanel( hPanel, HORIZONTAL );
	setupPanel( vPanel, VERTICAL );

	Box exitButtonBox = Box.createVerticalBox();
	exitButtonBox.add( Box.createVerticalStrut( SaSettingsDialog.EXIT_BUTTON_STRUT ) );
	ImageButton exitButton = new ImageButton( buttonPath + "SADialogExit.png",
			                                  buttonPath + "SADialogExit_over.png",
			                                  buttonPath + "SADialogExit_down.png",
			                                  "" );
	exitButton.setToolTipText( "Exit this dialog" );
	// Closing through this button hides and disposes only this window; it does not exit the
	// program.
	exitButton.addActionListener( new ActionListener() {
		public void actionPerformed( ActionEvent e ) {
			setVisible( false );
			dispose();
		}
	} );				
	exitButton.setAlignmentX( 0.5F );
	exitButtonBox.add( exitButton );
	exitButtonBox.add( Box.createVerticalStrut( SaSettingsDialog.EXIT_BUTTON_STRUT ) );

	/*---------- Add main component boxes to container ----------*/
	
	container.add( titleBox, BorderLayout.NORTH );
	container.add( hvTabs, BorderLayout.CENTER );
	container.add( exitButtonBox, BorderLayout.SOUTH );
	
	setSize( 420, 640 );
	setVisible( true );
	
	MsgUtil.postMessage( "initGUI complete" );
}

/**
 * Fills one plane's tab from top to bottom: signal selector, parameter table, averaging row,
 * frequency row and buttons, each reading its starting value from saState[plane] and wiring a
 * listener bound to the same plane.
 */
private void setupPanel( JPanel panel, int plane ) {
	
	panel.setOpaque( true );
	
	JPanel mainPanel = new JPanel();
	mainPanel.setLayout( new BorderLayout() );
	mainPanel.setOpaque( true );
	panel.add( mainPanel, BorderLayout.CENTER );
	
	/*---------- Signal selection panel ----------*/
	
	Box signalBox = Box.createVerticalBox();
	signalBox.setOpaque( true );
	signalBox.add( Box.createVerticalStrut( SaSettingsDialog.SIGNAL_BOX_END_STRUT ) );
	
	String signal = swTree[plane].getSignal();
	// A signal that the switch tree cannot find gives a negative index, and the selector then
	// falls back to the first entry instead of being left with no selection.
	int iSignal =swTree[plane].signalIndex( plane, signal);
	if ( iSignal < 0 )
		iSignal = 0;
	// The index is set before the listener is added, so filling the selector here does not trigger
	// SignalSelectHandler or change the state.
	signalComboBox[plane].setSelectedIndex( iSignal );
	signalComboBox[plane].setMaximumRowCount( 4 );
	SignalSelectHandler signalSelect = new SignalSelectHandler( plane );
	signalComboBox[plane].addItemListener( signalSelect );

	AALabel selSignal = new AALabel( "Select signal: ", SwingConstants.RIGHT );
	selSignal.setFont( new Font("SansSerif", Font.BOLD, 16) );

	/* "signalBox1" is added for elegance,
	 * so that the width of the Title sub-box is not the whole of the JPanel. 
	*/
	
	Box signalBox1 = Box.createHorizontalBox();
	signalBox1.setAlignmentX( 0.5F );
	signalBox1.add( Box.createHorizontalGlue() );
	signalBox1.add( selSignal );
	signalBox1.add( Box.createHorizontalStrut( SaSettingsDialog.FREQ_BOX_STRUT ) );
	signalBox1.add( signalComboBox[plane] );	
	signalBox1.add( Box.createHorizontalGlue() );
	
	signalBox.add( signalBox1 );				
	int w = signalBox.getPreferredSize().width;
	// Caps the selector at 130% of its preferred height, computed in integers: a preferred height
	// of 24 gives 130 * 24 / 100 = 31 pixels.
	int h = 130 * signalComboBox[plane].getPreferredSize().height / 100;
	signalComboBox[plane].setMaximumSize( new Dimension( w, h ) );
	signalBox.setAlignmentY( 0.5F );		
	signalBox.add( Box.createVerticalStrut( SaSettingsDialog.SIGNAL_BOX_END_STRUT ) );
	
	mainPanel.add( signalBox, BorderLayout.NORTH );
	
	/*---------- Spectrum analyzer panel ----------*/
	
	Box saPanelBox = Box.createVerticalBox();
	saPanelBox.setOpaque( true );
	saPanelBox.add( Box.createVerticalStrut( SaSettingsDialog.SA_PANEL_BOX_END_STRUT ) );
			
	Box saParamBox = Box.createHorizontalBox();
	saParamBox.setOpaque( true );
	saParamBox.add( Box.createHorizontalStrut( SaSettingsDialog.SA_PARAM_BOX_END_STRUT ) );
	
	// The model copies its display strings from saState[plane] once, in its constructor; later
	// state changes reach the table only through setValueAt.
	saTable[plane] = new JTable( new SADialogTableModel( plane ) );
	saTable[plane].setRowHeight( SaSettingsDialog.SA_TABLE_ROW_HEIGHT );
	saTable[plane].setColumnSelectionAllowed( false );
	saTable[plane].setRowSelectionAllowed( false );
	saTable[plane].setFont( PLAIN_FONT );
	saTable[plane].getTableHeader().setFont( BOLD_FONT );
	saTable[plane].getTableHeader().setBorder( BorderFactory.createLineBorder( TABLE_COLOR ) );
	saTable[plane].setGridColor( TABLE_COLOR );

	// The table has not been laid out yet, so this width is whatever getWidth reports at this
	// point; the height is the row count times SA_TABLE_ROW_HEIGHT, e.g. 8 rows * 25 = 200 pixels.
	int saTableWidth =saTable[plane].getWidth();
	int saTableHeight = SaSettingsDialog.SA_TABLE_ROW_HEIGHT * saTable[plane].getRowCount();
	saTable[plane].setPreferredScrollableViewportSize( new Dimension( saTableWidth, saTableHeight ) );
	
			
	// Right-aligns the Value column and centres the Units column; the Auto column keeps the
	// check-box renderer that JTable picks for its Boolean class.
	DefaultTableCellRenderer r1 = new DefaultTableCellRenderer();
	r1.setHorizontalAlignment( SwingConstants.RIGHT );
	saTable[plane].getColumnModel().getColumn(1).setCellRenderer( r1 );
	
	DefaultTableCellRenderer r2 = new DefaultTableCellRenderer();
	r2.setHorizontalAlignment( SwingConstants.CENTER );
	saTable[plane].getColumnModel().getColumn(2).setCellRenderer( r2 );
	
	// Column widths are measured after the renderers are set, so each cell is measured with the
	// renderer that will draw it.
	setTableColumnWidth( saTable[plane] );
	saTable[plane].setIntercellSpacing( new Dimension( 12, 3 ) );
	saParamBox.add( new JScrollPane( saTable[plane] ) );
	saParamBox.setSize( new Dimension( saTableWidth, saTableHeight ) );
	saParamBox.add( Box.createHorizontalStrut( SaSettingsDialog.SA_PARAM_BOX_END_STRUT ) );
	
	saPanelBox.add( saParamBox );	
	saPanelBox.add( Box.createVerticalStrut( SaSettingsDialog.SA_PANEL_BOX_STRUT ) );
	
	Box aveControlsBox = Box.createHorizontalBox();
	aveControlsBox.add( Box.createHorizontalStrut( SaSettingsDialog.AVE_BOX_END_STRUT ) );
	
	AALabel aveLabel = new AALabel( "Averaging:" );
	aveLabel.setFont( PLAIN_FONT );
	aveControlsBox.add( aveLabel );
	aveControlsBox.add( Box.createHorizontalStrut( SaSettingsDialog.SA_AVE_BOX_STRUT ) );
	
	JRadioButton aveON = new JRadioButton( "On" );
	JRadioButton aveOFF = new JRadioButton( "Off" );
	ButtonGroup aveGroup = new ButtonGroup();
	aveGroup.add( aveON );
	aveGroup.add( aveOFF );
	// Only the On button is set from the state; the ButtonGroup keeps the two buttons mutually
	// exclusive once either is selected.
	aveON.setSelected( saState[plane].isAveraging() );
	aveON.setFont( PLAIN_FONT );
	aveOFF.setFont( PLAIN_FONT );
	// AveOnOffHandler tells the two buttons apart by these action commands, not by their labels.
	aveON.setActionCommand( SaSettingsDialog.ON_COMMAND );
	aveOFF.setActionCommand( SaSettingsDialog.OFF_COMMAND );
	AveOnOffHandler aveHandler = new AveOnOffHandler( plane );
	aveON.addActionListener( aveHandler );
	aveOFF.addActionListener( aveHandler );
	aveControlsBox.add( aveON );
	aveControlsBox.add( Box.createHorizontalStrut( SaSettingsDialog.SA_AVE_BOX_STRUT ) );
	aveControlsBox.add( aveOFF );
	
	/* Box.createHorizontalGlue() used here to locate the following items 
	 * to the left and right sides of the box, respectively. 
	*/
	
	aveControlsBox.add( Box.createHorizontalGlue() );
	AALabel numAveLabel = new AALabel( "Number of Averages:" );
	numAveLabel.setFont( PLAIN_FONT );
	aveControlsBox.add( numAveLabel );
	aveControlsBox.add( Box.createHorizontalStrut( SaSettingsDialog.SA_AVE_BOX_STRUT ) );
	
	int nAve = saState[plane].getNAverages();
	int maxAve = 8192;
	// SpinnerNumberModel accepts 0 to 8192 in steps of 1 and throws IllegalArgumentException if
	// the stored count lies outside that range, so getNAverages must return a value within it.
	JSpinner aveSpinner = new JSpinner( new SpinnerNumberModel( nAve, 0, maxAve, 1 ) );
	aveSpinner.setFont( new Font( "Monospaced", Font.PLAIN, 14 ) );
	aveSpinner.setMaximumSize( aveSpinner.getPreferredSize() );
	aveControlsBox.add( aveSpinner );
	// The listener keeps its own reference to the spinner because it reads the new value from it,
	// not from the event.
	AveragesChangeListener nAveListener = new AveragesChangeListener( plane, aveSpinner );
	aveSpinner.addChangeListener( nAveListener );
	aveControlsBox.add( Box.createHorizontalStrut( SaSettingsDialog.AVE_BOX_END_STRUT ) );
	
	aveControlsBox.setPreferredSize( new Dimension( saTableWidth, aveControlsBox.getPreferredSize().height ) );
	saPanelBox.add( aveControlsBox );
	saPanelBox.add( Box.createVerticalStrut( SaSettingsDialog.SA_PANEL_BOX_STRUT ) );
		
	/*---------- Frev, harmonic number, and center frequency ----------*/		
	
	Box freqBox = Box.createHorizontalBox();		
	freqBox.add( Box.createHorizontalStrut( SaSettingsDialog.FREQ_BOX_END_STRUT ) );
	
	double frev = saState[plane].getFrev();
	AALabel frevLabel = new AALabel( "<HTML><i>f<SUB>rev</SUB></i> = </HTML>" );
	frevLabel.setFont( PLAIN_FONT );
	frevLabel.setMaximumSize( frevLabel.getPreferredSize() );
	
	/* The frev value as stored is in MHz. This needs to be displayed in Hz. */
	
	String frevString = ( new DecimalFormat("0.00") ).format( frev * 1.0E+6 );
	// Shown read-only; for example a stored frev of 0.5 MHz appears as "500000.00".
	JTextField frevField = new JTextField( frevString );
	frevField.setEditable( false );
	frevField.setFont( PLAIN_FONT );
	frevField.setMaximumSize( frevField.getPreferredSize() );
	AALabel hz = new AALabel( "<HTML>Hz</HTML>" );
	hz.setFont( PLAIN_FONT );
	
	freqBox.add( frevLabel );
	freqBox.add( Box.createHorizontalStrut( SaSettingsDialog.FREQ_BOX_STRUT ) );
	freqBox.add( frevField );
	freqBox.add( Box.createHorizontalStrut( SaSettingsDialog.FREQ_BOX_STRUT ) );
	freqBox.add( hz );
	freqBox.add( Box.createHorizontalGlue() );
	
	// The harmonic number is shown as a whole number, and only pressing Enter in the field applies
	// a new one, through HarmonicNumChangeHandler.
	int harmNum = saState[plane].getHarmonicNum();
	String harmString = ( new DecimalFormat("0") ).format( harmNum );
	AALabel harmLabel = new AALabel( "Harmonic number = " );
	harmLabel.setFont( PLAIN_FONT );
	JTextField harmField = new JTextField( harmString );
	harmField.setFont( PLAIN_FONT );
	harmField.setEditable( true );
	Insets margins = new Insets( 1, 3, 1, 3 );
	harmField.setMargin( margins );
	harmField.setMaximumSize( harmField.getPreferredSize() );		
	freqBox.add( harmLabel );
	freqBox.add( Box.createHorizontalStrut( SaSettingsDialog.FREQ_BOX_STRUT ) );		
	freqBox.add( harmField );
	freqBox.add( Box.createHorizontalStrut( SaSettingsDialog.FREQ_BOX_END_STRUT ) );

	HarmonicNumChangeHandler harmNumHandler = new HarmonicNumChangeHandler( plane );
	harmField.addActionListener( harmNumHandler );
	
	saPanelBox.add( freqBox );	
	saPanelBox.add( Box.createVerticalStrut( SaSettingsDialog.SA_PANEL_BOX_STRUT ) );
	
	/*---------- Buttons ----------*/
	
	Box buttonBox = Box.createHorizontalBox();
	buttonBox.add( Box.createHorizontalStrut( SaSettingsDialog.BUTTON_BOX_STRUT ) );
	ImageButton sendSettingsButton =  new ImageButton( buttonPath + "SendSettings.png",
			                                           buttonPath + "SendSettings_over.png",
			                                           buttonPath + "SendSettings_down.png",
			                                           "" );
	sendSettingsButton.setActionCommand( SaSettingsDialog.sendSettingsButtonName );
	sendSettingsButton.setToolTipText( SEND_SETTINGS_TOOL_TIP );
	
	// One handler serves both buttons of this plane and tells them apart by their action commands.
	SADialogButtonHandler buttonHandler = new SADialogButtonHandler( plane );
	sendSettingsButton.addActionListener( buttonHandler );
	buttonBox.add( sendSettingsButton );
	
	buttonBox.add( Box.createHorizontalStrut( SaSettingsDialog.BUTTON_BOX_STRUT ) );
	ImageButton restoreDefaultsButton = new ImageButton( buttonPath + "RestoreDefaults.png",
	                                         			 buttonPath + "RestoreDefaults_over.png",
	                                         			 buttonPath + "RestoreDefaults_down.png",
	                                         			 "" );
	restoreDefaultsButton.setActionCommand( SaSettingsDialog.restoreSettingsButtonName );
	restoreDefaultsButton.setToolTipText( RESTORE_SETTINGS_TOOL_TIP );
	restoreDefaultsButton.addActionListener( buttonHandler );	
	buttonBox.add( restoreDefaultsButton );
	
	buttonBox.add( Box.createHorizontalStrut( SaSettingsDialog.BUTTON_BOX_STRUT ) );
	saPanelBox.add( Box.createVerticalStrut( SaSettingsDialog.SA_PANEL_BOX_STRUT ) );
	saPanelBox.add( buttonBox );
	saPanelBox.add( Box.createVerticalStrut( SaSettingsDialog.SA_PANEL_BOX_END_STRUT ) );

	/*---------- end setting up SA panel ----------*/
	
	mainPanel.add( saPanelBox, BorderLayout.CENTER );
}

/**
 * Sets each column's preferred width to the widest preferred width of its rendered cells; header
 * text is not measured, and a table with no rows gets preferred widths of 0.
 */
public void setTableColumnWidth( JTable table ) {
	final TableColumnModel columnModel = table.getColumnModel();

	for ( int col = 0; col < table.getColumnCount(); col++ ) {

		int maxWidth = 0;
		for ( int row = 0; row < table.getRowCount(); row++ ) {
			// Asks the table for the renderer that would draw this cell and renders its current
			// value unselected and unfocused, so the width matches normal drawing.
			TableCellRenderer r = table.getCellRenderer( row, col );
			Object value = table.getValueAt( row, col );
			Component comp = r.getTableCellRendererComponent( table, value, false, false, row, col );
			maxWidth = Math.max( comp.getPreferredSize().width, maxWidth );
		} // end row loop
					
		TableColumn column = columnModel.getColumn( col );
		column.setPreferredWidth( maxWidth );
	} // end column loop
} // end setTableColumnWidth

/**
 * Reloads one plane's selector and table from saState after the state has been reset; each table
 * write passes through the model's setValueAt and so also writes the value back into the state.
 */
private void refreshSAParameters( int plane ) {
		
	String signal = saState[plane].getSignal();
	// Unlike setupPanel, there is no fallback to the first entry when the signal is not found.
	int index = swTree[plane].signalIndex( plane, signal);
	signalComboBox[plane].setSelectedIndex( index );
	
	double cf = this.saState[plane].getCenterFreq();
	double sp = this.saState[plane].getFreqSpan();
	double rbw = this.saState[plane].getResBW();
	double vbw = this.saState[plane].getVideoBW();
	double st = this.saState[plane].getSweepTime();
	double att = saState[plane].getAttenuation();
	double rl = saState[plane].getRefLevel();
	double vs = saState[plane].getVertScale();
	
	// The centre frequency keeps four decimals while the other values keep one, the same formats
	// the model constructor uses.
	saTable[plane].setValueAt( (new DecimalFormat("0.0000")).format(cf), SaSettingsDialog.CF_ROW, 1 );
	saTable[plane].setValueAt( (new DecimalFormat("0.0")).format(sp), SaSettingsDialog.SP_ROW, 1 );
	
	String rbwStr = "Auto";
	// For each automatic row the Auto cell is written before the Value cell: with RBW not
	// automatic, setting column 3 to false first rewrites column 1 from getResBW, and the
	// following write then stores the same formatted string again.
	if ( !saState[plane].isAutoResBW() ) {
		rbwStr = (new DecimalFormat("0.0")).format(rbw);
		saTable[plane].setValueAt( false, SaSettingsDialog.RBW_ROW, 3 );
	}
	else {
		saTable[plane].setValueAt( true, SaSettingsDialog.RBW_ROW, 3 );	
	}
	saTable[plane].setValueAt( rbwStr, SaSettingsDialog.RBW_ROW, 1 );
	
	String vbwStr = "Auto";
	if ( !saState[plane].isAutoVidBW() ) {
		vbwStr = (new DecimalFormat("0.0")).format(vbw);
		saTable[plane].setValueAt( false, SaSettingsDialog.VBW_ROW, 3 );
	}
	else {
		saTable[plane].setValueAt( true, SaSettingsDialog.VBW_ROW, 3 );	
	}				
	saTable[plane].setValueAt( vbwStr, SaSettingsDialog.VBW_ROW, 1 );		
	
	String stStr = "Auto";
	if ( !saState[plane].isAutoSweepTime() ) {
		stStr = (new DecimalFormat("0.0")).format(st);
		saTable[plane].setValueAt( false, SaSettingsDialog.ST_ROW, 3 );
	}
	else {
		saTable[plane].setValueAt( true, SaSettingsDialog.ST_ROW, 3 );	
	}				
	saTable[plane].setValueAt( stStr, SaSettingsDialog.ST_ROW, 1 );		
	
	saTable[plane].setValueAt( (new DecimalFormat("0.0")).format(att), SaSettingsDialog.ATT_ROW, 1 );
	saTable[plane].setValueAt( (new DecimalFormat("0.0")).format(rl), SaSettingsDialog.RL_ROW, 1 );
	saTable[plane].setValueAt( (new DecimalFormat("0.0")).format(vs), SaSettingsDialog.VS_ROW, 1 );
	
}

/*------ Inner classes -------------------------------------------------------*/

/* This inner class plays the role of the JTable model
 * for the SA Settings Dialog table.
 */

class SADialogTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = -1724684682389073924L;
	/**
	 * Selects which SaState element all reads and writes of this model use.
	 */
	private int plane;
	
	/*
	 * Use the following arrays to hold data needed for the table display.
	 */
	
	/* Column names. */ 
	private String[] columnNames = { "Parameter", "Value", "Units", "Auto" } ;
  
	/**
	 * Rows follow the row constants: index 0 is centre frequency through index 7 for vertical
	 * scale; columns are name, value text, units and the Auto flag, which must be a Boolean in row
	 * 0 for getColumnClass to show a check box.
	 */
	private Object[][] saParam = { { "Center Frequency", "0.0", "MHz", new Boolean( false ) },
			                 { "Frequency Span", "0.0", "kHz", new Boolean( false ) },
			                 { "Resolution Bandwidth", "0.0", " Hz", new Boolean( false ) },
				   			 { "Video Bandwidth", "0.0", " Hz", new Boolean( false )  },
				   			 { "Sweep Time", "0.0", "sec", new Boolean( false )  },
				   			 { "Attenuation", "0.0", " dB", new Boolean( false )  },
				   			 { "Reference Level", "0.0", "dBm", new Boolean( false )  },
				   			 { "Vertical Scale", "0.0", "dB/div", new Boolean( false )  }
					   };
	
	/**
	 * Re-entry guards for setValueAt: blockCol1 is set while a Value write is updating its row's
	 * Auto cell, and blockCol3 while an Auto write is updating its row's Value cell, so each write
	 * calls the other at most once.
	 */
	private boolean blockCol1 = false;
	private boolean blockCol3 = false;
	
	/**
	 * Formats each state value into column 1: a positive bandwidth or sweep time is shown as a
	 * number, and any other value shows "Auto"; only a negative value also ticks the Auto cell.
	 */
	public SADialogTableModel( int plane ) {
		
		this.plane = plane;
		double cf = saState[plane].getCenterFreq();
		double sp = saState[plane].getFreqSpan();
		double rbw = saState[plane].getResBW();
		double vbw = saState[plane].getVideoBW();
		double st = saState[plane].getSweepTime();
		double att = saState[plane].getAttenuation();
		double rl = saState[plane].getRefLevel();
		double vs = saState[plane].getVertScale();
		
		saParam[SaSettingsDialog.CF_ROW][1] = ( new DecimalFormat("0.0000") ).format( cf );
		saParam[SaSettingsDialog.SP_ROW][1] = ( new DecimalFormat("0.0") ).format( sp );
		
		saParam[SaSettingsDialog.RBW_ROW][1] 
				= ( rbw > 0.0 ) ? (new DecimalFormat("0.0")).format(rbw) : "Auto";
		if ( rbw < 0.0 )
			saParam[SaSettingsDialog.RBW_ROW][3] = true;
		
		saParam[SaSettingsDialog.VBW_ROW][1]
				= ( vbw > 0.0 ) ? (new DecimalFormat("0.0")).format(vbw) : "Auto";
		if ( vbw < 0.0 )
			saParam[SaSettingsDialog.VBW_ROW][3] = true;
		
		saParam[SaSettingsDialog.ST_ROW][1]			
				= ( st > 0.0 ) ? (new DecimalFormat("0.0")).format(st) : "Auto";
		if ( st < 0.0 )
			saParam[SaSettingsDialog.ST_ROW][3] = true;		
		
		saParam[SaSettingsDialog.ATT_ROW][1] = ( new DecimalFormat("0.0") ).format( att );
		saParam[SaSettingsDialog.RL_ROW][1] = ( new DecimalFormat("0.0") ).format( rl );
		saParam[SaSettingsDialog.VS_ROW][1] = ( new DecimalFormat("0.0") ).format( vs );
	}
	
	/**
	 * Every Value cell is editable, but only the Auto cells of RBW, VBW and ST (rows 2 to 4) are;
	 * the other Auto cells stay unticked.
	 */
	public boolean isCellEditable( int row, int col ) {
		
		if ( col == 1 )
			return true;
		
		if ( col == 3
		     && row > SaSettingsDialog.SP_ROW  && row <= SaSettingsDialog.ST_ROW )
			return true;
		
		return false;
	}
	
	/**
	 * Handles both user edits and calls from the dialog: it parses or interprets the value, writes
	 * it to saState[plane], syncs the paired cell for automatic rows and finally stores the value
	 * and notifies the table.
	 */
	public void setValueAt( Object value, int row, int col ) {
		
		boolean auto = false;
		
		// Names and units are fixed text, so writes to columns 0 and 2 are ignored.
		if ( col != 1 && col != 3 )
			return;
		
		System.out.println( "\nStart of setValueAt: \n  value = " + value
				                + ", row = " + row + ", col = " + col 
				                + "\n  blockCo1 = " + blockCol1
				                + ", blockCol3 = " + blockCol3 );
		if ( col == 1 ) {
			
			// Set when this call comes from an Auto-column write that is already updating this
			// Value cell; returning here stops the second level of recursion before it writes
			// anything.
			if ( blockCol1 )
				return;
			
			String xStr = value.toString();
			double x = 0.0;
			Double xD = null;

			// "Auto" in any letter case is stored as the flag value -1.0 with the text normalised
			// to "Auto"; any other text must parse as a double, and on failure an error is
			// reported and neither state nor table changes.
			if ( xStr.equalsIgnoreCase( "Auto" ) ) {
				x = -1.0;
				value = "Auto";
				auto = true;
				
			}
			else {		
				try {
					xD = new Double( xStr );
				}
				catch ( NumberFormatException e ) {
					MsgUtil.errMessage( "Invalid numerical value: " + e.getMessage() );
					return;
				}			
			}
			if ( xD != null ) {
				x = xD.doubleValue();
			}
			
			// Chooses the setter from the row through rowToSaParam; rows 2 to 4 also set the
			// parameter's auto flag and then update the paired Auto cell.
			switch ( rowToSaParam.get( row ) ) {
				case CF:
					saState[plane].setCenterFreq( x );
					break;
				case SP:
					saState[plane].setFreqSpan( x );
					break;
				case RBW:
					saState[plane].setResBW( x );
					saState[plane].setAuto( SaParam.RBW, auto);
					// Blocks the nested column-3 call from writing back into this Value cell.
					// Tracing "auto" typed into RBW: x = -1 and auto = true, setResBW(-1), then
					// the nested call sets the Auto cell to true, sees blockCol1 and skips its own
					// column-1 write.
					blockCol1 = true;
					
					System.out.println( "\nCalling updateTable( this, " + auto + ", " + SaSettingsDialog.RBW_ROW + ", 3 )\n"
				                      + "  blockCol1 = " + blockCol1 + ", blockCol3 = " + blockCol3  );
					
					// The check is skipped when this call is itself nested inside a column-3
					// write, which already owns that Auto cell.
					if ( !blockCol3 ) 
						this.setValueAt( auto, SaSettingsDialog.RBW_ROW, 3 );
					break;
				case VBW:
					saState[plane].setVideoBW( x );
					saState[plane].setAuto( SaParam.VBW, auto );
					blockCol1 = true;
					
					System.out.println( "\nCalling updateTable( this, " + auto + ", " + SaSettingsDialog.VBW_ROW + ", 3 )\n"
				                      + "  blockCol1 = " + blockCol1 + ", blockCol3 = " + blockCol3  );
					if ( !blockCol3 ) 
						this.setValueAt( auto, SaSettingsDialog.VBW_ROW, 3 );
					break;
				case ST:
					saState[plane].setSweepTime( x );
					saState[plane].setAuto( SaParam.ST, auto);
					blockCol1 = true;
					
					System.out.println( "\nCalling updateTable( this, " + auto + ", " + SaSettingsDialog.ST_ROW + ", 3 )\n"
				                      + "  blockCol1 = " + blockCol1 + ", blockCol3 = " + blockCol3  );
					if ( !blockCol3 ) 
						this.setValueAt( auto, SaSettingsDialog.ST_ROW, 3 );
					break;
				case ATT:
					saState[plane].setAttenuation( x );
					break;
				case RL:
					saState[plane].setRefLevel( x );
					break;
				case VS:
					saState[plane].setVertScale( x );
					break;
				default:
					MsgUtil.errMessage( "setValueAt: Invalid attribute.", true, true, false );
					return;
			} // end switch on row
			
			// Cleared after the switch so that the next independent edit of a Value cell is not
			// ignored.
			blockCol1 = false;
			
			System.out.println( "\nEnd of col 1 switch:\n blockCol1 = " + blockCol1 + ", blockCol3 = " + blockCol3 );
			
		} // end if ( col == 1
		
		if ( col == 3 ) {
			
			System.out.println( "\nBefore col 3 switch: \n blockCol1 = " + blockCol1 + ", blockCol3 = " + blockCol3 );
			
			// Set when this call is nested inside a Value write that already owns this Auto cell.
			if ( blockCol3 )
				return;
			
			// Auto flags exist only for RBW, VBW and ST, i.e. rows 2 to 4; writes to other rows'
			// Auto cells are ignored.
			if ( row < SaSettingsDialog.RBW_ROW || row > SaSettingsDialog.ST_ROW )
				return;
			
			// Column 3 holds Booleans, so the value is unboxed directly.
			boolean x = (Boolean) value;
			
			// The auto flag is written first, and the value below is derived from it: ticking Auto
			// sets the parameter to -1 and shows "Auto", while unticking shows the value that the
			// state currently holds.
			saState[plane].setAuto( rowToSaParam.get(row), x);
			
			switch ( rowToSaParam.get( row ) ) {
				case CF:
				case SP:
				case ATT:
				case RL:
				case VS:
					break;
				case RBW:
					String rbwStr = "Auto";
					if ( x ) {
						saState[plane].setResBW( -1 );
					}
					else {
						double rbw = saState[plane].getResBW();
						rbwStr = (new DecimalFormat("0.0")).format(rbw);
					}				
					// Blocks the nested column-1 call from writing back into this Auto cell.
					// Tracing an untick of VBW: the current bandwidth is formatted, the nested
					// call parses it back, calls setVideoBW and setAuto(VBW, false), then sees
					// blockCol3 and stops.
					blockCol3 = true;
					
					System.out.println( "\nCalling updateTable( this, " + auto + ", " + SaSettingsDialog.RBW_ROW + ", 1 )\n"
				                      + "  blockCol1 = " + blockCol1 + ", blockCol3 = " + blockCol3 );
					if ( !blockCol1 )
						this.setValueAt( rbwStr, SaSettingsDialog.RBW_ROW, 1 );					
					break;
				case VBW:
					String vbwStr = "Auto";
					if ( x ) {
						saState[plane].setVideoBW( -1 );
					}
					else {
						double vbw = saState[plane].getVideoBW();
						vbwStr = (new DecimalFormat("0.0")).format(vbw);
					}				
					blockCol3 = true;
					System.out.println( "\nCalling updateTable( this, " + auto + ", " + SaSettingsDialog.VBW_ROW + ", 1 )\n"
				                      + "  blockCol1 = " + blockCol1 + ", blockCol3 = " + blockCol3 );
					if ( !blockCol1 )
						this.setValueAt( vbwStr, SaSettingsDialog.VBW_ROW, 1 );					
					break;
				case ST:
					String stStr = "Auto";
					if ( x ) {
						saState[plane].setSweepTime( -1 );
					}
					else {
						double st = saState[plane].getSweepTime();
						stStr = (new DecimalFormat("0.0")).format(st);
					}				
					blockCol3 = true;
					
					System.out.println( "\nCalling updateTable( this, " + auto + ", " + SaSettingsDialog.ST_ROW + ", 1 )\n"
				                      + "  blockCol1 = " + blockCol1 + ", blockCol3 = " + blockCol3 );
					if ( !blockCol1 )
						this.setValueAt( stStr, SaSettingsDialog.ST_ROW, 1 );					
					break;
			} // end switch
			// Cleared after the switch so that later clicks on Auto cells are handled.
			blockCol3 = false;			
			System.out.println( "\nEnd of col 3 switch:\n blockCol1 = " + blockCol1 + ", blockCol3 = " + blockCol3 );
		}
		
		// Reached by every write that was not rejected: the value is stored after the state
		// update, so a parse failure leaves the old cell text in place.
		saParam[row][col] = value;
		fireTableCellUpdated( row, col );
		System.out.println( "\nSetting saParam[ " + row + ", " + col + " ]"
                		  + " to " + value + " (an instance of " + value.getClass() + ")" );
	}
	
	/*
	 * These methods return the column names and the data elements of the table.
	 */
	public String getColumnName( int col ) {
		return columnNames[col];
	}
	
  /**
   * Returns the class of the values in the given column, taken from the first row.
   */
	public Class<?> getColumnClass( int col ) {
		// Uses row 0 to pick each column's class, giving String for the first three columns and
		// Boolean for Auto, which JTable draws as a check box.
		return this.getValueAt( 0, col ).getClass();
	}

	public int getRowCount() {
		return saParam.length;		
	}
	public int getColumnCount() {
		return columnNames.length;
	}
	
	public Object getValueAt( int row, int col ) {
		return saParam[row][col];
	}
	

} // end class SADialogTableModel

/**
 * Passes a newly selected signal for one plane on to saState[plane].
 */
private class SignalSelectHandler implements ItemListener {
	
	private int plane = -1;
	
	public SignalSelectHandler( int plane ) {
		this.plane = plane;
	}

	@Override
	public void itemStateChanged( ItemEvent e ) {
		
		// A selection change fires a DESELECTED event for the old item and a SELECTED event for
		// the new one; only the latter is acted on, so the state is set once per change.
		if ( e.getStateChange() == ItemEvent.SELECTED ) {
			String signal = (String) e.getItem();
			MsgUtil.postMessage( signal + " selected", true, true, true );
			saState[plane].setSignal( plane, signal );
		}		
	}

} // end class SignalSelectHandler

/**
 * Turns averaging on or off for one plane from the action command of the On or Off button.
 */
private class AveOnOffHandler implements ActionListener {
	
	private int plane = -1;
	
    protected AveOnOffHandler( int plane ) {
    	this.plane = plane;
    }
    
	/**
	 * Any other command only reports an error; the final message is posted in every case.
	 */
	public void actionPerformed( ActionEvent e ) {
		
		String command = e.getActionCommand();
		if ( command.equals( SaSettingsDialog.ON_COMMAND ) ) {
    		saState[plane].setAveraging( true );
    		MsgUtil.postMessage( PLANE_NAME[plane] + " averaging ON" );
    	}
    	else if ( command.equals( SaSettingsDialog.OFF_COMMAND ) ) {
    		saState[plane].setAveraging( false );
    		MsgUtil.postMessage( PLANE_NAME[plane] + " averaging OFF" );
    	}
    	else {
    		MsgUtil.errMessage( "Invalid averaging command: " + command, true, true, false );
    	}
		MsgUtil.postMessage( command + " pressed" );
	} // end actionPerformed
} // end AveOnOffHandler

/**
 * Copies the spinner's new value into the plane's number of averages.
 */
private class AveragesChangeListener implements ChangeListener {	
	
	private int plane;
	private JSpinner nAveSpinner;
	
	public AveragesChangeListener( int plane, JSpinner aveSpinner ) {
		this.plane = plane;
		nAveSpinner = aveSpinner;
	}
	@Override
	public void stateChanged( ChangeEvent e ) {
		
		Integer iAve = null;
		int nAve = -1;
		// The value is read from the spinner itself; for a SpinnerNumberModel built from int
		// values it is an Integer, and anything else gives an error message and a dialog.
		Object oAve = nAveSpinner.getValue();
		
		if ( oAve instanceof Integer ) {
			iAve = (Integer) oAve;
			nAve = iAve.intValue();
			saState[plane].setNAverages( nAve );
			MsgUtil.postMessage( "Number of averages updated. New value = " + nAve );
			return;
		}
		
		MsgUtil.errMessage( "Invalid nAve entry. Value entered = " + oAve, true, true, false );
		JOptionPane.showMessageDialog( SaSettingsDialog.this, "Invalid nAve entry", "Invalid entry", 
                				       JOptionPane.ERROR_MESSAGE );					
	} // end stateChanged
} // end class AveragesChangeListener

/**
 * Applies a harmonic number typed into the field and derives the centre frequency from it.
 */
private class HarmonicNumChangeHandler implements ActionListener {
	
	private int plane;	
	
    protected HarmonicNumChangeHandler( int plane ) {
    	this.plane = plane;
    }
	
	public void actionPerformed( ActionEvent e ) {
		int harmNum = -1;
		// With no action command set, a JTextField reports its text as the command, so this is the
		// typed entry; text that is not an integer shows an error dialog and changes nothing.
		String harmNumStr = e.getActionCommand();
		String errMsg = "Invalid harmonic number entry";
		
		try {
			harmNum = Integer.parseInt( harmNumStr );
		}
		catch( NumberFormatException ex ) {
			MsgUtil.errMessage( errMsg + ": value detected = " + harmNumStr, true, true, false );
			JOptionPane.showMessageDialog( SaSettingsDialog.this, errMsg, 
					                       "Invalid entry", JOptionPane.ERROR_MESSAGE );				
			return;
		}
		
		// The centre frequency is the harmonic number times frev, both in MHz: harmonic 3 with
		// frev 0.5 gives 1.5, shown as "1.5000".
		double frev = saState[plane].getFrev();
		double cf = harmNum * frev;
		saState[plane].setHarmonicNum( harmNum );
		saState[plane].setCenterFreq( cf );
		
		// This table write goes through the model's setValueAt, which parses the text and calls
		// setCenterFreq again with the rounded value.
		saTable[plane].setValueAt( ( new DecimalFormat("0.0000") ).format( cf ), SaSettingsDialog.CF_ROW, 1 );				
	}
	
}  // end class HarmonicNumChangeHandler

/**
 * Handles the Send Settings and Restore Defaults buttons of one plane, telling them apart by their
 * action commands.
 */
private class SADialogButtonHandler implements ActionListener {
		
	private int plane;
	
    protected SADialogButtonHandler( int plane ) {
    	this.plane = plane;
    }
    
    
	@Override
	public void actionPerformed( ActionEvent e ) {
		
		String name = e.getActionCommand();
		
		// Sending hands the dialog to invokeSetup, which applies the current saState[plane] to the
		// analyzer.
		if ( name.equals( SaSettingsDialog.sendSettingsButtonName ) ) {
			saState[plane].invokeSetup( SaSettingsDialog.this );	
			MsgUtil.postMessage( PLANE_NAME[plane] + " settings sent" );
		}
		else if ( name.equals( SaSettingsDialog.restoreSettingsButtonName ) ) {	
			// Restoring resets the state, then reloads the selector and table from it, and reminds
			// the user that the defaults reach the analyzer only after Send Settings is pressed.
			saState[plane].setDefaultState( plane );			
			SaSettingsDialog.this.refreshSAParameters( plane );
			MsgUtil.postMessage( PLANE_NAME[plane] + " default settings restored", true, true, true );
			JOptionPane.showMessageDialog( SaSettingsDialog.this, 
                    "Default settings restored.\nPress the Send Settings button to send to spectrum analyzer.",
                    "Default settings restored", JOptionPane.INFORMATION_MESSAGE );
		}
		else {
			MsgUtil.errMessage( "Invalid button name: " + name, true, true, false );
		}
		MsgUtil.postMessage( name + " pressed" );
	}
} // end class SADialogButtonHandler

	
/*------ Methods -------------------------------------------------------------*/

private static void sleep( long msec ) {
	// An interrupt only posts an error; the interrupted status is not set again.
	try {
		Thread.sleep( msec );
	}
	catch ( InterruptedException e ) {
		MsgUtil.errMessage( "InterruptedException thrown during SaState.sleep "
				+ e.getMessage(), true, true, false );
	}
	
} // end sleep


/**
 * Test entry point that starts the application framework, creates a framework frame and then
 * builds the dialog, whose constructor shows it.
 */
public static void main( String[] args ) {
	System.out.println( "Start of main" );
	
	ApplicationManager.init( args );

	System.out.println( "After ApplicationManager.init" );
	
	// The framework frame is created and sized but not shown here.
	JControlsFrame frame = new JControlsFrame();
	frame.setSize( 500, 150 );
	
	System.out.println( "\n\nTesting SA Settings Dialog\n" ); 						
	// Window construction and display happen inside this constructor, since initGUI calls
	// setVisible(true).
	SaSettingsDialog testSaDialog = new SaSettingsDialog();
	testSaDialog.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

    System.exit( 0 );
    
} // end main()

} // end class SaSettingsDialog
