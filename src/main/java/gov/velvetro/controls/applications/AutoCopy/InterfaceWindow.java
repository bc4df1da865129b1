/*
 * Builds one Swing frame with a logo line on top, a card area in the middle and a row of buttons
 * at the bottom. The buttons switch the card area between the options, help and messages cards,
 * and the last one opens an About dialog. User changes to a check box or radio button go straight
 * to the matching AutoCopy static setter. AutoCopy in turn drives the frame through displayPath,
 * sendMsg, setFermiIcon, setWindowLocation and the show methods. displayPath and sendMsg hand
 * their text updates to the event dispatch thread, so they can be called from any thread.
 */
package gov.velvetro.controls.applications.AutoCopy;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/*
 * InterfaceWindow is the settings window of AutoCopy (main): an options card with one check box
 * per setting and the capture folder, a help card, and a system messages card. Each control calls
 * the AutoCopy setter of its setting; the setters set the controls back, so they always show the
 * state in force.
 */
public class InterfaceWindow {

  /**
   * The frame is hidden, not disposed, when closed (see the constructor), so showCard can bring
   * the same frame back at any time.
   */
  public JFrame main = new JFrame("AutoCopy");
  /**
   * These controls are public so that AutoCopy can set their selection to match a setting changed
   * elsewhere.
   */
  public JCheckBox backtopng = new JCheckBox("Default back to PNG after each capture");
  public JCheckBox debug = new JCheckBox("Debug messages");
  public JCheckBox fermiico = new JCheckBox("Fermi icon");
  public JCheckBox hotkey = new JCheckBox("Use Alt hotkeys");
  public JCheckBox invertcolors = new JCheckBox("Inverted armed icon");
  public JCheckBox mouseup = new JCheckBox("Capture on mouse button up (else down)");
  public JCheckBox showhelp = new JCheckBox("Show help at start");
  public JCheckBox usecygwin = new JCheckBox("Capture Cygwin X windows");
  /**
   * png and jpg share a ButtonGroup, so selecting one clears the other; png starts selected.
   */
  public JRadioButton png = new JRadioButton("PNG", true);
  public JRadioButton jpg = new JRadioButton("JPG");

  /**
   * The field is read-only; its text only changes through displayPath.
   */
  private final JTextField pathField = new JTextField(30);
  private final JTextArea messages = new JTextArea(12, 50);
  /**
   * The card names "Options", "Help" and "Messages" must be spelled the same in cardPanel.add, the
   * button loop and showCard, because CardLayout.show does nothing for a name it does not know.
   */
  private final CardLayout cards = new CardLayout();
  private final JPanel cardPanel = new JPanel(cards);
  /**
   * Prefixes each message with the time of day, such as "14:03:07".
   */
  private final SimpleDateFormat stamp = new SimpleDateFormat("HH:mm:ss");
  private final JLabel logo = new JLabel();

  private static final String HELP =
      "AutoCopy captures a window to a time-stamped image file and puts the file name in the clipboard.\n\n"
    + "Alt-A  arm / disarm (when armed, a middle or right click captures)\n"
    + "Alt-X  capture now\n"
    + "Alt-C  open the capture folder\n"
    + "Alt-D  copy the last capture to the desktop\n"
    + "Alt-R  open the last capture\n"
    + "Alt-P  print the last capture\n"
    + "Alt-H  this help\n"
    + "Alt-Q  quit\n";

