/*
 * Shows search results as a list whose model keeps catalog items sorted by name. SearchFrame fills
 * it through add between clear and listReady, and only listReady tells the view that its content
 * changed. A double-click or an unmodified Enter calls open, which sets selection flags on the
 * chosen item and its parent and then repaints.
 */
package gov.velvetro.controls.applications.appix.browser.swing;

import gov.velvetro.controls.applications.appix.browser.Constants;
import gov.velvetro.controls.applications.appix.browser.catalog.AbstractCatalogItem;
import gov.velvetro.controls.applications.appix.browser.helpers.ItemRenderer;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractListModel;

public class
SearchList
	extends javax.swing.JList
	implements Constants, KeyListener, MouseListener
{

	private static final long serialVersionUID = 1L;

	class SearchListModel
		extends AbstractListModel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The list holds AbstractCatalogItem objects; oldSize is the size before the last clear,
		 * so listReady can cover rows that were removed.
		 */
		public ArrayList	list = new ArrayList();
		public int 			oldSize = 0;

		public Object
		getElementAt(int index)
		{
			return list.get(index);
		}

		public int
		getSize()
		{
			return list.size();
		}

		/*
		 * Inserts the item keeping the list sorted by name.
		 */
		public void
		add(AbstractCatalogItem item)
		{
			if (null == item) {
				return;
			}

			// The item goes before the first entry whose name sorts after it, so equal names keep
			// arrival order. For example, adding C to [B, D] stops at D (i=1) and gives [B, C, D].
			// String.compareTo is case-sensitive, unlike the search.
			String name = item.getName();
			int size = list.size();
			for (int i=0; i<list.size(); i++) {
				AbstractCatalogItem t = (AbstractCatalogItem)list.get(i);
				if (name.compareTo(t.getName()) < 0) {
					size = i;
					break;
				}
			}

			list.add(size, item);
		}

		public void
		clear()
		{
			// No event is fired here; the view sees the change only when listReady runs.
			oldSize = list.size();
			list.clear();
		}

		public void
		listReady()
		{
			int size = list.size();
			// The reported range covers whichever list is longer: with 5 old rows and 2 new ones,
			// rows 0..4 are reported as changed.
			if (oldSize > size) {
				size = oldSize;
			}
			fireContentsChanged(this, 0, size-1);
		}

	}

	public SearchList()
	{
		super();
		setModel(new SearchListModel());
		setCellRenderer(new ItemRenderer());
		// Every row is 20 pixels high whatever the renderer reports.
		setFixedCellHeight(20);

		addKeyListener(this);
		addMouseListener(this);
	}

	public void
	add(AbstractCatalogItem item)
	{
		((SearchListModel)getModel()).add(item);
	}

	public void
	clear()
	{
		((SearchListModel)getModel()).clear();
	}

	public void
	listReady()
	{
		((SearchListModel)getModel()).listReady();
	}


	public void
	mouseClicked(MouseEvent event)
	{

		if (event.getClickCount() >= 2) {
			open();
		}
	}

	public void
	keyPressed(KeyEvent event)
	{
		int code = event.getKeyCode();
		// Only Enter with no modifier opens the item; consuming the event stops further handling
		// of that key.
		if (KeyEvent.VK_ENTER == code && event.getModifiers() == 0) {
			open();
			event.consume();
		}
	}

	public void
	keyTyped(KeyEvent event)
	{
	}

	public void
	keyReleased(KeyEvent event)
	{
	}

	protected void
	open()
	{

		AbstractCatalogItem item = (AbstractCatalogItem)getSelectedValue();
		if (null == item) {
			return;
		}

		// Items without a parent are ignored.
		AbstractCatalogItem parent = item.getParentItem();
		if (null == parent) {
			return;
		}

		// The parent's flag is set true and the item's false, then the list repaints.
		parent.setSelected(true);
		item.setSelected(false);

		selectionChanged();
	}


	public void
	selectionChanged()
	{

		// A hidden list skips the repaint.
		if (isVisible()) {
			repaint();
		}
	}

	public void
	mousePressed(MouseEvent event)
	{
	}

	public void
	mouseReleased(MouseEvent event)
	{
	}

	public void
	mouseEntered(MouseEvent event)
	{
	}

	public void
	mouseExited(MouseEvent event)
	{
	}

}
