/*
 * Builds and runs a Swing editor for one timeline. The top holds readbacks, commands and timeline
 * selection, a grid below it has one row of widgets per module, and an optional lower panel is
 * chosen by view[7]. setupPanel rebuilds every widget from the timeline, the shared view array and
 * the compute thread, giving each a name. action, clicked and the hover handlers read those names
 * back to decide what to do. Most changes are sent as command strings through global, and edits
 * that change the module list ask for a rebuild with "SetupPanel". In the entered view, update
 * copies the edited module values into the timeline before a view switch or rebuild replaces the
 * widgets.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.ComputeThread;
import gov.velvetro.controls.applications.tlg.server.ModuleDisplay;
import gov.velvetro.controls.applications.tlg.server.RuleEngine;
import gov.velvetro.controls.applications.tlg.server.TimelineDisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * Every header and module row spans 100 grid columns, and each column is lastWidth pixels wide.
 */
public class TimelineEditPanel extends GenericPanel {

	/**
	 * A module's type is stored 1-based, so type 1 is index 0 here; getTypes subtracts 1 and
	 * update adds 1 to the selected combo index.
	 */
	private String[] types = new String[]{ "Fixed", "Even", "Pack" };
	/**
	 * Indexed by view[0]-1, so view[0] must be 1 (entered values) or 2 (computed values).
	 */
	private String[] views = new String[]{ "entered values", "computed values" };
	/**
	 * Index 0 means no diagnostics, and index k stands for view[7] = VIEW_STANDARD + k - 1;
	 * setupTopPanel maps back the same way.
	 */
	private String[] diagnos = new String[]{ "",
				   "DIAGNOSTICS: Last Computed",
				   "DIAGNOSTICS: Current Playing",
				   "DIAGNOSTICS: Current Continuous",
				   "DIAGNOSTICS: Current Oneshot",
				   "DIAGNOSTICS: Next Continuous",
				   "DIAGNOSTICS: Next Oneshot" };

	/**
	 * Latest Duty and Ntf read/set texts, kept by update(double[]) so a rebuild seeds the new
	 * header fields with the last values rather than blanks.
	 */
	private String[] fields = new String[]{ "", "", "", "" };
	private ComputeThread compute = null;
	private JSplitPane pane = null;
	private JPanel top = null;
	private TimelineBottomPanel bottom = null;

	private TimelineDisplay timeline = null;
	/**
	 * The array is kept, not copied, so the writes to view[7] and view[8] here are seen by every
	 * other holder of it; view[7] of 0 means no lower panel.
	 */
	private int[] view = null;

	private TabControl control = null;
	
	public TimelineEditPanel(TimelineDisplay timeline, int[] view, ComputeThread compute, TabControl control, AbstractAction global) {

		this.timeline = timeline;
		this.view = view;
		this.compute = compute;
		this.control = control;

		this.global = global;
		
		// The whole widget tree is built here, so the timeline, view and compute thread must
		// already be usable.
		setupPanel();

	}
	
	private void setupPanel() {
		
		// Clears the old widgets so repeated rebuilds, from updateSize, a Close event or
		// "SetupPanel", do not stack panels.
		removeAll();
		
		font = new Font("SansSerif", Font.BOLD, 10);
		action = new AbstractAction() {
			public void actionPerformed(ActionEvent e) { action(e); } };
		// A fresh name map per rebuild, so lookups by name find only widgets of the current
		// layout.
		map = new HashMap<String, Component>();
		
		setupTopPanel();
		setupBottomPanel();

		pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		pane.add(new JScrollPane(top), "top");
		// Without a lower panel the split pane holds only the scrolled header and module grid.
		if (bottom != null) pane.add(bottom, "bottom");
		
		setLayout(new BorderLayout());
		add(pane, "Center");
		
		revalidate();
		repaint(); 

	}

	/**
	 * Pixels per grid column; updateSize sets it to the panel width divided by 100, so 1400 px
	 * gives this starting value of 14.
	 */
	private int lastWidth = 14;
	
