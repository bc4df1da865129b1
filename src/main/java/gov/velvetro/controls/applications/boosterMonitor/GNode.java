package gov.velvetro.controls.applications.boosterMonitor;

//************************************************************************
//
// GNode provides an interface to a class that can
// be an entry in a graph structure.
//
//************************************************************************

public interface GNode {

// A node can have many "children" and "parent".

// Add a parent to this node.
public abstract void addParent(GNode parent);

// Add a child to this node.
public abstract void addChild(GNode child);

// Remove a child from this node.
public abstract void removeChild(GNode child);

// Remove a parent from this node.
public abstract void removeParent(GNode parent);

// return "unique" key to sort on.
public abstract String key();

// Is this node a child of arg.
public abstract boolean isChildOf(GNode arg);

// Is this node the parent of arg.
public abstract boolean isParentOf(GNode arg);

// Return a list of all parents of this node.
public abstract GNode[] allParents();

// Return a list of all children of this node.
public abstract GNode[] allChildren();

// Return the name of this node.
public abstract String getNodeName();

// Return the value of this node.
public abstract String getNodeValue();

// Set the value of this node.
public abstract void setNodeValue(String value);

// Return the names of the attributes of this node.
public abstract String[] getAttributeNames();

// Return the values of the attributes of this node.
public abstract String[] getAttributeValues();

// Return a string guaranteed to be "unique" for this type of node.
public abstract String getUniqueString();


} // end of GNode
