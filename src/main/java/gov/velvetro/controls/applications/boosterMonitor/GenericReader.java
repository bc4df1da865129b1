package gov.velvetro.controls.applications.boosterMonitor;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Builds a graph of GNode objects from an XML document. Each element becomes an instance of the
 * class named by the element in pkgName, and its attributes are passed to String setters.
 */
public class GenericReader  {


    private Document document;
    String xmlFile;
    InputSource xmlSource;
    Vector<GNode> allObjects;
    String pkgName;
    String[] topAttrNames=null;
    String[] topAttrValues=null;
    boolean uniqueRequired;


    public void setDocument(Document newDoc) {
        document=newDoc;
    }

    /**
     * xmlSource takes precedence over xmlFile when both are set. Returns true only if a Document
     * was produced, and walkDoc needs that document.
     */
    public boolean parseFile() {
        boolean rvalue=false;// default return value
        QValidate erH=null;
        if(xmlSource==null) {
            erH=new QValidate(xmlFile);
        } else {
            erH=new QValidate(xmlSource);
        }
        erH.parse();
        document=erH.getDocument();
        if(document!=null) {
            rvalue=true;
        }
        return rvalue;
    }

    /**
     * Expects exactly one argument, the XML file; any other count exits with status 1.
     */
    public static void main(String[] argv) {
        if (argv.length != 1) {
            System.exit(1);
        }

        String pkg="gov.velvetro.controls.applications.boosterMonitor";

        GenericReader gr=new GenericReader(argv[0],pkg);
        if(gr.parseFile()) {

            // run through the tree one time to get
            // all of the objects
            gr.walkDoc();


            // loop over all objects found
            GNode[] all=gr.getAllObjects();
            for(int i=0;i<all.length;i++) {
                System.out.println(all[i].getNodeName());
                String key=all[i].key();
                if(key==null) {
                    System.out.println("    Oops! no key!");
                } else {
                    System.out.println("    key=="+key);
                }
            }
        }// end if parse ok
    }// end main


    public GenericReader(String fname, String pkg) {
        xmlFile=fname;
        xmlSource=null;
        document=null;
        pkgName=pkg;
        allObjects=new Vector<GNode>();
        // Duplicate nodes are merged by default; see subNode.
        setUniqueRequired(true);
    }
    public void setUniqueRequired(boolean flag) {
        uniqueRequired=flag;
    }

    /**
     * Leaves file and package null. Set them before parseFile and walkDoc, or class names become
     * "null.<element>".
     */
    public GenericReader() {
        this(null,null);
    }

    protected void setXmlFile(String fname) {
        xmlFile=fname;
    }

    protected void setXmlSource(InputSource source) {
        xmlSource=source;
    }

    protected void setPackage(String pkg) {
        pkgName=pkg;
    }

    /**
     * Returns a new array on each call; the GNode objects themselves are shared with this reader.
     */
    public GNode[] getAllObjects() {
        GNode[] rvalue=new GNode[allObjects.size()];
        for(int i=0;i<allObjects.size();i++) {
            rvalue[i]=allObjects.get(i);
        }
        return rvalue;
    }

    /**
     * Stays null until walkDoc has run.
     */
    public String[] getTopLevelNames() {
        return topAttrNames;
    }

    public String[] getTopLevelValues() {
        return topAttrValues;
    }

    /**
     * The root element itself is not turned into a GNode. Only its attributes are kept, and each
     * of its children is walked as a top-level node with no parent. allObjects is never cleared,
     * so a second call adds to the earlier results.
     */
    public void walkDoc() {
        Node tnode=document.getDocumentElement();
        // grab top level attributes
        NamedNodeMap attrs=tnode.getAttributes();
        int alen=0;
        if(attrs!=null) {
            alen=attrs.getLength();
            topAttrNames=new String[alen];
            topAttrValues=new String[alen];
            for(int i=0;i<alen;i++) {
                String aname=attrs.item(i).getNodeName();
                String avalue=attrs.item(i).getNodeValue();
                topAttrNames[i]=aname;
                topAttrValues[i]=avalue;
            }
        }// end if attrs != null

        NodeList cnodes=tnode.getChildNodes();
        int nlen=cnodes.getLength();
        for(int i=0;i<nlen;i++) {
            org.w3c.dom.Node node = cnodes.item(i);
            subNode(node,null);
        }
    }// end walk doc

