/*
 * Base GNode that gives each node a key and keeps its parent and child links in two vectors,
 * matching nodes by key rather than by reference. Subclasses supply the node name and value and
 * may add attribute names and values, which getUniqueString joins into one descriptive string.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.util.Vector;

abstract class BasicGNode implements GNode
{

   protected String key;
   protected String value = null;
   protected Vector<GNode> parents;
   protected Vector<GNode>  children;
   /**
    * Shared by all instances; each constructor call increments it, so keys run "1", "2", and so on
    * in creation order within one JVM.
    */
   private static int counter = 0;

   public abstract void setNodeValue(String newValue);
   public abstract String getNodeName();
   public abstract String getNodeValue();

   public String key() { return key; }

   private String newKey() {
     counter++;
	 return new Integer(counter).toString();
   }

   public BasicGNode() {
    key = newKey();
	parents  = new Vector<GNode>();
	children = new Vector<GNode>();
   }

   public void addParent(GNode parent) {
     if (parent !=  null) parents.add(parent);
   }

   public void addChild(GNode child) {
     if (child != null) children.add(child);
   }

   /**
    * Removes only the first parent whose key matches; removeChild below works the same way on
    * children.
    */
   public void removeParent(GNode parent) {
     if (parent != null) {
	   String key = parent.key();
       for (int i = 0; i < parents.size(); i++) {
	     if (parents.get(i).key().equals(key)) {parents.remove(i); return;}
	   }
	 }
   }

   public void removeChild(GNode child) {
     if (child != null) {
	   String key = child.key();
       for (int i = 0; i < children.size(); i++) {
	     if (children.get(i).key().equals(key)) {children.remove(i); return;}
	   }
	 }
   }

   public boolean isChildOf(GNode parent) {
     boolean rvalue = false;
     if (parent != null) {
	   String key = parent.key();
       for (int i = 0; i < parents.size(); i++) {
	     if (parents.get(i).key().equals(key)) {rvalue = true; return rvalue;}
	   }
	 }
	 return rvalue;
   }

   public boolean isParentOf(GNode child) {
     boolean rvalue = false;
     if (child != null) {
	   String key = child.key();
       for (int i = 0; i < children.size(); i++) {
	     if (children.get(i).key().equals(key)) {rvalue = true; return rvalue;}
	   }
	 }
	 return rvalue;
   }

   public GNode[] allParents() {
     GNode[] rvalue = new GNode[parents.size()]; 
     for (int i = 0; i < parents.size(); i++) rvalue[i] = parents.get(i);
	 return rvalue;
   }

   public GNode[] allChildren() {
     GNode[] rvalue = new GNode[children.size()]; 
     for (int i = 0; i < children.size(); i++) rvalue[i] = children.get(i);
	 return rvalue;
   }

   /** This base method is designed to be overridden by classes which have potentially 
     * non-empty attributes to describe themselves.
     */
   public String[] getAttributeNames()
   {
      String[] rvalue = new String[0];
      return rvalue;
   }
   public String[] getAttributeValues()
   {
      String[] rvalue = new String[0];
      return rvalue;
   }
   public String getUniqueString()
   {
      // return <attrName=attrValue>...<Text=nodeValue>
      StringBuffer sb = new StringBuffer();
      String[] n = getAttributeNames();
      String[] a = getAttributeValues();
      // The loop runs over the values array and reads the name at the same index, so a subclass
      // must return at least as many names as values; for example names {Grade}, values {5} and
      // node value x give <Grade=5><Text=x>.
      for (int i = 0; i < a.length; i++) {
         sb.append("<" + n[i] + "=" + a[i] + ">");
      }
      sb.append("<Text=" + getNodeValue() + ">");
      return sb.toString();
   }
}
