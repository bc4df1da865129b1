package gov.velvetro.controls.applications.fsm.builder.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Base panel class.
 */
public class BasePanel extends JPanel
{
	private static final Logger log = Logger.getLogger(BasePanel.class.getName());

	public String id = "";
	/**
	 * Registry of named components, filled by put. It may stay null, and then nothing is
	 * registered.
	 */
	public HashMap<String, JComponent> map;
	public Font font;
	public AbstractAction action;
	public AbstractAction global;
	public MouseListener listener;

	/**
	 * Returns a label.
	 * @param text The text
	 * @param width The width
	 * @param height The height
	 * @param fg The foreground color
	 * @param bg The background color.
	 * @return The label.
	 */
	public JLabel label(
		final String text,
		final int width,
		final int height,
		final Color fg,
		final Color bg
	)
	{
		JLabel label = new JLabel();

		label.setText(text);
		if (this.font != null) label.setFont(this.font);
		label.setPreferredSize(new Dimension(width, height));

		if (fg != null) label.setForeground(fg);
		if (bg != null) label.setBackground(bg);

		return label;
	}

	/**
	 * Returns a field.
	 * @param name The name
	 * @param text The text
	 * @param toolTip The tool-tip text
	 * @param width The width
	 * @param height The height
	 * @param fg The foreground color
	 * @param bg The background color.
	 * @return The text field.
	 */
	public JTextField field(
		final String name,
		final String text,
		final String toolTip,
		final int width,
		final int height,
		final Color fg,
		final Color bg
	)
	{
		JTextField field = new JTextField();

		field.setAlignmentX(JTextField.LEFT_ALIGNMENT);

		field.setText(text);
		if (this.font != null) field.setFont(this.font);
		field.setPreferredSize(new Dimension(width, height));
		field.setName(name);
		// An empty name leaves the field disabled and unregistered. A null name throws here.
		field.setEnabled(!name.isEmpty());
		if (toolTip != null) field.setToolTipText(toolTip);
		if (this.action != null) field.addActionListener(this.action);
		if (this.listener != null) field.addMouseListener(this.listener);

		if (fg != null) field.setForeground(fg);
		if (bg != null) field.setBackground(bg);

		// Registers the field under its name when the map is set and the name is non-empty. A
		// later component with the same name replaces it.
		put(name, field);

		return field;
	}

	/**
	 * Returns a multi-lined text area.
	 * @param name The name
	 * @param text The text
	 * @param keywords The array of "keyword:..." entries; the keywords are shown
	 * in the operator style.
	 * @param fg The foreground color
	 * @param bg The background color.
	 * @return The text pane.
	 */
	public JTextPane pane(
		final String name,
		final String text,
		final String[] keywords,
		final Color fg,
		final Color bg
	)
	{
		JTextPane pane = new JTextPane();

		stylePane(pane, text, keywords);
		if (this.font != null) pane.setFont(this.font);
		pane.setName(name);
		pane.setEnabled(!name.isEmpty());
		if (this.listener != null) pane.addMouseListener(this.listener);

		if (fg != null) pane.setForeground(fg);
		if (bg != null) pane.setBackground(bg);

		put(name, pane);

		return pane;
	}

	/**
	 * Rebuilds the pane's text token by token, giving each token a named style. On any failure the
	 * warning is logged and nothing is thrown.
	 */
	public void stylePane(final JTextPane pane, final String text, final String[] keywords)
	{
		try
		{
			StyledDocument doc = pane.getStyledDocument();

			List<String> parse = new LinkedList<String>();
			List<String> list = new LinkedList<String>();

			// Only the part before the first colon counts as a keyword, e.g. "abs:1" gives "abs".
			// A null array throws before the document is touched, so the old text stays.
			for (String keyword : keywords) list.add(keyword.split(":")[0]);

			// Delimiters come back as tokens, so spaces, brackets and newlines are reinserted and
			// the text keeps its layout.
			StringTokenizer st = new StringTokenizer(text, " ()+-*\n{}", true);
			boolean comment = false;

			while (st.hasMoreTokens())
			{
				String item = st.nextToken();

				boolean parentheses = item.equals("(") || item.equals(")") || item.equals("{") || item.equals("}");

				// A token starting with "//" turns on comment mode until the next newline token.
				// Because space is a delimiter, "// a b" marks all three words.
				comment = comment || item.startsWith("//");
				if (item.equals("\n")) comment = false;

				// Priority is comment, then bracket, then keyword, then plain text.
				String type = comment ? "Italics" : parentheses ? "Bold" : list.contains(item) ? "Operator" : "Regular";

				parse.add(item + ":" + type);
			}

			// The named styles must exist before the inserts below look them up by name.
			addStyles(doc);

			// The old content is cleared only after parsing succeeds. Inserts then append at the
			// end.
			doc.remove(0, doc.getLength());

			for (String item : parse)
			{
				// The style name follows the last colon; the token itself may contain colons
				int colon = item.lastIndexOf(':');

				doc.insertString(doc.getLength(), item.substring(0, colon), doc.getStyle(item.substring(colon + 1)));
			}
		}
		catch (Exception e)
		{
			log.log(Level.WARNING, "Cannot style panel", e);
		}
	}

