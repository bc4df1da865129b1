/*
 * Wraps an OutOfServicePanel in a dialog with Reload and Commit actions for the servlet's
 * out-of-service device list. A shutdown listener, registered in the constructor, greys out both
 * actions while the servlet is down and keeps Commit limited to admin sessions. dispose
 * unregisters that listener before tearing the dialog down. Errors from either action are logged
 * at WARNING and shown to the user instead of being thrown.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.framework.JControlsDialog0;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;

import org.apache.xmlrpc.XmlRpcException;

public class OutOfServiceDialog extends JControlsDialog0 {
  static final long serialVersionUID = -760881917818960178L;
  
  private static final Logger logger = Logger.getLogger(OutOfServiceDialog.class.getName());
  
  /**
   * Entry i of actionIds is paired with actions[i] and registered under the id plus "Action", so
   * both arrays must stay in the same order.
   */
  private final String[] actionIds = {"Reload", "Commit"};
  private final Action[] actions = {
    new AbstractAction() { // Reload
      static final long serialVersionUID = -1684079544239558803L;
      public void actionPerformed(ActionEvent e) { reloadAction(); }
    },
    new AbstractAction() { // Commit
      static final long serialVersionUID = -6954389851221476688L;
      public void actionPerformed(ActionEvent e) { commitAction(); }
    },
  };
  
  private final Servlet servlet;
  private OutOfServicePanel panel;
  
  private boolean servletDown = false;
  private final ShutdownServletListener shutdownServletListener = new ShutdownServletListener() {
    public void servletReceiveUpdate(MessageServletEvent e) {
      servletDown = e.isServletDown();
      getWidget("Reload").setEnabled(!servletDown);
      // Commit needs both a running servlet and admin rights, while Reload needs only a running
      // servlet.
      getWidget("Commit").setEnabled(!servletDown && servlet.isAdmin());
    }
  };
  
  public OutOfServiceDialog(Component parent, Servlet servlet) throws XmlRpcException, IOException, DeviceName.CannotParseException {
    super(parent);
    this.servlet = servlet;
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle(servlet.getTitleString() + " - " + getTitle());
    for (int i = 0; i < actionIds.length; i++) getActionMap().put(actionIds[i] + "Action", actions[i]);
    getContentPane().setLayout(new BorderLayout());
    panel = new OutOfServicePanel(servlet);
    servlet.addServletListener(shutdownServletListener);
    getContentPane().add(panel);
    // Until the first shutdown message arrives, Commit is enabled here for admin sessions only.
    if (servlet.isAdmin()) getWidget("Commit").setEnabled(true);
    pack();
    setLocationRelativeTo(parent);
  }
  
  @Override
  public void dispose() {
    // The servlet holds a reference to the listener, so removing it stops updates from reaching a
    // disposed dialog.
    servlet.removeServletListener(shutdownServletListener);
    super.dispose();
    getContentPane().remove(panel);
  }
  
  private void commitAction() {
    try {
      panel.commit();
    }
    catch (Exception e) {
	      logger.log(Level.WARNING, "Error setting out of service list", e);
      Autotune.displayException(e, "Error setting out of service list");
    }
  }
  
  private void reloadAction() {
    try { panel.reload(); }
    catch (Exception e) {
	      logger.log(Level.WARNING, "Error getting out of service list", e);
      Autotune.displayException(e, "Error getting out of service list");
    }
  }
}
