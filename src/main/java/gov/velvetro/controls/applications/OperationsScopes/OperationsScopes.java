/*
 * Shows live images from a set of scopes picked in a tree, each in its own internal frame on a
 * desktop pane. Selecting tree leaves looks up each leaf's group and model in OSConstants.SCOPES
 * and builds an OSScopeLabel for the matching row. A Swing timer, whose rate is set by a slider in
 * a menu, refreshes every label while auto update is checked. Every refresh pass stops the timer
 * and restarts it afterwards. Tree and label popups, and framework widgets fetched by name, all
 * route through action commands handled by ScopeActionListen. That class saves images as PNG,
 * copies the saved path to the clipboard, and opens a scope's address in the browser. Mouse
 * listeners store the last right-click point in popupX and popupY, and the tree popup's actions
 * read it back. The static reportInfo and reportError helpers log a message and can also show it
 * in a dialog.
 */
package gov.velvetro.controls.applications.OperationsScopes;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.swing.JControlsButton;
import gov.velvetro.controls.framework.swing.JControlsCheckMenuItem;
import gov.velvetro.controls.framework.swing.JControlsMenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

/**
 * Menus, tool bar, status bar and check items are framework widgets looked up by name through
 * getWidget, and each holds its Swing component as its first child. The inner listener classes
 * reach this frame's fields directly, so they all share one timer, one chooser and one desktop
 * pane.
 */
public class OperationsScopes extends JControlsFrame {
	
	private JSplitPane innerSplitPane;
	private OSScopeTree scopeTree;
	private JScrollPane scopeTreeScrollPane;
	private OSDesktopPane scopeImageDesktopPane;
    /**
     * The point of the last right click that opened a popup, in the clicked component's
     * coordinates. The tree popup's Load and Launch actions turn this point back into a tree path,
     * so it is written before any menu item can be chosen.
     */
    private int popupX, popupY;
	/**
	 * Fires the SCOPE_UPDATE_TIMER command on the Swing event thread. The constructor and
	 * SliderListen both set its delay and initial delay to scopeUpdateRate.
	 */
	private Timer scopeUpdateTimer;
	private JFileChooser fileChooser;
	/**
	 * Item order in scopeLabelPopup matters: ScopeLabelMouseListen fetches component 3, the fourth
	 * item added, as the Save Scope Image item.
	 */
	private JPopupMenu scopeTreePopup, scopeLabelPopup;
	/**
	 * Milliseconds between automatic refreshes. The value 15000 matches the slider's starting
	 * value of 15 and its "Rate: 15 seconds" title. SliderListen rewrites it as seconds times
	 * 1000.
	 */
	private Integer scopeUpdateRate = 15000;
	/**
	 * Field initializers run after the JControlsFrame constructor, so the Status and
	 * AutoUpdateRateAdjust widgets must already exist at that point. Each cast takes the widget's
	 * first child component.
	 */
	private JLabel status = (JLabel)this.getWidget("Status").getComponents()[0];
	private JControlsMenu autoUpdateRateMenu = (JControlsMenu)this.getWidget("AutoUpdateRateAdjust").getComponents()[0];
	
	public OperationsScopes() {
		
		// Setup series of Swing components and add them to the content pane.

		// Set title, layout, window listener and size of scopes frame.
		this.setTitle("Operations Scopes");
		this.setLayout(new BorderLayout(0, 0));
		this.setSize(840, 575);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// The icon resource path is resolved relative to this class's package.
		this.setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());
		// WindowAdapter also implements WindowFocusListener, so this registration delivers the
		// gained-focus and lost-focus events that show and auto-hide the bars.
		this.addWindowFocusListener(this.new ProgramWindowListen());
		
		// Create the scope tree and add a tree selection listener.
		this.scopeTree = new OSScopeTree();
		this.scopeTree.addTreeSelectionListener(this.new ScopeTreeListen());

		// Listen for right clicks on the leaves of the scope tree.
	    this.scopeTree.addMouseListener(this.new ScopeTreeMouseListen());
		
	    // Add the scope tree to a jscrollpane for resizing behavior of tree.
	    this.scopeTreeScrollPane = new JScrollPane(this.scopeTree);
		