  public InterfaceWindow() {
    JPanel options = new JPanel(new BorderLayout());
    JPanel boxes = new JPanel(new GridLayout(0, 1));
    ButtonGroup types = new ButtonGroup();
    types.add(png);
    types.add(jpg);
    JPanel typePanel = new JPanel();
    typePanel.add(new JLabel("File type:"));
    typePanel.add(png);
    typePanel.add(jpg);
    boxes.add(typePanel);
    // The order of this array is the top-to-bottom order of the check boxes under the file type
    // row.
    for (AbstractButton b : new AbstractButton[] { backtopng, mouseup, hotkey, usecygwin, invertcolors, fermiico, showhelp, debug }) {
      boxes.add(b);
    }
    // ActionListeners fire only on user clicks, not on setSelected, so a setter that sets a
    // control back does not call itself again.
    png.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { AutoCopy.setFileType("png"); } });
    jpg.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { AutoCopy.setFileType("jpg"); } });
    backtopng.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { AutoCopy.setBackToPNG(backtopng.isSelected()); } });
    mouseup.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { AutoCopy.setMouseAction(mouseup.isSelected()); } });
    hotkey.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { AutoCopy.setUseHotkeys(hotkey.isSelected()); } });
    usecygwin.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { AutoCopy.setCygwin(usecygwin.isSelected()); } });
    invertcolors.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { AutoCopy.setInvertColors(invertcolors.isSelected()); } });
    fermiico.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { AutoCopy.setFermiIcon(fermiico.isSelected()); } });
    showhelp.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { AutoCopy.setShowHelp(showhelp.isSelected()); } });
    debug.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { AutoCopy.setDebug(debug.isSelected()); } });

    JPanel pathPanel = new JPanel();
    pathField.setEditable(false);
    JButton browse = new JButton("Browse...");
    browse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { choosePath(); }
    });
    JButton defaults = new JButton("Restore Defaults");
    defaults.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { AutoCopy.loadDefaultProperties(); }
    });
    pathPanel.add(new JLabel("Capture folder:"));
    pathPanel.add(pathField);
    pathPanel.add(browse);
    pathPanel.add(defaults);
    options.add(boxes, BorderLayout.CENTER);
    options.add(pathPanel, BorderLayout.SOUTH);

    JTextArea help = new JTextArea(HELP);
    help.setEditable(false);
    messages.setEditable(false);

    cardPanel.add(options, "Options");
    cardPanel.add(new JScrollPane(help), "Help");
    cardPanel.add(new JScrollPane(messages), "Messages");

    JPanel buttons = new JPanel();
    // card is final so each anonymous listener keeps its own card name.
    for (final String card : new String[] { "Options", "Help", "Messages" }) {
      JButton b = new JButton(card);
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) { cards.show(cardPanel, card); }
      });
      buttons.add(b);
    }
    JButton about = new JButton("About");
    about.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { showAbout(); }
    });
    buttons.add(about);

    main.getContentPane().setLayout(new BorderLayout());
    main.getContentPane().add(logo, BorderLayout.NORTH);
    main.getContentPane().add(cardPanel, BorderLayout.CENTER);
    main.getContentPane().add(buttons, BorderLayout.SOUTH);
    // HIDE_ON_CLOSE keeps the program running and lets the window be reopened from the tray menu
    // or a hotkey.
    main.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    // The logo text is set before pack so that the packed size allows for it.
    setFermiIcon(AutoCopy.FERMI_ICON);
    main.pack();
  }

  private void choosePath() {
    // The chooser opens in the current save folder, and only folders can be picked.
    JFileChooser chooser = new JFileChooser(AutoCopy.getSavePath());
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (chooser.showOpenDialog(main) == JFileChooser.APPROVE_OPTION) {
      // A separator is appended because Capture builds the file as path + name + "." + type with
      // no separator of its own.
      String path = chooser.getSelectedFile().getPath() + File.separator;
      // If AutoCopy.testPath rejects the folder, the save path stays as it was.
      if (AutoCopy.testPath(path)) {
        AutoCopy.setSavePath(path);
      }
    }
  }

  public void displayPath(final String path) {
    // The text is set later on the event dispatch thread, since Swing components are touched only
    // there.
    SwingUtilities.invokeLater(new Runnable() { public void run() { pathField.setText(path); } });
  }

  public void sendMsg(final String msg) {
    // The time stamp is taken on the caller's thread, so it records when the message was sent, not
    // when it was appended.
    final String line = stamp.format(new Date()) + "  " + msg + "\n";
    SwingUtilities.invokeLater(new Runnable() { public void run() { messages.append(line); } });
  }

  /**
   * A true action adds "  [F]" after the version in the logo line.
   */
  public void setFermiIcon(boolean action) {
    logo.setText("  AutoCopy v" + AutoCopy.version() + (action ? "  [F]" : ""));
  }

  public void setWindowLocation(int x, int y) {
    main.setLocation(x, y);
  }

  /**
   * Shows the card, makes the frame visible and raises it, so any of the three show methods opens
   * the frame even when it is hidden.
   */
  private void showCard(String card) {
    cards.show(cardPanel, card);
    main.setVisible(true);
    main.toFront();
  }

  public void showOptions() {
    showCard("Options");
  }

  public void showHelp() {
    showCard("Help");
  }

  public void showMessages() {
    showCard("Messages");
  }

  public void showAbout() {
    JOptionPane.showMessageDialog(main, "AutoCopy v" + AutoCopy.version() + "\n" + AutoCopy.copyright(), "About AutoCopy", JOptionPane.INFORMATION_MESSAGE);
  }
}
