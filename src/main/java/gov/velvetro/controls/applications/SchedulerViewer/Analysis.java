/*
 * Analyses a timeline by laying its events on a grid with one row per fifteenth of a second and
 * sixteen columns indexed by event chain. getEventTicks recursively flattens the display's modules
 * into that grid, leaving out listed events and printing any cells written twice. countConsecutive
 * turns the grid into running counts of rows that hold an event in the masked columns.
 * maxConsecutive and rate summarise those counts as the longest runs and as counts per window.
 * showDialog runs these with fixed masks, thresholds and window sizes and shows each result as a
 * combo box of "N Pulses At T Sec(s)" entries. The widget helpers all use the font field, which
 * showDialog sets before building any widget.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Analysis extends JDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * The timeline that showDialog analyses; the static methods take their display as an argument
     * instead.
     */
    private TimelineDisplay timeline = null;

//-----------------------------------------------------------------------------------
    public Analysis(TimelineDisplay tld)
    {
	timeline = tld;
    }// end public Analysis()


//-----------------------------------------------------------------------------------
    public Analysis(JFrame frame, TimelineDisplay tld)
    {
	super(frame);
	timeline = tld;
    }// end public Analysis()


//-----------------------------------------------------------------------------------
    private static int[][] getEventTicks(TimelineDisplay display, int[] skippingList)
    {
	// Any exception inside the grid building is printed, and the method then returns an empty 0×0
	// grid, which the callers treat as a timeline with no rows.
	try
	{
	    //Create array of event ticks (since events have doubles values, align to 1/15 of a sec)
	    int[][] events = new int[RuleEngine.times15hz(RuleEngine.toDbl(RuleEngine.getRule(257, display.getComputedRule())))][16];

	    //Analyze all the top level modules
	    for(int module_x = 0; module_x < display.getComputedModule().size(); module_x++)
	    {
		//If sub-modules are displayed, drill down into sub-modules
		if(RuleEngine.isInner(display.getComputedModule(), module_x))
		{
		    // An inner display is reduced to its own grid by recursion with the same skipping
		    // list, and that grid is then stamped into this one at each of its positions.
		    TimelineDisplay innerDisplay = (TimelineDisplay)display.getComputedModule().get(module_x);
		    double[] positions = RuleEngine.getModuleLocations(innerDisplay.getComputedRule());
		    int[][] subEvents = getEventTicks(innerDisplay, skippingList);

		    for(int position_x = 0; position_x < positions.length; position_x++)
		    {
			for(int row_x = 0; row_x < subEvents.length; row_x++)
			{
			    // The sub-grid row is offset by the position converted to rows; for example,
			    // sub-row 3 at a position that times15hz maps to row 30 lands on row 33.
			    int row = RuleEngine.times15hz(positions[position_x]) + row_x;
			    for(int col_x = 0; col_x < subEvents[row_x].length; col_x++)
			    {
				if(events[row][col_x] != 0 && subEvents[row_x][col_x] != 0)
				{
				    System.out.println("EVENT CONFLICT : " + ((float)row / 15.0) + " ) " + subEvents[row_x][col_x] + " --> " + events[row][col_x]);
				}// end if

				// Non-zero sub-grid cells overwrite the parent cell, so after a reported conflict
				// the sub-module's event wins; zero cells leave the parent value unchanged.
				events[row][col_x] = (subEvents[row_x][col_x] != 0 ? subEvents[row_x][col_x] : events[row][col_x]);
			    }// end for
			}// end for
		    }// end for
		}// end if

		//If sub-modules are not displayed, just use current module for events ticks
		else
		{
		    // A plain module takes its positions from the tunable, and its times and element data
		    // from the element.
		    ModuleDisplay moduleDisplay = (ModuleDisplay)display.getComputedModule().get(module_x);
		    double[] positions = RuleEngine.getModuleLocations(moduleDisplay.getTunable());
		    double[] times = RuleEngine.getModuleTimes(moduleDisplay.getElement());
		    double[] elements = RuleEngine.getModuleElements(moduleDisplay.getElement());

		    for(int position_x = 0; position_x < positions.length; position_x++)
		    {
			for(int time_x = 0; time_x < times.length; time_x++)
			{
			    // elements holds six values per time entry, and this loop reads offsets 0, 1, 4
			    // and 5 of each; for time_x = 2 it reads elements[12], [13], [16] and [17].
			    int col = (int)elements[0 + (6 * time_x)];			    //Event chain
			    int event = (int)elements[1 + (6 * time_x)];			    //Event number
			    int count = (int)elements[5 + (6 * time_x)];			    //Number of repeats
			    double spacing = elements[4 + (6 * time_x)];			    //Event repeat spacing
			    int skip = 0;							    //Don't skip this event(by default)

			    //Skip these event(s)
			    for(int find_x = 0; skip == 0 && skippingList != null && find_x < skippingList.length; find_x++)
			    {
				// skip becomes 1 on the first match, and the loop condition then stops the search;
				// a null list skips nothing.
				skip = (event == skippingList[find_x]) ? 1 : 0;
			    }// end for

			    //Otherwise count the current event
			    for(int count_x = 0; skip == 0 && count_x < count; count_x++)
			    {
				// Each repeat moves the position on by count_x × spacing before times15hz converts
				// it, then the time offset is added and truncated; with count 3 the event lands at
				// the position, the position plus one spacing and the position plus two spacings.
				int row = (int)(RuleEngine.times15hz(positions[position_x] + (count_x * spacing)) + times[time_x]);
				if(events[row][col] != 0)
				{
				    System.out.println("EVENT CONFLICT : " + ((float)row / 15.0) + " ) " + event + " --> " + events[row][col]);
				}// end if
				// After a conflict message, the later event overwrites the earlier one in the same
				// cell.
				events[row][col] = event;
			    }// end for
			}// end for
		    }// end for
		}// end if-else
	    }// end for

	    return events;
	}// end try

	catch(Exception e)
	{
	    e.printStackTrace();
	}// end catch

	// Reached only after an exception.
	return new int[0][0];
    }// end private static int[][] getEventTicks()


