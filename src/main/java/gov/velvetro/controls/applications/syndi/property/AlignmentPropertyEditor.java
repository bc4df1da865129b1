/*
 * Table cell editor that offers every Alignment constant in a borderless combo box and returns the
 * selected constant as the edited value.
 */
package gov.velvetro.controls.applications.syndi.property;

import javax.swing.JComboBox;

public class AlignmentPropertyEditor extends AbstractPropertyEditor {
    
    public AlignmentPropertyEditor () {
        super(new JComboBox(Alignment.values()));
        ((JComboBox) editorComponent).setBorder(null);
    }
    
    @Override
    public Alignment getCellEditorValue() {
        return (Alignment) ((JComboBox) editorComponent).getSelectedItem();
    }
    
}
