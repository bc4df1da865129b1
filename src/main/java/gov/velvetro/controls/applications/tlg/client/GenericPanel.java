/*
 * Builds Swing controls for the panels that extend it, giving each one the shared font, a
 * preferred size and the shared action listener. Each control is also recorded under its name in
 * map, so later code can fetch it with get. Subclasses must assign map, font and action before
 * calling the builders, because each builder reads them when the control is made. The class also
 * has static helpers for date formatting and parsing, array lookups, colour names and finding the
 * enclosing frame or dialog.
 */
package gov.velvetro.controls.applications.tlg.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class GenericPanel extends JPanel
{
	public Font font        = null;
	public AbstractAction global = null;
	/**
	 * Listener wired into buttons, toggles, combo boxes, check boxes, menu items, radio buttons
	 * and editable fields when they are built; a control made while this is null gets no listener.
	 */
	public AbstractAction action = null;
	/**
	 * Only field attaches this mouse listener, and it does so whether or not the field is
	 * editable.
	 */
	public MouseListener listen = null;

	/**
	 * Holds each built control under its name; while null, put ignores registrations and get
	 * returns null.
	 */
	public HashMap map = null;
	/**
	 * Cache of loaded icons keyed by resource path, filled by createImageIcon; while null, nothing
	 * is cached and every call loads the resource again.
	 */
	public HashMap icons = null;

	public int width = 0;
	public int height = 0;

	public void setGlobal( AbstractAction glob ){ global = glob; }

	/**
	 * Sends text to the global action as the source of a new ActionEvent, so the receiver has to
	 * test for a String source; nothing happens if no global action is set.
	 */
	public void global( String text ){ if( global != null ) global.actionPerformed( new ActionEvent( text, 0, "" ) ); }

	public JLabel label( String value, int xx, int yy ){return label( value, xx, yy, null, null ); }

	public JLabel label( String value, int xx, int yy, Color color, Color background )
	{
		JLabel out = new JLabel( value );
		out.setFont( font );
		out.setPreferredSize( new Dimension( xx, yy ) );
		if( color != null )
			out.setForeground( color );
		if( background != null )
			out.setBackground( background );
		return out;
	}

	public JTextField field( String name, String value, String tip, int xx, int yy )
	{
		return field( name, value, tip, xx, yy, null, null );
	}

	public JTextField field( String name, String value, String tip, int xx, int yy, Color foreground, Color background )
	{
		JTextField out = new JTextField();
		// An empty name marks a read-only display field: it is disabled and gets no action
		// listener, but it is still registered, under "".
		boolean editable = !"".equals( name );
		out.setAlignmentX( Component.LEFT_ALIGNMENT );
		out.setText( value );
		out.setFont( font );
		out.setEnabled( editable );
		out.setPreferredSize( new Dimension( xx, yy ) );
		out.setName( name );
		out.setToolTipText( tip );

		if( editable )
			out.addActionListener( action );

		if( listen != null )
			out.addMouseListener( listen );

		if( foreground != null )
			out.setForeground( foreground );

		if( background != null )
			out.setBackground( background );

		put( name, out );

		return out;
	}

	public JButton button( String name, String value, String tip, int xx, int yy )
	{
		return button( name, value, tip, xx, yy, null, null );
	}

	public JButton button( String name, String value, int xx, int yy )
	{
		return button( name, value, null, xx, yy, null, null );
	}

	public JButton button( String name, String value, String tip, int xx, int yy, Color foreground, Color background )
	{
		// A value containing an image extension is treated as an icon resource path rather than as
		// button text.
		int icon = value.indexOf( ".jpg" ) >= 0 || value.indexOf( ".jpeg" ) >= 0 || value.indexOf( ".gif" ) >= 0 || value.indexOf( ".png" ) > 0 ? 1 : 0;

		ImageIcon imageIcon = icon == 1 ? createImageIcon( value ) : null;

		// If the image cannot be loaded, the path string itself becomes the button text.
		JButton out = icon == 1 && imageIcon != null ? new JButton( imageIcon ) : new JButton( value );

		out.setFont( font );
		out.setMargin( new Insets( 0, 0, 0, 0) );
		out.setPreferredSize( new Dimension( xx, yy ) );
		out.setName( name );
		out.setEnabled( !"".equals( name ) );
		out.addActionListener( action );

		if( tip != null && !"".equals( tip.trim() ) )
			out.setToolTipText( tip );

		// The pink border depends on the extension test, not on whether loading worked, so a text
		// button made after a failed image load has no border.
		if( icon == 0 )
			out.setBorder( BorderFactory.createLineBorder(Color.pink) );

		if( foreground != null )
			out.setForeground( foreground );

		if( background != null )
			out.setBackground( background );

		put( name, out );

		return out;
	}

	public JToggleButton toggle( String name, String value, int xx, int yy )
	{
		JToggleButton out = new JToggleButton( value );
		out.setFont( font );
		out.setPreferredSize( new Dimension( xx, yy ) );
		out.setName( name );
		out.addActionListener( action );
		put( name, out );
		return out;
	}

	public JComboBox box( String name, String value, String[] data, String tip, int xx, int yy )
	{
		return box( name, value, data, tip, xx, yy, null, null );
	}

	public JComboBox box( String name, String value, String[] data, String tip, int xx, int yy, Color foreground, Color background )
	{
		JComboBox out = data == null ? new JComboBox() : new JComboBox( data );
		out.setFont( font );
		out.setPreferredSize( new Dimension( xx, yy ) );
		out.setName( name );
		// A value that is not among the items leaves the default selection in place.
		out.setSelectedItem( value );
		out.setToolTipText( tip );
		out.addActionListener( action );
		out.setEnabled( !"".equals( name ) );

		if( foreground != null )
			out.setForeground( foreground );

		if( background != null )
			out.setBackground( background );
		put( name, out );
		return out;
	}

	public JCheckBox check( String name, String value, boolean state, int xx, int yy )
	{
		return check( name, value, state, xx, yy, null, null );
	}

	public JCheckBox check( String name, String value, boolean state, int xx, int yy, Color foreground, Color background )
	{
		JCheckBox out = new JCheckBox( value, state );
		out.setFont( font );
		out.setPreferredSize( new Dimension( xx, yy ) );
		out.setName( name );
		out.addActionListener( action );

		if( foreground != null )
			out.setForeground( foreground );

		if( background != null )
			out.setBackground( background );

		put( name, out );
		return out;
	}

	public JMenuItem item( String name, String value, String tip )
	{
		JMenuItem out = new JMenuItem( value );
		out.setName( name );
		out.setToolTipText( tip );
		out.addActionListener( action );
		put( name, out );
		return out;
	}

	/**
	 * Builds one menu item per entry, turning entries that start with "Separator" into separators.
	 * Without names, items are called name + count, where count only advances on real items. For
	 * example, name "M" with {"Open","Separator","Close"} gives M0, M1 and M1: the separator's
	 * unused item is registered as M1 and then replaced by Close.
	 */
	public JPopupMenu popup( String name, String[] value, String[] names, String[] tip )
	{
		JPopupMenu out = new JPopupMenu();
		int count = 0;
		for( int ii=0; ii<value.length; ii++ )
		{
			JMenuItem item = item( names == null ? name + count : names[ii], value[ii], tip == null ? "" : tip[ii] );
			if( value[ii].startsWith( "Separator" ) )
				out.addSeparator();
			else
			{
				out.add( item );
				count += 1;
			}
		}
		return out;
	}

	public JRadioButton[] radio( String name, String[] names, String[] value, String[] tip, int xx, int yy )
	{
		JRadioButton[] out = new JRadioButton[ value.length ];
		ButtonGroup group = new ButtonGroup();
		for( int ii=0; ii<out.length; ii++ )
		{
			String nname = names == null ? name + ii : names[ii];
			String ttip = tip == null ? "" : tip[ii];
			out[ii] = new JRadioButton( value[ii] );
			// The first button starts selected, and the ButtonGroup keeps the choices mutually
			// exclusive.
			out[ii].setSelected( ii == 0 );
			out[ii].setFont( font );
			out[ii].setPreferredSize( new Dimension( xx, yy ) );
			out[ii].setName( nname );
			out[ii].setToolTipText( ttip );
			out[ii].addActionListener( action );
			put( nname, out[ii] );
			group.add( out[ii] );
		}
		return out;
	}

	public JTextArea area( String name, String value, int xx, int yy )
	{
		JTextArea out = new JTextArea( value );
		out.setName( name );
		out.setFont( font );
		out.setPreferredSize( new Dimension( xx, yy ) );
		put( name, out );
		return out;
	}

	public JScrollPane scroll( String name, JComponent comp, int xx, int yy )
	{
		JScrollPane out = new JScrollPane( comp );
		out.setName( name );
		out.setFont( font );
		out.setPreferredSize( new Dimension( xx, yy ) );
		// The pane is registered as "Pane" + name and the wrapped component under the bare name,
		// so get(name) returns the inner component, not the scroll pane.
		put( "Pane" + name, out );
		put( name, comp );
		return out;
	}

	/**
	 * ii holds gridx at index 0 and gridwidth at index 1.
	 */
	public GridBagConstraints grid( GridBagConstraints constraints, int[] ii, int yy )
	{
		constraints.gridx = ii[0];
		constraints.gridy = yy;
		constraints.gridwidth = ii[1];
		return constraints;
	}

	public GridBagConstraints grid( GridBagConstraints constraints, int xx, int width, int yy )
	{
		constraints.gridx = xx;
		constraints.gridy = yy;
		constraints.gridwidth = width;
		return constraints;
	}

	public String date( long ii ){ return date( new Date( ii ) ); }
	public String date( Date date ){ return date( 1, date ); }

	/**
	 * style 0 to 3 selects SHORT, MEDIUM, LONG or FULL for both the date and the time, and -1
	 * gives Date.toString. The instance methods use 1, MEDIUM.
	 */
	public static String date( int style, Date date )
	{
		int ii[] = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };
		return style == -1 ? "" + date : DateFormat.getDateTimeInstance( ii[style], ii[style] ).format( date );
	}

	public long parse( String value ) throws Exception{ return parse( 1, value ); }

	/**
	 * Uses the same style table as date, so parse(1, date(1, d)) reads back a MEDIUM string.
	 */
	public static long parse( int style, String value ) throws Exception
	{
		int ii[] = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };
		return DateFormat.getDateTimeInstance( ii[style], ii[style] ).parse( value ).getTime();
	}

	/**
	 * Returns init plus the index of the first case-insensitive match, or init unchanged if there
	 * is none; for example {"a","b"}, "B", 1 gives 2.
	 */
	public static int get( String[] values, String selected, int init )
	{
		boolean found = false; 
		for( int ii=0; !found && ii<values.length; ii++ )
		{
			found = selected.equalsIgnoreCase( values[ii] );
			init = found ? init + ii : init;
		}

		return init;
	}

	/**
	 * The inverse of the lookup above: returns values[selected - init], or "" if that index is out
	 * of range; for example {"a","b"}, 2, 1 gives "b".
	 */
	public static String get( String[] values, int selected, int init )
	{
		String out = "";
		boolean found = false;
		for( int ii=0; !found && ii<values.length; ii++ )
		{
			found = selected == (ii + init);
			out = found ? values[ii] : out;
		}
		return out;
	}

	public static JFrame frameIt( Container comp )
	{
		JFrame out = new JFrame();
		boolean done = false;

		while( !done )
		{
			// Climbs the parent chain, where a failed cast moves up one level. A null parent casts
			// without error, so reaching the top returns null. The new JFrame is returned only
			// when a getParent call itself throws.
			try{ out = (JFrame)comp.getParent(); done = true; }
			catch( Exception ee )
			{
				try{ comp = comp.getParent(); }
				catch( Exception eee ){ done = true; }
			}
		}

		return out;
	}

	public static JDialog dialogIt( Container comp )
	{
		JDialog out = new JDialog();
		boolean done = false;

		while( !done )
		{
			try{ out = (JDialog)comp.getParent(); done = true; }
			catch( Exception ee )
			{
				try{ comp = comp.getParent(); }
				catch( Exception eee ) { done = true; }
			}
		}

		return out;
	}

	public void close(){}

	public void setupPanel(String title){}// replace this with content specific to the panel.

	public Object get( String name ){ return map == null ? null : map.get( name ); }
	public void put( String name, Object comp ){ if( map != null ) map.put( name, comp ); }

	public boolean isModified( String name, String value )
	{
		// True when value differs from the name of the component registered under name; always
		// false while map is null.
		return !(value.equals( map == null ? value : ((JComponent)map.get( name )).getName() ));
	}

	public void pln( Object xx ){ System.out.println( xx ); }

	/** Returns an ImageIcon, or null if the path was invalid. */
	protected ImageIcon createImageIcon( String path )
	{
		// The icon cache is checked first, so each path is loaded from the classpath at most once
		// while icons is set.
		ImageIcon out = (ImageIcon)getIcon( path );

		if( out == null )
		{
			java.net.URL imgURL = GenericPanel.class.getResource( path );
			out = imgURL != null ? new ImageIcon( imgURL ) : null;

			if( out == null )
				System.err.println( "Couldn't find file: " + path );
			else putIcon( path, out );
		}

		return out;
	}

	public void putIcon( String name, Object comp ){ if( icons != null ) icons.put( name, comp ); }

	public Object getIcon( String name ){ return icons == null ? null : !icons.containsKey( name ) ? null : icons.get( name ); }

	/**
	 * Matches one of ten colour names, ignoring case; any other name, such as "grey", gives black.
	 */
	public static Color color( String value )
	{
		Color out = Color.black;
		String colors[] = { "black", "white", "red", "blue", "green", "cyan", "magenta", "pink", "yellow", "orange" };
		Color list[] = { Color.black, Color.white, Color.red, Color.blue, Color.green,
		                 Color.cyan, Color.magenta, Color.pink, Color.yellow, Color.orange };

		for( int ii=0; ii<colors.length; ii++ )
			out = value.equalsIgnoreCase( colors[ii] ) ? list[ii] : out;

		return out;
	}
}
