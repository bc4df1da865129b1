/*
 * Shows a date and time as six editable text fields (weekday, month, day, hour with its colon,
 * minute, year) cut from Date.toString(), and lets the user step that time by one unit. Each
 * handler follows the same path: it joins the field texts into one string, parses it with the
 * FlexibleDateParser, and, unless the result is zero, rewrites all six fields from the resulting
 * Date. A mouse press on a field first adds or subtracts one unit of that field through a
 * GregorianCalendar, with the direction taken from the Inc/Dec combo box. Pressing Enter in a
 * field only reparses and redisplays. getAbsoluteTime runs the same parse for callers, and the
 * seconds field holds the last parsed value shared by all these paths.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import gov.velvetro.controls.tools.dateUtils.FlexibleDateParser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AbsoluteTimePanel extends JPanel
{

    private static final long serialVersionUID = 1L;
    JLabel jLabel1 = new JLabel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JTextField weekTextField = new JTextField();
    JTextField monthTextField = new JTextField();
    JTextField dayTextField = new JTextField();
    JTextField yearTextField = new JTextField();
    JTextField hourTextField = new JTextField();
    JTextField minuteTextField = new JTextField();
    /**
     * Combo choices; the press handlers add one unit only when "Inc" is selected and subtract one
     * unit for any other selection.
     */
    String[] directory = { "Inc", "Dec" };
    JComboBox incDec = new JComboBox(directory);
    /**
     * current holds the clock reading taken once in jbInit; seconds is overwritten by every parse
     * and passed straight to new Date, so it holds milliseconds, not seconds.
     */
    long current      = 0;
    long seconds      = 0;
    /**
     * Date whose toString() text seeds the fields when the panel is built.
     */
    Date d = new Date();
    GregorianCalendar gc = new GregorianCalendar();
    /**
     * Parser shared by every handler and by getAbsoluteTime; the handlers treat a parse result of
     * zero as a failed parse.
     */
    FlexibleDateParser fdp = new FlexibleDateParser();

    /**
     * Builds the fields; an exception from jbInit is only printed, so the panel can come back with
     * some of its components missing.
     */
    public AbsoluteTimePanel()
    {
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
    }

    /**
     * Standalone harness: shows the panel in a 400 by 500 frame and ends the JVM with status 1
     * when the window is closed.
     */
    public static void main(String[] args)
    {
      AbsoluteTimePanel myPanel = new AbsoluteTimePanel();
      JFrame f = new JFrame("Absolute Panel");
      f.getContentPane().add(myPanel);
      f.addWindowListener(new WindowAdapter() {
               public void windowClosing(WindowEvent e){
                                      System.exit(1);} });
      f.setSize(400,500);
      f.setVisible(true);

   }

    /**
     * Sets each field's text from d, wires its Enter and mouse-press listeners, then places all
     * components on the grid. The initial texts matter because every handler rebuilds its date
     * only from the field texts.
     */
    private void jbInit() throws Exception {
      jLabel1.setText("Absolute Time :");
      this.setLayout(gridBagLayout1);
      // Date.toString() has the fixed layout "Sun Jan 05 14:30:12 UTC 2020", so substring(0,3)
      // gives the weekday, (4,7) the month and (8,10) the two-digit day.
      weekTextField.setText(String.valueOf(d).substring(0,3));

      weekTextField.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          weekTextField_actionPerformed(e);
        }
      });

      weekTextField.addMouseListener(new java.awt.event.MouseAdapter() {

        public void mousePressed(MouseEvent e) {
          weekTextField_mousePressed(e);
        }
      });

      // d is reset to the current time before the remaining fields are read; the weekday above was
      // taken from d as it stood when the field was initialised.
      current = System.currentTimeMillis();
      d.setTime(current);
      monthTextField.setText(String.valueOf(d).substring(4,7));

      monthTextField.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          monthTextField_actionPerformed(e);
        }
      });

      monthTextField.addMouseListener(new java.awt.event.MouseAdapter() {

        public void mousePressed(MouseEvent e) {
          monthTextField_mousePressed(e);
        }
      });

      dayTextField.setText(String.valueOf(d).substring(8,10));

      dayTextField.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          dayTextField_actionPerformed(e);
        }
      });

      dayTextField.addMouseListener(new java.awt.event.MouseAdapter() {

        public void mousePressed(MouseEvent e) {
          dayTextField_mousePressed(e);
        }
      });

      // The year is the last space-separated token of Date.toString(), kept with its leading space.
      yearTextField.setText(yearText(d));

      yearTextField.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          yearTextField_actionPerformed(e);
        }
      });

      yearTextField.addMouseListener(new java.awt.event.MouseAdapter() {

        public void mousePressed(MouseEvent e) {
          yearTextField_mousePressed(e);
        }
      });
      // Characters 11 to 14 give the hour with its trailing colon, e.g. "14:". This is why the
      // handlers join hour and minute with no space, giving "14:30". The seconds and the zone name
      // are never shown.
      hourTextField.setText(String.valueOf(d).substring(11,14));

      hourTextField.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          hourTextField_actionPerformed(e);
        }
      });

      hourTextField.addMouseListener(new java.awt.event.MouseAdapter() {

        public void mousePressed(MouseEvent e) {
          hourTextField_mousePressed(e);
        }
      });
      minuteTextField.setText(String.valueOf(d).substring(14,16));

      minuteTextField.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          minuteTextField_actionPerformed(e);
        }
      });

      minuteTextField.addMouseListener(new java.awt.event.MouseAdapter() {

        public void mousePressed(MouseEvent e) {
          minuteTextField_mousePressed(e);
        }
      });
      // Anchor 18 is GridBagConstraints.NORTHWEST and fill 0 is NONE; the label spans two columns
      // on row 0.
      this.add(jLabel1,      new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, 18, 0, new Insets(30, 5, 10, 5), 0, 0));
      // Row 1 holds the six fields in columns 0 to 5. This weekday field's weighty of 1.0 gives
      // the row all spare height, and the north-west anchor keeps the fields at its top. The ipadx
      // values widen each field by a fixed number of pixels.
      this.add(weekTextField,   new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, 18, 0, new Insets(5, 5, 5, 5), 39, 0));
      this.add(monthTextField,   new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, 18, 0, new Insets(5, 5, 5, 5), 36, 0));
      this.add(dayTextField,   new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, 18, 0, new Insets(5, 5, 5, 5), 36, 0));
      this.add(yearTextField,   new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, 18, 0, new Insets(5, 5, 5, 5), 41, 0));
      this.add(hourTextField,   new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, 18, 0, new Insets(5, 5, 5, 5), 28, 0));
      this.add(minuteTextField,   new GridBagConstraints(5, 1, 2, 1, 0.0, 0.0, 18, 0, new Insets(5, 5, 5, 2), 26, 0));
      // Fill 2 is HORIZONTAL, so the Inc/Dec box stretches across row 0, columns 4 to 6, above the
      // hour and minute fields.
      this.add(incDec,  new GridBagConstraints(4, 0, 3, 1, 0.0, 0.0, 18, 2, new Insets(25, 5, 5, 5), 0, 0));

    }

    /**
     * In a GregorianCalendar, adding to DAY_OF_WEEK moves the date by whole days. A press here
     * therefore steps one day, just as the day field does, and the weekday text follows.
     */
    void weekTextField_mousePressed(MouseEvent e) {

      // Fields "Sun", "Jan", "05", "14:", "30" and " 2020" join to "Sun Jan 05 14:30  2020"; the
      // year's leading space produces the double space.
      String dateTime =  weekTextField.getText() + " "  +
                         monthTextField.getText() + " "  +
                         dayTextField.getText() + " "  +
                         hourTextField.getText() + minuteTextField.getText() + " " +
                         yearTextField.getText();

      seconds  = fdp.parse(dateTime);
      // A zero parse result leaves every field as typed and skips the step.
      if (seconds == 0) return;
      GregorianCalendar gc1 = new GregorianCalendar();
      Date dd = new Date(seconds);
      gc1.setTime(dd);
      // The direction is read at press time, so changing the combo box only affects later presses.
      if ( incDec.getSelectedItem() == "Inc" ) {
        gc1.add(Calendar.DAY_OF_WEEK, 1);
      }
      else {
        gc1.add(Calendar.DAY_OF_WEEK, -1);
      }
      // The stepped calendar is turned back into a Date whose toString() supplies the new texts.
      Date d3 =gc1.getTime();
      seconds  = d3.getTime();
      Date d2 = new Date(seconds);
      // All six fields are rewritten, not only the pressed one, because a step can carry into
      // other units and change the weekday.
      weekTextField.setText(String.valueOf(d2).substring(0,3));
      monthTextField.setText(String.valueOf(d2).substring(4,7));
      dayTextField.setText(String.valueOf(d2).substring(8,10));
      hourTextField.setText(String.valueOf(d2).substring(11,14));
      minuteTextField.setText(String.valueOf(d2).substring(14,16));
      yearTextField.setText(yearText(d2));
    }

    /**
     * Adding a month keeps the day where it can and clamps it otherwise: with Inc, Fri Jan 31
     * 10:00 2020 becomes Sat Feb 29 10:00 2020.
     */
    void monthTextField_mousePressed(MouseEvent e) {

      String dateTime =  weekTextField.getText() + " "  +
                     monthTextField.getText() + " "  +
                     dayTextField.getText() + " "  +
                     hourTextField.getText() + minuteTextField.getText() + " " +
                     yearTextField.getText();

      seconds  = fdp.parse(dateTime);
      if (seconds == 0) return;
      GregorianCalendar gc1 = new GregorianCalendar();
      Date dd = new Date(seconds);
      gc1.setTime(dd);
      if ( incDec.getSelectedItem() == "Inc" ) {
        gc1.add(Calendar.MONTH, 1);
      }
      else {
        gc1.add(Calendar.MONTH, -1);
      }
      Date d3 =gc1.getTime();
      seconds  = d3.getTime();
      Date d2 = new Date(seconds);
      weekTextField.setText(String.valueOf(d2).substring(0,3));
      monthTextField.setText(String.valueOf(d2).substring(4,7));
      dayTextField.setText(String.valueOf(d2).substring(8,10));
      hourTextField.setText(String.valueOf(d2).substring(11,14));
      minuteTextField.setText(String.valueOf(d2).substring(14,16));
      yearTextField.setText(yearText(d2));
   }

    /**
     * Adding to DATE rolls across month and year ends, so Inc on Tue Dec 31 2019 shows Wed Jan 01
     * 2020.
     */
    void dayTextField_mousePressed(MouseEvent e) {

      String dateTime =  weekTextField.getText() + " "  +
        monthTextField.getText() + " "  +
        dayTextField.getText() + " "  +
        hourTextField.getText() + minuteTextField.getText() + " " +
        yearTextField.getText();

      seconds  = fdp.parse(dateTime);
      if (seconds == 0) return;
      GregorianCalendar gc1 = new GregorianCalendar();
      Date dd = new Date(seconds);
      gc1.setTime(dd);
      if ( incDec.getSelectedItem() == "Inc" ) {
        gc1.add(Calendar.DATE, 1);
      }
      else {
        gc1.add(Calendar.DATE, -1);
      }
      Date d3 =gc1.getTime();
      seconds  = d3.getTime();
      Date d2 = new Date(seconds);
      weekTextField.setText(String.valueOf(d2).substring(0,3));
      monthTextField.setText(String.valueOf(d2).substring(4,7));
      dayTextField.setText(String.valueOf(d2).substring(8,10));
      hourTextField.setText(String.valueOf(d2).substring(11,14));
      minuteTextField.setText(String.valueOf(d2).substring(14,16));
      yearTextField.setText(yearText(d2));
    }

    /**
     * Stepping the year clamps the day the same way a month step does: Dec from Sat Feb 29 2020
     * gives Thu Feb 28 2019.
     */
    void yearTextField_mousePressed(MouseEvent e) {

      String dateTime =  weekTextField.getText() + " "  +
                     monthTextField.getText() + " "  +
                     dayTextField.getText() + " "  +
                     hourTextField.getText() + minuteTextField.getText() + " " +
                     yearTextField.getText();

      seconds  = fdp.parse(dateTime);
      if (seconds == 0) return;
      GregorianCalendar gc1 = new GregorianCalendar();
      Date dd = new Date(seconds);
      gc1.setTime(dd);
      if ( incDec.getSelectedItem() == "Inc" ) {
        gc1.add(Calendar.YEAR, 1);
      }
      else {
        gc1.add(Calendar.YEAR, -1);
      }
      Date d3 =gc1.getTime();
      seconds  = d3.getTime();
      Date d2 = new Date(seconds);
      weekTextField.setText(String.valueOf(d2).substring(0,3));
      monthTextField.setText(String.valueOf(d2).substring(4,7));
      dayTextField.setText(String.valueOf(d2).substring(8,10));
      hourTextField.setText(String.valueOf(d2).substring(11,14));
      minuteTextField.setText(String.valueOf(d2).substring(14,16));
      yearTextField.setText(yearText(d2));
    }

    /**
     * Each press moves one hour, and a step past 23: carries into the next day. For example, Inc
     * on Sun Jan 05 23:30 2020 shows Mon Jan 06 00:30 2020.
     */
    void hourTextField_mousePressed(MouseEvent e) {

      String dateTime =  weekTextField.getText() + " "  +
                         monthTextField.getText() + " "  +
                         dayTextField.getText() + " "  +
                         hourTextField.getText() + minuteTextField.getText() + " " +
                         yearTextField.getText();

      seconds  = fdp.parse(dateTime);
      if (seconds == 0) return;
      GregorianCalendar gc1 = new GregorianCalendar();
      Date dd = new Date(seconds);
      gc1.setTime(dd);
      if ( incDec.getSelectedItem() == "Inc" ) {
        gc1.add(Calendar.HOUR, 1);
      }
      else {
        gc1.add(Calendar.HOUR, -1);
      }
      Date d3 =gc1.getTime();
      seconds  = d3.getTime();
      Date d2 = new Date(seconds);
      weekTextField.setText(String.valueOf(d2).substring(0,3));
      monthTextField.setText(String.valueOf(d2).substring(4,7));
      dayTextField.setText(String.valueOf(d2).substring(8,10));
      hourTextField.setText(String.valueOf(d2).substring(11,14));
      minuteTextField.setText(String.valueOf(d2).substring(14,16));
      yearTextField.setText(yearText(d2));
    }

    /**
     * Each press moves one minute and carries into hours and days: Inc on 14:59 shows 15:00, and
     * Dec on 00:00 goes back to 23:59 of the previous day.
     */
    void minuteTextField_mousePressed(MouseEvent e) {

      String dateTime =  weekTextField.getText() + " "  +
                     monthTextField.getText() + " "  +
                     dayTextField.getText() + " "  +
                     hourTextField.getText() + minuteTextField.getText() + " " +
                     yearTextField.getText();

      seconds  = fdp.parse(dateTime);
      if (seconds == 0) return;
      GregorianCalendar gc1 = new GregorianCalendar();
      Date dd = new Date(seconds);
      gc1.setTime(dd);
      if ( incDec.getSelectedItem() == "Inc" ) {
        gc1.add(Calendar.MINUTE, 1);
      }
      else {
        gc1.add(Calendar.MINUTE, -1);
      }
      Date d3 =gc1.getTime();
      seconds  = d3.getTime();
      Date d2 = new Date(seconds);
      weekTextField.setText(String.valueOf(d2).substring(0,3));
      monthTextField.setText(String.valueOf(d2).substring(4,7));
      dayTextField.setText(String.valueOf(d2).substring(8,10));
      hourTextField.setText(String.valueOf(d2).substring(11,14));
      minuteTextField.setText(String.valueOf(d2).substring(14,16));
      yearTextField.setText(yearText(d2));
   }


   /**
    * Returns the time currently shown, parsed afresh on each call and stored in seconds. Unlike
    * the handlers it makes no zero check, so a zero parse result comes back as new Date(0), the
    * epoch, rather than null.
    */
   public Date getAbsoluteTime() {

      // The seconds never appear in the fields, so the parsed time carries only the parts the six
      // texts hold.
      String dateTime =  weekTextField.getText() + " "  +
                         monthTextField.getText() + " "  +
                         dayTextField.getText() + " "  +
                         hourTextField.getText() + minuteTextField.getText() + " " +
                         yearTextField.getText();

      seconds  = fdp.parse(dateTime);
      return( new Date(seconds) );
   }

    /**
     * Enter in the weekday field reparses the joined text and rewrites all six fields from the
     * parsed Date. An edited month or day therefore gets its weekday text from that Date; nothing
     * is stepped.
     */
    void weekTextField_actionPerformed(ActionEvent e) {

      String dateTime =  weekTextField.getText() + " "  +
                         monthTextField.getText() + " "  +
                         dayTextField.getText() + " "  +
                         hourTextField.getText() + minuteTextField.getText() + " " +
                         yearTextField.getText();

      seconds  = fdp.parse(dateTime);
      // As with the press handlers, a zero result leaves the typed texts in place.
      if (seconds == 0) return;
      Date d2 = new Date(seconds);
      weekTextField.setText(String.valueOf(d2).substring(0,3));
      monthTextField.setText(String.valueOf(d2).substring(4,7));
      dayTextField.setText(String.valueOf(d2).substring(8,10));
      hourTextField.setText(String.valueOf(d2).substring(11,14));
      minuteTextField.setText(String.valueOf(d2).substring(14,16));
      yearTextField.setText(yearText(d2));
  }

    /**
     * Same reparse-and-redisplay as weekTextField_actionPerformed, triggered by Enter in the month
     * field.
     */
    void monthTextField_actionPerformed(ActionEvent e) {

      String dateTime =  weekTextField.getText() + " "  +
                         monthTextField.getText() + " "  +
                         dayTextField.getText() + " "  +
                         hourTextField.getText() + minuteTextField.getText() + " " +
                         yearTextField.getText();

      seconds  = fdp.parse(dateTime);
      if (seconds == 0) return;
      Date d2 = new Date(seconds);
      weekTextField.setText(String.valueOf(d2).substring(0,3));
      monthTextField.setText(String.valueOf(d2).substring(4,7));
      dayTextField.setText(String.valueOf(d2).substring(8,10));
      hourTextField.setText(String.valueOf(d2).substring(11,14));
      minuteTextField.setText(String.valueOf(d2).substring(14,16));
      yearTextField.setText(yearText(d2));
    }

    /**
     * Same reparse-and-redisplay, triggered by Enter in the day field.
     */
    void dayTextField_actionPerformed(ActionEvent e) {

      String dateTime =  weekTextField.getText() + " "  +
                         monthTextField.getText() + " "  +
                         dayTextField.getText() + " "  +
                         hourTextField.getText() + minuteTextField.getText() + " " +
                         yearTextField.getText();

      seconds  = fdp.parse(dateTime);
      if (seconds == 0) return;
      Date d2 = new Date(seconds);
      weekTextField.setText(String.valueOf(d2).substring(0,3));
      monthTextField.setText(String.valueOf(d2).substring(4,7));
      dayTextField.setText(String.valueOf(d2).substring(8,10));
      hourTextField.setText(String.valueOf(d2).substring(11,14));
      minuteTextField.setText(String.valueOf(d2).substring(14,16));
      yearTextField.setText(yearText(d2));
    }

    /**
     * Same reparse-and-redisplay, triggered by Enter in the year field; the typed year keeps
     * whatever spacing the user left, since only the parser reads it.
     */
    void yearTextField_actionPerformed(ActionEvent e) {

      String dateTime =  weekTextField.getText() + " "  +
                         monthTextField.getText() + " "  +
                         dayTextField.getText() + " "  +
                         hourTextField.getText() + minuteTextField.getText() + " " +
                         yearTextField.getText();

      seconds  = fdp.parse(dateTime);
      if (seconds == 0) return;
      Date d2 = new Date(seconds);
      weekTextField.setText(String.valueOf(d2).substring(0,3));
      monthTextField.setText(String.valueOf(d2).substring(4,7));
      dayTextField.setText(String.valueOf(d2).substring(8,10));
      hourTextField.setText(String.valueOf(d2).substring(11,14));
      minuteTextField.setText(String.valueOf(d2).substring(14,16));
      yearTextField.setText(yearText(d2));
    }

    /**
     * Same reparse-and-redisplay, triggered by Enter in the hour field. The typed hour needs its
     * colon, because it is joined directly to the minutes.
     */
    void hourTextField_actionPerformed(ActionEvent e) {

      String dateTime =  weekTextField.getText() + " "  +
                         monthTextField.getText() + " "  +
                         dayTextField.getText() + " "  +
                         hourTextField.getText() + minuteTextField.getText() + " " +
                         yearTextField.getText();

      seconds  = fdp.parse(dateTime);
      if (seconds == 0) return;
      Date d2 = new Date(seconds);
      weekTextField.setText(String.valueOf(d2).substring(0,3));
      monthTextField.setText(String.valueOf(d2).substring(4,7));
      dayTextField.setText(String.valueOf(d2).substring(8,10));
      hourTextField.setText(String.valueOf(d2).substring(11,14));
      minuteTextField.setText(String.valueOf(d2).substring(14,16));
      yearTextField.setText(yearText(d2));
    }

    /**
     * Same reparse-and-redisplay, triggered by Enter in the minute field.
     */
    void minuteTextField_actionPerformed(ActionEvent e) {

      String dateTime =  weekTextField.getText() + " "  +
                         monthTextField.getText() + " "  +
                         dayTextField.getText() + " "  +
                         hourTextField.getText() + minuteTextField.getText() + " " +
                         yearTextField.getText();

      seconds  = fdp.parse(dateTime);
      if (seconds == 0) return;
      Date d2 = new Date(seconds);
      weekTextField.setText(String.valueOf(d2).substring(0,3));
      monthTextField.setText(String.valueOf(d2).substring(4,7));
      dayTextField.setText(String.valueOf(d2).substring(8,10));
      hourTextField.setText(String.valueOf(d2).substring(11,14));
      minuteTextField.setText(String.valueOf(d2).substring(14,16));
      yearTextField.setText(yearText(d2));
    }

    /**
     * Takes Date.toString() from its last space to the end, e.g. " 2020" from "Sun Jan 05 14:30:12
     * UTC 2020". Searching from the end finds the year whatever the length of the zone name before
     * it.
     */
    private static String yearText(Date dt) {
      String s = String.valueOf(dt);
      return s.substring(s.lastIndexOf(' '));
    }

}
