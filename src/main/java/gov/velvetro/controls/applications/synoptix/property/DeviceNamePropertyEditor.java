package gov.velvetro.controls.applications.synoptix.property;

import gov.velvetro.controls.applications.syndi.property.AbstractPropertyEditor;
import gov.velvetro.controls.applications.syndi.property.DeviceName;
import gov.velvetro.controls.service.naming.ui.DeviceField;

/**
 * 
 * Table cell editor to use the Device Picker.
 * 
 * 
 */

@SuppressWarnings("serial")
public class DeviceNamePropertyEditor extends AbstractPropertyEditor {
	/**
	 * Constructor.
	 */
	public DeviceNamePropertyEditor() {
		// One DeviceField supplies both the editor component and the text field the base class
		// uses.
		this(new DeviceField());
	}

	/**
	 * Private constructor.
	 * 
	 * @param field
	 *            the device field.
	 */
	private DeviceNamePropertyEditor(final DeviceField field) {
		super(field, field.getTextField());
	}

	/**
	 * Returns an instance of DeviceName that corresponds to the name typed
	 * into the editor component, or <code>null</code> if it is empty.
	 */
	@Override
	public Object getCellEditorValue() {
		// The cast relies on editorComponent being the DeviceField passed in. Trimming makes
		// whitespace-only input clear the value.
		final String name = ((DeviceField) editorComponent).getText().trim();
		return "".equals(name) ? null : new DeviceName(name);
	}
}
