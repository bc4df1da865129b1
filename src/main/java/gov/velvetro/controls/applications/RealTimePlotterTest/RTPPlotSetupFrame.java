package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

/**
 * Modal setup dialog for one plot frame. It edits the plot and trace tables, runs, updates, pauses
 * and stops that plot's job, and loads or saves the table contents as user files in the database.
 */
public class RTPPlotSetupFrame extends JDialog {
	
	private ActionListen actionListen = new ActionListen();
	private RTPPlotFrame plotFrame;
	private RTPPlot plot;
	/**
	 * Plot table row 0 columns: 0 background Color, 1 device, 2 range min, 3 range max, 4 plot
	 * type, 5 rate.
	 */
	private RTPPlotSetupTable plotSetupTable;
	/**
	 * Trace table columns: 0 Color, 1 device, 2 range min, 3 range max, 4 range type, 5 renderer,
	 * 6 stroke size. Load and save assume rows 0 to 5.
	 */
	private RTPTraceSetupTable traceSetupTable;
	private RTPPlotJob plotJob;
	private JToggleButton pauseButton;
	private JButton runButton, stopButton, updateButton;
	private RTPPlotChart chart;
	/**
	 * Keys are the trace-table rows whose device cell is non-empty. The range, range-type, colour
	 * and weight getters check only whether a key is present, so this map must be rebuilt before
	 * they are read. Before the first run it is empty, and those getters return empty arrays.
	 */
	private HashMap<Integer,Integer> traceToTableHashMap = new HashMap<Integer,Integer>();
	private JToolBar toolBar;
	private JButton closeButton;
	private JButton saveButton;
	private RTPUserFileTree userFileTree;
	private JButton refreshButton;
	private JButton userButton, groupButton, fileButton;
	
