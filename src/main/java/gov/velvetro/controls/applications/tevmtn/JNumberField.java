/*
 * A right-aligned formatted text field for numbers that changes its background colour to show
 * whether its value has changed or been resynchronized. It uses a NumberFormatter that rejects
 * invalid edits. As an UpdateListener, it turns yellow on an id 0 event sent by itself and white
 * on any id 1 event. The typed getters parse the displayed text rather than the formatter's value.
 * A static debug flag, shared by every instance, switches console tracing.
 */
package gov.velvetro.controls.applications.tevmtn;

import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.NumberFormatter;

public class JNumberField extends JFormattedTextField implements MouseListener, UpdateListener {
	
	private static final long serialVersionUID = 1L;

	protected static final int DEFAULT_COLUMNS = 6;
	
	private static boolean debug = false;
	
	public JNumberField() {
		this(DEFAULT_COLUMNS);
	}
	
	public JNumberField(int columns) {
		this(new NumberFormatter(), columns);
	}
	
	public JNumberField(NumberFormatter nf) {
		this(nf, DEFAULT_COLUMNS);
	}
	
	public JNumberField(NumberFormatter nf, int columns) {
		super(nf);
		((NumberFormatter)getFormatter()).setAllowsInvalid(false);
		setColumns(columns);
		setHorizontalAlignment(JTextField.RIGHT);
		addMouseListener(this);
	}
	
	/**
	 * Parses the displayed text, not getValue(), so text holding grouping separators such as
	 * "1,234" throws NumberFormatException.
	 */
	public int getInt() {
		return Integer.parseInt(getText());
	}
	
	public long getLong() {
		return Long.parseLong(getText());
	}
	
	/**
	 * Float.valueOf returns a Float that is unboxed to the float return type.
	 */
	public float getFloat() {
		return Float.valueOf(getText());
	}
	
	protected void processComponentKeyEvent(KeyEvent e) {
		super.processComponentKeyEvent(e);
	}
					
	public void mousePressed( MouseEvent e ) {
	}
	public void mouseReleased( MouseEvent e ) {
	}
	public void mouseEntered( MouseEvent e ) {
	}
	public void mouseExited( MouseEvent e ) {
	}
	public void mouseClicked( MouseEvent e ) {
	}
	
	/**
	 * Only id 0 checks the source; an id 1 event resets the colour whatever component sent it, and
	 * any other id is ignored.
	 */
	public void stateChanged(UpdateEvent ev) {
		Component source = (Component)ev.getSource();
		int id = ev.getID();
		if (debug)
			System.out.println("in JNumberField stateChanged, source = " + ev.getSource());
		// id 0: value changed, id 1: resynched
		if (id == 0) {
			if (source == this) {
				if (debug)
					System.out.println("in JNumberField stateChanged...CHANGED");
				setBackground(Color.yellow);
			}
		} else if (id == 1) {
			if (debug)
				System.out.println("in JNumberField stateChanged...RESYNCHED");
			setBackground(Color.white);
		}
	}
	
	public static boolean getDebug() {
		return debug;
	}
	
	/**
	 * Static, so it switches tracing for all JNumberField instances at once.
	 */
	public static void setDebug(boolean debugOn) {
		debug = debugOn;
	}
	
	/**
	 * Demo showing one default-width field beside a label; closing the window ends the JVM.
	 */
	public static void main(String args[]) throws ParseException {
			
		JFrame frame = new JFrame("JNumberField");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		
		frame.getContentPane().setLayout(new PackedGridLayout(1,2));
		frame.getContentPane().add(new JLabel("Try the JNumberField:"));
		
		frame.getContentPane().add(new JNumberField());
		
		frame.pack();
		frame.setVisible(true);
	}
}
