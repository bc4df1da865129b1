package gov.velvetro.controls.applications.tevmtn;

import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.text.NumberFormatter;

/**
 * JFloatField provides a JTextField set to allow numeric float values which are displayed in the
 * standard format: #.0###
 */
public class JFloatField extends JFormattedTextField implements MouseListener, UpdateListener {

  private static final long serialVersionUID = 1L;

  /**
   * Default width in text columns, used when no width is given.
   */
  private static final int DEFAULT_COLUMNS = 6;

  /**
   * Static, so one switch turns debugging on or off for every field.
   */
  private static boolean debug = false;
  private static Toolkit tk = Toolkit.getDefaultToolkit();

  /**
   * Create a "JFloatField" Constructor.
   *
   */
  public JFloatField() {
    this(DEFAULT_COLUMNS);
  }

  /**
   * Create a "JFloatField" Constructor.
   *
   */
  public JFloatField(int columns) {
    // At least one and at most four decimals, no grouping. For example, 3.14159 shows as 3.1416, 2
    // as 2.0 and 0.5 as .5.
    this(new NumberFormatter(new DecimalFormat("#.0###")), columns);
  }

  /**
   * Create a "JFloatField" Constructor.
   *
   */
  public JFloatField(NumberFormatter nf) {
    this(nf, DEFAULT_COLUMNS);
  }

  /**
   * Create a "JFloatField" Constructor.
   *
   */
  public JFloatField(NumberFormatter nf, int columns) {
    super(nf);
    ((NumberFormatter) this.getFormatter()).setAllowsInvalid(false);
    this.setColumns(columns);
    this.setHorizontalAlignment(SwingConstants.RIGHT);
    // The field listens to itself, but every mouse handler is empty.
    this.addMouseListener(this);
  }

  /**
   * Get the integer value
   *
   * @return
   */
  public int getInt() {
    // Parses the raw text, dropping any fraction, so an empty field throws NumberFormatException.
    return new BigDecimal(this.getText()).intValue();
  }

  /**
   * Get the long value
   *
   * @return
   */
  public long getLong() {
    return new BigDecimal(this.getText()).longValue();
  }

  /**
   * Get the float value
   *
   * @return
   */
  public float getFloat() {
    return Float.valueOf(this.getText()).floatValue();
  }

  /**
   * Get the double value
   *
   * @return
   */
  public double getDouble() {
    return Double.valueOf(this.getText()).doubleValue();
  }

  /**
   * Set the text field to a given value
   *
   * @param value
   */
  public void setText(double value) {
    // Double.toString does not follow the #.0### pattern. For example, 0.00001 becomes "1.0E-5".
    this.setText(Double.toString(value));
  }

  /**
   * Not used
   */
  public void mousePressed(MouseEvent e) { }

  /**
   * Not used
   */
  public void mouseReleased(MouseEvent e) { }

  /**
   * Not used
   */
  public void mouseEntered(MouseEvent e) { }

  /**
   * Not used
   */
  public void mouseExited(MouseEvent e) { }

  /**
   * Not used
   */
  public void mouseClicked(MouseEvent e) { }

  /**
   * Handle UpdateEvents: highlight on change, restore on resynch.
   */
  public void stateChanged(UpdateEvent ev) {

    // The event source must be a Component, or this throws ClassCastException.
    Component source = (Component) (ev.getSource());
    int id = ev.getID();

    if (debug) System.out.println("in JFloatField stateChanged, source = " + ev.getSource());

    // Id 0 highlights only the field that changed. Id 1 resets any field that receives it,
    // whatever the source.
    if (id == 0) { // changed
      if (source == this) {
        if (debug) System.out.println("in JFloatField stateChanged...CHANGED");
        this.setBackground(Color.yellow);
      }

    } else if (id == 1) // resynched
    {
      if (debug) System.out.println("in JFloatField stateChanged...RESYNCHED");
      this.setBackground(Color.white);
    }
  } // end stateChanged

  /**
   * Get the debug state for this class.
   *
   * @return the current status of debugging
   */
  public static boolean getDebug() {
    return JFloatField.debug;
  }

  /**
   * Set this object to report debug information at run-time
   *
   * @param debugOn
   */
  public static void setDebug(boolean debugOn) {
    JFloatField.debug = debugOn;
  }

  /**
   * A simple JFrame to demonstrate the JFloatField
   */
  public static void main(String[] args) throws ParseException {

    JFrame frame = new JFrame("JFloatField");
    frame.addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });

    // Set up the components
    frame.getContentPane().setLayout(new PackedGridLayout(1, 2));
    frame.getContentPane().add(new JLabel("Try the JFloatField:"));
    frame.getContentPane().add(new JFloatField());

    frame.pack();
    frame.setVisible(true);
  } // end main
} // end JFloatField
