/*
 * Builds and edits a tree of saved plot settings laid out as Users, then user, then optional
 * group, then file, loaded from the database. setTreeModel reads the rows on a SwingWorker and
 * builds the nodes together with a map from each node's TreePath string to the node. When loading
 * finishes it installs the model and re-enables the refresh and user buttons. The listeners turn
 * the frame's group, file and save buttons on or off by node depth, load settings on a
 * double-click and open the popup menu on a right-click. The add, remove and rename methods change
 * the stored data and the model, and they keep the map keys in step with node names, because later
 * lookups rebuild keys from path strings.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *  User File Tree and all of its functions
 */
public class RTPUserFileTree extends JTree {

    /**
     * Keys are TreePath.toString() of a node's path, such as "[Users, U, G, F]"; the add, remove
     * and rename methods look up nodes by the same format, so a key must change whenever a name on
     * its path changes.
     */
    private HashMap<String,DefaultMutableTreeNode> treePathHashMap = new HashMap<String,DefaultMutableTreeNode>();

    private TreePath selectedPath;
    private RTPPlotSetupFrame plotSetupFrame;           //reference to the plot setup frame
    private MouseListen mouseListen = new MouseListen();
    private TreeListen treeListen = new TreeListen();

    private RTPUserFilePopupMenu popup;

    private RTPUserFilePopupMenu popupMenu;
    
    /**
     * The icons are loaded from resources beside this class on the classpath.
     */
    private ImageIcon userIcon = new ImageIcon(getClass().getResource("Graphics/User16.gif"));
    private ImageIcon groupIcon = new ImageIcon(getClass().getResource("Graphics/Open16.gif"));
    private ImageIcon fileIcon = new ImageIcon(getClass().getResource("Graphics/File16.gif"));

    // RTPUserFileTree Constructor
    public RTPUserFileTree(RTPPlotSetupFrame plotSetupFrame) {

        this.plotSetupFrame = plotSetupFrame;

        // Create User File Tree
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Users");

        // The root is registered under "[Users]", the string a TreePath holding only the root
        // produces.
        treePathHashMap.put("[Users]", rootNode);

        // Set Icon Renderer
        TreeCellIconRenderer iconRenderer = null;
        iconRenderer = new TreeCellIconRenderer();
        iconRenderer.setFont(Constants.FONT_PLAIN);

        setCellRenderer(iconRenderer);
        // A single click expands or collapses a node.
        setToggleClickCount(1);
        setShowsRootHandles(false);

        // Add Border and Set Selection Model to One Row at a Time
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setRootVisible(false);

        // Clears the tree until the background load installs the new model.
        setModel(null);
        setTreeModel(rootNode);

        // Add Listeners
        addMouseListener(mouseListen);
        addTreeSelectionListener(treeListen);

        // Add Popup Menu
        popupMenu = new RTPUserFilePopupMenu(this);
    }

