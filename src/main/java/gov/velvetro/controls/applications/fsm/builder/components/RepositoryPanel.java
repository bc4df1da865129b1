/*
 * Shows the repository from FsmRepository as a tree and turns mouse gestures on it into repository
 * calls or colon-separated command strings passed to global. A right click selects the row under
 * the pointer and opens a popup whose items depend on the node's protection value and on whether
 * the panel serves the builder or the viewer. Each item's name carries label, parentID, nodeID and
 * path, which action splits back apart. Add and save items make the tree editable and ask the
 * repository to add a node; the edit that follows reaches changed through the model listener,
 * which stores it and rebuilds the tree through setupPanel.
 */
package gov.velvetro.controls.applications.fsm.builder.components;

import gov.velvetro.controls.applications.fsm.repository.FsmRepository;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Repository panel of the main IDE.
 */
public
class RepositoryPanel extends BasePanel {
    /**
     * Values for source; only SOURCE_IS_VIEWER is tested, limiting the popup to Open Display on
     * display nodes, while any other value gets the full menus.
     */
    public static final int SOURCE_IS_BUILDER = 1;
    public static final int SOURCE_IS_VIEWER = 2;

    /**
     * One listener shared by every popup item; the item's name, not the action, tells action what
     * to do.
     */
    private final AbstractAction menuAction = new AbstractAction() {
        public void actionPerformed(final ActionEvent e) {
            action(e);
        }
    };

    private final FsmRepository repository;
    private final int source;

    /**
     * Replaced by a fresh tree from the repository on every setupPanel call, so a reference kept
     * elsewhere goes stale after a rebuild.
     */
    private JTree tree;

    /**
     * Constructs new repository panel
     *
     * @param source      integer indicating where panel will be used
     * @param repository  helper class used to work with db files
     * @param global      global action
     */
    public RepositoryPanel(final int source, final FsmRepository repository, final AbstractAction global) {
        super();
        this.source = source;
        this.repository = repository;
        this.global = global;
        setLayout(new BorderLayout());
        setupPanel();
    }

