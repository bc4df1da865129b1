/*
 * Builds an editor for a shared Setup object. Each setting gets a row with a label and either a
 * yes/no combo box or a text field holding the current value, and a Close button sits above the
 * rows. Every control goes to one private handler, which finds the control by its name prefix and
 * writes the parsed value straight back into the Setup passed to the constructor, so any other
 * holder of that object sees the change. Percent settings are shown multiplied by 100 and stored
 * divided by 100.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** Setup panel
 *  Creates the setup panel ...
 */
@SuppressWarnings("serial")
public class SetupPanel extends GenericPanel {
/**
 * Shared settings object that seeds the controls and is written by action(); it is assigned before
 * setupPanel runs because the lower panel reads it.
 */
private Setup setup = null;

/** Basic Constructor.
 *  @param setup The setup parameters.
 *  @param action The global resource manager.
 */
public SetupPanel(Setup setup, AbstractAction action) {
  this.setup = setup;
  global = action;
  setupPanel();
}

/** Setup the base panel.
 */
private void setupPanel() {
  font = new Font("SansSerif", Font.BOLD, 10);
  // The handler is stored in the inherited action field before either sub-panel is built, so it
  // already exists while the control builders run.
  action = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      SetupPanel.this.action(e);
    }
  };
  removeAll();
  setLayout(new BorderLayout());
  setupUpperPanel();
  setupLowerPanel();
}

/** Setup the upper panel.
 */
private void setupUpperPanel() {
  JPanel panel = new JPanel(new GridBagLayout());
  GridBagConstraints c = new GridBagConstraints();

  panel.add(label(" ",900,20),grid(c,0,9,0));
  panel.add(button("Close","Close",100,20),grid(c,9,1,0));
  add(panel,"North");
}

/** Setup the lower panel.
 */
private void setupLowerPanel() {
  String[] yesno = { "yes" , "no" };
  // Zero rows with five columns lets GridLayout add rows as needed. Each setting fills one row
  // with a label, a control and three blank labels, so every setting must add exactly five cells
  // or the rows after it shift.
  JPanel panel = new JPanel(new GridLayout(0,5));
  panel.add(label("Widgits are Editable",200,20));
  // Index 0 is "yes", so a true flag preselects "yes" and a false one preselects "no"; action()
  // maps the selected index back the same way.
  panel.add(box("IsEdit",yesno[setup.isEditMode?0:1],yesno,"",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label("Display Rate (milliseconds)",200,20));
  panel.add(field("RateDisplay",""+setup.displayRate,""+setup.displayRate,200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label("History Buffer Size (seconds)",200,20));
  panel.add(field("History",""+setup.nHistory,""+setup.nHistory,200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label("Filtered History Buffer Size (seconds)",200,20));
  panel.add(field("Filtered",""+setup.nFilter,""+setup.nFilter,200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label("Filter Threshld (%)",200,20));
  // The stored fraction is shown as a percent, for example 0.25 appears as "25.0".
  panel.add(field("Filter",""+100.0*setup.filter,""+100.0*setup.filter,200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label("History Rate (milliseconds)",200,20));
  panel.add(field("RateHistory",""+setup.histRate,""+setup.histRate,200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label("Plot Rate (milliseconds)",200,20));
  panel.add(field("RatePlot",""+setup.plotRate,""+setup.plotRate,200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label("Device Warning Threshold (%)",200,20));
  panel.add(field("Threshold",""+100.0*setup.threshold,""+100.0*setup.threshold,200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label("Add Limits to Plots",200,20));
  panel.add(box("AddLimits",yesno[setup.addLimits?0:1],yesno,"",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label("Merge Plots unto Single Plot",200,20));
  panel.add(box("Merge",yesno[setup.isMerged?0:1],yesno,"",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label("Fsm Display is Updating",200,20));
  panel.add(box("IsUpd",yesno[setup.launchFsm?0:1],yesno,"",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  panel.add(label(" ",200,20));
  // Fifty blank cells add ten empty five-column rows below the settings inside the scroll pane.
  for(int ii=0; ii <50; ii++) {
    panel.add(label(" ",200,20));
  }
  add(new JScrollPane(panel),"Center");
}

/** Action
 *  The main action handler ...
 *  @param e the action event.
 */
private void action(ActionEvent e) {
  Object src = e.getSource();
  // The names tested in each branch are the first arguments given to button, field and box when
  // the controls were built.
  if(src instanceof JButton) {
    JButton button = (JButton)src;
    String name = button.getName();
    if(name.startsWith("Close")) {
      global("Closed:Setup");
    }
  } else if(src instanceof JTextField) {
    JTextField field = (JTextField)src;
    String name = field.getName();
    // Order matters here: "Filtered" is tested before "Filter" because a name starting with
    // "Filtered" also starts with "Filter" and would otherwise set the threshold instead of the
    // buffer size.
    if(name.startsWith("History")) {
      // Text that is not a valid integer makes parseInt throw before the assignment, so the stored
      // value stays unchanged and selectAll is skipped.
      setup.nHistory = Integer.parseInt(field.getText().trim());
    } else if(name.startsWith("Threshold")) {
      // Entered as a percent: typing 80 stores 0.8.
      setup.threshold = Double.parseDouble(field.getText().trim())/100.;
    } else if(name.startsWith("RateDisplay")) {
      setup.displayRate = Integer.parseInt(field.getText().trim());
    } else if(name.startsWith("RateHistory")) {
      setup.histRate = Integer.parseInt(field.getText().trim());
    } else if(name.startsWith("RatePlot")) {
      setup.plotRate = Integer.parseInt(field.getText().trim());
    } else if(name.startsWith("Filtered")) {
      setup.nFilter = Integer.parseInt(field.getText().trim());
    } else if(name.startsWith("Filter")) {
      setup.filter = Double.parseDouble(field.getText().trim())/100.;
    }
    field.selectAll();
  } else if(src instanceof JComboBox) {
    JComboBox box = (JComboBox)src;
    String name = box.getName();
    if(name.startsWith("AddLimits")) {
      // Index 0 ("yes") sets the flag true and any other index sets it false.
      setup.addLimits = box.getSelectedIndex()==0?true:false;
    } else if(name.startsWith("Merge")) {
      setup.isMerged = box.getSelectedIndex()==0?true:false;
    } else if(name.startsWith("IsEdit")) {
      setup.isEditMode = box.getSelectedIndex()==0?true:false;
    } else if(name.startsWith("IsUpd")) {
      setup.launchFsm = box.getSelectedIndex()==0?true:false;
    }
  }
}

}
