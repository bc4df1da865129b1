/*
 * Builds a servlet query from the request dialog's settings, fetches a gzip-compressed XML
 * snapshot tree, parses it with JDOM and shows it in a tree table. The fetched document is held in
 * doc and wrapped by a new SDASnapTreeTableModel each time. Reload replaces doc, while add merges
 * the new response into it. Header clicks sort subtrees through the comparators and the sign array
 * dir. A right click records menuNode, which the popup's properties action then reads.
 * getSelectedSnaps turns the selected rows into a flat "plot_request" element of snap and ftp
 * copies.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.tools.JDomPlus.GeneralUtils;
import gov.velvetro.controls.tools.dialogs.SDATreeRequestDialog;
import gov.velvetro.controls.tools.dialogs.TreeTable.JTreeTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.tree.TreePath;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/*
*     Class to display snapshot tree and properties
*
*/
public class SDASnapTreePanel extends JPanel {
private static final long serialVersionUID = 1L;
protected JScrollPane jScrollPane1 = new JScrollPane();
protected GridBagLayout gridBagLayout1 = new GridBagLayout();
/**
 * Tree table inside jScrollPane1; its model is replaced on every successful load or merge.
 */
protected JTreeTable tree = new JTreeTable();

/**
 * Single request dialog shared by reload, add and formURL, so settings stay from one request to
 * the next, including edits made before a cancel.
 */
protected SDATreeRequestDialog dialog = new SDATreeRequestDialog();
/**
 * Null until a load succeeds; header sorting and sortPass dereference it, so they assume a tree
 * has been loaded.
 */
protected SDASnapTreeTableModel model = null;
/**
 * Shared parser; once a load has set myFactory on it, the snapshot-properties request also parses
 * with that factory, because nothing resets it.
 */
protected SAXBuilder builder = new SAXBuilder();

/**
 * Returns a query string that starts with "?"; needAnd records whether an "&" must come before the
 * next parameter. For example, when no test group is hidden and all four groups use LastN with
 * N=20, the result is "?test=true&last=20".
 */
public static String formURL(SDATreeRequestDialog d){
    StringBuffer sb = new StringBuffer("?");
    boolean needAnd =  false;
    // With no test group hidden, one test=true stands in for the four separate flags.
    if( !d.isHideTestCS() && !d.isHideTestE835() &&
    !d.isHideTestPbar() && !d.isHideTestR()){
        sb.append( "test=true");
        needAnd = true;
    }else{
        if( !d.isHideTestCS()){
            if (needAnd)
                sb.append("&");
            sb.append( "cstest=true");
            needAnd = true;
        };
        if( !d.isHideTestR()){
            if( needAnd)
                sb.append("&");
            sb.append( "recyclertest=true");
            needAnd = true;
        };
        if( !d.isHideTestE835()){
            if( needAnd)
                sb.append("&");
            sb.append("e835test=true");
            needAnd = true;
        }
        if( !d.isHideTestPbar()){
            if( needAnd)
                sb.append("&");
            sb.append("pbartest=true");
            needAnd = true;
        }
    }
    // Early returns here and in the next two shortcuts skip every FA, FI and per-group parameter
    // below, even if those are set.
    if( d.isColliderAll() && d.isE835All() && d.isPbarAll() && d.isRecyclerAll()){
        if( needAnd)
            sb.append("&");
        sb.append("last=ALL");
        return sb.toString();
    }
    // The pairwise checks collider==e835, e835==pbar and recycler==pbar make all four N equal, so
    // the collider value stands for all of them.
    if( d.isColliderLastN() && d.isE835LastN() && d.isPbarLastN() && d.isRecyclerLastN() &&
    d.getColliderN() == d.getE835N() && d.getE835N() == d.getPbarN() && d.getRecyclerN() == d.getPbarN()){
        if( needAnd)
            sb.append("&");
        sb.append("last=");
        sb.append(d.getColliderN());
        return sb.toString();
    }
    // Shortcut used only when all four groups use T1T2 with the same t1 and the same t2; it emits
    // one shared window.
    if( d.isColliderT1T2() && d.isE835T1T2() && d.isPbarT1T2() && d.isRecyclerT1T2() &&
    d.getColliderT1() == d.getE835T1() && d.getE835T1() == d.getPbarT1() &&
            d.getE835T1() == d.getRecyclerT1() &&
    d.getColliderT2() == d.getE835T2() && d.getE835T2() == d.getPbarT2() &&
            d.getE835T2() == d.getRecyclerT2()){
        if( needAnd )
            sb.append("&");
        sb.append("t1=");
        sb.append(d.getColliderT1());
        sb.append("&");
        sb.append("t2=");
        sb.append(d.getColliderT2());
        return sb.toString();
    }
    // Per-group range: ALL takes precedence over LastN, and a group with neither adds nothing.
    if( d.isColliderAll()){
        if( needAnd)
            sb.append("&");
        sb.append("cslast=ALL");
        needAnd = true;
    }else{
        if( d.isColliderLastN()){
            if( needAnd)
                sb.append("&");
            sb.append("cslast=");
            sb.append(d.getColliderN());
            needAnd = true;
        }
    };
    if( d.isRecyclerAll()){
        if( needAnd)
            sb.append("&");
        sb.append("recyclerlast=ALL");
        needAnd = true;
    }else{
        if( d.isRecyclerLastN()){
            if( needAnd)
                sb.append("&");
            sb.append("recyclerlast=");
            sb.append(d.getRecyclerN());
            needAnd = true;
        }
    };
    if( d.isE835All()){
        if( needAnd)
            sb.append("&");
        sb.append("e835last=ALL");
        needAnd = true;
    }else{
        if( d.isE835LastN()){
            if( needAnd)
                sb.append("&");
            sb.append("e835last=");
            sb.append(d.getE835N());
            needAnd = true;
        }
    };
    if( d.isPbarAll()){
        if( needAnd)
            sb.append("&");
        sb.append("pbarlast=ALL");
        needAnd = true;
    }else{
        if( d.isPbarLastN()){
            if( needAnd)
                sb.append("&");
            sb.append("pbarlast=");
            sb.append(d.getPbarN());
            needAnd = true;
        }
    };
    // A single value is sent when min equals max; otherwise max and min go as two parameters.
    // Collider FA and FI read the same min/max pair.
    if( d.isColliderFA()){
        if( needAnd)
            sb.append("&");
        if( d.getColliderMin() == d.getColliderMax()){ 
            sb.append( "csfa=");
            sb.append(d.getColliderMax());
        }else{
            sb.append("csfamax=");
            sb.append(d.getColliderMax());
            sb.append("&");
            sb.append("csfamin=");
            sb.append(d.getColliderMin());
        }
        needAnd = true;
    };
    if( d.isRecyclerFA()){
        if( needAnd)
            sb.append("&");
        if( d.getRecyclerMin() == d.getRecyclerMax()){ 
            sb.append( "recyclerfa=");
            sb.append(d.getRecyclerMax());
        }else{
            sb.append("recyclerfamax=");
            sb.append(d.getRecyclerMax());
            sb.append("&");
            sb.append("recyclerfamin=");
            sb.append(d.getRecyclerMin());
        }
        needAnd = true;
    };
    if( d.isE835FA()){
        if( needAnd)
            sb.append("&");
        if( d.getE835Min() == d.getE835Max()){ 
            sb.append( "e835fa=");
            sb.append(d.getE835Max());
        }else{
            sb.append("e835famax=");
            sb.append(d.getE835Max());
            sb.append("&");
            sb.append("e835famin=");
            sb.append(d.getE835Min());
        }
        needAnd = true;
    };
    if( d.isPbarFA()){
        if( needAnd)
            sb.append("&");
        if( d.getPbarMin() == d.getPbarMax()){ 
            sb.append( "pbarfa=");
            sb.append(d.getPbarMax());
        }else{
            sb.append("pbarfamax=");
            sb.append(d.getPbarMax());
            sb.append("&");
            sb.append("pbarfamin=");
            sb.append(d.getPbarMin());
        }
        needAnd = true;
    };
    if( d.isColliderFI()){
        if( needAnd)
            sb.append("&");
        if( d.getColliderMin() == d.getColliderMax()){ 
            sb.append( "csfi=");
            sb.append(d.getColliderMax());
        }else{
            sb.append("csfimax=");
            sb.append(d.getColliderMax());
            sb.append("&");
            sb.append("csfimin=");
            sb.append(d.getColliderMin());
        }
        needAnd = true;
    };
    if( d.isRecyclerFI()){
        if( needAnd)
            sb.append("&");
        // Recycler FI treats -1 as an unset bound: min=5,max=-1 gives "recyclerfi=5"; min=-1,max=7
        // gives "recyclerfi=7"; min=3,max=7 gives "recyclerfimax=7&recyclerfimin=3". The other
        // groups have no such -1 case.
        if( (d.getRecyclerMin() == d.getRecyclerMax()) || (d.getRecyclerMax() == -1)){ 
            sb.append( "recyclerfi=");
            sb.append(d.getRecyclerMin());
        }else if ((d.getRecyclerMin() == -1)&&(d.getRecyclerMax() != -1)){
            sb.append( "recyclerfi=");
            sb.append(d.getRecyclerMax());
        }else{
            sb.append("recyclerfimax=");
            sb.append(d.getRecyclerMax());
            sb.append("&");
            sb.append("recyclerfimin=");
            sb.append(d.getRecyclerMin());
        }
        needAnd = true;
    };
    if( d.isE835FI()){
        if( needAnd)
            sb.append("&");
        if( d.getE835Min() == d.getE835Max()){ 
            sb.append( "e835fi=");
            sb.append(d.getE835Max());
        }else{
            sb.append("e835fimax=");
            sb.append(d.getE835Max());
            sb.append("&");
            sb.append("e835fimin=");
            sb.append(d.getE835Min());
        }
        needAnd = true;
    };
    if( d.isPbarFI()){
        if( needAnd)
            sb.append("&");
        if( d.getPbarMin() == d.getPbarMax()){ 
            sb.append( "pbarfi=");
            sb.append(d.getPbarMax());
        }else{
            sb.append("pbarfimax=");
            sb.append(d.getPbarMax());
            sb.append("&");
            sb.append("pbarfimin=");
            sb.append(d.getPbarMin());
        }
        needAnd = true;
    };
    // Per-group time windows, reached only when the four groups don't share one identical T1T2
    // setting.
    if( d.isColliderT1T2() ){
        if( needAnd)
            sb.append("&");
        sb.append("cst1=");
        sb.append(d.getColliderT1());
        sb.append("&");
        sb.append("cst2=");
        sb.append(d.getColliderT2());
        needAnd = true;
    };
    if( d.isRecyclerT1T2() ){
        if( needAnd)
            sb.append("&");
        sb.append("recyclert1=");
        sb.append(d.getRecyclerT1());
        sb.append("&");
        sb.append("recyclert2=");
        sb.append(d.getRecyclerT2());
        needAnd = true;
    };

    if( d.isE835T1T2() ){
        if( needAnd)
            sb.append("&");
        sb.append("e835t1=");
        sb.append(d.getE835T1());
        sb.append("&");
        sb.append("e835t2=");
        sb.append(d.getE835T2());
        needAnd = true;
    };
    if( d.isPbarT1T2() ){
        if( needAnd)
            sb.append("&");
        sb.append("pbart1=");
        sb.append(d.getPbarT1());
        sb.append("&");
        sb.append("pbart2=");
        sb.append(d.getPbarT2());
        needAnd = true;
    };
    // With nothing selected this is just "?"; callers still append "&gzip=true", giving
    // "?&gzip=true".
    return sb.toString();
}

/**
 * Base URLs read from the resource bundle in the constructor; while urlbase is null, loadTree and
 * addtoTree return without fetching.
 */
protected String urlbase = null;
protected String snapPropsURL = null;
protected String plotURL = null;

public static void pln(Object s){System.out.println( s );}

/**
 * Bundle key for the tree servlet's base URL; as a static read in the constructor, a new value
 * affects only panels built afterwards.
 */
protected static String treeServletName = "snap_servlet";
/**
 * Builds the UI first, then reads the bundle keys and fetches the tree with the dialog's default
 * settings. The header listener and the hidden root are set only if every bundle key is found,
 * because they share that try block.
 */
public SDASnapTreePanel() {
    // do not resolve external entities in server responses
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    try {
        jbInit();
    }
    catch (Exception e) {
        e.printStackTrace();
    }
    try{
        ResourceBundle rb = ResourceBundle.
            getBundle("gov.velvetro.controls.applications.SDAViewer.sdaTreeServlets");
        urlbase = rb.getString( treeServletName);
        snapPropsURL = rb.getString( "snap_props_servlet");
        plotURL =  rb.getString( "binary_servlet");
        // Opens a network stream while the constructor runs, so construction waits for the fetch
        // or its failure.
        loadTree();
        tree.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent e) {
                treeHeader_mouseClicked(e); 
            }
        });
        tree.setRootVisible( false);

      }catch( MissingResourceException E){
        E.printStackTrace();
      };
  }

  protected transient ClientPlotTreeJDOMFactory myFactory = new ClientPlotTreeJDOMFactory();
  Document doc = null;
  /**
   * Fetches with the current dialog settings. Without a doc, the response is adopted; otherwise
   * each top-level child of the new root is moved over if the current root has none of that name,
   * or merged with the existing one.
   */
  protected void addtoTree(){

        if( urlbase == null){
            return;
        }
        try{
            URL url =  new URL( urlbase + formURL(dialog) + "&gzip=true");
            builder.setFactory( myFactory);
            Document doc1  = builder.build( new GZIPInputStream(url.openStream()));
            if( doc == null){
                doc = doc1;
            }else{
                Element root1 = doc.getRootElement();
               List<Element> l2 = doc1.getRootElement().getChildren();
               // Loops over a copy because detach removes el from the live child list l2.
               for( Element el : new ArrayList<Element>( l2)){
                   String ss = el.getName();
                   Element el1 = root1.getChild( ss);
                   if( el1 == null){
                       // A JDOM element can have only one parent, so it must be detached before
                       // being added to root1.
                       el.detach();
                       root1.getChildren().add( el);
                   }else{
                        Object[] els = el.getChildren().toArray();
                        // Children of both elements go into one map keyed by their "fa" string;
                        // existing ones are put second, so they win on equal keys. Keys compare as
                        // strings: "12","3","5" come back in descending order as "5","3","12". A
                        // missing "fa" throws from TreeMap, and the exception is caught below with
                        // the model left unchanged.
                        TreeMap hm = new TreeMap();
                        for(Object oo: els){
                            hm.put(  ((Element)oo).getAttributeValue("fa"), oo);
                        }
                        Object[] els1 = el1.getChildren().toArray();
                        for(Object oo: els1){
                            hm.put(  ((Element)oo).getAttributeValue("fa"), oo);
                        }
                        // Emptying both parents detaches every collected child so setChildren can
                        // attach it to el1.
                        el.removeChildren();
                        el1.removeChildren();
                        Vector v = new Vector( hm.descendingMap().values());
                        el1.setChildren( v);
                   }
               }
            }
            // A new model is built over the merged document; renderer and background are set again
            // for the replaced tree.
            model = new SDASnapTreeTableModel(doc);
            tree.setModel( model);
            tree.getTree().setCellRenderer( new ElementRenderer());
            tree.getTree().setBackground( tree.getBackground());
        }catch(Exception e){
            e.printStackTrace();
        }

  }
  /**
   * Replaces doc with a fresh fetch; a bad URL, network error, non-gzip body or parse error is
   * printed and leaves the previous doc and model in place.
   */
  protected void loadTree() {
    if( urlbase == null){
        return;
    }
    try{
        URL url =  new URL( urlbase + formURL(dialog) + "&gzip=true");
        builder.setFactory( myFactory);

        // The body is read as gzip because the query asks for gzip=true; GZIPInputStream throws if
        // the body isn't gzip.
        doc = builder.build( new GZIPInputStream(url.openStream()));
        model = new SDASnapTreeTableModel(doc);
        tree.setModel( model);
        tree.getTree().setCellRenderer( new ElementRenderer());
        tree.getTree().setBackground( tree.getBackground());
    }catch(Exception e){
        e.printStackTrace();
    }
  }
  /**
   * Runs the same layout, listener and menu setup that the constructor already did.
   */
  protected void snapInit() throws Exception {
    jbInit();
  }
  private void jbInit() throws Exception {

    this.setLayout(gridBagLayout1);
    tree.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
        public void mouseClicked(MouseEvent e) {
        tree_mouseClicked(e);
      }
    });
    reloadTree.setText("reload tree");
    reloadTree.addActionListener(new java.awt.event.ActionListener() {
            @Override
        public void actionPerformed(ActionEvent e) {
        reloadTree_actionPerformed(e);
      }
    });
    snapParameters.setText("snapshot properties");
    snapParameters.addActionListener(new java.awt.event.ActionListener() {
            @Override
        public void actionPerformed(ActionEvent e) {
        snapParameters_actionPerformed(e);
      }
    });
    tree.setBackground(UIManager.getColor("Panel.background"));
    // A gridwidth and gridheight of 0 (REMAINDER) with weights 1.0 and BOTH fill let the scroll
    // pane take the whole panel.
    this.add(jScrollPane1,  new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0
          ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jScrollPane1.getViewport().add(tree, null);
    // Popup offered on right click in tree_mouseClicked; getTreeMenu lets callers add more items.
    treePopupMenu.add(reloadTree);
    treePopupMenu.addSeparator();
    treePopupMenu.add(snapParameters);

  }
