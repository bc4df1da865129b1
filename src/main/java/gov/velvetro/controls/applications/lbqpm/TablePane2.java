/*
 * Shows one circuit's current, di/dt readings and CB time as a three-column table of label, value
 * and unit. The constructor picks one of four tables by circuit code 0 to 3, gives it a five-row
 * model and shows it, while the other three keep empty models. update fetches the circuit's result
 * array from Qpm.lowbetaQpm and writes five entries into column 1 of the table for that code, so
 * it must be called with the code the pane was built with.
 */
package gov.velvetro.controls.applications.lbqpm;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TablePane2 extends JScrollPane
{
	private static final long serialVersionUID = 1L;
	JTable aTable = new JTable();
	JTable bTable = new JTable();
	JTable cTable = new JTable();
	JTable dTable = new JTable();
  
	public void update(int circuit)
	{
		int q = circuit;
		// Rows do not follow array order: rows 0 to 4 take rslts[58], [61], [60], [59] and [57].
		// Only the table chosen at construction has these rows, so q must match the construction
		// code.
		double[] rslts = Qpm.lowbetaQpm.getQpmData(q);

		if (q == 0)
		{
			aTable.setValueAt(new Float(rslts[58]),0,1);  //Current
			aTable.setValueAt(new Float(rslts[61]),1,1);  //Calc di/dt
			aTable.setValueAt(new Float(rslts[60]),2,1);  //Rel di/dt
			aTable.setValueAt(new Float(rslts[59]),3,1);  //di/dt limit
			aTable.setValueAt(new Float(rslts[57]),4,1);  //CB before quench
		}
		if (q == 1)
		{
			bTable.setValueAt(new Float(rslts[58]),0,1);
			bTable.setValueAt(new Float(rslts[61]),1,1);
			bTable.setValueAt(new Float(rslts[60]),2,1);
			bTable.setValueAt(new Float(rslts[59]),3,1);
			bTable.setValueAt(new Float(rslts[57]),4,1);
		}
		if (q == 2)
		{
			cTable.setValueAt(new Float(rslts[58]),0,1);
			cTable.setValueAt(new Float(rslts[61]),1,1);
			cTable.setValueAt(new Float(rslts[60]),2,1);
			cTable.setValueAt(new Float(rslts[59]),3,1);
			cTable.setValueAt(new Float(rslts[57]),4,1);
		}
		if (q == 3)
		{
			dTable.setValueAt(new Float(rslts[58]),0,1);
			dTable.setValueAt(new Float(rslts[61]),1,1);
			dTable.setValueAt(new Float(rslts[60]),2,1);
			dTable.setValueAt(new Float(rslts[59]),3,1);
			dTable.setValueAt(new Float(rslts[57]),4,1);
		}	
	}

	/**
	 * A code outside 0 to 3 matches no branch, leaving the pane with no view and its default size.
	 */
	public TablePane2(int circuit)
	{	
		int q = circuit;
		if (q == 0)
		{
			setPreferredSize(new Dimension(350,150));  //No columns cut off
			aTable.setBackground(new Color(200,200,200));
			aTable.setModel(new QpmTableModel(
					new Object[][] {
							{"Current",	   new Float(0),	"Amps"},
							{"Calc di/dt", new Float(0),	"A/s"},
							{"Rel di/dt",  new Float(0),	"A/s"},
							{"Delta di/dt limit",  new Float(0),	"A/s"},
							{"CB before quench", new Float(0),	"sec"} },
							new String[] {"",  "",  ""}));
			// The loop bound matches the three column names, and all three columns share
			// circuitRenderer.
			for (int i=0; i<3; i++)
			{
				aTable.getColumnModel().getColumn(i).setCellRenderer(QpmTableModel.circuitRenderer);
			}
			setViewportView(aTable);
		}
		if (q == 1)
		{
			setPreferredSize(new Dimension(350,150));  //No columns cut off
			bTable.setBackground(new Color(200,200,200));
			bTable.setModel(new QpmTableModel(
					new Object[][] {
							{"Current",	   new Float(0),	"Amps"},
							{"Calc di/dt", new Float(0),	"A/s"},
							{"Rel di/dt",  new Float(0),	"A/s"},
							{"Delta di/dt limit",  new Float(0),	"A/s"},
							{"CB before quench", new Float(0),	"sec"} },
							new String[] {"",  "",  ""}));
			for (int i=0; i<3; i++)
			{
				bTable.getColumnModel().getColumn(i).setCellRenderer(QpmTableModel.circuitRenderer);
			}
			setViewportView(bTable);
		}
		if (q == 2)
		{
			setPreferredSize(new Dimension(350,150));  //No columns cut off
			cTable.setBackground(new Color(200,200,200));
			// Circuits 2 and 3 start with empty strings in the value column where 0 and 1 start at
			// zero, so their cells stay blank until the first update.
			cTable.setModel(new QpmTableModel(
					new Object[][] {
							{"Current",	   "", 	"Amps"},
							{"Calc di/dt", "",	"A/s"},
							{"Rel di/dt",  "",	"A/s"},
							{"Delta di/dt limit",  "",	"A/s"},
							{"CB before quench", "",	"sec"} },
							new String[] {"",  "",  ""}));
			for (int i=0; i<3; i++)
			{
				cTable.getColumnModel().getColumn(i).setCellRenderer(QpmTableModel.circuitRenderer);
			}
			setViewportView(cTable);
		}
		if (q == 3)
		{
			setPreferredSize(new Dimension(350,150));  //No columns cut off
			dTable.setBackground(new Color(200,200,200));
			dTable.setModel(new QpmTableModel(
					new Object[][] {
							{"Current",	   "", 	"Amps"},
							{"Calc di/dt", "",	"A/s"},
							{"Rel di/dt",  "",	"A/s"},
							{"Delta di/dt limit",  "",	"A/s"},
							{"CB before quench", "",	"sec"} },
							new String[] {"",  "",  ""}));
			for (int i=0; i<3; i++)
			{
				dTable.getColumnModel().getColumn(i).setCellRenderer(QpmTableModel.circuitRenderer);
			}
			setViewportView(dTable);
		}
	}

}
