/*
 * Builds Swing controls for a settings panel and keeps most of them in a shared name-to-component
 * map, so handlers and later lookups can find them by name. Each factory gives its control the
 * panel's font and a requested preferred size, and most also attach the shared action listener and
 * set the component's name, so the listener can tell which control fired. The font, action,
 * listen, map and icons fields must be assigned before the factories run; while map is null, put
 * does nothing and get returns null. Static helpers format and parse dates by style index, climb
 * the container tree to find a frame or dialog, convert between strings and numeric codes, and map
 * colour names.
 */
package gov.velvetro.controls.applications.settingstester;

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
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

public class GenericPanel extends JPanel 
{
  public Font font = null;
  public AbstractAction global = null;
  /**
   * Listener attached by nearly every factory; the handler can identify the source control through
   * the name set from param or who.
   */
  public AbstractAction action = null;
  /**
   * Added only to text fields.
   */
  public MouseListener listen = null;
  /**
   * Keyed by param or who; a later control with the same key replaces the earlier entry.
   */
  public HashMap map = null;
  /**
   * Cache of loaded icons keyed by resource path, filled by createImageIcon.
   */
  public HashMap icons = null;
  public int width = 0;
  public int height = 0;
  
  public void setGlobal(AbstractAction a) { global = a; }
  
  /**
   * The event's source is the who string, with id 0 and an empty command, so the global handler
   * reads getSource to learn the caller; nothing happens when no global action is set.
   */
  public void global(String who) 
  {
    if (global != null) 
    {
      global.actionPerformed(new ActionEvent(who, 0, ""));
    }
  }
  
  public JLabel label(String label, int w, int h) { return label(label, w, h, null, null); }
  
  public JLabel label(String label, int w, int h, Color f, Color b) 
  {
    JLabel lbl = new JLabel(label);
    
    lbl.setFont(font);
    lbl.setPreferredSize(new Dimension(w, h));
    
    if (f != null) { lbl.setForeground(f); }
    if (b != null) { lbl.setBackground(b); }
    
    return lbl;
  }
  
  public JTextField field(String param, String value, String tip, int w, int h) { return field(param, value, tip, w, h, null, null); }
  
  public JTextField field(String param, String value, String tip, int w, int h, Color f, Color b) 
  {
    JTextField f0 = new JTextField();
    // An empty param gives a disabled, display-only field; it is still stored under the "" key, so
    // each such field replaces the previous one.
    boolean enab = !"".equals(param);
    
    f0.setAlignmentX(JTextField.LEFT_ALIGNMENT);
    f0.setText(value);
    f0.setFont(font);
    f0.setEnabled(enab);
    f0.setPreferredSize(new Dimension(w, h));
    f0.setName(param);
    f0.setToolTipText(tip);
    // Only enabled fields fire the action when Enter is pressed.
    if (enab) { f0.addActionListener(action); }
    if (listen != null) { f0.addMouseListener(listen); }
    if (f != null) { f0.setForeground(f); }
    if (b != null) { f0.setBackground(b); }
    
    put(param, f0);
    
    return f0;
  }
  
  public JButton button(String who, String label, String tip, int w, int h) { return button(who, label, tip, w, h, null, null); }
  public JButton button(String who, String imgstr, int w, int h) { return button(who, imgstr, null, w, h, null, null); }
  
  public JButton button(String who, String imgstr, String tip, int w, int h, Color f, Color b) 
  {
    // Image mode is chosen by extension text, e.g. "icons/save.gif" becomes an image button and
    // "Save" a text button; if the image can't be loaded, the button falls back to showing the
    // path as its text.
    boolean usingImage = imgstr.indexOf(".jpg") >= 0 || imgstr.indexOf(".jpeg") >= 0 || imgstr.indexOf(".gif") >= 0 || imgstr.indexOf(".png") > 0;
    ImageIcon image = usingImage ? createImageIcon(imgstr) : null;
    JButton button = (usingImage && image != null) ? new JButton(image) : new JButton(imgstr);
    
    button.setFont(font);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setPreferredSize(new Dimension(w, h));
    button.setName(who);
    // An empty who disables the button, though the listener is still attached.
    button.setEnabled(!"".equals(who));
    button.addActionListener(action);
    if (tip != null && !"".equals(tip.trim())) { button.setToolTipText(tip); }
    // Text buttons get a pink line border; image buttons keep their default border.
    if (!usingImage) { button.setBorder(BorderFactory.createLineBorder(Color.pink)); }
    if (f != null) { button.setForeground(f); }
    if (b != null) { button.setBackground(b); }
    
    put(who, button);
    return button;
  }

  public JToggleButton toggle(String param, String label, int w, int h) 
  {
    JToggleButton tb = new JToggleButton(label);
    
    tb.setFont(font);
    tb.setPreferredSize(new Dimension(w, h));
    tb.setName(param);
    tb.addActionListener(action);
    
    put(param, tb);
    return tb;
  }

  public JComboBox box(String param, String deflt, String[] items, String tip, int w, int h) { return box(param, deflt, items, tip, w, h, null, null); }
  
