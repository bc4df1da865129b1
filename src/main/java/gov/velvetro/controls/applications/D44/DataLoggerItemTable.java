/*
 * Edits a short list of data logger items in a one-column, headerless table whose trailing blank
 * row, present while fewer than MAX_SIZE items exist, accepts a new name. Typing, dropped strings,
 * addItem and setItemsAsString all reach the private model, which owns the item list. The Delete
 * key goes through the same model to remove the selected row. Each change fires table events for
 * the view and item events for registered DataLoggerItemListeners, and typed or dropped names pass
 * through normalize before storage.
 */
package gov.velvetro.controls.applications.D44;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.DropMode;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
class DataLoggerItemTable extends JTable {
    /**
     * Once the list holds this many items the blank append row disappears and addItem ignores
     * further names.
     */
    static final int MAX_SIZE = 4;

    DataLoggerItemTable() {
        super(new ModelImpl());

        setTableHeader(null);
        setDropMode(DropMode.ON);
        // Dropped text is sent through addItem, so drops obey the same normalization and MAX_SIZE
        // cap as typing.
        setDropTarget(new DropTarget(this, new DropTargetListenerImpl()));

        addKeyListener(new DeleteKeyListener());
    }

    public void clearItems() {
        ((ModelImpl)dataModel).clearItems();
    }
    
    public void setItemsAsString(String val) {
        ((ModelImpl)dataModel).setItemsAsString(val);
    }
    
    public String getItemsAsString() {
        return ((ModelImpl)dataModel).getItemsAsString();
    }

    public void addItem(String string) {
        ((ModelImpl)dataModel).addItem(string);
    }

    public void addItemListener(DataLoggerItemListener listener) {
        ((ModelImpl)dataModel).addItemListener(listener);
    }

    public void removeItemListener(DataLoggerItemListener listener) {
        ((ModelImpl)dataModel).removeItemListener(listener);
    }

    /**
     * Normalizes user input (or any string sent to {@link ModelImpl#addItem(String)}): 
     * <ol>
     *   <li> removes "white space" from both ends;
     *   <li> returns null if what's left is the empty string;
     *   <li> replaces any remaining white space, confusion characters, non-characters with question marks
     * </ol>
     * 
     * @param val what the user entered
     * @return the normalized name
     */
    private static String normalize(String val) {
        if (val == null) return null;
        
        char[] cs = val.trim().toCharArray();
        if (cs.length == 0) return null;
        
        for (int i = 0, n = cs.length; i < n; i++) {
            char c = cs[i];
            // Only printable ASCII 33..126 survives, so "  ab c " trims to "ab c" and the inner
            // space (32) becomes "ab?c"; tabs and non-ASCII letters also become '?'.
            if (c < 33 || c > 126) cs[i] = '?'; 
        }
        
        return new String(cs);
    }

    // Incognito table model
    private static class ModelImpl extends AbstractTableModel {
        /**
         * A copy-on-write set lets a listener register or unregister during a fire loop without
         * disturbing the iteration, and ignores duplicate registration.
         */
        private final Set<DataLoggerItemListener> listeners = new CopyOnWriteArraySet<DataLoggerItemListener>(); 
        
        private final List<DataLoggerItem> items = new ArrayList<DataLoggerItem>();

        void clearItems() {
            // The copy keeps the removed items so each can be announced to item listeners after
            // the list is already empty.
            List<DataLoggerItem> cache = new ArrayList<DataLoggerItem>(items);
            items.clear();
            fireTableRowsDeleted(0, cache.size()-1);
            for (DataLoggerItem item: cache) fireItemRemoved(item);
        }
        
        void setItemsAsString(String items) {
            if (items == null) throw new NullPointerException();

            clearItems();
            // Splitting on single spaces skips empty tokens, so "a  b" gives two items; unlike
            // addItem these tokens bypass normalize and the MAX_SIZE cap.
            StringTokenizer st = new StringTokenizer(items, " ");
            while (st.hasMoreTokens()) {
                String name = st.nextToken();
                DataLoggerItem item = new DataLoggerItem(name);
                this.items.add(item);
            }

            // A structure change is fired because the whole list was replaced; item listeners hear
            // the removals from clearItems first, then one add per token.
            fireTableStructureChanged();
            
            for (DataLoggerItem item: this.items) fireItemAdded(item);
        }
        
        String getItemsAsString() {
           // Empty yields null rather than "", while a non-empty list round-trips with
           // setItemsAsString: items a and b give "a b".
           if (items.isEmpty()) return null;
           StringBuilder sb = new StringBuilder();
           for (DataLoggerItem item: items) {
               if (sb.length()>0) sb.append(" ");
               sb.append(item.getName());
           }
           return sb.toString();
        }
        