    /**
     * Builds the GNode for one element and its subtree and registers it in allObjects unless a
     * node with the same unique string is already there. It returns the new object even when that
     * object was merged into an existing one. Text nodes, and nodes whose class cannot be
     * instantiated, return null.
     */
    public GNode subNode(org.w3c.dom.Node theNode, GNode theParentClass) {
        String name=theNode.getNodeName();

        GNode theClass=null;

        if(name.equals("#text")) {
            if(theNode.getNodeValue()!=null) {
                String tmp1=theNode.getNodeValue().trim();
                if(tmp1.length()>0) {
                    System.out.println("what is this-> "+tmp1);
                }
            }
            return null;
        }
        NamedNodeMap attrs=theNode.getAttributes();
        int alen=0;
        // element name is taken as a class name in the configured package
        String pname=pkgName+"."+name;
        if(attrs!=null) {
            alen=attrs.getLength();
        }
        try {
            // The class is loaded without initialization. The subtype check below avoids a
            // ClassCastException for elements whose class is not a GNode.
            Class<?> nodeClass = Class.forName(pname, false, GenericReader.class.getClassLoader());
            if (GNode.class.isAssignableFrom(nodeClass)) {
                theClass = (GNode) (nodeClass.newInstance());
            } else {
                System.err.println("Unable to instantiate "+pname+" : not a "+GNode.class.getName());
            }
        } catch (Exception e) {
            System.err.println("Unable to instantiate "+pname+" :"+e);
        }
        if(theClass==null) {
            return null;
        }
        // each attribute is passed to the matching String setter
        Class[] parameters=new Class[1];
        Object[] parList=new Object[1];
        for(int i=0;i<alen;i++) {
            String aname=attrs.item(i).getNodeName();
            String avalue=attrs.item(i).getNodeValue();
            // The setter name is "set" plus the attribute name exactly, so attribute "Name" calls
            // setName(String) but "name" calls setname(String). A missing or failing setter is
            // logged and the remaining attributes are still applied.
            String setMethod="set"+aname;
            parList[0]=avalue;
            try {
                parameters[0]=Class.forName("java.lang.String");
                theClass.getClass().getMethod(setMethod,parameters).invoke(theClass,parList);
            } catch (Exception e) {
                System.err.println("could not invoke "+pname+" "+setMethod+":"+ e);
            }
        }
        NodeList cnodes=theNode.getChildNodes();
        int nlen=cnodes.getLength();
        for(int i=0;i<nlen;i++) {
            org.w3c.dom.Node node = cnodes.item(i);
            if(node.getNodeName().equals("#text")) {
                if(node.getNodeValue()!=null) {
                    String tmp1=node.getNodeValue().trim();
                    if(tmp1.length()>0) {
                        // Only the first non-blank text child is kept, and the loop stops there,
                        // so element children after it are not walked.
                        theClass.setNodeValue(tmp1);
                        break;
                    }
                }
            } else {
                GNode theChildClass=subNode(node,theClass);
                if(theChildClass!=null) {
                    theClass.addChild(theChildClass);
                }
            }
        }

        // At this point theClass should be "full"
        // check to see if it is unique
        boolean match=false;

        // The parent link is added after the children are walked, so the unique string below is
        // taken from the finished node.
        if(theParentClass!=null) {
            theClass.addParent(theParentClass);
        }
        // check to see if unique, if it is, put in list.
        String uniqueStr=theClass.getUniqueString();
        for(int i=0;i<allObjects.size();i++) {
            String unqid=allObjects.get(i).getUniqueString();
            // With uniqueRequired off, every node is appended even when unique strings repeat.
            if(uniqueRequired && unqid.equals(uniqueStr)) {
                // just add the parents and children from this
                // obj to the "found" obj
                match=true;
                GNode[] plist=theClass.allParents();
                GNode[] clist=theClass.allChildren();
                // Links the stored node already has are skipped, so merging the same element twice
                // adds no duplicate links.
                for(int j=0;j<plist.length;j++) {
                    if(allObjects.get(i).isChildOf(plist[j])) {
                    } else {
                        allObjects.get(i).addParent(plist[j]);
                    }
                }
                for(int j=0;j<clist.length;j++) {
                    if(allObjects.get(i).isParentOf(clist[j])){
                    } else {
                        allObjects.get(i).addChild(clist[j]);
                    }
                }
                break;
            }
        }
        if(match) {
        } else {
            allObjects.add(theClass);
        }

        return theClass;
    }// end subNode
}
