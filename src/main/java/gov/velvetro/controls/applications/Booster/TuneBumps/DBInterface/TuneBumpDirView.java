/*
 * Shows the tune bump directory as a tree: a root, one node per ramp from 1 to 15, and under each
 * ramp the entries that RampDir has at positions 1 to 30. The constructor loads RampDir and builds
 * the tree model from it, and only then creates the JTree, which needs that model. Picking an
 * entry node parses the ramp and entry from the node labels and tells every registered listener.
 * update writes a new title and date through RampDir and relabels the matching node.
 */
package gov.velvetro.controls.applications.Booster.TuneBumps.DBInterface;

import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class TuneBumpDirView extends JPanel {

    private final int                       MAX_RAMPS = 15;
    private final int                       MAX_ENTRIES = 30;
    private DefaultTreeModel                tuneBumpDir;
    private final RampDir                   rampDir;
    /**
     * Listeners are called in the order they were added; adding one twice makes it be called
     * twice.
     */
    List<DirSelectionListener>      listeners = new ArrayList<DirSelectionListener>();

    /** Creates new form TuneBumpDirView */
    public TuneBumpDirView() {
        rampDir = new RampDir();
        tuneBumpDir = createTuneBumpDir();
        initComponents();
    }

    public void addListener( DirSelectionListener listener ) {
        listeners.add( listener );
    }

    public void clearSelection() {
        jTree1.clearSelection();
    }

    public void update( Integer ramp, Integer entry, String newDescription, String newDate ) {
        rampDir.putRampEntry( ramp, entry, newDescription, newDate);
        // The node is found by child index, ramp - 1 under the root and entry - 1 under the ramp,
        // so ramp 2 entry 3 is the third child of the root's second child.
        DefaultMutableTreeNode rampEntryNode = (DefaultMutableTreeNode)( (DefaultMutableTreeNode)( (DefaultMutableTreeNode)tuneBumpDir.getRoot() ).getChildAt( ramp - 1 ) ).getChildAt( entry - 1);
        rampEntryNode.setUserObject( String.format( "%3d   %s   %51.50s", entry, newDate, newDescription));
        // nodeChanged tells the tree model the label changed, so the JTree redraws that row.
        tuneBumpDir.nodeChanged( rampEntryNode );
    }

    private DefaultTreeModel createTuneBumpDir() {
        String                              rampText;
        String                              entryText;
        Integer                             entryRampFile;
        String                              entryRampDate;
        String                              entryRampDescription;

        DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Booster Tune Bump Directory");

        // All 15 ramp nodes are added even when a ramp has no entries, which keeps ramp n at root
        // child index n - 1.
        for ( Integer ramp = 1 ; ramp <= MAX_RAMPS ; ramp++ ) {
            rampText = String.format("Ramp %3d", ramp );
            DefaultMutableTreeNode rampNode = new DefaultMutableTreeNode( rampText );
            root.add( rampNode );
            for ( Integer entry = 1 ; entry <= MAX_ENTRIES ; entry++ ) {
                entryRampDescription = rampDir.getRampEntryDescription( ramp, entry);
                // A null description or date means the ramp has no entry at this position, so no
                // node is made for it.
                if ( entryRampDescription == null )
                    continue;
                entryRampDate = rampDir.getRampEntryDate( ramp, entry);
                if ( entryRampDate == null )
                    continue;
                entryRampFile = rampDir.getRampEntryFile( ramp, entry);

                // The label is the entry number right-aligned in three characters, then the date,
                // then the description cut to 50 characters and right-aligned in 51; entry 7
                // starts as "  7   ".
                entryText = String.format("%3d   %s   %51.50s", entryRampFile, entryRampDate, entryRampDescription);
                DefaultMutableTreeNode entryNode = new DefaultMutableTreeNode(entryText);
                rampNode.add(entryNode);
            }
        }
        return new DefaultTreeModel( root );
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTree1 = new JTree();

        jTree1.setModel(tuneBumpDir);
        jTree1.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                jTree1ValueChanged(evt);
            }
        });

        jScrollPane1.setViewportView(jTree1);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addContainerGap())
        );
    }
    // Variables declaration
    private JScrollPane jScrollPane1;
    private JTree jTree1;
    // End of variables declaration

    private void jTree1ValueChanged(TreeSelectionEvent evt) {
        String  rampString, entryStrings[];
        String  separator = "[ ]+";
        int     ramp, entry;
        String  date, description;

        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();
        if ( selectedNode == null )
            return;
        // Only level 2 entry nodes go on: the root is level 0, and a ramp node's parent is the
        // root, so both return early.
        if ( selectedNode.getLevel() <= 0 )
            return;
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selectedNode.getParent();
        if ( parentNode.getLevel() <= 0 )
            return;
        // Labels are split on runs of spaces after trimming, so "Ramp   3" gives "3" as its second
        // field and an entry label gives its number as the first field.
        entryStrings = selectedNode.getUserObject().toString().trim().split( separator );
        rampString = parentNode.getUserObject().toString().trim().split( separator )[1];
        ramp = Integer.parseInt( rampString );
        entry = Integer.parseInt( entryStrings[0] );
        date = rampDir.getRampEntryDate( ramp, entry);
        description = rampDir.getRampEntryDescription( ramp, entry);
        for ( DirSelectionListener l : listeners )
            l.selectionMade( ramp, entry, date, description);
    }

}
