/*
 * Builds a Swing panel that holds a start time T1 and, unless built for T1 only, an end time T2 as
 * text, and lets the user change either one through six split fields or set T1 a chosen interval
 * before the other time. Clicking or pressing Enter in a T1 or T2 field parses it with
 * FlexibleDateParser and copies its parts into the split fields. The text of newt1Label, "Change
 * T1" or "Change T2", records which time those split fields now edit. Clicking a split field steps
 * that part by one in the Inc/Dec direction, while Enter in one re-parses all six and writes the
 * result back to the edited time. The interval controls subtract a count of units from T2, or from
 * T1 itself in single mode, and put the result in T1. All handlers and getters share the scratch
 * fields seconds and current.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.tools.dateUtils.FlexibleDateParser;
import gov.velvetro.controls.tools.dialogs.IntField;

import java.awt.BorderLayout;
import java.awt.Dimension;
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for picking a time range T1..T2, or a single T1 when built with isOnlyT1. Every text field
 * shows dates as "Mon Jul 24 12:00 2000": Date.toString cut to its first 16 characters plus
 * the year.
 */
public class MyT1T2Panel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * T2Text stays null when the panel is built with isOnlyT1, so getT2, getT2Text, setT2 and the
	 * T2 branches of the handlers need the two-field panel.
	 */
	JTextField T1Text, T2Text;
	/**
	 * Count of units for the interval; while it is empty the interval handler returns without
	 * changing anything.
	 */
	IntField unitText;
	/**
	 * Split parts of the time being edited, each cut from Date.toString; t1hour keeps the trailing
	 * colon, e.g. "12:", so hour and minute are joined without a space when the parts are
	 * reassembled.
	 */
	JTextField t1week, t1month, t1day, t1hour, t1minute, t1year;
	/**
	 * newt1Label doubles as state: handlers test whether its text contains "T1" to decide if the
	 * split fields write back to T1Text or to T2Text.
	 */
	JLabel t1Label, t2Label, newt1Label;
	JComboBox incDec;
	JButton T2Now;
	JLabel interval;
	Date d1 = new Date();
	/**
	 * d2 holds the latest "now" instant; its initializer already sets it to construction time,
	 * which init reads before setting it again.
	 */
	Date d2 = new Date();
	Calendar gcl;
	/**
	 * Shared calendar used only by the Year branch of the interval handler; the step handlers and
	 * the Month branch make their own.
	 */
	GregorianCalendar gc = new GregorianCalendar();

	/**
	 * Index 0, "Min", is selected in init, and unitTextListener matches the selected item against
	 * these same six strings.
	 */
	String unitStrings[] = { "Min", "Hour", "Day", "Week", "Month", "Year" };
	JComboBox unitList = new JComboBox(unitStrings);
	FlexibleDateParser fdp = new FlexibleDateParser();

	/**
	 * Scratch epoch-millisecond values shared by all handlers and the getters: seconds holds each
	 * parse or step result and current the base time, and neither keeps a meaning from one event
	 * to the next.
	 */
	long current = 0;
	long seconds = 0;
	/**
	 * Interval count last parsed from unitText.
	 */
	long value = 0;
	/**
	 * Chosen at construction and never changed afterwards; it decides whether the T2 row exists.
	 */
	private boolean isOnlyT1 = false;

	public MyT1T2Panel() {
		isOnlyT1 = false;
		init();
	}

	public MyT1T2Panel(boolean isOnlyT1) {
		this.isOnlyT1 = isOnlyT1;
		init();
	}

	/**
	 * Must run after isOnlyT1 is assigned, since it decides whether T1 starts at now and whether
	 * the T2 row is built; both constructors assign it first.
	 */
	private void init() {
		// The three sub-panels fill the grid in add order; GridLayout and the sub-panels' default
		// FlowLayout ignore the BorderLayout constants passed to add below, so only the order of
		// the add calls places components.
		this.setLayout(new GridLayout(3, 3));
		T1Text = new JTextField(12);
		T1Text.setPreferredSize(new Dimension(144, 17));
		t1Label = new JLabel(" T1 ");
		t1Label.setPreferredSize(new Dimension(24, 17));
		gcl = Calendar.getInstance();
		// In single mode T1 starts at now; otherwise T1 starts at a fixed sample date and T2, set
		// below, at now.
		if (isOnlyT1)
			T1Text.setText(dateToString(d2));
		else
			T1Text.setText("Mon Jul 24 12:00 2000");

		current = System.currentTimeMillis();
		d2.setTime(current);
		newt1Label = new JLabel("Change T1");
		t1week = new JTextField(3);
		t1week.setPreferredSize(new Dimension(36, 17));
		t1month = new JTextField(3);
		t1month.setPreferredSize(new Dimension(36, 17));
		t1day = new JTextField(2);
		t1day.setPreferredSize(new Dimension(24, 17));
		t1hour = new JTextField(2);
		t1hour.setPreferredSize(new Dimension(24, 17));
		t1minute = new JTextField(2);
		t1minute.setPreferredSize(new Dimension(24, 17));
		t1year = new JTextField(4);
		t1year.setPreferredSize(new Dimension(48, 17));

		String incDecStrings[] = { "Inc", "Dec" };
		incDec = new JComboBox(incDecStrings);
		incDec.setSelectedIndex(0);
		incDec.setPreferredSize(new Dimension(72, 17));

		// Each text field gets a mouse listener for clicks and an action listener for Enter.
		T1Text.addMouseListener(new T1TextListener());
		T1Text.addActionListener(new T1ActionListener());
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
		unitList.setPreferredSize(new Dimension(72, 17));
		interval = new JLabel(" Interval ");
		interval.setPreferredSize(new Dimension(48, 17));
		unitText = new IntField(3);
		unitText.setPreferredSize(new Dimension(36, 17));
		unitText.addActionListener(new unitTextListener());

		JPanel panel = new JPanel();
		JPanel panel1 = new JPanel();
		panel.add(t1Label, BorderLayout.NORTH);
		panel.add(T1Text, BorderLayout.NORTH);
		panel1.add(newt1Label);
		panel1.add(t1week);
		panel1.add(t1month);
		panel1.add(t1day);
		panel1.add(t1hour);
		panel1.add(t1minute);
		panel1.add(t1year);

		// Inc/Dec and interval controls
		JPanel panel2 = new JPanel();
		panel2.add(incDec);
		panel2.add(interval);
		panel2.add(unitList);
		panel2.add(unitText);

		this.add(panel, BorderLayout.NORTH);
		this.add(panel1, BorderLayout.CENTER);
		this.add(panel2, BorderLayout.SOUTH);

		// The T2 label and field go into the same first sub-panel after T1, so that row reads T1
		// then T2.
		if (isOnlyT1 == false) {
			T2Text = new JTextField(12);
			T2Text.setPreferredSize(new Dimension(144, 17));
			t2Label = new JLabel(" T2 ");
			t2Label.setPreferredSize(new Dimension(24, 17));
			T2Text.setText(dateToString(d2));
			T2Text.addMouseListener(new T2TextListener());
			T2Text.addActionListener(new T2ActionListener());
			panel.add(t2Label, BorderLayout.SOUTH);
			panel.add(T2Text, BorderLayout.SOUTH);
			T2Now = new JButton("T2 Now");
			T2Now.setPreferredSize(new Dimension(96, 17));
			T2Now.setActionCommand("T2 Now");
			T2Now.addActionListener(new T2NowListener());
		} else {
			// only T1
			T2Now = new JButton("T1 Now");
			T2Now.setPreferredSize(new Dimension(96, 17));
			T2Now.setActionCommand("T2 Now");
			T2Now.addActionListener(new T2NowListener());
		}
		panel2.add(T2Now);
		// The interval is recomputed when the unit changes, on Enter in the count field and when
		// that field loses focus.
		unitList.addActionListener(new unitTextListener());
		unitText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				ActionListener l = new unitTextListener();
				// Passing null works because unitTextListener never reads its event.
				l.actionPerformed(null);
			}
		});

	}

	/**
	 * Enter in T1Text: marks the split fields as editing T1, fills them from the parsed time and
	 * rewrites T1Text in the panel format.
	 */
	class T1ActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			newt1Label.setText("Change T1");
			// A parse result of 0 is taken as failure; the split fields are filled before that
			// check, so after a failure they show the date for 0 ms while T1Text keeps the typed
			// text.
			seconds = fdp.parse(T1Text.getText());
			Date d = new Date(seconds);
			// For "Mon Jul 24 12:00:00 CDT 2000" the cuts give Mon, Jul, 24, "12:", 00, and "
			// 2000" with a leading space taken from dateToString.
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));
			// Message type -1 is JOptionPane.PLAIN_MESSAGE, a dialog without an icon.
			if (seconds == 0)
				JOptionPane.showMessageDialog(null, "You typed a WRONG date! \nPlease try again.", "Meesage", -1);
			else
				T1Text.setText(dateToString(d));
		}
	}

	/**
	 * "Mon Jul 24 12:00:00 CDT 2000" becomes "Mon Jul 24 12:00 2000". The year is taken from the
	 * last space, so the zone name may have any length.
	 */
	private String dateToString(Date d) {
		// d must not be null: String.valueOf would give "null", which is shorter than 16
		// characters, and substring would throw.
		String s = String.valueOf(d);
		return s.substring(0, 16) + s.substring(s.lastIndexOf(' '));
	}

	/**
	 * Clicking T1Text runs the same steps as pressing Enter in it.
	 */
	class T1TextListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			newt1Label.setText("Change T1");
			seconds = fdp.parse(T1Text.getText());
			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));
			if (seconds == 0)
				JOptionPane.showMessageDialog(null, "You typed a WRONG date! \nPlease try again.", "Meesage", -1);
			else
				T1Text.setText(dateToString(d));
		}
	}

	/**
	 * Enter in T2Text: same steps as for T1, but marks the split fields as editing T2.
	 */
	class T2ActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			newt1Label.setText("Change T2");
			seconds = fdp.parse(T2Text.getText());
			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));
			if (seconds == 0)
				JOptionPane.showMessageDialog(null, "You typed a WRONG date! \nPlease type a CORRECT date again.",
						"Meesage", -1);
			else
				T2Text.setText(dateToString(d));
		}
	}

	/**
	 * Resets one time to the clock: T1 in single mode, else T2; the split fields and newt1Label
	 * are left as they were.
	 */
	class T2NowListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			current = System.currentTimeMillis();
			d2.setTime(current);
			if (isOnlyT1 == true)
				T1Text.setText(dateToString(d2));
			else
				T2Text.setText(dateToString(d2));
		}// actionPerformed
	}// class

	/**
	 * Clicking T2Text runs the same steps as pressing Enter in it.
	 */
	class T2TextListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			newt1Label.setText("Change T2");
			seconds = fdp.parse(T2Text.getText());
			Date d = new Date(seconds);
			t1week.setText(String.valueOf(d).substring(0, 3));
			t1month.setText(String.valueOf(d).substring(4, 7));
			t1day.setText(String.valueOf(d).substring(8, 10));
			t1hour.setText(String.valueOf(d).substring(11, 14));
			t1minute.setText(String.valueOf(d).substring(14, 16));
			t1year.setText(dateToString(d).substring(16));
			if (seconds == 0)
				JOptionPane.showMessageDialog(null, "You typed a WRONG date! \nPlease type a CORRECT date again.",
						"Meesage", -1);
			else
				T2Text.setText(dateToString(d));
		}
	}

	/**
	 * Clicking the weekday field steps the edited time by one day in the Inc/Dec direction.
	 */
	class t1weekListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			// Reassembles the split parts; with t1hour "12:" and t1year " 2000" the string passed
			// to fdp is "Mon Jul 24 12:00  2000", with two spaces before the year.
			String s = t1week.getText() + " " + t1month.getText() + " " + t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();
			seconds = fdp.parse(s);
			// A result of 0 from the parser leaves every field unchanged.
			if (seconds == 0)
				return;
			GregorianCalendar gc = new GregorianCalendar();
			// Adding to DAY_OF_WEEK moves by days, so Mon Jul 24 becomes Tue Jul 25 with Inc, not
			// a week later.
			gc.setTime(new Date(seconds));
			// == compares references; it matches because the selected item is the same interned
			// "Inc" literal put into the combo box, so the items must stay string literals.
			if (incDec.getSelectedItem() == "Inc")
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
			// Writes back to whichever time the label names; in single mode it always reads
			// "Change T1", since only the T2 handlers set "Change T2" and they are never attached
			// there.
			if (newt1Label.getText().indexOf("T1") != -1)
				T1Text.setText(dateToString(d));
			else
				T2Text.setText(dateToString(d));
		}
	}

	/**
	 * Steps by one calendar month; the day is clamped to the new month's length, e.g. Mar 31 2000
	 * with Dec gives Feb 29 2000.
	 */
	class t1monthListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			String s = t1week.getText() + " " + t1month.getText() + " " + t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();
			seconds = fdp.parse(s);
			if (seconds == 0)
				return;
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date(seconds));
			if (incDec.getSelectedItem() == "Inc")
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
	 * Steps by one day of the month, carrying into month and year, e.g. Dec 31 1999 with Inc gives
	 * Jan 01 2000.
	 */
	class t1dayListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			String s = t1week.getText() + " " + t1month.getText() + " " + t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();
			seconds = fdp.parse(s);
			if (seconds == 0)
				return;
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date(seconds));
			if (incDec.getSelectedItem() == "Inc")
				gc.add(Calendar.DAY_OF_MONTH, 1);
			else
				gc.add(Calendar.DAY_OF_MONTH, -1);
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
	 * Steps by one hour; for add, Calendar.HOUR moves the same amount as HOUR_OF_DAY, so 23:30
	 * with Inc becomes 00:30 of the next day.
	 */
	class t1hourListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			String s = t1week.getText() + " " + t1month.getText() + " " + t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();
			seconds = fdp.parse(s);
			if (seconds == 0)
				return;
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date(seconds));
			if (incDec.getSelectedItem() == "Inc")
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
	 * Steps by one minute, carrying into the hour, e.g. 12:59 with Inc becomes 13:00.
	 */
	class t1minuteListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			String s = t1week.getText() + " " + t1month.getText() + " " + t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();
			seconds = fdp.parse(s);
			if (seconds == 0)
				return;
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date(seconds));
			if (incDec.getSelectedItem() == "Inc")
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
	 * Steps by one year; Feb 29 2000 with Inc gives Feb 28 2001 because the day is clamped.
	 */
	class t1yearListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			String s = t1week.getText() + " " + t1month.getText() + " " + t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();
			seconds = fdp.parse(s);
			if (seconds == 0)
				return;
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date(seconds));
			if (incDec.getSelectedItem() == "Inc")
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
	 * Enter in any split field re-parses all six parts without stepping, which normalizes the
	 * display and writes the time back to T1Text or T2Text; the five action listeners after this
	 * one behave the same way.
	 */
	class t1weekActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String s = t1week.getText() + " " + t1month.getText() + " " + t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();
			seconds = fdp.parse(s);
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
	 * Same steps as t1weekActionListener, fired by Enter in the month field.
	 */
	class t1monthActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String s = t1week.getText() + " " + t1month.getText() + " " + t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();
			seconds = fdp.parse(s);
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
	 * Same steps as t1weekActionListener, fired by Enter in the day field.
	 */
	class t1dayActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String s = t1week.getText() + " " + t1month.getText() + " " + t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();
			seconds = fdp.parse(s);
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
	 * Same steps as t1weekActionListener, fired by Enter in the hour field.
	 */
	class t1hourActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String s = t1week.getText() + " " + t1month.getText() + " " + t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();
			seconds = fdp.parse(s);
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
	 * Same steps as t1weekActionListener, fired by Enter in the minute field.
	 */
	class t1minuteActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String s = t1week.getText() + " " + t1month.getText() + " " + t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();
			seconds = fdp.parse(s);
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
	 * Same steps as t1weekActionListener, fired by Enter in the year field.
	 */
	class t1yearActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String s = t1week.getText() + " " + t1month.getText() + " " + t1day.getText() + " " + t1hour.getText()
					+ t1minute.getText() + " " + t1year.getText();
			seconds = fdp.parse(s);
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
	 * Sets T1 to the base time minus count times unit; in single mode the base is T1 itself, so
	 * each trigger, including focus loss, moves T1 back again.
	 */
	class unitTextListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String s = unitList.getSelectedItem().toString();
			if (unitText.getText().trim().length() == 0)
				return;
			// Parsed as long, so the products below stay in long arithmetic.
			value = Long.parseLong(unitText.getText());
			if (isOnlyT1)
				current = fdp.parse(T1Text.getText());
			else
				current = fdp.parse(T2Text.getText());
			// time is got according to selected unit type
			if (s.equalsIgnoreCase("Min"))
				seconds = (current - value * 60 * 1000);
			else if (s.equalsIgnoreCase("Hour"))
				seconds = (current - value * 60 * 60 * 1000);
			else if (s.equalsIgnoreCase("Day"))
				seconds = (current - (value * 24 * 60 * 60 * 1000));
			else if (s.equalsIgnoreCase("Week"))
				seconds = (current - (value * 7 * 24 * 60 * 60 * 1000));
			else if (s.equalsIgnoreCase("Year")) {
				// The units above have fixed length: Day with count 2 subtracts 2 × 86,400,000 =
				// 172,800,000 ms; Month and Year vary in length, so they go through a calendar,
				// and the cast to int keeps only the low 32 bits of the negated count.
				gc.setTime(new Date(current));
				gc.add(Calendar.YEAR, (int) -value);
				seconds = gc.getTime().getTime();
			} else if (s.equalsIgnoreCase("Month")) {
				// Uses its own calendar, while the Year branch uses the shared gc field.
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime(new Date(current));
				gc.add(Calendar.MONTH, (int) -value);
				seconds = gc.getTime().getTime();
			}

			// T1Text always receives the result; the split fields follow only while they are
			// editing T1.
			Date d = new Date(seconds);
			T1Text.setText(dateToString(d));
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
	 * Parses T1Text on each call and overwrites the shared seconds field; when the parser returns
	 * 0 the result is the instant at 0 ms.
	 */
	public Date getT1() {
		seconds = fdp.parse(T1Text.getText());
		return new Date(seconds);
	}

	/**
	 * Returns the raw typed text, trimmed but not parsed or reformatted.
	 */
	public String getT1Text() {
		return T1Text.getText().trim();
	}

	/**
	 * Needs the two-field panel, since T2Text exists only there.
	 */
	public String getT2Text() {
		return T2Text.getText().trim();
	}

	/**
	 * Same as getT1 but for T2Text, so it too needs the two-field panel.
	 */
	public Date getT2() {
		seconds = fdp.parse(T2Text.getText());
		return new Date(seconds);
	}

	/**
	 * Shows date in the panel format; the split fields and newt1Label are not updated.
	 */
	public void setT1(Date date) {
		T1Text.setText(dateToString(date));
	}

	public void setT2(Date date) {
		T2Text.setText(dateToString(date));
	}

	/**
	 * Opens the panel with both T1 and T2 in a frame; closing the window ends the JVM.
	 */
	public static void main(String s[]) {
		JFrame frame = new JFrame("Time Selection");
		MyT1T2Panel panel = new MyT1T2Panel(false);
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
	}

}
