/*
 * Builds Swing controls for panels that share one font, one action listener and an optional
 * name-to-component map, so a subclass sets font, action and map first and then calls the factory
 * methods while laying out with the grid helpers. Most factories name each component and register
 * it in map under that name. Fields, buttons and combo boxes are also disabled when that name is
 * empty. Static helpers format and parse dates by a style index, translate between list entries
 * and offset indexes, and find the enclosing frame or dialog of a component.
 */
package gov.velvetro.controls.applications.BeamPhaseMonitor;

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

public class GenericPanel extends JPanel 
{
   public Font font = null;
   /**
    * Target of global(); while it is null, global() does nothing.
    */
   public AbstractAction global = null;
   /**
    * Listener attached to each control the factories build; each factory reads its current value,
    * so it must be set before they are called.
    */
   public AbstractAction action = null;
   /**
    * When non-null, keyed by component name; a second component with the same name, including the
    * empty name, replaces the earlier entry.
    */
   public HashMap map = null;

   public int width = 0, height = 0;

   public void setGlobal(AbstractAction global)
   {
      this.global = global;
   }

   /**
    * The given text is passed as the event source and the command is empty, so the receiver must
    * read the string through getSource rather than getActionCommand.
    */
   public void global(String actionCommand)
   {
      if (global != null)
         global.actionPerformed(new ActionEvent(actionCommand, 0, ""));
   }

   public JLabel label(String label, int width, int height)
   {
      JLabel lbl = new JLabel(label);
      lbl.setFont(font);
      lbl.setPreferredSize(new Dimension(width, height));

      return lbl;
   }

   public JTextField field(String name, String field, String tip, int width, int height)
   {
      JTextField fld = new JTextField(field);
      // An empty name makes a display-only field: disabled and with no listener, though it is
      // still put in map.
      boolean enabled = !"".equals(name);

      fld.setFont(font);
      fld.setEnabled(enabled);
      fld.setPreferredSize(new Dimension(width, height));
      fld.setName(name);
      fld.setToolTipText(tip);
      if (enabled)
         fld.addActionListener(action);
      if (map != null)
         map.put(name, fld);

      return fld;
   }

   public JButton button(String name, String label, int width, int height)
   {
      JButton btn = new JButton(label);

      btn.setFont(font);
      btn.setPreferredSize(new Dimension(width, height));
      btn.setName(name);
      // Unlike field, the listener is attached even when the empty name disables the button.
      btn.setEnabled(!"".equals(name));
      btn.addActionListener(action);
      if (map != null)
         map.put(name, btn);

      return btn;
   }

   /**
    * Toggle buttons and check boxes stay enabled whatever the name.
    */
   public JToggleButton toggle(String name, String label, int width, int height)
   {
      JToggleButton btn = new JToggleButton(label);

      btn.setFont(font);
      btn.setPreferredSize(new Dimension(width, height));
      btn.setName(name);
      btn.addActionListener(action);
      if (map != null)
         map.put(name, btn);

      return btn;
   }

   public JComboBox box(String name, String select, String[] list, String tip, int width, int height)
   {
      JComboBox box = (list == null) ? new JComboBox() : new JComboBox(list);

      box.setFont(font);
      box.setPreferredSize(new Dimension(width, height));
      box.setName(name);
      // The selection is set before the listener is added, so the initial choice does not fire
      // action.
      box.setSelectedItem(select);
      box.setToolTipText(tip);
      box.addActionListener(action);
      box.setEnabled(!"".equals(name));
      if (map != null)
         map.put(name, box);

      return box;
   }

   public JCheckBox check(String name, String label, boolean select, int width, int height)
   {
      JCheckBox box = new JCheckBox(label, select);

      box.setFont(font);
      box.setPreferredSize(new Dimension(width, height));
      box.setName(name);
      box.addActionListener(action);
      if (map != null)
         map.put(name, box);

      return box;
   }

   /**
    * Menu items get no font and are not put in map.
    */
   public JMenuItem item(String name, String label, String tip)
   {
      JMenuItem item = new JMenuItem(label);

      item.setName(name);
      item.setToolTipText(tip);
      item.addActionListener(action);

      return item;
   }

   public JPopupMenu popup(String name, String[] labels, String[] names, String[] tips)
   {
      JPopupMenu popup = new JPopupMenu();
      JMenuItem item = null;
      int items = labels.length;
      for (int i = 0; i < items; i++)
      {
         // Without names, items are named by appending the index, e.g. name "mode" gives "mode0",
         // "mode1"; names and tips, when given, must be at least as long as labels.
         String itemName = (names == null) ? name + i : names[i];
         String tip = (tips == null) ? "" : tips[i];
         item = item(itemName, labels[i], tip);
         popup.add(item);
      }

      return popup;
   }

