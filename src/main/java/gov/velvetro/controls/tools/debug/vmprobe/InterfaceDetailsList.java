/*
 * Lists an interface type's implementors, super-interfaces and sub-interfaces in a single list.
 * Each group is introduced by a String heading, which the cell renderer shades grey.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.InterfaceType;

import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

class InterfaceDetailsList extends JList {
    
	private static final long serialVersionUID = 1L;
	InterfaceType interfaceType;
    DefaultListModel model = new DefaultListModel();
    
    // CTOR
    InterfaceDetailsList(InterfaceType interfaceType) {
        this.interfaceType = interfaceType;
        model.addElement("Implementors");addList(interfaceType.implementors());
        model.addElement("Super-Interfaces");addList(interfaceType.superinterfaces());
        model.addElement("Sub-Interfaces");addList(interfaceType.subinterfaces());
        setModel(model);
        setCellRenderer(new InterfaceDetailsListCellRenderer());
    }
    
    /**
     * An empty group gets a single null entry, so every heading is followed by at least one row.
     */
    void addList(List<?> list) {
    	if (list.isEmpty()) {
    		// null entry is rendered as "(none loaded)"
    		model.addElement(null);
    	} else {
    		for (Iterator<?> it=list.iterator();it.hasNext();) {
    			model.addElement(it.next());
    		}
    	}
    }
}
