/*
 * A search panel, shown inside a modal JOptionPane dialog, for choosing one device from a
 * directory context. Pressing Enter in the query field or clicking Find submits a FindTask to a
 * single-thread executor. That task runs the search through ResultModel and updates the count
 * label, while the table reads its rows from the same model. Select and Cancel record TRUE or
 * FALSE as the pane's value and close its window, and showDialog returns the selected row's
 * DeviceContext only for TRUE. reset clears the state before each showing, so one picker can be
 * reused.
 */
package gov.velvetro.controls.service.naming.ui;

import gov.velvetro.controls.service.naming.DeviceContext;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DevicePicker extends JPanel implements ActionListener, ListSelectionListener
{
	private static final String TITLE = "Device Picker"; 
	private static final String HELP_URI = "http://docs.example/wiki/DevicePicker";
 

	private static final Logger log = Logger.getLogger( DevicePicker.class.getName() );


	private final JLabel name = new JLabel( "Name Contains:" );
	private final JTextField query = new JTextField();
	private final JButton find = new JButton( "Find" );

	private final JButton select = new SelectButton();
	private final JButton cancel = new CancelButton();
	private final JButton help = new HelpButton();

	private final JTable table = new JTable();
	private final JLabel total = new JLabel();
	private final JLabel result = new JLabel( "Search Results:" );

	/**
	 * A single daemon worker, so searches run one at a time in the order submitted and never keep
	 * the process alive.
	 */
	private final ExecutorService exec = Executors.newSingleThreadExecutor( new DaemonThreadFactory() );
	/**
	 * The panel is the pane's message and the three buttons are its options; showDialog builds a
	 * new dialog from the pane each time.
	 */
	private final JOptionPane optionPane = new JOptionPane( this, JOptionPane.PLAIN_MESSAGE );
	private final ResultModel model;


	/**
	 * Both lookup constructors read the "DEVICE" entry of an initial context and cast it to
	 * DirContext. The no-arg one uses the default environment, such as the system property set in
	 * main.
	 */
	public DevicePicker()
		throws NamingException
	{
		this( (DirContext)new InitialContext().lookup( "DEVICE" ) );
	}

	public DevicePicker( Hashtable<?,?> env )
		throws NamingException
	{
		this( (DirContext)new InitialContext( env ).lookup( "DEVICE" ) );
	}

	public DevicePicker( DirContext ctx )
	{
		super( new GridBagLayout() );

		model = new ResultModel( ctx );

		table.setModel( model );
		table.getTableHeader().setReorderingAllowed( false );
		table.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		table.setColumnSelectionAllowed( false );
		table.getSelectionModel().addListSelectionListener( this );

		// Keeps the table's current font size while switching to a monospaced face.
		int fontSize = table.getFont().getSize(); 
		table.setFont( new Font( Font.MONOSPACED, Font.PLAIN, fontSize ) );

		// Because of setLabelFor, each mnemonic moves focus to the labelled query field or table.
		name.setDisplayedMnemonic( 'N' );
		name.setLabelFor( query );
		result.setDisplayedMnemonic( 'R' );
		result.setLabelFor( table );

        JScrollPane scroll = new JScrollPane(
            table,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );

		// Row 0 holds the label, query field and Find; row 1 holds the result label and count; row
		// 2 holds the table, which spans all three columns and takes all spare space. Only the
		// query field stretches in row 0.
		add( name, new GridBagConstraints( 0, 0, 1, 1, 0, 0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 5, 5 ), 0, 0 ) );
		add( query, new GridBagConstraints( 1, 0, 1, 1, 1, 0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 6, 5, 5 ), 0, 0 ) );
		add( find, new GridBagConstraints( 2, 0, 1, 1, 0, 0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 6, 5, 0 ), 0, 0 ) );

		add( result, new GridBagConstraints( 0, 1, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 6, 0, 0, 0 ), 0, 0 ) );
		add( total, new GridBagConstraints( 1, 1, 2, 1, 0, 0,
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 6, 0, 0, 0 ), 0, 0 ) );

		add( scroll, new GridBagConstraints( 0, 2, 3, 1, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 6, 0, 5, 0 ), 0, 0 ) );

		query.addActionListener( this );
		find.addActionListener( this );

		optionPane.setOptions( new Object[] { select, cancel, help } );
		reset();
	}


	/**
	 * Select is disabled here because the selection was just cleared.
	 */
	private void reset()
	{
		query.setText( null );

		model.reset();

		setWaiting( false );
		result.setEnabled( false );
		total.setText( null );
		table.clearSelection();
		select.setEnabled( table.getSelectedRowCount() > 0 );
	}


	public DeviceContext showDialog( Component parent )
	{
		return showDialog( parent, null );
	}

	/**
	 * A non-null q is typed into the query and searched before the dialog appears; the null event
	 * is passed because actionPerformed ignores it. setVisible blocks until the modal dialog
	 * closes. Boolean.TRUE is compared by identity, which works because setValue(true) autoboxes
	 * to that same constant. Closing the window any other way, or choosing Select with no row,
	 * returns null.
	 */
	public DeviceContext showDialog( Component parent, String q )
	{
		reset();

		JDialog dialog = optionPane.createDialog( parent, TITLE );

		try
		{
			if( q != null )
			{
				query.setText( q );
				actionPerformed( null );
			}

			dialog.setVisible( true );

			if( optionPane.getValue() != Boolean.TRUE )
				return null;

			int row = table.getSelectedRow();
			return ( row < 0 ? null : model.getDeviceInfo( row ) );
		}
		finally
		{
			dialog.dispose();
		}
	}


	@Override
	public void actionPerformed( ActionEvent e )
	{
		// The query text is read and trimmed now, on the calling thread, before the task is
		// queued.
		exec.submit( new FindTask( query.getText().trim() ) );
	}


	@Override
	public void valueChanged( ListSelectionEvent e )
	{
		// Events fired while the selection is still adjusting are skipped, so only the final one
		// updates Select.
		if( e.getValueIsAdjusting() )
			return;

		select.setEnabled( e.getFirstIndex() != -1 );
	}


	private void setWaiting( boolean w )
	{
		if( w )
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		else
			setCursor( Cursor.getDefaultCursor() );
	}


	public static void main( String[] args )
		throws Exception
	{
		System.setProperty( "java.naming.factory.initial", "gov.velvetro.controls.service.naming.ContextFactory" );
		DeviceContext ctx = new DevicePicker().showDialog( null );
		System.out.println( ctx );
		System.exit( 0 );
	}


	private class FindTask implements Runnable
	{
		private String query;

		FindTask( String query )
		{
			this.query = query;
		}

		/**
		 * Clears the count, shows the wait cursor, runs the search and then writes the count. For
		 * example, 100 kept rows with more found gives "100+ Devices Found", and one row gives "1
		 * Device Found". A NamingException shows "*** Error ***" and is logged; the finally block
		 * restores the cursor and the label either way.
		 */
		public void run()
		{
			result.setEnabled( false );
			total.setText( null );
			setWaiting( true );

			try
			{
				model.setQuery( query );

				int size = model.getRowCount();
				if( size == 0 )
				{
					total.setText( "No Devices Found" );
				}
				else
				{
					StringBuilder sb = new StringBuilder();
					sb.append( size );
					if( model.isTruncated() )
						sb.append( '+' );
					sb.append( " Device" );
					if( size > 1 )
						sb.append( 's' );
					sb.append( " Found" );

					total.setText( sb.toString() );
				}	
			}
			catch( NamingException x )
			{
				total.setText( "*** Error ***" );
				log.log( Level.SEVERE, "Search Failed", x );
			}
			finally
			{
				setWaiting( false );
				result.setEnabled( true );
			}
		}
	}


	private class SelectButton extends JButton implements ActionListener
	{
		SelectButton()
		{
			super( "Select" );
			addActionListener( this );
		}

		@Override
		public void actionPerformed( ActionEvent e )
		{
			// showDialog checks for this TRUE value; disposing the window ancestor ends the modal
			// setVisible call.
			optionPane.setValue( true );
			SwingUtilities.getWindowAncestor( optionPane ).dispose();
		}
	}


	private class CancelButton extends JButton implements ActionListener
	{
		CancelButton()
		{
			super( "Cancel" );
			addActionListener( this );
		}

		@Override
		public void actionPerformed( ActionEvent e )
		{
			// FALSE makes showDialog return null.
			optionPane.setValue( false );
			SwingUtilities.getWindowAncestor( optionPane ).dispose();
		}
	}


	private class HelpButton extends JButton implements ActionListener
	{
		HelpButton()
		{
			super( "Help" );
			addActionListener( this );
		}

		@Override
		public void actionPerformed( ActionEvent e )
		{
			try
			{
				// Browser failures are only logged, and the dialog stays open.
				Desktop.getDesktop().browse( new URI( HELP_URI ) );
			}
			catch( Exception x )
			{
				log.log( Level.SEVERE, "Can't open default browser", x );
			}
		}
	}
}
