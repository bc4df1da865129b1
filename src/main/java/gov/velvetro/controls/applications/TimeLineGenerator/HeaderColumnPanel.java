/*
 * Builds the header column of a timeline display: a Views button on top, then one row per module
 * or event type, placed absolutely with TimelineDisplayPanel.mapTickToPixel. The view and scaling
 * arrays are held by reference and read on each rebuild, so callers change view and then call
 * reload. CloseView commands from the view dialog close it and are passed on to the global action.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class HeaderColumnPanel extends GenericPanel {
	
	public static final int SIZE = 130;
	
	private int[] view = null;
	private TimelineDisplay timeline = null;
	private int[] scaling = null;
	
	public HeaderColumnPanel(TimelineDisplay timeline, int[] view, int[] scaling, AbstractAction global) {
		this.timeline = timeline;
		this.view = view;
		this.scaling = scaling;
		this.global = global;
		addLabels();
	}
	
	public void setPreferredHeight(int h)
		{setPreferredSize(new Dimension(SIZE,h));}
	
	public void setPreferredWidth(int w)
		{setPreferredSize(new Dimension(w,SIZE));}
	
	public void reload() {
		removeAll();
		addLabels();
		revalidate();
		repaint();
	}
	
	/**
	 * view[1] 1 counts modules and 2 counts event types. Add one NTF row when view[4] is 2, and
	 * Event0F and Bmin rows when view[0] is 3, e.g. 5 types with both extras give 8. view[0] 3
	 * with view[1] 1 gives one Event List row.
	 */
	private int getNlabels() {
		int[] I = new int[2];
		I[0] = RuleEngine.getModules(timeline, view).size();
		I[1] = RuleEngine.getEventTypes(timeline, view).length;
		return (view[0]==3 && view[1]==1) ? 1 :  
			I[view[1]-1]+((view[4]==2)?1:0)+((view[0]==3)?2:0); 
	}
	
	private String getLabelString(int iE, int iL, int nL) {
		if(view[0]==3 && view[1]==1) return "Event List";
		nL = (view[0]==3) ? nL-2 : nL; // Dont include F0 and Bmin
		boolean pb = (view[4]==2 && iL==nL-1);
		// After the reduction, rows nL and nL+1 are Event0F and Bmin, and with view[4] 2 the row
		// just before them is NTF.
		boolean f0 = (view[0]==3 && iL>=nL+2-2);
		boolean fp = (!pb && !f0 && (view[1]==1));
		Vector[] MODS = {(fp) ? RuleEngine.getModules(timeline, view) : null};
		int[] type = (pb||f0) ? null : (fp) ? null : RuleEngine.getEventTypes(timeline, view);
		ModuleDisplay M = (pb||f0) ? null : (MODS[iE]==null) ? null : (ModuleDisplay) MODS[iE].get(iL % MODS[iE].size());
		String name = (fp) ? (String) RuleEngine.getRule(128, M.getFixed()).getValue() : "";
		return (f0 && iL==nL+2-2) ? "Event0F" : 
			(f0 && iL==nL+2-1) ? "Bmin" : 
				(pb) ? "NTF" : (fp) ? name : RuleEngine.EVENT_TYPES[type[iL]];  
	}
	
	private void addLabels() {
		
		setLayout(null);
		setBackground(new Color(230,163,4));
		this.font = new Font("SansSerif",Font.BOLD,10);
		this.action = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				action(e);
		}};
		this.map = new HashMap();
		
		int[] D1 = TimelineDisplayPanel.mapTickToPixel(0,1,view,scaling);
		int nl = getNlabels(); 
		// Row 0 holds the Views button, and row i shows label i-1; each row sits at tick i's pixel
		// offset and is as tall as tick 1's offset.
		for(int i=0; i<nl+1; i++) {
			JPanel P = new JPanel();
			int[] D = TimelineDisplayPanel.mapTickToPixel(0,i,view,scaling);
			if(i==0) {
				P.setBackground(new Color(230,163,4));
				P.add(button("View","Views",120,D1[1]));
			}
			else if(view[0]!=3 && view[1]==1) {
				String LABEL = getLabelString(0,i-1,nl).trim();
				P.add(field("Field"+(i-1),LABEL,LABEL,120,D1[1]));
			}
			else {
				String LABEL = getLabelString(0,i-1,nl).trim();
				int[] W = {90,30};
				P.setLayout(new GridBagLayout());
				GridBagConstraints G = new GridBagConstraints();
				// A 90-pixel label spans three grid columns, next to a 30-pixel Event field that
				// setEvents fills.
				P.add(field("Field"+(i-1),LABEL,"",W[0],D1[1]),grid(G,0,3,0));
				P.add(field("Event"+(i-1),"","",W[1],D1[1],Color.black,Color.green),grid(G,3,1,0));
			}
			P.setBounds(5,D[1],120,D1[1]);
			this.add(P);
	}	}
	
	private JDialog dialog = null;
	private void closeDialog() {
		if(dialog!=null) {
			dialog.setVisible(false);
			dialog = null;
	}	}
	
	private void action(ActionEvent e) {
		Object obj = e.getSource();
		if(obj instanceof JButton) {
			// Any button source opens the view dialog, and the previous one is closed first so at
			// most one stays open. Text field events also reach this method and are ignored.
			ViewPanel p = new ViewPanel(view,action);
			closeDialog();
			dialog = new JDialog(frameIt(((JButton) obj).getTopLevelAncestor()));
			dialog.getContentPane().add(p);
			dialog.pack();
			dialog.setLocationRelativeTo((JButton) obj);
			dialog.setVisible(true);
		}
		else if(obj instanceof String) {
			String cmd = (String) obj;
			if(cmd.startsWith("CloseView")) {
				closeDialog();
				global(cmd);
	}	}	}
	
	public void setEvents(String evt) {
		if(view[1]==1) return;
		int[] type = RuleEngine.getEventTypes(timeline, view);
		String[] str = evt.split(",");
		for(int i=0; i<getNlabels(); i++) {
			((JTextField) this.get("Event"+i)).setText("");	
		}
		// Entries from index 2 on are type:count pairs; the type code maps to a row, so 7: 3 sets
		// that row's Event field to 3.
		for(int i=2; i<str.length; i++) {
			String[] s = str[i].split(":");
			int k = TimelineDisplayPanel.mapTypeToIndex(type, Integer.parseInt(s[0]));
			((JTextField) this.get("Event"+k)).setText(s[1].trim());
	}	}

}
