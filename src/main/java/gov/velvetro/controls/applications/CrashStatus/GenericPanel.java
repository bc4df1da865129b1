/*
 * Builds Swing widgets for the panels of this application: each factory applies the shared font, a
 * preferred size and optional colors, hooks up the shared action listener, and registers the
 * widget by name in map, where get, put and isModified find it later. The map, icons, action,
 * listen and font fields start null, so they need to be assigned before the factories run, or
 * widgets go unregistered and events go nowhere. Helpers also format and parse dates, translate
 * between list entries and indexes, find a window ancestor, and fill a text pane with colored
 * characters.
 */
package gov.velvetro.controls.applications.CrashStatus;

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

public class GenericPanel extends JPanel {
  
  /**
   * Applied to every widget the factory methods build.
   */
  public Font font = null;
  /**
   * Action that global(text) fires; assigned through setGlobal.
   */
  public AbstractAction global = null;
  public AbstractAction action = null;
  public MouseListener listen = null;
  /**
   * Registry from component name to component; while it is null, put does nothing and get returns
   * null.
   */
  public HashMap map = null;
  /**
   * Cache of image icons keyed by resource path, filled by createImageIcon.
   */
  public HashMap icons = null;
  public int width = 0;
  public int height = 0;
  
  public void setGlobal( AbstractAction act ) { global = act; }
  
  /**
   * Passes text as the event source, with id 0 and an empty command, so the receiver reads the
   * message through getSource; does nothing when no global action is set.
   */
  public void global( String text ) { 
    if (global != null) 
      global.actionPerformed( new ActionEvent( text, 0, "" ) );
  }
  
  public JLabel label( String text, int w, int h ) { return label( text, w, h, null, null ); }
  
  public JLabel label( String text, int w, int h, Color fore, Color back ) { 
    JLabel label = new JLabel( text );
    label.setFont( font );
    label.setPreferredSize(new Dimension(w,h) );
    if (fore!=null) label.setForeground(fore);
    if (back!=null) label.setBackground(back);
    return label;
  }
  
  public JTextField field( String name, String text, String tip, int w, int h ) { 
    return field( name, text, tip, w, h, null, null ); 
  }
  
  public JTextField field( String name, String text, String tip, int w, int h, Color fore, Color back ) { 
    JTextField field = new JTextField();
    // An empty name yields a read-only display field: disabled and with no action listener. A null
    // name is not equal to "" and so stays enabled.
    boolean isEna = !"".equals(name);
    field.setAlignmentX( JTextField.LEFT_ALIGNMENT );
    field.setText( text ); 
    field.setFont( font );
    field.setEnabled( isEna );
    field.setPreferredSize( new Dimension(w,h) );
    field.setName( name );
    field.setToolTipText( tip );
    if (isEna) field.addActionListener( action );
    if (listen!= null) field.addMouseListener( listen );
    if (fore!=null)    field.setForeground(fore);
    if (back!=null)    field.setBackground(back);
    // Widgets share one map, so a later widget with the same name, including "", replaces the
    // earlier entry.
    put( name, field );
    return field;
  }
  
  public JButton button( String name, String text, String tip, int w, int h ) { 
    return button( name, text, tip, w, h, null, null ); 
  }
  public JButton button( String name, String text, int w, int h ) { 
    return button( name, text, null, w, h, null, null ); 
  }
  
  public JButton button( String name, String text, String tip, int w, int h, Color fore, Color back ) { 
    // Text that names an image resource is loaded as an icon; if the lookup fails the button shows
    // the text instead, but isIcon stays true so the pink border is still skipped.
    boolean isIcon = ((text.indexOf(".jpg")>=0)||(text.indexOf(".jpeg")>=0)||(text.indexOf(".gif")>=0)||(text.indexOf(".png")>0));
    ImageIcon icon = (isIcon) ? createImageIcon(text) : null;
    JButton button = (isIcon&&(icon != null)) ? new JButton( icon ) : new JButton( text );
    button.setFont( font );
    button.setMargin(new Insets( 0, 0, 0, 0 ));
    button.setPreferredSize( new Dimension(w,h) );
    button.setName( name );
    // Unlike field, an empty-name button is disabled yet still gets the action listener.
    button.setEnabled( !"".equals(name) );
    button.addActionListener( action );
    if (tip!= null && !"".equals(tip.trim()))
      button.setToolTipText( tip );
    if (!isIcon) button.setBorder(BorderFactory.createLineBorder(Color.pink));
    if (fore!=null) button.setForeground(fore);
    if (back!=null) button.setBackground(back);
    put( name, button );
    return button;
  }
  
  public JToggleButton toggle( String name, String text, int w, int h ) { 
    JToggleButton button = new JToggleButton( text );
    button.setFont( font );
    button.setPreferredSize( new Dimension(w,h) );
    button.setName( name );
    button.addActionListener( action );
    put( name, button );
    return button;
  }
  
