/*
 * Builds and drives a Swing editor for one timeline's modules. The editor has a header with
 * commands, meter readouts, a cycle length, and name/ID pickers, then a grid with one row per
 * module, and optionally a bottom panel. Each widget event passes through one AbstractAction into
 * action(), which mostly forwards string commands through global(...). The shared view array
 * carries state between this panel and the others built from it: view[0] chooses entered (1) or
 * computed (2) values, view[7] holds the plot/diagnostic mode, and view[8] holds the selected
 * module row. Edited cells are copied back into module tunables by update() before any command
 * that reloads or rebuilds the panel.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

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
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class TimelineEditPanel extends GenericPanel {
  /**
   * Labels for the module type combo; a stored type value is 1-based, so 1, 2 and 3 pick Fixed,
   * Even and Pack here.
   */
  private String[]     types  = new String[] {"Fixed", "Even", "Pack"};
  /**
   * Indexed by view[0]-1, so view[0] must be 1 or 2 when the panel is built.
   */
  private String[]     views  = new String[] {"entered values", "computed values"};
  /**
   * Index 0 is the blank "no diagnostics" choice; index k (k >= 1) stands for view[7] =
   * VIEW_STANDARD + k - 1, and action() performs the reverse mapping.
   */
  private String[]     diagnos = new String[] {"", "DIAGNOSTICS: Last Computed", "DIAGNOSTICS: Current Playing", "DIAGNOSTICS: Current Continuous", "DIAGNOSTICS: Current Oneshot", "DIAGNOSTICS: Next Continuous", "DIAGNOSTICS: Next Oneshot"};
  /**
   * Last meter texts for DutyRead, DutySet, NtfRead and NtfSet, kept so that a rebuild by
   * setupPanel() shows the latest readings instead of blanks.
   */
  private String[]     fields = new String[] {"", "", "", ""};
  
  /**
   * At most one popup dialog is open at a time; any existing dialog is hidden and disposed before
   * a new one is created.
   */
  private JDialog       panelPopup = null;
  
  private ComputeThread compute  = null;
  /**
   * Shared, mutable view state; this panel writes view[7] and view[8] in place, and the bottom
   * panel receives the same array.
   */
  private int[]         view     = null;
  private JSplitPane    pane     = null;
  private JPanel        top      = null;
  
  private TimelineBottomPanel bottom = null;
  private TimelineDisplay     timeline = null;
  private TabControl          control  = null;
  
  /**
   * Stores the collaborators, then builds the whole widget tree at once, so display and view must
   * already be populated.
   */
  public TimelineEditPanel(TimelineDisplay display, int[] view, ComputeThread compute, TabControl control, AbstractAction global) {
    this.timeline = display;
    this.view    = view;
    this.compute = compute;
    this.control = control;
    this.global  = global;
    setupPanel();
  }
  
  /**
   * Discards all children and rebuilds from scratch; it is called on construction, on resize and
   * on a "Close" command.
   */
  private void setupPanel() {
    this.removeAll();
    
    // The font, action and lookup map are inherited fields; they are recreated on each rebuild,
    // and the bottom panel and popups receive this action.
    font   = new Font("SansSerif", Font.BOLD, 10);
    action = new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        action(event);
      }
    };
    // A fresh map is created before widgets are rebuilt, so later name lookups read from the
    // current build only.
    map    = new HashMap();
    
    setupTopPanel();
    setupBottomPanel();
    pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    // The "top" and "bottom" strings equal JSplitPane.TOP and JSplitPane.BOTTOM; the bottom half
    // is omitted when setupBottomPanel() left it null.
    pane.add(new JScrollPane(top), "top");
    if (bottom != null) pane.add(bottom, "bottom");
    this.setLayout(new BorderLayout());
    this.add(pane, BorderLayout.CENTER);
    this.revalidate();
    this.repaint();
  }
  /**
   * Pixel width of one grid column; rows span 100 columns, so updateSize sets this to panel width
   * / 100 (1400 px gives 14).
   */
  private int lastWidth = 14;
  private void setupTopPanel() {
    top = new JPanel();
    JPanel panel = new JPanel();
    JPanel panel1 = new JPanel();
    GridBagConstraints grid = new GridBagConstraints();
    
    // count is the starting column of the next cell in a module row, advanced by each cell's span.
    int row = 0, width = lastWidth, count = 0;
    grid.anchor = GridBagConstraints.FIRST_LINE_START;
    
    top.setLayout(new BorderLayout());
    
    panel.setBorder(BorderFactory.createLineBorder(Color.gray));
    panel.setLayout(new GridBagLayout());
    panel.setBackground(Color.black);
    
    panel1.setLayout(new GridBagLayout());
    panel1.setBackground(Color.black);
    
    // The header row, like every other row, adds up to 100 columns; here 8 + 92.
    panel.add(button ("Commands",     "Commands",       "", width*8,  20, Color.black, Color.green  ), grid(grid,  0, 8, row)); 
    panel.add(label  ("",             width*92,             20), grid(grid,  8,92, row));
      
    row++;
    panel.add(label ("BOO",          width*4, 20, Color.cyan,  Color.black ), grid(grid,  0, 4,row));
    // The read and set fields show the cached meter texts, which update(double[]) refreshes later.
    panel.add(field ("DutyRead",     fields[0], "",       width*4, 20, Color.green,  Color.black ), grid(grid,  4, 4,row));
    panel.add(field ("DutySet",      fields[1], "",       width*4, 20, Color.blue,   Color.cyan  ), grid(grid,  8, 4,row));
    panel.add(label (" Hz",          width*2, 20, Color.green,  Color.black ), grid(grid, 12, 2,row));
    panel.add(check ("Plot",     "Plot",   compute.isGraphOn, width*6, 20, Color.black, Color.cyan  ), grid(grid, 14,6,row));
    panel.add(label ("",             width*2, 20, Color.green,  Color.black ), grid(grid, 20, 2,row));
    panel.add(button("Save",         "Save",           "", width*4, 20, Color.black, Color.cyan  ), grid(grid, 22,4,row));
    panel.add(label ("",             width*2, 20, Color.green,  Color.black ), grid(grid, 26, 2,row));
    panel.add(button("Activate",     "Activate",       "", width*8, 20, Color.black, Color.cyan  ), grid(grid, 28,8,row));
    panel.add(label ("",             width*20, 20, Color.black,Color.yellow), grid(grid, 36,20,row));
    panel.add(button("Delete",       "Delete",         "", width*8, 20, Color.black, Color.cyan  ), grid(grid, 56,8,row));
    panel.add(label ("",            width*20, 20, Color.black,Color.black ), grid(grid, 64,20,row));
    panel.add(button("Length",       "Cycle Length",   "",width *10, 20, Color.black, Color.cyan  ), grid(grid, 84, 10,row));
    // update() parses this field with Double.parseDouble, so non-numeric text makes that call
    // throw.
    panel.add(field ("Length",       RuleEngine.display15hz(RuleEngine.getTimelineLength(timeline,view), 3), "",width*6, 20, Color.blue,  Color.cyan), grid(grid, 94,6,row));
    
    row++;
    panel.add(label ("NTF",          width*4, 20,  Color.red,  Color.black ), grid(grid,  0, 4,row));
    panel.add(field ("NtfRead",      fields[2], "",       width*4, 20,  Color.green, Color.black ), grid(grid,  4, 4,row));
    panel.add(field ("NtfSet",       fields[3], "",       width*4, 20,  Color.blue,  Color.cyan  ), grid(grid,  8, 4,row));
    panel.add(label (" %",           width*2, 20,  Color.green, Color.black ), grid(grid, 12, 2,row));
    panel.add(label (" ",            width*86, 20, Color.black, Color.black ), grid(grid, 14,86,row));
    
    row++;
    panel.add(label ("TIMELINE NAME", width*12, 20, Color.cyan,  Color.black ), grid(grid,  0, 12, row));
    // Lists compute.getNames(0); choosing an entry maps the name back to an ID in action() and
    // reloads that timeline.
    panel.add(box   ("TimelineNAME",  ComputeThread.getName(timeline,view), compute.getNames(0), "", width*52,20,Color.blue, Color.cyan), grid(grid, 12, 52,row));
    panel.add(label (" ",             width*20, 20, Color.green, Color.black), grid(grid, 64, 20,row)); 
    panel.add(label ("ID",            width*2, 20,  Color.cyan,  Color.black),  grid(grid, 84,  2, row));
    panel.add(button("TimelineID-",   "-", "", width*2, 20, Color.black, Color.green  ), grid(grid, 86,2, row));
    // Pressing Enter here reloads the typed ID; text that is not an integer makes Integer.parseInt
    // throw in action().
    panel.add(field ("TimelineID", ""+ComputeThread.getId(timeline,view), "", width*4, 20, Color.blue, Color.cyan), grid(grid, 88, 4, row));
    panel.add(button("TimelineID+",   "+", "", width*2, 20, Color.black, Color.green  ), grid(grid, 92,2, row));
    panel.add(label (" ",             width*6, 20, Color.green,  Color.black),            grid(grid, 94, 6,row));
    
    row = 0;
    // Only view[7] values in [VIEW_STANDARD, VIEW_DIAGNOSTICS) preselect a diagnostics entry; 0,
    // or a module id set by a Select click, shows the blank entry.
    String diag = (view[7] >= TimelineBottomPanel.VIEW_STANDARD && view[7] < TimelineBottomPanel.VIEW_DIAGNOSTICS) ?
                  diagnos[view[7] - TimelineBottomPanel.VIEW_STANDARD + 1] : diagnos[0];
    panel1.setBorder(BorderFactory.createLineBorder(Color.gray));
    panel1.add(label ("",          width* 9, 20, Color.cyan,  Color.black), grid(grid,  0,  9, row));
    panel1.add(label ("",          width*54, 20, Color.cyan,  Color.black), grid(grid,  9, 54, row));
    panel1.add(label ("",          width* 1, 20, Color.cyan,  Color.black), grid(grid, 63,  1, row));
    panel1.add(box   ("TimelineVIEW", views[view[0]-1],views,  "", width*16, 20, Color.blue, Color.cyan), grid(grid, 64, 16, row));
    panel1.add(box   ("TimelineDIAG", diag,diagnos,  "", width*20, 20, Color.white, Color.cyan), grid(grid, 80, 20, row));
    
    row++;
    // Column headers line up with the module cells' spans: Up 0, Down 1, Select 2, Couple 3-4,
    // Trailer 5, Index 6-7, Remove 8, Name 9-62, Insert 63, Repeat 64, Start 70, Num 76, Type 80,
    // End 88, Total 94.
    panel1.add(label (" ",         width,  20, Color.black,  Color.black), grid(grid,  0,  1, row));
    panel1.add(label (" ",         width,  20, Color.black,  Color.black), grid(grid,  1,  1, row));
    panel1.add(label (" ",         width,  20, Color.black,  Color.black), grid(grid,  2,  1, row));
    panel1.add(label (" ",       2*width,  20, Color.black,  Color.black), grid(grid,  3,  2, row));
    panel1.add(label (" ",         width,  20, Color.black,  Color.black), grid(grid,  5,  1, row));
    panel1.add(label ("#",       2*width,  20, Color.cyan,   Color.black), grid(grid,  6,  2, row));
    panel1.add(label (" ",         width,  20, Color.black,  Color.black), grid(grid,  8,  1, row));
    panel1.add(label ("Modules",54*width,  20, Color.cyan,   Color.black), grid(grid,  9, 54, row));
    panel1.add(label (" ",         width,  20, Color.black,  Color.black), grid(grid, 63,  1, row));
    panel1.add(label ("Repeat",  6*width,  20, Color.cyan,   Color.black), grid(grid, 64,  6, row));
    panel1.add(label ("Start",   6*width,  20, Color.cyan,   Color.black), grid(grid, 70,  6, row));
    panel1.add(label ("#",       4*width,  20, Color.cyan,   Color.black), grid(grid, 76,  4, row));
    panel1.add(label ("Type",    8*width,  20, Color.cyan,   Color.black), grid(grid, 80,  8, row));
    panel1.add(label ("End",     6*width,  20, Color.cyan,   Color.black), grid(grid, 88,  6, row));
    panel1.add(label ("Total",   6*width,  20, Color.cyan,   Color.black), grid(grid, 94,  6, row));
    
    row++;
    Vector modules = RuleEngine.getModules(timeline,view);
    // In entered-values mode the Name cell becomes a combo of all module names (type -1); in
    // computed mode it is a plain text field (type 0).
    boolean tunable = view[0] == 1;
    for (int i = 0; i < modules.size(); i++) {
      // tunable() must return at least one entry per default column, each giving value, a fourth
      // text, and two color names joined by "@r@".
      String[] tunables = RuleEngine.tunable(timeline, i, view);
      // each entry is widget type @r@ name @r@ grid width, followed by the module's values and colors from tunable()
      String[] defaults = new String[] {1+"@r@Up@r@1", 1+"@r@Down@r@1", 1+"@r@Select@r@1", 0+"@r@Couple@r@2", 1+"@r@Trailer@r@1", 8+"@r@Index@r@2", 1+"@r@Remove@r@1", (tunable ? "-1" : "0")+"@r@Name@r@54", 1+"@r@Insert@r@1", 0+"@r@Repeat@r@6", 0+"@r@Start@r@6", 0+"@r@Num@r@4", -2+"@r@Type@r@8", 0+"@r@End@r@6", 0+"@r@Total@r@6" };

      // Giving only the last row vertical weight lets GridBagLayout put the spare height below it,
      // keeping rows packed at the top.
      grid.weighty = (i == (modules.size()-1))?1.0:0.0;
      count = 0;
      
      for (int j = 0; j < defaults.length; j++) {
        // After the split, [0] is the widget type, [1] the base name, [2] the span, [3] the value,
        // [4] the extra text passed to the widget, and [5] and [6] the foreground and background
        // color names.
        String[] defaulted = (defaults[j]+"@r@"+tunables[j]).split("@r@");
        Color[] colors = new Color[] {compute.color(defaulted[5]), compute.color(defaulted[6])};
        // Type codes: 0 text field, 1 button, 2 checkbox, 8 text field with hover preview, 9
        // label; any other code, for example -1 for Name or -2 for Type, yields a combo box.
        int     type   = Integer.parseInt(defaulted[0]);
        
        int width0 = Integer.parseInt(defaulted[2])*width;
        switch (type) {
          case 0:
             // Widget names are the base name, a colon and the row index (for example "Start:3");
             // action(), clicked() and update() recover the row with split(":")[1].
             panel1.add(field (defaulted[1]+":"+i, defaulted[3], defaulted[4], width0, 20, colors[0], colors[1]), grid(grid, count, Integer.parseInt(defaulted[2]), row));
             break;
          case 1:
             panel1.add(button(defaulted[1]+":"+i, defaulted[3], defaulted[4], width0, 20, colors[0], colors[1]), grid(grid, count, Integer.parseInt(defaulted[2]), row));
             // action() ignores Select buttons; clicks are handled in clicked(), which can tell
             // the left button from the others.
             if (defaulted[1].startsWith("Select")) ((JButton)get(defaulted[1]+":"+i)).addMouseListener(new MouseAdapter() {
               public void mouseClicked(MouseEvent event) {
                 clicked(event);
               }
             }); 
             break;
          case 2:
             panel1.add(check (defaulted[1]+":"+i, "", Boolean.parseBoolean(defaulted[3]), width0, 20, colors[0], colors[1]), grid(grid, count, Integer.parseInt(defaulted[2]), row));
             break;
          case 8:
             JTextField field = field (defaulted[1]+":"+i, defaulted[3], defaulted[4], width0, 20, colors[0], colors[1]);
             // Hovering over an Index cell shows a preview of that module, and leaving the cell
             // hides it.
             field.addMouseListener(new MouseAdapter() {
               public void mouseEntered(MouseEvent event) {
                 entered(event);
               }
               public void mouseExited(MouseEvent event) {
                 exited(event);
               }
             });
             panel1.add(field, grid(grid, count, Integer.parseInt(defaulted[2]), row));
             break;
          case 9:
             panel1.add(label (defaulted[3], width0, 20, colors[0], colors[1]),grid(grid, count, width, row));
             break;
          default:
             // A type -1 combo lists every module name from getAll(); any other combo gets the
             // row-specific list from getTypes(i).
             panel1.add(box   (defaulted[1]+":"+i, defaulted[3], type == -1 ? getAll() : getTypes(i), defaulted[4], width0, 20, colors[0], colors[1]), grid(grid, count, Integer.parseInt(defaulted[2]), row));
             break;
        }
        count += Integer.parseInt(defaulted[2]);
      }
      row++;
    }
    
    top.add(panel,  BorderLayout.NORTH);
    top.add(panel1, BorderLayout.CENTER);
  }
  /**
   * Returns the name list from compute.getNames(1), which fills the per-row Name combos.
   */
  private String[] getAll() {
    String[][] names = new String[][] {compute.getNames(0), compute.getNames(1)};
    return names[1];
  }
  /**
   * In entered mode it returns the three type labels. In computed mode it returns a list made of
   * the module's current type label followed by each of its locations formatted to 2 places. For
   * example, tunables[4] = 2 with two locations gives {"Even", loc1, loc2}.
   */
  private String[] getTypes(int index) {
    String[] types = view[0] == 1 ? this.types : null;
    
    if (types == null) {
      // Computed mode reads from timeline.getComputedModule() instead of getModules(timeline,
      // view).
      double[] tunables = RuleEngine.getModuleTunables(((ModuleDisplay) timeline.getComputedModule().get(index)).getTunable());
      double[] locals   = RuleEngine.getModuleLocations(((ModuleDisplay)timeline.getComputedModule().get(index)).getTunable());
      
      types = new String[locals.length+1];
      types[0] = this.types[(int)(tunables[4]-1)];
      for (int i = 1; i < types.length; i++) {
        types[i] = RuleEngine.format(locals[i-1], 2);
      }
    }
    
    return types;
  }
  
  /**
   * A view[7] of 0 means no plot or diagnostics, so the split pane then holds only the top half.
   */
  private void setupBottomPanel() {
    bottom = (view[7] == 0) ? null : new TimelineBottomPanel(timeline, view, compute, action);
  }
  
  /**
   * Integer division: 1250 px gives 12 px per column; the whole panel is then rebuilt at that
   * size.
   */
  public void updateSize(int width, int height) {  lastWidth = width / 100;  setupPanel(); }
  
  /**
   * Routes events by source type: text fields, buttons, combos, checkboxes, and String sources
   * that carry command names.
   */
  private void action(ActionEvent event) {
    Object src = event.getSource();
    
    if (src instanceof JTextField) {
      JTextField field = (JTextField) src;
      if      (field.getName().equals("TimelineID")) {
        int id = Integer.parseInt(field.getText().trim());
        global("ReloadTimeline:"+id);
      }
      else if (view[0] == 2) {
        global("ViewTimeline:1");
      }
    }
    else if (src instanceof JButton) {
      // Save, Delete, Activate, Select and Commands are tested before the view[0] == 2 check so
      // they work in both views; the row edits below run only in entered mode.
      String name = ((JButton) src).getName();
      
      if      (name.equals("TimelineID-")) {
        int id = ComputeThread.getId(timeline,view);
        global("ReloadTimeline:"+(id-1));
      }
      else if (name.equals("TimelineID+")) {
        int id = ComputeThread.getId(timeline,view);
        global("ReloadTimeline:"+(id+1));
      }
      else if (name.startsWith("Save")    ) global("SaveTimeline"        );
      else if (name.startsWith("Delete")  ) global("DeleteTimeline"      );
      else if (name.startsWith("Activate")) global("ActivateTimeline"    );
      else if (name.startsWith("Select")  ) {
        // Select buttons are handled by their mouse listener
      }
      else if (name.startsWith("Commands")) {
        if (panelPopup != null) {
          panelPopup.setVisible(false);
          panelPopup.dispose();
          panelPopup = null;
        }
        
        panelPopup = new JDialog();
        panelPopup.setTitle("Commands");
        panelPopup.getContentPane().add(new CommandsPanel(action));
        panelPopup.pack();
        panelPopup.setLocationRelativeTo((JButton) src);
        panelPopup.setVisible(true);
      }
      else if (view[0] == 2) {
        global("ViewTimeline:1");
      }
      else if (name.startsWith("Up")) {
        if ((view[0] == 1)) {
          // The module is moved one row up; the panel is rebuilt only when shiftModule reports a
          // change.
          if (RuleEngine.shiftModule(timeline, Integer.parseInt(name.split(":")[1]), -1)) global("SetupPanel");
        }
      }
      else if (name.startsWith("Down")) {
        if ((view[0] == 1)) {
          if (RuleEngine.shiftModule(timeline, Integer.parseInt(name.split(":")[1]), 1)) global("SetupPanel");
        }
      }
      else if (name.startsWith("Remove")) {
        if ((view[0] == 1)) { 
          if (RuleEngine.removeModule(timeline, Integer.parseInt(name.split(":")[1]))) global("SetupPanel");
        }
      }
      else if (name.startsWith("Insert")) {
        if ((view[0] == 1)) {
          if (RuleEngine.insertModule(timeline, Integer.parseInt(name.split(":")[1]))) global("SetupPanel");
        }
      }
    }
    else if (src instanceof JComboBox) {
      String name = ((JComboBox) src).getName();
      
      if      (name.equals("TimelineVIEW")  ) {
        // update() saves any pending row edits before the view switches; it does nothing unless
        // the entered view is active.
        int selected = ((JComboBox) get(name)).getSelectedIndex();
        update(); 
        global("ViewTimeline:"+(selected+1));
      }
      else if (name.startsWith("TimelineNAME")) {
        global("ReloadTimeline:"+compute.mapNameToId(0,(String) ((JComboBox)src).getSelectedItem()));
      }
      else if (name.startsWith("Name")) {
        update(); 
        // Pending edits are saved first, so that rebuilding after the module is replaced does not
        // lose the other rows' values.
        if (compute.replaceModule(timeline, Integer.parseInt(name.split(":")[1]),
                                  (String)((JComboBox) src).getSelectedItem())) global("SetupPanel");
      }
      else if (name.startsWith("TimelineDIAG")) {
        int selected = ((JComboBox) src).getSelectedIndex();
        update();
        // Reverse of the diagnos mapping: choice 2 gives VIEW_STANDARD + 1, which shows as
        // diagnos[2] again after the rebuild.
        view[7] = selected == 0 ? 0 : TimelineBottomPanel.VIEW_STANDARD + selected - 1;
        global("PlotTimeline:"+0);
      }
      else if (name.startsWith("Type")  ) {
        update(); 
        // Type changes only trigger a save and rebuild, so a computed-mode type list is
        // regenerated from the new tunables.
        global("SetupPanel");
      }
    }
    else if (src instanceof JCheckBox) {
      String  name   = ((JCheckBox) src).getName();
      
      if      (name.equals("Plot")) {
        int isSelected = ((JCheckBox) get(name)).isSelected() ? 1 : 0;
        update();
        // Turning plotting on clears view[7] to 0, leaving diagnostics mode; turning it off keeps
        // the current mode.
        view[7] = isSelected == 1 ? 0 : view[7];
        global("PlotTimeline:"+isSelected);
      }
    }
    else if (src instanceof String) {
      String  name   = (String) src;
      
      // "ClosePopup" must be tested before "Close", because it also starts with "Close".
      if (name.startsWith("ClosePopup")) {
        if (panelPopup != null) {
          panelPopup.setVisible(false);
          panelPopup.dispose();
          panelPopup = null;
        }
      }
      else if (name.startsWith("Close")) {
        // Clearing view[7] makes setupBottomPanel() drop the bottom panel on this rebuild.
        view[7] = 0;
        setupPanel();
      }
      else if (name.startsWith("TabClose:")) {
        // 9 is the length of "TabClose:", so the rest of the string is the tab key.
        control.removeTab(name.substring(9).trim());
      }
      else if (name.startsWith("ShowBNBSetup")) {
        if (panelPopup != null) {
          panelPopup.setVisible(false);
          panelPopup.dispose();
          panelPopup = null;
        }
        
        panelPopup = new JDialog();
        panelPopup.setTitle("MINIBOONE AND STUDY CONFIGURATION WINDOW");
        panelPopup.getContentPane().add(new BnBSetupPanel(compute, action));
        panelPopup.pack();
        // The dialog is centered on the top half of the split pane.
        panelPopup.setLocationRelativeTo(top);
        panelPopup.setVisible(true);
      }
    }
  }
  /**
   * For a Select button, the row index comes from its name, and the module's id is read with
   * RuleEngine.getRule(129, ...) from the module's fixed data.
   */
  private void clicked(MouseEvent event) {
    Object src  = event.getSource();
    if (src instanceof JButton) {
      String name = ((JButton) src).getName();
      
      if      (name.startsWith("Select")) {
        Vector modules = RuleEngine.getModules(timeline,view);
        int index = Integer.parseInt(name.split(":")[1].trim());
        int id    = RuleEngine.toInt(RuleEngine.getRule(129, ((ModuleDisplay) modules.get(index)).getFixed()));
        
        // A left click selects the module for plotting by storing its id in view[7] and its row in
        // view[8]; any other mouse button opens a "Module:id:index" tab holding the timeline and
        // the module.
        if (event.getButton() == MouseEvent.BUTTON1) {
          view[7] = id;
          view[8] = index;
          global("PlotTimeline:"+0);
        }
        else {
          control.setSrcKey("Timeline");
          control.setDstKey("Module");
          control.addTab("Module:"+id+":"+index, new Object[] {timeline, modules.get(index)}, action);
        }
      }
    }
  }
  /**
   * Holds the single open preview popup so that exited() can hide it; entering another Index cell
   * replaces it.
   */
  private Popup popup = null;
  private void   entered(MouseEvent event) {
    Object src = event.getSource();
    if (src instanceof JTextField) {
      String name = ((JTextField) src).getName();
      if (name.startsWith("Index")) {
        int index = Integer.parseInt(name.split(":")[1].trim());
        ModuleDisplay display = (ModuleDisplay) RuleEngine.getModules(timeline,view).get(index);
        // The preview opens 20 px below the pointer so that it does not cover the hovered cell.
        popup = PopupFactory.getSharedInstance().getPopup((Component) src, new ModulePreviewPanel(display), event.getXOnScreen(), event.getYOnScreen()+20);
        popup.show();
      }
    }
  }
  private void   exited(MouseEvent event) {
    Object src = event.getSource();
    if (src instanceof JTextField) {
      if (((JTextField) src).getName().startsWith("Index")) {
        if (popup != null) popup.hide();
      }
    }
  }
  
  /**
   * Runs only in entered mode. It writes the Length field and each row's Start, Repeat, Num, Type,
   * End and Couple back into the module tunables. It relies on widgets named for the rows built by
   * the last setupTopPanel().
   */
  private void update() {
    if (view[0] != 1) return;
    
    Vector modules = RuleEngine.getModules(timeline,view);
    int    limit   = modules.size();
    double length  = Double.parseDouble(((JTextField) get("Length")).getText().trim());
    RuleEngine.setTimelineLength(timeline,length);
    
    for (int i = 0; i < limit; i++) {
      String start  = ((JTextField)get("Start:" +i)).getText();
      String repeat = ((JTextField)get("Repeat:"+i)).getText();
      String number = ((JTextField)get("Num:"   +i)).getText();
      // The combo index is stored plus one, matching the 1-based type that getTypes() turns back
      // into a label.
      String type   = ((JComboBox) get("Type:"  +i)).getSelectedIndex()+1+"";
      String end    = ((JTextField)get("End:"   +i)).getText();
      String couple = ((JTextField)get("Couple:"+i)).getText();
      
      // The array order given to setModuleTunables is a blank first slot, then start, repeat,
      // number, type, end and couple.
      RuleEngine.setModuleTunables(((ModuleDisplay) modules.get(i)).getTunable(), new String[] {"", start, repeat, number, type, end, couple});
    }
  }
  /**
   * meter[1] and meter[2] are shown to 1 decimal and meter[3] and meter[4] to 0 decimals. A field
   * is written only when its text differs, and the cached copy keeps the value for the next
   * rebuild.
   */
  public void update(double[] meter) {
    String[] fields  = new String[] {"DutyRead", "DutySet", "NtfRead", "NtfSet"};
    String[] current = new String[] {RuleEngine.format(meter[1],1), RuleEngine.format(meter[2],1), RuleEngine.format(meter[3],0), RuleEngine.format(meter[4],0)};
    
    for (int i = 0; i < fields.length; i++) {
      String value = ((JTextField) map.get(fields[i])).getText().trim(); 
      if (!current[i].equals(value)) {
        ((JTextField) map.get(fields[i])).setText(current[i]);
        this.fields[i] = current[i];
      }
    }
  }
}