/**
 * Converts the clicked view column to its model index, so reordered columns keep their meaning.
 * Columns 1, 3 and 4 sort the children of owner nodes by time, fa and fi; 5 sorts file and case
 * children by ci; 6 sorts file children by ca; 2 toggles the model's skip-old setting.
 */
public void treeHeader_mouseClicked(MouseEvent e) {
    int cNumber = tree.getTableHeader().columnAtPoint(e.getPoint());
    cNumber = tree.getTableHeader().getColumnModel().getColumn(cNumber).getModelIndex();
    switch( cNumber){
        case 7:
        case 0:
            break;
        case 1:
            sortPass( isOwnerNode, timeSorter);
            break;
        case 2:
            // A HEADER_ROW event can rebuild the table's columns, so the minimum widths are set
            // again after it.
            model.switchSkipOld();
            tree.tableChanged(new TableModelEvent( tree.getModel(),TableModelEvent.HEADER_ROW));
            tree.getColumnModel().getColumn(0).setMinWidth(220);
            tree.getColumnModel().getColumn(1).setMinWidth(120);
            tree.setAutoResizeMode( JTreeTable.AUTO_RESIZE_OFF);
            break;
        case 3:
            sortPass( isOwnerNode, faSorter);
            break;
         case 4:
            sortPass( isOwnerNode, fiSorter);
        break;
        case 5:
            sortPass( isFileNode, ciSorter);
            sortPass( isCaseNode, ciSorter);
        break;
      case 6:
         sortPass( isFileNode, caSorter);
        break;
      // Unlisted columns return without touching dir.
      default:
        return;
    };
    // Flips the sign so the next click on the same column reverses the order: with dir[3]=1,
    // faSorter puts larger fa first; after this line it is -1 and the next fa sort runs ascending.
    dir[cNumber] = -dir[cNumber];
}
/**
 * One sign per model column index 0–6, multiplied into comparator results: 1 orders larger values
 * first, -1 smaller first.
 */
