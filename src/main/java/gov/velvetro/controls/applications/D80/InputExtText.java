/*
 * Lays out six labelled inputs in a two-column grid: four text fields and two combo boxes that
 * each list eight color names. InputDialog reads it through InputPaneInterface, where
 * getInputCount gives 6 and getInput returns trimmed text for the text fields and the selected
 * index, as a string, for the combo boxes. Both combos share one renderer that draws each entry in
 * DeviceToolManager.ID_COLOR at that entry's index, and choosing an entry recolors the closed
 * combo the same way.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class InputExtText extends JPanel implements InputPaneInterface {
	private static final long serialVersionUID = 1L;

	public InputExtText() {
		// Field initializers run before this body, so init finds every widget already built.
		super( new GridBagLayout() );
		init();
	}

	private void init() {
		// GridBagLayout with fill NONE sizes components by these preferred sizes: labels 80 by 20,
		// inputs 100 by 20.
		Dimension d = new Dimension( 80, 20 );
		l_1_bit.setPreferredSize( d );
		l_2_t.setPreferredSize( d );
		l_3_t0.setPreferredSize( d );
		l_4_c0.setPreferredSize( d );
		l_5_t1.setPreferredSize( d );
		l_6_c1.setPreferredSize( d );

		d = new Dimension( 100, 20 );
		t_1_bit.setPreferredSize( d );
		t_2_t.setPreferredSize( d );
		t_3_t0.setPreferredSize( d );
		t_4_c0.setPreferredSize( d );
		t_5_t1.setPreferredSize( d );
		t_6_c1.setPreferredSize( d );

		add( l_1_bit, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( l_2_t, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( l_3_t0, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( l_4_c0, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( l_5_t1, new GridBagConstraints( 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( l_6_c1, new GridBagConstraints( 0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		add( t_1_bit, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( t_2_t, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( t_3_t0, new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( t_4_c0, new GridBagConstraints( 1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( t_5_t1, new GridBagConstraints( 1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( t_6_c1, new GridBagConstraints( 1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		// The combos share one renderer and one items array, but each JComboBox builds its own
		// model from the array, so their selections stay independent.
		t_4_c0.setRenderer( render );
		t_6_c1.setRenderer( render );
		t_4_c0.setBackground( Color.lightGray );
		t_6_c1.setBackground( Color.lightGray );

		t_4_c0.addActionListener( new ActionListener() {

			public void actionPerformed( ActionEvent arg0 ) {
				// Picking Red, index 4, draws the closed combo's text in ID_COLOR[4].
				int i = t_4_c0.getSelectedIndex();
				t_4_c0.setForeground( DeviceToolManager.ID_COLOR[i] );
			}

		} );

		t_6_c1.addActionListener( new ActionListener() {

			public void actionPerformed( ActionEvent arg0 ) {
				int i = t_6_c1.getSelectedIndex();
				t_6_c1.setForeground( DeviceToolManager.ID_COLOR[i] );
			}

		} );
	}

	/**
	 * One JLabel is returned for every cell, so each call must reset background, foreground and
	 * text.
	 */
	class ComboBoxRenderer extends JLabel implements ListCellRenderer {
		private static final long serialVersionUID = 1L;

		public ComboBoxRenderer() {
			setOpaque( true );
			setVerticalAlignment( CENTER );
		}

		public Component getListCellRendererComponent( JList list, Object value, /*
																				 * which
																				 * object
																				 * to
																				 * display:
																				 * an
																				 * item
																				 * of
																				 * the
																				 * combo
																				 * box
																				 */
		int index, /* cell index */
		boolean isSelected, /* is the cell selected */
		boolean cellHasFocus ) {
			// Index -1 is the closed combo's display, drawn in ID_COLOR[5]; list rows use the
			// color at their own index, on gray when selected and light gray otherwise.
			if ( isSelected && index != -1 ) {
				setBackground( Color.gray );
				setForeground( DeviceToolManager.ID_COLOR[index] );
			} else {
				if ( index == -1 ) {
					setBackground( Color.lightGray );
					setForeground( DeviceToolManager.ID_COLOR[5] );
				} else {
					setBackground( Color.lightGray );
					setForeground( DeviceToolManager.ID_COLOR[index] );
				}
			}
			// Items are JLabels, so the shown text is copied from the label, such as "Cyan".
			setText( ( (JLabel) value ).getText() );

			return this;
		}
	}

	/**
	 * Must equal the number of cases in getInput, since InputDialog calls getInput for 1 up to
	 * this count.
	 */
	public int getInputCount() {
		return 6;
	}

	/**
	 * Order is one-based; 4 and 6 give the combo index, such as "2" for Green, and an order
	 * outside 1 to 6 gives null.
	 */
	public String getInput( int order ) {
		switch ( order ) {
			case 1:
				return t_1_bit.getText().trim();
			case 2:
				return t_2_t.getText().trim();
			case 3:
				return t_3_t0.getText().trim();
			case 4:
				return t_4_c0.getSelectedIndex() + "";
			case 5:
				return t_5_t1.getText().trim();
			case 6:
				return t_6_c1.getSelectedIndex() + "";
		}
		return null;
	}

	public void setInit_1( String bits ) {
		t_1_bit.setText( bits );
	}

	public void setInit_2( String text ) {
		t_2_t.setText( text );
	}

	public void setInit_3( String text ) {
		t_3_t0.setText( text );
	}

	/**
	 * c0 must be -1 to 7: JComboBox throws IllegalArgumentException for other indexes, and -1
	 * clears the selection.
	 */
	public void setInit_4( int c0 ) {
		t_4_c0.setSelectedIndex( c0 );
	}

	public void setInit_5( String text ) {
		t_5_t1.setText( text );
	}

	public void setInit_6( int c1 ) {
		t_6_c1.setSelectedIndex( c1 );
	}

	JLabel l_1_bit = new JLabel( "Bit_Number" );
	JLabel l_2_t = new JLabel( "Text" );
	JLabel l_3_t0 = new JLabel( "Text_if_0" );
	JLabel l_4_c0 = new JLabel( "Color_if_0" );
	JLabel l_5_t1 = new JLabel( "Text_if_1" );
	JLabel l_6_c1 = new JLabel( "Color_if_1" );

	JTextField t_1_bit = new JTextField( "0" );
	JTextField t_2_t = new JTextField();
	JTextField t_3_t0 = new JTextField();
	JTextField t_5_t1 = new JTextField();

	JLabel c0_black = new JLabel( "Black" );
	JLabel c1_blue = new JLabel( "Blue" );
	JLabel c2_green = new JLabel( "Green" );
	JLabel c3_cyan = new JLabel( "Cyan" );
	JLabel c4_red = new JLabel( "Red" );
	JLabel c5_magenta = new JLabel( "Magenta" );
	JLabel c6_yellow = new JLabel( "Yellow" );
	JLabel c7_white = new JLabel( "White" );

	/**
	 * This order fixes the indexes returned by getInput and used with ID_COLOR, Black at 0 through
	 * White at 7.
	 */
	Object[] items = { c0_black, c1_blue, c2_green, c3_cyan, c4_red, c5_magenta, c6_yellow, c7_white };

	JComboBox t_4_c0 = new JComboBox( items );

	JComboBox t_6_c1 = new JComboBox( items );

	ComboBoxRenderer render = new ComboBoxRenderer();

}
