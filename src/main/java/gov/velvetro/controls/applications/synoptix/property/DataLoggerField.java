/*
 * A text field with a small button to its right that opens a data logger picker, seeded with the
 * field's current text, and writes the chosen value back into the field. One picker instance and
 * one lock are static, so every field shares them. Color and font calls are forwarded to the inner
 * text field, so the compound control is styled as if it were that field.
 */
package gov.velvetro.controls.applications.synoptix.property;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

@SuppressWarnings("serial")
public class DataLoggerField extends JComponent {
	
	/**
	 * Shared by the field's and the button's borders so the two parts look like one box; the
	 * field's border leaves out its right edge, so the button's left edge is the only line between
	 * them.
	 */
	private static Color BORDER_COLOR = new Color(122, 138, 153);


	private final JTextField field;
	private final JButton button;

	
	/**
	 * Static, so a single lock guards the shared picker for all instances.
	 */
	private static ReentrantLock pickerLock;
	static{
		pickerLock = new ReentrantLock();
	}
	/**
	 * Created lazily on first use, inside the lock taken in usePicker; if the constructor throws,
	 * sharedPicker stays null and the next click tries again.
	 */
	private static DataLoggerPicker sharedPicker;
	private static DataLoggerPicker getSharedPicker() throws Exception{
		if (sharedPicker == null) sharedPicker = new DataLoggerPicker();
		return sharedPicker;
	}

	
	public DataLoggerField(){
		field = new JTextField();
		field.setBorder(new MatteBorder(1, 1, 1, 0, BORDER_COLOR));
		
		button = new JButton("\u2666");
		button.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, BORDER_COLOR), new EmptyBorder(2, 4, 2, 4)));
		button.setFocusPainted(false);
		// Not focusable, so keyboard focus and tabbing go only to the text field.
		button.setFocusable(false);
		
		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		button.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				usePicker();
			}
		});
	}
	
	private void usePicker(){
		// tryLock does not wait: if another thread holds the lock, the click is ignored. The
		// unlock in finally is reached only after the lock was taken here.
		if (!pickerLock.tryLock()) return;
		try{
			DataLoggerPicker picker = getSharedPicker();
			if (picker == null) return;
			
			String result = picker.showDialog(this, getText());
			// A null result leaves the text unchanged.
			if (result == null) return;
			
			setText(result);
		}
		catch (Exception exception){
			// Failures, including a picker that cannot be built, are reported in an error dialog
			// with the exception's message.
			JOptionPane.showMessageDialog(this, exception.getMessage(), "Data Logger Picker Error", JOptionPane.ERROR_MESSAGE);
		}
		finally{
			pickerLock.unlock();
		}
	}
	
	@Override public void setBackground(Color background){ field.setBackground(background); }
	@Override public Color getBackground(){ return field.getBackground(); }

	@Override public void setForeground(Color foreground){ field.setForeground(foreground); }
	@Override public Color getForeground(){ return field.getForeground(); }

	@Override public void setFont(Font font){ field.setFont(font); }
	@Override public Font getFont(){ return field.getFont(); }

	public void setText(String text){ field.setText(text); }
	public String getText(){ return field.getText(); }
	public JTextField getTextField(){ return field; }
	
	
	/**
	 * Test harness: the dialog is modal, so setVisible blocks until it is closed, and dispose then
	 * runs.
	 */
	public static void main(String[] args) throws Exception{
		
		final DataLoggerField field = new DataLoggerField();
		
		final JComboBox box = new JComboBox(new String[]{"Aaa", "Bbb", "Ccc"});
		box.setEditable(true);
		
		final JDialog dialog = new JDialog((JDialog)null, "Lookup Field Test", true);
		dialog.setMinimumSize(new Dimension(300, 1));
		dialog.getContentPane().setLayout(new GridBagLayout());
		dialog.getContentPane().add(field, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 20, 2, 20), 0, 0));
		dialog.getContentPane().add(box, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 20, 20, 20), 0, 0));
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		dialog.dispose();
	}
}
