package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.index.PageFactory;
import gov.velvetro.controls.applications.jpp.index.PageItem;
import gov.velvetro.controls.applications.jpp.index.RootListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.JTextComponent;

/**
 * Editable combo over the pages of the PageFactory root. Enter uppercases and trims the typed name
 * and requests it through the "request_open" or "request_activate" property change. Escape
 * restores the last name. Typing highlights the nearest page without overwriting the typed text.
 * The constructor registers with PageFactory, so free must be called to unregister.
 */
public class AddressCombo extends JComboBox implements RootListener
{
	/* Serial version UID.			*/

	private static final long serialVersionUID = 1L;

	/* Last name selection.			*/

	private String lastName = null;

	/* Should we update editor.		*/

	private boolean updateEditor = true;

	/* Constructor.				*/

	public AddressCombo()
	{
		/* Call the parent.		*/

		super();

		/* Setup editable combo.	*/

		setEditable(true);

		/* Setup our data model.	*/

		setModel(new AddressComboModel());

		/* Setup our cell renderer.	*/

		setRenderer(new IndexCellRenderer());

		/* Setup maximum number of rows to show.	*/

		setMaximumRowCount(15);

		/* Setup editor action listener.	*/

		getEditor().addActionListener(new ActionListener()
		{
			/* ACTION PERFORMED.	*/

			public void actionPerformed(ActionEvent event)
			{
				// Blank or all-space input restores lastName. Otherwise the name is opened, and
				// activated only when the popup is closed, so Enter on an open list just opens the
				// page.
				String name;

				/* Get current editor value.	*/

				Object item = getEditor().getItem();
				// The editor item may be a String or a PageItem, so its text is taken through
				// toString.
				name = (item == null) ? null : item.toString();

				/* Uppercase name.		*/

				if (name != null)
				{
					/* Uppercase.		*/

					name = name.toUpperCase().trim();

					/* Make sure that its not an empty string.	*/

					if (name.length() == 0)
						name = null;
				}

				/* Try to select the item.	*/

				if (name != null)
				{
					/* Set replacement value for editor.	*/

					getEditor().setItem(name);

					/* Open this item.	*/

					openItem((name == null) ? null : name, !isPopupVisible());
				}
				else
				{
					/* Restore the original value.		*/

					getEditor().setItem(lastName);
				}
			}
		});

		/* Setup main component's focus listener.	*/

		addFocusListener(new FocusAdapter()
		{
			/* FOCUS GAINED.	*/

			public void focusGained(FocusEvent event)
			{
				/* Select editor text unless focus came from the editor itself.	*/

				if (event.getOppositeComponent() != getEditor().getEditorComponent())
					getEditor().selectAll();
				else
					getFocusCycleRootAncestor().requestFocus();
			}
		});

		/* Add escape key restoration.	*/

		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "restore-value");

		/* Now we can listen to keystrokes.	*/

		((JTextField)(getEditor().getEditorComponent())).addKeyListener(new KeyAdapter()
		{
			/* Key released.	*/

			public void keyReleased(KeyEvent event)
			{
				/* Skip navigation keys.	*/

				if ((event.getKeyCode() == KeyEvent.VK_DOWN) ||
				    (event.getKeyCode() == KeyEvent.VK_UP) ||
				    (event.getKeyCode() == KeyEvent.VK_PAGE_DOWN) ||
				    (event.getKeyCode() == KeyEvent.VK_PAGE_UP) ||
				    (event.getKeyCode() == KeyEvent.VK_HOME) ||
				    (event.getKeyCode() == KeyEvent.VK_END))
					return;

				/* Highlight the nearest item.	*/

				highlightValue(((JTextComponent)event.getSource()).getText());
			}
		});

		/* Add the restore action.	*/

		getActionMap().put("restore-value", new AbstractAction()
		{
			/* Serial version UID.	*/

			private static final long serialVersionUID = 1L;

			// Selection is restored before the popup closes, because closing opens the selected
			// item. With lastName reselected, openItem sees the same name and returns.
			public void actionPerformed(ActionEvent event)
			{
				/* Restore the last selection.	*/

				if (lastName != null)
				{
					/* Give it back.	*/

					setSelectedItem(lastName);
					// Sets the text directly, so the editor shows the name even when the model
					// finds no page by it and the selection becomes null.
					getEditor().setItem(lastName);

					/* Select text in editor.	*/

					getEditor().selectAll();
				}

				/* Hide the popup.	*/

				setPopupVisible(false);
			}
		});

		/* Add page listener.		*/

