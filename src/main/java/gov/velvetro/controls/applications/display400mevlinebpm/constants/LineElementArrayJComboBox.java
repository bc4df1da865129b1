/*
 * Drop-down of the names, or the generic names, of one or more element lists. Each list is added
 * in its position order, after an optional blank first entry.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

import javax.swing.JComboBox;

public class LineElementArrayJComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept only so that the one-argument addLineElementArray uses the same kind of name that the
	 * constructor chose.
	 */
	private boolean useGeneric = false;
	
	public LineElementArrayJComboBox(LineElementArray a, boolean addBlankName) {
		this(a,addBlankName,false);
	}
	
	public LineElementArrayJComboBox(LineElementArray a, boolean addBlankName, boolean useGeneric) {
		this.useGeneric = useGeneric;
		
		if (addBlankName) addItem("");
		
		for(int i=0; i < a.size(); i++ ) {
			if(useGeneric) addItem(a.get(i).getGenericName());
			else addItem(a.get(i).getName());
		}
	}
	
	public void addLineElementArray(LineElementArray a) {
		addLineElementArray(a,useGeneric);
	}
	
	public void addLineElementArray(LineElementArray a, boolean useGeneric) {
		for(int i=0; i < a.size(); i++ ) {
			if(useGeneric) addItem(a.get(i).getGenericName());
			else addItem(a.get(i).getName());
		}
	}
}
