/*
 * Shows the repository's groups as a Swing tree, with the items of the chosen type under each
 * group and detail lines under each item, and turns clicks, in-place edits and the Enter key into
 * a chosen name that the caller's action picks up. setupDialog builds the tree from getTreeNode
 * and wires the selection, model and key listeners. It is called again after each repository
 * change to rebuild everything from scratch. Clicks go through processNodeSelection and edits
 * through handleTreeNodeChanged and processNodeChange; both switch on the operation code and on
 * the Node type code. The caller's action is run with a null event and must read getFsmName,
 * getOldName and getFsmId, while OrderOption is a child dialog for reordering groups that rebuilds
 * this tree when it closes.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

//-----------------------------------------------------------------------------------------------//

public class TreeSelectionDialog extends JDialog
{
    /**
     * Operation codes passed to the constructors; they decide whether the tree is editable, which
     * placeholder nodes are added, the title text, and how clicks and edits are handled. With any
     * other value the title stays unset and clicks and edits do nothing.
     */
    public static final int READ_OPERATION      = 1;
    public static final int SAVE_OPERATION      = 2;
    public static final int RENAME_OPERATION    = 3;
    public static final int DELETE_OPERATION    = 4;
    public static final int NODE_OPERATION      = 5;

    /**
     * When true, a locked item shows who holds the lock instead of just Locked.
     */
    private boolean         isExpert            = false;
    private int             operation           = 0;
    /**
     * Repository type code of the listed items; the default asks the server interface for the
     * first Fsm type at construction, so even the no-argument constructor calls it.
     */
    private int             type                = FsmEmulator.serverInterface.getTypes("Fsm")[0];
    /**
     * Id of the item the dialog opened with; a value above zero makes setTitle look up its name,
     * and getTreeNode uses it to pick the rows to expand and the group that gets no resave link.
     */
    private int             id                  = 0;
    /**
     * Result the caller reads after the action fires; it stays New if no lookup or choice sets it.
     */
    private String          fsmName             = "New";
    /**
     * Name found for id when the dialog was built; Enter and the resave link reuse it, and it
     * stays empty when id is not positive or the lookup fails.
     */
    private String          oldName             = "";
    /**
     * Owner shown on the save placeholder and copied into slot 8 of extended when a new name is
     * saved.
     */
    private String          fsmOwner            = "";
    /**
     * Caller's repository record for the item; slot 2 holds its group number and slot 8 its owner,
     * and both are overwritten in place before the action fires or setExtended is written.
     */
    private String[]        extended            = null;
    private JTree           tree                = null;
    /**
     * Callback run with a null event whenever a name is chosen; it must read the result through
     * the getters.
     */
    private AbstractAction  action              = null;

//-----------------------------------------------------------------------------------------------//

    public TreeSelectionDialog()
    {
    }

//-----------------------------------------------------------------------------------------------//

    public TreeSelectionDialog(JFrame frame, boolean isExpert, int operation, int id, String fsmOwner, String[] extended, AbstractAction action)
    {
        super(frame);

        this.isExpert  = isExpert;
        this.operation = operation;
        this.id        = id;
        this.fsmOwner  = fsmOwner;
        this.extended  = extended;
        this.action    = action;

        // Builds the tree at once, so operation, id, type and extended must already be assigned,
        // as they are above.
        setupDialog();
    }

//-----------------------------------------------------------------------------------------------//

    public TreeSelectionDialog(JFrame frame, int type, boolean isExpert, int operation, int id, String fsmOwner, String[] extended, AbstractAction action)
    {
        super(frame);

        // Replaces the default type so the dialog lists items of the given type instead of the
        // first Fsm type.
        this.type      = type;
        this.isExpert  = isExpert;
        this.operation = operation;
        this.id        = id;
        this.fsmOwner  = fsmOwner;
        this.extended  = extended;
        this.action    = action;

        setupDialog();
    }

//-----------------------------------------------------------------------------------------------//

    public int getFsmId()
    {
        return id;
    }

