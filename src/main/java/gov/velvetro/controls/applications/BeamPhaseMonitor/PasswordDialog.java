/*
 * Collects a user name, level, password and confirmation in a form whose fields depend on the
 * requested operation, then hands control to an action supplied by the caller. Pressing Enter in a
 * field stores its value and moves focus to the next field. The last field shown for the operation
 * fires the action, which can read the results through the getters. The confirm step checks that
 * both password entries match and clears them if they don't.
 */
package gov.velvetro.controls.applications.BeamPhaseMonitor;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PasswordDialog extends JDialog {
   
   /**
    * Operation codes choose the fields and the title: login shows name and password, prompt shows
    * only password, confirm shows name, password and confirm plus level when the level is 0, and
    * lock shows password and confirm.
    */
   public final static int LOGIN_OPERATION = 1;
   public final static int PROMPT_OPERATION = 2;
   public final static int CONFIRM_OPERATION = 3;
   public final static int LOCK_OPERATION = 4;

   /**
    * These start with the constructor's values and are overwritten as the user presses Enter in
    * the fields.
    */
   private int operation = 0;
   private int level = 0;
   private String userName = "";
   private String password = "";
   private String confirm = "";

   private AbstractAction action = null;
 
   /**
    * Leaves the dialog unbuilt: no fields are laid out and action stays null.
    */
   public PasswordDialog() {
   }
   
   public PasswordDialog(JFrame frame, int newOperation, String newUser, int newLevel, 
                         String newPassword, AbstractAction newAction) {
      super(frame);
      operation = newOperation;
      userName = newUser;
      level = newLevel;
      password = newPassword;
      action = newAction;
      setupDialog();
   }
   
   /**
    * The fields exist even when not shown, and fieldActionPerformed reads nameField and levelField
    * whether or not they were added.
    */
   private JTextField nameField = new JTextField();
   private JTextField levelField = new JTextField();
   private JPasswordField passwordField = new JPasswordField();
   private JPasswordField confirmField = new JPasswordField();

   private void setupDialog() {
      JPanel panel = new JPanel(new GridLayout(0,2));
      if (operation!=PROMPT_OPERATION && operation!=LOCK_OPERATION) {
         panel.add(new JLabel("Enter User Name"));
         panel.add(nameField);
         nameField.setName("Name");
         nameField.setText(userName);
         nameField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
               fieldActionPerformed(event);
            }
         });
      }
      // The level field appears only when adding or modifying a user whose level was given as 0.
      if (operation==CONFIRM_OPERATION && level==0){
         int uLevel = level;
         panel.add(new JLabel("Enter User Level"));
         panel.add(levelField);
         levelField.setName("Level");
         levelField.setText(""+uLevel);
         levelField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
               fieldActionPerformed(event);
            }
         });
      }
      panel.add(new JLabel("Enter Password"));
      panel.add(passwordField);
      passwordField.setName("Password");
      // Prefills the password field with the value the caller passed in.
      passwordField.setText(password);
      passwordField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            fieldActionPerformed(event);
         }
      });
      if (operation==CONFIRM_OPERATION || operation==LOCK_OPERATION){
         panel.add(new JLabel("Confirm Password"));
         panel.add(confirmField);
         confirmField.setName("Confirm");
         confirmField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
               fieldActionPerformed(event);
            }
         });
      }
      getContentPane().add(panel);
      // The window is sized to the fields added, so its height varies with the operation.
      pack();
      setTitle();
   }
   
   private void setTitle() {
      switch (operation) {
         case LOGIN_OPERATION:
            setTitle("User Login");
            break;
         case PROMPT_OPERATION:
            setTitle("Enter Fsm Lock Key");
            break;
         case CONFIRM_OPERATION:
            setTitle("Add or Modify User");
            break;
         case LOCK_OPERATION:
            setTitle("New Fsm Lock Key");
            break;
      }      
   }
   
   private void fieldActionPerformed(ActionEvent event) {
      Object source = event.getSource();
      // Every listener routes here, and the field's name decides the step, so the names set in
      // setupDialog must keep these prefixes.
      String name = source instanceof JPasswordField ? ((JPasswordField)source).getName(): ((JTextField)source).getName();
      if (name.startsWith("Name")) {
         userName = nameField.getText().trim();
         nameField.selectAll();
         // show the stored level of the user without changing the dialog's level
         int uLevel = level;
         // If the lookup fails, the dialog's own level is shown instead.
         try {
            uLevel = Database.getSecurityLevel(userName);
         } catch (Exception e){
         }  
         levelField.setText(""+uLevel); 
         if (operation==CONFIRM_OPERATION && level==0){
            levelField.grabFocus();
         } else {
            passwordField.grabFocus();
         }
      } else if (name.startsWith("Level")) {
         // Non-numeric text throws NumberFormatException out of the listener and leaves level
         // unchanged.
         level = Integer.parseInt(levelField.getText().trim());
         levelField.selectAll();
         passwordField.grabFocus();
      } else if (name.startsWith("Password")) {
         userName = nameField.getText().trim();
         password = new String(passwordField.getPassword());
         passwordField.selectAll();
         // Operations with a confirm field move on to it; login and prompt fire the action right
         // away.
         if (operation==CONFIRM_OPERATION || operation==LOCK_OPERATION) {
            confirmField.grabFocus();
         } else {
            action.actionPerformed(event);
         }
      } else if (name.startsWith("Confirm")) {
         userName = nameField.getText();
         password = new String(passwordField.getPassword()).trim();
         confirm = new String(confirmField.getPassword()).trim();
         confirmField.selectAll();
         // Both passwords are trimmed before comparison; on a mismatch both fields are cleared and
         // the action does not run.
         if (!confirm.equals(password)) {
            JOptionPane.showMessageDialog(this,"Passwords don't match");
            password = ""; confirm = ""; passwordField.setText(""); confirmField.setText("");
         } else {
            // The level field has a parent only if setupDialog added it, so the typed level is
            // read only when the field was shown.
            if (levelField.getParent()!=null) {
               level = Integer.parseInt(levelField.getText().trim());
            }
            action.actionPerformed(event);
         }
      }
   }

   public int getOperation(){
      return operation;
   }   
   /**
    * Overrides Component.getName to return the trimmed user name instead of the component name.
    */
   public String getName(){
      return userName.trim();
   }
   public int getLevel(){
      return level;
   }
   /**
    * Trimmed on return, because the Password step stores the password untrimmed.
    */
   public String getPassword(){
      return password.trim();
   }
}
