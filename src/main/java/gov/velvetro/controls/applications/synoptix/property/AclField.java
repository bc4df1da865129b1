/*
 * A text field with a button at its right edge; the button opens an AclEditor dialog seeded with
 * the field's text and, on OK, puts the returned request string in the field. All AclField
 * instances share one editor, created on first use, and one static lock that guards each dialog
 * session. Colour and font accessors are forwarded to the inner text field.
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

public class AclField extends JComponent 
{
    /**
     * The field's border leaves out its right edge, and the button's full border closes the box.
     */
    private static Color BORDER_COLOR = new Color(122, 138, 153);
    
    private static AclEditor sharedPicker;

    /**
     * Creates the editor lazily; usePicker calls it only while holding pickerLock.
     */
    private static AclEditor getSharedPicker() throws Exception 
    {
        if (sharedPicker == null) 
        {
        	sharedPicker = new AclEditor();
        }
        
        return sharedPicker;
    }
    
    private static ReentrantLock pickerLock = new ReentrantLock();

	private final JTextField field  = new JTextField();

    private final JButton button    = new JButton("\u2666");
	
    public AclField() 
    {
        field.setBorder(new MatteBorder(1, 1, 1, 0, BORDER_COLOR));

        button.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, BORDER_COLOR), new EmptyBorder(2, 4, 2, 4)));
        button.setFocusPainted(false);
        button.setFocusable(false);
        
        this.setLayout(new BorderLayout());
        this.add(field, BorderLayout.CENTER);
        this.add(button, BorderLayout.EAST);

        button.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                usePicker();
            }
        });
    }
	    
    private void usePicker() 
    {
        // tryLock doesn't wait: if another thread holds the lock, the click does nothing.
        // Returning before the try means unlock runs only after a successful tryLock.
        if (!pickerLock.tryLock()) 
        	return;
        
        try 
        {
            AclEditor picker = getSharedPicker();
            if (picker == null) 
            	return;
            
            // null means Cancel, a closed window or no OK value, and the field text stays
            // unchanged.
            String input = picker.showDialog(this, getText());         
            if (input == null) 
            	return;
            
            setText(input);
            
        }
        catch (Exception e) 
        {
        	// Any failure is shown to the user with the exception's message rather than thrown
        	// from the click.
        	JOptionPane.showMessageDialog(this, e.getMessage(), "Acl Editor Error", JOptionPane.ERROR_MESSAGE);        	
        }
        finally 
        {
        	pickerLock.unlock();
        }
    }

    /**
     * These overrides forward to the inner field, so colours and fonts set on this component style
     * the visible text.
     */
    public void setBackground(Color color) 
    {
        field.setBackground(color);
    }

    public Color getBackground() 
    {
        return field.getBackground();
    }
    
    public void setForeground(Color color) 
    {
        field.setForeground(color);
    }

    public Color getForeground() 
    {
        return field.getForeground();
    }

    public void setFont(Font font) 
    {
        field.setFont(font);
    }

    public Font getFont() 
    {
        return field.getFont();
    }
	
	public void setText(String text) 
	{
		field.setText(text);
	}
	
	public String getText() 
	{
		return field.getText();
	}
	
	/**
	 * AclNamePropertyEditor passes this field to its superclass together with the AclField itself.
	 */
	public JTextField getTextField() 
	{
		return field;
	}
	
	/**
	 * Opens a modal test dialog holding an AclField and an editable combo box; setVisible blocks
	 * until the dialog closes.
	 */
	public static void main(String[] args) throws Exception 
	{
		AclField aclField = new AclField();
		JComboBox combo = new JComboBox(new String[] {"Aaa", "Bbb", "Ccc"});
		combo.setEditable(true);
		JDialog dialog = new JDialog((JDialog) null, "Lookup Field Test", true);
		dialog.setMinimumSize(new Dimension(300, 1));
		dialog.getContentPane().setLayout(new GridBagLayout());
		dialog.getContentPane().add(aclField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 20, 2, 20), 0, 0));
		dialog.getContentPane().add(combo, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 20, 20, 20), 0, 0));
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		dialog.dispose();		
	}
}
