/*
 * Builds the Swing window for one node: a video area on the left and, on the right, the display
 * and unit buttons plus INC and DEC. A click reaches buttonAction through ButtonActionListener and
 * becomes a status write in Lites, while key presses on the panel go to GetData.setKey. startReq
 * creates a fresh Lites and GetData thread for the current node, and the node-select and rate
 * actions restart or reconfigure that polling. Key input needs focus, so the panel takes focus at
 * the end of setup and again after each click.
 */
package gov.velvetro.controls.fe.irm.PageG;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class PageGFrame extends JControlsFrame {

	private static final long serialVersionUID = 1L;

	String lafWindows = new String( "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" );

	int node;

	BevelBorder bevelLowered = new BevelBorder( BevelBorder.LOWERED );
	BevelBorder bevelRaised = new BevelBorder( BevelBorder.RAISED );

	JPanel panel;

	JButton adButton,daButton,nomButton,tolButton,setButton,engButton,volButton,hexButton,incButton,decButton;

	Color lightblue = new Color( 140,180,250 );

	//  Components of a PageG page
	GetData getData = null;
	Video video;
	Lites lites;

	/**
	 * Order matters: Lites maps indexes 0 to 9 to its bit masks, GetData uses entries 8 and 9 for
	 * Page Up and Page Down, and each string is the text and action command of its button.
	 */
	static final String[] buttonLabels = { " A/D ", " D/A ", " NOM ", " TOL ", " SET ", 
		" ENG ", " VLT ", " HEX ", " INC ", " DEC " };

	static boolean alone = true;

	public PageGFrame( String cmdLineArg ) { 
		// The argument is read as hex, so "593" gives node 0x593; polling always starts.
		node = Integer.parseInt( cmdLineArg, 16 );
		pginit();
		startReq();
	}
	
	public PageGFrame( String[] args ) { 
		node = Integer.parseInt( args[0], 16 );
		pginit();
		// With an argument array, polling starts only for nodes above 0x500; otherwise getData
		// stays null until startReq runs, for example from SelectAction.
		if( node > 0x500 )
			startReq();

	}

	//
	//  Builds the window: key actions, button panels and video area.
	//
	private void pginit() {
		setTitle( "PageG on Node0" + Integer.toHexString(node) + ".site.example" );
		setResizable( false );

		try {
			UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
		} catch( Exception e ) {
		}

		// --- establish actions (keystrokes) ---

		AbstractAction selectAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed( ActionEvent e ) {
				// Input is parsed as hex; Cancel returns null and leaves the node and polling
				// unchanged, while non-hex text throws NumberFormatException out of the action.
				String nodeLocal = JOptionPane.showInputDialog(null, "Enter node number ", Integer.toHexString(node) );
				if( nodeLocal != null ) {
					node = Integer.parseInt( nodeLocal, 16);
					setTitle( "PageG on Node0" + Integer.toHexString(node) + ".site.example" );
					startReq();
				}
			}
		}; 

		AbstractAction hz1Action = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed( ActionEvent e ) {
				// Each rate action passes one value to setRate and sets a matching video.blink: 15
				// with 1, 5 with 2, 3 with 3, 2 with 6 and 1 with 12.
				setRate( 15 );
				video.blink = 1;
			}
		};

		AbstractAction hz3Action = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed( ActionEvent e ) {
				setRate( 5 );
				video.blink = 2;
			}
		};

		AbstractAction hz5Action = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed( ActionEvent e ) {
				setRate( 3 );
				video.blink = 3;
			}
		};

		AbstractAction hz75Action = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed( ActionEvent e ) {
				setRate( 2 );
				video.blink = 6;
			}
		};
		
		AbstractAction hz15Action = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed( ActionEvent e ) {
				setRate( 1 );
				video.blink = 12;
			}
		};
		
		ActionMap actionMap = getActionMap();
		// Actions are only registered by name here; they run when an input-map binding refers to
		// these names.
		actionMap.put( "SelectAction", selectAction );
		actionMap.put( "Hz1Action", hz1Action );
		actionMap.put( "Hz3Action", hz3Action );
		actionMap.put( "Hz5Action", hz5Action );
		actionMap.put( "Hz75Action", hz75Action );
		actionMap.put( "Hz15Action", hz15Action );


		// --- finished establishing actions ---

		Font font = new Font( "monospaced", Font.BOLD, 14 );

		panel = new JPanel();
		Dimension d = new Dimension( 340,250 );
		panel.setPreferredSize( d );
		panel.setBackground( Color.white );

		JPanel p1 = new JPanel();
		p1.setBackground( Color.white );
		JPanel p2 = new JPanel();
		p2.setBackground( Color.white );
		JPanel p3 = new JPanel();
		p3.setBackground( Color.white );

		adButton = new JButton( buttonLabels[ 0 ] );
		adButton.setFont( font );
		adButton.setBorder( bevelRaised );
		adButton.setBackground( Color.yellow );
		adButton.setForeground( Color.black );
		// Swing uses the button text as the action command, so buttonAction receives the label
		// that Lites looks up.
		adButton.addActionListener( new ButtonActionListener(this) );

		daButton = new JButton( buttonLabels[ 1 ] );
		daButton.setFont( font );
		daButton.setBorder( bevelRaised );
		daButton.setBackground( Color.orange );
		daButton.setForeground( Color.black );
		daButton.addActionListener( new ButtonActionListener(this) );

		nomButton = new JButton( buttonLabels[ 2 ] );
		nomButton.setFont( font );
		nomButton.setBorder( bevelRaised );
		nomButton.setBackground( lightblue );
		nomButton.setForeground( Color.black );
		nomButton.addActionListener( new ButtonActionListener(this) );

		tolButton = new JButton( buttonLabels[ 3 ] );
		tolButton.setFont( font );
		tolButton.setBorder( bevelRaised );
		tolButton.setBackground( lightblue );
		tolButton.setForeground( Color.black );
		tolButton.addActionListener( new ButtonActionListener(this) );

		setButton = new JButton( buttonLabels[ 4 ] );
		setButton.setFont( font );
		setButton.setBorder( bevelRaised );
		setButton.setBackground( lightblue );
		setButton.setForeground( Color.black );
		setButton.addActionListener( new ButtonActionListener(this) );

		engButton = new JButton( buttonLabels[ 5 ] );
		engButton.setFont( font );
		engButton.setBorder( bevelRaised );
		engButton.setBackground( Color.yellow );
		engButton.setForeground( Color.black );
		engButton.addActionListener( new ButtonActionListener(this) );

		volButton = new JButton( buttonLabels[ 6 ] );
		volButton.setFont( font );
		volButton.setBorder( bevelRaised );
		volButton.setBackground( Color.orange );
		volButton.setForeground( Color.black );
		volButton.addActionListener( new ButtonActionListener(this) );

		hexButton = new JButton( buttonLabels[ 7 ] );
		hexButton.setFont( font );
		hexButton.setBorder( bevelRaised );
		hexButton.setBackground( lightblue );
		hexButton.setForeground( Color.black );
		hexButton.addActionListener( new ButtonActionListener(this) );

		// Borderless white placeholders fill the last two cells of the units row, giving it five
		// cells like the display row.
		JButton spaceButton = new JButton( "   " );
		spaceButton.setBackground( Color.white );
		spaceButton.setBorder( null );

		JButton blankButton = new JButton( "   " );
		blankButton.setBorder( null );
		blankButton.setBackground( Color.white );

		incButton = new JButton( buttonLabels[8] );
		incButton.setFont( font );
		incButton.setBorder( bevelRaised );
		incButton.setBackground( Color.green );
		incButton.setForeground( Color.black );
		incButton.addActionListener( new ButtonActionListener(this) );

		decButton = new JButton( buttonLabels[9] );
		decButton.setFont( font );
		decButton.setBorder( bevelRaised );
		decButton.setBackground( Color.green );
		decButton.setForeground( Color.black );
		decButton.addActionListener( new ButtonActionListener(this) );

		// With the row count fixed at one, GridLayout makes one column per component, here five.
		p1.setLayout( new GridLayout(1,6) );

		p1.add( adButton );
		p1.add( daButton );
		p1.add( nomButton );
		p1.add( tolButton );
		p1.add( setButton );

		p2.setLayout( new GridLayout(1,6) );

		p2.add( engButton );
		p2.add( volButton );
		p2.add( hexButton );
		p2.add( spaceButton );
		p2.add( blankButton );

		GridBagConstraints c = new GridBagConstraints();
		p3.setLayout( new GridBagLayout() );
		// REMAINDER puts each component on its own row, stacking INC above DEC; the same
		// constraints object is reused below for the main panel.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.ipady = 5;
		c.ipadx = 8;

		p3.add( incButton, c );
		p3.add( decButton, c );

		// Keys reach GetData only while the panel has focus, and getData must have been set by
		// startReq before the first key press.
		panel.addKeyListener(
			new KeyAdapter () {
				public void keyPressed( KeyEvent e ) {
					getData.setKey(e);
				}
			}
		);

		panel.setLayout(new GridBagLayout());
		// HORIZONTAL fill stretches each row to the panel width; ipady 11 pads the label and
		// button rows, and 80 below gives the INC/DEC block extra height.
		c.ipady = 11;
		c.fill = GridBagConstraints.HORIZONTAL;

		JLabel label1;

		label1 = new JLabel("- DISPLAY -",SwingConstants.CENTER );
		label1.setForeground( Color.black );
		label1.setFont(new Font("Courier", Font.BOLD, 16));

		panel.add( label1,c );
		panel.add( p1, c );

		label1 = new JLabel(" - UNITS -");
		label1.setForeground(Color.black);
		label1.setFont(new Font("Courier", Font.BOLD, 16));

		panel.add(label1, c);
		panel.add(p2, c);

		c.ipady = 80;

		panel.add(p3, c);

		getContentPane().setLayout( new BorderLayout() );
		video = new Video( this );

		getContentPane().add( video, BorderLayout.WEST );
		getContentPane().add( panel, BorderLayout.EAST );

		pack();

		// Runs after pack(), once the frame and video have been laid out and sized.
		video.configGraphics();

		// The panel takes focus because its key listener feeds GetData.
		panel.grabFocus();
	}

	public void setAlone( boolean alone ) {
		this.alone = alone;
	}

	public void startReq(){
		// A new Lites starts with zeroed lastStatus, so any nonzero status or cursor from the node
		// repaints the display.
		lites = new Lites( this );

		// Clearing get lets the old thread leave its loop and cancel its own device, while the new
		// GetData polls the current node.
		if(getData != null) getData.get = false;
		getData = new GetData();
		getData.startReq( node, video, lites );
		getData.start();
	}

	public void setRate( int n ) {
		// Reuses the same GetData: cancelReq clears get, setRate stores the new static rate, and
		// startReq creates a new Device and sets get again, so its first getMemory call uses the
		// new rate.
		getData.cancelReq();
		getData.setRate( n );
		getData.startReq( node, video, lites );
	}

	public void buttonAction( ActionEvent e ) {
		// The action command is the button label, which Lites maps to a bit mask and writes to the
		// node.
		lites.setLites( e.getActionCommand() );
		panel.grabFocus(); // put focus back on the button panel
	}

	public static void main( String[] args ) {
		ApplicationManager.init(args);
		new PageG(args);
	}
	
}
