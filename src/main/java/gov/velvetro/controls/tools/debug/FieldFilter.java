/*
 * Decides, per field and owning object, whether Debug reports it.
 */
package gov.velvetro.controls.tools.debug;

import java.lang.reflect.Field;

public interface FieldFilter {
	public boolean fieldFilter(Field f, Object o);
}