//-----------------------------------------------------------------------------------------------//

    public int getOperation()
    {
        return operation;
    }

//-----------------------------------------------------------------------------------------------//

    public String getFsmName()
    {
        return fsmName;
    }

//-----------------------------------------------------------------------------------------------//

    public String getOldName()
    {
        // Name from the lookup at build time, letting a caller compare it with getFsmName after a
        // save or rename.
        return oldName;
    }

//-----------------------------------------------------------------------------------------------//

    public void setupDialog()
    {
        // A rebuild drops the old scroll pane and tree so only the new one is shown; the old
        // listeners go with the old tree.
        if(tree != null)
        {
            getContentPane().removeAll();
            tree = null;
        }

        // getTreeNode fills the whole model and, as a side effect, sets catRow and fsmRow for the
        // expansions at the end.
        DefaultTreeModel model = new DefaultTreeModel(getTreeNode());

        tree = new JTree(model);

        // Read and delete only need clicks; the other operations let the user retype nodes in
        // place, which the model listener below turns into saves, renames or group edits.
        tree.setEditable(operation != READ_OPERATION && operation != DELETE_OPERATION);

        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        tree.setShowsRootHandles(true);

        // Clicks go through handleTreeNodeSelection, which skips nodes whose user object was
        // replaced by edited text.
        tree.addTreeSelectionListener( new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                handleTreeNodeSelection(e);
            }
        });

        // DefaultTreeModel reports an in-place edit as a change under the parent's path with the
        // edited child's index, and stores the typed text as that child's new user object;
        // handleTreeNodeChanged relies on both.
        model.addTreeModelListener( new TreeModelListener()
        {
            public void treeNodesChanged(TreeModelEvent e)
            {
                handleTreeNodeChanged(e);
            }

            public void treeNodesInserted(TreeModelEvent e)
            {
                System.out.println("Tree Nodes Inserted");
            }

            public void treeNodesRemoved(TreeModelEvent e)
            {
                System.out.println("Tree Nodes Removed");
            }

            public void treeStructureChanged(TreeModelEvent  e)
            {
                System.out.println("Tree Structure Changed");
            }
        });

        // Enter in the tree confirms the item the dialog opened with, for every operation except
        // rename and group editing.
        tree.addKeyListener( new KeyListener()
        {
            public void keyReleased(KeyEvent event) {}
            public void keyTyped(KeyEvent event) {}
            public void keyPressed(KeyEvent event)
            {
                handleKeyPressed(event);
            }
        });

        JScrollPane pane = new JScrollPane(tree);

        getContentPane().add(pane);

        // The window is sized here, before the rows below are expanded.
        pack();

        setTitle();

        // The root sits on row 0 and the groups on rows 1 onward, so catRow opens the group
        // holding id and fsmRow then opens that item's details. Example: id is the fourth matching
        // item of the third group, so catRow is 3, and after expanding it the item sits on row 3+4
        // = 7, which fsmRow opens. With no match both are 0 and only the already open root is
        // touched.
        tree.expandRow(catRow);

        tree.expandRow(fsmRow);
    }

//-----------------------------------------------------------------------------------------------//

    private void setTitle()
    {
        // Only a positive id is looked up, type 0 as Fsm and any other type as PetriNet; a failed
        // lookup is ignored and leaves fsmName and oldName as they were.
        if(id > 0)
        try
        {
            fsmName = FsmEmulator.serverInterface.mapIndexToName((type == 0)? "Fsm":"PetriNet",id).trim();

            // oldName keeps the looked-up name so Enter and the resave link can restore it after
            // other choices change fsmName.
            oldName = fsmName;
        }
        catch(Exception exception) {}

        // The save and rename titles include the current name, so they are set only after the
        // lookup.
        switch(operation)
        {
            case READ_OPERATION:
                setTitle("Select " + name() + " To Read From Repository");
                break;

            case SAVE_OPERATION:
                setTitle("Save " + name() + " < " + fsmName + " > In Repository As .....");
                break;

            case RENAME_OPERATION:
                setTitle("Rename " + name() + " < " + fsmName + " > In Repository To .....");
                break;

            case DELETE_OPERATION:
                setTitle("Select " + name() + " To Delete From Repository");
                break;

            case NODE_OPERATION:
                setTitle("Select Group Name To Modify/Delete Or Insert");
                break;
        }
    }

