/*
 * A ComponentProperty holding an AclName, set from text, edited with AclNamePropertyEditor and
 * shown with StringPropertyRenderer.
 */
package gov.velvetro.controls.applications.synoptix.property;

import gov.velvetro.controls.applications.syndi.property.ComponentProperty;
import gov.velvetro.controls.applications.syndi.property.PropertyException;
import gov.velvetro.controls.applications.syndi.property.StringPropertyRenderer;

import javax.swing.table.TableCellEditor;

public class AclNameProperty extends ComponentProperty<AclName> 
{
	public AclNameProperty(String name, String description, boolean editable) 
	{
		super(AclName.class, name, description, editable);
	}
	
	public AclNameProperty(String name, String description, boolean editable, AclName value) 
	{
		this(name, description, editable);
		setValue(value);
	}

	@Override
	public void setValueAsString(String value) throws PropertyException 
	{
		// Null or empty text clears the value, while text with only spaces still goes to the
		// AclName constructor.
		if (value == null || "".equals(value)) 
		{
			setValue(null);
		} 
		else 
		{
			try 
			{
				setValue(new AclName(value));
			}
			catch (IllegalArgumentException x) 
			{
				// The constructor's IllegalArgumentException becomes a PropertyException that
				// quotes the rejected text.
				throw new PropertyException("Illegal acl name value: " + value);
			}
		}
	}

	@Override
	protected Class<? extends TableCellEditor> getEditorImpl() 
	{
		// Returns the editor class rather than an instance.
		return AclNamePropertyEditor.class;
	}

	@Override
	protected Class<StringPropertyRenderer> getRendererImpl() 
	{
		return StringPropertyRenderer.class;
	}
}
