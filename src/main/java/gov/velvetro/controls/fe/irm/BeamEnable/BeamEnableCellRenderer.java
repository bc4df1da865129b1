/*
 * Table cell renderer that draws every cell with this one shared opaque JLabel on a black
 * background. It shows the value's text and, for BeamEnableStatus values, uses that status's
 * colour as the foreground.
 */
package gov.velvetro.controls.fe.irm.BeamEnable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class BeamEnableCellRenderer extends JLabel implements TableCellRenderer {
	
	private static final long serialVersionUID = 1L;
	Color color;
	boolean blink;
	
	BeamEnableCellRenderer () {
		super();
	  	setOpaque(true);
	  	setBackground(Color.black);
	}
	
	/**
	 * value must not be null. Because the label is shared, a value that is not a status keeps
	 * whatever foreground the previous cell set.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	     setText(value.toString());
	     if(value instanceof BeamEnableStatus)
	    	 setForeground(((BeamEnableStatus)value).getColor());
	     
	     return this;
	}
	
	/**
	 * Changes only the colour, not the text, and prints the value and colour each time.
	 */
	public void setValue(Object value) {
		if(value instanceof BeamEnableStatus) {
			BeamEnableStatus beamEnableStatus = (BeamEnableStatus)value;
			System.out.println("renderer = "+value.toString()+" color ="+beamEnableStatus.getColor().toString());
			setForeground(beamEnableStatus.getColor());
		}
		
	}
}
