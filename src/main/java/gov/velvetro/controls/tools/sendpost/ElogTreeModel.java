package gov.velvetro.controls.tools.sendpost;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Creates a tree model from the notebook list of SendPostUtil
 *
 */
public class ElogTreeModel implements TreeModel {
    
    private final ElogTreeModelRoot root;
    private final Logger log = Logger.getLogger("gov.velvetro.controls.framework");
    private final Set usedObjects= new HashSet();
    
    /**
     * Flattens a selected path into a 9-slot array: 0 is the logbook short name, 1 its display
     * name, 2 the page number or category name, 3 the node text, 4 and 5 the tag or source, and 8
     * the logType. Slots 6 and 7 are never set here and stay null.
     */
    public String[] getElogAddress(TreePath path) {
        
        String[] elogInfo = new String[9];
        
        if (path!=null) {
            // For each element in the path, check which one it is and 
            // set the appropriate field in the return String[] 
            int count =path.getPathCount(); 
            
            // Index 0 is the root and carries no address data.
            for (int i=1;i<count;i++){
                Object tmp=path.getPathComponent(i);
                
                switch (i) {
                    case 1: // Logbook name  or logbook object
                        elogInfo[0] = ((ElogObject) tmp).shortName; // Use the Short name as the logbook name
                        elogInfo[8] = Integer.toString(((ElogObject) tmp).logType);
                        elogInfo[1] = tmp.toString(); 
                        break;
                    case 2:  // Page number  or Category name or category object
                        if (tmp instanceof NotebookListInfo) {
                            elogInfo[2] = Integer.toString(((NotebookListInfo) tmp).pageNumber);
                        } else if (tmp instanceof ElogCategoryBD2013) {
                             elogInfo[2] = ((ElogCategoryBD2013)tmp).toString();
                        } else if (tmp instanceof ElogCategoryECL) {
                             elogInfo[2] = ((ElogCategoryECL)tmp).toString();
                        } else {
                            elogInfo[2]=(String) tmp;
                            
                        }
                        elogInfo[3] = tmp.toString(); 
                        break;
                        
                    case 3: // Title / Tag
                        // The first source of a page is the empty string, so choosing it leaves
                        // slots 4 and 5 null.
                        if (((String) tmp).length() > 0) {
                            elogInfo[4] = (String)tmp; 
                            elogInfo[5] = (String)tmp; // Use log Info as originator as well
                        }
                }
                
            }
        }
        return elogInfo;
    }
    
    /**
     * Inverse of getElogAddress, using slots 0, 2 and 4. Returns the deepest path that matches; a
     * null or unknown logbook gives a path holding only the root.
     */
    public TreePath getElogPath(String[] elogInfo){
        
        ArrayList al = new ArrayList();
        
        al.add(root);
        ElogObject obj=null;

        
        String elogName=elogInfo[0];
        int count=root.size();
        
        for (int i=0; (elogName!=null) && (i<count); i++) {
            obj = (ElogObject) root.get(i);

            if (elogName.equals(obj.shortName)) { // Found the notebook
                al.add(obj);
                getChildCount((Object)obj); // This is needed to initialise the tree properly, otherwise the path is not shown when it actually goes to JTree
                break;
            }
            else obj=null;
        }
        
        if (obj==null) return new TreePath(al.toArray()); // Description:
                // Constructs a TreePath from an array of Object. The data in
                // the array is not verified in anyway, but it is assumed the
                // array is ordered such that it defines a valid tree
                // path. Uses from TreePath:
                // If the length of the array is zero, or the first element is
                // null, a TreePath of length 0 without a parent is created. 
                // Otherwise, this invokes the constructor with the tail of path
                // and uses the result as the parent.
        
        
        
        Object elog2=null;
        //elogInfo[2] stores the category name (path[2]) (Title for ECL, page number integer for BD)
        String elogCategory=elogInfo[2];
        // getChildCount above has already loaded the categories; after a failed download this is 0
        // and the loop finds nothing.
        count=obj.categories.size();
        //elogInfo[8] stores the logType
        
        //logType 0 is BD original, 1 is ECL, 2 is BD2013+
        
        for (int i=0; (elogCategory!=null) && (i<count);i++) {

            elog2=obj.categories.get(i);
            if (elog2 instanceof NotebookListInfo) {
                if (elogCategory.equals(Integer.toString(((NotebookListInfo) (elog2)).pageNumber))){
                    al.add(elog2);
                    getChildCount(elog2); // This is needed to initialise the tree properly, otherwise the path is not shown when it actually goes to JTree
                    break;
                }
            
                else elog2=null;
            } else if (elog2 instanceof ElogCategoryBD2013) {
                if (elogCategory.equals(((ElogCategoryBD2013)elog2).toString())){
                    al.add(elog2);
                    getChildCount(elog2);
                
                    break;
                }
            
                else elog2=null;
            } else if (elog2 instanceof ElogCategoryECL) {
                if (elogCategory.equals(((ElogCategoryECL)elog2).toString())){
                    al.add(elog2);
                    getChildCount(elog2);
                
                    break;
                }
            
                else elog2=null;
            } else {
                if (elogCategory.equals((String) elog2)){
                    al.add(elog2);
                    getChildCount(elog2);
                
                    break;
                }
            
                else elog2=null;
            
            }
            
        }
        if (elog2==null) return new TreePath(al.toArray());
        
        String tag0=null;
        Object tag=null;
        String elogTag=elogInfo[4];
        count=obj.subCategories.size();
        // The tag is looked up in the logbook's subCategories, which for ECL is the shared tag
        // list.
        for (int i=0; (tag==null) && (elogTag!=null) && (i<count); i++) {
            tag0=(String)obj.subCategories.get(i);
            
            if ((elogTag.equals(tag0))) { // Found the tag
                al.add(tag0);
                break;
            }
        }
        
               
        return new TreePath(al.toArray());
    }
    
