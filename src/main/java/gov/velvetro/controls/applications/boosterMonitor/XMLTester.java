/*
 * Command-line driver that runs only when the first argument is "BoosterMonitor" and the second
 * argument names an input file. It reads devices, snapshots and actions from that file as GNodes,
 * builds a DOM through XMLDocumentManager, and writes the result to xt2.xml if validation passes.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.util.Vector;

import org.w3c.dom.Document;

public class XMLTester {
  public static void main(String[] argv) {
    XMLTester xt = new XMLTester();
    if (argv[0].equals("BoosterMonitor")) xt.test2(argv[0],argv[1]);
  }

  /**
   * Collects nodes in the order they are added: devices, then snapshots, then actions.
   */
  Vector<GNode> xobj = new Vector<GNode>();

  public void add(GNode[] nodes) {
    if (nodes.length==0) return;
    for (int i=0;i<nodes.length;i++) {
      xobj.add(nodes[i]);
    }
  }

  public void test2(String qname, String fname) {
    String pkg = "gov.velvetro.controls.applications.boosterMonitor";
    BoosterMonitorReader gr = new BoosterMonitorReader(fname,pkg);
    boolean ok = gr.execute();
    // If the read fails, xobj stays empty, but the document is still built with only its root and
    // then written.
    if (ok) {
      add(gr.getAccDevices());
      add(gr.getSnapshots());
      add(gr.getActions());
    }
    XMLDocumentManager dman = new XMLDocumentManager(qname);
    dman.setExternalObjects(xobj);
    // The top-level attributes come from the reader whether or not execute succeeded.
    dman.setTopLevel(gr.getTopLevelNames(),gr.getTopLevelValues());
    dman.buildTree();
    Document doc = dman.getDocument();
    if (doc!=null) {
      String dtdRef = qname+".dtd";
      System.out.println("ref: " + dtdRef);
      QXMLWriter writer = new QXMLWriter(doc,"xt2.xml",dtdRef);
      writer.buildXMLString();
      // If validation fails, nothing is written to the file; the generated XML text is printed to
      // standard output.
      if (writer.validateXMLString()) writer.write();
      else {
        System.out.println("Testing...");
        System.out.println(writer.getXMLString());
      }
    }
  }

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