//-----------------------------------------------------------------------------------
    public static int[] countConsecutive(TimelineDisplay display, int mask, int[] skippingList)
    {
	// Builds the grid from the display, then counts runs over it.
	return countConsecutive(display, mask, getEventTicks(display, skippingList));
    }// end public static int[] countConsecutive()


//-----------------------------------------------------------------------------------
    public static int[] countConsecutive(TimelineDisplay display, int mask, int[][] events)
    {
	// consecutive[r] is the length of the unbroken run of hit rows ending at row r. With mask 7
	// (columns 0–2) and hits on rows yes, yes, no, yes, the result is 1, 2, 0, 1.
	int[] consecutive = new int[events.length];
	int consecCount = 0;
	for(int row_x = 0; row_x < events.length; row_x++)
	{
	    boolean found = false;
	    // bit doubles with each column, so column c is tested against mask bit 2^c; the search
	    // stops at the first hit in the row.
	    for(int col_x = 0, bit = 1; !found && col_x < events[row_x].length; col_x++, bit *= 2)
	    {
		found = ((bit & mask) > 0 && events[row_x][col_x] != 0);
	    }// end for

	    consecCount = (found) ? consecCount + 1 : 0;
	    consecutive[row_x] = consecCount;
	}// end for
	return consecutive;

    }// end public static int[] countConsecutive()


