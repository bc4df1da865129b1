/*
 * Dispatches a frame's menu and toolbar commands by name. Capture commands open a capture dialog
 * in a given mode. Cut, copy, paste and select-all act on the component holding permanent keyboard
 * focus. The other commands open framework dialogs or close the frame. fillActionMap registers
 * this single object under each listed name not already present in the frame's action map, so
 * actions the frame bound earlier take precedence. Exceptions thrown while a command is handled
 * are caught and logged as warnings.
 */
package gov.velvetro.controls.framework.helpers;

import gov.velvetro.controls.framework.AbstractControlsFrame;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.capture.CaptureDialog;
import gov.velvetro.controls.framework.dialogs.AboutDialog;
import gov.velvetro.controls.framework.dialogs.AppPropertiesPanel;
import gov.velvetro.controls.framework.dialogs.DaeConnectionDialog;
import gov.velvetro.controls.framework.dialogs.LogConfigPanel;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.logging.ConfigHelper;
import gov.velvetro.controls.framework.swing.JControlsDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * This class implements ControlsFrame action listener.
 *
 */
public class ControlsFrameAction extends AbstractAction
{
  private Logger logger = Logger.getLogger("gov.velvetro.controls.framework");

  public static final String EXPORT_ACTION = "ExportAction";
  public static final String SEND_ACTION = "SendAction";
  public static final String PRINT_ACTION = "PrintAction";
  public static final String PAGESETUP_ACTION = "PageSetupAction";
  public static final String EXIT_ACTION = "ExitAction";

  public static final String CUT_ACTION = "CutAction";
  public static final String COPY_ACTION = "CopyAction";
  public static final String COPY_SPECIAL_ACTION = "CopySpecialAction";
  public static final String PASTE_ACTION = "PasteAction";

  public static final String CLASSBUGS_ACTION = "ClassBugsAction";

  public static final String HELPTOPICS_ACTION = "HelpTopicsAction";
  public static final String ABOUT_ACTION = "AboutAction";

  public static final String LOGGING_ACTION = "LoggingAction";
  public static final String APP_PROPERTIES_ACTION = "AppPropertiesAction";
  public static final String MSG_VIEWER_ACTION = "MessageViewerAction";
  public static final String DAE_CONNECTION_ACTION = "DaeConnectionAction";
  public static final String SELECT_ALL_ACTION = "SelectAllAction";

  public static final String POST_ELOG_ACTION = "PostElogAction";

