/*
 * Table cell editor for expression names that shows an ExpressionField and turns its text into an
 * ExpressionName value.
 */
package gov.velvetro.controls.applications.syndi.property;

/**
 * ExpressionNamePropertyEditor
 */
public class ExpressionNamePropertyEditor extends AbstractPropertyEditor {
    //======================================================================
    // Constructors
    // ----------------------------------------------------------------------

    /** Creates a new ExpressionNamePropertyEditor object. */
    public ExpressionNamePropertyEditor() {
        this(new ExpressionField());
    }

    /** Creates a new ExpressionNamePropertyEditor object. */
    private ExpressionNamePropertyEditor(ExpressionField editor) {
        // Hands the base class both the composite and its inner text field.
        super(editor, editor.getTextField());
    }

    //======================================================================
    // Implement TableCellEditor
    // ----------------------------------------------------------------------

    public Object getCellEditorValue() {
        // Surrounding blanks are trimmed: empty text yields null instead of an ExpressionName, and
        // '  x ' yields an ExpressionName built from 'x'.
        String text = ((ExpressionField) editorComponent).getText().trim();
        return "".equals(text) ? null : new ExpressionName(text);
    }
}
