/*
 * Builds the main downtime window: a list on the left, and on the right a table above a read-only
 * HTML pane, with a toolbar at the bottom and a shared progress bar taken from the framework's
 * "Progress" widget. Construction runs a startup backup and then looks up the framework's user. If
 * that user is found, the list's add, remove, edit and copy menu items and the EditLog widget are
 * enabled; otherwise the frame stays in Guest mode with them disabled. Static fields hold the
 * frame, the progress bar, the data source choice, the current user and shared date formats, so
 * other classes can reach them. jbInit registers the named actions for login and logout, editing,
 * source selection, backup and plotting, and most of these open a DTDialog.
 */
package gov.velvetro.controls.applications.LinacDT;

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

public class LinacDT extends JControlsFrame {
	public DTTable table;
	public DTToolBar toolBar;
	public JScrollPane tableScrollPane;
	private DTDBAccess dbAccess = new DTDBAccess();
	public DTDBBackup dbBackup = new DTDBBackup();
	public JSplitPane outerSplitPane, innerSplitPane;
	private JScrollPane editorPaneScrollPane;
	public DTList list;
	public JEditorPane editorPane;
	/**
	 * Static so reportError can reach it; it is only assigned in the constructor, so reportError
	 * needs a LinacDT to have been built first.
	 */
	public static JProgressBar progressBar;
	/**
	 * Holds "Default" or "Backup", set by the DownTimeDB and DownTimeBackupDB actions.
	 */
	public static String source = "Default";
	public static LinacDT controlsFrame;
	/**
	 * Shared date patterns; the output pattern puts three spaces between the date and the time.
	 */
	public static DateFormat normalDateOutFormat = new SimpleDateFormat("MM/dd/yyyy   HH:mm:ss");
	public static DateFormat normalDateFormat = new SimpleDateFormat("MM/dd/yyyy");
	public static DateFormat normalTimeFormat = new SimpleDateFormat("HH:mm:ss");
	public static DateFormat acnetDateFormat = new SimpleDateFormat("dd-MMM-yyyy-HH:mm:ss");
	public static DateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	public static Logger downTimeErrorLogger = Logger.getLogger("gov.velvetro.controls.applications.LinacDT");
	/**
	 * Holds "Guest" when nobody is signed in; the constructor's validateUser result and the logout
	 * action keep it in step with the menu state.
	 */
	public static String userName = "Guest";

	public LinacDT() {

		// Set first so static helpers such as reportError have a parent frame for their dialog.
		controlsFrame = this;

		// The framework widget is a container, and its first child is the actual progress bar.
		progressBar = (JProgressBar) this.getWidget("Progress").getComponents()[0];

		progressBar.setValue(100);
		progressBar.setString("");
		progressBar.setStringPainted(true);
		progressBar.setIndeterminate(true);
		
		this.setIconImage((new ImageIcon(getClass().getResource(	"Graphics/FermiIcon.gif"))).getImage());
		
		this.setLayout(new BorderLayout(0, 5));
		
		this.setTitle("Linac DownTime");

		this.setSize(700, 500);
		list = new DTList();
		JScrollPane pane = new JScrollPane(list);
		pane.getViewport().setBackground(Color.WHITE);
		// Keeps the list at least 115 pixels wide when the outer divider moves.
		pane.setMinimumSize(new Dimension(115, getHeight()));

		table = new DTTable();
		tableScrollPane = new JScrollPane(table);
		
		editorPane = new JEditorPane();
		editorPane.setContentType("text/html");
		editorPane.setEditable(false);
		editorPaneScrollPane = new JScrollPane(editorPane);

		innerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		innerSplitPane.setOneTouchExpandable(true);
		innerSplitPane.setBorder(null );
		innerSplitPane.setDividerLocation(305);
		// A resize weight of 1 gives all extra height to the table on top, and the editor pane
		// keeps its size.
		innerSplitPane.setResizeWeight(1);
		innerSplitPane.setBottomComponent(editorPaneScrollPane);
		innerSplitPane.setTopComponent(tableScrollPane);

		
		
		outerSplitPane = new JSplitPane();
		outerSplitPane.setOneTouchExpandable(true);
		outerSplitPane.setLeftComponent(pane);
		outerSplitPane.setRightComponent(innerSplitPane);

		this.add(outerSplitPane, BorderLayout.CENTER);

		toolBar = new DTToolBar();
		this.add(toolBar, BorderLayout.SOUTH);

		this.repaint();
		this.validate();

		dbBackup.doStartupBackup();
		// Runs last because validateUser enables or disables the list's menu items, so list must
		// already exist.
		userName = validateUser(null, null, true);

	}

