/*
 * Holds two instants, T1 and T2, as editable text and offers a way to step either one without
 * retyping it. Clicking or pressing Enter in a T1 or T2 field parses its text with
 * FlexibleDateParser, copies the result into six part fields (weekday, month, day, hour, minute,
 * year), and records in newt1Label's text which of the two instants the parts belong to. Clicking
 * a part field moves that unit one step in the direction picked in incDec and writes the result
 * back to T1 or T2, as chosen by that label. Entering an interval sets T1 to T2 minus that
 * interval. Every listener and getter uses the fields seconds, current and value as shared
 * scratch, and every caller treats a parse result of 0 as a failed parse.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import gov.velvetro.controls.tools.dateUtils.FlexibleDateParser;
import gov.velvetro.controls.tools.dialogs.IntField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Swing panel whose only durable state is the text in its fields; getT1, getT2 and getInterval
 * re-read and re-parse that text on every call.
 */
public class T1T2Panel extends JPanel {

    private static final long serialVersionUID = 1L;
	/**
	 * Both fields hold text in the dateToString form, and getT1 and getT2 parse them again each
	 * time rather than caching a Date.
	 */
	JTextField T1Text, T2Text;
	/**
	 * Count of interval units; unitTextListener and getInterval read it with Long.parseLong after
	 * skipping the blank case.
	 */
	IntField unitText;
	/**
	 * One set of part fields serves both T1 and T2; which instant they currently edit is decided
	 * only by newt1Label's text.
	 */
	JTextField t1week, t1month, t1day, t1hour, t1minute, t1year;
	/**
	 * newt1Label doubles as a mode flag: every part listener tests indexOf("T1") on its text to
	 * decide whether to write T1Text or T2Text.
	 */
	JLabel t1Label, t2Label, newt1Label;
	/**
	 * Direction for part stepping; item 0 is "Inc" and item 1 is "Dec".
	 */
	JComboBox incDec;
	JButton T2Now;
	JLabel interval;
	Date d1 = new Date();
	/**
	 * d2 is overwritten with the clock time both in the constructor and by the T2 Now button.
	 */
	Date d2 = new Date();
	Calendar gcl;
	/**
	 * Shared calendar used only by the Year branch of unitTextListener; the part listeners and the
	 * Month branch build their own.
	 */
	GregorianCalendar gc = new GregorianCalendar();

	/**
	 * Index 0 must stay "Min" because both the constructor and setInterval select index 0 and
	 * setInterval writes a count of minutes.
	 */
	String[] unitStrings = { "Min", "Hour", "Day", "Week", "Month", "Year" };
	JComboBox unitList = new JComboBox(unitStrings);
	FlexibleDateParser fdp = new FlexibleDateParser();
	/**
	 * seconds actually holds epoch milliseconds, since it is passed straight to new Date; these
	 * three fields are overwritten by whichever listener or getter runs last.
	 */
	long current = 0, seconds = 0, value = 0;

