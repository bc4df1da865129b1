package gov.velvetro.controls.tools.debug.vmprobe;

import javax.swing.table.JTableHeader;

class FieldTableHeader extends JTableHeader {
	
	private static final long serialVersionUID = 1L;

	public FieldTableHeader() {
		// Sets the protected field directly, so this header's columns cannot be dragged.
		reorderingAllowed = false;
		System.out.println("new table header");
	}
}
