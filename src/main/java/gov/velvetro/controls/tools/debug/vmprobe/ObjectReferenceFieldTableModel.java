/*
 * Supplies the rows and cell rendering for one object's fields. load takes every field of the
 * object's runtime type, including inherited ones, and reads each value from the object. It
 * records the type's own declared fields in a hashtable. The renderer shades inherited rows, adds
 * a tooltip to text wider than its cell and greys out unread values. Edits are written back with
 * objRef.setValue.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.Field;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.Value;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class ObjectReferenceFieldTableModel extends FieldTableModel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	ObjectReference objRef;
	Hashtable<Field,Field> classFields;
	
	public ObjectReferenceFieldTableModel(ObjectReference objRef) {
		this.objRef = objRef;
		load();
	}
	
	
	protected void load() {

		List<Field> allFields = objRef.referenceType().allFields();
		
		this.allFields = allFields.toArray(new Field[allFields.size()]);
		this.allValues = new Value[allFields.size()];
		
		for (int i=0; i<allFields.size(); i++) {
			try {
				this.allValues[i] = objRef.getValue(this.allFields[i]);
			} catch (Exception e) {
				// An unreadable field keeps a null slot, so indexes stay aligned with allFields.
				this.allValues[i] = null;
			}
		}
		
		// fields declared directly by the object's type, as opposed to inherited ones
		classFields = new Hashtable<Field,Field>();
		List<Field> fields = objRef.referenceType().fields();
		for (int i=0; i<fields.size(); i++) {
			this.classFields.put(fields.get(i),fields.get(i));
		}

		fireTableDataChanged();
	}
	
	public void setValue(Value newValue, int i) throws Exception {
	   objRef.setValue(allFields[i], newValue);
	}
	
	/**
	 * Unlike the base model, every null value reads "null" here, whether the field is static or
	 * not.
	 */
	public Object getNullValueAt(int rowIndex) {
		return "null";
	}
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		DefaultTableCellRenderer rend = new DefaultTableCellRenderer();
		rend.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		// A field declared by a supertype is missing from classFields, so its row is shaded grey.
		if (!classFields.containsKey(allFields[row])) {
			rend.setBackground(new Color(230,230,230));
		}
			
		Insets ins = rend.getInsets();
		Font font = rend.getFont();
		FontMetrics fm = rend.getFontMetrics(font);
		String text = value.toString();
		int textWid = SwingUtilities.computeStringWidth(fm,text);
		// The usable width is the cell rectangle less the renderer's horizontal insets. A tooltip
		// appears only when the measured text is wider, for example 150 pixels of text in a
		// 140-pixel gap.
		int wid = (int)table.getCellRect(row, col,false).getWidth() - ins.left - ins.right;
		if (textWid > wid) {
			rend.setToolTipText(value.toString());
		}
		if (col == 1 && allValues[row] == null) {
			rend.setForeground(Color.gray);
		}
		return rend;
	}
	
}
