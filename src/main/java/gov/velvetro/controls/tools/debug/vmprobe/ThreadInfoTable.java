/*
 * Shows information about one thread in a table whose columns cannot be reordered. Its model also
 * serves as the default cell renderer, and the first column gets a preferred width of 100.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.ThreadReference;

import javax.swing.JTable;

class ThreadInfoTable extends JTable {

	private static final long serialVersionUID = 1L;

	public ThreadInfoTable(ThreadReference threadRef) {
		ThreadInfoTableModel threadInfoTableModel = new ThreadInfoTableModel(threadRef);
		setModel(threadInfoTableModel);
		getTableHeader().setReorderingAllowed(false);
		setDefaultRenderer(Object.class,threadInfoTableModel);
		
    	getColumnModel().getColumn(0).setPreferredWidth(100);
	}

}