	/**
	 * Logs one warning line: the exception message, then one Class/Method/Line group for each
	 * stack frame whose class name contains the applications package, then the description. With
	 * no exception, only the description is logged. For example, two application frames give
	 * "Error: msg, Class: .., Method: .., Line: 10, Class: .., Method: .., Line: 20, Description:
	 * ..". The error text then stays on the progress bar for three seconds before it is cleared,
	 * and a dialog appears only when doGUI is Boolean.TRUE.
	 */
	public static void reportError(Exception except, String msg, Boolean doGUI) {
		StringBuffer buffy = new StringBuffer();
		if (except != null) {
			// String.valueOf turns a null message into the text "null"; double quotes are stripped
			// from the message and from the frame names.
			buffy.append("Error: " + String.valueOf(except.getMessage()).replace("\"", ""));
			for (int i = 0; i < except.getStackTrace().length; i++) {
				if (except.getStackTrace()[i].getClassName().contains("gov.velvetro.controls.applications")) {
					buffy.append(", Class: " + except.getStackTrace()[i].getClassName().replace("\"", "") + ", ");
					buffy.append("Method: " + except.getStackTrace()[i].getMethodName().replace("\"", "") + ", ");
					buffy.append("Line: " + except.getStackTrace()[i].getLineNumber());
				}
			}
			if (msg != null && msg.length() > 0)
				buffy.append(", Description: " + msg);
		} else if (msg != null && msg.length() > 0)
			buffy.append("Description: " + msg);
		downTimeErrorLogger.warning(buffy.toString());
		// The bar leaves indeterminate mode here and is not put back into it.
		progressBar.setIndeterminate(false);
		progressBar.setString("Error: Check Messages");
		// a null doGUI means no dialog
		if (Boolean.TRUE.equals(doGUI))
			JOptionPane.showMessageDialog(controlsFrame, except.getMessage(), "Linac DownTime:  Error", JOptionPane.ERROR_MESSAGE);
		try {
			// Blocks the calling thread for three seconds before the error text is cleared.
			Thread.sleep(3000);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		progressBar.setString("");
	}

	/**
	 * With doAppUser true, the name comes from ApplicationManager and a matching user row is
	 * enough; otherwise the row's passWord column must equal pw. A found row with a match enables
	 * the editing menu items and EditLog, relabels LogIn as "Log Out <name>..." and returns the
	 * name. A missing row, a wrong password or an SQLException disables them, resets the label to
	 * "Log In..." and returns "Guest".
	 */
	public String validateUser(String uName, String pw, Boolean doAppUser){
		if(doAppUser)
			uName = ApplicationManager.getUserName();
		ResultSet result = dbAccess.getUser(uName);
		try {
			if(result.next()){
				if(doAppUser){
					list.addMenuItem.setEnabled(true);
					list.removeMenuItem.setEnabled(true);
					list.editMenuItem.setEnabled(true);
					list.copyMenuItem.setEnabled(true);
					this.getWidget("EditLog").setEnabled(true);
					this.getWidget("LogIn").setText("Log Out " + uName + "...");
					return uName;
				} else {
					// The comparison is exact and case-sensitive.
					if(result.getString("passWord").equals(pw)){
						list.addMenuItem.setEnabled(true);
						list.removeMenuItem.setEnabled(true);
						list.editMenuItem.setEnabled(true);
						list.copyMenuItem.setEnabled(true);
						this.getWidget("EditLog").setEnabled(true);
						this.getWidget("LogIn").setText("Log Out " + uName + "...");
						return uName;
					} else {
						list.addMenuItem.setEnabled(false);
						list.removeMenuItem.setEnabled(false);
						list.editMenuItem.setEnabled(false);
						list.copyMenuItem.setEnabled(false);
						this.getWidget("EditLog").setEnabled(false);
						this.getWidget("LogIn").setText("Log In...");
						return "Guest";
					}
				}
			}else {
				list.addMenuItem.setEnabled(false);
				list.removeMenuItem.setEnabled(false);
				list.editMenuItem.setEnabled(false);
				list.copyMenuItem.setEnabled(false);
				this.getWidget("EditLog").setEnabled(false);
				this.getWidget("LogIn").setText("Log In...");
				return "Guest";
			}	
		} catch (SQLException e) {
			e.printStackTrace();
			// Passing null for doGUI logs the error without showing a dialog.
			LinacDT.reportError(e, null, null);
			list.addMenuItem.setEnabled(false);
			list.removeMenuItem.setEnabled(false);
			list.editMenuItem.setEnabled(false);
			list.copyMenuItem.setEnabled(false);
			this.getWidget("EditLog").setEnabled(false);
			this.getWidget("LogIn").setText("Log In...");
			return "Guest";
		}
	}

	private void startUpSQL() {
	}

	/**
	 * Registers the frame's actions under string keys in its action map; the LogIn and EditLog
	 * keys match names also passed to getWidget.
	 */
	protected void jbInit() {

		this.getActionMap().put("LogIn", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				// The button text doubles as the login state: "Log In..." opens the user dialog,
				// and any other text means a user is signed in and leads to the logout prompt.
				if(getWidget("LogIn").getText().matches("Log In...")){
					DTDialog loginDialog = new DTDialog();
					loginDialog.createUserDialog();
					loginDialog.setVisible(true);
				} else{
					int response = JOptionPane.showConfirmDialog(controlsFrame,
							"Really? Log Out?",
							"Linac DownTime:  Prompt",
							JOptionPane.YES_NO_CANCEL_OPTION);
					// OK_OPTION has the same value as YES_OPTION, so only Yes logs out; No and
					// Cancel leave the user signed in.
					if(response == JOptionPane.OK_OPTION){
						list.addMenuItem.setEnabled(false);
						list.removeMenuItem.setEnabled(false);
						list.editMenuItem.setEnabled(false);
						list.copyMenuItem.setEnabled(false);
						getWidget("EditLog").setEnabled(false);
						getWidget("LogIn").setText("Log In...");
						// Resets the static user directly rather than going through validateUser.
						userName = "Guest";
					}
				}
			}
		});

