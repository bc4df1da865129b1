package gov.velvetro.controls.applications.PelletronProtection;

import gov.velvetro.controls.applications.PelletronModeController.Security;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Tab Panel
 *  Creates the Tab panel that contains the drawing panel ...
 */
@SuppressWarnings("serial")
public class TabPanel extends GenericPanel {
private String id = "";
private DrawingPanel drawing = null;
private PeriodicReading reading = null;
private IrmAccess access = null;
private Setup setup = null;

/** Basic Constructor.
 *  @param id The tab id.
 *  @param reading The reading manager.
 *  @param setup The setup parameters.
 *  @param access The access.
 *  @param security The security policy.
 *  @param action The global resource manager.
 */
public TabPanel(String id, PeriodicReading reading, Setup setup, IrmAccess access, Security security, AbstractAction action) {
  this.id = id;
  global = action;
  this.reading = reading;
  this.setup = setup;
  this.access = access;
  // The drawing panel gets the global action directly, not this tab's handler.
  drawing = new DrawingPanel(id,reading,setup,access,security,action);
  setupPanel();
}

/** Setup the base panel.
 */
private void setupPanel() {
JPanel top = new JPanel();

  action = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      TabPanel.this.action(e);
    }
  };
  // The four blank labels push the Close button toward the right of the row.
  top.add(label("",200,20));
  top.add(label("",200,20));
  top.add(label("",200,20));
  top.add(label("",200,20));
  top.add(button("Close","Close",200,20));

  setLayout(new BorderLayout());
  add(top,"North");
  add(new JScrollPane(drawing),"Center");
}

/** Action
 *  The main action handler ...
 *  @param e the action event.
 */
private void action(ActionEvent e) {
  // Every event closes this tab, because Close is the only widget wired here. The id tells the
  // global manager which tab to close.
  global("Closed:"+id);
}

}