		PageFactory.addRootListener(this);
	}

	/* OPEN SPECIFIED ITEM.		*/

	private synchronized void openItem(String name, boolean activate)
	{
		/* Don't reopen the same item unless activating.	*/

		if (name.equalsIgnoreCase(lastName) && !activate)
			return;

		/* Store new selected item.	*/

		lastName = name;

		/* Request to open this item.	*/

		firePropertyChange(
			activate ? "request_activate" : "request_open",
			null,
			name);
	}

	/* Set popup visibility.	*/

	public void setPopupVisible(
		boolean visibility)
	{
		/* If we are hiding popup, then we should select current item.	*/

		if (!visibility && isPopupVisible() && (getSelectedItem() != null))
		{
			/* Select current item.	*/

			openItem(((PageItem)getSelectedItem()).getName(), false);
		}

		/* Call the parent.		*/

		super.setPopupVisible(visibility);
	}

	/* Selected item changed.	*/

	public void selectedItemChanged()
	{
		/* Let super change the item.	*/

		super.selectedItemChanged();

		/* Update editor if allowed.	*/

		if (updateEditor)
			getEditor().setItem(getSelectedItem());
	}

	/* Set selected page.		*/

        public void setSelectedPage(
        	String pageName)
        {
        	/* Remember page name.		*/

        	lastName = pageName;

        	/* Set selected page.		*/

        	setSelectedItem(pageName.toUpperCase());

        	/* Select contents.		*/

        	getEditor().selectAll();
	}

	/* Root changed.		*/

	public void rootChanged(PageItem newRoot)
	{
		/* Update model.		*/

		((AddressComboModel)getModel()).updateRoot();
	}

	/* Highlight value closest to the specified one.	*/

	private void highlightValue(
		String value)
	{
		/* Don't update editor.		*/

		updateEditor = false;

		/* Find nearest.		*/

		((AddressComboModel)getModel()).findNearest(value);

		/* Allow editor updates.	*/

		updateEditor = true;
	}

	/* FREE.			*/

	public void free()
	{
		/* Remove root listener.	*/

		PageFactory.removeRootListener(this);
	}

	/* Set focusable.		*/

	public void setFocusable(boolean focusable)
	{
		/* Call the parent.		*/

		super.setFocusable(focusable);

		/* And set it for editor.	*/

		getEditor().getEditorComponent().setFocusable(focusable);
	}

	/* COMBO MODEL CLASS.		*/

	class AddressComboModel implements ComboBoxModel
	{
		/* Selected item.	*/

		private Object selItem;

		/* Listener list.	*/

		private List<ListDataListener> listeners;

		/* Root item.		*/

		private PageItem root;

		/* Constructor.		*/

		public AddressComboModel()
		{
			// The list stays empty until the first rootChanged call supplies a root.
			selItem = null;
			listeners = new ArrayList<ListDataListener>();
			root = null;
		}

		/* Update root node.	*/

		private void updateRoot()
		{
			// The range 0 to Integer.MAX_VALUE covers any old or new size, so listeners reread the
			// whole list.
			ListDataEvent listEvent;

			/* Update the root.	*/

			root = PageFactory.getRoot();

			/* Create and fire event.	*/

			listEvent = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, Integer.MAX_VALUE);

			// Iterates the live list, so a listener must not add or remove listeners from inside
			// contentsChanged.
			for (ListDataListener listener: listeners)
				listener.contentsChanged(listEvent);
		}

		/* Get selected item.	*/

		public Object getSelectedItem()
		{
			return selItem;
		}

		/* Set selected item.	*/

		public void setSelectedItem(
			Object value)
		{
			/* Null value.	*/

			if (value == null)
				selItem = null;
			else
			/* If it isn't an item.	*/

			if (!(value instanceof PageItem))
				selItem = (root == null) ? null : root.getItem(value.toString());
			else
				selItem = value;
		}

		/* Get element at index.	*/

		public Object getElementAt(
			int index)
		{
			// With no root this yields null for any index, matching a size of 0.
			return (root == null) ? null : root.getItem(index);
		}

		/* Get the size.	*/

		public int getSize()
		{
			return (root == null) ? 0 : root.getCount();
		}

		/* Find value nearest to the specified one.	*/

		public void findNearest(
			String value)
		{
			// An exact uppercase match is tried first. Failing that, the first page whose name
			// sorts at or after the value, ignoring case, is chosen, which relies on root keeping
			// names in ascending order. With pages "AA" and "AC", typing "AB" picks "AC". A value
			// past the last name leaves the selection unchanged, and null clears it.
			PageItem item;
			int i, count;

			/* No root yet.		*/

			if (root == null)
				return;

			/* Null means empty.	*/

			if (value == null)
			{
				/* Empty selection.	*/

				setSelectedIndex(-1);

				/* Done.		*/

				return;
			}

			/* Try to find this page.		*/

			item = root.getItem(value.toUpperCase());

			/* Select if found.			*/

			if (item != null)
			{
				/* Select it.				*/

				AddressCombo.this.setSelectedItem(item);

				/* Done.				*/

				return;
			}

			/* Find item with value closest to selected.	*/

			count = root.getCount();

			/* Loop through pages.				*/

			for (i = 0; i < count; i++)
			{
				/* Compare value with this item. */

				if (value.compareToIgnoreCase(((PageItem)root.getItem(i)).getName()) <= 0)
				{
					/* Select.	*/

					AddressCombo.this.setSelectedItem(root.getItem(i));

					/* Done.				*/

					break;
				}
			}
		}

		/* Remove list data listener.	*/

		public void removeListDataListener(
			ListDataListener listener)
		{
			listeners.remove(listener);
		}

		/* Add list data listener.	*/

		public void addListDataListener(
			ListDataListener listener)
		{
			listeners.add(listener);
		}
	}
}
