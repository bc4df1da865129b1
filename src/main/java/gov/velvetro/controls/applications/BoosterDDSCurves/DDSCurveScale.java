/*
 * Opens a Swing frame for setting the chart's visible x and y ranges, either by typing limits or
 * by stepping them. The constructor records each axis's limits at open time in yn, yx, xn and xx.
 * These serve as the Reset values and as the bounds the +/- steps may not pass. A listener on the
 * chart's interactor of type 201 copies the visible ranges back into the four fields after each
 * interaction with it. Each Set or step handler parses the fields, changes the axis and rewrites
 * the fields.
 */
package gov.velvetro.controls.applications.BoosterDDSCurves;

import cern.jdve.ChartInteractor;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.event.ChartInteractionListener;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class DDSCurveScale extends JFrame
{
	private static final long serialVersionUID = 1L;
	private static final Dimension minSize = new Dimension(286,42);
	
	private DDSChart chart;
	private JPanel 	 panel 	 = new JPanel( new SpringLayout());		
	private JButton	 ybttn   = new JButton("Set-Y");
	private JButton	 yubttn  = new JButton("+");
	private JButton	 ydbttn  = new JButton("-");
	private JButton	 yrbttn  = new JButton("Reset-Y");
	private JButton	 xbttn   = new JButton("Set-X");
	private JButton	 xubttn  = new JButton("+");
	private JButton	 xdbttn  = new JButton("-");	
	private JButton	 xrbttn  = new JButton("Reset-X");
	private JTextField ymin  = new JTextField();
	private JTextField ymax  = new JTextField();
	private JTextField xmin  = new JTextField();
	private JTextField xmax  = new JTextField();
	private Border leb = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
	private DDSCurve curve;
	/**
	 * Captured once, at construction; nothing else assigns them, so later axis changes never move
	 * the Reset targets or step bounds.
	 */
	private double yn;
	private double yx;
	private double xn;
	private double xx;
	
	// both axis ranges are shown with String.format("%.2f", value)

	public DDSCurveScale( DDSChart pc )
	{	
		this.setMinimumSize( DDSCurveScale.minSize );
		this.chart = pc;
		this.chart.syncCurve();
		this.curve = this.chart.getCurve();
		// The listener rewrites all four fields, so any typing not yet applied is replaced on the
		// next interaction; each refresh is also printed to standard output.
		ChartInteractor ci = this.chart.getChart().getInteractorOfType( 201 );
		ci.addChartInteractionListener( new ChartInteractionListener ( ) 
		{
			public void interactionPerformed(ChartInteractionEvent e) 
			{
				double mn = DDSCurveScale.this.chart.getChart().getXAxis().getTransformedVisibleRange().getMin();
				double mx = DDSCurveScale.this.chart.getChart().getXAxis().getTransformedVisibleRange().getMax();
				DDSCurveScale.this.xmin.setText( String.format("%.2f", mn) );
				DDSCurveScale.this.xmax.setText( String.format("%.2f", mx) );
				System.out.format("new-xrange: %.2f %.2f\n", mn, mx);

				double myn = DDSCurveScale.this.chart.getChart().getYAxis().getTransformedVisibleRange().getMin();
				double myx = DDSCurveScale.this.chart.getChart().getYAxis().getTransformedVisibleRange().getMax();
				DDSCurveScale.this.ymin.setText( String.format("%.2f", myn) );
				DDSCurveScale.this.ymax.setText( String.format("%.2f", myx) );
				System.out.format("new-yrange: %.2f %.2f\n", myn, myx);				
			}
		});		

		// Takes the axes' getMin and getMax, not the visible range that the listener reads.
		yn = this.chart.getChart().getYAxis().getMin();
		yx = this.chart.getChart().getYAxis().getMax();		
		xn = this.chart.getChart().getXAxis().getMin();
		xx = this.chart.getChart().getXAxis().getMax();		
		
		JPanel yaxis = new JPanel( new FlowLayout() );
		yaxis.setBorder( leb );
		ymin.setPreferredSize( new Dimension(64,24));
		ymin.setHorizontalAlignment( JTextField.RIGHT );
		ymin.setText( String.format("%.2f", yn) );
		ymax.setPreferredSize( new Dimension(64,24));
		ymax.setHorizontalAlignment( JTextField.RIGHT );
		ymax.setText( String.format("%.2f", yx) );
		yaxis.add( ydbttn );
		yaxis.add( ymin ); 
		yaxis.add( ymax );
		yaxis.add( yubttn );
		yaxis.add( ybttn ); 
		yaxis.add( yrbttn ); 

		JPanel xaxis = new JPanel( new FlowLayout() );
		xaxis.setBorder( leb );
		xmin.setPreferredSize( new Dimension(64,24));
		xmin.setHorizontalAlignment( JTextField.RIGHT );
		xmin.setText( String.format("%.2f", xn) );
		xmax.setPreferredSize( new Dimension(64,24));
		xmax.setHorizontalAlignment( JTextField.RIGHT );
		xmax.setText( String.format("%.2f", xx) );
		xaxis.add( xdbttn );
		xaxis.add( xmin ); 
		xaxis.add( xmax );
		xaxis.add( xubttn );
		xaxis.add( xbttn ); 
		xaxis.add( xrbttn );		
		
		panel.add( yaxis ); 
		panel.add( xaxis );
				
		// Two rows and one column: the y panel above the x panel.
		SpringUtilities.makeCompactGrid( panel, 2 , 1, 3, 3, 3, 3 );
		this.add(panel);
		this.pack();
		this.setLocationRelativeTo(null);
		this.setTitle("Scale Axis'");
		this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
	    this.setVisible(true);

	    ybttn.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				// Whitespace is dropped and commas become dots because the fields are filled by
				// String.format in the default locale, which may write a comma decimal. For
				// example, "1,50" then parses as 1.5.
				String mns = DDSCurveScale.this.ymin.getText().replaceAll("\\s+","").replace(',', '.');
				String mxs = DDSCurveScale.this.ymax.getText().replaceAll("\\s+","").replace(',', '.');
				double mn  = Double.parseDouble(mns);
				double mx  = Double.parseDouble(mxs);
				DDSCurveScale.this.chart.getChart().getYAxis().setMin(mn);
				DDSCurveScale.this.chart.getChart().getYAxis().setMax(mx);
				// The fields are rewritten from the parsed values, so "3" shows as "3.00".
				DDSCurveScale.this.ymin.setText( String.format("%.2f", mn) );
				DDSCurveScale.this.ymax.setText( String.format("%.2f", mx) );
			}
		    });

	    // +/- shift the visible range by a tenth of its span, within the initial axis limits
	    yubttn.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				// The step reads the current field text, not the axis, so an edit in ymin or ymax
				// that was never applied becomes the base of the step.
				double mn  = Double.parseDouble(DDSCurveScale.this.ymin.getText().replaceAll("\\s+","").replace(',', '.'));
				double mx  = Double.parseDouble(DDSCurveScale.this.ymax.getText().replaceAll("\\s+","").replace(',', '.'));
				// Example: fields 0.00 and 10.00 give d = 1.0, and the range moves to 1.00..11.00
				// only if 11.0 <= yx; otherwise the press changes nothing.
				double d = (mx - mn) / 10;
				// Only the upper end is checked against yx, since a step up cannot lower the
				// minimum.
				if( (mx + d) <= DDSCurveScale.this.yx )
				{	
					DDSCurveScale.this.chart.getChart().getYAxis().setMin(mn+d);
					DDSCurveScale.this.chart.getChart().getYAxis().setMax(mx+d);
					DDSCurveScale.this.ymin.setText( String.format("%.2f", mn+d) );
					DDSCurveScale.this.ymax.setText( String.format("%.2f", mx+d) );					
				}
			}
		    });

	    ydbttn.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				double mn  = Double.parseDouble(DDSCurveScale.this.ymin.getText().replaceAll("\\s+","").replace(',', '.'));
				double mx  = Double.parseDouble(DDSCurveScale.this.ymax.getText().replaceAll("\\s+","").replace(',', '.'));
				double d = (mx - mn) / 10;
				// The same check applied downward: fields 2.00 and 6.00 give d = 0.4, and the
				// range moves to 1.60..5.60 only if 1.6 >= yn.
				if( ((mn - d) >= DDSCurveScale.this.yn) )
				{
					DDSCurveScale.this.chart.getChart().getYAxis().setMin(mn-d);
					DDSCurveScale.this.chart.getChart().getYAxis().setMax(mx-d);
					DDSCurveScale.this.ymin.setText( String.format("%.2f", mn-d) );
					DDSCurveScale.this.ymax.setText( String.format("%.2f", mx-d) );					
				}
			}
		    });

	    yrbttn.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				// Restores the limits captured at construction, ignoring whatever is typed in the
				// fields.
				DDSCurveScale.this.chart.getChart().getYAxis().setMin( yn );
				DDSCurveScale.this.chart.getChart().getYAxis().setMax( yx );
				DDSCurveScale.this.ymin.setText( String.format("%.2f",yn) );
				DDSCurveScale.this.ymax.setText( String.format("%.2f",yx) );					
			}
		    });

	    xbttn.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				// Same whitespace and comma handling as Set-Y, applied to the x fields.
				String mns = DDSCurveScale.this.xmin.getText().replaceAll("\\s+","").replace(',', '.');
				String mxs = DDSCurveScale.this.xmax.getText().replaceAll("\\s+","").replace(',', '.');
				double mn  = Double.parseDouble(mns);
				double mx  = Double.parseDouble(mxs);
				// Typed limits are applied with no check against xn or xx, unlike the step
				// buttons.
				DDSCurveScale.this.chart.getChart().getXAxis().setMin(mn);
				DDSCurveScale.this.chart.getChart().getXAxis().setMax(mx);
				DDSCurveScale.this.xmin.setText( String.format("%.2f", mn) );
				DDSCurveScale.this.xmax.setText( String.format("%.2f", mx) );
			}
		    });

	    xubttn.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				double mn  = Double.parseDouble(DDSCurveScale.this.xmin.getText().replaceAll("\\s+","").replace(',', '.'));
				double mx  = Double.parseDouble(DDSCurveScale.this.xmax.getText().replaceAll("\\s+","").replace(',', '.'));
				// The step is a tenth of the typed span: fields 100.00 and 300.00 give d = 20, and
				// the range moves to 120..320 only while 320 <= xx.
				double d = (mx - mn) / 10;
				if( (mx + d) <= DDSCurveScale.this.xx )
				{	
					DDSCurveScale.this.chart.getChart().getXAxis().setMin(mn+d);
					DDSCurveScale.this.chart.getChart().getXAxis().setMax(mx+d);
					DDSCurveScale.this.xmin.setText( String.format("%.2f", mn+d) );
					DDSCurveScale.this.xmax.setText( String.format("%.2f", mx+d) );					
				}
			}
		    });

	    xdbttn.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				double mn  = Double.parseDouble(DDSCurveScale.this.xmin.getText().replaceAll("\\s+","").replace(',', '.'));
				double mx  = Double.parseDouble(DDSCurveScale.this.xmax.getText().replaceAll("\\s+","").replace(',', '.'));
				double d = (mx - mn) / 10;
				// A step that would cross xn is dropped whole rather than clipped to the bound.
				if( ((mn - d) >= DDSCurveScale.this.xn) )
				{
					DDSCurveScale.this.chart.getChart().getXAxis().setMin(mn-d);
					DDSCurveScale.this.chart.getChart().getXAxis().setMax(mx-d);
					DDSCurveScale.this.xmin.setText( String.format("%.2f", mn-d) );
					DDSCurveScale.this.xmax.setText( String.format("%.2f", mx-d) );					
				}
			}
		    });

	    xrbttn.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				// Puts back xn and xx and shows them in the fields, so the next step starts from
				// the open-time range.
				DDSCurveScale.this.chart.getChart().getXAxis().setMin( xn );
				DDSCurveScale.this.chart.getChart().getXAxis().setMax( xx );
				DDSCurveScale.this.xmin.setText( String.format("%.2f",xn) );
				DDSCurveScale.this.xmax.setText( String.format("%.2f",xx) );				
			}
		    });

	}

	public void closeFrame() { super.dispose(); }
}
