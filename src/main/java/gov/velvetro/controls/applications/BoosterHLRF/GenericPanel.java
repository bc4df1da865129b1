/*
 * Base panel that builds Swing widgets with a shared font, hooks each one to the panel's action
 * listener, and stores it by name in an optional map. Later code finds a widget with get, or
 * checks whether its text has changed with isModified. The builders attach whatever action holds
 * when they run, so action must be set before any widget is built if that widget is to report
 * events. The map and icons fields start null; until they are assigned HashMaps, put and putIcon
 * store nothing and the lookups return null. Messages go to an outer handler through global, and
 * static helpers cover dates, GridBag constraints, array lookups, colour names, finding the
 * enclosing frame or dialog, and colouring text.
 */
package gov.velvetro.controls.applications.BoosterHLRF;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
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
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

//===========================================================================

public class GenericPanel extends JPanel
{
    /**
     * Font applied to every widget the builders create; it starts null.
     */
    public Font font        = null;
    /**
     * Outer handler that receives the strings passed to global, such as the tooltip messages sent
     * by DrawingPanel.
     */
    public AbstractAction global  = null;
    public AbstractAction action  = null;
    /**
     * Mouse listener attached only by field, and only when it is not null.
     */
    public MouseListener   listen = null;

    /**
     * Name-to-widget registry used by put, get and isModified; while it stays null, builders still
     * return their widgets but nothing is recorded.
     */
    public HashMap map      = null;
    public HashMap icons    = null;

    public int    width      = 0;
    public int    height     = 0;
//===========================================================================

    public GenericPanel()
    {
    }

//===========================================================================

    public void setGlobal(AbstractAction global)
    {
      this.global = global;
    }

    public void global(String stg)
    {
      // The message string becomes the source of the event, with id 0 and an empty command, so the
      // receiver must read it from getSource rather than from the command.
      if (global != null) global.actionPerformed(new ActionEvent(stg,0,""));
    }

//===========================================================================
/**
 * Convenience methods for all widgets. These methods are used to manage all
 * the widget GUI components in a generic panel.
 */

    public JLabel label(String text,int wth,int hgt) {
      return label(text,wth,hgt,null,null);
    }

    public JLabel label(String text,int wth,int hgt,Color fore,Color back) {
      JLabel label = new JLabel(text);
      label.setFont(font);
      label.setPreferredSize(new Dimension(wth,hgt));
      if (fore != null) label.setForeground(fore);
      if (back != null) label.setBackground(back);
      return label;
    }

    public JTextField field(String name,String text,String tip,int wth, int hgt) {
      return field(name,text,tip,wth,hgt,null,null);
    }

    public JTextField field(String name,String text,String tip,int wth, int hgt,Color fore,Color back)
    {
      JTextField field = new JTextField();
      // An empty name marks a read-only display field: it is disabled, gets no action listener,
      // and is still stored under the key "".
      boolean    isEna = !"".equals(name);
      field.setAlignmentX(LEFT_ALIGNMENT);
      field.setText(text);
      field.setFont(font);
      field.setEnabled(isEna);
      field.setPreferredSize(new Dimension(wth,hgt));
      field.setName(name);
      field.setToolTipText(tip);
      // The text is set before the listener is attached, and typing in the field fires the action
      // only when Enter is pressed.
      if (isEna) field.addActionListener(action);
      if (listen != null) field.addMouseListener(listen);
      if (fore != null) field.setForeground(fore);
      if (back != null) field.setBackground(back);

      put(name,field);
      return field;
    }

    public JButton button(String name,String text,String tip,int wth, int hgt) {
      return button(name,text,tip,wth,hgt,null,null);
    }

    public JButton button(String name,String text,int wth, int hgt) {
      return button(name,text,null,wth,hgt,null,null);
    }

