/*
 * Offers a ClassPanel over five data-event class names and, on Ok, turns the user's entries into
 * an event string to copy. The Ok listener calls checkEntries, which instantiates the chosen
 * DataEvent and stores its text in eventTerse. The listener then shows that text in an input
 * dialog, or paints the status area red when building fails. Accepting the dialog or pressing
 * Cancel ends the JVM.
 */
package gov.velvetro.controls.webapps.monitor.dataevent;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassPanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderInstanceException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

// lets the user build a data event and shows its string for copying

public class EventPickerApplet extends JApplet {
  JButton ok = new JButton("Ok");
  JButton cancelButton = new JButton("Cancel");
  JPanel buttonPanel = new JPanel();
  ClassPanel cp = null;
  String value = "";
  /**
   * The three newlines give the area several lines of height before any message is written.
   */
  JTextArea status = new JTextArea("\n\n\n");
  /**
   * Set by checkEntries and offered as the dialog's initial text.
   */
  String eventTerse = "";
  JPanel parent = null;

  String []dataEventClasses = {
 "gov.velvetro.controls.daq.events.ClockEvent",
 "gov.velvetro.controls.daq.events.StateEvent",
 "gov.velvetro.controls.daq.events.DeltaTimeEvent",
 "gov.velvetro.controls.daq.events.AbsoluteTimeEvent",
 "gov.velvetro.controls.daq.events.OnceImmediateEvent"
  };

  public EventPickerApplet() {
    status.setEditable(false);
    this.getContentPane().setLayout(new BorderLayout());

// Buttons
    ok.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Ok pressed");
        if( checkEntries() ) {
          System.out.println("Everything good");
          // The initial value puts eventTerse in an editable field so it can be selected and
          // copied; the call returns null when the dialog is dismissed with Cancel.
          String tmp = JOptionPane.showInputDialog(null,"Copy-n-paste (with <ctrl-c>) the event string into the text box on the opening window under the 'User Defined' section and then hit 'Ok'.",eventTerse);
          // Only a confirmed dialog exits; a dismissed one leaves the picker open for another try.
          if(tmp != null) System.exit(0);
        } 
        else {
          System.out.println("Not so good");
          status.setBackground(Color.red);
          status.setText("Something is wrong with the entry");
        }
      }
    });

    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Cancel pressed");
        System.exit(0);
      }
    });

    buttonPanel.setLayout(new FlowLayout());
    buttonPanel.add(ok);
    buttonPanel.add(cancelButton);

    cp = new ClassPanel(dataEventClasses,false);
    this.getContentPane().add(cp,BorderLayout.CENTER);
    this.getContentPane().add(buttonPanel,BorderLayout.SOUTH);
    this.getContentPane().add(status,BorderLayout.NORTH);
  }

  public boolean checkEntries() {
    Object obj = null;

    // With no panel nothing is built, and true is returned with eventTerse unchanged.
    if(cp != null) {
      try {
        if(cp.getComponentValue() == null) 
          System.out.println("component value is null");
        else System.out.println("component value is not null");
        // newInstance builds the event from the panel's entries; an instance error makes the
        // method return false, so Ok shows the red status.
        obj = ((DataEvent)(cp.getComponentValue().newInstance())).toString();
        eventTerse = obj.toString();
      } catch (ObjectBuilderInstanceException se) {
        System.out.println("Caught: " );
        se.printStackTrace();
        return(false);
      }
    }
    return(true);

  }

  public void init() {
  }

  public static void main(String args[]) {
    JApplet app = new EventPickerApplet();
  }

}
