/*
 * Renders each LSTable cell by picking a component from the type of the cell value, tested in
 * order: dates, colours, buttons, booleans, labels, doubles, then anything else as text. Most
 * branches build a fresh component on each call and take font and foreground from the LSTable
 * per-cell getters. The button and label branches reuse the component stored in the model.
 * Selection shows either as the table selection background or as a 5-pixel border in that colour.
 */
package gov.velvetro.controls.applications.LinacSteer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 *Cell Renderer renders the cells in a customised way.
 */
public class LSTableCellRenderer extends JComponent
	implements TableCellRenderer {

/**
 * Password mode flag; once true, the fallback branch shows one asterisk per character instead of
 * the text.
 */
private boolean isPassWord = false;

	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {
			
				
		// Dates and timestamps are read through the table view and printed with
		// LSConstants.DATE_FORMAT_NORMAL as centred text.
		if(((table.getValueAt(row,column) instanceof Date) || (table.getValueAt(row,column) instanceof Timestamp))){
			JLabel rendererCell = new JLabel();
			rendererCell.setOpaque(true);
			// The cast requires the renderer to be installed on an LSTable; any other JTable
			// throws ClassCastException here.
			rendererCell.setFont(((LSTable) table).getCellFont(row, column));
			rendererCell.setForeground(((LSTable) table).getCellForeground(row, column));
			rendererCell.setHorizontalAlignment(SwingConstants.CENTER);
			rendererCell.setText((LSConstants.DATE_FORMAT_NORMAL.format(table.getValueAt(row,column))));
			if(isSelected){
	       		rendererCell.setBackground(table.getSelectionBackground());
	    	}else {
	       		rendererCell.setBackground(table.getBackground());
	       	}

      		return rendererCell;	
			
		} else if(table.getModel().getValueAt(row, column) instanceof Color){
			// Set the background colour.
      		JLabel lxs = new JLabel();
      		lxs.setBackground((Color)value);
      		lxs.setOpaque(true);
      		 
      		// A selected swatch gets a 5-pixel frame in the selection colour, wrapped around a
      		// thin line in a darker shade of the swatch colour.
      		if (isSelected) 
		    		lxs.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(5,5,5,5,table.getSelectionBackground()), BorderFactory.createLineBorder(((Color)value).darker())));  
      		else 
		    		lxs.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(5,5,5,5,table.getBackground()), BorderFactory.createLineBorder(((Color)value).darker())));	
		    			
      		return lxs;

		} else if(table.getModel().getValueAt(row, column) instanceof JButton) { 
	   		JPanel p1 = new JPanel();
	   		
	   		p1.setBackground(table.getBackground());
	   		p1.setOpaque(true);
	   				   		
	   		p1.setLayout(new BorderLayout(0, 0));
	   		p1.setFont(((LSTable) table).getCellFont(row, column));
	   		p1.setForeground(((LSTable) table).getCellForeground(row, column));
	   		// The button held in the model is itself placed in the panel; since a Swing component
	   		// has only one parent, this moves it out of any earlier container.
	   		p1.add(((JButton)table.getModel().getValueAt(row, column)), BorderLayout.CENTER);
	   		
	   		if (isSelected) 
		    		p1.setBorder(BorderFactory.createMatteBorder(5,5,5,5,table.getSelectionBackground()));
	   		else p1.setBorder(BorderFactory.createMatteBorder(5,5,5,5,table.getBackground()));

	   		return p1;
 	   		
		} else if(table.getModel().getValueAt(row, column) instanceof Boolean) { 
		   		JCheckBox chk = new JCheckBox();
		   				   		
		   		chk.setSelected(((Boolean)table.getModel().getValueAt(row, column)).booleanValue());
		   		
		   		
		   		// Enabled state is copied from the editor component of column 0, which must be a
		   		// DefaultCellEditor, so every check box follows that one editor.
		   		Boolean isEnabled = (((DefaultCellEditor)table.getColumnModel().getColumn(0).getCellEditor()).getComponent()).isEnabled(); 
			   	
				chk.setBackground(table.getBackground());
				
				//enabling/Disabling a CheckBox  
				chk.setEnabled(isEnabled.booleanValue());		   		
		   		
				if (isSelected) 
					chk.setBorder(BorderFactory.createMatteBorder(5,5,5,5,table.getSelectionBackground()));
				else 
					chk.setBorder(BorderFactory.createMatteBorder(5,5,5,5,table.getBackground()));

				return chk;
		} else if(table.getModel().getValueAt(row, column) instanceof JLabel) { 
			// The stored label is returned unchanged, keeping its own text, font and colours.
			JLabel jLab = (JLabel)table.getValueAt(row, column);
			return jLab;
			} else 
				if(table.getModel().getValueAt(row,column) instanceof Double) { 	
						// Doubles get the same centred label as dates, formatted with
						// LSConstants.DOUBLE_FORMAT_FINE.
						JLabel rendererCell = new JLabel();
						rendererCell.setOpaque(true);
						rendererCell.setFont(((LSTable) table).getCellFont(row, column));
						rendererCell.setForeground(((LSTable) table).getCellForeground(row, column));
						rendererCell.setHorizontalAlignment(SwingConstants.CENTER); // align double values in the centre of the cell
						rendererCell.setText((LSConstants.DOUBLE_FORMAT_FINE.format(table.getValueAt(row,column))));
						if(isSelected){
				       		rendererCell.setBackground(table.getSelectionBackground());
				    	}else {
				    		rendererCell.setBackground(table.getBackground());
				    	}
		      			
		      			return rendererCell;
				} else {
						// Fallback for any other type shows toString of the view value, so a null
						// cell value throws NullPointerException.
						JLabel rendererCell = new JLabel();
						rendererCell.setOpaque(true);
						rendererCell.setFont(((LSTable) table).getCellFont(row, column));
						rendererCell.setForeground(((LSTable) table).getCellForeground(row, column));
						rendererCell.setHorizontalAlignment(SwingConstants.CENTER); // align centre the text in the cell
						// Password type cells show one '*' char per character.
						if(isPassWord){
							StringBuffer s = new StringBuffer();
							// Masking keeps the length: a value "abc" yields "***".
							for(int i = 0; i < (table.getValueAt(row,column).toString().length()) ; i++)
								s.append("*");
							rendererCell.setText(s.toString());
						}else 
							rendererCell.setText(table.getValueAt(row,column).toString());			
						if(isSelected){
				       		rendererCell.setBackground(table.getSelectionBackground());
				    	}else {
			       		// Unlike the other label branches, the unselected background comes from
			       		// the per-cell LSTable colour.
			       		rendererCell.setBackground(((LSTable) table).getCellBackground(row, column));
				    	}
				      	return rendererCell;	
					}
	} 
	
	/**
	 * This function is intended to request whether the instance of LSTableCellRenderer for 
	 * password gets into action.
	 * @param b contains true for the password sensative widget.
	 */
	public void setPassWordCell(Boolean b){
		// Turns masking on for this renderer instance; no member of this class turns it back off.
		isPassWord = true;
	}

}
