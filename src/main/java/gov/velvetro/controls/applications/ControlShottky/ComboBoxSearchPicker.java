/*
 * Turns an editable combo box into a type-to-search picker over a list of strings. Each character
 * typed into the editor's text field is adjusted (upper-casing, ';' to ':'), and the item list is
 * then scanned for the first entry that starts with or contains the text. That entry is selected
 * and the popup is opened. The custom editor only stores the item the combo box hands it, so typed
 * text survives selection changes. The text is rewritten from the stored item only on the editor's
 * action event, on a failed search, or on a selection change the search did not make. The flag
 * isSearchSelectingItem marks selections made by the search, and the renderer bolds rows that
 * match the same editor text.
 */
package gov.velvetro.controls.applications.ControlShottky;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

/**
 * Acts as the ActionListener for its editor's text field and as the ItemListener for its own
 * selection; theData holds the items and, after setItems, backs the model.
 */
public class ComboBoxSearchPicker extends JComboBox
                                       implements ActionListener, ItemListener {

  private static final long serialVersionUID = 1L;
  SearchComboBoxEditor     theEditor;
  /**
   * True only while searchAndSetIndex changes the selection, so itemStateChanged leaves the user's
   * typed text alone.
   */
  boolean      isSearchSelectingItem = false;
  boolean      isAcnetDeviceList     = true;
  boolean      forceUpperCase        = false;
  HashMap      map;
  protected int               maximumRowCount;
  Collection<String>   theData;
  /**
   * False matches items containing the text anywhere; true requires the item to start with it.
   * Both the search and the renderer read it.
   */
  boolean      searchFromBeginning = false;   // search from the beginning of list items


  public ComboBoxSearchPicker()
  {
    setLayout(new GridLayout(1, 1, 0, 0));
    setSize(151, 25);
    setEditable(true);
    setBounds(0, 0, 151, 25);

    // Starts as an empty Vector; setItems() casts theData to Vector, and every assignment in this
    // class keeps it one.
    theData = new Vector<String>();
    theEditor   = new SearchComboBoxEditor(new SearchTextField());
    theEditor.addActionListener(this);
    setEditor(theEditor);
    theEditor.removeActionListener(this);
    addItemListener(this);
    setRenderer(new CellRenderer());
    updateUI();
  }

  public ComboBoxSearchPicker(Collection<String> c)
  {
    this();
    setItems(c);
  }

  public ComboBoxSearchPicker(String[] items)
  {
    this();
    setItems(items);
  }

  public boolean isAcnetDeviceList() { return isAcnetDeviceList; }
  public void setAcnetDeviceList(boolean isAcnetDeviceList) {this.isAcnetDeviceList = isAcnetDeviceList;}

  public boolean getForceUpperCase() { return forceUpperCase; }
  public void setForceUpperCase(boolean forceUpperCase) { this.forceUpperCase = forceUpperCase; }

  public void setItems(Collection<String> c)
  {
    theData = new Vector<String>(c);
    setItems();
  }

  public void setItems(String[] items)
  {
    theData = new Vector<String>(items.length);
    for( int ii = 0 ; ii < items.length ; ii++ ) {
      theData.add(items[ii]);
    }
    setItems();
  }

  /**
   * The items become the map's keys; getSelectedMapItem later returns the value stored for the
   * chosen key.
   */
  public void setItems(HashMap data)
  {
    map = data;
    setItems(map.keySet());
  }

  protected void setItems()
  {
    // A DefaultComboBoxModel built from a Vector uses that Vector as its storage, so the model and
    // theData share one list. Clearing the selection keeps a new list from starting with a stale
    // choice; with no items the editor text is emptied too.
    setModel(new DefaultComboBoxModel<String>((Vector<String>)theData));
    setSelectedItem(null);
    if (theData.size() == 0) {
      theEditor.editorComponent.setText("");
    }
  }

  /**
   * Looks up the selected key in the map given to setItems(HashMap); with no selection this is
   * map.get(null).
   */
  public Object getSelectedMapItem( )
  {
    return map.get(getSelectedItem());
  }

  /**
   * Scans in list order and selects the first hit, returning false on a match and true when
   * nothing matched. With the demo list in substring mode, typing "O" skips "M:HUMID" and selects
   * "M:OUTTMP" at index 1; in prefix mode "M:" selects "M:HUMID". Empty text matches index 0 in
   * either mode.
   */
  boolean searchAndSetIndex(Object o)
  {
    Vector<String> v = (Vector<String>)theData;
    String editorText = o.toString();
    for( int ii = 0 ; ii < v.size() ; ii++ ) {
      String listItemText = v.elementAt(ii).toString();
      System.out.println("editText='" + editorText + "' listItemText='" + listItemText + "'");
      if (searchFromBeginning) {
        if (listItemText.startsWith(editorText)) {
          if (!isPopupVisible()) {
            showPopup();
          }
          isSearchSelectingItem = true;
          // Clearing first makes the match a fresh selection change even when index ii was already
          // selected.
          setSelectedIndex(-1);
          setSelectedIndex(ii);
          isSearchSelectingItem = false;
          return false;
        }
      } else if (listItemText.indexOf(editorText) != -1) {
          if (!isPopupVisible()) {
            showPopup();
          }
          isSearchSelectingItem = true;
          setSelectedIndex(-1);
          setSelectedIndex(ii);
          isSearchSelectingItem = false;
          return false;
      }
    }
    // no match...make sure no list item is selected.
    setSelectedIndex(-1);
    // The deselect above ran with the flag false, so itemStateChanged may already have rewritten
    // the editor text from the stored item.
    return true;
  }

  /**
   * Runs when the editor fires its action, normally on Enter. With the popup open, it closes the
   * popup and shows the stored item; otherwise it searches once more and, on no match, puts back
   * the stored item's text.
   */
  public void actionPerformed(ActionEvent event)
  {
    System.out.println("0.ActionEvent");
    if (isPopupVisible()) {
      hidePopup();
      theEditor.setEditorComponentWithObject();
    } else if (searchAndSetIndex(theEditor.getEditorText())) {
      System.out.println("1.searchAndSetIndex is true");
      theEditor.setEditorComponentWithObject();
    }
  }

  /**
   * Selection changes not made by the search, such as a mouse pick, arrow keys or setSelectedItem,
   * copy the stored item into the text field.
   */
  public void itemStateChanged(ItemEvent event)
  {
    if (!isSearchSelectingItem) {
      theEditor.setEditorComponentWithObject();
    }
  }


  // Editor text field that adjusts typed characters and searches the list while typing.
  class SearchTextField extends JTextField
  {
    private static final long serialVersionUID = 1L;

    public SearchTextField()
    {
      super("", 9);

      // Lets key events reach processKeyEvent even with no key listener registered.
      enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    protected void processKeyEvent(KeyEvent e)
    {
      // The key char is changed before super.processKeyEvent so the field inserts the adjusted
      // character; upper-casing comes first, then ';' becomes ':'.
      if (forceUpperCase) {
        e.setKeyChar(Character.toUpperCase(e.getKeyChar()));
      }

      // Replace a typed ";" with ":" in ACNET device names.
      if (isAcnetDeviceList) {
        if (e.getKeyChar() == ';') {
          e.setKeyChar(':');
        }
      }

      super.processKeyEvent(e);

      // After super, the field's text already includes the new character, so the search sees it.
      // Only KEY_TYPED events search; pressed and released events, Escape and Enter are skipped.
      char key = e.getKeyChar();
      if (e.getID() == KeyEvent.KEY_TYPED && key != KeyEvent.VK_ESCAPE && key != KeyEvent.VK_ENTER) {
        searchAndSetIndex(getText());
      }
    }

  }


  // Shows list items that match the editor text in bold, the others in gray italics.
  class CellRenderer
    extends  JLabel
    implements ListCellRenderer
    {
    private static final long serialVersionUID = 1L;
    Font boldFont;
    Font normalFont;

    /**
     * One label renders every cell, so each call resets text, colors and font; it is opaque so the
     * background shows.
     */
    CellRenderer()
    {
      setOpaque(true);

      Font f = getFont();
      // Despite its name, normalFont is italic; it marks rows that don't match.
      normalFont = new Font(f.getName(), Font.ITALIC, f.getSize());
      boldFont   = new Font(f.getName(), Font.BOLD, f.getSize());
    }

    public  Component   getListCellRendererComponent(
      JList list, Object value,
      int index, boolean isSelected,
      boolean cellHasFocus
    )
    {
      String listCellText = value.toString();
      String editorText   = theEditor.getEditorText();
      setText(listCellText);
      setForeground(Color.black);

      if (isSelected || cellHasFocus) {
        setBackground(list.getSelectionBackground());
      } else {
        setBackground(list.getBackground());
      }

      // Empty editor text draws every row as non-matching. lastIndexOf only tests for presence
      // here, the same as indexOf.
      if (searchFromBeginning) {
        if (  editorText.length() > 0
           && listCellText.startsWith(editorText))
        {
          setFont(boldFont);
        } else {
          setFont(normalFont);
          setForeground(Color.darkGray);
        }
      } else {
        if (  editorText.length() > 0
           && listCellText.lastIndexOf(editorText) != -1)
        {
          setFont(boldFont);
        } else {
          setFont(normalFont);
          setForeground(Color.darkGray);
        }
      }
      return this;
    }

  }


  /**
   * Reads and writes the text field directly, without touching the selection or the stored item.
   */
  public String getText()
  {
    return theEditor.editorComponent.getText();
  }

  public void setText(String ss)
  {
    theEditor.editorComponent.setText(ss);
  }



  /**
   * Keeps the stored item and the displayed text apart: setItem only records the object, and the
   * text changes only through setEditorComponentWithObject or the outer setText.
   */
  class SearchComboBoxEditor
    implements ComboBoxEditor, FocusListener
  {

    protected JTextField editorComponent;
    protected Object     obj;


    public SearchComboBoxEditor(SearchTextField searchTextField) {
      editorComponent = searchTextField;
    }

    public Component getEditorComponent() {
      return editorComponent;
    }


    /**
     * JComboBox passes the selected item here; not copying it into the text lets the typed search
     * text stay.
     */
    public void setItem(Object anObject) {
      obj = anObject;
    }

    public Object getItem() {
      return obj;
    }

    /**
     * Also requests focus for the text field.
     */
    public void selectAll() {
      editorComponent.selectAll();
      editorComponent.requestFocus();
    }

    public void focusGained(FocusEvent e) {}

    public void focusLost(FocusEvent e) {}

    public void addActionListener(ActionListener l) {
      editorComponent.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
      editorComponent.removeActionListener(l);
    }

    /**
     * A null item leaves the current text as it is.
     */
    public void setEditorComponentWithObject() {
      if (obj != null) {
        editorComponent.setText(obj.toString());
      }
    }

    public String getEditorText() {
      return editorComponent.getText();
    }
  }

  public void setSearchFromBeginning(boolean flag)
  {
    searchFromBeginning = flag;
  }

  public boolean getSearchFromBeginning()
  {
    return searchFromBeginning;
  }


  /**
   * Demo frame with a picker of twenty device names, a field showing the selected item, and two
   * buttons that switch the search mode.
   */
  public static void main(String [] argv)
  {
    class DriverFrame
      extends JFrame
    {
      private static final long serialVersionUID = 1L;
      ComboBoxSearchPicker picker = new ComboBoxSearchPicker();
      JTextField  display = new JTextField(10);
      JButton     beginning;
      JButton     any;

      public DriverFrame()
      {
        JPanel panel = new JPanel();
        // The content pane has a null layout, so the panel is placed by setBounds.
        getContentPane().setLayout(null);
        setSize(405,305);
        setVisible(false);

        panel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
        getContentPane().add(panel);
        panel.setBounds(0,0,396,300);

        picker.setMaximumRowCount(20);
        // Upper-case forcing lets lower-case typing match the upper-case names.
        picker.setForceUpperCase(true);

        LinkedList<String> l = new LinkedList<String>();
        String blow = "M:BLOW";
        l.add("M:HUMID"); l.add("M:OUTTMP"); l.add("M:SOCK"); l.add(blow);

        l.add("I:IBEAMM"); l.add("A:IBEAM");  l.add("A:PRDCTN"); l.add("X:MTGOT");  l.add("S:NCGOT");
        l.add("T:ERING");  l.add("G:SCTIME"); l.add("S:REQSUM"); l.add("I:IBBIG8");  l.add("I:NBIERR");
        l.add("I:RF01UE"); l.add("C:B0LUMS"); l.add("G:GETS");   l.add("V:PING");     l.add("T:STORE");
        l.add("L:TO1IN");
        picker.setItems(l);

        // Each action from the picker copies the selected item into display; a null selection
        // clears it.
        picker.addActionListener(new pickerListener());
        beginning  = new JButton(" Search from Beginning ");
        beginning.setActionCommand(" Search from Beginning ");
        beginning.addActionListener(new beginningListener());
        any   = new JButton(" Search from Anywhere ");
        any.setActionCommand(" Search from Anywhere ");
        any.addActionListener(new anyListener());

        panel.add(picker);  panel.add(display);
        panel.add(beginning, BorderLayout.SOUTH);
        panel.add(any, BorderLayout.SOUTH);

        this.addWindowListener(new WindowAdapter()
        {
          public void windowClosing(WindowEvent event)
          {
            // Closing the window disposes it and exits the JVM.
            DriverFrame.this.dispose();  System.exit(0);
          }
        });

      }

      class pickerListener implements ActionListener
      {
        public void actionPerformed(ActionEvent e)
        {
          display.setText((String)picker.getSelectedItem());
        }
      }


      class beginningListener implements ActionListener
      {
        public void actionPerformed(ActionEvent e)
        {
          // Writes the package-visible field directly, with the same effect as
          // setSearchFromBeginning(true).
          picker.searchFromBeginning = true;
        }
      }

      class anyListener implements ActionListener
      {
        public void actionPerformed(ActionEvent e)
        {
          picker.searchFromBeginning = false;
        }
      }

    }


    (new DriverFrame()).setVisible(true);

  }

}