  public JComboBox box( String name, String select, String[] items, String tip, int w, int h ) { 
    return box( name, select, items, tip, w,  h, null, null ); 
  }
  
  public JComboBox box( String name, String select, String[] items, String tip, int w, int h, Color fore, Color back ) { 
    // A null items array gives an empty combo; for a non-editable combo a select value not in the
    // list leaves the selection unchanged.
    JComboBox box = (items==null) ? new JComboBox() : new JComboBox( items );
    box.setFont( font );
    box.setPreferredSize( new Dimension(w,h) );
    box.setName( name );
    box.setSelectedItem( select );
    box.setToolTipText( tip );    
    // Added after setSelectedItem, so the initial selection does not fire the shared action.
    box.addActionListener( action );
    box.setEnabled( !"".equals(name) );
    if (fore!=null) box.setForeground(fore);
    if (back!=null) box.setBackground(back);
    put( name, box );
    return box;
  }
  
  public JCheckBox check( String name, String text, boolean isSelected, int w, int h ) {
    return check( name, text, isSelected, w, h, null, null );
  }
  
  public JCheckBox check( String name, String text, boolean isSelected, int w, int h, Color fore, Color back ) {
    // The initial state is set in the constructor, before the listener is attached, so it fires no
    // event.
    JCheckBox box = new JCheckBox( text, isSelected );
    box.setFont( font );
    box.setPreferredSize(new Dimension(w,h));
    box.setName( name );
    box.addActionListener( action );
    if (fore!=null) box.setForeground(fore);
    if (back!=null) box.setBackground(back);
    put( name, box );
    return box;
  }
  
  public JMenuItem item( String name, String text, String tip ) { 
    JMenuItem item = new JMenuItem( text );
    item.setName( name );
    item.setToolTipText( tip );
    item.addActionListener( action );
    put( name, item );
    return item;
  }
  
  public JPopupMenu popup( String label, String[] items, String[] names, String[] tips ) { 
    JPopupMenu popup = new JPopupMenu();
    // jj counts only real items, so generated names skip separators. For label "m" and items
    // {"Open","Separator","Close"}, Open gets m0; the separator's unused item is stored as m1;
    // Close is then also named m1 and replaces it in the map. Given names and tips arrays are
    // indexed by position, separators included.
    for (int ii = 0, jj=0; ii < items.length; ii++) {
      JMenuItem item = item( ((names==null) ? label+jj : names[ii]), items[ii], ((tips==null)?"":tips[ii]));
      if ( items[ii].startsWith("Separator") )
        popup.addSeparator();
      else {
        popup.add( item );
        jj++;
      }
    }
    return popup;
  }
  
  public JRadioButton[] radio( String label, String[] names, String[] text, String[] tips, int w, int h ) { 
    // The ButtonGroup makes the buttons exclusive, and the first one starts selected; that is set
    // before the listener is attached, so it fires nothing. Generated names are label plus
    // position, such as opt0, opt1.
    JRadioButton[] buttons = new JRadioButton[ text.length ];
    ButtonGroup group = new ButtonGroup();
    for (int ii = 0; ii < buttons.length; ii++) {
      String name = (names==null)   ? label+ii  : names[ii];
      String tip  = (tips==null)    ? ""        : tips[ii];
      buttons[ii] = new JRadioButton( text[ii] );
      buttons[ii].setSelected( ii == 0 );
      buttons[ii].setFont( font );
      buttons[ii].setPreferredSize( new Dimension(w,h) );
      buttons[ii].setName( name );
      buttons[ii].setToolTipText( tip );
      buttons[ii].addActionListener( action );
      put( name, buttons[ii] );
      group.add( buttons[ii] );
    }
    return buttons;
  }
  
  public JTextArea area( String name, String text, int w, int h ) { 
    JTextArea area = new JTextArea( text );
    area.setName( name );
    area.setFont( font );
    area.setPreferredSize( new Dimension(w,h) );
    put ( name, area );
    return area;
  }
  
  /**
   * Stores both the scroll pane, under "Pane" plus name, and the wrapped component, under name;
   * for "Log", get("Log") returns the inner component and get("PaneLog") the pane.
   */
  public JScrollPane scroll( String name, JComponent comp, int w, int h ) {
    JScrollPane pane = new JScrollPane( comp );
    pane.setName( name );
    pane.setFont( font );
    pane.setPreferredSize( new Dimension(w,h) );
    put ( "Pane"+name, pane );
    put ( name, comp );
    return pane;
  }
  public JTextPane textpane( String name, String text, int w, int h, Color fore, Color back ) { 
    JTextPane pane = new JTextPane();
    // The background is applied even when back is null.
    pane.setBackground(back);
    pane.setName( name );
    pane.setFont( font );
    pane.setPreferredSize( new Dimension(w,h) );
    setText( pane, text );
    put ( name, pane );
    return pane;
  }
    