	public RTPPlotSetupFrame(RTPPlotFrame plotFrame)  {
		// set key variables
		this.plotFrame = plotFrame;
		plot = plotFrame.getPlot();
		chart = plot.getChart();
		
		// initialize frame properties
		setSize(575, 292);
		// setModal and setAlwaysOnTop keep the dialog in front of the plot while it is open.
		// HIDE_ON_CLOSE keeps the table contents between openings.
		setLocation(0, 0);
		setLayout(new BorderLayout(0, 10));
		setModal(true);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setResizable(false);
		setTitle("Setup Plot");
		
		// initialize run button
		runButton = new JButton();
		runButton.setIcon(new ImageIcon(getClass().getResource("Graphics/RunPlot24.gif")));
		runButton.setToolTipText("Run Plot");
		runButton.setFocusable(false);
		runButton.setMargin(new Insets(-1, -1, -1, -1));
		runButton.addActionListener(actionListen);
		runButton.setActionCommand("RUN");

		// initialize pauseButton 
		pauseButton = new JToggleButton();
		// Pause, stop and update stay disabled until a run succeeds.
		pauseButton.setEnabled(false);
		pauseButton.setSelected(false);
		pauseButton.setIcon(new ImageIcon(getClass().getResource("Graphics/PausePlot24.gif")));
		pauseButton.setToolTipText("Pause Plot");
		pauseButton.setFocusable(true);
		pauseButton.setMargin(new Insets(0, 0, 0, 0));
		pauseButton.addActionListener(actionListen);
		pauseButton.setActionCommand("PAUSE");	
		
		// initialize stop button
		stopButton = new JButton();
		stopButton.setEnabled(false);
		stopButton.setIcon(new ImageIcon(getClass().getResource("Graphics/StopPlot24.gif")));
		stopButton.setToolTipText("Stop Plot");
		stopButton.setFocusable(true);
		stopButton.setMargin(new Insets(0, 0, 0, 0));
		stopButton.addActionListener(actionListen);
		stopButton.setActionCommand("STOP");		
		
		// initialize update button
		updateButton = new JButton();
		updateButton.setEnabled(false);
		updateButton.setIcon(new ImageIcon(getClass().getResource("Graphics/UpdatePlot24.gif")));
		updateButton.setToolTipText("Update Plot");
		updateButton.setFocusable(true);
		updateButton.setMargin(new Insets(0, 0, 0, 0));
		updateButton.addActionListener(actionListen);
		updateButton.setActionCommand("UPDATE");
		
		// initialize user button
		userButton = new JButton();
		// Nothing in this class enables the user-file buttons. The getters below expose them.
		userButton.setEnabled(false);
		userButton.setIcon(new ImageIcon(getClass().getResource("Graphics/AddUser24.gif")));
		userButton.setToolTipText("Add User");
		userButton.setFocusable(true);
		userButton.setMargin(new Insets(0, -2, 0, -2));
		userButton.addActionListener(actionListen);
		userButton.setActionCommand("ADD_USER");
		
		// initialize group button
		groupButton = new JButton();
		groupButton.setEnabled(false);
		groupButton.setIcon(new ImageIcon(getClass().getResource("Graphics/AddGroup24.gif")));
		groupButton.setToolTipText("Add Group");
		groupButton.setFocusable(true);
		groupButton.setMargin(new Insets(0, -2, 0, -2));
		groupButton.addActionListener(actionListen);
		groupButton.setActionCommand("ADD_GROUP");
		
		// initialize file button
		fileButton = new JButton();
		fileButton.setEnabled(false);
		fileButton.setIcon(new ImageIcon(getClass().getResource("Graphics/AddFile24.gif")));
		fileButton.setToolTipText("Add File");
		fileButton.setFocusable(true);
		fileButton.setMargin(new Insets(0, -2, 0, -2));
		fileButton.addActionListener(actionListen);
		fileButton.setActionCommand("ADD_FILE");
		
		// initialize save button
		saveButton = new JButton();
		saveButton.setEnabled(false);
		saveButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Save24.gif")));
		saveButton.setToolTipText("Save User File");
		saveButton.setFocusable(true);
		saveButton.setMargin(new Insets(0, -2, 0, -2));
		saveButton.addActionListener(actionListen);
		saveButton.setActionCommand("SAVE");
		
		// initialize refresh button
		refreshButton = new JButton();
		refreshButton.setEnabled(false);
		refreshButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Redo24.gif")));
		refreshButton.setToolTipText("Refresh User File Tree");
		refreshButton.setFocusable(true);
		refreshButton.setMargin(new Insets(0, -2, 0, -2));
		refreshButton.addActionListener(actionListen);
		refreshButton.setActionCommand("REFRESH");
		
		// initialize close button
		closeButton = new JButton();
		closeButton.setEnabled(true);
		closeButton.setIcon(new ImageIcon(getClass().getResource("Graphics/ClosePlot24.gif")));
		closeButton.setToolTipText("Close Plot");
		closeButton.setFocusable(true);
		closeButton.setMargin(new Insets(0, -2, 0, -2));
		closeButton.addActionListener(actionListen);
		closeButton.setActionCommand("CLOSE");

		// initialize toolbar
		toolBar = new JToolBar();
		toolBar.setMargin(new Insets(0, 0, 0, 0));
		toolBar.setFloatable(false);
		toolBar.setPreferredSize(new Dimension(100, 32));
		toolBar.add(runButton);
		toolBar.add(pauseButton);
		toolBar.add(stopButton);
		toolBar.add(updateButton);
		toolBar.addSeparator( new Dimension(10, 0) );
		toolBar.add(userButton);
		toolBar.add(groupButton);
		toolBar.add(fileButton);
		toolBar.add(saveButton);
		toolBar.add(refreshButton);
		toolBar.add(Box.createHorizontalGlue());
		toolBar.add(closeButton);
		add(toolBar, BorderLayout.NORTH);
		
		// initialize primary box
		Box box = Box.createVerticalBox();
		add(box, BorderLayout.CENTER);
		
		// initialize vertical box to hold plotSetup portion
		Box plotSetupBox = Box.createVerticalBox();
		plotSetupBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK, 0), "Plot Setup"));
		box.add(plotSetupBox);
		
		// initialize plotSetupTable and add to plot setup box
		plotSetupTable = new RTPPlotSetupTable(this);
		plotSetupBox.add(plotSetupTable.getTableHeader());
		plotSetupBox.add(plotSetupTable);
		
		// add spacer to main box
		box.add(Box.createVerticalStrut(5));
		
		// initialize vertical box to hold traceSetup portion
		Box traceSetupBox = Box.createVerticalBox();
		traceSetupBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK, 0), "Trace Setup"));
		box.add(traceSetupBox);

		// initialize traceSetupTable and add to trace setup box
		traceSetupTable = new RTPTraceSetupTable(this);
		traceSetupBox.add(traceSetupTable.getTableHeader());
		traceSetupBox.add(traceSetupTable);
		
		// add spacer to main box
		box.add(Box.createVerticalStrut(5));
		
		// initialize user file panel
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0,0));
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK, 0), "User Files"));
		add(panel, BorderLayout.WEST);

		// initialize user file tree and add to user file panel
		userFileTree = new RTPUserFileTree(this);
		
		// setup user file tree scroll pane; its scroll bars are placed directly in the user file panel
		JScrollPane userFileScrollPane = new JScrollPane(userFileTree);
		// The tree's scroll bars sit directly in the panel, vertical to the west and horizontal to
		// the south, outside the scroll pane's border.
		panel.add(userFileScrollPane.getVerticalScrollBar(), BorderLayout.WEST);
		JScrollBar horizontalScrollBar = userFileScrollPane.getHorizontalScrollBar();
		horizontalScrollBar.setFocusable(false);
		horizontalScrollBar.setPreferredSize(new Dimension(125, 18));
		// The 18 px left inset, painted in the content background colour, shifts the horizontal
		// bar's track to the right.
		horizontalScrollBar.setBorder(BorderFactory.createMatteBorder(1, 18, 0, 0, getContentPane().getBackground()));
		panel.add(horizontalScrollBar, BorderLayout.SOUTH);
		userFileScrollPane.remove(userFileScrollPane.getVerticalScrollBar()); // removes vertical scroll bar
		userFileScrollPane.setPreferredSize(new Dimension(125, 10));
		userFileScrollPane.setBorder(BorderFactory.createLineBorder(Constants.COLOR_BORDERS));
		panel.add(userFileScrollPane, BorderLayout.CENTER);
	
	}
	
	// ActionListen Class
	private class ActionListen extends AbstractAction {
		
		public void actionPerformed(ActionEvent event) {
			if(event.getActionCommand() == "RUN") {
				runPlot(true);
				
			} else if(event.getActionCommand() == "PAUSE") {
				Boolean isButtonPressed = ((JToggleButton) event.getSource()).isSelected();
				pausePlot(isButtonPressed);
			
			} else if(event.getActionCommand() == "STOP") {
				stopPlot(true);
			
			} else if(event.getActionCommand() == "UPDATE") {
				updatePlot();
				
			} else if(event.getActionCommand() == "SAVE") {
				// saves the current settings to user file in the database
				saveUserSettings(userFileTree.getSelectedPath());
			
			} else if(event.getActionCommand() == "REFRESH") {
				// updates user file tree
				userFileTree.updateUserFileTree();
			
			} else if(event.getActionCommand() == "CLOSE") {
				// closes current plot
				RealTimePlotterTest.main.getPlotDesktopPane().removePlotFrame(plotFrame);
				
			} else if(event.getActionCommand() == "ADD_USER") {
				// adds user node to user file tree
				userFileTree.addUserNode();

			} else if(event.getActionCommand() == "ADD_GROUP") {
				// adds group node to user file tree	
				userFileTree.addGroupNode();

			} else if(event.getActionCommand() == "ADD_FILE") {
				// adds file node to user file tree
				userFileTree.addFileNode();
			
			}
		}
	}
	
	public void runPlot(Boolean validate) {

		SwingWorker worker = new SwingWorker<Boolean, Void>() {	
			
			// Returns true only when every step completes. Any exception is reported and returns
			// false.
			@Override
		    public Boolean doInBackground() {
				try {
					
					// table cell edits are stopped and the old plot job is killed on the event
					// thread before this worker starts
					
					// set trace to table mapping HashMap
					setTraceToTableMapping();
					
					// get trace names
					String[] traceNames = getTraceNames();
					
					// get plot range (offsets from current time in milliseconds for ONCE type plots, manual range for DEVICE type plots)
					Double[] plotRange = getPlotRange();
					
					// calculate time range (in milliseconds) from the plot range cells
					Double timeRange = (Double.parseDouble(plotSetupTable.getValueAt(0, 3).toString()) - Double.parseDouble(plotSetupTable.getValueAt(0, 2).toString()))*1000;
			
					// get plot rate value (Hz)
					Integer plotRateValue = getPlotRate();
			
					// get y-axis ranges for each trace
					Double[][] yRanges = getTraceRanges();
					
					// interrogate plot type to determine current-time/existing-time range
			        if(plotSetupTable.getValueAt(0, 4).toString().equals("ONCE+")) {
			        	
						// set plot type
			        	plot.setPlotType(0); 
			        	
						// sets custom title (on xScale panel)
			        	plot.getXScale().setXScaleTitle("Type:   ONCE+, Units:  TIME, Rate:   " + plotRateValue + " Hz");
			        	
					// interrogate plot type to determine existing-time (given) range
			        } else if(plotSetupTable.getValueAt(0, 4).toString().equals("ONCE")) {
			        	
						// set plot type
			        	plot.setPlotType(1);

						// sets custom title (on xScale panel)
			        	plot.getXScale().setXScaleTitle("Type:   ONCE, Units:  TIME, Rate:   " + plotRateValue + " Hz");
		
					// interrogate plot type to determine device range
			        } else if(plotSetupTable.getValueAt(0, 4).toString().equals("DEVICE")) {
			        	
						// set plot type
			        	plot.setPlotType(3);
			        	
						// sets custom title (on xScale panel)
			        	plot.getXScale().setXScaleTitle("Type:   DEVICE, Rate:   " + plotRateValue + " Hz");
			        
					}
			        
			        // sets tab title
			        RealTimePlotterTest.main.getPlotTabBar().setPlotTabTitle(plotFrame, traceNames);
					
					// sets plot background
					plot.setBackground((Color) plotSetupTable.getValueAt(0, 0));
					
					// sets traces and trace types for the chart
					chart.setTraces(traceNames, getTraceTypes());
					
					// sets data sets with name, time range, and polling rate
					chart.setDataSets(traceNames, timeRange, plotRateValue);
			
					// set trace names for LegendBar
					chart.getLegend().addLegendItems(traceNames, getPlotDevice());
					
					// update legends
					chart.updateLegends();

					// sets the plot colors for the lines
					chart.setTraceColors(getTraceColors());
					
					// sets the plot weights for the lines
					chart.setTraceWeights(getTraceWeights());
	
					// sets the start and end y-ranges for traces
					chart.setYRanges(yRanges, getTraceRangeTypes());
					
					// sets the start and end x-ranges for traces
					chart.setXRange(plotRange[0], plotRange[1], true);
					
					// sets x slider label texts
					plot.getXScale().setXScaleLabelTexts();
					
					// sets y slider label texts
					plot.getYScale().setYScaleLabelTexts();
					
					// sets x slider label color
					plot.getXScale().setXScaleLabelColor(plot.getSecondaryColor());
					
					// sets header label color
					plot.getHeader().setHeaderLabelColor(plot.getSecondaryColor());

					// repaints plot
					plot.repaint();
				
					// removes all chart decorations
					chart.removeAllDecorations();
					
					// updates chart interactors
					chart.updateInteractors();
				
					// sets update values
					chart.update();
				
				    // creates new plot job for the plot type
					plotJob = new RTPPlotJob(plot, RTPPlotSetupFrame.this, plot.getPlotType());
					
				} catch (Exception e) {
					RealTimePlotterTest.reportError(e, null, null, true, false);
					return false;
				}
	
				return true;
		    }

			@Override
		    public void done() {
				try {
					// doInBackground catches Exception itself, so a failure normally arrives here
					// as false. The dialog then stays open and the toolbar is left unchanged, so
					// the values can be corrected.
					if(get()) {
						// hide setup frame
						setVisible(false);
						// After the first successful run the run button becomes a re-run button.
						runButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Redo24.gif"))); // changes run button to re-run button
						runButton.setToolTipText("Re-Run Plot");
						pauseButton.setEnabled(true);
						stopButton.setEnabled(true);
						updateButton.setEnabled(true);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					RealTimePlotterTest.reportError(e, null, null, true, false);
				} catch (ExecutionException e) {
					e.printStackTrace();
					RealTimePlotterTest.reportError(e, null, null, true, false);
				} finally {
					// Re-enabled whether or not the run succeeded.
					updateButton.setEnabled(true);
					RealTimePlotterTest.main.getProgressBar().setIndeterminate(false);
				}
		    }
		};
		
		// determine if table field values are to be validated
		if(validate) {
			// validate table fields
			Boolean isTraceValid = traceSetupTable.validateTable();
			Boolean isPlotValid = plotSetupTable.validateTable();
			
			// if all fields are validated
			if(isTraceValid && isPlotValid) {
				// Run disables update and update disables run, so the two workers are not started
				// together from the toolbar.
				updateButton.setEnabled(false); // disabled while the run worker is busy
				RealTimePlotterTest.main.getProgressBar().setIndeterminate(true);
				// stop table cell edit(s)
				stopTableEdits();
				// stop and kill old plot job
				stopPlot(false);
				worker.execute();
	
			// handle error(s) to notify user
			} else {
				JTextArea errorMessage = new JTextArea();
				errorMessage.setBorder(BorderFactory.createLineBorder(Constants.COLOR_BORDERS));
				StringBuffer buffer = new StringBuffer();
				// A newline is added only when both tables failed, keeping one message per line.
				if(!isPlotValid)
					buffer.append(plotSetupTable.getValidateString());
				if(!isTraceValid) {
					if(!isPlotValid)
						buffer.append("\n");
					buffer.append(traceSetupTable.getValidateString());
				}
				errorMessage.setText(buffer.toString());
				JOptionPane.showMessageDialog(RTPPlotSetupFrame.this, errorMessage, "Message", JOptionPane.PLAIN_MESSAGE);
			}	
		}
	}
	
	// updates plot with current setting parameters
	public void updatePlot() {
		
		// set up worker thread for updating the plot
		SwingWorker worker = new SwingWorker<Boolean, Void>() {	
			
			@Override
		    public Boolean doInBackground() {

				// Only appearance and y ranges change here. Traces, data sets, x range and the
				// plot job stay as the last run left them, and so does the trace mapping used by
				// the getters.
				try {	

					// stop table cell edit(s)
					stopTableEdits();

					// get y-axis ranges for each trace
					Double[][] yRanges = getTraceRanges();

					// reset plot background
					plot.setBackground((Color) plotSetupTable.getValueAt(0, 0));

					// set trace colors
					chart.setTraceColors(getTraceColors());
					
					// sets the plot weights for the lines
					chart.setTraceWeights(getTraceWeights());

					// set trace ranges
					chart.setYRanges(yRanges, getTraceRangeTypes());
					
					// sets x slider label texts
					plot.getXScale().setXScaleLabelTexts();
					
					// sets y slider label texts
					plot.getYScale().setYScaleLabelTexts();

					// sets x slider label color
					plot.getXScale().setXScaleLabelColor(plot.getSecondaryColor());
					
					// sets header label color
					plot.getHeader().setHeaderLabelColor(plot.getSecondaryColor());

					// repaints plot
					plot.repaint();
				
					// updates chart comments
					chart.updateComments();
					
					// updates chart interactors
					chart.updateInteractors();
	
					// update legends
					chart.updateLegends();
		
					// sets existing plot update values
					chart.update();
	
				} catch (Exception e) {
					RealTimePlotterTest.reportError(e, null, null, true, false);
					return false;
				}

				return true;
		    }

			@Override
		    public void done() {
				try {
					if(get()) {
						// hide setup frame
						setVisible(false);
					}
					// Reached only if get() returns without throwing, whether the result is true
					// or false.
					runButton.setEnabled(true);
				} catch (InterruptedException e) {
					e.printStackTrace();
					RealTimePlotterTest.reportError(e, null, null, true, false);
				} catch (ExecutionException e) {
					e.printStackTrace();
					RealTimePlotterTest.reportError(e, null, null, true, false);
				} finally {
					RealTimePlotterTest.main.getProgressBar().setIndeterminate(false);
				}
		    }
		};
		
		// validate table fields
		Boolean isTraceValid = traceSetupTable.validateTable();
		Boolean isPlotValid = plotSetupTable.validateTable();
		
		// if all fields are validated
		if(isTraceValid && isPlotValid) {
			runButton.setEnabled(false); // disabled while the update worker is busy
			RealTimePlotterTest.main.getProgressBar().setIndeterminate(true);
			worker.execute();

		// handle error(s) to notify user
		} else {
			JTextArea errorMessage = new JTextArea();
			errorMessage.setBorder(BorderFactory.createLineBorder(Constants.COLOR_BORDERS));
			StringBuffer buffer = new StringBuffer();
			if(!isPlotValid)
				buffer.append(plotSetupTable.getValidateString());
			if(!isTraceValid) {
				if(!isPlotValid)
					buffer.append("\n");
				buffer.append(traceSetupTable.getValidateString());
			}
			errorMessage.setText(buffer.toString());
			JOptionPane.showMessageDialog(RTPPlotSetupFrame.this, errorMessage, "Message", JOptionPane.PLAIN_MESSAGE);
		}	
	}
	
	/**
	 * With showMessage true a "Stopped" comment is added to the chart, and the dialog is hidden
	 * either way.
	 */
	public void stopPlot(Boolean showMessage) {
		// kills the plot job (if plot job is running)
		if(plotJob != null) {
			// plotJob is not cleared afterwards, so later pause or stop calls still reach the
			// killed job.
			plotJob.killPlotJob();
			
			// slight delay after killing the plot job
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				RealTimePlotterTest.reportError(e, null, null, true, false);
			}
		}
		
		// sets stopped comment
		if(showMessage)
			chart.addComment("Stopped");

		// hide setup frame
		setVisible(false);
		
		// disable pause button
		pauseButton.setEnabled(false);
		// Clears the toggle so the next run does not start in the paused state.
		pauseButton.setSelected(false);
		pauseButton.setToolTipText("Pause Plot");
		
		// disable stop button
		stopButton.setEnabled(false);
	}
	
	public void pausePlot(Boolean isButtonPressed) {
		// pause polling (if plot job is running)
		if(plotJob != null) {
			// The selected state of the toggle decides pause (true) or resume (false). The tooltip
			// changes only when a job exists.
			plotJob.pausePlotJob(isButtonPressed);
			if(isButtonPressed)
				pauseButton.setToolTipText("Resume Plot");
			else
				pauseButton.setToolTipText("Pause Plot");
		}

		// hide setup frame
		setVisible(false);
	}
	
	// sets the traceToTableHashMap entries marking which trace table rows hold a trace
	private void setTraceToTableMapping() {
		// clear previous mapping HashMap
		traceToTableHashMap.clear();
		
		// declare and set counter variable
		int traceCount = 0;
		
		// sets the traceToTable mapping HashMap (key = trace table row index of each non-empty trace device)
		for(int tableRowCount = 0; tableRowCount < traceSetupTable.getRowCount(); tableRowCount++) {
			if(traceSetupTable.getValueAt(tableRowCount, 1).toString().length() > 0) {
				// Only the key is read by the getters, never the stored value.
				traceToTableHashMap.put(tableRowCount, traceCount);
			}
		}
	}
	
	// loads plot and setup tables with user settings from database
	public void loadUserSettings(final TreePath treePath) {
		
		// stops current cell editing of the tables (if cell is in edit mode)
		stopTableEdits();

		// initialize local vars
		ResultSet rs;
		// The path is root, user, group, file. getPath()[1] requires at least two elements, so a
		// null or root-only path throws here.
		String userName = treePath.getPath()[1].toString();
		String groupName = " ";
		String fileName = " ";
		
		// Only a four-element path names a file, and any shorter path loads nothing.
		if(treePath.getPathCount() == 4) {
			groupName = treePath.getPath()[2].toString();
			fileName = treePath.getPath()[3].toString();
			System.out.println(treePath.toString());
			
			// return file as result set
			rs = RealTimePlotterTest.main.getDBAccess().getUserFile(userName, groupName, fileName);
			
			// load plot values into table
			try {
				// The return value is not checked. If no row matches, the reads below throw
				// SQLException and the inner catch reports it.
				rs.next();
				try {
					// plot general setup parameters
					plotSetupTable.setValueAt(new Color(rs.getInt("plotColorRed"), rs.getInt("plotColorGreen"), rs.getInt("plotColorBlue")), 0, 0);
					plotSetupTable.setValueAt(rs.getString("plotType"), 0, 4);
					// Text columns are trimmed before being put into the table.
					plotSetupTable.setValueAt(rs.getString("plotDevice").trim(), 0, 1);
					plotSetupTable.setValueAt(rs.getString("plotRangeMin").trim(), 0, 2);
					plotSetupTable.setValueAt(rs.getString("plotRangeMax").trim(), 0, 3);
					plotSetupTable.setValueAt(rs.getString("plotRate"), 0, 5);
					
					// trace-0 setup parameters
					traceSetupTable.setValueAt(new Color(rs.getInt("traceColorRed0"), rs.getInt("traceColorGreen0"), rs.getInt("traceColorBlue0")), 0, 0);
					traceSetupTable.setValueAt(rs.getString("traceDevice0").trim(), 0, 1);
					traceSetupTable.setValueAt(rs.getString("traceRangeMin0").trim(), 0, 2);
					traceSetupTable.setValueAt(rs.getString("traceRangeMax0").trim(), 0, 3);
					traceSetupTable.setValueAt(rs.getString("traceRangeType0"), 0, 4);
					traceSetupTable.setValueAt(rs.getString("traceRenderer0"), 0, 5);
					// Stroke sizes are stored as Integer, matching the Integer cast in
					// saveUserSettings.
					traceSetupTable.setValueAt(rs.getInt("traceStrokeSize0"), 0, 6);

					// trace-1 setup parameters
					traceSetupTable.setValueAt(new Color(rs.getInt("traceColorRed1"), rs.getInt("traceColorGreen1"), rs.getInt("traceColorBlue1")), 1, 0);
					traceSetupTable.setValueAt(rs.getString("traceDevice1").trim(), 1, 1);
					traceSetupTable.setValueAt(rs.getString("traceRangeMin1").trim(), 1, 2);
					traceSetupTable.setValueAt(rs.getString("traceRangeMax1").trim(), 1, 3);
					traceSetupTable.setValueAt(rs.getString("traceRangeType1"), 1, 4);
					traceSetupTable.setValueAt(rs.getString("traceRenderer1"), 1, 5);
					traceSetupTable.setValueAt(rs.getInt("traceStrokeSize1"), 1, 6);

					// trace-2 setup parameters
					traceSetupTable.setValueAt(new Color(rs.getInt("traceColorRed2"), rs.getInt("traceColorGreen2"), rs.getInt("traceColorBlue2")), 2, 0);
					traceSetupTable.setValueAt(rs.getString("traceDevice2").trim(), 2, 1);
					traceSetupTable.setValueAt(rs.getString("traceRangeMin2").trim(), 2, 2);
					traceSetupTable.setValueAt(rs.getString("traceRangeMax2").trim(), 2, 3);
					traceSetupTable.setValueAt(rs.getString("traceRangeType2"), 2, 4);
					traceSetupTable.setValueAt(rs.getString("traceRenderer2"), 2, 5);
					traceSetupTable.setValueAt(rs.getInt("traceStrokeSize2"), 2, 6);

					// trace-3 setup parameters
					traceSetupTable.setValueAt(new Color(rs.getInt("traceColorRed3"), rs.getInt("traceColorGreen3"), rs.getInt("traceColorBlue3")), 3, 0);
					traceSetupTable.setValueAt(rs.getString("traceDevice3").trim(), 3, 1);
					traceSetupTable.setValueAt(rs.getString("traceRangeMin3").trim(), 3, 2);
					traceSetupTable.setValueAt(rs.getString("traceRangeMax3").trim(), 3, 3);
					traceSetupTable.setValueAt(rs.getString("traceRangeType3"), 3, 4);
					traceSetupTable.setValueAt(rs.getString("traceRenderer3"), 3, 5);
					traceSetupTable.setValueAt(rs.getInt("traceStrokeSize3"), 3, 6);

					// trace-4 setup parameters
					traceSetupTable.setValueAt(new Color(rs.getInt("traceColorRed4"), rs.getInt("traceColorGreen4"), rs.getInt("traceColorBlue4")), 4, 0);
					traceSetupTable.setValueAt(rs.getString("traceDevice4").trim(), 4, 1);
					traceSetupTable.setValueAt(rs.getString("traceRangeMin4").trim(), 4, 2);
					traceSetupTable.setValueAt(rs.getString("traceRangeMax4").trim(), 4, 3);
					traceSetupTable.setValueAt(rs.getString("traceRangeType4"), 4, 4);
					traceSetupTable.setValueAt(rs.getString("traceRenderer4"), 4, 5);
					traceSetupTable.setValueAt(rs.getInt("traceStrokeSize4"), 4, 6);

					// trace-5 setup parameters
					traceSetupTable.setValueAt(new Color(rs.getInt("traceColorRed5"), rs.getInt("traceColorGreen5"), rs.getInt("traceColorBlue5")), 5, 0);
					traceSetupTable.setValueAt(rs.getString("traceDevice5").trim(), 5, 1);
					traceSetupTable.setValueAt(rs.getString("traceRangeMin5").trim(), 5, 2);
					traceSetupTable.setValueAt(rs.getString("traceRangeMax5").trim(), 5, 3);
					traceSetupTable.setValueAt(rs.getString("traceRangeType5"), 5, 4);
					traceSetupTable.setValueAt(rs.getString("traceRenderer5"), 5, 5);
					traceSetupTable.setValueAt(rs.getInt("traceStrokeSize5"), 5, 6);

				} catch (SQLException e) {
					e.printStackTrace();
					RealTimePlotterTest.reportError(e, "Failed to load user settings", null, true, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				RealTimePlotterTest.reportError(e, "Failed to load user settings", null, true, false);
			}
		}
	}
	
	// save user settings procedure
	// inserts current setup parameters into database (with user name, group name, and file name)
	public void saveUserSettings(TreePath treePath) {
		
		// stops current cell editing of the tables (if cell is in edit mode)
		stopTableEdits();
		
		// initialize local vars
		String userName = treePath.getPath()[1].toString();
		// A single space stands for a missing group or file level, the same default
		// loadUserSettings uses.
		String groupName = " ";
		String fileName = " ";
		
		// Four elements give group and file, three give a group only, and two give neither.
		if(treePath.getPathCount() == 4) {
			// user-level file
			groupName = treePath.getPath()[2].toString();
			fileName = treePath.getPath()[3].toString();
		
		} else if(treePath.getPathCount() == 3) {
			// group-level file
			groupName = treePath.getPath()[2].toString();
		}
		
		// create save arguments array
		Object[][] args = new Object[][] {
				{"userName", userName},
				{"groupName", groupName},
				{"fileName", fileName},
				{"plotColorRed", ((Color)plotSetupTable.getValueAt(0, 0)).getRed()},
				{"plotColorGreen", ((Color)plotSetupTable.getValueAt(0, 0)).getGreen()},
				{"plotColorBlue", ((Color)plotSetupTable.getValueAt(0, 0)).getBlue()},
				{"plotDevice", plotSetupTable.getValueAt(0, 1).toString()},
				{"plotRangeMin", plotSetupTable.getValueAt(0, 2).toString()},
				{"plotRangeMax", plotSetupTable.getValueAt(0, 3).toString()},
				{"plotType", plotSetupTable.getValueAt(0, 4).toString()},
				{"plotRate", plotSetupTable.getValueAt(0, 5).toString()},
				{"plotEvent0", 0},
				{"plotEvent1", 0},
				{"plotEvent2", 0},
				{"plotEvent3", 0},
				{"traceDevice0", traceSetupTable.getValueAt(0, 1).toString()},
				{"traceDevice1", traceSetupTable.getValueAt(1, 1).toString()},
				{"traceDevice2", traceSetupTable.getValueAt(2, 1).toString()},
				{"traceDevice3", traceSetupTable.getValueAt(3, 1).toString()},
				{"traceDevice4", traceSetupTable.getValueAt(4, 1).toString()},
				{"traceDevice5", traceSetupTable.getValueAt(5, 1).toString()},
				{"traceColorRed0", ((Color)traceSetupTable.getValueAt(0, 0)).getRed()},
				{"traceColorRed1", ((Color)traceSetupTable.getValueAt(1, 0)).getRed()},
				{"traceColorRed2", ((Color)traceSetupTable.getValueAt(2, 0)).getRed()},
				{"traceColorRed3", ((Color)traceSetupTable.getValueAt(3, 0)).getRed()},
				{"traceColorRed4", ((Color)traceSetupTable.getValueAt(4, 0)).getRed()},
				{"traceColorRed5", ((Color)traceSetupTable.getValueAt(5, 0)).getRed()},
				{"traceColorGreen0", ((Color)traceSetupTable.getValueAt(0, 0)).getGreen()},
				{"traceColorGreen1", ((Color)traceSetupTable.getValueAt(1, 0)).getGreen()},
				{"traceColorGreen2", ((Color)traceSetupTable.getValueAt(2, 0)).getGreen()},
				{"traceColorGreen3", ((Color)traceSetupTable.getValueAt(3, 0)).getGreen()},
				{"traceColorGreen4", ((Color)traceSetupTable.getValueAt(4, 0)).getGreen()},
				{"traceColorGreen5", ((Color)traceSetupTable.getValueAt(5, 0)).getGreen()},
				{"traceColorBlue0", ((Color)traceSetupTable.getValueAt(0, 0)).getBlue()},
				{"traceColorBlue1", ((Color)traceSetupTable.getValueAt(1, 0)).getBlue()},
				{"traceColorBlue2", ((Color)traceSetupTable.getValueAt(2, 0)).getBlue()},
				{"traceColorBlue3", ((Color)traceSetupTable.getValueAt(3, 0)).getBlue()},
				{"traceColorBlue4", ((Color)traceSetupTable.getValueAt(4, 0)).getBlue()},
				{"traceColorBlue5", ((Color)traceSetupTable.getValueAt(5, 0)).getBlue()},
				{"traceRangeMin0", traceSetupTable.getValueAt(0, 2).toString()},
				{"traceRangeMin1", traceSetupTable.getValueAt(1, 2).toString()},
				{"traceRangeMin2", traceSetupTable.getValueAt(2, 2).toString()},
				{"traceRangeMin3", traceSetupTable.getValueAt(3, 2).toString()},
				{"traceRangeMin4", traceSetupTable.getValueAt(4, 2).toString()},
				{"traceRangeMin5", traceSetupTable.getValueAt(5, 2).toString()},
				{"traceRangeMax0", traceSetupTable.getValueAt(0, 3).toString()},
				{"traceRangeMax1", traceSetupTable.getValueAt(1, 3).toString()},
				{"traceRangeMax2", traceSetupTable.getValueAt(2, 3).toString()},
				{"traceRangeMax3", traceSetupTable.getValueAt(3, 3).toString()},
				{"traceRangeMax4", traceSetupTable.getValueAt(4, 3).toString()},
				{"traceRangeMax5", traceSetupTable.getValueAt(5, 3).toString()},
				{"traceRangeType0", traceSetupTable.getValueAt(0, 4).toString()},
				{"traceRangeType1", traceSetupTable.getValueAt(1, 4).toString()},
				{"traceRangeType2", traceSetupTable.getValueAt(2, 4).toString()},
				{"traceRangeType3", traceSetupTable.getValueAt(3, 4).toString()},
				{"traceRangeType4", traceSetupTable.getValueAt(4, 4).toString()},
				{"traceRangeType5", traceSetupTable.getValueAt(5, 4).toString()},
				{"traceRenderer0", traceSetupTable.getValueAt(0, 5).toString()},
				{"traceRenderer1", traceSetupTable.getValueAt(1, 5).toString()},
				{"traceRenderer2", traceSetupTable.getValueAt(2, 5).toString()},
				{"traceRenderer3", traceSetupTable.getValueAt(3, 5).toString()},
				{"traceRenderer4", traceSetupTable.getValueAt(4, 5).toString()},
				{"traceRenderer5", traceSetupTable.getValueAt(5, 5).toString()},
				{"traceStrokeSize0", (Integer)traceSetupTable.getValueAt(0, 6)},
				{"traceStrokeSize1", (Integer)traceSetupTable.getValueAt(1, 6)},
				{"traceStrokeSize2", (Integer)traceSetupTable.getValueAt(2, 6)},
				{"traceStrokeSize3", (Integer)traceSetupTable.getValueAt(3, 6)},
				{"traceStrokeSize4", (Integer)traceSetupTable.getValueAt(4, 6)},
				{"traceStrokeSize5", (Integer)traceSetupTable.getValueAt(5, 6)}
		};
		
		// Try and remove the file (from db) if it already exists
		ResultSet rs = RealTimePlotterTest.main.getDBAccess().getUserFile(userName, groupName, fileName);
		try {
			// Removes the existing entry once for each matching row, giving overwrite semantics.
			// If this fails, the add below still runs.
			while(rs.next())
				RealTimePlotterTest.main.getDBAccess().removeUserFile(userName, groupName, fileName);
		} catch (SQLException e) {
			e.printStackTrace();
			RealTimePlotterTest.reportError(e, "Failed to delete user file", null, true, false);
		}
		
		// save user file to db
		RealTimePlotterTest.main.getDBAccess().addUserFile(args);
	}
		
	// return plot range (in milliseconds for ONCE type plots)
	public Double[] getPlotRange() {
		Double[] plotRange = new Double[2];
		
		// interrogate plot type to determine start/end time for ONCE+ and ONCE type plots
		if (plotSetupTable.getValueAt(0, 4).toString().equals("ONCE+") || plotSetupTable.getValueAt(0, 4).toString().equals("ONCE")) {
			
		    // gets time range using current time (in milliseconds)
		    Date currentDate = new Date();
		    plotRange[0] = currentDate.getTime() + Double.parseDouble(plotSetupTable.getValueAt(0, 2).toString()) * 1000;
		    plotRange[1] = currentDate.getTime() + Double.parseDouble(plotSetupTable.getValueAt(0, 3).toString()) * 1000;
		
		// interrogate plot type to determine start/end time for DEVICE type plots
		} else if(plotSetupTable.getValueAt(0, 4).toString().equals("DEVICE")) {
			
		    // gets time range from user input
		    plotRange[0] = Double.parseDouble(plotSetupTable.getValueAt(0, 2).toString());
		    plotRange[1] = Double.parseDouble(plotSetupTable.getValueAt(0, 3).toString());
		}
		
		return plotRange;
	}
	
	// return plot device
	public String getPlotDevice() {
		// interrogate plot type to determine plot device type
		if(plotSetupTable.getValueAt(0, 4).toString().equals("DEVICE"))
			return plotSetupTable.getValueAt(0, 1).toString().trim();
		else
			return null;
	}
	
	// return plot rate (as Integer)
	public Integer getPlotRate() {
		// calculate the plot rate using a heuristic algorithm (if plot rate is AUTO)
		if (plotSetupTable.getValueAt(0, 5).toString().equals("AUTO")) {
		    
			// Uses the raw min and max cells, not getPlotRange. For ONCE types that is the same
			// span, for example -3600 and 0 give 3600.
			Double timeRange = (Double.parseDouble(plotSetupTable.getValueAt(0, 3).toString()) - Double.parseDouble(plotSetupTable.getValueAt(0, 2).toString()));
		    // Bands for EVENT: above 15 gives 50, above 5 up to 15 gives 200, above 1 up to 5
		    // gives 720, otherwise 1440. A span of exactly 15 gives 200.
		    if(plotSetupTable.getValueAt(0, 4).toString().equals("EVENT")) {
		    	if(timeRange <= 15 && timeRange > 5)
		    		return 200;
		    	else if(timeRange > 15)
		    		return 50;
		    	else if(timeRange > 1 && timeRange <= 5)
			    	return 720;
		    	else
		    		return 1440;
		    } else if(plotSetupTable.getValueAt(0, 4).toString().equals("DEVICE")) {
		    	return 5;
		    } else {
		    	// Other types: above 3600 gives 1, above 15 up to 3600 gives 5, 15 or less (zero
		    	// and negative included) gives 15. For example 60 gives 5 and 7200 gives 1.
		    	if(timeRange <= 3600 && timeRange > 15)
		    		return 5;
		    	else if(timeRange > 3600)
		    		return 1;
		    	else
			    	return 15;
		    }
		} else
	    	return Integer.parseInt(plotSetupTable.getValueAt(0, 5).toString().toLowerCase().replace(" hz", ""));
	}
	
	// return an array of all trace y-axis ranges
	private Double[][] getTraceRanges() {		
		
		// create trace ranges vector
		Vector<Double[]> traceRanges = new Vector<Double[]>();
		for(int i = 0; i < traceSetupTable.getRowCount(); i++) {
			if(traceToTableHashMap.get(i) != null) {
				Double[] bounds = new Double[2];
				// A blank bound becomes 0.0, and non-numeric text throws NumberFormatException,
				// reported by the calling worker.
				if(traceSetupTable.getValueAt(i, 2).toString().length() == 0)
					bounds[0] = 0.0;
				else
					bounds[0] = Double.parseDouble(traceSetupTable.getValueAt(i, 2).toString());
				if(traceSetupTable.getValueAt(i, 3).toString().length() == 0)
					bounds[1] = 0.0;
				else
					bounds[1] = Double.parseDouble(traceSetupTable.getValueAt(i, 3).toString());
				traceRanges.add(bounds);
			}
		}
		
		// convert trace ranges to array
		return traceRanges.toArray(new Double[traceRanges.size()][2]);
	}
	
	// return an array of all trace y-axis range types
	private String[] getTraceRangeTypes() {		
		
		// create trace range types vector
		Vector<String> traceRangeTypes = new Vector<String>();
		for(int i = 0; i < traceSetupTable.getRowCount(); i++) {
			if(traceToTableHashMap.get(i) != null) {
				traceRangeTypes.add(traceSetupTable.getValueAt(i, 4).toString());
			}
		}
		
		// convert trace range types to array
		return traceRangeTypes.toArray(new String[traceRangeTypes.size()]);
	}
	
	// return an array of all trace names
	public String[] getTraceNames() {		
		
		// create trace names vector
		Vector<String> traceNames = new Vector<String>();
		for(int i = 0; i < traceSetupTable.getRowCount(); i++) {
			// Filters on the device cell directly rather than on the mapping. The result matches
			// the mapped rows only while the mapping is current.
			if(!traceSetupTable.getValueAt(i, 1).toString().isEmpty() && traceSetupTable.getValueAt(i, 1) != null) {
				traceNames.add(traceSetupTable.getValueAt(i, 1).toString());
			}
		}
		
		// convert trace names to array
		return traceNames.toArray(new String[traceNames.size()]);
	}
	
	// return an array of all trace types (LINE, LINE/POINTS, POINTS or BARS)
	private Integer[] getTraceTypes() {
		
		// create trace types vector
		Vector<Integer> traceTypes = new Vector<Integer>();
		for(int i = 0; i < traceSetupTable.getRowCount(); i++) {
			if(!traceSetupTable.getValueAt(i, 1).toString().isEmpty() && traceSetupTable.getValueAt(i, 1) != null) {
				// Renderer codes: LINE 1, LINE/POINTS 2, POINTS 3, BARS 4. Any other text adds no
				// entry, making this array shorter than the names array.
				if(traceSetupTable.getValueAt(i, 5).toString().equals("LINE"))
					traceTypes.add(1);
				else if(traceSetupTable.getValueAt(i, 5).toString().equals("LINE/POINTS"))
					traceTypes.add(2);
				else if(traceSetupTable.getValueAt(i, 5).toString().equals("POINTS"))
					traceTypes.add(3);
				else if(traceSetupTable.getValueAt(i, 5).toString().equals("BARS"))
					traceTypes.add(4);
			}
		}
		
		// convert trace types to array
		return traceTypes.toArray(new Integer[traceTypes.size()]);
	}
	
	// return an array of all trace colors
	private Color[] getTraceColors() {
		
		// create trace colors vector
		Vector<Color> traceColors = new Vector<Color>();
		for(int i = 0; i < traceSetupTable.getRowCount(); i++) {
			if(traceToTableHashMap.get(i) != null) {
				traceColors.add((Color)traceSetupTable.getValueAt(i, 0));
			}
		}
		
		// convert trace colors to array
		return traceColors.toArray(new Color[traceColors.size()]);
	}
	
	// return an array of all trace weights
	private Integer[] getTraceWeights() {
		
		// create trace weights vector
		Vector<Integer> traceWeights = new Vector<Integer>();
		for(int i = 0; i < traceSetupTable.getRowCount(); i++) {
			if(traceToTableHashMap.get(i) != null) {
				// Parses the cell text, so this accepts an Integer or numeric text, unlike the
				// Integer cast in saveUserSettings.
				traceWeights.add(Integer.parseInt(traceSetupTable.getValueAt(i, 6).toString()));
			}
		}
		
		// convert trace weights to array
		return traceWeights.toArray(new Integer[traceWeights.size()]);
	}

	// stops any current plot table cell editing
	public void stopTableEdits() {
		// Commits any cell still being edited so that the values read afterwards include it.
		plotSetupTable.stopTableEditing();
		traceSetupTable.stopTableEditing();
	}
	
	// getters
	public RTPPlotJob getPlotJob() {
		return plotJob;
	}

	public JButton getRunButton() {
		return runButton;
	}

	public JButton getStopButton() {
		return stopButton;
	}
	
	public JToolBar getToolBar() {
		return toolBar;
	}

	public JButton getUserButton() {
		return userButton;
	}
	
	public JButton getGroupButton() {
		return groupButton;
	}
	
	public JButton getFileButton() {
		return fileButton;
	}

	public JButton getSaveButton() {
		return saveButton;
	}

	public JButton getRefreshButton() {
		return refreshButton;
	}
}
