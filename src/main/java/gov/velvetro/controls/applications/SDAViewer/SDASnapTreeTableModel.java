/*
 * Tree-table model over a JDOM element tree of file, case, set, snap and ftp elements, shown in
 * eight columns. It keeps two roots, the full tree and a copy with every element flagged old
 * removed, and swaps them when the skip-old flag flips; the copy starts as the displayed root. The
 * static getters read an identifier attribute from a node and, where it is absent, climb through
 * parent elements, so a snap row can show its set's, case's or file's values. getValueAt maps
 * columns to these getters and turns -1 or errors into empty cells.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.tools.dialogs.TreeTable.AbstractTreeTableModel;
import gov.velvetro.controls.tools.dialogs.TreeTable.TreeTableModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/*
* TreeTableModel for SDA Viewer
*/
public class SDASnapTreeTableModel extends AbstractTreeTableModel
{
    /**
     * The root not currently shown: after construction it holds the full tree while root holds the
     * filtered copy, and switchSkipOld swaps the two.
     */
    Element anotherRoot = null;

    /*
    * Make a copy, w/o the nodes which are flagged as old.
    * Returns null if el itself is old.
    */
    protected Element cloneNotOld(Element el)
    {
        // An old element drops out with its whole subtree, e.g. an old case removes all its sets.
        if(isOld(el)) return null;
        // A PlotDeviceElement is deep-cloned as is, so old descendants under it are kept.
        if(el instanceof PlotDeviceElement)
            return (org.jdom.Element)el.clone();
        // Only the name, attribute names and values, and child elements are copied; text content
        // is not carried into the copy.
        Element clone = new Element(el.getName());
        Iterator iter = el.getAttributes().iterator();
        while(iter.hasNext())
        {
            org.jdom.Attribute attr = (org.jdom.Attribute)iter.next();
            clone.setAttribute(attr.getName(), attr.getValue());
        }
        if(el.hasChildren())
        {
            iter = el.getChildren().iterator();
            while(iter.hasNext())
            {
                Element ch =  cloneNotOld((Element)iter.next());
                if(ch!=null) clone.addContent(ch);
            }
        }
        return clone;
    }

    /*************************************/
    /* To skip old data we switch between two models */
    protected boolean skipOld = true;
    public void setSkipOld(boolean flag)
    {
        // Switching only when the flag actually differs keeps root and anotherRoot paired with
        // skipOld.
        if(skipOld==flag) return;
        switchSkipOld();
    }

    public boolean getSkipOld()
    {
        return skipOld;
    }

    public boolean isSkipOld(){return skipOld;}

    public void switchSkipOld()
    {
        skipOld = !skipOld;
        if(anotherRoot == null) anotherRoot = cloneNotOld((Element)root);
        Element x = (Element)root;
        root        = anotherRoot;
        anotherRoot = x;
        fireTreeStructureChanged();
    }

    protected void pln(String s) { System.out.println(s); }

    /*************************************/
    public void fireTreeStructureChanged(Object src,Object[] path,int[] ind,Object[] ch)
    {
        super.fireTreeStructureChanged(src, path, ind, ch);
    }

    public void fireTreeStructureChanged()
    {
        Object[]    arr     = ((Element)root).getChildren().toArray();
        // A zero-filled index array with one entry per root child is sent along with the children
        // themselves.
        int[]                indices = new int[arr.length];
        fireTreeStructureChanged(this, new Object[] { ((Element)root) }, indices, arr);
    }


    public SDASnapTreeTableModel(org.jdom.Document doc)
    {
        // An empty sda element goes to the base constructor; root is overwritten with the
        // document's root when doc is given.
        super(new Element("sda"));
        if(doc != null) root = doc.getRootElement();

        // skipOld is still its initial true here, so the filtered copy is built and swapped in:
        // the tree starts without old nodes and anotherRoot keeps the full tree.
        if(skipOld) anotherRoot = cloneNotOld((Element)root);
        Element x = (Element)root;
        root = anotherRoot;
        anotherRoot = x;
    }

    public int getColumnCount() {
        return colNames.length;
    }

    public int getChildCount(Object node)
    {
        if(node == null) return 0;
        Element el  = (Element)node;
        if(!el.hasChildren()) return 0;
        List l = el.getChildren();
        return l.size();
    }

   /**
    * Formats column 1's time attribute, read as milliseconds since the epoch, as year-month-day
    * and 24-hour time.
    */
   protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String getCaseName(org.jdom.Element el)
     throws org.jdom.DataConversionException
    {
        // Set, snap and ftp climb through parents until a case supplies case_name; a file, the
        // root or any other element yields an empty string.
        if(el==null) return "";
        if(el.getName().equals("file")) return "";
        if(el.getName().equals("case")) return el.getAttributeValue("case_name");
        if(el.getName().equals("set")) return getCaseName(el.getParent());
        if(el.getName().equals("snap"))  return getCaseName(el.getParent());
        if(el.getName().equals("ftp"))  return getCaseName(el.getParent());
        return "";
    }