  /**
   * A name's position in this array is its case number in actionPerformed (export=0 … select
   * all=15, post elog=16). Inserting a name shifts every later case.
   */
  protected static final String[] ALL_ACTIONS =
  {
    EXPORT_ACTION, SEND_ACTION, PRINT_ACTION, PAGESETUP_ACTION, EXIT_ACTION,
    CUT_ACTION, COPY_ACTION, COPY_SPECIAL_ACTION, PASTE_ACTION, HELPTOPICS_ACTION, ABOUT_ACTION,
    LOGGING_ACTION, APP_PROPERTIES_ACTION, MSG_VIEWER_ACTION, DAE_CONNECTION_ACTION, SELECT_ALL_ACTION, POST_ELOG_ACTION
  };
  private static final Dimension DEF_CAPTURE_SIZE = new Dimension(500, 400);

protected AbstractControlsFrame owner = null;

public ControlsFrameAction(AbstractControlsFrame tmf)
{
  if(tmf == null) throw new NullPointerException();
  owner = tmf;
}
/**
 * Matches by exact string comparison. A null command makes compareTo throw, and because this call
 * runs before the try, that exception is not caught there.
 */
private int getActionID(String action)
{
  for(int i = 0; i < ALL_ACTIONS.length; ++i)
  {
    if(ALL_ACTIONS[i].compareTo(action) == 0) return i;
  }
  return -1;
}
public void actionPerformed(ActionEvent actionEvent)
{
  int action = getActionID(actionEvent.getActionCommand());
  if(action < 0) return;
  try {
  switch(action)
  {
    // Export, send, print, copy special and post-elog all go through showCaptureDialog and differ
    // only in the mode passed, 0, 1, 2, 3 and 4 respectively.
    case 0: // export
      showCaptureDialog(0);
      return;
    case 1: // send
      showCaptureDialog(1);
      return;
    case 2: // print
      showCaptureDialog(2);
      return;
    case 3:
      ApplicationManager.pageDialog();
      return;
    case 4:
      owner.close();
      return;
    case 5: // cut
      {
        // The permanent focus owner is used so that a temporary focus change, such as opening a
        // menu, does not change the target component.
        Component focusComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // Thinlet components go through ThinletHelper with the event source passed along. Other
        // JComponents use their own TransferHandler with MOVE, so the exported data is removed
        // from the source.
        if(ThinletHelper.isThinlet(focusComponent))
        {
          ThinletHelper.exportToClipboard(focusComponent, javax.swing.TransferHandler.MOVE, actionEvent.getSource());
          return;
        }
        if(focusComponent instanceof JComponent)
        {
          JComponent c = (JComponent)focusComponent;
          // A component without a TransferHandler throws here, and the exception is logged below.
          c.getTransferHandler().exportToClipboard(c, c.getToolkit().getSystemClipboard(), javax.swing.TransferHandler.MOVE);
        }
      }
      return;
    case 6: // copy
      {
        Component focusComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        if(ThinletHelper.isThinlet(focusComponent))
        {
          ThinletHelper.exportToClipboard(focusComponent, javax.swing.TransferHandler.COPY, actionEvent.getSource());
          return;
        }
        if(focusComponent instanceof JComponent)
        {
          JComponent c = (JComponent)focusComponent;
          // Same path as cut, but with COPY, so the source keeps its data.
          c.getTransferHandler().exportToClipboard(c, c.getToolkit().getSystemClipboard(), javax.swing.TransferHandler.COPY);
        }
      }
      return;
    case 7: // copy special
      showCaptureDialog(3);
      return;
    case 8: // paste
      {
        Component focusComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        if(ThinletHelper.isThinlet(focusComponent))
        {
          ThinletHelper.importFromClipboard(focusComponent, actionEvent.getSource());
          return;
        }
        if(focusComponent instanceof JComponent)
        {
          JComponent c = (JComponent)focusComponent;
          // Reads the system clipboard through the frame's toolkit and passes its contents to the
          // focused component's TransferHandler. The boolean result of importData is ignored.
          Clipboard clipboard = owner.getToolkit().getSystemClipboard();
          c.getTransferHandler().importData(c, clipboard.getContents(clipboard));
        }
      }
      return;
    case 9:
      owner.showHelp(actionEvent);
      return;
    case 10:
      new AboutDialog(owner);
      return;
    case 11: // logging options
      {
        Properties config = ApplicationManager.getProperties();
        LogConfigPanel pnlConfig = new LogConfigPanel(config);
        // Changes are applied only when the dialog ends with OK. The same properties object is
        // then passed to ConfigHelper.loadConfiguration.
        if(JControlsDialog.show(pnlConfig, "Logging Options", owner) != JControlsDialog.BU_OK) return;
        pnlConfig.applyChanges();
        ConfigHelper.loadConfiguration(config);
      }
      return;
    case 12:
      {
        AppDescriptorImpl appDescr = ApplicationManager.getAppDescriptor();
        AppPropertiesPanel pnlApp = new AppPropertiesPanel(appDescr);
        // The dialog result is not checked here.
        JControlsDialog.show(pnlApp, "Application Properties", owner);
      }
      return;
    case 13:
      MessageViewer.showViewer();
      return;
    case 14: // DAE Connection
      DaeConnectionDialog.showDialog(owner);
      return;
    case 15: // Select All
      {
        Component focusComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // Only text components and tables are handled. Any other focused component is left
        // unchanged.
        if(focusComponent instanceof JTextComponent)
        {
          JTextComponent c = (JTextComponent)focusComponent;
          c.selectAll();
        }
        else if(focusComponent instanceof JTable)
        {
          JTable c = (JTable)focusComponent;
          c.selectAll();
        }
      }
      return;
    case 16: // POST_ELOG_ACTION
      showCaptureDialog(4);
      return;
  }
  }
  catch (Exception ex)
  {
    logger.log(Level.WARNING, "Action error", ex);
  }
}
public void fillActionMap(ActionMap am)
{
  for(int i = 0; i < ALL_ACTIONS.length; ++i)
  {
    String actionName = ALL_ACTIONS[i];
    // Existing entries are kept, so actions the frame registered earlier override these defaults.
    if(am.get(actionName) == null)
      am.put(actionName, this);
  }
}
private void showCaptureDialog(int mode)
{
  // The capture dialog's geometry is restored, with DEF_CAPTURE_SIZE supplied, before it is shown.
  // It is saved after showDialog returns.
  CaptureDialog dlgCapture = new CaptureDialog(owner, mode, ApplicationManager.getProperties());
  GUIPersistencyManager.restore(dlgCapture, DEF_CAPTURE_SIZE);
  dlgCapture.showDialog();
  GUIPersistencyManager.save(dlgCapture);
}
}
