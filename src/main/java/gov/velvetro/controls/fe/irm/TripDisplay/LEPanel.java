package gov.velvetro.controls.fe.irm.TripDisplay;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.fe.irm.TripReport.DigitalData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Class that contains the devicesPanel for LE system of tabbed panes
 */
public class LEPanel implements ActionListener, ChangeListener {
	/**
	 * Builds the LE tab. The lists here are handed as they stand to TripPlot.showPlot.
	 */
	Vector<String> systems = new Vector<>();	// active systems number as string
    Vector<String> bitNums = new Vector<>();
	Vector<String> bitText = new Vector<>();
	Vector<Integer> selectedNodes = new Vector<>();

	/**
	 * Each entry becomes a checkbox named by its decimal string; JobControl reads that name back
	 * with Integer.parseInt.
	 */
	int[] bitnum = {   0x10F, 0x115, 0x145, 0x11D,
    0x144, 0x11F, 0x11E, 0x110, 0x111, 0x11B, 0x118, 0x119,
    0x131, 0x130, 0x112, 0x147, 0x11C, 0x020
	};
	/**
	 * Order must match the checkbox names "0" to "5". RF7 is at position 5, since there is no RF6
	 * box.
	 */
	int[] nodes = {0x611, 0x612, 0x613, 0x614, 0x615, 0x617};
	JButton startButton;

	TripPlot tripPlot = null;

	/**
	*  Method that creates the panel for the LE panel in the other system of tabbed panes
	*@return JPanel. 
	*/