		this.getActionMap().put("EditLog", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				DTDialog addActivityDialog = new DTDialog();
				addActivityDialog.createEditActivityDialog();
				addActivityDialog.setVisible(true);
			}
		});

		this.getActionMap().put("DownTimeDB", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Only the static source flag changes; nothing is reloaded here.
				LinacDT.source = "Default";

			}
		});

		this.getActionMap().put("DownTimeBackupDB", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				LinacDT.source = "Backup";

			}
		});

		this.getActionMap().put("BackupDB", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				DTDialog backupDialog = new DTDialog();
				backupDialog.createBackupDBDialog();
				backupDialog.setVisible(true);

			}
		});

		this.getActionMap().put("Plot", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				DTDialog newPlotDialog = new DTDialog();
				newPlotDialog.createNewPlotDialog();
				newPlotDialog.setVisible(true);
			}
		});
	}

	public static void main(String[] args) {
		// These look-and-feel defaults are set before ApplicationManager.init and the frame are
		// created, so tabbed panes built later use them.
		UIManager.put("TabbedPane.tabAreaBackground",Color.LIGHT_GRAY);
		UIManager.put("TabbedPane.font", new Font("Arial", Font.PLAIN, 12));
		UIManager.put("TabbedPane.selected", new Color(238, 238, 238));
		UIManager.put("TabbedPane.contentAreaColor", new Color(238, 238, 238));
		ApplicationManager.init(args);
		new LinacDT();
	}
}