    private void setTreeModel(final DefaultMutableTreeNode rootNode) {

        // Update User File Tree
        new SwingWorker<TreeModel, Void>() {

            // Runs off the event dispatch thread and rebuilds the map from scratch, so keys from
            // an earlier load do not survive.
            protected DefaultTreeModel doInBackground() throws Exception {

                treePathHashMap.clear();
                treePathHashMap.put("[Users]", rootNode);

                // Create Tree Model
                DefaultTreeModel treeModel = new DefaultTreeModel(rootNode, false);

                //query DB for user file data
                ResultSet rs = RealTimePlotterTest.main.getDBAccess().getUserFilePaths();

                try {
                    // Any exception in the loop is caught below, so rows read before the failure
                    // stay in the returned model.
                    while (rs.next() == true) {

                        String userName = rs.getString("userName").toString().trim();
                        String groupName = rs.getString("groupName").toString().trim();
                        String fileName = rs.getString("fileName").toString().trim();
                        // Starts as the user key, for example "[Users, U]"; the closing bracket is
                        // later cut off so that a group or file name can be added.
                        StringBuffer userFilePath = new StringBuffer("[Users, " + userName + "]");

                        //create user node if not already existing
                        if (treePathHashMap.get(userFilePath.toString()) == null) {
                            DefaultMutableTreeNode userNode = new DefaultMutableTreeNode(userName);
                            // New nodes go in at index 0, so rows read later appear above rows
                            // read earlier under the same parent.
                            treeModel.insertNodeInto(userNode, rootNode, 0);
                            treePathHashMap.put(userFilePath.toString(), userNode);
                            // "[Users, U]" becomes "[Users, U" whether the node is new or not,
                            // ready to take the next name.
                            userFilePath.delete(userFilePath.length() - 1, userFilePath.length()); // trim end bracket
                        } else {
                            userFilePath.delete(userFilePath.length() - 1, userFilePath.length()); // trim end bracket
                        }
                        //Is this node for a group?
                        if (groupName.length() > 0) {
                            // For example "[Users, U" plus group G gives "[Users, U, G]".
                            userFilePath.append(", " + groupName + "]");
                            //is group node already existing? If not create it
                            if (treePathHashMap.get(userFilePath.toString()) == null) {
                                DefaultMutableTreeNode parentNode = treePathHashMap.get("[Users, " + userName + "]");
                                DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(groupName);
                                treeModel.insertNodeInto(groupNode, parentNode, 0);
                                treePathHashMap.put(userFilePath.toString(), groupNode);
                                userFilePath.delete(userFilePath.length() - 1, userFilePath.length()); // trim end bracket
                            } else {
                                userFilePath.delete(userFilePath.length() - 1, userFilePath.length()); // trim end bracket
                            }
                            //add File Node if created
                            if (fileName.length() > 0) {
                                // The file name is appended after the bracket is trimmed again,
                                // giving "[Users, U, G, F]".
                                userFilePath.append(", " + fileName + "]");
                                //is file node already existing? If not create it
                                if (treePathHashMap.get(userFilePath.toString()) == null) {
                                    DefaultMutableTreeNode parentNode1 = treePathHashMap.get("[Users, " + userName + ", " + groupName + "]");
                                    DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode(fileName);
                                    treeModel.insertNodeInto(fileNode, parentNode1, 0);
                                    treePathHashMap.put(userFilePath.toString(), fileNode);
                                }
                            }
                        //create File Node If No Group Name
                        } else {
                            // With no group, the file hangs directly under the user, with key
                            // "[Users, U, F]".
                            userFilePath.append(", " + fileName + "]");
                            //is file node already existing? If not create it
                            if (treePathHashMap.get(userFilePath.toString()) == null) {
                                DefaultMutableTreeNode parentNode1 = treePathHashMap.get("[Users, " + userName + "]");
                                DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode(fileName);
                                treeModel.insertNodeInto(fileNode, parentNode1, 0);
                                treePathHashMap.put(userFilePath.toString(), fileNode);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    RealTimePlotterTest.reportError(ex, null, null, true, false);
                }

                return (treeModel);
            }

            @Override
            protected void done() {
                try {
                    // get() returns the built model or throws the background failure; the buttons
                    // are re-enabled only when it returns.
                    setModel(get());

                    plotSetupFrame.getRefreshButton().setEnabled(true);
                    plotSetupFrame.getUserButton().setEnabled(true);

                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    RealTimePlotterTest.reportError(ex, null, null, true, false);
                } catch (ExecutionException ex) {
                    ex.printStackTrace();
                    RealTimePlotterTest.reportError(ex, null, null, true, false);
                }
            }
        }.execute();
    }

    //respond to tree selection events
    private class TreeListen implements TreeSelectionListener {
        /**
         * Records the selected path and sets the buttons for what may be added or saved at that
         * depth.
         */
        public void valueChanged(TreeSelectionEvent ev) {

            selectedPath = ((JTree) ev.getSource()).getSelectionPath();
            if(selectedPath != null) {
                System.out.println(selectedPath.toString());
            }

            // If Tree Item Is Selected
            if (((JTree) ev.getSource()).getSelectionCount() > 0) {
                // A count of 4 means root, user, group and file, so only saving is allowed on such
                // a leaf.
                if (((DefaultMutableTreeNode) ((JTree) ev.getSource()).getLastSelectedPathComponent()).isLeaf() == true && selectedPath.getPathCount() == 4) {
                    plotSetupFrame.getGroupButton().setEnabled(false);
                    plotSetupFrame.getFileButton().setEnabled(false);
                    plotSetupFrame.getSaveButton().setEnabled(true);
                }
                //are we at group node?
                else if (selectedPath.getPathCount() == 3) {
                    plotSetupFrame.getGroupButton().setEnabled(false);
                    plotSetupFrame.getFileButton().setEnabled(true);
                    plotSetupFrame.getSaveButton().setEnabled(false);
                }
                //are we at user node?
                else if (selectedPath.getPathCount() == 2) {
                    plotSetupFrame.getGroupButton().setEnabled(true);
                    plotSetupFrame.getFileButton().setEnabled(false);
                    plotSetupFrame.getSaveButton().setEnabled(false);
                }
                //any other node, nothing can be added or saved
                else {
                    plotSetupFrame.getGroupButton().setEnabled(false);
                    plotSetupFrame.getFileButton().setEnabled(false);
                    plotSetupFrame.getSaveButton().setEnabled(false);
                }
            } // If Tree Item Is Not Selected
            else {

                plotSetupFrame.getGroupButton().setEnabled(false);
                plotSetupFrame.getFileButton().setEnabled(false);
                plotSetupFrame.getSaveButton().setEnabled(false);
            }
        }
    }

    private class MouseListen extends MouseAdapter {
        /**
         * Records the path under the pointer even when it is null, which replaces the path kept by
         * the selection listener.
         */
        public void mouseReleased(MouseEvent ev) {

            int x = ev.getX();
            int y = ev.getY();

            selectedPath = ((JTree) ev.getSource()).getPathForLocation(x, y);

            // Double Left Mouse Click
            if (ev.getButton() == MouseEvent.BUTTON1) {
                if (ev.getClickCount() == 2) {

                    // Display Selected
                    if (selectedPath != null) {

                        // Load Settings For Selected File Node
                        if (((DefaultMutableTreeNode) ((JTree) ev.getSource()).getLastSelectedPathComponent()).isLeaf() == true && selectedPath.getPathCount() == 4) {
                            plotSetupFrame.loadUserSettings(selectedPath);
                        }
                    }
                }
             //right click event
            } else if (ev.getButton() == MouseEvent.BUTTON3) {
                if (selectedPath != null) {
                    // Right-clicking selects the node under the pointer first, so the popup acts
                    // on that node.
                    setSelectionPath(selectedPath);
                }
                // The popup opens even over empty space, where selectedPath is null.
                popupMenu.showPopupMenu(x, y);
            }
        }
    }

    /**
     * Returns the path last set by a selection, a click, an add or a reload; it may be null.
     */
    public TreePath getSelectedPath() {
        return(selectedPath);
    }

    // Class For User File Tree Icons
    private class TreeCellIconRenderer extends DefaultTreeCellRenderer {
        // Method For Getting TreeCellRendererComponent
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

            // Lets the default renderer set the text and colours, then replaces the icon by depth;
            // the root, at length 1, keeps the default icon.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            // Show User Icon
            if(node.getPath().length == 2) {
                setIcon(userIcon);
            // Show Group Icon
            } else if(node.getPath().length == 3) {
                setIcon(groupIcon);
            // Show File Icon
            } else if(node.getPath().length == 4) {
                setIcon(fileIcon);
            }

            return(this);
        }
    }

    public RTPPlotSetupFrame getPlotSetupFrame() {
        return plotSetupFrame;
    }

    /**
     * Asks for a file name and adds it under the selected node, whose path must be in the map.
     */
    public void addFileNode() {
        String fileName = JOptionPane.showInputDialog(plotSetupFrame, "File Name", "Add File", JOptionPane.PLAIN_MESSAGE);

        // Only the emptiness test trims the name; the node and the key use the name exactly as
        // typed.
        if(fileName != null && fileName.trim().length() >0) {
            System.out.println(selectedPath.toString());
            DefaultMutableTreeNode parentNode = treePathHashMap.get(selectedPath.toString());
            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(fileName);
            //update the model
            ((DefaultTreeModel)this.getModel()).insertNodeInto(childNode, parentNode, 0);

            // add entry to treePathHashMap

            System.out.println(selectedPath.toString().substring(0,selectedPath.toString().length()-1)+ ", " + fileName + "]");
            TreePath treePath = new TreePath(childNode.getPath());
            // Built from the parent key, for example "[Users, U, G]" plus F gives "[Users, U, G,
            // F]", which matches the new node's own TreePath string.
            treePathHashMap.put(selectedPath.toString().substring(0,selectedPath.toString().length()-1)+ ", " + fileName + "]", childNode);
            // Settings are saved under the new path before it is selected, and selectedPath is set
            // directly so later calls see the new node.
            plotSetupFrame.saveUserSettings(treePath);
            setSelectionPath(treePath);
            selectedPath = treePath;
        }
    }

    /**
     * Works like addFileNode, one level up: the new group goes under the selected user.
     */
    public void addGroupNode() {
        String groupName = JOptionPane.showInputDialog(plotSetupFrame, "Group Name", "Add Group", JOptionPane.PLAIN_MESSAGE);

        if(groupName != null && groupName.trim().length() >0) {
            System.out.println(selectedPath.toString());
            DefaultMutableTreeNode parentNode = treePathHashMap.get(selectedPath.toString());
            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(groupName);
            //update the model
            ((DefaultTreeModel)this.getModel()).insertNodeInto(childNode, parentNode, 0);

            // add entry to treePathHashMap

            System.out.println(selectedPath.toString().substring(0,selectedPath.toString().length()-1)+ ", " + groupName + "]");
            TreePath treePath = new TreePath(childNode.getPath());
            treePathHashMap.put(selectedPath.toString().substring(0,selectedPath.toString().length()-1)+ ", " + groupName + "]", childNode);
            plotSetupFrame.saveUserSettings(treePath);
            setSelectionPath(treePath);
            selectedPath = treePath;
        }
    }

    /**
     * Adds the user directly under the model's root, so no prior selection is needed.
     */
    public void addUserNode() {
        String userName = JOptionPane.showInputDialog(plotSetupFrame, "User Name", "Add User", JOptionPane.PLAIN_MESSAGE);

        if(userName != null && userName.trim().length() >0) {

            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) ((DefaultTreeModel)this.getModel()).getRoot();
            // The root path prints as "[Users]", so the new key becomes "[Users, U]".
            TreePath rootPath = new TreePath(parentNode.getPath());
            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(userName);
            //update the model
            ((DefaultTreeModel)this.getModel()).insertNodeInto(childNode, parentNode, 0);

            // add entry to treePathHashMap

            System.out.println(rootPath.toString().substring(0,rootPath.toString().length()-1)+ ", " + userName + "]");
            TreePath treePath = new TreePath(childNode.getPath());
            treePathHashMap.put(rootPath.toString().substring(0,rootPath.toString().length()-1)+ ", " + userName + "]", childNode);
            plotSetupFrame.saveUserSettings(treePath);
            setSelectionPath(treePath);
            selectedPath = treePath;
        }
    }

    /**
     * Path components 1 to 3 are user, group and file; the database row is removed first, then the
     * node and its key.
     */
    public void removeFileNode(TreePath selectedPath) {
        RealTimePlotterTest.main.getDBAccess().removeUserFile(selectedPath.getPathComponent(1).toString(),
                selectedPath.getPathComponent(2).toString(), selectedPath.getPathComponent(3).toString());
        ((DefaultTreeModel)this.getModel()).removeNodeFromParent(treePathHashMap.get(selectedPath.toString()));
        // remove file entry from treePathHashMap
        treePathHashMap.remove(selectedPath.toString());
        // Clearing the selection fires the selection listener, which turns the group, file and
        // save buttons off.
        setSelectionPath(null);
    }
    /**
     * Removes the group from the database, then the node, and then only the group's own key.
     */
    public void removeGroupNode(TreePath selectedPath) {
        RealTimePlotterTest.main.getDBAccess().removeUserFileGroup(selectedPath.getPathComponent(1).toString(), selectedPath.getPathComponent(2).toString());
        ((DefaultTreeModel)this.getModel()).removeNodeFromParent(treePathHashMap.get(selectedPath.toString()));
        // remove group entry from treePathHashMap
        treePathHashMap.remove(selectedPath.toString());
        setSelectionPath(null);
    }
    /**
     * Removes the user from the database, then the node, and then only the user's own key.
     */
    public void removeUserNode(TreePath selectedPath) {
        RealTimePlotterTest.main.getDBAccess().removeUserFileUser(selectedPath.getPathComponent(1).toString());
        ((DefaultTreeModel)this.getModel()).removeNodeFromParent(treePathHashMap.get(selectedPath.toString()));
        // remove user entry from treePathHashMap
        treePathHashMap.remove(selectedPath.toString());
        setSelectionPath(null);
    }

    /**
     * Renames in the database and on the node, then swaps the key; a file has no children, so no
     * other keys change.
     */
    public void renameFileNode(TreePath selectedPath, String newName) {
        RealTimePlotterTest.main.getDBAccess().renameUserFile(selectedPath.getPathComponent(1).toString(),
                selectedPath.getPathComponent(2).toString(), selectedPath.getPathComponent(3).toString(), newName);
        // get node
        DefaultMutableTreeNode treeNode = treePathHashMap.get(selectedPath.toString());
        // update tree
        treeNode.setUserObject(newName);
        // remove and update collection
        treePathHashMap.remove(selectedPath.toString());
        treePathHashMap.put("[Users, " + selectedPath.getPathComponent(1).toString() +
                ", " + selectedPath.getPathComponent(2).toString() + ", "+ newName + "]",treeNode);
    }

    /**
     * The child keys are removed before the rename because they are built from the current names;
     * for example "[Users, U, G1, F]" is dropped, G1 becomes G2, and "[Users, U, G2, F]" is added
     * after.
     */
    public void renameGroupNode(TreePath selectedPath, String newName) {
        RealTimePlotterTest.main.getDBAccess().renameUserFileGroup(selectedPath.getPathComponent(1).toString(),
                selectedPath.getPathComponent(2).toString(), newName);
        DefaultMutableTreeNode treeNode = treePathHashMap.get(selectedPath.toString());
        rekeyChildren(treeNode, false);
        // update tree
        treeNode.setUserObject(newName);
        // remove and update collection
        treePathHashMap.remove(selectedPath.toString());
        treePathHashMap.put("[Users, " + selectedPath.getPathComponent(1).toString() +
                ", " + newName + "]", treeNode);
        rekeyChildren(treeNode, true);
    }

    /**
     * Same order as renameGroupNode: child keys go out under the old name and come back under the
     * new one.
     */
    public void renameUserNode(TreePath selectedPath, String newName) {
        RealTimePlotterTest.main.getDBAccess().renameUserFileUser(selectedPath.getPathComponent(1).toString(), newName);
        // get node
        DefaultMutableTreeNode treeNode = treePathHashMap.get(selectedPath.toString());
        rekeyChildren(treeNode, false);
        // update tree
        treeNode.setUserObject(newName);
        // remove and update collection
        treePathHashMap.remove(selectedPath.toString());
        treePathHashMap.put("[Users, "+ newName + "]",treeNode);
        rekeyChildren(treeNode, true);
    }

    // Removes or adds the map keys of all nodes below treeNode, using their current paths.
    private void rekeyChildren(DefaultMutableTreeNode treeNode, boolean add) {
        Enumeration<?> nodes = treeNode.preorderEnumeration();
        nodes.nextElement(); // skip treeNode itself
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            String key = new TreePath(node.getPath()).toString();
            if (add) {
                treePathHashMap.put(key, node);
            } else {
                treePathHashMap.remove(key);
            }
        }
    }
    /**
     *  Reload the file tree display
     */
    public void updateUserFileTree() {
        // Disable Buttons
        plotSetupFrame.getRefreshButton().setEnabled(false);
        plotSetupFrame.getUserButton().setEnabled(false);
        plotSetupFrame.getGroupButton().setEnabled(false);
        plotSetupFrame.getFileButton().setEnabled(false);
        plotSetupFrame.getSaveButton().setEnabled(false);

        // Initialize Selection Path
        selectedPath = null;

        // Create User File Tree
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Users");

        // setTreeModel clears the map and adds this root again in the background, so the map ends
        // with this root and the rows loaded under it.
        treePathHashMap.put("[Users]", rootNode);

        setTreeModel(rootNode);
    }

}
