/*
 * Builds a scrollable timeline view with a TimelineDisplayPanel in the viewport, a ruler as the
 * column header, an event column as the row header and a marker panel in the corner. The child
 * panels send cursor moves back through one AbstractAction as comma-separated "Moved" strings, and
 * action turns these into markers on all four parts. setupPanel rebuilds everything from the
 * current timeline and runs again on resize, reload and a "CloseView:OK" message.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.ComputeThread;
import gov.velvetro.controls.applications.tlg.server.RuleEngine;
import gov.velvetro.controls.applications.tlg.server.TimelineDisplay;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Main component that displays the timeline, rules(events), beam gate, time deltas,
 * compiled rules, tables, and markers
 */
public class EventPanel extends GenericPanel {
	/**
	 * Index 2 holds the view width and index 3 the view height. The array is passed to the ruler,
	 * column and display, and updateSize rewrites it.
	 */
	private int [] scaling = new int []{1,1,1200,500};
	private TimelineDisplay timeline = null;
	private ComputeThread  compute  = null;
	private HeaderColumnPanel column= null;
	private RulerRowPanel ruler = null;
	private CornerPanel corner = null;
	private TimelineDisplayPanel display=null;
	private JScrollPane pane = null;
	private int [] view = null;
	private TabControl control = null;
	private int [][] timelines = null;
	private HashMap tlnMap = null;
	/**
	 * Constructs the event/display panel.
	 */
	public EventPanel(TimelineDisplay timeline, ComputeThread compute, int [] view, 
			TabControl control, AbstractAction global) {
		this.timeline = timeline;
		this.compute  = compute;
		this.view	  = view;
		this.control = control;
		this.global = global;
		setupPanel();
	}
	/**
	 * Setups the panel by removing all in the panel.
	 * Instantiates the components of the panel system
	 * into view.
	 */
	public void setupPanel() {
		this.removeAll();
		// mapTimeline returns a pair: element 0 holds the tick arrays and element 1 the map that
		// action later uses to convert positions back to milliseconds.
		Object [] oo = TimelineDisplayPanel.mapTimeline(timeline, compute, view);
		timelines = (int [][]) oo[0];
		tlnMap = (HashMap) oo[1];	
		action = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				EventPanel.this.action(e);
			}
		};	
		corner = new CornerPanel();
		ruler = new RulerRowPanel(2 * RuleEngine.times15hz(RuleEngine.getTimelineLength(timeline)), (HashMap) oo[1], view, scaling);
		column = new HeaderColumnPanel(timeline, view, scaling, action);
		display = new TimelineDisplayPanel(timeline, compute, view, scaling, control, action);	
		pane = new JScrollPane();
		pane.setColumnHeaderView(ruler);
		pane.setRowHeaderView(column);
		pane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, corner);
		pane.getViewport().add(display);			
		// The display's dimension sizes the ruler and column, and the pane adds 80 pixels of
		// height for the headers.
		Dimension ddd = display.getDimension();
		display.setMinimumSize(ddd);
		display.setPreferredSize(ddd);
        ruler.setPreferredWidth(ddd.width);
        column.setPreferredHeight(ddd.height); 
        System.out.println("H = " + ddd.height);
        pane.setPreferredSize(new Dimension(scaling[2], ddd.height+80));	
		this.add(pane);
		this.repaint();
	}
	public void updateSize(int w, int h){
		// For example, w = 1250 and h = 900 give a width of 1200 and a height of 560; h = 400
		// gives max(60, 200) = 200.
		scaling[2] = w - 50;
		scaling[3] = Math.max((h - 340), 200);
		setupPanel();
	}
	private void action(ActionEvent e) {
		Object source = e.getSource();
		
		if (source instanceof String) {
			String msg = (String) source;
		
			if (msg.startsWith("Moved")){
				// The message has the form "Moved,<cursor>,<position>,<notes>...": msgs[1] is the
				// cursor and msgs[2] is converted to milliseconds by reverseTick.
				String [] msgs = msg.split(",");
				int cursor	= Integer.parseInt(msgs[1]);
				int msTicks = TimelineDisplayPanel.reverseTick(tlnMap, Integer.parseInt(msgs[2]), view, scaling);
				int cycleTime = msTicks;
				int [] len = TimelineDisplayPanel.getTimelineOffsets(timelines);
				String note = "";
				// Outside view 3, the part after the first ':' of each note is appended as " $" +
				// value; notes that are empty or have no ':' are skipped.
				for (int oo = 3; view[0] != 3 && oo < msgs.length; oo++) {
					String [] nn = msgs[oo].split(":");
					note += "".equals(msgs[oo])||nn.length < 2?"" : " $" + nn[1];
				}
				if (view[0] == 3){
					// In view 3, only the first note is used, shown with the value of its field 3
					// formatted to 6 places.
					String [] nn = msgs[3].split(":");
					note = "$" + nn[1] + "@" + RuleEngine.format(Double.parseDouble(nn[3]), 6);
				}
				
				for (int oo = 0; oo < len.length; oo++) {
					// Each offset at or below msTicks replaces the result, so the last such offset
					// wins: with offsets {0,1000,2500} and 1800 ms, the result is 800.
					cycleTime = (msTicks >=  len[oo] ) ? msTicks-len[oo] : cycleTime;
				}
				corner.setMarker(note.toUpperCase(), cycleTime);
				// Dropping "Moved," passes the rest of the message to the column.
				column.setEvents(msg.substring(6));
				ruler.setMarker(cursor);
				display.setMarker(cursor);
				this.repaint();	
			}
			else if (msg.startsWith("CloseView:OK")){
				setupPanel();
			}
		}
	}
	
	/**
	 * A reload swaps in the new timeline and rebuilds all the parts from it.
	 */
	public void reload(TimelineDisplay td){
		this.timeline = td;
		setupPanel();
	}
}
