/*
 * Shows eight per-circuit readings in a three-column table (label, value, unit) and refreshes the
 * value column from Qpm.data. update reads fixed slots of the circuit's data array, so that array
 * must have at least 121 entries. Rows 5 and 6 start as hex strings and become Float values on the
 * first update.
 */
package gov.velvetro.controls.applications.TevQpm;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TablePane2 extends JScrollPane 
{
	private static final long serialVersionUID = 1L;
	
	JTable circuitTable;
	
	/**
	 * The house index is passed straight to Qpm.data.getQpmData; every result goes into column 1,
	 * and the labels and units stay unchanged.
	 */
	public void update(int house)
	{
		int q = house; 
		double[] rslts = Qpm.data.getQpmData(q);
				
		// i = 0, current
		circuitTable.setValueAt(new Float(rslts[71]), 0, 1);

		//i = 1, reldidt
		circuitTable.setValueAt(new Float(rslts[73]), 1, 1);
		
		//i = 2, transdidt
		circuitTable.setValueAt(new Float(rslts[72]), 2, 1);

		//i = 3, delta idot
		circuitTable.setValueAt(new Float(rslts[74]), 3, 1);
																
		//i = 4, CB before quench
		circuitTable.setValueAt(new Float(rslts[70]), 4, 1);
		
		//i = 5, CB trigger
		circuitTable.setValueAt(new Float(rslts[120]), 5, 1); 

		//i = 6, Ext Status Sense
		circuitTable.setValueAt(new Float(rslts[103]), 6, 1); 
		
		//i = 7, Reboot Lockout I
		circuitTable.setValueAt(new Float(rslts[102]), 7, 1); 
	}
	
	public TablePane2(int circuit) 
	{
		circuitTable = new JTable();
		
		setPreferredSize(new Dimension(350, 150));
		circuitTable.setBackground(new Color(200, 200, 200));			
		
		// Row order here must match the row indexes written in update.
		circuitTable.setModel(new TevQpmTableModel(new Object[][] {{"Current", new Float(0.0), "Amps"}, 
			                                                   {"Rel di/dt", new Float(0.0), "A/s"},
			                                                   {"Trans di/dt", new Float(0.0),"A/s"},
			                                                   {"Delta di/dt limit +/-",new Integer(0), "A/s"}, 
			                                                   {"CB before quench", new Float(0.0), "sec"},
			                                                   {"CB trigger", Integer.toHexString(0xfedc), "Status Mask"},		                 		                        
			                                                   {"Ext Status Sense", Integer.toHexString(0xabcd), "Status Mask"},
			                                                   {"Reboot Lockout I", new Float(0.0), "Amps"},
		    
		}, new String[] {"", "", ""}));
		
		// All three columns share the circuit renderer.
		for (int i=0; i<3; i++)
		{
			circuitTable.getColumnModel().getColumn(i).setCellRenderer(TevQpmTableModel.circuitRenderer);
		}
		setViewportView(circuitTable);		
	}		
}
