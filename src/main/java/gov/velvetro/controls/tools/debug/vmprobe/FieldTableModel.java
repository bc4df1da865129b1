/*
 * Base table model for the field tables, with three columns: name, value and type. Subclasses fill
 * allValues and, when the rows are named fields, allFields; they then override load, setValue and
 * naming as needed. Edits flow through setValueAt: the typed text becomes a mirror of the same
 * kind as the current value, setValue writes it to the target VM, and only then is it stored in
 * allValues.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.ArrayReference;
import com.sun.jdi.BooleanValue;
import com.sun.jdi.ByteValue;
import com.sun.jdi.CharValue;
import com.sun.jdi.DoubleValue;
import com.sun.jdi.Field;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.LongValue;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ShortValue;
import com.sun.jdi.StringReference;
import com.sun.jdi.Type;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;

import javax.swing.table.AbstractTableModel;

class FieldTableModel extends AbstractTableModel implements Runnable {
	private static final long serialVersionUID = 1L;
	static String[] columnNames = {"Field Name", "Value" , "Field Type"};
	Field[] allFields = null;
	Value[] allValues = null;

	protected void load() {
	}
	
	/**
	 * Lets the model be handed to a thread as a Runnable; each run re-reads the values through
	 * load.
	 */
	public void run() {
		load();
	}
	
	public Value getFieldValue(int i) {
		return allValues[i];
	}
	
	/**
	 * Without field metadata, rows are numbered from one, so row 0 becomes "Field 1".
	 */
	public String getFieldName(int i) {
		String name = "Field " + (i+1);
		if (allFields != null) {
			Field field = allFields[i];
			if (field != null) {
				name = field.name();
			}
		}
		return name;
	}

	/**
	 * Field rows get their modifiers before the type name, as in "static final int". Rows without
	 * a field fall back to the runtime type of the value, and a null value yields an empty string.
	 */
	public String getFieldTypeName(int i) {
		StringBuffer buf = new StringBuffer("");
		if (allFields != null && allFields[i] != null) {
			Field field = allFields[i];
			if (field.isStatic()) {
				buf.append("static ");
			}
			if (field.isFinal()) {
				buf.append("final ");
			}
			buf.append(field.typeName());
		} else if (allValues != null && allValues[i] != null) {
			Type type = allValues[i].type();
			buf.append(type.name());
		}
		return buf.toString();
	}

	/**
	 * Only the value column of a non-final field whose current value is non-null can be edited.
	 * Models with no allFields never allow edits.
	 */
	public boolean isCellEditable(int r, int c) {
		if (c==1) {
			if (allFields != null) {
				Field field = allFields[r];
				if (field != null && !field.isFinal()) {
					return (allValues[r] != null);
				}
			}
		}
		return false;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}
	
	public int getRowCount() {
		if (allFields != null) {
			return allFields.length;
		} else if (allValues != null) {
			return allValues.length;
		} else {
			return 0;
		}
	}
	
	public int getColumnCount() {
		return columnNames.length;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return getFieldName(rowIndex);
		}
		if (columnIndex == 1) {
			Value v = allValues[rowIndex];
			if (v == null) {
				return getNullValueAt(rowIndex);
			} else if (v instanceof StringReference) {
				return ((StringReference)v).value();
			}
			return v;
		}
		if (columnIndex == 2) {
			return getFieldTypeName(rowIndex);
		}
		return "";
	}
	
	public Object getNullValueAt(int rowIndex) {
		if (allFields != null) {
			Field f = allFields[rowIndex];
			if (f.isStatic()) {
				return "null";
			}
		}
		return "";
	}
	
	/**
	 * Parses the edited text according to the kind of the current value. For example, "42" in an
	 * int row becomes an int mirror of 42 from the same VM, and any parse error propagates to
	 * setValueAt. In object rows only "null" changes the value; any other text returns the current
	 * value unchanged.
	 */
	public Value getNewValue(Object inputValue, int row) {
		Value v = allValues[row];
		VirtualMachine vm = v.virtualMachine();
		if (v instanceof IntegerValue) {
			return vm.mirrorOf(Integer.parseInt((String)inputValue));
		} else if (v instanceof LongValue) {
			return vm.mirrorOf(Long.parseLong((String)inputValue));
		} else if (v instanceof ShortValue) {
			return vm.mirrorOf(Short.parseShort((String)inputValue));
		} else if (v instanceof DoubleValue) {
			return vm.mirrorOf(Double.parseDouble((String)inputValue));
		} else if (v instanceof ByteValue) {
			return vm.mirrorOf(Byte.parseByte((String)inputValue));
		} else if (v instanceof CharValue) {
			return vm.mirrorOf(((String)inputValue).charAt(0));
		} else if (v instanceof BooleanValue) {
			return vm.mirrorOf(Boolean.valueOf((String)inputValue).booleanValue());
		} else if (v instanceof StringReference) {
			return vm.mirrorOf((String)inputValue);
		} else if (v instanceof ObjectReference) {
			if ("null".equals(inputValue)) {
				return null;
			}
		} else if (v instanceof ArrayReference) {
			if ("null".equals(inputValue)) {
				return null;
			}
		}
		return v;
	}
	
	public void setValue(Value newValue, int i) throws Exception {
	}
	
	/**
	 * allValues is updated only after setValue succeeds, so a failed write leaves the displayed
	 * value as it was. The exception is printed and swallowed.
	 */
	public void setValueAt(Object arg0, int rowIndex, int columnIndex) {
		try {
			Value newVal = getNewValue(arg0,rowIndex);
			setValue(newVal,rowIndex);
			allValues[rowIndex] = newVal; 
		} catch (Exception e) {
			System.out.println("FieldTableModel.setValueAt: exception = " + e);
		}
	}

}
