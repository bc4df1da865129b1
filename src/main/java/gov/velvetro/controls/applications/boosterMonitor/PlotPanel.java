/*
 * Builds the monitor's main Swing panel: a square grid of 4, 9 or 16 PlotHolder plots, a row of
 * plot-select buttons above it, and run-control buttons with three pulse counters below it. Each
 * grid plot has a twin "shadow" PlotHolder in its own hidden JFrame. Every update method sends the
 * same call to both twins, so the frame opened by double-clicking a plot shows the same data.
 * Callers set the shared snapshot or analog device lists, assign devices to plot slots with
 * assignPlots, newSnapPlot or newAccPlot, and then feed data in through addData and setRefInPlot.
 * Button clicks go to the ActionListener passed in, which can turn an event into a command string
 * with MainButtons.matchEvent.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class PlotPanel extends JPanel {
	private static final long serialVersionUID = 1L;  // serial ID needed for serializable objects
	/**
	 * Index j of aplot, shadow and shadowFrame refers to the same plot slot; the constructor gives
	 * all three arrays numberPlots entries and fills every one.
	 */
	PlotHolder[] aplot;
	PlotHolder[] shadow;
	JFrame[] shadowFrame;
	/**
	 * When true, every plot shows the sigma arrays as its values and the sigma-of-sigma arrays as
	 * their spread, instead of values and sigmas; see addData and setRefInPlot.
	 */
	boolean errorPlotMode;
	int numberPlots;
	double  threshold;
	/**
	 * Static, so these lists are shared by every PlotPanel; each constructor call sets both back
	 * to null until setSnapList or setAccList is called.
	 */
	static AccDevice[] accDevList;
	static  Snapshot[] snapDevList;
	MainButtons buttonHolder;

	// Define control id fields for selecting counter text fields to work on
	public static int ANALOG_COUNTER = 1; // -> pulseLabelA
	public static int SNAP_COUNTER   = 2; // -> pulseLabelS
	public static int ERROR_COUNTER  = 3; // -> pulseLabelE

	/**
	 * num should be 4, 9 or 16 so that the plots fill a square grid. thresh becomes the sigma
	 * scale of every plot and the label of the threshold button. al receives every button click.
	 */
	public PlotPanel(int num, boolean mode, double thresh, ActionListener al) {
		super(new BorderLayout());
		numberPlots = num;
		errorPlotMode = mode;
		// Runs before the plot arrays exist, so here it only stores the value; the loop below
		// passes it to each plot.
		setThreshold(thresh);
		snapDevList = null;
		accDevList  = null;
		int gridsize = 2;
		System.out.println("Number plots=="+numberPlots);
		if(numberPlots == 4) {
			gridsize = 2;
		}else if(numberPlots == 9) {
			gridsize = 3;
		}else if(numberPlots == 16) {
			gridsize = 4;
		}else {
			// Any other count, e.g. 6, falls back to 4 plots; gridsize keeps its initial 2, so the
			// grid is still 2 by 2.
			System.err.println("Error Compiled with invalid number of plots requested! Will reset to 4!");
			numberPlots = 4;
		}
		JPanel apanel = new JPanel(new GridLayout(gridsize,gridsize));
		this.add(apanel,BorderLayout.CENTER);

		aplot = new PlotHolder[numberPlots];
		shadow = new PlotHolder[numberPlots];
		shadowFrame = new JFrame[numberPlots];
		// One listener serves every grid plot; it tells the plots apart by comparing the clicked
		// component.
		MouseListener ml = new BoosterMouse();

		for(int j = 0; j < numberPlots; j++){
			aplot[j] = new PlotHolder(j,true,errorPlotMode);
			aplot[j].setSigmaScale(threshold);
			aplot[j].addToPanel(apanel);
			aplot[j].getMainPanel().addMouseListener(ml);
			// Prepare a shadow plot and frame for double-clicking on
			shadow[j] = new PlotHolder(j,true,errorPlotMode);
			shadow[j].setSigmaScale(threshold);
			shadowFrame[j] = new JFrame("Plot number "+j);
			// Closing only hides the frame, so a later double-click shows the same frame with the
			// same shadow plot again.
			shadowFrame[j].setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			JPanel sp = new JPanel(new BorderLayout());
			shadow[j].addToPanel(sp);
			shadowFrame[j].getContentPane().add(sp);
			shadowFrame[j].setVisible(false);
			shadowFrame[j].pack();
			// Set after pack so that the fixed 600 by 250 size replaces the packed size.
			shadowFrame[j].setSize(600,250);
		}
		int b = 255; // 0xff
		int g = 235; // 0xeb
		int r = 247; // 0xf7
		// 252, 240, 255: the pale background that the button panels also use.
		apanel.setBackground(new Color(r+5,g+5,b));

		this.setBackground(new Color(r+5,g+5,b));

		// Main buttons
		buttonHolder = new MainButtons(numberPlots, thresh, al);
		// Plot-select buttons go above the grid and the control row goes below it.
		this.add(buttonHolder.getPlotButtonPanel(), BorderLayout.NORTH);
		this.add(buttonHolder.getControlButtonPanel(), BorderLayout.SOUTH);

	}
	public MainButtons getButtonHolder() {
		return buttonHolder;
	}
	// ************************ The Global lists for all channels
	public void setSnapList(Snapshot[] sl) {
		snapDevList = sl;
	}
	public void setAccList(AccDevice[] al) {
		accDevList = al;
	}
	/**
	 * Changes the sigma scale of every grid and shadow plot; the null checks let the constructor
	 * call this before the arrays exist. The threshold button's text is changed separately,
	 * through MainButtons.setNewThresh.
	 */
	public void setThreshold(double thresh) {
		threshold = thresh;
		if(aplot != null && shadow != null) {
			for(int j = 0; j <numberPlots; j++){
				if(aplot[j] != null) {
					aplot[j].setSigmaScale(threshold);
				}
				if(shadow[j] != null) {
					shadow[j].setSigmaScale(threshold);
				}
			}
		}
	}
	public int getNumberPlots() {
		return this.numberPlots;
	}
	/**
	 * The answer comes only from the grid plot's compare for this name, clock name, delay and
	 * snapshot flag; the shadow plot is not asked.
	 */
	public boolean match(int idx, String name, String cname, long delay, boolean sflag) {
		boolean rvalue = false;
		if(aplot[idx].compare(name, cname, delay, sflag)) {
			rvalue = true;
		}
		return rvalue;
	}
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	/**
	* newPlot: change a plots assignment to a different device/plotId 
    */
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	public boolean newPlot(int plotId,
			String name, String cname, long delay, int slen, boolean sflag) {

		boolean rvalue = true;
		// The grid plot is set before its shadow; an exception from either ends the call and
		// returns false.
		try {
			aplot[plotId].setDevice(name, cname, delay, slen, sflag);
			shadow[plotId].setDevice(name, cname, delay, slen, sflag);
		}catch (Exception e) {
			System.err.println("Could not reset plot device for snapshot");
			rvalue = false;
		}
		return rvalue;
	}


	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	/**
	* addData: Main update method for posting data during snapshot data taking
    */
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	public void addData(int idx, 
			double val[], double []valsig, 
			double []bval, double []bvalsig, double []bvalsigsq, 
			double []rval, double []rvalsig, double[]rvalsigsq, 
			boolean sflag) {
		double []value = null;
		double []baseValue = null;
		double []baseSigma = null;
		double []refValue = null;
		double []refSigma = null;

		// In error-plot mode each role moves one level down: the sigma is plotted as the value and
		// the sigma of sigma as its spread, for the live, base and reference sets alike. val and
		// rval are then not used.
		if(errorPlotMode == true) {
			value = valsig;
			baseValue = bvalsig;
			baseSigma = bvalsigsq;
			refValue = rvalsig;
			refSigma = rvalsigsq;
		}else {
			value = val;
			baseValue = bval;
			baseSigma = bvalsig;
			refValue = rval;
			refSigma = rvalsig;
		}

		// Both plots get the same arrays, so the shadow frame mirrors the grid plot.
		aplot[idx].addData(value,baseValue,baseSigma, 
				refValue, refSigma, sflag);
		shadow[idx].addData(value,baseValue,baseSigma, 
				refValue, refSigma, sflag);
	}

	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	/**
	* setCompStatus: Signals that comparison statistics are available or not
    */
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////

	public void setCompStatus(int idx, boolean val) {
		// Sent to both plots so the shadow frame stays in step with the grid.
		aplot[idx].setCompStatus(val);
		shadow[idx].setCompStatus(val);
	}

	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	/**
	* baselineSet: if you want to set baseline of an individual plot now
    */
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////

	public void baselineSet(int idx) {
		// Acts on one slot only; the other plots keep their baselines.
		aplot[idx].baselineSet(); 
		shadow[idx].baselineSet(); 
	}
	
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	/**
	* setRefInPlot: Signals that a new reference data set needs to be loaded in
    */
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
		
	public boolean setRefInPlot(int plotId, 
			double []refSetData,
			double []refSetSigma,
			double []refSetSigmaSigma) {
		boolean rvalue = true;
		double []refData = null;
		double []refSigmaData = null;
		// Same level shift as in addData: error mode shows refSetSigma as the curve and
		// refSetSigmaSigma as its spread.
		if(errorPlotMode == true) {
			refData = refSetSigma;
			refSigmaData = refSetSigmaSigma;
		}else {
			refData = refSetData;
			refSigmaData = refSetSigma;
		}
		try {
			aplot[plotId].addRefSet(refData, refSigmaData);
			shadow[plotId].addRefSet(refData, refSigmaData);
		}catch (Exception e) {
			System.err.println("Could add ref curves for plot");
			rvalue = false;
		}
		return rvalue;
	}

	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	/**
	* clearPlots: Empties out all the plot pages
    */
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////

	public void clearPlots() {
		// Clears both the data and the device assignment of each grid plot and each shadow plot.
		for(int i = 0; i < this.numberPlots; i++) {
			aplot[i].clear();	
			aplot[i].setDeviceNull(); 
			shadow[i].clear();	
			shadow[i].setDeviceNull(); 
		}
	}
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	/**
	* assignPlots: Clears all plots and assigns the snapshot devices to plots in list order
    */
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////

	public void assignPlots() {
		// Every slot is emptied first, so slots beyond the end of the snapshot list stay blank.
		clearPlots();
		try {
			// Entry i goes to slot i and entries from numberPlots on are skipped; e.g. 20
			// snapshots on a 16-plot panel fill slots 0 to 15. A null list throws here and is
			// caught below, which leaves every plot cleared.
			for(int i = 0; i < snapDevList.length; i++) {
				if(i < numberPlots) {
					newSnapPlot(i,i);
				}
			}
		}catch(Exception e) {
			System.err.println("Unable to assign plot: "+e);
		}
	}
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	/**
	* newSnapPlot: change a snapshot plot assignment to a different device/plotId 
    */
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	public boolean newSnapPlot(int ndx, int plotId) {
		boolean rvalue = true;
		try {
			// ndx indexes snapDevList and plotId picks the slot; a null list or an out-of-range
			// index is caught and returns false.
			String sname = snapDevList[ndx].getName();
			String scname = snapDevList[ndx].getClockName();
			long sdelay = new Long(snapDevList[ndx].getClockDelay()).longValue();
			int slen = new Integer(snapDevList[ndx].getLength()).intValue();
			// true marks the plot as a snapshot device; newAccPlot passes false.
			newPlot(plotId, sname,scname,sdelay,slen,true);
		}catch (Exception e) {
			System.err.println("Could not reset plot device for snapshot");
			rvalue = false;
		}
		return rvalue;
	}
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	/**
	* newAccPlot: change an analog plot assignment to a different device/plotId 
    */
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	public boolean newAccPlot(int ndx, int plotId) {
		boolean rvalue = true;
		try {
			// Same steps as newSnapPlot, but reads accDevList and marks the plot as analog.
			String name = accDevList[ndx].getName();
			String cname = accDevList[ndx].getClockName();
			long delay = new Long(accDevList[ndx].getClockDelay()).longValue();
			int len = new Integer(accDevList[ndx].getLength()).intValue();
			newPlot(plotId, name,cname,delay,len,false);
		}catch (Exception e) {
			System.err.println("Could not reset plot device");
			rvalue = false;
		}
		return rvalue;
	}
	/**
	 * Opens the shadow frame of the plot whose main panel was double-clicked; single clicks only
	 * print their position and count.
	 */
	class BoosterMouse implements MouseListener {
		JFrame pframe = null;
		public BoosterMouse () {
		}
		public void mouseClicked(MouseEvent event){
			int ix = event.getX();
			int iy = event.getY();
			int count = event.getClickCount();
			System.out.println(ix+" "+iy+" "+count);
			// A click count above 1 means a double or faster click.
			if(count > 1){
				for(int j = 0; j <numberPlots; j++){
					// Compared with the event's component because this one listener is attached to
					// every grid plot's main panel.
					if(aplot[j].getMainPanel().equals(event.getComponent())){
						System.out.println("Match "+j);
						shadowFrame[j].setVisible(true);
					}
				}
			}
		}
		public void mousePressed(MouseEvent event){
		}
		public void mouseReleased(MouseEvent event){
		}
		public void mouseEntered(MouseEvent event){
		}
		public void mouseExited(MouseEvent event){
		}
	}  
	/**
	 * Holds the plot-select row, the control row and the three counter labels. Every button
	 * reports to the same ActionListener, and doStart, doStop and doDisable switch which buttons
	 * are enabled.
	 */
	class MainButtons {
		JButton []plotButtons;
		JPanel plotButtonPanel;
		JPanel controlButtonPanel;
		JButton startButton;
		JButton stopButton;
		JButton reconfigButton;
		JButton readConfigButton;
		JButton reloadRefButton;
		JButton saveRefButton;
		JButton newThreshButton;
		int plotCount;
		JLabel pulseLabelA;
		JLabel pulseLabelS;
		JLabel pulseLabelE;

		public MainButtons (int num, double thresh, ActionListener al) {
			plotCount = num;
			plotButtons = new JButton[num];
			plotButtonPanel = new JPanel(new GridLayout(1,num));
			int b = 255; // 0xff
			int g = 235; // 0xeb
			int r = 247; // 0xf7
			for(int i = 0; i < plotCount; i++) {
				String pnm = "Plot"+i;
				plotButtons[i] = new JButton(pnm);
				// Each button is 5 steps darker than the one before it in red and green; e.g.
				// Plot3 is 232, 220, 255, and Plot15 reaches 172, 160, 255.
				plotButtons[i].setBackground(new Color(r-5*i,g-5*i,b));
				plotButtons[i].addActionListener(al);
				plotButtonPanel.add(plotButtons[i]);
			}
			plotButtonPanel.setBackground(new Color(r+5,g+5,b));
			pulseLabelA = new JLabel();
			pulseLabelS = new JLabel();
			pulseLabelE = new JLabel();
			pulseLabelA.setOpaque(true);
			pulseLabelS.setOpaque(true);
			pulseLabelE.setOpaque(true);
			// The two-character prefix must be in place before counterLabelUpdate runs, because
			// that method keeps the first two characters of the existing text.
			pulseLabelA.setText("A ");
			counterLabelUpdate(ANALOG_COUNTER,0,new Color(128,128,255),new Color(0,0,0));
			pulseLabelS.setText("S ");
			counterLabelUpdate(SNAP_COUNTER, 0,new Color(128,128,255),new Color(0,0,0));
			pulseLabelE.setText("E ");
			counterLabelUpdate(ERROR_COUNTER,0,new Color(128,128,255),new Color(0,0,0));
			// control buttons
			controlButtonPanel = new JPanel();
			controlButtonPanel.setLayout(new FlowLayout());
			startButton = new JButton("Start");
			stopButton = new JButton("Stop");
			reconfigButton = new JButton("Reconfig");
			readConfigButton = new JButton("ReadConfig");
			saveRefButton = new JButton("Save RefSet");
			reloadRefButton = new JButton("Reload RefSet");
			newThreshButton = new JButton("Thresh="+thresh);
			// Stop begins disabled; doStart enables it.
			stopButton.setEnabled(false);
			startButton.addActionListener(al);
			startButton.setBackground(new Color(220,255,220));
			stopButton.addActionListener(al);
			stopButton.setBackground(new Color(255,220,220));
			reconfigButton.addActionListener(al);
			reconfigButton.setBackground(new Color(220,220,255));
			readConfigButton.addActionListener(al);
			readConfigButton.setBackground(new Color(220,220,255));
			saveRefButton.addActionListener(al);
			saveRefButton.setBackground(new Color(220,220,255));
			reloadRefButton.addActionListener(al);
			reloadRefButton.setBackground(new Color(220,220,255));
			newThreshButton.addActionListener(al);
			newThreshButton.setBackground(new Color(220,220,255));
			controlButtonPanel.add(startButton);
			controlButtonPanel.add(stopButton);
			controlButtonPanel.add(reconfigButton);
			controlButtonPanel.add(readConfigButton);
			controlButtonPanel.add(saveRefButton);
			controlButtonPanel.add(reloadRefButton);
			controlButtonPanel.add(newThreshButton);
			controlButtonPanel.add(pulseLabelA);
			controlButtonPanel.add(pulseLabelS);
			controlButtonPanel.add(pulseLabelE);
			controlButtonPanel.setBackground(new Color(r+5,g+5,b));
		}
		/**
		 * Rewrites one counter as its two-character prefix plus the count padded to nine digits,
		 * and sets its colours; e.g. ERROR_COUNTER with 42 gives "E 000000042". An unknown
		 * counterType leaves every label unchanged.
		 */
		public void counterLabelUpdate(int counterType, int count, Color bcolor, Color fcolor) {
			DecimalFormat fmt1 = new DecimalFormat("000000000");
			JLabel label = null;
			if (counterType == ANALOG_COUNTER)
				label = pulseLabelA;
			else if (counterType == SNAP_COUNTER)
				label = pulseLabelS;
			else if (counterType == ERROR_COUNTER)
				label = pulseLabelE;
			
			// Safety just in case
			if (label == null) return;
			
			// subSequence(0, 2) throws if the text is shorter than two characters, which is why
			// the constructor sets each prefix first.
			label.setText(label.getText().subSequence(0, 2) + fmt1.format(count));
			label.setBackground(bcolor);
			label.setForeground(fcolor);
			label.updateUI();
		
		}
		/**
		 * Maps an event from any of these buttons to a command name by comparing object identity;
		 * e.g. the fourth plot button gives "PLOT_3". A source that matches none of the buttons
		 * gives null.
		 */
		public String matchEvent(ActionEvent evt) {
			String rvalue = null;
			if(evt.getSource() == startButton) {
				rvalue = "START";
			}else if(evt.getSource() == stopButton) {
				rvalue = "STOP";
			}else if(evt.getSource() == reconfigButton) {
				rvalue = "RECONFIG";
			}else if(evt.getSource() == readConfigButton) {
				rvalue = "READCONFIG";
			}else if(evt.getSource() == newThreshButton) {
				rvalue = "NEWTHRESH";
			}else if(evt.getSource() == reloadRefButton) {
				rvalue = "RELOADREF";
			}else if(evt.getSource() == saveRefButton) {
				rvalue = "SAVEREF";
			}else{
				for(int i = 0; i < plotCount; i++) {
					if(evt.getSource() == plotButtons[i]){
						rvalue = "PLOT_"+(new Integer(i)).toString();
						break;
					}
				}
			}
			System.out.println("I return match of "+rvalue);
			return rvalue;
		}
		/**
		 * Running state: only Stop stays usable, so configuration, reference-set and threshold
		 * changes are blocked while data is being taken.
		 */
		public void doStart() {
			startButton.setEnabled(false);
			stopButton.setEnabled(true);
			saveRefButton.setEnabled(false);
			reloadRefButton.setEnabled(false);
			readConfigButton.setEnabled(false);
			reconfigButton.setEnabled(false);
			newThreshButton.setEnabled(false);
		}
		/**
		 * Reverses doStart: every control except Stop becomes usable.
		 */
		public void doStop() {
			startButton.setEnabled(true);
			stopButton.setEnabled(false);
			saveRefButton.setEnabled(true);
			reloadRefButton.setEnabled(true);
			readConfigButton.setEnabled(true);
			reconfigButton.setEnabled(true);
			newThreshButton.setEnabled(true);
		}
		/**
		 * Disables every control except the threshold button, including both Start and Stop.
		 */
		public void doDisable() {
			startButton.setEnabled(false);
			stopButton.setEnabled(false);
			saveRefButton.setEnabled(false);
			reloadRefButton.setEnabled(false);
			readConfigButton.setEnabled(false);
			reconfigButton.setEnabled(false);
			newThreshButton.setEnabled(true);
		}
		public JPanel getPlotButtonPanel() {
			return plotButtonPanel;
		}
		public JPanel getControlButtonPanel() {
			return controlButtonPanel;
		}
		public JButton []getPlotButtons() {
			return plotButtons;
		}
		/**
		 * Only the label changes; the plots' scale is set through PlotPanel.setThreshold.
		 */
		public void setNewThresh(double thresh) {
			newThreshButton.setText("Thresh="+thresh);
		}
	}
}
