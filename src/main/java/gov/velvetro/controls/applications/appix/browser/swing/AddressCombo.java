/*
 * Shows a catalog item and all of its ancestors in a combo box, with the outermost ancestor first.
 * selectItem hands the item to the inner model, which rebuilds its list by following getParentItem
 * links, makes the item the selection and sends listeners one contents-changed event. When the
 * combo reports a SELECTED item event, it calls setSelected(true) on that item, so a choice made
 * here is passed on to the catalog.
 */
package gov.velvetro.controls.applications.appix.browser.swing;

import gov.velvetro.controls.applications.appix.browser.catalog.AbstractCatalogItem;
import gov.velvetro.controls.applications.appix.browser.helpers.ItemRenderer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AddressCombo extends JComboBox implements ItemListener
{
	private static final long serialVersionUID = 1L;

	public AddressCombo()
	{
		super();
		setModel(new AddressComboModel());
		setRenderer(new ItemRenderer());
		setFocusable(true);
		
		// The combo listens to its own item events so that it can forward a new selection to the
		// catalog item.
		addItemListener(this);
	}

	public void selectItem(AbstractCatalogItem item)
	{ ((AddressComboModel)getModel()).setItem(item); }
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// A selection change also fires DESELECTED for the previous item, and this check ignores
		// it, so only the newly chosen item is marked.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			AbstractCatalogItem item = (AbstractCatalogItem)e.getItem();
			if (item != null) item.setSelected(true);
		}
	}
	
	class AddressComboModel implements ComboBoxModel
	{
		private EventListenerList listenerList = new EventListenerList();
		private Object selection = null;
		private ArrayList list = new ArrayList();
		/**
		 * Holds the last argument to setItem, so a repeated call with the same object returns
		 * without rebuilding the list.
		 */
		private AbstractCatalogItem oldItem = null;
	
		public AddressComboModel()
		{ super(); }
	
		public void setItem(AbstractCatalogItem item)
		{
			// The check compares identity, so calling again with the same item does nothing, even
			// if its parent chain has since changed.
			if (item == oldItem) return;
			oldItem = item;
			int size = list.size();
			list.clear();
			selection = item;
			// Each parent is inserted at index 0. For item C whose parent is B and grandparent is
			// A, the list ends up as [A, B, C].
			while (item != null) {
				list.add(0, item);	
				item = item.getParentItem();
			}
			// The size from before the clear is passed so that the event's range covers the old
			// contents.
			fireEvent(size);
		}

		private void fireEvent(int oldSize)
		{
			ListDataEvent event = new ListDataEvent(
				this, ListDataEvent.CONTENTS_CHANGED, 0, oldSize);
			Object[] listeners = listenerList.getListeners(ListDataListener.class);
			if (listeners != null) {
				for (int i = 0; i < listeners.length; i++) {
					if (listeners[i] != null) {
						((ListDataListener)listeners[i])
							.contentsChanged(event);
					}
				}
			}
		}

		/**
		 * Stores the value without firing an event and leaves the list unchanged.
		 */
		public void setSelectedItem(Object o)
		{ selection = o; }
	
		public Object getSelectedItem()
		{ return selection; }
	
		public int getSize()
		{ return list.size(); }
	
		public Object getElementAt(int pos)
		{ return list.get(pos); }
	
		public void addListDataListener(ListDataListener l)
		{ listenerList.add(ListDataListener.class, l); }
	
		public void removeListDataListener(ListDataListener l)
		{ listenerList.remove(ListDataListener.class, l); }
	}
}
