/*
 * Property holding an ExpressionName value that can be set from a plain string, edited in tables
 * through ExpressionNamePropertyEditor and drawn by StringPropertyRenderer.
 */
package gov.velvetro.controls.applications.syndi.property;

import javax.swing.table.TableCellEditor;

/**
 * ExpressionNameProperty
 */
public class ExpressionNameProperty extends ComponentProperty<ExpressionName> {
    //======================================================================
    // Constructors
    // ----------------------------------------------------------------------

    /** Creates a new ExpressionNameProperty object. */
    public ExpressionNameProperty(String parentName, String name, boolean showing) {
        // Registers ExpressionName as the value type with the base property.
        super(ExpressionName.class, parentName, name, showing);
    }

    /** Creates a new ExpressionNameProperty object. */
    public ExpressionNameProperty(String parentName, String name, boolean showing, ExpressionName value) {
        // Runs the basic constructor first, then stores the initial value.
        this(parentName, name, showing);
        setValue(value);
    }

    //======================================================================
    // Public methods
    // ----------------------------------------------------------------------

    /** Parse and construct an expression name from a string. */
    public void setValueAsString(String aclName) throws PropertyException {
        // Null or empty text clears the value; anything else must parse as an ExpressionName, and
        // an IllegalArgumentException from its constructor becomes a PropertyException naming the
        // rejected text.
        if (aclName == null || "".equals(aclName)) {
            setValue(null);
        } else {
            try {
                setValue(new ExpressionName(aclName));
            } catch (IllegalArgumentException exception) {
                throw new PropertyException("Illegal acl name value: " + aclName);
            }
        }
    }

    @Override
    protected Class<? extends TableCellEditor> getEditorImpl() {
        // Table cells use the ExpressionField-based editor, whose button opens the expression
        // editor dialog.
        return ExpressionNamePropertyEditor.class;
    }

    @Override
    protected Class<StringPropertyRenderer> getRendererImpl() {
        return StringPropertyRenderer.class;
    }
}