//-----------------------------------------------------------------------------------------------//

    private int catRow      = 0;
    /**
     * catRow and fsmRow hold the tree rows to expand after a build; both are reset to 0 on each
     * build and stay 0 when id is not found.
     */
    private int fsmRow      = 0;
    /**
     * Group count from the last build; handleTreeNodeChanged uses it to tell an edited existing
     * group from the new-group placeholder that follows the groups.
     */
    private int nCategories = 0;

//-----------------------------------------------------------------------------------------------//

    private DefaultMutableTreeNode getTreeNode()
    {
        // In group editing the root label invites a click, which opens the OrderOption dialog.
        String[] info = {((operation==NODE_OPERATION)? "Groups : Click Here To Order":"Groups")};

        // Node type codes used across this class: 0 root, 1 group, 2 item, 3 detail line, 4 save
        // placeholder or resave link, 5 new-group placeholder.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new Node(0,info));

        int iCategory = 0;

        try
        {
            // Each group row gives the value later passed to deleteCategory in column 0, the group
            // number in column 1 and the label in column 2. Each item row gives the item id in
            // column 1, its group number in column 2, the owner in column 8 and any lock holder in
            // column 9.
            String[][] category = (String[][])FsmEmulator.serverInterface.queryRepository("readCategory",  null);

            String[][] extended = (String[][])FsmEmulator.serverInterface.queryRepository("readExtended",  ""+type);

            String[][] modified = (String[][])FsmEmulator.serverInterface.queryRepository("getTreeData",   ""+type);

            // Three lookups keyed by item id as text, holding label, creation time and
            // modification time in milliseconds, taken from getTreeData rows whose column 1 is the
            // id.
            HashMap[]  treeData = { new HashMap(), new HashMap(), new HashMap() };

            for(int iii=0; iii<modified.length; iii++)
            {
                treeData[0].put(modified[iii][1], new String(modified[iii][0]));

                treeData[1].put(modified[iii][1], new Long(Long.parseLong(modified[iii][2])));

                treeData[2].put(modified[iii][1], new Long(Long.parseLong(modified[iii][3])));
            }

            nCategories = category.length;

            // Reset on each build so that a rebuild without a match does not reuse rows from an
            // earlier tree.
            catRow      = 0;

            fsmRow      = 0;

            int cat = 0;

            for(int i=0; i<category.length; i++)
            {
                // Group info starts with an item count of 0 and gets the real count in slot 3 once
                // its items are added; the delete rule reads that slot.
                String[] tree = { category[i][0],
                                  category[i][1],
                                  category[i][2], "0"};

                DefaultMutableTreeNode top = new DefaultMutableTreeNode(new Node(1,tree));

                int n     = Integer.parseInt(category[i][1]);

                int count = 0;

                root.add(top);

                // Items are matched to this group by group number, so an item whose number matches
                // no group is not shown; the scan over all items is repeated for every group.
                for(int k=0; k<extended.length; k++)
                {
                    if(n == Integer.parseInt(extended[k][2]))
                    {
                        int    ii       = Integer.parseInt(extended[k][1]);

                        // An item id missing from the tree data gives a null label and a failed
                        // time conversion, which ends the whole build in the catch below with only
                        // the groups made so far.
                        String label    = (String)treeData[0].get(""+ii);

                        String owner    = extended[k][8];

                        String locker   = extended[k][9];

                        // Any lock holder that is not blank counts as locked.
                        boolean lock    = (locker.trim().length() != 0);

                        String created  = ""+new Date(((Long)treeData[1].get(""+ii)).longValue());

                        String modifed  = ""+new Date(((Long)treeData[2].get(""+ii)).longValue());

                        // Slot 0 is the label shown for the item and slot 5 its id; slots 1 to 5
                        // each become one detail line below it.
                        String[] branch = { label,
                                            owner,
                                            created,
                                            modifed,
                                            ((lock)? ((isExpert)?("Locked With " + locker):"Locked"):"UnLocked"), ""+ii };


                        DefaultMutableTreeNode middle = new DefaultMutableTreeNode(new Node(2, branch));

                        top.add(middle);

                        boolean select = (ii == id);

                        count++;

                        // count already includes this item, so fsmRow points at its row once the
                        // group is expanded; iCategory marks the group for the resave rule below.
                        if(select)
                        {
                            catRow = i + 1;
                            fsmRow = catRow + count;

                            iCategory = n;
                        }

                        // Prefixes line up with the branch slots; slot 0 is skipped because it is
                        // the item's own label.
                        String[] ext = { "",
                                         "Created By : ",
                                         "Created On : ",
                                         "Last Modified On : ",
                                         name() + " Execution Is ",
                                         name() + " Id Is " };

                        for(int j=1; j<branch.length; j++)
                        {
                            String[] node = { ext[j] + branch[j]};

                            middle.add(new DefaultMutableTreeNode(new Node(3, node)));
                        }
                    }
                }

                // setInfo receives the same array the node already holds, so this step only
                // records the final count.
                tree[3] = ""+count;

                ((Node)top.getUserObject()).setInfo(tree);


                // Save adds an editable placeholder to every group, and typing a name into it
                // saves the item under that group. Its last slot holds the group number but is not
                // shown, so only slots 1 to 4 get detail lines.
                if(operation == SAVE_OPERATION)
                {
                    String owner    = fsmOwner;

                    String created  = "" + new Date();

                    String modifed  = "" + new Date();

                    String[] branch = { "Enter New Name Here .....",
                                        owner, created, modifed,
                                        "UnLocked", ""+n };

                    String[] ext = { "",
                                     "Created By : ",
                                     "Created On : ",
                                     "Last Modified On : ",
                                     name() + " Execution Is ", "" };

                    DefaultMutableTreeNode middle = new DefaultMutableTreeNode(new Node(4, branch));

                    top.add(middle);

                    for(int j=1; j<branch.length-1; j++)
                    {
                        String[] node = { ext[j] + branch[j] };

                        middle.add(new DefaultMutableTreeNode(new Node(3, node)));
                    }
                }

                // A resave link goes to every group except the one holding the current item.
                // iCategory is set while that group's items are scanned, so that group itself is
                // skipped. Slot 1 of the link holds the target group number, which
                // processNodeSelection reads back.
                if(operation == SAVE_OPERATION && n != iCategory)
                {
                    String[] node = { "Click Here To Resave " + fsmName + " Under This Group" , ""+n, "", "" };

                    top.add(new DefaultMutableTreeNode(new Node(4, node)));
                }
            }

            // Group editing adds an editable placeholder after the groups; slot 0 holds the
            // position it would take and slot 2 the label shown.
            if(operation == NODE_OPERATION)
            {
                String[] node = { ""+(category.length+1), "", "Enter New Group Here ....." };

                root.add(new DefaultMutableTreeNode(new Node(5, node)));
            }
        }
        catch(Exception e)
        {
            // On failure the root is still returned with whatever was built before the error.
            e.printStackTrace();
        }

        return root;
    }