int[] dir = {1,1,1,1,1,1,1};
/**
 * Orders elements by their "time" attribute read as a long, latest first while dir[1] is 1; a
 * missing or non-numeric time, or a non-Element argument, compares as equal.
 */
Comparator timeSorter = new Comparator() {
    // Reverse natural order: it returns 1 when l1 < l2, so larger values sort first.
    final int compare( long l1, long l2){
        return (l1 == l2) ? 0 : (l1 < l2 ? 1 : -1);
    }
    @Override
    public final int compare(Object o1, Object o2) {
        if( (o1 instanceof Element) && (o2 instanceof Element)){
            if( (((Element)o1).getAttribute("time") == null) ||
            (((Element)o2).getAttribute("time") == null))
                return 0;
            else
            	try {
					return dir[1] * compare( ((Element)o1).getAttribute("time").getLongValue(),
					        ((Element)o2).getAttribute("time").getLongValue());
				} catch (Exception e) {
					return 0;
				}
        }else
            return 0;
    }
    @Override
    public final boolean equals(Object obj) {
        return false;
    }
};
/**
 * Orders elements by SDASnapTreeTableModel.getFA, larger first while dir[3] is 1; a getter
 * exception makes the pair compare as equal.
 */
Comparator faSorter = new Comparator() {
    @Override
    public final int compare(Object o1, Object o2) {
        if( (o1 instanceof Element) && (o2 instanceof Element)){
    		try {
				int fa1 = SDASnapTreeTableModel.getFA((Element)o1);
				int fa2 = SDASnapTreeTableModel.getFA((Element)o2);
				return dir[3] * (fa1 > fa2 ? -1 : 
				    (fa1 < fa2 ? 1 : 0));
			} catch (Exception e) {
				return 0;
			}
        }else
            return 0;
    }
    @Override
    public final boolean equals(Object obj) {
        return false;
    }
};
/**
 * Same scheme by getFI, with the sign from dir[4].
 */
