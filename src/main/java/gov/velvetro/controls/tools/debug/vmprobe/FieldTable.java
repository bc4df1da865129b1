/*
 * A table of fields or values that opens nested tables. The static factories choose a table and
 * model by what is inspected: an array, an object, a class type or a stack frame. A double click
 * on a row whose value is not primitive opens a new window with a table for that value, so object
 * graphs can be walked.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.ClassType;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.PrimitiveValue;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.Value;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.JTableHeader;

public class FieldTable extends JTable implements MouseListener {

	private static final long serialVersionUID = 1L;

	
	protected FieldTable() {
		addMouseListener(this);
		getTableHeader().addMouseListener(this);
	}

	public FieldTable(FieldTableModel m) {
		super(m);
		addMouseListener(this);
		getTableHeader().addMouseListener(this);
	}
	
	
	/**
	 * ArrayReference is tested first because every array reference is also an object reference.
	 * Any other value, such as a primitive or null, gets an empty model with no rows.
	 */
	public static FieldTable newFieldTableInstance(Value v) {
		if (v instanceof ArrayReference) {
			return new FieldTable(new ArrayReferenceFieldTableModel((ArrayReference)v));
		}
		if (v instanceof ObjectReference) {
			return new ObjectReferenceFieldTable((ObjectReference)v);
		}
		return new FieldTable(new FieldTableModel());
	}

	public static FieldTable newFieldTableInstance(ReferenceType r) {
		if (r instanceof ClassType) {
			return new ClassFieldTable((ClassType)r);
		}
		return new FieldTable(new FieldTableModel());
	}

	/**
	 * Propagates AbsentInformationException when the frame's method carries no local variable
	 * information.
	 */
	public static FieldTable newFieldTableInstance(StackFrame f) throws AbsentInformationException{
		return new FieldTable(new StackFrameLocalVariablesTableModel(f));
	}

	public void mouseClicked(MouseEvent m) {
		int row = this.getSelectedRow();
		FieldTableModel ftm = (FieldTableModel)getModel();
		Object obj = m.getComponent();
		
		// Header clicks are told apart from row clicks by the event's component, because this
		// listener is registered on both.
		if (obj instanceof JTableHeader) {
			int col = columnAtPoint(m.getPoint());
			if (col == 1) {
			}
		} else if (row >= 0) {
			Value val = ftm.getFieldValue(row);
			if (val != null) {
				Class<?> valClass = val.getClass();
				if (m.getClickCount() == 2) {
					// double click on a non-primitive value opens a table of its contents
					if (!PrimitiveValue.class.isAssignableFrom(valClass)) {
						// The frame is shown before its contents are built, so the "Loading..."
						// title stays visible while the nested table reads its values. The title
						// is then replaced by the row name and value.
						JFrame frame = new JFrame("Loading...");
						frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
						frame.setVisible(true);
						frame.getContentPane().add(new JScrollPane(FieldTable.newFieldTableInstance(val)),BorderLayout.CENTER);
						frame.setTitle(ftm.getFieldName(row) + " : " + val);	
						frame.pack();
					}
				}
			}
		}
	}
	public void mousePressed(MouseEvent m) {
	}
	public void mouseReleased(MouseEvent m) {
	}
	public void mouseEntered(MouseEvent m) {
	}
	public void mouseExited(MouseEvent m) {
	}
}