    private void setupPanel() {
        // setupPanel runs again after each change, so the old scroll pane and tree are removed
        // before new ones are added.
        removeAll();

        tree = repository.createTree();
        tree.setEditable(false);
        tree.setExpandsSelectedPaths(true);
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                clicked(e);
            }
        });
        // Only node changes are handled: after Add Node or Save New makes the tree editable,
        // editing the new node's name fires treeNodesChanged.
        tree.getModel().addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(final TreeModelEvent e) {
                changed(e);
            }

            public void treeNodesInserted(final TreeModelEvent e) {
            }

            public void treeNodesRemoved(final TreeModelEvent e) {
            }

            public void treeStructureChanged(final TreeModelEvent e) {
            }
        });

        add(new JScrollPane(tree), BorderLayout.CENTER);

        revalidate();
        repaint();
    }

    /**
     * Resets this panel
     */
    public void reset() {
        // Selecting row 0 moves the selection back to the top of the tree.
        tree.setSelectionRow(0);
        repaint();
    }

    /**
     * Process node modification action of the tree
     *
     * @param e  tree modification event
     */
    public void changed(TreeModelEvent e) {
        try {
            // Takes the first changed child and its parent; any failure here or below, such as a
            // user object that is not an FsmRepository.Node, is swallowed and the tree is not
            // rebuilt.
            int childIndex = e.getChildIndices()[0];
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)e.getTreePath().getLastPathComponent();
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(childIndex);

            FsmRepository.Node node = (FsmRepository.Node)(parent.getUserObject());

            // lastIsNode, read from the repository, picks the outcome: otherwise global receives
            // "Repository:Save New:0:0:" followed directly by the parent's path and the new name,
            // so path "/plant/" and name "tank" give "Repository:Save New:0:0:/plant/tank"; when
            // set, the repository adds the name under the parent's nodeID.
            if (!repository.lastIsNode) {
                global("Repository:Save New:0:0:" + node.path + child.toString());
            } else {
                repository.addNewNode(node.nodeID, child.toString());
            }

            // Rebuilding replaces the edited tree with a new non-editable one, then reopens the
            // parent's path.
            setupPanel();
            tree.expandPath(e.getTreePath());
        } catch (final Exception ignored) {
        }
    }

    /**
     * Process click of the mouse
     *
     * @param e  click event
     */
    public void clicked(final MouseEvent e) {
        // A right click first selects the row under the pointer so the popup refers to that node
        // and not to an earlier selection; a click off any row keeps the old selection.
        if (e.getButton() == MouseEvent.BUTTON3) {
            int row = tree.getRowForLocation(e.getX(), e.getY());
            if (row != -1) {
                tree.setSelectionRow(row);
            }
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();

        if ((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 2) &&
            (node != null) && (node.getUserObject() instanceof FsmRepository.Node)) {
            FsmRepository.Node n = (FsmRepository.Node)node.getUserObject();

            // Low nibble 3 marks a display, the only kind opened by double click; parentID, nodeID
            // and path travel in the command.
            if ((n.protection & 0x0F) == 3) {
                global("Repository:Open Display:" + n.parentID + ":" + n.nodeID + ":" + n.path);
            }
        } else if ((e.getButton() == MouseEvent.BUTTON3) && (node != null) &&
                   (node.getUserObject() instanceof FsmRepository.Node)) {
            final FsmRepository.Node n = (FsmRepository.Node)node.getUserObject();
            final JPopupMenu menu = new JPopupMenu();

            final String[][] menus = {
                {"Add Node", "Separator", "Remove Node"},
                {"Save New Display", "Separator", "Add Node", "Separator", "Remove Node"},
                {"Open Display", "Separator", "OverWrite Display", "Separator", "Delete Display"},
            };

            // Low nibbles 1, 2 and 3 select menus 0, 1 and 2; for example protection 0x12 gives
            // nodeType 1, the Save New Display list, and a low nibble of 0 or above 3 gives -1 and
            // no menu.
            int nodeType = (n.protection & 0x0F) == 1 ?
                           0 : (n.protection & 0x0F) == 2 ? 1
                                                          : (n.protection & 0x0F) == 3 ? 2 : -1;

            // With openedForProtection false, forbidden means not a display and high nibble
            // exactly 1: for 0x12 every item but Save New Display is disabled, and display items
            // are never disabled.
            boolean openedForProtection = false;
            boolean writeAccessProtection = (n.protection & 0xF0) == 16;
            boolean forbidden = nodeType != 2 && !openedForProtection && writeAccessProtection;

            if (nodeType == -1 || source == SOURCE_IS_VIEWER && nodeType != 2) {
                return;
            }
            for (final String s : menus[nodeType]) {
                // In the viewer every entry but Open Display is skipped, separators included,
                // leaving that one item.
                if (source == SOURCE_IS_VIEWER && !s.startsWith("Open Display")) {
                    continue;
                }
                if (s.startsWith("Separator")) {
                    menu.addSeparator();
                } else {
                    JMenuItem item = new JMenuItem(s);
                    // The name encodes label:parentID:nodeID:path, the layout action splits on
                    // colons.
                    item.setName(s + ":" + n.parentID + ":" + n.nodeID + ":" + n.path);
                    item.addActionListener(menuAction);
                    item.setEnabled(!forbidden || s.startsWith("Save New Display"));
                    menu.add(item);
                }
            }
            // The popup appears 20 pixels below the click point.
            menu.show(tree, e.getX(), e.getY() + 20);
        }
    }

    /**
     * Process menu action
     *
     * @param e  menu Action event
     */
    public void action(final ActionEvent e) {
        if (e.getSource() instanceof JMenuItem) {
            final JMenuItem menuItem = (JMenuItem)e.getSource();
            // item[0] is the label, item[1] parentID, item[2] nodeID and item[3] path, as packed
            // in clicked.
            final String item[] = menuItem.getName().split(":");

            if (item[0].startsWith("Save New")) {
                tree.setEditable(true);
                // The tree must be editable before the repository adds under nodeID, so the user
                // can type the name; true marks a display, false in the next branch a plain node.
                repository.addNode(item[2], "Enter Display Name", true);
            } else if (menuItem.getName().startsWith("Add Node")) {
                tree.setEditable(true);
                repository.addNode(item[2], "Enter Node Name", false);
            } else if (menuItem.getName().startsWith("Remove Node")) {
                try {
                    // Repository errors are shown in a dialog; the tree is rebuilt in both cases.
                    repository.removeNode(item[1], item[2]);
                } catch (final Exception ex) {
                    JOptionPane.showMessageDialog(this, ex);
                }
                setupPanel();
            } else if (item[0].startsWith("Delete Display")) {
                try {
                    repository.delete(item[3]);
                } catch (final Exception ex) {
                    JOptionPane.showMessageDialog(this, ex);
                }
                setupPanel();
            } else {
                // Open Display and OverWrite Display go out with their full name, e.g.
                // "Repository:Open Display:4:7:" plus the path, the same layout a double click
                // sends.
                global("Repository:" + menuItem.getName());
            }
        }
    }
}
