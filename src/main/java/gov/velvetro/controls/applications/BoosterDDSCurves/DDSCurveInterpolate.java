/*
 * Opens a small Swing frame for curve operations on a DDSChart, in one of two forms chosen by the
 * constructor. The boolean form shows the curve's id, description and length, with one button that
 * builds a 20 Hz curve through the chart and then closes the frame. The listener form offers
 * delay, offset, smoothing and upsampling. Each of its buttons strips whitespace from its field,
 * parses the text, passes the number to the matching chart method and refreshes what it shows. The
 * delay button also reports the new total delay to the listener passed in.
 */
package gov.velvetro.controls.applications.BoosterDDSCurves;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class DDSCurveInterpolate extends JFrame
{
	private static final long serialVersionUID = 1L;
	private static final Dimension minSize = new Dimension(325,265);
	
	private DDSChart chart;
	private JPanel 	 panel 	  = new JPanel( new SpringLayout());		
	private JLabel 	 tdelay	  = new JLabel();
	private JLabel	 toffset  = new JLabel();
	private JButton  dbttn    = new JButton("Delay");
	private JButton	 obttn	  = new JButton("Offset");
	private JButton	 sbttn	  = new JButton("Smooth");
	private JButton	 hbttn	  = new JButton("Create 20 Hz?");
	private JButton	 ubttn	  = new JButton("Upsample");
	private JTextField delay  = new JTextField();
	private JTextField offset = new JTextField();
	private JTextField alpha  = new JTextField();
	private JTextField points = new JTextField();
	private Border leb = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
	/**
	 * Curve read from the chart after syncCurve; the totals shown are re-read from it after every
	 * change.
	 */
	private DDSCurve curve;
	
	public DDSCurveInterpolate( DDSChart pc, boolean s2t )
	{	
		// pack below replaces this size with one fitted to the four rows, and the minimum size
		// still applies.
		this.setMinimumSize( new Dimension(212,64) );
		this.setSize( new Dimension(212,64) );
		this.chart = pc;
		this.chart.syncCurve();
		this.curve = chart.getCurve();
		JLabel cnum = new JLabel();
		JLabel cln  = new JLabel();
		cnum.setText( String.format("Curve id[%d]: %s", curve.getIndex(), curve.getDscr()) );
		cln.setText( String.format("Length: %s", curve.getLength()) );		
		panel.add( cnum ); panel.add( cln ); panel.add( new JSeparator(SwingConstants.HORIZONTAL) );
		panel.add( hbttn );
		// Four rows and one column, one row per component added above.
		SpringUtilities.makeCompactGrid( panel, 4 , 1, 3, 3, 3, 3 );
		this.add(panel);
		this.pack();
		this.setLocationRelativeTo(null);
		this.setTitle("Create Curve");
		this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
	    this.setVisible(true);

	    hbttn.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				DDSCurveInterpolate.this.chart.twentyHzCurve();
				DDSCurveInterpolate.this.closeFrame();
			}
		    });

	}

	public DDSCurveInterpolate( DDSChart pc, ActionListener pl )
	{	
		this.setMinimumSize( DDSCurveInterpolate.minSize );
		this.setPreferredSize( DDSCurveInterpolate.minSize );
		this.chart = pc;
		this.chart.syncCurve();
		this.curve = chart.getCurve();
		// Index 0 of the delta units labels delay and index 1 labels offset, here and in every
		// later refresh.
		tdelay.setText( String.format("%s %d %s", "Total delay:", curve.getDelay(), curve.getDeltaUnits()[0]));
		panel.add( tdelay );
		toffset.setText( String.format("%s %.2f %s", "Total offset:", curve.getYOffset(), curve.getDeltaUnits()[1]));
		panel.add( toffset );	
		panel.add( new JSeparator(SwingConstants.HORIZONTAL) );
		
		JPanel dlp = new JPanel( new FlowLayout() );
		dlp.setBorder( leb );
		delay.setPreferredSize( new Dimension(64,24));
		delay.setHorizontalAlignment( JTextField.RIGHT );
		delay.setText( "0" );
		dlp.add( delay ); dlp.add( new JLabel(String.format("  %s.", curve.getDeltaUnits()[0])) ); dlp.add( dbttn );
		
		JPanel olp = new JPanel( new FlowLayout() );
		olp.setBorder( leb );
		offset.setPreferredSize( new Dimension(64,24));
		offset.setHorizontalAlignment( JTextField.RIGHT );
		offset.setText( "0.0" );
		olp.add( offset ); olp.add( new JLabel(String.format("  %s.", curve.getDeltaUnits()[1])) ); olp.add( obttn );
		 
		JPanel slp = new JPanel( new FlowLayout() );
		slp.setBorder( leb );
		alpha.setPreferredSize( new Dimension(64,24));
		alpha.setHorizontalAlignment( JTextField.RIGHT );
		alpha.setText( "0.5" );
		slp.add( alpha ); slp.add( new JLabel(String.format("Alpha.")) ); slp.add( sbttn );

		JPanel ulp = new JPanel( new FlowLayout() );
		ulp.setBorder( leb );
		points.setPreferredSize( new Dimension(64,24));
		points.setHorizontalAlignment( JTextField.RIGHT );
		points.setText( "1023" );
		ulp.add( new JLabel(String.format("Desired curve len: ")) ); ulp.add( points );
		ulp.add( ubttn );
		panel.add( dlp ); panel.add( olp );  panel.add( slp ); panel.add( ulp );
		
		// Seven rows: the two total labels, the separator and the four input panels.
		SpringUtilities.makeCompactGrid( panel, 7 , 1, 3, 3, 3, 3 );
		this.add(panel);
		this.pack();
		this.setLocationRelativeTo(null);
		this.setTitle("Edit Curve");
		this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
	    this.setVisible(true);

	    dbttn.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				String dly = DDSCurveInterpolate.this.delay.getText().replaceAll("\\s+","");
				// Spaces are removed first, so "1 0" shifts by 10. A non-integer entry makes
				// parseInt throw NumberFormatException before shiftCurve runs, so the curve is not
				// shifted.
				int    idly = Integer.parseInt(dly);
				DDSCurveInterpolate.this.chart.shiftCurve(idly);
				DDSCurveInterpolate.this.tdelay.setText( String.format("Total delay: %d %s", DDSCurveInterpolate.this.curve.getDelay(), DDSCurveInterpolate.this.curve.getDeltaUnits()[0]));
				DDSCurveInterpolate.this.delay.setText("0");
					// The listener gets the new total delay as the event id, with command "delay".
					// The event source is this anonymous listener, not the frame.
					pl.actionPerformed(new ActionEvent(this, (DDSCurveInterpolate.this.curve.getDelay()), "delay"));
			}
		    });

	    obttn.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				// Whitespace is stripped before parsing, so "- 1.5" parses as -1.5. A comma
				// decimal such as "1,5" makes parseDouble throw.
				String off = DDSCurveInterpolate.this.offset.getText().replaceAll("\\s+","");
				double dps = Double.parseDouble(off);
				DDSCurveInterpolate.this.chart.offsetCurve(dps);
				DDSCurveInterpolate.this.toffset.setText( String.format("Total offset: %.2f %s", DDSCurveInterpolate.this.curve.getYOffset(), DDSCurveInterpolate.this.curve.getDeltaUnits()[1]));
				// The field is cleared to zero for the next entry, while the label above shows the
				// curve's total.
				DDSCurveInterpolate.this.offset.setText("0.00");
			}
		    });

	    sbttn.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				String alh = DDSCurveInterpolate.this.alpha.getText().replaceAll("\\s+","");
				double dpa = Double.parseDouble(alh);
				DDSCurveInterpolate.this.chart.smoothCurve(dpa);
				// Echoes the parsed alpha with two decimals, so "0.5" reads back as "0.50".
				DDSCurveInterpolate.this.alpha.setText( String.format("%1.2f", dpa));
			}
		    });

	    ubttn.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				// C4XX curves stop here with a warning, and no upsample call is made.
				if( DDSCurveInterpolate.this.curve.isC4XX ) 
				{
					// display message that this feature doesn't do c4XX curves.  
					JOptionPane.showMessageDialog( DDSCurveInterpolate.this, String.format("Upsample of C4XX curve not supported."), "Failure!", JOptionPane.WARNING_MESSAGE );
				}
				else
				{
					String pnt = DDSCurveInterpolate.this.points.getText().replaceAll("\\s+","");
					int    ipn = Integer.parseInt(pnt);
					DDSCurveInterpolate.this.chart.upsampleCurve(ipn);
					// Writes back the parsed count, so " 1023 " reads back as "1023".
					DDSCurveInterpolate.this.points.setText( String.format("%d", ipn));
				}
			}
		    });
	}

	/**
	 * Disposes the frame; the 20 Hz handler calls it after building the curve.
	 */
	public void closeFrame() { super.dispose(); }

	/**
	 * Re-read the totals from the curve in the same formats the button handlers use.
	 */
	public void updateDelay() { tdelay.setText( String.format("Total delay: %d %s", curve.getDelay(), curve.getDeltaUnits()[0])); }	
	public void updateOffset() { toffset.setText( String.format("Total offset: %.2f %s", curve.getYOffset(), curve.getDeltaUnits()[1])); }	
}
