/*
 * Builds a Swing expert panel that shows one chosen register for every BPM controller at once, in
 * a grid with one row per master node and one column per sub-unit. Radio buttons choose the
 * register. Changing the choice retitles the grid, blanks the indicators and re-subscribes data
 * acquisition for the new index. A setting box parses a hex value, asks for confirmation and
 * writes it to that register in every controller whose node checkbox is ticked. The data callback
 * routes incoming register arrays into the indicators and detail displays. The selected index,
 * registerToDetail, is shared by the listeners, the send path, the subscription and the callback.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import gov.velvetro.controls.applications.LinacBPM.ControllerID;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMDevices;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMExpert;
import gov.velvetro.controls.applications.LinacBPM.ReadDeviceList;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShort;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * Layout is built wholly in the constructor; live values arrive later through the callback
 * returned by getCallback.
 */
public class StatusAndRegisterTogetherPanel extends AbstractExpertPanel {

	private static final long serialVersionUID = -4169572219996262377L;
	
	/**
	 * Counts controller entries; each entry is one master number plus one sub-unit, so masters
	 * repeat.
	 */
	private static final int NUMBER_OF_MODULES = LinacBPMDevices.BPMControllerID.length;
	protected static final boolean ARRAY_SETTINGS_WORK = false;
	
	/**
	 * Register indices whose detail displays are updated by the callback; membership is tested
	 * with find.
	 */
	private static final int[] regNums = { 0, 1, 5, 8, 9, 10, 11, 31,
		32, 33, 34, 35, 13, 14 };
	/**
	 * Keyed by each controller's register name, holding one detail display per register index;
	 * filled in createCSRPanel and read in the callback.
	 */
	private Map<String, RegisterDetail[]> registerValues = new TreeMap<String, RegisterDetail[]>();
	protected String registerSettingName;

	private JPanel internal = new JPanel(new GridBagLayout());


	private JPanel csrPanel = new JPanel(new GridBagLayout());
	private JPanel globalSettingPanel = new JPanel();
	/**
	 * One indicator per controller, keyed like registerValues, showing only the array element at
	 * registerToDetail.
	 */
	private Map<String, RegisterBinary> csrIndicators = new TreeMap<String, RegisterBinary>();

	/**
	 * Zero-based register index; every displayed register number is this plus one.
	 */
	protected int registerToDetail = 0;
	private JLabel titleLabel;
	/**
	 * While true, the callback discards all data so updates cannot reach half-built maps.
	 */
	private boolean initializing = true;
	private JLabel settingsLabel = new JLabel("Gloabal setting value for register 1 (CSR):");
	private JCheckBox checkAllButton = new JCheckBox(); 
	/**
	 * Indexed by master number; the submit listener and sendValueToBPMs both read it to decide
	 * which nodes are targeted.
	 */
	private JCheckBox [] checkButton = new JCheckBox[LinacBPMDevices.ControllerMasterIPNames.length]; 

	public StatusAndRegisterTogetherPanel(boolean readOnlyMode) {
		super(readOnlyMode);

		initializing = true;

		// The checkboxes must exist before createCSRPanel places them in the grid.
		setupCheckBoxes();

		// Can we set to csrIndicators here, or do they exist until after
		// the panel is realized (after the constructor completes)?
		createCSRPanel();

		createSettingPanel();

		createDetailsPanel();

		add( getCSRPanel() );

		initializing = false;
		
	}
	
