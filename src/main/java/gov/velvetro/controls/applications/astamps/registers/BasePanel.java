/*
 * Factory helpers build Swing labels, text fields, text panes, buttons, combo boxes, menu items,
 * popups and check boxes with a common font, size and colors, and attach the shared action and
 * mouse listeners to most of them. The public font, action, listener and map fields are read at
 * the moment a widget is built, so callers set them first. Each named field, pane, button, box and
 * check box is then registered in map so it can be found later. An empty name yields a disabled,
 * unregistered field, pane, button or box. Small helpers set GridBag constraints, fire the global
 * action and parse integer lists.
 */
package gov.velvetro.controls.applications.astamps.registers;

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
import javax.swing.ScrollPaneConstants;

/**
 * Base class for configurables creating GUI elements
 *
 */
public class BasePanel extends JPanel
{
	/**
	 * Name-to-widget registry filled by put; nothing is registered while it is null, so assign it
	 * before building widgets that must be looked up.
	 */
	public HashMap<String, JComponent> map;

	/**
	 * Applied only when non-null, except in check, which applies it as is.
	 */
	public Font font = null;

	/**
	 * Attached to fields, buttons and boxes when non-null, and to menu items and check boxes
	 * unconditionally; changing it later does not affect widgets already built.
	 */
	public AbstractAction action = null;
	/**
	 * Fired by global(String); nothing happens while it is null.
	 */
	public AbstractAction global = null;
	public MouseListener listener = null;

	public JLabel label(String text, int width, int height,
						Color foreground, Color background)
	{
		JLabel label = new JLabel();
		label.setText(text);
		if ( font != null )		// application specific
		{
			label.setFont(font);
		}
		label.setPreferredSize(new Dimension(width, height));
		if ( foreground != null )
		{
			label.setForeground(foreground);
		}
		if ( background != null )
		{
			label.setBackground(background);
		}
		return label;
	}

	public JTextField field(String name, String text, String tooltip,
						int width, int height, Color foreground, Color background)
	{
		JTextField field = new JTextField();
		field.setAlignmentX(Component.LEFT_ALIGNMENT);
		field.setText(text);
		if ( font != null )		// application specific
		{
			field.setFont(font);
		}
		field.setPreferredSize(new Dimension(width, height));
		field.setName(name);
		// An empty name shows the widget disabled and, through put, keeps it out of map; for
		// example field("", "N/A", ...) gives a disabled placeholder.
		field.setEnabled(!name.isEmpty());
		if ( tooltip != null )
		{
			field.setToolTipText(tooltip);
		}
		if ( action != null )
		{
			field.addActionListener(action);
		}
		if ( listener != null )
		{
			field.addMouseListener(listener);
		}
		if ( foreground != null )
		{
			field.setForeground(foreground);
		}
		if ( background != null )
		{
			field.setBackground(background);
		}
		put(name, field);
		return field;
	}

	/**
	 * No preferred size is set here; scroll sets it on the enclosing scroll pane. JTextPane has no
	 * action events, so only the mouse listener is attached.
	 */
	public JTextPane pane(String name, String text, String tooltip,
						Color foreground, Color background)
	{
		JTextPane pane = new JTextPane();
		pane.setText(text);
		if ( font != null )		// application specific
		{
			pane.setFont(font);
		}
		pane.setName(name);
		pane.setEnabled(!name.isEmpty());
		if ( tooltip != null )
		{
			pane.setToolTipText(tooltip);
		}
		if ( listener != null )
		{
			pane.addMouseListener(listener);
		}
		if ( foreground != null )
		{
			pane.setForeground(foreground);
		}
		if ( background != null )
		{
			pane.setBackground(background);
		}
		put(name, pane);
		return pane;
	}

