/*
 * Shows a scrollable map image with a transparent button layer on top, where each button marks a
 * node at its grid location. The image label sits on the lowest layer of a JLayeredPane, and the
 * ButtonPanel, sized to the image, sits above it with no layout manager so that the buttons' own
 * bounds take effect. Menu commands close the window, print it, or turn on click-to-locate, which
 * sends clicks on the button layer to ButtonPanel.getPosition. Closing the window ends the program
 * when alone is true.
 */
package gov.velvetro.controls.fe.irm.NodeMap;

import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FItemAction;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FMenuBar;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class MapFrame extends javax.swing.JFrame implements
		java.awt.event.WindowListener, java.awt.event.MouseListener,
		java.awt.print.Printable, FItemAction {

	private static final long serialVersionUID = 1L;

	ImageIcon imageIcon;

	Dimension d;

	ButtonPanel buttonPanel;

	JLayeredPane layeredPane;

	JLabel mapLabel;

	JScrollPane scroll;

	JTextField xTextField = new JTextField(8);

	JTextField yTextField = new JTextField(8);

	/**
	 * When true, closing the window exits the JVM; set it false when the frame is opened from
	 * inside another application.
	 */
	public boolean alone = true;

	File file;

	String showLocation = new String("Show Location");

	public MapFrame(ImageIcon imageIcon) {
		this.imageIcon = imageIcon;

		init();
	}

	void init() {
		addWindowListener(this);

		// Open, Close, Save and Save As are disabled, matching the empty file handlers below, and
		// an Options menu adds the Show Location item.
		FMenuBar menuBar = new FMenuBar(this);
		menuBar.setAuthor("J. Smith");
		menuBar.enableItem("Open", false);
		menuBar.enableItem("Close", false);
		menuBar.enableItem("Save", false);
		menuBar.enableItem("Save As", false);
		JMenu helpMenu = new JMenu("Options");
		helpMenu.add(new JMenuItem(showLocation));
		menuBar.add(helpMenu);

		setJMenuBar(menuBar);

		layeredPane = new JLayeredPane();

		mapLabel = new JLabel(imageIcon);
		mapLabel.setBounds(0, 0, imageIcon.getIconWidth(), imageIcon
				.getIconHeight());
		// Integer.MIN_VALUE puts the map below every other layer, so the button panel, added on
		// the default layer, paints over it.
		layeredPane.add(mapLabel, new Integer(Integer.MIN_VALUE));

		d = new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight());
		buttonPanel = new ButtonPanel();
		// A null layout lets each MapButton keep the bounds set by setPosition. The panel is sized
		// to the image so the buttons line up with it, and it is transparent so the map shows
		// through.
		buttonPanel.setLayout(null);
		buttonPanel.setPreferredSize(d);
		buttonPanel.setSize(d);
		buttonPanel.setOpaque(false);
		layeredPane.add(buttonPanel);

		layeredPane.setPreferredSize(d);

		scroll = new JScrollPane(
				layeredPane,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		getContentPane().add(scroll);

		setSize(1000, 700);

		try {
			// The look and feel is set after the components exist, so updateComponentTreeUI
			// reapplies it to them; a failure is only logged.
			UIManager.setLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	public void addNames(ProjectList projectList) {
		buttonPanel.addButtons(d, projectList);
	}

	public void windowDeactivated(java.awt.event.WindowEvent e) {
	}

	/**
	 * windowClosed fires after dispose, which the Exit command calls.
	 */
	public void windowClosed(java.awt.event.WindowEvent e) {
		if (alone) {
			System.exit(0);
		}
	}

	public void windowDeiconified(java.awt.event.WindowEvent e) {
	}

	public void windowOpened(java.awt.event.WindowEvent e) {
	}

	public void windowIconified(java.awt.event.WindowEvent e) {
	}

	public void windowClosing(java.awt.event.WindowEvent e) {
	}

	public void windowActivated(java.awt.event.WindowEvent e) {
	}

	/**
	 * Commands are matched by their exact action-command text; Show Location registers this frame
	 * as a mouse listener on the button layer, so later clicks there show grid coordinates.
	 */
	public void menuItemSelected(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if (cmd.compareTo("Exit") == 0) {
			dispose();
		}
		if (cmd.compareTo("Print") == 0) {
			printFrame();
		}
		if (cmd.compareTo(showLocation) == 0) {
			buttonPanel.addMouseListener(this);
		}
	}

	public void fileOpenSelected(File f) {
	}

	public void fileSaveSelected(File f) {
	}

	public void fileSaveAsSelected(File f) {
	}

	public void menuMouseEvent(MouseEvent me) {
	}

	/**
	 * Click coordinates are relative to the button panel, which lines up with the map because both
	 * start at 0,0.
	 */
	public void mouseClicked(MouseEvent m) {
		buttonPanel.getPosition(m.getX(), m.getY());
	}

	public void mousePressed(java.awt.event.MouseEvent evt) {

	}

	public void mouseReleased(java.awt.event.MouseEvent evt) {

	}

	public void mouseEntered(java.awt.event.MouseEvent evt) {

	}

	public void mouseExited(java.awt.event.MouseEvent evt) {
	}

	/**
	 * Sets a 612 by 792 point imageable area (letter size at 72 points per inch) in landscape,
	 * lets the user adjust it in the page dialog, and prints only if the print dialog is
	 * confirmed; any exception is logged to standard error.
	 */
	void printFrame() {
		try {
			// Get a PrinterJob
			PrinterJob pj = PrinterJob.getPrinterJob();
			PageFormat pf = pj.defaultPage();
			Paper paper = new Paper();
			paper.setImageableArea(0., 0., 612, 792);
			pf.setPaper(paper);
			pf.setOrientation(PageFormat.LANDSCAPE);

			PageFormat pf2 = pj.pageDialog(pf);
			if (pj.printDialog()) {
				pj.setPrintable(this, pf2);
				pj.print();
			}

		} catch (Exception PrintException) {
			System.err.println("Print err: " + PrintException);
		}
	}

	/**
	 * Only page 0 exists; the whole frame is painted through a graphics context offset 20 points
	 * from the page corner and clipped to the map size plus 20.
	 */
	public int print(java.awt.Graphics g, java.awt.print.PageFormat pf,
			int pageIndex) throws java.awt.print.PrinterException {
		if (pageIndex >= 1) {
			return java.awt.print.Printable.NO_SUCH_PAGE;
		}
		Graphics g2 = g.create(20, 20, mapLabel.getSize().width + 20,
				mapLabel.getSize().height + 20);
		paintAll(g2);
		return java.awt.print.Printable.PAGE_EXISTS;
	}

	/**
	 * Standalone start: loads the map image from the class's resources, builds and initializes a
	 * ProjectList for one project, then adds the node buttons and shows the frame. A missing
	 * resource makes getResource return null, so url.toString throws and the catch prints the
	 * error message.
	 */
	public static void main(String[] args) {
		try {
			URL url;
			url = MapFrame.class.getResource("maps/Linac Linac.jpg");
			System.out.println("url=" + url.toString());
			Image image = Toolkit.getDefaultToolkit().getImage(url);
			ImageIcon icon = new ImageIcon(image);
			MapFrame map = new MapFrame(icon);
			ProjectList projectList = new ProjectList(null);
			projectList.setKeeper("Smith");
			projectList.setProject("Linac Linac");
			projectList.setOperational(true);

			projectList.init();
			map.addNames(projectList);
			map.setVisible(true);

		} catch (Exception e) {
			System.err.println("Image not found!! " + e);
		}
	}
}
