/*
 * Swing panel that gathers two inputs: a node name and a multi-selection of properties.
 * Double-clicking the node field opens a picker dialog. The property list is filled from the
 * TreeMap returned by DeviceToolManager.getNpProperties(). getInput(1) returns the trimmed node
 * text. getInput(2) maps the selected display names back to their integer keys as a
 * comma-separated string.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NPInputPane extends JPanel implements InputPaneInterface {
    private static final long serialVersionUID = 1L;


	public NPInputPane() {
		super(new GridBagLayout());	
		l_node.setSize(new Dimension(60,20));
		l_property.setSize(new Dimension(60,20));
		t_node.setPreferredSize(new Dimension(94,20));
		t_property.setSize(new Dimension(60,160));;
		t_node.addMouseListener(npMouseListener);
		// Values come out in the TreeMap's key order, so the list rows follow ascending keys.
		t_property.setListData(DeviceToolManager.getNpProperties().values().toArray());
		t_property.setBorder(BorderFactory.createLineBorder(Color.black));
		
		add(l_node, new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, 
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		add(t_node, new GridBagConstraints(1, 0, 1, 1, 0.0d, 0.0d, 
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		add(l_property, new GridBagConstraints(0, 1, 1, 1, 0.0d, 0.0d, 
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		// A grid height of 8 lets the list span several rows beside the single-row labels.
		add(t_property, new GridBagConstraints(1, 1, 1, 8, 0.0d, 0.0d, 
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
	}

	@Override
	public int getInputCount() {
		return 2;
	}

	@Override
	public String getInput(int index) {
		String ret = "";
		if( index == 1)
			ret = t_node.getText().trim();
		else if( index == 2){
			Object selected [] = t_property.getSelectedValues();
			TreeMap list = DeviceToolManager.getNpProperties();
			for(int i=0; i<selected.length; i++){
				// This is a reverse lookup that takes the first key whose value equals the
				// selected name. For example, selecting "A" and "C" from {1:"A",2:"B",3:"C"}
				// builds "1,3,". Names not found in the map add nothing.
				for(Integer key: (Set<Integer>) list.keySet()){
					if(((String) list.get(key)).equals(selected[i])){
						ret += key.toString() + ",";
						break;
					}
				}
			}
			// This drops the trailing comma, and an empty selection leaves "".
			if(ret.endsWith(","))
				ret = ret.substring(0,ret.length()-1);
		}
		return ret;
	}
	
	class NPMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			if( e.getClickCount() == 2){
				if(e.getSource() == t_node){
					Object list [] = DeviceToolManager.getCrateSlotFeNode().values().toArray();
					// The choices are the values of the crate-slot map, with the first one
					// preselected. Cancelling returns null, which keeps the current text.
					String node = (String)JOptionPane.showInputDialog(t_node, 
							null,
							"Node", JOptionPane.PLAIN_MESSAGE, null, list, list[0]);
					if(node != null)
						t_node.setText(node.toUpperCase());
				} 
			} 
		}
	}
	
	JLabel l_node = new JLabel("Node");
	JLabel l_property = new JLabel("Properties");
	JTextField t_node = new JTextField("NTEV");
	JList t_property = new JList () ;
	NPMouseListener  npMouseListener = new NPMouseListener();
}
