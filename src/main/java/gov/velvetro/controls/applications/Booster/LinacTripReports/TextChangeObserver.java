package gov.velvetro.controls.applications.Booster.LinacTripReports;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * TextChangeObserver: Class for observing change(s) in the
 * trip note text component 
 */
public class TextChangeObserver implements DocumentListener {

    private boolean textChanged = false;
 
    /** Default Constructor */
    public TextChangeObserver() { }

    /**
     * Register this observer on the document of a text component
     * @param t {@link JTextComponent} to register
     */
    public void registerTextComponent (JTextComponent t) {
        if (t != null) {
            // The listener is bound to the document present now. If the component later gets a new
            // document, changes to it are not observed, and unregistering acts on the new one.
            t.getDocument().addDocumentListener(this);
        }
    }
    
    /**
     * Unregister this observer from the document of a text component
     * @param t {@link JTextComponent} to unregister
     */
    public void unregisterTextComponent (JTextComponent t) {
        if (t != null) {
            t.getDocument().removeDocumentListener(this);
        }
    }

    /** Check if selected text has changed */
    public boolean hasChanged(){
        return textChanged;
    }

    /**
     * Set change in the selected text
     * @param h true, selected text has been changed
     */
    public void setChanged(boolean h){
        // Every edit sets the flag, including programmatic setText, so callers clear it here after
        // loading text.
        textChanged = h;
    }

    /**
     * Executed if document attributes have changed
     * @param de update document event for text change
     */
    public void changedUpdate(DocumentEvent de){
        // Attribute changes count as edits too, so the flag means any document change, not only
        // typed text.
        textChanged = true;
    } 

    /**
     * Executed if selected text has be inserted
     * @param de insert update document event for inserted text
     */
    public void insertUpdate(DocumentEvent de) {
        textChanged = true;
    }

    /**
     * Executed if selected text is removed
     * @param de remove update document event for removed text
     */
     public void removeUpdate(DocumentEvent de) {
         textChanged = true;
    }
}