	private void setupTopPanel() {

		top = new JPanel();

		final JPanel headerPanel = new JPanel();
		final JPanel modulePanel = new JPanel();

		int headerNum = 0;
		int moduleNum = 0;

		int width = lastWidth;

		// One constraints object is reused for every cell, each time with that cell's column, span
		// and row.
		final GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;

		top.setLayout(new BorderLayout());

		headerPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		headerPanel.setLayout(new GridBagLayout());
		headerPanel.setBackground(Color.black);

		modulePanel.setLayout(new GridBagLayout());
		modulePanel.setBackground(Color.black);

//		Commands
//		BOO [DutyRead] [DutySet] Hz [x] Plot

		headerPanel.add(button("Commands", "Commands", "", 8*width, 20, Color.black, Color.green),grid(c, 0, 8, headerNum));
		headerPanel.add(label("", 92*width, 20),                                                   grid(c, 8, 92, headerNum));
		headerNum++;
		// Spans in this row are 4+4+4+2+6+2+4+2+8+20+8+20+10+6, which reach 100 like every other
		// row.
		headerPanel.add(label("BOO", 4*width, 20, Color.cyan, Color.black),                        grid(c, 0, 4, headerNum));
		headerPanel.add(field("DutyRead", fields[0], "", 4*width, 20, Color.green, Color.black),   grid(c, 4, 4, headerNum));
		headerPanel.add(  field("DutySet", fields[1], "", 4*width, 20, Color.blue, Color.cyan),    grid(c, 8, 4, headerNum));
		headerPanel.add(label(" Hz", 2*width, 20, Color.green, Color.black),                         grid(c, 12, 2, headerNum));
		headerPanel.add(check("Plot", "Plot",  compute.isGraphOn ,6*width, 20, Color.black, Color.cyan), grid(c, 14, 6, headerNum));
		headerPanel.add(label("", 2*width, 20, Color.green, Color.black),                              grid(c, 20, 2, headerNum));
		headerPanel.add(button("Save", "Save", "", 4*width, 20, Color.black, Color.cyan),            grid(c, 22, 4, headerNum));
		headerPanel.add(label("", 2*width, 20, Color.green, Color.black),                               grid(c, 26, 2, headerNum));
		headerPanel.add(button("Activate", "Activate", "", 8*width, 20, Color.black, Color.cyan),    grid(c, 28, 8, headerNum));
		headerPanel.add(label("", 20*width, 20, Color.black, Color.yellow),                          grid(c, 36, 20, headerNum));
		headerPanel.add(button("Delete", "Delete", "", 8*width, 20, Color.black, Color.cyan),        grid(c, 56, 8, headerNum));
		headerPanel.add(label("", 20*width, 20, Color.black, Color.black),                           grid(c, 64, 20, headerNum));
		headerPanel.add(button("Length", "Cycle Length", "", 10*width, 20, Color.black, Color.cyan),grid(c, 84, 10, headerNum));
		// update later parses this text with Double.parseDouble, so a non-numeric cycle length
		// makes update throw in the entered view.
		headerPanel.add(field("Length", 
				RuleEngine.display15hz(RuleEngine.getTimelineLength(timeline, view), 3), "",
				6*width, 20, Color.blue, Color.cyan),                                                grid(c, 94, 6, headerNum));

		headerNum++;
		headerPanel.add(label("NTF", 4*width, 20, Color.red, Color.black),                         grid(c, 0, 4, headerNum));
		headerPanel.add(field("NtfRead", fields[2], "", 4*width, 20, Color.green, Color.black),    grid(c, 4, 4, headerNum));
		headerPanel.add(  field("NtfSet", fields[3], "", 4*width, 20, Color.blue, Color.cyan),     grid(c, 8, 4, headerNum));
		headerPanel.add(label(" %", 2*width, 20, Color.green, Color.black),                          grid(c, 12, 2, headerNum));
		headerPanel.add(label(" ", 86*width, 20, Color.black, Color.black),                          grid(c, 14, 86, headerNum));

		headerNum++;
		headerPanel.add(label("TIMELINE NAME", 12*width, 20, Color.cyan, Color.black),          grid(c, 0, 12, headerNum));
		// The choices come from compute.getNames(0), and action turns a selection back into an id
		// with mapNameToId(0, ...).
		headerPanel.add(box("TimelineNAME",
				ComputeThread.getName(timeline, view), compute.getNames(0), "",
				52*width, 20, Color.blue, Color.cyan),                                           grid(c, 12, 52, headerNum));
		headerPanel.add(label(" ", 20*width, 20, Color.green, Color.black),                          grid(c, 64, 20, headerNum));
		headerPanel.add(label("ID", 2*width, 20, Color.cyan, Color.black),                          grid(c, 84, 2, headerNum));
		headerPanel.add(button("TimelineID-", "-", "", 2*width, 20, Color.black, Color.green),   grid(c, 86, 2, headerNum));
		// Pressing Enter here reloads by the typed id; text that is not an integer makes
		// Integer.parseInt throw in action.
		headerPanel.add(field("TimelineID", ComputeThread.getId(timeline, view)+"", "", 4*width, 20, Color.blue, Color.cyan),    grid(c, 88, 4, headerNum));
		headerPanel.add(button("TimelineID+", "+", "", 2*width, 20, Color.black, Color.green),   grid(c, 92, 2, headerNum));
		headerPanel.add(label(" ", 6*width, 20, Color.green, Color.black),                          grid(c, 94, 6, headerNum));

		headerNum++;
		
//		Modules view      #  Name [3x20=54] Repeat [ 6] Start [ 6] # [4] Type [8] End [ 6] Total [ 6]

		final int diag = (view[7] >= TimelineBottomPanel.VIEW_STANDARD && view[7] < TimelineBottomPanel.VIEW_DIAGNOSTICS) ?
				(view[7] - TimelineBottomPanel.VIEW_STANDARD + 1) : 0;

		modulePanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		modulePanel.add(label("", 9*width, 20, Color.cyan, Color.black),                          grid(c, 0, 9, moduleNum));
		modulePanel.add(label("", 54*width, 20, Color.cyan, Color.black),                        grid(c, 9, 54, moduleNum));
		modulePanel.add(label("", 1*width, 20, Color.cyan, Color.black),                          grid(c, 63, 1, moduleNum));
		modulePanel.add(box("TimelineVIEW",                                                     views[view[0]-1], views, "", 
				16*width, 20, Color.blue, Color.cyan),                                   grid(c, 64, 16, moduleNum));
		// diag is nonzero only while view[7] lies in [VIEW_STANDARD, VIEW_DIAGNOSTICS); for
		// example view[7] = VIEW_STANDARD + 2 gives diag 3, "DIAGNOSTICS: Current Continuous", and
		// any other value shows the empty first entry.
		modulePanel.add(box("TimelineDIAG",                                                    diagnos[diag], diagnos, "", 
				20*width, 20, Color.white, Color.cyan), 								  grid(c, 80, 20, moduleNum));

		moduleNum++;
		// The heading cells mirror the module row layout: spans 1,1,1,2,1,2,1 for the controls, 54
		// for the name, then Repeat 6, Start 6, # 4, Type 8, End 6 and Total 6.
		modulePanel.add(label(" ", 1*width, 20, Color.black, Color.black),                          grid(c, 0, 1, moduleNum));
		modulePanel.add(label(" ", 1*width, 20, Color.black, Color.black),                          grid(c, 1, 1, moduleNum));
		modulePanel.add(label(" ", 1*width, 20, Color.black, Color.black),                          grid(c, 2, 1, moduleNum));
		modulePanel.add(label(" ", 2*width, 20, Color.black, Color.black),                           grid(c, 3, 2, moduleNum));
		modulePanel.add(label(" ", 1*width, 20, Color.black, Color.black),                          grid(c, 5, 1, moduleNum));
		modulePanel.add(label("#", 2*width, 20, Color.cyan, Color.black),                           grid(c, 6, 2, moduleNum));
		modulePanel.add(label(" ", 1*width, 20, Color.black, Color.black),                          grid(c, 8, 1, moduleNum));
		modulePanel.add(label("Modules", 54*width, 20, Color.cyan, Color.black),                 grid(c, 9, 54, moduleNum));
		modulePanel.add(label(" ", 1*width, 20, Color.black, Color.black),                          grid(c, 63, 1, moduleNum));
		modulePanel.add(label("Repeat", 6*width, 20, Color.cyan, Color.black),                   grid(c, 64, 6, moduleNum));
		modulePanel.add(label("Start", 6*width, 20, Color.cyan, Color.black),                    grid(c, 70, 6, moduleNum));
		modulePanel.add(label("#", 4*width, 20, Color.cyan, Color.black),                           grid(c, 76, 4, moduleNum));
		modulePanel.add(label("Type", 8*width, 20, Color.cyan, Color.black),                     grid(c, 80, 8, moduleNum));
		modulePanel.add(label("End", 6*width, 20, Color.cyan, Color.black),                      grid(c, 88, 6, moduleNum));
		modulePanel.add(label("Total", 6*width, 20, Color.cyan, Color.black),                    grid(c, 94, 6, moduleNum));

		moduleNum++;

		final List<ModuleDisplay> modules = RuleEngine.getModules(timeline, view);
		// in the entered view the module name is chosen from a list of all names
		final boolean editable = view[0] == 1;
		for (int module = 0; module < modules.size(); module++) {
			// mark must hold at least one entry for each of the 15 entries in back, giving the
			// cell text, the fourth widget argument and two colour names for compute.color.
			final String[] mark = RuleEngine.tunable(timeline, module, view);
			// each entry: widget kind @r@ name @r@ grid width
			final String[] back = new String[]{
				"1@r@Up@r@1",
				"1@r@Down@r@1",
				"1@r@Select@r@1",
				"0@r@Couple@r@2",
				"1@r@Trailer@r@1",
				"8@r@Index@r@2",
				"1@r@Remove@r@1",
				(editable ? "-1" : "0")+"@r@Name@r@54",
				"1@r@Insert@r@1",
				"0@r@Repeat@r@6",
				"0@r@Start@r@6",
				"0@r@Num@r@4",
				"-2@r@Type@r@8",
				"0@r@End@r@6",
				"0@r@Total@r@6"
				};
			// Only the last module row takes extra vertical space, which keeps the rows packed at
			// the top.
			c.weighty = module == modules.size()-1 ? 1 : 0;
			int column = 0;
			for (int i = 0 ; i < back.length; i++) {
				// The joined parts are kind, name, span, text, fourth argument and two colour
				// names; for example "0@r@Start@r@6" gives a 6-column text field named "Start".
				final String[] field = (back[i]+"@r@"+mark[i]).split("@r@");
				final Color [] color = new Color[]{ compute.color(field[5]), compute.color(field[6]) };
				// Kinds 0 and 8 give text fields, with hover previews on 8. Kind 2 gives a check
				// box, 1 a button and 9 a label. Any other kind gives a combo box of all names for
				// -1 and of getTypes otherwise.
				switch (Integer.parseInt(field[0])) {
				case 0 :
					// The name carries the row index after a colon, such as "Start:3", which
					// action, clicked, entered and update split off to find the module.
					modulePanel.add(field(field[1]+":"+module, field[3], field[4], Integer.parseInt(field[2])*width, 20, color[0], color[1]), grid(c, column, Integer.parseInt(field[2]), moduleNum));
					break;
				case 8 :
	                JTextField area = field(field[1]+":"+module, field[3], field[4], Integer.parseInt(field[2])*width, 20, color[0], color[1]);
	                area.addMouseListener(new MouseAdapter() {
						public void mouseEntered(MouseEvent e) { entered(e); }
						public void mouseExited(MouseEvent e) { exited(e); }
	                });
					modulePanel.add(area, grid(c, column, Integer.parseInt(field[2]), moduleNum));
					break;
				case 2 :
					modulePanel.add(check(field[1]+":"+module, "", Boolean.parseBoolean(field[3]), Integer.parseInt(field[2])*width, 20, color[0], color[1]), grid(c, column, Integer.parseInt(field[2]), moduleNum));
					break;
				case 1 :
					modulePanel.add(button(field[1]+":"+module, field[3], field[4], Integer.parseInt(field[2])*width, 20, color[0], color[1]), grid(c, column, Integer.parseInt(field[2]), moduleNum));
					// Select clicks go to clicked, which needs to know the mouse button; action
					// ignores Select.
					if (field[1].startsWith("Select")) ((JButton)get(field[1]+":"+module)).addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) { clicked(e); } });
					break;
				case 9 :
					modulePanel.add(label(field[3], Integer.parseInt(field[2])*width, 20, color[0], color[1]), grid(c, column, width, moduleNum));
					break;
				default                   :
					modulePanel.add(box(field[1]+":"+module,
							field[3], 
							Integer.parseInt(field[0]) == -1 ? getAll() : getTypes(module), 
							field[4], Integer.parseInt(field[2])*width, 20, color[0], color[1]),grid(c, column, Integer.parseInt(field[2]), moduleNum));
				}
				// The 15 spans add up to 100, matching the heading row: the Name cell starts at
				// column 9 and Total at 94.
				column += Integer.parseInt(field[2]);
			}
			moduleNum++;
		}

		top.add(headerPanel, "North");
		top.add(modulePanel, "Center");
		
	}

	private String[] getAll() { 
		// Gives the names from compute.getNames(1), which fill the Name combo in the entered view.
		return (new String[][]{ compute.getNames(0), compute.getNames(1) })[1];
	}
	
	private String[] getTypes(int module) {
		// In the entered view the Type combo offers the three fixed types; otherwise it lists the
		// computed module's type followed by its locations.
		String[] list = view[0] == 1 ? types : null;
		if (list == null) {
			final double [] tunables = RuleEngine.getModuleTunables(timeline.getComputedModule().get(module).getTunable());
			final double [] locations = RuleEngine.getModuleLocations(timeline.getComputedModule().get(module).getTunable());
			list = new String[locations.length+1];
			// tunables[4] is the 1-based type, so 2 selects "Even"; with three locations the list
			// gets four entries.
			list[0] = types[(int)(tunables[4]-1)];
			for (int i = 1; i < list.length; i++)
				list[i] = RuleEngine.format(locations[i-1], 2);
		}
		return list;
	}
	
	private void setupBottomPanel() {
		// The lower panel gets this panel's action, so its events come back to action.
		bottom = view[7] == 0 ? null : new TimelineBottomPanel(timeline, view, compute, action);
	}
	
	public void updateSize(int width, int height) {
		// Integer division drops the remainder, so a width of 1450 also gives 14; the whole panel
		// is then rebuilt at that column width.
		lastWidth = width/(100);
		setupPanel();
	}

	private void action(ActionEvent e) {
		
		final Object source = e.getSource();
		
		// A text field fires on Enter. Any field other than TimelineID only switches a computed
		// view back to the entered view and applies nothing.
		if (source instanceof JTextField) {
			
			JTextField field = (JTextField)source;
			if (field.getName().equals("TimelineID") )
				global("ReloadTimeline:"+Integer.parseInt(field.getText().trim()));
			else
				if (view[0] == 2)
					global("ViewTimeline:1"); 

		} else if (source instanceof JButton) {
			
			// Button names carry the module index after a colon for per-row buttons; in the
			// computed view any unmatched button switches back to the entered view.
			final String field = ((JButton)source).getName();
			
			if (field.equals("TimelineID-"))
				global("ReloadTimeline:"+(ComputeThread.getId(timeline, view)-1));
			else
				if (field.equals("TimelineID+"))
					global("ReloadTimeline:"+(ComputeThread.getId(timeline, view)+1));
				else
					if (field.startsWith("Save"))
						global("SaveTimeline");
					else if (field.startsWith("Delete"))
						global("DeleteTimeline");
					else if (field.startsWith("Activate"))
						global("ActivateTimeline");
					else if (field.startsWith("Select"))
						;
					else
						if (view[0] == 2)
							global("ViewTimeline:1"); 
						else
							if (field.startsWith("Up")) {
								// Up, Down, Remove and Insert apply only in the entered view, and
								// the panel is rebuilt only when RuleEngine reports the change was
								// made.
								if (view[0] == 1 && RuleEngine.shiftModule(timeline, Integer.parseInt(field.split(":")[1]), -1)) global("SetupPanel");
							} else
								if (field.startsWith("Down")) {
									if (view[0] == 1 && RuleEngine.shiftModule(timeline, Integer.parseInt(field.split(":")[1]), 1)) global("SetupPanel");
								} else
									if (field.startsWith("Remove")) {
										if (view[0] == 1 && RuleEngine.removeModule(timeline, Integer.parseInt(field.split(":")[1]))) global("SetupPanel");
									} else
										if (field.startsWith("Insert")) {
											if (view[0] == 1 && RuleEngine.insertModule(timeline, Integer.parseInt(field.split(":")[1]))) global("SetupPanel");
										}
			
			
		} else if (source instanceof JComboBox) {
			
			String field = ((JComboBox)source).getName();
			if (field.equals("TimelineVIEW")) {
				// update stores the entered values before the view switch rebuilds the widgets;
				// combo index 0 becomes view 1.
				final int item = ((JComboBox)get(field)).getSelectedIndex();
				update();
				global("ViewTimeline:"+(item+1));
			} else if (field.startsWith("TimelineNAME")) {
				// The selected name is mapped to an id with the same list index 0 used to fill the
				// combo.
				global("ReloadTimeline:"+compute.mapNameToId(0,(String)((JComboBox)source).getSelectedItem()));
			} else if (field.startsWith("Name")) {
				update();
				// The edits are saved first so they survive the rebuild that follows a successful
				// replacement.
				if (compute.replaceModule(timeline, Integer.parseInt(field.split(":")[1]), (String)((JComboBox)source).getSelectedItem())) global("SetupPanel");
			} else if (field.startsWith("TimelineDIAG")) {
				final int item = ((JComboBox)source).getSelectedIndex();
				update();
				// Reverses the diag mapping in setupTopPanel. Item 0 gives 0, which removes the
				// lower panel, and item 2 gives VIEW_STANDARD + 1.
				view[7] = (item == 0 ? 0 : (TimelineBottomPanel.VIEW_STANDARD + item - 1));
				global("PlotTimeline:0");
			} else if (field.startsWith("Type")) {
				update();
				// A new type changes the module's cells, so the grid is rebuilt after saving.
				global("SetupPanel");
			}

		} else if (source instanceof JCheckBox) {

			String field = ((JCheckBox)source).getName();
			if (field.equals("Plot")) {
				final int check = ((JCheckBox)get(field)).isSelected() ? 1 : 0;
				update();
				// Turning the plot on clears view[7], which closes any diagnostics panel; turning
				// it off leaves view[7] as it was.
				view[7] = check == 1 ? 0 : view[7];
				global("PlotTimeline:"+check);
			}

		} else if (source instanceof String) {
			
			String field = ((String)source);
			// String sources come from components given this action, such as the lower panel and
			// module tabs; "TabClose:" has 9 characters, so the rest is the tab key.
			if (field.startsWith("Close")) { view[7] = 0; setupPanel(); } else if (field.startsWith("TabClose:")) control.removeTab(field.substring(9).trim());
		}

	}

	private void clicked(MouseEvent me) {
		final Object source = me.getSource();
		if (source instanceof JButton) {
			final String field = ((JButton)source).getName();
			if (field.startsWith("Select")) {
				final List<ModuleDisplay> modules = RuleEngine.getModules(timeline, view);
				final int module = Integer.parseInt(field.split(":")[1].trim());
				// The device number is read from the module's fixed rules; it becomes both the
				// plot target and part of the tab key.
				final int device = RuleEngine.toInt(RuleEngine.getRule(129, modules.get(module).getFixed()));
				// A left click plots this module's device in the lower panel; any other button
				// opens a tab keyed "Module:device:module".
				if (me.getButton() == MouseEvent.BUTTON1) {
					view[7] = device;
					view[8] = module;
					global("PlotTimeline:"+0);
				} else {
					control.setSrcKey("Timeline");
					control.setDstKey("Module");
					control.addTab("Module:"+device+":"+module, new Object[]{ timeline, modules.get(module) }, action);
				}
			}
		}
	}

	/**
	 * Only the latest preview popup is kept, and exited hides that one.
	 */
	private Popup popup = null;

	private void entered(MouseEvent e) {
		final Object source = e.getSource();
		if (source instanceof JTextField) {
			final String field = ((JTextField)source).getName();
			if (field.startsWith("Index")) {
				int module = Integer.parseInt(field.split(":")[1].trim());
				ModuleDisplay disp = RuleEngine.getModules(timeline, view).get(module);
				// The popup opens 20 pixels below the pointer's screen position, next to the
				// hovered Index cell.
				popup = PopupFactory.getSharedInstance().getPopup((Component)source,
						new ModulePreviewPanel(disp),
						e.getXOnScreen(), e.getYOnScreen()+20);
				popup.show();
			}
		}
	}

	private void exited(MouseEvent e) {
		final Object source = e.getSource();
		if (source instanceof JTextField) {
			final String field = ((JTextField)source).getName();
			if (field.startsWith("Index") && popup != null) {
				popup.hide();
			}
		}
	}

	private void update() {
		
		// Only entered values are written back; in the computed view nothing is stored.
		if (view[0] != 1) return;
		
		final List<ModuleDisplay> modules = RuleEngine.getModules(timeline, view);
		final int count = modules.size();

		// Throws NumberFormatException if the Length text is not a number, and then no module
		// values are stored.
		RuleEngine.setTimelineLength(timeline, Double.parseDouble(((JTextField)get("Length")).getText().trim()));

		for (int tunable = 0; tunable < count; tunable++) {
			// Slot 0 stays empty, and the order Start, Repeat, Num, Type, End, Couple differs from
			// the on-screen order; Type is the combo index plus 1. A widget must exist for every
			// module, so this runs before any rebuild.
			final String[] get = new String[]{
					"",
					""+((JTextField)get("Start:"+tunable)).getText(),
					""+((JTextField)get("Repeat:"+tunable)).getText(),
					""+((JTextField)get("Num:"+tunable)).getText(),
					""+(((JComboBox)get("Type:"+tunable)).getSelectedIndex()+1),
					""+((JTextField)get("End:"+tunable)).getText(),
					""+((JTextField)get("Couple:"+tunable)).getText()
			};
			RuleEngine.setModuleTunables(modules.get(tunable).getTunable(), get);
		}

	}

	/**
	 * refresh needs at least five values; indexes 1 to 4 become Duty read and set with one decimal
	 * and Ntf read and set with none.
	 */
	public void update(double[] refresh) {

		final String[] field = new String[]{ "DutyRead", "DutySet", "NtfRead", "NtfSet" };
		final String[] value = new String[]{
				RuleEngine.format(refresh[1], 1),
				RuleEngine.format(refresh[2], 1),
				RuleEngine.format(refresh[3], 0),
				RuleEngine.format(refresh[4], 0) };

		for (int i = 0; i < field.length; i++) {
			final String old_text = ((JTextField)map.get(field[i])).getText().trim();
			// Only changed text is written back, and the new value is also kept in fields for the
			// next rebuild.
			if (!value[i].equals(old_text)) {
				((JTextField)map.get(field[i])).setText(value[i]);
				fields[i] = value[i];
			}
		}
		
	}

}