//--------------------------------------------------------------------------------------------------//

    private void handleKeyPressed(KeyEvent event)
    {
        // Enter resets fsmName to the name the dialog opened with, dropping any earlier click, and
        // fires the action only when that name is not blank, so a dialog opened without a valid id
        // ignores Enter.
        if(event.getKeyChar() == '\n' && operation != RENAME_OPERATION && operation != NODE_OPERATION)
        {
            fsmName = oldName;

            if(!"".equals(fsmName.trim()))
            {
                action.actionPerformed(null);
            }
        }
    }

//--------------------------------------------------------------------------------------------------//

    private void handleTreeNodeSelection(TreeSelectionEvent e)
    {
        // The listener also fires when the selection is cleared, which gives null here.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();

        if (node == null) return;

        Object nodeInfo = node.getUserObject();

        // A node edited in place holds the typed String instead of a Node, so clicks on it are
        // ignored.
        boolean str = (nodeInfo instanceof String);

        Node info = (str)? null:(Node)nodeInfo;

        if(str) return;

        processNodeSelection(info);
    }

//-----------------------------------------------------------------------------------------------//

    private void handleTreeNodeChanged(TreeModelEvent e)
    {
        // The event path leads to the parent of the edited node. An edit of the root carries no
        // child indices, so the index lookup throws and the catch drops the edit.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)(e.getTreePath().getLastPathComponent());

        try
        {
            int index = e.getChildIndices()[0];

            node = (DefaultMutableTreeNode)(node.getChildAt(index));

            Object nodeInfo = node.getUserObject();

            boolean str = (nodeInfo instanceof String);

            Node info = (str)? null:(Node)nodeInfo;

            // In save, only a direct child of a group counts: either an existing item retyped in
            // place or the placeholder. The typed text becomes a type 4 Node with the dialog's
            // owner in slot 1 and the parent's group number in slot 4, while edits of detail lines
            // or groups return here.
            if(str && operation == SAVE_OPERATION)
            {
                node = (DefaultMutableTreeNode)(node.getParent());

                Node parentInfo = (Node)(node.getUserObject());

                if(parentInfo.getType() != 1) return;

                String[] ext = { (String)nodeInfo, fsmOwner, "", "", parentInfo.getInfo()[1] };

                info = new Node(4,ext);

            }
            else if(str && operation == RENAME_OPERATION)
            {
                // In rename, the typed text of whichever node was edited becomes a type 2 Node, so
                // processNodeChange reports it as the new name.
                String[] ext = { (String)nodeInfo, "", "", "", "" };

                info = new Node(2,ext);
            }
            else if(str && operation == NODE_OPERATION)
            {
                // Only edits of direct children of the root count; edits of items and details are dropped.
                if(e.getTreePath().getPathCount() != 1) return;
                // Indices below nCategories are existing groups and map to type 1, and the row
                // after them is the placeholder, type 5. Slot 0 is the position counted from 1;
                // with three groups, editing index 3 gives the placeholder at position 4.
                int type = (index < nCategories)? 1:5;

                String[] ext = { ""+(index+1), ""+(String[][])FsmEmulator.serverInterface.queryRepository("readSingleCategory",
                               ""+(index+1)), (String)nodeInfo };

                info = new Node(type,ext);
            }

            // The catch silences any cast or repository failure, so a failed edit shows no
            // message.
            processNodeChange(info);
        }
        catch(Exception exception) {}
    }

