/*
 * Delegates listener bookkeeping to a Swing EventListenerList; an editor registers listeners here
 * and calls a fire method with its own ChangeEvent when editing ends, so every listener receives
 * that same event object.
 */
package gov.velvetro.controls.base.tree;

import java.io.Serializable;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

/**
 * Keeps the listeners of a cell editor and tells them that editing stopped or was canceled, the
 * last added first.
 */
public class CellEditorSupport implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final EventListenerList listenerList = new EventListenerList();

    public void addCellEditorListener(CellEditorListener listener)
    {
	listenerList.add(CellEditorListener.class, listener);
    }

    public void removeCellEditorListener(CellEditorListener listener)
    {
	listenerList.remove(CellEditorListener.class, listener);
    }

    public CellEditorListener[] getCellEditorListeners()
    {
	return listenerList.getListeners(CellEditorListener.class);
    }

    public void fireEditingStopped(ChangeEvent event)
    {
	CellEditorListener[] listeners = getCellEditorListeners();
	// The loop runs over a snapshot array, so a listener added or removed from inside a callback
	// only counts on the next fire; a listener added twice is called twice.
	for (int i = listeners.length - 1; i >= 0; --i)
	    listeners[i].editingStopped(event);
    }

    public void fireEditingCanceled(ChangeEvent event)
    {
	CellEditorListener[] listeners = getCellEditorListeners();
	for (int i = listeners.length - 1; i >= 0; --i)
	    listeners[i].editingCanceled(event);
    }
}
