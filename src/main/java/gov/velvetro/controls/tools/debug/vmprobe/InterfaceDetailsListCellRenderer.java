/*
 * Renders the interface details list. Reference types are shown by name in a plain font, String
 * headings keep their text on a light grey background, and null entries read "(none loaded)".
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.ReferenceType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class InterfaceDetailsListCellRenderer extends DefaultListCellRenderer {
    
	private static final long serialVersionUID = 1L;
	static Font itemFont = null;
    
    InterfaceDetailsListCellRenderer() {
        super();
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value != null) {
	        if (value instanceof ReferenceType) {
	        	setFont(getItemFont());
	            setText(((ReferenceType)value).name());
	        } else if (value instanceof String) {
	            setBackground(Color.LIGHT_GRAY);
	        }
        } else {
        	setFont(getItemFont());
        	setText("(none loaded)");
        }
        return this;
    }
    
    /**
     * The plain font is derived once from the font of whichever renderer asks first, then cached
     * in a static field shared by all instances.
     */
    Font getItemFont() {
    	if (itemFont == null) {
    		Font font = getFont();
    		itemFont = new Font(font.getName(),Font.PLAIN,font.getSize());
    	} 
    	return itemFont;
    }
}