//-----------------------------------------------------------------------------------------------//

    private OrderOption dialog = null;

//-----------------------------------------------------------------------------------------------//

    private void processNodeSelection(Node info)
    {
        // Read, save and delete pick an item by clicking it; its label becomes fsmName and the
        // caller's action fires at once.
        switch(operation)
        {
            case READ_OPERATION:
            case SAVE_OPERATION:
            case DELETE_OPERATION:
                if(info.getType() == 2)
                {
                    fsmName = (info.toString()).trim();
                    action.actionPerformed(null);
                }
                // Only the resave link starts with this text, so clicking the save placeholder
                // does nothing.
                if(info.getType() == 4 && (info.toString()).startsWith("Click Here To"))
                {
                    fsmName = oldName;

                    try
                    {
                        // readExtendedType is keyed as type:id and returns the item's current
                        // record; its slot 2, the current group number, is used only in the
                        // confirmation text.
                        String[] current = ((String[])FsmEmulator.serverInterface.queryRepository("readExtendedType", ""+type+":"+id));

                        int cat = Integer.parseInt(info.getInfo()[1].trim());

                        int old = Integer.parseInt(current[2].trim());

                        String oldLabel = (String)FsmEmulator.serverInterface.queryRepository("readCategoryLabel",new Integer(old));

                        String catLabel = (String)FsmEmulator.serverInterface.queryRepository("readCategoryLabel",new Integer(cat));

                        int answer = JOptionPane.showConfirmDialog(this,"Change " + fsmName + "'s Group From < " + oldLabel + " > To < " + catLabel + " >");

                        // No, Cancel and a closed dialog all leave the group unchanged.
                        if(answer == JOptionPane.YES_OPTION)
                        {
                            // The caller's record is changed in place before it is written, so the
                            // caller sees the new group afterwards.
                            extended[2] = ""+cat;

                            Object[] args = { ""+type, ""+id, extended };

                            FsmEmulator.serverInterface.writeRepository("setExtended", args);
                        }
                     }
                     catch(Exception exception) {}

                     // The tree is rebuilt whether or not the move was confirmed or succeeded.
                     setupDialog();
                }
                break;

            case NODE_OPERATION:
                // Clicking the root opens a fresh OrderOption and disposes any earlier one, so
                // only one is open.
                if(info.getType() == 0)
                {
                    if(dialog != null)
                    {
                        dialog.setVisible(false);

                        dialog.dispose();
                    }
                    dialog = new OrderOption(this);

                    dialog.setLocationRelativeTo(this);

                    dialog.setTitle("Order Groups");

                    dialog.setVisible(true);
                }
                // Only a group whose stored item count is 0 can be deleted; the value sent is the
                // group's slot 0, not its group number.
                if(info.getType() == 1 && Integer.parseInt(info.getInfo()[3].trim()) == 0)
                {
                    int answer = JOptionPane.showConfirmDialog(this,"Delete Group < " + (info.toString()).trim() + " >");

                    if(answer == JOptionPane.YES_OPTION)
                    {
                        try
                        {
                            FsmEmulator.serverInterface.writeRepository("deleteCategory", ""+(Integer.parseInt((info.getInfo()[0]).trim())));
                        }
                        catch(Exception exception) {JOptionPane.showMessageDialog(this,exception);}

                        // The tree is rebuilt only after a confirmed delete, even when the delete
                        // failed.
                        setupDialog();
                    }
                }
                break;
        }
    }