//-----------------------------------------------------------------------------------
    public static int[][] maxConsecutive(TimelineDisplay display, int mask, int minConsecutiveCount, int[] consecutive)
    {
	// Collects a (row, count) pair for every row whose count reaches the minimum. A long run
	// therefore adds one entry per row from the minimum onward: with minimum 12, a 14-row run
	// ending at row 99 adds (97,12), (98,13) and (99,14).
	int[][] cons = new int[consecutive.length][2];
	int maxCount_i = 0;
	int[] maxCount = new int[]{0, 0};
	for(int cons_x = 0; cons_x < consecutive.length; cons_x++)
	{
	    // Tracks the overall maximum and its row; a strict comparison means the first row to reach
	    // a value is kept on ties.
	    maxCount[0] = (maxCount[1] < consecutive[cons_x]) ? cons_x : maxCount[0];
	    maxCount[1] = (maxCount[1] < consecutive[cons_x]) ? consecutive[cons_x] : maxCount[1];
	    if(consecutive[cons_x] >= minConsecutiveCount)
	    {
		cons[maxCount_i][0] = cons_x;
		cons[maxCount_i][1] = consecutive[cons_x];
		maxCount_i++;
	    }/* End If */
	}/* End For */

	//Sort these values, highest to lowest.
	int[][] cons2 = new int[Math.max(maxCount_i, 1)][2];
	for(int maxCount_x = 0; maxCount_x < maxCount_i; maxCount_x++) { cons2[maxCount_x] = cons[maxCount_x]; }
	// When no row reaches the minimum, the single overall maximum is returned instead, so the
	// result is never empty; an empty input gives {0, 0}.
	if(maxCount_i == 0) { cons2[0] = maxCount; }
	// Exchange sort that orders the pairs by count, highest first.
	for(int maxCount_x = 0; maxCount_x < cons2.length - 1; maxCount_x++)
	{
	    for(int maxCount_y = maxCount_x + 1; maxCount_y < cons2.length; maxCount_y++)
	    {
		if(cons2[maxCount_x][1] < cons2[maxCount_y][1])
		{
		    int[] temp = cons2[maxCount_x];
		    cons2[maxCount_x] = cons2[maxCount_y];
		    cons2[maxCount_y] = temp;
		}/* End If */
	    }/* End For */
	}/* End For */
	return cons2;

    }// end public static int[][] maxConsecutive()


//-----------------------------------------------------------------------------------
    public static int[][] rate(TimelineDisplay display, int mask, int windowSize, int dividerOffset, int[] special, int[] consecutive)
    {
	//One bin per window, the last one may be partial
	int binCount = consecutive.length / windowSize + Math.min(consecutive.length % windowSize, 1);
	// Each bin holds the end row of its window and the number of rows in that window that contain
	// events.
	int[][] rate = new int[binCount][2];
	// special[1] seeds the first bin's count only, because the count is reset to zero after every
	// bin.
	int consecCount = special[1];

	//Normalize the consecutive array numbers
	int[] consec = new int[consecutive.length];
	// Reduces run lengths to 1 or 0, so each row that contains events counts once however long its
	// run is.
	for(int consec_x = 0; consec_x < consecutive.length; consec_x++) { consec[consec_x] = (consecutive[consec_x] > 0 ? 1 : 0); }

	//Count the pulses inside each window
	for(int bin_x = 0; bin_x < binCount; bin_x++)
	{
	    // The first bin is shortened by special[0] rows but still starts at row 0, while later
	    // bins start at multiples of windowSize. For 500 rows and window 240 there are 3 bins:
	    // [0,240), [240,480) and [480,500).
	    int width = (bin_x == 0) ? windowSize - special[0] : windowSize;
	    int start = windowSize * bin_x;
	    int end = Math.min(start + width, consecutive.length);
	    for(int consec_x = start; consec_x < end; consec_x++)
	    {
		consecCount += consec[consec_x];
	    }// end for

	    //Save count and continue
	    rate[bin_x][0] = end;
	    rate[bin_x][1] = consecCount;
	    consecCount = 0;
	}// end for

	return rate;
    }// end public static int[][] rate()