	public T1T2Panel() {
		// With 3 rows, GridLayout derives the column count from the component count, so the three
		// sub-panels added below become three stacked rows in one column.
		setLayout(new GridLayout(3,3));

		T1Text = new JTextField(15);
		T2Text = new JTextField(15);
		t1Label = new JLabel(" T1 ");
		t2Label = new JLabel(" T2 ");

		gcl = Calendar.getInstance();

		// T1 starts at a fixed instant while T2 starts at the current clock time, so the initial
		// span is whatever lies between them.
		T1Text.setText("Mon Jul 24 12:00 2000");
		// current is reused here only as a temporary for the clock time.
		current = System.currentTimeMillis();
		d2.setTime(current);
		// Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy". dateToString keeps chars 0-16 and
		// the year, dropping seconds and zone, e.g. "Mon Jul 24 12:00:00 CDT 2000" becomes "Mon
		// Jul 24 12:00 2000".
		T2Text.setText(dateToString(d2));
		// The initial label text contains "T1", so part edits go to T1 until a T2 field is clicked
		// or entered.
		newt1Label = new JLabel("T1 (Click MOUSE to change time)");

		t1week = new JTextField(3);
		t1month = new JTextField(3);
		t1day = new JTextField(2);
		t1hour = new JTextField(2);
		t1minute = new JTextField(2);
		t1year = new JTextField(4);

		String incDecStrings[] = { "Inc", "Dec" };
		incDec = new JComboBox(incDecStrings);
		incDec.setSelectedIndex(0);
		T2Now = new JButton(" T2 Now ");
        T2Now.setActionCommand(" T2 Now ");
        // The button's only effect is to reset T2 to the clock; it leaves the part fields and the
        // mode label as they are.
        T2Now.addActionListener(new T2NowListener());


		//set up event listeners
		T1Text.addMouseListener(new T1TextListener());
		// Both the mouse listener and the Enter listener on T1Text load T1 into the part fields
		// and switch the mode to T1.
		T1Text.addActionListener(new T1ActionListener());

		T2Text.addMouseListener(new T2TextListener());
		T2Text.addActionListener(new T2ActionListener());
		// Each part field gets two listeners: a mouse press steps that unit by one, and Enter
		// re-reads all six parts without stepping.
		t1week.addMouseListener(new t1weekListener());
        t1week.addActionListener(new t1weekActionListener());
		t1month.addMouseListener(new t1monthListener());
        t1month.addActionListener(new t1monthActionListener());
		t1day.addMouseListener(new t1dayListener());
        t1day.addActionListener(new t1dayActionListener());
		t1hour.addMouseListener(new t1hourListener());
        t1hour.addActionListener(new t1hourActionListener());
		t1minute.addMouseListener(new t1minuteListener());
        t1minute.addActionListener(new t1minuteActionListener());
		t1year.addMouseListener(new t1yearListener());
        t1year.addActionListener(new t1yearActionListener());

		unitList.setSelectedIndex(0);

		interval = new JLabel(" Interval ");
		// IntField width 5 sets only the display columns; the value is still parsed later as a
		// long.
		unitText = new IntField(5);

		unitText.addActionListener(new unitTextListener());

		JPanel panel = new JPanel();
		JPanel panel1 = new JPanel();

		panel.setBorder(BorderFactory.createEtchedBorder());
		panel1.setBorder(BorderFactory.createEtchedBorder());

		// panel and panel1 keep their default FlowLayout, which ignores the BorderLayout
		// constants, so components appear in add order from left to right.
		panel.add(t1Label, BorderLayout.NORTH);
		panel.add(T1Text, BorderLayout.NORTH);

		panel.add(t2Label, BorderLayout.SOUTH);
		panel.add(T2Text, BorderLayout.SOUTH);

		panel1.add(newt1Label);

		panel1.add(t1week);
		panel1.add(t1month);
		panel1.add(t1day);
		panel1.add(t1hour);
		panel1.add(t1minute);
		panel1.add(t1year);

		JPanel panel2 = new JPanel();

		panel2.add(incDec);
		panel2.add(T2Now);

		panel2.add(interval);
		panel2.add(unitList);
		panel2.add(unitText);

		// Under the outer GridLayout these constants likewise do not choose positions; add order
		// alone places panel, panel1 and panel2 as the top, middle and bottom rows.
		add(panel, BorderLayout.NORTH);
		add(panel1, BorderLayout.CENTER);
		add(panel2, BorderLayout.SOUTH);

		// did this, so ENTER key *or* clicking elsewhere both work:
		// the interval must apply without the user needing to hit ENTER.
		unitList.addActionListener(new unitTextListener());

		// Passing null is possible because unitTextListener never reads its event argument.
		unitText.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					new unitTextListener().actionPerformed(null);
				}
			});
	}

	/**
	 * Enter in T1Text sets the mode to T1 and fills the part fields from the parsed text. The part
	 * fields are filled before the zero check, so after a failed parse they show Date(0) rendered
	 * in the local zone while the dialog appears.
	 */
	class T1ActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			newt1Label.setText("T1 (Click MOUSE to change time)");
			// The parsed milliseconds land in the shared seconds field, overwriting any value left
			// by another listener.
			seconds = fdp.parse(T1Text.getText());
			Date d = new Date(seconds);

			// Slices follow the toString layout. Hour takes 11-14, so it keeps its trailing colon
			// ("12:"). Year is what dateToString puts after char 16, so it keeps a leading space
			// (" 2000").
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			// Only exactly 0 counts as failure; any other result, including a negative one, is
			// accepted and written back.
			if (seconds == 0) {

				JOptionPane
						.showMessageDialog(null,
								"You typed a WRONG date! \nPlease try again.",
								"Meesage", JOptionPane.PLAIN_MESSAGE);
			} else

				T1Text.setText(dateToString(d));
		}

	}

	/**
	 * t1year is filled with characters 16 onward of this result, which are exactly the space and
	 * year taken from lastIndexOf(' ').
	 */
	private String dateToString(Date d){
		String s = String.valueOf(d);
		return s.substring(0, 16)
		+ s.substring(s.lastIndexOf(' '));
	}

	/**
	 * Mouse-press twin of T1ActionListener: clicking into T1Text loads T1 into the parts and
	 * selects T1 mode, with the same zero check.
	 */
	class T1TextListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {

			newt1Label.setText("T1 (Click MOUSE to change time)");
			seconds = fdp.parse(T1Text.getText());
			Date d = new Date(seconds);

			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (seconds == 0) {

				JOptionPane
						.showMessageDialog(null,
								"You typed a WRONG date! \nPlease try again.",
								"Meesage", JOptionPane.PLAIN_MESSAGE);
			} else

				T1Text.setText(dateToString(d));
		}

	}

	/**
	 * Enter in T2Text does what T1ActionListener does for T1, but the label text loses "T1", so
	 * later part edits write to T2Text.
	 */
	class T2ActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			newt1Label.setText("T2 (Click MOUSE to change time)");
			seconds = fdp.parse(T2Text.getText());
			Date d = new Date(seconds);

			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (seconds == 0) {

				JOptionPane
						.showMessageDialog(
								null,
								"You typed a WRONG date! \nPlease type a CORRECT date again.",
								"Meesage", JOptionPane.PLAIN_MESSAGE);
			} else

				T2Text.setText(dateToString(d));
		}

	}

	/**
	 * Uses d2 rather than a new Date, so d2 always ends up holding the last "now" value shown in
	 * T2.
	 */
	class T2NowListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			current = System.currentTimeMillis();
			d2.setTime(current);
			T2Text.setText(dateToString(d2));

		}

	}

	/**
	 * Mouse-press twin of T2ActionListener: clicking T2Text loads T2 into the parts and selects T2
	 * mode.
	 */
	class T2TextListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {

			newt1Label.setText("T2 (Click MOUSE to change time)");
			seconds = fdp.parse(T2Text.getText());
			Date d = new Date(seconds);

			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (seconds == 0) {

				JOptionPane
						.showMessageDialog(
								null,
								"You typed a WRONG date! \nPlease type a CORRECT date again.",
								"Meesage", JOptionPane.PLAIN_MESSAGE);
			} else
				T2Text.setText(dateToString(d));
		}

	}

	/**
	 * Clicking the weekday field moves the date one day forward or back.
	 */
	class t1weekListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {

			// Hour keeps its colon and year its leading space, so the rebuilt text is e.g. "Mon
			// Jul 24 12:00  2000", with two spaces before the year.
			String str = t1week.getText() + " " + t1month.getText() + " "
					+ t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();

			// On a failed parse the method returns with the part fields still as typed and neither
			// T1 nor T2 changed.
			seconds = fdp.parse(str);
			if (seconds == 0)
				return;

			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date(seconds));
			// For Calendar.add, DAY_OF_WEEK steps whole days like DATE, so Mon Jul 24 becomes Tue
			// Jul 25, or Sun Jul 23 on Dec.
			if ((String) incDec.getSelectedItem() == "Inc")
				gc.add(Calendar.DAY_OF_WEEK, 1);

			else
				gc.add(Calendar.DAY_OF_WEEK, -1);

			seconds = gc.getTime().getTime();
			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			// The target is chosen from the mode label, not from which field was clicked last.
			if (newt1Label.getText().indexOf("T1") != -1)
				T1Text.setText(dateToString(d));
			else
				T2Text.setText(dateToString(d));

		}

	}

	/**
	 * Calendar.add on MONTH clamps the day to the new month's length, so Jan 31 plus one month
	 * gives the last day of February.
	 */
	class t1monthListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {

			String str = t1week.getText() + " " + t1month.getText() + " "
					+ t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();

			seconds = fdp.parse(str);
			if (seconds == 0)
				return;

			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date(seconds));
			if ((String) incDec.getSelectedItem() == "Inc")
				gc.add(Calendar.MONTH, 1);
			else
				gc.add(Calendar.MONTH, -1);
			seconds = gc.getTime().getTime();
			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (newt1Label.getText().indexOf("T1") != -1)
				T1Text.setText(dateToString(d));
			else
				T2Text.setText(dateToString(d));

		}

	}

	/**
	 * Steps one calendar day; add carries across month and year ends, e.g. Jul 31 plus one gives
	 * Aug 1.
	 */
	class t1dayListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {

			String str = t1week.getText() + " " + t1month.getText() + " "
					+ t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();

			seconds = fdp.parse(str);
			if (seconds == 0)
				return;

			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date(seconds));
			if ((String) incDec.getSelectedItem() == "Inc")
				gc.add(Calendar.DATE, 1);
			else
				gc.add(Calendar.DATE, -1);
			seconds = gc.getTime().getTime();
			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (newt1Label.getText().indexOf("T1") != -1)
				T1Text.setText(dateToString(d));
			else
				T2Text.setText(dateToString(d));

		}

	}

	/**
	 * Steps one hour; add carries into the date, so 23:00 on Inc becomes 00:00 of the next day.
	 */
	class t1hourListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {

			String str = t1week.getText() + " " + t1month.getText() + " "
					+ t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();

			seconds = fdp.parse(str);
			if (seconds == 0)
				return;

			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date(seconds));
			if ((String) incDec.getSelectedItem() == "Inc")
				gc.add(Calendar.HOUR, 1);

			else
				gc.add(Calendar.HOUR, -1);
			seconds = gc.getTime().getTime();
			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (newt1Label.getText().indexOf("T1") != -1)
				T1Text.setText(dateToString(d));
			else
				T2Text.setText(dateToString(d));

		}

	}

	/**
	 * Steps one minute; 12:59 on Inc becomes 13:00 because add carries into the hour.
	 */
	class t1minuteListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {

			String str = t1week.getText() + " " + t1month.getText() + " "
					+ t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();

			seconds = fdp.parse(str);
			if (seconds == 0)
				return;

			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date(seconds));
			if ((String) incDec.getSelectedItem() == "Inc")
				gc.add(Calendar.MINUTE, 1);

			else
				gc.add(Calendar.MINUTE, -1);
			seconds = gc.getTime().getTime();
			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (newt1Label.getText().indexOf("T1") != -1)
				T1Text.setText(dateToString(d));
			else
				T2Text.setText(dateToString(d));

		}

	}

	/**
	 * Steps one year; a Feb 29 date moves to Feb 28 when the target year has no leap day.
	 */
	class t1yearListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {

			String str = t1week.getText() + " " + t1month.getText() + " "
					+ t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();

			seconds = fdp.parse(str);
			if (seconds == 0)
				return;

			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date(seconds));
			if ((String) incDec.getSelectedItem() == "Inc")
				gc.add(Calendar.YEAR, 1);

			else
				gc.add(Calendar.YEAR, -1);
			seconds = gc.getTime().getTime();
			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (newt1Label.getText().indexOf("T1") != -1)
				T1Text.setText(dateToString(d));
			else
				T2Text.setText(dateToString(d));

		}

	}

	/**
	 * Re-reads the six parts without stepping. A parse result of 0 leaves everything unchanged.
	 */
	class t1weekActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			String str = t1week.getText() + " " + t1month.getText() + " "
					+ t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();

			seconds = fdp.parse(str);
			if (seconds == 0)
				return;

			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (newt1Label.getText().indexOf("T1") != -1)
				T1Text.setText(dateToString(d));
			else
				T2Text.setText(dateToString(d));

		}

	}

	/**
	 * Enter in the month field runs the same re-read as the weekday variant: the six parts are
	 * rewritten from the parsed instant and the result goes to T1 or T2 by mode.
	 */
	class t1monthActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			String str = t1week.getText() + " " + t1month.getText() + " "
					+ t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();

			seconds = fdp.parse(str);
			if (seconds == 0)
				return;

			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (newt1Label.getText().indexOf("T1") != -1)
				T1Text.setText(dateToString(d));
			else
				T2Text.setText(dateToString(d));

		}

	}

	/**
	 * Enter in the day field; same body as the other Enter listeners, so an edit to any part
	 * refreshes all six and the selected instant.
	 */
	class t1dayActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			String str = t1week.getText() + " " + t1month.getText() + " "
					+ t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();

			seconds = fdp.parse(str);
			if (seconds == 0)
				return;

			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (newt1Label.getText().indexOf("T1") != -1)
                T1Text.setText(dateToString(d));
            else
				T2Text.setText(dateToString(d));

		}

	}

	/**
	 * Enter in the hour field; the typed hour must keep its colon, since no separator is added
	 * before the minute text.
	 */
	class t1hourActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			String str = t1week.getText() + " " + t1month.getText() + " "
					+ t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();

			seconds = fdp.parse(str);
			if (seconds == 0)
				return;

			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (newt1Label.getText().indexOf("T1") != -1)
				T1Text.setText(dateToString(d));
			else
				T2Text.setText(dateToString(d));

		}

	}

	/**
	 * Enter in the minute field; the rebuilt text ends with the minute, a space and then the year
	 * field's own leading space.
	 */
	class t1minuteActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			String str = t1week.getText() + " " + t1month.getText() + " "
					+ t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();

			seconds = fdp.parse(str);
			if (seconds == 0)
				return;

			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (newt1Label.getText().indexOf("T1") != -1)
				T1Text.setText(dateToString(d));
			else
				T2Text.setText(dateToString(d));

		}

	}

	/**
	 * Enter in the year field; the same re-read, writing the result to T1 or T2 according to the
	 * mode label.
	 */
	class t1yearActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			String str = t1week.getText() + " " + t1month.getText() + " "
					+ t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();

			seconds = fdp.parse(str);
			if (seconds == 0)
				return;

			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));

			if (newt1Label.getText().indexOf("T1") != -1)
				T1Text.setText(dateToString(d));
			else
				T2Text.setText(dateToString(d));

		}

	}

	/**
	 * Sets T1 to T2 minus the typed interval, e.g. T2 at 12:00 with 2 Hour gives T1 at 10:00. It
	 * runs on Enter, on a unit change and on focus loss, and a blank count returns before anything
	 * changes.
	 */
	class unitTextListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			String Strunit = (unitList.getSelectedItem()).toString();
			if(unitText.getText().trim().length() == 0) return;

			// Long.parseLong throws NumberFormatException on text that is not a whole number.
			value = Long.parseLong(unitText.getText());
			// T2 is re-parsed from its text each time, so an edit to T2 applies to the next
			// interval change.
			current = fdp.parse(T2Text.getText());

			// Minute, hour, day and week use fixed milliseconds, e.g. 3 Day is 3 × 86,400,000 =
			// 259,200,000 ms before T2.
			if (Strunit.equalsIgnoreCase("Min"))
				seconds = current - value * 60 * 1000;

			else if (Strunit.equalsIgnoreCase("Hour"))
				seconds = current - value * 60 * 60 * 1000;

			else if (Strunit.equalsIgnoreCase("Day"))
				seconds = current - value * 24 * 60 * 60 * 1000;

			else if (Strunit.equalsIgnoreCase("Week"))
				seconds = current - value * 7 * 24 * 60 * 60 * 1000;

			else if (Strunit.equalsIgnoreCase("Year")) {
				// Month and Year go through a calendar so their length follows the dates, e.g. 1
				// Month before Mar 31 lands on the last day of February.
				gc.setTime(new Date(current));

				gc.add(Calendar.YEAR, (int) -value);

				seconds = gc.getTime().getTime();
			} else if (Strunit.equalsIgnoreCase("Month")) {

				GregorianCalendar gc = new GregorianCalendar();

				gc.setTime(new Date(current));

				// The long count is cast to int for Calendar.add, and its sign is flipped so the
				// step always goes backward from T2.
				gc.add(Calendar.MONTH, (int) -value);

				seconds = gc.getTime().getTime();
			}

			Date d = new Date(seconds);

			T1Text.setText(dateToString(d));

			// Part fields follow the new T1 only in T1 mode; in T2 mode they keep showing T2.
			if (newt1Label.getText().indexOf("T1") != -1) {

				t1week.setText(String.valueOf(d).substring(0, 3));
				t1month.setText(String.valueOf(d).substring(4, 7));
				t1day.setText(String.valueOf(d).substring(8, 10));
				t1hour.setText(String.valueOf(d).substring(11, 14));
				t1minute.setText(String.valueOf(d).substring(14, 16));
				t1year.setText(dateToString(d).substring(16));
			}

			T1Text.setText(dateToString(d));

		}

	}

	/**
	 * Returns Date(0) with no dialog when the text fails to parse, since the 0 result is wrapped
	 * as is.
	 */
	public Date getT1() {
		seconds = fdp.parse(T1Text.getText());
		return new Date(seconds);
	}

	public Date getT2() {
		seconds = fdp.parse(T2Text.getText());
		return new Date(seconds);
	}

	/**
	 * Unlike unitTextListener, this gives fixed approximations in milliseconds: a Month is 30 days
	 * (1 Month = 2,592,000,000 ms) and a Year is 365 days (31,536,000,000 ms). A blank count
	 * yields 0.
	 */
	public long getInterval() {
		long unit = 0;
		String Strunit = (unitList.getSelectedItem()).toString();
		if(unitText.getText().trim().length() == 0) return 0;

		long value = Long.parseLong(unitText.getText());

		if (Strunit.equalsIgnoreCase("Min"))
			unit = (value * 60 * 1000);

		else if (Strunit.equalsIgnoreCase("Hour"))

			unit = (value * 60 * 60 * 1000);

		else if (Strunit.equalsIgnoreCase("Day")) {

			unit = (value * 24 * 60 * 60 * 1000);
		} else if (Strunit.equalsIgnoreCase("Week")) {

			unit = (value * 7 * 24 * 60 * 60 * 1000);
		} else if (Strunit.equalsIgnoreCase("Year")) {
			unit = (value * 365 * 24 * 60 * 60 * 1000);
		} else if (Strunit.equalsIgnoreCase("Month")) {

			unit = (value * 30 * 24 * 60 * 60 * 1000);
		} else
			unit = (value);

		return unit;
	}

    /**
     * Converts milliseconds to whole minutes, truncating, e.g. 90,000 ms gives "1" with Min
     * selected. The count is written before the unit is selected, so any action the combo box
     * fires already reads the new text.
     */
    public void setInterval(long interval){
        unitText.setText((new Long(interval / 1000/60)).toString());
        unitList.setSelectedIndex(0);

    }

    /**
     * Sets only the text; the part fields and mode label are left as they were until T1 is clicked
     * or entered.
     */
    public void setT1(Date x){
        T1Text.setText(dateToString(x));
    }

    public void setT2(Date x){
        T2Text.setText(dateToString(x));
    }

	/**
	 * Standalone launcher that shows the panel in a frame and ends the JVM when the window closes.
	 */
	public static void main(String s[]) {
		JFrame frame = new JFrame("Time Selection");
		JPanel panel = new T1T2Panel();
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.pack();

		frame.setVisible(true);
	}
}
