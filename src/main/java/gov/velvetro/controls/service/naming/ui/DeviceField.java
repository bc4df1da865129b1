/*
 * A text field paired with a button that opens a device picker and writes the chosen device's full
 * name back into the field. One DevicePicker is created on first use and shared by every
 * DeviceField. pickerLock guards both the picker's creation and its dialog, and a click while
 * another thread holds the lock is ignored. The colour, font and text accessors forward to the
 * inner text field, so the component behaves like one.
 */
package gov.velvetro.controls.service.naming.ui;

import gov.velvetro.controls.service.naming.ContextFactory;
import gov.velvetro.controls.service.naming.DeviceContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.NamingException;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class DeviceField extends JComponent
{
	private static Color BORDER_COLOR = new Color( 0x7a, 0x8a, 0x99 );

	/**
	 * Built lazily by getSharedPicker, which is only called while pickerLock is held.
	 */
	private static DevicePicker sharedPicker;
	private static ReentrantLock pickerLock = new ReentrantLock();

	/**
	 * The environment names ContextFactory as the initial context factory, so the picker searches
	 * that factory's DEVICE context. Any NamingException from building the picker reaches
	 * usePicker's error dialog.
	 */
	private static DevicePicker getSharedPicker()
		throws NamingException
	{
		if( sharedPicker == null )
		{
			Hashtable<String,Object> env = new Hashtable<String,Object>();
			env.put( "java.naming.factory.initial", ContextFactory.class.getName() );
			sharedPicker = new DevicePicker( env );
		}
	
		return sharedPicker;
	}


	private final JTextField field = new JTextField();
	private final JButton button = new JButton( "\u2666" );


	public DeviceField()
	{
		// The field has no right edge, so the button's full border forms the seam between the two.
		field.setBorder( new MatteBorder( 1, 1, 1, 0, BORDER_COLOR ) );

		MatteBorder rawLine = new MatteBorder( 1, 1, 1, 1, BORDER_COLOR );
		EmptyBorder padding = new EmptyBorder( 2, 4, 2, 4 );
		button.setBorder( new CompoundBorder( rawLine, padding ) );
		button.setFocusPainted( false );
		// The button is not focusable, so Tab moves past it and keyboard focus stays in the text
		// field.
		button.setFocusable( false );
		
		setLayout( new BorderLayout() );
		add( field, BorderLayout.CENTER );
		add( button, BorderLayout.EAST );

		button.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				usePicker();
			}
		} );
	}


	/**
	 * tryLock doesn't wait: if another thread holds the lock, the click does nothing. The picker
	 * opens seeded with the current text, and a cancelled or empty choice returns null and leaves
	 * the text unchanged.
	 */
	private void usePicker()
	{
		if( !pickerLock.tryLock() )
			return;

		try
		{
			DevicePicker picker = getSharedPicker();

			if( picker == null )
				return;

			DeviceContext ctx = picker.showDialog( this, getText() );

			if( ctx == null )
				return;

			setText( ctx.getNameInNamespace() );
		}
		catch( Exception x ) 
		{
			JOptionPane.showMessageDialog( this, x.getMessage(), "Device Picker Error", JOptionPane.ERROR_MESSAGE );
		}
		finally
		{
			// Runs on every path after tryLock succeeded, including the early returns.
			pickerLock.unlock();
		}
	}


	public void setBackground( Color bg )
	{
		field.setBackground( bg );
	}

	public Color getBackground()
	{
		return field.getBackground();
	}

	public void setForeground( Color fg )
	{
		field.setForeground( fg );
	}

	public Color getForeground()
	{
		return field.getForeground();
	}

	public void setFont( Font f )
	{
		field.setFont( f );
	}

	public Font getFont()
	{
		return field.getFont();
	}

	public void setText( String s )
	{
		field.setText( s );
	}

	public String getText()
	{
		return field.getText();
	}

	public JTextField getTextField()
	{
		return field;
	}


	/**
	 * Manual test that shows the field above an editable combo box in a modal dialog; setVisible
	 * blocks until the dialog closes.
	 */
	public static void main( String[] args ) throws Exception
	{
		DeviceField lf = new DeviceField();

		JComboBox list = new JComboBox( new String[] { "Aaa", "Bbb", "Ccc" } );
		list.setEditable( true );

		JDialog dialog = new JDialog( (JDialog)null, "Lookup Field Test", true );
		dialog.setMinimumSize( new Dimension( 300, 1 ) );
		dialog.getContentPane().setLayout( new GridBagLayout() );
		dialog.getContentPane().add( lf, new GridBagConstraints( 0, 0, 1, 1, 1, 0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 20, 20, 2, 20 ), 0, 0 ) );
		dialog.getContentPane().add( list, new GridBagConstraints( 0, 1, 1, 1, 1, 0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 20, 20, 20 ), 0, 0 ) );

		dialog.pack();
		dialog.setLocationRelativeTo( null );
		dialog.setVisible( true );
		dialog.dispose();
	}
}