    public JButton button(String name,String text,String tip,int wth, int hgt,Color fore,Color back)
    {
      // Text that names an image file is loaded as an icon resource; if the resource is missing,
      // createImageIcon returns null and the button shows the file name as plain text instead.
      boolean isIcon   = text.indexOf(".jpg") >= 0 || text.indexOf(".jpeg") >= 0 ||
                         text.indexOf(".gif") >= 0 || text.indexOf(".png") > 0;
      ImageIcon icon   = isIcon ? createImageIcon(text) : null;
      JButton   button = isIcon && icon != null ? new JButton(icon)  : new JButton(text);
      button.setFont(font);
      button.setMargin(new Insets(0,0,0,0));
      button.setPreferredSize(new Dimension(wth,hgt));
      button.setName(name);
      // A button with an empty name is disabled, yet it still gets the action listener.
      button.setEnabled(!"".equals(name));
      button.addActionListener(action);
      if (tip != null && !"".equals(tip.trim())) button.setToolTipText(tip);
      if (!isIcon) button.setBorder(BorderFactory.createLineBorder(Color.pink));
      if (fore != null) button.setForeground(fore);
      if (back != null) button.setBackground(back);

      put(name,button);
      return button;
    }

    public JToggleButton toggle(String name,String text,int wth, int hgt)
    {
      JToggleButton button = new JToggleButton(text);
      button.setFont(font);
      button.setPreferredSize(new Dimension(wth,hgt));
      button.setName(name);
      button.addActionListener(action);
      put(name,button);
      return button;
    }

    @SuppressWarnings("unchecked")
    public JComboBox box(String name,String select,String items[],String tip,int wth, int hgt) {
      return box(name,select,items,tip,wth,hgt,null,null);
    }

    @SuppressWarnings("unchecked")
    public JComboBox box(String name,String select,String items[],String tip,int wth, int hgt,Color fore,Color back)
    {
      JComboBox box = items == null ? new JComboBox() : new JComboBox(items);
      box.setFont(font);
      box.setPreferredSize(new Dimension(wth,hgt));
      box.setName(name);
      // The initial selection is made before the listener is added, so building the box does not
      // fire the action.
      box.setSelectedItem(select);
      box.setToolTipText(tip);
      box.addActionListener(action);
      box.setEnabled(!"".equals(name));
      if (fore != null) box.setForeground(fore);
      if (back != null) box.setBackground(back);

      put(name,box);
      return box;
    }

    public JCheckBox check(String name,String text,boolean selected,int wth,int hgt) {
      return check(name,text,selected,wth,hgt,null,null);
    }

    public JCheckBox check(String name,String text,boolean selected,int wth,int hgt,Color fore,Color back)
    {
      JCheckBox box  = new JCheckBox(text,selected);
      box.setFont(font);
      box.setPreferredSize(new Dimension(wth,hgt));
      box.setName(name);
      box.addActionListener(action);
      if (fore != null) box.setForeground(fore);
      if (back != null) box.setBackground(back);

      put(name,box);
      return box;
    }

    public JMenuItem item(String name,String text,String tip)
    {
      JMenuItem item = new JMenuItem(text);
      item.setName(name);
      item.setToolTipText(tip);
      item.addActionListener(action);

      put(name,item);
      return item;
    }

    public JPopupMenu popup(String label,String items[],String names[],String tips[])
    {
      JPopupMenu popup = new JPopupMenu();
      int jj           = 0;
      for (int ii=0; ii<items.length; ii++) {
        // With no names given, each item is named label plus a count of the items that are not
        // separators. For example, items {"Edit","Separator","Copy"} under label "Sel" give Sel0
        // and Sel1. A separator entry still builds and stores an item under the count's current
        // value, and the next real item then overwrites it in the map.
        JMenuItem item = item(names == null ? label+jj : names[ii],items[ii],tips == null ? "" : tips[ii]);
        // The text of a separator entry is used only to decide to add a separator, so no menu item
        // appears in its place.
        if (items[ii].startsWith("Separator")) popup.addSeparator();
        else popup.add(item);
        if (!items[ii].startsWith("Separator")) jj++;
      }
      return popup;
    }

