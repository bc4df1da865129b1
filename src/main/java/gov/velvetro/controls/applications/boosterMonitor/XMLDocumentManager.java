/*
 * Builds an in-memory DOM document whose doctype and root element both take a given name, with the
 * doctype's system id pointing at a matching .dtd file, and then fills it from a flat list of
 * GNode objects. The constructor runs init; callers then pass the node list with
 * setExternalObjects and optional root attributes with setTopLevel, and only then call buildTree,
 * which reads the node list. buildTree attaches every node that reports no parents under the root,
 * and doChild recursively turns each node and its children, found by key, into elements.
 * getDocument returns the result.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class XMLDocumentManager {
  private Document document;
  private String   xversion;
  private DocumentBuilder builder;
  private DocumentBuilderFactory factory;
  /**
   * Flat list of all nodes; parent and child links are resolved by matching keys with a linear
   * scan in doChild.
   */
  Vector<GNode> extObj;
  /**
   * Parallel to topAttrValues: buildTree reads both arrays with the same index, so the values
   * array must be at least as long as the names array.
   */
  String[] topAttrNames;
  String[] topAttrValues;

  /**
   * Only builds the document for the name in the first argument; with no arguments the array
   * access throws ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] argv) {
    String dtd = argv[0];
    new XMLDocumentManager(dtd);
  }

  public XMLDocumentManager(String qname) {
    init(qname,null);
  }

  public XMLDocumentManager(String qname, String base) {
    init(qname,base);
  }

  /**
   * Clears earlier settings, then picks the DTD location: with base "dtds" and qname
   * "BoosterMonitor" the path is "dtds/BoosterMonitor.dtd", and with no base, getDTDPath resolves
   * it.
   */
  public void init(String qname, String base) {
    topAttrNames = null;
    topAttrValues = null;
    extObj = null;
    // Access the dtds
    String dtdRef = qname + ".dtd";
    String dtdPath = null;
    if (base!=null) {
      if (!base.endsWith("/")) base += "/";
      dtdPath = base + dtdRef;
    } else {
      dtdPath = getDTDPath(dtdRef);
    }
    // Exceptions here are only printed, and execution continues to the lines after the block,
    // which read document.
    try {
      // Build a document builder
      factory = DocumentBuilderFactory.newInstance();
      factory.setValidating(true);
      factory.setIgnoringComments(true);
      builder = factory.newDocumentBuilder();
      DOMImplementation idom = 
          builder.getDOMImplementation();
      // The doctype carries the name and the dtd path as system id, with no public id.
      DocumentType docType = idom.createDocumentType(qname,null,dtdPath);
      // The root element has no namespace URI.
      document = idom.createDocument(null,qname,docType);
      System.out.println("dtd->" + dtdPath + " qn=" + qname);
    } catch (Exception e) {
      System.err.println("oops:" + e);
    }
    System.out.println(dtdPath);
    DocumentType dt = document.getDoctype();
    // Every root gets Name="OnTheFly" here; a top-level attribute also called "Name" would
    // overwrite it later in buildTree.
    document.getDocumentElement().setAttribute("Name","OnTheFly");
    System.out.println(dt.getName());
  }

  /** Set external data tree */
  public void setExternalObjects(Vector<GNode> v) {extObj = v;}
  /** Set the top level attribute defaults */
  public void setTopLevel(String[] names, String[] values) {
    topAttrNames = names;
    topAttrValues = values;
  }

  public Document getDocument() {return document;}

  /**
   * If the dtdpath system property is set, it returns that directory plus the name without
   * checking that the file exists. Otherwise it looks in user.dir: with user.dir "/home/x" it
   * returns "file:/home/x/BoosterMonitor.dtd" if the file exists, and null if it does not.
   */
  private String getDTDPath(String name) {
    String cpath = System.getProperty("dtdpath");
    String cwd   = System.getProperty("user.dir");
    String path = null;

    if (cpath != null) {
      if (!cpath.endsWith("/")) cpath += "/";
      path = cpath+name;
    } else {
      String tpath = cwd+"/";
      tpath += name;
System.out.println(tpath);
      File f = new File(tpath);
      if (f.exists()) path = "file:" + tpath;
    }
    return path;
  }

  /**
   * alist and vlist are parallel arrays, so vlist must be at least as long as alist. A null value
   * adds no text child.
   */
  public Element createTag(String name, String[] alist, String[] vlist,
                           String value) {
    Element tag = document.createElement(name);
    for (int i=0;i<alist.length;i++) {
      tag.setAttribute(alist[i],vlist[i]);
    }
    if (value!=null) {
      Text vnode = document.createTextNode(value);
      tag.appendChild(vnode);
    }
    return tag;
  }

  public void appendChild(Element parent, Element child) {
    parent.appendChild(child);
  }

  /**
   * Follows DOM insertBefore, so a null refc places the child at the end.
   */
  public void appendChild(Element parent, Element child, Element refc) {
    parent.insertBefore(child,refc);
  }

  /**
   * Only stored and returned; nothing in this class reads it when building the tree.
   */
  public void setXMLVersion(String v) {xversion = v;}
  public String getXMLVersion() {return xversion;}

  public void buildTree() {
    Element topNode = document.getDocumentElement();
    if (topAttrNames!=null) {
      for (int i=0;i<topAttrNames.length;i++) {
        topNode.setAttribute(topAttrNames[i],topAttrValues[i]);
      }
    }
    for (int i=0;i<extObj.size();i++) {
      GNode b = extObj.get(i);
      GNode[] parents = b.allParents();
      // Nodes with no parents are the roots and become direct children of the document element, in
      // list order.
      if (parents.length==0) {
        String pkey = b.key();
        Element child = doChild(pkey);
        appendChild(topNode,child);
      }
    }
  }

  // This method returns a dom element that corresponds to the input key
  Element doChild(String key) {
    // Stays null when no node in extObj has the given key.
    Element tnode=null;
    for (int i=0;i<extObj.size();i++) {
      GNode b = extObj.get(i);
      if (b.key().equals(key)) {
        GNode[] children = b.allChildren();
        String[] ckeys = new String[children.length];
        for (int j=0;j<children.length;j++) ckeys[j] = children[j].key();
        // can create the dom element with all the data here
        String name = b.getNodeName();
        String[] attrNames = b.getAttributeNames();
        String[] attrValues= b.getAttributeValues();
        String value = b.getNodeValue();
        tnode = createTag(name,attrNames,attrValues,value);
        // Each child key causes another recursive call, so the child links must contain no cycle.
        // A node listed under several parents gets a separate element built under each of them.
        for (int j=0;j<ckeys.length;j++) {
          Element child = doChild(ckeys[j]);
          appendChild(tnode,child);
        }
        // Only the first node with a matching key is used; any later node with the same key is
        // ignored.
        break;
      }
    }
    return tnode;
  }

  /**
   * Prints the key, then for example "  Children:a:b" and "  Parents:c" on two lines; with no
   * children or parents, only the labels appear.
   */
  public void keyDump(GNode g) {
    System.out.println(g.key());
    GNode[] children = g.allChildren();
    GNode[] parents  = g.allParents();
    String[] ck = new String[children.length];
    String[] pk = new String[parents.length];
    for (int i=0;i<children.length;i++) ck[i] = children[i].key();
    for (int i=0;i<parents.length;i++) pk[i] = parents[i].key();
    StringBuffer bstr = new StringBuffer("  Children");
    for (int i=0;i<ck.length;i++) {
      bstr.append(":");
      bstr.append(ck[i]);
    }
    bstr.append("\n  Parents");
    for (int i=0;i<pk.length;i++) {
      bstr.append(":");
      bstr.append(pk[i]);
    }
    System.out.println(bstr.toString());
  }
}
