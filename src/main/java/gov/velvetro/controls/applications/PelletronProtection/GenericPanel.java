/*
 * Base panel whose helpers build Swing widgets with a common font, preferred size, name and action
 * listener, so subclasses can add each control in one line and route every event to one action.
 * Subclasses must assign font and action before calling the helpers, because each widget reads
 * them when it is built. When map is set, every helper except radio also records the widget under
 * its name. Static helpers convert between dates and text in one of four DateFormat styles and
 * look items up by name or offset index.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class GenericPanel extends JPanel {
  public Font font            = null;
  /**
   * Owner-supplied action that receives the messages sent by global().
   */
  public AbstractAction global = null;
  public AbstractAction action = null;
  /**
   * Optional registry of widgets by name; while it is null, widgets are not recorded.
   */
  public HashMap map          = null;
  public int width            = 0;
  public int height           = 0;

  public GenericPanel() { }



  public void setGlobal(AbstractAction global) { this.global = global; }

  /**
   * Sends name as the event source with id 0 and an empty command, so the listener reads the
   * message from getSource; without a global action nothing happens.
   */
  public void global(String name) {
    if(global != null) { global.actionPerformed(new ActionEvent(name , 0, "")); }
  }



  public JLabel label(String text, int wth, int hgt) {
    JLabel label = new JLabel(text);
    label.setFont(font);
    label.setPreferredSize(new Dimension(wth, hgt));
    return label;
  }



  /**
   * An empty name disables the field and attaches no listener; a named field fires action when
   * Enter is pressed.
   */
  public JTextField field(String name, String text, String toolTip, int wth, int hgt) {
    JTextField field = new JTextField(text);
    boolean isEna = (!"".equals(name));
    field.setFont(font);
    field.setEnabled(isEna);
    field.setPreferredSize(new Dimension(wth, hgt));
    field.setName(name);
    field.setToolTipText(toolTip);
    if(isEna) { field.addActionListener(action); }
    if(map != null) { map.put(name, field); };
    return field;
  }



  public JButton button(String name, String text, int wth, int hgt) {
    JButton button = new JButton(text);
    button.setFont(font);
    button.setPreferredSize(new Dimension(wth, hgt));
    button.setName(name);
    // An empty name disables the button, though the listener is still attached.
    button.setEnabled(!"".equals(name));
    button.addActionListener(action);
    if(map != null) { map.put(name, button); };
    return button;
  }



  public JToggleButton toggle(String name, String text, int wth, int hgt) {
    JToggleButton button = new JToggleButton(text);
    button.setFont(font);
    button.setPreferredSize(new Dimension(wth, hgt));
    button.setName(name);
    button.addActionListener(action);
    if(map != null) { map.put(name, button); };
    return button;
  }



  public JComboBox box(String name, String select, String[] items, String toolTip, int wth, int hgt) {
    // A null items array gives an empty box. The selection is set before the listener is added, so
    // building the box fires no action.
    JComboBox box = (items == null ? new JComboBox() : new JComboBox(items));

    box.setFont(font);
    box.setPreferredSize(new Dimension(wth, hgt));
    box.setName(name);
    box.setSelectedItem(select);
    box.setToolTipText(toolTip);
    box.addActionListener(action);
    box.setEnabled(!"".equals(name));
    if(map != null) { map.put(name, box); }
    return box;
  }



  public JCheckBox check(String name, String text, boolean isSelected, int wth, int hgt) {
    JCheckBox box = new JCheckBox(text, isSelected);
    box.setFont(font);
    box.setPreferredSize(new Dimension(wth, hgt));
    box.setName(name);
    box.addActionListener(action);
    if(map != null) { map.put(name, box); }
    return box;
  }



  public JMenuItem item(String name, String text, String toolTip) {
    JMenuItem item = new JMenuItem(text);
    item.setName(name);
    item.setToolTipText(toolTip);
    item.addActionListener(action);
    if(map != null) { map.put(name, item); }
    return item;
  }



  /**
   * Item names default to name plus index, e.g. "Menu0", "Menu1"; text sets the item count, so
   * names and toolTips must be at least as long.
   */
  public JPopupMenu popup(String name, String[] text, String[] names, String[] toolTips) {
    JPopupMenu popup = new JPopupMenu();

    for(int ii=0; ii<text.length; ii++) {
      JMenuItem item = item((names == null ? name+ii : names[ii]), text[ii], (toolTips == null ? "" : toolTips[ii]));
      popup.add(item);
    }
    return popup;
  }



  /**
   * All buttons join one group, so at most one is selected at a time, and the first starts
   * selected; unlike the other helpers, these are not put in map.
   */
  public JRadioButton[] radio(String prefix, String[] names, String[] text, String[] toolTips, int wth, int hgt) {
    JRadioButton[] buttons = new JRadioButton[text.length];
    ButtonGroup group = new ButtonGroup();
    String name, toolTip;

    for(int ii=0; ii<buttons.length; ii++) {
      name = (names == null ? prefix+ii : names[ii]);
      toolTip = (toolTips == null ? "" : toolTips[ii]);
      buttons[ii] = new JRadioButton(text[ii]);
      buttons[ii].setSelected(ii == 0);
      buttons[ii].setFont(font);
      buttons[ii].setPreferredSize(new Dimension(wth, hgt));
      buttons[ii].setName(name);
      buttons[ii].setToolTipText(toolTip);
      buttons[ii].addActionListener(action);
      group.add(buttons[ii]);
    }
    return buttons;
  }



  /**
   * Both overloads change and return the same constraints object; GridBagLayout copies the
   * constraints on each add, so one object can be reused across add calls.
   */
  public GridBagConstraints grid(GridBagConstraints cons, int[] grid, int inc) {
    cons.gridx = grid[0]; cons.gridy = inc; cons.gridwidth = grid[1];
    return cons;
  }

  public GridBagConstraints grid(GridBagConstraints cons, int x, int wth, int y) {
    cons.gridx = x; cons.gridy = y; cons.gridwidth = wth;
    return cons;
  }



  public String date(long time) { return date(new Date(time)); }
  public String date(Date date) { return date(1, date); }
  /**
   * Style 0 to 3 selects SHORT, MEDIUM, LONG or FULL for both date and time; -1 uses Date.toString
   * instead.
   */
  public static String date(int style, Date date) {
    int dates[] = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };
    return (style == -1 ? ("" + date) :
                          DateFormat.getDateTimeInstance(dates[style], dates[style]).format(date));
  }



  public long parse(String text) throws Exception { return parse(1, text); }
  /**
   * Parsing needs the same style the text was formatted with; DateFormat.parse throws
   * ParseException on text it cannot read.
   */
  public static long parse(int style, String text) throws Exception {
    int dates[] = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };
    return DateFormat.getDateTimeInstance(dates[style], dates[style]).parse(text).getTime();
  }



  /**
   * Returns start plus the index of the first case-insensitive match, e.g. "b" in {"A","B"} with
   * start 10 gives 11; with no match it returns start, the same as a match at index 0.
   */
  public static int get(String[] items, String name, int start) {
    boolean isFound = false;

    for(int ii=0; !isFound && ii<items.length; ii++) {
      isFound = name.equalsIgnoreCase(items[ii]);
      start   = (isFound ? start+ii : start);
    }
    return start;
  }



  /**
   * Inverse lookup: returns items[value - start] when that index is in range, else an empty
   * string.
   */
  public static String get(String[] items, int value, int start) {
    String   name     = "";
    boolean  isFound  = false;

    for(int ii=0; !isFound && ii<items.length; ii++) {
      isFound = (value == ii+start);
      name    = (isFound ? items[ii] : name);
    }
    return name;
  }



  /**
   * Walks up the parent chain until a direct parent casts to JFrame; a null parent also passes the
   * cast, so the result can be null.
   */
  public static JFrame frameIt(Container component) {
    JFrame frame = new JFrame();
    boolean find = false;

    while(!find) {
      try {
        frame = (JFrame) component.getParent();
        find = true;
      } catch (Exception ex) {
        try {
          component = component.getParent();
        } catch (Exception ex2) { find = true; }
      }
    }
    return frame;
  }



  /**
   * Walks the parent chain the same way as frameIt, but stops at a parent that casts to JDialog.
   */
  public static JDialog dialogIt(Container component) {
    JDialog dialog = new JDialog();
    boolean find = false;

    while(!find) {
      try {
        dialog = (JDialog) component.getParent();
        find = true;
      } catch (Exception ex) {
        try {
          component = component.getParent();
        } catch (Exception ex2) { find = true; }
      }
    }
    return dialog;
  }
}