  public JComboBox box(String param, String deflt, String[] items, String tip, int w, int h, Color f, Color b) 
  {
    JComboBox box = items != null ? new JComboBox(items) : new JComboBox();

    box.setFont(font);
    box.setPreferredSize(new Dimension(w, h));
    box.setName(param);
    box.setSelectedItem(deflt);
    box.setToolTipText(tip);
    // Attached after the default is selected, so the initial selection fires no action; a deflt
    // not in the list leaves the selection unchanged on a non-editable box.
    box.addActionListener(action);
    box.setEnabled(!"".equals(param));
    if (f != null) { box.setForeground(f); }
    if (b != null) { box.setBackground(b); }

    put(param, box);
    return box;
  }

  public JCheckBox check(String param, String deflt, boolean value, int w, int h) { return check(param, deflt, value, w, h, null, null); }
  
  public JCheckBox check(String param, String deflt, boolean value, int w, int h, Color f, Color b) 
  {
    // deflt is the visible label text and value the initial checked state.
    JCheckBox cb = new JCheckBox(deflt, value);

    cb.setFont(font);
    cb.setPreferredSize(new Dimension(w, h));
    cb.setName(param);
    cb.addActionListener(action);
    if (f != null) { cb.setForeground(f); }
    if (b != null) { cb.setBackground(b); }
   
    put(param, cb);
    return cb;
  }
  
  public JMenuItem item(String param, String label, String tip) 
  {
    JMenuItem mi = new JMenuItem(label);
    mi.setName(param);
    mi.setToolTipText(tip);
    mi.addActionListener(action);
    
    put(param, mi);
    return mi;
  }

  /**
   * With params null, items are named base plus a counter that only real items advance, so labels
   * {"Open","Separator","Close"} with base "m" give m0 and m1. Non-null params and tips must be at
   * least as long as labels.
   */
  public JPopupMenu popup(String base, String[] labels, String[] params, String[] tips) 
  {
    JPopupMenu menu = new JPopupMenu();
    int itemnum = 0;
    for (int i=0;i<labels.length;i++) 
    {
      // The item is built and registered even for a separator label; with generated names it is
      // stored under the next item's key, which that item then replaces.
      JMenuItem item = item(params == null ? base+itemnum : params[i], labels[i], tips == null ? "" : tips[i]);
      
      if (labels[i].startsWith("Separator"))
        menu.addSeparator();
      else 
      {
        menu.add(item);
        itemnum++;
      }
    }
    
    return menu;
  }

  /**
   * All buttons share one ButtonGroup, so selecting one clears the others; the first starts
   * selected. Names are base plus index when param is null, and non-null param and tips need at
   * least flavors.length entries.
   */
  public JRadioButton[] radio(String base, String[] param, String[] flavors, String[] tips, int w, int h) 
  {
    JRadioButton b[] = new JRadioButton[flavors.length];
    ButtonGroup gp = new ButtonGroup();
    
    for (int i=0;i<b.length;i++) 
    {
      String pr = param == null ? base+i : param[i];
      String tp = tips  == null ? "" : tips[i];
      
      b[i] = new JRadioButton(flavors[i]);
      b[i].setSelected(i == 0);
      
      b[i].setFont(font);
      b[i].setPreferredSize(new Dimension(w, h));
      b[i].setName(pr);
      b[i].setToolTipText(tp);
      b[i].addActionListener(action);
      
      put(pr, b[i]);
      gp.add(b[i]);
    }
    
    return b;
  }

  public JTextArea area(String who, String text, int w, int h) 
  {
    JTextArea area = new JTextArea(text);
    area.setName(who);
    area.setFont(font);
    area.setPreferredSize(new Dimension(w, h));
    put(who, area);
    return area;
  }
  
  public JScrollPane scroll(String who, JComponent pane, int w, int h) 
  {
    JScrollPane scroll = new JScrollPane(pane);
    scroll.setName(who);
    scroll.setFont(font);
    scroll.setPreferredSize(new Dimension(w, h));
    // The scroll pane is stored under "Pane" plus who and the inner component under who, e.g.
    // scroll("Log", area("Log", ...)) registers "PaneLog" and re-registers "Log".
    put("Pane" + who, scroll);
    put(who, pane);
    return scroll;
  }

  /**
   * gxgw holds gridx then gridwidth; the same constraints object is changed and returned so the
   * call can sit inside an add call.
   */
  public GridBagConstraints grid(GridBagConstraints gbc, int[] gxgw, int gy) 
  {
    gbc.gridx      = gxgw[0];
    gbc.gridy      = gy;
    gbc.gridwidth  = gxgw[1];
    return gbc;
  }
  
  public GridBagConstraints grid(GridBagConstraints gbc, int gx, int gw, int gy) 
  {
    gbc.gridx      = gx;
    gbc.gridy      = gy;
    gbc.gridwidth  = gw;
    return gbc;
  }

  /**
   * Empty here; a subclass may override it.
   */
  public void close() { }
  
  public void setupPanel(String domain) { }

  public Object get(String what) { return map == null ? null : map.get(what); }

  public void put(String what, Object val) 
  {
    if (map != null) { map.put(what, val); } 
  }

