/*
 * Shows one timeline in a scroll pane whose ruler, row header, corner and main display are built
 * together, then keeps their markers in step as the mouse moves. setupPanel rebuilds everything
 * and runs on construction, resize, reload and a CloseView:OK action. The scaling array and view
 * settings are shared by every part.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;

public class EventPanel
	extends GenericPanel {
	/**
	 * Index 2 is the pane's preferred width and index 3 is set from the window height in
	 * updateSize.
	 */
	private int[] scaling	= new int[] { 1, 1 , 1200, 500} ;
	private int[] view    = null;
	private TimelineDisplay timeline = null ;
	private ComputeThread compute = null;

	private HeaderColumnPanel column = null;
	private RulerRowPanel ruler = null;
	private CornerPanel corner = null;
	private TimelineDisplayPanel display = null;
	private JScrollPane pane = null;
	private TabControl control = null;
	
	private int[][] timelines = null;
	private HashMap tlnMap = null; 

	public EventPanel(TimelineDisplay timeline, ComputeThread compute, int[] view, TabControl control, AbstractAction global) {
		this.timeline = timeline;
		this.compute = compute;
		this.view = view;
		this.control = control;
		this.global = global;

		setupPanel();
	}
	
	public void setupPanel() {
		removeAll();
		
		// Slot 0 holds the per-timeline arrays and slot 1 the map used by the ruler and by
		// reverseTick in action().
		Object[] result = TimelineDisplayPanel.mapTimeline(timeline, compute, view);
		timelines = (int[][])result[0];
		tlnMap = (HashMap)result[1];

		action = new AbstractAction() {
			public void actionPerformed(ActionEvent event) { action(event);}
		};

		corner = new CornerPanel();
		ruler = new RulerRowPanel(2*RuleEngine.times15hz(RuleEngine.getTimelineLength(timeline)), (HashMap)result[1], view, scaling);
		column = new HeaderColumnPanel(timeline, view, scaling, action);
		display = new TimelineDisplayPanel(timeline, compute, view, scaling, control, action);
		pane = new JScrollPane();
		pane.setColumnHeaderView(ruler);
		pane.setRowHeaderView(column);
		pane.setCorner(JScrollPane.UPPER_LEFT_CORNER, corner);
		pane.getViewport().add(display);
		Dimension dimension = display.getDimension();
		display.setMinimumSize(dimension);
		display.setPreferredSize(dimension);
		ruler.setPreferredWidth(dimension.width);
		column.setPreferredHeight(dimension.height);
		System.out.println("H = " + dimension.height);
		pane.setPreferredSize(new Dimension(scaling[2], dimension.height + 80));
		add(pane);
		revalidate();
		repaint();
	}

	public void updateSize(int width,int height) {
		// A 1250x700 window gives 1200 and 360; any height below 540 is held at 200.
		scaling[2] = width-50;
		scaling[3] = Math.max(height-340,200);
		setupPanel();
	}

	private void action(ActionEvent event) {
		Object obj = event.getSource();
		if (obj instanceof String) {
			String arg = (String)obj;
			if (arg.startsWith("Moved")) {
				// Field 1 is the row Y, field 2 a raw x that reverseTick maps to a timeline
				// position, and later fields are colon items whose second part becomes a
				// $-prefixed marker.
				String[] tokens = arg.split(",");
				int Y = Integer.parseInt(tokens[1]);
				int X = TimelineDisplayPanel.reverseTick(tlnMap, Integer.parseInt(tokens[2]), view, scaling);
				int x = X;
				int[] offsets = TimelineDisplayPanel.getTimelineOffsets(timelines);
				String marker = "";
				for (int i=3; view[0] != 3 && i<tokens.length; i++) {
					String[] toks = tokens[i].split(":");
					marker += (!"".equals(tokens[i])&&toks.length >= 2 ? " $"+toks[1] :"");
				}
				// View type 3 uses only the first item, showing its second part and its fourth
				// part formatted by RuleEngine.format.
				if (view[0] == 3) {
					String[] toks = tokens[3].split(":");
					marker = "$"+toks[1]+"@"+RuleEngine.format(Double.parseDouble(toks[3]), 6);
				}
				// x ends as X minus the last offset X has reached; with offsets 0, 100, 250 and
				// X=180, x becomes 80.
				for (int i=0; i<offsets.length; i++) { 
					x = X >= offsets[i] ? X-offsets[i] : x; 
				}				
				corner.setMarker(marker.toUpperCase(),x);
				// substring(6) strips the leading Moved and its comma.
				column.setEvents(arg.substring(6));
				ruler.setMarker(Y);
				display.setMarker(Y);
				repaint();
			} else if (arg.startsWith("CloseView:OK")) {
				setupPanel();
			}
		}
	}

	public void reload(TimelineDisplay timeline) {
		this.timeline = timeline;
		setupPanel();
	}
}