    public ElogTreeModel(SendPostUtil util) {
        root = new ElogTreeModelRoot(util);
    }
    
    public Object getRoot() {
        return root;
    }
    
    /**
     * Children are downloaded lazily on the first count. A node goes into usedObjects even when
     * loading fails, so a failed download is not retried and the node shows no children. These
     * classes don't override equals, so the set compares nodes by identity.
     */
    public int getChildCount(Object object) {
        
        if (object instanceof ElogTreeModelRoot) {
            return ((ElogTreeModelRoot)object).size();
            
        } else if (object instanceof ElogObject) {
            
            if (!usedObjects.contains(object)) {
                try {
                    ((ElogObject) object).getCategories();
                } catch (Exception e) {
                    log.log(Level.WARNING, "Can not download NotebookObject", e);
                    
                }
                usedObjects.add(object);
            }
            
            return ((ElogObject) object).categories.size();
            
        } else if (object instanceof NotebookListInfo) {
            // Pages of a BD original notebook, the sources have to be downloaded
            
            if (!usedObjects.contains(object) ) {
                try {
                    ((NotebookListInfo)object).getInfo();
                    
                } catch (Exception e) {
                    log.log(Level.WARNING, "Can not download NotebookListInfo", e);
                    
                }
                usedObjects.add(object);
            }
            
            return ((NotebookListInfo)object).sources.size();
        } else if (object instanceof ElogCategoryECL){
           ((ElogCategoryECL)object).parentObj.getSubCategories(null);
           // All category nodes of one logbook share the parent's subCategories list.
           return ((ElogCategoryECL)object).parentObj.subCategories.size();
           
        } else if (object instanceof ElogCategoryBD2013) {
           ((ElogCategoryBD2013)object).parentObj.getSubCategories(null);
           
            // BD2013 never loads sub-categories, so its categories have no children.
            return ((ElogCategoryBD2013)object).parentObj.subCategories.size();
        
        }
               
        return 0;
    }
    
    /**
     * The lists are filled lazily by getChildCount, so it must have run for this parent first. An
     * index past the end throws IndexOutOfBoundsException.
     */
    public Object getChild(Object parent, int index) {

        
        if (parent instanceof ElogTreeModelRoot) {
            return ((ElogTreeModelRoot)parent).get(index);
            
        } else  if (parent instanceof ElogObject) {
            return ((ElogObject) parent).categories.get(index);
            
        } else  if (parent instanceof NotebookListInfo) {
            return ((NotebookListInfo) parent).sources.get(index);
            
        } else  if (parent instanceof ElogCategoryECL) {
            return ((ElogCategoryECL) parent).parentObj.subCategories.get(index);
        
        } else  if (parent instanceof ElogCategoryBD2013) {
            return ((ElogCategoryBD2013) parent).parentObj.subCategories.get(index);
        
        } else {
            return null; // Shouldn't happen            
        }
    }
    
    public int getIndexOfChild(Object parent, Object child) {

        if (parent instanceof ElogTreeModelRoot) {
            return ((ElogTreeModelRoot)parent).indexOf(child);
            
        } else if (parent instanceof ElogObject) {
            return ((ElogObject) parent).categories.indexOf(child);
            
        } else if (parent instanceof NotebookListInfo) {
            return ((NotebookListInfo)parent).sources.indexOf(child);
            
        } else if (parent instanceof ElogCategoryECL) {
            return ((ElogCategoryECL)parent).parentObj.subCategories.indexOf(child);
            
        } else if (parent instanceof ElogCategoryBD2013) {
            return ((ElogCategoryBD2013)parent).parentObj.subCategories.indexOf(child);
            
        } else {
            return -1; // Shouldn't happen
        }
    } 
    
    /**
     * Only Strings are leaves: page sources, tags and BD2013 category names. A logbook or page
     * whose download failed is still a non-leaf with zero children.
     */
    public boolean isLeaf(Object node) {
        return node instanceof String;
    }
    
    
    /**
     * A snapshot of SendPostUtil.notebookList values taken at construction; entries added to it
     * later do not appear here.
     */
    private class ElogTreeModelRoot extends ArrayList {
        public ElogTreeModelRoot(SendPostUtil util) {
            for (Iterator it = SendPostUtil.notebookList.values().iterator(); it.hasNext();)
                add(it.next());
            
        }
    }
    
    // Implement TreeModelListener
    public void addTreeModelListener(TreeModelListener l) {
    }
    /**
     * Listeners are neither stored nor notified, so changes to the lists are never announced to a
     * JTree.
     */
    public void removeTreeModelListener(TreeModelListener l) {
    }
    public void valueForPathChanged(TreePath path, Object newValue) {
    }
    
    
    
}