  /**
   * Returns false when map is null. Otherwise param must be registered, or the cast result is null
   * and getName throws. A text component is compared by its text, any other by its name.
   */
  public boolean isModified(String param, String original) 
  {
    Object c = map == null ? null : map.get(param);
    // Example: a text field holding "6" checked against original "5" returns true, and one holding
    // "5" returns false.
    return !original.equals(map == null ? original : (c instanceof JTextComponent) ? ((JTextComponent) c).getText() : (((JComponent) c).getName()));
  }

  public String date(long time) { return date(new Date(time)); }
  public String date(Date date) { return date(1, date); }
  
  /**
   * len selects SHORT, MEDIUM, LONG or FULL for both date and time by index 0 to 3, using the
   * default locale; -1 uses Date's own toString, and any other value throws
   * ArrayIndexOutOfBoundsException.
   */
  public static String date(int len, Date date) 
  {
    int i[] = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };

    return len == -1 ? "" + date : DateFormat.getDateTimeInstance(i[len], i[len]).format(date);
  }

  public long parse(String dateStr) throws Exception { return parse(1, dateStr); }
  
  /**
   * Uses the same style index as date but has no -1 case; text that does not fit the chosen style
   * makes DateFormat throw a ParseException.
   */
  public static long parse(int len, String dateStr) throws Exception 
  {
    int i[] = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };
    long time = DateFormat.getDateTimeInstance(i[len], i[len]).parse(dateStr).getTime();

    return time;
  }

  /**
   * Climbs parents until a cast succeeds. Reaching a null parent makes the cast succeed with null,
   * so a component with no JFrame above it yields null; a null c yields the fresh, unshown JFrame
   * made at the start.
   */
  public static JFrame frameIt(Container c) 
  {
    JFrame frame = new JFrame();
    boolean done = false;
    while (!done) 
    {
      try 
      {
        frame = (JFrame) c.getParent();
        done = true;
      } 
      catch (Exception e1) 
      {
        try 
        {
          c = c.getParent();
        } 
        catch (Exception e2) 
        {
          done = true;
        }
      }
    }
    return frame;
  }

  /**
   * Same parent walk as frameIt, returning null when no JDialog is above c and a fresh JDialog
   * when c is null.
   */
  public static JDialog dialogIt(Container c) 
  {
    JDialog dialog = new JDialog();
    boolean done = false;
    while (!done) 
    {
      try 
      {
        dialog = (JDialog) c.getParent();
        done = true;
      } 
      catch (Exception e1) 
      {
        try 
        {
          c = c.getParent();
        } 
        catch (Exception e2) 
        {
          done = true;
        }
      }
    }
    return dialog;
  }

  /**
   * Returns base plus the index of the first case-insensitive match, e.g. data {"Low","High"},
   * "high", base 10 gives 11; no match returns base, the same result as a match at index 0.
   */
  public static int get(String[] data, String deflt, int base) 
  {
    boolean done = false;
    for (int i = 0; !done && i < data.length; i++) 
    {
      done = deflt.equalsIgnoreCase(data[i]);
      base = done ? base + i : base;
    }
    
    return base;
  }

  /**
   * Reverse of the lookup above: code 11 with base 10 gives "High"; a code outside base to
   * base+length-1 gives "".
   */
  public static String get(String[] data, int code, int base) 
  {
    boolean done = false;
    String rs = "";
    for (int i = 0; !done && i < data.length; i++) 
    {
      done = (code == base + i);
      rs = done ? data[i] : rs;
    }
    
    return rs;
  }

  public void pln(Object s) { System.out.println(s); }

  /**
   * Looks in the icons cache first; a path without a leading slash is resolved relative to this
   * class's package. Misses are printed and not cached, so each later call retries the load.
   */
  protected ImageIcon createImageIcon(String path) 
  {
    // Any value stored through putIcon must be an ImageIcon, or this cast throws.
    ImageIcon ii = (ImageIcon) getIcon(path);
    
    if (ii == null) 
    {
      URL imgURL = GenericPanel.class.getResource(path);
      
      ii = imgURL != null ? new ImageIcon(imgURL) : null;
      
      if (ii == null) 
        System.err.println("Couldn't find file: " + path);
      else 
        putIcon(path, ii);
    }
    
    return ii;
  }

  public void putIcon(String param, Object img) { if (icons != null) { icons.put(param, img); } }

  public Object getIcon(String param) { return icons == null || !icons.containsKey(param) ? null : icons.get(param); }

  /**
   * Case-insensitive match against ten names, e.g. "Pink" gives Color.pink; unknown names give
   * black, and a null name throws NullPointerException.
   */
  public static Color color(String c) 
  {
    Color color = Color.black;
    String c0[] = { "black", "white", "red", "blue", "green", "cyan", "magenta", "pink", "yellow", "orange" };
    Color c1[] = { Color.black, Color.white, Color.red, Color.blue, Color.green, Color.cyan, Color.magenta, Color.pink, Color.yellow, Color.orange };
    
    for (int i=0;i<c0.length;i++)
      color = c.equalsIgnoreCase(c0[i]) ? c1[i] : color;
    
    return color;
  }
}
