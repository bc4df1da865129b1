package gov.velvetro.controls.applications.synoptix.property;

import gov.velvetro.controls.applications.syndi.property.AbstractPropertyEditor;

/**
 * An ACL name editor. Uses an AclField, whose button opens a dialog to edit the ACL request.
 */
public class AclNamePropertyEditor extends AbstractPropertyEditor 
{
	public AclNamePropertyEditor() 
	{
		this(new AclField());
	}

	/**
	 * The AclField is the editor component, and its text field is passed as the second argument.
	 */
	private AclNamePropertyEditor(AclField editor) 
	{
		super(editor, editor.getTextField());
	}

	@Override
	public Object getCellEditorValue() 
	{
		// Trimmed text is used, and blank text gives null, as in setValueAsString.
		String text = ((AclField) editorComponent).getText().trim();
		return "".equals(text) ? null : new AclName(text);
	}
}
