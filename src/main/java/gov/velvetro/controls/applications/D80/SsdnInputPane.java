/*
 * Builds a form with one front-end node entry and eight optional two-character byte entries, laid
 * out in a three-column grid. Each byte row pairs a checkbox with a text field that starts
 * read-only and holds "00", and one shared item listener turns a field's editing on or off as its
 * checkbox changes. Callers read values through getInput by index: 1 to 8 give a ticked row's text
 * or an empty string, and 9 gives the node text. Double-clicking the node field opens a chooser
 * built from DeviceToolManager's node map plus an "All" entry, and the choice is written back into
 * the field.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SsdnInputPane extends JPanel implements InputPaneInterface
{
	JLabel l_node = new JLabel("Node");
	JLabel l_1 = new JLabel("byte 1");
	JLabel l_2 = new JLabel("byte 2");
	JLabel l_3 = new JLabel("byte 3");
	JLabel l_4 = new JLabel("byte 4");
	JLabel l_5 = new JLabel("byte 5");
	JLabel l_6 = new JLabel("byte 6");
	JLabel l_7 = new JLabel("byte 7");
	JLabel l_8 = new JLabel("byte 8");
	
	/**
	 * The checkbox state, not the field's editability, decides whether getInput reports a byte, so
	 * a ticked row is read even if its text was never changed.
	 */
	JCheckBox c_1 = new JCheckBox();
	JCheckBox c_2 = new JCheckBox();
	JCheckBox c_3 = new JCheckBox();
	JCheckBox c_4 = new JCheckBox();
	JCheckBox c_5 = new JCheckBox();
	JCheckBox c_6 = new JCheckBox();
	JCheckBox c_7 = new JCheckBox();
	JCheckBox c_8 = new JCheckBox();
	
	/**
	 * The node field stays editable, so the user can type a node directly or pick one through the
	 * double-click chooser.
	 */
	JTextField t_node = new JTextField("NTEV",6);
	/**
	 * Each byte field gets its own DigitalPlainDocument, because Swing fields that shared one
	 * Document would all show the same text.
	 */
	JTextField t_1 = new JTextField(new DigitalPlainDocument(16,10),"00",2);
	JTextField t_2 = new JTextField(new DigitalPlainDocument(16,10),"00",2);
	JTextField t_3 = new JTextField(new DigitalPlainDocument(16,10),"00",2);
	JTextField t_4 = new JTextField(new DigitalPlainDocument(16,10),"00",2);
	JTextField t_5 = new JTextField(new DigitalPlainDocument(16,10),"00",2);
	JTextField t_6 = new JTextField(new DigitalPlainDocument(16,10),"00",2);
	JTextField t_7 = new JTextField(new DigitalPlainDocument(16,10),"00",2);
	JTextField t_8 = new JTextField(new DigitalPlainDocument(16,10),"00",2);
	
	/**
	 * One instance of each listener serves every component it is attached to, and CheckListener
	 * tells the checkboxes apart by source identity.
	 */
	CheckListener checkListener = new CheckListener();
	NodeListener nodeListener = new NodeListener();
	
	public SsdnInputPane()
	{
		super(new GridBagLayout());
		
		Dimension d = new Dimension(60,20);
		l_node.setSize(d);
		l_1.setSize(d);
		l_2.setSize(d);
		l_3.setSize(d);
		l_4.setSize(d);
		l_5.setSize(d);
		l_6.setSize(d);	
		l_7.setSize(d);
		l_8.setSize(d);
		
		// GridBagLayout uses preferred sizes, so this 20x20 size is what fixes the checkbox cells.
		Dimension b = new Dimension(20,20);
		c_1.setPreferredSize(b);
		c_2.setPreferredSize(b);
		c_3.setPreferredSize(b);
		c_4.setPreferredSize(b);
		c_5.setPreferredSize(b);
		c_6.setPreferredSize(b);
		c_7.setPreferredSize(b);
		c_8.setPreferredSize(b);
		c_1.addItemListener(checkListener);
		c_2.addItemListener(checkListener);
		c_3.addItemListener(checkListener);
		c_4.addItemListener(checkListener);
		c_5.addItemListener(checkListener);
		c_6.addItemListener(checkListener);
		c_7.addItemListener(checkListener);
		c_8.addItemListener(checkListener);
				
		t_node.setSize(b);
		t_node.addMouseListener(nodeListener);
		t_1.setSize(b);
		t_2.setSize(b);
		t_3.setSize(b);
		t_4.setSize(b);
		t_5.setSize(b);
		t_6.setSize(b);
		t_7.setSize(b);
		t_8.setSize(b);
		// Fields start read-only to match the unticked checkboxes, so nothing can be typed into a
		// row until it is selected.
		t_1.setEditable(false);
		t_2.setEditable(false);
		t_3.setEditable(false);
		t_4.setEditable(false);
		t_5.setEditable(false);
		t_6.setEditable(false);	
		t_7.setEditable(false);
		t_8.setEditable(false);
		
		
		
		// Row 0 gives the node field a gridwidth of 2, so it spans both the checkbox and byte
		// columns below. Every weight is 0, so the grid keeps its preferred size and sits centred
		// in the panel.
		add(l_node,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(t_node,new GridBagConstraints(1,0,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		
		// Rows 1 to 8 repeat one pattern, with gridy equal to the byte number: an east-anchored
		// label, the checkbox, then a west-anchored field, so each label sits right next to its
		// controls.
		add(l_1,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(c_1,new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(t_1,new GridBagConstraints(2,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
			
		add(l_2,new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(c_2,new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(t_2,new GridBagConstraints(2,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		
		add(l_3,new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(c_3,new GridBagConstraints(1,3,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(t_3,new GridBagConstraints(2,3,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		
		add(l_4,new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(c_4,new GridBagConstraints(1,4,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(t_4,new GridBagConstraints(2,4,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	
		add(l_5,new GridBagConstraints(0,5,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(c_5,new GridBagConstraints(1,5,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(t_5,new GridBagConstraints(2,5,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		
		add(l_6,new GridBagConstraints(0,6,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(c_6,new GridBagConstraints(1,6,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(t_6,new GridBagConstraints(2,6,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		
		add(l_7,new GridBagConstraints(0,7,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(c_7,new GridBagConstraints(1,7,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(t_7,new GridBagConstraints(2,7,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		
		add(l_8,new GridBagConstraints(0,8,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(c_8,new GridBagConstraints(1,8,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		add(t_8,new GridBagConstraints(2,8,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	
	}
	
	/** Returns the last two characters of a selected byte field, "" if unselected, or the node for index 9. */
	public String getInput(int index)
	{
		// Indexes 1 to 8 map to byte rows, 9 maps to the node, and 0 or any other value returns
		// null.
		switch(index)
		{
		case 0:
			return null;
		case 1:
			// Text whose trimmed length is under 3 is returned unchanged. Longer text keeps only
			// its last two characters; for example "0A1" has trimmed length 3, and substring(1)
			// gives "A1". An unticked row returns "".
			return (c_1.isSelected())?((t_1.getText().trim().length() < 3)? t_1.getText() : t_1.getText().substring((t_1.getText().trim().length() - 2))):"";
		case 2:
			return (c_2.isSelected())?((t_2.getText().trim().length() < 3)? t_2.getText() : t_2.getText().substring((t_2.getText().trim().length() - 2))):"";
		case 3:
			return (c_3.isSelected())?((t_3.getText().trim().length() < 3)? t_3.getText() : t_3.getText().substring((t_3.getText().trim().length() - 2))):"";
		case 4:
			return (c_4.isSelected())?((t_4.getText().trim().length() < 3)? t_4.getText() : t_4.getText().substring((t_4.getText().trim().length() - 2))):"";
		case 5:
			return (c_5.isSelected())?((t_5.getText().trim().length() < 3)? t_5.getText() : t_5.getText().substring((t_5.getText().trim().length() - 2))):"";
		case 6:
			return (c_6.isSelected())?((t_6.getText().trim().length() < 3)? t_6.getText() : t_6.getText().substring((t_6.getText().trim().length() - 2))):"";
		case 7:
			return (c_7.isSelected())?((t_7.getText().trim().length() < 3)? t_7.getText() : t_7.getText().substring((t_7.getText().trim().length() - 2))):"";
		case 8:
			return (c_8.isSelected())?((t_8.getText().trim().length() < 3)? t_8.getText() : t_8.getText().substring((t_8.getText().trim().length() - 2))):"";
		// The node has no checkbox, so its text is always returned as typed or chosen.
		case 9:
			return t_node.getText();
		default:
			return null;
		}
	}
	
	/**
	 * The count matches the highest index getInput serves, even though index 0 yields null.
	 */
	public int getInputCount()
  {
		return 9;
  }
	
	
	class CheckListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			// The source is compared by reference against each checkbox, and an event from any
			// other component changes nothing.
			ItemSelectable i = e.getItemSelectable();
			if(i == c_1)
			{
				// Deselecting only locks the field; its text is kept and becomes visible to
				// getInput again if the box is re-ticked.
				if(e.getStateChange() == e.SELECTED)
					t_1.setEditable(true);
				else
					t_1.setEditable(false);
			}
			else if(i == c_2)
			{
				if(e.getStateChange() == e.SELECTED)
					t_2.setEditable(true);
				else
					t_2.setEditable(false);
			}
			else if(i == c_3)
			{
				if(e.getStateChange() == e.SELECTED)
					t_3.setEditable(true);
				else
					t_3.setEditable(false);
			}
			else if(i == c_4)
			{
				if(e.getStateChange() == e.SELECTED)
					t_4.setEditable(true);
				else
					t_4.setEditable(false);
			}
			else if(i == c_5)
			{
				if(e.getStateChange() == e.SELECTED)
					t_5.setEditable(true);
				else
					t_5.setEditable(false);
			}
			else if(i == c_6)
			{
				if(e.getStateChange() == e.SELECTED)
					t_6.setEditable(true);
				else
					t_6.setEditable(false);
			}
			else if(i == c_7)
			{
				if(e.getStateChange() == e.SELECTED)
					t_7.setEditable(true);
				else
					t_7.setEditable(false);
			}
			else if(i == c_8)
			{
				if(e.getStateChange() == e.SELECTED)
					t_8.setEditable(true);
				else
					t_8.setEditable(false);
			}
		}
		}
		
		class NodeListener extends MouseAdapter
		{
			public void mouseClicked(MouseEvent e)
			{
				// Only double clicks open the chooser, so a single click just places the caret for
				// typing.
				if(e.getClickCount() == 2)
					
				{
					TreeMap tm = DeviceToolManager.getAllFeNodeTreeMap();
					// "All" goes under key 0 and replaces any node already stored there. After
					// this put the map is never empty, so nodeList[0] below always exists.
					tm.put(new Integer(0), "All");
					Object[] nodeList = tm.values().toArray();
					
					// The values are cast to String on return. The initial selection is the first
					// value in key order, which is "All" when every other key is above 0.
					String s = (String)JOptionPane.showInputDialog(t_node, null, "Front End Node", JOptionPane.PLAIN_MESSAGE, null,
							nodeList, nodeList[0]);
					// showInputDialog returns null when the dialog is cancelled, and then the
					// field keeps its previous text.
					if(s != null)
						t_node.setText(s);
				}
			}
		}
		
	
	
}
