/*
 * Shows a square Qh-versus-Qv tune diagram in a frame, with resonance lines up to a chosen order
 * and proton and pbar tune measurements drawn as blotches. Blotch size follows chromaticity and
 * opacity follows arrival time. Callers feed single-plane readings through addData, which pairs a
 * horizontal and a vertical reading into one tuneMeas, and folds the oldest half of a list into
 * one averaged entry once the list fills. The inner panel maps tune space to pixels during paint,
 * and mouseClicked uses the inverse maps with the scale from the latest paint to report the
 * nearest resonance line and data point. Text fields with Enter bindings change the order and the
 * Q range, which rebuilds the line set; Reset empties both lists.
 */
package gov.velvetro.controls.applications.TevtuneShottky;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class ResonancePlot extends JControlsFrame implements MouseListener {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Highest resonance order passed to ResonanceLines; changed from the Max. Order field.
	 */
	private int maxOrder = 7;
	/**
	 * The same qLow..qHigh window is used for both axes, so the plot is square in tune space; the
	 * integer part of qLow is also the base that tuneMeas adds fractional tunes to.
	 */
	private double qLow = 20.56; // bottom of the graph
	private double qHigh = 20.61; // top of the graph
	private ResonanceLines lineSet;
	/**
	 * Capacity shared by the two lists: addData summarizes a list once it holds more than
	 * maxNumData/2-1 entries, that is 50 or more with the value 100.
	 */
	private int maxNumData = 100;
	/**
	 * Epoch milliseconds at construction; the time offsets in paint and summarizeData are measured
	 * from it.
	 */
	private long timeCreated = 0;
	
	/**
	 * Measurements in arrival order, except that summarizeData puts an averaged entry at index 0;
	 * an entry can stay incomplete while it waits for its other plane.
	 */
	private ArrayList<tuneMeas> Protons;
	private ArrayList<tuneMeas> Pbars;
	
	private JPanel content;
	private JButton jbReset;
	
	private JTextField jtMaxOrder;
	private JTextField jtMinQ;
	private JTextField jtMaxQ;
	private JLabel jlQs;
	private JLabel jlLines;
	private JLabel jlQData;
	private graphResonPanel jfDraw;
	
	private String textPosCursorNone = "<html><p> Mouse Usage </p>";
	private String textLineNone = "<html><p> No Resonance Selected </p>";
	private String textDataNone = "<html><p> No Data Point Selected </p>";
	
	
	private int GraphSizeX = 500;
	private int GraphSizeY = 500;
	final private int TEXTSIZEX = 200;
	final private int TEXTSIZEY = 80;
	
	// determines the size of displayed blotches, a cheat...
	final private double SIZEBLOTCHFACT = 0.00003;
	/**
	 * Tune units per unit of clamped chromaticity; paint recomputes it from the current Q range,
	 * and mouseClicked reads it for its hit test.
	 */
	private double sizeChrom = SIZEBLOTCHFACT;
	
	/**
	 * nf5 formats tunes; nf2 formats chromaticities and the Q fields.
	 */
	final private NumberFormat nf2 = NumberFormat.getNumberInstance();
	final private NumberFormat nf5 = NumberFormat.getNumberInstance();

	TitledBorder myTitleInput = null;
	private boolean isClosed = false;

	/**
	 * Builds the initial line set and lays out the graph with its control row on the left and
	 * three info labels on the right. It then binds Enter on each field and shows the frame.
	 */
	public ResonancePlot() {
		super();

		lineSet = new ResonanceLines(maxOrder, qLow, qHigh);
		timeCreated = new Date().getTime();
		Protons = new ArrayList<tuneMeas>(10);
		Protons.clear();
		Pbars = new ArrayList<tuneMeas>(10);
		Pbars.clear();
		
		String titleTmp = " --  Resonance/2D Tune Plot -- ";
		content = (JPanel) getContentPane();
		content.setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
		Font fontFrameWork = getContentPane().getFont();
		Font myFont = fontFrameWork.deriveFont(Font.BOLD, 16);
		myTitleInput = BorderFactory.createTitledBorder(new EtchedBorder(),
				titleTmp, TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION,
				myFont, new Color(0, 118, 53));
		content.setBorder(myTitleInput);

		// Completes the help text that the coordinates label shows before the first click.
		textPosCursorNone+= "<p> Place mouse on graph </p>";
		textPosCursorNone+= "<p> and click on line </p>";
		textPosCursorNone+= "<p> close to an edge </p>";
		textPosCursorNone+= "<p> or on a data point </p>";

		// formatter
		nf5.setMaximumFractionDigits(5);
		nf2.setMaximumFractionDigits(2);
		
		jfDraw = new graphResonPanel();
		
		Box paL1 = new Box(BoxLayout.Y_AXIS);
		FlowLayout flowGraph = new FlowLayout(FlowLayout.CENTER);
		JPanel paLG1 = new JPanel(flowGraph);
		paLG1.add(jfDraw);
		paL1.add(paLG1);

		paL1.add(Box.createVerticalGlue());

		// Reset button
		Box paL11 = new Box(BoxLayout.X_AXIS);
		jbReset = new JButton("Reset Graph");
		paL11.add(Box.createHorizontalGlue());
		paL11.add(Box.createHorizontalStrut(2));
		paL11.add(Box.createHorizontalGlue());
		paL11.add(jbReset);
		paL11.add(Box.createHorizontalGlue());
		paL11.add(Box.createHorizontalStrut(3));
		paL11.add(Box.createHorizontalGlue());

		JLabel jlMaxO = new JLabel("Max. Order");
		paL11.add(jlMaxO);
		paL11.add(Box.createHorizontalGlue());
		paL11.add(Box.createHorizontalStrut(1));
		paL11.add(Box.createHorizontalGlue());
		// Padded with spaces; readFromTextField still parses it because Double.valueOf ignores
		// leading and trailing whitespace.
		String textO = " " + maxOrder + " ";
		jtMaxOrder = new JTextField(textO, 4);
		jtMaxOrder.setMaximumSize(new Dimension(80, 25)); 
		paL11.add(jtMaxOrder);

		paL11.add(Box.createHorizontalGlue());
		paL11.add(Box.createHorizontalStrut(3));
		paL11.add(Box.createHorizontalGlue());
		
		JLabel jlQMin = new JLabel("Q-Min");
		paL11.add(jlQMin);
		paL11.add(Box.createHorizontalGlue());
		paL11.add(Box.createHorizontalStrut(1));
		paL11.add(Box.createHorizontalGlue());
		nf2.setMaximumFractionDigits(2);
		String textQMin = " " +nf2.format(qLow)+" ";
		jtMinQ = new JTextField(textQMin, 6);
		jtMinQ.setMaximumSize(new Dimension(80, 25));
		paL11.add(jtMinQ);

		paL11.add(Box.createHorizontalGlue());
		paL11.add(Box.createHorizontalStrut(3));
		paL11.add(Box.createHorizontalGlue());
		
		JLabel jlQMax = new JLabel("Q-Max");
		paL11.add(jlQMax);
		paL11.add(Box.createHorizontalGlue());
		paL11.add(Box.createHorizontalStrut(1));
		paL11.add(Box.createHorizontalGlue());
		nf2.setMaximumFractionDigits(2);
		String textQMax = " " +nf2.format(qHigh)+" ";
		jtMaxQ = new JTextField(textQMax, 6);
		jtMaxQ.setMaximumSize(new Dimension(80, 25));
		paL11.add(jtMaxQ);
		
		paL1.add(paL11);

		content.add(paL1);

		content.add(Box.createHorizontalGlue());
		content.add(Box.createHorizontalStrut(4));
		content.add(Box.createHorizontalGlue());
		
		Box paR1 = new Box(BoxLayout.Y_AXIS);

		paR1.add(Box.createVerticalGlue());
		paR1.add(Box.createVerticalStrut(3));
		paR1.add(Box.createVerticalGlue());
		
		jlQs = new JLabel(textPosCursorNone);
		paR1.add(jlQs);

		paR1.add(Box.createVerticalGlue());
		paR1.add(Box.createVerticalStrut(3));
		paR1.add(Box.createVerticalGlue());
		
		jlLines = new JLabel(textLineNone);
		paR1.add(jlLines);

		paR1.add(Box.createVerticalGlue());
		paR1.add(Box.createVerticalStrut(3));
		paR1.add(Box.createVerticalGlue());
		
		jlQData = new JLabel(textDataNone);
		paR1.add(jlQData);
		
		paR1.add(Box.createVerticalGlue());
		paR1.add(Box.createVerticalStrut(3));
		paR1.add(Box.createVerticalGlue());
		
		content.add(paR1);

		// Actions on text field

		Action newMaxOrder = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				readFromTextField(0);
				// lineSet is rebuilt after any Enter, even when readFromTextField rejected the
				// text and kept the old value.
				lineSet	= new ResonanceLines(maxOrder, qLow, qHigh);
				jfDraw.repaint();
			}
		};

		// Enter is bound through the focused input map, and each field maps to its own action key.
		jtMaxOrder.getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
				"NewMaxOrder");
		jtMaxOrder.getActionMap().put("NewMaxOrder", newMaxOrder);
		
		Action newQLow = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				readFromTextField(1);
				lineSet	= new ResonanceLines(maxOrder, qLow, qHigh);
				jfDraw.repaint();
			}
		};

		jtMinQ.getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
				"NewQLow");
		jtMinQ.getActionMap().put("NewQLow", newQLow);
		
		Action newQHigh = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				readFromTextField(2);
				lineSet	= new ResonanceLines(maxOrder, qLow, qHigh);
				jfDraw.repaint();
			}
		};

		jtMaxQ.getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
				"NewQHigh");
		jtMaxQ.getActionMap().put("NewQHigh", newQHigh);

		jbReset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears only the data; the Q range, the order and the info labels keep their
				// current state.
				Protons.clear();
				Pbars.clear();
				jfDraw.repaint();
			}
		});
		
		// Clicks are handled by the frame's mouseClicked, so their coordinates arrive in the
		// panel's pixel space.
		jfDraw.addMouseListener(this);

		// The text-area sizes are added to the graph size here; getPreferredSize later subtracts
		// them from the content size.
		setSize(GraphSizeX+TEXTSIZEX, GraphSizeY+TEXTSIZEY);
		setVisible(true);
		isClosed = false;
		
		// Closing is left to the listener below, which disposes the frame and then sets isClosed.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		WindowListener lw = new WindowAdapter() {
			
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
				isClosed = true;
			}
		};
		
		addWindowListener(lw);

	}
	
	/**
	 * Parses one field, chosen by kField (0 order, 1 Q-min, 2 Q-max), into its setting. On bad
	 * text it shows an error dialog and leaves the setting unchanged; any other kField does
	 * nothing.
	 */
	private void readFromTextField(int kField) {
		
		switch(kField) {
		case 0: {
			int newMaxO = 0;
			try {
				// Parsed as a double and then truncated, so "7.9" gives order 7.
				newMaxO = (int) Double.valueOf(jtMaxOrder.getText()).doubleValue();
			}
			catch(Exception e1) {
				JOptionPane.showMessageDialog(getContentPane(), " Non-numerical characters in Maximum Resonance Order !", "Max Order setting", JOptionPane.ERROR_MESSAGE);
				return;
			}
			maxOrder = newMaxO;
			break;
		}
		case 1: {
			double newQLowV = 0;
			try {
				newQLowV = Double.valueOf(jtMinQ.getText());
			}
			catch(Exception e1) {
				JOptionPane.showMessageDialog(getContentPane(), " Non-numerical characters in Minimum Q !", "Min Q Set Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Accepted only within [10, 25]: 20.5 passes, while 2.05 is rejected.
			if(newQLowV<10 || newQLowV > 25) {
				JOptionPane.showMessageDialog(getContentPane(), " Suspicious for a Tevatron Betatron Tune ! Expected: ~ 20 ", "Min Q Set Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			qLow = newQLowV;
			break;
		}
		case 2: {
			double newQHighV = 0;
			try {
				newQHighV = Double.valueOf(jtMaxQ.getText());
			}
			catch(Exception e1) {
				JOptionPane.showMessageDialog(getContentPane(), " Non-numerical characters in Maximum Q !", "Max Q Set Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(newQHighV<10 || newQHighV > 25) {
				JOptionPane.showMessageDialog(getContentPane(), " Suspicious for a Tevatron Betatron Tune ! Expected: ~ 20 ", "Max Q Set Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			qHigh = newQHighV;
			
			break;
		}
		default: return;
		}
		
	}
	
	
	
	/**
	 * Converts the click to tunes and reports them, then finds the nearest resonance line and the
	 * nearest proton and pbar blotch. The line and data labels are rewritten only when something
	 * is close enough; otherwise they keep their previous text.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		
		// A click already consumed by another listener is ignored; this handler consumes every
		// click it processes.
		if(e.isConsumed()) return;

		double ix = e.getX();
		double iy = e.getY();
		// The inverse maps use the w, h and scales stored by the last paint, so they match what is
		// on screen.
		double x = jfDraw.cvXfromGraphToPhys(ix);
		double y = jfDraw.cvYfromGraphToPhys(iy);
		
		String text1 = "<html> <p> Selected Tune Coordinates </p>";
		text1 += "<p> Qh = "+nf5.format(x)+" </p>";
		text1 += "<p> Qv = "+nf5.format(y)+" </p>";
		jlQs.setText(text1);
		
		// Determine distance to each line
		
		double dProf = 1000.0;
		int pOrderSel = -1;
		int lOrderSel = -1;
		int mOrderSel = -1;
		double qCrossSel = -1;
		
		System.out.println(" New click... ");
		
		for(int i=1; i<lineSet.getNumLines();i++) {
			
			// the point is (x , y)
			
			double p = lineSet.getPNumber(i);
			double l = lineSet.getLNumber(i);
			double m = lineSet.getMNumber(i);
			double dd = 1000;
			double qCross = lineSet.getqCrossLine(i);
			// For l == 0 the line is m*Qv = p, so the distance is the vertical gap to p/m; for
			// example, p=41 and m=2 give Qv=20.5.
			if(lineSet.getLNumber(i)==0) dd = Math.abs(y-p/m); // horizontal line
			else {
				// Likewise, m == 0 gives the vertical line Qh = p/l.
				if(lineSet.getMNumber(i)==0) dd=Math.abs(x-p/l); // vertical line
				else {
					double qSlope = lineSet.getSlopeLine(i);
					// vertical and horizontal offsets from the line, combined
					double dqv = y - (qCross + qSlope*(x-qCross));
					double dqx = x - (qCross + (1/qSlope)*(y-qCross));
					dd = Math.sqrt(dqv*dqv+dqx*dqx);
				}
			}
			if(dd<dProf) {
				dProf=dd;
				pOrderSel=(int) p;
				lOrderSel=(int) l;
				mOrderSel=(int) m;
				qCrossSel= qCross;
			}
		}
		// Tolerance of 0.010 tune units on that combined distance.
		if(dProf<0.010) {
			String text2 = "<html><p> Closest Line </p>";
			// The order is |l|+|m|; for l=2 and m=-1 it reads 3, and the line reads "2 * Qh + -1 *
			// Qv = Cst".
			text2 += " <p> Resonance Order = " + new String(" "+(Math.abs(lOrderSel)+Math.abs(mOrderSel))) + "</p>";
			text2 += "<p>  "+ lOrderSel + " * Qh   + ";
			text2 += " "+mOrderSel+" * Qv  = Cst </p>";
			
			jlLines.setText(text2);
		}
		

		// Is data point selected ?
		
		dProf = 1000;
		int iProtonSel = -1;
		int iPbarSel = -1;
		
		for(int i=0; i<Protons.size(); i++) {
			
			// Incomplete entries are not drawn, so they can't be picked.
			if(!Protons.get(i).complete) continue;
			double xd = Protons.get(i).tunex;
			double yd = Protons.get(i).tuney;
			double sizeX = Protons.get(i).chromx;
			// Uses the same clamp and scale as paintComponent; distance is measured from the tune
			// shifted by half the shape's size. A point counts as hit only within twice its larger side.
			if(sizeX<10) sizeX = 10;
			if(sizeX>80) sizeX = 80;
			double sizeY = Protons.get(i).chromy;
			if(sizeY<10) sizeY = 10;
			if(sizeY>80) sizeY = 80;

			sizeX *= sizeChrom;
			sizeY *= sizeChrom;
			xd+=sizeX/2;
			yd+=sizeY/2;
			double size = (sizeX > sizeY) ? sizeX : sizeY;
			size*=2;
			double dd = Math.sqrt( (xd-x)*(xd-x) + (yd-y)*(yd-y));
			
			// At the default range, chromaticities 20 and 30 give sides of 0.0006 and 0.0009, so a
			// click counts within 0.0018 of the shifted centre.
			if(dd > size) continue;
			if(dd<dProf) {
				dProf=dd;
				iProtonSel=i;
			}
		}
		
		for(int i=0; i<Pbars.size(); i++) {
			if(!Pbars.get(i).complete) continue;
			double xd = Pbars.get(i).tunex;
			double yd = Pbars.get(i).tuney;
			double sizeX = Pbars.get(i).chromx;
			if(sizeX<10) sizeX = 10;
			if(sizeX>80) sizeX = 80;
			double sizeY = Pbars.get(i).chromy;
			if(sizeY<10) sizeY = 10;
			if(sizeY>80) sizeY = 80;
			
			sizeX *= sizeChrom;
			sizeY *= sizeChrom;
			xd+=sizeX/2;
			yd+=sizeY/2;
			double size = (sizeX > sizeY) ? sizeX : sizeY;
			size*=2;
			
			double dd = Math.sqrt( (xd-x)*(xd-x) + (yd-y)*(yd-y));
			if(dd > size) continue;
			if(dd<dProf) {
				dProf=dd;
				iPbarSel=i;
			}
		}
		
		// With no hit, the data label keeps its previous text.
		if(iProtonSel ==-1 && iPbarSel ==-1) {
			e.consume();
			return;
		}
		
		String text3 = "<html><p> Selected Data Point";
		if(iProtonSel>-1 && iPbarSel>-1) text3+="s";
		text3+= " </p>";
		
		// Time-only format in the default locale's medium style.
		DateFormat shortTime =DateFormat.getTimeInstance(DateFormat.MEDIUM);

		if(iProtonSel>-1) {
			text3+=" <p> Proton Data : </p>";
			text3+=" <p> Data Index = "+iProtonSel+" </p>";
			text3+=" <p> TuneX "+nf5.format(Protons.get(iProtonSel).tunex)+" </p>";
			text3+=" <p> TuneY "+nf5.format(Protons.get(iProtonSel).tuney)+" </p>";
			text3+=" <p> ChromX "+nf2.format(Protons.get(iProtonSel).chromx)+" </p>";
			text3+=" <p> ChromY "+nf2.format(Protons.get(iProtonSel).chromy)+" </p>";
			Date dArrF =  Protons.get(iProtonSel).arrivalF;
			// A nonzero arrivalL marks an entry built by summarizeData, whose span runs from
			// arrivalF to arrivalL; the other constructors leave Date(0) there.
			if(Protons.get(iProtonSel).arrivalL.getTime() > 0) {
				text3+="<p> Taken between "+shortTime.format(dArrF)+"</p>";
				text3+="<p> and           "+shortTime.format(Protons.get(iProtonSel).arrivalL)+"</p>";
			}
			else text3+="<p> Taken at "+shortTime.format(dArrF)+"</p>";
		}
		if(iPbarSel>-1) {
			text3+=" <p> Pbar Data : </p>";
			text3+=" <p> Data Index = "+iPbarSel+" </p>";
			text3+=" <p> TuneX "+nf5.format(Pbars.get(iPbarSel).tunex)+" </p>";
			text3+=" <p> TuneY "+nf5.format(Pbars.get(iPbarSel).tuney)+" </p>";
			text3+=" <p> ChromX "+nf2.format(Pbars.get(iPbarSel).chromx)+" </p>";
			text3+=" <p> ChromY "+nf2.format(Pbars.get(iPbarSel).chromy)+" </p>";
			Date dArrF =  Pbars.get(iPbarSel).arrivalF;
			if(Pbars.get(iPbarSel).arrivalL.getTime() > 0) {
				text3+="<p> Taken between "+shortTime.format(dArrF)+"</p>";
				text3+="<p> and           "+shortTime.format(Pbars.get(iPbarSel).arrivalL)+"</p>";
			}
			else text3+="<p> Taken at "+shortTime.format(dArrF)+"</p>";
		}
		jlQData.setText(text3);
		
		e.consume();
		
	}


	@Override
	public void mouseEntered(MouseEvent arg0) {
		// No implementation
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		// No implementation
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
		// No implementation
		
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		// No implementation
			
	}

	public void mouseMoved(MouseEvent e) {
	}
	

	/**
	 * Inner panel that holds the pixel mapping. Each paint refreshes w, h and the two scales
	 * first, and the inverse maps used by mouseClicked share them.
	 */
	class graphResonPanel extends JPanel {
		
		private static final long serialVersionUID = 1L;

		int w, h;
		double scaleFactX, scaleFactY;
		/**
		 * Fraction of the panel size left as margin on each side; the tune window fills
		 * w/(1+2*PLOTBORDER) pixels.
		 */
		double PLOTBORDER = 0.025;
		
		public graphResonPanel() {
			super();
		}
	
		/**
		 * Draws the frame, the dashed grid and the resonance lines, then the proton ellipses and
		 * pbar rectangles, so the data sit on top of the lines.
		 */
		@Override
		public void paintComponent(Graphics g) { 
				
			super.paintComponent(g);
			// Must run before any transform below, because every transform reads w, h and the
			// scales.
			computeScaleFact();
			setBackground(Color.white);
			
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);
			
			Stroke defaultStroke = g2.getStroke();

			Rectangle2D.Double plotFrame = new Rectangle2D.Double(
					PLOTBORDER*w, PLOTBORDER*h, w/(1.0+2.0*PLOTBORDER), h/(1.0+2.0*PLOTBORDER));
			g2.draw(plotFrame);
			Color myGray = new Color(120,120,120);
			g2.setPaint(myGray);
			int numGridLine = 5;
			// Five equal steps across the window; the loop draws the four interior dashed lines on
			// each axis, at 20.57, 20.58, 20.59 and 20.60 for the default range.
			double stepGD = (qHigh-qLow)/numGridLine;
			Stroke myStrokeGD = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] { 3, 3 }, 0.0f);
			g2.setStroke(myStrokeGD);
			for(int i=1;i<numGridLine;i++) {
				double x1 = qLow + i*stepGD;
				Line2D.Double myLine = new Line2D.Double(cvXfromPhysToGraph(x1), cvYfromPhysToGraph(qLow), cvXfromPhysToGraph(x1), cvYfromPhysToGraph(qHigh));
				g2.draw(myLine);
				double y1 = qLow + i*stepGD;
				myLine = new Line2D.Double(cvXfromPhysToGraph(qLow), cvYfromPhysToGraph(y1), cvXfromPhysToGraph(qHigh), cvYfromPhysToGraph(y1));
				g2.draw(myLine);
			}
			
			int redInk = 255;
			int blueInkInRed = 20;
			int greenInk = 255;
			int blueInkInGreen = 20;
			int pOrder = -1;
			float lineWidth = 2.0f;
			Color myRed = new Color(redInk,0,blueInkInRed);
			Color myGreen = new Color(greenInk,0,blueInkInGreen);
			Stroke myStroke = new BasicStroke(lineWidth);
			
			// The style changes each time a line's P number differs from the previous line's. Each
			// change thins the stroke by 0.5 down to 1, and dims both colours by 50 down to 50.
			for(int i=0;i<lineSet.getNumLines();i++){
				double x1 = lineSet.getXCoordLow(i);
				double y1 = lineSet.getYCoordLow(i);
				double x2 = lineSet.getXCoordHigh(i);
				double y2 = lineSet.getYCoordHigh(i);
				
				Line2D.Double myLine = new Line2D.Double(cvXfromPhysToGraph(x1), cvYfromPhysToGraph(y1), cvXfromPhysToGraph(x2), cvYfromPhysToGraph(y2));
				if(pOrder!= lineSet.getPNumber(i)) {
					
					pOrder = lineSet.getPNumber(i);
					lineWidth -= 0.5;
					if(lineWidth<1) lineWidth = 1.0f;
					// Dash pattern by P: below 4 long dashes, below 6 medium dashes, otherwise
					// short dashes.
					if(pOrder<4) {
						myStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] {12,4}, 0.0f);
					}
					else {
						if(pOrder<6) {
							myStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] {8,4}, 0.0f);
						}
						else {
							if(pOrder<15) {
								myStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] {2,4,2}, 0.0f);
							}
							else {
								myStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] {2,4,2}, 0.0f);
							}
						}
					}
					redInk-=50; if(redInk<50) redInk = 50;
					blueInkInRed-=5; if(blueInkInRed<10) blueInkInRed = 10;
					greenInk-=50; if(greenInk<50) greenInk = 50;
					blueInkInGreen-=5; if(blueInkInGreen<10) blueInkInGreen = 10;
					myRed = new Color(redInk,0,blueInkInRed);
					myGreen = new Color(0,greenInk,blueInkInGreen);
				}
				
				
				g2.setStroke(myStroke);

				// Lines whose l and m share a sign are drawn red; all others, including those with
				// l or m zero, use the second colour.
				if(lineSet.getLNumber(i)*lineSet.getMNumber(i)>0) {
					g2.setPaint(myRed);
				}
				else g2.setPaint(myGreen);
				g2.draw(myLine);

			}
			
			// Display data...
			
			// protons
			sizeChrom = SIZEBLOTCHFACT*(qHigh-qLow)/0.05;
			
			int iColorBlue = 0;
			// After this scan, timeMostRecent holds the smallest and timeFirst the largest
			// arrivalF offset among complete protons, in milliseconds since construction.
			int timeMostRecent = (int) (new Date().getTime() - timeCreated);
			int timeFirst = 0;
			for(int i=0; i<Protons.size(); i++) {
				if(Protons.get(i).complete) {
					int tt1 = (int) (Protons.get(i).arrivalF.getTime() - timeCreated);
					if(tt1 < timeMostRecent ) {
						timeMostRecent = tt1;
					}
					if(tt1 > timeFirst) {
						timeFirst = tt1;
					}
				}
			}
			// The span in tenths of a second, forced to at least 1 so the alpha division below is
			// defined.
			int timeRange = (timeFirst-timeMostRecent)/100;
			if(timeRange == 0) timeRange = 1;
			
			for(int i=0; i<Protons.size(); i++) {
				if(Protons.get(i).complete) {
					double xPos = Protons.get(i).tunex;
					double yPos = Protons.get(i).tuney;
					double sizeX = Protons.get(i).chromx;
					if(sizeX<10) sizeX = 10;
					if(sizeX>80) sizeX = 80;
					double sizeY = Protons.get(i).chromy;
					if(sizeY<10) sizeY = 10;
					if(sizeY>80) sizeY = 80;
					sizeX *= sizeChrom;
					sizeY *= sizeChrom;
					
					// The shape's corner is placed half its size left of and above the tune, so
					// the shape is centred on the tune.
					xPos -= sizeX/2.0;
					yPos += sizeY/2.0;
					Ellipse2D.Double rr = new Ellipse2D.Double(cvXfromPhysToGraph(xPos), cvYfromPhysToGraph(yPos), sizeX*scaleFactX, sizeY*scaleFactY);
					int tPts = (int) (Protons.get(i).arrivalF.getTime() - timeCreated);
					tPts-=timeMostRecent;
					tPts/=100;
					// Alpha grows with arrival. With offsets from 1000 to 21000 ms, timeRange is
					// 200, and a point at 11000 ms gets tPts 100 and alpha 25+229*100/200 = 139;
					// the oldest point gets 25 and the newest 254.
					int iColorInt = 25 + (229*tPts)/timeRange;
					if(iColorInt<25) iColorInt = 25;
					if(iColorInt>255) iColorInt = 255;
					iColorBlue = 0;
					// Only a summary at index 0 that carries a time span is drawn opaque magenta;
					// other protons are red with fading alpha.
					if(i==0 && Protons.get(i).arrivalL.getTime() != 0) {
						iColorBlue = 255;
						iColorInt = 255;
					}
					g2.setPaint(new Color(255,0,iColorBlue,iColorInt));
					g2.fill(rr);
				}
			}
			// pbars
			
			timeMostRecent = (int) (new Date().getTime() - timeCreated);
			timeFirst = 0;
			for(int i=0; i<Pbars.size(); i++) {
				if(Pbars.get(i).complete) {
					int tt1 = (int) (Pbars.get(i).arrivalF.getTime() - timeCreated);
					if(tt1 < timeMostRecent ) {
						timeMostRecent = tt1;
					}
					if(tt1 > timeFirst) {
						timeFirst = tt1;
					}
				}
			}
			
			timeRange = (timeFirst-timeMostRecent)/100;
			if(timeRange==0) timeRange = 1;
			for(int i=0; i<Pbars.size(); i++) {
				if(Pbars.get(i).complete) {
					double xPos = Pbars.get(i).tunex;
					double yPos = Pbars.get(i).tuney;
					double sizeX = Pbars.get(i).chromx;
					if(sizeX<10) sizeX = 10;
					if(sizeX>80) sizeX = 80;
					double sizeY = Pbars.get(i).chromy;
					if(sizeY<10) sizeY = 10;
					if(sizeY>80) sizeY = 80;
					sizeX *= sizeChrom;
					sizeY *= sizeChrom;
					
					xPos -= sizeX/2.0;
					yPos += sizeY/2.0;
					Rectangle2D.Double rr = new Rectangle2D.Double(cvXfromPhysToGraph(xPos), cvYfromPhysToGraph(yPos), sizeX*scaleFactX, sizeY*scaleFactY);
					int tPts = (int) (Pbars.get(i).arrivalF.getTime() - timeCreated);
					tPts-=timeMostRecent;
					tPts/=100;
					int iColorInt = 25 + (229*tPts)/timeRange;
					if(iColorInt<25) iColorInt = 25;
					if(iColorInt>255) iColorInt = 255;
					int iColorGreen = 0;
					// For pbars, every entry with a span is drawn opaque cyan, not only the one at
					// index 0.
					if(Pbars.get(i).arrivalL.getTime() != 0) {
						iColorGreen = 255;
						iColorInt = 255;
					}
					g2.setPaint(new Color(0,iColorGreen,255,iColorInt));
					g2.fill(rr);
				}
			}
	
			g2.setStroke(defaultStroke);
			
		}
	
		/**
		 * Maps a tune to a pixel: x grows rightward from the left margin, while y is flipped so
		 * that larger Qv sits higher, with qLow at h*(1-PLOTBORDER).
		 */
		double cvXfromPhysToGraph(double x) {
			double xv = (x-qLow)*scaleFactX + w*PLOTBORDER;
			return xv;
		}
		double cvYfromPhysToGraph(double y){
			double yv = (qLow-y)*scaleFactY + h*(1.0-PLOTBORDER);
			return yv;
		}
	
		// *** Inverse transforms
		double cvXfromGraphToPhys(double x) {
			// Exact inverse of cvXfromPhysToGraph; with w=500 and the default range, pixel 12.5
			// maps back to qLow.
			return qLow + (x-w*PLOTBORDER)/(scaleFactX);
		}
		double cvYfromGraphToPhys(double y) {
			return qLow - (y-h*(1.0-PLOTBORDER))/(scaleFactY);
		}
	
		/**
		 * Sets one scale per axis from the current size, so a non-square panel stretches the
		 * square tune window; w=500 and a range of 0.05 give about 9524 pixels per tune unit.
		 */
		private void computeScaleFact() {
	
			w = this.getSize().width;
			h = this.getSize().height;
			
			scaleFactX = w/( (qHigh-qLow) * (1.0 + 2.0*PLOTBORDER) );
			scaleFactY = h/( (qHigh-qLow) * (1.0 + 2.0*PLOTBORDER) );
	
		}
		
		@Override
		public Dimension getPreferredSize() {
			// Sizes the graph as the content pane minus the text area, and stores the result back
			// into GraphSizeX and GraphSizeY.
			Dimension dd = content.getSize();
			GraphSizeX = dd.width-TEXTSIZEX;
			GraphSizeY = dd.height-TEXTSIZEY;
			return(new Dimension(GraphSizeX, GraphSizeY));
		}

	}

	/**
	 * Takes one plane's reading: isP picks protons or pbars, isH picks the horizontal plane, and
	 * tune is the fractional part added to the integer part of qLow. The reading completes the
	 * first incomplete entry whose other plane is filled, or else starts a new entry; only a
	 * completion triggers a repaint.
	 */
	public void addData(boolean isP, boolean isH, double tune, double chrom) {
		
			if(isP) {
				// Summarizes before adding, so with maxNumData at 100 a list of 50 shrinks to at
				// most 26 before the new reading goes in.
				if(Protons.size()>maxNumData/2-1) {
					summarizeData(isP);
				}
				boolean done = false;
				for(int i=0; i<Protons.size(); i++) {
					if(Protons.get(i).complete) continue;
					else {
						if(isH && Protons.get(i).isYComplete()) {
							Protons.get(i).addXInfo(tune,chrom);
							done = true;
							break;
						}
						else if(!isH && Protons.get(i).isXComplete()) {
							Protons.get(i).addYInfo(tune,chrom);
							done = true;
							break;
						}
					}
				}
				if(!done) {
					tuneMeas tm = new tuneMeas();
					if(isH) tm.addXInfo(tune,chrom);
					else tm.addYInfo(tune,chrom);
					Protons.add(tm);
					return;
				}
				else {
					jfDraw.repaint();
					return;
				}
			}
			// Reached only for pbars, since the proton branch always returns.
			if(Pbars.size()>maxNumData/2-1) {
				summarizeData(isP);
			}
			boolean done = false;
			for(int i=0; i<Pbars.size(); i++) {
				if(Pbars.get(i).complete) continue;
				else {
					if(isH && Pbars.get(i).isYComplete()) {
						Pbars.get(i).addXInfo(tune,chrom);
						done = true;
						break;
					}
					else if(!isH && Pbars.get(i).isXComplete()) {
						Pbars.get(i).addYInfo(tune,chrom);
						done = true;
						break;
					}
				}
			}
			if(!done) {
				tuneMeas tm = new tuneMeas();
				if(isH) tm.addXInfo(tune,chrom);
				else tm.addYInfo(tune,chrom);
				Pbars.add(tm);
				return;
			}
			else {
				jfDraw.repaint();
				return;
			}
	}
	
	/**
	 * Dumps one list to standard output entry by entry; incomplete entries are noted and skipped.
	 */
	public void printData(boolean isP) {
		
		if(isP) {
			if(Protons.size()==0) {
				System.out.println(" Proton Measurement has No data ");
				return;
			}
			for(int i=0; i<Protons.size();i++) {
				if(!Protons.get(i).complete) {
					System.out.println(" Proton Measurement "+i+" is incomplete, skip");
					System.out.println(" ----------------------------------------------------- ");
				}
				else {
					System.out.println(" Proton Measurement "+i+" is complete");
					System.out.println(" TuneX "+nf5.format(Protons.get(i).tunex)+" TuneY "+nf5.format(Protons.get(i).tuney));
					System.out.println(" ChromX "+nf2.format(Protons.get(i).chromx)+" ChromY "+nf2.format(Protons.get(i).chromy));
					System.out.println(" First Time At "+Protons.get(i).arrivalF.toString());
					System.out.println(" Last Time At "+Protons.get(i).arrivalL.toString());
					System.out.println(" ----------------------------------------------------- ");
				}
			}
			
		}
		else {
			if(Pbars.size()==0) {
				System.out.println(" Pbar Measurement has No data ");
				return;
			}
			for(int i=0; i<Pbars.size();i++) {
				if(!Pbars.get(i).complete) {
					System.out.println(" Pbar Measurement "+i+" is incomplete, skip");
					System.out.println(" ----------------------------------------------------- ");
				}
				else {
					System.out.println(" Pbar Measurement "+i+" is complete");
					System.out.println(" TuneX "+nf5.format(Pbars.get(i).tunex)+" TuneY "+nf5.format(Pbars.get(i).tuney));
					System.out.println(" ChromX "+nf2.format(Pbars.get(i).chromx)+" ChromY "+nf2.format(Pbars.get(i).chromy));
					System.out.println(" First Time At "+Pbars.get(i).arrivalF.toString());
					System.out.println(" Last Time At "+Pbars.get(i).arrivalL.toString());
					System.out.println(" ----------------------------------------------------- ");
				}
			}
			
		}
		
	}
	
	/**
	 * Replaces the oldest half of one list with a single averaged entry at index 0. Index i stays
	 * at 0 and each pass removes the head, so nnMax/2 entries go, and incomplete ones are dropped
	 * without being averaged. With 50 entries, 3 of them incomplete among the first 25, 25 are
	 * removed, 22 are averaged, and 26 remain.
	 */
	private void summarizeData(boolean isP) {
		double ttx=0, tty=0, chx=0,chy=0;
		long timeMin = (new Date()).getTime() - timeCreated;
		long timeMax = 0;
		int nG = 0;
		long timeF = 0;
		long timeL = 0;
		int nnMax = Protons.size();
		if(!isP) nnMax = Pbars.size();
		for(int n=0, i=0; n<nnMax/2;n++) {
			if(isP) {
				if(!Protons.get(i).complete) {
					Protons.remove(i);
					continue;
				}
				timeF = Protons.get(i).arrivalF.getTime() - timeCreated;
				timeL = 0;
				if(Protons.get(i).arrivalL.getTime() != 0)
					timeL = Protons.get(i).arrivalL.getTime() - timeCreated;
			}
			else {
				if(!Pbars.get(i).complete) {
					Pbars.remove(i);
					continue;
				}
				timeF = Pbars.get(i).arrivalF.getTime() - timeCreated;
				timeL = 0;
				if(Pbars.get(i).arrivalL.getTime() != 0)
					timeL = Pbars.get(i).arrivalL.getTime() - timeCreated;
			}
			// For an entry that has an arrivalL, that time stands in for arrivalF when the
			// earliest time is taken.
			if(timeL != 0) {
				if(timeL < timeMin) timeMin = timeL;
			}
			else {
				if(timeF < timeMin) timeMin = timeF;
			}
			if(timeF>timeMax) timeMax = timeF;
			nG++;
			if(isP) {
				ttx += Protons.get(i).tunex;
				tty += Protons.get(i).tuney;
				chx += Protons.get(i).chromx;
				chy += Protons.get(i).chromy;
				Protons.remove(i);
			}
			else {
				ttx += Pbars.get(i).tunex;
				tty += Pbars.get(i).tuney;
				chx += Pbars.get(i).chromx;
				chy += Pbars.get(i).chromy;
				Pbars.remove(i);		
			}
		}
		// When none of the removed entries was complete, nothing is inserted and the list just
		// shrinks.
		if(nG>0) {
			ttx/=nG;
			tty/=nG;
			chx/=nG;
			chy/=nG;
			// The averaged tunes are already absolute, so this constructor stores them without
			// adding the integer part of qLow.
			tuneMeas tm0 = new tuneMeas(ttx,chx,tty,chy,new Date(timeCreated+timeMin),new Date(timeCreated+timeMax));
			if(isP) Protons.add(0,tm0);
			else Pbars.add(0, tm0);
		}
		jfDraw.repaint();
	}
	
	
	/**
	 * One paired measurement with absolute tunes: the integer part of qLow plus the fractional
	 * tune supplied. A plane counts as filled once its tune exceeds that integer part.
	 */
	public class tuneMeas {

		public double tunex;
		public double chromx;
		public double tuney;
		public double chromy;
		public Date arrivalF;
		public Date arrivalL;
		boolean complete;

		public tuneMeas(double atunex, double chrx, double atuney, double chry) {
			// Takes fractional tunes and yields a complete entry stamped with the current time.
			tunex = (int)qLow + atunex;
			chromx = chrx;
			tuney = (int)qLow + atuney;
			chromy = chry;
			complete = true;
			arrivalF = new Date();
			arrivalL = new Date(0);
		}
		
		public tuneMeas(double atunex, double chrx, double atuney, double chry, Date begin, Date end) {
			tunex = atunex;
			chromx = chrx;
			tuney = atuney;
			chromy = chry;
			complete = true;
			arrivalF = begin;
			arrivalL = end;
		}

		public tuneMeas() {
			// Empty entry: both tunes start at the integer part of qLow, which is 20.0 for 20.56.
			tunex = 1.0*(int)qLow;
			chromx = 0;
			tuney = tunex;
			chromy = 0;
			complete = false;
			arrivalF = new Date(0);
			arrivalL = new Date(0);
		}

		public void addXInfo(double aTune, double aChrom) {
			// Adds onto the base, so a reading of 0.561 gives 20.561; a reading of zero or less
			// leaves the plane counted as empty.
			tunex += aTune;
			chromx = aChrom;
			if (isYComplete()) {
				complete = true;
				// arrivalF is stamped when the pair completes, not when the first plane arrived.
				arrivalF = new Date();
			}
		}

		public void addYInfo(double aTune, double aChrom) {
			tuney += aTune;
			chromy = aChrom;
			if (isXComplete()) {
				complete = true;
				arrivalF = new Date();
			}
		}

		public boolean isXComplete() {
			// Compared with the integer part of qLow as it stands at call time.
			return tunex > (1.0*(int)qLow);
		}

		public boolean isYComplete() {
			return tuney > (1.0*(int)qLow);
		}
	}

	/// Test Code !
	
	public static void main(String args[]) {
		// Test driver: feeds 500 synthetic proton readings with random pauses of up to 2 s, about
		// 40% of them horizontal, then prints the pbar list and the proton list.
		ApplicationManager.init(args);
		
		ResonancePlot rP1 = new ResonancePlot();
		
		boolean isP = true;
		for(int k=0; k<500; k++) {
			boolean isH = Math.random()>0.6;
			int itr1= (int) (2000*Math.random());
			try {
				Thread.sleep(itr1);
			} catch (InterruptedException ex) {}
			
			double tune = 0;
			if(isH) {
				// Drift of 0.00015 per step horizontally and 0.00025 vertically, so over 500 steps
				// Qh rises from 20.561 to about 20.636 and Qv from 20.562 to about 20.687.
				tune += 0.561+k*0.00015;
			}
			else {
				tune += 0.562+k*0.00025;
			}
			// Chromaticity between 10 and 40, which stays inside the 10..80 clamp used for blotch
			// size.
			double chrom = 10+Math.random()*30;
			rP1.addData(isP, isH, tune, chrom);
		}
		rP1.printData(!isP);
		rP1.printData(isP);
		
	}

}
