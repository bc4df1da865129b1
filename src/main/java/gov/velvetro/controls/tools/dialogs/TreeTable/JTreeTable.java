package gov.velvetro.controls.tools.dialogs.TreeTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table whose column of class TreeTableModel shows a tree: one table row per visible tree
 * row, the other columns give the values of that row's node. The tree is one JTree drawn
 * in the tree column of every row; clicks on that column go to the tree, so its nodes
 * expand and collapse there, and the table follows.
 */
public class JTreeTable extends JTable
{
	   protected TreeTableCellRenderer tree;
	   private TreeTableModelAdapter adapter;

	   public JTreeTable()
	   {
	      this(null);
	   }

	   public JTreeTable(TreeTableModel treeTableModel)
	   {
	      super();
	      tree = new TreeTableCellRenderer();
	      tree.setRowHeight(getRowHeight());
	      setDefaultRenderer(TreeTableModel.class, tree);
	      setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
	      setShowGrid(false);
	      setIntercellSpacing(new Dimension(0, 0));
	      if (treeTableModel != null)
	         setModel(treeTableModel);
	   }

	   /**
	    * Shows the given tree model: the tree takes it, and the table shows it through
	    * an adapter that maps rows to the visible tree nodes.
	    */
	   public void setModel(TreeTableModel treeTableModel)
	   {
	      tree.setModel(treeTableModel);
	      if (adapter != null)
	         adapter.detach();
	      adapter = new TreeTableModelAdapter(treeTableModel, tree);
	      super.setModel(adapter);
	   }

	   /** The tree drawn in the tree column. */
	   public JTree getTree()
	   {
	      return tree;
	   }

	   /** Shows or hides the root node (its row), as JTree.setRootVisible. */
	   public void setRootVisible(boolean rootVisible)
	   {
	      tree.setRootVisible(rootVisible);
	      if (adapter != null)
	         adapter.fireTableDataChanged();
	   }

	   /** Sets the renderer of the tree's nodes, as JTree.setCellRenderer. */
	   public void setCellRenderer(TreeCellRenderer renderer)
	   {
	      tree.setCellRenderer(renderer);
	   }

	   /** The tree path of the row at the given point of the table, or null if no row is there. */
	   public TreePath getPathForLocation(int x, int y)
	   {
	      int row = rowAtPoint(new Point(x, y));
	      if (row < 0)
	         return null;
	      return tree.getPathForRow(row);
	   }

	   /** Keeps the tree's rows as high as the table's. */
	   public void setRowHeight(int rowHeight)
	   {
	      super.setRowHeight(rowHeight);
	      if (tree != null && tree.getRowHeight() != rowHeight)
	         tree.setRowHeight(rowHeight);
	   }

	   public void updateUI()
	   {
	      super.updateUI();
	      if (tree != null)
	         tree.updateUI();
	   }

	   /** The editor of the tree column is the tree itself. */
	   public int getEditingRow()
	   {
	      return (editingColumn >= 0 && getColumnClass(editingColumn) == TreeTableModel.class) ? -1 : editingRow;
	   }

	   /**
	    * The tree, drawn as a cell: it is as tall as the table and each cell shows the strip of
	    * it that holds its row.
	    */
	   public class TreeTableCellRenderer extends JTree implements TableCellRenderer
	   {
	      protected int visibleRow;

	      public TreeTableCellRenderer()
	      {
	         super((javax.swing.tree.TreeModel)null);
	      }

	      public void setBounds(int x, int y, int w, int h)
	      {
	         super.setBounds(x, 0, w, JTreeTable.this.getHeight());
	      }

	      public void paint(Graphics g)
	      {
	         g.translate(0, -visibleRow * getRowHeight());
	         super.paint(g);
	      }

	      public Component getTableCellRendererComponent(JTable table, Object value,
	            boolean isSelected, boolean hasFocus, int row, int column)
	      {
	         setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
	         visibleRow = row;
	         return this;
	      }
	   }