	/**
	 * Registers the named styles. All except "Regular" inherit from "Regular", so they share its
	 * font family.
	 */
	private void addStyles(final StyledDocument doc)
	{
		Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		Style regular = doc.addStyle("Regular", def);
		StyleConstants.setFontFamily(def, "SansSerif");

		Style str = doc.addStyle("Bold", regular);
		StyleConstants.setBold(str, true);
		StyleConstants.setForeground(str, Color.blue);

		Style kw = doc.addStyle("Italics", regular);
		StyleConstants.setItalic(kw, true);
		StyleConstants.setBold(kw, true);
		StyleConstants.setForeground(kw, Color.green);

		Style bol = doc.addStyle("Magenta", regular);
		StyleConstants.setBold(bol, true);
		StyleConstants.setForeground(bol, Color.magenta);

		Style red = doc.addStyle("Operator", regular);
		StyleConstants.setBold(red, true);
		StyleConstants.setForeground(red, Color.red);
	}

	/**
	 * Returns a scrollable multi-lined text area.
	 * @param name The name
	 * @param text The text
	 * @param keywords The array of "keyword:..." entries; the keywords are shown
	 * in the operator style.
	 * @param fg The foreground color
	 * @param bg The background color.
	 * @return The "scrollable" text pane.
	 */
	public JScrollPane scroll(
		final String name,
		final String text,
		final String[] keywords,
		final int width,
		final int height,
		final Color fg,
		final Color bg
	)
	{
		// Scroll bars never show. The preferred size goes on the scroll pane, not on the inner
		// text pane.
		JScrollPane pane = new JScrollPane(pane(name, text, keywords, fg, bg), JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		pane.setPreferredSize(new Dimension(width, height));

		return pane;
	}

	/**
	 * Returns a button.
	 * @param name The name
	 * @param text The text
	 * @param toolTip The tool-tip text
	 * @param fg The foreground color
	 * @param bg The background color.
	 * @return The button.
	 */
	public JButton button(
		final String name,
		final String text,
		final String toolTip,
		final int width,
		final int height,
		final Color fg,
		final Color bg
	)
	{
		JButton button = new JButton();

		button.setText(text);
		if (this.font != null) button.setFont(this.font);
		button.setPreferredSize(new Dimension(width, height));
		button.setName(name);
		button.setEnabled(!name.isEmpty());
		if (toolTip != null) button.setToolTipText(toolTip);
		if (this.action != null) button.addActionListener(this.action);
		if (this.listener != null) button.addMouseListener(this.listener);

		if (fg != null) button.setForeground(fg);
		if (bg != null) button.setBackground(bg);

		put(name, button);

		return button;
	}

	/**
	 * Returns a combo box.
	 * @param name The name
	 * @param selected The selected item
	 * @param list The array of values
	 * @param toolTip The tool-tip
	 * @param width The width
	 * @param height The height
	 * @param fg The foreground color
	 * @param bg The background color.
	 * @return The combo box.
	 */
	public JComboBox box(
		final String name,
		final String selected,
		final String[] list,
		final String toolTip,
		final int width,
		final int height,
		final Color fg,
		final Color bg
	)
	{
		JComboBox box = new JComboBox<String>(list);

		// Swing leaves the selection unchanged when the value is not in the list and the box is
		// not editable.
		box.setSelectedItem(selected);
		if (this.font != null) box.setFont(this.font);
		box.setPreferredSize(new Dimension(width, height));
		box.setName(name);
		box.setEnabled(!name.isEmpty());
		if (toolTip != null) box.setToolTipText(toolTip);
		if (this.action != null) box.addActionListener(this.action);
		if (this.listener != null) box.addMouseListener(this.listener);

		if (fg != null) box.setForeground(fg);
		if (bg != null) box.setBackground(bg);

		put(name, box);

		return box;
	}

	/**
	 * Creates a menu item.
	 * @param name The name
	 * @param text The menu item text
	 * @param toolTip The tool-tip
	 * @return The menu item.
	 */
	public JMenuItem item(final String name, final String text, final String toolTip)
	{
		// Unlike the other factories, this one does not check the name or the action, and it does
		// not register the item in the map.
		JMenuItem item = new JMenuItem(text);

		item.setName(name);
		item.setToolTipText(toolTip);
		item.addActionListener(this.action);

		return item;
	}

	/**
	 * Creates a popup menu.
	 * @param name The common name
	 * @param names The list of names
	 * @param texts The list of texts
	 * @param toolTips The list of tool-tips
	 * @return The popup menu.
	 */
	public JPopupMenu popup(
		final String name,
		final String[] names,
		final String[] texts,
		final String[] toolTips
	)
	{
		// When names is null, items are named name plus a running index that skips separators. For
		// example, "m" with texts {"Open", "Separator 1", "Close"} gives "m0" and "m1". names and
		// toolTips, when given, need at least texts.length entries.
		JPopupMenu menu = new JPopupMenu();

		int j = 0;
		for (int i = 0; i < texts.length; i++)
		{
			JMenuItem item = item(names == null ? name + j : names[i], texts[i], toolTips == null ? "" : toolTips[i]);

			// The item built for a separator entry is dropped, and a separator is added in its
			// place.
			if (texts[i].startsWith("Separator")) menu.addSeparator(); else
			{
				menu.add(item);

				j++;
			}
		}

		return menu;
	}

	/**
	 * Returns a radio button.
	 * @param group The button group
	 * @param name The name
	 * @param text The text
	 * @param def The default state
	 * @param fg The foreground color
	 * @param bg The background color.
	 * @return The radio button.
	 */
	public JRadioButton radio(
		final ButtonGroup group,
		final String name,
		final String text,
		final boolean def,
		final int width,
		final int height,
		final Color fg,
		final Color bg
	)
	{
		JRadioButton button = new JRadioButton();

		// The group allows one selection, so a true default deselects any earlier button in the
		// same group.
		group.add(button);
		button.setText(text);
		if (this.font != null) button.setFont(this.font);
		button.setPreferredSize(new Dimension(width, height));
		button.setName(name);
		button.setEnabled(!name.isEmpty());
		button.setSelected(def);
		if (this.action != null) button.addActionListener(this.action);
		if (this.listener != null) button.addMouseListener(this.listener);

		if (fg != null) button.setForeground(fg);
		if (bg != null) button.setBackground(bg);

		put(name, button);

		return button;
	}

	private void put(final String name, final JComponent component)
	{
		if (this.map != null && name != null && !name.isEmpty()) this.map.put(name, component);
	}

	/**
	 * Returns a modified grid bag layout constraint.
	 * @param c The layout constraint
	 * @param x The grid column
	 * @param width The grid width
	 * @param y The grid row
	 * @return The grid bag layout constraint.
	 */
	public GridBagConstraints grid(
		final GridBagConstraints c,
		final int x,
		final int width,
		final int y
	)
	{
		// Changes and returns the same constraint object, so callers can reuse one instance. All
		// other fields keep their previous values.
		c.gridx = x;
		c.gridwidth = width;
		c.gridy = y;

		return c;
	}

	/**
	 * Handles global actions.
	 * @param action The global action
	 */
	public void global(final String action)
	{
		// The command string travels as the event source, with id 0 and no action command.
		// Receivers must read getSource().
		if (this.global != null) this.global.actionPerformed(new ActionEvent(action, 0, null));
	}

	/**
	 * Refreshes data.
	 */
	public void refresh()
	{
	}

	/**
	 * Closes the stuff.
	 */
	public void close()
	{
	}

	/**
	 * Handles tree selections
	 * @param type The type
	 * @param select The item
	 */
	public void setTreeLeaf(final int type, final int select)
	{
	}

	/**
	 * Resets all text fields to the default border.
	 */
	public void removeBorders()
	{
		if (this.map == null) return;

		// A fresh text field provides the current look-and-feel's default border.
		JTextField tmp = new JTextField();
		for (JComponent component : this.map.values()) if (component instanceof JTextField)
			((JTextField)component).setBorder(tmp.getBorder());
	}

	/**
	 * Adds a border to the text fields whose names start with the prefix.
	 * @param prefix The name prefix
	 * @param color The border color
	 */
	public void addBorder(final String prefix, final Color color)
	{
		if (this.map == null) return;

		for (String name : this.map.keySet())
		{
			JComponent component = this.map.get(name);

			// Matches on the registry key, which is the component's name. The border is 2 pixels
			// wide.
			if (component instanceof JTextField && name.startsWith(prefix))
				((JTextField)component).setBorder(BorderFactory.createLineBorder(color, 2));
		}
	}

	/**
	 * Returns a zero-filled array with one slot per colon-separated part, e.g. "a:b:c" gives 3.
	 * Trailing empty parts are not counted.
	 */
	public int[] indices(final String name)
	{
		return new int[name.split(":").length];
	}

	/**
	 * Joins parts from index i0 onward, e.g. (1, ":", {"x","y","z"}) gives "y:z". An i0 at or past
	 * the end gives "".
	 */
	public String combine(final int i0, final String delim, final String[] parts)
	{
		String result = "";

		for (int i = i0; i < parts.length; i++) result += (i == i0 ? parts[i] : delim + parts[i]);

		return result;
	}
}
