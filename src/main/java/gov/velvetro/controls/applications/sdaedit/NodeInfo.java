package gov.velvetro.controls.applications.sdaedit;

import javax.swing.tree.DefaultMutableTreeNode;

// This sub-class of DefaultMutableTreeNode exists to
// hold the atom index of each node.
public class NodeInfo extends DefaultMutableTreeNode
{

	private static final long serialVersionUID = 1L;

	/**
	 * index holds the atom index of the node; it stays 0 until the constructor sets it.
	 */
	public int index = 0;
	public String name;
	public String description;
	public boolean devicesLoaded = false; // true means devices for this folder have been loaded

	// the constructor sets the index, name and description
	public NodeInfo(int num, String nodeName, String desc)
	{
		// the toString method of the
		// base class needs to see the node name, so we
		// put it into the base class.
		super(nodeName);
		index  = num;
		// name copies the user object given to super, so the two must be changed together.
		name  = nodeName;
		description = desc;
	}

}