	/**
	 * Every box starts selected. The check-all box copies its state to each node box, but ticking
	 * a node box does not change the check-all box.
	 */
	private void setupCheckBoxes() {
		checkAllButton.setToolTipText("Select all BPMs to be targeted for the global settings;");
		checkAllButton.setSelected(true);
		checkAllButton.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				for( int i = 0; i < LinacBPMDevices.ControllerMasterIPNames.length;  i++ )
					checkButton[i].setSelected( ((JCheckBox) e.getSource()).isSelected() );
				
			}
		} );

		for( int i = 0; i < LinacBPMDevices.ControllerMasterIPNames.length;  i++ ) {
			checkButton[i] = new JCheckBox();
			checkButton[i].setToolTipText("Select all BPMs in node " + LinacBPMDevices.ControllerMasterIPNames[i] );
			checkButton[i].setSelected(true);
		}
	}

	private void createCSRPanel() {
		Insets insets = new Insets(1,1,1,1);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = 8;
		gbc.insets = insets;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.BOTH;
		// Shows the one-based number, e.g. index 0 gives "register number 1".
		titleLabel = new JLabel ("All the values for register number " + (registerToDetail+1) + ", '"
				+ StatusAndRegistersPanel.RegisterNames[registerToDetail] + "'" );
		titleLabel.setFont( new Font( "SansSerif", Font.BOLD, 18) );
		csrPanel.add( titleLabel, gbc );

		// Zero rows with 24 columns lets GridLayout add rows as buttons are added.
		JPanel tempPanel = new JPanel( new GridLayout(0,24) );
		ButtonGroup bg = new ButtonGroup();

		ActionListener radioSelectionListener = 
				new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The action command is the zero-based index stored on each button when it was
				// made.
				registerToDetail = Integer.parseInt(evt.getActionCommand() );
				titleLabel.setText( "All the values for register number " + ( registerToDetail+1 ) + ", '"
						+ StatusAndRegistersPanel.RegisterNames[registerToDetail] + "'" );
				// Resets each indicator to 65535 so the old register's values are not read as the
				// new one's until fresh data arrive.
				if( csrIndicators.size() > 0 )
					for( String key : csrIndicators.keySet() )
						csrIndicators.get(key).setValue( 65535 );

				// From index 9 up, the hex number is added, e.g. index 10 gives "register 11
				// (0xB), '...'".
				settingsLabel.setText( "Global setting value for register " + ( registerToDetail+1 ) +
						( registerToDetail > 8 ? " (0x"
								+ Integer.toHexString( registerToDetail+1 ).toUpperCase() + "), '": ", '" )  
						+ StatusAndRegistersPanel.RegisterNames[registerToDetail] + "'" );
				// Re-subscribes so the setting device for the new index is read.
				setupLocalDAQ();
			}
		};

		for( int i = 0; i < StatusAndRegistersPanel.RegisterNames.length; i++ ) {
			// Labels are one-based hex padded to two digits: i=14 gives "0f", i=15 gives "10".
			String registerNumber = Integer.toHexString( i+1 );
			if( i < 15 )
				registerNumber = "0" + registerNumber;

			JRadioButton rb = new JRadioButton( registerNumber );
			rb.setFont( new Font( "monospaced", Font.PLAIN, 10 ) );
			rb.setToolTipText( "(" + (i+1) + ") " + StatusAndRegistersPanel.RegisterNames[i] );
			rb.setSelected( i == registerToDetail );
			rb.setActionCommand( "" + i );
			rb.addActionListener(radioSelectionListener);
			// Indices 7, 15, 23 and so on are shaded, matching the legend rows in the help window.
			if( i % 8 == 7 ) {		// Shade every eighth button for ease of viewing
				rb.setOpaque( true );
				rb.setBackground( new Color( 220, 220, 220 ) );
			}
			rb.setBorder(BorderFactory.createLineBorder( Color.black ) );
			tempPanel.setBorder( BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder( Color.blue ), 
					BorderFactory.createEmptyBorder( 2,2,2,2 ) ) );
			tempPanel.add( rb );
			bg.add( rb );
		}
		// Fills one grid cell so the help button sits after a gap.
		tempPanel.add( Box.createRigidArea( new Dimension(1,1) ) );
		JButton helpButton = new JButton( "?" );
		helpButton.setMargin( new Insets(1,1,1,1) );
		helpButton.setFont( new Font( "sansserif", Font.PLAIN, 10) );
		tempPanel.add( helpButton );

		helpButton.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Lists each register's hex label and name, 16 to a column pair.
				JPanel regLegendPanel = new JPanel( new GridBagLayout());
				GridBagConstraints c = new GridBagConstraints();
				c.fill = GridBagConstraints.BOTH;
				int setForFutureExpansion = 0;
				c.gridy = 0;
				for( int i = 0; i < StatusAndRegistersPanel.RegisterNames.length; i++ ) {
					c.gridx = setForFutureExpansion + 0;
					c.insets = new Insets( 3,10,3,3 );
					JLabel legendLabel = new JLabel( ( i < 15 ? "0" : "" ) + Integer.toHexString(i+1) + ": ");
					JLabel meaningLabel = new JLabel( StatusAndRegistersPanel.RegisterNames[i] );
					meaningLabel.setFont( meaningLabel.getFont().deriveFont( Font.PLAIN ) );
					if( i % 8 == 7 ) {
						legendLabel.setOpaque( true );
						legendLabel.setBackground( new Color( 220, 220, 220 ) );
						meaningLabel.setOpaque( true );
						meaningLabel.setBackground( new Color( 220, 220, 220 ) );
					}
					regLegendPanel.add( legendLabel, c );
					c.gridx = setForFutureExpansion + 1;
					c.insets = new Insets( 3,1,3,10 );
					regLegendPanel.add( meaningLabel, c );
					c.gridy++;
					// After every 16 entries the layout moves two columns right and back to row 0,
					// e.g. i=15 ends the first pair and i=16 starts at gridx 2.
					if( i % 16 == 15 ) {
						setForFutureExpansion += 2;		// Each group of 16 goes into the next pair of columns.
						c.gridy = 0;
					}
				}
				JFrame regHelpFrame = new JFrame( "The meaning of the BPM registers" );
				regHelpFrame.setContentPane( regLegendPanel );
				regHelpFrame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
				regHelpFrame.pack();
				regHelpFrame.setVisible( true );
			}
		} );


		gbc.gridy++;
		csrPanel.add( tempPanel, gbc );

		gbc.gridwidth = 1;
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.insets = insets;
		JLabel nodeLabel = new BlueLabel( "Node" );
		csrPanel.add( nodeLabel, gbc );
		gbc.gridx++;
		csrPanel.add( checkAllButton, gbc );
		gbc.gridx++;
		csrPanel.add( getLab( "Controller" ), gbc );
		gbc.gridx++;
		csrPanel.add( getLab( "SubUnit 1" ), gbc );
		gbc.gridx++;
		csrPanel.add( getLab( "SubUnit 2" ), gbc );
		gbc.gridx++;
		csrPanel.add( getLab( "SubUnit 3" ), gbc );
		gbc.gridx++;
		csrPanel.add( getLab( "SubUnit 4" ), gbc );
		gbc.gridx++;
		csrPanel.add( getLab( "SubUnit 5" ), gbc );

		// First data row; the extra offset leaves space below the header row.
		int gridyOffset = gbc.gridy + 2;			// For separators in the main display

		// A separator is placed before each master controller flagged here:
		boolean [] addSeparator = { false, false, false, false,  true, false, false, false, false,  true, 
				false, false, false, false, false, false } ;
		// Every controller shares the row masterNumber + gridyOffset with the other sub-units of
		// its master. The label and checkbox are placed only for sub-unit 0.
		for( int i = 0; i < NUMBER_OF_MODULES; i++ ) {
			int masterNumber = LinacBPMDevices.BPMControllerID[i].getNumber();
			int subUnit = LinacBPMDevices.BPMControllerID[i].getSubUnit();

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = insets;

			if( subUnit == 0 ) {
				// First show the master I.D. (ctrl #)
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = masterNumber +	// Deal with ordering or displays
						gridyOffset; // room for labels and separators

				// Adding a separator shifts this row and all later rows down one, by raising
				// gridyOffset. Rows line up only if each master's sub-unit 0 entry comes before
				// its other sub-units in BPMControllerID.
				if( addSeparator[masterNumber] ) {
					gridBagConstraints.gridwidth = 8;
					gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
					gridBagConstraints.insets = new Insets(5,0,5,0);
					JSeparator sep = new JSeparator();
					sep.setBackground( Color.BLUE );
					csrPanel.add( sep, gridBagConstraints );
					gridBagConstraints.gridwidth = 1;
					gridBagConstraints.gridy++;
					gridBagConstraints.insets = new Insets(0,0,0,0);
					gridyOffset++;
				}

				// The tooltip does a DNS lookup per master while the panel is built, so a slow
				// resolver delays construction.
				JLabel masterIDLabel = new BlueLabel( LinacBPMDevices.ControllerMasterIPNames[ masterNumber ]  );
				masterIDLabel.setToolTipText( LinacBPMDevices.ControllerMasterIPNames[ masterNumber ]
						+ ": " + performNSLookup( LinacBPMDevices.ControllerMasterIPNames[ masterNumber ] ) );
				csrPanel.add( masterIDLabel, gridBagConstraints  );
				gridBagConstraints.gridx++;
				csrPanel.add( checkButton[masterNumber], gridBagConstraints );
			}
			// Columns 0 and 1 hold the node label and checkbox, so sub-unit 0 (the controller)
			// lands in column 2 and sub-unit 5 in column 7.
			gridBagConstraints.gridx = subUnit + 2;
			gridBagConstraints.gridy = masterNumber + 		// Put the modules in order
					gridyOffset; // room for labels and separators


			RegisterBinary ri = new RegisterBinary( LinacBPMDevices.BPMControllerID[i].getRegisterName(), 0, null, null, this, 80 );
			ri.setToolTipText( LinacBPMDevices.BPMControllerID[i].getRegisterName()
					+ ": Master# " + masterNumber + ", SubUnit# " + subUnit);
			// Same blank value the radio listener uses on reset.
			ri.setValue( 65535 );
			csrIndicators.put( LinacBPMDevices.BPMControllerID[i].getRegisterName(), ri );
			csrPanel.add( ri, gridBagConstraints );


			// Detail displays for every register of this controller

			RegisterDetail [] rd = new RegisterDetail[StatusAndRegistersPanel.RegisterNames.length];
			for( int k = 0; k < rd.length; k++ ) {
				// Indices 6 and up, except 35, become decimal displays with a scale picked per
				// index: 13 and 14 have their own scales and the rest use 0.1. Other indices are
				// binary displays.
				rd[k] = ( k >= 6 && k != 35 ? 
						new RegisterDecimal(null, 0 , 
								( k == 5 ? 1.0 : ( k == 14 ? 0.0002777777777777778 : ( k == 13 ? 0.7585 : 0.1 ) ) ), 
								0.0, null, this )  :
									new RegisterBinary(null, 0, this ) );
				// Decimal displays are turned off so they only show values.
				if( rd[k] instanceof RegisterDecimal )
					((RegisterDecimal)rd[k]).setEnabled( false );
			}

			registerValues.put( LinacBPMDevices.BPMControllerID[i].getRegisterName(), rd );
		}
	}

	private void createDetailsPanel() {
		JPanel labelPanel = new JPanel();
		labelPanel.add( internal );
		this.add( labelPanel );
	}

	private void createSettingPanel() {
		// Enter in the field and the Send button share one listener.
		final JTextField settingField = new JTextField( 5 );
		ActionListener submitListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Parsed as hex, e.g. "1A2" gives 418. Non-hex or out-of-range text throws and
					// reaches the catch below.
					int val = Integer.parseInt( settingField.getText(), 16 );
					String selectedControllers = "";
					for( int i = 0; i < LinacBPMDevices.ControllerMasterIPNames.length;  i++ )
						if(  checkButton[i].isSelected() )
							selectedControllers += "<li>" + LinacBPMDevices.ControllerMasterIPNames[i] + "</li>";
					// With no node ticked, only a message is shown and nothing is sent.
					if( selectedControllers.length() == 0 )
						JOptionPane.showMessageDialog( settingField, "No BPMs selcted." );							
					else {
						String txt = settingField.getText().toUpperCase();
						// Padding only affects the confirmation text, e.g. "a" shows as "000A";
						// val is unchanged.
						while( txt.length() < 4 )
							txt = "0" + txt;

						String message = "<html>Send 0x" + txt + " to register " + (registerToDetail + 1)
								+ " in these controllers:<ul>" + selectedControllers + "</ul></html>";
						// Only OK sends; Cancel or No leaves everything as it was.
						if( JOptionPane.showConfirmDialog( settingField, message )
								== JOptionPane.OK_OPTION )
							sendValueToBPMs( val );
					}
				}
				catch( Exception ex ) {
					// Shows the text as entered in upper case and sends nothing.
					JOptionPane.showMessageDialog( settingField, "The entry is not a valid hex string: '" 
													+ settingField.getText().toUpperCase() + "'" );
					return;
				}
				
			}
		};
		settingField.addActionListener( submitListener );
		JButton settingButton = new JButton( "Send" );
		settingButton.addActionListener( submitListener );

		Box setB = Box.createHorizontalBox();
		setB.add( Box.createGlue() );
		setB.add( settingsLabel );
		setB.add( Box.createRigidArea( new Dimension(5,5) ) );
		setB.add( new JLabel( "0x" ) );
		setB.add( settingField );
		setB.add( Box.createRigidArea( new Dimension(5,5) ) );
		setB.add( settingButton );
		setB.add( Box.createGlue() );
		setB.setBorder( BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder( Color.yellow, 2 ), 
				BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );
		globalSettingPanel.add( setB );
	}
	
	/**
	 * Gets the setting job for the selected register, opens a settings window of 6100 ms, then
	 * writes val to that element of every controller whose master node is ticked. It logs the
	 * total time taken.
	 */
	protected void sendValueToBPMs( int val ) {
		long startTime = System.currentTimeMillis();
		
		SettingJob selectionJob = reader.getSettingJob( registerToDetail );
		
		ReadDeviceList.enableSettings( 6100, TimeUnit.MILLISECONDS );

		// Every entry is visited, sub-units included; the node checkbox decides for all entries of
		// that master.
		for( ControllerID controller : LinacBPMDevices.BPMControllerID ) {
			String registerName = controller.getRegisterNameSetting() + "[" + registerToDetail + "]";
			try {
				if( ! checkButton[ controller.getNumber()].isSelected() )
					continue;
				// The cast keeps the low 16 bits, e.g. 0x1FFFF is sent as 0xFFFF, printed as -1.
				TimedShort tl = new TimedShort( (short) val );
				selectionJob.setData( registerName,  TimedNumberFactory.toProto( tl ) );
				pln( "Sent a new setting, " + val + " (" + tl + "), to " + registerName );
				// Spaces the writes 20 ms apart, so the loop's run time grows with the number of
				// selected entries.
				Thread.sleep( 20 );		
			}
			catch (JobException e) {
				System.err.println( "Failed to make setting for " + registerName );
				e.printStackTrace();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		pln( "That took " + ( System.currentTimeMillis() - startTime ) + " milliseconds" );
	}

	/**
	 * Resolves the node name inside a fixed domain and returns its dotted address, or "unknown" if
	 * it cannot be resolved; the call blocks while DNS answers.
	 */
	public String performNSLookup(String host) {
		try{
			InetAddress ia = InetAddress.getByName( host + ".controls.example");
			return ia.getHostAddress();
		} catch (UnknownHostException e) {
			System.out.println("Unrecognized host");
			return "unknown";
		}
	}

	/**
	 * Builds a header cell: a 20x20 spacer then the text, in a blue border.
	 */
	private static JComponent getLab( String l ) {
		JLabel tmp = new JLabel( l );
		Box b = Box.createHorizontalBox();
		b.add( Box.createRigidArea( new Dimension(20,20) ) );
		b.add( tmp );
		b.setBorder( BorderFactory.createLineBorder(Color.blue) );
		return b;
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		pln( "ActionPerformed called--nothing implemented yet." );
	}
	
	private void pln( String s ) {
		System.out.println(this.getClass().getSimpleName() + ": " + s);
	}

	@Override
	public String getName() {
		return "Registers and Status";
	}

	/**
	 * Stacks the register grid above the global setting box.
	 */
	protected JComponent getCSRPanel() {
		Box b = Box.createVerticalBox();
		b.add( csrPanel );
		b.add( Box.createRigidArea( new Dimension(2,2) ) );
		b.add( globalSettingPanel );
		return b;
	}
	
	/**
	 * Subscribes only the first time, while no reader exists; later calls just log and skip.
	 */
	@Override
	protected void continueInitialization( ControllerID cID ) {
		if( reader == null )
			setupLocalDAQ();
		else
			pln( "Skipping initialization" );
	}
	
	private void setupLocalDAQ() {
		Set<String> devices = new TreeSet<String>();
		// Suffix asking for periodic reads at LinacBPMExpert.frequency.
		String freq = "@P," + LinacBPMExpert.frequency + "H";
		// Two devices per controller: the whole register array, and the setting element for the
		// selected index. The set drops duplicates.
		for( ControllerID cID : LinacBPMDevices.BPMControllerID ) {
			devices.add( cID.getRegisterName() + "[]" + freq );			
			devices.add( cID.getRegisterNameSetting() + "[" + registerToDetail + "]" + freq );
		}
		pln( "Have set up " + devices.size() + " devices at " + System.currentTimeMillis() );

		setupDAQ( devices );
	}

	@Override
	protected TimedNumberCallback getCallback() {
		return new TimedNumberCallback() {

			@Override
			public void dataChanged(String device, TimedNumber value) {
				// Covers callbacks that fire before the constructor finishes.
				if( initializing ) {
					pln( "Cannot update right now--initializing!" );
					return;
				}

				if ( device != null ) {
					if (value instanceof TimedError)
						pln( device + "\t" + value );
					else {
						// Only names containing "RG" are handled; anything else is logged.
						if( device.contains( "RG" ) )
							try {
								if( device.contains( "[]" ) ) {
									// Turns an array device name back into the map key, e.g.
									// "A_B[]@P,..." gives "A:B".
									String regName = device.substring( 0, device.indexOf( '[' ) ).replace('_', ':');
									RegisterDetail [] rd = registerValues.get( regName );
									int k = 0;
									// Tested on the raw device name, so detail displays update
									// only when that name has a colon.
									boolean hasColon = device.contains( ":" );
									// k is the register index of each array element, counting from
									// 0.
									for( Double d: (TimedDoubleArray) value ) {
										int regVal = d.intValue();
										// The element at the selected index drives the grid
										// indicator, whatever its index; detail displays take only
										// the indices listed in regNums.
										if( k == registerToDetail )
											csrIndicators.get( regName ).setValue( regVal );
										if( find( k, regNums ) )
											if( hasColon )
												rd[k].setValue( regVal );
										k++;
									}
								} else if( device.contains( "[" ) && device.contains( "]" ) && device.contains( "_" ) ) { 
									// Readings of an individual register are not displayed
								}
								else
									throw new Exception( "Unknown device received: " + device );
							}
							catch( Exception e ) {
								// Catches failures from unknown names, missing map entries and a
								// value that is not an array, so one bad reading does not stop
								// later callbacks.
								pln( "Error on callback for '" + device + "', val=[" + value + "]" );
								e.printStackTrace();
							}
						else
							pln( hashCode() + "Error on callback: Not sure what to expect, but got '"
									+ device + "', val=[" + value + "]" );
					}
				}
				else
					pln( "Device is null!?" );
			}
		};

	}

	/**
	 * Linear search; returns true on the first match and false for an empty array.
	 */
	private static boolean find( int num, int [] arry ) {
		for( int i = 0; i < arry.length; i++ )
			if( num == arry[i] )
				return true;
		
		return false;
	}

}