    public static int getFA(org.jdom.Element el)
     throws org.jdom.DataConversionException
    {
        if(el==null) return -1;
        if(el.getName().equals("file"))  return el.getAttribute("fa").getIntValue();
        if(el.getName().equals("case"))
        {
            // A case without its own fa takes it straight from its parent element's fa rather than
            // climbing further, while a set falls back recursively; so a snap under a set and case
            // with no fa gets its file's fa, e.g. 5. getFI follows the same order with fi.
            if(el.getAttribute("fa")==null) return el.getParent().getAttribute("fa").getIntValue();
            else return el.getAttribute("fa").getIntValue();
        }
        if(el.getName().equals("set"))
        {
        if(el.getAttribute("fa")==null) return getFA(el.getParent());
           else return el.getAttribute("fa").getIntValue();
        }
        if(el.getName().equals("snap"))  return getFA(el.getParent());
        if(el.getName().equals("ftp"))  return getFA(el.getParent());
        return -1;
    }

    public static boolean isOld(Element el)
    {
        // Only an old attribute equal to true, in any letter case, counts; a missing attribute or
        // any other value is not old.
        return "true".equalsIgnoreCase(el.getAttributeValue("old"));
    }

    public static int getFI(org.jdom.Element el)
     throws org.jdom.DataConversionException
    {
        if(el==null) return -1;
        if(el.getName().equals("file"))  
	  return el.getAttribute("fi").getIntValue();
        if(el.getName().equals("case"))
        {
            if(el.getAttribute("fi")==null) 
	      return el.getParent().getAttribute("fi").getIntValue();
            else return el.getAttribute("fi").getIntValue();
        }
        if(el.getName().equals("set"))
        {
	  if(el.getAttribute("fi")==null) 
	    return getFI(el.getParent());
	  else return el.getAttribute("fi").getIntValue();
        }
        if(el.getName().equals("snap"))  return getFI(el.getParent());
        if(el.getName().equals("ftp"))  return getFI(el.getParent());
        return -1;
    }

    public static int getCI(org.jdom.Element el)
     throws org.jdom.DataConversionException
    {
        if(el==null) return -1;
        // A case with no ci attribute matches no branch and yields -1, which the scalars tree
        // panel treats as a selected case; a snap or ftp uses its own ci if present, else its
        // parent's.
        if(el.getName().equals("case") && el.getAttributeValue("ci")!=null)  return el.getAttribute("ci").getIntValue();
        if(el.getName().equals("set"))  return el.getAttribute("ci").getIntValue();
        if(el.getName().equals("snap") && el.getAttributeValue("ci")!=null) return el.getAttribute("ci").getIntValue();
        if(el.getName().equals("snap"))  return getCI(el.getParent());
        if(el.getName().equals("ftp") && el.getAttributeValue("ci")!=null) return el.getAttribute("ci").getIntValue();
        if(el.getName().equals("ftp"))  return getCI(el.getParent());
        return -1;
    }


    public static int getSA(org.jdom.Element el)
     throws org.jdom.DataConversionException
    {
        if(el==null) return -1;
        // A case yields sa only if it has one, otherwise -1; a set reads its own sa, and snap or
        // ftp take their parent's.
        if(el.getName().equals("case") && el.getAttributeValue("sa")!=null) return el.getAttribute("sa").getIntValue();
        if(el.getName().equals("set"))  return el.getAttribute("sa").getIntValue();
        if(el.getName().equals("snap"))  return getSA (el.getParent());
        if(el.getName().equals("ftp"))  return getSA (el.getParent());
        return -1;
    }

    public static int getCA(org.jdom.Element el)
     throws org.jdom.DataConversionException
    {
        if(el==null) return -1;
        // ca is read only from a case: set, snap and ftp climb to it, and a file gives -1.
        if(el.getName().equals("case"))  return el.getAttribute("ca").getIntValue();
        if(el.getName().equals("set"))  return getCA(el.getParent());
        if(el.getName().equals("snap"))  return getCA(el.getParent());
        if(el.getName().equals("ftp"))  return getCA(el.getParent());
        return -1;
    }

    public static String getOld(org.jdom.Element el)
     throws org.jdom.DataConversionException
    {
        if(el==null) return null;
        // Returns the raw old value, not a boolean, inherited from set to case to file; snap and
        // ftp elements always give null here.
        if(el.getName().equals("file"))  return el.getAttributeValue("old");
        if(el.getName().equals("case"))
        {
            if(el.getAttributeValue("old")!=null) return el.getAttributeValue("old");
            return getOld(el.getParent()) ;
        }
        if(el.getName().equals("set"))
        {
            if(el.getAttributeValue("old") != null) return el.getAttributeValue("old");
            return getOld(el.getParent());
        }
        return null;
    }

