/*
 * Main window of a downtime logging application. It places a list on the left and, on the right, a
 * table above a read-only HTML viewer, with a toolbar at the bottom and a progress bar taken from
 * the framework's "Progress" widget. Login state decides whether the list's add, remove, edit and
 * copy menu items and the EditLog widget are enabled: validateUser sets that state from a database
 * lookup, and the LogIn action clears it. Static fields hold the frame, the progress bar, the
 * chosen database source, the user name and shared date formats, so static code such as
 * reportError can reach them. Named actions registered in jbInit serve the frame's widgets, mostly
 * by opening DTDialog variants.
 */
package gov.velvetro.controls.applications.BoosterDT;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

public class BoosterDT extends JControlsFrame
  {
    public  DTTable           table;
    public  DTToolBar        toolBar;
    public  JScrollPane         tableScrollPane;

    /**
     * Within this class, only validateUser uses this database access.
     */
    private DTDBAccess       dbAccess = new DTDBAccess();

    public  DTDBBackup       dbBackup = new DTDBBackup();

    public  JSplitPane        outerSplitPane, innerSplitPane;

    private JScrollPane         editorPaneScrollPane;

    public  DTList           list;

    public  JEditorPane         editorPane;

    /**
     * This is static so the static reportError can update it; the constructor sets it once.
     */
    public static JProgressBar progressBar;

    /**
     * Holds which database the menu selected, "Default" or "Backup"; in this class only the two
     * DownTime database actions change it.
     */
    public static String        source = "Default";

    /**
     * Parent for dialogs raised from static code; the constructor sets it to the newest frame.
     */
    public static BoosterDT     controlsFrame;

    /**
     * The display format puts three spaces between date and time. The acnet pattern joins day,
     * abbreviated month, year and time with hyphens. The sql pattern adds a fraction of a second.
     */
    public static DateFormat    normalDateOutFormat = new SimpleDateFormat("MM/dd/yyyy   HH:mm:ss");
    public static DateFormat    normalDateFormat    = new SimpleDateFormat("MM/dd/yyyy");
    public static DateFormat    normalTimeFormat    = new SimpleDateFormat("HH:mm:ss");
    public static DateFormat    acnetDateFormat     = new SimpleDateFormat("dd-MMM-yyyy-HH:mm:ss");
    public static DateFormat    sqlDateFormat       = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    public static Logger        downTimeErrorLogger = Logger.getLogger("gov.velvetro.controls.applications.BoosterDT");

    /**
     * "Guest" means the editing controls are off. The constructor and the log-out action assign
     * this field.
     */
    public static String        userName            = "Guest";

    public BoosterDT()
      {

        // Published before anything else, so static helpers that need the frame, such as
        // reportError's dialog, can find it.
        controlsFrame = this;

        // Assumes the first child of the Progress widget is a JProgressBar; the cast throws
        // otherwise.
        progressBar = (JProgressBar) getWidget("Progress").getComponents()[0];

        progressBar.setValue(100);
        progressBar.setString("");
        progressBar.setStringPainted(true);
        // Indeterminate mode shows a running animation. reportError turns it off so its error text
        // can show.
        progressBar.setIndeterminate(true);

        setIconImage(new ImageIcon(this.getClass().getResource("Graphics/FermiIcon.gif")).getImage());

        setLayout(new BorderLayout(0, 5));

        setTitle("Booster DownTime");
        setSize(700, 500);

        list = new DTList();
        JScrollPane listScrollPane = new JScrollPane(list);
        listScrollPane.getViewport().setBackground(Color.WHITE);
        // The height is the 500 px set above, so the list pane keeps a minimum of 115 by 500.
        listScrollPane.setMinimumSize(new Dimension(115, this.getHeight()));

        table = new DTTable();
        tableScrollPane = new JScrollPane(table);

        editorPane = new JEditorPane();
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);

        editorPaneScrollPane = new JScrollPane(editorPane);

        innerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        innerSplitPane.setOneTouchExpandable(true);
        innerSplitPane.setBorder(null);
        innerSplitPane.setDividerLocation(305);
        // A weight of 1.0 gives all extra height to the table, so resizing the window leaves the
        // HTML pane's height unchanged. The divider starts 305 px from the top.
        innerSplitPane.setResizeWeight(1.0);
        innerSplitPane.setBottomComponent(editorPaneScrollPane);
        innerSplitPane.setTopComponent(tableScrollPane);

        outerSplitPane = new JSplitPane();
        outerSplitPane.setOneTouchExpandable(true);
        outerSplitPane.setLeftComponent(listScrollPane);
        outerSplitPane.setRightComponent(innerSplitPane);
        add(outerSplitPane, BorderLayout.CENTER);

        toolBar = new DTToolBar();
        this.add(toolBar, BorderLayout.SOUTH);

        this.repaint();
        this.validate();

        // This must run after list exists, because validateUser enables or disables its menu
        // items. Passing true checks the framework's user name without a password, and the result
        // becomes the static login name.
        userName = validateUser(null, null, true);

      }

    // ****************************************************************************************
    //                                                                 Method: reportError
    // Description: Reports errors associated with connecting to and retrieving items from
    //              the database.
    // Parameters:  (1) The exception object.  (2) Error (string).
    //              (3) Whether to also show the error in a dialog.
    // *****************************************************************************************
    public static void reportError(Exception e, String description, Boolean showDialog)
      {

        // Example: an exception with the message bad "row", thrown in DTDBAccess.getUser, produces
        // "Error: bad row, Class: gov.velvetro.controls.applications.BoosterDT.DTDBAccess, Method:
        // getUser, Line: n".
        StringBuffer buffer = new StringBuffer();

        if (e != null)
          {

            // String.valueOf turns a null message into "null". Double quotes are stripped from
            // every part copied from the exception.
            buffer.append("Error: " + String.valueOf(e.getMessage()).replace("\"", ""));

            for (int i = 0; i < e.getStackTrace().length; i++)
              {

                // Only frames from the application's own packages are listed. Each matching frame
                // appends its own Class/Method/Line group, so several matches give several groups.
                if (e.getStackTrace()[i].getClassName().contains("gov.velvetro.controls.applications"))
                  {

                    buffer.append(", Class: " + e.getStackTrace()[i].getClassName().replace("\"", "") + ", ");
                    buffer.append("Method: " + e.getStackTrace()[i].getMethodName().replace("\"", "") + ", ");
                    buffer.append("Line: " + e.getStackTrace()[i].getLineNumber());

                  }

              }

            if (description != null && description.length() > 0)
              {

                buffer.append(", Description: " + description);

              }

          }

        else
          {

            // With no exception, only a non-empty description is logged. Otherwise the warning is
            // an empty string.
            if (description != null && description.length() > 0)
              {

                buffer.append("Description: " + description);

              }

          }

        // This is logged at WARNING level whether or not a dialog is shown.
        downTimeErrorLogger.warning(buffer.toString());

        progressBar.setIndeterminate(false);
        progressBar.setString("Error: Check Messages");

        if (showDialog)
          {

            JOptionPane.showMessageDialog(controlsFrame, e.getMessage(), "Booster DownTime:  Error", JOptionPane.ERROR_MESSAGE);

          }

        try
          {

            // Pauses the calling thread for three seconds before the progress text is cleared.
            Thread.sleep(3000);

          } catch (InterruptedException ie)
          {

            ie.printStackTrace();

          }

        progressBar.setString("");

      }

    // ************************************************************************************************
    //                                                                           Method: validateUser
    // Description: Checks a user name (and password) against the database and enables or disables
    //              the editing controls accordingly.
    // Parameters: (1) User name.
    //             (2) Password.
    //             (3) Mode: If true, query user by current user name.
    //                       otherwise, query the user name entered into the dialog.
    // Returns: Failure to confirm the user name and password returns the guest name.
    //          Success returns the confirmed user name.
    // ************************************************************************************************
    public String validateUser(String userName, String password, Boolean useCurrentUser)
      {

        // The userName parameter hides the static field of the same name. This method changes the
        // login only through its return value, which the caller must store.
        if (useCurrentUser)
          {

            userName = ApplicationManager.getUserName();  // user ACNET account user name.

          }

        ResultSet rs = dbAccess.getUser(userName);

        try
          {

            // A row means the user exists. When useCurrentUser is true, no password is compared.
            if (rs.next())
              {

                if (useCurrentUser)
                  {

                    list.addMenuItem.setEnabled(true);
                    list.removeMenuItem.setEnabled(true);
                    list.editMenuItem.setEnabled(true);
                    list.copyMenuItem.setEnabled(true);
                    getWidget("EditLog").setEnabled(true);

                    getWidget("LogIn").setText("Log Out " + userName + "...");

                    return userName;

                  }

                else
                  {

                    // The stored passWord column must equal the entered text exactly, including
                    // case.
                    if (rs.getString("passWord").equals(password))
                      {

                        list.addMenuItem.setEnabled(true);
                        list.removeMenuItem.setEnabled(true);
                        list.editMenuItem.setEnabled(true);
                        list.copyMenuItem.setEnabled(true);
                        getWidget("EditLog").setEnabled(true);

                        getWidget("LogIn").setText("Log Out " + userName + "...");

                        return userName;

                      }

                    else
                      {

                        list.addMenuItem.setEnabled(false);
                        list.removeMenuItem.setEnabled(false);
                        list.editMenuItem.setEnabled(false);
                        list.copyMenuItem.setEnabled(false);
                        getWidget("EditLog").setEnabled(false);

                        getWidget("LogIn").setText("Log In...");

                        return "Guest";

                      }

                  }

              }

            else
              {

                // When the user has no row, the result is the same disabled guest state as a wrong
                // password.
                list.addMenuItem.setEnabled(false);
                list.removeMenuItem.setEnabled(false);
                list.editMenuItem.setEnabled(false);
                list.copyMenuItem.setEnabled(false);
                getWidget("EditLog").setEnabled(false);

                getWidget("LogIn").setText("Log In...");

                return "Guest";

              }

          } catch (SQLException e){

            // A failed query is logged without a dialog and leaves the guest state in place.
            e.printStackTrace();

            reportError(e, null, false);

            list.addMenuItem.setEnabled(false);
            list.removeMenuItem.setEnabled(false);
            list.editMenuItem.setEnabled(false);
            list.copyMenuItem.setEnabled(false);
            getWidget("EditLog").setEnabled(false);

            getWidget("LogIn").setText("Log In...");

            return "Guest";

          }

      }

    // ************************************************************************************************
    //                                                                                   startUpSQL
    // ************************************************************************************************
    private void startUpSQL()
      {

      }

    // *********************************************************************************************
    //                                                                                     jbInit
    // *********************************************************************************************
    @Override
    protected void jbInit()
      {

        // Each action is put in the frame's ActionMap under a key that matches a widget name used
        // elsewhere in this class.
        AbstractAction logInAction = new AbstractAction(){

          public void actionPerformed(ActionEvent ev)
            {

              // matches treats the text as a regex, but "Log In..." matches itself because each
              // dot matches any one character. validateUser sets the text to either this or "Log
              // Out name...", so this test tells the login state.
              if (getWidget("LogIn").getText().matches("Log In...") == true)
                {

                  // Logging in goes through the user dialog, while logging out needs only a
                  // confirmation.
                  DTDialog newDialog = new DTDialog();
                  newDialog.createUserDialog();
                  newDialog.setVisible(true);

                }

              else
                {

                  int answer = JOptionPane.showConfirmDialog(controlsFrame, "Really? Log Out?", "Linac DownTime:  Prompt", JOptionPane.YES_NO_CANCEL_OPTION);

                  // OK_OPTION and YES_OPTION share the value 0, so Yes logs out; No or Cancel
                  // leaves the state unchanged.
                  if (answer == JOptionPane.OK_OPTION)
                    {

                      list.addMenuItem.setEnabled(false);
                      list.removeMenuItem.setEnabled(false);
                      list.editMenuItem.setEnabled(false);
                      list.copyMenuItem.setEnabled(false);
                      getWidget("EditLog").setEnabled(false);

                      getWidget("LogIn").setText("Log In...");

                      // Here userName is the static field, unlike inside validateUser.
                      userName = "Guest";

                    }

                }

            }
          };

        getActionMap().put("LogIn", logInAction);

        AbstractAction editLogAction = new AbstractAction(){

          public void actionPerformed(ActionEvent ev)
            {

              DTDialog newDialog = new DTDialog();
              newDialog.createEditActivityDialog();
              newDialog.setVisible(true);

            }

          };

        getActionMap().put("EditLog", editLogAction);

        // ************************************************  DownTime DataBase Menu events:  *******************************************************

        AbstractAction downTimeDBAction = new AbstractAction(){

          public void actionPerformed(ActionEvent ev)
            {

              // Only records the choice; no connection is opened here.
              source = "Default";

            }

          };

        getActionMap().put("DownTimeDB", downTimeDBAction);

        AbstractAction downTimeBackupDBAction = new AbstractAction(){

          public void actionPerformed(ActionEvent ev)
            {

              // Selecting the backup database likewise just stores the name.
              source = "Backup";

            }

          };

        getActionMap().put("DownTimeBackupDB", downTimeBackupDBAction);

        AbstractAction backupDBAction = new AbstractAction(){

          public void actionPerformed(ActionEvent ev)
            {

              DTDialog newDialog = new DTDialog();
              newDialog.createBackupDBDialog();
              newDialog.setVisible(true);

            }

          };

        getActionMap().put("BackupDB", backupDBAction);

        // ************************************************  Plot Menu events:  **********************************************************

        AbstractAction plotAction = new AbstractAction(){

          public void actionPerformed(ActionEvent ev)
            {

              DTDialog newDialog = new DTDialog();
              newDialog.createNewPlotDialog();
              newDialog.setVisible(true);

            }

          };

        getActionMap().put("Plot", plotAction);

      }

    // *****************************************************************************************
    //                                                                                    Main
    // *****************************************************************************************
    public static void main(String[] args)
      {

        // These are set before any component exists, so tabbed panes created later pick up these
        // colours and font.
        UIManager.put("TabbedPane.tabAreaBackground", Color.LIGHT_GRAY);
        UIManager.put("TabbedPane.font", new Font("Arial", Font.PLAIN, 12));
        UIManager.put("TabbedPane.selected", new Color(238, 238, 238));
        UIManager.put("TabbedPane.contentAreaColor", new Color(238, 238, 238));

        // Runs before the frame is built; the constructor then asks ApplicationManager for the
        // user name.
        ApplicationManager.init(args);

        // No local reference is kept; the static controlsFrame, set by the constructor, holds the
        // instance.
        new BoosterDT();

      }

  }
