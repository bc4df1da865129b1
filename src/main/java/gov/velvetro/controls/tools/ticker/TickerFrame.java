/*
 * Runs a standalone window that shows a Ticker panel, optionally under a File/Tools menu bar, and
 * ends the process when the window is closed. main reads an optional -daename= argument into the
 * static daeName and constructs a DaqUser with it. It then builds the frame, sizes and shows it,
 * and calls testit on the panel. The constructor stacks the menu bar and the panel in one
 * GridBagLayout column and starts the panel. Both the window close and File > Exit go through
 * destroy, which tears down the panel and any configuration window before calling System.exit.
 */
package gov.velvetro.controls.tools.ticker;

import gov.velvetro.controls.daq.acquire.DaqUser;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

class TickerFrame extends JFrame {
	Ticker tickPanel = null;
	ConfigureTicker configFrame = null;
	JMenuBar menuBar = null;
	GridBagLayout gb = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();

	/**
	 * Default name handed to DaqUser; main replaces it when the first argument starts with
	 * "-daename=".
	 */
	static String daeName = "nova";

	/**
	 * Row 0 holds the menu bar with zero weights, so it keeps its preferred height. Row 1 holds
	 * the ticker with weight 1.0 in both directions, so it takes up all extra space when the
	 * window is resized. The one gbc object is reassigned field by field before each
	 * setConstraints call, which is safe because GridBagLayout stores a copy of the constraints at
	 * that call.
	 */
	TickerFrame(boolean supplyMenuBar) {
		getContentPane().setLayout(gb);
		if (supplyMenuBar) {
			menuBar = createMenuBar();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weighty = 0.0;
			gbc.weightx = 0.0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTH;
			gb.setConstraints(menuBar, gbc);
			getContentPane().add(menuBar);
		}
		tickPanel = new Ticker(this, 0);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gb.setConstraints(tickPanel, gbc);
		getContentPane().add(tickPanel);
		tickPanel.start();

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				destroy();
			}
		});
		setTitle("Ticker Frame");
		getContentPane().setBackground(Color.black);
	}

	TickerFrame() {
		this(false);
	}

	private JMenuBar createMenuBar() {
		JMenuBar mb = new JMenuBar();
		mb.getAccessibleContext().setAccessibleName("Menu Bar");
		JMenu m = mb.add(new JMenu("File"));
		m.setMnemonic('F');
		m.getAccessibleContext().setAccessibleDescription(
				"'File' application menu");
		JMenuItem mi = m.add(new JMenuItem("Exit"));
		mi.setMnemonic('x');
		mi.getAccessibleContext().setAccessibleDescription("Exit Application");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				destroy();
			}
		});

		m = mb.add(new JMenu("Tools"));
		m.setMnemonic('T');
		m.getAccessibleContext().setAccessibleDescription(
				"'Tools' application menu");
		mi = m.add(new JMenuItem("Configure Window"));
		mi.setMnemonic('c');
		mi.getAccessibleContext().setAccessibleDescription("Configure Window");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The configuration window is built on first use and kept, so later selections
				// reshow the same instance.
				if (configFrame == null)
					configFrame = new ConfigureTicker(tickPanel, 1);
				configFrame.setVisible(true);
			}
		});
		return mb;
	}

	/**
	 * configFrame stays null unless Configure Window was chosen, hence the guard before destroying
	 * it.
	 */
	private void destroy() {
		if (tickPanel != null)
			tickPanel.destroy();
		if (configFrame != null)
			configFrame.destroy();
		setVisible(false);
		try {
			System.exit(0);
		} catch (Exception e) {
			System.out.println("Caught trying to quit " + e);

		}
	}

	public static void main(String[] args) {
		if (args.length != 0) {
			if (args[0].startsWith("-daename=")) {
				// For "-daename=abc", substring(9) skips the nine-character prefix and leaves
				// "abc".
				daeName = args[0].substring(9);
			}
		}
		new DaqUser("Ticker", daeName);

		TickerFrame frame = new TickerFrame(true);
		frame.setBounds(100, 100, 600, 300);
		frame.show();
		frame.tickPanel.testit();
	}

}
