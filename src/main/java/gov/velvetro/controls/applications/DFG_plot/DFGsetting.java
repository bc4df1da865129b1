/*
 * Modal dialog that edits the amp threshold and the slew limit, sets whether to subtract a nominal
 * file, and lets the user pick that file. Edits live in instance fields and formatted text fields,
 * while committed values go into static fields that the caller reads through static getters after
 * the dialog closes. Field edits are committed as they change and again on OK. Only OK sets
 * okorcancel, which tells the caller whether to use the values. Because the results are static,
 * each new dialog's constructor overwrites the numeric and flag results an earlier one left.
 */
package gov.velvetro.controls.applications.DFG_plot;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;
import javax.swing.text.NumberFormatter;

public class DFGsetting extends javax.swing.JDialog implements ActionListener, PropertyChangeListener {
    private static final long serialVersionUID = 1L;
    private int amps;
    private double slewrate;
    private boolean nominal = false;
    /**
     * Static and not reset by the constructor, so it keeps the last nominal file chosen in any
     * dialog until a new choice is approved.
     */
    private static String filename;
    /**
     * True only after OK; the constructor sets it false so that Cancel or closing the window
     * reports no change.
     */
    static boolean okorcancel;
    private String filepath = new String("//dfgserver.example/tevatron/dfg/");  //filepath for plotting dfgs
    private static int finalamps;
    private static double finalslewrate;
    private static boolean finalnominal = false;

    /**
     * Bounds for the formatters: the amp field accepts whole numbers from -50 to 50, and the slew
     * field accepts -1 to 1.
     */
    static final int AMP_MIN = -50;
    static final int AMP_MAX = 50;
    static final double SLEW_MIN = -1;
    static final double SLEW_MAX = 1;

    /** Creates new form DFGsetting */
    public DFGsetting(java.awt.Frame parent, boolean modal, int amperes, double slew, boolean yesorno) {
        super(parent, modal);
        amps=amperes;
        slewrate=slew;
        nominal=yesorno;
        // The result fields start equal to the passed values, so a field that is never edited
        // makes its getter return what the caller supplied.
        finalamps=amperes;
        finalslewrate=slew;
        finalnominal=yesorno;
        okorcancel=false; //default
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        amplabel = new javax.swing.JLabel();
        slewratelabel = new javax.swing.JLabel();
        Nominalcheckbox = new javax.swing.JCheckBox();
        Nominalcheckbox.setSelected(nominal);
        okbutton = new javax.swing.JButton();
        cancelbutton = new javax.swing.JButton();
        blank = new javax.swing.JLabel();
        fc = new JFileChooser(filepath);  //have it default to user-defined dir

        // With 4 rows and 8 components the grid gets 2 columns, so the add order gives these rows:
        // amp field and label, slew field and label, checkbox and blank, then Ok and Cancel.
        getContentPane().setLayout(new java.awt.GridLayout(4, 4, 0, 0));

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        NumberFormat ampFormat = NumberFormat.getIntegerInstance();
        NumberFormatter ampformatter = new NumberFormatter(ampFormat);
        // Out-of-range text such as 60 makes isEditValid false, so that text is never committed.
        ampformatter.setMinimum(new Integer(AMP_MIN));
        ampformatter.setMaximum(new Integer(AMP_MAX));

        //Create the text fields and set them up.
            ampfield = new JFormattedTextField(ampformatter);
            ampfield.setValue(new Integer(amps));
            ampfield.setColumns(6);
            ampfield.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
            ampfield.addPropertyChangeListener(this);
            ampfield.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            "AMPFIELD");
        getContentPane().add(ampfield);

        amplabel.setFont(new java.awt.Font("Dialog", 0, 14));
        amplabel.setText("Current threshold for plotting (A)");
        amplabel.setToolTipText("Minimum current required before a DFG will be plotted.");
        getContentPane().add(amplabel);

        NumberFormat slewFormat = NumberFormat.getInstance();
        NumberFormatter slewformatter = new NumberFormatter(slewFormat);
        slewformatter.setMinimum(new Double(SLEW_MIN));
        slewformatter.setMaximum(new Double(SLEW_MAX));

