/*
 * Supplies widget factories and shared state for the mode panels. Subclasses set font, action,
 * listener and map first, and each factory then applies whichever of those fields are non-null.
 * Every widget with a non-empty name, except menu items, is recorded in map under its name, so a
 * subclass can later look it up by the name it encoded. An empty name both disables the widget and
 * keeps it out of map. indices pulls the integers back out of such names, and global forwards a
 * key to an outside action.
 */
package gov.velvetro.controls.applications.astamps.modes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class BasePanel extends JPanel
  {
  /**
   * This is the name-to-widget registry filled by put; the subclasses clear it on each rebuild.
   */
  public HashMap<String, JComponent> map;
  public Font                        font;
  /**
   * action is attached to the created buttons, fields, combo boxes, check boxes and menu items.
   * global only receives calls made through global(String).
   */
  public AbstractAction              action, global;
  public MouseListener               listener;

  public JLabel label(String text, int width, int height, Color forecolor, Color backcolor)
    {
    JLabel widget = new JLabel();

    widget.setText(text);

    if(font != null) widget.setFont(font);

    widget.setPreferredSize(new Dimension(width, height));

    if(forecolor != null) widget.setForeground(forecolor);

    if(backcolor != null) widget.setBackground(backcolor);

    return (widget);
    }

  public JTextField field(String name, String text, String tooltip, int width, int height, Color forecolor, Color backcolor)
    {
    JTextField widget = new JTextField();

    widget.setAlignmentX(Component.LEFT_ALIGNMENT);
    widget.setText(text);

    if(font != null) widget.setFont(font);

    widget.setPreferredSize(new Dimension(width, height));
    widget.setName(name);
    // A widget with an empty name is shown disabled, and the name must not be null.
    widget.setEnabled(!name.isEmpty());

    if(tooltip != null) widget.setToolTipText(tooltip);

    if(action != null) widget.addActionListener(action);

    if(listener != null) widget.addMouseListener(listener);

    if(forecolor != null) widget.setForeground(forecolor);

    if(backcolor != null) widget.setBackground(backcolor);

    put(name, widget);

    return (widget);
    }

  public JTextPane pane(String name, String text, String tooltip, Color forecolor, Color backcolor)
    {
    JTextPane widget = new JTextPane();

    widget.setText(text);

    if(font != null) widget.setFont(font);

    widget.setName(name);
    widget.setEnabled(!name.isEmpty());

    if(tooltip != null) widget.setToolTipText(tooltip);

    if(listener != null) widget.addMouseListener(listener);

    if(forecolor != null) widget.setForeground(forecolor);

    if(backcolor != null) widget.setBackground(backcolor);

    put(name, widget);

    return (widget);
    }

  public JScrollPane scroll(String name, String text, String tooltip, int width, int height, Color forecolor, Color backcolor)
    {
    // The text pane is what gets registered under name, not the scroll pane. With both scroll bars
    // off, the pane is clipped to width by height.
    JScrollPane widget = new JScrollPane(pane(name, text, tooltip, forecolor, backcolor), JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    widget.setPreferredSize(new Dimension(width, height));

    return (widget);
    }

  public JButton button(String name, String text, String tooltip, int width, int height, Color forecolor, Color backcolor)
    {
    JButton widget = new JButton();

    widget.setText(text);

    if(font != null) widget.setFont(font);

    widget.setMargin(new Insets(0, 0, 0, 0));
    widget.setPreferredSize(new Dimension(width, height));
    widget.setName(name);
    widget.setEnabled(!name.isEmpty());

    if(tooltip != null) widget.setToolTipText(tooltip);

    if(action != null) widget.addActionListener(action);

    if(listener != null) widget.addMouseListener(listener);

    if(forecolor != null) widget.setForeground(forecolor);

    if(backcolor != null) widget.setBackground(backcolor);

    put(name, widget);

    return (widget);
    }

  public JComboBox box(String name, String selected, String[] list, String tooltip, int width, int height, Color forecolor, Color backcolor)
    {
    JComboBox widget = new JComboBox(list);

    widget.setSelectedItem(selected);

    if(font != null) widget.setFont(font);

    widget.setPreferredSize(new Dimension(width, height));
    widget.setName(name);
    widget.setEnabled(!name.isEmpty());

    if(tooltip != null) widget.setToolTipText(tooltip);

    if(action != null) widget.addActionListener(action);

    if(listener != null) widget.addMouseListener(listener);

    if(forecolor != null) widget.setForeground(forecolor);

    if(backcolor != null) widget.setBackground(backcolor);

    put(name, widget);

    return (widget);
    }

  public JCheckBox check(String name, String text, boolean state, int width, int height)
    {
    JCheckBox widget = new JCheckBox(text, state);

    widget.setFont(font);
    widget.setPreferredSize(new Dimension(width, height));
    widget.setName(name);
    widget.addActionListener(action);

    put(name, widget);

    return (widget);
    }

  /**
   * Menu items are not put in map.
   */
  public JMenuItem item(String name, String label, String tooltip)
    {
    JMenuItem widget = new JMenuItem(label);

    widget.setName(name);
    widget.setToolTipText(tooltip);
    widget.addActionListener(action);

    return (widget);
    }

  public JPopupMenu popup(String tag, String[] names, String[] labels, String[] tooltips)
    {
    JPopupMenu menu = new JPopupMenu();

    // l counts only the items actually added, so generated names stay consecutive across
    // separators. For example, labels {"A","Separator","B"} with tag "m" and null names give items
    // m0 and m1. An item is still built for a separator entry but is never added.
    for(int j = 0, l = 0; j < labels.length; ++j)
      {
      JMenuItem widget = item((names == null) ? (tag + l) : names[j], labels[j], (tooltips == null) ? "" : tooltips[j]);

      if(labels[j].startsWith("Separator")) menu.addSeparator();
      else
        {
        menu.add(widget);

        l += 1;
        }
      }

    return (menu);
    }

  private void put(String name, JComponent widget)
    {
    // Nothing is stored when map is unset or the name is null or empty; a repeated name replaces
    // the earlier widget.
    if((map != null) && (name != null) && !name.isEmpty()) map.put(name, widget);
    }

  public GridBagConstraints grid(GridBagConstraints c, int x, int width, int y)
    {
    // Mutates and returns the caller's constraints, so one object can be reused for every add.
    // GridBagLayout copies the constraints when a component is added, so later changes don't move
    // components already placed.
    c.gridx      = x;
    c.gridwidth  = width;
    c.gridy      = y;

    return (c);
    }

  public void global(String key)
    {
    // The key becomes the event source, so the receiving action reads it with getSource; the id is
    // 0 and the command is empty.
    if(global != null) global.actionPerformed(new ActionEvent(key, 0, ""));
    }

  public void close()
    {
    }

  public void refresh()
    {
    }

  public int[] indices(String text, String regex)
    {
    String[] list   = text.split(regex);
    // The array has one slot per part, so slots past the last integer stay 0. For example,
    // "Data:3:1" splits into "Data", "3", "1" and gives {3, 1, 0}.
    int[]    result = new int[list.length];

    // Only parts that parse as integers are kept, packed at the front
    for(int j = 0, k = 0; j < list.length; ++j)
      {
      try
        {
        result[k] = Integer.parseInt(list[j].trim());
        k++;
        }
      catch(Exception exception)
        {
        }
      }

    return (result);
    }
  }
