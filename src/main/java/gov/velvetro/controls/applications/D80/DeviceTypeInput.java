/*
 * Provides a Swing panel with two text fields, device type and node, read through
 * InputPaneInterface. A double-click on either field opens a choice dialog filled from a
 * DeviceToolManager map and writes the pick back into the field. getInput(1) turns the typed type
 * label back into its integer key by scanning the type map; any other index returns the node text.
 * The type map is loaded lazily once and shared by getInput and the mouse listener.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DeviceTypeInput extends JPanel implements InputPaneInterface
{
	private static final long serialVersionUID = 1L;
	
	JLabel l_node = new JLabel("Node");
	JLabel l_type = new JLabel("Device type");
	
	JTextField t_node = new JTextField("NTEV", 10);
	JTextField t_type = new JTextField("CAMAC ???", 10);
	
    /**
     * Maps Integer keys to String arrays whose element 0 is the label shown and matched. It is
     * filled on first use by either getInput or a double-click on the type field.
     */
    TreeMap types;
	
	public DeviceTypeInput()
	{
		super(new GridBagLayout());
	    
	    l_node.setSize(new Dimension(100, 20));
	    l_type.setSize(new Dimension(60, 20));
	    
	    t_node.setSize(new Dimension(100, 20));
	    t_type.setSize(new Dimension(60, 20));
	    t_node.addMouseListener(tlistener);
	    t_type.addMouseListener(tlistener);
	    
	    add(l_type, new GridBagConstraints(0,0, 1,1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
	    	new Insets(2,2,2,2), 0,0));  
	    add(t_type, new GridBagConstraints(1,0, 1,1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
	    	new Insets(2,2,2,2), 0,0));
	    
	    // nodes
	    add(l_node, new GridBagConstraints(0,1, 1,1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
	    	new Insets(2,2,2,2), 0,0));
	    add(t_node, new GridBagConstraints(1,1, 1,1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
	    	new Insets(2,2,2,2), 0,0));
	    
	}
	
	public int getInputCount() { return 2; }
	
	public String getInput(int num)
	{
		// Returns the first key, in ascending key order, whose trimmed label equals the trimmed
		// field text ignoring case. For example, with 7 mapped to a label "XYZ", the text "xyz "
		// returns "7"; text with no match returns "0".
		if (num == 1) // type
		{
			if (types == null)
                types = DeviceToolManager.getDeviceTypeTreeMap();
			
            Iterator iter = types.keySet().iterator();
            Integer key;
            while (iter.hasNext())
            {
            	key = (Integer)iter.next();
            	if (((String[])types.get(key))[0].trim().equalsIgnoreCase(t_type.getText().trim()))
            		return key.toString();
            }
            
            return "0";
        }
        else // nodes
        {
			return t_node.getText().trim();
		}
	}
		
	class TMouseListener extends MouseAdapter
	{
		public void mouseClicked(MouseEvent ev)
		{
			// Ignores everything but double-clicks.
			if (ev.getClickCount() != 2)
				return;
			
			Object target = ev.getSource();
			String title = "";
			Object[] vals = null;
			if (target == t_node)
			{
				// Adds key 0 labelled "All" to the map before listing its values; in the Integer
				// ordering it comes before any positive key.
				TreeMap tm = DeviceToolManager.getFeNodeTreeMap();
				tm.put(new Integer(0), "All");
				vals = tm.values().toArray();
				title = "Node";
			}
			else if (target == t_type)
			{
				if (types == null)
					types = DeviceToolManager.getDeviceTypeTreeMap();
				    
				vals = types.values().toArray();
				for(int i=0; i<vals.length; i++)
					vals[i] = ((String[])vals[i])[0];
				title = "Device Type Data";
			}
			// Shows vals as a choice list with the first entry preselected; the dialog returns
			// null when it is cancelled.
			String res = (String)JOptionPane.showInputDialog((Component)target, null, title,
				JOptionPane.PLAIN_MESSAGE, null, vals, vals[0]);

			if (res == null)
				return;
				
			// Node picks are stored in upper case and type picks are trimmed, so getInput's
			// case-insensitive, trimmed match finds them.
			if (target == t_node) {
				((JTextField)target).setText(res.toUpperCase());
			} else if (target == t_type) {
				t_type.setText(res.trim());
            }
		}
	}

	/**
	 * As a field initializer it runs before the constructor body, so it is already non-null when
	 * the constructor attaches it to both fields.
	 */
	TMouseListener tlistener = new TMouseListener();
}