        //Create the text fields and set them up.
        slewfield = new JFormattedTextField(slewformatter);
        slewfield.setValue(new Double(slewrate));
        slewfield.setColumns(6);
        slewfield.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        slewfield.addPropertyChangeListener(this);
        slewfield.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        "SLEWFIELD");
        getContentPane().add(slewfield);

        slewratelabel.setFont(new java.awt.Font("Dialog", 0, 14));
        slewratelabel.setText("Max Slew rate between breakpoints (mRad)");
        slewratelabel.setToolTipText("Minimum difference between breakpoints before a DFG will be plotted.");
        getContentPane().add(slewratelabel);

        Nominalcheckbox.setFont(new java.awt.Font("Dialog", 0, 14));
        Nominalcheckbox.setText("Subtract Nominal");
        Nominalcheckbox.setActionCommand("NOMINAL");
        Nominalcheckbox.addActionListener(this);
        getContentPane().add(Nominalcheckbox);

        blank.setFont(new java.awt.Font("Dialog", 0, 14));
        blank.setText(" ");
        getContentPane().add(blank);

        okbutton.setMnemonic('o');
        okbutton.setText("Ok");
        okbutton.setActionCommand("OK");
        okbutton.addActionListener(this);
        getContentPane().add(okbutton);

        cancelbutton.setMnemonic('c');
        cancelbutton.setText("Cancel");
        cancelbutton.setActionCommand("CANCEL");
        cancelbutton.addActionListener(this);
        getContentPane().add(cancelbutton);

        pack();
    }

    private void closeDialog(java.awt.event.WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }

      /**
       * Dispatches on the action commands set on the two buttons and the checkbox.
       */
      public void actionPerformed(ActionEvent e) {
          String s = e.getActionCommand();
          if(s.equals("OK"))
          {
              setInfo(true);
              setVisible(false);
              dispose();
          }
          else if(s.equals("CANCEL"))
          {
              //don't send data back
              setVisible(false);
              dispose();
          }
          else if(s.equals("NOMINAL"))
          {
              // Checking the box turns subtraction on and opens the chooser at once; cancelling
              // the chooser still leaves subtraction on, with filename unchanged. Unchecking only
              // turns it off.
              if (nominal == false)
              {
                  nominal = true;
                  int returnVal = fc.showOpenDialog(this);
                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        File file = fc.getSelectedFile();
                        filename=file.getPath();
                        System.out.println("Nominal file: " + file.getPath());
                    }
              }
              else
                  nominal=false;
              System.out.println("nominal is "+nominal);
          }
      }

      /** Called when a field's "value" property changes. */
      public void propertyChange(PropertyChangeEvent e) {
          // Runs for a value change in either field and checks and commits both fields each time;
          // an invalid field beeps and has its text selected, while its result value stays as
          // before.
          if ("value".equals(e.getPropertyName()))
          {
              Number value = (Number)e.getNewValue();
              if (!ampfield.isEditValid())
              { //The text is invalid.
                  Toolkit.getDefaultToolkit().beep();
                  ampfield.selectAll();
              } else
                  try {     //The text is valid,
                      ampfield.commitEdit();     //so use it.
                      // The committed value is truncated to an int.
                      finalamps=((Number)ampfield.getValue()).intValue();
                  } catch (java.text.ParseException exc) { }
              if (!slewfield.isEditValid())
              { //The text is invalid.
                  Toolkit.getDefaultToolkit().beep();
                  slewfield.selectAll();
              } else
                  try {     //The text is valid,
                      slewfield.commitEdit();     //so use it.
                      finalslewrate=((Number)slewfield.getValue()).doubleValue();
                  } catch (java.text.ParseException exc) { }

          }
      }

      /**
       * Called with true by OK. It commits both fields again so that a last edit that never fired
       * a value change is still captured, then copies the checkbox state to the result. With false
       * it does nothing.
       */
      public void setInfo(boolean choice)
      {
          if (choice == true)
          {
              okorcancel=true;  //send data back

              if (!ampfield.isEditValid())
              {
                  Toolkit.getDefaultToolkit().beep();
                  ampfield.selectAll();
              } else
                  try {
                      ampfield.commitEdit();
                      finalamps=((Number)ampfield.getValue()).intValue();
                  } catch (java.text.ParseException exc) { }
              if (!slewfield.isEditValid())
              {
                  Toolkit.getDefaultToolkit().beep();
                  slewfield.selectAll();
              } else
                  try {
                      slewfield.commitEdit();
                      finalslewrate=((Number)slewfield.getValue()).doubleValue();
                  } catch (java.text.ParseException exc) { }
              // finalnominal changes only here, so toggling the checkbox and then cancelling
              // leaves it as passed in.
              finalnominal = nominal;
          }
      }
      /**
       * The getters return the static results; the amp and slew results may already hold edits
       * from a cancelled dialog, which is why callers check getOkcancel first.
       */
      public static int getAmps()
      {
          return finalamps;
      }
      public static boolean getOkcancel()
      {
          return okorcancel;
      }
      public static boolean subNom()
      {
          return finalnominal;
      }
      public static double getSlew()
      {
          return finalslewrate;
      }
      public static String getFilename()
      {
          return filename;
      }

      JFileChooser fc;
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Opens a non-modal dialog with zero starting values and subtraction off.
        DFGsetting dialog = new DFGsetting(new javax.swing.JFrame(), false, 0, 0, false);
        dialog.setVisible(true);
    }

    // Variables declaration
    private javax.swing.JCheckBox Nominalcheckbox;
    private javax.swing.JFormattedTextField ampfield;
    private javax.swing.JLabel amplabel;
    private javax.swing.JLabel blank;
    private javax.swing.JButton cancelbutton;
    private javax.swing.JButton okbutton;
    private javax.swing.JFormattedTextField slewfield;
    private javax.swing.JLabel slewratelabel;
    // End of variables declaration

}