    public JRadioButton[] radio(String label,String names[],String text[],String tips[],int wth, int hgt)
    {
      // The number of buttons follows text.length, so any names and tips arrays must be at least
      // that long.
      JRadioButton buts[] = new JRadioButton[text.length];
      ButtonGroup  group  = new ButtonGroup();

      for (int ii=0; ii<buts.length; ii++) {
        String name        = names == null ? label+ii : names[ii];
        String tip         = tips  == null ? ""       : tips[ii];
        buts[ii]           = new JRadioButton(text[ii]);
        // The first button starts selected, and the shared ButtonGroup clears the other buttons
        // whenever one is chosen.
        buts[ii].setSelected(ii == 0);
        buts[ii].setFont(font);
        buts[ii].setPreferredSize(new Dimension(wth,hgt));
        buts[ii].setName(name);
        buts[ii].setToolTipText(tip);
        buts[ii].addActionListener(action);

        put(name,buts[ii]);
        group.add(buts[ii]);
      }

      return buts;
    }

    public JTextArea area(String name,String text,int wth, int hgt)
    {
      JTextArea area = new JTextArea(text);
      area.setName(name);
      area.setFont(font);
      area.setPreferredSize(new Dimension(wth,hgt));

      put(name,area);
      return area;
    }

    public JScrollPane scroll(String name,JComponent comp,int wth, int hgt)
    {
      JScrollPane pane = new JScrollPane(comp);
      pane.setName(name);
      pane.setFont(font);
      pane.setPreferredSize(new Dimension(wth,hgt));

      // The scroll pane is stored under "Pane" plus the name, and the wrapped component under the
      // name itself, so get(name) returns the inner component.
      put("Pane"+name,pane);
      put(name,comp);
      return pane;
    }

    public JTextPane textpane(String name,String text,int wth, int hgt,Color fore,Color back)
    {
      JTextPane pane = new JTextPane();
      pane.setBackground(back);
      pane.setName(name);
      pane.setFont(font);
      pane.setPreferredSize(new Dimension(wth,hgt));
      setText(pane,text);

      put(name,pane);
      return pane;
    }

    public void setText(JTextPane pane,String text)
    {
      StyledDocument doc   = pane.getStyledDocument();
      Vector found         = new Vector();
      String finds[]       = {"0","1","2","3","4","5","6","7","8","9",".","-"};
      boolean isSpa        = false;
      // The styles are added to the document again on each call, and all of the old text is
      // removed, so the pane shows only the new text.
      addStylesToDocument(doc);
      try {doc.remove(0,doc.getLength());}catch(Exception ex) {}

      for (int ii=0; ii<text.length(); ii++) {
        boolean find  = false;
        String  chr1  = ""+text.charAt(ii);
        // A digit, '.' or '-' is green only when the previous character was a space or was itself
        // green; otherwise it is cyan. For "a 12.5-x", 'a' and ' ' are cyan, "12.5-" is green and
        // 'x' is cyan. In "a1", the '1' stays cyan because it does not follow a space.
        for (int jj=0; !find && jj<finds.length; jj++) find = chr1.equals(finds[jj]);
        find   = find && isSpa;
        isSpa  = find || chr1.equals(" ");
        found.add(new String[] {chr1,find ? "Green" : "Cyan"});
      }
      for (int ii=0; ii<found.size(); ii++) {
        try {
          String entry[] = (String[])found.get(ii);
          doc.insertString(doc.getLength(),entry[0],doc.getStyle(entry[1]));
        }
        catch(Exception ex) {System.out.println(ii+" : "+ex);}
      }
    }


//===========================================================================
/**
 * Sets the position and width of grid bag constraints.
 */

