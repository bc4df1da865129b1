package gov.velvetro.controls.applications.Booster.waller.utilities;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 *  Class to provide a dialog progress display
 *
 */
public class ProgressDialog extends JDialog {
   /**
    * Fixed value so the serialized form stays compatible while the fields are unchanged.
    */
   private static final long serialVersionUID = 1L;
	
	private int  min_value;
   private int  max_value;

   private JFrame parentFrame;

   private JProgressBar jProgressBar1;
   private JTextField   jTextField1;

   /**
    *  Constructor
    *
    *@param  parent     Parent frame of the dialog
    *@param  title      Dialog title
    *@param  min_value  Minimum progress value
    *@param  max_value  Maximum progress value
    */
   public ProgressDialog(JFrame parent, String title, int min_value, int max_value) {

      //
      // Call JDialog constructor and set title and modal flag for dialog
      //
      super(parent, title, false);

      //
      // Save minimum and maximum progress display values and parent frame
      //
      this.min_value = min_value;
      // Both limits are saved before initComponents runs, because the progress bar is built from
      // them.
      this.max_value = max_value;

      this.parentFrame = parent;

      //
      // Initialize components for dialog
      //
      initComponents();
   }


   /*
    *  Method to set the dialog progress value
    *
    *@param  newValue  New progress value
    */
   public void setProgressDialogValue(int newValue) {

      // The bar's model clamps the value into min_value..max_value, so an out-of-range value shows
      // as empty or full instead of failing.
      jProgressBar1.setValue(newValue);
   }


   /*
    *  Method to set the dialog text value
    *
    *@param  newText  New text to display
    */
   public void setProgressDialogText(String newText) {

      jTextField1.setText(newText);
   }


   /*
    *  Method to initialize the components for the dialog
    */
   private void initComponents() {

      //
      // Create controls
      //
      jTextField1   = new javax.swing.JTextField(" ");
      jProgressBar1 = new javax.swing.JProgressBar(this.min_value, this.max_value);

      //
      // Create layout and center dialog on parent frame
      //
      getContentPane().setLayout(null);
      setLocationRelativeTo(this.parentFrame);
      setResizable(false);

      //
      // Set up actions
      //
      addWindowListener(
            new WindowAdapter() {

               /*
                *  Hides the dialog when the window is closed
                *
                *@param  evt  Window event
                */
               @Override
               public void windowClosing(WindowEvent evt) {

                  exitForm(evt);
               }
            }
            );

      //
      // Text field used to display text information to user
      //
      jTextField1.setHorizontalAlignment(JTextField.CENTER);
      // No border and no opaque fill make the text field read as a plain label on the dialog
      // background.
      jTextField1.setBorder(null);
      jTextField1.setOpaque(false);
      getContentPane().add(jTextField1);
      // With a null layout a component has no size until its bounds are set, so removing this call
      // hides the text.
      jTextField1.setBounds(60, 10, 210, 20);

      //
      // Setup progress bar
      //
      jProgressBar1.setStringPainted(true);
      // If min_value is above 0, the model raises this 0 to min_value.
      jProgressBar1.setValue(0);
      getContentPane().add(jProgressBar1);
      jProgressBar1.setBounds(60, 40, 210, 30);

      //
      // Set overall dimensions for progress dialog
      //
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centers a 325 by 125 dialog on the screen. On a 1920 by 1080 screen this gives x =
      // (1920-325)/2 = 797 and y = (1080-125)/2 = 477.
      setBounds((screenSize.width-325)/2, (screenSize.height-125)/2, 325, 125);
   }


   /*
    *  Hides the dialog
    *
    *@param  evt  Window event
    */
   private void exitForm(WindowEvent evt) {
      
      // The dialog is only hidden, not disposed, so setVisible(true) shows it again with its
      // current value and text.
      setVisible(false);

   }


/*
 *  Method for testing
 */
public static void main(String args[]) {
   
   JSimpleControlsFrame  myFrame         = null;
   ProgressDialog        progressDialog  = null;

   ApplicationManager.init(args);
   myFrame = new JSimpleControlsFrame();

   progressDialog = new ProgressDialog(myFrame, "Test Progress Dialog", 0, 100);
   // The dialog is non-modal, so this returns at once and the calls below update a dialog that is
   // already showing.
   progressDialog.setVisible(true);

   progressDialog.setProgressDialogValue(25);
   progressDialog.setProgressDialogText("Twenty five percent complete!");
}
   
}
