/*
 * Main application frame. It builds the shared objects on a startup thread, shows the Pelletron
 * tab, and opens or closes more tabs when events arrive. The constructor first runs jbInit to
 * register named actions. Then setupFrame waits while StartUp creates the setup, periodic reading,
 * IRM access and panels, and each of these gets the same frame-level action. That action checks
 * the event source. Password fields finish a login or a user update. Strings such as "Left
 * Clicked:", "Closed:", "Status:" or "Restart:" open or remove tabs, update the status bar or
 * progress bar, write to the log, or restart collection. Open tabs are stored in tabs by
 * identifier, so asking for a tab again just selects it.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import gov.velvetro.controls.applications.PelletronModeController.PasswordDialog;
import gov.velvetro.controls.applications.PelletronModeController.Security;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.swing.JControlsProgressBar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class PelletronProtection extends JControlsFrame {

	/**
	 * This path is used when no file argument is given and file mode is on.
	 */
	private String file = "C:\\Documents and Settings\\operator\\My Documents\\Pelletron Drawing.txt";	// OFFLINE FILE
	private boolean isFile = true;																		// OFFLINE MODE

	private HashMap tabs = new HashMap();							// OPEN TABS HASHMAP : LABEL -> OBJECT ARRAY [ TEXT LABEL, COMPONENT INSTANCE ]
	private HashMap nested = new HashMap();							// NON-NESTED PAGE HASHMAP : LABEL -> ID
	private JTabbedPane pane = new JTabbedPane();					// TABBED PANEL

	private PelletronPanel pelletron = null;						// PELLETRON DISPLAY COMPONENT
	private ModeControlPanel modeTab = null;						// MODE CONTROL COMPONENT
	private FsmPanel fsmTab = null;									// EMITTANCE REGULATOR FSM COMPONENT
	private FsmRegulatePanel regTab = null;							// EMITTANCE REGULATOR FSM COMPONENT

	private Setup setup = null;										// SETUP BY FILE OR DRAWING DATABASE
	private PeriodicReading reading = null;							// PERIODIC READING OBJECT
	private IrmAccess access = null;								// IRM ACCESS OBEJCT
	private Security security = null;								// SECURITY ACCESS CONTROL OBJECT
	/**
	 * Panels and the reading all get this one action, so their events come back here to action(e).
	 */
	private AbstractAction action = new AbstractAction() {
		public void actionPerformed (ActionEvent e) {
			action(e);
		}
	};

	private int width = 1000, height = 600;
	
	public PelletronProtection (String file) {
		
		// A null file means the drawing text comes from the database; otherwise it is read from
		// the given path.
		this.isFile = (file != null);
		this.file = (file != null) ? file : this.file;
		
		try {
			// If jbInit fails, the error is ignored and the frame is still built.
			jbInit();
		} catch (Exception ex) {
		}
		setupFrame(false);
	}
	public static void main(String[] args) {

		ApplicationManager.init (args);

		// The first command-line argument, if there is one, is the drawing file to read.
		PelletronProtection pelletron = new PelletronProtection ((args != null && args.length != 0) ? args [0] : null);
		pelletron.setVisible (true);
	}

	public void setupFrame (boolean isResized) {
			
		if (!isResized) {
			
			// StartUp sets isDone after its catch block, so this loop, which checks every 100 ms,
			// ends even if startup fails.
			progress(true);
			
			StartUp startUp = new StartUp();
			startUp.start();
			
			while (!startUp.isDone) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {}
			}
			
			progress(false);
			
			// Closing the window does nothing by itself; the program exits only through
			// ExitAllAction.
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					frameComponentResized(e);
				}
			});
		}
		// The content is rebuilt from scratch. The Pelletron tab goes in first, and then every tab
		// stored in tabs is added back.
		getContentPane().removeAll();
		pane.removeAll();

		String[] label = { "Pelletron" };
		// pelletron is built by StartUp; it stays null if startup failed and is then skipped.
		JPanel[] panels = { pelletron };
		for (int i = 0; i < label.length; i++) {
			if (panels[i] == null) continue;
			panels[i].setPreferredSize(new Dimension(width, height));
			pane.addTab(label[i], null, panels[i], label[i]);
		}
		setupTabbedPane();
		getContentPane().add(pane);
		pack();
		validate();
		repaint();
	}
	private void setupTabbedPane() {

		// Tabs are added back in HashMap iteration order, not in the order they were opened.
		Iterator iter = tabs.values().iterator();
		while (iter.hasNext()) {
			Object[] data = (Object[]) iter.next();
			((JPanel) data[1]).setPreferredSize(new Dimension(width, height));
			pane.addTab((String) data[0], (JPanel) data[1]);
		}
	}
	public void frameComponentResized(ComponentEvent e) {
	}
	
	private DaqUser user = null;
	private void getUser() {
		
		try {
			user = (DaqUser) ApplicationManager.getDaqUser(true);
		} catch (Exception ex) {
		}
	}
	/**
	 * The order of steps matters here. The setup and its compMap must exist before the reading and
	 * access, which use them, and the panels come last. An exception leaves every later field
	 * null.
	 */
	public class StartUp extends Thread {

		protected boolean isDone = false;
		public void run() {

			try {
				getUser();	// OBTAIN TOKEN ACCESS FROM FRAMEWORK
							// SELECT LOAD OR READ TEXT BASED ON FILE MODE
				setup = new Setup();
				// Database text number 1 is used when not in file mode.
				String display = (isFile) ? TextParser.readFile(file) : Database.getText(1);
				setup.compMap = TextParser.parse("", display);

				security = new Security();
				reading = new PeriodicReading(user, setup, action);
				reading.startCollecting();

				access = new IrmAccess(user, setup);
				access.populate(-1);
				
				pelletron = new PelletronPanel(reading, setup, access, security, action);
				modeTab = new ModeControlPanel(setup, security, action);
				fsmTab = new FsmPanel(setup, security, action);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			isDone = true;
		}
	}
	private void action (ActionEvent e) {

		Object source = e.getSource();
		if (source instanceof JPasswordField) {
			JPasswordField field = (JPasswordField) source;
			String name = field.getName();
			// Operation 1 is the login dialog opened by userLogin, and operation 3 is the
			// user-update dialog opened by modifyUsers. The dialog closes whether or not the check
			// passes.
			if (name.startsWith("Password") && password.getOperation() == 1) {
				if (security.verify(password.getName(), password.getPassword(), 9)) {
					setStatusText("Secure User < " + security.getName() + " >");
				}
				closePassword();
			} else if (name.startsWith("Confirm") && password.getOperation() == 3) {
				try {
					// A lower level number is more privileged; no user gets more than the operator has.
					Database.setSecurity(Math.max(password.getLevel(), security.getLevel()), password.getName(), password.getPassword());
					gov.velvetro.controls.applications.PelletronModeController.GenericPanel.log(this, security, "User < " + password.getName() + " > Added or Modified", -1);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(this, ex);
				}
				closePassword();
			} 
		} else if (source instanceof String) {
			String name = (String) source;
			if (name.startsWith("Left Clicked:")) {
				// The prefixes are cut off by their length: "Left Clicked:" has 13 characters,
				// "Closed:" and "Status:" have 7, "Progress:" has 9 and "Log:" has 4. For example,
				// "Left Clicked: FSM1" opens "FSM1".
				addTab (name.substring(13).trim());
			} else if (name.startsWith("Closed:")) {
				removeTab (name.substring(7).trim());
			} else if (name.startsWith("ModeControl")) {
				addTab ("ModeControl");
			} else if (name.startsWith("Status:")) {
				setStatusText(name.substring(7));
			} else if (name.startsWith("Progress:")) {
				// The progress bar turns on only for the text "true", in any case.
				progress(Boolean.valueOf(name.substring(9).trim()));
			} else if (name.startsWith("Log:")) {
				log(name.substring(4));
			} else if (name.startsWith("Restart:")) {
				// A restart from an event skips the confirmation dialog and is logged as a
				// timeout.
				restart(false);
			}
		}
	}
	private void addTab (String ident) {
	
		// tabs is keyed by the full identifier, while the id from Setup.getId chooses the panel
		// type by its prefix. The checks run in order, and the last branch opens a graph.
		Object[] data = (Object[]) tabs.get(ident);
		String id = Setup.getId(ident);		

		if (data == null && id.startsWith("FSM")) {
			String label = "FSM";
			// The FSM panel made at startup is reused; a new one is made only if that field is
			// null.
			FsmPanel tab = (fsmTab != null) ? fsmTab : new FsmPanel (setup, security, action);
			Object[] insert = { label, tab };
			tabs.put(ident, insert);
			pane.addTab(label, tab);
			try {
				pane.setSelectedComponent(tab);
			} catch (Exception ex) {}
		} else if (data == null && id.startsWith("REGFSM")) {
			String label = "FSM";
			FsmRegulatePanel tab = (regTab != null) ? regTab : new FsmRegulatePanel (setup, security, action);
			Object[] insert = { label, tab };
			tabs.put(ident, insert);
			pane.addTab(label, tab);
			try {
				pane.setSelectedComponent(tab);
			} catch (Exception ex) {}
		} else if (data == null && id.startsWith("ModeControl")) {
			String label = "Mode Control";
			ModeControlPanel tab = (modeTab != null) ? modeTab : new ModeControlPanel (setup, security, action);
			Object[] insert = { label, tab };
			tabs.put(ident, insert);
			pane.addTab(label, tab);
			try {
				pane.setSelectedComponent(tab);
			} catch (Exception ex) {}
		} else if (data == null && id.startsWith("Setup")) {
			String label = "Configuration Panel";
			SetupPanel tab = new SetupPanel (setup, action);
			Object[] insert = { label, tab };
			tabs.put(ident, insert);
			pane.addTab(label, tab);
			try {
				pane.setSelectedComponent(tab);
			} catch (Exception ex) {}
		} else if (data == null && id.startsWith("Nested")) {
			// "Nested" has 6 characters, so the label is whatever follows it in the id.
			String label = id.substring(6);
			TabPanel tab = new TabPanel (ident, reading, setup, access, security, action);
			Object[] insert = { label, tab };
			tabs.put(ident, insert);
			pane.addTab(label, tab);
			try {
				pane.setSelectedComponent(tab);
			} catch (Exception ex) {}
		} else if (data == null) {
			String label = id + " GRAPH";
			int index = setup.getIndex(ident.trim());
			// Nothing opens if the identifier has no index. It also stays closed when the source
			// is not 0 and the index is not a channel.
			if (index == -1 || (setup.source != 0 && !setup.isChannel(index))) return;
			GraphPanel tab = new GraphPanel (setup.source, index, reading, setup, access, action);
			Object[] insert = { label, tab };
			tabs.put(ident, insert);
			pane.addTab(label, tab);
			try {
				pane.setSelectedComponent(tab);
			} catch (Exception ex) {}
		} else {
			// An identifier that is already open just selects its tab.
			JPanel tab = (JPanel) data[1];
			try {
				pane.setSelectedComponent(tab);
			} catch (Exception ex) {}
		}
	}
	private void removeTab (String ident) {
		
		Object[] data = (Object[]) tabs.get(ident);
		String id = Setup.getId(ident);
		if (data != null) {
			setStatusText(" ");
			JPanel tab = (JPanel) data[1];
			try {
				// The first tab is selected before the removal, so selection moves there.
				pane.setSelectedIndex(0);
			} catch (Exception ex) {}
			pane.remove(tab);
			tabs.remove(ident);
			// FSM panels also have close() called; other panels are only removed.
			if (id.startsWith("FSM")) {
				((FsmPanel) data[1]).close();
			}
		}
	}
	
	/**
	 * Registers the named actions. SetupAction sends a "Left Clicked:Setup" event, so the
	 * configuration tab opens the same way as a clicked component.
	 */
	protected void jbInit() throws Exception {
		
		getActionMap().put("ExitAllAction", new AbstractAction() {
			public void actionPerformed (ActionEvent e) {
				System.exit(0);
			}
		});
		getActionMap().put("SetupAction", new AbstractAction() {
			public void actionPerformed (ActionEvent e) {
				action.actionPerformed(new ActionEvent("Left Clicked:Setup", 0, null));
			}
		});
		getActionMap().put("UserLoginAction", new AbstractAction() {
			public void actionPerformed (ActionEvent e) {
				userLogin();
			}
		});
		getActionMap().put("UserViewAction", new AbstractAction() {
			public void actionPerformed (ActionEvent e) {
				showUsers();
			}
		});
		getActionMap().put("UserAddAction", new AbstractAction() {
			public void actionPerformed (ActionEvent e) {
				modifyUsers();
			}
		});
		getActionMap().put("RestartAction", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				restart (true);
			}
		});
		getActionMap().put("LogAction", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				logPanel();
			}
		});
		getActionMap().put("SummaryAction", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				summaryPanel();
			}
		});
	}

	private PasswordDialog password = null;
	/**
	 * At most one password dialog is tracked; it is hidden and dropped before a new one is made.
	 */
	private void closePassword() {
		
		if (password != null) {
			password.setVisible(false);
			password = null;
		}
	}
	private void userLogin() {

		closePassword();
		// The login dialog is filled with the current user's name, level and password.
		password = new PasswordDialog (this, 1, security.getName(), security.getLevel(), security.getPassword(), action);
		password.setLocationRelativeTo(this);
		password.setVisible(true);
	}
	private void showUsers() {
		
		try {
			String[] names = Database.getSecurity();	// user_id's
			String text = "";
			// The user names are joined with one name per line.
			for (int i = 0; i < names.length; i++) {
				text = text.concat(names[i] + "\n");
			}
			JTextArea area = new JTextArea (text);
			JScrollPane pane = new JScrollPane (area);
			JDialog dialog = new JDialog (gov.velvetro.controls.applications.PelletronModeController.GenericPanel.frameIt(getParent()));
			dialog.getContentPane().add(pane);
			dialog.pack();
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);			
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex);
		}
	}
	private void modifyUsers() {
		
		// The update goes ahead only if GenericPanel.isSecure approves level 5.
		if (!gov.velvetro.controls.applications.PelletronModeController.GenericPanel.isSecure (this, security, "User Update Halted", 5)) return;
		closePassword();
		// The user-update dialog opens with level 0.
		password = new PasswordDialog (this, 3, security.getName(), 0, security.getPassword(), action);
		password.setLocationRelativeTo(this);
		password.setVisible(true);
	}

	private void setStatusText (String text) {
		// If there is no status widget, the text is dropped.
		ControlsWidget widget = getWidget("Status");
		if (widget != null) {
			widget.setText(text);
		}
	}
	private void progress (boolean progress) {
		ControlsWidget widget = getWidget("Progress");
		if (widget != null) {
			Object[] components = widget.getComponents();
			// The progress widget's first component is treated as its progress bar.
			JControlsProgressBar bar = (JControlsProgressBar) components[0];
			bar.setIndeterminate(progress);
			bar.repaint();
		}
	}
	private void restart(boolean isUser) {
	
		// A Yes answer counts, because JOptionPane.YES_OPTION and OK_OPTION are both 0.
		if (isUser && JOptionPane.showConfirmDialog(this, "Restart Data Acquisition?") != JOptionPane.OK_OPTION) return;		
		log((isUser) ? "Data Collection Restarted By User" : "Timeout Detected : Data Collection Restarting");	
		reading.startCollecting();
	}
	private void log (String text) {
		
		try {
			// Logging errors are ignored.
			Database.log (System.currentTimeMillis(), ApplicationManager.getUserName(), text);
		} catch (Exception ex) {}
	}
	private void logPanel() {
		
		String label = "User Log";
		LogPanel tab = new LogPanel(action);
		Object[] insert = { label, tab };
		// The tab is stored under its label, so setupTabbedPane adds it back and removeTab can
		// find it by that label.
		tabs.put(label, insert);
		pane.addTab(label, tab);
		try {
			pane.setSelectedComponent(tab);
		} catch (Exception ex) {}
	}
	private void summaryPanel() {
		
		String label = "Summary Log";
		SummaryLogPanel tab = new SummaryLogPanel (setup, action);
		Object[] insert = { label, tab };
		tabs.put(label, insert);
		pane.addTab(label, tab);
		try {
			pane.setSelectedComponent(tab);
		} catch (Exception ex) {}
	}
}
