/*
 * Modal dialog that lets the user edit a control file name, starting from an old name, and returns
 * the result through showDialog. Each change to the text field trims its text into newFileName and
 * enables the OK widget only when that text is non-empty. OK closes the dialog keeping the edited
 * name, Reset puts the old name back in the field, and Cancel or the window's close button set the
 * name to null before closing. showDialog blocks until the dialog closes, then reads the name.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.base.util.FixedTextField;
import gov.velvetro.controls.framework.JControlsDialog0;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AutoFileTitle extends JControlsDialog0 {
	static final long							serialVersionUID			= -246743882589633307L;

	/**
	 * Each id at index i pairs with the action at index i in actions, so both arrays must keep the
	 * same order and length.
	 */
	private final String[]						actionIds					=
																				{
			"Reset", "OK", "Cancel"												};

	private final Action[]						actions						=
																				{
			new AbstractAction() {
				static final long				serialVersionUID	= 5052895792621404261L;

				@Override
				public void actionPerformed(final ActionEvent ae) {
					resetAction();
				}
			}, new AbstractAction() {
				static final long				serialVersionUID	= 8288159028430896963L;

				@Override
				public void actionPerformed(final ActionEvent ae) {
					oKAction();
				}
			}, new AbstractAction() {
				static final long				serialVersionUID	= -4485210082690938866L;

				@Override
				public void actionPerformed(final ActionEvent ae) {
					cancelAction();
				}
			}																};

	private final String						oldFileName;
	private String								newFileName;
	private final JTextField					textField;

	public AutoFileTitle( final Component owner, final String oldFileName ) {
		super( owner );
		this.oldFileName = oldFileName;
		// Starts equal to the old name, so pressing OK without edits returns it unchanged.
		newFileName = oldFileName;
		setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
		// The window's close button cancels, as the Cancel button does.
		setWindowAction( "CancelAction" );

		for(int i = 0;i < actionIds.length;i++ ) {
			// Registers each action under its id plus "Action", e.g. "Cancel" becomes
			// "CancelAction", the key passed to setWindowAction above.
			getActionMap().put( actionIds[i] + "Action", actions[i] );
		}

		final JComponent panel = new JPanel( new BorderLayout() );
		panel.setBorder( new TitledBorder( "New File Name:" ) );
		textField = new FixedTextField( 32, oldFileName );
		textField.setColumns( 32 );
		textField.setToolTipText( "The name of the new control file" );
		textField.getDocument().addDocumentListener( new DocumentListener() {

			@Override
			public void insertUpdate( final DocumentEvent e ) {
				updateFileName();
			}

			@Override
			public void removeUpdate( final DocumentEvent e ) {
				updateFileName();
			}

			@Override
			public void changedUpdate( final DocumentEvent e ) {
				updateFileName();
			}

			private void updateFileName() {
				// Trimmed, so a field holding only spaces yields "" and disables OK; the stored
				// value is what showDialog returns unless the dialog is cancelled.
				newFileName = textField.getText().trim();
				getWidget( "OK" ).setEnabled( newFileName.length() > 0 );
			}
		} );
		panel.add( textField, BorderLayout.NORTH );

		// Make the OK button the default, so it will be activated if
		// the Enter key is hit while in the text field.
		final Object[] components = getWidget( "OK" ).getComponents();
		for(int i = 0;i < components.length;i++ ) {
			if( components[i] instanceof JButton ) {
				getRootPane().setDefaultButton( ( JButton )components[i] );
			}
		}
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( panel );
		pack();
		setLocationRelativeTo( owner );
	}

	private void resetAction() {
		// Setting the text fires the document listener, so newFileName and the OK state follow the
		// restored name.
		textField.setText( oldFileName );
	}

	private void oKAction() {
		// Closes without touching newFileName, so the last edited, trimmed value is returned.
		dispose();
	}

	/**
	 * Returns the edited file name, or null if the dialog was cancelled.
	 */
	private String getNewFileName() {
		return newFileName;
	}

	private void cancelAction() {
		// Null marks cancellation for the caller of showDialog.
		newFileName = null;
		dispose();
	}

	public static String showDialog( final Component owner, final String oldFileName ) {
		final AutoFileTitle dialog = new AutoFileTitle( owner, oldFileName );
		// Modal, so the name is read only after the user has closed the dialog.
		dialog.setModal( true );
		dialog.setVisible( true );
		return dialog.getNewFileName();
	}
}