Comparator fiSorter = new Comparator() {
    @Override
    public final int compare(Object o1, Object o2) {
        if( (o1 instanceof Element) && (o2 instanceof Element)){
    		try {
				int fi1 = SDASnapTreeTableModel.getFI((Element)o1);
				int fi2 = SDASnapTreeTableModel.getFI((Element)o2);
				return dir[4] * (fi1 > fi2 ? -1 : 
				    (fi1 < fi2 ? 1 : 0));
			} catch (Exception e) {
				return 0;
			}
        }else
            return 0;
    }
    @Override
    public final boolean equals(Object obj) {
        return false;
    }
};
/**
 * Same scheme by getCI, with the sign from dir[5]; used for both file and case nodes.
 */
Comparator ciSorter = new Comparator() {
    @Override
    public final int compare(Object o1, Object o2) {
        if( (o1 instanceof Element) && (o2 instanceof Element)){
    		try {
				int ci1 = SDASnapTreeTableModel.getCI((Element)o1);
				int ci2 = SDASnapTreeTableModel.getCI((Element)o2);
				return dir[5] * (ci1 > ci2 ? -1 : 
				    (ci1 < ci2 ? 1 : 0));
			} catch (Exception e) {
				return 0;
			}
        }else
            return 0;
    }
    @Override
    public final boolean equals(Object obj) {
        return false;
    }
};
/**
 * Same scheme by getCA, with the sign from dir[6].
 */
