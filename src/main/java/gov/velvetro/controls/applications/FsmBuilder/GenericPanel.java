/*
 * Provides Swing panels with small factories for labels, fields, buttons, combo boxes, menus and
 * radio groups that share one font and one action listener. Each named component is also
 * registered in map under its name. Subclasses set font, action, listen and map before building,
 * then look components up with get and compare their text with isModified. global forwards string
 * commands to an outside handler, and close and setupPanel are empty hooks for subclasses to
 * override. Static helpers cover date formatting and parsing, list lookups and finding the
 * enclosing frame or dialog.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class GenericPanel extends JPanel
{
    public  Font               font   = null;
    public  AbstractAction     global = null;

    public  AbstractAction     action = null;
    public  MouseListener      listen = null;

    /**
     * Components by name. While it is null, put does nothing, get returns null and isModified
     * reports no change.
     */
    public  HashMap            map    = null;

    public  int                width  = 0;
    public  int                height = 0;

    public  GenericPanel()
    {
    }

    public  void setGlobal(AbstractAction global)
    {
        this.global= global;
    }

    /**
     * Sends the command as the ActionEvent source with id 0; nothing happens when no global
     * handler is set.
     */
    public  void global(String command)
    {
        if (global != null)
            global.actionPerformed(new ActionEvent(command, 0, ""));
    }

    public  JLabel label(String label, int width, int height)
    {
        return label(label, width, height, null, null);
    }

    public  JLabel label(String label, int width, int height, Color foreGround, Color backGround)
    {
        JLabel tmp = new JLabel(label);

        tmp.setFont(font);
        tmp.setPreferredSize(new Dimension(width, height));
        if (foreGround != null) tmp.setForeground(foreGround);
        if (backGround != null) tmp.setBackground(backGround);

        return tmp;
    }

    public  JTextField field(String name, String value, String info, int width, int height)
    {
        return field(name, value, info, width, height, null, null);
    }

    /**
     * An empty name gives a disabled field with no action listener, which is still registered
     * under "". The mouse listener is attached only when listen is set.
     */
    public  JTextField field(String name, String value, String info, int width, int height, Color foreGround, Color backGround)
    {
        JTextField tmp = new JTextField(value);
        boolean    mode= !"".equals(name);

        tmp.setFont(font);
        tmp.setEnabled(mode);
        tmp.setPreferredSize(new Dimension(width, height));
        tmp.setName(name);
        tmp.setToolTipText(info);

        if (mode) tmp.addActionListener(action);
        if (listen != null) tmp.addMouseListener(listen);

        put(name, tmp);

        if (foreGround != null) tmp.setForeground(foreGround);
        if (backGround != null) tmp.setBackground(backGround);

        return tmp;
    }

    public  JButton button(String name, String value, int width, int height)
    {
        return button(name, value, width, height, null, null);
    }

    public  JButton button(String name, String value, int width, int height, Color foreGround, Color backGround)
    {
        JButton tmp = new JButton(value);

        tmp.setFont(font);
        tmp.setPreferredSize(new Dimension(width, height));
        tmp.setName(name);
        tmp.setEnabled(!"".equals(name));
        tmp.addActionListener(action);

        put(name, tmp);
        
        if (foreGround != null) tmp.setForeground(foreGround);
        if (backGround != null) tmp.setBackground(backGround);

        return tmp;
    }

    public  JToggleButton toggle(String name, String value, int width, int height)
    {
        JToggleButton tmp = new JToggleButton(value);

        tmp.setFont(font);
        tmp.setPreferredSize(new Dimension(width, height));
        tmp.setName(name);
        tmp.addActionListener(action);

        put(name, tmp);

        return tmp;
    }

    public  JComboBox  box(String name, String value, String[] list, String info, int width, int height)
    {
        return box(name, value, list, info, width, height, null, null);
    }

    public  JComboBox  box(String name, String value, String[] list, String info, int width, int height, Color foreGround, Color backGround)
    {
        // The initial selection is made before the action listener is attached, so building the
        // box does not call action.
        JComboBox<String> tmp = (list == null) ?  new JComboBox<String>() :  new JComboBox<String>(list);

        tmp.setFont(font);
        tmp.setPreferredSize(new Dimension(width, height));
        tmp.setName(name);
        tmp.setSelectedItem(value);
        tmp.setToolTipText(info);
        tmp.addActionListener(action);
        tmp.setEnabled(!"".equals(name));

        put(name, tmp);

        if (foreGround != null) tmp.setForeground(foreGround);
        if (backGround != null) tmp.setBackground(backGround);

        return tmp;
    }

    public  JCheckBox  check(String name, String value, boolean selected, int width, int height)
    {
        JCheckBox  tmp = new JCheckBox(value, selected);

        tmp.setFont(font);
        tmp.setPreferredSize(new Dimension(width, height));
        tmp.setName(name);
        tmp.addActionListener(action);

        put(name, tmp);

        return tmp;
    }

    public JMenuItem item(String name, String value, String tooltip)
    {
        JMenuItem tmp = new JMenuItem(value);

        tmp.setName(name);
        tmp.setToolTipText(tooltip);
        tmp.addActionListener(action);

        put(name, tmp);

        return tmp;
    }

    /**
     * Without names, items are named base plus a running count that skips separators. For items
     * {"A","Separator","B"} with base "X:", A is "X:0" and B is "X:1". The separator's unused item
     * is still registered, under "X:1".
     */
    public JPopupMenu popup(String base, String[] items, String[] names, String[] tips)
    {
        JPopupMenu tmp = new JPopupMenu();
        int        cnt = 0;

        for (int i = 0; i < items.length; i++) {
            JMenuItem item = item(names == null ? base + cnt :  names[i], items[i], tips == null ? "" : tips[i]);

            if (items[i].startsWith("Separator"))
                tmp.addSeparator();
            else {
                tmp.add(item);
                cnt++;
            }
        }

        return tmp;
    }

    public JRadioButton[] radio(String base, String[] names, String[] items, String[] tips, int width, int height)
    {
        // Buttons share one ButtonGroup and the first starts selected. None is registered in map.
        JRadioButton[] tmp=  new JRadioButton[items.length];
        ButtonGroup    grp=  new ButtonGroup();

        for (int i = 0; i < tmp.length; i++) {
            String item = names == null ? base + i : names[i];
            String tip  = tips  == null ?        ""     : tips[i];

            tmp[i] = new JRadioButton(items[i]);

            tmp[i].setSelected(i == 0);
            tmp[i].setFont(font);
            tmp[i].setPreferredSize(new Dimension(width, height));
            tmp[i].setName(item);
            tmp[i].setToolTipText(tip);
            tmp[i].addActionListener(action);

            grp.add(tmp[i]);
        }

        return tmp;
    }

    public  JTextArea area(String name, String text, int width, int height)
    {
        JTextArea tmp = new JTextArea(text);

        tmp.setName(name);
        tmp.setFont(font);
        tmp.setPreferredSize(new Dimension(width, height));

        put(name, tmp);

        return  tmp;
    }

    public  JScrollPane scroll(String name, JComponent tmp, int width, int height)
    {
        JScrollPane sp = new JScrollPane(tmp);

        sp.setName(name);
        sp.setFont(font);
        sp.setPreferredSize(new Dimension(width, height));

        // Registers the scroll pane under "Pane"+name and the wrapped component under name itself.
        put("Pane" + name, sp);
        put(      name, tmp);

        return sp;
    }

    public GridBagConstraints grid(GridBagConstraints c, int[] x, int i)
    {
        // x[0] is the column and x[1] the column span.
        c.gridx     = x[0];
        c.gridy     = i;
        c.gridwidth = x[1];

        return c;
    }

    public GridBagConstraints grid(GridBagConstraints c, int x, int w,  int i)
    {
        c.gridx     = x;
        c.gridy     = i;
        c.gridwidth = w;

        return c;
    }

    public String date(long time)
    {
        return date(new Date(time));
    }

    public  String date(Date date)
    {
        return date(1, date);
    }

    /**
     * Style -1 gives the Date's toString form, and 0 to 3 pick SHORT, MEDIUM, LONG or FULL for
     * both date and time. Other values overflow the array.
     */
    public static String date(int style, Date date)
    {
        int[] val= {DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL};

        return (style == -1) ? date + "" :
                DateFormat.getDateTimeInstance(val[style], val[style]).format(date);
    }

    public  long parse(String value) throws Exception
    {
        return parse(1, value);
    }

    public  static long parse(int style, String value) throws Exception
    {
        int[] val = {DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL};

        return DateFormat.getDateTimeInstance(val[style], val[style]).parse(value).getTime();
    }

    /**
     * Returns bin plus the index of the first case-insensitive match, or bin unchanged when
     * nothing matches. Example: {"a","b"}, "B", 10 gives 11.
     */
    public static int get(String[] list, String p, int bin)
    {
        boolean found  = false;


        for (int i = 0; !found && i < list.length; i++) {
            found  = p.equalsIgnoreCase(list[i]);
            bin    = found ? bin + i : bin;
        }
            
        return bin; 
    }

    /**
     * Returns the entry whose index plus offset equals p, or "" when none does. Example: offset 1
     * and p 2 give list[1].
     */
    public static String get(String[] list, int p, int offset)
    {
        String result = "";
        int    mask   = 0;

        for (int i = 0; mask == 0 && i < list.length; i++) {
            mask  = p == (i + offset) ? 1 : 0;
            result= mask == 1 ? list[i] : result;
        }

        return result;
    }

    /**
     * Walks up the parent chain. A parent that is not a JFrame makes the cast throw, and the walk
     * moves up one level. The first JFrame parent is returned; a null parent casts without error
     * and is returned as null.
     */
    public static JFrame frameIt(Container panel)
    {
        JFrame frame = new JFrame();

        boolean done = false;

        while (!done) {
            try {
                frame = (JFrame)panel.getParent();
                done  = true;
            } catch (Exception e) {
                try {
                    panel = panel.getParent();
                } catch (Exception e1) {
                    done  = true;
                }
            }
        }

        return frame;
    }

    /**
     * Same walk as frameIt, looking for a JDialog.
     */
    public  static JDialog dialogIt(Container panel)
    {
        JDialog dialog  = new JDialog();

        boolean done    = false;

        while (!done) {
            try {
                dialog  = (JDialog)panel.getParent();
                done    = true;
            } catch (Exception e) {
                try {
                    panel = panel.getParent();
                    
                } catch (Exception e1) {
                    done = true;
                }
            }
        }

        return dialog;
    }

    public  void close()
    {
    }

    public void setupPanel(String focus)
    {
    }

    public  Object get(String key)
    {
        return map == null ? null : map.get(key);
    }

    public  void   put(String key, Object tc)
    {
        if (map != null) map.put(key, tc);
    }

    /**
     * Compares the trimmed text of the named field or button with value. A missing component or
     * any other type counts as unmodified. value itself is not trimmed, so a value with padding
     * always reports a change.
     */
    public  boolean isModified(String key, String value)
    {
        JComponent tmp  = map == null ? null : (JComponent)map.get(key);

        String store    = tmp == null ? value :
                          (tmp instanceof JTextField) ? ((JTextField)tmp).getText().trim() :
                          (tmp instanceof JButton) ? ((JButton)tmp).getText().trim() : value;

        return !value.equals(store);
    }

    public void pln(Object msg)
    {
        System.out.println(msg);
    }
}