   /**
    * Only the first button starts selected, the shared group allows one selection at a time, and
    * the buttons are not put in map.
    */
   public JRadioButton[] radio(String name, String[] names, String[] labels, String[] tips, int width, int height)
   {
      JRadioButton[] radio = new JRadioButton[labels.length];
      ButtonGroup group = new ButtonGroup();

      for (int i = 0; i < radio.length; i++)
      {
         String buttonName = (names == null) ? name + i : names[i];
         String tip = (tips == null) ? "" : tips[i];
         radio[i] = new JRadioButton(labels[i]);
         radio[i].setSelected(i == 0);
         radio[i].setFont(font);
         radio[i].setPreferredSize(new Dimension(width, height));
         radio[i].setName(buttonName);
         radio[i].setToolTipText(tip);
         radio[i].addActionListener(action);
         group.add(radio[i]);
      }

      return radio;
   }

   /**
    * Sets gridx, gridy and gridwidth on the given constraints and returns that same object, so one
    * instance is reused across add calls; pos holds x then width, e.g. {2, 3} with y 1 places a
    * component at column 2 spanning 3 columns in row 1.
    */
   public GridBagConstraints grid(GridBagConstraints c, int[] pos, int y)
   {
      c.gridx = pos[0];
      c.gridy = y;
      c.gridwidth = pos[1];

      return c;
   }

   public GridBagConstraints grid(GridBagConstraints c, int x, int width, int y)
   {
      c.gridx = x;
      c.gridy = y;
      c.gridwidth = width;

      return c;
   }

   /**
    * Both instance overloads use style index 1, the MEDIUM date and time format.
    */
   public String date(long date)
   {
      return date(new Date(date));
   }

   public String date(Date date)
   {
      return date(1, date);
   }

   /**
    * type indexes SHORT, MEDIUM, LONG and FULL as 0 to 3, applied to both date and time; -1 gives
    * Date.toString, and any other value throws ArrayIndexOutOfBoundsException.
    */
   public static String date(int type, Date date)
   {
      int[] duh = {DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL};
      String str = (type == -1) ? "" + date : 
                  DateFormat.getDateTimeInstance(duh[type], duh[type]).format(date);

      return str;
   }

   public long parse(String date) throws Exception
   {
      return parse(1, date);
   }

   /**
    * Same style indexes as date but without the -1 case; text not matching the chosen style throws
    * ParseException from DateFormat.parse.
    */
   public static long parse(int type, String date) throws Exception
   {
      int[] duh = {DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL};
      Date result = DateFormat.getDateTimeInstance(duh[type], duh[type]).parse(date);

      return result.getTime();
   }

   /**
    * Returns offset plus the index of the first case-insensitive match, e.g. list {"A","B","C"},
    * choice "b", offset 10 gives 11; with no match the offset itself comes back, the same value as
    * a match at index 0.
    */
   public static int get(String[] list, String choice, int offset)
   {
      boolean found = false;

      for (int i = 0; !found && (i < list.length); i++)
      {
         found = choice.equalsIgnoreCase(list[i]);
         offset = (found) ? offset + i : offset;
      }

      return offset;
   }

   /**
    * Inverse of the lookup above: returns list[choice - offset], e.g. choice 11 with offset 10
    * gives list[1], or "" when that index is outside the list.
    */
   public static String get(String[] list, int choice, int offset)
   {
      String result = "";
      boolean found = false;

      for (int i = 0; !found && (i < list.length); i++)
      {
         found = (choice == i + offset);
         result = (found) ? list[i] : result;
      }

      return result;
   }

   /**
    * Walks up the parent chain, moving one level each time the cast to JFrame throws; a null
    * parent casts without error, so a component with no frame ancestor yields null, and the new
    * JFrame is returned only when container itself is null.
    */
   public static JFrame frameIt(Container container)
   {
      JFrame frame = new JFrame();
      boolean found = false;

      while (!found)
         try
         {
            frame = (JFrame) container.getParent();
            found = true;
         }
         catch (Exception e)
         {
            try
            {
               container = container.getParent();
            }
            catch (Exception ignore)
            {
               found = true;
            }
         }

      return frame;
   }

   /**
    * Same walk as frameIt, stopping at the first parent that casts to JDialog.
    */
   public static JDialog dialogIt(Container container)
   {
      JDialog dialog = new JDialog();
      boolean found = false;

      while (!found)
         try
         {
            dialog = (JDialog) container.getParent();
            found = true;
         }
         catch (Exception e)
         {
            try
            {
               container = container.getParent();
            }
            catch (Exception ignore)
            {
               found = true;
            }
         }

      return dialog;
   }
}