//-----------------------------------------------------------------------------------------------//

    private void processNodeChange(Node info)
    {
        switch(operation)
        {
            case SAVE_OPERATION:
            case RENAME_OPERATION:
                // A renamed item reports its new text as fsmName.
                if(info.getType() == 2)
                {
                    fsmName = (info.toString()).trim();
                    action.actionPerformed(null);
                }
                // In a save into a group, the group number and owner are written into slots 2 and
                // 8 of the caller's record before the action fires, so the caller saves with them.
                if(info.getType() == 4)
                {
                    fsmName     = (info.toString()).trim();
                    extended[2] = info.getInfo()[4];
                    extended[8] = info.getInfo()[1];
                    action.actionPerformed(null);
                }
                break;

            case NODE_OPERATION:
                // An existing group renamed in place is sent to updateCategory as position:label,
                // so renaming the second group to Tools sends 2:Tools.
                if(info.getType() == 1)
                {
                    String label  = (info.toString()).trim();

                    try
                    {
                        int answer  = JOptionPane.showConfirmDialog(this,"Change Group Name To < " + label + " >");

                        // Declining returns before the rebuild, so the typed text stays in the
                        // tree until the next rebuild.
                        if(answer != JOptionPane.YES_OPTION) return;

                        int number  = Integer.parseInt((info.getInfo()[0]).trim());

                        FsmEmulator.serverInterface.writeRepository("updateCategory", ""+number+":"+label);
                    }
                    catch(Exception exception) {JOptionPane.showMessageDialog(this,exception);}
                }
                // For a new group the server's getNewCategory supplies the group number, and
                // setCategory gets position:number:label, the same layout OrderOption writes.
                if(info.getType() == 5)
                {
                    String label = (info.toString()).trim();

                    try
                    {
                        int answer = JOptionPane.showConfirmDialog(this,"Insert New Group Name < " + label + " >");

                        if(answer != JOptionPane.YES_OPTION) return;

                        int number = Integer.parseInt((info.getInfo()[0]).trim());

                        int nCats  = Integer.parseInt((String)FsmEmulator.serverInterface.queryRepository("getNewCategory", null));

                        FsmEmulator.serverInterface.writeRepository("setCategory", ""+ number+":"+nCats+":"+label);
                    }
                    catch(Exception exception) {JOptionPane.showMessageDialog(this,exception);}
                }
                // Every other group edit, failures included, rebuilds the tree from the
                // repository.
                setupDialog();
                break;
        }
    }

