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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
*  KlystronPanel class to create the node, device checkboxes for the Klystron
*/
public class KlystronPanel implements ActionListener, ChangeListener {
	/**
	 * Builds the Klystron tab: node checkboxes, trip bit checkboxes and the start/stop button.
	 */
	int KL0 = 1840;
	/**
	 * KLV has the same node number as KL0. Checking both Kly0 and KlyV adds 1840 twice to
	 * selectedNodes, and unchecking one removes only one copy.
	 */
	int KLV = 1840;
	int KL1 = 1841;
	int KL2 = 1842;
	int KL3 = 1843;
	int KL4 = 1844;
	int KL5 = 1845;
	int KL6 = 1846;
	int KL7 = 1847;
	int KLD = 1853;
	/**
	 * Each entry becomes a checkbox named by its decimal string; JobControl reads that name back
	 * with Integer.parseInt.
	 */
	int[] bitnum = {  0x141, 0x142, 0x143, 0x144, 0x145, 0x146, 0x147, 0x148, 0x149, 0x14A, 0x14B, 0x168, 0x169, 0x16A,
                    0x16B, 0x16C, 0x16D, 0x170, 0x198, 0x19A, 0x19B, 0x19C, 0x19E, 0x1A0, 0x1A1, 0x1A2, 0x1A3, 0x1A4,
                    0x1A5, 0x1A6, 0x1A7, 0x1A8, 0x1A9, 0x1AA, 0x1AB, 0x1AC, 0x1AE, 0x1AF, 0x1B0, 0x1B1, 0x1B2, 0x1B3 
};
	/**
	 * Order must match the checkbox names "0" to "8". KLD, at position 9, has no checkbox.
	 */
	int[] nodes = {KL0, KLV, KL1, KL2, KL3, KL4, KL5, KL6, KL7, KLD};

	Vector<String> systems = new Vector<>();
	Vector<String> bitNums = new Vector<>();
	Vector<String> bitText = new Vector<>();
	Vector<Integer> selectedNodes = new Vector<>();

	JButton startButton;

	TripPlot tripPlot = null;