	public JScrollPane scroll(String name, String text, String tooltip,
						int width, int height, Color foreground, Color background)
	{
		JTextPane pane = pane(name, text, tooltip, foreground, background);
		// Both scroll bars are suppressed, so text beyond the given size is clipped rather than
		// scrollable. The size goes on the returned scroll pane, while map holds the inner text
		// pane.
		JScrollPane scroll = new JScrollPane(pane,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setPreferredSize(new Dimension(width, height));
		return scroll;
	}

	public JButton button(String name, String text, String tooltip,
						int width, int height, Color foreground, Color background)
	{
		JButton button = new JButton();
		button.setText(text);
		if ( font != null )		// application specific
		{
			button.setFont(font);
		}
		// A zero margin leaves the whole preferred width and height for the text.
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setPreferredSize(new Dimension(width, height));
		button.setName(name);
		button.setEnabled(!name.isEmpty());
		if ( tooltip != null )
		{
			button.setToolTipText(tooltip);
		}
		if ( action != null )
		{
			button.addActionListener(action);
		}
		if ( listener != null )
		{
			button.addMouseListener(listener);
		}
		if ( foreground != null )
		{
			button.setForeground(foreground);
		}
		if ( background != null )
		{
			button.setBackground(background);
		}
		put(name, button);
		return button;
	}

	public JComboBox box(String name, String selected, String[] items, String tooltip,
							int width, int height, Color foreground, Color background)
	{
		JComboBox box = new JComboBox(items);
		// If selected is not among items, the non-editable box keeps its default selection, the
		// first item.
		box.setSelectedItem(selected);
		if ( font != null )		// application specific
		{
			box.setFont(font);
		}
		box.setPreferredSize(new Dimension(width, height));
		box.setName(name);
		box.setEnabled(!name.isEmpty());
		if ( tooltip != null )
		{
			box.setToolTipText(tooltip);
		}
		if ( action != null )
		{
			box.addActionListener(action);
		}
		if ( listener != null )
		{
			box.addMouseListener(listener);
		}
		if ( foreground != null )
		{
			box.setForeground(foreground);
		}
		if ( background != null )
		{
			box.setBackground(background);
		}
		put(name, box);
		return box;
	}

	/**
	 * Menu items are never registered in map; tooltip and action are set even when null.
	 */
	public JMenuItem item(String name, String text, String tooltip)
	{
		JMenuItem item = new JMenuItem(text);
		item.setName(name);
		item.setToolTipText(tooltip);
		item.addActionListener(action);
		return item;
	}

	public JPopupMenu popup(String name, String[] items, String[] text, String[] tooltip)
	{
		JPopupMenu popup = new JPopupMenu();
		int ind = 0;
		for ( int ii=0; ii<text.length; ++ii )
		{
			// without explicit item names, items are named by prefix plus running index
			String txt = ((items == null) ? (name + ind) : items[ii]);
			// An item is built even for a separator entry, but it is then dropped. A separator
			// does not advance ind, so generated names count only real items: name "m" with text
			// {"A","Separator","B"} gives items m0 and m1. When items and tooltip are given, they
			// must be at least as long as text.
			JMenuItem item = item(txt, text[ii], ((tooltip == null) ? "" : tooltip[ii]));
			if ( text[ii].startsWith("Separator") )
			{
				popup.addSeparator();
			}
			else
			{
				popup.add(item);
				++ind;
			}
		}
		return popup;
	}

	/**
	 * Unlike the other builders, the check box is always enabled, gets no tooltip or mouse
	 * listener, and starts selected when toggle is true.
	 */
	public JCheckBox check(String name, String text, boolean toggle, int width, int height)
	{
		JCheckBox checkBox = new JCheckBox(text, toggle);
		checkBox.setFont(font);
		checkBox.setPreferredSize(new Dimension(width, height));
		checkBox.setName(name);
		checkBox.addActionListener(action);
		put(name, checkBox);
		return checkBox;
	}

	/**
	 * Skips registration when map is null or the name is null or empty; a duplicate name replaces
	 * the earlier widget.
	 */
	private void put(String name, JComponent widget)
	{
		if ( (map != null) && (name != null) && !name.isEmpty() )
		{
			map.put(name, widget);
		}
	}

	/**
	 * Mutates and returns the same constraints object, so one instance can be reused for each add
	 * call; its other fields keep their earlier values.
	 */
	public GridBagConstraints grid(GridBagConstraints gbc, int xx, int width, int yy)
	{
		// for GridBagLayout panels
		gbc.gridx = xx;
		gbc.gridwidth = width;
		gbc.gridy = yy;
		return gbc;
	}

	// activate global
	public void global(String name)
	{
		if ( global != null )
		{
			// The widget name travels as the event source, with id 0 and an empty command, so the
			// global action tells callers apart through getSource().
			global.actionPerformed(new ActionEvent(name, 0, ""));
		}
	}

	/**
	 * Empty hook; safe to call on any panel.
	 */
	public void close()
	{
	}

	public void refresh()
	{
	}

	/**
	 * Splits text by regexp and keeps each segment that parses as an integer after trimming,
	 * packing the results from the front. The array is sized to the segment count, so skipped
	 * segments leave zeros at the end: "3, x, 7" split by "," gives {3, 7, 0}.
	 */
	public int[] indices(String text, String regexp)
	{
		String[] segments = text.split(regexp);
		int[] keys = new int[segments.length];
		int ind = 0;
		for ( int ii=0; ii<segments.length; ++ii )
		{
			try
			{
				keys[ind] = Integer.parseInt(segments[ii].trim());
				++ind;
			}
			catch (Exception ee)
			{
				// ignore errors
			}
		}
		return keys;
	}
}