Comparator caSorter = new Comparator() {
    @Override
    public final int compare(Object o1, Object o2) {
        if( (o1 instanceof Element) && (o2 instanceof Element)){
    		try {
				int ca1 = SDASnapTreeTableModel.getCA((Element)o1);
				int ca2 = SDASnapTreeTableModel.getCA((Element)o2);
				return dir[6] * (ca1 > ca2 ? -1 : 
				    (ca1 < ca2 ? 1 : 0));
			} catch (Exception e) {
				return 0;
			}
        }else
            return 0;
    }
    @Override
    public final boolean equals(Object obj) {
        return false;
    }
};
/**
 * True for any element whose name, ignoring case, is none of sda, file, case, set, ftp or snap;
 * the children of such nodes are sorted for columns 1, 3 and 4.
 */
Condition isOwnerNode = new Condition(){
    @Override
    public final boolean applicable(Element tsr){
        String name = tsr.getName();
        return !name.equalsIgnoreCase("sda") && !name.equalsIgnoreCase("file") && !name.equalsIgnoreCase("case")
            && !name.equalsIgnoreCase("set") && !name.equalsIgnoreCase("ftp") && !name.equalsIgnoreCase("snap");
    }
};
Condition isFileNode = new Condition(){
    @Override
    public final boolean applicable(Element tsr){
        return tsr.getName().equalsIgnoreCase("file");
    }
};
Condition isCaseNode = new Condition(){
    @Override
    public final boolean applicable(Element tsr){
        return tsr.getName().equalsIgnoreCase("case");
    }
};

