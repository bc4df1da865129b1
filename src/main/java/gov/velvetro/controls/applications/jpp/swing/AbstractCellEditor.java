package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.index.DeviceItem;
import gov.velvetro.controls.applications.jpp.index.IndexItem;
import gov.velvetro.controls.applications.jpp.themes.DataTheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Text-field cell editor that rechecks its text on every document change through
 * getConvertedValue. It refuses to stop editing while that conversion fails, and it can show
 * popupComponent just below the editor.
 */
public abstract class AbstractCellEditor implements TableCellEditor
{
	/**
	 * The popup is this wide or the editor width plus 2, whichever is larger. For example, an 80
	 * px editor gets 100 and a 150 px editor gets 152. The field is not final and is shared by
	 * every instance.
	 */
	protected static int POPUP_MIN_WIDTH = 100;

	/* Event listeners.		*/

	private EventListenerList listeners = new EventListenerList();

	/* Cell theme and color.	*/

	private DataTheme theme;
	/**
	 * Still null when EditorComponent's constructor reads it; applyTheme sets the real colors
	 * right after the component exists.
	 */
	private Color editorColor;
	private Color errorColor;

	/* Editing started without an event.	*/

	private boolean isDefaultEvent = false;

	/* Last known editing state.	*/

	private boolean isEditing = false;

	/* Impending popup.		*/

	private Popup popup = null;

	/* Current column's units.	*/

	protected int unitIndex;

	/* Is current cell long.	*/

	protected boolean isLong;

	/* Is current cell exponent.	*/

	protected boolean isExponent;

	/* Cell editor component.	*/

	protected EditorComponent editorComponent;

	/* Current editing device.	*/

	protected DeviceItem device;

	/* Component for cell popup.	*/

	protected JComponent popupComponent;

	/* Default constructor.		*/

	public AbstractCellEditor(
		DataTheme theme)
	{
		/* Current unit equals default.	*/

		unitIndex = 0;

		/* Current cell is short by default.	*/

		isLong = false;
		isExponent = false;

		/* Create editor component.	*/

		editorComponent = new EditorComponent();

		/* No device for now.		*/

		device = null;

		/* No popup component.		*/

		popupComponent = null;

		/* Apply theme.			*/

		applyTheme(theme);
	}

	/* Apply new theme.		*/

	public void applyTheme(DataTheme newTheme)
	{
		/* Store new theme.		*/

		theme = newTheme;

		/* Apply theme to editor.	*/

		editorComponent.setBackground(theme.getEditorBackground());
		editorComponent.setFont(theme.getColumnFont());

		/* Store editor color.		*/

		editorColor = theme.getEditorColor();
		// The foreground follows current validity, so a theme change during editing keeps invalid
		// text in the error color.
		errorColor  = theme.getEditorErrorColor();

		/* Color depends on value validity.	*/

		editorComponent.setForeground(editorComponent.isValueValid() ? editorColor : errorColor);
	}

	/* Get editor component.	*/

	public Component getTableCellEditorComponent(
		JTable table,
		Object value,
		boolean selected,
		int row,
		int column)
	{
		/* Get converter's value class.	*/

		Class<?> valueClass = table.getModel().getColumnClass(table.convertColumnIndexToModel(column));

		/* Setup editor alignment.	*/

		editorComponent.setHorizontalAlignment(AbstractCellRenderer.getAlignment(valueClass));

		/* Get current unit index.	*/

		unitIndex = ((DataTable)table).getUnitIndex();

		/* Get text value.		*/

		editorComponent.setText((value == null) ? null : value.toString());

		/* Get current device.		*/

		IndexItem item = ((DataTable)table).getPage().getItem(row);

		/* Is this a device?		*/

		if (item instanceof DeviceItem)
		{
			/* Store current device.	*/

			device = (DeviceItem)item;

			/* Get flags.			*/

			isLong = device.isLongSet();
			// Flags are reread each time editing starts, and non-device rows reset them, so
			// nothing carries over from a previously edited row.
			isExponent = device.isExponent();
		}
		else
		{
			/* No device.			*/

			device = null;

			/* Reset flags.			*/

			isLong = false;
			isExponent = false;
		}

		/* Select whole contents of editor.	*/

		if (isDefaultEvent)
		{
			/* Do it!			*/

			editorComponent.selectAll();
		}

		/* We're editing any way.	*/

		isEditing = true;

		/* Disable focus traversal keys.	*/

		editorComponent.setFocusTraversalKeysEnabled(false);

		/* Return the editor component.	*/

		return editorComponent;
	}