  /* number characters following a space are shown green, everything else cyan */
  public void setText( JTextPane pane, String text ) {
    // Runs in two passes: the first tags each character with a style name and the second appends
    // them in order. isSpa stays true after a space or a green character, so a whole run stays
    // green: in "a 12.5x" the characters 1, 2, . and 5 are green and a, the space and x are cyan.
    // Digits at the very start are cyan because isSpa starts false.
    StyledDocument doc = pane.getStyledDocument();
    Vector found = new Vector();
    String[] finds = { "0","1","2","3","4","5","6","7","8","9",".","-" };
    boolean find = false;
    boolean isSpa = false;
    // Defines the Green and Cyan styles that the insert pass looks up by name.
    addStylesToDocument( doc );
    // Clears existing content first so the pane shows only the new text; a failure here is
    // ignored.
    try { doc.remove(0,doc.getLength() ); } catch (Exception ex) {}
    for (int ii=0; ii < text.length(); ii++) {
      find = false;
      String chr1  = text.charAt(ii)+"";
      for (int jj=0; !find&&jj<finds.length; jj++) 
        find = chr1.equals( finds[jj] );
      find = find&&isSpa;
      isSpa = find || chr1.equals(" ");
      found.add( new String[] { chr1, ((find) ? "Green" : "Cyan") } );
    }

    for (int ii=0; ii < found.size(); ii++) {
      try {
        String[] entry = (String[])found.get(ii);
        doc.insertString( doc.getLength(), entry[0], doc.getStyle( entry[1] ) );
      } catch (Exception ex) { System.out.println( ii+" : "+ex ); }
    }
  }
  
  /**
   * Mutates and returns the same constraints object so a call can be nested in add; grid[0] is the
   * column and grid[1] the column span.
   */
  public GridBagConstraints grid( GridBagConstraints c, int[] grid, int y ) {
   	c.gridx = grid[0];
   	c.gridy = y;
    c.gridwidth = grid[1];
    return c;
  }
  
  public GridBagConstraints grid( GridBagConstraints c, int x, int wth, int y ) {
   	c.gridx = x;
   	c.gridy = y;
    c.gridwidth = wth;
    return c;
  }
  
