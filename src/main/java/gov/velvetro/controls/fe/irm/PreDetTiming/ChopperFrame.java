/*
 * Shows four timing channels titled HEP, NTF, Tuneup and Standby, each as a two-trace memory plot
 * above an on/off timing control, and keeps both fed from data acquisition jobs. Construction
 * builds the widgets, registers the actions and sets axis scales. It then reads one device over
 * XML-RPC to choose the H- or I- source pair, and that choice calls startReq. startReq starts a
 * TimerUpdate job on the eight timeNames, with this frame passed as its TimerGroup, and restarts
 * the four plot JobControls on the current plotNames and nSamples. stopReqs and safeClose cancel
 * those jobs.
 */
package gov.velvetro.controls.fe.irm.PreDetTiming;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.fe.irm.FastTimePlot.GridPanel;
import gov.velvetro.controls.fe.irm.FastTimePlot.JobControl;
import gov.velvetro.controls.fe.irm.FastTimePlot.LineOption;
import gov.velvetro.controls.fe.irm.FastTimePlot.MemoryPlot;
import gov.velvetro.controls.fe.irm.FastTimePlot.PlotAdapter;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import org.apache.xmlrpc.XmlRpcClient;

public class ChopperFrame extends JControlsFrame implements TimerGroup {

	private static final long serialVersionUID = 1L;
	/**
	 * Matched by content with compareTo in menuItemSelected, so the separate String instances do
	 * not matter.
	 */
	static final String CONTINUOUS = new String("Continuous");
	static final String ONCE = new String("Once");
	boolean alone = true;
	/**
	 * False from the end of startReq until stopReqs runs; safeClose stops jobs only while it is
	 * false.
	 */
	boolean plotStopped = true;
	String sourceName;
	double rate;
	/**
	 * Eight timer device names, an on name then an off name for each control in HEP, NTF, Tuneup,
	 * Standby order; updateTimes depends on this order.
	 */
	Vector<String> timeNames = new Vector<String>(0);
	/**
	 * The two source names given to every plot job; empty until H- or I- is chosen, then replaced
	 * each time.
	 */
	Vector<String> plotNames = new Vector<String>(0);
	XmlRpcClient xmlrpc;
	/**
	 * Maps each plot name to its position in plotNames; rebuilt on every startReq.
	 */
	Hashtable<Object, Integer> nameHT;

	DaqUser user;
	JPanel infoPanel = new JPanel();
	JPanel tracePanel = new JPanel();
	JTextField infoLabelX = new JTextField(15);
	JTextField infoLabelY = new JTextField(15);

	PlotAdapter hepPlot;
	PlotAdapter ntfPlot;
	PlotAdapter tuneupPlot;
	PlotAdapter standbyPlot;

	Color[] colors = { Color.red, Color.blue };
	GridPanel hepGrid = new GridPanel(colors);
	GridPanel ntfGrid = new GridPanel(colors);
	GridPanel tuneupGrid = new GridPanel(colors);
	GridPanel standbyGrid = new GridPanel(colors);

	TimerUpdate timerUpdate;
	JobControl hepJob;
	JobControl ntfJob;
	JobControl tuneupJob;
	JobControl standbyJob;

	OnOffControl hepControl;
	OnOffControl ntfControl;
	OnOffControl tuneupControl;
	OnOffControl standbyControl;

	/**
	 * Current axis limits written by setScale; static, so shared by every ChopperFrame.
	 */
	public static double min0;
	public static double max0;
	public static double min1;
	public static double max1;

	/**
	 * Samples per trace: sets grid spacing in setHSpace and the length each plot job requests;
	 * changed through X-Scale.
	 */
	int nSamples = 100;

	public ChopperFrame() {
		init();
	}