    public Object getValueAt(Object node, int column)
    {
        if(node == null) return "";
        Element el = (Element)node;
        switch (column) {
        case 0:
                return getShortName(el);
        case 1:
            {
                org.jdom.Attribute t = el.getAttribute("time");
                try {
                    // A missing or unparsable time breaks out of the switch to the old marker
                    // below, so such a Time cell shows * or nothing.
                    if(t == null) break;
                    return sdf.format(new Date(t.getLongValue()));
                } catch (Exception e) { break;}
            }
        case 2:
            break;

        case 3:
            try {
                int fa = getFA(el);
                // -1 means no value was found on the element or its ancestors and shows as an
                // empty cell; any exception while reading also gives an empty cell. Columns 4 to 6
                // work the same way.
                if(fa==-1) return "";
                return ""+fa;
            } catch (Exception e) { return "";}

        case 4:
            try {
                int fi = getFI(el);
                if(fi==-1) return "";
                return ""+fi;
            } catch (Exception e) { return "";}

        case 5:
            try {
                int ci = getCI(el);
                if(ci==-1) return "";
                return ""+ci;
            } catch (Exception e) { return "";}
        case 6:
            try {
                int ca = getCA(el);
                if(ca==-1) return "";
                return ""+ca;
            } catch (Exception e) { return "";}
               case 7:
                       return getOwner(el);
        default:
            return "";
        }
        // "Over" column, also used when no time is available
        if(el.getAttributeValue("old")!= null) return "*";
        // The * above appears whenever an old attribute is present, whatever its value, so
        // old="false" is still marked; without one the cell is empty.
        return "";
    }

    public static String getOwner(org.jdom.Element el)
    {
        // A file's owner is the tag name of its parent element; a case uses its owner attribute if
        // present, and set, snap and ftp climb. The sda root gives an empty string and any other
        // element its own tag name.
        if(el.getName().equals("file"))     return el.getParent().getName();
        if(el.getName().equals("case"))
        {
            if(el.getAttributeValue("owner") !=null) return el.getAttributeValue("owner");
            else return getOwner(el.getParent());
        }
        if(el.getName().equals("set"))  return getOwner(el.getParent());
        if(el.getName().equals("snap"))  return getOwner(el.getParent());
        if(el.getName().equals("ftp"))  return getOwner(el.getParent());
        if(el.getName().equalsIgnoreCase("sda"))     return "";
        return el.getName();
    }

    /**
     * Positions match the column numbers in getValueAt, 0 to 7.
     */
    String[] colNames = {"Name", "Time", "Over", "File Alias", "File Index", "Collection", "Case Alias", "Owner"};

    public int getOriginalColumnIndex(String colName)
    {
        // Matches the plain names ignoring case, so "over" gives 2 but the displayed "-Over" gives
        // -1, as does any unknown name.
        for(int i=0; i<colNames.length; i++)
            if(colName.equalsIgnoreCase(colNames[i])) return i;
        return -1;
    }

    public String getColumnName(int column)
    {
        if (column < colNames.length) {
            // The Over header carries the skip-old state: "-Over" while old nodes are hidden,
            // "+Over" while they are shown.
            if(column==2 && skipOld) return "-"+colNames[column];
            if(column==2 && !skipOld) return "+"+colNames[column];
            return colNames[column];
        } else {
            return null;
        }
    }

    public Class getColumnClass(int column) {
        return column == 0 ? TreeTableModel.class : String.class;
    }

    public Object getChild(Object parent, int index)
    {
        if(parent==null) return null;
        Element el  = (Element)parent;
        if(!el.hasChildren()) return null;
        List l = el.getChildren();
        // Out-of-range indexes, negative or too large, return null instead of throwing.
        if(index<l.size() && index>=0) return l.get(index);
        else return null;
    }

    public boolean isLeaf(Object node)
    {
        return (node == null) ? true : getChildCount((Element)node) == 0;
    }

    public String getShortName(org.jdom.Element el)
    {
        if(el == null) return "";
        // Files show # plus their fa, e.g. fa 7 gives #7; cases show case_name and sets their sa.
        // Unlike the static getters, tag names here are compared ignoring case.
        if(el.getName().equalsIgnoreCase("file")) return "#"+ el.getAttributeValue("fa");
        if(el.getName().equalsIgnoreCase("case")) return el.getAttributeValue("case_name");
        if(el.getName().equalsIgnoreCase("set"))  return el.getAttributeValue("sa");
        if(el.getName().equalsIgnoreCase("snap"))
        {
            try
            {
            // Snap and ftp rows show the name plus a description lookup; any Throwable from the
            // lookup is printed and only the name is shown.
            return el.getAttributeValue("name")+" - "+DeviceDescription.getDescription(el.getAttributeValue("name"));
            } catch(java.lang.Throwable th)
            {
                pln("no descr. for "+el.getAttributeValue("name"));
                th.printStackTrace();
                return el.getAttributeValue("name");
            }
        }
        if(el.getName().equalsIgnoreCase("ftp"))
        {
            try
            {
            return el.getAttributeValue("name")+" - "+DeviceDescription.getDescription(el.getAttributeValue("name"));
            } catch(java.lang.Throwable th)
            {
                pln("no descr. for "+el.getAttributeValue("name"));
                th.printStackTrace();
                return el.getAttributeValue("name");
            }
        }
        return el.getName();
    }
}