//-----------------------------------------------------------------------------------------------//

    private String name()
    {
        // Label used in titles and detail text; only the first Fsm type reads as Fsm, and every
        // other type reads as PetriNet.
        return (type == FsmEmulator.serverInterface.getTypes("Fsm")[0])? "Fsm":"PetriNet";
    }

//-----------------------------------------------------------------------------------------------//

    private static class Node
    {
        /**
         * Type code from the list in getTreeNode; it selects both the info layout and the slot
         * toString shows.
         */
        private int      type    = 0;
        /**
         * Groups hold position, group number, label and item count; items hold label, owner,
         * created, modified, lock text and id; other types hold mainly their shown text in slot 0.
         */
        private String[] info    = null;

//-----------------------------------------------------------------------------------------------//

        public Node(int type, String[] info)
        {
            this.type    = type;
            this.info    = info;
        }

//-----------------------------------------------------------------------------------------------//

        public int getType()
        {
            return type;
        }

//-----------------------------------------------------------------------------------------------//

        public String[] getInfo()
        {
            return info;
        }

//-----------------------------------------------------------------------------------------------//

        public void setInfo(String[] info)
        {
            this.info = info;
        }

//-----------------------------------------------------------------------------------------------//

        public String toString()
        {
            // JTree renders and edits nodes through toString, so groups and the new-group
            // placeholder show slot 2 and all other nodes show slot 0.
            return (type == 1 || type == 5)? info[2]:info[0];
        }
    }

//-----------------------------------------------------------------------------------------------//

    private static class OrderOption extends JDialog
    {
        /**
         * Parent dialog, rebuilt after a confirmed reorder.
         */
        private TreeSelectionDialog select = null;

        /**
         * Group rows read when this dialog opened; closing compares each combo's choice against
         * the original label at that position.
         */
        private String[][]          cat    = null;

        /**
         * One combo per position, each listing every label; the index chosen in combo i is the
         * group to place at position i.
         */
        private JComboBox[]         lab    = null;

//-----------------------------------------------------------------------------------------------//

        public OrderOption(TreeSelectionDialog select)
        {
            super(select);

            this.select = select;

            setupDialog();
        }

//-----------------------------------------------------------------------------------------------//

        private void setupDialog()
        {
            try
            {
                // Read fresh from the repository rather than taken from the parent's tree.
                cat = (String[][])FsmEmulator.serverInterface.queryRepository("readCategory", null);

                String[] label = new String[cat.length];

                lab = new JComboBox[cat.length];

                for(int i=0; i<cat.length; i++) label[i] = new String(cat[i][2].trim());

                for(int i=0; i<cat.length; i++)
                {
                    lab[i] = new JComboBox(label);

                    // The name carries the position so the shared listener can tell which combo
                    // changed.
                    lab[i].setName(""+i);

                    // The selection is set before the listener is added, so building the combos
                    // does not run switchLabel.
                    lab[i].setSelectedIndex(i);

                    lab[i].addActionListener( new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            boxActionPerformed(e);
                        }
                    });
                }

                // Two columns: the current label at each position and the combo choosing what goes
                // there.
                JPanel panel = new JPanel(new GridLayout(0,2));

                for(int i=0; i<cat.length; i++)
                {
                    panel.add(new JLabel(label[i]));

                    panel.add(lab[i]);
                }

                JScrollPane pane = new JScrollPane();

                pane.getViewport().add(panel);

                getContentPane().add(pane);

                pack();

                // Changes are applied only when the window is closed.
                addWindowListener( new WindowAdapter()
                {
                    public void windowClosing(WindowEvent event)
                    {
                        closing(event);
                    }
                });
            }
            catch(Exception exception) {JOptionPane.showMessageDialog(this,exception);}
        }

