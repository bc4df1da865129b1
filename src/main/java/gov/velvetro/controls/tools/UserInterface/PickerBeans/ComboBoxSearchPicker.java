package gov.velvetro.controls.tools.UserInterface.PickerBeans;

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
ComboBoxSearchPicker class extends JComboBox and provides a
searchable list

Available Constructors:
constructor no params --> use this if you want to setItems()
constructor of collection type --> items are string representations
of the collection's items
constructor of string[] type --> items are the strings in the array.
constructor of hashmap type --> items will be HashMap keys.
**/

public class ComboBoxSearchPicker
    extends JComboBox
    implements ActionListener, ItemListener
{
    /**
    Maps the listed items to their values, set by setItems(HashMap).
    **/
    HashMap map;

    protected int maximumRowCount;

    SearchComboBoxEditor theEditor;

    /**
     * Set only while searchAndSetIndex changes the selection. It keeps itemStateChanged from
     * overwriting the text the user is typing.
     */
    boolean isSearchSelectingItem = false;
    /**
    Boolean for telling if pick list is an accelerator device history picker.
    *If so then we interpret ';' as ':' to make typing easier.
    *If we don't want this interpretation, setAcnetDeviceList(false).
    */
    boolean isAcnetDeviceList = true;

    boolean forceUpperCase = false;

    /**
     * Always a Vector. The combo model is built on this same Vector, so indexes in theData are
     * model indexes.
     */
    Collection theData;

    /**
     * False means substring matching; true means prefix matching.
     */
    boolean searchFromBeginning = false;

    public ComboBoxSearchPicker()
    {
        super();

	setLayout(new GridLayout(1,1,0,0));     
	setSize(151, 25);

	setEditable(true);
	setBounds(0, 0, 151, 25);

	theData = new Vector();

	// JComboBox.setEditor also registers this combo as the editor's action listener. After the
	// removal below, one registration is left, so each Enter reaches actionPerformed once.
	theEditor = new SearchComboBoxEditor(new SearchTextField());
	theEditor.addActionListener(this);
	setEditor(theEditor);

	theEditor.removeActionListener(this);
	// Keeps the editor text in step with selections made from the list.
	addItemListener(this);

	setRenderer(new CellRenderer());

	updateUI();
    }
    /**
    * Collection of items to populate list.
    */
    public ComboBoxSearchPicker(Collection items)
    {
        this();
        setItems(items);
    }
    /**
    * String array of items to populate list.
    */
    public ComboBoxSearchPicker(String[] items)
    {
        this();
        setItems(items);
    }
    /**
    If the data is a HashMap, store it and then call the other
    setData method.
    */
    public ComboBoxSearchPicker(HashMap data)
    {
	this();
	setItems(data);
    }
    /**
    *Get the boolean flag saying whether or not the list is an Acnet device list.
    @see ComboBoxSearchPicker#isAcnetDeviceList
    */
    public boolean isAcnetDeviceList() {return isAcnetDeviceList;}
    /**
    *Set the boolean flag saying whether or not the list is an Acnet device list.
    @see ComboBoxSearchPicker#isAcnetDeviceList
    */
    public void setAcnetDeviceList(boolean flag) {isAcnetDeviceList = flag;}
    /**
    @see setForceUpperCase

    **/
    public boolean getForceUpperCase() { return forceUpperCase; }
    /**
    Force to uppercase. When using the SearchTextField's
    processKeyEvent. We want to make sure that the user can
    not enter a lowercase char. So this is here to implement that.

    **/    
    public void setForceUpperCase(boolean value)
    {
	forceUpperCase = value;
    }
    /**
    Accepts Collection of items to populate list.
    The order in which data is placed listed is the order in which it is searched.
    */   
    public void setItems(Collection data)
    {
	// A copy of the data in iteration order. Later changes to the caller's collection don't reach
	// the list.
	theData = new Vector(data);
	setItems();
    }
    /**
    If the data is a HashMap, store it and then call the other
    setData method.
    */
    public void setItems(HashMap data)
    {
	map = data;
	// HashMap keySet order is unspecified, so search order follows it unless the keys are sorted
	// first.
	setItems(map.keySet());
    }
    /**
    Accepts String array to populate list items.
    */
    public void setItems(String[] data)
    {
	theData = new Vector(data.length);

	for (int i=0;i<data.length;i++)
	    theData.add(data[i]);

	setItems();
    }

    /**
    Call with theData is set up to construct the list of items
    *that are displayed.
    */
    protected void setItems()
    {
	// The cast holds because every setter stores a Vector. DefaultComboBoxModel keeps this Vector
	// as its storage.
	setModel(new DefaultComboBoxModel((Vector)theData));
	// DefaultComboBoxModel preselects the first element, so the selection is cleared here.
	setSelectedItem(null);

	// With no items, any text left from the previous list is cleared.
	if (theData.size() == 0)
	    theEditor.editorComponent.setText("");
    }
    /**
    Returns the value the map holds for the selected item.
    */
    public Object getSelectedMapItem() {return map.get(getSelectedItem());}

    /**
    Searches theData for the string representation of the object passed in.

    The first id of it that it finds then displays the dropdown list with the index
    of the first occurrence of the object selected. We also have a boolean
    isSearchSelectingItem so that we know we caused an ItemEvent.

    We return false if we've found a match; otherwise, true if the string
    couldn't be found.

    **/
    boolean searchAndSetIndex(Object obj)
    {
	Vector vector = (Vector)theData;
	String findThis = obj.toString();
	Object otherObj;

	for (int i=0;i<vector.size(); i++)
	{
	    otherObj = vector.elementAt(i);
	    String toCompare = otherObj.toString();

	    // The match is case-sensitive. An empty string matches item 0. In the demo list, "IBEAM"
	    // from anywhere stops at "I:IBEAMM" (index 4) before "A:IBEAM".
	    if (searchFromBeginning ? toCompare.startsWith(findThis) : toCompare.indexOf(findThis) != -1)
	    {
		if (!isPopupVisible())
		    showPopup();

		isSearchSelectingItem = true;

		// Clearing first means picking an index that is already selected still changes the
		// selection.
		setSelectedIndex(-1);
		setSelectedIndex(i);

		isSearchSelectingItem = false;

		return false;
	    }
	}

	return true;
    }
    /**
    Respond to the actionListener on the editor's component.
    
    Since the ActionListener is removed from the editor component,
    this is only called when the user hits return.

    Make sure the list matches the text in the box if they hit return.
    **/
    public void actionPerformed(ActionEvent event)
    {
	// With the popup open, Enter accepts the highlighted item and copies its text into the editor.
	if (isPopupVisible())
        {
            hidePopup();
            theEditor.setEditorComponentWithObject();
        }
	else
        {
	    /**
            Will return true if there isn't a match. So we wouldn't want to set the text to something
            blank which is a bad selection of item.
            **/
            if (searchAndSetIndex(theEditor.getEditorText()))
                theEditor.setEditorComponentWithObject();
        }
    }
    /**
    Respond the ItemListener of the ComboBox. We only
    change the editor's text if it wasn't done because
    of a search for an item.

    **/
    public void itemStateChanged(ItemEvent event)
    {
	if (!isSearchSelectingItem)
	    theEditor.setEditorComponentWithObject();
    }

    // So we can overwrite processKeyEvent to search.
    class SearchTextField extends JTextField
    {
	public SearchTextField()
	{
	    super("", 9);
	    enableEvents(AWTEvent.KEY_EVENT_MASK);
	}

	protected void processKeyEvent(KeyEvent ev)
	{
	    // Applied to every key event, so all typed letters come out uppercase.
	    if (forceUpperCase)
	    {
		char ch = ev.getKeyChar();
		ev.setKeyChar(Character.toUpperCase(ch));
	    }
            // For example, typing "M;BLOW" enters "M:BLOW".
            if (isAcnetDeviceList && ev.getKeyChar() == ';') {
                ev.setKeyChar(':');
            }
	    // The field handles the key first, so getText() below already includes the new character.
	    super.processKeyEvent(ev);
	    char ch = ev.getKeyChar();

	    // Only KEY_TYPED searches, so press and release don't search again. Escape and Enter are
	    // left to actionPerformed.
	    if ( (ev.getID() == KeyEvent.KEY_TYPED) &&
		 (ch != KeyEvent.VK_ESCAPE) &&
		 (ch != KeyEvent.VK_ENTER) )
	    {
		searchAndSetIndex(getText());
	    }
	}
    }
    // Renders appropriately in combo box.
    class CellRenderer extends JLabel
                   implements ListCellRenderer
    {
	Font boldFont;
	Font normalFont;

	CellRenderer()
	{
	    setOpaque(true);
	    Font font = getFont();
	    // "normal" is italic. Rows that don't match are drawn italic and dark gray.
	    normalFont = new Font(font.getName(), Font.ITALIC, font.getSize());
	    boldFont = new Font(font.getName(), Font.BOLD, font.getSize());
	}
	
	public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus)
	{
	    String string = value.toString();
	    String findThis = theEditor.getEditorText();

	    setText(string);
	    setForeground(Color.black);

	    if (isSelected || cellHasFocus)
            {
		setBackground(list.getSelectionBackground());
	    }
            else
            {
		setBackground(list.getBackground());
	    }

	    /**
	    Based on searchFromBeginning boolean,
	    make bold the string if it is found.
	    **/
	    if (searchFromBeginning)
	    {
		if ( (findThis.length() > 0) && (string.startsWith(findThis)) )
		{
		    setFont(boldFont);
		}
		else
                {
		    setFont(normalFont);
                    setForeground(Color.darkGray);
                }
	    }
	    else
	    {
		// lastIndexOf finds a match whenever indexOf would, so highlighting follows the same
		// substring rule as the search. Empty text highlights nothing.
		if ( (findThis.length() > 0) && (string.lastIndexOf(findThis) != -1) )
		{
		    setFont(boldFont);
		}
		else
                {
		    setFont(normalFont);
                    setForeground(Color.darkGray);
                }
	    }

	    return this;
	}
    }
    // Editor for our search combo box
    class SearchComboBoxEditor implements ComboBoxEditor, FocusListener
    {
	protected JTextField editorComponent;
	protected Object obj;

	public SearchComboBoxEditor(SearchTextField component)
	{
	    editorComponent = component;
	}
	
	public Component getEditorComponent()
	{
	    return editorComponent;
	}
	
	public void setItem(Object object)
	{
	    // obj holds the last item handed over by setItem. setEditorComponentWithObject writes its
	    // text into the field.
	    obj = object;
	}
	
	public Object getItem()
	{
	    return obj;
	}
	
	public void selectAll()
	{
	    editorComponent.selectAll();
	    // Also moves keyboard focus to the text field.
	    editorComponent.requestFocus();
	}
	
	public void focusGained(FocusEvent event)
	{
	}
	
	public void focusLost(FocusEvent event)
	{
	}
	
	public void addActionListener(ActionListener listener)
	{
	    editorComponent.addActionListener(listener);
	}
	
	public void removeActionListener(ActionListener listener)
	{
	    editorComponent.removeActionListener(listener);
	}

	public void setEditorComponentWithObject()
	{
	    // A null item leaves the field empty.
	    if (obj != null)
	    {
		editorComponent.setText(obj.toString());
	    }
	    else
	    {
		editorComponent.setText("");
	    }
	}

	public String getEditorText()
	{
	    return editorComponent.getText();
	}
    }
    /**
    Set whether or not the searching list will show as bold and select from beginning.
    Or if it will highlight any found string.
    setSearchFromBeginning(true) will select from beginning of the list.
    setSearchFromBeginning(false) is the default and will prevent this from happening.

    **/
    public void setSearchFromBeginning(boolean flag)
    {
	searchFromBeginning = flag;
    }
    /**
    Will get whether or not the searching list will show as bold and if it will highlight
    starting from the beginning of the item in the list.

    **/
    public boolean getSearchFromBeginning()
    {
	return searchFromBeginning;
    }

    public static void main(String[] args)
    {
	class DriverFrame extends JFrame 
	{
	    char buf[] = new char[2];
	    HashMap h = new HashMap(256);
	    char hexdigits[] = 
		{'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

	    ComboBoxSearchPicker picker = new ComboBoxSearchPicker();
	    JTextField who = new JTextField(10);
	    JButton makeItem1;
	    JButton makeItem2;

	    public DriverFrame()
	     {
		JPanel panel = new JPanel();

		getContentPane().setLayout(null);
		setSize(405, 305);
		setVisible(false);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		getContentPane().add(panel);
		panel.setBounds(0, 0, 396, 300);

		picker.setMaximumRowCount(20);
		picker.setForceUpperCase(true);

		LinkedList vector = new LinkedList();
		String blow = "M:BLOW";

		vector.add("M:HUMID");
		vector.add("M:OUTTMP");
		vector.add("M:SOCK");
		vector.add(blow);
		vector.add("I:IBEAMM");
		vector.add("A:IBEAM");
		vector.add("A:PRDCTN");
		vector.add("X:MTGOT");
		vector.add("S:NCGOT");
		vector.add("T:ERING");
		vector.add("G:SCTIME");
		vector.add("S:REQSUM");
		vector.add("I:IBBIG8");
		vector.add("I:NBIERR");
		vector.add("I:RF01UE");
		vector.add("C:B0LUMS");
		vector.add("G:GETS");
		vector.add("V:PING");
		vector.add("T:STORE");
		vector.add("L:TO1IN");

		picker.setItems(vector);
		picker.addActionListener(new pickerListener());

		makeItem1 = new JButton(" Search from Beginning ");
		makeItem1.setActionCommand(" Search from Beginning ");
		makeItem1.addActionListener(new beginningListener());

		makeItem2 = new JButton(" Search from Anywhere ");
		makeItem2.setActionCommand(" Search from Anywhere ");
		makeItem2.addActionListener(new anyListener());

		panel.add(picker);
		panel.add(who);
		panel.add(makeItem1, BorderLayout.SOUTH);
		panel.add(makeItem2, BorderLayout.SOUTH);

		addWindowListener(new WindowAdapter() 
		{
		    public void windowClosing(WindowEvent e) 
		    {
			dispose();
			System.exit(0);
		    }
		});
	    }
	    
	    class pickerListener implements ActionListener 
	    {
		public void actionPerformed(ActionEvent event) 
		{
		    who.setText((String)picker.getSelectedItem());
		}
	    }

	    class beginningListener implements ActionListener 
	    {
		public void actionPerformed(ActionEvent event) 
		{
		    picker.searchFromBeginning = true;
		}
	    }

	    class anyListener implements ActionListener 
	    {
		public void actionPerformed(ActionEvent event) 
		{
		    picker.searchFromBeginning = false;
		}
	    }

	}
		
	new DriverFrame().show();
    }
}