//-----------------------------------------------------------------------------------
    private Font font = null;

    public void showDialog(Point point)
    {
	// Clears the old content so that repeated calls rebuild the panel instead of adding to it.
	this.getContentPane().removeAll();
	// Set before any helper runs, since every helper applies this font.
	font = new Font("SansSerif", Font.BOLD, 10);

	JPanel panel = new JPanel(new GridBagLayout());
	GridBagConstraints cons = new GridBagConstraints();
	// Label rows use column 0 and span two columns; combo boxes use column 2 and span one.
	int[][] addPosition = new int[][]{{0, 2}, {2, 1}};
	// Event 29 is left out when computing rate2.
	int[] skipEvent = new int[]{29};

	// new int[1] is a skipping list holding a single 0, so only events numbered 0 are left out;
	// mask 7 selects columns 0, 1 and 2.
	int[] consecutive = Analysis.countConsecutive(timeline, 7, new int[1]);
	//Find Max consecutive booster events, of any type, counts.
	int[][] maxConsecutive = Analysis.maxConsecutive(timeline, 7, 12, consecutive);
	//Find Rate of a booster event events, of any type.  Distributed every 16 seconds.
	int[][] rate = Analysis.rate(timeline, 7, 240, 212, new int[2], consecutive);
	//Find Rate of a booster event events.  Distributed every 16 seconds. Skip 1D events
	int[][] rate2 = Analysis.rate(timeline, 7, 240, 212, new int[2], Analysis.countConsecutive(timeline, 7, skipEvent));
	//Find Rate of a booster event events, of any type.  Distributed every 1.467 seconds
	int[][] rate3 = Analysis.rate(timeline, 7, 22, 15, new int[2], consecutive);



	//MaxConsecutive
	String[][] comboValues = new String[][]{new String[maxConsecutive.length],
	    new String[rate.length], new String[rate2.length], new String[rate3.length]};
	// Each entry is shown as "count Pulses At seconds"; the pair {450, 14} gives "14 Pulses At "
	// followed by dsp15hz(30.0, 3) and " Sec(s)".
	for(int combo_x = 0; combo_x < comboValues[0].length; combo_x++) { comboValues[0][combo_x] = "" + maxConsecutive[combo_x][1] + " Pulses At " + DisplayPanel.dsp15hz(maxConsecutive[combo_x][0] / 15.0, 3) + " Sec(s)"; }
	for(int combo_x = 0; combo_x < comboValues[1].length; combo_x++) { comboValues[1][combo_x] = "" + rate[combo_x][1] + " Pulses At " + DisplayPanel.dsp15hz(rate[combo_x][0] / 15.0, 3) + " Sec(s)"; }
	for(int combo_x = 0; combo_x < comboValues[2].length; combo_x++) { comboValues[2][combo_x] = "" + rate2[combo_x][1] + " Pulses At " + DisplayPanel.dsp15hz(rate2[combo_x][0] / 15.0, 3) + " Sec(s)"; }
	for(int combo_x = 0; combo_x < comboValues[3].length; combo_x++) { comboValues[3][combo_x] = "" + rate3[combo_x][1] + " Pulses At " + DisplayPanel.dsp15hz(rate3[combo_x][0] / 15.0, 3) + " Sec(s)"; }

	panel.add(label("Max Number Of Consecutive Booster Pulses", 300, 20), grid(cons, addPosition[0], 0));
	// Preselects the first entry, which is the largest because maxConsecutive sorts highest first
	// and never returns an empty result.
	panel.add(box("", comboValues[0][0], comboValues[0]), grid(cons, addPosition[1], 0));

	int max_consec = 0;
	int element_x = 0;
	// Preselects the bin with the highest count; ties keep the earliest bin, and if every count is
	// zero the selection stays at index 0.
	for(int rate_x = 0; rate_x < rate.length; rate_x++) { if(rate[rate_x][1] > max_consec) { max_consec = rate[rate_x][1]; element_x = rate_x; } }
	panel.add(label("Number Of Booster Pulses Every 16 Seconds", 300, 20), grid(cons, addPosition[0], 1));
	// The guard handles an empty timeline, where rate has no bins and the array of entries is
	// empty.
	panel.add(box("", (comboValues[1].length > 0 ? comboValues[1][element_x] : ""), comboValues[1]), grid(cons, addPosition[1], 1));

	max_consec = 0;
	element_x = 0;
	for(int rate_x = 0; rate_x < rate2.length; rate_x++) { if(rate2[rate_x][1] > max_consec) { max_consec = rate2[rate_x][1]; element_x = rate_x; } }
	panel.add(label("Number Of Booster Pulses Every 16 Seconds (no 1Ds)", 300, 20), grid(cons, addPosition[0], 2));
	panel.add(box("", (comboValues[2].length > 0 ? comboValues[2][element_x] : ""), comboValues[2]), grid(cons, addPosition[1], 2));

	max_consec = 0;
	element_x = 0;
	for(int rate_x = 0; rate_x < rate3.length; rate_x++) { if(rate3[rate_x][1] > max_consec) { max_consec = rate3[rate_x][1]; element_x = rate_x; } }
	panel.add(label("Number Of Booster Pulses Every 1.467 Seconds", 300, 20), grid(cons, addPosition[0], 3));
	panel.add(box("", (comboValues[3].length > 0 ? comboValues[3][element_x] : ""), comboValues[3]), grid(cons, addPosition[1], 3));

	getContentPane().add(panel);

	this.setTitle("Timeline Analysis");
	this.setLocation(point);
	// pack sizes the dialog from the preferred sizes that the helpers set.
	pack();
	setVisible(true);
    }// end public void showDialog()