/**
 * Starts at the model's root; the root itself is never tested, only its descendants, then the
 * table is repainted.
 */
public void sortPass( Condition c, Comparator comp){
    sortPass((Element)tree.getTree().getModel().getRoot(), c, comp);
    tree.repaint();
}

/**
 * Sort all nodes in the tree for which condition is true using user 
 * defined children comparator.
 * @param el element to be node where sorting starts
 * @param c condition
 * @param comp comparator for element children
 */
public void sortPass( Element el, Condition c, Comparator comp){
    // Visits every descendant depth first; a node's children are sorted before recursing into it,
    // so the recursion walks the sorted order. The list being iterated belongs to el and is not
    // reordered here.
    Iterator<Element> iter = el.getChildren().iterator();
    Element tsr;
    int[] childsIndexes;
    while( iter.hasNext()){
        tsr = iter.next();
        if( c.applicable(tsr)){
            GeneralUtils.sortChildren( tsr, tsr.getChildren(), comp);
            // Every index 0..n-1 is reported, since any child may have moved.
            childsIndexes = new int[tsr.getChildren().size()];
            for(int i = 0; i < childsIndexes.length; i++)
                childsIndexes[i] = i;
            model.fireTreeStructureChanged(this, 
                    getPath( tsr), childsIndexes,
                    tsr.getChildren().toArray());
        }
        sortPass( tsr, c, comp);
    }
}
/**
 * Walks parent links up to the top element and returns a root-first path, e.g. root > file > case
 * gives [root, file, case], as the model event needs.
 */
