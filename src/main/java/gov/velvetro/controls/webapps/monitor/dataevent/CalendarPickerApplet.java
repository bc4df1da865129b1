/*
 * Shows a date-and-time picker with a row of repeat-interval radio buttons and Ok/Cancel buttons,
 * and on Ok passes the chosen schedule to the enclosing web page. The constructor builds the whole
 * interface, and init looks up the page's window and keeps it in parentHTMLWin. The Ok listener
 * then joins the picker value and the selected repeat command through buildEvent before calling
 * the page's putCalendar function. Ok therefore depends on init having stored the window first.
 */
package gov.velvetro.controls.webapps.monitor.dataevent;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.DateAndTimePicker;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import netscape.javascript.JSObject;

public class CalendarPickerApplet extends JApplet {
  JPanel radioPanel = new JPanel();
  JLabel repeatLabel = new JLabel("Repeat:");
  ButtonGroup radioGroup = new ButtonGroup();
  /**
   * Starting with None selected means the group has a selection from the start, and buildEvent
   * reads that selection without a null check.
   */
  JRadioButton repeatNone = new JRadioButton("None",true);
  JRadioButton repeatHourly = new JRadioButton("Hourly");
  JRadioButton repeatDaily =  new JRadioButton("Daily");
  JRadioButton repeatWeekly = new JRadioButton("Weekly");
  JRadioButton repeatBiWeekly = new JRadioButton("Bi-Weekly");
  JRadioButton repeatMonthly = new JRadioButton("Monthly");
  JRadioButton repeatBiMonthly = new JRadioButton("Bi-Monthly");

  JButton ok = new JButton("Ok");
  JButton cancelButton = new JButton("Cancel");
  JPanel buttonPanel = new JPanel();

  DateAndTimePicker dateAndTime = new DateAndTimePicker(); 
  /**
   * Stays null until init runs, and stays null after it when no browser window could be obtained.
   */
  JSObject parentHTMLWin = null;

  public CalendarPickerApplet() {
    System.out.println("In constructor for calendar");
    this.getContentPane().setLayout(new FlowLayout());

    this.getContentPane().add(dateAndTime);

    // These command strings, not the visible labels, are what buildEvent appends after the ';'.
    repeatNone.setActionCommand("repeatNone");
    repeatHourly.setActionCommand("repeatHourly");
    repeatDaily.setActionCommand("repeatDaily");
    repeatWeekly.setActionCommand("repeatWeekly");
    repeatBiWeekly.setActionCommand("repeatBiWeekly");
    repeatMonthly.setActionCommand("repeatMonthly");
    repeatBiMonthly.setActionCommand("repeatBiMonthly");

    radioGroup.add(repeatNone);
    radioGroup.add(repeatHourly);
    radioGroup.add(repeatDaily);
    radioGroup.add(repeatWeekly);
    radioGroup.add(repeatBiWeekly);
    radioGroup.add(repeatMonthly);
    radioGroup.add(repeatBiMonthly);
    radioPanel.add(repeatLabel);
    radioPanel.add(repeatNone);
    radioPanel.add(repeatHourly);
    radioPanel.add(repeatDaily);
    radioPanel.add(repeatWeekly);
    radioPanel.add(repeatBiWeekly);
    radioPanel.add(repeatMonthly);
    radioPanel.add(repeatBiMonthly);
    this.getContentPane().add(radioPanel);
    buttonPanel.add(ok);
    buttonPanel.add(cancelButton);
    this.getContentPane().add(buttonPanel);

// Buttons
    ok.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Ok pressed");
        String info = buildEvent();
        System.out.println("After build ");
        System.out.println(" === info is '" + info + "'");
        // putCalendar receives two arguments: the event string and the fixed string "hey".
        String []args = {info,"hey"};
        System.out.println("call parent putCalendar with '" + info + "'");
        parentHTMLWin.call("putCalendar",args);
      }
    });

    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Cancel only logs; nothing is sent to the page and the picker stays as it is.
        System.out.println("Cancel pressed");
      }
    });
  }

  private String buildEvent() {
    ObjectSpec thisDateTime = dateAndTime.getComponentValue();
    System.out.println("Got " + thisDateTime);

    // The action command of the selected radio button, for example "repeatWeekly" when Weekly is
    // chosen.
    String action = radioGroup.getSelection().getActionCommand();
    System.out.println("which repeat " + action);
    // Joins the picker's text form and the command with ';', so a picked value P with Weekly
    // selected gives "P;repeatWeekly".
    return thisDateTime.toString()+";"+action;
  }

  public void init() {
    System.out.println("in calendar init");
    // The browser window is only reachable once the applet runs inside its page, so it is fetched
    // here rather than in the constructor.
    // JSObject.getWindow(Applet) is gone from JDK 17; it is looked up where a browser plugin
    // still provides it, else the window stays null.
    try {
      // getWindow is static, so invoke gets null as its receiver and the applet as its argument; a
      // failed lookup is swallowed so init still reaches its log lines.
      parentHTMLWin = (JSObject) JSObject.class.getMethod("getWindow", java.applet.Applet.class).invoke(null, this);
    }
    catch (ReflectiveOperationException x) {
    }
    System.out.println("Init calendar");
    if(parentHTMLWin == null) System.out.println("Didn't get calendar parent");
    else System.out.println("Got calendar parent");
  }
}
