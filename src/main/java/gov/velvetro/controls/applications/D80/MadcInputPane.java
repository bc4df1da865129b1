/*
 * Panel with two text fields, a node name and a MADC number, read back through the one-based
 * getInput. Double-clicking either field opens a choice dialog. Node choices come from
 * DeviceToolManager.getCamacNodeNames. MADC choices come from DeviceToolManager.getMadcNoString
 * for the node currently in the first field. A node therefore has to be entered before a MADC
 * number can be picked. The picked value is written back in upper case.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MadcInputPane extends JPanel implements InputPaneInterface{
	private static final long serialVersionUID = 1L;

	public MadcInputPane(){
		super(new GridBagLayout());
    
		l_node.setSize(new Dimension(60,20));
    l_madc.setSize(new Dimension(60,20));
    t_node.setSize(new Dimension(60,20));
    t_madc.setSize(new Dimension(60,20));
    
    t_node.addMouseListener(mmouseListener);
    t_madc.addMouseListener(mmouseListener); 
    

    add(l_node,new GridBagConstraints(0,0,1,1,0,0,
      								GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
   
    add(t_node,new GridBagConstraints(1,0,1,1,0,0,
    				  GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
    
    add(l_madc,new GridBagConstraints(0,1,1,1,0,0,
      								GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
    
    add(t_madc,new GridBagConstraints(1,1,1,1,0,0,
    				  GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	}
	
	public int getInputCount(){
		return 2;
	}// end of getInputCount
	
	/**
	 * Indexes are one-based: 1 is the node and 2 is the MADC number. Any other index gives null.
	 */
	public String getInput(int pindex){
		switch(pindex) {
			case 1: return t_node.getText();
			case 2: return t_madc.getText();
			default: return null;
		}// end of switch
	}// end of getInput
	
	
	/**
	 * Only the two text fields register this listener, so the source is always one of them, and
	 * the cast to JTextField below holds.
	 */
	class MMouseListener extends MouseAdapter{
		public void mouseClicked(MouseEvent evt){
			if(evt.getClickCount()==2){
				Object src=evt.getSource();
				String[] tmpStr=null;
				String tmpOptionMsg="";
				
				if(src==t_node){
					tmpStr=DeviceToolManager.getCamacNodeNames();
					tmpOptionMsg="Node";
				}// end of if
				
				else if(src==t_madc){
					// With no node there is no MADC list to offer, so the MADC field is cleared
					// and no dialog opens.
					if(t_node.getText().equals("")){
						t_madc.setText("");
						return ;
					}// end of if
					
					tmpStr=DeviceToolManager.getMadcNoString(t_node.getText());
					if(tmpStr==null) return ;
					
					tmpOptionMsg="MADC Number";
				}// end of if 

				// Offers the list with its first item preselected. A cancelled dialog returns null
				// and leaves the field unchanged.
				String string=(String)JOptionPane.showInputDialog((Component) src,
						null,tmpOptionMsg,JOptionPane.PLAIN_MESSAGE,null,
						tmpStr,tmpStr[0]);
		
				if(string!=null) ((JTextField) src).setText(string.toUpperCase());
			}// end of if
		}// end of mouse clicked event
	}// end of class MMouseListener
	
	
	JLabel l_node=new JLabel("Node");
	JLabel l_madc=new JLabel("MADC number");
	
	JTextField t_node=new JTextField("TEV",6);
	/**
	 * Starts at "1". Input is filtered by DigitalPlainDocument.
	 */
	JTextField t_madc=new JTextField(new DigitalPlainDocument(16,10),"1",2);
	
	MMouseListener mmouseListener=new MMouseListener();
}// end of class MadcInputPane