public Object[] getPath(Element el) {
    ArrayList<Element> al = new ArrayList<Element>();
    while( el.getParent() != null){
        al.add( 0, el);
        el = el.getParent();
    }
    al.add(0, el);
    return al.toArray();
}
protected JPopupMenu treePopupMenu = new JPopupMenu();
protected JMenuItem reloadTree = new JMenuItem();
protected JMenuItem snapParameters = new JMenuItem();
public JPopupMenu getTreeMenu() {
    return treePopupMenu;
}

/**
 * Element under the last right click; it keeps an earlier value if a new click path doesn't end in
 * an Element. The properties action reads it.
 */
protected Element menuNode = null;
/**
 * Reacts only to the right button (BUTTON3); a click outside any row shows no menu.
 */
protected void tree_mouseClicked(MouseEvent e) {
    if( (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0){
        TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
        if( tp == null) return;
        if( tp.getLastPathComponent() instanceof Element){
            menuNode = (Element) tp.getLastPathComponent();
        };
        treePopupMenu.setLocation( e.getPoint());
        treePopupMenu.show(tree, e.getX(), e.getY());
    }
}

/**
 * The shared dialog is the confirm dialog's content; only OK triggers a full replacement through
 * loadTree.
 */
protected void reloadTree_actionPerformed(ActionEvent e) {
    if( JOptionPane.showConfirmDialog( this, dialog, "request parameters",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null) != JOptionPane.OK_OPTION)
        return;
    loadTree();
}

/**
 * Same confirmation, but OK merges the new response into the current tree through addtoTree.
 */
protected void addTree_actionPerformed(ActionEvent e) {
    if( JOptionPane.showConfirmDialog( this, dialog, "add tree parameters",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null) != JOptionPane.OK_OPTION)
        return;
    addtoTree();
}
/**
 * Works only for snap or ftp nodes. It requests the properties servlet with fi, ci, di, pi and
 * name (plus ftp=true for ftp nodes), e.g. "?fi=3&ci=7&di=…", parses the uncompressed reply and
 * shows the child texts.
 */
protected void snapParameters_actionPerformed(ActionEvent e) {
    if( menuNode == null) return;
    if( !menuNode.getName().equalsIgnoreCase("snap") && !menuNode.getName().equalsIgnoreCase("ftp"))
        return;
    StringBuffer sb = new StringBuffer(snapPropsURL);
    try{
        sb.append("?fi=");
        sb.append(SDASnapTreeTableModel.getFI( menuNode));
        sb.append("&ci=");
        sb.append( SDASnapTreeTableModel.getCI( menuNode));
        sb.append("&di=");
        sb.append( menuNode.getAttributeValue("di"));
        sb.append("&pi=");
        sb.append( menuNode.getAttributeValue("pi"));
        sb.append("&name=");
        sb.append( menuNode.getAttributeValue("name"));
        if( menuNode.getName().equalsIgnoreCase("ftp")){
            sb.append("&ftp=true");
        }
        URL url = new URL( sb.toString());
        Document doc = builder.build(url);
        Element root = doc.getRootElement();
        SnapProperties sp = new SnapProperties();
        // The values are passed to setAllProp by position, so this order must match what
        // SnapProperties expects.
        String[] keys = {"fileIndex","fileAlias", "collectionIndex", "collectionAlias",
            "setAlias", "error", "timestamp",
            "di", "pi",
            "ARM_Mask", "ARM_ExtSource", "ARM_SourceMod", "ARM_DelayExt", "ARM_offset", "ARM_value", "ARM_Events", "ARM_DelayClock", 
            "rate", "duration", "SampleEvents", "SampleOnClock", "SampleOnPeriod", "SampleOnExtSource", "SampleTriggerMod", 
            "deviceName", "description"};

        String[] values = new String[keys.length];
        Element el;
        // A reply without one of these children leaves that slot null.
        for(int i = 0; i < keys.length; i++){
            if( (el = root.getChild( keys[i])) != null){
                values[i] = el.getText();
            }
        }
        sp.setAllProp( values);
        // The title follows the reply's root name, not the clicked node's.
        JOptionPane.showMessageDialog( this, sp, 
                root.getName().equals("ftp") ? "FTP properties" : "Snapshot properties",
                JOptionPane.PLAIN_MESSAGE, null);
    }catch(Exception exc){
        exc.printStackTrace();
    }
}
/**
 * Appends to req a copy of snap with only its identifying and index attributes. Any exception from
 * the getters or setters is printed, and the snap is left out, because addContent runs last.
 */
protected void addSnapElement( Element req, Element snap){
    Element newEl = new Element(snap.getName());
    try{
        newEl.setAttribute("name", snap.getAttributeValue("name"));
        newEl.setAttribute("di", snap.getAttributeValue("di"));
        newEl.setAttribute("pi", snap.getAttributeValue("pi"));
        newEl.setAttribute("owner", SDASnapTreeTableModel.getOwner( snap));
        newEl.setAttribute("fi", Integer.toString( SDASnapTreeTableModel.getFI( snap)));
        newEl.setAttribute("fi", Integer.toString( SDASnapTreeTableModel.getFI( snap)));
        newEl.setAttribute("ci", Integer.toString( SDASnapTreeTableModel.getCI( snap)));
        newEl.setAttribute("fa", Integer.toString( SDASnapTreeTableModel.getFA(snap)));
        newEl.setAttribute("ca", Integer.toString( SDASnapTreeTableModel.getCA(snap)));
        newEl.setAttribute("sa", Integer.toString( SDASnapTreeTableModel.getSA(snap)));
        req.addContent(newEl);
    }catch(Exception e){
        e.printStackTrace();
    }
}
/**
 * Adds a set's snap children first, then its ftp children; the request keeps that order.
 */
protected void addSetElement( Element req, Element set){
    Iterator<Element> iter = (set.getChildren("snap")).iterator();
    while( iter.hasNext()){
        addSnapElement( req, iter.next());
    }
    iter = (set.getChildren("ftp")).iterator();
    while( iter.hasNext()){
        addSnapElement( req, iter.next());
    }
}
/**
 * Flattens a case: snaps inside its sets come first, then its direct snap and ftp children.
 */
protected void addCaseElement( Element req, Element set){
    Iterator<Element> iter = (set.getChildren("set")).iterator();
    while( iter.hasNext()){
        addSetElement( req, iter.next());
    }
    iter = (set.getChildren("snap")).iterator();
    while( iter.hasNext()){
        addSnapElement( req, iter.next());
    }
    iter = (set.getChildren("ftp")).iterator();
    while( iter.hasNext()){
        addSnapElement( req, iter.next());
    }
}
/**
 * A file contributes only through its case children.
 */
protected void addFileElement( Element req, Element set){
    Iterator<Element> iter = (set.getChildren("case")).iterator();
    while( iter.hasNext()){
        addCaseElement( req, iter.next());
    }
}
/**
 * Dispatches on the element name, ignoring case; any other name adds nothing. A file selected
 * together with one of its snaps adds that snap twice.
 */
protected void addElement( Element req, Element el){
    if( el.getName().equalsIgnoreCase("file")){
        addFileElement( req, el);
    }else if( el.getName().equalsIgnoreCase("case")){
        addCaseElement( req, el);
    }else if( el.getName().equalsIgnoreCase("set")){
        addSetElement( req, el);
    }else if( el.getName().equalsIgnoreCase("snap")){
        addSnapElement( req, el);
    }else if( el.getName().equalsIgnoreCase("ftp")){
        addSnapElement( req, el);
    };
}
/**
 * Returns null when no rows are selected; otherwise it returns a "plot_request" root holding the
 * flattened snap and ftp copies in selected-row order.
 */
public Element getSelectedSnaps(){
    Element root = new Element("plot_request");
    TreePath tp;
    int[] selRows;
    if( tree.getSelectedRowCount() == 0)
        return null;
    selRows = tree.getSelectedRows();
    for(int i = 0; i < selRows.length; i++){
        tp = tree.getTree().getPathForRow(selRows[i]);
        addElement(root, (Element)tp.getLastPathComponent());
    };
    
    return root;
}

/**
 * Predicate that chooses which nodes sortPass sorts the children of.
 */
interface Condition{
    boolean applicable( Element tsr);
}

}
