/*
 * Panel with two rows for beam mode and operational mode, each holding a label, a combo box and an
 * "Auto Config" check box. Every component built here reports to action(). action() calls the
 * setter for the combo box whose selection changed and passes the selected index. Each setter
 * queries DatabaseAccess.getMapping only when its row's check box is ticked, and shows any failure
 * in a dialog.
 */
package gov.velvetro.controls.applications.astamps.control;

import gov.velvetro.controls.applications.astamps.modes.DatabaseAccess;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/*
 * MCC : Mode Config Control
 */
public class ModeControlPanel extends BasePanel
{
	protected List<String[]>              modeNames  = new LinkedList<String[]>();
	protected HashMap<String,List<String[]>> modeList   = new HashMap<String,List<String[]>>();
	protected List<String[]>              components = new LinkedList<String[]>();
	protected HashMap<String,List<String>>   mapping    = new HashMap<String,List<String>>();
	protected HashMap<String,List<String>>   blmMapping = new HashMap<String,List<String>>();
	
	
	/**
	 * Mode Control Panel.
	 * 
	 */
	public ModeControlPanel()
	{
		setupPanel();
	}
	
	
	/**
	 * Sets up panel.
	 */
	private void setupPanel()
	{
		setLayout(new GridBagLayout());

		// Must exist before the components are built, since BasePanel.put stores nothing while map
		// is null, and the setters look up the check boxes by name here.
		map = new HashMap<String,JComponent>();
		
		// Set before building components because BasePanel attaches the current action only at
		// creation; check boxes also report here but action() ignores them.
		action = new AbstractAction()
			{ public void actionPerformed(ActionEvent e) { action(e); } };
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		// Label in column 0, combo box over columns 1 to 8, check box in column 9; row 0 is beam,
		// row 1 operational.
		add(label(" Beam Mode ",100,20,Color.cyan,Color.black),grid(gbc,0,1,0));
		add(box("BeamMode","",beam(),"",700,20,Color.cyan,Color.black),grid(gbc,1,8,0));
		add(check("AutoBeam","Auto Config",false,100,20),grid(gbc,9,1,0));
	
		add(label(" Operational Mode ",100,20,Color.cyan,Color.black),grid(gbc,0,1,1));
		add(box("OperMode","",paths(),"",700,20,Color.cyan,Color.black),grid(gbc,1,8,1));
		add(check("AutoOper","Auto Config",false,100,20),grid(gbc,9,1,1));
		
	}
	
	
	/**
	 * Return beam modes.
	 * 
	 * @return String[] Modes
	 */
	private String[] beam()
	{
		return new String[] { "Low Intensity", "High Intensity" };
	}
	
	
	/**
	 * Return paths.
	 * 
	 * @return String[] Paths
	 */
	private String[] paths()
	{
		return new String[] { "To Dump 1", "To CM1", "To IOTA", "To Dump 2" };
	}

	
	// dispatches combo box selections to the matching mode setter
	private void action(ActionEvent event)
	{
		Object source = event.getSource();
		if(source instanceof JComboBox)
		{
			JComboBox box = (JComboBox)source;
		
			// Names come from setupPanel; index 1 here means "High Intensity" from beam().
			if(box.getName().startsWith("BeamMode"))
				setBeamMode(box.getSelectedIndex());
		
			else if(box.getName().startsWith("OperMode"))
				setOperationalMode(box.getSelectedIndex());
		}
	}
	
	
	// fetches the beam mode mapping when auto configuration is enabled
	private void setBeamMode(int index)
	{
		// Cast holds because check() stored the JCheckBox under "AutoBeam".
		if(((JCheckBox)map.get("AutoBeam")).isSelected())
		{
			try
			{
				for(Double mode : DatabaseAccess.getMapping(1,index,0))
				{
				}
			} 
			catch(Exception e) 
			{ 
				// Any exception, including from the database call, ends in this modal message.
				JOptionPane.showMessageDialog(this,"Getting Beam Mode Mapping: " + e); 
			}
		}
	}
	
	
	// fetches the operational mode mapping when auto configuration is enabled
	private void setOperationalMode(int index)
	{
		if(((JCheckBox)map.get("AutoOper")).isSelected())
		{
			try
			{
				// Index 2 here is "To IOTA" from paths().
				for(Double mode : DatabaseAccess.getMapping(1,index,0))
				{
				}
			} 
			catch(Exception e) 
			{ 
				JOptionPane.showMessageDialog(this,"Getting Operational Mode Mapping: " + e); 
			}
		}
	}
}
