/*
 * Table cell renderer that shows each cell's text on an opaque black label and takes the text
 * color from an NTFIntStatus value.
 */
package gov.velvetro.controls.fe.irm.NTFInterLocks;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class NTFIntCellRenderer extends JLabel implements TableCellRenderer{
	private static final long serialVersionUID = 1L;
	Color color;
	boolean blink;
	
	NTFIntCellRenderer() {
		super();
		// Opaque is needed for the black background to be painted; a JLabel is transparent by
		// default.
		setOpaque(true);
		setBackground(Color.black);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		// The value must not be null, since toString is called on it before any type check.
		setText( value.toString() );
		
		// Values of other types keep whatever foreground the previous cell left on this shared
		// label.
		if( value instanceof NTFIntStatus )
			setForeground( ((NTFIntStatus)value).getColor() );
			

		return this;
	}
	
	/**
	 * Sets only the text color, and only for NTFIntStatus values; it also prints the value and
	 * color to standard output.
	 */
	public void setValue( Object value ){
		if( value instanceof NTFIntStatus ){
			NTFIntStatus nStatus = (NTFIntStatus)value;
			System.out.println("renderer = "+value.toString()+" color ="+nStatus.getColor().toString());
			setForeground( nStatus.getColor() );
		}
	}
	
}