	void init() {
		// Start and Stop flip which of the two tools is enabled before starting or stopping the
		// jobs.
		AbstractAction startAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				toggleWidget(false);
				startReq();
			}
		};
		AbstractAction stopAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				toggleWidget(true);
				stopReqs();
			}
		};
		// These actions wrap a command string in a new event so every path goes through
		// menuItemSelected, which tests only the command and never the event id.
		AbstractAction hAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				menuItemSelected(new ActionEvent(this, 1, "H-"));
			}
		};
		AbstractAction iAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				menuItemSelected(new ActionEvent(this, 2, "I-"));
			}
		};
		AbstractAction onceAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				menuItemSelected(new ActionEvent(this, 3, ONCE));
			}
		};
		AbstractAction continuousAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				menuItemSelected(new ActionEvent(this, 4, CONTINUOUS));
			}
		};
		AbstractAction xScaleAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				menuItemSelected(new ActionEvent(this, 5, "X-Scale"));
			}
		};
		AbstractAction yScaleAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				menuItemSelected(new ActionEvent(this, 6, "Y-Scale"));
			}
		};

		ActionMap a = getActionMap();
		a.put("StartAction", startAction);
		a.put("StopAction", stopAction);
		a.put("HAction", hAction);
		a.put("IAction", iAction);
		a.put("OnceAction", onceAction);
		a.put("ContinuousAction", continuousAction);
		a.put("XScaleAction", xScaleAction);
		a.put("YScaleAction", yScaleAction);

		// With no DaqUser the frame is still built, and the jobs are later started with a null
		// user.
		user = (DaqUser) ApplicationManager.getDaqUser();
		if (user == null)
			JOptionPane.showMessageDialog(this, "Did NOT get DaqUser! Restart",
					"DaqUser", JOptionPane.ERROR_MESSAGE);

		hepControl = new OnOffControl(0);
		ntfControl = new OnOffControl(1);
		tuneupControl = new OnOffControl(2);
		standbyControl = new OnOffControl(3);

		hepControl.setTitle("HEP");
		ntfControl.setTitle("NTF");
		tuneupControl.setTitle("Tuneup");
		standbyControl.setTitle("Standby");

		infoPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
		infoLabelX.setBorder(null);
		infoLabelX.setBackground(getBackground());
		infoLabelX.setEditable(false);
		infoLabelY.setBorder(null);
		infoLabelY.setBackground(getBackground());
		infoLabelY.setEditable(false);
		infoPanel.add(infoLabelX);
		infoPanel.add(infoLabelY);
		// Four rows by two columns, so each plot grid sits directly above its on/off control.
		tracePanel.setLayout(new GridLayout(4, 2, 20, 10));
		tracePanel.add(hepGrid);
		tracePanel.add(ntfGrid);
		tracePanel.add(hepControl);
		tracePanel.add(ntfControl);
		tracePanel.add(tuneupGrid);
		tracePanel.add(standbyGrid);
		tracePanel.add(tuneupControl);
		tracePanel.add(standbyControl);

		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(infoPanel, gbc);
		getContentPane().add(tracePanel, gbc);
		setResizable(false);
		// Packing here lays out the grids, so setHSpace at the end of init sees real widths.
		pack();

		JMenuBar jm = getJMenuBar();
		// Gives the first five framework menus heavyweight popups, which heavyweight components in
		// the window cannot hide.
		for (int i = 0; i < 5; i++) {
			JMenu mm = jm.getMenu(i);
			mm.getPopupMenu().setLightWeightPopupEnabled(false);
		}

		// Even positions feed onPreDet and odd positions feed offPreDet below.
		timeNames.addElement("L:TCHHON");
		timeNames.addElement("L:TCHHOF");
		timeNames.addElement("L:TCHNON");
		timeNames.addElement("L:TCHNOF");
		timeNames.addElement("L:TCHTON");
		timeNames.addElement("L:TCHTOF");
		timeNames.addElement("L:TCHSON");
		timeNames.addElement("L:TCHSOF");

		hepControl.onPreDet.setDevice(timeNames.elementAt(0));
		hepControl.offPreDet.setDevice(timeNames.elementAt(1));
		ntfControl.onPreDet.setDevice(timeNames.elementAt(2));
		ntfControl.offPreDet.setDevice(timeNames.elementAt(3));
		tuneupControl.onPreDet.setDevice(timeNames.elementAt(4));
		tuneupControl.offPreDet.setDevice(timeNames.elementAt(5));
		standbyControl.onPreDet.setDevice(timeNames.elementAt(6));
		standbyControl.offPreDet.setDevice(timeNames.elementAt(7));

		// create mem plots to display data from fe
		hepPlot = new MemoryPlot(2, hepGrid);
		ntfPlot = new MemoryPlot(2, ntfGrid);
		tuneupPlot = new MemoryPlot(2, tuneupGrid);
		standbyPlot = new MemoryPlot(2, standbyGrid);
		// Plots start in single-shot mode; the Continuous command clears it.
		hepPlot.setOnce(true);
		ntfPlot.setOnce(true);
		tuneupPlot.setOnce(true);
		standbyPlot.setOnce(true);

		hepGrid.setHashMarks(false);
		ntfGrid.setHashMarks(false);
		tuneupGrid.setHashMarks(false);
		standbyGrid.setHashMarks(false);
		hepGrid.drawGrid(hepPlot);
		ntfGrid.drawGrid(ntfPlot);
		tuneupGrid.drawGrid(tuneupPlot);
		standbyGrid.drawGrid(standbyPlot);
		hepPlot.setPlotOption(new LineOption(hepGrid));
		ntfPlot.setPlotOption(new LineOption(ntfGrid));
		tuneupPlot.setPlotOption(new LineOption(tuneupGrid));
		standbyPlot.setPlotOption(new LineOption(standbyGrid));

		hepPlot.setBackground(new Color(10, 210, 120));
		hepPlot.setForeground(Color.white);
		hepGrid.drawGrid();
		hepGrid.repaint();

		ntfPlot.setBackground(new Color(10, 210, 120));
		ntfPlot.setForeground(Color.white);
		ntfGrid.drawGrid();
		ntfGrid.repaint();

		tuneupPlot.setBackground(new Color(10, 210, 120));
		tuneupPlot.setForeground(Color.white);
		tuneupGrid.drawGrid();
		tuneupGrid.repaint();

		standbyPlot.setBackground(new Color(10, 210, 120));
		standbyPlot.setForeground(Color.white);
		standbyGrid.drawGrid();
		standbyGrid.repaint();

		// set up support jobs
		timerUpdate = new TimerUpdate(this, timeNames);
		hepJob = new JobControl(hepPlot);
		ntfJob = new JobControl(ntfPlot);
		tuneupJob = new JobControl(tuneupPlot);
		standbyJob = new JobControl(standbyPlot);
		hepJob.setGridPanel(hepGrid);
		ntfJob.setGridPanel(ntfGrid);
		tuneupJob.setGridPanel(tuneupGrid);
		standbyJob.setGridPanel(standbyGrid);

		// Full scale runs from 200 to -100 on both axes of every plot; every visible range set in
		// this file lies inside it.
		double max = 200.0;
		double min = -100.0;
		hepPlot.setFullScale(max, min, 0);
		ntfPlot.setFullScale(max, min, 0);
		tuneupPlot.setFullScale(max, min, 0);
		standbyPlot.setFullScale(max, min, 0);
		hepPlot.setFullScale(max, min, 1);
		ntfPlot.setFullScale(max, min, 1);
		tuneupPlot.setFullScale(max, min, 1);
		standbyPlot.setFullScale(max, min, 1);
		// Axis 0 gets min 10 and max -70, the opposite order to axis 1 (-10 to 70). Both spans are
		// 80, so the label shows 10 ma/div.
		max0 = -70.;
		min0 = 10.;
		setScale(min0, max0, 0);
		max1 = 70.;
		min1 = -10.;
		setScale(min1, max1, 1);
		Hashtable h = null;
		Object ht;
		Vector names = new Vector();
		Vector params = new Vector();
		// Reads one device's scaled value: above 100 picks the H- pair, otherwise I-. The reply
		// must be a Vector whose first element is a Hashtable holding a Double under "scaled".
		names.addElement("L:HBENDS");
		params.add(names);
		try {
			xmlrpc = new XmlRpcClient(
					"http://accelerator-data.example/xmlrpc/Accelerator");
			ht = xmlrpc.execute("getReading", params);
			Double value = (Double) (((Hashtable) (((Vector) ht).elementAt(0)))
					.get("scaled"));
			System.out.println("value = " + value);
			if (value.doubleValue() > 100.0)
				menuItemSelected(new ActionEvent(this, 1, "H-"));
			else
				menuItemSelected(new ActionEvent(this, 1, "I-"));
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "XML-RPC Error " + e, "Error !",
					JOptionPane.ERROR_MESSAGE);
		}
		setHSpace();
	}

	/**
	 * true enables Start and disables Stop; false does the reverse.
	 */
	void toggleWidget(boolean toggle) {
		getWidget("StartTool").setEnabled(toggle);
		getWidget("StopTool").setEnabled(!toggle);
	}

	/**
	 * Spreads nSamples points across each grid, e.g. a 400 pixel grid with 100 samples gets 4.0
	 * pixels per sample. The X label uses integer division, so both 100 and 105 samples show 10
	 * usec/div.
	 */
	void setHSpace() {
		hepGrid.setHSpace((float) hepGrid.getWidth() / (float) nSamples);
		ntfGrid.setHSpace((float) ntfGrid.getWidth() / (float) nSamples);
		tuneupGrid.setHSpace((float) tuneupGrid.getWidth() / (float) nSamples);
		standbyGrid.setHSpace((float) standbyGrid.getWidth() / (float) nSamples);
		infoLabelX.setText("Xscale = " + nSamples / 10 + "usec/div");
	}

	public void startReq() {
		// After H- this maps L:GNDQD1 to 0 and L:GNDQD2 to 1.
		nameHT = new Hashtable<Object, Integer>();
		for (int i = 0; i < plotNames.size(); i++)
			nameHT.put(plotNames.elementAt(i), new Integer(i));
		try {
			// One timer job covers all eight names and is then registered as listener on the four
			// controls.
			timerUpdate.startJob(timeNames, user, 32);
			hepControl.addActionListener(timerUpdate);
			ntfControl.addActionListener(timerUpdate);
			tuneupControl.addActionListener(timerUpdate);
			standbyControl.addActionListener(timerUpdate);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "startReq() Err:" + e, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		// Each plot job is stopped, detached from any frame and restarted in its own try, so one
		// failure does not keep the others from starting. The four differ only in the fourth
		// startJob argument.
		try {
			hepJob.stopJob();
			hepJob.setFrame(null);
			hepJob.startJob(plotNames, nameHT, user, 0x52, 0, nSamples, 0);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "hepUpdate Err:" + e, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		try {
			ntfJob.stopJob();
			ntfJob.setFrame(null);
			ntfJob.startJob(plotNames, nameHT, user, 9, 0, nSamples, 0);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "ntfUpdate Err:" + e, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		try {
			tuneupJob.stopJob();
			tuneupJob.setFrame(null);
			tuneupJob.startJob(plotNames, nameHT, user, 0xA, 0, nSamples, 0);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "tuneupUpdate Err:" + e,
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		try {
			standbyJob.stopJob();
			standbyJob.setFrame(null);
			standbyJob.startJob(plotNames, nameHT, user, 0xA9, 0, nSamples, 0);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "standbyUpdate Err:" + e,
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		// Set even if some starts failed, so a later stopReqs tries to cancel all of them.
		plotStopped = false;
	}

	void stopReqs() {
		// hepJob is checked for all four jobs, since init creates them together; an exception
		// while stopping the timer job is printed, and plotStopped is still set.
		if (hepJob != null) {
			hepJob.cancel();
			ntfJob.cancel();
			tuneupJob.cancel();
			standbyJob.cancel();
			try {
				timerUpdate.job.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			plotStopped = true;
		}
	}

	/**
	 * Applies one axis's limits to all four plots and records them; any axis other than 0 or 1
	 * only refreshes the label.
	 */
	public void setScale(double min, double max, int axis) {
		if (axis == 0) {
			hepPlot.setScale((float) min, (float) max, axis);
			ntfPlot.setScale((float) min, (float) max, axis);
			tuneupPlot.setScale((float) min, (float) max, axis);
			standbyPlot.setScale((float) min, (float) max, axis);
			min0 = min;
			max0 = max;
		}
		if (axis == 1) {
			hepPlot.setScale((float) min, (float) max, axis);
			ntfPlot.setScale((float) min, (float) max, axis);
			tuneupPlot.setScale((float) min, (float) max, axis);
			standbyPlot.setScale((float) min, (float) max, axis);
			min1 = min;
			max1 = max;
		}
		// The absolute span is cast to int, then integer-divided by 8: setScale(10, -80, 0) gives
		// range 90 and step 11, shown as 11 ma/div.
		double range = max - min;
		if (range < 0)
			range = -range;
		int step = (int) range / 8;
		infoLabelY.setText("Yscale = " + step + "ma/div");
	}

	public void setFreq() {
	}

	/**
	 * Entry 2k updates the device at timeNames position k. So hepControl off (timeNames[1]) takes
	 * newTimes[2] and standbyControl off takes newTimes[14], and the array needs at least 15
	 * values.
	 */
	public void updateTimes(double[] newTimes) {
		hepControl.setOn(newTimes[0]);
		hepControl.setOff(newTimes[2]);
		ntfControl.setOn(newTimes[4]);
		ntfControl.setOff(newTimes[6]);
		tuneupControl.setOn(newTimes[8]);
		tuneupControl.setOff(newTimes[10]);
		standbyControl.setOn(newTimes[12]);
		standbyControl.setOff(newTimes[14]);
	}

	/**
	 * Every command first marks the four grids for update; the tests below are separate ifs, and
	 * each command string matches only one.
	 */
	public void menuItemSelected(ActionEvent e) {
		hepGrid.setUpdate(true);
		ntfGrid.setUpdate(true);
		tuneupGrid.setUpdate(true);
		standbyGrid.setUpdate(true);
		String command = e.getActionCommand();
		// H- and I- both set axis 0 to 10 and -80, pick two source names, select the menu item and
		// restart all jobs. They differ in the source pair and in axis 1, which I- sets to -10 and
		// 80.
		if (command.compareTo("H-") == 0) {
			setScale(10, -80, 0);
			setScale(10, -80, 1);
			sourceName = "L:GNDQD1";
			plotNames.clear();
			plotNames.addElement(sourceName);
			plotNames.addElement("L:GNDQD2");
			setTitle(command + " Plot");
			getWidget("H-").setSelected(true);
			toggleWidget(false);
			startReq();
		}
		if (command.compareTo("I-") == 0) {
			setScale(10, -80, 0);
			setScale(-10, 80, 1);
			sourceName = "L:GNDQD0";
			plotNames.clear();
			plotNames.addElement(sourceName);
			plotNames.addElement("L:GNDQD3");
			setTitle(command + " Plot");
			getWidget("I-").setSelected(true);
			toggleWidget(false);
			startReq();
		}
		if (command.compareTo(ONCE) == 0) {
			hepPlot.setOnce(true);
			ntfPlot.setOnce(true);
			tuneupPlot.setOnce(true);
			standbyPlot.setOnce(true);
		}
		if (command.compareTo(CONTINUOUS) == 0) {
			hepPlot.setOnce(false);
			ntfPlot.setOnce(false);
			tuneupPlot.setOnce(false);
			standbyPlot.setOnce(false);
		}
		if (command.compareTo("Y-Scale") == 0) {
			ScaleDialog yscale = new ScaleDialog(this);
			yscale.setVisible(true);
		}
		// Cancelling the dialog returns null and changes nothing, while text that is not an
		// integer throws NumberFormatException out of this method. A new count respaces the grids
		// before the plot jobs are cancelled and restarted.
		if (command.compareTo("X-Scale") == 0) {
			String s = JOptionPane.showInputDialog(this, "Samples="
					+ nSamples + " Enter # samples ", "X-Scale",
					JOptionPane.WARNING_MESSAGE);
			if (s != null) {
				nSamples = (new Integer(s)).intValue();
				setHSpace();
				hepJob.cancel();
				ntfJob.cancel();
				tuneupJob.cancel();
				standbyJob.cancel();
				startReq();
			}
		}
	}

	public void safeClose() {
		// Only running jobs are stopped, followed by a two-second wait before the framework close;
		// an interrupt just ends the wait early.
		if (!plotStopped) {
			stopReqs();
			try {
				Thread.sleep(2000);
			} catch (Exception ex) {
			}
		}
		super.safeClose();
	}

}
