/*
 * Builds a Swing form for one AclRequest, where each row pairs a label with a named widget and
 * every named widget is recorded in map under its key. setupPanel builds the rows from aclRequest.
 * mapWidgets copies widget contents back into aclRequest, and mapValues pushes aclRequest into the
 * current widgets after setValue parses text. showDialog wraps the panel in a JOptionPane dialog
 * whose value is the string OK stores from getValue, or null from Cancel. Changing the Action
 * combo rebuilds the form, because the row holding the ACL code depends on the operation.
 */
package gov.velvetro.controls.applications.synoptix.property;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class AclEditor extends JPanel implements ActionListener 
{
    private static final String TITLE = "ACL Editor";
    
    private static final String HELP_URI = "http://help.example/issues/wiki/AclEditor";
    
    private static final Logger log = Logger.getLogger(AclEditor.class.getName());
    
    /**
     * The three buttons are the option pane's only options (set in setupPanel), so they alone
     * decide the pane's value.
     */
    private final JButton ok = new OkButton();

    private final JButton cancel = new CancelButton();

    private final JButton help = new HelpButton();
    
    /**
     * The pane shows this panel as its message; the value stored on it is what showDialog returns.
     */
    private final JOptionPane optionPane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE);
    
	private static final List<String> database;
	
	static
	{
		database = new LinkedList<String>();
		database.clear();
		database.add("");
	}
	
	/**
	 * The one model every widget is built from and written back to; setupPanel, mapWidgets,
	 * mapValues and the text round trip all go through it.
	 */
	private AclRequest aclRequest = new AclRequest();
	
    /**
     * Shared by every text field and combo box, so Enter in a field or a combo selection lands in
     * action(e).
     */
    private AbstractAction action = new AbstractAction() 
    {
    	public void actionPerformed(ActionEvent e) 
    	{
    		action(e);
    	}
    };
    
	/**
	 * Key to widget for the current form: mapWidgets dispatches on key prefixes, while mapValues
	 * looks keys up exactly; it is cleared on each rebuild, so it never holds widgets from an
	 * earlier layout.
	 */
	private HashMap<String,JComponent> map = new HashMap<String,JComponent>();

	public AclEditor() 
	{
		super(new BorderLayout());
		setupPanel();
	}
		
	/**
	 * Safe to call again: it empties map and removes all children before adding the new rows.
	 * Labels go in column 0 and values in column 1, and row advances only after the value is
	 * added.
	 */
	private void setupPanel()
	{
		// One constraints object is reused for every add; GridBagLayout copies the constraints on
		// add, so later changes don't move earlier widgets.
		GridBagConstraints path = new GridBagConstraints();
		
		String[] noYes = new String[] { "No", "Yes" };
		
		int row = 0;
		
		JPanel panel = new JPanel(new GridBagLayout());

		map.clear();
		
		removeAll();
		
		panel.add(label(" Destination Node"), grid(path, 0, 1, row));
		panel.add(field("Node", aclRequest.destinationNode), grid(path, 1, 1, row++));

		panel.add(label(" Destination Task"), grid(path, 0, 1, row));
		panel.add(field("Task", aclRequest.destinationTask), grid(path, 1, 1, row++));

		panel.add(label(" Source Node"), grid(path, 0, 1, row));
		// The source node is shown as upper-case hex, e.g. 255 becomes "FF", and mapWidgets parses
		// it back in base 16.
		panel.add(field("SNode", Integer.toHexString(aclRequest.header.requestorNode).toUpperCase()), grid(path, 1, 1, row++));

		panel.add(label(" Source Task"), grid(path, 0, 1, row));
		panel.add(field("STask", aclRequest.header.requestorName), grid(path, 1, 1, row++));

		panel.add(label(" Action"), grid(path, 0, 1, row));
		// operation is 1-based while OPERATIONS is 0-based, so operation must lie between 1 and
		// OPERATIONS.length here.
		panel.add(box("Action", AclRequest.OPERATIONS[aclRequest.operation - 1], AclRequest.OPERATIONS), grid(path, 1, 1, row++));
		
		// Operation 1 gets a flat file field, 2 a database field, and anything else a multi-line
		// code pane. All three hold ACLCode, and only one of them is in map at a time, which the
		// if-chains in mapWidgets and mapValues rely on.
		if (aclRequest.operation == 1)
		{
			panel.add(label(" Flat File Name"), grid(path, 0, 1, row));
			panel.add(field("Flat", aclRequest.scriptInfo.ACLCode), grid(path, 1, 1, row++));			
		}
		else if (aclRequest.operation == 2)
		{
			panel.add(label(" Database Name"), grid(path, 0, 1, row));
			panel.add(field("Database", aclRequest.scriptInfo.ACLCode), grid(path, 1, 1, row++));			
		}
		else
		{
			panel.add(label(" ACL Code"), grid(path, 0, 1, row));
			// The 200×100 pane matches the 100-pixel label height that label() gives to text
			// containing "ACL".
			JScrollPane scrollPane = new JScrollPane(pane("Code", aclRequest.scriptInfo.ACLCode));
			scrollPane.setPreferredSize(new Dimension(200, 100));
			panel.add(scrollPane, grid(path, 1, 1, row++));
		}
		
		panel.add(label(" Return Symbols"), grid(path, 0, 1, row));
		// Arrays are shown joined with " , " by text() and split back by items(), e.g. "A , B"
		// round-trips to {"A", "B"}.
		panel.add(field("Symbols", text(aclRequest.scriptInfo.returnSymbols)), grid(path, 1, 1, row++));

		panel.add(label(" Substitude Devices"), grid(path, 0, 1, row));
		panel.add(field("Devices", text(aclRequest.scriptInfo.substituteDevices)), grid(path, 1, 1, row++));

		panel.add(label(" Substitude Strings"), grid(path, 0, 1, row));
		panel.add(field("Strings", text(aclRequest.scriptInfo.substituteStrings)), grid(path, 1, 1, row++));

		panel.add(label(" Default Data Event"), grid(path, 0, 1, row));
		panel.add(field("Event", "" + aclRequest.scriptInfo.defaultDataEvent), grid(path, 1, 1, row++));

		panel.add(label(" No Stale Devices"), grid(path, 0, 1, row));
		// Each Yes/No box has "No" at index 0 and "Yes" at index 1; mapWidgets reads index 1 as
		// true.
		panel.add(box("Stale", aclRequest.scriptInfo.noStaleErrors ? "Yes" : "No", noYes), grid(path, 1, 1, row++));

		panel.add(label(" Handle Array Devices"), grid(path, 0, 1, row));
		panel.add(box("Array", aclRequest.scriptInfo.handleArrayDevices ? "Yes" : "No", noYes), grid(path, 1, 1, row++));

		panel.add(label(" No Settings"), grid(path, 0, 1, row));
		panel.add(box("Settings", aclRequest.scriptInfo.noSettings ? "Yes" : "No", noYes), grid(path, 1, 1, row++));

		panel.add(label(" Is Persistent"), grid(path, 0, 1, row));
		panel.add(box("Persistent", aclRequest.scriptInfo.isPersistent ? "Yes" : "No", noYes), grid(path, 1, 1, row++));

		panel.add(label(" Want Immediate Reply"), grid(path, 0, 1, row));
		panel.add(box("Immediate", aclRequest.scriptInfo.wantImmediateReply ? "Yes" : "No", noYes), grid(path, 1, 1, row++));

		// Both scrollbars are disabled, so the scroll pane only wraps the form.
		this.add(new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);

		optionPane.setOptions(new Object[] {ok, cancel, help});
		
		// Children were replaced, possibly while shown, so layout and painting must be redone.
		this.revalidate();
		this.repaint();
	}
	
	private JLabel label(String text)
	{
		// Only the " ACL Code" label contains "ACL", so only it is made tall enough for the code
		// pane.
		boolean big = text.indexOf("ACL") >= 0;
		
	    final JLabel label = new JLabel(text);
	    label.setPreferredSize(new Dimension(200, big ? 100 : 20));
	    return label;
	}
	
	private JTextField field(String name, String text)
	{
		JTextField field = new JTextField();
		field.setName(name);
		field.setText(text);
		// A JTextField fires its action on Enter; here that only reaches action(e), which ignores
		// text fields.
		field.setAction(action);
		field.setPreferredSize(new Dimension(200, 20));
		if (!"".equals(name))
			map.put(name, field);
		return field;
	}
	
	private JComboBox box(String name, String select, String[] data)
	{
		JComboBox box = new JComboBox(data);
		box.setName(name);
		// Editable only when the name contains "Database"; none of the boxes built in setupPanel
		// has such a name.
		box.setEditable(name.indexOf("Database") >= 0);
		box.setSelectedItem(select);
		// The action is attached after the initial selection, so building the box doesn't run
		// action(e), which would rebuild the form while it is being built.
		box.setAction(action);
		box.setPreferredSize(new Dimension(200, 20));
		if (!"".equals(name))
			map.put(name, box);
		return box;
	}
	
	private JTextPane pane(String name, String text)
	{
		JTextPane pane = new JTextPane();
		pane.setName(name);
		pane.setText(text);
		if (!"".equals(name))
			map.put(name, pane);
		return pane;
	}
	
	/**
	 * Mutates and returns the same object, so each call overwrites the previous position.
	 */
	private GridBagConstraints grid(GridBagConstraints path, int x, int w, int y)
	{
		path.gridx      = x;
		path.gridwidth  = w;
		path.gridy      = y;
		return path;
	}
	
	/**
	 * Joins with " , ", e.g. {"A","B"} gives "A , B". Null or an empty array gives "".
	 */
	private String text(String[] items)
	{
		String text = "";
		
		if (items != null)
		{
			for (String item : items)
			{
				text += "".equals(text) ? item : " , " + item;
			}
		}
		
		return text;
	}
	
	/**
	 * Splits on "," and trims the spaces around each piece. For example, "A , B" gives
	 * "A" and "B". Empty or null text gives an empty array.
	 */
	private String[] items(String text)
	{
		if (text == null || text.isEmpty())
			return new String[0];
		
		return text.trim().split("\\s*,\\s*");
	}
	
	/**
	 * Text widgets give trimmed text and combo boxes give their selected item and index. Each key
	 * writes its own request field, so HashMap iteration order doesn't matter. "Node" and "Task"
	 * can't swallow "SNode" and "STask", since startsWith compares from the first character.
	 */
	private void mapWidgets()
	{
		for (String key: map.keySet())
		{
			JComponent component = map.get(key);
			
			String string = component instanceof JTextField ? ((JTextField) component).getText().trim() :
								component instanceof JTextPane ? ((JTextPane) component).getText().trim() : 
								component instanceof JComboBox ? (String) ((JComboBox) component).getSelectedItem() : "";
			
			// The index drives the operation (index 0 means operation 1) and the Yes/No flags
			// (index 1 means true).
			int integer = component instanceof JComboBox ? ((JComboBox) component).getSelectedIndex() : 0;
			
			if (key.startsWith("Node"))
				aclRequest.destinationNode = string; 
			else if (key.startsWith("Task"))
				aclRequest.destinationTask = string;
			else if (key.startsWith("SNode"))
				try 
				{
					// For example "1a" or "1A" gives 26.
					aclRequest.header.requestorNode = Integer.parseInt(string, 16);
				} 
				catch (Exception e) 
				{
					// not a hex number: keep the previous source node
				}
			else if (key.startsWith("STask"))
				aclRequest.header.requestorName = string;
			else if (key.startsWith("Action"))
				aclRequest.operation = integer + 1;
			else if (key.startsWith("Flat"))
				aclRequest.scriptInfo.ACLCode = string;
			else if (key.startsWith("Database"))
				aclRequest.scriptInfo.ACLCode = string;
			else if (key.startsWith("Code"))
				aclRequest.scriptInfo.ACLCode = string.replace("\n", ";");
			else if (key.startsWith("Event"))
				aclRequest.scriptInfo.defaultDataEvent = string;
			else if (key.startsWith("Symbols"))
				aclRequest.scriptInfo.returnSymbols = items(string);
			else if (key.startsWith("Devices"))
				aclRequest.scriptInfo.substituteDevices = items(string);
			else if (key.startsWith("Strings"))
				aclRequest.scriptInfo.substituteStrings = items(string);
			else if (key.startsWith("Stale"))
				aclRequest.scriptInfo.noStaleErrors = integer == 1;
			else if (key.startsWith("Array"))
				aclRequest.scriptInfo.handleArrayDevices = integer == 1;
			else if (key.startsWith("Settings"))
				aclRequest.scriptInfo.noSettings = integer == 1;
			else if (key.startsWith("Persistent"))
				aclRequest.scriptInfo.isPersistent = integer == 1;
			else if (key.startsWith("Immediate"))
				aclRequest.scriptInfo.wantImmediateReply = integer == 1;
		}
	}
	
	private void reset()
	{
		
	}
	
	/**
	 * The widgets must be read into aclRequest first, or the string would not show the user's
	 * edits.
	 */
	private String getValue() throws Exception
	{
		mapWidgets();
		return aclRequest.toString();
	}
	
	/**
	 * If parse throws, mapValues is skipped and the exception reaches the caller unchanged.
	 */
	private void setValue(String text) throws Exception 
	{
		try
		{
			aclRequest.parse(text);
			
			mapValues();
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Writes into the widgets that already exist without rebuilding, so every cast assumes the
	 * widget types setupPanel created. The Action combo carries the shared action, so selecting
	 * its index can run action(e) and rebuild the form; the later lookups go through map again,
	 * and the containsKey chain picks whichever code widget exists.
	 */
	private void mapValues()
	{		
		((JTextField) map.get("Node")).setText(aclRequest.destinationNode);
		((JTextField) map.get("Task")).setText(aclRequest.destinationTask);
		((JTextField) map.get("SNode")).setText(Integer.toHexString(aclRequest.header.requestorNode).toUpperCase());
		((JTextField) map.get("STask")).setText(aclRequest.header.requestorName);
		((JComboBox) map.get("Action")).setSelectedIndex(aclRequest.operation - 1);
		
		if (map.containsKey("Flat"))
			((JTextField) map.get("Flat")).setText(aclRequest.scriptInfo.ACLCode);			
		else if (map.containsKey("Database"))
			((JTextField) map.get("Database")).setText(aclRequest.scriptInfo.ACLCode);			
		else if (map.containsKey("Code"))
			((JTextPane) map.get("Code")).setText(aclRequest.scriptInfo.ACLCode.replace(";", "\n"));			
		
		((JTextField) map.get("Symbols")).setText(text(aclRequest.scriptInfo.returnSymbols));			
		((JTextField) map.get("Devices")).setText(text(aclRequest.scriptInfo.substituteDevices));			
		((JTextField) map.get("Strings")).setText(text(aclRequest.scriptInfo.substituteStrings));			
		
		((JTextField) map.get("Event")).setText(aclRequest.scriptInfo.defaultDataEvent);			
		
		((JComboBox) map.get("Stale")).setSelectedIndex(aclRequest.scriptInfo.noStaleErrors ? 1 : 0);
		((JComboBox) map.get("Settings")).setSelectedIndex(aclRequest.scriptInfo.noSettings ? 1 : 0);
		((JComboBox) map.get("Array")).setSelectedIndex(aclRequest.scriptInfo.handleArrayDevices ? 1 : 0);
		((JComboBox) map.get("Persistent")).setSelectedIndex(aclRequest.scriptInfo.isPersistent ? 1 : 0);		
		((JComboBox) map.get("Immediate")).setSelectedIndex(aclRequest.scriptInfo.wantImmediateReply ? 1 : 0);		
	}

	/**
	 * Rebuilding reads aclRequest. When the user changes the operation, the widgets are read into
	 * aclRequest first, so text typed so far survives the rebuild.
	 */
	private void action(ActionEvent e) 
	{
		Object source = e.getSource();
		
		if (source instanceof JComboBox)
		{
			JComboBox box = (JComboBox) source;
			
			if (box.getName().startsWith("Action"))
			{
				// Widgets are read only when the operation really changes, e.g. going from 1 to
				// index 2 (operation 3) keeps the typed text before the code pane replaces the
				// flat file field.
				if (aclRequest.operation != box.getSelectedIndex() + 1)
					mapWidgets();
				// Set even when mapWidgets was skipped, so setupPanel builds the layout for the
				// selected operation.
				aclRequest.operation = box.getSelectedIndex() + 1;
				setupPanel();
			}
		}
	}

	public String showDialog(Component component) 
	{
		return showDialog(component, null);
	}

    /**
     * A new dialog is created from the shared option pane on each call. createDialog gives a modal
     * dialog, so setVisible blocks until OK, Cancel or closing ends it. Only OK stores a String,
     * so any other ending returns null.
     */
    public String showDialog(Component component, String initialValue) 
    {
        reset();
        
        JDialog dialog = optionPane.createDialog(component, TITLE);

        try 
        {
        	if (initialValue != null) 
        	{
        		try 
        		{
					// A failed parse leaves the form as it was, and the dialog opens anyway.
					setValue(initialValue);
				} 
        		catch (Exception e) 
				{
					// unparsable initial value: show the editor with its current contents
				}
        	}
        	
            dialog.setVisible(true);

            Object value = optionPane.getValue();
            return (value instanceof String) ? (String) value : null;
        }
        finally 
        {
            // Runs even when a button already disposed the window; disposing twice does no harm.
            dialog.dispose();
        }
    }
    
    public void actionPerformed(ActionEvent e)
    {
    	
    }
	
	public static void main(String[] args) throws Exception
	{
		
	}
	
    private class OkButton extends JButton implements ActionListener 
    {
        OkButton() 
        {
            super("OK");
            this.addActionListener(this);
        }
 
        public void actionPerformed(ActionEvent e) 
        {
            try 
            {
                // If getValue throws, the window is not disposed and the user can correct the
                // form.
                optionPane.setValue(getValue());
                // Disposing the pane's window ends the modal setVisible call in showDialog.
                SwingUtilities.getWindowAncestor(optionPane).dispose();
            }
            catch (Exception x) 
            {
            	// leave the dialog open
            }
        }
    }

    private class CancelButton extends JButton implements ActionListener 
    {
        CancelButton() 
        {
            super("Cancel");
            this.addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) 
        {
        	optionPane.setValue(null);
            SwingUtilities.getWindowAncestor(optionPane).dispose();
        }
    }

    private class HelpButton extends JButton implements ActionListener 
    {
    	HelpButton() 
        {
            super("Help");
            this.addActionListener(this);
        }
    	
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			try 
			{
	            // Opens the help page in the default browser; any failure is only logged and the
	            // dialog stays as it is.
	            Desktop.getDesktop().browse(new URI(HELP_URI));
			}
			catch (Exception x) 
			{
		        log.log(Level.SEVERE, "Can't open default browser", x);
			}
		}
    }
}
