/*
 * Sets the shared Utilities.somethingChanged flag on every insert, removal or attribute change of
 * a watched document, programmatic edits included, and never clears it.
 */
package gov.velvetro.controls.applications.sdaedit;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class MyDocumentInputListener implements DocumentListener {

    public void insertUpdate(DocumentEvent e) {
        Utilities.somethingChanged = true;
    }

    public void removeUpdate(DocumentEvent e) {
        Utilities.somethingChanged = true;
    }

    public void changedUpdate(DocumentEvent e) {
        Utilities.somethingChanged = true;
    }

}
