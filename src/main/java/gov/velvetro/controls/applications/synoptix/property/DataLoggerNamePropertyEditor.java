/*
 * Table cell editor for DataLoggerName values, built on a DataLoggerField whose inner text field
 * is also passed to the base class.
 */
package gov.velvetro.controls.applications.synoptix.property;

import gov.velvetro.controls.applications.syndi.property.AbstractPropertyEditor;

public class DataLoggerNamePropertyEditor extends AbstractPropertyEditor {

    public DataLoggerNamePropertyEditor() {
        this(new DataLoggerField());
    }
    private DataLoggerNamePropertyEditor(final DataLoggerField field) {
        super(field, field.getTextField());
    }

    @Override
    public Object getCellEditorValue() {
        String value = ((DataLoggerField)editorComponent).getText().trim();
        // Blank input yields null, as setValueAsString does for empty text.
        return "".equals(value) ? null : new DataLoggerName(value);
    }
}
