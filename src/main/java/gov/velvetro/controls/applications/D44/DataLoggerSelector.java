/*
 * Offers a sorted, non-editable choice of names whose contents are replaced wholesale through
 * setItems. The private model holds the list and the current selection. A selection asked for
 * before its value is listed is remembered in retrySelection and applied again on the next
 * setItems, so callers may select before the list arrives.
 */
package gov.velvetro.controls.applications.D44;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

@SuppressWarnings("serial")
class DataLoggerSelector extends JComboBox {
    private String retrySelection;

    DataLoggerSelector() {
        super(new ModelImpl());
        setEditable(false);
    }
    
    public void setItems(Collection<String> items) {
        ((ModelImpl)dataModel).setItems(items);
        if (retrySelection != null) {
            // Going through the overridden setSelectedItem clears retrySelection once the value is
            // found, or keeps it for a later list.
            setSelectedItem(retrySelection);
        }
    }
    
    @Override
    public void setSelectedItem(Object val) {
        super.setSelectedItem(val);
        // A non-editable combo box keeps its previous selection when the value is not in the list. The
        // value is then kept so setItems can select it once it appears.
        if (val != null && !val.equals(getSelectedItem())) {
            retrySelection = (String)val;
        } else {
            retrySelection = null;
        }
    }
        
    @Override
    public String getSelectedItem() {
        return (String)super.getSelectedItem();
    }
    
    // Incognito model
    private static class ModelImpl extends AbstractListModel implements ComboBoxModel {
        private final List<String> items = new ArrayList<String>();
        private String selection;

        void setItems(Collection<String> items) {
            if (items == null) throw new NullPointerException();
            int nItems = this.items.size();
            // Old rows are removed and announced before new ones are added, so views never see
            // stale indexes: 3 old and 2 new names fire removal of 0..2, then addition of 0..1.
            if (nItems > 0) {
                this.items.clear();
                fireIntervalRemoved(this, 0, nItems-1);
            }
            int nNewItems = items.size();
            if (nNewItems > 0) {
                this.items.addAll(items);
                // The internal copy is sorted, so "b", "A", "c" list as "A", "b", "c"; the
                // caller's collection is left unchanged.
                Collections.sort(this.items, String.CASE_INSENSITIVE_ORDER);
                fireIntervalAdded(this, 0, nNewItems-1);
            }
        }
        
        @Override
        public int getSize() {
            return items.size();
        }

        @Override
        public Object getElementAt(int index) {
            return items.get(index);
        }

        @Override
        public void setSelectedItem(Object val) {
            // Equal selections fire nothing; the -1,-1 range tells combo box listeners that the
            // selection changed rather than the contents.
            if ((val == null) ? (selection == null) : val.equals(selection)) return;
            selection = (String)val;
            fireContentsChanged(this, -1, -1);
        }

        @Override
        public String getSelectedItem() {
            return selection;
        }
    }
}
