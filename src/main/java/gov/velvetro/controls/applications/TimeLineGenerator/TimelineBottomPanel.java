package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Builds the panel shown below the timeline: a top bar with a Close button and a bottom area
 * inside a scroll pane. The contents of the bottom area depend on `view[7]`. Values below 256 look
 * up the module at `view[8]` and query the rule engine without adding components. Values from 256
 * to 260 build a diagnostics table from `compute.getDiagnostics`. Values of 261 and above leave
 * the area empty. Pressing Close forwards the button name through the inherited `global` action.
 */
public class TimelineBottomPanel extends GenericPanel {

	/**
	 * Thresholds for `view[7]`; values 256 to 260 select diagnostics offsets 0 to 4.
	 */
	public static int VIEW_STANDARD		= 256;
	public static int VIEW_DIAGNOSTICS	= 261;

	private TimelineDisplay 		timeline;
	private int [] 					view;
	
	private ComputeThread			compute;
	
	private JPanel 					top;
	private JPanel 					bottom;
	
	public TimelineBottomPanel(TimelineDisplay timeline,
							   int [] view,
							   ComputeThread compute,
							   AbstractAction global) {
		
		this.timeline 	= timeline;
		this.view 		= view;
		
		this.compute	= compute;
		
		this.global 	= global;

		setupPanel();
	}

	/**
	 * Clears and rebuilds the whole panel, creating fresh font, action and map fields each time.
	 */
	private void setupPanel() {
		removeAll();

		font = new Font("SansSerif", Font.BOLD, 10);
		
		action = new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				action(event);
			}
		};
		map = new HashMap<>();

		setupTopPanel();
		setupBottomPanel();

		setLayout(new BorderLayout());
		add(top, 	  BorderLayout.NORTH);
		add(new JScrollPane(bottom), BorderLayout.CENTER);

		revalidate();
		repaint();
	}

	private void setupTopPanel() {
		
		top = new JPanel();
		top.setLayout(new GridBagLayout()); 
		top.setBackground(Color.black);
		
		GridBagConstraints 	constraints = new GridBagConstraints();
		
		// Width multiplier: the Close button is 100 wide and the filler label 900.
		int color = 10;

		top.add(button("Close","Close","",10*color,20),grid(constraints, 0, 10, 0));
		top.add(label("",90*color,20),grid(constraints,10,90,0));
	}

	private void setupBottomPanel() {
		
		bottom = new JPanel();
		bottom.setLayout(new GridBagLayout());
		bottom.setBackground(Color.black);

		GridBagConstraints 	constraints = new GridBagConstraints();
		
		int color = 10;
		
		int index;

		try {

			if (view[7] < VIEW_STANDARD) {

				index = view[8];

				// The module is chosen by the index in `view[8]`. The two rule engine results are
				// not kept, so this branch adds nothing to the bottom panel.
				ModuleDisplay	display 		= (ModuleDisplay) RuleEngine.getModules(timeline, view).get(index);

				RuleEngine.getModuleTimes(display.getElement());
				RuleEngine.getModuleElements(display.getElement());
				
			} 
			else if (view[7] < VIEW_DIAGNOSTICS) {

				/* diagnostics view: summary line followed by one row per entry */
				
	    		String [][] compare_table =
	    			compute.getDiagnostics(				
						compute.getSource(),
						view[7] - VIEW_STANDARD);

		    	// Row 0, cell 0 equal to "1" marks a fault and turns the summary red; any other
		    	// value shows green.
		    	boolean fault = compare_table[0][0].equals(
		    		"1");
		    	
				String summary = fault ?
					"SOME MODULES TIME SHIFTED" :
					"ALL SPECIFICATIONS MET";

				bottom.add(label("Placement Diagnostics Summary",
					30*color,20, Color.WHITE, Color.BLACK),
					grid(constraints,0,30,0));
				
				bottom.add(field("Summary",summary,"",70*color,20,
					fault ? Color.RED : Color.GREEN, Color.BLACK),
					grid(constraints,30,70,0));
 				
				// Header row 1; its x positions 0, 10, 20, 30 and 70 line up with the data columns
				// below.
				bottom.add(label("Module",10*color,20,
						Color.CYAN, Color.BLACK),grid(constraints,0,10,1));
				bottom.add(label("Desired Location",10*color,20,
						Color.CYAN, Color.BLACK),grid(constraints,10,10,1));
				bottom.add(label("Computed Location",10*color,20,
						Color.CYAN, Color.BLACK),grid(constraints,20,10,1));
				bottom.add(label("Placement",40*color,10,
						Color.CYAN, Color.BLACK),grid(constraints,30,40,1));
				bottom.add(label("Diagnostics",30*color,10,
						Color.CYAN, Color.BLACK),grid(constraints,70,30,1));

				// Data starts at table row 1 and is placed at grid row `row + 2`, so table row 1
				// lands on grid row 3.
				for (int row = 1 ; row < compare_table.length ; row++) {

					/* each cell holds "value@color"; column 1 is not shown */
					 
				 	int [] length = new int [] {10,10,10,10,40,30};

				 	// `col1` accumulates the x position of the shown columns only: column 0 at 0,
				 	// then columns 2, 3, 4 and 5 at 10, 20, 30 and 70.
				 	for (int col0 = 0, col1 = 0 ; col0 < 6 ; col0++) {

				 		if (col0 != 1) {
				 			// A cell without "@" throws here, and the catch below stops adding the
				 			// remaining cells.
				 			String [] split_value = compare_table[row][col0].
				 				split(
				 					"@");
				 			// Each field is named "column:row", for example "4:2".
				 			bottom.add(field(
				 				col0 + ":" + row,
				 				split_value[0],
				 				"",
				 				length[col0]*color,
				 				20,
				 				GenericPanel.color(
				 					split_value[1]),
				 				Color.BLACK),
				 				grid(constraints, col1, length[col0], row+2));						 			
				 			col1 += length[col0];
				 		}
				 	}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Only buttons whose name starts with "Close" are forwarded, by name, through the shared
	 * action.
	 */
	private void action(ActionEvent event) {
		Object      object = event.getSource();

		if (object instanceof JButton) {
			String name = ((JButton)object).getName();
			if (name.startsWith("Close")) {
				global(name);
			}
		}
	}
}