        void addItem(String name) {
            if (name == null) throw new NullPointerException();
            if (items.size() >= MAX_SIZE) return;
            // Row items.size() is the blank trailing row, so setValueAt takes its append branch;
            // the size check above keeps the list from growing past MAX_SIZE.
            setValueAt(name, items.size(), 0); // appends via the editable last row
        }

        @Override
        public int getRowCount() {
            int n = items.size();
            // Two items give three rows, the last blank; four items give four rows and no blank
            // row.
            return n<MAX_SIZE ? n+1 : n;
        }
        
        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            if (row < 0) throw new IllegalArgumentException();
            // Because normalize turns blank input into null, clearing a cell deletes its item,
            // while clearing the blank row is ignored by deleteRow.
            String name = normalize((String)aValue);
            if (name == null) {
                deleteRow(row);
            } else if (row == items.size()) {
                DataLoggerItem item = new DataLoggerItem(name);
                items.add(row, item);
                fireTableCellUpdated(row, 0);
                fireTableRowsInserted(row+1, row+1); // added the last row
                fireItemAdded(item);
            } else {
                DataLoggerItem item = items.get(row);
                item.setName(name);
                items.set(row, item);
                fireTableCellUpdated(row, 0);
                fireItemUpdated(item);
            }
        }

        void deleteRow(int row) {
            int n = items.size();
            // Index n is the blank append row, which holds no item and so cannot be removed.
            if (row == n) ; // ignore deleting the last row (editable)
            else if (row >= 0 && row <= n) {
                DataLoggerItem item = items.remove(row);
                fireTableRowsDeleted(row, row); // first row also last row
                fireItemRemoved(item);
            } else {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public Object getValueAt(int row, int column) {
            // An item row returns the DataLoggerItem itself, which the default String renderer
            // shows through toString; the blank row shows "".
            return row < items.size() ? items.get(row) : "";
        }

        void addItemListener(DataLoggerItemListener listener) {
            if (listener == null) throw new NullPointerException();
            listeners.add(listener);
        }
        
        void removeItemListener(DataLoggerItemListener listener) {
            if (listener == null) throw new NullPointerException();
            listeners.remove(listener);
        }
        
        private void fireItemAdded(DataLoggerItem item) {
            for (DataLoggerItemListener listener : listeners) listener.itemAdded(item);
        }

        private void fireItemRemoved(DataLoggerItem item) {
            for (DataLoggerItemListener listener : listeners) listener.itemRemoved(item);
        }

        private void fireItemUpdated(DataLoggerItem item) {
            for (DataLoggerItemListener listener : listeners) listener.itemUpdated(item);
        }
    }

    private class DropTargetListenerImpl implements DropTargetListener {
        @Override 
        public void dragEnter(DropTargetDragEvent dtde) { 
            // Rejecting non-string drags here makes the cursor show that the table will not accept
            // them.
            if (!dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) dtde.rejectDrag();
        }
        
        @Override
        public void dragOver(DropTargetDragEvent dtde) {
            if (!dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) dtde.rejectDrag();
        }

        @Override
        public void drop(DropTargetDropEvent event) {
            if (!event.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                event.rejectDrop();
            } else {
                event.acceptDrop(DnDConstants.ACTION_COPY);
                Transferable data = event.getTransferable();
                // The flavor is checked again on the Transferable itself before its data is read;
                // failing that, the drop ends as unsuccessful.
                if (!data.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    event.dropComplete(false);
                    return;
                }
                String name = null;
                boolean success = false;
                try {
                    name = (String)data.getTransferData(DataFlavor.stringFlavor);
                    // This is the table's addItem, so a full list still lets the drop report
                    // success without adding anything; a null payload throws inside the try and
                    // reports failure.
                    addItem(name);
                    success = true;
                } catch (Exception e) { }
                event.dropComplete(success);
            }
        }

        @Override
        public void dragExit(DropTargetEvent dte) { 
            
        }
        
        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) { 
           
        }
    }
    
    private class DeleteKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() != KeyEvent.VK_DELETE) return;
            int selectedRow = getSelectedRow();
            // -1 means no row is selected; a selected blank row is passed on and ignored by
            // deleteRow.
            if (selectedRow == -1) return;
            ((ModelImpl)dataModel).deleteRow(selectedRow);
            // Consuming the event stops the table from handling the Delete key any further.
            e.consume();
        }
    }
}
