/*
 * A Swing panel that shows a capture buffer of up to 64 channels, 512 samples each, as a table or
 * as a stacked JFreeChart plot, under a header row of status fields and controls. The constructor
 * fills a Status object through populate and then builds the view with setupPanel, which is re-run
 * after most user actions. Buttons, popup menu items, the source combo box and the string events
 * from readings all pass through one action handler, which dispatches on the source's type and
 * name prefix. Both views draw the channels flagged in Status's selection array.
 */
package gov.velvetro.controls.applications.PelletronModeController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class StatusPanel extends GenericPanel {
    private Template template = null;
    private Readings readings = null;
    private Security security = null;
    private Status   status   = null;

    /**
     * populate must run before setupPanel, because setupUpperPanel reads status.getSelected() and
     * status is still null until populate creates it.
     */
    public StatusPanel(Template template, Readings readings, Security security) {
	super();
	this.template = template;
	this.readings = readings;
	this.security = security;
	populate();
	setupPanel();
    }


    private int view = 2; // 1==Display, 2==Plot

    private JPanel[] panel = null;
    private JScrollPane pane = null;

    public void setupPanel() {
	// setupPanel is re-run many times, so the previous handler is unregistered before a new one is
	// made; readings then holds only the current one.
	readings.removeAction(action);
	font = new Font("SansSerif", Font.BOLD, 10);
	action   = new AbstractAction() {
	    public void actionPerformed(ActionEvent e) {
		action(e);
	    }
	};
	// Clears every component from the last build, because both sub-panels are re-created below.
	removeAll();
	panel = new JPanel[2];
	panel[0] = new JPanel(new GridBagLayout());
	panel[1] = new JPanel(new GridBagLayout());
	setLayout(new BorderLayout());
	setupUpperPanel();
	setupLowerPanel();
	readings.setAction(action);
    }


    private JTextField[] fields = new JTextField[3];

    private void setupUpperPanel() {
	// Each pair is passed to grid with a row index (0 for the first eight, 1 for the last five);
	// the second entries sum to 8 in both rows (1+2+1+3+1 in row 1), so the two rows span the same
	// eight columns.
	final int[][] grid = {{  0,  1}, {  1,  1}, {  2,  1}, {  3,  1},
			      {  4,  1}, {  5,  1}, {  6,  1}, {  7,  1},
			      {  0,  1}, {  1,  2}, {  3,  1}, {  4,  3},
			      {  7,  1}};
	GridBagConstraints c = new GridBagConstraints();
	// We want the selected channels
	template.updateLimits();
	readings.setNames(template.getChannelNames(true));
	boolean[] channels = status.getSelected();
	// nn ends at 0 when nothing is selected, at ii+1 when exactly one channel ii is selected, and
	// at -1 once a second one is seen; for example, only channel 5 gives nn=6 and jj=5.
	int nn = 0;
	for (int ii=0; ii<channels.length; ii++)
	    nn = channels[ii] ? (nn == 0 ? ii+1 : -1) : nn;
	// Clamps to 0 so that nn values 0 and -1 still give a valid index; with nothing selected the
	// button shows the first channel's name.
	int jj = Math.max(nn-1, 0);
	String text = nn == -1 ? "Multiple Channels" :
	    template.getChannelNames(true)[jj];
	c.fill = GridBagConstraints.BOTH;
	fields[0] = field("0", "", "", 100, 20);
	fields[1] = field("0", "", "", 100, 20);
	fields[2] = field("0", "", "", 100, 20);
	panel[0].add(button("Commands", "Commands", 100, 20),  grid(c, grid[0], 0));
	panel[0].add(label(" Beam Permit", 100, 20),           grid(c, grid[1], 0));
	panel[0].add(fields[0],                                grid(c, grid[2], 0));
	panel[0].add(label(" Trip Channel", 100, 20),          grid(c, grid[3], 0));
	panel[0].add(fields[1],                                grid(c, grid[4], 0));
	panel[0].add(label(" Error Channel", 100, 20),         grid(c, grid[5], 0));
	panel[0].add(fields[2],                                grid(c, grid[6], 0));
	panel[0].add(label("", 100, 20),                       grid(c, grid[7], 0));
	panel[0].add(label("       Source", 100, 20),          grid(c, grid[8], 1));
	panel[0].add(box("Source", status.getSource(),
			 status.getSources(), "", 200, 20),    grid(c, grid[9], 1));
	panel[0].add(button("Limits", "Select", 100, 20),     grid(c, grid[10], 1));
	panel[0].add(button("Select", text, 300, 20),          grid(c, grid[11], 1));
	panel[0].add(label("", 100, 20),                       grid(c, grid[12], 1));
	add(panel[0], BorderLayout.NORTH);
    }


    private void setupLowerPanel() {
	// Drops the old view first, otherwise each rebuild would add another component to the center.
	if (pane != null)
	    remove(pane);
	try {
	    switch (view) {
	    case 1:    displayData();
		break;
	    case 2:    plotData();
		break;
	    default:
		break;
	    }
	    // The view setting is only ever 1 or 2 here; each of those branches assigns pane before it
	    // is added.
	    add(pane, BorderLayout.CENTER);
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	}
	// Needed after adding or removing components, so that the layout is recomputed and the new
	// view is drawn.
	validate();
	repaint();
    }


    private JDialog dialog = null;

    private void closeDialog() {
	if (dialog != null)
	    dialog.setVisible(false);
	dialog = null;
    }


    private void action(ActionEvent e) {
	Object object = e.getSource();
	if (object instanceof JButton) {
	    JButton button  = (JButton)object;
	    String  name    = button.getName();
	    if (name.startsWith("Commands")) {
		String[] cmds = {"Display Capture Buffer",
				 "Plot Capture Buffer",
				 "Save Capture Buffer",
				 "Delete Capture Buffer"};
		// The menu-item branch below strips the first 8 characters of the item name, so it expects
		// names of the form "Commands" followed by the command index.
		popup("Commands", cmds, null, null).show(button, 5, 22);
	    }
	    else if (name.startsWith("Limits")) {
		String[] cmds = {"Add Limits To Plot", "Remove Limits From Plot"};
		// The items use the prefix "Select", so a choice here reaches the JMenuItem "Select"
		// branch, not the "Select" button branch; the two are told apart by instanceof.
		popup("Select", cmds, null, null).show(button, 0, 22);
	    }
	    else if (name.startsWith("Select")) {
		// Only one channel list dialog is open at a time; the old one is hidden before the new one
		// is made.
		closeDialog();
		template.updateLimits();
		int n = 0;
		// Counts the selected flags and then collects their indices, so the list opens with the
		// current selection highlighted.
		for (int ii=0; ii<64; ii++)
		    n += status.getSelected()[ii] ? 1 : 0;
		int[] idx = new int[n];
		int   jj  = 0;
		for (int ii=0; ii<64; ii++)
		    if (status.getSelected()[ii])
			idx[jj++] = ii;
		Point g   = panel[0].getLocationOnScreen();
		// Turns the button's position within panel[0] into screen coordinates, so the dialog opens
		// just under the button.
		Point p   = new Point(g.x+button.getX(), g.y+button.getY()+button.getHeight());
		JList list = new JList(template.getChannelNames(true));
		JScrollPane pane = new JScrollPane(list);
		dialog = new JDialog(frameIt(getParent()));
		// The selection is set before the listener is added, so this preselection does not trigger
		// changed and a rebuild.
		list.setSelectedIndices(idx);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setLayoutOrientation(JList.VERTICAL);
		list.addListSelectionListener(new ListSelectionListener() {
		    public void valueChanged(ListSelectionEvent e) {
			changed(e);
		    }
		});
		pane.setPreferredSize(new Dimension(300, 200));
		dialog.getContentPane().add(pane);
		dialog.pack();
		dialog.setLocation(p);
		dialog.setVisible(true);
	    }
	}
	else if (object instanceof JMenuItem) {
	    JMenuItem item = (JMenuItem)object;
	    String    name = item.getName();
	    if (name.startsWith("Commands")) {
		int cmd = Integer.parseInt(name.substring(8));
		switch (cmd) {
		case 0:   view = 1;
		    setupPanel();
		    break;
		case 1:   view = 2;
		    setupPanel();
		    break;
		case 2:   saveChannels();
		    break;
		case 3:   deleteChannels();
		    break;
		default:
		    break;
		}
	    }
	    else if (name.startsWith("Select")) {
		// "Select0" (Add Limits) sets addLimits true and "Select1" sets it false; only the lower
		// view is rebuilt.
		addLimits = Integer.parseInt(name.substring(6).trim()) == 0;
		setupLowerPanel();
	    }
	}
	else if (object instanceof JComboBox) {
	    JComboBox box = (JComboBox)object;
	    String    name = box.getName();
	    if (name.startsWith("Source")) {
		try {
		    int idx = box.getSelectedIndex();
		    // Entry 0 calls the no-argument populate; later entries are shifted down by one for
		    // the indexed populate.
		    if (idx == 0)
			status.populate();
		    else
			status.populate(idx-1);
		    setupPanel();
		}
		catch (Exception ex) {
		    JOptionPane.showMessageDialog(this, ex);
		}
	    }
	}
	else if (object instanceof String) {
	    String name = (String)object;
	    if (name.startsWith("Readings")) {
		// Strips the "Readings" prefix and splits the rest on ':'; for "Readings On:12", the first
		// field shows On in green and the second shows 12 in red.
		StringTokenizer nzer = new StringTokenizer(name.substring(8), ":");
		int nn = 0;
		while (nzer.hasMoreTokens()) {
		    String token = nzer.nextToken().trim();
		    fields[nn].setText(token);
		    fields[nn].setToolTipText(token);
		    // Green only for an empty or "On" value; any other text is flagged red.
		    fields[nn].setBackground((!"".equals(token) && !"On".equals(token)) ? Color.red : Color.green);
		    // Wraps at three, so extra tokens overwrite fields from the start and never run past
		    // the array.
		    nn = (nn+1)%fields.length;
		}
	    }
	}
    }


    private void changed(ListSelectionEvent e) {
	JList   list = (JList)e.getSource();
	// Skips intermediate events while the user is still dragging, so the panel is rebuilt once for
	// each finished selection.
	if (!e.getValueIsAdjusting()) {
	    int[] indices = list.getSelectedIndices();
	    boolean[] selected = new boolean[64];
	    for (int ii=0; ii<indices.length; ii++)
		selected[indices[ii]] = true;
	    status.setSelected(selected);
	    setupPanel();
	}
    }


    public void populate() {
	// Only the first call creates the Status and selects the trip channel; later calls refresh the
	// existing Status from the readings' user.
	boolean isFirst = status == null;
	if (!isFirst)
	    status.updateDaq(readings.getUser());
	status   = isFirst ? new Status(readings.getUser(), template) : status;
	if (isFirst) {
	    boolean[] selected = new boolean[64];
	    // Maps the trip channel into 0..63 by subtracting 256; for example 260 gives 4, 100 gives
	    // 0 and 400 gives 63.
	    int trip = Math.min(Math.max(readings.getTripChannel() - 256, 0), 63);
	    selected[trip] = true;
	    status.setSelected(selected);
	}
	// A failed fetch is only printed, so the panel is still built from whatever data Status holds.
	try {
	    status.populate();
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	}
    }


    private void displayData() {
	int size = 0;
	for (int ii=0; ii<64; ii++)
	    size += status.getSelected()[ii] ? 1 : 0;
	String[]   cols = new String[size+1];
	String[][] vals = new String[512][size+1];
	double[] data = status.getData();
	cols[0] = "Time (msec)";
	for (int ii=0; ii<512; ii++)
	    vals[ii][0] = ""+(double)(ii-400);
	// nn moves to channel ii's 512-sample block in the flat data array, while jj counts the table
	// columns filled so far.
	for (int ii=0, jj=0, nn=0; ii<64; ii++, nn+=512) 
	    if (status.getSelected()[ii]) {
		cols[jj+1] = "Channel "+(ii+0);
		for (int kk=0; kk<512; kk++)
		    vals[kk][jj+1] = ""+data[nn+kk];
		jj++;
	    }
	JTable table = new JTable(vals, cols);
	pane = new JScrollPane(table);
    }


    private void plotData() {
	createChart();
    }
    
    private boolean addLimits = true;

    private void createChart() {
	CombinedDomainXYPlot plot = new CombinedDomainXYPlot(new NumberAxis("Time (msec)"));
	plot.setGap(10.0);
	plot.setOrientation(PlotOrientation.VERTICAL);
	for (int ii=0; ii<64; ii++)
	    if (status.getSelected()[ii]) {
		XYSeriesCollection dataset = new XYSeriesCollection();
		// With limits on, each channel gets three series: the samples, then flat lines at its low
		// and high limits, which are read from getLimits(2*ii) and getLimits(2*ii+1).
		for (int jj=0, num=addLimits ? 3 : 1; jj<num; jj++) {
		    String label = jj == 0 ? "Channel "+ii :
			jj == 1 ?"Low Limit" : "High Limit";
		    XYSeries series = new XYSeries(label);
		    for (int kk=0; kk<512; kk++) {
			double x = (double)(kk-400);
			double y = jj == 0 ? status.getData()[512*ii+kk] 
			    : jj == 1 ? status.getLimits(2*ii+0) : status.getLimits(2*ii+1);
			series.add(x, y);
		    }
		    dataset.addSeries(series);
		}
		XYPlot subplot = new XYPlot(dataset, null, new NumberAxis("Channel "+ii), new StandardXYItemRenderer());
		subplot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		// Every subplot has weight 1, so the selected channels share the chart height equally.
		plot.add(subplot, 1);
	    }
	String title = "IRM Capture Buffer For Trip On "+(new Date(status.getTimeStamp()));
	JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
	JPanel panel = new ChartPanel(chart, true, false, true, true, true);
	pane = new JScrollPane(panel);
    }


    private void saveChannels() {
	try {
	    long time = status.getTimeStamp();
	    if (!isSecure(security, "IRM Capture Buffer Save Halted", 5))
		return;
	    // The timestamp in milliseconds is divided by 1000 for isNewCapture; a new capture stores
	    // the raw buffer, and a known one is passed to updateCapture.
	    if (status.isNewCapture((int)(time/1000)))
		Database.setCapture(time, status.getRaw());
	    else 
		Database.updateCapture(time, 0);
	    log(security, "IRM Capture Buffer Saved For "+(new Date(time)), -1);
	    setupPanel();
	}
	catch (Exception ex) {
	    JOptionPane.showMessageDialog(this, ex);
	}
    }


    private void deleteChannels() {
	try {
	    if (!isSecure(security, "IRM Capture Buffer Deletion Halted", 5))
		return;
	    // Deletion is refused while source 0 is chosen; the user is told to pick a logged database
	    // source.
	    if (status.source == 0) {
		JOptionPane.showMessageDialog(this, "Select Logged Database Source");
		return;
	    }
	    long time = status.getTimeStamp();
	    Database.deleteCapture(time, time);
	    log(security, "IRM Capture Buffer Deleted For "+(new Date(time)), -1);
	    // After deletion, Status is reloaded before the view is rebuilt, so the deleted buffer is
	    // no longer shown.
	    populate();
	    setupPanel();
	}
	catch (Exception ex) {
	    JOptionPane.showMessageDialog(this, ex);
	}
    }
}
