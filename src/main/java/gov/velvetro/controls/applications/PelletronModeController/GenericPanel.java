/*
 * A Swing panel base class that builds styled controls for its subclasses. Every control shares
 * the `font` field and is registered with the `action` listener, so one handler tells the controls
 * apart by the component name set on each. Static helpers support the panels: logging to a dialog,
 * the console or the database, privilege checks with user messages, date formatting and parsing,
 * name/index lookups, and finding an enclosing frame or dialog. `font` and `action` are read when
 * each control is built, so set them before building controls.
 */
package gov.velvetro.controls.applications.PelletronModeController;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class GenericPanel extends JPanel
{
    public Font font = null;
    public AbstractAction global = null;
    public AbstractAction action = null;
    public int width = 0;
    public int height = 0;

    public void setGlobal(AbstractAction action)
    {
        this.global = action;
    }

    /**
     * Sends an event whose source is the given name string, with id 0 and an empty command. It
     * does nothing until setGlobal has been called with a non-null action.
     */
    public void global(String name)
    {
        if (global != null)
        {
            global.actionPerformed(new ActionEvent(name, 0, ""));
        }
    }

    public JLabel label(String name, int width, int height)
    {
        JLabel label = new JLabel(name);
        label.setFont(font);
        label.setPreferredSize(new Dimension(width, height));
        return (label);
    }

    /**
     * name2 is the initial text and name is the component name the listener sees. An empty name
     * disables the field and skips listener registration, so a display-only field never fires
     * `action`.
     */
    public JTextField field(String name, String name2, String help, int width, int height)
    {
        JTextField field = new JTextField(name2);
        boolean isEna = !"".equals(name);
        field.setFont(font);
        field.setEnabled(isEna);
        field.setPreferredSize(new Dimension(width, height));
        field.setName(name);
        field.setToolTipText(help);
        if (isEna)
        {
            field.addActionListener(action);
        }
        return (field);
    }

    /**
     * An empty name disables the button, but the listener is still attached and fires if the
     * button is enabled later.
     */
    public JButton button(String name, String name2, int width, int height)
    {
        JButton button = new JButton(name2);
        button.setFont(font);
        button.setPreferredSize(new Dimension(width, height));
        button.setName(name);
        button.setEnabled(!"".equals(name));
        button.addActionListener(action);
        return (button);
    }

    public JToggleButton toggle(String name, String name2, int width, int height)
    {
        JToggleButton button = new JToggleButton(name2);
        button.setFont(font);
        button.setPreferredSize(new Dimension(width, height));
        button.setName(name);
        button.addActionListener(action);
        return (button);
    }

    /**
     * A null list gives an empty combo box. The listener is added after setSelectedItem, so the
     * initial selection does not notify `action`.
     */
    public JComboBox box(String name, String select, String[] list, String help, int width, int height)
    {
        JComboBox box = (list == null) ? new JComboBox() : new JComboBox(list);
        box.setFont(font);
        box.setPreferredSize(new Dimension(width, height));
        box.setName(name);
        box.setSelectedItem(select);
        box.setToolTipText(help);
        box.addActionListener(action);
        return (box);
    }

    public JCheckBox check(String name, String name2, boolean select, int width, int height)
    {
        JCheckBox box = new JCheckBox(name2, select);
        box.setFont(font);
        box.setPreferredSize(new Dimension(width, height));
        box.setName(name);
        box.addActionListener(action);
        return (box);
    }

    public JMenuItem item(String name, String name2, String help)
    {
        JMenuItem item = new JMenuItem(name2);
        item.setName(name);
        item.setToolTipText(help);
        item.addActionListener(action);
        return (item);
    }

    /**
     * When name2 is null, items are named name plus index; for example, name "mode" gives "mode0",
     * "mode1". A null help array gives empty tooltips. Otherwise name2 and help must be at least
     * as long as list.
     */
    public JPopupMenu popup(String name, String[] list, String[] name2, String[] help)
    {
        JPopupMenu popup = new JPopupMenu();
        for (int ii=0; ii<list.length; ii++)
        {
            JMenuItem item = item((name2==null)?name+ii:name2[ii], list[ii], (help==null)?"":help[ii]);
            popup.add(item);
        }
        return (popup);
    }

    /**
     * Buttons are grouped so only one can be selected, and the first starts selected. Selection is
     * set before the listener is added, so building the buttons fires no events. Naming and help
     * follow the same rules as popup.
     */
    public JRadioButton[] radio(String name, String[] name2, String[] list, String[] help, int width, int height)
    {
        JRadioButton[] buttons = new JRadioButton[list.length];
        ButtonGroup group = new ButtonGroup();
        for (int ii=0; ii<buttons.length; ii++)
        {
            String name3 = (name2==null)?name+ii:name2[ii];
            String help3 = (help==null)?"":help[ii];
            buttons[ii] = new JRadioButton(list[ii]);
            buttons[ii].setSelected(ii==0);
            buttons[ii].setFont(font);
            buttons[ii].setPreferredSize(new Dimension(width, height));
            buttons[ii].setName(name3);
            buttons[ii].setToolTipText(help3);
            buttons[ii].addActionListener(action);
            group.add(buttons[ii]);
        }
        return (buttons);
    }

    /**
     * pos[0] is the column and pos[1] the column span. The passed constraints object is changed
     * and returned, so each call overwrites the previous cell settings.
     */
    public GridBagConstraints grid(GridBagConstraints c, int[] pos, int y)
    {
        c.gridx = pos[0];
        c.gridy = y;
        c.gridwidth = pos[1];
        return (c);
    }

    public void log(Security sec, String prompt, int mode)
    {
        log(this, sec, prompt, mode);
    }

    /**
     * The sign of mode chooses the outputs. A negative mode shows a dialog, zero prints to the
     * console, and an absolute value of 1 also writes a database log entry stamped in epoch
     * seconds. For example, -1 gives a dialog plus a database entry, 1 gives the database only,
     * and -2 gives the dialog only.
     */
    public static void log(Component parent, Security sec, String prompt, int mode)
    {
        int ttype = (mode < 0) ? -mode : mode;
        String user = sec.getName();

        if (mode < 0)
        {
            JOptionPane.showMessageDialog(parent, prompt);
        }

        if (mode == 0)
        {
            System.out.println(prompt);
        }

        if (ttype == 1)
        {
            int time = (int)(new Date().getTime() / 1000);

            // The logged identity joins the application login name with the security object's user
            // name.
            String identity = ApplicationManager.getUserName().trim() + " : " + user;

            try
            {
                Database.setLog(time, -1, identity, prompt);
            }
            catch(Exception ex)
            {
                // A database failure is printed rather than thrown, so callers continue after a
                // failed log write.
                ex.printStackTrace();
            }
        }
    }

    /**
     * A level of 99 on an unverified user is treated as "not logged in"; any other failure reports
     * insufficient privileges. The verification result is returned either way.
     */
    public static boolean isSecure(JFrame frame, Security sec, String prompt, int level)
    {
        boolean isSecure = sec.isVerified(level);
        String user = sec.getName();

        if (!isSecure && sec.getLevel() == 99)
        {
            JOptionPane.showMessageDialog(frame, prompt + " : Please log in");
        }
        else if (!isSecure)
        {
            JOptionPane.showMessageDialog(frame, prompt + " : " + user + " has insufficient privileges");
        }

        return (isSecure);
    }

    public boolean isSecure(Security sec, String prompt, int level)
    {
        boolean isSecure = sec.isVerified(level);
        String user = sec.getName();

        if (!isSecure && sec.getLevel() == 99)
        {
            JOptionPane.showMessageDialog(this, prompt + " : Please log in");
        }
        else if (!isSecure)
        {
            JOptionPane.showMessageDialog(this, prompt + " : " + user + " has insufficient privileges");
        }

        return (isSecure);
    }

    public String date(long ms)
    {
        return (date(new Date(ms)));
    }

    public String date(Date d)
    {
        return (date(1, d));
    }

    /**
     * Mode 0 to 3 selects the SHORT, MEDIUM, LONG or FULL style for both the date and the time.
     * Mode -1 uses Date.toString, and any other value throws ArrayIndexOutOfBoundsException.
     */
    public static String date(int mode, Date d)
    {
        int[] modex = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };
        return ((mode == -1) ? "" + d : DateFormat.getDateTimeInstance(modex[mode], modex[mode]).format(d));
    }

    public long parse(String date) throws Exception
    {
        return (parse(1, date));
    }

    /**
     * Uses the same mode mapping as date, without the -1 case. Text that does not match the style
     * makes DateFormat throw a ParseException.
     */
    public static long parse(int mode, String date) throws Exception
    {
        int[] modex = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };
        return (DateFormat.getDateTimeInstance(modex[mode], modex[mode]).parse(date).getTime());
    }

    /**
     * Returns offset plus the index of the first case-insensitive match, or offset unchanged when
     * there is none. For example, list {"A","B"}, select "b" and offset 10 gives 11.
     */
    public static int get(String[] list, String select, int offset)
    {
        boolean isFound = false;
        for (int ii=0; !isFound && ii<list.length; ii++)
        {
            isFound = (select.equalsIgnoreCase(list[ii]));
            offset = (isFound) ? offset + ii : offset; 
        }
        return (offset);
    }

    /**
     * Reverses the lookup above: it returns list[select - offset] when that index exists,
     * otherwise "". For example, offset 10 and select 11 gives list[1].
     */
    public static String get(String[] list, int select, int offset)
    {
        String found = "";
        boolean isFound = false;
        for (int i=0; !isFound && i<list.length; i++)
        {
            isFound = (select == i+offset);
            found = (isFound) ? list[i] : found; 
        }
        return (found);
    }

    /**
     * Walks up the parent chain until a parent casts to JFrame. Casting a null parent succeeds, so
     * null is returned when the top is reached with no frame. The new JFrame is returned only when
     * c itself is null.
     */
    public static JFrame frameIt(Container c)
    {
        JFrame frame = new JFrame();
        boolean found = false;
        while (!found)
        {
            try
            {
                frame = (JFrame)c.getParent();
                found = true;
            }
            catch(Exception ex)
            {
                try
                {
                    c = c.getParent();
                }
                catch(Exception ex2)
                {
                    found = true;
                }
            }
        }
        return (frame);
    }

    /**
     * Uses the same parent walk as frameIt, looking for a JDialog ancestor.
     */
    public static JDialog dialogIt(Container c)
    {
        JDialog dialog = new JDialog();
        boolean found = false;
        while (!found)
        {
            try
            {
                dialog = (JDialog)c.getParent();
                found = true;
            }
            catch(Exception ex)
            {
                try
                {
                    c = c.getParent();
                }
                catch(Exception ex2)
                {
                    found = true;
                }
            }
        }
        return (dialog);
    }
}