		// Create a desktop pane which will serve as a canvas to display scopes.
	    this.scopeImageDesktopPane = new OSDesktopPane();
		this.scopeImageDesktopPane.setPreferredSize(new Dimension(640, 505));
		this.scopeImageDesktopPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));

		// Create a split pane to house the scope tree and internal frame desktop panel.
		this.innerSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		this.innerSplitPane.setOneTouchExpandable(true);
		// A 200 px tree column leaves about 640 px of the 840 px width for the desktop, which
		// matches the desktop's preferred width.
		this.innerSplitPane.setDividerLocation(200);
		this.innerSplitPane.setPreferredSize(new Dimension(840, 505));
		this.innerSplitPane.setBorder(null);
		this.innerSplitPane.setLeftComponent(this.scopeTreeScrollPane);
		this.innerSplitPane.setRightComponent(this.scopeImageDesktopPane);
		
		// Create a timer to update scope images at a user defined rate.
		this.scopeUpdateTimer = new Timer(this.scopeUpdateRate, this.new ScopeActionListen());
		// After stop(), start() waits for this initial delay. So each pause-and-resume around a
		// refresh pushes the next tick a full period away.
		this.scopeUpdateTimer.setInitialDelay(this.scopeUpdateRate);
		// ScopeActionListen tells timer ticks apart from menu commands only by this action
		// command.
		this.scopeUpdateTimer.setActionCommand("SCOPE_UPDATE_TIMER");
		
		// Add the split pane to the content pane.
		this.add(this.innerSplitPane, BorderLayout.CENTER);
		
		// Create a file chooser for the user to use if they want to save the scope image to a file.
		this.fileChooser = new JFileChooser();
		// The filter lists directories plus png and gif files. Saved images are still written in
		// PNG format whatever name is chosen.
		this.fileChooser.setFileFilter(this.new ImageFilter());

		// Create a popup on the scope tree (for quick access) for loading the scope or launching it in a browser.
		this.scopeTreePopup = new JPopupMenu();
		JMenuItem loadScopeItem = new JMenuItem("Load Scope");
		// Each item gets its own ScopeActionListen instance. All instances read the same
		// outer-frame state, so only the action command decides what happens.
		loadScopeItem.setActionCommand("LOAD_SCOPE");
		loadScopeItem.addActionListener(this.new ScopeActionListen());
		this.scopeTreePopup.add(loadScopeItem);
		JMenuItem launchScopeFromTreeItem = new JMenuItem("Launch Scope URL");
		launchScopeFromTreeItem.setActionCommand("LAUNCH_SCOPE_FROM_TREE");
		launchScopeFromTreeItem.addActionListener(this.new ScopeActionListen());
		this.scopeTreePopup.add(launchScopeFromTreeItem);
		
		// Create a popup on OSScopeLabel's for updating, launching, and saving scope images.
		this.scopeLabelPopup = new JPopupMenu();
		JMenuItem updateScopeItem = new JMenuItem("Update Scope");
		updateScopeItem.setActionCommand("UPDATE_SCOPE");
		updateScopeItem.addActionListener(this.new ScopeActionListen());
		this.scopeLabelPopup.add(updateScopeItem);
		JMenuItem launchScopeFromLabelItem = new JMenuItem("Launch Scope URL");
		launchScopeFromLabelItem.setActionCommand("LAUNCH_SCOPE_FROM_LABEL");
		launchScopeFromLabelItem.addActionListener(this.new ScopeActionListen());
		this.scopeLabelPopup.add(launchScopeFromLabelItem);
		JMenuItem saveScopeAsItem = new JMenuItem("Save Scope Image As...");
		saveScopeAsItem.setActionCommand("SAVE_SCOPE_AS");
		saveScopeAsItem.addActionListener(this.new ScopeActionListen());
		this.scopeLabelPopup.add(saveScopeAsItem);
		JMenuItem saveScopeItem = new JMenuItem("Save Scope Image");
		saveScopeItem.setActionCommand("SAVE_SCOPE");
		saveScopeItem.addActionListener(this.new ScopeActionListen());
		this.scopeLabelPopup.add(saveScopeItem);
		
		// Add a slider to the Auto Update Rate menu for the user to adjust the update rate for the scope images on the fly.
			JSlider slider = new JSlider(5, 60, 15);
			slider.setMinorTickSpacing(5);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
			slider.setSnapToTicks(true);
	        TitledBorder titledBorder = BorderFactory.createTitledBorder
			(BorderFactory.createEmptyBorder(1, 1, 0, 1), "Rate: 15 seconds", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION);
			slider.setBorder(titledBorder);
			slider.setName("AUTO_UPDATE_RATE");
			slider.addChangeListener(this.new SliderListen());
			// Only the two ends of the slider get labels; the ticks between them are unlabelled.
			Hashtable<Integer, JLabel> sliderLabels = new Hashtable<Integer, JLabel>();
			sliderLabels.put(new Integer(5), new JLabel("5"));
			sliderLabels.put(new Integer(60), new JLabel("60"));
			slider.setLabelTable(sliderLabels);
			// Because the slider sits inside the menu, the rate can be changed while the menu is
			// open, and SliderListen applies each change at once.
			this.autoUpdateRateMenu.add(slider);
		
		// Start scope update timer.
		this.scopeUpdateTimer.start();
		
		// Print to console computers ip address.
		try {
			// Prints the local host address to standard output. A failed lookup only prints a
			// stack trace, and construction continues.
			String ip = InetAddress.getLocalHost().getHostAddress();
			System.out.println(ip);
		} catch (UnknownHostException e) { e.printStackTrace(); }
		
		// Display window (repaint).
		this.pack(); this.repaint(); this.validate();
		
	}
	
	// Updates all the scope labels in the desktop pane.
	private void updateScopeImages() {
		// Turn off the scope update timer.
		Boolean updateIsRunning = this.scopeUpdateTimer.isRunning();
		// The timer is restarted only if it was running on entry. This way a manual refresh also
		// resets the countdown, and the next automatic refresh comes one full initial delay after
		// this pass ends.
		if (updateIsRunning) { this.scopeUpdateTimer.stop(); }
		JInternalFrame[] scopeFrames = this.scopeImageDesktopPane.getAllFrames();
		for (int j=0; j<scopeFrames.length; j++) {
			JInternalFrame scopeFrame = scopeFrames[j];
			OSScopeLabel scopeLabel = this.scopeImageDesktopPane.getFrameScopeLabel(scopeFrame);
			// getAllFrames returns every internal frame, selected or not. Each label refreshes by
			// passing its own stored manufacturer and IP back into setScopeImage.
			scopeLabel.setScopeImage(scopeLabel.getScopeManufacturer(), scopeLabel.getScopeIP());
			scopeFrame.repaint();
		}
		// Turn scope update timer back on.
		if (updateIsRunning) { this.scopeUpdateTimer.start(); }
	}
	
	// Update a single scope image in the desktop pane.
	private void updateScopeImage() {
		// Acts on the desktop's selected frame, which ScopeTreeListen sets to the first frame
		// after each rebuild. Unlike the refresh of all frames, this one leaves the timer running.
		JInternalFrame scopeFrame = this.scopeImageDesktopPane.getSelectedFrame();
		OSScopeLabel scopeLabel = this.scopeImageDesktopPane.getFrameScopeLabel(scopeFrame);
		scopeLabel.setScopeImage(scopeLabel.getScopeManufacturer(), scopeLabel.getScopeIP());
		scopeFrame.repaint();
	}
	
	// Open the scope's web page in the system browser through java.awt.Desktop, looked up reflectively.
	private void launchScopeURL(String ip) {
		try {
			Class desktop = Class.forName("java.awt.Desktop");
			desktop.getDeclaredMethod("browse", URI.class).invoke(desktop.getDeclaredMethod("getDesktop")
			.invoke(null), URI.create("http://" + ip));
		} catch (Exception e) {
			reportError(e, "Failed to launch scope IP: " + ip, this, true, false);
			e.printStackTrace();
		}
	}
	
	 private void saveScopeImageToFile(BufferedImage scopeImage, File scopeImageFile) throws IllegalArgumentException, IOException {
		// Always writes PNG data, whatever the file's extension. ImageIO.write throws
		// IllegalArgumentException for a null image or file, and the save actions report that case
		// with the text "Scope image is null."
		ImageIO.write(scopeImage, "png", scopeImageFile);
	}
	
	// Save the scope image file path to clipboard.
    private void copyScopeImageFilePathToClipBoard(File scopeImageFile) {
		try {
			// The canonical path resolves a relative name such as OSScopeImage.png against the
			// working directory. The same StringSelection serves as both the clipboard contents
			// and the clipboard owner, and an IOException is logged and shown in a dialog.
			StringSelection path = new StringSelection(scopeImageFile.getCanonicalPath());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(path, path);
		} catch (IOException e) { e.printStackTrace(); reportError(e, "Failed to save scope image path to clipboard.", this, true, true); } 
	}
	
	private class SliderListen implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			// Acts only on the slider named AUTO_UPDATE_RATE; change events from any other source
			// are ignored.
			if (e.getSource() instanceof JSlider) {
				JSlider slider = (JSlider)e.getSource();
				if (slider.getName().equals("AUTO_UPDATE_RATE")) {
					Boolean updateIsRunning = scopeUpdateTimer.isRunning();
					// The timer is paused while both delays change, then restarted only if it was
					// running before. A paused timer stays paused, and a running one starts over
					// with the full new delay.
					if (updateIsRunning) { scopeUpdateTimer.stop(); }
					// Converts slider seconds to milliseconds: a value of 30 gives 30000, and the
					// status bar then reads "30 seconds".
					scopeUpdateRate = (((JSlider)(e.getSource())).getValue()) * 1000;
					scopeUpdateTimer.setInitialDelay(scopeUpdateRate);
					scopeUpdateTimer.setDelay(scopeUpdateRate);
					status.setText("Auto scope update timer set to " + (scopeUpdateRate/1000) + " seconds.");
					status.setForeground(getForeground());
					// The rate text lives in the border's title, so the border is rebuilt from the
					// current slider value and stays in step with the status text.
					TitledBorder newLabelText = BorderFactory.createTitledBorder
					(BorderFactory.createEmptyBorder(1, 1, 0, 1), "Rate: " + (((JSlider)(e.getSource())).getValue()) + " seconds", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION);
					slider.setBorder(newLabelText);
					if (updateIsRunning) { scopeUpdateTimer.start(); }
				}
			}
		}
	}
	
	// Class for manipulating the scope image desktop pane.
	private class ScopeActionListen extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			// Dispatches on the action command string; a command matching no branch does nothing.
			if (e.getActionCommand().equals("UPDATE_SCOPES")) {
				updateScopeImages();
			} else if (e.getActionCommand().equals("SCOPE_UPDATE_TIMER")) {
				// Ticks arrive whenever the timer runs, but they refresh only while the check item
				// is selected.
				JControlsCheckMenuItem autoUpdateScopesMenuItem = (JControlsCheckMenuItem)getWidget("AutoUpdateScopesMenuItem").getComponents()[0];
				if (autoUpdateScopesMenuItem.isSelected()) {
					updateScopeImages();
				}
			} else if (e.getActionCommand().equals("UPDATE_SCOPE")) {
				updateScopeImage();
			} else if (e.getActionCommand().equals("LOAD_SCOPE")) {
				// Selecting the leaf under the saved right-click point fires ScopeTreeListen, and
				// that listener does the actual loading.
				scopeTree.setSelectionPath(scopeTree.getPathForLocation(popupX, popupY));
			} else if (e.getActionCommand().equals("LAUNCH_SCOPE_FROM_TREE")) {
				// Finds the SCOPES row whose column 0 equals the leaf's parent text and whose
				// column 4 equals the leaf text, then opens that row's column 5 address. The first
				// match wins, and if no row matches nothing is opened.
				TreePath path = scopeTree.getPathForLocation(popupX, popupY);
				for (int i=0; i<OSConstants.SCOPES.length; i++) {
					String rowGroup = path.getPath()[1].toString();
					String rowModel = path.getPath()[2].toString();
					String scopeGroup = OSConstants.SCOPES[i][0];
					String scopeModel = OSConstants.SCOPES[i][4];
					String scopeIP = OSConstants.SCOPES[i][5];
					if (rowGroup.equals(scopeGroup) && rowModel.equals(scopeModel)) {
						launchScopeURL(scopeIP);
						break;
					}
				}
			} else if (e.getActionCommand().equals("LAUNCH_SCOPE_FROM_LABEL") || (e.getActionCommand().equals("LAUNCH_SCOPE"))) {
				// Both the label popup and the framework's LAUNCH_SCOPE command use the selected
				// frame's label, not the click point.
				JInternalFrame scopeFrame = scopeImageDesktopPane.getSelectedFrame();
				OSScopeLabel scopeLabel;
				scopeLabel = scopeImageDesktopPane.getFrameScopeLabel(scopeFrame);
				String scopeIP = scopeLabel.getScopeIP();
				launchScopeURL(scopeIP);
			} else if (e.getActionCommand().equals("TILE_FRAMES")) {
				scopeImageDesktopPane.tileFrames(true);
			} else if (e.getActionCommand().equals("AUTO_UPDATE_SCOPES")) {
				JControlsCheckMenuItem autoUpdateScopesMenuItem = (JControlsCheckMenuItem)getWidget("AutoUpdateScopesMenuItem").getComponents()[0];
				JControlsButton autoUpdateScopesButton = (JControlsButton)getWidget("AutoUpdateScopesButton").getComponents()[0];
				// The toggle direction comes from whether the timer is running, not from the check
				// item. The check item, the button icon and the tooltip are then set to show the
				// new state.
				Boolean updateIsRunning = Boolean.valueOf(scopeUpdateTimer.isRunning());
				if (updateIsRunning) { // Currently running so pause the updates.
					autoUpdateScopesMenuItem.setSelected(false);
					autoUpdateScopesButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Play24.gif")));
					autoUpdateScopesButton.setToolTipText("Resume Auto Scope Updates");
					scopeUpdateTimer.stop();
					status.setText("Auto scope update paused.");
					status.setForeground(getForeground());
				} else { // Currently stopped so resume the updates.
					autoUpdateScopesMenuItem.setSelected(true);
					autoUpdateScopesButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Pause24.gif")));
					autoUpdateScopesButton.setToolTipText("Pause Auto Scope Updates");
					// Resuming refreshes at once and then starts the timer, so the next tick comes
					// one full initial delay later.
					updateScopeImages();
					scopeUpdateTimer.start();
					status.setText("");
					status.setForeground(getForeground());
				}
			} else if (e.getActionCommand().equals("SAVE_SCOPE")) {
				// Quick save reuses the file last chosen in the chooser and shows no dialog. The
				// label popup and the tree listener enable it only when the chooser already holds
				// a file.
				JInternalFrame jIF = scopeImageDesktopPane.getSelectedFrame();
				BufferedImage scopeImage = scopeImageDesktopPane.getFrameScopeLabel(jIF).getScopeImage();
				File selectedFile = fileChooser.getSelectedFile();
				try {
					saveScopeImageToFile(scopeImage, selectedFile);
					copyScopeImageFilePathToClipBoard(selectedFile);
					status.setText("Scope image saved to: " + selectedFile.getAbsolutePath());
					status.setForeground(getForeground());
				} catch (IOException e1) {
					e1.printStackTrace();
					reportError(e1, "Failed to save scope image to file.", OperationsScopes.this, true, true);
				} catch (IllegalArgumentException iae) {
					iae.printStackTrace();
					reportError(iae, "Scope image is null.", OperationsScopes.this, true, true);
				}
			} else if (e.getActionCommand().equals("SAVE_SCOPE_AS")) {
				JButton saveScopeButton = (JButton)getWidget("SaveScopeButton").getComponents()[0];
				JMenuItem saveScopeMenuItem = (JMenuItem)getWidget("SaveScopeMenuItem").getComponents()[0];
				JInternalFrame jIF = scopeImageDesktopPane.getSelectedFrame();
				BufferedImage scopeImage = scopeImageDesktopPane.getFrameScopeLabel(jIF).getScopeImage();
				// This default name is relative, so it resolves against the working directory.
				File omITFSaveDefault = new File("OSScopeImage.png");
				File selectedFile = fileChooser.getSelectedFile();
				// The default is filled in only when nothing was chosen earlier, so later Save As
				// dialogs reopen at the last file saved.
				if (selectedFile == null) { fileChooser.setSelectedFile(omITFSaveDefault); }
				int view = fileChooser.showSaveDialog(OperationsScopes.this);
				if (view == JFileChooser.APPROVE_OPTION) {
					selectedFile = fileChooser.getSelectedFile();
					try {
						saveScopeImageToFile(scopeImage, selectedFile);
						copyScopeImageFilePathToClipBoard(selectedFile);
						// After a successful save the chooser holds a target file, so both
						// quick-save controls are enabled.
						saveScopeButton.setEnabled(true);
						saveScopeMenuItem.setEnabled(true);
						status.setText("Scope image saved to: " + selectedFile.getAbsolutePath());
						status.setForeground(getForeground());
					} catch (IOException e2) {
						e2.printStackTrace();
						reportError(e2, "Failed to save scope image to file.", OperationsScopes.this, true, true);
					} catch (IllegalArgumentException iae) {
						iae.printStackTrace();
						reportError(iae, "Scope image is null.", OperationsScopes.this, true, true);
					}
				}
				else if (view == JFileChooser.CANCEL_OPTION) {
					// This is an identity check. If the chooser still returns the exact default
					// object set above, the selection is cleared, so a cancelled first Save As
					// leaves no file for quick save.
					if (fileChooser.getSelectedFile() == omITFSaveDefault) {
						fileChooser.setSelectedFile(null);
					}
				}
			} else if (e.getActionCommand().equals("VIEW_SCOPES_TABLE")) {
				// The table dialog is centred over this frame.
				OSScopeTableDialog dialog = new OSScopeTableDialog();
				dialog.setLocationRelativeTo(OperationsScopes.this);
				dialog.setVisible(true);
			} else if (e.getActionCommand().equals("VIEW_TOOL_BAR")) {
				JControlsCheckMenuItem viewToolBarMenuItem = (JControlsCheckMenuItem)getWidget("ViewToolBar").getComponents()[0];
				JToolBar toolBar = (JToolBar)getWidget("ToolBar").getComponents()[0];
				toolBar.setVisible(viewToolBarMenuItem.isSelected()); 
			} else if (e.getActionCommand().equals("VIEW_STATUS_BAR")) {
				JControlsCheckMenuItem viewStatusBarMenuItem = (JControlsCheckMenuItem)getWidget("ViewStatusBar").getComponents()[0];
				JPanel statusBar = (JPanel)getWidget("StatusBar").getComponents()[0];
				statusBar.setVisible(viewStatusBarMenuItem.isSelected());
			}
		}
	}
	
	// Class that listens for right clicks of the mouse on the leafs of the tree.
    private class ScopeTreeMouseListen extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            // Only right-button clicks open the tree popup.
            if (e.getButton() == MouseEvent.BUTTON3) {
            	// We only care about right clicks on leafs.
            	TreePath clickedPath = scopeTree.getPathForLocation(e.getX(), e.getY());
            	// A path count of 3 means root, group and model, which is a leaf. A click on empty
            	// space gives a null path, and no popup appears.
            	if (clickedPath != null && clickedPath.getPathCount() == 3) {
					scopeTreePopup.show(scopeTree, e.getX(), e.getY());
					// Save mouse coordinates.
					popupX = e.getX();
					popupY = e.getY();
				}
            }
        }
    }
	
	private class ScopeLabelMouseListen extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON3) {
				OSScopeLabel scopeLabel = (OSScopeLabel)e.getSource();
				// Enable save menu item if necessary.
				if (fileChooser.getSelectedFile() == null) {
					// Save Scope Image writes without a dialog, so it is enabled only while the
					// chooser holds a file.
					JMenuItem saveScopeItem = (JMenuItem)scopeLabelPopup.getComponents()[3];
					saveScopeItem.setEnabled(false);
				} else {
					JMenuItem saveScopeItem = (JMenuItem)scopeLabelPopup.getComponents()[3];
					saveScopeItem.setEnabled(true);
				}
				scopeLabelPopup.show(scopeLabel, e.getX(), e.getY());
				// Save mouse coordinates.
				popupX = e.getX();
				popupY = e.getY();
			}
		}
	}
	
	// Class for listening for tree selection events.
	private class ScopeTreeListen implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent tsevt) {
			// Determine if scope auto update timer is running.
			Boolean updateIsRunning = scopeUpdateTimer.isRunning();
			// Get the scope menu items from the widget bag.
			JMenuItem saveScopeAsMenuItem = (JMenuItem)getWidget("SaveScopeAsMenuItem").getComponents()[0];
			JMenuItem saveScopeMenuItem = (JMenuItem)getWidget("SaveScopeMenuItem").getComponents()[0];
			JMenuItem launchScopeMenuItem = (JMenuItem)getWidget("LaunchScopeMenuItem").getComponents()[0];
			JMenuItem updateScopeMenuItem = (JMenuItem)getWidget("UpdateScopeMenuItem").getComponents()[0];
			JMenuItem updateScopesMenuItem = (JMenuItem)getWidget("UpdateScopesMenuItem").getComponents()[0];
			// Get the scope buttons from the widget bag.
			JButton saveScopeAsButton = (JButton)getWidget("SaveScopeAsButton").getComponents()[0];
			JButton saveScopeButton = (JButton)getWidget("SaveScopeButton").getComponents()[0];
			JButton launchScopeButton = (JButton)getWidget("LaunchScopeButton").getComponents()[0];
			JButton updateScopeButton = (JButton)getWidget("UpdateScopeButton").getComponents()[0];
			JButton updateScopesButton = (JButton)getWidget("UpdateScopesButton").getComponents()[0];
			// Get all selected paths.
			TreePath[] paths = ((JTree)tsevt.getSource()).getSelectionPaths();
			// getSelectionPaths returns null when nothing is selected. The empty array lets both
			// loops skip, so existing frames stay and are re-tiled.
			if (paths == null) { paths = new TreePath[0]; }
            // Remove all existing frames from internal frame.
            first: for (int i=0; i<paths.length; i++) {
            	// A single leaf anywhere in the selection clears the whole desktop and disables
            	// every scope control before the rebuild. A selection of only group nodes leaves
            	// the current frames in place.
            	if (paths[i].getPathCount() == 3) {
                	// If the current path is a leaf, remove all current frames.
            		saveScopeAsMenuItem.setEnabled(false);
    				saveScopeMenuItem.setEnabled(false);
    				launchScopeMenuItem.setEnabled(false);
    				updateScopeMenuItem.setEnabled(false);
    				updateScopesMenuItem.setEnabled(false);
    				saveScopeAsButton.setEnabled(false);
    				saveScopeButton.setEnabled(false);
    				launchScopeButton.setEnabled(false);
    				updateScopeButton.setEnabled(false);
    				updateScopesButton.setEnabled(false);
            		scopeImageDesktopPane.removeAll();
                	scopeImageDesktopPane.repaint();
                	// Turn off scope image updates.
                	if (updateIsRunning) { scopeUpdateTimer.stop(); }
                	break first;
                }
            }
			// Iterate through paths list and add frames where needed.
            for (int i=0; i<paths.length; i++) {
            	// If the current path is a leaf, add a new frame.
            	if (paths[i].getPathCount() == 3) {
                	// Determine the correct scope info for the path of the leaf.
                	second: for (int j=0; j<OSConstants.SCOPES.length; j++) {
                		String rowGroup = paths[i].getPath()[1].toString();
                		String rowModel = paths[i].getPath()[2].toString();
                		String scopeGroup = OSConstants.SCOPES[j][0];
                		String scopeManufacturer = OSConstants.SCOPES[j][1];
                		String scopeModel = OSConstants.SCOPES[j][4];
                		String scopeIP = OSConstants.SCOPES[j][5];
                		if (rowGroup.equals(scopeGroup) && rowModel.equals(scopeModel)) {
                			OSScopeLabel scopeLabel = new OSScopeLabel(scopeManufacturer, scopeIP);
                			// Each new label gets its own right-click listener that opens the
                			// label popup.
                			scopeLabel.addMouseListener(new ScopeLabelMouseListen());
                			scopeImageDesktopPane.addFrame(scopeGroup + " " + scopeModel, scopeLabel);
                			break second;
                		}
                	}
                }
            }
            // Tile frames.
            scopeImageDesktopPane.tileFrames(true);
            // Get an array of all created frames.
            JInternalFrame[] scopeFrames = scopeImageDesktopPane.getAllFrames();
            if (scopeFrames.length > 0) {
        		saveScopeAsMenuItem.setEnabled(true);
				launchScopeMenuItem.setEnabled(true);
				updateScopeMenuItem.setEnabled(true);
				updateScopesMenuItem.setEnabled(true);
				saveScopeAsButton.setEnabled(true);
				launchScopeButton.setEnabled(true);
				updateScopeButton.setEnabled(true);
				updateScopesButton.setEnabled(true);
				// The quick-save button is enabled only when the chooser already holds a file to
				// write to.
				if (fileChooser.getSelectedFile() != null) { saveScopeButton.setEnabled(true); }
				// The first frame is selected so the single-scope actions have a target right
				// away. A veto of that selection is only printed.
				scopeImageDesktopPane.setSelectedFrame(scopeFrames[0]);
	            // Select the first frame.
	        	try { scopeFrames[0].setSelected(true); }
	        	catch (PropertyVetoException e1) { e1.printStackTrace(); }
            }
        	for (int i=0; i<scopeFrames.length; i++) {
        		// The listener is attached to every frame present, so closing the last one
        		// disables the scope controls.
        		scopeFrames[i].addInternalFrameListener(new ScopeInternalFrameListen());
        	}
        	// Turn scope image updates back on.
        	if (updateIsRunning) { scopeUpdateTimer.start(); }
        }
	}
	
	// Class for listening for scope frame events in the scope image viewer.
	private class ScopeInternalFrameListen extends InternalFrameAdapter {
		public void internalFrameClosed(InternalFrameEvent ife) {
			// Get an array of all created frames.
            JInternalFrame[] scopeFrames = scopeImageDesktopPane.getAllFrames();
            // Controls are disabled only when the last frame closes; closing one of several leaves
            // them enabled.
            if (scopeFrames.length ==  0) {
            	JMenuItem saveScopeAsMenuItem = (JMenuItem)getWidget("SaveScopeAsMenuItem").getComponents()[0];
        		JMenuItem saveScopeMenuItem = (JMenuItem)getWidget("SaveScopeMenuItem").getComponents()[0];
        		JMenuItem launchScopeMenuItem = (JMenuItem)getWidget("LaunchScopeMenuItem").getComponents()[0];
        		JMenuItem updateScopeMenuItem = (JMenuItem)getWidget("UpdateScopeMenuItem").getComponents()[0];
        		JMenuItem updateScopesMenuItem = (JMenuItem)getWidget("UpdateScopesMenuItem").getComponents()[0];
        		saveScopeAsMenuItem.setEnabled(false);
    			saveScopeMenuItem.setEnabled(false);
    			launchScopeMenuItem.setEnabled(false);
    			updateScopeMenuItem.setEnabled(false);
    			updateScopesMenuItem.setEnabled(false);
				// Get the scope buttons from the widget bag.
				JButton saveScopeAsButton = (JButton)getWidget("SaveScopeAsButton").getComponents()[0];
				JButton saveScopeButton = (JButton)getWidget("SaveScopeButton").getComponents()[0];
				JButton launchScopeButton = (JButton)getWidget("LaunchScopeButton").getComponents()[0];
				JButton updateScopeButton = (JButton)getWidget("UpdateScopeButton").getComponents()[0];
				JButton updateScopesButton = (JButton)getWidget("UpdateScopesButton").getComponents()[0];
			    saveScopeAsButton.setEnabled(false);
				saveScopeButton.setEnabled(false);
				launchScopeButton.setEnabled(false);
				updateScopeButton.setEnabled(false);
				updateScopesButton.setEnabled(false);
			}
		}
	}
	
	// Class that listens for window focus events.
	private class ProgramWindowListen extends WindowAdapter {
		/**
		 * Regaining focus restores the tool bar and status bar according to their view check
		 * items, and always shows the menu bar.
		 */
		public void windowGainedFocus(WindowEvent we) {
			JToolBar toolBar = (JToolBar)getWidget("ToolBar").getComponents()[0];
			JMenuBar menuBar = (JMenuBar)getWidget("MenuBar").getComponents()[0];
			JPanel statusBar = (JPanel)getWidget("StatusBar").getComponents()[0];
			JControlsCheckMenuItem viewToolBarMenuItem = (JControlsCheckMenuItem)getWidget("ViewToolBar").getComponents()[0];
			JControlsCheckMenuItem viewStatusBarMenuItem = (JControlsCheckMenuItem)getWidget("ViewStatusBar").getComponents()[0];
			toolBar.setVisible(viewToolBarMenuItem.isSelected());
			menuBar.setVisible(true);
			statusBar.setVisible(viewStatusBarMenuItem.isSelected());
		}
		public void windowLostFocus(WindowEvent we) {
			// Focus moving to a dialog, such as the file chooser, a message box or the table
			// dialog, keeps the bars visible. Focus leaving for another application gives a null
			// opposite window, which is not a JDialog, so the bars hide if AutoHideTools is
			// selected.
			if ((!(we.getOppositeWindow() instanceof JDialog))) {
				JControlsCheckMenuItem autoHideToolsSelected = (JControlsCheckMenuItem)getWidget("AutoHideTools").getComponents()[0];
				if (autoHideToolsSelected.isSelected()) {
					JToolBar toolBar = (JToolBar)getWidget("ToolBar").getComponents()[0];
					JMenuBar menuBar = (JMenuBar)getWidget("MenuBar").getComponents()[0];
					JPanel statusBar = (JPanel)getWidget("StatusBar").getComponents()[0];
					toolBar.setVisible(false);
					menuBar.setVisible(false);
					statusBar.setVisible(false);
				}
			}
		}
	}
	
	// Class for filtering out .png and .gif files from the file select dialog.
    private class ImageFilter extends FileFilter {
        public boolean accept(File f) {
            // Directories are always accepted so the user can move through folders.
            if (f.isDirectory()) { return true; }
            String extension = getExtension(f);
            if (extension != null) {
                if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("gif")) {
                	return true;
                } else { return false; }
            }
            return false;
        }
        public String getDescription() { return "Images"; }
        public String getExtension(File f) {
            String ext = null;
            String s = f.getName();
            int i = s.lastIndexOf('.');
            // The dot must be neither the first nor the last character. "scope.PNG" gives "png",
            // while ".png", "scope." and a name with no dot all give null and are rejected.
            if (i > 0 &&  i < s.length() - 1) { ext = s.substring(i + 1).toLowerCase(); }
            return ext;
        }
    }
	
	// Util methods.
    public static void reportInfo(String statusBarMessage, Component uiComponent, Boolean logIt, Boolean popUpWindow) {
    	StringBuffer logMessage = new StringBuffer();
    	// The log text is the message, or an empty string when the message is null or empty. When
    	// logIt is true the empty string is logged too, but the dialog needs a non-null message.
    	if (statusBarMessage != null && statusBarMessage.length()>0) {
    		logMessage.append(statusBarMessage);
    	} 
		if (logIt) {
    		OSConstants.ERROR_LOGGER.info(logMessage.toString());
    	}
    	if (popUpWindow && statusBarMessage != null) {
    		JOptionPane.showMessageDialog(uiComponent, statusBarMessage, "Operations Scopes:  Info", JOptionPane.INFORMATION_MESSAGE, null);
    	}
	}
	public static void reportError(Exception reportedException, String statusBarMessage, Component uiComponent, Boolean logIt, Boolean popUpWindow) {
    	StringBuffer logMessage = new StringBuffer();
    	if (reportedException != null) {
	    	// A null exception message becomes the text "null", and double quotes are stripped.
	    	// Only stack frames under gov.velvetro.controls.applications are appended, each adding its
	    	// class, method and line.
	    	logMessage.append("Error: " + String.valueOf(reportedException.getMessage()).replace("\"", ""));
	    	for (int stackIndex=0; stackIndex < reportedException.getStackTrace().length; stackIndex++) {
				// This is a substring match on the class name, so inner classes such as
				// OperationsScopes$ScopeActionListen also qualify.
				if (reportedException.getStackTrace()[stackIndex].getClassName().contains("gov.velvetro.controls.applications")) {
					logMessage.append(", Class: " + reportedException.getStackTrace()[stackIndex].getClassName().replace("\"", "") + ", ");
					logMessage.append("Method: " + reportedException.getStackTrace()[stackIndex].getMethodName().replace("\"", "") + ", ");
					logMessage.append("Line: " + reportedException.getStackTrace()[stackIndex].getLineNumber());
				}
			}
	    	// The description follows any stack frames. With no exception the entry is just
	    	// "Description: msg", and with neither an exception nor a message it is empty.
	    	if (statusBarMessage != null && statusBarMessage.length()>0) {
	    		logMessage.append(", Description: " + statusBarMessage);
	    	}
    	} else if (statusBarMessage != null && statusBarMessage.length()>0) {
    		logMessage.append("Description: " + statusBarMessage);
    	}
    	if (logIt) {
    		// Logged at WARNING level on OSConstants.ERROR_LOGGER.
    		OSConstants.ERROR_LOGGER.warning(logMessage.toString());
    	}
    	// Both branches show the same error dialog with statusBarMessage, so a dialog appears
    	// whenever popUpWindow is true.
    	if (popUpWindow && reportedException != null) {
    		JOptionPane.showMessageDialog(uiComponent, statusBarMessage, "Operations Scopes:  Error", JOptionPane.ERROR_MESSAGE, null);
    	} else if (popUpWindow && reportedException == null) {
    		JOptionPane.showMessageDialog(uiComponent, statusBarMessage, "Operations Scopes:  Error", JOptionPane.ERROR_MESSAGE, null);
    	}
	}

	protected void jbInit() throws Exception {
		// Register the actions used by the framework widgets.
		this.getActionMap().put("AUTO_UPDATE_SCOPES",  this.new ScopeActionListen());
		this.getActionMap().put("UPDATE_SCOPE",  this.new ScopeActionListen());
		this.getActionMap().put("UPDATE_SCOPES",  this.new ScopeActionListen());
		this.getActionMap().put("TILE_FRAMES",  this.new ScopeActionListen());
		this.getActionMap().put("SAVE_SCOPE",  this.new ScopeActionListen());
		this.getActionMap().put("SAVE_SCOPE_AS",  this.new ScopeActionListen());
		this.getActionMap().put("LAUNCH_SCOPE",  this.new ScopeActionListen());
		this.getActionMap().put("VIEW_SCOPES_TABLE",  this.new ScopeActionListen());
		this.getActionMap().put("AUTO_UPDATE_RATE",  this.new ScopeActionListen());
		this.getActionMap().put("VIEW_TOOL_BAR",  this.new ScopeActionListen());
		this.getActionMap().put("VIEW_STATUS_BAR",  this.new ScopeActionListen());
	}
    public static void main(String[] args) {
    	// Set before any internal frame is created, so their title bars pick up this font from the
    	// UI defaults.
    	UIManager.put("InternalFrame.titleFont", new Font("Arial", Font.PLAIN, 12));
		// The framework is initialised with the command-line arguments before the frame is built.
		ApplicationManager.init(args);
		new OperationsScopes();
	}

}
