/*
 * Shows up to six waveform traces on one chart. Each trace slot i (0 cav, 1 sp, 2 ff, 3 fp, 4 rp,
 * 5 mux, per the colour map note) has its own polyline renderer and data source. For one chosen
 * slot, the panel can keep a history of up to 30 past waveforms: the newest is drawn in colour and
 * older ones in gray. The constructor builds the chart, the radio buttons that choose the history
 * slot, the per-slot style arrays and a 1024-point zero trace in every source. addExData then
 * takes new waveforms and reads the shared historyIndex, set by the button listeners, to decide
 * between appending to a history and replacing the trace. The add and remove methods restyle or
 * empty single slots.
 */
package gov.velvetro.controls.applications.hinsLLRF;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.DataSourceEvent;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LlrfAmpPlot extends JPanel {
	
	private Chart chart;
	private JRadioButton historySelector;
	private JRadioButton cavB, spB, ffB, fpB, rpB, muxB;
	private ZoomInteractor zoom;
	/**
	 * Index i in renderer and dataSource is the same slot; the constructor binds each renderer to
	 * its source, so later code reaches slot i through either array.
	 */
	private final PolylineChartRenderer renderer[] = new PolylineChartRenderer[6];
	private final DefaultDataSource dataSource[] = new DefaultDataSource[6];
	/**
	 * Scratch value written and read only inside addExData, holding the slot's set count at the
	 * start of that call.
	 */
	private int dataSetCount;
	/**
	 * Slot whose history is kept, 0 to 5, or -1 when no slot keeps history. The radio-button
	 * listeners write it and addExData reads it.
	 */
	private int historyIndex=-1;
	/**
	 * Thirty styles per slot, matching the 30-deep history. Index 0 starts in the slot colour and
	 * 1 to 29 in light gray. The same Style objects are given to the renderers, so changing a
	 * stroke colour here recolours a drawn trace.
	 */
	private final Style[][] styles=new Style[6][30];
	private final int type;
	
	/* Programmer note: this is the 'color scheme map' for modification historical traces on llrfAmpPlot chart objects:
	 * *****historyIndex=0 --> cav*****
	 * *****historyIndex=1 --> sp*****
	 * *****historyIndex=2 --> ff*****
	 * *****historyIndex=3 --> fp*****
	 * *****historyIndex=4 --> rp*****
	 * *****historyIndex=5 --> mux*****
	 */
	

	private final Color bgColor = new Color(200, 220, 238);
	private final Color ltGray = new Color(200, 200, 200);
	private final Color mygreen = new Color(0,208, 128);
	/**
	 * Current-trace colour per slot, filled in the constructor in the order of the colour map
	 * above.
	 */
	private final Color[] traceColors=new Color[6];
	
	/**
	 * Puts one waveform labelled ts into slot index, which must be 0 to 5. setAdjusting(true) at
	 * the top and false at the end bracket all the set changes as one batch.
	 */
	public synchronized void addExData(int index, String ts, double[] data) {
		
		dataSource[index].setAdjusting(true);
		dataSetCount=dataSource[index].getDataSetsCount();
		
		// History mode for this slot: the new waveform gets the slot colour and the one before it
		// is turned gray, so past traces build up behind it.
		if (index==historyIndex) {
			renderer[index].setStyles(styles[index]);
			// History is full: removing set 0 drops the oldest trace and shifts the rest down, and
			// the new one goes into the freed place 29. For example, with 30 sets, old set 1
			// becomes 0 and the new trace lands at 29.
			if (dataSetCount == 30) {
				dataSource[index].removeDataSet(0);
				renderer[index].setStyle(29, new Style(new BasicStroke(), traceColors[index], traceColors[index]));
				dataSource[index].addDataSet(29, new DefaultDataSet(ts, data));
			} else {
				// Not full yet: the new trace goes to the next free position. For example, with 3
				// sets it is added at 3 in the slot colour, and style 2 turns light gray.
				renderer[index].setStyle(dataSetCount, new Style(new BasicStroke(), traceColors[index], traceColors[index]));
				dataSource[index].addDataSet(dataSetCount, new DefaultDataSet(ts, data));
				// Skipped when the source was empty, so styles is never indexed at -1.
				if (dataSetCount > 0) {
					styles[index][dataSetCount-1].setStrokeColor(Color.LIGHT_GRAY);
				}
			}
		} else {
			// No history for this slot: every set is removed, counting down so a removal cannot
			// shift an index still to be visited. The new waveform then becomes the only set, at
			// position 0.
			for (int i=dataSource[index].getDataSetsCount() - 1; i >= 0; i--) {
				dataSource[index].removeDataSet(i);
			}
			if (dataSource[index].getDataSetsCount()>0) {
				dataSource[index].setDataSet(0, new DefaultDataSet(ts, data));
				styles[index][0].setStrokeColor(traceColors[index]);
			} else {
				// Reinstalls the slot's first style before the trace is added at position 0.
				renderer[index].setStyle(0, styles[index][0]);
				dataSource[index].addDataSet(0, new DefaultDataSet(ts, data));
			}
		}
		dataSource[index].setAdjusting(false);
	}

	public Chart getChart() {
		return chart;
	}

	/**
	 * type only chooses the y-axis title and its rotation. name is shown in the header.
	 */
	public LlrfAmpPlot(String name, int type) {
		this.type=type;
		chart = new Chart();
		chart.setBorder(BorderFactory.createRaisedBevelBorder());
		chart.getArea().setBackground(new Color(200, 220, 238));

		JPanel headerPanel = new JPanel();
		headerPanel.setBackground(bgColor);
		headerPanel.add(new JLabel(name));
		JPanel footerPanel = new JPanel();
		// The 'no history' button is in one ButtonGroup with the six slot buttons, so at most one
		// of the seven is selected at a time. It starts selected, which matches historyIndex
		// starting at -1.
		historySelector = new JRadioButton("no history");
		historySelector.setSelected(true);
		traceColors[0]=mygreen;
		traceColors[1]=Color.red;
		traceColors[2]=Color.black;
		traceColors[3]=Color.magenta;
		traceColors[4]=Color.blue;
		traceColors[5]=Color.cyan;
		
		ButtonGroup group = new ButtonGroup();
		JPanel rbGrpPanel = new JPanel();
		cavB = new JRadioButton("Cav", false);
		cavB.setForeground(mygreen);
		cavB.setBackground(bgColor);
		// Selecting Cav keeps history for slot 0. The else branch clears slot 0's sets, sets
		// historyIndex back to -1, and resets the styles to one green current trace with gray at 1
		// to 29.
		cavB.addActionListener(new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				if (cavB.isSelected()) {
					historyIndex=0;
				} else if (cavB.isSelected() == false) {
					
					dataSource[0].setAdjusting(true);

					for (int i = 0; i < renderer[0].getDataSource().getDataSetsCount(); i++) {
						dataSource[0].removeDataSet(i);
					}
					dataSource[0].setAdjusting(false);
					
					historyIndex=-1;
					styles[0][0].setStrokeColor(mygreen);
					for (int j=1; j < 30; j++) {
						styles[0][j].setStrokeColor(Color.LIGHT_GRAY);
					}
				}
			}
		});
		spB = new JRadioButton("SP", false);
		spB.setForeground(Color.red);
		spB.setBackground(bgColor);
		// Same pattern as Cav, for slot 1 in red.
		spB.addActionListener(new ActionListener() {

			public synchronized void actionPerformed(ActionEvent e) {
				
				if (spB.isSelected()) {
					historyIndex=1;

				} else if (spB.isSelected() == false) {
					
					dataSource[1].setAdjusting(true);
					System.out.printf("turning off sp history", Color.red);
					for (int i = 0; i < dataSource[1].getDataSetsCount(); i++) {
						dataSource[1].removeDataSet(i);
					}
					dataSource[1].setAdjusting(false);
					historyIndex=-1;
					styles[1][0].setStrokeColor(traceColors[1]);
					for (int j=1; j < 30; j++) {
						styles[1][j].setStrokeColor(Color.LIGHT_GRAY);
					}
				}

			}
		});
		ffB = new JRadioButton("FF", false);
		ffB.setForeground(Color.black);
		ffB.setBackground(bgColor);
		// Same pattern for slot 2; on deselect only styles 0 and 29 are reset.
		ffB.addActionListener(new ActionListener() {

			public synchronized void actionPerformed(ActionEvent e) {
				if (ffB.isSelected()) {
					historyIndex=2;
				} else if (ffB.isSelected() == false) {
					
					dataSource[2].setAdjusting(true);
					for (int i = 0; i < dataSource[2].getDataSetsCount(); i++) {
						dataSource[2].removeDataSet(i);
					}
					dataSource[2].setAdjusting(false);
					historyIndex=-1;
					styles[2][0].setStrokeColor(traceColors[2]);
					styles[2][29].setStrokeColor(Color.LIGHT_GRAY);

				}
			}
		});
		fpB = new JRadioButton("FP", false);
		fpB.setForeground(Color.magenta);
		fpB.setBackground(bgColor);
		// Same pattern as FF, for slot 3.
		fpB.addActionListener(new ActionListener() {

			public synchronized void actionPerformed(ActionEvent e) {
				if (fpB.isSelected()) {
					historyIndex=3;
				} else if (fpB.isSelected() == false) {
					
					dataSource[3].setAdjusting(true);
					for (int i = 0; i < dataSource[3].getDataSetsCount(); i++) {
						dataSource[3].removeDataSet(i);
					}
					dataSource[3].setAdjusting(false);
					historyIndex=-1;
					styles[3][0].setStrokeColor(traceColors[3]);
					styles[3][29].setStrokeColor(Color.LIGHT_GRAY);

				}
			}
		});
		rpB = new JRadioButton("RP", false);
		rpB.setForeground(Color.blue);
		rpB.setBackground(bgColor);
		// Same pattern as FF, for slot 4.
		rpB.addActionListener(new ActionListener() {

			public synchronized void actionPerformed(ActionEvent e) {
				if (rpB.isSelected()) {
					historyIndex=4;
				} else if (rpB.isSelected() == false) {
					
					dataSource[4].setAdjusting(true);
					for (int i = 0; i < dataSource[4].getDataSetsCount(); i++) {
						dataSource[4].removeDataSet(i);
					}
					dataSource[4].setAdjusting(false);
					historyIndex=-1;
					styles[4][0].setStrokeColor(traceColors[4]);
					styles[4][29].setStrokeColor(Color.LIGHT_GRAY);
				}
			}
		});
		
		muxB = new JRadioButton("Mux", false);
		muxB.setForeground(Color.cyan);
		muxB.setBackground(bgColor);
		// Same pattern as FF, for slot 5.
		muxB.addActionListener(new ActionListener() {

			public synchronized void actionPerformed(ActionEvent e) {
				if (muxB.isSelected()) {
					historyIndex=5;
				} else if (muxB.isSelected() == false) {
					
					dataSource[5].setAdjusting(true);
					for (int i = 0; i < dataSource[5].getDataSetsCount(); i++) {
						dataSource[5].removeDataSet(i);
					}
					dataSource[5].setAdjusting(false);
					historyIndex=-1;
					styles[5][0].setStrokeColor(traceColors[5]);
					styles[5][29].setStrokeColor(Color.LIGHT_GRAY);
				}
			}
		});
		group.add(historySelector);
		group.add(cavB);
		group.add(spB);
		group.add(ffB);
		group.add(fpB);
		group.add(rpB);
		group.add(muxB);
		rbGrpPanel.add(historySelector);
		rbGrpPanel.add(cavB);
		rbGrpPanel.add(spB);
		rbGrpPanel.add(ffB);
		rbGrpPanel.add(fpB);
		rbGrpPanel.add(rpB);
		rbGrpPanel.add(muxB);
		rbGrpPanel.setOpaque(false);
		// Runs on any state change of 'no history'. When it becomes selected, historyIndex drops
		// to -1. Otherwise historyIndex is set from whichever slot button reports selected; if
		// none does, it keeps its value.
		historySelector.addChangeListener(new ChangeListener() {
			public synchronized void stateChanged(ChangeEvent e) {
				if (historySelector.isSelected()) {
					historyIndex=-1;
					System.gc();
				} else {
					if (cavB.isSelected()) 	{ historyIndex=0;}
					if (spB.isSelected()) 	{ historyIndex=1;}
					if (ffB.isSelected()) 	{ historyIndex=2;}
					if (fpB.isSelected()) 	{ historyIndex=3;}
					if (rpB.isSelected()) 	{ historyIndex=4;}
					if (muxB.isSelected()) 	{ historyIndex=5;}
				}
			}
		});
		historySelector.setBackground(bgColor);
		footerPanel.add(historySelector);
		footerPanel.add(rbGrpPanel);
		footerPanel.setBackground(bgColor);
		chart.setFooter(footerPanel);
		chart.setHeader(headerPanel);
		chart.getHeader().setVisible(true);
		chart.getXScale().setTitle(" uSec");
		chart.getXScale().setLabelVisible(true);
		
		switch (type) {
	
			case 0:
				chart.getYScale().setTitle("I ");
				chart.getYScale().getTitleRenderer().setRotation(0);
				break;
			case 1:
				chart.getYScale().setTitle("Q ");
				chart.getYScale().getTitleRenderer().setRotation(0);
				break;
			case 2:
				chart.getYScale().setTitle("Amplitude");
				chart.getYScale().getTitleRenderer().setRotation(90);
				break;
			case 3:
				chart.getYScale().setTitle("Phase");
				chart.getYScale().getTitleRenderer().setRotation(90);
				break;
			default:
				chart.getYScale().setTitle("Volts");
				chart.getYScale().getTitleRenderer().setRotation(90);
				break;
		}
		
	
		
		zoom = new ZoomInteractor();
		// Zooming is kept within the data range.
		zoom.setOutOfRangeZoomAllowed(false);
		chart.addInteractor(zoom);
		chart.addInteractor(new DataPickerInteractor());
	
		// Six renderers, each bound to its own source and added to the chart in slot order 0 to 5.
		for (int i = 0; i < 6; i++) {
			renderer[i] = new PolylineChartRenderer();
			dataSource[i] = new DefaultDataSource();
			renderer[i].setDataSource(dataSource[i]);
			chart.addRenderer(renderer[i]);
		}
		// Style 0 of each slot is its current-trace colour; 1 to 29 are filled with gray just
		// below. Each full row is then given to its slot's renderer.
		styles[0][0] =new Style(new BasicStroke(1.0f), mygreen, mygreen); // cav reg in
		styles[1][0] = new Style(new BasicStroke(1.0f), Color.red, Color.red);
		styles[2][0] = new Style(new BasicStroke(1.0f), Color.black, Color.black);
		styles[3][0] = new Style(new BasicStroke(1.0f), Color.magenta, Color.magenta);
		styles[4][0] = new Style(new BasicStroke(1.0f), Color.blue, Color.blue);
		styles[5][0] = new Style(new BasicStroke(1.0f), Color.cyan, Color.cyan);
		
		for (int k=0; k < 6;k++) {
			for (int j=1; j < 30; j++) {
				styles[k][j] = new Style(new BasicStroke(1.0f), ltGray, ltGray);
			}
			renderer[k].setStyles(styles[k]);
		}
	
		// add a zero-filled dataset to each data source
		DefaultDataSet dataset = new DefaultDataSet("i");
		// One 1024-point set of zeros at x = 0 to 1023. The same object is added to all six
		// sources, so every slot draws a flat line until data arrives.
		for (int j = 0; j < 1024; j++) {
			dataset.add(j, 0);
		}
		for (int j = 0; j < 6; j++)
			dataSource[j].addDataSet(dataset);
	
		setLayout(new BorderLayout());
		add(chart, BorderLayout.CENTER);
		setVisible(true);
		validate();
	}
	

		/**
		 * When displaySP in HinsLLRF is selected, slot 1 gets a fresh red style 0 and gray styles
		 * 1 to 29. renderer[1] is added to the chart whether or not that check passes.
		 */
		public void addSP() {
			if (HinsLLRF.displaySP.isSelected() == true) {
				renderer[1].setStyle(0, new Style(new BasicStroke(1.0f), Color.red, Color.red));
				for (int i = 1; i < 30; i++) {
					renderer[1].setStyle(i, new Style(new BasicStroke(1.0f), Color.gray, Color.gray));
				}
				
				
			}
			chart.addRenderer(renderer[1]);
		}

		/**
		 * Empties slot 1, removing from the last set down so indices stay valid.
		 */
		public void removeSP() {
			dataSource[1].setAdjusting(true);
			for (int i = dataSource[1].getDataSetsCount() - 1; i >= 0; i--) {
				dataSource[1].removeDataSet(i);
			}
			dataSource[1].setAdjusting(false);
		}

		/**
		 * Only resets style 0 of slot 2 to black when displayFF is selected; the data is left
		 * alone.
		 */
		public void addFF() {
			if (HinsLLRF.displayFF.isSelected() == true) {
				renderer[2].setStyle(0, new Style(new BasicStroke(1.0f), Color.black, Color.black));
				
			}
		}

		/**
		 * Empties slot 2 from the last set down, firing a DataSourceEvent with code 2 on
		 * dataSource[2] after each removal.
		 */
		public void removeFF() {
			System.out.println("removing ff");
			dataSource[2].setAdjusting(true);
			for (int i = chart.getRenderer(2).getDataSource().getDataSetsCount() - 1; i >= 0; i--) {
				renderer[2].getDataSource().removeDataSet(i);
				dataSource[2].fireDataSourceEvent(new DataSourceEvent(dataSource[2], 2));
			}
			dataSource[2].setAdjusting(false);
		}
	
		/**
		 * Resets style 0 of slot 3 to magenta when displayFP is selected.
		 */
		public void addFP() {
			if (HinsLLRF.displayFP.isSelected() == true) {
				renderer[3].setStyle(0, new Style(new BasicStroke(1.0f), Color.magenta, Color.magenta));
				
			}
	
		}

		/**
		 * Empties slot 3 from the last set down.
		 */
		public void removeFP() {
			dataSource[3].setAdjusting(true);
			for (int i = dataSource[3].getDataSetsCount() - 1; i >= 0; i--) {
				dataSource[3].removeDataSet(i);
			}
			dataSource[3].setAdjusting(false);
		}

		/**
		 * Resets style 0 of slot 4 to blue when displayRP is selected.
		 */
		public void addRP() {
			if (HinsLLRF.displayRP.isSelected() == true) {
				renderer[4].setStyle(0, new Style(new BasicStroke(1.0f), Color.blue, Color.blue));
				
			}
		}

		/**
		 * Empties slot 4 from the last set down, firing an event after each removal as removeFF
		 * does.
		 */
		public void removeRP() {
			dataSource[4].setAdjusting(true);
			for (int i = chart.getRenderer(4).getDataSource().getDataSetsCount() - 1; i >= 0; i--) {
				renderer[4].getDataSource().removeDataSet(i);
				dataSource[4].fireDataSourceEvent(new DataSourceEvent(dataSource[4], 2));
			}
			dataSource[4].setAdjusting(false);
		}
	
		/**
		 * Resets style 0 of slot 5 to cyan, gated on the displayRP control.
		 */
		public void addMux() {
			if (HinsLLRF.displayRP.isSelected() == true) {
				renderer[5].setStyle(0, new Style(new BasicStroke(1.0f), Color.cyan, Color.cyan));
				
			}
		}

		/**
		 * Empties slot 5 from the last set down, firing an event after each removal.
		 */
		public void removeMux() {
			dataSource[5].setAdjusting(true);
			for (int i = chart.getRenderer(5).getDataSource().getDataSetsCount() - 1; i >= 0; i--) {
				renderer[5].getDataSource().removeDataSet(i);
				dataSource[5].fireDataSourceEvent(new DataSourceEvent(dataSource[5], 2));
			}
			dataSource[5].setAdjusting(false);
		}
		/**
		 * Resets style 0 of slot 0 to green when displayCav is selected.
		 */
		public void addCav() {
			if (HinsLLRF.displayCav.isSelected() == true) {
				renderer[0].setStyle(0, new Style(new BasicStroke(1.0f), mygreen, mygreen));
				
			}
		}
	
		/**
		 * Empties slot 0 from the last set down.
		 */
		public void removeCav() {
			dataSource[0].setAdjusting(true);
			for (int i = chart.getRenderer(0).getDataSource().getDataSetsCount() - 1; i >= 0; i--) {
				renderer[0].getDataSource().removeDataSet(i);
			}
			dataSource[0].setAdjusting(false);
		}
	
		/**
		 * Hides the footer with the history buttons when boo is true; false leaves it as it is.
		 */
		public void noFooter(boolean boo) {
			if (boo) { chart.getFooter().setVisible(false); }
		} 

		/**
		 * Replaces the y title. A title containing "I " or "Q " stays horizontal as in the
		 * constructor; any other title, for example "Phase", is turned 90 degrees.
		 */
		public void setUnits(String units) {
			if (units.contains("I ") || units.contains("Q ")) {
				chart.getYScale().getTitleRenderer().setRotation(0);
			} else {
				chart.getYScale().getTitleRenderer().setRotation(90);	
			}
			chart.getYScale().setTitle(units);
		}
	

}