	/**
	 * Returns null when conversion throws.
	 */
	public Object getCellEditorValue()
	{
		/* Get converted value.		*/

		try
		{
			return getConvertedValue();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		/* Something wrong.		*/

		return null;
	}

	/**
	 * Besides answering, this records whether editing started with no event.
	 * getTableCellEditorComponent then selects all text only in that case. shouldSelectCell calls
	 * this too, so it also rewrites the flag.
	 */
	public boolean isCellEditable(
		EventObject event)
	{
		/* Start editing on double click or without an event.	*/

		isDefaultEvent = false;

		if (event == null)
			isDefaultEvent = true;
		else
		if (event instanceof MouseEvent)
		{
			// Only a double or higher click starts editing; a single click, or any other event,
			// returns false.
			if (((MouseEvent)event).getClickCount() > 1)
				return true;
		}

		/* Don't start editing otherwise.	*/

		return isDefaultEvent;
	}

	/* Cell is selected if it makes sense to start editing (see above).	*/

	public boolean shouldSelectCell(
		EventObject event)
	{
		/* Start editing on double click or without an event.	*/
		
		return isCellEditable(event);
	}

	/* DO STOP EDITING.		*/

	public boolean stopCellEditing()
	{
		/* Not editing yet.		*/

		if (!isEditing)
			return true;

		/* Everything is fine.		*/

		if (editorComponent.isValueValid())
		{
			/* Editing is stopped.		*/

			notifyEditorClosed();

			/* Launch stop editing event.	*/

			fireStopEvent();

			/* Editing stopped.		*/

			return true;
		}

		/* Don't stop if there is anything wrong.	*/

		return false;
	}

	/* Add cell editor listener.	*/

	public void addCellEditorListener(
		CellEditorListener listener)
	{
		/* Add listener.		*/

		listeners.add(CellEditorListener.class, listener);
	}

	/* Remove cell editor listener.	*/

	public void removeCellEditorListener(
		CellEditorListener listener)
	{
		/* Remove listener.		*/

		listeners.remove(CellEditorListener.class, listener);
	}

	/* CANCEL EDITING.		*/

	public void cancelCellEditing()
	{
		/* Not editing.			*/

		if (!isEditing)
			return;

		/* Editing stopped.		*/

		notifyEditorClosed();

		/* Launch cancel editing event.	*/

		fireCancelEvent();
	}

	/* Notify editor closed event.		*/

	protected void notifyEditorClosed()
	{
		/* Not editing anymore.		*/

		isEditing = false;

		/* Close popup window.		*/

		hidePopup();

		/* No more device.		*/

		device = null;
	}

	/* Editor opened.			*/

	protected void notifyEditorOpened()
	{
		/* For derived classes.		*/
	}

	/* FIRE STOP EVENT.		*/

	private void fireStopEvent()
	{
		ChangeEvent event;
		EventListener [] listenerArray;

		/* Create change event.		*/

		event = new ChangeEvent(this);
		// getListeners returns a new array, so a listener that removes itself during dispatch does
		// not disturb this loop.
		listenerArray = listeners.getListeners(CellEditorListener.class);

		/* Run through listener array.	*/

		for (EventListener listener: listenerArray)
			((CellEditorListener)listener).editingStopped(event);
	}

	/* FIRE CANCEL EVENT.		*/

	private void fireCancelEvent()
	{
		ChangeEvent event;
		EventListener [] listenerArray;

		/* Create change event.		*/

		event = new ChangeEvent(this);
		// Iterates a fresh copy, as in fireStopEvent.
		listenerArray = listeners.getListeners(CellEditorListener.class);

		/* Run through listener array.	*/

		for (EventListener listener: listenerArray)
			((CellEditorListener)listener).editingCanceled(event);
	}

	/* Check if popup window is visible.	*/

	public boolean isPopupVisible()
	{
		// popup is non-null exactly between showPopup and hidePopup, so this doubles as the
		// "shown" flag.
		return popup != null;
	}

	/* SHOW POPUP WINDOW.		*/

	protected synchronized void showPopup()
	{
		// The popup is placed at the editor's screen location shifted down by its height, so it
		// opens directly under the cell. It is skipped when already shown or when there is nothing
		// to show.
		int width, height;
		Point location;

		/* Don't show it if it is not allowed.	*/

		if (isPopupVisible() || (popupComponent == null))
			return;

		/* Get the width of the popup window.	*/

		width = (POPUP_MIN_WIDTH < (editorComponent.getWidth() + 2)) ? editorComponent.getWidth() + 2 : POPUP_MIN_WIDTH;
		// Keeps the component's preferred height and only forces the width.
		height = popupComponent.getPreferredSize().height;
		popupComponent.setPreferredSize(new Dimension(width, height));
		// Lays the component out at the new width before the popup is built around it.
		popupComponent.validate();

		/* Get the location of the popup window.	*/

		location = editorComponent.getLocationOnScreen();

		/* Create the popup window.	*/

		popup = PopupFactory.getSharedInstance().getPopup(
			editorComponent,
			popupComponent,
			location.x,
			location.y + editorComponent.getHeight());

		/* Display the popup menu.	*/

		popup.show();
	}

	/* HIDE POPUP WINDOW.		*/

	protected synchronized void hidePopup()
	{
		/* Don't hide it if it is not visible.	*/

		if (!isPopupVisible())
			return;

		/* Hide popup window.		*/

		popup.hide();
		// Clearing the reference makes repeated hidePopup calls no-ops and lets showPopup create a
		// new popup.
		popup = null;

		/* Get the focus for editor.	*/

		editorComponent.requestFocus(true);
	}
	
	/* Set new value to popup.	*/

	protected void setPopupValue(
		Object value)
	{
		/* For extended classes.	*/
	}

	/* Get converted value.		*/

	abstract protected Object getConvertedValue() throws Exception;

	/* EDITOR COMPONENT.		*/

	class EditorComponent extends JTextField
	{
		/* Serial version UID.		*/

		private static final long serialVersionUID = 1L;

		/* Is value valid.		*/

		private boolean valueValid;

		/* Ancestor's location.		*/

		private Point ancestorLocation;

		/* Constructor.			*/

		public EditorComponent()
		{
			/* Value is valid for now.	*/

			valueValid = true;

			/* Setup our table cell border.	*/

			setBorder(new CellBorder());

			/* Setup cell foreground color.	*/

			setForeground(editorColor);

			/* No ancestor location yet.	*/

			ancestorLocation = null;

			/* Add document listener.	*/

			getDocument().addDocumentListener(new DocumentListener()
			{
				public void changedUpdate(DocumentEvent ev)
				{
					// Every kind of document change revalidates, so the color and popup track the
					// text as it is typed.
					checkValue();
				}

				public void removeUpdate(DocumentEvent ev)
				{
					checkValue();
				}

				public void insertUpdate(DocumentEvent ev)
				{
					checkValue();
				}
			});

			/* Add parent listener.	*/

			addAncestorListener(new AncestorListener()
			{
				/* Ancestor moved.	*/

				public void ancestorMoved(AncestorEvent event)
				{
					/* Hide popup if ancestor location changed.	*/

					if ((ancestorLocation == null) ||
						event.getAncestor().getLocationOnScreen().equals(ancestorLocation))
						return;

					/* Hide popup window.	*/

					hidePopup();
				}

				/* Ancestor removed.	*/

				public void ancestorRemoved(AncestorEvent event)
				{
					/* Forget ancestor location.	*/

					ancestorLocation = null;
				}

				/* Ancestor added.	*/

				public void ancestorAdded(AncestorEvent event)
				{
					/* Store location of ancestor component. */

					ancestorLocation = event.getAncestor().getLocationOnScreen();
					
					/* Notify editor opened.	*/

					notifyEditorOpened();
				}
			});
		}

		/* CHECK VALUE.			*/

		private void checkValue()
		{
			Object value;

			/* Try to get the value.	*/

			try
			{
				// Any exception marks the text invalid; only a value that converts is passed on to
				// setPopupValue.
				value = getConvertedValue();

				/* Value is OK.		*/

				setValueValid(true);

				/* Notify user component.	*/

				setPopupValue(value);
			}
			catch (Exception ex)
			{
				/* Value is not valid.		*/

				setValueValid(false);
			}
		}

		/* Is value valid.		*/

		public boolean isValueValid()
		{
			// Starts true and changes only through setValueValid, which recolors and repaints on
			// an actual change.
			return valueValid;
		}

		/* Set new value validity state. */

		public void setValueValid(boolean newValid)
		{
			/* Return if validity state did not change.	*/

			if (newValid == valueValid)
				return;

			/* Change validity.		*/

			valueValid = newValid;

			/* Change foreground.		*/

			setForeground(valueValid ? editorColor : errorColor);

			/* Repaint if visible.		*/

			if (isVisible())
				repaint();
		}
	}
}
