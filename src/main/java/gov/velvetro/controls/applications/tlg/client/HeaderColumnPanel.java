/*
 * Draws the header column of a timeline board: a Views button on top, then one row per label
 * chosen by the view array. The view array selects the label set: view[1] == 1 lists modules and
 * otherwise event types. view[4] == 2 adds an NTF row, and view[0] == 3 adds Event0F and Bmin
 * rows, except that view[0] == 3 with view[1] == 1 shows a single Event List row. Rows are placed
 * with absolute bounds from TimelineDisplayPanel.mapTickToPixel. The Views button opens a
 * ViewPanel dialog, and a CloseView message from it closes the dialog and is passed to the global
 * action.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.ModuleDisplay;
import gov.velvetro.controls.applications.tlg.server.RuleEngine;
import gov.velvetro.controls.applications.tlg.server.TimelineDisplay;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class HeaderColumnPanel extends GenericPanel
{
	/**
	 * Fixed width of the column in pixels, also its height when laid out horizontally; the row
	 * panels are inset 5 px and SIZE - 10 wide.
	 */
	public static final int SIZE = 130;

	private int[] view = null;
	private TimelineDisplay timeline = null;
	private int scaling[] = null;

	/**
	 * global must be set before addLabels, because addLabels creates map, font and action, which
	 * every builder reads.
	 */
	public HeaderColumnPanel( TimelineDisplay timeline, int[] view, int[] scaling, AbstractAction action )
	{
		this.timeline = timeline;
		this.view = view;
		this.scaling = scaling;
		global = action;
		addLabels();
	}

	public void setPreferredHeight( int ii ){ setPreferredSize( new Dimension( SIZE, ii ) ); }
	public void setPreferredWidth( int ii ){ setPreferredSize( new Dimension( ii, SIZE ) ); }

	/**
	 * Rebuilds every row from the current contents of the shared view array, for example after the
	 * view has changed.
	 */
	public void reload()
	{
		removeAll();
		addLabels();
		repaint();
	}

	private int getNlabels()
	{
		int out = 0;

		int[] values =
		{
			RuleEngine.getModules( timeline, view ).size(),
			RuleEngine.getEventTypes( timeline, view ).length
		};

		if( view[0] == 3 && view[1] == 1 )
			out = 1;

		else
			out = values[view[1]-1] + (view[4] == 2 ? 1 : 0) + (view[0] == 3 ? 2 : 0);

		return out;
	}

	private String getLabelString( int ii, int index, int nlabels )
	{
		String out = "";
		// -----------------------
		// event list.
		if( view[0] == 3 && view[1] == 1 )
			out = "Event List";
		// -----------------------
		else
		{
			// The NTF row is the last row before the two trailer rows. With 8 labels it is index
			// 5, and indices 6 and 7 become Event0F and Bmin.
			boolean ntfRow      = view[4] == 2 && index == ((view[0] == 3 ? nlabels - 2 : nlabels) - 1);
			boolean trailer     = view[0] == 3 && index >= nlabels - 2;
			boolean moduleView  = !ntfRow && !trailer && view[1] == 1;
			java.util.List modules    = moduleView ? RuleEngine.getModules( timeline, view ) : null;
			int eventTypes[]    = ntfRow || trailer ? null : moduleView ? null : RuleEngine.getEventTypes( timeline, view );
			// The index wraps by the module count.
			ModuleDisplay module     = ntfRow || trailer ? null : modules == null ? null : (ModuleDisplay)modules.get( index % modules.size() );

			String modView      = !moduleView ? "" : RuleEngine.toStr( RuleEngine.getRule( 128, module.getFixed() ).getValue() );
			out = trailer && index == nlabels -2 ? "Event0F" :
					trailer && index == nlabels - 1 ? "Bmin" :
					ntfRow ? "NTF" :
					moduleView ? modView :
					RuleEngine.EVENT_TYPES[eventTypes[index]];
		}

		return out;
	}

	private void addLabels()
	{
		setLayout( null );
		setBackground( new Color( 230, 163, 4 ) );
		font = new Font("SansSerif", Font.BOLD, 10);

		action = new  AbstractAction()
		{
			public void actionPerformed( ActionEvent action ){ action( action ); }
		};

		map = new HashMap<String, Object>();

		int ii, dim[] = TimelineDisplayPanel.mapTickToPixel( 0, 1, view, scaling ); // gets the width and height of a labelColumn.
		int nlabels = getNlabels();

		// Runs nlabels + 1 times, because row 0 holds the Views button and row n holds label n -
		// 1.
		for( ii=0; ii<nlabels+1; ii++ )
		{
			JPanel panel = new JPanel();
			int[] pos = TimelineDisplayPanel.mapTickToPixel( 0, ii, view, scaling );

			if( ii == 0  )
			{
				panel.setBackground( new Color( 230, 163, 4 ) ); // set the color of the underbar to empty but correct color.
				panel.add( button( "View", "Views", SIZE-10, dim[1] ) ); // select view for top of board.
			}
			else if( view[0] == 3 || view[1] != 1 )
			{
				String value = getLabelString( 0, ii - 1, nlabels ).trim();
				// A 90 px name field next to a 30 px green event field. Dividing by 30 gives grid
				// widths of 3 and 1.
				int[] space = new int[]{ 90, 30 };
				panel.setLayout( new GridBagLayout() );
				GridBagConstraints constraints = new GridBagConstraints();
				panel.add( field( "Field" + (ii-1), value, "", space[0], dim[1] ), grid( constraints, 0, space[0]/30, 0 ) );
				JTextField event = field( "Event" + (ii-1), "", "", space[1], dim[1], Color.black, Color.green );
				panel.add( event, grid( constraints, space[0]/30, space[1]/30, 0 ) );
			}
			else
			{
				String value = getLabelString( 0, ii - 1, nlabels ).trim();
				int space = SIZE - 10;
				panel.add( field( "Field" + (ii-1), value, value, space, dim[1] ) );
			}

			panel.setBounds( 5, pos[1], SIZE-10, dim[1] );
			add( panel );
		}
	}

	private JDialog dialog = null;

	private void closeDialog()
	{
		if( dialog != null )
		{
			dialog.setVisible( false );
			dialog = null;
		}
	}

	/**
	 * The only JButton built here is the Views button, so a button event always means opening the
	 * view selector. Any earlier dialog is closed first, so at most one is open at a time.
	 */
	private void action( ActionEvent action )
	{
		Object source = action.getSource();

		if( source instanceof JButton )
		{
			ViewPanel panel = new ViewPanel( view, this.action );
			closeDialog();
			dialog = new JDialog( frameIt( ((JButton)source).getTopLevelAncestor() ) );
			dialog.getContentPane().add( panel );
			dialog.pack();
			dialog.setLocationRelativeTo( (JButton) source );
			dialog.setVisible( true );
		}
		else if( source instanceof String )
		{
			String value = (String)source;

			if( value.startsWith( "CloseView" ) )
			{
				closeDialog();
				global( value );
			}
		}
	}

	public void setEvents( String event )
	{
		// Module rows have no Event fields, so there is nothing to update.
		if( view[1] == 1 ) return;

		int[] eventTypes = RuleEngine.getEventTypes( timeline, view );
		String tags[] = event.split( "," );

		// Here view[1] != 1, so every row, including the NTF and trailer rows, has an Event field
		// to clear.
		for( int ii=0; ii<getNlabels(); ii++ )
		{
			JTextField field = (JTextField)get( "Event" + ii );
			field.setText( "" );
		}

		// Tags from index 2 on are type:text pairs. For example, "a,b,4:ON" puts "ON" in the Event
		// field of the row that mapTypeToIndex gives for type 4.
		for( int ii=2; ii<tags.length; ii++ )
		{
			String value[] = tags[ii].split( ":" );
			int index = TimelineDisplayPanel.mapTypeToIndex( eventTypes, Integer.parseInt( value[0] ) );
			JTextField field = (JTextField)get( "Event" + index );
			field.setText( value[1].trim() );
		}
	}
}