//-----------------------------------------------------------------------------------------------//

        public void boxActionPerformed(ActionEvent event)
        {
            JComboBox box = (JComboBox)event.getSource();

            switchLabel(Integer.parseInt((box.getName()).trim()),box.getSelectedIndex());
        }

//-----------------------------------------------------------------------------------------------//

        private void switchLabel(int iii, int sel)
        {
            // Keeps the choices a permutation by swapping: it finds the first index no combo
            // selects and gives it to the other combo that shares the new selection sel. Example:
            // with labels A, B, C and combos at 0, 1, 2, changing combo 0 to 2 gives 2, 1, 2;
            // index 0 is missing, so combo 2 is set to 0, giving 2, 1, 0.
            int trap = 0;

            boolean success = true;

            // The loop stops at the first missing index; if none is missing, success stays true
            // and the second loop does nothing.
            for(int j=0; success && j<lab.length; j++)
            {
                success = false;

                for(int k=0; !success && k<lab.length; k++) success = (j == lab[k].getSelectedIndex());

                if(!success) trap = j;
            }

            for(int j=0; !success && j<lab.length; j++)

            if(iii != j && sel == lab[j].getSelectedIndex())
            {
                success = true;

                // This fires the other combo's listener again, which then finds every index in use
                // and returns.
                lab[j].setSelectedIndex(trap);
            }
        }

//-----------------------------------------------------------------------------------------------//

        public void closing(WindowEvent event)
        {
            try
            {
                // Any position whose chosen label differs from its original label marks the order
                // as changed.
                boolean reordered = false;

                for(int i=0; !reordered && i<cat.length; i++)
                {
                    reordered = !((cat[i][2]).trim()).equals(((String)lab[i].getSelectedItem()).trim());
                }
                if(reordered)
                {
                    int answer = JOptionPane.showConfirmDialog(this,"ReOrder Repository Groups?");

                    if(answer == JOptionPane.YES_OPTION)
                    {
                        for(int i=0; i<cat.length; i++)
                        {
                            boolean lookUp  = false;

                            String  label  = ((String)lab[i].getSelectedItem()).trim();

                            int     number = 0;

                            boolean change = !((cat[i][2].trim()).equals(label));

                            // Finds the group row with the chosen label, and the loop ends on the
                            // match, so number is that row's group number; with duplicate labels
                            // the first match wins.
                            for(int j=0; change && !lookUp && j<cat.length; j++)
                            {
                                lookUp     = (((cat[j][2].trim()).equals(label))? true:false);

                                number     = Integer.parseInt((cat[j][1]).trim());
                            }
                            // A missing label aborts the remaining writes; earlier writes stay in
                            // place and the message is shown.
                            if(change && !lookUp) throw new Exception("LABEL < " + label + " > Not Found");

                            if(change)
                            {
                                // Example: groups A, B, C numbered 10, 11, 12 and reordered to C,
                                // B, A write 1:12:C and 3:10:A, while position 2 is unchanged and
                                // not written.
                                FsmEmulator.serverInterface.writeRepository("setCategory", ""+(i+1)+":"+number+":"+label);
                            }
                        }
                        // The parent tree is rebuilt only after every write succeeds.
                        select.setupDialog();
                    }
                }
            }
            catch(Exception exception) {JOptionPane.showMessageDialog(this,exception);}
        }
    }
}
