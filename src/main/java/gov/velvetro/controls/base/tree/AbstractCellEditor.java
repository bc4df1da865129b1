/*
 * Base for Swing cell editors that keeps listener bookkeeping in a CellEditorSupport. Every stop
 * or cancel notice goes through that support with one shared ChangeEvent whose source is this
 * editor. Subclasses supply getCellEditorValue and may override stopCellEditing to validate first.
 * The defaults accept every event and always finish editing.
 */
package gov.velvetro.controls.base.tree;

import java.io.Serializable;
import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public abstract class AbstractCellEditor implements CellEditor, Serializable
{
    private final CellEditorSupport editorSupport;
    /**
     * Built once per editor and reused for each notification rather than created per call.
     */
    private final transient ChangeEvent changeEvent;

    public AbstractCellEditor()
    {
	this.changeEvent = new ChangeEvent(this);
	this.editorSupport = new CellEditorSupport();
    }

    public AbstractCellEditor(CellEditorSupport editorSupport)
    {
	this.changeEvent = new ChangeEvent(this);
	this.editorSupport = editorSupport;
    }

    protected void fireEditingStopped()
    {
	editorSupport.fireEditingStopped(changeEvent);
    }

    protected void fireEditingCanceled()
    {
	editorSupport.fireEditingCanceled(changeEvent);
    }

    public void addCellEditorListener(CellEditorListener listener)
    {
	editorSupport.addCellEditorListener(listener);
    }

    public void removeCellEditorListener(CellEditorListener listener)
    {
	editorSupport.removeCellEditorListener(listener);
    }

    public void cancelCellEditing()
    {
	fireEditingCanceled();
    }

    /**
     * Notifies listeners, then reports success; an override that returns false keeps the editor
     * active.
     */
    public boolean stopCellEditing()
    {
	fireEditingStopped();
	return true;
    }

    public boolean isCellEditable(EventObject e)
    {
	return true;
    }

    public boolean shouldSelectCell(EventObject e)
    {
	return true;
    }                    
}
