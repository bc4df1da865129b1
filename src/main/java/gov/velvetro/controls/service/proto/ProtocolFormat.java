/*
 * Renders objects from this package as text by reflection. format walks an object's public fields
 * recursively and prints it as Outer.Inner[name=value;...]. Fields named timestamp holding a long
 * go through the date format, floating values through the number format, byte arrays as hex and
 * other arrays in brackets. The formatTimestamp, formatValue and formatUnits helpers each read one
 * named public field and return null when the object, field or type does not fit or the read
 * fails. Parsing is unsupported.
 */
package gov.velvetro.controls.service.proto;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProtocolFormat<F> extends Format {
	/**
	 * Cloned per instance in the no-argument constructor because these formats are mutable; with
	 * this pattern 1.5 prints as 1.500.
	 */
	private static final NumberFormat DEFAULT_VALUE_FORMAT = new DecimalFormat("0.000");
	private static final DateFormat DEFAULT_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	
	/**
	 * Objects whose class is in this package are expanded field by field; all other objects are
	 * printed as leaf values.
	 */
	private static final Package PROTO_PACKAGE = ProtocolFormat.class.getPackage();
	
	private final NumberFormat valueFormat;
	private final DateFormat timeFormat;
	
	public ProtocolFormat() {
		this((NumberFormat) DEFAULT_VALUE_FORMAT.clone(), (DateFormat) DEFAULT_TIME_FORMAT.clone());
	}
	
	public ProtocolFormat(NumberFormat valueFormat, DateFormat timeFormat) {
		// Both formats are required, since every timestamp and value is written through them.
		if(valueFormat == null || timeFormat == null) {
			throw new NullPointerException();
		}
		this.valueFormat = valueFormat;
		this.timeFormat = timeFormat;
	}
	
	
	public NumberFormat getValueFormat() {
		return valueFormat;
	}
	public DateFormat getTimeFormat() {
		return timeFormat;
	}
	
	@Override
	public StringBuffer format(Object object, StringBuffer sb, FieldPosition fp) {
		if(object == null) {
			throw new NullPointerException();
		} else {
			// A null field name means a top-level Long is printed plainly rather than as a time;
			// the FieldPosition is ignored.
			format(object, null, sb);
		}
		return sb;
	}
	
	public String formatTimestamp(Object protoObject) {
		if(protoObject == null) {
			return null;
		}
		try {
			// getField sees only public fields, including inherited ones; a missing field throws,
			// and the catch turns that into null.
			java.lang.reflect.Field f = protoObject.getClass().getField("timestamp");
			Class<?> type = f.getType();
			if(type == long.class || type == Long.class) {
				StringBuffer sb = new StringBuffer();
				formatTimestamp(f.getLong(protoObject), sb);
				return sb.toString();
			} else {
				return null;
			}
		} catch(Exception e) {
			return null;
		}
	}
	public String formatValue(Object protoObject) {
		if(protoObject == null) {
			return null;
		}
		try {
			java.lang.reflect.Field f = protoObject.getClass().getField("value");
			Class<?> type = f.getType();
			if(type == double.class || type == Double.class || type == float.class || type == Float.class) {
				StringBuffer sb = new StringBuffer();
				formatValue(f.getDouble(protoObject), sb);
				return sb.toString();
			} else if(type.isArray() && type.getComponentType() == byte.class) {
				StringBuffer sb = new StringBuffer();
				formatBinary(f.get(protoObject), sb);
				return sb.toString();
			} else {
				return null;
			}
		} catch(Exception e) {
			return null;
		}
	}
	
	public String formatUnits(Object protoObject) {
		if(protoObject == null) {
			return null;
		}
		try {
			java.lang.reflect.Field f = protoObject.getClass().getField("units");
			if(f.getType() != String.class) {
				return null;
			} else {
				return (String) f.get(protoObject);
			}
		} catch(Exception e) {
			return null;
		}
	}
	
	protected void formatTimestamp(long millis, StringBuffer sb) {		
		timeFormat.format(new Date(millis), sb, new FieldPosition(0));
	}
	
	protected void formatValue(double value, StringBuffer sb) {		
		valueFormat.format(value, sb, new FieldPosition(0));
	}
	
	@Override
	public Object parseObject(String source, ParsePosition pos) {
		throw new UnsupportedOperationException();
	}
	
	private void format(Object object, String fieldName, StringBuffer sb) {
		if(object == null) {
			sb.append("null");
		} else {
			Class<?> type = object.getClass();
			if(PROTO_PACKAGE.equals(type.getPackage())) {
				formatProto(object, fieldName, type, sb);
			} else if("timestamp".equals(fieldName) && (type == long.class || type == Long.class)) {
				formatTimestamp(((Number) object).longValue(), sb);
			} else if(type == double.class || type == Double.class || type == float.class || type == Float.class) {
				formatValue(((Number) object).doubleValue(), sb);
			} else if(type.isArray()) {
				if(type.getComponentType() == byte.class) {
					formatBinary(object, sb);
				} else {
					formatArray(object, sb);
				}
			} else {
				sb.append(object);
			}
		}
	}
	
	private void formatProto(Object protoObject, String fieldName, Class<?> type, StringBuffer sb) {		
		// Walk up to the nearest member class, whose name and fields are printed
		while(type != null && !type.isMemberClass()) {
			type = type.getSuperclass();
		}
		// No member class in the hierarchy throws an IllegalArgumentException out of format.
		if(type == null) {
			throw new IllegalArgumentException();
		} else {
			Class<?> parent = type.getDeclaringClass();
			if(parent != null) {
				sb.append(parent.getSimpleName());
				sb.append('.');
			}
			sb.append(type.getSimpleName());
		}
		boolean opened = false;
		// Only the public fields of the member class found above are printed, not those of the
		// runtime subclass; a field that fails to read prints ? and the loop continues.
		for(java.lang.reflect.Field f: type.getFields()) {
			if(opened) {
				sb.append(';');
			} else {
				opened = true;
				sb.append('[');
			}
			String name = f.getName();
			sb.append(name);
			sb.append('=');
			try {
				format(f.get(protoObject), name, sb);
			} catch(Exception e) {
				e.printStackTrace();
				sb.append('?');
			}
		}
		// With no public fields, only the class name is written, without brackets.
		if(opened) {
			sb.append(']');
		}
	}
	
	private void formatArray(Object array, StringBuffer sb) {
		sb.append('[');
		int length = Array.getLength(array);
		for(int i=0; i<length; i++) {
			if(i > 0) {
				sb.append(',');
			}
			// Elements get a null field name, so nested protos still expand but longs are not
			// treated as times.
			format(Array.get(array, i), null, sb);
		}
		sb.append(']');
	}
	
	protected void formatBinary(Object data, StringBuffer sb) {
		sb.append("0x");
		int length = Array.getLength(data);
		for(int i=0; i<length; i++) {
			// Masking maps a signed byte such as -1 to 255, giving ff; values below 16 get a
			// leading zero, so 10 gives 0a.
			int b = Array.getInt(data, i) & 0xff;
			if(b < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(b));
		}
	}
}
