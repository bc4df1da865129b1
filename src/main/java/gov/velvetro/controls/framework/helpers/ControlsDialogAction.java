/*
 * Routes a dialog's OK, Cancel and Apply commands to the dialog's own named actions. OK and Apply
 * run the action registered as CommitAction, and Cancel runs RollbackAction. OK and Cancel then
 * close the dialog. fillActionMap installs this object only for names not already bound, so a
 * dialog that registers its own action first overrides the default.
 */
package gov.velvetro.controls.framework.helpers;

import gov.velvetro.controls.framework.AbstractControlsDialog;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.WindowConstants;

/**
 * This class implements ControlsDialog action listener.
 *
 */
public class ControlsDialogAction extends AbstractAction implements WindowConstants
{
    private final Logger logger = Logger.getLogger("gov.velvetro.controls.framework");

  public static final String OK_ACTION = "OkAction";
  public static final String CANCEL_ACTION = "CancelAction";
  public static final String APPLY_ACTION = "ApplyAction";

  protected static final String[] ALL_ACTIONS =
  {
    OK_ACTION, CANCEL_ACTION, APPLY_ACTION
  };

protected AbstractControlsDialog owner = null;

public ControlsDialogAction(AbstractControlsDialog tms)
{
  if(tms == null) throw new NullPointerException();
  owner = tms;
}
private int getActionID(String action)
{
  for(int i = 0; i < ALL_ACTIONS.length; ++i)
  {
    // The index found here selects the switch case, so the array order (OK=0, Cancel=1, Apply=2)
    // must match the cases below.
    if(ALL_ACTIONS[i].compareTo(action) == 0) return i;
  }
  return -1;
}
public void actionPerformed(ActionEvent actionEvent)
{
  int action = getActionID(actionEvent.getActionCommand());
  // Unknown commands are ignored.
  if(action < 0) return;
  try {
    switch(action)
    {
      case 0: // OK Button
        // If the commit throws OperationCancelledException, close is skipped and the dialog stays
        // open. Any other exception is logged and also leaves the dialog open.
        doAction("CommitAction", actionEvent);
        owner.close();
        break;
      case 1: // Cancel Button
        doAction("RollbackAction", actionEvent);
        owner.close();
        break;
      case 2: // Apply Button
        doAction("CommitAction", actionEvent);
        break;
    }
  }
  catch (OperationCancelledException ex) {}
  catch (Exception ex)
  {
    logger.log(Level.WARNING, "Action error", ex);
  }
}
public void doAction(String actionName, ActionEvent event)
{
  Action action = owner.getActionMap().get(actionName);
  // A missing action is skipped quietly, so OK still closes the dialog even when no CommitAction
  // is registered.
  if(action == null) return;
  action.actionPerformed(event);
}
public void fillActionMap(ActionMap am)
{
  for(int i = 0; i < ALL_ACTIONS.length; ++i)
  {
    if(am.get(ALL_ACTIONS[i]) == null)
      am.put(ALL_ACTIONS[i], this);
  }
}
}
