/*
 * Static helpers for modal Swing dialogs: two that show a JTable with an OK button, and three that
 * prompt for a double, integer or string. Each call blocks until its dialog closes, because both
 * JDialogs are created modal and JOptionPane input dialogs are modal.
 */
package gov.velvetro.controls.applications.PXIECavityPhase;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class InputDialogUtility {

	/**
	 * Places the table directly, not in a scroll pane, so its header is added separately at the
	 * top; the viewport is the dialog size less 20 pixels in height. OK or the close button
	 * disposes the dialog.
	 */
	public static void createJTableDialog( Frame parentFrame, JTable table, String title, Dimension dim )
	{
		final JDialog dialog = new JDialog(parentFrame, title, true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setSize(dim);
		dialog.setBackground( Color.white);
		dialog.getContentPane().setLayout(new BorderLayout());

		table.setPreferredScrollableViewportSize(new Dimension(dialog.getWidth(), dialog.getHeight()-20));
		table.setBackground( Color.white);
		dialog.getContentPane().add( table, BorderLayout.CENTER);
		dialog.getContentPane().add( table.getTableHeader(), BorderLayout.PAGE_START );

		JButton b = new JButton("OK");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
		JPanel buttonPanel = new WhiteJPanel();
		buttonPanel.add( b );
		dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		dialog.setLocationRelativeTo( parentFrame );
		dialog.setVisible( true );
	}
	public static void createJTableDialogScrollPane( Frame parentFrame, JTable table, String title, 
			Dimension dim, boolean fitTableToDialog )
	{
		final JDialog dialog = new JDialog(parentFrame, title, true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setSize(dim);
		dialog.getContentPane().setLayout(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane(table);
		// When fitting, the viewport is the dialog size less 10 by 50 pixels; otherwise
		// auto-resize is off so columns keep their widths and scroll sideways.
		if( fitTableToDialog ) {		
			Dimension viewDim = new Dimension();
			viewDim.setSize( dim.getWidth()-10.0, dim.getHeight()-50.0 );
			table.setPreferredScrollableViewportSize( viewDim );
		} 
		else
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		dialog.getContentPane().add( scrollPane, BorderLayout.CENTER );

		JButton b = new JButton("OK");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
		JPanel buttonPanel = new WhiteJPanel();
		buttonPanel.add( b );
		dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		dialog.setLocationRelativeTo( parentFrame );
		dialog.setVisible( true );
	}

	/**
	 * Reprompts with the original formatted default until the input parses as a double; cancel
	 * returns null. Bad text such as "1,5" is reported to amw if it is given. d and nf must be
	 * non-null.
	 */
	public static Double createDoubleDialog( Component comp, String message, String title, 
			Double d, NumberFormat nf, ApplicationMessageWindow amw )
	{
		double value = 0;
		String choice = nf.format( d.doubleValue() );
		String input;

		boolean ok = true;

		while( ok )
		{
			input = (String)JOptionPane.showInputDialog(
					comp,
					message, 
					title,
					JOptionPane.QUESTION_MESSAGE, 
					null, 
					null, 
					choice );

			if( input == null ) return null;

			try{
				value = Double.parseDouble(input);
				ok = false;
			} catch( NumberFormatException nfex) { 
				if( amw != null )
					amw.severe( "Bad Number: "+input, Color.red );
			}
		}

		return new Double( value );  
	}
	/**
	 * Same loop as createDoubleDialog but with Integer.parseInt, so "2.0" is rejected; i is shown
	 * as the initial value.
	 */
	public static Integer createIntegerDialog( Component comp, String message, String title, 
			Integer i, ApplicationMessageWindow amw )
	{
		int value = 0;
		String input;

		boolean ok = true;

		while( ok )
		{
			input = (String)JOptionPane.showInputDialog(
					comp,
					message, 
					title,
					JOptionPane.QUESTION_MESSAGE, 
					null, 
					null, 
					i );

			if( input == null ) return null;

			try{
				value = Integer.parseInt( input );
				ok = false;
			} catch( NumberFormatException nfex) { 
				if( amw != null )
					amw.severe( "Bad Number: "+input, Color.red );
			}
		}

		return new Integer( value );  
	}
	/**
	 * Cancel returns an empty string, indistinguishable from an empty entry; longer input is cut
	 * to nChar characters, e.g. nChar 4 turns "phase" into "phas".
	 */
	public static String createStringDialog( Component comp, String message, String title, String defaultValue, int nChar )
	{
		String input = (String)JOptionPane.showInputDialog(
				comp,
				message, 
				title,
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				null, 
				defaultValue );

		if( input == null ) return "";

		if( input.length() > nChar )
			input = input.substring( 0, nChar );

		return input;  
	}
}
