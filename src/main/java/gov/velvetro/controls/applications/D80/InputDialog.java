/*
 * Builds a modal OK/Cancel dialog around a JOptionPane that collects one to three labelled text
 * values, or the values of a caller-supplied panel given to setInputPane. Callers set labels,
 * documents and pick lists, call init once to place the panel, then call showDialog, which blocks
 * until the dialog closes and returns the clicked option as text. The entries are then read
 * through getInput_1 to getInput_3, or through getInputs and getArrayInputs for a custom panel.
 * Double-clicking a field can open a pick list, built from a TreeMap or String array registered
 * for that field, and the choice is written back into the field.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.TreeMap;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

public class InputDialog extends JComponent implements Accessible {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a count of 1 to 3 builds widgets, and exactly that many label and field pairs, each
	 * field starting as "0"; for a count of 2 the third pair stays null, which showDialog, init
	 * and addMouseListener_N test for.
	 */
	public InputDialog( String title, int inputCount) {
		dlgTitle = title;
		if ( inputCount < 4 && inputCount > 0 ) {
			inputPane = new JPanel(new GridBagLayout());
			label_1 = new JLabel();
			text_1 = new JTextField( "0" );
			label_1.setSize( new Dimension( 80, 20 ) );
			text_1.setSize( new Dimension( 100, 20 ) );
			if ( inputCount > 1 ) {
				label_2 = new JLabel();
				text_2 = new JTextField( "0" );
				label_2.setSize( new Dimension( 80, 20 ) );
				text_2.setSize( new Dimension( 100, 20 ) );
				if ( inputCount > 2 ) {
					label_3 = new JLabel();
					text_3 = new JTextField( "0" );
					label_3.setSize( new Dimension( 80, 20 ) );
					text_3.setSize( new Dimension( 100, 20 ) );
				}
			}
		}
		opt.setOptionType( JOptionPane.OK_CANCEL_OPTION );
		opt.setOptions( new String[] { "OK", "Cancel" } );
		opt.setMessage( null );
	}
	
	public void setTitle(String title) {
		dlgTitle = title;
	}
	
	public String showDialog( Component view ) {
		// Resetting keeps a choice from an earlier showing from being returned when the same pane
		// is shown again.
		opt.setValue( JOptionPane.UNINITIALIZED_VALUE );
		// The dialog is created once and reused, so dlgTitle is read only on the first call;
		// setTitle after that does not retitle it.
		if (dlg == null)
			dlg = opt.createDialog( view, dlgTitle );
		dlg.setResizable( true );
		dlg.toFront();
		// The dialog from createDialog is modal, so show blocks until it closes and the reads
		// below see the final entries.
		dlg.show();
		if ( isNewPane ) {
			// An InputPaneInterface pane is read one-based into inputs, so an InputExtText pane
			// gives n = 6; any other custom pane must be an ArrayInputInterface.
			if ( inputPane instanceof InputPaneInterface ) {
				int n = ( (InputPaneInterface) inputPane ).getInputCount();
				inputs = new String[n];
				for ( int i = 0; i < n; i++ )
					inputs[i] = ( (InputPaneInterface) inputPane ).getInput( i + 1 );
			} else
				arrayInputs = ( (ArrayInputInterface) inputPane ).getInputs();
		} else {
			// Trimmed copies let getInput_N return the entries later; a null field keeps its
			// previous value, "" at first.
			if ( text_1 != null )
				value_1 = getValue_1().trim();
			if ( text_2 != null )
				value_2 = getValue_2().trim();
			if ( text_3 != null )
				value_3 = getValue_3().trim();
		}
		// With the options set in the constructor, a clicked button yields "OK" or "Cancel".
		returnString = String.valueOf( opt.getValue() );
		return returnString;

	}

	// Return the 1st TextField value
	public String getValue_1() {
		return ( (JTextField) text_1 ).getText();
	}

	// Return the 2nd TextField value
	public String getValue_2() {
		return ( (JTextField) text_2 ).getText();
	}

	/**
	 * Lets the caller install a PlainDocument that controls what text a field accepts; an index
	 * outside 1 to 3 is ignored.
	 */
	public void setTextDocument( PlainDocument doc, int index ) {
		switch ( index ) {
			case 1:
				( (JTextField) text_1 ).setDocument( doc );
				break;
			case 2:
				( (JTextField) text_2 ).setDocument( doc );
				break;
			case 3:
				( (JTextField) text_3 ).setDocument( doc );
				break;
		}
	}

	// Return the 3rd TextField value
	public String getValue_3() {
		return ( (JTextField) text_3 ).getText();
	}

	public void setLabelText_1( String label ) {
		label_1.setText( label.trim() );
	}

	public void setLabelText_2( String label ) {
		label_2.setText( label.trim() );
	}

	public void setLabelText_3( String label ) {
		label_3.setText( label.trim() );
	}

	public void setInputPane( JPanel inputPane ) {
		this.inputPane = inputPane;
		isNewPane = true;
	}

	/**
	 * Must run once before showDialog, after setInputPane when a custom pane is used, because
	 * showDialog never adds the pane. Built-in rows go to grid rows 0 to 2, labels right-aligned
	 * in column 0 and fields in column 1 taking all extra space.
	 */
	public void init() {
		if ( !isNewPane ) {
			inputPane.add( label_1, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
			inputPane.add( text_1, new GridBagConstraints( 1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
			if ( ( label_2 != null ) && ( text_2 != null ) ) {
				inputPane.add( label_2, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
				inputPane.add( text_2, new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
			}
			if ( ( label_3 != null ) && ( text_3 != null ) ) {
				inputPane.add( label_3, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
				inputPane.add( text_3, new GridBagConstraints( 1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
			}
		}
		opt.add( inputPane, 1 );
	}

	public void setOptionMessage( String msg ) {
		opt.setMessage( msg );
	}

	public String[] getInputs() {
		return inputs;
	}

	public Object[][] getArrayInputs() {
		return arrayInputs;
	}

	public String getInput_1() {
		return value_1;
	}

	public String getInput_2() {
		return value_2;
	}

	public String getInput_3() {
		return value_3;
	}

	/**
	 * setOption_1 must come first, since setOptions copies the registered map or array into the
	 * new listener now; a null field gets no listener.
	 */
	public void addMouseListener_1( String title, String infomation ) {
		if ( text_1 != null ) {
			mouseListener_1 = new InputMouseListener( 1, title, infomation );
			( (InputMouseListener) mouseListener_1 ).setOptions();
			text_1.addMouseListener( mouseListener_1 );
		}
	}

	public void addMouseListener_2( String title, String infomation ) {
		if ( text_2 != null ) {
			mouseListener_2 = new InputMouseListener( 2, title, infomation );
			( (InputMouseListener) mouseListener_2 ).setOptions();
			text_2.addMouseListener( mouseListener_2 );
		}
	}

	public void addMouseListener_2() {
		if ( text_2 != null )
			text_2.addMouseListener( mouseListener_2 );
	}

	public void addMouseListener_3() {
		if ( text_3 != null )
			text_3.addMouseListener( mouseListener_3 );
	}

	/**
	 * setOptions copies one field's list from the outer fields by order; mouseClicked shows it and
	 * writes the pick into whichever field was clicked.
	 */
	class InputMouseListener extends MouseAdapter {
		int order;
		TreeMap options;
		String title;
		String message;
		String[] array;

		public InputMouseListener( int order, String title, String info ) {
			this.order = order;
			this.title = title;
			this.message = info;
		}

		public void mouseClicked( MouseEvent mouseEvent ) {
			if ( mouseEvent.getClickCount() == 2 ) {
				String name;
				Object obj = mouseEvent.getSource();
				String[] vector;
				if ( isArray )
					vector = array;
				else {
					// TreeMap keys are visited in ascending order and values must be Strings. In
					// show-name mode an entry is the value alone; otherwise key 3 with value
					// "Volts" becomes "3       Volts", with seven spaces.
					vector = new String[options.size()];
					int i = 0;
					for ( Object o : options.keySet() ) {
						if ( ( isShowName_1 && obj == text_1 ) || ( isShowName_2 && obj == text_2 ) || ( isShowName_3 && obj == text_3 ) )
							vector[i] = (String) options.get( o );
						else
							vector[i] = o.toString() + "       " + options.get( o );
						i++;
					}
				}
				// The list needs at least one entry, since vector[0] is the initial selection;
				// null means the user cancelled.
				name = (String) JOptionPane.showInputDialog( (Component) obj, message, // message
						title, // title
						JOptionPane.PLAIN_MESSAGE, null, vector, vector[0] );
				if ( name != null ) {
					// Show-name and array modes write the chosen text; otherwise the first key, in
					// ascending order, whose value ends the entry and whose text appears in it is
					// written, so "3       Volts" writes "3".
					if ( ( isShowName_1 && obj == text_1 ) || ( isShowName_2 && obj == text_2 ) || ( isShowName_3 && obj == text_3 ) || isArray )
						( (JTextField) obj ).setText( name.trim() );
					else {
						for ( Object o : options.keySet() ) {
							if ( name.endsWith( (String) options.get( o ) ) && name.indexOf( o.toString() ) != -1 ) {
								( (JTextField) obj ).setText( o.toString() );
								return;
							}
						}
					}
				}
			}
		}

		/**
		 * isArray_N is never reset, so an array registered with setOption_N wins over a TreeMap
		 * set for the same field.
		 */
		public void setOptions() {
			switch ( order ) {
				case 1:
					if ( isArray_1 ) {
						array = array_1;
						isArray = true;
					} else {
						options = option_1;
						isArray = false;
					}
					break;
				case 2:
					if ( isArray_2 ) {
						array = array_2;
						isArray = true;
					} else {
						options = option_2;
						isArray = false;
					}
					break;
				case 3:
					if ( isArray_3 ) {
						array = array_3;
						isArray = true;
					} else {
						options = option_3;
						isArray = false;
					}
					break;
			}
		}

		boolean isArray = false;
	}

	/**
	 * Show-name mode lists and writes the map's values instead of its keys.
	 */
	public void setOption_1( TreeMap option, boolean isShowName ) {
		this.isShowName_1 = isShowName;
		this.option_1 = option;
	}

	public void setOption_1( String[] array ) {
		isArray_1 = true;
		array_1 = array;
	}

	public void setOption_2( String[] array ) {
		isArray_2 = true;
		array_2 = array;
	}

	public void setOption_3( String[] array ) {
		isArray_3 = true;
		array_3 = array;
	}

	public void setOption_2( TreeMap option, boolean isShowName ) {
		this.isShowName_2 = isShowName;
		option_2 = option;
	}

	public void setOption_3( TreeMap option, boolean isShowName ) {
		this.isShowName_3 = isShowName;
		option_3 = option;
	}

	public void setInitValue( int order, String value ) {
		if ( order == 1 )
			( (JTextField) text_1 ).setText( value );
		else if ( order == 2 )
			( (JTextField) text_2 ).setText( value );
		else if ( order == 3 )
			( (JTextField) text_3 ).setText( value );
	}

	protected String value_1 = "";
	protected String value_2 = "";
	protected String value_3 = "";
	protected String dlgTitle = "";
	protected JOptionPane opt = new JOptionPane();
	protected JLabel label_1;
	protected JLabel label_2;
	protected JLabel label_3;
	protected JComponent text_1;
	protected JComponent text_2;
	protected JComponent text_3;
	protected JDialog dlg;
	protected JPanel inputPane;
	protected String returnString;
	protected MouseListener mouseListener_1;
	protected MouseListener mouseListener_2;
	protected MouseListener mouseListener_3;
	private boolean isNewPane = false;
	private String[] inputs;
	private Object[][] arrayInputs;
	private TreeMap option_1;
	private TreeMap option_2;
	private TreeMap option_3;
	private boolean isShowName_1 = false;
	private boolean isShowName_2 = false;
	private boolean isShowName_3 = false;
	private boolean isArray_1 = false;
	private boolean isArray_2 = false;
	private boolean isArray_3 = false;

	private String[] array_1;
	private String[] array_2;
	private String[] array_3;

}