	   /**
	    * Never edits: a mouse event on the tree column is passed on to the tree, so a click on a
	    * node's handle expands or collapses it.
	    */
	   public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor
	   {
	      public Component getTableCellEditorComponent(JTable table, Object value,
	            boolean isSelected, int row, int column)
	      {
	         return tree;
	      }

	      public Object getCellEditorValue()
	      {
	         return null;
	      }

	      public boolean isCellEditable(EventObject e)
	      {
	         if (e instanceof MouseEvent) {
	            MouseEvent me = (MouseEvent)e;
	            for (int counter = getColumnCount() - 1; counter >= 0; counter--) {
	               if (getColumnClass(counter) == TreeTableModel.class) {
	                  Rectangle cell = getCellRect(0, counter, true);
	                  tree.setBounds(cell.x, 0, cell.width, getHeight());
	                  MouseEvent newME = new MouseEvent(tree, me.getID(), me.getWhen(),
	                        me.getModifiersEx(), me.getX() - cell.x, me.getY(),
	                        me.getClickCount(), me.isPopupTrigger(), me.getButton());
	                  tree.dispatchEvent(newME);
	                  break;
	               }
	            }
	         }
	         return false;
	      }
	   }

	   /**
	    * The table model over a TreeTableModel: row r is the node of the tree's visible row r.
	    * Expanding or collapsing a node, or a change of the tree model, refreshes the table.
	    */
	   static class TreeTableModelAdapter extends AbstractTableModel
	   {
	      private final JTree tree;
	      private final TreeTableModel treeTableModel;

	      private final TreeExpansionListener expansionListener = new TreeExpansionListener() {
	         public void treeExpanded(TreeExpansionEvent event) { fireTableDataChanged(); }
	         public void treeCollapsed(TreeExpansionEvent event) { fireTableDataChanged(); }
	      };

	      private final TreeModelListener modelListener = new TreeModelListener() {
	         public void treeNodesChanged(TreeModelEvent e) { delayedFireTableDataChanged(); }
	         public void treeNodesInserted(TreeModelEvent e) { delayedFireTableDataChanged(); }
	         public void treeNodesRemoved(TreeModelEvent e) { delayedFireTableDataChanged(); }
	         public void treeStructureChanged(TreeModelEvent e) { delayedFireTableDataChanged(); }
	      };

	      TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree)
	      {
	         this.tree = tree;
	         this.treeTableModel = treeTableModel;
	         tree.addTreeExpansionListener(expansionListener);
	         if (treeTableModel != null)
	            treeTableModel.addTreeModelListener(modelListener);
	      }

	      /** Stops listening, when the table takes another model. */
	      void detach()
	      {
	         tree.removeTreeExpansionListener(expansionListener);
	         if (treeTableModel != null)
	            treeTableModel.removeTreeModelListener(modelListener);
	      }

	      /** The tree updates itself on the same events first; the table follows afterwards. */
	      private void delayedFireTableDataChanged()
	      {
	         SwingUtilities.invokeLater(new Runnable() {
	            public void run() { fireTableDataChanged(); }
	         });
	      }

	      public int getColumnCount()
	      {
	         return treeTableModel == null ? 0 : treeTableModel.getColumnCount();
	      }

	      public String getColumnName(int column)
	      {
	         return treeTableModel.getColumnName(column);
	      }

	      public Class getColumnClass(int column)
	      {
	         return treeTableModel.getColumnClass(column);
	      }

	      public int getRowCount()
	      {
	         return tree.getRowCount();
	      }

	      protected Object nodeForRow(int row)
	      {
	         TreePath treePath = tree.getPathForRow(row);
	         return treePath == null ? null : treePath.getLastPathComponent();
	      }

	      public Object getValueAt(int row, int column)
	      {
	         return treeTableModel.getValueAt(nodeForRow(row), column);
	      }

	      public boolean isCellEditable(int row, int column)
	      {
	         return treeTableModel.isCellEditable(nodeForRow(row), column);
	      }

	      public void setValueAt(Object value, int row, int column)
	      {
	         treeTableModel.setValueAt(value, nodeForRow(row), column);
	      }
	   }
}