	/**
	*  A new panel is created for the tab
	*
	* @return    The KlyPanel
	*/
	public JPanel creatPanel() {
		JPanel KlyPanel = new JPanel( new GridBagLayout() );
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridheight = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		KlyPanel.setPreferredSize( new Dimension( 500, 400 ) );

		// SystemCheckBoxPanel added to algorithm border
		JPanel systemCheckBoxPanel = new JPanel();
		// GridLayout with a nonzero row count ignores the column count, so all nine boxes go in a
		// single row.
		systemCheckBoxPanel.setLayout( new GridLayout( 1, 2 ) );
		systemCheckBoxPanel.setBorder( new BevelBorder( BevelBorder.RAISED ) );

		JCheckBox kl0 = new JCheckBox( "Kly0" );	// 1st node for given system
		JCheckBox klv = new JCheckBox( "KlyV" );
		JCheckBox kl1 = new JCheckBox( "Kly1" );
		JCheckBox kl2 = new JCheckBox( "Kly2" );
		JCheckBox kl3 = new JCheckBox( "Kly3" );
        JCheckBox kl4 = new JCheckBox( "Kly4" );
		JCheckBox kl5 = new JCheckBox( "Kly5" );
		JCheckBox kl6 = new JCheckBox( "Kly6" );
		JCheckBox kl7 = new JCheckBox( "Kly7" );

		kl0.setName( "0" );	// use as the index into nodes
		klv.setName( "1" );
		kl1.setName( "2" );
		kl2.setName( "3" );
		kl3.setName( "4" );
		kl4.setName( "5" );
		kl5.setName( "6" );
		kl6.setName( "7" );
		kl7.setName( "8" );

		kl0.addChangeListener( this );
                klv.addChangeListener( this );
		kl1.addChangeListener( this );
		kl2.addChangeListener( this );
		kl3.addChangeListener( this );
		kl4.addChangeListener( this );
		kl5.addChangeListener( this );
		kl6.addChangeListener( this );
		kl7.addChangeListener( this );

        // need to set the yellow background color
		kl0.setBackground( java.awt.Color.yellow );
                klv.setBackground( java.awt.Color.yellow );
		kl1.setBackground( java.awt.Color.yellow );
		kl2.setBackground( java.awt.Color.yellow );
		kl3.setBackground( java.awt.Color.yellow );
		kl4.setBackground( java.awt.Color.yellow );
		kl5.setBackground( java.awt.Color.yellow );
		kl6.setBackground( java.awt.Color.yellow );
		kl7.setBackground( java.awt.Color.yellow );

		// want to nest each row in sequence on the Panel
		systemCheckBoxPanel.add( kl0 );
		systemCheckBoxPanel.add( klv );
		systemCheckBoxPanel.add( kl1 );
		systemCheckBoxPanel.add( kl2 );
		systemCheckBoxPanel.add( kl3 );
		systemCheckBoxPanel.add( kl4 );
		systemCheckBoxPanel.add( kl5 );
		systemCheckBoxPanel.add( kl6 );
		systemCheckBoxPanel.add( kl7 );

		KlyPanel.add( systemCheckBoxPanel, gbc );

		// BitCheckBoxPanel added to any algorithm border
		String[] titles = new String[bitnum.length];	// will be the bitname assoc with word value
		int[] flags = new int[bitnum.length];	// used to determine IN_USE or OFF_LINE
		int[] trips = new int[bitnum.length];	// there will be errors in the drf reading so used trips from the live

		// figure out the titles, flags for the names, dummy node will be used
		DigitalData d = new DigitalData( nodes[2] );
		for( int i=0; i < bitnum.length; i++ ) {
			titles[i] = d.getTitle( bitnum[i] );
			flags[i] = d.getFlags( bitnum[i] );
			trips[i] = d.getTrips();
		}

		// 14 x 3 gives exactly 42 cells, one per bitnum entry. More entries would add columns.
		JPanel bitCheckBoxPanel = new JPanel( new GridLayout( 14, 3 ) );
		for( int i=0; i < bitnum.length; i++ ) {
			JCheckBox jcb = new JCheckBox( titles[i] );
			jcb.setName( bitnum[i]+"" );
			// Bits whose flags have 0x8000 clear are shown but cannot be selected.
			if( (flags[i] & 0x8000) == 0 ) jcb.setEnabled( false );
			jcb.addActionListener( this );
			bitCheckBoxPanel.add( jcb );
		}

		gbc.gridheight = 4;
		KlyPanel.add( bitCheckBoxPanel, gbc );

		// defined the start button here
		JPanel buttonPanel = new JPanel();
		startButton = new JButton( "Start Plot" );
                startButton.setBackground( Color.green );
                startButton.setForeground( Color.white );
		startButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				startPlot();
			}
		});
		buttonPanel.add( startButton );

		// attach the buttonPanel to the current KlyPanel
		gbc.gridheight = 1;
		KlyPanel.add( buttonPanel, gbc );

		return KlyPanel;
	}

	/**
	*  Method that calls the showPlot method in TripPlot
	*/
	private void startPlot() {

		if( startButton.getText().compareTo( "Start Plot" ) == 0 ) {

			if( tripPlot != null ) tripPlot.disposeFrame();	// so 2 frames dont show up

			// create a new instance of tripPlot and set the chart
			if( bitNums.size() == 0 ) {
				JOptionPane.showMessageDialog( null, "No Bits Selected" );
				return;
			}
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
			// they stay aligned only while titles are unique.
			bitNums.add( bitName );
			bitText.add( cb.getText() );
		}
		else if( bitNums.contains( bitName ) ) {
			bitNums.removeElement( bitName );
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

		int index = 0;
		JCheckBox cb = (JCheckBox)ce.getSource();
		// Change events also fire on rollover and press, not just selection. The contains checks
		// keep each system listed once.
		if( cb.isSelected() ) {	// want the text of the button for labels
			if( systems.contains( cb.getText() ) == false ) {
				systems.addElement( cb.getText() );
				index = Integer.parseInt( cb.getName() );
				selectedNodes.add( new Integer( nodes[index] ) );
			}
		}
		else if( systems.contains( cb.getText() ) ) {
			systems.remove( cb.getText() );	// remove String from system Vector
			index = Integer.parseInt( cb.getName() );
			selectedNodes.remove( new Integer( nodes[index] ) );
		}
	}
}
