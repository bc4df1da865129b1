/*
 * Admits only static fields whose value is a String or a Number not equal to zero as a double;
 * instance fields, nulls, unreadable fields and other types are excluded.
 */
package gov.velvetro.controls.tools.debug;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

class ReportStatisticsFilter implements FieldFilter {

	public boolean fieldFilter(Field field, Object obj) {
		if (Modifier.isStatic(field.getModifiers())) {
			Object o;
			try {
				o = field.get(obj);
			} 
			catch (Exception e) {
				return false;
			}
			if (o == null) return false;
			
			if (o instanceof Number) {
				if (((Number)o).doubleValue() != 0) {
					return true;
				}
			}
			else
			if (o instanceof String) {
				return true;
			}
		}
		return false;
	}

}
