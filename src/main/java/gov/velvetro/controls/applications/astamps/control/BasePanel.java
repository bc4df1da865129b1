package gov.velvetro.controls.applications.astamps.control;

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

/**
 * Factory for preformatted Swing components. The font, action and listener fields apply only to
 * components created after they are set. A component with a non-empty name is registered in map
 * under that name.
 */
public class BasePanel extends JPanel
{
	public HashMap<String,JComponent> map;
	
	public Font font;
	public AbstractAction action;
	public AbstractAction global;
	public MouseListener listener;
	
	
	/**
     * Base panel init
     */
    public BasePanel()
    {
    }
	
	
	/**
	 * Generates a preformatted JLabel.
	 * 
	 * @param String Label text name
	 * @param int Preferred label width
	 * @param int Preferred label height
	 * @param Color Foreground color
	 * @param Color Background color
	 * 
	 * @return JLabel Predefined label
	 */
	public JLabel label(String name, int width, int height, Color fg, Color bg)
	{
		JLabel label = new JLabel();
		
		label.setText(name);
		if(font != null)
			label.setFont(font);
		label.setPreferredSize(new Dimension(width, height));
		if(fg != null)
			label.setForeground(fg);
		if(bg != null)
			label.setBackground(bg);
	
		return label;
	}
	
	
	/**
	 * Generates a preformatted JTextField.
	 * 
     * @param String Name
     * @param String Value
     * @param String Tool Tip
	 * @param int Preferred width
	 * @param int Preferred height
	 * @param Color Foreground color
	 * @param Color Background color
	 * 
	 * @return JTextField Predefined field
	 */
	public JTextField field(String name, String value, String tip, int width, int height, Color fg, Color bg)
	{
		JTextField field = new JTextField();
		
		field.setAlignmentX(Component.LEFT_ALIGNMENT);
		field.setText(value);
		if(font != null)
			field.setFont(font);
		field.setPreferredSize(new Dimension(width, height));
		field.setName(name);
		// An empty name disables the component and keeps it out of map. A null name throws here.
		field.setEnabled(!name.isEmpty());
		if(tip != null)
			field.setToolTipText(tip);
		if(action != null)
			field.addActionListener(action);
		if(listener != null)
			field.addMouseListener(listener);
		if(fg != null)
			field.setForeground(fg);
		if(bg != null)
			field.setBackground(bg);
		// A later component with the same name replaces this entry.
		put(name,field);

		return field;
	}
	
	
	/**
	 * Generates a preformatted JTextPane.
	 * 
     * @param String Name
     * @param String Value
     * @param String Tool Tip
	 * @param Color Foreground color
	 * @param Color Background color
	 * 
	 * @return JTextPane Predefined field
	 */
	public JTextPane pane(String name, String value, String tip, Color fg, Color bg)
	{
		JTextPane pane = new JTextPane();
		
		pane.setText(value);
		if(font != null)
			pane.setFont(font);
		pane.setName(name);
		pane.setEnabled(!name.isEmpty());
		if(tip != null)
			pane.setToolTipText(tip);
		if(listener != null)
			pane.addMouseListener(listener);
		if(fg != null)
			pane.setForeground(fg);
		if(bg != null)
			pane.setBackground(bg);
		put(name,pane);

		return pane;
	}
	
	
	/**
	 * Generates a preformatted JScrollPane.
	 * 
     * @param String Name
     * @param String Value
     * @param String Tool Tip
	 * @param int Preferred width
	 * @param int Preferred height
	 * @param Color Foreground color
	 * @param Color Background color
	 * 
	 * @return JScrollPane Predefined scrollable pane
	 */
	public JScrollPane scroll(String name, String value, String tip, int width, int height, Color fg, Color bg)
	{
		JTextPane pane = pane(name,value,tip,fg,bg);
		
		// Both scrollbars are off, so text beyond the preferred size is clipped.
		JScrollPane scroll = new JScrollPane(pane, JScrollPane.VERTICAL_SCROLLBAR_NEVER, 
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setPreferredSize(new Dimension(width, height));

		return scroll;
	}
	
	
	/**
	 * Generates a preformatted JButton.
	 * 
     * @param String Name
     * @param String Value
     * @param String Tool Tip
	 * @param int Preferred width
	 * @param int Preferred height
	 * @param Color Foreground color
	 * @param Color Background color
	 * 
	 * @return JButton Predefined button
	 */
	public JButton button(String name, String value, String tip, int width, int height, Color fg, Color bg)
	{
		JButton button = new JButton();
		
		button.setText(value);
		if(font != null)
			button.setFont(font);
		button.setMargin(new Insets(0,0,0,0));
		button.setPreferredSize(new Dimension(width, height));
		button.setName(name);
		button.setEnabled(!name.isEmpty());
		if(tip != null)
			button.setToolTipText(tip);
		if(action != null)
			button.addActionListener(action);
		if(listener != null)
			button.addMouseListener(listener);
		if(fg != null)
			button.setForeground(fg);
		if(bg != null)
			button.setBackground(bg);
		put(name,button);

		return button;
	}
	
	
	/**
	 * Generates a preformatted JComboBox.
	 * 
     * @param String Name
     * @param String Select item
     * @param String[] List
     * @param String Tool Tip
	 * @param int Preferred width
	 * @param int Preferred height
	 * @param Color Foreground color
	 * @param Color Background color
	 * 
	 * @return JComboBox Predefined drop down box
	 */
	public JComboBox box(String name, String select, String items[], String tip, int width, int height, Color fg, Color bg)
	{
		JComboBox box = new JComboBox(items);
		
		box.setSelectedItem(select);
		if(font != null)
			box.setFont(font);
		box.setPreferredSize(new Dimension(width, height));
		box.setName(name);
		box.setEnabled(!name.isEmpty());
		if(tip != null)
			box.setToolTipText(tip);
		if(action != null)
			box.addActionListener(action);
		if(listener != null)
			box.addMouseListener(listener);
		if(fg != null)
			box.setForeground(fg);
		if(bg != null)
			box.setBackground(bg);
		put(name,box);

		return box;
	}
	
	
	/**
	 * Generates a preformatted JMenuItem
	 * 
	 * @param String Name
	 * @param String Label
	 * @param String Tool Tip
	 * 
	 * @return JMenuItem Menu item
	 */
	public JMenuItem item(String name, String label, String tip)
	{
		JMenuItem item = new JMenuItem(label);
		
		item.setName(name);
		item.setToolTipText(tip);
		item.addActionListener(action);

		return item;
	}
	
	
	/**
	 * Generates a preformatted JPopupMenu
	 * 
	 * @param String Name
	 * @param String[] Names
	 * @param String[] Labels
	 * @param String[] Tool Tips
	 * 
	 * @return JPopupMenu Popup pane
	 */
	public JPopupMenu popup(String name, String[] names, String[] labels, String[] tips)
	{
		JPopupMenu pop = new JPopupMenu();
		
		int count = 0;
		for(int i = 0; i < labels.length; ++i)
		{
			// A label starting with "Separator" adds a separator instead of its item. count
			// advances only for real items, so generated names run name0, name1, and so on without
			// gaps. When given, names and tips must be at least as long as labels.
			JMenuItem item = item(names == null ? name + count : names[i],
				labels[i],tips == null ? "" : tips[i]);

			if(labels[i].startsWith("Separator"))
				pop.addSeparator();
			else
			{
				pop.add(item);
				++count;
			}
		}

		return pop;
	}
	
	
	/**
	 * Generates a preformatted JCheckBox. 
	 * 
     * @param String Name
     * @param String Value
     * @param boolean On
	 * @param int Preferred width
	 * @param int Preferred height
	 * 
	 * @return JCheckBox Predefined check box
	 */
    public JCheckBox check(String name, String value, boolean on, int width, int height)
    {
    	JCheckBox check = new JCheckBox(value,on);
    	
    	// Unlike the other builders, this one applies font and action without null checks and does
    	// not disable on an empty name.
    	check.setFont(font);
    	check.setPreferredSize(new Dimension(width, height));
    	check.setName(name);
    	check.addActionListener(action);
    	put(name,check);

    	return check;
    }
	
	
	/**
	 * Inserts a preformatted JComponent in the map.
	 * 
	 * @param String Name of component
	 * @param JComponent Component
	 */
	private void put(String name, JComponent component)
	{
		// Null or empty names are not stored. Without a map, nothing is recorded.
		if(map != null && name != null && !name.isEmpty())
			map.put(name,component);
	}
	
	
	/**
	 * Generates grid bag constraints.
	 * 
	 * @param GridBagConstraints Constraints being worked on
	 * @param int X
	 * @param int Width
	 * @param int Y
	 * 
	 * @return GridBagConstraints Predefined constraints
	 */
    public GridBagConstraints grid(GridBagConstraints gc, int x, int w, int y)
    {
    	// Changes and returns the same constraints object. For example, grid(gbc,1,8,0) places a
    	// component at column 1, row 0, spanning 8 columns.
    	gc.gridx = x;
    	gc.gridwidth = w;
		gc.gridy = y;
		return gc;
    }
	
	
    /**
     * Creates global action event.
     * 
     * @param String Name
     */
    public void global(String name)
    {
    	// The event source is the name string, with id 0 and an empty command.
    	if(global != null)
    		global.actionPerformed(new ActionEvent(name,0,""));
    }
    
    
    /**
     * Panel close.
     */
    public void close()
    {
    }
	
	
    /**
     * Panel refresh.
     */
    public void refresh()
    {
    }

    
    /**
     * Returns array of integer from string.
     * 
     * @param String String
     * @param String Delimiters
     * 
     * @return int[] Integers
     */
    public int[] indices(String string, String delims)
    {
    	// delims is a regular expression for String.split.
    	int[] list = new int[string.split(delims).length];
    	
    	// unparsable entries are skipped, leaving zeros at the end
    	int count = 0;
    	for(int i = 0; i < list.length; ++i)
    	{
    		try {
    			// For example, "3, x, 7" split on "," gives [3, 7, 0]. The unparsable "x" is
    			// skipped and the unused slot stays 0.
    			list[count] = Integer.parseInt(string.split(delims)[i].trim());
    			++count;
    		} catch(Exception e) {}
    	}

    	return list;
    }
}
