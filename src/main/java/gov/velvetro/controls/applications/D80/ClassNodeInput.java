/*
 * Panel for picking a device class and a node, each by typing or by double-clicking its field to
 * open a chooser. The node chooser lists the DeviceToolManager.getFeNodeTreeMap values plus "All",
 * and the pick is stored upper-cased. The class chooser lists element 1 of each
 * getDeviceClassTreeMap entry. A class pick writes that entry's element 0 into the field and its
 * key into id, and getInput(1) later turns the field text back into a key.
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

/**
 * A gui for selecting class or node. Both selections are
 * returned through getInput() by index.
 */
public class ClassNodeInput extends JPanel implements InputPaneInterface{
	private static final long serialVersionUID = 1L;
	
	public ClassNodeInput() {
		super(new GridBagLayout());
		l_node.setSize(new Dimension(100,20));
		l_class.setSize(new Dimension(100,20));
		t_node.setSize(new Dimension(100,20));
		t_class.setSize(new Dimension(100,20));
		// Both fields share one listener, which branches on the event source.
		t_node.addMouseListener(clistener);
		t_class.addMouseListener(clistener);
		this.add(l_class,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		this.add(t_class,new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		this.add(l_node,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		this.add(t_node,new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
		
	}
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.D80.InputPaneInterface#getInputCount()
	 */
	public int getInputCount() {
		return 2;
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.D80.InputPaneInterface#getInput(int)
	 */
	public String getInput(int index) {
		// Index 1 returns the class id, not the field text. The id is looked up from the class
		// name shown in the field, falling back to the last id picked in the chooser. Any other index
		// returns the trimmed node text.
		if (index == 1) {
			TreeMap classes = DeviceToolManager.getDeviceClassTreeMap();
			Iterator keys = classes.keySet().iterator();
			while (keys.hasNext()){
				Integer key = (Integer)keys.next();
				String[] value = (String[])classes.get(key);
				// The trimmed field text is compared with element 0 of each entry; the default
				// "DIO_CAMAC_DEVICE" resolves to whichever key holds that name, and the first key
				// in TreeMap order wins.
				if (value[0].equals(t_class.getText().trim())) return key.toString();
			}
			// If id was never set by the chooser, this returns "0".
			return Integer.toString(id);
		}
		return t_node.getText().trim();
	}
	 JLabel l_node = new JLabel("Node");
	 JLabel l_class = new JLabel("Device Class");
	 JTextField t_node = new JTextField("All",10);
	 JTextField t_class = new JTextField("DIO_CAMAC_DEVICE",10);
	 CMouseListener clistener = new CMouseListener();
	 /**
	  * The key of the last class picked in the chooser; 0 until then.
	  */
	 int id=0;
	 class CMouseListener extends MouseAdapter{
	  	public void mouseClicked(MouseEvent e){
			if (e.getClickCount()!=2)return;
			String title = "";
			Object user = e.getSource();
			Object[] options = null;
			TreeMap retrieved = null;
			if (user==t_node){
				retrieved = DeviceToolManager.getFeNodeTreeMap();
				// "All" is put into the returned map itself under key 0, so it appears among the
				// node options.
				retrieved.put(new Integer(0),"All");
				options= retrieved.values().toArray();
				title = "Node";
			}
			else if (user == t_class){
				retrieved = DeviceToolManager.getDeviceClassTreeMap();
				options =retrieved.values().toArray();
				for (int i=0;i<options.length;i++)
					options[i] = ((String[])options[i])[1];
			 	title="Device Classes";
			}
			String selected = (String)JOptionPane.showInputDialog(
			   (Component)user, 
			   null,
			   title,
			   JOptionPane.PLAIN_MESSAGE,
			   null, 
			   options,
			   options[0]);
			// A cancelled chooser returns null and leaves both fields and id unchanged.
			if (selected==null)return;
			if (user == t_node){
				t_node.setText(selected.trim().toUpperCase());
			}else if (user == t_class){
				Iterator keys = retrieved.keySet().iterator(); 
				while (keys.hasNext()){
					Integer key = (Integer)keys.next();
					String[] value = (String[])retrieved.get(key);
					// The first entry whose element 1 equals the choice sets id and the field text
					// together, so getInput(1) finds the same key.
					if (!value[1].equals(selected.trim()))continue;
					id = key.intValue();
					t_class.setText(value[0]);
					return;
				}
					
			}
		}
	}
}