    public GridBagConstraints grid(GridBagConstraints gbc,int grid[],int yy)
    {
      // The pair grid[] holds the column in index 0 and the span in index 1; the same constraints
      // object is changed and returned, so one instance can be reused for many adds.
      gbc.gridx      = grid[0];
      gbc.gridy      = yy;
      gbc.gridwidth  = grid[1];
      return gbc;
    }

    public GridBagConstraints grid(GridBagConstraints gbc,int xx,int wth,int yy)
    {
      gbc.gridx      = xx;
      gbc.gridy      = yy;
      gbc.gridwidth  = wth;
      return gbc;
    }

//===========================================================================
/**
 * General utility methods for all components.
 */

    public String date(long date) {return date(new Date(date));}
    public String date(Date   date) {return date(1,date);}

    public static String date(int choice,Date date)
    {
      int types[] = {DateFormat.SHORT,DateFormat.MEDIUM,DateFormat.LONG,DateFormat.FULL};
      // A choice of -1 gives Date.toString. Choices 0 to 3 use SHORT, MEDIUM, LONG or FULL style
      // for both the date and the time, and any other value goes outside the types array and
      // throws.
      return choice == -1 ? ""+date
                          : DateFormat.getDateTimeInstance(types[choice],types[choice]).format(date);
    }

    public long parse(String event) throws Exception {return parse(1,event);}

    public static long parse(int choice,String event) throws Exception
    {
      int types[] = {DateFormat.SHORT,DateFormat.MEDIUM,DateFormat.LONG,DateFormat.FULL};
      // Uses the same style table as date, so text made by date(choice, d) can be parsed back with
      // the same choice; text in any other form throws a ParseException.
      return DateFormat.getDateTimeInstance(types[choice],types[choice]).parse(event).getTime();
    }

//===========================================================================
/**
 * Finds a particular item in an array of strings and returns
 * the result
 */

    public static int get(String items[],String choice,int base)
    {
      boolean found = false;
      // Returns base plus the index of the first case-insensitive match. For example, items
      // {"a","b","c"} with "B" and base 1 give 2. With no match, base is returned unchanged.
      for (int ii=0; !found && ii<items.length; ii++) {
        found = choice.equalsIgnoreCase(items[ii]);
        base  = found ? base+ii : base;
      }
      return base;
    }

    public static String get(String items[],int choice,int base)
    {
      String found  = "";
      boolean isOk = false;
      for (int ii=0; !isOk && ii<items.length; ii++) {
        // Returns the item whose index plus base equals choice; for example, choice 3 with base 1
        // picks items[2]. A choice outside the range returns "".
        isOk  = choice == ii+base;
        found = isOk ? items[ii] : found;
      }
      return found;
    }

//===========================================================================

    public static JFrame frameIt(Container pp)
    {
      JFrame frame = new JFrame();
      boolean found    = false;
      while (!found) {
        try {
          // A cast failure moves the search one level up the container tree. The loop ends at the
          // first parent that casts to JFrame, and a null parent at the top of the tree also casts
          // without error.
          frame = (JFrame)pp.getParent();
          found = true;
        }
        catch (Exception ex) {
          try {pp = pp.getParent();}
          catch (Exception ex2) {found = true;}
        }
      }
      return frame;
    }

//===========================================================================

    public static JDialog dialogIt(Container pp)
    {
      JDialog dialog  = new JDialog();
      boolean found   = false;
      while (!found) {
        try {
          // Same upward walk as frameIt, but stopping at a JDialog.
          dialog = (JDialog)pp.getParent();
          found = true;
        }
        catch (Exception ex) {
          try {pp = pp.getParent();}
          catch (Exception ex2) {found = true;}
        }
      }
      return dialog;
    }

//===========================================================================

    public void close()
    {
    }

//===========================================================================
/**
 * Hook for subclasses to set up the panel.
 */

    public void setupPanel(String name)
    {
    }

//===========================================================================
/**
 * Map used to hold the named widgets.
 */

    public Object get(String key)
    {
      return map == null ? null : map.get(key);
    }