	public JPanel creatPanel() {

		JPanel LEPanel = new JPanel( new GridBagLayout() );
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridheight = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		LEPanel.setPreferredSize( new Dimension( 500, 400 ) );

		// SystemCheckBoxPanel added to algorithm border
		JPanel systemCheckBoxPanel = new JPanel();
		// GridLayout with a nonzero row count ignores the column count, so the six boxes sit in a
		// single row.
		systemCheckBoxPanel.setLayout( new GridLayout( 1, 2 ) );
        systemCheckBoxPanel.setBorder( new BevelBorder( BevelBorder.RAISED ) );

		// need to specify the right LE system numbers and names here
		JCheckBox rf1 = new JCheckBox( "RF1" );
		JCheckBox rf2 = new JCheckBox( "RF2" );
		JCheckBox rf3 = new JCheckBox( "RF3" );
		JCheckBox rf4 = new JCheckBox( "RF4" );
		JCheckBox rf5 = new JCheckBox( "RF5" );
		JCheckBox rf7 = new JCheckBox( "RF7" );

		rf1.setName( new String( "0" ) );	// use as the index into nodes
		rf2.setName( new String( "1" ) );
		rf3.setName( new String( "2" ) );
		rf4.setName( new String( "3" ) );
		rf5.setName( new String( "4" ) );
		rf7.setName( new String( "5" ) );

        // need to set the yellow background color
		rf1.setBackground( java.awt.Color.yellow );
		rf2.setBackground( java.awt.Color.yellow );
		rf3.setBackground( java.awt.Color.yellow );
		rf4.setBackground( java.awt.Color.yellow );
		rf5.setBackground( java.awt.Color.yellow );
		rf7.setBackground( java.awt.Color.yellow );

		rf1.addChangeListener( this );
		rf2.addChangeListener( this );
		rf3.addChangeListener( this );
		rf4.addChangeListener( this );
		rf5.addChangeListener( this );
		rf7.addChangeListener( this );

		// want to nest each row in sequence on the Panel
		systemCheckBoxPanel.add( rf1 );
		systemCheckBoxPanel.add( rf2 );
		systemCheckBoxPanel.add( rf3 );
		systemCheckBoxPanel.add( rf4 );
		systemCheckBoxPanel.add( rf5 );
		systemCheckBoxPanel.add( rf7);

		LEPanel.add( systemCheckBoxPanel, gbc );

        // BitCheckBoxPanel added to any algorithm border
		String[] titles = new String[bitnum.length];	// will be the bitname assoc with word value
		int[] flags = new int[bitnum.length];	// used to determine IN_USE or OFF_LINE
		int[] trips = new int[bitnum.length];	// there will be errors in the drf reading so used trips from the live

		// figure out the titles, flags for the names, dummy node will be used
		DigitalData d = new DigitalData( nodes[0] );
		for( int i=0; i < bitnum.length; i++ ) {
			titles[i] = d.getTitle( bitnum[i] );
			flags[i] = d.getFlags( bitnum[i] );
			trips[i] = d.getTrips();
		}

		// Seven rows are fixed, so 18 boxes get three columns, and the last column is partly
		// empty.
		JPanel bitCheckBoxPanel = new JPanel( new GridLayout( 7, 3 ) );
		for( int i=0; i < bitnum.length; i++ ) {
			// Every title must have at least four characters, or substring throws.
			JCheckBox jcb = new JCheckBox( titles[i].substring(4) );	// drop the leading characters of the title
			jcb.setName( bitnum[i]+"" );	// this is received as an int
			// Bits whose flags have 0x8000 clear are shown but cannot be selected.
			if( (flags[i] & 0x8000) == 0 ) jcb.setEnabled( false );
			jcb.addActionListener( this );
			bitCheckBoxPanel.add( jcb );
		}

		gbc.gridheight = 4;
		LEPanel.add( bitCheckBoxPanel, gbc );

		// defined the start button here
		JPanel buttonPanel = new JPanel();
		startButton = new JButton( "Start Plot" );
        startButton.setBackground( Color.green );
        startButton.setForeground( Color.white );
		startButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				startPlot();
			}
		} );
		buttonPanel.add( startButton );

		// attach the buttonPanel to the current LEPanel
		gbc.gridheight = 1;
		LEPanel.add( buttonPanel, gbc );

		return LEPanel;
	}

	/**
	*  Method that calls the showPlot method in TripPlot
	*/
	private void startPlot() {
		if( startButton.getText().compareTo( "Start Plot" ) == 0 ) {

			// Any earlier plot frame is disposed before a new one opens.
			if( tripPlot != null ) tripPlot.disposeFrame();	// so 2 frames dont show up

			// create a new instance of tripPlot and set the chart
			tripPlot = new TripPlot();
			// If showPlot returns false the button keeps "Start Plot", so the next click tries
			// again.
			if( tripPlot.showPlot( systems, bitNums, bitText, selectedNodes ) == false ) return;

			startButton.setText( "Stop Plot" );
                        startButton.setBackground( Color.red );
		}
		else {
			// The text only becomes "Stop Plot" after a successful start, so tripPlot is set here.
			tripPlot.stopPlot();
			startButton.setText( "Start Plot" );
                	startButton.setBackground( Color.green );
		}

	}

	/**
	*  Method implemented to add or remove a bit when its checkbox is toggled
	*
	* @see  <code>ActionListener</code>
	*/
	public void actionPerformed( ActionEvent ae ) {

		JCheckBox cb = (JCheckBox)ae.getSource();
		String bitName = cb.getName();

		if( cb.isSelected() ) {
			// bitNums and bitText are parallel lists. Removing by text drops the first match, so
			// they stay aligned only while the shortened titles are unique.
			bitNums.add( bitName );
			bitText.add( cb.getText() );
		}
		else if( bitNums.contains( bitName ) ) {
			bitNums.removeElement( bitName ); // remove this bit from the list
			bitText.removeElement( cb.getText() );
		}

		if( ClassBugs.isClassBugs() ) {
			System.out.print( "bitNums = " );
			for( int i = 0; i < bitNums.size(); i++ ) {
				System.out.print( Integer.toHexString(Integer.parseInt(bitNums.elementAt(i))) + " " );
			}
			System.out.println();
		}
        }


	/**
	*  Method to add checkbox change actions
	*
	* @see  <code>ChangeListener</code>
	*/
	public void stateChanged( ChangeEvent ce ) {

		int i = 0;
		JCheckBox cb = (JCheckBox)ce.getSource();
		// Change events also fire on rollover and press, not just selection. The contains checks
		// keep each system and node listed once.
		if( cb.isSelected() ) {	// want the text of the button for labels
			if( systems.contains( cb.getText() ) == false ) {
				systems.addElement( cb.getText() );
				i = Integer.parseInt( cb.getName() );
				selectedNodes.add( new Integer( nodes[i] ) );
			}
		}
		else if( systems.contains( cb.getText() ) ) {
			systems.remove( cb.getText() );	// remove String from system Vector
			i = Integer.parseInt( cb.getName() );
			selectedNodes.remove( new Integer( nodes[i] ) );
		}
	}
}