//-----------------------------------------------------------------------------------
    private GridBagConstraints grid(GridBagConstraints c, int[] xy_span, int y)
    {
	// Modifies and returns the one shared constraints object; GridBagLayout copies the constraints
	// when a component is added, so reusing it across adds works.
	c.gridx = xy_span[0];
	c.gridy = y;
	c.gridwidth = xy_span[1]; //Number of columns spanned
	return c;
    }// end private GridBagConstraints grid()


//-----------------------------------------------------------------------------------
    private JLabel label(String display)
    {
	return label(display, 60, 20);
    }// end private JLabel label()

    private JLabel label(String display, int x, int y)
    {
	JLabel label = new JLabel(display);
	label.setFont(font);
	label.setPreferredSize(new Dimension(x, y));
	return label;
    }// end private JLabel label()


//-----------------------------------------------------------------------------------
    private JTextField field(String name, String value)
    {
	JTextField field = new JTextField(value);
	// An empty name gives a disabled field with no listener attached.
	boolean editable = !("".equals(name));
	field.setFont(font);
	field.setEnabled(editable);
	field.setPreferredSize(new Dimension(150, 20));
	field.setName(name);
	if(editable) { field.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { localAction(e); } } ); }
	return field;
    }// end private JTextField field()


//-----------------------------------------------------------------------------------
    private JButton button(String name, String value)
    {
	JButton button = new JButton(value);
	button.setFont(font);
	button.setPreferredSize(new Dimension(60, 20));
	button.setName(name);
	button.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { localAction(e); } } );
	return button;
    }// end private JButton button()


//-----------------------------------------------------------------------------------
    private JComboBox box(String name, String value, String[] comboBoxValues)
    {
	JComboBox comboBox = new JComboBox(comboBoxValues);
	comboBox.setFont(font);
	comboBox.setPreferredSize(new Dimension(150, 20));
	comboBox.setName(name);
	// On a non-editable combo box, a value that is not in the list is ignored and the first entry
	// stays selected.
	comboBox.setSelectedItem(value);
	comboBox.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { localAction(e); } } );
	return comboBox;
    }// end private JComboBox box()


//-----------------------------------------------------------------------------------
    private JCheckBox check(String name, String value, boolean selected)
    {
	return check(name, value, selected, 240, 20);
    }// end private JCheckBox check()

    private JCheckBox check(String name, String value, boolean selected, int x, int y)
    {
	JCheckBox check = new JCheckBox(value, selected);
	check.setFont(font);
	check.setPreferredSize(new Dimension(x, y));
	check.setName(name);
	check.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { localAction(e); } } );
	return check;
    }// end private JCheckBox check()


//-----------------------------------------------------------------------------------
    private void localAction(ActionEvent e)
    {
    }// end private void localAction()
}// end public class Analysis
