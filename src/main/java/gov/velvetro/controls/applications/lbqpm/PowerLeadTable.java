/*
 * Builds a scrollable table of power lead readings, limits, extrema and tolerances for one
 * circuit. Circuit 0 gets eight lead columns and every other circuit gets four, each framed by a
 * label column and a Units column. The row order is a contract with QpmLeadModel. Its editability
 * and renderers pick rows by index: section headers at 0, 6, 10, 14 and 17, time constant at 5,
 * and tolerances at 15, 16, 18 and 19. Values are written later through setValueAt and drawn by
 * the shared renderers set up here.
 */
package gov.velvetro.controls.applications.lbqpm;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class PowerLeadTable extends JScrollPane {

	private static final long serialVersionUID = 1L;
	   /**
	    * Public so callers can reach the JTable directly; it is also the view shown inside this
	    * scroll pane.
	    */
	   public JTable leadTable = new JTable();
	   
	   /**
	    * Writes a Float into the model. Lead cells show it formatted by powerLeadRenderer, with
	    * the number of decimals depending on the row.
	    */
	   public void setValueAt(Float value, int row, int col) {
		   this.leadTable.setValueAt(value, row, col);
	   }
	   
	   public  PowerLeadTable(int circuit) {
		   // Circuit 0 gets ten columns (label, Lead0 to Lead7, Units) and a wider 700 pixel size.
		   // Other circuits get six columns at 600 pixels.
		   if(circuit == 0) {
				this.setPreferredSize(new Dimension(700,337));
				leadTable.setPreferredSize(new Dimension(700,320));
                // Lead cells start as empty strings. In the editable tolerance and time constant
                // rows, the shared renderer compares these strings with its cached settings.
                leadTable.setModel(new QpmLeadModel(new Object[][] {
		      		{"Actual Readings:", "", "", "", "", "", "", "", "", ""},
		      		{"   Measured Volts", "", "", "", "" , "", "", "", "", "mV"},
		      		{"   Current", "", "", "", "" , "", "", "", "","Amps"},
		      		{"   High Limit", "", "", "", "" , "", "", "", "", "mV"},
		      		{"   Low Limit", "", "", "", "" , "", "", "", "", "mV"},
		      		{"   Time Constant", "", "", "", "", "", "", "", "", "Sec"},
		      		{"High Extrema:", "", "", "", "", "", "", "", "", ""},
		      		{"   Measured Volts", "", "", "", ""  ,"", "", "", "", "mV"},
		      		{"   Current @ extrema", "", "", "", "" , "", "", "", "", "Amps"},
		    		{"   limit voltage", "", "", "", ""  ,"", "", "", "", "mV"},
		    		{"Low Extrema:", "", "", "", ""  ,"", "", "", "", ""},
		    		{"   Measured Volts", "", "", "", ""  ,"", "", "", "", "mV"},
		    		{"   Current @ extrema", "", "", "", ""  ,"", "", "", "", "Amps"},
		    		{"   limit Voltage", "", "", "", ""  ,"", "", "", "", "mV"},
		    		{"Voltage Tolerances:", "", "", "", ""  ,"", "", "", "", ""},
		    		{"   High Tolerance", "", "", "", ""  ,"", "", "", "", "mV"},
		    		{"   Low Tolerance", "", "", "", ""  ,"", "", "", "", "mV"},
		    		{"Resistive Tolerances:", "", "", "", ""  ,"", "", "", "", ""},
		    		{"   High Res Tol", "", "", "", ""  ,"", "", "", "", "\u03bc\u03a9"},
		    		{"   Low Res Tol", "", "", "", ""  ,"", "", "", "", "\u03bc\u03a9"}

		      		},
		      		new String[] {"", "Lead0", "Lead1","Lead2", "Lead3", "Lead4", "Lead5", "Lead6", "Lead7", "Units"}));
                // Lead4 to Lead7 exist only in this eight-lead model. JTable.getColumn throws
                // IllegalArgumentException for an unknown identifier, so these lookups must stay
                // inside this branch.
                leadTable.getColumn("Lead4").setCellRenderer(QpmLeadModel.powerLeadRenderer);
                leadTable.getColumn("Lead5").setCellRenderer(QpmLeadModel.powerLeadRenderer);
                leadTable.getColumn("Lead6").setCellRenderer(QpmLeadModel.powerLeadRenderer);
                leadTable.getColumn("Lead7").setCellRenderer(QpmLeadModel.powerLeadRenderer);
		   } else {
			   this.setPreferredSize(new Dimension(600,337));
				leadTable.setPreferredSize(new Dimension(600,320));
				   // Same twenty rows in the same order as the eight-lead model, so renderer row
				   // indices mean the same thing. The resistive tolerance unit is spelled
				   // "microOhms" here instead of the Greek symbol.
				   leadTable.setModel(new QpmLeadModel(new Object[][] {
				      		{"Actual Readings", "", "", "", "", ""},
				      		{"   Measured Volts", "", "", "" , "", "mV"},
				      		{"   Current", "", "", "" , "", "Amps"},
				      		{"   High Limit", "", "", "" , "", "mV"},
				      		{"   Low Limit", "", "", "" , "", "mV"},
				      		{"   Time Constant", "", "", "", "", "Sec"},
				      		{"High Extrema", "", "", "" ,"" , ""},
				      		{"   Measured Volts", "", "", ""  ,"", "mV"},
				      		{"   Current @ extrema", "", "", "" , "", "Amps"},
				    		{"   limit voltage", "", "", ""  ,"", "mV"},
				    		{"Low Extrema", "", "", ""  ,"", ""},
				    		{"   Measured Volts", "", "", ""  ,"", "mV"},
				    		{"   Current @ extrema", "", "", ""  ,"", "Amps"},
				    		{"   limit Voltage", "", "", ""  ,"", "mV"},
				    		{"Voltage Tolerances", "", "", ""  ,"", ""},
				    		{"   High Tolerance", "", "", ""  ,"", "mV"},
				    		{"   Low Tolerance", "", "", ""  ,"", "mV"},
				    		{"Resistive Tolerances", "", "", ""  ,"", ""},
				    		{"   High Res Tol", "", "", ""  ,"", "microOhms"},
				    		{"   Low Res Tol", "", "", ""  ,"", "microOhms"}

				      		},
				      		new String[] {"", "Lead0", "Lead1","Lead2", "Lead3", "Units"}));
				   
		   }
		// Columns are looked up by header text, so the label column is found by the empty-string
		// identifier. Label and Units columns share the label renderer.
		leadTable.getColumn("").setCellRenderer(QpmLeadModel.powerLeadLabelRenderer);
		leadTable.getColumn("Lead0").setCellRenderer(QpmLeadModel.powerLeadRenderer);
		leadTable.getColumn("Lead1").setCellRenderer(QpmLeadModel.powerLeadRenderer);
		leadTable.getColumn("Lead2").setCellRenderer(QpmLeadModel.powerLeadRenderer);
		leadTable.getColumn("Lead3").setCellRenderer(QpmLeadModel.powerLeadRenderer);
        leadTable.getColumn("Units").setCellRenderer(QpmLeadModel.powerLeadLabelRenderer);
        // Keeps the label column at least 125 pixels wide so its row names stay readable.
        leadTable.getColumnModel().getColumn(0).setMinWidth(125);
		this.setViewportView(leadTable); 
	      
	   }
}
