/*
 * A base toolbar panel for one selected node of the navigation tree: the constructor builds a
 * title and five icon buttons, and actionPerformed routes their commands to protected hook methods
 * that are empty here and meant to be overridden. The restart, settings, zero and setup buttons
 * are enabled only while the DAE settings lock is unlocked, and settingsLockChange re-checks this
 * whenever the lock changes. Reload works through the frame's navigation tree, and close stops the
 * readings DAQ job while the frame's progress bar shows indeterminate progress.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.tree.TreePath;

import org.apache.commons.codec.DecoderException;

public class MITUNEClientNavigationPanel extends JPanel implements ActionListener, DaeConnectionListener {
	private static final long serialVersionUID = 1L;
	final static private Logger logger = Logger.getLogger(MITUNEClientNavigationPanel.class.getName());

	private TreePath treePath;

	protected DaqJob readingsDaqJob;
	protected DaqJob settingsDaqJob;

	private JToolBar toolBar;
	protected MITUNEClient frame;

	protected JButton restartButton;
	protected JButton enableDisableButton;
	protected JButton viewEditSetupButton;
	protected JButton reloadButton;
	private JButton zeroCorrectionsButton;

	public MITUNEClientNavigationPanel(MITUNEClient frame, TreePath treePath) {
		super();

		this.frame = frame;
		this.treePath = treePath;

		// TreePath.toString yields "[a, b, c]"; the brackets are removed and each comma separator
		// becomes " | ", so "[MITUNE, Ring, Tune]" gives the title "MITUNE | Ring | Tune".
		JLabel titleLabel = new JLabel(this.treePath.toString().replaceAll("\\[|\\]", "").replaceAll(",\\s+", " | "));
		// Same family and size as the panel font, only bold.
		titleLabel.setFont(new Font(getFont().getFamily(), Font.BOLD, getFont().getSize()));

		reloadButton = new JButton();
		reloadButton.setToolTipText("Reload");
		reloadButton.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/toolbarButtonGraphics/general/Refresh24.gif"))));
		reloadButton.setActionCommand("RELOAD");
		reloadButton.addActionListener(this);
		reloadButton.setFocusable(false);
		reloadButton.setPreferredSize(new Dimension(30, 30));

		restartButton = new JButton();
		restartButton.setToolTipText("Restart");
		restartButton.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/toolbarButtonGraphics/general/Redo24.gif"))));
		restartButton.setActionCommand("RESTART");
		restartButton.addActionListener(this);
		restartButton.setFocusable(false);
		restartButton.setPreferredSize(new Dimension(30, 30));
		// The enabled state here only reflects the lock at construction; settingsLockChange keeps
		// it current afterwards.
		restartButton.setEnabled(ApplicationManager.getDaeSupport().isUnlocked());

		enableDisableButton = new JButton();
		enableDisableButton.setToolTipText("Disable Settings");
		enableDisableButton.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/toolbarButtonGraphics/media/Pause24.gif"))));
		// The button starts as DISABLE_SETTINGS; actionPerformed also accepts ENABLE_SETTINGS, but
		// nothing in this class switches the button to it.
		enableDisableButton.setActionCommand("DISABLE_SETTINGS");
		enableDisableButton.addActionListener(this);
		enableDisableButton.setFocusable(false);
		enableDisableButton.setPreferredSize(new Dimension(30, 30));
		enableDisableButton.setEnabled(ApplicationManager.getDaeSupport().isUnlocked());

		zeroCorrectionsButton = new JButton();
		zeroCorrectionsButton.setToolTipText("Zero Corrections");
		zeroCorrectionsButton.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/toolbarButtonGraphics/media/Stop24.gif"))));
		zeroCorrectionsButton.setActionCommand("ZERO_CORRECTIONS");
		zeroCorrectionsButton.addActionListener(this);
		zeroCorrectionsButton.setFocusable(false);
		zeroCorrectionsButton.setPreferredSize(new Dimension(30, 30));
		zeroCorrectionsButton.setEnabled(ApplicationManager.getDaeSupport().isUnlocked());

		viewEditSetupButton = new JButton();
		viewEditSetupButton.setToolTipText("Setup...");
		viewEditSetupButton.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/toolbarButtonGraphics/general/Edit24.gif"))));
		viewEditSetupButton.setActionCommand("VIEW_EDIT_SETUP");
		viewEditSetupButton.addActionListener(this);
		viewEditSetupButton.setFocusable(false);
		viewEditSetupButton.setPreferredSize(new Dimension(30, 30));
		viewEditSetupButton.setEnabled(ApplicationManager.getDaeSupport().isUnlocked());

		this.toolBar = new JToolBar();
		this.toolBar.setFloatable(false);

		this.toolBar.add(Box.createHorizontalStrut(5));
		this.toolBar.add(titleLabel);
		// The glue takes the spare width, keeping the title on the left and pushing the buttons to
		// the right edge.
		this.toolBar.add(Box.createHorizontalGlue());

		this.toolBar.add(reloadButton);

		this.toolBar.add(restartButton);
		this.toolBar.add(enableDisableButton);
		this.toolBar.add(zeroCorrectionsButton);

		// The strut sets the setup button apart from the reload, restart, settings and zero group.
		this.toolBar.add(Box.createHorizontalStrut(5));

		this.toolBar.add(viewEditSetupButton);

		SpringLayout layout = new SpringLayout();
		// The toolbar is pinned to the top, left and right edges and given a fixed height of 32
		// pixels, since its south edge sits 32 below the panel's north edge; the rest of the panel
		// is left for other components.
		layout.putConstraint(SpringLayout.NORTH, toolBar, 0, SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.SOUTH, toolBar, 32, SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.EAST, toolBar, 0, SpringLayout.EAST, this);
		layout.putConstraint(SpringLayout.WEST, toolBar, 0, SpringLayout.WEST, this);

		ApplicationManager.getDaeSupport().addDaeConnectionListener(this);

		setOpaque(true);

		setLayout(layout);
		add(toolBar, SpringLayout.NORTH);
	}

	@Override
	public SpringLayout getLayout() {
		// The cast holds once the constructor has installed the SpringLayout, and it lets callers
		// add constraints without casting.
		return (SpringLayout) super.getLayout();
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	public TreePath getTreePath() {
		return treePath;
	}

	public void setTreePath(TreePath treePath) {
		this.treePath = treePath;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}

	/**
	 * Stopping the readings job is the only cleanup done here, and it may block until the job has
	 * finished.
	 */
	public void close() throws AcnetException, RemoteException {
		stopReadingsDaqJob();
	}

	protected void stopReadingsDaqJob() throws AcnetException, RemoteException {
		frame.getProgressBar().setIndeterminate(true);
		// Jobs never started or already gone are skipped; waitForCompletion blocks, so when this
		// returns the job is no longer running.
		if (readingsDaqJob != null && readingsDaqJob.stillExists()) {
			readingsDaqJob.stop();
			readingsDaqJob.waitForCompletion();
		}

		frame.getProgressBar().setIndeterminate(false);
	}

	/**
	 * Empty hook; nothing in this class calls it.
	 */
	protected void startReadingsDaqJob() throws AcnetException, RemoteException {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		System.out.println(e.getActionCommand());
		try {
			// Commands are compared ignoring case and unknown commands do nothing; any exception
			// from a hook is logged at WARNING and not rethrown, so the event thread carries on.
			if ("VIEW_EDIT_SETUP".equalsIgnoreCase(e.getActionCommand())) {
				viewEditSetup();
			} else if ("RELOAD".equalsIgnoreCase(e.getActionCommand())) {
				reload();
			} else if ("DISABLE_SETTINGS".equalsIgnoreCase(e.getActionCommand())) {
				enableSettings(false);
			} else if ("ENABLE_SETTINGS".equalsIgnoreCase(e.getActionCommand())) {
				enableSettings(true);
			} else if ("ZERO_CORRECTIONS".equalsIgnoreCase(e.getActionCommand())) {
				zeroCorrections();
			} else if ("RESTART".equalsIgnoreCase(e.getActionCommand())) {
				// YES_OPTION and OK_OPTION are both 0, so the restart runs only when the user
				// answers Yes.
				if (JOptionPane.showConfirmDialog(this, "Are you sure you want to restart this thread?", "Restart Thread",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
					restart();
				}
			}
		} catch (Exception uException) {
			logger.log(Level.WARNING, "An Exception occured while processing actions.", uException);
		}
	}

	protected void zeroCorrections() {

	}

	public void reload() {
		// Selecting row 0 first makes selecting treePath a real selection change, so tree
		// selection listeners are notified even when treePath was already selected.
		getFrame().getNavigationTree().setSelectionRow(0);
		getFrame().getNavigationTree().setSelectionPath(treePath);
	}

	protected MITUNEClient getFrame() {
		return frame;
	}

	public void setFrame(MITUNEClient frame) {
		this.frame = frame;
	}

	protected void viewEditSetup() throws ClassNotFoundException, SQLException, IOException, DecoderException {

	}

	protected void restart() {

	}

	protected void enableSettings(boolean enable) {

	}

	protected void stop() {

	}

	@Override
	public void daeStatusChange(short oldStatus, short newStatus) {

	}

	@Override
	public void settingsLockChange(boolean lockIsOn) {
		// The lockIsOn argument is not used; isUnlocked is read again for each button.
		viewEditSetupButton.setEnabled(ApplicationManager.getDaeSupport().isUnlocked());
		restartButton.setEnabled(ApplicationManager.getDaeSupport().isUnlocked());
		enableDisableButton.setEnabled(ApplicationManager.getDaeSupport().isUnlocked());
		zeroCorrectionsButton.setEnabled(ApplicationManager.getDaeSupport().isUnlocked());
	}

	@Override
	public void daeException(Exception exception) {

	}
}