  public String date( long d ) { return date( new Date(d) ); }
  public String date( Date d ) { return date( 1, d ); }
  /**
   * type indexes SHORT, MEDIUM, LONG, FULL as 0 to 3 for both date and time, in the default
   * locale; -1 gives Date.toString, and any other value throws ArrayIndexOutOfBoundsException. The
   * instance overloads use MEDIUM.
   */
  public static String date( int type, Date d ) {
    int[] types = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };
    return ( type == -1 ) ? ""+d : DateFormat.getDateTimeInstance( types[type], types[type] ).format( d );
  }
  
  public long   parse( String text ) throws Exception { return parse( 1, text ); }
  /**
   * Uses the same style table as date, so text made by date(1, d) parses back with type 1; text
   * that does not match the style makes DateFormat throw ParseException. The result is epoch
   * milliseconds.
   */
  public static long   parse( int type, String text ) throws Exception {
    int[] types = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };
    return DateFormat.getDateTimeInstance( types[type], types[type] ).parse(text).getTime(); 
  }

  /**
   * Returns offset plus the index of the first case-insensitive match, or offset unchanged when
   * nothing matches: for {"a","b","c"}, "B" and offset 10 give 11, and "z" gives 10.
   */
  public static int get( String[] items, String select, int offset ) {
    boolean isFound = false;
    for (int ii = 0; !isFound&&ii<items.length; ii++) {
      isFound = select.equalsIgnoreCase( items[ii] );
      offset = (isFound) ? offset + ii : offset;
    }
    return offset;
  }
  
  /**
   * Inverse of the lookup above: for {"a","b","c"}, select 11 and offset 10 give "b"; an index
   * outside the array gives "".
   */
  public static String get( String[] items, int select, int offset ) {
    String found = "";
    boolean isFound = false;
    for (int ii = 0; !isFound&&ii<items.length; ii++) {
      isFound = select == ii + offset;
      found = (isFound) ? items[ii] : found;
    }
    return found;
  }
  
  /**
   * Walks up the parent chain, retrying the cast one level higher after each ClassCastException,
   * and returns the nearest JFrame ancestor. A chain with no JFrame ends at a null parent, and the
   * cast of null succeeds, so null is returned. Only a null c falls through to the new, unshown
   * JFrame.
   */
  public static JFrame frameIt( Container c ) {
    JFrame frame = new JFrame();
    boolean found = false;
    while ( !found ) {
      try {
        frame = (JFrame)c.getParent();
        found = true;
      } catch (Exception ex) {
        try {
          c = c.getParent();
        } catch (Exception ex1) {
          found = true;
        }
      }
    }
    return frame;
  }
  
  /**
   * Same walk as frameIt, looking for the nearest JDialog ancestor.
   */
  public static JDialog dialogIt( Container c) {
    JDialog dialog = new JDialog();
    boolean found = false;
    while ( !found ) {
      try {
        dialog = (JDialog)c.getParent();
        found = true;
      } catch (Exception ex) {
        try {
          c = c.getParent();
        } catch (Exception ex1) {
          found = true;
        }
      }
    }
    return dialog;
  }
  
  /* overridden by subclasses to release resources */
  public void close() { }
  
  /* overridden by subclasses to set up the panel */
  public void setupPanel( String fld ) { }
  
  public Object get( String key ) {
    return (map==null) ? null : map.get(key);
  }
  
  public void put( String key, Object value ) {
    if (map!=null) map.put( key, value );
  }
  
  /**
   * Compares compare with the widget's current text for text components, or with its name
   * otherwise; with no map it always reports unmodified. A field holding "abc" compared with "abc"
   * gives false.
   */
  public boolean isModified( String key, String compare ) {
    Object comp = ( map==null ) ? null : map.get( key );
    String name = ( map==null ) ? compare : (comp instanceof JTextComponent) ? ((JTextComponent)comp).getText() : ((JComponent)comp).getName();
    return !compare.equals( name );
  }
  
  public void pln( Object obj  ) {
    System.out.println( obj );
  }

  /**
   * Checks the icon cache first, then resolves path as a resource relative to this class. Only
   * found icons are cached, so a missing file is reported on stderr each time it is asked for.
   */
  protected ImageIcon createImageIcon( String path ) {
    ImageIcon icon = (ImageIcon)getIcon( path );
    if (icon==null) {
      URL imgURL = GenericPanel.class.getResource( path );
      icon = (imgURL != null) ? new ImageIcon(imgURL) : null;
      if (icon != null)
        putIcon( path, icon );
      else
        System.err.println( "Couldn't find file: " + path );
    }
    return icon;
  }
  
  public void putIcon( String key, Object value ) {
    if (icons!=null) icons.put( key, value );
  }
  
  public Object getIcon( String key ) {
    return ( icons == null || !icons.containsKey(key) ) ? null : icons.get( key );
  }
  
  protected static void addStylesToDocument( StyledDocument doc ) {
    //Initialize some styles.
    Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

    // Every named style below derives from Regular, which derives from the default context's
    // shared default style; the SansSerif family is set on that shared style, so all of them
    // inherit it.
    Style regular = doc.addStyle("Regular", def);
    StyleConstants.setFontFamily(def, "SansSerif");

    Style s = doc.addStyle("Bold", regular);
    StyleConstants.setBold(s, true);

    // Despite its name, this style is also bold and green.
    s = doc.addStyle("Italics", regular);
    StyleConstants.setItalic(s, true);
    StyleConstants.setBold(s, true);
    StyleConstants.setForeground(s, Color.green);

    s = doc.addStyle("Magenta", regular);
    StyleConstants.setBold(s, true);
    StyleConstants.setForeground(s, Color.magenta);

    s = doc.addStyle("Red", regular);
    StyleConstants.setBold(s, true);
    StyleConstants.setForeground(s, Color.red);
    
    s = doc.addStyle("White", regular);
    StyleConstants.setBold(s, true);
    StyleConstants.setForeground(s, Color.white);
    
    s = doc.addStyle("Green", regular);
    StyleConstants.setBold(s, true);
    StyleConstants.setForeground(s, Color.green);
    
    s = doc.addStyle("Cyan", regular);
    StyleConstants.setBold(s, true);
    StyleConstants.setForeground(s, Color.cyan);
    
    s = doc.addStyle("Yellow", regular);
    StyleConstants.setBold(s, true);
    StyleConstants.setForeground(s, Color.yellow);
  } 
  
  /**
   * Matches the ten names case-insensitively; an unknown name gives black.
   */
  public static Color color( String text ) {
    Color color = Color.black;
    String[] names   = { 
      "black", "white", "red", "blue", "green", "cyan", "magenta", "pink", "yellow", "orange" 
    };
    Color[] colors = { 
      Color.black, Color.white, Color.red, Color.blue, Color.green, Color.cyan, Color.magenta, Color.pink, Color.yellow, Color.orange 
    };
      for (int ii=0; ii<names.length; ii++) color = (text.equalsIgnoreCase( names[ii] )) ? colors[ii] : color;
    return color;
  }
}
