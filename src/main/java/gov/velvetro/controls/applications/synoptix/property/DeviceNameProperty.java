package gov.velvetro.controls.applications.synoptix.property;

import gov.velvetro.controls.applications.syndi.property.ComponentProperty;
import gov.velvetro.controls.applications.syndi.property.DeviceName;
import gov.velvetro.controls.applications.syndi.property.PropertyException;
import gov.velvetro.controls.applications.syndi.property.StringPropertyRenderer;

import javax.swing.table.TableCellEditor;

/**
 * Property class that uses the Device Picker.
 * 
 * 
 */
public class DeviceNameProperty extends ComponentProperty<DeviceName> {
	/**
	 * Constructor.
	 * 
	 * @param key
	 *            the property key.
	 * @param label
	 *            the property label.
	 * @param required
	 *            <code>true</code> if the property is required to be
	 *            non-<code>null</code>, <code>false</code> otherwise.
	 */
	public DeviceNameProperty(final String key, final String label,
			final boolean required) {
		// The DeviceName class token tells the base class the value type.
		super(DeviceName.class, key, label, required);
	}

	/**
	 * Constructor.
	 * 
	 * @param key
	 *            the property key.
	 * @param label
	 *            the property label.
	 * @param required
	 *            <code>true</code> if the property is required to be
	 *            non-<code>null</code>, <code>false</code> otherwise.
	 * @param value
	 *            the property value.
	 */
	public DeviceNameProperty(final String key, final String label,
			final boolean required, final DeviceName value) {
		this(key, label, required);
		// The value is applied only after the base class has been set up by the other constructor.
		setValue(value);
	}

	/**
	 * Sets the property value using the given string representation of a device
	 * name.
	 * 
	 */
	@Override
	public void setValueAsString(final String text) throws PropertyException {
		// Both null and "" clear the value. Whitespace-only text is still passed to DeviceName.
		if ((text == null) || "".equals(text)) {
			setValue(null);
		} else {
			try {
				setValue(new DeviceName(text));
			} catch (final IllegalArgumentException x) {
				// The original exception is not attached, so only the offending text is reported.
				throw new PropertyException("Illegal device name value: " + text);
			}
		}
	}

	/**
	 * Returns <code>DeviceNamePropertyEditor</code> as the editor
	 * implementation class.
	 */
	@Override
	protected Class<? extends TableCellEditor> getEditorImpl() {
		return DeviceNamePropertyEditor.class;
	}

	/**
	 * Returns <code>StringPropertyRenderer</code> as the renderer implementation class.
	 */
	@Override
	protected Class<StringPropertyRenderer> getRendererImpl() {
		return StringPropertyRenderer.class;
	}
}
