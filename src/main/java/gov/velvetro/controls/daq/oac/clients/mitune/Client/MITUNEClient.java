/*
 * Runs a desktop client that first sets Swing look-and-feel defaults, then checks for a Kerberos
 * login, and only with one starts the application framework and opens the frame. The frame reads
 * its progress bar, status label, buttons and import menu item from the framework layout by name.
 * It builds a navigation tree of machine and control setups from the database on the left and a
 * navigation panel on the right. Selecting a control setup node replaces the right panel with one
 * for that setup. A right-click stores the cursor position and shows a context menu, and
 * actionPerformed later uses that stored point to find the setup to add, copy or view. Setups can
 * also be imported from an XML file into a setup dialog.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;
import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXML;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.swing.JControlsButton;
import gov.velvetro.controls.framework.swing.JControlsMenuItem;
import gov.velvetro.controls.kerberos.KerberosLoginContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.codec.DecoderException;

public class MITUNEClient extends JControlsFrame implements ActionListener, TreeSelectionListener, MouseListener {
	private static final Logger logger = Logger.getLogger(MITUNEClient.class.getName());
	private static final long serialVersionUID = 1L;
	/**
	 * Field initializers run after the superclass constructor, so the named widgets must already
	 * exist in the frame layout by then; each field takes the first child component of its named
	 * widget.
	 */
	private final JProgressBar progressBar = (JProgressBar) getWidget("Progress").getComponents()[0];
	private final JControlsButton addSetupButton = (JControlsButton) getWidget("AddSetupButton").getComponents()[0];
	private final JControlsButton updateNavigationTreeButton = (JControlsButton) getWidget("UpdateNavigationTreeButton").getComponents()[0];
	private final JControlsMenuItem importSetupMenuItem = (JControlsMenuItem) getWidget("ImportSetupMenuItem").getComponents()[0];
	private final JLabel statusBar = (JLabel) getWidget("Status").getComponents()[0];
	private MITUNEClientNavigationTree navigationTree;
	private MITUNEClientNavigationPanel navigationPanel;
	private JSplitPane contentSplitPane;
	private JPopupMenu navigationTreePopupMenu;
	private JMenuItem viewEditSetupPopupMenuItem;
	private JMenuItem addSetupPopupMenuItem;
	/**
	 * Set on each right-button press over the tree and read later by the popup menu commands; the
	 * popup items can only be clicked after such a press has set it.
	 */
	private Point cursorPoint;
	private JMenuItem copySetupPopupMenuItem;
	private JFileChooser importSetupFileChooser;

	public MITUNEClient(final String[] args) {
		/* To import Machine/Control Setup configurations. */
		final FileNameExtensionFilter filter = new FileNameExtensionFilter("XML", "xml");
		// Both added filters accept the .xml extension, and setFileFilter makes the first one the
		// filter selected when the dialog opens.
		this.importSetupFileChooser = new JFileChooser();
		this.importSetupFileChooser.addChoosableFileFilter(filter);
		this.importSetupFileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Setup files", "xml"));
		this.importSetupFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		this.importSetupFileChooser.setDialogTitle("Import Setup");
		this.importSetupFileChooser.setFileFilter(filter);
		logger.log(Level.INFO, "Setting progressbar and status labels...");
		/* Widgets in the status bar. */
		progressBar.setValue(100);
		progressBar.setIndeterminate(false);
		progressBar.setStringPainted(true);
		progressBar.setString("");
		statusBar.setFont(getFont());
		statusBar.setOpaque(true);
		/* Add ActionListener's to the buttons. */
		addSetupButton.addActionListener(this);
		updateNavigationTreeButton.addActionListener(this);
		importSetupMenuItem.addActionListener(this);
		/* Default right hand side component of the contentSplitPane. */
		logger.log(Level.INFO, "Creating default navigation panel...");
		// Placeholder right-hand panel for the root path; it is closed and replaced the first time
		// a control setup node is selected.
		navigationPanel = new MITUNEClientNavigationPanel(this, new TreePath("MITUNE"));
		logger.log(Level.INFO, "Creating navigation tree...");
		
		/* Context menu items for the navigation tree. */
		addSetupPopupMenuItem = new JMenuItem("Add setup...");
		// The popup items start hidden, and mousePressed picks which of them are visible before
		// each showing.
		addSetupPopupMenuItem.setActionCommand("ADD_SETUP");
		addSetupPopupMenuItem.addActionListener(this);
		addSetupPopupMenuItem.setVisible(false);
		viewEditSetupPopupMenuItem = new JMenuItem("View/Edit setup...");
		viewEditSetupPopupMenuItem.setActionCommand("VIEW_EDIT_SETUP");
		viewEditSetupPopupMenuItem.addActionListener(this);
		viewEditSetupPopupMenuItem.setVisible(false);
		copySetupPopupMenuItem = new JMenuItem("Copy setup...");
		copySetupPopupMenuItem.setActionCommand("COPY_SETUP");
		copySetupPopupMenuItem.addActionListener(this);
		copySetupPopupMenuItem.setVisible(false);
		navigationTreePopupMenu = new JPopupMenu();
		navigationTreePopupMenu.add(viewEditSetupPopupMenuItem);
		navigationTreePopupMenu.add(addSetupPopupMenuItem);
		navigationTreePopupMenu.add(copySetupPopupMenuItem);
		
		/* Create the navigation tree. */
		try {
			logger.log(Level.INFO, "Retrieving machines and setup configurations from database...");
			// Building the tree reads and deserializes the machines and setups from the database,
			// which is where the caught SQL, IO, class and decoder exceptions come from.
			navigationTree = new MITUNEClientNavigationTree(this);
			navigationTree.setBorder(BorderFactory.createMatteBorder(5, 10, 5, 10, Color.WHITE));
			navigationTree.setFont(new Font("Arial", Font.PLAIN, 12));
			navigationTree.addTreeSelectionListener(this);
			navigationTree.addMouseListener(this);
			final JScrollPane navigationPanelScrollPane = new JScrollPane(navigationTree);
			navigationPanelScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY), BorderFactory.createMatteBorder(0, 0, 0, 0, Color.WHITE)));
			navigationPanelScrollPane.setPreferredSize(new Dimension(200, getHeight()));
			/* Create the contentSplitPane. */
			logger.log(Level.INFO, "Creating content split pane...");
			contentSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			contentSplitPane.setLeftComponent(navigationPanelScrollPane);
			contentSplitPane.setRightComponent(navigationPanel);
			// The divider sits at 225 pixels, a little wider than the scroll pane's preferred
			// width of 200.
			contentSplitPane.setDividerLocation(225);
			contentSplitPane.setOneTouchExpandable(true);
		} catch (SQLException e) {
			// Errors here are logged only, and construction goes on to show the frame.
			logger.log(Level.SEVERE, "Unable to read machine setups from db.", e);
		} catch (IOException | ClassNotFoundException | DecoderException e) {
			logger.log(Level.SEVERE, "Unable to deserialize machine/setups from db.", e);
		}

		/* Show the frame. */
		logger.log(Level.INFO, "Setting frame visible...");
		setContentPane(contentSplitPane);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/frameIconGraphics/fermi/Fnal64.png")));
		// The title is built from two application properties, in the form "<title> v<version>".
		setTitle(String.format("%1$s v%2$s", ApplicationManager.getProperties().getProperty("application.title"), ApplicationManager.getProperties().getProperty("application.version")));
		setSize(1200, 900);
		setVisible(true);
		logger.log(Level.INFO, "Done starting client.");
	}

	/**
	 * Reacts only to selections in the navigation tree whose last node holds a MITUNEControlSetup;
	 * selecting any other node, or clearing the selection, leaves the current panel in place. The
	 * old panel is closed before the new one is built, and any exception is logged as a warning.
	 */
	@Override
	public void valueChanged(final TreeSelectionEvent event) {
		try {
			/* Update the right side Navigation panel of the frame depending on the user selection of the navigationTree. */
			if (event.getSource() == navigationTree) {
				/* Get the current TreePath selected in the navigationTree. */
				final TreePath selectionPath = navigationTree.getSelectionPath();
				if (selectionPath != null) {
					/* Make sure the selection is a control setup node in the tree. */
					if (((DefaultMutableTreeNode) selectionPath.getLastPathComponent()).getUserObject() instanceof MITUNEControlSetup) {
						/* Find the setup configuration associated with this tree path. */
						final MITUNEControlSetup treePathControlSetup = navigationTree.getTreePathControlSetup(selectionPath);
						/* Show some progress that the client is doing something.  This clears when the constructor for the Navigation panel is done. */
						progressBar.setValue(0);
						progressBar.setIndeterminate(true);
						statusBar.setText("Loading control display...");
						/* Close the current navigationPanel. */
						navigationPanel.close();
						/* Construct a Navigation panel for the selected control setup and show it on the frame. */
						navigationPanel = new MITUNEClientControlSetupNavigationPanel(this, selectionPath, treePathControlSetup);
						/* Finished constructing the Navigation panel.  Reset progress bar and status label. */
						progressBar.setValue(100);
						progressBar.setIndeterminate(false);
						statusBar.setText("");
						contentSplitPane.setRightComponent(navigationPanel);
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "An Exception occured.", e);
		}
	}

	/**
	 * The UIManager entries are set before any component exists so that every tab pane and tree
	 * created later picks them up; the empty ImageIcons remove the tree's expand and collapse
	 * icons. Without a Kerberos login the user only sees a warning dialog, and the framework and
	 * frame are never started.
	 */
	public static void main(final String[] args) {
		logger.log(Level.INFO, "Setting up UIManager...");
		UIManager.put("TabbedPane.tabAreaBackground", new Color(238, 238, 238));
		UIManager.put("TabbedPane.background", new Color(238, 238, 238));
		UIManager.put("TabbedPane.lightHighlight", Color.GRAY);
		UIManager.put("TabbedPane.shadow", Color.GRAY);
		UIManager.put("TabbedPane.darkShadow", Color.GRAY);
		UIManager.put("TabbedPane.contentBorderInsets", new Insets(1, 0, 0, 0));
		UIManager.put("TabbedPane.selected", new Color(238, 238, 238));
		UIManager.put("TabbedPane.contentBorderColor", new Color(238, 238, 238));
		UIManager.put("TabbedPane.contentAreaColor", new Color(238, 238, 238));
		UIManager.put("Tree.collapsedIcon", new ImageIcon());
		UIManager.put("Tree.expandedIcon", new ImageIcon());
		
		logger.log(Level.INFO, "Checing kerberos credentials...");
		if (!hasKerberosPrinciple()) {
			logger.log(Level.WARNING, "No Kerberos principle found on program start.");
			JOptionPane.showMessageDialog(null, "No Kerberos principle was found. Please authenticate.", "MITUNE Orbit Correction: No Kerberos Principle", JOptionPane.WARNING_MESSAGE);
		}
		else {
			logger.log(Level.INFO, "Initializing ApplicationManager...");
			ApplicationManager.init(args);
			try {
				logger.log(Level.INFO, "Starting client...");
				new MITUNEClient(args);
			} catch (Exception | Error e) {
				// Errors as well as exceptions from the constructor are caught and logged, so main
				// ends quietly instead of with a stack trace.
				logger.log(Level.SEVERE, "", e);
			}
		}
	}

	/**
	 * Attempts a Kerberos login; any LoginException counts as no principal and yields false.
	 */
	private static Boolean hasKerberosPrinciple() {
		final KerberosLoginContext instance = KerberosLoginContext.getInstance();
		try {
			instance.login();
		} catch (LoginException e) {
			return false;
		}
		return true;
	}

	@Override
	public void mouseClicked(final MouseEvent event) {
	}

	@Override
	public void mousePressed(final MouseEvent event) {
		// Reacts to the right button or to the platform popup trigger. Each item is enabled only
		// while the framework's DAE support is unlocked. Over a control setup node the menu shows
		// view/edit and copy; over any other node or over empty space it shows only add.
		if (event.getSource() == navigationTree && (event.getButton() == MouseEvent.BUTTON3 || event.isPopupTrigger())) {
			final TreePath pathForLocation = navigationTree.getPathForLocation(event.getX(), event.getY());
			cursorPoint = new Point(event.getX(), event.getY());
			addSetupPopupMenuItem.setEnabled(ApplicationManager.getDaeSupport().isUnlocked());
			viewEditSetupPopupMenuItem.setEnabled(ApplicationManager.getDaeSupport().isUnlocked());
			copySetupPopupMenuItem.setEnabled(ApplicationManager.getDaeSupport().isUnlocked());
			if (pathForLocation != null && ((DefaultMutableTreeNode) pathForLocation.getLastPathComponent()).getUserObject() instanceof MITUNEControlSetup) {
				addSetupPopupMenuItem.setVisible(false);
				viewEditSetupPopupMenuItem.setVisible(true);
				copySetupPopupMenuItem.setVisible(true);
			}
			else {
				addSetupPopupMenuItem.setVisible(true);
				viewEditSetupPopupMenuItem.setVisible(false);
				copySetupPopupMenuItem.setVisible(false);
			}
			navigationTreePopupMenu.show(navigationTree, event.getX(), event.getY());
		}
	}

	@Override
	public void mouseReleased(final MouseEvent event) {
	}

	@Override
	public void mouseEntered(final MouseEvent event) {
	}

	@Override
	public void mouseExited(final MouseEvent event) {
	}

	/**
	 * Commands are matched ignoring case. Copy and view/edit look up the node closest to the point
	 * stored by mousePressed, so they also work when the press was slightly off a node, and they
	 * open a setup dialog for that node's setup.
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		try {
			if ("UPDATE_NAVIGATION_TREE".equalsIgnoreCase(event.getActionCommand())) {
				try {
					navigationTree.update();
				} catch (ClassNotFoundException | SQLException | IOException | DecoderException e) {
					e.printStackTrace();
				}
			}
			else if ("ADD_SETUP".equalsIgnoreCase(event.getActionCommand())) {
				/* The reason for using getClosestPathForLocation is because getPathForLocation requires the cursor to be over the tree node. */
				navigationTree.getClosestPathForLocation(cursorPoint.x, cursorPoint.y);
				new MITUNEClientControlSetupDialog(this);
			}
			else if ("COPY_SETUP".equalsIgnoreCase(event.getActionCommand())) {
				final TreePath closestPathForLocation = navigationTree.getClosestPathForLocation(cursorPoint.x, cursorPoint.y);
				final MITUNEControlSetup treePathControlSetup = navigationTree.getTreePathControlSetup(closestPathForLocation);
				new MITUNEClientControlSetupDialog(this, treePathControlSetup, true);
			}
			else if ("VIEW_EDIT_SETUP".equalsIgnoreCase(event.getActionCommand())) {
				final TreePath closestPathForLocation = navigationTree.getClosestPathForLocation(cursorPoint.x, cursorPoint.y);
				final MITUNEControlSetup treePathControlSetup = navigationTree.getTreePathControlSetup(closestPathForLocation);
				new MITUNEClientControlSetupDialog(this, treePathControlSetup);
			}
			else if ("IMPORT_SETUP".equalsIgnoreCase(event.getActionCommand())) {
				// The bar spins while the chooser is open and while the file is read. It is reset
				// afterwards whether the user cancels or parsing fails, because the inner catch
				// handles read errors.
				progressBar.setIndeterminate(true);
				if (importSetupFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					/* Read in the file and show a control setup dialog with its contents. */
					try (final FileInputStream inputStream = new FileInputStream(importSetupFileChooser.getSelectedFile())) {
						// The XML is unmarshalled straight into a MITUNEControlSetup, which opens
						// in a dialog with the same three-argument form that the copy command
						// uses.
						final MITUNEControlSetup setup = MITUNEXML.unmarshal(inputStream, MITUNEControlSetup.class);
						new MITUNEClientControlSetupDialog(this, setup, true);
					} catch (final Exception e) {
						e.printStackTrace();
						logger.log(Level.WARNING, "", e);
					}
				}
				progressBar.setIndeterminate(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the progressBar
	 */
	public JProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * @return the statusBar
	 */
	public JLabel getStatusBar() {
		return statusBar;
	}

	/**
	 * @return the navigationTree
	 */
	public MITUNEClientNavigationTree getNavigationTree() {
		return navigationTree;
	}

	/**
	 * @return the navigationPanel
	 */
	public MITUNEClientNavigationPanel getNavigationPanel() {
		// Returns the current right-hand panel, which is replaced whenever a control setup is
		// selected in the tree.
		return navigationPanel;
	}
}
