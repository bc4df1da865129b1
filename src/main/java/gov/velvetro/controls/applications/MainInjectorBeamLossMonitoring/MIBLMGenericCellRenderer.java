/*
 * A single JLabel draws every cell of a JList: each call restyles it for the given value and
 * selection state and returns the same instance.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 
 * @class MIBLMGenericCellRenderer
 * Generic cell renderer
 *
 */
class MIBLMGenericCellRenderer extends JLabel implements ListCellRenderer {
	/**
	 * Keep Serializable contract happy
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Constructor
	 * 
	 */
	public MIBLMGenericCellRenderer() {
		// Opaque is needed so the per-cell background colour is painted; a non-opaque JLabel skips
		// its background.
		this.setOpaque(true);
	}
	
	
	@Override
	public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
		// A null value returns the label unchanged, so it shows whatever the previous cell left.
		if(value != null) {
		   // The background is white unless the cell is selected, in which case the list's
		   // selection colours are used; the label text gets 5 pixels of left padding.
		   this.setBackground(Color.WHITE);
		   this.setForeground(list.getForeground());
		   if(isSelected) {
			  this.setBackground(list.getSelectionBackground());
			  this.setForeground(list.getSelectionForeground());
		   }
		   this.setFont(new Font("Arial",Font.PLAIN,12));
		   this.setText(value.toString());
		   this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));   
		}
		return this;
	}
	

}