    public void put(String name,Object obj)
    {
      if (map != null) map.put(name,obj);
    }

    public boolean isModified(String title,String test)
    {
      // With no map nothing counts as modified. Otherwise title must name a stored component,
      // whose text (or name, if it has no text) is compared with test.
      Object comp = map == null ? null : map.get(title);
      String current = map == null ? test : (comp instanceof JTextComponent) ? ((JTextComponent)comp).getText() : ((JComponent)comp).getName();
      return !test.equals(current);
    }

//===========================================================================
/**
 * Print line for simplification.
 */

    public void pln(Object p)
    {
      System.out.println(p);
    }

//=====================================================
/**
 * Returns an ImageIcon, or null if the path was invalid.
 */
//=====================================================

    protected ImageIcon createImageIcon(String path) {
      ImageIcon icon = (ImageIcon)getIcon(path);
      if (icon == null) {
        // Class.getResource resolves a relative path against this class's package and a path with
        // a leading slash from the classpath root. Only icons that are found get cached, so a
        // missing file is looked up and reported again on every call.
        URL imgURL = GenericPanel.class.getResource(path);
        icon = imgURL != null ? new ImageIcon(imgURL) : null;
        if (icon == null) System.err.println("Couldn't find file: " + path);
        else putIcon(path,icon);
      }
      return icon;
    }

    public void putIcon(String name,Object obj)
    {
      if (icons != null) icons.put(name,obj);
    }

    public Object getIcon(String name)
    {
      return icons != null && icons.containsKey(name) ? icons.get(name) : null;
    }

//------------------------------------------------------------------------------------------

    protected static void addStylesToDocument(StyledDocument doc) {
        // Each custom style inherits from "Regular", which inherits from the shared default style,
        // so the SansSerif family set here reaches all of them.
        Style def           = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        Style regular       = doc.addStyle("Regular",def);
        Style s             = null;
        StyleConstants.setFontFamily(def,"SansSerif");

        s = doc.addStyle("Bold",regular);
        StyleConstants.setBold(s,true);

        // "Italics" is bold, italic and green, so the style names do not fully describe how the
        // text looks.
        s = doc.addStyle("Italics",regular);
        StyleConstants.setItalic(s,true);
        StyleConstants.setBold(s,true);
        StyleConstants.setForeground(s,Color.green);

        s = doc.addStyle("Magenta",regular);
        StyleConstants.setBold(s,true);
        StyleConstants.setForeground(s,Color.magenta);

        s = doc.addStyle("Red",regular);
        StyleConstants.setBold(s,true);
        StyleConstants.setForeground(s,Color.red);

        s = doc.addStyle("White",regular);
        StyleConstants.setBold(s,true);
        StyleConstants.setForeground(s,Color.white);

        s = doc.addStyle("Green",regular);
        StyleConstants.setBold(s,true);
        StyleConstants.setForeground(s,Color.green);

        s = doc.addStyle("Cyan",regular);
        StyleConstants.setBold(s,true);
        StyleConstants.setForeground(s,Color.cyan);

        s = doc.addStyle("Yellow",regular);
        StyleConstants.setBold(s,true);
        StyleConstants.setForeground(s,Color.yellow);
    }

//===========================================================================

    public static Color color(String cc)
    {
      Color   color  = Color.black;
      String  cols[] = {"black","white","red","blue","green","cyan","magenta","pink","yellow","orange"};
      Color   vals[] = {Color.black,Color.white,Color.red,Color.blue,Color.green,Color.cyan,Color.magenta,Color.pink,Color.yellow,Color.orange};
      // The name match ignores case, and a name that is not in the list leaves the default black.
      // The loop has no break, but the names are distinct, so at most one entry can match.
      for (int ii=0; ii<cols.length; ii++) color = cc.equalsIgnoreCase(cols[ii]) ? vals[ii] : color;
      return color;
    }

}
