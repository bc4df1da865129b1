/*
 * Tree node labelled by a device name that records an atom index, case and usage numbers and an
 * index, without the sizes and events that DeviceNodeInfo holds.
 */
package gov.velvetro.controls.applications.sdaedit;

import javax.swing.tree.DefaultMutableTreeNode;

public class DeviceObsoleteInfo extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;
	String deviceName;
    int case_no;
    int usage_no;
    int di;
    int atomIndex;

    public DeviceObsoleteInfo() {
    }

    DeviceObsoleteInfo(int atom_i, String name, int c, int usage, int diof) {
        super(name);
        atomIndex = atom_i;
        deviceName = name;
        case_no = c;
        usage_no = usage;
        di = diof;
    }

}
